/*
 * Collects a shop name and owner name, sends them to the backend as the signed-in user's business
 * profile, stores the profile locally through SessionManager, then opens MainActivity. The backend
 * call reports back off the main thread, so each callback uses runOnUiThread before touching views
 * or starting activities. Both callbacks save the profile locally, open MainActivity and finish
 * this screen, so the user leaves here whichever callback fires.
 */
package com.example.tradezasystem.auth;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.example.tradezasystem.MainActivity;
import com.example.tradezasystem.R;
import com.example.tradezasystem.utils.SecureSession;
import com.example.tradezasystem.utils.SessionManager;
import com.example.tradezasystem.utils.SupabaseClient;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;

import org.json.JSONObject;

public class BusinessProfileActivity extends AppCompatActivity {

    private TextInputEditText editShopName, editOwnerName;
    private MaterialButton btnSaveProfile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_business_profile);

        editShopName = findViewById(R.id.edit_shop_name);
        editOwnerName = findViewById(R.id.edit_owner_name);
        btnSaveProfile = findViewById(R.id.btn_save_profile);

        btnSaveProfile.setOnClickListener(v -> saveProfile());
    }

    private void saveProfile() {
        // getText() can return null, so it is guarded; trimming means a field holding only spaces
        // counts as empty and is rejected below.
        String shopName = editShopName.getText() != null ? editShopName.getText().toString().trim() : "";
        String ownerName = editOwnerName.getText() != null ? editOwnerName.getText().toString().trim() : "";

        if (shopName.isEmpty() || ownerName.isEmpty()) {
            Toast.makeText(this, "Please fill in all fields", Toast.LENGTH_SHORT).show();
            return;
        }

        // Checked before the user id is read, so no request is sent without a signed-in user;
        // otherwise this screen is replaced by LoginActivity.
        if (!SecureSession.isSignedIn(this)) {
            Toast.makeText(this, "No authenticated user found. Please login.", Toast.LENGTH_SHORT).show();
            startActivity(new Intent(this, LoginActivity.class));
            finish();
            return;
        }

        String userId = SecureSession.getUserId(this);
        // Blocks repeat taps while the request is in flight; only the error path re-enables it,
        // because success finishes the activity.
        btnSaveProfile.setEnabled(false);

        SupabaseClient.createBusinessProfile(this, userId, shopName, ownerName, new SupabaseClient.SupabaseCallback() {
            @Override
            public void onSuccess(String responseBody) {
                runOnUiThread(() -> {
                    String actualShopId = userId; // fallback 
                    try {
                        if (responseBody != null && !responseBody.isEmpty()) {
                            // A body that is not a JSON object, such as an array, makes this
                            // constructor throw and sends control to the catch below.
                            JSONObject json = new JSONObject(responseBody);
                            // optString falls back to userId when the key is absent, so
                            // {"id":"abc"} gives shop id "abc" while {} gives the user id.
                            actualShopId = json.optString("id", userId);
                        }
                        SessionManager.saveBusinessProfile(BusinessProfileActivity.this, actualShopId, shopName, ownerName);
                    } catch (Exception e) {
                        // Any parse failure still saves the profile locally, keyed by the user id.
                        SessionManager.saveBusinessProfile(BusinessProfileActivity.this, userId, shopName, ownerName);
                    }

                    Toast.makeText(BusinessProfileActivity.this, "Business profile saved successfully!", Toast.LENGTH_SHORT).show();
                    startActivity(new Intent(BusinessProfileActivity.this, MainActivity.class));
                    finish();
                });
            }

            @Override
            public void onError(String error) {
                runOnUiThread(() -> {
                    btnSaveProfile.setEnabled(true);
                    // The error text from SupabaseClient is appended unchanged to the message
                    // shown to the user.
                    Toast.makeText(BusinessProfileActivity.this, "Failed to save profile: " + error, Toast.LENGTH_LONG).show();
                    
                    // Save the profile locally even though the remote save failed
                    SessionManager.saveBusinessProfile(BusinessProfileActivity.this, userId, shopName, ownerName);
                    
                    // Navigate to main activity anyway
                    startActivity(new Intent(BusinessProfileActivity.this, MainActivity.class));
                    finish();
                });
            }
        });
    }
}
