/*
 * Edits an existing status post passed in as a HeartBeatData extra: it shows the post's text,
 * check-in, video or first image, then sends the changes as a multipart update request. Media
 * arrives through result callbacks. Gallery or camera photos pass through FeatherActivity, then
 * getFile downsamples them, rotates them by EXIF orientation and re-saves them as a cache JPEG.
 * Videos return from RecordVideoPostsActivity, and a thumbnail is written on a background thread.
 * The fields imageFile, videoFile, locationName and fs_id are shared state: picking a photo clears
 * the video and picking a video clears the photo, and saveStatus reads all four to build the
 * request. A check-in fetches nearby places for the last known location and splices a bold " -
 * name." suffix into the text.
 */
package com.belneza.skoopevents.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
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
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.aviary.android.feather.sdk.FeatherActivity;
import com.belneza.skoopevents.R;
import com.belneza.skoopevents.connection.ConnectionDetector;
import com.belneza.skoopevents.connection.RestClient;
import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;
import com.belneza.skoopevents.constants.EmBazaarConstants;
import com.belneza.skoopevents.pojo.HeartBeatData;
import com.belneza.skoopevents.pojo.LocationData;
import com.belneza.skoopevents.pojo.LocationsPojo;
import com.belneza.skoopevents.pojo.PostItemPojo;
import com.belneza.skoopevents.utilities.CheckInEditText;
import com.belneza.skoopevents.utilities.PrefsManager;
import com.belneza.skoopevents.utilities.TransparentProgressDialog;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

/**
 * Acts as the click listener for all of its own buttons; onClick dispatches on the view id.
 */
