/*
 * Lets the user browse external storage and pick files, then hands them as CustomGalleryItem
 * entries to a preview activity and passes that activity's OK result back to its own caller.
 * onCreate reads the launch extras, then callOnCreate checks storage permission and builds the
 * list through FileChooser; without permission it asks, and onRequestPermissionsResult or onStart
 * build the list once it is granted. Item clicks either open a folder or add and remove files in
 * selectedItems, which the adapter also receives to mark rows, and back walks up through the
 * list's "Parent Directory" entry until the storage root, where it finishes. A 2012 result from
 * the preview refills the selection and capturedList, so a later back or cancel reopens the
 * preview instead of leaving.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.io.File;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Iterator;

import ms.imfusion.model.MSFile;
import ms.imfusion.utils.FileChooser;

public class FileChooserView extends EngageBaseActivity implements AdapterView.OnItemClickListener, AdapterView.OnItemLongClickListener {

    /**
     * Soft reference to this activity, set in onCreate; it is cast to context, listener and
     * toolbar owner types throughout, so those calls rely on it being set first.
     */
    protected SoftReference _instance;
    private SelectFileAdapter fileAdapter;
    private ListView fileListView;

    private FileChooser fileChooser;
    /**
     * Passed to the adapter in multiple-selection mode so rows show their checked state; replaced
     * in onCreate by the "selected_list" extra when one is sent.
     */
    private ArrayList selectedItems = new ArrayList();
    /**
     * Holds the parent of the external storage directory after callOnCreate; handleBackNavigation
     * finishes when the list's parent entry points here.
     */
    private File currentDirectory;
    private boolean multipleSelection;
    private String menuTitle = "";
    private MSFile longClickedFile = null;
    /**
     * List returned by the preview with result 2012; while it is non-empty and fromAttachment is
     * set, back and cancel reopen the preview with it.
     */
    private ArrayList capturedList;
    private String convId;
    private String defaultMessage;
    private boolean fromChat = false;
    private boolean fromAttachment = false;
    /**
     * Selection size at the last preview launch; the Next button shows only when the current size
     * differs, and every item click resets it to 0.
     */
    private int previousSelectionCount = 0;
    /**
     * Size of the incoming "selected_list"; the limit check subtracts it so only files picked on
     * this screen are added to Cache.SELECTED_ATTACHMENT_COUNT.
     */
    private int initialSelectedCount = 0;
    boolean fromUploadNewVersion = false;
    MAToolBar toolBar;

    public FileChooserView() {
        super();

        capturedList = new ArrayList<>();
        convId = "";
        defaultMessage = "";

        menuTitle = "";
        longClickedFile = null;
    }

    /**
     * Reopens the preview with the list it last returned, clearing each item's isSeleted flag and
     * recording the size so the Next button stays hidden for the same selection. capturedList is
     * emptied after the launch, so unless a new 2012 result refills it, the next back press no
     * longer reopens the preview.
     */
    private void launchAttachmentPreview() {
        fromAttachment = false;
        for (int i = 0; i < capturedList.size(); i++) {
            CustomGalleryItem item = (CustomGalleryItem) capturedList.get(i);
            item.isSeleted = false;

        }
        previousSelectionCount = capturedList.size();
        final Intent choosenFile = getAttachmentPreviewIntent();
        choosenFile.putExtra("headerName", "File");
        choosenFile.putExtra("captured_list", capturedList);
        choosenFile.putExtra("convId", convId);

        choosenFile.putExtra("fromChat", fromChat);
        // Flags about the calling flow are copied from this activity's own launch extras, with
        // defaults, so the preview sees the same context.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            choosenFile.putExtra("fromCompose", extras.getBoolean("fromCompose", false));
            choosenFile.putExtra("fromUploadFile", extras.getBoolean("fromUploadFile", false));
            choosenFile.putExtra("folderId", extras.getString("folderId", ""));
            choosenFile.putExtra("currentSelDocID", extras.getString("currentSelDocID", ""));
            choosenFile.putExtra("fromUploadNewVersion", extras.getBoolean("fromUploadNewVersion", false));
        }

        isActivityPerformed = true;
        startActivityForResult(choosenFile, 1);
        UiUtility.startActivityTransition(this);
        capturedList.clear();
    }

    /**
     * Next appears only in multiple-selection mode with a non-empty selection whose size differs
     * from previousSelectionCount; e.g. after a preview launched with 3 items returns the same 3,
     * it stays hidden until an item click resets the count to 0.
     */
    private void updateHeaderBar() {
        findViewById(R.id.chat_file_header_bar).setVisibility(View.GONE);
        toolBar.removeAllActionViews();

        // The title is set again on each call because removeAllActionViews has just cleared the
        // toolbar's actions.
        toolBar.setActivityName(this.getString(R.string.choose_file), (AppCompatActivity) _instance.get(), true);

        if (multipleSelection && selectedItems != null && selectedItems.size() > 0 && previousSelectionCount != selectedItems.size())
            toolBar.setTextButtonAction(R.string.ok, getString(R.string.str_next), (View.OnClickListener) _instance.get());

    }

    /**
     * Sets the result with or without data, then finishes with the downward transition;
     * isActivityPerformed is marked first, as before every launch or finish in this class.
     */
    private void finishWithResult(int resultCode, Intent data) {
        isActivityPerformed = true;
        if (data != null)
        {
            this.setResult(resultCode, data);
        } else {
            this.setResult(resultCode);
        }
        finish();
        UiUtility.endActivityTransitionToBottom((Activity) _instance.get());
    }

    /**
     * Reads the first adapter row as the parent-directory entry: when its path equals
     * currentDirectory the user is at the storage root and the activity finishes, otherwise that
     * directory's contents replace the list. Any other first row, a null path or no adapter
     * finishes with result 0; the method returns true on every path.
     */
    private boolean handleBackNavigation() {

        if (fileAdapter != null) {
            MSFile file = fileAdapter.getItem(0);
            if (file.getType().equalsIgnoreCase("Parent Directory")) {
                if (fileAdapter.getItem(0) != null && fileAdapter.getItem(0).getPath() != null) {
                    File file1 = new File(fileAdapter.getItem(0).getPath());
                    if (file1.getPath().equalsIgnoreCase(currentDirectory.getPath())) {
                        finishWithResult(0, null);
                        return true;
                    } else {
                        ArrayList list = fileChooser.getCurrentList(file1);
                        // Reattaches the selection before swapping items, in the same order used
                        // when a folder is opened from onItemClick.
                        if (multipleSelection)
                            fileAdapter.setSelectedList(selectedItems);
                        fileAdapter.setUpdatedItems(list);
                        fileAdapter.notifyDataSetChanged();
                    }
                } else
                    finishWithResult(0, null);
                return true;

            }
        }
        finishWithResult(0, null);
        return true;
    }

    /**
     * Builds the list only when storage permission is granted, otherwise asks for it;
     * onRequestPermissionsResult and onStart call this again once the adapter is still null and
     * permission exists.
     */
    protected void callOnCreate() {
        boolean isGranted = PermissionUtil.checkStoragePermission((Context) _instance.get());

        if (isGranted) {


            fileChooser = new FileChooser();
            currentDirectory = new File(Environment.getExternalStorageDirectory().getPath());
            ArrayList list = fileChooser.getCurrentList(currentDirectory);

            // The root is listed first and only then replaced by its parent, which becomes the
            // stop point for back navigation.
            currentDirectory = currentDirectory.getParentFile();

            fileAdapter = new SelectFileAdapter(getApplicationContext(), R.layout.choose_file_layout, R.id.image, R.id.TextView01, R.id.TextView02, list);
            if (multipleSelection)
                fileAdapter.setSelectedList(selectedItems);

            // An app type of 6 turns on the adapter's office chat setting.
            if (EngageApp.getAppType() == 6)
                fileAdapter.setIsOfficeChat(true);
            fileAdapter.setFromChat(fromChat);
            fileAdapter.setMultipleSelection(multipleSelection);
            fileListView = (ListView) findViewById(R.id.file_list);

            fileListView.setAdapter(fileAdapter);
            fileListView.setOnItemClickListener((AdapterView.OnItemClickListener) _instance.get());
            fileListView.setOnItemLongClickListener((AdapterView.OnItemLongClickListener) _instance.get());
        } else {
            PermissionUtil.askStorageStatePermission((BaseActivity) _instance.get());
        }
    }

    /**
     * Every preview launch in this class builds its intent here, so overriding it changes the
     * target of all of them.
     */
    protected Intent getAttachmentPreviewIntent() {
        return new Intent((Context) _instance.get(), AttachmentPreviewActivity.class);
    }

    /**
     * Any OK result is passed straight to this activity's caller, which then finishes; a cancel
     * finishes only for request 1. Result 2012 keeps the chooser open and loads the preview's
     * list.
     */
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);


        if (resultCode == Activity.RESULT_OK) {
            fromAttachment = false;
            Log.d("FileChooser", "onActivityResult() data - " + data);
            finishWithResult(resultCode, data);
        } else if (resultCode == Activity.RESULT_CANCELED) {
            fromAttachment = false;
            if (requestCode == 1) {
                finishWithResult(0, null);

            }
        }

        if (resultCode == 2012) {
            if (data != null) {
                fromAttachment = data.getBooleanExtra("isFromAttachment", false);
                selectedItems.clear();
                // The selection is replaced by the preview's list, not merged, and capturedList
                // gets the same items so back can reopen the preview.
                selectedItems.addAll((ArrayList) data.getSerializableExtra("captured_list"));
                capturedList.clear();
                capturedList.addAll(selectedItems);
                updateHeaderBar();
                fileAdapter.notifyDataSetChanged();
            } else {
                fromAttachment = false;
            }

        }

    }


    /**
     * Logo taps finish with result 0; cancel reopens the preview when it sent back a list, else
     * finishes; the Next button clears each item's isSeleted flag, records the count and sends the
     * whole selection to the preview.
     */
    public void onClick(View view) {
        if (view.getId() == R.id.activity_title_logo || view.getId() == R.id.app_header_logo) {
            finishWithResult(0, null);
        } else if (view.getId() == R.id.action_cancel) {
            if (fromAttachment && capturedList.size() > 0) {
                launchAttachmentPreview();
            } else {
                finishWithResult(0, null);
            }
        } else if (view.getId() == R.id.action_btn) {
            for (int i = 0; i < selectedItems.size(); i++) {
                CustomGalleryItem item = (CustomGalleryItem) selectedItems.get(i);
                item.isSeleted = false;

            }
            previousSelectionCount = selectedItems.size();

            final Intent choosenFile = getAttachmentPreviewIntent();
            choosenFile.putExtra("headerName", "File");
            choosenFile.putExtra("captured_list", selectedItems);
            choosenFile.putExtra("convId", convId);
            choosenFile.putExtra("fromFile", true);
            choosenFile.putExtra("fromChat", fromChat);
            // defaultMessage is nulled right after any launch that sends it, so it reaches at most
            // one preview per activity instance.
            if (defaultMessage != null)
                choosenFile.putExtra("defaultMessage", defaultMessage);
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                choosenFile.putExtra("fromCompose", extras.getBoolean("fromCompose", false));
                choosenFile.putExtra("fromUploadFile", extras.getBoolean("fromUploadFile", false));
                choosenFile.putExtra("folderId", extras.getString("folderId", ""));
                choosenFile.putExtra("currentSelDocID", extras.getString("currentSelDocID", ""));
                choosenFile.putExtra("fromUploadNewVersion", extras.getBoolean("fromUploadNewVersion", false));

            }
            defaultMessage = null;
            isActivityPerformed = true;
            startActivityForResult(choosenFile, 1);
            UiUtility.startActivityTransition(this);
        }
    }

    /**
     * Item 1 opens the long-pressed file with a viewer chosen by its extension. Item 2, offered
     * only in single selection, returns the file at once as a four-string "data" extra of path,
     * byte length, last-modified millis and name, without the preview.
     */
    public boolean onContextItemSelected(MenuItem menuitem) {
        int i = menuitem.getItemId();

        switch (i) {
            case 1: // View
                if (longClickedFile != null) {
                    isActivityPerformed = true;
                    FileUtility.openAttachmentWithFileFormat(longClickedFile.getPath(), FileUtility.getExtentionOfFile(longClickedFile.getPath()), (Context) _instance.get(), 0, mHandler, null);
                }
                break;

            case 2: // Choose
                if (longClickedFile != null) {
                    Intent intent = new Intent();
                    final File file = new File(longClickedFile.getPath());
                    intent.putExtra("data", new String[]{longClickedFile.getPath(), "" + file.length(), "" + file.lastModified(), longClickedFile.getName()});
                    finishWithResult(Activity.RESULT_OK, intent);
                }
                break;


        }

        return super.onContextItemSelected(menuitem);
    }

    /**
     * Launch extras are read only while PushService is running; missing extras finish at once.
     * onServiceStartCompleted rebuilds the toolbar and list when it is called.
     */
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        _instance = new SoftReference(this);
        if (PushService.getPushService() != null) {
            Bundle extras = getIntent().getExtras();
            if (extras != null) {
                fromChat = extras.getBoolean("fromChat", false);
                if (fromChat)
                    requestWindowFeature(Window.FEATURE_NO_TITLE);
            }
            if (extras == null) {
                finishWithResult(0, null);
                return;
            }
            convId = extras.getString("convId", "");

            // The incoming list becomes the live selection; its size is kept so the attachment
            // limit counts only new picks.
            selectedItems = (ArrayList) getIntent().getSerializableExtra("selected_list");
            if (selectedItems == null)
                selectedItems = new ArrayList();
            initialSelectedCount = selectedItems.size();


            multipleSelection = extras.getBoolean("isMultipleSelection", false);
            fromUploadNewVersion = extras.getBoolean("fromUploadNewVersion", false);
            defaultMessage = extras.getString("defaultMessage", "");
        }
        setContentView(R.layout.file_chooser_list_layout);
        Toolbar toolbar = findViewById(R.id.headerBar);
        toolBar = new MAToolBar((AppCompatActivity) _instance.get(), toolbar);

        callOnCreate();

    }

    /**
     * The header shows the long-pressed file's name set in onItemLongClick; Choose is left out in
     * multiple selection because it returns a single file directly.
     */
    public void onCreateContextMenu(ContextMenu contextmenu, View view, android.view.ContextMenu.ContextMenuInfo contextmenuinfo) {
        super.onCreateContextMenu(contextmenu, view, contextmenuinfo);
        contextmenu.setHeaderTitle(menuTitle);
        contextmenu.add(0, 1, 1, getString(R.string.view_txt));
        if (!multipleSelection)
            contextmenu.add(0, 2, 2, getString(R.string.str_choose));
    }

    /**
     * Folders and the parent entry replace the list with that directory's contents. A file in
     * single mode, when not uploading a new version, is wrapped as a selected CustomGalleryItem
     * and sent to the preview at once; otherwise a click toggles the file in or out of
     * selectedItems under a 10-file limit.
     */
    public void onItemClick(AdapterView adapterview, View view, int position, long l) {

        // Reset so updateHeaderBar shows Next for any non-empty multiple selection after this
        // click.
        previousSelectionCount = 0;
        MSFile file = fileAdapter.getItem(position);
        if (file != null && file.getPath() != null) {
            if (!file.getType().equalsIgnoreCase("folder") && !file.getType().equalsIgnoreCase("Parent Directory")) {

                // single file selection
                if (!multipleSelection && !fromUploadNewVersion) {
                    File file1 = new File(file.getPath());

                    final CustomGalleryItem galleryItem = new CustomGalleryItem();
                    galleryItem.id = "" + System.currentTimeMillis();
                    galleryItem.sdcardPath = file.getPath();
                    galleryItem.fileName = file.getName();
                    galleryItem.isSeleted = true;
                    galleryItem.fileSize = file.getLength();
                    galleryItem.mimeType = "file";
                    galleryItem.updatedAt = System.currentTimeMillis();
                    galleryItem.type = FileUtility.getMimeType(galleryItem.fileName);
                    // Appended to the incoming list, so the preview receives any earlier selection
                    // plus this file.
                    selectedItems.add(galleryItem);

                    final Intent choosenFile = getAttachmentPreviewIntent();
                    choosenFile.putExtra("headerName", "File");
                    choosenFile.putExtra("captured_list", selectedItems);
                    choosenFile.putExtra("convId", convId);
                    choosenFile.putExtra("fromFile", true);
                    choosenFile.putExtra("fromChat", fromChat);
                    if (defaultMessage != null)
                        choosenFile.putExtra("defaultMessage", defaultMessage);

                    Bundle extras = getIntent().getExtras();
                    if (extras != null) {
                        choosenFile.putExtra("fromCompose", extras.getBoolean("fromCompose", false));
                        choosenFile.putExtra("fromUploadFile", extras.getBoolean("fromUploadFile", false));
                        choosenFile.putExtra("folderId", extras.getString("folderId", ""));
                        choosenFile.putExtra("currentSelDocID", extras.getString("currentSelDocID", ""));
                        choosenFile.putExtra("fromUploadNewVersion", extras.getBoolean("fromUploadNewVersion", false));

                    }
                    defaultMessage = null;
                    isActivityPerformed = true;
                    startActivityForResult(choosenFile, 1);
                    UiUtility.startActivityTransition(this);

                } else {
                    if (file.isSelected()) {

                        file.setSelected(false);
                        // Removal is by object and the loop breaks at once, so only the first item
                        // matching both name and path is dropped, which keeps the iterator from
                        // being used after the change.
                        for (Iterator iterator = selectedItems.iterator(); iterator.hasNext(); ) {
                            CustomGalleryItem item = (CustomGalleryItem) iterator.next();
                            if (item.fileName.equals(file.getName()) && item.sdcardPath.equals(file.getPath())) {
                                selectedItems.remove(item);
                                break;
                            }
                        }


                    } else if (!fromChat && !fromUploadNewVersion) {
                        // Outside chat and new-version upload the limit spans screens: with
                        // Cache.SELECTED_ATTACHMENT_COUNT 4, initialSelectedCount 2 and 8
                        // selected, 4 + 8 - 2 = 10 reaches it, so the file is unmarked again and a
                        // dialog is shown.
                        file.setSelected(true);

                        if (Cache.SELECTED_ATTACHMENT_COUNT + selectedItems.size() - initialSelectedCount >= 10) {
                            AlertDialog.Builder builder = new AlertDialog.Builder((Context) _instance.get(), R.style.customMaterialDialogNoTiitle);
                            builder.setMessage(R.string.str_max_attachment_reached);
                            builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    dialog.dismiss();
                                }
                            });
                            AlertDialog alertDialog = builder.create();
                            alertDialog.show();
                            file.setSelected(false);
                            return;
                        }
                        final CustomGalleryItem galleryItem = new CustomGalleryItem();
                        galleryItem.id = "" + System.currentTimeMillis();
                        galleryItem.sdcardPath = file.getPath();
                        galleryItem.fileName = file.getName();
                        galleryItem.isSeleted = true;
                        galleryItem.fileSize = file.getLength();
                        galleryItem.mimeType = "file";
                        galleryItem.updatedAt = System.currentTimeMillis();
                        galleryItem.type = FileUtility.getMimeType(galleryItem.fileName);
                        selectedItems.add(galleryItem);
                    } else {
                        // In chat or new-version upload only the local size counts: a tenth file
                        // is still accepted, and reaching 10, or any pick while uploading a new
                        // version, opens the preview right away.
                        if (selectedItems.size() < 10) {
                            file.setSelected(true);
                            final CustomGalleryItem galleryItem = new CustomGalleryItem();
                            galleryItem.id = "" + System.currentTimeMillis();
                            galleryItem.sdcardPath = file.getPath();
                            galleryItem.fileName = file.getName();
                            galleryItem.isSeleted = true;
                            galleryItem.fileSize = file.getLength();
                            galleryItem.mimeType = "file";
                            // This branch takes the file's own update time and extension, where
                            // the other two use the current time and a mime type.
                            galleryItem.updatedAt = file.getUpdatedAt();
                            galleryItem.type = FileUtility.getFileExtention(galleryItem.sdcardPath);
                            selectedItems.add(galleryItem);


                            if (selectedItems.size() == 10 || fromUploadNewVersion) {
                                for (int i = 0; i < selectedItems.size(); i++) {
                                    CustomGalleryItem item = (CustomGalleryItem) selectedItems.get(i);
                                    item.isSeleted = false;

                                }
                                previousSelectionCount = selectedItems.size();
                                final Intent choosenFile = getAttachmentPreviewIntent();
                                choosenFile.putExtra("headerName", "File");
                                choosenFile.putExtra("captured_list", selectedItems);
                                choosenFile.putExtra("convId", convId);
                                choosenFile.putExtra("fromChat", fromChat);
                                if (defaultMessage != null)
                                    choosenFile.putExtra("defaultMessage", defaultMessage);
                                Bundle extras = getIntent().getExtras();
                                if (extras != null) {
                                    choosenFile.putExtra("fromUploadFile", extras.getBoolean("fromUploadFile", false));
                                    choosenFile.putExtra("folderId", extras.getString("folderId", ""));
                                    choosenFile.putExtra("currentSelDocID", extras.getString("currentSelDocID", ""));
                                    choosenFile.putExtra("fromUploadNewVersion", extras.getBoolean("fromUploadNewVersion", false));

                                }

                                defaultMessage = null;
                                isActivityPerformed = true;
                                startActivityForResult(choosenFile, 1);
                                UiUtility.startActivityTransition(this);
                            }

                        } else {
                            // With 10 already chosen the file stays unselected and a toast reports
                            // the limit.
                            MAToast.makeText((Context) _instance.get(), this.getString(R.string.gallery_selection_error), Toast.LENGTH_SHORT);
                        }
                    }
                    fileAdapter.notifyDataSetChanged();
                }

                // Runs after both file paths so the Next button follows the new selection size.
                updateHeaderBar();
            } else {
                File file1 = new File(file.getPath());
                ArrayList list = fileChooser.getCurrentList(file1);
                if (multipleSelection)
                    fileAdapter.setSelectedList(selectedItems);
                fileAdapter.setUpdatedItems(list);

                fileAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Returns false only for entries of type file, leaving the press unconsumed and recording the
     * file and title for the context menu; folders and the parent entry consume it.
     */
    public boolean onItemLongClick(AdapterView adapterview, View view, int position, long l) {
        longClickedFile = fileAdapter.getItem(position);
        if (longClickedFile != null && longClickedFile.getType().equalsIgnoreCase("file")) {
            menuTitle = longClickedFile.getName();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Back either reopens the preview with its returned list or walks up the folders; the key is
     * consumed in both cases.
     */
    public boolean onKeyDown(int i, KeyEvent keyevent) {
        if (i == KeyEvent.KEYCODE_BACK) {
            if (fromAttachment && capturedList.size() > 0) {
                launchAttachmentPreview();
                return true;
            } else {
                handleBackNavigation();
                return true;
            }
        }
        return super.onKeyDown(i, keyevent);
    }

    /**
     * The toolbar home item acts like the back key.
     */
    public boolean onOptionsItemSelected(MenuItem menuitem) {
        int i = menuitem.getItemId();
        if (i == android.R.id.home) {// back pressed
            if (fromAttachment && capturedList.size() > 0) {
                launchAttachmentPreview();
            } else {
                handleBackNavigation();
                return true;
            }
        }
        return super.onOptionsItemSelected(menuitem);
    }

    /**
     * For request 1000 each permission is checked in turn: one the system would explain again ends
     * the activity after the loop, a granted one sets processed, and one denied without rationale
     * opens the settings dialog and stops. processed reflects only the last permission examined,
     * and the list is still built only if checkStoragePermission passes.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1000) {
            boolean processed = false;
            boolean showRationale = false;
            for (String p :
                    permissions
            ) {
                if (ActivityCompat.shouldShowRequestPermissionRationale(this, p)) {
                    showRationale = true;
                    processed = false;
                } else if (ContextCompat.checkSelfPermission(this, p) == PackageManager.PERMISSION_GRANTED) {
                    processed = true;
                } else {
                    PermissionUtil.showPermissionDialogSetting((BaseActivity) _instance.get(), p, true);
                    processed = false;
                    break;
                }
            }
            if (processed) {
                if (fileAdapter == null && PermissionUtil.checkStoragePermission((Context) _instance.get())) {
                    callOnCreate();
                }
            } else if (showRationale) {
                isActivityPerformed = true;
                finish();
            }
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    protected void onResume() {
        super.onResume();
    }

    /**
     * Creates the toolbar and list again, then refreshes the header once the adapter exists.
     */
    @Override
    public void onServiceStartCompleted() {
        super.onServiceStartCompleted();

        Toolbar toolbar = findViewById(R.id.headerBar);
        toolBar = new MAToolBar((AppCompatActivity) _instance.get(), toolbar);

        callOnCreate();
        updateHeaderBar();
    }

    /**
     * Refreshes the header and builds the list if it is still missing but permission now exists,
     * such as when it was granted while the activity was stopped.
     */
    protected void onStart() {
        super.onStart();

        updateHeaderBar();

        if (fileAdapter == null && PermissionUtil.checkStoragePermission((Context) _instance.get())) {
            callOnCreate();
        }
    }

    protected void onStop() {
        super.onStop();
    }
}
