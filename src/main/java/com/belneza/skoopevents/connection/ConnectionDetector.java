package com.belneza.skoopevents.connection;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.widget.Toast;

/**
 * Tells whether the device has a network connection, and shows the app's messages for a missing
 * connection and for a failed request. Call the show methods on the UI thread.
 */
public class ConnectionDetector {

    private Context context;

    public ConnectionDetector(Context context) {
        this.context = context;
    }

    /**
     * True when the active network is connected. This says nothing about whether the server can
     * be reached.
     */
    public boolean isConnectingToInternet() {
        ConnectivityManager connectivity = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        if (connectivity == null) {
            return false;
        }
        NetworkInfo info = connectivity.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }

    /**
     * A dialog needs a live activity; from any other context, or a finishing activity, the
     * message is shown as a toast instead.
     */
    public void showNoInternetDialog() {
        String message = "You are not connected to the internet. Please check your connection and try again.";
        if (context instanceof Activity && !((Activity) context).isFinishing()) {
            new AlertDialog.Builder(context)
                    .setTitle("No internet connection")
                    .setMessage(message)
                    .setPositiveButton("OK", null)
                    .show();
        } else {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * For a request that failed on the network or with an HTTP error.
     */
    public void showRetrofitErrorToast() {
        Toast.makeText(context, "Something went wrong. Please try again later.",
                Toast.LENGTH_SHORT).show();
    }
}
