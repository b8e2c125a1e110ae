/*
 * Runs the settings screen: a bottom tab bar that opens another main screen and closes this one,
 * rows that open detail screens on top of it, a city switcher and sign-out. Alert and message
 * badges are refreshed from stored counts on every resume. The city dialog is filled from a list
 * fetched once per activity instance, with a nomination row appended last; picking a row either
 * opens the nomination dialog or sends a city change and rebuilds the stored session from the
 * returned profile. Sign-out asks the server first and clears local state only when the server
 * reports success.
 */
package com.belneza.skoopevents.activities;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.adapters.CitiesListAdapter;
import com.belneza.skoopevents.connection.ConnectionDetector;
import com.belneza.skoopevents.connection.RestClient;
import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;
import com.belneza.skoopevents.pojo.CitiesPojo;
import com.belneza.skoopevents.pojo.City;
import com.belneza.skoopevents.pojo.CommonPojo;
import com.belneza.skoopevents.pojo.UserLoginPojo;
import com.belneza.skoopevents.pojo.UserProfile;
import com.belneza.skoopevents.utilities.FacebookEventObserver;
import com.belneza.skoopevents.utilities.PrefsManager;
import com.belneza.skoopevents.utilities.TransparentProgressDialog;
import com.belneza.skoopevents.utilities.TwitterEventObserver;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.nostra13.socialsharing.facebook.FacebookFacade;
import com.nostra13.socialsharing.twitter.TwitterFacade;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Each tappable view registers this activity as its click listener in initialise(), so all taps
 * arrive in onClick() and are routed by view id.
 */
public class SettingsActivity extends Activity implements OnClickListener {
    private PrefsManager mPrefsManager;
    private LinearLayout ll_heartbeatLayout, ll_postLayout, ll_alertsLayout, ll_msgsLayout, ll_settingsLayout;
    private TextView tvChangeCity;
    private TextView ll_profile, ll_tut, ll_terms, ll_privacyPolicy, ll_contactUs, ll_signOut, ll_pushNotif, ll_changePass, ll_rep;
    private TextView tv_heading;
    private ConnectionDetector cd;
    private TextView tv_alertsCount, tv_msgsCount;
    private TransparentProgressDialog transparentProgressDialog;

    private FacebookFacade facebook;
    private FacebookEventObserver facebookEventObserver;

