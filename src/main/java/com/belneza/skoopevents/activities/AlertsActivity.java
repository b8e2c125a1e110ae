/*
 * Shows the user's alerts in a list. The list is filled first from the copy saved in preferences,
 * then replaced by a server fetch each time the screen resumes or the user pulls to refresh.
 * alertsList is the adapter's backing list, so the fetch callback clears and refills it in place,
 * notifies the adapter and saves it back to preferences. onResume also zeroes the stored alerts
 * count and pushes the remaining total to the messages counter and the launcher badge.
 * isActivityStopped is set in onPause and cleared in onResume, and blocks new fetches and the
 * delayed offline toast while the screen is paused.
 */
package com.belneza.skoopevents.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.adapters.AlertsAdapter;
import com.belneza.skoopevents.connection.ConnectionDetector;
import com.belneza.skoopevents.connection.RestClient;
import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;
import com.belneza.skoopevents.pojo.AlertsData;
import com.belneza.skoopevents.pojo.AlertsPojo;
import com.belneza.skoopevents.utilities.Badge;
import com.belneza.skoopevents.utilities.PrefsManager;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class AlertsActivity extends Activity implements View.OnClickListener,AdapterView.OnItemClickListener, SwipeRefreshLayout.OnRefreshListener {
	
	private LinearLayout ll_heartbeatLayout,ll_postLayout,ll_alertsLayout,ll_msgsLayout,ll_settingsLayout;
	private PrefsManager mPrefsManager;
	private ListView lv_alerts;
	private TextView tv_noalerts,tv_heading;
	private AlertsAdapter adapter;
	/**
	 * This same instance is handed to AlertsAdapter, so it is only changed in place with clear and
	 * addAll; assigning a new list here would leave the adapter showing the old one.
	 */
	private List<AlertsData> alertsList=new ArrayList<AlertsData>();
	private ConnectionDetector cd;
	private TextView tv_alertsCount,tv_msgsCount;
	/**
	 * True from onPause until the next onResume; getRecentAlerts and the offline refresh runnable
	 * both check it.
	 */
	private boolean isActivityStopped=false;
	private SwipeRefreshLayout swipeLayout;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.alerts_layout);
		cd=new ConnectionDetector(this);
		mPrefsManager=new PrefsManager(this);
		//-----------------------Google Analytics
		EmBazaarApplicationGlobal application = (EmBazaarApplicationGlobal) getApplication();
		// The returned tracker is not kept by this activity.
		application.getTracker(EmBazaarApplicationGlobal.TrackerName.APP_TRACKER);
		//-----------------------
		
		initialise();
	}
	
	private void initialise(){
		
		swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		swipeLayout.setColorSchemeColors(getResources().getColor(R.color.blue_color),
		                getResources().getColor(R.color.green_color),
		                getResources().getColor(R.color.pink_color),
		                getResources().getColor(R.color.orange_color));
		
		tv_alertsCount=(TextView)findViewById(R.id.tv_alertsCount);
		tv_msgsCount=(TextView)findViewById(R.id.tv_msgsCount);
		tv_noalerts=(TextView)findViewById(R.id.tv_noalerts);
		tv_heading=(TextView)findViewById(R.id.tv_heading);
		tv_heading.setText("Alerts");
		ll_heartbeatLayout=(LinearLayout)findViewById(R.id.ll_heartbeatLayout);
		ll_postLayout=(LinearLayout)findViewById(R.id.ll_postLayout);
		ll_alertsLayout=(LinearLayout)findViewById(R.id.ll_alertsLayout);
		// Gives the Alerts tab the dark background; it gets no click listener below, so tapping
		// the current tab does nothing.
		ll_alertsLayout.setBackgroundResource(R.color.blue_color_dark);
		ll_msgsLayout=(LinearLayout)findViewById(R.id.ll_msgsLayout);
		ll_settingsLayout=(LinearLayout)findViewById(R.id.ll_settingsLayout);
		
		lv_alerts=(ListView)findViewById(R.id.lv_alerts);
		adapter=new AlertsAdapter(this, alertsList);
		lv_alerts.setAdapter(adapter);
		
		//load saved alerts
		if(mPrefsManager.getIsSavedAlertsAvailable()){
			lv_alerts.setVisibility(View.VISIBLE);
			alertsList.addAll(mPrefsManager.getSavedAlerts());
			adapter.notifyDataSetChanged();
		}
		// Runs whether or not saved alerts were loaded, so an empty list shows the "no alerts"
		// text instead of a blank list.
		if(alertsList.size()>0){
			lv_alerts.setVisibility(View.VISIBLE);
			tv_noalerts.setVisibility(View.GONE);
		}else{
			lv_alerts.setVisibility(View.GONE);
			tv_noalerts.setVisibility(View.VISIBLE);
		}
		
		ll_heartbeatLayout.setOnClickListener(this);
		ll_postLayout.setOnClickListener(this);
		ll_msgsLayout.setOnClickListener(this);
		ll_settingsLayout.setOnClickListener(this);
		lv_alerts.setOnItemClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		
		// Each tab opens its screen with no transition and finishes this one, so the bottom-bar
		// screens replace each other rather than piling up on the back stack.
		switch(v.getId()){
		
		case R.id.ll_heartbeatLayout: startActivity(new Intent(AlertsActivity.this,HeartBeatActivity.class));
			overridePendingTransition(0, 0);
			finish();
			break;
		case R.id.ll_postLayout:startActivity(new Intent(AlertsActivity.this,PostStatusActivity.class));
			overridePendingTransition(0, 0);
			finish();
			break;
		case R.id.ll_msgsLayout:startActivity(new Intent(AlertsActivity.this,MessagesActivity.class));
			overridePendingTransition(0, 0);
			finish();
			break;
		case R.id.ll_settingsLayout:startActivity(new Intent(AlertsActivity.this,SettingsActivity.class));
			overridePendingTransition(0, 0);
			finish();
			break;
		
		}
		
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Cleared before getRecentAlerts, which would otherwise skip the fetch when returning from
		// another screen.
		isActivityStopped=false;
		//check for new alerts and clear notification icon
		clearAlertsCountAndUpdateBadges();
		
		getRecentAlerts();	
		
	}
	/**
	 * The alerts count is set to 0 before the badge total is computed, so the badge ends up
	 * showing only the messages count; for example, 3 alerts and 2 messages leave a badge of 2.
	 */
	private void clearAlertsCountAndUpdateBadges() {
		
		try {
			
			tv_alertsCount.setVisibility(View.GONE);
			mPrefsManager.setAlertsCount(0);
			//update messages count if any
			if(mPrefsManager.getMessagesCount()>0){
				tv_msgsCount.setVisibility(View.VISIBLE);
				tv_msgsCount.setText(String.valueOf(mPrefsManager.getMessagesCount()));
			}else{
				tv_msgsCount.setVisibility(View.GONE);
			}
			
			//update the launcher badge with the remaining alerts and messages count
			if (Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
				Context context = getApplicationContext();
				if (Badge.isBadgingSupported(context)) {
					Badge badge = Badge.getBadge(context);
					if (badge != null) {
						badge.mBadgeCount = mPrefsManager.getAlertsCount()+mPrefsManager.getMessagesCount();
						badge.update(this);
					} else {
						Badge newbadge = new Badge();
						newbadge.mPackage = getPackageName(); 
						newbadge.mClass = "com.belneza.skoopevents.activities.SplashActivity"; 
						newbadge.mBadgeCount = mPrefsManager.getAlertsCount()+mPrefsManager.getMessagesCount();
						newbadge.save(this);
					}
				}
			} else {
				Intent i = new Intent();
				i.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
				i.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME",
						"com.belneza.skoopevents.activities.SplashActivity");
				i.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", true);
				i.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE",
						String.valueOf(mPrefsManager.getAlertsCount()+mPrefsManager.getMessagesCount()));

				i.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME",
						"com.belneza.skoopevents");
				sendBroadcast(i);
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void getRecentAlerts() {
		// fetch alerts
				if (cd.isConnectingToInternet()&&!isActivityStopped) {
					RestClient.get().getAlerts(mPrefsManager.getUserId(),
							EmBazaarApplicationGlobal.getGMT(),
							new Callback<AlertsPojo>() {
								@Override
								public void success(
										final AlertsPojo alertsPojo,
										Response response) {
									try {
										// Only a success value of "1" replaces the list; any other
										// value leaves both the shown and the saved alerts as they
										// were.
										if (alertsPojo.getSuccess()
												.equals("1")) {
											//remove the previously fetched alerts before adding recently fetched alerts
											alertsList.clear();
											if(alertsPojo.getAlerts().getAlertsData().size()>0){
												lv_alerts.setVisibility(View.VISIBLE);
												tv_noalerts.setVisibility(View.GONE);
											alertsList.addAll(alertsPojo.getAlerts().getAlertsData());
											adapter.notifyDataSetChanged();
											}else{
												lv_alerts.setVisibility(View.GONE);
												tv_noalerts.setVisibility(View.VISIBLE);
											}
											//save the recently fetched alerts
											mPrefsManager.saveAlerts(alertsList);
										}
										
										
									} catch (Exception e) {
										e.printStackTrace();
									}
									
									//stop the swipe refresh anim
									if(swipeLayout.isRefreshing()){
										swipeLayout.setRefreshing(false);
									}
									
								}

								@Override
								public void failure(
										RetrofitError error) {
									//stop the swipe refresh anim
									if(swipeLayout.isRefreshing()){
										swipeLayout.setRefreshing(false);
									}
								}
							});				
				}
	}
	@Override
	protected void onPause() {
		super.onPause();
		isActivityStopped=true;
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

	@SuppressWarnings({ "unused" })
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
		Intent i = null;
		// alert_type "1" opens the matching post detail screen for type "1" to "4", passing
		// post_id. alert_type "2" opens the group chat, passing group_id and groupName.
		if (alertsList.get(position).getAlert_type().equals("1")) {
			// run for new post
			if (alertsList.get(position).getType().equals("1")) {
				i = new Intent(AlertsActivity.this,
						StatusDetailActivity.class);
			} else if (alertsList.get(position).getType().equals("2")) {
				i = new Intent(AlertsActivity.this,
						BazaarDetailActivity.class);
			} else if (alertsList.get(position).getType().equals("3")) {
				i = new Intent(AlertsActivity.this,
						EventDetailActivity.class);
			}  else if (alertsList.get(position).getType().equals("4")) {
				i = new Intent(AlertsActivity.this,
						PollDetailActivity.class);
			}
			i.putExtra("post_id", alertsList.get(position).getId());
		} else if (alertsList.get(position).getAlert_type().equals("2")) {
			// run for group chat
			i = new Intent(AlertsActivity.this, GroupChatActivity.class);
			i.putExtra("group_id", alertsList.get(position).getGid());
			i.putExtra("groupName", alertsList.get(position).getName());
		}
		
		startActivity(i);
		overridePendingTransition(0, 0);
		} catch(Exception e){
			e.printStackTrace();
		}
		
	}

	@Override
	public void onRefresh() {
		// When online, getRecentAlerts' callback stops the spinner.
		if(cd.isConnectingToInternet()){
			//if there is internet connection refresh alerts
			getRecentAlerts();
		}else{
			//stop the swipe refresh anim
			new Handler().postDelayed(new Runnable() {
		        @Override public void run() {
		        	if(!isActivityStopped){
		        		swipeLayout.setRefreshing(false);
						Toast.makeText(AlertsActivity.this,"Error refreshing alerts.. please check your internet connection." , Toast.LENGTH_LONG).show();
						}
		            }
		    }, 2000);
		}
		
	}
}
