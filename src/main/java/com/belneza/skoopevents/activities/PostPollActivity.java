/*
 * Builds and submits a poll: the user types a question, adds option fields to ll_options, and can
 * turn on Facebook, Twitter and Tumblr sharing toggles before posting. onCreate creates the
 * preferences, connection helper and sharing facades, then initialise binds views and listeners.
 * onClick sends tab taps to other screens and post taps to createPoll. The three share flags are
 * set by onCheckedChanged once authorization succeeds (Tumblr also through onActivityResult), and
 * they are read only inside createPoll's success callback, which publishes the question plus
 * options to each enabled network and then opens HeartBeatActivity. Observers are registered in
 * onStart and unregistered in onStop.
 */
package com.belneza.skoopevents.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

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

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class PostPollActivity extends Activity implements View.OnClickListener, ToggleButton.OnCheckedChangeListener {

    public static final String TAG = "PostPollActivity";
    private ConnectionDetector cd;
    private ToggleButton tb_fb, tb_twitter, tb_tumblr;
    private FacebookFacade facebook;
    /**
     * True only after Facebook authorization has succeeded, or was already in place, while the
     * toggle is checked; cleared when the toggle is unchecked.
     */
    private boolean isFacebookShare = false;
    private boolean isTwitterShare = false;
    private LinearLayout ll_heartbeatLayout,ll_postLayout,ll_alertsLayout,ll_msgsLayout,ll_settingsLayout,
            ll_status,ll_bazaar,ll_event,ll_options;
    /**
     * Shared by every option EditText added in onClick, so each one gets full width, wrapped
     * height and the same top margin.
     */
    private LinearLayout.LayoutParams editTextParams;
    /**
     * Pixel value of 10dp, used both as the inner padding of each added option field and as its
     * top margin.
     */
    private int editTextPadding;
    private EditText et_question;
    private TextView tv_addOption,tv_post,tv_poll,tv_heading;
    private Button bt_post;
    /**
     * Rebuilt on every createPoll call and read again inside the success callback to build the
     * shared text, so it holds the options from the latest post attempt.
     */
    private JSONArray optionsArray;
    private PrefsManager mPrefsManager;
    private FacebookEventObserver facebookEventObserver;
    private TwitterFacade twitter;
    private TwitterEventObserver twitterEventObserver;
    /**
     * Passed as the actions argument when publishing to Facebook; holds one entry keyed by the app
     * name.
     */
    private Map<String, String> actionsMap;
    /**
     * Set from onActivityResult after a Tumblr login returns both tokens, or from onCheckedChanged
     * when tokens are already stored.
     */
    private boolean isTumblrShare = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must run before setContentView; the platform throws if a window
        // feature is requested after content has been set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.post_poll_layout);

        EmBazaarApplicationGlobal application = (EmBazaarApplicationGlobal) getApplication();
        // The tracker is fetched only for its side effect; the returned value is not kept.
        application.getTracker(EmBazaarApplicationGlobal.TrackerName.APP_TRACKER);

        mPrefsManager = new PrefsManager(this);
        cd = new ConnectionDetector(this);
        facebook = new FacebookFacade(this, getResources().getString(R.string.app_id));

        facebookEventObserver = FacebookEventObserver.newInstance();
        twitterEventObserver = TwitterEventObserver.newInstance();

        actionsMap = new HashMap<>();
        // The app name maps to the store page URL, and this map goes with every Facebook post.
        actionsMap.put(getResources().getString(R.string.app_name),
                "https://play.google.com/store/apps/details?id=com.belneza.skoopevents");

        twitter = new TwitterFacade(this,
                getResources().getString(R.string.twitter_apikey),
                getResources().getString(R.string.twitter_secretkey));

        // initialise runs last because findViewById needs the layout set above, and the listeners
        // it attaches use cd and the facades created here.
        initialise();
    }

    /**
     * inititalise all the variables
     */
    private void initialise() {

        tb_fb = (ToggleButton) findViewById(R.id.tb_fb);
        tb_twitter = (ToggleButton) findViewById(R.id.tb_twitter);
        tb_tumblr = (ToggleButton) findViewById(R.id.tb_tumblr);

        ll_heartbeatLayout = (LinearLayout) findViewById(R.id.ll_heartbeatLayout);
        ll_postLayout        =   (LinearLayout) findViewById(R.id.ll_postLayout);
        // Highlights the post tab and, below, the poll entry, marking the current screen in the
        // shared navigation layout.
        ll_postLayout.setBackgroundResource(R.color.blue_color_dark);
        ll_alertsLayout       =   (LinearLayout) findViewById(R.id.ll_alertsLayout);
        ll_msgsLayout         =   (LinearLayout) findViewById(R.id.ll_msgsLayout);
        ll_settingsLayout     =   (LinearLayout) findViewById(R.id.ll_settingsLayout);
        ll_status       =   (LinearLayout) findViewById(R.id.ll_status);
        ll_bazaar       =   (LinearLayout) findViewById(R.id.ll_bazaar);
        ll_event        =   (LinearLayout) findViewById(R.id.ll_event);
        ll_options      =   (LinearLayout) findViewById(R.id.ll_options);

        et_question     =   (EditText) findViewById(R.id.et_question);

        tv_addOption    =   (TextView) findViewById(R.id.tv_addOption);
        // The header's done view is shown here and works as a second post button; both it and
        // bt_post call createPoll.
        tv_post         =   (TextView) findViewById(R.id.tv_done);
        tv_post.setVisibility(View.VISIBLE);

        bt_post         =   (Button) findViewById(R.id.bt_post);
        tv_poll         =   (TextView) findViewById(R.id.tv_poll);
        tv_poll.setTextColor(getResources().getColor(R.color.blue_color));
        tv_poll.setCompoundDrawablesWithIntrinsicBounds(getResources().getDrawable(R.drawable.poll_icon_pressed), null, null, null);

        tv_heading      =   (TextView) findViewById(R.id.tv_heading);
        tv_heading.setText("Poll");

        // For example, on a screen with density 2.0 this is 20 px.
        editTextPadding = dpToPx(10);

        editTextParams  =   new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,LinearLayout.LayoutParams.WRAP_CONTENT);
        editTextParams.topMargin    =   editTextPadding;

        ll_heartbeatLayout.setOnClickListener(this);
        ll_alertsLayout.setOnClickListener(this);
        ll_msgsLayout.setOnClickListener(this);
        ll_settingsLayout.setOnClickListener(this);

        ll_status.setOnClickListener(this);
        ll_bazaar.setOnClickListener(this);
        ll_event.setOnClickListener(this);
        tv_addOption.setOnClickListener(this);
        tv_post.setOnClickListener(this);
        bt_post.setOnClickListener(this);

        // Toggle changes go to onCheckedChanged, which starts authorization when needed.
        tb_fb.setOnCheckedChangeListener(this);
        tb_twitter.setOnCheckedChangeListener(this);
        tb_tumblr.setOnCheckedChangeListener(this);
    }


    @Override
    public void onClick(View v) {
        // Each navigation case opens the target screen with no transition animation and finishes
        // this one, so it does not stay on the back stack and any typed poll is dropped.
        switch (v.getId()){
            case R.id.ll_heartbeatLayout:
                startActivity(new Intent(PostPollActivity.this,HeartBeatActivity.class));
                overridePendingTransition(0, 0);
                finish();
                break;

            case R.id.ll_alertsLayout:
                startActivity(new Intent(PostPollActivity.this, AlertsActivity.class));
                overridePendingTransition(0, 0);
                finish();
                break;

            case R.id.ll_msgsLayout:
                startActivity(new Intent(PostPollActivity.this, MessagesActivity.class));
                overridePendingTransition(0, 0);
                finish();
                break;

            case R.id.ll_settingsLayout:
                startActivity(new Intent(PostPollActivity.this, SettingsActivity.class));
                overridePendingTransition(0, 0);
                finish();
                break;
            // createPoll casts every child of ll_options to EditText, so only EditText views
            // should be added here.
            case R.id.tv_addOption:
                try {

                // The limit counts every child, including fields already in the layout, so at most
                // five option fields can exist; the hint chain maps two existing children to the
                // third option.
                if (ll_options.getChildCount()<5){

                    EditText et = new EditText(this);
                    et.setLayoutParams(editTextParams);
                    et.setGravity(Gravity.CENTER);
                    et.setBackgroundResource(R.drawable.search_layout);
                    et.setPadding(editTextPadding,editTextPadding,editTextPadding,editTextPadding);
                    et.setSingleLine(true);
                    et.setHorizontallyScrolling(true);
                    if (ll_options.getChildCount()==2)
                    et.setHint("What's your third option?");
                    else if (ll_options.getChildCount()==3)
                    et.setHint("What's your fourth option?");
                    else if (ll_options.getChildCount()==4) {
                        et.setHint("What's your fifth option?");
                        tv_addOption.setVisibility(View.GONE);
                    }
                    else
                        et.setHint("What's your "+ll_options.getChildCount()+"th option?");
                    // The new field is appended last, so options keep their on-screen order in the
                    // posted array.
                    ll_options.addView(et);
                }else
                    Toast.makeText(this, "you can't add more than 5 options", Toast.LENGTH_LONG).show();
                }catch (Exception e){e.printStackTrace();}
                break;
            case R.id.bt_post:
                createPoll();
                break;

            case R.id.ll_status:

                startActivity(new Intent(PostPollActivity.this, PostStatusActivity.class));
                overridePendingTransition(0, 0);
                finish();

                break;
            case R.id.ll_bazaar:

                startActivity(new Intent(PostPollActivity.this, PostBazaarActivity.class));
                overridePendingTransition(0, 0);
                finish();

                break;
            case R.id.ll_event:

                startActivity(new Intent(PostPollActivity.this, PostEventActivity.class));
                overridePendingTransition(0, 0);
                finish();


                break;

            case R.id.tv_done:
                createPoll();
                break;
        }

    }

    /**
     * Reads every field in ll_options, keeps the non-empty texts in order, checks that a question
     * exists and that at least two options remain, then posts to the server if connected.
     * Validation messages and the network check come before any dialog is shown.
     */
    private void createPoll() {
        try {
            optionsArray  = new JSONArray();
        // Fields holding "Red", "" and "Blue" give ["Red","Blue"], length 2, which passes the
        // option check; a field of only spaces is not empty and is kept.
        for (int i=0;i<ll_options.getChildCount();i++){
                EditText et = (EditText)ll_options.getChildAt(i);
                if (!et.getText().toString().equals(""))
                    optionsArray.put(et.getText().toString());
                }

            // The question is trimmed for this emptiness check and is also trimmed when sent and
            // shared.
            if (et_question.getText().toString().trim().isEmpty()){
                Toast.makeText(this,"Please ask your question first",Toast.LENGTH_LONG).show();
            }
            else if (optionsArray.length()<2){
                Toast.makeText(this,"Please add atleast 2 options",Toast.LENGTH_LONG).show();

            }
            else {
                if (cd.isConnectingToInternet()){
                    // Non-cancelable so the user cannot leave or resubmit while the request runs;
                    // both callbacks dismiss it.
                    final TransparentProgressDialog pDialog = new TransparentProgressDialog(this);
                    pDialog.setCancelable(false);
                    pDialog.show();
                    // Options travel as a JSON array string such as ["Red","Blue"]; the user and
                    // college ids come from stored preferences.
                    RestClient.get().createPoll(mPrefsManager.getUserId(), mPrefsManager.getCollegeId(), et_question.getText().toString().trim(),
                        optionsArray.toString(), new Callback<PostItemPojo>() {
                            @Override
                            public void success(PostItemPojo postItemPojo, Response response) {
                                try{
                                    // Only a success value of "1" shares and navigates; any other
                                    // value leaves the user on this screen with no message once
                                    // the dialog closes.
                                    if (postItemPojo.getSuccess().equals("1")){
                                     Toast.makeText(PostPollActivity.this,"Successfully posted",Toast.LENGTH_LONG).show();
                                        // Each option is followed by a newline, so for Red and
                                        // Blue the shared text is the question, a newline, then
                                        // "Red\nBlue\n".
                                        String options = "";
                                    for (int i=0;i<optionsArray.length();i++)
                                        options = options+optionsArray.get(i)+"\n";
                                    // Each network is posted to on its own, gated by the flag set
                                    // during toggle handling.
                                    if (isFacebookShare)
                                        facebook.publishMessage(et_question.getText().toString()
                                                .trim()+"\n"+options, "https://play.google.com/store/apps/details?id=com.belneza.skoopevents",
                                                getResources().getString(R.string.app_name), "A Private Social Network", null, actionsMap);
                                        if (isTwitterShare){
                                            twitter.publishMessage(et_question.getText().toString()
                                                    .trim()+"\n"+options);
                                        }
                                        if (isTumblrShare){
                                            // Tumblr posting uses the access token and secret
                                            // saved by onActivityResult.
                                            new TumblrLoginActivity().postLink(getResources().getString(R.string.tumblr_consumer_key),
                                                    getResources().getString(R.string.tumblr_consumer_secret), mPrefsManager.getTumblrAccessToken(),
                                                    mPrefsManager.getTumblrAccessSecret(), et_question.getText().toString()
                                                            .trim()+"\n"+options, null);
                                        }
                                    // Navigation happens after the share calls are issued, and
                                    // only on success.
                                    startActivity(new Intent(PostPollActivity.this,HeartBeatActivity.class));
                                    overridePendingTransition(0, 0);
                                    finish();
                                }
                                }catch (Exception e){e.printStackTrace();}
                             // Dismissed outside the try so the dialog closes even if reading the
                             // reply or sharing throws.
                             pDialog.dismiss();

                            }

                            @Override
                            public void failure(RetrofitError error) {
                                pDialog.dismiss();
                                // On a network or HTTP failure the dialog closes and the form
                                // stays filled in for another attempt.
                                cd.showRetrofitErrorToast();
                            }
                        });
                } else {
                    cd.showNoInternetDialog();
                }
            }
        }catch (Exception e){e.printStackTrace();}
    }

    /**
     * Handles only the Tumblr login result; any other request code passes through with no effect
     * here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // The try also covers a null data intent, whose extras are read on success.
        try{
        // 5593: tumblr login request; 233: login complete; 234: login error
        if (requestCode == EmBazaarConstants.REQUEST_CODE_TUMBLR_LOGIN) {
            // Success counts only when both the token and the secret are present; they are saved
            // to preferences so later toggles skip the login.
            if (resultCode == TumblrLoginActivity.RESULT_TUMBLR_LOGIN_SUCCESS) {
                String accessToken = data.getStringExtra("extra_access_token_tumblr");
                String accessSecret = data.getStringExtra("extra_access_token_secret_tumblr");
                if (accessToken != null && accessSecret != null) {
                    isTumblrShare = true;
                    mPrefsManager.saveTumblrAccessToken(accessToken);
                    mPrefsManager.saveTumblrAccessSecret(accessSecret);

                } else {
                    // Unchecking the toggle also fires onCheckedChanged with false, which clears
                    // the flag again.
                    isTumblrShare = false;
                    tb_tumblr.setChecked(false);
                    Toast.makeText(this, "Unable to get access token.. please try again later.", Toast.LENGTH_LONG).show();

                }
            } else if (resultCode == TumblrLoginActivity.RESULT_TUMBLR_LOGIN_FAILED) {
                tb_tumblr.setChecked(false);
                isTumblrShare = false;
                Toast.makeText(this, "Login Failed..please try again later.", Toast.LENGTH_LONG).show();
            } else {
                // Any other result code also unchecks the toggle and turns off Tumblr sharing.
                tb_tumblr.setChecked(false);
                isTumblrShare = false;
            }
        }

        }catch (Exception e){e.printStackTrace();}
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Registering here and removing in onStop keeps the observers attached only while the
        // screen is visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
        facebookEventObserver.registerListeners(this);
        twitterEventObserver.registerListeners(this);
        twitterEventObserver.registerListeners(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
        facebookEventObserver.unregisterListeners();
        twitterEventObserver.unregisterListeners();
        twitterEventObserver.unregisterListeners();
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        // unchecking a share toggle stops sharing to that network
        if (!isChecked) {
            // Clearing the flag first means an unchecked network is skipped at post time whatever
            // happens below.
            if (buttonView.getId() == R.id.tb_fb)
                isFacebookShare = false;
            else if (buttonView.getId() == R.id.tb_twitter)
                isTwitterShare = false;
            else if (buttonView.getId() == R.id.tb_tumblr)
                isTumblrShare = false;
        }
        // The connectivity check runs for both checked and unchecked changes, so unchecking a
        // toggle while offline also shows the no-internet dialog, and a toggle checked while
        // offline stays on with its flag unset.
        if (cd.isConnectingToInternet()) {
        if (isChecked){
        if (buttonView.getId() == R.id.tb_fb) {
            // An account that is already authorized turns sharing on at once; otherwise the flag
            // is set only when the asynchronous authorization callback reports success.
            if (!facebook.isAuthorized()) {
                facebook.authorize(new AuthListener() {
                        @Override
                        public void onAuthSucceed() {
                            isFacebookShare = true;
                        }

                        @Override
                        public void onAuthFail(String error) {
                            Toast.makeText(PostPollActivity.this, "Authentication Failed",Toast.LENGTH_LONG).show();
                            // Unchecking re-enters onCheckedChanged with isChecked false.
                            tb_fb.setChecked(false);
                            isFacebookShare = false;
                        }
                    });
                } else {
                    isFacebookShare = true;
                }

            } else if (buttonView.getId() == R.id.tb_twitter) {
            // Same flow as Facebook: the flag waits for the authorization callback unless the
            // account is already authorized.
            if (!twitter.isAuthorized()) {
                twitter.authorize(new AuthListener() {
                            @Override
                            public void onAuthSucceed() {
                               isTwitterShare = true;
                            }

                            @Override
                            public void onAuthFail(String error) {
                                Toast.makeText(PostPollActivity.this, "Authentication Failed", Toast.LENGTH_LONG).show();
                                tb_twitter.setChecked(false);
                                isTwitterShare = false;
                            }
                        });
                    }else
                        isTwitterShare = true;
            }
                else if (buttonView.getId() == R.id.tb_tumblr) {

                    // Login starts only when neither token nor secret is stored; otherwise the
                    // saved pair is reused and sharing is turned on immediately.
                    if (mPrefsManager.getTumblrAccessToken().isEmpty() && mPrefsManager.getTumblrAccessSecret().isEmpty()) {
                        tumblrLogin();
                    }else
                        isTumblrShare = true;
                }
            }
        } else {
            cd.showNoInternetDialog();
        }
    }

    /**
     * Launches the Tumblr login screen with the consumer key and secret, and its result arrives in
     * onActivityResult under the same request code. If TumblrLoginActivity reports a connection
     * already, nothing is launched and isTumblrShare is left unchanged here.
     */
    private void tumblrLogin() {
        if (!TumblrLoginActivity.isConnected(this)) {
            Intent tumblrLoginIntent = new Intent(this, TumblrLoginActivity.class);
            tumblrLoginIntent.putExtra("tumblr_consumer_key", getResources().getString(R.string.tumblr_consumer_key));
            tumblrLoginIntent.putExtra("tumblr_consumer_secret", getResources().getString(R.string.tumblr_consumer_secret));
            startActivityForResult(tumblrLoginIntent, EmBazaarConstants.REQUEST_CODE_TUMBLR_LOGIN);
        }
    }

    /**
     * Converts density-independent pixels to pixels by multiplying by the screen density and
     * rounding; 10dp at density 1.5 gives 15.
     */
    private int dpToPx(int dp) {
        float density = getApplicationContext().getResources().getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }
}
