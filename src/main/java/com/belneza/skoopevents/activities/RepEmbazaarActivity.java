/*
 * Shows the signed-in user's stored profile beside a form for first name, last name, phone number
 * and feedback, then posts the form through the repEmbazaar call. onCreate sets up the connection
 * checker, the preferences and Picasso before intialize binds the views. intialize then fills the
 * profile through getData and routes submit and back clicks to onClick. A submission is checked
 * field by field and needs a connection. A non-cancelable progress dialog stays up until the
 * request's callback dismisses it. Screen starts and stops are reported to Google Analytics.
 */
package com.belneza.skoopevents.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.connection.ConnectionDetector;
import com.belneza.skoopevents.connection.RestClient;
import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;
import com.belneza.skoopevents.pojo.CommonPojo;
import com.belneza.skoopevents.pojo.UserProfile;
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

public class RepEmbazaarActivity extends Activity implements View.OnClickListener {

    private TextView tv_heading;
    private ImageView iv_back, iv_userpic;
    private ConnectionDetector cd;
    private PrefsManager mPrefsManager;
    private Button bSubmit;
    private TextView tvPersonName, tvPersonGenderAge, tvUnivEmail, tvUnivName;
    private EditText etFirstName, etLastName, etPhoneNumber, etFeedback;
    private Picasso picassoImageLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.repembazaar_activity_layout);
        ((EmBazaarApplicationGlobal) getApplication()).getTracker(
                EmBazaarApplicationGlobal.TrackerName.APP_TRACKER);
        cd = new ConnectionDetector(this);
        mPrefsManager = new PrefsManager(RepEmbazaarActivity.this);
        // getData uses this loader, so it must exist before intialize runs.
        picassoImageLoader = Picasso.with(RepEmbazaarActivity.this);
        intialize();

    }

    private void intialize() {
        iv_userpic = (ImageView) findViewById(R.id.iv_userPic);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        tv_heading = (TextView) findViewById(R.id.tv_heading);

        // The heading is "Rep " followed by the app name from resources.
        tv_heading.setText("Rep " + getResources().getString(R.string.app_name));
        bSubmit = (Button) findViewById(R.id.bt_repembazaar_submit);
        tvPersonName = (TextView) findViewById(R.id.tv_userName);
        tvPersonGenderAge = (TextView) findViewById(R.id.tv_user_GenderandAge);
        tvUnivEmail = (TextView) findViewById(R.id.tv_repembazaar_univEmail);
        tvUnivName = (TextView) findViewById(R.id.tv_repembazaar_univName);
        etFirstName = (EditText) findViewById(R.id.et_repembazaar_firstName);
        etLastName = (EditText) findViewById(R.id.et_repembazaar_lastName);
        etPhoneNumber = (EditText) findViewById(R.id.et_repembazaar_phoneNumber);
        etFeedback = (EditText) findViewById(R.id.et_repembazaar_feedback);

        // Runs after every view is bound, since getData writes into the profile views.
        getData();
        bSubmit.setOnClickListener(this);
        iv_back.setOnClickListener(this);

    }

    /**
     * Fills the profile section from the profile saved in preferences. With no saved profile the
     * views keep their layout defaults. Any exception is printed, and the rest of the fill is
     * skipped.
     */
    private void getData() {
        try {
            UserProfile profile = mPrefsManager.getProfile();
            if (profile != null) {
                // Requests the image with the width dimension, cast to int pixels, for both w and
                // h. It shows dp_big until the image loads and crops the result to a circle.
                picassoImageLoader.load(profile.getImage() +

                        "&w="
                        + (int) getResources().getDimension(
                        R.dimen.sign_up_screen_user_image_width)
                        + "&h="
                        + (int) getResources().getDimension(
                        R.dimen.sign_up_screen_user_image_width)
                        + "&zc=1").placeholder(R.drawable.dp_big)
                        .transform(new CircleTransformation()).into(iv_userpic);

                tvPersonName.setText(profile.getUsername());
                // An empty birth date or the all-zero "0000-00-00" shows only the gender.
                // Otherwise the line reads like "Female | 23 years old".
                if (profile.getDob().isEmpty() || profile.getDob().equals("0000-00-00")) {
                    tvPersonGenderAge.setText(profile.getGender());
                } else {
                    tvPersonGenderAge.setText(profile.getGender() + " | "
                            + getAge(profile.getDob()) + " years old");
                }
                tvUnivEmail.setText(profile.getC_email());
                tvUnivName.setText(profile.getC_name());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Returns the whole years between a yyyy-MM-dd birth date and today as a string, or "0" if
     * parsing fails.
     */
    private String getAge(String dob) {
        int age = 0;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
        try {
            Date birthdate = formatter.parse(dob);

            Calendar dob1 = Calendar.getInstance();
            dob1.setTime(birthdate);
            Calendar today = Calendar.getInstance();
            // Starts from the difference in years and subtracts one if this year's birthday hasn't
            // come yet. For a birth month of 8, 24 years back, with today in month 3, the result
            // is 24 - 1 = 23. The same month with birth day 20 and today 10 also gives 23, and a
            // birthday falling today keeps 24. Calendar months are zero-based, but only their
            // order matters here.
            age = today.get(Calendar.YEAR) - dob1.get(Calendar.YEAR);
            if (dob1.get(Calendar.MONTH) > today.get(Calendar.MONTH)) {
                age--;
            } else if (dob1.get(Calendar.MONTH) == today.get(Calendar.MONTH)
                    && dob1.get(Calendar.DAY_OF_MONTH) > today
                    .get(Calendar.DAY_OF_MONTH)) {
                age--;
            }

        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return Integer.toString(age);
    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {
            case R.id.bt_repembazaar_submit:
                // Fields are checked in order on trimmed text, and only the first empty one gets a
                // toast. Whitespace-only text counts as empty.
                if (etFirstName.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(),
                            "Please enter your first name.",
                            Toast.LENGTH_SHORT).show();
                } else if (etLastName.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(),
                            "Please enter your last name.", Toast.LENGTH_SHORT)
                            .show();
                } else if (etPhoneNumber.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(),
                            "Please enter your phone number.",
                            Toast.LENGTH_SHORT).show();
                } else if (etFeedback.getText().toString().trim().isEmpty()) {
                    Toast.makeText(getApplicationContext(),
                            "Please give us feedback.", Toast.LENGTH_SHORT)
                            .show();
                } else {
                    // Without a connection nothing is sent and the no-internet dialog is shown.
                    if (cd.isConnectingToInternet()) {
                        final TransparentProgressDialog pDialog = new TransparentProgressDialog(this);
                        // Not cancelable, so it stays until success or failure below dismisses it.
                        pDialog.setCancelable(false);
                        pDialog.show();
                        // Sends the stored user id and the trimmed values of the four fields; the
                        // result arrives on the callback.
                        RestClient
                                .get()
                                .repEmbazaar(mPrefsManager.getUserId(),
                                        etFirstName.getText().toString().trim(),
                                        etLastName.getText().toString().trim(),
                                        etPhoneNumber.getText().toString()
                                                .trim(),
                                        etFeedback.getText().toString().trim(),
                                        new Callback<CommonPojo>() {
                                            @Override
                                            public void success(
                                                    CommonPojo commonPojo,
                                                    Response response) {
                                                try {
                                                    // Success is the string "1". Any other value shows
                                                    // the server's message and leaves the form as
                                                    // entered, so it can be sent again.
                                                    if (commonPojo
                                                            .getSuccess()
                                                            .equals("1")) {

                                                        Toast.makeText(RepEmbazaarActivity.this,
                                                                "successfully submitted",
                                                                Toast.LENGTH_SHORT).show();
                                                        // Closes the screen without a transition animation,
                                                        // since both animation resources are 0.
                                                        finish();
                                                        overridePendingTransition(0, 0);

                                                    } else {
                                                        Toast.makeText(
                                                                RepEmbazaarActivity.this,
                                                                commonPojo
                                                                        .getMsg(),
                                                                Toast.LENGTH_SHORT)
                                                                .show();
                                                    }
                                                } catch (Exception e) {
                                                    // An exception here, such as a null success field,
                                                    // is printed, and the dialog below is still
                                                    // dismissed.
                                                    e.printStackTrace();
                                                }
                                                pDialog.dismiss();

                                            }

                                            @Override
                                            public void failure(
                                                    RetrofitError error) {
                                                pDialog.dismiss();
                                                // The dialog is dismissed first, then the connection
                                                // helper shows its error toast.
                                                cd.showRetrofitErrorToast();

                                            }
                                        });

                    } else {
                        cd.showNoInternetDialog();

                    }
                }
                break;
            case R.id.iv_back:
                // Back closes the screen without animation and discards anything typed.
                finish();
                overridePendingTransition(0, 0);

                break;
            default:
                break;
        }
    }


    @Override
    protected void onStart() {
        super.onStart();
        // Pairs with reportActivityStop in onStop, so Analytics records each start and stop of
        // this screen.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

}
