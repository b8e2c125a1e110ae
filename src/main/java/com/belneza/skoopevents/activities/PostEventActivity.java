/*
 * Collects an event's title, details, place, date, start and end time, repeat rule, price and up
 * to four pictures, checks them in createEvent, and sends them as one multipart request in
 * postEvent. Pictures pass from a source dialog to the gallery or camera, then through the Aviary
 * editor, and into getFile, which shows a downsampled and rotated bitmap in an image slot and adds
 * a JPEG copy to fileArray. Each visible slot's tag holds its index in fileArray, and the remove
 * and replace actions depend on that. The date and time pickers write server-format strings into
 * fields that postEvent reads. After a successful post the event is shared to each network whose
 * toggle set a share flag, and the activity moves to HeartBeatActivity.
 */
package com.belneza.skoopevents.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.Settings;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.aviary.android.feather.sdk.FeatherActivity;
import com.belneza.skoopevents.R;
import com.belneza.skoopevents.connection.ConnectionDetector;
import com.belneza.skoopevents.connection.RestClient;
import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;
import com.belneza.skoopevents.constants.EmBazaarConstants;
import com.belneza.skoopevents.pojo.LocationData;
import com.belneza.skoopevents.pojo.LocationsPojo;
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
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.commons.io.FileUtils;
import org.json.JSONArray;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

/**
 * Acts as the click listener for every tappable view and as the checked-change listener for the
 * three share toggles, so both callbacks switch on the view id.
 */
