/*
 * Watches incoming SMS and starts an alarm service when the sender matches one of ten numbers
 * stored in a settings text file on external storage. onCreate cancels any pending restart alarm,
 * builds the file path and starts a keep-alive countdown timer, and onStartCommand runs the
 * service in the foreground and registers SmsReceiver. On each message the receiver calls readSys,
 * which uses tread to load the file into the setting fields and the phn array, and then picks
 * AlarmJobService or AlarmService by platform level. onDestroy schedules a repeating broadcast to
 * RestartService.
 */
package com.example.hs_bell_app;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.CountDownTimer;
import android.os.Environment;
import android.os.IBinder;
import android.os.SystemClock;
import android.telephony.SmsMessage;
import android.util.Log;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.Date;

public class SmsService extends Service {

    private SmsReceiver mSMSreceiver;
    private IntentFilter mIntentFilter;

    /**
     * Base folder, the external storage root plus "/hasom"; tread prepends it to every relative
     * path such as sys_file.
     */
    String sd;
    File sys;
    String sys_file = "/sys_bell.txt";

    /**
     * Settings loaded by readSys as raw strings. bell, b_sound and b_vibes are compared with "1",
     * while b_count and b_interval are parsed as integers when an alarm starts.
     */
    String b_count;
    String b_interval;
    String b_sound;
    String b_vibes;
    String bell;
    /**
     * Allowed sender numbers, one per phn01.v to phn10.v key, in that order.
     */
    String[] phn = new String[10];

    String[] gettxt;
    String[] str;

    /**
     * 1000 * 1000 ms is 1,000,000 ms, about 16.7 minutes, with a tick every 1000 ms, so the timer
     * logs about 1000 ticks before onFinish.
     */
    private static final int MILLISINFUTURE = 1000 * 1000;
    private static final int COUNT_DOWN_INTERVAL = 1000;
    private CountDownTimer countDownTimer;

    /**
     * readSys relies on these positions, e.g. index 5 "phn01.v" fills phn[0] and index 14 fills
     * phn[9]; the length, 15, is also the number of lines tread reads.
     */
    String[] sys_list = {"bell.v", "bcount.v", "binterval.v", "bsound.v", "bvibes.v", "phn01.v", "phn02.v", "phn03.v",
            "phn04.v", "phn05.v", "phn06.v", "phn07.v", "phn08.v", "phn09.v", "phn10.v"};


