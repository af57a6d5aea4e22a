/*
 * Issue 6, the inventory from InventoryFragment in MainActivity: add, edit, restock, filter,
 * search and delete a product with their refusals, and the read-only screen a cashier gets.
 */
package com.example.tradezasystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.SearchView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;

import com.example.tradezasystem.data.local.entity.ProductEntity;
import com.example.tradezasystem.utils.SessionManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class InventoryTest {

    /**
     * Shop id used both for the sign-in in setUp and for the product the cashier test inserts, so
     * that row belongs to the signed-in shop.
     */
    private static final String SHOP = "shop-inventory";
    private final Application app = (Application) TestSupport.app();
    private MainActivity main;
    private RecyclerView list;

    @Before
    public void setUp() {
        // Each test starts signed in to this shop. The cashier test changes the role only after
        // this.
        TestSupport.signInShop(SHOP);
    }

    @After
    public void tearDown() throws Exception {
        // Clears the static state TestSupport tracks, so the next test starts from a fresh
        // sign-in.
        TestSupport.resetStatics();
    }

    private void openInventory() {
        // Builds the activity through its whole lifecycle, selects the inventory tab and idles the
        // main looper, so the fragment's views exist before the list is looked up.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ((BottomNavigationView) main.findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_inventory);
        TestSupport.idle();
        list = main.findViewById(R.id.recycler_view_inventory);
    }

    /**
     * Fills a field of a sheet or dialog by view id. The sheet must still be showing the form that
     * holds that id.
     */
    private static void type(Dialog sheet, int id, String text) {
        ((EditText) sheet.findViewById(id)).setText(text);
    }

    /**
     * Returns the empty-state message only while it is visible, and "" otherwise, so a filter that
     * shows rows compares equal to "". Idling first lets pending list updates reach the view.
     */
    private String emptyState() {
        TestSupport.idle();
        TextView empty = main.findViewById(R.id.text_empty_state);
        return empty.getVisibility() == View.VISIBLE ? empty.getText().toString() : "";
    }

    /**
     * Opens a row's options popup and fires its click listener directly with the item at the given
     * index. In these tests index 0 opens the stock adjustment and index 2 deletes.
     */
    private void chooseOption(String product, int option) {
        TestSupport.rowWith(list, product).findViewById(R.id.btn_product_options).performClick();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().getItem(option));
    }

    /**
     * List updates land asynchronously, so this polls until the row's visible text contains the
     * expected fragment instead of asserting once.
     */
    private void awaitRow(String product, String text) {
        TestSupport.waitFor(product + " showing " + text, () -> TestSupport.visibleText(TestSupport.rowWith(list, product)).contains(text));
    }

    @Test
    public void addEditRestockFilterSearchAndDeleteAProduct() throws Exception {
        openInventory();
        assertEquals("No products available.", emptyState());

        main.findViewById(R.id.btn_add_product_top).performClick();
        Dialog sheet = TestSupport.latestDialog();
        // Saving a blank form is refused before any value is checked.
        sheet.findViewById(R.id.btn_save_product).performClick();
        assertEquals("Please fill in all fields", ShadowToast.getTextOfLatestToast());
        type(sheet, R.id.edit_product_name, "Rice");
        type(sheet, R.id.edit_cost_price, "2000");
        type(sheet, R.id.edit_selling_price, "2600");
        // 2.5 is refused because the product being added does not allow fractional quantities. A
        // whole 4 then passes.
        type(sheet, R.id.edit_stock_quantity, "2.5");
        sheet.findViewById(R.id.btn_save_product).performClick();
        assertEquals("Fractional quantities are disabled for this product. Use whole numbers.", ShadowToast.getTextOfLatestToast());
        type(sheet, R.id.edit_stock_quantity, "4");
        sheet.findViewById(R.id.btn_save_product).performClick();
        assertEquals("Product Added: Rice", ShadowToast.getTextOfLatestToast());
        // Four pieces counts as low stock. The row also gets the General category, although none
        // was typed.
        awaitRow("Rice", "Low stock");
        String row = TestSupport.visibleText(TestSupport.rowWith(list, "Rice"));
        assertTrue(row, row.contains("General") && row.contains("4 pcs") && row.contains("UGX 2,600"));

        // An admin tapping a row reopens the same sheet in edit mode.
        TestSupport.clickRow(list, "Rice");
        Dialog edit = TestSupport.latestDialog();
        assertEquals("Edit Product", ((TextView) edit.findViewById(R.id.text_add_product_title)).getText().toString());
        type(edit, R.id.edit_selling_price, "2800");
        edit.findViewById(R.id.btn_save_product).performClick();
        assertEquals("Product Updated: Rice", ShadowToast.getTextOfLatestToast());
        awaitRow("Rice", "UGX 2,800");

        chooseOption("Rice", 0);
        Dialog adjust = TestSupport.latestDialog();
        // Removing 10 from a stock of 4 is refused and leaves 4. Adding 6 gives 4 + 6 = 10, which
        // the row then shows as in stock.
        type(adjust, R.id.edit_adjust_quantity, "10");
        adjust.findViewById(R.id.btn_remove_stock).performClick();
        assertEquals("Cannot remove more than current stock", ShadowToast.getTextOfLatestToast());
        type(adjust, R.id.edit_adjust_quantity, "6");
        adjust.findViewById(R.id.btn_add_stock).performClick();
        assertEquals("Stock increased", ShadowToast.getTextOfLatestToast());
        awaitRow("Rice", "10 pcs");
        assertTrue(TestSupport.visibleText(TestSupport.rowWith(list, "Rice")).contains("In stock"));

        // At 10 pieces Rice is neither low nor out of stock, so both filters show their own empty
        // messages, and All hides the message again.
        main.findViewById(R.id.chip_filter_low_stock).performClick();
        assertEquals("No low stock items right now.", emptyState());
        main.findViewById(R.id.chip_filter_out_of_stock).performClick();
        assertEquals("No out of stock items.", emptyState());
        main.findViewById(R.id.chip_filter_all).performClick();
        assertEquals("", emptyState());

        SearchView search = main.findViewById(R.id.search_view_inventory);
        // Setting the query without submitting still filters. "ric" must find Rice despite the
        // case difference, and rowWith fails if the row is missing.
        search.setQuery("zzz", false);
        TestSupport.waitFor("an empty search", () -> "No products available.".equals(emptyState()));
        search.setQuery("ric", false);
        TestSupport.rowWith(list, "Rice");

        chooseOption("Rice", 2);
        AlertDialog confirm = TestSupport.latestDialog();
        // Confirming empties the list and writes one pending-delete record whose table name is
        // products.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.waitFor("the deletion", () -> "No products available.".equals(emptyState()));
        assertEquals("Product Deleted", ShadowToast.getTextOfLatestToast());
        TradezaDatabase db = TradezaDatabase.getDatabase(app);
        assertEquals("products", DataLayerTest.onDb(() -> db.pendingDeleteDao().getAll()).get(0).getTableName());
    }

    @Test
    public void aCashierOnlyReadsTheInventory() throws Exception {
        long now = System.currentTimeMillis();
        TradezaDatabase db = TradezaDatabase.getDatabase(app);
        DataLayerTest.onDb(() -> {
            // Beans is inserted straight through the DAO with zero stock, so its row must read out
            // of stock.
            db.productDao().insert(new ProductEntity("beans", SHOP, "Beans", "Food", "kg", true, 4000, 5000, 0, now, now, 0));
            return null;
        });
        // The role changes before the activity is built, so the screen draws in cashier mode from
        // the start.
        SessionManager.setRole(app, "CASHIER");
        openInventory();
        assertEquals(View.GONE, main.findViewById(R.id.btn_add_product_top).getVisibility());
        // Here rowWith finds the row by its stock label, not by name.
        TestSupport.rowWith(list, "Out of stock");

        // A cashier's tap opens the same sheet read-only: it is retitled, save and delete are
        // hidden and the fields are disabled.
        TestSupport.clickRow(list, "Beans");
        Dialog details = TestSupport.latestDialog();
        assertEquals("Product Details", ((TextView) details.findViewById(R.id.text_add_product_title)).getText().toString());
        assertEquals(View.GONE, details.findViewById(R.id.btn_save_product).getVisibility());
        assertEquals(View.GONE, details.findViewById(R.id.btn_delete_product).getVisibility());
        assertFalse(details.findViewById(R.id.edit_product_name).isEnabled());

        // The adjust dialog still opens, but it shows a notice where the stock would be and hides
        // the add button.
        chooseOption("Beans", 0);
        Dialog adjust = TestSupport.latestDialog();
        assertEquals("Stock adjustments require Admin access.", ((TextView) adjust.findViewById(R.id.text_current_stock)).getText().toString());
        assertEquals(View.GONE, adjust.findViewById(R.id.btn_add_stock).getVisibility());

        // Delete is refused with a toast, and no pending-delete record is written.
        chooseOption("Beans", 2);
        assertEquals("Admin PIN required to delete products.", ShadowToast.getTextOfLatestToast());
        assertTrue(DataLayerTest.onDb(() -> db.pendingDeleteDao().getAll()).isEmpty());
    }
}
