package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IGotDocsList;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.InlineDownloadFile;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.model.Transaction;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.SavedDocsTables;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;
import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MModel;

/**
 * Base screen for the documents list. It handles opening, downloading, saving offline and
 * uploading into the current folder named by docID.
 */
public class DocsBaseActivity extends ProjectBaseActivity implements IGotDocsList, IPushNotifier, IUpdateFeedCountListener, IFileDownloadListener, OnHeaderItemClickListener, DialogInterface.OnCancelListener, SwipeRefreshLayout.OnRefreshListener, OnComposeActionTouch, OnLoadMoreListener {
	public static boolean isShareFlow;
	private final Vector docsList;
	final String logTag;
	protected SwipeRefreshLayout swipeRefreshLayout;
	protected String docID;
	protected String projectId;
	protected WeakReference _instance;
	protected NewAdvancedDocsRecyclerAdapter adapter;
	public EditText filterEditText;
	public boolean isSavedDocsList;
	int pendingCount2;
	SharedPreferences preferences;
	protected boolean isLatestServer;
	protected String emptyDocTypeMessage;
	protected boolean isFromProjectAction;
	protected int pageNumber;
	private final Vector filteredDocs;
	private boolean canCreateFolder;
	private int listFilterMode;
	private SwipeMenuRecyclerView docsRecyclerView;
	private int lastRequestId;
	private int clickedPosition;
	private DownloadTransaction downloadTransaction;
	private int selectedPosition;
	private String mimeType;
	private PopupWindow popupWindow;
	protected MAToolBar headerBar;
	private int pendingCount;

	private void launchShareScreen() {
		if (Utility.canShowImage((Context) _instance.get())) {
			Intent myIntent;
			if (isLatestServer) {
				myIntent = new Intent((Context) _instance.get(), ShareScreen.class);
				myIntent.putExtra("isProject", isFromProjectAction);
				myIntent.putExtra("shareValue", 230);
			} else {
				myIntent = new Intent(getApplicationContext(), UploadImportedDocument.class);
				myIntent.putExtra("isShareFlow", true);
			}
			// Root ("0") and a null docID carry no folder extras; only a resolved folder adds its
			// name and id.
			if (docID != null && !docID.equalsIgnoreCase("0")) {
				AdvancedDocument doc = (AdvancedDocument) DocsCache.masterDocsList.get(docID);
				if (doc == null)
					doc = (AdvancedDocument) DocsCache.searchDocsList.getElement(docID);

				if (doc != null && doc.isFolder) {
					MFolder folderModel = (MFolder) doc;
					boolean canCreateInProject = false;
					boolean canDocBeAdded = false;

					// A folder that denies upload is still usable only from a project action by an
					// admin of that project. Otherwise the error is shown and nothing is launched.
					if (!folderModel.canUpload) {

						if (isFromProjectAction) {
							if (projectId != null && MATeamsCache.master.containsKey(projectId) && MATeamsCache.getProject(projectId).isTeamAdmin)
								canCreateInProject = true;
						}

						if (!canCreateInProject) {
							showUploadError(projectId);
							return;
						}
					}

					if (folderModel.parentDocID != null) {
						// a sub-folder also needs upload rights on its parent folder
						MFolder modelParentID = (MFolder) DocsCache.masterDocsList.get(folderModel.parentDocID);
						if (modelParentID == null)
							modelParentID = (MFolder) DocsCache.searchDocsList.getElement(folderModel.parentDocID);

						// A parent missing from both caches, or one of these fixed root ids, puts
						// no extra limit on the sub-folder. Any other parent must itself allow
						// upload.
						boolean canContainOnCloud = modelParentID == null
								|| folderModel.parentDocID.equalsIgnoreCase("GROUP")
								|| folderModel.parentDocID.equalsIgnoreCase("REPORTS_FOLDER_NAME")
								|| folderModel.parentDocID.equalsIgnoreCase("PROJECT")
								|| folderModel.parentDocID.equalsIgnoreCase("DEPARTMENT")
								|| folderModel.parentDocID.equalsIgnoreCase("OPPORTUNITY")
								|| folderModel.parentDocID.equalsIgnoreCase("0");

						if (canContainOnCloud)
							canDocBeAdded = true;
						else if (modelParentID != null && modelParentID.canUpload) {
							canDocBeAdded = true;
						}

						if (!canDocBeAdded) {
							showUploadError(null);
							return;
						}
					}

					myIntent.putExtra("docFolderPath", doc.name);
					myIntent.putExtra("folderId", docID);
				}
			}
			makeActivityPerfromed();
			startActivityForResult(myIntent, 103);
		} else {
			UiUtility.showAlertDialog((Activity) _instance.get(),
					getString(R.string.str_not_logged_into_box), getString(R.string.str_not_configured));
		}
	}

