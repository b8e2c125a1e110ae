/*
 * Records microphone audio into a new file under the personal chat media directory and hands the
 * file's path back to the caller. onCreate creates the file once, so every take overwrites the
 * same path. The record button alternates between startRecording and stopRecording by swapping its
 * click listener. A background thread ticks the on-screen timer while the shared recorded flag is
 * false and the recorder field still holds the recorder that thread started with. Play opens the
 * file through a view intent, and send returns the path as the "audioPath" extra with RESULT_OK.
 */
package com.belneza.skoopevents.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;
import com.belneza.skoopevents.constants.EmBazaarConstants;
import com.belneza.skoopevents.utilities.PrefsManager;

import java.io.File;
import java.io.IOException;

public class RecordAudioActivity extends Activity {

    private static final String AUDIO_FILE_PREFIX = "audio_";

    private static final String AUDIO_FILE_SUFFIX = ".m4a";
    private ImageView recordPlayPause, play, submit;
    /**
     * Read by the timer thread and written on the UI thread; setting it to true ends the timer
     * loop.
     */
    boolean recorded = false;
    private TextView recordTime;
    private TextView txt;
    private PrefsManager mPrefsManager;
    /**
     * Elapsed seconds shown by the timer. It is incremented on the UI thread once per tick and
     * reset to 0 on each start and stop.
     */
    private long timeSeconds = 0;

    private MediaRecorder recorder;
    private String audioPath;

    protected void onCreate(Bundle icicle) {
        super.onCreate(icicle);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_recordaudio);

        mPrefsManager = new PrefsManager(RecordAudioActivity.this);

        try {
            File audioFile = setUpAudioFile();
            // Stays null when external storage is not mounted or the directory can't be created,
            // and that null is then what send returns.
            audioPath = audioFile != null ? audioFile.getAbsolutePath() : null;
        } catch (IOException e) {
            e.printStackTrace();
            audioPath = null;
        }

        recordTime = (TextView) findViewById(R.id.recordtime);

