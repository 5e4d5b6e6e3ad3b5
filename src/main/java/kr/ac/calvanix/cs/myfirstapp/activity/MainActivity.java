/*
 * Launcher screen. On the first create, while the Preference flag is still false, it sets the flag
 * and opens IntroActivity. A click pads the typed session length to the three-digit form and hands
 * it to BreathActivity as the "TIME" string extra, or shows a snackbar instead when the value is
 * zero.
 */
package kr.ac.calvanix.cs.myfirstapp.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;

import kr.ac.calvanix.cs.myfirstapp.R;
import kr.ac.calvanix.cs.myfirstapp.util.Preference;

/**
 * The launcher. The first start shows the intro once; the session length is entered here and
 * handed to BreathActivity.
 */
public class MainActivity extends AppCompatActivity {

    private LinearLayout mainLayout;
    private EditText timeEdit;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_main);
        getSupportActionBar().hide();

        mainLayout = findViewById(R.id.llMain);
        timeEdit = findViewById(R.id.etTime);

        Preference preference = new Preference(this);
        // The flag is set before the intro starts, so every later create sees true and the intro
        // opens only on the first run.
        if (!preference.getFirst()) {
            preference.setFirst(true);
            startActivity(new Intent(this, IntroActivity.class));
        }
    }

    public void onClick(View view) {
        // The three-digit H MM form of SettingActivity's keypad: "30" becomes "030", 30 minutes.
        String time = ("000" + timeEdit.getText()).substring(timeEdit.length());
        // An empty field gives "000" and "00" gives "000", both parsing to 0, so this branch asks
        // for a time instead of starting a zero-length session.
        if (Integer.parseInt(time) == 0) {
            Snackbar.make(mainLayout, getString(R.string.time_enter), Snackbar.LENGTH_SHORT).show();
        } else {
            Intent intent = new Intent(this, BreathActivity.class);
            // The padded string is passed, not the parsed number, so the session screen receives
            // the same "H MM" digits that were typed.
            intent.putExtra("TIME", time);
            startActivity(intent);
        }
    }
}
