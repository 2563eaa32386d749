/*
 * Holds the app's settings in memory and keeps them in a key=value text file in the "hasom" folder
 * on external storage, creating that file with defaults when it is absent. onCreate resets the
 * fields, makes the file if needed, loads it with readSys, then registers RestartService for a
 * custom action and starts SmsService. Other screens reach these fields and writeSys through the
 * static mContext. BellSetting, for example, edits the bell fields and saves them by calling
 * writeSys. The two menu buttons finish this activity before opening a settings screen.
 */
package com.example.hs_bell_app;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Environment;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;

public class MainActivity extends AppCompatActivity {

    /**
     * Raw lines from the last read, one per key slot; slots past the end of the file stay null.
     */
    String[] gettxt;//시스템파일 읽었을때 스트링 배열변수 - 처리하기 편하게

    /**
     * Set in onCreate so other activities can reach this instance's fields and writeSys; it points
     * at whichever instance was created last.
     */
    public static Context mContext;

    //bcount
    String b_count;
    //알람 terms
    String b_interval;

    //소리
    String b_sound;
    //진동
    String b_vibes;

    /**
     * Bell on/off flag as text, where BellSetting treats "1" as on.
     */
    String bell;

    /**
     * Receiver that initData registers and onDestroy unregisters.
     */
    private RestartService restartService;
    private Intent intent;


    /**
     * Path of the settings file relative to sd; tread takes its path argument relative to sd as
     * well.
     */
    String sys_file = "/sys_bell.txt";
    File sys;

    //번호저장
    String[] phn = new String[10];


    //sys 파일 키 목록
    String [] sys_list = {"bell.v","bcount.v","binterval.v","bsound.v","bvibes.v",
            "phn01.v", "phn02.v", "phn03.v",
            "phn04.v", "phn05.v", "phn06.v",
            "phn07.v", "phn08.v", "phn09.v",
            "phn10.v"};


    /**
     * Scratch result of splitting one "key=value" line, shared by every branch of readSys.
     */
    String[] lastParts;
    /**
     * External storage folder that holds the settings, set in onCreate before any read or write.
     */
    String sd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        mContext=this;

        Button btn_bell_set = findViewById(R.id.bell_set);
        Button btn_phn_set = findViewById(R.id.phn_set);

        //번호 초기화
        for(int i=0;i<phn.length;i++) {
            // Empty strings rather than null, so a phone slot with no stored value is written back
            // as "phnNN.v=" and never as the text null.
            phn[i]="";
        }
        // The same for the bell values, which BellSetting compares with equals.
        bell = b_count = b_interval = b_sound = b_vibes = "";

        //========sys파일 읽어들이기 or 없으면 만들기

        //홈경로를 넣어두고
        sd = Environment.getExternalStorageDirectory().getAbsolutePath() + "/hasom";

        //각 파일 경로도 멤버변수화
        sys = new File(sd+sys_file);

        Log.d("son",sd);
        // A missing file is created with defaults before readSys runs, so the first read finds the
        // default lines.
        if(!sys.exists()) {
            Log.d("son","파일이 없습니다.");
            Toast.makeText(getApplicationContext(), "파일이 없어 초기 파일을 생성합니다.", Toast.LENGTH_SHORT).show();

            File folder = new File(sd);
            if(!folder.exists()) {//해당폴더가 없으면 만들어라.
                folder.mkdirs();
            }

            // Defaults are bell, sound and vibration on, count 3, interval 5, and all ten phone
            // numbers empty. The last line has no newline, the same as in writeSys.
            String [] sys_init = {"bell.v=1\n","bcount.v=3\n","binterval.v=5\n","bsound.v=1\n","bvibes.v=1\n",
                    "phn01.v=\n", "phn02.v=\n", "phn03.v=\n", "phn04.v=\n", "phn05.v=\n",
                    "phn06.v=\n", "phn07.v=\n", "phn08.v=\n", "phn09.v=\n", "phn10.v="};

            twrite(sys_init, sys);
        }

        // Must run after the file is created above and before any screen reads these fields.
        readSys();

