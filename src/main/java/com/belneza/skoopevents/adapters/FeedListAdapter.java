/*
 * Binds a list of HeartBeatData feed posts to list rows and wires each row's taps, likes, votes,
 * video playback and sharing. getView inflates or reuses one layout that holds four sections. It
 * shows the section matching the post type ("1" status, "2" bazaar item, "3" event, "4" poll),
 * fills it through setStatus, setBazaarItem, setEventItem or setPollItem, and then calls
 * setClickListeners. Like and vote requests go through RestClient, and a successful reply replaces
 * the post in the caller's list through updateHeartBeatList, which rebinds the rows. getTitle and
 * retrieveLinks share the links field to turn URLs in status text into tappable spans, while the
 * video field and EmBazaarApplicationGlobal track the video started last.
 */
package com.belneza.skoopevents.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.Typeface;
import android.graphics.drawable.GradientDrawable;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.StyleSpan;
import android.util.Patterns;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.activities.BazaarDetailActivity;
import com.belneza.skoopevents.activities.ChatActivity;
import com.belneza.skoopevents.activities.EventDetailActivity;
import com.belneza.skoopevents.activities.LinksActivity;
import com.belneza.skoopevents.activities.PollDetailActivity;
import com.belneza.skoopevents.activities.StatusDetailActivity;
import com.belneza.skoopevents.activities.UserProfileActivity;
import com.belneza.skoopevents.connection.ConnectionDetector;
import com.belneza.skoopevents.connection.RestClient;
import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;
import com.belneza.skoopevents.pojo.HeartBeatData;
import com.belneza.skoopevents.pojo.LikeDislikePojo;
import com.belneza.skoopevents.utilities.CircleTransformation;
import com.belneza.skoopevents.utilities.PrefsManager;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * As a BaseAdapter, its getCount, getItem, getItemId and getView are what the hosting list calls.
 * Rows are recycled through the ViewHolder stored as each row's tag, so every bind must reset
 * whatever a previous post left behind.
 */
public class FeedListAdapter extends BaseAdapter {

    /**
     * Serves as the Context for inflating, image loading and resources, and as the starter of
     * every screen a row opens.
     */
    private Activity activity;
    /**
     * Reassigned each time a poll row is bound, so it only ever holds the options of the poll
     * bound most recently.
     */
    private JSONArray jArray;
    private PrefsManager mPrefsManager;
    private Picasso picassoImageLoader;
    private LayoutInflater layoutInflater;
    private ConnectionDetector cd;
    /**
     * The caller's own list, not a copy. updateHeartBeatList writes into it, so the caller sees
     * liked and voted posts change.
     */
    private List<HeartBeatData> heartBeatList;
    /**
     * imageWidth is the shorter screen side in pixels. It is used as both width and height of
     * every media view and as the requested image size. userImageWidth is the avatar size from
     * dimens, in pixels.
     */
    private int imageWidth, userImageWidth;
    /**
     * The VideoView started last from any row, also handed to EmBazaarApplicationGlobal.setVideo.
     */
    private VideoView video;
    /**
     * Scratch list filled by retrieveLinks and read right after by getTitle. Each fill clears it
     * first, so its content only belongs to the title being built at that moment.
     */
    private List<String> links = new ArrayList<String>();
    /**
     * Appended to every share message built in share, including the fallback text.
     */
    private String shareUrl = "";

    /**
     * Reads all sizes once. Because getScreenWidth returns the shorter side, the square media size
     * is the same in either orientation.
     */
    public FeedListAdapter(Activity activity, List<HeartBeatData> heartBeatList) {
        this.activity = activity;
        this.heartBeatList = heartBeatList;
        picassoImageLoader = Picasso.with(this.activity);
        layoutInflater = LayoutInflater.from(this.activity);
        imageWidth = getScreenWidth();
        // getDimension gives pixels for the current density, and the int cast truncates any
        // fraction.
        userImageWidth = (int) this.activity.getResources().getDimension(R.dimen.feed_listing_user_image_width);
        mPrefsManager = new PrefsManager(this.activity);
        cd = new ConnectionDetector(activity);
        shareUrl = activity.getResources().getString(R.string.share_url);
    }

