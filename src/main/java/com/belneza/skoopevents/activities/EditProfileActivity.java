/*
 * Loads the saved profile into a form, lets the user choose a date of birth and a new picture, and
 * posts the result to the REST client on Save. Two pieces of state link the pickers to the
 * request: dob, set by the date picker, and imageBitmap, set by the picture flow. The picture flow
 * runs AlertPictureOptions, then onActivityResult, which resolves a file path into picturePath,
 * then setPicture, which decodes a downscaled, upright bitmap. The bitmap is turned into a JPEG
 * file only when editProfile builds the request.
 */
package com.belneza.skoopevents.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.connection.ConnectionDetector;
import com.belneza.skoopevents.connection.RestClient;
import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;
import com.belneza.skoopevents.constants.EmBazaarConstants;
import com.belneza.skoopevents.pojo.UserLoginPojo;
import com.belneza.skoopevents.pojo.UserProfile;
import com.belneza.skoopevents.utilities.CircleTransformation;
import com.belneza.skoopevents.utilities.PrefsManager;
import com.belneza.skoopevents.utilities.TransparentProgressDialog;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Calendar;
import java.util.Locale;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

/**
 * Edits the logged-in user's profile: name, gender, date of birth and picture. The profile the
 * server sends back replaces the saved one, and RESULT_OK makes MyProfileActivity reload.
 */
public class EditProfileActivity extends Activity implements View.OnClickListener {

	private ImageView iv_back, iv_userPic;
	private TextView tv_heading, tv_done, tv_dob;
	private EditText et_username;
	private RadioButton rb_male, rb_female;
	private PrefsManager mPrefsManager;
	private ConnectionDetector cd;
	private TransparentProgressDialog pDialog;
	/**
	 * Read from preferences once in onCreate; when it is null the form starts empty because
	 * setData returns early.
	 */
	private UserProfile userProfile;
	/**
	 * Date of birth as "yyyy-MM-dd", or "" while none is given.
	 */
	private String dob = "";
	/**
	 * Path of the picture to decode. The camera branch sets it before launch because the camera
	 * result carries no path; the gallery branch overwrites it in onActivityResult.
	 */
	private String picturePath;
	/**
	 * The newly picked picture. It stays null while the picture is unchanged, and then no image
	 * part is sent, so the server keeps the current one.
	 */
	private Bitmap imageBitmap;
	/**
	 * orientation holds the EXIF tag of the last picture, or 1 (normal) when it cannot be read.
	 * userImageWidth is the avatar size in pixels, used both for the server thumbnail size and as
	 * the decode target.
	 */
	private int orientation, userImageWidth;

	/**
	 * Month from the picker is zero-based, hence the +1. The date is padded, so 7 March 1998 is
	 * "1998-03-07".
	 */
	private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {

		public void onDateSet(DatePicker view, int selectedYear, int selectedMonth, int selectedDay) {
			dob = String.format(Locale.US, "%04d-%02d-%02d", selectedYear, selectedMonth + 1, selectedDay);
			tv_dob.setText(dob);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, which Android requires for window features.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.edit_profile_layout);
		((EmBazaarApplicationGlobal) getApplication()).getTracker(EmBazaarApplicationGlobal.TrackerName.APP_TRACKER);

		cd = new ConnectionDetector(this);
		mPrefsManager = new PrefsManager(this);
		pDialog = new TransparentProgressDialog(this);
		pDialog.setCancelable(false);
		// getDimension already converts to pixels; the cast drops the fraction.
		userImageWidth = (int) getResources().getDimension(R.dimen.sign_up_screen_user_image_width);
		userProfile = mPrefsManager.getProfile();

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		tv_heading = (TextView) findViewById(R.id.tv_heading);
		tv_heading.setText("Edit Profile");
		tv_done = (TextView) findViewById(R.id.tv_done);
		tv_done.setText("Save");
		tv_done.setVisibility(View.VISIBLE);
		iv_userPic = (ImageView) findViewById(R.id.iv_userPic);
		et_username = (EditText) findViewById(R.id.et_username);
		rb_male = (RadioButton) findViewById(R.id.rb_male);
		rb_female = (RadioButton) findViewById(R.id.rb_female);
		tv_dob = (TextView) findViewById(R.id.tv_dob);

		iv_back.setOnClickListener(this);
		tv_done.setOnClickListener(this);
		iv_userPic.setOnClickListener(this);
		tv_dob.setOnClickListener(this);

		// Runs after every view is looked up, since setData writes into them.
		setData();
	}

