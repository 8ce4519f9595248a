/*
 * Shows a folder's page images in a two-column grid with checkboxes and keeps only the chosen
 * ones: unchecked files are deleted, the rest go to the media scanner, and then
 * FolderDirectoryListActivity opens. The image list and folder name come from the launching
 * Intent, and listFilePath is shared by the activity and its inner adapter, so a selection change
 * made anywhere shows up on the next notifyDataSetChanged. Pressing convert runs the permission
 * check, then imageSave, then either an interstitial ad whose dismiss or show-failure callback
 * starts saveSelectedImages, or saveSelectedImages directly when offline or when ads are removed.
 * isActivityVisible and isAdListenerCalled gate the ad callbacks so they start saving only while
 * the screen is visible and only if saving has not already begun. Leaving before converting asks
 * for confirmation and deletes the whole folder.
 */
package com.ralmebex.pdftoimage.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaScannerConnection;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralmebex.pdftoimage.BaseActivity;
import com.ralmebex.pdftoimage.R;
import com.ralmebex.pdftoimage.Utils.Constants;
import com.ralmebex.pdftoimage.Utils.MyApplicationClass;
import com.ralmebex.pdftoimage.Utils.Util;
import com.ralmebex.pdftoimage.model.FileImageItem;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class GridImageSelectActivity extends BaseActivity implements View.OnClickListener {

    private RecyclerView recyclerViewImages;
    private GridImagesAdapter adapter;
    private RecyclerView.LayoutManager layoutManager;
    private Button btnConvertSelectedImg;
    private AppCompatCheckBox checkBoxSelectAllPages;
    /**
     * Items from the "mylist" extra; adapter positions index into this list, and
     * saveSelectedImages removes unselected items from it.
     */
    private ArrayList<FileImageItem> listFilePath;
    /**
     * Rebuilt from the remaining paths each time showPathDialogAlert runs.
     */
    private String[] scanFile;
    /**
     * Subfolder under Util.saveFileFolder that holds these images; the back confirmation deletes
     * it.
     */
    private String fileDirectoryName = "";
    /**
     * When true, back and Up close the screen without the discard confirmation.
     */
    private boolean isFileConverted = false;
    /**
     * True from onResume or onRestart until onStop or onDestroy; the ad callbacks show the ad or
     * start saving only while it is true.
     */
    private boolean isActivityVisible = false;
    /**
     * Set once saving has started by any path; each ad callback checks it so a later callback does
     * not save a second time.
     */
    private boolean isAdListenerCalled = false;
    private MenuItem menuItemSelectAllImages;
    /**
     * Select-all state of the toolbar item, tracked apart from the on-screen checkbox.
     */
    private boolean isMenuItemChecked = false;
    /**
     * Null until a load succeeds and set back to null when a load fails; showInterstitialAd uses
     * this to choose between showing now and loading on demand.
     */
    private InterstitialAd mInterstitialAd;

    @Override
    protected void onCreate(Bundle saveInstanceState) {
        super.onCreate(saveInstanceState);
        setContentView(R.layout.activity_grid_image_select);
        // The order matters: prepareViews needs the list and views found here, and setListener
        // needs the adapter that prepareViews creates.
        initComponents();
        prepareViews();
        setListener();
        // Preload with isShown false, so a later convert can show a cached ad at once.
        fetchInterstitialAd(false);
    }

    // fetch the ad
    private void fetchInterstitialAd(final Boolean isShown) {
        AdRequest adRequest = new AdRequest.Builder().build();

        // The callback captures isShown, so the same request can either just cache the ad or show
        // it as soon as it arrives.
        InterstitialAd.load(this, getString(R.string.interstitial_full_screen), adRequest, new InterstitialAdLoadCallback() {
            @Override
            public void onAdLoaded(InterstitialAd interstitialAd) {
                // The mInterstitialAd reference will be null until
                // an ad is loaded.
                mInterstitialAd = interstitialAd;
                // Show the ad only when the user asked for it (isShown is true only when called
                // from showInterstitialAd), the screen is still visible, and the save flow has not
                // already run; the preload from onCreate passes false so it only caches the ad.
                if (isShown && isActivityVisible && !isAdListenerCalled) {
                    mInterstitialAd.show(GridImageSelectActivity.this);
                    // The dismiss/fail callback is attached here because showInterstitialAd
                    // attached it while mInterstitialAd was still null, so without this line
                    // saving would never start after a late-loaded ad.
                    interstitialAdListner();
                }
            }

            @Override
            public void onAdFailedToLoad(LoadAdError loadAdError) {
                // With the reference cleared, the next showInterstitialAd call requests a new ad.
                mInterstitialAd = null;
                // When the user asked for the ad, saving goes on without it; saveSelectedImages
                // dismisses the progress dialog.
                if (isShown && isActivityVisible && !isAdListenerCalled) {
                    saveSelectedImages();
                    isAdListenerCalled = true;
                }
            }
        });
    }

    /**
     * Saving only continues from the ad callbacks on this path, or from onAdFailedToLoad when the
     * ad fails to load.
     */
    private void showInterstitialAd() {
        // imageSave and onRequestPermissionsResult call this only after checking that getRemove is
        // false.
        if (MyApplicationClass.getRemove()) {
            return;
        }

        if (mInterstitialAd != null) {
            // A cached ad is shown only if the screen is still visible and saving has not started.
            if (isActivityVisible && !isAdListenerCalled) {
                mInterstitialAd.show(this);
            }
        } else {
            fetchInterstitialAd(true);
        }
        // Attaches the save-on-dismiss callback to a cached ad; it does nothing while
        // mInterstitialAd is still null, and onAdLoaded attaches it once a late ad arrives.
        interstitialAdListner();
    }

    // listener on interstitial ad
    private void interstitialAdListner() {
        if (mInterstitialAd != null) {
            // Both dismiss and show-failure start saving, so the convert action finishes whether
            // or not the ad was seen; the flag is set after the check so only the first callback
            // saves.
            mInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback() {
                @Override
                public void onAdDismissedFullScreenContent() {
                    // Called when fullscreen content is dismissed.
                    if (isActivityVisible && !isAdListenerCalled) {
                        saveSelectedImages();
                    }
                    isAdListenerCalled = true;
                }

                @Override
                public void onAdFailedToShowFullScreenContent(AdError adError) {
                    // Called when fullscreen content failed to show.
                    if (isActivityVisible && !isAdListenerCalled) {
                        saveSelectedImages();
                    }
                    isAdListenerCalled = true;
                    // saveSelectedImages already dismisses the dialog on each of its branches;
                    // this call also covers the case where saving was skipped because the screen
                    // was hidden.
                    dismissProgressDialog();
                }

                @Override
                public void onAdShowedFullScreenContent() {
                    // Called when fullscreen content is shown.
                }

                @Override
                public void onAdClicked() {
                    // Called when a click is recorded for an ad.
                }

                @Override
                public void onAdImpression() {
                    // Called when an impression is recorded for an ad.
                }
            });
        }
    }

    @Override
    public void initComponents() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        recyclerViewImages = findViewById(R.id.recycler_view_images);
        btnConvertSelectedImg = findViewById(R.id.btn_convert_selected_img);
        checkBoxSelectAllPages = findViewById(R.id.checkbox_select_all_page);
        checkBoxSelectAllPages.setChecked(false);
        if (getIntent().getExtras() != null) {

            // The extras carry the FileImageItem list under "mylist" and the folder name under
            // "DirectoryPath"; with no extras the grid starts empty.
            listFilePath = (ArrayList<FileImageItem>) getIntent().getSerializableExtra("mylist");
            fileDirectoryName = getIntent().getStringExtra("DirectoryPath");

        } else {
            listFilePath = new ArrayList<>();
        }
        if (menuItemSelectAllImages != null) {
            isMenuItemChecked = false;
        }
    }

    @Override
    public void prepareViews() {
        // Two columns, one page image per cell.
        layoutManager = new GridLayoutManager(getApplicationContext(), 2);
        adapter = new GridImagesAdapter(GridImageSelectActivity.this);
        recyclerViewImages.setLayoutManager(layoutManager);
        recyclerViewImages.setAdapter(adapter);
        // Every page starts selected and the checkbox is ticked to match, so converting at once
        // keeps all pages.
        isMenuItemChecked = true;
        checkBoxSelectAllPages.setChecked(isMenuItemChecked);
        for (int i = 0; i < listFilePath.size(); i++) {
            listFilePath.get(i).setSelected(true);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    public void setListener() {
        btnConvertSelectedImg.setOnClickListener(this);
        checkBoxSelectAllPages.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AppCompatCheckBox checkBox = (AppCompatCheckBox) v;
                // Every item is overwritten with the checkbox state, which discards any pages
                // picked one by one.
                checkBoxSelectAllPages.setChecked(checkBox.isChecked());
                for (int i = 0; i < listFilePath.size(); i++) {
                    listFilePath.get(i).setSelected(checkBox.isChecked());
                }
                adapter.notifyDataSetChanged();
                Constants.logE("is checked ", "Select all checkbox===> " + checkBox.isChecked());
            }
        });
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.btn_convert_selected_img) {
            // Convert always goes through the permission check before imageSave.
            requestForPermission();
        }
    }

    /**
     * Chooses its path from the select-all checkbox. When it is ticked, every file is kept and
     * nothing is deleted. When it is not, unselected files are deleted and removed from the list.
     * Both paths finish after a one-second delay by dismissing the dialog, showing a toast and
     * calling showPathDialogAlert.
     */
    private void saveSelectedImages() {
        boolean isFileSelected = false;

        if (!checkBoxSelectAllPages.isChecked()) {
            // If no file is selected, nothing is deleted and the else branch only reports it.
            for (int i = 0; i < listFilePath.size(); i++) {
                if (listFilePath.get(i).isSelected()) {
                    isFileSelected = true;
                    break;
                }
            }

            if (isFileSelected) {
                // drop unselected images from disk and from the list
                Iterator<FileImageItem> iter = listFilePath.iterator();

                // Iterator.remove lets items be dropped during the walk; removing by index in a
                // for loop would skip the element after each removal.
                while (iter.hasNext()) {
                    FileImageItem fileItem = iter.next();

                    if (!fileItem.isSelected()) {
                        File fileActual = new File(fileItem.getFilePath());
                        boolean isDeleted = false;

                        // The item leaves the list whether or not the file existed; isDeleted only
                        // feeds the log. For example, with 5 pages and pages 2 and 4 unchecked,
                        // those two files are deleted and the list shrinks to 3 paths, which the
                        // scanner then receives.
                        if (fileActual.exists()) {
                            isDeleted = fileActual.delete();
                        }
                        Constants.logE("deleted file actual path===> " + isDeleted, "==>" + fileActual);

                        iter.remove();
                    }
                }


                // Set before the delay, so a back press during that second closes the screen
                // without the confirmation that would delete the folder.
                isFileConverted = true;
                //show progress dialog for few seconds
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        isFileConverted = true;
                        dismissProgressDialog();
                        Constants.showToast(getApplicationContext(), getResources().getString(R.string.converted_succesfully_selected));
                        showPathDialogAlert();
                    }
                }, 1000);
                // Refreshes the grid to the trimmed list while the progress dialog is still
                // showing.
                if (listFilePath != null && listFilePath.size() > 0) {

                    adapter.notifyDataSetChanged();
                }
            } else {
                dismissProgressDialog();
                Constants.showToast(getApplicationContext(), getResources().getString(R.string.select_file));
            }
        } else {
            //show progress dialog for few seconds
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    isFileConverted = true;
                    dismissProgressDialog();
                    Constants.showToast(getApplicationContext(), getResources().getString(R.string.converted_succesfully), true);
                    showPathDialogAlert();
                }
            }, 1000);

        }


    }

    @Override
    public void onBackPressed() {
        // Before conversion, back asks whether to discard the work; after it, back simply closes.
        if (!isFileConverted) {
            showAlertDialogOnBack();
        } else {
            super.onBackPressed();
        }
    }

    private void showAlertDialogOnBack() {
        AlertDialog.Builder builder = new AlertDialog.Builder(GridImageSelectActivity.this);
        builder.setMessage("You have not converted pdf file to image \n Are you sure you want to exit?")
                .setCancelable(false)
                .setTitle("Convert Pdf file to image")
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        //delete folder from file system
                        File fileDirectory = new File(Util.saveFileFolder(GridImageSelectActivity.this).getPath() + "/" + fileDirectoryName);

                        deleteDirectory(fileDirectory);

                        // Closes directly after deleting, because the grid's files are gone.
                        finish();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int id) {
                        //  Action for 'NO' Button
                        dialog.dismiss();

                    }
                });
        AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Deletes depth-first: children go before their parent, because File.delete fails on a
     * directory that is not empty.
     */
    private void deleteDirectory(File fileOrDirectory) {
        if (fileOrDirectory.isDirectory()) {
            for (File child : fileOrDirectory.listFiles()) {
                deleteDirectory(child);
            }
        }

        fileOrDirectory.delete();
    }

    private void showPathDialogAlert() {

        try {
            // One path per remaining list item, in list order.
            scanFile = new String[listFilePath.size()];
            for (int i = 0; i < listFilePath.size(); i++) {
                scanFile[i] = listFilePath.get(i).getFilePath();
            }
            // The scan is asynchronous and its listener is empty, so the activity moves on without
            // waiting for it; any exception is only printed.
            MediaScannerConnection.scanFile(this, scanFile, null, new MediaScannerConnection.OnScanCompletedListener() {
                @Override
                public void onScanCompleted(String path, Uri uri) {
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }

        // finish() takes this screen off the back stack once the folder list opens.
        startActivity(new Intent(GridImageSelectActivity.this, FolderDirectoryListActivity.class));
        finish();
    }

    private void requestForPermission() {
        // From Android 11 (VERSION_CODES.R) no legacy storage permission is checked, and saving
        // proceeds directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            imageSave();
        } else if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
                && ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            imageSave();
        } else {
            if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                // Request code 102 is the one matched in onRequestPermissionsResult.
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
            } else {
                requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
            }
        }
    }

    private void imageSave() {
        boolean isFileSelected = false;
        for (int i = 0; i < listFilePath.size(); i++) {
            if (listFilePath.get(i).isSelected()) {
                isFileSelected = true;
                break;
            }
        }
        if (isFileSelected) {
            // The progress dialog is shown before choosing the ad or the direct save;
            // saveSelectedImages dismisses it on each of its branches.
            showProgressDialog();

            // An ad is tried only when the network is available and ads are not removed; otherwise
            // the flag is set first so no ad callback starts saving afterwards.
            if (Constants.isNetworkAvailable(getApplicationContext()) && !MyApplicationClass.getRemove()) {
                showInterstitialAd();
            } else {
                isAdListenerCalled = true;
                saveSelectedImages();
            }

        } else {
            Constants.showToast(getApplicationContext(), getResources().getString(R.string.select_file));
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 102) {
            if (grantResults.length > 0) {
                // Only the first result decides, which is WRITE_EXTERNAL_STORAGE in the order
                // requested; the steps after it repeat imageSave.
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    boolean isFileSelected = false;
                    for (int i = 0; i < listFilePath.size(); i++) {
                        if (listFilePath.get(i).isSelected()) {
                            isFileSelected = true;
                            break;
                        }
                    }
                    if (isFileSelected) {
                        showProgressDialog();
                        if (Constants.isNetworkAvailable(getApplicationContext()) && !MyApplicationClass.getRemove()) {
                            showInterstitialAd();
                        } else {
                            isAdListenerCalled = true;
                            saveSelectedImages();
                        }

                    } else {
                        Constants.showToast(getApplicationContext(), getResources().getString(R.string.select_file));
                    }
                    return;
                }
            }
            // Reached when permission is denied or when the result array is empty, as when the
            // request is interrupted.
            Constants.showToast(GridImageSelectActivity.this, getResources().getString(R.string.storage_permission), true);
        }

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.grid_pdf_to_img_menu, menu);
        // Kept so the adapter and onOptionsItemSelected can swap its icon.
        menuItemSelectAllImages = menu.findItem(R.id.item_select_all_pages);
        // Matches prepareViews, which selected every item.
        isMenuItemChecked = true;

        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        // Up follows the same rule as onBackPressed.
        if (itemId == android.R.id.home) {
            if (!isFileConverted) {
                showAlertDialogOnBack();
            } else {
                super.onBackPressed();
            }
        } else if (itemId == R.id.item_convert_selected_pages) {
            requestForPermission();
        } else if (itemId == R.id.item_select_all_pages) {
            // Toggles the state, then pushes it to the icon, the checkbox and every item. For
            // example, starting from true, the first tap sets it to false, unticks the checkbox
            // and deselects all pages.
            isMenuItemChecked = !isMenuItemChecked;
            if (isMenuItemChecked) {
                menuItemSelectAllImages.setIcon(R.drawable.icon_checkbox_check);
            } else {
                menuItemSelectAllImages.setIcon(R.drawable.icon_checkbox_uncheck);
            }
            checkBoxSelectAllPages.setChecked(isMenuItemChecked);
            if (isMenuItemChecked) {
                for (int i = 0; i < listFilePath.size(); i++) {
                    listFilePath.get(i).setSelected(true);
                }
            } else {
                for (int i = 0; i < listFilePath.size(); i++) {
                    listFilePath.get(i).setSelected(false);
                }
            }
            adapter.notifyDataSetChanged();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onResume() {
        super.onResume();
        isActivityVisible = true;
    }

    @Override
    protected void onStop() {
        // Cleared before super.onStop, so any ad callback that arrives while the screen is stopped
        // neither shows the ad nor starts saving.
        isActivityVisible = false;
        super.onStop();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        isActivityVisible = true;
    }

    @Override
    protected void onDestroy() {
        isActivityVisible = false;
        super.onDestroy();
    }

    /**
     * An inner, non-static class, so it reads listFilePath and checkBoxSelectAllPages of the
     * enclosing activity directly.
     */
    public class GridImagesAdapter extends RecyclerView.Adapter<GridImagesAdapter.ViewHolder> {
        final Activity mActivity;

        GridImagesAdapter(Activity activity) {
            mActivity = activity;
        }

        public class ViewHolder extends RecyclerView.ViewHolder {
            final ImageView image_view_pdf_image;
            final AppCompatCheckBox check_box_pdf_image;

            ViewHolder(View itemView) {
                super(itemView);
                image_view_pdf_image = itemView.findViewById(R.id.image_view_pdf_image);
                check_box_pdf_image = itemView.findViewById(R.id.check_box_pdf_image);

            }
        }

        @Override
        public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_image, parent, false);

            return new ViewHolder(v);
        }


        @Override
        public void onBindViewHolder(ViewHolder holder, final int position) {
            // The checkbox is set from the model on every bind because a view holder is reused for
            // different positions.
            holder.check_box_pdf_image.setChecked(listFilePath.get(position).isSelected());
            // Disk and memory caching are both turned off, so each bind decodes the file again;
            // thumbnail(0.1f) shows a tenth-size version first.
            Glide.with(getApplicationContext())
                    .load(listFilePath.get(position).getFilePath())
                    .thumbnail(0.1f)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true)
                    .fitCenter()
                    .into(holder.image_view_pdf_image);

            // Each bind attaches a new listener, which replaces the one from the holder's previous
            // position.
            holder.check_box_pdf_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    AppCompatCheckBox checkBox = (AppCompatCheckBox) v;
                    Constants.logE("is checked " + position, " list item ===> " + checkBox.isChecked());
                    listFilePath.get(position).setSelected(checkBox.isChecked());

                    // Any single change unticks select-all, and with it unticked,
                    // saveSelectedImages deletes the unchecked files.
                    checkBoxSelectAllPages.setChecked(false);

                    // The toolbar item turns to unchecked only when the last ticked item is
                    // cleared; ticking items again does not restore it.
                    if (!checkBox.isChecked()) {

                        boolean isFileSelected = false;
                        for (int i = 0; i < listFilePath.size(); i++) {
                            if (listFilePath.get(i).isSelected()) {
                                isFileSelected = true;
                                break;
                            }
                        }
                        if (!isFileSelected) {
                            isMenuItemChecked = false;
                            menuItemSelectAllImages.setIcon(R.drawable.icon_checkbox_uncheck);
                        }
                    }

                }
            });
            holder.image_view_pdf_image.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Opens a full preview of this page's file through the "previewImagePath"
                    // extra.
                    startActivity(new Intent(getApplicationContext(), ImagePreviewActivity.class).putExtra("previewImagePath", listFilePath.get(position).getFilePath()));
                }
            });
        }

        @Override
        public int getItemCount() {
            // The item count follows the shared list, so it drops after saveSelectedImages trims
            // the list.
            return listFilePath.size();
        }


    }
}
