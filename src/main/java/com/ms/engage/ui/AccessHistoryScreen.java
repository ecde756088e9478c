/*
 * Shows who accessed a single wiki, document or folder, or media gallery item, chosen by boolean
 * extras on the launching intent. onCreate fills the header (name, icon, parent label) and, for
 * documents and media items, clears the shared Cache.tempAccessModelHistory and requests the first
 * page at offset 1. Responses reach cacheModified, which posts a handler message carrying the
 * server's list size. handleUI then copies the shared cache into accessHistory and creates or
 * refreshes the adapter. onLoadMore asks for the page after the rows already shown, while
 * onRefresh clears the shared cache and starts again at offset 1.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.Post;
import com.ms.engage.R;
import com.ms.engage.model.MediaGalleryItem;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MModel;

public class AccessHistoryScreen extends EngageBaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {
    /**
     * Every listener and context argument below goes through this reference, so the static field
     * does not by itself keep a finished activity alive.
     */
    public static WeakReference _instance;
    private String documentId;
    EmptyRecyclerView historyList;
    SwipeRefreshLayout refreshLayout;
    /**
     * Rows currently shown; its size also serves as the paging cursor in onLoadMore.
     */
    ArrayList accessHistory = new ArrayList();
    AccessHistoryAdapter adapter;
    private TextView fileNameView;
    private AdvancedDocument document;
    private MediaGalleryItem mediaItem;
    private Post wiki;

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        // The global in-progress flag is reset for every transaction, success or error, before the
        // base class sees it.
        Cache.requestInProgress = false;
        MResponse response = super.cacheModified(transaction);
        int requestType = transaction.requestType;

        if (!response.isHandled) {
            if (response.isError) {
                // Only request type 377 is acted on here; an error sets isActivityPerformed and
                // then closes the screen.
                if (requestType == 377) {
                    isActivityPerformed = true;
                    finish();
                }
            } else {
                if (requestType == 377) {
                    // The size the server reports for this page travels as the message object, so
                    // handleUI can tell whether more pages remain.
                    int size = (Integer) ((HashMap) transaction.mResponse.response.get("data")).get("serverListSize");
                    // what 1 and arg1 377 route to handleUI's history branch, and arg2 3 selects
                    // the reload path there, since only arg2 4 means "just show the list".
                    Message message = mHandler.obtainMessage(1, requestType, 3, size);
                    mHandler.sendMessage(message);
                }
            }
        }

        return response;
    }

    @Override
    public void handleUI(Message message) {
        if (message.what == 1) {
            if (message.arg1 == 377) {
                if (message.arg2 == 4) {
                    findViewById(R.id.progressBar).setVisibility(View.GONE);
                    findViewById(R.id.historyList).setVisibility(View.VISIBLE);
                } else {
                    refreshLayout.setRefreshing(false);
                    // The list is rebuilt from the shared cache rather than appended to, because
                    // this screen clears that cache only when it starts over at offset 1.
                    accessHistory.clear();
                    accessHistory.addAll(Cache.tempAccessModelHistory);
                    findViewById(R.id.progressBar).setVisibility(View.GONE);
                    findViewById(R.id.empty_view).setVisibility(View.GONE);
                    findViewById(R.id.historyList).setVisibility(View.VISIBLE);
                    int size = (int) message.obj;
                    // A page with fewer than 20 rows is taken as the last one and the adapter's
                    // footer is turned off. For example, 12 rows turns it off, while 20 rows
                    // leaves it on.
                    if (size < 20) {
                        if (adapter != null)
                            adapter.setFooter(false);
                    }
                    if (adapter == null) {
                        // The first successful response creates the adapter and registers this
                        // activity as its load-more listener; later responses reuse it.
                        adapter = new AccessHistoryAdapter((Context) _instance.get(), accessHistory, (OnLoadMoreListener) _instance.get(), historyList);
                        historyList.setAdapter(adapter);
                    } else {
                        adapter.setData(accessHistory);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        } else {
            super.handleUI(message);
        }
    }

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must be set before anything below reads _instance.get().
        _instance = new WeakReference(this);
        setContentView(R.layout.activity_access_history);

        Toolbar toolbar = findViewById(R.id.headerBar);
        MAToolBar mAppCompatToolbar = new MAToolBar((AppCompatActivity) _instance.get(), toolbar);
        mAppCompatToolbar.setActivityName(getString(R.string.access_history), (AppCompatActivity) _instance.get(), true);

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // The extras are tested in this order and the first true one wins. The wiki case takes
            // the first entry of Cache.wikis and does not look it up by id.
            if (bundle.getBoolean("fromWiki")) {
                documentId = bundle.getString("id");
                wiki = (Post) Cache.wikis.get(0);
            } else if (bundle.getBoolean("fromDoc")) {
                documentId = bundle.getString("id");
                // A document missing from the master list is looked up in the search results
                // instead.
                document = DocsCache.masterDocsList.get(documentId);
                if (document == null) {
                    document = (AdvancedDocument) DocsCache.searchDocsList.getElement(documentId);
                }
            } else if (bundle.getBoolean("fromMediaGallery")) {
                documentId = bundle.getString("id");
                mediaItem = Cache.mediaGalleryMasterList.get(documentId);
            }
        }

        fileNameView = (TextView) findViewById(R.id.file_name_view);
        refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
        refreshLayout.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) _instance.get());
        historyList = (EmptyRecyclerView) findViewById(R.id.historyList);
        findViewById(R.id.header).setVisibility(View.VISIBLE);

        UiUtility.setRecyclerDecoration(historyList, R.id.empty_view, (Activity) _instance.get(), refreshLayout);
        UiUtility.setSwipeRefreshLayoutColor(refreshLayout, (Context) _instance.get());

        SimpleDraweeView iconView = (SimpleDraweeView) findViewById(R.id.profile_img);

        if (wiki != null) {
            fileNameView.setText(wiki.name);

            iconView.getHierarchy().setPlaceholderImage(R.drawable.wikis_icon_red);
            findViewById(R.id.file_parent_name_view).setVisibility(View.GONE);
            findViewById(R.id.doc_title_layout).setVisibility(View.VISIBLE);
        } else if (document != null) {
            fileNameView.setText(document.name);
            if (document.isFolder) {
                iconView.getHierarchy().setPlaceholderImage(R.drawable.folder_icon);
                iconView.setImageURI(Uri.EMPTY);  //make sure the thumb is empty
            } else {
                // Non-folders are treated as MFile. Spaces in the preview URL become %20 before
                // parsing, and a null URL becomes an empty string, so the image branch is skipped.
                String profilPhotoUrl = ((MFile) document).docPreviewUrl;
                if (profilPhotoUrl != null)
                    profilPhotoUrl = profilPhotoUrl.replaceAll(" ", "%20");
                else
                    profilPhotoUrl = "";
                // A thumbnail is loaded only for a non-empty preview URL on an image-named file;
                // other cases get an icon chosen from the extension.
                if (profilPhotoUrl != null && !profilPhotoUrl.isEmpty() && FileUtility.isImageExtension(document.name)) {
                    try {
                        int placeholderImageResource = FileUtility.getImageForExtension(document.name);
                        iconView.getHierarchy().setPlaceholderImage(((AccessHistoryScreen) _instance.get()).getResources().getDrawable(placeholderImageResource));
                        iconView.setImageURI(Uri.parse(profilPhotoUrl.replaceAll(" ", "%20")));
                    } catch (Exception e) {
                        int placeholderImageResource = FileUtility.getImageForExtension(document.name);
                        iconView.getHierarchy().setPlaceholderImage(((AccessHistoryScreen) _instance.get()).getResources().getDrawable(placeholderImageResource));
                        iconView.setImageURI(Uri.EMPTY);  //make sure the thumb is empty
                    }
                } else {
                    String ext = FileUtility.getExtentionOfFile(document.name);
                    int placeholderImageResource = FileUtility.getImageForExtension(document.name);
                    // The generic file icon is swapped for the video icon when the content type
                    // starts with "video". The extension check below can also choose it.
                    if (placeholderImageResource == R.drawable.d_file) {
                        MFile doc = (MFile) (document);
                        String mimeType = doc.contentType;
                        if (mimeType != null && mimeType.startsWith("video")) {
                            placeholderImageResource = R.drawable.d_video;
                        }
                    }
                    if (FileUtility.isVideo(ext)) {
                        placeholderImageResource = R.drawable.d_video;
                    }
                    iconView.getHierarchy().setPlaceholderImage(placeholderImageResource);
                    iconView.setImageURI(Uri.EMPTY);  //make sure the thumb is empty
                }

            }

            // The parent label shows the parent folder's name, or the "files" string when the
            // parent id is "0", and is hidden when the parent is not in the master list.
            AdvancedDocument parentFolder = DocsCache.masterDocsList.get(document.parentDocID);
            TextView parentTitle = (TextView) findViewById(R.id.file_parent_name_view);
            if (parentFolder != null) {
                String parentName = UiUtility.getFolderName(parentFolder, (Context) _instance.get());

                parentTitle.setText(parentFolder.id.equalsIgnoreCase("0") ? getString(R.string.str_files) : parentName);
            } else {
                parentTitle.setVisibility(View.GONE);
            }

            // The shared cache is cleared before the first request so that handleUI does not show
            // rows left from an earlier item.
            Cache.tempAccessModelHistory.clear();
            RequestUtility.getDocumentAccessHistory((ICacheModifiedListener) _instance.get(), ((MModel) document).id, (Context) _instance.get(), 1, document.isFolder);
            // The progress bar shows and the list stays hidden until handleUI receives the first
            // response.
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            findViewById(R.id.historyList).setVisibility(View.GONE);
            findViewById(R.id.empty_view).setVisibility(View.GONE);
            findViewById(R.id.doc_title_layout).setVisibility(View.VISIBLE);
        }else if(mediaItem != null){
            fileNameView.setText(mediaItem.name);

            // The preview URL gets the same space encoding as document previews, and a failed
            // parse falls back to an empty image.
            String mediaProfilPhotoUrl = mediaItem.previewUrl;
            if (mediaProfilPhotoUrl != null)
                mediaProfilPhotoUrl = mediaProfilPhotoUrl.replaceAll(" ", "%20");
            else
                mediaProfilPhotoUrl = "";
            if (mediaProfilPhotoUrl != null && !mediaProfilPhotoUrl.isEmpty()) {
                try {
                    iconView.setImageURI(Uri.parse(mediaProfilPhotoUrl.replaceAll(" ", "%20")));
                } catch (Exception e) {
                    iconView.setImageURI(Uri.EMPTY);
                }
            } else {
                iconView.setImageURI(Uri.EMPTY);
            }
            Cache.tempAccessModelHistory.clear();
            RequestUtility.getDocumentAccessHistory((ICacheModifiedListener) _instance.get(), mediaItem.id, (Context) _instance.get(), 1, false);
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);
            findViewById(R.id.historyList).setVisibility(View.GONE);
            findViewById(R.id.empty_view).setVisibility(View.GONE);

            TextView parentTitle = (TextView) findViewById(R.id.file_parent_name_view);
            // For media items the secondary label shows the item's type instead of a parent
            // folder.
            parentTitle.setText(mediaItem.type);
            findViewById(R.id.doc_title_layout).setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onLoadMore() {
        // The next page starts right after the rows already held. For example, with 20 rows shown
        // the request uses offset 21. With neither a document nor a media item, nothing is
        // requested.
        if (document != null)
            RequestUtility.getDocumentAccessHistory((ICacheModifiedListener) _instance.get(), ((MModel) document).id, (Context) _instance.get(), accessHistory.size() + 1, document.isFolder);
        else if(mediaItem != null){
            RequestUtility.getDocumentAccessHistory((ICacheModifiedListener) _instance.get(), mediaItem.id, (Context) _instance.get(), accessHistory.size() + 1, false);
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem option) {

        int item = option.getItemId();
        if (item == android.R.id.home) {
            // The toolbar's home button closes the screen, with isActivityPerformed set first, as
            // on a load error.
            isActivityPerformed = true;
            finish();
        }
        // Returns true for every menu item, including ones it does not handle.
        return true;
    }

    @Override
    public void onRefresh() {
        // Clearing the shared cache and turning the footer back on before re-requesting offset 1
        // lets paging resume after a refresh.
        Cache.tempAccessModelHistory.clear();
        if (adapter != null)
            adapter.setFooter(true);
        if (document != null)
            RequestUtility.getDocumentAccessHistory((ICacheModifiedListener) _instance.get(), ((MModel) document).id, (Context) _instance.get(), 1, document.isFolder);
        else if(mediaItem != null){
            RequestUtility.getDocumentAccessHistory((ICacheModifiedListener) _instance.get(), mediaItem.id, (Context) _instance.get(), 1, false);
        }
    }
}
