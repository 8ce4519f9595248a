/*
 * Maps a report file name to a file in a fixed Reports folder on external storage, creating the
 * folder when needed, and returns an output stream or a file Uri for it.
 */
package com.ralmebex.pdftoimage.Utils;

import android.net.Uri;
import android.os.Environment;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.OutputStream;

class FileUtils {

    public static OutputStream getReportOutputStream(String fileName)
            throws FileNotFoundException{


        File reportFile = getReportFilePath(fileName);

            // Creates or truncates the file; the caller must close the stream.
            return new FileOutputStream(reportFile);

    }

    public static Uri getReportUri(String fileName) {


        File reportFile = getReportFilePath(fileName);

        return Uri.fromFile(reportFile);

    }

    private static File getReportFilePath(String fileName) {

        File folder = new File(Environment.getExternalStorageDirectory() + "/AirPlanner/Reports");
        if (!folder.exists()) {
            // Also creates any missing parent folders.
            folder.mkdirs();
        }
        return new File(Environment.getExternalStorageDirectory() + "/AirPlanner/Reports/" + fileName);
    }

}
