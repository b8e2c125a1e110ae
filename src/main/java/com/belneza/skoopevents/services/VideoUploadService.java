/*
 * Uploads queued chat videos one at a time as a foreground service, picking personal or group chat
 * from preference flags when it is created. Each round reads the first unsent type "3" message for
 * the stored friend or group id from the local database. It posts that message as a multipart
 * request carrying the video file and its thumbnail, marks the row sent when the server reports
 * success, and starts the next round from the callback while unsent rows remain. Each ending path
 * clears the uploading flag in preferences and stops the service. The fields userMessage,
 * sentMessagesList and idsArray carry the current message from the request into its callback.
 */
package com.belneza.skoopevents.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.connection.RestClient;
import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;
import com.belneza.skoopevents.constants.EmBazaarConstants;
import com.belneza.skoopevents.pojo.SendMessageGroupPojo;
import com.belneza.skoopevents.pojo.SendMessageUserPojo;
import com.belneza.skoopevents.pojo.UserMessage;
import com.belneza.skoopevents.utilities.DatabaseHandler;
import com.belneza.skoopevents.utilities.PrefsManager;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;
import retrofit.mime.MultipartTypedOutput;
import retrofit.mime.TypedFile;
import retrofit.mime.TypedString;

public class VideoUploadService extends Service {

	private JSONArray videoArray;
	private String other_user_id = "";
	private PrefsManager mPrefsManager;
	private DatabaseHandler handler;
	private boolean isExceptionCaught = false;
	private boolean fromPersonalChat = false;
	private List<UserMessage> unsentMsgsList = new ArrayList<UserMessage>();
	private List<Integer> idsArray = new ArrayList<Integer>();
	private List<UserMessage> sentMessagesList = new ArrayList<UserMessage>();
	private UserMessage userMessage;

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		mPrefsManager = new PrefsManager(VideoUploadService.this);
		handler = new DatabaseHandler(getApplicationContext());
		// Personal chat is checked first, so it wins if both flags are set; if neither is set, no
		// upload round starts here.
		if (mPrefsManager.getInPersonalChat()) {
			fromPersonalChat = true;
			other_user_id = mPrefsManager.getVideoUploadFriendId();
			uploadVideoPersonalChat();
		} else if (mPrefsManager.getInGroupChat()) {
			fromPersonalChat = false;
			other_user_id = mPrefsManager.getVideoUploadGroupId();
			uploadVideoGroupChat();
		}

		PendingIntent contentIntent = PendingIntent.getActivity(this, 0,
				new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
		// The notification has an empty body and an intent built from a blank Intent; it only
		// marks the service as foreground while it uploads.
		NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(
				VideoUploadService.this)
				.setSmallIcon(getNotificationIcon())
				.setContentTitle("Uploading in progress")
				.setContentText("").setContentIntent(contentIntent);

		startForeground(-2, mBuilder.build()); // not 0 (that shows nothing); negative, apart from the post, user and download ids
	}

	private int getNotificationIcon() {
		// Lollipop and later get the dedicated notification icon, and older versions fall back to
		// the launcher icon.
		boolean whiteIcon = Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP;
		return whiteIcon ? R.drawable.ic_notification : R.drawable.ic_launcher;
	}