    private TwitterFacade twitter;
    private TwitterEventObserver twitterEventObserver;
    /**
     * Maps the app name to its store page; it is filled in onCreate() and not read anywhere else
     * in this class.
     */
    private Map<String, String> actionsMap;
    /**
     * Cities shown in the switch dialog, filled only by the first successful fetch, with a
     * nomination row appended last. It stays in memory, so reopening the dialog in the same
     * activity instance reuses it without another request.
     */
    private List<City> citiesList = new ArrayList<>();
    /**
     * Name of the user's city, compared case-insensitively with each city name to mark the current
     * entry; updated after a successful city change.
     */
    private String currentCity = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.settings_layout);

        mPrefsManager = new PrefsManager(this);
        cd = new ConnectionDetector(this);
        // Seeded from the stored profile, so it assumes a profile was saved at login; a null
        // profile would throw here.
        currentCity = mPrefsManager.getProfile().getC_name();
        facebook = new FacebookFacade(this, getResources().getString(R.string.app_id));
        facebookEventObserver = FacebookEventObserver.newInstance();
        twitterEventObserver = TwitterEventObserver.newInstance();
        actionsMap = new HashMap<>();
        actionsMap.put(getResources().getString(R.string.app_name), "https://play.google.com/store/apps/details?id=com.belneza.skoopevents");
        twitter = new TwitterFacade(this,
                getResources().getString(R.string.twitter_apikey),
                getResources().getString(R.string.twitter_secretkey));

        // Get tracker.
        ((EmBazaarApplicationGlobal) getApplication()).getTracker(
                EmBazaarApplicationGlobal.TrackerName.APP_TRACKER);

        // One shared blocking dialog for sign-out and nomination; because it cannot be cancelled,
        // every callback path below dismisses it.
        transparentProgressDialog = new TransparentProgressDialog(this);
        transparentProgressDialog.setCancelable(false);
        initialise();
    }

    /**
     * Runs on every return to the screen, so badges reflect counts that changed while another
     * screen was in front. A count of zero or less hides its badge.
     */
    @Override
    protected void onResume() {
        super.onResume();

        //Updating alerts count
        if (mPrefsManager.getAlertsCount() > 0) {
            tv_alertsCount.setVisibility(View.VISIBLE);
            tv_alertsCount.setText(String.valueOf(mPrefsManager.getAlertsCount()));
        } else
            tv_alertsCount.setVisibility(View.GONE);

        //Updating messages count
        if (mPrefsManager.getMessagesCount() > 0) {
            tv_msgsCount.setVisibility(View.VISIBLE);
            tv_msgsCount.setText(String.valueOf(mPrefsManager.getMessagesCount()));
        } else
            tv_msgsCount.setVisibility(View.GONE);
    }

    /**
     * Binds views and listeners; it must run after setContentView(), otherwise findViewById()
     * returns null and the listener calls throw.
     */
    private void initialise() {

        tv_alertsCount = (TextView) findViewById(R.id.tv_alertsCount);
        tv_msgsCount = (TextView) findViewById(R.id.tv_msgsCount);

        ll_heartbeatLayout = (LinearLayout) findViewById(R.id.ll_heartbeatLayout);
        ll_postLayout = (LinearLayout) findViewById(R.id.ll_postLayout);
        ll_alertsLayout = (LinearLayout) findViewById(R.id.ll_alertsLayout);
        ll_msgsLayout = (LinearLayout) findViewById(R.id.ll_msgsLayout);
        ll_settingsLayout = (LinearLayout) findViewById(R.id.ll_settingsLayout);
        // Highlights the settings tab to mark it as the current screen in the shared tab bar.
        ll_settingsLayout.setBackgroundResource(R.color.blue_color_dark);

        ll_profile = (TextView) findViewById(R.id.ll_settings_myprofile);
        ll_changePass = (TextView) findViewById(R.id.ll_settings_changepassword);
        ll_pushNotif = (TextView) findViewById(R.id.ll_settings_pushnotif);
        ll_tut = (TextView) findViewById(R.id.ll_settings_tutorial);
        ll_terms = (TextView) findViewById(R.id.ll_settings_termsandconditions);
        ll_privacyPolicy = (TextView) findViewById(R.id.ll_settings_privacypolicy);
        ll_contactUs = (TextView) findViewById(R.id.ll_settings_contactus);
        ll_rep = (TextView) findViewById(R.id.ll_settings_rep);
        ll_signOut = (TextView) findViewById(R.id.ll_settings_signout);
        tvChangeCity = (TextView) findViewById(R.id.tvChangeCity);

        tv_heading = (TextView) findViewById(R.id.tv_heading);

        tv_heading.setText("Settings");

        ll_heartbeatLayout.setOnClickListener(this);
        ll_postLayout.setOnClickListener(this);
        ll_alertsLayout.setOnClickListener(this);
        ll_msgsLayout.setOnClickListener(this);

        ll_profile.setOnClickListener(this);
        ll_changePass.setOnClickListener(this);
        ll_pushNotif.setOnClickListener(this);
        ll_tut.setOnClickListener(this);
        ll_terms.setOnClickListener(this);
        ll_privacyPolicy.setOnClickListener(this);
        ll_contactUs.setOnClickListener(this);
        ll_rep.setOnClickListener(this);
        ll_signOut.setOnClickListener(this);
        tvChangeCity.setOnClickListener(this);

    }

    /**
     * The four tab-bar targets call finish() so that tabs replace one another instead of stacking.
     * The settings rows leave this activity on the back stack so Back returns here.
     * overridePendingTransition(0, 0) turns off the switch animation each time.
     */
    @Override
    public void onClick(View clickedView) {
        switch (clickedView.getId()) {
            case R.id.ll_heartbeatLayout:
                startActivity(new Intent(this, HeartBeatActivity.class));
                overridePendingTransition(0, 0);
                finish();
                break;
            case R.id.ll_postLayout:
                startActivity(new Intent(this, PostStatusActivity.class));
                overridePendingTransition(0, 0);
                finish();
                break;
            case R.id.ll_alertsLayout:
                startActivity(new Intent(this, AlertsActivity.class));
                overridePendingTransition(0, 0);
                finish();
                break;
            case R.id.ll_msgsLayout:
                startActivity(new Intent(this, MessagesActivity.class));
                overridePendingTransition(0, 0);
                finish();
                break;
            case R.id.ll_settings_myprofile:
                startActivity(new Intent(this, MyProfileActivity.class));
                overridePendingTransition(0, 0);
                break;
            case R.id.ll_settings_changepassword:
                startActivity(new Intent(this, ChangePasswordActivity.class));
                overridePendingTransition(0, 0);
                break;
            case R.id.ll_settings_pushnotif:
                startActivity(new Intent(this, PushNotificationActivity.class));
                overridePendingTransition(0, 0);
                break;
            case R.id.ll_settings_tutorial:
                startActivity(new Intent(this, TutorialActivity2.class));
                overridePendingTransition(0, 0);
                break;
            case R.id.ll_settings_termsandconditions:
                // Terms and privacy both open the same screen; the "cat" extra tells it which
                // content to show.
                startActivity(new Intent(this, TermsAndConditionsActivity.class).putExtra("cat", "termsandconditions"));
                overridePendingTransition(0, 0);
                break;
            case R.id.ll_settings_privacypolicy:
                startActivity(new Intent(this, TermsAndConditionsActivity.class).putExtra("cat", "privacypolicy"));
                overridePendingTransition(0, 0);
                break;
            case R.id.ll_settings_contactus:
                startActivity(new Intent(this, ContactUsActivity.class));
                overridePendingTransition(0, 0);
                break;
            case R.id.ll_settings_rep:
                startActivity(new Intent(this, RepEmbazaarActivity.class));
                overridePendingTransition(0, 0);
                break;
            case R.id.tvChangeCity:
                showSwitchCityDialog();
                break;
            case R.id.ll_settings_signout:
                // Without a connection no request is sent and a dialog is shown instead, so stored
                // login state stays as it is.
                if (cd.isConnectingToInternet()) {
                    transparentProgressDialog.show();
                    RestClient.get().logoutUser(mPrefsManager.getUserId(), new Callback<CommonPojo>() {

                        @Override
                        public void success(CommonPojo response, Response rawResponse) {
                            try {
                                // The server signals success with the string "1". Any other value
                                // keeps the user signed in and shows the server's message.
                                if (response.getSuccess().equals("1")) {
                                    // Local data is cleared before the social logouts and
                                    // navigation, so the main screen opens with no stored user.
                                    mPrefsManager.clearPrefs();
                                    if (TumblrLoginActivity.isConnected(SettingsActivity.this))
                                        TumblrLoginActivity.logOutOfTumblr(SettingsActivity.this);
                                    if (facebook.isAuthorized())
                                        facebook.logout();
                                    if (twitter.isAuthorized())
                                        twitter.logout();
                                    startActivity(new Intent(SettingsActivity.this, MainActivity.class));
                                    overridePendingTransition(0, 0);
                                    finish();
                                } else {
                                    Toast.makeText(SettingsActivity.this, response.getMsg(),
                                            Toast.LENGTH_LONG).show();
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            // Placed after the try block so the progress dialog is dismissed even
                            // if handling the response throws.
                            transparentProgressDialog.dismiss();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            transparentProgressDialog.dismiss();
                            cd.showRetrofitErrorToast();
                        }
                    });

                } else
                    cd.showNoInternetDialog();
                break;
            default:
                break;
        }
    }

    /**
     * Builds the city picker. Rows already held are re-marked at once; an empty list triggers a
     * fetch that fills the same adapter when it returns.
     */
    private void showSwitchCityDialog() {
        final Dialog dialog = new Dialog(this, R.style.uploadOptionsDialog);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        View view = getLayoutInflater().inflate(R.layout.dialog_switchcity,
                null);
        final ProgressBar pBar = (ProgressBar) view.findViewById(R.id.pBar);
        ListView lvCities = (ListView) view.findViewById(R.id.lvCities);
        // Marks exactly the rows whose name matches currentCity, which may have changed since the
        // list was last shown.
        for (int i = 0; i < citiesList.size(); i++)
            if (citiesList.get(i).getName().equalsIgnoreCase(currentCity))
                citiesList.get(i).setCurrentCity(true);
            else
                citiesList.get(i).setCurrentCity(false);
        final CitiesListAdapter citiesListAdapter = new CitiesListAdapter(this, citiesList);
        lvCities.setAdapter(citiesListAdapter);
        // Fetches only when nothing is held yet. A failed or unsuccessful fetch leaves the list
        // empty, so the next opening tries again.
        if (citiesList.size() == 0)
            if (cd.isConnectingToInternet()) {
                pBar.setVisibility(View.VISIBLE);
                RestClient.get().getRegisteredCities(new Callback<CitiesPojo>() {

                    @Override
                    public void success(CitiesPojo response, Response rawResponse) {
                        try {
                            if (response.getSuccess().equals("1")) {
                                // Server rows are appended to the field list the adapter already
                                // wraps, so notifyDataSetChanged() below is enough to show them.
                                citiesList.addAll(response.getColleges());
                                for (int i = 0; i < citiesList.size(); i++)
                                    if (citiesList.get(i).getName().equalsIgnoreCase(currentCity))
                                        citiesList.get(i).setCurrentCity(true);
                                    else
                                        citiesList.get(i).setCurrentCity(false);
                                // Last entry opens the nomination dialog
                                citiesList.add(new City("", "Nominate your city", "", "", false));
                                citiesListAdapter.notifyDataSetChanged();
                                // Publishes the list, nomination row included, through the
                                // application-wide holder.
                                EmBazaarApplicationGlobal.setCitiesList(citiesList);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        pBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        pBar.setVisibility(View.GONE);
                        cd.showRetrofitErrorToast();
                    }
                });
            } else
                Toast.makeText(this, "Please check your internet connection",
                        Toast.LENGTH_LONG).show();

        lvCities.setOnItemClickListener(new OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View itemView, int position,
                                    long id) {
                dialog.dismiss();
                // The nomination row is always appended last. For example, with 3 cities loaded
                // the list has 4 rows, and position 3 (size 4 minus 1) opens the nomination dialog
                // while positions 0 to 2 switch city.
                if (position == citiesList.size() - 1) {
                    showNominationDialog();
                } else {
                    // Passes the chosen city's id; the dialog is already dismissed, so progress
                    // shows in a separate dialog.
                    switchCity(citiesList.get(position).getId());
                }
            }
        });
        dialog.setContentView(view);
        dialog.show();

    }

    /**
     * Asks for a city name and sends it as a nomination. Blank input is refused with a toast and
     * keeps the dialog open.
     */
    private void showNominationDialog() {
        final Dialog dialog = new Dialog(this);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(Color.TRANSPARENT));
        View view = getLayoutInflater().inflate(R.layout.nominate_city, null);
        final EditText etCity = (EditText) view.findViewById(R.id.etCity);
        Button btNominate = (Button) view.findViewById(R.id.btNominate);
        Button btCancel = (Button) view.findViewById(R.id.btCancel);

        btNominate.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Trimming means input made only of spaces counts as empty; the trimmed text is
                // also what gets sent.
                if (etCity.getText().toString().trim().isEmpty())
                    Toast.makeText(SettingsActivity.this,
                            "Please enter your city", Toast.LENGTH_LONG).show();
                else if (cd.isConnectingToInternet()) {
                    // Closed before the request starts so that only the blocking progress dialog
                    // stays visible while it runs.
                    dialog.dismiss();
                    transparentProgressDialog.show();
                    RestClient.get().nominateCity(etCity.getText().toString().trim(), new Callback<CommonPojo>() {

                        @Override
                        public void success(CommonPojo response, Response rawResponse) {
                            try {
                                // Whatever the outcome in the response, only the server's message
                                // is shown; nothing is stored locally.
                                Toast.makeText(SettingsActivity.this,
                                        response.getMsg(), Toast.LENGTH_LONG)
                                        .show();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            transparentProgressDialog.dismiss();
                        }

                        @Override
                        public void failure(RetrofitError error) {
                            transparentProgressDialog.dismiss();
                            cd.showRetrofitErrorToast();
                        }
                    });
                } else
                    cd.showNoInternetDialog();
            }
        });

        btCancel.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        dialog.setContentView(view);
        // Back and outside taps are ignored, so only the two buttons can close this dialog.
        dialog.setCancelable(false);
        dialog.show();
    }

    /**
     * Sends the city change for the stored user. On success the server returns a full profile that
     * replaces all stored session data.
     */
    private void switchCity(String cId) {
        if (cd.isConnectingToInternet()) {
            // A local progress dialog, separate from the shared one, used only for this request.
            final TransparentProgressDialog pDialog = new TransparentProgressDialog(this);
            pDialog.setCancelable(false);
            pDialog.show();
            RestClient.get().changeCity(mPrefsManager.getUserId(), cId, new Callback<UserLoginPojo>() {

                @Override
                public void success(UserLoginPojo userLoginPojo, Response rawResponse) {
                    try {
                        if (userLoginPojo.getSuccess().equals("1")) {
                            // The whole store is wiped first, then user id, college id, profile
                            // and login flag are written again from the response. This drops any
                            // other stored value, such as badge counts, that is not saved back
                            // here.
                            mPrefsManager.clearPrefs();
                            if (TumblrLoginActivity.isConnected(SettingsActivity.this))
                                TumblrLoginActivity.logOutOfTumblr(SettingsActivity.this);
                            UserProfile userProfile = userLoginPojo.getProfile();
                            mPrefsManager.saveUserId(userProfile.getId());
                            mPrefsManager.saveCollegeId(userProfile.getCollege_id());
                            mPrefsManager.saveUserProfile(userProfile);
                            mPrefsManager.saveLoginStatus(true);
                            // Updating the field means the next opening of the city dialog marks
                            // the new city as current.
                            currentCity = userProfile.getC_name();
                            Toast.makeText(SettingsActivity.this, "You will see feeds now from " + currentCity, Toast.LENGTH_LONG).show();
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
            cd.showNoInternetDialog();
    }

    /**
     * Analytics start is paired with the stop report in onStop(), and observer registration with
     * the unregister calls there.
     */
    @Override
    protected void onStart() {
        super.onStart();
        GoogleAnalytics.getInstance(this).reportActivityStart(this);

        facebookEventObserver.registerListeners(this);
        twitterEventObserver.registerListeners(this);
        twitterEventObserver.registerListeners(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        GoogleAnalytics.getInstance(this).reportActivityStop(this);

        // Resets the application-wide location name each time this screen stops.
        EmBazaarApplicationGlobal.setLocationName(null);

        facebookEventObserver.unregisterListeners();
        twitterEventObserver.unregisterListeners();
        twitterEventObserver.unregisterListeners();
    }
}
