/*
 * Records one camera video at a time with a MediaRecorder, and the recording flag shows whether
 * one is running. The flag decides whether the record button starts or stops. A Handler repeats
 * timerTick every second while recording to show the elapsed time; releaseRecorder clears the
 * flag, stops the timer and frees the recorder after every stop or failed start. The output file
 * is created once in onCreate and reused by each recording, playback and the result. resultExtra,
 * storageFolder and maxDurationMs are protected hooks that set the result extra's name, the folder
 * and the time limit.
 */
package com.belneza.skoopevents.activities;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceView;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;
import com.belneza.skoopevents.constants.EmBazaarConstants;

import java.io.File;
import java.io.IOException;

/**
 * Records a video from the camera into the chat media folder. Sending returns RESULT_OK with the
 * file path in the "videoPath" extra (GroupChatActivity and ChatActivity start it for result 100).
 */
public class RecordVideoChatActivity extends Activity {

    /**
     * File.createTempFile puts its own unique part between this prefix and VIDEO_FILE_SUFFIX.
     */
    private static final String VIDEO_FILE_PREFIX = "video_";

    private static final String VIDEO_FILE_SUFFIX = ".mp4";
    private ImageView recordStop, play, submit;
    private TextView recordTime;
    private SurfaceView preview;
    /**
     * Elapsed seconds shown by timerTick, reset to 0 at each start.
     */
    private long timeSeconds = 0;
    private boolean recording = false;

    private MediaRecorder recorder;
    private String videoPath;
    /**
     * Created with the activity on the UI thread, so each tick runs there and may update
     * recordTime.
     */
    private final Handler timerHandler = new Handler();

    private final Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            // The post-increment shows the current count, then advances it: 0:00:00 appears at
            // once, 0:00:01 a second later.
            recordTime.setText(convertSecondsToHMmSs(timeSeconds++));
            timerHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_recordvideochat);

        try {
            File videoFile = setUpVideoFile();
            // videoPath stays null when storage is not mounted, the folder cannot be made, or the
            // file cannot be created.
            videoPath = videoFile != null ? videoFile.getAbsolutePath() : null;
        } catch (IOException e) {
            e.printStackTrace();
            videoPath = null;
        }

        preview = (SurfaceView) findViewById(R.id.sv_preview);
        recordTime = (TextView) findViewById(R.id.recordtime);

        recordStop = (ImageView) findViewById(R.id.record_play_pause);
        recordStop.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (recording) {
                    stopRecording();
                } else {
                    startRecording();
                }
            }
        });

        play = (ImageView) findViewById(R.id.iv_play);
        play.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + videoPath), "video/mp4");
                startActivity(intent);
            }
        });

        submit = (ImageView) findViewById(R.id.iv_send);
        submit.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra(resultExtra(), videoPath));
                finish();
            }
        });
    }

    private void startRecording() {
        try {
            recorder = new MediaRecorder();
            // MediaRecorder needs this order: sources, then output format, then encoders and
            // output file, then prepare before start.
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setOutputFile(videoPath);
            // MediaRecorder treats 0 as no limit, which is what maxDurationMs returns here.
            recorder.setMaxDuration(maxDurationMs());
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {

                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        // At the limit the recorder has stopped writing; stopping here also
                        // updates the buttons as a manual stop would.
                        stopRecording();
                    }
                }
            });
            recorder.setPreviewDisplay(preview.getHolder().getSurface());
            recorder.prepare();
            recorder.start();
            // Set only once start succeeds, so a failed start leaves the button in its start role.
            recording = true;
            timeSeconds = 0;
            timerHandler.post(timerTick);
            recordTime.setVisibility(View.VISIBLE);
            play.setVisibility(View.GONE);
            submit.setVisibility(View.GONE);
            recordStop.setImageResource(R.drawable.stop);
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), "Problem recording video!", Toast.LENGTH_SHORT)
                    .show();
            e.printStackTrace();
            // Frees a half-configured recorder and clears the flag, so the next tap starts fresh.
            releaseRecorder();
        }
    }

    private void stopRecording() {
        try {
            recorder.stop();
        } catch (RuntimeException e) {
            // stop throws when nothing was recorded yet
            e.printStackTrace();
        }
        // Released even when stop threw, so the camera is freed either way.
        releaseRecorder();
        recordTime.setVisibility(View.GONE);
        play.setVisibility(View.VISIBLE);
        submit.setVisibility(View.VISIBLE);
        recordStop.setImageResource(R.drawable.record);
    }

    /**
     * Also called after a failed start, when the recorder may be null or unprepared.
     */
    private void releaseRecorder() {
        recording = false;
        timerHandler.removeCallbacks(timerTick);
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    /**
     * Example: 3725 seconds gives s=5, m=2, h=1, so "1:02:05".
     */
    private static String convertSecondsToHMmSs(long seconds) {
        long s = seconds % 60;
        long m = (seconds / 60) % 60;
        // Hours wrap at 24, so 86400 seconds shows 0:00:00.
        long h = (seconds / (60 * 60)) % 24;
        return String.format("%d:%02d:%02d", h, m, s);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // The camera is freed when the screen goes away mid-recording.
        if (recording) {
            stopRecording();
        }
    }

    /** The extra the recording's path is returned in. */
    protected String resultExtra() {
        return "videoPath";
    }

    /** The folder the recording is made in. */
    protected String storageFolder() {
        // The default writes into the personal chat media folder.
        return EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_PERSONAL_CHAT_MEDIA;
    }

    /** The longest recording in milliseconds; 0 sets no limit. */
    protected int maxDurationMs() {
        return 0;
    }

    private File setUpVideoFile() throws IOException {
        File video = null;
        // Returns null without creating anything when external storage is not mounted read/write.
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File storageDir = new File(storageFolder());

            // mkdirs also returns false when the folder already exists, so only a folder that is
            // still missing counts as failure.
            if (!storageDir.mkdirs()) {
                if (!storageDir.exists()) {
                    Log.d("CameraSample", "failed to create directory");
                    return null;
                }
            }

            // The name is "video_" plus a random string plus the current millis and "_", then the
            // temp file's unique part, then ".mp4".
            video = File.createTempFile(VIDEO_FILE_PREFIX
                    + EmBazaarApplicationGlobal.generateRandomString(EmBazaarConstants.RANDOM_STRING_LENGTH) + String
                    .valueOf(System.currentTimeMillis()) + "_", VIDEO_FILE_SUFFIX, storageDir);

        } else {
            Log.v(getString(R.string.app_name),
                    "External storage is not mounted READ/WRITE.");
        }
        return video;
    }
}
