/*
 * Binds a list of AlertsData to two row layouts, one for unread and one for read alerts, chosen by
 * each alert's read flag. getItemViewType and getViewTypeCount make the list recycle a row only
 * into a position of the same type. That lets getView trust that a recycled row's ViewHolder has
 * the fields for that type filled. Each row loads a sized image by URL and an icon picked from the
 * alert kind.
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
import com.belneza.skoopevents.pojo.AlertsData;
import com.squareup.picasso.Picasso;

import java.util.List;

public class AlertsAdapter extends BaseAdapter
{

	private List<AlertsData>		alertsList;

	private Activity				activity;
	private LayoutInflater			layoutInflater;
	private Picasso					picassoImageLoader;
	/**
	 * Appended to each image URL as w and h, so the server returns images at the row's size.
	 */
	private int						imageWidth, imageHeight;

	/**
	 * The list requires view types to lie between 0 and getViewTypeCount() - 1, which these two
	 * values do.
	 */
	private static final int		ALERT_TYPE_READ		= 0;
	private static final int		ALERT_TYPE_UNREAD	= 1;

	public AlertsAdapter(Activity activity, List<AlertsData> alertsList)
	{
		this.activity = activity;
		this.alertsList = alertsList;

		layoutInflater = LayoutInflater.from(AlertsAdapter.this.activity);
		imageWidth = (int) activity.getResources().getDimension(R.dimen.alerts_listing_image_width);
		imageHeight = (int) activity.getResources().getDimension(R.dimen.alerts_listing_image_height);

		picassoImageLoader = Picasso.with(AlertsAdapter.this.activity);
	}

	@Override
	public int getCount()
	{
		return alertsList.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Returns the position itself, not the alert; callers read alertsList for the data.
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public int getItemViewType(int position)
	{
		// A read flag of "n", in any case, makes the alert unread; any other value, including "",
		// makes it read.
		return alertsList.get(position).getRead().equalsIgnoreCase("n") ? ALERT_TYPE_UNREAD : ALERT_TYPE_READ;
	}

	@Override
	public int getViewTypeCount()
	{
		// Must equal the number of distinct values getItemViewType can return.
		return 2;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		if (convertView == null)
		{
			holder = new ViewHolder();
			// The type picks the layout once, at inflate time. The holder gets only the four
			// fields of that layout, and the other four stay null.
			if (getItemViewType(position) == ALERT_TYPE_UNREAD)
			{
				convertView = layoutInflater.inflate(R.layout.unread_alert_row_layout, null);

				holder.tv_unreadAlertTitle = (TextView) convertView.findViewById(R.id.tv_unreadAlertTitle);
				holder.tv_unreadAlertTimeSince = (TextView) convertView.findViewById(R.id.tv_unreadAlertTimeSince);
				holder.iv_unreadAlertImage = (ImageView) convertView.findViewById(R.id.iv_unreadAlertImage);
				holder.iv_unreadAlertType = (ImageView) convertView.findViewById(R.id.iv_unreadAlertType);
			}
			else
			{
				convertView = layoutInflater.inflate(R.layout.read_alert_row_layout, null);

				holder.tv_readAlertTitle = (TextView) convertView.findViewById(R.id.tv_readAlertTitle);
				holder.tv_readAlertTimeSince = (TextView) convertView.findViewById(R.id.tv_readAlertTimeSince);
				holder.iv_readAlertImage = (ImageView) convertView.findViewById(R.id.iv_readAlertImage);
				holder.iv_readAlertType = (ImageView) convertView.findViewById(R.id.iv_readAlertType);
			}

			// The holder is stored on the row so recycling skips the findViewById lookups.
			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// The same type check as at inflate time. Because the list recycles by type, the unread
		// fields are non-null here exactly when this row was inflated as unread.
		if (getItemViewType(position) == ALERT_TYPE_UNREAD)
		{
			picassoImageLoader.load(alertsList.get(position).getImage() + "&w=" + imageWidth + "&h=" + imageHeight + "&zc=1").into(holder.iv_unreadAlertImage);
			// "like" and "group", in any case, get their own icons; every other alert kind gets
			// the feed icon.
			if (alertsList.get(position).getAlert().equalsIgnoreCase("like"))
				picassoImageLoader.load(R.drawable.like).into(holder.iv_unreadAlertType);
			else if (alertsList.get(position).getAlert().equalsIgnoreCase("group"))
				picassoImageLoader.load(R.drawable.g_chat).into(holder.iv_unreadAlertType);
			else
				picassoImageLoader.load(R.drawable.feed).into(holder.iv_unreadAlertType);

			holder.tv_unreadAlertTitle.setText(alertsList.get(position).getText());
			holder.tv_unreadAlertTimeSince.setText(alertsList.get(position).getTime_since());
		}
		else
		{
			picassoImageLoader.load(alertsList.get(position).getImage() + "&w=" + imageWidth + "&h=" + imageHeight + "&zc=1").into(holder.iv_readAlertImage);
			if (alertsList.get(position).getAlert().equalsIgnoreCase("like"))
				picassoImageLoader.load(R.drawable.like).into(holder.iv_readAlertType);
			else if (alertsList.get(position).getAlert().equalsIgnoreCase("group"))
				picassoImageLoader.load(R.drawable.g_chat).into(holder.iv_readAlertType);
			else
				picassoImageLoader.load(R.drawable.feed).into(holder.iv_readAlertType);

			holder.tv_readAlertTitle.setText(alertsList.get(position).getText());
			holder.tv_readAlertTimeSince.setText(alertsList.get(position).getTime_since());
		}

		return convertView;
	}

	static class ViewHolder
	{
		TextView	tv_unreadAlertTitle, tv_unreadAlertTimeSince, tv_readAlertTitle, tv_readAlertTimeSince;
		ImageView	iv_unreadAlertImage, iv_readAlertImage, iv_unreadAlertType, iv_readAlertType;
	}

}
