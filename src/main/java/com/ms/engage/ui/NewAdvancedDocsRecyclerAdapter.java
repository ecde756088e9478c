/*
 * Shows a list of documents, both folders and files, in a RecyclerView, with an optional footer
 * row at the end that triggers loading more. The constructor and setData fill docsList.
 * getItemCount and getItemViewType add the footer slot, and onBindViewHolder sets each row's
 * title, icon, status views and click targets from the document, the mode flags and the shared
 * static DocsCache state. docsFilter matches words locally, swaps in the result and can start a
 * server search when few rows match. The download callbacks change an MFile's status fields and
 * then refresh every row. The mode setters take effect only at the next bind, so callers set them
 * before notifying.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.R;
import com.ms.engage.callback.IFileDownloadListener;
import com.ms.engage.callback.InlineDownloadFile;
import com.ms.engage.communication.ThreadTask;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.SavedDocsTables;
import com.ms.engage.ui.docs.DocsListView;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.EllipsizeTextView;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MModel;

public class NewAdvancedDocsRecyclerAdapter extends RecyclerView.Adapter implements Filterable, IFileDownloadListener {

    /**
     * Rows being shown. publishResults replaces this with the filter's result vector, so after a
     * search it holds the filtered rows and the next filter run scans those.
     */
    public Vector<AdvancedDocument> docsList = new Vector<>();
    /**
     * Static, so it is shared by every adapter instance. It stays null until
     * setIsSavedDocsList(true) creates it, and removeDocFromTaskList needs it to exist.
     */
    public static ArrayList taskList;
    /**
     * The hosting activity, cast in the constructor. Rows, the more-action button and the
     * share-flow checkbox all send clicks here, and each carries a tag (position or doc id) that
     * tells the listener which item was clicked.
     */
    public View.OnClickListener clickListener;
    /**
     * Null unless setFileDownloadListener or setIsSavedDocsList(true) points it at this adapter.
     */
    public IFileDownloadListener fileDownloadListener;

    /**
     * Receives the messages posted by OnDownloadCancel and OnDownloadFailure.
     */
    protected Handler handler;
    /**
     * Read during bind to open the database for the saved-docs version check.
     */
    WeakReference activityReference;
    /**
     * The activity as a cache listener. It is passed to the server search request, and if it is a
     * DocsListView its header loader is shown.
     */
    ICacheModifiedListener cacheListener;

    /**
     * Every context.get() in this class assumes the context has not been reclaimed.
     */
    protected SoftReference<Context> context;
    /**
     * processView overwrites this on each call, so it holds only the most recently bound image
     * view.
     */
    protected SoftReference imageViewReference;

    private docsFilter filter;
    /**
     * Folder currently shown. "PINNED" hides pin icons, and "Offline Files" turns off the server
     * search fallback.
     */
    private String currentDocID = "";
    private boolean showUpdatedTime, selectionMode, footerVisible, shareFlow = false, savedDocsList = false;
    /**
     * -1 means no row is selected. The row at this position gets the active arrow on its
     * more-action button.
     */
    private int selectedPosition = -1;
    /**
     * Set by the most recently created FooterHolder so that setFooter can change its label.
     */
    TextView footerText = null;
    private boolean fontAwesomeEnabled = false;
    /**
     * Pixel paddings for the more-action icon: 5 dp for arrows, 10 dp for the failure and share
     * icons.
     */
    private int smallPadding, largePadding;
    /**
     * Set by setIsAdvancedFlow. It controls the auto-delete, visibility and team lines on file
     * rows.
     */
    private boolean showExtraInfo = false;
    /**
     * In Dutch the entity name and the "files" word are joined without a space; see the title
     * mapping in bind.
     */
    private boolean dutchLocale;
    private OnLoadMoreListener loadMoreListener;
    private EmptyRecyclerView recyclerView;
    /**
     * Captured once in the constructor, so the RecyclerView must already have a
     * LinearLayoutManager, or the cast fails.
     */
    LinearLayoutManager layoutManager;

    /**
     * The activity must implement View.OnClickListener and ICacheModifiedListener, or the casts
     * throw ClassCastException. recyclerView must be non-null because its layout manager is read
     * at the end.
     */
    public NewAdvancedDocsRecyclerAdapter(Activity activity, final Context context, Vector list, boolean showUpdatedTime,
                                          Handler handler, OnLoadMoreListener loadMoreListener, EmptyRecyclerView recyclerView) {

        this.context = new SoftReference<>(context);
        this.activityReference = new WeakReference<>(activity);
        this.clickListener = (View.OnClickListener) activity;
        this.handler = handler;
        this.cacheListener = (ICacheModifiedListener) activity;
        smallPadding = UiUtility.dpToPx(context, 5);
        largePadding = UiUtility.dpToPx(context, 10);

        // The stored "user_locale" preference falls back to the default language resource, and
        // only a case-insensitive match with the Dutch constant sets dutchLocale.
        String locale = SettingPreferencesUtility.INSTANCE.get(context).getString("user_locale",context.getString(R.string.default_lang));
        dutchLocale = locale != null ? locale.equalsIgnoreCase(Constants.LANGUAGE_DUTCH) : false;
        // Copies the elements, so later changes to the caller's vector do not show until setData
        // is called. A null list throws here.
        this.docsList.addAll(list);
        this.showUpdatedTime = showUpdatedTime;
        LayoutInflater mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.loadMoreListener = loadMoreListener;
        this.recyclerView = recyclerView;
        // A value other than -1 selects the far_/fas_ glyph resources in processView instead of
        // the older fa_ ones.
        this.fontAwesomeEnabled = ConfigurationCache.fontAwesomeIconStyle != -1;
        this.smallPadding = UiUtility.dpToPx(context, 5);
        this.largePadding = UiUtility.dpToPx(context, 10);
        String locale1 = SettingPreferencesUtility.INSTANCE.get(context).getString("user_locale",context.getString(R.string.default_lang));
        this.dutchLocale = locale1 != null ? locale1.equalsIgnoreCase(Constants.LANGUAGE_DUTCH) : false;
        layoutManager = (LinearLayoutManager) this.recyclerView.getLayoutManager();
    }

    /**
     * Replaces the rows in place and ignores a null list. It does not notify the RecyclerView, so
     * the caller must call notifyDataSetChanged. After a filter has run, the vector cleared here
     * is the filter's result vector.
     */
    public void setData(Vector list) {
        if (list != null) {
            if (docsList == null) {
                docsList = new Vector<>();
            }
            docsList.clear();
            docsList.addAll(list);
            Log.d("ADVACNCED DOCS ADAPTER", "______________________________docs list updated SIZE CHANGED:" + docsList.size());
        }
    }

    /**
     * Load-more trigger. It fires only when the footer is attached, the list is not empty and the
     * footer is the last visible item. For example, with 20 docs the footer sits at position 20,
     * and onLoadMore runs once findLastVisibleItemPosition returns 20.
     */
    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        super.onViewAttachedToWindow(holder);
        if (holder instanceof FooterHolder) {
            if (recyclerView != null && !docsList.isEmpty() && layoutManager.findLastVisibleItemPosition() == holder.getAdapterPosition() && loadMoreListener != null)
            {
                loadMoreListener.onLoadMore();
            }
        }
    }

    /**
     * Type 1 is a document row and type 2 the footer. The footer takes the slot one past the last
     * doc, so with 10 docs and the footer on, position 10 is type 2.
     */
    @Override
    public int getItemViewType(int position) {
        if (footerVisible && position == docsList.size())
            return 2;
        return 1;
    }

    /**
     * Any type other than 1 is inflated as the footer.
     */
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new DocViewHolder(LayoutInflater.from(context.get()).inflate(R.layout.docs_item_basic, parent, false));
        }
        else
            return new FooterHolder(LayoutInflater.from(context.get()).inflate(R.layout.old_feeds_footer_layout, parent, false));
    }

    /**
     * Caches the row's child views. The file_path view is not cached and is looked up on each
     * bind.
     */
    static class DocViewHolder extends RecyclerView.ViewHolder {
        TextView titleText;
        TextView dateText;
        ProgressBar downloadProgress;
        TextView sizeText;
        ImageView pinIcon;
        ImageView downloadIcon;
        SimpleDraweeView profileImage;
        LinearLayout updateProgressView;
        TextView updateButton, saveOfflineText, autoDeleteText, visibilityText, teamText;
        TextAwesome folderIcon;
       CheckBox selectCheckBox;
       ImageView moreActionButton;

        DocViewHolder(View itemView) {
            super(itemView);
            titleText = itemView.findViewById(R.id.msg_txt);
            dateText = itemView.findViewById(R.id.date_txt);
            downloadProgress = itemView.findViewById(R.id.download_progress_bar);
            sizeText = itemView.findViewById(R.id.size_txt);
            pinIcon = itemView.findViewById(R.id.pin_it_img);
            downloadIcon = itemView.findViewById(R.id.download_img);
            profileImage = itemView.findViewById(R.id.profile_img);
            folderIcon = itemView.findViewById(R.id.folder_img);
            updateProgressView = itemView.findViewById(R.id.file_update_progress_view);
            updateButton = itemView.findViewById(R.id.file_update_btn);
            saveOfflineText = itemView.findViewById(R.id.save_offline_txt);
            selectCheckBox = itemView.findViewById(R.id.checkBox);
            moreActionButton = itemView.findViewById(R.id.more_action);
            visibilityText = itemView.findViewById(R.id.visibiltyItem);
            teamText = itemView.findViewById(R.id.team);
            autoDeleteText = itemView.findViewById(R.id.autoDelete);
        }
    }


    @SuppressLint("RecyclerView")
    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, @SuppressLint("RecyclerView") int position) {

        // Footer rows need no binding because FooterHolder sets its text on creation.
        if (holder.getItemViewType() == 1) {
            final AdvancedDocument ad = docsList.get(position);
            DocViewHolder mHolder = (DocViewHolder) holder;

            // Known top-level folders get localized titles. Some are matched by name, comparing
            // both the English literal and the localized string, and the others by fixed id. Any
            // other folder shows its own name.
            if (ad.isFolder) {
                MFolder folder1 = (MFolder) ad;
                if (folder1.name.equalsIgnoreCase("Offline Files")) {
                    setTextOrHide(mHolder.titleText, context.get().getString(R.string.str_offline_file));
                }else if (folder1.name.equalsIgnoreCase("My Drive") || folder1.name.equalsIgnoreCase(context.get().getString(R.string.str_my_drive))) {
                    setTextOrHide(mHolder.titleText, context.get().getString(R.string.str_my_drive));
                } else if (folder1.id.equalsIgnoreCase("PROJECT")) {
                    // Non-Dutch adds a space, Dutch lowercases and joins. With ProjectSingularName
                    // "Team" and str_files "Files", the result is "Team Files" or "Teamfiles". The
                    // GROUP branch below also adds an "s" before the files word in Dutch.
                    setTextOrHide(mHolder.titleText, ConfigurationCache.ProjectSingularName + (dutchLocale ? context.get().getString(R.string.str_files).toLowerCase() : (" " + context.get().getString(R.string.str_files))));
                } else if (folder1.id.equalsIgnoreCase("GROUP")) {
                    setTextOrHide(mHolder.titleText, ConfigurationCache.GroupSingularName + (dutchLocale ? ("s" + context.get().getString(R.string.str_files).toLowerCase()) : (" " + context.get().getString(R.string.str_files))));
                } else if (folder1.id.equalsIgnoreCase("OPPORTUNITY")) {
                    setTextOrHide(mHolder.titleText, context.get().getString(R.string.str_opportunity) + " " + context.get().getString(R.string.str_files));
                } else if (folder1.id.equalsIgnoreCase("DEPARTMENT")) {
                    setTextOrHide(mHolder.titleText, ConfigurationCache.DepartmentSingularName + (dutchLocale ? context.get().getString(R.string.str_files).toLowerCase() : (" " + context.get().getString(R.string.str_files))));
                } else if (folder1.id.equalsIgnoreCase("RECENT")) {
                    setTextOrHide(mHolder.titleText, context.get().getString(R.string.str_recent_drive));
                } else if (folder1.id.equalsIgnoreCase("SHARED")) {
                    setTextOrHide(mHolder.titleText, context.get().getString(R.string.str_share_drive));
                } else if (folder1.name.equalsIgnoreCase("Network Drive") || folder1.name.equalsIgnoreCase(context.get().getString(R.string.str_network_drive))) {
                    setTextOrHide(mHolder.titleText, context.get().getString(R.string.str_network_drive));
                } else if (folder1.id.equalsIgnoreCase("PINNED")) {
                    setTextOrHide(mHolder.titleText, context.get().getString(R.string.str_pin_drive));
                } else if (folder1.id.equalsIgnoreCase("REPORTS_FOLDER_NAME")) {
                    setTextOrHide(mHolder.titleText, context.get().getString(R.string.str_report_drive));
                } else
                    setTextOrHide(mHolder.titleText, ad.name);


                if (showUpdatedTime) {
                    setModifiedText(mHolder.dateText, ad.updatedAt);
                }else
                    mHolder.dateText.setVisibility(View.GONE);

                // A folder row has no size, download progress, offline label or extra-info lines,
                // so all are hidden because the holder may be recycled from a file row.
                mHolder.sizeText.setVisibility(View.GONE);
                mHolder.updateProgressView.setVisibility(View.GONE);
                mHolder.saveOfflineText.setVisibility(View.GONE);

                mHolder.autoDeleteText.setVisibility(View.GONE);
                mHolder.visibilityText.setVisibility(View.GONE);
                mHolder.teamText.setVisibility(View.GONE);

                // The path line and update button are hidden for folders only outside the
                // saved-docs list.
                if(!savedDocsList) {
                    mHolder.itemView.findViewById(R.id.file_path).setVisibility(View.GONE);
                    mHolder.updateButton.setVisibility(View.GONE);
                }

            } else {
                MFile mfile = (MFile) docsList.get(position);
                setTextOrHide(mHolder.titleText, mfile.name);
                if (showUpdatedTime) {
                    setModifiedText(mHolder.dateText, mfile.updatedAt);
                } else
                    mHolder.dateText.setVisibility(View.GONE);
                // A null size string hides the label. Otherwise a trailing comma separates it from
                // the date text beside it.
                String fileSize = FileUtility.getFileSize(mfile.size);
                if (fileSize != null) {
                    mHolder.sizeText.setText(fileSize + ",");
                    mHolder.sizeText.setVisibility(View.VISIBLE);
                } else {
                    mHolder.sizeText.setVisibility(View.GONE);
                }
                final int status = mfile.fileDownloadStatus;
                // Saved-docs rows check whether a newer version exists. The file is matched by id
                // against DocsCache.tempSavedDocuments, and the stored version comes from
                // SavedDocsTables. If the stored version is empty or equal, the update progress is
                // hidden and reset to 0. Otherwise setupDownloadButton offers the update.
                if (savedDocsList) {
                    mHolder.saveOfflineText.setVisibility(View.GONE);
                    View updatePrgressView = mHolder.updateProgressView;
                    TextView updateButton = mHolder.updateButton;
                    AdvancedDocument docs = docsList.get(position);
                    if(!docs.isFolder) {
                        updatePrgressView.setVisibility(View.GONE);
                        updateButton.setVisibility(View.GONE);
                        MFile sdoc = (MFile) docs;
                        // Linear, case-insensitive id search that stops at the first match.
                        for (int i = 0; i< DocsCache.tempSavedDocuments.size(); i++) {
                            if (sdoc.id.equalsIgnoreCase(((MFile) DocsCache.tempSavedDocuments.get(i)).id)) {
                                MFile tempDoc = (MFile) DocsCache.tempSavedDocuments.get(i);
                                if(tempDoc != null) {
                                    // The database is read while holding Cache.lock. A fresh
                                    // connection is opened and then closed in finally on every
                                    // bind of a matching row.
                                    synchronized (Cache.lock) {
                                        SQLiteDatabase db = null;
                                        try {
                                            db = new DBManager((Context) activityReference.get()).getReadableDatabase();
                                            String masterFileVersion = SavedDocsTables.getFileVersionNumber(db, sdoc.id);
                                        if(masterFileVersion.length() == 0 || tempDoc.versionNumber.equalsIgnoreCase(masterFileVersion)){
                                            updatePrgressView.findViewById(R.id.file_update_progress_view).setVisibility(View.GONE);
                                            ProgressBar progress = updatePrgressView.findViewById(R.id.file_update_progress_view).findViewById(R.id.progress_bar);
                                            progress.setProgress(0);
                                        }else {
                                            // Gives the temp copy the row's parent folder before
                                            // it is handed to the download button.
                                            tempDoc.parentDocID = sdoc.parentDocID;
                                            setupDownloadButton(tempDoc, updatePrgressView, updateButton);
                                        }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        } finally {
                                            if (db != null) {
                                                db.close();
                                            }
                                        }
                                    }
                                }
                                break;
                            }
                        }
                    }
                    // Shows the folder breadcrumb only when the parent folder is in
                    // masterDocsList. For example, a file in "Q3" whose parent is "Reports", which
                    // sits under "0", shows "Reports ► Q3".
                    MFolder pfolder = (MFolder) DocsCache.masterDocsList.get(ad.parentDocID);
                    if(pfolder != null) {
                        View row = mHolder.itemView;
                        ArrayList pathList = new ArrayList();
                        pathList = buildFolderPath(pfolder, pathList);
                        String path = TextUtils.join(" ► ", pathList);
                        ((EllipsizeTextView)row.findViewById(R.id.file_path)).setText(path);
                        row.findViewById(R.id.file_path).setVisibility(View.VISIBLE);
                    }
                }else {
                // Status 1 is what onDownloadStarted sets. The progress row is tagged with the
                // file's viewId and registered with TransactionQManager so the running task can
                // update it.
                if (status == 1) {
                    mHolder.updateProgressView.setVisibility(View.VISIBLE);
                    mHolder.updateProgressView.setTag(mfile.viewId);
                    TransactionQManager.getInstance().setDownloadProgressView(
                            mfile, mfile.task, mHolder.updateProgressView);
                    if(mfile.isSavedOnly){
                        mHolder.saveOfflineText.setVisibility(View.VISIBLE);
                    }else {
                        mHolder.saveOfflineText.setVisibility(View.GONE);
                    }
                }else{
                    mHolder.updateProgressView.setVisibility(View.GONE);
                    mHolder.saveOfflineText.setVisibility(View.GONE);
                }
                    mHolder.itemView.findViewById(R.id.file_path).setVisibility(View.GONE);
                }
                // Each extra line is shown only for a non-null, non-empty value, formatted through
                // its string resource. An empty value hides the line so it does not keep text from
                // a recycled row.
                if (showExtraInfo) {
                    if (mfile.autoDeleteFileDate != null && !mfile.autoDeleteFileDate.isEmpty()) {
                        mHolder.autoDeleteText.setText(String.format(context.get().getString(R.string.str_auto_delete_on), mfile.autoDeleteFileDate));
                        mHolder.autoDeleteText.setVisibility(View.VISIBLE);
                    } else {
                        mHolder.autoDeleteText.setVisibility(View.GONE);
                    }
                    if (mfile.visibility != null && !mfile.visibility.isEmpty()) {
                        mHolder.visibilityText.setText(String.format(context.get().getString(R.string.str_visibilty), mfile.visibility));
                        mHolder.visibilityText.setVisibility(View.VISIBLE);
                    } else {
                        mHolder.visibilityText.setVisibility(View.GONE);
                    }
                    if (mfile.conversationName != null && !mfile.conversationName.isEmpty()) {
                        mHolder.teamText.setText(String.format(context.get().getString(R.string.str_team_co), mfile.conversationName));
                        mHolder.teamText.setVisibility(View.VISIBLE);
                    } else {
                        mHolder.teamText.setVisibility(View.GONE);
                    }
                } else {
                    mHolder.autoDeleteText.setVisibility(View.GONE);
                    mHolder.visibilityText.setVisibility(View.GONE);
                    mHolder.teamText.setVisibility(View.GONE);
                }
            }


            // Files with a negative id that are not at the root are local uploads.
            // Short-circuiting skips folders, whose ids may be words such as "RECENT". File ids
            // must parse as integers, or NumberFormatException is thrown.
            if (!ad.parentDocID.equalsIgnoreCase("0")
                    && !ad.isFolder
                    && Integer.parseInt(ad.id) < 0) {
                //in case of pending/failed to upload files
                mHolder.itemView.setBackgroundResource(0);
                MFile mfile = (MFile) ad;
                // Status 0 (pending) shows the upload progress and removes the row's click handler
                // so the item cannot be opened. Status 3 (failed) restores the click handler and
                // the more-action button. Any other status hides both.
                int status = getUploadStatusFromMaster(mfile);

                if (status == 0) {
                    //pending
                    mHolder.updateProgressView.setVisibility(View.VISIBLE);
                    mHolder.updateProgressView.setTag(mfile.viewId);
                    TransactionQManager.getInstance().setProgressView(
                            ad, mfile.task, mHolder.updateProgressView);
                    mHolder.saveOfflineText.setVisibility(View.GONE);
                    View row = mHolder.itemView;
                    row.findViewById(R.id.feeds_list_item_id).setOnClickListener(null);
                } else {
                    mHolder.updateProgressView.setVisibility(View.GONE);
                }
                if (status == 3) {
                    //failed
                    mHolder.moreActionButton.setVisibility(View.VISIBLE);
                    mHolder.itemView.setBackgroundResource(R.drawable.custom_selector);
                    View row = mHolder.itemView;
                    row.findViewById(R.id.feeds_list_item_id).setOnClickListener(clickListener);
                } else {
                    mHolder.moreActionButton.setVisibility(View.GONE);
                }
            } else {
                //All normal doc items tasks
                mHolder.moreActionButton.setVisibility(View.VISIBLE);
                View row = mHolder.itemView;
                row.findViewById(R.id.feeds_list_item_id).setOnClickListener(clickListener);
                mHolder.itemView.setBackgroundResource(R.drawable.custom_selector);
                mHolder.downloadProgress.setVisibility(View.GONE);
            }

            // Pin markers are hidden in the share flow and inside the pinned folder itself, where
            // every item is pinned.
            if (!shareFlow && !currentDocID.equalsIgnoreCase("PINNED")) {
                if (ad.isPinned)
                    mHolder.pinIcon.setVisibility(View.VISIBLE);
                else
                    mHolder.pinIcon.setVisibility(View.GONE);
            } else {
                mHolder.pinIcon.setVisibility(View.GONE);
            }

            mHolder.downloadIcon.setVisibility(View.GONE);
            processView(mHolder.profileImage, mHolder.folderIcon, ad);

            // Sets the more-action and long-press wiring by location. Items below the root get
            // both. Root files get the more-action button only. Root folders get the button, date
            // and size only while the last published search text is longer than 2 characters, so
            // "rep" qualifies and "re" does not. Otherwise root folders hide them.
            if (!ad.parentDocID.equalsIgnoreCase("0")) {
                mHolder.moreActionButton.setOnClickListener(clickListener);
                mHolder.itemView.setOnLongClickListener(new DocLongClickListener(this, position));
            } else if ((ad.parentDocID.equalsIgnoreCase("0")) && !ad.isFolder) {
                mHolder.moreActionButton.setOnClickListener(clickListener);
                mHolder.moreActionButton.setVisibility(View.VISIBLE);
            } else if ((ad.parentDocID.equalsIgnoreCase("0")) && ad.isFolder && (filter != null && filter.oldConstraint.length() > 2)) {
                    mHolder.dateText.setVisibility(View.VISIBLE);
                    mHolder.sizeText.setVisibility(View.VISIBLE);
                    mHolder.moreActionButton.setVisibility(View.VISIBLE);
                    mHolder.moreActionButton.setOnClickListener(clickListener);
            } else if ((ad.parentDocID.equalsIgnoreCase("0")) && ad.isFolder) {
                mHolder.dateText.setVisibility(View.GONE);
                mHolder.sizeText.setVisibility(View.GONE);
                mHolder.moreActionButton.setVisibility(View.GONE);
            } else {
                if (!shareFlow) {
                    mHolder.moreActionButton.setVisibility(View.GONE);
                    mHolder.itemView.setOnLongClickListener(null);
                }
            }

            // The click listener reads this tag to find which row's menu was tapped.
            mHolder.moreActionButton.setTag(position);


            // In multi-select mode the checkbox reflects DocsCache.tempSelection by doc id. Row
            // taps go to a MultiActionClickListener3 built with this document and holder.
            if (selectionMode) {
                mHolder.selectCheckBox.setVisibility(View.VISIBLE);
                mHolder.dateText.setVisibility(View.GONE);
                if (DocsCache.tempSelection.containsKey(ad.id)) {
                    mHolder.selectCheckBox.setChecked(true);
                } else {
                    mHolder.selectCheckBox.setChecked(false);
                }
                View row = mHolder.itemView;
                row.findViewById(R.id.feeds_list_item_id).setOnClickListener(new MultiActionClickListener3(ad, mHolder, 0));
            } else if (shareFlow) {

                MModel obj = DocsCache.tempSelectionObj;
                if (obj != null && obj.id.equalsIgnoreCase(ad.id))
                    mHolder.selectCheckBox.setChecked(true);
                else
                    mHolder.selectCheckBox.setChecked(false);

                mHolder.profileImage.setVisibility(View.GONE);
                mHolder.folderIcon.setVisibility(View.GONE);

                mHolder.selectCheckBox.setVisibility(View.VISIBLE);
                mHolder.dateText.setVisibility(View.GONE);
                mHolder.selectCheckBox.setTag(ad.id);
                mHolder.selectCheckBox.setOnClickListener(clickListener);
            } else {
                mHolder.selectCheckBox.setVisibility(View.GONE);
            }

            // Chooses the more-action icon. Negative-id files always show the failure icon with
            // large padding. Otherwise the row at selectedPosition shows the active arrow and the
            // others the plain arrow. The share flow always uses the right arrow.
            if (!shareFlow) {
                if (selectedPosition == position) {
                    if (!ad.isFolder) {
                        if (Integer.parseInt(ad.id) < 0) {
                            mHolder.moreActionButton.setImageDrawable(ContextCompat.getDrawable(context.get(), R.drawable.failure));
                            mHolder.moreActionButton.setPadding(largePadding, largePadding, largePadding, largePadding);
                        } else {
                            mHolder.moreActionButton.setImageDrawable(ContextCompat.getDrawable(context.get(), R.drawable.down_arrow_active));
                            mHolder.moreActionButton.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
                        }
                    } else {
                        mHolder.moreActionButton.setImageDrawable(ContextCompat.getDrawable(context.get(), R.drawable.down_arrow_active));
                        mHolder.moreActionButton.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
                    }
                } else {
                    if (!ad.isFolder) {
                        if (Integer.parseInt(ad.id) < 0) {
                            mHolder.moreActionButton.setImageDrawable(ContextCompat.getDrawable(context.get(), R.drawable.failure));
                            mHolder.moreActionButton.setPadding(largePadding, largePadding, largePadding, largePadding);
                        } else {
                            mHolder.moreActionButton.setImageDrawable(ContextCompat.getDrawable(context.get(), R.drawable.down_arrow));
                            mHolder.moreActionButton.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
                        }
                    } else {
                        mHolder.moreActionButton.setImageDrawable(ContextCompat.getDrawable(context.get(), R.drawable.down_arrow));
                        mHolder.moreActionButton.setPadding(smallPadding, smallPadding, smallPadding, smallPadding);
                    }
                }
            } else {
                mHolder.moreActionButton.setImageDrawable(ContextCompat.getDrawable(context.get(), R.drawable.right_drawer_arrow));
                mHolder.moreActionButton.setPadding(largePadding, largePadding, largePadding, largePadding);
            }

            View row = mHolder.itemView;
            // The clickListener uses this tag to map a row tap back to its position in docsList.
            row.findViewById(R.id.feeds_list_item_id).setTag(position);
        }
    }

    /**
     * The progress view passed in is itself the view with id file_update_progress_view, so the
     * lookup returns it. An already-downloaded copy ends with the progress row shown and the
     * button hidden, and an undownloaded one shows the button instead.
     */
    private void setupDownloadButton(final MFile file, final View updatePrgressView, TextView updateButton) {
        updatePrgressView.setVisibility(View.GONE);
        if (file.isDownloaded) {
            updateButton.setVisibility(View.GONE);
            updatePrgressView.findViewById(R.id.file_update_progress_view).setVisibility(View.VISIBLE);
        }else {
            updateButton.setVisibility(View.VISIBLE);
            updatePrgressView.findViewById(R.id.file_update_progress_view).setVisibility(View.GONE);
        }
        // The button is given the adapter, both views and the temp file, so a tap can start the
        // update download and report back through this listener.
        updateButton.setOnClickListener(new DocDownloadClickListener(this, updateButton, updatePrgressView, file));
    }

    /**
     * Recursively puts each folder's name at the front of the list, walking parentDocID links
     * through masterDocsList. It stops at a null or empty parent, a parent of "0", or a parent
     * missing from the cache. A folder whose own id is "0" shows the files label instead of its
     * name. The parent links must not loop, or the recursion never ends.
     */
    private ArrayList buildFolderPath(MFolder query, ArrayList path){
        String name = query.name;
        path.add(0, query.id.equals("0")? context.get().getString(R.string.str_files) : name);
        if (query.parentDocID == null || query.parentDocID.isEmpty()) {
            return path;
        }
        if (query.parentDocID.equals("0")) {
            return path;
        } else {
            MFolder parentFolder = (MFolder) DocsCache.masterDocsList
                    .get(query.parentDocID);
            if (parentFolder != null) {
                return buildFolderPath(parentFolder, path);
            }
        }
        return path;
    }

    /**
     * updatedAt must be epoch milliseconds as a decimal string. A null or blank value shows the
     * current time, and a non-numeric value throws NumberFormatException. The text reads as the
     * "modified" label, a space and the formatted time.
     */
    private void setModifiedText(TextView dateText, String updatedAt) {
        if (dateText != null) {
            dateText.setVisibility(View.VISIBLE);
            long time = System.currentTimeMillis();
            if(updatedAt != null && updatedAt.trim().length() > 0){
                time = Long.parseLong(updatedAt);
            }
            StringBuilder builder = new StringBuilder();
            builder.append(context.get().getString(R.string.str_modified))
                    .append(" ")
                    .append(TimeUtility.formatTime(time));
            dateText.setText(builder.toString());
        }
    }

    /**
     * Whitespace-only text counts as empty, and the view is hidden.
     */
    private void setTextOrHide(TextView textView, String text) {
        if (text != null && text.trim().length() > 0) {
            textView.setVisibility(View.VISIBLE);
            textView.setText(text);
        } else
            textView.setVisibility(View.GONE);
    }

    /**
     * Folders get a font glyph chosen by fixed id or known name. The checks run in order, so the
     * first match wins. An "ADF" folderRel gets the trash glyph, and a folder matching none of
     * them falls back to the folder drawable. Files get a preview image or an icon based on their
     * extension. Any exception is printed and the row keeps whatever it shows.
     */
    public void processView(SimpleDraweeView profileImage, TextAwesome folderIcon, AdvancedDocument ad) {
        // Stored before the null check, so even a call with null views replaces the reference.
        imageViewReference = new SoftReference<>(profileImage);
        if (profileImage == null || folderIcon == null) return;
        try {
            if (ad.isFolder) {
                profileImage.setVisibility(View.GONE);
                folderIcon.setVisibility(View.VISIBLE);
                MFolder mf = (MFolder) ad;
                if (mf.folderRel != null) {
                    if (mf.id.equalsIgnoreCase("RECENT")) {
                        if(fontAwesomeEnabled)
                            folderIcon.setText(R.string.far_fa_clock);
                        else
                            folderIcon.setText(R.string.fa_clock_o);
                    } else if (mf.id.equalsIgnoreCase("SHARED")) {
                        folderIcon.setText(R.string.fa_share_alt);
                    } else if (mf.name.equalsIgnoreCase("My Drive") || mf.name.equalsIgnoreCase(context.get().getString(R.string.str_my_drive))) {
                        if(fontAwesomeEnabled)
                            folderIcon.setText(R.string.far_fa_user);
                        else
                            folderIcon.setText(R.string.fa_user_o);
                    } else if (mf.name.equalsIgnoreCase("Network Drive") || mf.name.equalsIgnoreCase(context.get().getString(R.string.str_network_drive))) {
                        folderIcon.setText(R.string.fa_building);
                    } else if (mf.id.equalsIgnoreCase("Offline Files")) {
                        if(fontAwesomeEnabled)
                            folderIcon.setText(R.string.far_fa_cloud_download_alt);
                        else
                        folderIcon.setText(R.string.fa_cloud_download);
                    } else if (mf.id.equalsIgnoreCase("GROUP")) {
                        folderIcon.setText(R.string.fa_users);
                    } else if (mf.id.equalsIgnoreCase("OPPORTUNITY")) {
                        if(fontAwesomeEnabled)
                            folderIcon.setText(R.string.far_fa_handshake);
                        else
                            folderIcon.setText(R.string.fa_handshake_o);
                    } else if (mf.id.equalsIgnoreCase("DEPARTMENT")) {
                        if(fontAwesomeEnabled)
                            folderIcon.setText(R.string.fas_fa_chart_pie);
                        else
                            folderIcon.setText(R.string.fa_pie_chart);
                    } else if (mf.id.equalsIgnoreCase("PROJECT")) {
                        folderIcon.setText(R.string.fa_briefcase);
                    } else if (mf.id.equalsIgnoreCase("PINNED")) {
                        if(fontAwesomeEnabled)
                            folderIcon.setText(R.string.fas_fa_thumbtack);
                        else
                            folderIcon.setText(R.string.fa_thumb_tack);
                    }
                    else if (mf.id.equalsIgnoreCase("REPORTS_FOLDER_NAME")) {
                        if(fontAwesomeEnabled)
                            folderIcon.setText(R.string.far_fa_chart_area);
                        else
                            folderIcon.setText(R.string.fa_area_chart);
                    }
                    else if (mf.folderRel.equalsIgnoreCase("ADF")) {
                        folderIcon.setText(R.string.far_fa_trash_alt);
                    }
                    else {
                        folderIcon.setVisibility(View.GONE);
                        profileImage.setVisibility(View.VISIBLE);
                        profileImage.getHierarchy().setPlaceholderImage(ContextCompat.getDrawable(context.get(), R.drawable.folder_icon));
                        // Setting an empty URI clears any image left from a recycled row so only
                        // the placeholder shows.
                        profileImage.setImageURI(Uri.EMPTY);
                    }
                }else if (mf.id.equalsIgnoreCase("Offline Files")) {
                    folderIcon.setText(R.string.fa_cloud_download);
                }
                else {
                    folderIcon.setVisibility(View.GONE);
                    profileImage.setVisibility(View.VISIBLE);
                    profileImage.getHierarchy().setPlaceholderImage(ContextCompat.getDrawable(context.get(), R.drawable.folder_icon));
                    profileImage.setImageURI(Uri.EMPTY);
                }
                return;

            }else {
                folderIcon.setVisibility(View.GONE);
                profileImage.setVisibility(View.VISIBLE);
                // Tagged with the raw preview URL before spaces are encoded below.
                profileImage.setTag(((MFile) ad).docPreviewUrl);

                String imgUrl = "";
                if (((MFile) ad).docPreviewUrl != null) {
                    // Encodes spaces as %20 and writes the result back to the MFile, so the model
                    // keeps the encoded URL.
                    imgUrl = ((MFile) ad).docPreviewUrl = ((MFile) ad).docPreviewUrl.replaceAll(" ", "%20");
                }

                // When images are not allowed, only the extension placeholder is set.
                if(!Utility.canShowImage(context.get())){
                    profileImage.getHierarchy().setPlaceholderImage(FileUtility.getImageForExtension(ad.name));
                }else if (imgUrl != null && !imgUrl.isEmpty() && FileUtility.isImageExtension(ad.name)) {
                    try {
                        int drawableIcon = FileUtility.getImageForExtension(ad.name);
                        profileImage.getHierarchy().setPlaceholderImage(context.get().getResources().getDrawable(drawableIcon));
                        profileImage.setImageURI(Uri.parse(imgUrl.replaceAll(" ", "%20")));
                    } catch (Exception e) {
                        int drawableIcon = FileUtility.getImageForExtension(ad.name);
                        profileImage.getHierarchy().setPlaceholderImage(context.get().getResources().getDrawable(drawableIcon));
                        profileImage.setImageURI(Uri.EMPTY);
                    }
                } else {
                    String ext = FileUtility.getExtentionOfFile(ad.name);
                    int drawableIcon = FileUtility.getImageForExtension(ad.name);
                    // Upgrades the generic file icon to the video icon when the content type
                    // starts with "video" or the extension is a video type. A file with content
                    // type "video/mp4" and an unknown extension therefore shows the video icon.
                    if((drawableIcon == R.drawable.d_file && ((MFile) ad).contentType != null
                            && ((MFile) ad).contentType.startsWith("video"))|| FileUtility.isVideo(ext)){
                        drawableIcon = R.drawable.d_video;
                    }
                    profileImage.getHierarchy().setPlaceholderImage(drawableIcon);
                    profileImage.setImageURI(Uri.EMPTY);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getItemCount() {
        // One extra slot for the footer when it is visible, so 10 docs report 11 items.
        return footerVisible ? docsList.size() + 1 : docsList.size();
    }

    /**
     * Does not notify the RecyclerView. The label says "fetching older" when no search is active
     * and "fetch more" while search text is present.
     */
    public void setFooter(boolean visible) {
        footerVisible = visible;
        if (footerText != null) {
            if (filter == null || filter.oldConstraint == null || filter.oldConstraint.length() == 0)
                footerText.setText(context.get().getString(R.string.fetching_older) + " " + context.get().getString(R.string.str_files));
            else
                footerText.setText(context.get().getString(R.string.fetch_more) + " " + context.get().getString(R.string.str_files));
        }
    }

    /**
     * Inner, non-static class, so it can write the adapter's footerText. The holder created last
     * becomes the one setFooter updates.
     */
    public class FooterHolder extends RecyclerView.ViewHolder {
        public FooterHolder(View itemView) {
            super(itemView);
            footerText = itemView.findViewById(R.id.old_feeds_id);
            if (filter == null || filter.oldConstraint == null || filter.oldConstraint.length() == 0)
                footerText.setText(context.get().getString(R.string.fetching_older) + " " + context.get().getString(R.string.str_files));
            else
                footerText.setText(context.get().getString(R.string.fetch_more) + " " + context.get().getString(R.string.str_files));
        }
    }

    @SuppressLint({"DefaultLocale", "CheckResult"})
    public class docsFilter extends Filter {
        // Kept across runs and read by publishResults to decide whether to ask the server.
        int resultCount = 0;
        // Text of the last published filter run, also read by bind and the footer to tell whether
        // a search is active.
        public CharSequence oldConstraint = "";

        @SuppressLint("CheckResult")
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            String srchWrd = "";
            if (constraint == null) {
                srchWrd = "";
            } else {
                srchWrd = constraint.toString().toLowerCase();
            }

            FilterResults results = new FilterResults();
            Vector filteredNameList = new Vector<>();
            // Empty or whitespace-only text returns a copy of every current row.
            if (!TextUtils.isEmpty(srchWrd.trim())) {
                if (!docsList.isEmpty()) {
                    int mysize = docsList.size();
                    for (int i = 0; i < mysize; i++) {
                        AdvancedDocument doc = docsList.get(i);
                        String[] names = doc.name.toLowerCase().split(" ");
                        for (String name : names) {
                            if (name.startsWith(srchWrd) || name.equalsIgnoreCase(srchWrd)) {
                                filteredNameList.add(doc);
                                break;
                            }
                        }

                    }
                }
                results.values = filteredNameList;
                results.count = filteredNameList.size();
            } else {
                filteredNameList.addAll(docsList);
                results.values = filteredNameList;
                results.count = docsList.size();
            }
            return results;
        }

        @SuppressLint("DefaultLocale")
        @SuppressWarnings("unchecked") //UNSAFE CASTING POSSIBLE
        @Override
        protected void publishResults(CharSequence constraint, FilterResults results) {

            if (results.values != null) {
                docsList = (Vector) results.values;
                resultCount = results.count;
                if (results.count == 0) {
                    footerVisible = false;
                }
            }
            notifyDataSetChanged();
            if (resultCount <= 2 && !currentDocID.equalsIgnoreCase("Offline Files")) {
                if (oldConstraint != null && (oldConstraint.length() > 0 || constraint.length() > 0) && !oldConstraint.toString().equalsIgnoreCase(constraint.toString())) {
                    int requestedID = 325;
                    RequestUtility.searchAdvancedDocsRequest(cacheListener, requestedID,
                            constraint.toString(), context.get(), currentDocID, shareFlow);
                    if (cacheListener instanceof DocsListView) {
                        ((DocsListView) cacheListener).headerBar.showProgressLoaderInUI();
                    }
                }
            }
            // Recorded after the comparison above so the next run compares against this text.
            oldConstraint = constraint;
        }
    }

    /**
     * Created on first use. Until then filter is null, and bind and setFooter treat that as no
     * active search.
     */
    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new docsFilter();
        }
        return filter;
    }

    /**
     * Ids are positions, so they change whenever rows are inserted, removed or filtered.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Returns -1 for a null file. Bind treats 0 as pending and 3 as failed.
     */
    public int getUploadStatusFromMaster(MFile file) {

        if (file != null) {


            return file.fileUploadStatus;
        } else {
            return -1;
        }
    }

    /**
     * Redraws every row so status changes on MFile objects show.
     */
    public void handleCancelUI() {
        notifyDataSetChanged();
    }


    public void setFileDownloadListener() {

        fileDownloadListener = this;
    }


    public void setIsShareFlow(boolean flowType) {

       shareFlow = flowType;
    }

    public ArrayList getTaskList() {

        return taskList;
    }

    public void setCurrentDocID(String currentDocID) {

        this.currentDocID = currentDocID;
    }

    /**
     * Turning this on replaces the static taskList with a new empty list, dropping entries that
     * any other adapter instance had added.
     */
    public void setIsSavedDocsList(boolean savedDocsList) {

        this.savedDocsList = savedDocsList;
        if(savedDocsList) {
            fileDownloadListener = this;
            taskList = new ArrayList();
        }
    }

    void setSelectionMode(boolean multiSelection) {

        selectionMode = multiSelection;
    }

    public void setSelectedPostion(int pos) {

        this.selectedPosition = pos;
    }

    public void setShowUpdatedTime(boolean showUpdatedTime) {
        this.showUpdatedTime = showUpdatedTime;
    }

    boolean isSelectionMode() {
        return selectionMode;
    }

    /**
     * Indexes the current, possibly filtered, rows. The footer position is out of range.
     */
    public AdvancedDocument getItemAt(int position) {
        return docsList.get(position);
    }

    /**
     * The task must be a ThreadTask whose transaction extraInfo is the MFile being downloaded, and
     * viewId must be an Integer. Status 1 makes the next bind attach the progress view to this
     * task.
     */
    @Override
    public void onDownloadStarted(Object task, Object viewId) {
        ThreadTask threadTask = (ThreadTask) task;
        MFile file = (MFile) threadTask.threadModel.getTransaction().extraInfo;
        file.viewId = (int) viewId;
        file.task = threadTask;
        file.fileDownloadStatus = 1;
        handleCancelUI();
    }

    /**
     * The status string is parsed as an integer, with null or empty giving -1. Status 2 moves the
     * file to the front of the RECENT folder's file list, unless that list is empty. For example,
     * [A, B, C] with B handled becomes [B, A, C], and a new file D gives [D, A, B, C].
     */
    @Override
    public void onFileHandled(Object tag, String status) {
        int newStatus = -1;
        if(status != null && !status.isEmpty()){
            newStatus = Integer.parseInt(status);
        }

        if (tag != null) {
            MFile file = (MFile) tag;
            file.fileDownloadStatus = newStatus;
            if(newStatus == 2){
               AdvancedDocument recentCache = DocsCache.masterDocsList.get("RECENT");
               if (recentCache != null) {
                   MFolder recentFolderCache = (MFolder) recentCache;
                   Vector targetFileList = recentFolderCache.files;
                   if(!targetFileList.isEmpty()) {
                       if (!targetFileList.contains(file)) {
                           targetFileList.add(0, file);
                       }else {
                           targetFileList.removeElement(file);
                           targetFileList.add(0, file);
                       }
                   }
               }
            }
            handleCancelUI();
        }
    }

    @Override
    public void OnDownloadCancel() {
        // Forwards the cancellation to the owning screen through its handler as what=2 with both
        // arguments -132.
        Message msg = handler.obtainMessage(2, -132
                , -132);
        handler.sendMessage(msg);
    }

    @Override
    public void onFileOpened() {
    }

    /**
     * errorCode must be non-null. Code "1003" sends the malformed-URL message to the handler, and
     * every code refreshes the rows.
     */
    @Override
    public void OnDownloadFailure(String errorCode) {
        if (errorCode.equals("1003")) {
            Message msg = handler.obtainMessage(-1, 0
                    , 0, context.get().getString(R.string.EXP_MALFORMED_URL));
            handler.sendMessage(msg);
        }
        handleCancelUI();
    }

    @Override
    public void OnDownloadSuccess() {
        notifyDataSetChanged();
    }

    /**
     * Turns the extra-info lines (auto-delete date, visibility, team) on or off at the next bind.
     */
    void setIsAdvancedFlow(boolean b) {
        this.showExtraInfo = b;
    }

    /**
     * Entries must be InlineDownloadFile objects whose document is an MModel. Only the first entry
     * with a case-insensitively equal id is removed. The loop stops right after the removal
     * because removing shifts the later entries and the cached size would then run past the end.
     */
    public static void removeDocFromTaskList( MFile fileRow) {
        int size = taskList.size();
        for(int i = 0; i< size;i++) {
            MModel document = (MModel) (((InlineDownloadFile) taskList.get(i)).getDocument());
            if (document.id.equalsIgnoreCase(fileRow.id)) {
                taskList.remove(i);
                break;
            }
        }
    }
}
