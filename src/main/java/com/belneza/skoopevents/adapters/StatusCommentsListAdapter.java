/*
 * Drives a ListView that shows one post followed by its comments: row 0 is a header built from a
 * single PostWithCommentsData, and every later row shows commentsList entry position - 1. The
 * header is bound through setData, which picks an image, video, check-in or text-only layout, and
 * through getTitle and retrieveLinks, which turn URLs in the title into tappable spans and bold
 * the check-in name. Like, comment, share, play and avatar taps on the header call the REST client
 * or start other activities. A successful comment appends the server's returned comments to
 * commentsList and calls notifyDataSetChanged, which rebuilds the rows. Screen width and avatar
 * sizes are computed once in the constructor and reused as image request sizes.
 */
package com.belneza.skoopevents.adapters;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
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
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.VideoView;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.activities.LikedUserActivity;
import com.belneza.skoopevents.activities.LinksActivity;
import com.belneza.skoopevents.activities.ShowFullPicActivity;
import com.belneza.skoopevents.activities.UserProfileActivity;
import com.belneza.skoopevents.connection.ConnectionDetector;
import com.belneza.skoopevents.connection.RestClient;
import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;
import com.belneza.skoopevents.pojo.CommentsData;
import com.belneza.skoopevents.pojo.LikeDislikePojo;
import com.belneza.skoopevents.pojo.MakeCommentsPojo;
import com.belneza.skoopevents.pojo.PostWithCommentsData;
import com.belneza.skoopevents.utilities.CircleTransformation;
import com.belneza.skoopevents.utilities.PrefsManager;
import com.belneza.skoopevents.utilities.TransparentProgressDialog;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * The constructor stores the caller's comments list directly, so comments appended after a
 * successful post also appear in the caller's list.
 */
public class StatusCommentsListAdapter extends BaseAdapter {

    private Activity activity;
    private Picasso picassoImageLoader;
    private LayoutInflater layoutInflater;
    private List<CommentsData> commentsList;
    /**
     * Pixel sizes. screenWidth is the shorter screen side and sizes the square media area. The
     * other two come from dimension resources, truncated to int, and are sent as the avatar sizes
     * for the header and for comment rows.
     */
    private int screenWidth, userImageWidth, userImageWidthComments;
    private PostWithCommentsData postWithCommentsData;
    private ConnectionDetector cd;
    private PrefsManager mPrefsManager;
    /**
     * One dialog instance is reused for every comment request; the comment callbacks pair each
     * show with a dismiss.
     */
    private TransparentProgressDialog pDialog;
    /**
     * Shared scratch list: retrieveLinks clears and refills it, and getTitle reads it right
     * afterwards, so those two calls must stay in that order.
     */
    private List<String> links = new ArrayList<String>();
    /**
     * Read once from string resources in the constructor and appended to every share message.
     */
    private String shareUrl = "";

    /**
     * Everything that depends on the screen or on resources is measured here once, and the adapter
     * keeps those values for its whole life.
     */
    public StatusCommentsListAdapter(Activity activity, List<CommentsData> commentsList, PostWithCommentsData postWithCommentsData) {
        this.activity = activity;
        this.commentsList = commentsList;
        this.postWithCommentsData = postWithCommentsData;
        layoutInflater = LayoutInflater.from(this.activity);
        picassoImageLoader = Picasso.with(this.activity);
        screenWidth = getScreenWidth();
        userImageWidth = (int) (this.activity.getResources().getDimension(R.dimen.feed_listing_user_image_width));
        userImageWidthComments = (int) (this.activity.getResources().getDimension(R.dimen.comments_listing_user_image_width));

        cd = new ConnectionDetector(this.activity);
        mPrefsManager = new PrefsManager(this.activity);
        pDialog = new TransparentProgressDialog(this.activity);
        shareUrl = activity.getResources().getString(R.string.share_url);

    }

