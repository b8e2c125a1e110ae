/*
 * Binds a list of group members to rows that show a thumbnail, the username and an admin label.
 * Rows are recycled through a ViewHolder kept in the view's tag, and each getView call sets the
 * image, the name and the label's visibility, so nothing carries over from the row's previous
 * position.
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
import com.belneza.skoopevents.pojo.GroupMember;
import com.squareup.picasso.Picasso;

import java.util.List;

public class GroupMembersListAdapter extends BaseAdapter {
    private Activity activity;
    private List<GroupMember> groupMembersList;
    private LayoutInflater layoutInflater;
    private Picasso picassoImageLoader;
    private int imageWidth;

    public GroupMembersListAdapter(Activity activity, List<GroupMember> groupMembersList) {
        this.activity = activity;
        this.groupMembersList = groupMembersList;
        this.layoutInflater = LayoutInflater.from(this.activity);
        // A pixel size from the dimension resource, with the fraction dropped, used as both the
        // requested width and height.
        imageWidth = (int) this.activity.getResources().getDimension(R.dimen.comments_listing_user_image_width);
        picassoImageLoader = Picasso.with(this.activity);
    }

    @Override
    public int getCount() {
        return groupMembersList.size();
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
            convertView = layoutInflater.inflate(R.layout.memberslistcontents, null);
            holder.iv_userImage = (ImageView) convertView.findViewById(R.id.iv_userImage);
            holder.tv_username = (TextView) convertView.findViewById(R.id.tv_username);
            holder.tv_isAdmin = (TextView)convertView.findViewById(R.id.tv_isAdmin);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // The size is appended with "&", so the stored image address must already carry a query
        // part; the extra ar parameter is passed through as written.
        picassoImageLoader.load(groupMembersList.get(position).getImage() + "&w=" + imageWidth + "&h=" + imageWidth + "&zc=1&ar=0")
                .into(holder.iv_userImage);

        holder.tv_username.setText(groupMembersList.get(position).getUsername());
        // Only the exact string "1" marks an admin; any other value hides the label, and a null
        // value throws.
        if(groupMembersList.get(position).getIs_admin().equals("1")){
            holder.tv_isAdmin.setVisibility(View.VISIBLE);
        } else {
            holder.tv_isAdmin.setVisibility(View.GONE);
        }


        return convertView;
    }


    /**
     * Views found once per inflated row and reused on later binds.
     */
    static class ViewHolder {
        ImageView iv_userImage;
        TextView tv_username,tv_isAdmin;
    }
}
