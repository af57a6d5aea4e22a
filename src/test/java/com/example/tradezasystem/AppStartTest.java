/*
 * Issue 2: the manifest's launcher activity starts, a signed-in owner goes straight to the main
 * screen, and the bottom navigation swaps in each screen, keeping it across a recreate.
 */
package com.example.tradezasystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import androidx.fragment.app.Fragment;

import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * Runs under Robolectric, so every activity here is built, clicked and recreated on the JVM
 * without a device or emulator.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void tearDown() throws Exception {
        TestSupport.resetStatics();
    }

    @Test
    public void launcherOpensMainScreenWhoseNavigationShowsEachScreen() throws Exception {
        // The shop is signed in before the launcher activity is built, because the test expects
        // that activity to forward straight to MainActivity and finish itself.
        TestSupport.signInShop("shop-start");
        // The launcher class comes from the manifest's launch intent rather than being named, so
        // the test follows whichever activity the manifest declares.
        Intent launch = TestSupport.app().getPackageManager().getLaunchIntentForPackage(TestSupport.app().getPackageName());
        @SuppressWarnings("unchecked")
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity login = Robolectric.buildActivity(launcher, launch).setup().get();

        // getNextStartedActivity takes the intent the launcher started off the queue, and that
        // same intent builds MainActivity below, so any extras it carries come along.
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(login.isFinishing());

        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, next).setup();
        // Right after setup, before any item is picked, the container must already hold
        // PosFragment.
        assertTrue(shown(controller.get()) instanceof PosFragment);
        BottomNavigationView nav = controller.get().findViewById(R.id.bottom_navigation);
        nav.setSelectedItemId(R.id.nav_inventory);
        // Idling after each setSelectedItemId lets the queued fragment transaction run before the
        // container is checked.
        TestSupport.idle();
        assertTrue(shown(controller.get()) instanceof InventoryFragment);
        nav.setSelectedItemId(R.id.nav_more);
        TestSupport.idle();
        assertTrue(shown(controller.get()) instanceof MoreFragment);
        nav.setSelectedItemId(R.id.nav_reports);
        TestSupport.idle();
        assertTrue(shown(controller.get()) instanceof ReportsFragment);

        // The selection must survive recreate, and the count of one shows the restored fragment
        // was not stacked with a second new one.
        controller.recreate();
        TestSupport.idle();
        assertTrue(shown(controller.get()) instanceof ReportsFragment);
        assertEquals(1, controller.get().getSupportFragmentManager().getFragments().size());
    }

    /**
     * Returns the fragment in the container or null, and a null fails every instanceof check
     * above.
     */
    private static Fragment shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }
}