        txt = (TextView) findViewById(R.id.txt);
        recordPlayPause = (ImageView) findViewById(R.id.record_play_pause);
        recordPlayPause.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // Each tap builds a fresh recorder, which startRecording configures from scratch.
                recorder = new MediaRecorder();
                startRecording();
            }
        });

        play = (ImageView) findViewById(R.id.iv_play);
        play.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setAction(android.content.Intent.ACTION_VIEW);

                intent.setDataAndType(Uri.parse("file://" + audioPath), "audio/mp3");
                startActivity(intent);
            }
        });

        submit = (ImageView) findViewById(R.id.iv_send);

        submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {

                // The caller reads the path from the "audioPath" extra; it can be null, as noted
                // above.
                setResult(RESULT_OK, new Intent().putExtra("audioPath", audioPath));
                finish();
            }
        });
    }

    private void startRecording() {
        try {
            txt.setVisibility(View.GONE);
            recorded = false;
            // MediaRecorder needs the source, then the format, then the encoder and output file,
            // then prepare before start. Any other order throws IllegalStateException, which the
            // catch below handles.
            recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setOutputFile(audioPath);
            recorder.prepare();
            recorder.start();
            // The timer restarts at 0 only after start has succeeded.
            timeSeconds = 0;
            // Captured so that the loop can tell when a later tap has replaced the recorder field.
            final MediaRecorder timed = recorder;
            Thread t = new Thread(new Runnable() {
                @Override
                public void run() {
                    // The loop runs until stopRecording sets recorded to true, or a new recording
                    // replaces this one's recorder. It updates the timer about once a second.
                    while (!recorded && timed == recorder) {
                        runOnUiThread(new Runnable() {
                            public void run() {
                                // The increment runs here on the UI thread, so the first tick
                                // shows 0:00:00 and the label then counts up.
                                recordTime.setText(convertSecondsToHMmSs(timeSeconds++));
                            }
                        });
                        try {
                            Thread.sleep(1000);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                        }
                    }
                }

            });
            t.start();
            recordTime.setVisibility(View.VISIBLE);
            play.setVisibility(View.GONE);
            submit.setVisibility(View.GONE);
            recordPlayPause.setImageResource(R.drawable.stop);
            // Swapping the listener turns the same button into the stop control; stopRecording
            // swaps it back.
            recordPlayPause.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    stopRecording();
                }
            });
        } catch (Exception e) {
            // On any failure the button keeps its previous listener, so the next tap tries again
            // with a new recorder.
            Toast.makeText(getBaseContext(), "Problem recording sound!", Toast.LENGTH_SHORT)
                    .show();
            e.printStackTrace();
        }
    }

    private void stopRecording() {
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop throws when nothing was recorded yet
            e.printStackTrace();
        }
        timeSeconds = 0;
        // After release this recorder can't be reused, which is why each start creates a new one.
        recorder.release();
        recorded = true;
        recordTime.setVisibility(View.GONE);
        play.setVisibility(View.VISIBLE);
        submit.setVisibility(View.VISIBLE);
        recordPlayPause.setImageResource(R.drawable.record);
        recordPlayPause.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // the previous recorder was released, so a new one is needed
                recorder = new MediaRecorder();
                startRecording();
            }
        });
    }

    /**
     * Formats a count of seconds as h:mm:ss. For example, 3725 gives s=5, m=62%60=2 and h=1, so
     * "1:02:05". Hours wrap at 24, so 90000 seconds shows "1:00:00".
     */
    private static String convertSecondsToHMmSs(long seconds) { // will return in
        // format h:mm:ss
        long s = seconds % 60;
        long m = (seconds / 60) % 60;
        long h = (seconds / (60 * 60)) % 24;
        return String.format("%d:%02d:%02d", h, m, s);
    }

    @Override
    public void onBackPressed() {
        try {
            // recorder is still null if record was never tapped; the resulting exception is caught
            // and printed here.
            recorder.release();
        } catch (Exception e) {
            e.printStackTrace();
        }
        // ends the timer thread's loop
        recorded = true;
        super.onBackPressed();
    }

    /**
     * Returns a new empty file named audio_ plus a random string, the current millis, "_", a part
     * generated by createTempFile and .m4a. It returns null when storage is not mounted, or when
     * the directory is missing and can't be created.
     */
    private File setUpAudioFile() throws IOException {
        File storageDir = null;
        File audio = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            storageDir = new File(EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_PERSONAL_CHAT_MEDIA);

            if (storageDir != null) {
                // mkdirs also returns false when the directory already exists, so exists decides
                // whether to give up.
                if (!storageDir.mkdirs()) {
                    if (!storageDir.exists()) {
                        Log.d("CameraSample", "failed to create directory");
                        return null;
                    }
                }
            }

            // createTempFile creates the file on disk and throws IOException if it can't; onCreate
            // catches that exception.
            audio = File.createTempFile(AUDIO_FILE_PREFIX
                    + EmBazaarApplicationGlobal.generateRandomString(EmBazaarConstants.RANDOM_STRING_LENGTH) + String
                    .valueOf(System.currentTimeMillis()) + "_", AUDIO_FILE_SUFFIX, storageDir);

        } else {
            Log.v(getString(R.string.app_name),
                    "External storage is not mounted READ/WRITE.");
        }
        return audio;
    }

    @Override
    protected void onStop() {
        super.onStop();
        // The stored personal chat friend id and group id are cleared when the app is left from this
        // screen. Once it finishes, the chat has resumed and saved its own id again, before this
        // stop.
        if (!isFinishing()) {
            mPrefsManager.saveInPersonalChatFriendId("");
            mPrefsManager.saveInGroupChatGroupId("");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // A recording still running when the screen goes is ended: the timer stops and the
        // microphone is freed.
        recorded = true;
        if (recorder != null)
            recorder.release();
    }
}
