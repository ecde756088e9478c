package com.ms.engage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.EditText;
import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IGotDocsList;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.InlineDownloadFile;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.communication.TextBuilderUtils;
import com.ms.engage.model.MAMenuItem;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.BottomSheetMenu;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;
import ms.imfusion.comm.ICacheModifiedListener;

// Base screen for document lists: the long-press options menu, list and header setup,
// and the compose and shortcut handling.
@SuppressWarnings("ConstantConditions")
public class DocsBaseActivity extends ProjectBaseActivity implements IGotDocsList, IPushNotifier, IUpdateFeedCountListener, IFileDownloadListener, OnHeaderItemClickListener, DialogInterface.OnCancelListener,SwipeRefreshLayout.OnRefreshListener, OnComposeActionTouch, OnLoadMoreListener {

	private int lastRequestId;
	final String logTag;
	protected MAToolBar headerBar;
	protected String emptyDocTypeMessage;
	private final Vector docsList;
	private String mimeType;

	public EditText filterEditText;
	
	protected SwipeRefreshLayout swipeRefreshLayout;
	public static boolean isShareFlow;
	protected boolean isShortcutFlow;
	protected boolean isFromProjectAction;
	private boolean canCreateFolder;
	public boolean showHeader;
	public boolean isSavedDocsList;
	private int selectedPosition;
	protected boolean fromLink;
	private ArrayList composeOptions;
	SharedPreferences preferences;
	protected NewAdvancedDocsRecyclerAdapter adapter;
	protected String docID;
    protected String projectId;
	BottomSheetMenu bottomSheetMenu;
	private SwipeMenuRecyclerView docsRecyclerView;
	protected boolean isLatestServer;
	private boolean isLoading;
	protected WeakReference _instance;
	View.OnClickListener itemMenuClickListener;
	
