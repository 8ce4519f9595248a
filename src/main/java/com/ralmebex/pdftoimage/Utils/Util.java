package com.ralmebex.pdftoimage.Utils;

import android.app.Activity;
import android.os.Build;
import android.os.Environment;

import java.io.File;

public class Util {
    static File dirName;

    public static File saveFileFolder(Activity activity) {
        File file = new File(activity.getExternalMediaDirs()[0].getPath() + File.separator + "PdfToImage/");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    /**
     * Builds the path by string concatenation, with its own trailing slash, under the shared
     * external storage root.
     */
    static File saveFileFolderOld(Activity activity) {
        File file = new File(Environment.getExternalStorageDirectory().toString() + "/PdfToImage/");
        if (!file.exists()) {
            file.mkdirs();
        }
        return file;
    }

    public static void moveOldFiles(Activity activity) {
        // Runs only on API level 29 and below; on newer levels nothing is copied or deleted.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            File saveFileFolderOld = saveFileFolderOld(activity);
            moveFolderContents(saveFileFolderOld, null, activity);
            File[] listFiles = saveFileFolderOld.listFiles();
            if (listFiles != null && listFiles.length > 0) {
                for (int i = 0; i < listFiles.length; i++) {
                    // Deletes only the top-level directories; one that still has contents
                    // fails to delete, and plain files, which were not moved, stay.
                    if (listFiles[i].isDirectory()) {
                        listFiles[i].delete();
                    }
                }
            }
        }
    }

    /**
     * The first call passes a null array; plain files at the top level have no folder to move
     * into, so they are left where they are.
     */
    public static void moveFolderContents(File directory, File[] directoryFiles, Activity activity) {
        File[] listFiles = directory.listFiles();
        // The folder that this directory's files move into: the save folder for the first call,
        // else dirName, which the caller set to it just before this call.
        File folder = directoryFiles == null ? saveFileFolder(activity) : dirName;
        if (listFiles != null) {
            try {
                if (listFiles.length > 0) {
                    for (File child : listFiles) {
                        if (child.isDirectory()) {
                            // Each directory is made again at the same place under the new
                            // folder, and dirName hands it to the call for that directory.
                            dirName = new File(folder + "/" + child.getName());
                            if (!dirName.exists()) {
                                dirName.mkdir();
                            }
                            moveFolderContents(child, child.listFiles(), activity);
                        } else if (directoryFiles != null && directoryFiles.length > 0) {
                            for (int i = 0; i < directoryFiles.length; i++) {
                                try {
                                    // Moves the whole array each time a non-directory entry is
                                    // found; files already moved just fail to rename.
                                    directoryFiles[i].renameTo(new File(folder.getAbsolutePath(), directoryFiles[i].getName()));
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }
}
