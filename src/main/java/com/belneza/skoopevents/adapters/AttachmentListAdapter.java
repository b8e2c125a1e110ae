/*
 * Fills a grid of square attachment thumbnails, three across the screen's shorter side minus
 * padding. Rows of type "3" show a play icon. Their thumbnail comes from local storage when the
 * current user posted the attachment, otherwise from the server. Other rows use the local media
 * file when it exists and fall back to the server. The current user's id is read once in the
 * constructor, so later changes to it are not seen.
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

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.constants.EmBazaarConstants;
import com.belneza.skoopevents.pojo.Attachments;
import com.belneza.skoopevents.utilities.PrefsManager;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.util.List;

public class AttachmentListAdapter extends BaseAdapter
{
	private Activity				activity;
	private List<Attachments>		attachmentsList;
	private LayoutInflater			layoutInflater;
	private Picasso					picassoImageLoader;
	/**
	 * Used as both side lengths, so every thumbnail is square.
	 */
	private int						imageWidth;
	private PrefsManager			mPrefsManager;
	private String					user_id	= "";

	public AttachmentListAdapter(Activity activity, List<Attachments> attachmentsList)
	{
		this.activity = activity;
		this.attachmentsList = attachmentsList;

		layoutInflater = LayoutInflater.from(AttachmentListAdapter.this.activity);

		picassoImageLoader = Picasso.with(AttachmentListAdapter.this.activity);

		// Example: a shorter side of 1080 and padding of 60 give (1080 - 60) / 3 = 340. Integer
		// division drops any remainder.
		imageWidth = (getScreenWidth() - (int) AttachmentListAdapter.this.activity.getResources().getDimension(R.dimen.attachment_grid_padding)) / 3;
		
		mPrefsManager = new PrefsManager(AttachmentListAdapter.this.activity);
		// Compared against each attachment's user_id to decide whether its thumbnail is local.
		user_id = mPrefsManager.getUserId();
	}

	@Override
	public int getCount()
	{
		return attachmentsList.size();
	}

	@Override
	public Object getItem(int position)
	{
		return position;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;

		if (convertView == null)
		{
			holder = new ViewHolder();
			convertView = layoutInflater.inflate(R.layout.attachments_row_layout, null);

			holder.iv_thumbnail = (ImageView) convertView.findViewById(R.id.iv_thumbnail);
			holder.iv_play = (ImageView) convertView.findViewById(R.id.iv_play);

			// Set only when the row is inflated, since every row uses the same size.
			holder.iv_thumbnail.getLayoutParams().width = imageWidth;
			holder.iv_thumbnail.getLayoutParams().height = imageWidth;

			convertView.setTag(holder);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// Compared as a string; only exactly "3" shows the play icon. Every other row hides it,
		// which resets recycled rows.
		if (attachmentsList.get(position).getType().equals("3"))
		{
			holder.iv_play.setVisibility(View.VISIBLE);
			
			// Thumbnails of the user's own attachments are read from the local thumbnail folder by
			// file name.
			if(user_id.equals(attachmentsList.get(position).getUser_id()))
			{
				picassoImageLoader.load(new File(EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_VIDEO_THUMBNAILS + attachmentsList.get(position).getThumbnailFileName())).placeholder(R.drawable.chat_preview_video).into(holder.iv_thumbnail);
			}
			else
			{
				picassoImageLoader.load("http://media.example/app_sfw/timthumb.php?src=uploads/group_images/" + attachmentsList.get(position).getThumbnailFileName() + "&w="+imageWidth+"&h="+imageWidth+"&zc=1&ar=1").placeholder(R.drawable.chat_preview_video).into(holder.iv_thumbnail);
			}
		}
		else
		{
			holder.iv_play.setVisibility(View.GONE);
			// Checks for the local file first, so the network is used only when the file is
			// absent.
			if(new File(EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_PERSONAL_CHAT_MEDIA + attachmentsList.get(position).getFilename()).exists())
			{
				picassoImageLoader.load(new File(EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_PERSONAL_CHAT_MEDIA + attachmentsList.get(position).getFilename())).into(holder.iv_thumbnail);
			}
			else
			{
				picassoImageLoader.load("http://media.example/app_sfw/timthumb.php?src=uploads/group_images/" + attachmentsList.get(position).getFilename() + "&w="+imageWidth+"&h="+imageWidth+"&zc=1").into(holder.iv_thumbnail);
			}
		}

		return convertView;
	}

	static class ViewHolder
	{
		ImageView	iv_thumbnail, iv_play;
	}

	/**
	 * Returns the smaller of the two screen sides, so the grid cell size is the same in portrait
	 * and landscape. Display.getSize exists from API 13 (HONEYCOMB_MR2); older devices use
	 * getWidth and getHeight.
	 */
	private int getScreenWidth()
	{
		WindowManager wm = (WindowManager) activity.getSystemService(Context.WINDOW_SERVICE);
		Display display = wm.getDefaultDisplay();

		int screenWidth;
		int screenHeight;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2)
		{
			Point size = new Point();
			display.getSize(size);
			screenWidth = size.x;
			screenHeight = size.y;
		}
		else
		{
			screenWidth = display.getWidth();
			screenHeight = display.getHeight();
		}

		return (screenWidth < screenHeight) ? screenWidth : screenHeight;
	}
}
