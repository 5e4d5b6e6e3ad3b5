/*
 * Downloads one audio file from a URL into the app's music folder on a background thread, shows a
 * horizontal percentage dialog, and then records the track. onPreExecute creates the folder and
 * the dialog. doInBackground streams bytes to the music path plus arg[1] plus ".ogg" and publishes
 * a percentage. onProgressUpdate moves the dialog's bar. onPostExecute dismisses the dialog, adds
 * a database row and a map entry when doInBackground returned a name, and in every case sends
 * message 1000 to the handler. Callers pass the URL as arg[0] and the file base name as arg[1].
 */
package kr.ac.calvanix.cs.myfirstapp.util;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;

import kr.ac.calvanix.cs.myfirstapp.R;
import kr.ac.calvanix.cs.myfirstapp.activity.BreathActivity;
import kr.ac.calvanix.cs.myfirstapp.data.ListData;
import kr.ac.calvanix.cs.myfirstapp.data.UtilData;

public class DownloadFileAsync extends AsyncTask<String, String, String> {

    private ProgressDialog progressDialog;
    private Context context;
    private Handler handler;
    private ListData listData;
    private DatabaseHelper databaseHelper;

    public DownloadFileAsync(Context context, Handler handler, ListData listData) {
        this.context = context;
        this.handler = handler;
        this.listData = listData;
        // Opens the same "SLEEPDB" database at version 1; a different version number here would
        // run onUpgrade and drop the stored list.
        databaseHelper = new DatabaseHelper(context, "SLEEPDB", null, 1);
    }

    @Override
    protected void onPreExecute() {
        String musicPath = new UtilData(context).getMusicPath();
        File musicFolder = new File(musicPath);

        if (!musicFolder.exists()) {
            musicFolder.mkdirs();
        }

        progressDialog = new ProgressDialog(context);
        progressDialog.setMessage(context.getString(R.string.music_down));
        progressDialog.setIndeterminate(false);
        progressDialog.setMax(100);
        progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        progressDialog.setCancelable(true);
        progressDialog.show();

        super.onPreExecute();
    }

    @Override
    protected String doInBackground(String... arg) {
        // The pieces are joined with no separator added, so musicPath "/m/" and arg[1] "rain" give
        // "/m/rain.ogg".
        String path = new UtilData(context).getMusicPath() + arg[1] + ".ogg";
        InputStream is = null;
        OutputStream os = null;
        try {
            Thread.sleep(100);
            URL url = new URL(arg[0]);
            URLConnection connection = url.openConnection();
            connection.connect();
            int lengthOfFile = connection.getContentLength();
            is = new BufferedInputStream(url.openStream());
            os = new FileOutputStream(path);
            byte data[] = new byte[1024];
            long total = 0;
            int count = 0;
            while ((count = is.read(data)) != -1) {
                total += count;
                // total is a long, so total * 100 does not overflow on large files; after 512000
                // of 1024000 bytes this publishes "50".
                publishProgress("" + (int) (total * 100 / lengthOfFile));

                os.write(data, 0, count);
            }
            os.flush();
            os.close();
            is.close();
        } catch (InterruptedException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
            // A failed download is closed and its partial file removed; null tells onPostExecute
            // that there is nothing to record.
            close(is);
            close(os);
            new File(path).delete();
            return null;
        }
        return arg[1];
    }



    /**
     * Accepts null because the failure may happen before either stream is opened, and it swallows
     * close errors so that the second stream still gets closed.
     */
    private static void close(Closeable stream) {
        try {
            if (stream != null) {
                stream.close();
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onProgressUpdate(String... values) {
        // The value is parsed from the percentage string built in doInBackground and fits the
        // dialog's maximum of 100.
        progressDialog.setProgress(Integer.parseInt(values[0]));
    }

    @Override
    protected void onPostExecute(String s) {
        progressDialog.dismiss();
        // Inserts only when no row has this file name, so repeat downloads add no duplicate rows.
        // A failed download records nothing, and the next track still follows.
        if (s != null) {
            if (databaseHelper.selectOne(listData.getFileName()).size() == 0) {
                databaseHelper.insert(listData.getName(), listData.getSub(), listData.getFileName());
            }
            // The map is keyed by track name, so a later track with the same name replaces this
            // file name.
            BreathActivity.getMapAsmr().put(listData.getName(), listData.getFileName());
        }
        handler.sendEmptyMessage(1000);
    }
}
