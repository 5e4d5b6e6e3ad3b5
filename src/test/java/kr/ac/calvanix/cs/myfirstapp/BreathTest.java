/*
 * Robolectric tests that drive BreathActivity through its ActivityController and move time forward
 * by advancing the main looper's clock. Delayed posts then fire as they would on a device.
 * startSession opens a session from a "TIME" string and takes the first created player as the cue.
 * check() clicks a sound box and picks up the player that click created. The keypad timer is
 * reached either through a real SettingActivity result or through a synthetic result. After each
 * test the screen is destroyed unless the test already did so.
 */
package kr.ac.calvanix.cs.myfirstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static kr.ac.calvanix.cs.myfirstapp.TestSupport.idle;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.telephony.TelephonyManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.util.DataSource;

import java.time.Duration;
import java.util.List;

import kr.ac.calvanix.cs.myfirstapp.activity.BreathActivity;
import kr.ac.calvanix.cs.myfirstapp.activity.SettingActivity;

/** The breathing session, its sounds, timers, calls and keys. */
@RunWith(RobolectricTestRunner.class)
public class BreathTest {

    private List<MediaPlayer> players;
    private ActivityController<BreathActivity> controller;
    private BreathActivity breath;
    private MediaPlayer cue;

    @Before
    public void setUp() {
        // The tests read this list by index, in the order the screen creates players.
        // players.get(before) in check() relies on that order.
        players = TestSupport.devicePlayers();
    }

    @After
    public void close() {
        // the players are static: the screen's own close releases them
        if (breath != null && !breath.isDestroyed()) {
            controller.destroy();
        }
    }

