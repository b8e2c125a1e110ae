/*
 * Fills a list whose row 0 shows the signed-in user's profile from PrefsManager and whose later
 * rows each show one HeartBeatData post from postsList, at index position minus one. getView
 * inflates or reuses a row, caches its views in a ViewHolder, then calls setPostData to show only
 * the section for the post's type code "1" to "4" and fill it. setClickListener then rebinds taps
 * to detail screens, inline video playback and an edit/delete popup. getTitle builds status text
 * with tappable links by calling retrieveLinks, which refills the shared links list, so the two
 * run back to back. A confirmed delete removes the post from postsList and refreshes the list.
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
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.activities.BazaarDetailActivity;
import com.belneza.skoopevents.activities.EditBazaarActivity;
import com.belneza.skoopevents.activities.EditEventActivity;
import com.belneza.skoopevents.activities.EditPollActivity;
import com.belneza.skoopevents.activities.EditStatusActivity;
import com.belneza.skoopevents.activities.EventDetailActivity;
import com.belneza.skoopevents.activities.LinksActivity;
import com.belneza.skoopevents.activities.PollDetailActivity;
import com.belneza.skoopevents.activities.StatusDetailActivity;
import com.belneza.skoopevents.connection.ConnectionDetector;
import com.belneza.skoopevents.connection.RestClient;
import com.belneza.skoopevents.pojo.CommonPojo;
import com.belneza.skoopevents.pojo.HeartBeatData;
import com.belneza.skoopevents.pojo.UserProfile;
import com.belneza.skoopevents.utilities.CircleTransformation;
import com.belneza.skoopevents.utilities.PrefsManager;
import com.belneza.skoopevents.utilities.TransparentProgressDialog;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The constructor keeps the caller's list reference without copying it, so a delete here also
 * removes the entry from the caller's list, and outside changes show up after
 * notifyDataSetChanged.
 */
public class MyProfileListAdapter extends BaseAdapter {
    /**
     * Non-cancelable dialog shown only while a delete request is in flight; both the success and
     * failure callbacks dismiss it.
     */
    private TransparentProgressDialog pDialog;
    private Activity activity;
    private LayoutInflater layoutInflater;
    private List<HeartBeatData> postsList;
    /**
     * VideoView of the most recently tapped play button, written by both play listeners in
     * setClickListener and used right away to start playback.
     */
    private VideoView video;
    private PrefsManager mPrefsManager;
    private UserProfile userProfile;
    private Picasso picassoImageLoader;
    /**
     * Side length in pixels of every square media view and of the w and h values sent with image
     * requests; it is the smaller screen dimension from getScreenWidth.
     */
    private int imageWidth;
    /**
     * Pixel size read from a dimension resource and sent as w and h when loading the small round
     * avatars of post rows.
     */
    private int userImageWidth;
    /**
     * Pixel size read from a dimension resource and used only for the larger avatar in the profile
     * header row.
     */
    private int userImageWidthSignup;
    private ConnectionDetector cd;
    /**
     * Scratch list that retrieveLinks clears and refills and that getTitle reads straight after,
     * so its contents belong to whichever title was processed last.
     */
    private List<String> links = new ArrayList<>();

    /**
     * Screen size, avatar sizes and the stored profile are read once here, so a profile saved to
     * PrefsManager later only appears in a newly created adapter.
     */
    public MyProfileListAdapter(Activity activity, List<HeartBeatData> postsList) {
        this.activity = activity;
        this.postsList = postsList;
        layoutInflater = LayoutInflater.from(this.activity);
        cd = new ConnectionDetector(activity);
        mPrefsManager = new PrefsManager(this.activity);
        picassoImageLoader = Picasso.with(this.activity);
        imageWidth = getScreenWidth();
        userImageWidth = (int) this.activity.getResources().getDimension(R.dimen.feed_listing_user_image_width);
        userImageWidthSignup = (int) this.activity.getResources().getDimension(R.dimen.sign_up_screen_user_image_width);
        userProfile = mPrefsManager.getProfile();
        pDialog = new TransparentProgressDialog(this.activity);
        pDialog.setCancelable(false);
    }

    @Override
    public int getCount() {
        // One extra row for the profile header: three posts give four rows, and row 2 shows
        // postsList entry 1.
        return postsList.size()+1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the row index rather than a post; code that needs the post must read postsList
        // at position minus one.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 0 is the header and type 1 every post row, so the ListView only passes a header
        // view back for row 0 and a post view for the others; getView depends on this when it
        // reuses convertView without checking which layout it holds.
        if(position == 0){
            return 0;
        }else return 1;
    }

