/*
 * Runs a foreground service that downloads chat media through the system DownloadManager and
 * reports progress in per-download notifications and SharedPreferences. Each start command posts a
 * message; handling it reads the file name from the "downloadUrlName" preference, builds the media
 * URL, enqueues the download and starts a timer task that polls its status. The poller writes
 * progress and state under keys built from the file name and broadcasts "refresh_downloads" on
 * state changes. It stops the service once the static count of active downloads returns to zero. A
 * "cancel_attachment" broadcast removes a download by the id stored for its name.
 */
package com.belneza.skoopevents.services;

import android.app.DownloadManager;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Process;
import android.support.v4.app.NotificationCompat;
import android.webkit.MimeTypeMap;
import android.widget.Toast;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.constants.EmBazaarConstants;

import java.io.File;
import java.lang.ref.WeakReference;
import java.net.URI;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class AudioVideoDownloadService extends Service {
    /**
     * Created in onCreate without a looper argument, so it is bound to the main looper and
     * handleMessage runs on the main thread.
     */
    private IncomingHandler mServiceHandler;
    private NotificationCompat.Builder mBuilder;
    private NotificationManager notificationManager;
    private DownloadManager mgr;
    private Context mContext;
    private BroadcastReceiver cancelDownload;
    private int progress;
    /**
     * Serial of the latest download; it is static, so it is not reset when the service is
     * recreated.
     */
    private static int downloadNumber = 0;
    /**
     * Counts the downloads whose poller is still active, shared across instances. Each terminal
     * poll decrements it once, and the poll that brings it to zero stops the service.
     */
    private static int countOfCurrent = 0;
    private SharedPreferences prefs;
    private Runnable runnable;
    private String downloadName, downloadUrl;
    private File file;
    private boolean playing = false;
    /**
     * Per-serial flags, set to true by the cancel receiver.
     */
    private boolean[] asyncFlag = new boolean[100];
    private int totalCount = 0;
    private String[] downloadNameForFlag = new String[100];
    /**
     * DownloadManager id for each serial, written at enqueue and read by that serial's poller.
     */
    private long[] downloadIds = new long[100];

    @Override
    public void onCreate() {
        mContext = this;

        for (int op = 0; op < 100; op++) {
            asyncFlag[op] = false;
        }

        prefs = getSharedPreferences("EmBazaar", Context.MODE_PRIVATE);
        // These initial values are read again for every start in handleMessage, which overwrites
        // them.
        downloadName = prefs.getString("downloadUrlName", "");
        downloadUrl = "http://media.example/uploads/group_images/" + prefs.getString("downloadUrlName", "");
        mgr = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);


        cancelDownload = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                try {
                    // The sender supplies the serial and the file name. The download id comes from
                    // the "<name>id" preference written at enqueue, with 0 used if none was
                    // stored; missing extras throw and are only logged.
                    asyncFlag[intent.getExtras().getInt("serial")] = true;
                    mgr.remove(prefs.getLong(intent.getExtras().getString("name") + "id", 0));

                    // Clearing "<name>downloading" and broadcasting lets the list show the item as
                    // not downloading.
                    prefs.edit().putBoolean(intent.getExtras().getString("name") + "downloading", false).commit();
                    sendBroadcast(new Intent("refresh_downloads"));


                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        };
        registerReceiver(cancelDownload, new IntentFilter("cancel_attachment"));

        PendingIntent pit = PendingIntent.getActivity(mContext, 0, new Intent(), PendingIntent.FLAG_UPDATE_CURRENT);
        notificationManager = (NotificationManager) mContext.getSystemService(Context.NOTIFICATION_SERVICE);
        mBuilder =
                new NotificationCompat.Builder(mContext).
                        setSmallIcon(getNotificationIcon())
                        .setContentTitle("Downloading in progress")
                        .setContentText("")
                        .setContentIntent(pit);

        startForeground(-3, mBuilder.build()); // not 0 (that shows nothing); negative, apart from the post, user and download ids
        HandlerThread thread = new HandlerThread("ServiceStartArguments", Process.THREAD_PRIORITY_DEFAULT);
        thread.start();
        mServiceHandler = new IncomingHandler(this);

    }

    private int getNotificationIcon() {
        return (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) ? R.drawable.ic_notification
                : R.drawable.ic_launcher;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        // Each start queues one message, and what to download is read from preferences only when
        // it is handled. The caller must therefore save "downloadUrlName" before starting the
        // service.
        Message msg = mServiceHandler.obtainMessage();
        msg.arg1 = startId;
        mServiceHandler.sendMessage(msg);
        // The system does not restart the service if it is killed with starts still queued.
        return START_NOT_STICKY;
    }

    /**
     * The handler is static and holds only a weak reference, so a pending message does not keep a
     * destroyed service alive.
     */
    static class IncomingHandler extends Handler {
        private final WeakReference<AudioVideoDownloadService> mService;

        IncomingHandler(AudioVideoDownloadService service) {
            mService = new WeakReference<AudioVideoDownloadService>(service);
        }

        @Override
        public void handleMessage(Message msg) {
            AudioVideoDownloadService service = mService.get();
            if (service != null) {
                service.handleMessage(msg);
            }
        }
    }

    /**
     * Builds the URL for the current "downloadUrlName", records the name and serial in
     * preferences, enqueues the download and starts its poller.
     */
    public void handleMessage(Message msg) {

        downloadNumber = downloadNumber % 99 + 1; // serials 1 to 99 for the arrays of 100, over all runs of the service
        totalCount++;

        downloadName = prefs.getString("downloadUrlName", "");
        downloadUrl = "http://media.example/uploads/group_images/" + prefs.getString("downloadUrlName", "");

        if (!downloadUrl.contains("http://www")) {
            downloadUrl = downloadUrl.replaceAll("http\\:\\/\\/", "http://www.");
        }
        // when skoop.api.url is set (runs), the media come from that backend, as RestClient's calls do
        String apiUrl = System.getProperty("skoop.api.url");
        // This runs after the www step, so the override base is used exactly as given, followed by
        // the upload path and name.
        if (apiUrl != null && !apiUrl.trim().isEmpty()) downloadUrl = apiUrl + "/uploads/group_images/" + downloadName;

        try {
            URL url = new URL(downloadUrl);
            // The multi-argument URI constructor quotes characters that are illegal in a URL; for
            // example, a space in "my song.mp3" becomes %20. If parsing fails, the unquoted URL is
            // kept.
            URI uri = new URI(url.getProtocol(), url.getUserInfo(), url.getHost(), url.getPort(), url.getPath(), url.getQuery(), url.getRef());
            downloadUrl = uri.toURL().toString();
        } catch (Exception e1) {
            e1.printStackTrace();
        }


        // Records which name owns this serial; the "<name>no" and "<name>offid" preferences map
        // the name back to the serial.
        downloadNameForFlag[downloadNumber] = downloadName;
        prefs.edit().putBoolean(downloadName + "downloading", true).commit();
        prefs.edit().putInt(downloadName + "no", downloadNumber).commit();

        try {
            countOfCurrent++;
            prefs.edit().putInt(downloadName + "offid", downloadNumber).commit();
            // The file is saved in the public SkoopCity/Chat/Media/ folder with the system
            // notification hidden, because the service posts its own.
            DownloadManager.Request req = new DownloadManager.Request(Uri.parse(downloadUrl))
                                    .setAllowedNetworkTypes(DownloadManager.Request.NETWORK_WIFI | DownloadManager.Request.NETWORK_MOBILE)
                                    .setAllowedOverRoaming(false).setTitle("Downloading").setDescription(downloadName)
                                    .setDestinationInExternalPublicDir("SkoopCity/Chat/Media/", downloadName)
                                    .setVisibleInDownloadsUi(false);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
                req.setNotificationVisibility(DownloadManager.Request.VISIBILITY_HIDDEN);
            }
            // The id is kept both in the array, for the poller, and in preferences, for the cancel
            // receiver.
            downloadIds[downloadNumber] = mgr.enqueue(req);
            prefs.edit().putLong(downloadName + "id", downloadIds[downloadNumber]).commit();
            Timer myTimer = new Timer();
            // Polls every 10 ms on the timer's own thread, starting at once; the task cancels
            // itself when it reaches a terminal state.
            myTimer.schedule(new DownloadProgressTask(downloadNumber, downloadName), 0L, 10);

        } catch (IllegalStateException e) {
            // setDestinationInExternalPublicDir throws IllegalStateException when the external
            // directory cannot be found or created, which is why this message says no storage.
            Toast.makeText(getBaseContext(), "No storage found!", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        } catch (Exception e) {
            Toast.makeText(getBaseContext(), " Something wrong happened!", Toast.LENGTH_SHORT).show();
            e.printStackTrace();
        }
    }

    /**
     * Polls one download by serial and maps its DownloadManager status to preferences, broadcasts
     * and notifications. startFlag, errorFlag and prevProgr carry state between polls of the same
     * download.
     */
    class DownloadProgressTask extends TimerTask {

        private final int serial;
        private final String fileName;
        boolean startFlag = true;
        boolean errorFlag = true;
        int prevProgr = 0;

        DownloadProgressTask(int serial, String name) {
            this.serial = serial;
            this.fileName = name;
        }

        public void run() {
            int dl_progress = 0;
            try {

                DownloadManager.Query q = new DownloadManager.Query();
                q.setFilterById(downloadIds[serial]);
                Cursor c = mgr.query(q);
                c.moveToFirst();

                // Both size columns are read with getInt and then widened to long for the
                // percentage.
                long bytes_downloaded = c.getInt(c
                        .getColumnIndex(DownloadManager.COLUMN_BYTES_DOWNLOADED_SO_FAR));
                long bytes_total = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_TOTAL_SIZE_BYTES));

                // The total is -1 until the size is known, so progress shows 0. Otherwise, for
                // example, 512 of 2048 bytes gives 512*100/2048 = 25.
                if (bytes_total == -1) {
                    dl_progress = 0;
                } else {
                    dl_progress = (int) ((bytes_downloaded * 100L) / bytes_total);
                }
                // Written on every poll under "<name>progress" so the UI can read the current
                // percentage.
                prefs.edit().putInt(fileName + "progress", dl_progress).commit();

                switch (c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))) {
                    case DownloadManager.STATUS_SUCCESSFUL: {

                        // Completion is recorded in three ways: the bare name key is set to 100,
                        // "<name>downloaded" is set, and the local file path is saved.
                        prefs.edit().putInt(fileName, 100).commit();
                        prefs.edit().putBoolean(fileName + "downloading", false).commit();
                        prefs.edit().putBoolean(fileName + "downloaded", true).commit();
                        prefs.edit().putString(fileName + "filepath", EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_PERSONAL_CHAT_MEDIA + fileName).commit();
                        sendBroadcast(new Intent("refresh_downloads"));

                        // With progress at 100 this posts the Completed notification that opens
                        // the file; lower progress would post a progress bar instead.
                        sendNotification(0, serial, fileName, dl_progress);
                        cancel();

                        // Whichever download finishes last brings the shared count to zero and
                        // stops the service.
                        countOfCurrent--;
                        if (countOfCurrent == 0) {
                            stopSelf();
                        }

                        break;
                    }
                    case DownloadManager.STATUS_PAUSED: {
                        int reason = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_REASON));

                        // Waiting for the network or for a retry is treated as temporary. The
                        // paused notice is posted once per pause, errorFlag is reset when the
                        // download runs again, and polling continues; any other pause reason is
                        // reported as a failure.
                        if (reason == DownloadManager.PAUSED_WAITING_FOR_NETWORK || reason == DownloadManager.PAUSED_WAITING_TO_RETRY) {
                            if (errorFlag) {
                                errorFlag = false;
                                sendNotification(15, serial, fileName, dl_progress);
                            }
                            break;
                        }
                        sendNotification(1, serial, fileName, dl_progress);
                        cancel();

                        countOfCurrent--;
                        if (countOfCurrent == 0) {
                            stopSelf();
                        }
                        break;
                    }
                    // While the download is queued, the notification is refreshed at the current
                    // progress on every poll.
                    case DownloadManager.STATUS_PENDING: {
                        sendNotification(0, serial, fileName, dl_progress);
                        break;
                    }
                    case DownloadManager.STATUS_RUNNING: {
                        errorFlag = true;
                        // Scans the media folder on each running poll until the file is found
                        // there; after that, startFlag stops further scans.
                        if (startFlag) {
                            if (verifyFromSD(fileName)) {
                                startFlag = false;
                            }
                        }
                        // The notification is reposted only when the percentage changes, which
                        // keeps 10 ms polling from posting on every tick.
                        if (dl_progress != prevProgr) {
                            sendNotification(0, serial, fileName, dl_progress);
                            prevProgr = dl_progress;
                        }
                        break;
                    }
                    case DownloadManager.STATUS_FAILED: {
                        prefs.edit().putBoolean(fileName + "downloading", false).commit();
                        // the timer thread has no looper, so the toast is shown on the main thread
                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                Toast.makeText(getBaseContext(), "Failed!", Toast.LENGTH_SHORT).show();
                            }
                        });
                        prefs.edit().putBoolean(fileName + "downloading", false).commit();
                        sendBroadcast(new Intent("refresh_downloads"));

                        cancel();
                        // Posts the Failed notification with the last progress reading.
                        sendNotification(1, serial, fileName, dl_progress);
                        cancel();

                        countOfCurrent--;
                        if (countOfCurrent == 0) {
                            stopSelf();
                        }
                        break;
                    }
                    default: {
                        // Any other status is sent as 10, which sendNotification shows with its
                        // fallback Interrupted text.
                        sendNotification(10, serial, fileName, dl_progress);
                        cancel();

                        countOfCurrent--;
                        if (countOfCurrent == 0) {
                            stopSelf();
                        }
                        break;
                    }
                }
                c.close();
            } catch (Exception e) {
                // Any error in the poll is reported as Cancelled; this includes an empty cursor
                // once the cancel receiver has removed the download, where getInt throws.
                e.printStackTrace();
                sendNotification(7, serial, fileName, dl_progress);
                cancel();

                countOfCurrent--;
                if (countOfCurrent == 0) {
                    stopSelf();
                }
            }

        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the cancel receiver registered in onCreate.
        unregisterReceiver(cancelDownload);
    }

    /**
     * Posts or updates the notification whose id is the download serial, so each download has its
     * own entry apart from the foreground one at -3. Every call reuses mBuilder, so fields set
     * earlier, such as the content intent, stay unless overwritten. Status 0 means progress or
     * completion, 1 failed, 7 cancelled, 15 paused, and any other value interrupted.
     */
    public void sendNotification(int status, int notificationId, String name, int progress) {
        if (status == 0) {
            if (progress >= 100) {
                mBuilder.setSmallIcon(getNotificationIcon()).setContentTitle("Completed").setContentText(name)
                        .setAutoCancel(true).setOngoing(false).setProgress(100, 100, false);
                Uri fileUri = Uri.parse("file://" + EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_PERSONAL_CHAT_MEDIA + name);
                Intent intent = new Intent(Intent.ACTION_VIEW);
                // The MIME type comes from the text after the last dot; for example, "clip.mp4"
                // gives "mp4" and then "video/mp4". A name with no dot uses the whole name, and an
                // unknown extension gives a null type.
                String[] arr = name.split("\\.");
                MimeTypeMap myMime = MimeTypeMap.getSingleton();

                String mimeType = myMime.getMimeTypeFromExtension(arr[arr.length - 1]);
                intent.setDataAndType(fileUri, mimeType);

                // Sets the shared "retry" preference to 1 whenever a completion is shown.
                prefs.edit().putInt("retry", 1).commit();
                PendingIntent i = PendingIntent.getActivity(getBaseContext(), 0, intent, 0);
                mBuilder.setContentIntent(i);
                notificationManager.notify(notificationId, mBuilder.build());

            } else {
                // The notification stays ongoing while downloading, so it cannot be swiped away
                // until a final state replaces it.
                mBuilder.setContentTitle("Downloading: " + name).setContentText(progress + " %").
                        setSmallIcon(getNotificationIcon()).setAutoCancel(false).setOngoing(true);

                mBuilder.setProgress(100, progress, false);
                notificationManager.notify(notificationId, mBuilder.build());
            }

        } else if (status == 1) {
            mBuilder.setSmallIcon(getNotificationIcon()).setContentTitle("Failed: " + name)
                    .setContentText(progress + " %")
                    .setAutoCancel(true).setProgress(100, progress, false).setOngoing(false);
            notificationManager.notify(notificationId, mBuilder.build());

        } else if (status == 7) {
            mBuilder.setSmallIcon(getNotificationIcon()).setContentTitle("Cancelled: " + name)
                    .setAutoCancel(true).setProgress(100, progress, false).setOngoing(false);
            notificationManager.notify(notificationId, mBuilder.build());

        } else if (status == 15) {
            mBuilder.setSmallIcon(getNotificationIcon()).setContentTitle("Paused: " + name).
                    setContentText("Waiting for network...")
                    .setAutoCancel(true).setProgress(100, progress, false).setOngoing(false);
            notificationManager.notify(notificationId, mBuilder.build());

        } else {
            mBuilder.setSmallIcon(getNotificationIcon()).setContentTitle("Interrupted: " + name).
                    setContentText("No storage found")
                    .setAutoCancel(true).setOngoing(false);
            notificationManager.notify(notificationId, mBuilder.build());
        }

    }

    /**
     * Returns whether a file with this name, compared without case, is in the chat media folder; a
     * missing or unreadable folder gives false.
     */
    private boolean verifyFromSD(String name) {
        boolean found = false;
        File f = new File(EmBazaarConstants.LOCAL_STORAGE_BASE_PATH_FOR_PERSONAL_CHAT_MEDIA);
        File[] files = f.listFiles();
        if (files == null) {
            return found;
        }
        int i = 0;
        int fileCount = files.length;
        while (i < fileCount) {
            File file = files[i];
            // Keeps the part of the path after the last slash, which is the file name.
            String myfile = file.getPath().substring(file.getPath().lastIndexOf("/") + 1, file.getPath().length());
            if (name.equalsIgnoreCase(myfile)) {
                found = true;
                break;
            }
            i++;
        }
        return found;
    }

}
