/*
 * Uploads a chat's pending audio messages one at a time from a foreground service, then stops
 * itself. onCreate reads PrefsManager to decide between a personal and a group chat, stores the
 * friend or group id, and starts the matching upload method. Each method loads the unsent type "4"
 * messages for that id from DatabaseHandler and posts the first one as a multipart request with
 * its audio file. On success it updates the local database and calls itself again while unsent
 * messages remain. Each way out of the chain clears the audio-uploading preference before
 * stopSelf.
 */
package com.belneza.skoopevents.services;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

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

public class AudioUploadService extends Service {
    private PrefsManager mPrefsManager;
    private DatabaseHandler handler;
    /**
     * Friend id in a personal chat or group id in a group chat; sent as friend_id in both cases
     * and used for every unsent-message query.
     */
    private String other_user_id = "";
    /**
     * The message currently being uploaded; the success callback reads it again to match the
     * server reply to the local database row.
     */
    private UserMessage userMessage;
    /**
     * A one-element JSON array rebuilt for each message found; while it is still null, the upload
     * branch is skipped.
     */
    private JSONArray audioArray;
    /**
     * isExceptionCaught is set when a success callback throws, which sends that callback to the
     * stopping branch instead of continuing the chain.
     */
    private boolean isExceptionCaught = false, fromPersonalChat = false;
    private List<UserMessage> unsentMsgsList = new ArrayList<UserMessage>();
    private List<Integer> idsArray = new ArrayList<Integer>();
    /**
     * Messages returned by the group endpoint; the first one is taken as the server copy of the
     * message just uploaded.
     */
    private List<UserMessage> sentMessagesList = new ArrayList<>();

    /**
     * The service is only started, never bound, so binding returns null.
     */
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        mPrefsManager = new PrefsManager(this);
        handler = new DatabaseHandler(getApplicationContext());

        // The personal chat flag is checked first, so the group upload runs only when it is false;
        // if neither flag is set, no upload begins.
        if (mPrefsManager.getInPersonalChat()) {
            fromPersonalChat = true;
            other_user_id = mPrefsManager.getAudioUploadFriendId();
            uploadAudioPersonalChat();
        } else if (mPrefsManager.getInGroupChat()) {
            fromPersonalChat = false;
            other_user_id = mPrefsManager.getAudioUploadGroupId();
            uploadAudioGroupChat();

        }

        // The notification opens an empty intent; it is needed only so the service can run in the
        // foreground during uploads.
        PendingIntent pit = PendingIntent.getActivity(this, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this).
                        setSmallIcon(getNotificationIcon())
                        .setContentTitle("Uploading in progress")
                        .setContentText("")
                        .setContentIntent(pit);

