/*
 * Stores one boolean "first" flag in the private SharedPreferences file "Preference", using the
 * context passed to the constructor rather than this activity. getFirst returns false until
 * setFirst has stored a value, and setFirst writes synchronously with commit.
 */
package kr.ac.calvanix.cs.myfirstapp.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.support.v7.app.AppCompatActivity;

public class Preference extends AppCompatActivity {

    private Context context;

    public Preference(Context context) {
        this.context = context;
    }

    public void setFirst(boolean first) {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Preference", MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putBoolean("first", first);
        editor.commit();
    }

    public boolean getFirst() {
        SharedPreferences sharedPreferences = context.getSharedPreferences("Preference", MODE_PRIVATE);
        boolean first = sharedPreferences.getBoolean("first", false);
        return first;
    }
}
