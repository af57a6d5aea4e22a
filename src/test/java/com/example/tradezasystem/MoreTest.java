/*
 * Issue 8, the settings screen from MoreFragment in MainActivity: the profile sheet and photo,
 * the margin calculator, cashier mode behind the admin PIN, factory reset, sign-out and the
 * cloud backup against the stand-in.
 */
package com.example.tradezasystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.example.tradezasystem.auth.LoginActivity;
import com.example.tradezasystem.data.local.entity.ExpenseEntity;
import com.example.tradezasystem.utils.SecureSession;
import com.example.tradezasystem.utils.SessionManager;
import com.example.tradezasystem.utils.TradezaSyncManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.concurrent.CountDownLatch;

@RunWith(RobolectricTestRunner.class)
public class MoreTest {

    /**
     * Context used for the session, the database and the stored profile and role.
     */
    private final Application app = (Application) TestSupport.app();
    /**
     * The controller is kept rather than just the activity, so recreate() can rebuild the screen
     * and openMore can replace it.
     */
    private ActivityController<MainActivity> controller;

    @Before
    public void setUp() {
        // The nanoTime suffix gives each test a shop id that no other test uses, and the More
        // screen is open before every test body runs.
        TestSupport.signInShop("shop-more-" + System.nanoTime());
        openMore();
    }

    @After
    public void tearDown() throws Exception {
        // Clears the static state TestSupport tracks before the next test signs in.
        TestSupport.resetStatics();
    }

    private void openMore() {
        // Builds MainActivity, selects the More tab and idles so the fragment is drawn. It is
        // called again after a role change because the screen shows the role it finds when built.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        ((BottomNavigationView) main().findViewById(R.id.bottom_navigation)).setSelectedItemId(R.id.nav_more);
        TestSupport.idle();
    }

    /**
     * Always returns the current controller's activity, which changes after openMore or recreate.
     */
    private MainActivity main() {
        return controller.get();
    }

    private String text(int id) {
        return ((TextView) main().findViewById(id)).getText().toString();
    }

