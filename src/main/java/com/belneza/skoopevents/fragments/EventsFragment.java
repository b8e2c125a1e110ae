/*
 * Shows a college's events in a list, with a featured pager above it, loaded from the server under
 * an optional primary and secondary filter. onActivityCreated first shows the cached reply, and
 * every onResume, pull-to-refresh or filter change calls getEventsData, whose reply setData puts
 * in place of the list. Scrolling to the end of a long enough list calls getNextEvents, which
 * appends the next page keyed by the last item's paging value. The filter fields are shared by
 * both requests, and replies are cached only while no filter is set. Changes of scroll direction
 * are sent as local "scrolling" broadcasts.
 */
package com.belneza.skoopevents.fragments;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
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
import com.belneza.skoopevents.adapters.EventsAdapter;
import com.belneza.skoopevents.adapters.FeaturedPagerAdapter;
import com.belneza.skoopevents.connection.ConnectionDetector;
import com.belneza.skoopevents.connection.RestClient;
import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;
import com.belneza.skoopevents.constants.EmBazaarConstants;
import com.belneza.skoopevents.pojo.EventItems;
import com.belneza.skoopevents.pojo.EventsPagingPojo;
import com.belneza.skoopevents.pojo.EventsPojo;
import com.belneza.skoopevents.utilities.PrefsManager;
import com.belneza.skoopevents.utilities.TransparentProgressDialog;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * This fragment fetch all events and display to the list.
 * Fetch filtered data if filters selected.
 */
public class EventsFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener, View.OnClickListener {

    private ProgressBar pBar;
    private SwipeRefreshLayout swipeLayout;
    private ListView lv_events;
    private TextView tv_primaryFilter, tv_secondaryFilter, tv_noEventsText;
    /**
     * Passed to EventsAdapter in onCreateView; setData replaces its contents and getNextEvents
     * appends to them, each followed by notifyDataSetChanged. Paging reads its last item, so it
     * must not be empty when getNextEvents runs.
     */
    private List<EventItems> allEventsList = new ArrayList<EventItems>();
    private EventsAdapter adapter;
    private ConnectionDetector cd;
    private PrefsManager mPrefsManager;

    private String[] primaryFiltersArray, secondaryFiltersArray;
    /**
     * isLoadingData is true while a page request is out, so onScroll starts no second one.
     * isSaveData is set by getFilteredData, true only when both filters are empty, and tells
     * getEventsData whether to cache the reply.
     */
    private boolean isLoadingData = false, isSaveData = true;
    private View footerLoadingView;
    /**
     * lastFirstVisibleItem is the first visible row at the last scroll-state change, used to tell
     * the scroll direction. preLast is the end position a page was last asked for; 0 means none,
     * so any end can ask.
     */
    private int lastFirstVisibleItem, preLast;

    private EventsPojo eventsPojo;

    private TransparentProgressDialog pDialog;
    /**
     * An empty string means no filter, and is sent to the server that way.
     */
    private String primaryFilter = "", secondaryFilter = "";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = null;

        // Without a parent container nothing is inflated and no field is set up.
        if (container == null) {
            return null;
        }

        rootView = inflater.inflate(R.layout.events_fragment_layout,
                container, false);

        mPrefsManager = new PrefsManager(getActivity());
        cd = new ConnectionDetector(getActivity());
        pDialog = new TransparentProgressDialog(getActivity());
        pDialog.setCancelable(false);

        primaryFiltersArray = getActivity().getResources().
                getStringArray(R.array.event_primary_filters);
        secondaryFiltersArray = getActivity().getResources().
                getStringArray(R.array.event_secondary_filters);

        swipeLayout = (SwipeRefreshLayout) rootView.findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(getActivity().getResources().getColor(R.color.blue_color),
            getActivity().getResources().getColor(R.color.green_color),
            getActivity().getResources().getColor(R.color.pink_color),
            getActivity().getResources().getColor(R.color.orange_color));

        pBar = (ProgressBar) rootView.findViewById(R.id.pBar);
        tv_noEventsText = (TextView) rootView.findViewById(R.id.tv_noEventsText);
        tv_primaryFilter = (TextView) rootView.findViewById(R.id.tv_primaryFilters);
        tv_secondaryFilter = (TextView) rootView.findViewById(R.id.tv_secondaryFilters);

        lv_events = (ListView) rootView.findViewById(R.id.lv_events);

        //--add the footerView to the ListView when apply the adapter--
        footerLoadingView = getActivity().getLayoutInflater().
                inflate(R.layout.loading_footer_layout, null);
        lv_events.addFooterView(footerLoadingView);

        adapter = new EventsAdapter(getActivity(), allEventsList);
        lv_events.setAdapter(adapter);
        // Taken out again right after setAdapter: adding it first lets the ListView accept footers
        // later, while the list starts without the loading row until onScroll adds it back.
        lv_events.removeFooterView(footerLoadingView);
        adapter.notifyDataSetChanged();

