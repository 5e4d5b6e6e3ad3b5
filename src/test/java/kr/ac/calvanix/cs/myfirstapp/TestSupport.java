package kr.ac.calvanix.cs.myfirstapp;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.MediaPlayer;
import android.os.Looper;
import android.widget.TextView;

import com.sun.net.httpserver.HttpServer;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPausedAsyncTask;

import java.io.File;
import java.io.IOException;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import catalog.CatalogServer;

/** What the device and the network do around the app under test. */
public class TestSupport {

    /** Every sound is playable, an hour long; returns each player as the app makes it. */
    public static List<MediaPlayer> devicePlayers() {
        List<MediaPlayer> created = new ArrayList<>();
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(3600000, 0));
        ShadowMediaPlayer.setCreateListener((player, shadow) -> created.add(player));
        return created;
    }

    /** Starts the catalog stand-in on the port of the app's server_url setting. */
    public static HttpServer startCatalog() throws IOException {
        // AsyncTasks run at once; their results still arrive through the main looper
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        String url = RuntimeEnvironment.getApplication().getString(R.string.server_url);
        return CatalogServer.start(URI.create(url).getPort(), new File("stubs/catalog"));
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The text of the snackbar the activity shows, or null. */
    public static String snackbar(Activity activity) {
        idle();
        TextView text = activity.getWindow().getDecorView().findViewById(android.support.design.R.id.snackbar_text);
        return text == null ? null : text.getText().toString();
    }
}
