/*
 * Robolectric tests of choosing, previewing, buying and downloading sounds across MusicActivity,
 * PreviewActivity and BreathActivity. A local HTTP catalog server from TestSupport answers the
 * app's requests. Binding the store's billing intent is routed to a BillingStandIn object, so
 * markBought decides what counts as owned. Files go under the app's music path, and a
 * DatabaseHelper on SLEEPDB is read to check which tracks were recorded. Every opened screen is
 * kept so tearDown can close it before the server stops.
 */
package kr.ac.calvanix.cs.myfirstapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static kr.ac.calvanix.cs.myfirstapp.TestSupport.idle;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer.State;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import billing.BillingStandIn;
import kr.ac.calvanix.cs.myfirstapp.activity.BreathActivity;
import kr.ac.calvanix.cs.myfirstapp.activity.MusicActivity;
import kr.ac.calvanix.cs.myfirstapp.activity.PreviewActivity;
import kr.ac.calvanix.cs.myfirstapp.data.ListData;
import kr.ac.calvanix.cs.myfirstapp.data.UtilData;
import kr.ac.calvanix.cs.myfirstapp.util.DatabaseHelper;

/** Choosing, previewing, buying and downloading sounds from the catalog stand-in. */
@RunWith(RobolectricTestRunner.class)
public class MusicTest {

    private static final String BIND = "com.android.vending.billing.InAppBillingService.BIND";