public class PostEventActivity extends Activity implements
        View.OnClickListener,CompoundButton.OnCheckedChangeListener {

    private LinearLayout ll_alertsLayout, ll_msgsLayout, ll_settingsLayout,
            ll_imagesLayout, ll_heartbeatLayout, ll_postLayout, ll_poll,
            ll_status, ll_bazaar;
    private ImageView iv_image1, iv_image2, iv_image3, iv_image4,iv_locations;
    private Button bt_post;
    private TextView tv_event, tv_pic, tv_heading, tv_post,tv_cancel,tv_repeat;
    private TextView tv_eventStartTime, tv_eventEndTime, tv_eventDate,tv_price;
    private TextView textView;
    private String picturePath;
    private EditText et_detailsEvent, et_place, et_titleEvent;
    /**
     * Ordered JPEG copies of the chosen pictures, sent as image0, image1 and so on. A slot's tag
     * equals its picture's position here, so any add, replace or remove must keep the tags in
     * step.
     */
    private List<File> fileArray = new ArrayList<>();
    private ConnectionDetector cd;
    /**
     * imageOption is 0 when the next picture is added and 1 when it replaces the one at
     * imageIndex. imageIndex is read from the tapped slot's tag.
     */
    private int screenWidth, imageWidth, imageOption,imageIndex;
    private PrefsManager mPrefsManager;
    private Bitmap bMapRotate;
    /**
     * Stored in a field, so when the EXIF read fails the rotation from the previous picture is
     * still applied.
     */
    private int orientation;
    private TransparentProgressDialog pDialog;
    private DatePickerDialog datedial;
    /**
     * A single time dialog serves both the start and end labels. The textView field chooses which
     * label and field the result goes to.
     */
    private Dialog timedial;
    private String[] repeatArray,daysArray,locationNamesArray,priceOptionsArray;
    /**
     * date, startTime and endTime hold the server formats (year-month-day and HH:mm:ss). The
     * labels show the display formats. They stay empty until a picker sets them.
     */
    private String date = "", startTime = "", endTime = "",eventTimezone="",eventTimezoneName="",price="";
    /**
     * String indices of the checked week days, rebuilt only when OK is pressed in the day dialog.
     * It is sent only when the repeat label reads Weekly.
     */
    private JSONArray selectedDaysArray;
    /**
     * One flag per entry of daysArray, in the same order. It is passed to the multi-choice dialog
     * as its checked state, so earlier choices appear ticked when the dialog is reopened.
     */
    private boolean[] boolArray = new boolean[] {false, false, false, false, false, false, false};
    private List<LocationData> locationList = new ArrayList<>();
    private ToggleButton tb_fb,tb_twitter,tb_tumblr;
    private FacebookFacade facebook;
    private Map<String, String> actionsMap;
    private TwitterFacade twitter;
    /**
     * Set only after the matching network is authorized, and read in postEvent's success callback
     * to decide where to share.
     */
    private boolean isFacebookShare = false,isTwitterShare=false,isTumblrShare=false;
    private FacebookEventObserver facebookEventObserver;
    private TwitterEventObserver twitterEventObserver;
    /**
     * The slot view last tapped. Change and remove act on it, and a replacement picture is drawn
     * into it.
     */
    private ImageView image;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because window features cannot be requested once content
        // has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.post_event_layout);
        ((EmBazaarApplicationGlobal) getApplication())
                .getTracker(EmBazaarApplicationGlobal.TrackerName.APP_TRACKER);
        mPrefsManager = new PrefsManager(this);
        cd = new ConnectionDetector(this);
        // Uses the shorter screen side minus 20 dp. On a 1080 by 1920 screen with density 3 this
        // gives 1080 - 60 = 1020, so each picture slot is 510 px square.
        screenWidth = getScreenWidth() - dpToPx(20);
        imageWidth = screenWidth / 2;
        pDialog = new TransparentProgressDialog(this);
        pDialog.setCancelable(false);
        repeatArray = getResources().getStringArray(R.array.event_repeat_array);
        daysArray = getResources().getStringArray(R.array.days_array);
        priceOptionsArray = getResources().getStringArray(R.array.event_price_option);
        facebook=new FacebookFacade(this,getResources().getString(R.string.app_id));
        // These observers are registered in onStart and unregistered in onStop.
        facebookEventObserver=FacebookEventObserver.newInstance();
        twitterEventObserver=TwitterEventObserver.newInstance();
        actionsMap=new HashMap<String, String>();
        actionsMap.put(getResources().getString(R.string.app_name), "https://play.google.com/store/apps/details?id=com.belneza.skoopevents");
        twitter=new TwitterFacade(this,getResources().getString(R.string.twitter_apikey),getResources().getString(R.string.twitter_secretkey));
        // Runs last because it sizes the slots from imageWidth and needs the arrays and dialogs
        // set above.
        initialise();
    }

    private void initialise() {
        tb_fb=(ToggleButton)findViewById(R.id.tb_fb);
        tb_twitter=(ToggleButton)findViewById(R.id.tb_twitter);
        tb_tumblr=(ToggleButton)findViewById(R.id.tb_tumblr);
        ll_heartbeatLayout = (LinearLayout) findViewById(R.id.ll_heartbeatLayout);
        ll_postLayout = (LinearLayout) findViewById(R.id.ll_postLayout);
        ll_postLayout.setBackgroundResource(R.color.blue_color_dark);
        ll_alertsLayout = (LinearLayout) findViewById(R.id.ll_alertsLayout);
        ll_msgsLayout = (LinearLayout) findViewById(R.id.ll_msgsLayout);
        ll_settingsLayout = (LinearLayout) findViewById(R.id.ll_settingsLayout);
        ll_status = (LinearLayout) findViewById(R.id.ll_status);
        ll_bazaar = (LinearLayout) findViewById(R.id.ll_bazaar);
        tv_pic = (TextView) findViewById(R.id.tv_pic);
        ll_imagesLayout = (LinearLayout) findViewById(R.id.ll_imagesLayout);
        ll_poll = (LinearLayout) findViewById(R.id.ll_poll);
        iv_image1 = (ImageView) findViewById(R.id.image1);
        iv_image2 = (ImageView) findViewById(R.id.image2);
        iv_image3 = (ImageView) findViewById(R.id.image3);
        iv_image4 = (ImageView) findViewById(R.id.image4);
        iv_locations=(ImageView)findViewById(R.id.iv_locations);
        et_detailsEvent = (EditText) findViewById(R.id.et_detailsEvent);
        et_place = (EditText) findViewById(R.id.et_place);
        et_titleEvent = (EditText) findViewById(R.id.et_titleEvent);
        bt_post = (Button) findViewById(R.id.bt_post);
        tv_event = (TextView) findViewById(R.id.tv_event);
        tv_eventDate = (TextView) findViewById(R.id.tv_date);
        tv_eventStartTime = (TextView) findViewById(R.id.tv_startTime);
        tv_eventEndTime = (TextView) findViewById(R.id.tv_endTime);
        tv_heading = (TextView) findViewById(R.id.tv_heading);
        tv_post = (TextView) findViewById(R.id.tv_done);
        tv_cancel = (TextView) findViewById(R.id.tv_cancel);
        tv_repeat=(TextView)findViewById(R.id.tv_repeat);
        tv_price=(TextView)findViewById(R.id.tv_price);
        tv_event.setTextColor(getResources().getColor(R.color.blue_color));
        tv_event.setCompoundDrawablesWithIntrinsicBounds(getResources()
                .getDrawable(R.drawable.btn_post_events_pressed), null, null,
                null);
        tv_heading.setText("Event");
        tv_post.setVisibility(View.VISIBLE);

        // Every slot is made a square half the usable width, so two fit side by side.
        iv_image1.getLayoutParams().width = imageWidth;
        iv_image1.getLayoutParams().height = imageWidth;

        iv_image2.getLayoutParams().width = imageWidth;
        iv_image2.getLayoutParams().height = imageWidth;

        iv_image3.getLayoutParams().width = imageWidth;
        iv_image3.getLayoutParams().height = imageWidth;

        iv_image4.getLayoutParams().width = imageWidth;
        iv_image4.getLayoutParams().height = imageWidth;

        ll_heartbeatLayout.setOnClickListener(this);
        ll_alertsLayout.setOnClickListener(this);
        ll_msgsLayout.setOnClickListener(this);
        ll_settingsLayout.setOnClickListener(this);
        ll_status.setOnClickListener(this);
        ll_bazaar.setOnClickListener(this);
        tv_repeat.setOnClickListener(this);
        ll_poll.setOnClickListener(this);
        iv_image1.setOnClickListener(this);
        iv_image2.setOnClickListener(this);
        iv_image3.setOnClickListener(this);
        iv_image4.setOnClickListener(this);
        iv_locations.setOnClickListener(this);
        tv_pic.setOnClickListener(this);
        tv_eventDate.setOnClickListener(this);
        tv_eventStartTime.setOnClickListener(this);
        tv_eventEndTime.setOnClickListener(this);
        tv_post.setOnClickListener(this);
        tv_cancel.setOnClickListener(this);
        tv_price.setOnClickListener(this);
        bt_post.setOnClickListener(this);
        tb_fb.setOnCheckedChangeListener(this);
        tb_twitter.setOnCheckedChangeListener(this);
        tb_tumblr.setOnCheckedChangeListener(this);

        // The 0, 0, 0 start date is replaced by setMinDate below, which also stops any day before
        // today from being picked.
        datedial = new DatePickerDialog(PostEventActivity.this,
                datePickerListener, 0, 0, 0);
        datedial.getDatePicker().setMinDate(
                Calendar.getInstance().getTimeInMillis());

        // Opens at 12:00 in 12-hour mode. The result goes to timePickerListener.
        timedial = new TimePickerDialog(PostEventActivity.this,
                timePickerListener, 12, 0, false);
    }

    @Override
    public void onClick(View arg0) {

        // Slot taps open change and remove, tv_pic adds a picture, bottom-bar taps go to other
        // screens, and tv_done or bt_post both submit.
        switch (arg0.getId()) {
            case R.id.image1:
                imageOption = 1;
                image = (ImageView) arg0;
                // The tag is the slot's index in fileArray, set in getFile when the slot was first
                // filled.
                imageIndex= (int) arg0.getTag();
                showPictureAlertOptions();
                break;
            case R.id.image2:
                imageOption = 1;
                image = (ImageView) arg0;
                imageIndex=(int) arg0.getTag();
                showPictureAlertOptions();
                break;
            case R.id.image3:
                imageOption = 1;
                image = (ImageView) arg0;
                imageIndex=(int) arg0.getTag();
                showPictureAlertOptions();
                break;
            case R.id.tv_pic:
                // No more than four pictures can be added, which matches the four slots.
                if (fileArray.size() < 4) {
                    imageOption = 0;
                    AlertPictureOptions();
                } else {
                        Toast.makeText(PostEventActivity.this,"You can upload a maximum of 4 pictures",Toast.LENGTH_LONG).show();
                }
                break;

            case R.id.image4:
                imageOption = 1;
                image = (ImageView) arg0;
                imageIndex=(int) arg0.getTag();
                showPictureAlertOptions();
                break;
            // Each navigation case starts the target screen without an animation and finishes this
            // one, so the event form is not kept on the back stack.
            case R.id.ll_heartbeatLayout:
                startActivity(new Intent(PostEventActivity.this,
                        HeartBeatActivity.class));
                overridePendingTransition(0, 0);
                finish();
                break;
            case R.id.ll_alertsLayout:
                startActivity(new Intent(PostEventActivity.this,
                        AlertsActivity.class));
                overridePendingTransition(0, 0);
                finish();
                break;
            case R.id.ll_msgsLayout:
                startActivity(new Intent(PostEventActivity.this,
                        MessagesActivity.class));
                overridePendingTransition(0, 0);
                finish();
                break;

            case R.id.ll_settingsLayout:
                startActivity(new Intent(PostEventActivity.this,
                        SettingsActivity.class));
                overridePendingTransition(0, 0);
                finish();
                break;
            case R.id.tv_date:
                // Clears the title that the dialog sets from its date.
                datedial.setTitle("");
                datedial.show();
                break;
            case R.id.tv_cancel:
                // Rebuilds the activity, which discards all entered fields, pictures and share
                // flags.
                recreate();
                break;

            case R.id.tv_startTime:
                // Tells the shared time listener which label and field to fill.
                textView = tv_eventStartTime;
                timedial.show();
                break;
            case R.id.tv_endTime:
                textView = tv_eventEndTime;
                timedial.show();
                break;
            case R.id.iv_locations:
                // Fetches place names near the location held in EmBazaarApplicationGlobal. Without
                // a location the user is sent to the settings prompt.
                if (!cd.isConnectingToInternet()) {
                    cd.showNoInternetDialog();
                    return;
                }
                if(EmBazaarApplicationGlobal.getLocation()!=null){
                    pDialog.show();
                    RestClient.get().getLocations(
                            Double.toString(EmBazaarApplicationGlobal.getLocation().getLatitude())
                            ,Double.toString(EmBazaarApplicationGlobal.getLocation().getLongitude())
                            ,new Callback<LocationsPojo>() {

                                @Override
                                public void success(LocationsPojo locationsPojo, Response arg1) {
                                    try {
                                        // Only a success value of "1" fills the list. Any other
                                        // value leaves the list as it was and shows nothing.
                                        if(locationsPojo.getSuccess().equals("1")){
                                            locationList.clear();
                                            locationList.addAll(locationsPojo.getLocations());
                                            locationNamesArray=new String[locationList.size()];
                                            for(int i=0;i<locationList.size();i++){
                                                locationNamesArray[i]=locationList.get(i).getName();
                                            }
                                            // The chooser opens only when the server returned at
                                            // least one place.
                                            if(locationNamesArray!=null && locationNamesArray.length>0){
                                                showLocationsAlert();
                                            }
                                        }

                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                    // Runs after the try block, so the progress dialog closes even
                                    // when reading the response throws.
                                    pDialog.dismiss();
                                }


                                @Override
                                public void failure(RetrofitError arg0) {
                                    pDialog.dismiss();
                                    cd.showRetrofitErrorToast();
                                }
                            });
                }else{
                    showSettingsAlert();
                }
                break;
            case R.id.tv_repeat:
                // The chosen repeat text is written to tv_repeat at once. Only index 0 leads to
                // the week-day dialog, and createEvent and postEvent both compare the label to
                // "Weekly".
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setTitle("Select an option:");
                builder.setItems(repeatArray, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface arg0, int arg1) {
                        tv_repeat.setText(repeatArray[arg1]);
                        if(arg1==0){
                            //Weekly is chosen - ask for week days
                            AlertDialog.Builder builder = new AlertDialog.Builder(PostEventActivity.this);
                            builder.setTitle("Select Days to Repeat");
                            builder.setCancelable(false);
                            // Ticks and unticks write straight into boolArray while the dialog is
                            // open.
                            builder.setMultiChoiceItems(daysArray, boolArray, new DialogInterface.OnMultiChoiceClickListener() {

                                @Override
                                public void onClick(DialogInterface dialog, int indexSelected, boolean isChecked) {
                                    if (isChecked) {
                                        // Mark the selected week day
                                        boolArray[indexSelected] = true;
                                    } else {
                                        boolArray[indexSelected] = false;
                                    }
                                }
                            }).setPositiveButton("OK", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    // Turns the ticked flags into their indices. For example,
                                    // ticking days 1 and 3 gives ["1","3"].
                                    selectedDaysArray=new JSONArray();
                                    for(int i=0;i<boolArray.length;i++){
                                        try {
                                            if(boolArray[i]){
                                                selectedDaysArray.put(Integer.toString(i));
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                    }
                                }
                            }).setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                                public void onClick(DialogInterface dialog, int id) {
                                    dialog.dismiss();
                                }

                            });
                            AlertDialog dialog = builder.create();
                            dialog.show();
                        }
                    }
                });

                AlertDialog dialog = builder.create();
                // Creates and shows another dialog from the builder. The one made by create()
                // above is not shown here.
                builder.show();


                break;
            case R.id.tv_price:
                AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(this);
                 // Assigns the dialog variable declared in the tv_repeat case. A switch shares one
                 // scope across its cases, so this case relies on that declaration staying above
                 // it.
                 dialog = alertDialogBuilder.setItems(priceOptionsArray, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The chosen option text is both shown and sent as the price part.
                        price=priceOptionsArray[which];
                        tv_price.setText(price);
                    }
                })
                        .create();
                dialog.show();

                break;
            // Both the post button and the done label go through the same validation.
            case R.id.bt_post:
                createEvent();

                break;
            case R.id.iv_image:
                AlertPictureOptions();
                break;
            case R.id.ll_status:
                startActivity(new Intent(PostEventActivity.this,
                        PostStatusActivity.class));
                overridePendingTransition(0, 0);
                finish();
                break;
            case R.id.ll_bazaar:
                startActivity(new Intent(PostEventActivity.this,
                        PostBazaarActivity.class));
                overridePendingTransition(0, 0);
                finish();
                break;
            case R.id.ll_poll:
                startActivity(new Intent(PostEventActivity.this,
                        PostPollActivity.class));
                overridePendingTransition(0, 0);
                finish();
                break;
            case R.id.tv_done:
                createEvent();
                break;
        }
    }
    /**
     * Offers the system location settings screen. The dialog cannot be dismissed by tapping
     * outside it.
     */
    private void showSettingsAlert() {
        final AlertDialog.Builder alertDialog = new AlertDialog.Builder(PostEventActivity.this);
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
     * Fills the place field with the tapped name. The place can still be edited by hand
     * afterwards.
     */
    private void showLocationsAlert(){
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select a location:");
        builder.setItems(locationNamesArray, new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface arg0, int which) {
                et_place.setText(locationNamesArray[which]);
            }
        });
        builder.create().show();
    }

    /**
     * Checks title, date, start time, place, week days for a weekly repeat, price and details, in
     * that order. The first one that fails shows its message and stops. End time is not required.
     * Title, place and details are trimmed before the empty check. The request is sent only when
     * isConnectingToInternet() returns true.
     */
    private void createEvent() {
        if(et_titleEvent.getText().toString().trim().isEmpty()){
            Toast.makeText(PostEventActivity.this,"Please provide a title for the event",Toast.LENGTH_LONG).show();
        }else if(tv_eventDate.getText().toString().isEmpty()){
            Toast.makeText(PostEventActivity.this,"Please provide date for the event",Toast.LENGTH_LONG).show();
        }else if(tv_eventStartTime.getText().toString().isEmpty()){
            Toast.makeText(PostEventActivity.this,"Please provide start time for the event",Toast.LENGTH_LONG).show();
        }else if(et_place.getText().toString().trim().isEmpty()){
            Toast.makeText(PostEventActivity.this,"Please fill location of the event",Toast.LENGTH_LONG).show();
        }else if(tv_repeat.getText().toString().equalsIgnoreCase("Weekly") && (selectedDaysArray==null || selectedDaysArray.length()==0)){
            Toast.makeText(PostEventActivity.this,"Please choose a week day to repeat event",Toast.LENGTH_LONG).show();
        }else if(tv_price.getText().toString().isEmpty()){
            Toast.makeText(PostEventActivity.this,"Please select price option",Toast.LENGTH_LONG).show();
        }else if(et_detailsEvent.getText().toString().trim().isEmpty()){
            Toast.makeText(PostEventActivity.this,"Please provide details of the event",Toast.LENGTH_LONG).show();
        }else{
            if(cd.isConnectingToInternet()){
                postEvent();
            }else{
                cd.showNoInternetDialog();
            }
        }
    }

    /**
     * Builds the multipart body from the form and sends it. The progress dialog is dismissed in
     * both callbacks. Exceptions while building the body are caught and printed.
     */
    private void postEvent() {
        try {
            pDialog.show();
            MultipartTypedOutput data = new MultipartTypedOutput();
            // The user and college ids come from stored preferences rather than from the form.
            data.addPart("user_id", new TypedString(mPrefsManager.getUserId()));
            data.addPart("college_id", new TypedString(mPrefsManager.getCollegeId()));
            data.addPart("title", new TypedString(et_titleEvent.getText().toString().trim()));
            data.addPart("description", new TypedString(et_detailsEvent.getText().toString()));
            // These are the server-format strings from the pickers, not the label text. An end
            // time that was never picked is sent as an empty string.
            data.addPart("date", new TypedString(date));
            data.addPart("time", new TypedString(startTime));
            data.addPart("event_end_time", new TypedString(endTime));
            data.addPart("location", new TypedString(et_place.getText().toString()));
            data.addPart("timezone", new TypedString(EmBazaarApplicationGlobal.getGMT()));
            data.addPart("price", new TypedString(price));
            // Repeat parts are added only when a repeat option was chosen. In that case event_type
            // is sent as "2", and the day list is added only for Weekly.
            if (tv_repeat.getText().toString().length() > 0) {
                if (tv_repeat.getText().toString().equalsIgnoreCase("Weekly")) {
                    //weekly
                    data.addPart("event_repeat_days", new
                            TypedString(selectedDaysArray.toString()));
                }
                data.addPart("event_repeat", new TypedString(tv_repeat.getText().toString()));
                data.addPart("event_type",new TypedString("2"));
            }

            // The count is sent before the files. Each non-null file is sent as image plus its
            // list index, so three pictures become image0, image1 and image2.
            data.addPart("image_count", new TypedString(String.valueOf(fileArray.size())));
            for (int i = 0; i < fileArray.size(); i++) {
                if (fileArray.get(i) != null) {
                    data.addPart("image" + i, new TypedFile("image/jpg", fileArray.get(i)));
                }
            }
            // Retrofit runs the callbacks on the main thread, so they can change views and start
            // activities.
            RestClient.get().postEvent(data,new Callback<PostItemPojo>() {

                @Override
                public void success(PostItemPojo item, Response arg1) {
                    try {
                        // Sharing and leaving the screen happen only when the server returns "1".
                        // Otherwise the server's message is shown and the form stays.
                        if(item.getSuccess().equals("1")){
                            Toast.makeText(PostEventActivity.this,"Successfully posted",Toast.LENGTH_LONG).show();
                            // With a picture, only the first one is published together with the
                            // share text. Without one, a message with the share link, the app name
                            // and the details is published.
                            if(isFacebookShare){
                                if(fileArray.size()>0)
                                    facebook.publishImage(FileUtils.readFileToByteArray(fileArray.get(0)),item.getShare_text());
                                else
                                    facebook.publishMessage(item.getShare_text(), item.getShare_url(), getResources().getString(R.string.app_name), et_detailsEvent.getText().toString().trim());
                            }
                            if(isTwitterShare) {
                                // The tweet is the share text and the share link, separated by a
                                // newline.
                                twitter.publishMessage(item.getShare_text() + "\n" + item.getShare_url());
                            }
                            if(isTumblrShare){
                                // Tumblr uses the tokens saved in preferences after login, plus
                                // the first picture when there is one.
                                if(fileArray.size()>0)
                                    new TumblrLoginActivity().postLink(getResources().getString(R.string.tumblr_consumer_key),
                                            getResources().getString(R.string.tumblr_consumer_secret),
                                            mPrefsManager.getTumblrAccessToken(),
                                            mPrefsManager.getTumblrAccessSecret(),
                                            item.getShare_text(),fileArray.get(0));
                                else
                                    new TumblrLoginActivity().postLink(getResources().getString(R.string.tumblr_consumer_key),
                                            getResources().getString(R.string.tumblr_consumer_secret),
                                            mPrefsManager.getTumblrAccessToken(),
                                            mPrefsManager.getTumblrAccessSecret(), item.getShare_text(),null);
                            }
                            // Runs after any sharing calls, and only when the server returned "1".
                            startActivity(new Intent(PostEventActivity.this, HeartBeatActivity.class));
                            overridePendingTransition(0, 0);
                            finish();
                        }else{
                            Toast.makeText(PostEventActivity.this,item.getMsg(),Toast.LENGTH_LONG).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Reached on both the "1" and non-"1" paths, and after any exception caught
                    // above.
                    pDialog.dismiss();
                }

                @Override
                public void failure(RetrofitError error) {
                    // Network and HTTP errors land here, not in success.
                    pDialog.dismiss();
                    cd.showRetrofitErrorToast();
                }
            });

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private DatePickerDialog.OnDateSetListener datePickerListener = new DatePickerDialog.OnDateSetListener() {
        public void onDateSet(DatePicker view, int selectedYear,
                              int selectedMonth, int selectedDay) {
            // Builds a year-month-day string for the server with a one-based month and no zero
            // padding. Month index 2 and day 7 give a string ending in -3-7.
            date = selectedYear + "-" + (selectedMonth + 1) + "-" + selectedDay;
            // Parses the unpadded string back to a Date so it can be shown as abbreviated month,
            // two-digit day and year, which is what createEvent checks for emptiness.
            SimpleDateFormat curFormater = new SimpleDateFormat("yyyy-M-d");
            Date dateObj;
            try {
                dateObj = curFormater.parse(date);
                SimpleDateFormat postFormater = new SimpleDateFormat("MMM/dd/yyyy");
                String newDateStr = postFormater.format(dateObj);
                tv_eventDate.setText(newDateStr);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    };
    private TimePickerDialog.OnTimeSetListener timePickerListener = new TimePickerDialog.OnTimeSetListener() {

        @Override
        public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
            // Hour 14 and minute 5 give "14:5". It is shown as "02:05 PM" and stored as
            // "14:05:00".
            String time1 = hourOfDay + ":" + minute;
            SimpleDateFormat curFormater = new SimpleDateFormat("H:m");
            Date dateObj;
            try {
                dateObj = curFormater.parse(time1);
                SimpleDateFormat postFormater = new SimpleDateFormat("hh:mm aa");
                String newDateStr = postFormater.format(dateObj);
                textView.setText(newDateStr);

                SimpleDateFormat postFormater1 = new SimpleDateFormat("HH:mm:ss");
                String DateStr = postFormater1.format(dateObj);
                // The target is chosen by comparing ids, so any label other than the start label
                // is treated as the end time.
                if (textView.getId() == R.id.tv_startTime)
                    startTime = DateStr;
                else
                    endTime = DateStr;
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Offers three sources. Gallery and camera both lead through the editor to getFile with
     * whatever imageOption is current, so the same dialog serves both adding and replacing.
     */
    public void AlertPictureOptions() {
        String arr[] = new String[]{"Gallery", "Camera", "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(PostEventActivity.this);
        builder.setItems(arr, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // The pick result arrives in onActivityResult under RESULT_LOAD_IMAGE.
                    Intent i = new Intent(Intent.ACTION_PICK,
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                    startActivityForResult(i, EmBazaarConstants.RESULT_LOAD_IMAGE);
                } else if (which == 1) {
                    Intent takePictureIntent = new Intent(
                            MediaStore.ACTION_IMAGE_CAPTURE);
                    try {
                        // The camera writes to this file. Its path is kept in picturePath for the
                        // CAMERA_REQUEST result, which ignores the photo when picturePath is null.
                        File f = setUpPhotoFile();
                        // null when storage is not mounted or the folder cannot be made
                        if (f != null) {
                            picturePath = f.getAbsolutePath();
                            takePictureIntent
                                    .putExtra(MediaStore.EXTRA_OUTPUT,
                                            Uri.fromFile(f));
                        } else {
                            picturePath = null;
                        }
                    } catch (IOException e) {
                        e.printStackTrace();
                        picturePath = null;
                    }

                    // Starts the camera even when no output file was set. picturePath is then null
                    // and the result is ignored.
                    startActivityForResult(takePictureIntent, EmBazaarConstants.CAMERA_REQUEST);

                } else if (which == 2) {
                    dialog.dismiss();
                }

            }
        });
        builder.create();
        builder.show();
    }

    /**
     * Creates an empty, uniquely named .jpg, such as IMG_<millis>_<random>.jpg, in the parent
     * folder of the configured photo path. It returns null when external storage is not mounted or
     * the folder cannot be made.
     */
    private File setUpPhotoFile() throws IOException {
        File imageF = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File storageDir = new File(EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_POSTED_PHOTOS).getParentFile();
            if (storageDir != null) {
                // mkdirs returns false both when creation fails and when the folder already
                // exists, so exists() tells the two cases apart.
                if (!storageDir.mkdirs()) {
                    if (!storageDir.exists()) {
                        Log.d("CameraSample", "failed to create directory");
                        return null;
                    }
                }
            }
            imageF = File.createTempFile("IMG_" + System.currentTimeMillis()
                    + "_", ".jpg", storageDir);
        } else {
            Log.v(getString(R.string.app_name),
                    "External storage is not mounted READ/WRITE.");
        }

        return imageF;
    }

    /**
     * Handles one step per request code. A gallery pick and a camera shot each go to the editor
     * under EDITED_IMAGE. The editor's output goes to getFile. A Tumblr login result saves the
     * tokens or unchecks the toggle. Any exception is caught and printed.
     */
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
                    // The gallery content Uri is passed straight to the editor, whose returned Uri
                    // later goes to getFile.
                    startActivityForResult(newIntent, EmBazaarConstants.EDITED_IMAGE);
                }
            } else if (requestCode == EmBazaarConstants.CAMERA_REQUEST && resultCode == RESULT_OK) {
                // picturePath is null when no photo file could be set up, and then the capture
                // result is ignored.
                if (picturePath != null) {
                    Intent newIntent = new Intent(this, FeatherActivity.class);
                    // Uri.parse on a plain absolute path gives a Uri whose path is that file path.
                    newIntent.setData(Uri.parse(picturePath));
                    newIntent.putExtra("extra-api-key-secret", "YOUR_AVIARY_API_SECRET");
                    startActivityForResult(newIntent, EmBazaarConstants.EDITED_IMAGE);
                }
            }else if(requestCode==EmBazaarConstants.REQUEST_CODE_TUMBLR_LOGIN){
                // Result of the Tumblr login screen
                if (resultCode == TumblrLoginActivity.RESULT_TUMBLR_LOGIN_SUCCESS) {
                    // Both tokens must be present. If either is missing, the toggle is unchecked,
                    // which also clears the share flag through onCheckedChanged.
                    String tokenTumblr = data.getStringExtra("extra_access_token_tumblr");
                    String tokenSecretTumblr = data.getStringExtra("extra_access_token_secret_tumblr");
                    if (tokenTumblr == null || tokenSecretTumblr == null) {
                        isTumblrShare=false;
                        tb_tumblr.setChecked(false);
                        Toast.makeText(PostEventActivity.this, "Unable to get access token.. please try again later.", Toast.LENGTH_LONG).show();
                    } else {
                        isTumblrShare=true;
                        mPrefsManager.saveTumblrAccessToken(tokenTumblr);
                        mPrefsManager.saveTumblrAccessSecret(tokenSecretTumblr);
                    }
                } else if (resultCode == TumblrLoginActivity.RESULT_TUMBLR_LOGIN_FAILED) {
                    // Any result that is neither success nor failure, such as backing out of the
                    // login, also unchecks the toggle.
                    tb_tumblr.setChecked(false);
                    isTumblrShare=false;
                    Toast.makeText(PostEventActivity.this, "Login Failed..please try again later.", Toast.LENGTH_LONG).show();
                } else {
                    tb_tumblr.setChecked(false);
                    isTumblrShare=false;
                }
            }
            else if (resultCode == Activity.RESULT_OK && requestCode == EmBazaarConstants.EDITED_IMAGE) {
                // getFile reads the editor's returned Uri as a file path.
                if (data != null) {
                    getFile(data.getData());
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the edited photo from the returned Uri's path, downsamples it, applies the EXIF
     * rotation, shows it in the first free image slot (a replacement in the tapped one), and writes
     * a JPEG copy that goes into fileArray. For a new picture (imageOption 0) the copy is appended.
     * For a replacement (imageOption 1) it overwrites fileArray[imageIndex].
     */
    private void getFile(Uri uri) {
            try {
                // Only the path part of the Uri is used, so the image must be reachable as a file
                // at that path.
                picturePath = uri.getPath();
                if (picturePath != null) {
                    try {
                        // Reads the camera rotation tag. ORIENTATION_NORMAL is the default when
                        // the tag is absent.
                        ExifInterface exif = new ExifInterface(picturePath);
                        orientation = exif.getAttributeInt(
                                ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
                    } catch (IOException e) {
                        e.printStackTrace();
                    }

                    try {
                        // The first decode reads only the dimensions so the sample size can be
                        // chosen without loading the full bitmap.
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        options.inJustDecodeBounds = true;
                        BitmapFactory.decodeFile(picturePath, options);
                        int width=(int) getResources().getDimension(R.dimen.post_item_image_width);
                        // The slot size comes from a dimension resource and is used for both width
                        // and height.
                        options.inSampleSize = calculateInSampleSize(options, width, width);

                        options.inJustDecodeBounds = false;
                        // The second decode loads the bitmap reduced by inSampleSize.
                        bMapRotate = BitmapFactory.decodeFile(picturePath, options);


                        // Only 90, 180 and 270 degree tags lead to a rotation. Other orientation
                        // values, such as mirrored ones, leave the bitmap unrotated.
                        if (orientation == ExifInterface.ORIENTATION_ROTATE_90) {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(90);
                            bMapRotate = Bitmap.createBitmap(bMapRotate, 0, 0,
                                    bMapRotate.getWidth(),
                                    bMapRotate.getHeight(), matrix, true);
                        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_270) {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(270);
                            bMapRotate = Bitmap.createBitmap(bMapRotate, 0, 0,
                                    bMapRotate.getWidth(),
                                    bMapRotate.getHeight(), matrix, true);
                        } else if (orientation == ExifInterface.ORIENTATION_ROTATE_180) {
                            Matrix matrix = new Matrix();
                            matrix.postRotate(180);
                            bMapRotate = Bitmap.createBitmap(bMapRotate, 0, 0,
                                    bMapRotate.getWidth(),
                                    bMapRotate.getHeight(), matrix, true);
                        }
                    } catch (OutOfMemoryError e) {
                        bMapRotate = null;
                        e.printStackTrace();
                    }catch(Exception e){
                        bMapRotate=null;
                        e.printStackTrace();
                    }

                    // A null bitmap means decoding or rotating failed, including running out of
                    // memory, and it produces the photo-size message instead.
                    if (bMapRotate != null) {
                        // A replacement is shown in the tapped view, which keeps its tag. A new
                        // picture takes the first free slot.
                        ll_imagesLayout.setVisibility(View.VISIBLE);
                        // A replacement goes into the tapped view. A new picture takes the first
                        // hidden slot of 1 to 3, or slot 4 when those are all visible.
                        if (imageOption == 1) {
                            image.setImageBitmap(bMapRotate);
                        } else if (iv_image1.getVisibility() == View.GONE) {
                            iv_image1.setVisibility(View.VISIBLE);
                            iv_image1.setImageBitmap(bMapRotate);
                            if (imageOption == 0) {
                                // The tag is the list size before the append below, which is
                                // exactly the index the new file will take. The first picture gets
                                // 0 and the second gets 1.
                                iv_image1.setTag(fileArray.size());
                            }
                        } else if (iv_image2.getVisibility() == View.GONE) {
                            iv_image2.setVisibility(View.VISIBLE);
                            iv_image2.setImageBitmap(bMapRotate);
                            if (imageOption == 0) {
                                iv_image2.setTag(fileArray.size());
                            }
                        } else if (iv_image3.getVisibility() == View.GONE) {
                            iv_image3.setVisibility(View.VISIBLE);
                            iv_image3.setImageBitmap(bMapRotate);
                            if (imageOption == 0) {
                                iv_image3.setTag(fileArray.size());
                            }
                        } else {
                            iv_image4.setVisibility(View.VISIBLE);
                            iv_image4.setImageBitmap(bMapRotate);
                            if (imageOption == 0) {
                                iv_image4.setTag(fileArray.size());
                            }
                        }

                        // The JPEG copy is what gets uploaded. If writing it fails, the slot still
                        // shows the picture but no file is added.
                        File tempFile = getTempFile(bMapRotate);
                        if (tempFile != null) {
                            if (imageOption == 0) {
                                fileArray.add(tempFile);
                            } else if (imageOption==1){
                               // Replaces the file at the tapped slot's index, so the list length
                               // and the tags stay the same.
                               fileArray.set(imageIndex,tempFile);
                            }
                        }
                    } else {
                        Toast.makeText(
                                PostEventActivity.this,
                                "Photo size is too large.. please try another photo.",
                                Toast.LENGTH_LONG).show();
                    }
                } else {
                    Toast.makeText(
                            PostEventActivity.this,
                            "There might be some problem in fetching photo.. please try again.",
                            Toast.LENGTH_LONG).show();
                }

        }catch(Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Returns the largest power of two that still leaves both halved dimensions above the request.
     * A 4000 by 3000 image with a request of 300 by 300 goes 1, 2, 4, 8 and stops because 1500 / 8
     * = 187 is not above 300, so it decodes at 500 by 375.
     */
    public static int calculateInSampleSize(BitmapFactory.Options options,
                                            int reqWidth, int reqHeight) {
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        // An image already within the requested size keeps a sample size of 1.
        if (height > reqHeight || width > reqWidth) {

            final int halfHeight = height / 2;
            final int halfWidth = width / 2;

            // Calculate the largest inSampleSize value that is a power of 2 and
            // keeps both
            // height and width larger than the requested height and width.
            while ((halfHeight / inSampleSize) > reqHeight
                    && (halfWidth / inSampleSize) > reqWidth) {
                inSampleSize *= 2;
            }
        }

        return inSampleSize;
    }



    /**
     * Rounds to the nearest pixel. 20 dp at density 2.625 is 52.5, which becomes 53.
     */
    private int dpToPx(int dp) {
        float density = getApplicationContext().getResources()
                .getDisplayMetrics().density;
        int padding_in_px = Math.round(dp * density);
        return padding_in_px;
    }

    /**
     * Acts on image and imageIndex, which are set by the slot tap that opened this dialog.
     */
    private void showPictureAlertOptions() {
        String arr[] = new String[]{"Change Picture", "Remove Picture",
                "Cancel"};
        AlertDialog.Builder builder = new AlertDialog.Builder(PostEventActivity.this);
        builder.setItems(arr, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (which == 0) {
                    // imageOption is still 1 here, so the new picture replaces the one at
                    // imageIndex.
                    AlertPictureOptions();
                } else if (which == 1) {
                    try{
                        // Removing shifts every later file down one place, so the tags of other
                        // slots above the removed index are each lowered by one. With tags 0, 1
                        // and 2, removing 0 leaves the others at 0 and 1.
                        fileArray.remove(imageIndex);
                        image.setVisibility(View.GONE);
                        // The removed view keeps its old tag and is skipped. It gets a fresh tag
                        // from getFile if it is filled again.
                        if(image.getId()!=iv_image1.getId() && (int) iv_image1.getTag()>imageIndex){
                            iv_image1.setTag((int)iv_image1.getTag()-1);
                        }
                        if(image.getId()!=iv_image2.getId() && (int) iv_image2.getTag()>imageIndex){
                            iv_image2.setTag((int)iv_image2.getTag()-1);
                        }
                        if(image.getId()!=iv_image3.getId() && (int) iv_image3.getTag()>imageIndex){
                            iv_image3.setTag((int)iv_image3.getTag()-1);
                        }
                        if(image.getId()!=iv_image4.getId() && (int) iv_image4.getTag()>imageIndex){
                            iv_image4.setTag((int) iv_image4.getTag() - 1);
                        }
                    }catch(Exception e){
                        e.printStackTrace();
                    }

                } else if (which == 2) {
                    dialog.dismiss();
                }

            }

        });
        builder.create();
        builder.show();
    }


    /**
     * Returns the shorter screen side, so the slot sizes are the same whether the screen opened in
     * portrait or landscape.
     */
    private int getScreenWidth() {
        int columnWidth;
        Point point = new Point();
        @SuppressWarnings("deprecation")
        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        int nWidth;
        int nHeight;
        // Below HONEYCOMB_MR2 Display.getSize is not available, so the older width and height
        // getters are used.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB_MR2) {
            nWidth = display.getWidth();
            nHeight = display.getHeight();
        } else {
            display.getSize(point);
            nWidth = point.x;
            nHeight = point.y;
        }
        columnWidth = nWidth >= nHeight ? nHeight : nWidth;
        return columnWidth;
    }

    /**
     * Writes the bitmap as a JPEG at quality 85 to a new IMG_*.jpg in the app's cache folder and
     * returns it. It returns null after any exception or out-of-memory error.
     */
    public File getTempFile(Bitmap bmp) {
        try {
            File file = getCacheDir();
            File returnFile = File.createTempFile("IMG_", ".jpg", file);
            OutputStream fOut = new FileOutputStream(returnFile);
            bmp.compress(Bitmap.CompressFormat.JPEG, 85, fOut);
            fOut.flush();
            fOut.close();

            // Also adds a copy of the file to the device's media store, titled with the file name.
            MediaStore.Images.Media.insertImage(getContentResolver(),
                    returnFile.getAbsolutePath(), returnFile.getName(),
                    returnFile.getName());

            return returnFile;
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;

    }

    /**
     * Starts analytics tracking and registers the share observers while the screen is visible.
     */
    @Override
    protected void onStart() {
        super.onStart();
        /** Start tracking in this activity. */
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        facebookEventObserver.registerListeners(this);
        twitterEventObserver.registerListeners(this);
        twitterEventObserver.registerListeners(this);
    }

    /**
     * Reverses each registration made in onStart.
     */
    @Override
    protected void onStop() {
        super.onStop();
        /** Stop tracking in this activity. */
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        facebookEventObserver.unregisterListeners();
        twitterEventObserver.unregisterListeners();
        twitterEventObserver.unregisterListeners();
    }

    /**
     * Unchecking clears the matching share flag even when offline. Checking acts only when online,
     * so a toggle checked offline shows the no-internet dialog and leaves its flag unchanged.
     */
    @Override
    public void onCheckedChanged(CompoundButton arg0, boolean arg1) {
        // unchecking a share toggle stops sharing to that network
        if(!arg1){
            if(arg0.getId()==R.id.tb_fb)
                isFacebookShare=false;
            else if(arg0.getId()==R.id.tb_twitter)
                isTwitterShare=false;
            else if(arg0.getId()==R.id.tb_tumblr)
                isTumblrShare=false;
        }
        // The authorize callbacks set the flag later, so a post made before authorization finishes
        // does not share to that network.
        if(cd.isConnectingToInternet()){
            // Checking a toggle is handled here. Facebook and Twitter set their share flag at
            // once if already authorized, or after the auth callback succeeds. A failed auth
            // unchecks the toggle again.
            if(arg1){
                if(arg0.getId()==R.id.tb_fb){

                    // Authorizing first when needed. A failed authorization unchecks the toggle,
                    // which runs this method again with false.
                    if (!facebook.isAuthorized()) {
                        facebook.authorize(new AuthListener() {
                            @Override
                            public void onAuthSucceed() {
                                isFacebookShare=true;
                            }

                            @Override
                            public void onAuthFail(String error) {
                                Toast.makeText(
                                        PostEventActivity.this,
                                        "Authentication Failed",
                                        Toast.LENGTH_LONG).show();
                                tb_fb.setChecked(false);
                                isFacebookShare=false;
                            }
                        });
                    } else {
                        isFacebookShare=true;
                    }

                }else if(arg0.getId()==R.id.tb_twitter){
                    if (!twitter.isAuthorized()) {
                        twitter.authorize(new AuthListener() {
                            @Override
                            public void onAuthSucceed() {
                                isTwitterShare=true;
                            }
                            @Override
                            public void onAuthFail(String error) {
                                Toast.makeText(
                                        PostEventActivity.this,
                                        "Authentication Failed",
                                        Toast.LENGTH_LONG).show();
                                tb_twitter.setChecked(false);
                                isTwitterShare=false;
                            }
                        });
                    } else {
                        isTwitterShare=true;
                    }
                }
                else if(arg0.getId()==R.id.tb_tumblr){
                    // The login screen opens only when both the saved token and the secret are
                    // empty. Otherwise sharing is enabled with what is stored.
                    if(mPrefsManager.getTumblrAccessToken().isEmpty() && mPrefsManager.getTumblrAccessSecret().isEmpty()){
                        tumblrLogin();
                    }else{
                        isTumblrShare=true;
                    }
                }
            }
        }else{
            cd.showNoInternetDialog();
        }

    }

    /**
     * Opens the Tumblr login screen with the consumer key and secret, but only when
     * TumblrLoginActivity.isConnected reports false.
     */
    private void tumblrLogin() {
        if (!TumblrLoginActivity.isConnected(this)) {
            Intent social = new Intent(
                    this,
                    TumblrLoginActivity.class);
            social.putExtra("tumblr_consumer_key", getResources()
                    .getString(R.string.tumblr_consumer_key));
            social.putExtra("tumblr_consumer_secret", getResources()
                    .getString(R.string.tumblr_consumer_secret));
            // The result arrives in onActivityResult under REQUEST_CODE_TUMBLR_LOGIN, where the
            // tokens are saved or the toggle is reset.
            startActivityForResult(social, EmBazaarConstants.REQUEST_CODE_TUMBLR_LOGIN);
        }
    }

}
