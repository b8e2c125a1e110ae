/*
 * Drives a list whose first row is an event's detail header and whose remaining rows are its
 * comments, with comment i shown at row i+1. The header binds from postWithCommentsData through
 * setData: a square image pager with arrow buttons, a description with tappable links, date and
 * time, an attend checkbox, a comment box, and chat and map buttons. The attend and comment
 * actions call RestClient, then change postWithCommentsData or commentsList and call
 * notifyDataSetChanged, which rebinds the header from the changed model. Two pieces of state are
 * shared across calls: currentIndex tracks the pager page for the arrows, and links is refilled by
 * retrieveLinks just before getDescription reads it.
 */
package com.belneza.skoopevents.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.provider.CalendarContract;
import android.support.v4.view.ViewPager;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.activities.ChatActivity;
import com.belneza.skoopevents.activities.LikedUserActivity;
import com.belneza.skoopevents.activities.LinksActivity;
import com.belneza.skoopevents.activities.UserProfileActivity;
import com.belneza.skoopevents.connection.ConnectionDetector;
import com.belneza.skoopevents.connection.RestClient;
import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;
import com.belneza.skoopevents.pojo.CommentsData;
import com.belneza.skoopevents.pojo.CommonPojo;
import com.belneza.skoopevents.pojo.MakeCommentsPojo;
import com.belneza.skoopevents.pojo.PostWithCommentsData;
import com.belneza.skoopevents.utilities.CircleTransformation;
import com.belneza.skoopevents.utilities.PrefsManager;
import com.belneza.skoopevents.utilities.TransparentProgressDialog;
import com.squareup.picasso.Picasso;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.TimeZone;
import java.util.regex.Matcher;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * Adapter that keeps references to the caller's comment list and post object and changes both when
 * server responses arrive, so the caller sees those changes too.
 */
public class EventCommentListAdapter extends BaseAdapter {


    private Activity activity;
    private  LayoutInflater layoutInflater;
    private List<CommentsData> commentsList;
    private Picasso picassoImageLoader;
    private ConnectionDetector cd;
    private PrefsManager mPrefsManager;
    /**
     * userImageWidthComments is a pixel size read from a dimension resource and sent as the
     * requested avatar size; imageWidth is the smaller screen side, used for both sides of the
     * square pager.
     */
    private int userImageWidthComments,imageWidth;
    /**
     * One progress dialog is shared by the attend and comment requests; it is shown before each
     * call and dismissed in both callbacks.
     */
    private TransparentProgressDialog pDialog;
    private PostWithCommentsData postWithCommentsData;
    /**
     * The empty list is replaced in the constructor by the post's image list, which the pager
     * adapter and the arrow logic both read.
     */
    private List<String> imagesArray=new ArrayList<>();
    /**
     * Mirrors the pager's selected page: onPageSelected writes it, setData resets it, and the
     * arrow buttons step one page from it.
     */
    private int currentIndex=0;
    /**
     * Reused buffer: retrieveLinks clears and refills it on each call, so its contents always
     * belong to the last scanned text.
     */
    private List<String> links=new ArrayList<>();


    public EventCommentListAdapter(Activity activity, List<CommentsData> commentsList, PostWithCommentsData postWithCommentsData) {
        this.activity=activity;
        this.commentsList=commentsList;
        this.postWithCommentsData=postWithCommentsData;
        this.layoutInflater= LayoutInflater.from(this.activity);
        this.picassoImageLoader=Picasso.with(activity);
        this.cd=new ConnectionDetector(activity);
        this.mPrefsManager=new PrefsManager(activity);
        this.imageWidth =getScreenWidth();
        this.userImageWidthComments=(int)activity.getResources().getDimension(R.dimen.comments_listing_user_image_width);
        this.pDialog = new TransparentProgressDialog(activity);
        // The dialog cannot be cancelled by the user, so it stays up until a request callback
        // dismisses it.
        this.pDialog.setCancelable(false);
        this.imagesArray=postWithCommentsData.getImages();

    }


