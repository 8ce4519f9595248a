/*
 * Lists the image files in one subfolder of the app's save folder, named by the "DirectoryName"
 * intent extra, and lets the user open, multi-select, share or delete them. prepareViews scans
 * that folder into arrlstImgFile and sets a new adapter; onCreate runs it after initComponents,
 * and onRestart and the delete confirmation run it again so the list matches the disk. Selection
 * is held in two places that every handler updates together: the selectedForAction flag on each
 * ImageFileDetails, which drives the checkboxes, and lstFileForDelete, the file names that share
 * and delete act on. isCheckBoxVisible marks selection mode, which a long press enters and back or
 * the home button leaves.
 */
package com.ralmebex.pdftoimage.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.ralmebex.pdftoimage.BaseActivity;
import com.ralmebex.pdftoimage.R;
import com.ralmebex.pdftoimage.Utils.Constants;
import com.ralmebex.pdftoimage.Utils.Util;
import com.ralmebex.pdftoimage.model.ImageFileDetails;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class SelectedImagesListActivity extends BaseActivity {

    /**
     * Rebuilt from the folder on each prepareViews call; adapter positions index straight into it.
     */
    private ArrayList<ImageFileDetails> arrlstImgFile;
    /**
     * Names of the selected files, read by share as well as delete. It is replaced by a new empty
     * list whenever all selection is cleared.
     */
    private ArrayList<String> lstFileForDelete;
    private RecyclerView recyclerSelectedImages;
    private SelectedImagesAdapter adapter;
    private LinearLayoutManager layoutManager;
    /**
     * Set from the intent in initComponents; every file path in this class is the save folder,
     * this name and a file name joined with "/".
     */
    private String imageDirectoryName = "";
    /**
     * True while in selection mode; the adapter reads it on each bind to show or hide the
     * checkboxes and to choose what a row click does.
     */
    private boolean isCheckBoxVisible = false;
    /**
     * State of the select-all toggle, shown by the menu item's icon rather than by its checked
     * flag.
     */
    private boolean isMenuItemChecked = false;
    /**
     * Null until onCreateOptionsMenu runs, which is why initComponents and prepareViews test it
     * before use.
     */
    private MenuItem menuItemSelectAllImages;
    private TextView txt_actual_file_path;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_selected_images_list);
        // initComponents must come first: prepareViews uses the directory name, the path label and
        // the RecyclerView that it sets up.
        initComponents();

        setListener();
        prepareViews();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rescans on return from another screen, so files changed there appear. prepareViews also
        // replaces both lists, so any selection is lost.
        prepareViews();
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {

            case R.id.item_select_all_images:
                // Each press flips the state. The icon is set first, then the model and selection
                // list are updated to match.
                isMenuItemChecked = !isMenuItemChecked;
                if (isMenuItemChecked)
                    menuItemSelectAllImages.setIcon(R.drawable.icon_checkbox_check);
                else menuItemSelectAllImages.setIcon(R.drawable.icon_checkbox_uncheck);

                if (isMenuItemChecked) {
                    // The list is rebuilt rather than appended to, so names already selected are
                    // not added twice; with 3 files and 1 already selected it ends with exactly 3
                    // names.
                    lstFileForDelete = new ArrayList<>();
                    if (!isCheckBoxVisible) {
                        isCheckBoxVisible = true;
                    }
                    for (int i = 0; i < arrlstImgFile.size(); i++) {
                        arrlstImgFile.get(i).setSelectedForAction(true);
                        lstFileForDelete.add(arrlstImgFile.get(i).getImgFileName());
                    }

                    adapter.notifyDataSetChanged();

                } else {
                    // Clearing all selections leaves selection mode on, so the checkboxes stay
                    // visible but unchecked.
                    lstFileForDelete = new ArrayList<>();
                    for (int i = 0; i < arrlstImgFile.size(); i++) {
                        arrlstImgFile.get(i).setSelectedForAction(false);
                    }
                    adapter.notifyDataSetChanged();
                }
                // Logs the menu item's own checked flag, which this handler does not set;
                // isMenuItemChecked holds the toggle's real state.
                Constants.logE("is checked ", "Select all checkbox===> " + item.isChecked());
                break;

            case R.id.item_share_multiple_image:
                // Needs selection mode and at least one selected name; otherwise only a toast is
                // shown.
                if (isCheckBoxVisible && lstFileForDelete != null && lstFileForDelete.size() > 0) {
                    shareListOfImage(lstFileForDelete);
                } else {
                    Constants.showToast(SelectedImagesListActivity.this, "First select File to share", true);
                }
                break;

            case R.id.item_delete_multiple_image:
                if (isCheckBoxVisible && lstFileForDelete != null && lstFileForDelete.size() > 0) {
                    showConfirmDialogForDelete();
                } else {
                    Constants.showToast(SelectedImagesListActivity.this, "First select File to delete", true);
                }
                break;

            case android.R.id.home:
                // The home button behaves like back: the first press leaves selection mode and
                // clears it, and a press outside selection mode navigates back.
                if (isCheckBoxVisible) {
                    isCheckBoxVisible = false;
                    for (int i = 0; i < arrlstImgFile.size(); i++) {
                        arrlstImgFile.get(i).setSelectedForAction(false);
                    }
                    lstFileForDelete = new ArrayList<>();
                    adapter.notifyDataSetChanged();

                    isMenuItemChecked = false;
                    menuItemSelectAllImages.setIcon(R.drawable.icon_checkbox_uncheck);

                } else super.onBackPressed();
        }

        // Handled cases still fall through to the superclass, whose result is returned.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Builds one ACTION_SEND_MULTIPLE intent with a URI for each selected name and offers it
     * through a chooser.
     */
    private void shareListOfImage(ArrayList<String> lstFileForDelete) {

        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND_MULTIPLE);
        shareIntent.putExtra(Intent.EXTRA_SUBJECT, "Here are some files.");
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        shareIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        shareIntent.setType("image/*");
        ArrayList<Uri> files = new ArrayList<Uri>();

        for (String fileName : lstFileForDelete) {
            // The path is resolved the same way as in prepareViews, so each name must still exist
            // in the folder for the receiving app to read it.
            File file = new File(Util.saveFileFolder(SelectedImagesListActivity.this).getPath() + "/" + imageDirectoryName + "/" + fileName);
            Uri uri;
            // From API 24, where a file URI in an intent throws, the file is wrapped in a content
            // URI from FileProvider, and the authority string must match the provider declared for
            // the app. Older versions send a plain file URI.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                uri = FileProvider.getUriForFile(
                        SelectedImagesListActivity.this,
                        "com.ralmebex.pdftoimage.fileprovider",
                        file);
            } else {
                uri = Uri.fromFile(file);
            }

            files.add(uri);
        }
        shareIntent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files);
        // Lets the receiving app read the content URIs from FileProvider, which it could not open
        // without this grant.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, "Share image"));
    }

    @Override
    public void initComponents() {
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);
        // Assumes the launching intent carries extras; without them getExtras() returns null and
        // this line throws.
        imageDirectoryName = getIntent().getExtras().getString("DirectoryName");

        recyclerSelectedImages = findViewById(R.id.recycler_selected_images_file);
        txt_actual_file_path = findViewById(R.id.txt_actual_file_path);
        layoutManager = new LinearLayoutManager(getApplicationContext());
        recyclerSelectedImages.setLayoutManager(layoutManager);
        // On first creation the menu does not yet exist, so this check normally finds it null.
        if (menuItemSelectAllImages != null) isMenuItemChecked = false;

    }

    @Override
    public void setListener() {

    }

    @Override
    public void prepareViews() {

        // Both lists are replaced, so every rescan starts with nothing selected.
        lstFileForDelete = new ArrayList<>();
        arrlstImgFile = new ArrayList<ImageFileDetails>();

        String targetPath = Util.saveFileFolder(SelectedImagesListActivity.this).getPath() + "/" + imageDirectoryName;
        txt_actual_file_path.setText("Images file path: " + targetPath);
        // build the Directory path
        File dir = new File(targetPath);

        // listFiles returns null when the path is not a readable directory; that case and an empty
        // folder both lead to the "No image file" toast below. No sort is applied, so rows keep
        // the order listFiles returns.
        File[] files = dir.listFiles();
        Log.d("Files", "Path: " + targetPath);
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                // Integer division gives whole kilobytes and rounds down: a 1500-byte file shows
                // as 1 KB, and any file under 1024 bytes shows as 0 KB.
                long file_size = (files[i].length()) / 1024L;
                // Converts the long to int through its text; a kilobyte count above
                // Integer.MAX_VALUE would throw NumberFormatException here.
                int size = Integer.parseInt(String.valueOf(file_size));
                Date lastModDate = new Date(files[i].lastModified());
                // "HH" is the 24-hour clock, so 13:05 and 01:05 display apart.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                ImageFileDetails imageFileDetails = new ImageFileDetails();
                imageFileDetails.setImgFileDate(dateFormat.format(lastModDate));
                imageFileDetails.setImgFileName(files[i].getName());
                imageFileDetails.setImgFileSize(size);
                imageFileDetails.setSelectedForAction(false);
                arrlstImgFile.add(imageFileDetails);
            }
        }

        // With no files the path label is blanked, so the screen shows only the toast.
        if (arrlstImgFile != null && arrlstImgFile.size() == 0) {
            Constants.showToast(getApplicationContext(), "No image file available to show", true);
            txt_actual_file_path.setText("");
        }

        if (menuItemSelectAllImages != null) {
            // The state is forced to false just before the test, so the unchecked icon is always
            // the one set.
            isMenuItemChecked = false;
            if (isMenuItemChecked)
                menuItemSelectAllImages.setIcon(R.drawable.icon_checkbox_check);
            else
                menuItemSelectAllImages.setIcon(R.drawable.icon_checkbox_uncheck);
        }
        // A new adapter is set instead of notifying the old one, so the RecyclerView binds from
        // the new list from scratch.
        adapter = new SelectedImagesAdapter();
        recyclerSelectedImages.setAdapter(adapter);
    }

    @Override
    public void onBackPressed() {
        // Same steps as the home button: leave selection mode, clear every flag and the name list,
        // and reset the select-all icon before any real back navigation.
        if (isCheckBoxVisible) {
            isCheckBoxVisible = false;
            for (int i = 0; i < arrlstImgFile.size(); i++) {
                arrlstImgFile.get(i).setSelectedForAction(false);
            }
            lstFileForDelete = new ArrayList<>();
            adapter.notifyDataSetChanged();

            isMenuItemChecked = false;

            menuItemSelectAllImages.setIcon(R.drawable.icon_checkbox_uncheck);

        } else super.onBackPressed();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.selected_image_list_menu, menu);
        // Kept so the handlers can swap the item's icon between checked and unchecked.
        menuItemSelectAllImages = menu.findItem(R.id.item_select_all_images);
        isMenuItemChecked = false;
        return true;
    }


    private void showConfirmDialogForDelete() {
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(SelectedImagesListActivity.this);
        alertDialogBuilder
                .setMessage("Are you sure to delete selected image(s)?")
                .setCancelable(false)

                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {

                        // Deletes each selected file that still exists. The result of delete() is
                        // ignored; a file that fails to delete just shows up again in the rescan.
                        for (int i = 0; i < lstFileForDelete.size(); i++) {
                            File file = new File(Util.saveFileFolder(SelectedImagesListActivity.this).getPath() + "/" + imageDirectoryName + "/" + lstFileForDelete.get(i));
                            if (file.exists()) {
                                file.delete();
                            }
                        }
                        isMenuItemChecked = false;
                        // Selection mode is switched off before prepareViews rebuilds the list, so
                        // the new adapter binds rows with checkboxes hidden.
                        isCheckBoxVisible = false;
                        prepareViews();
                    }
                });
        alertDialogBuilder.setNegativeButton("No", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                dialog.dismiss();
            }
        });

        AlertDialog alertDialog = alertDialogBuilder.create();
        alertDialog.show();

    }


    /**
     * Binds one row per entry in the outer arrlstImgFile and reads and writes the outer selection
     * fields directly, so taps change the activity's state without any callback.
     */
    public class SelectedImagesAdapter extends RecyclerView.Adapter<SelectedImagesAdapter.MyViewHolder> {


        @Override
        public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            View itemView = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_image_from_file, parent, false);
            return new MyViewHolder(itemView);
        }

        @Override
        public void onBindViewHolder(final MyViewHolder holder, final int position) {

            holder.txt_Image_file_name.setText(arrlstImgFile.get(position).getImgFileName());
            holder.txt_image_file_size.setText(String.valueOf(arrlstImgFile.get(position).getImgFileSize()) + " KB");
            holder.txt_file_date.setText(arrlstImgFile.get(position).getImgFileDate());

            // Loads the file by path with both disk and memory caching off, so a file replaced
            // under the same name is not shown stale; thumbnail(0.1f) shows a tenth-size preview
            // first.
            Glide.with(getApplicationContext())
                    .load(Util.saveFileFolder(SelectedImagesListActivity.this).getPath() + "/" + imageDirectoryName + "/" + arrlstImgFile.get(position).getImgFileName())
                    .thumbnail(0.1f)
                    .crossFade()
                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                    .skipMemoryCache(true)
                    .fitCenter()
                    .into(holder.imgvw_file);


            if (isCheckBoxVisible) {
                holder.checkbox_delete_files.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the row's layout the same whether or not the
                // checkbox shows.
                holder.checkbox_delete_files.setVisibility(View.INVISIBLE);
            }
            // Holders are reused for other rows, so the check state is set from the model on every
            // bind.
            if (arrlstImgFile.get(position).isSelectedForAction()) {
                holder.checkbox_delete_files.setChecked(true);
            } else {
                holder.checkbox_delete_files.setChecked(false);
            }

            holder.image_file_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In selection mode a tap toggles the row; outside it the tap opens the
                    // viewer.
                    if (isCheckBoxVisible) {
                        if (arrlstImgFile.get(position).isSelectedForAction()) {
                            arrlstImgFile.get(position).setSelectedForAction(false);
                            holder.checkbox_delete_files.setChecked(false);
                            if (lstFileForDelete.contains(arrlstImgFile.get(position).getImgFileName())) {
                                // remove(Object) drops the first entry equal to this file name.
                                lstFileForDelete.remove(arrlstImgFile.get(position).getImgFileName());
                            }

                        } else {
                            arrlstImgFile.get(position).setSelectedForAction(true);
                            holder.checkbox_delete_files.setChecked(true);
                            lstFileForDelete.add(arrlstImgFile.get(position).getImgFileName());
                        }
                    } else {
                        Constants.logE(position + "", " list item ===> " + arrlstImgFile.get(position).getImgFileName());
                        Intent viewImageIntent=new Intent(
                                SelectedImagesListActivity.this,
                                ImageViewPagerActivity.class
                        );
                        viewImageIntent.putExtra("DirectoryName",imageDirectoryName);
                        // Passes the folder name and this row's index in the current list.
                        viewImageIntent.putExtra("SelectedPosition",position);
                        startActivity(viewImageIntent);
                    }
                }
            });

            holder.image_file_layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // The first long press enters selection mode, selects this row and refreshes
                    // every row so all checkboxes appear; later long presses toggle the row like a
                    // tap.
                    if (!isCheckBoxVisible) {
                        isCheckBoxVisible = true;
                        arrlstImgFile.get(position).setSelectedForAction(true);
                        lstFileForDelete.add(arrlstImgFile.get(position).getImgFileName());
                        notifyDataSetChanged();
                    } else if (arrlstImgFile.get(position).isSelectedForAction()) {
                        arrlstImgFile.get(position).setSelectedForAction(false);
                        holder.checkbox_delete_files.setChecked(false);
                        if (lstFileForDelete.contains(arrlstImgFile.get(position).getImgFileName())) {
                            lstFileForDelete.remove(arrlstImgFile.get(position).getImgFileName());
                        }
                    } else {
                        arrlstImgFile.get(position).setSelectedForAction(true);
                        holder.checkbox_delete_files.setChecked(true);
                        lstFileForDelete.add(arrlstImgFile.get(position).getImgFileName());
                    }
                    // Returning true consumes the long press, so the row's click listener does not
                    // also fire.
                    return true;
                }
            });

            holder.checkbox_delete_files.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppCompatCheckBox cbx = (AppCompatCheckBox) view;
                    Constants.logE("is checked " + position, " list item ===> " + cbx.isChecked());
                    // By the time this listener runs the checkbox has already toggled itself, so
                    // isChecked() is the new state to copy into the model and name list.
                    if (cbx.isChecked()) {
                        arrlstImgFile.get(position).setSelectedForAction(true);
                        holder.checkbox_delete_files.setChecked(true);
                        lstFileForDelete.add(arrlstImgFile.get(position).getImgFileName());
                    } else {
                        arrlstImgFile.get(position).setSelectedForAction(false);
                        holder.checkbox_delete_files.setChecked(false);
                        if (lstFileForDelete.contains(arrlstImgFile.get(position).getImgFileName())) {
                            lstFileForDelete.remove(arrlstImgFile.get(position).getImgFileName());
                        }
                    }
                }
            });
        }


        @Override
        public int getItemCount() {
            // Follows the list that prepareViews last built.
            return arrlstImgFile.size();
        }


        /**
         * Looks up the row's views once when the holder is created, so each bind sets them without
         * searching the layout again.
         */
        class MyViewHolder extends RecyclerView.ViewHolder {

            final TextView txt_Image_file_name, txt_image_file_size, txt_file_date;
            final AppCompatCheckBox checkbox_delete_files;
            final ImageView imgvw_file;
            final RelativeLayout image_file_layout;

            MyViewHolder(View view) {
                super(view);
                txt_Image_file_name = view.findViewById(R.id.txt_Image_file_name);
                txt_image_file_size = view.findViewById(R.id.txt_image_file_size);
                txt_file_date = view.findViewById(R.id.txt_file_date);
                image_file_layout = view.findViewById(R.id.image_file_layout);
                checkbox_delete_files = view.findViewById(R.id.checkbox_delete_files);
                imgvw_file = view.findViewById(R.id.imgvw_file);
            }
        }
    }
}
