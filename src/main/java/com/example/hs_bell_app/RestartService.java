package com.example.hs_bell_app;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

/**
 * Receives the repeating alarm that SmsService sets in onDestroy and starts SmsService again.
 * SmsService cancels that alarm in its onCreate.
 */
public class RestartService extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        Log.i("000 PersistentService", "RestartService onReceive : " + intent.getAction());

        Intent service = new Intent(context, SmsService.class);
        context.startService(service);
    }
}
