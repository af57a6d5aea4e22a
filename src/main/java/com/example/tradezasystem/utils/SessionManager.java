/*
 * Keeps the shop's session in SharedPreferences: the business profile (shop id, shop and owner
 * names), the role the device works in with its admin PIN, the profile photo's address and the
 * time of the last completed sync. Every screen reads the shop it works on from here.
 */
package com.example.tradezasystem.utils;

import android.content.Context;
import android.content.SharedPreferences;

public class SessionManager {

    private static final String PREFS = "tradeza_session";
    private static final String KEY_SHOP_ID = "shop_id";
    private static final String KEY_SHOP_NAME = "shop_name";
    private static final String KEY_OWNER_NAME = "owner_name";
    private static final String KEY_ROLE = "role";
    private static final String KEY_ADMIN_PIN = "admin_pin";
    private static final String KEY_PROFILE_IMAGE = "profile_image_uri";
    private static final String KEY_LAST_SYNC = "last_sync_time";

    private static SharedPreferences prefs(Context context) {
        return context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static void saveBusinessProfile(Context context, String shopId, String shopName, String ownerName) {
        prefs(context).edit()
                .putString(KEY_SHOP_ID, shopId)
                .putString(KEY_SHOP_NAME, shopName)
                .putString(KEY_OWNER_NAME, ownerName)
                .apply();
    }

    public static String getShopId(Context context) {
        return prefs(context).getString(KEY_SHOP_ID, null);
    }

    public static String getShopName(Context context) {
        return prefs(context).getString(KEY_SHOP_NAME, null);
    }

    public static String getOwnerName(Context context) {
        return prefs(context).getString(KEY_OWNER_NAME, null);
    }

    /** "ADMIN" until a role is set, so the owner starts with every permission. */
    public static String getCurrentRole(Context context) {
        return prefs(context).getString(KEY_ROLE, "ADMIN");
    }

    public static void setRole(Context context, String role) {
        prefs(context).edit().putString(KEY_ROLE, role).apply();
    }

    public static String getAdminPin(Context context) {
        return prefs(context).getString(KEY_ADMIN_PIN, null);
    }

    public static void setAdminPin(Context context, String pin) {
        prefs(context).edit().putString(KEY_ADMIN_PIN, pin).apply();
    }

    public static String getProfileImageUri(Context context) {
        return prefs(context).getString(KEY_PROFILE_IMAGE, null);
    }

    public static void saveProfileImageUri(Context context, String uri) {
        prefs(context).edit().putString(KEY_PROFILE_IMAGE, uri).apply();
    }

    /** 0 when no sync has completed. */
    public static long getLastSyncTime(Context context) {
        return prefs(context).getLong(KEY_LAST_SYNC, 0L);
    }

    public static void saveLastSyncTime(Context context, long time) {
        prefs(context).edit().putLong(KEY_LAST_SYNC, time).apply();
    }
}
