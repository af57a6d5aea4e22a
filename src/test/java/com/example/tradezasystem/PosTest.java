/*
 * Issue 5, the point of sale from PosFragment in MainActivity: a cash sale through the cart, the
 * stock limits, a fractional product sold by cash, and a credit sale to a picked or new customer.
 */
package com.example.tradezasystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tradezasystem.data.local.entity.CustomerEntity;
import com.example.tradezasystem.data.local.entity.ProductEntity;
import com.example.tradezasystem.data.local.entity.SaleEntity;
import com.google.android.material.tabs.TabLayout;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PosTest {

    /**
     * All products are inserted under this shop id, and sales are read back for it.
     */
    private static final String SHOP = "shop-pos";
    private final Application app = (Application) TestSupport.app();
    private TradezaDatabase db;
    private MainActivity main;
    private RecyclerView grid;

    @Before
    public void setUp() throws Exception {
        TestSupport.signInShop(SHOP);
        db = TradezaDatabase.getDatabase(app);
        long now = System.currentTimeMillis();
        // Bread has 5 pcs at cost 1,000 and price 1,500, and Milk has 10 at 1,500 and 2,000. Sugar
        // has 10 kg at 2,500 and 3,000 and opens the fractional sheet. Salt has no stock.
        DataLayerTest.onDb(() -> {
            db.productDao().insert(new ProductEntity("bread", SHOP, "Bread", "Bakery", "pcs", false, 1000, 1500, 5, now, now, 0));
            db.productDao().insert(new ProductEntity("milk", SHOP, "Milk", "Dairy", "pcs", false, 1500, 2000, 10, now, now, 0));
            db.productDao().insert(new ProductEntity("sugar", SHOP, "Sugar", "Food", "kg", true, 2500, 3000, 10, now, now, 0));
            db.productDao().insert(new ProductEntity("salt", SHOP, "Salt", "Food", "pcs", false, 300, 500, 0, now, now, 0));
            return null;
        });
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        grid = main.findViewById(R.id.recycler_view_pos_products);
        // The grid fills from the database asynchronously, so setUp waits for all four cards
        // before any test taps one.
        TestSupport.waitFor("the product grid", () -> grid.getAdapter().getItemCount() == 4);
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetStatics();
    }

    /**
     * Opens the cart sheet from the summary button and returns the newest dialog.
     */
    private Dialog openCart() {
        main.findViewById(R.id.btn_view_cart_checkout).performClick();
        return TestSupport.latestDialog();
    }

    /**
     * Blocks until the shop has at least one sale, then returns the observed list.
     */
    private List<SaleEntity> sales() {
        return DataLayerTest.observe(db.saleDao().getSalesForShop(SHOP), v -> v != null && !v.isEmpty());
    }

    /**
     * Reads stock from the live product list. -1 marks an id that was not found, which no
     * assertion here expects.
     */
    private double stock(String id) {
        for (ProductEntity p : DataLayerTest.observe(db.productDao().getAllProducts(SHOP), v -> v != null)) {
            if (p.getId().equals(id)) return p.getStockQuantity();
        }
        return -1;
    }

    @Test
    public void cartQuantitiesChangeAndACashSaleIsStored() throws Exception {
        // Each tap adds one unit, so two different products give "2 items".
        TestSupport.clickRow(grid, "Bread");
        TestSupport.clickRow(grid, "Milk");
        assertEquals("2 items", ((TextView) main.findViewById(R.id.text_cart_item_count)).getText().toString());

        Dialog cart = openCart();
        RecyclerView lines = cart.findViewById(R.id.recycler_view_cart);
        // Bread goes 1 + 1 + 1 − 1 = 2. Milk's quantity is typed and committed with the Done
        // action, giving 3.
        TestSupport.rowWith(lines, "Bread").findViewById(R.id.btn_cart_plus).performClick();
        TestSupport.rowWith(lines, "Bread").findViewById(R.id.btn_cart_plus).performClick();
        TestSupport.rowWith(lines, "Bread").findViewById(R.id.btn_cart_minus).performClick();
        EditText milkQuantity = TestSupport.rowWith(lines, "Milk").findViewById(R.id.text_cart_quantity);
        milkQuantity.setText("3");
        milkQuantity.onEditorAction(EditorInfo.IME_ACTION_DONE);
        // The rows redraw once the adapter's background diff of the last list has landed.
        TestSupport.waitFor("the cart rows to redraw", () -> TestSupport.visibleText(lines).contains("UGX 6,000"));
        String bread = TestSupport.visibleText(TestSupport.rowWith(lines, "Bread"));
        // "2\n" matches the quantity line itself. 2 × 1,500 = 3,000 and 3 × 2,000 = 6,000, for a
        // total of 9,000.
        assertTrue(bread, bread.contains("2\n") && bread.contains("UGX 3,000"));
        assertTrue(TestSupport.visibleText(TestSupport.rowWith(lines, "Milk")).contains("UGX 6,000"));
        assertEquals("UGX 9,000", ((TextView) cart.findViewById(R.id.text_cart_total_amount)).getText().toString());

        View charge = cart.findViewById(R.id.btn_charge_final);
        // The charge button stays hidden until a payment method is chosen.
        assertEquals(View.GONE, charge.getVisibility());
        cart.findViewById(R.id.chip_pay_cash).performClick();
        assertEquals("Charge UGX 9,000", ((TextView) charge).getText().toString());
        charge.performClick();
        TestSupport.waitFor("the sale", () -> "Sale Completed!".equals(ShadowToast.getTextOfLatestToast()));

        // A finished sale closes the cart and hides the summary card.
        assertTrue(!cart.isShowing());
        assertEquals(View.GONE, main.findViewById(R.id.card_cart_summary).getVisibility());
        SaleEntity sale = sales().get(0);
        assertEquals(9000, sale.getTotalAmount(), 0.001);
        // Gross profit is 2 × (1,500 − 1,000) + 3 × (2,000 − 1,500) = 1,000 + 1,500 = 2,500.
        assertEquals(2500, sale.getGrossProfit(), 0.001);
        assertEquals("Cash", sale.getPaymentMethod());
        assertEquals(2, DataLayerTest.onDb(() -> db.saleItemDao().getItemsForSale(sale.getId())).size());
        // Stock falls by the amounts sold: 5 − 2 = 3 and 10 − 3 = 7.
        assertEquals(3.0, stock("bread"), 0.001);
        assertEquals(7.0, stock("milk"), 0.001);
    }

    @Test
    public void tappingTheSelectedSellItemKeepsTheCart() {
        TestSupport.clickRow(grid, "Bread");
        // Tapping the already selected tab must not rebuild the sale screen, so the one-item cart
        // and its summary survive.
        main.findViewById(R.id.nav_pos).performClick();
        TestSupport.idle();
        assertEquals("1 items", ((TextView) main.findViewById(R.id.text_cart_item_count)).getText().toString());
        assertEquals(View.VISIBLE, main.findViewById(R.id.card_cart_summary).getVisibility());
    }

    @Test
    public void theCartRefusesMoreThanTheStock() {
        // Salt has no stock, so even one unit is refused.
        TestSupport.clickRow(grid, "Salt");
        assertEquals("Insufficient stock available", ShadowToast.getTextOfLatestToast());
        // Bread has 5 in stock, so the sixth tap is refused and the count stays 5.
        for (int i = 0; i < 6; i++) TestSupport.clickRow(grid, "Bread");
        assertEquals("Cannot exceed available stock", ShadowToast.getTextOfLatestToast());
        assertEquals("5 items", ((TextView) main.findViewById(R.id.text_cart_item_count)).getText().toString());

        RecyclerView lines = openCart().findViewById(R.id.recycler_view_cart);
        // The cart's plus button enforces the same limit.
        TestSupport.rowWith(lines, "Bread").findViewById(R.id.btn_cart_plus).performClick();
        TestSupport.idle();
        assertEquals("Cannot exceed available stock", ShadowToast.getTextOfLatestToast());
        assertEquals("5 items", ((TextView) main.findViewById(R.id.text_cart_item_count)).getText().toString());
    }

    @Test
    public void aFractionalProductSoldByCashGoesInByQuantity() {
        TestSupport.clickRow(grid, "Sugar");
        Dialog sheet = TestSupport.latestDialog();
        TabLayout modes = sheet.findViewById(R.id.tab_fractional_mode);
        // Tab 1 switches the sheet to entering a cash amount. 5,000 / 3,000 per kg = 1.6667, shown
        // as 1.667 kg.
        modes.getTabAt(1).select();
        ((EditText) sheet.findViewById(R.id.edit_fractional_cash)).setText("5000");
        assertEquals("Calculates to: 1.667 kg", ((TextView) sheet.findViewById(R.id.text_calculated_qty)).getText().toString());
        sheet.findViewById(R.id.btn_fractional_add_cart).performClick();
        assertEquals("Added 1.667 kg to cart", ShadowToast.getTextOfLatestToast());
        assertEquals("1.667 items", ((TextView) main.findViewById(R.id.text_cart_item_count)).getText().toString());
        // The cart prices the rounded quantity: 1.667 × 3,000 = 5,001, not the 5,000 typed.
        assertEquals("UGX 5,001", ((TextView) main.findViewById(R.id.text_cart_summary_total)).getText().toString());
    }

    @Test
    public void aCreditSaleNeedsACustomerAndRaisesTheirDebt() throws Exception {
        TestSupport.clickRow(grid, "Milk");
        Dialog cart = openCart();
        // Credit shows the customer card and relabels the charge button. Charging is refused until
        // a customer is chosen.
        cart.findViewById(R.id.chip_pay_credit).performClick();
        assertEquals(View.VISIBLE, cart.findViewById(R.id.card_cart_customer_select).getVisibility());
        TextView charge = cart.findViewById(R.id.btn_charge_final);
        assertEquals("Record on credit", charge.getText().toString());
        charge.performClick();
        assertEquals("Please select a customer first", ShadowToast.getTextOfLatestToast());

        cart.findViewById(R.id.btn_cart_new_customer).performClick();
        AlertDialog add = TestSupport.latestDialog();
        // The new-customer dialog refuses an empty name. The test idles so the toast is posted
        // before it asserts.
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals("Name is required", ShadowToast.getTextOfLatestToast());
        cart.findViewById(R.id.btn_cart_new_customer).performClick();
        add = TestSupport.latestDialog();
        ((EditText) add.findViewById(R.id.edit_customer_name)).setText("Nakato");
        add.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The insert runs in the background, so the test waits for the customer's unsynced row
        // before opening the picker.
        DataLayerTest.awaitRows("the new customer", () -> db.customerDao().getUnsyncedCustomersList());

        cart.findViewById(R.id.card_cart_customer_select).performClick();
        Dialog picker = TestSupport.latestDialog();
        TestSupport.clickRow(picker.findViewById(R.id.recycler_view_customers), "Nakato");
        assertEquals("Nakato", ((TextView) cart.findViewById(R.id.text_cart_selected_customer)).getText().toString());
        // Picking the customer shows their name and reveals the new-balance card.
        assertEquals(View.VISIBLE, cart.findViewById(R.id.card_cart_new_balance).getVisibility());
        charge.performClick();
        TestSupport.waitFor("the sale", () -> "Sale Completed!".equals(ShadowToast.getTextOfLatestToast()));

        SaleEntity sale = sales().get(0);
        assertEquals("Credit", sale.getPaymentMethod());
        CustomerEntity debtor = DataLayerTest.onDb(() -> db.customerDao().getCustomerById(sale.getCustomerId()));
        assertEquals("Nakato", debtor.getName());
        // The sale's customer id leads to the new customer, whose debt has risen by the one milk:
        // 2,000.
        assertEquals(2000, debtor.getTotalDebt(), 0.001);
    }
}
