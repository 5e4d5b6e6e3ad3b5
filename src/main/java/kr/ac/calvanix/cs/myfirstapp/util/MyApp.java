/*
 * Application subclass that turns on Stetho debugging with its default settings when the process
 * starts.
 */
package kr.ac.calvanix.cs.myfirstapp.util;

import android.app.Application;

import com.facebook.stetho.Stetho;

public class MyApp extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        Stetho.initializeWithDefaults(this);
    }
}
