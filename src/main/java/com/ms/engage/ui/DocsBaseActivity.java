/*
 * Drives a document browser over the shared DocsCache. docID names the folder on screen;
 * setDocsForList copies that folder's child vectors into docsList, and buildDocsList then shows
 * the list, a spinner, an empty message or a join fragment, sending a fetch when the folder's
 * requestStatus is -1. Server replies reach cacheModified, folder callbacks reach the two
 * gotDocsList methods, and upload or download events reach the listener methods; most of these
 * post a message to mHandler and leave view work to handleUI. Uploads become placeholder MFile
 * rows at the top of the current folder, with ids from a decremented Constants.tempFileId counter,
 * queued through MAUploadModelQManager. Downloads are DownloadTransaction objects queued in
 * TransactionQManager. The static mode flags are read from the launching Intent and change which
 * rows are listed and what the action button hands back to the caller.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;
import androidx.appcompat.app.AppCompatDialog;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IGotDocsList;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.model.Transaction;
import com.ms.engage.storage.AdvancedDocumentsTable;
import com.ms.engage.storage.DBManager;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.upload.MAUploadModelQManager;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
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
import ms.imfusion.comm.MTransaction;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.callback.InlineDownloadFile;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.storage.SavedDocsTables;
import com.ms.engage.utils.PermissionUtil;
import com.ms.engage.widget.MAToast;
import java.io.File;
import ms.imfusion.model.MModel;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.Gravity;
import android.widget.TextView;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.EngageApp;
import com.ms.engage.widget.exoplyer2.StreamingView;
import android.app.Service;
import androidx.fragment.app.FragmentActivity;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.communication.LogUtils;
import com.ms.engage.communication.PushService;
import java.util.HashMap;
import java.util.List;
import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.MResponse;
import android.os.Bundle;
import android.widget.Toast;
import androidx.fragment.app.DialogFragment;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.communication.TextBuilderUtils;
import com.ms.engage.model.MAMenuItem;
import android.text.TextUtils;
import android.widget.CheckBox;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import java.util.Iterator;
import java.util.Map;
import android.content.pm.PackageManager;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.AdapterView;
import android.widget.ProgressBar;
import androidx.annotation.NonNull;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import com.ms.engage.callback.IGotIMPushCallback;
import com.ms.engage.utils.PulsePreferencesUtility;
import java.util.Arrays;
import android.view.MotionEvent;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.TextAwesome;
import java.util.Collections;

/**
 * Base screen for a folder's document list. It handles the per-item action menu, filtering by
 * document type, queuing uploads into the current folder and starting downloads.
 *
 * Base screen for the documents list. It handles opening, downloading, saving offline and
 * uploading into the current folder named by docID.
 *
 * Base screen for browsing a docs folder tree. It handles header setup, type filtering, opening
 * files by streaming or queued download, and upload and download callbacks.
 *
 * Base for document-list screens. It turns transaction responses, pushes and docs-list callbacks
 * into mHandler messages, and it opens the upload pickers for the folder in docID.
 *
 * Document list screen. handleUI switches on msg.what and then on msg.arg1, and each branch below
 * updates the list, the footer and the header from DocsCache.
 *
 * Base screen for browsing documents and folders. It handles results from the picker, upload,
 * move and shortcut screens, and header and list clicks. Many callbacks cast _instance.get() to
 * Context, Activity or a listener, so _instance must be set before these run.
 *
 * Base screen for document lists: the long-press options menu, list and header setup, and the
 * compose and shortcut handling.
 */
@SuppressWarnings("ConstantConditions")
public class DocsBaseActivity extends ProjectBaseActivity implements IGotDocsList, IPushNotifier, IUpdateFeedCountListener, IFileDownloadListener, OnHeaderItemClickListener, DialogInterface.OnCancelListener, SwipeRefreshLayout.OnRefreshListener, OnComposeActionTouch, OnLoadMoreListener{

	public static final int BACK_KEY_PRESSED_RESULT_CODE = 0;
	/**
	 * Same value as the request code that handlePickFromGallery, handleSelectFiles and the
	 * share-preview launch in onCreate pass to startActivityForResult. onActivityResult handles 8
	 * together with 2 and 6 as a finished pick.
	 */
	public static final int SELECT_MEDIA_FILE =8;
	/**
	 * These flags are static, so every live instance of this screen and its subclasses shares
	 * them. onCreate overwrites them from the launching Intent each time an instance is created,
	 * and onNewIntent overwrites isShareFlow and isMove again.
	 */
	protected static boolean isMove;
	protected static boolean isRecordAudio;
	protected static boolean isCamera;
	/**
	 * When set, the screen acts as a folder picker. setDocsForList leaves files out and, at the
	 * root, drops the RECENT, PINNED and Offline Files folders. setAdapterToDocList disables
	 * pull-to-refresh, and handleUI lists uploadFolders instead of folders.
	 */
	public static boolean isShareFlow;
	protected static boolean isUploadFile;
	protected static boolean isCreateFolder;
	/**
	 * Holds the more-options popup from showMoreOptionPopup so that MoreOptionsItemClickListener
	 * can dismiss it before acting on the tapped entry.
	 */
	private PopupWindow popupWindow;
	private PopupWindow menuPopupWindow;
	private Dialog alertDialog;
	/**
	 * Assigned in onCreate straight after super.onCreate. Listeners, intents and dialogs built in
	 * this class take the activity from here and cast it to the interface they need.
	 */
	protected WeakReference<DocsBaseActivity> _instance;
	/**
	 * Recycler adapter over docsList. setAdapterToDocList creates it when it is null and otherwise
	 * feeds it the current list and flags; refreshDocsList sets it to null so a fresh adapter is
	 * built.
	 */
	protected NewAdvancedDocsRecyclerAdapter adapter;
	protected MAToolBar headerBar;
	/**
	 * Id of the folder being listed. "0" is the root, which alone gets the compose button, push
	 * and IM registration in onResume, drawer swipe and the what's-new icon. Navigation, picker
	 * results and the hierarchy flyout all reassign it.
	 */
	protected String docID = "";
	/**
	 * Used as the upload target in queueFileUpload and in the multi-file branch of
	 * onActivityResult. The parent of each placeholder file is taken from docID instead.
	 */
	protected String folderId = "";
	/**
	 * Confirmation dialog for menu code 204. Its yes button runs DeleteFolderFileClickListener
	 * with the folder flag and its no button runs DocsDismissClickListener.
	 */
	AppCompatDialog deleteDialog;
	/**
	 * Index of the option last chosen in showFileTypeDialog, passed back in as the preselected
	 * item. resetEmptyText puts it back to 0, the first option.
	 */
	private int lastRequestId = 0;
	/**
	 * Holds either the upload options dialog from showOptionDialog or the upload-new-version
	 * dialog from menu code 212. The click handlers dismiss it before they open a picker or the
	 * create-folder screen.
	 */
	Dialog attachmentDialog;
	/**
	 * When set from the Intent, onCreate starts a picker or preview at once. onActivityResult then
	 * finishes this screen after handling whatever the picker returned.
	 */
	protected static boolean isFromSharePhotoVideo;
	/**
	 * Set only from the projectId extra, and only when the screen has no parent activity; in that
	 * case the navigation layout is used. It is also read for team-admin upload checks, the drawer
	 * button and header titles.
	 */
	protected String projectId;
	/**
	 * True when Utility confirms the current server and its latest-server check returns 1. It
	 * gates likes, sharing, renaming and access history in the menus, and the paged RECENT, SHARED
	 * and PINNED requests.
	 */
	protected boolean isLatestServer;
	/**
	 * Set in onCreate by comparing the stored server version with "12.9". The -156 header rebuild
	 * adds the sort button only when this is true.
	 */
	protected boolean isServerVersion12_9;
	/**
	 * The most recently queued download. Each new download replaces it; the queue itself holds the
	 * transaction.
	 */
	private DownloadTransaction downloadTransaction;