    @Override
    public int getCount() {
        // The extra row is the post header. With 3 comments this returns 4: position 0 is the
        // header, and positions 1 to 3 show comments 0 to 2.
        return commentsList.size() + 1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position boxed as an Integer rather than a comment object.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Binds both row kinds. All the work runs inside one try block, so an exception while binding
     * is printed and the possibly half-filled view is still returned instead of stopping the list.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        try {
            final ViewHolder holder;

            // A view is inflated only when there is nothing to recycle. getItemViewType keeps
            // header views and comment views in separate recycle pools, so a recycled view always
            // carries the holder that matches its position.
            if (convertView == null) {

                holder = new ViewHolder();
                // A header holder fills only the header fields and a comment holder only the
                // comment fields; the rest stay null.
                if (position == 0) {
                    convertView = layoutInflater.inflate(R.layout.status_detail_first_row, null);


                    // relative layout
                    holder.rl_video = (RelativeLayout) convertView.findViewById(R.id.rl_video);

                    // imageview
                    holder.iv_Pic = (ImageView) convertView.findViewById(R.id.iv_userPicStatus);
                    holder.iv_play = (ImageView) convertView.findViewById(R.id.iv_play);
                    holder.iv_statusImage = (ImageView) convertView.findViewById(R.id.iv_statusImage);
                    holder.iv_comment = (ImageView) convertView.findViewById(R.id.iv_comment);
                    holder.iv_like = (ImageView) convertView.findViewById(R.id.iv_like1);
                    holder.iv_share = (ImageView) convertView.findViewById(R.id.iv_share1);
                    holder.iv_thumbnail = (ImageView) convertView.findViewById(R.id.iv_statusThumbnail);

                    //EditText
                    holder.et_comment = (EditText) convertView.findViewById(R.id.et_comment);

                    //videoview
                    holder.vv_statusVideo = (VideoView) convertView.findViewById(R.id.vv_statusVideo);

                    //TextView
                    holder.tv_name = (TextView) convertView.findViewById(R.id.tv_usernameStatus);
                    holder.tv_statusPostedTime = (TextView) convertView.findViewById(R.id.tv_statusPostedTime);
                    holder.tv_status = (TextView) convertView.findViewById(R.id.tv_status);
                    holder.tv_likecomment = (TextView) convertView.findViewById(R.id.tv_statusLikes);
                    holder.tv_likeText = (TextView) convertView.findViewById(R.id.tv_likeText);

                    holder.pBar = (ProgressBar) convertView.findViewById(R.id.pBar);
                } else {

                    convertView = layoutInflater.inflate(R.layout.commentlistcontents, null);

                    holder.iv_userPic = (ImageView) convertView.findViewById(R.id.iv_userPic);
                    holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
                    holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
                    holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);
                }
                // Storing the holder on the view means the findViewById lookups above run once per
                // inflated view.
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // The listeners below are set again on every bind, so they capture this call's holder
            // and position.
            if (position == 0) {
                // Forces the video area and the image into a square whose side is screenWidth, for
                // example 1080 by 1080 pixels on a 1080x1920 screen.
                holder.rl_video.getLayoutParams().width = screenWidth;
                holder.rl_video.getLayoutParams().height = screenWidth;
                holder.iv_statusImage.getLayoutParams().width = screenWidth;
                holder.iv_statusImage.getLayoutParams().height = screenWidth;

                setData(holder);

                holder.iv_Pic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Tapping your own avatar does nothing. Any other user id opens that
                        // user's profile with no transition animation.
                        if (!postWithCommentsData.getUser_id().equals(mPrefsManager.getUserId())) {
                            activity.startActivity(new Intent(activity, UserProfileActivity.class).putExtra("user_id", postWithCommentsData.getUser_id()));
                            activity.overridePendingTransition(0, 0);

                        }
                    }
                });
                //like
                holder.iv_like.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // The button stays disabled until either callback runs, so a second tap
                        // cannot send a second request while the first is in flight.
                        holder.iv_like.setEnabled(false);

