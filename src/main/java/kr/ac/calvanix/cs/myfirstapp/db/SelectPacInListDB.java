package kr.ac.calvanix.cs.myfirstapp.db;

import android.content.Context;
import android.os.AsyncTask;
import android.os.Handler;

import java.util.ArrayList;

import kr.ac.calvanix.cs.myfirstapp.data.ListData;

/**
 * Reads the tracks of the package whose index is arg[0] and posts them to the handler as message
 * 87535, with the ArrayList of ListData in msg.obj.
 */
public class SelectPacInListDB extends AsyncTask<String, Void, ArrayList<ListData>> {

    private Context context;
    private Handler handler;

    public SelectPacInListDB(Context context, Handler handler) {
        this.context = context;
        this.handler = handler;
    }

    @Override
    protected ArrayList<ListData> doInBackground(String... arg) {
        return SelectListDB.readTracks(context, "pacinlist?pac=" + arg[0]);
    }

    @Override
    protected void onPostExecute(ArrayList<ListData> list) {
        handler.obtainMessage(87535, list).sendToTarget();
    }
}
