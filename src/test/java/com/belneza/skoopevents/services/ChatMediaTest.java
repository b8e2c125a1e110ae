package com.belneza.skoopevents.services;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.Service;
import android.content.Intent;
import android.os.Environment;
import android.widget.ListView;

import com.belneza.skoopevents.AppTestBase;
import com.belneza.skoopevents.R;
import com.belneza.skoopevents.activities.ChatActivity;
import com.belneza.skoopevents.activities.GroupChatActivity;
import com.belneza.skoopevents.activities.RecordAudioActivity;
import com.belneza.skoopevents.activities.RecordVideoChatActivity;
import com.belneza.skoopevents.constants.EmBazaarConstants;
import com.belneza.skoopevents.pojo.UserMessage;
import com.belneza.skoopevents.utilities.DatabaseHandler;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;
import java.nio.file.Path;

import backend.Store;

/** Chat media: recording audio and video in a chat, uploading them, downloading attachments. */
public class ChatMediaTest extends AppTestBase {

    @Before
    public void mountStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
    }

    private GroupChatActivity openGroupChat(Store.User me) {
        Store.Group g = new Store.Group();
        g.id = "g1";
        g.name = "Film club";
        g.ownerId = me.id;
        g.collegeId = me.collegeId;
        g.members.add(me.id);
        synchronized (backend.store) {
            backend.store.groups.put(g.id, g);
        }
        backend.pollWaitMillis = 50;
        return Robolectric.buildActivity(GroupChatActivity.class,
                new Intent().putExtra("group_id", "g1").putExtra("groupName", "Film club")).setup().get();
    }

    /** Runs the recorder the chat started (record, stop, send), fills the file, hands the result back. */
    private Intent record(Activity chat, int requestCode, Class<? extends Activity> recorderClass, byte[] data)
            throws Exception {
        ShadowActivity.IntentForResult started = shadowOf(chat).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        assertEquals(recorderClass.getName(), started.intent.getComponent().getClassName());
        Activity recorder = Robolectric.buildActivity(recorderClass, started.intent).setup().get();
        recorder.findViewById(R.id.record_play_pause).performClick();
        recorder.findViewById(R.id.record_play_pause).performClick();
        recorder.findViewById(R.id.iv_send).performClick();
        assertTrue(recorder.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
        Intent result = shadowOf(recorder).getResultIntent();
        String path = result.getStringExtra(requestCode == 23 ? "audioPath" : "videoPath");
        Files.write(new File(path).toPath(), data);
        shadowOf(chat).receiveResult(started.intent, Activity.RESULT_OK, result);
        return result;
    }

    /** Creates the service the chat started, as the system would. */
    private <T extends Service> T runStartedService(Class<T> serviceClass) {
        Intent started;
        do {
            started = shadowOf(app).getNextStartedService();
        } while (!started.getComponent().getClassName().equals(serviceClass.getName()));
        return Robolectric.buildService(serviceClass, started).create().startCommand(0, 1).get();
    }

    private Store.Message storedMessage(String type) {
        synchronized (backend.store) {
            for (Store.Message m : backend.store.messages) if (m.type.equals(type)) return m;
        }
        return null;
    }

    @Test
    public void recordersHandTheChatAFileInTheChatMediaFolder() throws Exception {
        GroupChatActivity chat = openGroupChat(logIn("ann@college.example", "ann"));

        chat.findViewById(R.id.iv_audio).performClick();
        Intent audio = record(chat, 23, RecordAudioActivity.class, new byte[]{1});
        chat.findViewById(R.id.iv_upload).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_captureVideo).performClick();
        Intent video = record(chat, 100, RecordVideoChatActivity.class, new byte[]{2});

        File media = new File(EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_PERSONAL_CHAT_MEDIA);
        assertEquals(media, new File(audio.getStringExtra("audioPath")).getParentFile());
        assertEquals(media, new File(video.getStringExtra("videoPath")).getParentFile());
        DatabaseHandler db = new DatabaseHandler(app);
        assertEquals(1, db.getCountOfUnsentMsgsOfGroupOfSpecificType("g1", "4"));
        assertEquals(1, db.getCountOfUnsentMsgsOfGroupOfSpecificType("g1", "3"));
    }

    @Test
    public void queuedGroupAudioAndPersonalVideoAreUploadedAndMarkedSent() throws Exception {
        Store.User ann = logIn("ann@college.example", "ann");
        Store.User bob = backend.store.addUser("bob@college.example", "secret", "bob");
        DatabaseHandler db = new DatabaseHandler(app);

        GroupChatActivity group = openGroupChat(ann);
        group.findViewById(R.id.iv_audio).performClick();
        record(group, 23, RecordAudioActivity.class, new byte[]{1, 2, 3});
        AudioUploadService audio = runStartedService(AudioUploadService.class);
        waitFor(() -> db.getCountOfUnsentMsgsOfGroupOfSpecificType("g1", "4") == 0);

        Store.Message sentAudio = storedMessage("4");
        assertEquals("g1", sentAudio.toId);
        assertArrayEquals(new byte[]{1, 2, 3},
                Files.readAllBytes(backend.uploadsDir().resolve("group_images").resolve(sentAudio.message)));
        Intent done = shadowOf(app).getBroadcastIntents().stream()
                .filter(i -> "audio_upload_success".equals(i.getAction())).findFirst().get();
        assertEquals("1", ((UserMessage) done.getSerializableExtra("userMessage")).getIsSent());
        assertNotEquals(0, shadowOf(audio).getLastForegroundNotificationId());

        ChatActivity chat = Robolectric.buildActivity(ChatActivity.class,
                new Intent().putExtra("friend_id", bob.id).putExtra("username", "bob")).setup().get();
        chat.findViewById(R.id.iv_upload).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_captureVideo).performClick();
        record(chat, 100, RecordVideoChatActivity.class, new byte[]{4, 5});
        VideoUploadService video = runStartedService(VideoUploadService.class);
        waitFor(() -> db.getCountOfUnsentMsgsOfSpecificType(bob.id, "3") == 0);

        Store.Message sentVideo = storedMessage("3");
        assertEquals(bob.id, sentVideo.toId);
        assertEquals(ann.id, sentVideo.fromId);
        assertArrayEquals(new byte[]{4, 5},
                Files.readAllBytes(backend.uploadsDir().resolve("group_images").resolve(sentVideo.message)));
        assertTrue(Files.exists(backend.uploadsDir().resolve("group_images").resolve(sentVideo.address)));
        assertNotEquals(0, shadowOf(video).getLastForegroundNotificationId());
    }
}
