/*
 * The screen builds one pager page per file in the folder named by the extras, creating an
 * ImageView for each page only when the pager asks for it and dropping it again when it leaves.
 * The file array is filled once in initComponents and read by every adapter call, so it must be
 * set before prepareViews installs the adapter.
 */
package com.ralmebex.pdftoimage.activity;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.bumptech.glide.Glide;
import com.ralmebex.pdftoimage.BaseActivity;
import com.ralmebex.pdftoimage.R;
import com.ralmebex.pdftoimage.Utils.Util;

import java.io.File;

/**
 * Pages through the files of the folder named by the "DirectoryName" extra, starting at the
 * "SelectedPosition" row of SelectedImagesListActivity.
 */
public class ImageViewPagerActivity extends BaseActivity {
    private ViewPager viewPagerImages;
    /**
     * Never null after initComponents: a missing folder leaves it as an empty array.
     */
    private File[] files;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_view_pager);
        initComponents();
        prepareViews();
        setListener();
    }

    @Override
    public void initComponents() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        viewPagerImages = findViewById(R.id.view_pager_images);
        // Listed the same way as SelectedImagesListActivity, so the pages come in the list's order.
        File dir = new File(Util.saveFileFolder(this).getPath() + "/" + getIntent().getStringExtra("DirectoryName"));
        files = dir.listFiles();
        // listFiles returns null when the path is not a readable directory; the empty array keeps
        // getCount at zero instead of throwing.
        if (files == null) {
            files = new File[0];
        }
    }

    @Override
    public void prepareViews() {
        viewPagerImages.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                return files.length;
            }

            @Override
            public boolean isViewFromObject(@NonNull View view, @NonNull Object object) {
                // instantiateItem returns the ImageView itself as the page key, so identity is the
                // right test.
                return view == object;
            }

            @NonNull
            @Override
            public Object instantiateItem(@NonNull ViewGroup container, int position) {
                ImageView imageView = new ImageView(ImageViewPagerActivity.this);
                // Content description is the bare file name, such as "page_1.png".
                imageView.setContentDescription(files[position].getName());
                Glide.with(getApplicationContext())
                        .load(files[position].getPath())
                        .fitCenter()
                        .into(imageView);
                container.addView(imageView);
                return imageView;
            }

            @Override
            public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
                // The key is the ImageView added in instantiateItem, so removing it takes the page
                // out of the pager.
                container.removeView((View) object);
            }
        });
        // Runs after setAdapter so the pager has pages to select; without the extra it opens on
        // the first file.
        viewPagerImages.setCurrentItem(getIntent().getIntExtra("SelectedPosition", 0));
    }

    @Override
    public void setListener() {
    }

    @Override
    public boolean onSupportNavigateUp() {
        onBackPressed();
        return true;
    }
}
