/*
 * Repeats a message-received alert for a set number of rounds, all on the IntentService worker
 * thread. Each round posts a notification that opens AlertCancelActivity and starts
 * RingtonePlayingService at once through AlarmManager. It then stops that service after one
 * minute, removes the notification and sleeps for the interval in minutes. The loop runs while
 * isRunning holds and numcount has not passed bellcount. The static asContext exposes the running
 * instance so AlertCancelActivity can call stopAlarmThread and stopAlarm on it, which needs
 * onHandleIntent to have run first.
 */
package com.example.hs_bell_app;

import android.app.AlarmManager;
import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.SystemClock;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class AlarmJobService extends IntentService {

    static final int JOB_ID = 1001;
    /**
     * Extras copied from the starting intent: num and msg go on to the cancel screen, and b_sound
     * and b_vibes go to RingtonePlayingService.
     */
    String num, msg, b_sound, b_vibes;
    /**
     * Set to this instance at the start of each handled intent; other classes cast it back to
     * AlarmJobService to read the counters or stop the loop.
     */
    public static Context asContext;
    /**
     * numcount is the 1-based round now playing, bellcount the total number of rounds and bellinte
     * the wait between rounds in minutes.
     */
    int numcount, bellcount, bellinte;
    /**
     * Loop guard for onHandleIntent; in this class only stopAlarm sets it to false.
     */
    boolean isRunning;
    int notificationId;
    NotificationManager notificationManager;

    /**
     * Both threads start out as empty threads so interrupt can be called before any round has run;
     * alarmThread is replaced by a new thread each round.
     */
    Thread delayThread = new Thread();
    Thread alarmThread = new Thread();
    Handler delayHandler;

    public AlarmJobService(){
        super("AlarmJobService");
    }

    /**
     * Blocks the worker thread for the whole alarm: with bellcount 3 and bellinte 2, each round
     * takes about 1 minute of ringing plus a 2-minute wait, so about 9 minutes pass before
     * numcount reaches 4 and the else branch runs.
     */
    @Override
    protected void onHandleIntent(Intent intent) {

        asContext = this;

        // Missing int extras read as 0; with bellcount 0 the first pass goes straight to
        // stopAlarm.
        bellcount = intent.getExtras().getInt("bellcount");
        bellinte = intent.getExtras().getInt("bellinte");
        Log.d("AlarmJobService", "벨 횟수 : " + String.valueOf(bellcount));
        Log.d("AlarmJobService", "벨 간격 : " + String.valueOf(bellinte));

        isRunning = true;
        // Counting from 1 lets the check numcount <= bellcount allow exactly bellcount rounds.
        numcount = 1;

        Log.d("AlarmJobService", "AlarmJobService called");
        Log.d("AlarmJobService", "isRunning: " + isRunning);
        Log.d("AlarmJobService", "numcount : " + numcount);

        num = intent.getExtras().getString("num");
        msg = intent.getExtras().getString("msg");

        b_sound = intent.getExtras().getString("b_sound");
        b_vibes = intent.getExtras().getString("b_vibes");

        NotificationCompat.Builder notificationBuilder;
        notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);

        // The loop ends only once stopAlarm clears isRunning, either from the else branch here or
        // from onDestroy or AlertCancelActivity on another thread.
        while (isRunning){
            if (numcount <= bellcount) {
                Log.d("AlarmJobService", "벨 횟수 count : " + numcount);
                Log.d("AlarmJobService", String.valueOf(bellcount));

                // 알림 생성
                // Sdk버전이 26이상인지 아닌지 기준으로 생성방법의 차이가 있음
                if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O){
                    // Re-creating a channel with the same id each round does not add a second
                    // channel.
                    NotificationChannel notificationChannel = new NotificationChannel("channel_bell_alarm", "ChannelBellAlarm", NotificationManager.IMPORTANCE_DEFAULT);
                    notificationManager.createNotificationChannel(notificationChannel);
                    notificationBuilder = new NotificationCompat.Builder(this, "channel_bell_alarm");
                }else{
                    // Below API 26 channels do not exist, so no channel id is given.
                    notificationBuilder = new NotificationCompat.Builder(this, null);
                }

                notificationBuilder.setSmallIcon(R.drawable.launch_icon_round_bell);    // 상태바 표시 아이콘
                notificationBuilder.setContentTitle("메시지 수신 알림 종료");                 // 알림 제목

                notificationBuilder.setContentText("메시지 수신 알림을 종료하고 싶다면 해당 알람을 눌러주세요.");     // 알림 내용

                Date now = new Date();
                // The id is built from day, hour, minute and second: the 5th at 14:03:09 gives
                // 5140309, and the largest value, 31235959, stays within int range.
                notificationId = Integer.parseInt(new SimpleDateFormat("ddHHmmss", Locale.KOREA).format(now));
                Intent notificationIntent = new Intent(this, AlertCancelActivity.class);

                notificationIntent.putExtra("num", num);
                notificationIntent.putExtra("msg", msg);
                notificationIntent.putExtra("bellcount", bellcount);
                // numcount lets the cancel screen show the remaining rounds and hide its replay
                // button on the last one.
                notificationIntent.putExtra("numcount", numcount);
                notificationIntent.putExtra("bellinte", bellinte);

                notificationIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TOP);

                // Using notificationId as the request code gives each round its own PendingIntent;
                // FLAG_UPDATE_CURRENT refreshes the extras if one matches.
                PendingIntent pendingIntent = PendingIntent.getActivity(this, notificationId, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                notificationBuilder.setContentIntent(pendingIntent);

                // 알림 터치하면 제거
                notificationBuilder.setAutoCancel(true);

                // 알림 진동 설정 delay, vibrate, sleep
                long[] vibrate = new long[] {0, 2000, 1000, 3000};
                notificationBuilder.setVibrate(vibrate);

                // 알림 색상 설정 (자주색)
                notificationBuilder.setColor(Color.MAGENTA);

                // 펼친 알림에 표시할 내용
                NotificationCompat.InboxStyle inboxStyle = new NotificationCompat.InboxStyle(notificationBuilder);
                inboxStyle.addLine("설정된 전화번호에서 온 메시지 수신 알림입니다.");
                // asContext points at this instance, so the remaining count is bellcount minus
                // numcount, e.g. 5 - 2 = 3 during the second of five rounds.
                inboxStyle.addLine("남은 횟수: " + (((AlarmJobService) asContext).bellcount - ((AlarmJobService) asContext).numcount) + ", 울리는 간격: " + ((AlarmJobService) asContext).bellinte + "분");
                inboxStyle.addLine("알림을 종료하고 싶다면 이 알림을 눌러주세요!");

                // 알림 생성
                Notification notification = notificationBuilder.build();
                notification.flags |= Notification.FLAG_AUTO_CANCEL;
                notificationManager.notify(notificationId, notification);

                Log.d("AlarmJobService", "notificationId(" + notificationId + ")" + " show");

                // 벨소리, 진동 설정
                Intent ringtonePlayingIntent = new Intent(asContext, RingtonePlayingService.class);
                ringtonePlayingIntent.putExtra("b_sound", b_sound);
                ringtonePlayingIntent.putExtra("b_vibes", b_vibes);

                // Cancelling first drops any pending trigger for this request code; the alarm is
                // then set for the current elapsed time, so the service starts at once and wakes
                // the device if needed.
                PendingIntent am_sender = PendingIntent.getService(asContext, notificationId, ringtonePlayingIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                AlarmManager am = (AlarmManager) getSystemService(ALARM_SERVICE);
                am.cancel(am_sender);
                long am_firstTime = SystemClock.elapsedRealtime();
                am.set(AlarmManager.ELAPSED_REALTIME_WAKEUP, am_firstTime, am_sender);

                // 1분 동안 울린 뒤 벨소리를 멈추고, 간격만큼 기다림
                try{
                    // The helper thread sleeps one minute and then stops the ringtone. join holds
                    // this worker until it ends, so the ringing lasts one minute unless
                    // stopAlarmThread interrupts the sleep, in which case the service stops at
                    // once.
                    alarmThread = new Thread(new Runnable() {

                        @Override
                        public void run() {
                            try {
                                Thread.sleep(1 * 60 * 1000);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            stopService(ringtonePlayingIntent);
                        }
                    });
                    // Start the thread
                    alarmThread.start();
                    alarmThread.join();

                    // Clear this round's notification before waiting out the interval.
                    notificationManager.cancel(notificationId);
                    Log.d("AlarmJobService", "num: " + num + ", msg: " + msg + " :: delayThread " + bellinte + "분(간격 시간 기다림)");
                    // Converts bellinte minutes to milliseconds in int arithmetic, e.g. 3 gives
                    // 180000.
                    Thread.sleep(bellinte * 60 * 1000);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // Advances to the next round even if the ring timer was interrupted.
                numcount++;
            }else{
                stopAlarm();
                // 알람 서비스 종료
                stopSelf();
            }
        }

    }

    /**
     * Interrupts any running one-minute timer so the ringtone stops right away, then clears
     * isRunning so the loop exits after its current wait.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();

        stopAlarmThread();

        stopAlarm();

        Log.d("AlarmJobService", "num: " + num + ", msg: " + msg + " :: 알람 서비스가 종료됨");
    }

    /**
     * Cuts the ring thread's one-minute sleep short so it stops RingtonePlayingService at once;
     * the main loop then carries on with its interval wait and the next round.
     */
    public void stopAlarmThread(){
        alarmThread.interrupt();
        Log.d("AlarmJobService", "num: " + num + ", msg: " + msg + " :: 알람을 다시 울림");
    }
    /**
     * Clearing isRunning ends the loop at its next check; the worker finishes any sleep in
     * progress before it sees the flag.
     */
    public void stopAlarm(){
        isRunning = false;
        numcount = 1;

        delayThread.interrupt();

        Log.d("AlarmJobService", "num: " + num + ", msg: " + msg + " :: 알람이 종료됨");
    }

    /**
     * Loads bellcount and bellinte from the "ssb" preferences, defaulting to 5 rounds and 3
     * minutes.
     */
    private void getPreferences(){
        Log.d("AlarmJobService", "값을 불러옵니다.");
        SharedPreferences prefs = getSharedPreferences("ssb", Context.MODE_PRIVATE);
        bellcount = prefs.getInt("bellcount", 5);
        bellinte = prefs.getInt("bellinte", 3);
    }
}
