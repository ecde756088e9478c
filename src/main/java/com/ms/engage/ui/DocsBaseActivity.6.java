package com.ms.engage.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.IGotDocsList;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.communication.TextBuilderUtils;
import com.ms.engage.model.MAMenuItem;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.BottomSheetMenu;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Vector;

/**
 * Document list screen. handleUI switches on msg.what and then on msg.arg1, and each branch below
 * updates the list, the footer and the header from DocsCache.
 */
public class DocsBaseActivity extends ProjectBaseActivity
         implements IGotDocsList, IPushNotifier, IUpdateFeedCountListener, IFileDownloadListener, OnHeaderItemClickListener, DialogInterface.OnCancelListener, SwipeRefreshLayout.OnRefreshListener, OnComposeActionTouch, OnLoadMoreListener
{
    public static boolean isShareFlow;
    private final Vector docsList;
    protected boolean isFromProjectAction, isShortcutFlow;
    public boolean showHeader;
    protected NewAdvancedDocsRecyclerAdapter adapter;
    protected MAToolBar headerBar;
    protected SwipeRefreshLayout swipeRefreshLayout;
    protected boolean isServerVersion12_9;
    private String mimeType;
    private int selectedPosition;
    protected String projectId;
    BottomSheetMenu bottomSheetMenu;
    protected String docID;
    protected String emptyDocTypeMessage;
    protected WeakReference _instance;
    SharedPreferences preferences;

    // For request results, arg2 4 carries an error message and 3 a successful result.
    @Override
    public void handleUI(Message msg) {
        // Results of requests arrive with what 1 and local list events with what 2. Any other
        // value is ignored.
        switch (msg.what) {
            case 1: {
                switch (msg.arg1) {
                    case 373:
                    case 369:
                    // These three results share the same handling: an error is shown as a toast,
                    // and a success leaves selection mode and reloads the list from the cache.
                    case 368: {
                        if (msg.arg2 == 4) {
                            MAToast.makeText((Context) _instance.get(), (String) msg.obj, Toast.LENGTH_LONG);
                        } else {
                            if (adapter != null) {
                                adapter.setSelectionMode(false);
                                adapter.notifyDataSetChanged();
                            }
                            if (docID != null && docID.length() > 0) {
                                // A folder not found in the master list is looked up in the search
                                // results. If neither has it, the list is still rebuilt from its
                                // current content.
                                MFolder folder = (MFolder) DocsCache.masterDocsList.get(docID);
                                if (folder == null) {
                                    folder = (MFolder) DocsCache.searchDocsList.getElement(docID);
                                }
                                if (folder != null) {
                                    // Only the folder with id "u" has its requestStatus reset to
                                    // -1. Other folders keep theirs.
                                    if (docID.equalsIgnoreCase("u")) {
                                        folder.requestStatus = -1;
                                    }
                                    setDocsForList(folder.folders, folder.files);
                                }
                            }
                            buildDocsList();
                            // The move and delete panel belongs to selection mode, so it is hidden
                            // with it.
                            findViewById(R.id.move_delete_panel).setVisibility(View.GONE);

                            // 368 stops after the list is rebuilt. The other two codes go on to
                            // show the spinner and start a full refresh.
                            if (msg.arg1 == 368) {
                                return;
                            }
                            // The spinner is started before onRefresh so it is visible while the
                            // reload runs. onRefresh is called even when there is no
                            // SwipeRefreshLayout.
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
                    case 382: {
                        // The down icon is hidden for every outcome, including arg2 values other
                        // than 3 and 4.
                        headerBar.hideDownIcon();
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

                            // A list opened from a link has nothing else to show when its request
                            // fails. isActivityPerformed is set before finish.
                            Bundle b = getIntent().getExtras();
                            if (b != null && b.containsKey("FROM_LINK") && b.getBoolean("FROM_LINK")) {
                                isActivityPerformed = true;
                                finish();
                            }

                        } else if (msg.arg2 == 3) {
                            // Without an own header, the loader is hidden on the parent's header.
                            // This requires the parent to be a ProjectDetailsView, or the cast
                            // fails.
                            if (showHeader) {
                                headerBar.hideProgressLoaderInUI();
                            } else if (getParent() != null && ((ProjectDetailsView) getParent()).headerBar != null) {
                                ((ProjectDetailsView) getParent()).headerBar.hideProgressLoaderInUI();
                            }
                            if (docID != null && docID.length() > 0) {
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
                                    // The folder records the current sort so it can be shown the
                                    // same way later. A sort position of 0 means not sorted by
                                    // file name, and an order of 0 means ascending.
                                    folder.isFileNameSorting = DocsCache.currentSortPos != 0;
                                    folder.isAscSorting = DocsCache.currentSortOrder == 0;
                                }
                            }
                            // msg.obj is the item count the server returned for this page, and
                            // null means the footer is left unchanged. A page under 50 is treated
                            // as the last one: 49 hides the load-more footer and 50 keeps it.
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

                        // The refresh spinner is stopped for every outcome of these requests.
                        if (swipeRefreshLayout != null) {
                            swipeRefreshLayout.setRefreshing(false);
                        }
                    }
                    break;

                    case 38:
                    case 325:
                    case 379: {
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
                            // A success carries a map. A missing "serverListSize" counts as 0,
                            // which hides the footer when the server size is checked.
                            HashMap<String,Object> hashMap = (HashMap<String,Object>) msg.obj;
                            String searchPageStr = (String) hashMap.get("searchPageStr");

                            int serverListSize = hashMap.get("serverListSize") != null ? (int) hashMap.get("serverListSize") : 0;

                            // A list size that is not a multiple of 5 hides the footer. For
                            // example, 23 items hide it. With 25 items, the footer is decided by
                            // the server count only when docID is "0": 50 or more keeps it and 49
                            // hides it. For other folders it is left as it was.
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
                            // An empty search result always ends with no footer and the
                            // type-specific empty message. This overrides the decision made above.
                            if(DocsCache.searchDocsList.size() == 0){
                                if (adapter != null) {
                                    adapter.setFooter(false);
                                    adapter.notifyDataSetChanged();
                                    resetEmptyText(false);
                                    ((TextView) findViewById(R.id.empty_list_label)).setText(emptyDocTypeMessage);
                                }
                            }
                            setAdapterToDocList();
                        }
                        break;
                    }

                    default:
                        super.handleUI(msg);
                        break;
                }
            }
            break;

            case 2: {
                switch (msg.arg1) {
                    // -152 with arg2 3 reports a finished load, and the vector passed in obj is
                    // emptied after use. arg2 2 delivers the loaded folder itself.
                    case -152: {
                        if (msg.arg2 == 3) {
                            Vector list = (Vector) msg.obj;
                            findViewById(R.id.progress_large).setVisibility(View.GONE);
                            if (list == null || list.size() == 0) {
                                TextView emptyLabel = (TextView) findViewById(R.id.empty_list_label);
                                // The default empty text is used only when no type-specific
                                // message was set. Once assigned, it is kept for later empty
                                // states.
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
                            MFolder folder = (MFolder) msg.obj;
                            if (folder != null && (folder.folders.size() != 0 || folder.files.size() != 0)) {
                                if (isFromProjectAction) {
                                    setDocHeaderTitle(getString(R.string.str_files));
                                } else {
                                    setDocHeaderTitle(UiUtility.getFolderName(folder, (Context) _instance.get()));
                                }
                                if (mimeType.equalsIgnoreCase("*/*")) {
                                    // In the share flow, folders come from uploadFolders instead
                                    // of folders.
                                    if (isShareFlow) {
                                        setDocsForList(folder.uploadFolders, folder.files);
                                    } else {
                                        setDocsForList(folder.folders, folder.files);
                                    }
                                    buildDocsList();
                                } else {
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
                                // The adapter is set before docsList is cleared, so the empty
                                // label is bound while the list is shown empty.
                                docsList.clear();
                            }
                        }
                    }
                    break;

                    case -153: {
                        if (msg.arg2 == 3) {
                            findViewById(R.id.progress_large).setVisibility(View.GONE);
                            // The search copy is marked 3 only when the folder is missing from the
                            // master list. A success with arg2 2 marks the found folder 2.
                            if (docID != null && DocsCache.masterDocsList.get(docID) == null) {
                                MFolder folder = (MFolder) DocsCache.searchDocsList.getElement(docID);
                                if (folder != null) {
                                    folder.requestStatus = 3;
                                }
                            }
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
                            if (docID != null) {
                                MFolder folder = (MFolder) DocsCache.masterDocsList.get(docID);
                                if (folder == null) {
                                    folder = (MFolder) DocsCache.searchDocsList.getElement(docID);
                                }
                                if (folder != null) {
                                    folder.requestStatus = 2;
                                    // The root folder gets its header actions removed instead of a
                                    // title.
                                    if (folder.name.equalsIgnoreCase("root")) {
                                        removeHeaderActions();
                                    } else {
                                        if (isFromProjectAction) {
                                            setDocHeaderTitle(getString(R.string.str_files));
                                        } else {
                                            setDocHeaderTitle(UiUtility.getFolderName(folder, (Context) _instance.get()));
                                        }
                                    }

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

                    case -148: {
                        if (showHeader) {
                            headerBar.showProgressLoaderInUI();
                        }
                    }
                    break;

                    case 38: {
                        if (showHeader) {
                            headerBar.hideProgressLoaderInUI();
                        }
                    }
                    break;

                    case -154: {
                        buildDocsList();
                    }
                    break;

                    case -155: {
                        if(showHeader) {
                            headerBar.removeAllActionViews();
                        }
                    }
                    break;

                    case -156: {
                        if (showHeader) {
                            headerBar.removeAllActionViews();
                            showComposeBtnOld();
                            if (docID != null && !docID.equalsIgnoreCase("0")) {
                                AdvancedDocument document = (AdvancedDocument) DocsCache.masterDocsList.get(docID);
                                if (document == null) {
                                    document = (MFolder) DocsCache.searchDocsList.getElement(docID);
                                }
                                MFolder folder = null;
                                if (document != null && document.isFolder) {
                                    folder = (MFolder) document;
                                }
                                // Special ids and system folders get neither sort nor menu
                                // buttons. The same holds in the share flow or when the document
                                // is not a folder.
                                if (!docID.equalsIgnoreCase("p") && !docID.equalsIgnoreCase("g")
                                        && !docID.equalsIgnoreCase("c") && !docID.equalsIgnoreCase("op")
                                        && !isShareFlow && folder != null && !folder.id.equalsIgnoreCase("RECENT")
                                        && !folder.id.equalsIgnoreCase("SHARED") && !folder.id.equalsIgnoreCase("PINNED")
                                        && !folder.id.equalsIgnoreCase("AUTO_DELETE_FILES")
                                        && !folder.id.equalsIgnoreCase("Offline Files")) {
                                    // The sort button needs isServerVersion12_9, a folder other
                                    // than the reports folder, and at least one file.
                                    if (isServerVersion12_9 && !folder.id.equalsIgnoreCase("REPORTS_FOLDER_NAME")
                                            && !folder.files.isEmpty()) {
                                        headerBar.setTextAwesomeButtonAction(R.drawable.sort_action,
                                                R.string.far_fa_exchange, (View.OnClickListener) _instance.get());
                                    }
                                    // The menu button appears only when this activity has no
                                    // parent and a non-empty projectId.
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
                            // At the top level ("0"), the share flow shows a folder picker title
                            // and no search box. Otherwise the what's-new icon shows the unread
                            // counts. Any other docID hides that icon.
                            if (docID != null && docID.equalsIgnoreCase("0")) {
                                if (isShareFlow) {
                                    headerBar.setActivityName(getString(R.string.str_select_folder),
                                            (AppCompatActivity) _instance.get(), true);
                                    findViewById(R.id.search_box_layout).setVisibility(View.GONE);
                                } else {
                                    headerBar.setWhatsNewIcon((View.OnClickListener) _instance.get(),
                                            Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
                                }
                            } else {
                                headerBar.hideWhatsNewIcon();
                            }
                        }
                    }
                    break;

                    case -157: {
                        if(showHeader) {
                            String headerTitle = (String) msg.obj;
                            if (isShortcutFlow) {
                                headerBar.removeAllActionViews();
                                headerBar.setActivityName(headerTitle, (AppCompatActivity) _instance.get(), true);

                                // The guard reduces to a parentDocID of "0" with a folderRel that
                                // is null or "g". For example, a folder with parent "0" and rel
                                // "g" returns here with no Done button, while one with parent "5"
                                // always gets it.
                                if ((headerTitle.equalsIgnoreCase(getString(R.string.str_files)) && Engage.isGuestUser)) {
                                    MFolder folder = (MFolder) DocsCache.masterDocsList.get(docID);
                                    if (folder != null && folder.parentDocID != null) {
                                        if ((!folder.parentDocID.equalsIgnoreCase("0") || folder.folderRel == null || folder.folderRel.equalsIgnoreCase("g"))
                                                && folder.parentDocID.equalsIgnoreCase("0")) {
                                            return;
                                        }
                                        headerBar.setTextButtonAction(R.string.str_done_caps, getString(R.string.str_done_caps), (View.OnClickListener) _instance.get());
                                    }
                                }

                            } else {
                                if (!isShareFlow) {
                                    headerBar.removeAllActionViews();
                                    if ((headerTitle.equalsIgnoreCase(getString(R.string.str_files)) && Engage.isGuestUser)) {
                                        headerBar.setActivityName(headerTitle, (AppCompatActivity) _instance.get(), isFromProjectAction);
                                    } else {
                                        // A title equal to the project's name is shown as the
                                        // configured Files label.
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

                    case -133: {
                        if(showHeader) {
                            if (headerBar != null && !isShareFlow) {
                                View.OnClickListener listener = (View.OnClickListener) _instance.get();
                                int allUnreadNotifyCount = Cache.allUnreadNotifyCount;
                                MAConversationCache.getInstance();
                                headerBar.setWhatsNewIcon(listener, allUnreadNotifyCount, MAConversationCache.convUnreadCount);
                            }
                        }
                    }
                    break;

                    case -187: {
                        // Only downloaded documents are listed, with no folders. Unlike -129, this
                        // also requests the saved document ids.
                        setDocsForList(new Vector<>(), DocsCache.downloadDocuments);
                        buildDocsList();
                        sendSavedDocIdsRequest();
                    }
                    break;

                    case -129: {
                        setDocsForList(new Vector<>(), DocsCache.downloadDocuments);
                        buildDocsList();
                    }
                    break;

                    case -132: {
                        if (adapter != null) {
                            adapter.handleCancelUI();
                        }
                    }
                    break;

                    case -130: {
                        // Each item is inserted at index 0, so the one added last shows first.
                        // When all apply, the order from the top is share, available offline,
                        // access tracking, rename. The contains checks keep a repeated message
                        // from adding an item twice, as far as MAMenuItem equality matches them.
                        if (msg.arg2 == 381) {
                            if (msg.obj == null) {
                                // The menu is only extended while the bottom sheet tagged "bottom"
                                // is still open. If it was dismissed before this result arrived,
                                // nothing is changed.
                                DialogFragment bottomSheetDialogFragment = (DialogFragment) getSupportFragmentManager().findFragmentByTag("bottom");
                                if (bottomSheetDialogFragment != null && bottomSheetDialogFragment.getDialog() != null && bottomSheetDialogFragment.getDialog().isShowing()) {
                                    AdvancedDocument document = getSelectedDocument();
                                    boolean isChanged = false;
                                    // docRole is turned into a string for this check only. The
                                    // other permission checks take it as it is.
                                    if (Utility.canRenameFolderFile(document.docRole + "", document.parentDocID)) {
                                        MAMenuItem renameItem = new MAMenuItem();
                                        TextBuilderUtils.setMenuItemTitleAndCode(this, R.string.str_rename, renameItem, 206);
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

                                    if (!document.isFolder && AppManager.isMangoDocs && Utility.getAppIndexByAppName("MangoDocs") != -1) {
                                        if (!DocsCache.downloadDocuments.contains(document)) {
                                            // Only files can reach this cast, because folders were
                                            // excluded above. The offline option is offered only
                                            // when the file is not already in the download list
                                            // and its download status is neither 0 nor 1.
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
                                    if (Utility.canShareFileFolder(document.docRole)) {
                                        MAMenuItem moveItem = new MAMenuItem();
                                        TextBuilderUtils.setMenuItemTitleAndCode(this, document.isFolder ? R.string.share_folder : R.string.str_share, moveItem, 208);
                                        if (!bottomSheetMenu.menuItems.contains(moveItem)) {
                                            bottomSheetMenu.menuItems.add(0, moveItem);
                                            isChanged = true;
                                        }
                                    }

                                    // The progress indicator is hidden either way, but the menu is
                                    // only re-bound when an item was actually added.
                                    if (isChanged) {
                                        bottomSheetMenu.notifyData();
                                        bottomSheetMenu.hideProgress();
                                    } else {
                                        bottomSheetMenu.hideProgress();
                                    }
                                }
                            } else {
                                // A non-null obj is the document to open. Without download
                                // permission the list is re-bound instead, so the row drops any
                                // pending state, and a toast explains why.
                                AdvancedDocument document = (AdvancedDocument) msg.obj;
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
                            // The list is rebuilt from the cached folder, the same way as after
                            // 373, 369 and 368, but without hiding the panel or refreshing.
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
}