    @Override
    public int getCount() {
       // One extra row for the header, so 3 comments give 4 rows, with row 0 as the header and
       // rows 1 to 3 as comments 0 to 2.
       return commentsList.size()+1;
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself rather than a comment, since rows are bound by index
        // straight from commentsList.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Separate view types keep the list from handing a recycled header view to a comment row
        // or the reverse, so a holder's set fields always match its row's layout.
        return (position==0)?0:1;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

       // Any exception while binding is printed, and the view built so far is still returned.
       try {


           final ViewHolder holderRef;

           ViewHolder holder;
           if (convertView == null) {

               holder = new ViewHolder();

               // The layout depends on position; because getItemViewType uses the same test, a
               // recycled convertView always carries a holder for the matching layout.
               if(position==0) {
                   convertView = layoutInflater.inflate(R.layout.event_detail_first_row, null);

                   holder.viewPager = (ViewPager) convertView.findViewById(R.id.viewPager);


                   holder.iv_comment = (ImageView) convertView.findViewById(R.id.iv_comment);
                   holder.iv_left = (ImageView) convertView.findViewById(R.id.iv_left);
                   holder.iv_right = (ImageView) convertView.findViewById(R.id.iv_right);
                   holder.iv_contact=(ImageView) convertView.findViewById(R.id.iv_contact);
                   holder.iv_directions=(ImageView)convertView.findViewById(R.id.iv_directions);
                   holder.cb_attending = (CheckBox) convertView.findViewById(R.id.cb_attending);
                   holder.et_comment = (EditText) convertView.findViewById(R.id.et_comment);

                   holder.tv_eventName = (TextView) convertView.findViewById(R.id.tv_eventName);
                   holder.tv_eventDate = (TextView) convertView.findViewById(R.id.tv_date);
                   holder.tv_eventDesc = (TextView) convertView.findViewById(R.id.tv_desc);
                   holder.tv_eventTime = (TextView) convertView.findViewById(R.id.tv_time);
                   holder.tv_place = (TextView) convertView.findViewById(R.id.tv_place);
                   holder.tv_attending = (TextView) convertView.findViewById(R.id.tv_attending);
                   holder.tv_likeText = (TextView) convertView.findViewById(R.id.tv_likeText);
                   holder.tv_price=(TextView)convertView.findViewById(R.id.tv_price);
                   // Without a movement method, the ClickableSpans that getDescription attaches
                   // would not receive taps.
                   holder.tv_eventDesc.setMovementMethod(new LinkMovementMethod());
               }
               else {
                   convertView = layoutInflater.inflate(R.layout.commentlistcontents, null);
                   holder.iv_userPic = (ImageView) convertView.findViewById(R.id.iv_userPic);
                   holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
                   holder.tv_comment = (TextView) convertView.findViewById(R.id.tv_comment);
                   holder.tv_time = (TextView) convertView.findViewById(R.id.tv_time);

               }


               // Storing the holder lets later binds of a recycled view skip the findViewById
               // lookups.
               convertView.setTag(holder);

           } else {
               holder = (ViewHolder) convertView.getTag();
           }

           if (position == 0) {


               // Sets the pager to a square the width of the smaller screen side on each bind, for
               // example 1080 by 1080 on a 1080 by 1920 screen.
               holder.viewPager.getLayoutParams().width = imageWidth;
               holder.viewPager.getLayoutParams().height = imageWidth;
               // setData sets the box from the attending flag, which must not fire the listener
               // of the last bind.
               holder.cb_attending.setOnCheckedChangeListener(null);
               setData(holder);
               // A final alias so the anonymous listeners below can reach this row's views.
               holderRef = holder;


               holder.viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
                   @Override
                   public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

                   }

                   @Override
                   public void onPageSelected(int position) {
                       currentIndex=position;
                       // The last-page test runs first. With 3 images, page 2 hides the right
                       // arrow, page 0 hides the left arrow, and page 1 shows both.
                       if(position==imagesArray.size()-1){
                           holderRef.iv_right.setVisibility(View.GONE);
                           holderRef.iv_left.setVisibility(View.VISIBLE);
                       }
                       else if(position==0) {
                           holderRef.iv_left.setVisibility(View.GONE);
                           holderRef.iv_right.setVisibility(View.VISIBLE);
                       }
                       else {
                           holderRef.iv_left.setVisibility(View.VISIBLE);
                           holderRef.iv_right.setVisibility(View.VISIBLE);
                       }
                   }

                   @Override
                   public void onPageScrollStateChanged(int state) {

                   }
               });