    @Override
    public int getViewTypeCount() {
        // Must equal the number of distinct values getItemViewType returns, here 0 and 1, or
        // recycled views could be handed to the wrong row type.
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            if(position == 0){
                // The header layout fills only the three header fields of the holder; every post
                // field stays null for this view.
                convertView = layoutInflater.inflate(R.layout.user_pic_layout, null);
                holder.iv_userPic = (ImageView) convertView.findViewById(R.id.iv_userPic);
                holder.tv_username = (TextView) convertView.findViewById(R.id.tv_userName);
                holder.tv_gender_age = (TextView) convertView.findViewById(R.id.tv_user_GenderandAge);
            }else{
                // One layout holds the sections for all four post types; setPostData shows the one
                // that matches and hides the rest on every bind.
                convertView = layoutInflater.inflate(R.layout.feedslistcontents, null);
                holder.ll_statusLayout = (LinearLayout) convertView.findViewById(R.id.ll_statusLayout);
                holder.ll_like = (LinearLayout) convertView.findViewById(R.id.ll_like);
                holder.ll_parent = (LinearLayout) convertView.findViewById(R.id.ll_parent);
                holder.ll_feedPollLayout = (LinearLayout) convertView.findViewById(R.id.ll_feedPollLayout);
                holder.ll_addPollOptionsLayout= (LinearLayout) convertView.findViewById(R.id.ll_addPollOptions);
                holder.rl_listWhite=(RelativeLayout) convertView.findViewById(R.id.rl_listWhite);
                holder.rl_feedLayout = (RelativeLayout) convertView.findViewById(R.id.rl_feedLayout);
                holder.rl_feedEventLayout = (RelativeLayout) convertView.findViewById(R.id.rl_feedEventLayout);
                holder.rl_statusVideoLayout = (RelativeLayout) convertView.findViewById(R.id.rl_statusVideoLayout);
                holder.rl_itemVideoLayout = (RelativeLayout) convertView.findViewById(R.id.rl_itemVideoLayout);
                holder.rl_itemOverlayLayout = (RelativeLayout) convertView.findViewById(R.id.rl_itemOverlayLayout);
                holder.topBar=(RelativeLayout) convertView.findViewById(R.id.topbar);
                holder.iv_userPicStatus =(ImageView) convertView.findViewById(R.id.iv_userPicStatus);
                holder.iv_userPicItem =(ImageView) convertView.findViewById(R.id.iv_userPicItem);
                holder.iv_itemPic = (ImageView) convertView.findViewById(R.id.iv_itemPic);
                holder.iv_contact= (ImageView) convertView.findViewById(R.id.iv_contact);
                holder.iv_statusImage = (ImageView) convertView.findViewById(R.id.iv_statusImage);
                holder.iv_eventImage = (ImageView) convertView.findViewById(R.id.iv_eventImage);
                holder.iv_editstatus = (ImageView) convertView.findViewById(R.id.iv_editstatus);
                holder.iv_edit_event= (ImageView) convertView.findViewById(R.id.iv_edit_event);
                holder.iv_statusVideoPlay = (ImageView) convertView.findViewById(R.id.iv_statusVideoplay);
                holder.iv_itemVideoPlay = (ImageView) convertView.findViewById(R.id.iv_itemVideoPlay);
                holder.iv_statusThumbnail = (ImageView) convertView.findViewById(R.id.iv_statusThumbnail);
                holder.iv_itemThumbnail = (ImageView) convertView.findViewById(R.id.iv_itemThumbnail);
                holder.iv_eventContact= (ImageView) convertView.findViewById(R.id.iv_eventContact);
                holder.iv_userPicPoll= (ImageView) convertView.findViewById(R.id.iv_userPicPoll);
                holder.iv_editPoll=(ImageView) convertView.findViewById(R.id.iv_editPoll);
                holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                holder.tv_usernameStatus = (TextView) convertView.findViewById(R.id.tv_usernameStatus);
                holder.tv_statusLikes= (TextView) convertView.findViewById(R.id.tv_statusLikes);
                holder.tv_statusComments= (TextView) convertView.findViewById(R.id.tv_statusComments);
                holder.tv_statusPostedTime = (TextView) convertView.findViewById(R.id.tv_statusPostedTime);
                holder.tv_usernameItem =(TextView) convertView.findViewById(R.id.tv_usernameItem) ;
                holder.tv_itemName = (TextView) convertView.findViewById(R.id.tv_itemName);
                holder.tv_likeCommentItem = (TextView) convertView.findViewById(R.id.tv_likeCommentItem);
                holder.tv_itemPostedTime = (TextView) convertView.findViewById(R.id.tv_itemPostedTime);
                holder.tv_itemPrice =(TextView) convertView.findViewById(R.id.tv_itemPrice);
                holder.tv_itemRentTime =(TextView) convertView.findViewById(R.id.tv_itemRentTime);
                holder.tv_itemTradeFor =(TextView) convertView.findViewById(R.id.tv_itemTradeFor);
                holder.tv_cat=(TextView) convertView.findViewById(R.id.tv_cat);
                holder.tv_eventDate=(TextView) convertView.findViewById(R.id.tv_eventdate);
                holder.tv_eventTime=(TextView) convertView.findViewById(R.id.tv_time);
                holder.tv_eventDesc=(TextView) convertView.findViewById(R.id.tv_eventdesc);
                holder.tv_eventMonth=(TextView) convertView.findViewById(R.id.tv_eventmonth);
                holder.tv_eventTitle=(TextView) convertView.findViewById(R.id.tv_eventtitle);
                holder.tv_usernameEvent=(TextView) convertView.findViewById(R.id.tv_usernameevent);
                holder.tv_eventLikeComment=(TextView) convertView.findViewById(R.id.tv_eventLikeComment);
                holder.tv_count= (TextView) convertView.findViewById(R.id.tv_count);
                holder.tv_usernamePoll= (TextView) convertView.findViewById(R.id.tv_usernamePoll);
                holder.tv_pollPostedTime= (TextView) convertView.findViewById(R.id.tv_pollPostedTime);
                holder.tv_questions= (TextView) convertView.findViewById(R.id.tv_pollQuestion);
                holder.tv_likeCommentPoll= (TextView) convertView.findViewById(R.id.tv_pollLikesComments);
                holder.vv_statusVideo = (VideoView) convertView.findViewById(R.id.vv_statusVideo);
                holder.vv_itemVideo = (VideoView) convertView.findViewById(R.id.vv_itemVideo);
                holder.pBar = (ProgressBar) convertView.findViewById(R.id.pBar);
                holder.itempBar = (ProgressBar) convertView.findViewById(R.id.itempBar);
                // Media views are made square at imageWidth once, when the view is inflated;
                // recycled views keep these sizes.
                holder.iv_statusImage.getLayoutParams().width = imageWidth;
                holder.iv_statusImage.getLayoutParams().height = imageWidth;
                holder.iv_itemPic.getLayoutParams().width= imageWidth;
                holder.iv_itemPic.getLayoutParams().height= imageWidth;
                holder.iv_eventImage.getLayoutParams().width = imageWidth;
                holder.iv_eventImage.getLayoutParams().height = imageWidth;
                holder.rl_statusVideoLayout.getLayoutParams().width = imageWidth;
                holder.rl_statusVideoLayout.getLayoutParams().height = imageWidth;
                holder.rl_itemVideoLayout.getLayoutParams().width = imageWidth;
                holder.rl_itemVideoLayout.getLayoutParams().height = imageWidth;
            }
            // The holder is stored as the tag so a recycled view skips the findViewById lookups
            // above.
            convertView.setTag(holder);
        } else holder = (ViewHolder) convertView.getTag();
        if(position==0){
            setUserProfileData(holder);
        }else {
            // The like bar is hidden on every post row.
            holder.ll_like.setVisibility(View.GONE);
            // Rows after the header map to postsList index position minus one; the same shifted
            // index goes to setClickListener and is later used by delete.
            setPostData(position-1, holder);
            // Listeners are set again on every bind so the post, holder and index they capture
            // follow the row's current data after recycling.
            setClickListener(postsList.get(position-1),holder,position-1);
        }
        return convertView;
    }

    private void setClickListener(final HeartBeatData heartBeatData, final ViewHolder holder, final int position) {
        holder.ll_parent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The detail screen is picked by type code and receives only the post id; a type
                // outside "1" to "4" leaves the intent null, the resulting exception is caught and
                // printed, and no screen opens.
                try {
                    Intent i = null;
                    if(heartBeatData.getType().equals("1"))
                        i = new Intent(activity, StatusDetailActivity.class);
                    else if(heartBeatData.getType().equals("2"))
                        i = new Intent(activity,BazaarDetailActivity.class);
                    else if(heartBeatData.getType().equals("3"))
                        i = new Intent(activity,EventDetailActivity.class);
                    else if(heartBeatData.getType().equals("4"))
                        i = new Intent(activity,PollDetailActivity.class);
                    i.putExtra("post_id",heartBeatData.getId());
                    activity.startActivity(i);
                    // Zero resources for both animations turn off the activity transition.
                    activity.overridePendingTransition(0,0);
                }catch (Exception e){
                    e.printStackTrace();
                }
            }
        });
        holder.iv_statusVideoPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // video is a single field shared by the whole adapter. Each play tap points it at
                // this row's view before starting playback; the completion listeners hide their
                // own row's view.
                video = holder.vv_statusVideo;
                // The play button is hidden and the spinner shown until onPrepared hides the
                // spinner once the video can play.
                holder.iv_statusVideoPlay.setVisibility(View.GONE);
                holder.pBar.setVisibility(View.VISIBLE);
                video.setVisibility(View.VISIBLE);
                // Plays the URI that setStatus gave this VideoView; no URI is set here.
                video.start();
            }
        });
        // On completion the row goes back to the thumbnail-and-play-button state that setStatus
        // sets up for a video post.
        holder.vv_statusVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                holder.iv_statusThumbnail.setVisibility(View.VISIBLE);
                holder.iv_statusVideoPlay.setVisibility(View.VISIBLE);
                holder.pBar.setVisibility(View.GONE);
                holder.vv_statusVideo.setVisibility(View.GONE);
            }
        });

        // Same flow as the status video but for a bazaar item, which also hides the price and
        // category overlay while playing.
        holder.iv_itemVideoPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                video = holder.vv_itemVideo;
                holder.iv_itemVideoPlay.setVisibility(View.GONE);
                holder.rl_itemOverlayLayout.setVisibility(View.GONE);
                holder.itempBar.setVisibility(View.VISIBLE);
                video.setVisibility(View.VISIBLE);
                video.start();
            }
        });
        // Restores thumbnail, play button and overlay so the item looks as setBazaarItem left it
        // before playback.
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
        // Once the media is ready the thumbnail and spinner are hidden so the video frame shows
        // through.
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
        // All four icons open the same popup; the action for each post type is chosen inside
        // showPopUpMenu from the post's type code.
        holder.iv_contact.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopUpMenu(heartBeatData,holder,holder.iv_contact,position);
            }
        });
        holder.iv_editstatus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopUpMenu(heartBeatData, holder, holder.iv_editstatus, position);
            }
        });
        holder.iv_edit_event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopUpMenu(heartBeatData,holder,holder.iv_edit_event,position);
            }
        });
        holder.iv_editPoll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showPopUpMenu(heartBeatData,holder,holder.iv_editPoll,position);
            }
        });
    }
    private void setPostData(int position, ViewHolder holder) {
        // Exactly one of the four sections is made visible and filled for the type codes "1" to
        // "4"; any other code changes nothing, so the row keeps whatever it showed before.
        if(postsList.get(position).getType().equals("1")){
            holder.rl_feedLayout.setVisibility(View.GONE);
            holder.rl_feedEventLayout.setVisibility(View.GONE);
            holder.ll_feedPollLayout.setVisibility(View.GONE);
            holder.ll_statusLayout.setVisibility(View.VISIBLE);
            setStatus(postsList.get(position), holder);
        }else if(postsList.get(position).getType().equals("2")){
            holder.ll_statusLayout.setVisibility(View.GONE);
            holder.rl_feedEventLayout.setVisibility(View.GONE);
            holder.ll_feedPollLayout.setVisibility(View.GONE);
            holder.rl_feedLayout.setVisibility(View.VISIBLE);
            setBazaarItem(postsList.get(position), holder);
        }else if(postsList.get(position).getType().equals("3")){
            holder.ll_statusLayout.setVisibility(View.GONE);
            holder.rl_feedLayout.setVisibility(View.GONE);
            holder.ll_feedPollLayout.setVisibility(View.GONE);
            holder.rl_feedEventLayout.setVisibility(View.VISIBLE);
            setEventItem(postsList.get(position), holder);
        }else if(postsList.get(position).getType().equals("4")){
            holder.ll_statusLayout.setVisibility(View.GONE);
            holder.rl_feedLayout.setVisibility(View.GONE);
            holder.rl_feedEventLayout.setVisibility(View.GONE);
            holder.ll_feedPollLayout.setVisibility(View.VISIBLE);
            setPollItem(postsList.get(position), holder);
        }
    }

    private void setUserProfileData(ViewHolder holder) {
        try {
            if(userProfile!=null) {
                // The header avatar is requested at the sign-up size, cropped to a circle, and
                // shows dp_big until it loads.
                picassoImageLoader.load(userProfile.getImage()+"&w="+userImageWidthSignup+"&h="+userImageWidthSignup+"&zc=1").placeholder(R.drawable.dp_big).transform(new CircleTransformation()).into(holder.iv_userPic);
                holder.tv_username.setText(userProfile.getUsername());
                // Age is added only when a birth date is stored and is not the all-zero date,
                // giving text such as "<gender> | 29 years old"; otherwise only the gender is
                // shown.
                if(userProfile.getDob().isEmpty() || userProfile.getDob().equals("0000-00-00"))
                    holder.tv_gender_age.setText(userProfile.getGender());
                else holder.tv_gender_age.setText(userProfile.getGender() +" | " + getAge(userProfile.getDob()) + " years old");
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    /**
     * Takes the difference of calendar years and subtracts one if this year's birthday has not
     * come yet: birth month 8 when the current month is 3 gives one less, as does the same month
     * with a later birth day. Text that fails to parse leaves age at 0 and returns "0".
     */
    private String getAge(String dob) {
        // Same year-month-day layout that the caller checks against its all-zero value.
        final SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        int age = 0;
        try
        {
            final Date date = format.parse(dob);
            final Calendar calDob = Calendar.getInstance();
            calDob.setTime(date);
            final Calendar calNow = Calendar.getInstance();
            age = calNow.get(Calendar.YEAR) - calDob.get(Calendar.YEAR);
            if (calDob.get(Calendar.MONTH) > calNow.get(Calendar.MONTH))
            {
                age--;
            }
            else if (calDob.get(Calendar.MONTH) == calNow.get(Calendar.MONTH) && calDob.get(Calendar.DAY_OF_MONTH) > calNow.get(Calendar.DAY_OF_MONTH))
            {
                age--;
            }
        }
        catch (final ParseException e)
        {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        return Integer.toString(age);
    }
    private void setStatus(final HeartBeatData heartBeatData, ViewHolder holder) {
        try {
            // Avatar loaded at userImageWidth and cropped to a circle, with dp_big as placeholder.
            picassoImageLoader.load(heartBeatData.getUimage() + "&w=" + userImageWidth + "&h=" + userImageWidth + "&zc=1").placeholder(R.drawable.dp_big).transform(new CircleTransformation()).into(holder.iv_userPicStatus);
            holder.tv_usernameStatus.setText(heartBeatData.getUsername());
            holder.tv_statusPostedTime.setText(heartBeatData.getTime_since());
            holder.tv_statusLikes.setText(heartBeatData.getLike_count() + " Likes");
            holder.tv_statusComments.setText(heartBeatData.getComments()+" Comments");
            holder.iv_editstatus.setVisibility(View.VISIBLE);
            // Media code: 1 for the first image, 2 for a video, 3 for a check-in place, 0 for
            // none. The checks run in that order, so a post with both images and a video only
            // shows the image.
            int number = 0;
            if(heartBeatData.getImages().size()>0)
                number = 1;
            else if(!heartBeatData.getVideo().equals(""))
                number = 2;
            else if(!heartBeatData.getCheckin_loc_name().equals(""))
                number = 3;
            // LinkMovementMethod is needed for the ClickableSpans built by getTitle to receive
            // taps.
            holder.tv_status.setMovementMethod(LinkMovementMethod.getInstance());
            // With a title the text stays visible above any media; without one the text is hidden
            // for image and video posts and shown only for codes 0 and 3.
            if(!heartBeatData.getTitle().equals("")) {
                if(number==1) {
                    holder.iv_statusImage.setVisibility(View.VISIBLE);
                    holder.rl_statusVideoLayout.setVisibility(View.GONE);
                    holder.tv_status.setVisibility(View.VISIBLE);
                    holder.tv_status.setText(getTitle(heartBeatData, ""), TextView.BufferType.SPANNABLE);
                    picassoImageLoader.load(heartBeatData.getImages().get(0) + "&w=" + imageWidth + "&h=" + imageWidth + "&zc=1").placeholder(R.drawable.img_place).into(holder.iv_statusImage);
                }else if(number==2) {
                    holder.iv_statusImage.setVisibility(View.GONE);
                    holder.rl_statusVideoLayout.setVisibility(View.VISIBLE);
                    holder.iv_statusVideoPlay.setVisibility(View.VISIBLE);
                    holder.iv_statusThumbnail.setVisibility(View.VISIBLE);
                    holder.vv_statusVideo.setVisibility(View.GONE);
                    holder.pBar.setVisibility(View.GONE);
                    holder.tv_status.setVisibility(View.VISIBLE);
                    holder.tv_status.setText(getTitle(heartBeatData, ""), TextView.BufferType.SPANNABLE);
                    picassoImageLoader.load(heartBeatData.getThumb()+ "&w=" + imageWidth + "&h=" + imageWidth + "&zc=1").placeholder(R.drawable.defaultthumnail).into(holder.iv_statusThumbnail);
                    // The URI is set now, but playback waits for the play tap handled in
                    // setClickListener.
                    holder.vv_statusVideo.setVideoURI(Uri.parse(heartBeatData.getVideo()));
                }else if(number==3) {
                    holder.iv_statusImage.setVisibility(View.GONE);
                    holder.rl_statusVideoLayout.setVisibility(View.GONE);
                    holder.tv_status.setVisibility(View.VISIBLE);
                    // The check-in name is passed so getTitle can bold and color where it appears
                    // in the title.
                    holder.tv_status.setText(getTitle(heartBeatData, heartBeatData.getCheckin_loc_name()), TextView.BufferType.SPANNABLE);
                }else{
                    holder.iv_statusImage.setVisibility(View.GONE);
                    holder.rl_statusVideoLayout.setVisibility(View.GONE);
                    holder.tv_status.setVisibility(View.VISIBLE);
                    holder.tv_status.setText(getTitle(heartBeatData, ""), TextView.BufferType.SPANNABLE);
                }
            }else{
                switch(number) {
                    case 0:
                        holder.iv_statusImage.setVisibility(View.GONE);
                        holder.rl_statusVideoLayout.setVisibility(View.GONE);
                        holder.tv_status.setVisibility(View.VISIBLE);
                        // With an empty title this sets empty text; the text view stays visible
                        // anyway.
                        holder.tv_status.setText(getTitle(heartBeatData,""), TextView.BufferType.SPANNABLE);
                        break;
                    case 1:
                        holder.iv_statusImage.setVisibility(View.VISIBLE);
                        holder.rl_statusVideoLayout.setVisibility(View.GONE);
                        holder.tv_status.setVisibility(View.GONE);
                        picassoImageLoader.load(heartBeatData.getImages().get(0) + "&w=" + imageWidth + "&h=" + imageWidth + "&zc=1").placeholder(R.drawable.img_place).into(holder.iv_statusImage);
                        break;
                    case 2:
                        holder.iv_statusImage.setVisibility(View.GONE);
                        holder.rl_statusVideoLayout.setVisibility(View.VISIBLE);
                        holder.iv_statusVideoPlay.setVisibility(View.VISIBLE);
                        holder.iv_statusThumbnail.setVisibility(View.VISIBLE);
                        holder.vv_statusVideo.setVisibility(View.GONE);
                        holder.pBar.setVisibility(View.GONE);
                        holder.tv_status.setVisibility(View.GONE);
                        picassoImageLoader.load(heartBeatData.getThumb()+ "&w=" + imageWidth + "&h=" + imageWidth + "&zc=1").placeholder(R.drawable.defaultthumnail).into(holder.iv_statusThumbnail);
                        holder.vv_statusVideo.setVideoURI(Uri.parse(heartBeatData.getVideo()));
                        break;
                    case 3:
                        holder.iv_statusImage.setVisibility(View.GONE);
                        holder.rl_statusVideoLayout.setVisibility(View.GONE);
                        holder.tv_status.setVisibility(View.VISIBLE);
                        // getTitle styles the place only where it appears in the title text, so
                        // with an empty title nothing is styled and the text is empty.
                        holder.tv_status.setText(getTitle(heartBeatData, heartBeatData.getCheckin_loc_name()), TextView.BufferType.SPANNABLE);
                        break;
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void setBazaarItem(HeartBeatData heartBeatData, ViewHolder holder) {
        try {
            // The top bar's background must be a GradientDrawable; its fill color is set below
            // from the sub type.
            GradientDrawable topBg = (GradientDrawable) holder.topBar.getBackground();
            picassoImageLoader.load(heartBeatData.getUimage() + "&w=" + userImageWidth + "&h=" + userImageWidth + "&zc=1").placeholder(R.drawable.dp_big).transform(new CircleTransformation()).into(holder.iv_userPicItem);
            // Name, time, title and counts are set as plain text, for example "5 likes   2
            // comments".
            holder.tv_usernameItem.setText("by " + heartBeatData.getUsername());
            holder.tv_itemPostedTime.setText(heartBeatData.getTime_since());
            holder.tv_itemName.setText(heartBeatData.getTitle());
            holder.tv_likeCommentItem.setText(heartBeatData.getLike_count() + " likes   " + heartBeatData.getComments() + " comments");
            // iv_contact shows the edit icon and opens the same popup as the other edit icons.
            holder.iv_contact.setImageResource(R.drawable.btn_edit_post);
            // Video items show a thumbnail with a play button. Other items show the first image,
            // which needs a non-empty images list; an empty list throws, and the exception is
            // caught, skipping the category setup below.
            if (!heartBeatData.getVideo().equals("")) {
                holder.rl_itemVideoLayout.setVisibility(View.VISIBLE);
                holder.iv_itemThumbnail.setVisibility(View.VISIBLE);
                holder.vv_itemVideo.setVisibility(View.GONE);
                holder.iv_itemPic.setVisibility(View.GONE);
                holder.iv_itemVideoPlay.setVisibility(View.VISIBLE);
                holder.itempBar.setVisibility(View.GONE);
                holder.rl_itemOverlayLayout.setVisibility(View.VISIBLE);
                picassoImageLoader.load(heartBeatData.getThumb() + "&w=" + imageWidth + "&h=" + imageWidth + "&zc=1").placeholder(R.drawable.defaultthumnail).into(holder.iv_itemThumbnail);
                holder.vv_itemVideo.setVideoURI(Uri.parse(heartBeatData.getVideo()));
            } else {
                holder.rl_itemVideoLayout.setVisibility(View.GONE);
                holder.iv_itemPic.setVisibility(View.VISIBLE);
                holder.rl_itemOverlayLayout.setVisibility(View.VISIBLE);
                picassoImageLoader.load(heartBeatData.getImages().get(0) + "&w=" + imageWidth + "&h=" + imageWidth + "&zc=1").placeholder(R.drawable.img_place).into(holder.iv_itemPic);
            }
            // Sub type "1" is for sale, "2" for rent and "3" for trade, each with its own color
            // and label; every other value is shown as free with no price.
            if (heartBeatData.getSub_type().equals("1")){
                topBg.setColor(activity.getResources().getColor(R.color.orange_color));
                holder.tv_cat.setText("FOR SALE");
                holder.tv_itemRentTime.setVisibility(View.GONE);
                holder.tv_itemTradeFor.setVisibility(View.GONE);
                holder.tv_itemPrice.setVisibility(View.VISIBLE);
                // A price already containing "$" or "₹" is shown as given; anything else gets "$"
                // in front, so "25" becomes "$25" and "₹300" stays as it is.
                if(heartBeatData.getPrice().contains("$") || heartBeatData.getPrice().contains("₹"))
                    holder.tv_itemPrice.setText(heartBeatData.getPrice());
                else
                    holder.tv_itemPrice.setText("$"+heartBeatData.getPrice());
            }else if(heartBeatData.getSub_type().equals("2")) {
                topBg.setColor(activity.getResources().getColor(R.color.green_color));
                holder.tv_cat.setText("FOR RENT");
                holder.tv_itemRentTime.setVisibility(View.VISIBLE);
                // The rent period is shown exactly as the post holds it.
                holder.tv_itemRentTime.setText(heartBeatData.getRent_type());
                holder.tv_itemTradeFor.setVisibility(View.GONE);
                holder.tv_itemPrice.setVisibility(View.VISIBLE);
                if(heartBeatData.getPrice().contains("$") || heartBeatData.getPrice().contains("₹"))
                    holder.tv_itemPrice.setText(heartBeatData.getPrice());
                else
                    holder.tv_itemPrice.setText("$" + heartBeatData.getPrice());
            }else if(heartBeatData.getSub_type().equals("3")) {
                topBg.setColor(activity.getResources().getColor(R.color.pink_color));
                holder.tv_cat.setText("FOR TRADE");
                holder.tv_itemRentTime.setVisibility(View.GONE);
                holder.tv_itemTradeFor.setVisibility(View.VISIBLE);
                holder.tv_itemPrice.setVisibility(View.GONE);
                // Only trades hide the price and show the requested item after "Trade For ".
                holder.tv_itemTradeFor.setText("Trade For "+heartBeatData.getTrade_for());
            }else {
                topBg.setColor(activity.getResources().getColor(R.color.purple_color));
                holder.tv_cat.setText("FOR FREE");
                holder.tv_itemRentTime.setVisibility(View.GONE);
                holder.tv_itemTradeFor.setVisibility(View.GONE);
                holder.tv_itemPrice.setVisibility(View.GONE);
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void setEventItem(HeartBeatData heartBeatData, ViewHolder holder) {
        try {
            // The event card background gets a white fill and a one-pixel white border on every
            // bind.
            GradientDrawable listWhite = (GradientDrawable) holder.rl_listWhite.getBackground();
            listWhite.setColor(Color.parseColor("#FFFFFF"));
            listWhite.setStroke(1, Color.parseColor("#FFFFFF"));
            // The event contact icon is hidden here; editing goes through iv_edit_event instead.
            holder.iv_eventContact.setVisibility(View.GONE);
            // Attendee count shown as "<n> attending".
            holder.tv_count.setText(heartBeatData.getTotal_attending()+" attending");
            // Day and month both come from event_date through getDate and getMonth, and each
            // becomes empty if that text does not parse.
            holder.tv_eventDate.setText(getDate(heartBeatData.getEvent_date()));
            // Without an end time the first line is the start time alone, otherwise "start - end";
            // the post's time zone always follows on a second line.
            if(heartBeatData.getEvent_end_t().isEmpty())
                holder.tv_eventTime.setText(heartBeatData.getEvent_t()+ "\n"+heartBeatData.getPost_time_zone());
            else
                holder.tv_eventTime.setText(heartBeatData.getEvent_t()+" - "+heartBeatData.getEvent_end_t() +"\n"+heartBeatData.getPost_time_zone());
            holder.tv_eventMonth.setText(getMonth(heartBeatData.getEvent_date()));
            holder.tv_eventDesc.setText(heartBeatData.getDescription());
            holder.tv_usernameEvent.setText("by "+heartBeatData.getUsername());
            holder.tv_eventTitle.setText(heartBeatData.getTitle());
            holder.tv_eventLikeComment.setText(heartBeatData.getLike_count()+" Likes "+" "+heartBeatData.getComments()+" Comments");
            holder.iv_edit_event.setVisibility(View.VISIBLE);
            // The event image is the first entry of images, loaded square at imageWidth.
            picassoImageLoader.load(heartBeatData.getImages().get(0) + "&w=" + imageWidth + "&h=" + imageWidth + "&zc=1").placeholder(R.drawable.img_place).into(holder.iv_eventImage);
        }catch (Exception e){
            e.printStackTrace();
        }
    }
    private void setPollItem(HeartBeatData heartBeatData, ViewHolder holder) {
        try{
            picassoImageLoader.load(heartBeatData.getUimage() + "&w=" + userImageWidth + "&h=" + userImageWidth + "&zc=1").placeholder(R.drawable.dp_big).transform(new CircleTransformation()).into(holder.iv_userPicPoll);
            holder.tv_usernamePoll.setText(heartBeatData.getUsername());
            holder.tv_questions.setText(heartBeatData.getTitle());
            holder.tv_pollPostedTime.setText(heartBeatData.getTime_since());
            holder.tv_likeCommentPoll.setText(heartBeatData.getLike_count() + " Likes   " + heartBeatData.getComments() + " Comments");
            holder.iv_editPoll.setVisibility(View.VISIBLE);
            // The description holds a JSON array of option objects whose "option" and
            // "vote_percent" values are read as strings; text that is not such an array throws,
            // and the exception is caught, leaving the old options shown.
            JSONArray jArray = new JSONArray(heartBeatData.getDescription());
            if(jArray.length()>0) {
                // Old option views are removed first because a recycled row may still hold another
                // poll's options.
                holder.ll_addPollOptionsLayout.removeAllViews();
                for (int i = 0; i < jArray.length(); i++) {
                    JSONObject jObject=jArray.getJSONObject(i);
                    // A new option view is inflated each time with no parent, then added to the
                    // container below.
                    View view = activity.getLayoutInflater().inflate(R.layout.one_option_layout, null);
                    // The tag is the option's 1-based number, the same numbering getI_voted is
                    // compared against.
                    view.setTag(i+1);
                    TextView tv_option = (TextView) view.findViewById(R.id.tv_name);
                    TextView tv_progress = (TextView) view.findViewById(R.id.tv_progress);
                    ProgressBar pBar = (ProgressBar) view.findViewById(R.id.pBar);
                    tv_option.setText(jObject.getString("option"));
                    tv_progress.setText(jObject.getString("vote_percent")+"%");
                    // vote_percent must be whole-number text: "40" sets the bar to 40, while
                    // "40.5" throws, so no more options are added for that poll.
                    pBar.setProgress(Integer.parseInt(jObject.getString("vote_percent")));
                    // The option whose 1-based number equals getI_voted gets a blue background and
                    // a tick; all others get a white background and no icon.
                    if(heartBeatData.getI_voted().equals(String.valueOf(i+1))){
                        view.setBackgroundResource(R.color.blue_color_glassy);
                        tv_option.setCompoundDrawablesWithIntrinsicBounds(activity.getResources().getDrawable(R.drawable.tick_mark), null, null, null);
                    }else{
                        view.setBackgroundColor(Color.WHITE);
                        tv_option.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
                    }
                    holder.ll_addPollOptionsLayout.addView(view);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Parses the event date and returns the month as a short name in upper case, in the default
     * locale; month 03 gives "MAR" in English. If parsing fails the empty string is returned.
     */
    private String getMonth(String event_date) {
        String month = "";
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        Date dt1 = null;
        try {
            dt1 = format1.parse(event_date);
            SimpleDateFormat sdf = new SimpleDateFormat("MMM");
            month = sdf.format(dt1);
        } catch (ParseException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        return month.toUpperCase();
    }

    /**
     * Parses the event date the same way as getMonth and returns the two-digit day of the month,
     * "05" for the fifth, or the empty string if parsing fails.
     */
    private String getDate(String event_date) {
        String date = "";
        SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        Date dt1 = null;
        try {
            dt1 = format1.parse(event_date);
            SimpleDateFormat sdf = new SimpleDateFormat("dd");
            date = sdf.format(dt1);
        } catch (ParseException e) {
            e.printStackTrace();
        }catch (Exception e){
            e.printStackTrace();
        }
        return date;
    }
    /**
     * position is the postsList index captured when the row was last bound, already shifted past
     * the header row.
     */
    private void showPopUpMenu(final HeartBeatData heartBeatData, final ViewHolder holder, View view, final int position) {
        final PopupMenu popupMenu = new PopupMenu(activity, view);
        popupMenu.getMenuInflater().inflate(R.menu.popupmenu,popupMenu.getMenu());
        popupMenu.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem menuItem) {
                // Edit opens the edit screen for the post's type and passes the whole post under
                // "data".
                if(menuItem.getItemId() == R.id.edit){
                    Intent i = null;
                    try {
                        if(heartBeatData.getType().equals("1"))
                            i = new Intent(activity, EditStatusActivity.class);
                        else if(heartBeatData.getType().equals("2"))
                            i = new Intent(activity,EditBazaarActivity.class);
                        else if(heartBeatData.getType().equals("3"))
                            i = new Intent(activity,EditEventActivity.class);
                        else if(heartBeatData.getType().equals("4"))
                            i = new Intent(activity,EditPollActivity.class);
                        i.putExtra("data",heartBeatData);
                        // With request code 0 the result goes back to the hosting activity, not to
                        // this adapter.
                        activity.startActivityForResult(i, 0);
                        activity.overridePendingTransition(0,0);
                    }catch (Exception e){
                        e.printStackTrace();
                    }
                } else {
                    // With no connection a dialog is shown and no request is sent.
                    if(cd.isConnectingToInternet()){
                        pDialog.show();
                        RestClient.get().deletePost(mPrefsManager.getUserId(), heartBeatData.getId(), new Callback<CommonPojo>() {
                            @Override
                            public void success(CommonPojo pojoMy, Response response) {
                                try{
                                    // Only a success value of "1" removes the post and refreshes
                                    // the rows; any other value just closes the dialog with no
                                    // message.
                                    if(pojoMy.getSuccess().equals("1")) {
                                        Toast.makeText(activity,"successfully removed",Toast.LENGTH_LONG).show();
                                        // Removes by the captured index, which refers to postsList
                                        // as it was when this row was bound.
                                        postsList.remove(position);
                                        notifyDataSetChanged();
                                    }
                                }catch (Exception e){
                                    e.printStackTrace();
                                }
                                // Runs after the try block so the dialog closes even if handling
                                // the response throws.
                                pDialog.dismiss();
                            }
                            @Override
                            public void failure(RetrofitError error) {
                                pDialog.dismiss();
                                cd.showRetrofitErrorToast();
                            }
                        });
                    }else cd.showNoInternetDialog();
                }

                return true;
            }
        });
        popupMenu.show();
    }
    /**
     * Returns the smaller of the screen's width and height, so square media fit in either
     * orientation: 1080 by 1920 and 1920 by 1080 both give 1080. Before HONEYCOMB_MR2 the older
     * Display getters are used.
     */
    private int getScreenWidth() {
        int columnWidth;
        int screenWidth, screenHeight;
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        final Display display = wm.getDefaultDisplay();
        Point outPoint = new Point();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(outPoint);
            screenWidth =  outPoint.x;
            screenHeight =  outPoint.y;
        } else {
            screenWidth = display.getWidth();
            screenHeight = display.getHeight();
        }
        columnWidth = screenWidth;
        if(screenHeight<screenWidth)
            columnWidth = screenHeight;
        return columnWidth;
    }
    /**
     * Builds the displayed status text: it shortens long titles, makes each URL found by
     * retrieveLinks tappable, bolds and colors the check-in place, and adds a "Read More" link to
     * shortened text. Any exception returns the full plain title with no styling.
     */
    private Spanned getTitle(final HeartBeatData heartBeatData, String checkin_loc_name) {
        SpannableString string1 = null;
        try {
            // A title over 120 characters keeps its first 120 and gains "... Read More", so a
            // 150-character title becomes 133 characters. Only the kept part is searched for
            // links.
            if (heartBeatData.getTitle().length()>120) {
                retrieveLinks(heartBeatData.getTitle().substring(0, 120));
                string1 = new SpannableString(heartBeatData.getTitle().substring(0, 120) + "... Read More");
            } else {
                retrieveLinks(heartBeatData.getTitle());
                string1 = new SpannableString(heartBeatData.getTitle());
            }
            if (links.size() > 0) {
                for (int i = 0; i < links.size(); i++) {
                    final String url = links.get(i);
                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // Each tapped link opens LinksActivity with that URL under "url".
                            activity.startActivity(new Intent(activity, LinksActivity.class).putExtra("url", url));
                            activity.overridePendingTransition(0, 0);
                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // Link text keeps its normal drawing except that the underline is
                            // turned off.
                            ds.setUnderlineText(false);
                        }
                    };
                    // Offsets come from the full title, which matches the shortened text because
                    // both begin with the same 120 characters. A URL that appears more than once
                    // only gets a span at its first occurrence.
                    string1.setSpan(clickableSpan, heartBeatData.getTitle().indexOf(url), heartBeatData.getTitle().indexOf(url) + url.length(),
                            Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // Only the first occurrence of the place name is styled, in bold with the check-in
            // color.
            if(!checkin_loc_name.equals("") && string1.toString().contains(checkin_loc_name)){
                StyleSpan styleSpan = new StyleSpan(Typeface.BOLD) {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        ds.setColor(activity.getResources().getColor(R.color.check_in_text_color));
                    }
                };
                string1.setSpan(styleSpan, string1.toString().indexOf(checkin_loc_name), string1.toString().indexOf(checkin_loc_name)+checkin_loc_name.length(),
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            // Only shortened text can be over 120 characters long (133 at least), so this adds the
            // Read More span; 13 is the length of "... Read More".
            if(string1.toString().length()>120){
                ClickableSpan clickableSpan = new ClickableSpan() {
                    @Override
                    public void onClick(View widget) {
                        try {
                            Intent i = null;
                            if(heartBeatData.getType().equals("1"))
                                i = new Intent(activity, StatusDetailActivity.class);
                            else if(heartBeatData.getType().equals("2"))
                                i = new Intent(activity,BazaarDetailActivity.class);
                            else if(heartBeatData.getType().equals("3"))
                                i = new Intent(activity,EventDetailActivity.class);
                            else if(heartBeatData.getType().equals("4"))
                                i = new Intent(activity,PollDetailActivity.class);
                            i.putExtra("post_id",heartBeatData.getId());
                            // Unlike a tap on the row, Read More also passes the post type to the
                            // detail screen.
                            i.putExtra("post_type", heartBeatData.getType());
                            activity.startActivity(i);
                            activity.overridePendingTransition(0,0);
                        }catch (Exception e){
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
                string1.setSpan(clickableSpan, string1.toString().indexOf("... Read More"), string1.toString().indexOf("... Read More") + 13, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }catch(Exception e){
            // Any failure while building spans falls back to the full title, even if it is longer
            // than 120 characters.
            string1 = new SpannableString(heartBeatData.getTitle());
        }
        return string1;
    }
    /**
     * Clears the shared links list and fills it with every Patterns.WEB_URL match in order. It
     * returns that same list object, so the next call changes what an earlier caller holds.
     */
    public List<String> retrieveLinks(String text) {
        links.clear();
        Matcher m = Patterns.WEB_URL.matcher(text);
        while (m.find()) {
            String urlStr = m.group();
            // A match starting with "(" and ending with ")" loses its first and last characters
            // before it is stored.
            if (urlStr.startsWith("(") && urlStr.endsWith(")")) {
                char[] stringArray = urlStr.toCharArray();
                char[] newArray = new char[stringArray.length - 2];
                System.arraycopy(stringArray, 1, newArray, 0, stringArray.length - 2);
                urlStr = new String(newArray);
                System.out.println("Finally Url ="+newArray.toString());
            }
            System.out.println("...Url..."+urlStr);
            links.add(urlStr);
        }
        return links;
    }
    /**
     * Holds views from both row layouts; a header row fills only iv_userPic, tv_username and
     * tv_gender_age, and a post row fills all the rest.
     */
    static class ViewHolder {
        LinearLayout ll_statusLayout,ll_like,ll_parent,ll_addPollOptionsLayout,ll_feedPollLayout;
        RelativeLayout rl_feedLayout,rl_feedEventLayout,rl_statusVideoLayout, rl_itemVideoLayout, rl_itemOverlayLayout,rl_listWhite,topBar;
        ImageView iv_statusImage,iv_editstatus,iv_statusVideoPlay,iv_userPic, iv_userPicStatus,iv_itemVideoPlay,iv_itemPic,iv_userPicItem,iv_eventImage,iv_edit_event,iv_statusThumbnail, iv_itemThumbnail,iv_contact,iv_userPicPoll,iv_editPoll,iv_eventContact;
        TextView tv_status, tv_usernameStatus, tv_statusLikes, tv_statusComments, tv_statusPostedTime,tv_usernameItem,tv_itemName,tv_itemPostedTime,tv_likeCommentItem
                ,tv_itemPrice,tv_itemRentTime, tv_itemTradeFor,tv_cat,tv_eventTime,tv_eventDate,tv_eventDesc,tv_eventMonth,tv_eventTitle,tv_usernameEvent,tv_eventLikeComment
                , tv_username,tv_gender_age,tv_count,tv_usernamePoll,tv_pollPostedTime,tv_questions,tv_likeCommentPoll;
        VideoView vv_statusVideo;
        VideoView vv_itemVideo;
        ProgressBar pBar,itempBar;
    }
}
