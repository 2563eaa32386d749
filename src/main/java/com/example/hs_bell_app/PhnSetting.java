/*
 * Lets the user edit the ten phone numbers kept in MainActivity's phn array and save them.
 * onCreate binds ten EditText fields, fills them from the array through the static
 * MainActivity.mContext reference, and wires the save button. On save every field is copied back
 * into the array, and then each non-empty entry must begin with "012". Only when all ten pass is
 * MainActivity.writeSys called and MainActivity reopened. The back key also returns to
 * MainActivity, without calling writeSys.
 */
package com.example.hs_bell_app;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

public class PhnSetting extends AppCompatActivity {
    /**
     * Each phnNN field is bound in onCreate to the layout view of the same id and maps to index
     * NN-1 of MainActivity's phn array, e.g. phn03 to phn[2].
     */
    EditText phn01;
    EditText phn02;
    EditText phn03;
    EditText phn04;
    EditText phn05;
    EditText phn06;
    EditText phn07;
    EditText phn08;
    EditText phn09;
    EditText phn10;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phn_setting);
        Button phnSave = findViewById(R.id.phn_save);
        phn01         = findViewById(R.id.phn01);
        phn02         = findViewById(R.id.phn02);
        phn03         = findViewById(R.id.phn03);
        phn04         = findViewById(R.id.phn04);
        phn05         = findViewById(R.id.phn05);
        phn06         = findViewById(R.id.phn06);
        phn07         = findViewById(R.id.phn07);
        phn08         = findViewById(R.id.phn08);
        phn09         = findViewById(R.id.phn09);
        phn10         = findViewById(R.id.phn10);

        // The cast needs MainActivity.mContext to hold a MainActivity instance, and the array
        // needs at least ten slots because indices 0 to 9 are read here and written on save.
        final String[] phn = ((MainActivity) MainActivity.mContext).phn;
        phn01.setText(phn[0]);
        phn02.setText(phn[1]);
        phn03.setText(phn[2]);
        phn04.setText(phn[3]);
        phn05.setText(phn[4]);
        phn06.setText(phn[5]);
        phn07.setText(phn[6]);
        phn08.setText(phn[7]);
        phn09.setText(phn[8]);
        phn10.setText(phn[9]);

        //전화번호 저장 버튼 입력 리스너
        phnSave.setOnClickListener(new View.OnClickListener() {
            // All ten fields are written into MainActivity's shared array before any check runs,
            // so the array holds the typed values even when a toast rejects the save; only the
            // writeSys call waits for every check to pass.
            @Override
            public void onClick(View view) {
                (((MainActivity)MainActivity.mContext).phn)[0] = phn01.getText().toString();
                (((MainActivity)MainActivity.mContext).phn)[1] = phn02.getText().toString();
                (((MainActivity)MainActivity.mContext).phn)[2] = phn03.getText().toString();
                (((MainActivity)MainActivity.mContext).phn)[3] = phn04.getText().toString();
                (((MainActivity)MainActivity.mContext).phn)[4] = phn05.getText().toString();
                (((MainActivity)MainActivity.mContext).phn)[5] = phn06.getText().toString();
                (((MainActivity)MainActivity.mContext).phn)[6] = phn07.getText().toString();
                (((MainActivity)MainActivity.mContext).phn)[7] = phn08.getText().toString();
                (((MainActivity)MainActivity.mContext).phn)[8] = phn09.getText().toString();
                (((MainActivity)MainActivity.mContext).phn)[9] = phn10.getText().toString();

                // Checks run field by field and stop at the first failure, so one toast appears
                // however many fields are bad. A field passes when it is empty or starts with
                // "012": "" and "0123456789" pass, while "0101234567" fails and leaves the screen
                // open.
                if (!(phn01.getText().toString().equals("")) & !(phn01.getText().toString().startsWith("012"))) {
                    Toast toast = Toast.makeText(getApplicationContext(), "012로 시작되는 번호만 등록이 가능합니다.", Toast.LENGTH_SHORT);
                    toast.show();
                }
                else if (!(phn02.getText().toString().equals("")) & !(phn02.getText().toString().startsWith("012"))) {
                    Toast toast = Toast.makeText(getApplicationContext(), "012로 시작되는 번호만 등록이 가능합니다.", Toast.LENGTH_SHORT);
                    toast.show();
                }
                else if (!(phn03.getText().toString().equals("")) & !(phn03.getText().toString().startsWith("012"))) {
                    Toast toast = Toast.makeText(getApplicationContext(), "012로 시작되는 번호만 등록이 가능합니다.", Toast.LENGTH_SHORT);
                    toast.show();
                }
                else if (!(phn04.getText().toString().equals("")) & !(phn04.getText().toString().startsWith("012"))) {
                    Toast toast = Toast.makeText(getApplicationContext(), "012로 시작되는 번호만 등록이 가능합니다.", Toast.LENGTH_SHORT);
                    toast.show();
                }
                else if (!(phn05.getText().toString().equals("")) & !(phn05.getText().toString().startsWith("012"))) {
                    Toast toast = Toast.makeText(getApplicationContext(), "012로 시작되는 번호만 등록이 가능합니다.", Toast.LENGTH_SHORT);
                    toast.show();
                }
                else if (!(phn06.getText().toString().equals("")) & !(phn06.getText().toString().startsWith("012"))) {
                    Toast toast = Toast.makeText(getApplicationContext(), "012로 시작되는 번호만 등록이 가능합니다.", Toast.LENGTH_SHORT);
                    toast.show();
                }
                else if (!(phn07.getText().toString().equals("")) & !(phn07.getText().toString().startsWith("012"))) {
                    Toast toast = Toast.makeText(getApplicationContext(), "012로 시작되는 번호만 등록이 가능합니다.", Toast.LENGTH_SHORT);
                    toast.show();
                }
                else if (!(phn08.getText().toString().equals("")) & !(phn08.getText().toString().startsWith("012"))) {
                    Toast toast = Toast.makeText(getApplicationContext(), "012로 시작되는 번호만 등록이 가능합니다.", Toast.LENGTH_SHORT);
                    toast.show();
                }
                else if (!(phn09.getText().toString().equals("")) & !(phn09.getText().toString().startsWith("012"))) {
                    Toast toast = Toast.makeText(getApplicationContext(), "012로 시작되는 번호만 등록이 가능합니다.", Toast.LENGTH_SHORT);
                    toast.show();
                }
                else if (!(phn10.getText().toString().equals("")) & !(phn10.getText().toString().startsWith("012"))) {
                    Toast toast = Toast.makeText(getApplicationContext(), "012로 시작되는 번호만 등록이 가능합니다.", Toast.LENGTH_SHORT);
                    toast.show();
                }
                else{
                    ((MainActivity)MainActivity.mContext).writeSys();
                    // finish removes this screen before MainActivity is started. SINGLE_TOP reuses
                    // a MainActivity already at the top of the task instead of creating another,
                    // and NO_HISTORY keeps the started MainActivity out of the back stack once the
                    // user leaves it.
                    finish();
                    Intent intent = new Intent(getApplicationContext(), MainActivity.class);
                    intent.setFlags(intent.FLAG_ACTIVITY_SINGLE_TOP | intent.FLAG_ACTIVITY_NO_HISTORY);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onBackPressed(){
        // super.onBackPressed finishes this activity, and MainActivity is then started with the
        // same flags as after a successful save; text typed since the last save is not copied into
        // the array.
        super.onBackPressed();
        Intent intent = new Intent(getApplicationContext(), MainActivity.class);
        intent.setFlags(intent.FLAG_ACTIVITY_SINGLE_TOP | intent.FLAG_ACTIVITY_NO_HISTORY);
        startActivity(intent);
    }
}
