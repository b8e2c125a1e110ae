/*
 * Robolectric tests of the app's launch routing, log-in, sign-up with verification, password
 * reset, university nomination and push-id delivery, each driven by typing into and clicking the
 * app's screens. Users are seeded into backend.store before a screen opens, and the store is
 * inspected afterwards inside synchronized (backend.store) blocks. Checks that depend on a server
 * reply are wrapped in waitFor, while refusals asserted straight after a click are made by the
 * screen before any reply. nextScreen and launchSplash turn the screen an activity starts into a
 * class name to compare.
 */
package com.belneza.skoopevents.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.belneza.skoopevents.AppTestBase;
import com.belneza.skoopevents.R;
import com.belneza.skoopevents.utilities.PrefsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

public class StartAndAccountTest extends AppTestBase {

    private static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * This returns the text of the most recent toast, or null if none has been shown.
     */
    private static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Waits for the activity to start another screen and returns that screen's class name. */
    private static String nextScreen(Activity a) {
        // A one-element array lets the lambda keep the intent it found, because a lambda cannot
        // assign a local variable.
        Intent[] next = new Intent[1];
        // getNextStartedActivity removes the intent it returns, so the found intent must be stored
        // rather than fetched again.
        waitFor(() -> (next[0] = shadowOf(a).getNextStartedActivity()) != null);
        return next[0].getComponent().getClassName();
    }

    private static String launchSplash() {
        // setup() runs the splash screen through create, start and resume, after which it routes
        // to the next screen on its own.
        return nextScreen(Robolectric.buildActivity(SplashActivity.class).setup().get());
    }

    @Test
    public void launchRegistersForPushAndRoutesByLoginStatus() {
        PrefsManager prefs = new PrefsManager(app);
        // Nobody is logged in yet, so the splash screen sends the user to the log-in screen.
        assertEquals(MainActivity.class.getName(), launchSplash());
        // The push id is saved after the launch, so it is waited for before being recorded.
        waitFor(() -> !prefs.getRegId().isEmpty());
        String regId = prefs.getRegId();

        logIn("ann@college.example", "Ann");
        // Once logged in, the same launch goes to the feed instead.
        assertEquals(HeartBeatActivity.class.getName(), launchSplash());
        // A saved id is kept: the launch registers only while none is stored.
        assertEquals(regId, prefs.getRegId());
    }

    @Test
    public void logInSavesTheUserAndOpensTheFeed() {
        // The user is seeded before the screen opens, and the returned user's id is what the app
        // must save.
        Store.User ann = backend.store.addUser("ann@harbor.example", "pw1", "Ann");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        type(main, R.id.et_loginEmail, "ann@harbor.example");
        type(main, R.id.et_loginPassword, "pw1");
        click(main, R.id.bt_login);

        // The feed opens only after the server accepted the credentials, and the preference checks
        // below rely on that.
        assertEquals(HeartBeatActivity.class.getName(), nextScreen(main));
        PrefsManager prefs = new PrefsManager(app);
        assertTrue(prefs.getLoginStatus());
        assertEquals(ann.id, prefs.getUserId());
        assertEquals("2", prefs.getCollegeId());
        assertEquals("Ann", prefs.getProfile().getUsername());
    }

    @Test
    public void logInRefusalsShowTheReasonAndKeepTheUserOut() {
        backend.store.addUser("ann@harbor.example", "pw1", "Ann");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Both empty-field refusals are asserted with no wait, so they come straight from the
        // click.
        click(main, R.id.bt_login);
        assertEquals("Please enter your email", toast());
        type(main, R.id.et_loginEmail, "ann@harbor.example");
        click(main, R.id.bt_login);
        assertEquals("Please enter your password", toast());

        type(main, R.id.et_loginPassword, "wrong");
        click(main, R.id.bt_login);
        // A wrong password is refused by the server, so its toast is waited for.
        waitFor(() -> "Incorrect password".equals(toast()));
        assertNull(shadowOf(main).getNextStartedActivity());
        assertFalse(new PrefsManager(app).getLoginStatus());
    }