	/**
	 * The most recent model handed to MAUploadModelQManager by queueUpload.
	 */
	private MAUploadModel uploadModel;
	/**
	 * Makes showUploadError show the create-folder message. handleCreateAFolder and the
	 * create_folder click set it just before the call and clear it right after, so other callers
	 * get the upload messages.
	 */
	protected boolean isFromCreateFolder;
	/**
	 * Quick-find box. Non-empty text means search mode for isInSearchMode, onLoadMore,
	 * resetEmptyText and the search-box visibility in setAdapterToDocList.
	 */
	public EditText filterEditText;
	/**
	 * Read from the showHeader extra. When false, handleUI skips most headerBar changes and
	 * setAdapterToDocList skips setHeaderActions.
	 */
	public boolean showHeader = true;
	/**
	 * True while the screen lists the saved documents from DocsCache.downloadDocuments instead of
	 * a server folder. Refresh then sends request 125 rather than a folder request.
	 */
	public boolean isSavedDocsList = false;
	/**
	 * Like share flow, setDocsForList leaves out files and the RECENT, PINNED and Offline Files
	 * folders, here even below the root. In handleUI case -157 it selects the title path that may
	 * add a Done button.
	 */
	protected boolean isShortcutFlow = false;
	/**
	 * Set from the extras in onNewIntent. Folder titles become the generic files label, and upload
	 * checks, down icons and the flyout stop at project-type parent ids such as "PROJECT" and
	 * "GROUP".
	 */
	protected boolean isFromProjectAction = false;
	/**
	 * Read from the FROM_LINK extra. It keeps the compose button visible, hides the down icon,
	 * blocks the flyout, and makes a failed folder load finish the screen.
	 */
	protected boolean fromLink = false;
	/**
	 * 0 while server folders are listed and 1 in the saved list. handleListFilterActions ignores a
	 * request for the mode already shown, and handleDocItemClick sets 1 when the Offline Files
	 * entry is tapped.
	 */
	private int listFilterMode = 0;
	private int totalCount = 0;
	private int sortOrder = 1;
	int sortType;
	/**
	 * Adapter position whose options menu is open, with -1 for none. getSelectedDocument,
	 * removeDownloadedDocument and the sheet's dismiss listener all read it.
	 */
	private int selectedPosition = -1;
	SharedPreferences preferences;
	/**
	 * Set in onCreate from the "12.94" version check. recyclerViewLongListener offers the metadata
	 * item, code 213, for files only when this is true.
	 */
	private boolean isLoading;
	/**
	 * Read from the isFromUpload extra. It shows the create-folder row in setAdapterToDocList and
	 * puts the screen back into share flow after results for requests 103 and 107. The
	 * create_folder click clears it.
	 */
	private boolean canCreateFolder;
	/**
	 * Last page requested for the current folder. 1 means no page beyond the first has been asked
	 * for, and onLoadMore then works out the real page from the number of loaded rows.
	 */
	protected int pageNumber = 1;
	protected View footerView;
	private SwipeMenuRecyclerView docsRecyclerView;
	protected SwipeRefreshLayout swipeRefreshLayout;
	final String logTag = "DocsBaseActivity";
	/**
	 * Rows on screen. setDocsForList rebuilds it, refreshDocsList filters it in place, and every
	 * setAdapterToDocList call hands this same Vector to the adapter.
	 */
	private final Vector<AdvancedDocument> docsList = new Vector<>();
	/**
	 * Scratch list in which refreshDocsList collects the rows matching mimeType before copying
	 * them back into docsList.
	 */
	private final Vector<AdvancedDocument> filteredDocs = new Vector<>();
	/**
	 * Text for the empty-list label. refreshDocsList picks a per-type message, resetEmptyText
	 * picks a search-related one, and buildDocsList falls back to the default when it is blank.
	 */
	protected String emptyDocTypeMessage = "";
	private String mimeType = "*/*";
	/**
	 * One sheet reused for every item's options. recyclerViewLongListener fills it, and handleUI
	 * case -130 with arg2 381 may add items while it is still open.
	 */
	BottomSheetMenu bottomSheetMenu = new BottomSheetMenu();
	private ArrayList attachmentList = new ArrayList<>();
	int pendingCount2;
	/**
	 * Last tapped row position, sent back as listItemPos with search results from cacheModified.
	 */
	private int clickedPosition;
	/**
	 * Counter sent as the last value of request 38 from handleDocItemClick. cacheModified
	 * increases it each time a 38 reply adds at least one file.
	 */
	private int pendingCount;
	private ArrayList<String> composeOptions;
	int selectedIndex;
	/**
	 * Sort popup from showPopWindowForSortOpt. The four sort options go to onClick, which
	 * dismisses this dialog before changing the sort.
	 */
	private Dialog sortDialog;
	/**
	 * Folder-path popup from showFlyout. It is set to null after dismissal, which is how the home
	 * button decides between closing the popup and finishing the screen.
	 */
	private PopupWindow hierarchyPopup;
	/**
	 * A value of 230 in the extras makes onCreate open AttachmentPreviewActivity at once.
	 * launchShareScreen passes the same 230 to ShareScreen.
	 */
	int shareValue;
	/**
	 * Handles taps in the long-press bottom sheet. Each menu view's tag is the code given to
	 * setMenuItemTitleAndCode in recyclerViewLongListener or handleUI, and the document is read
	 * again from selectedPosition.
	 */
	View.OnClickListener itemMenuClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View view){

			// close Bottom menu
			if(bottomSheetMenu != null)
				bottomSheetMenu.dismiss();

			// The sheet is dismissed before the lookup, so a position that no longer maps to a row
			// just closes the sheet and does nothing else.
			AdvancedDocument doc = getSelectedDocument();
			if(doc == null)
				return;
			// The tag is unboxed to an int, so every view in the sheet must carry an Integer tag.
			switch((int)view.getTag()){

			// 1001 is the available-offline item. It queues a download marked isSavedOnly through
			// saveDocumentOffline.
			case 1001:
				saveDocumentOffline();
				break;

			// 1002 is the get-link item, built for every document that gets the full menu.
			case 1002:
				openShareLink();
				break;

			// 200 is remove-from-device, offered only in the saved list. It deletes the local copy
			// and the saved-docs row.
			case 200:
				removeDownloadedDocument();
				break;

			// Like request. The reply arrives in cacheModified through the listener passed here.
			case 201:
				RequestUtility.sendLikeFileRequest((MFile) doc, (ICacheModifiedListener) DocsBaseActivity.this._instance.get());
				break;

			// Opens the likers list; it is offered only when the file's likeCount is above zero.
			case 202:
				openLikeMembers((MFile) doc);
				break;

			// Offered only when the file's hasActivity is true.
			case 203:
				openDocComments((MFile) doc);
				break;

			// 204 is delete, offered only when Utility.canMoveDeleteFolderFile allows it for the
			// role and parent.
			case 204:
				// tempSelection is emptied and refilled with just this document, so the delete and
				// move flows that read it work on a single item.
				DocsCache.tempSelection.clear();
				DocsCache.tempSelection.put(doc.id, doc);
				boolean isFolder = doc.isFolder;
				// The question ends with the folder confirmation text for folders, or with the
				// lower-cased file word plus "?" for files.
				DocsBaseActivity.this.deleteDialog = UiUtility.getDialogBox((Activity) _instance.get(),null, getString(R.string.str_delete),getString(R.string.delete_alert_are_you_sure_you)+" "+ (isFolder ?getString(R.string.delete_folder_confirm_txt):(""+getString(R.string.file).toLowerCase()+"?")));
				deleteDialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(new DeleteFolderFileClickListener(DocsBaseActivity.this,isFolder));
				deleteDialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(new DocsDismissClickListener(DocsBaseActivity.this));
				deleteDialog.show();
				break;

			// 205 is move. The destination comes back to onActivityResult case 100, which reads
			// the single entry left in tempSelection.
			case 205:
				// As for delete, the selection is reset to this one document before the picker
				// opens.
				DocsCache.tempSelection.clear();
				DocsCache.tempSelection.put(doc.id, doc);
				openMoveDestination();
				break;

			case 206:
				// Rename is handed to UiUtility with the document id and its current name. The
				// reply goes to cacheModified through the listener argument.
				UiUtility.handleRenameDocument((Context) DocsBaseActivity.this._instance.get(),"1",doc.id,(ICacheModifiedListener) DocsBaseActivity.this._instance.get(),doc.name);
				break;

			// 207 opens the access history for the document, passing fromDoc and the document id.
			case 207:
				Intent myIntent = new Intent((Context) DocsBaseActivity.this._instance.get(), AccessHistoryScreen.class);
				// Every screen launch in this class sets isActivityPerformed first through
				// makeActivityPerfromed or directly.
				makeActivityPerfromed();
				myIntent.putExtra("fromDoc", true);
				myIntent.putExtra("id", doc.id);
				startActivity(myIntent);
				break;

			// 208 opens the share screen for the document with fromDoc set.
			case 208:
				Intent intent = new Intent((Context) DocsBaseActivity.this._instance.get(),DocumentShareScreen.class);
				makeActivityPerfromed();
				intent.putExtra("fromDoc", true);
				intent.putExtra("id", doc.id);
				DocsBaseActivity.this.startActivity(intent);
				break;

			// 209 is retry. It is offered only for rows whose id parses below zero, which are the
			// placeholders made by createUploadFile.
			case 209:
				queueFileUpload(DocsBaseActivity.this, (MFile) doc);
				break;

			// 210 is remove for those placeholder rows. Unlike delete, no server request is sent.
			case 210: {
				// remove the file from the current folder, the cache and the database
				MFile removedFile = (MFile) doc;
				// Only the folder now shown is searched, so the file is removed only from that
				// folder's files; when the folder is not cached the case ends with nothing
				// changed.
				MFolder folder = (MFolder) DocsCache.masterDocsList.get(docID);
				if(folder == null)
					break;
				// The size is read once; this is safe because the loop breaks straight after the
				// single remove.
				int fo_sizeof_List = folder.files.size();
				for(int i = 0; i<fo_sizeof_List; i++){
					MFile file = (MFile) folder.files.get(i);
					if(file.id.equals(removedFile.id)){
						// The file leaves the folder vector and masterDocsList here, and its table
						// row is deleted just below.
						folder.files.remove(i);
						DocsCache.masterDocsList.remove(removedFile.id);
						// The database write is done under Cache.lock, like the other table writes
						// in this class, and the database is closed in finally even when the
						// delete throws.
						synchronized(Cache.lock){
							SQLiteDatabase database = null;
							try{

								DBManager dbManager = new DBManager(DocsBaseActivity.this._instance.get().getApplicationContext());
								database = dbManager.getWritableDatabase();
								AdvancedDocumentsTable.deleteDocument(database, removedFile.id);
							}catch(Exception e){
								e.printStackTrace();
							}finally{
								if(database != null)
									database.close();
							}
						}
						break;
					}
				}
				// The list is rebuilt from the folder even when no matching file was found, so the
				// screen always reflects the cached folder.
				setDocsForList(folder.folders,folder.files);
				setAdapterToDocList();
				break;
			}

			// 211 toggles watching; the label chosen in recyclerViewLongListener depends on
			// isPinned. docID is sent along with the document.
			case 211:
				RequestUtility.sendPinDocumentRequest((ICacheModifiedListener) DocsBaseActivity.this._instance.get(), doc, (Context) DocsBaseActivity.this._instance.get(), docID);
				break;

			// 212 is upload-new-version. It reuses the app-rating layout, hides the rating block
			// and shows the capture, file chooser and record-audio rows.
			case 212: {
				MFile file = (MFile) doc;
				attachmentDialog =  new Dialog((Context) _instance.get(),R.style.customMaterialDialogNoTiitle);
				attachmentDialog.setContentView(R.layout.app_rating_layout);
				attachmentDialog.findViewById(R.id.layout_rate).setVisibility(View.GONE);
				attachmentDialog.findViewById(R.id.take_photo_video_layout).setVisibility(View.VISIBLE);
				attachmentDialog.findViewById(R.id.choose_file_chooser).setVisibility(View.VISIBLE);
				attachmentDialog.findViewById(R.id.record_audio_layout).setVisibility(View.VISIBLE);

				// add click listeners to all buttons in dialog
				attachmentDialog.findViewById(R.id.take_photo_layout).setOnClickListener((View.OnClickListener) _instance.get());
				// The activity itself handles these rows in onClick, which dismisses this dialog
				// before calling the matching handle method.
				attachmentDialog.findViewById(R.id.choose_file_layout).setOnClickListener((View.OnClickListener) _instance.get());
				attachmentDialog.findViewById(R.id.choose_file_chooser).setOnClickListener((View.OnClickListener) _instance.get());
				attachmentDialog.findViewById(R.id.record_audio_layout).setOnClickListener((View.OnClickListener) _instance.get());
				// Each row is tagged with the file id. onClick passes the tag on, and a non-null
				// fileID turns the pick into a new-version upload of this file.
				attachmentDialog.findViewById(R.id.take_photo_layout).setTag(file.id);
				attachmentDialog.findViewById(R.id.choose_file_layout).setTag(file.id);
				attachmentDialog.findViewById(R.id.choose_file_chooser).setTag(file.id);
				attachmentDialog.findViewById(R.id.record_audio_layout).setTag(file.id);
				attachmentDialog.setCanceledOnTouchOutside(true);
				// Dismissal is handled by DocsAttachmentDismissListener, which gets this activity.
				attachmentDialog.setOnDismissListener(new DocsAttachmentDismissListener(DocsBaseActivity.this));
				attachmentDialog.show();
				break;
			}

			// 213 opens DocMetadataView for the document; it is offered only for files when
			// isLoading is true.
			case 213:
				Intent infoIntent = new Intent((Context) DocsBaseActivity.this._instance.get(), DocMetadataView.class);
				infoIntent.putExtra("docId", doc.id);
				DocsBaseActivity.this.isActivityPerformed = true;
				startActivity(infoIntent);
				break;

			default:
				break;
			}

		}
	};

	/**
	 * Queues an existing placeholder MFile for upload again, for menu code 209. A Transaction
	 * targeting activity.folderId is registered in Cache.fileUploadTransactionHashMap, and a
	 * CustomGalleryItem is rebuilt from the file's local path, type, size and name. queueUpload
	 * then hands that item to MAUploadModelQManager with the transaction id as its tag.
	 */
	static void queueFileUpload(DocsBaseActivity activity, MFile file) {
		final ArrayList itemList = new ArrayList();
		// The transaction is registered before the item is built so its id can be used as the
		// item's tag a few lines below.
		MTransaction transaction = new Transaction(1,new String[]{activity.folderId},itemList);
		Cache.fileUploadTransactionHashMap.put(transaction.id, transaction);
		itemList.add(file);

		CustomGalleryItem item = new CustomGalleryItem();
		// The item id and the attachment id both come from System.currentTimeMillis.
		item.id = "" + System.currentTimeMillis();
		item.sdcardPath = file.localStorageViewPath;
		item.mimeType = file.contentType;
		// updatedAt must hold a decimal long or parseLong throws. Placeholders from
		// createUploadFile store System.currentTimeMillis in that field.
		item.updatedAt = Long.parseLong(file.updatedAt);
		item.fileName = file.name;
		// The item type is the extension of the file name, worked out by FileUtility.
		item.type = FileUtility.getExtentionOfFile(item.fileName);
		item.fileSize = ""+file.size;
		item.uploadedTempFile = file;
		item.attachmemt = new Attachment("" + System.currentTimeMillis(), item, "", "");
		item.uploadedTempFile = file;
		// The placeholder is moved under the folder shown now, so setProgressUI refreshes rows
		// only while that folder is on screen.
		file.parentDocID = activity.docID;
		item.tag = transaction.id;
		// The adapter is refreshed right away so the row shows its new upload state.
		activity.queueUpload(item,item.tag);
		if(activity.adapter != null)
			activity.adapter.notifyDataSetChanged();
	}

	/**
	 * Returns true only when the current folder is cached, has a docRole, and
	 * Utility.canCreateFolder rejects that role. An uncached folder or a missing role counts as
	 * allowed.
	 */
	private boolean isCreateFolderRestricted(){
		MFolder masterDoc = (MFolder) DocsCache.masterDocsList.get(docID);
		if(masterDoc == null)
			masterDoc = (MFolder) DocsCache.searchDocsList.getElement(docID);
		// docRole is checked before the Utility call, so a folder without a role is never
		// restricted here.
		if(masterDoc != null && masterDoc.docRole != null){
			return !Utility.canCreateFolder(masterDoc.docRole);
		}
		return false;
	}

	/**
	 * Opens CreateFileOrFolder for docID with request code 107 and passes canCreateFolder as
	 * isFromUpload. onActivityResult case 107 then opens the folder id it returns.
	 */
	private void openCreateFileOrFolder() {

		Dialog dialg = attachmentDialog;
		if(dialg != null)
			dialg.dismiss();
		// Any open upload options dialog has already been dismissed above, so only the new screen
		// remains visible.
		Intent i = new Intent((Context) _instance.get(),CreateFileOrFolder.class);
		i.putExtra("folderID", docID);
		i.putExtra("isFromUpload", canCreateFolder);

		this.makeActivityPerfromed();

		// When the screen is hosted in a parent activity, the parent starts the child, so the
		// result is delivered to the parent's onActivityResult and not to this one.
		if (getParent() == null) {
			startActivityForResult(i,107);
		} else {
			getParent().startActivityForResult(i,107);
		}
	}

	/**
	 * Wraps the item in an MAUploadModel of kind "File", with the transaction id as text, and adds
	 * it to the shared upload queue.
	 */
	private void queueUpload(CustomGalleryItem item,int transId){
		uploadModel= new MAUploadModel(null, item, "" + transId, "File", "");
		MAUploadModelQManager.getInstance().addModelToQueue(uploadModel);
	}

	/**
	 * Builds the placeholder MFile for one picked item, puts it at index 0 of list and queues its
	 * upload. The id comes from decrementing Constants.tempFileId. The item gets the file as
	 * uploadedTempFile and the transaction id as tag, so upload callbacks can find both. For new
	 * versions, the old document id is kept in oldVersionDocId.
	 */
	private MFile createUploadFile(CustomGalleryItem item, int tag, ArrayList list, boolean isNewVersionFile, String newVersionFileId){
		String type = item.type;
		String userId = Engage.myFullName;
		// The creator fields come from Engage.myFullName, the size from the picked item, and the
		// timestamp argument from System.currentTimeMillis.
		MFile file = new MFile("" + --Constants.tempFileId, item.fileName, "", "" + System.currentTimeMillis(), item.fileSize, "", userId, "N", "", "USER");

		// Types "4" and "6" are the codes that the image and video filters use. For these the real
		// MIME type is looked up from the file name, so contentType holds a MIME string rather
		// than a code.
		if (type!=null && (type.equals("4") || type.equals("6"))) {
			type = FileUtility.getMimeType(file.name);
		}
		file.contentType = type;

		// uploadedBy is the decoded form of the user's full name.
		file.uploadedBy = Utility.decodeTags(Engage.myFullName);
		file.docFeedId = "";
		file.versionNumber = "1";
		file.carrierFeedId = "";
		if (type!=null && (type.startsWith("image")
				|| type.startsWith("video")
				|| item.mimeType.startsWith("image")
				|| item.mimeType.startsWith("video"))) {
			file.docPreviewUrl = "file://" + Utility.convertToHDImage(item.sdcardPath);

		}

		file.isCommentEnabled = false;
		file.followerCount = 0;
		file.isLiked = false;
		file.likeCount = 0;
		// Both local paths point at the picked file, so the row can open the local copy while the
		// upload runs.
		file.localStorageDownloadedPath = file.localStorageViewPath = item.sdcardPath;
		file.description = item.caption;
		file.docRole = Constants.OWNER;
		// isNewVersion and oldVersionDocId are only set for new-version uploads;
		// onUploadFileHandled reads both.
		if(isNewVersionFile){
			file.isNewVersion = isNewVersionFile;
			file.oldVersionDocId = newVersionFileId;
		}
		// The attachment id is another currentTimeMillis value, taken separately from the file id.
		item.attachmemt = new Attachment("" + System.currentTimeMillis(), item, "", "");
		item.uploadedTempFile = file;
		file.parentDocID = docID;
		MFolder masterDoc = (MFolder)DocsCache.masterDocsList.get(docID);
		item.uploadedTempFile.hasActivity = false;
		item.tag = tag;
		// The file goes to the front of the transaction list. Callers also put it at index 0 of
		// the folder's files, so new uploads appear at the top.
		list.add(0, file);
		queueUpload(item, tag);

		return file;
	}

	/**
	 * Rebuilds docsList for the current folder, or for the saved documents, then applies mimeType.
	 * Only files are tested, so any active filter also removes every folder. Example: with
	 * mimeType "4" a file of type "image/png" stays and one of type "video/mp4" goes. When nothing
	 * is left, an empty message is picked for the type code. adapter is then cleared so
	 * buildDocsList makes a new adapter over the filtered rows.
	 */
	private void refreshDocsList() {

		Log.d("Doc Id", "Doc ID " + docID);

		if (filteredDocs!=null) {
			filteredDocs.clear();
		}
		// The saved list has no folders, so null is passed for them. Elsewhere the folder comes
		// from masterDocsList, with searchDocsList as the fallback.
		if(isSavedDocsList){
			setDocsForList(null, DocsCache.downloadDocuments);
		}
		else if(docID != null){
			AdvancedDocument masterDoc = DocsCache.masterDocsList.get(docID);
			if(masterDoc == null)
				masterDoc = (AdvancedDocument)DocsCache.searchDocsList.getElement(docID);
			if(masterDoc != null){
				MFolder folder = (MFolder) masterDoc;
				setDocsForList(folder.folders, folder.files);
			}
		}

		// The "all" option sets mimeType to "", whose trimmed length is 0, so the filter loop is
		// skipped and the list stays as built.
		if(mimeType.trim().length() != 0){
			for(int index = 0 ; index < docsList.size() ; index++ ){
				// Folders never reach filteredDocs, which is why every filtered view holds files
				// only.
				if(!docsList.get(index).isFolder){
					String mfileMimetipe = ((MFile)docsList.get(index)).contentType;
					if(mfileMimetipe != null){
						// "6" keeps any file whose contentType starts with "video", for example
						// "video/mp4".
						if(mimeType.equals("6") && mfileMimetipe.startsWith("video")){
							filteredDocs.add(docsList.get(index));
						}else
						if(mimeType.equals("4") && mfileMimetipe.startsWith("image")){
							filteredDocs.add(docsList.get(index));
						}else if(mfileMimetipe.equalsIgnoreCase(mimeType)){
							filteredDocs.add(docsList.get(index));
						}
						else if(mfileMimetipe.equalsIgnoreCase("null") && mimeType.equalsIgnoreCase("other")){
							filteredDocs.add(docsList.get(index));
						}
					}
				}
			}
			// The filtered rows replace docsList in place, so the adapter is handed the same
			// Vector object again.
			docsList.clear();
			docsList.addAll(filteredDocs);
		}

		// The empty message depends on the code in mimeType. A code without a branch here keeps
		// the previous message.
		if(docsList != null && docsList.size() == 0){
			if(mimeType.equals("")) {
				emptyDocTypeMessage = getString(R.string.empty_doc_list_msg);
			}
			else if(mimeType.equals("1")) {
				emptyDocTypeMessage = getString(R.string.empty_document_list_msg);
			}
			else if(mimeType.equals("3")) {
				emptyDocTypeMessage = getString(R.string.empty_spreadsheet_list_msg);
			}
			else if(mimeType.equals("2")) {
				emptyDocTypeMessage = getString(R.string.empty_presentation_list_msg);
			}
			else if(mimeType.equals("4")) {
				emptyDocTypeMessage = getString(R.string.empty_image_list_msg);
			}
			else if(mimeType.equals("5")) {
				emptyDocTypeMessage = getString(R.string.empty_audio_list_msg);
			}
			else if(mimeType.equals("6")) {
				emptyDocTypeMessage = getString(R.string.empty_video_list_msg);
			}
			else if(mimeType.equals("8")) {
				emptyDocTypeMessage = getString(R.string.empty_pdf_list_msg);
			}
			else if(mimeType.equals("other")) {
				emptyDocTypeMessage = getString(R.string.empty_other_list_msg);
			}
			else if(mimeType.equals("7")) {
				emptyDocTypeMessage = getString(R.string.empty_compressed_list_msg);
			}
		}

		// Setting adapter to null makes setAdapterToDocList create a new adapter instead of
		// updating the old one.
		adapter = null;
		buildDocsList();
	}

	/**
	 * Wraps a file in a DownloadTransaction of request type 284. The flag array holds, in order,
	 * isSharable, isSaveOffline, a fixed false, and needForView. Callers pass the adapter's
	 * fileDownloadListener, so download events reach the adapter's listener.
	 */
	private DownloadTransaction createDownloadTransaction(MFile file, boolean isSharable, boolean isSaveOffline, boolean needForView, IFileDownloadListener fileDownloadListener){

		DownloadTransaction downloadTransaction = new DownloadTransaction(284, new String[] {null, null},	fileDownloadListener,file, new boolean[]{isSharable, isSaveOffline, false, needForView});
		return downloadTransaction;
	}

	/**
	 * The folder now shown: docID looked up in masterDocsList, then in searchDocsList.
	 */
	private AdvancedDocument getCurrentDocument(){
		AdvancedDocument doc = DocsCache.masterDocsList.get(docID);
		if(doc == null)
			doc = (AdvancedDocument) DocsCache.searchDocsList.getElement(docID);
		return doc;
	}

	/**
	 * Returns the row at selectedPosition, or null when adapter is null or the position is out of
	 * range. Any exception from the lookup is swallowed and leaves null.
	 */
	private AdvancedDocument getSelectedDocument(){
		AdvancedDocument doc = null;
		// With no row selected, selectedPosition is -1, so the adapter lookup fails and null comes
		// back.
		try{
			doc =  adapter.getItemAt(selectedPosition);
		}catch(Exception e){
		}
		return doc;
	}

	/**
	 * Opens ShareDocumentLink with the selected document's id and mLink. In the saved list, when
	 * the adapter lookup fails, the document is looked up in downloadDocuments by the id at the
	 * same position of docsList.
	 */
	private void openShareLink(){
		AdvancedDocument doc = getSelectedDocument();
		if(doc == null)
			if(isSavedDocsList)
				doc = (AdvancedDocument) DocsCache.downloadDocuments.getElement(docsList.get(selectedPosition).id);
		// isActivityPerformed is set before the launch, as for every screen this class starts.
		Intent shareLink = new Intent((Context) _instance.get(), ShareDocumentLink.class);
		shareLink.putExtra("docId", doc.id);
		shareLink.putExtra("docLink", doc.mLink);
		isActivityPerformed = true;
		startActivity(shareLink);
	}


	/**
	 * Starts the upload screen for request code 103 after checking upload rights on the current
	 * folder. On the latest server the target is ShareScreen with shareValue 230; otherwise it is
	 * UploadImportedDocument in share flow. A folder without canUpload is refused unless the user
	 * is admin of projectId's team in a project action. A sub-folder is also refused when its
	 * parent is a cached folder without canUpload.
	 */
	private void launchShareScreen() {
		// When Utility.canShowImage fails, the not-configured alert at the end is shown instead.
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
			// The root "0" and an empty docID skip all checks and open the upload screen without a
			// folder path.
			if (docID != null && !docID.equalsIgnoreCase("0")) {
				AdvancedDocument doc = DocsCache.masterDocsList.get(docID);
				if (doc == null)
					doc = (AdvancedDocument) DocsCache.searchDocsList.getElement(docID);

				if (doc != null && doc.isFolder) {
					MFolder folderModel = (MFolder) doc;
					boolean canCreateInProject = false;
					boolean canDocBeAdded = false;

					// Example: a folder with canUpload false reached from a project action passes
					// only when projectId is in MATeamsCache.master and that project's isTeamAdmin
					// is true.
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

						// True when the parent is unknown to both caches or is one of the fixed
						// container ids. In those cases the sub-folder is allowed, so only a real
						// cached parent's canUpload decides. Example: parentDocID "GROUP" passes
						// without a lookup result.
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

					// The folder name and id go to the upload screen so it can show and target the
					// current folder.
					myIntent.putExtra("docFolderPath", doc.name);
					myIntent.putExtra("folderId", docID);
				}
			}
			// Request code 103 is handled in onActivityResult together with 107.
			makeActivityPerfromed();
			startActivityForResult(myIntent, 103);
		} else {
			UiUtility.showAlertDialog((Activity) _instance.get(),
					getString(R.string.str_not_logged_into_box), getString(R.string.str_not_configured));
		}
	}


	/**
	 * Handles a tap on a row or on its more-action button. From onClick, isAction is a view id;
	 * inside this method -1 is used as a flag that stops the download or open step. The Offline
	 * Files entry switches to saved mode. In saved mode a tap downloads the file again, unless any
	 * queued task holds an already downloaded document. Otherwise files open, folders are entered,
	 * and with the -1 flag a server search is sent.
	 */
	private void handleDocItemClick(int position, int isAction) {
		Utility.hideKeyboard((Activity) _instance.get());

		// The tapped position is remembered in clickedPosition, which search replies send back as
		// listItemPos.
		if (isAction != -1) {
			clickedPosition = position;
			MModel doc = adapter.getItemAt(position);

			// The pseudo folder with id "Offline Files" switches this screen into saved mode
			// instead of navigating into a folder.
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

		// When Utility.canShowImage fails, only the not-configured alert at the bottom is shown.
		if (Utility.canShowImage((Context) _instance.get())) {
			if (isSavedDocsList) {
				// nothing is downloaded again while a queued task already holds a downloaded file
				if (adapter != null && adapter.getTaskList() != null)
					for (int i = 0; i < adapter.getTaskList().size(); i++) {
						// One queued task holding a downloaded document is enough to clear the
						// action for the whole tap.
						if (((InlineDownloadFile) adapter.getTaskList().get(i)).getDocument().isDownloaded) {
							isAction = -1;
							break;
						}
					}
				if (isAction != -1) {
					try {
						// The download needs a mounted external store, storage permission and a
						// network, checked in that order. Each failure ends with its own toast or
						// permission prompt.
						final String state = Environment.getExternalStorageState();
						if (state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
							if (PermissionUtil.checkStoragePermission((Context) _instance.get())) {
								if (Utility.isNetworkAvailable((Context) _instance.get())) {
									// isSavedOnly is cleared on this path and set by
									// saveDocumentOffline, which separates the two kinds of
									// download.
									AdvancedDocument file = adapter.getItemAt(position);
									((MFile) file).isSavedOnly = false;

									// The adapter's download listener is created on demand,
									// because the transaction reports to it.
									if (adapter.fileDownloadListener == null) adapter.setFileDownloadListener();
									// Statuses 0 and 1 are left alone. Any other value, including
									// -1 stored by onFileHandled for an empty status, queues a new
									// download.
									if (((MFile) file).fileDownloadStatus != 1 && ((MFile) file).fileDownloadStatus != 0) {

										downloadTransaction = createDownloadTransaction((MFile) file, true, false, false, adapter.fileDownloadListener);
										TransactionQManager.getInstance().addDownloadAttToQueue(downloadTransaction, file);
									}
								} else {
									MAToast.makeText((Context) _instance.get(), getString(R.string.network_error), Toast.LENGTH_LONG);
								}
							} else {
								PermissionUtil.askStorageStatePermission((BaseActivity) _instance.get());
							}
						} else {
							MAToast.makeText((Context) _instance.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
						}
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			} else {
				// The position is stored again here for the non-saved path.
				clickedPosition = position;
				if (isAction != -1) {
					AdvancedDocument doc = adapter.getItemAt(position);

					if (!doc.isFolder) {
						// Upload status 3, read by the adapter from the master copy, opens the
						// options sheet for the row instead of the file.
						int status = adapter.getUploadStatusFromMaster((MFile) doc);

						if (status == 3) {
							selectedPosition = position;
							recyclerViewLongListener(position);
							return;
						}

						// When Utility's storage-enabled check passes, the file opens in
						// MAWebView. The viewer address is built from Engage.domain, Engage.url
						// and the file id.
						if (Utility.isBoxStorageEnabled((Context) _instance.get())) {
							AdvancedDocument mainDoc = DocsCache.masterDocsList.get(doc.id);
							if (mainDoc == null)
								mainDoc = (AdvancedDocument) DocsCache.searchDocsList.getElement(doc.id);
							MFile mFile = (MFile) mainDoc;
							if (mFile != null) {
								// A file found in neither cache gets the malformed-address toast
								// instead.
								Intent intent = new Intent((Context) _instance.get(), MAWebView.class);

								String mUrl = "https://" + Engage.domain + "." + Engage.url
										+ "/mobile/files/box_viewer?file_id=";

								mUrl = mUrl + mFile.id;
								intent.putExtra("url", mUrl);
								intent.putExtra("title", mFile.name);
								_instance.get().isActivityPerformed = true;
								// FLAG_ACTIVITY_NEW_TASK is added to the viewer intent, and the
								// launch goes through the activity held in _instance.
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								_instance.get().startActivity(intent);
							} else {
								MAToast.makeText((Context) _instance.get(), getString(R.string.EXP_MALFORMED_URL), Toast.LENGTH_LONG);
							}

						} else if (getResources().getBoolean(R.bool.isYard4App)) {
							// When the app's boolean resource flag checked here is set, the
							// document's related actions are requested from the server instead of
							// opening the file.
							RequestUtility.getDocumentRelatedActionsRequest((ICacheModifiedListener) _instance.get(), (Context) _instance.get(), doc);
						} else {
							// In every other case openDocument streams or downloads the file.
							openDocument(doc);
						}

					} else {

						// Entering a folder: the refresh spinner stops, and docID changes before
						// the folder is looked up.
						if (swipeRefreshLayout != null)
							swipeRefreshLayout.setRefreshing(false);

						updateFilterUI();
						AdvancedDocument mainDoc = null;
						this.docID = doc.id;

						// The folder comes from masterDocsList, then from searchDocsList, and
						// finally the tapped row object is used itself.
						mainDoc = DocsCache.masterDocsList.get(this.docID);

						if(mainDoc == null)
							mainDoc = (AdvancedDocument) DocsCache.searchDocsList.getElement(this.docID);

						if(mainDoc == null)
							mainDoc = doc;

						MFolder folderModel = (MFolder) mainDoc;

						setDocsForList(folderModel.folders, folderModel.files);

						// 50 is the page size used across this class, so a full first page shows
						// the load-more footer. The saved list and share flow never show it.
						if(!isSavedDocsList && !isShareFlow && adapter!=null && docsList.size()>=50)
							adapter.setFooter(true);
						else adapter.setFooter(false);

						// True when the folder's cached sort matches the global sort.
						// currentSortPos 1 goes with isFileNameSorting and currentSortOrder 0 with
						// isAscSorting. Example: a folder cached with name ascending, while
						// currentSortPos is 1 and currentSortOrder is 0, is shown from cache
						// without a request.
						boolean isSorted = folderModel.isFileNameSorting && DocsCache.currentSortPos == 1 && folderModel.isAscSorting && DocsCache.currentSortOrder == 0
								|| folderModel.isFileNameSorting && DocsCache.currentSortPos == 1 && !folderModel.isAscSorting && DocsCache.currentSortOrder == 1 || !folderModel.isFileNameSorting && DocsCache.currentSortPos == 0 && folderModel.isAscSorting && DocsCache.currentSortOrder == 0
								|| !folderModel.isFileNameSorting && DocsCache.currentSortPos == 0 && !folderModel.isAscSorting && DocsCache.currentSortOrder == 1;

						// A matching sort shows the cached children as they are.
						if (isSorted) {
							buildDocsList();
						} else {
							// Otherwise requestStatus -1 marks the folder for fetching.
							// buildDocsList sees -1 and sends the folder request, whether or not
							// the list is empty.
							folderModel.requestStatus = -1;
							// A folder with more than one uploadFolders entry is instead refreshed
							// at once through refreshCurrentFolder after the header is set up.
							if(folderModel.uploadFolders.size()>1) {
								setHeaderView();
								refreshCurrentFolder();
							} else
								buildDocsList();
						}
					}
				} else {
					// The -1 flag path: a server search of request type 38, with pendingCount as
					// the last value.
					Log.d(logTag, "sendSearchRequest() - Search on Server :: " + pendingCount);

					// -148 shows the header progress loader while the search runs.
					Message msg = mHandler.obtainMessage(2, -148, -148);
					mHandler.sendMessage(msg);
					// The values are the session id, an empty slot, "DOCU", "10" and the counter,
					// in the order the request expects them.
					String[] values = {Engage.sessionId, null, "DOCU", "10", ""+pendingCount};

					// The reply goes to cacheModified through the listener taken from _instance.
					Transaction trans = new Transaction(1, "POST", Engage.completeUrl, Utility.getCookie(), 38, values, Cache.responseHandler, (ICacheModifiedListener) _instance.get(), null, 0);
					TransactionQManager.getInstance().addRoRToQueue(trans);
				}
			}
		} else {
			UiUtility.showAlertDialog((Activity) _instance.get(), getString(R.string.str_not_logged_into_box), getString(R.string.str_not_configured));
		}
	}


	/**
	 * Deletes the saved copy of the row at selectedPosition: its saved-docs table row, its local
	 * file and its downloadDocuments entry. When the document is also in the main caches, the
	 * cache's file is deleted if the versions match, otherwise the saved copy's file, and the
	 * cached MFile is reset to not downloaded. Finally -129 makes handleUI reload the saved list.
	 */
	private void removeDownloadedDocument() {
		SQLiteDatabase db = null;
		DBManager dbManager;
		// Here the row is read from docsList and not from the adapter, so selectedPosition must be
		// valid for docsList.
		AdvancedDocument advancedDocument = docsList.get(selectedPosition);
		String docID = advancedDocument.id;

		// The local docID shadows the field, which keeps the current folder unchanged.
		MFile file = (MFile) DocsCache.masterDocsList.get(docID);
		if (file == null) file = (MFile) DocsCache.searchDocsList.getElement(docID);

		// The table delete and the file deletes run under Cache.lock, and the database is closed
		// in finally.
		synchronized (Cache.lock) {
			try {
				dbManager = new DBManager((Context) _instance.get());
				db = dbManager.getReadableDatabase();
				SavedDocsTables.deleteDownloadedDocument(db, docID);

				if (file != null) {
					MFile downloadedDocument = (MFile) DocsCache.downloadDocuments.getElement(docID);

					// With the same version number, the path stored on the cached file is the one
					// on disk. With a different version, the saved copy's own path is deleted.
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

					// Clearing both paths and isDownloaded makes the main list treat the file as
					// not downloaded again.
					DocsCache.downloadDocuments.remove(file.id);
					file.localStorageViewPath = null;
					file.localStorageDownloadedPath = null;
					file.isDownloaded = false;
				} else {
					// When the file is in neither main cache, it must still be in
					// downloadDocuments, because its path is read without a null check.
					MFile downloadedDocument = (MFile) DocsCache.downloadDocuments.getElement(docID);
					if (downloadedDocument.localStorageDownloadedPath != null) {
						File fileToDelete = new File(downloadedDocument.localStorageDownloadedPath);
						if (fileToDelete.exists())
							fileToDelete.delete();
					}
					DocsCache.downloadDocuments.remove(downloadedDocument.id);
				}

				// -129 makes handleUI rebuild docsList from downloadDocuments and redraw.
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


	/**
	 * Queues the selected file for offline use. Storage permission is checked first, then a
	 * selection and a network, then a mounted external store; each failure shows its own toast or
	 * the permission prompt. The file is marked isSavedOnly, and the transaction carries
	 * needForView true with the sharing and offline flags false.
	 */
	private void saveDocumentOffline() {
		if (PermissionUtil.checkStoragePermission((Context) _instance.get())) {
			AdvancedDocument mDocument = getSelectedDocument();
			// A missing selection takes the same branch as a missing network.
			if (mDocument != null && Utility.isNetworkAvailable((Context) _instance.get())) {
				if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
					if (adapter.fileDownloadListener == null) {
						adapter.setFileDownloadListener();
					}
					((MFile) mDocument).isSavedOnly = true;
					// The adapter's listener receives the download events, as it does for
					// downloads from a tap.
					downloadTransaction = createDownloadTransaction((MFile) mDocument, false, false, true, adapter.fileDownloadListener);
					TransactionQManager.getInstance().addDownloadAttToQueue(downloadTransaction, mDocument);
				} else {
					MAToast.makeText((Context) _instance.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
				}
			} else {
				MAToast.makeText((Context) _instance.get(), getString(R.string.network_error), Toast.LENGTH_LONG);
			}
		} else {
			PermissionUtil.askStorageStatePermission((BaseActivity) _instance.get());
		}
	}


	/**
	 * Returns false, after showing the upload error, when the current folder is a cached folder
	 * the user may not upload to. The fixed container ids and uncached folders pass. Upload needs
	 * canUpload and, when docRole is set, a role that Utility.canDownloadFolderFile accepts; a
	 * team admin of projectId passes from a project action. The error is tied to
	 * folderModel.convId, or to projectId when convId is null.
	 */
	private boolean checkFolderAccess() {
		if ((docID == null || !docID.equalsIgnoreCase("PROJECT"))
				&& !docID.equalsIgnoreCase("GROUP")
				&& !docID.equalsIgnoreCase("REPORTS_FOLDER_NAME")
				&& !docID.equalsIgnoreCase("0")
				&& !docID.equalsIgnoreCase("DEPARTMENT")
				&& !docID.equalsIgnoreCase("OPPORTUNITY")
				&& docID != null && !docID.equalsIgnoreCase("0")) {
			AdvancedDocument tmpFile = DocsCache.masterDocsList.get(docID);
			if (tmpFile == null)
				tmpFile = (AdvancedDocument) DocsCache.searchDocsList.getElement(docID);

			if (tmpFile != null && tmpFile.isFolder) {
				MFolder folderModel = (MFolder) tmpFile;

				boolean canCreateInProject = false;

				boolean hasPermissions = Utility.canDownloadFolderFile(folderModel.docRole);
				// A missing or empty docRole counts as having the role rights, so only canUpload
				// decides.
				if (folderModel.docRole == null || folderModel.docRole.isEmpty()) {
					hasPermissions = true;
				}

				if (!(folderModel.canUpload && hasPermissions)) {

					// The admin bypass applies only when the screen came from a project action and
					// the project is cached.
					if (isFromProjectAction) {
						if (projectId != null && MATeamsCache.master.containsKey(projectId) && MATeamsCache.getProject(projectId).isTeamAdmin) {
							canCreateInProject = true;
						}
					}

					if (!canCreateInProject) {

						String convID = null;

						// convId is passed as the id in showUploadError, so a group-level message
						// can be shown when that project has uploadAccess 1.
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


	/**
	 * Opens DocumentCommentListView for the file id, used by menu code 203.
	 */
	private void openDocComments(MFile docModel) {
		Intent myIntent;

		myIntent = new Intent((Context) _instance.get(), DocumentCommentListView.class);
		myIntent.putExtra("docId", docModel.id);
		isActivityPerformed = true;
		startActivity(myIntent);
	}


	private void openLikeMembers(MFile docModel) {
		// Both like lists are emptied before LikeMembersListView opens for this document.
		Cache.likeList.clear();
		Cache.allLikeList.clear();

		Intent myIntent;
		myIntent = new Intent((Context) _instance.get(), LikeMembersListView.class);
		myIntent.putExtra("docId", docModel.id);
		isActivityPerformed = true;
		startActivity(myIntent);
	}


	/**
	 * Shows the saved documents. When downloadDocuments is empty, the spinner appears and a
	 * DocsLoadThread loads them. Otherwise they are listed at once, and request 125 checks their
	 * server versions.
	 */
	private void loadDocsFromDb() {
		if (DocsCache.downloadDocuments.size() == 0) {
			docsRecyclerView.setVisibility(View.GONE);
			swipeRefreshLayout.setVisibility(View.GONE);
			findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
			// The list and refresh layout are hidden first, so only the spinner shows while the
			// thread runs.
			new DocsLoadThread(this).start();
			Log.d(logTag, "loadDocsFromDB() : END");
		} else {
			// An empty folder vector keeps folders out. Files are added only when neither share
			// flow nor shortcut flow is on.
			setDocsForList(new Vector(), DocsCache.downloadDocuments);
			buildDocsList();
			// Request 125 carries the ids of the rows just listed.
			sendSavedDocIdsRequest();
		}

	}


	private void openMoveDestination() {

		// Opens another DocsListActivity as a folder picker rooted at "0", with isMove set and
		// request code 100. Its action button returns result 555 with the chosen folderId.
		Intent i = new Intent((Context) _instance.get(), DocsListActivity.class);
		i.putExtra("isShareFlow", true);
		i.putExtra("isMove", true);
		i.putExtra("intentDocId", "0");
		isActivityPerformed = true;
		startActivityForResult(i, 100);
	}


	/**
	 * Requests the current folder again as page 1. The root goes through sendRootDocRequest with
	 * the base activity as listener. RECENT, SHARED and PINNED use sendNewDocsDetails on the
	 * latest server, and all other ids use sendFolderDocRequest. pageNumber is reset so onLoadMore
	 * counts pages again.
	 */
	private void refreshDocs() {

		Log.d(logTag, "refreshDocs() :: BEGIN :: docid :: " + this.docID);

		if (this.docID != null) {
			// The root request reports to BaseActivity.baseIntsance, not to this screen's
			// _instance.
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
			// pageNumber resets only when a request was sent, because it sits inside the docID
			// null check.
			pageNumber = 1;
		}
		Log.d(logTag, "refreshDocs() :: END ");
	}


	/**
	 * Runs after a sort change or a large folder tap. It acts only when docID is a cached folder
	 * in masterDocsList, not one found only in searchDocsList.
	 */
	private void refreshCurrentFolder() {
		AdvancedDocument folderModel = DocsCache.masterDocsList.get(this.docID);
		if (folderModel != null && folderModel.isFolder) {

			// When embedded, the loader shows on the parent ProjectDetailsView's header; otherwise
			// it shows on this screen's header.
			if (this.getParent() != null)
				((ProjectDetailsView) getParent()).headerBar.showProgressLoaderInUI();
			else
				headerBar.showProgressLoaderInUI();

			headerBar.hideDownIcon();
			// Clearing the filter box ends search mode before the fresh request is sent.
			filterEditText.setText("");
			refreshDocs();
			pageNumber = 1;
		}
	}


	/**
	 * Sends request 125 with every id in docsList, encoded by Utility.encodeData. cacheModified
	 * then fills tempSavedDocuments with the server versions. Nothing is sent for an empty list.
	 */
	private void sendSavedDocIdsRequest() {
		if (docsList == null || docsList.size() <= 0)
			return;

		ArrayList<String> docIDList = new ArrayList<String>();

		for (int i = 0; i < docsList.size(); i++) {
			docIDList.add(docsList.elementAt(i).id);
		}

		// The session id comes first, then the encoded id list, which cacheModified later reads
		// back as requestParam[1].
		String values[] = {Engage.sessionId, Utility.encodeData(docIDList)};

		Transaction trans = new Transaction(1, "POST", Engage.completeUrl, Utility.getCookie(), 125, values, Cache.responseHandler, (ICacheModifiedListener) _instance.get(), null, 0);
		TransactionQManager.getInstance().addRoRToQueue(trans);
	}


    /**
     * Marks one sort option by putting the checkmark drawable at the end of its text. For app
     * types other than 6 the drawable is tinted with theme_selector.
     */
    private void applyCheckmarkStyle(TextView tv) {
        tv.setEms(8);
        tv.setCompoundDrawablePadding(4);

        Drawable checkmark = getResources().getDrawable(R.drawable.checkmark);

        // The tint is applied to the drawable from getResources and not to a copy.
        if (EngageApp.getAppType() != 6) {
            checkmark.setColorFilter(new PorterDuffColorFilter(_instance.get().getResources().getColor(R.color.theme_selector), PorterDuff.Mode.SRC_IN));
        }
        tv.setCompoundDrawablesWithIntrinsicBounds(null, null, checkmark, null);
    }


    /**
     * Single-choice list of file types with lastRequestId preselected. Each choice clears the
     * filter text, stores its index, sets mimeType to the matching code and runs refreshDocsList.
     * Example: choosing images sets "4", so only files whose contentType starts with "image"
     * remain.
     */
    private void showFileTypeDialog() {
        final String[] file_types = getResources().getStringArray(R.array.file_types);

        AlertDialog.Builder builder = new AlertDialog.Builder((Context) _instance.get(), R.style.AppCompatAlertDialogStyle);
        builder.setIcon(0);
        builder.setTitle(getString(R.string.select_file_type));
        // The listener compares the chosen text against string resources, so each option text in
        // R.array.file_types must match one of them.
        builder.setSingleChoiceItems(file_types, lastRequestId, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                filterEditText.setText("");
                // The index is stored before filtering so the same option is preselected next
                // time.
                lastRequestId = which;
                String option = file_types[which];
                // Each option maps to the file type code used to filter the docs list
                if (option.equalsIgnoreCase(getString(R.string.all))) {
                    mimeType = "";
                    refreshDocsList();
                } else if (option.equalsIgnoreCase(getString(R.string.documents))) {
                    mimeType = "1";
                    refreshDocsList();
                } else if (option.equalsIgnoreCase(getString(R.string.presentations))) {
                    mimeType = "2";
                    refreshDocsList();
                } else if (option.equalsIgnoreCase(getString(R.string.spreadsheets))) {
                    mimeType = "3";
                    refreshDocsList();
                } else if (option.equalsIgnoreCase("PDF")) {
                    mimeType = "8";
                    refreshDocsList();
                } else if (option.equalsIgnoreCase(getString(R.string.images))) {
                    mimeType = "4";
                    refreshDocsList();
                } else if (option.equalsIgnoreCase(getString(R.string.audios))) {
                    mimeType = "5";
                    refreshDocsList();
                } else if (option.equalsIgnoreCase(getString(R.string.videos))) {
                    mimeType = "6";
                    refreshDocsList();
                } else if (option.equalsIgnoreCase(getString(R.string.compressed))) {
                    mimeType = "7";
                    refreshDocsList();
                } else if (option.equalsIgnoreCase(getString(R.string.other))) {
                    // "other" keeps files whose contentType is the text "null" or the exact string
                    // "other".
                    mimeType = "other";
                    refreshDocsList();
                }

                dialog.dismiss();
            }
        });
        builder.show();
    }


    /**
     * Builds the popup from the current folder: pin-it when the cached document is a folder other
     * than the root, and filter when it holds files. Nothing is shown when neither applies. The
     * popup is anchored at the image action button, offset by arrow_padding and half the header
     * height.
     */
    private void showMoreOptionPopup() {
        ArrayList options = new ArrayList();

        String currentDocId = docID;
        if (currentDocId != null) {
            AdvancedDocument doc = DocsCache.masterDocsList.get(currentDocId);
            MFolder mfolder = (MFolder) doc;

            // Only a cached document in masterDocsList is used; an id known only to searchDocsList
            // adds no options.
            if (doc != null && !doc.id.equalsIgnoreCase("0")) {
                if (doc.isFolder) {
                    options.add(R.string.str_pin_it);
                }
                if (mfolder.files.size() > 0) {
                    options.add(R.string.str_filter);
                }
            }
        }
        int size = options.size();
        int[] opt = new int[size];
        for (int i = 0; i < options.size(); i++) {
            opt[i] = (Integer) options.get(i);
        }

        // With no options, no popup opens and popupWindow keeps its previous value.
        if (size > 0) {
            popupWindow = UiUtility.showMoreOptionsAsPopup(opt, (Context) _instance.get(), new MoreOptionsItemClickListener(null), getString(R.string.share_an_update));
            View anchor = findViewById(R.id.image_action_btn);
            // Gravity.TOP | Gravity.END places it at the top right, below the header.
            popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.END, (int) getResources().getDimension(R.dimen.arrow_padding), (int) (getResources().getDimension(R.dimen.headerbar_height) / 2) + (int) getResources().getDimension(R.dimen.arrow_padding));
        }
    }


    /**
     * Posts -156 so that handleUI rebuilds the header buttons on the UI thread. Screens opened
     * with the search action keep the header as it is.
     */
    private void setHeaderActions() {
        Log.d(logTag, "setHeaderActions() :: BEGIN " + docID);

        Intent intent = getIntent();
        // Search intents return early, so their header never gets folder action buttons.
        if (intent != null && intent.getAction() != null && Intent.ACTION_SEARCH.equals(intent.getAction())) {
            return;
        }

        // Ask the handler to build the files header actions
        Message message = mHandler.obtainMessage(2, -156, -156);
        mHandler.sendMessage(message);

        Log.d(logTag, "setHeaderActions() :: END " + docID);
    }


    /**
     * Sets the title, hint, search box and down arrow for docID. The MAToolBar is built on first
     * use; when the screen is embedded and has a support action bar, that bar is hidden and the
     * method returns, leaving the header to the parent. The root shows the files title, or
     * select-folder in share flow. Other folders show their folder name, and a project's own name
     * is replaced by ConfigurationCache.FilesLabel.
     */
    private void setHeaderView() {
        Log.d(logTag, "setHeaderView() :: BEGIN ");

        // The early return happens only on this first call; later calls skip the whole block
        // because headerBar is already set.
        if (headerBar == null) {
            Toolbar toolbar2 = findViewById(R.id.headerBar);
            headerBar = new MAToolBar((AppCompatActivity) _instance.get(), toolbar2);

            if (this.getParent() != null && getSupportActionBar() != null) {
                getSupportActionBar().hide();
                return;
            }
        }

        headerBar.hideWhatsNewIcon();

        // The root uses the file-search hint, while folders use the quick-find hint.
        if (docID != null && docID.equalsIgnoreCase("0")) {
            if (filterEditText != null) {
                filterEditText.setHint(getString(R.string.str_search_file));
            }
            headerBar.removeAllActionViews();

            // In share flow the search box is hidden and the title asks the user to choose a
            // folder.
            if (isShareFlow) {
                headerBar.setActivityName(getString(R.string.str_select_folder), (AppCompatActivity) _instance.get(), true);
                (findViewById(R.id.search_box_layout)).setVisibility(View.GONE);
            } else {
                headerBar.setActivityName(getString(R.string.str_files), (AppCompatActivity) _instance.get());
            }
        } else {
            if (filterEditText != null) {
                filterEditText.setHint(getString(R.string.quick_find));
            }
            (findViewById(R.id.search_box_layout)).setVisibility(View.VISIBLE);
            headerBar.removeAllActionViews();

            AdvancedDocument doc = null;
            if (docID != null) {
                doc = DocsCache.masterDocsList.get(docID);

                if (doc == null) {
                    doc = (MFolder) DocsCache.searchDocsList.getElement(docID);
                }

                if (doc != null) {
                    // The folder name comes from UiUtility.getFolderName and is used in every
                    // title branch below.
                    String docName = UiUtility.getFolderName((MFolder) doc, (Context) _instance.get());

                    // Project screens set the title through a -157 message and show the down
                    // arrow.
                    if (isFromProjectAction) {
                        setDocHeaderTitle((docName == null || docName.isEmpty()) ? getString(R.string.str_files) : docName);
                        headerBar.setDownIcon();
                    } else if (isShareFlow) {
                        // The share-flow title puts the folder name on a small second line using
                        // inline HTML tags.
                        docName = getString(R.string.str_select_folder) + "<br><small>" + docName + " </small></br>";
                        headerBar.setActivityName(docName, (AppCompatActivity) _instance.get(), true);
                        (findViewById(R.id.search_box_layout)).setVisibility(View.GONE);
                    } else {
                        // Example: in project "Design", a folder also named "Design" is titled
                        // with FilesLabel instead.
                        if (projectId != null && MATeamsCache.getProject(projectId) != null && MATeamsCache.getProject(projectId).name.equalsIgnoreCase(docName)) {
                            docName = ConfigurationCache.FilesLabel;
                        }
                        headerBar.setActivityName(docName, (AppCompatActivity) _instance.get(), true);
                        setHeaderActions();
                    }

                    // The down arrow is set when the parent is not one of the container ids, or
                    // whenever the screen is not a project action, and never for Offline Files.
                    // fromLink also keeps it hidden.
                    if ((!(((MFolder) doc).parentDocID.equalsIgnoreCase("0")
                            || ((MFolder) doc).parentDocID.equalsIgnoreCase("PROJECT")
                            || ((MFolder) doc).parentDocID.equalsIgnoreCase("GROUP")
                            || ((MFolder) doc).parentDocID.equalsIgnoreCase("REPORTS_FOLDER_NAME")
                            || ((MFolder) doc).parentDocID.equalsIgnoreCase("DEPARTMENT")
                            || ((MFolder) doc).parentDocID.equalsIgnoreCase("OPPORTUNITY"))
                            || !isFromProjectAction)
                            && !(doc).id.equalsIgnoreCase("Offline Files")) {
                        if (!fromLink) headerBar.setDownIcon();
                    } else {
                        headerBar.hideDownIcon();
                    }
                }
            }
        }

        // When embedded in a project, the parent is told the current folder id, and the down arrow
        // is hidden again when the parent of this folder is a container.
        if (isFromProjectAction && (this.getParent() != null)) {
            AdvancedDocument doc = (MFolder) DocsCache.masterDocsList.get(docID);
            if (doc != null && !(this.getParent() == null)) {
                ((ProjectDetailsView) this.getParent()).updateCurrentDocId(docID);
                if (((ProjectDetailsView) this.getParent()).headerBar != null) {
                    headerBar.setDownIcon();
                    // The hide that follows reverses the setDownIcon just above for top-level
                    // project folders.
                    if (isFromProjectAction && (doc.parentDocID.equalsIgnoreCase("0")
                            || doc.parentDocID.equalsIgnoreCase("PROJECT")
                            || doc.parentDocID.equalsIgnoreCase("GROUP")
                            || doc.parentDocID.equalsIgnoreCase("REPORTS_FOLDER_NAME")
                            || doc.parentDocID.equalsIgnoreCase("DEPARTMENT")
                            || doc.parentDocID.equalsIgnoreCase("OPPORTUNITY"))) {
                        headerBar.hideDownIcon();
                    }
                }
            }
        }
        Log.d(logTag, "setHeaderView() :: END ");
    }


    /**
     * Picks one of three messages: create-folder while isFromCreateFolder is set, the group
     * message when the project for the given id has uploadAccess 1, and the general upload message
     * otherwise. The parameter shadows the docID field; callers pass a conversation id, a project
     * id or null.
     */
    private void showUploadError(String docID) {
        // A null or unknown id gives a null project, which leads to the general message.
        Project project = MATeamsCache.getProject(docID);
        String errorMsg = isFromCreateFolder ? getString(R.string.create_folder_error)
                : (project != null && project.uploadAccess == 1 ? getString(R.string.upload_file_in_grp_error) :
                getString(R.string.upload_file_error));

        AlertDialog.Builder builder = new AlertDialog.Builder((Context) _instance.get(), R.style.customMaterialDialogNoTiitle);
        builder.setMessage(errorMsg);
        builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }


    /**
     * Opens a file from the list, using the cached copy when there is one. Video and audio that
     * are not downloaded stream in StreamingView and move to the front of the cached RECENT
     * folder. Downloaded media, and other types once storage permission is granted, are queued for
     * download unless their status is 0 or 1. Without a mounted store only a toast is shown.
     */
    private void openDocument(AdvancedDocument doc) {
        if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
            // The cached copy replaces the row object so that download state and URLs come from
            // the master record.
            AdvancedDocument d = DocsCache.masterDocsList.get(doc.id);
            if (d == null) {
                d = (AdvancedDocument) DocsCache.searchDocsList.getElement(doc.id);
            }

            if (d != null) doc = d;

            // The adapter's listener must exist before any download transaction is built.
            if (null == adapter.fileDownloadListener) adapter.setFileDownloadListener();

            MFile file = (MFile) doc;
            if (FileUtility.isVideoFile(file) || FileUtility.isAudio(doc.name)) {

                int downloadStatus = file.fileDownloadStatus;
                // Streaming gets the document, streaming and video URLs; the audio flag comes from
                // the file name's extension.
                if (!file.isDownloaded) {
                    Intent intent = new Intent((Context) _instance.get(), StreamingView.class);
                    intent.putExtra("url", file.documentUrl);
                    intent.putExtra("streamingUrl", file.mobileStreamingUrl);
                    intent.putExtra("videoURL", file.videoUrl);
                    intent.putExtra("content_type", "video/mp4");
                    intent.putExtra("file_name", doc.name);
                    if (FileUtility.isAudio(doc.name)) intent.putExtra("isAudio", true);
                    // Below API 22 the streaming intent also gets FLAG_ACTIVITY_NEW_TASK.
                    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP_MR1) {
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    }
                    // A non-empty RECENT folder gets this file at index 0, with an earlier copy
                    // removed first. An empty RECENT list is left as it is.
                    AdvancedDocument recent = DocsCache.masterDocsList.get("RECENT");
                    if (recent != null) {
                        Vector files = ((MFolder) recent).files;
                        if (!files.isEmpty()) {
                            if (!files.contains(doc)) files.add(0, file);
                            else {
                                files.removeElement(doc);
                                files.add(0, file);
                            }
                        }
                    }
                    isActivityPerformed = true;
                    startActivity(intent);
                } else {
                    // A media file already on the device goes through the download path instead of
                    // streaming.
                    if (downloadStatus != 1 && downloadStatus != 0) {
                        downloadTransaction = createDownloadTransaction(file, true, false, false, adapter.fileDownloadListener);
                        TransactionQManager.getInstance().addDownloadAttToQueue(downloadTransaction, doc);
                    }
                }
            } else {
                // Non-media files need storage permission; without it the permission prompt is
                // shown and nothing is queued.
                if (PermissionUtil.checkStoragePermission((Context) _instance.get())) {
                    MFile attachfile = (MFile) doc;
                    int downloadStatus = attachfile.fileDownloadStatus;
                    if (downloadStatus != 1 && downloadStatus != 0) {
                        // isSavedOnly is cleared, marking this as an open rather than a save.
                        attachfile.isSavedOnly = false;
                        downloadTransaction = createDownloadTransaction(attachfile, true, false, false, adapter.fileDownloadListener);
                        TransactionQManager.getInstance().addDownloadAttToQueue(downloadTransaction, doc);
                    }
                } else {
                    PermissionUtil.askStorageStatePermission((BaseActivity) _instance.get());
                }
            }
        } else {
            MAToast.makeText((Context) _instance.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
        }
    }


    /**
     * The download callbacks only redraw the rows. Each link of _instance is null-checked, so a
     * cleared weak reference is ignored.
     */
    @Override
    public void OnDownloadCancel() {
        if (_instance != null && _instance.get() != null && _instance.get().adapter != null) {
            _instance.get().adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void OnDownloadFailure(String error) {
        if (_instance != null && _instance.get() != null && _instance.get().adapter != null) {
            _instance.get().adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void OnDownloadSuccess() {
        if (_instance != null && _instance.get() != null && _instance.get().adapter != null) {
            _instance.get().adapter.notifyDataSetChanged();
        }
    }


    /**
     * Upload callbacks use adapter directly instead of going through _instance.
     */
    @Override
    public void OnUploadCancel() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Posts a what -1 message with the error text as obj before redrawing. onActivityResult and
     * cacheModified post the same what for their own errors.
     */
    @Override
    public void OnUploadFailure(String error) {
        Message message = mHandler.obtainMessage(-1, 0, 0, error);
        mHandler.sendMessage(message);

        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    /**
     * Only logs; the row state changes arrive through onUploadFileHandled.
     */
    @Override
    public void OnUploadStarted(Object src, Object encryptedDocId) {
        Log.d(logTag, "OnUploadStarted BEGIN ");
        Log.d(logTag, "OnUploadStarted END ");
    }


    /**
     * A finished upload just redraws the rows from the data already in the caches.
     */
    @Override
    public void OnUploadSuccess(Object remoteUrl) {
        Log.d(logTag, "OnUploadSuccess BEGIN ");
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
        Log.d(logTag, "OnUploadSuccess END ");
    }


	/**
	 * Chooses what the screen shows from docsList and the current folder's requestStatus. Saved
	 * mode shows the list or the offline empty layout. Otherwise a non-empty list is shown and, if
	 * its folder is marked -1 and is not the root, fetched again in the background. An empty list
	 * shows the spinner for status 1 or -1, sending the request only for -1, and the empty message
	 * for 2 or 3. Last, an empty project root whose project has isMyGroup false gets the join
	 * fragment.
	 */
	protected void buildDocsList() {
		Log.d(logTag, "buildDocsList() :: BEGIN docs.size :" + docsList.size());
		// The header is refreshed first in both branches, so titles follow docID before the list
		// changes.
		if (isSavedDocsList) {
			setHeaderView();
			// With saved rows, refresh is allowed and the offline empty layout is hidden.
			if(docsList.size() > 0){
				docsRecyclerView.setVisibility(View.VISIBLE);
				swipeRefreshLayout.setVisibility(View.VISIBLE);
				swipeRefreshLayout.setEnabled(true);
				setAdapterToDocList();
				findViewById(R.id.progress_large).setVisibility(View.GONE);
				findViewById(R.id.offline_empty_list_layout).setVisibility(View.GONE);
			}
			else{
				// With no saved rows the offline empty layout shows and refresh is disabled; the
				// adapter is still set, so old rows are cleared.
				findViewById(R.id.progress_large).setVisibility(View.GONE);
				findViewById(R.id.offline_empty_list_layout).setVisibility(View.VISIBLE);
				swipeRefreshLayout.setVisibility(View.VISIBLE);
				findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
				docsRecyclerView.setVisibility(View.VISIBLE);
				// Pull-to-refresh would only resend request 125 for an empty id list, which
				// sendSavedDocIdsRequest skips.
				swipeRefreshLayout.setEnabled(false);
				setAdapterToDocList();
			}
		} else {
			if (mMenuDrawer != null && docID != null) {
				// Root folder allows opening the drawer by swipe; sub folders don't
				if (docID.equals("0")) {
					mMenuDrawer.setTouchMode(1);
				} else {
					mMenuDrawer.setTouchMode(0);
				}
			}

			// Share flow never refreshes. Offline Files with no saved documents does not either.
			if (isShareFlow){
				swipeRefreshLayout.setEnabled(false);
			}else {
				if (docID != null && docID.equalsIgnoreCase("Offline Files") && DocsCache.downloadDocuments.isEmpty()) {
					swipeRefreshLayout.setEnabled(false);
				} else {
					swipeRefreshLayout.setEnabled(true);
				}
			}


			setHeaderView();
			MFolder fold = null;
			// The folder comes from masterDocsList, then from searchDocsList; an empty docID
			// leaves it null, and only the empty-message branches then depend on it.
			if (docID != null && docID.length() > 0) {
				fold = (MFolder) DocsCache.masterDocsList.get(docID);
				if (fold == null) {
					fold = (MFolder) DocsCache.searchDocsList
							.getElement(docID);
				}
			}
			// A non-empty list is shown at once, even while a fetch is running.
			if (docsList.size() > 0) {
				findViewById(R.id.progress_large).setVisibility(View.GONE);
				findViewById(R.id.empty_data_layout).setVisibility(View.GONE);
				findViewById(R.id.offline_empty_list_layout).setVisibility(View.GONE);
				docsRecyclerView.setVisibility(View.VISIBLE);
				swipeRefreshLayout.setVisibility(View.VISIBLE);
				setAdapterToDocList();

				// Only a folder marked -1 is fetched in the background, and the root is never
				// fetched from this branch.
				if (fold != null && fold.requestStatus == -1 && !fold.id.equalsIgnoreCase("0")) {
					// RECENT, SHARED and PINNED use the paged details request on the latest
					// server; any other folder uses sendFolderDocRequest.
					if((fold.id.equalsIgnoreCase("RECENT") || fold.id.equalsIgnoreCase("SHARED") || fold.id.equalsIgnoreCase("PINNED")) && isLatestServer) {
						RequestUtility.sendNewDocsDetails((ICacheModifiedListener) _instance.get(), fold.id, (Context) _instance.get(), 1);
					} else {
						RequestUtility.sendFolderDocRequest(docID, (ICacheModifiedListener) _instance.get(), getApplicationContext(), 1);
					}
				}
			} else {
				// Status 1 only shows the spinner and waits, while -1 also sends the request
				// chosen just below.
				if (fold != null
						&& (fold.requestStatus == 1 || fold.requestStatus == -1)) {
					Log.d(logTag, "buildDocsList() :: fold.requestStatus :"
							+ fold.requestStatus + " fold.id " + fold.id
							+ " docID " + docID);
					docsRecyclerView.setVisibility(View.GONE);
					swipeRefreshLayout.setVisibility(View.GONE);
					findViewById(R.id.progress_large).setVisibility(View.VISIBLE);
					if (fold.requestStatus == -1) {
						// The root uses sendRootDocRequest with the base activity as listener.
						if (fold.id.equalsIgnoreCase("0")) {
							RequestUtility.sendRootDocRequest((ICacheModifiedListener) BaseActivity.baseIntsance.get(), getApplicationContext());
						} else if((fold.id.equalsIgnoreCase("RECENT") || fold.id.equalsIgnoreCase("SHARED") || fold.id.equalsIgnoreCase("PINNED")) && isLatestServer) {
							RequestUtility.sendNewDocsDetails((ICacheModifiedListener) _instance.get(), fold.id, (Context) _instance.get(), 1);
						}else {
							RequestUtility.sendFolderDocRequest(docID, (ICacheModifiedListener) _instance.get(), getApplicationContext(), 1);
						}
					}
				} else if (fold!=null && (fold.requestStatus == 3
						|| fold.requestStatus == 2)) {
					// Statuses 3 and 2 mean the folder is loaded or has failed, so the spinner
					// goes and the empty message is shown.
					findViewById(R.id.progress_large).setVisibility(View.GONE);
					Log.d(logTag, "buildDocsList() :: ----- :");
					if (docsList.size() == 0) {
						findViewById(R.id.progress_large).setVisibility(View.GONE);
						docsRecyclerView.setVisibility(View.VISIBLE);
						swipeRefreshLayout.setVisibility(View.VISIBLE);

						// A blank message falls back to the default empty text.
						if (emptyDocTypeMessage == null
								|| emptyDocTypeMessage.trim().length() == 0) {
							emptyDocTypeMessage = getString(R.string.empty_doc_list_msg);
						}

						// In share flow the message says there are no folders, and the load-more
						// footer is turned off.
						if (isShareFlow) {
							emptyDocTypeMessage = getString(R.string.no_folders_msg);
							if (adapter!=null) {
                                adapter.setFooter(false);
                            }
						}

						((TextView) findViewById(R.id.empty_list_label)).setText(emptyDocTypeMessage);
						setAdapterToDocList();
                        setHeaderActions();

					}
				}
			}
		}
		Log.d(logTag, "buildDocsList() :: END docs.size :" + docsList.size());
		// Example: in project P whose folderID equals docID, an empty list while isMyGroup is
		// false shows the join fragment and hides the search header. In every other case the
		// container is hidden.
		if(projectId !=null && docsList.size() == 0 && !projectId.isEmpty()
				&& MATeamsCache.getProject(projectId) != null
				&& docID.equalsIgnoreCase(MATeamsCache.getProject(projectId).folderID)
				&& !MATeamsCache.getProject(projectId).isMyGroup){
			findViewById(R.id.container).setVisibility(View.VISIBLE);
			findViewById(R.id.search_header_layout_id).setVisibility(View.GONE);
			attacheProjectJoinFragment(R.id.container,MATeamsCache.getProject(projectId));
		}else {
			findViewById(R.id.container).setVisibility(View.GONE);
		}
	}



    /**
     * Handles every finished server transaction sent to this listener. The base class handles it
     * first. If it has not marked the response handled, errors and successes are sorted by request
     * type into mHandler messages; for what 1, arg1 is the request type and arg2 is 3 for success
     * or 4 for an error. Two later switches run whatever isHandled says: one for folder loads and
     * searches outside saved mode, one for types 371, 376, 420 and 381 outside share flow.
     */
    @Override
    public MResponse cacheModified(MTransaction transaction)
    {
        // The raw response map is read before the base call, which returns the parsed MResponse
        // used below.
        HashMap response = transaction.mResponse.response;
        MResponse mResponse = super.cacheModified(transaction);
        Log.d(logTag, "table " + response);
        Log.d(logTag, "response.isError " + mResponse.isError);

        int requestType = transaction.requestType;

        // The progress dialog tagged "1" is closed for every reply, whatever the type.
        ProgressDialogHandler.dismiss((FragmentActivity) _instance.get(),"1");

        LogUtils.logMessage("requestType ", requestType, logTag);

        if (!mResponse.isHandled)
        {
            if (mResponse.isError)
                switch (requestType)
                {
                    // Folder and search load errors, handled only outside saved mode.
                    case 38:
                    case 55:
                    case 278:
                    case 382:
                        if (!isSavedDocsList) {
                            String errMessage = mResponse.errorString;
                            // extraInfo holds the folder id for these requests. Marking that
                            // folder 3 makes buildDocsList show the empty message instead of a
                            // spinner.
                            String docID = (String) transaction.extraInfo;
                            if (docID != null) {
                                MFolder fc = (MFolder) DocsCache.masterDocsList.get(docID);
                                if (fc == null)
                                    fc = (MFolder) DocsCache.searchDocsList.getElement(docID);

                                if (fc != null) {
                                    fc.requestStatus = 3;
                                }

                            }

                            if(swipeRefreshLayout!=null)
                            {
                                swipeRefreshLayout.setRefreshing(false);
                            }

                            // what 1 with arg2 4 makes handleUI show the error and stop the
                            // loaders.
                            Message message = mHandler.obtainMessage(1, requestType, 4, errMessage);
                            mHandler.sendMessage(message);

                            // For 278 and 382 an arg2 3 message also follows, carrying
                            // ServerFileSize from the data map, or -1 when it is absent.
                            if (requestType == 278 || requestType == 382) {
                                int fileSize = -1;

                                if (response.get("data") != null && adapter != null) {

                                    if (((HashMap) response.get("data")).containsKey("ServerFileSize")) {
                                        fileSize = (Integer) ((HashMap) response.get("data")).get("ServerFileSize");
                                    }

                                }

                                Message msg = mHandler.obtainMessage(1, requestType, 3, fileSize);
                                mHandler.sendMessage(msg);

                                if(swipeRefreshLayout!=null)
                                {
                                    swipeRefreshLayout.setRefreshing(false);
                                }
                            }

                        }

                        break;

                    // Errors for the saved-version check, handled only in saved mode.
                    case 125:
                        if (isSavedDocsList) {
                            if(swipeRefreshLayout!=null)
                            {
                                swipeRefreshLayout.setRefreshing(false);
                            }

                            String errMessage = mResponse.errorString;
                            if (errMessage != null && errMessage.trim().length() > 0) {
                                Message message = mHandler.obtainMessage(-1, 1, 1, errMessage);
                                mHandler.sendMessage(message);
                            }

                            // requestParam[1] is the encoded id list from sendSavedDocIdsRequest.
                            // A value with ":" in it is skipped, so only a value without one is
                            // looked up as a single saved id.
                            String fileId = transaction.requestParam[1];

                            if (fileId != null && !fileId.contains(":") && DocsCache.downloadDocuments != null && DocsCache.downloadDocuments.size() > 0){
                                MFile currentFile = (MFile) DocsCache.downloadDocuments.getElement(fileId);
                                MFile tempFile = (MFile) DocsCache.tempSavedDocuments.getElement(fileId);

                                // When the server copy recorded in tempSavedDocuments has a
                                // different version, the saved copy takes that version in memory
                                // and in SavedDocsTables.
                                if (currentFile != null && tempFile != null && !currentFile.versionNumber.equalsIgnoreCase(tempFile.versionNumber)){
                                    currentFile.versionNumber = tempFile.versionNumber;
                                    // The table write uses the push service's application context
                                    // and is skipped when the service is not running; the
                                    // in-memory version is updated anyway.
                                    Service pushService = PushService.getPushService();
                                    if (pushService != null)
                                    {
                                        DBManager dbManager = new DBManager(pushService.getApplicationContext());
                                        SQLiteDatabase db = dbManager.getWritableDatabase();
                                        try
                                        {
                                            SavedDocsTables.updateFileVersionNumber(db,fileId,tempFile.versionNumber);
                                        }
                                        catch (Exception e)
                                        {
                                            e.printStackTrace();
                                        }
                                        finally
                                        {
                                            if (db != null && db.isOpen())
                                            {
                                                db.close();
                                            }
                                        }
                                    }
                                    // -129 rebuilds the saved list so the new version shows.
                                    Message message = mHandler.obtainMessage(2, -129, -129);
                                    mHandler.sendMessage(message);
                                }
                            }
                        }

                        break;

                    // These errors are only passed on as text in a what -1 message.
                    case 349:
                    case 371:
                    case 376: {
                        String message1 = mResponse.errorString;
                        Message message = mHandler.obtainMessage(-1, 0, 0, message1);
                        mHandler.sendMessage(message);
                        break;
                    }

                    // A 352 error redraws the rows only when the failed request was for the folder
                    // on screen.
                    case 352:
                        if (transaction.extraInfo.equals(docID)) {
                            Message message = mHandler.obtainMessage(2, -130, -130);
                            mHandler.sendMessage(message);
                        }

                        break;
                    // Errors for 368, 369 and 373 close the progress dialog and reach handleUI as
                    // arg2 4, which shows a toast.
                    case 368: {

                        ProgressDialogHandler.dismiss((FragmentActivity) _instance.get(),"1");
                        String errMessage = mResponse.errorString;
                        Message message = mHandler.obtainMessage(1, requestType, 4, errMessage);
                        mHandler.sendMessage(message);
                        break;
                    }
                    case 369:
                    case 373: {

                        ProgressDialogHandler.dismiss((FragmentActivity) _instance.get(),"1");
                        String errMessage = mResponse.errorString;
                        Message message = mHandler.obtainMessage(1, requestType, 4, errMessage);
                        mHandler.sendMessage(message);
                        break;
                    }
                    // A 420 error still redraws the rows through -130.
                    case 420: {
                        Message message = mHandler.obtainMessage(2, -130, -130);
                        mHandler.sendMessage(message);
                        break;
                    }
                    // Any other error type becomes a what 1 message with arg2 4.
                    default: {
                        String message1 = mResponse.errorString;
                        Message message = mHandler.obtainMessage(1, requestType, 4, message1);
                        mHandler.sendMessage(message);
                    }
                    break;
                }
            else
                switch (requestType) {
                    // Search results from request 38. Only files are put into masterDocsList;
                    // folders in the reply are skipped.
                    case 38:
                        if (!isSavedDocsList) {
                            // PE is the page marker from the reply. It is blanked when no file was
                            // added.
                            String lastUpdateTime = (String) response.get("PE");
                            boolean result = false;
                            try{
                                ArrayList<AdvancedDocument> list =(ArrayList) response.get("DOCS_LIST");
                                Log.d(logTag,"addFeedsToSearchList() - :: "+ list);
                                if(list!=null){
                                    int size = list.size();
                                    for (int i=0;i<size;i++){
                                        AdvancedDocument document = list.get(i);
                                        // result becomes true as soon as one file is stored, which
                                        // decides the next page below.
                                        if(!document.isFolder){
                                            DocsCache.masterDocsList.put(document.id,document);
                                            result = true;
                                        }
                                    }
                                    // The reply list is emptied after its files are copied into
                                    // the cache.
                                    list.clear();
                                }

                            }catch (Exception e){
                                // keep whatever was added before the failure
                            }
                            // With at least one new file, pendingCount moves on for the next page,
                            // and what 2 with arg1 38 hides the header loader.
                            if (result == false) {
                                lastUpdateTime = "";
                            } else {
                                pendingCount++;
                                Message message1 = mHandler.obtainMessage(2, requestType, 3);
                                mHandler.sendMessage(message1);
                            }
                            // docsList is emptied before the result message, so handleUI draws
                            // whatever the next rebuild puts in it.
                            docsList.clear();
                            HashMap<String, Object> hashMap = new HashMap<>();
                            hashMap.put("listItemPos", clickedPosition);
                            hashMap.put("searchPageStr", lastUpdateTime);
                            Message message = mHandler.obtainMessage(1, requestType, 3, hashMap);
                            mHandler.sendMessage(message);
                        }

                        break;
                    // Success for request 125 fills tempSavedDocuments with one MFile for each
                    // returned entry whose AG id matches a saved document. The fields come from
                    // the short keys, and VN becomes versionNumber. recyclerViewLongListener later
                    // compares these versions with the local copies.
                    case 125:
                        if(isSavedDocsList){

                            if(swipeRefreshLayout!=null)
                            {
                                swipeRefreshLayout.setRefreshing(false);
                            }

                            ArrayList<HashMap<String,String>> list = (ArrayList) response.get("DOCS_LIST");
                            // The previous server versions are dropped first, so only ids in this
                            // reply remain.
                            DocsCache.tempSavedDocuments.clear();
                            if(list != null){
                                for (int i=0;i<list.size();i++){
                                    HashMap<String,String> map = list.get(i);
                                    // The inner loop stops at the first saved document with the
                                    // same id, so each entry adds at most one file.
                                    for (int j=0;j<DocsCache.downloadDocuments.size();j++){
                                        if(((MFile)DocsCache.downloadDocuments.get(j)).id.equalsIgnoreCase(map.get("AG"))){
                                            MFile document = new MFile(map.get("AG"),map.get("FQ"), "",
                                                    map.get("AU"),map.get("SL"),
                                                    map.get("SB"),map.get("SZ"),map.get("OU"), "", "", "", "", "", "", map.get("VN"), "", "","N","N","N","","");
                                            DocsCache.tempSavedDocuments.add(document);
                                            break;
                                        }
                                    }
                                }

                            }
                            // -129 rebuilds the saved list after the versions are loaded.
                            Message message1 = mHandler.obtainMessage(2, -129, -129);
                            mHandler.sendMessage(message1);
                        }
                        break;

                    // A successful 349 opens FeedDetailsView for the returned id when it is not
                    // blank, and clears that feed's updating flag first.
                    case 349: {
                        String feedId = (String) mResponse.response.get("id");
                        if (feedId != null && feedId.trim().length() > 0) {
                            Intent intent = new Intent((Context) _instance.get(), FeedDetailsView.class);
                            intent.putExtra("feedId", feedId);
                            intent.putExtra("from_task", true);
                            FeedsCache.getInstance().updateIsUpdatingFlag(feedId, false);
                            isActivityPerformed = true;
                            startActivity(intent);
                        }
                        break;
                    }

                    // Success for 368 closes the dialog; handleUI then leaves selection mode and
                    // rebuilds without refreshing.
                    case 368: {
                        ProgressDialogHandler.dismiss((FragmentActivity) _instance.get(),"1");
                        Message message = mHandler.obtainMessage(1, requestType, 3);
                        mHandler.sendMessage(message);
                        break;
                    }

                    case 369:
                    case 373: {
                        // For 369 and 373, docID becomes requestParam[1] of the request before
                        // handleUI rebuilds and refreshes.
                        docID = transaction.requestParam[1];
                        ProgressDialogHandler.dismiss((FragmentActivity) _instance.get(),"1");
                        Message message = mHandler.obtainMessage(1, requestType, 3);
                        mHandler.sendMessage(message);
                        break;
                    }
                }
        }


        // Folder loads and searches are handled here even when the base class marked the response
        // handled, but never in saved mode.
        if(!isSavedDocsList){
            switch (requestType) {
                // Folder page replies. The message carries ServerFileSize from the data map, or
                // -1, which handleUI uses to show or hide the footer.
                case 277:
                case 55:
                case 278:
                case 382:

                    int fileSize = -1;

                    // A null adapter also leaves the size at -1.
                    if (response.get("data") != null && adapter != null) {
                        if (((HashMap) response.get("data")).containsKey("ServerFileSize")) {
                            fileSize = (Integer) ((HashMap) response.get("data")).get("ServerFileSize");
                        }

                    }

                    // handleUI reads obj as an int and compares it with 50 to decide on the
                    // load-more footer.
                    Message msg = mHandler.obtainMessage(1, requestType, 3, fileSize);
                    mHandler.sendMessage(msg);
                    if(swipeRefreshLayout!=null)
                    {
                        swipeRefreshLayout.setRefreshing(false);
                    }
                    break;
                // Quick-find replies are applied only while the searched text still equals the
                // filter box, so replies for older text are dropped. 379 is the next-page request
                // from onLoadMore and keeps earlier results; other types clear searchDocsList
                // first.
                case 325:
                case 379:
                    String searchString = (String)((HashMap)transaction.extraInfo)
                            .get("searchString");
                    if(searchString != null){
                        // The comparison uses the trimmed box text, matching what onLoadMore
                        // sends.
                        if(searchString.equalsIgnoreCase(filterEditText.getText().toString().trim())){

                            String searchPageString = "";
                            String searchDocID = (String)((HashMap)transaction.extraInfo)
                                    .get("searchDocID");
                            if(searchDocID != null){
                                AdvancedDocument document = DocsCache.masterDocsList
                                        .get(searchDocID);
                                // Clearing here, before the results for the searched folder are
                                // added, turns a first-page reply into a fresh result set.
                                if(transaction.requestType != 379)
                                    DocsCache.searchDocsList.clear();
                                if(document != null){
                                    DocsCache.getInstance()
                                            .handleAddFilesAndFolderstoSearchList((MFolder) document,
                                                    response, isShareFlow);

                                }

                            }
                            // docsList is rebuilt entirely from searchDocsList below.
                            docsList.clear();
                            // folders first, then files
                            Vector folders = DocsCache.searchDocsList;
                            // Example: results [file A, folder B, file C] become [folder B, file
                            // A, file C]; order within each group is kept.
                            Vector filteredFolders = new MModelVector();
                            Vector filteredFiles = new MModelVector();

                            int index = 0;
                            while (index < folders.size()) {
                                AdvancedDocument object = (AdvancedDocument) folders.get(index);
                                if (object.isFolder) {
                                    filteredFolders.add(object);
                                } else {
                                    filteredFiles.add(object);
                                }
                                index++;
                            }
                            // The reordered vector replaces the search list in place.
                            folders.clear();
                            folders.addAll(filteredFolders);
                            folders.addAll(filteredFiles);

                            // searchPageString is always blank here; it is sent under the same key
                            // the request 38 reply uses.
                            docsList.addAll(DocsCache.searchDocsList);
                            HashMap<String, Object> hashMap = new HashMap<>();
                            hashMap.put("listItemPos", clickedPosition);
                            hashMap.put("searchPageStr", searchPageString);
                            // serverListSize is the number of files in this page, used by handleUI
                            // for the footer.
                            if(response.get("data") != null && ((HashMap) response.get("data")).get("files") != null)
                                hashMap.put("serverListSize",
                                        ((List) ((HashMap) response.get("data")).get("files")).size());
                            Message message = mHandler.obtainMessage(1, requestType, 3, hashMap);
                            mHandler.sendMessage(message);
                        }
                    }

                    break;
            }
        }

        // Pin and update replies, handled outside share flow only.
        if(!isShareFlow){
            switch (requestType) {

                case 371:
                case 376:
                case 420:
                    // With the pinned folder open, a 420 reply for a document that is no longer
                    // pinned also removes it from the cached PINNED folder.
                    if (requestType == 420 && docID.equals("PINNED")) {
                        // extraInfo is a map whose documentID entry names the document the request
                        // changed.
                        HashMap params = (HashMap) transaction.extraInfo;
                        if (params != null && params.get("documentID") != null) {
                            String documentId = (String) params.get("documentID");
                            AdvancedDocument document = DocsCache.masterDocsList.get(documentId);
                            // an unpinned document leaves the pinned folder
                            if (!document.isPinned) {
                                MFolder pinMFolder = (MFolder) DocsCache.masterDocsList.get("PINNED");
                                if (pinMFolder != null) {
                                    if (document.isFolder) {
                                        if (pinMFolder.folders.contains(document)) {
                                            pinMFolder.folders.remove(document);
                                        }
                                    } else if (pinMFolder.files.contains(document)) {
                                        pinMFolder.files.remove(document);
                                    }
                                }
                            }
                        }
                        // arg2 420 makes handleUI rebuild the list from the folder, so the removed
                        // row disappears.
                        Message message1 = mHandler.obtainMessage(2, -130, requestType);
                        mHandler.sendMessage(message1);
                    } else {
                        // Other replies only redraw the rows through -130.
                        Message message1 = mHandler.obtainMessage(2, -130, -130);
                        mHandler.sendMessage(message1);
                    }

                    break;
                // Related-action replies. When extraInfo equals the id of the document on screen,
                // -130 with arg2 381 and no obj updates the open sheet. Otherwise extraInfo
                // travels as obj, and handleUI opens that document when its role allows
                // downloading.
                case 381: {
                    Object extraInfo = transaction.extraInfo;
                    if (extraInfo != null) {
                        // getCurrentDocument may return null when docID is not cached in either
                        // list.
                        if (extraInfo instanceof String && extraInfo.equals(((MModel) getCurrentDocument()).id)) {
                            Message message1 = mHandler.obtainMessage(2, -130, requestType);
                            mHandler.sendMessage(message1);
                        } else {
                            Message message1 = mHandler.obtainMessage(2, -130, requestType, transaction.extraInfo);
                            mHandler.sendMessage(message1);
                        }
                    }
                    break;
                }

            }
        }

        Log.d(logTag, "gotResponse() - end");
        return mResponse;
    }



    /**
     * Cancels every inline download task held by the adapter and empties tempSavedDocuments.
     * onDestroy calls it for the saved list.
     */
    protected void clearFileVersionUpdateTaskList(){
        if(adapter != null && adapter.getTaskList().size() > 0){
            for (int i = 0; i< adapter.getTaskList().size(); i++){
                InlineDownloadFile downloadFile = (InlineDownloadFile) adapter.getTaskList().get(i);
                downloadFile.cancel(true);
            }
        }

        DocsCache.tempSavedDocuments.clear();

    }


    /**
     * Forwards response codes 2 and 3 to handleUI as -153, with the code in arg2; other codes are
     * ignored. For 2 handleUI marks the folder loaded and rebuilds. For 3 it marks a folder found
     * only in searchDocsList as 3 and shows the empty message when nothing is listed.
     */
    @Override
    public void gotDocsList(int responseCode)
    {
        Log.d(logTag, "gotDocsList(response) *** begin docID " + docID + " Doc type: " + mimeType);
        // Both codes post the same message and differ only in arg2.
        if(responseCode == 2) {
            Message message = mHandler.obtainMessage(2, -153, responseCode);
            mHandler.sendMessage(message);

        }
        else if (responseCode == 3)
        {
            Message message = mHandler.obtainMessage(2, -153, responseCode);
            mHandler.sendMessage(message);

        }
        Log.d(logTag, "gotDocsList(response) *** END ");
    }


    /**
     * Push types 1, 3 and 5 update the notification list; any other type, or a map without
     * pushType, is ignored.
     */
    @Override
    public void gotPush(HashMap arg0)
    {
        Log.d("DocsBaseActivity", "gotPush - begin -" + arg0);
        int pushType;
        // pushType must be an Integer in the map or the cast throws.
        if(arg0 != null && arg0.size() > 0 && arg0.containsKey("pushType")) {
            pushType = (Integer) arg0.get("pushType");
            if(pushType == 1
                    || pushType == 3
                    || pushType == 5) {
                updateNotificationList(pushType);
            }
        }
    }


    /**
     * Opens the create-folder screen unless the folder's role forbids it. In that case the
     * create-folder error is shown by setting isFromCreateFolder just around the showUploadError
     * call.
     */
    public void handleCreateAFolder() {
        if (attachmentDialog != null)
            attachmentDialog.dismiss();
        // Any open upload options dialog is dismissed first, whichever branch follows.
        if(!isCreateFolderRestricted()){
            openCreateFileOrFolder();
        }else{
            isFromCreateFolder = true;
            showUploadError(null);
            isFromCreateFolder = false;
        }
    }


    /**
     * Switches between action 0, the root folder list, and action 1, the saved documents;
     * repeating the current mode does nothing. For 0 the root's children are listed only when the
     * cached folder is named "root", but buildDocsList runs either way.
     */
    @Override
    public void handleListFilterActions(int action)
    {
        if(listFilterMode != action)
        {
            switch (action)
            {
                // Back to the server list: saved mode is turned off and docID becomes the root.
                case 0://My Docs
                    listFilterMode = action;
                    isSavedDocsList = false;
                    emptyDocTypeMessage = "";
                    docID = "0";

                    AdvancedDocument rootDocument = DocsCache.masterDocsList.get("0");
                    // The root is taken from masterDocsList, or from searchDocsList when it is not
                    // cached there.
                    MFolder folderItem = rootDocument == null
                            ? (MFolder) DocsCache.searchDocsList.getElement(docID)
                            : (MFolder) rootDocument;
                    if (folderItem != null) {
                        if (folderItem.name.equalsIgnoreCase("root")) {
                            setDocsForList(folderItem.folders, folderItem.files);
                        }

                    }

                    // If the root was not listed, docsList still holds the previous rows, and
                    // buildDocsList decides from the root's requestStatus.
                    buildDocsList();

                    findViewById(R.id.search_box_layout).setVisibility(View.VISIBLE);
                    break;

                // Saved mode loads from the table or the cache through loadDocsFromDb.
                case 1://Saved Docs
                    listFilterMode = action;
                    isSavedDocsList = true;
                    emptyDocTypeMessage = "";
                    loadDocsFromDb();
                    break;
            }
        }
    }


    /**
     * Opens CustomGalleryActivity for request code 8 after checkFolderAccess and a mounted-storage
     * check. A non-null fileID, the view tag from the new-version dialog, turns the pick into a
     * new-version upload of that file with a custom pick action.
     */
    public void handlePickFromGallery(Object fileID) {
        // A refused folder has already shown its error inside checkFolderAccess, so nothing more
        // happens here.
        if(checkFolderAccess()) {
            String state = Environment.getExternalStorageState();
            if (state.equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                Intent intent = new Intent((Context) _instance.get(), CustomGalleryActivity.class);
                intent.putExtra("mediatType", "gallery");
                intent.putExtra("isChat", false);
                intent.putExtra("fromUploadFile", true);
                intent.putExtra("folderId", docID);
                intent.putExtra("selected_list", new ArrayList<>());
                // The currentSelDocID and fromUploadNewVersion extras come back in the result,
                // where onActivityResult makes the single new-version placeholder.
                if(fileID != null) {
                    intent.setAction("mangoapps.ACTION_PICK");
                    intent.putExtra("currentSelDocID",""+fileID);
                    intent.putExtra("fromUploadNewVersion",true);
                }
                makeActivityPerfromed();
                // As with the other pickers, an embedded screen lets its parent start the
                // activity, so the parent receives the result.
                if (getParent() == null) {
                    startActivityForResult(intent, 8);
                } else {
                    getParent().startActivityForResult(intent, 8);
                }
            }
        }
    }


    /**
     * Opens AudioRecordingForAttachment for request code 6 after checkFolderAccess, with the same
     * new-version extras when fileID is given.
     */
    public void handleRecordAudio(Object fileID) {
        if(checkFolderAccess()) {
            Intent intent = new Intent((Context) _instance.get(), AudioRecordingForAttachment.class);
            intent.putExtra("convId", "");
            intent.putExtra("isChat", false);
            intent.putExtra("fromUploadFile", true);
            intent.putExtra("defaultMessage", "");
            intent.putExtra("folderId", docID);
            if(fileID != null) {
                intent.putExtra("currentSelDocID",""+fileID);
                intent.putExtra("fromUploadNewVersion",true);
            }
            makeActivityPerfromed();
            if (getParent() == null) {
                startActivityForResult(intent, 6);
            } else {
                getParent().startActivityForResult(intent, 6);
            }
        }
    }


    /**
     * Opens FileChooserView for request code 8 after checkFolderAccess. Several files may be
     * chosen for a normal upload, but only one for a new version.
     */
    public void handleSelectFiles(Object fileID) {
        if(checkFolderAccess()) {
            Intent intent = new Intent((Context) _instance.get(), FileChooserView.class);
            intent.putExtra("fromUploadFile", true);
            intent.putExtra("folderId", docID);
            // A new version replaces one document, so multiple selection is turned off.
            if(fileID != null) {
                intent.putExtra("currentSelDocID",""+fileID);
                intent.putExtra("fromUploadNewVersion",true);
                intent.putExtra("isMultipleSelection", false);
            } else
                intent.putExtra("isMultipleSelection", true);

            makeActivityPerfromed();
            if (getParent() == null) {
                startActivityForResult(intent, 8);
            } else {
                getParent().startActivityForResult(intent, 8);
            }
        }
    }


    /**
     * Opens CameraActivity for request code 2 after checkFolderAccess, with the new-version extras
     * when fileID is given.
     */
    public void handleTakePhotoVideo(Object fileID) {
        if(checkFolderAccess()) {
            Intent intent = new Intent((Context) _instance.get(), CameraActivity.class);
            intent.putExtra("fromUploadFile", true);
            intent.putExtra("folderId", docID);
            if(fileID != null) {
                intent.putExtra("currentSelDocID",""+fileID);
                intent.putExtra("fromUploadNewVersion",true);
            }
            makeActivityPerfromed();
            if (getParent() == null) {
                startActivityForResult(intent, 2);
            } else {
                getParent().startActivityForResult(intent, 2);
            }
        }
    }


    // For request results, arg2 4 carries an error message and 3 a successful result.
    @Override
    public void handleUI(Message msg) {
        // The outer switch splits server results, what 1 with the request type in arg1, from UI
        // commands, what 2 with the negative codes posted by this class in arg1.
        switch (msg.what) {
            case 1: {
                switch (msg.arg1) {
                    case 373:
                    case 369:
                    // Results of 368, 369 and 373. An error shows a toast; success leaves
                    // selection mode, rebuilds from the current folder, hides the move and delete
                    // panel and, except for 368, starts a refresh.
                    case 368: {
                        if (msg.arg2 == 4) {
                            MAToast.makeText((Context) _instance.get(), (String) msg.obj, Toast.LENGTH_LONG);
                        } else {
                            // The adapter leaves selection mode before the list is rebuilt.
                            if (adapter != null) {
                                adapter.setSelectionMode(false);
                                adapter.notifyDataSetChanged();
                            }
                            if (docID != null && docID.length() > 0) {
                                MFolder folder = (MFolder) DocsCache.masterDocsList.get(docID);
                                if (folder == null) {
                                    folder = (MFolder) DocsCache.searchDocsList.getElement(docID);
                                }
                                if (folder != null) {
                                    // The folder with id "u" is marked -1 so that buildDocsList
                                    // fetches it again.
                                    if (docID.equalsIgnoreCase("u")) {
                                        folder.requestStatus = -1;
                                    }
                                    setDocsForList(folder.folders, folder.files);
                                }
                            }
                            buildDocsList();
                            findViewById(R.id.move_delete_panel).setVisibility(View.GONE);

                            // 368 stops after the rebuild, while 369 and 373 go on to show the
                            // spinner and call onRefresh.
                            if (msg.arg1 == 368) {
                                return;
                            }
                            if (swipeRefreshLayout != null) {
                                swipeRefreshLayout.setRefreshing(true);
                            }
                            onRefresh();
                        }
                    }
                    break;

                    case 277:
                    case 55:
                    case 278:
                    // Folder page results of types 277, 55, 278 and 382. The down icon is hidden
                    // first in both cases.
                    case 382: {
                        headerBar.hideDownIcon();
                        // On error the header loader stops, the message is shown when not blank
                        // and the footer is removed.
                        if (msg.arg2 == 4) {
                            String errorMsg = (String) msg.obj;

                            if(showHeader) {
                                headerBar.hideProgressLoaderInUI();
                            }

                            if (errorMsg != null && errorMsg.trim().length() > 0) {
                                MAToast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT);
                            }
                            if (adapter != null) {
                                adapter.setFooter(false);
                            }

                            // A screen opened from a link finishes when its folder cannot be
                            // loaded.
                            Bundle b = getIntent().getExtras();
                            if (b != null && b.containsKey("FROM_LINK") && b.getBoolean("FROM_LINK")) {
                                isActivityPerformed = true;
                                finish();
                            }

                        } else if (msg.arg2 == 3) {
                            // On success the loader stops on this header, or on the parent's
                            // header when this screen is embedded without its own.
                            if (showHeader) {
                                headerBar.hideProgressLoaderInUI();
                            } else if (getParent() != null && ((ProjectDetailsView) getParent()).headerBar != null) {
                                ((ProjectDetailsView) getParent()).headerBar.hideProgressLoaderInUI();
                            }
                            if (docID != null && docID.length() > 0) {
                                // resetEmptyText also clears the type filter, so the rebuilt list
                                // is unfiltered.
                                resetEmptyText(false);
                                MFolder folder = (MFolder) DocsCache.masterDocsList.get(docID);
                                if (folder == null) {
                                    folder = (MFolder) DocsCache.searchDocsList.getElement(docID);
                                }
                                if (folder != null) {
                                    if (docID.equalsIgnoreCase("u")) {
                                        folder.requestStatus = -1;
                                    }
                                    setDocsForList(folder.folders, folder.files);
                                    // The sort used for this load is stored on the folder, so the
                                    // isSorted test in handleDocItemClick can reuse its children
                                    // later.
                                    folder.isFileNameSorting = DocsCache.currentSortPos != 0;
                                    folder.isAscSorting = DocsCache.currentSortOrder == 0;
                                }
                            }
                            // obj is the ServerFileSize int or -1. Example: 50 shows the footer,
                            // 49 hides it, and -1 leaves it as it was.
                            int serverListSize = msg.obj != null ? (int) msg.obj : -1;
                            if (serverListSize != -1 && adapter != null) {
                                if (serverListSize < 50) {
                                    adapter.setFooter(false);
                                } else {
                                    adapter.setFooter(true);
                                }
                            }
                            buildDocsList();
                        }

                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                    break;

                    // Search results of types 38, 325 and 379.
                    case 38:
                    case 325:
                    case 379: {
                        // An error hides the loader, shows the message, removes the footer and
                        // resets the empty text; the adapter must exist here.
                        if (msg.arg2 == 4) {
                            String errorMsg = (String) msg.obj;
                            if (showHeader) {
                                headerBar.hideProgressLoaderInUI();
                            }

                            if (errorMsg != null && errorMsg.trim().length() > 0) {
                                MAToast.makeText(getApplicationContext(), errorMsg, Toast.LENGTH_SHORT);
                            }
                            adapter.setFooter(false);
                            resetEmptyText(false);
                        } else if (msg.arg2 == 3) {
                            // obj is the map built in cacheModified, with searchPageStr,
                            // listItemPos and sometimes serverListSize.
                            HashMap<String,Object> hashMap = (HashMap<String,Object>) msg.obj;
                            String searchPageStr = (String) hashMap.get("searchPageStr");

                            // A missing serverListSize counts as 0, which hides the footer at the
                            // root.
                            int serverListSize = hashMap.get("serverListSize") != null ? (int) hashMap.get("serverListSize") : 0;

                            // A row count not divisible by 5 hides the footer. Otherwise, at the
                            // root, the footer follows serverListSize. Example: 23 rows hide it;
                            // 20 rows at the root with serverListSize 50 show it.
                            if (docsList.size() % 5 != 0) {
                                adapter.setFooter(false);
                            } else {
                                if (docID.equalsIgnoreCase("0")) {
                                    if (serverListSize < 50) {
                                        adapter.setFooter(false);
                                    } else {
                                        adapter.setFooter(true);
                                    }
                                }
                            }
                            // An empty search result shows the empty label text right away.
                            if(DocsCache.searchDocsList.size() == 0){
                                if (adapter != null) {
                                    adapter.setFooter(false);
                                    adapter.notifyDataSetChanged();
                                    resetEmptyText(false);
                                    ((TextView) findViewById(R.id.empty_list_label)).setText(emptyDocTypeMessage);
                                }
                            }
                            // The search rows are then pushed into the adapter.
                            setAdapterToDocList();
                        }
                        break;
                    }

                    // Any other request type goes to the base handler.
                    default:
                        super.handleUI(msg);
                        break;
                }
            }
            break;

            // UI commands posted from this class.
            case 2: {
                switch (msg.arg1) {
                    // -152 comes from gotDocsList(int, String).
                    case -152: {
                        // arg2 3 carries docsList itself as obj, so clearing list at the end also
                        // empties docsList.
                        if (msg.arg2 == 3) {
                            Vector list = (Vector) msg.obj;
                            findViewById(R.id.progress_large).setVisibility(View.GONE);
                            // An empty or missing list shows the empty label, using the default
                            // text when the message is blank.
                            if (list == null || list.size() == 0) {
                                TextView emptyLabel = (TextView) findViewById(R.id.empty_list_label);
                                if (emptyDocTypeMessage == null || emptyDocTypeMessage.trim().length() == 0) {
                                    emptyDocTypeMessage = getString(R.string.empty_doc_list_msg);
                                }
                                emptyLabel.setText(emptyDocTypeMessage);
                                setAdapterToDocList();
                            }
                            if (list != null) {
                                list.clear();
                            }
                        } else if (msg.arg2 == 2) {
                            // arg2 2 carries the folder that was loaded, or null.
                            MFolder folder = (MFolder) msg.obj;
                            // A folder with children gets its title and is listed; one with no
                            // children shows the empty label instead.
                            if (folder != null && (folder.folders.size() != 0 || folder.files.size() != 0)) {
                                if (isFromProjectAction) {
                                    setDocHeaderTitle(getString(R.string.str_files));
                                } else {
                                    setDocHeaderTitle(UiUtility.getFolderName(folder, (Context) _instance.get()));
                                }
                                if (mimeType.equalsIgnoreCase("*/*")) {
                                    if (isShareFlow) {
                                        setDocsForList(folder.uploadFolders, folder.files);
                                    } else {
                                        setDocsForList(folder.folders, folder.files);
                                    }
                                    buildDocsList();
                                } else {
                                    // refreshDocsList rebuilds docsList from docID and applies the
                                    // filter.
                                    refreshDocsList();
                                }
                            } else {
                                findViewById(R.id.progress_large).setVisibility(View.GONE);
                                TextView emptyLabel = (TextView) findViewById(R.id.empty_list_label);
                                if (emptyDocTypeMessage == null || emptyDocTypeMessage.trim().length() == 0) {
                                    emptyDocTypeMessage = getString(R.string.empty_doc_list_msg);
                                }
                                emptyLabel.setText(emptyDocTypeMessage);
                                setAdapterToDocList();
                                // docsList is emptied after the empty adapter is set.
                                docsList.clear();
                            }
                        }
                    }
                    break;

                    // -153 comes from gotDocsList(int).
                    case -153: {
                        if (msg.arg2 == 3) {
                            findViewById(R.id.progress_large).setVisibility(View.GONE);
                            // Only a folder missing from masterDocsList and found in
                            // searchDocsList is marked 3.
                            if (docID != null && DocsCache.masterDocsList.get(docID) == null) {
                                MFolder folder = (MFolder) DocsCache.searchDocsList.getElement(docID);
                                if (folder != null) {
                                    folder.requestStatus = 3;
                                }
                            }
                            // The empty label shows when nothing is listed, and docsList is then
                            // emptied.
                            if (docsList == null || docsList.size() == 0) {
                                TextView emptyLabel = (TextView) findViewById(R.id.empty_list_label);
                                if (emptyDocTypeMessage == null || emptyDocTypeMessage.trim().length() == 0) {
                                    emptyDocTypeMessage = getString(R.string.empty_doc_list_msg);
                                }
                                emptyLabel.setText(emptyDocTypeMessage);
                                setAdapterToDocList();
                            }
                            if (docsList != null) {
                                docsList.clear();
                            }
                        } else if (msg.arg2 == 2) {
                            // arg2 2 marks the folder as loaded (requestStatus 2) and lists its
                            // children.
                            if (docID != null) {
                                MFolder folder = (MFolder) DocsCache.masterDocsList.get(docID);
                                if (folder == null) {
                                    folder = (MFolder) DocsCache.searchDocsList.getElement(docID);
                                }
                                if (folder != null) {
                                    folder.requestStatus = 2;
                                    // The folder named "root" removes the header actions instead
                                    // of getting a title.
                                    if (folder.name.equalsIgnoreCase("root")) {
                                        removeHeaderActions();
                                    } else {
                                        if (isFromProjectAction) {
                                            setDocHeaderTitle(getString(R.string.str_files));
                                        } else {
                                            setDocHeaderTitle(UiUtility.getFolderName(folder, (Context) _instance.get()));
                                        }
                                    }

                                    // Share flow lists uploadFolders; other flows list folders.
                                    if (isShareFlow) {
                                        setDocsForList(folder.uploadFolders, folder.files);
                                    }else {
                                        setDocsForList(folder.folders, folder.files);
                                    }
                                }
                            }
                            if (mimeType.equalsIgnoreCase("*/*")) {
                                buildDocsList();
                            } else {
                                refreshDocsList();
                            }
                        }
                    }
                    break;

                    // -148 shows the header loader before a search is sent.
                    case -148: {
                        if (showHeader) {
                            headerBar.showProgressLoaderInUI();
                        }
                    }
                    break;

                    // Sent after request 38 adds files; it stops the loader.
                    case 38: {
                        if (showHeader) {
                            headerBar.hideProgressLoaderInUI();
                        }
                    }
                    break;

                    // -154 comes from onActivityResult for request 13 with RESULT_OK.
                    case -154: {
                        buildDocsList();
                    }
                    break;

                    // -155 comes from removeHeaderActions and only clears the header buttons.
                    case -155: {
                        if(showHeader) {
                            headerBar.removeAllActionViews();
                        }
                    }
                    break;

                    // -156 rebuilds the header buttons. Ordinary folders with files on a 12.9 or
                    // later server get the sort button, except the reports folder. A screen with
                    // its own project and no parent gets the drawer button. At the root, share
                    // flow gets the select-folder title and other flows get the what's-new icon.
                    case -156: {
                        if (showHeader) {
                            headerBar.removeAllActionViews();
                            // The compose button's visibility is reset before the buttons are
                            // added back.
                            showComposeBtnOld();
                            if (docID != null && !docID.equalsIgnoreCase("0")) {
                                AdvancedDocument document = DocsCache.masterDocsList.get(docID);
                                if (document == null) {
                                    document = (MFolder) DocsCache.searchDocsList.getElement(docID);
                                }
                                MFolder folder = null;
                                if (document != null && document.isFolder) {
                                    folder = (MFolder) document;
                                }
                                // The ids "p", "g", "c", "op", share flow and the special folders
                                // RECENT, SHARED, PINNED, AUTO_DELETE_FILES and Offline Files get
                                // no sort or drawer button.
                                if (!docID.equalsIgnoreCase("p") && !docID.equalsIgnoreCase("g")
                                        && !docID.equalsIgnoreCase("c") && !docID.equalsIgnoreCase("op")
                                        && !isShareFlow && folder != null && !folder.id.equalsIgnoreCase("RECENT")
                                        && !folder.id.equalsIgnoreCase("SHARED") && !folder.id.equalsIgnoreCase("PINNED")
                                        && !folder.id.equalsIgnoreCase("AUTO_DELETE_FILES")
                                        && !folder.id.equalsIgnoreCase("Offline Files")) {
                                    // The sort button needs both the version flag and at least one
                                    // file in the folder.
                                    if (isServerVersion12_9 && !folder.id.equalsIgnoreCase("REPORTS_FOLDER_NAME")
                                            && !folder.files.isEmpty()) {
                                        headerBar.setTextAwesomeButtonAction(R.drawable.sort_action,
                                                R.string.far_fa_exchange, (View.OnClickListener) _instance.get());
                                    }
                                    // The drawer button appears only when this screen is
                                    // stand-alone and has a projectId.
                                    if (getParent() == null && projectId != null && !projectId.isEmpty()) {
                                        headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo,
                                                R.string.far_fa_list_ul, (View.OnClickListener) _instance.get());
                                    }
                                }
                            } else if (!isShareFlow) {
                                if (getParent() == null && projectId != null && !projectId.isEmpty()) {
                                    headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo,
                                            R.string.far_fa_list_ul, (View.OnClickListener) _instance.get());
                                }
                                headerBar.hideDownIcon();
                            }
                            // The what's-new icon is shown only at the root outside share flow.
                            if (docID != null && docID.equalsIgnoreCase("0")) {
                                if (isShareFlow) {
                                    headerBar.setActivityName(getString(R.string.str_select_folder),
                                            (AppCompatActivity) _instance.get(), true);
                                    findViewById(R.id.search_box_layout).setVisibility(View.GONE);
                                } else {
                                    // Unread counts come from Cache.allUnreadNotifyCount and
                                    // MAConversationCache.convUnreadCount.
                                    headerBar.setWhatsNewIcon((View.OnClickListener) _instance.get(),
                                            Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
                                }
                            } else {
                                headerBar.hideWhatsNewIcon();
                            }
                        }
                    }
                    break;

                    // -157 carries the title from setDocHeaderTitle in obj.
                    case -157: {
                        if(showHeader) {
                            String headerTitle = (String) msg.obj;
                            // Shortcut flow always clears the buttons and sets the title.
                            if (isShortcutFlow) {
                                headerBar.removeAllActionViews();
                                headerBar.setActivityName(headerTitle, (AppCompatActivity) _instance.get(), true);

                                // A guest looking at the files title may get a Done button for
                                // choosing the folder.
                                if ((headerTitle.equalsIgnoreCase(getString(R.string.str_files)) && Engage.isGuestUser)) {
                                    MFolder folder = (MFolder) DocsCache.masterDocsList.get(docID);
                                    if (folder != null && folder.parentDocID != null) {
                                        // The method returns, with no Done button, when the folder
                                        // sits directly under the root and its folderRel is null
                                        // or "g". Every other folder gets Done, the same rule the
                                        // checkbox handler in onClick uses.
                                        if ((!folder.parentDocID.equalsIgnoreCase("0") || folder.folderRel == null || folder.folderRel.equalsIgnoreCase("g"))
                                                && folder.parentDocID.equalsIgnoreCase("0")) {
                                            return;
                                        }
                                        headerBar.setTextButtonAction(R.string.str_done_caps, getString(R.string.str_done_caps), (View.OnClickListener) _instance.get());
                                    }
                                }

                            } else {
                                // Outside shortcut flow, share flow keeps its header, while other
                                // flows clear the buttons and set the title.
                                if (!isShareFlow) {
                                    headerBar.removeAllActionViews();
                                    // A guest's files title passes isFromProjectAction as the last
                                    // argument instead of true.
                                    if ((headerTitle.equalsIgnoreCase(getString(R.string.str_files)) && Engage.isGuestUser)) {
                                        headerBar.setActivityName(headerTitle, (AppCompatActivity) _instance.get(), isFromProjectAction);
                                    } else {
                                        // As in setHeaderView, a title equal to the project's own
                                        // name becomes ConfigurationCache.FilesLabel.
                                        if (projectId != null && MATeamsCache.getProject(projectId) != null && MATeamsCache.getProject(projectId).name.equalsIgnoreCase(headerTitle)) {
                                            headerTitle = ConfigurationCache.FilesLabel;
                                        }
                                        headerBar.setActivityName(headerTitle, (AppCompatActivity) _instance.get(), true);
                                    }
                                }
                            }
                        }
                    }
                    break;

                    // -133 comes from updateCounts at the root and refreshes the what's-new icon
                    // counts outside share flow.
                    case -133: {
                        if(showHeader) {
                            if (headerBar != null && !isShareFlow) {
                                View.OnClickListener listener = (View.OnClickListener) _instance.get();
                                int allUnreadNotifyCount = Cache.allUnreadNotifyCount;
                                // MAConversationCache.getInstance is called before its static
                                // unread count is read.
                                MAConversationCache.getInstance();
                                headerBar.setWhatsNewIcon(listener, allUnreadNotifyCount, MAConversationCache.convUnreadCount);
                            }
                        }
                    }
                    break;

                    // -187 lists the saved documents, rebuilds and also checks their versions with
                    // request 125.
                    case -187: {
                        setDocsForList(new Vector<>(), DocsCache.downloadDocuments);
                        buildDocsList();
                        sendSavedDocIdsRequest();
                    }
                    break;

                    // -129 lists the saved documents again without a server check.
                    case -129: {
                        setDocsForList(new Vector<>(), DocsCache.downloadDocuments);
                        buildDocsList();
                    }
                    break;

                    // -132 lets the adapter reset its UI after a cancel.
                    case -132: {
                        if (adapter != null) {
                            adapter.handleCancelUI();
                        }
                    }
                    break;

                    // -130 follows pin, update and action replies. arg2 says which.
                    case -130: {
                        // 381 is the related-actions reply.
                        if (msg.arg2 == 381) {
                            // With no obj, and while the sheet tagged "bottom" is still showing,
                            // items allowed by the selected document's role are added to it.
                            if (msg.obj == null) {
                                DialogFragment bottomSheetDialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("bottom");
                                if (bottomSheetDialogFragment != null && bottomSheetDialogFragment.getDialog() != null && bottomSheetDialogFragment.getDialog().isShowing()) {
                                    AdvancedDocument document = getSelectedDocument();
                                    boolean isChanged = false;
                                    // Rename, access history, available-offline and share are each
                                    // added at index 0 when menuItems.contains reports them
                                    // absent, so the latest added appears first.
                                    if (Utility.canRenameFolderFile(document.docRole + "", document.parentDocID)) {
                                        MAMenuItem renameItem = new MAMenuItem();
                                        TextBuilderUtils.setMenuItemTitleAndCode(this, R.string.str_rename, renameItem, 206);
                                        // isChanged records whether the sheet needs its data
                                        // refreshed.
                                        if (!bottomSheetMenu.menuItems.contains(renameItem)) {
                                            bottomSheetMenu.menuItems.add(0, renameItem);
                                            isChanged = true;
                                        }
                                    }

                                    if (Utility.canShowAccessTrakingFolderFile(document.docRole)) {
                                        MAMenuItem renameItem = new MAMenuItem();
                                        TextBuilderUtils.setMenuItemTitleAndCode(this, R.string.get_access_model, renameItem, 207);
                                        if (!bottomSheetMenu.menuItems.contains(renameItem)) {
                                            bottomSheetMenu.menuItems.add(0, renameItem);
                                            isChanged = true;
                                        }
                                    }

                                    // Available-offline is offered only for files not yet saved,
                                    // whose download status is neither 0 nor 1, and whose role
                                    // allows downloading.
                                    if (!document.isFolder && AppManager.isMangoDocs && Utility.getAppIndexByAppName("MangoDocs") != -1) {
                                        if (!DocsCache.downloadDocuments.contains(document)) {
                                            int downloadStatus = ((MFile) document).fileDownloadStatus;
                                            if (downloadStatus != 0 && downloadStatus != 1) {
                                                if (Utility.canDownloadFolderFile(document.docRole)) {
                                                    MAMenuItem moveItem = new MAMenuItem();
                                                    TextBuilderUtils.setMenuItemTitleAndCode(this, R.string.available_offline, moveItem, 1001);
                                                    if (!bottomSheetMenu.menuItems.contains(moveItem)) {
                                                        bottomSheetMenu.menuItems.add(0, moveItem);
                                                        isChanged = true;
                                                    }
                                                }
                                            }
                                        }
                                    }
                                    // The share label depends on whether the document is a folder.
                                    if (Utility.canShareFileFolder(document.docRole)) {
                                        MAMenuItem moveItem = new MAMenuItem();
                                        TextBuilderUtils.setMenuItemTitleAndCode(this, document.isFolder ? R.string.share_folder : R.string.str_share, moveItem, 208);
                                        if (!bottomSheetMenu.menuItems.contains(moveItem)) {
                                            bottomSheetMenu.menuItems.add(0, moveItem);
                                            isChanged = true;
                                        }
                                    }

                                    // The sheet's spinner stops in both cases; its data is
                                    // refreshed only when something was added.
                                    if (isChanged) {
                                        bottomSheetMenu.notifyData();
                                        bottomSheetMenu.hideProgress();
                                    } else {
                                        bottomSheetMenu.hideProgress();
                                    }
                                }
                            } else {
                                // Otherwise obj is the document whose actions were fetched, and it
                                // is opened when its role allows downloading.
                                AdvancedDocument document = (AdvancedDocument) msg.obj;
                                // A refused document only redraws the rows and shows the
                                // no-permission toast.
                                if (Utility.canDownloadFolderFile(document.docRole)) {
                                    openDocument(document);
                                } else {
                                    if (adapter != null) {
                                        adapter.notifyDataSetChanged();
                                    }
                                    MAToast.makeText(this, getString(R.string.not_download_permistion), Toast.LENGTH_SHORT);
                                }
                            }
                        } else if (msg.arg2 == 420) {
                            // 420 rebuilds the list from the current folder, after the
                            // pinned-folder edit made in cacheModified.
                            if (docID != null && docID.length() > 0) {
                                MFolder folder = (MFolder) DocsCache.masterDocsList.get(docID);
                                if (folder == null) {
                                    folder = (MFolder) DocsCache.searchDocsList.getElement(docID);
                                }
                                if (folder != null) {
                                    if (docID.equalsIgnoreCase("u")) {
                                        folder.requestStatus = -1;
                                    }
                                    setDocsForList(folder.folders, folder.files);
                                }
                            }
                            buildDocsList();
                        } else {
                            // Any other -130 just redraws the rows.
                            if (adapter != null) {
                                adapter.notifyDataSetChanged();
                            }
                        }
                    }
                    break;

                    default:
                        super.handleUI(msg);
                        break;
                }
            }
            break;
        }
    }


    /**
     * Alpha 0 hides the compose button from view but keeps its place and touch listener;
     * showComposeBtn sets alpha back to 1.
     */
    @Override
    public void hideComposeBtn() {
        findViewById(R.id.compose_btn).setAlpha(0.0F);
    }


    /**
     * Search mode means the filter box exists and holds any text, even a single space.
     */
    protected boolean isInSearchMode() {
        return filterEditText != null && !filterEditText.getText().toString().isEmpty();
    }


    /**
     * Sets the isActivityPerformed flag inherited from the base class. Every launch and finish in
     * this class calls it first.
     */
    protected void makeActivityPerfromed() {
        isActivityPerformed = true;
    }


	/**
	 * Handles results from the pickers, the upload and create-folder screens, the move picker and
	 * shortcut creation. Picker results make upload placeholders and return early. Results for 103
	 * and 107 reopen a folder. 100 sends a move request. Any other cancelled result, and
	 * share-photo mode, finish this screen.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(logTag,"onActivityResult() - BEGIN DATA "+ data);

		// Set for document pick requests, which skip the cancel handling below
		boolean endFlow = false;

		// The base class sees the result first, before any branch below changes state.
		super.onActivityResult(requestCode, resultCode, data);
		Log.d(logTag, "onActivityResult() - BEGIN data " + requestCode + " resultCode " + resultCode);

		// A shortcut install intent coming back for 106 is passed on to this screen's caller, and
		// the screen finishes.
		if (requestCode == 106 && data != null && data.getAction() != null) {
            if (data.getAction().equals("com.android.launcher.action.INSTALL_SHORTCUT")) {
                setResult(resultCode, data);
                makeActivityPerfromed();
                finish();
            }
        }
        switch (requestCode) {
            // Picker results for codes 2, 6 and 8. The returned folder id becomes docID and share
            // flow ends. Files over the 200 limit given to FileUtility.checkForFileSize are
            // removed and named in one error. A new-version pick makes a single placeholder linked
            // to the old id. Otherwise each item gets a placeholder at the top of the folder and a
            // table row, all under one transaction.
            case 2:
            case 6:
            case 8:
                endFlow = true;
                // A cancelled pick falls through to the break and then to the cancel handling at
                // the end, which endFlow skips.
                if (data != null && resultCode == Activity.RESULT_OK) {
                    isShareFlow = false;
                    // The default "0" is used when the picker sends no folderId.
                    docID = data.getExtras().getString("folderId","0");

                    ArrayList captured_list = new ArrayList<>();
                    // The picker must return captured_list, because addAll throws on null.
                    captured_list.addAll((ArrayList<CustomGalleryItem>) data.getSerializableExtra("captured_list"));

                    ArrayList<CustomGalleryItem> removeList = new ArrayList<>();
                    if (captured_list.size() > 0) {
                        boolean showDocMsg = false;
                        String docVideoFiles = "";
                        for (CustomGalleryItem capList : (ArrayList<CustomGalleryItem>) captured_list) {
                            // Example: with a.mp4 and b.mp4 both over the limit, the message
                            // starts with "a.mp4,b.mp4" and is followed by the formatted error
                            // text with "200".
                            if (FileUtility
                                    .checkForFileSize(capList.fileSize,
                                            200)) {
                                docVideoFiles = docVideoFiles + capList.fileName + ",";
                                removeList.add(capList);
                                showDocMsg = true;
                            }
                        }
                        if (showDocMsg) {
                            Message msg = mHandler.obtainMessage(-1);
                            msg.arg1 = 1;
                            msg.arg2 = 1;
                            msg.obj = docVideoFiles.substring(0, docVideoFiles.length() - 1) + " "
                                    + String.format(getString(R.string.error_in_uploading_video_file),
                                    "200");
                            mHandler.sendMessage(msg);
                        }
                        // Removing the too-large items before upload means they never get
                        // placeholders.
                        captured_list.removeAll(removeList);
                    }

                    // The folder must be cached in masterDocsList; otherwise no placeholder is
                    // made and the list is not rebuilt.
                    AdvancedDocument advDoc = DocsCache.masterDocsList.get(docID);
                    // A new-version result needs the old id, the folder and at least one item;
                    // only the first item is used.
                    if (data.getExtras().containsKey("fromUploadNewVersion")) {
                        String oldDocId = data.getExtras().getString("currentSelDocID");
                        if (advDoc != null && oldDocId != null && !oldDocId.isEmpty() && !captured_list.isEmpty()) {
                            ArrayList upload_transactionList = new ArrayList<>();
                            // The transaction data holds the old id, the notify_new_version flag
                            // as text and the first item's caption.
                            String[] data_log = {oldDocId, data.getExtras().getBoolean("notify_new_version") + "", ((CustomGalleryItem) captured_list.get(0)).caption};
                            Transaction upload_transaction = new Transaction(1, data_log, upload_transactionList);
                            Cache.fileUploadTransactionHashMap.put(upload_transaction.id, upload_transaction);
                            MFile file = createUploadFile(((CustomGalleryItem) captured_list.get(0)), upload_transaction.id, upload_transactionList, true, oldDocId);
                            // The placeholder goes to the top of the folder and into
                            // masterDocsList, but no table row is written for it.
                            file.parentDocID = docID;
                            ((MFolder) advDoc).files.add(0, file);
                            DocsCache.masterDocsList.put(file.id, file);
                        }
                    } else if (advDoc != null) {

                        // The folder named "root" clears the header actions; other folders get
                        // their title, or the generic files label in project screens.
                        if (advDoc.name.equalsIgnoreCase("root")) {
                            removeHeaderActions();
                        } else {
                            //set folder name to header
                            if(isFromProjectAction){
                                setDocHeaderTitle(getString(R.string.str_files));
                            }else {
                                setDocHeaderTitle(UiUtility.getFolderName(advDoc, (Context) _instance.get()));
                            }
                        }



                        ArrayList<String> transactionList = new ArrayList<>();

                        // Every item shares one transaction whose target is folderId, while each
                        // file's parent is docID.
                        String[] data_log = {folderId};
                        Transaction transaction = new Transaction(1, data_log, transactionList);

                        Cache.fileUploadTransactionHashMap.put(transaction.id, transaction);

                        // The table writes run under Cache.lock, and the database is closed in
                        // finally.
                        synchronized (Cache.lock) {
                            DBManager dbManager = null;
                            SQLiteDatabase db = null;
                            // created counts placeholders already made, so that the catch block
                            // can skip them.
                            int created = 0;
                            try {
                                dbManager = new DBManager((Context) _instance.get());
                                db = dbManager.getWritableDatabase();
                                Iterator<CustomGalleryItem> iterator = captured_list.iterator();
                                while (iterator.hasNext()) {
                                    CustomGalleryItem item = iterator.next();
                                    MFile file = createUploadFile(item, transaction.id, transactionList, false, "");
                                    file.parentDocID = docID;

                                    ((MFolder) advDoc).files.add(0, file);
                                    DocsCache.masterDocsList.put(file.id, file);
                                    // The counter rises before the table write, so an item whose
                                    // write fails is counted and not made again.
                                    created++;
                                    AdvancedDocumentsTable.addFile(file, db);
                                }
                            } catch (Exception e) {
                                // On a failure the loop skips the items counted in created and
                                // makes placeholders for the rest in memory only, without table
                                // rows.
                                Iterator<CustomGalleryItem> iterator = captured_list.iterator();
                                int skipped = 0;
                                while (iterator.hasNext()) {
                                    CustomGalleryItem item = iterator.next();
                                    // items already queued before the failure are not created again
                                    if (skipped++ < created)
                                        continue;
                                    // Placeholders made here use the same transaction and are also
                                    // put first in the folder.
                                    MFile file = createUploadFile(item, transaction.id, transactionList, false, "");
                                    file.parentDocID = docID;
                                    ((MFolder) advDoc).files.add(0, file);
                                    DocsCache.masterDocsList.put(file.id, file);
                                }
                            } finally {
                                if (db != null) {
                                    db.close();
                                }
                            }
                        }
                    }
                    // Every successful pick rebuilds the list from the folder, so the new rows
                    // appear at the top.
                    if (advDoc != null) {
                        MFolder folder = (MFolder) advDoc;
                        setDocsForList(folder.folders, folder.files);
                        buildDocsList();
                    }
                    // The early return skips the cancel and share-photo handling below.
                    return;
                }
                break;
            case 13:
                // A successful result for 13 posts -154, which rebuilds the list.
                if (resultCode == RESULT_OK) {
                    Message message = mHandler.obtainMessage(2, -154, -154);
                    mHandler.sendMessage(message);
                }
                break;
            // Results for 107, create folder, and 103, upload, return the screen to the normal
            // folder list. A returned folderId becomes docID. An UploadFolderId instead puts that
            // folder first in the list in share flow and stops. Result 102 marks the folder -1 so
            // it is fetched again.
            case 107:
			case 103:
                isShareFlow = false;
                isSavedDocsList = false;
                listFilterMode = 0;
                // For 103, data is used only with result 102; any result for 107 with data is
                // used.
                if ((resultCode == 102 || requestCode == 107) && data != null) {
                    if (data.getExtras().getString("folderId") != null){
                        docID = data.getExtras().getString("folderId");
                    }
                    else if (data.getExtras().getString("UploadFolderId") != null) {
                        // The chosen upload folder is put at the top of the current rows, and the
                        // method leaves the switch with break.
                        isShareFlow = true;
                        String mangodocsFolderId = data.getExtras().getString("UploadFolderId");
                        MFolder selectedRecieved = (MFolder) DocsCache.masterDocsList.get(mangodocsFolderId);
                        if(selectedRecieved ==null)
                            selectedRecieved = (MFolder) DocsCache.searchDocsList.getElement(mangodocsFolderId);
                        if (selectedRecieved != null) {
                            docsList.add(0, selectedRecieved);
                            buildDocsList();
                            break;
                        }
                    }
                } else if (resultCode == RESULT_CANCELED) {
                    // On cancel with result data, the previous folder id is restored, with "0" as
                    // the default.
                    if (data != null && data.getExtras() != null)
                        docID = data.getExtras().getString("oldFolderId", "0");
                }
                // A screen that allows folder creation goes back into share flow after these
                // results.
                if(canCreateFolder){
                    isShareFlow = true;
                }
                // Only a folder cached in masterDocsList is reopened; an unknown id leaves the
                // list as it was.
                AdvancedDocument model = DocsCache.masterDocsList.get(docID);
                if (model != null) {
                    docID = model.id;
                    MFolder advancedDocument = (MFolder) model;
                    // Only result 102 marks the folder for fetching; other results show the cached
                    // children.
                    if(resultCode == 102)
                    advancedDocument.requestStatus = -1;
                    if (advancedDocument.name.equalsIgnoreCase("root")) {
                        removeHeaderActions();
                    }
                    setDocsForList(advancedDocument.folders, advancedDocument.files);
                    buildDocsList();
                }


                break;
            case 106:
                // Result 501 from the shortcut screen is passed on to the caller, and this screen
                // finishes.
                if (resultCode == 501) {
                    makeActivityPerfromed();
                    setResult(501, data);
                    finish();
                }
                break;
			// Move picker result. With 555 the single entry in tempSelection is moved to the
			// returned folder by a file or folder request, unless its parent already is that
			// folder. Any result other than 555 or 501 finishes this screen with 501.
			case 100:
                if (resultCode == 555) {

                    // The destination defaults to "0" when the picker sends no folderId.
                    String destinationId = data.getExtras().getString("folderId", "0");

                    // tempSelection must hold at least one entry or next throws. Menu codes 204
                    // and 205 each leave exactly one.
                    Map.Entry entry = (Map.Entry) DocsCache.tempSelection.entrySet().iterator().next();
                    String docID = (String) entry.getKey();
                    AdvancedDocument advancedDocument = (AdvancedDocument) entry.getValue();

                    Log.d(logTag, "sendMoveFilesRequest: " + TextUtils.join(",", DocsCache.tempSelection.keySet()));

                    // Moving into the current parent shows a toast and sends nothing.
                    if(!advancedDocument.parentDocID.equalsIgnoreCase(destinationId)) {
                        ProgressDialogHandler.show((FragmentActivity) _instance.get(), getString(R.string.moving_progress), true, false, "1");

                        ArrayList<String> docList = new ArrayList<>();
                        Iterator<String> iterator_sel = DocsCache.tempSelection.keySet().iterator();
                        while (iterator_sel.hasNext()) {
                            String docId = iterator_sel.next();
                            docList.add(docId);
                        }
                        // Every id in tempSelection is sent, but the request kind and old parent
                        // come from the first entry.
                        if (!advancedDocument.isFolder) {
                            RequestUtility.sendMoveFileRequest((ICacheModifiedListener) _instance.get(),
                                    docList, destinationId, advancedDocument.parentDocID);
                        } else {
                            RequestUtility.sendMoveFolderRequest((ICacheModifiedListener) _instance.get(),
                                    docList, destinationId, advancedDocument.parentDocID);
                        }
                    }else{
                        MAToast.makeText(this, R.string.err_move_same_folder, Toast.LENGTH_SHORT);
                    }
                }else if(resultCode != 501){
                    // The 501 result lets the screen that opened this one close as well.
                    makeActivityPerfromed();
                    setResult(501, data);
                    finish();
                }
                break;
            default:
                break;

        }

        // Any cancelled result except 103 and the picker results ends this screen with
        // RESULT_CANCELED. A screen opened from side navigation first restores the stored landing
        // page in the drawer.
        if (resultCode == RESULT_CANCELED && requestCode != 103 && !endFlow) {
            setResult(RESULT_CANCELED);
            if(getIntent().hasExtra("from_side_navigation")){
                int landingPage = preferences.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
                MenuDrawer.setSelectedIndex(landingPage);
                Utility.setActiveScreenPosition((Context) _instance.get(), landingPage);
            }

            makeActivityPerfromed();
            finish();
        }

        // In share-photo mode the screen finishes after every handled result.
        if (isFromSharePhotoVideo) {
            makeActivityPerfromed();
            finish();

        }
        Log.d(logTag, "onActivityResult() - END " + isShareFlow);
    }



    /**
     * One click handler for the header, the list rows, the dialogs and the sort options,
     * dispatched on view id.
     */
    @Override
    public void onClick(View v) {
        String title = "";
        Log.d(logTag, "onClick() :: BEGIN ");
        int id = v.getId();
        // Action button. From a CREATE_SHORTCUT intent it returns the shortcut for the current
        // folder. Otherwise, for a docID other than "c" or empty, the folder picked by checkbox is
        // returned after checkFolderAccess, with result 555 in move mode and 501 otherwise.
        if (id == com.ms.engage.R.id.action_btn) {
                Log.d("","intent "+getIntent() );
                Log.d("","intent "+getIntent().getAction());
                // getIntent is logged before this check, so the null test here only guards the
                // action lookup.
                if(getIntent()!=null && getIntent().getAction()!=null && getIntent().getAction().equals("android.intent.action.CREATE_SHORTCUT")){
                    Intent resultIntent = setupShortcut(DocsCache.masterDocsList.get(docID));
                    Log.d("","i "+resultIntent );
                    setResult(RESULT_OK,resultIntent);
                    makeActivityPerfromed();
                    finish();
                    return;
                }
                title = getString(R.string.mango_docs_cloud);
                Log.d(logTag,"***** DOC ID ***** "+docID);
                if (docID == null || docID.trim().length() == 0) {
                    title = getString(R.string.mango_docs_cloud);
                } else if (docID.equalsIgnoreCase("c")) {
                    title = getString(R.string.files_in_cloud);
                    docID = "";
                } else {
                    // DocsCache.tempSelectionObj must be set by the checkbox handler before Done
                    // is pressed, because its id is read here.
                    docID = DocsCache.tempSelectionObj.id;

                    if (!checkFolderAccess())
                        return;

                    // The folder name for the result comes from the caches; an unknown or
                    // non-folder id keeps the default title.
                    AdvancedDocument advancedDocument = DocsCache.masterDocsList.get(DocsCache.tempSelectionObj.id);
                    if(advancedDocument == null)
                        advancedDocument = (AdvancedDocument) DocsCache.searchDocsList.getElement(docID);
                    if (advancedDocument != null && advancedDocument.isFolder) {
                        MFolder advancedDocument1 = (MFolder) advancedDocument;
                        title = advancedDocument.name;
                    }
                    Log.d(logTag,"***** folderName ***** "+title);
                    Intent intent = new Intent();
                    intent.putExtra("docFolderPath", title);
                    intent.putExtra("folderId", DocsCache.tempSelectionObj.id);
                    makeActivityPerfromed();
                    // The selection is cleared before the screen finishes, so the next picker
                    // starts empty.
                    DocsCache.tempSelectionObj = null;
                    if (isMove) {
                        setResult(555, intent);
                    } else {
                        setResult(501, intent);
                    }
                    finish();
                }
        } else if (id == com.ms.engage.R.id.image_action_btn) {
                // Header image buttons are told apart by the drawable resource id stored as their
                // tag.
                int resourceId = (int) v.getTag();
                if (resourceId == R.drawable.more_action) {
                    showMoreOptionPopup();
                } else if (resourceId == R.drawable.md_upload) {
                    launchShareScreen();
                } else if (resourceId == R.drawable.sort_action) {
                    showPopWindowForSortOpt(DocsCache.currentSortPos, headerBar);
                }
                else if(resourceId == R.drawable.main_menu_logo){
                    toggleDrawerLayoutNew();
                } else if (resourceId == R.drawable.action_add) {
                    showActionMenu();
                }
        } else if (id == com.ms.engage.R.id.activity_title_logo) {
                // Without a drawer, the title logo acts as back and finishes the screen.
                if (mMenuDrawer != null) {
                    mMenuDrawer.toggleMenu();
                } else {
                    makeActivityPerfromed();
                    finish();
                }
        } else if (id == com.ms.engage.R.id.refresh_btn_view) {
                // Reloads the root from the empty-state refresh button, showing the spinner
                // meanwhile.
                findViewById(com.ms.engage.R.id.progress_large).setVisibility(View.VISIBLE);
                swipeRefreshLayout.setVisibility(View.GONE);
                RequestUtility.sendRootDocRequest((ICacheModifiedListener) baseIntsance.get(), getApplicationContext());
        } else if (id == com.ms.engage.R.id.feeds_list_item_id) {
                // Rows carry their position as tag, and a progress view is shown on the row while
                // it is handled.
                int pos = (int) v.getTag();
                v.findViewById(com.ms.engage.R.id.file_update_progress_view).setVisibility(View.VISIBLE);
                v.findViewById(com.ms.engage.R.id.progress_bar_unit).setVisibility(View.GONE);

                // handleDocItemClick receives the row's view id as isAction.
                handleDocItemClick(pos, v.getId());

                // A row tap drops any folder picked by checkbox.
                DocsCache.tempSelectionObj = null;
        } else if (id == com.ms.engage.R.id.create_folder) {
                // Creating from the header options clears canCreateFolder, so the next result for
                // 107 does not put the screen back into share flow.
                canCreateFolder = false;
                if (attachmentDialog != null) {
                    attachmentDialog.dismiss();
                }
                if (!isCreateFolderRestricted()) {
                    if (Utility.canShowImage((Context) _instance.get())) {
                        openCreateFileOrFolder();
                    } else {
                        UiUtility.showAlertDialog((Activity) _instance.get(), getString(R.string.str_not_logged_into_box), getString(R.string.str_not_configured));
                    }
                } else {
                    // The flag switches showUploadError to the create-folder message just for this
                    // call.
                    isFromCreateFolder = true;
                    showUploadError(null);
                    isFromCreateFolder = false;
                }
        } else if (id == com.ms.engage.R.id.multi_selection) {
                if (attachmentDialog != null) {
                    attachmentDialog.dismiss();
                }
                // Toggles multi-select. Entering it clears tempSelection and wires the delete and
                // move buttons to onClick; leaving it unwires them and hides the panel.
                if(adapter != null){
                    if(adapter.isSelectionMode()){
                        adapter.setSelectionMode(false);
                        findViewById(com.ms.engage.R.id.move_delete_panel).setVisibility(View.GONE);
                        findViewById(com.ms.engage.R.id.delete_btn).setOnClickListener(null);
                        findViewById(com.ms.engage.R.id.move_btn).setOnClickListener(null);
                    }
                    else {
                        adapter.setSelectionMode(true);
                        DocsCache.tempSelection.clear();
                        findViewById(com.ms.engage.R.id.move_delete_panel).setVisibility(View.VISIBLE);
                        findViewById(com.ms.engage.R.id.delete_btn).setOnClickListener((View.OnClickListener) _instance.get());
                        findViewById(com.ms.engage.R.id.move_btn).setOnClickListener((View.OnClickListener) _instance.get());
                    }
                    adapter.notifyDataSetChanged();
                }
        } else if (id == com.ms.engage.R.id.delete_btn) {
                // Delete button clicks are not handled here
        } else if (id == R.id.move_btn) {
                // The move button opens the same destination picker as the single-item move.
                openMoveDestination();
        } else if (id == com.ms.engage.R.id.more_action) {
                // The more-action button carries the row position as tag. In share flow it
                // navigates like a tap; otherwise it opens the options sheet.
                int moreActionPostion = (int) v.getTag();

                docsRecyclerView.requestFocus();
                if (isShareFlow) {
                    handleDocItemClick(moreActionPostion, v.getId());
                } else {
                    recyclerViewLongListener(moreActionPostion);
                }
        } else if (id == com.ms.engage.R.id.upload_file_layout) {
                // The upload row starts the same upload screen as the header upload button.
                launchShareScreen();
        } else if (id == R.id.checkBox) {
                // The checkbox tag is the folder id, looked up in masterDocsList only.
                MFolder doc = (MFolder) DocsCache.masterDocsList.get((String) v.getTag());
                CheckBox chk = (CheckBox) v;
                if (chk.isChecked()) {
                    if (doc != null) {
                        String parentDocID = doc.parentDocID;
                        // A folder deeper than the root, or a root child whose folderRel is set
                        // and is not "g", becomes the selection and shows Done. Other root
                        // children and unchecking clear it.
                        if (parentDocID != null && (parentDocID.equalsIgnoreCase("0") && doc.folderRel != null
                                && !doc.folderRel.equalsIgnoreCase("g") || !parentDocID.equalsIgnoreCase("0"))) {
                            headerBar.removeAllActionViews();
                            headerBar.setTextButtonAction(R.string.str_done_caps, getString(R.string.str_done_caps), (View.OnClickListener) _instance.get());
                            DocsCache.tempSelectionObj = doc;
                        }
                        else {
                            headerBar.removeAllActionViews();
                            DocsCache.tempSelectionObj = null;
                        }
                    }
                } else {
                    headerBar.removeAllActionViews();
                    DocsCache.tempSelectionObj = null;
                }

                // The adapter is redrawn so the checkbox states match tempSelectionObj.
                adapter.notifyDataSetChanged();
        } else if (v.getId() == com.ms.engage.R.id.activity_title || v.getId() == com.ms.engage.R.id.activity_title_img) {
                    // Tapping the title opens the folder-path flyout unless the screen came from a
                    // link.
                    if (!fromLink) {
                        Utility.hideKeyboard((Activity) _instance.get());
                        showFlyout();
                    }
        } else if (v.getId() == R.id.take_photo_layout) {
                    if (attachmentDialog != null) {
                        attachmentDialog.dismiss();
                    }
                    // The tag holds a file id only in the new-version dialog, so options from
                    // showOptionDialog start normal uploads.
                    handleTakePhotoVideo(v.getTag());
                }
                else if(v.getId() == R.id.pick_from_gallery_layout || v.getId() == R.id.choose_file_layout) {
                    if (attachmentDialog != null) {
                        attachmentDialog.dismiss();
                    }
                    // choose_file_layout matches this branch first, so it opens the gallery
                    // picker.
                    handlePickFromGallery(v.getTag());
                }
                else if(v.getId() == R.id.record_audio_layout) {
                    if (attachmentDialog != null) {
                        attachmentDialog.dismiss();
                    }
                    handleRecordAudio(v.getTag());
                }
                else if(v.getId() == R.id.choose_file_layout || v.getId() == R.id.choose_file_chooser) {
                    if (attachmentDialog != null) {
                        attachmentDialog.dismiss();
                    }
                    // choose_file_chooser opens the file chooser, which in the new-version dialog
                    // allows a single file only.
                    handleSelectFiles(v.getTag());
                } else if (v.getId() == R.id.create_folder_layout) {
                    // The create-folder row from setAdapterToDocList uses the same path as the
                    // header create option.
                    handleCreateAFolder();
                }
                else if (id == R.id.by_priority) {
                    // by_priority is labelled "updated at" in showPopWindowForSortOpt and sets
                    // sort position 0. by_sequence is labelled with the name text and sets 1.
                    // by_due_date is ascending (order 0) and sort_by_desc is descending (order 1).
                    if(sortDialog != null && sortDialog.isShowing()){
                        sortDialog.dismiss();
                    }
                    // Choosing the option already active only closes the dialog and sends no
                    // request.
                    if (DocsCache.currentSortPos != 0) {
                        DocsCache.currentSortPos = 0;
                        refreshCurrentFolder();
                    }
                }
                else if(id == R.id.by_sequence){
                    if(sortDialog != null && sortDialog.isShowing()){
                        sortDialog.dismiss();
                    }
                    if (DocsCache.currentSortPos != 1) {
                        DocsCache.currentSortPos = 1;
                        refreshCurrentFolder();
                    }
                }
                else if (id == R.id.by_due_date) {
                    if(sortDialog != null && sortDialog.isShowing()){
                        sortDialog.dismiss();
                    }
                    if(DocsCache.currentSortOrder != 0) {
                        DocsCache.currentSortOrder = 0;
                        refreshCurrentFolder();
                    }
                }
                else if(id == R.id.sort_by_desc){
                    if(sortDialog != null && sortDialog.isShowing()){
                        sortDialog.dismiss();
                    }
                    if(DocsCache.currentSortOrder != 1) {
                        DocsCache.currentSortOrder = 1;
                        refreshCurrentFolder();
                    }
                }
                else {
                    // Any other view goes to the base class handler.
                    super.onClick(v);
                }
        Log.d(logTag, "onClick() :: END ");
    }


    /**
     * Handles the older context menu, which uses the same codes as the bottom sheet for remove,
     * like, likers, comments, offline and get link.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        Log.d(logTag, "onContextItemSelected() - begin");
        // A selection that no longer maps to a row skips the switch, and the base class still sees
        // the item.
        AdvancedDocument document = getSelectedDocument();
        if (document != null) {
            switch (item.getItemId()) {
                case 201:
                    RequestUtility.sendLikeFileRequest((MFile) document, (ICacheModifiedListener) _instance.get());
                    break;
                case 202:
                    openLikeMembers((MFile) document);
                    break;
                case 203:
                    openDocComments((MFile) document);
                    break;
                case 200:
                    removeDownloadedDocument();
                    break;
                case 1001:
                    saveDocumentOffline();
                    break;
                case 1002:
                    openShareLink();
                    break;
            }
        }
        return super.onContextItemSelected(item);
    }


    /**
     * Sets _instance first, picks one of three layouts, reads the version flags and Intent extras,
     * may start a picker at once, and wires the list and pull-to-refresh only when
     * PushService.isRunning. onServiceStartCompleted wires the same views.
     */
    @Override
    protected void onCreate(Bundle bundle) {
        Log.d(logTag, "onCreate() :: BEGIN ");
        super.onCreate(bundle);
        // Every _instance.get call below depends on this assignment coming before any other setup.
        _instance = new WeakReference<>(this);
        preferences = getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
        // Embedded screens get the no-title theme.
        if (getParent() != null)
            setTheme(R.style.AppThemeNoTitle);
        int layoutId;
        // A stand-alone screen with a projectId uses the navigation layout with the project
        // drawer; bottom or side navigation uses the drawer layout; any other case uses the plain
        // layout.
        if (getParent() == null && getIntent() != null && getIntent().getExtras() != null && getIntent().getExtras().getString("projectId") != null) {
            layoutId = R.layout.file_base_layout_navigation;
            projectId = getIntent().getExtras().getString("projectId");
            setProjectMenuDrawer(layoutId, true);
        }else if (BaseActivity.isBottomNavigationOn || getIntent().hasExtra("from_side_navigation")) {
            layoutId = R.layout.file_base_layout;
            super.setMenuDrawer(layoutId);
        } else
            setContentView(R.layout.file_base_layout);
        ProgressBar bar = (ProgressBar) findViewById(R.id.download_progress_bar);
        findViewById(R.id.refresh_btn_view).setOnClickListener((View.OnClickListener) _instance.get());
        // The stored server version, "0.0" when missing, decides both version flags below.
        String currentVersion = PulsePreferencesUtility.INSTANCE.get((Context) _instance.get()).getString("mangoapps_current_version", "0.0");
        // The version is compared part by part as numbers. "13.0" passes because 13 is above 12,
        // and "12.95" passes the 12.94 check. The default "0.0" fails both checks when no version
        // has been stored.
        isServerVersion12_9 = Utility.compareVersion(currentVersion, "12.9");
        // isLoading uses the same rule with a higher threshold, so it can only be true when
        // isServerVersion12_9 is also true.
        isLoading = Utility.compareVersion(currentVersion, "12.94");
        final int fontAwesomeIconStyle = ConfigurationCache.fontAwesomeIconStyle;
        Intent intent = getIntent();
        View composeBtn = findViewById(R.id.compose_btn);
        // The compose button starts hidden; showComposeBtnOld and the -156 header rebuild may show
        // it later.
        composeBtn.setVisibility(View.GONE);
        // A search intent keeps the mode flags from earlier instances, because its extras are not
        // read.
        if (intent.getAction() == null || !intent.getAction().equalsIgnoreCase(Intent.ACTION_SEARCH)) {
            Bundle extras = intent.getExtras();
            if (extras != null) {
                // docID comes from intentDocId and may be null when the extra is absent.
                docID = extras.getString("intentDocId");
                isShareFlow = extras.getBoolean("isShareFlow");
                canCreateFolder = extras.getBoolean("isFromUpload");
                isFromCreateFolder = extras.getBoolean("isFromCreateFolder");
                isMove = extras.getBoolean("isMove");
                isFromSharePhotoVideo = extras.getBoolean("isFromSharePhotoVideo");
                isCamera = extras.getBoolean("isCamera");
                isUploadFile = extras.getBoolean("isUploadFile");
                isCreateFolder = extras.getBoolean("isCreateFolder");
                isRecordAudio = extras.getBoolean("isRecordAudio");
                // shareValue defaults to 0 when absent, so only an explicit 230 opens the
                // attachment preview.
                shareValue = extras.getInt("shareValue");

                // showHeader and fromLink keep their defaults unless their extras are present.
                if (extras.containsKey("showHeader"))
                    showHeader = extras.getBoolean("showHeader");
                if (extras.containsKey("FROM_LINK"))
                    fromLink = extras.getBoolean("FROM_LINK");
                if (isFromSharePhotoVideo) {
                    // In share-photo mode exactly one launch happens: the preview for 230,
                    // otherwise the first flag set among audio, file, camera and create folder,
                    // and the gallery when none is set.
                    if (shareValue == 230) {
                        Intent shareIntent = new Intent((Context) _instance.get(),AttachmentPreviewActivity.class);
                        shareIntent.putExtra("shareValue", 230);
                        shareIntent.putExtra("folderId", docID);
                        shareIntent.putExtra("headerName", "File");
                        shareIntent.putExtra("capturedList", intent.getSerializableExtra("capturedList"));
                        makeActivityPerfromed();
                        startActivityForResult(shareIntent, 8);
                    } else if (isRecordAudio) {
                        // A null fileID means a normal upload, not a new version.
                        handleRecordAudio(null);
                    } else if (isUploadFile) {
                        handleSelectFiles(null);
                    } else if (isCamera) {
                        handleTakePhotoVideo(null);
                    } else if (isCreateFolder) {
                        handleCreateAFolder();
                    } else {
                        handlePickFromGallery(null);
                    }
                    // Load the root folder if the docs cache has not been filled yet
                    if (DocsCache.masterDocsList.size() == 1 || DocsCache.masterDocsList.isEmpty()) {
                        RequestUtility.sendRootDocRequest((ICacheModifiedListener)BaseActivity.baseIntsance.get(), getApplicationContext());
                    }
                }
                // readIntent runs for every intent with extras, after the flags are read.
                readIntent();
            }
        }
        // Both checks must pass; Utility's latest-server result must equal 1.
        isLatestServer = Utility.isCurrentSever((Context) _instance.get()) && Utility.isLatestServer((Context) _instance.get()) == 1;
        // Without a running push service, the list views are not wired here and Cache.docsListener
        // is not set.
        if (PushService.isRunning) {
            setHeaderView();
            int i = R.id.swipeRefreshLayout;
            swipeRefreshLayout = (SwipeRefreshLayout) findViewById(i);
            // Pull-to-refresh calls onRefresh on this activity.
            swipeRefreshLayout.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) _instance.get());
            swipeRefreshLayout.setVisibility(View.VISIBLE);
            i = R.id.main_files_list;
            docsRecyclerView = (SwipeMenuRecyclerView) findViewById(i);
            docsRecyclerView.setVisibility(View.VISIBLE);
            UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, (Context) _instance.get());
            // The scroll listener turns pull-to-refresh on and off as the list moves.
            docsRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    LinearLayoutManager layoutManager = (LinearLayoutManager) docsRecyclerView.getLayoutManager();
                    // Pull-to-refresh is only allowed while the list is scrolled to its top
                    if ((dy > 0 || layoutManager.findFirstCompletelyVisibleItemPosition() != 0) && docsRecyclerView.getChildCount() != 0) {
                        // Disabling is posted to the refresh layout instead of being done inside
                        // the scroll callback.
                        swipeRefreshLayout.post(new Runnable() {
                            @Override
                            public void run() {
                                swipeRefreshLayout.setEnabled(false);
                            }
                        });
                    } else {
                        // At the top, a check half a second later re-enables refresh where the
                        // list supports it: the saved list when it has documents, never in share
                        // flow, and never without a docID.
                        swipeRefreshLayout.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (isSavedDocsList) {
                                    if (!DocsCache.downloadDocuments.isEmpty())
                                        swipeRefreshLayout.setEnabled(true);
                                    else
                                        swipeRefreshLayout.setEnabled(false);
                                } else if (isShareFlow) {
                                    swipeRefreshLayout.setEnabled(false);
                                } else if (docID == null || docID.isEmpty()) {
                                    swipeRefreshLayout.setEnabled(false);
                                } else {
                                    swipeRefreshLayout.setEnabled(true);
                                }
                            }
                        }, 500);
                    }
                }
            });
            // The starting refresh state is set after layout. Saved mode, share flow and a missing
            // docID start disabled.
            swipeRefreshLayout.post(new Runnable() {
                @Override
                public void run() {
                    if (isSavedDocsList) {
                        swipeRefreshLayout.setEnabled(false);
                    } else if (isShareFlow) {
                        swipeRefreshLayout.setEnabled(false);
                    } else if (docID == null || docID.isEmpty()) {
                        swipeRefreshLayout.setEnabled(false);
                    } else {
                        swipeRefreshLayout.setEnabled(true);
                    }
                }
            });
            // Ties the empty label and the refresh layout to the recycler view's decoration.
            UiUtility.setRecyclerDecoration(docsRecyclerView, R.id.empty_list_label, (Activity) _instance.get(), swipeRefreshLayout);
            // Registers this screen for the DocsCache callbacks that reach gotDocsList.
            Cache.docsListener = (IGotDocsList) _instance.get();
        }
        Log.d(logTag, "onCreate() :: END");
    }


    /**
     * Builds the older context menu with the bottom sheet's codes. In saved mode only remove is
     * offered, and the menu is cleared when any download task holds a downloaded document. Files
     * elsewhere get available-offline, get-link and, on the latest server, like, likers and feeds.
     */
    @Override
    public void onCreateContextMenu(ContextMenu contextMenu, View view, ContextMenu.ContextMenuInfo contextMenuInfo) {
        Log.d(logTag, "onCreateContextMenu() - BEGIN");
        // When Utility.canShowImage fails, only the base class adds items.
        if (Utility.canShowImage((Context) _instance.get())) {
            AdvancedDocument document = getSelectedDocument();
            // In saved mode a failed adapter lookup falls back to downloadDocuments by the id at
            // the same docsList position.
            if (isSavedDocsList) {
                if (document == null)
                    document = (AdvancedDocument) DocsCache.downloadDocuments.getElement(docsList.get(selectedPosition).id);
                if (document != null) {
                    contextMenu.setHeaderTitle(document.name);
                    contextMenu.add(Menu.NONE, 200, 0, getString(R.string.str_remove));
                }
                // No menu while a saved document is still being downloaded
                for (int index = 0; index < NewAdvancedDocsRecyclerAdapter.taskList.size(); index++) {
                    // NewAdvancedDocsRecyclerAdapter.taskList is static, so tasks from any adapter
                    // instance count.
                    if (((InlineDownloadFile) NewAdvancedDocsRecyclerAdapter.taskList.get(index)).getDocument().isDownloaded) {
                        contextMenu.clear();
                        break;
                    }
                }
            } else if (document != null && !document.isFolder) {
                MFile mFile = (MFile) document;
                contextMenu.setHeaderTitle(mFile.name);
                // Available-offline is offered only when the docs app entry exists and the file is
                // not already saved.
                if (AppManager.isMangoDocs && Utility.getAppIndexByAppName("MangoDocs") != -1 && !DocsCache.downloadDocuments.contains(mFile))
                    contextMenu.add(Menu.NONE, 1001, 0, getString(R.string.str_download_file));
                contextMenu.add(Menu.NONE, 1002, 1, getString(R.string.str_get_link));
                // Social items need the latest server: like when not yet liked, likers when
                // likeCount is above 0, and feeds when hasActivity is true.
                if (isLatestServer) {
                    if (!mFile.isLiked)
                        contextMenu.add(Menu.NONE, 201, 2, getString(R.string.str_like));
                    if (mFile.likeCount > 0)
                        contextMenu.add(Menu.NONE, 202, 3, getString(R.string.str_view_like));
                    if (mFile.hasActivity)
                        contextMenu.add(Menu.NONE, 203, 4, getString(R.string.str_document_feeds));
                }
            }
        }
        super.onCreateContextMenu(contextMenu, view, contextMenuInfo);
        Log.d(logTag, "onCreateContextMenu() - END");
    }


    @Override
    protected void onDestroy() {
        Log.d(logTag, "onDestroy() :: BEGIN ");
        super.onDestroy();
        // Pending version-check downloads are cancelled when a saved list is destroyed.
        if (isSavedDocsList)
            clearFileVersionUpdateTaskList();
        Log.d(logTag, "onDestroy() :: BEGIN ");
    }


    /**
     * Redraws the rows so a download's progress state shows as soon as it starts.
     */
    @Override
    public void onDownloadStarted(Object task, Object viewId) {
        if (_instance != null && _instance.get() != null && _instance.get().adapter != null)
            _instance.get().adapter.notifyDataSetChanged();
    }


    /**
     * Stores the status string as fileDownloadStatus, with null or empty stored as -1; a
     * non-numeric string makes parseInt throw. obj must be an MFile.
     */
    @Override
    public void onFileHandled(Object obj, String status) {
        int state;
        // Example: "2" stores 2, "" stores -1, and either way the rows are redrawn.
        if (status != null && !status.isEmpty()) {
            state = Integer.parseInt(status);
        } else {
            state = -1;
        }
        ((MFile) obj).fileDownloadStatus = state;
        if (_instance != null && _instance.get() != null && _instance.get().adapter != null)
            _instance.get().adapter.notifyDataSetChanged();
    }


    @Override
    public void onFileOpened() {
        if (_instance != null && _instance.get() != null && _instance.get().adapter != null)
            _instance.get().adapter.notifyDataSetChanged();
    }


    /**
     * Passes list item clicks straight to the base class.
     */
    @Override
    public void onItemClick(AdapterView adapterView, View view, int position, long id) {
        super.onItemClick(adapterView, view, position, id);
    }


    /**
     * The hardware menu key opens the same more-options popup as the header and still reaches the
     * base class.
     */
    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        if (i == KeyEvent.KEYCODE_MENU) {
            isActivityPerformed = true;
            showMoreOptionPopup();
        }
        return super.onKeyDown(i, keyEvent);
    }


    /**
     * Asks for the next page of 50. In search mode the page is worked out from the loaded count on
     * every call. In a folder it is worked out only while pageNumber is still 1 and then simply
     * incremented. Example: 120 search rows give 120/50 = 2, plus 1 for the partial page, plus 1,
     * so page 4. 100 folder rows give page 2, then 3 is requested.
     */
    @Override
    public void onLoadMore() {
        if (docsList != null) {
            // Pages hold 50 documents; request the page after the ones already loaded
            if (isInSearchMode()) {
                int temp = docsList.size() / 50;
                int j = (docsList.size() % 50 == 0 ? temp : temp + 1) + 1;
                RequestUtility.searchAdvancedDocsRequestPage((ICacheModifiedListener) _instance.get(), 379, filterEditText.getText().toString().trim(), (Context) _instance.get(), docID, isShareFlow, j);
            } else {
                if (pageNumber == 1) {
                    pageNumber = docsList.size() / 50;
                    if (docsList.size() % 50 != 0)
                        pageNumber = pageNumber + 1;
                }

                pageNumber++;
                // RECENT, SHARED and PINNED use the paged details request on the latest server;
                // other folders use sendFolderDocRequest.
                if ((docID.equalsIgnoreCase("RECENT") || docID.equalsIgnoreCase("SHARED") || docID.equalsIgnoreCase("PINNED")) && isLatestServer)
                    RequestUtility.sendNewDocsDetails((ICacheModifiedListener) _instance.get(), docID, (Context) _instance.get(), pageNumber);
                else
                    RequestUtility.sendFolderDocRequest(docID, (ICacheModifiedListener) _instance.get(), getApplicationContext(), pageNumber);
            }
        }
    }


    @Override
    public void onLowMemory() {
        Log.d(logTag, "onLowMemory : BEGIN");
        // Utility frees its caches before the base class handles low memory.
        Utility.handleLowMemory();
        super.onLowMemory();
        Log.d(logTag, "onLowMemory : END");
    }


    /**
     * Opens the compose dialog with the share actions Utility returns for the docs app, passing
     * true as the last argument.
     */
    @Override
    public void onMoreClick() {
        String[] actionList = Utility.getAppsRelatedShareActions((Context) _instance.get(), "MangoDocs", true);
        Utility.openComposeDialog((Activity) _instance.get(), new ArrayList<String>(Arrays.asList(actionList))).show();
    }


    /**
     * Only the three mode flags are updated from a new intent; docID and the list stay as they
     * were.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            Bundle bundle = intent.getExtras();
            if (bundle != null) {
                isShareFlow = bundle.getBoolean("isShareFlow");
                isMove = bundle.getBoolean("isMove");
                isFromProjectAction = bundle.getBoolean("isFromProjectAction");
            }
        }
        Log.d(logTag, "onNewIntent() - BEGIN isShareFlow : " + isShareFlow);
        Log.d(logTag, "onNewIntent() - END");
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        int itemId = menuItem.getItemId();
        // Home first closes an open folder-path popup. Without a drawer it clears any picked
        // folder and finishes.
        if (itemId == android.R.id.home) {
            if (hierarchyPopup != null && hierarchyPopup.isShowing()) {
                hierarchyPopup.dismiss();
                hierarchyPopup = null;
            } else if (mMenuDrawer == null) {
                DocsCache.tempSelectionObj = null;
                makeActivityPerfromed();
                finish();
            }
        } else if (itemId == R.id.pin_it) {
            // Pin-it broadcasts the install-shortcut intent for the current folder.
            sendBroadcast(setupShortcut(DocsCache.masterDocsList.get(docID)));
        } else if (itemId == R.id.filter) {
            showFileTypeDialog();
        }
        return super.onOptionsItemSelected(menuItem);
    }


    @Override
    protected void onPause() {
        Log.d(logTag, "onPause() :: BEGIN ");
        Log.d(logTag, "onPause() :: isActivityPerformed " + isActivityPerformed + " " + this);
        super.onPause();
        PushService service = PushService.getPushService();
        if (service != null) {
            // This undoes the registrations made in onResume for the root folder and in
            // onServiceStartCompleted.
            service.unRegisterPushNotifier((IPushNotifier) _instance.get());
            service.setGotIMListener(null);
        }
        // Pairs with the feed count registration in onResume.
        unRegisterFeedCountListener();
        Log.d(logTag, "onPause() :: END ");
    }


    /**
     * The saved list shows no options menu.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        if (isSavedDocsList) {
            menu.clear();
            return true;
        }
        return super.onPrepareOptionsMenu(menu);
    }


    /**
     * Pull-to-refresh clears the filter, then resends the version check in saved mode or reloads
     * the folder otherwise. Without a network the spinner simply stops.
     */
    @Override
    public void onRefresh() {
        if (Utility.isNetworkAvailable(getApplicationContext())) {
            clearFilterText();
            if (isSavedDocsList)
                sendSavedDocIdsRequest();
            else
                refreshDocs();
        } else
            swipeRefreshLayout.setRefreshing(false);
    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // For request 1000, when the permission is still refused and the system will not show a
        // rationale, a dialog pointing to settings is shown.
        if (requestCode == 1000 && permissions.length> 0 && !ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[0]) && ContextCompat.checkSelfPermission(this, permissions[0]) != PackageManager.PERMISSION_GRANTED) {
            PermissionUtil.showPermissionDialogSetting((BaseActivity) _instance.get(), permissions[0], false);
        }
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }


    /**
     * At the root with a running service, this screen registers for pushes and IM events. With the
     * service running, the list is rebuilt and the footer set from the row count.
     */
    @Override
    protected void onResume() {
        Log.d(logTag, "onResume() :: BEGIN ");
        super.onResume();
        PushService service = PushService.getPushService();
        if (docID != null && docID.equalsIgnoreCase("0") && service != null) {
            service.registerPushNotifier((IPushNotifier) _instance.get());
            service.setGotIMListener((IGotIMPushCallback) _instance.get());
        }
        if (PushService.isRunning) {
            Intent searchIntent = getIntent();
            // A search intent clears the header buttons through both the direct call and the -155
            // message.
            if (searchIntent != null && searchIntent.getAction() != null && Intent.ACTION_SEARCH.equals(searchIntent.getAction())) {
                Log.d(logTag, "onResume() :: search action ");
                headerBar.removeAllActionViews();
                removeHeaderActions();
            }
            // buildDocsList runs on every resume, so returning from other screens shows the
            // current cache.
            buildDocsList();
            // Fewer than 50 rows hide the load-more footer; 50 or more show it.
            if (adapter != null) {
                if (docsList != null && docsList.size() < 50)
                    adapter.setFooter(false);
                else
                    adapter.setFooter(true);
            }
        }
        registerFeedCountListener((IUpdateFeedCountListener) _instance.get());
        Log.d(logTag, "onResume() :: END ");
    }


    /**
     * Runs when the push service finishes starting. It puts the screen back into the server list,
     * wires the refresh layout and list, registers for docs callbacks and pushes, and resets the
     * empty text.
     */
    @Override
    public void onServiceStartCompleted() {
        super.onServiceStartCompleted();
        // Saved mode is always left here, whatever was showing before.
        listFilterMode = 0;
        isSavedDocsList = false;
        setHeaderView();
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener(this);
        docsRecyclerView = (SwipeMenuRecyclerView) findViewById(R.id.main_files_list);
        // Same registration as onCreate and onStart, needed because onCreate skips it while the
        // service is not running.
        Cache.docsListener = (IGotDocsList) _instance.get();
        resetEmptyText(false);
        PushService service = PushService.getPushService();
        // Pushes are registered here for any folder, not just the root as in onResume.
        if (service != null)
            service.registerPushNotifier((IPushNotifier) _instance.get());
    }


    @Override
    protected void onStart() {
        Log.d(logTag, "onStart() :: BEGIN ");
        super.onStart();
        // onStop clears this listener, so it is set again on every start while the service runs.
        if (PushService.isRunning)
            Cache.docsListener = (IGotDocsList) _instance.get();
        // Only the root folder, docID "0", shows the compose button (and, from onResume, listens
        // for push and IM events).
        if (docID != null && docID.equalsIgnoreCase("0")) {
            // Compose options are refreshed before the button is made visible.
            updateUniversalComposeOptions();
            showComposeBtn();
        }
        // updateCounts posts -133 only at the root.
        updateCounts();
        Log.d(logTag, "onStart() :: END ");
    }

	
	@Override
	protected void onStop() {
		
		Log.d(logTag, "onStop() :: BEGIN ");
		super.onStop();
		// Stops DocsCache callbacks from reaching a screen that is not visible.
		Cache.docsListener = null;
		Log.d(logTag, "onStop() :: isActivityPerformed " + isActivityPerformed);
		Log.d(logTag, "onStop() :: END ");
	}


	
	/**
	 * Animates the compose button on touch and opens the compose dialog on release. Other views go
	 * to the base class, and the touch is always consumed.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		int composeBtnId = R.id.compose_btn;
		if (v.getId() == composeBtnId) {
			// animation
			switch (event.getAction()) {
			// The press shrinks the button to half size at full alpha.
			case MotionEvent.ACTION_DOWN:
				v.animate().scaleX(0.5f).scaleY(0.5f).alpha(1.0f);
				break;
			// Release restores the size at half alpha and opens the dialog with freshly built
			// options.
			case MotionEvent.ACTION_UP:
				v.animate().scaleX(1.0f).scaleY(1.0f).alpha(0.5f);
				if (v.getId() == composeBtnId) {
					updateUniversalComposeOptions();
					Utility.openComposeDialog((Activity) _instance.get(), composeOptions).show();
				}
				break;
			case MotionEvent.ACTION_CANCEL:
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


	/**
	 * For a new-version upload the current folder is listed again. Once fileUploadStatus is 2, the
	 * file stops being a new version and its own id becomes oldVersionDocId. Other uploads only
	 * redraw the rows.
	 */
	@Override
	public void onUploadFileHandled(Object att, Object _temp){
		Log.d(logTag, "onUploadFileHandled BEGIN ");
		CustomGalleryItem attachment =  (CustomGalleryItem)att;
		
		// att must be a CustomGalleryItem; its uploadedTempFile is the placeholder made in
		// createUploadFile.
		if (attachment != null && attachment.uploadedTempFile != null && attachment.uploadedTempFile.isNewVersion) {
			AdvancedDocument _folder = DocsCache.masterDocsList.get(docID);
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
		// The position is stored before anything else, so the sheet's item listener and dismiss
		// listener act on this row.
		selectedPosition = position;
		DialogFragment fragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("bottom");
		if(fragment != null && fragment.getDialog() != null && fragment.getDialog().isShowing()){
			fragment.dismiss();
		}
		// Any spinner left from an earlier lookup is stopped before the sheet is refilled.
		bottomSheetMenu.hideProgress();
		AdvancedDocument selectedDoc = getSelectedDocument();
		if(Utility.canShowImage((Context) _instance.get())){
			// The row is highlighted while the sheet is open; the dismiss listener clears it.
			adapter.setSelectedPostion(selectedPosition);
			adapter.notifyItemChanged(position);

			ArrayList list = new ArrayList();
			if(Utility.canShowImage((Context) _instance.get())){
				// Folders, and files whose id parses as a positive number, get the full menu.
				// Files whose id parses below zero, the placeholders from createUploadFile, get
				// only retry (209) and remove (210). A file id that is not a number makes parseInt
				// throw.
				if(selectedDoc != null && ((selectedDoc.isFolder) ||  (Integer.parseInt(selectedDoc.id) > 0))){
					// b is false only when tempSavedDocuments holds a different version of this
					// document. That hides share and, in the saved list, rename.
					MFile tmpMFile = (MFile) DocsCache.tempSavedDocuments.getElement(selectedDoc.id);
					boolean b = false;
					if(tmpMFile != null){
						b = tmpMFile.versionNumber.equalsIgnoreCase(((MFile)selectedDoc).versionNumber);
					}else{
						b = true;
					}
					// Share (208) also needs the role to allow it and the latest server.
					if(Utility.canShareFileFolder(selectedDoc.docRole) && b && isLatestServer){
						MAMenuItem item = new MAMenuItem();
						TextBuilderUtils.setMenuItemTitleAndCode(this,selectedDoc.isFolder?R.string.share_folder:R.string.str_share,item,208);
						list.add(item);
					}

					// Get-link (1002) is offered to every document with the full menu.
					MAMenuItem item = new MAMenuItem();
					TextBuilderUtils.setMenuItemTitleAndCode(this,R.string.str_get_link,item,1002);
					list.add(item);
					// The saved list offers access history, rename, like, likers and comments on
					// the latest server, then remove-from-device (200).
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
							// NewAdvancedDocsRecyclerAdapter.taskList is static, so tasks from any
							// adapter instance count; a match empties the whole list and no sheet
							// opens.
							if(((InlineDownloadFile) NewAdvancedDocsRecyclerAdapter.taskList.get(i)).getDocument().isDownloaded){
								list.clear();
								break;
							}
						}
					}else{


						// Available-offline (1001) is for unsaved files whose status is neither 0
						// nor 1 and whose role allows downloading.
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
						// Access history (207) and rename (206) need both the role check and the
						// latest server.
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

						// Metadata (213) depends on the 12.94 version flag, stored in isLoading.
						if(isLoading && !selectedDoc.isFolder){
							item = new MAMenuItem();
							TextBuilderUtils.setMenuItemTitleAndCode(this,R.string.str_metadata, item, 213);
							list.add(item);
						}
						// Move (205) and delete (204) share one role check and are added together.
						if(Utility.canMoveDeleteFolderFile(selectedDoc.docRole+"",selectedDoc.parentDocID)){
							item = new MAMenuItem();
							TextBuilderUtils.setMenuItemTitleAndCode(this,R.string.str_move, item, 205);
							list.add(item);

							item = new MAMenuItem();
							TextBuilderUtils.setMenuItemTitleAndCode(this,R.string.str_delete, item, 204);
							list.add(item);
						}

						// Like (201), likers (202) and comments (203) follow the same rules as in
						// the saved list.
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

						// From server version 12.1, files whose role allows it get
						// upload-new-version (212), and every document gets watch or unwatch (211)
						// based on isPinned.
						if(Utility.compareVersion(preferences.getString("mangoapps_current_version", "0.0"), "12.1")){
							if(!selectedDoc.isFolder && Utility.canUploadNewVersionOfFile(selectedDoc.docRole+"")) {
							   item = new MAMenuItem();
							   TextBuilderUtils.setMenuItemTitleAndCode(this, R.string.str_upload_new_version, item, 212);
							   list.add(item);
							}

							item = new MAMenuItem();
							TextBuilderUtils.setMenuItemTitleAndCode(this,!selectedDoc.isPinned?R.string.str_watch: R.string.str_dm_unwatch, item, 211);
							list.add(item);
						}

					}
				}else if(selectedDoc != null && Integer.parseInt(selectedDoc.id) < 0){
					// Placeholders get a fresh list with only retry and remove.
					list.clear();
					MAMenuItem item = new MAMenuItem();
					TextBuilderUtils.setMenuItemTitleAndCode(this, R.string.str_retry,item,209);
					list.add(item);

					item = new MAMenuItem();
					TextBuilderUtils.setMenuItemTitleAndCode(this, R.string.str_remove,item,210);
					list.add(item);
				}
			}
			// An empty list opens no sheet.
			if(list.size() != 0){
				bottomSheetMenu.setMenuItems(list);
				bottomSheetMenu.setListener(itemMenuClickListener);
				bottomSheetMenu.setDocument(selectedDoc);
				bottomSheetMenu.setIsSavedDoc(isSavedDocsList);
				bottomSheetMenu.setStateExpanded(true);
				// A document with a positive numeric id, other than one with the reserved name
				// checked here, shows a spinner and asks the server for its actions. The reply
				// comes back as type 381 and may add items to the open sheet.
				if (selectedDoc != null && !TextUtils.isEmpty(selectedDoc.id) && TextUtils.isDigitsOnly(selectedDoc.id) && Long.parseLong(selectedDoc.id) > 0 && !selectedDoc.name.equalsIgnoreCase("My Drive")) {
					bottomSheetMenu.showProgress();
					RequestUtility.getDocumentRelatedActionsRequest((ICacheModifiedListener) _instance.get(), (Context) _instance.get(), selectedDoc.id, selectedDoc.isFolder);
				} else {
					bottomSheetMenu.hideProgress();
				}

				// A sheet still showing is dismissed before the refilled one is shown under the
				// tag "bottom".
				Dialog dialog  = bottomSheetMenu.getDialog();
				if(dialog != null && dialog.isShowing()){
					dialog.dismiss();
					bottomSheetMenu.show(getSupportFragmentManager(),"bottom");
				}else{
					bottomSheetMenu.show(getSupportFragmentManager(),"bottom");
				}

				// Closing the sheet removes the row highlight.
				bottomSheetMenu.setDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						adapter.setSelectedPostion(-1);
						adapter.notifyItemChanged(selectedPosition);
					}
				});

			}
			
		}
		// The method always returns false.
		return false;
	}


	/**
	 * Posts -155 so handleUI clears the header buttons on the UI thread.
	 */
	protected void removeHeaderActions() {
		Message msg = mHandler.obtainMessage(2, -155, -155);
		mHandler.sendMessage(msg);
	}


	protected void resetEmptyText(boolean isServerFetchReq) {
		lastRequestId = 0;
		mimeType = "*/*";
		boolean showNoResultsMsg = isServerFetchReq;
		if (isInSearchMode() && showNoResultsMsg && !isSavedDocsList) {
			if (filterEditText.getText().length() >= 2) {
				emptyDocTypeMessage = getString(R.string.searching_on_server);
			} else {
				emptyDocTypeMessage = getString(R.string.empty_doc_list_msg);
			}
		} else {
			// A null filter box also leads to the no-results message.
			if (filterEditText != null && filterEditText.getText().toString().isEmpty()) {
				emptyDocTypeMessage = getString(R.string.empty_doc_list_msg);
			} else {
				emptyDocTypeMessage = getString(R.string.no_results_available);
			}
		}
	}

	/**
	 * Creates the adapter on first use, or pushes docsList and the flags into the existing one. b
	 * says whether rows show update times; it is false only when docID is null and the filter box
	 * is empty. The method also sets the refresh state, the header actions, the search box
	 * visibility and the create-folder row.
	 */
	protected void setAdapterToDocList() {
		Log.d(logTag,"setAdapterToDocList() - begin"+ docsList.size());
		findViewById(R.id.progress_large).setVisibility(View.GONE);
		boolean b = true;
		if(!isSavedDocsList){
			// With a null docID the filter box must exist, because its text is read.
			if(docID == null){
				b = !filterEditText.getText().toString().trim().isEmpty();
				swipeRefreshLayout.setEnabled(false);
			}else if(isShareFlow){
				swipeRefreshLayout.setEnabled(false);
			}else{
				swipeRefreshLayout.setEnabled(true);
			}
		}
		// A new adapter gets the handler and this activity as its load-more listener.
		if (adapter == null) {

			adapter = new NewAdvancedDocsRecyclerAdapter((Activity) _instance.get(), getApplicationContext(), docsList, b, mHandler, (OnLoadMoreListener) _instance.get(), docsRecyclerView);
			adapter.setIsSavedDocsList(isSavedDocsList);
			// The advanced flow is used only for AUTO_DELETE_FILES on a server that passes the
			// 13.1 check.
			adapter.setIsAdvancedFlow(Utility.isServerVersion13_1((Context) _instance.get())&&"AUTO_DELETE_FILES".equalsIgnoreCase(docID));
			docsRecyclerView.setAdapter(adapter);
			docsRecyclerView.setVisibility(View.VISIBLE);
			swipeRefreshLayout.setVisibility(View.VISIBLE);
		} else {
			adapter.setIsSavedDocsList(isSavedDocsList);
			adapter.setShowUpdatedTime(b);
			adapter.setIsAdvancedFlow(Utility.isServerVersion13_1((Context) _instance.get())&&"AUTO_DELETE_FILES".equalsIgnoreCase(docID));
			adapter.setData(docsList);
			// Showing the root always leaves selection mode.
			if("0".equalsIgnoreCase(docID))
				adapter.setSelectionMode(false);
			adapter.notifyDataSetChanged();
		}

		// The share flow and folder id are pushed into the adapter on both paths.
		adapter.setIsShareFlow(isShareFlow);
		adapter.setCurrentDocID(docID);
		if (showHeader) {
			setHeaderActions();
		}

		// Outside share flow the search box is hidden only when the list is empty and no search is
		// running.
		if(!isShareFlow){
			findViewById(R.id.search_box_layout).setVisibility(docsList.isEmpty() && !isInSearchMode() ? View.GONE : View.VISIBLE);
		}

		// The create-folder row shows only when canCreateFolder is set and docID is not one of the
		// fixed container ids, "u", "s" or the root.
		if(canCreateFolder && (docID == null || !docID.equalsIgnoreCase("PROJECT")) && !docID.equalsIgnoreCase("GROUP") && !docID.equalsIgnoreCase("REPORTS_FOLDER_NAME") && !docID.equalsIgnoreCase("u") && !docID.equalsIgnoreCase("s") && !docID.equalsIgnoreCase("0") && !docID.equalsIgnoreCase("SHARED") && !docID.equalsIgnoreCase("DEPARTMENT") && !docID.equalsIgnoreCase("OPPORTUNITY")){
			findViewById(R.id.create_folder_layout).setVisibility(View.VISIBLE);
			findViewById(R.id.create_folder_layout).setOnClickListener((View.OnClickListener) _instance.get());
		}else{
			findViewById(R.id.create_folder_layout).setVisibility(View.GONE);
			findViewById(R.id.create_folder_layout).setOnClickListener(null);
		}
		Log.d(logTag,"setAdapterToDocList() - end");
	}


	/**
	 * Posts -157 with the title and then -156 through setHeaderActions. Handler messages run in
	 * order, so the title handler's removeAllActionViews comes before the buttons are rebuilt.
	 */
	protected void setDocHeaderTitle(String title) {
		Message msg = mHandler.obtainMessage(2, -157, -157, title);
		mHandler.sendMessage(msg);
		setHeaderActions();
	}


	/**
	 * Rebuilds docsList from a folder's child vectors. Share flow and shortcut flow leave files
	 * out. At the root in share flow, and always in shortcut flow, RECENT, PINNED and Offline
	 * Files are dropped. In share flow below the root, the folders go through
	 * Cache.sortAdvancedDocumentsByName before they are added.
	 */
	protected void setDocsForList(Vector folders, Vector files) {
		
		Log.d(logTag,"setDocsForList() :: BEGIN "+ docsList);
		// docsList is emptied first, so callers always get only the given children.
		docsList.clear();

		if(folders != null && folders.size() > 0){
			// In the filtering branch each entry must be an MFolder, because it is cast to read
			// the id.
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

		// files must not be null unless share or shortcut flow skips it.
		if (!isShareFlow && !isShortcutFlow) {
			docsList.addAll(files);
		}

		Log.d(logTag,"setDocsForList() :: END "+docsList.size());
	}


	/**
	 * Redraws only when the uploading file belongs to the folder on screen; taskFile.parentDocID
	 * must not be null.
	 */
	public void setProgressUI(MFile taskFile) {
		if(taskFile.parentDocID.equals(docID) && adapter != null ){
			adapter.notifyDataSetChanged();
		}
	}


	/**
	 * Builds an install-shortcut broadcast. Its inner intent opens CreateFileShortcuts with the
	 * LAUNCH_DOC action and this document's id in intentDocId, outside share flow. The root is
	 * named with the app's docs display name; other folders use their own name.
	 */
	protected Intent setupShortcut(final AdvancedDocument adapterSelectedDoc) {
		
		Intent launchIntent = new Intent();
        launchIntent.setClassName(this, "com.ms.engage.ui.CreateFileShortcuts");
        launchIntent.putExtra("com.ms.engage.ui.CreateFileShortcuts", Utility.getApplicationName((Context) _instance.get()) + " " + getString(R.string.str_provided_shortcut));
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        
        // NEW_TASK and CLEAR_TOP are set on the inner intent that the shortcut launches.
        launchIntent.setAction("com.ms.engage.action.LAUNCH_DOC");
        launchIntent.putExtra("intentDocId", "" + adapterSelectedDoc.id);
        launchIntent.putExtra("isShareFlow", false);
        launchIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        
        Intent shortcutIntent = new Intent();
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
        
        // The shortcut label is the folder name, except for root, which uses
        // mangodocs_display_name.
        if(adapterSelectedDoc.name.equalsIgnoreCase("root"))   //setting shortcutname with app name
        	shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.mangodocs_display_name));
        else
        	shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, adapterSelectedDoc.name);

        // The icon is the app icon resource, packed as a ShortcutIconResource.
        shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, Intent.ShortcutIconResource.fromContext(this, R.drawable.appicon));
        shortcutIntent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		return shortcutIntent;
	}


	/**
	 * Hides the keyboard, then opens the upload options dialog, or the not-configured alert when
	 * Utility.canShowImage fails.
	 */
	public void showActionMenu(){

		Utility.hideKeyboard((Activity) _instance.get());

		if(Utility.canShowImage((Context) _instance.get())){
			showOptionDialog(headerBar);
		} else{
			UiUtility.showAlertDialog((Activity) _instance.get(), getString(R.string.str_not_logged_into_box), getString(R.string.str_not_configured));
		}
	}


	/**
	 * Undoes hideComposeBtn by setting alpha back to 1.
	 */
	@Override
	public void showComposeBtn(){
        findViewById(R.id.compose_btn).setAlpha(1f);
	}


	/**
	 * Shows the compose button at the root of a stand-alone screen outside share flow, and always
	 * for link screens; only these get the touch listener. In a project action the button is
	 * visible when projectId and docID are both set; everywhere else it is hidden.
	 */
	public void showComposeBtnOld(){

		View view = findViewById(R.id.compose_btn);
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


	/**
	 * Shows the folders above the current one in a popup, and a tap jumps to that folder. Nothing
	 * is shown at the root, for Offline Files, for an uncached folder, or in a project action when
	 * the parent is a container. Example: folder C inside B inside A under the root lists root, A,
	 * B; C itself is left out.
	 */
	protected void showFlyout()
	{
		// The checks run before inflating, but the slide animation starts before the cache check
		// below.
		if (docID == null || docID.equalsIgnoreCase("0") || docID.equalsIgnoreCase("Offline Files"))
			return;

		LayoutInflater inflater0 = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view_hierarchy = inflater0.inflate(R.layout.intranet_subpages_list, null, false);

		view_hierarchy.findViewById(R.id.arrow_up).setVisibility(View.GONE);

		View notificationsContainer = view_hierarchy.findViewById(R.id.notifications_list_container);
		Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.slide_from_top);
		notificationsContainer.startAnimation(animation);

		AdvancedDocument docItem = DocsCache.masterDocsList.get(docID);
		ArrayList<AdvancedDocument> hierarchyDocsList = new ArrayList<>();

		// An uncached folder returns after inflating, so no popup is created.
		if (docItem == null) return;

		if (isFromProjectAction && (docItem.parentDocID.equalsIgnoreCase("GROUP") ||
				docItem.parentDocID.equalsIgnoreCase("REPORTS_FOLDER_NAME") ||
				docItem.parentDocID.equalsIgnoreCase("PROJECT") ||
				docItem.parentDocID.equalsIgnoreCase("DEPARTMENT") ||
				docItem.parentDocID.equalsIgnoreCase("0") ||
				docItem.parentDocID.equalsIgnoreCase("Offline Files") ||
				docItem.parentDocID.equalsIgnoreCase("OPPORTUNITY")))
			return;
		// Collect the ancestors of the current folder, nearest first
		while (true)
		{
			// The walk stops at a container id in project actions, or at the root otherwise.
			if (isFromProjectAction)
			{
				if (docItem.parentDocID.equalsIgnoreCase("GROUP") ||
						docItem.parentDocID.equalsIgnoreCase("REPORTS_FOLDER_NAME") ||
						docItem.parentDocID.equalsIgnoreCase("PROJECT") ||
						docItem.parentDocID.equalsIgnoreCase("DEPARTMENT") ||
						docItem.parentDocID.equalsIgnoreCase("0") ||
						docItem.parentDocID.equalsIgnoreCase("OPPORTUNITY"))
					break;
			}
			else
				if (docItem.parentDocID.equalsIgnoreCase("0"))
					break;

			// An uncached parent also stops the walk, and the path then starts at the last cached
			// ancestor.
			docItem = DocsCache.masterDocsList.get(docItem.parentDocID);
			if (docItem == null)
				break;
			hierarchyDocsList.add(docItem);
		}
		// Ancestors are collected nearest first and reversed so the topmost comes first.
		Collections.reverse(hierarchyDocsList);
		// Outside project actions the cached root is put first.
		if (!isFromProjectAction)
			hierarchyDocsList.add(0, DocsCache.masterDocsList.get("0"));

		final FileHierarchyAdapter hierarchyAdapter = new FileHierarchyAdapter(hierarchyDocsList);

		ListView hierarchyListView = view_hierarchy.findViewById(R.id.subpages_list_id);
		hierarchyListView.setAdapter(hierarchyAdapter);
		hierarchyListView.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// Link screens show the path but ignore taps.
				if (DocsBaseActivity.this.fromLink)
					return;

				// docID changes before listing, so buildDocsList and the header follow the chosen
				// folder.
				DocsBaseActivity.this.docID = ((MModel) hierarchyAdapter.getItem(position)).id;

				MFolder clickedFolder = (MFolder) hierarchyAdapter.getItem(position);

				// Share flow lists upload folders; otherwise the folder's folders and files are
				// listed.
				if (isShareFlow)
					setDocsForList(clickedFolder.uploadFolders, clickedFolder.files);
				else
					setDocsForList(clickedFolder.folders, clickedFolder.files);

				// The footer is removed because the new folder's rows are not paged yet.
				if (DocsBaseActivity.this.adapter != null)
					DocsBaseActivity.this.adapter.setFooter(false);

				buildDocsList();
				hierarchyPopup.dismiss();
			}
		});
		// Touching the backdrop dismisses the popup and clears hierarchyPopup.
		view_hierarchy.findViewById(R.id.intranet_pages_layout).setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hierarchyPopup.dismiss();
				hierarchyPopup = null;
				return false;
			}
		});

		// From API 25 the list container is pushed down by the header height.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1)
		{
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams)notificationsContainer.getLayoutParams();
			layoutParams.setMargins(0 ,(int) getResources().getDimension(R.dimen.headerbar_height), 0, 0);
			notificationsContainer.setLayoutParams(layoutParams);
		}
        // A focusable full-screen popup with a background drawable, so outside touches reach it.
        hierarchyPopup = new PopupWindow(view_hierarchy, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT,true);
        hierarchyPopup.setOutsideTouchable(true);
        hierarchyPopup.setBackgroundDrawable(new BitmapDrawable());

		// When embedded, the popup points at the parent's toolbar instead of this screen's.
		Toolbar view;
		if (getParent() != null)
		{
			ProjectDetailsView projectDetailsView = (ProjectDetailsView) getParent();
			view = projectDetailsView.headerBar.toolbar;
		}
		else
			view = headerBar.toolbar;

		view_hierarchy.findViewById(R.id.intranet_pages_layout).setOnClickListener(_instance.get());

		if (view != null)
			UiUtility.showPopupWindowWithPointer((Context) BaseActivity.baseIntsance.get(), hierarchyPopup, view_hierarchy, view, (int)getResources().getDimension(R.dimen.notification_popup_xoffset), (int)getResources().getDimension(R.dimen.notification_popup_xoffset));
		// While open, the title shows the nav-down arrow drawable; dismissal sets the normal down
		// icon back.
		if (headerBar.toolbar != null)
			((TextView) headerBar.toolbar.findViewById(R.id.activity_title)).setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.nav_down_arrow, 0);
		// The dismiss listener restores the down icon and clears hierarchyPopup only while it is
		// still set.
		hierarchyPopup.setOnDismissListener(() -> {
            if (hierarchyPopup != null)
            {
                hierarchyPopup.dismiss();
                headerBar.setDownIcon();
                hierarchyPopup = null;
            }
        });
	}

	/**
	 * Centered upload options dialog. Its rows go to onClick without tags, so each picker runs as
	 * a normal upload; create_folder runs the create-folder path.
	 */
	protected void showOptionDialog(MAToolBar header)
	{
		attachmentDialog = new Dialog((Context) _instance.get());
		attachmentDialog.requestWindowFeature (Window.FEATURE_NO_TITLE);
		attachmentDialog.setContentView(R.layout.file_option_dialog_layout);
		attachmentDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
		attachmentDialog.setCanceledOnTouchOutside(true);

		Window window = attachmentDialog.getWindow();
		WindowManager.LayoutParams wlp = window.getAttributes();
		// wlp is changed but not applied with setAttributes, so the dialog keeps the position its
		// window gives it.
		wlp.gravity = Gravity.CENTER;
		wlp.x = 10;
		wlp.y = (int)getResources().getDimension(R.dimen.headerbar_height) - 60;

		attachmentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
			@Override
			public void onDismiss(DialogInterface dialog) {
				dialog.dismiss();
			}
		});

		// The arrow is hidden, so its click listener never fires while hidden.
		attachmentDialog.findViewById(R.id.create_folder).setOnClickListener(_instance.get());
		attachmentDialog.findViewById(R.id.arrow_up).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (attachmentDialog != null)
					attachmentDialog.dismiss();
			}
		});

		attachmentDialog.findViewById(R.id.arrow_up).setVisibility(View.GONE);


		int arrowPos[] = new int[2];

		Display display = getWindowManager().getDefaultDisplay();
		Point size = new Point();
		display.getSize(size);
		int width = size.x;

		Log.e(logTag,"showOptionDialog: " + (width - arrowPos[0]) + " " + UiUtility.pxToDp((Context) _instance.get(), (width - arrowPos[0])));
		Log.e(logTag,"showOptionDialog: " + UiUtility.dpToPx((Context) _instance.get(), 10f));

		attachmentDialog.findViewById(R.id.take_photo_layout).setOnClickListener(_instance.get());
		attachmentDialog.findViewById(R.id.pick_from_gallery_layout).setOnClickListener(_instance.get());
		attachmentDialog.findViewById(R.id.record_audio_layout).setOnClickListener(_instance.get());
		attachmentDialog.findViewById(R.id.choose_file_layout).setOnClickListener(_instance.get());

		// Under the YMCA resource flag, every option icon takes theme_color.
		if(getResources().getBoolean(R.bool.isYMCAApp))
		{
			((TextAwesome) attachmentDialog.findViewById(R.id.create_folder_icon)).setTextColor(ContextCompat.getColor((Context) _instance.get(), R.color.theme_color));
			((TextAwesome) attachmentDialog.findViewById(R.id.take_photo_icon)).setTextColor(ContextCompat.getColor((Context) _instance.get(), R.color.theme_color));
			((TextAwesome) attachmentDialog.findViewById(R.id.pick_from_gallery_icon)).setTextColor(ContextCompat.getColor((Context) _instance.get(), R.color.theme_color));
			((TextAwesome) attachmentDialog.findViewById(R.id.record_audio_icon)).setTextColor(ContextCompat.getColor((Context) _instance.get(), R.color.theme_color));
			((TextAwesome) attachmentDialog.findViewById(R.id.choose_file_icon)).setTextColor(ContextCompat.getColor((Context) _instance.get(), R.color.theme_color));
		}

		attachmentDialog.show();
	}


	/**
	 * Empty here; handleDocItemClick calls it before entering a folder.
	 */
	protected void updateFilterUI()
	{
	}


	/**
	 * Handles the more-options popup. Filter opens showFileTypeDialog; pin-it broadcasts a
	 * shortcut for the current folder. Both dismiss the popup first.
	 */
	private class MoreOptionsItemClickListener implements AdapterView.OnItemClickListener
	{
		/**
		 * The file argument is not kept.
		 */
		MoreOptionsItemClickListener(MFile file)
		{
		}

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id)
		{
			// Only clicks from the list with id more_option_list are handled.
			if (parent.getId() == R.id.more_option_list)
			{
				final int title = (int) view.getTag();
				// Each entry's view tag is the string resource id added in showMoreOptionPopup.
				if (title == R.string.str_filter)
				{
					DocsBaseActivity.this.popupWindow.dismiss();
					showFileTypeDialog();
				}
				else if (title == R.string.str_pin_it)
				{
					DocsBaseActivity.this.popupWindow.dismiss();
					sendBroadcast(setupShortcut(DocsCache.masterDocsList.get(docID)));
				}
				else
					if (title == R.string.str_like)
					{
						throw null;
					}
					else
						if (title == R.string.str_view_like)
						{
							throw null;
						}
						else
							if (title == R.string.str_document_feeds)
							{
								throw null;
							}
			}
		}
	}


    /**
     * Sort popup anchored under the sort button. viewId is the current sort position: 0 checks the
     * updated-at option and any other value checks name. The order checkmark follows
     * currentSortOrder. The arrow's right margin comes from the button's window x. Example: a
     * screen 1080 wide with a 100-wide button at x 900 gives 1080 - 900 - 50 = 130 px, added to
     * the 5 dp base margin.
     */
    protected void showPopWindowForSortOpt(int viewId, MAToolBar header)
    {
        View view = null;
        // This first lookup uses the parent's header when embedded, but the lookup before the
        // margin maths reads the header argument.
        if (getParent() != null && getParent() instanceof ProjectDetailsView)
        {
            ProjectDetailsView projectDetailsView = (ProjectDetailsView)getParent();
            view = projectDetailsView.headerBar.getActionBtnTextByTag(R.drawable.sort_action);
        }
        else
            view = header.getActionBtnTextByTag(R.drawable.sort_action);

        // Each call builds a new dialog and stores it in sortDialog, which onClick dismisses when
        // a sort option is chosen.
        sortDialog = new Dialog((Context) _instance.get());
        sortDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        sortDialog.setContentView(R.layout.task_sort_layout);

        sortDialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);
        sortDialog.setCanceledOnTouchOutside(true);

        Window window = sortDialog.getWindow();
        WindowManager.LayoutParams wlp = window.getAttributes();
        wlp.gravity = Gravity.END | Gravity.TOP;
        wlp.x = 10;
        // wlp is changed but not applied with setAttributes.
        wlp.y = (int)getResources().getDimension(R.dimen.headerbar_height) - 60;
        ImageView imageView = sortDialog.findViewById(R.id.arrow_up);
        TextView sortByNameView = sortDialog.findViewById(R.id.by_sequence);
        TextView sortByUpdatedView = sortDialog.findViewById(R.id.by_priority);
        TextView ascendingView = sortDialog.findViewById(R.id.by_due_date);
        TextView descendingView = sortDialog.findViewById(R.id.sort_by_desc);
        View dividerView = sortDialog.findViewById(R.id.divider);
        dividerView.setVisibility(View.VISIBLE);

        // Option views keep their layout ids, so onClick's by_priority, by_sequence, by_due_date
        // and sort_by_desc branches map to updated-at, name, ascending and descending.
        sortByUpdatedView.setText(R.string.str_updated_at);
        sortByNameView.setText(getString(R.string.lbl_name).replace(":", ""));
        ascendingView.setText(R.string.sort_by_asc);
        descendingView.setText(R.string.sort_by_desc);
        descendingView.setVisibility(View.VISIBLE);

        // The activity itself handles all four options in onClick.
        sortByNameView.setOnClickListener(this);
        sortByUpdatedView.setOnClickListener(this);
        ascendingView.setOnClickListener(this);
        descendingView.setOnClickListener(this);

        PressEffectHelper.attach(sortByNameView);
        PressEffectHelper.attach(sortByUpdatedView);
        PressEffectHelper.attach(ascendingView);
        PressEffectHelper.attach(descendingView);

        // Only the two active choices, one field and one order, get the checkmark style.
        applyCheckmarkStyle(viewId == 0 ? sortByUpdatedView : sortByNameView);
        applyCheckmarkStyle(DocsCache.currentSortOrder != 0 ? descendingView : ascendingView);
        // The arrow is positioned against the sort button of the given header bar
        view = header.getActionBtnTextByTag(R.drawable.sort_action);
        // The button's position in the window decides where the arrow points.
        int[] location = new int[2];
        view.getLocationInWindow(location);
        float restrictedXDiff = ((float) view.getWidth() / 2);
        Display display = getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        Log.e(logTag, "showOptionDialog: " + (width - location[0]) + " " + UiUtility.pxToDp((Context) _instance.get(), (width - location[0])));
        Log.e(logTag, "showOptionDialog: " + UiUtility.dpToPx((Context) _instance.get(), 10f));

        RelativeLayout.LayoutParams L = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        // AUTO_DELETE_FILES gets a fixed right margin instead of one worked out from the button.
        if (docID.equalsIgnoreCase("AUTO_DELETE_FILES")) {
            L.setMargins(0, 30, UiUtility.dpToPx((Context) _instance.get(), +5), UiUtility.dpToPx((Context) _instance.get(), -2) + 3);
        } else {
            int space = (width - location[0]) - (int) restrictedXDiff;
            L.setMargins(0, 30, UiUtility.dpToPx((Context) _instance.get(), +5) + space, UiUtility.dpToPx((Context) _instance.get(), -2) + 3);
        }
        // The arrow is aligned to the right edge, and the margin moves it left to sit under the
        // button.
        L.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        imageView.setLayoutParams(L);
        sortDialog.setOnDismissListener(dialog -> dialog.dismiss());

        sortDialog.show();
    }


	/**
	 * Cancelling a dialog needs no cleanup here.
	 */
	@Override
	public void onCancel(DialogInterface dialog)
	{
	}


	/**
	 * Only the root posts -133, which refreshes the what's-new icon counts.
	 */
	@Override
	public void updateCounts()
	{
		if (docID != null && docID.equalsIgnoreCase("0"))
		{
			Message message = mHandler.obtainMessage(2, -133, -133);
			mHandler.sendMessage(message);
		}
	}


	/**
	 * Ignores both arguments and redraws all rows.
	 */
	public void updateProgressUI(String fileId, int responseCode1)
	{
		if (adapter != null)
			adapter.notifyDataSetChanged();
	}


	/**
	 * Rebuilds composeOptions from Utility's share actions for the docs app, passing false as the
	 * last argument, and hides the compose button when there are none.
	 */
	@Override
	public void updateUniversalComposeOptions()
	{
		String[] options = Utility.getAppsRelatedShareActions((Context) _instance.get(),"MangoDocs",false);
		composeOptions = new ArrayList<>(Arrays.asList(options));
		if(composeOptions.isEmpty()) {
			findViewById(R.id.compose_btn).setVisibility(View.GONE);
		}
	}


	/**
	 * Empty here, like the filter hooks that follow.
	 */
	@Override
	public void updateWhatsNewChats()
	{
	}

	/**
	 * Empty here; handleDocItemClick calls it when switching to Offline Files.
	 */
	protected void removeFilterText()
	{
	}

	@Override
	public void setFilterListActions(String popup) {
	}

	@Override
	public void handleListFilterActions(String filter)
	{
	}

	/**
	 * Empty here; onRefresh and the Offline Files tap call it.
	 */
	protected void clearFilterText()
	{
	}


	/**
	 * Ignores callbacks for any folder but the one on screen. Type 2 posts -152 with the folder;
	 * type 3 marks the folder 3 and posts -152 with docsList itself, which handleUI empties after
	 * showing the empty state.
	 */
	public void gotDocsList(int type, String ObjID)
	{
		Log.d(logTag, "gotDocsList() - begin ");

		Log.d(logTag, "gotDocsList() - begin cuurentUI docID=" + docID + "gotresponse docId=" + ObjID);
		// A null docID also ignores every callback.
		if (docID == null || !docID.equals(ObjID))
		{
			Log.d(logTag, "gotDocsList() - end");
			return;
		}

		if (type == 2)
		{
			if (ObjID != null)
			{
				MFolder folder = (MFolder) DocsCache.masterDocsList.get(ObjID);
				if (folder == null)
					folder = (MFolder) DocsCache.searchDocsList.getElement(ObjID);

				if (folder != null && folder.folders.size() == 0 && folder.files.size() == 0)
				{}

				// The folder may be null here; handleUI then shows the empty label.
				Message message = mHandler.obtainMessage(2, -152, type, folder);
				mHandler.sendMessage(message);
			}
		}
		else
			if (type == 3)
			{
				if (ObjID != null)
				{
					MFolder folder = (MFolder) DocsCache.masterDocsList.get(ObjID);
					if (folder == null)
						folder = (MFolder) DocsCache.searchDocsList.getElement(ObjID);

					// Marking 3 makes a later buildDocsList show the empty message instead of a
					// spinner.
					if (folder != null)
						folder.requestStatus = 3;
				}
				// docsList is passed as obj, so clearing the message's list in handleUI empties
				// the screen's rows too.
				Message message = mHandler.obtainMessage(2, -152, type, docsList);
				mHandler.sendMessage(message);
			}
		Log.d(logTag, "gotDocsList() - end");
	}
}