    /**
     * Depth-first search for the first EditText under a view, since the PIN and reset dialogs'
     * input is found by type, not id. It returns null when there is none, and answer would then
     * fail on setText.
     */
    private static EditText firstEditText(View view) {
        if (view instanceof EditText) return (EditText) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                EditText found = firstEditText(((ViewGroup) view).getChildAt(i));
                if (found != null) return found;
            }
        }
        return null;
    }

    /** Clicks the role button and answers the PIN dialog it opens. */
    private void answerRoleDialog(String pin) {
        main().findViewById(R.id.btn_more_switch_role).performClick();
        answer(pin);
    }

    /**
     * Types into the latest AlertDialog and presses its positive button, then idles so whatever
     * the button posts runs before the caller asserts.
     */
    private void answer(String typed) {
        AlertDialog dialog = TestSupport.latestDialog();
        firstEditText(dialog.getWindow().getDecorView()).setText(typed);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
    }

    @Test
    public void theProfileSheetSavesNamesAndThePickedPhoto() {
        main().findViewById(R.id.card_profile).performClick();
        Dialog sheet = TestSupport.latestDialog();
        EditText shopName = sheet.findViewById(R.id.edit_profile_shop_name);
        // The sheet opens with the saved shop name. A single space is refused as empty, so the
        // value is judged after trimming.
        assertEquals("Mama Shop", shopName.getText().toString());
        shopName.setText(" ");
        sheet.findViewById(R.id.btn_save_profile).performClick();
        assertEquals("Fields cannot be empty", ShadowToast.getTextOfLatestToast());

        sheet.findViewById(R.id.btn_upload_photo).performClick();
        // The upload button starts an activity for a result. The test takes that intent and hands
        // back RESULT_OK with a content Uri, as a picker would.
        Intent pick = shadowOf(main()).getNextStartedActivityForResult().intent;
        Uri photo = Uri.parse("content://media/picker/0/photo/7");
        shadowOf(main()).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(photo));
        shopName.setText("Kato Hardware");
        ((EditText) sheet.findViewById(R.id.edit_profile_owner_name)).setText("Kato");
        sheet.findViewById(R.id.btn_save_profile).performClick();

        // Saving updates both header texts and stores the picked Uri's string in SessionManager.
        assertEquals("Profile Updated", ShadowToast.getTextOfLatestToast());
        assertEquals("Kato Hardware", text(R.id.text_more_shop_name));
        assertEquals("Owner: Kato", text(R.id.text_more_owner_name));
        assertEquals(photo.toString(), SessionManager.getProfileImageUri(app));
    }

    @Test
    public void theMarginCalculatorPricesFromCostAndMargin() {
        main().findViewById(R.id.btn_more_calculator).performClick();
        Dialog sheet = TestSupport.latestDialog();
        ((EditText) sheet.findViewById(R.id.calc_edit_cost)).setText("1000");
        ((EditText) sheet.findViewById(R.id.calc_edit_margin)).setText("20");
        // The margin is taken on the selling price: 1000 / (1 − 0.20) = 1,250, leaving 250 profit,
        // which is 20% of 1,250. Both figures update as the text changes, with no button pressed.
        assertEquals("UGX 1,250", ((TextView) sheet.findViewById(R.id.calc_text_selling_price)).getText().toString());
        assertEquals("UGX 250", ((TextView) sheet.findViewById(R.id.calc_text_profit_amount)).getText().toString());
        ((EditText) sheet.findViewById(R.id.calc_edit_margin)).setText("100");
        // At 100% the same formula would divide by zero, and the sheet shows this message instead
        // of a price.
        assertEquals("Invalid Margin", ((TextView) sheet.findViewById(R.id.calc_text_selling_price)).getText().toString());
    }

    @Test
    public void cashierModeLocksBehindTheAdminPin() {
        assertEquals("Switch to Cashier Mode", text(R.id.btn_more_switch_role));
        // A three-digit PIN is refused and the role stays ADMIN. 1234 is then accepted as the new
        // PIN and switches the role to CASHIER.
        answerRoleDialog("123");
        assertEquals("PIN must be at least 4 digits", ShadowToast.getTextOfLatestToast());
        assertEquals("ADMIN", SessionManager.getCurrentRole(app));

        answerRoleDialog("1234");
        assertEquals("CASHIER", SessionManager.getCurrentRole(app));
        // Rebuilt so the screen reflects the new role: the cashier header shows, and the profile
        // card and factory reset are hidden.
        openMore();
        assertEquals("Cashier Tools", text(R.id.text_more_header));
        assertEquals(View.GONE, main().findViewById(R.id.card_profile).getVisibility());
        assertEquals(View.GONE, main().findViewById(R.id.btn_more_factory_reset).getVisibility());

        // Leaving cashier mode checks the stored PIN. 9999 fails and keeps CASHIER, and 1234
        // restores ADMIN.
        answerRoleDialog("9999");
        assertEquals("Incorrect PIN", ShadowToast.getTextOfLatestToast());
        assertEquals("CASHIER", SessionManager.getCurrentRole(app));
        answerRoleDialog("1234");
        assertEquals("ADMIN", SessionManager.getCurrentRole(app));

        // With a PIN set, locking again needs no dialog.
        openMore();
        main().findViewById(R.id.btn_more_switch_role).performClick();
        assertEquals("CASHIER", SessionManager.getCurrentRole(app));
    }

    @Test
    public void factoryResetNeedsTheWordDelete() throws Exception {
        TradezaDatabase db = TradezaDatabase.getDatabase(app);
        DataLayerTest.onDb(() -> {
            // One unsynced expense under the signed-in shop gives the reset something to remove.
            db.expenseDao().insertExpense(new ExpenseEntity("x", SessionManager.getShopId(app), "Rent", 100, 1, 1));
            return null;
        });
        main().findViewById(R.id.btn_more_factory_reset).performClick();
        // The word match is case-sensitive, so "delete" cancels the reset and the expense stays.
        answer("delete");
        assertEquals("Reset cancelled: Word did not match exactly.", ShadowToast.getTextOfLatestToast());
        assertEquals(1, DataLayerTest.onDb(() -> db.expenseDao().getUnsyncedExpensesList()).size());

        main().findViewById(R.id.btn_more_factory_reset).performClick();
        answer("DELETE");
        // The reset finishes in the background, so the test polls for its toast before checking
        // that the expense is gone.
        TestSupport.waitFor("the reset", () -> "Factory Reset Complete. You are starting fresh.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(DataLayerTest.onDb(() -> db.expenseDao().getUnsyncedExpensesList()).isEmpty());
    }

    @Test
    public void signOutEndsTheSession() {
        main().findViewById(R.id.btn_more_logout).performClick();
        AlertDialog confirm = TestSupport.latestDialog();
        // After confirming, LoginActivity is started and MainActivity finishes. The end of the
        // session is polled because it completes later.
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestSupport.idle();
        assertEquals(LoginActivity.class.getName(), shadowOf(main()).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main().isFinishing());
        TestSupport.waitFor("the session to end", () -> !SecureSession.isSignedIn(app));
    }

    @Test
    public void theSyncButtonBacksUpToTheCloud() throws Exception {
        // Starts TestSupport's cloud endpoint so the backup has somewhere to send data.
        TestSupport.startCloud();
        TradezaDatabase db = TradezaDatabase.getDatabase(app);
        DataLayerTest.onDb(() -> {
            // The nanoTime suffix keeps this expense's id from repeating.
            db.expenseDao().insertExpense(new ExpenseEntity("fuel-" + System.nanoTime(), SessionManager.getShopId(app), "Fuel", 100, 1, 1));
            return null;
        });
        main().findViewById(R.id.btn_more_sync).performClick();
        // A finished backup leaves no unsynced expenses and records the sync time, which reads
        // "Synced just now".
        TestSupport.waitFor("the backup", () -> "Backup Complete! Data secured.".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(DataLayerTest.onDb(() -> db.expenseDao().getUnsyncedExpensesList()).isEmpty());
        assertEquals("Synced just now", TradezaSyncManager.getFormattedLastSync(app));
    }

    /**
     * Clicks the button (and answers its dialog with typed) while the database threads are held,
     * so the work it starts waits in their queue while the screen turns.
     */
    private void clickThenTurnTheScreen(int button, String typed) {
        // Queues four tasks that block on the latch. While they occupy the executor's threads,
        // database work the click queues waits behind them, and it runs only after countDown
        // releases them.
        CountDownLatch hold = new CountDownLatch(1);
        for (int i = 0; i < 4; i++) TradezaDatabase.databaseWriteExecutor.execute(() -> {
            try {
                // An interrupt also ends the wait, so a held task never outlives the test.
                hold.await();
            } catch (InterruptedException ignored) {
                // Let the thread go.
            }
        });
        main().findViewById(button).performClick();
        if (typed != null) answer(typed);
        // The activity is rebuilt before the latch opens, so the queued work finishes while a
        // different activity is on screen.
        controller.recreate();
        hold.countDown();
    }

    @Test
    public void syncAndResetOutliveTheScreenThatStartedThem() throws Exception {
        TestSupport.startCloud();
        clickThenTurnTheScreen(R.id.btn_more_sync, null);
        // Success is read from stored sync state, because a toast or view of the destroyed screen
        // could not be relied on.
        TestSupport.waitFor("the backup", () -> "Synced just now".equals(TradezaSyncManager.getFormattedLastSync(app)));

        clickThenTurnTheScreen(R.id.btn_more_factory_reset, "DELETE");
        // After a reset the last-sync text reads "Offline", which shows the reset ran even though
        // the screen that started it was gone.
        TestSupport.waitFor("the reset", () -> "Offline".equals(TradezaSyncManager.getFormattedLastSync(app)));
    }
}
