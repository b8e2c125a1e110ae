/*
 * Shows one bazaar post with its comments, loaded once in onCreate for the post_id passed in the
 * intent, and lets other users report it. Without a connection the screen shows a toast and
 * closes, since there is nothing to display. The root layout stays hidden until the post arrives.
 * Back navigation goes through closeActivity: a screen opened from a notification ("fromNotif")
 * leads to HeartBeatActivity, and any other screen just finishes.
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
import com.belneza.skoopevents.adapters.BazaarCommentsListAdapter;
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

public class BazaarDetailActivity extends Activity implements View.OnClickListener {
	
	private ImageView iv_back;
	private PrefsManager mPrefsManager;
	private ImageView iv_report;
	private ListView lv_comments;
	/**
	 * Stays empty when the intent carries no post_id extra.
	 */
	private String post_id="";
	private TextView tv_heading;
	private List<CommentsData> commentsList=new ArrayList<CommentsData>();
	private BazaarCommentsListAdapter adapter;
	/**
	 * One dialog serves both the load and the report request. It cannot be cancelled, so each
	 * callback path must dismiss it.
	 */
	private TransparentProgressDialog pDialog;
	private ConnectionDetector cd;
	private LinearLayout ll_root;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.post_detail_layout);
		cd=new ConnectionDetector(this);
		mPrefsManager=new PrefsManager(this);
		//-----------------------Google Analytics
		EmBazaarApplicationGlobal application = (EmBazaarApplicationGlobal) getApplication();
		application.getTracker(EmBazaarApplicationGlobal.TrackerName.APP_TRACKER);
		//-----------------------
		pDialog=new TransparentProgressDialog(this);
		pDialog.setCancelable(false);
		if(getIntent().getStringExtra("post_id")!=null){
			post_id=getIntent().getStringExtra("post_id");
		}
		ll_root=(LinearLayout)findViewById(R.id.ll_root);
		iv_report=(ImageView)findViewById(R.id.iv_right);
		iv_report.setImageResource(R.drawable.block);
		iv_back=(ImageView)findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);
		tv_heading=(TextView)findViewById(R.id.tv_heading);
		lv_comments=(ListView)findViewById(R.id.lv_comments);
		
		fetchBazaarDetail();
				
		iv_back.setOnClickListener(this);
		iv_report.setOnClickListener(this);
		
	}
	
	private void fetchBazaarDetail() {
		
		if(cd.isConnectingToInternet()){
			pDialog.show();
			// The "2" matches the type value that AlertsActivity routes to this screen.
			RestClient.get().viewPost(mPrefsManager.getUserId(), post_id, "2", EmBazaarApplicationGlobal.getGMT(), new Callback<PostDetailPojo>() {

				@Override
				public void success(final PostDetailPojo postDetailPojo, Response response) {
					try {
						
						// The report button is hidden when the post's user id equals the logged-in
						// user's id, so users cannot report their own posts.
						if(postDetailPojo.getPost().getUser_id().equals(mPrefsManager.getUserId())){
							//if post is created by logged in user hide the report btn option
							iv_report.setVisibility(View.GONE);
						}else{
							iv_report.setVisibility(View.VISIBLE);
						}
							
						tv_heading.setText(postDetailPojo.getPost().getTitle());
						ll_root.setVisibility(View.VISIBLE);
						
					// The adapter is built here because the comments arrive with the post; it also
					// gets the whole post object.
					adapter=new BazaarCommentsListAdapter(BazaarDetailActivity.this,postDetailPojo.getPost().getComments_data(),postDetailPojo.getPost());						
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
		switch(v.getId()){
		case R.id.iv_back: closeActivity();
							break;
		case R.id.iv_right: 
							//show alert for reporting this post
							AlertDialog.Builder builder = new AlertDialog.Builder(BazaarDetailActivity.this);
					 		builder.setMessage("Are you sure you want to report this post?");
					    	builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() 
					    	{
									@Override
									public void onClick(DialogInterface dialog, int which) {
										if(cd.isConnectingToInternet()){
											pDialog.show();
											RestClient.get().reportPost(mPrefsManager.getUserId(), post_id, new Callback<CommonPojo>() {
											
											@Override
											public void success(CommonPojo commonPojo, Response response) {
											 try {
													// The server's message is shown whatever the
													// outcome, with no check of a success flag.
													Toast.makeText(BazaarDetailActivity.this, commonPojo.getMsg(), Toast.LENGTH_SHORT).show();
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
					    	
					    	// "No" only closes the dialog.
					    	builder.setNegativeButton("No", new DialogInterface.OnClickListener() {
			    				@Override
			    				public void onClick(DialogInterface dialog, int which) {
			    				}
			    			});
					    	AlertDialog alert = builder.create();
					    	alert.show();
							break;
		}
		
	}
	
	/**
	 * The catch falls back to starting HeartBeatActivity, so the user is never left without a
	 * screen to go to.
	 */
	private void closeActivity() {
		try {
			if(getIntent().getBooleanExtra("fromNotif", false)){
				Intent i = new Intent(BazaarDetailActivity.this,
						HeartBeatActivity.class);	
				// FLAG_ACTIVITY_CLEAR_TASK exists only from Honeycomb on; there it removes this
				// screen along with the rest of the task. On older versions HeartBeatActivity is
				// just started on top.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
					  i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
					} 
				startActivity(i);
				overridePendingTransition(0, 0);
			}else{
				finish();
				overridePendingTransition(0, 0);
			}
		} catch(Exception e){
			Intent i = new Intent(BazaarDetailActivity.this,
					HeartBeatActivity.class);			
			startActivity(i);
			overridePendingTransition(0, 0);
			e.printStackTrace();
		}
		
	}

	@Override
	public void onBackPressed() {
	    // super.onBackPressed already finishes this screen; closeActivity then runs as well, so a
	    // screen opened from a notification still leads to HeartBeatActivity.
	    super.onBackPressed();
	    closeActivity();
	}

	
	@Override
	protected void onStart()
	{
	    super.onStart();
	    GoogleAnalytics.getInstance(this).reportActivityStart(this);
	}

	@Override
	protected void onStop()
	{
	    super.onStop();
	    GoogleAnalytics.getInstance(this).reportActivityStop(this);
	}

}
