/*
 * Rate-limits an email action (resend confirmation, reset password) per address. While a cooldown
 * runs for this manager's key and the address typed, the view is disabled and shows the seconds
 * left, ticking once a second; when it ends, the view is enabled with its own text again. The end
 * times are kept in preferences per key and address, so a new screen still sees them.
 */
package com.example.tradezasystem.utils;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.widget.TextView;

public class CooldownManager {

    private static final long COOLDOWN_MS = 60_000L;

    private final SharedPreferences prefs;
    private final TextView view;
    private final String key;
    /** The view's own text, put back when no cooldown runs. */
    private final CharSequence originalText;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable tick = this::refresh;
    private String email = "";

    public CooldownManager(Activity activity, TextView view, String key) {
        this.prefs = activity.getSharedPreferences("tradeza_cooldowns", Context.MODE_PRIVATE);
        this.view = view;
        this.key = key;
        this.originalText = view.getText();
    }

    /** Shows the cooldown, if any, of the address now typed. */
    public void updateEmailAndCheck(String email) {
        this.email = email;
        refresh();
    }

    /** Starts a cooldown for the address an email was just sent to, and shows it. */
    public void startCooldown(String email) {
        prefs.edit().putLong(key + ":" + email, System.currentTimeMillis() + COOLDOWN_MS).apply();
        updateEmailAndCheck(email);
    }

    /** Stops the ticking; the screen calls it when it goes away. */
    public void cancel() {
        handler.removeCallbacks(tick);
    }

    private void refresh() {
        handler.removeCallbacks(tick);
        long left = prefs.getLong(key + ":" + email, 0L) - System.currentTimeMillis();
        if (left > 0) {
            view.setEnabled(false);
            view.setText(originalText + " (" + ((left + 999) / 1000) + "s)");
            handler.postDelayed(tick, 1000);
        } else {
            view.setEnabled(true);
            view.setText(originalText);
        }
    }
}
