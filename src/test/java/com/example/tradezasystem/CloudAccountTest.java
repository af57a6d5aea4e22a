/*
 * Issue 4, the account jobs against the cloud stand-in, each from the screen where it starts:
 * register, sign in before and after confirming the email, a wrong password, creating the
 * business profile, signing in where the cloud has one, and the per-address email cooldowns.
 */
package com.example.tradezasystem;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.example.tradezasystem.auth.BusinessProfileActivity;
import com.example.tradezasystem.auth.LoginActivity;
import com.example.tradezasystem.auth.RegisterActivity;
import com.example.tradezasystem.utils.SecureSession;
import com.example.tradezasystem.utils.SessionManager;
import com.example.tradezasystem.utils.SupabaseAuth;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;

@RunWith(RobolectricTestRunner.class)
public class CloudAccountTest {

    private final String email = "owner" + System.nanoTime() + "@shop.test";

    @Before
    public void setUp() throws Exception {
        TestSupport.startCloud();
    }

    @After
    public void tearDown() throws Exception {
        TestSupport.resetStatics();
    }

    /**
     * Casts the view with that id to EditText, so an id for another widget type fails with a
     * ClassCastException.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    private static Intent awaitNext(Activity activity) {
        // Peeking leaves the intent queued while waiting; getNextStartedActivity then removes it,
        // so a later call sees only newer starts.
        TestSupport.waitFor("the next screen", () -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    private static void awaitToast(String part) {
        // String.valueOf turns a missing toast into the text "null", so contains never throws
        // before the first toast appears.
        TestSupport.waitFor("a toast with " + part, () -> String.valueOf(ShadowToast.getTextOfLatestToast()).contains(part));
    }

    /**
     * Each attempt builds a fresh LoginActivity from the given intent and types only the password,
     * so the email must come from the intent's "email" extra.
     */
    private Activity logIn(Intent intent, String password) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, intent).setup().get();
        type(login, R.id.edit_login_password, password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    @Test
    public void registerConfirmSignInAndCreateTheBusinessProfile() throws Exception {
        // The first click, with mismatched passwords, is checked by reading the toast at once
        // without waiting, so that refusal happens before any cloud call.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class).setup().get();
        type(register, R.id.edit_register_email, email);
        type(register, R.id.edit_register_password, "secret123");
        type(register, R.id.edit_register_confirm_password, "secret124");
        register.findViewById(R.id.btn_register).performClick();
        assertEquals("Passwords do not match", ShadowToast.getTextOfLatestToast());
        type(register, R.id.edit_register_confirm_password, "secret123");
        register.findViewById(R.id.btn_register).performClick();
        // Registration ends by opening the login screen with the new address in its "email" extra,
        // and that intent is reused for each sign-in attempt below.
        Intent toLogin = awaitNext(register);
        assertEquals(LoginActivity.class.getName(), toLogin.getComponent().getClassName());
        assertEquals(email, toLogin.getStringExtra("email"));

        // Before confirming: told to confirm, and offered a resend, which the minute's limit refuses.
        Activity login = logIn(toLogin, "secret123");
        awaitToast("confirm your email");
        View resend = login.findViewById(R.id.btn_resend_email);
        assertEquals(View.VISIBLE, resend.getVisibility());
        assertEquals(email, ((EditText) login.findViewById(R.id.edit_login_email)).getText().toString());
        // Registration has just sent an email to this address, so the resend falls inside the
        // cooldown, and the button then stays disabled.
        resend.performClick();
        awaitToast("Too many emails requested");
        assertFalse(resend.isEnabled());

        // A wrong password leaves the login button enabled so the owner can try again.
        Activity wrong = logIn(toLogin, "not-the-password");
        awaitToast("Incorrect email or password");
        assertTrue(wrong.findViewById(R.id.btn_login).isEnabled());

        HttpURLConnection confirm = (HttpURLConnection) new URL(TestSupport.lastLink(email, "signup")).openConnection();
        assertEquals(200, confirm.getResponseCode());

        // Confirmed, with no profile in the cloud yet: the business profile screen comes next.
        Intent next = awaitNext(logIn(toLogin, "secret123"));
        assertEquals(BusinessProfileActivity.class.getName(), next.getComponent().getClassName());
        // The confirmed sign-in has stored the user id in SecureSession before opening the profile
        // screen.
        String userId = SecureSession.getUserId(TestSupport.app());
        assertNotNull(userId);

        BusinessProfileActivity profile = Robolectric.buildActivity(BusinessProfileActivity.class, next).setup().get();
        // Saving with both fields empty is refused at once with a toast, before any cloud call.
        profile.findViewById(R.id.btn_save_profile).performClick();
        assertEquals("Please fill in all fields", ShadowToast.getTextOfLatestToast());
        type(profile, R.id.edit_shop_name, "Kato Hardware");
        type(profile, R.id.edit_owner_name, "Kato");
        profile.findViewById(R.id.btn_save_profile).performClick();
        assertEquals(MainActivity.class.getName(), awaitNext(profile).getComponent().getClassName());
        String shopId = SessionManager.getShopId(TestSupport.app());
        assertNotNull(shopId);
        // The saved shop id must differ from the user id, so the profile has its own id.
        assertNotEquals(userId, shopId);

        // A fresh install signs in and finds the shop in the cloud.
        TestSupport.app().getSharedPreferences("tradeza_session", Context.MODE_PRIVATE).edit().clear().commit();
        // Clearing both the session preferences and SecureSession leaves nothing local, so the
        // shop id and name checked next can only have come from the cloud.
        SecureSession.clear(TestSupport.app());
        // An intent carrying only the email extra opens the login screen as it would after a fresh
        // install with the address filled in.
        Intent again = awaitNext(logIn(new Intent().putExtra("email", email), "secret123"));
        assertEquals(MainActivity.class.getName(), again.getComponent().getClassName());
        assertEquals(shopId, SessionManager.getShopId(TestSupport.app()));
        assertEquals("Kato Hardware", SessionManager.getShopName(TestSupport.app()));
    }

    @Test
    public void aSignInWithoutAProfileForgetsThePreviousShop() throws Exception {
        // Signs up and confirms through the blocking SupabaseAuth calls, skipping the screens the
        // first test already covers.
        assertEquals(SupabaseAuth.ResultType.SUCCESS, SupabaseAuth.signUp(email, "secret123").type);
        assertEquals(200, ((HttpURLConnection) new URL(TestSupport.lastLink(email, "signup")).openConnection()).getResponseCode());
        // shop-a is signed in and then signed out, leaving a previous shop behind; because the
        // cloud has no profile for this user, sign-in must go to the profile screen with no shop
        // id kept.
        TestSupport.signInShop("shop-a");
        SupabaseAuth.signOut(TestSupport.app());

        Intent next = awaitNext(logIn(new Intent().putExtra("email", email), "secret123"));
        assertEquals(BusinessProfileActivity.class.getName(), next.getComponent().getClassName());
        assertNull(SessionManager.getShopId(TestSupport.app()));
    }

    @Test
    public void aResetEmailStartsACooldownForThatAddressOnly() {
        // Built without an email extra, so the email field starts empty and the first click only
        // warns.
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        TextView forgot = login.findViewById(R.id.text_forgot_password);
        forgot.performClick();
        assertEquals("Please enter your email first", ShadowToast.getTextOfLatestToast());

        type(login, R.id.edit_login_email, email);
        forgot.performClick();
        awaitToast("Password reset email sent");
        assertFalse(forgot.isEnabled());
        // While the cooldown runs the label shows whole seconds left, for example "Forgot
        // password? (59s)".
        assertTrue(forgot.getText().toString().matches("Forgot password\\? \\(\\d+s\\)"));

        // The cloud refuses a second email inside the minute, and a new login screen still waits.
        assertEquals(SupabaseAuth.ResultType.TOO_MANY_REQUESTS, SupabaseAuth.resetPassword(email).type);
        // A new login screen opened with the same address starts with the link disabled, so the
        // cooldown outlives the screen that started it.
        LoginActivity later = Robolectric.buildActivity(LoginActivity.class, new Intent().putExtra("email", email)).setup().get();
        TextView laterForgot = later.findViewById(R.id.text_forgot_password);
        assertFalse(laterForgot.isEnabled());

        // Typing a different address re-enables the link and restores the plain label, which shows
        // the cooldown is kept per address.
        type(later, R.id.edit_login_email, "someone.else@shop.test");
        assertTrue(laterForgot.isEnabled());
        assertEquals("Forgot password?", laterForgot.getText().toString());
    }
}
