/*
 * Receives the tap intents that FCMMessagingService builds for notifications before Android 12 and
 * hands each one, with its extras, to HelpersActionNotification.
 */
package com.pelvito.core.core.fcm;

import android.app.IntentService;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.pelvito.core.core.helpers.HelpersActionNotification;

public class FCMServiceSelectedNotification extends IntentService {

    public FCMServiceSelectedNotification() {
        // Used to name the worker thread, important only for debugging.
        super("notificationSelectedService");
    }

    @Override
    public void onDestroy(){
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // IntentService runs this on a worker thread, one intent at a time, and stops itself once
        // its queue is empty.
        HelpersActionNotification.getInstance().action(this, intent);

    }


    @Override
    public int onStartCommand(@Nullable Intent intent, int flags, int startId) {
        return super.onStartCommand(intent, flags, startId);
    }
}