        startForeground(-1, mBuilder.build()); // not 0 (that shows nothing); negative, apart from the post, user and download ids
    }

    /**
     * Lollipop and later use the dedicated notification drawable; earlier versions use the
     * launcher icon.
     */
    private int getNotificationIcon() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.drawable.ic_notification
                : R.drawable.ic_launcher;
    }

    /**
     * Uploads the first unsent audio message of the group and chains to the next one from the
     * success callback. The request is asynchronous, so each further call starts from a later
     * callback rather than nesting on the stack.
     */
    private void uploadAudioGroupChat() {
        try {
            unsentMsgsList.clear();
            // Type "4" is passed both to this query and to the request's type part, so the same
            // kind of message is selected and sent.
            unsentMsgsList = handler.getUnsentMessagesOfGroupOfSpecificType(other_user_id, "4");

            if (unsentMsgsList.size() > 0) {
                userMessage = unsentMsgsList.get(0);
                audioArray = new JSONArray();
                JSONObject jObject = new JSONObject();
                // The server receives the local id and the message text; that text is also the
                // file name appended to the media path below.
                jObject.put("id", userMessage.getId());
                jObject.put("message", userMessage.getMessage());
                audioArray.put(jObject);
            }

            // When nothing was found and no array exists from an earlier pass, nothing is sent and
            // the service stops.
            if (audioArray != null && audioArray.length() > 0) {

                MultipartTypedOutput data = new MultipartTypedOutput();
                data.addPart("user_id", new TypedString(mPrefsManager.getUserId()));
                data.addPart("friend_id", new TypedString(other_user_id));
                data.addPart("timezone", new TypedString(EmBazaarApplicationGlobal.getGMT()));
                data.addPart("type", new TypedString("4"));
                data.addPart("message", new TypedString(audioArray.toString()));
                // The audio file is the local chat media base path joined with the message text,
                // sent as audio/mp3.
                data.addPart("content", new TypedFile("audio/mp3", new File(EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_PERSONAL_CHAT_MEDIA + userMessage.getMessage())));


                RestClient.get().sendMessageGroup(data, new Callback<SendMessageGroupPojo>() {
                    @Override
                    public void success(SendMessageGroupPojo sendMessageGroupPojo, Response response) {
                        try {
                            // A null success value throws here, and the catch below turns that
                            // into a stop.
                            if (sendMessageGroupPojo.getSuccess().equals("1")) {

                                sentMessagesList.clear();
                                sentMessagesList.addAll(sendMessageGroupPojo.getMessages());
                                if (sentMessagesList.size() > 0) {
                                    // The server copy is given the local database id so
                                    // updateStatusWithIdsGroup can find the row to mark. The
                                    // broadcast then hands listeners the message with its server
                                    // id and sent flag.
                                    sentMessagesList.get(0).setMine_databse_msg_id(userMessage.getMine_databse_msg_id());
                                    handler.updateStatusWithIdsGroup(sentMessagesList);
                                    userMessage.setIsSent("1");
                                    userMessage.setId(sentMessagesList.get(0).getId());
                                    sendBroadcast(new Intent("audio_upload_success").putExtra("userMessage", userMessage));
                                }

                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            isExceptionCaught = true;
                            mPrefsManager.saveIsAudioUploading(false);
                            stopSelf();
                        }

                        /*uploading for no. of unsent messages*/
                        if (!isExceptionCaught && "1".equals(sendMessageGroupPojo.getSuccess()) && !sentMessagesList.isEmpty()) {
                            // The chain continues only if the reply said "1" and returned at least
                            // one message. The count is read after the status update, so the
                            // message just marked no longer counts; while any remain, the next one
                            // is uploaded.
                            if (handler.getCountOfUnsentMsgsOfGroupOfSpecificType(other_user_id, "4") > 0) {
                                //recursive code for uploading all unsent messages for audio upload
                                uploadAudioGroupChat();
                            } else {
                                mPrefsManager.saveIsAudioUploading(false);
                                stopSelf();
                            }
                        } else {
                            mPrefsManager.saveIsAudioUploading(false);
                            stopSelf();
                        }
                    }

                    // A network or HTTP error ends the whole chain, and the remaining messages
                    // stay unsent in the database.
                    @Override
                    public void failure(RetrofitError error) {
                        Log.v("error", error.toString());
                        mPrefsManager.saveIsAudioUploading(false);
                        stopSelf();
                    }
                });
            } else {
                mPrefsManager.saveIsAudioUploading(false);
                stopSelf();
            }
        } catch (Exception e) {
            // Errors while building the request, such as JSON failures, also clear the flag and
            // stop the service.
            e.printStackTrace();
            mPrefsManager.saveIsAudioUploading(false);
            stopSelf();
        }
    }

    /**
     * Follows the same flow as the group upload but uses the personal endpoint and query methods,
     * and sends no broadcast on success.
     */
    private void uploadAudioPersonalChat() {
        try {
            unsentMsgsList.clear();
            unsentMsgsList = handler.getUnsentMessagesOfSpecificType(other_user_id, "4");
            if (unsentMsgsList.size() > 0) {
                userMessage = unsentMsgsList.get(0);

                audioArray = new JSONArray();
                JSONObject jObject = new JSONObject();
                jObject.put("id", userMessage.getId());
                jObject.put("message", userMessage.getMessage());
                audioArray.put(jObject);
            }

            if (audioArray != null && audioArray.length() > 0) {

                MultipartTypedOutput data = new MultipartTypedOutput();
                data.addPart("user_id", new TypedString(mPrefsManager.getUserId()));
                data.addPart("friend_id", new TypedString(other_user_id));
                data.addPart("timezone", new TypedString(EmBazaarApplicationGlobal.getGMT()));
                data.addPart("type", new TypedString("4"));
                data.addPart("message", new TypedString(audioArray.toString()));
                data.addPart("content", new TypedFile("audio/mp3", new File(EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_PERSONAL_CHAT_MEDIA + userMessage.getMessage())));

                RestClient.get().sendMessage(data, new Callback<SendMessageUserPojo>() {
                    @Override
                    public void success(SendMessageUserPojo sendMessageUserPojo, Response response) {
                        try {
                            if (sendMessageUserPojo.getSuccess().equals("1")) {
                                idsArray.clear();
                                // The personal endpoint returns no message list, so the row is
                                // marked by its local database id together with the server
                                // timestamp.
                                idsArray.add(userMessage.getMine_databse_msg_id());
                                handler.updateStatusWithIdsUser(idsArray, sendMessageUserPojo.getTimestamp());
                            }
                        } catch (Exception e) {
                            e.printStackTrace();
                            isExceptionCaught = true;
                            mPrefsManager.saveIsAudioUploading(false);
                            stopSelf();
                        }

                        /*uploading for no. of unsent messages*/
                        if (!isExceptionCaught && "1".equals(sendMessageUserPojo.getSuccess())) {
                            // Unlike the group path, a success value of "1" alone is enough to
                            // continue with the next unsent message.
                            if (handler.getCountOfUnsentMsgsOfSpecificType(other_user_id, "4") > 0) {
                                //recursive code for uploading all unsent messages for audio upload
                                uploadAudioPersonalChat();
                            } else {
                                mPrefsManager.saveIsAudioUploading(false);
                                stopSelf();
                            }
                        } else {
                            mPrefsManager.saveIsAudioUploading(false);
                            stopSelf();
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        // As in the group path, a failed request stops the service and leaves the
                        // rest unsent.
                        Log.v("error", error.toString());
                        mPrefsManager.saveIsAudioUploading(false);
                        stopSelf();
                    }
                });

            } else {
                mPrefsManager.saveIsAudioUploading(false);
                stopSelf();
            }
        } catch (Exception e) {
            e.printStackTrace();
            mPrefsManager.saveIsAudioUploading(false);
            stopSelf();
        }
    }
}