	/**
	 * Fills the form from the saved profile. A date of birth of "0000-00-00" counts as none.
	 */
	private void setData() {
		if (userProfile == null)
			return;
		et_username.setText(userProfile.getUsername());
		// Places the cursor after the loaded name rather than at its start.
		et_username.setSelection(et_username.getText().length());
		// A gender other than male or female leaves both buttons unchecked, so editProfile then
		// sends no gender part.
		if (userProfile.getGender().equalsIgnoreCase("male"))
			rb_male.setChecked(true);
		else if (userProfile.getGender().equalsIgnoreCase("female"))
			rb_female.setChecked(true);
		if (!userProfile.getDob().isEmpty() && !userProfile.getDob().equals("0000-00-00")) {
			dob = userProfile.getDob();
			tv_dob.setText(dob);
		}
		if (!userProfile.getImage().isEmpty()) {
			// The size parameters are appended with '&', so the stored image URL must already
			// carry a query string. Width and height are equal, which asks for a square thumbnail.
			Picasso.with(this).load(userProfile.getImage() + "&w=" + userImageWidth + "&h=" + userImageWidth + "&zc=1")
					.placeholder(R.drawable.dp_big).transform(new CircleTransformation()).into(iv_userPic);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_back:
			finish();
			// Called right after finish with zero animations, so the screen closes without a
			// transition.
			overridePendingTransition(0, 0);
			break;

		case R.id.iv_userPic:
			AlertPictureOptions();
			break;

		case R.id.tv_dob:
			showDatePicker();
			break;

		case R.id.tv_done:
			// Trimming first means a name of only spaces is rejected like an empty one.
			if (et_username.getText().toString().trim().isEmpty()) {
				Toast.makeText(this, "Please enter your name", Toast.LENGTH_LONG).show();
			} else if (cd.isConnectingToInternet()) {
				editProfile();
			} else {
				cd.showNoInternetDialog();
			}
			break;
		}
	}

	/**
	 * Opens on the date of birth already given, or on 1 January 18 years ago. Future days cannot
	 * be chosen.
	 */
	private void showDatePicker() {
		Calendar calendar = Calendar.getInstance();
		// Defaults to 1 January, 18 years before the current year; month 0 is January in the
		// picker's zero-based scheme.
		int year = calendar.get(Calendar.YEAR) - 18, month = 0, day = 1;
		try {
			String[] parts = dob.split("-");
			// Given "1998-03-07", this yields 1998, 2 and 7. An empty dob splits to a single empty
			// string, so parseInt throws here.
			year = Integer.parseInt(parts[0]);
			month = Integer.parseInt(parts[1]) - 1;
			day = Integer.parseInt(parts[2]);
		} catch (Exception e) {
			// No date of birth yet: the defaults above stay.
		}
		DatePickerDialog datedial = new DatePickerDialog(this, datePickerListener, year, month, day);
		// calendar was only read from, so it still holds the current moment, and that becomes the
		// latest selectable date.
		datedial.getDatePicker().setMaxDate(calendar.getTimeInMillis());
		datedial.show();
	}

