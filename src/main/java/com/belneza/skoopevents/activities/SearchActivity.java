/*
 * Shows search results as a feed list that starts from posts passed in the launching intent and
 * grows page by page from the server. Scrolling to the bottom raises count and calls
 * loadHeartBeatFeeds with action 1, which appends the answer. Pull-to-refresh resets count and
 * action to 0, so the next answer replaces the list. isLoadingData keeps one page load in flight
 * at a time, and preLast stops the same bottom position from asking twice. Answers that arrive
 * between onPause and onResume are dropped, and onResume repeats the request.
 */
package com.belneza.skoopevents.activities;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.adapters.FeedListAdapter;
import com.belneza.skoopevents.connection.ConnectionDetector;
import com.belneza.skoopevents.connection.RestClient;
import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;
import com.belneza.skoopevents.pojo.HeartBeatData;
import com.belneza.skoopevents.pojo.SearchPostsPojo;
import com.belneza.skoopevents.utilities.PrefsManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class SearchActivity extends Activity implements SwipeRefreshLayout.OnRefreshListener {
    private ConnectionDetector cd;
    private PrefsManager mPrefsManager;
    private SwipeRefreshLayout swipeLayout;
    private ListView lv_feeds;
    /**
     * Backs the adapter, which holds this same list object. After setList it is cleared and
     * appended in place, never replaced.
     */
    private List<HeartBeatData> heartBeatList = new ArrayList<HeartBeatData>();
    private FeedListAdapter adapter;
    /**
     * Page number sent to the server: 0 on refresh, then 1, 2 and so on for each bottom-of-list
     * load.
     */
    private int count = 0;
    private View footerLoadingView;
    private boolean isLoadingData = false;
    /**
     * 0 means the next answer replaces the list; 1 means it is appended.
     */
    private int action = 0;
    /**
     * Row count at which the last bottom-of-list load was triggered.
     */
    private int preLast;
    /**
     * isActivityStopped is true between onPause and onResume. isResponseDropped records that an
     * answer came in during that time.
     */
    private boolean isActivityStopped = false, isResponseDropped = false;
    private ImageView iv_back;
    private TextView tv_heading;
    private String keyword = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.search_layout);
        ((EmBazaarApplicationGlobal) getApplication()).getTracker(
                EmBazaarApplicationGlobal.TrackerName.APP_TRACKER);
        cd = new ConnectionDetector(this);
        mPrefsManager = new PrefsManager(SearchActivity.this);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.blue_color),
                getResources().getColor(R.color.green_color),
                getResources().getColor(R.color.pink_color),
                getResources().getColor(R.color.orange_color));
        lv_feeds = (ListView) findViewById(R.id.lv_feeds);
        tv_heading = (TextView) findViewById(R.id.tv_heading);
        tv_heading.setText("Search");
        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);
        iv_back.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
                overridePendingTransition(0, 0);
            }
        });
        setList();
    }

    private void setList() {
        // Without a keyword extra the list starts empty and keyword stays "". Scrolling then never
        // loads, since onScroll needs at least one item.
        if (getIntent().getStringExtra("keyword") != null) {
            keyword = getIntent().getStringExtra("keyword");
            // hb_data is a JSON array of HeartBeatData, which Gson parses into a new list before
            // the adapter is built.
            heartBeatList = new Gson().fromJson(getIntent().getStringExtra("hb_data"), new TypeToken<List<HeartBeatData>>() {
            }.getType());
        }

        adapter = new FeedListAdapter(SearchActivity.this, heartBeatList);
        footerLoadingView = getLayoutInflater().inflate(
                R.layout.loading_footer_layout, null);
        // The footer is added before setAdapter, as older platform versions require, and is then
        // hidden until a page load starts.
        lv_feeds.addFooterView(footerLoadingView);
        lv_feeds.setAdapter(adapter);
        footerLoadingView.setVisibility(View.GONE);
        lv_feeds.setOnScrollListener(new AbsListView.OnScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {


            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem,
                                 int visibleItemCount, int totalItemCount) {

                if (heartBeatList.size() > 0) {
                    int lastItem = firstVisibleItem + visibleItemCount;

                    // True when the last row, footer included, is on screen. For example, 20 posts
                    // plus the footer give totalItemCount 21. With first visible 15 and 6 visible
                    // rows, lastItem is also 21, so a load starts.
                    if (lastItem == totalItemCount) {
                        if (preLast != lastItem) {
                            // preLast is recorded even when no load starts, so the same bottom
                            // does not retry until the row count changes after new posts arrive.
                            preLast = lastItem;
                            if (!isLoadingData && cd.isConnectingToInternet()) {
                                try {
                                    isLoadingData = true;
                                    footerLoadingView.setVisibility(View.VISIBLE);
                                    action = 1;
                                    // count goes up before the request, so the first bottom load
                                    // asks for page 1 after the initial page 0.
                                    count++;

                                    loadHeartBeatFeeds();

                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }
        });

    }


    @Override
    public void onRefresh() {

        if (cd.isConnectingToInternet()) {
            // Asks for page 0 again; the success handler then clears the list before adding the
            // answer.
            count = 0;
            action = 0;
            loadHeartBeatFeeds();

        } else {
            // When offline, the spinner is kept for 2 s, then stopped and the error toast shown,
            // unless the screen has paused by then.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isActivityStopped) {
                        swipeLayout.setRefreshing(false);
                        Toast.makeText(
                                SearchActivity.this,
                                "Error refreshing feeds.. please check your internet connection.",
                                Toast.LENGTH_LONG).show();
                    }
                }
            }, 2000);

        }
    }

    private void loadHeartBeatFeeds() {
        // Each answer is taken by the action of its own request, not by a later one's.
        final int requestAction = action;
        // searchType defaults to "1" when the intent lacks it. count is sent as a string, together
        // with the GMT value from the application class.
        RestClient.get().serachPosts(mPrefsManager.getUserId(), mPrefsManager.getCollegeId(), keyword, String.valueOf(count), getIntent().getStringExtra("searchType") != null ? getIntent().getStringExtra("searchType") : "1", EmBazaarApplicationGlobal.getGMT(), new Callback<SearchPostsPojo>() {

            @Override
            public void success(SearchPostsPojo searchPostsPojo, Response response) {

                // Responses that arrive after onPause are ignored, and onResume asks again.
                if (!isActivityStopped) {
                    try {
                        // A success value other than "1" leaves the list as it is but still clears
                        // the loading state below.
                        if (searchPostsPojo.getSuccess().equals("1")) {

                            if (requestAction == 0) {
                                heartBeatList.clear();
                                adapter.notifyDataSetChanged();
                            }
                            heartBeatList.addAll(searchPostsPojo.getPosts());


                            adapter.notifyDataSetChanged();

                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    // Allows the next bottom-of-list load to start.
                    isLoadingData = false;

                    if (footerLoadingView.getVisibility() == View.VISIBLE) {
                        footerLoadingView.setVisibility(View.GONE);
                    }
                    if (swipeLayout.isRefreshing()) {
                        swipeLayout.setRefreshing(false);
                    }
                } else {
                    // isLoadingData stays true, and the spinner and footer stay as they were,
                    // until onResume repeats the request and its answer comes back.
                    isResponseDropped = true;
                }

            }

            @Override
            public void failure(RetrofitError error) {

                if (!isActivityStopped) {
                    isLoadingData = false;
                    if (swipeLayout.isRefreshing()) {
                        swipeLayout.setRefreshing(false);
                    }
                    if (footerLoadingView.getVisibility() == View.VISIBLE) {
                        footerLoadingView.setVisibility(View.GONE);
                    }
                    cd.showRetrofitErrorToast();
                } else {
                    isResponseDropped = true;
                }
            }
        });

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
    protected void onResume() {
        super.onResume();
        isActivityStopped = false;
        // Repeats a dropped request with the count and action current at that time, so a dropped
        // refresh runs again as a refresh.
        if (isResponseDropped) {
            isResponseDropped = false;
            loadHeartBeatFeeds();
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityStopped = true;

    }
}
