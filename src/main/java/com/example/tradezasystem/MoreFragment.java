/*
 * Provides the app's settings and tools screen, and its contents depend on the role stored by
 * SessionManager: a CASHIER gets a reduced screen, and every other role also gets profile editing
 * and factory reset. Role changes go through PIN dialogs, which store the new role and then
 * recreate the activity so that onCreateView runs again and rebuilds the screen for that role. The
 * profile sheet, the photo picker and the header share tempSelectedImageUri and
 * currentSheetProfileImage, so the picker can preview into the open sheet and Save can keep the
 * last chosen image. Cloud sync and factory reset hand work to other threads and come back to the
 * UI thread to close their progress dialogs, while the margin calculator recomputes locally on
 * every keystroke.
 */
package com.example.tradezasystem;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.PickVisualMediaRequest;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.bumptech.glide.Glide;
import com.example.tradezasystem.auth.LoginActivity;
import com.example.tradezasystem.ui.dashboard.DashboardViewModel;
import com.example.tradezasystem.utils.SessionManager;
import com.example.tradezasystem.utils.SupabaseAuth;
import com.example.tradezasystem.utils.TradezaSyncManager;
import com.google.android.material.bottomsheet.BottomSheetDialog;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;
import com.google.android.material.textfield.TextInputEditText;

import java.text.NumberFormat;
import java.util.Locale;

/**
 * The fields are not written to the instance state bundle, so after each recreate every value is
 * read again from SessionManager and the view model. The photo picker launcher is registered in a
 * field initializer because registerForActivityResult must be called before the fragment is
 * created.
 */
public class MoreFragment extends Fragment {

    /**
     * Points at the image view of the most recently opened profile sheet, where the picker
     * callback draws its preview. Only showProfileBottomSheet sets it, so until a sheet has been
     * opened it is null and the callback only records the URI.
     */
    private ImageView currentSheetProfileImage;

    /**
     * Scoped to this fragment through ViewModelProvider(this). It supplies shop and owner names to
     * the header and the profile sheet, and it must be refreshed after a save before the header is
     * redrawn.
     */
    private DashboardViewModel viewModel;

    // Master UI References
    private TextView textShopName;
    private TextView textOwnerName;
    private ImageView imageAvatar;

    // Currently selected image URI
    private String tempSelectedImageUri = null;

    // Modern Photo Picker Launcher
    private final ActivityResultLauncher<PickVisualMediaRequest> pickMedia =
            registerForActivityResult(new ActivityResultContracts.PickVisualMedia(), uri -> {
                // The picker passes a null URI when the user backs out without choosing, which
                // leaves the previous selection in place.
                if (uri != null) {
                    // Held only in memory until Save is pressed. If the sheet is dismissed
                    // instead, the next opening reloads the saved URI and the choice is lost.
                    tempSelectedImageUri = uri.toString();
                    if (currentSheetProfileImage != null) {
                        // Keep read access to the image so it survives app restarts
                        requireContext().getContentResolver().takePersistableUriPermission(uri, Intent.FLAG_GRANT_READ_URI_PERMISSION);

                        // Clears any tint on the view so the photo shows in its own colours
                        // instead of being tinted like the placeholder icon.
                        currentSheetProfileImage.setImageTintList(null);
                        // Glide ties the load to this fragment's lifecycle and crops the image to
                        // a circle to match the header avatar.
                        Glide.with(this).load(uri).circleCrop().into(currentSheetProfileImage);
                    }
                }
            });

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflated without attaching to the container, because the fragment manager attaches the
        // returned view itself.
        View view = inflater.inflate(R.layout.fragment_more, container, false);
        // The view model must exist before updateProfileUI below, which reads the names from it.
        viewModel = new ViewModelProvider(this).get(DashboardViewModel.class);

        TextView textHeader = view.findViewById(R.id.text_more_header);
        textShopName = view.findViewById(R.id.text_more_shop_name);
        textOwnerName = view.findViewById(R.id.text_more_owner_name);
        imageAvatar = view.findViewById(R.id.image_more_avatar);

