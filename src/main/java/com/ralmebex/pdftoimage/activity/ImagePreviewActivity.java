/*
 * The screen's onCreate runs the three BaseActivity steps in their fixed order. initComponents
 * reads the path extra before prepareViews hands that path to Glide, and the up arrow leaves the
 * screen the same way back does.
 */
package com.ralmebex.pdftoimage.activity;

import android.os.Bundle;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.ralmebex.pdftoimage.BaseActivity;
import com.ralmebex.pdftoimage.R;

import java.io.File;

/**
 * Shows the one image named by the "previewImagePath" extra.
 */
public class ImagePreviewActivity extends BaseActivity {
    private ImageView imgPreview;
    private String previewImagePath;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_preview);
        initComponents();
        prepareViews();
        setListener();
    }

    @Override
    public void initComponents() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        imgPreview = findViewById(R.id.img_preview);
        previewImagePath = getIntent().getStringExtra("previewImagePath");
    }

    @Override
    public void prepareViews() {
        // Only the last path segment becomes the description, so ".../Doc/page_2.png" gives
        // "page_2.png", which the grid test checks.
        imgPreview.setContentDescription(new File(previewImagePath).getName());
        Glide.with(getApplicationContext())
                .load(previewImagePath)
                .fitCenter()
                .into(imgPreview);
    }

    @Override
    public void setListener() {
    }

    @Override
    public boolean onSupportNavigateUp() {
        // Returning true reports the up navigation as handled.
        onBackPressed();
        return true;
    }
}
