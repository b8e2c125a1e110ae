/*
 * Tests the home screen's invite tab. The SMS button starts an SMS view intent, a share button
 * sends to a share target the package manager reports as installed, and a share button with no
 * installed target shows a toast. The Facebook invite should finish with a confirmation toast,
 * including when the email permission is only granted later.
 */
package com.belneza.skoopevents.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.ResolveInfo;
import android.view.View;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.fragments.InviteFragment;

import com.facebook.Session;

import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

/** The invite tab of HeartBeatActivity. */
public class InviteTabTest extends HomeTestBase {

    @Test
    public void theInviteGoesOutBySmsAndToAnInstalledShareTarget() {
        logIn("me@college.example", "me");
        // A resolve entry registered for text/plain send intents makes the package manager report
        // this share app as installed.
        ResolveInfo twitter = new ResolveInfo();
        twitter.activityInfo = new ActivityInfo();
        twitter.activityInfo.name = "com.twitter.composer.ComposerActivity";
        twitter.activityInfo.packageName = "com.twitter.android";
        twitter.activityInfo.applicationInfo = new ApplicationInfo();
        twitter.activityInfo.applicationInfo.packageName = "com.twitter.android";
        shadowOf(app.getPackageManager()).addResolveInfoForIntent(
                new Intent(Intent.ACTION_SEND).setType("text/plain"), twitter);

        HeartBeatActivity home = startHome();
        View tab = tab(home, InviteFragment.class).getView();

        // The SMS invite opens an empty sms: address with the invite text as its body.
        tab.findViewById(R.id.iv_sms_invite).performClick();
        Intent sms = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, sms.getAction());
        assertEquals("sms:", sms.getDataString());
        assertTrue(sms.getStringExtra("sms_body").startsWith("I just joined Skoop"));

        // The share intent must name the registered component exactly, so it targets that app
        // rather than opening a chooser.
        tab.findViewById(R.id.iv_tweet_invite).performClick();
        Intent tweet = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, tweet.getAction());
        assertEquals("com.twitter.composer.ComposerActivity", tweet.getComponent().getClassName());
        assertTrue(tweet.getStringExtra(Intent.EXTRA_TEXT).contains("#Skoop"));

        // No resolve entry was added for this target, so nothing starts and the user is told the
        // app is missing.
        tab.findViewById(R.id.iv_watsapp_invite).performClick();
        assertEquals(null, shadowOf(home).getNextStartedActivity());
        assertEquals("You don't have Whatsapp installed", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void theFacebookInviteSignsInAndSendsTheRequests() {
        logIn("me@college.example", "me");
        HeartBeatActivity home = startHome();
        tab(home, InviteFragment.class).getView().findViewById(R.id.iv_fb_invite).performClick();
        // Sign-in and the requests complete asynchronously, so the test waits for the confirmation
        // toast.
        waitFor(() -> "Your Facebook invites are on their way.".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void withoutTheEmailPermissionTheInviteIsSentOnceItIsGranted() {
        logIn("me@college.example", "me");
        HeartBeatActivity home = startHome();
        // The toast count is taken before the tap, to show that one toast, not two, follows the
        // grant.
        int toasts = ShadowToast.shownToastCount();
        tab(home, InviteFragment.class).getView().findViewById(R.id.iv_fb_invite).performClick();
        // A first sign-in grants the basic permissions only.
        Session.getActiveSession().getPermissions().remove("email");
        idle();
        assertEquals("Your Facebook invites are on their way.", ShadowToast.getTextOfLatestToast());
        // Exactly one new toast means the invite was sent once, after the permission was granted,
        // and not also before.
        assertEquals(toasts + 1, ShadowToast.shownToastCount());
    }
}