        tv_primaryFilter.setOnClickListener(this);
        tv_secondaryFilter.setOnClickListener(this);

        lv_events.setOnScrollListener(new AbsListView.OnScrollListener() {

            // On each scroll-state change the first visible row is compared with the last one
            // seen. Example: from 3 to 7 sends isScrollingUp false, from 7 to 3 sends true, and no
            // change sends nothing.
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
                // Paging starts only once the list holds at least MAX_EVENTS_FEEDS_COUNT_IN_PAGING
                // items, so a short first load never asks for more.
                if (allEventsList.size() >= EmBazaarConstants.MAX_EVENTS_FEEDS_COUNT_IN_PAGING) {
                    final int lastItem = firstVisibleItem + visibleItemCount;
                    // True when the last row, footer included, is on screen. Example: first
                    // visible 15, 5 visible, 20 in total gives 20 == 20.
                    if (lastItem == totalItemCount) {
                        if (preLast != lastItem) { //to avoid multiple calls for last item
                            if (cd.isConnectingToInternet()) {
                                // An end reached offline records nothing, and a failed request
                                // clears preLast, so that end asks again.
                                preLast = lastItem;

                                if (!isLoadingData) {
                                    try {
                                        isLoadingData = true;

                                        // The footer is put back only if it is not already there,
                                        // so it is never added twice.
                                        if (lv_events.getFooterViewsCount() == 0) {
                                            lv_events.addFooterView(footerLoadingView);
                                            adapter.notifyDataSetChanged();
                                        }

                                        getNextEvents();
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
        return rootView;
    }

    /**
     * Asks for the page after the last listed item, using its paging value as the cursor, under
     * the filters as they are now. It is reached only from onScroll after the list size check.
     */
    private void getNextEvents() {
        final String primary = primaryFilter, secondary = secondaryFilter;
        RestClient.get().getNextEvents(mPrefsManager.getUserId(), mPrefsManager.getCollegeId(),
                EmBazaarApplicationGlobal.getGMT(), allEventsList.get(allEventsList.size() - 1).getPaging(),
                primary, secondary,
                new Callback<EventsPagingPojo>() {
                    @Override
                    public void success(EventsPagingPojo eventsPagingPojo, Response response) {

                        try {
                            // A page is appended only when success is "1" and the filters are
                            // still those it was asked with. The loading flag and the footer are
                            // cleared either way.
                            if (eventsPagingPojo.getSuccess().equals("1")
                                    && primary.equals(primaryFilter) && secondary.equals(secondaryFilter)) {
                                allEventsList.addAll(eventsPagingPojo.getEvents());
                                adapter.notifyDataSetChanged();
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Cleared after the try, so a reply that throws while being read still
                        // lets the next end position ask.
                        isLoadingData = false;

                        // The footer leaves the list once the page is in, so it appears only while
                        // one loads.
                        if (lv_events.getFooterViewsCount() > 0) {
                            lv_events.removeFooterView(footerLoadingView);
                            adapter.notifyDataSetChanged();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // The footer is only hidden, not removed. preLast is cleared, so the same
                        // end position asks again.
                        isLoadingData = false;
                        preLast = 0;
                        footerLoadingView.setVisibility(View.GONE);
                        cd.showRetrofitErrorToast();
                    }
                });
    }

    /**
     * The view exists by now, which setData needs for getView. Cached events are shown before any
     * request, and the load in onResume then replaces them.
     */
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        if (mPrefsManager.getIsSavedEventsDataAvailable()) {
            setData(mPrefsManager.getSavedEvents());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads on every resume with the current filters, replacing the list with the first page
        // and dropping any pages appended before.
        if (getActivity() != null)
            getEventsData();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    /**
     * Without a connection nothing is sent and no indicator is touched; callers that show the
     * refresh spinner or the dialog check the connection first or stop them on their own.
     */
    private void getEventsData() {
        if (cd.isConnectingToInternet()) {
            // The full-screen progress bar shows only when nothing is cached, since otherwise
            // cached events are already on screen.
            if (!mPrefsManager.getIsSavedEventsDataAvailable())
                pBar.setVisibility(View.VISIBLE);

            RestClient.get().getEvents(mPrefsManager.getUserId(), mPrefsManager.getCollegeId(),
                EmBazaarApplicationGlobal.getGMT(), primaryFilter, secondaryFilter,
                new Callback<EventsPojo>() {
                    @Override
                    public void success(EventsPojo eventsPojo, Response response) {
                        try {
                            if (eventsPojo.getSuccess().equals("1")) {
                                // Only unfiltered replies are saved, so the events shown on the
                                // next start are never a filtered set.
                                if (isSaveData)
                                    mPrefsManager.saveEventsData(eventsPojo);

                                setData(eventsPojo);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // Any other answer still stops the indicators that setData would have.
                        if (pBar.getVisibility() == View.VISIBLE) pBar.setVisibility(View.GONE);
                        if (swipeLayout.isRefreshing()) swipeLayout.setRefreshing(false);
                        if (pDialog.isShowing()) pDialog.dismiss();
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        if (swipeLayout.isRefreshing()) swipeLayout.setRefreshing(false);
                        // The error toast appears only when the progress bar was up, that is on a
                        // first load with nothing cached; refresh and filter loads fail without a
                        // toast.
                        if (pBar.getVisibility() == View.VISIBLE) {
                            pBar.setVisibility(View.GONE);
                            cd.showRetrofitErrorToast();
                        }

                        if (pDialog.isShowing()) pDialog.dismiss();
                    }
                });
        }
    }

    /**
     * Applies a full reply: rebuilds the featured pager and hides it when there are no featured
     * events, then either shows the no-events text or replaces allEventsList with the reply's
     * events. With no events the old list is left as it was but hidden. Any exception, such as a
     * missing view or part of the reply, is printed and the indicators are still stopped below.
     */
    private void setData(EventsPojo eventsPojo) {
        try {
            ViewPager vp_featured = (ViewPager) getView().findViewById(R.id.vp_featured);
            vp_featured.setAdapter(new FeaturedPagerAdapter(getActivity(), eventsPojo.getEventsData().getFeatured()));
            vp_featured.setVisibility(eventsPojo.getEventsData().getFeatured().isEmpty() ? View.GONE : View.VISIBLE);
            if (eventsPojo.getEventsData().getAll().size() == 0) {
                swipeLayout.setVisibility(View.GONE);
                tv_noEventsText.setVisibility(View.VISIBLE);
            } else {
                tv_noEventsText.setVisibility(View.GONE);
                swipeLayout.setVisibility(View.VISIBLE);

                allEventsList.clear();
                allEventsList.addAll(eventsPojo.getEventsData().getAll());
                adapter.notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (pBar.getVisibility() == View.VISIBLE) pBar.setVisibility(View.GONE);
        if (swipeLayout.isRefreshing()) swipeLayout.setRefreshing(false);
        if (pDialog.isShowing()) pDialog.dismiss();
    }

    @Override
    public void onRefresh() {
        if (cd.isConnectingToInternet()) {
            getEventsData();
        } else {
            // Offline, the spinner keeps turning for 2000 ms and then stops with a toast; the
            // getActivity check skips this once the fragment has left its activity.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (getActivity() != null) {
                        swipeLayout.setRefreshing(false);
                        Toast.makeText(getActivity(), "Error refreshing events.. please check your internet connection.",
                            Toast.LENGTH_LONG).show();
                    }
                }
            }, 2000);
        }
    }

    @Override
    public void onClick(View view) {

        // The secondary filter can be picked only after a primary one is set.
        switch (view.getId()) {
            case R.id.tv_primaryFilters:
                showFiltersDialog(primaryFiltersArray, 0);
                break;

            case R.id.tv_secondaryFilters:
                if (!primaryFilter.isEmpty()) {
                    showFiltersDialog(secondaryFiltersArray, 1);
                } else {
                    Toast.makeText(getActivity(), "Please choose primary filter fist.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    /**
     * action 0 edits primaryFilter and 1 edits secondaryFilter. The last entry of the array clears
     * the filter; any other sets it to that entry's text. Example: with four entries, which == 3
     * sets "" and which == 1 sets the second entry. Clearing the primary filter leaves
     * secondaryFilter as it was. Every choice reloads through getFilteredData.
     */
    private void showFiltersDialog(final String[] filterArray, final int action) {
        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setItems(filterArray, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The 'which' argument contains the index position
                        // of the selected item
                        if (action == 0) {
                            // Filters for Primary
                            if (which == filterArray.length - 1) {
                                primaryFilter = "";
                            } else {
                                primaryFilter = primaryFiltersArray[which];
                            }
                            getFilteredData();
                        } else {
                            // Filters for Secondary
                            if (which == filterArray.length - 1) {
                                secondaryFilter = "";
                            } else {
                                secondaryFilter = secondaryFiltersArray[which];
                            }
                            getFilteredData();
                        }
                    }
                });
        builder.create().show();
    }

    /**
     * Call this method to get filtered data on basis of selection made at the layout.
     */
    private void getFilteredData() {
        // Set before the request, so the reply to getEventsData sees the value that matches these
        // filters.
        if (primaryFilter.isEmpty() && secondaryFilter.isEmpty())
            isSaveData = true;
        else
            isSaveData = false;

        // preLast is reset so paging can start again on the new list. The dialog shows only when
        // getEventsData sends a request, and its reply or failure dismisses it.
        preLast = 0;
        if (cd.isConnectingToInternet()) pDialog.show();
        getEventsData();
    }
}
