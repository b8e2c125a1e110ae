/*
 * Lets the user edit an existing bazaar listing, passed in as HeartBeatData, and send the changes
 * to the server. onCreate sizes the video box and three picture slots from the screen width, then
 * setData fills the form and slots from the listing. New pictures come from the gallery or camera,
 * go through FeatherActivity, and land in getFile; a video comes back from
 * RecordVideoPostsActivity. saveItem checks the form before postBazaarItemToServer sends a
 * multipart update through RestClient. The three picture views share two parallel lists, fileArray
 * and noChangeArray, indexed by each view's tag; imageOption, image and imageIndex carry the
 * target slot across the dialog and activity-result round trip.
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
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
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
import com.belneza.skoopevents.pojo.PostItemPojo;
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

import org.json.JSONArray;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

/**
 * Acts as its own click, radio-group and spinner listener, so each handler below tells its sources
 * apart by view id or checked id.
 */
public class EditBazaarActivity extends Activity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, AdapterView.OnItemSelectedListener {
    private RelativeLayout rl_videoLayout;
    private VideoView vv_itemVideo;
    private TextView tv_cat, tv_videoText, tv_rentType, tv_text, tv_post, tv_picText, tv_heading, tv_cancel;
    private ImageView iv_image1, iv_image2, iv_image3, iv_play;
    private LinearLayout ll_cat, ll_priceLayout, ll_imagesLayout;
    private PrefsManager mPrefsManager;
    private String picturePath;
    /**
     * Tells getFile where a picture result goes. 0 means add it to the first hidden slot; 1 means
     * replace the picture in the slot tapped last.
     */
    private int imageOption;
    private Bitmap bMapRotate;
    private ImageView iv_back;
    private EditText et_titleBaz, et_detailBaz, et_price, et_tradeFor;
    private Button bt_save;
    private RadioGroup rb_group;
    private RadioButton rb_free, rb_sale, rb_rent, rb_trade;
    /**
     * Holds the listing kind as the server code: "1" sale, "2" rent, "3" trade, "4" free. It is
     * set by setData and onCheckedChanged, and saveItem reads it unguarded, so it must be set
     * before a save.
     */
    private String sub_type;
    private String[] rentTypeArray, categoriesArray;
    private ConnectionDetector cd;
    /**
     * When videoFile is non-null, the listing counts as having a video, both for validation and
     * for video_count. thumbnailFile is written by the worker thread in getThumbNail.
     */
    private File videoFile, thumbnailFile;
    /**
     * These lists always grow and shrink together: entry i of fileArray is the local JPEG to
     * upload, or emptyFile, for the slot whose tag is i.
     */
    private List<File> fileArray = new ArrayList<>();
    private List<String> noChangeArray = new ArrayList<>(); // for keeping record of nochange images on server
    private HeartBeatData heartBeatData;
    /**
     * Holds the list index, read from the tapped view's tag, that a "Change" or "Remove" choice
     * acts on.
     */
    private int imageIndex;
    private ImageView image;
    private int screenWidth;
    private int imageWidth;
    private Spinner spPrice;
    /**
     * Holds the currency sign put in front of the typed price when saving. The spinner replaces it
     * with the text of the selected item.
     */
    private String pricePrefix = "$";
    /**
     * Holds the EXIF orientation of the last decoded picture. It is a field, so a failed read
     * leaves the value from the previous picture in place.
     */
    private int orientation;
    /**
     * Counts the pictures shown in the slots. It caps additions at three and, at zero with no
     * video, blocks saving.
     */
    private int image_count = 0;
    private Picasso picassoImageLoader;
    /**
     * Serves as a shared marker File for list entries that have no local upload: server images
     * left as is, and removed ones.
     */
    private File emptyFile = new File("");

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.edit_bazaar_layout);
        EmBazaarApplicationGlobal application = (EmBazaarApplicationGlobal) getApplication();
        application.getTracker(EmBazaarApplicationGlobal.TrackerName.APP_TRACKER);
        initialise();

    }

    private void initialise() {
        mPrefsManager = new PrefsManager(EditBazaarActivity.this);
        cd = new ConnectionDetector(this);
        picassoImageLoader = Picasso.with(this);
        // Leaves 60dp of margin, then splits the rest into three square picture slots. For
        // example, at a density of 2.0 on a 1080px-wide screen, the width is 1080 - 120 = 960 and
        // each slot is 320px.
        screenWidth = getScreenWidth() - dpToPx(60);
        imageWidth = screenWidth / 3;
        categoriesArray = getResources()
                .getStringArray(R.array.bazaar_categories);
        rentTypeArray = getResources()
                .getStringArray(R.array.bazaar_rent_type);

        // heartBeatData stays null if the intent has no "data" extra. setData then fills nothing,
        // and a save would fail when it reads the post id.
        if (getIntent().getSerializableExtra("data") != null)
            heartBeatData = (HeartBeatData) getIntent().getSerializableExtra("data");

        rl_videoLayout = (RelativeLayout) findViewById(R.id.rl_videoLayout);
        ll_cat = (LinearLayout) findViewById(R.id.ll_cat);
        ll_priceLayout = (LinearLayout) findViewById(R.id.ll_priceLayout);
        ll_imagesLayout = (LinearLayout) findViewById(R.id.ll_imagesLayout);
        spPrice = (Spinner) findViewById(R.id.spPrice);
        rb_free = (RadioButton) findViewById(R.id.rb_free);
        rb_rent = (RadioButton) findViewById(R.id.rb_rent);
        rb_sale = (RadioButton) findViewById(R.id.rb_sale);
        rb_trade = (RadioButton) findViewById(R.id.rb_trade);
        et_tradeFor = (EditText) findViewById(R.id.et_tradeFor);
        et_detailBaz = (EditText) findViewById(R.id.et_detailBaz);
        et_titleBaz = (EditText) findViewById(R.id.et_titleBaz);
        et_price = (EditText) findViewById(R.id.et_price);
        bt_save = (Button) findViewById(R.id.bt_save);
        tv_videoText = (TextView) findViewById(R.id.tv_videoText);
        tv_picText = (TextView) findViewById(R.id.tv_picText);
        tv_text = (TextView) findViewById(R.id.tv_text);
        tv_cat = (TextView) findViewById(R.id.tv_cat);
        tv_rentType = (TextView) findViewById(R.id.tv_renttype);
        tv_heading = (TextView) findViewById(R.id.tv_heading);
        tv_post = (TextView) findViewById(R.id.tv_done);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_post.setVisibility(View.VISIBLE);
        tv_post.setText("Save");
        tv_heading.setText("Bazaar");
        iv_image1 = (ImageView) findViewById(R.id.image1);
        iv_image2 = (ImageView) findViewById(R.id.image2);
        iv_image3 = (ImageView) findViewById(R.id.image3);
        iv_play = (ImageView) findViewById(R.id.iv_play);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        rb_group = (RadioGroup) findViewById(R.id.rb_group);
        vv_itemVideo = (VideoView) findViewById(R.id.vv_itemVideo);
        // The video box is a square as wide as the three slots together.
        rl_videoLayout.getLayoutParams().width = screenWidth;
        rl_videoLayout.getLayoutParams().height = screenWidth;
        iv_image1.getLayoutParams().width = imageWidth;
        iv_image1.getLayoutParams().height = imageWidth;
        iv_image2.getLayoutParams().width = imageWidth;
        iv_image2.getLayoutParams().height = imageWidth;
        iv_image3.getLayoutParams().width = imageWidth;
        iv_image3.getLayoutParams().height = imageWidth;

        //****** Set adapter for spinner
        ArrayAdapter<CharSequence> priceAdapter = ArrayAdapter
                .createFromResource(this, R.array.bazaar_price_filters,
                        R.layout.price_spinner_item);
        priceAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spPrice.setAdapter(priceAdapter);

        ll_cat.setOnClickListener(this);
        tv_rentType.setOnClickListener(this);
        tv_post.setOnClickListener(this);
        tv_picText.setOnClickListener(this);
        tv_videoText.setOnClickListener(this);
        iv_image1.setOnClickListener(this);
        iv_image2.setOnClickListener(this);
        iv_image3.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        iv_play.setOnClickListener(this);
        bt_save.setOnClickListener(this);
        // Brings the play button back once playback ends, so the video can be watched again.
        vv_itemVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                iv_play.setVisibility(View.VISIBLE);

            }
        });
        // The radio listener is attached before setData, so the setChecked call there shows the
        // fields of the item's own type.
        rb_group.setOnCheckedChangeListener(this);
        setData();
        // The spinner listener is attached only after setData has chosen the currency.
        spPrice.setOnItemSelectedListener(this);


    }


    /**
     * Fills the form from the listing. Checking a radio button also runs onCheckedChanged, which
     * shows the matching fields. Any exception while reading the listing is printed, and the rest
     * of the prefill is skipped.
     */
    private void setData() {
        if (heartBeatData != null) {
            try {
                et_titleBaz.setText(heartBeatData.getTitle());
                et_detailBaz.setText(heartBeatData.getDescription());
                tv_cat.setText(heartBeatData.getCategory());
                // A sub type other than "1", "2" or "3" falls through to free, "4".
                if (heartBeatData.getSub_type().equals("1")) {
                    sub_type = "1";
                    rb_sale.setChecked(true);

                    // This assumes the sign is the first character: substring(1) drops it. The
                    // spinner is set so that saving puts the same sign back; for example, "$25"
                    // gives position 0 and the text "25". A price with neither sign is shown
                    // unchanged.
                    if (heartBeatData.getPrice().contains("$")) {
                        spPrice.setSelection(0);
                        et_price.setText(heartBeatData.getPrice().substring(1));
                    } else if (heartBeatData.getPrice().contains("₹")) {
                        spPrice.setSelection(1);
                        et_price.setText(heartBeatData.getPrice().substring(1));
                    } else {
                        et_price.setText(heartBeatData.getPrice());
                    }

                } else if (heartBeatData.getSub_type().equals("2")) {
                    sub_type = "2";
                    rb_rent.setChecked(true);
                    // The currency sign goes to the spinner, as for a sale, so saving does not
                    // put a second one in front.
                    if (heartBeatData.getPrice().contains("₹"))
                        spPrice.setSelection(1);
                    et_price.setText(heartBeatData.getPrice().replace("$", "").replace("₹", ""));
                    tv_rentType.setText(heartBeatData.getRent_type());
                } else if (heartBeatData.getSub_type().equals("3")) {
                    sub_type = "3";
                    rb_trade.setChecked(true);
                    et_tradeFor.setText(heartBeatData.getTrade_for());
                } else {
                    sub_type = "4";
                    rb_free.setChecked(true);
                }

                // An existing server video is marked by setting videoFile to emptyFile. This makes
                // validation and video_count see a video, while no new file is uploaded; the
                // VideoView streams the server URL.
                if (!heartBeatData.getVideo().trim().isEmpty()) {
                    videoFile = emptyFile;
                    tv_videoText.setText("Edit Video");
                    rl_videoLayout.setVisibility(View.VISIBLE);
                    vv_itemVideo.setVideoURI(Uri.parse(heartBeatData.getVideo()
                            .trim()));
                    iv_play.setVisibility(View.VISIBLE);
                }

                // Each server image fills the first hidden slot in order, and its tag is set to
                // the list index it is about to take. For example, two images give tags 0 and 1
                // and noChangeArray ["y","y"]. The thumbnail size and crop are asked for through
                // extra query parameters on the image URL.
                for (int i = 0; i < heartBeatData.getImages().size(); i++) {
                    image_count++;
                    ll_imagesLayout.setVisibility(View.VISIBLE);
                    if (iv_image1.getVisibility() == View.GONE) {
                        iv_image1.setVisibility(View.VISIBLE);
                        picassoImageLoader.load(heartBeatData.getImages()
                                .get(i) + "&w=" + imageWidth + "&h=" + imageWidth + "&zc=1").placeholder(R.drawable.img_place).into(iv_image1);
                        iv_image1.setTag(fileArray.size());
                    } else if (iv_image2.getVisibility() == View.GONE) {
                        iv_image2.setVisibility(View.VISIBLE);
                        picassoImageLoader.load(heartBeatData.getImages()
                                .get(i) + "&w=" + imageWidth + "&h=" + imageWidth + "&zc=1").placeholder(R.drawable.img_place).into(iv_image2);
                        iv_image2.setTag(fileArray.size());
                    } else {
                        iv_image3.setVisibility(View.VISIBLE);
                        picassoImageLoader.load(heartBeatData.getImages()
                                .get(i) + "&w=" + imageWidth + "&h=" + imageWidth + "&zc=1").placeholder(R.drawable.img_place).into(iv_image3);
                        iv_image3.setTag(fileArray.size());
                    }
                    // The list entries are added after the tag is read, so that the tag equals the
                    // new entry's index.
                    fileArray.add(emptyFile);
                    noChangeArray.add("y"); // y for no change
                }

            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }


    @Override
    public void onClick(View view) {


        switch (view.getId()) {

            case R.id.iv_play:
                iv_play.setVisibility(View.GONE);
                vv_itemVideo.start();

                break;

            case R.id.tv_videoText:
                // The video label doubles as state. When it reads the record prompt, recording
                // starts; any other text, such as "Edit Video", opens the record-again and remove
                // options.
                if (tv_videoText.getText().toString().equalsIgnoreCase("Record video (max 8 sec)")) {
                    if (isDeviceSupportCamera()) {
                        recordVideo();
                    } else {
                        Toast.makeText(EditBazaarActivity.this,
                                "Your device doesn't support camera",
                                Toast.LENGTH_LONG).show();
                    }

                } else {
                    showVideoAlertOptions();
                }
                break;

            case R.id.tv_picText:
                // Adding a new picture uses imageOption 0, so getFile fills the first hidden slot
                // instead of replacing one.
                if (image_count < 3) {
                    imageOption = 0;
                    AlertPictureOptions();
                } else {
                    Toast.makeText(EditBazaarActivity.this,
                            "You can upload a maximum of 3 pictures",
                            Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.image1:
                imageOption = 1;
                image = (ImageView) view;
                // Every slot view is given an Integer tag before it becomes visible and clickable,
                // in setData or getFile. Reading the tag here gives the list index for the change
                // or remove options.
                imageIndex = (Integer) view.getTag();

                showPictureAlertOptions();
                break;

            case R.id.image2:
                imageOption = 1;
                image = (ImageView) view;
                imageIndex = (Integer) view.getTag();

                showPictureAlertOptions();
                break;

            case R.id.image3:
                imageOption = 1;
                image = (ImageView) view;
                imageIndex = (Integer) view.getTag();

                showPictureAlertOptions();
                break;

            // Cancel opens PostBazaarActivity in place of this screen, with no transition
            // animation. Back only closes the screen.
            case R.id.tv_cancel:
                Intent intent = new Intent(EditBazaarActivity.this,
                        PostBazaarActivity.class);
                startActivity(intent);
                overridePendingTransition(0, 0);
                finish();
                break;

            case R.id.ll_cat:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Select a category");
                builder.setItems(categoriesArray,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tv_cat.setText(categoriesArray[which]);
                            }
                        });
                builder.create();
                builder.show();
                break;


            case R.id.tv_renttype:
                AlertDialog.Builder builder1 = new AlertDialog.Builder(this);
                builder1.setTitle("Select rent type");
                builder1.setItems(rentTypeArray,
                        new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                tv_rentType.setText(rentTypeArray[which]);
                            }
                        });
                builder1.create();
                builder1.show();
                break;

            case R.id.bt_save:
                saveItem();
                break;

            case R.id.iv_back:
                finish();
                overridePendingTransition(0, 0);
                break;

            case R.id.tv_done:
                saveItem();
                break;
        }

    }

    /**
     * Checks the fields in order and shows a toast for the first one that fails: title, category,
     * price for sale or rent, the trade item for trade, details, then media. It goes on to the
     * upload only if all pass and a connection is reported.
     */
    private void saveItem() {
        if ((et_titleBaz.getText().toString().trim().isEmpty())) {

            Toast.makeText(EditBazaarActivity.this,
                    "Please provide a title for your item",
                    Toast.LENGTH_LONG).show();

        } else if ((tv_cat.getText().toString().trim().isEmpty())) {
            Toast.makeText(EditBazaarActivity.this,
                    "Please choose a category",
                    Toast.LENGTH_LONG).show();

        } else if ((sub_type.equals("1") || sub_type.equals("2")) && (et_price
                .getText().toString().trim().isEmpty())) {
            Toast.makeText(EditBazaarActivity.this,
                    "Please fill price of your item",
                    Toast.LENGTH_LONG).show();

        } else if (sub_type.equals("3")
                && (et_tradeFor.getText().toString().trim().isEmpty())) {
            Toast.makeText(EditBazaarActivity.this,
                    "Please provide an item you want to trade for",
                    Toast.LENGTH_LONG).show();

        } else if ((et_detailBaz.getText().toString().trim().isEmpty())) {

            Toast.makeText(EditBazaarActivity.this,
                    "Please provide details for your item",
                    Toast.LENGTH_LONG).show();

        } else if ((videoFile == null) && image_count == 0) {
            Toast.makeText(EditBazaarActivity.this,
                    "Please add a video or pics of your item",
                    Toast.LENGTH_LONG).show();

        } else {
            if (cd.isConnectingToInternet()) {
                postBazaarItemToServer();
            } else
                cd.showNoInternetDialog();
        }

    }


    /**
     * Builds the multipart update while a non-cancelable progress dialog is shown. The dialog is
     * dismissed only in the Retrofit callbacks. Fields that do not apply to the chosen sub type
     * are sent as empty strings, so the form always carries the same set of keys.
     */
    private void postBazaarItemToServer() {
        try {
            final TransparentProgressDialog pDialog = new TransparentProgressDialog(
                    EditBazaarActivity.this);
            pDialog.setCancelable(false);
            pDialog.show();
            MultipartTypedOutput data = new MultipartTypedOutput();

            data.addPart("user_id",
                    new TypedString(mPrefsManager.getUserId()));
            // The post being updated comes from heartBeatData, which must be present.
            data.addPart("post_id",
                    new TypedString(heartBeatData.getId()));
            data.addPart("type", new TypedString("2"));
            data.addPart("title", new TypedString(et_titleBaz.getText()
                    .toString().trim()));
            data.addPart("sub_type", new TypedString(sub_type));
            data.addPart("category", new TypedString(tv_cat.getText()
                    .toString()));
            data.addPart("description", new TypedString(et_detailBaz.getText()
                    .toString()));
            data.addPart("timezone", new TypedString(EmBazaarApplicationGlobal
                    .getGMT()));

            // The price is sent with its sign in front. For example, "$" with the typed value "25"
            // sends "$25".
            if (sub_type.equals("1") || sub_type.equals("2")) {
                data.addPart(
                        "price",
                        new TypedString(pricePrefix
                                + et_price.getText().toString().trim()));
            } else {
                data.addPart("price", new TypedString(""));
            }

            if (sub_type.equals("2")) {
                data.addPart("rent_type", new TypedString(tv_rentType.getText()
                        .toString()));
            } else {
                data.addPart("rent_type", new TypedString(""));
            }

            if (sub_type.equals("3")) {
                data.addPart("trade_for", new TypedString(et_tradeFor.getText()
                        .toString().trim()));
            } else {
                data.addPart("trade_for", new TypedString(""));
            }

            // video_count is "1" whenever a video is marked, including an untouched server video.
            // The file and thumbnail parts are added only when the path contains .mp4, and the
            // thumbnail only once the worker thread has set thumbnailFile.
            if (videoFile != null) {
                data.addPart("video_count", new TypedString("1"));
                if (videoFile.toString().contains(".mp4")) {
                    data.addPart("video", new TypedFile("video/mp4", videoFile));
                    if (thumbnailFile != null)
                        data.addPart("thumbnail",
                                new TypedFile("image/jpg", thumbnailFile));
                }

            } else {
                data.addPart("video_count", new TypedString("0"));
            }

            // image_count here is the number of list entries, not the visible count. Removed and
            // replaced slots keep their entries.
            data.addPart("image_count", new TypedString(String.valueOf(noChangeArray.size())));

            // nochange carries one "y" or "n" per entry as a JSON array. Entries marked "n" whose
            // file path contains .jpg are uploaded as image<i>, so a part name lines up with its
            // position in the array. For example, ["y","n"] with a JPEG at index 1 sends image1.
            if (noChangeArray.size() > 0) {
                JSONArray jArray = new JSONArray();
                for (int i = 0; i < noChangeArray.size(); i++) {
                    jArray.put(noChangeArray.get(i));

                    if (noChangeArray.get(i).equals("n")) {
                        if (i < fileArray.size() && fileArray.get(i).toString().contains(".jpg")) {
                            data.addPart("image" + i,
                                    new TypedFile("image/jpg", fileArray.get(i)));
                        }
                    }

                }
                data.addPart("nochange", new TypedString(jArray.toString()));
            }

            // The Retrofit callbacks run after the call returns.
            RestClient.get().updatePost(data, new Callback<PostItemPojo>() {

                @Override
                public void success(PostItemPojo postItemPojo, Response response) {

                    try {
                        // Only a success of "1" reports RESULT_OK and closes the screen. Any other
                        // value leaves the form open with no message.
                        if (postItemPojo.getSuccess().equals("1")) {
                            Toast.makeText(EditBazaarActivity.this, "Successfully updated", Toast.LENGTH_SHORT).show();
                            setResult(RESULT_OK);
                            finish();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // The dismiss comes after the try, so it runs even when reading the response
                    // throws.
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
        }

    }


    /**
     * Offers gallery or camera. Both go through FeatherActivity in onActivityResult before the
     * picture reaches getFile, and imageOption keeps whatever value the caller set.
     */
    public void AlertPictureOptions() {

        final String arr[] = {"Gallery", "Camera", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        builder.setItems(arr,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int item) {
                        if (item == 0) {
                            Intent pickIntent = new Intent(
                                    Intent.ACTION_PICK,
                                    android.provider.MediaStore.Images.Media.EXTERNAL_CONTENT_URI);

                            startActivityForResult(pickIntent, EmBazaarConstants.RESULT_LOAD_IMAGE);

                        } else if (item == 1) {
                            Intent takePictureIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

                            Uri photoURI = null;
                            try {
                                // picturePath keeps the camera target path until the
                                // CAMERA_REQUEST result. If no file can be created, setUpPhotoFile
                                // returns null, the dereference throws, and picturePath is
                                // cleared.
                                File photoFile = setUpPhotoFile();
                                picturePath = photoFile.getAbsolutePath();
                                photoURI = Uri.fromFile(photoFile);

                                takePictureIntent.putExtra(MediaStore.EXTRA_OUTPUT, photoURI);
                            } catch (Exception e) {
                                e.printStackTrace();
                                picturePath = null;
                            }
                            // The camera is started even when no output file could be set up. With
                            // picturePath null, its result is then ignored in onActivityResult.
                            startActivityForResult(takePictureIntent, EmBazaarConstants.CAMERA_REQUEST);

                        } else if (item == 2) {
                            dialog.dismiss();
                        }
                    }
                });
        builder.create().show();
    }


    /**
     * Creates a uniquely named JPEG in the parent folder of the configured photo path. It returns
     * null when external storage is not mounted or the folder cannot be created.
     */
    private File setUpPhotoFile() throws IOException {

        File f = null;
        File directory = null;

        String state = Environment.getExternalStorageState();
        if (Environment.MEDIA_MOUNTED.equals(state)) {
            directory = new File(EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_POSTED_PHOTOS)
                    .getParentFile();

            // mkdirs returns false when the folder already exists, so exists() is checked as well
            // before giving up.
            if (directory != null && (!directory.mkdirs() && !directory.exists())) {

                Log.d("CameraSample", "failed to create directory");
                return null;
            }

            f = File.createTempFile("IMG_" + System.currentTimeMillis() + "_", ".jpg", directory);

        } else {
            Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
        }

        return f;
    }

    /**
     * Routes each result: a picked or captured picture goes to FeatherActivity, whose EDITED_IMAGE
     * result reaches getFile, and a recorded video replaces the current one. Results that are not
     * OK, and unknown request codes, are ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
                                    Intent data) {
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
                    // picturePath is a plain file path, and Uri.parse turns it into a URI with no
                    // scheme.
                    newIntent.setData(Uri.parse(picturePath));
                    newIntent.putExtra("extra-api-key-secret", "YOUR_AVIARY_API_SECRET");
                    startActivityForResult(newIntent, EmBazaarConstants.EDITED_IMAGE);
                }


            } else if (requestCode == EmBazaarConstants.CAMERA_CAPTURE_VIDEO && resultCode == RESULT_OK) {
                // RecordVideoPostsActivity returns the recorded file's path in the "videopath"
                // extra.
                if (data != null && data.getStringExtra("videopath") != null) {

                    picturePath = data.getStringExtra("videopath");

                    if (picturePath != null) {
                        // The thumbnail is made on a background thread, while playback starts at
                        // once from the local path.
                        getThumbNail(picturePath);
                        tv_videoText.setText("Edit Video");
                        videoFile = new File(picturePath);
                        rl_videoLayout.setVisibility(View.VISIBLE);
                        iv_play.setVisibility(View.GONE);
                        vv_itemVideo.setVideoPath(picturePath);
                        vv_itemVideo.start();
                    }
                }
            } else if (resultCode == RESULT_OK && requestCode == EmBazaarConstants.EDITED_IMAGE) {
                if (data != null) {

                    Uri imageUri = data.getData();
                    getFile(imageUri);
                }
            }

        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * Makes a mini video thumbnail, writes it as a JPEG at quality 85 into the cache folder, and
     * adds a copy to the device's image gallery. thumbnailFile is assigned before the bytes are
     * written. Any failure is printed and leaves no thumbnail for the upload.
     */
    private void getThumbNail(final String path) {

        Thread t = new Thread(new Runnable() {
            @Override
            public void run() {

                try {
                    Bitmap bmp = ThumbnailUtils.createVideoThumbnail(path,
                            MediaStore.Video.Thumbnails.MINI_KIND);
                    File file = getCacheDir();
                    thumbnailFile = File.createTempFile(getResources().getString(R.string.app_name),
                            getResources().getString(R.string.app_name),
                            file);
                    OutputStream fOut = new FileOutputStream(thumbnailFile);
                    bmp.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
                    fOut.flush();
                    fOut.close();
                    MediaStore.Images.Media.insertImage(getContentResolver(),
                            thumbnailFile.getAbsolutePath(), thumbnailFile.getName(),
                            thumbnailFile.getName());

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        t.start();

    }


    /**
     * Decodes the edited picture downsampled and upright, shows it in the first hidden slot (a
     * replacement in the tapped one), and records a JPEG copy in the slot lists. Uri.getPath is
     * used as a file path, so this expects a file-scheme URI.
     */
    private void getFile(Uri uri) {

        Bitmap bitmap = null;

        try {


            picturePath = uri.getPath();
            if (picturePath != null) {


                // get the orientation for captured photos
                try {
                    ExifInterface exif = new ExifInterface(picturePath);
                    orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                } catch (IOException e2) {
                    e2.printStackTrace();
                }

                try {
                    // First decode with inJustDecodeBounds=true to check
                    // dimensions
                    final BitmapFactory.Options options = new BitmapFactory.Options();
                    // The first decode reads only the size of the file, without allocating pixels,
                    // so that the sample size can be chosen before the real decode.
                    options.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(picturePath, options);
                    // The dimension is passed through dpToPx, and the result is used as both the
                    // target width and height for sampling.
                    int width = (int) getResources().getDimension(R.dimen.post_item_image_width);
                    width = dpToPx(width);
                    options.inSampleSize = calculateInSampleSize(options, width, width);
                    options.inJustDecodeBounds = false;
                    bitmap = BitmapFactory.decodeFile(picturePath, options);
                    bMapRotate = bitmap;

                    // Rotates the decoded bitmap by the angle recorded in EXIF so the picture
                    // shows upright. Other orientation values leave it as decoded.
                    if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(90);
                        bMapRotate = Bitmap.createBitmap(bMapRotate, 0, 0, bMapRotate.getWidth(),
                                bMapRotate.getHeight(), matrix, true);
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(270);
                        bMapRotate = Bitmap.createBitmap(bMapRotate, 0, 0, bMapRotate.getWidth(),
                                bMapRotate.getHeight(), matrix, true);
                    } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                        Matrix matrix = new Matrix();
                        matrix.postRotate(180);
                        bMapRotate = Bitmap.createBitmap(bMapRotate, 0, 0, bMapRotate.getWidth(),
                                bMapRotate.getHeight(), matrix, true);
                    }

                } catch (OutOfMemoryError io) {
                    // A decode that runs out of memory or throws leaves bMapRotate null, which
                    // leads to the "too large" toast.
                    bMapRotate = null;
                    io.printStackTrace();
                } catch (final Exception e2) {
                    bMapRotate = null;
                    e2.printStackTrace();
                }

                if (bMapRotate != null) {
                    // A replacement is shown in the tapped image, which keeps its tag.
                    ll_imagesLayout.setVisibility(View.VISIBLE);
                    // With imageOption 1, the picture goes into the tapped view, even if it was
                    // hidden by a remove.
                    if (imageOption == 1) {
                        image.setImageBitmap(bMapRotate);
                    } else if (iv_image1.getVisibility() == View.GONE) {
                        iv_image1.setVisibility(View.VISIBLE);
                        iv_image1.setImageBitmap(bMapRotate);
                        if (imageOption == 0)
                            iv_image1.setTag(fileArray.size());
                    } else if (iv_image2.getVisibility() == View.GONE) {
                        iv_image2.setVisibility(View.VISIBLE);
                        iv_image2.setImageBitmap(bMapRotate);
                        if (imageOption == 0)
                            iv_image2.setTag(fileArray.size());
                    } else {
                        iv_image3.setVisibility(View.VISIBLE);
                        iv_image3.setImageBitmap(bMapRotate);
                        if (imageOption == 0)
                            iv_image3.setTag(fileArray.size());
                    }


                    // The bitmap shown is re-encoded into a new cache JPEG. That copy, not the
                    // editor's output, is what gets uploaded.
                    File tempFile = getTempFile(bMapRotate);

                    if (tempFile != null) {
                        // A new picture appends to both lists, matching the tag set above. A
                        // replacement overwrites the entries at the tapped index and marks them
                        // "n". If the JPEG could not be written, the picture stays on screen but
                        // the lists are unchanged.
                        if (imageOption == 0) {
                            image_count++;
                            fileArray.add(tempFile);
                            noChangeArray.add("n");
                        } else if (imageOption == 1) {
                            fileArray.set(imageIndex, tempFile);
                            noChangeArray.set(imageIndex, "n");
                        }

                    }

                } else {
                    Toast.makeText(EditBazaarActivity.this, "Photo size is too large.. please try another photo.", Toast.LENGTH_LONG).show();
                }

            } else {
                Toast.makeText(EditBazaarActivity.this, "There might be some problem in fetching photo.. please try again.", Toast.LENGTH_LONG).show();
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }


    /**
     * Doubles the sample size while both half-dimensions divided by it still exceed the target.
     * For example, a 4000x3000 image with a 300x300 target gives halves of 2000 and 1500, and the
     * size goes 1, 2, 4, 8, then stops because 2000/8 = 250. It returns 8, which decodes to about
     * 500x375.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth,
                                            int reqHeight) {
        // Raw height and width of image
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image already within the target in both dimensions is decoded at full size.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;


            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;

    }


    /**
     * Converts dp to pixels by rounding dp times density; for example, 60dp at a density of 1.5
     * gives 90px.
     */
    private int dpToPx(int i) {
        float density = getApplicationContext().getResources().getDisplayMetrics().density;
        return Math.round((float) i * density);
    }


    private boolean isDeviceSupportCamera() {
        if (getApplicationContext().getPackageManager().hasSystemFeature(
                PackageManager.FEATURE_CAMERA)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * The result comes back to onActivityResult as CAMERA_CAPTURE_VIDEO.
     */
    private void recordVideo() {
        Intent intent = new Intent(EditBazaarActivity.this,
                RecordVideoPostsActivity.class);
        startActivityForResult(intent, EmBazaarConstants.CAMERA_CAPTURE_VIDEO);
    }


    /**
     * Shows the fields for the chosen kind and records its sub type. Sale and rent share the price
     * input and currency spinner, and only rent shows the rent-type picker. Trade reuses the same
     * row for the trade input.
     */
    @Override
    public void onCheckedChanged(RadioGroup arg0, int arg1) {
        if (arg1 == R.id.rb_sale) {
            sub_type = "1";
            ll_priceLayout.setVisibility(View.VISIBLE);
            tv_text.setText("Price :");
            et_tradeFor.setVisibility(View.GONE);
            et_price.setVisibility(View.VISIBLE);
            spPrice.setVisibility(View.VISIBLE);
            tv_rentType.setVisibility(View.INVISIBLE);

        } else if (arg1 == R.id.rb_rent) {
            sub_type = "2";
            tv_text.setText("Price :");
            et_tradeFor.setVisibility(View.GONE);
            ll_priceLayout.setVisibility(View.VISIBLE);
            et_price.setVisibility(View.VISIBLE);
            spPrice.setVisibility(View.VISIBLE);
            tv_rentType.setVisibility(View.VISIBLE);

        } else if (arg1 == R.id.rb_trade) {
            sub_type = "3";
            ll_priceLayout.setVisibility(View.VISIBLE);
            tv_text.setText("Trade For :");
            et_tradeFor.setVisibility(View.VISIBLE);
            et_price.setVisibility(View.GONE);
            spPrice.setVisibility(View.GONE);
            tv_rentType.setVisibility(View.GONE);

        } else if (arg1 == R.id.rb_free) {
            sub_type = "4";
            // Free hides the whole price row and leaves its children as they were. Choosing
            // another kind shows the row again.
            ll_priceLayout.setVisibility(View.GONE);

        }

    }

    /**
     * Gives options for the current video. Removing it clears videoFile and restores the record
     * prompt that onClick checks.
     */
    private void showVideoAlertOptions(){
        final String arr[] = {"Record Again", "Remove Video",
                "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        builder.setItems(arr,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int item) {
                        if (item == 0) {
                          recordVideo();
                        } else if (item == 1) {
                            tv_videoText.setText("Record video (max 8 sec)");
                            rl_videoLayout.setVisibility(View.GONE);
                            iv_play.setVisibility(View.GONE);
                            videoFile = null;
                        } else if (item == 2) {
                            dialog.dismiss();
                        }
                    }
                });

        builder.create().show();
    }

    /**
     * Gives options for the tapped slot. "Change Picture" keeps imageOption 1, so the new picture
     * replaces this slot.
     */
    private void showPictureAlertOptions() {

        final String arr[] = {"Change Picture", "Remove Picture",
                "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(
                this);
        builder.setItems(arr,
                new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog,
                                        int item) {
                        if (item == 0) {
                            AlertPictureOptions();
                        } else if (item == 1) {
                            try {
                                // Removing marks the entry "n" with emptyFile, so the server drops
                                // the image and nothing is uploaded for it. The view is hidden but
                                // keeps its tag, and a later addition into it gets a new tag at
                                // the end of the lists.
                                noChangeArray.set(imageIndex, "n");
                                image_count--;
                                fileArray.set(imageIndex, emptyFile);
                                image.setVisibility(View.GONE);
                            } catch (Exception e) {
                                e.printStackTrace();
                            }


                        } else if (item == 2) {
                            dialog.dismiss();
                        }
                    }
                });

        builder.create().show();
    }


    /**
     * Returns the display width in pixels, using getSize where the API level has it and the older
     * getWidth before that.
     */
    @SuppressWarnings("deprecation")
    private int getScreenWidth() {
        int columnWidth;
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point point = new Point();
            display.getSize(point);
            columnWidth = point.x;
        } else {
            columnWidth = display.getWidth();
        }

        return columnWidth;
    }


    /**
     * Writes the bitmap as a JPEG at quality 85 to a new file in the cache folder, and adds a copy
     * to the device's image gallery. It returns null if any step fails, out of memory included.
     */
    public File getTempFile(Bitmap bmp) {
        try {
            File file = getCacheDir();
            File returnFile = File.createTempFile("IMG_", ".jpg", file);
            OutputStream fOut = new FileOutputStream(returnFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
            fOut.flush();
            fOut.close();
            MediaStore.Images.Media.insertImage(getContentResolver(),
                    returnFile.getAbsolutePath(),
                    returnFile.getName(),
                    returnFile.getName());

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
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // The spinner's adapter holds CharSequence items from a string-array resource, so the cast
        // to String assumes plain text entries. The selected text becomes the sign saved in front
        // of the price.
        pricePrefix = (String) parent.getAdapter().getItem(position);

    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }
}