               // The listener is attached after setData has set the box, so no bind sends a
               // request.
               holder.cb_attending.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                   @Override
                   public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                       if (cd.isConnectingToInternet()) {
                           pDialog.show();

                           // The status sent is "0" when the box has just become checked and "1"
                           // when it has become unchecked; the user id, post id and GMT offset go
                           // along with it.
                           RestClient.get().attendEvent(mPrefsManager.getUserId(), postWithCommentsData.getId(), isChecked ? "0" : "1", EmBazaarApplicationGlobal.getGMT(), new Callback<CommonPojo>() {
                               @Override
                               public void success(CommonPojo commonPojo, Response response) {

                                   try {
                                       // The local model changes only when the server answers "1";
                                       // any other answer leaves the counts and the attending flag
                                       // as they were.
                                       if (commonPojo.getSuccess().equals("1")) {
                                           // Reads the box as it is when the response arrives, not
                                           // the value captured when it changed.
                                           if (holderRef.cb_attending.isChecked()) {

                                               // The total is a numeric string and an empty one
                                               // counts as zero, so "4" becomes "5" and "" becomes
                                               // "1".
                                               if (!postWithCommentsData.getTotal_attending().isEmpty()) {
                                                   int count = Integer.parseInt(postWithCommentsData.getTotal_attending());
                                                   count++;
                                                   postWithCommentsData.setTotal_attending(String.valueOf(count));
                                               } else {
                                                   postWithCommentsData.setTotal_attending("1");
                                               }
                                               postWithCommentsData.setAttending("1");

                                               // Rebinding runs setData, which redraws "N
                                               // attending" and sets the box from the new flag
                                               // while the listener is detached.
                                               notifyDataSetChanged();
                                               // After a successful join, offers to add the event
                                               // to the device calendar.
                                               addEvent();
                                           } else {

                                               // Never goes below zero: an empty or "0" total stays
                                               // "0", while "5" becomes "4".
                                               if (postWithCommentsData.getTotal_attending().isEmpty() || postWithCommentsData.getTotal_attending().equals("0")) {
                                                   postWithCommentsData.setTotal_attending("0");

                                               } else {
                                                   int total_attend = Integer.parseInt(postWithCommentsData.getTotal_attending());
                                                   total_attend--;
                                                   postWithCommentsData.setTotal_attending(String.valueOf(total_attend));
                                               }
                                               postWithCommentsData.setAttending("0");

                                               notifyDataSetChanged();
                                           }
                                       }
                                   } catch (Exception e) {
                                       e.printStackTrace();
                                   }

                                   // Placed after the try block so the dialog closes even when
                                   // reading the response throws.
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
               });






               holder.iv_left.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {

                       // Steps back one page from the tracked index; onPageSelected then updates
                       // currentIndex and the arrows.
                       holderRef.viewPager.setCurrentItem(currentIndex-1);
                   }
               });

