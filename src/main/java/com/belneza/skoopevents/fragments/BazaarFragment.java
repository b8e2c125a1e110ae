/*
 * Shows bazaar posts for the user's college id in a grid split into five tabs, backed by lists
 * cached in PrefsManager and refreshed from the server through RestClient. A tab change picks a
 * sub_type from "0" to "4", moves the coloured strip and shows that tab's cached items. onResume
 * and a pull to refresh ask the server for the first page, and reaching the end of a long enough
 * list asks for the page after the last shown post id. Both paths end in showData, which replaces
 * or appends according to the shared action field, while isLoadingData and preLast hold back
 * repeated page requests. Scroll direction is broadcast locally, and a tapped item opens its
 * detail screen.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.activities.BazaarDetailActivity;
import com.belneza.skoopevents.adapters.BazaarAdapter;
import com.belneza.skoopevents.connection.ConnectionDetector;
import com.belneza.skoopevents.connection.RestClient;
import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;
import com.belneza.skoopevents.constants.EmBazaarConstants;
import com.belneza.skoopevents.pojo.BazaarItems;
import com.belneza.skoopevents.pojo.BazaarPojo;
import com.belneza.skoopevents.utilities.GridViewWithHeaderAndFooter;
import com.belneza.skoopevents.utilities.PrefsManager;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The fragment is its own listener for the tab group, grid clicks and pull to refresh, so
 * onCheckedChanged, onItemClick and onRefresh below are those callbacks.
 */
