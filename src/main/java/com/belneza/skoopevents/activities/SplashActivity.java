/*
 * Shows a splash layout for about two seconds, then opens the home feed screen if a login is
 * stored or the main screen otherwise, and closes itself. If no push registration id is stored
 * yet, it registers with Google Cloud Messaging in the background at the same time and saves the
 * id when that finishes. It also clears any posted notifications on resume and reports start and
 * stop to Google Analytics.
 */
package com.belneza.skoopevents.activities;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.util.Log;
import android.view.Window;

import com.belneza.skoopevents.R;
import com.belneza.skoopevents.constants.EmBazaarApplicationGlobal;
import com.belneza.skoopevents.utilities.PrefsManager;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.gcm.GoogleCloudMessaging;

public class SplashActivity extends Activity {
    private PrefsManager mPrefsManager;
    private GoogleCloudMessaging gcm;
    private String regId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash_layout);

        mPrefsManager = new PrefsManager(this);
        // Get tracker.
        ((EmBazaarApplicationGlobal) getApplication()).getTracker(
                EmBazaarApplicationGlobal.TrackerName.APP_TRACKER);

        // Registration runs only while the stored id is empty. A failed registration saves an
        // empty id, so the next launch tries again.
        if (mPrefsManager.getRegId().isEmpty())
            registerGCM();

        // A plain background thread delays navigation without blocking the UI thread. The choice
        // of screen is made after the wait, so it reads the login status current at that moment.
        Thread t = new Thread(new Runnable() {

            @Override
            public void run() {

                try {
                    Thread.sleep(2000);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    try {
                        Intent i;
                        if(mPrefsManager.getLoginStatus()){
                            i = new Intent(SplashActivity.this, HeartBeatActivity.class);
                        }
                        else {
                            i = new Intent(SplashActivity.this, MainActivity.class);
                        }
                        startActivity(i);
                        overridePendingTransition(0, 0);
                        finish();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        });

        t.start();

    }

    private void registerGCM() {
        // register() blocks on the network, so it runs in doInBackground(); the result is saved in
        // onPostExecute() on the UI thread.
        AsyncTask<Void, String, String> t = new AsyncTask<Void, String, String>() {

            @Override
            protected String doInBackground(Void... params) {

                try {
                    if (gcm == null) {
                        gcm = GoogleCloudMessaging.getInstance(SplashActivity.this);
                    }
                    regId = gcm.register("YOUR_GCM_SENDER_ID");

                    Log.d("RegisterActivity", "registerInBackground - regId: "
                            + regId);

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // If register() throws, regId keeps its previous value, which is the empty initial
                // string, and that empty value is what gets saved.
                return regId;
            }

            @Override
            protected void onPostExecute(String msg) {
                super.onPostExecute(msg);
                try {
                    // Saves the field rather than the msg argument; both hold the same value,
                    // because doInBackground() returns regId.
                    mPrefsManager.saveRegId(regId);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        };
        t.execute(null, null, null);
    }

    @Override
    protected void onResume() {
        super.onResume();

        NotificationManager mNotificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Removes every notification this app has posted, on each resume.
        mNotificationManager.cancelAll();
    }

    @Override
    protected void onStart() {
        super.onStart();

        GoogleAnalytics.getInstance(this).reportActivityStart(this);
    }

    @Override
    protected void onStop() {
        super.onStop();

        GoogleAnalytics.getInstance(this).reportActivityStop(this);
    }

}