	private void uploadVideoGroupChat() {
		try {
			unsentMsgsList.clear();
			// The list is replaced by a fresh query filtered to this group id and type "3", so the
			// clear only empties the previous round's list.
			unsentMsgsList = handler.getUnsentMessagesOfGroupOfSpecificType(other_user_id, "3");
			if (unsentMsgsList.size() > 0) {
				// Only the first unsent row is sent per request; the message part becomes a
				// one-element array such as [{"id":5,"message":"clip.mp4"}].
				userMessage = unsentMsgsList.get(0);
				videoArray = new JSONArray();
				JSONObject jObject = new JSONObject();
				jObject.put("id", userMessage.getId());
				jObject.put("message", userMessage.getMessage());
				videoArray.put(jObject);
			}
			if (videoArray != null && videoArray.length() > 0) {
				MultipartTypedOutput data = new MultipartTypedOutput();
				data.addPart("user_id", new TypedString(
						mPrefsManager.getUserId()));
				data.addPart("friend_id", new TypedString(other_user_id));
				data.addPart("timezone",
						new TypedString(EmBazaarApplicationGlobal.getGMT()));
				data.addPart("type", new TypedString("3"));
				data.addPart("message", new TypedString(videoArray.toString()));
				// The message text is used as the video file name and the address as the thumbnail
				// file name, both resolved under fixed local storage paths.
				data.addPart("content", new TypedFile("video/mp4", new File(EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_PERSONAL_CHAT_MEDIA + userMessage.getMessage())));
				data.addPart("thumbnail", new TypedFile("image/jpg", new File(EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_VIDEO_THUMBNAILS + userMessage.getAddress())));
				RestClient.get().sendMessageGroup(data, new Callback<SendMessageGroupPojo>() {

					@Override
					protected Object clone() throws CloneNotSupportedException {
						return super.clone();
					}

					@Override
					public void success(SendMessageGroupPojo sendMessageGroupPojo, Response response) {
						try {
							if (sendMessageGroupPojo.getSuccess().equals("1")) {
								sentMessagesList.clear();
								sentMessagesList.addAll(sendMessageGroupPojo.getMessages());
								if (sentMessagesList.size() > 0) {
									// The local database row id is copied onto the server's
									// returned message so that updateStatusWithIdsGroup can match
									// it to the local row.
									sentMessagesList.get(0).setMine_databse_msg_id(userMessage.getMine_databse_msg_id());
									handler.updateStatusWithIdsGroup(sentMessagesList);
									// The broadcast carries the local message, now flagged as sent
									// and holding the server id, so listeners can update the chat
									// shown on screen.
									userMessage.setIsSent("1");
									userMessage.setId(sentMessagesList.get(0).getId());
									sendBroadcast(new Intent("video_upload_success").putExtra("userMessage", userMessage));
								}
							}
						} catch (Exception e) {
							e.printStackTrace();
							isExceptionCaught = true;
							mPrefsManager.saveIsVideoUploading(false);
							stopSelf();
						}

						// The next round starts only after an accepted send that returned the sent
						// message: a row left unsent would be sent again and again. Once
						// isExceptionCaught is set, it stays true for the life of the service.
						if (isExceptionCaught == false && "1".equals(sendMessageGroupPojo.getSuccess()) && !sentMessagesList.isEmpty() && handler.getCountOfUnsentMsgsOfGroupOfSpecificType(other_user_id, "3") > 0) {
							uploadVideoGroupChat();
						} else {
							mPrefsManager.saveIsVideoUploading(false);
							stopSelf();
						}

					}

					@Override
					public void failure(RetrofitError error) {
						// A network or HTTP error ends the whole queue, and the remaining rows
						// stay unsent until the service is started again.
						mPrefsManager.saveIsVideoUploading(false);
						stopSelf();
					}
				});
			} else {
				mPrefsManager.saveIsVideoUploading(false);
				stopSelf();
			}
		} catch (Exception e) {
			e.printStackTrace();
			mPrefsManager.saveIsVideoUploading(false);
			stopSelf();
		}

	}

	private void uploadVideoPersonalChat() {
		try {
			unsentMsgsList.clear();
			// Same round as the group path, but the query looks up one-to-one messages for the
			// friend id.
			unsentMsgsList = handler.getUnsentMessagesOfSpecificType(other_user_id, "3");
			if (unsentMsgsList.size() > 0) {
				userMessage = unsentMsgsList.get(0);
				videoArray = new JSONArray();
				JSONObject jObject = new JSONObject();
				jObject.put("id", userMessage.getId());
				jObject.put("message", userMessage.getMessage());
				videoArray.put(jObject);
			}
			if (videoArray != null && videoArray.length() > 0) {
				MultipartTypedOutput data = new MultipartTypedOutput();
				data.addPart("user_id", new TypedString(
						mPrefsManager.getUserId()));
				data.addPart("friend_id", new TypedString(other_user_id));
				data.addPart("timezone",
						new TypedString(EmBazaarApplicationGlobal.getGMT()));
				data.addPart("type", new TypedString("3"));
				data.addPart("message", new TypedString(videoArray.toString()));
				data.addPart("content", new TypedFile("video/mp4", new File(EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_PERSONAL_CHAT_MEDIA + userMessage.getMessage())));
				data.addPart("thumbnail", new TypedFile("image/jpg", new File(EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_VIDEO_THUMBNAILS + userMessage.getAddress())));
				RestClient.get().sendMessage(data, new Callback<SendMessageUserPojo>() {
					@Override
					public void success(SendMessageUserPojo sendMessageUserPojo, Response response) {
						try {
							if (sendMessageUserPojo.getSuccess().equals("1")) {
								idsArray.clear();
								// Only this round's local row id is marked sent, stamped with the
								// timestamp the server returned.
								idsArray.add(Integer.valueOf(userMessage.getMine_databse_msg_id()));
								handler.updateStatusWithIdsUser(idsArray, sendMessageUserPojo.getTimestamp());
							}
						} catch (Exception e) {
							e.printStackTrace();
							isExceptionCaught = true;
							mPrefsManager.saveIsVideoUploading(false);
							stopSelf();
						}

						// Unlike the group path, this does not check what the server returned; it
						// continues whenever the send succeeded and unsent type "3" rows remain.
						if (isExceptionCaught == false && "1".equals(sendMessageUserPojo.getSuccess()) && handler.getCountOfUnsentMsgsOfSpecificType(other_user_id, "3") > 0) {
							uploadVideoPersonalChat();
						} else {
							mPrefsManager.saveIsVideoUploading(false);
							stopSelf();
						}

					}

					@Override
					public void failure(RetrofitError error) {
						mPrefsManager.saveIsVideoUploading(false);
						stopSelf();
					}
				});
			} else {
				mPrefsManager.saveIsVideoUploading(false);
				stopSelf();
			}
		} catch (Exception e) {
			e.printStackTrace();
			mPrefsManager.saveIsVideoUploading(false);
			stopSelf();
		}

	}

}
