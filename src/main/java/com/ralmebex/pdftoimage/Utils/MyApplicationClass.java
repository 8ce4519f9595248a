/*
 * Opens one private SharedPreferences store when the application starts and offers static getters
 * and setters for a boolean flag under "First" and a text log under "DATA". It also installs a
 * default uncaught-exception handler that records crashes in that log. The static accessors need
 * onCreate to have run first, since only it sets the shared fields.
 */
package com.ralmebex.pdftoimage.Utils;

import android.app.Application;
import android.content.SharedPreferences;
import android.util.Log;

public class MyApplicationClass extends Application {
    /**
     * Shared by all static accessors.
     */
    static SharedPreferences preferences;
    static SharedPreferences.Editor prefEditor;

    public void onCreate() {
        super.onCreate();
        preferences = getSharedPreferences("Image2PDF", MODE_PRIVATE);
        prefEditor = preferences.edit();
        // Any uncaught exception overwrites the stored log with its stack trace, a separator, then
        // the previously stored log text, and then goes on to the earlier handler, which ends the
        // process.
        final Thread.UncaughtExceptionHandler earlierHandler = Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
            public void uncaughtException(Thread thread, Throwable throwable) {
                MyApplicationClass.setLog(Log.getStackTraceString(throwable) + "\n\n---------------------------------------------------------------------\n\n" + MyApplicationClass.getData());
                if (earlierHandler != null) {
                    earlierHandler.uncaughtException(thread, throwable);
                }
            }
        });
    }

    public static void setRemove(boolean remove) {
        prefEditor.putBoolean("First", remove);
        prefEditor.commit();
    }

    public static boolean getRemove() {
        // Gives false when the flag was never stored.
        return preferences.getBoolean("First", false);
    }

    public static void setLog(String log) {
        prefEditor.putString("DATA", log);
        // commit writes synchronously, so a log saved from the crash handler is stored before the
        // earlier handler ends the process.
        prefEditor.commit();
    }

    public static String getData() {
        // Gives an empty string when nothing is stored, so the first crash record ends with the
        // separator and nothing after it.
        return preferences.getString("DATA", "");
    }
}
