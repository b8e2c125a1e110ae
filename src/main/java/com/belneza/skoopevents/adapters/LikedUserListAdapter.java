/*
 * Shows the users who liked an item as rows of avatar and username, recycling rows through a
 * ViewHolder held in the view's tag. Each avatar is requested at a square size from a dimension
 * resource, and Picasso runs it through CircleTransformation before showing it.
 */
package com.belneza.skoopevents.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.pojo.User;
import com.belneza.skoopevents.utilities.CircleTransformation;
import com.squareup.picasso.Picasso;

import java.util.List;

public class LikedUserListAdapter extends BaseAdapter {
    private Activity activity;
    private List<User> usersList;
    private LayoutInflater layoutInflater;
    private Picasso picassoImageLoader;
    private int userImageWidth;

    public LikedUserListAdapter(Activity activity, List<User> usersList) {
        this.activity = activity;
        this.usersList = usersList;
        this.layoutInflater = LayoutInflater.from(this.activity);
        this.picassoImageLoader = Picasso.with(this.activity);
        // The same dimension as the group member rows, truncated to whole pixels and used for both
        // sides of the request.
        this.userImageWidth = (int) this.activity.getResources().getDimension(R.dimen.comments_listing_user_image_width);
    }

    @Override
    public int getCount() {
        return usersList.size();
    }

    @Override
    public Object getItem(int position) {
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = layoutInflater.inflate(R.layout.likeduserlistcontents, null);
            holder.iv_userImage = (ImageView) convertView.findViewById(R.id.iv_userImage);
            holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // dp_big shows while the image loads, and the transformation is applied to the downloaded
        // bitmap before it reaches the view. The size is appended with "&", so the stored address
        // must already carry a query part.
        picassoImageLoader.load(usersList.get(position).getImage() + "&w=" + userImageWidth + "&h=" + userImageWidth + "&zc=1")
                .placeholder(R.drawable.dp_big)
                .transform(new CircleTransformation())
                .into(holder.iv_userImage);

        // The username is set on every bind, so a recycled row never keeps the previous user's
        // name.
        holder.tv_username.setText(usersList.get(position).getUsername());
        return convertView;
    }


    /**
     * Holds the two views found once per inflated row.
     */
    static class ViewHolder {
        ImageView iv_userImage;
        TextView tv_username;
    }
}
