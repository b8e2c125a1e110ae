/*
 * Shows one poll with its comments, fetched by the post id in the launching intent, and lets users
 * other than the poll's author report it after confirming. onCreate reads post_id and wires up the
 * header, then getPollDetail loads the post and binds a comment adapter built from it. Without a
 * connection the activity shows a toast and finishes at once. The back button and system back both
 * go through closeActivity, which returns to HeartBeatActivity, clearing the task, when the screen
 * was opened from a notification. The load and the report request share pDialog.
 */
package com.belneza.skoopevents.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.adapters.PollCommentListAdapter;
import com.belneza.skoopevents.connection.ConnectionDetector;
import com.belneza.skoopevents.connection.RestClient;
import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;
import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal.TrackerName;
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

public class PollDetailActivity extends Activity implements OnClickListener {

	private ImageView iv_back,iv_report;
	private ListView lv_comments;
	private TextView tv_heading;
	private PollCommentListAdapter adapter;
	private LinearLayout ll_root;


	// Connection detector class
	private ConnectionDetector cd;
	private PrefsManager mPrefsManager;
	/**
	 * Stays empty when the intent has no "post_id" extra, and is then sent as-is to both the load
	 * and the report calls.
	 */
	private String post_id="";
	private TransparentProgressDialog pDialog;
	private List<CommentsData> commentsList = new ArrayList<CommentsData>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.post_detail_layout);
		EmBazaarApplicationGlobal application = (EmBazaarApplicationGlobal) getApplication();
		application.getTracker(TrackerName.APP_TRACKER);
		cd = new ConnectionDetector(this);
		mPrefsManager = new PrefsManager(PollDetailActivity.this);
		pDialog = new TransparentProgressDialog(this);
		pDialog.setCancelable(false);

		if(getIntent().getStringExtra("post_id")!=null) {
			post_id=getIntent().getStringExtra("post_id");
		}

		ll_root = (LinearLayout) findViewById(R.id.ll_root);

		// The header's right-hand image serves as the report button here; its visibility is set
		// only after the post loads.
		iv_report = (ImageView)findViewById(R.id.iv_right);
		iv_report.setImageResource(R.drawable.block);

		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		tv_heading = (TextView) findViewById(R.id.tv_heading);

		lv_comments = (ListView) findViewById(R.id.lv_comments);

		getPollDetail();
		iv_back.setOnClickListener(this);
		iv_report.setOnClickListener(this);
	}

	private void getPollDetail() {
		if (cd.isConnectingToInternet()) {
			pDialog.show();
			// Called only from onCreate, so the poll is not refreshed while the screen stays open.
			RestClient.get().viewPost(mPrefsManager.getUserId(),post_id,"4",EmBazaarApplicationGlobal.getGMT(), 
					new Callback<PostDetailPojo>() {

				@Override
				public void success(PostDetailPojo postDetailPojo, Response response) {
					try {

						// Authors cannot report their own poll: the button is hidden when the
						// post's user id equals the stored user id.
						if(postDetailPojo.getPost().getUser_id().equals(mPrefsManager.getUserId()))
							iv_report.setVisibility(View.GONE);
						else
							iv_report.setVisibility(View.VISIBLE);

						tv_heading.setText(postDetailPojo.getPost().getTitle());
						ll_root.setVisibility(View.VISIBLE);
						// The adapter gets both the comment list and the whole post object.
						adapter = new PollCommentListAdapter(PollDetailActivity.this, postDetailPojo.getPost().getComments_data(), postDetailPojo.getPost());
						lv_comments.setAdapter(adapter);
					}catch(Exception e) {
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
		}	
		else {
			// With no connection there is nothing to show, so the activity closes instead of
			// offering a retry.
			Toast.makeText(PollDetailActivity.this, "Please check your internet connection", Toast.LENGTH_LONG).show();
			finish();
		}

	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_right:

			// The report is sent only after the user confirms with Yes; No just closes the dialog.
			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setMessage("Are you sure you want to report this event?");
			builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {

					if (cd.isConnectingToInternet()) {
						pDialog.show(); 

						// The loading dialog is reused to block the screen while reporting, and a
						// success shows whatever message the server returns.
						RestClient.get().reportPost(
								mPrefsManager.getUserId(),
								post_id,
								new Callback<CommonPojo>() {
									@Override
									public void success(CommonPojo commonPostPojo, Response response) {

										try {

											Toast.makeText(PollDetailActivity.this , commonPostPojo.getMsg(),
													Toast.LENGTH_SHORT).show();
										}catch (Exception e) {
											e.printStackTrace();
										}
										pDialog.dismiss();
									}

									@Override
									public void failure(RetrofitError err) {
										pDialog.dismiss();
										cd.showRetrofitErrorToast();
									}
								});
					}else {
						cd.showNoInternetDialog();
					}
				}
			});

			builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
				// Do nothing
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

	private void closeActivity() {

		try {
			if(getIntent().getBooleanExtra("fromNotif",false)) {

				Intent i = new Intent(this, HeartBeatActivity.class);
				// FLAG_ACTIVITY_CLEAR_TASK exists from API 11, so older devices start
				// HeartBeatActivity with default flags on top of the current task.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
					i.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK|Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(i);
			}else {
				// When opened normally, the activity just finishes and returns to its caller.
				finish();
			}

			overridePendingTransition(0, 0);
		} catch (Exception e) {
			// If anything above throws, this fallback still opens HeartBeatActivity, without
			// flags, so the user is not left on this screen.
			Intent i = new Intent(this, HeartBeatActivity.class);
			startActivity(i);
			overridePendingTransition(0, 0);
			e.printStackTrace();
		}
	}

	@Override
	public void onBackPressed() {
		// super.onBackPressed() finishes the activity before closeActivity runs, so in the
		// notification case HeartBeatActivity is still started afterwards.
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
