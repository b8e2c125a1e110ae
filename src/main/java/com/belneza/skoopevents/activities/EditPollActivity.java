/*
 * Lets the user edit an existing poll. It loads the poll passed as the serializable "data" extra
 * and shows its question in an editable field and its current options as disabled fields. The user
 * can append new option fields until five fields are shown, then save. Saving sends the question
 * and only the newly added, non-blank options as a multipart update with type "4". The
 * earlierOptionsCount field, set in setData and read in updatePoll, marks where the user-added
 * fields begin in ll_options. On a "1" success reply the activity sets RESULT_OK and finishes.
 */
package com.belneza.skoopevents.activities;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.connection.ConnectionDetector;
import com.belneza.skoopevents.connection.RestClient;
import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;
import com.belneza.skoopevents.pojo.HeartBeatData;
import com.belneza.skoopevents.pojo.PostItemPojo;
import com.belneza.skoopevents.utilities.PrefsManager;
import com.belneza.skoopevents.utilities.TransparentProgressDialog;
import com.google.android.gms.analytics.GoogleAnalytics;

import org.json.JSONArray;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

public class EditPollActivity extends Activity implements View.OnClickListener {

    private ImageView iv_back;
    private TextView tv_heading, tv_post;
    private LinearLayout ll_options;
    private EditText et_question;
    private TextView tv_addOption;
    private Button bt_post;
    private HeartBeatData heartBeatData;
    private PrefsManager mPrefsManager;
    /**
     * Rebuilt from scratch on every save attempt, so options from an earlier failed attempt are
     * never sent twice.
     */
    private JSONArray optionsArray;
    private ConnectionDetector cd;
    /**
     * Pixel value of 10dp, used both as inner padding and as the top margin of every option field.
     */
    private int editTextPadding;
    /**
     * One params object shared by the loaded and the added option fields, so they all share the
     * same width and spacing.
     */
    private LinearLayout.LayoutParams editTextParams;
    /**
     * Number of options loaded from the existing poll; children of ll_options below this index are
     * read-only and are skipped when saving.
     */
    private int earlierOptionsCount=0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requesting to turn the title OFF
        setContentView(R.layout.edit_poll_layout);