    @Override
    public int getCount() {
        // One row per post. updateHeartBeatList replaces entries in place and never changes the
        // size.
        return heartBeatList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, boxed, rather than the post at that position.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Creates a row only when there is none to recycle; otherwise it takes the holder from the
     * tag. Every call then resets the like icon, the section visibility, the section content and
     * the listeners, because a recycled row still carries the previous post's state.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            convertView = layoutInflater.inflate(R.layout.feedslistcontents, null);



            holder.ll_statusLayout = (LinearLayout) convertView.findViewById(R.id.ll_statusLayout);
            holder.ll_likeLayout = (LinearLayout) convertView.findViewById(R.id.ll_like);
            holder.ll_parent = (LinearLayout) convertView.findViewById(R.id.ll_parent);
            holder.ll_feedPollLayout = (LinearLayout) convertView.findViewById(R.id.ll_feedPollLayout);
            holder.ll_addPollOptionsLayout = (LinearLayout) convertView.findViewById(R.id.ll_addPollOptions);

            holder.rl_listWhite = (RelativeLayout) convertView.findViewById(R.id.rl_listWhite);
            holder.rl_feedLayout = (RelativeLayout) convertView.findViewById(R.id.rl_feedLayout);
            holder.rl_feedEventLayout = (RelativeLayout) convertView.findViewById(R.id.rl_feedEventLayout);
            holder.rl_statusVideoLayout = (RelativeLayout) convertView.findViewById(R.id.rl_statusVideoLayout);
            holder.rl_itemVideoLayout = (RelativeLayout) convertView.findViewById(R.id.rl_itemVideoLayout);
            holder.rl_itemOverlayLayout = (RelativeLayout) convertView.findViewById(R.id.rl_itemOverlayLayout);
            holder.topBar = (RelativeLayout) convertView.findViewById(R.id.topbar);

            holder.iv_userPicStatus = (ImageView) convertView.findViewById(R.id.iv_userPicStatus);
            holder.iv_userPicItem = (ImageView) convertView.findViewById(R.id.iv_userPicItem);
            holder.iv_itemPic = (ImageView) convertView.findViewById(R.id.iv_itemPic);
            holder.iv_like = (ImageView) convertView.findViewById(R.id.iv_like);
            holder.iv_comment = (ImageView) convertView.findViewById(R.id.iv_comment);
            holder.iv_share = (ImageView) convertView.findViewById(R.id.iv_share);
            holder.iv_statusImage = (ImageView) convertView.findViewById(R.id.iv_statusImage);
            holder.iv_eventImage = (ImageView) convertView.findViewById(R.id.iv_eventImage);
            holder.iv_statusVideoPlay = (ImageView) convertView.findViewById(R.id.iv_statusVideoplay);
            holder.iv_itemVideoPlay = (ImageView) convertView.findViewById(R.id.iv_itemVideoPlay);
            holder.iv_contact = (ImageView) convertView.findViewById(R.id.iv_contact);
            holder.iv_statusThumbnail = (ImageView) convertView.findViewById(R.id.iv_statusThumbnail);
            holder.iv_itemThumbnail = (ImageView) convertView.findViewById(R.id.iv_itemThumbnail);
            holder.iv_eventContact = (ImageView) convertView.findViewById(R.id.iv_eventContact);
            holder.iv_statusTrending = (ImageView) convertView.findViewById(R.id.iv_statusTrending);
            holder.iv_eventTrending = (ImageView) convertView.findViewById(R.id.iv_eventTrending);
            holder.iv_itemTrending = (ImageView) convertView.findViewById(R.id.iv_itemTrending);
            holder.iv_userPicPoll = (ImageView) convertView.findViewById(R.id.iv_userPicPoll);
            holder.iv_pollTrending = (ImageView) convertView.findViewById(R.id.iv_pollTrending);

            holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
            // Lets the ClickableSpan links and the Read More span built by getTitle receive taps;
            // set once per inflated row.
            holder.tv_status.setMovementMethod(LinkMovementMethod.getInstance());

            holder.tv_usernameStatus = (TextView) convertView.findViewById(R.id.tv_usernameStatus);
            holder.tv_statusLikes = (TextView) convertView.findViewById(R.id.tv_statusLikes);
            holder.tv_statusComments = (TextView) convertView.findViewById(R.id.tv_statusComments);
            holder.tv_statusPostedTime = (TextView) convertView.findViewById(R.id.tv_statusPostedTime);
            holder.tv_usernameItem = (TextView) convertView.findViewById(R.id.tv_usernameItem);
            holder.tv_itemName = (TextView) convertView.findViewById(R.id.tv_itemName);
            holder.tv_likeCommentItem = (TextView) convertView.findViewById(R.id.tv_likeCommentItem);
            holder.tv_itemPostedTime = (TextView) convertView.findViewById(R.id.tv_itemPostedTime);
            holder.tv_itemPrice = (TextView) convertView.findViewById(R.id.tv_itemPrice);
            holder.tv_itemRentTime = (TextView) convertView.findViewById(R.id.tv_itemRentTime);
            holder.tv_itemTradeFor = (TextView) convertView.findViewById(R.id.tv_itemTradeFor);
            holder.tv_cat = (TextView) convertView.findViewById(R.id.tv_cat);
            holder.tv_eventDate = (TextView) convertView.findViewById(R.id.tv_eventdate);
            holder.tv_eventTime = (TextView) convertView.findViewById(R.id.tv_time);
            holder.tv_eventDesc = (TextView) convertView.findViewById(R.id.tv_eventdesc);
            holder.tv_eventMonth = (TextView) convertView.findViewById(R.id.tv_eventmonth);
            holder.tv_eventTitle = (TextView) convertView.findViewById(R.id.tv_eventtitle);
            holder.tv_usernameEvent = (TextView) convertView.findViewById(R.id.tv_usernameevent);
            holder.tv_eventLikeComment = (TextView) convertView.findViewById(R.id.tv_eventLikeComment);
            holder.tv_count = (TextView) convertView.findViewById(R.id.tv_count);
            holder.tv_usernamePoll = (TextView) convertView.findViewById(R.id.tv_usernamePoll);
            holder.tv_pollPostedTime = (TextView) convertView.findViewById(R.id.tv_pollPostedTime);
            holder.tv_questions = (TextView) convertView.findViewById(R.id.tv_pollQuestion);
            holder.tv_likeCommentPoll = (TextView) convertView.findViewById(R.id.tv_pollLikesComments);

            holder.vv_statusVideo = (VideoView) convertView.findViewById(R.id.vv_statusVideo);
            holder.vv_itemVideo = (VideoView) convertView.findViewById(R.id.vv_itemVideo);

            holder.pBar = (ProgressBar) convertView.findViewById(R.id.pBar);
            holder.itempBar = (ProgressBar) convertView.findViewById(R.id.itempBar);

            // Square sizing happens only when the row is created, since recycled rows keep these
            // params. Example: on a 1080 by 1920 screen the status image, item image, event image
            // and both video frames all become 1080 by 1080.
            holder.iv_statusImage.getLayoutParams().width = imageWidth;
            holder.iv_statusImage.getLayoutParams().height = imageWidth;

            holder.iv_itemPic.getLayoutParams().width = imageWidth;
            holder.iv_itemPic.getLayoutParams().height = imageWidth;

            holder.iv_eventImage.getLayoutParams().width = imageWidth;
            holder.iv_eventImage.getLayoutParams().height = imageWidth;

            holder.rl_statusVideoLayout.getLayoutParams().width = imageWidth;
            holder.rl_statusVideoLayout.getLayoutParams().height = imageWidth;

            holder.rl_itemVideoLayout.getLayoutParams().width = imageWidth;
            holder.rl_itemVideoLayout.getLayoutParams().height = imageWidth;

            // Stored so the else branch can get the holder back when this view is recycled.
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // The drawable id is also stored as the view's tag. The like click reads this tag, not the
        // post, to decide between like and dislike.
        if (heartBeatList.get(position).getLiked().equals("1")) {
            holder.iv_like.setImageResource(R.drawable.btn_like_pressed);
            holder.iv_like.setTag(R.drawable.btn_like_pressed);
        } else {
            holder.iv_like.setImageResource(R.drawable.btn_like_normal);
            holder.iv_like.setTag(R.drawable.btn_like_normal);
        }

        // Each known type makes exactly one of the four sections visible. A type outside "1" to
        // "4" changes no visibility and binds nothing, so a recycled row keeps what it last
        // showed.
        if (heartBeatList.get(position).getType().equals("1")) {
            holder.rl_feedLayout.setVisibility(View.GONE);
            holder.rl_feedEventLayout.setVisibility(View.GONE);
            holder.ll_feedPollLayout.setVisibility(View.GONE);
            holder.ll_statusLayout.setVisibility(View.VISIBLE);
            // ........For status
            setStatus(heartBeatList.get(position), holder);
        } else if (heartBeatList.get(position).getType().equals("2")) {
            holder.ll_statusLayout.setVisibility(View.GONE);
            holder.rl_feedEventLayout.setVisibility(View.GONE);
            holder.ll_feedPollLayout.setVisibility(View.GONE);
            holder.rl_feedLayout.setVisibility(View.VISIBLE);
            // .......For bazaar item
            setBazaarItem(heartBeatList.get(position), holder);
        } else if (heartBeatList.get(position).getType().equals("3")) {
            holder.ll_statusLayout.setVisibility(View.GONE);
            holder.rl_feedLayout.setVisibility(View.GONE);
            holder.ll_feedPollLayout.setVisibility(View.GONE);
            holder.rl_feedEventLayout.setVisibility(View.VISIBLE);
            // ........For event item
            setEventItem(heartBeatList.get(position), holder);
        } else if (heartBeatList.get(position).getType().equals("4")) {
            holder.ll_statusLayout.setVisibility(View.GONE);
            holder.rl_feedLayout.setVisibility(View.GONE);
            holder.rl_feedEventLayout.setVisibility(View.GONE);
            holder.ll_feedPollLayout.setVisibility(View.VISIBLE);
            // ........For poll_item
            setPollItem(heartBeatList.get(position), holder, position);
        }

        // Runs on every bind to replace the listeners of the previous post, since each listener
        // captures this row's post and position.
        setClickListeners(heartBeatList.get(position), holder, position);

        return convertView;
    }

