/*
 * Plays an alert sound and vibration for as long as the service runs. onStartCommand reads the
 * "b_sound" and "b_vibes" extras and starts the raw sound once or a repeating vibration, each only
 * for the value "1". The vibration repeats until onDestroy cancels it, which also stops and
 * releases the player, so the caller ends the alert by stopping the service.
 */
package com.example.hs_bell_app;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.os.Vibrator;
import android.util.Log;

public class RingtonePlayingService extends Service{
    public static Context rpContext;
    String b_sound;
    String b_vibes;
    MediaPlayer mediaPlayer;
    private Vibrator mVibrator;
    /**
     * 500 ms off and then 500 ms on; with repeat index 0 the pattern loops until cancel in
     * onDestroy.
     */
    private static final long[] sVibratePattern = new long[] {500, 500};

    @Override    //서비스가 생성될때 실행
    public void onCreate() {
        super.onCreate();
    }

    @Override    //서비스가 호출될때 실행
    public int onStartCommand(Intent intent, int flags, int startId) {
        rpContext = this;

        Log.d("son", "RingtonePlaying 서비스 시작");
        b_sound = intent.getExtras().getString("b_sound");
        b_vibes = intent.getExtras().getString("b_vibes");

        // The player is created whether or not sound is enabled; onDestroy calls stop and release
        // on it in every case, which needs it to be non-null.
        mediaPlayer = MediaPlayer.create(this, R.raw.ouu); //우루 소리를 준비

        if(b_sound.equals("1")) { //설정한 경우 울리게 한다.
            mediaPlayer.start(); //우루 소리 재생
        }

        mVibrator = (Vibrator) getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);
        if(b_vibes.equals("1")) { //설정한 경우 울리게 한다.
            mVibrator.vibrate(sVibratePattern, 0);
        }

        //서비스가 강제로 종료되면 다시 실행하지 않는다.
        return START_NOT_STICKY;
    }

    @Override    //서비스가 종료될때 실행
    public void onDestroy() {
        super.onDestroy();
        mediaPlayer.stop();
        mediaPlayer.release();
        mVibrator.cancel();
        Log.d("son", "RingtonePlaying 서비스 파괴");
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Reads the same two flags from the "ssb" preferences, each defaulting to "1", and overwrites
     * the values taken from the intent.
     */
    private void getPreferences(){
        Log.d("son", "값을 불러옵니다.");
        SharedPreferences prefs = getSharedPreferences("ssb", Context.MODE_PRIVATE);
        b_sound = prefs.getString("b_sound", "1");
        b_vibes = prefs.getString("b_vibes", "1");
    }
}
