/*
 * Lists contacts for selection, each row with an avatar, an optional full name and username, and
 * either a selection tick or an invite button depending on whether the contact is matched. It also
 * implements Scrollable, so a quick-scroll indicator can ask for each row's letter and scroll
 * position, both keyed by the flat child position. Selection state is only read from each
 * ContactsUser here; whoever changes it must refresh the adapter to redraw the tick and tint.
 */
package com.belneza.skoopevents.adapters;

import android.app.Activity;
import android.graphics.drawable.GradientDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.pojo.ContactsUser;
import com.belneza.skoopevents.quickscroll.Scrollable;
import com.belneza.skoopevents.utilities.CircleTransformation;
import com.squareup.picasso.Picasso;

import java.util.List;

public class PeopleListAdapter extends BaseAdapter implements Scrollable {
    private Activity activity;
    private List<ContactsUser> peopleList;
    private LayoutInflater layoutInflater;
    private Picasso picassoImageLoader;
    private int imageWidth;

    public PeopleListAdapter(Activity activity, List<ContactsUser> peopleList) {
        this.activity = activity;
        this.peopleList = peopleList;
        this.layoutInflater = LayoutInflater.from(this.activity);
        imageWidth = (int) this.activity.getResources().getDimension(R.dimen.comments_listing_user_image_width);
        picassoImageLoader = Picasso.with(this.activity);

    }

    @Override
    public int getCount() {
        return peopleList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * An instance built this way has no list, inflater or image loader, so it cannot bind or count
     * rows.
     */
    public PeopleListAdapter() {}

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {

        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.addpeoplelistcontents, null);
            holder.ivUserImage = (ImageView) convertView.findViewById(R.id.ivUserImage);
            holder.ivTick = (ImageView) convertView.findViewById(R.id.ivTick);
            holder.tvFullName = (TextView) convertView.findViewById(R.id.tvFullName);
            holder.tvUsername = (TextView) convertView.findViewById(R.id.tvUserName);
            holder.tvInvite = (TextView) convertView.findViewById(R.id.tvInvite);
            // The invite button's background is recoloured once per inflated row, not on each
            // bind; the cast needs that background to be a GradientDrawable.
            GradientDrawable gradientDrawable = (GradientDrawable) holder.tvInvite.getBackground();
            gradientDrawable.setColor(activity.getResources().getColor(R.color.blue_color));
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // Here the stored value is only the file part, and the full thumbnail address with its
        // square size is built around it.
        picassoImageLoader.load("http://images.example/app_images/timthumb.php?src=uploads/images/" + peopleList.get(position).getImage() + "&w=" + imageWidth + "&h=" + imageWidth + "&zc=1&ar=1")
                .placeholder(R.drawable.dp_big)
                .transform(new CircleTransformation())
                .into(holder.ivUserImage);
        // The full name is shown only when the contact has at least one number, even when a name
        // is present.
        if (peopleList.get(position).getNumber().size() == 0) {
            holder.tvFullName.setVisibility(View.GONE);
        } else {
            holder.tvFullName.setVisibility(View.VISIBLE);
            holder.tvFullName.setText(peopleList.get(position).getName());
        }
        // An empty username hides its view; a null username throws.
        if (peopleList.get(position).getUsername().isEmpty()) {
            holder.tvUsername.setVisibility(View.GONE);
        } else {
            holder.tvUsername.setVisibility(View.VISIBLE);
            holder.tvUsername.setText(peopleList.get(position).getUsername());
        }
        // Matched contacts can be selected; the rest get an invite button
        if (peopleList.get(position).getMatch() == 1) {
            holder.tvInvite.setVisibility(View.GONE);
            // Selected matched rows get the tick and a tinted background. The background is set on
            // every path, so a recycled row never keeps an old tint.
            if (peopleList.get(position).getIs_selected() == 1) {
                holder.ivTick.setVisibility(View.VISIBLE);
                convertView.setBackgroundResource(R.color.blue_color_glassy);
            } else {
                holder.ivTick.setVisibility(View.GONE);
                convertView.setBackgroundResource(R.color.white_color);
            }
        } else {
            holder.ivTick.setVisibility(View.GONE);
            holder.tvInvite.setVisibility(View.VISIBLE);
            convertView.setBackgroundResource(R.color.white_color);
        }

        return convertView;
    }

    static class ViewHolder {
        ImageView ivUserImage, ivTick;
        TextView tvFullName, tvUsername, tvInvite;
    }

    @Override
    public String getIndicatorForPosition(int childPosition, int groupPosition) {
        // Returns the first character of the name, upper-cased, as the indicator letter; an empty
        // name makes substring throw, and childPosition must lie within the list.
        return peopleList.get(childPosition).getName().substring(0, 1).toUpperCase();
    }

    @Override
    public int getScrollPosition(int childPosition, int groupPosition) {
        // Each child position maps straight to a list row, since this list has no groups;
        // groupPosition is ignored.
        return childPosition;
    }
}
