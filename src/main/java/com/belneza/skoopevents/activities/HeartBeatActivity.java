/*
 * Runs a home screen that pairs a TabHost of four icon-only tabs with a ViewPager of four
 * fragments and keeps the two in step. Picking a tab moves the pager through onTabChanged, and
 * swiping moves the tab through onPageSelected, so both rely on page index equalling tab index.
 * The search box posts a keyword search whose type follows the current page and, on hits, hands
 * the posts to SearchActivity. A local "scrolling" broadcast, registered only between onResume and
 * onPause, collapses or expands the tab strip through expand(), which measures the strip once and
 * caches its height in preferences.
 */
package com.belneza.skoopevents.activities;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.MeasureSpec;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.Transformation;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TabHost;
import android.widget.TabHost.OnTabChangeListener;
import android.widget.TabHost.TabContentFactory;
import android.widget.TabWidget;
import android.widget.TextView;
import android.widget.TextView.OnEditorActionListener;
import android.widget.Toast;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.adapters.PagerAdapter;
import com.belneza.skoopevents.connection.ConnectionDetector;
import com.belneza.skoopevents.connection.RestClient;
import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;
import com.belneza.skoopevents.fragments.BazaarFragment;
import com.belneza.skoopevents.fragments.EventsFragment;
import com.belneza.skoopevents.fragments.HeartbeatFragment;
import com.belneza.skoopevents.fragments.InviteFragment;
import com.belneza.skoopevents.pojo.CommonPojo;
import com.belneza.skoopevents.pojo.SearchPostsPojo;
import com.belneza.skoopevents.utilities.PrefsManager;
import com.belneza.skoopevents.utilities.TransparentProgressDialog;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;

import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

public class HeartBeatActivity extends FragmentActivity implements OnPageChangeListener,OnTabChangeListener,OnClickListener{

	private TabHost mTabHost;
	private TabWidget mTabWidget;
	private ViewPager  mViewPager;
	private PagerAdapter mPagerAdapter;
	/**
	 * Maps each tab tag ("Tab1" to "Tab4") to its TabInfo; filled in initialiseTabHost.
	 */
	private HashMap<String, TabInfo>  mapTabInfo = new HashMap<String, HeartBeatActivity.TabInfo>();
	private LinearLayout ll_heartbeatLayout,ll_postLayout,ll_alertsLayout,ll_msgsLayout,ll_settingsLayout;
	private PrefsManager mPrefsManager;
	private TransparentProgressDialog pDialog;
	private TextView tv_alertsCount,tv_msgsCount;
	private EditText et_search	;
	private ImageView iv_cross;
	private ConnectionDetector cd;
	/**
	 * Search type sent with searchPosts and forwarded to SearchActivity; onPageSelected sets it to
	 * "1", "2" or "3" together with the matching hint.
	 */
	private String searchType="1";

	@Override
	protected void onResume() {
		super.onResume();
		// Badge counts are read from preferences on every resume, so counts changed by other
		// screens show on return; a count of 0 hides the badge.
		if(mPrefsManager.getAlertsCount()>0)
		{
			tv_alertsCount.setVisibility(View.VISIBLE);
			tv_alertsCount.setText(Integer.toString(mPrefsManager.getAlertsCount()));	
		}
		else
		{
			tv_alertsCount.setVisibility(View.GONE);
		}
		if(mPrefsManager.getMessagesCount()>0)
		{
			tv_msgsCount.setVisibility(View.VISIBLE);
			tv_msgsCount.setText(Integer.toString(mPrefsManager.getMessagesCount()));	
		}
		else
		{
			tv_msgsCount.setVisibility(View.GONE);
		}
		// Registered here and unregistered in onPause, so tab-strip collapse broadcasts are only
		// handled while this screen is in the foreground.
		LocalBroadcastManager.getInstance(this).registerReceiver(scrollingReceiver,new IntentFilter("scrolling"));    
	}