    private Application app;
    private List<MediaPlayer> players;
    private HttpServer catalog;
    private BillingStandIn store;
    private String musicPath;
    private DatabaseHelper db;
    private List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws IOException {
        app = RuntimeEnvironment.getApplication();
        players = TestSupport.devicePlayers();
        catalog = TestSupport.startCatalog();
        store = new BillingStandIn(app);
        // Any bindService call with the store's billing intent now connects to this object, which
        // is how InappHelper reaches it.
        shadowOf(app).setComponentNameAndServiceForBindServiceForIntent(new Intent(BIND).setPackage("com.android.vending"),
                new ComponentName("com.android.vending", "billing.BillingStandIn"), store);
        musicPath = new UtilData(app).getMusicPath();
        db = new DatabaseHelper(app, "SLEEPDB", null, 1);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> controller : opened) {
            // Each opened screen is paused, stopped and destroyed, in opening order, before the
            // server stops.
            controller.pause().stop().destroy();
        }
        catalog.stop(0);
    }

    private <T extends Activity> T open(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent).setup();
        opened.add(controller);
        // Runs pending main-looper work, so results posted by background tasks reach the screen
        // before the test reads it.
        idle();
        return controller.get();
    }

    private MusicActivity openMusic() {
        return open(MusicActivity.class, new Intent(app, MusicActivity.class).putExtra("setting_music", app.getString(R.string.sea)));
    }

    /** A track file on storage, as a finished download leaves it. */
    private void stored(String fileName) throws IOException {
        new File(musicPath).mkdirs();
        // An empty file is enough: the tests check only that a track's file exists on storage, not
        // its contents.
        new FileOutputStream(musicPath + fileName + ".ogg").close();
    }

    private RecyclerView list(Activity activity) {
        RecyclerView list = activity.findViewById(R.id.rvMusic);
        // Without a measure and layout pass, the RecyclerView creates no holders and
        // findViewHolderForAdapterPosition returns null. The 4000-pixel height makes room for
        // every row these tests use.
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(4000, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 4000);
        return list;
    }

    private View row(Activity activity, int position) {
        return list(activity).findViewHolderForAdapterPosition(position).itemView;
    }

    private List<String> names(Activity activity) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list(activity).getAdapter().getItemCount(); i++) {
            names.add(((TextView) row(activity, i).findViewById(R.id.tvName)).getText().toString());
        }
        return names;
    }

    /**
     * The five built-in sounds always come first, in this order, and any downloaded tracks follow
     * them.
     */
    private List<String> builtInsAnd(String... tracks) {
        List<String> names = new ArrayList<>();
        for (int id : new int[]{R.string.sea, R.string.rain, R.string.car, R.string.plain, R.string.snow}) {
            names.add(app.getString(id));
        }
        names.addAll(List.of(tracks));
        return names;
    }

    private MusicActivity openSaleTab() {
        MusicActivity music = openMusic();
        music.findViewById(R.id.llSale).performClick();
        idle();
        return music;
    }

    private int recorded(String fileName) {
        // The number of database rows recorded for that file name, so 0 means never recorded and 1
        // means recorded once.
        return db.selectOne(fileName).size();
    }

    @Test
    public void chosenSoundGoesBackToTheBreathScreenAndPlays() throws IOException {
        stored("harbour");
        stored("stray");
        BreathActivity breath = open(BreathActivity.class, new Intent(app, BreathActivity.class).putExtra("TIME", "010"));
        breath.findViewById(R.id.checkBox_asmr).performClick();
        idle();
        breath.findViewById(R.id.button_asmr).performClick();
        Intent request = shadowOf(breath).getNextStartedActivity();

        MusicActivity music = open(MusicActivity.class, request);
        // Only Harbour follows the built-ins. The "stray" file on storage is not listed.
        assertEquals(builtInsAnd("Harbour"), names(music));
        // Row 0 carries the selection mark when the screen opens.
        assertEquals(View.VISIBLE, row(music, 0).findViewById(R.id.ivMark).getVisibility());
        // Set with nothing newly chosen is refused with the music_select snackbar.
        music.findViewById(R.id.ibSet).performClick();
        assertEquals(app.getString(R.string.music_select), TestSupport.snackbar(music));

        // Position 5 is the first row after the five built-ins, which here is Harbour.
        row(music, 5).performClick();
        music.findViewById(R.id.ibSet).performClick();
        assertTrue(music.isFinishing());
        assertEquals("Harbour", shadowOf(music).getResultIntent().getStringExtra("result_music"));

        shadowOf(breath).receiveResult(request, shadowOf(music).getResultCode(), shadowOf(music).getResultIntent());
        idle();
        assertEquals("Harbour", ((TextView) breath.findViewById(R.id.button_asmr)).getText().toString());
        MediaPlayer asmr = players.get(players.size() - 1);
        // The chosen track plays from its file under the music path, as the newest player.
        assertEquals(DataSource.toDataSource(musicPath + "harbour.ogg"), shadowOf(asmr).getDataSource());
        assertTrue(asmr.isPlaying());
    }

    @Test
    public void previewPlaysTenSecondsShowingPauseAndStopsOnLeaving() {
        MusicActivity music = openMusic();
        ImageButton play = row(music, 1).findViewById(R.id.ibPlay);
        play.performClick();
        idle();
        MediaPlayer preview = players.get(players.size() - 1);
        assertTrue(preview.isPlaying());
        // While playing, the row's button shows the pause drawable, and it switches back to play
        // after ten seconds.
        assertEquals(R.drawable.preview_pause, shadowOf(play.getDrawable()).getCreatedFromResId());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(R.drawable.preview_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        assertEquals(State.END, shadowOf(preview).getState());

        // selecting the row redraws it: it still shows play
        row(music, 1).performClick();
        play = row(music, 1).findViewById(R.id.ibPlay);
        assertEquals(R.drawable.preview_play, shadowOf(play.getDrawable()).getCreatedFromResId());
        play.performClick();
        idle();
        preview = players.get(players.size() - 1);
        // opened.get(0) is the music screen's controller. Pausing it releases a preview that is
        // still playing.
        opened.get(0).pause();
        assertEquals(State.END, shadowOf(preview).getState());
    }

    @Test
    public void saleTabListsPackagesWithPricesAndBuyingStartsThePurchase() {
        MusicActivity music = openSaleTab();
        assertEquals(List.of("Ocean nights", "Forest rain"), names(music));
        View ocean = row(music, 0);
        TextView original = ocean.findViewById(R.id.tvOriginal);
        assertEquals("3,300", original.getText().toString());
        // The original price is struck through and the sale price is shown beside it.
        assertTrue((original.getPaintFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("1,100", ((TextView) ocean.findViewById(R.id.tvSale)).getText().toString());
        assertEquals(View.GONE, ocean.findViewById(R.id.tvFinish).getVisibility());

        ocean.performClick();
        // 1001 is the request code InappHelper.buy uses for the purchase flow.
        assertEquals(1001, shadowOf(music).getLastIntentSenderRequest().requestCode);
        shadowOf(music).getLastIntentSenderRequest().send();
        // Sending the pending intent starts the store activity with the package's in-app id. Until
        // the store answers, nothing is recorded.
        assertEquals("pack_ocean", shadowOf(app).getNextStartedActivity().getStringExtra("sku"));
        assertEquals(0, recorded("harbour"));

        // the store's answer once paid
        store.markBought("pack_ocean");
        Intent paid = new Intent().putExtra("RESPONSE_CODE", 0)
                .putExtra("INAPP_PURCHASE_DATA", "{\"productId\":\"pack_ocean\"}").putExtra("INAPP_DATA_SIGNATURE", "");
        // The purchase answer arrives under code 1001 with RESPONSE_CODE 0. The screen reports the
        // purchase and marks the row finished.
        shadowOf(music).callOnActivityResult(1001, Activity.RESULT_OK, paid);
        assertEquals(app.getString(R.string.music_buy_finish), TestSupport.snackbar(music));
        assertEquals(View.VISIBLE, row(music, 0).findViewById(R.id.tvFinish).getVisibility());
    }

    @Test
    public void boughtPackageDownloadsItsMissingTracksOnceAndThenSaysAllArePresent() throws IOException {
        store.markBought("pack_ocean");
        // Tide is recorded in the database but has no file on storage, so it still counts as
        // missing.
        db.insert("Tide", "The tide coming in", "tide");
        MusicActivity music = openSaleTab();
        View ocean = row(music, 0);
        assertEquals(View.VISIBLE, ocean.findViewById(R.id.tvFinish).getVisibility());
        assertEquals(View.GONE, ocean.findViewById(R.id.tvSale).getVisibility());
        assertEquals(View.GONE, ocean.findViewById(R.id.llOriPrice).getVisibility());
        assertEquals(View.GONE, ocean.findViewById(R.id.ivPreview).getVisibility());

        // the bought row's holder reused for the unbought package, as scrolling does
        RecyclerView.ViewHolder holder = list(music).findViewHolderForAdapterPosition(0);
        // Binding the bought row's holder to the unbought package must show again every view the
        // bought row hid. Binding it back to 0 restores the row for the click.
        list(music).getAdapter().bindViewHolder(holder, 1);
        assertEquals(View.GONE, holder.itemView.findViewById(R.id.tvFinish).getVisibility());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.tvSale).getVisibility());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.llOriPrice).getVisibility());
        assertEquals(View.VISIBLE, holder.itemView.findViewById(R.id.ivPreview).getVisibility());
        list(music).getAdapter().bindViewHolder(holder, 0);

        ocean.performClick();
        idle();
        // Both missing files are downloaded, including Tide, which was already recorded.
        assertTrue(new File(musicPath + "harbour.ogg").length() > 0);
        assertTrue(new File(musicPath + "tide.ogg").length() > 0);
        assertEquals(1, recorded("harbour"));
        // Each track ends with exactly one row, so the earlier Tide record is not duplicated.
        assertEquals(1, recorded("tide"));
        // BreathActivity's map links a display name to its file name, so a downloaded track
        // becomes selectable there.
        assertEquals("harbour", BreathActivity.getMapAsmr().get("Harbour"));
        // A package already owned starts no purchase flow.
        assertNull(shadowOf(music).getLastIntentSenderRequest());

        row(music, 0).performClick();
        // The second click finds every track present and only says so.
        assertEquals(app.getString(R.string.music_already), TestSupport.snackbar(music));
    }

    @Test
    public void aDownloadThatFailsIsNotRecorded() {
        store.markBought("pack_forest");
        MusicActivity music = openSaleTab();
        row(music, 1).performClick();
        // the track list has come; the server goes away before the downloads
        catalog.stop(0);
        idle();
        // The failed download leaves no database row, no file and no map entry.
        assertEquals(0, recorded("leaves"));
        assertFalse(new File(musicPath + "leaves.ogg").exists());
        assertNull(BreathActivity.getMapAsmr().get("Leaves"));
    }

    @Test
    public void previewIconOpensThePackageWithItsTracks() {
        MusicActivity music = openSaleTab();
        row(music, 1).findViewById(R.id.ivPreview).performClick();
        Intent intent = shadowOf(music).getNextStartedActivity();

        PreviewActivity preview = open(PreviewActivity.class, intent);
        assertEquals("Forest rain", ((TextView) preview.findViewById(R.id.tvPackName)).getText().toString());
        assertEquals(List.of("Leaves", "Thunder", "Creek"), names(preview));
        row(preview, 0).findViewById(R.id.ibPlay).performClick();
        idle();
        MediaPlayer track = players.get(players.size() - 1);
        // The preview streams the track from the catalog server's /files/ path, not from local
        // storage.
        assertEquals(DataSource.toDataSource("http://localhost:" + catalog.getAddress().getPort() + "/files/leaves.ogg"),
                shadowOf(track).getDataSource());
        assertTrue(track.isPlaying());

        preview.findViewById(R.id.ibBack).performClick();
        assertTrue(preview.isFinishing());
    }

    @Test
    public void offlineListsRecordedTracksOnStorageAndRefusesTheSaleTab() throws IOException {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        for (int type : new int[]{ConnectivityManager.TYPE_MOBILE, ConnectivityManager.TYPE_WIFI}) {
            // Both mobile and Wi-Fi report DISCONNECTED, so the screen treats the device as
            // offline.
            shadowOf(cm).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
        }
        db.insert("Harbour", "Boats at rest", "harbour");
        db.insert("Tide", "The tide coming in", "tide");
        stored("harbour");

        MusicActivity music = openMusic();
        // Offline, Harbour, which is both recorded and stored, is listed. Tide, which is recorded
        // but has no file, is not.
        assertEquals(builtInsAnd("Harbour"), names(music));
        music.findViewById(R.id.llSale).performClick();
        assertEquals(app.getString(R.string.music_no_internet), TestSupport.snackbar(music));
    }

    @Test
    public void withNoStoreServiceNothingCountsAsBought() {
        // Binding the billing action now fails, so the helper never gets a service. Owned checks
        // return false and buy returns without starting anything.
        shadowOf(app).declareActionUnbindable(BIND);
        store.markBought("pack_ocean");
        MusicActivity music = openSaleTab();
        assertEquals(View.GONE, row(music, 0).findViewById(R.id.tvFinish).getVisibility());
        row(music, 0).performClick();
        idle();
        assertNull(shadowOf(music).getLastIntentSenderRequest());
        // Nothing is downloaded or recorded, even though the package was marked bought.
        assertEquals(0, recorded("harbour"));
    }
}
