/*
 * Shows the media gallery as a paged two-column list, backed by one shared list of
 * MediaGalleryItem objects. It must be hosted by a MediaGalleryListActivity, whose project id,
 * link mode, filters and sort order steer every request. Requests for page 1 (onResume, onRefresh)
 * and later pages (onLoadMore) go out through RequestUtility. Their results arrive in handleUI,
 * which copies the matching Cache list (link, project or main) into the adapter. The row menu and
 * row taps lead to pin, copy link, share, comments, info, access history and delete, or to a
 * viewer picked by media type. A delete stores pendingPosition until its response arrives.
 */
package com.ms.engage.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.RecentCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.model.MediaGalleryItem;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.exoplyer2.StreamingView;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Map;

/**
 * Acts as the list's click, pull-to-refresh and load-more listener, so the adapter and the swipe
 * layout call back into this one instance.
 */
public class MediaGalleryListFragment extends Fragment
        implements View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    public static final String                          TAG = MediaGalleryListFragment.class.getName();
    EmptyRecyclerView            mediaGalleryList;
    MediaGalleryAdapter          adapter;
    LinearLayout                 progressLayout;
    SwipeRefreshLayout           swipeRefreshLayout;
    /**
     * Backs the adapter: refreshAdapter hands this same list to the adapter, and updateItems
     * refills it in place, so its size also gives the paging position used by onLoadMore.
     */
    private ArrayList<MediaGalleryItem> items                 = new ArrayList<>();
    private TextView                   offlineEmptyTextView;
    /**
     * Set when a page request goes out and cleared when a list response arrives in handleUI;
     * onLoadMore and the -130 refresh message are skipped while it is true.
     */
    private boolean                    isLoading             = false;
    /**
     * Weak reference to this fragment, cast to each listener interface when wiring the adapter and
     * the swipe layout.
     */
    private WeakReference<? extends View.OnClickListener> fragmentRef;
    /**
     * Assigned in onCreate only when the host is a MediaGalleryListActivity; almost every method
     * dereferences it without a null check.
     */
    private MediaGalleryListActivity activity;
    // Filter header
    RelativeLayout filterHeader;
    TextView selectedFilterCount;
    TextView clearAllFilters;
    /**
     * Adapter position of the item whose delete is in flight, or -1 when none; set by the confirm
     * dialog and reset by the 368 and 563 responses.
     */
    private int    pendingPosition       = -1;

    /**
     * Static helper that shows the opening-file toast on the given fragment's host activity.
     */
    public static void showOpeningFileToast(@NonNull MediaGalleryListFragment obj) {
        MAToast.makeText(obj.activity, obj.getString(R.string.str_opening_file), Toast.LENGTH_SHORT);
    }

    /**
     * Hides the progress layout, then refreshes. A null or empty new list leaves the current items
     * in place, while a non-empty one replaces them. Example: with 5 items shown and a null cache
     * list, the 5 stay and the adapter is refreshed.
     */
    private void updateItems(ArrayList<MediaGalleryItem> tempItems) {
        progressLayout.setVisibility(View.GONE);

        if (items.isEmpty() && (tempItems == null || tempItems.isEmpty())) {
            refreshAdapter();
        } else {
            if (tempItems != null) {
                items.clear();
                items.addAll(tempItems);
            }
            refreshAdapter();
        }
    }

    /**
     * Link mode sends the raw and encoded filter extras to the temporary gallery request;
     * otherwise the activity builds the filter string. The progress layout appears only when
     * isShowLoading is true, as on the first load from onResume.
     */
    private void loadItems(int pageNo, boolean isShowLoading) {
        if (isShowLoading)
            progressLayout.setVisibility(View.VISIBLE);
        isLoading = true;

        if (activity.isFromLink) {
            RequestUtility.getTempMediaGalleryItems(this.activity, this.activity.projectId, this.activity.filtersExtra, this.activity.encodedFiltersExtra, this.activity.sortBy, pageNo);
        } else {
            String filterValues = activity.getFilterValuesForRequest();
            RequestUtility.getMediaGalleryItems(this.activity, this.activity.projectId, filterValues, this.activity.sortBy, pageNo, null);
        }
    }

    @NonNull
    public static MediaGalleryListFragment getInstance() {
        return new MediaGalleryListFragment();
    }

    /**
     * Sets up the appropriate layout manager based on the configured thumbnail style.
     * Style 0: Grid layout (2 columns), any other style: Staggered grid (2 columns)
     */
    private void setupLayoutManager() {
        // Style 0 gives uniform grid cells; any other value gives a staggered grid so cells of
        // different heights pack together.
        if (ConfigurationCache.mediaThumbnailStyle == 0) {
            GridLayoutManager gridLM = new GridLayoutManager(activity, 2);
            mediaGalleryList.setLayoutManager(gridLM);
        } else {
            StaggeredGridLayoutManager gridLM = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
            mediaGalleryList.setLayoutManager(gridLM);
        }
    }

    /**
     * Builds the adapter on first use, otherwise rebinds the same list and redraws everything; it
     * also updates the project flag, the join screen, the header bar options and the swipe
     * spinner.
     */
    private void refreshAdapter() {

        if (adapter == null) {
            adapter = new MediaGalleryAdapter(activity, items,
                    (OnLoadMoreListener) fragmentRef.get(), mediaGalleryList,
                    (View.OnClickListener) fragmentRef.get(),
                    (MediaGalleryListFragment) fragmentRef.get());
            setupLayoutManager();
            // On first creation any list of 200 or more passes true to setNoFooter, so 250 items
            // give true.
            if (items.size() >= 200) {
                adapter.setNoFooter(true);
            } else {
                adapter.setNoFooter(false);
            }
            mediaGalleryList.setAdapter(adapter);
        } else {
            int currentSize = items.size();
            // On later refreshes true is passed only for an exact multiple of 200. For example,
            // 400 gives true, while 250 or 199 give false.
            if (currentSize % 200 == 0 && currentSize >= 200) {
                adapter.setNoFooter(true);
            } else
                adapter.setNoFooter(false);
            adapter.setData(items);
            adapter.notifyDataSetChanged();
        }

        if (null != activity.projectId && !activity.projectId.isEmpty())
            adapter.setIsFromProject(true);
        // With an empty list inside a project the user is not a member of, the activity switches
        // to its join fragment.
        if (items.isEmpty() && activity.project != null && !activity.project.isMyGroup) {
            activity.setJointFragment();
        }
        // Header bar options are cleared only when the list is empty and the filter string is
        // non-null but empty; a null filter string or any items keep them shown.
        if (items.isEmpty() && activity.defaultValues != null && activity.defaultValues.isEmpty()) {
            activity.clearHeaderBarOptions();
        } else
            activity.showHeaderBarOptions();

        // Stops the pull-to-refresh spinner after every refresh, whether the data came from the
        // network or from the cache.
        swipeRefreshLayout.setRefreshing(false);
    }

    private void updateFilterHeader() {
        // The header stays hidden without active filters, and with filters it shows only when
        // isNewServer2 is set.
        if (activity.defaultValues == null || activity.defaultValues.isEmpty()) {
            filterHeader.setVisibility(View.GONE);
        } else {
            filterHeader.setVisibility(activity.isNewServer2 ? View.VISIBLE : View.GONE);
            // The project filter map is counted when a project id exists, otherwise the general
            // one; an empty map leaves the previous count text unchanged.
            if (activity.projectId != null) {
                if (Cache.teamSelectedFilterHashMap.size() > 0)
                    selectedFilterCount.setText(String.format(getString(R.string.str_filter_count), String.valueOf(Cache.teamSelectedFilterHashMap.size())));
            } else if (Cache.selectedFilterHashMap.size() > 0)
                selectedFilterCount.setText(String.format(getString(R.string.str_filter_count), String.valueOf(Cache.selectedFilterHashMap.size())));
        }
        // The listener is set again on every call, replacing the earlier one.
        clearAllFilters.setOnClickListener(view -> {
            // commit writes the empty filter JSON synchronously, so the stored preference is reset
            // before the refresh below rebuilds the request from it.
            activity.preferences.edit().putString("MediaFilter", activity.emptyFiltersJson).commit();
            if (activity.projectId != null) {
                Cache.teamSelectedFilterHashMap.clear();
            } else {
                Cache.selectedFilterHashMap.clear();
            }
            // An empty filter string makes the next updateFilterHeader hide the header and lets
            // refreshAdapter clear the header bar on an empty result.
            activity.defaultValues = "";
            activity.requestRefresh();
            activity.updateFilterButtonColor();
        });
    }

    /**
     * Opens the access history screen for the item, passing its id and the media gallery flag.
     */
    void openAccessHistory(@NonNull MediaGalleryItem item) {
        Intent  accessIntent = new Intent(activity, AccessHistoryScreen.class);
        activity.makeActivityPerfromed();
        accessIntent.putExtra("fromMediaGallery", true);
        accessIntent.putExtra("id", item.id);
        startActivity(accessIntent);
    }

    /**
     * Shows the clipboard toast only when the item has a non-empty link and Utility.copytext
     * reports success.
     */
    void copyLink(MediaGalleryItem item) {
        if (item.mlink != null && !item.mlink.isEmpty() && Utility.copytext(item.mlink, activity))
            MAToast.makeText(activity, getString(R.string.copy_to_clipboard), Toast.LENGTH_SHORT);
    }

    /**
     * Asks for confirmation before deleting; position is remembered only if the user presses OK,
     * so cancelling leaves pendingPosition at -1.
     */
    void confirmDelete(final int position, final @NonNull MediaGalleryItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        builder.setTitle(R.string.str_delete);
        builder.setMessage(R.string.delete_alert_are_you_sure_you);
        builder.setPositiveButton(getString(R.string.ok), (dialog, which) -> {
            dialog.dismiss();
            this.pendingPosition = position;
            // The progress dialog is tagged "1", the tag handleUI dismisses on every what == 1
            // message.
            ProgressDialogHandler.show(activity,getString(R.string.processing_str),true,false,"1");
            RequestUtility.sendDeleteFolderFileRequest(activity, item.id, false);
        });
        builder.setNegativeButton(getString(android.R.string.no), DialogDismissClickListener.FIRST);
        builder.setCancelable(true);
        Dialog dialog = builder.create();
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setCanceledOnTouchOutside(true);
        dialog.show();
    }

    /**
     * Handles messages for this screen. what == 1 carries a response code in arg2 and a status in
     * arg1, where the code treats 3 as success and 4 as failure with optional text in obj; what ==
     * 2 carries local events. Messages this fragment does not consume are passed on to the
     * activity.
     */
    public void handleUI(@NonNull Message msg) {

        if (swipeRefreshLayout != null)
            swipeRefreshLayout.setRefreshing(false);

        if (msg.what == 1) {
            ProgressDialogHandler.dismiss(activity,"1");
            switch (msg.arg2) {
                // Media gallery list responses
                case 562:
                // Any of these three list responses ends up resetting isLoading, whatever its
                // status.
                case 564:
                // Falls through from 562 and 564, so all three list responses share one handling
                // path.
                case 565:
                    // On failure the message text, if not blank, is toasted, and the adapter gets
                    // false for setNoFooter before redrawing.
                    if (msg.arg1 == 4) {
                        String msgText = (String) msg.obj;
                        if (msgText != null && msgText.trim().length() > 0) {
                            MAToast.makeText((Context) BaseActivity.baseIntsance.get(), msgText, Toast.LENGTH_SHORT);
                        }
                        if (adapter!=null) {
                            adapter.setNoFooter(false);
                            adapter.notifyDataSetChanged();
                        }
                        isLoading = false;
                    } else if (msg.arg1 == 3) {
                        this.activity.updateUniversalComposeOptions();

                        // Picks the same cache list that the current mode requested, so link,
                        // project and main results never mix in one view.
                        if (activity.isFromLink) {
                            updateItems(Cache.tempMediaGalleryItems);
                        } else if (activity.projectId != null && !activity.projectId.isEmpty()) {
                            updateItems(Cache.projectMediaGalleryItems);
                        } else {
                            updateItems(Cache.mainMediaGalleryItems);
                        }

                        updateFilterHeader();

                    }
                    isLoading = false;
                    break;

                // Delete folder / file response
                case 368:
                    // Only a successful delete removes the row; when the list becomes empty the
                    // header bar options are cleared too.
                    if (msg.arg1 == 3) {
                        if (pendingPosition != -1 && adapter != null) {
                            adapter.removeAndNotify(pendingPosition);
                            if (adapter.getItemCount() == 0)
                                activity.clearHeaderBarOptions();
                        }
                    }

                    // Cleared for any status, so a later response cannot act on a stale position.
                    pendingPosition = -1;
                    break;
                case 563:
                    // On failure the remembered row is redrawn.
                    if (msg.arg1 == 4) {
                        if (pendingPosition != -1 && adapter != null)
                            adapter.notifyItemChanged(pendingPosition);
                    }
                    pendingPosition = -1;
                    break;
            }
            // The activity also gets every what == 1 message, after this fragment has handled it.
            activity.superHandleUI(msg);
        } else if (msg.what == 2) {
            // -131 with a null or empty result list: a toast appears unless the empty text is
            // visible, and the adapter's loading state is turned off.
            if (msg.arg1 == -131) {
                ArrayList<?> arrResult = (ArrayList<?>) msg.obj;
                if (arrResult == null || arrResult.size() == 0) {
                    if (offlineEmptyTextView.findViewById(R.id.empty_text) != null) {
                        if (offlineEmptyTextView.findViewById(R.id.empty_text).getVisibility() != View.VISIBLE) {
                            MAToast.makeText((Context) BaseActivity.baseIntsance.get(), R.string.no_messages_avialable, Toast.LENGTH_SHORT);
                            adapter.setNoFooter(false);
                            adapter.notifyDataSetChanged();
                        }
                    }
                   adapter.setLoading(false);
                }
            } else if (msg.arg1 == -130) {
                // -130 starts a pull-to-refresh with the spinner shown, unless a page load is
                // still in progress.
                if (!isLoading) {
                    if (swipeRefreshLayout != null)
                        swipeRefreshLayout.setRefreshing(true);
                    onRefresh();
                }
            } else {
                if (activity != null)
                    activity.superHandleUI(msg);
            }
        }
    }

    /**
     * The row is redrawn right after the pin request is sent, without waiting for its response.
     */
    void pinItem(int position, @NonNull MediaGalleryItem item) {
        RequestUtility.sendPinGalleryItemRequest(activity, item, activity);
        adapter.notifyItemChanged(position);
    }

    /**
     * Binds the row position and item to a popup menu so the chosen action works on the tapped
     * row.
     */
    class MediaItemMenuListener implements PopupMenu.OnMenuItemClickListener {
        private int position;
        private MediaGalleryItem   item;

        MediaItemMenuListener(int position, MediaGalleryItem item) {
            this.position = position;
            this.item     = item;
        }
        /**
         * The menu parameter shadows the item field, so this.item is used for the media item. It
         * returns false after any handled action.
         */
        @Override
        public boolean onMenuItemClick(@NonNull MenuItem item) {
            if (item.getItemId() == R.id.pin_it) {
                pinItem(position, this.item);
            } else if (item.getItemId() == R.id.copy_link) {
                copyLink(this.item);
            } else if (item.getItemId() == R.id.share) {
                shareItem(this.item);
            } else if (item.getItemId() == R.id.comments) {
                openComments(this.item);
            } else if (item.getItemId() == R.id.info) {
                showInfo(this.item);
            } else if (item.getItemId() == R.id.access_history) {
                openAccessHistory(this.item);
            } else if (item.getItemId() == R.id.delete) {
                confirmDelete(position, this.item);
            }

            return false;
        }
    }
    /**
     * Opens the share screen for the item, passing its id and the media gallery flag.
     */
    void shareItem(@NonNull MediaGalleryItem item) {
        Intent intentShare = new Intent(activity, DocumentShareScreen.class);
        activity.makeActivityPerfromed();
        intentShare.putExtra("fromMediaGallery", true);
        intentShare.putExtra("id", item.id);
        startActivity(intentShare);
    }
    /**
     * Opens the comment list for the item's feed, passing its name as the title and the activity's
     * project id.
     */
    void openComments(@NonNull MediaGalleryItem item) {
        final Intent commentIntent = new Intent(activity, PostCommentListView.class);
        commentIntent.putExtra("feedId", item.feedID);
        commentIntent.putExtra("title", item.name);
        commentIntent.putExtra("isPostRefreshed", true);
        commentIntent.putExtra("projectId", activity.projectId);
        activity.makeActivityPerfromed();
        startActivity(commentIntent);
    }

    /**
     * Builds one key/value row per card attribute with a non-empty value. The dialog is shown only
     * when the item has at least one attribute.
     */
    void showInfo(MediaGalleryItem item) {
        AlertDialog.Builder builder = new AlertDialog.Builder(activity, R.style.AppCompatAlertDialogStyle);
        LayoutInflater      actinflater = getLayoutInflater();
        View                dialogView = actinflater.inflate(R.layout.media_gallery_info_layout, null);
        builder.setView(dialogView);
        AlertDialog dialog = builder.create();
        dialog.setTitle(R.string.info_str);
        if (item.cardAttributes != null && !item.cardAttributes.isEmpty()) {

            for (Map.Entry<String, String> entry : item.cardAttributes.entrySet()) {
                // Null or empty values are skipped, so an attribute with no value gets no blank
                // row.
                if (entry.getValue() == null || entry.getValue().isEmpty())
                    continue;
                View rowView = actinflater.inflate(R.layout.media_info_item_layout, null);
                ((TextView) rowView.findViewById(R.id.key)).setText(entry.getKey());
                ((TextView) rowView.findViewById(R.id.value)).setText(entry.getValue());
                ((LinearLayout) dialogView.findViewById(R.id.keyvalue_layout)).addView(rowView);
            }
            dialog.show();
        }
    }
    @Override
    public void onClick(@NonNull View v) {
        int i = v.getId();
        if (i == R.id.more_action_menu) {
            // Position and item are read from view tags stored under the pin_it and copy_link ids.
            int            position = (int) v.getTag(R.id.pin_it);
            final MediaGalleryItem item     = (MediaGalleryItem) v.getTag(R.id.copy_link);
            PopupMenu                         popup    = new PopupMenu(v.getContext(), v);
            popup.getMenuInflater().inflate(R.menu.media_list_menu, popup.getMenu());
            // A pinned item gets the unwatch title on its pin action.
            if (item.isPinned) {
                popup.getMenu().findItem(R.id.pin_it).setTitle(R.string.str_unwatch);
            }
            // Delete is removed only when the creator is known and differs from Engage.felixId; a
            // null creator id keeps it.
            if (item.creatorID != null && !item.creatorID.equals(Engage.felixId)) {
                popup.getMenu().removeItem(R.id.delete);
            }
            // Comments and info are offered only when the item has a feed id or card attributes,
            // matching what those actions need.
            if (item.feedID == null || item.feedID.isEmpty())
                popup.getMenu().removeItem(R.id.comments);
            if (item.cardAttributes == null || item.cardAttributes.isEmpty())
                popup.getMenu().removeItem(R.id.info);
            popup.setOnMenuItemClickListener(new MediaItemMenuListener(position, item));
            popup.show();
        } else if (i == R.id.media_item_container) {
            MediaGalleryItem item = (MediaGalleryItem) v.getTag();
            if (item != null) {
                // Every tapped item is added to the recently accessed media before opening.
                RecentCache.INSTANCE.getRecentlyAccessedMedia().add(item);
                if (item.type.equalsIgnoreCase("Image")) {
                    Intent intentImage = new Intent(activity, ImagePageViewerActivity.class);
                    intentImage.putExtra("fromMediaGallery", true);
                    intentImage.putExtra("mediaItemID", item.id);
                    activity.makeActivityPerfromed();
                    startActivity(intentImage);
                } else if (item.type.equalsIgnoreCase("Video") || item.type.equalsIgnoreCase("Audio")) {
                    Intent intentStreaming = new Intent(activity, StreamingView.class);
                    intentStreaming.putExtra("fromMediaGallery", true);
                    intentStreaming.putExtra("mediaItemID", item.id);
                    if (item.type.equalsIgnoreCase("Audio"))
                        intentStreaming.putExtra("isAudio", true);
                    intentStreaming.putExtra("url", item.downloadUrl);
                    intentStreaming.putExtra("content_type", item.contentType);
                    intentStreaming.putExtra("file_name", item.name);
                    activity.makeActivityPerfromed();
                    startActivity(intentStreaming);
                } else {
                    try {
                        // Adds the lower-cased type as an extension when the name has no dot. For
                        // example, name "report" and type "PDF" give "report.pdf", while "a.txt"
                        // stays unchanged.
                        String fileName = item.name + (item.name.contains(".") ? "" : ("." + item.type.toLowerCase()));
                        String downloadUrl = item.downloadUrl;
                        String attachmentID = item.id;
                        if ((downloadUrl != null) && (downloadUrl.trim().length() > 0)) {
                            // A file counts as downloaded only when it exists locally and the item
                            // is not flagged as a new version.
                            item.isDownloaded = FileUtility.isFileExistsLocally(activity, fileName) && !item.isNewVersion;
                            if (!item.isDownloaded) {
                                Intent intent = new Intent(activity, AttachmentDownloadView.class);
                                intent.putExtra("doc_id", attachmentID);
                                intent.putExtra("FROM_LINK", true);
                                startActivity(intent);
                            } else {
                                // The temp folder is cleared and a RunnableDispatcher with code 3
                                // is posted before the stored file is opened.
                                FileUtility.deleteTempFolderRecursive(new File(getResources().getString(R.string.sdcard_docs_temp_path) + "/temp"));
                                activity.mHandler.post(new RunnableDispatcher(this,3));
                                FileUtility.openAttachmentFromStore(attachmentID, fileName, downloadUrl, activity, activity.mHandler, item.contentType);
                            }
                        } else
                            MAToast.makeText(activity, "Attachment URL is not valid", Toast.LENGTH_SHORT);
                    } catch (Exception e) {
                        // Any exception while opening the file is only printed, so the tap does
                        // nothing visible.
                        e.printStackTrace();
                    }
                }
            }
        }
    }

    @Override
    public void onCreate(@NonNull Bundle savedInstanceState) {
        // The weak reference is created before anything else, since onCreateView and
        // refreshAdapter cast it to listener types.
        fragmentRef = new WeakReference<>(this);
        super.onCreate(savedInstanceState);
        // Starts every new instance with an empty list and no load in progress.
        items = new ArrayList<>();
        isLoading = false;
        if (getActivity() instanceof MediaGalleryListActivity) {
            activity = (MediaGalleryListActivity) getActivity();
        }
    }

    @NonNull
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @NonNull ViewGroup container, @NonNull Bundle savedInstanceState) {
        // Looks up all views, wires pull-to-refresh and scrolling to this fragment, and sets the
        // empty view shown when the list has no rows.
        View rootView = inflater.inflate(R.layout.media_gallery_fragment, container, false);
        mediaGalleryList = rootView.findViewById(R.id.media_gallery_list);
        progressLayout = rootView.findViewById(R.id.progress_large);
        offlineEmptyTextView      = rootView.findViewById(R.id.offline_empty_text_view);
        filterHeader = rootView.findViewById(R.id.filterHeader);
        selectedFilterCount = rootView.findViewById(R.id.selectedFilterCount);
        clearAllFilters = rootView.findViewById(R.id.clearAllFilters);
        swipeRefreshLayout = rootView.findViewById(R.id.swipeRefreshLayout);
        swipeRefreshLayout.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) fragmentRef.get());
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, getActivity());
        offlineEmptyTextView.setText(R.string.str_no_media);

        // The layout manager is set here and again when the adapter is first created.
        setupLayoutManager();
        if (null != swipeRefreshLayout) {
            swipeRefreshLayout.setEnabled(true);
            mediaGalleryList.addOnScrollListener(new MediaGalleryScrollListener(this));
        }

        this.updateFilterHeader();

        mediaGalleryList.setEmptyView(rootView.findViewById(R.id.offline_empty_list_layout));
        return rootView;
    }

    /**
     * Asks for the next page of 200. Size 0 gives page 1, and 200 or 400 give pages 2 or 3. A
     * partial page adds one more, so 150 gives page 2.
     */
    @Override
    public void onLoadMore() {
        if (!isLoading) {
            int size = items.size();
            int pageSize = 200;
            int pageNo  = size / pageSize + 1;
            if ((size % pageSize) != 0)
                pageNo = pageNo + 1;
            loadItems(pageNo, false);
        }
    }

    /**
     * Always reloads page 1 in the current mode without showing the progress layout or setting
     * isLoading.
     */
    @Override
    public void onRefresh() {
        if (activity.isFromLink) {
            RequestUtility.getTempMediaGalleryItems(this.activity, this.activity.projectId, this.activity.filtersExtra, this.activity.encodedFiltersExtra, this.activity.sortBy, 1);
        } else {
            String filterValues = activity.getFilterValuesForRequest();
            RequestUtility.getMediaGalleryItems(this.activity, this.activity.projectId, filterValues, this.activity.sortBy, 1, null);
        }
    }

    /**
     * Reuses the cached list for the current mode when it has items. Otherwise it loads page 1
     * with the progress layout, as long as no load is running or the screen was opened from a post
     * notification.
     */
    @Override
    public void onResume() {
        super.onResume();
        boolean cacheAvailable;
        if (activity.isFromLink) {
            cacheAvailable = Cache.tempMediaGalleryItems != null && Cache.tempMediaGalleryItems.size() > 0;
        } else if (activity.projectId != null && !activity.projectId.isEmpty()) {
            cacheAvailable = Cache.projectMediaGalleryItems != null && Cache.projectMediaGalleryItems.size() > 0;
        } else {
            cacheAvailable = Cache.mainMediaGalleryItems != null && Cache.mainMediaGalleryItems.size() > 0;
        }

        if (!cacheAvailable && (!isLoading || Cache.isFromPostNotification)) {
            loadItems(1, true);
        } else {
            if (activity.isFromLink) {
                updateItems(Cache.tempMediaGalleryItems);
            } else if (activity.projectId != null && !activity.projectId.isEmpty()) {
                updateItems(Cache.projectMediaGalleryItems);
            } else {
                updateItems(Cache.mainMediaGalleryItems);
            }
        }

        updateFilterHeader();
    }
}
