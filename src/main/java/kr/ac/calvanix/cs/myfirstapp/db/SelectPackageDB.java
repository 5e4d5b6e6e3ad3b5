/*
 * Background task that fetches the "package" query through SelectListDB.request and builds one
 * PackageData from each JSON row's index, title, sub, iconUrl, oriPrice, salePrice and inapp
 * fields. On an IOException or JSONException the error is printed and the rows built before the
 * failure are kept. That list may be empty or partial. onPostExecute then passes it to the
 * handler.
 */
package kr.ac.calvanix.cs.myfirstapp.db;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.io.IOException;
import java.util.ArrayList;

import kr.ac.calvanix.cs.myfirstapp.data.PackageData;

/**
 * Reads the catalog server's packages and posts them to the handler as message 4572, with the
 * ArrayList of PackageData in msg.obj.
 */
public class SelectPackageDB extends AsyncTask<String, Void, ArrayList<PackageData>> {

    private Context context;
    private Handler handler;

    public SelectPackageDB(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected ArrayList<PackageData> doInBackground(String... arg) {
        ArrayList<PackageData> list = new ArrayList<PackageData>();
        try {
            // This runs on the worker thread, so the blocking network read stays off the main
            // thread.
            JSONArray rows = SelectListDB.request(context, "package");
            for (int i = 0; i < rows.length(); i++) {
                JSONObject row = rows.getJSONObject(i);
                // A row that lacks one of these keys throws JSONException here and ends the loop.
                // Earlier rows stay in the list.
                list.add(new PackageData(row.getInt("index"), row.getString("title"), row.getString("sub"),
                        row.getString("iconUrl"), row.getString("oriPrice"), row.getString("salePrice"), row.getString("inapp")));
            }
        } catch (IOException e) {
            e.printStackTrace();
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    @Override
    protected void onPostExecute(ArrayList<PackageData> list) {
        // onPostExecute runs on the main thread, so the handler receives the list there, whether
        // it is full or cut short.
        handler.obtainMessage(4572, list).sendToTarget();
    }
}
