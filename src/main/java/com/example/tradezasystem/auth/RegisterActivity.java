/*
 * Creates a cloud account from an email and a password typed twice. The sign-up runs on a
 * background thread; on success the user is sent to LoginActivity with the email filled in, to
 * log in once the emailed link has confirmed the account. The "log in" link goes back there too.
 */
package com.example.tradezasystem.auth;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.tradezasystem.R;
import com.example.tradezasystem.utils.SupabaseAuth;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import java.util.concurrent.Executors;

/**
 * RegisterActivity checks the form on the UI thread, and only input that passes those checks
 * starts a sign-up call.
 */
public class RegisterActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        TextInputEditText editEmail = findViewById(R.id.edit_register_email);
        TextInputEditText editPassword = findViewById(R.id.edit_register_password);
        TextInputEditText editConfirm = findViewById(R.id.edit_register_confirm_password);
        MaterialButton btnRegister = findViewById(R.id.btn_register);

        btnRegister.setOnClickListener(v -> {
            // A field with null text counts as empty. All three values are trimmed, so a password
            // typed with leading or trailing spaces is sent and compared without them.
            String email = editEmail.getText() != null ? editEmail.getText().toString().trim() : "";
            String password = editPassword.getText() != null ? editPassword.getText().toString().trim() : "";
            String confirm = editConfirm.getText() != null ? editConfirm.getText().toString().trim() : "";

            if (email.isEmpty() || password.isEmpty() || confirm.isEmpty()) {
                Toast.makeText(this, "Please fill in all fields", Toast.LENGTH_SHORT).show();
                return;
            }
            if (!password.equals(confirm)) {
                Toast.makeText(this, "Passwords do not match", Toast.LENGTH_SHORT).show();
                return;
            }

            // The button stays disabled while sign-up runs, so repeated taps cannot start a second
            // request. Only a failed result turns it back on.
            btnRegister.setEnabled(false);
            // SupabaseAuth.signUp is called on a background thread from a new single-thread
            // executor. Its result is posted back with runOnUiThread, because the toast and the
            // button may only be touched on the UI thread.
            Executors.newSingleThreadExecutor().execute(() -> {
                SupabaseAuth.AuthResult result = SupabaseAuth.signUp(email, password);
                runOnUiThread(() -> {
                    // The result's message is shown whatever the outcome. Only SUCCESS leaves this
                    // screen; any other type keeps the form for another try.
                    Toast.makeText(this, result.message, Toast.LENGTH_LONG).show();
                    if (result.type == SupabaseAuth.ResultType.SUCCESS) {
                        openLogin(email);
                    } else {
                        btnRegister.setEnabled(true);
                    }
                });
            });
        });

        // The link passes null, so LoginActivity opens without an email extra.
        findViewById(R.id.text_to_login).setOnClickListener(v -> openLogin(null));
    }

    /**
     * Adds the "email" extra only when an email is given. finish() then closes this screen, so
     * pressing back from login does not return to the form.
     */
    private void openLogin(String email) {
        Intent intent = new Intent(this, LoginActivity.class);
        if (email != null) intent.putExtra("email", email);
        startActivity(intent);
        finish();
    }
}