        // Registers the receiver and starts the service only after the settings are loaded.
        initData();


        //menu
        btn_bell_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // This activity is finished before the settings screen opens; BellSetting starts
                // it again on save or on back.
                finish();
                Intent bell_set = new Intent(mContext, BellSetting.class);
                startActivity(bell_set);
            }
        });


        btn_phn_set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                finish();
                Intent phn_set = new Intent(mContext, PhnSetting.class);
                startActivity(phn_set);
            }
        });

    }


    @Override
    protected void onDestroy() {
        super.onDestroy();

        Log.i("MainActivity", "onDestroy");
        // Pairs with the registration in initData, which every onCreate runs.
        unregisterReceiver(restartService);
    }


    /**
     * Registers restartService for the "com.example.hs_bell_app.PersistentService" action and
     * starts SmsService, keeping the Intent in a field.
     */
    private void initData() {//intent부분 모아둠
        restartService = new RestartService();
        intent = new Intent(this, SmsService.class);

        IntentFilter filter = new IntentFilter("com.example.hs_bell_app.PersistentService");
        registerReceiver(restartService, filter);

        startService(intent);
    }


    /**
     * Reads the file at sd plus filePath line by line into an array of length total, 15 for the
     * settings file. Slots beyond the last line stay null, and a missing or unreadable file is
     * only printed, so the returned array may be partly or wholly null.
     */
    public String[] tread(String filePath, int total) {

        File file = new File(sd + filePath);
        String[] data = new String[total];

        try {
            FileInputStream fis = new FileInputStream(file);
            BufferedReader reader = new BufferedReader(new InputStreamReader(fis));

            String tmp = null;
            int cnt=0;
            while((tmp = reader.readLine()) != null)
            {
                Log.d("son",cnt+": "+tmp);
                data[cnt]=tmp;
                cnt++;
            }
            Log.d("son","total"+total);
            fis.close();
            reader.close();
        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (IOException e1) {
            e1.printStackTrace();
        }


        return data;
    }


    /**
     * Writes each string's bytes in order with no separator added, so callers must include the
     * newlines themselves; any failure is only printed.
     */
    public void twrite(String[] data, File file) {


        // Builds the same folder path as onCreate's sd in a local variable and creates the folder
        // if it is absent, so the write does not fail for a missing directory.
        String sd = Environment.getExternalStorageDirectory().getAbsolutePath() + "/hasom";
        File folder = new File(sd);
        if(!folder.exists()) {
            folder.mkdirs();
            Log.d("son","디렉토리 없다.");
        }
        try {
            FileOutputStream fos = new FileOutputStream(file);

            for(int i= 0;i<data.length;i++) {
                fos.write(data[i].getBytes());
            }


            fos.close();

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Matches each line to a key by substring containment rather than by position, so the order of
     * lines in the file does not matter.
     */
    public void readSys() {
        // Reading stops at the first missing line, so a shorter or unreadable file leaves the
        // fields it lacks as they were.
        gettxt = tread(sys_file, sys_list.length);

        for(int i=0;i<gettxt.length && gettxt[i] != null;i++) {
            if(gettxt[i].contains(sys_list[0])) {
                //bell
                lastParts = gettxt[i].split("=");//"키=값" 형태에서 값은 1번

                // split drops trailing empty strings, so "phn01.v=" yields one part and the value
                // becomes "". "bcount.v=3" yields ["bcount.v","3"], so b_count becomes "3". A
                // value that itself contains "=" keeps only the text before that "=".
                if(lastParts.length<2) bell="";
                else bell = lastParts[1];

                Log.d("son","bell : "+bell);


            }

            if(gettxt[i].contains(sys_list[1])) {
                lastParts = gettxt[i].split("=");//자릿수
                if(lastParts.length<2) b_count="";
                else b_count = lastParts[1];

            }

            if(gettxt[i].contains(sys_list[2])) {
                //시간
                lastParts = gettxt[i].split("=");
                if(lastParts.length<2) b_interval="";
                else b_interval = lastParts[1];
            }

            //소리
            if(gettxt[i].contains(sys_list[3])) {
                lastParts = gettxt[i].split("=");
                if(lastParts.length<2) b_sound="";
                else b_sound = lastParts[1];
            }

            //진동
            if(gettxt[i].contains(sys_list[4])) {
                lastParts = gettxt[i].split("=");
                if(lastParts.length<2) b_vibes="";
                else b_vibes = lastParts[1];
            }

            //phn01-10
            if(gettxt[i].contains(sys_list[5])) {
                // Keys phn01 to phn10, at sys_list indexes 5 to 14, fill phn[0] to phn[9], so key
                // index 5+k goes to slot k.
                lastParts = gettxt[i].split("=");
                if(lastParts.length<2) phn[0]="";
                else phn[0] = lastParts[1];
            }

            if(gettxt[i].contains(sys_list[6])) {
                lastParts = gettxt[i].split("=");
                if(lastParts.length<2) phn[1]="";
                else phn[1] = lastParts[1];
            }

            if(gettxt[i].contains(sys_list[7])) {
                lastParts = gettxt[i].split("=");
                if(lastParts.length<2) phn[2]="";
                else phn[2] = lastParts[1];
            }

            if(gettxt[i].contains(sys_list[8])) {
                lastParts = gettxt[i].split("=");
                if(lastParts.length<2) phn[3]="";
                else phn[3] = lastParts[1];
            }

            if(gettxt[i].contains(sys_list[9])) {
                lastParts = gettxt[i].split("=");
                if(lastParts.length<2) phn[4]="";
                else phn[4] = lastParts[1];
            }

            if(gettxt[i].contains(sys_list[10])) {
                lastParts = gettxt[i].split("=");
                if(lastParts.length<2) phn[5]="";
                else phn[5] = lastParts[1];
            }

            if(gettxt[i].contains(sys_list[11])) {
                lastParts = gettxt[i].split("=");
                if(lastParts.length<2) phn[6]="";
                else phn[6] = lastParts[1];
            }

            if(gettxt[i].contains(sys_list[12])) {
                lastParts = gettxt[i].split("=");
                if(lastParts.length<2) phn[7]="";
                else phn[7] = lastParts[1];
            }

            if(gettxt[i].contains(sys_list[13])) {
                lastParts = gettxt[i].split("=");
                if(lastParts.length<2) phn[8]="";
                else phn[8] = lastParts[1];
            }

            if(gettxt[i].contains(sys_list[14])) {
                lastParts = gettxt[i].split("=");
                if(lastParts.length<2) phn[9]="";
                else phn[9] = lastParts[1];
            }



        }
        Log.d("son","sys 읽은 값 : "+bell+" "+ b_count+" "+b_interval+" "+b_sound+" "+b_vibes+" "+phn[0]+" "+phn[1]+" "+phn[2]);
    }
    /**
     * Rebuilds every line from the current fields in sys_list order and overwrites the whole file,
     * so any other line in it is dropped. The last line gets no newline, like the defaults.
     */
    public void writeSys() {
        //sys
        String [] sys_data = {(sys_list[0]+"="+bell+"\n")
                ,(sys_list[1]+"="+b_count+"\n")
                ,(sys_list[2]+"="+b_interval+"\n")
                ,(sys_list[3]+"="+b_sound+"\n")
                ,(sys_list[4]+"="+b_vibes+"\n")

                ,(sys_list[5]+"="+phn[0]+"\n")
                ,(sys_list[6]+"="+phn[1]+"\n")
                ,(sys_list[7]+"="+phn[2]+"\n")
                ,(sys_list[8]+"="+phn[3]+"\n")
                ,(sys_list[9]+"="+phn[4]+"\n")
                ,(sys_list[10]+"="+phn[5]+"\n")
                ,(sys_list[11]+"="+phn[6]+"\n")
                ,(sys_list[12]+"="+phn[7]+"\n")
                ,(sys_list[13]+"="+phn[8]+"\n")
                ,(sys_list[14]+"="+phn[9])};

        twrite(sys_data, sys);
    }


}
