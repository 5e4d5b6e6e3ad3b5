package kr.ac.calvanix.cs.myfirstapp.db;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;

import kr.ac.calvanix.cs.myfirstapp.R;
import kr.ac.calvanix.cs.myfirstapp.data.ListData;

/**
 * Reads the catalog server's list of all tracks and posts it to the handler as message 5687, with
 * the ArrayList of ListData in msg.obj.
 */
public class SelectListDB extends AsyncTask<String, Void, ArrayList<ListData>> {

    private Context context;
    private Handler handler;

    public SelectListDB(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected ArrayList<ListData> doInBackground(String... arg) {
        return readTracks(context, "list");
    }

    @Override
    protected void onPostExecute(ArrayList<ListData> list) {
        handler.obtainMessage(5687, list).sendToTarget();
    }

    /**
     * A failed request is only printed, as in DownloadFileAsync, and the tracks read so far are
     * still returned.
     */
    static ArrayList<ListData> readTracks(Context context, String query) {
        ArrayList<ListData> list = new ArrayList<ListData>();
        try {
            JSONArray rows = request(context, query);
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                list.add(new ListData(row.getInt("index"), row.getString("fileName"), row.getString("name"),
                        row.getString("sub"), row.getString("iconUrl"), row.getString("url"), row.getString("pacInapp")));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    /**
     * Asks the server named by the server_url setting and reads its answer, a JSON array.
     */
    static JSONArray request(Context context, String query) throws IOException, JSONException {
        InputStream is = new URL(context.getString(R.string.server_url) + query).openStream();
        ByteArrayOutputStream os = new ByteArrayOutputStream();
        byte data[] = new byte[1024];
        int count;
        while ((count = is.read(data)) != -1) {
            os.write(data, 0, count);
        }
        is.close();
        return new JSONArray(os.toString("UTF-8"));
    }
}
