/*
 * Builds a bazaar listing for sale, rent, trade or free, with up to three photos or one recorded
 * video. It validates the listing and uploads it with Retrofit as a multipart request, then
 * optionally shares it to Facebook, Twitter or Tumblr. Photos come from the gallery or the camera,
 * go through the Aviary editor (FeatherActivity) and return in onActivityResult. getFile then
 * downsamples them, rotates them by EXIF, writes them as cache JPEGs and appends them to
 * fileArray; each thumbnail's tag holds its index in that list. Fields such as sub_type,
 * pricePrefix, the share flags and imageOption/imageIndex/image are set by one callback and read
 * later by another, so the order of user actions matters.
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
import android.media.ExifInterface;
import android.media.MediaPlayer;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.belneza.skoopevents.pojo.PostItemPojo;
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

/**
 * To post an item on bazaar. e.g. sell it/rent it etc.
 * User may share post on facebook wall, twitter timeline or
 * Tumblr dash board.
 */

public class PostBazaarActivity extends Activity implements
                                                 View.OnClickListener,
                                                 RadioGroup.OnCheckedChangeListener, CompoundButton.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {
    public static final String TAG = "PostBazaarActivity";
    private ToggleButton tb_fb, tb_twitter, tb_tumblr;
    private LinearLayout ll_cat, ll_imagesLayout, ll_postLayout, ll_heartbeatLayout, ll_alertsLayout, ll_msgsLayout;
    private LinearLayout ll_settingsLayout, ll_status, ll_event, ll_poll, ll_priceLayout;
    private TextView tv_heading, tv_cancel, tv_picText, tv_videoText;
    private TextView tv_baz, tv_cat, tv_rentType, tv_post, tv_text;
    private ImageView iv_image1, iv_image2, iv_image3, iv_play;
    private RadioGroup rb_group;
    private VideoView vv_itemVideo;
    private EditText et_titleBaz, et_price, et_detailBaz, et_tradeFor;
    private String[] categoriesArray, rentTypeArray;
    private Button bt_post;
    private PrefsManager mPrefsManager;
    private RelativeLayout rl_videoLayout;
    /**
     * screenWidth is the shorter screen side minus 60dp and sizes the square video area;
     * imageWidth is a third of it, so three square thumbnails fit in one row.
     */
    private int screenWidth, imageWidth;
    private File videoFile;
    /**
     * Volatile because the background thread in getThumbNail writes it while the UI thread reads
     * it when building the upload.
     */
    private volatile File thumbnailFile;
    /**
     * Cache JPEGs of the chosen pictures, in the order they were added; tv_picText keeps the count
     * at three or fewer, and each visible thumbnail's tag is its index here.
     */
    private List<File> fileArray = new ArrayList<File>();
    /**
     * "1" sale, "2" rent, "3" trade, "4" free, set by the radio group; it decides which fields
     * postBazaarItem requires and which parts postBazaarItemToServer fills.
     */
    private String sub_type = "1";
    private ConnectionDetector cd;
    /**
     * Reused for three things: the camera output path before capture, the recorded video path, and
     * the path of the edited picture in getFile.
     */
    private String picturePath;
    /**
     * imageOption 0 means the next edited picture is appended; 1 means it replaces entry
     * imageIndex of fileArray shown in the view held by image. orientation keeps the EXIF value
     * from the last successful read.
     */
    private int orientation, imageIndex, imageOption;
    private Bitmap bMapRotate;
    /**
     * Thumbnail view most recently tapped; the replace and remove options act on it.
     */
    private ImageView image;
    private FacebookFacade facebook;
    private TwitterFacade twitter;
    private FacebookEventObserver facebookEventObserver;
    private TwitterEventObserver twitterEventObserver;
    private Map<String, String> actionsMap;
    /**
     * Share flags become true only after authorization succeeds or stored credentials exist, and
     * are read in the upload success callback.
     */
    private boolean isFacebookShare = false;
    private boolean isTwitterShare = false;
    private boolean isTumblrShare = false;
    private Spinner spPrice;
    /**
     * Currency label chosen in spPrice, prepended to the typed price; "$" until the spinner
     * reports a selection.
     */
    private String pricePrefix = "$";

    /**
     * {@inheritDoc}
     */

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must run before setContentView; Android refuses window features requested after content
        // is added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.post_bazaar_layout);

        ((EmBazaarApplicationGlobal) PostBazaarActivity.this.getApplication()).getTracker(EmBazaarApplicationGlobal.TrackerName.APP_TRACKER);
        mPrefsManager = new PrefsManager(this);

        // Example: a 1080 px short side at density 3 gives 60dp = 180 px, so screenWidth is 900
        // and imageWidth 300.
        screenWidth = getScreenWidth() - dpToPx(60);
        cd = new ConnectionDetector(this);

        imageWidth = screenWidth / 3;
        categoriesArray = getResources().getStringArray(R.array.bazaar_categories);
        rentTypeArray = getResources().getStringArray(R.array.bazaar_rent_type);

        // The facades are created here with keys from resources; onCheckedChanged later checks and
        // requests their authorization.
        facebook = new FacebookFacade(this, getResources().getString(R.string.app_id));
        facebookEventObserver = FacebookEventObserver.newInstance();
        twitterEventObserver = TwitterEventObserver.newInstance();

        actionsMap = new HashMap<String, String>();
        actionsMap.put(getResources().getString(R.string.app_name), "https://play.google.com/store" +
                "/apps/details?id=com.belneza.skoopevents");

        twitter = new TwitterFacade(this, getResources().getString(R.string.twitter_apikey), getResources().getString(R.string.twitter_secretkey));

        // Called last because it sizes views from screenWidth and imageWidth computed above.
        initialise();
    }

    /**
     * To initialize views
     */

    private void initialise() {
        rl_videoLayout = (RelativeLayout) findViewById(R.id.rl_videoLayout);
        tb_fb = (ToggleButton) findViewById(R.id.tb_fb);
        tb_twitter = (ToggleButton) findViewById(R.id.tb_twitter);
        tb_tumblr = (ToggleButton) findViewById(R.id.tb_tumblr);
        spPrice = (Spinner) findViewById(R.id.spPrice);

        ll_heartbeatLayout = (LinearLayout) findViewById(R.id.ll_heartbeatLayout);
        ll_postLayout = (LinearLayout) findViewById(R.id.ll_postLayout);
        // Marks the post tab of the bottom bar as the active one.
        ll_postLayout.setBackgroundResource(R.color.blue_color_dark);
        ll_alertsLayout = (LinearLayout) findViewById(R.id.ll_alertsLayout);
        ll_msgsLayout = (LinearLayout) findViewById(R.id.ll_msgsLayout);
        ll_settingsLayout = (LinearLayout) findViewById(R.id.ll_settingsLayout);
        ll_status = (LinearLayout) findViewById(R.id.ll_status);
        ll_event = (LinearLayout) findViewById(R.id.ll_event);
        ll_cat = (LinearLayout) findViewById(R.id.ll_cat);
        ll_priceLayout = (LinearLayout) findViewById(R.id.ll_priceLayout);
        ll_imagesLayout = (LinearLayout) findViewById(R.id.ll_imagesLayout);
        ll_poll = (LinearLayout) findViewById(R.id.ll_poll);

        et_tradeFor = (EditText) findViewById(R.id.et_tradeFor);
        et_detailBaz = (EditText) findViewById(R.id.et_detailBaz);
        et_titleBaz = (EditText) findViewById(R.id.et_titleBaz);
        et_price = (EditText) findViewById(R.id.et_price);
        bt_post = (Button) findViewById(R.id.bt_post);

        tv_videoText = (TextView) findViewById(R.id.tv_videoText);
        tv_text = (TextView) findViewById(R.id.tv_text);
        tv_picText = (TextView) findViewById(R.id.tv_picText);
        tv_baz = (TextView) findViewById(R.id.tv_baz);
        tv_cat = (TextView) findViewById(R.id.tv_cat);
        tv_rentType = (TextView) findViewById(R.id.tv_renttype);
        tv_heading = (TextView) findViewById(R.id.tv_heading);
        tv_post = (TextView) findViewById(R.id.tv_done);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        // Shows the top-bar done text, which runs the same posting path as bt_post.
        tv_post.setVisibility(View.VISIBLE);
        tv_heading.setText("Bazaar");

        iv_image1 = (ImageView) findViewById(R.id.image1);
        iv_image2 = (ImageView) findViewById(R.id.image2);
        iv_image3 = (ImageView) findViewById(R.id.image3);
        iv_play = (ImageView) findViewById(R.id.iv_play);
        // Styles the bazaar tab as selected among the post types.
        tv_baz.setTextColor(getResources().getColor(R.color.blue_color));
        tv_baz.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R
                .drawable.btn_post_bazar_pressed), null, null, null);
        rb_group = (RadioGroup) findViewById(R.id.rb_group);

        vv_itemVideo = (VideoView) findViewById(R.id.vv_itemVideo);

        // Video area is a square with side screenWidth.
        rl_videoLayout.getLayoutParams().width = screenWidth;
        rl_videoLayout.getLayoutParams().height = screenWidth;

        // Each thumbnail is a square of imageWidth.
        iv_image1.getLayoutParams().width = imageWidth;
        iv_image1.getLayoutParams().height = imageWidth;
        iv_image2.getLayoutParams().width = imageWidth;
        iv_image2.getLayoutParams().height = imageWidth;
        iv_image3.getLayoutParams().width = imageWidth;
        iv_image3.getLayoutParams().height = imageWidth;

        // Spinner items come from bazaar_price_filters; the selected item becomes pricePrefix in
        // onItemSelected.
        ArrayAdapter<CharSequence> priceAdapter = ArrayAdapter.createFromResource(this, R
                .array.bazaar_price_filters, R.layout.price_spinner_item);
        priceAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spPrice.setAdapter(priceAdapter);
        ll_heartbeatLayout.setOnClickListener(this);
        ll_alertsLayout.setOnClickListener(this);
        ll_msgsLayout.setOnClickListener(this);
        ll_settingsLayout.setOnClickListener(this);
        ll_status.setOnClickListener(this);
        ll_event.setOnClickListener(this);
        ll_cat.setOnClickListener(this);
        ll_poll.setOnClickListener(this);
        tv_rentType.setOnClickListener(this);
        tv_post.setOnClickListener(this);
        tv_picText.setOnClickListener(this);
        tv_videoText.setOnClickListener(this);
        iv_image1.setOnClickListener(this);
        iv_image2.setOnClickListener(this);
        iv_image3.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        iv_play.setOnClickListener(this);
        bt_post.setOnClickListener(this);
        tb_fb.setOnCheckedChangeListener(this);
        tb_twitter.setOnCheckedChangeListener(this);
        tb_tumblr.setOnCheckedChangeListener(this);

        // Stores the time zone value that postBazaarItemToServer later reads with getGMT for the
        // "timezone" part.
        EmBazaarApplicationGlobal.setGMT();

        // When playback ends, the play overlay returns so iv_play can start the video again.
        vv_itemVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                iv_play.setVisibility(View.VISIBLE);
            }
        });

        rb_group.setOnCheckedChangeListener(this);
        // A Spinner reports its initial selection once laid out, so pricePrefix normally takes the
        // first filter item, not "$".
        spPrice.setOnItemSelectedListener(this);
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public void onClick(View v) {
        // Navigation cases start the target screen without animation and finish this one, so tab
        // screens do not pile up on the back stack.
        switch (v.getId()) {
            case R.id.ll_heartbeatLayout :
                startActivity(new Intent(this, HeartBeatActivity.class));
                overridePendingTransition(0, 0);
                finish();
                break;
            case R.id.ll_cat :
                // The chosen category goes into tv_cat, which postBazaarItem requires to be
                // non-empty.
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Select a category");
                builder.setItems(categoriesArray, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tv_cat.setText(categoriesArray[which]);
                    }
                });
                builder.create().show();
                break;
            case R.id.tv_renttype :
                // The chosen rent type is sent only when sub_type is "2".
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setTitle("Select rent type");
                builder1.setItems(rentTypeArray, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        tv_rentType.setText(rentTypeArray[which]);
                    }
                });
                builder1.create().show();
                break;
            case R.id.image1 :
                // Tapping an existing thumbnail switches to replace mode; its tag, set in getFile
                // when the picture was added, picks the fileArray entry to change or remove.
                imageOption = 1;
                image = (ImageView) v;
                imageIndex = (Integer) v.getTag();
                showPictureAlertOptions();
                break;
            case R.id.image2 :
                imageOption = 1;
                image = (ImageView) v;
                imageIndex = (Integer) v.getTag();
                showPictureAlertOptions();
                break;
            case R.id.image3 :
                imageOption = 1;
                image = (ImageView) v;
                imageIndex = (Integer) v.getTag();
                showPictureAlertOptions();
                break;
            case R.id.tv_picText :
                // A new picture may only be added while fewer than three are stored; imageOption 0
                // makes getFile append it.
                if (fileArray.size() < 3) {
                    imageOption = 0;
                    AlertPictureOptions();
                } else {
                    Toast.makeText(this, "You can upload a maximum of 3 pictures", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.tv_videoText :
                // The label doubles as state: this text means no video yet, while after recording
                // it reads "Edit Video", so a tap opens the edit dialog. The compared text must
                // match the one restored in showVideoAlertOptions.
                if (tv_videoText.getText().toString().equalsIgnoreCase("Record video (max 8 sec)")) {
                    if (isDeviceSupportCamera()) {
                        recordVideo();
                    } else {
                        Toast.makeText(this, "Your device doesn't support camera", Toast.LENGTH_LONG).show();
                    }
                } else {
                    showVideoAlertOptions();
                }
                break;
            case R.id.iv_play :
                // The overlay hides during playback; the completion listener set in initialise
                // shows it again.
                iv_play.setVisibility(View.GONE);
                vv_itemVideo.start();
                break;
            case R.id.bt_post :
                // bt_post and the top-bar done text both go through the same validation before any
                // upload.
                postBazaarItem();
                break;
            case R.id.ll_settingsLayout :
                startActivity(new Intent(this, SettingsActivity.class));
                overridePendingTransition(0, 0);
                finish();
                break;
            case R.id.tv_cancel :
                // Cancel starts a fresh instance of this screen and finishes the current one,
                // which drops everything entered.
                startActivity(new Intent(this, PostBazaarActivity.class));
                overridePendingTransition(0, 0);
                finish();
                break;
            case R.id.tv_done : {
                postBazaarItem();
            }
            break;
            case R.id.ll_alertsLayout : {
                startActivity(new Intent(this, AlertsActivity.class));
                overridePendingTransition(0, 0);
                finish();
            }
            break;
            case R.id.ll_msgsLayout : {
                startActivity(new Intent(this, MessagesActivity.class));
                overridePendingTransition(0, 0);
                finish();
            }
            break;
            case R.id.ll_status : {
                startActivity(new Intent(this, PostStatusActivity.class));
                overridePendingTransition(0, 0);
                finish();
            }
            break;
            case R.id.ll_event : {
                startActivity(new Intent(this, PostEventActivity.class));
                overridePendingTransition(0, 0);
                finish();
            }
            break;
            case R.id.ll_poll : {
                startActivity(new Intent(this, PostPollActivity.class));
                overridePendingTransition(0, 0);
                finish();
            }
            break;

        }
    }

    /**
     * To validate data for post item
     */

    private void postBazaarItem() {
        // Checks run in order and the first failure shows its toast and stops. Example: a sale
        // with an empty price gets "Please fill price"; a trade needs tradeFor instead; free
        // (sub_type "4") needs neither. At least one video or picture is required.
        if (et_titleBaz.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "Please provide a title for your item", Toast.LENGTH_LONG).show();
        } else if (tv_cat.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "Please choose a category", Toast.LENGTH_LONG).show();
        } else if ((sub_type.equals("1") || sub_type.equals("2")) && et_price.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "Please fill price of your item", Toast.LENGTH_LONG).show();
        } else if (sub_type.equals("3") && et_tradeFor.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "Please provide an item you want to trade for", Toast.LENGTH_LONG).show();
        } else if (et_detailBaz.getText().toString().trim().isEmpty()) {
            Toast.makeText(this, "Please provide details for your item", Toast.LENGTH_LONG).show();
        } else if (videoFile == null && fileArray.size() == 0) {
            Toast.makeText(this, "Please add a video or pics of your item", Toast.LENGTH_LONG).show();
        } else {
            // Connectivity is checked only after every field passes, so the no-internet dialog
            // never hides a validation toast.
            if (cd.isConnectingToInternet()) {
                postBazaarItemToServer();
            } else {
                cd.showNoInternetDialog();
            }
        }
    }

    /**
     * To post item to server
     */

    private void postBazaarItemToServer() {
        try {

            // The non-cancelable dialog blocks the screen until a Retrofit callback dismisses it.
            final TransparentProgressDialog pDialog = new TransparentProgressDialog(this);
            pDialog.setCancelable(false);
            pDialog.show();
            MultipartTypedOutput data = new MultipartTypedOutput();
            // Part names are the form fields of the postBazaar endpoint; user and college ids come
            // from stored preferences.
            data.addPart("user_id", new TypedString(mPrefsManager.getUserId()));
            data.addPart("college_id", new TypedString(mPrefsManager.getCollegeId()));
            data.addPart("title", new TypedString(et_titleBaz.getText().toString().trim()));
            data.addPart("sub_type", new TypedString(sub_type));
            data.addPart("category", new TypedString(tv_cat.getText().toString()));
            data.addPart("description", new TypedString(et_detailBaz.getText().toString()));
            data.addPart("timezone", new TypedString(EmBazaarApplicationGlobal.getGMT()));
            // Example: pricePrefix "$" and typed "25" send "$25"; trade and free listings send an
            // empty price.
            if (sub_type.equals("1") || sub_type.equals("2")) {
                data.addPart("price", new TypedString(pricePrefix + et_price.getText().toString().trim()));
            } else {
                data.addPart("price", new TypedString(""));
            }
            if (sub_type.equals("2")) {
                data.addPart("rent_type", new TypedString(tv_rentType.getText().toString()));
            } else {
                data.addPart("rent_type", new TypedString(""));
            }
            if (sub_type.equals("3")) {
                data.addPart("trade_for", new TypedString(et_tradeFor.getText().toString().trim()));
            } else {
                data.addPart("trade_for", new TypedString(""));
            }

            // The thumbnail is attached only if the background thread in getThumbNail has
            // finished; otherwise the video goes alone.
            if (videoFile != null) {
                data.addPart("video", new TypedFile("video/mp4", videoFile));
                if (thumbnailFile != null) {
                    data.addPart("thumbnail", new TypedFile("image/jpg", thumbnailFile));
                }
            }

            // image_count equals the list size and parts are named by list index, e.g. two
            // pictures send "2", image0 and image1.
            data.addPart("image_count", new TypedString(String.valueOf(fileArray.size())));

            for (int i = 0;i < fileArray.size();i++) {
                if (fileArray.get(i) != null) {
                    data.addPart("image" + i, new TypedFile("image/jpg", fileArray.get(i)));
                }
            }
            // Retrofit 1 on Android runs these callbacks on the main thread, so toasts, dialogs
            // and activity starts can be called directly.
            RestClient.get().postBazaar(data, new Callback<PostItemPojo>() {
                @Override
                public void success(final PostItemPojo postItemPojo, Response response) {
                    try {
                        // Only a success value of "1" moves on; any other value just dismisses the
                        // dialog and leaves the form as it is.
                        if (postItemPojo.getSuccess().equals("1")) {
                            Toast.makeText(PostBazaarActivity.this, "Successfully posted", Toast.LENGTH_SHORT).show();
                            if (isFacebookShare) {
                                // Facebook gets the first picture if there is one, otherwise the
                                // whole video read into memory as bytes, with the server's share
                                // text.
                                if (fileArray.size() > 0) {
                                    facebook.publishImage(FileUtils.readFileToByteArray(fileArray.get(0)), postItemPojo.getShare_text());
                                } else if (videoFile != null) {
                                    facebook.publishVideo(FileUtils.readFileToByteArray(videoFile), postItemPojo.getShare_text());

                                }
                            }
                            if (isTwitterShare) {
                                // Twitter gets the share text and share URL on separate lines,
                                // without media.
                                twitter.publishMessage(postItemPojo.getShare_text() + "\n" + postItemPojo.getShare_url());
                            }
                            if (isTumblrShare) {
                                // Tumblr posts through a TumblrLoginActivity instance with the
                                // stored access token and secret, again preferring the first
                                // picture over the video.
                                if (fileArray.size() > 0) {
                                    new TumblrLoginActivity().postLink(getResources().getString(R.string.tumblr_consumer_key), getResources().getString(R
                                            .string.tumblr_consumer_secret), mPrefsManager.getTumblrAccessToken(), mPrefsManager.getTumblrAccessSecret(), postItemPojo
                                            .getShare_text
                                                    (), fileArray.get(0));
                                } else if (videoFile != null) {
                                    new TumblrLoginActivity().postLink(getResources().getString(R.string.tumblr_consumer_key), getResources().getString(R
                                            .string.tumblr_consumer_secret), mPrefsManager.getTumblrAccessToken(), mPrefsManager.getTumblrAccessSecret(), postItemPojo
                                            .getShare_text
                                                    (), videoFile);
                                }
                            }
                            // After sharing, the user lands on the HeartBeat screen and this one
                            // finishes.
                            startActivity(new Intent(PostBazaarActivity.this, HeartBeatActivity.class));
                            overridePendingTransition(0, 0);
                            finish();
                        }
                    } catch (Exception e) {
                        // A failure while sharing or reading files is only logged; the dialog is
                        // still dismissed below because that call sits after the catch.
                        e.printStackTrace();
                    }
                    pDialog.dismiss();
                }

                @Override
                public void failure(RetrofitError error) {
                    pDialog.dismiss();
                    // On network or server failure the dialog closes and the connection helper
                    // shows an error toast; the form keeps its data for another try.
                    cd.showRetrofitErrorToast();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * To show alert to choose picture from gallery or camera
     */

    public void AlertPictureOptions() {
        // Item 0 opens the gallery, 1 the camera and 2 just closes the dialog.
        String[] arr = {"Gallery", "Camera", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(arr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // For Gallery
                    Intent i = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    // The gallery returns the picked image's Uri in the result data, handled under
                    // RESULT_LOAD_IMAGE.
                    startActivityForResult(i, EmBazaarConstants.RESULT_LOAD_IMAGE);
                } else if (which == 1) {
                    // For Camera
                    Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                    // The camera writes the full picture to a file from setUpPhotoFile, and its
                    // path is kept in picturePath. If that call returns null, the
                    // NullPointerException is caught, picturePath becomes null and
                    // onActivityResult ignores the camera result.
                    try {
                        File f = setUpPhotoFile();
                        picturePath = f.getAbsolutePath();
                        takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
                    } catch (Exception e) {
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
     * Creates a unique file after capturing picture through camera
     * @return file created
     */

    private File setUpPhotoFile() throws IOException {
        File f = null;

        // Returns null when external storage is not mounted or the directory cannot be created.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            // Pictures go in the parent directory of the configured photo path.
            File albumF = new File(EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_POSTED_PHOTOS).getParentFile();
            // mkdirs returns false both on failure and when the directory already exists, so
            // exists() tells the two apart. A null parent goes to createTempFile, which then uses
            // the default temporary directory.
            if (albumF != null && !albumF.mkdirs() && !albumF.exists()) {
                Log.d("CameraSample", "failed to create directory");
            } else {
                // The timestamp plus the random part added by createTempFile keeps each name
                // unique.
                f = File.createTempFile("IMG_" + System.currentTimeMillis() + "_", ".jpg", albumF);
            }

        } else {
            Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
        }

        return f;
    }

    /**
     * {@inheritDoc}
     */

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Each branch is keyed by the request code that started the child activity.
        super.onActivityResult(requestCode, resultCode, data);
        try {
            // A picked gallery image is not used directly; it goes to the Aviary editor and comes
            // back under EDITED_IMAGE.
            if (requestCode == EmBazaarConstants.RESULT_LOAD_IMAGE && resultCode == RESULT_OK) {// From Gallery
                if (data != null) {
                    Uri selectedImage = data.getData();
                    Intent newIntent = new Intent(PostBazaarActivity.this, FeatherActivity.class);
                    newIntent.setData(selectedImage);
                    newIntent.putExtra("extra-api-key-secret", "YOUR_AVIARY_API_SECRET");
                    startActivityForResult(newIntent, EmBazaarConstants.EDITED_IMAGE);
                }
            } else if (requestCode == EmBazaarConstants.CAMERA_REQUEST && resultCode == RESULT_OK) {// From Camera
                // picturePath was set before the camera started, because the camera result carries
                // no path when EXTRA_OUTPUT is used.
                if (picturePath != null) {
                    Intent newIntent = new Intent(PostBazaarActivity.this, FeatherActivity.class);
                    // Uri.parse on a plain file path gives a Uri without scheme whose path is that
                    // string.
                    newIntent.setData(Uri.parse(picturePath));
                    newIntent.putExtra("extra-api-key-secret", "YOUR_AVIARY_API_SECRET");
                    startActivityForResult(newIntent, EmBazaarConstants.EDITED_IMAGE);
                }
            } else if (requestCode == EmBazaarConstants.CAMERA_CAPTURE_VIDEO && resultCode == RESULT_OK) {// From Video recording
                // RecordVideoPostsActivity returns the recording path in the "videopath" extra.
                // The thumbnail starts building in the background, the label switches to edit mode
                // and the video plays at once with the overlay hidden.
                if (data != null && data.getStringExtra("videopath") != null) {
                    picturePath = data.getStringExtra("videopath");
                    if (picturePath != null) {
                        getThumbNail(picturePath);
                        tv_videoText.setText("Edit Video");
                        videoFile = new File(picturePath);
                        rl_videoLayout.setVisibility(View.VISIBLE);
                        iv_play.setVisibility(View.GONE);
                        vv_itemVideo.setVideoPath(picturePath);
                        vv_itemVideo.start();
                    }
                }
            } else if (requestCode == EmBazaarConstants.REQUEST_CODE_TUMBLR_LOGIN) {
                if (resultCode == TumblrLoginActivity.RESULT_TUMBLR_LOGIN_SUCCESS) {
                    String token = data.getStringExtra("extra_access_token_tumblr");
                    String tokenSecret = data.getStringExtra("extra_access_token_secret_tumblr");
                    if (token != null && tokenSecret != null) {
                        isTumblrShare = true;
                        // Saved credentials let later checks of the Tumblr toggle skip the login
                        // screen.
                        mPrefsManager.saveTumblrAccessToken(token);
                        mPrefsManager.saveTumblrAccessSecret(tokenSecret);
                    } else {
                        isTumblrShare = false;
                        // setChecked(false) also calls the toggle's onCheckedChanged, which clears
                        // the flag as well.
                        tb_tumblr.setChecked(false);
                        Toast.makeText(PostBazaarActivity.this, "Unable to get access token.. please try again later.", Toast
                                .LENGTH_LONG)
                                .show();
                    }

                } else if (resultCode == TumblrLoginActivity.RESULT_TUMBLR_LOGIN_FAILED) {
                    tb_tumblr.setChecked(false);
                    isTumblrShare = false;
                    Toast.makeText(PostBazaarActivity.this, "Login Failed..please try again later.", Toast
                            .LENGTH_LONG)
                            .show();
                } else {
                    tb_tumblr.setChecked(false);
                    isTumblrShare = false;
                }
            } else if (resultCode == RESULT_OK && requestCode == EmBazaarConstants.EDITED_IMAGE && data != null) {// From Photo Editor
                // The editor's result Uri is decoded and stored by getFile according to
                // imageOption.
                getFile(data.getData());
            }
        } catch (Exception e) {
            // Any exception is only logged; fields and views keep the state they had before this
            // result.
            e.printStackTrace();
        }
    }

    /**
     * To generate a thumbnail from recorded video
     * @param videoPath path of recorded video
     */

    private void getThumbNail(final String videoPath) {
        // The thumbnail work is done off the UI thread. thumbnailFile is assigned only once the
        // JPEG is written, and it stays unset (also for a new recording) if any step fails.
        thumbnailFile = null;
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    // MINI_KIND asks for a small frame; if no frame can be made the bitmap is
                    // null, compress throws, and the catch leaves thumbnailFile unset.
                    Bitmap bmp = ThumbnailUtils.createVideoThumbnail(videoPath, MediaStore.Images.Thumbnails.MINI_KIND);
                    File file = PostBazaarActivity.this.getCacheDir();
                    // The app name is used as both prefix and suffix of the cache file;
                    // createTempFile rejects prefixes shorter than three characters.
                    File thumb = File.createTempFile(getResources().getString(R.string
                            .app_name), getResources().getString(R.string.app_name), file);
                    FileOutputStream fOut = new FileOutputStream(thumb);
                    bmp.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                    fOut.flush();
                    fOut.close();
                    thumbnailFile = thumb;
                    // The thumbnail is also registered with the device's media store.
                    MediaStore.Images.Media.insertImage(getContentResolver(), thumb.getAbsolutePath(), thumb.getName(), thumb
                            .getName
                                    ());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        thread.start();
    }

    /**
     * To get file from the photo path
     * @param selectedImage uri of the edited photo
     */

    private void getFile(Uri selectedImage) {
        try {

            // Only the Uri's path component is used, so the edited picture must be readable as a
            // plain file at that path.
            picturePath = selectedImage.getPath();
            if (picturePath != null) {
                try {
                    // If EXIF reading fails, orientation keeps the value from the previous
                    // picture, since the field is not reset.
                    ExifInterface exif = new ExifInterface(picturePath);
                    orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
                try {
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first decode reads only the dimensions, so the sample size can be chosen
                    // without allocating pixels.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(picturePath, options);
                    // The target size comes from the post_item_image_width dimension in pixels;
                    // calculateInSampleSize turns it into a power-of-two reduction.
                    int size = (int) getResources().getDimension(R.dimen.post_item_image_width);
                    options.inSampleSize = calculateInSampleSize(options, size, size);
                    options.inJustDecodeBounds = false;

                    bMapRotate = BitmapFactory.decodeFile(picturePath, options);
                    // Only the 90, 180 and 270 degree EXIF values rotate the bitmap; any other
                    // value, flips included, keeps it as decoded.
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(90);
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
                    // Running out of memory or any decode error leaves bMapRotate null, which
                    // leads to the "too large" toast below.
                    bMapRotate = null;
                    e.printStackTrace();
                } catch (java.lang.Exception e) {
                    bMapRotate = null;
                    e.printStackTrace();
                }
                if (bMapRotate != null) {
                    ll_imagesLayout.setVisibility(View.VISIBLE);
                    // Replace mode draws on the tapped view. Otherwise the first hidden slot among
                    // image1, image2 and image3 receives the picture.
                    if (imageOption == 1) {
                        // The tapped view shows the new bitmap and keeps its tag.
                        image.setImageBitmap(bMapRotate);
                    } else if (iv_image1.getVisibility() == View.GONE) {
                        iv_image1.setVisibility(View.VISIBLE);
                        iv_image1.setImageBitmap(bMapRotate);

                        // tag holds the index of the picture in fileArray
                        if (imageOption == 0) {
                            // The tag is the current list size, which is exactly the index the
                            // file gets when it is appended below; this must happen before the
                            // add.
                            iv_image1.setTag(fileArray.size());
                        }

                    } else if (iv_image2.getVisibility() == View.GONE) {
                        iv_image2.setVisibility(View.VISIBLE);
                        iv_image2.setImageBitmap(bMapRotate);

                        // tag holds the index of the picture in fileArray
                        if (imageOption == 0) {
                            iv_image2.setTag(fileArray.size());
                        }
                    } else {
                        iv_image3.setVisibility(View.VISIBLE);
                        iv_image3.setImageBitmap(bMapRotate);

                        // tag holds the index of the picture in fileArray
                        if (imageOption == 0) {
                            iv_image3.setTag(fileArray.size());
                        }
                    }
                    // If writing the JPEG fails, getTempFile returns null and fileArray is left
                    // unchanged.
                    File tempFile = getTempFile(bMapRotate);
                    if (tempFile != null) {

                        if (imageOption == 0) {
                            fileArray.add(tempFile);
                        } else if (imageOption == 1) {
                            // set replaces in place, so the tags of the other thumbnails stay
                            // valid.
                            fileArray.set(imageIndex, tempFile);
                        }
                    }
                } else {
                    Toast.makeText(this, "Photo size is too large.. please try another photo.", Toast
                            .LENGTH_LONG).show();
                }
            } else {
                Toast.makeText(this, "There might be some problem in fetching photo.. please try again.", Toast
                        .LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * To create inSampleSize for bitmap which is then further used to adapt the memory issues
     * while creating bitmap else it will give outOfMemoryException.
     * @param options   instance of Bitmap.Options
     * @param reqWidth  required width
     * @param reqHeight required height
     * @return inSampleSize to be used in bitmap.options
     */

    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // Halves until either half-dimension divided by the factor would drop to the target or
        // below. Example: 4000x3000 with target 300: 1→2→4→8, then 2000/8 = 250 stops the loop, so
        // 8 is returned and the decode is 500x375. Images no larger than the target get 1.
        if (height > reqHeight || width > reqWidth) {
            final int halfHeight = height / 2;
            final int halfWidth = width / 2;
            while (halfHeight / inSampleSize > reqHeight && halfWidth / inSampleSize > reqWidth) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    /**
     * To scale dp into px
     * @param dp dp value
     * @return converted dp into px
     */

    private int dpToPx(int dp) {
        // Example: density 2.0 turns 60dp into 120 px; the result is rounded to the nearest pixel.
        float density = getApplicationContext().getResources().getDisplayMetrics().density;
        int px = Math.round(dp * density);
        return px;
    }

    /**
     * To check whether device supports camera or not
     * @return true if supports, false otherwise
     */

    private boolean isDeviceSupportCamera() {
        // FEATURE_CAMERA reports a back-facing camera.
        if (getApplicationContext().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * To start video recording
     */

    private void recordVideo() {
        // The recorder returns its path under CAMERA_CAPTURE_VIDEO, which onActivityResult reads
        // from the "videopath" extra.
        Intent intent = new Intent(this, RecordVideoPostsActivity.class);
        startActivityForResult(intent, EmBazaarConstants.CAMERA_CAPTURE_VIDEO);
    }

    /**
     * {@inheritDoc}
     */

    @SuppressWarnings({"deprecation"})
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Sale shows price and currency and hides the rent type with INVISIBLE, so it keeps its
        // space. Rent shows it too, and trade swaps the price for the trade-for field. Text in
        // hidden fields remains but is not sent, because the upload parts depend on sub_type.
        if (checkedId == R.id.rb_sale) {
            sub_type = "1";
            ll_priceLayout.setVisibility(View.VISIBLE);
            tv_text.setText("Price :");
            et_tradeFor.setVisibility(View.GONE);
            et_price.setVisibility(View.VISIBLE);
            spPrice.setVisibility(View.VISIBLE);
            tv_rentType.setVisibility(View.INVISIBLE);
        } else if (checkedId == R.id.rb_rent) {
            sub_type = "2";
            tv_text.setText("Price :");
            et_tradeFor.setVisibility(View.GONE);
            ll_priceLayout.setVisibility(View.VISIBLE);
            et_price.setVisibility(View.VISIBLE);
            spPrice.setVisibility(View.VISIBLE);
            tv_rentType.setVisibility(View.VISIBLE);
        } else if (checkedId == R.id.rb_trade) {
            sub_type = "3";
            ll_priceLayout.setVisibility(View.VISIBLE);
            tv_text.setText("Trade For :");
            et_tradeFor.setVisibility(View.VISIBLE);
            et_price.setVisibility(View.GONE);
            spPrice.setVisibility(View.GONE);
            tv_rentType.setVisibility(View.GONE);

        } else if (checkedId == R.id.rb_free) {
            // Free only hides the whole price row; child visibilities stay as the previous choice
            // left them, ready for when another option is picked.
            sub_type = "4";
            ll_priceLayout.setVisibility(View.GONE);

        }
    }

    /**
     * To show alert to choose re-record video or delete current video
     */

    private void showVideoAlertOptions() {
        String[] arr = {"Record Again", "Remove Video", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(arr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // Recording again goes through the same request code, so the new path replaces
                    // videoFile and the thumbnail.
                    recordVideo();

                } else if (which == 1) {
                    // Restoring the exact default label makes the next tap on tv_videoText record
                    // again. With videoFile null, no video or thumbnail part is sent.
                    tv_videoText.setText("Record video (max 8 sec)");
                    rl_videoLayout.setVisibility(View.GONE);
                    iv_play.setVisibility(View.GONE);
                    videoFile = null;
                } else if (which == 2) {
                    dialog.dismiss();
                }
            }
        });
        builder.create().show();
    }

    /**
     * To show alert to choose re-edit current picture or delete current picture
     */

    private void showPictureAlertOptions() {
        String[] arr = {"Change Picture", "Remove Picture", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setItems(arr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // Change reuses the add dialog while imageOption is still 1 from the tap, so
                    // the edited result replaces entry imageIndex.
                    AlertPictureOptions();
                } else if (which == 1) {
                    try {
                        // remove(int) shifts later entries down by one, so each other thumbnail
                        // whose tag is above the removed index is lowered by one. Example: tags 0,
                        // 1, 2; removing 0 leaves the other two tagged 0 and 1.
                        fileArray.remove(imageIndex);
                        image.setVisibility(View.GONE);
                        // Views are compared by id so the removed view itself is not renumbered.
                        if (!(image.getId() == iv_image1.getId())) {
                            if ((Integer) iv_image1.getTag() > imageIndex) {
                                iv_image1.setTag((Integer) iv_image1.getTag() - 1);
                            }
                        }
                        if (!(image.getId() == iv_image2.getId())) {
                            if ((Integer) iv_image2.getTag() > imageIndex) {
                                iv_image2.setTag((Integer) iv_image2.getTag() - 1);
                            }
                        }
                        if (!(image.getId() == iv_image3.getId())) {
                            if ((Integer) iv_image3.getTag() > imageIndex) {
                                iv_image3.setTag((Integer) iv_image3.getTag() - 1);
                            }
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                } else if (which == 2) {
                    dialog.dismiss();
                }
            }
        });
        builder.create().show();
    }

    /**
     * To get the smaller side of the device screen
     * @return the smaller of width and height of device
     */

    private int getScreenWidth() {
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width, height;
        // Point-based getSize exists from API 13; older devices use the deprecated width and
        // height getters.
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else {
            width = display.getWidth();
            height = display.getHeight();
        }
        // Returns the smaller side, e.g. 1080 for both 1080x1920 and 1920x1080, so sizes do not
        // change with orientation.
        if (width >= height) {
            width = height;
        }
        return width;
    }

    /**
     * Converts bitmap to a file and return the file
     * @param bmp bitmap to be converted into file
     * @return converted file
     */

    public File getTempFile(Bitmap bmp) {
        try {
            // Writes a JPEG at quality 85 into the cache directory and registers it with the media
            // store. Any failure, including running out of memory, returns null, which getFile
            // treats as nothing stored.
            File file = this.getCacheDir();
            File returnFile = File.createTempFile("IMG_", ".jpg", file);
            FileOutputStream fOut = new FileOutputStream(returnFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
            fOut.flush();
            fOut.close();
            MediaStore.Images.Media.insertImage(getContentResolver(), returnFile.getAbsolutePath(), returnFile.getName(), returnFile
                    .getName());
            return returnFile;
        } catch (OutOfMemoryError ex) {
            ex.printStackTrace();

        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return null;
    }

    /**
     * {@inheritDoc}
     */

    @Override
    protected void onStart() {
        super.onStart();
        // Analytics start and stop are paired with onStop.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        // Facebook and Twitter event listeners are attached only between onStart and onStop.
        facebookEventObserver.registerListeners(this);
        twitterEventObserver.registerListeners(this);

        twitterEventObserver.registerListeners(this);
    }

    /**
     * {@inheritDoc}
     */

    @Override
    protected void onStop() {
        super.onStop();
        // Mirrors onStart: analytics stop and listener removal.
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        facebookEventObserver.unregisterListeners();
        twitterEventObserver.unregisterListeners();
        twitterEventObserver.unregisterListeners();
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // unchecking a share toggle stops sharing to that network
        if (!isChecked) {
            if (buttonView.getId() == R.id.tb_fb)
                isFacebookShare = false;
            else if (buttonView.getId() == R.id.tb_twitter)
                isTwitterShare = false;
            else if (buttonView.getId() == R.id.tb_tumblr)
                isTumblrShare = false;
        }
        // When offline, the dialog is shown and a newly checked toggle does not set its flag, so
        // that network is not shared to.
        if (cd.isConnectingToInternet()) {
            if (isChecked) {
                if (buttonView.getId() == R.id.tb_fb) {
                    // Already authorized sets the flag at once; otherwise it is set only in the
                    // success callback. A failure unchecks the toggle, which calls this method
                    // again with isChecked false.
                    if (!facebook.isAuthorized()) {
                        facebook.authorize(new AuthListener() {
                            @Override
                            public void onAuthSucceed() {
                                isFacebookShare = true;

                            }

                            @Override
                            public void onAuthFail(String error) {
                                Toast.makeText(PostBazaarActivity.this, "Authentication Failed", Toast.LENGTH_LONG).show();
                                tb_fb.setChecked(false);
                                isFacebookShare = false;
                            }
                        });
                    } else {
                        isFacebookShare = true;
                    }
                } else if (buttonView.getId() == R.id.tb_twitter) {
                    if (!twitter.isAuthorized()) {
                        twitter.authorize(new AuthListener() {
                            @Override
                            public void onAuthSucceed() {
                                isTwitterShare = true;
                            }

                            @Override
                            public void onAuthFail(String error) {
                                Toast.makeText(PostBazaarActivity.this, "Authentication Failed", Toast.LENGTH_LONG).show();
                                tb_twitter.setChecked(false);
                                isTwitterShare = false;
                            }
                        });
                    } else {
                        isTwitterShare = true;
                    }
                } else if (buttonView.getId() == R.id.tb_tumblr) {

                    // Login runs only when both stored Tumblr credentials are empty; otherwise the
                    // stored ones are used and the flag is set straight away. After a login, the
                    // flag is set in onActivityResult.
                    if (mPrefsManager.getTumblrAccessToken().isEmpty() && mPrefsManager.getTumblrAccessSecret().isEmpty()) {
                        tumblrLogin();

                    } else {
                        isTumblrShare = true;
                    }
                }
            }
        } else {
            cd.showNoInternetDialog();
        }
    }

    /**
     * login to tumblr
     */

    private void tumblrLogin() {
        // The login screen starts only when isConnected returns false; it receives the consumer
        // key and secret and returns under REQUEST_CODE_TUMBLR_LOGIN.
        if (!TumblrLoginActivity.isConnected(this)) {
            Intent tumblrLoginIntent = new Intent(this, TumblrLoginActivity.class);
            tumblrLoginIntent.putExtra("tumblr_consumer_key", getResources().getString(R.string.tumblr_consumer_key));
            tumblrLoginIntent.putExtra("tumblr_consumer_secret", getResources().getString(R.string.tumblr_consumer_secret));
            startActivityForResult(tumblrLoginIntent, EmBazaarConstants.REQUEST_CODE_TUMBLR_LOGIN);
        }
    }

    /**
     * {@inheritDoc}
     */

    @Override
    public void onItemSelected(AdapterView<?> parent, final View view, int position, long id) {

        // The selected item's text becomes the price prefix; e.g. "$" with a typed "25" sends
        // "$25".
        pricePrefix = (String) parent.getAdapter().getItem(position);

    }

    /**
     * {@inheritDoc}
     */

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
