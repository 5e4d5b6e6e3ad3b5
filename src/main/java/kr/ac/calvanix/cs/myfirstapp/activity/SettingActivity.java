/*
 * Collects a three-digit time on an on-screen keypad for one of two modes and returns it to the
 * caller. The mode comes from the "setting" extra: 1000 or 1001. onClick handles every keypad and
 * control button by view id. Digits shift in from the right, erase shifts the digits right, and
 * set returns "result_time" plus "result_setting" with RESULT_OK.
 */
package kr.ac.calvanix.cs.myfirstapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import kr.ac.calvanix.cs.myfirstapp.R;

public class SettingActivity extends AppCompatActivity{
    private static String TAG ="SettingActivity";

    private TextView timeView;
    private TextView titleView;
    private LinearLayout mainLayout;

    private boolean isAsmr=false;
    private boolean isBin=false;

    /**
     * Always exactly three digit characters, starting at "000"; the display and parseInt both
     * depend on that length.
     */
    private String enteredTime = "000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);
        getSupportActionBar().hide();

        mainLayout = findViewById(R.id.llMain);
        timeView = findViewById(R.id.tvTime);
        titleView = findViewById(R.id.tvSetting);

        // 1000 selects one mode and 1001 the other; any other value leaves both flags false and
        // shows an error.
        int i = getIntent().getExtras().getInt("setting");
        if(i==1000){
            titleView.setText(getString(R.string.setting_title_asmr));
            isAsmr=true;
        }else if(i==1001){
            titleView.setText(getString(R.string.setting_title_bin));
            isBin=true;
        }else {
            Snackbar.make(mainLayout,"error, try again", Snackbar.LENGTH_SHORT).show();
        }
    }

    public void onClick(View view){
        switch (view.getId()){
            case R.id.ibNum0:
            case R.id.ibNum1:
            case R.id.ibNum2:
            case R.id.ibNum3:
            case R.id.ibNum4:
            case R.id.ibNum5:
            case R.id.ibNum6:
            case R.id.ibNum7:
            case R.id.ibNum8:
            case R.id.ibNum9:
                // The button's tag is appended as one digit and the oldest digit is dropped: "012"
                // plus "5" gives "0125", which becomes "125".
                String tag = (String) view.getTag();
                enteredTime += tag;
                if(enteredTime.length()==4) enteredTime = enteredTime.substring(1);
                // The time1_1 format receives the three digits as separate characters.
                timeView.setText(String.format(
                        getString(R.string.time1_1),
                        enteredTime.charAt(0),
                        enteredTime.charAt(1),
                        enteredTime.charAt(2)
                ));
                break;
            case R.id.ibErase:
                // Drops the last digit and pads with a leading zero: "125" becomes "012".
                enteredTime = "0" + enteredTime.substring(0,2);
                timeView.setText(String.format(
                        getString(R.string.time1_1),
                        enteredTime.charAt(0),
                        enteredTime.charAt(1),
                        enteredTime.charAt(2)
                ));
                break;
            case R.id.ibBack:
                finish();
                break;
            case R.id.ibSet:
                // "000" parses to 0, so the user is asked for a time and nothing is returned.
                if(Integer.parseInt(enteredTime)==0) Snackbar.make(mainLayout,getString(R.string.time_enter), Snackbar.LENGTH_SHORT).show();
                else {
                    Intent intent = new Intent();
                    intent.putExtra("result_time", enteredTime);
                    if (isAsmr) {
                        intent.putExtra("result_setting", 1000);
                    } else if (isBin) {
                        intent.putExtra("result_setting", 1001);
                    } else {
                        Snackbar.make(mainLayout, "error, try again", Snackbar.LENGTH_SHORT).show();
                    }

                    setResult(RESULT_OK, intent);
                    finish();
                }
                break;
        }
    }
}
