/*
 * Creates a new folder under a chosen parent folder and returns the new folder's id to the caller.
 * The parent starts from the "folderID" extra. Root-like ids are swapped for the root's upload
 * child folder named My Drive, if present. The user can change the parent through DocsListActivity
 * with request code 100. The create button validates the name, shows a progress dialog and sends
 * the create request. cacheModified receives the response and posts to mHandler, and handleUI then
 * shows the error or finishes with the new id. onCreate sets RESULT_OK with the starting folder id
 * in advance, so leaving early still reports that folder.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;

import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.R;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.Iterator;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class CreateFileOrFolder extends EngageBaseActivity {

    /**
     * Static weak reference to the latest instance, set in onCreate and cast wherever a listener,
     * context or activity is needed.
     */
    public static WeakReference _instance;

    MAToolBar toolBar;

    EditText folderNameInput;

    TextView parentFolderView;
    /**
     * Decides whether the new id is returned under "folderId" or "UploadFolderId".
     */
    boolean fromUpload;
    private String initialFolderId;

    /**
     * Stays "0" when the activity starts without extras.
     */
    private String parentFolderId = "0";

    private void updateParentFolderLabel() {

        // An id missing from the shared document map leaves the label unchanged.
        AdvancedDocument doc = DocsCache.masterDocsList.get(parentFolderId);
        if(doc != null) {
            String name = doc.name;
            // Root id "0" shows the localized Files label instead of the document's own name.
            if(doc.id.equalsIgnoreCase("0")) {
                name = getString(R.string.str_files);
            }

            parentFolderView.setText(name);
        }
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        // Cleared before calling super, so the flag resets even for responses the base class
        // handles.
        Cache.requestInProgress = false;
        MResponse response = super.cacheModified(transaction);
        int reqId = transaction.requestType;

        if (!response.isHandled) {
            switch (reqId) {
                // create folder request
                case 372:
                    if (response.isError) {
                        // Dismisses the dialog tagged "1", the tag used when it was shown in
                        // onClick.
                        ProgressDialogHandler.dismiss((FragmentActivity) _instance.get(), "1");
                        // The error text travels as msg.obj with arg2 set to 4 for handleUI.
                        final Message msgUI = mHandler.obtainMessage(1, reqId, 4, response.errorString);
                        mHandler.sendMessage(msgUI);
                    } else {
                        ProgressDialogHandler.dismiss((FragmentActivity) _instance.get(), "1");

                        String folderId = (String) transaction.extraInfo;
                        // If extraInfo is null on success, the dialog closes but no message is
                        // sent and the screen stays open.
                        if (folderId != null) {
                            // arg2 3 carries the new folder id as msg.obj.
                            final Message msgUI = mHandler.obtainMessage(1, reqId, 3, folderId);
                            mHandler.sendMessage(msgUI);
                        }
                    }
            }
        }
        return response;

    }

    @Override
    public void handleUI(Message msg) {
        if (msg.what == 1) {
            int reqId = msg.arg1;
            switch (reqId) {
                case 372:
                    // arg2 4 marks a failed request
                    if (msg.arg2 == 4) {

                        MAToast.makeText((Context) _instance.get(), (String) msg.obj, Toast.LENGTH_LONG);
                    } else {
                        Intent intent = new Intent();
                        if (!fromUpload) {
                            // "" + msg.obj turns the posted id into a String extra.
                            intent.putExtra("folderId", "" + msg.obj);
                        } else {
                            intent.putExtra("UploadFolderId", "" + msg.obj);
                        }
                        // Replaces the preset result from onCreate with the newly created folder's
                        // id.
                        setResult(Activity.RESULT_OK, intent);
                        isActivityPerformed = true;
                        finish();
                    }
                    break;
            }
        } else {
            super.handleUI(msg);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent returnIntent) {
        super.onActivityResult(requestCode, resultCode, returnIntent);
        // The chooser reply is used only for request 100 with result code 501; any other result
        // keeps the current parent.
        if (resultCode == 501 && requestCode == 100) {
            if (returnIntent != null) {
                // The extra may be null; the create button then refuses until a parent is chosen
                // again.
                parentFolderId = returnIntent.getStringExtra("folderId");

                updateParentFolderLabel();
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.select_folder_layout) {
            Intent intent = new Intent((Context) _instance.get(), DocsListActivity.class);
            intent.putExtra("isShareFlow", true);
            intent.putExtra("intentDocId", parentFolderId);
            intent.putExtra("fromFolderChooser", true);
            intent.putExtra("isFromCreateFolder", true);
            isActivityPerformed = true;
            this.startActivityForResult(intent, 100);
        } else if (v.getId() == R.id.action_btn) {
            // Checks run in order: empty name, then an invalid filename or any dot, then a missing
            // parent. For example, "Report.v2" is rejected by the dot check.
            if (folderNameInput.getText().toString().trim().length() == 0) {
                MAToast.makeText(this, R.string.str_enter_folder_name, Toast.LENGTH_SHORT);
            } else if (!FileUtility.isFilenameValid(folderNameInput.getText().toString().trim()) || folderNameInput.getText().toString().contains(".")) {
                MAToast.makeText(this, R.string.str_valid_folder_name, Toast.LENGTH_SHORT);
            } else if (parentFolderId == null || parentFolderId.isEmpty()) {
                MAToast.makeText(this, R.string.str_select_parent_folder, Toast.LENGTH_SHORT);
            } else {
                Utility.hideKeyboard((Activity) (_instance.get()));
                ProgressDialogHandler.show((FragmentActivity) (_instance.get()), getString(R.string.processing_str), true, false, "1");
                // The request runs asynchronously; its reply arrives in cacheModified, which
                // closes the dialog.
                RequestUtility.sendCreateFolderRequest((ICacheModifiedListener) (_instance.get()), folderNameInput.getText().toString().trim(), parentFolderId);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = new WeakReference(this);
        setContentView(R.layout.activity_create_file_or_folder);

        Toolbar headerBar = findViewById(R.id.headerBar);
        toolBar = new MAToolBar((AppCompatActivity) (_instance.get()), headerBar);

        parentFolderView = findViewById(R.id.parent_folder);
        folderNameInput = findViewById(R.id.folder_name);
        // Applies the emoji filter to the folder name field.
        Utility.setEmojiFilter(folderNameInput);
        folderNameInput.setFocusableInTouchMode(true);
        folderNameInput.requestFocus();

        toolBar.setActivityName(getString(R.string.new_folder), (AppCompatActivity) (_instance.get()), true);
        toolBar.setLastActionTextBtn(R.drawable.ic_web_white, getString(R.string.create), (View.OnClickListener) (_instance.get()));

        findViewById(R.id.select_folder_layout).setOnClickListener((View.OnClickListener) (_instance.get()));


        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            parentFolderId = bundle.getString("folderID");
            initialFolderId = parentFolderId;
            fromUpload = bundle.getBoolean("isFromUpload");
            Intent resultIntent = new Intent();
            // Presets RESULT_OK with the initial folder id, so finishing through home still hands
            // that id back.
            resultIntent.putExtra("folderId", "" + initialFolderId);
            setResult(Activity.RESULT_OK, resultIntent);

            // These placeholder ids do not name a real folder, so the root's upload folders are
            // searched for a My Drive child; if there is none, the id stays as given.
            if (parentFolderId.equalsIgnoreCase("0") ||
                    parentFolderId.equalsIgnoreCase("PROJECT") ||
                    parentFolderId.equalsIgnoreCase("GROUP") ||
                    parentFolderId.equalsIgnoreCase("REPORTS_FOLDER_NAME") ||
                    parentFolderId.equalsIgnoreCase("DEPARTMENT")) {

                MFolder docItem;
                // The root entry is cast to MFolder, so it must be one for its uploadFolders list
                // to be read.
                docItem = (MFolder) DocsCache.masterDocsList.get("0");
                if (docItem != null &&
                        docItem.uploadFolders != null &&
                        docItem.uploadFolders.size() > 0) {
                    Iterator iterator = docItem.uploadFolders.iterator();
                    while (iterator.hasNext()) {
                        MFolder childFolder = (MFolder) iterator.next();
                        // Case-insensitive name match; the loop stops at the first matching child.
                        if (childFolder.name.equalsIgnoreCase("My Drive")) {
                            parentFolderId = childFolder.id;
                            break;
                        }
                    }
                }
            }
            updateParentFolderLabel();
        }
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // Home finishes the activity, and true is returned for every item, including ones not
        // handled here.
        switch (item.getItemId()) {

            case android.R.id.home:
                isActivityPerformed = true;
                finish();
                break;

        }
        return true;
    }
}
