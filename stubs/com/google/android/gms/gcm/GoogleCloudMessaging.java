// Stand-in for Google Cloud Messaging (Play services, not served): register hands out a
// registration id made on this device, as the real service hands out one per app install.
package com.google.android.gms.gcm;

import android.content.Context;

import java.util.UUID;

public class GoogleCloudMessaging {

    private final Context context;

    private GoogleCloudMessaging(Context context) {
        this.context = context;
    }

    public static GoogleCloudMessaging getInstance(Context context) {
        return new GoogleCloudMessaging(context.getApplicationContext());
    }

    public String register(String... senderIds) {
        return "gcm-" + context.getPackageName() + "-" + UUID.randomUUID();
    }
}
