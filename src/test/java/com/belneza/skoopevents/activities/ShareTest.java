/*
 * Robolectric tests that a post from the status or bazaar screen reaches the checked sharing
 * services, and that a refused Tumblr sign-in on the poll screen is undone. Tumblr calls go to a
 * TumblrServer started before each test and stopped after it, and its address is handed to the app
 * in the skoop.tumblr.url system property. registerApp decides whether that server accepts the
 * app's consumer key. Checking the Tumblr toggle starts TumblrLoginActivity for a result, and
 * signInToTumblr drives that screen through the authorize redirect and then returns its result to
 * the posting screen. Posts the server received are read under a lock on the server object.
 */
package com.belneza.skoopevents.activities;

import static com.belneza.skoopevents.activities.PostingTest.choose;
import static com.belneza.skoopevents.activities.PostingTest.pickPhotoFromGallery;
import static com.belneza.skoopevents.activities.PostingTest.pngFile;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belneza.skoopevents.AppTestBase;
import com.belneza.skoopevents.R;
import com.belneza.skoopevents.constants.EmBazaarConstants;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;

import tumblr.TumblrServer;

/**
 * A new post shared to Facebook and Twitter (nostra13 stand-ins) and to Tumblr, signed in
 * through TumblrLoginActivity against the stand-in of Tumblr's service.
 */
@Config(shadows = PostingTest.ShadowGallery.class)
public class ShareTest extends AppTestBase {

    /**
     * A new server is created for each test by startTumblr, and its posts list is read only inside
     * synchronized (tumblr) blocks.
     */
    private TumblrServer tumblr;

    @Before
    public void startTumblr() {
        tumblr = TumblrServer.start(0, "annblog");
        // This is set before any activity is built, so the app's Tumblr requests go to this test's
        // server.
        System.setProperty("skoop.tumblr.url", tumblr.baseUrl());
    }

    @After
    public void stopTumblr() {
        // The property is cleared before the server stops, so no later test is left pointing at a
        // closed address.
        System.clearProperty("skoop.tumblr.url");
        tumblr.stop();
    }

    @Test
    public void statusSharedToFacebookTwitterAndTumblr() {
        // Without this the server refuses the app's key and sign-in fails, as the last test shows.
        registerApp();
        logIn("ann@college.example", "ann");
        PostStatusActivity a = Robolectric.buildActivity(PostStatusActivity.class).setup().get();
        ((ToggleButton) a.findViewById(R.id.tb_fb)).setChecked(true);
        ((ToggleButton) a.findViewById(R.id.tb_twitter)).setChecked(true);
        ((ToggleButton) a.findViewById(R.id.tb_tumblr)).setChecked(true);
        // This must come directly after the Tumblr toggle, because the helper takes the next
        // activity started for a result and expects it to be the login screen.
        signInToTumblr(a);
        assertTrue(TumblrLoginActivity.isConnected(app));

        ((TextView) a.findViewById(R.id.et_status)).setText("Hello campus");
        a.findViewById(R.id.tv_done).performClick();
        // The Tumblr post reaches the server in the background, so the post count is waited on
        // before the Facebook and Twitter toasts are checked.
        waitFor(() -> tumblrPosts() == 1);
        assertTrue(ShadowToast.showedToast(app.getString(R.string.facebook_post_published)));
        assertTrue(ShadowToast.showedToast(app.getString(R.string.twitter_post_published)));
        // This uses the same lock as tumblrPosts.
        synchronized (tumblr) {
            TumblrServer.Post p = tumblr.posts.get(0);
            assertEquals("annblog", p.blog);
            assertEquals("text", p.type);
            assertEquals("Hello campus", p.text);
        }

        // A city switch logs out of Tumblr as signing out does, so turning it on signs in again.
        SettingsActivity settings = Robolectric.buildActivity(SettingsActivity.class).setup().get();
        settings.findViewById(R.id.tvChangeCity).performClick();
        ListView cities = ShadowDialog.getLatestDialog().findViewById(R.id.lvCities);
        // The city list is filled after the dialog opens, so its four entries are waited for
        // before entry 1 is tapped.
        waitFor(() -> cities.getAdapter().getCount() == 4);
        shadowOf(cities).performItemClick(1);
        // The toast names the city at index 1, and waiting for it ensures the switch is done
        // before the next screen opens.
        waitFor(() -> "You will see feeds now from Harbor University".equals(ShadowToast.getTextOfLatestToast()));
        PostStatusActivity next = Robolectric.buildActivity(PostStatusActivity.class).setup().get();
        ((ToggleButton) next.findViewById(R.id.tb_tumblr)).setChecked(true);
        // The helper asserts that a fresh login screen was started, which shows that the city
        // switch cleared the Tumblr connection.
        signInToTumblr(next);
        ((TextView) next.findViewById(R.id.et_status)).setText("Hello harbor");
        next.findViewById(R.id.tv_done).performClick();
        // There are now two posts: the one from before the switch and this one.
        waitFor(() -> tumblrPosts() == 2);
    }

