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
import com.belneza.skoopevents.constants.EmBazaarConstants;

import java.io.File;
import java.io.IOException;

/**
 * Records a video of at most 8 seconds from the camera into the posted videos folder for a status
 * or bazaar post. Using the recording returns RESULT_OK with the file path in the "videopath" extra
 * (PostStatus, PostBazaar, EditStatus and EditBazaar start it for result 100).
 */
public class RecordVideoPostsActivity extends Activity {

    /** The post screens offer "Record video (max 8 sec)". */
    private static final int MAX_DURATION_MS = 8000;

    private ImageView iv_record, iv_play, iv_use;
    private TextView tv_recordTime;
    private SurfaceView sv_preview;
    private long timeSeconds = 0;
    private boolean recording = false;

    private MediaRecorder recorder;
    private String videoPath;
    private final Handler timerHandler = new Handler();

    private final Runnable timerTick = new Runnable() {
        @Override
        public void run() {
            tv_recordTime.setText(convertSecondsToHMmSs(timeSeconds++));
            timerHandler.postDelayed(this, 1000);
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.record_video_posts_layout);

        try {
            File videoFile = setUpVideoFile();
            // videoPath stays null when external storage is not mounted or the file cannot be made.
            videoPath = videoFile != null ? videoFile.getAbsolutePath() : null;
        } catch (IOException e) {
            e.printStackTrace();
            videoPath = null;
        }

        sv_preview = (SurfaceView) findViewById(R.id.sv_videoPreview);
        tv_recordTime = (TextView) findViewById(R.id.tv_recordTime);

        iv_record = (ImageView) findViewById(R.id.iv_recordVideo);
        iv_record.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (recording) {
                    stopRecording();
                } else {
                    startRecording();
                }
            }
        });

        iv_play = (ImageView) findViewById(R.id.iv_playVideo);
        iv_play.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setDataAndType(Uri.parse("file://" + videoPath), EmBazaarConstants.MIME_TYPE_VIDEO);
                startActivity(intent);
            }
        });

        iv_use = (ImageView) findViewById(R.id.iv_useVideo);
        iv_use.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                setResult(RESULT_OK, new Intent().putExtra("videopath", videoPath));
                finish();
            }
        });
    }

    private void startRecording() {
        try {
            recorder = new MediaRecorder();
            recorder.setAudioSource(MediaRecorder.AudioSource.CAMCORDER);
            recorder.setVideoSource(MediaRecorder.VideoSource.CAMERA);
            recorder.setOutputFormat(MediaRecorder.OutputFormat.MPEG_4);
            recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AAC);
            recorder.setVideoEncoder(MediaRecorder.VideoEncoder.H264);
            recorder.setOutputFile(videoPath);
            recorder.setMaxDuration(MAX_DURATION_MS);
            recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {

                @Override
                public void onInfo(MediaRecorder mr, int what, int extra) {
                    if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED) {
                        stopRecording();
                    }
                }
            });
            recorder.setPreviewDisplay(sv_preview.getHolder().getSurface());
            recorder.prepare();
            recorder.start();
            recording = true;
            timeSeconds = 0;
            timerHandler.post(timerTick);
            tv_recordTime.setVisibility(View.VISIBLE);
            iv_play.setVisibility(View.GONE);
            iv_use.setVisibility(View.GONE);
            iv_record.setImageResource(R.drawable.stop);
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), "Problem recording video!", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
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
        releaseRecorder();
        tv_recordTime.setVisibility(View.GONE);
        iv_play.setVisibility(View.VISIBLE);
        iv_use.setVisibility(View.VISIBLE);
        iv_record.setImageResource(R.drawable.record);
    }

    private void releaseRecorder() {
        recording = false;
        timerHandler.removeCallbacks(timerTick);
        if (recorder != null) {
            recorder.release();
            recorder = null;
        }
    }

    private static String convertSecondsToHMmSs(long seconds) {
        long s = seconds % 60;
        long m = (seconds / 60) % 60;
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

    private File setUpVideoFile() throws IOException {
        File video = null;
        if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            File storageDir = new File(EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_POSTED_VIDEOS);

            if (!storageDir.mkdirs() && !storageDir.exists()) {
                Log.d("CameraSample", "failed to create directory");
                return null;
            }

            video = File.createTempFile(EmBazaarConstants.MP4_FILE_PREFIX + System.currentTimeMillis() + "_",
                    EmBazaarConstants.MP4_FILE_SUFIX, storageDir);
        } else {
            Log.v(getString(R.string.app_name), "External storage is not mounted READ/WRITE.");
        }
        return video;
    }
}
