/*
 * Shows one user's profile: onCreate reads the "user_id" extra and shows the chat button only when
 * that id is not the stored own id. It then calls getUserDetails, which fetches the profile
 * through the REST client and fills the image and text views from the callback. The root layout is
 * made visible only in the success callback, after the fields are filled. The progress dialog is
 * dismissed on both success and failure. With no connection the screen shows a toast and finishes
 * at once. onClick opens chat, goes back, or dials the shown number, and onPause clears the stored
 * chat ids.
 */
package com.belneza.skoopevents.activities;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.connection.ConnectionDetector;
import com.belneza.skoopevents.connection.RestClient;
import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;
import com.belneza.skoopevents.pojo.Profile;
import com.belneza.skoopevents.pojo.UserProfilePojo;
import com.belneza.skoopevents.utilities.CircleTransformation;
import com.belneza.skoopevents.utilities.PrefsManager;
import com.belneza.skoopevents.utilities.TransparentProgressDialog;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class UserProfileActivity extends Activity implements View.OnClickListener
{

	private ImageView						iv_userPic, iv_back, iv_right;
	private TextView						tv_username, tv_genderAge, tv_univEmail, tv_univName;
	private TextView						tv_phoneNo, tv_userDesc, tv_heading;

	private LinearLayout					ll_root;

	private PrefsManager					mPrefsManager;

	private Picasso							picassoImageLoader;

	private int								userImageWidth;

	private ConnectionDetector				cd;

	/**
	 * Starts as "" so the equals check in onCreate and the chat intent never get null when the
	 * extra is absent.
	 */
	private String							user_id	= "";

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// Android requires requestWindowFeature before setContentView and throws if it comes
		// after.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.user_profile_activity_layout);

		// Get tracker.
		((EmBazaarApplicationGlobal) getApplication()).getTracker(EmBazaarApplicationGlobal.TrackerName.APP_TRACKER);

		cd = new ConnectionDetector(UserProfileActivity.this);
		picassoImageLoader = Picasso.with(UserProfileActivity.this);
		mPrefsManager = new PrefsManager(UserProfileActivity.this);
		// Used as both the width and the height parameter of the image request, so the server is
		// asked for a square image that CircleTransformation then crops round.
		userImageWidth = (int) getResources().getDimension(R.dimen.sign_up_screen_user_image_width);

		ll_root = (LinearLayout) findViewById(R.id.ll_root);
		iv_userPic = (ImageView) findViewById(R.id.iv_userPic);
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);

		tv_username = (TextView) findViewById(R.id.tv_userName);
		tv_genderAge = (TextView) findViewById(R.id.tv_user_GenderandAge);
		tv_univEmail = (TextView) findViewById(R.id.tv_userProfile_univEmail);
		tv_univName = (TextView) findViewById(R.id.tv_userProfile_univName);
		tv_phoneNo = (TextView) findViewById(R.id.tv_userProfile_phoneNumber);
		tv_userDesc = (TextView) findViewById(R.id.tv_userProfile_description);
		tv_heading = (TextView) findViewById(R.id.tv_heading);

		// The default is replaced only when the extra is present.
		if (getIntent().getStringExtra("user_id") != null)
			user_id = getIntent().getStringExtra("user_id");

		// On your own profile the chat button is hidden, since iv_right opens a chat with user_id.
		if (user_id.equals(mPrefsManager.getUserId()))
		{
			iv_right.setVisibility(View.GONE);
		}
		else
		{
			iv_right.setVisibility(View.VISIBLE);
		}

		// Called before the listeners are set; when offline it finishes the activity, and the
		// listeners are still attached afterwards.
		getUserDetails();

		iv_back.setOnClickListener(this);
		iv_right.setOnClickListener(this);
		tv_phoneNo.setOnClickListener(this);
	}

	private void getUserDetails()
	{
		if (cd.isConnectingToInternet())
		{

			final TransparentProgressDialog pDialog = new TransparentProgressDialog(UserProfileActivity.this);
			// Not cancelable, so the user waits until a callback dismisses it on success or
			// failure.
			pDialog.setCancelable(false);
			pDialog.show();

			RestClient.get().getUserDetails(user_id, new Callback<UserProfilePojo>()
			{

				@Override
				public void success(UserProfilePojo userProfilePojo, Response arg1)
				{

					try
					{
						// Only "1" fills the views. Any other value skips to the lines below,
						// which still show the root layout and dismiss the dialog.
						if (userProfilePojo.getSucces().equals("1"))
						{
							Profile profile = userProfilePojo.getProfile();

							// The size parameters are joined with "&", which fits an image URL
							// that already carries a query string. The placeholder shows until the
							// load finishes.
							picassoImageLoader.load(profile.getImage() + "&w=" + userImageWidth + "&h=" + userImageWidth + "&zc=1").placeholder(R.drawable.dp_big).transform(new CircleTransformation()).into(iv_userPic);

							tv_username.setText(profile.getUsername());
							tv_heading.setText(profile.getUsername());
							// An empty dob or "0000-00-00" shows the gender alone. Otherwise the
							// text reads, for example, gender + " | 23 years old".
							if (profile.getDob().isEmpty() || profile.getDob().equals("0000-00-00"))
							{
								tv_genderAge.setText(profile.getGender());
							}
							else
							{
								tv_genderAge.setText(profile.getGender() + " | " + getAge(profile.getDob()) + " years old");
							}

							tv_univEmail.setText(profile.getEmail());
							tv_univName.setText(profile.getC_name());
							tv_phoneNo.setText(profile.getPhone());
							tv_userDesc.setText(profile.getBio());
						}

					}
					catch (Exception e)
					{
						e.printStackTrace();
					}

					// Runs even when filling the views threw, because the try block catches every
					// Exception, so a reply always ends the dialog.
					ll_root.setVisibility(View.VISIBLE);
					pDialog.dismiss();
				}

				@Override
				public void failure(RetrofitError arg0)
				{
					pDialog.dismiss();
					cd.showRetrofitErrorToast();
				}
			});
		}
		else
		{
			Toast.makeText(UserProfileActivity.this, "Please check your internet connection", Toast.LENGTH_LONG).show();
			// Zero animations make the activity close without a transition.
			finish();
			overridePendingTransition(0, 0);
		}
	}

	/**
	 * Subtracts the birth year from the current year, then takes one off when this year's birthday
	 * has not come yet. Example: the years differ by 24, the month is the same, and the birthday
	 * falls on the 15th while today is the 10th; 15 > 10, so the result is "23". If parsing fails,
	 * year stays 0 and "0" is returned.
	 */
	private String getAge(String dob)
	{
		int year = 0;

		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

		Date date = null;
		try
		{
			date = sdf.parse(dob);

			Calendar dateOfBirth = Calendar.getInstance();
			dateOfBirth.setTime(date);

			Calendar today = Calendar.getInstance();

			year = today.get(Calendar.YEAR) - dateOfBirth.get(Calendar.YEAR);

			// A later birth month means the birthday is still ahead this year.
			if (dateOfBirth.get(Calendar.MONTH) > today.get(Calendar.MONTH))
			{
				year--;
			}
			else if (dateOfBirth.get(Calendar.MONTH) == today.get(Calendar.MONTH) && dateOfBirth.get(Calendar.DAY_OF_MONTH) > today.get(Calendar.DAY_OF_MONTH))
			{
				year--;
			}
		}
		catch (ParseException e1)
		{
			e1.printStackTrace();
		}
		catch (Exception e2)
		{
			e2.printStackTrace();
		}
		return Integer.toString(year);
	}

	@Override
	public void onClick(View arg0)
	{
		Intent i;
		switch (arg0.getId())
		{
		case R.id.iv_right:
			i = new Intent(UserProfileActivity.this, ChatActivity.class);
			// The username comes from the displayed text. If the profile never loaded, it is
			// whatever the layout holds.
			i.putExtra("friend_id", user_id);
			i.putExtra("username", tv_username.getText().toString());
			startActivity(i);
			overridePendingTransition(0, 0);
			break;
		case R.id.iv_back:
			finish();
			overridePendingTransition(0, 0);
			break;
		case R.id.tv_userProfile_phoneNumber:

			// ACTION_DIAL only opens the dialer with the number filled in; it places no call. An
			// empty field does nothing.
			if (!tv_phoneNo.getText().toString().equals(""))
			{
				try
				{
					startActivity(new Intent(Intent.ACTION_DIAL).setData(Uri.parse("tel:" + tv_phoneNo.getText().toString())));
				}
				catch (Exception e)
				{
					e.printStackTrace();
				}
			}

			break;

		default:
			break;
		}
	}

	@Override
	protected void onStart()
	{
		super.onStart();
		// Start and stop are reported in pairs, so the analytics library can track time spent on
		// this screen.
		GoogleAnalytics.getInstance(UserProfileActivity.this).reportActivityStart(this);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		GoogleAnalytics.getInstance(UserProfileActivity.this).reportActivityStop(this);
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Each pause resets the stored personal-chat friend id and group-chat group id to empty.
		mPrefsManager.saveInPersonalChatFriendId("");
		mPrefsManager.saveInGroupChatGroupId("");
	}
}
