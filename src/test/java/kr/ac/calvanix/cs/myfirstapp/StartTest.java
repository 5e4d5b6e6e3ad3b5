/*
 * Robolectric tests of the app's launch. On a fresh install, starting MainActivity opens
 * IntroActivity and leaves the first-run preference true, and a later start opens nothing. The
 * start button refuses an all-zero session length with a snackbar. A valid length opens
 * BreathActivity with the time padded to three digits.
 */
package kr.ac.calvanix.cs.myfirstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import kr.ac.calvanix.cs.myfirstapp.activity.BreathActivity;
import kr.ac.calvanix.cs.myfirstapp.activity.IntroActivity;
import kr.ac.calvanix.cs.myfirstapp.activity.MainActivity;
import kr.ac.calvanix.cs.myfirstapp.util.MyApp;
import kr.ac.calvanix.cs.myfirstapp.util.Preference;

/** The start, the intro on the first start only, and the entry of the session length. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void firstStartShowsTheIntroOnceAndSkipClosesIt() {
        // The rest of the test assumes the app's own Application class is running in the
        // Robolectric environment.
        assertTrue(RuntimeEnvironment.getApplication() instanceof MyApp);

        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        Intent intro = shadowOf(main).getNextStartedActivity();
        assertEquals(IntroActivity.class.getName(), intro.getComponent().getClassName());
        assertTrue(new Preference(main).getFirst());

        IntroActivity introActivity = Robolectric.buildActivity(IntroActivity.class, intro).setup().get();
        // The test passes null as the view, so the skip handler has to work without it.
        introActivity.onSkipPressed(null);
        assertTrue(introActivity.isFinishing());

        MainActivity again = Robolectric.setupActivity(MainActivity.class);
        // The first-run flag written by the first start is still set, so this second start opens
        // no intro.
        assertNull(shadowOf(again).getNextStartedActivity());
    }

    @Test
    public void sessionLengthStartsTheBreathScreenAndZeroIsRefused() {
        // Setting the flag first stops an intro from being started. Otherwise the intro intent
        // would be the next started activity, and the null check after the refused click would
        // fail.
        new Preference(RuntimeEnvironment.getApplication()).setFirst(true);
        MainActivity main = Robolectric.setupActivity(MainActivity.class);
        EditText time = main.findViewById(R.id.etTime);

        time.setText("000");
        main.findViewById(R.id.btStart).performClick();
        // TestSupport.snackbar idles the main looper before it reads the snackbar text.
        assertEquals(main.getString(R.string.time_enter), TestSupport.snackbar(main));
        assertNull(shadowOf(main).getNextStartedActivity());

        time.setText("30");
        main.findViewById(R.id.btStart).performClick();
        Intent breath = shadowOf(main).getNextStartedActivity();
        assertEquals(BreathActivity.class.getName(), breath.getComponent().getClassName());
        // The entered "30" arrives padded as "030", so the extra always carries three digits.
        assertEquals("030", breath.getStringExtra("TIME"));
    }
}
