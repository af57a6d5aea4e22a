/*
 * Keeps the signed-in user of the cloud account, and the access token that the cloud calls carry,
 * in the app's private preferences. SupabaseAuth saves it on sign-in and clears it on sign-out.
 */
package com.example.tradezasystem.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SecureSession {

    private static final String PREFS = "tradeza_secure_session";
    private static final String KEY_USER_ID = "user_id";
    private static final String KEY_ACCESS_TOKEN = "access_token";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void save(Context context, String userId, String accessToken) {
        prefs(context).edit()
                .putString(KEY_USER_ID, userId)
                .putString(KEY_ACCESS_TOKEN, accessToken)
                .apply();
    }

    public static void clear(Context context) {
        prefs(context).edit().clear().apply();
    }

    /** Signed in while a user id and an access token are kept. */
    public static boolean isSignedIn(Context context) {
        return getUserId(context) != null && getAccessToken(context) != null;
    }

    public static String getUserId(Context context) {
        return prefs(context).getString(KEY_USER_ID, null);
    }

    public static String getAccessToken(Context context) {
        return prefs(context).getString(KEY_ACCESS_TOKEN, null);
    }
}
