/*
 * Shows the signed-in user's profile posts in a list and loads them page by page from the REST
 * client. onCreate builds the list with a hidden loading footer, then requests the first page
 * behind a blocking progress dialog. onScroll requests further pages when the end of the list
 * comes into view, and these later loads show only the footer. Each successful response is
 * appended to postsList, which the adapter shares, so every page request sends the id of the last
 * loaded post. Returning OK from the edit screen recreates the activity, which reloads from the
 * first page.
 */
package com.belneza.skoopevents.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.adapters.MyProfileListAdapter;
import com.belneza.skoopevents.connection.ConnectionDetector;
import com.belneza.skoopevents.connection.RestClient;
import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;
import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal.TrackerName;
import com.belneza.skoopevents.pojo.HeartBeatData;
import com.belneza.skoopevents.pojo.MyProfilePojo;
import com.belneza.skoopevents.utilities.PrefsManager;
import com.belneza.skoopevents.utilities.TransparentProgressDialog;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class MyProfileActivity extends Activity implements OnClickListener, OnScrollListener {

	private ImageView iv_back,  iv_right;
	private TextView tv_heading;
	private ListView lv_myPosts;
	private View footerLoadingView;

	private ConnectionDetector cd;    
	private PrefsManager mPrefsManager;
	private TransparentProgressDialog pDialog;

	private MyProfileListAdapter adapter;

	/**
	 * Backing list handed to the adapter by reference; pages are appended to it in place, and
	 * notifyDataSetChanged then redraws.
	 */
	private List<HeartBeatData> postsList = new ArrayList<HeartBeatData>();
	/**
	 * Set true when a scroll-triggered request starts and cleared in both callbacks, so scrolling
	 * during a request does not start another.
	 */
	private boolean isLoadingData = false;
	/**
	 * Last end position (firstVisibleItem + visibleItemCount) that triggered a load; the same
	 * position does not trigger again.
	 */
	private int preLast;
	/**
	 * Stays 0 for the first load, which uses the blocking dialog; onScroll sets it to 1 so later
	 * pages show only the footer.
	 */
	private int action = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.myprofile_layout);
		EmBazaarApplicationGlobal application = (EmBazaarApplicationGlobal) getApplication();
		application.getTracker(TrackerName.APP_TRACKER);

		cd = new ConnectionDetector(this);
		mPrefsManager = new PrefsManager(this);
		pDialog = new TransparentProgressDialog(this);
		pDialog.setCancelable(false);

		lv_myPosts = (ListView)findViewById(R.id.lv_myPosts);
		adapter = new MyProfileListAdapter(MyProfileActivity.this, postsList);
		footerLoadingView = getLayoutInflater().inflate(R.layout.loading_footer_layout, null);
		// The footer is added before setAdapter, as older ListView versions require, and it is
		// counted in the totalItemCount that onScroll receives.
		lv_myPosts.addFooterView(footerLoadingView);
		lv_myPosts.setAdapter(adapter);
		footerLoadingView.setVisibility(View.GONE);

		tv_heading = (TextView) findViewById(R.id.tv_heading);
		tv_heading.setText("My Profile");
		iv_right = (ImageView) findViewById(R.id.iv_right);
		iv_right.setVisibility(View.VISIBLE);
		iv_right.setImageResource(R.drawable.btn_edit_profile);
		iv_back = (ImageView) findViewById(R.id.iv_back);
		iv_back.setVisibility(View.VISIBLE);

		iv_back.setOnClickListener(this);
		iv_right.setOnClickListener(this);

		getMyProfile();

		lv_myPosts.setOnScrollListener(this); 

	}

	private void getMyProfile(){
		if(cd.isConnectingToInternet()){

			// Only the first load blocks the screen.
			if(action==0)
				pDialog.show();

			// When posts are already loaded, the last one's id is sent as the paging argument;
			// when there are none, an empty string is sent.
			RestClient.get().getMyProfile(mPrefsManager.getUserId(),mPrefsManager.getCollegeId(), 
					postsList.size() > 0 ? postsList.get(postsList.size()-1).getId() : "", EmBazaarApplicationGlobal.getGMT(),
					new Callback<MyProfilePojo>() {

				@Override
				public void success(MyProfilePojo myProfilePojo, Response response) {
					try {
						// Posts are appended only when the flag is "1"; any exception here, such
						// as a null field, is logged, and the loading state below is still reset.
						if(myProfilePojo.getSucces().equals("1")){
							postsList.addAll(myProfilePojo.getPosts());
							adapter.notifyDataSetChanged();
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
					isLoadingData=false;
					if(pDialog.isShowing())
						pDialog.dismiss();

					if(footerLoadingView.getVisibility()==View.VISIBLE)
						footerLoadingView.setVisibility(View.GONE);
				}

				@Override
				public void failure(RetrofitError arg0) {
					isLoadingData=false;
					if(pDialog.isShowing())
						pDialog.dismiss();

					// The footer is detached on failure, so later page loads no longer show it.
					if(lv_myPosts.getFooterViewsCount()>0){
						lv_myPosts.removeFooterView(footerLoadingView);
						adapter.notifyDataSetChanged();
					}

					if(footerLoadingView.getVisibility()==View.VISIBLE)
						footerLoadingView.setVisibility(View.GONE);

					cd.showRetrofitErrorToast();
				}
			});
		}else{
			cd.showNoInternetDialog();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {

		case R.id.iv_right:
			// Request code 0 is the one onActivityResult checks for.
			startActivityForResult(new Intent(MyProfileActivity.this, EditProfileActivity.class), 0);
			overridePendingTransition(0, 0);
			break;

		case R.id.iv_back:
			finish();
			overridePendingTransition(0, 0);
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode==0 && resultCode==Activity.RESULT_OK){
			// Recreating rebuilds the activity, so postsList starts empty and the first page is
			// fetched again after an edit.
			recreate();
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

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,int visibleItemCount, int totalItemCount) {

		// onScroll also fires during the initial layout, and this guard keeps a page request from
		// starting before the first page arrives.
		if(postsList.size() > 0) {

			// Example: 10 posts plus the footer give totalItemCount 11. With firstVisibleItem 5
			// and 6 items visible, lastItem is 11, which equals the total, so the next page loads
			// and preLast becomes 11. After 10 more posts the total is 21, and the next trigger
			// happens at 21.
			final int lastItem = firstVisibleItem + visibleItemCount;

			if(lastItem == totalItemCount){
				if(preLast!=lastItem){ 
					// preLast is updated before the busy and connectivity checks, so an end
					// position skipped while offline or busy fires again only after the item count
					// changes.
					preLast = lastItem;	

					if(!isLoadingData) {

						if(cd.isConnectingToInternet()) {

							try
							{
								isLoadingData = true;

								footerLoadingView.setVisibility(View.VISIBLE);
								action = 1;
								getMyProfile();

							}
							catch (Exception e)
							{
								e.printStackTrace();
							}

						}
					} 
				}
			}
		}
	}

}
