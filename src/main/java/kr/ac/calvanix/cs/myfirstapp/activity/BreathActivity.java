/*
 * Runs a timed breathing session screen. A handler ticks once a second, lowers a session countdown
 * kept in a Calendar, and steps through three breathing phases of 4, 7 and 8 ticks, hiding one
 * count image per tick and playing a cue at each phase change. Two optional looping players, one
 * for background music chosen by display name and one for a bundled beats track, are switched by
 * check boxes and each can get its own minute countdown on the same handler. The session starts
 * from the cue player's prepared callback, and it ends at zero, on the stop button or in
 * onDestroy. A phone listener pauses the background players while ringing, and display names for
 * music come from built-in entries plus .ogg files matched against database rows.
 */
package kr.ac.calvanix.cs.myfirstapp.activity;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v7.app.AppCompatActivity;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.io.File;
import java.io.FilenameFilter;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;

import kr.ac.calvanix.cs.myfirstapp.R;
import kr.ac.calvanix.cs.myfirstapp.data.ListData;
import kr.ac.calvanix.cs.myfirstapp.data.UtilData;
import kr.ac.calvanix.cs.myfirstapp.db.SelectListDB;
import kr.ac.calvanix.cs.myfirstapp.util.DatabaseHelper;

/**
 * State is split between static fields, which are shared by every instance of this screen, and
 * per-instance views, flags and calendars.
 */
public class BreathActivity extends AppCompatActivity {

    private static String logTag = "BreathActivity";
    /**
     * Maps the display name shown on the music button to the file name passed to
     * createMusicPlayer. It is static, so entries put by one screen remain for the next. A later
     * put with the same display name replaces the earlier value, and getMapAsmr returns this same
     * map.
     */
    private static HashMap<String, String> musicFiles = new HashMap<>();

    /**
     * Set while the phone rings and cleared when the call state returns to idle. The session tick
     * reads it to keep the phase cue silent during ringing.
     */
    private static boolean isInCall = false;

    private TextView binSettingView,binTimeView,binEndView,asmrSettingView,asmrTimeView,asmrEndView,sessionTimeView,bgTextView;

    private Button asmrButton, binButton,asmrMusicButton;
    private CheckBox asmrCheckBox, beatsCheckBox;

    /**
     * Raw TIME extra: its first character is read as hours and the next two as minutes.
     */
    private String timeString;

    /**
     * asmrPlayer loops the chosen music, beatsPlayer loops the bundled beats track, and holdPlayer
     * plays the cue at phase changes. They are static, so getMp_asmr can hand out the current
     * music player.
     */
    private static MediaPlayer asmrPlayer,beatsPlayer, holdPlayer;

    /**
     * Each flag lets its own tick post the next one. They start true, so the first tick of a timer
     * continues the chain without a separate start call.
     */
    private boolean isSessionTimerRunning = true,isAsmrTimerRunning = true,isBinTimerRunning = true;

    /**
     * Only the hour, minute and second fields serve as countdown values; the date fields are set
     * to zero on every update.
     */
    private Calendar sessionCalendar,asmrTimerCalendar,binTimerCalendar;

    private LinearLayout mainLayout;

    private DatabaseHelper dbHelper;

    private ImageView countImage1,countImage2,countImage3,countImage4,countImage5,countImage6,countImage7,countImage8;
    private ImageView stateView,stateCircleView;

    /**
     * breathPhase is 1, 2 or 3, and phaseCountdown is the ticks left in that phase, which also
     * indexes the last visible count image. The start values match phase 1 with four counts.
     */
    private int breathPhase = 1, phaseCountdown = 4;

    /**
     * Holds countImage1 to countImage8 in order, so index n-1 is the nth count image.
     */
    private ArrayList<ImageView> countImages;
    /**
     * Set when the user hides the state icon through the circle. While it is set, phase changes
     * neither swap the icon nor play the cue.
     */
    private boolean isStateHidden = false;

