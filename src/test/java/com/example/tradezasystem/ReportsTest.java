/*
 * Issue 7, on sales and an expense made through the app's own repositories: the reports' period
 * figures and lists, adding an expense, a sale's receipt with sharing and refund, and the
 * dashboard's figures and low-stock rows.
 */
package com.example.tradezasystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tradezasystem.data.local.entity.ExpenseEntity;
import com.example.tradezasystem.data.local.entity.ProductEntity;
import com.example.tradezasystem.data.local.entity.SaleEntity;
import com.example.tradezasystem.data.local.entity.SaleItemEntity;
import com.example.tradezasystem.repository.ExpenseRepository;
import com.example.tradezasystem.repository.SaleRepository;
import com.example.tradezasystem.ui.dashboard.DashboardViewModel;
import com.example.tradezasystem.ui.dashboard.LowStockAdapter;
import com.example.tradezasystem.ui.reports.SaleDetailsActivity;
import com.example.tradezasystem.utils.SessionManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

@RunWith(RobolectricTestRunner.class)
public class ReportsTest {

    /**
     * Products, sales and the expense all belong to this shop, which is also the one signed in.
     */
    private static final String SHOP = "shop-reports";
    private final Application app = (Application) TestSupport.app();
    private TradezaDatabase db;
    private MainActivity main;

    /** Today: 2 bread for 3,000 (cost 2,000) and a 400 expense; 40 days ago: 3 milk for 6,000 (cost 4,500). */
    @Before
    public void setUp() throws Exception {
        TestSupport.signInShop(SHOP);
        db = TradezaDatabase.getDatabase(app);
        long now = System.currentTimeMillis();
        // The long literal keeps 40 × 86,400,000 = 3,456,000,000 ms from overflowing int, whose
        // maximum is 2,147,483,647.
        long earlier = now - 40L * 24 * 60 * 60 * 1000;
        DataLayerTest.onDb(() -> {
            db.productDao().insert(new ProductEntity("bread", SHOP, "Bread", "Bakery", "pcs", false, 1000, 1500, 5, now, now, 0));
            db.productDao().insert(new ProductEntity("milk", SHOP, "Milk", "Dairy", "pcs", false, 1500, 2000, 10, now, now, 0));
            db.productDao().insert(new ProductEntity("salt", SHOP, "Salt", "Food", "pcs", false, 300, 500, 0, now, now, 0));
            return null;
        });
        // Sales go through SaleRepository, as in the app, so their items and stock changes are
        // written too. Each success callback bumps the counter, and setUp waits for both.
        SaleRepository sales = new SaleRepository(app, SHOP);
        AtomicInteger done = new AtomicInteger();
        sales.completeSale(new SaleEntity("sale-today", SHOP, 3000, 2000, 1000, now, "Cash", null, 1),
                Arrays.asList(new SaleItemEntity("t1", "sale-today", "bread", "Bread", 2, 1500, 1000, 3000, 2000, 1000, 1)),
                done::incrementAndGet, null);
        sales.completeSale(new SaleEntity("sale-earlier", SHOP, 6000, 4500, 1500, earlier, "Mobile Money", null, 1),
                Arrays.asList(new SaleItemEntity("e1", "sale-earlier", "milk", "Milk", 3, 2000, 1500, 6000, 4500, 1500, 1)),
                done::incrementAndGet, null);
        // The expense is not awaited here. The tests poll the figures that depend on it.
        new ExpenseRepository(app, SHOP).insertExpense(new ExpenseEntity("x1", SHOP, "Transport", 400, now, 1));
        TestSupport.waitFor("the sales", () -> done.get() == 2);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetStatics();
    }

    private void openReports() {
        // Builds the activity, selects the reports tab and idles so the fragment is drawn.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_reports);
        TestSupport.idle();
    }

    /**
     * Joins the five overview figures with " | ", so a single string comparison checks them all.
     */
    private String figures() {
        return text(R.id.text_report_revenue) + " | " + text(R.id.text_report_cogs) + " | " + text(R.id.text_report_profit)
                + " | " + text(R.id.text_report_expenses) + " | " + text(R.id.text_report_net_profit);
    }

    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    /**
     * The figures recompute asynchronously after a period or data change, so they are polled.
     */
    private void awaitFigures(String expected) {
        TestSupport.waitFor("figures " + expected, () -> figures().equals(expected));
    }

