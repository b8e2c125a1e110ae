/*
 * Lists the users who liked one message, fetched by the "messageId" extra, and opens a tapped
 * user's profile. A response that arrives while the activity is paused is not applied and is only
 * flagged, and onResume fetches the list again.
 */
package com.belneza.skoopevents.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.adapters.LikedUserListAdapter;
import com.belneza.skoopevents.connection.ConnectionDetector;
import com.belneza.skoopevents.connection.RestClient;
import com.belneza.skoopevents.pojo.LikedMessageUsersPojo;
import com.belneza.skoopevents.pojo.User;
import com.belneza.skoopevents.utilities.PrefsManager;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LikedMessageUsersActivity extends Activity implements OnItemClickListener{

	private ConnectionDetector cd;
	private PrefsManager mPrefsManager;
	private ListView lv_users;
	private List<User> usersList;
	private TextView tv_noUser;
	private LikedUserListAdapter adapter;
	private ProgressBar pBar;
	/**
	 * This is set in onPause and cleared in onResume. Callbacks skip list and error updates while
	 * the activity is paused, and onResume requests the list again.
	 */
	private boolean isActivityStopped=false, isResponseDropped=false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.likeduseractivity_layout);
		mPrefsManager= new PrefsManager(this);
		usersList=new ArrayList<User>();
		cd = new ConnectionDetector(this);
		pBar=(ProgressBar) findViewById(R.id.pBar);
		tv_noUser=(TextView) findViewById(R.id.tv_noUserText);
		lv_users=(ListView) findViewById(R.id.lv_users);
		adapter=new LikedUserListAdapter(this, usersList);
		lv_users.setAdapter(adapter);
		lv_users.setOnItemClickListener(this);
		getuserList();
	}

	private void getuserList()
	{
		if(cd.isConnectingToInternet())
		{
			// Sends "-1" when the intent carries no "messageId".
			RestClient.get().getLikedMessageUsers(getIntent().getStringExtra("messageId") != null ? getIntent().getStringExtra("messageId") : "-1",
					new Callback<LikedMessageUsersPojo>() {

				@Override
				public void success(LikedMessageUsersPojo likedMessageUsersPojo,
						Response response) {
					// While paused the reply is discarded and flagged, so usersList is left
					// untouched and the refetch does not duplicate entries.
					if(!isActivityStopped){
						try {
							if(likedMessageUsersPojo.getSuccess().equals("1"))
							{
								usersList.addAll(likedMessageUsersPojo.getUsers());
								adapter.notifyDataSetChanged();
								// An empty result hides the list and shows the no-users text.
								if(usersList.size()>0)
								{
									lv_users.setVisibility(View.VISIBLE);
									tv_noUser.setVisibility(View.GONE);
								}
								else
								{
									lv_users.setVisibility(View.GONE);
									tv_noUser.setVisibility(View.VISIBLE);
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					else
						isResponseDropped=true;
					// The progress bar is hidden even for a dropped reply; a failure while paused
					// leaves it visible until the refetch in onResume.
					pBar.setVisibility(View.GONE);
				}
				@Override
				public void failure(RetrofitError error) {
					if(!isActivityStopped)
					{
						pBar.setVisibility(View.GONE);
						cd.showRetrofitErrorToast();
					}
					else
						isResponseDropped=true;
				}
			});	
		}
		else
			cd.showNoInternetDialog();
	}

	@Override
	protected void onResume() {
		super.onResume();
		isActivityStopped=false;
		// The flag is cleared before refetching, so one dropped reply causes exactly one new
		// request.
		if(isResponseDropped){
			isResponseDropped=false;
			getuserList();
		}
	}
	
	
	@Override
	protected void onPause() {
		super.onPause();
		isActivityStopped=true;
	}


	@Override
	public void onBackPressed() {
		finish();
		// Exits with the roller-off animation instead of the default transition.
		overridePendingTransition(0, R.anim.rolleroff);
		super.onBackPressed();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, final View view,
			final int position, long id) {
		// Tapping the signed-in user's own entry does nothing.
		if(!mPrefsManager.getUserId().equals(usersList.get(position).getId())){
			startActivity(new Intent(this, UserProfileActivity.class).putExtra("user_id", usersList.get(position).getId()));
			overridePendingTransition(0,0);
		}

	}


}
