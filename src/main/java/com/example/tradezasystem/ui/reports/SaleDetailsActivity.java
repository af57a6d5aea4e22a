/*
 * Shows one sale as a receipt. The sale id arrives as an intent extra, and the sale, its items and
 * any linked customer are read from the database on the shared executor. The results are then
 * posted to the views and the item adapter on the UI thread. The loaded values stay in fields that
 * the share and refund actions read later, so both act on whatever has loaded by the time they are
 * tapped. Sharing builds a plain-text receipt and sends it to WhatsApp or a chooser. Refunding
 * asks for confirmation, hands the sale id to the repository and closes the screen on success.
 */
package com.example.tradezasystem.ui.reports;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tradezasystem.R;
import com.example.tradezasystem.TradezaDatabase;
import com.example.tradezasystem.data.local.entity.CustomerEntity;
import com.example.tradezasystem.data.local.entity.SaleEntity;
import com.example.tradezasystem.data.local.entity.SaleItemEntity;
import com.example.tradezasystem.repository.SaleRepository;
import com.example.tradezasystem.utils.SessionManager;
import com.google.android.material.button.MaterialButton;
import com.google.android.material.dialog.MaterialAlertDialogBuilder;

import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class SaleDetailsActivity extends AppCompatActivity {

    public static final String EXTRA_SALE_ID = "extra_sale_id";

    /**
     * Set by the background load and read by the share and refund handlers; null until loading
     * finishes, or when no sale matches the id.
     */
    private SaleEntity currentSale;
    private List<SaleItemEntity> currentItems;
    private SaleRepository saleRepository;
    /**
     * Looked up only when the sale has a customer id and stays null otherwise, which leaves the
     * customer name out of the label, the shared receipt and the refund message.
     */
    private CustomerEntity linkedCustomer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sale_details);

        String shopId = SessionManager.getShopId(this);
        // The repository is scoped to the session's shop; in this screen it is used only for the
        // refund.
        saleRepository = new SaleRepository(getApplication(), shopId);

        TextView textShopName = findViewById(R.id.text_receipt_shop_name);
        TextView textAvatarInitials = findViewById(R.id.text_receipt_avatar);

        String shopName = SessionManager.getShopName(this);
        textShopName.setText(shopName);

        // Guards charAt(0) against a missing or empty name; a name starting with "m" gives the
        // avatar "M".
        if (shopName != null && !shopName.isEmpty()) {
            textAvatarInitials.setText(String.valueOf(shopName.charAt(0)).toUpperCase());
        }

        // Without a sale id nothing can be loaded, so the screen closes at once, after the shop
        // header is set but before any listener is attached.
        String saleId = getIntent().getStringExtra(EXTRA_SALE_ID);
        if (saleId == null) {
            finish();
            return;
        }

        TextView textSaleId = findViewById(R.id.text_detail_sale_id);
        TextView textDate = findViewById(R.id.text_detail_sale_date);
        TextView textPaymentMethod = findViewById(R.id.text_detail_payment_method);
        TextView textRevenue = findViewById(R.id.text_detail_revenue);

        MaterialButton btnWhatsApp = findViewById(R.id.btn_share_whatsapp);
        MaterialButton btnSms = findViewById(R.id.btn_share_sms);
        MaterialButton btnRefund = findViewById(R.id.btn_refund_sale);

        // Hide Refund button completely if user is a Cashier
        String role = SessionManager.getCurrentRole(this);
        // Any other role, including a null one, keeps the button visible.
        if ("CASHIER".equals(role)) {
            btnRefund.setVisibility(View.GONE);
        }

        btnWhatsApp.setOnClickListener(v -> shareReceipt("WhatsApp"));
        btnSms.setOnClickListener(v -> shareReceipt("SMS"));
        // saleId is captured from the intent rather than from the loaded sale, so a refund can be
        // started while currentSale is still null.
        btnRefund.setOnClickListener(v -> confirmRefund(saleId));

        RecyclerView recyclerViewItems = findViewById(R.id.recycler_view_sale_items);
        recyclerViewItems.setLayoutManager(new LinearLayoutManager(this));
        
        SaleItemDetailAdapter adapter = new SaleItemDetailAdapter();
        recyclerViewItems.setAdapter(adapter);

        // Load sale, items and linked customer off the main thread
        TradezaDatabase.databaseWriteExecutor.execute(() -> {
            // The queries run one after another on the executor thread; the customer lookup needs
            // the sale's customer id, so it must come after the sale is read.
            currentSale = TradezaDatabase.getDatabase(this).saleDao().getSaleById(saleId);
            currentItems = TradezaDatabase.getDatabase(this).saleItemDao().getItemsForSale(saleId);

            if (currentSale != null && currentSale.getCustomerId() != null) {
                linkedCustomer = TradezaDatabase.getDatabase(this).customerDao().getCustomerById(currentSale.getCustomerId());
            }

            // Views may only be touched on the main thread, so the results are posted back before
            // they are displayed.
            runOnUiThread(() -> {
                if (currentSale != null) {
                    // Takes up to the first four characters of the id in upper case, e.g. "a1b2c3"
                    // gives "Receipt #A1B2" and "ab" gives "Receipt #AB".
                    String shortId = currentSale.getId().substring(0, Math.min(currentSale.getId().length(), 4)).toUpperCase();
                    textSaleId.setText("Receipt #" + shortId);

                    SimpleDateFormat sdf = new SimpleDateFormat("dd MMM, h:mm a", Locale.getDefault());
                    textDate.setText(sdf.format(new Date(currentSale.getCreatedAt())));

                    String method = currentSale.getPaymentMethod();
                    // A null or empty method falls back to Cash, so the label reads "Paid by
                    // Cash".
                    if (method == null || method.isEmpty()) method = "Cash";

                    // Credit sales are labelled "Bikoola" in the UI
                    if ("Credit".equals(method)) {
                        method = "Bikoola";
                    }

                    // Display linked customer name when the sale has one
                    if (linkedCustomer != null) {
                        textPaymentMethod.setText("Paid by " + method + " • " + linkedCustomer.getName());
                    } else {
                        textPaymentMethod.setText("Paid by " + method);
                    }
                    
                    NumberFormat formatter = NumberFormat.getNumberInstance(Locale.getDefault());
                    // Uses the locale's grouping, e.g. 15000 becomes "UGX 15,000" under an English
                    // locale.
                    textRevenue.setText("UGX " + formatter.format(currentSale.getTotalAmount()));
                }
                // Items are submitted even when no sale was found; a null list leaves the adapter
                // empty.
                adapter.submitList(currentItems);
            });
        });
    }

    private void shareReceipt(String platform) {
        // Does nothing until both the sale and its items have loaded.
        if (currentSale == null || currentItems == null) return;

        StringBuilder receipt = new StringBuilder();
        receipt.append("--- TRADEZA RECEIPT ---\n");
        
        SimpleDateFormat sdf = new SimpleDateFormat("MMM dd, yyyy, hh:mm a", Locale.getDefault());
        receipt.append("Date: ").append(sdf.format(new Date(currentSale.getCreatedAt()))).append("\n");
        
        // Only null falls back to Cash here, and the stored method is used as written rather than
        // relabelled, so the text can differ from the on-screen label.
        String method = currentSale.getPaymentMethod() != null ? currentSale.getPaymentMethod() : "Cash";
        if (linkedCustomer != null) {
            method += " (Customer: " + linkedCustomer.getName() + ")";
        }
        receipt.append("Paid via: ").append(method).append("\n\n");
        
        NumberFormat formatter = NumberFormat.getNumberInstance(Locale.getDefault());
        // Each item gives two lines, e.g. quantity 2 of Soap with line total 3000 gives "2x Soap"
        // and then "  UGX 3,000".
        for (SaleItemEntity item : currentItems) {
            receipt.append(item.getQuantity()).append("x ").append(item.getProductName()).append("\n");
            receipt.append("  UGX ").append(formatter.format(item.getLineTotal())).append("\n");
        }
        
        receipt.append("\n-----------------------\n");
        receipt.append("TOTAL: UGX ").append(formatter.format(currentSale.getTotalAmount())).append("\n");
        receipt.append("Thank you for your business!");

        Intent sendIntent = new Intent();
        sendIntent.setAction(Intent.ACTION_SEND);
        sendIntent.putExtra(Intent.EXTRA_TEXT, receipt.toString());
        sendIntent.setType("text/plain");

        // WhatsApp is targeted by package name, and a failed launch, such as when no app handles
        // that package, is caught and shown as a toast. Every other platform value, including SMS,
        // goes through the system chooser.
        if (platform.equals("WhatsApp")) {
            sendIntent.setPackage("com.whatsapp");
            try {
                startActivity(sendIntent);
            } catch (Exception e) {
                Toast.makeText(this, "WhatsApp not installed", Toast.LENGTH_SHORT).show();
            }
        } else {
            Intent shareIntent = Intent.createChooser(sendIntent, "Share Receipt");
            startActivity(shareIntent);
        }
    }

    private void confirmRefund(String saleId) {
        // Builds "name xquantity" entries; with no items loaded the list stays empty.
        StringBuilder itemsReturned = new StringBuilder();
        if (currentItems != null) {
            for (SaleItemEntity item : currentItems) {
                itemsReturned.append(item.getProductName())
                             .append(" x")
                             .append(item.getQuantity())
                             .append(", ");
            }
        }
        String itemsList = itemsReturned.toString();
        // Drops the separator after the last entry, e.g. "Soap x2, Milk x1, " becomes "Soap x2,
        // Milk x1".
        if (itemsList.endsWith(", ")) {
            itemsList = itemsList.substring(0, itemsList.length() - 2);
        }

        String message = "Stock returns to the shelf: " + itemsList + ".\n\n";

        // The debt line is added only for a loaded sale stored as "Credit" that also has a loaded
        // customer.
        if (currentSale != null && "Credit".equals(currentSale.getPaymentMethod()) && linkedCustomer != null) {
            NumberFormat formatter = NumberFormat.getNumberInstance(Locale.getDefault());
            message += linkedCustomer.getName() + "'s debt drops by UGX " + 
                    formatter.format(currentSale.getTotalAmount()) + ".\n\n";
        }

        message += "This cannot be undone.";

        // The sale may not be loaded yet when the button is tapped
        String shortId = currentSale != null
                ? currentSale.getId().substring(0, Math.min(currentSale.getId().length(), 4)).toUpperCase()
                : "";

        new MaterialAlertDialogBuilder(this)
                .setTitle("Refund sale #" + shortId + "?")
                .setMessage(message)
                .setNegativeButton("Cancel", null)
                .setPositiveButton("Refund sale", (dialog, which) -> {
                    // The success and failure callbacks post to the UI thread before showing a
                    // toast, so this works whatever thread the repository calls them from; only
                    // success closes the screen, and failure leaves it open for another try.
                    saleRepository.cancelAndRefundSale(saleId, () -> {
                        runOnUiThread(() -> {
                            Toast.makeText(this, "Transaction Refunded.", Toast.LENGTH_SHORT).show();
                            finish();
                        });
                    }, () -> {
                        runOnUiThread(() -> {
                            Toast.makeText(this, "Failed to refund transaction.", Toast.LENGTH_SHORT).show();
                        });
                    });
                })
                .show();
    }
}
