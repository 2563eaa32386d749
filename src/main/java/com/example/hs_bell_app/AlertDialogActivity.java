/*
 * Alert screen launched by AlarmService each round. It starts RingtonePlayingService at once
 * through AlarmManager, shows the remaining rounds read from AlarmService's static asContext, and
 * uses a Handler to stop the ring and close itself after one minute. OK cancels the ring, the
 * timer and the service loop; Replay only stops the current ring and leaves AlarmService to reopen
 * this screen after its interval. On the last round it stops AlarmService itself, while the ring
 * plays until the timer or a button ends it.
 */
package com.example.hs_bell_app;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class AlertDialogActivity extends AppCompatActivity {

    public static Context adContext;

    /**
     * Holds the one-minute stop task so either button can remove it.
     */
    Handler delayHandler;
    /**
     * am and rpSender are kept so OK can cancel the same alarm that onCreate scheduled.
     */
    AlarmManager am;
    PendingIntent rpSender;
    int b_count;
    Button replayButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_dialog);

        Log.d("AlertDialogActivity", "AlertDialogActivity");
        adContext = this;

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String num = bundle.getString("num");
        String msg = bundle.getString("msg");

        Log.d("AlertDialogActivity", "num: " + num + ", msg: " + msg);
        ((TextView)findViewById(R.id.a_num)).setText(num);
        ((TextView)findViewById(R.id.a_msg)).setText(msg);

        String b_sound = bundle.getString("b_sound");
        String b_vibes = bundle.getString("b_vibes");
        int b_count = bundle.getInt("bellcount");
        int n_count = bundle.getInt("numcount");

        Intent sender = new Intent(adContext, RingtonePlayingService.class);
        sender.putExtra("b_sound", b_sound);
        sender.putExtra("b_vibes", b_vibes);
        // Request code 0 is fixed, so every round reuses one PendingIntent and FLAG_UPDATE_CURRENT
        // swaps in the latest sound and vibration extras.
        rpSender = PendingIntent.getService(adContext, 0, sender, PendingIntent.FLAG_UPDATE_CURRENT);
        am = (AlarmManager) getSystemService(ALARM_SERVICE);

        // Cancelling first drops any earlier pending trigger; the alarm is then set for the
        // current elapsed time, so it fires at once.
        am.cancel(rpSender);
        long firstTime = SystemClock.elapsedRealtime();
        am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, firstTime, rpSender);

        // Needs AlarmService to have handled an intent so asContext is set; bellcount 5 and
        // numcount 2 show 3 remaining.
        Toast.makeText(getApplicationContext(), "남은 횟수: " + (((AlarmService)AlarmService.asContext).bellcount - ((AlarmService)AlarmService.asContext).numcount) + ", 울리는 간격: " + ((AlarmService)AlarmService.asContext).bellinte + "분", Toast.LENGTH_LONG).show();

        // 1분 뒤 벨소리를 멈추고 화면을 닫음
        delayHandler = new Handler();
        // Runs on the main thread after one minute to stop the ringtone and close the screen,
        // unless a button has removed it first.
        delayHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                Intent ringtonePlayingIntent = new Intent(adContext, RingtonePlayingService.class);
                stopService(ringtonePlayingIntent);

                finish();

                Toast.makeText(getApplicationContext(), "지정된 횟수만큼 알람이 모두 울렸습니다. 알람이 종료됩니다.", Toast.LENGTH_LONG).show();
            }
        }, 1 * 60 * 1000);

        Button ok_button = findViewById(R.id.ok);
        ok_button.setOnClickListener(new SubmitOnClickListener());

        replayButton = findViewById(R.id.replay);
        replayButton.setOnClickListener(new ReplayOnClickListener());

        // On the last round this ends AlarmService's loop so no further round is launched; the
        // ringtone and the one-minute timer keep running here.
        if(n_count == b_count){
            replayButton.setVisibility(View.GONE);
            ((AlarmService)AlarmService.asContext).stopAlarm();
            Intent alarmService = new Intent(adContext, AlarmService.class);
            stopService(alarmService);
        }else{
            replayButton.setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Reads bellcount from the "ss" preferences, default 5, into the b_count field.
     */
    private void getPreferences(){
        Log.d("son", "값을 불러옵니다.");
        SharedPreferences prefs = getSharedPreferences("ss", Context.MODE_PRIVATE);
        b_count = prefs.getInt("bellcount", 5);
    }

    /**
     * Stops this round's ring early; AlarmService keeps looping, so this screen reopens after the
     * interval unless this was the last round.
     */
    private class ReplayOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            Log.d("son", "다시 울림");

            // Passing null removes every callback and message posted to this handler, including
            // the one-minute task.
            delayHandler.removeCallbacksAndMessages(null);
            Intent ringtonePlayingIntent = new Intent(adContext, RingtonePlayingService.class);
            stopService(ringtonePlayingIntent);

            finish();

            Toast.makeText(getApplicationContext(), "알람을 다시 울립니다.", Toast.LENGTH_LONG).show();

            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    /**
     * Cancels the scheduled ring in case it has not fired yet, removes the timer, stops the
     * ringtone, then ends AlarmService's loop and the service itself.
     */
    private class SubmitOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            Log.d("son", "확인");

            am.cancel(rpSender);
            delayHandler.removeCallbacksAndMessages(null);
            Intent ringtonePlayingIntent = new Intent(adContext, RingtonePlayingService.class);
            stopService(ringtonePlayingIntent);

            ((AlarmService)AlarmService.asContext).stopAlarm();
            // stopService makes AlarmService's onDestroy run, which calls stopAlarm again.
            Intent alarmService = new Intent(adContext, AlarmService.class);
            stopService(alarmService);

            finish();

            Toast.makeText(getApplicationContext(), "알람이 종료됩니다.", Toast.LENGTH_LONG).show();

            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }
}
