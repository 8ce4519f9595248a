/*
 * Opens the image list screen for a folder named by the DirectoryName extra and checks what it
 * shows and what its menu actions do. The folders come from the folder helper of AppTest, and rows
 * are read through row. The tests cover file name, size and date per row, the toast for an empty
 * folder, sharing through the chooser as content Uris, deletion after confirmation, toasts when
 * nothing is selected, and tapping a row, which opens the pager at that file.
 */
package com.ralmebex.pdftoimage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.ralmebex.pdftoimage.AppTest;
import com.ralmebex.pdftoimage.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SelectedImagesListActivityTest extends AppTest {

    private SelectedImagesListActivity open(String directoryName) {
        Intent intent = new Intent(app, SelectedImagesListActivity.class).putExtra("DirectoryName", directoryName);
        // setup takes the activity through create, start and resume, so the list is filled before
        // the test reads it.
        return Robolectric.buildActivity(SelectedImagesListActivity.class, intent).setup().get();
    }

    private static RecyclerView list(SelectedImagesListActivity activity) {
        return activity.findViewById(R.id.recycler_selected_images_file);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void listsFolderFilesWithSizeAndDate() throws Exception {
        File folder = folder("Scan", 3000, "page_1.png");

        SelectedImagesListActivity activity = open("Scan");

        View row = row(list(activity), 0);
        assertEquals("page_1.png", text(row, R.id.txt_Image_file_name));
        assertEquals("2 KB", text(row, R.id.txt_image_file_size));
        // The expected text is built with the same pattern from the file's lastModified in the
        // default locale and time zone, so it holds in any zone.
        assertEquals(new SimpleDateFormat("dd-MM-yyyy HH:mm").format(new Date(new File(folder, "page_1.png").lastModified())),
                text(row, R.id.txt_file_date));
        // The label shows the full folder path after a fixed prefix.
        assertEquals("Images file path: " + folder.getPath(),
                ((TextView) activity.findViewById(R.id.txt_actual_file_path)).getText().toString());
    }

    @Test
    public void emptyFolderGivesToastAndClearsPath() throws Exception {
        // No file names are passed, so the folder holds no files.
        folder("Empty", 10);

        SelectedImagesListActivity activity = open("Empty");

        assertEquals("No image file available to show", ShadowToast.getTextOfLatestToast());
        // The path label is left empty rather than showing the empty folder.
        assertEquals("", ((TextView) activity.findViewById(R.id.txt_actual_file_path)).getText().toString());
    }

    @Test
    public void selectAllThenShareSendsContentUrisOfEveryFile() throws Exception {
        File folder = folder("Scan", 10, "page_1.png", "page_2.png");
        SelectedImagesListActivity activity = open("Scan");

        shadowOf(activity).clickMenuItem(R.id.item_select_all_images);
        // Select all makes the checkbox visible on rows beyond the first; row 1 is the second
        // file.
        assertEquals(View.VISIBLE, row(list(activity), 1).findViewById(R.id.checkbox_delete_files).getVisibility());
        shadowOf(activity).clickMenuItem(R.id.item_share_multiple_image);

        // Sharing goes through a chooser, and the SEND_MULTIPLE intent travels as its
        // EXTRA_INTENT.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, share.getAction());
        ArrayList<Uri> streams = share.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
        assertEquals(2, streams.size());
        for (Uri uri : streams) {
            assertEquals("content", uri.getScheme());
            assertEquals("com.ralmebex.pdftoimage.fileprovider", uri.getAuthority());
            // Each Uri's last segment must name a file that really is in the folder.
            assertTrue(new File(folder, uri.getLastPathSegment()).exists());
        }

        // Repeats the share under onSdk(24, ...) and expects content Uris there too.
        onSdk(24, () -> {
            shadowOf(activity).clickMenuItem(R.id.item_share_multiple_image);
            Intent shareOnAndroid7 = shadowOf(activity).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
            ArrayList<Uri> streamsOnAndroid7 = shareOnAndroid7.getParcelableArrayListExtra(Intent.EXTRA_STREAM);
            assertEquals("content", streamsOnAndroid7.get(0).getScheme());
        });
    }

    @Test
    public void deleteAsksThenRemovesSelectedFiles() throws Exception {
        File folder = folder("Scan", 10, "page_1.png", "page_2.png");
        SelectedImagesListActivity activity = open("Scan");
        RecyclerView list = list(activity);
        // The first row's name is read from the list rather than assumed, so the test does not
        // depend on the list's sort order.
        String selected = text(row(list, 0), R.id.txt_Image_file_name);

        // A long press selects only this row.
        row(list, 0).performLongClick();
        shadowOf(activity).clickMenuItem(R.id.item_delete_multiple_image);
        // Nothing is deleted before the dialog is confirmed.
        assertTrue(new File(folder, selected).exists());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Runs the work that the confirm click posted to the main looper before the checks below.
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new File(folder, selected).exists());
        assertEquals(1, folder.listFiles().length);
        // The adapter drops the deleted row as well, leaving one.
        assertEquals(1, list.getAdapter().getItemCount());
    }

    @Test
    public void shareOrDeleteWithNothingSelectedGivesToast() throws Exception {
        folder("Scan", 10, "page_1.png");
        SelectedImagesListActivity activity = open("Scan");

        shadowOf(activity).clickMenuItem(R.id.item_share_multiple_image);
        assertEquals("First select File to share", ShadowToast.getTextOfLatestToast());
        shadowOf(activity).clickMenuItem(R.id.item_delete_multiple_image);
        assertEquals("First select File to delete", ShadowToast.getTextOfLatestToast());
        // Neither a chooser nor a confirmation dialog may appear when nothing is selected.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void tapOpensPagerAtThatFile() throws Exception {
        folder("Scan", 10, "page_1.png", "page_2.png", "page_3.png");
        SelectedImagesListActivity activity = open("Scan");
        // The third row, at position 2.
        View tapped = row(list(activity), 2);

        tapped.performClick();

        Intent pagerIntent = shadowOf(activity).getNextStartedActivity();
        assertEquals(ImageViewPagerActivity.class.getName(), pagerIntent.getComponent().getClassName());
        ImageViewPagerActivity pager = Robolectric.buildActivity(ImageViewPagerActivity.class, pagerIntent).setup().get();
        ViewPager viewPager = pager.findViewById(R.id.view_pager_images);
        // The pager must open at the tapped row's position.
        assertEquals(2, viewPager.getCurrentItem());
        // Children need a layout before their left edges can be compared with the scroll position.
        layOut(viewPager);
        boolean shown = false;
        for (int i = 0; i < viewPager.getChildCount(); i++) {
            View page = viewPager.getChildAt(i);
            // ViewPager keeps neighbouring pages attached, so a page counts as shown only when its
            // left edge matches the scroll offset and its content description is the tapped file's
            // name.
            shown |= page.getLeft() == viewPager.getScrollX()
                    && page.getContentDescription().toString().equals(text(tapped, R.id.txt_Image_file_name));
        }
        assertTrue(shown);
    }
}
