/*
 * Exercises chat media end to end under Robolectric: recording audio and video from a group or
 * personal chat, queuing each recording in the local database, uploading it through the upload
 * services to the test backend, and downloading received attachments through a shadowed
 * DownloadManager. The helpers drive each step as the system would: record() plays the recorder
 * activity and hands its result back to the chat, runStartedService() builds whichever service the
 * chat asked to start, and storedMessage() reads what reached the backend. External storage is
 * pinned before every test because the app's media paths are constants fixed once per run, and the
 * app folder is wiped after every test. Some tests point the app's API at a closed port or a local
 * HttpServer through the skoop.api.url system property, and the @After methods stop that server
 * and reset the shared download reason.
 */
package com.belneza.skoopevents.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Rect;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belneza.skoopevents.AppTestBase;
import com.belneza.skoopevents.GCMNotificationIntentService;
import com.belneza.skoopevents.R;
import com.belneza.skoopevents.activities.ChatActivity;
import com.belneza.skoopevents.activities.GroupChatActivity;
import com.belneza.skoopevents.activities.RecordAudioActivity;
import com.belneza.skoopevents.activities.RecordVideoChatActivity;
import com.belneza.skoopevents.adapters.ChatListAdapter;
import com.belneza.skoopevents.constants.EmBazaarConstants;
import com.belneza.skoopevents.pojo.UserMessage;
import com.belneza.skoopevents.utilities.DatabaseHandler;
import com.google.gson.Gson;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowMediaRecorder;

import java.io.File;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.Arrays;
import java.util.Comparator;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Stream;

import backend.Store;

/** Chat media: recording audio and video in a chat, uploading them, downloading attachments. */
public class ChatMediaTest extends AppTestBase {

    /** The app's folder (SkoopCity/) on external storage, from the constant the app made once. */
    private final File appFolder =
            new File(EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_PERSONAL_CHAT_MEDIA).getParentFile().getParentFile();

    /**
     * Storage mounted, and in one place for the whole run as on a device: the app's media paths are
     * constants made once, while Robolectric hands each test a new folder.
     */
    @Before
    public void mountStorage() {
        // Makes Environment.getExternalStorageState() report MEDIA_MOUNTED for the code under
        // test.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // appFolder sits two levels above the chat media constant, so its parent is the storage
        // root; for a media path of /root/A/B/C/ appFolder is /root/A/B and /root/A becomes the
        // external storage directory, keeping fresh Environment lookups in line with the fixed
        // constant.
        ShadowEnvironment.setExternalStorageDirectory(appFolder.getParentFile().toPath());
    }

    /**
     * Runs after each test so recordings and downloads from one test are never seen by the next.
     */
    @After
    public void clearAppFolder() throws Exception {
        // Nothing to remove when no test created the folder, and Files.walk throws on a start path
        // that does not exist.
        if (!appFolder.exists()) return;
        // The walk stream holds open directory handles, so try-with-resources closes it.
        try (Stream<Path> files = Files.walk(appFolder.toPath())) {
            // Files.walk lists a folder before its contents; reverse order puts every child ahead
            // of its parent, so each folder is already empty when its own delete runs, and failed
            // deletes only return false.
            files.sorted(Comparator.reverseOrder()).forEach(f -> f.toFile().delete());
        }
    }

    /**
     * Builds a fresh controller for group 31 with the same extras the other tests pass, then
     * registers the group and opens it.
     */
    private GroupChatActivity openGroupChat(Store.User me) {
        return openGroupChat(me, Robolectric.buildActivity(GroupChatActivity.class,
                new Intent().putExtra("group_id", "31").putExtra("groupName", "Film club")));
    }

    /** Adds group 31 with the user in it and opens its chat. */
    private GroupChatActivity openGroupChat(Store.User me, ActivityController<GroupChatActivity> chat) {
        // The group is owned by the user, shares their college and has them as its only member;
        // one test later removes that membership to make the backend refuse the send.
        Store.Group g = new Store.Group();
        g.id = "31";
        g.name = "Film club";
        g.ownerId = me.id;
        g.collegeId = me.collegeId;
        g.members.add(me.id);
        // The store is shared with the backend's request threads, so every read and write here
        // locks on it.
        synchronized (backend.store) {
            backend.store.groups.put(g.id, g);
        }
        // Set before setup() so the shorter poll wait is already in force when the chat first
        // talks to the backend.
        backend.pollWaitMillis = 50;
        // setup() runs create, start, postCreate, resume and visible, so the returned chat is
        // fully on screen.
        return chat.setup().get();
    }

