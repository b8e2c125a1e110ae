/*
 * Shows a row of invite buttons and sends each tap down one sharing path. The Facebook invite
 * button opens a Facebook SDK read session. Its status callback and the shared count field decide
 * when the app-request dialog opens, and onActivityResult must pass results on to the active
 * session so that login can finish. The SMS button opens the messaging composer. Every other
 * button calls checkForApp and then share_screen or share_gmail. These look up the activities that
 * accept text/plain ACTION_SEND and launch the first one whose class name contains the given
 * substring.
 */
package com.belneza.skoopevents.fragments;

import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.connection.ConnectionDetector;
import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.Session;
import com.facebook.SessionLoginBehavior;
import com.facebook.SessionState;
import com.facebook.widget.WebDialog;

import java.util.Arrays;
import java.util.List;

public class InviteFragment extends Fragment implements View.OnClickListener {

	private ImageView ivFbInvite, ivFbPost, ivTweet, ivEmail, ivSms, ivWatsapp;

	/**
	 * Goes up by one on each opened-session callback and is set back to 0 once the request dialog
	 * has been shown or has failed, or once email permission has been asked for. The dialog opens
	 * only when the count is exactly 1.
	 */
	private int count = 0;

	/**
	 * One instance is shared by every session this fragment opens, so all logins report to the
	 * same inner callback and so to the same count.
	 */
	private Session.StatusCallback statusCallback = new SessionStatusCallback();


