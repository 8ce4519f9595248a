/*
 * A pick result is converted synchronously in onActivityResult. The PDF is opened read-only, each
 * page is rendered onto a white bitmap and saved as PNG, and the path of each PNG goes into a
 * list. The list and the folder name then go to the grid screen as extras. Any failure while
 * opening or rendering shows a toast and starts nothing.
 */
package com.ralmebex.pdftoimage.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.pdf.PdfRenderer;
import android.net.Uri;
import android.os.Bundle;
import android.os.ParcelFileDescriptor;
import android.view.View;
import android.widget.Button;

import com.ralmebex.pdftoimage.BaseActivity;
import com.ralmebex.pdftoimage.R;
import com.ralmebex.pdftoimage.Utils.Constants;
import com.ralmebex.pdftoimage.Utils.Util;
import com.ralmebex.pdftoimage.model.FileImageItem;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;

/**
 * The start screen: turns a picked PDF into one image per page, in a new folder under the save
 * folder, and hands them to GridImageSelectActivity; or opens the saved folders.
 */
public class MainActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Tags the picker request so onActivityResult handles only its own result.
     */
    private static final int REQUEST_PICK_PDF = 101;
    private Button btnSelectPdf;
    private Button btnShowFolders;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initComponents();
        prepareViews();
        setListener();
    }

    @Override
    public void initComponents() {
        btnSelectPdf = findViewById(R.id.btn_select_pdf);
        btnShowFolders = findViewById(R.id.btn_show_folders);
    }

    @Override
    public void prepareViews() {
    }

    @Override
    public void setListener() {
        btnSelectPdf.setOnClickListener(this);
        btnShowFolders.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_select_pdf) {
            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
            intent.setType("application/pdf");
            // CATEGORY_OPENABLE limits the choice to items whose content can be opened as a
            // stream, which openFileDescriptor needs.
            intent.addCategory(Intent.CATEGORY_OPENABLE);
            startActivityForResult(intent, REQUEST_PICK_PDF);
        } else if (v.getId() == R.id.btn_show_folders) {
            startActivity(new Intent(MainActivity.this, FolderDirectoryListActivity.class));
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or one with no URI does nothing.
        if (requestCode == REQUEST_PICK_PDF && resultCode == RESULT_OK && data != null && data.getData() != null) {
            convertPdfToImages(data.getData());
        }
    }

    private void convertPdfToImages(Uri pdfUri) {
        // Time in milliseconds keeps the folder name unique from one conversion to the next.
        String directoryName = "PDF_" + System.currentTimeMillis();
        File directory = new File(Util.saveFileFolder(MainActivity.this), directoryName);
        ArrayList<FileImageItem> listFilePath = new ArrayList<>();
        // Try-with-resources closes the renderer before the descriptor it reads from; a file that
        // is not a readable PDF makes the open throw, which the catch below handles.
        try (ParcelFileDescriptor fileDescriptor = getContentResolver().openFileDescriptor(pdfUri, "r");
             PdfRenderer renderer = new PdfRenderer(fileDescriptor)) {
            // Created only after the PDF opened, so a file that fails to open leaves no empty
            // folder.
            directory.mkdirs();
            for (int i = 0; i < renderer.getPageCount(); i++) {
                // PdfRenderer allows one open page at a time, so each page is closed before the
                // next openPage.
                try (PdfRenderer.Page page = renderer.openPage(i)) {
                    // Page size is in points, so an A4 page yields a 595 by 842 bitmap.
                    Bitmap bitmap = Bitmap.createBitmap(page.getWidth(), page.getHeight(), Bitmap.Config.ARGB_8888);
                    // render draws only the page content, so without this fill the blank areas
                    // would stay transparent in the PNG.
                    bitmap.eraseColor(Color.WHITE);
                    page.render(bitmap, null, null, PdfRenderer.Page.RENDER_MODE_FOR_DISPLAY);
                    // Pages are named from 1: index 0 becomes page_1.png.
                    File imageFile = new File(directory, "page_" + (i + 1) + ".png");
                    try (FileOutputStream outputStream = new FileOutputStream(imageFile)) {
                        // PNG is lossless, so the quality argument has no effect here.
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream);
                    }
                    listFilePath.add(new FileImageItem(imageFile.getPath()));
                }
            }
        } catch (IOException | RuntimeException e) {
            Constants.showToast(getApplicationContext(), getString(R.string.pdf_not_readable));
            return;
        }
        Intent intent = new Intent(MainActivity.this, GridImageSelectActivity.class);
        // FileImageItem is Serializable, so the ArrayList travels as a serializable extra.
        intent.putExtra("mylist", listFilePath);
        // Holds only the folder name, not its full path.
        intent.putExtra("DirectoryPath", directoryName);
        startActivity(intent);
    }
}
