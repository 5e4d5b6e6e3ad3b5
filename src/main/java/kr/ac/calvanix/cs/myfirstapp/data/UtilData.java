/*
 * Builds the app's folder path for music files on external storage from the context's package
 * name.
 */
package kr.ac.calvanix.cs.myfirstapp.data;

import android.content.Context;
import android.os.Environment;

public class UtilData {
    private Context context;

    public UtilData(Context context) {
        this.context = context;
    }

    /**
     * Yields the external root, then "/android/data/", the package name and "/478/"; the trailing
     * slash lets callers append a file name directly.
     */
    public String getMusicPath(){
        return Environment.getExternalStorageDirectory().getPath() + "/android/data/" + context.getPackageName() + "/478/";
    }
}
