/*
 * Talks to the shop's Supabase project over its REST data API (PostgREST): the business profile
 * of the signed-in user, batch upserts and filtered deletes for the sync, and the reads that the
 * pull makes. The callback methods run their request on a background thread and call back from
 * it; the blocking ones run on the caller's thread. Every call carries the project's API key and
 * the signed-in user's access token. SupabaseAuth sends its requests through request() too.
 */
package com.example.tradezasystem.utils;

import android.content.Context;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class SupabaseClient {

    /**
     * The project's address and public API key: the settings supabase.url and supabase.key, by
     * default the cloud stand-in (stubs/) on this machine.
     */
    static final String BASE_URL = System.getProperty("supabase.url", "http://127.0.0.1:54321");
    static final String API_KEY = System.getProperty("supabase.key", "tradeza-anon-key");

    private static final ExecutorService executor = Executors.newCachedThreadPool();

    public interface SupabaseCallback {
        void onSuccess(String responseBody);
        void onError(String error);
    }

    /** An HTTP status and the body that came with it. */
    static final class Response {
        final int code;
        final String body;

        Response(int code, String body) {
            this.code = code;
            this.body = body;
        }

        boolean isSuccessful() {
            return code >= 200 && code < 300;
        }
    }

    /**
     * Sends one request to the project; path is relative to BASE_URL. An HTTP error comes back as
     * a Response, and only a failed connection throws.
     */
    static Response request(String method, String path, String accessToken, String prefer, String body) throws IOException {
        HttpURLConnection conn = (HttpURLConnection) new URL(BASE_URL + path).openConnection();
        try {
            conn.setRequestMethod(method);
            conn.setConnectTimeout(15000);
            conn.setReadTimeout(30000);
            conn.setRequestProperty("apikey", API_KEY);
            conn.setRequestProperty("Authorization", "Bearer " + (accessToken != null ? accessToken : API_KEY));
            if (prefer != null) conn.setRequestProperty("Prefer", prefer);
            if (body != null) {
                conn.setDoOutput(true);
                conn.setRequestProperty("Content-Type", "application/json");
                try (OutputStream out = conn.getOutputStream()) {
                    out.write(body.getBytes(StandardCharsets.UTF_8));
                }
            }
            int code = conn.getResponseCode();
            InputStream in = code < 400 ? conn.getInputStream() : conn.getErrorStream();
            ByteArrayOutputStream text = new ByteArrayOutputStream();
            if (in != null) {
                try (InputStream stream = in) {
                    byte[] buffer = new byte[8192];
                    for (int n; (n = stream.read(buffer)) > 0; ) text.write(buffer, 0, n);
                }
            }
            return new Response(code, text.toString("UTF-8"));
        } finally {
            conn.disconnect();
        }
    }

    private static Response rest(Context context, String method, String pathAndQuery, String prefer, String body) throws IOException {
        return request(method, "/rest/v1/" + pathAndQuery, SecureSession.getAccessToken(context), prefer, body);
    }

    /**
     * Answers the user's profile rows as a JSON array ("[]" when there is none) and saves a found
     * profile in the session, so the screens that follow know the shop; when there is none, the
     * session forgets any earlier shop.
     */
    public static void checkBusinessProfile(Context context, String userId, SupabaseCallback callback) {
        executor.execute(() -> {
            try {
                String body = selectBlocking(context, "business_profiles?select=*&user_id=eq." + URLEncoder.encode(userId, "UTF-8"));
                JSONArray rows = new JSONArray(body);
                if (rows.length() > 0) {
                    JSONObject profile = rows.getJSONObject(0);
                    SessionManager.saveBusinessProfile(context, profile.getString("id"),
                            profile.optString("shop_name"), profile.optString("owner_name"));
                } else {
                    SessionManager.saveBusinessProfile(context, null, null, null);
                }
                callback.onSuccess(body);
            } catch (Exception e) {
                callback.onError(e.getMessage());
            }
        });
    }

    /** Answers the created profile row as one JSON object; its "id" is the shop id. */
    public static void createBusinessProfile(Context context, String userId, String shopName, String ownerName, SupabaseCallback callback) {
        executor.execute(() -> {
            try {
                JSONObject row = new JSONObject();
                row.put("user_id", userId);
                row.put("shop_name", shopName);
                row.put("owner_name", ownerName);
                Response response = rest(context, "POST", "business_profiles", "return=representation", row.toString());
                if (!response.isSuccessful()) throw new IOException("HTTP " + response.code + ": " + response.body);
                callback.onSuccess(new JSONArray(response.body).getJSONObject(0).toString());
            } catch (Exception e) {
                callback.onError(e.getMessage());
            }
        });
    }

    /** Inserts the rows, or merges them into the rows with their ids; calls back from another thread. */
    public static void bulkUpsert(Context context, String table, JSONArray rows, SupabaseCallback callback) {
        executor.execute(() -> {
            try {
                Response response = rest(context, "POST", table, "resolution=merge-duplicates", rows.toString());
                if (response.isSuccessful()) callback.onSuccess(response.body);
                else callback.onError("HTTP " + response.code + ": " + response.body);
            } catch (Exception e) {
                callback.onError(e.getMessage());
            }
        });
    }

    /** Like bulkUpsert, on the caller's thread; returns the HTTP status. */
    public static int bulkUpsertBlocking(Context context, String table, JSONArray rows) throws IOException {
        return rest(context, "POST", table, "resolution=merge-duplicates", rows.toString()).code;
    }

    /** Deletes the rows that "table?filters" selects; returns the HTTP status. */
    public static int deleteBlocking(Context context, String tableAndFilters) throws IOException {
        return rest(context, "DELETE", tableAndFilters, null, null).code;
    }

    /** Returns the rows that "table?filters" selects, as a JSON array. */
    public static String selectBlocking(Context context, String tableAndFilters) throws IOException {
        Response response = rest(context, "GET", tableAndFilters, null, null);
        if (!response.isSuccessful()) throw new IOException("HTTP " + response.code + ": " + response.body);
        return response.body;
    }
}
