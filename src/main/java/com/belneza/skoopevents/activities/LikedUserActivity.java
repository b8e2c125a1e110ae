/*
 * Shows the users who liked a post, fetched from the server using the stored user id and the
 * intent's "post_id" extra. Fetched users are appended to a list that the adapter shares, so
 * notifying the adapter redraws the rows. onPause and onResume track whether a server reply was
 * ignored while paused, and if so the request is sent again on resume. Tapping a row opens that
 * user's profile unless it is the current user.
 */
package com.belneza.skoopevents.activities;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.ProgressBar;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.adapters.LikedUserListAdapter;
import com.belneza.skoopevents.connection.ConnectionDetector;
import com.belneza.skoopevents.connection.RestClient;
import com.belneza.skoopevents.pojo.LikedPostUserPojo;
import com.belneza.skoopevents.pojo.User;
import com.belneza.skoopevents.utilities.PrefsManager;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class LikedUserActivity extends Activity implements AdapterView.OnItemClickListener {

    private ConnectionDetector cd;
    private LikedUserListAdapter adapter;
    private ProgressBar pBar;
    private ListView lv_users;
    /**
     * The adapter holds this same instance, so it must be changed in place rather than reassigned,
     * or the list view stops seeing updates.
     */
    private List<User> usersList = new ArrayList<>();
    /**
     * isActivityStopped is true between onPause and onResume, and isResponseDropped marks a reply
     * ignored in that window so onResume can re-request it.
     */
    private boolean isActivityStopped = false, isResponseDropped = false;
    private PrefsManager mPrefsManager;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.likeduseractivity_layout);


        mPrefsManager = new PrefsManager(this);
        cd = new ConnectionDetector(this);
        pBar = (ProgressBar) findViewById(R.id.pBar);
        lv_users = (ListView) findViewById(R.id.lv_users);

        adapter = new LikedUserListAdapter(this, usersList);
        lv_users.setAdapter(adapter);
        lv_users.setOnItemClickListener(this);
        getuserList();
    }

    private void getuserList() {
        if (cd.isConnectingToInternet()) {
            // A missing "post_id" extra is sent as "-1" instead of null.
            RestClient.get().getLikedPostUsersList(mPrefsManager.getUserId(), getIntent().getStringExtra("post_id") != null ? getIntent().getStringExtra("post_id") : "-1", new Callback<LikedPostUserPojo>() {
                @Override
                public void success(LikedPostUserPojo likedPostUserPojo, Response response) {
                    // Set in onPause, so a response that lands while the screen is paused is
                    // dropped whole, the bar included, and onResume requests the list again.
                    if (isActivityStopped) {
                        isResponseDropped = true;
                        return;
                    }
                    try {
                        // Only a success value of "1" adds rows, and any exception here, such as a
                        // null success field, is caught so the bar below still hides.
                        if (likedPostUserPojo.getSuccess().equals("1")) {
                            // A re-request after a dropped reply cannot duplicate rows, because
                            // the dropped reply returned before reaching this append.
                            usersList.addAll(likedPostUserPojo.getUsers());
                            adapter.notifyDataSetChanged();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    pBar.setVisibility(View.GONE);
                }

                @Override
                public void failure(RetrofitError error) {
                    // A failure while paused is also retried on resume, without showing the error
                    // toast.
                    if (isActivityStopped) {
                        isResponseDropped = true;
                        return;
                    }
                    pBar.setVisibility(View.GONE);
                    cd.showRetrofitErrorToast();
                }
            });
        } else
            cd.showNoInternetDialog();
    }

    @Override
    public void onBackPressed() {
        finish();
        // Called after finish() so the rolleroff exit animation replaces the default transition.
        overridePendingTransition(0, R.anim.rolleroff);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityStopped = false;
        if (isResponseDropped) {
            isResponseDropped = false;
            getuserList();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityStopped = true;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // Position indexes usersList directly because the adapter shows that same list, and
        // tapping your own row does nothing.
        if (!mPrefsManager.getUserId().equals(usersList.get(position).getId())) {
            startActivity(new Intent(LikedUserActivity.this, UserProfileActivity.class).putExtra("user_id", usersList.get(position).getId()));
            overridePendingTransition(0, 0);
        }
    }
}
