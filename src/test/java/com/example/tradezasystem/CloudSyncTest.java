/*
 * Issue 4, cloud backup and sync against the stand-in: new and changed rows go up and are marked
 * synced, unchanged ones stay home, a queued deletion is replayed, and a fresh install pulls the
 * shop's rows back.
 */
package com.example.tradezasystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.example.tradezasystem.data.local.entity.CustomerEntity;
import com.example.tradezasystem.data.local.entity.ExpenseEntity;
import com.example.tradezasystem.data.local.entity.ProductEntity;
import com.example.tradezasystem.data.local.entity.SaleEntity;
import com.example.tradezasystem.data.local.entity.SaleItemEntity;
import com.example.tradezasystem.repository.ProductRepository;
import com.example.tradezasystem.repository.SaleRepository;
import com.example.tradezasystem.utils.SessionManager;
import com.example.tradezasystem.utils.SupabaseClient;
import com.example.tradezasystem.utils.TradezaSyncManager;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class CloudSyncTest {

    private final Application app = (Application) TestSupport.app();
    private final String shop = "shop-" + System.nanoTime();

    @After
    public void tearDown() throws Exception {
        TestSupport.resetStatics();
    }

    private void sync() {
        assertEquals("complete", trySync());
    }

    /**
     * Starts one push with a callback that records "complete" or the error text, ignores progress
     * messages, and waits until either is set before returning it.
     */
    private String trySync() {
        AtomicReference<String> outcome = new AtomicReference<>();
        TradezaSyncManager.pushLocalDataToCloud(app, shop, new TradezaSyncManager.SyncCallback() {
            @Override public void onProgress(String message) { }
            @Override public void onComplete() { outcome.set("complete"); }
            @Override public void onError(String error) { outcome.set(error); }
        });
        TestSupport.waitFor("the sync", () -> outcome.get() != null);
        return outcome.get();
    }

    /**
     * The argument is a table name plus a query string, such as "products?shop_id=eq.x"; the
     * blocking select runs on the database executor and its reply is parsed as a JSON array.
     */
    private JSONArray cloud(String tableAndFilters) throws Exception {
        return new JSONArray(DataLayerTest.onDb(() -> SupabaseClient.selectBlocking(app, tableAndFilters)));
    }

    @Test
    public void syncPushesChangesReplaysDeletionsAndPullsTheShopBack() throws Exception {
        TestSupport.startCloud();
        TestSupport.signInShop(shop);
        TradezaDatabase db = TradezaDatabase.getDatabase(app);
        long now = System.currentTimeMillis();
        // The last constructor argument is the sync status: sugar and salt start at 0 and soap at
        // 1, and soap is later expected in the cloud.
        ProductEntity sugar = new ProductEntity(shop + "-sugar", shop, "Sugar", "Food", "kg", true, 3000, 4000, 10, now, now, 0);
        ProductEntity salt = new ProductEntity(shop + "-salt", shop, "Salt", "Food", "pcs", false, 500, 800, 5, now, now, 0);
        ProductEntity soap = new ProductEntity(shop + "-soap", shop, "Soap", "Home", "pcs", false, 900, 1200, 7, now, now, 1);
        DataLayerTest.onDb(() -> {
            db.productDao().insert(sugar);
            db.productDao().insert(salt);
            db.productDao().insert(soap);
            db.customerDao().insertCustomer(new CustomerEntity(shop + "-c", shop, "Nakato", null, 0, now, 1));
            db.expenseDao().insertExpense(new ExpenseEntity(shop + "-e", shop, "Transport", 2000, now, 1));
            // Salt is put into the cloud directly, so the deletion replayed by the sync has a
            // cloud row to remove.
            JSONArray old = new JSONArray().put(new JSONObject().put("id", salt.getId()).put("shop_id", shop).put("name", "Salt"));
            return SupabaseClient.bulkUpsertBlocking(app, "products", old);
        });
        // A credit sale changes sugar's stock, and salt is deleted: both wait for the sync.
        String sale = shop + "-sale";
        AtomicReference<String> sold = new AtomicReference<>();
        // Selling 1.5 kg of sugar at 4000 gives 6000 on credit, so sugar's stock goes from 10 to
        // 8.5 and the customer's debt from 0 to 6000, the values checked in the cloud below.
        new SaleRepository(app, shop).completeSale(
                new SaleEntity(sale, shop, 6000, 4500, 1500, now, "Credit", shop + "-c", 1),
                Arrays.asList(new SaleItemEntity(sale + "-1", sale, sugar.getId(), "Sugar", 1.5, 4000, 3000, 6000, 4500, 1500, 1)),
                () -> sold.set("ok"), () -> sold.set("error"));
        TestSupport.waitFor("the sale", () -> sold.get() != null);
        // The deletion runs asynchronously, so the test waits for its tombstone row before
        // syncing.
        new ProductRepository(app, shop).delete(salt);
        DataLayerTest.awaitRows("the tombstone", () -> db.pendingDeleteDao().getAll());

        sync();

        String byShop = "?shop_id=eq." + shop;
        JSONArray products = cloud("products" + byShop);
        // Only sugar and soap remain for this shop, since salt's cloud row was removed by the
        // replayed deletion.
        assertEquals(2, products.length());
        assertEquals(8.5, cloud("products?id=eq." + sugar.getId()).getJSONObject(0).getDouble("stock_quantity"), 0.001);
        assertEquals(1, cloud("products?id=eq." + soap.getId()).length());
        assertEquals(6000, cloud("customers" + byShop).getJSONObject(0).getDouble("total_debt"), 0.001);
        assertEquals(1, cloud("sale_items?sale_id=eq." + sale).length());
        assertEquals("Credit", cloud("sales" + byShop).getJSONObject(0).getString("payment_method"));
        assertEquals(1, cloud("expenses" + byShop).length());
        // The deletion record's id joins table and record id, here "products:" followed by salt's
        // id.
        assertEquals("products:" + salt.getId(), cloud("deleted_records" + byShop).getJSONObject(0).getString("id"));
        // After a successful sync no product, sale item or pending deletion is left waiting
        // locally.
        assertTrue(DataLayerTest.onDb(() -> db.productDao().getUnsyncedProductsList()).isEmpty());
        assertTrue(DataLayerTest.onDb(() -> db.saleItemDao().getUnsyncedSaleItemsList()).isEmpty());
        assertTrue(DataLayerTest.onDb(() -> db.pendingDeleteDao().getAll()).isEmpty());
        assertEquals("Synced just now", TradezaSyncManager.getFormattedLastSync(app));

        // A fresh install of the same shop gets every row back, as synced rows.
        TestSupport.resetStatics();
        // Deleting the database file and zeroing the last sync time make the next sync behave like
        // the first on a fresh install, and a zero time shows as "Offline".
        app.deleteDatabase("tradeza_database");
        SessionManager.saveLastSyncTime(app, 0);
        assertEquals("Offline", TradezaSyncManager.getFormattedLastSync(app));
        // With no local rows left, this sync has nothing to push and brings the shop's rows back
        // down.
        sync();
        TradezaDatabase fresh = TradezaDatabase.getDatabase(app);
        SaleEntity pulled = DataLayerTest.onDb(() -> fresh.saleDao().getSaleById(sale));
        assertEquals(shop + "-c", pulled.getCustomerId());
        // Pulled rows arrive with sync status 0, so they are not pushed again on the next sync.
        assertEquals(0, pulled.getSyncStatus());
        assertEquals(1.5, DataLayerTest.onDb(() -> fresh.saleItemDao().getItemsForSale(sale)).get(0).getQuantity(), 0.001);
        CustomerEntity customer = DataLayerTest.onDb(() -> fresh.customerDao().getCustomerById(shop + "-c"));
        assertEquals(6000, customer.getTotalDebt(), 0.001);
        // The customer was uploaded with a null phone and comes back null, not as the text "null".
        assertEquals(null, customer.getPhone());
        assertEquals(2, DataLayerTest.observe(fresh.productDao().getAllProducts(shop), v -> v != null && v.size() == 2).size());
        // The expense sum since time 0 is Transport's 2000, the only expense this shop has.
        assertEquals(2000, DataLayerTest.observe(fresh.expenseDao().getExpensesSince(shop, 0), v -> v != null), 0.001);
    }

    @Test
    public void aSyncThatCannotReachTheCloudKeepsEverythingForTheNextOne() throws Exception {
        TestSupport.signInShop(shop);
        TradezaDatabase db = TradezaDatabase.getDatabase(app);
        long now = System.currentTimeMillis();
        DataLayerTest.onDb(() -> {
            db.productDao().insert(new ProductEntity(shop + "-tea", shop, "Tea", "Food", "pcs", false, 100, 200, 3, now, now, 1));
            return null;
        });
        TestSupport.stopCloud();
        try {
            assertTrue(trySync().startsWith("Cloud Backup Failed: "));
        } finally {
            TestSupport.startCloud();
        }
        // The failed push leaves the product unsynced and the label "Offline", so the following
        // successful sync uploads it.
        assertEquals(1, DataLayerTest.onDb(() -> db.productDao().getUnsyncedProductsList()).size());
        assertEquals("Offline", TradezaSyncManager.getFormattedLastSync(app));
        sync();
        assertEquals(1, cloud("products?shop_id=eq." + shop).length());
    }
}
