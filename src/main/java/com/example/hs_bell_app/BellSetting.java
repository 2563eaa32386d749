/*
 * Edits the bell settings held in MainActivity's fields. On creation it copies the on/off, sound
 * and vibration flags and the count and interval strings into local fields, then shows them on
 * three switches and two spinners. Listeners update only these local copies as the user changes
 * the controls. Nothing reaches MainActivity until the save button copies them back, stops
 * AlarmService if the bell is off, and has MainActivity rewrite its settings file. Save and back
 * both reopen MainActivity, and every read and write goes through its static mContext, so
 * MainActivity must have been created first.
 */
package com.example.hs_bell_app;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Spinner;
import android.widget.Switch;

import java.util.ArrayList;
import java.util.List;

public class BellSetting extends AppCompatActivity {
    /**
     * Kept so the anonymous save listener can build the service Intent against this activity.
     */
    Context bellContext;

    /**
     * Working copy of the bell on/off flag, "1" or "0", written back to MainActivity.bell only
     * when save is pressed.
     */
    String bellcheck;
    /**
     * Working copy of the count as the text of a spinner item, for example "5", seeded from
     * MainActivity.b_count.
     */
    String bellcountselected;
    /**
     * Working copy of the interval as the text of a spinner item, seeded from
     * MainActivity.b_interval.
     */
    String bellinteselected;

