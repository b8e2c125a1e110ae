/*
 * Drives the status, bazaar, event and poll posting screens under Robolectric as a logged-in user,
 * filling their views and answering their dialogs, then reads what reached the backend's store.
 * Most tests click the post button, wait until the screen finishes, and call onlyPost, which takes
 * the store's lock and checks that exactly one post arrived. The static helpers chain the media
 * flows. choose picks a list-dialog item and drains the main looper. pickPhotoFromGallery answers
 * the ACTION_PICK intent and then runEditor hands FeatherActivity's result back, and recordVideo
 * does the same for RecordVideoPostsActivity. The two shadows make MediaStore's scanFile and
 * insertImage return a file: Uri of the given file, and forgetLocation clears the static location
 * after every test.
 */
package com.belneza.skoopevents.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.location.Location;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.aviary.android.feather.sdk.FeatherActivity;
import com.belneza.skoopevents.AppTestBase;
import com.belneza.skoopevents.R;
import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.imageio.ImageIO;

import backend.Store;

/**
 * Posting a status, a bazaar item, an event and a poll through the real screens.
 * The screens copy each picture into the device gallery, which Robolectric cannot decode a file
 * for: ShadowGallery stands in for that copy, and ShadowMediaScanner for the scan of the camera's
 * output file.
 */
@Config(shadows = {PostingTest.ShadowGallery.class, PostingTest.ShadowMediaScanner.class})
public class PostingTest extends AppTestBase {

    /** The media scanner the platform asks to turn the camera's file address into a content one. */
    @Implements(MediaStore.class)
    public static class ShadowMediaScanner {
        /**
         * Returning the file's own file: Uri means the camera output address the screen puts in
         * EXTRA_OUTPUT is a plain path, which the camera test then fills by copying the PNG to
         * output.getPath().
         */
        @Implementation
        protected static Uri scanFile(ContentResolver resolver, File file) {
            return Uri.fromFile(file);
        }
    }

    /** The device gallery: inserting a picture file gives its address. */
    @Implements(MediaStore.Images.Media.class)
    public static class ShadowGallery {
        @Implementation
        protected static String insertImage(ContentResolver cr, String imagePath, String name, String description) {
            // The gallery address handed back is the file: Uri of the same path, so the post's
            // picture is the very file the test wrote.
            return Uri.fromFile(new File(imagePath)).toString();
        }
    }

    // Runs after every test; the check-in and event tests set a location through static setters,
    // and without this reset it would still be set for tests that run later.
    @After
    public void forgetLocation() {
        EmBazaarApplicationGlobal.setLocation(null);
        EmBazaarApplicationGlobal.setLocationName(null);
    }

    // ------------------------------------------------------------------ status

    @Test
    public void statusTextIsPostedAndShownInTheFeed() {
        // Every test starts logged in, so the screens can post as this user.
        logIn("ann@college.example", "ann");
        PostStatusActivity a = Robolectric.buildActivity(PostStatusActivity.class).setup().get();
        // With no text and no media, Done only shows this toast; the screen stays open and nothing
        // is posted.
        a.findViewById(R.id.tv_done).performClick();
        assertEquals("Hoo you tryin' to fool? Write some text before posting", ShadowToast.getTextOfLatestToast());

        ((TextView) a.findViewById(R.id.et_status)).setText("Hello campus");
        // A share toggle switched off again shares nothing.
        ((ToggleButton) a.findViewById(R.id.tb_twitter)).setChecked(true);
        ((ToggleButton) a.findViewById(R.id.tb_twitter)).setChecked(false);
        // The share toggle was switched on and off before this click, so the check after the
        // finish asserts that no "published" toast for Twitter ever appeared.
        a.findViewById(R.id.tv_done).performClick();
        waitFor(a::isFinishing);
        assertFalse(ShadowToast.showedToast(app.getString(R.string.twitter_post_published)));
        // After posting, the status screen starts the feed and finishes; the feed is then built
        // from that exact intent.
        Intent next = shadowOf(a).getNextStartedActivity();
        assertEquals(HeartBeatActivity.class.getName(), next.getComponent().getClassName());

        HeartBeatActivity feed = Robolectric.buildActivity(HeartBeatActivity.class, next).setup().get();
        ListView lv = feed.findViewById(R.id.lv_feeds);
        // The feed loads asynchronously, so the test waits for the adapter to exist and hold at
        // least one row before reading row 0.
        waitFor(() -> lv.getAdapter() != null && lv.getAdapter().getCount() > 0);
        // texts walks row 0's whole view tree, so the status matches wherever the row lays it out.
        assertTrue(texts(lv.getAdapter().getView(0, null, lv)).contains("Hello campus"));
    }