    @Test
    public void periodFiguresListsAndAddingAnExpense() {
        openReports();
        // The default period covers only today: 3,000 revenue, 2,000 cost, 1,000 gross and a 400
        // expense, so net is 1,000 − 400 = 600.
        awaitFigures("3,000 | −2,000 | 1,000 | −400 | UGX 600");
        main.findViewById(R.id.chip_all).performClick();
        // All time adds the milk sale: revenue 3,000 + 6,000 = 9,000, cost 2,000 + 4,500 = 6,500,
        // gross 2,500 and net 2,500 − 400 = 2,100.
        awaitFigures("9,000 | −6,500 | 2,500 | −400 | UGX 2,100");
        RecyclerView top = main.findViewById(R.id.recycler_view_report_top_sellers);
        // Milk shows 3 sold. The rowWith call only asserts that Bread also appears.
        assertTrue(TestSupport.visibleText(TestSupport.rowWith(top, "Milk")).contains("3.0 sold"));
        TestSupport.rowWith(top, "Bread");

        main.findViewById(R.id.chip_seg_sales).performClick();
        // The sales segment hides the overview. The all-time history includes the older 6,000
        // sale, and Today cuts it to one row.
        assertEquals(View.GONE, main.findViewById(R.id.container_overview).getVisibility());
        RecyclerView history = main.findViewById(R.id.recycler_view_sales_history);
        TestSupport.rowWith(history, "UGX 6,000");
        main.findViewById(R.id.chip_today).performClick();
        TestSupport.waitFor("today's sales", () -> history.getAdapter().getItemCount() == 1);

        main.findViewById(R.id.chip_seg_expenses).performClick();
        RecyclerView expenses = main.findViewById(R.id.recycler_view_expenses);
        TestSupport.rowWith(expenses, "Transport");
        main.findViewById(R.id.btn_add_expense_inline).performClick();
        Dialog sheet = TestSupport.latestDialog();
        ((EditText) sheet.findViewById(R.id.edit_expense_desc)).setText("Electricity");
        ((EditText) sheet.findViewById(R.id.edit_expense_amount)).setText("0");
        // A zero amount is refused, while 1,000 is accepted and listed with a minus sign.
        sheet.findViewById(R.id.btn_save_expense).performClick();
        assertEquals("Amount must be greater than zero", ShadowToast.getTextOfLatestToast());
        ((EditText) sheet.findViewById(R.id.edit_expense_amount)).setText("1000");
        sheet.findViewById(R.id.btn_save_expense).performClick();
        assertEquals("Expense recorded", ShadowToast.getTextOfLatestToast());
        assertTrue(TestSupport.visibleText(TestSupport.rowWith(expenses, "Electricity")).contains("− UGX 1,000"));
        // Today is still the selected period, so expenses become 400 + 1,000 = 1,400 and net
        // becomes 1,000 − 1,400 = −400.
        awaitFigures("3,000 | −2,000 | 1,000 | −1,400 | UGX -400");
    }

    @Test
    public void aSalesReceiptSharesAndRefunds() throws Exception {
        openReports();
        main.findViewById(R.id.chip_all).performClick();
        main.findViewById(R.id.chip_seg_sales).performClick();
        // Tapping the sale starts SaleDetailsActivity with the sale id. Robolectric only records
        // that intent, so the test builds the activity from it.
        TestSupport.clickRow(main.findViewById(R.id.recycler_view_sales_history), "UGX 3,000");
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals("sale-today", open.getStringExtra(SaleDetailsActivity.EXTRA_SALE_ID));

        SaleDetailsActivity details = Robolectric.buildActivity(SaleDetailsActivity.class, open).setup().get();
        // The receipt loads asynchronously, and a non-empty sale id marks it as ready.
        TestSupport.waitFor("the receipt", () -> ((TextView) details.findViewById(R.id.text_detail_sale_id)).length() > 0);
        String receipt = TestSupport.visibleText(details.getWindow().getDecorView());
        assertTrue(receipt, receipt.contains("Receipt #SALE") && receipt.contains("Paid by Cash") && receipt.contains("UGX 3,000"));
        // The item row shows the name and the quantity 2.0.
        TestSupport.rowWith(details.findViewById(R.id.recycler_view_sale_items), "Bread ×2.0");

        details.findViewById(R.id.btn_share_sms).performClick();
        // Sharing wraps a text intent in a chooser, so the text is read from the inner intent.
        Intent chooser = shadowOf(details).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        String shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.contains("2.0x Bread") && shared.contains("TOTAL: UGX 3,000"));

