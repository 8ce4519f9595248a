/*
 * Robolectric tests of the page-selection grid shown after a conversion. Each test opens it with
 * the extras MainActivity sends, "mylist" of page paths and "DirectoryPath" as the bare folder
 * name, over a folder of three ten-byte pages. They check select-all, that saving deletes
 * unchecked pages, that saving waits for an interstitial ad only when a network is up and ads are
 * not removed, and that it then opens the folder list. They also cover the back key, the image
 * preview and the API 29 permission path.
 */
package com.ralmebex.pdftoimage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.widget.CheckBox;

import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.ralmebex.pdftoimage.AppTest;
import com.ralmebex.pdftoimage.R;
import com.ralmebex.pdftoimage.Utils.MyApplicationClass;
import com.ralmebex.pdftoimage.model.FileImageItem;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;

public class GridImageSelectActivityTest extends AppTest {

    /** Opens the grid as the start screen does, on a new folder of three page images. */
    private GridImageSelectActivity open(String directoryName) throws Exception {
        File folder = folder(directoryName, 10, "page_1.png", "page_2.png", "page_3.png");
        ArrayList<FileImageItem> pages = new ArrayList<>();
        for (int i = 1; i <= 3; i++) {
            // The items point at the real files, so deletions by the screen show on disk.
            pages.add(new FileImageItem(new File(folder, "page_" + i + ".png").getPath()));
        }
        Intent intent = new Intent(app, GridImageSelectActivity.class)
                .putExtra("mylist", pages).putExtra("DirectoryPath", directoryName);
        return Robolectric.buildActivity(GridImageSelectActivity.class, intent).setup().get();
    }

    private static CheckBox pageCheckBox(GridImageSelectActivity activity, int position) {
        return row(activity.findViewById(R.id.recycler_view_images), position).findViewById(R.id.check_box_pdf_image);
    }

    private static void save(GridImageSelectActivity activity) {
        activity.findViewById(R.id.btn_convert_selected_img).performClick();
    }

    private File page(String directoryName, int number) {
        return new File(saveFolder(), directoryName + "/page_" + number + ".png");
    }

    /**
     * A null active network makes Constants.isNetworkAvailable return false.
     */
    private void noNetwork() {
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
    }

    /**
     * Every page starts checked. The menu item then clears them all, and a click on the select-all
     * checkbox checks them all again.
     */
    @Test
    public void allPagesStartSelectedAndSelectAllTogglesEveryPage() throws Exception {
        GridImageSelectActivity activity = open("Doc");
        CheckBox selectAll = activity.findViewById(R.id.checkbox_select_all_page);
        for (int i = 0; i < 3; i++) {
            assertTrue(pageCheckBox(activity, i).isChecked());
        }

        shadowOf(activity).clickMenuItem(R.id.item_select_all_pages);
        assertFalse(selectAll.isChecked());
        for (int i = 0; i < 3; i++) {
            assertFalse(pageCheckBox(activity, i).isChecked());
        }

        selectAll.performClick();
        for (int i = 0; i < 3; i++) {
            assertTrue(pageCheckBox(activity, i).isChecked());
        }
    }

    @Test
    public void savingWaitsForTheAdThenDeletesUnselectedPagesAndOpensFolderList() throws Exception {
        GridImageSelectActivity activity = open("Doc");
        // A click unchecks page 1, since pages start checked.
        pageCheckBox(activity, 0).performClick();

        save(activity);
        // The deletion is posted rather than done in the click, so page 1 is still present here.
        assertTrue(page("Doc", 1).exists());
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(page("Doc", 1).exists());
        assertTrue(page("Doc", 2).exists());
        assertTrue(page("Doc", 3).exists());

        // The rest follows on delayed main-looper work; one simulated second is enough for it
        // here.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The "_selected" message, as opposed to the one shown when all pages were kept.
        assertEquals(app.getString(R.string.converted_succesfully_selected), ShadowToast.getTextOfLatestToast());
        assertEquals(FolderDirectoryListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void savingGoesOnWhenNoAdLoads() throws Exception {
        // Static flag that stops any ad from loading, reset in the finally block so other tests
        // get ads.
        InterstitialAd.noAdToServe = true;
        try {
            GridImageSelectActivity activity = open("Doc");
            pageCheckBox(activity, 0).performClick();

            save(activity);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));

            assertFalse(page("Doc", 1).exists());
            assertTrue(page("Doc", 2).exists());
            // The progress dialog is gone after the save finishes.
            assertFalse(ShadowDialog.getLatestDialog().isShowing());
            assertTrue(activity.isFinishing());
        } finally {
            InterstitialAd.noAdToServe = false;
        }
    }

