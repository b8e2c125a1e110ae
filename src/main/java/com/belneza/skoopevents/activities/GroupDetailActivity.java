/*
 * Shows a group's details: each onResume fetches the group over REST, then fills a list header
 * with the name and image, the list body with members, and a footer grid with attachments read
 * from the local database. An options dialog lets the user leave the group, toggle mute or, as
 * owner, edit the group. The group id and a mute flag come from Intent extras in onCreate, and
 * initialise must run before any request because the callbacks write into the views it looks up.
 * isAdmin is set by each successful fetch and picks the option list and index mapping the dialog
 * uses.
 */
package com.belneza.skoopevents.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.Display;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.adapters.AttachmentListAdapter;
import com.belneza.skoopevents.adapters.GroupMembersListAdapter;
import com.belneza.skoopevents.connection.ConnectionDetector;
import com.belneza.skoopevents.connection.RestClient;
import com.belneza.skoopevents.constants.EmBazaarConstants;
import com.belneza.skoopevents.pojo.Attachments;
import com.belneza.skoopevents.pojo.CommonPojo;
import com.belneza.skoopevents.pojo.GroupDetailPojo;
import com.belneza.skoopevents.pojo.GroupInfo;
import com.belneza.skoopevents.pojo.GroupMember;
import com.belneza.skoopevents.utilities.DatabaseHandler;
import com.belneza.skoopevents.utilities.MyGridView;
import com.belneza.skoopevents.utilities.PrefsManager;
import com.belneza.skoopevents.utilities.TransparentProgressDialog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class GroupDetailActivity extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private ConnectionDetector cd;
    private TransparentProgressDialog pDialog;
    private PrefsManager mPrefsManager;
    private DatabaseHandler handler;
    private Picasso picassoImageLoader;
    /**
     * Pixel size asked of the thumbnail service for the group image; the width is the shorter
     * screen side from getScreenWidth, the height a dimension resource.
     */
    private int imageWidth, imageHeight;
    /**
     * Filled on each options click from one of two string arrays; the dialog's switch assumes the
     * index order of whichever array is loaded.
     */
    private String[] chatOptionsGroup;

    private ListView lv_groupDetail;

    private ProgressBar pBar;
    private TextView tv_header, tv_groupName, tv_chatOptions;
    private ImageView iv_back, iv_groupImage;
    private MyGridView gv_attachments;

    private GroupMembersListAdapter adapter;

    /**
     * The adapter keeps this same list instance, so updates clear and refill it in place rather
     * than replacing the reference, followed by notifyDataSetChanged.
     */
    private List<GroupMember> groupMembersList = new ArrayList<GroupMember>();
    /**
     * Replaced by the database result on each successful fetch; the grid click handler indexes
     * into it by grid position, so it must match the adapter currently set on the grid.
     */
    private List<Attachments> attachmentsList = new ArrayList<Attachments>();

    /**
     * groupId stays empty when no extra is passed; mute holds the value sent on the next mute
     * request, flipped after each successful call.
     */
    private String groupId = "", mute = "0";
    /**
     * isActivityStopped lets fetch callbacks that arrive while the activity is paused skip
     * touching the views.
     */
    private boolean isAdmin = false, isActivityStopped = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_group_detail);

        mPrefsManager = new PrefsManager(GroupDetailActivity.this);
        cd = new ConnectionDetector(GroupDetailActivity.this);
        handler = new DatabaseHandler(GroupDetailActivity.this);
        pDialog = new TransparentProgressDialog(GroupDetailActivity.this);

        imageWidth = getScreenWidth();
        // The thumbnail height comes from a dimension resource, converted to pixels and truncated
        // to int.
        imageHeight = (int) getResources().getDimension(R.dimen.create_group_image_width);
        picassoImageLoader = Picasso.with(GroupDetailActivity.this);

        if (getIntent().getStringExtra("groupId") != null) {
            groupId = getIntent().getStringExtra("groupId");
        }

        if (getIntent().getStringExtra("mute") != null) {
            mute = getIntent().getStringExtra("mute");
            // The incoming flag is inverted so that mute already holds the value for the next
            // toggle: an extra of "0" stores "1", any other string stores "0".
            mute = mute.equals("0") ? "1" : "0";
        }

        initialise();
    }

    private void initialise() {

        pBar = (ProgressBar) findViewById(R.id.pBar);

        tv_header = (TextView) findViewById(R.id.tv_heading);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        iv_back.setVisibility(View.VISIBLE);

        lv_groupDetail = (ListView) findViewById(R.id.lv_groupDetail);

        // Header and footer are inflated separately and attached to the ListView, so the group
        // image, name and attachment grid scroll together with the member rows.
        View headerView = getLayoutInflater().inflate(R.layout.group_detail_header, null);
        iv_groupImage = (ImageView) headerView.findViewById(R.id.iv_groupImage);
        tv_groupName = (TextView) headerView.findViewById(R.id.tv_groupName);
        tv_chatOptions = (TextView) headerView.findViewById(R.id.tv_chatOptions);

        View footerView = getLayoutInflater().inflate(R.layout.group_detail_footer, null);
        gv_attachments = (MyGridView) footerView.findViewById(R.id.gv_attachments);

        // Headers must be added before setAdapter on older platform versions, which is why this
        // precedes the adapter line.
        lv_groupDetail.addHeaderView(headerView);
        lv_groupDetail.addFooterView(footerView);

        adapter = new GroupMembersListAdapter(GroupDetailActivity.this, groupMembersList);
        lv_groupDetail.setAdapter(adapter);

        tv_chatOptions.setOnClickListener(this);
        iv_back.setOnClickListener(this);
        gv_attachments.setOnItemClickListener(this);

        lv_groupDetail.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                try {
                    // Position 0 is the header view, so member i sits at position i + 1. A click
                    // on the header gives index -1 and a click on the footer gives index size;
                    // both throw and are swallowed by the catch. Clicking your own row does
                    // nothing because the ids match.
                    if (!groupMembersList.get(position - 1).getId().equals(mPrefsManager.getUserId())) {
                        startActivity(new Intent(GroupDetailActivity.this, UserProfileActivity.class).putExtra("user_id", groupMembersList.get(position - 1).getId()));
                        overridePendingTransition(0, 0);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

    }

    // ------------------ Webservice for getting group detail ----------------------------------//

    private void getGroupDetail() {
        // Without a connection only a dialog is shown; the progress bar and list visibility are
        // left as they were.
        if (cd.isConnectingToInternet()) {
            RestClient.get().getGroupDetail(mPrefsManager.getUserId(), groupId, new Callback<GroupDetailPojo>() {

                @Override
                public void success(GroupDetailPojo groupDetailPojo, Response response) {
                    // Skips all view updates if onPause has run since the request was sent.
                    if (!isActivityStopped) {
                        try {
                            // Any success value other than "1" leaves the views unchanged, but the
                            // code below still hides the progress bar and shows the list.
                            if (groupDetailPojo.getSuccess().equals("1")) {

                                GroupInfo groupInfo = groupDetailPojo.getGroup();

                                // Only the owner counts as admin; the flag is recomputed on every
                                // fetch, so ownership changes take effect on the next resume.
                                if (groupInfo.getOwner_id().equals(mPrefsManager.getUserId())) {
                                    isAdmin = true;
                                } else {
                                    isAdmin = false;
                                }

                                tv_header.setText(groupInfo.getName());
                                tv_groupName.setText(groupInfo.getName());

                                // The image is requested at the computed size through query
                                // parameters of a thumbnail script; zc and ar are passed
                                // unchanged.
                                picassoImageLoader.load("http://images.example/app_sfw/timthumb.php?src=uploads/group_images/" + groupInfo.getImage() + "&w=" + imageWidth + "&h=" + imageHeight + "&zc=1&ar=0").into(iv_groupImage);

                                groupMembersList.clear();
                                groupMembersList.addAll(groupDetailPojo.getMembers());
                                adapter.notifyDataSetChanged();

                                // Attachments come from the local database, not from the response,
                                // so only media already stored on this device appears in the grid.
                                attachmentsList = handler.getAttachmentsOfGroup(groupId);
                                gv_attachments.setAdapter(new AttachmentListAdapter(GroupDetailActivity.this, attachmentsList));
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        // The progress bar and list visibility are set after the try block so they
                        // change even when parsing throws or success is not "1".
                        if (pBar.getVisibility() == View.VISIBLE) {
                            pBar.setVisibility(View.GONE);
                        }

                        if (lv_groupDetail.getVisibility() == View.GONE) {
                            lv_groupDetail.setVisibility(View.VISIBLE);
                        }
                    }
                }

                @Override
                public void failure(RetrofitError error) {
                    // On failure the list is not made visible; only the progress bar is hidden and
                    // an error toast shown.
                    if (!isActivityStopped) {
                        if (pBar.getVisibility() == View.VISIBLE) {
                            pBar.setVisibility(View.GONE);
                        }

                        cd.showRetrofitErrorToast();
                    }
                }
            });

        } else {
            cd.showNoInternetDialog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Cleared before the request starts so that its callback is not dropped; every resume,
        // including a return from EditGroupActivity, triggers a fresh fetch.
        isActivityStopped = false;
        getGroupDetail();
    }

    @Override
    protected void onPause() {
        super.onPause();
        isActivityStopped = true;
        // Saves an empty group chat id in preferences whenever the screen is paused.
        mPrefsManager.saveInGroupChatGroupId("");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_chatOptions:
                try {
                    if (isAdmin) {
                        chatOptionsGroup = getResources().getStringArray(R.array.chat_options_group_admin);
                    } else {
                        chatOptionsGroup = getResources().getStringArray(R.array.chat_options_group);
                    }

                    AlertDialog.Builder builder = new AlertDialog.Builder(GroupDetailActivity.this);
                    builder.setItems(chatOptionsGroup, new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Admin indexes: 0 leave, 1 mute toggle, 2 edit, 3 dismiss. Non-admin
                            // indexes: 0 leave, 1 mute toggle, 2 dismiss. These depend on the
                            // order of the two string arrays.
                            if (isAdmin) {
                                switch (which) {
                                    case 0:
                                        deleteGroup();
                                        break;

                                    case 1:
                                        muteUnmuteGroup();
                                        break;

                                    case 2:
                                        startActivity(new Intent(GroupDetailActivity.this, EditGroupActivity.class).putExtra("group_id", groupId));
                                        overridePendingTransition(0, 0);
                                        break;

                                    case 3:
                                        dialog.dismiss();
                                        break;
                                }
                            } else {
                                switch (which) {
                                    case 0:
                                        deleteGroup();
                                        break;

                                    case 1:
                                        muteUnmuteGroup();
                                        break;

                                    case 2:
                                        dialog.dismiss();
                                        break;
                                }
                            }
                        }
                    });

                    AlertDialog alert = builder.create();
                    alert.show();
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;

            case R.id.iv_back:
                finish();
                overridePendingTransition(0, 0);
                break;
        }
    }

    // ------------------ Webservice for leaving group ----------------------------------//

    private void deleteGroup() {
        // Sends the leave request for the current user; the progress dialog blocks input until
        // either callback dismisses it.
        if (cd.isConnectingToInternet()) {
            pDialog.show();
            RestClient.get().leaveGroup(mPrefsManager.getUserId(), groupId, new Callback<CommonPojo>() {

                @Override
                public void success(CommonPojo commonPojo, Response response) {

                    try {
                        if (commonPojo.getSuccess().equals("1")) {
                            // After a successful leave the group's local messages are deleted
                            // before navigating, so the messages screen no longer shows them.
                            handler.deleteMessagesOfGroup(groupId);
                            Intent i = new Intent(GroupDetailActivity.this, MessagesActivity.class);
                            // On API 11 and up NEW_TASK plus CLEAR_TASK empties the back stack, so
                            // Back cannot return to this group's screen; older versions just push
                            // the new activity.
                            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
                                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            }
                            startActivity(i);
                            overridePendingTransition(0, 0);
                        } else {
                            Toast.makeText(GroupDetailActivity.this, commonPojo.getMsg(), Toast.LENGTH_SHORT).show();
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Dismissed after the try/catch so the dialog closes whether the request
                    // succeeded, returned an error message or threw while parsing.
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

    // ------------------ Webservice for Mute/Unmute group ----------------------------------//

    private void muteUnmuteGroup() {
        if (cd.isConnectingToInternet()) {
            pDialog.show();
            // Sends the current mute value; for example, when opened with extra "0", mute is "1",
            // so the first request sends "1".
            RestClient.get().muteUnmuteGroup(mPrefsManager.getUserId(), groupId, mute, new Callback<CommonPojo>() {

                @Override
                public void success(CommonPojo commonPojo, Response response) {

                    try {
                        if (commonPojo.getSuccess().equals("1")) {

                            // Flips the stored value only after the server confirms, so a failed
                            // request resends the same value next time. The toast reports the
                            // state that was just sent: a sent "0" gives the unmuted message.
                            if (mute.equals("0")) {
                                mute = "1";
                                Toast.makeText(GroupDetailActivity.this, "chat unmuted Successfully", Toast.LENGTH_SHORT).show();
                            } else {
                                mute = "0";
                                Toast.makeText(GroupDetailActivity.this, "chat muted Successfully", Toast.LENGTH_SHORT).show();
                            }

                        } else {
                            Toast.makeText(GroupDetailActivity.this, commonPojo.getMsg(), Toast.LENGTH_SHORT).show();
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
     * Returns the shorter side of the default display, whatever the orientation: 1080x1920 and
     * 1920x1080 both give 1080.
     */
    private int getScreenWidth() {

        WindowManager wm = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width = 0, height = 0;

        // Display.getSize exists from API 13; earlier versions fall back to the older getWidth and
        // getHeight calls.
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else {
            width = display.getWidth();
            height = display.getHeight();
        }

        return width >= height ? height : width;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        try {

            // The grid's own position indexes attachmentsList directly, since the grid has no
            // header. Type "2" opens the stored file in ShowFullPicActivity, type "3" hands it to
            // an external player, and any other type does nothing.
            if (attachmentsList.get(position).getType().equals("2")) {
                // The file path is the media base path constant joined with the stored filename;
                // if the file is gone from storage the user gets a dialog instead.
                if (new File(EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_PERSONAL_CHAT_MEDIA + attachmentsList.get(position).getFilename()).exists()) {
                    startActivity(new Intent(GroupDetailActivity.this, ShowFullPicActivity.class).putExtra("image_uri", EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_PERSONAL_CHAT_MEDIA + attachmentsList.get(position).getFilename()));
                } else {
                    showMediaDoesNotExistDialog();
                }
            } else if (attachmentsList.get(position).getType().equals("3")) {
                if (new File(EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_PERSONAL_CHAT_MEDIA + attachmentsList.get(position).getFilename()).exists()) {
                    Intent playVideoIntent = new Intent();
                    playVideoIntent.setAction(android.content.Intent.ACTION_VIEW);
                    playVideoIntent.setDataAndType(Uri.parse("file://" + EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_PERSONAL_CHAT_MEDIA + attachmentsList.get(position).getFilename()), "video/mp4");
                    startActivity(playVideoIntent);
                } else {
                    showMediaDoesNotExistDialog();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void showMediaDoesNotExistDialog() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(GroupDetailActivity.this);

        // Not cancelable, so the user must tap the only button to close it.
        alertDialogBuilder.setMessage("The file does not exist on your SD card!").setCancelable(false).setNegativeButton("Ok", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();

        // show it
        alertDialog.show();
    }
}
