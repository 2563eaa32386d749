/*
 * Paces an alert by launching AlertDialogActivity once per round on the IntentService worker
 * thread, then sleeping bellinte minutes, until numcount passes bellcount. Ringing and its
 * one-minute timeout are handled by AlertDialogActivity; this service only spaces the rounds.
 * asContext exposes the running instance so that activity can read the counters and call
 * stopAlarm.
 */
package com.example.hs_bell_app;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

public class AlarmService extends IntentService {

    String num, msg;
    public static Context asContext;
    int numcount, bellcount, bellinte;
    boolean isRunning;
    String b_sound, b_vibes;

    Thread delayThread = new Thread();

    public AlarmService(){
        super("AlarmService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        // Must be set before the dialog launches, because AlertDialogActivity reads the counters
        // through it in onCreate.
        asContext = this;

        bellcount = intent.getExtras().getInt("bellcount");
        bellinte = intent.getExtras().getInt("bellinte");
        Log.d("son", "벨 횟수 : " + String.valueOf(bellcount));
        Log.d("son", "벨 간격 : " + String.valueOf(bellinte));

        isRunning = true;
        numcount = 1;

        Log.d("son", "AlarmService called");
        Log.d("son", "isRunning: " + isRunning);
        Log.d("son", "numcount : " + numcount);


        num = intent.getExtras().getString("num");
        msg = intent.getExtras().getString("msg");
        b_sound = intent.getExtras().getString("b_sound");
        b_vibes = intent.getExtras().getString("b_vibes");

        // With bellcount 3 the dialog is shown for numcount 1, 2 and 3; at 4 the else branch stops
        // the loop.
        while (isRunning){
            if (numcount <= bellcount) {
                Log.d("son", "벨 횟수 count : " + numcount);
                Log.d("son", String.valueOf(bellcount));

                Intent dialogIntent = new Intent(asContext, AlertDialogActivity.class);
                dialogIntent.putExtra("num", num);
                dialogIntent.putExtra("msg", msg);
                dialogIntent.putExtra("b_sound", b_sound);
                dialogIntent.putExtra("b_vibes", b_vibes);
                dialogIntent.putExtra("bellcount", bellcount);
                dialogIntent.putExtra("numcount", numcount);
                // NEW_TASK is needed to start an activity from a service; CLEAR_TOP clears
                // activities above an existing instance of the dialog.
                dialogIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);
                startActivity(dialogIntent);
                try {
                    Log.d("son", "다시 울림");
                    // The dialog's one-minute ring runs during this wait, so rounds start bellinte
                    // minutes apart.
                    Thread.sleep(bellinte * 60 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                numcount++;
            }else{
                stopAlarm();
                // 알람 서비스 종료
                stopSelf();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        stopAlarm();

        Log.d("son", "알람 서비스가 종료됨");
    }

    /**
     * Clearing isRunning ends the loop at its next check, after any sleep in progress has
     * finished.
     */
    public void stopAlarm(){
        isRunning = false;
        numcount = 1;

        delayThread.interrupt();

        Log.d("son", "알람이 종료됨");
    }

    /**
     * Loads bellcount and bellinte from the "ssb" preferences, defaulting to 5 and 3.
     */
    private void getPreferences(){
        Log.d("son", "값을 불러옵니다.");
        SharedPreferences prefs = getSharedPreferences("ssb", Context.MODE_PRIVATE);
        bellcount = prefs.getInt("bellcount", 5);
        bellinte = prefs.getInt("bellinte", 3);
    }
}
