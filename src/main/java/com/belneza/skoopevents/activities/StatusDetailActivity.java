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
import com.belneza.skoopevents.adapters.StatusCommentsListAdapter;
import com.belneza.skoopevents.connection.ConnectionDetector;
import com.belneza.skoopevents.connection.RestClient;
import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;
import com.belneza.skoopevents.pojo.CommonPojo;
import com.belneza.skoopevents.pojo.PostDetailPojo;
import com.belneza.skoopevents.utilities.PrefsManager;
import com.belneza.skoopevents.utilities.TransparentProgressDialog;
import com.google.android.gms.analytics.GoogleAnalytics;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Shows a status post with its comments, loaded by post_id, and lets users report posts they did
 * not create. The post_type extra some callers add is always "1" here.
 */
public class StatusDetailActivity extends Activity implements View.OnClickListener {

    private ImageView iv_back, iv_report;
    private TextView tv_heading;
    /**
     * Stays empty when the intent carries no post_id extra.
     */
    private String post_id = "";
    private PrefsManager mPrefsManager;
    private LinearLayout ll_root;
    private StatusCommentsListAdapter adapter;
    private ListView lv_comments;
    private ConnectionDetector cd;
    private TransparentProgressDialog pDialog;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.post_detail_layout);

        ((EmBazaarApplicationGlobal) getApplication()).getTracker(EmBazaarApplicationGlobal.TrackerName.APP_TRACKER);
        cd = new ConnectionDetector(this);
        mPrefsManager = new PrefsManager(this);
        pDialog = new TransparentProgressDialog(this);
        pDialog.setCancelable(false);

        if (getIntent().getStringExtra("post_id") != null)
            post_id = getIntent().getStringExtra("post_id");

        ll_root = (LinearLayout) findViewById(R.id.ll_root);

        iv_report = (ImageView) findViewById(R.id.iv_right);
        iv_report.setImageResource(R.drawable.block);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        tv_heading = (TextView) findViewById(R.id.tv_heading);

        lv_comments = (ListView) findViewById(R.id.lv_comments);

        fetchStatusDetail();

        iv_back.setOnClickListener(this);
        iv_report.setOnClickListener(this);
    }

    private void fetchStatusDetail() {
        if (cd.isConnectingToInternet()) {
            pDialog.show();
            RestClient.get().viewPost(mPrefsManager.getUserId(), post_id, "1", EmBazaarApplicationGlobal.getGMT(), new Callback<PostDetailPojo>() {
                @Override
                public void success(PostDetailPojo postDetailPojo, Response response) {
                    try {
                        // Users cannot report their own posts, so the report icon is hidden for
                        // the owner.
                        if (postDetailPojo.getPost().getUser_id().equals(mPrefsManager.getUserId())) {
                            iv_report.setVisibility(View.GONE);
                        } else {
                            iv_report.setVisibility(View.VISIBLE);
                        }
                        tv_heading.setText(postDetailPojo.getPost().getTitle());
                        ll_root.setVisibility(View.VISIBLE);

                        adapter = new StatusCommentsListAdapter(StatusDetailActivity.this, postDetailPojo.getPost().getComments_data(), postDetailPojo.getPost());
                        lv_comments.setAdapter(adapter);
                    } catch (Exception e) {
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
            Toast.makeText(this, "Please check your internet connection", Toast.LENGTH_LONG).show();
            finish();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_right:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                builder.setMessage("Are you sure you want to report this post?");
                builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (cd.isConnectingToInternet()) {
                            pDialog.show();
                            RestClient.get().reportPost(mPrefsManager.getUserId(), post_id, new Callback<CommonPojo>() {
                                @Override
                                public void success(CommonPojo commonPojo, Response response) {
                                    try {
                                        Toast.makeText(StatusDetailActivity.this, commonPojo.getMsg(), Toast.LENGTH_SHORT).show();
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

    /**
     * Opened from a notification, the screen may have nothing beneath it, so HeartBeatActivity is
     * started as a fresh task instead of simply finishing.
     */
    private void closeActivity() {
        try {
            if (getIntent().getBooleanExtra("fromNotif", false)) {
                Intent i = new Intent(this, HeartBeatActivity.class);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                }
                startActivity(i);
            } else {
                finish();
            }
            overridePendingTransition(0, 0);
        } catch (Exception e) {
            Intent i = new Intent(this, HeartBeatActivity.class);
            startActivity(i);
            overridePendingTransition(0, 0);
            e.printStackTrace();
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        closeActivity();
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