	/**
	 * Sends the form as one multipart request. Gender and date of birth are sent only when given,
	 * the picture only when a new one was picked.
	 */
	private void editProfile() {
		// Shown before the parts are built; each callback below dismisses it.
		pDialog.show();
		MultipartTypedOutput data = new MultipartTypedOutput();
		data.addPart("user_id", new TypedString(mPrefsManager.getUserId()));
		data.addPart("username", new TypedString(et_username.getText().toString().trim()));
		if (rb_male.isChecked())
			data.addPart("gender", new TypedString("Male"));
		else if (rb_female.isChecked())
			data.addPart("gender", new TypedString("Female"));
		if (!dob.isEmpty())
			data.addPart("dob", new TypedString(dob));
		if (imageBitmap != null) {
			// The bitmap is re-encoded only at send time. If writing the file fails, the request
			// still goes out without an image part, so the other fields are still updated.
			File imageFile = getTempFile(imageBitmap);
			if (imageFile != null)
				data.addPart("image", new TypedFile("image/jpg", imageFile));
		}
		// Retrofit 1 delivers these callbacks on the main thread, which lets them show toasts,
		// touch views and finish the activity.
		RestClient.get().editProfile(data, new Callback<UserLoginPojo>() {

			@Override
			public void success(UserLoginPojo userLoginPojo, Response response) {
				try {
					// Any value other than "1" keeps the form open with the user's input, so Save
					// can be tried again.
					if (userLoginPojo.getSuccess().equals("1")) {
						mPrefsManager.saveUserProfile(userLoginPojo.getProfile());
						Toast.makeText(EditProfileActivity.this, "Your profile has been updated", Toast.LENGTH_SHORT).show();
						setResult(RESULT_OK);
						finish();
						overridePendingTransition(0, 0);
					} else {
						Toast.makeText(EditProfileActivity.this, "Your profile could not be updated, please try again", Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Reached after both branches and after a caught exception, so the progress dialog
				// is taken down in each of those cases.
				pDialog.dismiss();
			}

			@Override
			public void failure(RetrofitError error) {
				pDialog.dismiss();
				cd.showRetrofitErrorToast();
			}
		});
	}

	/**
	 * Item indexes map to request codes: 0 is the gallery (1) and 1 is the camera (1888).
	 */
	public void AlertPictureOptions() {
		final String[] arr = { "Gallery", "Camera", "Cancel" };

		AlertDialog.Builder builder = new AlertDialog.Builder(EditProfileActivity.this);
		builder.setItems(arr, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					dialog.dismiss();
					Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
					startActivityForResult(i, EmBazaarConstants.RESULT_LOAD_IMAGE);
				} else if (which == 1) {
					dialog.dismiss();
					Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
					try {
						// If no file can be made, f is null and getAbsolutePath throws. The catch
						// below then clears picturePath and the camera is not started.
						File f = setUpPhotoFile();
						picturePath = f.getAbsolutePath();
						takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
						startActivityForResult(takePictureIntent, EmBazaarConstants.CAMERA_REQUEST);
					} catch (Exception e) {
						e.printStackTrace();
						picturePath = null;
					}
				} else if (which == 2) {
					dialog.dismiss();
				}
			}
		});
		builder.create().show();
	}

