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

/**
 * Base screen for a folder's document list. It handles the per-item action menu, filtering by
 * document type, queuing uploads into the current folder and starting downloads.
 */
public class DocsBaseActivity extends ProjectBaseActivity implements IGotDocsList, IPushNotifier, IUpdateFeedCountListener, IFileDownloadListener, OnHeaderItemClickListener, DialogInterface.OnCancelListener, SwipeRefreshLayout.OnRefreshListener, OnComposeActionTouch, OnLoadMoreListener{

	public static final int BACK_KEY_PRESSED_RESULT_CODE = 0;
	public static final int SELECT_MEDIA_FILE =8;
	/**
	 * These flags are static, so a value set by one instance is seen by every other instance and
	 * survives until it is reset.
	 */
	protected static boolean isMove;
	protected static boolean isRecordAudio;
	protected static boolean isCamera;
	public static boolean isShareFlow;
	protected static boolean isUploadFile;
	protected static boolean isCreateFolder;
	private PopupWindow popupWindow;
	private PopupWindow menuPopupWindow;
	private Dialog alertDialog;
	protected WeakReference _instance;
	protected NewAdvancedDocsRecyclerAdapter adapter;
	protected MAToolBar headerBar;
	protected String docID = "";
	protected String folderId = "";
	AppCompatDialog deleteDialog;
	private int lastRequestId = 0;
	Dialog attachmentDialog;
	protected static boolean isFromSharePhotoVideo;
	protected String projectId;
	protected boolean isLatestServer;
	protected boolean isServerVersion12_9;
	private DownloadTransaction downloadTransaction;

