/*
 * Issue 3: the Room data layer through the repositories, as the app joins them: a credit sale and
 * its refund, a product's deletion tombstone, the period sums and top sellers scoped to one shop
 * and a start time, and a version 2 database opened at version 10.
 */
package com.example.tradezasystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.ContentValues;
import android.database.sqlite.SQLiteDatabase;

import androidx.lifecycle.LiveData;

import com.example.tradezasystem.data.local.entity.CustomerEntity;
import com.example.tradezasystem.data.local.entity.ExpenseEntity;
import com.example.tradezasystem.data.local.entity.PendingDeleteEntity;
import com.example.tradezasystem.data.local.entity.ProductEntity;
import com.example.tradezasystem.data.local.entity.SaleEntity;
import com.example.tradezasystem.data.local.entity.SaleItemEntity;
import com.example.tradezasystem.data.local.model.TopSellerInfo;
import com.example.tradezasystem.repository.ExpenseRepository;
import com.example.tradezasystem.repository.ProductRepository;
import com.example.tradezasystem.repository.SaleRepository;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {

    private final Application app = (Application) TestSupport.app();
    /**
     * The database is fetched when each test instance is made, so a test that resets statics and
     * rewrites the file, as the version test does, must call getDatabase again.
     */
    private final TradezaDatabase db = TradezaDatabase.getDatabase(app);

    @After
    public void tearDown() throws Exception {
        TestSupport.resetStatics();
    }

    static ProductEntity product(String id, String shopId, double stock) {
        // Every such product costs 1000, sells for 1500, is counted in pcs and has sync status 1;
        // the id also fills the name, so "p1" gives "Product p1".
        long now = System.currentTimeMillis();
        return new ProductEntity(id, shopId, "Product " + id, "General", "pcs", false, 1000, 1500, stock, now, now, 1);
    }

    static <T> T onDb(Callable<T> work) throws Exception {
        // Submits the work to the database write executor and blocks on get, keeping Room's DAO
        // calls off the main thread; an exception inside the work comes back wrapped in an
        // ExecutionException.
        return TradezaDatabase.databaseWriteExecutor.submit(work).get();
    }

    /** Waits until the blocking read, run on the database executor, finds a row. */
    static void awaitRows(String what, Callable<List<?>> read) {
        TestSupport.waitFor(what, () -> {
            try {
                return !onDb(read).isEmpty();
            } catch (Exception e) {
                // Wrapped in AssertionError because the condition lambda cannot throw the checked
                // exception that onDb declares.
                throw new AssertionError(e);
            }
        });
    }

    /** The value the LiveData settles on while observed. */
    static <T> T observe(LiveData<T> data, java.util.function.Predicate<T> until) {
        AtomicReference<T> seen = new AtomicReference<>();
        // The emitted flag tells "nothing yet" apart from an emitted null, so observe can return
        // null, as the empty revenue check below needs.
        AtomicBoolean emitted = new AtomicBoolean();
        data.observeForever(value -> { seen.set(value); emitted.set(true); });
        TestSupport.waitFor("a value", () -> emitted.get() && until.test(seen.get()));
        return seen.get();
    }

    /**
     * Hands the call an ok and an error callback, waits until either has run, and fails the test
     * unless ok was the one.
     */
    private static void run(java.util.function.BiConsumer<Runnable, Runnable> call) {
        AtomicReference<String> outcome = new AtomicReference<>();
        call.accept(() -> outcome.set("ok"), () -> outcome.set("error"));
        TestSupport.waitFor("the repository call", () -> outcome.get() != null);
        assertEquals("ok", outcome.get());
    }

    @Test
    public void creditSaleTakesStockAndAddsDebtAndItsRefundUndoesBoth() throws Exception {
        onDb(() -> { db.productDao().insert(product("p1", "shop-a", 10)); return null; });
        onDb(() -> { db.customerDao().insertCustomer(new CustomerEntity("c1", "shop-a", "Okello", "0700", 500, 1, 0)); return null; });
        SaleRepository sales = new SaleRepository(app, "shop-a");
        // A credit sale of 2 units at 1500 totals 3000, with cost 2000 and profit 1000, charged to
        // customer c1.
        SaleEntity sale = new SaleEntity("s1", "shop-a", 3000, 2000, 1000, System.currentTimeMillis(), "Credit", "c1", 1);
        SaleItemEntity item = new SaleItemEntity("i1", "s1", "p1", "Product p1", 2, 1500, 1000, 3000, 2000, 1000, 1);

        run((ok, error) -> sales.completeSale(sale, Arrays.asList(item), ok, error));
        assertEquals(1, onDb(() -> sales.getItemsForSale("s1")).size());
        // Stock goes from 10 to 8 and debt from 500 to 3500, and both rows are marked with sync
        // status 2 as changed.
        ProductEntity sold = onDb(() -> db.productDao().getUnsyncedProductsList()).get(0);
        assertEquals(8.0, sold.getStockQuantity(), 0.001);
        assertEquals(2, sold.getSyncStatus());
        CustomerEntity debtor = onDb(() -> db.customerDao().getCustomerById("c1"));
        assertEquals(3500.0, debtor.getTotalDebt(), 0.001);
        assertEquals(2, debtor.getSyncStatus());

        // The refund removes the sale and its items, restores stock to 10 and debt to 500, and
        // queues a deletion whose id is "sales:s1".
        run((ok, error) -> sales.cancelAndRefundSale("s1", ok, error));
        assertNull(onDb(() -> sales.getSaleById("s1")));
        assertTrue(onDb(() -> sales.getItemsForSale("s1")).isEmpty());
        assertEquals(10.0, onDb(() -> db.productDao().getUnsyncedProductsList()).get(0).getStockQuantity(), 0.001);
        assertEquals(500.0, onDb(() -> db.customerDao().getCustomerById("c1")).getTotalDebt(), 0.001);
        PendingDeleteEntity queued = onDb(() -> db.pendingDeleteDao().getAll()).get(0);
        assertEquals("sales:s1", queued.getId());
        assertEquals("sales", queued.getTableName());
        assertEquals("shop-a", queued.getShopId());

        // A sale that is not there is reported as a failure, with nothing changed.
        AtomicReference<String> outcome = new AtomicReference<>();
        // An unknown sale id reports an error, and the pending deletions stay at the one queued
        // above.
        sales.cancelAndRefundSale("missing", () -> outcome.set("ok"), () -> outcome.set("error"));
        TestSupport.waitFor("the refund", () -> outcome.get() != null);
        assertEquals("error", outcome.get());
        assertEquals(1, onDb(() -> db.pendingDeleteDao().getAll()).size());
    }

    @Test
    public void deletingAProductQueuesItsTombstone() throws Exception {
        ProductEntity product = product("p9", "shop-a", 3);
        onDb(() -> { db.productDao().insert(product); return null; });
        // The deletion runs asynchronously, so the test waits for the tombstone before reading it.
        new ProductRepository(app, "shop-a").delete(product);
        awaitRows("the tombstone", () -> db.pendingDeleteDao().getAll());
        PendingDeleteEntity tombstone = onDb(() -> db.pendingDeleteDao().getAll()).get(0);
        assertEquals("products:p9", tombstone.getId());
        assertEquals("p9", tombstone.getRecordId());
        assertTrue(onDb(() -> db.productDao().getUnsyncedProductsList()).isEmpty());
    }

    @Test
    public void periodSumsAndTopSellersCountOnlyTheShopsRowsSinceTheStart() throws Exception {
        // Rows are placed 10 or 5 ms either side of this start time, so each is clearly before or
        // after it.
        long start = 1_000_000L;
        onDb(() -> {
            db.saleDao().insertSale(new SaleEntity("new", "shop-a", 5000, 3000, 2000, start + 10, "Cash", null, 1));
            db.saleDao().insertSale(new SaleEntity("old", "shop-a", 7000, 4000, 3000, start - 10, "Cash", null, 1));
            db.saleDao().insertSale(new SaleEntity("other", "shop-b", 9000, 1000, 8000, start + 10, "Cash", null, 1));
            db.saleDao().insertSaleItems(Arrays.asList(
                    new SaleItemEntity("a", "new", "bread", "Bread", 2, 0, 0, 0, 0, 0, 1),
                    new SaleItemEntity("b", "old", "bread", "Bread", 3, 0, 0, 0, 0, 0, 1),
                    new SaleItemEntity("c", "new", "milk", "Milk", 4, 0, 0, 0, 0, 0, 1),
                    new SaleItemEntity("d", "other", "soap", "Soap", 50, 0, 0, 0, 0, 0, 1)));
            db.expenseDao().insertExpense(new ExpenseEntity("e1", "shop-a", "Rent", 1200, start + 5, 1));
            db.expenseDao().insertExpense(new ExpenseEntity("e2", "shop-a", "Old rent", 800, start - 5, 1));
            db.expenseDao().insertExpense(new ExpenseEntity("e3", "shop-b", "Other", 300, start + 5, 1));
            return null;
        });
        SaleRepository sales = new SaleRepository(app, "shop-a");
        // Only sale "new" counts, giving revenue 5000, cost 3000 and profit 2000; "old" is before
        // the start and "other" belongs to shop-b, and likewise only expense e1's 1200 counts.
        assertEquals(5000.0, observe(sales.getRevenueSince(start), v -> v != null), 0.001);
        assertEquals(3000.0, observe(sales.getCogsSince(start), v -> v != null), 0.001);
        assertEquals(2000.0, observe(sales.getGrossProfitSince(start), v -> v != null), 0.001);
        assertEquals(1200.0, observe(new ExpenseRepository(app, "shop-a").getExpensesSince(start), v -> v != null), 0.001);
        // With no sale after start plus 100 the revenue sum is null rather than 0, so the
        // predicate accepts any value.
        assertNull(observe(sales.getRevenueSince(start + 100), v -> true));
        assertEquals(1, observe(sales.getSalesForShopSince(start), v -> v != null).size());
        // From time 0 both shop-a sales count, while shop-b's stays out.
        assertEquals(2, observe(sales.getSalesForShopSince(0), v -> v != null).size());

        // Bread sums 2 and 3 across both shop-a sales to lead with 5, Milk follows with 4, and
        // shop-b's 50 soap is left out, so only two rows come back under the limit of 3.
        List<TopSellerInfo> top = observe(sales.getTopSellingProducts(3), v -> v != null);
        assertEquals(2, top.size());
        assertEquals("Bread", top.get(0).getProductName());
        assertEquals(5.0, top.get(0).getTotalQuantitySold(), 0.001);
        assertEquals("Milk", top.get(1).getProductName());
    }

    @Test
    public void aVersionTwoDatabaseOpensAtVersionTenWithItsRows() throws Exception {
        // Statics are reset before the file is written, so the getDatabase call below opens a new
        // instance on this old file.
        TestSupport.resetStatics();
        File file = app.getDatabasePath("tradeza_database");
        file.getParentFile().mkdirs();
        SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
        // These tables follow the version 2 layout, with integer quantities and no unit, payment
        // method or sync status columns.
        old.execSQL("CREATE TABLE products (id TEXT NOT NULL, shopId TEXT, name TEXT, category TEXT, costPrice REAL NOT NULL, sellingPrice REAL NOT NULL, stockQuantity INTEGER NOT NULL, createdAt INTEGER NOT NULL, updatedAt INTEGER NOT NULL, syncStatus INTEGER NOT NULL, PRIMARY KEY(id))");
        old.execSQL("CREATE TABLE sales (id TEXT NOT NULL, shopId TEXT, totalAmount REAL NOT NULL, totalCost REAL NOT NULL, grossProfit REAL NOT NULL, createdAt INTEGER NOT NULL, PRIMARY KEY(id))");
        old.execSQL("CREATE TABLE sale_items (id TEXT NOT NULL, saleId TEXT, productId TEXT, productName TEXT, quantity INTEGER NOT NULL, unitSellingPrice REAL NOT NULL, unitCostPrice REAL NOT NULL, lineTotal REAL NOT NULL, lineCost REAL NOT NULL, lineProfit REAL NOT NULL, PRIMARY KEY(id))");
        ContentValues product = new ContentValues();
        product.put("id", "p1");
        product.put("shopId", "shop-a");
        product.put("name", "Sugar");
        product.put("costPrice", 3000);
        product.put("sellingPrice", 4000);
        product.put("stockQuantity", 12);
        product.put("createdAt", 1);
        product.put("updatedAt", 1);
        product.put("syncStatus", 0);
        old.insert("products", null, product);
        old.execSQL("INSERT INTO sales VALUES ('s1', 'shop-a', 8000, 6000, 2000, 5)");
        old.execSQL("INSERT INTO sale_items VALUES ('i1', 's1', 'p1', 'Sugar', 2, 4000, 3000, 8000, 6000, 2000)");
        // Setting version 2 in the file makes Room upgrade it from 2 when the database is opened
        // at version 10.
        old.setVersion(2);
        old.close();

        TradezaDatabase migrated = TradezaDatabase.getDatabase(app);
        SaleEntity sale = onDb(() -> migrated.saleDao().getSaleById("s1"));
        // The upgraded sale gets "Cash" and sync status 1, the line's unitSellingPrice is read
        // back as a unit price of 4000 with quantity 2.0, and the product gets unit "pcs" with its
        // stock of 12 kept.
        assertEquals("Cash", sale.getPaymentMethod());
        assertEquals(1, sale.getSyncStatus());
        SaleItemEntity line = onDb(() -> migrated.saleItemDao().getItemsForSale("s1")).get(0);
        assertEquals(4000.0, line.getUnitPrice(), 0.001);
        assertEquals(2.0, line.getQuantity(), 0.001);
        List<ProductEntity> products = observe(migrated.productDao().getAllProducts("shop-a"), v -> v != null);
        assertEquals("pcs", products.get(0).getUnit());
        assertEquals(12.0, products.get(0).getStockQuantity(), 0.001);
        // The open helper reports the upgraded file at version 10.
        assertEquals(10, onDb(() -> migrated.getOpenHelper().getReadableDatabase().getVersion()).intValue());
    }
}
