/*
 * Shows a single post loaded from the server by the "post_id" extra. The page title is the post
 * title, and the comments are listed through EventCommentListAdapter. The root layout appears only
 * after a successful load. A report icon is shown only when the post belongs to another user;
 * tapping it asks for confirmation before the report request is sent. One non-cancelable progress
 * dialog covers both the fetch and the report request. Back navigation restarts HeartBeatActivity
 * as a fresh task when the screen was opened with "fromNotif".
 */
package com.belneza.skoopevents.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.adapters.EventCommentListAdapter;
import com.belneza.skoopevents.connection.ConnectionDetector;
import com.belneza.skoopevents.connection.RestClient;
import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;
import com.belneza.skoopevents.pojo.CommentsData;
import com.belneza.skoopevents.pojo.CommonPojo;
import com.belneza.skoopevents.pojo.PostDetailPojo;
import com.belneza.skoopevents.utilities.PrefsManager;
import com.belneza.skoopevents.utilities.TransparentProgressDialog;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class EventDetailActivity extends Activity implements View.OnClickListener {

    private ImageView iv_back, iv_report;
    private TextView tv_heading;
    /**
     * Defaults to an empty string, so the fetch still runs with "" if the extra is missing.
     */
    private String post_id = "";
    private PrefsManager mPrefsManager;
    private LinearLayout ll_root;
    private EventCommentListAdapter adapter;
    private ListView lv_comments;
    private List<CommentsData> commentsList = new ArrayList<>();
    private ConnectionDetector cd;
    /**
     * Created once in onCreate and reused by both the detail fetch and the report request.
     */
    private TransparentProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // requesting to turn the title OFF
        setContentView(R.layout.post_detail_layout);

        ((EmBazaarApplicationGlobal) getApplication()).getTracker(EmBazaarApplicationGlobal.TrackerName.APP_TRACKER);
        cd = new ConnectionDetector(this);
        mPrefsManager = new PrefsManager(this);
        pDialog = new TransparentProgressDialog(this);
        pDialog.setCancelable(false);

        if (getIntent().getStringExtra("post_id") != null)
            post_id = getIntent().getStringExtra("post_id");

        ll_root = (LinearLayout) findViewById(R.id.ll_root);

        // The shared right-hand header icon serves as the report button here, shown with the block
        // drawable.
        iv_report = (ImageView) findViewById(R.id.iv_right);
        iv_report.setImageResource(R.drawable.block);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        tv_heading = (TextView) findViewById(R.id.tv_heading);

        lv_comments = (ListView) findViewById(R.id.lv_comments);

        // Runs before the click listeners are attached; without a connection it finishes the
        // activity straight away.
        fetchEventDetail();

        iv_back.setOnClickListener(this);
        iv_report.setOnClickListener(this);
    }

    private void fetchEventDetail() {
        if (cd.isConnectingToInternet()) {
            pDialog.show();
            // Sends the user id, the post id, the fixed value "3" and the GMT offset; the reply
            // fills both the header and the list.
            RestClient.get().viewPost(mPrefsManager.getUserId(), post_id, "3", EmBazaarApplicationGlobal.getGMT(), new Callback<PostDetailPojo>() {
                @Override
                public void success(PostDetailPojo postDetailPojo, Response response) {

                    try {
                        // The report icon is hidden when the post author is the logged-in user, so
                        // users cannot report their own posts.
                        if (postDetailPojo.getPost().getUser_id().equals(mPrefsManager.getUserId())) {
                            iv_report.setVisibility(View.GONE);
                        } else {
                            iv_report.setVisibility(View.VISIBLE);
                        }
                        tv_heading.setText(postDetailPojo.getPost().getTitle());
                        // Revealed only after the data arrives, so the user never sees an empty
                        // layout.
                        ll_root.setVisibility(View.VISIBLE);

                        // The adapter receives both the comment list and the whole post object,
                        // which it uses to render the list.
                        adapter = new EventCommentListAdapter(EventDetailActivity.this, postDetailPojo.getPost().getComments_data(), postDetailPojo.getPost());
                        lv_comments.setAdapter(adapter);
                    } catch (Exception e) {
                        // Any error while filling the views shows the generic error toast; the
                        // dialog is still dismissed below.
                        e.printStackTrace();
                        cd.showRetrofitErrorToast();
                    }
                    pDialog.dismiss();

                }

                @Override
                public void failure(RetrofitError error) {
                    pDialog.dismiss();
                    cd.showRetrofitErrorToast();
                }
            });
        } else {
            // With nothing to show offline, the screen closes right after the toast.
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.iv_right:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Are you sure you want to report this event?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialogInterface, int which) {
                        // Connectivity is checked when the user confirms, not when the icon is
                        // tapped.
                        if (cd.isConnectingToInternet()) {
                            pDialog.show();
                            RestClient.get().reportPost(mPrefsManager.getUserId(), post_id, new Callback<CommonPojo>() {
                                @Override
                                public void success(CommonPojo commonPojo, Response response) {
                                    try {
                                        // Shows the server's message whatever the outcome reported
                                        // in it.
                                        Toast.makeText(EventDetailActivity.this, commonPojo.getMsg(), Toast.LENGTH_SHORT).show();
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
                        } else {
                            cd.showNoInternetDialog();
                        }
                    }
                });
                builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // do nothing
                    }
                });
                AlertDialog alert = builder.create();
                alert.show();
                break;
            case R.id.iv_back:
                closeActivity();
                break;
        }
    }

    private void closeActivity() {
        try {
            // When opened from a notification, finishing alone could leave no screen behind, so
            // HeartBeatActivity is started instead.
            if (getIntent().getBooleanExtra("fromNotif", false)) {
                Intent i = new Intent(this, HeartBeatActivity.class);
                // FLAG_ACTIVITY_CLEAR_TASK exists only from Honeycomb onward; on older versions
                // the intent starts without flags.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK |
                            Intent.FLAG_ACTIVITY_NEW_TASK);
                }
                startActivity(i);
                overridePendingTransition(0, 0);
            } else {
                finish();
                overridePendingTransition(0, 0);
            }
        } catch (Exception e) {
            // If anything above throws, it falls back to starting HeartBeatActivity without flags.
            Intent i = new Intent(this, HeartBeatActivity.class);
            startActivity(i);
            overridePendingTransition(0, 0);
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        // The super call finishes the activity first; closeActivity then still runs, so the
        // notification case starts HeartBeatActivity.
        super.onBackPressed();
        closeActivity();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop so analytics tracks when this screen is
        // visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

}
