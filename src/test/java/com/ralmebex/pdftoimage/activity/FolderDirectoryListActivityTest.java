/*
 * Robolectric tests of the saved-folders screen, each on the fresh temporary external storage that
 * AppTest provides. They build folders under the save folder, start the screen with setupActivity,
 * and check rows, files on disk, toasts, dialogs and started intents. Rows are read through a
 * forced layout so the RecyclerView has bound them. Two tests run as API 29 to reach the
 * storage-permission request and the move of folders from the older location at the root of
 * external storage.
 */
package com.ralmebex.pdftoimage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmebex.pdftoimage.AppTest;
import com.ralmebex.pdftoimage.R;
import com.ralmebex.pdftoimage.Utils.MyApplicationClass;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FolderDirectoryListActivityTest extends AppTest {

    /**
     * Text of the TextView with that id inside one row.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    private static RecyclerView list(FolderDirectoryListActivity activity) {
        return activity.findViewById(R.id.recycler_file_directory);
    }

    /**
     * The screen is expected to delete both empty folders and loose files in the save folder, and
     * to list the remaining folders newest first.
     */
    @Test
    public void listsNonEmptyFoldersNewestFirstAndRemovesEmptyEntries() throws Exception {
        File older = folder("Older", 10, "page_1.png", "page_2.png");
        // An hour older, so the order of the two folders does not depend on how fast the test
        // runs.
        older.setLastModified(System.currentTimeMillis() - 3_600_000);
        File newer = folder("Newer", 10, "page_1.png");
        // A folder with no files, which the screen should remove.
        File empty = folder("Empty", 10);
        // A plain file directly in the save folder, not a folder.
        File stray = new File(saveFolder(), "stray.txt");
        Files.write(stray.toPath(), new byte[1]);

        FolderDirectoryListActivity activity = Robolectric.setupActivity(FolderDirectoryListActivity.class);

        RecyclerView list = list(activity);
        assertEquals(2, list.getAdapter().getItemCount());
        assertEquals("Newer", text(row(list, 0), R.id.txt_directory_name));
        // The count has a leading space and no plural form: two files still read " 2 item".
        assertEquals(" 1 item", text(row(list, 0), R.id.txt_total_files_in_directory));
        assertEquals("Older", text(row(list, 1), R.id.txt_directory_name));
        assertEquals(" 2 item", text(row(list, 1), R.id.txt_total_files_in_directory));
        // The expected date is built from the folder's own modification time with the same
        // pattern, so the check holds in any time zone.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date(older.lastModified())),
                text(row(list, 1), R.id.txt_directory_date));
        assertEquals("Images Directory path: " + saveFolder().getPath(),
                ((TextView) activity.findViewById(R.id.txt_actual_directory_path)).getText().toString());
        assertFalse(empty.exists());
        assertFalse(stray.exists());
        assertTrue(newer.exists());
        // Ads are not removed in this test, so the banner stays visible.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.adView_folder_banner).getVisibility());
    }

    @Test
    public void nothingToShowGivesToastAndRemovedAdsHideBanner() {
        // Marks ads as removed before the screen starts, which should hide the banner; the save
        // folder is empty here, hence the toast.
        MyApplicationClass.setRemove(true);

        FolderDirectoryListActivity activity = Robolectric.setupActivity(FolderDirectoryListActivity.class);

        assertEquals("No file Available to show", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, activity.findViewById(R.id.adView_folder_banner).getVisibility());
    }

    /**
     * In selection mode a tap toggles a row instead of opening it, so rows 0 and 1 end up selected
     * and only row 2 survives.
     */
    @Test
    public void longPressSelectsThenDeleteAsksAndRemovesSelectedFolders() throws Exception {
        folder("First", 10, "a.png");
        folder("Second", 10, "a.png");
        folder("Third", 10, "a.png");
        FolderDirectoryListActivity activity = Robolectric.setupActivity(FolderDirectoryListActivity.class);
        RecyclerView list = list(activity);
        File selected = new File(saveFolder(), text(row(list, 0), R.id.txt_directory_name));
        String kept = text(row(list, 2), R.id.txt_directory_name);

        row(list, 0).performLongClick();
        // A long press shows the checkbox on every row, not just the pressed one.
        assertEquals(View.VISIBLE, row(list, 2).findViewById(R.id.checkbox_delete_folder).getVisibility());
        row(list, 1).performClick();
        shadowOf(activity).clickMenuItem(R.id.item_delete_folder);
        // Nothing is deleted until the confirmation dialog's positive button.
        assertTrue(selected.exists());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs work posted to the main looper, after which the deletion should be done.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(selected.exists());
        assertEquals(kept, saveFolder().list()[0]);
        assertEquals(1, saveFolder().list().length);
        assertEquals(1, list.getAdapter().getItemCount());
        // Selection mode ends after deleting; the checkbox is hidden as INVISIBLE, not GONE.
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.checkbox_delete_folder).getVisibility());
    }

    @Test
    public void deleteOrRenameWithNothingSelectedGivesToast() throws Exception {
        folder("Only", 10, "a.png");
        FolderDirectoryListActivity activity = Robolectric.setupActivity(FolderDirectoryListActivity.class);

        shadowOf(activity).clickMenuItem(R.id.item_delete_folder);
        assertEquals("First select directory to delete", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.item_rename_folder);
        assertEquals("First select directory to rename", ShadowToast.getTextOfLatestToast());
        // Neither menu item opens a dialog when no folder is selected.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    /**
     * The first back press only leaves selection mode, and the second finishes the screen.
     */
    @Test
    public void backLeavesSelectionBeforeLeavingScreen() throws Exception {
        folder("Only", 10, "a.png");
        FolderDirectoryListActivity activity = Robolectric.setupActivity(FolderDirectoryListActivity.class);
        RecyclerView list = list(activity);
        row(list, 0).performLongClick();

        activity.onBackPressed();
        assertEquals(View.INVISIBLE, row(list, 0).findViewById(R.id.checkbox_delete_folder).getVisibility());
        assertFalse(activity.isFinishing());
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
    }

    /**
     * The rename dialog's view is an EditText. A name already taken raises a message dialog, keeps
     * the rename dialog open and leaves the folder unchanged, while a free name renames the folder
     * with its contents.
     */
    @Test
    public void renameRenamesOnDiskAndRefusesAnExistingName() throws Exception {
        File taken = folder("Taken", 10, "a.png");
        File scan = folder("Scan", 10, "a.png");
        FolderDirectoryListActivity activity = Robolectric.setupActivity(FolderDirectoryListActivity.class);
        RecyclerView list = list(activity);
        // Both folders are created at almost the same moment, so their order is not fixed and the
        // row holding "Scan" is looked up.
        int scanRow = text(row(list, 0), R.id.txt_directory_name).equals("Scan") ? 0 : 1;
        row(list, scanRow).performLongClick();
        shadowOf(activity).clickMenuItem(R.id.item_rename_folder);
        AlertDialog rename = ShadowAlertDialog.getLatestAlertDialog();
        EditText name = (EditText) shadowOf(rename).getView();

        name.setText("Taken");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // The refusal comes as a separate dialog, read through its standard message view.
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals("The folder with the same name already exists, Please insert a different name.", message.getText().toString());
        assertTrue(rename.isShowing());
        assertTrue(scan.exists());

        name.setText("Receipts");
        rename.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertFalse(rename.isShowing());
        assertFalse(scan.exists());
        assertTrue(new File(saveFolder(), "Receipts/a.png").exists());
        assertTrue(taken.exists());
    }

    /**
     * Outside selection mode a tap opens the image list, passing the bare folder name rather than
     * a path.
     */
    @Test
    public void tapOpensImageListOfThatFolder() throws Exception {
        folder("Scan", 10, "a.png");
        FolderDirectoryListActivity activity = Robolectric.setupActivity(FolderDirectoryListActivity.class);

        row(list(activity), 0).performClick();

        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(SelectedImagesListActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("Scan", started.getStringExtra("DirectoryName"));
    }

    /**
     * As API 29 the screen asks for storage permissions, with READ at index 1, and sets no adapter
     * until it gets an answer.
     */
    @Test
    public void storagePermissionOnOldAndroidListsWhenGrantedAndToastsWhenDenied() throws Exception {
        folder("Scan", 10, "a.png");
        onSdk(29, () -> {
            FolderDirectoryListActivity activity = Robolectric.setupActivity(FolderDirectoryListActivity.class);
            assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).getLastRequestedPermission().requestedPermissions[1]);
            assertNull(list(activity).getAdapter());

            // Request code 102 with empty results, as when the request is interrupted, counts as a
            // denial and gives the toast.
            activity.onRequestPermissionsResult(102, new String[0], new int[0]);
            assertEquals(app.getString(R.string.storage_permission), ShadowToast.getTextOfLatestToast());
            // A grant of WRITE alone is enough for the list to load.
            activity.onRequestPermissionsResult(102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_GRANTED});
            assertEquals(1, list(activity).getAdapter().getItemCount());
        });
    }

    /**
     * As API 29 with both permissions granted, folders in the older PdfToImage folder at the root
     * of external storage move into the media save folder together with their nested folders.
     * Loose files in that old root stay where they are.
     */
    @Test
    public void oldFoldersMoveIntoTheMediaFolderOnOldAndroid() throws Exception {
        File oldFolder = new File(android.os.Environment.getExternalStorageDirectory(), "PdfToImage/Receipts");
        oldFolder.mkdirs();
        Files.write(new File(oldFolder, "page_1.png").toPath(), new byte[10]);
        Files.write(new File(oldFolder, "page_2.png").toPath(), new byte[10]);
        File notes = new File(oldFolder.getParentFile(), "notes.txt");
        Files.write(notes.toPath(), new byte[10]);
        File album = new File(oldFolder.getParentFile(), "Album");
        new File(album, "Scans").mkdirs();
        Files.write(new File(album, "Scans/c.png").toPath(), new byte[10]);
        // Granted up front so no permission request holds up the listing.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);

        onSdk(29, () -> {
            FolderDirectoryListActivity activity = Robolectric.setupActivity(FolderDirectoryListActivity.class);
            // Two rows: Receipts and Album, both moved.
            assertEquals(2, list(activity).getAdapter().getItemCount());
        });
        // These checks run after onSdk has restored the real SDK level.
        assertTrue(new File(saveFolder(), "Receipts/page_1.png").exists());
        assertTrue(new File(saveFolder(), "Receipts/page_2.png").exists());
        assertFalse(oldFolder.exists());
        assertTrue(notes.exists());
        assertTrue(new File(saveFolder(), "Album/Scans/c.png").exists());
    }
}