        ((EmBazaarApplicationGlobal) getApplication()).getTracker(EmBazaarApplicationGlobal.TrackerName.APP_TRACKER);
        mPrefsManager = new PrefsManager(this);
        cd = new ConnectionDetector(this);
        initialise();
    }

    private void initialise() {
        ll_options = (LinearLayout) findViewById(R.id.ll_options);
        et_question = (EditText) findViewById(R.id.et_question);
        tv_addOption = (TextView) findViewById(R.id.tv_addOption);
        bt_post = (Button) findViewById(R.id.bt_post);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        tv_heading = (TextView) findViewById(R.id.tv_heading);
        tv_heading.setText("Poll");

        tv_post = (TextView) findViewById(R.id.tv_done);
        tv_post.setVisibility(View.VISIBLE);
        tv_post.setText("Save");

        // Padding and params are computed before setData(), which builds the loaded option fields
        // with them.
        editTextPadding = dpToPx(10);
        editTextParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        editTextParams.topMargin = editTextPadding;
        setData();

        tv_addOption.setOnClickListener(this);
        tv_post.setOnClickListener(this);
        bt_post.setOnClickListener(this);
        iv_back.setOnClickListener(this);

    }

    private void setData() {
        try {
            // Without the extra, heartBeatData stays null and the form is left empty.
            if (getIntent().getSerializableExtra("data") != null) {
                heartBeatData = (HeartBeatData) getIntent().getSerializableExtra("data");
            }
            if (heartBeatData != null) {
                et_question.setText(heartBeatData.getTitle());
                // The description holds a JSON array of objects, each with an "option" key; a
                // parse failure jumps to the catch, so the question is shown but no options are.
                JSONArray jArray = new JSONArray(heartBeatData.getDescription());
                // The limit counts loaded fields too: with five existing options nothing can be
                // added, so the add control is hidden up front.
                if(jArray.length()>=5){
                    tv_addOption.setVisibility(View.GONE);
                }
                if (jArray.length() > 0) {
                    for (int i = 0; i < jArray.length(); i++) {
                        EditText editText = new EditText(EditPollActivity.this);
                        editText.setLayoutParams(editTextParams);
                        editText.setGravity(Gravity.CENTER);
                        editText.setBackgroundResource(R.drawable.search_layout);
                        editText.setPadding(editTextPadding, editTextPadding, editTextPadding, editTextPadding);
                        editText.setText(jArray.getJSONObject(i).getString("option"));
                        editText.setSingleLine(true);
                        editText.setHorizontallyScrolling(true);
                        editText.setEnabled(false); // editing options should be off
                        ll_options.addView(editText);
                        earlierOptionsCount++; // earlier count of options
                    }
                }

            }

        } catch (Exception e) {
            // Any load failure is only logged; the screen stays open with whatever was filled in
            // before the failure.
            e.printStackTrace();
        }
    }


    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.tv_addOption:
                try {
                    // created Dynamic EditText views to get user's options
                    if (ll_options.getChildCount() < 5) {
                        EditText editText = new EditText(EditPollActivity.this);
                        editText.setLayoutParams(editTextParams);
                        editText.setGravity(Gravity.CENTER);
                        editText.setBackgroundResource(R.drawable.search_layout);
                        editText.setPadding(editTextPadding, editTextPadding, editTextPadding, editTextPadding);
                        editText.setSingleLine(true);
                        editText.setHorizontallyScrolling(true);
                        // The hint depends on the child count before the new view is added. A
                        // count of 2 gives "third", a count of 0 or 1 "first" or "second", and a
                        // count of 4 adds the fifth option and hides the button.
                        if (ll_options.getChildCount() == 2) {
                            editText.setHint("What's your third option?");
                        } else if (ll_options.getChildCount() == 3) {
                            editText.setHint("What's your fourth option?");
                        } else if(ll_options.getChildCount() == 4){
                            editText.setHint("What's your fifth option?");
                            tv_addOption.setVisibility(View.GONE);
                        }else{
                            editText.setHint("What's your " + (ll_options.getChildCount() == 0 ? "first" : "second") + " option?");
                        }
                        // Added after the hint is chosen so the hint reflects the count before
                        // this field.
                        ll_options.addView(editText);
                    }else{
                        Toast.makeText(EditPollActivity.this, "you can't add more than 5 options", Toast.LENGTH_LONG).show();
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.tv_done:
                // updating Poll
                updatePoll();
                break;

            case R.id.bt_post:
                // updating Poll
                updatePoll();
                break;

            case R.id.iv_back:
                finish();
                overridePendingTransition(0, 0);
                break;

            default:
                break;
        }
    }

    private void updatePoll() {
        try {
            // adding options in optionsArray
            optionsArray = new JSONArray();
            // Starting at earlierOptionsCount sends only user-added options; with 2 loaded and 2
            // added, indices 2 and 3 are read. Blank fields are skipped, but non-blank text is
            // sent untrimmed.
            for (int i = earlierOptionsCount; i < ll_options.getChildCount(); i++) {
                EditText option = (EditText) ll_options.getChildAt(i);
                if (!option.getText().toString().trim().isEmpty())
                    optionsArray.put(option.getText().toString());
            }


            // An empty question blocks the request even when options were filled in.
            if (et_question.getText().toString().trim().isEmpty()) {
                Toast.makeText(EditPollActivity.this, "Please ask your question first", Toast.LENGTH_LONG).show();
            } else if (cd.isConnectingToInternet()) {
                final TransparentProgressDialog pDialog = new TransparentProgressDialog(this);
                // Non-cancelable so the user cannot act on the form again until the callback
                // dismisses it.
                pDialog.setCancelable(false);
                pDialog.show();
                MultipartTypedOutput data = new MultipartTypedOutput();
                //creating data to send
                data.addPart("user_id", new TypedString(mPrefsManager.getUserId()));
                // Ties the update to the post loaded in setData.
                data.addPart("post_id", new TypedString(heartBeatData.getId()));
                data.addPart("type", new TypedString("4"));
                data.addPart("title", new TypedString(et_question.getText().toString().trim()));
                // The collected new options go as a JSON array string in a single part.
                data.addPart("options", new TypedString(optionsArray.toString()));
                data.addPart("timezone", new TypedString(EmBazaarApplicationGlobal.getGMT()));

                RestClient.get().updatePost(data, new Callback<PostItemPojo>() {

                    @Override
                    public void success(PostItemPojo postItemPojo, Response response) {
                        try {
                            // Only "1" counts as success; any other value leaves the screen open
                            // without a message, and the dialog is dismissed either way.
                            if (postItemPojo.getSuccess().equals("1")) {
                                Toast.makeText(EditPollActivity.this, "Successfully updated", Toast.LENGTH_LONG).show();
                                // Lets the activity that launched this one know the poll changed.
                                setResult(RESULT_OK);
                                finish();

                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                        pDialog.dismiss();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // A network or server failure only hides the dialog; no message is shown.
                        pDialog.dismiss();
                    }
                });
            } else {
                cd.showNoInternetDialog();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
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

    /**
     * Converts dp to pixels with rounding; at density 1.5, 10dp gives 15px, and at density 2.0 it
     * gives 20px.
     */
    private int dpToPx(int dp) {
        float density = getApplicationContext().getResources().getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }

}
