/*
 * Shows the user's recent one-to-one and group conversations in a grid, with a bottom bar that
 * switches to the other main screens. The grid is first filled from the copy kept in PrefsManager.
 * It is then replaced from the server on every resume and pull-to-refresh, and each accepted load
 * is written back to that copy. Long-pressing a row opens an options dialog whose choices call the
 * server and, on success, update the row and reload the list. The isActivityStopped flag, set in
 * onPause and cleared in onResume, lets the load callback and the offline refresh timer skip view
 * updates once the screen is paused.
 */
package com.belneza.skoopevents.activities;

import android.animation.Animator;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.adapters.RecentMessagesListAdapter;
import com.belneza.skoopevents.connection.ConnectionDetector;
import com.belneza.skoopevents.connection.RestClient;
import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;
import com.belneza.skoopevents.pojo.CommonPojo;
import com.belneza.skoopevents.pojo.RecentMessages;
import com.belneza.skoopevents.pojo.RecentMessagesPojo;
import com.belneza.skoopevents.utilities.Badge;
import com.belneza.skoopevents.utilities.DatabaseHandler;
import com.belneza.skoopevents.utilities.GetPhoneContacts;
import com.belneza.skoopevents.utilities.PrefsManager;
import com.belneza.skoopevents.utilities.TransparentProgressDialog;
import com.google.android.gms.analytics.GoogleAnalytics;

import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Acts as its own listener for view clicks, grid item clicks, grid long clicks and
 * pull-to-refresh, so each handler below dispatches on the view id or the row position.
 */