	private void handleDocItemClick(int position, int isAction) {
		Utility.hideKeyboard((Activity) _instance.get());

		// isAction -1 skips the offline-files switch and leaves clickedPosition unchanged in this
		// step.
		if (isAction != -1) {
			clickedPosition = position;
			MModel doc = adapter.getItemAt(position);

			// The "Offline Files" entry switches this screen to saved-docs mode instead of opening
			// a folder. The filter text is removed before loading and cleared after.
			if (doc.id.equalsIgnoreCase("Offline Files")) {
				// now ui for offline docFiles
				listFilterMode = 1;
				docID = doc.id;
				isSavedDocsList = true;
				emptyDocTypeMessage = "";
				removeFilterText();
				loadDocsFromDb();
				clearFilterText();
				return;
			}
		}

		if (Utility.canShowImage((Context) _instance.get())) {
			if (isSavedDocsList) {
				// nothing is downloaded again while a queued task already holds a downloaded file
				if (adapter != null && adapter.getTaskList() != null)
					for (int i = 0; i < adapter.getTaskList().size(); i++) {
						if (((InlineDownloadFile) adapter.getTaskList().get(i)).getDocument().isDownloaded) {
							isAction = -1;
							break;
						}
					}
				if (isAction != -1) {
					try {
						final String state = Environment.getExternalStorageState();
						if (state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
							if (PermissionUtil.checkStoragePermission((Context) _instance.get())) {
								if (Utility.isNetworkAvailable((Context) _instance.get())) {
									AdvancedDocument file = adapter.getItemAt(position);
									((MFile) file).isSavedOnly = false;

									if (adapter.fileDownloadListener == null) adapter.setFileDownloadListener();
									// A file whose download status is 0 or 1 is not queued again.
									if (((MFile) file).fileDownloadStatus != 1 && ((MFile) file).fileDownloadStatus != 0) {

										downloadTransaction = createDownloadTransaction((MFile) file, true, false, false, adapter.fileDownloadListener);
										TransactionQManager.getInstance().addDownloadAttToQueue(downloadTransaction, file);
									}
								} else {
									MAToast.makeText((Context) _instance.get(), getString(R.string.network_error), 1);
								}
							} else {
								PermissionUtil.askStorageStatePermission((BaseActivity) _instance.get());
							}
						} else {
							MAToast.makeText((Context) _instance.get(), getString(R.string.sdcard_not_mounted_str), 1);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				clickedPosition = position;
				if (isAction != -1) {
					AdvancedDocument doc = adapter.getItemAt(position);

					if (!doc.isFolder) {
						int status = adapter.getUploadStatusFromMaster((MFile) doc);

						// A file with upload status 3 opens the long-press actions instead.
						// selectedPosition is set first because those actions read it.
						if (status == 3) {
							selectedPosition = position;
							recyclerViewLongListener(position);
							return;
						}

						if (Utility.isBoxStorageEnabled((Context) _instance.get())) {
							AdvancedDocument mainDoc = (AdvancedDocument) DocsCache.masterDocsList.get(doc.id);
							if (mainDoc == null)
								mainDoc = (AdvancedDocument) DocsCache.searchDocsList.getElement(doc.id);
							MFile mFile = (MFile) mainDoc;
							if (mFile != null) {
								Intent intent = new Intent((Context) _instance.get(), MAWebView.class);

								String mUrl = "https://" + Engage.domain + "." + Engage.url
										+ "/mobile/files/box_viewer?file_id=";

								mUrl = mUrl + mFile.id;
								intent.putExtra("url", mUrl);
								intent.putExtra("title", mFile.name);
								((DocsBaseActivity) _instance.get()).isActivityPerformed = true;
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								((DocsBaseActivity) _instance.get()).startActivity(intent);
							} else {
								MAToast.makeText((Context) _instance.get(), getString(R.string.EXP_MALFORMED_URL), 1);
							}

						} else if (getResources().getBoolean(R.bool.isYard4App)) {
							RequestUtility.getDocumentRelatedActionsRequest((ICacheModifiedListener) _instance.get(), (Context) _instance.get(), doc);
						} else {
							openDocument(doc);
						}

					} else {

						// The pull-to-refresh spinner is stopped before the list switches to the
						// tapped folder.
						if (swipeRefreshLayout != null)
							swipeRefreshLayout.setRefreshing(false);

						updateFilterUI();
						AdvancedDocument mainDoc = null;
						this.docID = doc.id;

						mainDoc = (AdvancedDocument) DocsCache.masterDocsList.get(this.docID);

						if(mainDoc == null)
							mainDoc = (AdvancedDocument) DocsCache.searchDocsList.getElement(this.docID);

						// Falling back to the clicked item means folderModel is never null here.
						if(mainDoc == null)
							mainDoc = doc;

						MFolder folderModel = (MFolder) mainDoc;

						setDocsForList(folderModel.folders, folderModel.files);

						// The load-more footer shows only with 50 or more items, and never in
						// saved-docs or share mode.
						if(!isSavedDocsList && !isShareFlow && adapter!=null && docsList.size()>=50)
							adapter.setFooter(true);
						else adapter.setFooter(false);

						// The folder's cached order matches the current sort when name sorting
						// pairs with sort position 1, other sorting pairs with position 0,
						// ascending pairs with order 0 and descending with order 1. For example, a
						// folder cached by name ascending with position 1 and order 0 is rebuilt
						// from cache without a request.
						boolean isSorted = folderModel.isFileNameSorting && DocsCache.currentSortPos == 1 && folderModel.isAscSorting && DocsCache.currentSortOrder == 0
								|| folderModel.isFileNameSorting && DocsCache.currentSortPos == 1 && !folderModel.isAscSorting && DocsCache.currentSortOrder == 1 || !folderModel.isFileNameSorting && DocsCache.currentSortPos == 0 && folderModel.isAscSorting && DocsCache.currentSortOrder == 0
								|| !folderModel.isFileNameSorting && DocsCache.currentSortPos == 0 && !folderModel.isAscSorting && DocsCache.currentSortOrder == 1;

						if (isSorted) {
							buildDocsList();
						} else {
							// The folder's request status is set to -1 first. A server refresh is
							// sent only when it holds more than one upload folder; otherwise the
							// list is rebuilt from the unmatched cache.
							folderModel.requestStatus = -1;
							if(folderModel.uploadFolders.size()>1) {
								setHeaderView2();
								refreshCurrentFolder();
							} else
								buildDocsList();
						}
					}
				} else {
					// With isAction -1 outside saved-docs mode, the click becomes a server search.
					// It queues transaction type 38 with pendingCount as its last value.
					Log.d(logTag, "sendSearchRequest() - Search on Server :: " + pendingCount);

					Message msg = mHandler.obtainMessage(2, -148, -148);
					mHandler.sendMessage(msg);
					String[] values = {Engage.sessionId, null, "DOCU", "10", ""+pendingCount};

					Transaction trans = new Transaction(1, "POST", Engage.completeUrl, Utility.getCookie(), 38, values, Cache.responseHandler, (ICacheModifiedListener) _instance.get(), null, 0);
					TransactionQManager.getInstance().addRoRToQueue(trans);
				}
			}
		} else {
			UiUtility.showAlertDialog((Activity) _instance.get(), getString(R.string.str_not_logged_into_box), getString(R.string.str_not_configured));
		}
	}

	private void removeDownloadedDocument() {
		SQLiteDatabase db = null;
		DBManager dbManager;
		// selectedPosition must be a valid index into docsList; it is set from the long-press path
		// before this runs.
		AdvancedDocument advancedDocument = ((AdvancedDocument) docsList.get(selectedPosition));
		String docID = advancedDocument.id;

		MFile file = (MFile) DocsCache.masterDocsList.get(docID);
		if (file == null) file = (MFile) DocsCache.searchDocsList.getElement(docID);

		// The database row, the local file and the download cache are all changed under
		// Cache.lock. Any exception is only printed, and the database is still closed in finally.
		synchronized (Cache.lock) {
			try {
				dbManager = new DBManager((Context) _instance.get());
				db = dbManager.getReadableDatabase();
				SavedDocsTables.deleteDownloadedDocument(db, docID);

				if (file != null) {
					MFile downloadedDocument = (MFile) DocsCache.downloadDocuments.getElement(docID);

					// When the saved copy has the same version as the live file, the live file's
					// download path is deleted. Otherwise the saved copy's own path is deleted.
					if (downloadedDocument != null && downloadedDocument.versionNumber.equals(file.versionNumber)) {
						if (file.localStorageDownloadedPath != null) {
							File fileToDelete = new File(file.localStorageDownloadedPath);
							if (fileToDelete.exists())
								fileToDelete.delete();
						}
					} else if (downloadedDocument != null && downloadedDocument.localStorageDownloadedPath != null) {
						File fileToDelete = new File(downloadedDocument.localStorageDownloadedPath);
						if (fileToDelete.exists())
							fileToDelete.delete();
					}

					DocsCache.downloadDocuments.remove(file.id);
					file.localStorageViewPath = null;
					file.localStorageDownloadedPath = null;
					file.isDownloaded = false;
				} else {
					MFile downloadedDocument = (MFile) DocsCache.downloadDocuments.getElement(docID);
					if (downloadedDocument.localStorageDownloadedPath != null) {
						File fileToDelete = new File(downloadedDocument.localStorageDownloadedPath);
						if (fileToDelete.exists())
							fileToDelete.delete();
					}
					DocsCache.downloadDocuments.remove(downloadedDocument.id);
				}

				Message msg = mHandler.obtainMessage(2, -129, -129);
				mHandler.sendMessage(msg);

			} catch (Exception ex) {
				ex.printStackTrace();
			} finally {
				if (db != null)
					db.close();
			}
		}

	}

	private void saveDocumentOffline() {
		if (PermissionUtil.checkStoragePermission((Context) _instance.get())) {
			AdvancedDocument mDocument = getSelectedDocument();
			if (mDocument != null && Utility.isNetworkAvailable((Context) _instance.get())) {
				if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
					if (adapter.fileDownloadListener == null) {
						adapter.setFileDownloadListener();
					}
					((MFile) mDocument).isSavedOnly = true;
					downloadTransaction = createDownloadTransaction((MFile) mDocument, false, false, true, adapter.fileDownloadListener);
					TransactionQManager.getInstance().addDownloadAttToQueue(downloadTransaction, mDocument);
				} else {
					MAToast.makeText((Context) _instance.get(), getString(R.string.sdcard_not_mounted_str), 1);
				}
			} else {
				MAToast.makeText((Context) _instance.get(), getString(R.string.network_error), 1);
			}
		} else {
			PermissionUtil.askStorageStatePermission((BaseActivity) _instance.get());
		}
	}

	/**
	 * Returns false only after showing the upload error. Fixed root ids and folders absent from
	 * both caches always pass.
	 */
	private boolean checkFolderAccess() {
		if ((docID == null || !docID.equalsIgnoreCase("PROJECT"))
				&& !docID.equalsIgnoreCase("GROUP")
				&& !docID.equalsIgnoreCase("REPORTS_FOLDER_NAME")
				&& !docID.equalsIgnoreCase("0")
				&& !docID.equalsIgnoreCase("DEPARTMENT")
				&& !docID.equalsIgnoreCase("OPPORTUNITY")
				&& docID != null && !docID.equalsIgnoreCase("0")) {
			AdvancedDocument tmpFile = (AdvancedDocument) DocsCache.masterDocsList.get(docID);
			if (tmpFile == null)
				tmpFile = (AdvancedDocument) DocsCache.searchDocsList.getElement(docID);

			if (tmpFile != null && tmpFile.isFolder) {
				MFolder folderModel = (MFolder) tmpFile;

				boolean canCreateInProject = false;

				boolean hasPermissions = Utility.canDownloadFolderFile(folderModel.docRole);
				// A folder with a null or empty role counts as permitted whatever
				// canDownloadFolderFile returns.
				if (folderModel.docRole == null || folderModel.docRole.isEmpty()) {
					hasPermissions = true;
				}

				if (!(folderModel.canUpload && hasPermissions)) {

					if (isFromProjectAction) {
						if (projectId != null && MATeamsCache.master.containsKey(projectId) && MATeamsCache.getProject(projectId).isTeamAdmin) {
							canCreateInProject = true;
						}
					}

					if (!canCreateInProject) {

						// The error names the folder's conversation, falling back to projectId
						// when the folder has none.
						String convID = null;

						convID = folderModel.convId;
						if (convID == null) {
							convID = projectId;
						}

						showUploadError(convID);
						return false;
					}
				}
			}
		}

		return true;
	}

	private void openDocComments(MFile docModel) {
		Intent myIntent;

		myIntent = new Intent((Context) _instance.get(), DocumentCommentListView.class);
		myIntent.putExtra("docId", docModel.id);
		isActivityPerformed = true;
		startActivity(myIntent);
	}

	private void openLikeMembers(MFile docModel) {
		// Both like lists are cleared so the next screen does not show another document's likes.
		Cache.likeList.clear();
		Cache.allLikeList.clear();

		Intent myIntent;
		myIntent = new Intent((Context) _instance.get(), LikeMembersListView.class);
		myIntent.putExtra("docId", docModel.id);
		isActivityPerformed = true;
		startActivity(myIntent);
	}

	private void loadDocsFromDb() {
		// An empty download cache is filled by DocsLoadThread while the progress view replaces the
		// list. A filled cache is shown at once with no folders, and its ids are sent to the
		// server.
		if (DocsCache.downloadDocuments.size() == 0) {
			docsRecyclerView.setVisibility(View.GONE);
			swipeRefreshLayout.setVisibility(View.GONE);
			findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
			new DocsLoadThread(this).start();
			Log.d(logTag, "loadDocsFromDB() : END");
		} else {
			setDocsForList(new Vector(), DocsCache.downloadDocuments);
			buildDocsList();
			sendSavedDocIdsRequest();
		}

	}

	private void openMoveDestination() {

		// The destination picker always starts at root "0" in share and move mode; its result
		// returns with request code 100.
		Intent i = new Intent((Context) _instance.get(), DocsListActivity.class);
		i.putExtra("isShareFlow", true);
		i.putExtra("isMove", true);
		i.putExtra("intentDocId", "0");
		isActivityPerformed = true;
		startActivityForResult(i, 100);
	}

	private void refreshDocs2() {

		Log.d(logTag, "refreshDocs() :: BEGIN :: docid :: " + this.docID);

		if (this.docID != null) {
			// "0" requests the root through the base activity instance. RECENT, SHARED and PINNED
			// use the newer details request only on a latest server. A null docID sends nothing
			// and leaves pageNumber as is.
			if (this.docID.equalsIgnoreCase("0"))
				RequestUtility.sendRootDocRequest((ICacheModifiedListener) BaseActivity.baseIntsance.get(),
						getApplicationContext());
			else if (this.docID.equalsIgnoreCase("RECENT") || this.docID.equalsIgnoreCase("SHARED") ||
					this.docID.equalsIgnoreCase("PINNED")) {
				if (isLatestServer)
					RequestUtility.sendNewDocsDetails((ICacheModifiedListener) _instance.get(), this.docID, (Context) _instance.get(), 1);
				else
					RequestUtility.sendFolderDocRequest(docID, (ICacheModifiedListener) _instance.get(),
							getApplicationContext(), 1);
			} else {
				RequestUtility.sendFolderDocRequest(docID, (ICacheModifiedListener) _instance.get(),
						getApplicationContext(), 1);
			}
			pageNumber = 1;
		}
		Log.d(logTag, "refreshDocs() :: END ");
	}

	private void refreshCurrentFolder() {
		// Only a folder found in masterDocsList is refreshed; the search list is not consulted
		// here.
		AdvancedDocument folderModel = (AdvancedDocument) DocsCache.masterDocsList.get(this.docID);
		if (folderModel != null && folderModel.isFolder) {

			// When hosted inside ProjectDetailsView, the progress loader shows in the parent's
			// header bar.
			if (this.getParent() != null)
				((ProjectDetailsView) getParent()).headerBar.showProgressLoaderInUI();
			else
				headerBar.showProgressLoaderInUI();

			headerBar.hideDownIcon();
			filterEditText.setText("");
			refreshDocs2();
			pageNumber = 1;
		}
	}

	private void sendSavedDocIdsRequest() {
		// An empty list sends no request. Otherwise every id is sent in list order as transaction
		// type 125.
		if (docsList == null || docsList.size() <= 0)
			return;

		ArrayList<String> docIDList = new ArrayList<String>();

		for (int i = 0; i < docsList.size(); i++) {
			docIDList.add(((AdvancedDocument) docsList.elementAt(i)).id);
		}

		String values[] = {Engage.sessionId, Utility.encodeData(docIDList)};

		Transaction trans = new Transaction(1, "POST", Engage.completeUrl, Utility.getCookie(), 125, values, Cache.responseHandler, (ICacheModifiedListener) _instance.get(), null, 0);
		TransactionQManager.getInstance().addRoRToQueue(trans);
	}
}
