/*
 * Supplies the pages of a ViewPager of featured events, each an inflated layout with a screen-wide
 * square image, the day and month of the event date, the title, and the location with the start
 * time. instantiateItem adds each page view to the container and returns the view itself as the
 * page key, which isViewFromObject compares by identity and destroyItem removes again. Because
 * getItemPosition reports POSITION_NONE for every page, notifyDataSetChanged rebuilds all pages
 * instead of keeping the current ones. Tapping the image opens EventDetailActivity for that event.
 */
package com.belneza.skoopevents.adapters;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.os.Build;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.activities.EventDetailActivity;
import com.belneza.skoopevents.pojo.EventItems;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FeaturedPagerAdapter extends PagerAdapter {
    private LayoutInflater layoutInflater;
    private FragmentActivity activity;
    private Picasso picassoImageLoader;
    private List<EventItems> featuredEventsList;
    private int imageWidth;

    public FeaturedPagerAdapter(FragmentActivity activity, List<EventItems> featuredEventsList) {
        this.activity = activity;
        this.featuredEventsList = featuredEventsList;
        layoutInflater = LayoutInflater.from(this.activity);
        picassoImageLoader = Picasso.with(this.activity);
        // Measured once at construction, so a later change of screen width does not change the
        // requested image size.
        imageWidth = getScreenWidth();
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }

    @Override
    public int getCount() {
        return featuredEventsList.size();
    }

    @Override
    public boolean isViewFromObject(View arg0, Object arg1) {
        // Pages are keyed by their own root view, so an identity comparison is enough.
        return (arg0 == arg1);
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        // Inflated without a parent and attached by addView further down, since the pager expects
        // instantiateItem to add the page to the container itself.
        View view = layoutInflater.inflate(R.layout.featured_event_layout, null);
        ImageView iv_eventPic = (ImageView) view.findViewById(R.id.iv_eventPic);
        TextView tv_featured_event_date = (TextView) view.findViewById(R.id.tv_featured_event_date_number);
        TextView tv_featured_event_month = (TextView) view.findViewById(R.id.tv_featured_event_month_name);
        TextView tv_featured_event_title = (TextView) view.findViewById(R.id.tv_featured_event_title);
        TextView tv_featured_event_location_time = (TextView) view.findViewById(R.id.tv_featured_event_location_time);

        // The same thumbnail scheme as the event list, but sized to the screen width in pixels;
        // the first image must exist or get(0) throws.
        picassoImageLoader.load(featuredEventsList.get(position).getImages().get(0) + "&w=" + imageWidth + "&h=" + imageWidth + "&zc=1")
                .placeholder(R.drawable.img_place).into(iv_eventPic);
        // Both helpers parse the same date string; when parsing fails each returns an empty
        // string, so the day and month fields go blank and the page is still built.
        tv_featured_event_date.setText(getDate(featuredEventsList.get(position).getEvent_date()));
        tv_featured_event_month.setText(getMonth(featuredEventsList.get(position).getEvent_date()));
        tv_featured_event_title.setText(featuredEventsList.get(position).getTitle());
        // Location and start time are joined with " | ", e.g. "Hall" and "7pm" give "Hall | 7pm".
        tv_featured_event_location_time.setText(featuredEventsList.get(position).getEvent_location() + " | " + featuredEventsList.get(position).getEvent_t());

        iv_eventPic.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                Intent i = new Intent(activity, EventDetailActivity.class);
                // Passes the same "post_id" and "post_type" extras as the event list rows, so the
                // detail screen reads one shape of intent.
                i.putExtra("post_id", featuredEventsList.get(position).getId());
                i.putExtra("post_type", featuredEventsList.get(position).getType());
                activity.startActivity(i);
                activity.overridePendingTransition(0, 0);
            }
        });

        container.addView(view);
        return view;


    }

    /**
     * Parses with the pattern "yyyy-MM-dd hh:mm:ss" in the default locale and time zone, then
     * formats the short month name and upper-cases it, e.g. a March date gives "MAR" in an English
     * locale. Any exception, including one from a null input, leaves the result empty.
     */
    private String getMonth(String event_date) {
        String month = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        Date date1 = null;
        try {
            date1 = format.parse(event_date);
            SimpleDateFormat sdf = new SimpleDateFormat("MMM");
            month = sdf.format(date1);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return month.toUpperCase();
    }

    /**
     * Uses the same parse as getMonth but returns the two-digit day of the month, e.g. the fifth
     * gives "05"; on any failure it returns an empty string.
     */
    private String getDate(String event_date) {
        String date = "";
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
        Date date1 = null;
        try {
            date1 = format.parse(event_date);
            SimpleDateFormat sdf = new SimpleDateFormat("dd");
            date = sdf.format(date1);
        } catch (ParseException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return date;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Removes the very view that instantiateItem returned as this page's key.
        container.removeView((View) object);
    }

    /**
     * Uses Display.getSize from API level 13 onward and the older getWidth below it; both return
     * the default display's width in pixels.
     */
    private int getScreenWidth() {
        int screenWidth;
        WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {

            Point size = new Point();
            display.getSize(size);
            screenWidth = size.x;
        } else {
            screenWidth = display.getWidth();
        }
        return screenWidth;
    }


}