                        // The tag holds the drawable id that setData or an earlier tap set, and it
                        // is the only on-screen record of the like state. The icon flips before
                        // the request is sent, and a failure flips it back.
                        if ((int) holder.iv_like.getTag() == R.drawable.btn_like_pressed) {
                            holder.iv_like.setImageResource(R.drawable.btn_like_normal);
                            holder.iv_like.setTag(R.drawable.btn_like_normal);

                            RestClient.get().disLikeFeed(mPrefsManager.getUserId(), postWithCommentsData.getId(), "1", EmBazaarApplicationGlobal.getGMT(), new Callback<LikeDislikePojo>() {
                                @Override
                                public void success(LikeDislikePojo likeDislikePojo, Response response) {
                                    holder.iv_like.setEnabled(true);
                                    // setData reads the flag again on the next bind.
                                    postWithCommentsData.setLiked("0");
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // Restores the pressed icon and tag because the unlike did not
                                    // go through. The model flag was not changed, so it still says
                                    // liked.
                                    holder.iv_like.setEnabled(true);
                                    holder.iv_like.setImageResource(R.drawable.btn_like_pressed);
                                    holder.iv_like.setTag(R.drawable.btn_like_pressed);
                                    cd.showRetrofitErrorToast();
                                }
                            });
                        } else {
                            holder.iv_like.setImageResource(R.drawable.btn_like_pressed);
                            holder.iv_like.setTag(R.drawable.btn_like_pressed);

                            RestClient.get().likeFeed(mPrefsManager.getUserId(), postWithCommentsData.getId(), "1", EmBazaarApplicationGlobal.getGMT(), new Callback<LikeDislikePojo>() {
                                @Override
                                public void success(LikeDislikePojo likeDislikePojo, Response response) {
                                    holder.iv_like.setEnabled(true);
                                    // Keeps the model in step so that a rebind after scrolling
                                    // shows the liked icon.
                                    postWithCommentsData.setLiked("1");
                                }

                                @Override
                                public void failure(RetrofitError error) {
                                    // Reverts to the normal icon and tag, matching the unchanged
                                    // model flag.
                                    holder.iv_like.setEnabled(true);
                                    holder.iv_like.setImageResource(R.drawable.btn_like_normal);
                                    holder.iv_like.setTag(R.drawable.btn_like_normal);
                                    cd.showRetrofitErrorToast();

                                }
                            });
                        }
                    }
                });