    /**
     * Working copies of the sound and vibration flags: "1" when the switch is checked and "0"
     * otherwise.
     */
    String bellsoundcheck;
    String bellvibecheck;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bell_setting);

        bellContext=this;
        Switch bellonoff = findViewById(R.id.bell_onoff);//스위치 객체 받아오는거
        Switch bellsoundonoff = findViewById(R.id.bell_sound_onoff);//스위치 객체 받아오는거
        Switch bellvibeonoff = findViewById(R.id.bell_vibe_onoff);//스위치 객체 받아오는거
        final Spinner spinner_bell_count = findViewById(R.id.spinner_bell_count);//스피너 객체 받아오는거
        final Spinner spinner_bell_inte = findViewById(R.id.spinner_bell_inte);//스피너 객체 받아오는거

        Button btn_bell_sav = findViewById(R.id.bell_save);



        //기존 데이터 가져와서 뿌리기==================================================================
        if(((MainActivity) MainActivity.mContext).bell.equals("1")) {
            bellonoff.setChecked(true);
            bellcheck="1";//기존값
        }
        else {
            // Any stored value other than exactly "1", including the empty string MainActivity
            // starts its fields with, lands here and shows the switch as off.
            bellonoff.setChecked(false);
            bellcheck="0";
        }
        //자릿수, 시간 초기값 선언==============================================================================================
        bellcountselected=((MainActivity) MainActivity.mContext).b_count;//초기값 세팅
        // The count and interval are taken as stored strings; whether they match a spinner item is
        // only checked further down.
        Log.d("son", "bellcountselected: "+bellcountselected);
        bellinteselected=((MainActivity) MainActivity.mContext).b_interval;//초기값 세팅
        Log.d("son", "bellinteselected: "+bellinteselected);

        //소리
        if(((MainActivity) MainActivity.mContext).b_sound.equals("1")) {
            bellsoundonoff.setChecked(true);
            bellsoundcheck="1";//기존값
        }
        else {
            bellsoundonoff.setChecked(false);
            bellsoundcheck="0";
        }
        //진동
        if(((MainActivity) MainActivity.mContext).b_vibes.equals("1")) {
            bellvibeonoff.setChecked(true);
            bellvibecheck="1";//기존값
        }
        else {
            bellvibeonoff.setChecked(false);
            bellvibecheck="0";
        }

        //스위치 알람
        bellonoff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Each switch listener changes only its working copy, so MainActivity sees the new
                // state only after save.
                if(isChecked) {
                    bellcheck="1";//체크되었을때
                } else {
                    bellcheck="0";//체크 해제되었을때
                }
            }
        });
        //스위치 소리
        bellsoundonoff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    bellsoundcheck="1";//체크되었을때
                } else {
                    bellsoundcheck="0";//체크 해제되었을때
                }
            }
        });
        //스위치 진동
        bellvibeonoff.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked) {
                    bellvibecheck="1";//체크되었을때
                } else {
                    bellvibecheck="0";//체크 해제되었을때
                }
            }
        });

        //자릿수 선언 및 뿌리기
        List<String> items_bc = new ArrayList<String>();
        // The allowed counts in display order; each item's position is the index that setSelection
        // uses below.
        items_bc.add("3");
        items_bc.add("5");
        items_bc.add("10");
        items_bc.add("15");
        items_bc.add("30");

        // The adapter shows the strings themselves, so the text the user picks is the same text
        // that is later saved.
        ArrayAdapter<String> spinnerAdapter_bc = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items_bc);
        spinnerAdapter_bc.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_bell_count.setAdapter(spinnerAdapter_bc);

        // Maps the stored count to its list position, for example "10" to 2; a value not in the
        // list, such as "", sets no selection here.
        if(bellcountselected.equals("3")) {//string을 ==이용해서 비교를 하면 안되고 equals 이용해서 비교해야함(스트링타입만)
            spinner_bell_count.setSelection(0);
        }else if(bellcountselected.equals("5")) {
            spinner_bell_count.setSelection(1);
        }else if(bellcountselected.equals("10")) {
            spinner_bell_count.setSelection(2);
        }else if(bellcountselected.equals("15")) {
            spinner_bell_count.setSelection(3);
        }else if(bellcountselected.equals("30")) {
            spinner_bell_count.setSelection(4);
        }

        spinner_bell_count.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Reads back the text of the chosen item, so the working copy is one of the five
                // list strings.
                bellcountselected = String.valueOf(spinner_bell_count.getItemAtPosition(position));
                Log.d("son", bellcountselected+"이/가 선택되었습니다.");
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        }); //spinner_bell_count.setOnItemSelectedListener


        //시간 선언 및 뿌리기
        List<String> items_bi = new ArrayList<String>();
        // The allowed intervals, mapped to positions the same way as the counts, for example "5"
        // to position 3.
        items_bi.add("1");
        items_bi.add("2");
        items_bi.add("3");
        items_bi.add("5");
        items_bi.add("10");

        ArrayAdapter<String> spinnerAdapter_bi = new ArrayAdapter<String>(this, android.R.layout.simple_spinner_item, items_bi);
        spinnerAdapter_bi.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner_bell_inte.setAdapter(spinnerAdapter_bi);

        if(bellinteselected.equals("1")) {///string을 ==이용해서 비교를 하면 안되고 equals 이용해서 비교해야함(스트링타입만)
            spinner_bell_inte.setSelection(0);
        }else if(bellinteselected.equals("2")) {
            spinner_bell_inte.setSelection(1);
        }else if(bellinteselected.equals("3")) {
            spinner_bell_inte.setSelection(2);
        }else if(bellinteselected.equals("5")) {
            spinner_bell_inte.setSelection(3);
        }else if(bellinteselected.equals("10")) {
            spinner_bell_inte.setSelection(4);
        }

        spinner_bell_inte.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                bellinteselected = String.valueOf(spinner_bell_inte.getItemAtPosition(position));//스트링 타입으로 변환
                Log.d("son", bellinteselected+"이/가 선택되었습니다.");
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        }); //spinner_bell_inte.setOnItemSelectedListener



        btn_bell_sav.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                ((MainActivity) MainActivity.mContext).bell = bellcheck;
                ((MainActivity) MainActivity.mContext).b_count = bellcountselected;
                ((MainActivity) MainActivity.mContext).b_interval = bellinteselected;

                //소리진동추가 ============================
                ((MainActivity) MainActivity.mContext).b_sound = bellsoundcheck;
                ((MainActivity) MainActivity.mContext).b_vibes = bellvibecheck;

                // Stops AlarmService when the bell is saved as off; turning the bell on starts
                // nothing here.
                if(bellcheck=="0") {
                    Intent bell_service = new Intent(bellContext, AlarmService.class);
                    stopService(bell_service);
                }

                //sys파일 수정
                ((MainActivity) MainActivity.mContext).writeSys();
                // By this point writeSys has already put the new values in the file. This activity
                // then closes and starts MainActivity again, and NO_HISTORY keeps that instance
                // off the back stack once the user leaves it.
                finish();
                Intent cancel_intent = new Intent(getApplicationContext(), MainActivity.class);
                cancel_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
                startActivity(cancel_intent);
            }
        });

    }

    @Override
    public void onBackPressed() {//백버튼 intent설정
        // Back discards unsaved changes, because the working copies are never copied to
        // MainActivity on this path. MainActivity is started again because its menu button
        // finished it before opening this screen.
        super.onBackPressed();
        Intent cancel_intent = new Intent(getApplicationContext(), MainActivity.class);
        cancel_intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(cancel_intent);
    }
}
