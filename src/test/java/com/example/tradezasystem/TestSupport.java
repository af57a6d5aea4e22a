/*
 * What the tests share: the cloud stand-in (stubs/SupabaseStub.java) started once on the port the
 * app's default setting names, with the links it "emails" collected from its output; waiting for
 * background work while the main looper runs; a signed-in shop; and forgetting the singletons
 * that outlive each Robolectric test's application.
 */
package com.example.tradezasystem;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.lifecycle.ViewModelProvider;

import com.example.tradezasystem.utils.SecureSession;
import com.example.tradezasystem.utils.SessionManager;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.Socket;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

public final class TestSupport {

    static final int CLOUD_PORT = 54321;
    /** "EMAIL address type link" lines that the stand-in printed. */
    private static final List<String> emails = new CopyOnWriteArrayList<>();
    private static Process cloud;

    private TestSupport() {}

    public static Context app() {
        return RuntimeEnvironment.getApplication();
    }

    /** Starts the stand-in unless it already listens, and waits until it does. */
    public static synchronized void startCloud() throws Exception {
        if (cloud != null && cloud.isAlive()) return;
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        cloud = new ProcessBuilder(java, "stubs/SupabaseStub.java", String.valueOf(CLOUD_PORT))
                .redirectErrorStream(true).start();
        Runtime.getRuntime().addShutdownHook(new Thread(cloud::destroy));
        Thread reader = new Thread(() -> {
            try (BufferedReader out = new BufferedReader(new InputStreamReader(cloud.getInputStream()))) {
                for (String line; (line = out.readLine()) != null; ) {
                    if (line.startsWith("EMAIL ")) emails.add(line);
                    else System.out.println("[cloud] " + line);
                }
            } catch (Exception ignored) {
                // The stand-in stopped.
            }
        });
        reader.setDaemon(true);
        reader.start();
        for (long end = System.currentTimeMillis() + 30_000; System.currentTimeMillis() < end; Thread.sleep(100)) {
            try (Socket ignored = new Socket("127.0.0.1", CLOUD_PORT)) {
                return;
            } catch (Exception notYet) {
                if (!cloud.isAlive()) break;
            }
        }
        fail("the cloud stand-in did not start");
    }

    /** Stops the stand-in, as if the cloud could not be reached; startCloud starts it again. */
    public static synchronized void stopCloud() throws Exception {
        if (cloud != null) cloud.destroy();
        if (cloud != null) cloud.waitFor();
    }

    /**
     * The newest link of the given type ("signup" or "recovery") emailed to the address, waiting
     * until another thread has read the stand-in's line for it.
     */
    public static String lastLink(String email, String type) {
        String[] link = new String[1];
        waitFor("the " + type + " email to " + email, () -> {
            for (String line : emails) {
                String[] parts = line.split(" ");
                if (parts[1].equals(email) && parts[2].equals(type)) link[0] = parts[3];
            }
            return link[0] != null;
        });
        return link[0];
    }

    /** Runs the main looper until the condition holds, while background threads do their work. */
    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15_000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A signed-in owner whose business profile is in the session. */
    public static void signInShop(String shopId) {
        SecureSession.save(app(), "user-" + shopId, "token-" + shopId);
        SessionManager.saveBusinessProfile(app(), shopId, "Mama Shop", "Amina");
    }

    /**
     * Closes and forgets the singletons that would outlive this test's application: the database,
     * and the view-model factory, which would hand the next test's view models this application.
     */
    public static void resetStatics() throws Exception {
        Field instance = TradezaDatabase.class.getDeclaredField("INSTANCE");
        instance.setAccessible(true);
        TradezaDatabase db = (TradezaDatabase) instance.get(null);
        if (db != null) db.close();
        instance.set(null, null);
        Field factory = ViewModelProvider.AndroidViewModelFactory.class.getDeclaredField("sInstance");
        factory.setAccessible(true);
        factory.set(null, null);
    }

    /** The dialog shown last, after the looper has run. */
    @SuppressWarnings("unchecked")
    public static <T extends Dialog> T latestDialog() {
        idle();
        return (T) ShadowDialog.getLatestDialog();
    }

    /** Clicks the first row of the list whose texts contain the given text. */
    public static void clickRow(androidx.recyclerview.widget.RecyclerView list, String text) {
        rowWith(list, text).performClick();
    }

    /** The first row of the list whose texts contain the given text, once it is laid out. */
    public static View rowWith(androidx.recyclerview.widget.RecyclerView list, String text) {
        View[] found = new View[1];
        waitFor("a row with " + text, () -> {
            for (int i = 0; i < list.getChildCount(); i++) {
                if (visibleText(list.getChildAt(i)).contains(text)) {
                    found[0] = list.getChildAt(i);
                    return true;
                }
            }
            return false;
        });
        return found[0];
    }

    /** Every text shown in the tree, in order, for checks on what a screen says. */
    public static String visibleText(View view) {
        if (view.getVisibility() != View.VISIBLE) return "";
        StringBuilder out = new StringBuilder();
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) out.append(visibleText(group.getChildAt(i)));
        }
        return out.toString();
    }
}