    /** Runs the recorder the chat started (record, stop, send), fills the file, hands the result back. */
    private Intent record(Activity chat, int requestCode, Class<? extends Activity> recorderClass, byte[] data)
            throws Exception {
        // Takes the next activity the chat launched for a result; the two assertions check that
        // the tap asked for the expected recorder with the expected request code.
        ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(recorderClass.getName(), started.intent.getComponent().getClassName());
        // The recorder is built from the chat's own intent, so it sees whatever extras the chat
        // put there.
        Activity recorder = Robolectric.buildActivity(recorderClass, started.intent).setup().get();
        // First tap on the record button starts recording and the second stops it; send then
        // finishes the recorder with its result.
        recorder.findViewById(R.id.record_play_pause).performClick();
        recorder.findViewById(R.id.record_play_pause).performClick();
        recorder.findViewById(R.id.iv_send).performClick();
        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        Intent result = shadowOf(recorder).getResultIntent();
        // The result names its file under audioPath for the audio request code and under videoPath
        // for every other code.
        String path = result.getStringExtra(requestCode == EmBazaarConstants.ACTION_RECORD_AUDIO ? "audioPath" : "videoPath");
        // Robolectric's recorder writes no file, so the bytes are written here to give the upload
        // real content to compare later.
        Files.write(new File(path).toPath(), data);
        // Delivers the recorder's result to the chat with the original request intent, as the
        // system does once the recorder finishes.
        shadowOf(chat).receiveResult(started.intent, Activity.RESULT_OK, result);
        return result;
    }

