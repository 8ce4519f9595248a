/*
 * Drives the start screen under Robolectric, with a fresh temporary folder registered as external
 * storage for each test. launch starts the activity that the manifest's launcher intent names, and
 * pick clicks the select button, answers the picker with a file Uri and returns whatever the
 * screen starts next. pdf writes a small uncompressed PDF whose page count the tests choose. The
 * tests check that each page becomes one image file in a single folder that the grid screen lists,
 * that an unreadable file only raises a toast, and that the folders button opens the folder list.
 */
package com.ralmebex.pdftoimage.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmebex.pdftoimage.R;
import com.ralmebex.pdftoimage.model.FileImageItem;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    private final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void giveExternalStorage() {
        ShadowEnvironment.addExternalDir(storage.getRoot().getPath());
    }

    private MainActivity launch() {
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // Fails here if the manifest names another launcher, instead of silently testing a
        // different screen.
        assertEquals(MainActivity.class.getName(), launch.getComponent().getClassName());
        return Robolectric.buildActivity(MainActivity.class, launch).setup().get();
    }

    /** Picks the file through the start screen's picker and returns what it started then. */
    private Intent pick(File document) {
        MainActivity activity = launch();
        activity.findViewById(R.id.btn_select_pdf).performClick();
        ShadowActivity shadow = shadowOf(activity);
        // The first activity started is the picker; the assertion below checks that it asks only
        // for PDFs.
        Intent picker = shadow.getNextStartedActivity();
        assertEquals("application/pdf", picker.getType());
        shadow.receiveResult(picker, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(document)));
        // Returns null when nothing was started after the result; the unreadable-file test relies
        // on that.
        return shadow.getNextStartedActivity();
    }

    private File pdf(int pageCount) throws Exception {
        // Object 1 is the catalog and object 2 the page tree, so page objects are numbered from 3.
        StringBuilder pdf = new StringBuilder("%PDF-1.4\n1 0 obj << /Type /Catalog /Pages 2 0 R >> endobj\n");
        StringBuilder kids = new StringBuilder();
        for (int i = 0; i < pageCount; i++) {
            // For pageCount 2 this writes objects 3 and 4, and the loop below collects Kids "3 0 R
            // 4 0 R ".
            pdf.append(i + 3).append(" 0 obj << /Type /Page /Parent 2 0 R >> endobj\n");
            kids.append(i + 3).append(" 0 R ");
        }
        // The MediaBox sits only on the Pages node, so every page inherits 120 by 160; there is no
        // cross-reference table, which ShadowPdfRenderer does not read.
        pdf.append("2 0 obj << /Type /Pages /Kids [").append(kids).append("] /Count ").append(pageCount)
                .append(" /MediaBox [0 0 120 160] >> endobj\n");
        pdf.append("trailer << /Root 1 0 R >>\n%%EOF\n");
        // TemporaryFolder.newFile throws if the name already exists, so each test can build at
        // most one document.
        File file = storage.newFile("document.pdf");
        // ISO_8859_1 turns each char into exactly one byte, keeping the text as written.
        Files.write(file.toPath(), pdf.toString().getBytes(StandardCharsets.ISO_8859_1));
        return file;
    }

    @Test
    public void pickedPdfOpensGridOnOneImagePerPage() throws Exception {
        Intent grid = pick(pdf(3));

        assertEquals(GridImageSelectActivity.class.getName(), grid.getComponent().getClassName());
        // The folder is resolved from the DirectoryPath extra under PdfToImage in the first media
        // directory.
        File folder = new File(app.getExternalMediaDirs()[0], "PdfToImage/" + grid.getStringExtra("DirectoryPath"));
        ArrayList<FileImageItem> pages = (ArrayList<FileImageItem>) grid.getSerializableExtra("mylist");
        assertEquals(3, pages.size());
        // Exactly three files, so nothing besides the page images is written into the folder.
        assertEquals(3, folder.listFiles().length);
        for (FileImageItem page : pages) {
            assertTrue(new File(page.getFilePath()).isFile());
            assertEquals(folder, new File(page.getFilePath()).getParentFile());
        }
        GridImageSelectActivity gridActivity = Robolectric.buildActivity(GridImageSelectActivity.class, grid).setup().get();
        // Opens the grid with the very intent it was started with and checks it shows one item per
        // page.
        assertEquals(3, ((RecyclerView) gridActivity.findViewById(R.id.recycler_view_images)).getAdapter().getItemCount());
    }

    @Test
    public void unreadableDocumentGivesToastAndNoGrid() throws Exception {
        File notPdf = storage.newFile("notes.pdf");
        Files.write(notPdf.toPath(), "plain text".getBytes(StandardCharsets.UTF_8));

        // Null means no grid was started.
        assertNull(pick(notPdf));
        assertEquals(app.getString(R.string.pdf_not_readable), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void foldersButtonOpensFolderList() {
        MainActivity activity = launch();
        activity.findViewById(R.id.btn_show_folders).performClick();
        assertEquals(FolderDirectoryListActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
    }
}