               holder.iv_right.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {

                       holderRef.viewPager.setCurrentItem(currentIndex+1);
                   }
               });


               holder.tv_likeText.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       try {
                           // Opens the liked-users screen only when the like text is non-empty,
                           // passing the post id; any exception here, such as a missing value, is
                           // printed.
                           if (postWithCommentsData.getPeople_liked().length() > 0) {
                               activity.startActivity(new Intent(activity, LikedUserActivity.class).putExtra("post_id", postWithCommentsData.getId()));
                               activity.overridePendingTransition(R.anim.rolleron, 0);

                           }
                       } catch (Exception e) {
                           e.printStackTrace();
                       }
                   }
               });

               holder.iv_contact.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {

                       // Opens a chat with the post's owner; setData hides this button when the
                       // owner is the current user.
                       Intent i = new Intent(activity, ChatActivity.class);
                       i.putExtra("friend_id", postWithCommentsData.getUser_id());
                       i.putExtra("username", postWithCommentsData.getUsername());
                       activity.startActivity(i);
                       activity.overridePendingTransition(0,0);
                   }
               });
               holder.iv_directions.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       try{
                           PackageManager manager = activity.getPackageManager();
                           // Starts as true and is set to false only when the package lookup below
                           // throws.
                           boolean isGoogleMapInstalled = true;
                           try {
                               // throws if the Google Maps package is not installed
                               manager.getPackageInfo(
                                       "com.google.android.apps.maps", 0);
                           } catch (Exception e) {
                               e.printStackTrace();
                               isGoogleMapInstalled = false;
                           }
                           if(isGoogleMapInstalled){

                               // The destination is the place text shown in the header, appended
                               // as the daddr query value.
                               Intent myIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://maps.google.com/?daddr=" + holderRef.tv_place.getText().toString()));
                               activity.startActivity(myIntent);
                           }else{
                               // Without the maps app, a modal notice with a single dismiss button
                               // is shown instead.
                               AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);
                               alertDialogBuilder.setIcon(R.drawable.ic_launcher);
                               alertDialogBuilder.setTitle("Google Maps Not Found");

                               alertDialogBuilder
                                       .setMessage("You don't have google maps installed.")
                                       .setCancelable(false)
                                       .setNeutralButton("Okay",new DialogInterface.OnClickListener() {
                                           public void onClick(DialogInterface dialog,int id) {
                                               dialog.dismiss();
                                           }
                                       });
                               AlertDialog alertDialog = alertDialogBuilder.create();
                               alertDialog.show();
                           }
                       }
                       catch (Exception e){
                           e.printStackTrace();
                       }

                   }
               });


               holder.iv_comment.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View view) {
                       // An empty comment box makes the tap do nothing.
                       if (holderRef.et_comment.getText().length() > 0) {
                           hideSoftKeyboard(activity);
                           if (cd.isConnectingToInternet()) {
                               pDialog.show();
                               // The text is captured before the box is cleared, so the cleared
                               // box does not change what is sent.
                               String comment = holderRef.et_comment.getText().toString();
                               holderRef.et_comment.setText("");
                               // Sends the createdOn value of the last loaded comment, or "" when
                               // there are none, and appends the returned comments to the end of
                               // commentsList, so they appear as the newest rows.
                               RestClient.get().makeComment(mPrefsManager.getUserId(), postWithCommentsData.getId(), "3", comment, commentsList.size() > 0 ? commentsList.get(commentsList.size() - 1).getCreatedOn() : "", EmBazaarApplicationGlobal.getGMT(), new Callback<MakeCommentsPojo>() {
                                   @Override
                                   public void success(MakeCommentsPojo makeCommentsPojo, Response response) {
                                       try {

                                           if (makeCommentsPojo.getSuccess().equals("1")) {
                                               commentsList.addAll(makeCommentsPojo.getComments());

                                               notifyDataSetChanged();
                                           }
                                       } catch (Exception e) {
                                           e.printStackTrace();
                                       }

                                       pDialog.dismiss();

                                   }

                                   @Override
                                   public void failure(RetrofitError error) {
                                       cd.showRetrofitErrorToast();
                                       pDialog.dismiss();
                                   }
                               });
                           } else {
                               cd.showNoInternetDialog();
                           }
                       }
                   }
               });

           } else {
               // Comment rows index position - 1. The size parameters are appended with "&", so
               // the stored image URL already carries a query string; the avatar is cropped to a
               // circle and shows a placeholder while loading.
               picassoImageLoader.load(commentsList.get(position - 1).getImage() + "&w=" + userImageWidthComments + "&h=" + userImageWidthComments + "&zc=1")
                       .placeholder(R.drawable.dp_small).transform(new CircleTransformation()).into(holder.iv_userPic);
               holder.tv_username.setText(commentsList.get(position - 1).getUsername());
               // The relative time text is prefixed with "| ".
               holder.tv_time.setText("| " + commentsList.get(position - 1).getTime_since());
               holder.tv_comment.setText(commentsList.get(position - 1).getComment());


               holder.iv_userPic.setOnClickListener(new View.OnClickListener() {
                   @Override
                   public void onClick(View v) {
                       // Tapping one's own avatar does nothing; any other user's avatar opens that
                       // user's profile with their id.
                       if (!commentsList.get(position - 1).getUid().equals(mPrefsManager.getUserId())) {
                           activity.startActivity(new Intent(activity, UserProfileActivity.class).putExtra("user_id", commentsList.get(position - 1).getUid()));
                          activity.overridePendingTransition(0,0);
                       }
                   }
               });
           }

       }
       catch (Exception e){
           e.printStackTrace();
       }
        return convertView;
    }

    /**
     * Fills the header from postWithCommentsData on every header bind, including each rebind after
     * notifyDataSetChanged, so the pager gets a new adapter each time.
     */
    private void setData(ViewHolder holder){
        try {

            holder.viewPager.setAdapter(new ImagePagerAdapter(activity,imagesArray));
            // The new adapter starts at the first image, so the arrows step from there.
            currentIndex=0;

            // Arrow visibility is set here only when there is more than one image; with zero or
            // one image the arrows keep whatever visibility the layout or an earlier bind left.
            if(imagesArray.size()>1){
                holder.iv_left.setVisibility(View.GONE);
                holder.iv_right.setVisibility(View.VISIBLE);
            }

            // Hides the chat button on the user's own events, since it would open a chat with
            // themselves.
            if (postWithCommentsData.getUser_id().equals(mPrefsManager.getUserId())) {
                holder.iv_contact.setVisibility(View.GONE);
            } else {
                holder.iv_contact.setVisibility(View.VISIBLE);
            }

            holder.tv_price.setText(postWithCommentsData.getIs_paid());
            holder.tv_eventName.setText(postWithCommentsData.getTitle());
            // The description goes through getDescription so that URLs in it become tappable
            // spans.
            holder.tv_eventDesc.setText(getDescription(postWithCommentsData.getDescription()));
            holder.tv_place.setText(postWithCommentsData.getEvent_location());

            // Without an end time the text is the start time, a newline and the zone; with one it
            // is start, " - ", end, a newline and the zone.
            if(postWithCommentsData.getEvent_end_t().trim().isEmpty()){
                holder.tv_eventTime.setText(postWithCommentsData.getEvent_t()+"\n"+postWithCommentsData.getPost_time_zone());
            }else
            {
                holder.tv_eventTime.setText(postWithCommentsData.getEvent_t()+" - "+postWithCommentsData.getEvent_end_t()+"\n"+postWithCommentsData.getPost_time_zone());
            }

            holder.tv_eventDate.setText(getDateInFormat(postWithCommentsData.getEvent_date()));
            holder.tv_likeText.setText(postWithCommentsData.getPeople_liked());
            holder.tv_attending.setText(postWithCommentsData.getTotal_attending() + " attending");
            // Only "1" checks the box; any other value, including empty, leaves it unchecked.
            if (postWithCommentsData.getAttending().equals("1")) {
                holder.cb_attending.setChecked(true);
            } else {
                holder.cb_attending.setChecked(false);
            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Hides the keyboard using the window token of whichever view has focus in the activity.
     */
    public static void hideSoftKeyboard(Activity activity) {
        InputMethodManager inputMethodManager =
                (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
        inputMethodManager.hideSoftInputFromWindow(
                activity.getCurrentFocus().getWindowToken(), 0);
    }

    /**
     * Returns the smaller of the two screen sides, so the value does not depend on orientation;
     * API levels below 13 use the older Display width and height getters.
     */
    private  int getScreenWidth() {
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        int width;
        int height;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            display.getSize(size);
            width = size.x;
            height = size.y;
        } else {
            width = display.getWidth();
            height = display.getHeight();
        }
        return (width<height)?width:height;
    }

    private String getDateInFormat(String event_date) {
        // Parses the server's date and time string; only the date parts reach the output.
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");

        try {
            Date date = dateFormat.parse(event_date);
            // Formats as full weekday name, short month name and two-digit day, the pattern "EEEE,
            // MMM dd".
            SimpleDateFormat newFormat = new SimpleDateFormat("EEEE, MMM dd");
            String finalString = newFormat.format(date);
            return finalString;
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // Reached only when parsing fails, so the raw string is shown unchanged.
        return event_date;
    }

    /**
     * Builds an insert-event intent for the calendar app from the post, with title, description,
     * location, times and an alarm flag.
     */
    private void addEvent(){
        try {
            Intent intent = new Intent(Intent.ACTION_INSERT);
            intent.setType("vnd.android.cursor.item/event");

            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

            // Dates are read in the post's own time zone when it has a zone name, otherwise in the
            // device default; TimeZone.getTimeZone returns GMT for an id it does not recognise.
            if(!postWithCommentsData.getPost_time_zone_name().isEmpty()) {
                dateFormat.setTimeZone(TimeZone.getTimeZone(postWithCommentsData.getPost_time_zone_name()));
            }

            long startTime=0,endTime=0;

            // The begin and end extras are added only for non-empty dates; a date that fails to
            // parse throws, which skips startActivity, so no calendar screen opens.
            if(!postWithCommentsData.getEvent_date().isEmpty()){
                Date date = dateFormat.parse(postWithCommentsData.getEvent_date());
                startTime = date.getTime();
                intent.putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, startTime);
            }

            if(!postWithCommentsData.getEvent_end_date().isEmpty()){
                Date date = dateFormat.parse(postWithCommentsData.getEvent_end_date());
                endTime = date.getTime();
                intent.putExtra(CalendarContract.EXTRA_EVENT_END_TIME, endTime);
            }

            intent.putExtra(CalendarContract.Events.ALL_DAY, false);
            intent.putExtra(CalendarContract.Events.HAS_ALARM,1);
            intent.putExtra(CalendarContract.Events.EVENT_LOCATION,postWithCommentsData.getEvent_location());

            intent.putExtra(CalendarContract.Events.TITLE, postWithCommentsData.getTitle());
            intent.putExtra(CalendarContract.Events.DESCRIPTION,postWithCommentsData.getDescription());
            activity.startActivity(intent);
        }
        catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Holds the views for both row layouts; a header holder leaves the comment fields null and a
     * comment holder leaves the header fields null.
     */
    static class ViewHolder {
        ImageView iv_userPic,iv_comment,iv_left,iv_right,iv_contact,iv_directions;
        TextView tv_username, tv_comment, tv_time,tv_eventName,tv_eventDate,tv_eventDesc,tv_eventTime,tv_place,tv_attending,tv_likeText,tv_price;
        EditText et_comment;
        CheckBox cb_attending;
        ViewPager viewPager;
    }


    /**
     * Turns URLs found in the text into tappable spans that open the in-app links screen; if
     * anything throws, the plain text is returned without links.
     */
    private Spanned getDescription(String description) {

        try {
            // Must run first, because the loop below reads the links buffer that this call
            // refills.
            retrieveLinks(description);

            SpannableString ss = new SpannableString(description);



            if(links.size()>0){
                for(int i=0;i<links.size();i++){


                    final String url=links.get(i);

                    ClickableSpan clickableSpan = new ClickableSpan() {
                        @Override
                        public void onClick(View widget) {
                            // Each span captures its own url, so taps open LinksActivity with the
                            // matching address.
                            activity.startActivity(new Intent(activity, LinksActivity.class).putExtra("url",url));
                            activity.overridePendingTransition(0, 0);

                        }

                        @Override
                        public void updateDrawState(TextPaint ds) {
                            super.updateDrawState(ds);
                            // Keeps the span's link colour from the superclass but removes the
                            // underline.
                            ds.setUnderlineText(false);
                        }
                    };

                    // The span covers the first occurrence of the URL in the text, so a URL that
                    // appears twice gets both of its spans on that first occurrence.
                    ss.setSpan(clickableSpan, description.indexOf(url), description.indexOf(url)+url.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }

            return ss;
        }
        catch ( Exception e){
            SpannableString ss = new SpannableString(description);
            return ss;
        }
    }

    /**
     * Collects every match of the platform web URL pattern into the shared links list and returns
     * that same list object, which the next call overwrites.
     */
    public List<String> retrieveLinks(String title) {
        links.clear();
        Matcher m = Patterns.WEB_URL.matcher(title);
        while (m.find()) {
            String urlStr = m.group();
            // A match of the form "(X)" loses one character at each end and becomes "X"; for a
            // match of length n, n - 2 characters are copied starting at index 1.
            if (urlStr.startsWith("(") && urlStr.endsWith(")"))
            {
                char[] stringArray = urlStr.toCharArray();
                char[] newArray = new char[stringArray.length-2];
                System.arraycopy(stringArray, 1, newArray, 0, stringArray.length-2);
                urlStr = new String(newArray);
                System.out.println("Finally Url ="+newArray.toString());
            }
            System.out.println("...Url..."+urlStr);
            links.add(urlStr);
        }
        return links;
    }
}