	@Override
	protected void onStop() {
		
		Log.d(logTag, "onStop() :: BEGIN ");
		super.onStop();
		Cache.docsListener = null;
		Log.d(logTag, "onStop() :: isActivityPerformed " + isActivityPerformed);
		Log.d(logTag, "onStop() :: END ");
	}

	
	/**
	 * Only the compose button is handled here; every other view goes to the superclass. Always
	 * returns true, so the event counts as consumed for every view.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int composeBtnId = R.id.compose_btn;
		if (v.getId() == composeBtnId) {
			// animation
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				// The dialog opens only on ACTION_UP, and only when the helper's return value
				// equals the compose button id.
				v.animate().scaleX(0.5f).scaleY(0.5f).alpha(1.0f);
				break;
			case MotionEvent.ACTION_UP:
				v.animate().scaleX(1.0f).scaleY(1.0f).alpha(0.5f);
				if (v.getId() == composeBtnId) {
					// composeOptions is rebuilt right before it is handed to the dialog, so the
					// dialog never shows a list left over from an earlier tap.
					updateUniversalComposeOptions();
					Utility.openComposeDialog((Activity) _instance.get(), composeOptions).show();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
				// ACTION_CANCEL passes the same two values as ACTION_DOWN, in reverse order.
				v.animate().scaleX(1.0f).scaleY(1.0f).alpha(0.5f);
				break;
			default:
				break;
			}
		} else {
			super.onTouch(v, event);
		}
		return true;
	}

	@Override
	public void onUploadFileHandled(Object att, Object _temp){
		Log.d(logTag, "onUploadFileHandled BEGIN ");
		CustomGalleryItem attachment =  (CustomGalleryItem)att;
		
		if (attachment != null && attachment.uploadedTempFile != null && attachment.uploadedTempFile.isNewVersion) {
			AdvancedDocument _folder = (AdvancedDocument) DocsCache.masterDocsList.get(docID);
			if (_folder != null) {
				MFolder _curfolder = (MFolder) _folder;
				setDocsForList(_curfolder.folders, _curfolder.files);
				setAdapterToDocList();
			}
			if (attachment.uploadedTempFile.fileUploadStatus == 2) {
				attachment.uploadedTempFile.isNewVersion = false;
				attachment.uploadedTempFile.oldVersionDocId = attachment.uploadedTempFile.id;
			}

		}else{
			if(adapter != null)
				adapter.notifyDataSetChanged();
		}

		Log.d(logTag, "onUploadFileHandled END ");
	}

	// builds and shows the long-press options sheet for the item at the given position
	public boolean recyclerViewLongListener(int position){
		// Stored first so the dismiss listener below can clear the highlight on this same row.
		selectedPosition = position;
		// Any sheet already open under the tag "bottom" is dismissed, so only one options sheet is
		// shown at a time.
		DialogFragment fragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("bottom");
		if(fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing()){
			fragment.dismiss();
		}
		bottomSheetMenu.hideProgress();
		AdvancedDocument selectedDoc = getSelectedDocument();
		if(Utility.canShowImage((Context) _instance.get())){
			adapter.setSelectedPostion(selectedPosition);
			adapter.notifyItemChanged(position);

			ArrayList list = new ArrayList();
			if(Utility.canShowImage((Context) _instance.get())){
				// Folders and files with a positive id get the full menu, and files with a
				// negative id get only Retry and Remove. A file with id zero matches neither
				// branch, so the list stays empty and no sheet is shown. A file id that is not
				// numeric makes parseInt throw; folders skip the parse.
				if(selectedDoc != null && ((selectedDoc.isFolder) ||  (Integer.parseInt(selectedDoc.id) > 0))){
					MFile tmpMFile = (MFile) DocsCache.tempSavedDocuments.getElement(selectedDoc.id);
					// b is true when there is no temp saved copy, or when the saved copy has the
					// same version as the selected file. The share entry depends on it, and so
					// does the rename entry in the saved list.
					boolean b = false;
					if(tmpMFile != null){
						b = tmpMFile.versionNumber.equalsIgnoreCase(((MFile)selectedDoc).versionNumber);
					}else{
						b = true;
					}
					if(Utility.canShareFileFolder(selectedDoc.docRole) && b && isLatestServer){
						MAMenuItem item = new MAMenuItem();
						// Each entry carries a numeric code beside its title. A given title always
						// gets the same code in this method, for example rename 206, like 201 and
						// delete 204.
						TextBuilderUtils.setMenuItemTitleAndCode(this,selectedDoc.isFolder?R.string.share_folder:R.string.str_share,item,208);
						list.add(item);
					}

					MAMenuItem item = new MAMenuItem();
					TextBuilderUtils.setMenuItemTitleAndCode(this,R.string.str_get_link,item,1002);
					list.add(item);
					// Saved-on-device list: share, link, access, rename, like, comments and
					// remove. Otherwise the server list below builds its entries instead.
					if(isSavedDocsList) {
						if(Utility.canShowAccessTrakingFolderFile(selectedDoc.docRole) && isLatestServer){
							item = new MAMenuItem();
							TextBuilderUtils.setMenuItemTitleAndCode(this,R.string.get_access_model,item,207);
							list.add(item);
						}

						if(isLatestServer && ! selectedDoc.isFolder){
							if(Utility.canRenameFolderFile(selectedDoc.docRole+"",selectedDoc.parentDocID) && b){
								item = new MAMenuItem();
								TextBuilderUtils.setMenuItemTitleAndCode(this, R.string.str_rename,item,206);
								list.add(item);
							}
							if(!((MFile)selectedDoc).isLiked){
								item = new MAMenuItem();
								TextBuilderUtils.setMenuItemTitleAndCode(this, R.string.str_like,item,201);
								list.add(item);
							}
							if(((MFile)selectedDoc).likeCount > 0){
								item = new MAMenuItem();
								TextBuilderUtils.setMenuItemTitleAndCode(this, R.string.str_view_like,item,202);
								list.add(item);
							}

							if(((MFile)selectedDoc).hasActivity){
								item = new MAMenuItem();
								TextBuilderUtils.setMenuItemTitleAndCode(this, R.string.str_view_comments,item,203);
								list.add(item);
							}
						}

						item = new MAMenuItem();
						TextBuilderUtils.setMenuItemTitleAndCode(this, R.string.remove_from_device,item,200);
						list.add(item);

						// no options while any download task holds a downloaded document
						for(int i=0;i<NewAdvancedDocsRecyclerAdapter.taskList.size();i++){
							if(((InlineDownloadFile) NewAdvancedDocsRecyclerAdapter.taskList.get(i)).getDocument().isDownloaded){
								// An empty list fails the size check further down, so no sheet
								// appears at all.
								list.clear();
								break;
							}
						}
					}else{


						// The offline entry needs all of these: a file rather than a folder,
						// MangoDocs present, the file not already in downloadDocuments, and a
						// fileDownloadStatus other than 0 or 1.
						if (!selectedDoc.isFolder && AppManager.isMangoDocs && Utility.getAppIndexByAppName("MangoDocs") != -1 && !DocsCache.downloadDocuments.contains(selectedDoc)) {
							MFile file = (MFile) selectedDoc;
							switch(file.fileDownloadStatus){
								case 0:
								case 1:
									break;
								default:
									if (Utility.canDownloadFolderFile(selectedDoc.docRole)){
										item = new MAMenuItem();
										TextBuilderUtils.setMenuItemTitleAndCode(this, R.string.available_offline,item,1001);
										list.add(item);

									}
							}
						}
						if(Utility.canShowAccessTrakingFolderFile(selectedDoc.docRole) && isLatestServer){
							item = new MAMenuItem();
							TextBuilderUtils.setMenuItemTitleAndCode(this, R.string.get_access_model,item,207);
							list.add(item);
						}
						if(Utility.canRenameFolderFile(selectedDoc.docRole+"",selectedDoc.parentDocID) && isLatestServer){
							item = new MAMenuItem();
							TextBuilderUtils.setMenuItemTitleAndCode(this, R.string.str_rename,item,206);
							list.add(item);
						}

						// The metadata entry appears only for files, and only while isLoading is
						// set.
						if(isLoading && !selectedDoc.isFolder){
							item = new MAMenuItem();
							TextBuilderUtils.setMenuItemTitleAndCode(this,R.string.str_metadata, item, 213);
							list.add(item);
						}
						if(Utility.canMoveDeleteFolderFile(selectedDoc.docRole+"",selectedDoc.parentDocID)){
							item = new MAMenuItem();
							TextBuilderUtils.setMenuItemTitleAndCode(this,R.string.str_move, item, 205);
							list.add(item);

							item = new MAMenuItem();
							TextBuilderUtils.setMenuItemTitleAndCode(this,R.string.str_delete, item, 204);
							list.add(item);
						}

						if(isLatestServer && !selectedDoc.isFolder){
							if(!((MFile)selectedDoc).isLiked){
							   item = new MAMenuItem();
							   TextBuilderUtils.setMenuItemTitleAndCode(this, R.string.str_like, item, 201);
							   list.add(item);
							}
							if(((MFile)selectedDoc).likeCount > 0){
							   item = new MAMenuItem();
							   TextBuilderUtils.setMenuItemTitleAndCode(this, R.string.str_view_like, item, 202);
							   list.add(item);
							}

							if(((MFile)selectedDoc).hasActivity){
							   item = new MAMenuItem();
							   TextBuilderUtils.setMenuItemTitleAndCode(this, R.string.str_view_comments, item, 203);
							   list.add(item);
							}
						}

						// The version is compared as a String, one character at a time. An unset
						// preference defaults to "0.0", which sorts before "12.1", so these
						// entries stay hidden. "12.5" passes the check.
						if(preferences.getString("mangoapps_current_version", "0.0").compareTo("12.1") >= 0){
							if(!selectedDoc.isFolder && Utility.canUploadNewVersionOfFile(selectedDoc.docRole+"")) {
							   item = new MAMenuItem();
							   TextBuilderUtils.setMenuItemTitleAndCode(this, R.string.str_upload_new_version, item, 212);
							   list.add(item);
							}

							item = new MAMenuItem();
							// Code 211 stays the same whichever way the toggle goes; only the
							// title changes with isPinned.
							TextBuilderUtils.setMenuItemTitleAndCode(this,!selectedDoc.isPinned?R.string.str_watch: R.string.str_dm_unwatch, item, 211);
							list.add(item);
						}

					}
				}else if(selectedDoc != null && Integer.parseInt(selectedDoc.id) < 0){
					list.clear();
					MAMenuItem item = new MAMenuItem();
					TextBuilderUtils.setMenuItemTitleAndCode(this, R.string.str_retry,item,209);
					list.add(item);

					item = new MAMenuItem();
					TextBuilderUtils.setMenuItemTitleAndCode(this, R.string.str_remove,item,210);
					list.add(item);
				}
			}
			if(list.size() != 0){
				bottomSheetMenu.setMenuItems(list);
				bottomSheetMenu.setListener(itemMenuClickListener);
				bottomSheetMenu.setDocument(selectedDoc);
				bottomSheetMenu.setIsSavedDoc(isSavedDocsList);
				bottomSheetMenu.setStateExpanded(true);
				// Related actions are fetched only for positive ids, and not for the entry named
				// "My Drive". The progress indicator shows while that request runs.
				if (selectedDoc != null && Long.parseLong(selectedDoc.id) > 0 && !selectedDoc.name.equalsIgnoreCase("My Drive")) {
					bottomSheetMenu.showProgress();
					RequestUtility.getDocumentRelatedActionsRequest((ICacheModifiedListener) _instance.get(), (Context) _instance.get(), selectedDoc.id, selectedDoc.isFolder);
				} else {
					bottomSheetMenu.hideProgress();
				}

				// Both paths show the sheet under "bottom", the same tag the lookup at the top of
				// this method searches for.
				Dialog dialog  = bottomSheetMenu.getDialog();
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
					bottomSheetMenu.show(getSupportFragmentManager(),"bottom");
				}else{
					bottomSheetMenu.show(getSupportFragmentManager(),"bottom");
				}

				bottomSheetMenu.setDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						// On dismiss, the selection is reset to -1 and the row stored in
						// selectedPosition is redrawn.
						adapter.setSelectedPostion(-1);
						adapter.notifyItemChanged(selectedPosition);
					}
				});

			}
			
		}
		// Always returns false, whether or not a sheet was shown.
		return false;
	}

	protected void removeHeaderActions() {
		// Posted through mHandler, so the header changes when the message is handled rather than
		// inside this call.
		Message msg = mHandler.obtainMessage(2, -155, -155);
		mHandler.sendMessage(msg);
	}

	protected void resetEmptyText(boolean isServerFetchReq) {
		lastRequestId = 0;
		mimeType = "*/*";
		boolean showNoResultsMsg = isServerFetchReq;
		if (isInSearchMode() && showNoResultsMsg && !isSavedDocsList) {
			// In a server search, a filter of 2 or more characters shows the searching message; a
			// shorter filter shows the plain empty message.
			if (filterEditText.getText().length() >= 2) {
				emptyDocTypeMessage = getString(R.string.searching_on_server);
			} else {
				emptyDocTypeMessage = getString(R.string.empty_doc_list_msg);
			}
		} else {
			if (filterEditText != null && filterEditText.getText().toString().isEmpty()) {
				emptyDocTypeMessage = getString(R.string.empty_doc_list_msg);
			} else {
				emptyDocTypeMessage = getString(R.string.no_results_available);
			}
		}
	}
	protected void setAdapterToDocList() {
		Log.d(logTag,"setAdapterToDocList() - begin"+ docsList.size());
		findViewById(R.id.progress_large).setVisibility(View.GONE);
		// b tells the adapter whether to show updated times. In the list with no docID it is true
		// only while the filter holds non-blank text.
		boolean b = true;
		if(!isSavedDocsList){
			// Pull-to-refresh is off in the list with no docID and in share flow, and on
			// otherwise. The saved list leaves it as it was.
			if(docID == null){
				b = !filterEditText.getText().toString().trim().isEmpty();
				swipeRefreshLayout.setEnabled(false);
			}else if(isShareFlow){
				swipeRefreshLayout.setEnabled(false);
			}else{
				swipeRefreshLayout.setEnabled(true);
			}
		}
		// The adapter is created once and then reused through setData. Share flow and the current
		// doc id are applied on both paths.
		if (adapter == null) {

			adapter = new NewAdvancedDocsRecyclerAdapter((Activity) _instance.get(), getApplicationContext(), docsList, b, mHandler, (OnLoadMoreListener) _instance.get(), docsRecyclerView);
			adapter.setIsSavedDocsList(isSavedDocsList);
			// Extra info is shown only when the server is 13.1 and the current folder is
			// AUTO_DELETE_FILES.
			adapter.setShowExtraInfo(Utility.isServerVersion13_1((Context) _instance.get())&&docID.equalsIgnoreCase("AUTO_DELETE_FILES"));
			docsRecyclerView.setAdapter(adapter);
			docsRecyclerView.setVisibility(View.VISIBLE);
			swipeRefreshLayout.setVisibility(View.VISIBLE);
		} else {
			adapter.setIsSavedDocsList(isSavedDocsList);
			adapter.setShowUpdatedTime(b);
			adapter.setShowExtraInfo(Utility.isServerVersion13_1((Context) _instance.get())&&docID.equalsIgnoreCase("AUTO_DELETE_FILES"));
			adapter.setData(docsList);
			if(docID.equalsIgnoreCase("0"))
				adapter.setSelectionMode(false);
			adapter.notifyDataSetChanged();
		}

		adapter.setIsShareFlow(isShareFlow);
		adapter.setCurrentDocID(docID);
		if (showHeader) {
			setHeaderActions2();
		}

		if(!isShareFlow){
			// The search box is hidden only when the list is empty and no search is active.
			findViewById(R.id.search_box_layout).setVisibility(docsList.isEmpty() && !isInSearchMode() ? View.GONE : View.VISIBLE);
		}

		// Create folder is offered only when canCreateFolder is set and docID is none of the
		// listed ids, compared without case.
		if(canCreateFolder && (docID == null || !docID.equalsIgnoreCase("PROJECT")) && !docID.equalsIgnoreCase("GROUP") && !docID.equalsIgnoreCase("REPORTS_FOLDER_NAME") && !docID.equalsIgnoreCase("u") && !docID.equalsIgnoreCase("s") && !docID.equalsIgnoreCase("0") && !docID.equalsIgnoreCase("SHARED") && !docID.equalsIgnoreCase("DEPARTMENT") && !docID.equalsIgnoreCase("OPPORTUNITY")){
			findViewById(R.id.create_folder_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.create_folder_layout).setOnClickListener((View.OnClickListener) _instance.get());
		}else{
			findViewById(R.id.create_folder_layout).setVisibility(View.GONE);
			findViewById(R.id.create_folder_layout).setOnClickListener(null);
		}
		Log.d(logTag,"setAdapterToDocList() - end");
	}

	protected void setDocHeaderTitle(String title) {
		Message msg = mHandler.obtainMessage(2, -157, -157, title);
		mHandler.sendMessage(msg);
		setHeaderActions2();
	}

	/**
	 * Clears docsList and refills it in place: folders first, then files.
	 */
	protected void setDocsForList(Vector folders, Vector files) {
		
		Log.d(logTag,"setDocsForList() :: BEGIN "+ docsList);
		docsList.clear();

		if(folders != null && folders.size() > 0){
			// In shortcut flow, and in share flow at folder "0", the RECENT, PINNED and Offline
			// Files folders are skipped (ids compared without case).
			if (isShortcutFlow || (isShareFlow && docID.equals("0"))) {
				for (int i = 0; i < folders.size(); i++) {
					String temp = ((MFolder) folders.get(i)).id;
					if(!temp.equalsIgnoreCase("RECENT") && ! temp.equalsIgnoreCase("PINNED") && !temp.equalsIgnoreCase("Offline Files")){
						docsList.add((AdvancedDocument) folders.get(i));
					}
				}
			}else{
				if (!docID.equals("0") && (isShareFlow))
					Cache.sortAdvancedDocumentsByName(folders);
				docsList.addAll(folders);
			}

		}

		// Files are added only outside share and shortcut flows, so those flows list folders only.
		// In the other flows, files must not be null.
		if (!isShareFlow && !isShortcutFlow) {
			docsList.addAll(files);
		}

		Log.d(logTag,"setDocsForList() :: END "+docsList.size());
	}

	public void setProgressUI(MFile taskFile) {
		// Refreshes only when the file belongs to the folder being shown.
		if(taskFile.parentDocID.equals(docID) && adapter != null ){
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * Builds the launcher install-shortcut Intent and returns it; it does not send it. The inner
	 * intent reopens this document through CreateFileShortcuts with NEW_TASK and CLEAR_TOP.
	 */
	protected Intent setupShortcut(final AdvancedDocument adapterSelectedDoc) {
		
		Intent launchIntent = new Intent();
        launchIntent.setClassName(this, "com.ms.engage.ui.CreateFileShortcuts");
        launchIntent.putExtra("com.ms.engage.ui.CreateFileShortcuts", Utility.getApplicationName((Context) _instance.get()) + " " + getString(R.string.str_provided_shortcut));
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        launchIntent.setAction("com.ms.engage.action.LAUNCH_DOC");
        launchIntent.putExtra("intentDocId", "" + adapterSelectedDoc.id);
        launchIntent.putExtra("isShareFlow", false);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        Intent shortcutIntent = new Intent();
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
        
        // A document named "root", in any case, is labelled with the app's display name instead of
        // its own name.
        if(adapterSelectedDoc.name.equalsIgnoreCase("root"))   //setting shortcutname with app name
        	shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.mangodocs_display_name));
        else
        	shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, adapterSelectedDoc.name);

        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.appicon));
        shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		return shortcutIntent;
	}

	public void showActionMenu(){

		// The keyboard is hidden before either the options dialog or the alert is shown.
		Utility.hideKeyboard((Activity) _instance.get());

		if(Utility.canShowImage((Context) _instance.get())){
			showOptionDialog(headerBar);
		} else{
			UiUtility.showAlertDialog((Activity) _instance.get(), getString(R.string.str_not_logged_into_box), getString(R.string.str_not_configured));
		}
	}

	@Override
	public void showComposeBtn(){
        // Only restores full opacity; visibility and the touch listener are left as they were.
        findViewById(R.id.compose_btn).setAlpha(1f);
	}

	public void showComposeBtnOld(){

		View view = findViewById(R.id.compose_btn);
		// At folder "0" outside share flow with no parent activity, or when opened from a link,
		// the button is shown and wired to the touch handler. In the project-action case it is
		// shown without setting a listener.
		if((!isShareFlow && docID != null && docID.equalsIgnoreCase("0") && getParent()==null) || fromLink){
			view.setVisibility(View.VISIBLE);
			view.setOnTouchListener((View.OnTouchListener) _instance.get());

		}else if(isFromProjectAction){
			if(projectId != null && this.docID != null){
				view.setVisibility(View.VISIBLE);

			}else{
				view.setVisibility(View.GONE);
			}
		}else{
			view.setVisibility(View.GONE);
		}
	}

}
