/*
 * Shows a college's feed list, loaded by a multipart request that carries a timestamp cursor, with
 * cached feeds shown first, pull-to-refresh, and further pages when the list is scrolled to its
 * end. onActivityCreated fills the list from the cache and installs the scroll listener, onResume
 * then asks with an empty timestamp, and onScroll asks for the feeds after the last feed's
 * createdOn. The action field, read when each request is made, decides whether its reply replaces
 * the list and cache or is appended. Scroll direction changes go out as local "scrolling"
 * broadcasts, and onPause stops the video held in EmBazaarApplicationGlobal.
 */
package com.belneza.skoopevents.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.adapters.FeedListAdapter;
import com.belneza.skoopevents.connection.ConnectionDetector;
import com.belneza.skoopevents.connection.RestClient;
import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;
import com.belneza.skoopevents.constants.EmBazaarConstants;
import com.belneza.skoopevents.pojo.HeartBeatData;
import com.belneza.skoopevents.pojo.HeartBeatPojo;
import com.belneza.skoopevents.utilities.PrefsManager;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedString;

public class HeartbeatFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    private TextView tv_noFeedsText;
    private ConnectionDetector cd;
    private PrefsManager mPrefsManager;
    private FeedListAdapter adapter;
    private ProgressBar pBar;
    private SwipeRefreshLayout swipeLayout;
    private View footerLoadingView;
    private ListView lv_feeds;
    /**
     * First visible row at the last scroll-state change; a larger value now means scrolling down.
     */
    private int lastFirstVisibleItem;
    /**
     * With 0, a request's reply replaces the list and the cache; paging sets 1, which makes its
     * replies append. It stays 1 until pull-to-refresh, so onResume skips reloading once a page
     * has been fetched.
     */
    private int action = 0;

    /**
     * isLoadingData keeps onScroll from starting a page while one is out; preLast is the end
     * position last asked for, 0 for none.
     */
    private boolean isLoadingData = false;
    private int preLast;

    /**
     * Given to FeedListAdapter; loadHeartBeatFeeds clears or appends to it and onActivityCreated
     * fills it from the cache, each followed by notifyDataSetChanged. Its last item's createdOn is
     * the paging cursor.
     */
    private List<HeartBeatData> heartBeatList = new ArrayList<HeartBeatData>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;

        if (container == null) {
            return null;
        }

        rootView = inflater.inflate(R.layout.heartbeat_fragment_layout,
                container, false);
        cd = new ConnectionDetector(getActivity());
        mPrefsManager = new PrefsManager(getActivity());

        tv_noFeedsText = (TextView) rootView.findViewById(R.id.tv_noFeedsText);
        pBar = (ProgressBar) rootView.findViewById(R.id.pBar);
        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.blue_color),
                getActivity().getResources().getColor(R.color.green_color),
                getActivity().getResources().getColor(R.color.pink_color),
                getActivity().getResources().getColor(R.color.orange_color));

        adapter = new FeedListAdapter(getActivity(), heartBeatList);
        lv_feeds = (ListView) rootView.findViewById(R.id.lv_feeds);

        footerLoadingView = getActivity().getLayoutInflater().
                inflate(R.layout.loading_footer_layout, null);
        // The footer stays in the list and is only shown or hidden, so it always counts in
        // totalItemCount during onScroll.
        lv_feeds.addFooterView(footerLoadingView);
        lv_feeds.setAdapter(adapter);
        footerLoadingView.setVisibility(View.GONE);

        return rootView;
    }

    /**
     * Installed from onActivityCreated, after cached feeds are in, so no scroll is handled before
     * then.
     */
    private void setList() {
        lv_feeds.setOnScrollListener(new AbsListView.OnScrollListener() {

            // Compares the first visible row with the last one seen and broadcasts the direction;
            // equal positions send nothing.
            public void onScrollStateChanged(AbsListView view, int scrollState) {
                ListView lw = (ListView) view;
                final int currentFirstVisibleItem = lw.getFirstVisiblePosition();

                if (view.getId() == lw.getId()) {
                    if (currentFirstVisibleItem > lastFirstVisibleItem) {
                        Intent i = new Intent("scrolling");
                        i.putExtra("isScrollingUp", false);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
                    } else if (currentFirstVisibleItem < lastFirstVisibleItem) {
                        Intent i = new Intent("scrolling");
                        i.putExtra("isScrollingUp", true);
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(i);
                    }
                    lastFirstVisibleItem = currentFirstVisibleItem;
                }
            }

            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

                // Pages only when at least ten feeds are listed and the last row, footer included,
                // is visible. preLast and isLoadingData allow one request per end position, and
                // the cursor is the createdOn of the last listed feed. An end reached offline
                // records nothing, and a failed request clears preLast, so that end asks again.
                if (heartBeatList.size() >= EmBazaarConstants.MAX_HEARTBEAT_FEEDS_COUNT_IN_PAGING) {
                    final int lastItem = firstVisibleItem + visibleItemCount;
                    if (lastItem == totalItemCount) {
                        if (preLast != lastItem) { //to avoid multiple calls for last item
                            if (cd.isConnectingToInternet()) {
                                preLast = lastItem;

                                if (!isLoadingData) {
                                    try {
                                        isLoadingData = true;
                                        footerLoadingView.setVisibility(View.VISIBLE);
                                        // Set before the call so loadHeartBeatFeeds records this
                                        // request as one that appends.
                                        action = 1;

                                        loadHeartBeatFeeds(mPrefsManager.getUserId(), mPrefsManager.getCollegeId(),
                                                heartBeatList.get(heartBeatList.size() - 1).getCreatedOn());
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }

                                }
                            }
                        }
                    }
                }
            }
        });
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Cached feeds are shown before any request; the first load in onResume then replaces
        // them. A view made again for this fragment shows the feeds it still holds instead.
        if (mPrefsManager.getIsSavedFeedsAvailable() && heartBeatList.isEmpty()) {
            heartBeatList.addAll(mPrefsManager.getSavedFeeds());
            lv_feeds.setVisibility(View.VISIBLE);
            adapter.notifyDataSetChanged();
        }

        setList();
    }


    @Override
    public void onResume() {
        super.onResume();

        // Full loads send an empty timestamp; only pages send a createdOn cursor.
        if (cd.isConnectingToInternet() && action == 0) {
            loadHeartBeatFeeds(mPrefsManager.getUserId(), mPrefsManager.getCollegeId(), "");
        }
    }

    /**
     * Sends userId, collegeId, the timestamp cursor and the device time zone as multipart string
     * parts. On success it replaces or appends as requestAction says, then stops every indicator;
     * on failure it stops them and shows an error toast. It does not check the connection, so
     * callers do.
     */
    private void loadHeartBeatFeeds(String userId, String collegeId, String timeStamp) {
        // The reply replaces or appends as action was when it was asked for, even if a refresh
        // or a page request has changed action since.
        final int requestAction = action;

        // The full-screen bar shows only with no cache, since cached feeds are already listed
        // otherwise.
        if (!mPrefsManager.getIsSavedFeedsAvailable())
            pBar.setVisibility(View.VISIBLE);

        MultipartTypedOutput data = new MultipartTypedOutput();
        data.addPart("user_id", new TypedString(userId));
        data.addPart("college_id", new TypedString(collegeId));
        data.addPart("timestamp", new TypedString(timeStamp));
        data.addPart("timezone", new TypedString(EmBazaarApplicationGlobal.getGMT()));

        RestClient.get().getHeartBeatData(data, new Callback<HeartBeatPojo>() {

            @Override
            public void success(HeartBeatPojo heartBeatPojo, Response arg1) {
                try {
                    // A reply arriving after the fragment left its activity changes no list, but
                    // the flags and indicators are still reset below.
                    if (getActivity() != null) {
                        if (heartBeatPojo.getSuccess().equals("1")) {

                            // A full load saves the reply as the new cache and empties the list
                            // before the reply's feeds are added.
                            if (requestAction == 0) {
                                mPrefsManager.saveFeeds(heartBeatPojo.getHb_data());
                                heartBeatList.clear();
                                adapter.notifyDataSetChanged();
                            }

                            heartBeatList.addAll(heartBeatPojo.getHb_data());
                            adapter.notifyDataSetChanged();

                            // An empty list after this reply swaps in the no-feeds text, which
                            // also hides the refresh container.
                            if (heartBeatList.size() > 0) {
                                swipeLayout.setVisibility(View.VISIBLE);
                                lv_feeds.setVisibility(View.VISIBLE);
                                tv_noFeedsText.setVisibility(View.GONE);
                            } else {
                                showNoFeedsLayout();
                            }
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                // Reset after the try so a reply that throws while being read still lets paging go
                // on.
                isLoadingData = false;

                if (footerLoadingView.getVisibility() == View.VISIBLE)
                    footerLoadingView.setVisibility(View.GONE);
                if (swipeLayout.isRefreshing())
                    swipeLayout.setRefreshing(false);
                if (pBar.getVisibility() == View.VISIBLE)
                    pBar.setVisibility(View.GONE);
            }

            @Override
            public void failure(RetrofitError arg0) {
                // action is left unchanged, so a failed full load leaves it at 0 and the next
                // onResume asks again.
                isLoadingData = false;
                preLast = 0;

                if (swipeLayout.isRefreshing())
                    swipeLayout.setRefreshing(false);
                if (pBar.getVisibility() == View.VISIBLE)
                    pBar.setVisibility(View.GONE);
                if (footerLoadingView.getVisibility() == View.VISIBLE)
                    footerLoadingView.setVisibility(View.GONE);

                cd.showRetrofitErrorToast();
            }
        });

    }

    /**
     * Hides both the list and the SwipeRefreshLayout around it, so pull-to-refresh is not shown
     * alongside the no-feeds text.
     */
    protected void showNoFeedsLayout() {
        lv_feeds.setVisibility(View.GONE);
        tv_noFeedsText.setVisibility(View.VISIBLE);
        swipeLayout.setVisibility(View.GONE);
    }

    @Override
    public void onPause() {
        super.onPause();

        // Playback is stopped here so it does not go on while the fragment is paused.
        if (EmBazaarApplicationGlobal.getVideo() != null)
            EmBazaarApplicationGlobal.getVideo().stopPlayback();
    }

    @Override
    public void onRefresh() {
        if (cd.isConnectingToInternet()) {
            // Back to 0 so the reply replaces the list and cache, and later resumes load again.
            action = 0;
            loadHeartBeatFeeds(mPrefsManager.getUserId(), mPrefsManager.getCollegeId(), "");
        } else {
            // Offline, the spinner runs 2000 ms before being stopped with a toast; nothing runs if
            // the fragment has left its activity.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        swipeLayout.setRefreshing(false);
                        Toast.makeText(getActivity(), "Error refreshing feeds.. please check your internet connection.",
                                Toast.LENGTH_LONG).show();
                    }
                }
            }, 2000);
        }
    }
}
