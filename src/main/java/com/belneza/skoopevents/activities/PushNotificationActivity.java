/*
 * Shows six push-notification toggles loaded from the stored user profile, tracks each one as a
 * "1" or "0" string, and sends them to the server when the screen pauses. setData fills the
 * toggles and strings before onCheckedChanged is attached, so only user changes mark the settings
 * as changed. onPause sends all six values together if anything changed and the device is online,
 * and a successful reply replaces the stored profile.
 */
package com.belneza.skoopevents.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.connection.ConnectionDetector;
import com.belneza.skoopevents.connection.RestClient;
import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;
import com.belneza.skoopevents.pojo.UserLoginPojo;
import com.belneza.skoopevents.pojo.UserProfile;
import com.belneza.skoopevents.utilities.PrefsManager;
import com.google.android.gms.analytics.GoogleAnalytics;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PushNotificationActivity extends Activity implements ToggleButton.OnCheckedChangeListener {

    private ToggleButton tb_like,tb_event,tb_msgs,tb_comments,tb_adminPush,tb_pollPush;
    private PrefsManager mPrefsManager;
    /**
     * Each push field holds "1" or "0" once setData has read the profile; it stays an empty string
     * if no profile is stored or a profile getter throws before reaching it.
     */
    private String push_likes = "";
    private String push_comments = "";
    private String push_msgs = "";
    private String push_events = "";
    private String push_admin = "";
    private String push_poll = "";
    /**
     * Set by any toggle change and not cleared afterwards, so once it is true every later pause
     * while online sends the settings again.
     */
    private boolean isSettingsChanged = false;
    private ConnectionDetector cd;
    private ImageView iv_back;
    private TextView tv_heading;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.push_notification_layout);

        EmBazaarApplicationGlobal application = (EmBazaarApplicationGlobal) getApplication();
        application.getTracker(EmBazaarApplicationGlobal.TrackerName.APP_TRACKER);

        cd = new ConnectionDetector(this);
        mPrefsManager = new PrefsManager(this);

        tb_like    =    (ToggleButton) findViewById(R.id.tb_like);
        tb_event   =    (ToggleButton) findViewById(R.id.tb_events);
        tb_msgs    =    (ToggleButton) findViewById(R.id.tb_msgs);
        tb_comments =   (ToggleButton) findViewById(R.id.tb_comments);
        tb_adminPush =   (ToggleButton) findViewById(R.id.tb_adminPush);
        tb_pollPush =   (ToggleButton) findViewById(R.id.tb_pollPush);
        iv_back     =   (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        tv_heading  =   (TextView) findViewById(R.id.tv_heading);
        tv_heading.setText("Push Notifications");

        // The back arrow closes the screen, which triggers onPause and with it the save.
        iv_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0,0);
            }
        });

        // Must run before the listeners below are attached; otherwise the initial setChecked calls
        // would set isSettingsChanged and force a save on every visit.
        setData();

        tb_comments.setOnCheckedChangeListener(this);
        tb_event.setOnCheckedChangeListener(this);
        tb_like.setOnCheckedChangeListener(this);
        tb_msgs.setOnCheckedChangeListener(this);
        tb_adminPush.setOnCheckedChangeListener(this);
        tb_pollPush.setOnCheckedChangeListener(this);
    }

    /**
     * Copies each profile flag to its toggle and field. A flag counts as on only when it equals
     * "1", so any other value shows as off and is stored as "0". A null flag throws, is caught,
     * and leaves the remaining toggles and fields as they were.
     */
    private void setData() {
        try{
        UserProfile up = mPrefsManager.getProfile();
        if (up!=null){
            if (up.getPush_likes().equals("1")){
                tb_like.setChecked(true);
                push_likes = "1";
            }
            else{
                tb_like.setChecked(false);
                push_likes = "0";
            }

            if (up.getPush_comments().equals("1")){
                tb_comments.setChecked(true);
                push_comments = "1";
            }
            else
            {
                tb_comments.setChecked(false);
                push_comments = "0";
            }

            if (up.getPush_messages().equals("1")){
                tb_msgs.setChecked(true);
                push_msgs = "1";
            }
            else
            {
                tb_msgs.setChecked(false);
                push_msgs = "0";
            }


            if (up.getPush_events().equals("1")){
                tb_event.setChecked(true);
                push_events = "1";
            }
            else
            {
                tb_event.setChecked(false);
                push_events = "0";
            }


            if (up.getAdmin_push().equals("1")){
                tb_adminPush.setChecked(true);
                push_admin = "1";
            }
            else
            {
                tb_adminPush.setChecked(false);
                push_admin = "0";
            }

            if (up.getPoll_push().equals("1")){
                tb_pollPush.setChecked(true);
                push_poll = "1";
            }
            else
            {
                tb_pollPush.setChecked(false);
                push_poll = "0";
            }

        }

        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

        isSettingsChanged = true;

        if (isChecked){

            // Toggles are matched by reference to the fields, so each change updates exactly one
            // push value; isSettingsChanged is raised even when a toggle is turned back to its
            // original state.
            if (buttonView ==  tb_comments)
                push_comments = "1";
            else if (buttonView ==  tb_event)
                push_events = "1";
            else if (buttonView ==  tb_like)
                push_likes = "1";
            else if (buttonView ==  tb_msgs)
                push_msgs = "1";
            else if (buttonView ==  tb_adminPush)
                push_admin = "1";
            else if (buttonView ==  tb_pollPush)
                push_poll = "1";

        } else{

            if (buttonView ==  tb_comments)
                push_comments = "0";
            else if (buttonView ==  tb_event)
                push_events = "0";
            else if (buttonView ==  tb_like)
                push_likes = "0";
            else if (buttonView ==  tb_msgs)
                push_msgs = "0";
            else if (buttonView ==  tb_adminPush)
                push_admin = "0";
            else if (buttonView ==  tb_pollPush)
                push_poll = "0";

        }

    }



    /**
     * Saving on pause covers leaving by the back arrow, by other navigation or by going to the
     * background. Offline, nothing is sent, but the values stay in memory for a later pause.
     */
    @Override
    protected void onPause() {
        super.onPause();

        if (cd.isConnectingToInternet()){
            if (isSettingsChanged){

                // All six values are sent together, not just the changed one; in this call events
                // come before messages.
                RestClient.get().changePushSettings(mPrefsManager.getUserId(),push_likes,push_comments,push_events,push_msgs,push_admin,
                        push_poll, new Callback<UserLoginPojo>() {
                    @Override
                    public void success(UserLoginPojo pushItemPojo, Response response) {
                        try{
                            // Only a reply with success "1" updates the stored profile, so setData
                            // on the next visit shows what the server accepted.
                            if (pushItemPojo.getSuccess().equals("1")){

                                mPrefsManager.saveUserProfile(pushItemPojo.getProfile());

                            }

                        }catch (Exception e){e.printStackTrace();}
                    }

                    // A failed request changes nothing locally; the next visit reloads the toggles
                    // from the profile stored before this change.
                    @Override
                    public void failure(RetrofitError error) {

                    }
                });

            }
        }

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
}