	private MAUploadModel uploadModel;
	protected boolean isFromCreateFolder;
	public EditText filterEditText;
	public boolean showHeader = true;
	public boolean isSavedDocsList = false;
	protected boolean isShortcutFlow = false;
	protected boolean isFromProjectAction = false;
	protected boolean fromLink = false;
	private int listFilterMode = 0;
	private int totalCount = 0;
	private int sortOrder = 1;
	int sortType;
	/**
	 * -1 means no row is selected; getSelectedDocument then returns null and item actions do
	 * nothing.
	 */
	private int selectedPosition = -1;
	SharedPreferences preferences;
	private boolean isLoading;
	private boolean canCreateFolder;
	protected int pageNumber = 1;
	protected View footerView;
	private SwipeMenuRecyclerView docsRecyclerView;
	protected SwipeRefreshLayout swipeRefreshLayout;
	final String TAG = "DocsBaseActivity";
	/**
	 * docsList is the list that is shown. filteredDocs is only scratch space that refreshDocsList
	 * fills and then copies back into docsList.
	 */
	private final Vector<AdvancedDocument> docsList = new Vector<>();
	private final Vector<AdvancedDocument> filteredDocs = new Vector<>();
	protected String emptyDocTypeMessage = "";
	private String mimeType = "*/*";
	BottomSheetMenu bottomSheetMenu = new BottomSheetMenu();
	private ArrayList attachmentList = new ArrayList<>();
	View.OnClickListener itemMenuClickListener = new View.OnClickListener(){

		@Override
		public void onClick(View view){

			// close Bottom menu
			if(bottomSheetMenu != null)
				bottomSheetMenu.dismiss();

			AdvancedDocument doc = getSelectedDocument();
			if(doc == null)
				return;
			// Every menu view must carry an Integer tag; any other tag type fails the cast and a
			// null tag fails the unboxing.
			switch((int)view.getTag()){

			case 1001:
				saveDocumentOffline();
				break;

			case 1002:
				openShareLink();
				break;

			case 200:
				removeDownloadedDocument();
				break;

			case 201:
				RequestUtility.sendLikeFileRequest((MFile) doc, (ICacheModifiedListener) DocsBaseActivity.this._instance.get());
				break;

			case 202:
				openLikeMembers((MFile) doc);
				break;

			case 203:
				openDocComments((MFile) doc);
				break;

			case 204:
				// Delete and move read their target from this shared static map, so it is cleared
				// first to leave exactly the chosen document in it.
				DocsCache.tempSelection.clear();
				DocsCache.tempSelection.put(doc.id, doc);
				boolean isFolder = doc.isFolder;
				// The prompt ends with the folder confirmation text for folders, or with the
				// lower-cased word for "file" plus "?" for files.
				DocsBaseActivity.this.deleteDialog = UiUtility.getDialogBox((Activity) _instance.get(),null, getString(R.string.str_delete),getString(R.string.delete_alert_are_you_sure_you)+" "+ (isFolder ?getString(R.string.delete_folder_confirm_txt):(""+getString(R.string.file).toLowerCase()+"?")));
				deleteDialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(new DeleteFolderFileClickListener(DocsBaseActivity.this,isFolder));
				deleteDialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(new DocsDismissClickListener(DocsBaseActivity.this));
				deleteDialog.show();
				break;

			case 205:
				DocsCache.tempSelection.clear();
				DocsCache.tempSelection.put(doc.id, doc);
				openMoveDestination();
				break;

			case 206:
				UiUtility.handleRenameDocument((Context) DocsBaseActivity.this._instance.get(),"1",doc.id,(ICacheModifiedListener) DocsBaseActivity.this._instance.get(),doc.name);
				break;

			case 207:
				Intent myIntent = new Intent((Context) DocsBaseActivity.this._instance.get(), AccessHistoryScreen.class);
				makeActivityPerfromed();
				myIntent.putExtra("fromDoc", true);
				myIntent.putExtra("id", doc.id);
				startActivity(myIntent);
				break;

			case 208:
				Intent intent = new Intent((Context) DocsBaseActivity.this._instance.get(),DocumentShareScreen.class);
				makeActivityPerfromed();
				intent.putExtra("fromDoc", true);
				intent.putExtra("id", doc.id);
				DocsBaseActivity.this.startActivity(intent);
				break;

			case 209:
				queueFileUpload(DocsBaseActivity.this, (MFile) doc);
				break;

			case 210: {
				// remove the file from the current folder, the cache and the database
				MFile removedFile = (MFile) doc;
				MFolder folder = (MFolder) DocsCache.masterDocsList.get(docID);
				// With no cached folder for docID, nothing is removed and the list is not rebuilt.
				if(folder == null)
					break;
				int fo_sizeof_List = folder.files.size();
				for(int i = 0; i<fo_sizeof_List; i++){
					MFile file = (MFile) folder.files.get(i);
					if(file.id.equals(removedFile.id)){
						// Removing at i while looping to a cached size is only valid because the
						// loop breaks right after the removal.
						folder.files.remove(i);
						DocsCache.masterDocsList.remove(removedFile.id);
						// The database delete runs under Cache.lock and always closes the
						// database. A failure is only printed, after the file has already left the
						// folder and masterDocsList.
						synchronized(Cache.lock){
							SQLiteDatabase database = null;
							try{

								DBManager dbManager = new DBManager(((DocsBaseActivity) DocsBaseActivity.this._instance.get()).getApplicationContext());
								database = dbManager.getWritableDatabase();
								AdvancedDocumentsTable.deleteDocument(database, removedFile.id);
							}catch(Exception e1){
								e1.printStackTrace();
							}finally{
								if(database != null)
									database.close();
							}
						}
						break;
					}
				}
				// The list is rebuilt from the folder even when no file matched.
				setDocsForList(folder.folders,folder.files);
				setAdapterToDocList();
				break;
			}

			case 211:
				RequestUtility.sendPinDocumentRequest((ICacheModifiedListener) DocsBaseActivity.this._instance.get(), doc, (Context) DocsBaseActivity.this._instance.get(), docID);
				break;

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
				attachmentDialog.findViewById(R.id.choose_file_layout).setOnClickListener((View.OnClickListener) _instance.get());
				attachmentDialog.findViewById(R.id.choose_file_chooser).setOnClickListener((View.OnClickListener) _instance.get());
				attachmentDialog.findViewById(R.id.record_audio_layout).setOnClickListener((View.OnClickListener) _instance.get());
				// Each option is tagged with the file id so the shared click handler knows which
				// file the chosen attachment belongs to.
				attachmentDialog.findViewById(R.id.take_photo_layout).setTag(file.id);
				attachmentDialog.findViewById(R.id.choose_file_layout).setTag(file.id);
				attachmentDialog.findViewById(R.id.choose_file_chooser).setTag(file.id);
				attachmentDialog.findViewById(R.id.record_audio_layout).setTag(file.id);
				attachmentDialog.setCanceledOnTouchOutside(true);
				attachmentDialog.setOnDismissListener(new DocsDismissListener2(DocsBaseActivity.this));
				attachmentDialog.show();
				break;
			}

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
	 * Re-queues an existing local file for upload into this activity's folder. The item tag is the
	 * transaction id, which ties the upload model to the transaction stored in
	 * fileUploadTransactionHashMap.
	 */
	static void queueFileUpload(DocsBaseActivity activity, MFile file) {
		final ArrayList itemList = new ArrayList();
		MTransaction transaction = new Transaction(1,new String[]{activity.folderId},itemList);
		Cache.fileUploadTransactionHashMap.put(transaction.id, transaction);
		itemList.add(file);

		CustomGalleryItem item = new CustomGalleryItem();
		item.id = androidx.appcompat.widget.c.c(android.support.v4.media.g.a(""));
		item.sdcardPath = file.localStorageViewPath;
		item.mimeType = file.contentType;
		// updatedAt must be a numeric string; null or other text throws NumberFormatException
		// here.
		item.updatedAt = Long.parseLong(file.updatedAt);
		item.fileName = file.name;
		item.type = FileUtility.getExtentionOfFile(item.fileName);
		item.fileSize = ""+file.size;
		item.uploadedTempFile = file;
		item.attachmemt = androidx.appcompat.widget.r_2.a(android.support.v4.media.g.a(""), item, "", "");
		item.uploadedTempFile = file;
		file.parentDocID = activity.docID;
		item.tag = transaction.id;
		activity.queueUpload(item,item.tag);
		if(activity.adapter != null)
			activity.adapter.notifyDataSetChanged();
	}

	/**
	 * Falls back to the search results when the folder is not in the master cache. If no folder or
	 * no role is found, creation counts as not restricted.
	 */
	private boolean isCreateFolderRestricted(){
		MFolder masterDoc = (MFolder) DocsCache.masterDocsList.get(docID);
		if(masterDoc == null)
			masterDoc = (MFolder) DocsCache.searchDocsList.getElement(docID);
		if(masterDoc != null && masterDoc.docRole != null){
			return !Utility.canCreateFolder(masterDoc.docRole);
		}
		return false;
	}

	private void openCreateFileOrFolder() {

		Dialog dialg = attachmentDialog;
		if(dialg != null)
			dialg.dismiss();
		Intent i = new Intent((Context) _instance.get(),CreateFileOrFolder.class);
		i.putExtra("folderID", docID);
		i.putExtra("isFromUpload", canCreateFolder);

		this.makeActivityPerfromed();

		// When this activity is embedded in a parent, the parent starts CreateFileOrFolder, so the
		// result for request 107 goes to the parent.
		if (getParent() == null) {
			startActivityForResult(i,107);
		} else {
			getParent().startActivityForResult(i,107);
		}
	}

	private void queueUpload(CustomGalleryItem item,int transId){
		uploadModel= new MAUploadModel(null, item, android.support.v4.media.d.b("", transId), "File", "");
		MAUploadModelQManager.getInstance().addModelToQueue(uploadModel);
	}

	private MFile createUploadFile(CustomGalleryItem item, int tag, ArrayList list, boolean isNewVersionFile, String newVersionFileId){
		String type = item.type;
		String userId = Engage.myFullName;
		// The pre-decrement gives each pending upload a new temporary id. For example, a counter
		// at -3 produces the id "-4" and leaves the counter at -4.
		MFile file = new MFile("" + --Constants.tempFileId, item.fileName, "", androidx.appcompat.widget.c.c(android.support.v4.media.g.a("")), item.fileSize, "", userId, "N", "", "USER");

		// "4" and "6" are the image and video category codes used by the filter in
		// refreshDocsList. They are replaced here by a real MIME type taken from the file name.
		if (type!=null && (type.equals("4") || type.equals("6"))) {
			type = FileUtility.getMimeType(file.name);
		}
		file.contentType = type;

		file.uploadedBy = Utility.decodeTags(Engage.myFullName);
		file.docFeedId = "";
		file.versionNumber = "1";
		file.carrierFeedId = "";
		// When type is null or not an image or video type, item.mimeType is read, so it must not
		// be null then.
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
		file.localStorageDownloadedPath = file.localStorageViewPath = item.sdcardPath;
		file.description = item.caption;
		file.docRole = Constants.OWNER;
		if(isNewVersionFile){
			file.isNewVersion = isNewVersionFile;
			file.oldVersionDocId = newVersionFileId;
		}
		item.attachmemt = androidx.appcompat.widget.r_2.a(android.support.v4.media.g.a(""), item, "", "");
		item.uploadedTempFile = file;
		file.parentDocID = docID;
		MFolder masterDoc = (MFolder)DocsCache.masterDocsList.get(docID);
		item.uploadedTempFile.hasActivity = false;
		item.tag = tag;
		// Inserted at index 0 so the new upload appears first.
		list.add(0, file);
		queueUpload(item, tag);

		return file;
	}

	private void refreshDocsList() {

		androidx.media.b_2.a(android.support.v4.media.g.a("Doc ID "), docID, "Doc Id");

		if (filteredDocs!=null) {
			filteredDocs.clear();
		}
		if(isSavedDocsList){
			setDocsForList(null, DocsCache.downloadDocuments);
		}
		else if(docID != null){
			AdvancedDocument masterDoc = (AdvancedDocument)DocsCache.masterDocsList.get(docID);
			if(masterDoc == null)
				masterDoc = (AdvancedDocument)DocsCache.searchDocsList.getElement(docID);
			if(masterDoc != null){
				MFolder folder = (MFolder) masterDoc;
				setDocsForList(folder.folders, folder.files);
			}
		}

		// A blank mimeType shows everything. Otherwise folders and files with a null contentType
		// are always dropped. "6" and "4" match by video and image prefix, "other" matches the
		// literal contentType "null", and anything else must match the contentType exactly,
		// ignoring case.
		if(mimeType.trim().length() != 0){
			for(int index = 0 ; index < docsList.size() ; index++ ){
				if(!docsList.get(index).isFolder){
					String mfileMimetipe = ((MFile)docsList.get(index)).contentType;
					if(mfileMimetipe != null){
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
			docsList.clear();
			docsList.addAll(filteredDocs);
		}

		// Only the listed codes set a message; any other code keeps the previous
		// emptyDocTypeMessage.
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

		adapter = null;
		buildDocsList();
	}

	private DownloadTransaction createDownloadTransaction(MFile file, boolean isSharable, boolean isSaveOffline, boolean needForView, IFileDownloadListener fileDownloadListener){

		// The flag order is fixed: sharable, save offline, an always-false flag, needed for view.
		DownloadTransaction downloadTransaction = new DownloadTransaction(284, new String[] {null, null},	fileDownloadListener,file, new boolean[]{isSharable, isSaveOffline, false, needForView});
		return downloadTransaction;
	}

	/**
	 * Any failure, such as a null adapter or a position out of range, yields null instead of
	 * throwing.
	 */
	private AdvancedDocument getSelectedDocument(){
		AdvancedDocument doc = null;
		try{
			doc =  adapter.getItemAt(selectedPosition);
		}catch(Exception e){
		}
		return doc;
	}

	private void openShareLink(){
		AdvancedDocument doc = getSelectedDocument();
		// For the saved-documents list, the document is looked up among downloaded documents by
		// the id at the same position in docsList.
		if(doc == null)
			if(isSavedDocsList)
				doc = (AdvancedDocument) DocsCache.downloadDocuments.getElement(docsList.get(selectedPosition).id);
		Intent shareLink = new Intent((Context) _instance.get(), ShareDocumentLink.class);
		shareLink.putExtra("docId", doc.id);
		shareLink.putExtra("docLink", doc.mLink);
		isActivityPerformed = true;
		startActivity(shareLink);
	}
}
