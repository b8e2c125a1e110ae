/*
 * Feeds a ListView with one row per EventItems entry, inflating a single row layout and caching
 * its child views in a ViewHolder kept as the view's tag so recycled rows skip the lookups. A row
 * shows a date header only when its date string differs from the entry just before it, so each
 * date gets one header only if entries with equal dates sit next to each other. The thumbnail
 * address gets a square size taken from a dimension resource, and tapping a row opens
 * EventDetailActivity with the event's id and type.
 */
package com.belneza.skoopevents.adapters;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.activities.EventDetailActivity;
import com.belneza.skoopevents.pojo.EventItems;
import com.squareup.picasso.Picasso;

import java.util.List;

public class EventsAdapter extends BaseAdapter {
    /**
     * Held by reference, not copied, so changes the caller makes to this list show once the
     * adapter is told to redraw.
     */
    private List<EventItems> allEventsList;
    private LayoutInflater layoutInflater;
    private Picasso picassoImageLoader;
    private FragmentActivity activity;
    private int imageWidth;
    private static final int TYPE_DATE_HEADER = 0;
    private static final int TYPE_EVENT_ROW = 1;

    public EventsAdapter(FragmentActivity activity, List<EventItems> allEventsList) {
        this.activity = activity;
        this.allEventsList = allEventsList;
        layoutInflater = LayoutInflater.from(this.activity);
        picassoImageLoader = Picasso.with(this.activity);
        // getDimension returns pixels for the current density; the cast drops any fraction, and
        // the same value is sent as both the width and the height of the requested thumbnail.
        imageWidth = (int) this.activity.getResources().getDimension(R.dimen.event_listing_image_width);
    }

    @Override
    public int getCount() {
        return allEventsList.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the index itself, boxed, rather than the EventItems; a caller that wants the
        // event must index the list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, final ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            // Inflated with a null parent, so the layout parameters on the row layout's root are
            // not resolved against the ListView.
            convertView = layoutInflater.inflate(R.layout.simple_event_row_layout, null);
            holder.tv_header = (TextView) convertView.findViewById(R.id.tv_sectionHeader);
            holder.tv_simple_event_attending = (TextView) convertView.findViewById(R.id.tv_simple_event_attending);
            holder.tv_simple_event_place = (TextView) convertView.findViewById(R.id.tv_simple_event_place);
            holder.tv_simple_event_time = (TextView) convertView.findViewById(R.id.tv_simple_event_time);
            holder.tv_simple_event_title = (TextView) convertView.findViewById(R.id.tv_simple_event_title);
            holder.iv_simple_event = (ImageView) convertView.findViewById(R.id.iv_simple_event);
            holder.ll_eventLayout = (LinearLayout) convertView.findViewById(R.id.ll_eventLayout);
            convertView.setTag(holder);
        } else {
            // A recycled row still holds the header and texts of the position it last showed, so
            // every view below is set on both paths.
            holder = (ViewHolder) convertView.getTag();
        }

        // The date header is shown only on the first event of each date
        if (position == 0) {
            holder.tv_header.setVisibility(View.VISIBLE);
            holder.tv_header.setText(allEventsList.get(position).getEvent_d());
        } else {
            // Dates are compared case-insensitively against the preceding entry only; e.g. dates
            // A, A, B, A give headers at positions 0, 2 and 3.
            if (allEventsList.get(position).getEvent_d().equalsIgnoreCase(allEventsList.get(position - 1).getEvent_d())) {
                holder.tv_header.setVisibility(View.GONE);
            } else {
                holder.tv_header.setVisibility(View.VISIBLE);
                holder.tv_header.setText(allEventsList.get(position).getEvent_d());
            }
        }
        holder.tv_simple_event_attending.setText(allEventsList.get(position).getTotal_attending() + " attending");
        holder.tv_simple_event_place.setText(allEventsList.get(position).getEvent_location());
        holder.tv_simple_event_title.setText(allEventsList.get(position).getTitle());
        // The time text joins the start, an optional end and an optional zone: start "7pm", end
        // "9pm" and zone "EST" give "7pm - 9pm(EST)"; an empty end gives "7pm(EST)" and an empty
        // zone gives "7pm - 9pm". Both strings must be non-null for isEmpty.
        if ((allEventsList.get(position).getPost_time_zone()).isEmpty()) {
            if ((allEventsList.get(position).getEvent_end_t()).isEmpty())
                holder.tv_simple_event_time.setText(allEventsList.get(position).getEvent_t());
            else
                holder.tv_simple_event_time.setText(allEventsList.get(position).getEvent_t() + " - " + allEventsList.get(position).getEvent_end_t());
        } else {
            if ((allEventsList.get(position).getEvent_end_t()).isEmpty())
                holder.tv_simple_event_time.setText(allEventsList.get(position).getEvent_t() + "(" + allEventsList.get(position).getPost_time_zone() + ")");
            else
                holder.tv_simple_event_time.setText(allEventsList.get(position).getEvent_t() + " - " + allEventsList.get(position).getEvent_end_t() + "(" + allEventsList.get(position).getPost_time_zone() + ")");
        }
        // Only the first image is used, so getImages must hold at least one entry or get(0)
        // throws. The size is appended with "&", so the stored address must already carry a query
        // part for it to read as parameters.
        picassoImageLoader.load(allEventsList.get(position).getImages().get(0) + "&w=" + imageWidth + "&h=" + imageWidth + "&zc=1")
                .placeholder(R.drawable.img_place).into(holder.iv_simple_event);

        // A new listener is set on each bind, replacing the one left from the view's previous
        // position; it captures this call's final position.
        holder.ll_eventLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any exception while building or launching the intent is printed and swallowed,
                // so a failed tap just leaves the user on this screen.
                try {
                    Intent i = new Intent(activity, EventDetailActivity.class);
                    i.putExtra("post_id", allEventsList.get(position).getId());
                    i.putExtra("post_type", allEventsList.get(position).getType());
                    activity.startActivity(i);
                    // Passing zero for both animation resources turns off the activity transition.
                    activity.overridePendingTransition(0, 0);
                } catch (Exception e) {
                    e.printStackTrace();
                }

            }
        });

        return convertView;
    }

    /**
     * Child views found once per inflated row and reached again through the view's tag.
     */
    static class ViewHolder {
        TextView tv_header, tv_simple_event_title, tv_simple_event_time, tv_simple_event_place, tv_simple_event_attending;
        ImageView iv_simple_event;
        LinearLayout ll_eventLayout;
    }

    /**
     * Converts dp to pixels by the display density, rounded to the nearest pixel: 48 dp at density
     * 2.0 gives 96.
     */
    private int dpToPx(int dp) {
        float density = activity.getApplicationContext().getResources().getDisplayMetrics().density;
        return Math.round((float) dp * density);
    }

}
