package com.ralmebex.pdftoimage.activity;

import static org.junit.Assert.assertEquals;

import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ralmebex.pdftoimage.R;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
public class FolderDirectoryListActivityTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();

    @Before
    public void giveExternalStorage() {
        ShadowEnvironment.addExternalDir(storage.getRoot().getPath());
    }

    @Test
    public void listsFoldersItCreates() throws Exception {
        File saveFolder = RuntimeEnvironment.getApplication().getExternalMediaDirs()[0];
        System.out.println(saveFolder);
        File folder = new File(saveFolder, "PdfToImage/Scan");
        folder.mkdirs();
        Files.write(new File(folder, "page_1.png").toPath(), new byte[10]);

        FolderDirectoryListActivity activity = Robolectric.setupActivity(FolderDirectoryListActivity.class);
        RecyclerView list = activity.findViewById(R.id.recycler_file_directory);
        list.measure(0, 0);
        list.layout(0, 0, 1000, 1000);
        assertEquals(1, list.getAdapter().getItemCount());
        assertEquals("Scan", ((TextView) list.getChildAt(0).findViewById(R.id.txt_directory_name)).getText().toString());
    }
}
