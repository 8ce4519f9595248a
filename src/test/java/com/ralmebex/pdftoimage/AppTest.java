package com.ralmebex.pdftoimage;

import android.app.Application;
import android.os.Build;
import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Rule;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.nio.file.Files;

/** Gives the host external storage, where the app keeps its folders, and helpers for the screens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {
    @Rule
    public TemporaryFolder storage = new TemporaryFolder();
    protected final Application app = RuntimeEnvironment.getApplication();

    @Before
    public void giveExternalStorage() {
        // Registers the rule's temporary folder as external storage, so whatever the app writes
        // there is removed after each test.
        ShadowEnvironment.addExternalDir(storage.getRoot().getPath());
    }

    protected File saveFolder() {
        // This must match the folder the app saves into: "PdfToImage" in the first media dir.
        return new File(app.getExternalMediaDirs()[0], "PdfToImage");
    }

    /** A folder under the save folder holding the named files, each of the given size. */
    protected File folder(String name, int fileSize, String... fileNames) throws Exception {
        File folder = new File(saveFolder(), name);
        folder.mkdirs();
        for (String fileName : fileNames) {
            // The files are filled with zeros, since only names and sizes matter. Passing no names
            // gives an empty folder.
            Files.write(new File(folder, fileName).toPath(), new byte[fileSize]);
        }
        return folder;
    }

    /** Lays the view out at a phone screen's size, so that it makes and places its children. */
    protected static void layOut(View view) {
        // Without a layout pass a RecyclerView binds no rows, and every holder lookup would be
        // null.
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }

    /** The row view at that position, after laying the list out. */
    protected static View row(RecyclerView list, int position) {
        layOut(list);
        // Throws NullPointerException when the position is not among the rows laid out.
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** Runs the code as on an older Android version, for the code's own version checks. */
    protected static void onSdk(int sdk, ThrowingRunnable code) throws Exception {
        int realSdk = Build.VERSION.SDK_INT;
        // SDK_INT is final, so it is set by reflection. The finally block restores it so later
        // tests see the real level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
        try {
            code.run();
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", realSdk);
        }
    }

    protected interface ThrowingRunnable {
        void run() throws Exception;
    }
}