    @Test
    public void signUpVerifiesTheCodeThenLogsIn() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tv_showSignup);
        type(main, R.id.et_username, "Bea");
        type(main, R.id.et_signupEmail, "bea@hill.example");
        type(main, R.id.et_signupPassword, "pw2");
        click(main, R.id.rb_female);
        click(main, R.id.bt_signup);
        // The verification panel appears once the sign-up request is answered.
        waitFor(() -> main.findViewById(R.id.ll_verify).getVisibility() == View.VISIBLE);
        assertEquals("A verification code has been sent to bea@hill.example", toast());

        type(main, R.id.et_verificationCode, "wrong");
        click(main, R.id.bt_verify);
        waitFor(() -> "Invalid verification code".equals(toast()));

        // The real code is read from backend for this address.
        type(main, R.id.et_verificationCode, backend.verificationCode("bea@hill.example"));
        click(main, R.id.bt_verify);
        // A correct code logs the user in directly, with no separate log-in step.
        assertEquals(HeartBeatActivity.class.getName(), nextScreen(main));
        PrefsManager prefs = new PrefsManager(app);
        assertTrue(prefs.getLoginStatus());
        assertEquals("3", prefs.getCollegeId());
        synchronized (backend.store) {
            Store.User bea = backend.store.userByEmail("bea@hill.example");
            // The user is stored as verified, with the typed name and the gender from the radio
            // button.
            assertTrue(bea.verified);
            assertEquals(bea.id, prefs.getUserId());
            assertEquals("Bea", bea.username);
            assertEquals("Female", bea.gender);
        }
    }

    @Test
    public void signUpWithoutACollegeOffersTheNomination() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tv_showSignup);
        type(main, R.id.et_username, "Cid");
        type(main, R.id.et_signupEmail, "cid@elsewhere.example");
        type(main, R.id.et_signupPassword, "pw3");
        click(main, R.id.bt_signup);
        // The answer comes as a dialog rather than a toast, so the dialog is waited for.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);

        AlertDialog offer = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Your university is not on Skoop yet. Nominate it!", shadowOf(offer).getMessage().toString());
        // Accepting the offer opens the nomination form.
        offer.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(NominationActivity.class.getName(), nextScreen(main));
        synchronized (backend.store) {
            // No account is created for an email that has no college.
            assertNull(backend.store.userByEmail("cid@elsewhere.example"));
        }
    }

    @Test
    public void forgotPasswordShowsTheServersAnswer() {
        backend.store.addUser("ann@harbor.example", "pw1", "Ann");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.tv_forgotPassword);
        type(main, R.id.et_forgotEmail, "nobody@harbor.example");
        click(main, R.id.bt_forgotPassword);
        // An unknown address gets the server's own refusal text.
        waitFor(() -> "No account found for this email".equals(toast()));

        type(main, R.id.et_forgotEmail, "ann@harbor.example");
        click(main, R.id.bt_forgotPassword);
        waitFor(() -> "A new password has been sent to ann@harbor.example".equals(toast()));
        // After a reset the screen is back on the log-in panel.
        assertEquals(View.VISIBLE, main.findViewById(R.id.ll_login).getVisibility());
        synchronized (backend.store) {
            assertTrue(backend.store.passwordResets.containsKey("ann@harbor.example"));
        }
    }

    @Test
    public void nominationSendsTheForm() {
        NominationActivity form = Robolectric.buildActivity(NominationActivity.class).setup().get();
        type(form, R.id.et_universityName, "Lake College");
        type(form, R.id.et_universityEmail, "dean@lake.example");
        type(form, R.id.et_address, "1 Shore Road");
        type(form, R.id.et_city, "Lakeside");
        type(form, R.id.et_state, "Ontario");
        type(form, R.id.et_country, "Canada");
        click(form, R.id.tv_nominate);
        // The form closes itself once the server accepts the nomination.
        waitFor(form::isFinishing);

        assertEquals("Thanks for the nomination! We will let you know when Lake College joins Skoop", toast());
        synchronized (backend.store) {
            // The stored record's field order differs from the form's order, with the email last.
            assertEquals(new Store.Nomination("Lake College", "1 Shore Road", "Lakeside", "Ontario", "Canada", "dean@lake.example"),
                    backend.store.nominations.get(0));
        }
    }

    @Test
    public void nominationRefusesAMissingNameOrABadEmail() {
        NominationActivity form = Robolectric.buildActivity(NominationActivity.class).setup().get();
        // Each refusal is checked at once and the form stays open.
        click(form, R.id.tv_nominate);
        assertEquals("Please enter name of the university", toast());
        type(form, R.id.et_universityName, "Lake College");
        type(form, R.id.et_universityEmail, "dean at lake");
        click(form, R.id.tv_nominate);
        assertEquals("Email is not valid", toast());
        assertFalse(form.isFinishing());
    }

    @Test
    public void heartBeatDeliversThePushIdOnce() {
        PrefsManager prefs = new PrefsManager(app);
        // The launch first stores a push id for HeartBeatActivity to send.
        launchSplash();
        waitFor(() -> !prefs.getRegId().isEmpty());
        Store.User ann = logIn("ann@college.example", "Ann");
        Robolectric.buildActivity(HeartBeatActivity.class).setup();
        waitFor(prefs::getRegIdDelivered);
        synchronized (backend.store) {
            assertEquals(prefs.getRegId(), ann.regId);
            // The id is cleared on the server so that a second send would show up.
            ann.regId = "";
        }

        // A second opening of HeartBeatActivity must not send the id again.
        Robolectric.buildActivity(HeartBeatActivity.class).setup();
        // There is no event to wait for when no request should happen, so the test lets 1.5
        // seconds pass and then checks that the id is still empty.
        long end = System.currentTimeMillis() + 1500;
        waitFor(() -> System.currentTimeMillis() > end);
        synchronized (backend.store) {
            assertEquals("", ann.regId);
        }
    }
}