	/**
	 * Returns a new empty ".jpg" file beside the user photos, or null if storage is not mounted
	 * or the directory cannot be made.
	 */
	private File setUpPhotoFile() throws IOException {
		File imageF = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			File dir = new File(EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_USER_PHOTOS).getParentFile();
			// mkdirs returns false both on failure and when the directory already exists, so
			// exists() tells the two cases apart.
			if (dir != null && !dir.mkdirs() && !dir.exists()) {
				Log.d("CameraSample", "failed to create directory");
				return null;
			}
			// createTempFile inserts its own unique digits between the prefix and suffix, so two
			// captures in the same millisecond still get different names.
			imageF = File.createTempFile("IMG_" + System.currentTimeMillis() + "_", ".jpg", dir);
		} else {
			Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
		}
		return imageF;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled pick or a foreign request code returns early and leaves picturePath as it
		// was.
		if (resultCode != RESULT_OK || (requestCode != EmBazaarConstants.RESULT_LOAD_IMAGE && requestCode != EmBazaarConstants.CAMERA_REQUEST))
			return;
		try {
			// A gallery pick is resolved through the media store; a file Uri already holds the
			// path. The camera wrote to the picturePath set before launch.
			if (requestCode == EmBazaarConstants.RESULT_LOAD_IMAGE) {
				Uri selectedImage = data.getData();
				// Cleared first, so a path left over from an earlier camera launch is never
				// decoded for a gallery pick.
				picturePath = null;
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = getContentResolver().query(selectedImage, filePathColumn, null, null, null);
				if (cursor != null) {
					if (cursor.moveToFirst())
						picturePath = cursor.getString(cursor.getColumnIndex(filePathColumn[0]));
					cursor.close();
				}
				// Used when the media store query gives no path, for example when the provider has
				// no DATA column row.
				if (picturePath == null && "file".equals(selectedImage.getScheme()))
					picturePath = selectedImage.getPath();
			}

			if (picturePath != null) {
				setPicture(picturePath);
			} else {
				Toast.makeText(this, "Skoop doesn't have access to these photos,please try again..", Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Decodes the picture at reduced size, turns it upright by its EXIF orientation and shows it.
	 */
	private void setPicture(String path) {
		try {
			orientation = new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException e) {
			orientation = 1;
		}
		try {
			BitmapFactory.Options bmOptions = new BitmapFactory.Options();
			// This pass fills only outWidth and outHeight and allocates no pixels, so even a very
			// large photo can be measured.
			bmOptions.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, bmOptions);
			// The shared helper picks the sample size from those bounds, with userImageWidth as
			// both target sides.
			bmOptions.inSampleSize = EditGroupActivity.calculateInSampleSize(bmOptions, userImageWidth, userImageWidth);
			bmOptions.inJustDecodeBounds = false;
			Bitmap bitmap = BitmapFactory.decodeFile(path, bmOptions);

			// EXIF 6, 8 and 3 are the 90, 270 and 180 degree rotations.
			int degrees = orientation == ExifInterface.ORIENTATION_ROTATE_90 ? 90 : orientation == ExifInterface.ORIENTATION_ROTATE_270 ? 270 : orientation == ExifInterface.ORIENTATION_ROTATE_180 ? 180 : 0;
			if (bitmap != null && degrees != 0) {
				Matrix mat = new Matrix();
				mat.postRotate(degrees);
				// The matrix rotates while copying; true applies filtering so the rotated pixels
				// are smoothed.
				bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), mat, true);
			}
			// Reached only when decoding did not throw. A null decode therefore clears any earlier
			// pick, while a thrown error leaves the earlier bitmap in place.
			imageBitmap = bitmap;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}

		if (imageBitmap != null) {
			iv_userPic.setImageBitmap(imageBitmap);
		} else {
			Toast.makeText(this, "Photo size is too large.. please try another photo.", Toast.LENGTH_LONG).show();
		}
	}

	/**
	 * Saves the bitmap as a JPEG at quality 85 in the cache directory. Returns null on any failure.
	 */
	private File getTempFile(Bitmap bmp) {
		try {
			// Each call makes a new file in the app's cache directory, and it is read when the
			// multipart request is sent.
			File returnFile = File.createTempFile("IMG_", ".jpg", getCacheDir());
			OutputStream fOut = new FileOutputStream(returnFile);
			// At quality 85 this is the size-reduced, rotated bitmap, not the original photo file.
			bmp.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
			fOut.flush();
			fOut.close();
			return returnFile;
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	@Override
	protected void onStart() {
		super.onStart();
		// Paired with reportActivityStop in onStop so analytics sees when this screen is visible.
		GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop() {
		super.onStop();
		GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}
}