        View cardProfile = view.findViewById(R.id.card_profile);
        View btnSync = view.findViewById(R.id.btn_more_sync);
        View btnCalculator = view.findViewById(R.id.btn_more_calculator);
        View btnLogout = view.findViewById(R.id.btn_more_logout);
        View btnFactoryReset = view.findViewById(R.id.btn_more_factory_reset);

        // RBAC UI Elements
        TextView btnSwitchRole = view.findViewById(R.id.btn_more_switch_role);

        // Fills the header from the view model and the saved image before the role-specific
        // changes are applied.
        updateProfileUI();

        // PIN-based role logic
        String currentRole = SessionManager.getCurrentRole(requireContext());
        // Only the exact string CASHIER gets the reduced screen; any other value, including null,
        // falls through to the full layout below.
        if ("CASHIER".equals(currentRole)) {
            textHeader.setText("Cashier Tools");
            cardProfile.setVisibility(View.GONE); // Hide profile editing
            btnFactoryReset.setVisibility(View.GONE); // Hide destructive actions

            // In this state the same button leads through handleRoleSwitch to showEnterPinDialog.
            btnSwitchRole.setText("Unlock Admin Mode (Owner Only)");
            btnSwitchRole.setTextColor(getResources().getColor(R.color.error));
        } else {
            textHeader.setText("Settings & Tools");
            cardProfile.setVisibility(View.VISIBLE);
            btnFactoryReset.setVisibility(View.VISIBLE);

            btnSwitchRole.setText("Switch to Cashier Mode");
            btnSwitchRole.setTextColor(getResources().getColor(R.color.primary));
        }

        // Listeners
        cardProfile.setOnClickListener(v -> showProfileBottomSheet());
        btnSync.setOnClickListener(v -> executeCloudSync());
        btnCalculator.setOnClickListener(v -> showCalculatorBottomSheet());
        btnFactoryReset.setOnClickListener(v -> showFactoryResetDialog());

        btnSwitchRole.setOnClickListener(v -> handleRoleSwitch());

        btnLogout.setOnClickListener(v -> {
            new MaterialAlertDialogBuilder(requireContext())
                    .setTitle("Sign Out")
                    .setMessage("Are you sure you want to sign out of Tradeza?")
                    .setNegativeButton("Cancel", null)
                    .setPositiveButton("Sign Out", (dialog, which) -> {
                        // Sign-out runs on a plain background thread and is not awaited:
                        // LoginActivity starts and this activity finishes at once, whatever
                        // signOut returns. The context is taken here, while the fragment is
                        // still attached.
                        Context appContext = requireContext().getApplicationContext();
                        new Thread(() -> SupabaseAuth.signOut(appContext)).start();
                        startActivity(new Intent(requireContext(), LoginActivity.class));
                        requireActivity().finish();
                    })
                    .show();
        });

