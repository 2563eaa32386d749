/*
 * Shows the sender number and message from an AlarmJobService notification, along with the
 * remaining round count. Its two buttons act on the running AlarmJobService through that class's
 * static asContext. Replay cuts the current ring short and lets the service go on to its next
 * round; OK also ends the service loop. Both then close this screen and open MainActivity.
 */
package com.example.hs_bell_app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

public class AlertCancelActivity extends AppCompatActivity {

    /**
     * Set in onCreate so the click listeners can build service intents from this activity.
     */
    public static Context acContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_alert_cancel);

        Log.d("AlertCancelActivity", "AlertCancelActivity");
        acContext = this;

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        String num = bundle.getString("num");
        String msg = bundle.getString("msg");

        Log.d("AlertCancelActivity", "num: " + num + ", msg: " + msg);
        ((TextView)findViewById(R.id.a_num)).setText(num);
        ((TextView)findViewById(R.id.a_msg)).setText(msg);

        int b_count = bundle.getInt("bellcount");
        int n_count = bundle.getInt("numcount");
        int inter = bundle.getInt("bellinte");
        TextView count_txt = findViewById(R.id.a_repeat);
        // With bellcount 5 and numcount 2 this shows 3 remaining, followed by the interval in
        // minutes.
        count_txt.setText("남은 횟수 : " + (b_count-n_count) + ", 울리는 간격 : " + inter);

        Button ok_button = findViewById(R.id.ok);
        ok_button.setOnClickListener(new SubmitOnClickListener());

        Button rp_button = findViewById(R.id.replay);
        rp_button.setOnClickListener(new ReplayOnClickListener());

        // 마지막 알람이면 다시 울림 버튼을 숨김
        if (n_count == b_count) {
            // Hidden on the final round, when numcount equals bellcount, since no further round
            // follows.
            rp_button.setVisibility(View.GONE);
        } else {
            rp_button.setVisibility(View.VISIBLE);
        }

    }

    /**
     * Interrupting the ring thread makes AlarmJobService stop the ringtone and move to its
     * interval wait, so the next round still comes after bellinte minutes.
     */
    private class ReplayOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            Log.d("AlertCancelActivity", "다시 울림");
            ((AlarmJobService)AlarmJobService.asContext).stopAlarmThread();
            // Stops RingtonePlayingService directly as well, without waiting for the interrupted
            // thread to do it.
            Intent ringtonePlayingIntent = new Intent(acContext, RingtonePlayingService.class);
            stopService(ringtonePlayingIntent);

            finish();

            Toast.makeText(getApplicationContext(), "알람을 다시 울립니다.", Toast.LENGTH_LONG).show();

            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            // NO_HISTORY keeps MainActivity off the back stack once it is left, and SINGLE_TOP
            // reuses it if it is already on top.
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }

    /**
     * Stops the current ring first, then the loop: stopAlarm clears isRunning, and stopService
     * makes onDestroy run, which calls both again.
     */
    private class SubmitOnClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {

            Log.d("AlertCancelActivity", "종료");

            ((AlarmJobService)AlarmJobService.asContext).stopAlarmThread();
            Intent ringtonePlayingIntent = new Intent(acContext, RingtonePlayingService.class);
            stopService(ringtonePlayingIntent);

            ((AlarmJobService)AlarmJobService.asContext).stopAlarm();
            // The service loop exits after any interval wait still in progress.
            Intent jobIntent = new Intent(acContext, AlarmJobService.class);
            stopService(jobIntent);

            finish();

            Toast.makeText(getApplicationContext(), "알람이 종료됩니다.", Toast.LENGTH_LONG).show();

            Intent intent = new Intent(getApplicationContext(), MainActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY | Intent.FLAG_ACTIVITY_SINGLE_TOP);
            startActivity(intent);
        }
    }
}