	/**
	 * Set only in onCreateView, so the click handlers rely on the view having been created first.
	 */
	private ConnectionDetector cd;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// With no parent container no view is built, so cd and the click listeners stay unset.
		if (container == null) {
			return null;
		} else {
			// attachToRoot is false because the fragment manager adds the returned view to the
			// container itself.
			View view = inflater.inflate(R.layout.invite_fragment_layout, container, false);
			cd = new ConnectionDetector(getActivity());
			ivFbInvite = (ImageView) view.findViewById(R.id.iv_fb_invite);
			ivFbPost = (ImageView) view.findViewById(R.id.iv_fb_invite_post);
			ivTweet = (ImageView) view.findViewById(R.id.iv_tweet_invite);
			ivSms = (ImageView) view.findViewById(R.id.iv_sms_invite);
			ivEmail = (ImageView) view.findViewById(R.id.iv_email_invite);
			ivWatsapp = (ImageView) view.findViewById(R.id.iv_watsapp_invite);
			ivFbInvite.setOnClickListener(this);
			ivFbPost.setOnClickListener(this);
			ivTweet.setOnClickListener(this);
			ivSms.setOnClickListener(this);
			ivEmail.setOnClickListener(this);
			ivWatsapp.setOnClickListener(this);
			return view;
		}
	}

	@Override
	public void onClick(View arg0) {
		// Each third-party branch checks that the app is installed before it checks connectivity,
		// so a missing app gives a toast even when offline. The SMS branch checks neither.
		switch (arg0.getId()) {

			case R.id.iv_fb_invite:
				try {
					if (cd.isConnectingToInternet()) {
						onClickFbLogin();
					} else {
						cd.showNoInternetDialog();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case R.id.iv_fb_invite_post:
				// The same substring goes to checkForApp and share_screen, because both match it
				// against activity class names in the same way.
				if (checkForApp("facebook")) {
					if (cd.isConnectingToInternet()) {
						share_screen("facebook");
					} else {
						cd.showNoInternetDialog();
					}
				} else {
					Toast.makeText(getActivity(), "You don't have Facebook app installed", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.iv_tweet_invite:
				if (checkForApp("twitter")) {
					if (cd.isConnectingToInternet()) {
						share_screen("twitter");
					} else {
						cd.showNoInternetDialog();
					}
				} else {
					Toast.makeText(getActivity(), "You don't have Twitter app installed", Toast.LENGTH_SHORT).show();
				}
				break;
			case R.id.iv_sms_invite:
				msgIntent();
				break;

			case R.id.iv_watsapp_invite:
				if (checkForApp("com.whatsapp")) {
					if (cd.isConnectingToInternet()) {
						share_screen("com.whatsapp");
					} else {
						cd.showNoInternetDialog();
					}
				} else {
					Toast.makeText(getActivity(), "You don't have Whatsapp installed", Toast.LENGTH_SHORT).show();
				}
				break;

			case R.id.iv_email_invite:
				if (checkForApp("com.google.android.gm")) {
					if (cd.isConnectingToInternet()) {
						share_gmail("com.google.android.gm");
					} else {
						cd.showNoInternetDialog();
					}
				} else {
					Toast.makeText(getActivity(), "You don't have Email app installed", Toast.LENGTH_SHORT).show();
				}
				break;
			default:
				break;
		}

	}

	/**
	 * A new Session is built on each tap rather than reusing the active one. SUPPRESS_SSO forces
	 * the web login dialog instead of a login through an installed app. The OpenRequest is built
	 * from this fragment, so the login result comes back to this fragment's onActivityResult.
	 */
	private void onClickFbLogin() {
		try {
			Session session = new Session(getActivity());

			session.openForRead(new Session.OpenRequest(this)
					.setCallback(statusCallback)
					.setLoginBehavior(SessionLoginBehavior.SUPPRESS_SSO));
			// Making it the active session is what lets onActivityResult and inviteFriends find it
			// later.
			Session.setActiveSession(session);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	private void inviteFriends() {
		// Reads the session stored by onClickFbLogin; the dialog opens only if that session is
		// already open.
		Session session = Session.getActiveSession();
		if (session.isOpened())
			sendRequestDialog();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		try {
			// Passing the result on lets the SDK finish the web login or the permission request
			// and then fire the status callback. If there is no active session, the call throws
			// and the exception is only printed.
			Session.getActiveSession().onActivityResult(getActivity(), requestCode, resultCode, data);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private class SessionStatusCallback implements Session.StatusCallback {
		@Override
		public void call(Session session, SessionState state, Exception exception) {
			try {
				// Failed-login and closed states fall through without changing count and only
				// reach the count check below.
				if (session.isOpened() && session != null) {
					count++;
					// Read permission for email is requested only when it is missing. The request
					// leads to another opened callback, which counts from 0 again and so shows the
					// dialog in place of this one.
					List<String> PERMISSIONS = Arrays.asList("email");
					if (!session.getPermissions().containsAll(PERMISSIONS)) {
						Session.NewPermissionsRequest newPermissionsRequest =
								new Session.NewPermissionsRequest(
										getActivity(),
										PERMISSIONS);
						session.requestNewReadPermissions(newPermissionsRequest);
						count = 0;
					}
				} else if (state == SessionState.CLOSED_LOGIN_FAILED) {
				} else if (state == SessionState.CLOSED) {
				}
				// only the first opened callback with email permission shows the invite dialog
				if (count == 1) {
					inviteFriends();
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	private void sendRequestDialog() {
		try {
			Bundle params = new Bundle();
			// Every invite sent through this dialog carries this same fixed message.
			params.putString("message", "Learn how to make your Android apps social");

			WebDialog requestsDialog = (new WebDialog.RequestsDialogBuilder(getActivity(),
					Session.getActiveSession(),
					params))
					.setOnCompleteListener(new WebDialog.OnCompleteListener() {

						@Override
						public void onComplete(Bundle values, FacebookException error) {
							// A cancel or any other error is dropped without feedback. The toast
							// appears only when the returned bundle holds a "request" value.
							if (error != null) {
								if (error instanceof FacebookOperationCanceledException) {
								}
							} else {
								final String requestId = values.getString("request");
								if (requestId != null) {
									Toast.makeText(getActivity(), "Your Facebook invites are on their way.", Toast.LENGTH_SHORT).show();
								}
							}
						}

					})
					.build();
			requestsDialog.show();
			// Resetting count here, and in the catch, lets the next opened-session callback bring
			// count back to 1 and show another dialog.
			count = 0;
		} catch (Exception e) {
			count = 0;
			e.printStackTrace();
		}
	}

	private void msgIntent() {
		try {
			String message = "I just joined Skoop, the unofficial social network for my city. I saved a ton of time just using Skoop instead of searching for things to do. Get the app and join me. No ads, just Skoop! \ninvite-app.example/city";

			Intent sendIntent = new Intent(Intent.ACTION_VIEW);
			// An "sms:" URI with no number opens the composer with no recipient; the text is
			// passed in the "sms_body" extra.
			sendIntent.setData(Uri.parse("sms:"));
			sendIntent.putExtra("sms_body", message);
			startActivity(sendIntent);
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	/**
	 * Returns true as soon as one text/plain ACTION_SEND activity has a class name containing
	 * sharingapp. The break keeps c at 0 or 1, and any exception leaves the result false. For
	 * example, "com.google.android.gm" matches any class name that contains that package prefix.
	 */
	public boolean checkForApp(String sharingapp) {
		int c = 0;
		boolean myBool = false;
		try {
			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			final PackageManager pm = getActivity().getApplicationContext().getPackageManager();
			List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);
			for (ResolveInfo app : activityList) {
				if ((app.activityInfo.name).contains(sharingapp)) {
					c++;
					break;
				}
			}
			if (c == 1) {
				myBool = true;
			} else {
				myBool = false;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		return myBool;
	}

	public void share_screen(String sharingapp) {

		String message = "";
		try {
			// The "twitter" target gets a shorter message with hashtags; every other target gets
			// the general message.
			if (sharingapp.equals("twitter")) {

				message = "Your city, our app. I just got #Skoop, the unofficial social network for #citylife. One city, one source, all #Skoop. NEVER miss free events or news again. Join me!\ninvite-app.example/city";

			} else {

				message = "I just joined Skoop, the unofficial social network for my city. I saved a ton of time just using Skoop instead of searching for things to do. Get the app and join me. No ads, just Skoop!\ninvite-app.example/city";
			}


			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, message);

			final PackageManager pm = getActivity().getApplicationContext().getPackageManager();
			List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);

			// Only the first matching activity is launched. Setting the component makes the intent
			// explicit, so no chooser appears. If nothing matches, the method returns without any
			// feedback.
			for (final ResolveInfo app : activityList) {
				if ((app.activityInfo.name).contains(sharingapp)) {
					final ActivityInfo activity = app.activityInfo;
					final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
					shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					shareIntent.setComponent(name);
					startActivity(shareIntent);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Uses the same lookup and launch as share_screen, but adds a fixed subject line along with a
	 * longer body.
	 */
	public void share_gmail(String sharingapp) {

		try {


			String subjects = "";

			String text = "Hey there! I'm using Skoop which is the unofficial social network for our city! NEVER go searching for accounts to follow, pages to like or groups to join for city specific breaking news. Just grab Skoop from the app store and sign up for free where people like you and me are sharing things to do in our city. From free concerts to cool parties to celeb sightings, it's all here. Meet me on Skoop and let's get this party started! One city. One source. All Skoop.\ninvite-app.example/city";

			subjects = "One city, one source, all Skoop. I got it and so should you. Get it free for Android + Iphone + Ipad";


			Intent shareIntent = new Intent(android.content.Intent.ACTION_SEND);
			shareIntent.setType("text/plain");
			shareIntent.putExtra(android.content.Intent.EXTRA_SUBJECT, subjects);
			shareIntent.putExtra(android.content.Intent.EXTRA_TEXT, text);

			final PackageManager pm = getActivity().getApplicationContext().getPackageManager();
			List<ResolveInfo> activityList = pm.queryIntentActivities(shareIntent, 0);

			for (final ResolveInfo app : activityList) {
				if ((app.activityInfo.name).contains(sharingapp)) {
					final ActivityInfo activity = app.activityInfo;
					final ComponentName name = new ComponentName(activity.applicationInfo.packageName, activity.name);
					shareIntent.addCategory(Intent.CATEGORY_LAUNCHER);
					shareIntent.setComponent(name);
					startActivity(shareIntent);
					break;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
