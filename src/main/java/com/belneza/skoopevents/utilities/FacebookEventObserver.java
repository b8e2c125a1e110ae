/*
 * Three listener fields are added to and removed from the library's static FacebookEvents
 * registries by registerListeners and unregisterListeners. Every callback goes through
 * showToastOnUIThread, which reads the activity from a weak reference and posts the toast to that
 * activity's UI thread.
 */
package com.belneza.skoopevents.utilities;

import android.app.Activity;
import android.widget.Toast;

import com.belneza.skoopevents.R;
import com.nostra13.socialsharing.common.AuthListener;
import com.nostra13.socialsharing.common.LogoutListener;
import com.nostra13.socialsharing.common.PostListener;
import com.nostra13.socialsharing.facebook.FacebookEvents;

import java.lang.ref.Reference;
import java.lang.ref.WeakReference;

/**
 * Shows a short toast on the registered activity for Facebook auth, post and logout events from the
 * socialsharing library.
 */
public class FacebookEventObserver {

	private AuthListener authListener = new AuthListener() {

		@Override public void onAuthSucceed() {
			showToastOnUIThread(R.string.toast_facebook_auth_success);
		}

		@Override public void onAuthFail(String error) {
			showToastOnUIThread(R.string.toast_facebook_auth_fail);
		}

	};

	private PostListener postListener = new PostListener() {

		@Override public void onPostPublishingFailed() {
			showToastOnUIThread(R.string.facebook_post_publishing_failed);
		}

		@Override public void onPostPublished() {
			showToastOnUIThread(R.string.facebook_post_published);
		}

	};

	private LogoutListener logoutListener = new LogoutListener() {

		@Override public void onLogoutComplete() {
			showToastOnUIThread(R.string.facebook_logged_out);
		}

	};

	/**
	 * This starts as an empty weak reference, so events arriving before registerListeners show
	 * nothing. Holding the activity weakly means the observer does not keep it alive.
	 */
	private Reference<Activity> context = new WeakReference<Activity>(null);

	private FacebookEventObserver() {
	}

	public static FacebookEventObserver newInstance() {
		return new FacebookEventObserver();
	}

	/**
	 * The event is dropped silently when no activity is held or it has been collected or cleared.
	 * runOnUiThread lets the toast be shown whatever thread delivers the callback.
	 */
	private void showToastOnUIThread(final int textRes) {
		final Activity curActivity = context.get();
		if (curActivity != null) {
			curActivity.runOnUiThread(new Runnable() {

				@Override public void run() {
					Toast.makeText(curActivity, textRes, Toast.LENGTH_SHORT).show();
				}
			});
		}
	}

	/**
	 * Pair each call with unregisterListeners. The listeners are added through static
	 * FacebookEvents methods, so they outlive this activity unless removed.
	 */
	public void registerListeners(Activity context) {
		// This replaces any activity held from an earlier call.
		this.context = new WeakReference<Activity>(context);
		FacebookEvents.addAuthListener(authListener);
		FacebookEvents.addPostListener(postListener);
		FacebookEvents.addLogoutListener(logoutListener);
	}

	public void unregisterListeners() {
		// The activity is cleared first, so an event delivered while the listeners are being
		// removed shows no toast.
		context.clear();
		FacebookEvents.removeAuthListener(authListener);
		FacebookEvents.removePostListener(postListener);
		FacebookEvents.removeLogoutListener(logoutListener);
	}
}