    /** Opens the session as the launcher does; the device reports the cue sound prepared. */
    private void startSession(String time) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), BreathActivity.class).putExtra("TIME", time);
        controller = Robolectric.buildActivity(BreathActivity.class, intent).setup();
        breath = controller.get();
        // The cue is the first player the screen creates, during setup.
        cue = players.get(0);
        // Runs the pending main-looper work so the prepared report for the cue reaches the screen
        // before any assertion.
        idle();
    }

    private void seconds(int n) {
        // idleFor advances the looper clock by n seconds and runs each task that falls due, so
        // per-second timers tick n times.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(n));
    }

    private String text(int id) {
        return ((TextView) breath.findViewById(id)).getText().toString();
    }

    private int shown(int id) {
        ImageView view = breath.findViewById(id);
        // getCreatedFromResId tells which drawable resource the ImageView is showing.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    /**
     * Counts how many of the eight count images are visible. The tests expect 4, 7 and 8 in the
     * inhale, hold and exhale phases, and 3 right after setup.
     */
    private int visibleCounts() {
        int n = 0;
        for (int id : new int[]{R.id.ivCount1, R.id.ivCount2, R.id.ivCount3, R.id.ivCount4,
                R.id.ivCount5, R.id.ivCount6, R.id.ivCount7, R.id.ivCount8}) {
            n += breath.findViewById(id).getVisibility() == View.VISIBLE ? 1 : 0;
        }
        return n;
    }

    private static DataSource raw(int id) {
        // A raw resource of this package appears as a player data source in this URI form, so it
        // can be compared with getDataSource().
        return DataSource.toDataSource("android.resource://kr.ac.calvanix.cs.myfirstapp/" + id);
    }

    /** Checks a box as the user does; the device then reports its player prepared. */
    private MediaPlayer check(int box) {
        int before = players.size();
        breath.findViewById(box).performClick();
        idle();
        // The player the click created is the one appended after the earlier ones, at the old
        // size.
        return players.get(before);
    }

    @Test
    public void sessionCyclesFourSevenEightAndClosesAtZero() {
        // "010" is 0 h 10 min, or 600 s. After setup the clock already reads 0:09:59 and three
        // inhale counts remain.
        startSession("010");
        assertEquals("0:09:59", text(R.id.textView_sTime));
        assertEquals(3, visibleCounts());

        seconds(3);
        assertEquals(breath.getString(R.string.bg2), text(R.id.textView_bg));
        assertEquals(R.drawable.hold_icon, shown(R.id.ivState));
        assertEquals(R.drawable.stat1_bg, shadowOf(breath.findViewById(R.id.llMain).getBackground()).getCreatedFromResId());
        assertEquals(7, visibleCounts());
        // The short cue may already have ended when this is checked, so either state proves it was
        // started at the phase change.
        assertTrue(shadowOf(cue).getState() == State.STARTED || shadowOf(cue).getState() == State.PLAYBACK_COMPLETED);

        seconds(7);
        assertEquals(breath.getString(R.string.bg3), text(R.id.textView_bg));
        assertEquals(R.drawable.explode_icon, shown(R.id.ivState));
        assertEquals(8, visibleCounts());

        seconds(8);
        assertEquals(breath.getString(R.string.bg1), text(R.id.textView_bg));
        assertEquals(R.drawable.pumping_icon, shown(R.id.ivState));
        assertEquals(4, visibleCounts());

        // 3+7+8 = 18 s have passed since 0:09:59 (599 s left). After 580 s more, 1 s remains, so
        // the screen is not yet finishing. The next second reaches zero.
        seconds(580);
        assertFalse(breath.isFinishing());
        seconds(1);
        assertEquals("0:00:00", text(R.id.textView_sTime));
        assertTrue(breath.isFinishing());

        // as a device does: the finished screen is destroyed, and nothing of the session runs after
        controller.pause().stop().destroy();
        // Three more seconds after destroy leave the clock at zero, so no session timer is still
        // ticking.
        seconds(3);
        assertEquals("0:00:00", text(R.id.textView_sTime));
    }

    /** A Wi-Fi-only device reports no mobile network at all. */
    @Test
    public void opensOnADeviceWithoutAMobileRadio() {
        ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setNetworkInfo(ConnectivityManager.TYPE_MOBILE, null);
        startSession("010");
        assertEquals("0:09:59", text(R.id.textView_sTime));
    }

    @Test
    public void stopClosesAndTheStateCircleHidesTheIconAndMutesTheCue() {
        startSession("010");
        // Tapping the state circle hides the phase icon and swaps the circle to the blink
        // drawable.
        breath.findViewById(R.id.ivStateCircle).performClick();
        assertEquals(View.GONE, breath.findViewById(R.id.ivState).getVisibility());
        assertEquals(R.drawable.blink_btn, shown(R.id.ivStateCircle));

        seconds(3);
        assertEquals(breath.getString(R.string.bg2), text(R.id.textView_bg));
        // The phase still changes at 3 s, but the cue stays PREPARED, so it was muted rather than
        // started.
        assertEquals(State.PREPARED, shadowOf(cue).getState());

        breath.findViewById(R.id.ibStop).performClick();
        assertTrue(breath.isFinishing());
    }

    @Test
    public void asmrAndBeatsLoopWhileCheckedAndAreReleasedWhenUnchecked() {
        startSession("010");
        MediaPlayer asmr = check(R.id.checkBox_asmr);
        MediaPlayer beats = check(R.id.checkBox_beats);
        assertTrue(asmr.isPlaying() && asmr.isLooping());
        assertTrue(beats.isPlaying() && beats.isLooping());
        // The ASMR box plays the sea raw resource and the beats box plays bin.
        assertEquals(raw(R.raw.sea), shadowOf(asmr).getDataSource());
        assertEquals(raw(R.raw.bin), shadowOf(beats).getDataSource());

        breath.findViewById(R.id.checkBox_asmr).performClick();
        breath.findViewById(R.id.checkBox_beats).performClick();
        // Unchecking a box releases its player, which leaves it in the END state rather than
        // paused.
        assertEquals(State.END, shadowOf(asmr).getState());
        assertEquals(State.END, shadowOf(beats).getState());
        assertEquals(View.VISIBLE, breath.findViewById(R.id.tvAsmrEnd).getVisibility());
    }

    @Test
    public void aTimerButtonIsRefusedWhileItsBoxIsUnchecked() {
        startSession("010");
        // The beats box was never checked, so the timer button shows the error snackbar and starts
        // no screen.
        breath.findViewById(R.id.btBin).performClick();
        assertEquals(breath.getString(R.string.breath_error_msg), TestSupport.snackbar(breath));
        assertNull(shadowOf(breath).getNextStartedActivity());
    }

    @Test
    public void keypadTimerCountsDownInMinutesAndStopsItsSound() {
        // "100" is 1 h 00 min, long enough for the 12-minute sound timer below to run out first.
        startSession("100");
        MediaPlayer asmr = check(R.id.checkBox_asmr);
        breath.findViewById(R.id.btAsmr).performClick();
        Intent request = shadowOf(breath).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), request.getComponent().getClassName());

        SettingActivity setting = Robolectric.buildActivity(SettingActivity.class, request).setup().get();
        TextView shown = setting.findViewById(R.id.tvTime);
        assertEquals(setting.getString(R.string.setting_title_asmr), ((TextView) setting.findViewById(R.id.tvSetting)).getText());
        // Set with no digits typed is refused with the same time_enter message the launcher uses,
        // and the keypad stays open.
        setting.findViewById(R.id.ibSet).performClick();
        assertEquals(setting.getString(R.string.time_enter), TestSupport.snackbar(setting));
        assertFalse(setting.isFinishing());

        for (int key : new int[]{R.id.ibNum9, R.id.ibNum1, R.id.ibNum2, R.id.ibNum3}) {
            setting.findViewById(key).performClick();
        }
        // The keypad keeps only the last three digits: 9,1,2,3 leaves "123", shown as 1:23, and
        // the 9 falls off.
        assertEquals("1:23", shown.getText().toString());
        setting.findViewById(R.id.ibErase).performClick();
        // Erase drops the last digit and shifts right: "123" becomes "012", shown as 0:12.
        assertEquals("0:12", shown.getText().toString());
        setting.findViewById(R.id.ibSet).performClick();
        assertTrue(setting.isFinishing());

        // Hands the keypad's result code and intent back to the session screen, as the system
        // would on return.
        shadowOf(breath).receiveResult(request, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
        assertEquals("0:12", text(R.id.tvAsmrTime));
        seconds(60);
        // The sound timer counts whole minutes: 60 s takes 0:12 to 0:11. Eleven more minutes reach
        // 0:00, which releases the player and unchecks the box.
        assertEquals("0:11", text(R.id.tvAsmrTime));
        seconds(11 * 60);
        assertEquals("0:00", text(R.id.tvAsmrTime));
        assertEquals(State.END, shadowOf(asmr).getState());
        assertFalse(((CheckBox) breath.findViewById(R.id.checkBox_asmr)).isChecked());
    }

    /** What the keypad hands back for the ASMR timer. */
    private void setAsmrTimer(String time) {
        // result_setting 1000 marks the ASMR timer. The time uses the same three-digit H MM form
        // the keypad produces.
        shadowOf(breath).callOnActivityResult(123, Activity.RESULT_OK,
                new Intent().putExtra("result_setting", 1000).putExtra("result_time", time));
    }

    @Test
    public void aTimerCountsOnceWhenSetAgainAndNotAfterItIsStoppedOrItsScreenCloses() {
        startSession("100");
        check(R.id.checkBox_asmr);
        setAsmrTimer("002");
        seconds(30);
        // Resetting at 30 s restarts the count. Ninety seconds after the first set, only one
        // minute has been taken off, so the first countdown no longer ticks.
        setAsmrTimer("002");
        seconds(60);
        assertEquals("0:01", text(R.id.tvAsmrTime));

        // unchecked and checked again in the timer's last minute: the new sound plays on
        breath.findViewById(R.id.checkBox_asmr).performClick();
        MediaPlayer asmr = check(R.id.checkBox_asmr);
        // The timer would reach zero in this minute, yet the player created by rechecking keeps
        // playing, so the timer stops only the player it was set for.
        seconds(60);
        assertTrue(asmr.isPlaying());

        // a timer left on a closed screen stops nothing of the next session
        setAsmrTimer("001");
        controller.pause().stop().destroy();
        startSession("010");
        asmr = check(R.id.checkBox_asmr);
        seconds(60);
        assertTrue(asmr.isPlaying());
    }

    @Test
    public void aRingingCallPausesBothSoundsAndMutesTheCueUntilIdle() {
        startSession("010");
        MediaPlayer asmr = check(R.id.checkBox_asmr);
        MediaPlayer beats = check(R.id.checkBox_beats);
        TelephonyManager tm = (TelephonyManager) breath.getSystemService(Context.TELEPHONY_SERVICE);

        // A ringing call pauses both looping players rather than releasing them.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_RINGING, "1");
        assertEquals(State.PAUSED, shadowOf(asmr).getState());
        assertEquals(State.PAUSED, shadowOf(beats).getState());
        seconds(3);
        // The phase change at 3 s falls during the call, and the cue stays PREPARED, so the cue is
        // muted while ringing.
        assertEquals(State.PREPARED, shadowOf(cue).getState());

        // Returning to idle resumes both players.
        shadowOf(tm).setCallState(TelephonyManager.CALL_STATE_IDLE, null);
        assertTrue(asmr.isPlaying() && beats.isPlaying());
    }

    @Test
    public void volumeKeysAdjustTheMusicStreamAndBackCloses() {
        startSession("010");
        AudioManager am = (AudioManager) breath.getSystemService(Context.AUDIO_SERVICE);
        // Volume starts at 5, so one step up and one step down can each be seen against a known
        // value.
        am.setStreamVolume(AudioManager.STREAM_MUSIC, 5, 0);
        int volume = 5;

        breath.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertEquals(volume + 1, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        breath.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        assertEquals(volume, am.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertFalse(breath.isFinishing());

        // Back finishes the screen, while the volume keys left it open.
        breath.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(breath.isFinishing());
    }
}