public class BazaarFragment extends Fragment implements
		RadioGroup.OnCheckedChangeListener, AdapterView.OnItemClickListener,
		SwipeRefreshLayout.OnRefreshListener {

	private PrefsManager mPrefsManager;
	private GridViewWithHeaderAndFooter gv_bazaar;
	private RadioGroup rgBazaarFragment;
	private RadioButton rAll, rSale, rRent, rTrade;
	private View v_blueStrip, v_orangeStrip, v_greenStrip, v_pinkStrip,
			v_purpleStrip;
	private ProgressBar pBar;
	private TextView tv_noBazaarText;
	private ConnectionDetector cd;
	/**
	 * Backing list of the adapter; showData changes it in place, so the adapter must be notified
	 * after each change, and onItemClick reads positions from it.
	 */
	private List<BazaarItems> bazaarItemsList = new ArrayList<BazaarItems>();
	/**
	 * Selected tab code sent to the server: "0" all, "1" sale, "2" rent, "3" trade, "4" the last
	 * tab, whose cached list is the free items.
	 */
	private String sub_type = "0";
	private BazaarAdapter adapter;
	private SwipeRefreshLayout swipeLayout;
	/**
	 * action is 0 for a first-page load that replaces the grid and 1 for a next-page load that
	 * appends; preLast is the end position a page was last requested for; lastFirstVisibleItem is
	 * the first visible position at the last scroll-state change.
	 */
	private int action = 0, preLast, lastFirstVisibleItem;
	/**
	 * Set when a page request starts and cleared in both callbacks, so the scroll listener starts
	 * no second page request meanwhile.
	 */
	private boolean isLoadingData = false;
	private View footerLoadingView;
	/**
	 * Lists from the latest successful response, one per category; each success replaces all five.
	 */
	private List<BazaarItems> bazaarAll = new ArrayList<BazaarItems>();
	private List<BazaarItems> bazaarSale = new ArrayList<BazaarItems>();
	private List<BazaarItems> bazaarTrade = new ArrayList<BazaarItems>();
	private List<BazaarItems> bazaarRent = new ArrayList<BazaarItems>();
	private List<BazaarItems> bazaarFree = new ArrayList<BazaarItems>();

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		// With no parent container there is nothing to inflate into, so no view is created.
		if (container == null) {
			return null;
		}
		View v = inflater.inflate(R.layout.bazaar_fragment_layout, container,
				false);
		mPrefsManager = new PrefsManager(getActivity());
		cd = new ConnectionDetector(getActivity());
		gv_bazaar = (GridViewWithHeaderAndFooter) v
				.findViewById(R.id.gv_bazaar);
		swipeLayout = (SwipeRefreshLayout) v
				.findViewById(R.id.swipe_container);
		swipeLayout.setOnRefreshListener(this);
		// Colors of the swipe refresh
		swipeLayout.setColorSchemeColors(getActivity().getResources()
				.getColor(R.color.blue_color), getActivity().getResources()
				.getColor(R.color.green_color), getActivity().getResources()
				.getColor(R.color.pink_color), getActivity().getResources()
				.getColor(R.color.orange_color));
		rgBazaarFragment = (RadioGroup) v.findViewById(R.id.rgBazaarFragment);
		rAll = (RadioButton) v.findViewById(R.id.rAll);
		rSale = (RadioButton) v.findViewById(R.id.rSale);
		rRent = (RadioButton) v.findViewById(R.id.rRent);
		rTrade = (RadioButton) v.findViewById(R.id.rTrade);
		v_blueStrip = v.findViewById(R.id.v_blueStrip);
		v_orangeStrip = v.findViewById(R.id.v_orangeStrip);
		v_greenStrip = v.findViewById(R.id.v_greenStrip);
		v_pinkStrip = v.findViewById(R.id.v_pinkStrip);
		v_purpleStrip = v.findViewById(R.id.v_purpleStrip);
		pBar = (ProgressBar) v.findViewById(R.id.pBar);
		tv_noBazaarText = (TextView) v.findViewById(R.id.tv_noBazaar);
		// Set only after every radio button and strip is found, since onCheckedChanged reads all
		// of them.
		rgBazaarFragment.setOnCheckedChangeListener(this);
		setBazaarList();
		return v;
	}

	private void setBazaarList() {
		// The adapter wraps bazaarItemsList itself, so later changes to that list show after
		// notifyDataSetChanged.
		adapter = new BazaarAdapter(getActivity(), bazaarItemsList);
		footerLoadingView = getActivity().getLayoutInflater().inflate(
				R.layout.loading_footer_layout, null);
		// The footer spinner is added once and kept hidden; only the paging branch of the scroll
		// listener shows it, and the request callbacks hide it.
		gv_bazaar.addFooterView(footerLoadingView);
		gv_bazaar.setAdapter(adapter);
		footerLoadingView.setVisibility(View.GONE);
		// Cached "all" items are shown right away, before onResume asks the server for fresh data.
		// A view made again for this fragment shows the items it still holds instead.
		if (mPrefsManager.getIsSavedBazaarAllDataAvailable() && bazaarItemsList.isEmpty()) {
			showData(mPrefsManager.getIsSavedBazaarAllDataAvailable(),
					mPrefsManager.getSavedBazaarAllItems(),
					"Not a single Bazaar item posted in your city yet.");
		}
		gv_bazaar.setOnItemClickListener(this);
		gv_bazaar.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				GridView gv = (GridView) view;
				if (view.getId() == gv.getId()) {
					final int currentFirstVisibleItem = gv
							.getFirstVisiblePosition();

					// A larger first visible position sends isScrollingUp false, a smaller one
					// sends true, and an unchanged one sends nothing.
					if (currentFirstVisibleItem > lastFirstVisibleItem) {
						Intent i = new Intent("scrolling");
						i.putExtra("isScrollingUp", false);
						LocalBroadcastManager.getInstance(getActivity())
								.sendBroadcast(i);
					} else if (currentFirstVisibleItem < lastFirstVisibleItem) {
						Intent i = new Intent("scrolling");
						i.putExtra("isScrollingUp", true);
						LocalBroadcastManager.getInstance(getActivity())
								.sendBroadcast(i);
					}

					lastFirstVisibleItem = currentFirstVisibleItem;

				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Paging starts only once the list holds at least MAX_BAZAAR_FEEDS_COUNT_IN_PAGING
				// items, so a shorter list never asks for more.
				if (bazaarItemsList.size() >= EmBazaarConstants.MAX_BAZAAR_FEEDS_COUNT_IN_PAGING) {
					// Example: first visible 14 with 6 visible and 20 in total gives lastItem 20,
					// equal to the total, so the end is reached and preLast becomes 20; later
					// calls with the same numbers stop at the preLast check.
					final int lastItem = firstVisibleItem + visibleItemCount;
					if (lastItem == totalItemCount) {
						if (preLast != lastItem) { // to avoid
													// multiple
													// calls for
													// last item
							if (cd.isConnectingToInternet()) {
								// An end reached offline records nothing, and a failed
								// request clears preLast, so that end asks again.
								preLast = lastItem;
								if (!isLoadingData) {
									try {
										isLoadingData = true;
										footerLoadingView
												.setVisibility(View.VISIBLE);
										// action 1 makes the callback skip saving and makes
										// showData append, and the last shown post id tells the
										// server where the next page starts.
										action = 1;
										refreshBazaarData(
												mPrefsManager.getUserId(),
												mPrefsManager.getCollegeId(),
												sub_type,
												bazaarItemsList.get(
														bazaarItemsList.size() - 1)
														.getId(),
												EmBazaarApplicationGlobal
														.getGMT());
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

	/**
	 * Resets to first-page mode and forgets the paging end so the new tab replaces the grid; each
	 * branch sets the tab code, shows one strip and, when saved data exists, shows that tab's
	 * cached list or its empty message.
	 */
	public void onCheckedChanged(RadioGroup rg, int checkedId) {
		try {
			action = 0;
			preLast = 0;
			if (rAll.isChecked()) {
				sub_type = "0";
				v_blueStrip.setVisibility(View.VISIBLE);
				v_greenStrip.setVisibility(View.INVISIBLE);
				v_orangeStrip.setVisibility(View.INVISIBLE);
				v_pinkStrip.setVisibility(View.INVISIBLE);
				v_purpleStrip.setVisibility(View.INVISIBLE);
				// The gate is the overall saved flag, while the per-tab flag passed to showData
				// chooses between the list and the empty message.
				if (mPrefsManager.getIsSavedBazaarDataAvailable()) {
					showData(mPrefsManager.getIsSavedBazaarAllDataAvailable(),
							mPrefsManager.getSavedBazaarAllItems(),
							"Not a single Bazaar item posted in your city yet.");
				}
			} else if (rSale.isChecked()) {
				sub_type = "1";
				v_blueStrip.setVisibility(View.INVISIBLE);
				v_greenStrip.setVisibility(View.INVISIBLE);
				v_orangeStrip.setVisibility(View.VISIBLE);
				v_pinkStrip.setVisibility(View.INVISIBLE);
				v_purpleStrip.setVisibility(View.INVISIBLE);
				if (mPrefsManager.getIsSavedBazaarDataAvailable()) {
					showData(mPrefsManager.getIsSavedBazaarSaleDataAvailable(),
							mPrefsManager.getSavedBazaarSaleItems(),
							"Not a single Bazaar item for sale is available yet.");
				}
			} else if (rRent.isChecked()) {
				sub_type = "2";
				v_blueStrip.setVisibility(View.INVISIBLE);
				v_greenStrip.setVisibility(View.VISIBLE);
				v_orangeStrip.setVisibility(View.INVISIBLE);
				v_pinkStrip.setVisibility(View.INVISIBLE);
				v_purpleStrip.setVisibility(View.INVISIBLE);
				if (mPrefsManager.getIsSavedBazaarDataAvailable()) {
					showData(mPrefsManager.getIsSavedBazaarRentDataAvailable(),
							mPrefsManager.getSavedBazaarRentItems(),
							"Not a single Bazaar item for rent is available yet.");
				}
			} else if (rTrade.isChecked()) {
				sub_type = "3";
				v_blueStrip.setVisibility(View.INVISIBLE);
				v_greenStrip.setVisibility(View.INVISIBLE);
				v_orangeStrip.setVisibility(View.INVISIBLE);
				v_pinkStrip.setVisibility(View.VISIBLE);
				v_purpleStrip.setVisibility(View.INVISIBLE);
				if (mPrefsManager.getIsSavedBazaarDataAvailable()) {
					showData(mPrefsManager.getIsSavedBazaarTradeDataAvailable(),
							mPrefsManager.getSavedBazaarTradeItems(),
							"Not a single Bazaar item for trade is available yet.");
				}
			} else {
				// Any other checked button is the last tab, code "4", with the purple strip.
				sub_type = "4";
				v_blueStrip.setVisibility(View.INVISIBLE);
				v_greenStrip.setVisibility(View.INVISIBLE);
				v_orangeStrip.setVisibility(View.INVISIBLE);
				v_pinkStrip.setVisibility(View.INVISIBLE);
				v_purpleStrip.setVisibility(View.VISIBLE);
				if (mPrefsManager.getIsSavedBazaarDataAvailable()) {
					showData(mPrefsManager.getIsSavedBazaarFreeDataAvailable(),
							mPrefsManager.getSavedBazaarFreeItems(),
							"Not a single Bazaar item for free is available yet.");
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A true flag shows the grid and either replaces (action 0) or extends (any other action)
	 * bazaarItemsList with showingList; a false flag hides the grid and swipe layout and shows
	 * noItemMsg instead. Example: 10 items shown, action 1 and 10 new ones gives 20.
	 */
	private void showData(boolean isDataAvailable,
			List<BazaarItems> showingList, String noItemMsg) {
		try {
			if (isDataAvailable) {
				swipeLayout.setVisibility(View.VISIBLE);
				gv_bazaar.setVisibility(View.VISIBLE);
				tv_noBazaarText.setVisibility(View.GONE);
				if (action == 0) {
					bazaarItemsList.clear();
				}
				bazaarItemsList.addAll(showingList);
				adapter.notifyDataSetChanged();
			} else {
				gv_bazaar.setVisibility(View.GONE);
				tv_noBazaarText.setVisibility(View.VISIBLE);
				tv_noBazaarText.setText(noItemMsg);
				swipeLayout.setVisibility(View.GONE);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onResume() {
		super.onResume();

		// reload the first page from the server when online and not paging
		if (cd.isConnectingToInternet()) {
			// While action is 1 after paging, the first page is not reloaded, so appended pages
			// stay; a tab change or a pull to refresh sets it back to 0.
			if (action == 0) {
				refreshBazaarData(mPrefsManager.getUserId(),
						mPrefsManager.getCollegeId(), sub_type, "",
						EmBazaarApplicationGlobal.getGMT());
			}
		}
	}

	public void onPause() {
		super.onPause();
	}

	@Override
	public void onRefresh() {
		// Online, a pull reloads the first page of the current tab, which replaces the grid.
		if (cd.isConnectingToInternet()) {
			action = 0;
			refreshBazaarData(mPrefsManager.getUserId(),
					mPrefsManager.getCollegeId(), sub_type, "",
					EmBazaarApplicationGlobal.getGMT());
		} else {
			// Offline, the spinner is stopped after 2000 ms with a toast; the getActivity check
			// skips this once the fragment is no longer attached.
			new Handler().postDelayed(new Runnable() {
				public void run() {

					if (getActivity() != null) {
						swipeLayout.setRefreshing(false);
						Toast.makeText(
								getActivity(),
								"Error refreshing bazaar.. please check your internet connection.",
								Toast.LENGTH_LONG).show();
					}
				}
			}, 2000);
		}
	}

	/**
	 * The sub_type parameter shadows the field, so the callback uses the value passed at call time
	 * even if the tab changes before the response arrives: it saves that tab's items, and shows
	 * them only while that tab is still selected. The action at call time likewise decides
	 * whether the response is saved and replaces the list, or is appended.
	 */
	private void refreshBazaarData(final String uid, final String college_id,
			final String sub_type, String post_id, String gmtOffset) {
		// Captured before the request, because action may change before the response arrives.
		final int callAction = action;

		// The full-screen progress bar shows only when nothing is saved yet; otherwise cached
		// items stay on screen during the request, and the failure toast also depends on this bar.
		if (!mPrefsManager.getIsSavedBazaarDataAvailable()) {
			pBar.setVisibility(View.VISIBLE);
		}

		// The callback runs after this method has returned, and both its success and failure paths
		// reset the loading state.
		RestClient.get().getBazaar(uid, college_id, sub_type, post_id,
				gmtOffset, new Callback<BazaarPojo>() {

					@Override
					public void success(BazaarPojo bazaarPojo,
							Response response) {

						try {
							// A response whose success field is not "1" changes no lists; only the
							// loading indicators below are reset.
							if (bazaarPojo.getSuccess().equals("1")) {

								bazaarAll.clear();
								bazaarSale.clear();
								bazaarTrade.clear();
								bazaarRent.clear();
								bazaarFree.clear();
								bazaarAll = bazaarPojo.getBazaar().getAll();
								bazaarSale = bazaarPojo.getBazaar().getSale();
								bazaarTrade = bazaarPojo.getBazaar().getTrade();
								bazaarRent = bazaarPojo.getBazaar().getRent();
								bazaarFree = bazaarPojo.getBazaar().getFree();
								// Only first-page responses (action 0 at call time) are written to
								// prefs. Tab "0" saves all five lists together and, while it is
								// still selected, clears the grid before showData refills it.
								if (callAction == 0) {
									if (sub_type.equals("0")) {
										mPrefsManager.saveBazaar(bazaarAll,
												bazaarSale, bazaarRent,
												bazaarTrade, bazaarFree);
										if (sub_type.equals(BazaarFragment.this.sub_type)) {
											bazaarItemsList.clear();
											adapter.notifyDataSetChanged();
										}
									} else if (sub_type.equals("1")) {
										mPrefsManager
												.saveBazaarSaleItems(bazaarSale);
									} else if (sub_type.equals("2")) {
										mPrefsManager
												.saveBazaarRentItems(bazaarRent);
									} else if (sub_type.equals("3")) {
										mPrefsManager
												.saveBazaarTradeItems(bazaarTrade);
									} else if (sub_type.equals("4")) {
										mPrefsManager
												.saveBazaarFreeItems(bazaarFree);
									}
								}

								// The saved flags decide visibility, while the lists from this
								// response supply the items, replacing or appending as the call
								// asked.
								if (sub_type.equals(BazaarFragment.this.sub_type)) {
									// Uses the call's mode for showData, whatever action holds
									// now.
									action = callAction;
								}
								if (!sub_type.equals(BazaarFragment.this.sub_type)) {
									// Another tab is selected now; its items stay shown.
								} else if (sub_type.equals("0")) {
									showData(
											mPrefsManager
													.getIsSavedBazaarAllDataAvailable(),
											bazaarAll,
											"Not a single Bazaar item posted in your city yet.");
								} else if (sub_type.equals("1")) {
									showData(
											mPrefsManager
													.getIsSavedBazaarSaleDataAvailable(),
											bazaarSale,
											"Not a single Bazaar item for sale is available yet.");
								} else if (sub_type.equals("2")) {
									showData(
											mPrefsManager
													.getIsSavedBazaarRentDataAvailable(),
											bazaarRent,
											"Not a single Bazaar item for rent is available yet.");
								} else if (sub_type.equals("3")) {
									showData(
											mPrefsManager
													.getIsSavedBazaarTradeDataAvailable(),
											bazaarTrade,
											"Not a single Bazaar item for trade is available yet.");
								} else if (sub_type.equals("4")) {
									showData(
											mPrefsManager
													.getIsSavedBazaarFreeDataAvailable(),
											bazaarFree,
											"Not a single Bazaar item for free is available yet.");
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// These resets run whatever the response held, even after an exception
						// above, so the grid can page again and no spinner stays up.
						isLoadingData = false;
						if (pBar.getVisibility() == View.VISIBLE) {
							pBar.setVisibility(View.GONE);
						}
						if (footerLoadingView.getVisibility() == View.VISIBLE) {
							footerLoadingView.setVisibility(View.GONE);
						}
						if (swipeLayout.isRefreshing()) {
							swipeLayout.setRefreshing(false);
						}

					}

					@Override
					public void failure(RetrofitError error) {
						// A failed request clears the loading guard and preLast so the same end
						// can ask again; the error toast appears only when the full-screen bar was
						// showing.
						isLoadingData = false;
						preLast = 0;
						if (pBar.getVisibility() == View.VISIBLE) {
							pBar.setVisibility(View.GONE);
							cd.showRetrofitErrorToast();
						}
						if (footerLoadingView.getVisibility() == View.VISIBLE) {
							footerLoadingView.setVisibility(View.GONE);
						}
						if (swipeLayout.isRefreshing()) {
							swipeLayout.setRefreshing(false);
						}
					}
				});
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try {
			// position indexes bazaarItemsList, and that item's id goes to the detail screen as
			// post_id; overridePendingTransition(0, 0) turns off the switch animation.
			startActivity(new Intent(getActivity(), BazaarDetailActivity.class)
					.putExtra("post_id", bazaarItemsList.get(position).getId()));
			getActivity().overridePendingTransition(0, 0);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
}
