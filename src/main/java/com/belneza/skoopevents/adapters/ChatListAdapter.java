/*
 * Binds a list of UserMessage records to chat rows. Each row is drawn as an outgoing bubble when
 * its user id matches the id from PrefsManager, and as an incoming bubble otherwise; the type
 * string then picks text, image, video, audio or a location map. Images load through Picasso,
 * either from files under the local chat media folder or from remote thumbnail URLs sized with the
 * configured widths. Incoming media not yet on disk shows a download button that writes the file
 * name to shared preferences and starts AudioVideoDownloadService, and a per-file "downloading"
 * flag in the same preferences shows a progress bar instead. Taps on local media first check that
 * the canonical path lies inside the media folder, and in group chats a heart toggles the like
 * through a Retrofit call that updates both the database and the list.
 */
package com.belneza.skoopevents.adapters;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.util.Patterns;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.activities.LikedMessageUsersActivity;
import com.belneza.skoopevents.activities.LinksActivity;
import com.belneza.skoopevents.activities.ShowFullPicActivity;
import com.belneza.skoopevents.connection.ConnectionDetector;
import com.belneza.skoopevents.connection.RestClient;
import com.belneza.skoopevents.constants.EmBazaarConstants;
import com.belneza.skoopevents.pojo.CommonPojo;
import com.belneza.skoopevents.pojo.UserMessage;
import com.belneza.skoopevents.services.AudioVideoDownloadService;
import com.belneza.skoopevents.utilities.DatabaseHandler;
import com.belneza.skoopevents.utilities.PrefsManager;
import com.belneza.skoopevents.utilities.TransparentProgressDialog;
import com.squareup.picasso.Picasso;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ChatListAdapter extends BaseAdapter {

	/**
	 * Held by reference, not copied, so the caller's later changes show after
	 * notifyDataSetChanged; likeMessage also changes entries of this same list in place.
	 */
	private List<UserMessage> userMessagesList;
	private Activity activity;
	private LayoutInflater layoutInflater;
	private PrefsManager mPrefsManager;
	private Picasso picassoImageLoader;
	/**
	 * Pixel sizes read from dimension resources and truncated to int; userImageWidth sizes avatar
	 * requests, while postImageWidth sizes media thumbnails and the square static map.
	 */
	private int userImageWidth, postImageWidth;
	private SharedPreferences mSharedPreferences;
	/**
	 * One editor shared by all download clicks; each click writes the same "downloadUrlName" key,
	 * so a later click replaces the name stored by an earlier one.
	 */
	private SharedPreferences.Editor editor;
	/**
	 * Only group chats show the heart icons; in one-to-one chats both hearts are set to GONE,
	 * though their listeners are still attached on each bind.
	 */
	private boolean isGroupChat;
	private ConnectionDetector cd;
	private DatabaseHandler handler;
	/**
	 * Created once and marked non-cancelable, so while a like request is pending the dialog stays
	 * up until the Retrofit success or failure callback dismisses it.
	 */
	private TransparentProgressDialog pDialog;
	/**
	 * Scratch list that every retrieveLinks call clears and refills; getMessage reads it right
	 * after filling it, so it only describes the most recently parsed message.
	 */
	private List<String> links = new ArrayList<String>();
	
	/**
	 * Builds all preferences, helpers, dimensions and the dialog once so getView does no setup per
	 * row; an Activity is required because the adapter starts activities and services and
	 * overrides transitions through it.
	 */
	public ChatListAdapter(Activity act, List<UserMessage> userMessages, boolean isGroupChat) {
		this.activity = act;
		this.userMessagesList = userMessages;
		this.isGroupChat=isGroupChat;
		mSharedPreferences = activity.getSharedPreferences("EmBazaar", Context.MODE_PRIVATE);
		editor = mSharedPreferences.edit();
		layoutInflater = LayoutInflater.from(activity);
		mPrefsManager = new PrefsManager(activity);
		picassoImageLoader = Picasso.with(activity);
		userImageWidth = (int) activity.getResources().getDimension(R.dimen.chat_user_image_width);
		postImageWidth = (int) activity.getResources().getDimension(R.dimen.chat_post_image_width);
		cd = new ConnectionDetector(act);
		pDialog = new TransparentProgressDialog(activity);
		pDialog.setCancelable(false);
		handler=new DatabaseHandler(act);
	}

	@Override
	public int getCount() {
		// The row count follows the list's current size, so changes to the shared list must be
		// followed by notifyDataSetChanged on the UI thread before the list view asks for rows.
		return userMessagesList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the UserMessage, so any caller of getItem
		// receives an Integer.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View view, ViewGroup parent) {

		ViewHolder holder;

		if (view == null) {

			holder = new ViewHolder();
			view = layoutInflater.inflate(R.layout.chatlistcontents, null);

			holder.rl_senderLayout = (RelativeLayout) view.findViewById(R.id.rl_senderLayout);
			holder.rl_receiverLayout = (RelativeLayout) view.findViewById(R.id.rl_receiverLayout);
			holder.rl_audioLayoutReceiver = (RelativeLayout) view.findViewById(R.id.rl_audioLayoutReceiver);
			holder.rl_videoLayoutReceiver = (RelativeLayout) view.findViewById(R.id.rl_videoLayoutReceiver);
			holder.rl_senderVideoLayout = (RelativeLayout) view.findViewById(R.id.rl_senderVideoLayout);
			holder.rl_imageLayoutReceiver = (RelativeLayout) view.findViewById(R.id.rl_imageLayoutReceiver);
			holder.rl_senderAudioLayout = (RelativeLayout) view.findViewById(R.id.rl_senderAudioLayout);
			holder.tv_receiverMsg = (TextView) view.findViewById(R.id.tv_receiverMsg);
			holder.tv_date = (TextView) view.findViewById(R.id.tv_date);
			holder.tv_usernameSender = (TextView) view.findViewById(R.id.tv_usernameSender);
			holder.tv_usernameReceiver = (TextView) view.findViewById(R.id.tv_usernameReceiver);
			holder.tv_senderMsg = (TextView) view.findViewById(R.id.tv_senderMsg);
			// LinkMovementMethod is what delivers taps to the ClickableSpan objects that
			// getMessage attaches; without it link text would draw colored but not respond.
			holder.tv_senderMsg.setMovementMethod(LinkMovementMethod.getInstance());
			holder.tv_receiverMsg = (TextView) view.findViewById(R.id.tv_receiverMsg);
			holder.tv_receiverMsg.setMovementMethod(LinkMovementMethod.getInstance());
			holder.tv_msgSendingTime = (TextView) view.findViewById(R.id.tv_msgSendingTime);
			holder.tv_msgReceivingTime = (TextView) view.findViewById(R.id.tv_msgReceivingTime);
			holder.iv_userImageSender = (ImageView) view.findViewById(R.id.iv_userImageSender);
			holder.iv_senderImage = (ImageView) view.findViewById(R.id.iv_senderImage);
			holder.iv_senderLocation = (ImageView) view.findViewById(R.id.iv_senderLocation);
			holder.iv_senderVideoThumbnail = (ImageView) view.findViewById(R.id.iv_senderVideoThumbnail);
			holder.iv_userImageReceiver = (ImageView) view.findViewById(R.id.iv_userImageReceiver);
			holder.iv_receiverImage = (ImageView) view.findViewById(R.id.iv_receiverImage);
			holder.iv_receiverLocation = (ImageView) view.findViewById(R.id.iv_receiverLocation);
			holder.iv_downloadImage = (ImageView) view.findViewById(R.id.iv_downloadImage);
			holder.iv_downloadAudio = (ImageView) view.findViewById(R.id.iv_downloadAudio);
			holder.iv_downloadVideo = (ImageView) view.findViewById(R.id.iv_downloadVideo);
			holder.iv_senderHeart=(ImageView) view.findViewById(R.id.iv_heartSender);
			holder.iv_receiverHeart=(ImageView) view.findViewById(R.id.iv_heartReceiver);
			holder.iv_receiverVideoThumb=(ImageView) view.findViewById(R.id.iv_receiverThumbVideo);
			holder.pBarAudio = (ProgressBar) view.findViewById(R.id.pBarAudio);
			holder.pBarVideo = (ProgressBar) view.findViewById(R.id.pBarVideo);
			holder.pBarImage = (ProgressBar) view.findViewById(R.id.pBarImage);

			// Storing the holder as the tag lets later calls skip all the findViewById lookups
			// when the list hands back a recycled view.
			view.setTag(holder);

		} else {

			holder = (ViewHolder) view.getTag();
		}

		// The side is chosen by comparing the stored user id with the message's user id; equals is
		// called on the stored id, so it must be non-null here.
		if (mPrefsManager.getUserId().equals(userMessagesList.get(position).getUser_id())) {

			holder.rl_senderLayout.setVisibility(View.VISIBLE);
			holder.rl_receiverLayout.setVisibility(View.GONE);
			if(isGroupChat){
				holder.iv_senderHeart.setVisibility(View.VISIBLE);
				// An I_liked of "1" shows the pressed heart; any other value, "0" included, shows
				// the normal one.
				if(userMessagesList.get(position).getI_liked().equals("1")){
					holder.iv_senderHeart.setImageResource(R.drawable.heart_pressed);
				} else {
					holder.iv_senderHeart.setImageResource(R.drawable.heart_normal);
				}
				
			}else{
				holder.iv_senderHeart.setVisibility(View.GONE);
			}
			holder.tv_usernameSender.setText(userMessagesList.get(position).getUsername());
			holder.tv_msgSendingTime.setText(userMessagesList.get(position).getTime());
			// The avatar URL is the message's image string with size parameters appended after
			// "&", so getImage must already carry a query string; with a width of 80 px the suffix
			// reads "&w=80&h=80&zc=1&ar=1".
			picassoImageLoader
					.load(userMessagesList.get(position).getImage() + "&w=" + userImageWidth + "&h=" + userImageWidth + "&zc=1&ar=1")
					.into(holder.iv_userImageSender);

			
			
			// Type codes, per the comments beside them: "1" text, "2" image, "3" video, "4" audio,
			// "5" location; each branch hides the other content views on this side and shows its
			// own.
			if (userMessagesList.get(position).getType().equals("1")) {

				holder.iv_senderImage.setVisibility(View.GONE);
				holder.iv_senderLocation.setVisibility(View.GONE);
				holder.rl_senderAudioLayout.setVisibility(View.GONE);
				holder.rl_senderVideoLayout.setVisibility(View.GONE);
				holder.tv_senderMsg.setVisibility(View.VISIBLE);
				// BufferType.SPANNABLE keeps the spans built by getMessage, so the link ranges
				// stay colored and clickable.
				holder.tv_senderMsg.setText(getMessage(userMessagesList.get(position).getMessage()), TextView.BufferType.SPANNABLE);
				// An isSent of "0" draws the text dark grey; any other value draws it white.
				if(userMessagesList.get(position).getIsSent().equals("0")){
					holder.tv_senderMsg.setTextColor(activity.getResources().getColor(R.color.textdarkgrey_color));
				}else{
					holder.tv_senderMsg.setTextColor(activity.getResources().getColor(R.color.white_color));
				}
				
				

			}  else if (userMessagesList.get(position).getType().equals("2")) {//for images

				holder.iv_senderLocation.setVisibility(View.GONE);
				holder.rl_senderAudioLayout.setVisibility(View.GONE);
				holder.rl_senderVideoLayout.setVisibility(View.GONE);
				holder.tv_senderMsg.setVisibility(View.GONE);
				holder.iv_senderImage.setVisibility(View.VISIBLE);
				
				// An outgoing image is shown only from the local media folder, with the message
				// string as the file name; if that file is absent the default picture is shown and
				// no remote load is made.
				if (new File(EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_PERSONAL_CHAT_MEDIA + userMessagesList.get(position).getMessage()).exists()) {
					picassoImageLoader.load(new File(EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_PERSONAL_CHAT_MEDIA + userMessagesList.get(position).getMessage())).placeholder(R.drawable.defaultpic).into(holder.iv_senderImage);
							
				}else{
	        		picassoImageLoader.load(R.drawable.defaultpic).into(holder.iv_senderImage);
				}

				

			}else if (userMessagesList.get(position).getType().equals("5")) {//location share

				holder.rl_senderAudioLayout.setVisibility(View.GONE);
				holder.rl_senderVideoLayout.setVisibility(View.GONE);
				holder.tv_senderMsg.setVisibility(View.GONE);
				holder.iv_senderImage.setVisibility(View.GONE);
				holder.iv_senderLocation.setVisibility(View.VISIBLE);
				// The message string is passed unchanged as the map's marker parameter.
				String url = getImageUrlFromLatLon(userMessagesList.get(position).getMessage());
				picassoImageLoader.load(url).into(holder.iv_senderLocation);
			} else if (userMessagesList.get(position).getType().equals("4")) {//audio

				holder.iv_senderLocation.setVisibility(View.GONE);
				holder.rl_senderVideoLayout.setVisibility(View.GONE);
				holder.tv_senderMsg.setVisibility(View.GONE);
				holder.iv_senderImage.setVisibility(View.GONE);
				holder.rl_senderAudioLayout.setVisibility(View.VISIBLE);
				
			} else if (userMessagesList.get(position).getType().equals("3")) {//videos

				holder.iv_senderLocation.setVisibility(View.GONE);
				holder.rl_senderAudioLayout.setVisibility(View.GONE);
				holder.tv_senderMsg.setVisibility(View.GONE);
				holder.iv_senderImage.setVisibility(View.GONE);
				holder.rl_senderVideoLayout.setVisibility(View.VISIBLE);
				// The video thumbnail file is named by the address field and lives in a separate
				// thumbnails folder, while the video itself is looked up by the message field when
				// the layout is tapped.
				if (new File(EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_VIDEO_THUMBNAILS + userMessagesList.get(position).getAddress()).exists()) {
					picassoImageLoader.load(new File(EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_VIDEO_THUMBNAILS + userMessagesList.get(position).getAddress())).placeholder(R.drawable.chat_preview_video).into(holder.iv_senderVideoThumbnail);
							
				}else{
	        		picassoImageLoader.load(R.drawable.chat_preview_video).into(holder.iv_senderVideoThumbnail);
				}
				
			}

		} else {

			holder.rl_senderLayout.setVisibility(View.GONE);
			holder.rl_receiverLayout.setVisibility(View.VISIBLE);
			if(isGroupChat){
				holder.iv_receiverHeart.setVisibility(View.VISIBLE);
				if(userMessagesList.get(position).getI_liked().equals("1")){
					holder.iv_receiverHeart.setImageResource(R.drawable.heart_pressed);
				} else {
					holder.iv_receiverHeart.setImageResource(R.drawable.heart_normal);
				}
				
			}else{
				holder.iv_receiverHeart.setVisibility(View.GONE);
			}
			holder.tv_usernameReceiver.setText(userMessagesList.get(position).getUsername());
			holder.tv_msgReceivingTime.setText(userMessagesList.get(position).getTime());
			picassoImageLoader
					.load(userMessagesList.get(position).getImage() + "&w=" + userImageWidth + "&h=" + userImageWidth + "&zc=1&ar=1")
					.into(holder.iv_userImageReceiver);

			
			if (userMessagesList.get(position).getType().equals("1")) {

				holder.rl_imageLayoutReceiver.setVisibility(View.GONE);
				holder.rl_audioLayoutReceiver.setVisibility(View.GONE);
				holder.rl_videoLayoutReceiver.setVisibility(View.GONE);
				holder.iv_receiverLocation.setVisibility(View.GONE);
				holder.tv_receiverMsg.setVisibility(View.VISIBLE);
				holder.tv_receiverMsg.setText(getMessage(userMessagesList.get(position).getMessage()), TextView.BufferType.SPANNABLE);

			} else if (userMessagesList.get(position).getType().equals("2")) {

				holder.rl_audioLayoutReceiver.setVisibility(View.GONE);
				holder.rl_videoLayoutReceiver.setVisibility(View.GONE);
				holder.tv_receiverMsg.setVisibility(View.GONE);
				holder.iv_receiverLocation.setVisibility(View.GONE);
				holder.rl_imageLayoutReceiver.setVisibility(View.VISIBLE);
				// The remote thumbnail is requested on every bind whatever the local file state,
				// so the picture appears even before the file is downloaded.
				picassoImageLoader
						.load("http://chat-media.example/app_sfw/timthumb.php?src=uploads/group_images/" + userMessagesList.get(position).getMessage() + "&w=" + postImageWidth
								+ "&h=" + postImageWidth + "&zc=1&ar=1").into(holder.iv_receiverImage);

				
				// Whether the local file exists picks the state: present means a tap opens it and
				// no download controls show; absent means either a progress bar or a download
				// button.
				if (new File(EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_PERSONAL_CHAT_MEDIA + userMessagesList.get(position).getMessage())
						.exists()) {

					holder.pBarImage.setVisibility(View.GONE);
					holder.iv_downloadImage.setVisibility(View.GONE);

					holder.rl_imageLayoutReceiver.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							showImage(EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_PERSONAL_CHAT_MEDIA + userMessagesList.get(position).getMessage());
						}
					});

				} else {

					// No file to open yet: a recycled row must not keep a downloaded image's listener.
					holder.rl_imageLayoutReceiver.setOnClickListener(null);
					// The in-progress flag is a boolean preference keyed by the file name plus
					// "downloading", e.g. "a.jpg" gives "a.jpgdownloading"; it reads false when
					// never written.
					if (mSharedPreferences.getBoolean(userMessagesList.get(position).getMessage() + "downloading", false)) {
						holder.pBarImage.setVisibility(View.VISIBLE);
						holder.iv_downloadImage.setVisibility(View.GONE);
					} else {

						holder.iv_downloadImage.setVisibility(View.VISIBLE);
						holder.pBarImage.setVisibility(View.GONE);

						// A final copy of the holder is needed inside the anonymous listener; it
						// points at this row's views, which may be rebound to another message
						// before the tap happens.
						final ViewHolder clickHolder = holder;
						holder.iv_downloadImage.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								clickHolder.iv_downloadImage.setVisibility(View.GONE);
								clickHolder.pBarImage.setVisibility(View.VISIBLE);
								// The file name reaches the service only through this preference,
								// written with apply() before startService; the Intent itself
								// carries no extras.
								editor.putString("downloadUrlName", userMessagesList.get(position).getMessage()).apply();
								Intent in = new Intent(activity, AudioVideoDownloadService.class);
								activity.startService(in);
							}
						});
					}
				}

			}else if (userMessagesList.get(position).getType().equals("5")) {

				holder.rl_imageLayoutReceiver.setVisibility(View.GONE);
				holder.rl_audioLayoutReceiver.setVisibility(View.GONE);
				holder.rl_videoLayoutReceiver.setVisibility(View.GONE);
				holder.tv_receiverMsg.setVisibility(View.GONE);
				holder.iv_receiverLocation.setVisibility(View.VISIBLE);
				picassoImageLoader.load(getImageUrlFromLatLon(userMessagesList.get(position).getMessage())).into(holder.iv_receiverLocation);
				
			} else if (userMessagesList.get(position).getType().equals("4")) {

				holder.rl_imageLayoutReceiver.setVisibility(View.GONE);
				holder.rl_videoLayoutReceiver.setVisibility(View.GONE);
				holder.iv_receiverLocation.setVisibility(View.GONE);
				holder.tv_receiverMsg.setVisibility(View.GONE);
				holder.rl_audioLayoutReceiver.setVisibility(View.VISIBLE);
				
				
				// Same three-way state as images: a local file makes the row playable, otherwise
				// the downloading flag chooses between a progress bar and a download button.
				if (new File(EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_PERSONAL_CHAT_MEDIA + userMessagesList.get(position).getMessage())
						.exists()) {
					
					holder.pBarAudio.setVisibility(View.GONE);
					holder.iv_downloadAudio.setVisibility(View.VISIBLE);
					holder.iv_downloadAudio.setImageResource(R.drawable.play);
					// The drawable id stored as the tag is what the download listener below
					// compares to choose between downloading and playing.
					holder.iv_downloadAudio.setTag(R.drawable.play);
					// The play icon leaves the tap to the area below, not to a listener a recycled
					// row kept from a download.
					holder.iv_downloadAudio.setOnClickListener(null);
					// setOnClickListener, even with null, leaves the view clickable, so clickable
					// is turned off afterwards to let the tap fall through to
					// rl_audioLayoutReceiver.
					holder.iv_downloadAudio.setClickable(false);

					holder.rl_audioLayoutReceiver.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							playAudio(EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_PERSONAL_CHAT_MEDIA + userMessagesList.get(position).getMessage());
						}
					});

				} else {

					// No file to play yet: a recycled row must not keep a downloaded audio's listener.
					holder.rl_audioLayoutReceiver.setOnClickListener(null);
					if (mSharedPreferences.getBoolean(userMessagesList.get(position).getMessage() + "downloading", false)) {
						holder.pBarAudio.setVisibility(View.VISIBLE);
						holder.iv_downloadAudio.setVisibility(View.GONE);
					} else {

						holder.iv_downloadAudio.setVisibility(View.VISIBLE);
						holder.iv_downloadAudio.setImageResource(R.drawable.download);
						holder.iv_downloadAudio.setTag(R.drawable.download);
						holder.pBarAudio.setVisibility(View.GONE);
						final ViewHolder clickHolder = holder;

						holder.iv_downloadAudio.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								// A tag equal to the download drawable starts the download; any
								// other tag plays the local file.
								if (clickHolder.iv_downloadAudio.getTag().equals(R.drawable.download)) {
									clickHolder.iv_downloadAudio.setVisibility(View.GONE);
									clickHolder.pBarAudio.setVisibility(View.VISIBLE);
									editor.putString("downloadUrlName", userMessagesList.get(position).getMessage()).apply();
									Intent in = new Intent(activity, AudioVideoDownloadService.class);
									activity.startService(in);
								} else {
									playAudio(EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_PERSONAL_CHAT_MEDIA
											+ userMessagesList.get(position).getMessage());
								}
							}
						});

					}
				}
				

			} else if (userMessagesList.get(position).getType().equals("3")) {
				
				holder.rl_imageLayoutReceiver.setVisibility(View.GONE);
				holder.rl_audioLayoutReceiver.setVisibility(View.GONE);
				holder.iv_receiverLocation.setVisibility(View.GONE);
				holder.tv_receiverMsg.setVisibility(View.GONE);
				holder.rl_videoLayoutReceiver.setVisibility(View.VISIBLE);
				// The incoming video thumbnail is fetched remotely by the address field, with the
				// preview drawable shown while it loads or if it fails.
				picassoImageLoader
				.load("http://chat-media.example/app_sfw/timthumb.php?src=uploads/group_images/" + userMessagesList.get(position).getAddress() + "&w=" + postImageWidth
						+ "&h=" + postImageWidth + "&zc=1&ar=1").placeholder(R.drawable.chat_preview_video).into(holder.iv_receiverVideoThumb);
				

				if (new File(EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_PERSONAL_CHAT_MEDIA + userMessagesList.get(position).getMessage())
						.exists()) {

					holder.pBarVideo.setVisibility(View.GONE);
					holder.iv_downloadVideo.setVisibility(View.VISIBLE);
					holder.iv_downloadVideo.setImageResource(R.drawable.play);
					holder.iv_downloadVideo.setTag(R.drawable.play);
					holder.iv_downloadVideo.setOnClickListener(null);
					// As with audio, clickable is cleared after removing the listener so taps
					// reach rl_videoLayoutReceiver's listener.
					holder.iv_downloadVideo.setClickable(false);

					holder.rl_videoLayoutReceiver.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							playVideo(EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_PERSONAL_CHAT_MEDIA + userMessagesList.get(position).getMessage());
						}
					});

				} else {

					// No file to play yet: a recycled row must not keep a downloaded video's listener.
					holder.rl_videoLayoutReceiver.setOnClickListener(null);
					if (mSharedPreferences.getBoolean(userMessagesList.get(position).getMessage() + "downloading", false)) {
						holder.pBarVideo.setVisibility(View.VISIBLE);
						holder.iv_downloadVideo.setVisibility(View.GONE);
					} else {

						holder.iv_downloadVideo.setVisibility(View.VISIBLE);
						holder.iv_downloadVideo.setImageResource(R.drawable.download);
						holder.iv_downloadVideo.setTag(R.drawable.download);
						holder.pBarVideo.setVisibility(View.GONE);
						final ViewHolder clickHolder = holder;

						holder.iv_downloadVideo.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {
								
								if (clickHolder.iv_downloadVideo.getTag().equals(R.drawable.download)) {
								
									clickHolder.iv_downloadVideo.setVisibility(View.GONE);
									clickHolder.pBarVideo.setVisibility(View.VISIBLE);
									editor.putString("downloadUrlName", userMessagesList.get(position).getMessage()).apply();
									Intent in = new Intent(activity, AudioVideoDownloadService.class);
									activity.startService(in);
								}else {
									playVideo(EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_PERSONAL_CHAT_MEDIA
											+ userMessagesList.get(position).getMessage());
								}
				                
							}
						});
					}
				}
				
			} 

		}

		
		// A date header shows only where the local date changes from the previous row, grouping
		// consecutive messages of one day under one header.
		if (position > 0) {

			String itemDate = userMessagesList.get(position).getLocal();
		
			// Example: if rows 4 and 5 both have local "Today", row 5 hides its header; had row 5
			// held "Yesterday", it would show it. Case is ignored in the comparison.
			if (itemDate.equalsIgnoreCase(userMessagesList.get(position - 1).getLocal())) {

				holder.tv_date.setVisibility(View.GONE);

			} else {

				holder.tv_date.setVisibility(View.VISIBLE);
				holder.tv_date.setText(userMessagesList.get(position).getLocal());

			}

		} else {

			// The first row always shows its date, since it has no earlier row to compare with.
			holder.tv_date.setVisibility(View.VISIBLE);
			holder.tv_date.setText(userMessagesList.get(position).getLocal());
		}

		// Views set to GONE receive no taps, so attaching these listeners regardless of the
		// message type does not change what other types do.
		holder.iv_senderImage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				showImage(EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_PERSONAL_CHAT_MEDIA + userMessagesList.get(position).getMessage());
			}
		});
		// Tapping a location opens an ACTION_VIEW intent on a maps URL whose destination is the
		// raw message string; the receiver side below does the same.
		holder.iv_senderLocation.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					activity.startActivity(new Intent(android.content.Intent.ACTION_VIEW, 
							Uri.parse("http://maps.google.com/?daddr="+ userMessagesList.get(position).getMessage())));			
				}
			});
			holder.iv_receiverLocation.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					activity.startActivity(new Intent(android.content.Intent.ACTION_VIEW, 
							Uri.parse("http://maps.google.com/?daddr="+ userMessagesList.get(position).getMessage())));			
				}
			});

		holder.rl_senderAudioLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				playAudio(EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_PERSONAL_CHAT_MEDIA + userMessagesList.get(position).getMessage());
			}
		});

		holder.rl_senderVideoLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				playVideo(EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_PERSONAL_CHAT_MEDIA + userMessagesList.get(position).getMessage());
			}
		});
		
		// A short tap toggles the like for this position, and a long press opens the list of users
		// who liked it.
		holder.iv_senderHeart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				likeMessage(position);
				
			}
		});
		
		holder.iv_senderHeart.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				showLikedMesageUsers(position);
				// Returning true consumes the long press, so the click listener does not also fire
				// a like when the finger lifts.
				return true;
			}
		});
		
		holder.iv_receiverHeart.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				
				showLikedMesageUsers(position);
				return true;
			}
		});
		
		holder.iv_receiverHeart.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				
				likeMessage(position);
				
			}
		});

		return view;
	}

	/**
	 * Caches one row's child views; one instance is created per inflated row and stored as that
	 * row's tag.
	 */
	static class ViewHolder {
		RelativeLayout rl_senderLayout, rl_receiverLayout, rl_audioLayoutReceiver, rl_videoLayoutReceiver, rl_senderVideoLayout,
				rl_imageLayoutReceiver, rl_senderAudioLayout;
		TextView tv_date, tv_usernameSender, tv_usernameReceiver, tv_senderMsg, tv_receiverMsg, tv_msgSendingTime, tv_msgReceivingTime;
		ImageView iv_userImageSender, iv_senderImage, iv_senderLocation, iv_senderVideoThumbnail, iv_userImageReceiver,
				iv_receiverImage, iv_receiverLocation, iv_downloadImage, iv_downloadAudio, iv_downloadVideo,iv_senderHeart,iv_receiverHeart,iv_receiverVideoThumb;
		ProgressBar pBarAudio;
		ProgressBar pBarVideo;
		ProgressBar pBarImage;
	}
	
	/**
	 * Opens the full-screen viewer only for an existing file inside the media folder; anything
	 * else, including a path whose ".." segments resolve outside it, shows the missing-file
	 * dialog. An IOException from canonicalizing the path is caught and printed.
	 */
	private void showImage(String path) {

		try {

			File file = new File(path);
			if (file.exists() && isInMediaFolder(file)) {
				activity.startActivity(new Intent(activity, ShowFullPicActivity.class).putExtra("image_uri", path));
			} else {
				showMediaDoesNotExistDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void playVideo(String path) {

		try {

			File file = new File(path);
			if (file.exists() && isInMediaFolder(file)) {

				Intent playVideoIntent = new Intent();
				playVideoIntent.setAction(android.content.Intent.ACTION_VIEW);
				playVideoIntent.setDataAndType(Uri.parse("file://" + path), "video/mp4");
				activity.startActivity(playVideoIntent);
			} else {
				showMediaDoesNotExistDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private void playAudio(String path) {

		try {

			File file = new File(path);
			if (file.exists() && isInMediaFolder(file)) {

				Intent playAudioIntent = new Intent();
				playAudioIntent.setAction(android.content.Intent.ACTION_VIEW);
				playAudioIntent.setDataAndType(Uri.parse("file://" + path), "audio/mp3");
				activity.startActivity(playAudioIntent);
			} else {
				showMediaDoesNotExistDialog();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Does nothing when the message has no id or cd.isConnectingToInternet() returns false. It
	 * sends the current I_liked value with the user and message ids, and on success flips it, e.g.
	 * "0" becomes "1", in the database and in the list, then redraws so the heart changes.
	 */
	private void likeMessage(final int position) {
		
		try {
			if (userMessagesList.get(position).getId()!=null && cd.isConnectingToInternet()) {
				pDialog.show();
				RestClient.get().likeGroupMessage(mPrefsManager.getUserId(), userMessagesList.get(position).getId(),userMessagesList.get(position).getI_liked(), new Callback<CommonPojo>() {
					
					@Override
					public void success(CommonPojo commonPojo, Response response) {
						try {
							// Only a success field of "1" counts; any other value leaves the like
							// unchanged, though the dialog is still dismissed.
							if(commonPojo.getSuccess().equals("1")){
								// The database is written before the list entry because both
								// compute the new value from the list's current I_liked; swapping
								// the two lines would store the old value in the database.
								handler.updateIlikedStatus(userMessagesList.get(position).getId(), userMessagesList.get(position).getI_liked().equals("1")?"0":"1");
								userMessagesList.get(position).setI_liked(userMessagesList.get(position).getI_liked().equals("1")?"0":"1");
								notifyDataSetChanged();
							}
						} catch (Exception e) {
							e.printStackTrace();
						}
						// Dismissal sits outside the try, so the dialog closes even if updating
						// the like state throws.
						pDialog.dismiss();
					}
					
					@Override
					public void failure(RetrofitError error) {
						// On a network or HTTP failure no state changes; the dialog closes and cd
						// shows an error toast.
						pDialog.dismiss();
						cd.showRetrofitErrorToast();
					}
				});
				}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Messages without an id are ignored silently; otherwise the id is passed as the "messageId"
	 * extra and the rolleron animation plays on entry.
	 */
	private void showLikedMesageUsers(int position) {
		try {
			if (userMessagesList.get(position).getId()!=null) {
				activity.startActivity(new Intent(activity,LikedMessageUsersActivity.class).putExtra("messageId", userMessagesList.get(position).getId()));
				activity.overridePendingTransition(R.anim.rolleron, 0);
				}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

	/**
	 * Compares canonical paths, so symbolic links and ".." segments are resolved first. A
	 * separator is appended to the base before the prefix test, so with base "/sdcard/media" the
	 * path "/sdcard/media/x.jpg" passes while "/sdcard/media2/x.jpg" fails; the folder itself
	 * fails too.
	 */
	private boolean isInMediaFolder(File file) throws IOException {
		String base = new File(EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_PERSONAL_CHAT_MEDIA).getCanonicalPath();
		String target = file.getCanonicalPath();
		return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
	}

	/**
	 * Shows a modal, non-cancelable alert whose only button closes it; used for any missing or
	 * out-of-folder media path.
	 */
	private void showMediaDoesNotExistDialog() {

		// build the alert box
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

		// set dialog message
		alertDialogBuilder.setMessage("The file does not exist on your SD card!").setCancelable(false)
				.setNegativeButton("Ok", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						dialog.dismiss();
					}
				});

		// created alert dialog
		AlertDialog alertDialog = alertDialogBuilder.create();

		// show the dialog
		alertDialog.show();
	}
	
	/**
	 * Builds a static map image URL for a square of postImageWidth pixels at a fixed zoom and road
	 * map style, with one marker at mapKey; with a width of 300 the size parameter reads
	 * "300x300".
	 */
	private String getImageUrlFromLatLon(String mapKey) {
		String getMapURL = "http://maps.googleapis.com/maps/api/staticmap" + "?zoom=18&size=" + postImageWidth + "x"
				+ postImageWidth + "&maptype=roadmap&markers=" + mapKey + "&sensor=false";
		return getMapURL;
	}
	
	/**
	 * Wraps the message in a SpannableString and adds one ClickableSpan per link found by
	 * retrieveLinks, each opening LinksActivity with that URL and drawn in the link color without
	 * underline. Any exception while adding spans makes it return the plain text with no links.
	 */
	private Spanned getMessage(final String message) {

		SpannableString string;
		try {
			string = new SpannableString(message);
					retrieveLinks(message);
					if (links.size() > 0) {
						for (int i = 0; i < links.size(); i++) {
							final String url = links.get(i);
							ClickableSpan clickableSpan = new ClickableSpan() {

								@Override
								public void onClick(View widget) {
									activity.startActivity(new Intent(activity,LinksActivity.class).putExtra("url", url));
									activity.overridePendingTransition(0, 0);
								}
								@Override
								public void updateDrawState(TextPaint ds) {// override updateDrawState
									super.updateDrawState(ds);
									ds.setUnderlineText(false); // set to false to remove underline
									ds.setColor(activity.getResources().getColor(R.color.chat_link_blue_color));
								}
							};
							// Each span is placed at the first occurrence found by indexOf, so a
							// link repeated in a message marks only its first place. Since
							// retrieveLinks may strip surrounding parentheses, the span covers the
							// inner URL text, which indexOf still finds.
							string.setSpan(clickableSpan, message.indexOf(url), message.indexOf(url) + url.length(),
									Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

							}
						
					}
		} catch (Exception e) {
			string = new SpannableString(message);
		}
		return string;
	}
	
	/**
	 * Clears and refills the shared links field with every Patterns.WEB_URL match in title and
	 * returns that same list, so a caller's reference changes on the next call. A match wrapped in
	 * parentheses loses them: "(example.com)", 13 characters, becomes "example.com", 11.
	 */
	public List<String> retrieveLinks(String title) {
		
		links.clear();
		Matcher m = Patterns.WEB_URL.matcher(title);
		while (m.find()) {
			String urlStr = m.group();
			if (urlStr.startsWith("(") && urlStr.endsWith(")")) {
				char[] stringArray = urlStr.toCharArray();
				char[] newArray = new char[stringArray.length - 2];
				// Copies length minus two characters starting at index 1, which drops exactly the
				// first and the last character.
				System.arraycopy(stringArray, 1, newArray, 0, stringArray.length - 2);
				urlStr = new String(newArray);
				System.out.println("Finally Url =" + newArray.toString());
			}
			System.out.println("...Url..." + urlStr);
			links.add(urlStr);
		}

		return links;
	}

}