public class MessagesActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener,
        AdapterView.OnItemLongClickListener, SwipeRefreshLayout.OnRefreshListener {

    private LinearLayout ll_heartbeatLayout, ll_postLayout, ll_alertsLayout, ll_msgsLayout, ll_settingsLayout, ll_noChatsLayout;
    private TextView tv_alertsCount, tv_msgsCount, tv_heading, tv_editChatHint, tv_edit;
    private ImageView iv_createChat;
    private PrefsManager mPrefsManager;
    private ConnectionDetector cd;
    private TransparentProgressDialog pDialog;
    private GridView gv_recentMsgsList;
    /**
     * Backing list shared with the adapter; it is cleared and refilled in place and never
     * reassigned, so the adapter always reads the same instance.
     */
    private List<RecentMessages> recentMsgsList = new ArrayList<>();
    private RecentMessagesListAdapter adapter;
    /**
     * True between onPause and onResume; the load success callback and the offline refresh timer
     * check it before touching views.
     */
    private boolean isActivityStopped = false;
    private boolean isDeletingConvo = false;
    private DatabaseHandler handler;
    private SwipeRefreshLayout swipeLayout;
    private boolean isLoadedData = false;
    /**
     * Distance in pixels the refresh container slides down when the edit hint opens; the same
     * dimension becomes the grid's bottom padding while the hint is shown.
     */
    private int gridViewTranslationY;
    private AnimatorSet animatorSet;
    private String[] chatOptions;
    /**
     * Selects which option switch in showChatOptionsDialog interprets the tapped item index.
     */
    private static final int CHAT_MSG_USER = 0;
    private static final int CHAT_MSG_GROUP = 1;
    private static final int CHAT_MSG_GROUP_ADMIN = 2;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because a window feature can't be requested once
        // content has been set.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.messages_layout);

        EmBazaarApplicationGlobal application = (EmBazaarApplicationGlobal) getApplication();
        // Google Analytics Tracking
        application.getTracker(EmBazaarApplicationGlobal.TrackerName.APP_TRACKER);

        // Contacts are gathered only while the application-wide contacts array is still null.
        if (EmBazaarApplicationGlobal.getPhoneContactsJsonArray() == null) {
            new GetPhoneContacts(this);
        }

        mPrefsManager = new PrefsManager(this);
        cd = new ConnectionDetector(this);
        pDialog = new TransparentProgressDialog(this);
        handler = new DatabaseHandler(this);

        // getDimension returns pixels as a float, and the cast drops the fraction, so 120.5
        // becomes 120.
        gridViewTranslationY = (int) getResources().getDimension(R.dimen.recent_msg_grid_translation);

        initialise();
    }

    /**
     * initialise views
     */
    private void initialise() {

        tv_alertsCount = (TextView) findViewById(R.id.tv_alertsCount);
        tv_msgsCount = (TextView) findViewById(R.id.tv_msgsCount);
        tv_edit = (TextView) findViewById(R.id.tv_cancel);
        // The header's cancel text view is reused as the Edit toggle, which is why onClick handles
        // it under the tv_cancel id.
        tv_edit.setText("Edit");
        tv_editChatHint = (TextView) findViewById(R.id.tv_editChatHint);
        tv_heading = (TextView) findViewById(R.id.tv_heading);
        tv_heading.setText("Messenger");
        iv_createChat = (ImageView) findViewById(R.id.iv_right);
        iv_createChat.setImageResource(R.drawable.add_icon);
        iv_createChat.setVisibility(View.VISIBLE);

        ll_heartbeatLayout = (LinearLayout) findViewById(R.id.ll_heartbeatLayout);
        ll_postLayout = (LinearLayout) findViewById(R.id.ll_postLayout);
        ll_alertsLayout = (LinearLayout) findViewById(R.id.ll_alertsLayout);
        ll_msgsLayout = (LinearLayout) findViewById(R.id.ll_msgsLayout);
        ll_msgsLayout.setBackgroundResource(R.color.blue_color_dark);
        ll_settingsLayout = (LinearLayout) findViewById(R.id.ll_settingsLayout);
        ll_noChatsLayout = (LinearLayout) findViewById(R.id.ll_noChats);

        gv_recentMsgsList = (GridView) findViewById(R.id.gv_recentMsgsList);
        adapter = new RecentMessagesListAdapter(this, recentMsgsList);
        gv_recentMsgsList.setAdapter(adapter);

        swipeLayout = (SwipeRefreshLayout) findViewById(R.id.swipe_container);
        swipeLayout.setOnRefreshListener(this);
        swipeLayout.setColorSchemeColors(getResources().getColor(R.color.blue_color),
                getResources().getColor(R.color.green_color),
                getResources().getColor(R.color.pink_color),
                getResources().getColor(R.color.orange_color));

        // Shows the last saved list at once, so the grid isn't blank while the request from
        // onResume is out; with no saved copy, the views keep their layout defaults until a
        // response arrives.
        if (mPrefsManager.getIsSavedRecentMessagesAvailable()) {
            setData(mPrefsManager.getSavedRecentMessages());
        }

        ll_heartbeatLayout.setOnClickListener(this);
        ll_postLayout.setOnClickListener(this);
        ll_alertsLayout.setOnClickListener(this);
        ll_settingsLayout.setOnClickListener(this);
        ll_noChatsLayout.setOnClickListener(this);
        iv_createChat.setOnClickListener(this);
        tv_edit.setOnClickListener(this);
        gv_recentMsgsList.setOnItemClickListener(this);
        gv_recentMsgsList.setOnItemLongClickListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before the fetch below so that fetch's response is applied to the views.
        isActivityStopped = false;

        clearMessagesCountAndUpdatesBadges();

        // Offline, whatever initialise loaded from the saved copy stays on screen.
        if (cd.isConnectingToInternet()) {
            getRecentMessages();
        }
    }

    /**
     * Zeroes the stored unread-message count, shows or hides the alerts counter, and pushes alerts
     * plus messages to the launcher badge. Because the message count is set to 0 first, the badge
     * equals the alerts count, e.g. 3 alerts and 5 messages gives 3. Any exception is printed and
     * ignored, so a badge failure doesn't stop resume or pause.
     */
    private void clearMessagesCountAndUpdatesBadges() {
        try {
            tv_msgsCount.setVisibility(View.GONE);
            mPrefsManager.setMessagesCount(0);

            if (mPrefsManager.getAlertsCount() > 0) {
                tv_alertsCount.setVisibility(View.VISIBLE);
                tv_alertsCount.setText(String.valueOf(mPrefsManager.getAlertsCount()));
            } else {
                tv_alertsCount.setVisibility(View.GONE);
            }

            //For Samsung
            if (android.os.Build.MANUFACTURER.equalsIgnoreCase("samsung")) {
                Context context = getApplicationContext();
                if (Badge.isBadgingSupported(context)) {
                    Badge badge = Badge.getBadge(context);
                    if (badge != null) {
                        badge.mBadgeCount = mPrefsManager.getAlertsCount() + mPrefsManager.getMessagesCount();
                        badge.update(this);
                    } else {
                        Badge newBadge = new Badge();
                        newBadge.mPackage = getPackageName();
                        newBadge.mClass = SplashActivity.class.getName();
                        newBadge.mBadgeCount = mPrefsManager.getAlertsCount() + mPrefsManager.getMessagesCount();
                        newBadge.save(this);
                    }
                }
            }
            //For Sony
            else {
                // Every other device gets the badge broadcast instead, with the count sent as a
                // string.
                Intent i = new Intent();
                i.setAction("com.sonyericsson.home.action.UPDATE_BADGE");
                i.putExtra("com.sonyericsson.home.intent.extra.badge.ACTIVITY_NAME", SplashActivity.class.getName());
                i.putExtra("com.sonyericsson.home.intent.extra.badge.SHOW_MESSAGE", true);
                i.putExtra("com.sonyericsson.home.intent.extra.badge.MESSAGE", String.valueOf(mPrefsManager.getAlertsCount() + mPrefsManager.getMessagesCount()));
                i.putExtra("com.sonyericsson.home.intent.extra.badge.PACKAGE_NAME", "com.belneza.skoopevents");

                sendBroadcast(i);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Requests the user's recent chats, passing the GMT value from the global class. A response
     * whose success is "1" replaces the grid and is saved; any other value leaves the list
     * unchanged. While paused, the whole success response is ignored, including the spinner.
     */
    private void getRecentMessages() {
        RestClient.get().getRecentMessages(mPrefsManager.getUserId(),
                EmBazaarApplicationGlobal.getGMT(), new Callback<RecentMessagesPojo>() {
                    @Override
                    public void success(RecentMessagesPojo recentMessagesPojo, Response response) {
                        if (!isActivityStopped) {
                            try {
                                if (recentMessagesPojo.getSuccess().equals("1")) {
                                    setData(recentMessagesPojo.getRecentMessages());
                                    // Saves recentMsgsList, the copy setData just refilled, not
                                    // the response's own list.
                                    mPrefsManager.saveRecentMessages(recentMsgsList);
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            // Runs whatever the success value was and even if reading the body
                            // threw, so a refresh started while visible ends once a response
                            // arrives.
                            if (swipeLayout.isRefreshing()) {
                                swipeLayout.setRefreshing(false);
                            }

                            isLoadedData = true;
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // Only stops the spinner; the list and the saved copy stay as they were,
                        // and no message is shown.
                        if (swipeLayout.isRefreshing()) {
                            swipeLayout.setRefreshing(false);
                        }
                    }
                });
    }

    private void setData(List<RecentMessages> recentMessages) {
        // An empty list empties the kept list, shows the no-chats layout and hides the grid, the
        // refresh container and the Edit button. A null list throws at size(), and nothing in this
        // method catches it.
        if (recentMessages.size() > 0) {
            tv_edit.setVisibility(View.VISIBLE);
            swipeLayout.setVisibility(View.VISIBLE);
            gv_recentMsgsList.setVisibility(View.VISIBLE);
            ll_noChatsLayout.setVisibility(View.GONE);

            recentMsgsList.clear();
            recentMsgsList.addAll(recentMessages);
            adapter.notifyDataSetChanged();
        } else {
            recentMsgsList.clear();
            adapter.notifyDataSetChanged();
            tv_edit.setVisibility(View.GONE);
            gv_recentMsgsList.setVisibility(View.GONE);
            ll_noChatsLayout.setVisibility(View.VISIBLE);
            swipeLayout.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Marks the screen as paused so pending load and refresh callbacks skip their view
        // updates.
        isActivityStopped = true;

        clearMessagesCountAndUpdatesBadges();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.iv_right:
                startActivity(new Intent(this, AddPeopleActivity.class));
                // Passing 0, 0 turns off the transition animation for the switch; every navigation
                // below does the same.
                overridePendingTransition(0, 0);
                break;

            case R.id.ll_heartbeatLayout:
                startActivity(new Intent(this, HeartBeatActivity.class));
                overridePendingTransition(0, 0);
                // The bottom-bar tabs finish this screen so the tabs replace one another, while
                // the create-chat button and the empty-state layout leave it open so Back returns
                // here.
                finish();
                break;

            case R.id.ll_postLayout:
                startActivity(new Intent(this, PostStatusActivity.class));
                overridePendingTransition(0, 0);
                finish();
                break;

            case R.id.ll_alertsLayout:
                startActivity(new Intent(this, AlertsActivity.class));
                overridePendingTransition(0, 0);
                finish();
                break;

            case R.id.ll_settingsLayout:
                startActivity(new Intent(this, SettingsActivity.class));
                overridePendingTransition(0, 0);
                finish();
                break;

            case R.id.tv_cancel:
                // The hint's visibility is the toggle state: GONE means the hint is closed and
                // this tap opens it.
                if (tv_editChatHint.getVisibility() == View.GONE) {
                    animatorSet = new AnimatorSet();

                    // Slides the refresh container, with the grid inside it, down by
                    // gridViewTranslationY while the hint fades in, both over 500 ms.
                    ObjectAnimator transAnim = ObjectAnimator.ofFloat(swipeLayout, "translationY", 0, gridViewTranslationY);
                    ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(tv_editChatHint, "alpha", 0f, 1f);

                    animatorSet.playTogether(transAnim, alphaAnim);
                    animatorSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            // The hint is made visible at the start so the next tap takes the
                            // close branch, and Edit is disabled so a second tap can't start an
                            // overlapping animation.
                            tv_editChatHint.setVisibility(View.VISIBLE);
                            tv_edit.setEnabled(false);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            tv_edit.setEnabled(true);
                            // Bottom padding equal to the slide distance keeps the last rows
                            // reachable while the container is shifted down.
                            gv_recentMsgsList.setPadding(0, 0, 0, (int) getResources().getDimension(R.dimen.recent_msg_grid_translation));
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    animatorSet.setDuration(500).start();
                } else {
                    animatorSet = new AnimatorSet();

                    // With a single value the animator starts from the current translation, so the
                    // container returns to 0 from wherever the open animation left it.
                    ObjectAnimator transAnim = ObjectAnimator.ofFloat(swipeLayout, "translationY", 0);
                    ObjectAnimator alphaAnim = ObjectAnimator.ofFloat(tv_editChatHint, "alpha", 1f, 0f);

                    animatorSet.playTogether(transAnim, alphaAnim);
                    animatorSet.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {
                            tv_edit.setEnabled(false);
                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            // The hint is hidden only at the end so its fade-out stays visible;
                            // the padding is then cleared to match the container being back at 0.
                            tv_editChatHint.setVisibility(View.GONE);
                            tv_edit.setEnabled(true);
                            gv_recentMsgsList.setPadding(0, 0, 0, 0);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {
                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {
                        }
                    });
                    animatorSet.setDuration(500).start();
                }
                break;

            case R.id.ll_noChats:
                startActivity(new Intent(this, AddPeopleActivity.class));
                overridePendingTransition(0, 0);
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long id) {
        // who "1" opens a one-to-one chat keyed by uid and username, "2" a group chat keyed by id
        // and name; any other value opens nothing.
        if (recentMsgsList.get(i).getWho().equals("1")) {
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("friend_id", recentMsgsList.get(i).getUid());
            intent.putExtra("username", recentMsgsList.get(i).getUsername());
            // The row's mute flag is passed on as the string stored in the row.
            intent.putExtra("mute", recentMsgsList.get(i).getIs_muted());
            startActivity(intent);
            overridePendingTransition(0, 0);
        } else if (recentMsgsList.get(i).getWho().equals("2")) {
            Intent intent = new Intent(this, GroupChatActivity.class);
            intent.putExtra("group_id", recentMsgsList.get(i).getId());
            intent.putExtra("groupName", recentMsgsList.get(i).getName());
            intent.putExtra("mute", recentMsgsList.get(i).getIs_muted());
            startActivity(intent);
            overridePendingTransition(0, 0);
        }
    }

    /**
     * Picks the option list from the row type and, for groups, the admin flag, then opens the
     * dialog. Returning true consumes the long press, so no item click follows, even for rows of
     * another type that show no dialog.
     */
    @Override
    public boolean onItemLongClick(AdapterView<?> adapterView, View view, final int position, long id) {
        // Chat Options for User
        if (recentMsgsList.get(position).getWho().equals("1")) {
            chatOptions = getResources().getStringArray(R.array.chat_options_user);
            showChatOptionsDialog(chatOptions, CHAT_MSG_USER, position);
        }

        // Chat Options for Group
        else if (recentMsgsList.get(position).getWho().equals("2")) {
            if (recentMsgsList.get(position).getIs_admin().equals("1")) {
                chatOptions = getResources().getStringArray(R.array.chat_options_group_admin);
                showChatOptionsDialog(chatOptions, CHAT_MSG_GROUP_ADMIN, position);
            } else {
                chatOptions = getResources().getStringArray(R.array.chat_options_group);
                showChatOptionsDialog(chatOptions, CHAT_MSG_GROUP, position);
            }
        }

        return true;
    }

    /**
     * which is the index of the tapped item in the array resource, so the case numbers must follow
     * that array's order: cases 0 to 2 for user and group rows, 0 to 3 for admin rows, with Edit
     * Group at 2. Any exception while building or showing the dialog is printed and ignored.
     */
    private void showChatOptionsDialog(String[] chatOptions, final int chatMsgAction, final int position) {
        try {
            AlertDialog.Builder alert = new AlertDialog.Builder(this);

            alert.setItems(chatOptions, new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {

                    if (chatMsgAction == CHAT_MSG_USER) {
                        // Chat Options for User
                        switch (which) {
                            case 0: // Delete Chat
                                if (cd.isConnectingToInternet()) {
                                    pDialog.show();
                                    // The row object is captured now, so the removal after the
                                    // response targets this chat rather than whatever sits at
                                    // position by then.
                                    final RecentMessages chat = recentMsgsList.get(position);
                                    RestClient.get().deleteUserChat(mPrefsManager.getUserId(), recentMsgsList.get(position).getUid(), new Callback<CommonPojo>() {
                                        @Override
                                        public void success(CommonPojo commonPojo, Response response) {
                                            try {
                                                if (commonPojo.getSuccess().equals("1")) {
                                                    // On success the friend's locally stored messages
                                                    // are deleted, then the row is removed at once and
                                                    // the list is reloaded from the server.
                                                    handler.deleteMessagesOfFriend(chat.getUid());

                                                    recentMsgsList.remove(chat);
                                                    adapter.notifyDataSetChanged();

                                                    getRecentMessages();
                                                } else {
                                                    Toast.makeText(MessagesActivity.this, commonPojo.getMsg(), Toast.LENGTH_SHORT).show();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }

                                            // Dismissed after the try block, so the progress
                                            // dialog closes even when reading the response throws.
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
                                break;

                            case 1: // Mute/Unmute
                                if (cd.isConnectingToInternet()) {
                                    pDialog.show();
                                    final RecentMessages chat = recentMsgsList.get(position);
                                    // Sends the opposite of the current flag: "1" sends "0", and
                                    // any other value sends "1".
                                    RestClient.get().muteUnmuteUser(mPrefsManager.getUserId(), recentMsgsList.get(position).getUid(),
                                            recentMsgsList.get(position).getIs_muted().equals("1") ? "0" : "1", new Callback<CommonPojo>() {
                                                @Override
                                                public void success(CommonPojo commonPojo, Response response) {
                                                    try {
                                                        if (commonPojo.getSuccess().equals("1")) {
                                                            // The local flag is flipped the same way only after
                                                            // the server accepts, so the row shows the new state
                                                            // before the reload returns.
                                                            if (chat.getIs_muted().equals("1")) {
                                                                chat.setIs_muted("0");
                                                            } else {
                                                                chat.setIs_muted("1");
                                                            }
                                                            adapter.notifyDataSetChanged();

                                                            getRecentMessages();
                                                        } else {
                                                            Toast.makeText(MessagesActivity.this, commonPojo.getMsg(), Toast.LENGTH_SHORT).show();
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
                                } else {
                                    cd.showNoInternetDialog();
                                }
                                break;

                            case 2: // Cancel
                                dialog.dismiss();
                                break;
                        }
                    } else if (chatMsgAction == CHAT_MSG_GROUP) {
                        // Chat Options for Group
                        switch (which) {
                            case 0: // Delete and Leave Group
                                // Plain and admin group rows share the leave and mute handlers
                                // below, which take the row position.
                                deleteGroup(position);
                                break;

                            case 1: // Mute/Unmute
                                muteUnmuteGroup(position);
                                break;

                            case 2: // Cancel
                                dialog.dismiss();
                                break;
                        }
                    } else if (chatMsgAction == CHAT_MSG_GROUP_ADMIN) {
                        // Chat Options for Group Admin
                        switch (which) {
                            case 0: // Delete and Leave Group
                                deleteGroup(position);
                                break;

                            case 1: // Mute/Unmute
                                muteUnmuteGroup(position);
                                break;

                            case 2: // Edit Group
                                // Opens the group editor by group id without finishing this
                                // screen, so Back returns to the list.
                                startActivity(new Intent(MessagesActivity.this, EditGroupActivity.class).putExtra("group_id", recentMsgsList.get(position).getId()));
                                overridePendingTransition(0, 0);
                                break;

                            case 3: // Cancel
                                dialog.dismiss();
                                break;
                        }
                    }
                }
            }).create().show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Leaves the group on the server and, on success, clears the group's local messages, drops the
     * captured row and reloads. Offline it shows the no-internet dialog; a failed request closes
     * the progress dialog and shows the error toast.
     */
    private void deleteGroup(final int position) {
        if (cd.isConnectingToInternet()) {
            pDialog.show();
            final RecentMessages chat = recentMsgsList.get(position);
            RestClient.get().leaveGroup(mPrefsManager.getUserId(), recentMsgsList.get(position).getId(), new Callback<CommonPojo>() {
                @Override
                public void success(CommonPojo commonPojo, Response response) {
                    try {
                        if (commonPojo.getSuccess().equals("1")) {
                            handler.deleteMessagesOfGroup(chat.getId());

                            recentMsgsList.remove(chat);
                            adapter.notifyDataSetChanged();

                            getRecentMessages();
                        } else {
                            Toast.makeText(MessagesActivity.this, commonPojo.getMsg(), Toast.LENGTH_SHORT).show();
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
        } else {
            cd.showNoInternetDialog();
        }
    }

    /**
     * Group version of the mute toggle: sends the inverse of is_muted for the group id and, on
     * success, flips the local flag, e.g. "0" becomes "1", then reloads the list.
     */
    private void muteUnmuteGroup(final int position) {
        if (cd.isConnectingToInternet()) {
            pDialog.show();
            final RecentMessages chat = recentMsgsList.get(position);
            RestClient.get().muteUnmuteGroup(mPrefsManager.getUserId(), recentMsgsList.get(position).getId(),
                    recentMsgsList.get(position).getIs_muted().equals("1") ? "0" : "1", new Callback<CommonPojo>() {
                        @Override
                        public void success(CommonPojo commonPojo, Response response) {
                            try {
                                if (commonPojo.getSuccess().equals("1")) {
                                    if (chat.getIs_muted().equals("1")) {
                                        chat.setIs_muted("0");
                                    } else {
                                        chat.setIs_muted("1");
                                    }
                                    adapter.notifyDataSetChanged();

                                    getRecentMessages();
                                } else {
                                    Toast.makeText(MessagesActivity.this, commonPojo.getMsg(), Toast.LENGTH_SHORT).show();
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
        } else {
            cd.showNoInternetDialog();
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Paired with reportActivityStop in onStop, so analytics records each period the screen is
        // visible.
        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

    @Override
    public void onRefresh() {
        // Online, the spinner is stopped by the callbacks in getRecentMessages.
        if (cd.isConnectingToInternet()) {
            getRecentMessages();
        } else {
            // Offline, the spinner keeps turning for 2000 ms, then stops with a message; both are
            // skipped if the screen was paused in the meantime.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    if (!isActivityStopped) {
                        swipeLayout.setRefreshing(false);
                        Toast.makeText(MessagesActivity.this, "Error refreshing messages.. please check your internet connection.", Toast.LENGTH_LONG).show();
                    }
                }
            }, 2000);
        }
    }
}