    @Test
    public void statusPhotoFromTheCameraGoesThroughTheEditor() throws Exception {
        logIn("ann@college.example", "ann");
        // With storage mounted, the screen can create a file for the camera to write into and put
        // it in EXTRA_OUTPUT.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        PostStatusActivity a = Robolectric.buildActivity(PostStatusActivity.class).setup().get();
        a.findViewById(R.id.iv_image).performClick();
        // Index 1 of the Gallery/Camera/Cancel choice is Camera.
        choose(1);
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // The PNG must be at the output path before the result is delivered, since the screen
        // works from that file rather than from the result's data, which is null here.
        Files.copy(pngFile().toPath(), new File(output.getPath()).toPath(), StandardCopyOption.REPLACE_EXISTING);
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        runEditor(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.iv_statusImage).getVisibility());

        a.findViewById(R.id.tv_done).performClick();
        waitFor(a::isFinishing);
        Store.Post p = onlyPost();
        assertEquals(1, p.images.size());
        // No text was typed, so a photo-only status is accepted and is sent with an empty title
        // and one image.
        assertEquals("", p.title);
    }

    @Test
    public void statusVideoComesFromTheRecorder() throws Exception {
        logIn("ann@college.example", "ann");
        PostStatusActivity a = Robolectric.buildActivity(PostStatusActivity.class).setup().get();
        a.findViewById(R.id.iv_video).performClick();
        // Without the camera feature the video icon only toasts and starts nothing; recordVideo
        // below would otherwise find the wrong next intent.
        assertEquals("Your device doesn't support camera", ShadowToast.getTextOfLatestToast());

        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA, true);
        a.findViewById(R.id.iv_video).performClick();
        recordVideo(a);
        assertEquals(View.VISIBLE, a.findViewById(R.id.rl_statusVideoLayout).getVisibility());

        ((TextView) a.findViewById(R.id.et_status)).setText("Watch this");
        a.findViewById(R.id.tv_done).performClick();
        waitFor(a::isFinishing);
        Store.Post p = onlyPost();
        assertEquals("Watch this", p.title);
        // The post carries the text as its title and a video path, and no images.
        assertFalse(p.video.isEmpty());
        assertTrue(p.images.isEmpty());
    }

    @Test
    public void statusCheckInSendsThePickedPlaceAddedAgainAfterItWasEditedOut() {
        logIn("ann@college.example", "ann");
        Location here = new Location("test");
        here.setLatitude(40.7128);
        here.setLongitude(-74.0060);
        // The location is set before the screen is built, so the check-in has coordinates to look
        // up places for.
        EmBazaarApplicationGlobal.setLocation(here);
        PostStatusActivity a = Robolectric.buildActivity(PostStatusActivity.class).setup().get();
        TextView status = a.findViewById(R.id.et_status);
        status.setText("Studying");
        a.findViewById(R.id.iv_checkIn).performClick();
        // The place list comes back asynchronously, so the test waits for its dialog before
        // choosing the first place.
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        choose(0);
        // Picking a place appends " - <name>." to the status text; here "Studying" becomes
        // "Studying - Central Library.".
        assertEquals("Studying - Central Library.", status.getText().toString());
        // With the place edited out of the text, picking again adds it again.
        status.setText("Studying");
        a.findViewById(R.id.iv_checkIn).performClick();
        choose(0);
        // The second pick yields the same text as the first, with the place appended once to the
        // plain "Studying".
        assertEquals("Studying - Central Library.", status.getText().toString());

        a.findViewById(R.id.tv_done).performClick();
        waitFor(a::isFinishing);
        Store.Post p = onlyPost();
        assertEquals("Central Library", p.locName);
        // The post carries the picked place's name and its id in locName and fsid.
        assertEquals("p1", p.fsid);
    }

    // ------------------------------------------------------------------ bazaar

    @Test
    public void bazaarItemOfEachSubType() throws Exception {
        // Four bazaar posts, one of each sub type; the asserts at the end read them in the order
        // they were added, so they rely on store.posts iterating in insertion order.
        logIn("ann@college.example", "ann");
        File png = pngFile();
        // sale
        PostBazaarActivity a = bazaarForm("Desk lamp", 0, png);
        ((EditText) a.findViewById(R.id.et_price)).setText("25");
        // Sale is the default sub type, so no radio button is set; the price "25" is stored as
        // "$25".
        postBazaar(a);
        // rent, with a rent type
        a = bazaarForm("Bike", 3, png);
        ((RadioButton) a.findViewById(R.id.rb_rent)).setChecked(true);
        ((EditText) a.findViewById(R.id.et_price)).setText("10");
        a.findViewById(R.id.tv_renttype).performClick();
        // Index 1 of the rent-type list is stored as rentType "Week".
        choose(1);
        postBazaar(a);
        // trade
        a = bazaarForm("Calculus book", 0, png);
        ((RadioButton) a.findViewById(R.id.rb_trade)).setChecked(true);
        ((EditText) a.findViewById(R.id.et_tradeFor)).setText("Physics book");
        // A trade post sends the wanted item in tradeFor and an empty price.
        postBazaar(a);
        // free
        a = bazaarForm("Old chair", 2, png);
        ((RadioButton) a.findViewById(R.id.rb_free)).setChecked(true);
        postBazaar(a);

        // Category indexes 0, 3, 0 and 2 come back as Books, Clothing, Books and Furniture, and
        // sub types as "1" sale, "2" rent, "3" trade, "4" free.
        synchronized (backend.store) {
            List<Store.Post> posts = new ArrayList<>(backend.store.posts.values());
            assertEquals(4, posts.size());
            assertPost(posts.get(0), "1", "Books", "$25", "", "");
            assertPost(posts.get(1), "2", "Clothing", "$10", "Week", "");
            assertPost(posts.get(2), "3", "Books", "", "", "Physics book");
            assertPost(posts.get(3), "4", "Furniture", "", "", "");
            for (Store.Post p : posts) assertEquals(1, p.images.size());
        }
    }

    @Test
    public void bazaarValidationMessagesComeInOrder() throws Exception {
        logIn("ann@college.example", "ann");
        // Each step below fixes only the fault just reported, so the messages show the order in
        // which the form is checked: title, category, price, trade item, details, media.
        PostBazaarActivity a = Robolectric.buildActivity(PostBazaarActivity.class).setup().get();
        assertEquals("Please provide a title for your item", postBazaarMessage(a));
        ((EditText) a.findViewById(R.id.et_titleBaz)).setText("Desk lamp");
        assertEquals("Please choose a category", postBazaarMessage(a));
        a.findViewById(R.id.ll_cat).performClick();
        choose(1);
        assertEquals("Please fill price of your item", postBazaarMessage(a));
        ((RadioButton) a.findViewById(R.id.rb_trade)).setChecked(true);
        // Once trade is chosen, the missing price is no longer reported; the missing trade item
        // is.
        assertEquals("Please provide an item you want to trade for", postBazaarMessage(a));
        ((RadioButton) a.findViewById(R.id.rb_sale)).setChecked(true);
        ((EditText) a.findViewById(R.id.et_price)).setText("25");
        assertEquals("Please provide details for your item", postBazaarMessage(a));
        ((EditText) a.findViewById(R.id.et_detailBaz)).setText("Bright");
        assertEquals("Please add a video or pics of your item", postBazaarMessage(a));
        // Every attempt above was refused, so nothing reached the store.
        synchronized (backend.store) {
            assertTrue(backend.store.posts.isEmpty());
        }
    }

    // ------------------------------------------------------------------ event

    @Test
    public void eventWithDateTimesWeeklyRepeatPriceAndPlace() {
        logIn("ann@college.example", "ann");
        Location here = new Location("test");
        here.setLatitude(40.7135);
        here.setLongitude(-74.0071);
        EmBazaarApplicationGlobal.setLocation(here);
        PostEventActivity a = Robolectric.buildActivity(PostEventActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_titleEvent)).setText("Open mic");

        a.findViewById(R.id.tv_date).performClick();
        DatePickerDialog date = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero, so month 0 is January; it is shown as "Jan/05/2031"
        // and sent as "2031-01-05".
        date.updateDate(2031, 0, 5);
        press(date, DialogInterface.BUTTON_POSITIVE);
        assertEquals("Jan/05/2031", ((TextView) a.findViewById(R.id.tv_date)).getText().toString());
        a.findViewById(R.id.tv_startTime).performClick();
        // Hour 14, minute 5 is shown in 12-hour form as "02:05 PM" and sent in 24-hour form as
        // "14:05:00".
        pickTime(14, 5);
        a.findViewById(R.id.tv_endTime).performClick();
        pickTime(16, 30);
        assertEquals("02:05 PM", ((TextView) a.findViewById(R.id.tv_startTime)).getText().toString());

        // The time picker is itself an AlertDialog; remembering it lets the wait below tell when
        // the places dialog, loaded asynchronously, has replaced it.
        AlertDialog timeDialog = ShadowAlertDialog.getLatestAlertDialog();
        a.findViewById(R.id.iv_locations).performClick();
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != timeDialog);
        choose(0);
        assertEquals("Student Union Cafe", ((EditText) a.findViewById(R.id.et_place)).getText().toString());

        a.findViewById(R.id.tv_repeat).performClick();
        // Index 0 of the repeat list is "Weekly", which opens the week-day dialog kept as days.
        choose(0);
        AlertDialog days = ShadowAlertDialog.getLatestAlertDialog();
        a.findViewById(R.id.bt_post).performClick();
        // Posting a weekly event with no day ticked is refused.
        assertEquals("Please choose a week day to repeat event", ShadowToast.getTextOfLatestToast());
        shadowOf(days).clickOnItem(1);
        shadowOf(days).clickOnItem(3);
        // Days 1 and 3 are sent as the JSON array of their indexes, ["1","3"].
        press(days, DialogInterface.BUTTON_POSITIVE);
        a.findViewById(R.id.bt_post).performClick();
        assertEquals("Please select price option", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.tv_price).performClick();
        // Index 1 of the price list is sent as isPaid "Paid"; before a pick, posting is refused
        // with the toast above.
        choose(1);
        ((EditText) a.findViewById(R.id.et_detailsEvent)).setText("Bring a song");
        ((ToggleButton) a.findViewById(R.id.tb_fb)).setChecked(true);
        ((ToggleButton) a.findViewById(R.id.tb_fb)).setChecked(false);

        a.findViewById(R.id.bt_post).performClick();
        waitFor(a::isFinishing);
        // The Facebook toggle ended off, so no Facebook "published" toast may have appeared.
        assertFalse(ShadowToast.showedToast(app.getString(R.string.facebook_post_published)));
        Store.Post p = onlyPost();
        assertEquals("Open mic", p.title);
        assertEquals("2031-01-05", p.eventDate);
        assertEquals("14:05:00", p.eventTime);
        assertEquals("16:30:00", p.eventEndTime);
        assertEquals("Student Union Cafe", p.eventLocation);
        assertEquals("Weekly", p.eventRepeat);
        assertEquals("[\"1\",\"3\"]", p.eventRepeatDays);
        assertEquals("Paid", p.isPaid);
    }

    // ------------------------------------------------------------------ poll

    @Test
    public void pollNeedsTwoOptionsAndTakesUpToFive() {
        logIn("ann@college.example", "ann");
        PostPollActivity a = Robolectric.buildActivity(PostPollActivity.class).setup().get();
        LinearLayout options = a.findViewById(R.id.ll_options);
        ((EditText) a.findViewById(R.id.et_question)).setText("Best study spot?");
        ((EditText) options.getChildAt(0)).setText("Library");
        // One filled option is refused; the question alone is not enough.
        a.findViewById(R.id.bt_post).performClick();
        assertEquals("Please add atleast 2 options", ShadowToast.getTextOfLatestToast());

        // Three taps leave five option fields, and the add link is hidden once there are five.
        for (int i = 0; i < 3; i++) a.findViewById(R.id.tv_addOption).performClick();
        assertEquals(5, options.getChildCount());
        assertEquals(View.GONE, a.findViewById(R.id.tv_addOption).getVisibility());
        String[] names = {"Library", "Cafe", "Dorm", "Park", "Lab"};
        for (int i = 0; i < 5; i++) ((EditText) options.getChildAt(i)).setText(names[i]);
        a.findViewById(R.id.bt_post).performClick();
        waitFor(a::isFinishing);
        Store.Post p = onlyPost();
        assertEquals("Best study spot?", p.title);
        // The five answers are sent in the order of their fields.
        assertEquals(Arrays.asList(names), p.options);
    }

    // ------------------------------------------------------------------ helpers

    private Store.Post onlyPost() {
        // The post count is checked under the store's lock, which the test also takes whenever it
        // reads the store.
        synchronized (backend.store) {
            assertEquals(1, backend.store.posts.size());
            return backend.store.posts.values().iterator().next();
        }
    }

    // Compares the five bazaar-specific fields; an empty string is expected where a sub type
    // leaves a field unset.
    private static void assertPost(Store.Post p, String subType, String category, String price, String rentType, String tradeFor) {
        assertEquals(subType, p.subType);
        assertEquals(category, p.category);
        assertEquals(price, p.price);
        assertEquals(rentType, p.rentType);
        assertEquals(tradeFor, p.tradeFor);
    }

    /** A bazaar form with the title, the category at that index, details and one photo. */
    private PostBazaarActivity bazaarForm(String title, int category, File png) {
        // The photo is picked last, so the Gallery/Camera/Cancel choice opened by tv_picText is
        // the latest dialog when pickPhotoFromGallery answers it.
        PostBazaarActivity a = Robolectric.buildActivity(PostBazaarActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_titleBaz)).setText(title);
        a.findViewById(R.id.ll_cat).performClick();
        choose(category);
        ((EditText) a.findViewById(R.id.et_detailBaz)).setText("Good condition");
        a.findViewById(R.id.tv_picText).performClick();
        pickPhotoFromGallery(a, png);
        return a;
    }

    private static void postBazaar(PostBazaarActivity a) {
        a.findViewById(R.id.bt_post).performClick();
        // A successful post finishes the screen, so finishing is the sign that the post went
        // through.
        waitFor(a::isFinishing);
    }

    private static String postBazaarMessage(PostBazaarActivity a) {
        // With toasts reset, a click that shows no toast returns null instead of an earlier
        // message.
        ShadowToast.reset();
        a.findViewById(R.id.bt_post).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    private static void pickTime(int hour, int minute) {
        // The latest dialog is the time picker opened by the click just before this call.
        TimePickerDialog time = (TimePickerDialog) ShadowDialog.getLatestDialog();
        time.updateTime(hour, minute);
        press(time, DialogInterface.BUTTON_POSITIVE);
    }

    /** Picks an item of the latest list dialog. */
    static void choose(int index) {
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(index);
        // Item clicks deliver their effects through the main looper, so it is drained before the
        // caller reads the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses a dialog button; the dialog tells its listener through the main looper. */
    static void press(AlertDialog dialog, int which) {
        // The main looper is drained afterwards so that the listener's work, such as updating a
        // field, is done before the caller checks it.
        dialog.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** With the Gallery/Camera/Cancel choice showing: the gallery hands back the file, then the editor. */
    static void pickPhotoFromGallery(Activity a, File photo) {
        // Index 0 is Gallery; the screen then starts ACTION_PICK, answered with the file's Uri as
        // data.
        choose(0);
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
        // After a gallery pick the screen opens the photo editor, whose answer the next helper
        // delivers.
        runEditor(a);
    }

    /** The photo editor the screen just started hands its picture back. */
    static void runEditor(Activity a) {
        // The editor is built from the intent the screen sent it, and its result code and intent
        // are passed back to the screen unchanged.
        Intent edit = shadowOf(a).getNextStartedActivity();
        assertEquals(FeatherActivity.class.getName(), edit.getComponent().getClassName());
        FeatherActivity editor = Robolectric.buildActivity(FeatherActivity.class, edit).setup().get();
        shadowOf(a).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
    }

    /** With the recorder just started for result: records, stops and uses the video. */
    static void recordVideo(Activity a) throws Exception {
        // Storage is mounted so the recorder can make a file to record into.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        Intent record = shadowOf(a).getNextStartedActivity();
        assertEquals(RecordVideoPostsActivity.class.getName(), record.getComponent().getClassName());
        RecordVideoPostsActivity recorder = Robolectric.buildActivity(RecordVideoPostsActivity.class, record).setup().get();
        // The first tap starts recording, which shows the timer; the second stops it, and send
        // finishes the recorder with RESULT_OK and the file path under "videopath".
        recorder.findViewById(R.id.record_play_pause).performClick();
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.recordtime).getVisibility());
        recorder.findViewById(R.id.record_play_pause).performClick();
        recorder.findViewById(R.id.iv_send).performClick();
        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        String path = shadowOf(recorder).getResultIntent().getStringExtra("videopath");
        assertNotNull(path);
        // The camera's output: the shadowed recorder writes none.
        Files.write(new File(path).toPath(), new byte[]{0, 0, 0, 24, 'f', 't', 'y', 'p'});
        // The recorder's own result code and intent are relayed to the posting screen, as the
        // platform would.
        shadowOf(a).receiveResult(record, shadowOf(recorder).getResultCode(), shadowOf(recorder).getResultIntent());
    }

    static File pngFile() throws Exception {
        // The temp PNG is deleted when the JVM exits; a 40 by 30 image is enough for the screens
        // to take as a picture.
        File f = File.createTempFile("photo", ".png");
        f.deleteOnExit();
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", f);
        return f;
    }

    /** The texts shown by a view and its descendants. */
    static List<String> texts(View v) {
        List<String> out = new ArrayList<>();
        // Depth first, each node's own text before its children's, so the list follows the view
        // tree's order.
        if (v instanceof TextView) out.add(((TextView) v).getText().toString());
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) out.addAll(texts(((ViewGroup) v).getChildAt(i)));
        return out;
    }

    /** Removes the first of two pictures, then changes the second: the change shows where it was tapped. */
    static void removeFirstThenChangeSecond(Activity a, File png) {
        // Tapping a shown picture opens its menu; index 1 removes it, and index 0 on the second
        // picture asks for a new one.
        a.findViewById(R.id.image1).performClick();
        choose(1);
        a.findViewById(R.id.image2).performClick();
        choose(0);
        pickPhotoFromGallery(a, png);
        // The removed first slot stays hidden and the second stays shown, so the new picture took
        // the tapped place and did not refill the freed one.
        assertEquals(View.GONE, a.findViewById(R.id.image1).getVisibility());
        assertEquals(View.VISIBLE, a.findViewById(R.id.image2).getVisibility());
    }

    /** With the Gallery/Camera/Cancel choice showing and no storage: the camera opens with no file to fill, and its answer adds nothing. */
    static void cameraWithoutStorage(Activity a) {
        // With storage unmounted, choosing the camera still starts ACTION_IMAGE_CAPTURE, but there
        // is no output file to fill.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_UNMOUNTED);
        choose(1);
        Intent camera = shadowOf(a).getNextStartedActivity();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // Whatever started next before the camera answered must still be next after it, so the
        // answer starts no editor and adds no picture.
        Intent before = shadowOf(a).peekNextStartedActivity();
        shadowOf(a).receiveResult(camera, Activity.RESULT_OK, null);
        assertSame(before, shadowOf(a).peekNextStartedActivity());
    }

    @Test
    public void bazaarPictureChangedAfterARemovalStaysInItsPlace() throws Exception {
        logIn("ann@college.example", "ann");
        File png = pngFile();
        // bazaarForm already adds one photo and the second pick adds another, giving the two
        // pictures the helper needs.
        PostBazaarActivity a = bazaarForm("Desk lamp", 0, png);
        a.findViewById(R.id.tv_picText).performClick();
        pickPhotoFromGallery(a, png);
        removeFirstThenChangeSecond(a, png);
        ((EditText) a.findViewById(R.id.et_price)).setText("25");
        postBazaar(a);
        // After one removal and one change, the post carries a single image.
        assertEquals(1, onlyPost().images.size());
    }

    @Test
    public void eventPicturesWithoutStorageForTheCameraAndAfterARemoval() throws Exception {
        logIn("ann@college.example", "ann");
        PostEventActivity a = Robolectric.buildActivity(PostEventActivity.class).setup().get();
        a.findViewById(R.id.tv_pic).performClick();
        // The camera without storage comes first, so the two gallery picks that follow fill the
        // first two slots.
        cameraWithoutStorage(a);

        File png = pngFile();
        for (int i = 0; i < 2; i++) {
            a.findViewById(R.id.tv_pic).performClick();
            pickPhotoFromGallery(a, png);
        }
        removeFirstThenChangeSecond(a, png);
    }
}
