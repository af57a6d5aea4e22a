/*
 * Backs up a shop's local records to the cloud and then pulls the cloud state back down, reporting
 * each stage through a SyncCallback. pushLocalDataToCloud runs on the database write executor and
 * uploads unsynced products, customers, sales, sale items and expenses in that order, marking rows
 * synced only after their batch upload succeeds. It then replays the queued deletions and calls
 * TradezaPullManager.pullAll. The last-sync time is saved only when every step finishes, and
 * getFormattedLastSync turns that time into a status label. syncTableBlock makes the
 * callback-based bulk upsert blocking, so each stage finishes before the next one begins.
 */
package com.example.tradezasystem.utils;

import android.content.Context;
import android.util.Log;

import com.example.tradezasystem.TradezaDatabase;
import com.example.tradezasystem.data.local.dao.PendingDeleteDao;
import com.example.tradezasystem.data.local.entity.CustomerEntity;
import com.example.tradezasystem.data.local.entity.ExpenseEntity;
import com.example.tradezasystem.data.local.entity.PendingDeleteEntity;
import com.example.tradezasystem.data.local.entity.ProductEntity;
import com.example.tradezasystem.data.local.entity.SaleEntity;
import com.example.tradezasystem.data.local.entity.SaleItemEntity;

import java.net.URLEncoder;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class TradezaSyncManager {

    private static final String TAG = "TradezaSyncManager";

    /**
     * The first onProgress call runs on the caller's thread. Every later callback, including
     * onComplete and onError, runs on the executor thread.
     */
    public interface SyncCallback {
        void onProgress(String message);
        void onComplete();
        void onError(String error);
    }

    /**
     * A stored time of 0 means no sync has ever completed, so "Offline" is returned. Otherwise the
     * elapsed time is cut down to whole minutes, hours and days. For example, 90 minutes ago gives
     * diffMins 90 and diffHours 1, so the label is "Synced 1h ago". 59 seconds ago gives diffMins
     * 0, so the label is "Synced just now".
     */
    public static String getFormattedLastSync(Context context) {
        long lastSync = SessionManager.getLastSyncTime(context);
        if (lastSync == 0) return "Offline";

        long diffMs = System.currentTimeMillis() - lastSync;
        long diffMins = diffMs / (60 * 1000);
        long diffHours = diffMins / 60;
        long diffDays = diffHours / 24;

        // Each check only runs if the one before it failed, so the labels cover the ranges under 1
        // minute, 1 to 59 minutes, 1 to 23 hours, and anything longer in whole days.
        if (diffMins < 1) return "Synced just now";
        if (diffMins < 60) return "Synced " + diffMins + "m ago";
        if (diffHours < 24) return "Synced " + diffHours + "h ago";
        return "Synced " + diffDays + "d ago";
    }

    public static void pushLocalDataToCloud(Context context, String shopId, SyncCallback callback) {
        callback.onProgress("Starting Cloud Backup...");
        TradezaDatabase db = TradezaDatabase.getDatabase(context);

        // All of the database reads, uploads and deletions below are blocking calls, so they run
        // off the caller's thread on this shared executor.
        TradezaDatabase.databaseWriteExecutor.execute(() -> {
            try {
                // 1. Products & Customers
                callback.onProgress("Backing up Products...");
                List<ProductEntity> unsyncedProducts = db.productDao().getUnsyncedProductsList();
                // An empty list sends nothing. A batch is marked synced only after syncTableBlock
                // returns, so a failed upload leaves its rows unsynced and they are picked up
                // again on the next run.
                if (!unsyncedProducts.isEmpty()) {
                    JSONArray jsonArray = new JSONArray();
                    for (ProductEntity p : unsyncedProducts) {
                        JSONObject obj = new JSONObject();
                        obj.put("id", p.getId());
                        obj.put("shop_id", p.getShopId());
                        obj.put("name", p.getName());
                        obj.put("category", p.getCategory());
                        obj.put("unit", p.getUnit());
                        obj.put("allow_fractional", p.isAllowFractional());
                        obj.put("cost_price", p.getCostPrice());
                        obj.put("selling_price", p.getSellingPrice());
                        obj.put("stock_quantity", p.getStockQuantity());
                        obj.put("created_at", p.getCreatedAt());
                        obj.put("updated_at", p.getUpdatedAt());
                        jsonArray.put(obj);
                    }
                    // If this throws, control jumps straight to the catch. No later table,
                    // deletion or pull runs, and the last-sync time is left unchanged.
                    syncTableBlock(context, "products", jsonArray);
                    for (ProductEntity p : unsyncedProducts) db.productDao().markAsSynced(p.getId());
                }

                callback.onProgress("Backing up Customers...");
                List<CustomerEntity> unsyncedCustomers = db.customerDao().getUnsyncedCustomersList();
                if (!unsyncedCustomers.isEmpty()) {
                    JSONArray jsonArray = new JSONArray();
                    for (CustomerEntity c : unsyncedCustomers) {
                        JSONObject obj = new JSONObject();
                        obj.put("id", c.getId());
                        obj.put("shop_id", c.getShopId());
                        obj.put("name", c.getName());
                        obj.put("phone", c.getPhone());
                        obj.put("total_debt", c.getTotalDebt());
                        obj.put("created_at", c.getCreatedAt());
                        jsonArray.put(obj);
                    }
                    syncTableBlock(context, "customers", jsonArray);
                    for (CustomerEntity c : unsyncedCustomers) db.customerDao().markAsSynced(c.getId());
                }

                // 2. Sales, then their items
                callback.onProgress("Backing up Sales...");
                // Sales are uploaded before sale items, so every sale row is sent ahead of any
                // item row that carries its sale_id.
                List<SaleEntity> unsyncedSales = db.saleDao().getUnsyncedSalesList();
                if (!unsyncedSales.isEmpty()) {
                    JSONArray jsonArray = new JSONArray();
                    for (SaleEntity s : unsyncedSales) {
                        JSONObject obj = new JSONObject();
                        obj.put("id", s.getId());
                        obj.put("shop_id", s.getShopId());
                        obj.put("total_amount", s.getTotalAmount());
                        obj.put("total_cost", s.getTotalCost());
                        obj.put("gross_profit", s.getGrossProfit());
                        obj.put("created_at", s.getCreatedAt());
                        obj.put("payment_method", s.getPaymentMethod());
                        // org.json drops a key when put is given a Java null, so JSONObject.NULL
                        // is used to keep customer_id in the payload as an explicit JSON null.
                        obj.put("customer_id", s.getCustomerId() == null ? JSONObject.NULL : s.getCustomerId());
                        jsonArray.put(obj);
                    }
                    syncTableBlock(context, "sales", jsonArray);
                    for (SaleEntity s : unsyncedSales) db.saleDao().markAsSynced(s.getId());
                }

                callback.onProgress("Backing up Receipts...");
                List<SaleItemEntity> unsyncedItems = db.saleItemDao().getUnsyncedSaleItemsList();
                if (!unsyncedItems.isEmpty()) {
                    JSONArray jsonArray = new JSONArray();
                    for (SaleItemEntity i : unsyncedItems) {
                        JSONObject obj = new JSONObject();
                        obj.put("id", i.getId());
                        obj.put("sale_id", i.getSaleId());
                        obj.put("product_id", i.getProductId());
                        obj.put("product_name", i.getProductName());
                        obj.put("quantity", i.getQuantity());
                        obj.put("unit_price", i.getUnitPrice());
                        obj.put("unit_cost", i.getUnitCost());
                        obj.put("line_total", i.getLineTotal());
                        obj.put("line_cost", i.getLineCost());
                        obj.put("line_profit", i.getLineProfit());
                        jsonArray.put(obj);
                    }
                    syncTableBlock(context, "sale_items", jsonArray);
                    for (SaleItemEntity i : unsyncedItems) db.saleItemDao().markAsSynced(i.getId());
                }

                // 3. Expenses
                callback.onProgress("Backing up Expenses...");
                List<ExpenseEntity> unsyncedExpenses = db.expenseDao().getUnsyncedExpensesList();
                if (!unsyncedExpenses.isEmpty()) {
                    JSONArray jsonArray = new JSONArray();
                    for (ExpenseEntity e : unsyncedExpenses) {
                        JSONObject obj = new JSONObject();
                        obj.put("id", e.getId());
                        obj.put("shop_id", e.getShopId());
                        obj.put("description", e.getDescription());
                        obj.put("amount", e.getAmount());
                        obj.put("created_at", e.getCreatedAt());
                        jsonArray.put(obj);
                    }
                    syncTableBlock(context, "expenses", jsonArray);
                    for (ExpenseEntity e : unsyncedExpenses) db.expenseDao().markAsSynced(e.getId());
                }

                // 4. Process pending deletions
                callback.onProgress("Syncing deletions...");
                PendingDeleteDao deleteDao = db.pendingDeleteDao();
                List<PendingDeleteEntity> pendingDeletes = deleteDao.getAll();
                // The shop id is URL-encoded once here and reused in every delete filter below.
                // Record ids are encoded separately for each entry.
                String encShopId = URLEncoder.encode(shopId, "UTF-8");

                // Each queued deletion is logged to deleted_records and then removed from the live
                // table. The queue entry is dropped only when the delete was handled; any other
                // code fails the sync before the pull, so the entry is tried again next time.
                for (PendingDeleteEntity del : pendingDeletes) {
                    // A. Log deletion record to cloud
                    JSONArray logArray = new JSONArray();
                    JSONObject logObj = new JSONObject();
                    logObj.put("id", del.getId());
                    logObj.put("shop_id", del.getShopId());
                    logObj.put("table_name", del.getTableName());
                    logObj.put("record_id", del.getRecordId());
                    logObj.put("deleted_at", del.getDeletedAt());
                    logArray.put(logObj);
                    // A deletion is logged for every queued entry. Only the products, customers
                    // and sales branches below also send a live delete, so entries for other table
                    // names are only logged.
                    SupabaseClient.bulkUpsertBlocking(context, "deleted_records", logArray);

                    // B. Perform actual cloud record deletion for live records
                    String recordIdEnc = URLEncoder.encode(del.getRecordId(), "UTF-8");
                    if ("products".equals(del.getTableName())) {
                        int code = SupabaseClient.deleteBlocking(context, "products?id=eq." + recordIdEnc + "&shop_id=eq." + encShopId);
                        // Any code under 300, plus 404 and 409, counts as done. Other codes stop
                        // the sync with an error, as a failed upload does.
                        if (code < 300 || code == 404 || code == 409) {
                            // Treated as handled
                        } else {
                            throw new Exception("Delete product " + code);
                        }
                    } else if ("customers".equals(del.getTableName())) {
                        int code = SupabaseClient.deleteBlocking(context, "customers?id=eq." + recordIdEnc + "&shop_id=eq." + encShopId);
                        if (code < 300 || code == 404 || code == 409) {
                            // Treated as handled
                        } else {
                            throw new Exception("Delete customer " + code);
                        }
                    } else if ("sales".equals(del.getTableName())) {
                        // The sale's items are removed by sale_id before the sale row itself is
                        // deleted. The code this call returns is not checked.
                        SupabaseClient.deleteBlocking(context, "sale_items?sale_id=eq." + recordIdEnc);
                        int code = SupabaseClient.deleteBlocking(context, "sales?id=eq." + recordIdEnc + "&shop_id=eq." + encShopId);
                        if (code < 300 || code == 404 || code == 409) {
                            // Treated as handled
                        } else {
                            throw new Exception("Delete sale " + code);
                        }
                    }

                    // C. Delete from local pending queue
                    deleteDao.deleteById(del.getId());
                }

                // 5. Download cloud state
                callback.onProgress("Downloading changes from cloud...");
                // The pull runs only after local changes and deletions have been pushed. It is
                // followed by saving the timestamp, which getFormattedLastSync reads.
                TradezaPullManager.pullAll(context, shopId);

                // Update success timestamp
                SessionManager.saveLastSyncTime(context, System.currentTimeMillis());

                callback.onProgress("Backup Complete!");
                callback.onComplete();

            } catch (Exception e) {
                Log.e(TAG, "Sync Failed", e);
                callback.onError("Cloud Backup Failed: " + e.getMessage());
            }
        });
    }

    // Waits for the asynchronous upsert to finish and rethrows its error, if any
    private static void syncTableBlock(Context context, String tableName, JSONArray payload) throws Exception {
        // A fresh lock is created for each call, so concurrent uploads never wait on each other's
        // monitor. The one-element array lets the anonymous callback hand an error back to this
        // method.
        Object lock = new Object();
        final Exception[] error = new Exception[1];
        synchronized (lock) {
            SupabaseClient.bulkUpsert(context, tableName, payload, new SupabaseClient.SupabaseCallback() {
                @Override
                public void onSuccess(String response) {
                    synchronized (lock) { lock.notify(); }
                }
                @Override
                public void onError(String err) {
                    error[0] = new Exception(err);
                    synchronized (lock) { lock.notify(); }
                }
            });
            // wait releases the lock until one of the callbacks calls notify. An interrupt makes
            // wait throw InterruptedException, which the caller's catch turns into an error
            // report.
            lock.wait();
        }
        // onError only carries a message string, so it is wrapped in a new Exception and rethrown
        // to the caller, which then skips marking the batch as synced.
        if (error[0] != null) throw error[0];
    }
}