    /**
     * With no ad to wait for, deletion happens within the click itself, with no looper idling
     * needed.
     */
    @Test
    public void savingGoesStraightOnWithoutNetworkOrWithAdsRemoved() throws Exception {
        MyApplicationClass.setRemove(true);
        GridImageSelectActivity adsRemoved = open("AdsRemoved");
        pageCheckBox(adsRemoved, 0).performClick();
        save(adsRemoved);
        assertFalse(page("AdsRemoved", 1).exists());

        // Cleared before the offline case, so only the missing network skips the ad.
        MyApplicationClass.setRemove(false);
        noNetwork();
        GridImageSelectActivity offline = open("Offline");
        pageCheckBox(offline, 0).performClick();
        save(offline);
        assertFalse(page("Offline", 1).exists());
        assertTrue(page("Offline", 2).exists());
    }

    @Test
    public void saveWithNothingSelectedGivesToast() throws Exception {
        GridImageSelectActivity activity = open("Doc");
        // All pages start checked, so this click unchecks every one.
        activity.findViewById(R.id.checkbox_select_all_page).performClick();

        save(activity);

        assertEquals(app.getString(R.string.select_file), ShadowToast.getTextOfLatestToast());
        // Nothing is deleted when nothing is selected.
        assertEquals(3, new File(saveFolder(), "Doc").listFiles().length);
    }

    @Test
    public void backBeforeSavingAsksThenDeletesFolder() throws Exception {
        GridImageSelectActivity activity = open("Doc");

        // Back before saving asks first; the screen stays open until the answer.
        activity.onBackPressed();
        assertFalse(activity.isFinishing());
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(new File(saveFolder(), "Doc").exists());
        assertTrue(activity.isFinishing());
    }

    /**
     * Offline, so saving completes within the click; back afterwards finishes at once, and the
     * latest dialog is still the progress dialog, not a confirmation.
     */
    @Test
    public void backAfterSavingJustLeaves() throws Exception {
        noNetwork();
        GridImageSelectActivity activity = open("Doc");
        pageCheckBox(activity, 0).performClick();
        save(activity);

        activity.onBackPressed();

        assertTrue(ShadowAlertDialog.getLatestAlertDialog() instanceof ProgressDialog);
        assertTrue(activity.isFinishing());
        assertTrue(page("Doc", 2).exists());
    }

    @Test
    public void imageTapOpensPreviewOfThatFile() throws Exception {
        GridImageSelectActivity activity = open("Doc");

        // Tapping the image itself, not its checkbox, opens the preview with that page's full
        // path.
        row(activity.findViewById(R.id.recycler_view_images), 1).findViewById(R.id.image_view_pdf_image).performClick();

        Intent preview = shadowOf(activity).getNextStartedActivity();
        assertEquals(page("Doc", 2).getPath(), preview.getStringExtra("previewImagePath"));
        // Building the preview shows it reads the path: its description becomes "page_2.png".
        ImagePreviewActivity previewActivity = Robolectric.buildActivity(ImagePreviewActivity.class, preview).setup().get();
        assertEquals("page_2.png", previewActivity.findViewById(R.id.img_preview).getContentDescription());
    }

    /**
     * As API 29 saving first asks for WRITE at index 0. A denial gives a toast and starts nothing,
     * while a grant completes the save with every page kept.
     */
    @Test
    public void storagePermissionOnOldAndroidSavesWhenGrantedAndToastsWhenDenied() throws Exception {
        noNetwork();
        onSdk(29, () -> {
            GridImageSelectActivity activity = open("Doc");
            save(activity);
            assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                    shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
            // Clears any intent started so far, so the next check sees only what the denial
            // starts.
            shadowOf(activity).getNextStartedActivity();

            activity.onRequestPermissionsResult(102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_DENIED});
            assertEquals(app.getString(R.string.storage_permission), ShadowToast.getTextOfLatestToast());
            assertNull(shadowOf(activity).getNextStartedActivity());

            activity.onRequestPermissionsResult(102, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    new int[]{PackageManager.PERMISSION_GRANTED});
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            // Every page stayed selected, so the plain success message appears instead of the
            // "_selected" one.
            assertEquals(app.getString(R.string.converted_succesfully), ShadowToast.getTextOfLatestToast());
            assertEquals(FolderDirectoryListActivity.class.getName(),
                    shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        });
    }
}
