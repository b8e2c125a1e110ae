/*
 * Exercises the entries of SettingsActivity: sign out, change password, push settings, city switch
 * and nomination, contact, terms, privacy, tutorial and the rep form. openFrom taps an entry,
 * checks which screen the started intent names, and builds that screen from the intent. Form tests
 * click submit with each required field empty in turn and read the latest toast. They then fill
 * every field, wait for the screen to finish, and check what backend.store received, reading it
 * under the store's lock.
 */
package com.belneza.skoopevents.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belneza.skoopevents.AppTestBase;
import com.belneza.skoopevents.R;
import com.belneza.skoopevents.pojo.City;
import com.belneza.skoopevents.pojo.UserProfile;
import com.belneza.skoopevents.utilities.PrefsManager;
import com.google.gson.Gson;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Store;

public class SettingsActivityTest extends AppTestBase {

    private SettingsActivity openSettings() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    /** Taps a Settings entry and opens the screen it starts, with the intent it was given. */
    private <T extends Activity> ActivityController<T> openFrom(SettingsActivity settings, int entry, Class<T> screen) {
        settings.findViewById(entry).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /**
     * Sets a field's text without any click, so the next submit sees the new value.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The toast is read straight after the click, so this fits only checks that the screen makes
     * at once, with no backend answer.
     */
    private static void assertToastAfterClick(Activity activity, int button, String toast) {
        activity.findViewById(button).performClick();
        assertEquals(toast, ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void signOutClearsPrefsAndOpensMain() {
        Store.User me = logIn("me@college.example", "Me");
        synchronized (backend.store) {
            // The user is marked logged in with a registration id before opening Settings, so the
            // asserts below show that sign-out resets both on the backend.
            me.loggedIn = true;
            me.regId = "gcm-id";
        }
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.ll_settings_signout).performClick();
        waitFor(settings::isFinishing);

        assertEquals(MainActivity.class.getName(), shadowOf(settings).getNextStartedActivity().getComponent().getClassName());
        PrefsManager prefs = new PrefsManager(app);
        // Sign-out empties the local login state as well: no login flag and an empty user id.
        assertFalse(prefs.getLoginStatus());
        assertTrue(prefs.getUserId().isEmpty());
        synchronized (backend.store) {
            assertFalse(me.loggedIn);
            assertEquals("", me.regId);
        }
    }

    @Test
    public void changePasswordRefusesEmptyAndMismatchedFieldsThenChangesIt() {
        Store.User me = logIn("me@college.example", "Me");
        ChangePasswordActivity screen = openFrom(openSettings(), R.id.ll_settings_changepassword,
                ChangePasswordActivity.class).get();

        // Each click reports the first empty field; filling it moves the message on to the next.
        assertToastAfterClick(screen, R.id.bt_submit, "Please enter your old password");
        type(screen, R.id.et_oldpwd, "wrong");
        assertToastAfterClick(screen, R.id.bt_submit, "Please enter your new password");
        type(screen, R.id.et_newpwd, "newpass");
        assertToastAfterClick(screen, R.id.bt_submit, "Please confirm your password");
        type(screen, R.id.et_conpwd, "newpas");
        // "newpass" against "newpas" differ, and the mismatch is refused before any request is
        // made.
        assertToastAfterClick(screen, R.id.bt_submit, "Password do not match");

        // A wrong old password is the server's to refuse; the form stays open.
        type(screen, R.id.et_conpwd, "newpass");
        screen.findViewById(R.id.bt_submit).performClick();
        // The old password "wrong" passes the form's own checks; the refusal comes back from the
        // backend asynchronously, hence the wait.
        waitFor(() -> "Your old password is incorrect".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(screen.isFinishing());

        // With the old password "secret" accepted, the screen finishes with the success toast and
        // the backend stores "newpass".
        type(screen, R.id.et_oldpwd, "secret");
        screen.findViewById(R.id.bt_submit).performClick();
        waitFor(screen::isFinishing);
        assertEquals("Your password has been successfully changed", ShadowToast.getTextOfLatestToast());
        synchronized (backend.store) {
            assertEquals("newpass", me.password);
        }
        // The passwords travel in the request's body, not in its address, which servers and proxies log.
        assertFalse(backend.requestLog.toString(), backend.requestLog.stream().anyMatch(u -> u.contains("newpass") || u.contains("secret")));
    }

    @Test
    public void pushSettingsAreSavedOnLeavingWhenChanged() {
        Store.User me = logIn("me@college.example", "Me");
        PrefsManager prefs = new PrefsManager(app);
        // The saved profile starts with every push flag on except poll_push, which the two asserts
        // below confirm as the toggles' starting states.
        prefs.saveUserProfile(new Gson().fromJson("{\"id\":\"" + me.id + "\",\"push_likes\":\"1\",\"push_comments\":\"1\","
                + "\"push_messages\":\"1\",\"push_events\":\"1\",\"admin_push\":\"1\",\"poll_push\":\"0\"}", UserProfile.class));

        ActivityController<PushNotificationActivity> controller = openFrom(openSettings(), R.id.ll_settings_pushnotif,
                PushNotificationActivity.class);
        PushNotificationActivity screen = controller.get();
        ToggleButton likes = screen.findViewById(R.id.tb_like);
        ToggleButton polls = screen.findViewById(R.id.tb_pollPush);
        assertTrue(likes.isChecked());
        assertFalse(polls.isChecked());

        likes.performClick();
        polls.performClick();
        // The settings are saved on pause, and asynchronously, so the test waits for the local
        // profile to show the flipped like flag.
        controller.pause();
        waitFor(() -> "0".equals(prefs.getProfile().getPush_likes()));
        assertEquals("1", prefs.getProfile().getPoll_push());
        synchronized (backend.store) {
            assertEquals("0", me.push.get("push_likes"));
            assertEquals("1", me.push.get("poll_push"));
            // Only the two toggled flags change; push_events, left alone, is still "1" on the
            // backend.
            assertEquals("1", me.push.get("push_events"));
        }
    }

    @Test
    public void switchCityThenNominateOne() {
        Store.User me = logIn("me@college.example", "Me");
        SettingsActivity settings = openSettings();
        settings.findViewById(R.id.tvChangeCity).performClick();
        ListView cities = ShadowDialog.getLatestDialog().findViewById(R.id.lvCities);
        // The three cities, then the nomination entry.
        waitFor(() -> cities.getAdapter().getCount() == 4);
        assertEquals("Harbor University", ((City) cities.getAdapter().getItem(1)).getName());

        // Item 1, Harbor University, becomes the user's city: college id "2" locally and on the
        // backend, with login and user id kept.
        shadowOf(cities).performItemClick(1);
        waitFor(() -> "You will see feeds now from Harbor University".equals(ShadowToast.getTextOfLatestToast()));
        PrefsManager prefs = new PrefsManager(app);
        assertEquals("2", prefs.getCollegeId());
        assertEquals(me.id, prefs.getUserId());
        assertTrue(prefs.getLoginStatus());
        synchronized (backend.store) {
            assertEquals("2", me.collegeId);
        }

        // The list is kept; the new city is now the current one.
        settings.findViewById(R.id.tvChangeCity).performClick();
        ListView again = ShadowDialog.getLatestDialog().findViewById(R.id.lvCities);
        // Reopening shows the four entries without a wait, and item 1 is now marked current.
        assertEquals(4, again.getAdapter().getCount());
        assertTrue(((City) again.getAdapter().getItem(1)).isCurrentCity());
        // Item 3, the nomination entry, opens a dialog that refuses an empty city.
        shadowOf(again).performItemClick(3);
        Dialog nomination = ShadowDialog.getLatestDialog();
        nomination.findViewById(R.id.btNominate).performClick();
        assertEquals("Please enter your city", ShadowToast.getTextOfLatestToast());
        ((EditText) nomination.findViewById(R.id.etCity)).setText("  Lakeside ");
        nomination.findViewById(R.id.btNominate).performClick();
        waitFor(() -> ShadowToast.getTextOfLatestToast().startsWith("Thanks for the nomination"));
        synchronized (backend.store) {
            // The city is stored trimmed: "  Lakeside " becomes "Lakeside".
            assertEquals("Lakeside", backend.store.nominations.get(0).name());
        }
    }

    @Test
    public void contactUsRefusesEmptyTextThenSendsIt() {
        Store.User me = logIn("me@college.example", "Me");
        ContactUsActivity screen = openFrom(openSettings(), R.id.ll_settings_contactus, ContactUsActivity.class).get();
        type(screen, R.id.et_feedback, "   ");
        // Spaces alone count as empty and are refused with a toast.
        assertToastAfterClick(screen, R.id.bt_contact, "Ask a question or provide feedback!");

        type(screen, R.id.et_feedback, "Can we post rides? ");
        screen.findViewById(R.id.bt_contact).performClick();
        waitFor(screen::isFinishing);
        synchronized (backend.store) {
            // The stored query pairs the user's id with the trimmed text; the trailing space is
            // gone.
            assertEquals(new Store.ContactQuery(me.id, "Can we post rides?"), backend.store.contactQueries.get(0));
        }
    }

    @Test
    public void termsPrivacyPolicyAndTutorialOpenFromSettings() {
        logIn("me@college.example", "Me");
        SettingsActivity settings = openSettings();

        TermsAndConditionsActivity terms = openFrom(settings, R.id.ll_settings_termsandconditions,
                TermsAndConditionsActivity.class).get();
        // Terms and privacy open the same screen class, which shows a different heading and text
        // for each entry.
        assertEquals("Terms and Conditions", ((TextView) terms.findViewById(R.id.tv_heading)).getText().toString());
        assertEquals(app.getString(R.string.terms_and_conditions_text),
                ((TextView) terms.findViewById(R.id.tv_content)).getText().toString());
        TermsAndConditionsActivity privacy = openFrom(settings, R.id.ll_settings_privacypolicy,
                TermsAndConditionsActivity.class).get();
        assertEquals("Privacy Policy", ((TextView) privacy.findViewById(R.id.tv_heading)).getText().toString());
        assertEquals(app.getString(R.string.privacy_policy_text),
                ((TextView) privacy.findViewById(R.id.tv_content)).getText().toString());
        // The back icon finishes the screen.
        privacy.findViewById(R.id.iv_back).performClick();
        assertTrue(privacy.isFinishing());

        // The tutorial steps through its pages; Done on the last one closes it, Skip at once.
        TutorialActivity2 tutorial = openFrom(settings, R.id.ll_settings_tutorial, TutorialActivity2.class).get();
        TextView caption = tutorial.findViewById(R.id.tv_caption);
        TextView next = tutorial.findViewById(R.id.bt_next);
        // Each Next changes the caption; after two taps the button reads Done, and the third tap
        // closes the tutorial.
        String first = caption.getText().toString();
        next.performClick();
        assertFalse(first.equals(caption.getText().toString()));
        next.performClick();
        assertEquals("Done", next.getText().toString());
        assertFalse(tutorial.isFinishing());
        next.performClick();
        assertTrue(tutorial.isFinishing());
        TutorialActivity2 skipped = openFrom(settings, R.id.ll_settings_tutorial, TutorialActivity2.class).get();
        // Skip closes the tutorial from its first page.
        skipped.findViewById(R.id.tv_skip).performClick();
        assertTrue(skipped.isFinishing());
    }

    @Test
    public void repFormRefusesEmptyFieldsInOrderThenSendsIt() {
        Store.User me = logIn("me@college.example", "Me");
        RepEmbazaarActivity screen = openFrom(openSettings(), R.id.ll_settings_rep, RepEmbazaarActivity.class).get();

        // The rep form checks its fields in order: first name, last name, phone, then feedback.
        assertToastAfterClick(screen, R.id.bt_repembazaar_submit, "Please enter your first name.");
        type(screen, R.id.et_repembazaar_firstName, "Ann");
        assertToastAfterClick(screen, R.id.bt_repembazaar_submit, "Please enter your last name.");
        type(screen, R.id.et_repembazaar_lastName, "Lee");
        assertToastAfterClick(screen, R.id.bt_repembazaar_submit, "Please enter your phone number.");
        type(screen, R.id.et_repembazaar_phoneNumber, "555 0100");
        assertToastAfterClick(screen, R.id.bt_repembazaar_submit, "Please give us feedback.");
        type(screen, R.id.et_repembazaar_feedback, "I run the campus radio");

        screen.findViewById(R.id.bt_repembazaar_submit).performClick();
        waitFor(screen::isFinishing);
        assertEquals("successfully submitted", ShadowToast.getTextOfLatestToast());
        // The stored form holds the user's id and the four fields exactly as typed.
        synchronized (backend.store) {
            assertEquals(new Store.RepForm(me.id, "Ann", "Lee", "555 0100", "I run the campus radio"),
                    backend.store.repForms.get(0));
        }
    }
}
