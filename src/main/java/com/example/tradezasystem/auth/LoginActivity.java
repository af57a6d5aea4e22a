/*
 * Signs a user in with email and password, then opens MainActivity if the backend reports a
 * business profile for them, or BusinessProfileActivity if it reports none. Network calls run on
 * single-thread executors, and their results return to the UI thread through runOnUiThread. The
 * screen also resends confirmation emails and sends password-reset emails, each guarded by its own
 * CooldownManager. A watcher on the email field keeps both cooldowns checking the address
 * currently typed, and onDestroy cancels them.
 */
package com.example.tradezasystem.auth;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.tradezasystem.MainActivity;
import com.example.tradezasystem.R;
import com.example.tradezasystem.utils.CooldownManager;
import com.example.tradezasystem.utils.SecureSession;
import com.example.tradezasystem.utils.SupabaseAuth;
import com.example.tradezasystem.utils.SupabaseClient;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class LoginActivity extends AppCompatActivity {

    /**
     * Two per-email cooldowns, one for the resend button and one for the forgot-password link,
     * built with different keys in onCreate.
     */
    private CooldownManager resendCooldown;
    private CooldownManager resetCooldown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            // A signed-in user goes straight to MainActivity, without the profile check that a
            // fresh login performs.
            if (SecureSession.isSignedIn(this)) {
                startActivity(new Intent(this, MainActivity.class));
                finish();
                return;
            }
        } catch (Exception e) {
            // Ignore session check errors, proceed to login screen
        }

        setContentView(R.layout.activity_login);

        TextInputEditText editEmail = findViewById(R.id.edit_login_email);
        TextInputEditText editPassword = findViewById(R.id.edit_login_password);
        MaterialButton btnLogin = findViewById(R.id.btn_login);
        MaterialButton btnResendEmail = findViewById(R.id.btn_resend_email);
        View textGoToRegister = findViewById(R.id.text_go_to_register);
        TextView textForgotPassword = findViewById(R.id.text_forgot_password);

        resendCooldown = new CooldownManager(this, btnResendEmail, "resend");
        resetCooldown = new CooldownManager(this, textForgotPassword, "reset");

        editEmail.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke, so both cooldowns re-check against the trimmed address
                // as it is currently typed.
                String email = s != null ? s.toString().trim() : "";
                resendCooldown.updateEmailAndCheck(email);
                resetCooldown.updateEmailAndCheck(email);
            }
            @Override
            public void afterTextChanged(Editable s) {}
        });

        Intent intent = getIntent();
        String prefilledEmail = intent.getStringExtra("email");
        // The watcher is attached before this call, so setText fires onTextChanged and both
        // cooldowns check the passed-in email at once.
        if (prefilledEmail != null) {
            editEmail.setText(prefilledEmail);
        }

        btnLogin.setOnClickListener(v -> {
            String email = editEmail.getText() != null ? editEmail.getText().toString().trim() : "";
            // The password is trimmed as well, so leading or trailing spaces are dropped before
            // sign-in.
            String password = editPassword.getText() != null ? editPassword.getText().toString().trim() : "";

            if (email.isEmpty() || password.isEmpty()) {
                Toast.makeText(this, "Please enter email and password", Toast.LENGTH_SHORT).show();
                return;
            }

            // These stay disabled until a failure re-enables them; the success paths
            // finish the activity instead. The resend button is hidden until a failure asks for
            // email confirmation.
            btnLogin.setEnabled(false);
            textGoToRegister.setEnabled(false);
            btnResendEmail.setVisibility(View.GONE);

            ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage("Logging in...");
            pd.setCancelable(false);
            pd.show();

            // A new executor is made on each tap and shut down once its task is queued, so its
            // thread ends with the task; signIn is called synchronously and returns its result
            // directly, so it must run off the main thread.
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                SupabaseAuth.AuthResult result = SupabaseAuth.signIn(this, email, password);
                if (result.type == SupabaseAuth.ResultType.SUCCESS) {
                    // Get current logged user ID from SecureSession
                    String userId = SecureSession.getUserId(this);

                    SupabaseClient.checkBusinessProfile(this, userId, new SupabaseClient.SupabaseCallback() {
                        @Override
                        public void onSuccess(String responseBody) {
                            runOnUiThread(() -> {
                                pd.dismiss();
                                // A profile counts as present only when the body is non-null,
                                // non-empty, and neither "null" nor "[]"; a body of "[]" leads to
                                // BusinessProfileActivity.
                                if (responseBody != null && !responseBody.equals("null") && !responseBody.isEmpty() && !responseBody.equals("[]")) {
                                    // Profile exists
                                    startActivity(new Intent(LoginActivity.this, MainActivity.class));
                                } else {
                                    // Profile missing -> Go to Business Profile Screen
                                    startActivity(new Intent(LoginActivity.this, BusinessProfileActivity.class));
                                }
                                finish();
                            });
                        }

                        @Override
                        public void onError(String error) {
                            runOnUiThread(() -> {
                                pd.dismiss();
                                // Whether a profile exists is unknown, so the user stays here to
                                // try again rather than create a second one.
                                btnLogin.setEnabled(true);
                                textGoToRegister.setEnabled(true);
                                Toast.makeText(LoginActivity.this, "Could not load your business profile: " + error, Toast.LENGTH_LONG).show();
                            });
                        }
                    });
                } else {
                    // The AuthResult message is shown unchanged. A message containing "confirm
                    // your email" reveals the resend button and stores the email in its tag, so a
                    // resend targets the address that failed even if the field is edited later.
                    runOnUiThread(() -> {
                        pd.dismiss();
                        btnLogin.setEnabled(true);
                        textGoToRegister.setEnabled(true);
                        Toast.makeText(LoginActivity.this, result.message, Toast.LENGTH_LONG).show();
                        if (result.message != null && result.message.contains("confirm your email")) {
                            btnResendEmail.setVisibility(View.VISIBLE);
                            btnResendEmail.setTag(email);
                            // Re-checks the cooldown so the newly shown button reflects any
                            // cooldown still running for this address.
                            resendCooldown.updateEmailAndCheck(email);
                        }
                    });
                }
            });
            executor.shutdown();
        });

        btnResendEmail.setOnClickListener(v -> {
            // The tag is set only by a sign-in failure that asks for confirmation, so null means
            // the button was never revealed that way.
            String email = (String) v.getTag();
            if (email == null) return;
            // Disabled during the request. On success it is not re-enabled here and startCooldown
            // is called; on failure it is re-enabled.
            btnResendEmail.setEnabled(false);
            Toast.makeText(this, "Sending...", Toast.LENGTH_SHORT).show();
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                SupabaseAuth.AuthResult res = SupabaseAuth.resendConfirmation(email);
                runOnUiThread(() -> {
                    if (res.type == SupabaseAuth.ResultType.SUCCESS) {
                        resendCooldown.startCooldown(email);
                        Toast.makeText(LoginActivity.this, res.message, Toast.LENGTH_LONG).show();
                    } else {
                        btnResendEmail.setEnabled(true);
                        Toast.makeText(LoginActivity.this, res.message, Toast.LENGTH_LONG).show();
                        // A "Too many emails requested" failure also starts the cooldown, even
                        // though the button was re-enabled a line earlier.
                        if (res.message != null && res.message.contains("Too many emails requested")) {
                            resendCooldown.startCooldown(email);
                        }
                    }
                });
            });
            executor.shutdown();
        });

        textForgotPassword.setOnClickListener(v -> {
            // Uses the field's current text, unlike resend, which uses the address stored in the
            // button's tag.
            String email = editEmail.getText() != null ? editEmail.getText().toString().trim() : "";
            if (email.isEmpty()) {
                Toast.makeText(this, "Please enter your email first", Toast.LENGTH_SHORT).show();
                return;
            }
            ProgressDialog pd = new ProgressDialog(this);
            pd.setMessage("Sending reset email...");
            pd.setCancelable(false);
            pd.show();
            ExecutorService executor = Executors.newSingleThreadExecutor();
            executor.execute(() -> {
                SupabaseAuth.AuthResult res = SupabaseAuth.resetPassword(email);
                runOnUiThread(() -> {
                    pd.dismiss();
                    if (res.type == SupabaseAuth.ResultType.SUCCESS) {
                        resetCooldown.startCooldown(email);
                        Toast.makeText(LoginActivity.this, res.message, Toast.LENGTH_LONG).show();
                    } else {
                        Toast.makeText(LoginActivity.this, res.message, Toast.LENGTH_LONG).show();
                        // Same rule as resend: a rate-limit message starts the reset cooldown even
                        // though the request failed.
                        if (res.message != null && res.message.contains("Too many emails requested")) {
                            resetCooldown.startCooldown(email);
                        }
                    }
                });
            });
            executor.shutdown();
        });

        textGoToRegister.setOnClickListener(v -> {
            startActivity(new Intent(this, RegisterActivity.class));
            // Finishing removes this login screen from the back stack behind RegisterActivity.
            finish();
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The null checks matter because the early return for a signed-in user skips creating the
        // cooldowns.
        if (resendCooldown != null) resendCooldown.cancel();
        if (resetCooldown != null) resetCooldown.cancel();
    }
}