    /**
     * Every listener closes over heartBeatData, holder and pos, so it acts on the post bound now.
     * Rebinding a recycled row overwrites all of them.
     */
    private void setClickListeners(final HeartBeatData heartBeatData,
                                   final ViewHolder holder, final int pos) {
        holder.ll_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                try {
                    Intent i = null;
                    // For a type other than "1" to "4", i stays null and putExtra throws. The
                    // catch prints the exception, so the tap opens nothing.
                    if (heartBeatData.getType().equals("1")) {
                        i = new Intent(activity, StatusDetailActivity.class);
                    } else if (heartBeatData.getType().equals("2")) {
                        i = new Intent(activity, BazaarDetailActivity.class);
                    } else if (heartBeatData.getType().equals("3")) {
                        i = new Intent(activity, EventDetailActivity.class);
                    } else if (heartBeatData.getType().equals("4")) {
                        i = new Intent(activity, PollDetailActivity.class);
                    }
                    i.putExtra("post_id", heartBeatData.getId());
                    activity.startActivity(i);
                    // Zero for both animation resources turns off the transition; the same call
                    // follows every startActivity in this adapter.
                    activity.overridePendingTransition(0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });

        holder.iv_statusVideoPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The field and the global both refer to the player started last. The completion
                // listeners hide their own row's player.
                video = holder.vv_statusVideo;
                EmBazaarApplicationGlobal.setVideo(video);
                // The progress bar stays up until onPrepared hides it together with the thumbnail.
                holder.iv_statusVideoPlay.setVisibility(View.GONE);
                holder.pBar.setVisibility(View.VISIBLE);
                video.setVisibility(View.VISIBLE);
                video.start();
            }
        });


        // On completion the row goes back to the idle video look that setStatus sets for a video
        // post: thumbnail and play button shown, bar and video hidden.
        holder.vv_statusVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                holder.iv_statusThumbnail.setVisibility(View.VISIBLE);
                holder.iv_statusVideoPlay.setVisibility(View.VISIBLE);
                holder.pBar.setVisibility(View.GONE);
                holder.vv_statusVideo.setVisibility(View.GONE);
            }
        });


        // Same flow as the status video, except the item overlay is also hidden while playing and
        // brought back on completion.
        holder.iv_itemVideoPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                video = holder.vv_itemVideo;
                EmBazaarApplicationGlobal.setVideo(video);
                holder.iv_itemVideoPlay.setVisibility(View.GONE);
                holder.rl_itemOverlayLayout.setVisibility(View.GONE);
                holder.itempBar.setVisibility(View.VISIBLE);
                video.setVisibility(View.VISIBLE);
                video.start();
            }
        });


        holder.vv_itemVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                holder.iv_itemThumbnail.setVisibility(View.VISIBLE);
                holder.iv_itemVideoPlay.setVisibility(View.VISIBLE);
                holder.rl_itemOverlayLayout.setVisibility(View.VISIBLE);
                holder.itempBar.setVisibility(View.GONE);
                holder.vv_itemVideo.setVisibility(View.GONE);
            }
        });


        // Fires once the source is ready to play. The thumbnail covers the video until then.
        holder.vv_itemVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                holder.iv_itemThumbnail.setVisibility(View.GONE);
                holder.itempBar.setVisibility(View.GONE);
            }
        });


        holder.vv_statusVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                holder.iv_statusThumbnail.setVisibility(View.GONE);
                holder.pBar.setVisibility(View.GONE);
            }
        });



        holder.iv_userPicItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // No profile opens when the poster's id equals the user id stored in PrefsManager.
                if (!heartBeatData.getUser_id().equals(mPrefsManager.getUserId())) {
                    Intent i = new Intent(activity, UserProfileActivity.class);
                    i.putExtra("user_id", heartBeatData.getUser_id());
                    activity.startActivity(i);
                    activity.overridePendingTransition(0, 0);
                }
            }
        });



        holder.iv_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a chat with the poster. setBazaarItem hides this button when the poster's
                // id matches the stored user id.
                Intent i = new Intent(activity, ChatActivity.class);
                i.putExtra("friend_id", heartBeatData.getUser_id());
                i.putExtra("username", heartBeatData.getUsername());
                activity.startActivity(i);
                activity.overridePendingTransition(0, 0);
            }
        });

        holder.iv_eventContact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same chat start as the bazaar contact button. setEventItem hides this one for
                // the user's own events.
                Intent i = new Intent(activity, ChatActivity.class);
                i.putExtra("friend_id", heartBeatData.getUser_id());
                i.putExtra("username", heartBeatData.getUsername());
                activity.startActivity(i);
                activity.overridePendingTransition(0, 0);
            }
        });

        holder.iv_userPicStatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!heartBeatData.getUser_id().equals(mPrefsManager.getUserId())) {
                    Intent i = new Intent(activity, UserProfileActivity.class);
                    i.putExtra("user_id", heartBeatData.getUser_id());
                    activity.startActivity(i);
                    activity.overridePendingTransition(0, 0);
                }
            }
        });

        holder.iv_userPicPoll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same profile rule as the status and item avatars.
                if (!heartBeatData.getUser_id().equals(mPrefsManager.getUserId())) {
                    Intent i = new Intent(activity, UserProfileActivity.class);
                    i.putExtra("user_id", heartBeatData.getUser_id());
                    activity.startActivity(i);
                    activity.overridePendingTransition(0, 0);
                }
            }
        });

        holder.iv_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, a tap only shows the dialog; the icon and the post stay unchanged.
                if (cd.isConnectingToInternet()) {
                    // Disabled until the request ends, so a second tap cannot send another request
                    // while one is pending.
                    holder.iv_like.setEnabled(false);
                    // The icon flips before the request returns. Only the image changes here; the
                    // tag keeps the old state until the failure handler or a rebind sets it.
                    if ((int) holder.iv_like.getTag() == R.drawable.btn_like_pressed) {
                        holder.iv_like.setImageResource(R.drawable.btn_like_normal);
                        RestClient.get().disLikeFeed(mPrefsManager.getUserId(), heartBeatData.getId(), heartBeatData.getType()
                                , EmBazaarApplicationGlobal.getGMT(), new Callback<LikeDislikePojo>() {
                            @Override
                            public void failure(RetrofitError error) {
                                // Puts back the pressed icon and tag so the row matches the post
                                // again, then reports the error.
                                holder.iv_like.setEnabled(true);
                                holder.iv_like.setImageResource(R.drawable.btn_like_pressed);
                                holder.iv_like.setTag(R.drawable.btn_like_pressed);
                                cd.showRetrofitErrorToast();
                            }

                            @Override
                            public void success(LikeDislikePojo likeDislikePojo, Response response) {
                                // When success is "1", updateHeartBeatList replaces the post and
                                // rebinds the row, which sets icon and tag from the new getLiked
                                // value.
                                updateHeartBeatList(likeDislikePojo, pos);
                                holder.iv_like.setEnabled(true);
                            }
                        });
                    } else {
                        holder.iv_like.setImageResource(R.drawable.btn_like_pressed);
                        RestClient.get().likeFeed(mPrefsManager.getUserId(), heartBeatData.getId(), heartBeatData.getType()
                                , EmBazaarApplicationGlobal.getGMT(), new Callback<LikeDislikePojo>() {
                            @Override
                            public void success(LikeDislikePojo likeDislikePojo, Response response) {
                                updateHeartBeatList(likeDislikePojo, pos);
                                holder.iv_like.setEnabled(true);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // Puts back the normal icon and tag, the mirror of the dislike
                                // failure handler.
                                holder.iv_like.setEnabled(true);
                                holder.iv_like.setImageResource(R.drawable.btn_like_normal);
                                holder.iv_like.setTag(R.drawable.btn_like_normal);
                                cd.showRetrofitErrorToast();
                            }
                        });
                    }
                } else {
                    cd.showNoInternetDialog();
                }
            }
        });

        holder.iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Uses the post captured at bind time, so the text matches what the row shows.
                share(heartBeatData);
            }
        });
    }

    /**
     * Replaces the row's item with the post from the server only when success is "1". It then
     * re-applies admin_post and trending of the item it replaces. The list is the one given to the
     * constructor, so the caller's list changes too. Any exception here is printed and the row is
     * left unchanged.
     */
    protected void updateHeartBeatList(LikeDislikePojo likeDislikePojo, int position) {
        try {
            if (likeDislikePojo.getSuccess().equals("1")) {
                HeartBeatData heartBeatData = likeDislikePojo.getPost();
                // Both flags are taken from the list entry being replaced, so the reply's own
                // values for them are overwritten.
                heartBeatData.setAdmin_post(heartBeatList.get(position).getAdmin_post());
                heartBeatData.setTrending(heartBeatList.get(position).getTrending());
                heartBeatList.set(position, heartBeatData);
                // Rebinds the visible rows, which is what refreshes the like icon, the counts and
                // the poll percentages.
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks one media kind, then lays out text and media depending on whether the title is empty.
     * Any exception stops binding at that point and is printed, and the views not yet reached keep
     * what the recycled row had.
     */
    private void setStatus(HeartBeatData heartBeatData, ViewHolder holder) {
        try {

            // Requests a square avatar of userImageWidth pixels by adding w, h and zc=1 as
            // '&'-joined parameters, then crops it to a circle. dp_big shows until the image
            // loads.
            picassoImageLoader
                    .load(heartBeatData.getUimage() + "&w=" + userImageWidth + "&h="
                            + userImageWidth + "&zc=1")
                    .placeholder(R.drawable.dp_big).transform(new CircleTransformation())
                    .into(holder.iv_userPicStatus);

            holder.tv_usernameStatus.setText(heartBeatData.getUsername());
            holder.tv_statusPostedTime.setText(heartBeatData.getTime_since());
            holder.tv_statusLikes.setText(heartBeatData.getLike_count() + " Likes");
            holder.tv_statusComments.setText(heartBeatData.getComments() + " Comments");
            // The admin flag wins over trending: any admin_post other than "0" shows the admin
            // badge even when trending is "1". With neither flag the badge is removed.
            if (!heartBeatData.getAdmin_post().equals("0")) {
                holder.iv_statusTrending.setVisibility(View.VISIBLE);
                holder.iv_statusTrending.setImageResource(R.drawable.adminpost);
            } else if (heartBeatData.getTrending().equals("1")) {
                holder.iv_statusTrending.setVisibility(View.VISIBLE);
                holder.iv_statusTrending.setImageResource(R.drawable.trending);
            } else {
                holder.iv_statusTrending.setVisibility(View.GONE);
            }

            // Media kind by priority: 1 image, 2 video, 3 check-in, 0 none. A post with both
            // images and a video counts as 1, so only its first image shows.
            int number = 0;
            if (heartBeatData.getImages().size() > 0) {
                number = 1;
            } else if (!heartBeatData.getVideo().equals("")) {
                number = 2;
            } else if (!heartBeatData.getCheckin_loc_name().equals("")) {
                number = 3;
            }


            // With a title, the text is always shown along with the media kind picked. Only the
            // check-in case passes the location name, so getTitle can bold it.
            if (!heartBeatData.getTitle().equals("")) {
                if (number == 1) {
                    holder.iv_statusImage.setVisibility(View.VISIBLE);
                    holder.rl_statusVideoLayout.setVisibility(View.GONE);
                    holder.tv_status.setVisibility(View.VISIBLE);
                    holder.tv_status.setText(getTitle(heartBeatData, ""), TextView.BufferType.SPANNABLE);

                    picassoImageLoader
                            .load(heartBeatData.getImages().get(0) + "&w=" + imageWidth + "&h=" + imageWidth
                                    + "&zc=1").placeholder(R.drawable.img_place)
                            .into(holder.iv_statusImage);

                } else if (number == 2) {
                    holder.iv_statusImage.setVisibility(View.GONE);
                    holder.rl_statusVideoLayout.setVisibility(View.VISIBLE);
                    // Resets the video area to its idle look, since the recycled row may have been
                    // playing or may have finished a video.
                    holder.iv_statusVideoPlay.setVisibility(View.VISIBLE);
                    holder.iv_statusThumbnail.setVisibility(View.VISIBLE);
                    holder.vv_statusVideo.setVisibility(View.GONE);
                    holder.pBar.setVisibility(View.GONE);
                    holder.tv_status.setVisibility(View.VISIBLE);
                    holder.tv_status.setText(getTitle(heartBeatData, ""), TextView.BufferType.SPANNABLE);
                    picassoImageLoader
                            .load(heartBeatData.getThumb() + "&w=" + imageWidth + "&h=" + imageWidth
                                    + "&zc=1").placeholder(R.drawable.defaultthumnail)
                            .into(holder.iv_statusThumbnail);
                    // Only the source is set here; playback starts from the play button listener.
                    holder.vv_statusVideo.setVideoURI(Uri.parse(heartBeatData.getVideo()));


                } else if (number == 3) {
                    holder.iv_statusImage.setVisibility(View.GONE);
                    holder.rl_statusVideoLayout.setVisibility(View.GONE);
                    holder.tv_status.setVisibility(View.VISIBLE);
                    holder.tv_status.setText(getTitle(heartBeatData, heartBeatData.getCheckin_loc_name()), TextView.BufferType.SPANNABLE);

                } else {
                    holder.iv_statusImage.setVisibility(View.GONE);
                    holder.rl_statusVideoLayout.setVisibility(View.GONE);
                    holder.tv_status.setVisibility(View.VISIBLE);
                    holder.tv_status.setText(getTitle(heartBeatData, ""), TextView.BufferType.SPANNABLE);
                }

            } else {
                // Without a title, the text view is hidden for image and video posts. It still
                // shows for check-ins and for posts with no media, where getTitle builds from the
                // empty title.
                switch (number) {
                    case 0:
                        holder.iv_statusImage.setVisibility(View.GONE);
                        holder.rl_statusVideoLayout.setVisibility(View.GONE);
                        holder.tv_status.setVisibility(View.VISIBLE);
                        holder.tv_status.setText(getTitle(heartBeatData, ""), TextView.BufferType.SPANNABLE);
                        break;

                    case 1:
                        holder.iv_statusImage.setVisibility(View.VISIBLE);
                        holder.rl_statusVideoLayout.setVisibility(View.GONE);
                        holder.tv_status.setVisibility(View.GONE);
                        picassoImageLoader
                                .load(heartBeatData.getImages().get(0) + "&w=" + imageWidth + "&h=" + imageWidth
                                        + "&zc=1").placeholder(R.drawable.img_place)
                                .into(holder.iv_statusImage);

                        break;

                    case 2:
                        holder.iv_statusImage.setVisibility(View.GONE);
                        holder.rl_statusVideoLayout.setVisibility(View.VISIBLE);
                        holder.iv_statusVideoPlay.setVisibility(View.VISIBLE);
                        holder.iv_statusThumbnail.setVisibility(View.VISIBLE);
                        holder.vv_statusVideo.setVisibility(View.GONE);
                        holder.pBar.setVisibility(View.GONE);
                        holder.tv_status.setVisibility(View.GONE);
                        picassoImageLoader
                                .load(heartBeatData.getThumb() + "&w=" + imageWidth + "&h=" + imageWidth
                                        + "&zc=1").placeholder(R.drawable.defaultthumnail)
                                .into(holder.iv_statusThumbnail);
                        holder.vv_statusVideo.setVideoURI(Uri.parse(heartBeatData.getVideo()));



                        break;

                    case 3:
                        holder.iv_statusImage.setVisibility(View.GONE);
                        holder.rl_statusVideoLayout.setVisibility(View.GONE);
                        holder.tv_status.setVisibility(View.VISIBLE);
                        holder.tv_status.setText(getTitle(heartBeatData, heartBeatData.getCheckin_loc_name()), TextView.BufferType.SPANNABLE);
                        break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the bazaar section: poster, counts, contact button, badge, either a video thumbnail or
     * the first image, then the category banner and price. An exception, such as an empty image
     * list on a post without video, is printed and skips everything after it, including the
     * category part.
     */
    private void setBazaarItem(HeartBeatData heartBeatData, ViewHolder holder) {
        try {
            // The top bar's background is cast so its fill colour can be set per category below.
            // If it is a different drawable type, the cast throws and nothing in this method is
            // bound.
            GradientDrawable bgShape = (GradientDrawable) holder.topBar.getBackground();
            picassoImageLoader
                    .load(heartBeatData.getUimage() + "&w=" + userImageWidth + "&h=" + userImageWidth + "&zc=1")
                    .placeholder(R.drawable.dp_big)
                    .transform(new CircleTransformation()).into(holder.iv_userPicItem);

            holder.tv_usernameItem.setText("by " + heartBeatData.getUsername());
            holder.tv_itemPostedTime.setText(heartBeatData.getTime_since());
            holder.tv_itemName.setText(heartBeatData.getTitle());
            holder.tv_likeCommentItem.setText(
                    heartBeatData.getLike_count() + " likes" + "   " + heartBeatData.getComments() + " comments");


            // The contact button is hidden on the user's own items, compared with the stored user
            // id.
            if (heartBeatData.getUser_id().equals(mPrefsManager.getUserId())) {
                holder.iv_contact.setVisibility(View.GONE);
            } else {
                holder.iv_contact.setVisibility(View.VISIBLE);
            }

            if (!heartBeatData.getAdmin_post().equals("0")) {
                holder.iv_itemTrending.setVisibility(View.VISIBLE);
                holder.iv_itemTrending.setImageResource(R.drawable.adminpost);
            } else if (heartBeatData.getTrending().equals("1")) {
                holder.iv_itemTrending.setVisibility(View.VISIBLE);
                holder.iv_itemTrending.setImageResource(R.drawable.trending);
            } else {
                holder.iv_itemTrending.setVisibility(View.GONE);
            }

            // A value made only of whitespace counts as no video here, while setStatus tests only
            // for the empty string.
            if (!heartBeatData.getVideo().trim().isEmpty()) {
                holder.rl_itemVideoLayout.setVisibility(View.VISIBLE);
                holder.iv_itemThumbnail.setVisibility(View.VISIBLE);
                holder.vv_itemVideo.setVisibility(View.GONE);
                holder.iv_itemPic.setVisibility(View.GONE);
                holder.iv_itemVideoPlay.setVisibility(View.VISIBLE);
                holder.itempBar.setVisibility(View.GONE);
                holder.rl_itemOverlayLayout.setVisibility(View.VISIBLE);
                picassoImageLoader
                        .load(heartBeatData.getThumb() + "&w=" + imageWidth + "&h=" + imageWidth
                                + "&zc=1").placeholder(R.drawable.defaultthumnail)
                        .into(holder.iv_itemThumbnail);

                holder.vv_itemVideo.setVideoURI(Uri.parse(heartBeatData.getVideo()));
            } else {
                holder.rl_itemVideoLayout.setVisibility(View.GONE);
                holder.iv_itemPic.setVisibility(View.VISIBLE);
                holder.rl_itemOverlayLayout.setVisibility(View.VISIBLE);
                // Without a video the first image is required. Calling get(0) on an empty list
                // throws and ends this method.
                picassoImageLoader
                        .load(heartBeatData.getImages().get(0) + "&w=" + imageWidth + "&h=" + imageWidth
                                + "&zc=1").placeholder(R.drawable.img_place)
                        .into(holder.iv_itemPic);

            }

            // The sub type picks the colour, the label, and which of price, rent period and trade
            // text show: "1" sale, "2" rent, "3" trade, and anything else free.
            if (heartBeatData.getSub_type().equals("1")) {
                bgShape.setColor(activity.getResources().getColor(R.color.orange_color));
                holder.tv_cat.setText("FOR SALE");
                holder.tv_itemRentTime.setVisibility(View.GONE);
                holder.tv_itemTradeFor.setVisibility(View.GONE);
                holder.tv_itemPrice.setVisibility(View.VISIBLE);
                // Adds a dollar sign unless the price already contains a dollar or rupee sign.
                // Example: "25" shows as "$25", while "₹25" stays as it is.
                if (heartBeatData.getPrice().contains("$") || heartBeatData.getPrice().contains("₹")) {
                    holder.tv_itemPrice.setText(heartBeatData.getPrice());
                } else {
                    holder.tv_itemPrice.setText("$" + heartBeatData.getPrice());
                }
            } else if (heartBeatData.getSub_type().equals("2")) {
                bgShape.setColor(activity.getResources().getColor(R.color.green_color));
                holder.tv_cat.setText("FOR RENT");
                holder.tv_itemRentTime.setVisibility(View.VISIBLE);
                holder.tv_itemRentTime.setText(heartBeatData.getRent_type());
                holder.tv_itemTradeFor.setVisibility(View.GONE);
                holder.tv_itemPrice.setVisibility(View.VISIBLE);
                if (heartBeatData.getPrice().contains("$") || heartBeatData.getPrice().contains("₹")) {
                    holder.tv_itemPrice.setText(heartBeatData.getPrice());
                } else {
                    holder.tv_itemPrice.setText("$" + heartBeatData.getPrice());
                }
            } else if (heartBeatData.getSub_type().equals("3")) {
                bgShape.setColor(activity.getResources().getColor(R.color.pink_color));
                holder.tv_cat.setText("FOR TRADE");
                holder.tv_itemRentTime.setVisibility(View.GONE);
                holder.tv_itemTradeFor.setVisibility(View.VISIBLE);
                holder.tv_itemPrice.setVisibility(View.GONE);
                holder.tv_itemTradeFor.setText("Trade For " + heartBeatData.getTrade_for());
            } else {
                bgShape.setColor(activity.getResources().getColor(R.color.purple_color));
                holder.tv_cat.setText("FOR FREE");
                holder.tv_itemRentTime.setVisibility(View.GONE);
                holder.tv_itemTradeFor.setVisibility(View.GONE);
                holder.tv_itemPrice.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Fills the event section. The event image loads last, so a missing image leaves every text
     * field already set.
     */
    private void setEventItem(HeartBeatData heartBeatData, ViewHolder holder) {
        try {
            // Resets the card background to a white fill and a 1 pixel white stroke on each bind.
            GradientDrawable bgShape = (GradientDrawable) holder.rl_listWhite.getBackground();
            bgShape.setColor(Color.parseColor("#FFFFFF"));
            bgShape.setStroke(1, Color.parseColor("#FFFFFF"));

            if (heartBeatData.getUser_id().equals(mPrefsManager.getUserId())) {
                holder.iv_eventContact.setVisibility(View.GONE);
            } else {
                holder.iv_eventContact.setVisibility(View.VISIBLE);
            }

            if (!heartBeatData.getAdmin_post().equals("0")) {
                holder.iv_eventTrending.setVisibility(View.VISIBLE);
                holder.iv_eventTrending.setImageResource(R.drawable.adminpost);
            } else if (heartBeatData.getTrending().equals("1")) {
                holder.iv_eventTrending.setVisibility(View.VISIBLE);
                holder.iv_eventTrending.setImageResource(R.drawable.trending);
            } else {
                holder.iv_eventTrending.setVisibility(View.GONE);
            }

            holder.tv_count.setText(heartBeatData.getTotal_attending() + " attending");
            // Day and month both come from event_date, through getDate and getMonth. An
            // unparseable date shows both as empty text.
            holder.tv_eventDate.setText(getDate(heartBeatData.getEvent_date()));

            // Without an end time only the start shows; with one, start and end are joined by " -
            // ". The post's time zone goes on a second line in both cases.
            if (heartBeatData.getEvent_end_t().isEmpty()) {
                holder.tv_eventTime.setText(heartBeatData.getEvent_t() + "\n" + heartBeatData.getPost_time_zone());
            } else {
                holder.tv_eventTime.setText(heartBeatData.getEvent_t() + " - " + heartBeatData.getEvent_end_t() + "\n" + heartBeatData.getPost_time_zone());
            }
            holder.tv_eventMonth.setText(getMonth(heartBeatData.getEvent_date()));
            holder.tv_eventDesc.setText(heartBeatData.getDescription());
            holder.tv_usernameEvent.setText("by " + heartBeatData.getUsername());
            holder.tv_eventTitle.setText(heartBeatData.getTitle());
            holder.tv_eventLikeComment.setText(heartBeatData.getLike_count() + " Likes" + "  " + heartBeatData.getComments() + " Comments");
            // Requires at least one image; an empty list throws here and only the image is left
            // unbound.
            picassoImageLoader
                    .load(heartBeatData.getImages().get(0) + "&w=" + imageWidth + "&h=" + imageWidth
                            + "&zc=1").placeholder(R.drawable.img_place)
                    .into(holder.iv_eventImage);
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Fills the poll section and rebuilds one option view per entry of the JSON array stored in
     * the post's description. Each option view is tappable and votes for its own 1-based option
     * number.
     */
    private void setPollItem(final HeartBeatData heartBeatData, final ViewHolder holder, final int position) {
        try {
            picassoImageLoader
                    .load(heartBeatData.getUimage() + "&w=" + userImageWidth + "&h=" + userImageWidth + "&zc=1")
                    .placeholder(R.drawable.dp_big)
                    .transform(new CircleTransformation()).into(holder.iv_userPicPoll);

            holder.tv_usernamePoll.setText(heartBeatData.getUsername());
            holder.tv_questions.setText(heartBeatData.getTitle());
            holder.tv_pollPostedTime.setText(heartBeatData.getTime_since());
            holder.tv_likeCommentPoll.setText(heartBeatData.getLike_count() + " Likes" + "   " + heartBeatData.getComments() + " Comments");

            if (!heartBeatData.getAdmin_post().equals("0")) {
                holder.iv_pollTrending.setVisibility(View.VISIBLE);
                holder.iv_pollTrending.setImageResource(R.drawable.adminpost);
            } else if (heartBeatData.getTrending().equals("1")) {
                holder.iv_pollTrending.setVisibility(View.VISIBLE);
                holder.iv_pollTrending.setImageResource(R.drawable.trending);
            } else {
                holder.iv_pollTrending.setVisibility(View.GONE);
            }

            // The description must be a JSON array of objects with "option" and "vote_percent".
            // Text that is not such an array throws and skips the whole option list.
            jArray = new JSONArray(heartBeatData.getDescription());
            // An empty array leaves the container as it was, so a recycled row keeps the option
            // views it already held.
            if (jArray.length() > 0) {
                // Cleared before adding so a recycled row does not stack the previous poll's
                // options under the new ones.
                holder.ll_addPollOptionsLayout.removeAllViews();
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject = jArray.getJSONObject(i);
                    View view = activity.getLayoutInflater().inflate(R.layout.one_option_layout, null);
                    // The tag is the 1-based option number, the same form as getI_voted and as the
                    // value sent to votePoll. Example: the third option gets tag 3.
                    view.setTag(i + 1);
                    TextView tv_option = (TextView) view.findViewById(R.id.tv_name);
                    TextView tv_progress = (TextView) view.findViewById(R.id.tv_progress);
                    ProgressBar pBar = (ProgressBar) view.findViewById(R.id.pBar);
                    tv_option.setText(jObject.getString("option"));
                    tv_progress.setText(jObject.getString("vote_percent") + "%");
                    // vote_percent must parse as an int. A value such as "33.3" throws, and the
                    // outer catch stops adding the remaining options.
                    pBar.setProgress(Integer.parseInt(jObject.getString("vote_percent")));

                    // Highlights and ticks the option already voted for. Example: getI_voted of
                    // "2" marks the view with tag 2.
                    if (heartBeatData.getI_voted().equals(String.valueOf(i + 1))) {
                        view.setBackgroundResource(R.color.blue_color_glassy);
                        tv_option.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.tick_mark), null, null, null);
                    } else {
                        view.setBackgroundColor(Color.WHITE);
                        tv_option.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(final View v) {
                            if (cd.isConnectingToInternet()) {
                                // Tapping the option already voted for sends nothing; any other
                                // option sends a vote for its tag.
                                if (!heartBeatData.getI_voted().equals(String.valueOf(v.getTag()))) {
                                    RestClient.get().votePoll(mPrefsManager.getUserId(), heartBeatData.getId(), String.valueOf(v.getTag())
                                            , EmBazaarApplicationGlobal.getGMT(), new Callback<LikeDislikePojo>() {

                                        @Override
                                        public void success(LikeDislikePojo likeDislikePojo, Response response) {
                                            try {
                                                // Rebinds the poll only when success is "1";
                                                // updateHeartBeatList checks the same flag again.
                                                if (likeDislikePojo.getSuccess().equals("1")) {
                                                    updateHeartBeatList(likeDislikePojo, position);
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                            v.setEnabled(true);
                                        }

                                        @Override
                                        public void failure(RetrofitError error) {
                                            // Shows the raw error text first, then the shared
                                            // retrofit error toast.
                                            Toast.makeText(activity, error.toString(), Toast.LENGTH_LONG).show();
                                            v.setEnabled(true);
                                            cd.showRetrofitErrorToast();
                                        }
                                    });
                                }
                            } else {
                                cd.showNoInternetDialog();
                            }
                        }
                    });

                    // Added in array order, so the view order matches the option numbers in the
                    // tags.
                    holder.ll_addPollOptionsLayout.addView(view);
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Parses event_date with the pattern yyyy-MM-dd hh:mm:ss and formats only its month, as the
     * short month name in the default locale, upper-cased. A month part of 03 gives MAR in an
     * English locale. Null or unparseable input is caught and gives an empty string.
     */
    private String getMonth(String event_date) {
        String month = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        try {
            Date date = format.parse(event_date);
            SimpleDateFormat sdf = new SimpleDateFormat("MMM");
            month = sdf.format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return month.toUpperCase();
    }

    /**
     * Same parsing as getMonth, but returns the two-digit day of the month, such as 05 for day 5.
     * Any failure gives an empty string.
     */
    private String getDate(String event_date) {
        String date = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        try {
            Date date2 = format.parse(event_date);
            SimpleDateFormat sdf = new SimpleDateFormat("dd");
            date = sdf.format(date2);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    /**
     * Builds a share text from the post type and opens the system chooser with a plain-text
     * ACTION_SEND. Any exception, such as a non-numeric type, falls back to a generic message and
     * opens the chooser from the catch instead.
     */
    protected void share(HeartBeatData heartBeatData) {
        try {
            String shareText = "";
            switch (Integer.parseInt(heartBeatData.getType())) {
                case 1:
                    // Video is checked before images, the reverse of setStatus, so a post with
                    // both is shared with the video text.
                    if (!heartBeatData.getVideo().equals("")) {
                        shareText = "Why is this video making the rounds? Find out for free on Skoop. Get the free app today at " + shareUrl;
                    } else if (heartBeatData.getImages().size() > 0) {
                        shareText = "A picture is worth a thousand words like this one on Skoop. Get the free app today at " + shareUrl;
                    } else if (!heartBeatData.getCheckin_loc_name().equals("")) {
                        shareText = "Checked in at " + heartBeatData.getCheckin_loc_name() + " on Skoop today. Get the free app today at " + shareUrl;
                    } else {
                        shareText = "This status \"" + heartBeatData.getTitle() + " \" is awesome. Check it out on Skoop. Get the free app today at " + shareUrl;
                    }
                    break;

                case 2:
                    if (heartBeatData.getSub_type().equals("1")) {
                        shareText = "Help a student out. Selling " + heartBeatData.getTitle() + " for " + heartBeatData.getPrice() + " now on Skoop. Get the free app today at " + shareUrl;
                    } else if (heartBeatData.getSub_type().equals("2")) {
                        shareText = "Help a student out. Renting " + heartBeatData.getTitle() + " for " + heartBeatData.getPrice() + " now on Skoop. Get the free app today at " + shareUrl;
                    } else if (heartBeatData.getSub_type().equals("3")) {
                        shareText = "Want to trade? Help a student out. Looking to trade " + heartBeatData.getTitle() + " for " + heartBeatData.getTrade_for() + " on Skoop. Get the free app today at " + shareUrl;
                    } else {
                        shareText = "Who doesn't love free! Help a student out. " + heartBeatData.getTitle() + " is yours for free on Skoop. Get the free app today at " + shareUrl;
                    }
                    break;

                case 3:
                    shareText = "What an awesome event! Check out " + heartBeatData.getTitle() + " happening at " + heartBeatData.getEvent_location() + ". Get details today on Skoop at " + shareUrl;
                    break;

                case 4:
                    shareText = "" + heartBeatData.getTitle() + " Check out what people say about this on Skoop today.  Get the free app today at " + shareUrl;
                    break;

            }
            // A numeric type outside 1 to 4 matches no case and leaves shareText empty, and the
            // chooser still opens with that empty text.
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            activity.startActivity(Intent.createChooser(sharingIntent, "Share To:"));
        } catch (Exception e) {
            e.printStackTrace();
            // The generic text needs nothing from the post, so it can be sent whatever failed
            // above.
            String shareText = "Hi! Check out what I posted on Skoop today. Get the free app today at " + shareUrl;
            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(Intent.EXTRA_TEXT, shareText);
            activity.startActivity(Intent.createChooser(sharingIntent, "Share To:"));
        }
    }

    /**
     * Returns the shorter side of the default display in pixels. Example: 1080 by 1920 in portrait
     * and 1920 by 1080 in landscape both give 1080.
     */
    private int getScreenWidth() {
        int columnWidth;
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        Point point = new Point();
        int width, height;
        // Display.getSize exists from API level 13; older releases use getWidth and getHeight
        // instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(point);
            width = point.x;
            height = point.y;
        } else {
            width = display.getWidth();
            height = display.getHeight();
        }
        columnWidth = width >= height ? height : width;
        return columnWidth;
    }

    /**
     * Builds the status text as a Spanned. Long titles are cut to 120 characters plus "... Read
     * More", URLs become spans that open LinksActivity, the check-in name is bolded and coloured,
     * and the suffix opens the detail screen. Any exception while building returns the full plain
     * title with no spans.
     */
    private Spanned getTitle(final HeartBeatData heartBeatData, String checkin_loc_name) {
        SpannableString linkText = null;
        try {
            // Example: a 150-character title becomes its first 120 characters plus the
            // 13-character suffix, 133 in all. Links are only searched in the kept part.
            if (heartBeatData.getTitle().length() > 120) {
                retrieveLinks(heartBeatData.getTitle().substring(0, 120));
                linkText = new SpannableString(heartBeatData.getTitle().substring(0, 120) + "... Read More");
            } else {
                retrieveLinks(heartBeatData.getTitle());
                linkText = new SpannableString(heartBeatData.getTitle());
            }
            // Reads the shared list that retrieveLinks filled on the line just above, before any
            // other call can refill it.
            if (links.size() > 0) {
                for (int i = 0; i < links.size(); i++) {
                    final String url = links.get(i);
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            activity.startActivity(new Intent(activity, LinksActivity.class).putExtra("url", url));
                            activity.overridePendingTransition(0, 0);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                        }
                    };


                    // The bounds come from the first occurrence of the URL in the full title, so a
                    // URL that appears twice only has its first occurrence spanned. If a bound
                    // falls outside the text, setSpan throws and the catch returns the plain
                    // title.
                    linkText.setSpan(clickableSpan, heartBeatData.getTitle().indexOf(url), heartBeatData.getTitle().indexOf(url) + url.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            // Only the check-in case passes a non-empty name; the empty string skips the bold
            // span.
            if (!checkin_loc_name.equals("")) {
                if (linkText.toString().contains(checkin_loc_name)) {
                    StyleSpan boldSpan = new StyleSpan(Typeface.BOLD) {
                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false);
                            ds.setColor(activity.getResources().getColor(R.color.check_in_text_color));
                        }
                    };

                    linkText.setSpan(boldSpan, linkText.toString().indexOf(checkin_loc_name), linkText.toString().indexOf(checkin_loc_name) + checkin_loc_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                }
            }


            // An uncut title is at most 120 characters, so only a cut title passes this test,
            // which means Read More is added exactly when the suffix was added.
            if (linkText.toString().length() > 120) {
                ClickableSpan readMoreSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        try {
                            Intent i;
                            // Types other than "1" and "2" open EventDetailActivity. post_type is
                            // sent too, unlike the row click.
                            if (heartBeatData.getType().equals("1")) {
                                i = new Intent(activity, StatusDetailActivity.class);
                            } else if (heartBeatData.getType().equals("2")) {
                                i = new Intent(activity, BazaarDetailActivity.class);
                            } else {
                                i = new Intent(activity, EventDetailActivity.class);
                            }
                            i.putExtra("post_id", heartBeatData.getId());
                            i.putExtra("post_type", heartBeatData.getType());
                            activity.startActivity(i);
                            activity.overridePendingTransition(0, 0);
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
                    }

                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setUnderlineText(false);
                        ds.setColor(activity.getResources().getColor(R.color.blue_color));
                    }

                };

                // 13 is the length of "... Read More", so the span covers the whole suffix.
                linkText.setSpan(readMoreSpan, linkText.toString().indexOf("... Read More"), linkText.toString().indexOf("... Read More") + 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        } catch (Exception e) {
            linkText = new SpannableString(heartBeatData.getTitle());
        }
        return linkText;
    }

    /**
     * Collects every match of Android's Patterns.WEB_URL in text into the shared links field,
     * replacing its previous content, and returns that same list object. A match wrapped in
     * parentheses is stored without its first and last characters.
     */
    public List<String> retrieveLinks(String text) {
        links.clear();
        Matcher m = Patterns.WEB_URL.matcher(text);
        while (m.find()) {
            String url = m.group();

            // Example: a 12-character match that starts with ( and ends with ) becomes its 10
            // inner characters.
            if (url.startsWith("(") && url.endsWith(")")) {
                char[] stringArray = url.toCharArray();
                char[] newArray = new char[stringArray.length - 2];
                System.arraycopy(stringArray, 1, newArray, 0, stringArray.length - 2);

                url = new String(newArray);
                System.out.println("Finally Url =" + newArray.toString());
            }
            System.out.println("...Url..." + url);
            links.add(url);
        }
        return links;
    }


    /**
     * Caches every view of the row layout so findViewById runs once per inflated row. It holds the
     * views of all four sections, whichever type the row currently shows.
     */
    static class ViewHolder {
        RelativeLayout rl_feedLayout, rl_feedEventLayout, rl_statusVideoLayout, rl_itemVideoLayout, rl_itemOverlayLayout, topBar, rl_listWhite;
        LinearLayout ll_statusLayout, ll_likeLayout, ll_parent, ll_feedPollLayout, ll_addPollOptionsLayout;

        TextView tv_status, tv_usernameStatus, tv_statusLikes, tv_statusComments, tv_usernameItem, tv_itemName, tv_likeCommentItem,
                tv_itemPostedTime, tv_itemPrice, tv_itemRentTime, tv_itemTradeFor, tv_cat, tv_statusPostedTime;

        TextView tv_eventDate, tv_eventTime, tv_eventDesc, tv_eventMonth, tv_eventTitle, tv_usernameEvent, tv_eventLikeComment,
                tv_count, tv_usernamePoll, tv_pollPostedTime, tv_questions, tv_likeCommentPoll;

        VideoView vv_statusVideo, vv_itemVideo;

        ImageView iv_userPicStatus, iv_like, iv_comment, iv_share, iv_statusImage, iv_eventImage, iv_statusVideoPlay, iv_itemVideoPlay, iv_itemPic,
                iv_userPicItem, iv_contact, iv_statusThumbnail, iv_itemThumbnail, iv_eventContact, iv_userPicPoll;

        ProgressBar pBar, itempBar;

        ImageView iv_statusTrending, iv_eventTrending, iv_itemTrending, iv_pollTrending;
    }


}
