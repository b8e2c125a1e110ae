/*
 * Binds a list of BazaarItems into half-width feed rows for a list view. getView inflates or
 * recycles a row, keeps its views in a ViewHolder, sizes the image views and passes the row to
 * setBazaarItem, which sets the click listeners and then the texts, images, like state and
 * sub_type styling. A like click swaps the icon and its tag at once and calls likeBazaar or
 * disLikebazaar through RestClient. When the reply's success is "1", updateBazaarList writes the
 * returned post into the same list the caller passed in and rebinds the rows. Share builds a text
 * from sub_type and shareUrl, and avatar and contact clicks open the profile or chat only for
 * other users.
 */
package com.belneza.skoopevents.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.activities.ChatActivity;
import com.belneza.skoopevents.activities.UserProfileActivity;
import com.belneza.skoopevents.connection.ConnectionDetector;
import com.belneza.skoopevents.connection.RestClient;
import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;
import com.belneza.skoopevents.pojo.BazaarItems;
import com.belneza.skoopevents.pojo.LikeDislikeBazaarPojo;
import com.belneza.skoopevents.utilities.CircleTransformation;
import com.belneza.skoopevents.utilities.PrefsManager;
import com.squareup.picasso.Picasso;

import java.util.List;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class BazaarAdapter extends BaseAdapter {
    /**
     * Used to inflate rows, read resources, start the profile, chat and share activities, and get
     * the window service for the screen width.
     */
    private FragmentActivity activity;
    /**
     * The caller's list object is stored as given, not copied, so updateBazaarList's set also
     * changes the caller's list, and outside changes show on the next getView.
     */
    private List<BazaarItems> bazaarItemsList;
    private LayoutInflater layoutInflater;
    private Picasso picassoImageLoader;
    private PrefsManager mPrefsManager;
    /**
     * Half the screen width in pixels, used as both width and height of the item and thumbnail
     * views and as the w and h in image URLs; for example a 1080 px wide screen gives 540.
     */
    private int imageWidth;
    /**
     * getDimension returns pixels as a float, and the cast drops the fraction; for example 48.75
     * becomes 48.
     */
    private int userImageWidth;
    private ConnectionDetector cd;

    /**
     * Field initializers run before this body, so the shareUrl initializer further down is always
     * replaced by the string resource here.
     */
    public BazaarAdapter(FragmentActivity activity,  List<BazaarItems> bazaarItemsList) {
        this.activity = activity;
        this.bazaarItemsList = bazaarItemsList;
        layoutInflater = LayoutInflater.from(this.activity);
        picassoImageLoader = Picasso.with(this.activity);
        mPrefsManager = new PrefsManager(this.activity);
        // getScreenWidth reads the activity, so it must run after the activity field is set above;
        // the width is taken once, and rotation later does not change imageWidth.
        imageWidth = getScreenWidth() / 2;
        userImageWidth=(int) activity.getResources().getDimension(R.dimen.bazaar_listing_user_image_width);
        cd = new ConnectionDetector(activity);
        shareUrl = activity.getResources().getString(R.string.share_url);
    }

    @Override
    public int getCount() {
        return bazaarItemsList.size();
    }

    /**
     * Returns the boxed position, not the BazaarItems, so a caller of getItem gets an Integer.
     */
    @Override
    public Object getItem(int position) {
        return position;
    }

    /**
     * The id is just the position, so after a list change an id points at whatever item now sits
     * there.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }


    /**
     * A row is inflated and its views looked up only when convertView is null. A recycled row
     * reuses the holder from its tag, so every later step must overwrite all state that depends on
     * the item.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();

            // With a null parent the inflater does not apply the root layout parameters from the
            // XML to the row.
            convertView = layoutInflater.inflate(R.layout.feeditemhalf_layout, null);
            holder.topBar = (RelativeLayout) convertView.findViewById(R.id.topbar);
            holder.iv_userPicItem = (ImageView) convertView.findViewById(R.id.iv_userPicItem);
            holder.iv_itemPic = (ImageView) convertView.findViewById(R.id.iv_itemPic);
            holder.iv_videoThumbnail = (ImageView) convertView.findViewById(R.id.iv_videoThumbnail);
            holder.iv_like = (ImageView) convertView.findViewById(R.id.iv_like);
            holder.iv_comment = (ImageView) convertView.findViewById(R.id.iv_comment);
            holder.iv_share = (ImageView) convertView.findViewById(R.id.iv_share);
            holder.iv_statusImage = (ImageView) convertView.findViewById(R.id.iv_statusImage);
            holder.iv_play = (ImageView) convertView.findViewById(R.id.iv_play);
            holder.tv_usernameItem = (TextView) convertView.findViewById(R.id.tv_usernameItem);
            holder.tv_itemName = (TextView) convertView.findViewById(R.id.tv_itemName);
            holder.tv_likeCommentItem = (TextView) convertView.findViewById(R.id.tv_likeCommentItem);
            holder.tv_itemPostedTime = (TextView) convertView.findViewById(R.id.tv_itemPostedTime);
            holder.tv_itemPrice = (TextView) convertView.findViewById(R.id.tv_itemPrice);
            holder.tv_itemRentTime = (TextView) convertView.findViewById(R.id.tv_itemRentTime);
            holder.tv_itemTradeFor = (TextView) convertView.findViewById(R.id.tv_itemTradeFor);
            holder.tv_cat = (TextView) convertView.findViewById(R.id.tv_cat);
            holder.ll_contactLayout = (LinearLayout) convertView.findViewById(R.id.ll_contactLayout);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The sizes are written on each bind, for new and recycled rows alike, so both image views
        // stay squares of imageWidth.
        holder.iv_itemPic.getLayoutParams().width = imageWidth;
        holder.iv_itemPic.getLayoutParams().height = imageWidth;
        holder.iv_videoThumbnail.getLayoutParams().width = imageWidth;
        holder.iv_videoThumbnail.getLayoutParams().height = imageWidth;

        // The position travels with the item so the like callbacks can replace the right list
        // entry later.
        setBazaarItem(bazaarItemsList.get(position), position, holder);

        return convertView;
    }





    /**
     * using view holder pattern
     */
    static class ViewHolder {
        /**
         * Filled once per inflated row in getView and stored as the row's tag, so recycled rows
         * skip findViewById.
         */
        RelativeLayout topBar;
        ImageView iv_userPicItem;
        ImageView iv_itemPic;
        ImageView iv_videoThumbnail;
        ImageView iv_like;
        ImageView iv_comment;
        ImageView iv_share;
        ImageView iv_statusImage;
        ImageView iv_play;
        LinearLayout ll_contactLayout;

        TextView tv_usernameItem;
        TextView tv_itemName;
        TextView tv_likeCommentItem;
        TextView tv_itemPostedTime;
        TextView tv_itemPrice;
        TextView tv_itemRentTime;
        TextView tv_itemTradeFor;
        TextView tv_cat;

    }


    /**
     * This empty value never lasts, because the constructor assigns the share_url resource after
     * initializers run.
     */
    private String shareUrl="";
    /**
     * To fill feed row data
     *
     * @param bazaarItem
     * @param position
     * @param holder
     */
    private void setBazaarItem(final BazaarItems bazaarItem, final Integer position, final ViewHolder holder) {
        // Any exception here, such as a null field, skips every later step. The listeners are set
        // first, so a recycled row acts on this item even then; it may keep the previous item's
        // texts and visibility.
        try {
            clickListener(position, bazaarItem, holder);
            //to change background colour
            GradientDrawable topBg=(GradientDrawable)holder.topBar.getBackground();

            // The size suffix is appended with "&", so the avatar URL from getUimage is used as if
            // it already has a query string; for example userImageWidth 96 adds "&w=96&h=96&zc=1".
            picassoImageLoader.load(bazaarItem.getUimage()+"&w="+userImageWidth+"&h="+userImageWidth+"&zc=1").placeholder(R.drawable.dp_small_white).transform(new CircleTransformation())
                    .into(holder.iv_userPicItem);
            holder.tv_usernameItem.setText("by "+bazaarItem.getUsername());
            holder.tv_itemPostedTime.setText(bazaarItem.getTime_since());
            holder.tv_itemName.setText(bazaarItem.getTitle());

            // For example a like count of 3 and 5 comments reads "3 likes   5 comments".
            holder.tv_likeCommentItem.setText(bazaarItem.getLike_count() + " likes   " + bazaarItem.getComments() + " comments");


            // A non-empty video string switches the row to the thumbnail with the play icon. The
            // image path reads the first entry of getImages, or shows the placeholder without one.
            if (!bazaarItem.getVideo().equals("")) {
                holder.iv_itemPic.setVisibility(View.GONE);
                holder.iv_videoThumbnail.setVisibility(View.VISIBLE);
                holder.iv_play.setVisibility(View.VISIBLE);
                picassoImageLoader.load(bazaarItem.getThumb()+"&w="+imageWidth+"&h="+imageWidth+"&zc=1").placeholder(R.drawable.defaultthumnail).into(holder.iv_videoThumbnail);
            } else {
                holder.iv_itemPic.setVisibility(View.VISIBLE);
                holder.iv_videoThumbnail.setVisibility(View.GONE);
                holder.iv_play.setVisibility(View.GONE);
                // Because ?: binds looser than +, the size suffix is added only in the branch that
                // takes the first image; the empty branch passes null with no suffix.
                picassoImageLoader.load(bazaarItem.getImages().isEmpty() ? null : bazaarItem.getImages().get(0)+"&w="+imageWidth+"&h="+imageWidth+"&zc=1").placeholder(R.drawable.img_place).into(holder.iv_itemPic);
            }

            // Only "1" counts as liked. The tag holds the drawable id, and the like click reads it
            // to choose between like and dislike, so image and tag must always be set together.
            if (bazaarItem.getLiked().equals("1")) {
                holder.iv_like.setImageResource(R.drawable.btn_like_pressed);
                holder.iv_like.setTag(R.drawable.btn_like_pressed);
            } else {
                holder.iv_like.setImageResource(R.drawable.btn_like_normal);
                holder.iv_like.setTag(R.drawable.btn_like_normal);
            }


            // "1" is sale, "2" rent, "3" trade, and any other value, "4" or unknown, falls to
            // free. Each branch sets the visibility of the rent, trade and price views, so a
            // recycled row does not keep another branch's state.
            if (bazaarItem.getSub_type().equals("1")) {
                topBg.setColor(activity.getResources().getColor(R.color.orange_color));
                holder.tv_cat.setText("FOR SALE");
                holder.tv_itemRentTime.setVisibility(View.GONE);
                holder.tv_itemTradeFor.setVisibility(View.GONE);

                holder.tv_itemPrice.setVisibility(View.VISIBLE);

                // A price gets a "$" prefix unless it already holds "$" or "₹"; for example "20"
                // shows "$20" and "₹500" stays as it is.
                if (!bazaarItem.getPrice().contains("$") && !bazaarItem.getPrice().contains("₹")) {
                    holder.tv_itemPrice.setText("$" + bazaarItem.getPrice());
                } else {
                    holder.tv_itemPrice.setText(bazaarItem.getPrice());
                }

            } else if (bazaarItem.getSub_type().equals("2")) {
                topBg.setColor(activity.getResources().getColor(R.color.green_color));
                holder.tv_cat.setText("FOR RENT");

                holder.tv_itemRentTime.setVisibility(View.VISIBLE);
                holder.tv_itemRentTime.setText(bazaarItem.getRent_type());

                holder.tv_itemTradeFor.setVisibility(View.GONE);

                holder.tv_itemPrice.setVisibility(View.VISIBLE);

                if (!bazaarItem.getPrice().contains("$") && !bazaarItem.getPrice().contains("₹")) {
                    holder.tv_itemPrice.setText("$" + bazaarItem.getPrice());
                } else {
                    holder.tv_itemPrice.setText(bazaarItem.getPrice());
                }
            } else if (bazaarItem.getSub_type().equals("3")) {
                topBg.setColor(activity.getResources().getColor(R.color.pink_color));
                holder.tv_cat.setText("FOR TRADE");

                holder.tv_itemRentTime.setVisibility(View.GONE);
                holder.tv_itemTradeFor.setVisibility(View.VISIBLE);
                holder.tv_itemPrice.setVisibility(View.GONE);
                holder.tv_itemTradeFor.setText("Trade For " + bazaarItem.getTrade_for());
            } else {
                topBg.setColor(activity.getResources().getColor(R.color.purple_color));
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
     * Runs on every bind and replaces all four listeners, so they always act on the item, position
     * and holder of the latest bind.
     */
    private void clickListener(final Integer position, final BazaarItems bazaarItem, final ViewHolder holder) {

        holder.iv_userPicItem.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opening a profile is skipped for the signed-in user's own avatar, and a click on
                // it does nothing.
                if(!bazaarItem.getUser_id().equals(mPrefsManager.getUserId())) {
                    activity.startActivity(new Intent(activity, UserProfileActivity.class).putExtra("user_id", bazaarItem.getUser_id()));
                    activity.overridePendingTransition(0, 0);
                }
            }
        });
        // Setting listeners
        holder.iv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                share(bazaarItem);
            }
        });

        holder.iv_like.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When offline, a dialog is shown and the icon, tag and list stay unchanged.
                if (cd.isConnectingToInternet()) {
                    // The icon stays disabled until a callback runs, so a second tap cannot send
                    // another request while one is pending.
                    holder.iv_like.setEnabled(false);
                    // check if post id is already liked
                    if ((int) holder.iv_like.getTag() == R.drawable.btn_like_pressed) {
                        holder.iv_like.setImageResource(R.drawable.btn_like_normal);
                        holder.iv_like.setTag(R.drawable.btn_like_normal);
                        RestClient.get().disLikebazaar(mPrefsManager.getUserId(), bazaarItem.getId(), bazaarItem.getType(), EmBazaarApplicationGlobal.getGMT(), new Callback<LikeDislikeBazaarPojo>() {
                            @Override
                            public void success(LikeDislikeBazaarPojo likeDislikeBazaarPojo, Response response) {
                                // The tag flipped with the image. When the reply has success "1",
                                // the list entry is replaced and notifyDataSetChanged rebinds the
                                // row, and setBazaarItem then sets image and tag from getLiked.
                                updateBazaarList(likeDislikeBazaarPojo, position);
                                holder.iv_like.setEnabled(true);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                // Restores the pressed state set before the request, because the
                                // server did not confirm the dislike.
                                holder.iv_like.setEnabled(true);
                                holder.iv_like.setImageResource(R.drawable.btn_like_pressed);
                                holder.iv_like.setTag(R.drawable.btn_like_pressed);
                                cd.showRetrofitErrorToast();
                            }
                        });

                    } else {
                        holder.iv_like.setImageResource(R.drawable.btn_like_pressed);
                        holder.iv_like.setTag(R.drawable.btn_like_pressed);
                        // Mirrors the dislike branch: pressed at once, confirmed by a success
                        // reply through updateBazaarList, and reverted to normal on failure.
                        RestClient.get().likeBazaar(mPrefsManager.getUserId(), bazaarItem.getId(), bazaarItem.getType(), EmBazaarApplicationGlobal.getGMT(), new Callback<LikeDislikeBazaarPojo>() {
                            @Override
                            public void success(LikeDislikeBazaarPojo likeDislikeBazaarPojo, Response response) {
                                updateBazaarList(likeDislikeBazaarPojo, position);
                                holder.iv_like.setEnabled(true);
                            }

                            @Override
                            public void failure(RetrofitError error) {
                                holder.iv_like.setEnabled(true);
                                holder.iv_like.setImageResource(R.drawable.btn_like_normal);
                                holder.iv_like.setTag(R.drawable.btn_like_normal);
                                cd.showRetrofitErrorToast();
                            }
                        });
                    }
                }  else {
                        cd.showNoInternetDialog();
                    }
            }
        });
        holder.ll_contactLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The comparison runs in the opposite order from the avatar check, so here a null
                // id from getUserId would throw instead of just failing the test.
                if(!mPrefsManager.getUserId().equals(bazaarItem.getUser_id())) {
                    Intent i = new Intent(activity, ChatActivity.class);
                    i.putExtra("friend_id", bazaarItem.getUser_id());
                    i.putExtra("username", bazaarItem.getUsername());
                    activity.startActivity(i);
                    activity.overridePendingTransition(0, 0);
                }
            }
        });
    }

    /**
     * Only a reply whose success is "1" replaces the entry at position with the returned post and
     * rebinds the rows. Any other value leaves the list as it is, and an exception, such as a null
     * success, is only printed.
     */
    protected void updateBazaarList(LikeDislikeBazaarPojo likeDislikeBazaarPojo, int position) {
        try {
            // A null reply or a null success throws here and is caught below, so the list stays
            // unchanged.
            if(likeDislikeBazaarPojo.getSuccess().equals("1")) {
                bazaarItemsList.set(position,likeDislikeBazaarPojo.getPost());
                notifyDataSetChanged();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks a message by sub_type: sale and rent use the raw price without the "$" that the row
     * adds, trade uses getTrade_for, and "4" says free. Any other sub_type leaves shareText empty,
     * and an empty text is still sent.
     */
    protected void share(BazaarItems bazaarItem) {

        String shareText = "";
        try {
            if (bazaarItem.getSub_type().equals("1")) {
                shareText = "Help a student out. Selling " + bazaarItem.getTitle() + " for " + bazaarItem.getPrice() + " now on Skoop. Get the free app today at " + shareUrl;
            } else if (bazaarItem.getSub_type().equals("2")) {
                shareText = "Help a student out. Renting " + bazaarItem.getTitle() + " for " + bazaarItem.getPrice() + " now on Skoop. Get the free app today at " + shareUrl;
            } else if (bazaarItem.getSub_type().equals("3")) {
                shareText = "Want to trade? Help a student out. Looking to trade " + bazaarItem.getTitle() + " for " + bazaarItem.getTrade_for() + " on Skoop. Get the free app today at " + shareUrl;
            } else if (bazaarItem.getSub_type().equals("4")) {
                shareText = "Who doesn't love free! Help a student out. " + bazaarItem.getTitle() + " is yours for free on Skoop. Get the free app today at " + shareUrl;
            }

            // The chooser lets the user pick any app that accepts plain text through ACTION_SEND.
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
            activity.startActivity(Intent.createChooser(sharingIntent, "Share To:"));

        } catch (Exception e) {
            // Any exception in the try, from a null field or from startActivity itself, ends up
            // here, and a generic message with shareUrl is sent instead.
            e.printStackTrace();

            shareText = "Hi! Check out what I posted on Skoop today. Get the free app today at " + shareUrl;
            Intent sharingIntent = new Intent(android.content.Intent.ACTION_SEND);
            sharingIntent.setType("text/plain");
            sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareText);
            activity.startActivity(Intent.createChooser(sharingIntent, "Share To:"));

        }
    }
    /**
     * Calculating screen width
     *
     * @return width
     */
    private int getScreenWidth() {
        // HONEYCOMB_MR2 is API level 13, the first with Display.getSize; older versions fall back
        // to getWidth. Both give the width in pixels.
        int mScreenWidth = 0;
        Display display = ((WindowManager) activity.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            // on newer versions of Android
            Point size = new Point();
            display.getSize(size);
            mScreenWidth = size.x;

        } else {
            // on older versions of Android
            mScreenWidth = display.getWidth();
        }
        return mScreenWidth;
    }

}