    @Test
    public void bazaarPhotoGoesToTumblrAsAPhotoPost() throws Exception {
        registerApp();
        logIn("ann@college.example", "ann");
        File png = pngFile();
        PostBazaarActivity a = Robolectric.buildActivity(PostBazaarActivity.class).setup().get();
        ((EditText) a.findViewById(R.id.et_titleBaz)).setText("Desk lamp");
        a.findViewById(R.id.ll_cat).performClick();
        // This picks the first category in the chooser that the category row opened.
        choose(0);
        ((EditText) a.findViewById(R.id.et_price)).setText("25");
        ((EditText) a.findViewById(R.id.et_detailBaz)).setText("Bright");
        a.findViewById(R.id.tv_picText).performClick();
        // The PNG is handed to the gallery shadow configured on this class as the picture the tap
        // asked for.
        pickPhotoFromGallery(a, png);
        ((ToggleButton) a.findViewById(R.id.tb_tumblr)).setChecked(true);
        // Sign-in comes before Twitter is toggled, because it consumes the pending login start
        // from the Tumblr toggle.
        signInToTumblr(a);
        ((ToggleButton) a.findViewById(R.id.tb_twitter)).setChecked(true);
        ((ToggleButton) a.findViewById(R.id.tb_twitter)).setChecked(false);

        // Twitter was switched on and then off again, so the post must not reach it, and the
        // absence of the Twitter toast below checks that.
        a.findViewById(R.id.bt_post).performClick();
        waitFor(() -> tumblrPosts() == 1);
        assertFalse(ShadowToast.showedToast(app.getString(R.string.twitter_post_published)));
        synchronized (tumblr) {
            TumblrServer.Post p = tumblr.posts.get(0);
            assertEquals("photo", p.type);
            // The caption is built from the item title, not from the detail text.
            assertEquals("Check out Desk lamp on the Skoop bazaar.", p.text);
            assertTrue(p.data.length > 0);
        }
    }

    @Test
    public void refusedTumblrSignInUnchecksTheToggle() {
        // The service does not know the app's consumer key.
        logIn("ann@college.example", "ann");
        PostPollActivity a = Robolectric.buildActivity(PostPollActivity.class).setup().get();
        ToggleButton toggle = a.findViewById(R.id.tb_tumblr);
        toggle.setChecked(true);
        // The same intent is handed back below together with the screen's result.
        Intent login = shadowOf(a).getNextStartedActivity();
        TumblrLoginActivity screen = Robolectric.buildActivity(TumblrLoginActivity.class, login).setup().get();
        waitFor(screen::isFinishing);
        // The login screen ends itself with the failure code.
        assertEquals(TumblrLoginActivity.RESULT_TUMBLR_LOGIN_FAILED, shadowOf(screen).getResultCode());

        // Delivering this result is what unchecks the toggle and shows the failure toast on the
        // poll screen.
        shadowOf(a).receiveResult(login, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        assertFalse(toggle.isChecked());
        assertEquals("Login Failed..please try again later.", ShadowToast.getTextOfLatestToast());
        assertFalse(TumblrLoginActivity.isConnected(app));
    }

    // ------------------------------------------------------------------ helpers

    private void registerApp() {
        // The key and secret come from the app's own string resources, so the server accepts the
        // app's requests.
        tumblr.addConsumer(app.getString(R.string.tumblr_consumer_key), app.getString(R.string.tumblr_consumer_secret));
    }

    /**
     * The count is read inside the lock, and the waitFor checks call it repeatedly while posts
     * arrive.
     */
    private int tumblrPosts() {
        synchronized (tumblr) {
            return tumblr.posts.size();
        }
    }

    /**
     * With the Tumblr login just started by the screen: the WebView's authorize page sends the
     * browser on to the callback address, which the login screen catches; its result goes back.
     */
    private static void signInToTumblr(Activity a) {
        // This throws a NullPointerException if nothing was started for a result, for example when
        // a toggle did not start a login.
        ShadowActivity.IntentForResult started = shadowOf(a).getNextStartedActivityForResult();
        Intent login = started.intent;
        assertEquals(TumblrLoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(EmBazaarConstants.REQUEST_CODE_TUMBLR_LOGIN, started.requestCode);
        TumblrLoginActivity screen = Robolectric.buildActivity(TumblrLoginActivity.class, login).setup().get();
        WebView web = screen.findViewById(R.id.wv_tumblrLogin);
        // The authorize address is loaded after setup returns, so the check waits until the
        // WebView records one.
        waitFor(() -> shadowOf(web).getLastLoadedUrl() != null);
        // Robolectric's WebView records URLs without fetching them, so the server's redirect is
        // read here by hand.
        String callback = redirectOf(shadowOf(web).getLastLoadedUrl());
        assertTrue(callback.startsWith(EmBazaarConstants.TUMBLR_CALLBACK_URL));
        // The callback is handed to the screen's WebViewClient as a browser would hand it; true
        // means the screen took the URL over instead of loading it.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
        waitFor(screen::isFinishing);
        assertEquals(TumblrLoginActivity.RESULT_TUMBLR_LOGIN_SUCCESS, shadowOf(screen).getResultCode());
        // The original intent is returned with the screen's code and data, so the posting screen
        // receives the result as it would after a real login.
        shadowOf(a).receiveResult(login, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** What a browser loading the page is sent on to. */
    private static String redirectOf(String url) {
        try {
            HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
            // Redirects are not followed, so the 302 status and its Location header stay visible.
            c.setInstanceFollowRedirects(false);
            assertEquals(302, c.getResponseCode());
            String location = c.getHeaderField("Location");
            c.disconnect();
            return location;
        } catch (Exception e) {
            // Checked exceptions from the connection become an AssertionError; a failed
            // assertEquals throws an Error, which this catch does not intercept.
            throw new AssertionError(e);
        }
    }
}
