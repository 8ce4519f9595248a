/*
 * Lists the folders inside the app's save folder, newest first, each with its last-modified time
 * and entry count, and lets the user open, delete or rename them. prepareViews reads the folder,
 * fills aryLstDirectoryDetail and attaches DirectoryAdapter, which reads that list and the outer
 * selection state directly. A long press turns on selection mode (isCheckBoxVisible). Row taps,
 * long presses and checkboxes then toggle names in lstFolderForDelete, and the menu deletes every
 * selected folder or renames the single selected one. After a delete, a successful rename or a
 * restart, prepareViews rebuilds the list from disk; below API level 30 the first listing waits
 * for storage permissions.
 */
package com.ralmebex.pdftoimage.activity;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckBox;
import androidx.core.app.ActivityCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ralmebex.pdftoimage.BaseActivity;
import com.ralmebex.pdftoimage.R;
import com.ralmebex.pdftoimage.Utils.Constants;
import com.ralmebex.pdftoimage.Utils.MyApplicationClass;
import com.ralmebex.pdftoimage.Utils.Util;
import com.ralmebex.pdftoimage.model.DirectoryDetails;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;

public class FolderDirectoryListActivity extends BaseActivity {
    /**
     * One row per non-empty folder found by the last prepareViews, replaced wholesale on each
     * reload; the adapter reads this field on every call, so it shows whichever list was built
     * last.
     */
    private ArrayList<DirectoryDetails> aryLstDirectoryDetail;
    private RecyclerView recyclerFileDirectory;
    private DirectoryAdapter directoryAdapter;
    private TextView txt_actual_directory_path;
    /**
     * True while selection mode is on: checkboxes are shown and row taps toggle selection instead
     * of opening a folder. Set by a long press, cleared by back, up, a delete or a successful
     * rename.
     */
    private boolean isCheckBoxVisible = false;
    /**
     * Names, not paths, of the selected folders in the order they were picked. Delete uses every
     * entry and rename only the first; emptied by prepareViews and whenever selection mode is
     * left.
     */
    private ArrayList<String> lstFolderForDelete;
    private RecyclerView.LayoutManager layoutManager;
    private Handler handler;
    private AdView adView_folder_banner;
    /**
     * Rename action, kept so the selection handlers can hide it when two or more folders are
     * selected and show it again at zero or one.
     */
    private MenuItem renameMenuItem;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_list_folder_directory);
        // initComponents must run before requestForPermission, since prepareViews may run right
        // away and needs the text view, recycler view and adapter created there.
        initComponents();
        setListener();
        requestForPermission();
    }

    /**
     * Asks for a new name and renames the first selected folder inside the save folder. The
     * positive button gets a null listener and is taken over after show(), so a name clash can
     * keep the dialog open instead of closing it.
     */
    private void renameFolderName() {
        EditText editText = new EditText(this);
        editText.setHint("Rename directory name");
        AlertDialog dialog = new AlertDialog.Builder(this)
                .setTitle("Rename")
                .setView(editText)
                .setPositiveButton("Done", null) //Set to null. We override the onclick
                .setNegativeButton("Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                })
                .show();

        // getButton only returns the button once the dialog exists, which is why this follows
        // show().
        Button button = dialog.getButton(AlertDialog.BUTTON_POSITIVE);
        button.setOnClickListener(v -> {

            String newDirName = editText.getText().toString();
            // Both paths are built by concatenation under the save folder, so the name "Receipts"
            // maps to the save folder path plus "/Receipts/".
            String directoryPath = Util.saveFileFolder(FolderDirectoryListActivity.this).getPath();
            // The folder being renamed is the first entry of lstFolderForDelete, and the check
            // below compares against that same folder's name.
            File oldFile = new File(directoryPath + "/" + lstFolderForDelete.get(0) + "/");
            File newFile = new File(directoryPath + "/" + newDirName + "/");

            // Comparing the folder's name with the new name case-insensitively lets a
            // case-only rename (for example "Scan" to "scan") go ahead even when newFile.exists()
            // reports true on a case-insensitive file system. The entered name itself is also
            // accepted when it matches the current name.
            if (lstFolderForDelete.get(0).equalsIgnoreCase(newFile.getName())) {
                // A failed renameTo leaves selection mode and the list as they were, but the
                // dialog still closes.
                if (oldFile.renameTo(newFile)) {
                    isCheckBoxVisible = false;
                    prepareViews();
                }
                dialog.dismiss();
            } else if (newFile.exists()) {
                // Reached when the new name differs from the current one even ignoring case and is
                // already taken; the rename dialog stays open behind this notice for another try.
                new androidx.appcompat.app.AlertDialog.Builder(FolderDirectoryListActivity.this)
                        .setMessage("The folder with the same name already exists, " + "Please insert a different name.")
                        .setPositiveButton("Ok", (dialog1, which) -> {
                        })
                        .show();
            } else {
                // Same outcome as the case-only branch: the list reloads only if the rename
                // succeeded, and the dialog closes either way.
                if (oldFile.renameTo(newFile)) {
                    isCheckBoxVisible = false;
                    prepareViews();
                }
                dialog.dismiss();
            }
        });
    }

    @Override
    public void initComponents() {
        // Shows the up arrow; its press arrives in onOptionsItemSelected as android.R.id.home.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setDisplayShowHomeEnabled(true);

        aryLstDirectoryDetail = new ArrayList<>();
        recyclerFileDirectory = findViewById(R.id.recycler_file_directory);
        txt_actual_directory_path = findViewById(R.id.txt_actual_directory_path);

        layoutManager = new LinearLayoutManager(getApplicationContext());

        // Created once and reused; prepareViews attaches it only after the list is filled.
        directoryAdapter = new DirectoryAdapter(FolderDirectoryListActivity.this);
        recyclerFileDirectory.setLayoutManager(layoutManager);

        adView_folder_banner = findViewById(R.id.adView_folder_banner);
        // When MyApplicationClass.getRemove() returns true the banner is hidden and no ad is
        // requested; otherwise one ad request is loaded into it.
        if (MyApplicationClass.getRemove()) {
            adView_folder_banner.setVisibility(View.GONE);
        } else {
            AdRequest adRequest = new AdRequest.Builder().build();
            adView_folder_banner.loadAd(adRequest);
            adView_folder_banner.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves selection mode, clearing every row's flag and the selected names, and
        // closes the activity only when the mode is already off.
        if (isCheckBoxVisible) {
            isCheckBoxVisible = false;
            for (int i = 0; i < aryLstDirectoryDetail.size(); i++) {
                aryLstDirectoryDetail.get(i).setSelectedForDelete(false);
            }
            lstFolderForDelete = new ArrayList<>();
            directoryAdapter.notifyDataSetChanged();
        } else {
            super.onBackPressed();
        }
    }

    @Override
    public void prepareViews() {
        // Both lists start empty on every reload, so no selection survives a delete, rename or
        // restart.
        aryLstDirectoryDetail = new ArrayList<>();
        lstFolderForDelete = new ArrayList<>();

        Util.moveOldFiles(FolderDirectoryListActivity.this);
        String directoryPath = Util.saveFileFolder(FolderDirectoryListActivity.this).getPath();
        txt_actual_directory_path.setText("Images Directory path: " + directoryPath);
        File directory = new File(directoryPath);
        File[] files = directory.listFiles();
        // Sorting is skipped for zero or one entry, where the order cannot change.
        if (files != null && files.length > 1) {
            // Sort in order of last modification
            Arrays.sort(files, new Comparator<File>() {
                @Override
                public int compare(File lhs, File rhs) {
                    // Ascending by lastModified, then reversed below: times 100, 300 and 200 sort
                    // to 100, 200, 300 and end as 300, 200, 100.
                    return Long.compare(lhs.lastModified(), rhs.lastModified());
                }
            });
            // reverse it, so that most recent is first
            Collections.reverse(Arrays.asList(files));
        }

        // An empty folder, or a path listFiles cannot read and so returns null for, gives the
        // toast and an empty list.
        if (files != null && files.length > 0) {
            for (int i = 0; i < files.length; i++) {
                Date lastModDate = new Date(files[i].lastModified());
                // "HH" is the 24-hour clock, so 09:30 and 21:30 display apart.
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd-MM-yyyy HH:mm");
                String formattedDate = simpleDateFormat.format(lastModDate);

                String fileName = files[i].getName();
                // The same path as files[i], rebuilt from its name.
                File entry = new File(directoryPath + "/" + fileName);
                // listFiles returns null for a plain file and an empty array for an empty folder,
                // so both fall to the else branch and are deleted; only folders with at least one
                // entry become rows.
                if (entry.listFiles() != null && entry.listFiles().length > 0) {
                    // Counts direct children only, files and subfolders alike, without descending
                    // further.
                    int directoryListLength = entry.listFiles().length;

                    DirectoryDetails directoryDetails = new DirectoryDetails();
                    directoryDetails.setDirectoryName(fileName);
                    directoryDetails.setDirectoryDate(formattedDate);
                    directoryDetails.setDirectoryFileCount(directoryListLength);
                    directoryDetails.setSelectedForDelete(false);
                    aryLstDirectoryDetail.add(directoryDetails);


                } else {
                    File file = new File(directoryPath + "/" + fileName);
                    // The result of delete is ignored, so an entry that cannot be removed is
                    // simply left out of the list.
                    file.delete();
                }
            }
        } else {
            Constants.showToast(getApplicationContext(), "No file Available to show");
        }
        // Setting the adapter again makes the RecyclerView rebind from the new
        // aryLstDirectoryDetail, which is how a reload reaches the screen.
        recyclerFileDirectory.setAdapter(directoryAdapter);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Reloads from disk each time the activity returns after being stopped, so changes made
        // while it was in the background show up.
        prepareViews();
    }

    @Override
    public void setListener() {
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.folder_view_menu, menu);
        invalidateOptionsMenu();
        // Kept for the row handlers, which hide or show it by selection count.
        renameMenuItem= menu.findItem(R.id.item_rename_folder);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle item selection
        switch (item.getItemId()) {
            case R.id.item_delete_folder:
                // Delete and rename both need selection mode on and at least one name selected;
                // otherwise they only show a toast.
                if (isCheckBoxVisible) {
                    if (lstFolderForDelete != null && lstFolderForDelete.size() > 0) {
                        showConfirmDialogForDelete();
                    } else {
                        Constants.showToast(this, "First select directory to delete");
                    }
                } else {
                    Constants.showToast(this, "First select directory to delete");
                }
                break;
            case R.id.item_rename_folder:
                if (isCheckBoxVisible) {
                    if (lstFolderForDelete != null && lstFolderForDelete.size() > 0) {
                        // Only the first selected name is used; the row handlers hide this item
                        // while more than one is selected.
                        renameFolderName();
                    } else {
                        Constants.showToast(this, "First select directory to rename");
                    }
                } else {
                    Constants.showToast(this, "First select directory to rename");
                }
                break;
            case android.R.id.home:
                // Up behaves like back: it leaves selection mode if it is on, otherwise closes the
                // activity.
                if (isCheckBoxVisible) {
                    isCheckBoxVisible = false;
                    for (int i = 0; i < aryLstDirectoryDetail.size(); i++) {
                        aryLstDirectoryDetail.get(i).setSelectedForDelete(false);
                    }
                    lstFolderForDelete = new ArrayList<>();
                    directoryAdapter.notifyDataSetChanged();
                } else {
                    super.onBackPressed();
                }
                break;
            default:
                break;
        }

        // Every branch falls through to the superclass result.
        return super.onOptionsItemSelected(item);
    }

    /**
     * Asks before deleting; setCancelable(false) means back and outside taps don't close it, only
     * Yes or No.
     */
    private void showConfirmDialogForDelete() {
        AlertDialog.Builder builder = new AlertDialog.Builder(FolderDirectoryListActivity.this);
        builder.setMessage("Are you sure to delete selected folder(s)?")
                .setCancelable(false)
                .setPositiveButton("Yes", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        for (int i = 0; i < lstFolderForDelete.size(); i++) {
                            // Each name is resolved under the save folder at the moment Yes is
                            // pressed, then removed with all its contents.
                            String directoryPath = Util.saveFileFolder(FolderDirectoryListActivity.this).getPath() + "/" + lstFolderForDelete.get(i) + "/";
                            File listFileDirectory = new File(directoryPath);
                            deleteDirectoryWithFiles(listFileDirectory);
                        }
                        isCheckBoxVisible = false;
                        // Selection mode is cleared before the reload so the rebuilt rows bind
                        // with hidden checkboxes.
                        prepareViews();
                    }
                })
                .setNegativeButton("No", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                    }
                });
        AlertDialog alertDialog = builder.create();
        alertDialog.show();
    }

    /**
     * Deletes depth first: children go before their parent because File.delete fails on a
     * directory that still has entries. A plain file is deleted directly, and failed deletes are
     * not reported.
     */
    private void deleteDirectoryWithFiles(File dir) {
        if (dir.isDirectory()) {
            File[] files = dir.listFiles();
            for (File file : files) {
                deleteDirectoryWithFiles(file);
            }
        }
        dir.delete();
    }


    /**
     * Binds aryLstDirectoryDetail to rows and handles their taps, reading and writing the
     * activity's selection fields directly rather than keeping its own copy.
     */
    public class DirectoryAdapter extends RecyclerView.Adapter<DirectoryAdapter.ViewHolder> {
        private final Activity mActivity;
        /**
         * Highest position animated so far; starting at -1 lets position 0 animate on its first
         * bind.
         */
        int lastPosition = -1;

        DirectoryAdapter(Activity activity) {
            mActivity = activity;
        }

        @NonNull
        @Override
        public DirectoryAdapter.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.list_item_file_directory, parent, false);
            return new ViewHolder(view);
        }

        /**
         * Holds one row's views, looked up once when the row is inflated.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {
            final TextView txt_directory_name;
            final TextView txt_directory_date;
            final TextView txt_total_files_in_directory;
            final RelativeLayout directory_layout;
            final AppCompatCheckBox checkbox_delete_folder;

            ViewHolder(View v) {
                super(v);
                txt_directory_name = v.findViewById(R.id.txt_directory_name);
                txt_directory_date = v.findViewById(R.id.txt_directory_date);
                txt_total_files_in_directory = v.findViewById(R.id.txt_total_files_in_directory);
                directory_layout = v.findViewById(R.id.directory_layout);
                checkbox_delete_folder = v.findViewById(R.id.checkbox_delete_folder);
            }
        }

        @Override
        public void onBindViewHolder(@NonNull DirectoryAdapter.ViewHolder holder, int position) {
            holder.txt_directory_name.setText(aryLstDirectoryDetail.get(position).getDirectoryName());
            holder.txt_directory_date.setText(aryLstDirectoryDetail.get(position).getDirectoryDate());
            // Shows the count with a leading space, for example " 3 item".
            holder.txt_total_files_in_directory.setText(" " + aryLstDirectoryDetail.get(position).getDirectoryFileCount() + " item");

            if (isCheckBoxVisible) {
                holder.checkbox_delete_folder.setVisibility(View.VISIBLE);
            } else {
                // INVISIBLE rather than GONE keeps the checkbox's space, so row contents don't
                // shift when selection mode toggles.
                holder.checkbox_delete_folder.setVisibility(View.INVISIBLE);
            }

            // The checked state is set on every bind because a recycled holder still carries the
            // state of the row it showed before.
            if (aryLstDirectoryDetail.get(position).isSelectedForDelete()) {
                holder.checkbox_delete_folder.setChecked(true);
            } else {
                holder.checkbox_delete_folder.setChecked(false);
            }

            setAnimation(holder.directory_layout, position);

            // Listeners are replaced on every bind and capture this bind's position.
            holder.directory_layout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // In selection mode a tap toggles the row; outside it the tap opens that
                    // folder's images.
                    if (isCheckBoxVisible) {
                        if (aryLstDirectoryDetail.get(position).isSelectedForDelete()) {
                            aryLstDirectoryDetail.get(position).setSelectedForDelete(false);
                            holder.checkbox_delete_folder.setChecked(false);

                            if (lstFolderForDelete.contains(aryLstDirectoryDetail.get(position).getDirectoryName())) {
                                lstFolderForDelete.remove(aryLstDirectoryDetail.get(position).getDirectoryName());
                            }
                        } else {
                            aryLstDirectoryDetail.get(position).setSelectedForDelete(true);
                            holder.checkbox_delete_folder.setChecked(true);

                            lstFolderForDelete.add(aryLstDirectoryDetail.get(position).getDirectoryName());
                        }
                        // After each toggle rename is shown for zero or one selected name and
                        // hidden for two or more: selecting A then B gives size 2 and hides it,
                        // deselecting B gives size 1 and shows it again.
                        if (lstFolderForDelete != null) {
                            if (lstFolderForDelete.size() > 1) {
                                if (renameMenuItem.isVisible()) {
                                    renameMenuItem.setVisible(false);
                                }
                            } else {
                                if (!renameMenuItem.isVisible()) {
                                    renameMenuItem.setVisible(true);
                                }
                            }
                        }
                    } else {
                        Constants.logE(position + "", " list item ===> " + aryLstDirectoryDetail.get(position).getDirectoryName());
                        Intent intent = new Intent(FolderDirectoryListActivity.this, SelectedImagesListActivity.class);
                        // Only the folder name is passed, as the DirectoryName extra.
                        intent.putExtra("DirectoryName", aryLstDirectoryDetail.get(position).getDirectoryName());
                        startActivity(intent);
                    }
                }
            });

            holder.directory_layout.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View view) {
                    // A long press outside selection mode turns the mode on and selects this row.
                    // Rebinding all rows then reveals every checkbox.
                    if (!isCheckBoxVisible) {
                        isCheckBoxVisible = true;
                        aryLstDirectoryDetail.get(position).setSelectedForDelete(true);
                        lstFolderForDelete.add(aryLstDirectoryDetail.get(position).getDirectoryName());
                        notifyDataSetChanged();
                    } else {
                        // Already in selection mode, a long press toggles the row just as a tap
                        // does.
                        if (aryLstDirectoryDetail.get(position).isSelectedForDelete()) {
                            aryLstDirectoryDetail.get(position).setSelectedForDelete(false);
                            holder.checkbox_delete_folder.setChecked(false);

                            if (lstFolderForDelete.contains(aryLstDirectoryDetail.get(position).getDirectoryName())) {
                                lstFolderForDelete.remove(aryLstDirectoryDetail.get(position).getDirectoryName());
                            }
                        } else {
                            aryLstDirectoryDetail.get(position).setSelectedForDelete(true);
                            holder.checkbox_delete_folder.setChecked(true);

                            lstFolderForDelete.add(aryLstDirectoryDetail.get(position).getDirectoryName());
                        }
                    }
                    if (lstFolderForDelete != null) {
                        if (lstFolderForDelete.size() > 1) {
                            if (renameMenuItem.isVisible()) {
                                renameMenuItem.setVisible(false);
                            }
                        } else {
                            if (!renameMenuItem.isVisible()) {
                                renameMenuItem.setVisible(true);
                            }
                        }
                    }
                    // Returning true consumes the long press, so no ordinary click follows it.
                    return true;
                }
            });

            holder.checkbox_delete_folder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    AppCompatCheckBox cb = (AppCompatCheckBox) view;
                    Constants.logE("is checked " + position, " list item ===> " + cb.isChecked());
                    // The checkbox has already flipped itself when this runs, so isChecked is the
                    // new state that the row flag and name list follow.
                    if (cb.isChecked()) {
                        aryLstDirectoryDetail.get(position).setSelectedForDelete(true);
                        holder.checkbox_delete_folder.setChecked(true);

                        lstFolderForDelete.add(aryLstDirectoryDetail.get(position).getDirectoryName());
                    } else {
                        aryLstDirectoryDetail.get(position).setSelectedForDelete(false);
                        holder.checkbox_delete_folder.setChecked(false);

                        if (lstFolderForDelete.contains(aryLstDirectoryDetail.get(position).getDirectoryName())) {
                            lstFolderForDelete.remove(aryLstDirectoryDetail.get(position).getDirectoryName());
                        }
                    }
                    if (lstFolderForDelete != null) {
                        if (lstFolderForDelete.size() > 1) {
                            if (renameMenuItem.isVisible()) {
                                renameMenuItem.setVisible(false);
                            }
                        } else {
                            if (!renameMenuItem.isVisible()) {
                                renameMenuItem.setVisible(true);
                            }
                        }
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return aryLstDirectoryDetail.size();
        }

        /**
         * Animates a row only when its position is past every one animated before, so rows
         * scrolled back into view don't animate again. lastPosition is kept across reloads, so
         * after one only positions beyond the old highest animate.
         */
        private void setAnimation(View viewToAnimate, int position) {
            if (position > lastPosition) {
                Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.anim_test);
                viewToAnimate.startAnimation(animation);
                lastPosition = position;
            }
        }

    }

    private void requestForPermission() {
        // From API level 30 the list loads without a runtime storage check; below it, read and
        // write permissions must both be granted already, or they are requested.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            prepareViews();
        } else {
            if (ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ActivityCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                prepareViews();
            } else {
                if (shouldShowRequestPermissionRationale(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                    // Request code 102 ties this request to onRequestPermissionsResult.
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
                } else {
                    requestPermissions(new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE}, 102);
                }
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == 102) {
            // Only the first result is checked, which is WRITE_EXTERNAL_STORAGE given the order
            // requested above.
            if (grantResults.length > 0
                    && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                prepareViews();
            } else {
                // On denial the list is not loaded now; the storage_permission string is shown as
                // a toast instead.
                Constants.showToast(this, getResources().getString(R.string.storage_permission));
            }
        }
    }

}
