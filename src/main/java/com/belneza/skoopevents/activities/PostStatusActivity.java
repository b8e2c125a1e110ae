/*
 * Lets the user compose a status post from text, one photo or one video, and an optional check-in
 * place, upload it as a multipart request, and then re-share it to Facebook, Twitter or Tumblr.
 * Media arrive through onActivityResult: gallery and camera photos pass through the
 * FeatherActivity editor, and getFile downsamples, rotates and re-encodes the result into
 * imageFile, while a recorded video sets videoFile and a background thread writes thumbnailFile.
 * Picking one kind of media clears the other. The share toggles set flags in onCheckedChanged once
 * authorization succeeds, and postStatus reads those flags only after the server accepts the post.
 * The bottom navigation entries start another screen and finish this one.
 */
package com.belneza.skoopevents.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Typeface;
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;
import android.widget.VideoView;

import com.aviary.android.feather.sdk.FeatherActivity;
import com.belneza.skoopevents.R;
import com.belneza.skoopevents.connection.ConnectionDetector;
import com.belneza.skoopevents.connection.RestClient;
import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;
import com.belneza.skoopevents.constants.EmBazaarConstants;
import com.belneza.skoopevents.pojo.LocationData;
import com.belneza.skoopevents.pojo.LocationsPojo;
import com.belneza.skoopevents.pojo.PostItemPojo;
import com.belneza.skoopevents.utilities.CheckInEditText;
import com.belneza.skoopevents.utilities.FacebookEventObserver;
import com.belneza.skoopevents.utilities.PrefsManager;
import com.belneza.skoopevents.utilities.TransparentProgressDialog;
import com.belneza.skoopevents.utilities.TwitterEventObserver;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.nostra13.socialsharing.common.AuthListener;
import com.nostra13.socialsharing.facebook.FacebookFacade;
import com.nostra13.socialsharing.twitter.TwitterFacade;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public class PostStatusActivity extends Activity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
	private ImageView iv_image, iv_video, iv_checkIn, iv_statusImage, iv_play;
	private TextView tv_stat, tv_post, tv_heading, tv_cancel, tv_msgsCount, tv_alertsCount;
	private RelativeLayout rl_videoLayout;
	private CheckInEditText et_status;
	private LinearLayout ll_heartbeatLayout, ll_postLayout, ll_alertsLayout, ll_msgsLayout, ll_settingsLayout,ll_bazaar,ll_poll,ll_event;
	private ToggleButton tb_fb, tb_twitter, tb_tumblr;
	private VideoView vv_statusVideo;
	/**
	 * Holds three kinds of path: the camera output file chosen before the camera launches, the
	 * recorded video path, and the edited image path read in getFile. The most recent assignment
	 * wins.
	 */
	private String picturePath;
	public static final String TAG = "PostStatusActivity";
	/**
	 * After a media pick, at most one of imageFile and videoFile is non-null. thumbnailFile is
	 * filled in later by a background thread, so it can still be null when a video post is sent.
	 */
	private File imageFile, thumbnailFile, videoFile;
	private PrefsManager mPrefsManager;
	/**
	 * Decoded, downsampled and upright bitmap that is shown in the preview and written to
	 * imageFile.
	 */
	private Bitmap bMapRotate;
	/**
	 * orientation is the EXIF orientation of the last edited image. It is only assigned when the
	 * EXIF read succeeds. width is the shorter screen side, used to make the media previews
	 * square.
	 */
	private int orientation, width;
	private ConnectionDetector cd;
	private TransparentProgressDialog pDialog;
	private FacebookFacade facebook;
	private TwitterFacade twitter;
	/**
	 * locationList and locationNamesArray run in parallel: dialog item i shows
	 * locationNamesArray[i] and maps back to locationList.get(i).
	 */
	private List<LocationData> locationList = new ArrayList<LocationData>();
	private String[] locationNamesArray;
	/**
	 * Name of the last checked-in place. When it is non-null, the status text may end in " -
	 * name.", and postStatus adds the location parts. It is reset in the upload success callback.
	 */
	private String locationName;
	/**
	 * A flag becomes true only after that network's authorization is confirmed, and unchecking its
	 * toggle clears it.
	 */
	private boolean isFacebookShare = false, isTwitterShare = false, isTumblrShare = false;
	private FacebookEventObserver facebookEventObserver;
	private TwitterEventObserver twitterEventObserver;
	/**
	 * A single label-to-link action, keyed by the app name, that is passed to the Facebook
	 * text-only publish.
	 */
	private Map<String, String> actionsMap;
	/**
	 * Id of the picked place. It is sent as "fsid" and, even without text or media, counts as
	 * enough content to post.
	 */
	private String fs_id;

	/**
	 * Builds the helpers this screen depends on before initialise binds the views.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before setContentView, or Android throws when the feature
		// is requested after content is added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.post_status_layout);
		EmBazaarApplicationGlobal app = (EmBazaarApplicationGlobal) getApplication();
		app.getTracker(EmBazaarApplicationGlobal.TrackerName.APP_TRACKER);

		mPrefsManager = new PrefsManager(this);
		// Computed before initialise because initialise sizes both preview views with it.
		width = getScreenWidth();
		cd = new ConnectionDetector(this);
		// Non-cancelable so the user cannot dismiss it while a request runs. Each callback path
		// dismisses it.
		pDialog = new TransparentProgressDialog(PostStatusActivity.this);
		pDialog.setCancelable(false);
		facebook = new FacebookFacade(this, getResources().getString(R.string.app_id));
		facebookEventObserver = FacebookEventObserver.newInstance();
		twitterEventObserver = TwitterEventObserver.newInstance();
		
		actionsMap = new HashMap<String, String>();
		actionsMap.put(getResources().getString(R.string.app_name),"https://play.google.com/store/apps/details?id=com.belneza.skoopevents");
		
		// The facades are created here, before any toggle can fire, because onCheckedChanged calls
		// them directly.
		twitter = new TwitterFacade(this, getResources().getString(R.string.twitter_apikey), getResources().getString(R.string.twitter_secretkey));
		initialise();
	}

	/**
	 * Badge counts are reread on every resume, so counts changed on other screens appear on
	 * return. A count of zero or less hides the badge.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		if (mPrefsManager.getAlertsCount() > 0) {
			tv_alertsCount.setVisibility(View.VISIBLE);
			tv_alertsCount.setText(String.valueOf(mPrefsManager.getAlertsCount()));
		} else
			tv_alertsCount.setVisibility(View.GONE);
		if (mPrefsManager.getMessagesCount() > 0) {
			tv_msgsCount.setVisibility(View.VISIBLE);
			tv_msgsCount.setText(String.valueOf(mPrefsManager.getMessagesCount()));
		} else
			tv_msgsCount.setVisibility(View.GONE);
	}

	/**
	 * Binds every view and makes the image preview and video layout squares of side width. It
	 * marks the post tab as active and routes all clicks and toggle changes to this activity.
	 */
	private void initialise() {

		tv_alertsCount = (TextView) findViewById(R.id.tv_alertsCount);
		tv_msgsCount = (TextView) findViewById(R.id.tv_msgsCount);
		tb_fb = (ToggleButton) findViewById(R.id.tb_fb);
		tb_twitter = (ToggleButton) findViewById(R.id.tb_twitter);
		tb_tumblr = (ToggleButton) findViewById(R.id.tb_tumblr);

		rl_videoLayout = (RelativeLayout) findViewById(R.id.rl_statusVideoLayout);
		rl_videoLayout.getLayoutParams().width = width;
		rl_videoLayout.getLayoutParams().height = width;

		ll_heartbeatLayout = (LinearLayout) findViewById(R.id.ll_heartbeatLayout);
		ll_postLayout = (LinearLayout) findViewById(R.id.ll_postLayout);
		// Paints the post tab as selected, matching the pressed icon and blue text set on tv_stat
		// below.
		ll_postLayout.setBackgroundResource(R.color.blue_color_dark);
		ll_alertsLayout = (LinearLayout) findViewById(R.id.ll_alertsLayout);
		ll_msgsLayout = (LinearLayout) findViewById(R.id.ll_msgsLayout);
		ll_settingsLayout = (LinearLayout) findViewById(R.id.ll_settingsLayout);
		ll_bazaar=(LinearLayout) findViewById(R.id.ll_bazaar);
		ll_event=(LinearLayout) findViewById(R.id.ll_event);
		ll_poll=(LinearLayout) findViewById(R.id.ll_poll);

		iv_image = (ImageView) findViewById(R.id.iv_image);
		iv_video = (ImageView) findViewById(R.id.iv_video);
		iv_checkIn = (ImageView) findViewById(R.id.iv_checkIn);
		iv_statusImage = (ImageView) findViewById(R.id.iv_statusImage);
		iv_play = (ImageView) findViewById(R.id.iv_play);

		et_status = (CheckInEditText) findViewById(R.id.et_status);
		tv_heading = (TextView) findViewById(R.id.tv_heading);
		tv_stat = (TextView) findViewById(R.id.tv_stat);
		tv_post = (TextView) findViewById(R.id.tv_done);
		tv_cancel = (TextView) findViewById(R.id.tv_cancel);

		tv_post.setVisibility(View.VISIBLE);
		tv_heading.setText("Status");
		vv_statusVideo = (VideoView) findViewById(R.id.vv_statusVideo);

		iv_statusImage.getLayoutParams().height = width;
		iv_statusImage.getLayoutParams().width = width;

		tv_stat.setTextColor(getResources().getColor(R.color.blue_color));
		tv_stat.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.btn_post_status_pressed), null, null, null);

		ll_heartbeatLayout.setOnClickListener(this);
		ll_alertsLayout.setOnClickListener(this);
		ll_msgsLayout.setOnClickListener(this);
		ll_settingsLayout.setOnClickListener(this);
		ll_bazaar.setOnClickListener(this);
		ll_event.setOnClickListener(this);
		ll_poll.setOnClickListener(this);

		iv_image.setOnClickListener(this);
		iv_video.setOnClickListener(this);
		iv_checkIn.setOnClickListener(this);
		tv_post.setOnClickListener(this);
		tv_cancel.setOnClickListener(this);
		iv_play.setOnClickListener(this);
		tb_fb.setOnCheckedChangeListener(this);
		tb_twitter.setOnCheckedChangeListener(this);
		tb_tumblr.setOnCheckedChangeListener(this);

		// When playback ends, the play overlay comes back so the user can replay. Tapping it hides
		// the overlay and restarts the video.
		vv_statusVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

			@Override
			public void onCompletion(MediaPlayer mp) {

				iv_play.setVisibility(View.VISIBLE);
			}
		});
	}

	/**
	 * Dispatches on the clicked view's id. Navigation entries start another screen with no
	 * transition animation and call finish so this screen leaves the back stack.
	 */
	@Override
	public void onClick(View view) {

		switch (view.getId()) {
		case R.id.iv_play:
			iv_play.setVisibility(View.GONE);
			vv_statusVideo.start();
			break;
		case R.id.ll_heartbeatLayout:
			startActivity(new Intent(PostStatusActivity.this, HeartBeatActivity.class));
			overridePendingTransition(0, 0);
			finish();
			break;
		case R.id.ll_alertsLayout:
			startActivity(new Intent(PostStatusActivity.this, AlertsActivity.class));
			overridePendingTransition(0, 0);
			finish();
			break;
		case R.id.ll_msgsLayout:
			startActivity(new Intent(PostStatusActivity.this, MessagesActivity.class));
			overridePendingTransition(0, 0);
			finish();
			break;
		case R.id.ll_settingsLayout:
			startActivity(new Intent(PostStatusActivity.this, SettingsActivity.class));
			overridePendingTransition(0, 0);
			finish();
			break;
		// recreate rebuilds the activity, so the fields holding media files, the location and the
		// share flags start again from their initial values.
		case R.id.tv_cancel:
			recreate();
			break;
		case R.id.iv_image:
			AlertPictureOptions();
			break;
		// Needs a camera feature. The recorder returns its file path in the "videopath" extra
		// under CAMERA_CAPTURE_VIDEO.
		case R.id.iv_video:
			if (isDeviceSupportCamera()) {
				Intent intent = new Intent(PostStatusActivity.this, RecordVideoPostsActivity.class);
				startActivityForResult(intent, EmBazaarConstants.CAMERA_CAPTURE_VIDEO);
			} else
				Toast.makeText(PostStatusActivity.this, "Your device doesn't support camera", Toast.LENGTH_LONG).show();
			break;
		// A check-in needs connectivity and a last known location from EmBazaarApplicationGlobal.
		// Without a location, the settings prompt is shown instead of a request.
		case R.id.iv_checkIn:
			if (cd.isConnectingToInternet()) {
				if (EmBazaarApplicationGlobal.getLocation() != null) {
					pDialog.show();
					RestClient.get().getLocations(Double.toString(EmBazaarApplicationGlobal.getLocation().getLatitude()), Double
							.toString(EmBazaarApplicationGlobal.getLocation().getLongitude()), new Callback<LocationsPojo>() {

						@Override
						public void success(LocationsPojo locationsPojo, Response response) {

							try {
								// Only a success value of "1" fills the list. Any exception in
								// parsing, such as a null success field, is printed and swallowed,
								// and the dialog is still dismissed below.
								if (locationsPojo.getSuccess().equals("1")) {
									locationList.clear();
									locationList.addAll(locationsPojo.getLocations());
									locationNamesArray = new String[locationList.size()];
									for (int i = 0; i < locationList.size(); i++) {
										locationNamesArray[i] = locationList.get(i).getName();
									}
									// The picker opens only when at least one place came back, so
									// an empty result closes the progress dialog without any
									// prompt.
									if (locationNamesArray != null && locationNamesArray.length > 0) {
										showLocationsAlert();
									}
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
							pDialog.dismiss();
						}

						@Override
						public void failure(RetrofitError error) {

							pDialog.dismiss();
							cd.showRetrofitErrorToast();
						}
					});
				} else
					showSettingsAlert();
			} else
				cd.showNoInternetDialog();
			break;
		
		case R.id.ll_bazaar:
			startActivity(new Intent(PostStatusActivity.this, PostBazaarActivity.class));
			overridePendingTransition(0, 0);
			finish();
			
			break;
		case R.id.ll_event:
			startActivity(new Intent(PostStatusActivity.this, PostEventActivity.class));
			overridePendingTransition(0, 0);
			finish();
		
			break;
		case R.id.ll_poll:
			startActivity(new Intent(PostStatusActivity.this, PostPollActivity.class));
			overridePendingTransition(0, 0);
			finish();
		
			break;
			
		// Posting needs at least one of: an image, a video, a picked place id, or non-blank text.
		// For example, three spaces with no media or place is rejected with the toast.
		case R.id.tv_done:
			if (imageFile == null && videoFile == null && fs_id == null && et_status.getText().toString().trim().length() <= 0) {
				Toast.makeText(PostStatusActivity.this, "Hoo you tryin' to fool? Write some text before posting", Toast.LENGTH_LONG).show();
			} else {
				if (cd.isConnectingToInternet())
					postStatus();
				else
					cd.showNoInternetDialog();
			}
			break;
		}
	}

	/**
	 * Builds a multipart body with user, college, trimmed text and timezone, then adds one media
	 * kind and the optional location. After the server answers "1", it publishes to each selected
	 * network and moves to HeartBeatActivity.
	 */
	private void postStatus() {

		try {
			pDialog.show();
			MultipartTypedOutput data = new MultipartTypedOutput();
			data.addPart("user_id", new TypedString(mPrefsManager.getUserId()));
			data.addPart("college_id", new TypedString(mPrefsManager.getCollegeId()));
			data.addPart("title", new TypedString(et_status.getText().toString().trim()));
			data.addPart("timezone", new TypedString(EmBazaarApplicationGlobal.getGMT()));
			
			// An image wins over a video. It is sent as "image0" with image_count "1", since only
			// one image is ever held.
			if (imageFile != null) {
				data.addPart("image_count", new TypedString("1"));
				data.addPart("image0", new TypedFile("image/jpg", imageFile));
			} else if (videoFile != null) {
				data.addPart("video", new TypedFile("video/mp4", videoFile));
				// The thumbnail part is left out whenever the thumbnail thread has not yet
				// assigned thumbnailFile.
				if (thumbnailFile != null)
					data.addPart("thumbnail", new TypedFile("image/jpg", thumbnailFile));
			}
			// locationName and fs_id are set together in showLocationsAlert, so checking one
			// covers both parts.
			if (locationName != null) {
				data.addPart("location_name", new TypedString(locationName));
				data.addPart("fsid",new TypedString(fs_id));
			}

			RestClient.get().postStatus(data, new Callback<PostItemPojo>() {

				@Override
				public void success(final PostItemPojo postItemPojo, Response response) {

					try {
						// Sharing waits for server success because the share text and share URL
						// come from the server response.
						if (postItemPojo.getSuccess().equals("1")) {
							Toast.makeText(PostStatusActivity.this, "Successfully posted", Toast.LENGTH_SHORT).show();
							tv_cancel.setVisibility(View.GONE);
							// Facebook receives the raw image bytes, the raw video bytes, or a
							// text message with the app name, caption and actionsMap, in that
							// order of precedence.
							if (isFacebookShare) {
								if (imageFile != null) {
									// readFileToByteArray loads the whole file into memory. An
									// IOException here skips the remaining shares and the
									// navigation, but locationName is still reset and the dialog
									// is still dismissed.
									facebook.publishImage(FileUtils.readFileToByteArray(imageFile), postItemPojo.getShare_text());
								} else if (videoFile != null) {
									facebook.publishVideo(FileUtils.readFileToByteArray(videoFile), postItemPojo.getShare_text());
								} else {
									facebook.publishMessage(postItemPojo.getShare_text(), "", getResources().getString(R.string.app_name),
											"A Private Social Network", null, actionsMap);
								}
							}
							if (isTwitterShare) {
								twitter.publishMessage(postItemPojo.getShare_text() + "\n" + postItemPojo.getShare_url());
							}
							// Tumblr posting uses the stored access token and secret, and passes
							// the media file or null for text only.
							if (isTumblrShare) {
								if (imageFile != null) {
									new TumblrLoginActivity().postLink(getResources().getString(R.string.tumblr_consumer_key),
											getResources().getString(R.string.tumblr_consumer_secret), mPrefsManager.getTumblrAccessToken(),
											mPrefsManager.getTumblrAccessSecret(), postItemPojo.getShare_text(), imageFile);
								} else if (videoFile != null) {
									new TumblrLoginActivity().postLink(getResources().getString(R.string.tumblr_consumer_key),
											getResources().getString(R.string.tumblr_consumer_secret), mPrefsManager.getTumblrAccessToken(),
											mPrefsManager.getTumblrAccessSecret(), postItemPojo.getShare_text(), videoFile);
								} else {
									new TumblrLoginActivity().postLink(getResources().getString(R.string.tumblr_consumer_key),
											getResources().getString(R.string.tumblr_consumer_secret), mPrefsManager.getTumblrAccessToken(),
											mPrefsManager.getTumblrAccessSecret(), postItemPojo.getShare_text(), null);
								}
							}
							// Reached only after all selected shares are started, so those calls
							// run before finish.
							startActivity(new Intent(PostStatusActivity.this, HeartBeatActivity.class));
							overridePendingTransition(0, 0);
							finish();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					// Runs after every server reply, including a success value other than "1", so
					// a later post needs a fresh check-in to carry a location.
					locationName = null;
					pDialog.dismiss();
				}

				@Override
				public void failure(RetrofitError error) {

					pDialog.dismiss();
					cd.showRetrofitErrorToast();
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
			pDialog.dismiss();
		}
	}

	/**
	 * Shown when no location fix exists. It cannot be cancelled by tapping outside, so the user
	 * must choose between opening the system location settings and closing it.
	 */
	private void showSettingsAlert() {

		AlertDialog.Builder alertDialog = new AlertDialog.Builder(PostStatusActivity.this);
		alertDialog.setTitle("Enable location settings");
		alertDialog.setCancelable(false);
		alertDialog.setMessage("You should enable your location settings for sharing your location..!!");
		alertDialog.setPositiveButton("Settings", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
				startActivity(intent);
			}
		});

		alertDialog.setNegativeButton("Cancel", new DialogInterface.OnClickListener() {

			public void onClick(DialogInterface dialog, int which) {

				dialog.cancel();
			}
		});

		alertDialog.show();
	}

	/**
	 * Item indexes map to actions: 0 opens the gallery picker, 1 the camera, and 2 just closes the
	 * dialog.
	 */
	public void AlertPictureOptions() {

		final String arr[] = { "Gallery", "Camera", "Cancel" };
		AlertDialog.Builder builder = new AlertDialog.Builder(PostStatusActivity.this);
		builder.setItems(arr, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

				if (which == 0) {
					Intent i = new Intent(Intent.ACTION_PICK, android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(i, EmBazaarConstants.RESULT_LOAD_IMAGE);
				} else if (which == 1) {
					// The camera is given a pre-created file as EXTRA_OUTPUT, so the full-size
					// photo is written there. picturePath remembers that file because the
					// CAMERA_REQUEST branch reads picturePath rather than the returned intent. If
					// the file cannot be made, the camera still opens but its result is ignored.
					Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					try {
						File f = setUpPhotoFile();
						if (f != null) {
							picturePath = f.getAbsolutePath();
							takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
						} else {
							picturePath = null;
						}
					} catch (IOException e) {
						e.printStackTrace();
						picturePath = null;
					}
					startActivityForResult(takePictureIntent, EmBazaarConstants.CAMERA_REQUEST);
				} else if (which == 2) {
					dialog.dismiss();
				}
			}
		});
		builder.create().show();
	}

	/**
	 * Makes a uniquely named JPEG file in the parent folder of
	 * LOCAL_STORAGE_BASE_PATH_FOR_POSTED_PHOTOS. It returns null when external storage is not
	 * mounted or that folder cannot be created.
	 */
	private File setUpPhotoFile() throws IOException {

		File f = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			f = new File(EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_POSTED_PHOTOS);
			File albumF = f.getParentFile();

			if (albumF != null) {
				// mkdirs returns false when the folder already exists, so the exists check
				// separates "already there" from a real failure.
				if (!albumF.mkdirs() && !albumF.exists()) {
					Log.d("CameraSample", "failed to create directory");
					return null;
				}
			}
			// The timestamp is joined by the random digits that createTempFile adds, so two quick
			// shots still get distinct names. A null folder makes createTempFile use the system
			// temp directory.
			f = File.createTempFile("IMG_" + System.currentTimeMillis() + "_", ".jpg", albumF);

		} else {
			f = null;
			Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
		}

		return f;
	}

	/**
	 * Routes each finished child activity. Gallery and camera photos go to the editor and return
	 * under EDITED_IMAGE to getFile, a video goes straight to the preview, and Tumblr login
	 * results update the toggle and stored credentials. Any exception is printed and swallowed.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		try {
			if (requestCode == EmBazaarConstants.RESULT_LOAD_IMAGE && resultCode == Activity.RESULT_OK) {
				if (data != null) {
					// The gallery's content Uri is handed to the editor as is. Nothing is decoded
					// until the edited image comes back.
					final Uri selectedImage = data.getData();
					final Intent newIntent = new Intent(PostStatusActivity.this, FeatherActivity.class);
					newIntent.setData(selectedImage);
					newIntent.putExtra("extra-api-key-secret", "YOUR_AVIARY_API_SECRET");

					startActivityForResult(newIntent, EmBazaarConstants.EDITED_IMAGE);
				}
			} else if (requestCode == EmBazaarConstants.CAMERA_REQUEST && resultCode == Activity.RESULT_OK) {
				if (picturePath != null) {
					final Intent newIntent = new Intent(PostStatusActivity.this, FeatherActivity.class);
					newIntent.setData(Uri.parse(picturePath));
					newIntent.putExtra("extra-api-key-secret", "YOUR_AVIARY_API_SECRET");
					startActivityForResult(newIntent, EmBazaarConstants.EDITED_IMAGE);
				}

			} else if (requestCode == EmBazaarConstants.CAMERA_CAPTURE_VIDEO && resultCode == Activity.RESULT_OK) {
				// The thumbnail thread starts first so it can run while the preview is set up.
				// imageFile is cleared so the video becomes the only media, and the play overlay
				// stays hidden until playback completes.
				if (data != null && data.getStringExtra("videopath") != null) {
					picturePath = data.getStringExtra("videopath");
					if (picturePath != null) {
						getThumbNail(picturePath);
						imageFile = null;
						iv_statusImage.setVisibility(View.GONE);
						tv_cancel.setVisibility(View.VISIBLE);
						videoFile = new File(picturePath);
						rl_videoLayout.setVisibility(View.VISIBLE);
						iv_play.setVisibility(View.GONE);
						vv_statusVideo.setVideoPath(picturePath);
						vv_statusVideo.start();
					}
				}
			} else if (requestCode == EmBazaarConstants.REQUEST_CODE_TUMBLR_LOGIN) {
				if (resultCode == TumblrLoginActivity.RESULT_TUMBLR_LOGIN_SUCCESS) {
					String token_tumblr = data.getStringExtra("extra_access_token_tumblr");
					String secret_tumblr = data.getStringExtra("extra_access_token_secret_tumblr");
					if (token_tumblr != null && secret_tumblr != null) {
						isTumblrShare = true;
						mPrefsManager.saveTumblrAccessToken(token_tumblr);
						mPrefsManager.saveTumblrAccessSecret(secret_tumblr);
					}else{
						isTumblrShare = false;
						tb_tumblr.setChecked(false);
						Toast.makeText(PostStatusActivity.this, "Unable to get access token.. please try again later.", Toast.LENGTH_LONG).show();
					}
				} else if (resultCode == TumblrLoginActivity.RESULT_TUMBLR_LOGIN_FAILED) {
					tb_tumblr.setChecked(false);
					isTumblrShare = false;
					Toast.makeText(PostStatusActivity.this, "Login Failed..please try again later.", Toast.LENGTH_LONG).show();
				} else {
					tb_tumblr.setChecked(false);
					isTumblrShare = false;
				}
			} else if (resultCode == Activity.RESULT_OK && requestCode == EmBazaarConstants.EDITED_IMAGE) {
				if (data != null) {
					getFile(data.getData());
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Runs on a separate thread so that extracting a video frame and writing the JPEG do not block
	 * the UI. thumbnailFile is assigned from that thread, and a copy is also inserted into the
	 * device image gallery.
	 */
	@SuppressWarnings("deprecation")
	private void getThumbNail(final String videoPath) {

		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {

				try {
					Bitmap bmp = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
					File file = getCacheDir();
					thumbnailFile = File.createTempFile(getResources().getString(R.string.app_name), getResources().getString(R.string.app_name), file);
					OutputStream fOut = new FileOutputStream(thumbnailFile);
					// JPEG quality 85, the same as getTempFile uses for photos.
					bmp.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
					fOut.flush();
					fOut.close();
					MediaStore.Images.Media.insertImage(getContentResolver(), thumbnailFile.getAbsolutePath(), thumbnailFile.getName(), thumbnailFile
							.getName());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		t.start();
	}

	/**
	 * Uses only the path component of the Uri as a file path. It clears the video state, reads
	 * EXIF orientation, decodes a downsampled bitmap, rotates it upright, and then shows and saves
	 * it. A null path shows a fetch-problem toast.
	 */
	private void getFile(Uri uri) {

		try {
			picturePath = uri.getPath();
			if (picturePath != null) {
				try {
					videoFile = null;
					thumbnailFile = null;
					ExifInterface exif = new ExifInterface(picturePath);
					orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
				} catch (IOException e) {
					e.printStackTrace();
				}
				try {
					// This is a two-pass decode. The first pass with inJustDecodeBounds reads only
					// the dimensions without allocating pixels, and the second decodes at the
					// sample size chosen for the post_item_image_width square.
					BitmapFactory.Options options = new BitmapFactory.Options();
					options.inJustDecodeBounds = true;
					BitmapFactory.decodeFile(picturePath, options);
					int width = (int) getResources().getDimension(R.dimen.post_item_image_width);
					options.inSampleSize = calculateInSampleSize(options, width, width);
					options.inJustDecodeBounds = false;
					bMapRotate = BitmapFactory.decodeFile(picturePath, options);

					// Rotation is baked into the pixels because a bitmap re-encoded with compress
					// carries no EXIF orientation. Normal and mirrored orientations are left
					// unchanged.
					if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
						final Matrix matrix = new Matrix();
						matrix.postRotate(90);

						bMapRotate = Bitmap.createBitmap(bMapRotate, 0, 0, bMapRotate.getWidth(), bMapRotate.getHeight(), matrix, true);
					} else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
						final Matrix matrix = new Matrix();
						matrix.postRotate(270);

						bMapRotate = Bitmap.createBitmap(bMapRotate, 0, 0, bMapRotate.getWidth(), bMapRotate.getHeight(), matrix, true);

					} else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
						final Matrix matrix = new Matrix();
						matrix.postRotate(180);

						bMapRotate = Bitmap.createBitmap(bMapRotate, 0, 0, bMapRotate.getWidth(), bMapRotate.getHeight(), matrix, true);

					}
				} catch (OutOfMemoryError e) {
					bMapRotate = null;
					e.printStackTrace();
				} catch (Exception e) {
					bMapRotate = null;
					e.printStackTrace();
				}

				if (bMapRotate != null) {
					tv_cancel.setVisibility(View.VISIBLE);
					iv_statusImage.setVisibility(View.VISIBLE);
					rl_videoLayout.setVisibility(View.GONE);
					iv_statusImage.setImageBitmap(bMapRotate);
					// getTempFile can return null when writing fails. The preview still shows, but
					// the post then counts as having no image.
					imageFile = getTempFile(bMapRotate);
				} else {
					Toast.makeText(PostStatusActivity.this, "Photo size is too large.. please try again..", Toast.LENGTH_LONG).show();
				}
			} else {
				Toast.makeText(PostStatusActivity.this, "There might be some problem in fetching photo.. please try again.", Toast.LENGTH_LONG)
						.show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the largest power of two that keeps both halved dimensions above the request. For
	 * example, a 4000x3000 image with a 500x500 request halves to 2000x1500. Sample sizes 1 and 2
	 * pass the loop test, and at 4 the height gives 1500/4=375, which is not above 500, so the
	 * result is 4 and decoding gives 1000x750. An image already within bounds returns 1.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {

		final int height = options.outHeight;
		final int width = options.outWidth;
		int inSampleSize = 1;

		if (height > reqHeight || width > reqWidth) {

			final int halfHeight = height / 2;
			final int halfWidth = width / 2;

			// Calculate the largest inSampleSize value that is a power of 2 and
			// keeps both
			// height and width larger than the requested height and width.
			while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
				inSampleSize *= 2;
			}
		}
		return inSampleSize;

	}

	/**
	 * FEATURE_CAMERA reports a rear-facing camera.
	 */
	private boolean isDeviceSupportCamera() {

		if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
			// this device has a camera
			return true;
		} else {
			// no camera on this device
			return false;
		}
	}

	/**
	 * Lets the user pick one of the fetched places and writes it into the status as a styled " -
	 * name." suffix. The name and id are stored for postStatus, and the name is also published to
	 * EmBazaarApplicationGlobal.
	 */
	private void showLocationsAlert() {

		AlertDialog.Builder builder = new AlertDialog.Builder(PostStatusActivity.this);
		builder.setTitle("Select a location:");
		builder.setItems(locationNamesArray, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {

                String post;
				// A non-null locationName means the text may still end in " - <name>.", so a new
				// pick replaces that suffix instead of appending a second one. For example, "Hi -
				// Cafe." with Library picked becomes "Hi - Library.". If the user has edited the
				// suffix away, the new one is appended.
				if (locationName != null && et_status.getText().toString().contains(" - " + locationName + ".")) {
					post = et_status.getText().toString().replace(" - " + locationName + ".", " - "+locationList.get(which).getName()+".");
				} else {
					post = et_status.getText().toString() + " - "+locationList.get(which).getName()+".";
				}
				locationName = locationList.get(which).getName();
				fs_id= locationList.get(which).getId();
				// This global value is cleared again in onStop.
				EmBazaarApplicationGlobal.setLocationName(locationName);

                SpannableString ss = new SpannableString(post);
                StyleSpan styleSpan = new StyleSpan(Typeface.BOLD) {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(getResources().getColor(R.color.check_in_text_color));
						ds.setTextSize(30);
                    }
                };
                // The span covers the first occurrence of the name in the text, styled bold in the
                // check-in color at 30 pixels with no underline.
                ss.setSpan(styleSpan, post.indexOf(locationName), post.indexOf(locationName) + locationName.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                et_status.setText(ss);
                // LinkMovementMethod lets the field handle movement and taps over the styled span.
                et_status.setMovementMethod(LinkMovementMethod.getInstance());
			}
		});
		builder.create().show();
	}

	/**
	 * Returns the shorter of the two screen sides so a square preview fits in either orientation.
	 * For example, both 1080x1920 and 1920x1080 give 1080. API 13 and above use getSize, and older
	 * versions use the deprecated getWidth and getHeight.
	 */
	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	private int getScreenWidth() {

		int screenWidth = 0;
		WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
			Point size = new Point();
			display.getSize(size);
			screenWidth = size.x;
			int screenHeight = size.y;
			screenWidth = screenWidth < screenHeight ? screenWidth : screenHeight;

		} else {
			screenWidth = display.getWidth();
			int screenHeight = display.getHeight();
			screenWidth = screenWidth < screenHeight ? screenWidth : screenHeight;
		}
		return screenWidth;
	}

	/**
	 * Writes the bitmap as a quality 85 JPEG into the app cache, inserts a copy into the device
	 * image gallery, and returns the cache file. Any failure, including running out of memory,
	 * returns null.
	 */
	public File getTempFile(Bitmap bmp)

	{

		try {
			File file = getCacheDir();
			File returnFile = File.createTempFile("IMG_", ".jpg", file);
			OutputStream fOut = new FileOutputStream(returnFile);
			bmp.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
			fOut.flush();
			fOut.close();
			MediaStore.Images.Media.insertImage(getContentResolver(), returnFile.getAbsolutePath(), returnFile.getName(), returnFile.getName());
			return returnFile;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;

	}

	/**
	 * The observers are registered in onStart and unregistered in onStop, so they only listen
	 * while the screen is visible. Each register call has a matching unregister call in onStop.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		// Report the activity start to Analytics
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
		facebookEventObserver.registerListeners(this);
		twitterEventObserver.registerListeners(this);
		twitterEventObserver.registerListeners(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Stop the analytics tracking
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
		// Keeps the check-in name from outliving this screen's visible period.
		EmBazaarApplicationGlobal.setLocationName(null);
		facebookEventObserver.unregisterListeners();
		twitterEventObserver.unregisterListeners();
		twitterEventObserver.unregisterListeners();
	}

	/**
	 * Unchecking clears the flag whatever the connectivity. Checking while online authorizes when
	 * needed and sets the flag only on success. Checking while offline shows the no-internet
	 * dialog, leaving the toggle checked and its flag false, so nothing is shared.
	 */
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
		// unchecking a share toggle stops sharing to that network
		if (!isChecked) {
			if (compoundButton.getId() == R.id.tb_fb)
				isFacebookShare = false;
			else if (compoundButton.getId() == R.id.tb_twitter)
				isTwitterShare = false;
			else if (compoundButton.getId() == R.id.tb_tumblr)
				isTumblrShare = false;
		}
		if (cd.isConnectingToInternet()) {
			if (isChecked) {
				if (compoundButton.getId() == R.id.tb_fb) {
					// Authorization is asynchronous. The flag is set in the callback, and a
					// failure unchecks the toggle, which runs this method again with isChecked
					// false.
					if (!facebook.isAuthorized()) {
						facebook.authorize(new AuthListener() {

							@Override
							public void onAuthSucceed() {

								isFacebookShare = true;
							}

							@Override
							public void onAuthFail(String error) {

								Toast.makeText(PostStatusActivity.this, "Authentication Failed", Toast.LENGTH_LONG).show();
								tb_fb.setChecked(false);
								isFacebookShare = false;
							}
						});
					} else {
						isFacebookShare = true;
					}
				} else if (compoundButton.getId() == R.id.tb_twitter) {
					if (!twitter.isAuthorized()) {
						twitter.authorize(new AuthListener() {

							@Override
							public void onAuthSucceed() {

								isTwitterShare = true;
							}

							@Override
							public void onAuthFail(String error) {

								Toast.makeText(PostStatusActivity.this, "Authentication Failed", Toast.LENGTH_LONG).show();
								tb_twitter.setChecked(false);
								isTwitterShare = false;
							}
						});
					} else {
						isTwitterShare = true;
					}
				} else if (compoundButton.getId() == R.id.tb_tumblr) {
					// Login starts only when both stored values are empty. Otherwise the stored
					// credentials are reused and sharing is enabled at once.
					if (mPrefsManager.getTumblrAccessToken().isEmpty() && mPrefsManager.getTumblrAccessSecret().isEmpty()){
						tumblrLogin();
					}
					else{
						isTumblrShare = true;
					}
				}
			}
		} else {
			cd.showNoInternetDialog();
		}
	}

	/**
	 * Opens the Tumblr login screen with the consumer key and secret. Its result returns under
	 * REQUEST_CODE_TUMBLR_LOGIN. When isConnected reports true, no login starts and isTumblrShare
	 * stays unchanged.
	 */
	private void tumblrLogin() {
		
		if (!TumblrLoginActivity.isConnected(this)) {
			final Intent tumblrLoginIntent = new Intent(this, TumblrLoginActivity.class);
			tumblrLoginIntent.putExtra("tumblr_consumer_key", getResources().getString(R.string.tumblr_consumer_key));
			tumblrLoginIntent.putExtra("tumblr_consumer_secret", getResources().getString(R.string.tumblr_consumer_secret));
			startActivityForResult(tumblrLoginIntent, EmBazaarConstants.REQUEST_CODE_TUMBLR_LOGIN);
		}
	}
}
