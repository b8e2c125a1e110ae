package com.belneza.skoopevents;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.WakefulBroadcastReceiver;

/**
 * Receives each push (com.google.android.c2dm.intent.RECEIVE) and hands the intent, extras
 * unchanged, to GCMNotificationIntentService, holding a wake lock so the device stays awake until
 * the service has started.
 */
public class GcmBroadcastReceiver extends WakefulBroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        ComponentName service = new ComponentName(context.getPackageName(),
                GCMNotificationIntentService.class.getName());
        startWakefulService(context, intent.setComponent(service));
    }
}