        details.findViewById(R.id.btn_refund_sale).performClick();
        AlertDialog confirm = TestSupport.latestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Confirming finishes the activity, deletes the sale and returns the 2 bread to stock: 3 +
        // 2 = 5. The first product in the list is expected to be bread.
        TestSupport.waitFor("the refund", details::isFinishing);
        assertEquals("Transaction Refunded.", ShadowToast.getTextOfLatestToast());
        assertNull(DataLayerTest.onDb(() -> db.saleDao().getSaleById("sale-today")));
        List<ProductEntity> products = DataLayerTest.observe(db.productDao().getAllProducts(SHOP), v -> v != null);
        assertEquals(5.0, products.get(0).getStockQuantity(), 0.001);

        // A cashier opening a receipt gets no refund button.
        SessionManager.setRole(app, "CASHIER");
        SaleDetailsActivity cashier = Robolectric.buildActivity(SaleDetailsActivity.class,
                new Intent().putExtra(SaleDetailsActivity.EXTRA_SALE_ID, "sale-earlier")).setup().get();
        assertEquals(View.GONE, cashier.findViewById(R.id.btn_refund_sale).getVisibility());
    }

    @Test
    public void dashboardFiguresFollowTodaysData() {
        // The view model is built directly on the app and reads the data seeded in setUp.
        DashboardViewModel dashboard = new DashboardViewModel(app);
        assertEquals("Mama Shop", dashboard.getShopName());
        // Today's figures match the report's: 3,000, 2,000, 1,000 and 400.
        assertEquals(3000, DataLayerTest.observe(dashboard.getTodayRevenue(), v -> v != null), 0.001);
        assertEquals(2000, DataLayerTest.observe(dashboard.getTodayCogs(), v -> v != null), 0.001);
        assertEquals(1000, DataLayerTest.observe(dashboard.getTodayGrossProfit(), v -> v != null), 0.001);
        assertEquals(400, DataLayerTest.observe(dashboard.getTodayExpenses(), v -> v != null), 0.001);
        // The net figure waits for 600 itself (1,000 − 400), not merely the first non-null value.
        assertEquals(600, DataLayerTest.observe(dashboard.getTodayNetProfit(), v -> v != null && v == 600), 0.001);
        // There are three products, two of them counted low. Recent sales include the 40-day-old
        // one, and Milk tops the sellers with 3 sold against 2 bread.
        assertEquals(3, DataLayerTest.observe(dashboard.getProductCount(), v -> v != null).intValue());
        assertEquals(2, DataLayerTest.observe(dashboard.getLowStockCount(), v -> v != null).intValue());
        assertEquals(2, DataLayerTest.observe(dashboard.getRecentSales(), v -> v != null).size());
        assertEquals("Milk", DataLayerTest.observe(dashboard.getTopSellers(), v -> v != null).get(0).getProductName());

        List<ProductEntity> low = DataLayerTest.observe(dashboard.getLowStockProducts(), v -> v != null);
        // submitList diffs off the main thread, so the row count is polled.
        LowStockAdapter adapter = new LowStockAdapter();
        adapter.submitList(low);
        TestSupport.waitFor("the low-stock rows", () -> adapter.getItemCount() == 2);
        // Cast to the raw adapter type, so createViewHolder and bindViewHolder accept a plain
        // ViewHolder.
        @SuppressWarnings({"unchecked", "rawtypes"})
        RecyclerView.Adapter<RecyclerView.ViewHolder> rows = (RecyclerView.Adapter) adapter;
        // A FrameLayout gives the holder a parent to inflate against, with view type 0.
        RecyclerView.ViewHolder row = rows.createViewHolder(new FrameLayout(app), 0);
        rows.bindViewHolder(row, 1);
        // Position 1 holds bread, with 5 − 2 = 3 left after today's sale.
        assertEquals("Bread\n3.0 left\n", TestSupport.visibleText(row.itemView));
    }
}
