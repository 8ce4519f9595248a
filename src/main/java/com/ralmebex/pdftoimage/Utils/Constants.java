/*
 * Static helpers the screens share: a toast wrapper, an error-level log wrapper and a network
 * check. The two-argument toast form passes false and so uses the short duration.
 */
package com.ralmebex.pdftoimage.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.widget.Toast;

public class Constants {

    public static void showToast(Context context, String message) {
        showToast(context, message, false);
    }

    public static void showToast(Context context, String message, boolean isLong) {
        Toast.makeText(context, message, isLong ? Toast.LENGTH_LONG : Toast.LENGTH_SHORT).show();
    }

    public static void logE(String tag, String message) {
        Log.e(tag, message);
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // False both when getActiveNetworkInfo returns null, meaning no active network, and when a
        // network exists but is not yet connected.
        return networkInfo != null && networkInfo.isConnected();
    }
}