    /**
     * Pauses both background players when the phone rings and starts them again when the line goes
     * idle. The off-hook state has no case, so an answered call keeps them paused until it ends.
     * holdPlayer is not touched here; the tick skips the cue through isInCall.
     */
    private PhoneStateListener phoneStateListener = new PhoneStateListener() {
        @Override
        public void onCallStateChanged(int state, String incomingNumber) {
            switch (state) {
                case TelephonyManager.CALL_STATE_RINGING:
                    if (asmrPlayer != null) {
                        asmrPlayer.pause();
                    }
                    if (beatsPlayer != null) {
                        beatsPlayer.pause();
                    }
                    isInCall = true;
                    break;

                case TelephonyManager.CALL_STATE_IDLE:
                    if (asmrPlayer != null) {
                        asmrPlayer.start();
                    }
                    if (beatsPlayer != null) {
                        beatsPlayer.start();
                    }
                    isInCall = false;
                    break;
            }
        }
    };

    /**
     * A single handler drives every timer. what 100 is the one-second session tick, 200 and 300
     * are the ASMR and beats minute ticks, and 5687 carries a music list. Each tick posts its
     * successor first, so a running timer exists only as a message in the queue.
     */
    private Handler timerHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {

            switch (msg.what) {
                case 100:

                    // The next tick is queued before this one is handled. A stop call only clears
                    // the flag, so a tick already queued still arrives, unless the screen is
                    // destroyed first, and counts down once more; it just doesn't queue another.
                    if (isSessionTimerRunning) {
                        sendEmptyMessageDelayed(100,1000);
                    }

                    // Converts the countdown to total seconds and subtracts one. Passing that
                    // total as the seconds field lets the lenient calendar normalise it back into
                    // hours, minutes and seconds. Example: 1:30:00 gives 5400 - 1 = 5399, which is
                    // shown as 1:29:59.
                    int timer = sessionCalendar.get(Calendar.SECOND) + (sessionCalendar.get(Calendar.MINUTE) * 60)
                            + (sessionCalendar.get(Calendar.HOUR) * 3600) - 1;

                    sessionCalendar.set(0,0,0,0,0,timer);

                    sessionTimeView.setText(String.format(getString(R.string.time3),
                            sessionCalendar.get(Calendar.HOUR), sessionCalendar.get(Calendar.MINUTE),sessionCalendar.get(Calendar.SECOND)));

                    // The session has reached zero, so the tick already queued is dropped, the
                    // cue and both background players are released and the screen closes.
                    if (timer == 0) {
                        removeMessages(100);
                        if (asmrPlayer != null) {
                            asmrPlayer.release();
                            asmrPlayer = null;
                        }

                        if (beatsPlayer!= null) {
                            beatsPlayer.release();
                            beatsPlayer = null;
                        }

                        holdPlayer.release();
                        holdPlayer = null;
                        finish();

                    } else {
                        // Hides the highest visible count image, then decrements. Example for
                        // phase 1: counts 4, 3, 2, 1 hide images 4, 3, 2, 1 over four ticks, and
                        // once the count reaches 0 the switch below starts the next phase.
                        ImageView countImage = countImages.get(phaseCountdown-1);
                        countImage.setVisibility(View.GONE);

                        phaseCountdown -= 1;

                        if (phaseCountdown == 0) {
                            // Phases cycle 1 to 2 to 3 and back to 1, with 7, 8 and 4 counts. Each
                            // transition resets the background and text and makes visible the
                            // images the new count will hide one by one. The cue and the icon
                            // change only while the icon is shown and no call is ringing, while
                            // the background always changes.
                            switch(breathPhase) {
                                case 1:
                                    if (timer != 0) {
                                        if (!isStateHidden && !isInCall) {
                                            holdPlayer.start();
                                            stateView.setImageResource(R.drawable.hold_icon);
                                        }
                                        phaseCountdown = 7;
                                        breathPhase = 2;

                                        mainLayout.setBackgroundResource(R.drawable.stat1_bg);
                                        bgTextView.setText(getString(R.string.bg2));

                                        countImage1.setVisibility(View.VISIBLE);
                                        countImage2.setVisibility(View.VISIBLE);
                                        countImage3.setVisibility(View.VISIBLE);
                                        countImage4.setVisibility(View.VISIBLE);
                                        countImage5.setVisibility(View.VISIBLE);
                                        countImage6.setVisibility(View.VISIBLE);
                                        countImage7.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                case 2:
                                    if (timer != 0) {
                                        if (!isStateHidden && !isInCall) {
                                            holdPlayer.start();
                                            stateView.setImageResource(R.drawable.explode_icon);
                                        }
                                        phaseCountdown = 8;
                                        breathPhase = 3;
                                        mainLayout.setBackgroundResource(R.drawable.stat3);
                                        bgTextView.setText(getString(R.string.bg3));

                                        countImage1.setVisibility(View.VISIBLE);
                                        countImage2.setVisibility(View.VISIBLE);
                                        countImage3.setVisibility(View.VISIBLE);
                                        countImage4.setVisibility(View.VISIBLE);
                                        countImage5.setVisibility(View.VISIBLE);
                                        countImage6.setVisibility(View.VISIBLE);
                                        countImage7.setVisibility(View.VISIBLE);
                                        countImage8.setVisibility(View.VISIBLE);
                                    }
                                    break;
                                case 3:
                                    if (timer != 0) {
                                        if (!isStateHidden && !isInCall) {
                                            holdPlayer.start();
                                            stateView.setImageResource(R.drawable.pumping_icon);
                                        }
                                        phaseCountdown = 4;
                                        breathPhase = 1;
                                        mainLayout.setBackgroundResource(R.drawable.stat2_bg);
                                        bgTextView.setText(getString(R.string.bg1));

                                        countImage1.setVisibility(View.VISIBLE);
                                        countImage2.setVisibility(View.VISIBLE);
                                        countImage3.setVisibility(View.VISIBLE);
                                        countImage4.setVisibility(View.VISIBLE);

                                    }
                                    break;
                            }
                        }
                    }

                    break;
                case 200:
                    if (isAsmrTimerRunning) {
                        sendEmptyMessageDelayed(200, 60000);
                    }

                    // Uses the same normalisation in minutes. Example: 1:05 gives 65 - 1 = 64,
                    // which is shown as 1:04. The first ASMR tick arrives one minute after
                    // startAsmrTimer.
                    int asmrMinutes = asmrTimerCalendar.get(Calendar.MINUTE) + (asmrTimerCalendar.get(Calendar.HOUR) * 60) - 1;
                    asmrTimerCalendar.set(0,0,0,0,asmrMinutes,0);

                    asmrTimeView.setText(String.format(getString(R.string.setting_time),
                            asmrTimerCalendar.get(Calendar.HOUR),asmrTimerCalendar.get(Calendar.MINUTE)));
                    // At zero the music ends for good: the player is released, the box is
                    // unticked, and stopAsmrTimer swaps the countdown text for the end text.
                    if (asmrMinutes == 0) {
                        if (asmrPlayer != null) {
                            asmrPlayer.release();
                            asmrPlayer = null;
                        }
                        asmrCheckBox.setChecked(false);
                        stopAsmrTimer();
                    }
                    break;
                case 300:
                    if (isBinTimerRunning) {
                        sendEmptyMessageDelayed(300, 60000);
                    }

                    // Mirrors the ASMR minute count for the beats track. At zero the beats player
                    // is released and its box is unticked.
                    int binMinutes = binTimerCalendar.get(Calendar.MINUTE) + (binTimerCalendar.get(Calendar.HOUR) * 60) - 1;
                    binTimerCalendar.set(0,0,0,0,binMinutes,0);

                    binTimeView.setText(String.format(getString(R.string.setting_time),
                            binTimerCalendar.get(Calendar.HOUR),binTimerCalendar.get(Calendar.MINUTE)));
                    if (binMinutes == 0) {
                        if (beatsPlayer != null) {
                            beatsPlayer.release();
                            beatsPlayer = null;
                        }
                        beatsCheckBox.setChecked(false);
                        stopBinTimer();
                    }
                    break;
                case 5687:
                    // obj is cast to a list of ListData rows. matchMusicFiles then adds a display
                    // name for each .ogg file in the music folder whose stem matches a row.
                    ArrayList nList = (ArrayList)msg.obj;
                    matchMusicFiles(listMusicFiles(),nList);
                    break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_breath);

        getSupportActionBar().hide();

        // bindViews parses the session time and creates holdPlayer, whose prepared callback starts
        // the session tick. Both must exist before any tick runs.
        bindViews();

        // 전화가 왔을 때
        TelephonyManager tm = (TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
        // The listener stays registered until onDestroy unregisters it with LISTEN_NONE.
        tm.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);

        // Online, the row lookup goes to a SelectListDB task that is given timerHandler, and the
        // handler's 5687 case matches the list it receives. Offline, loadMusicFiles reads rows
        // from the local database directly. In both paths, names are added only for .ogg files
        // present in the music folder.
        if (isNetworkAvailable()) {
            SelectListDB selectListDB = new SelectListDB(BreathActivity.this, timerHandler);
            selectListDB.execute();
        } else {
            loadMusicFiles(listMusicFiles());
        }
    }

    /**
     * This counts a network as available if either the mobile or the Wi-Fi connection is connected
     * or connecting. A device without a mobile radio reports no info for that network type.
     */
    private Boolean isNetworkAvailable() {
        ConnectivityManager connectivityManager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo mobileInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        NetworkInfo wifiInfo = connectivityManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        boolean mobile = mobileInfo != null && mobileInfo.isConnectedOrConnecting();
        boolean wifi = wifiInfo != null && wifiInfo.isConnectedOrConnecting();

        if (mobile || wifi) {
            return true;
        } else {
            return false;
        }
    }

    // 화면 복귀 시 음악 재생
    @Override
    protected void onResume() {
        // Only the music player is restarted on return; the beats player is left in whatever state
        // it was. The null check covers an unticked box or a released player.
        super.onResume();
        if (asmrPlayer != null) {
            asmrPlayer.start();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // No tick of this screen's timers runs after it, and it stops listening for calls.
        timerHandler.removeCallbacksAndMessages(null);
        ((TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE)).listen(phoneStateListener, PhoneStateListener.LISTEN_NONE);
        // The players are static, so releasing them and setting them to null keeps the null checks
        // elsewhere from reaching a released player.
        if (holdPlayer != null) {
            holdPlayer.release();
            holdPlayer = null;
        }
        if (asmrPlayer != null) {
            asmrPlayer.release(); // 여기서 mediaplayer 자원을 해제한다.
            asmrPlayer = null;
        }

        if (beatsPlayer != null) {
            beatsPlayer.release();
            beatsPlayer = null;
        }

        // This only clears the session flag; the queue was already emptied above.
        stopSessionTimer();
    }

    /**
     * Returns the shared music player, which is null when the box is unticked or after release.
     */
    public static MediaPlayer getMp_asmr() {
        return asmrPlayer;
    }

    /**
     * Turns a file name from musicFiles into a looping player. The == tests compare references.
     * The five built-in values were stored as these same string literals, which Java interns, so
     * they select a bundled raw resource. Names read from rows are separate objects and take the
     * file branch, which loads the music path plus the name plus .ogg and prepares synchronously.
     * On an IOException a snackbar appears and the unprepared player is still returned.
     */
    private MediaPlayer createMusicPlayer(String mPath) {

        MediaPlayer mPlayer;

        if (mPath == "sea") {
            mPlayer = MediaPlayer.create(getBaseContext(), R.raw.sea);
        }else if (mPath == "rain") {
            mPlayer = MediaPlayer.create(getBaseContext(), R.raw.rain);
        }else if (mPath == "car") {
            mPlayer = MediaPlayer.create(getBaseContext(), R.raw.car);
        }else if (mPath == "plain") {
            mPlayer = MediaPlayer.create(getBaseContext(), R.raw.plain);
        }else if (mPath == "snow") {
            mPlayer = MediaPlayer.create(getBaseContext(), R.raw.snow);
        } else {
            mPlayer = new MediaPlayer();
            try {
                mPlayer.setDataSource(new UtilData(this).getMusicPath()+mPath+".ogg");
                mPlayer.prepare();
            } catch (IOException e) {
                e.printStackTrace();
                Snackbar.make(mainLayout,getString(R.string.music_select_error),Snackbar.LENGTH_SHORT).show();
            }
        }

        // 음악을 반복하기 위해서는 다음과 같이 설정한다.
        mPlayer.setLooping(true);

        return mPlayer;
    }

    /**
     * Creates the bundled beats track with MediaPlayer.create and sets it to loop.
     */
    private MediaPlayer createBinPlayer(){
        MediaPlayer mPlayer;
        mPlayer = MediaPlayer.create(getBaseContext(), R.raw.bin);
        mPlayer.setLooping(true);
        return mPlayer;
    }

    /**
     * Click handler for the stop button, the music button and both check boxes, routed by view id.
     * Each check box creates its player lazily when it has none, and releases it when unticked,
     * which also ends that player's minute timer.
     */
    public void onClick(View view) {

        switch (view.getId()) {
            // Stopping clears the session flag and finishes the screen. onDestroy then drops
            // queued ticks and releases the remaining players.
            case R.id.ibStop :
                if (asmrPlayer != null) {
                    asmrPlayer.release();
                    asmrPlayer = null;
                }
                if (beatsPlayer!= null) {
                    beatsPlayer.release();
                }
                stopSessionTimer();
                finish();
                break;

            case R.id.checkBox_asmr:
                if (asmrPlayer == null) {
                    // The button text is the display name, which musicFiles maps to the file name.
                    asmrPlayer = createMusicPlayer(musicFiles.get(asmrMusicButton.getText().toString()));
                }
                if (((CheckBox) view).isChecked()) {
                    // Playback starts from the prepared callback rather than right away.
                    asmrPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            asmrPlayer.start();
                        }
                    });
                } else {
                    if (asmrPlayer != null) {
                        asmrPlayer.release();
                        asmrPlayer = null;
                        stopAsmrTimer();
                    }
                }
                break;
            // MusicActivity receives the current name and answers under request code 555, which is
            // handled in onActivityResult.
            case R.id.button_asmr:
                Intent intent = new Intent(BreathActivity.this, MusicActivity.class);
                intent.putExtra("setting_music", asmrMusicButton.getText().toString());
                startActivityForResult(intent, 555);
                break;

            case R.id.checkBox_beats:
                if (beatsPlayer == null) {
                    beatsPlayer = createBinPlayer();
                }
                if (((CheckBox) view).isChecked()) {
                    beatsPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                        @Override
                        public void onPrepared(MediaPlayer mediaPlayer) {
                            beatsPlayer.start();
                        }
                    });
                } else {
                    if (beatsPlayer != null) {
                        beatsPlayer.release();
                        beatsPlayer = null;
                        stopBinTimer();
                    }
                }
                break;
        }
    }

    /**
     * Reads every row from the local database. For each .ogg file in the music folder, it maps the
     * display name of every row whose file name equals the file's stem; for example, rain2.ogg has
     * the stem rain2. The filter guarantees a dot, so lastIndexOf never returns -1 here. A null
     * array adds nothing.
     */
    private void loadMusicFiles(final File[] mList) {
        ArrayList<ListData> list;

        list = dbHelper.selectAll();

        if (mList != null) {
            for (File file : mList) {
                String fileName = file.getName();
                int pos = fileName.lastIndexOf(".");
                String fileNameWithoutExtension = fileName.substring(0, pos);

                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j).getFileName().equals(fileNameWithoutExtension)) {
                        musicFiles.put(list.get(j).getName(), list.get(j).getFileName());
                    }
                }

            }//반복문
        }//null검사
    }

    /**
     * Uses the same matching as loadMusicFiles, but the rows come from the handler message instead
     * of a database read.
     */
    private void matchMusicFiles(final File[] mList, ArrayList<ListData> list) {
        if (mList != null) {
            for (File file : mList) {
                String fileName = file.getName();
                int pos = fileName.lastIndexOf(".");
                String fileNameWithoutExtension = fileName.substring(0, pos);

                for (int j = 0; j < list.size(); j++) {
                    if (list.get(j).getFileName().equals(fileNameWithoutExtension)) {
                        musicFiles.put(list.get(j).getName(), list.get(j).getFileName());
                    }
                }

            }//반복문
        }//null검사
    }

    /**
     * listFiles returns null when the path is not a readable directory; both callers test for that
     * case.
     */
    private File[] listMusicFiles() {
        File mPathList = new File(new UtilData(this).getMusicPath());
        final File[] mFileList = mPathList.listFiles(new FilenameFilter() {
            @Override
            public boolean accept(File mFile, String mName) {
                return mName.endsWith(".ogg"); // 확장자가 ogg인 것들만 보여준다.
            }
        });
        return mFileList;
    }

    /**
     * The first tick is posted with no delay, so the shown time drops by one second at once.
     * handleMessage posts every later tick.
     */
    private void startSessionTimer() {
        Message message = timerHandler.obtainMessage(100);
        message.sendToTarget();
        isSessionTimerRunning = true;
    }

    /**
     * The first ASMR tick comes one minute after the start. After that, handleMessage re-posts
     * itself while the flag stays true. A tick of a timer set before is dropped, so one count runs.
     */
    private void startAsmrTimer() {
        timerHandler.removeMessages(200);
        int delay = 60000; // one minute
        Message message = timerHandler.obtainMessage(200);
        timerHandler.sendMessageDelayed(message, delay);
        isAsmrTimerRunning = true;
    }

    /**
     * Works like startAsmrTimer, but for what 300, the beats countdown.
     */
    private void startBinTimer() {
        timerHandler.removeMessages(300);
        int delay = 60000; // one minute
        Message message = timerHandler.obtainMessage(300);
        timerHandler.sendMessageDelayed(message, delay);
        isBinTimerRunning = true;
    }

    /**
     * Unlike the other two stop methods, this leaves the queue and the views alone.
     */
    private void stopSessionTimer() {
        isSessionTimerRunning = false;

    }

    /**
     * Clearing the flag stops any re-posting, and the tick already queued is dropped. The end text
     * replaces the countdown and setting texts.
     */
    private void stopAsmrTimer() {
        isAsmrTimerRunning = false;
        timerHandler.removeMessages(200);
        asmrEndView.setVisibility(View.VISIBLE);
        asmrTimeView.setVisibility(View.GONE);
        asmrSettingView.setVisibility(View.GONE);

    }

    /**
     * Works like stopAsmrTimer, but for the beats countdown and its texts.
     */
    private void stopBinTimer() {
        isBinTimerRunning = false;
        timerHandler.removeMessages(300);
        binEndView.setVisibility(View.VISIBLE);
        binTimeView.setVisibility(View.GONE);
        binSettingView.setVisibility(View.GONE);
    }

    private void bindViews() {
        // Fresh calendars; only their time fields are set later, from the TIME extra and from
        // setting results.
        sessionCalendar = new GregorianCalendar();
        asmrTimerCalendar = new GregorianCalendar();
        binTimerCalendar = new GregorianCalendar();
        asmrMusicButton = findViewById(R.id.button_asmr);
        sessionTimeView = findViewById(R.id.textView_sTime);
        asmrCheckBox = findViewById(R.id.checkBox_asmr);
        beatsCheckBox = findViewById(R.id.checkBox_beats);
        mainLayout = findViewById(R.id.llMain);
        bgTextView = findViewById(R.id.textView_bg);

        asmrButton = findViewById(R.id.btAsmr);
        binButton = findViewById(R.id.btBin);

        asmrEndView = findViewById(R.id.tvAsmrEnd);
        asmrTimeView = findViewById(R.id.tvAsmrTime);
        asmrSettingView = findViewById(R.id.tvAsmrSetting);
        binEndView = findViewById(R.id.tvBinEnd);
        binTimeView = findViewById(R.id.tvBinTime);
        binSettingView = findViewById(R.id.tvBinSetting);

        stateView = findViewById(R.id.ivState);
        stateCircleView = findViewById(R.id.ivStateCircle);

        // 파일명 지정
        musicFiles.put(getString(R.string.sea), "sea");
        musicFiles.put(getString(R.string.rain), "rain");
        musicFiles.put(getString(R.string.car), "car");
        musicFiles.put(getString(R.string.plain), "plain");
        musicFiles.put(getString(R.string.snow), "snow");

        // Used only by loadMusicFiles for the offline row lookup.
        dbHelper = new DatabaseHelper(this,"SLEEPDB",null,1);

        countImage1 = findViewById(R.id.ivCount1);
        countImage2 = findViewById(R.id.ivCount2);
        countImage3 = findViewById(R.id.ivCount3);
        countImage4 = findViewById(R.id.ivCount4);
        countImage5 = findViewById(R.id.ivCount5);
        countImage6 = findViewById(R.id.ivCount6);
        countImage7 = findViewById(R.id.ivCount7);
        countImage8 = findViewById(R.id.ivCount8);
        // The order matters: the tick hides countImages.get(phaseCountdown - 1), so index n-1 must
        // be the nth image.
        countImages = new ArrayList<>();
        countImages.add(countImage1);
        countImages.add(countImage2);
        countImages.add(countImage3);
        countImages.add(countImage4);
        countImages.add(countImage5);
        countImages.add(countImage6);
        countImages.add(countImage7);
        countImages.add(countImage8);

        // 전달받은 Time 값을 string으로 저장
        Intent intent = getIntent();
        // TIME is read as H then MM, so "130" sets 1 hour 30 minutes. A null or shorter extra
        // throws during setup.
        timeString = intent.getStringExtra("TIME");

        // 받아온 값을 기반으로 sessionCalendar의 시간, 분을 설정해줌.
        sessionCalendar.set(0,0,0,Integer.parseInt(""+timeString.charAt(0)),Integer.parseInt(""+timeString.charAt(1)+timeString.charAt(2)), 0);

        // 설정해준 값을 세션타이머에 적용.
        sessionTimeView.setText(String.format(getString(R.string.time3),sessionCalendar.get(Calendar.HOUR),
                sessionCalendar.get(Calendar.MINUTE),sessionCalendar.get(Calendar.SECOND)));

        // The cue player is created once per screen and shared by all three phase changes; the
        // session's end or the screen's destroy releases it.
        holdPlayer = MediaPlayer.create(this, R.raw.sum_hold);


        // The time setting opens only while the matching box is ticked. Both buttons share request
        // code 123, and the extra 1000 marks the ASMR result while 1001 marks the beats result.
        asmrButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!asmrCheckBox.isChecked()) {
                    Snackbar.make(mainLayout,getString(R.string.breath_error_msg),Snackbar.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
                    intent.putExtra("setting",1000);
                    startActivityForResult(intent, 123);
                }
            }
        });

        binButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!beatsCheckBox.isChecked()) {
                    Snackbar.make(mainLayout, getString(R.string.breath_error_msg), Snackbar.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getApplicationContext(), SettingActivity.class);
                    intent.putExtra("setting", 1001);
                    startActivityForResult(intent, 123);
                }
            }
        });

        // Hiding the state icon also silences the phase cue, because the tick checks isStateHidden
        // before playing it.
        stateCircleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (isStateHidden) {
                    stateCircleView.setImageResource(R.drawable.circle_on_bg);
                    stateView.setVisibility(View.VISIBLE);
                    isStateHidden = false;
                } else {
                    stateCircleView.setImageResource(R.drawable.blink_btn);
                    stateView.setVisibility(View.GONE);
                    isStateHidden = true;
                }
            }
        });

        // The session count begins only when the cue player reports that it is prepared.
        holdPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) { //미디어 플레이어 준비되었다면 시작!
                startSessionTimer();
            }
        });
    }

    /**
     * Returns the static map itself, so changes made by a caller show up here.
     */
    public static HashMap getMapAsmr() {
        return musicFiles;
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_SAME, AudioManager.FLAG_SHOW_UI);
                return true;
            case KeyEvent.KEYCODE_BACK:
                finish();
                return true;
        }
        return false;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        AudioManager am = (AudioManager)getSystemService(AUDIO_SERVICE);

        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP:
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_VOLUME_DOWN:
                am.adjustStreamVolume(AudioManager.STREAM_MUSIC, AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
                break;
            case KeyEvent.KEYCODE_BACK:
                finish();
                break;
        }
        return true;

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Any result that is not OK is only logged and changes nothing.
        if (resultCode != RESULT_OK) {
            Log.d(logTag, "\uc2e4\ud328");
        } else if (requestCode == 123){// 받은 데이터 처리

            // 892 is a default that matches neither tag, so a result without the extra changes
            // nothing.
            int tag_id = intent.getIntExtra("result_setting",892);

            String resultTime = intent.getStringExtra("result_time");

            // 1000 sets the ASMR countdown and 1001 sets the beats countdown. resultTime uses the
            // H then MM format, so "105" means 1:05.
            if (tag_id == 1000) {

                // 1) 시간세팅
                asmrTimerCalendar.set(0,0,0,Integer.parseInt(""+resultTime.charAt(0)),
                        Integer.parseInt(""+resultTime.charAt(1)+resultTime.charAt(2)), 0);

                asmrSettingView.setVisibility(View.GONE);

                // 2) 화면의 텍스트바꿔주기
                asmrEndView.setVisibility(View.VISIBLE);
                // The countdown and end texts replace the setting text until stopAsmrTimer hides
                // the countdown again.
                asmrTimeView.setVisibility(View.VISIBLE);
                asmrTimeView.setText(String.format(getString(R.string.setting_time),
                        asmrTimerCalendar.get(Calendar.HOUR),asmrTimerCalendar.get(Calendar.MINUTE)));
                // 3) 타이머 시작
                startAsmrTimer();

            }
            else if (tag_id == 1001) {
                binTimerCalendar.set(0,0,0,Integer.parseInt(""+resultTime.charAt(0)),Integer.parseInt(""+resultTime.charAt(1)+resultTime.charAt(2)), 0);

                binSettingView.setVisibility(View.GONE);
                binEndView.setVisibility(View.VISIBLE);
                binTimeView.setVisibility(View.VISIBLE);
                binTimeView.setText(String.format(getString(R.string.setting_time),
                        binTimerCalendar.get(Calendar.HOUR),binTimerCalendar.get(Calendar.MINUTE)));

                startBinTimer();
            }
        }else if(requestCode == 555){
            //반환 받은 값을 버튼에 setText해주기
            String returnMusic = intent.getStringExtra("result_music");
            // When music is enabled, the old player is released and a new one for the chosen name
            // starts once it is prepared. Otherwise only the label changes, and the choice takes
            // effect the next time the box is ticked.
            if(asmrCheckBox.isChecked()){
                asmrMusicButton.setText(returnMusic);
                if (asmrPlayer != null) {
                    asmrPlayer.release();
                }
                asmrPlayer = createMusicPlayer(musicFiles.get(returnMusic));
                asmrPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                    @Override
                    public void onPrepared(MediaPlayer mediaPlayer) {
                        asmrPlayer.start();
                    }
                });
            }else {
                asmrMusicButton.setText(returnMusic);
            }
        }
    }

}