    @Override
    public void onCreate() {
        // Cancels the one-second restart alarm that onDestroy sets, so the broadcasts stop once
        // the service is running again.
        unregisterRestartAlarm();
        super.onCreate();
        Log.d("SmsService", "서비스의 onCreate");
        sd = Environment.getExternalStorageDirectory().getAbsolutePath()+"/hasom";
        sys = new File(sd+sys_file);
        // Numbers stay "" until readSys finds them in the file, as Log.d refuses a null message.
        for (int i = 0; i < phn.length; i++) {
            phn[i] = "";
        }
        initData();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Log.d("SmsService", "서비스의 onCreate");

        //포그라운드 서비스로 실행
        startForeground(1, new Notification());
        // The notification is posted and cancelled at once under startId, so it never stays
        // visible; the foreground state comes from startForeground with id 1.
        NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        Notification notification = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            notification = new Notification.Builder( getApplicationContext() )
                    .setContentTitle("")
                    .setContentText("").build();
        } else {
            PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, new Intent( this, SmsService.class),PendingIntent.FLAG_UPDATE_CURRENT);
            notification = new Notification.Builder(getApplicationContext())
                    .setContentIntent(pendingIntent)
                    .setContentTitle("")
                    .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                    .setTicker("")
                    .build();
        }
        manager.notify(startId, notification);
        manager.cancel(startId);

        // onStartCommand can run many times; unregistering the previous receiver first keeps a
        // single SmsReceiver registered.
        if (mSMSreceiver != null){
            unregisterReceiver(mSMSreceiver);
            mSMSreceiver = null;
        }
        mSMSreceiver = new SmsReceiver();
        //문자 수신을 필터링하는 인텐드 필터를 생성
        mIntentFilter = new IntentFilter();
        mIntentFilter.addAction("android.provider.Telephony.SMS_RECEIVED");
        //리시버에 브로드케스트와 인텐트 필터를 등록
        registerReceiver(mSMSreceiver, mIntentFilter);

        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        Log.d("SmsService", "서비스의 onDestroy");

        // The timer is non-null here because onCreate started it; the receiver being unregistered
        // is the one registered in onStartCommand.
        countDownTimer.cancel();
        registerRestartAlarm();
        unregisterReceiver(mSMSreceiver);
    }



    @Override
    public IBinder onBind(Intent arg0) {
        return null;
    }

    private void initData(){
        countDownTimer();
        countDownTimer.start();
    }

    /**
     * Only builds the timer, and initData starts it; ticks and finish just log, which shows in the
     * log whether the service is alive.
     */
    public void countDownTimer(){
        countDownTimer = new CountDownTimer(MILLISINFUTURE, COUNT_DOWN_INTERVAL) {
            @Override
            public void onTick(long millisUntilFinished) {
                Log.i("PersistentService","SmsService : onTick(살아 있음)");
            }

            @Override
            public void onFinish() {
                Log.i("PersistentService","SmsService : onFinish(죽음)");
            }
        };
    }

    //서비스가 강제로 종료될때 알람매니저를 이용해서 서비스를 재시작하도록 한다.
    private void registerRestartAlarm(){
        Log.i("000 PersistentService" , "SmsService registerRestartAlarm");

        Intent intent = new Intent( SmsService.this , RestartService.class );
        intent.setAction("ACTION.RESTART.PersistentService");
        PendingIntent sender = PendingIntent.getBroadcast(SmsService.this, 0 , intent, 0);

        // First broadcast one second from now on the elapsed-realtime clock, then every 1000 ms,
        // waking the device; it repeats until unregisterRestartAlarm cancels it.
        long firstTime = SystemClock.elapsedRealtime();
        firstTime += 1*1000;

        AlarmManager am = (AlarmManager)getSystemService( ALARM_SERVICE );
        am.setRepeating( AlarmManager.ELAPSED_REALTIME_WAKEUP ,
                firstTime, 1 * 1000, sender );
    }

    private void unregisterRestartAlarm(){
        Log.i("000 PersistentService" , "SmsService unregisterRestartAlarm");

        // Same target class, action and request code 0 as in registerRestartAlarm, so getBroadcast
        // yields a matching PendingIntent and cancel removes that alarm.
        Intent intent = new Intent(SmsService.this , RestartService.class );
        intent.setAction("ACTION.RESTART.PersistentService");
        PendingIntent sender = PendingIntent.getBroadcast(SmsService.this, 0 , intent, 0);

        AlarmManager am = (AlarmManager)getSystemService(ALARM_SERVICE);
        am.cancel(sender);
    }


    private class SmsReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(final Context context, final Intent intent) {
            Log.d("test", "smsReceiver");
            // The "pdus" extra holds one raw PDU per message part; only smsMsg[0] is used for
            // time, sender and body, so for a multi-part message the body is the first part only.
            Object[] objs = (Object[]) intent.getExtras().get("pdus");
            SmsMessage[] smsMsg = new SmsMessage[objs.length];
            for (int i = 0; i < objs.length; i++) {
                smsMsg[i] = SmsMessage.createFromPdu((byte[]) objs[i]);
            }
            Date curDate = new Date(smsMsg[0].getTimestampMillis());
            Log.d("문자 수신 시간", curDate.toString());

            String origNumber = smsMsg[0].getOriginatingAddress();
            // Reloads the settings file on every message, so numbers saved after the service
            // started take effect without a restart.
            readSys();
            Log.d("test", "origNumber: " + origNumber);
            // Matching is exact string equality, so the sender must appear in the file exactly as
            // reported, and empty slots never match a non-empty sender. The loop breaks at the
            // first match, so at most one alarm starts per message, and a match with bell other
            // than "1" starts none.
            for (int i = 0; i < phn.length; i++) {
                Log.d("test", phn[i]);
                if (origNumber.equals(phn[i])) {
                    // string값 받아오기
                    String content = smsMsg[0].getMessageBody().toString();
                    Log.d("test", "발신자 : " + origNumber + ", 내용 : " + content);
                    Log.d("test", "Alarm");
                    Log.d("test", "bell: " + bell);
                    if (bell.equals("1")) {
                        // Oreo and above use AlarmJobService and older levels use AlarmService,
                        // with the same extras; stopService first ends an alarm already running,
                        // so each matching message starts a fresh one.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            // Oreo 이상인 경우 AlarmJobService 실행
                            Log.d("test", "Oreo 이상인 경우 AlarmJobService 호출");
                            Intent start_service_intent = new Intent(context, AlarmJobService.class);
                            stopService(start_service_intent);
                            start_service_intent.putExtra("msg", content);
                            start_service_intent.putExtra("num", origNumber);
                            // Integer.valueOf throws NumberFormatException when b_count or
                            // b_interval is empty or not a number, e.g. after a "bcount.v=" line.
                            start_service_intent.putExtra("bellcount", Integer.valueOf(b_count));
                            start_service_intent.putExtra("bellinte", Integer.valueOf(b_interval));
                            start_service_intent.putExtra("b_sound", b_sound);
                            start_service_intent.putExtra("b_vibes", b_vibes);
                            startService(start_service_intent);
                        }
                        else{
                            Log.d("test", "Oreo 미만은 AlarmService 호출");
                            Intent start_service_intent = new Intent(context, AlarmService.class);
                            stopService(start_service_intent);
                            start_service_intent.putExtra("msg", content);
                            start_service_intent.putExtra("num", origNumber);
                            start_service_intent.putExtra("bellcount", Integer.valueOf(b_count));
                            start_service_intent.putExtra("bellinte", Integer.valueOf(b_interval));
                            start_service_intent.putExtra("b_sound", b_sound);
                            start_service_intent.putExtra("b_vibes", b_vibes);
                            startService(start_service_intent);
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Reads the file at sd plus filePath into a new array of tlength slots, one line per slot in
     * order; slots past the last line stay null, which is how readSys finds the end. The file must
     * hold no more than tlength lines. A missing or unreadable file prints a stack trace and
     * returns what was filled, all null if it could not be opened.
     */
    public String[] tread(String filePath, int tlength){
        File file = new File(sd+filePath);
        String[] txtvalue = new String[tlength];
        FileInputStream fis;
        try {
            fis = new FileInputStream(file);

            BufferedReader bufferReader = new BufferedReader(new InputStreamReader(fis));

            int i = 0;
            //파일을 한줄씩 읽어서 배열에 담는다.
            String str=null;
            while ((str = bufferReader.readLine()) != null) {
                Log.d("son", i+": "+str);
                txtvalue[i++] = str;
            }
            Log.d("son", "total" + tlength);

            fis.close(); //끝
            bufferReader.close(); //끝
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return txtvalue;
    }

    // 스트링 배열 설정변수로 분리해서 넣기
    public void readSys() {
        // Lines are scanned up to the first null slot, and each line is tested against every key
        // with contains. The value is the text between the first and second "=": "bell.v=1" gives
        // "1", and "phn01.v=" splits into one piece and gives "". A key missing from the file
        // leaves its field at its previous value, which is null for the settings before the first
        // read and "" for the numbers.
        gettxt = tread(sys_file, sys_list.length);
        for (int i = 0; i < gettxt.length && gettxt[i] != null; i++) {
            if (gettxt[i].contains(sys_list[0])) {
                str = gettxt[i].split("=");
                bell = (str.length < 2) ? "" : str[1];
                Log.d("son", "bell : " + bell);
            }
            if (gettxt[i].contains(sys_list[1])) {
                str = gettxt[i].split("=");
                b_count = (str.length < 2) ? "" : str[1];
            }
            if (gettxt[i].contains(sys_list[2])) {
                str = gettxt[i].split("=");
                b_interval = (str.length < 2) ? "" : str[1];
            }
            if (gettxt[i].contains(sys_list[3])) {
                str = gettxt[i].split("=");
                b_sound = (str.length < 2) ? "" : str[1];
            }
            if (gettxt[i].contains(sys_list[4])) {
                str = gettxt[i].split("=");
                b_vibes = (str.length < 2) ? "" : str[1];
            }
            if (gettxt[i].contains(sys_list[5])) {
                str = gettxt[i].split("=");
                phn[0] = (str.length < 2) ? "" : str[1];
            }
            if (gettxt[i].contains(sys_list[6])) {
                str = gettxt[i].split("=");
                phn[1] = (str.length < 2) ? "" : str[1];
            }
            if (gettxt[i].contains(sys_list[7])) {
                str = gettxt[i].split("=");
                phn[2] = (str.length < 2) ? "" : str[1];
            }
            if (gettxt[i].contains(sys_list[8])) {
                str = gettxt[i].split("=");
                phn[3] = (str.length < 2) ? "" : str[1];
            }
            if (gettxt[i].contains(sys_list[9])) {
                str = gettxt[i].split("=");
                phn[4] = (str.length < 2) ? "" : str[1];
            }
            if (gettxt[i].contains(sys_list[10])) {
                str = gettxt[i].split("=");
                phn[5] = (str.length < 2) ? "" : str[1];
            }
            if (gettxt[i].contains(sys_list[11])) {
                str = gettxt[i].split("=");
                phn[6] = (str.length < 2) ? "" : str[1];
            }
            if (gettxt[i].contains(sys_list[12])) {
                str = gettxt[i].split("=");
                phn[7] = (str.length < 2) ? "" : str[1];
            }
            if (gettxt[i].contains(sys_list[13])) {
                str = gettxt[i].split("=");
                phn[8] = (str.length < 2) ? "" : str[1];
            }
            if (gettxt[i].contains(sys_list[14])) {
                str = gettxt[i].split("=");
                phn[9] = (str.length < 2) ? "" : str[1];
            }
        }
        Log.d("son", "sys 읽은 값 : "+ bell +" "+ b_count +" "+ b_interval +" "+ b_sound +" "+ b_vibes +" "+ phn[0] +" "+ phn[1] +" "+ phn[2]);
    }
}