        return view;
    }

    /**
     * PIN SECURITY ENGINE
     */
    private void handleRoleSwitch() {
        // Read again from SessionManager on every click rather than kept from onCreateView, since
        // the dialogs below change it.
        String currentRole = SessionManager.getCurrentRole(requireContext());

        // Unlike onCreateView, this branch needs the exact string ADMIN; any other value,
        // including null, is handled as cashier and asks for the PIN.
        if ("ADMIN".equals(currentRole)) {
            // User wants to become a CASHIER.
            String savedPin = SessionManager.getAdminPin(requireContext());
            // The first lock must create a PIN; with none stored, showEnterPinDialog could never
            // match and cashier mode could not be left.
            if (savedPin == null || savedPin.isEmpty()) {
                // They haven't set a PIN yet!
                showSetPinDialog();
            } else {
                // Lock the app down immediately. No password needed.
                SessionManager.setRole(requireContext(), "CASHIER");
                Toast.makeText(requireContext(), "App Locked: Cashier Mode Active", Toast.LENGTH_SHORT).show();
                // Recreating the activity reruns onCreateView under the new role, which hides
                // profile editing and factory reset.
                requireActivity().recreate();
            }
        } else {
            // User is CASHIER and wants to become ADMIN. Require PIN!
            showEnterPinDialog();
        }
    }

    private void showSetPinDialog() {
        // The FrameLayout wrapper lets the input carry side margins of 60 pixels inside the
        // dialog's custom view area.
        FrameLayout container = new FrameLayout(requireContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(60, 0, 60, 0);

        TextInputEditText input = new TextInputEditText(requireContext());
        input.setHint("4-Digit PIN");
        input.setLayoutParams(params);
        input.setSingleLine();
        // Numeric keypad with masked characters.
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        container.addView(input);

        new MaterialAlertDialogBuilder(requireContext())
                .setTitle("Create Admin PIN")
                .setMessage("Set a 4-digit PIN to secure Admin Mode. You will need this PIN to unlock financial reports and refunds.")
                .setView(container)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Set PIN & Lock App", (dialog, which) -> {
                    // Trimmed text, and a null Editable counts as an empty PIN.
                    String pin = input.getText() != null ? input.getText().toString().trim() : "";
                    // Accepts any length of four or more, such as "123456". The dialog closes
                    // either way, so a short PIN only shows the toast and the user must start
                    // again from the switch button.
                    if (pin.length() >= 4) {
                        // The PIN is stored before the role changes, so the lock that follows can
                        // always be undone through showEnterPinDialog.
                        SessionManager.setAdminPin(requireContext(), pin);
                        SessionManager.setRole(requireContext(), "CASHIER");
                        Toast.makeText(requireContext(), "App Locked: Cashier Mode Active", Toast.LENGTH_SHORT).show();
                        requireActivity().recreate();
                    } else {
                        Toast.makeText(requireContext(), "PIN must be at least 4 digits", Toast.LENGTH_SHORT).show();
                    }
                }).show();
    }

    private void showEnterPinDialog() {
        FrameLayout container = new FrameLayout(requireContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(60, 0, 60, 0);

        TextInputEditText input = new TextInputEditText(requireContext());
        input.setHint("Enter PIN");
        input.setLayoutParams(params);
        input.setSingleLine();
        input.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_VARIATION_PASSWORD);
        container.addView(input);

        new MaterialAlertDialogBuilder(requireContext())
                .setTitle("Unlock Admin Mode")
                .setMessage("Enter the Admin PIN to access Reports, Customers, and full permissions.")
                .setView(container)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Unlock", (dialog, which) -> {
                    // Trimmed the same way the stored PIN was, so surrounding spaces never cause a
                    // mismatch.
                    String pin = input.getText() != null ? input.getText().toString().trim() : "";
                    String savedPin = SessionManager.getAdminPin(requireContext());

                    // An exact, case-sensitive string match. If no PIN is stored, savedPin is null
                    // and equals returns false, so every attempt fails; a wrong attempt leaves the
                    // role unchanged and the dialog closed.
                    if (pin.equals(savedPin)) {
                        SessionManager.setRole(requireContext(), "ADMIN");
                        Toast.makeText(requireContext(), "Admin Mode Unlocked", Toast.LENGTH_SHORT).show();
                        requireActivity().recreate();
                    } else {
                        Toast.makeText(requireContext(), "Incorrect PIN", Toast.LENGTH_SHORT).show();
                    }
                }).show();
    }

    /**
     * Called at view creation and after a profile save. It reads the names from the view model, so
     * the view model must be refreshed first.
     */
    private void updateProfileUI() {
        textShopName.setText(viewModel.getShopName());
        textOwnerName.setText("Owner: " + viewModel.getOwnerName());

        String savedImageUri = SessionManager.getProfileImageUri(requireContext());
        // A null or empty saved URI falls back to the person icon.
        if (savedImageUri != null && !savedImageUri.isEmpty()) {
            imageAvatar.setImageTintList(null);
            // The stored content URI is loaded again on each call, which depends on the read
            // permission taken when the image was picked.
            Glide.with(this).load(Uri.parse(savedImageUri)).circleCrop().into(imageAvatar);
        } else {
            imageAvatar.setImageResource(R.drawable.ic_person);
        }
    }


    /**
     * Unlike the PIN dialogs, the input sets no input type, so the full keyboard appears for
     * typing the word.
     */
    private void showFactoryResetDialog() {
        FrameLayout container = new FrameLayout(requireContext());
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(60, 0, 60, 0);

        TextInputEditText input = new TextInputEditText(requireContext());
        input.setHint("Type DELETE");
        input.setLayoutParams(params);
        input.setSingleLine();
        container.addView(input);

        new MaterialAlertDialogBuilder(requireContext())
                .setTitle("⚠️ Factory Reset")
                .setMessage("This will permanently wipe all Products, Sales, Expenses, and Customers from this device. This action CANNOT be undone.\n\nType the word DELETE to confirm:")
                .setView(container)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Wipe Data", (dialog, which) -> {
                    String typed = input.getText() != null ? input.getText().toString().trim() : "";
                    // The wipe starts only when the trimmed input is exactly DELETE in capitals;
                    // "delete" or "DELETE!" cancel with a toast.
                    if ("DELETE".equals(typed)) {
                        performFactoryReset();
                    } else {
                        Toast.makeText(requireContext(), "Reset cancelled: Word did not match exactly.", Toast.LENGTH_LONG).show();
                    }
                }).show();
    }

    private void performFactoryReset() {
        // Not cancellable, so the screen stays blocked while tables are cleared; it is dismissed
        // only from the UI-thread callback below.
        ProgressDialog progress = new ProgressDialog(requireContext());
        progress.setMessage("Wiping internal database...");
        progress.setCancelable(false);
        progress.show();

        // Room's clearAllTables may not run on the main thread, so the wipe goes through the
        // database's shared write executor. The activity is kept from here, as in executeCloudSync.
        Activity activity = requireActivity();
        TradezaDatabase.databaseWriteExecutor.execute(() -> {
            TradezaDatabase db = TradezaDatabase.getDatabase(activity);

            // Wipe the physical SQLite tables!
            db.clearAllTables();

            // Clear the sync timestamps so it starts fresh
            SessionManager.saveLastSyncTime(activity, 0L);

            // Dialog and toast calls must happen on the main thread, so the result is posted back;
            // recreate then rebuilds the screen over the emptied database. A destroyed activity has
            // closed the dialog already, and its successor was built over the emptied database.
            activity.runOnUiThread(() -> {
                if (activity.isDestroyed()) return;
                progress.dismiss();
                Toast.makeText(activity, "Factory Reset Complete. You are starting fresh.", Toast.LENGTH_LONG).show();
                activity.recreate(); // Restart UI
            });
        });
    }

    private void showProfileBottomSheet() {
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext());
        View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_profile, null);
        dialog.setContentView(sheetView);
        if (dialog.getWindow() != null) {
            // Resizes the sheet when the keyboard opens so the text fields and Save stay visible.
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        TextInputEditText editShopName = sheetView.findViewById(R.id.edit_profile_shop_name);
        TextInputEditText editOwnerName = sheetView.findViewById(R.id.edit_profile_owner_name);
        // Kept in the field so the picker callback can preview into this sheet.
        currentSheetProfileImage = sheetView.findViewById(R.id.image_edit_profile);
        MaterialButton btnUploadPhoto = sheetView.findViewById(R.id.btn_upload_photo);
        MaterialButton btnSave = sheetView.findViewById(R.id.btn_save_profile);

        View btnLogout = sheetView.findViewById(R.id.btn_logout);
        View btnCloudSync = sheetView.findViewById(R.id.btn_cloud_sync);

        // This screen offers logout and sync as its own buttons, so the sheet's copies are hidden;
        // the null checks let the layout leave them out.
        if (btnLogout != null) btnLogout.setVisibility(View.GONE);
        if (btnCloudSync != null) btnCloudSync.setVisibility(View.GONE);

        editShopName.setText(viewModel.getShopName());
        editOwnerName.setText(viewModel.getOwnerName());

        // Starts from the saved URI so that saving without picking keeps the current photo, while
        // picking replaces it.
        tempSelectedImageUri = SessionManager.getProfileImageUri(requireContext());
        if (tempSelectedImageUri != null && !tempSelectedImageUri.isEmpty()) {
            currentSheetProfileImage.setImageTintList(null);
            Glide.with(this).load(Uri.parse(tempSelectedImageUri)).circleCrop().into(currentSheetProfileImage);
        }

        // Images only; the result arrives in the pickMedia callback.
        btnUploadPhoto.setOnClickListener(v -> {
            pickMedia.launch(new PickVisualMediaRequest.Builder()
                    .setMediaType(ActivityResultContracts.PickVisualMedia.ImageOnly.INSTANCE)
                    .build());
        });

        btnSave.setOnClickListener(v -> {
            String newShopName = editShopName.getText() != null ? editShopName.getText().toString().trim() : "";
            String newOwnerName = editOwnerName.getText() != null ? editOwnerName.getText().toString().trim() : "";

            // Both names are required after trimming; nothing at all is saved when either is
            // blank.
            if (newShopName.isEmpty() || newOwnerName.isEmpty()) {
                Toast.makeText(requireContext(), "Fields cannot be empty", Toast.LENGTH_SHORT).show();
                return;
            }

            // The existing shop id is passed back unchanged, so only the names change.
            String shopId = SessionManager.getShopId(requireContext());
            SessionManager.saveBusinessProfile(requireContext(), shopId, newShopName, newOwnerName);

            // Null only when no image was ever saved or picked; an empty saved string passes this
            // check and is stored again.
            if (tempSelectedImageUri != null) {
                SessionManager.saveProfileImageUri(requireContext(), tempSelectedImageUri);
            }

            // Must come before updateProfileUI, which reads the names from the view model.
            viewModel.refreshProfile(requireContext());
            updateProfileUI();

            Toast.makeText(requireContext(), "Profile Updated", Toast.LENGTH_SHORT).show();
            dialog.dismiss();
        });

        dialog.show();
    }

    private void executeCloudSync() {
        // Not cancellable; onComplete and onError both dismiss it.
        ProgressDialog progressDialog = new ProgressDialog(requireContext());
        progressDialog.setTitle("Cloud Sync");
        progressDialog.setMessage("Connecting to Tradeza Cloud...");
        progressDialog.setCancelable(false);
        progressDialog.show();
        String shopId = SessionManager.getShopId(requireContext());
        // Kept here, because the sync can outlive this fragment's stay in the activity (a rotation,
        // for one), after which requireActivity would throw on the sync's thread.
        Activity activity = requireActivity();
        // Each callback method moves to the UI thread itself, so it works whichever thread the
        // sync manager calls it on.
        TradezaSyncManager.pushLocalDataToCloud(requireContext(), shopId, new TradezaSyncManager.SyncCallback() {
            @Override
            public void onProgress(String message) {
                // Each progress message replaces the dialog text, so only the latest step shows.
                activity.runOnUiThread(() -> progressDialog.setMessage(message));
            }

            @Override
            public void onComplete() {
                activity.runOnUiThread(() -> {
                    // A destroyed activity has closed its windows, the progress dialog's too.
                    if (activity.isDestroyed()) return;
                    progressDialog.dismiss();
                    Toast.makeText(activity, "Backup Complete! Data secured.", Toast.LENGTH_LONG).show();
                });
            }

            @Override
            public void onError(String error) {
                activity.runOnUiThread(() -> {
                    if (activity.isDestroyed()) return;
                    progressDialog.dismiss();
                    // Errors get a dialog rather than a toast, so the message stays until OK is
                    // pressed.
                    new MaterialAlertDialogBuilder(activity)
                            .setTitle("Sync Error")
                            .setMessage("Failed to backup: " + error)
                            .setPositiveButton("OK", null)
                            .show();
                });
            }
        });
    }

    // Margin calculator
    private void showCalculatorBottomSheet() {
        BottomSheetDialog dialog = new BottomSheetDialog(requireContext());
        View sheetView = getLayoutInflater().inflate(R.layout.bottom_sheet_calculator, null);
        dialog.setContentView(sheetView);
        if (dialog.getWindow() != null) {
            dialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        }

        TextInputEditText editCost = sheetView.findViewById(R.id.calc_edit_cost);
        TextInputEditText editMargin = sheetView.findViewById(R.id.calc_edit_margin);
        TextView textSellingPrice = sheetView.findViewById(R.id.calc_text_selling_price);
        TextView textProfitAmount = sheetView.findViewById(R.id.calc_text_profit_amount);
        View btnClose = sheetView.findViewById(R.id.btn_close_calculator);

        // One watcher is shared by both fields, so editing either one recomputes from the current
        // contents of both.
        TextWatcher calculationWatcher = new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke; partial input such as "." fails to parse and shows UGX
                // 0 until it becomes a number.
                calculateMargin(editCost, editMargin, textSellingPrice, textProfitAmount);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        };

        editCost.addTextChangedListener(calculationWatcher);
        editMargin.addTextChangedListener(calculationWatcher);

        btnClose.setOnClickListener(v -> dialog.dismiss());
        dialog.show();
    }

    /**
     * Treats the margin as a share of the selling price, not a markup on cost: cost 1000 with
     * margin 20 gives 1000 / 0.8 = 1250 and a profit of 250, where a 20 percent markup would give
     * 1200.
     */
    private void calculateMargin(TextInputEditText editCost, TextInputEditText editMargin, TextView textSellingPrice, TextView textProfitAmount) {
        String costStr = editCost.getText() != null ? editCost.getText().toString().trim() : "";
        String marginStr = editMargin.getText() != null ? editMargin.getText().toString().trim() : "";

        // Groups digits by the default locale, so 1250 shows as "1,250" in an English locale; a
        // number instance shows at most three fraction digits by default.
        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.getDefault());

        // If either field is blank, both outputs reset.
        if (costStr.isEmpty() || marginStr.isEmpty()) {
            textSellingPrice.setText("UGX 0");
            textProfitAmount.setText("UGX 0");
            return;
        }

        try {
            double cost = Double.parseDouble(costStr);
            double marginPercentage = Double.parseDouble(marginStr);

            // Prevent division by zero or negative infinity logic
            if (marginPercentage >= 100) {
                // Values above 100 are rejected too: 150 would give cost / -0.5, a negative price.
                textSellingPrice.setText("Invalid Margin");
                textProfitAmount.setText("UGX 0");
                return;
            }

            // Selling Price = Cost / (1 - (Margin / 100))
            double decimalMargin = marginPercentage / 100.0;
            // Negative margins are allowed: margin -25 gives 1000 / 1.25 = 800, a price below cost
            // and a profit of -200.
            double requiredSellingPrice = cost / (1.0 - decimalMargin);
            double profit = requiredSellingPrice - cost;

            textSellingPrice.setText("UGX " + formatter.format(requiredSellingPrice));
            textProfitAmount.setText("UGX " + formatter.format(profit));

        } catch (NumberFormatException e) {
            // Double.parseDouble rejects text such as "-" or "1.2.3", and the outputs reset
            // instead of the app crashing.
            textSellingPrice.setText("UGX 0");
            textProfitAmount.setText("UGX 0");
        }
    }
}
