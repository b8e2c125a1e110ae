/*
 * Drives profile editing end to end. My profile starts the editor for a result, and the editor
 * refuses a blank name, then takes a gender, a birth date from a date picker and a picture from
 * the gallery before saving. The test checks the user record in the backend store, the uploaded
 * image file and the profile kept in preferences. It then hands RESULT_OK back to My profile,
 * which recreates itself and shows the new name, gender and age in the header row of its posts
 * list. Store fields are read inside a block synchronized on the store.
 */
package com.belneza.skoopevents.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.belneza.skoopevents.AppTestBase;
import com.belneza.skoopevents.R;
import com.belneza.skoopevents.pojo.UserProfile;
import com.belneza.skoopevents.utilities.PrefsManager;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity.IntentForResult;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.util.Calendar;

import javax.imageio.ImageIO;

import backend.Store;

/** Editing the profile from My profile (EditProfileActivity, API.editProfile). */
public class EditProfileActivityTest extends AppTestBase {

    @Test
    public void savesTheProfileAndMyProfileShowsIt() throws Exception {
        Store.User me = logIn("ann@college.example", "Ann");
        ActivityController<MyProfileActivity> c = Robolectric.buildActivity(MyProfileActivity.class).setup();
        MyProfileActivity myProfile = c.get();
        myProfile.findViewById(R.id.iv_right).performClick();
        // The right toolbar icon must start the editor for a result with request code 0; the same
        // intent is handed back to My profile at the end of the test.
        IntentForResult started = shadowOf(myProfile).getNextStartedActivityForResult();
        assertEquals(0, started.requestCode);
        // The editor is built from the exact intent My profile started, so whatever it carries
        // prefills the name field with the current name.
        EditProfileActivity edit = Robolectric.buildActivity(EditProfileActivity.class, started.intent).setup().get();
        EditText name = edit.findViewById(R.id.et_username);
        assertEquals("Ann", name.getText().toString());

        // A blank name is refused before anything is sent.
        name.setText("  ");
        edit.findViewById(R.id.tv_done).performClick();
        assertEquals("Please enter your name", ShadowToast.getTextOfLatestToast());
        // A name of only spaces counts as blank, so the editor shows the toast and stays open.
        assertFalse(edit.isFinishing());

        name.setText("Ann Lee");
        ((RadioButton) edit.findViewById(R.id.rb_female)).setChecked(true);
        // A birth date of January 1, twenty years back, makes the age exactly 20 on any day of the
        // year; in year Y the date is (Y-20)-01-01, and that birthday has always passed.
        int year = Calendar.getInstance().get(Calendar.YEAR) - 20;
        edit.findViewById(R.id.tv_dob).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePickerDialog months are zero-based, so month 0 is January and the field shows
        // "-01-01".
        picker.updateDate(year, 0, 1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets pending main-thread work run so the date field is updated before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(year + "-01-01", ((TextView) edit.findViewById(R.id.tv_dob)).getText().toString());

        // The picture comes from the gallery.
        edit.findViewById(R.id.iv_userPic).performClick();
        // Item 0 of the picture-source dialog is the choice that opens the gallery, as the
        // ACTION_PICK check confirms.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        IntentForResult gallery = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_PICK, gallery.intent.getAction());
        // A real 40x40 PNG in the cache folder, returned as a file Uri, gives the editor readable
        // image bytes to upload.
        File photo = new File(edit.getCacheDir(), "picked.png");
        ImageIO.write(new BufferedImage(40, 40, BufferedImage.TYPE_INT_RGB), "png", photo);
        shadowOf(edit).receiveResult(gallery.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        edit.findViewById(R.id.tv_done).performClick();
        // Saving runs in the background; waitFor polls until the editor finishes itself.
        waitFor(edit::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(edit).getResultCode());
        String image;
        synchronized (backend.store) {
            assertEquals("Ann Lee", me.username);
            assertEquals("Female", me.gender);
            assertEquals(year + "-01-01", me.dob);
            image = me.image;
        }
        // The store keeps the uploaded file's name, and the file under uploads/images must hold
        // data.
        assertFalse(image.isEmpty());
        assertTrue(new File(backend.uploadsDir().toFile(), "images/" + image).length() > 0);
        UserProfile saved = new PrefsManager(app).getProfile();
        assertEquals("Ann Lee", saved.getUsername());
        // The saved image may be the file name inside a longer address, so only containment is
        // checked; the stored value is the failure message.
        assertTrue(saved.getImage(), saved.getImage().contains(image));

        // RESULT_OK makes My profile reload with the new profile in its header.
        shadowOf(myProfile).receiveResult(started.intent, Activity.RESULT_OK, null);
        // Recreation replaces the activity held by the controller, so the wait ends once the
        // controller returns a new instance.
        waitFor(() -> c.get() != myProfile);
        ListView lv = c.get().findViewById(R.id.lv_myPosts);
        // Row 0 of the posts list is the profile header; it appears only after the reload.
        waitFor(() -> lv.getChildCount() > 0);
        assertEquals("Ann Lee", ((TextView) lv.getChildAt(0).findViewById(R.id.tv_userName)).getText().toString());
        // "20 years old" follows from the January 1 birth date chosen above.
        assertEquals("Female | 20 years old", ((TextView) lv.getChildAt(0).findViewById(R.id.tv_user_GenderandAge)).getText().toString());
    }
}