//                  share
                holder.iv_share.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        share();
                    }
                });

                //comment
                holder.iv_comment.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View view) {


                        // Empty or whitespace-only input is ignored without any message: the
                        // keyboard stays open and nothing is sent.
                        if (holder.et_comment.getText().toString().trim().length() > 0) {
                            hideSoftKeyboard(activity);

                            // When offline, the no-internet dialog is shown and the typed text
                            // stays in the field.
                            if (cd.isConnectingToInternet()) {
                                // The dialog is not cancelable, so the user cannot dismiss it
                                // while the request runs; both callbacks dismiss it.
                                pDialog.setCancelable(false);
                                pDialog.show();
                                // The untrimmed text is captured before the field is cleared, so
                                // any surrounding spaces are sent as typed.
                                final String comment = holder.et_comment.getText().toString();
                                holder.et_comment.setText("");
                                // nextTime is the createdOn value of the last comment held, or an
                                // empty string when there are none. With comments created at times
                                // A, B and C, it sends C. The reply's comments are then appended
                                // after C.
                                String nextTime = (commentsList.size() > 0) ? commentsList.get(commentsList.size() - 1).getCreatedOn() : "";
                                RestClient.get().makeComment(mPrefsManager.getUserId(), postWithCommentsData.getId(), "1", comment, nextTime, EmBazaarApplicationGlobal.getGMT(), new Callback<MakeCommentsPojo>() {
                                    @Override
                                    public void success(MakeCommentsPojo makeCommentsPojo, Response response) {

                                        try {
                                            // Only a success value of "1" changes the list. Any
                                            // other value, or an exception such as a null comments
                                            // list, leaves the list as it is, and only the dialog
                                            // is dismissed.
                                            if (makeCommentsPojo.getSuccess().equals("1")) {
                                                commentsList.addAll(makeCommentsPojo.getComments());
                                                // notifyDataSetChanged makes the list call getCount
                                                // and getView again, so the appended comments appear
                                                // as new rows.
                                                notifyDataSetChanged();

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

                            } else
                                cd.showNoInternetDialog();

                        }
                    }
                });

                holder.tv_likeText.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        try {
                            // The liked-users screen opens only when the people-liked text is
                            // non-empty. A null value throws, the exception is caught, and nothing
                            // happens.
                            if (postWithCommentsData.getPeople_liked().length() > 0) {
                                activity.startActivity(new Intent(activity, LikedUserActivity.class).putExtra("post_id", postWithCommentsData.getId()));
                                activity.overridePendingTransition(R.anim.rolleron, 0);
                            }
                        } catch (Exception e) {
                            e.printStackTrace();

                        }

                    }
                });

                holder.iv_play.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {

                        // Play hides its own button and shows the progress bar; onPrepared below
                        // later hides the bar together with the thumbnail.
                        holder.iv_play.setVisibility(View.GONE);
                        holder.pBar.setVisibility(View.VISIBLE);
                        holder.vv_statusVideo.setVisibility(View.VISIBLE);
                        holder.vv_statusVideo.start();
                    }
                });

                holder.vv_statusVideo.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mediaPlayer) {
                        // On completion the view returns to the thumbnail-and-play state that
                        // setData sets up, so the video can be played again.
                        holder.iv_play.setVisibility(View.VISIBLE);
                        holder.iv_thumbnail.setVisibility(View.VISIBLE);
                        holder.vv_statusVideo.setVisibility(View.GONE);
                        holder.pBar.setVisibility(View.GONE);
                    }
                });

                holder.vv_statusVideo.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        holder.iv_thumbnail.setVisibility(View.GONE);
                        holder.pBar.setVisibility(View.GONE);
                    }
                });

            } else {


                // Comment rows map position to index position - 1 in commentsList. The comment
                // avatar size is appended to the avatar URL as both w and h, for example
                // "&w=40&h=40&zc=1" for a 40 pixel size, and the image is drawn round.
                picassoImageLoader.load(commentsList.get(position - 1).getImage() + "&w=" + userImageWidthComments + "&h=" + userImageWidthComments + "&zc=1").placeholder(R.drawable.dp_small).transform(new CircleTransformation()).into(holder.iv_userPic);
                holder.tv_username.setText(commentsList.get(position - 1).getUsername());
                // The separator is prefixed here so the time reads as a continuation of the
                // username line.
                holder.tv_time.setText(" | " + commentsList.get(position - 1).getTime_since());
                holder.tv_comment.setText(commentsList.get(position - 1).getComment());

                holder.iv_userPic.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Uses the same rule as the header avatar: the author's own comments do
                        // not open a profile.
                        if (!commentsList.get(position - 1).getUid().equals(mPrefsManager.getUserId())) {
                            activity.startActivity(new Intent(activity, UserProfileActivity.class).putExtra("user_id", commentsList.get(position - 1).getUid()));
                            activity.overridePendingTransition(0, 0);

                        }
                    }
                });


            }

        } catch (Exception e) {
            e.printStackTrace();
        }


        return convertView;
    }


    /**
     * Fills the header from postWithCommentsData. Any exception is printed, and the header stays
     * partly filled.
     */
    private void setData(final ViewHolder holder) {

        try {
            // The header avatar uses the larger feed size and the big placeholder, unlike the
            // comment rows.
            picassoImageLoader.load(postWithCommentsData.getUimage() + "&w=" + userImageWidth + "&h=" + userImageWidth + "&zc=1").placeholder(R.drawable.dp_big).transform(new CircleTransformation()).into(holder.iv_Pic);
            holder.tv_name.setText(postWithCommentsData.getUsername());
            holder.tv_statusPostedTime.setText(postWithCommentsData.getTime_since());

            // For 12 likes and 3 comments this reads "12 Likes  3 Comments", with two spaces
            // before the comment count.
            holder.tv_likecomment.setText(postWithCommentsData.getLike_count() + " Likes  " + postWithCommentsData.getComments() + " Comments");
            holder.tv_likeText.setText(postWithCommentsData.getPeople_liked());


            // Only the exact string "1" counts as liked. The drawable id stored in the tag is what
            // the like listener reads to choose between like and unlike.
            if (postWithCommentsData.getLiked().equals("1")) {
                holder.iv_like.setImageResource(R.drawable.btn_like_pressed);
                holder.iv_like.setTag(R.drawable.btn_like_pressed);
            } else {
                holder.iv_like.setImageResource(R.drawable.btn_like_normal);
                holder.iv_like.setTag(R.drawable.btn_like_normal);
            }


            // Media kind: 0 none, 1 images, 2 video, 3 check-in. The checks run in that priority,
            // so a post with 2 images and a video URL gets 1 and is shown as an image post.
            int Iscontains = 0;

            if (postWithCommentsData.getImages().size() > 0)
                Iscontains = 1;
            else if (!postWithCommentsData.getVideo().trim().isEmpty())
                Iscontains = 2;
            else if (!postWithCommentsData.getCheckin_loc_name().trim().isEmpty())
                Iscontains = 3;

            // Needed so the ClickableSpans built by getTitle receive taps; without a movement
            // method the link text would not respond.
            holder.tv_status.setMovementMethod(LinkMovementMethod.getInstance());

            // With a title, the text is shown for every media kind. Without one, text is shown
            // only for none and check-in, and image or video posts show only their media.
            if (!postWithCommentsData.getTitle().trim().isEmpty()) {
                if (Iscontains == 1) {
                    holder.iv_statusImage.setVisibility(View.VISIBLE);
                    holder.rl_video.setVisibility(View.GONE);
                    holder.tv_status.setVisibility(View.VISIBLE);
                    // Only the first image is shown, requested as a screenWidth square.
                    holder.tv_status.setText(getTitle(postWithCommentsData.getTitle(), ""), TextView.BufferType.SPANNABLE);
                    picassoImageLoader.load(postWithCommentsData.getImages().get(0) + "&w=" + screenWidth + "&h=" + screenWidth + "&zc=1").placeholder(R.drawable.img_place).into(holder.iv_statusImage);
                } else if (Iscontains == 2) {
                    holder.iv_statusImage.setVisibility(View.GONE);
                    holder.rl_video.setVisibility(View.VISIBLE);
                    holder.tv_status.setVisibility(View.VISIBLE);
                    holder.tv_status.setText(getTitle(postWithCommentsData.getTitle(), ""), TextView.BufferType.SPANNABLE);
                    // The video stays hidden behind its thumbnail and play button until tapped.
                    // The URI is set now so the play listener only has to call start.
                    holder.vv_statusVideo.setVisibility(View.GONE);
                    holder.iv_thumbnail.setVisibility(View.VISIBLE);
                    holder.iv_play.setVisibility(View.VISIBLE);
                    holder.pBar.setVisibility(View.GONE);
                    picassoImageLoader.load(postWithCommentsData.getThumb() + "&w=" + screenWidth + "&h=" + screenWidth + "&zc=1").placeholder(R.drawable.defaultthumnail).into(holder.iv_thumbnail);
                    holder.vv_statusVideo.setVideoURI(Uri.parse(postWithCommentsData.getVideo()));

                } else if (Iscontains == 3) {

                    holder.iv_statusImage.setVisibility(View.GONE);
                    holder.rl_video.setVisibility(View.GONE);
                    holder.tv_status.setVisibility(View.VISIBLE);
                    // The check-in name is passed so getTitle can bold and colour it where it
                    // appears inside the title.
                    holder.tv_status.setText(getTitle(postWithCommentsData.getTitle(), postWithCommentsData.getCheckin_loc_name()), TextView.BufferType.SPANNABLE);
                } else {
                    holder.iv_statusImage.setVisibility(View.GONE);
                    holder.rl_video.setVisibility(View.GONE);
                    holder.tv_status.setVisibility(View.VISIBLE);
                    holder.tv_status.setText(getTitle(postWithCommentsData.getTitle(), ""), TextView.BufferType.SPANNABLE);

                }


            } else {
                // With no title, each media kind sets visibility on its own. Case 0 still calls
                // getTitle on the empty title.
                switch (Iscontains) {
                    case 0:
                        holder.iv_statusImage.setVisibility(View.GONE);
                        holder.rl_video.setVisibility(View.GONE);
                        holder.tv_status.setVisibility(View.VISIBLE);
                        holder.tv_status.setText(getTitle(postWithCommentsData.getTitle(), ""), TextView.BufferType.SPANNABLE);

                        break;
                    case 1:
                        holder.iv_statusImage.setVisibility(View.VISIBLE);
                        holder.rl_video.setVisibility(View.GONE);
                        holder.tv_status.setVisibility(View.GONE);
                        picassoImageLoader.load(postWithCommentsData.getImages().get(0) + "&w=" + screenWidth + "&h=" + screenWidth + "&zc=1").placeholder(R.drawable.img_place).into(holder.iv_statusImage);
                        break;
                    case 2:
                        holder.iv_statusImage.setVisibility(View.GONE);
                        holder.rl_video.setVisibility(View.VISIBLE);
                        holder.tv_status.setVisibility(View.GONE);
                        holder.vv_statusVideo.setVisibility(View.GONE);
                        holder.iv_thumbnail.setVisibility(View.VISIBLE);
                        holder.iv_play.setVisibility(View.VISIBLE);
                        holder.pBar.setVisibility(View.GONE);
                        picassoImageLoader.load(postWithCommentsData.getThumb() + "&w=" + screenWidth + "&h=" + screenWidth + "&zc=1").placeholder(R.drawable.defaultthumnail).into(holder.iv_thumbnail);
                        holder.vv_statusVideo.setVideoURI(Uri.parse(postWithCommentsData.getVideo()));

                        break;
                    case 3:
                        holder.iv_statusImage.setVisibility(View.GONE);
                        holder.rl_video.setVisibility(View.GONE);
                        holder.tv_status.setVisibility(View.VISIBLE);
                        holder.tv_status.setText(getTitle(postWithCommentsData.getTitle(), postWithCommentsData.getCheckin_loc_name()), TextView.BufferType.SPANNABLE);
                        break;
                }

            }

            // Reads images index 0 only when tapped, and this view is visible only for image
            // posts. The fixed text is removed from that URL before it is passed to the
            // full-picture screen.
            holder.iv_statusImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    activity.startActivity(new Intent(activity, ShowFullPicActivity.class).putExtra("image_url", postWithCommentsData.getImages().get(0).replace("timthumb.php?src=", "")));

                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Holds views for both row layouts. A holder from the header layout has only the header fields
     * set; one from the comment layout has only iv_userPic, tv_username, tv_comment and tv_time
     * set.
     */
    public static class ViewHolder {

        TextView tv_name, tv_statusPostedTime, tv_status, tv_time, tv_comment, tv_username, tv_likecomment, tv_likeText;
        ImageView iv_Pic, iv_statusImage, iv_thumbnail, iv_play, iv_comment, iv_like, iv_share, iv_userPic;
        RelativeLayout rl_video;
        ProgressBar pBar;

        VideoView vv_statusVideo;
        EditText et_comment;
    }


    /**
     * Hides the keyboard using the window token of the activity's focused view. Precondition: some
     * view must have focus, because getCurrentFocus() is dereferenced directly; the comment field
     * has focus while the user is typing.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(activity.getCurrentFocus().getWindowToken(), 0);
    }


    /**
     * Returns type 0 for the header and 1 for comments. Types must stay in the range 0 to
     * getViewTypeCount() - 1, which is why that method returns 2.
     */
    @Override
    public int getItemViewType(int position) {
        return (position == 0 ? 0 : 1);
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    /**
     * Picks the share text by media kind, checking video before images, which is the reverse of
     * setData's order, so a post with both shares the video message. Any exception while building
     * the text, such as trim on a null field, falls back to a generic message shown in the same
     * chooser.
     */
    protected void share() {
        String shareBody;

        try {
            if (!postWithCommentsData.getVideo().trim().isEmpty())
                shareBody = "Why is this video making the rounds? Find out for free on Skoop. Get the free app today at " + shareUrl;
            else if (postWithCommentsData.getImages().size() > 0)
                shareBody = "A picture is worth a thousand words like this one on Skoop. Get the free app today at " + shareUrl;
            else if (!postWithCommentsData.getCheckin_loc_name().trim().isEmpty())
                shareBody = "Checked in at " + postWithCommentsData.getCheckin_loc_name() + " on Skoop today. Get the free app today at " + shareUrl;
            else
                shareBody = "This status \"" + postWithCommentsData.getTitle() + " \" is awesome. Check it out on Skoop. Get the free app today at " + shareUrl;

            // A plain-text ACTION_SEND wrapped in a chooser lets the user pick any app that
            // accepts shared text.
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            activity.startActivity(Intent.createChooser(sharingIntent, "Share To:"));

        } catch (Exception e) {
            e.printStackTrace();

            shareBody = "Hi! Check out what I posted on Skoop today. Get the free app today at " + shareUrl;
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
            activity.startActivity(Intent.createChooser(sharingIntent, "Share To:"));
        }
    }

    /**
     * Returns the shorter side so the square media area fits in either orientation: 1080x1920 and
     * 1920x1080 both give 1080.
     */
    private int getScreenWidth() {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width;
        int height;
        // Display.getSize exists from API 13 (HONEYCOMB_MR2); older devices use the deprecated
        // getWidth and getHeight instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else {
            width = display.getWidth();  // deprecated
            height = display.getHeight();  // deprecated
        }

        if (width < height)
            return width;
        else
            return height;
    }

    /**
     * Builds the styled title. Each URL found by retrieveLinks becomes a ClickableSpan that opens
     * LinksActivity, and a non-empty check-in name is set bold in the check-in colour. If indexOf
     * returns -1, for example when the check-in name is not in the title, setSpan throws and the
     * catch returns the unstyled text.
     */
    private Spanned getTitle(String str, String checkin_loc_name) {
        SpannableString ss;
        try {
            ss = new SpannableString(str);
            // Refills the shared links field, which the loop below reads.
            retrieveLinks(str);

            if (links.size() > 0) {
                for (int i = 0; i < links.size(); i++) {
                    // Copied into a final local so that each span's click opens its own URL.
                    final String url = links.get(i);

                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            activity.startActivity(new Intent(activity, LinksActivity.class).putExtra("url", url));
                            activity.overridePendingTransition(0, 0);

                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {   // override updateDrawState
                            super.updateDrawState(ds);
                            ds.setUnderlineText(false); // set to false to remove underline
                        }
                    };
                    // The span covers only the first occurrence, so a URL repeated in the text is
                    // linked once. For "see a.com now" the span runs from index 4 to 9.
                    ss.setSpan(clickableSpan, str.indexOf(url), str.indexOf(url) + url.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }


            }

            if (!checkin_loc_name.equals("")) {
                StyleSpan bss = new StyleSpan(android.graphics.Typeface.BOLD) {
                    @Override
                    public void updateDrawState(TextPaint ds) {
                        super.updateDrawState(ds);
                        // The colour is applied at draw time, on top of the bold style from the
                        // parent span.
                        ds.setColor(activity.getResources().getColor(R.color.check_in_text_color));
                    }
                };
                // Like the links, this styles only the first occurrence of the name in the title.
                ss.setSpan(bss, str.indexOf(checkin_loc_name), str.indexOf(checkin_loc_name) + checkin_loc_name.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

        } catch (Exception e) {
            ss = new SpannableString(str);
        }
        return ss;
    }

    /**
     * The links field is refilled with the web URLs found in the text, and that same list is
     * returned.
     */
    public List<String> retrieveLinks(String text) {
        // Cleared first so that links from an earlier title do not carry over.
        links.clear();
        Matcher m = Patterns.WEB_URL.matcher(text);

        while (m.find()) {
            String url = m.group();

            // A match wrapped in parentheses loses both of them: "(a.com)" has 7 chars, the copy
            // takes 5 starting at index 1, and the result is "a.com".
            if (url.startsWith("(") && url.endsWith(")")) {
                char[] chars = url.toCharArray();
                char[] charsNew = new char[chars.length - 2];
                System.arraycopy(chars, 1, charsNew, 0, chars.length - 2);
                url = new String(charsNew);

                System.out.println("Finally Url =" + charsNew.toString());
            }
            // Each found URL is printed to standard output before it is stored.
            System.out.println("...Url..." + url);

            links.add(url);
        }
        return links;
    }

}
