/*
 * Shows recent conversations as rows, each with a square picture, a name, the time since the last
 * message, an unread-count badge and a muted icon. The picture's side is computed once in the
 * constructor from the shorter screen side. That same value sets the image's layout size and is
 * sent as the size in the image URL. getView reads every value from the RecentMessages item at the
 * row's position and reuses inflated rows through a tagged holder.
 */
package com.belneza.skoopevents.adapters;

import android.app.Activity;
import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.pojo.RecentMessages;
import com.squareup.picasso.Picasso;

import java.util.List;

public class RecentMessagesListAdapter extends BaseAdapter {

	private Activity activity;
	private List<RecentMessages> recentMsgsList;
	private LayoutInflater layoutInflater;
	private Picasso picassoImageLoader;
	private int imageWidth;

	public RecentMessagesListAdapter( Activity activity, List<RecentMessages> recentMsgsList ){

		this.activity = activity;
		this.recentMsgsList = recentMsgsList;
		layoutInflater = LayoutInflater.from( this.activity );
		picassoImageLoader = Picasso.with( this.activity );

		// Three images per row across the shorter screen side
		imageWidth = ( getScreenWidth() - ( int ) activity.getResources().getDimension( R.dimen.recent_msgs_grid_padding ) ) / 3;

	}

	@Override
	public int getCount(){
		return recentMsgsList.size();
	}

	@Override
	public Object getItem( int position ){
		return position;
	}

	@Override
	public long getItemId( int position ){
		return position;
	}

	@Override
	public View getView( int position, View convertView, ViewGroup parent ){

		final ViewHolder holder;

		if ( convertView == null ){

			holder = new ViewHolder();

			convertView = layoutInflater.inflate( R.layout.msgslistcontents, null );

			holder.iv_image = ( ImageView ) convertView.findViewById( R.id.iv_image );
			holder.iv_notification = ( ImageView ) convertView.findViewById( R.id.iv_notification );

			holder.tv_name = ( TextView ) convertView.findViewById( R.id.tv_name );
			holder.tv_time = ( TextView ) convertView.findViewById( R.id.tv_time );
			holder.tv_unreadMsgsCount = ( TextView ) convertView.findViewById( R.id.tv_unreadMsgsCount );

			// The size is set only when a row is inflated, and recycled rows keep it. With a
			// shorter side of 1080 and a padding of 60, each side is (1080 - 60) / 3 = 340.
			holder.iv_image.getLayoutParams().width = imageWidth;
			holder.iv_image.getLayoutParams().height = imageWidth;

			convertView.setTag( holder );

		} else{
			holder = ( ViewHolder ) convertView.getTag();
		}

		// The side length goes into the URL as w and h, so the requested image matches the view.
		picassoImageLoader.load( recentMsgsList.get( position ).getImage() + "&w=" + imageWidth + "&h=" + imageWidth + "&zc=1" ).into( holder.iv_image );

		holder.tv_time.setText( recentMsgsList.get( position ).getTime_since() );

		// who "1" shows the username and "2" shows the name; any other value sets no text.
		if ( recentMsgsList.get( position ).getWho().equals( "1" ) ){
			holder.tv_name.setText( recentMsgsList.get( position ).getUsername() );

		} else if ( recentMsgsList.get( position ).getWho().equals( "2" ) ){

			holder.tv_name.setText( recentMsgsList.get( position ).getName() );
		}

		// The badge is hidden when unread is empty or "0"; otherwise it shows the unread string as
		// given.
		if ( recentMsgsList.get( position ).getUnread().isEmpty() || recentMsgsList.get( position ).getUnread().equals( "0" ) ){

			holder.tv_unreadMsgsCount.setVisibility( LinearLayout.GONE );

		} else{

			holder.tv_unreadMsgsCount.setVisibility( LinearLayout.VISIBLE );
			holder.tv_unreadMsgsCount.setText( recentMsgsList.get( position ).getUnread() );

		}

		// The muted icon shows only when is_muted is "1".
		if ( recentMsgsList.get( position ).getIs_muted().equals( "1" ) ){

			holder.iv_notification.setVisibility( ImageView.VISIBLE );

		} else{
			holder.iv_notification.setVisibility( ImageView.GONE );
		}

		return convertView;
	}

	/**
	 * Returns the shorter screen side, so the image width is the same in either orientation.
	 */
	private int getScreenWidth(){
		final WindowManager wm = ( WindowManager ) activity.getSystemService( Context.WINDOW_SERVICE );
		final Display display = wm.getDefaultDisplay();
		int width, height;
		if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2 ){
			Point size = new Point();
			display.getSize( size );
			width = size.x;
			height = size.y;
		} else{
			width = display.getWidth();
			height = display.getHeight();
		}
		return ( width < height ) ? width : height;
	}

	static class ViewHolder {
		ImageView iv_image, iv_notification;
		TextView tv_name, tv_time, tv_unreadMsgsCount;
	}

}