	@Override
	protected void onPause() {
		super.onPause();
		LocalBroadcastManager.getInstance(this).unregisterReceiver(scrollingReceiver);
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, or the window feature request fails.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.heartbeat_layout);
		((EmBazaarApplicationGlobal) getApplication()).getTracker(EmBazaarApplicationGlobal.TrackerName.APP_TRACKER);
		// initialise runs first because the tab and pager setup and all listeners use the
		// preferences, views and connection detector it creates.
		initialise();
		initialiseTabHost(savedInstanceState);
		intialiseViewPager();
	}

	private void initialise()
	{
		mPrefsManager= new PrefsManager(this);
		pDialog=new TransparentProgressDialog(this);
		pDialog.setCancelable(false);
		tv_alertsCount=(TextView) findViewById(R.id.tv_alertsCount);
		tv_msgsCount=(TextView) findViewById(R.id.tv_msgsCount);
		et_search=(EditText) findViewById(R.id.et_search);
		iv_cross=(ImageView) findViewById(R.id.iv_cross);
		cd=new ConnectionDetector(this);
		// Read once here; if it is 0 at this point, expand() falls back to the height it stores in
		// preferences on first measurement.
		tabWidgetHeight=mPrefsManager.getTabWidgetHeight();

		ll_heartbeatLayout=(LinearLayout) findViewById(R.id.ll_heartbeatLayout);
		// Marks this section as current in the bottom bar; it gets no click listener, so tapping
		// it does nothing.
		ll_heartbeatLayout.setBackgroundResource(R.color.blue_color_dark);
		ll_postLayout=(LinearLayout) findViewById(R.id.ll_postLayout);
		ll_alertsLayout=(LinearLayout) findViewById(R.id.ll_alertsLayout);
		ll_msgsLayout=(LinearLayout) findViewById(R.id.ll_msgsLayout);
		ll_settingsLayout=(LinearLayout) findViewById(R.id.ll_settingsLayout);
		ll_postLayout.setOnClickListener(this);
		ll_alertsLayout.setOnClickListener(this);
		ll_msgsLayout.setOnClickListener(this);
		ll_settingsLayout.setOnClickListener(this);
		iv_cross.setOnClickListener(this);
		et_search.setOnEditorActionListener(new OnEditorActionListener() {

			@Override
			public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
				// Only the keyboard's search action is handled; blank or whitespace-only text
				// shows a toast, and when offline a dialog is shown instead of a request.
				if (actionId == EditorInfo.IME_ACTION_SEARCH) {
					if(et_search.getText().toString().trim().length()>0)
					{
						if(cd.isConnectingToInternet())
							searchPosts();	
						else
							cd.showNoInternetDialog();
					}
					else
					{
						Toast.makeText(HeartBeatActivity.this, "Please provide keyword for search", Toast.LENGTH_LONG).show();
					}
				}
				// Returning false lets the editor's default handling of the action still run.
				return false;
			}
		});

		// Sent only while the id is not yet marked delivered and the device is online; the flag is
		// set only on a "1" reply, so any failure leads to another attempt the next time this
		// activity is created.
		if(!mPrefsManager.getRegIdDelivered() && cd.isConnectingToInternet()){
			setRegId();
		}
	}

	private void setRegId()
	{
		MultipartTypedOutput data=new MultipartTypedOutput();
		data.addPart("user_id", new TypedString(mPrefsManager.getUserId()));
		data.addPart("reg_id", new TypedString(mPrefsManager.getRegId()));
		RestClient.get().setRegId(data,new Callback<CommonPojo>() {

			@Override
			public void success(CommonPojo commonPojo,
					Response response) {
				if(commonPojo.getSuccess().equals("1")){
					mPrefsManager.setRegIdDelivered(true);
				}
			}

			@Override
			public void failure(RetrofitError error) {
				//nothing to do
			}
		});
	}
	
	protected void searchPosts() {
		// The dialog was made non-cancelable in initialise, so it blocks input until one of the
		// callbacks dismisses it.
		pDialog.show();
		// The keyword is trimmed, the page argument is fixed at "0" and the current searchType is
		// sent.
		RestClient.get().serachPosts(mPrefsManager.getUserId(), mPrefsManager.getCollegeId(), et_search.getText().toString().trim(),
				"0",searchType,EmBazaarApplicationGlobal.getGMT(),new Callback<SearchPostsPojo>() {

			@Override
			public void success(SearchPostsPojo searchPostsPojo,
					Response response) {
				try {
					// A "1" reply with posts opens SearchActivity with the posts as JSON under
					// "hb_data"; with an empty list it shows "No results"; any other success value
					// just closes the dialog.
					if(searchPostsPojo.getSuccess().equals("1")){
						if(searchPostsPojo.getPosts().size()>0)
						{
							Intent i=new Intent(HeartBeatActivity.this,SearchActivity.class);
							i.putExtra("keyword", et_search.getText().toString().trim());
							i.putExtra("searchType", searchType);
							i.putExtra("hb_data", new Gson().toJson(searchPostsPojo.getPosts()));
							startActivity(i);
							overridePendingTransition(0, 0);
						}
						else
						{
							Toast.makeText(HeartBeatActivity.this, "No results", Toast.LENGTH_LONG).show();
						}
						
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
	}

	@Override
	protected void onSaveInstanceState(Bundle outState)
	{
		// The saved tag is re-selected in onRestoreInstanceState, and that tab change then moves
		// the pager through onTabChanged.
		outState.putString("tab", mTabHost.getCurrentTabTag()); //save the tab selected
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState)
	{
		if(savedInstanceState!=null)
			mTabHost.setCurrentTabByTag(savedInstanceState.getString("tab")); //set the tab as per the saved state
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * Keeps only the tag; the class and arguments passed in are not stored.
	 */
	private class TabInfo {
		private String tag;

		TabInfo(String tag, Class<?> clazz, Bundle args) {
			this.tag = tag;
		}
	}

	private void intialiseViewPager() {

		// Order must match Tab1 to Tab4, because tabs and pages are linked only by index.
		List<Fragment> fragments = new Vector<Fragment>();
		fragments.add(Fragment.instantiate(this, HeartbeatFragment.class.getName()));
		fragments.add(Fragment.instantiate(this, BazaarFragment.class.getName()));
		fragments.add(Fragment.instantiate(this, EventsFragment.class.getName()));
		fragments.add(Fragment.instantiate(this, InviteFragment.class.getName()));

		this.mPagerAdapter  = new PagerAdapter(super.getSupportFragmentManager(), fragments);
		this.mViewPager = (ViewPager)super.findViewById(R.id.tabviewpager);
		// A limit of 3 keeps all four pages alive, the current one plus three others.
		this.mViewPager.setOffscreenPageLimit(3);
		this.mViewPager.setAdapter(this.mPagerAdapter);
		this.mViewPager.setOnPageChangeListener(this);
	}

	private void initialiseTabHost(Bundle args) {
		mTabHost = (TabHost)findViewById(android.R.id.tabhost);
		// setup() is required before adding tabs to a TabHost found with findViewById.
		mTabHost.setup();
		mTabWidget=(TabWidget)findViewById(android.R.id.tabs);
		TabInfo tabInfo = null;
		// Each tab has an empty label and a drawable icon; its content is a blank view from
		// TabFactory, since the pager shows the real fragments.
		HeartBeatActivity.AddTab(this, this.mTabHost, this.mTabHost.newTabSpec("Tab1").setIndicator("",getResources().getDrawable(R.drawable.heartbeat_tab)), ( tabInfo = new TabInfo("Tab1", HeartbeatFragment.class, args)));
		this.mapTabInfo.put(tabInfo.tag, tabInfo);


		HeartBeatActivity.AddTab(this, this.mTabHost, this.mTabHost.newTabSpec("Tab2").setIndicator("",getResources().getDrawable(R.drawable.bazaar_tab)), ( tabInfo = new TabInfo("Tab2", BazaarFragment.class, args)));
		this.mapTabInfo.put(tabInfo.tag, tabInfo);

		HeartBeatActivity.AddTab(this, this.mTabHost, this.mTabHost.newTabSpec("Tab3").setIndicator("",getResources().getDrawable(R.drawable.events_tab)), ( tabInfo = new TabInfo("Tab3", EventsFragment.class, args)));
		this.mapTabInfo.put(tabInfo.tag, tabInfo);

		HeartBeatActivity.AddTab(this, this.mTabHost, this.mTabHost.newTabSpec("Tab4").setIndicator("",getResources().getDrawable(R.drawable.invite_tab)), ( tabInfo = new TabInfo("Tab4", InviteFragment.class, args)));
		this.mapTabInfo.put(tabInfo.tag, tabInfo);

		this.mTabHost.setOnTabChangedListener(this);
		// Runs after all four tabs are added so that every tab view gets the grey background.
		for(int i=0; i<this.mTabHost.getTabWidget().getChildCount(); i++)
		{
			View v = this.mTabHost.getTabWidget().getChildAt(i);
			v.setBackgroundResource(R.color.grey_color);
		}
	}


	private static void AddTab(HeartBeatActivity activity, TabHost tabHost, TabHost.TabSpec tabSpec, TabInfo tabInfo) {
		// Attach a Tab view factory to the spec
		tabSpec.setContent(activity.new TabFactory(activity));
		tabHost.addTab(tabSpec);
	}

	public void onTabChanged(String tag) {
		// Uses the tab's index rather than its tag to pick the page.
		int pos = this.mTabHost.getCurrentTab();

		this.mViewPager.setCurrentItem(pos);
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		// Any swipe brings a collapsed tab strip back.
		if(mTabWidget.getVisibility()==View.GONE){
			expand(mTabWidget,true);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Setting the tab fires onTabChanged, which sets the pager to this same position.
		mTabHost.setCurrentTab(position);
		if(mTabWidget.getVisibility()==View.GONE){
			expand(mTabWidget,true);
		}
		// Stops any video held in the app-wide global when the page changes.
		if(com.belneza.skoopevents.constants.EmBazaarApplicationGlobal.getVideo()!=null)
			com.belneza.skoopevents.constants.EmBazaarApplicationGlobal.getVideo().stopPlayback();
		// Page 1 maps to "2" and page 2 to "3"; pages 0 and 3 both use "1" with the HeartBeat
		// hint.
		if (position == 1) {
			et_search.setHint("Search Bazaar");
			searchType="2";
		} else if (position == 2) {
			et_search.setHint("Search Event");
			searchType="3";
		} else {
			et_search.setHint("Search HeartBeat");
			searchType="1";
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {

	}

	class TabFactory implements TabContentFactory {

		private final Context mContext;

		public TabFactory(Context context) {
			mContext = context;
		}

		/**
		 * Returns an empty zero-size view because tab content is never shown here.
		 */
		public View createTabContent(String tag) {
			View v = new View(mContext);
			v.setMinimumWidth(0);
			v.setMinimumHeight(0);
			return v;
		}

	}

	@Override
	public void onClick(View v) {
		// Each bottom-bar entry opens its screen without a transition and finishes this activity;
		// the cross only clears the search text when there is some.
		switch (v.getId()) {
		case R.id.ll_postLayout:
			startActivity(new Intent(HeartBeatActivity.this, PostStatusActivity.class));
			overridePendingTransition(0, 0);
			finish();
			break;
		case R.id.ll_alertsLayout:
			startActivity(new Intent(HeartBeatActivity.this, AlertsActivity.class));
			overridePendingTransition(0, 0);
			finish();
			break;
		case R.id.ll_msgsLayout:
			startActivity(new Intent(HeartBeatActivity.this, MessagesActivity.class));
			overridePendingTransition(0, 0);
			finish();
			break;
		case R.id.ll_settingsLayout:
			startActivity(new Intent(HeartBeatActivity.this, SettingsActivity.class));	
			overridePendingTransition(0, 0);
			finish();
			break;
		case R.id.iv_cross:
			if(et_search.getText().toString().length()>0)
			{
				et_search.setText("");
			}
			break;
		default:
			break;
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
	 * Height cached from preferences in initialise; 0 means it had not been measured yet.
	 */
	private int tabWidgetHeight;
	/**
	 * Animates the view's height from 0 to its full height when expand is true, or from full
	 * height to 0 followed by GONE when false, over 200 ms. The full height is measured once and
	 * then reused from the field or preferences.
	 */
	public Animation expand(final View v, boolean expand) {
		v.setVisibility(View.VISIBLE);
		// Measures only while preferences still hold 0; onMeasure is called by reflection with an
		// unspecified height and the parent's width as an upper bound, and the result is stored.
		if(mPrefsManager.getTabWidgetHeight()==0){
			// Measure the view through reflection to get its real height
			try {
				Method m = v.getClass().getDeclaredMethod("onMeasure",
						int.class, int.class);
				m.setAccessible(true);
				m.invoke(
						v,
						MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED),
								MeasureSpec.makeMeasureSpec(
										((View)v.getParent()).getMeasuredWidth(), MeasureSpec.AT_MOST)
						);
			} catch (Exception e) {
				e.printStackTrace();
			}
			mPrefsManager.setTabWidgetHeight(v.getMeasuredHeight());
		}
		final int initialHeight;
		// Prefers the value read in initialise; on the first run that is 0, so the height just
		// stored in preferences is used.
		if(tabWidgetHeight!=0)
			initialHeight=tabWidgetHeight;
		else
			initialHeight=mPrefsManager.getTabWidgetHeight();
		if(expand)
		{
			// The start height is set before the animation so that expanding begins from 0 and
			// collapsing begins from full height.
			v.getLayoutParams().height = 0;
		}
		else
		{
			v.getLayoutParams().height = initialHeight;	
		}
		final boolean b=expand;
		Animation a = new Animation()
		{
			@Override
			protected void applyTransformation(float interpolatedTime, Transformation t) {
				int newHeight;
				// With initialHeight 120 and interpolatedTime 0.25, expanding gives 30 px and
				// collapsing gives 90 px.
				if(b)	newHeight = (int) (initialHeight * interpolatedTime);
				else			newHeight = (int) (initialHeight * (1 - interpolatedTime));
				v.getLayoutParams().height = newHeight;
				v.requestLayout();
				// The view becomes GONE only at the end of a collapse, and that state is what
				// onPageScrolled, onPageSelected and the receiver test before expanding.
				if (interpolatedTime == 1&&b==false) {
					v.setVisibility(View.GONE);
				}
			}

			@Override
			public boolean willChangeBounds() {
				return true;
			}
		};
		v.startAnimation(a);
		a.setDuration(200);
		return a;
	}

	private BroadcastReceiver scrollingReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// A missing "isScrollingUp" extra counts as scrolling up; each branch acts only when
			// the strip is not already in the target state.
			if(intent.getBooleanExtra("isScrollingUp", true)){
				if(mTabWidget.getVisibility()==View.GONE)
					expand(mTabWidget,true );
			}
			else{
				if(mTabWidget.getVisibility()==View.VISIBLE)	
					expand(mTabWidget,false );
			}


		}
	};

}