    /** Creates the service the chat started, as the system would. */
    private <T extends Service> T runStartedService(Class<T> serviceClass) {
        // Pops started services in launch order, skipping those of other classes; if none matches,
        // getNextStartedService returns null and the loop ends in a NullPointerException that
        // fails the test.
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(serviceClass.getName()));
        // startCommand(0, 1) runs onStartCommand once with the found intent and start id 1.
        return Robolectric.buildService(serviceClass, started).create().startCommand(0, 1).get();
    }

    /**
     * Returns the first backend message of the given type in insertion order, or null when none
     * has arrived, so tests see exactly what the uploads delivered.
     */
    private Store.Message storedMessage(String type) {
        synchronized (backend.store) {
            for (Store.Message m : backend.store.messages) if (m.type.equals(type)) return m;
        }
        return null;
    }

    /**
     * Both recordings must land directly in the chat media folder and each must be queued as one
     * unsent group message.
     */
    @Test
    public void recordersHandTheChatAFileInTheChatMediaFolder() throws Exception {
        GroupChatActivity chat = openGroupChat(logIn("ann@college.example", "ann"));

        // Audio is recorded from its own button, while video goes through the upload dialog's
        // capture option.
        chat.findViewById(R.id.iv_audio).performClick();
        Intent audio = record(chat, EmBazaarConstants.ACTION_RECORD_AUDIO, RecordAudioActivity.class, new byte[]{1});
        chat.findViewById(R.id.iv_upload).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_captureVideo).performClick();
        Intent video = record(chat, EmBazaarConstants.CAMERA_CAPTURE_VIDEO, RecordVideoChatActivity.class, new byte[]{2});

        // The parent folder of each returned path must equal the media folder itself, not a
        // subfolder of it.
        File media = new File(EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_PERSONAL_CHAT_MEDIA);
        assertEquals(media, new File(audio.getStringExtra("audioPath")).getParentFile());
        assertEquals(media, new File(video.getStringExtra("videoPath")).getParentFile());
        DatabaseHandler db = new DatabaseHandler(app);
        // The audio is counted under type "4" and the video under type "3", each exactly once for
        // group 31.
        assertEquals(1, db.getCountOfUnsentMsgsOfGroupOfSpecificType("31", "4"));
        assertEquals(1, db.getCountOfUnsentMsgsOfGroupOfSpecificType("31", "3"));
    }

    /**
     * After the chat goes through the background for a recording, a push for its group must still
     * reach the open chat instead of raising a notification.
     */
    @Test
    public void aPushForTheGroupStillGoesToTheOpenChatAfterARecording() throws Exception {
        Store.User ann = logIn("ann@college.example", "ann");
        Store.User bob = backend.store.addUser("bob@college.example", "secret", "bob");
        // The controller is kept so the chat can be paused, stopped and restarted around the
        // recording like a real switch between activities.
        ActivityController<GroupChatActivity> chat = Robolectric.buildActivity(GroupChatActivity.class,
                new Intent().putExtra("group_id", "31").putExtra("groupName", "Film club"));
        openGroupChat(ann, chat);

        chat.get().findViewById(R.id.iv_audio).performClick();
        // The started intent is taken before the chat stops, since it is needed later to return
        // the recorder's result.
        ShadowActivity.IntentForResult started = shadowOf(chat.get()).getNextStartedActivityForResult();
        // The chat pauses and stops before the recorder is shown, the order the platform uses when
        // one activity covers another.
        chat.pause().stop();
        ActivityController<RecordAudioActivity> recorder =
                Robolectric.buildActivity(RecordAudioActivity.class, started.intent).setup();
        recorder.get().findViewById(R.id.record_play_pause).performClick();
        recorder.get().findViewById(R.id.record_play_pause).performClick();
        recorder.get().findViewById(R.id.iv_send).performClick();
        // On the way back the recorder pauses, the chat restarts, receives the result and resumes;
        // only then does the recorder stop and get destroyed, matching the system's order.
        recorder.pause();
        chat.restart();
        shadowOf(chat.get()).receiveResult(started.intent, Activity.RESULT_OK, shadowOf(recorder.get()).getResultIntent());
        chat.resume();
        recorder.stop().destroy();

        // A message for group 31 from the second user, built with the positional constructor the
        // app uses.
        UserMessage hi = new UserMessage("900", "31", bob.id, "1", "hi", "2", "", "n", "", "bob", "", "Film club", "0",
                "", "", "1");
        // Feeds a push as the messaging service would, with t and who extras plus the message as
        // JSON, and handles it synchronously.
        Robolectric.buildIntentService(GCMNotificationIntentService.class, new Intent().putExtra("t", "4")
                .putExtra("who", "2").putExtra("message", new Gson().toJson(hi))).create().handleIntent();

        // No notification may be posted; the app must instead broadcast BroadcastGroupMsg for the
        // open chat to show.
        assertEquals(0, shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).size());
        assertTrue(shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "BroadcastGroupMsg".equals(i.getAction())));
    }

    /**
     * Covers both upload services: group audio, then personal video, each reaching the backend
     * byte for byte and being marked sent locally.
     */
    @Test
    public void queuedGroupAudioAndPersonalVideoAreUploadedAndMarkedSent() throws Exception {
        Store.User ann = logIn("ann@college.example", "ann");
        Store.User bob = backend.store.addUser("bob@college.example", "secret", "bob");
        DatabaseHandler db = new DatabaseHandler(app);

        GroupChatActivity group = openGroupChat(ann);
        group.findViewById(R.id.iv_audio).performClick();
        // Three distinct bytes let the uploaded file be compared exactly with what was recorded.
        record(group, EmBazaarConstants.ACTION_RECORD_AUDIO, RecordAudioActivity.class, new byte[]{1, 2, 3});
        // The upload finishes asynchronously, so the test polls the unsent count until it reaches
        // zero.
        AudioUploadService audio = runStartedService(AudioUploadService.class);
        waitFor(() -> db.getCountOfUnsentMsgsOfGroupOfSpecificType("31", "4") == 0);

        Store.Message sentAudio = storedMessage("4");
        assertEquals("31", sentAudio.toId);
        // The stored message's text is the uploaded file's name under the backend's group_images
        // folder.
        assertArrayEquals(new byte[]{1, 2, 3},
                Files.readAllBytes(backend.uploadsDir().resolve("group_images").resolve(sentAudio.message)));
        // The success broadcast carries the message itself, which must now have isSent "1".
        Intent done = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "audio_upload_success".equals(i.getAction())).findFirst().get();
        assertEquals("1", ((UserMessage) done.getSerializableExtra("userMessage")).getIsSent());
        // A non-zero id shows the service ran in the foreground with a notification.
        assertNotEquals(0, shadowOf(audio).getLastForegroundNotificationId());

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("friend_id", bob.id).putExtra("username", "bob")).setup().get();
        chat.findViewById(R.id.iv_upload).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_captureVideo).performClick();
        // The video is recorded in a personal chat this time, so it is queued per friend rather
        // than per group.
        record(chat, EmBazaarConstants.CAMERA_CAPTURE_VIDEO, RecordVideoChatActivity.class, new byte[]{4, 5});
        VideoUploadService video = runStartedService(VideoUploadService.class);
        waitFor(() -> db.getCountOfUnsentMsgsOfSpecificType(bob.id, "3") == 0);

        Store.Message sentVideo = storedMessage("3");
        assertEquals(bob.id, sentVideo.toId);
        assertEquals(ann.id, sentVideo.fromId);
        assertArrayEquals(new byte[]{4, 5},
                Files.readAllBytes(backend.uploadsDir().resolve("group_images").resolve(sentVideo.message)));
        // The video message also names a second uploaded file in its address field, and that file
        // must exist too.
        assertTrue(Files.exists(backend.uploadsDir().resolve("group_images").resolve(sentVideo.address)));
        assertNotEquals(0, shadowOf(video).getLastForegroundNotificationId());
    }

    /**
     * The video upload service is started only after another chat has recorded audio, and the
     * video must still go to the friend of the chat it was recorded in.
     */
    @Test
    public void aVideoUploadCreatedAfterAnotherChatsAudioStillGoesToItsOwnFriend() throws Exception {
        logIn("ann@college.example", "ann");
        Store.User bob = backend.store.addUser("bob@college.example", "secret", "bob");
        Store.User cat = backend.store.addUser("cat@college.example", "secret", "cat");
        DatabaseHandler db = new DatabaseHandler(app);

        ChatActivity withBob = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("friend_id", bob.id).putExtra("username", "bob")).setup().get();
        withBob.findViewById(R.id.iv_upload).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_captureVideo).performClick();
        // The video chat is finished before the second chat opens, so nothing of that chat stays
        // on screen.
        record(withBob, EmBazaarConstants.CAMERA_CAPTURE_VIDEO, RecordVideoChatActivity.class, new byte[]{4, 5});
        withBob.finish();
        ChatActivity withCat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("friend_id", cat.id).putExtra("username", "cat")).setup().get();
        withCat.findViewById(R.id.iv_audio).performClick();
        record(withCat, EmBazaarConstants.ACTION_RECORD_AUDIO, RecordAudioActivity.class, new byte[]{1});

        // The system may create (or restart) the video upload only now.
        runStartedService(VideoUploadService.class);
        // The video must be sent to the first friend, not to the friend of the chat that was open
        // last.
        waitFor(() -> db.getCountOfUnsentMsgsOfSpecificType(bob.id, "3") == 0);
        assertEquals(bob.id, storedMessage("3").toId);
    }

    /**
     * A failed upload must leave its message queued, and reopening the chat must start a new
     * upload that succeeds.
     */
    @Test
    public void anUploadThatFailsStaysQueuedAndGoesWhenTheChatOpensAgain() throws Exception {
        Store.User ann = logIn("ann@college.example", "ann");
        DatabaseHandler db = new DatabaseHandler(app);
        GroupChatActivity chat = openGroupChat(ann);
        chat.findViewById(R.id.iv_audio).performClick();
        record(chat, EmBazaarConstants.ACTION_RECORD_AUDIO, RecordAudioActivity.class, new byte[]{1});

        int closedPort;
        // Binding port 0 gets a free port and closing it at once leaves a local port with nothing
        // listening, so connections to it are refused.
        try (ServerSocket s = new ServerSocket(0)) {
            closedPort = s.getLocalPort();
        }
        // Points the app's API base, read from this property, at the closed port so the upload
        // cannot connect.
        System.setProperty("skoop.api.url", "http://127.0.0.1:" + closedPort + "/app");
        AudioUploadService failed = runStartedService(AudioUploadService.class);
        // The service must stop itself after the failure while the message stays unsent.
        waitFor(() -> shadowOf(failed).isStoppedBySelf());
        assertEquals(1, db.getCountOfUnsentMsgsOfGroupOfSpecificType("31", "4"));

        // The backend address is restored before the chat reopens, so the next upload can reach
        // it.
        System.setProperty("skoop.api.url", backend.baseUrl());
        chat.finish();
        // Opening the chat again must start another AudioUploadService for the queued message,
        // which runStartedService then picks up.
        Robolectric.buildActivity(GroupChatActivity.class,
                new Intent().putExtra("group_id", "31").putExtra("groupName", "Film club")).setup();
        runStartedService(AudioUploadService.class);
        waitFor(() -> db.getCountOfUnsentMsgsOfGroupOfSpecificType("31", "4") == 0);
        assertEquals("31", storedMessage("4").toId);
    }

    /**
     * When the backend refuses a send, the service must stop rather than retry, leaving the
     * message queued and nothing stored.
     */
    @Test
    public void aRefusedUploadStopsTheServiceInsteadOfSendingItAgain() throws Exception {
        Store.User ann = logIn("ann@college.example", "ann");
        GroupChatActivity chat = openGroupChat(ann);
        chat.findViewById(R.id.iv_audio).performClick();
        record(chat, EmBazaarConstants.ACTION_RECORD_AUDIO, RecordAudioActivity.class, new byte[]{1});
        // Removing the user from the group makes the backend refuse the group send.
        synchronized (backend.store) {
            backend.store.groups.get("31").members.remove(ann.id);
        }

        AudioUploadService refused = runStartedService(AudioUploadService.class);
        // The service stops itself, the message stays unsent, and the backend holds no audio
        // message.
        waitFor(() -> shadowOf(refused).isStoppedBySelf());
        assertEquals(1, new DatabaseHandler(app).getCountOfUnsentMsgsOfGroupOfSpecificType("31", "4"));
        assertNull(storedMessage("4"));
    }

    /**
     * The platform's DownloadManager answers a query with long size columns, -1 while the size is
     * unknown; Robolectric's own cursor gives 0 from getInt for them.
     */
    @Implements(DownloadManager.class)
    public static class PlatformDownloadManager extends ShadowDownloadManager {
        /** The reason a query gives for a download (the platform's paused and failed reasons). */
        static volatile int reason;

        /**
         * Lets the base shadow record the request and hand out its id, then marks the download as
         * pending with an unknown size, as the platform does before a download starts.
         */
        @Implementation
        @Override
        protected long enqueue(DownloadManager.Request request) {
            long id = super.enqueue(request);
            ShadowRequest r = Shadow.extract(request);
            r.setTotalSize(-1);
            r.setStatus(DownloadManager.STATUS_PENDING);
            return id;
        }

        /**
         * Builds a cursor with the five columns the app reads, one row per requested id that has a
         * request; unknown ids are skipped, so a query for them yields an empty cursor.
         */
        @Implementation
        @Override
        protected Cursor query(DownloadManager.Query query) {
            MatrixCursor c = new MatrixCursor(new String[]{DownloadManager.COLUMN_ID, DownloadManager.COLUMN_STATUS,
                    DownloadManager.COLUMN_REASON, DownloadManager.COLUMN_TOTAL_SIZE_BYTES,
                    DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR});
            // The ids come from the query's filter, in the order they were given.
            for (long id : ((ShadowQuery) Shadow.extract(query)).getIds()) {
                DownloadManager.Request request = getRequest(id);
                if (request == null) continue;
                ShadowRequest r = Shadow.extract(request);
                // Sizes go in as long values so getLong reads -1 while unknown; the reason column
                // carries the same shared static reason on every row.
                c.addRow(new Object[]{id, r.getStatus(), reason, r.getTotalSize(), r.getBytesSoFar()});
            }
            return c;
        }
    }

    /**
     * Storage as on the devices the app was made for (before scoped storage): a public folder of
     * any name, under the external storage folder. From API 29 the platform takes only the
     * standard folders here.
     */
    @Implements(DownloadManager.Request.class)
    public static class LegacyStorageRequest extends ShadowDownloadManager.ShadowRequest {
        /**
         * The real Request this shadow wraps, so setDestinationUri runs on the actual object.
         */
        @RealObject
        DownloadManager.Request request;

        /**
         * Accepts any folder name, as the platform did before scoped storage, by building the path
         * by hand.
         */
        @Implementation
        @Override
        protected DownloadManager.Request setDestinationInExternalPublicDir(String dirType, String subPath) {
            // Resolves the folder under the external storage root set in mountStorage; mkdirs
            // creates it so the download has somewhere to be written.
            File dir = new File(Environment.getExternalStorageDirectory(), dirType);
            dir.mkdirs();
            // Sets a file URI to root/dirType/subPath; for dirType X and subPath voice.m4a the
            // destination is root/X/voice.m4a.
            return request.setDestinationUri(Uri.fromFile(new File(dir, subPath)));
        }
    }

    /**
     * Runs a received audio's download from the tap in the chat row to the play icon, doing the
     * DownloadManager's fetch by hand.
     */
    @Test
    @Config(shadows = {PlatformDownloadManager.class, LegacyStorageRequest.class})
    public void receivedAudioIsDownloadedFromTheBackendIntoTheChatMediaFolder() throws Exception {
        Store.User ann = logIn("ann@college.example", "ann");
        Store.User bob = backend.store.addUser("bob@college.example", "secret", "bob");
        byte[] clip = {7, 8, 9};
        // The attachment's bytes are placed in the backend's uploads so the download URL can serve
        // them.
        Files.write(backend.uploadsDir().resolve("group_images").resolve("voice.m4a"), clip);
        // A type "4" message from the second user to the logged-in user that names the uploaded
        // file.
        Store.Message m = new Store.Message();
        m.id = 500;
        m.who = "1";
        m.fromId = bob.id;
        m.toId = ann.id;
        m.type = "4";
        m.message = "voice.m4a";
        m.createdMs = System.currentTimeMillis();
        m.createdOn = "2024-05-01 10:00:00";
        synchronized (backend.store) {
            backend.store.messages.add(m);
        }
        // Set before the chat opens so polling picks up the stored message quickly.
        backend.pollWaitMillis = 50;

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("friend_id", bob.id).putExtra("username", "bob")).setup().get();
        ListView list = chat.findViewById(R.id.lv_chatlist);
        // The stored message arrives through polling, so the test waits until the adapter holds at
        // least one row.
        waitFor(() -> list.getAdapter().getCount() > 0);
        // Lays out the adapter's rows so getChildAt returns real views.
        shadowOf(list).populateItems();
        // The last row is the most recent message, which here is the received audio.
        list.getChildAt(list.getChildCount() - 1).findViewById(R.id.iv_downloadAudio).performClick();
        // The download tap must have asked for AudioVideoDownloadService, which is now created.
        runStartedService(AudioVideoDownloadService.class);
        ShadowDownloadManager downloads = Shadow.extract(app.getSystemService(Context.DOWNLOAD_SERVICE));
        waitFor(() -> downloads.getRequestCount() > 0);

        // the service fetches from the backend into the folder it names: done here, then reported
        SharedPreferences prefs = app.getSharedPreferences("EmBazaar", Context.MODE_PRIVATE);
        // The service saved the enqueue id under the file name plus "id"; a missing key reads as
        // 0, which matches no request.
        ShadowDownloadManager.ShadowRequest r = Shadow.extract(downloads.getRequest(prefs.getLong("voice.m4aid", 0)));
        byte[] fetched;
        // Does the DownloadManager's work: fetches the URI the service gave from the backend and
        // writes it to the destination the service named.
        try (InputStream in = new URL(r.getUri().toString()).openStream()) {
            fetched = in.readAllBytes();
        }
        Files.write(new File(r.getDestination().getPath()).toPath(), fetched);
        // Size, progress and status are set only after the file is written, so a poll that sees
        // success also finds the complete file.
        r.setTotalSize(fetched.length);
        r.setBytesSoFar(fetched.length);
        r.setStatus(DownloadManager.STATUS_SUCCESSFUL);
        // The service marks completion under the file name plus "downloaded".
        waitFor(() -> prefs.getBoolean("voice.m4adownloaded", false));

        // The file must sit in the chat media folder under its own name with the backend's exact
        // bytes.
        assertArrayEquals(clip, Files.readAllBytes(
                new File(EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_PERSONAL_CHAT_MEDIA + "voice.m4a").toPath()));
        waitFor(() -> shadowOf(app).getBroadcastIntents().stream().anyMatch(i -> "refresh_downloads".equals(i.getAction())));
        shadowOf(list).populateItems();
        // Once the file is present and the rows refresh, the row's download icon must carry the
        // play drawable as its tag.
        assertEquals(R.drawable.play, list.getChildAt(list.getChildCount() - 1).findViewById(R.id.iv_downloadAudio).getTag());
    }

    /**
     * Local server answering send requests; null unless a test called answerSendsWith.
     */
    private HttpServer sendAnswers;

    /**
     * Stops the server with no delay and resets the static reason to 0, since static fields
     * outlive each test.
     */
    @After
    public void stopStandIns() {
        if (sendAnswers != null) sendAnswers.stop(0);
        PlatformDownloadManager.reason = 0;
    }

    /** Points the app at a server that answers personal and group sends so; returns the count of sends. */
    private AtomicInteger answerSendsWith(String userReply, String groupReply) throws Exception {
        AtomicInteger sends = new AtomicInteger();
        // Port 0 picks a free loopback port, and backlog 0 leaves the queue length to the system
        // default.
        sendAnswers = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        sendAnswers.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // Only paths containing sendMessage are counted, though every request still gets an
            // answer.
            if (path.contains("sendMessage")) sends.incrementAndGet();
            // Paths containing sendMessageUser get the personal reply; every other path gets the
            // group reply.
            byte[] body = (path.contains("sendMessageUser") ? userReply : groupReply).getBytes();
            // The request body is read in full before the reply is written.
            ex.getRequestBody().readAllBytes();
            // The Content-Length sent matches the body written next.
            ex.sendResponseHeaders(200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        sendAnswers.start();
        System.setProperty("skoop.api.url", "http://127.0.0.1:" + sendAnswers.getAddress().getPort() + "/app");
        return sends;
    }

    /** Records an audio and a video in the open chat; their upload services are started. */
    private void recordAudioAndVideo(Activity chat) throws Exception {
        // The audio and video take the same paths as in the first test: button for audio, dialog
        // option for video.
        chat.findViewById(R.id.iv_audio).performClick();
        record(chat, EmBazaarConstants.ACTION_RECORD_AUDIO, RecordAudioActivity.class, new byte[]{1});
        chat.findViewById(R.id.iv_upload).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_captureVideo).performClick();
        record(chat, EmBazaarConstants.CAMERA_CAPTURE_VIDEO, RecordVideoChatActivity.class, new byte[]{2});
    }

    /** Runs the audio and video uploads until both stop. */
    private void runUploadsUntilStopped() {
        // Each recording started its own service; both are built in the order the chat started
        // them.
        AudioUploadService audio = runStartedService(AudioUploadService.class);
        VideoUploadService video = runStartedService(VideoUploadService.class);
        // Returns only after both services have stopped themselves.
        waitFor(() -> shadowOf(audio).isStoppedBySelf() && shadowOf(video).isStoppedBySelf());
    }

    /**
     * Replies that do not confirm the send must lead to one send per upload and leave both
     * recordings queued, in both a group chat and a personal chat.
     */
    @Test
    public void anUnconfirmedUploadIsSentOnceAndStaysQueued() throws Exception {
        Store.User ann = logIn("ann@college.example", "ann");
        Store.User bob = backend.store.addUser("bob@college.example", "secret", "bob");
        DatabaseHandler db = new DatabaseHandler(app);
        GroupChatActivity group = openGroupChat(ann);
        recordAudioAndVideo(group);

        // a group send taken without the sent messages, a personal one answered without a success flag
        AtomicInteger sends = answerSendsWith("{}", "{\"success\":\"1\",\"messages\":[]}");
        // Each of the two uploads sends exactly once, and neither recording is marked sent.
        runUploadsUntilStopped();
        assertEquals(2, sends.get());
        assertEquals(1, db.getCountOfUnsentMsgsOfGroupOfSpecificType("31", "4"));
        assertEquals(1, db.getCountOfUnsentMsgsOfGroupOfSpecificType("31", "3"));

        // The real backend is used only while the personal chat opens, then the answering server
        // takes the uploads again.
        System.setProperty("skoop.api.url", backend.baseUrl());
        group.finish();
        recordAudioAndVideo(Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("friend_id", bob.id).putExtra("username", "bob")).setup().get());
        System.setProperty("skoop.api.url", "http://127.0.0.1:" + sendAnswers.getAddress().getPort() + "/app");
        runUploadsUntilStopped();
        // Two more sends, one per upload, make four in all; the personal audio and video also stay
        // unsent.
        assertEquals(4, sends.get());
        assertEquals(1, db.getCountOfUnsentMsgsOfSpecificType(bob.id, "4"));
        assertEquals(1, db.getCountOfUnsentMsgsOfSpecificType(bob.id, "3"));
    }

    /** Starts the download service on the attachment named, as the chat's download tap does. */
    private ServiceController<AudioVideoDownloadService> download(String name) {
        // commit() writes at once, so the name is in place when the service starts.
        app.getSharedPreferences("EmBazaar", Context.MODE_PRIVATE).edit().putString("downloadUrlName", name).commit();
        // Starts the service with no intent, start id 1, as the tap in the chat does.
        return Robolectric.buildService(AudioVideoDownloadService.class).create().startCommand(0, 1);
    }

    private ShadowDownloadManager.ShadowRequest lastRequest(String name) {
        ShadowDownloadManager downloads = Shadow.extract(app.getSystemService(Context.DOWNLOAD_SERVICE));
        // Finds the latest request through the enqueue id saved under the name plus "id"; a
        // missing id reads as 0.
        return Shadow.extract(downloads.getRequest(app.getSharedPreferences("EmBazaar", Context.MODE_PRIVATE).getLong(name + "id", 0)));
    }

    /**
     * Every start in a run of a hundred must enqueue its own download once the previous one has
     * failed.
     */
    @Test
    @Config(shadows = {PlatformDownloadManager.class, LegacyStorageRequest.class})
    public void aHundredDownloadsInARunAreAllStarted() {
        ServiceController<AudioVideoDownloadService> service = download("voice.m4a");
        // Each request fails before the next start, so the next start finds the earlier download
        // over.
        lastRequest("voice.m4a").setStatus(DownloadManager.STATUS_FAILED);
        for (int i = 2; i <= 100; i++) {
            // Start ids 2 to 100 add 99 starts to the first, a hundred in all.
            service.startCommand(0, i);
            lastRequest("voice.m4a").setStatus(DownloadManager.STATUS_FAILED);
        }
        ShadowDownloadManager downloads = Shadow.extract(app.getSystemService(Context.DOWNLOAD_SERVICE));
        // One request per start gives exactly a hundred.
        assertEquals(100, downloads.getRequestCount());
        // The downloading flag must clear after the last failure; it defaults to true so a missing
        // key keeps the wait going.
        waitFor(() -> !app.getSharedPreferences("EmBazaar", Context.MODE_PRIVATE).getBoolean("voice.m4adownloading", true));
    }

    /**
     * A download paused while waiting to retry must be followed until it succeeds, not given up.
     */
    @Test
    @Config(shadows = {PlatformDownloadManager.class, LegacyStorageRequest.class})
    public void aDownloadWaitingToRetryIsFollowedToItsEnd() {
        download("clip.mp4");
        SharedPreferences prefs = app.getSharedPreferences("EmBazaar", Context.MODE_PRIVATE);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The reason is set before the status, so the first query that sees the pause also sees
        // why.
        PlatformDownloadManager.reason = DownloadManager.PAUSED_WAITING_TO_RETRY;
        lastRequest("clip.mp4").setStatus(DownloadManager.STATUS_PAUSED);
        waitFor(() -> {
            // The notification id is saved under the name plus "no"; its title must report the
            // pause with the file name.
            Notification shown = shadowOf(notifications).getNotification(prefs.getInt("clip.mp4no", 0));
            return shown != null && "Paused: clip.mp4".equals(shown.extras.getString(Notification.EXTRA_TITLE));
        });

        // Success after the pause must set the downloaded flag and clear the downloading flag.
        lastRequest("clip.mp4").setStatus(DownloadManager.STATUS_SUCCESSFUL);
        waitFor(() -> prefs.getBoolean("clip.mp4downloaded", false));
        assertFalse(prefs.getBoolean("clip.mp4downloading", true));
    }

    /** A finger's tap on the view, passed down from the row as the screen passes it. */
    private static void tap(ViewGroup row, View view) {
        // Maps the view's drawing rect into the row's coordinates, then dispatches down and up at
        // its centre, so the row's own touch handling picks the target, unlike performClick, which
        // goes straight to the view.
        Rect r = new Rect();
        view.getDrawingRect(r);
        row.offsetDescendantRectToMyCoords(view, r);
        for (int action : new int[]{MotionEvent.ACTION_DOWN, MotionEvent.ACTION_UP})
            row.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, r.centerX(), r.centerY(), 0));
        // Runs the work the up event posted, such as the click itself.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * A row recycled from a downloaded message to an undownloaded one must not open the old file,
     * and after going back it must open only its own.
     */
    @Test
    public void aRecycledChatRowOpensOnlyTheMessageItShows() throws Exception {
        logIn("ann@college.example", "ann");
        // The media folder is created so the downloaded file can be written there.
        String media = EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_PERSONAL_CHAT_MEDIA;
        new File(media).mkdirs();
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        // Types "2", "4" and "3" pair with the receiver's image, audio and video areas; the image
        // type has no download icon, marked 0.
        String[] types = {"2", "4", "3"};
        int[] areas = {R.id.rl_imageLayoutReceiver, R.id.rl_audioLayoutReceiver, R.id.rl_videoLayoutReceiver};
        int[] icons = {0, R.id.iv_downloadAudio, R.id.iv_downloadVideo};
        for (int t = 0; t < 3; t++) {
            // Only the file named got plus the index is written; the file named new plus the index
            // never exists.
            Files.write(new File(media + "got" + t).toPath(), new byte[]{1});
            // Two messages that differ only in id and file name, so only the row's binding tells
            // them apart.
            ChatListAdapter adapter = new ChatListAdapter(screen, Arrays.asList(
                    new UserMessage("1", "", "9", types[t], "got" + t, "1", "", "1", "", "bob", "", "0", "0", "", "", "1"),
                    new UserMessage("2", "", "9", types[t], "new" + t, "1", "", "1", "", "bob", "", "0", "0", "", "", "1")), false);
            // The row showed the downloaded file, now one still to download: tapping it opens nothing.
            View row = adapter.getView(1, adapter.getView(0, null, null), null);
            // The recycled row shows the undownloaded message, so tapping its area must start
            // nothing.
            row.findViewById(areas[t]).performClick();
            assertNull(shadowOf(screen).getNextStartedActivity());
            // The image type has no play icon to check.
            if (icons[t] == 0) continue;
            // Back to the downloaded file: its play icon plays that file.
            row = adapter.getView(0, row, null);
            // The row is attached to the screen so touch dispatch reaches it.
            screen.setContentView(row);
            shadowOf(Looper.getMainLooper()).idle();
            tap((ViewGroup) row, row.findViewById(icons[t]));
            Intent played = shadowOf(screen).getNextStartedActivity();
            // The played file must be the downloaded one; mapping a null intent to null gives a
            // clear failure instead of an exception.
            assertEquals("file://" + media + "got" + t, played == null ? null : played.getDataString());
        }
    }

    /**
     * Leaving the recorder while it records must release the microphone and stop its timer.
     */
    @Test
    public void theAudioRecorderLeftWhileRecordingStopsItsTimerAndFreesTheMicrophone() throws Exception {
        // Built without an intent, as no extras are needed to record.
        ActivityController<RecordAudioActivity> left = Robolectric.buildActivity(RecordAudioActivity.class).setup();
        left.get().findViewById(R.id.record_play_pause).performClick();
        left.pause().stop().destroy();
        // The recorder field is private, so reflection reads it.
        java.lang.reflect.Field recorder = RecordAudioActivity.class.getDeclaredField("recorder");
        recorder.setAccessible(true);
        // After destroy the shadow recorder must be in the released state.
        assertEquals(ShadowMediaRecorder.STATE_RELEASED,
                ((ShadowMediaRecorder) Shadow.extract(recorder.get(left.get()))).getState());

        // Back while recording: the timer shows no more ticks.
        RecordAudioActivity backed = Robolectric.buildActivity(RecordAudioActivity.class).setup().get();
        TextView time = backed.findViewById(R.id.recordtime);
        backed.findViewById(R.id.record_play_pause).performClick();
        // The timer shows 0:00:00 once recording has started.
        waitFor(() -> "0:00:00".equals(time.getText().toString()));
        backed.onBackPressed();
        // Sleeps 1.5 seconds of real time, then runs posted main-thread work, so any tick queued
        // meanwhile would already have updated the text.
        Thread.sleep(1500);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("0:00:00", time.getText().toString());
    }

    /** The platform's recorder when stop comes before anything was captured. */
    @Implements(MediaRecorder.class)
    public static class NothingCapturedRecorder extends ShadowMediaRecorder {
        @Implementation
        @Override
        protected void stop() {
            // Every stop throws, as the platform does when nothing was captured.
            throw new RuntimeException("stop failed.");
        }
    }

    /**
     * A stop that fails right after starting must leave the recorder able to start again.
     */
    @Test
    @Config(shadows = NothingCapturedRecorder.class)
    public void stoppingTheAudioRecorderAtOnceLetsTheUserRecordAgain() {
        RecordAudioActivity recorder = Robolectric.buildActivity(RecordAudioActivity.class).setup().get();
        // Start then stop at once; the failing stop must leave the timer hidden.
        recorder.findViewById(R.id.record_play_pause).performClick();
        recorder.findViewById(R.id.record_play_pause).performClick();
        assertEquals(View.GONE, recorder.findViewById(R.id.recordtime).getVisibility());
        // A third tap must start a new recording, showing the timer again.
        recorder.findViewById(R.id.record_play_pause).performClick();
        assertEquals(View.VISIBLE, recorder.findViewById(R.id.recordtime).getVisibility());
    }
}