public class EditStatusActivity extends Activity implements View.OnClickListener {
    private TextView tv_heading, tv_post;
    private RelativeLayout rl_videoLayout;
    private ImageView iv_image, iv_video, iv_checkIn, iv_statusImage, iv_play,
            iv_back;
    private VideoView vv_statusVideo;
    private PrefsManager mPrefsManager;
    private TransparentProgressDialog pDialog;
    private ConnectionDetector cd;
    /**
     * picturePath is reused for three paths in turn: the camera output file, the recorded video
     * path and the edited image path. locationName and fs_id together describe the current
     * check-in and are null when there is none.
     */
    private String picturePath, locationName, fs_id;
    private CheckInEditText et_status;
    /**
     * A non-null imageFile or videoFile means media is attached, which lets an update through even
     * with blank text. The photo and video pick flows each null the other field.
     */
    private File imageFile, videoFile;
    /**
     * Volatile because the thumbnail thread writes it while saveStatus reads it on the main
     * thread.
     */
    private volatile File thumbnailFile;
    /**
     * width is the side of the square used for the preview views and the image request.
     * orientation holds the EXIF orientation tag of the last picked image.
     */
    private int width, orientation;
    private Picasso picassoImageLoader;
    private HeartBeatData heartBeatData;
    private List<LocationData> locationList = new ArrayList<>();
    private String[] locationNamesArray;
    /**
     * The last decoded and rotated preview bitmap, or null when decoding failed.
     */
    private Bitmap bMapRotate;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.editstatus_layout);
        ((EmBazaarApplicationGlobal) getApplication()).getTracker(EmBazaarApplicationGlobal.TrackerName.APP_TRACKER);
        mPrefsManager = new PrefsManager(EditStatusActivity.this);
        picassoImageLoader = Picasso.with(EditStatusActivity.this);
        pDialog = new TransparentProgressDialog(EditStatusActivity.this);
        pDialog.setCancelable(false);
        // The preview square is the screen width less 15dp on each side. For example, a 1080px
        // screen at density 3 gives 1080 - 90 = 990px.
        width = getScreenWidth() - dpToPx(30);
        cd = new ConnectionDetector(EditStatusActivity.this);
        // When the extra is absent, heartBeatData stays null and setData leaves the form empty.
        if (getIntent().getSerializableExtra("data") != null) {
            heartBeatData = (HeartBeatData) getIntent().getSerializableExtra("data");
        }
        // Must run after width is computed, because initialise sizes the views from it.
        initialise();
    }

    private void initialise() {
        rl_videoLayout = (RelativeLayout) findViewById(R.id.rl_videoLayout);
        rl_videoLayout.getLayoutParams().width = width;
        rl_videoLayout.getLayoutParams().height = width;
        iv_image = (ImageView) findViewById(R.id.iv_image);
        iv_video = (ImageView) findViewById(R.id.iv_video);
        iv_checkIn = (ImageView) findViewById(R.id.iv_checkIn);
        iv_statusImage = (ImageView) findViewById(R.id.iv_statusImage);
        iv_play = (ImageView) findViewById(R.id.iv_play);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        et_status = (CheckInEditText) findViewById(R.id.et_status);
        tv_heading = (TextView) findViewById(R.id.tv_heading);
        // The update button is bound to the tv_done id, which is why onClick handles posting under
        // R.id.tv_done.
        tv_post = (TextView) findViewById(R.id.tv_done);
        tv_post.setText("Update");
        tv_post.setVisibility(View.VISIBLE);
        tv_heading.setText("Status");
        vv_statusVideo = (VideoView) findViewById(R.id.vv_statusVideo);
        iv_statusImage.getLayoutParams().height = width;
        iv_statusImage.getLayoutParams().width = width;
        iv_image.setOnClickListener(this);
        iv_video.setOnClickListener(this);
        iv_checkIn.setOnClickListener(this);
        tv_post.setOnClickListener(this);
        iv_play.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        // Shows the play overlay again when playback ends, so the clip can be replayed.
        vv_statusVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

            @Override
            public void onCompletion(MediaPlayer mp) {
                iv_play.setVisibility(View.VISIBLE);

            }
        });
        // Runs last because it writes into the views found above.
        setData();
    }

    private void setData() {
        if(heartBeatData != null){
            try{
                // Branches in priority order: check-in, then video, then first image, then plain
                // title. Only the first match is shown. A null getter throws into the catch below
                // and leaves the form partly filled.
                if(!heartBeatData.getCheckin_loc_name().isEmpty() && !heartBeatData.getCheckin_fsid().isEmpty()){
                    locationName = heartBeatData.getCheckin_loc_name();
                    fs_id = heartBeatData.getCheckin_fsid();

                    // Rewrites each "- name." into " - name.", so a stored "Lunch- Cafe." reads
                    // "Lunch - Cafe.". This matches the suffix form that showLocationsAlert
                    // searches for when the location is changed.
                    String post =  heartBeatData.getTitle().replace("- "+locationName+".", " - "+locationName+".");
                    // Publishes the check-in name globally; onStop clears it again.
                    EmBazaarApplicationGlobal.setLocationName(locationName);
                    SpannableString ss = new SpannableString(post);
                    // Styles only the location name: bold, not underlined, in the check-in colour,
                    // at a text size of 30px.
                    StyleSpan sp = new StyleSpan(Typeface.BOLD) {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                            ds.setColor(getResources().getColor(R.color.check_in_text_color));
                            ds.setTextSize(30);
                        }
                    };

                    // The span starts at the first occurrence of the name. In "Cafe talk - Cafe."
                    // the leading "Cafe" is the one styled.
                    ss.setSpan(sp, post.indexOf(locationName),
                            post.indexOf(locationName)+locationName.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                    et_status.setText(ss);
                    et_status.setMovementMethod(LinkMovementMethod.getInstance());
                }else if(!heartBeatData.getVideo().equals("")){
                    et_status.setText(heartBeatData.getTitle());
                    rl_videoLayout.setVisibility(View.VISIBLE);
                    // An empty-path File marks the existing video as attached, so the blank-text
                    // check passes. Its name has no ".mp4", so saveStatus sends video_count "1"
                    // with no file part.
                    videoFile = new File("");
                    vv_statusVideo.setVideoURI(Uri.parse(heartBeatData.getVideo()));
                }else if(heartBeatData.getImages().size() > 0){
                    et_status.setText(heartBeatData.getTitle());
                    // Same marker for the existing image: saveStatus sends image_count "1", but
                    // since the name lacks ".jpg" no image0 part is added.
                    imageFile = new File("");
                    iv_statusImage.setVisibility(View.VISIBLE);
                    // Appends the w, h and zc parameters with a leading "&", so the stored URL is
                    // taken to already carry a query string.
                    picassoImageLoader.load(heartBeatData.getImages().get(0)+"&w="+width+"&h="+width+"&zc=1").placeholder(R.drawable.img_place).into(iv_statusImage);
                }else{
                    et_status.setText(heartBeatData.getTitle());
                }
            }catch (Exception e){
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onClick(View view) {
        Intent intent;
        switch (view.getId()) {
            case R.id.iv_play:
                // Hides the overlay during playback; the completion listener restores it.
                iv_play.setVisibility(View.GONE);
                vv_statusVideo.start();
                break;

            case R.id.tv_cancel:
                // Starts a fresh instance of this activity without the data extra and finishes
                // this one, both without animation.
                intent = new Intent(EditStatusActivity.this, EditStatusActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
                break;
            case R.id.iv_image:
                AlertPictureOptions();
                break;
            case R.id.iv_video:
                // The recorder's result comes back under CAMERA_CAPTURE_VIDEO with a "videopath"
                // extra.
                if (isDeviceSupportCamera()) {
                    intent = new Intent(EditStatusActivity.this, RecordVideoPostsActivity.class);
                    startActivityForResult(intent, EmBazaarConstants.CAMERA_CAPTURE_VIDEO);
                } else {
                    Toast.makeText(EditStatusActivity.this, "Your device doesn't support camera", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.iv_checkIn:
                // Without a connection this branch does nothing, unlike the update button, which
                // shows a dialog.
                if (cd.isConnectingToInternet()) {
                    // Needs the last known location held by the application global. Without it,
                    // the user is offered the location settings screen instead.
                    if (EmBazaarApplicationGlobal.getLocation() != null) {
                        pDialog.show();
                        RestClient.get().getLocations(String.valueOf(EmBazaarApplicationGlobal.getLocation().getLatitude()), String.valueOf(EmBazaarApplicationGlobal.getLocation().getLongitude()), new Callback<LocationsPojo>() {
                            @Override
                            public void success(LocationsPojo locationsPojo, Response response) {
                                try {

                                    // Only a success value of "1" replaces the list. Any other
                                    // value keeps the old list and shows no dialog.
                                    if (locationsPojo.getSuccess().equals("1")) {
                                        locationList.clear();
                                        locationList.addAll(locationsPojo.getLocations());
                                        // The names array parallels locationList by index, so the
                                        // dialog's selected position picks the matching
                                        // LocationData.
                                        locationNamesArray = new String[locationList.size()];

                                        for (int i = 0; i < locationList.size(); i++) {
                                            locationNamesArray[i] = locationList.get(i).getName();
                                        }
                                        if (locationNamesArray != null && locationNamesArray.length > 0)
                                            showLocationsAlert();
                                    }
                                } catch (Exception ex) {
                                    ex.printStackTrace();
                                }
                                // Dismissed after the try block, so the progress dialog closes
                                // even when parsing throws.
                                pDialog.dismiss();
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                pDialog.dismiss();
                                cd.showRetrofitErrorToast();
                            }
                        });
                    } else {
                        showSettingsAlert();
                    }
                }
                break;
            case R.id.iv_back:
                finish();
                overridePendingTransition(0, 0);
                break;
            case R.id.tv_done:
                // Rejects the post only when everything is absent: no image, no video, no check-in
                // and blank text. Any one of them is enough to post.
                if (imageFile == null && videoFile == null && fs_id == null
                        && et_status.getText().toString().trim().length() <= 0) {
                    Toast.makeText(EditStatusActivity.this, "Hoo you tryin' to fool? Write some text before posting", Toast.LENGTH_LONG).show();
                } else {
                    if (cd.isConnectingToInternet()) {
                        saveStatus();
                    } else {
                        cd.showNoInternetDialog();
                    }
                }
                break;

            default:
                break;
        }

    }

    /**
     * Builds the multipart form and sends it through updatePost. The progress dialog stays up
     * until the callback runs. On success "1" the activity returns RESULT_OK and finishes.
     */
    private void saveStatus() {
        try {
            pDialog.show();
            MultipartTypedOutput data = new MultipartTypedOutput();
            data.addPart("user_id", new TypedString(mPrefsManager.getUserId()));
            // If heartBeatData is null this throws; the outer catch then dismisses the dialog and
            // nothing is sent.
            data.addPart("post_id", new TypedString(heartBeatData.getId()));
            data.addPart("type", new TypedString("1"));
            data.addPart("title", new TypedString(et_status.getText().toString().trim()));
            data.addPart("timezone", new TypedString(EmBazaarApplicationGlobal.getGMT()));
            // The count parts are always sent, as "0" or "1". The file part needs ".jpg" in the
            // path, which every getTempFile name has.
            if (imageFile != null) {
                data.addPart("image_count", new TypedString("1"));
                if (imageFile.toString().contains(".jpg")) {
                    data.addPart("image0", new TypedFile("image/jpg", imageFile));
                }
            } else {
                data.addPart("image_count", new TypedString("0"));
            }
            if (videoFile != null) {
                data.addPart("video_count", new TypedString("1"));
                if (videoFile.toString().contains(".mp4")) {
                    data.addPart("video", new TypedFile("video/mp4", videoFile));
                    // The thumbnail is attached only if the background thread has already finished
                    // writing it; otherwise the video goes without one.
                    if (thumbnailFile != null) {
                        data.addPart("thumbnail", new TypedFile("image/jpg", thumbnailFile));
                    }
                }
            } else {
                data.addPart("video_count", new TypedString("0"));
            }
            // fs_id is sent together with the name; setData and showLocationsAlert always set the
            // two as a pair.
            if (locationName != null) {
                data.addPart("location_name", new TypedString(locationName));
                data.addPart("fsid", new TypedString(fs_id));
            }
            RestClient.get().updatePost(data, new Callback<PostItemPojo>() {
                @Override
                public void success(PostItemPojo postItemPojo, Response response) {
                    try {
                        if (postItemPojo.getSuccess().equals("1")) {
                            Toast.makeText(EditStatusActivity.this, "Successfully updated", Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Cleared after any success callback, even one whose success value is not "1"
                    // and so leaves the screen open.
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
     * Shows a dialog that cannot be dismissed by tapping outside it. "Settings" opens the system
     * location source screen, and the user must come back and tap check-in again.
     */
    private void showSettingsAlert() {
        android.app.AlertDialog.Builder alertDialog = new android.app.AlertDialog.Builder(EditStatusActivity.this);

        // Setting Dialog Title
        alertDialog.setTitle("Enable location settings");
        alertDialog.setCancelable(false);

        // Setting Dialog Message
        alertDialog.setMessage("You should enable your location settings for sharing your location..!!");

        // On pressing the Settings button.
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

        // Showing Alert Message
        alertDialog.show();
    }


    /**
     * Offers three choices by index, 0 to 2. Gallery picks return under RESULT_LOAD_IMAGE and
     * camera shots under CAMERA_REQUEST, both to onActivityResult.
     */
    public void AlertPictureOptions() {
        final CharSequence[] items = {"Gallery", "Camera", "Cancel"};

        android.app.AlertDialog.Builder builder = new android.app.AlertDialog.Builder(EditStatusActivity.this);
        builder.setItems(items, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int item) {
                if (item == 0) {
                    Intent pickIntent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(pickIntent, EmBazaarConstants.RESULT_LOAD_IMAGE);
                } else if (item == 1) {
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    try {
                        File f = setUpPhotoFile();
                        // null when storage is not mounted or the folder cannot be made
                        if (f != null) {
                            // The camera app writes the full photo into f, so its path is kept in
                            // picturePath for the result handler.
                            picturePath = f.getAbsolutePath();
                            takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
                        } else {
                            picturePath = null;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        picturePath = null;
                    }
                    // Launched even when no file could be made. picturePath is then null, and
                    // onActivityResult ignores the result.
                    startActivityForResult(takePictureIntent, EmBazaarConstants.CAMERA_REQUEST);
                } else if (item == 2) {
                    dialog.dismiss();
                }
            }
        });
        android.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Returns a new, uniquely named JPEG file in the parent folder of the posted-photos base path.
     * Returns null when external storage is not mounted or that folder cannot be created.
     */
    private File setUpPhotoFile() throws IOException {
        File f = null;
        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            File albumF = new File(EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_POSTED_PHOTOS).getParentFile();
            if (albumF != null) {
                // mkdirs returns false when the folder already exists, so exists() tells an
                // existing folder from a failed creation.
                if (!albumF.mkdirs()) {
                    if (!albumF.exists()) {
                        Log.d("CameraSample", "failed to create directory");
                        return null;
                    }
                }
            }
            // createTempFile inserts generated characters between the prefix and ".jpg", which
            // keeps names unique within the same millisecond. A null folder falls back to the
            // system temp directory.
            f = File.createTempFile("IMG_" + System.currentTimeMillis() + "_", ".jpg", albumF);
        } else {
            Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
        }
        return f;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        try {
            if (requestCode == EmBazaarConstants.RESULT_LOAD_IMAGE && resultCode == RESULT_OK) {
                if (data != null) {
                    Uri selectedImage = data.getData();
                    Intent newIntent = new Intent(this, FeatherActivity.class);
                    newIntent.setData(selectedImage);
                    newIntent.putExtra("extra-api-key-secret", "YOUR_AVIARY_API_SECRET");
                    startActivityForResult(newIntent, EmBazaarConstants.EDITED_IMAGE);
                }
            } else if (requestCode == EmBazaarConstants.CAMERA_REQUEST && resultCode == RESULT_OK) {
                if (picturePath != null) {
                    Intent newIntent = new Intent(this, FeatherActivity.class);
                    newIntent.setData(Uri.parse(picturePath));
                    newIntent.putExtra("extra-api-key-secret", "YOUR_AVIARY_API_SECRET");
                    startActivityForResult(newIntent, EmBazaarConstants.EDITED_IMAGE);
                }
            } else if (requestCode == EmBazaarConstants.CAMERA_CAPTURE_VIDEO && resultCode == RESULT_OK) {
                if (data != null && data.getStringExtra("videopath") != null) {
                    // picturePath now holds the video path, replacing any earlier photo path.
                    picturePath = data.getStringExtra("videopath");
                    if (picturePath != null) {
                        // The thumbnail is written asynchronously. imageFile is cleared so that
                        // only the video is sent.
                        getThumbNail(picturePath);
                        imageFile = null;
                        iv_statusImage.setVisibility(View.GONE);
                        videoFile = new File(picturePath);
                        rl_videoLayout.setVisibility(View.VISIBLE);
                        iv_play.setVisibility(View.GONE);
                        vv_statusVideo.setVideoPath(picturePath);
                        vv_statusVideo.start();
                    }
                }
            } else if (resultCode == RESULT_OK && requestCode == EmBazaarConstants.EDITED_IMAGE && data != null) {
                // getFile uses only the path part of this URI, so it expects a file URI from the
                // editor.
                getFile(data.getData());
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    private void getThumbNail(final String videoPath) {
        // set only once the new thumbnail is written
        thumbnailFile = null;
        // Runs on its own thread because decoding video frames and writing files block. Nothing
        // joins it, so saveStatus can run before it finishes.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    Bitmap bmp = ThumbnailUtils.createVideoThumbnail(
                            videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
                    File file = getCacheDir();
                    // The app name serves as both prefix and suffix. createTempFile requires the
                    // prefix to have at least three characters.
                    File thumb = File.createTempFile(getResources().getString(R.string.app_name), getResources().getString(R.string.app_name), file);
                    OutputStream fOut = new FileOutputStream(thumb);
                    // Writes JPEG at quality 85. If createVideoThumbnail returns null, this throws
                    // into the catch and thumbnailFile stays null.
                    bmp.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                    fOut.flush();
                    fOut.close();
                    thumbnailFile = thumb;
                    // Also copies the thumbnail into the media store. A failure here comes after
                    // the assignment, so the upload still has its thumbnail.
                    MediaStore.Images.Media.insertImage(getContentResolver(), thumb.getAbsolutePath(), thumb.getName(), thumb.getName());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        t.start();
    }

    /**
     * Reads the edited image, decodes a downsampled bitmap, rotates it to match its EXIF
     * orientation, shows it as the preview and re-encodes it into a cache JPEG that becomes
     * imageFile.
     */
    private void getFile(Uri uri) {
        try {
            picturePath = uri.getPath();
            if (picturePath != null) {
                try {
                    imageFile = new File(picturePath);
                    // Defaults to ORIENTATION_NORMAL when the image has no orientation tag.
                    orientation = new ExifInterface(picturePath).getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                } catch (IOException e) {
                    e.printStackTrace();
                }

                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // This bounds-only pass fills outWidth and outHeight without allocating any
                    // pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(picturePath, options);
                    // This local width shadows the preview-size field; the same value is used for
                    // both target sides.
                    int width = dpToPx((int) getResources().getDimension(R.dimen.post_item_image_width));
                    int scale = calculateInSampleSize(options, width, width);
                    options.inSampleSize = scale;
                    options.inJustDecodeBounds = false;
                    bMapRotate = BitmapFactory.decodeFile(picturePath, options);

                    // Only the 90, 180 and 270 degree tags are handled; mirrored orientations stay
                    // as decoded.
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(90);
                        // Filtered rotation into a new bitmap, which replaces the reference.
                        bMapRotate = Bitmap.createBitmap(bMapRotate, 0, 0, bMapRotate.getWidth(), bMapRotate.getHeight(), matrix, true);
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(270);
                        bMapRotate = Bitmap.createBitmap(bMapRotate, 0, 0, bMapRotate.getWidth(), bMapRotate.getHeight(), matrix, true);
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        Matrix matrix = new Matrix();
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

                // On success the photo replaces any video. imageFile becomes null if writing the
                // cache JPEG fails.
                if (bMapRotate != null) {
                    iv_statusImage.setVisibility(View.VISIBLE);
                    iv_statusImage.setImageBitmap(bMapRotate);
                    rl_videoLayout.setVisibility(View.GONE);
                    videoFile = null;
                    imageFile = getTempFile(bMapRotate);
                } else {
                    Toast.makeText(EditStatusActivity.this, "Photo size is too large.. please try another photo.", Toast.LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(EditStatusActivity.this, "There might be some problem in fetching photo.. please try again.", Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns the largest power of two that still leaves both halved sides above the target, or 1
     * when the image already fits. Example: 4000x3000 with a 600x600 target gives halves of
     * 2000x1500. The sample size goes 1 to 2 (1000x750, both above 600) to 4 (500x375, stop), so
     * the result is 4 and the decode is 1000x750. Zero bounds from a failed decode also return 1.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and keeps both
            // height and width larger than the requested height and width.
            while (((halfHeight / inSampleSize) > reqHeight)
                    && ((halfWidth / inSampleSize) > reqWidth)) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }

    /**
     * Rounds to the nearest pixel: 30dp at density 2.75 is 82.5, which becomes 83.
     */
    private int dpToPx(int dp) {
        float density = getApplicationContext().getResources().getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }

    /**
     * Reports whether the package manager lists FEATURE_CAMERA.
     */
    private boolean isDeviceSupportCamera() {
        if (getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            // this device has a camera
            return true;
        } else {
            // no camera on this device
            return false;
        }
    }

    /**
     * Lists the fetched places. Choosing one updates the check-in suffix in the text and restyles
     * the name.
     */
    private void showLocationsAlert() {
        AlertDialog.Builder builder = new AlertDialog.Builder(EditStatusActivity.this);
        builder.setTitle("Select a location:");
        builder.setItems(locationNamesArray, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // The 'which' argument contains the index position
                // of the selected item
                String post = "";
                if (locationName != null && et_status.getText().toString().contains(" - " + locationName + ".")) {
                    // Swaps the previous " - name." suffix for the new one, so "Lunch - Cafe."
                    // becomes "Lunch - Park.". With no earlier check-in, or its suffix edited
                    // away, the suffix is added instead, so "Lunch" becomes "Lunch - Cafe.".
                    post = et_status.getText().toString().replace(" - " + locationName + ".", " - " + locationList.get(which).getName() + ".");
                } else {
                    post = et_status.getText().toString() + " - " + locationList.get(which).getName() + ".";
                }
                // Updated only after the new text is built, because the replace above needs the
                // previous name.
                locationName = locationList.get(which).getName();
                // The id comes from the same list entry as the name, keeping the pair consistent.
                fs_id = locationList.get(which).getId();

                EmBazaarApplicationGlobal.setLocationName(locationName);
                SpannableString ss = new SpannableString(post);
                StyleSpan sp = new StyleSpan(Typeface.BOLD) {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(getResources().getColor(R.color.check_in_text_color));
                        ds.setTextSize(30);
                    }
                };

                // Styles the first occurrence of the new name, which is the suffix unless the name
                // also appears earlier in the text.
                ss.setSpan(sp, post.indexOf(locationName),
                        post.indexOf(locationName) + locationName.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                et_status.setText(ss);
                et_status.setMovementMethod(LinkMovementMethod.getInstance());
            }
        });
        builder.create().show();
    }


    /**
     * Returns the display width in pixels, using getSize on API 13 and later and the older
     * getWidth before that.
     */
    private int getScreenWidth() {
        int columnWidth;
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            final Point point = new Point();
            display.getSize(point);
            columnWidth = point.x;
        } else {
            columnWidth = display.getWidth();
        }
        return columnWidth;
    }

    /**
     * Writes bmp as a quality-85 JPEG under a generated name in the cache folder and inserts a
     * copy into the media store. Returns null on any failure, including running out of memory, and
     * on a failed media store insert even though the file was written.
     */
    public File getTempFile(Bitmap bmp) {
        File returnFile;
        try {
            File file = getCacheDir();
            returnFile = File.createTempFile("IMG_", ".jpg", file);
            OutputStream fOut = new FileOutputStream(returnFile);

            bmp.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
            fOut.flush();
            fOut.close();
            MediaStore.Images.Media.insertImage(getContentResolver(), returnFile.getAbsolutePath(), returnFile.getName(), returnFile.getName());
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
            return null;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
        return returnFile;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop so analytics records this screen's visible period.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        // Clears the global check-in name whenever this screen stops, including while the camera,
        // recorder or editor covers it. The locationName field itself is kept.
        EmBazaarApplicationGlobal.setLocationName(null);
    }
}
