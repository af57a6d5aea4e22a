/*
 * Signs users up, in and out of the shop's cloud account through Supabase Auth, and asks it to
 * send confirmation and password-reset emails. Every call blocks, so callers run it off the main
 * thread, and answers an AuthResult whose message can be shown to the user as it is. A sign-in
 * keeps the user and its access token in SecureSession; sign-out clears them.
 */
package com.example.tradezasystem.utils;

import android.content.Context;

import org.json.JSONObject;

public class SupabaseAuth {

    public enum ResultType {
        SUCCESS,
        EMAIL_NOT_CONFIRMED,
        INVALID_CREDENTIALS,
        TOO_MANY_REQUESTS,
        ERROR
    }

    public static class AuthResult {
        public final ResultType type;
        public final String message;

        AuthResult(ResultType type, String message) {
            this.type = type;
            this.message = message;
        }
    }

    public static AuthResult signIn(Context context, String email, String password) {
        try {
            SupabaseClient.Response response = post("/auth/v1/token?grant_type=password", "email", email, "password", password);
            if (!response.isSuccessful()) return failure(response);
            JSONObject session = new JSONObject(response.body);
            SecureSession.save(context, session.getJSONObject("user").getString("id"), session.getString("access_token"));
            return new AuthResult(ResultType.SUCCESS, "Signed in");
        } catch (Exception e) {
            return new AuthResult(ResultType.ERROR, "Could not reach the server: " + e.getMessage());
        }
    }

    public static AuthResult signUp(String email, String password) {
        return send("/auth/v1/signup", "Account created. Open the link we emailed you to confirm it, then log in.",
                "email", email, "password", password);
    }

    public static AuthResult resendConfirmation(String email) {
        return send("/auth/v1/resend", "Confirmation email sent. Check your inbox.", "type", "signup", "email", email);
    }

    public static AuthResult resetPassword(String email) {
        return send("/auth/v1/recover", "Password reset email sent. Check your inbox.", "email", email);
    }

    /** Ends the session on this device at once, then tells the server. */
    public static void signOut(Context context) {
        String token = SecureSession.getAccessToken(context);
        SecureSession.clear(context);
        if (token == null) return;
        try {
            SupabaseClient.request("POST", "/auth/v1/logout", token, null, null);
        } catch (Exception ignored) {
            // The server forgets the token when it expires anyway.
        }
    }

    private static AuthResult send(String path, String successMessage, String... fields) {
        try {
            SupabaseClient.Response response = post(path, fields);
            return response.isSuccessful() ? new AuthResult(ResultType.SUCCESS, successMessage) : failure(response);
        } catch (Exception e) {
            return new AuthResult(ResultType.ERROR, "Could not reach the server: " + e.getMessage());
        }
    }

    /** Posts a JSON object made of the key and value pairs in fields. */
    private static SupabaseClient.Response post(String path, String... fields) throws Exception {
        JSONObject body = new JSONObject();
        for (int i = 0; i < fields.length; i += 2) body.put(fields[i], fields[i + 1]);
        return SupabaseClient.request("POST", path, null, null, body.toString());
    }

    /** Turns an error answer into the kind and message that the screens show. */
    private static AuthResult failure(SupabaseClient.Response response) {
        JSONObject error;
        try {
            error = new JSONObject(response.body);
        } catch (Exception e) {
            error = new JSONObject();
        }
        switch (error.optString("error_code")) {
            case "email_not_confirmed":
                return new AuthResult(ResultType.EMAIL_NOT_CONFIRMED, "Please confirm your email first: open the link we sent you.");
            case "invalid_credentials":
                return new AuthResult(ResultType.INVALID_CREDENTIALS, "Incorrect email or password.");
            case "over_email_send_rate_limit":
                return new AuthResult(ResultType.TOO_MANY_REQUESTS, "Too many emails requested. Please wait a minute and try again.");
            default:
                return new AuthResult(ResultType.ERROR, error.optString("msg", "Request failed (HTTP " + response.code + ")"));
        }
    }
}
