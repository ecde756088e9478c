/*
 * A bottom-sheet dialog fragment that shows a list of menu rows, headed by a plain HTML title or
 * by a header card for a document, a wiki or news post, or a note. Callers configure it through
 * the setters before it is shown. setMenuItems must run first, because it creates the adapter that
 * setupDialog attaches to the list. The click and checked-change listeners are captured by each
 * row's view holder when that holder is created. setupDialog builds the whole view once, picking
 * the header in the order title, document, post, note, and hooks the sheet so that hiding it
 * dismisses the fragment.
 */
package com.ms.engage.widget;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.view.SimpleDraweeView;
import com.google.android.material.bottomsheet.BottomSheetBehavior;
import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Cache.Post;
import com.ms.engage.R;
import com.ms.engage.communication.TextBuilderUtils;
import com.ms.engage.model.MAMenuItem;
import com.ms.engage.model.NoteModel;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.List;

public class BottomSheetMenu extends BottomSheetDialogFragment {

    private RecyclerView recyclerView;
    /**
     * Raw list of MAMenuItem rows; the adapter reads it by position on every bind, so clearData
     * and notifyData both act on this same list.
     */
    public List menuItems;
    View.OnClickListener clickListener;
    String title;
    private MenuListAdapter adapter;
    /**
     * When true, setupDialog installs a show listener that forces the sheet fully expanded;
     * without it, showProgress never reveals the bar.
     */
    boolean stateExpanded;
    DialogInterface.OnDismissListener dismissListener;
    CompoundButton.OnCheckedChangeListener checkedChangeListener;
    List listCache;
    /**
     * Chooses the document subtitle: false shows only the immediate parent folder name, true shows
     * the full folder path built by showFilePath.
     */
    boolean savedDoc;
    private TextView titleView;
    AdvancedDocument document;
    Post post;
    NoteModel note;
    ProgressBar progressBar;
    /**
     * Set by showProgress and cleared by hideProgress; the bar is only made visible inside the
     * show listener.
     */
    boolean progressShown;

    public BottomSheetMenu() {

    }

    /**
     * Walks up the folder chain through DocsCache.masterDocsList, inserting each name at index 0
     * so the result runs from the top folder down to the given one. Recursion stops at an item
     * whose parent id is null, empty or "0", or whose parent is not cached. For example, folder B
     * with parent A, where A's parent id is "0", yields [A, B]. The item with id "0" is shown with
     * the localised files label instead of its name.
     */
    private ArrayList<String> collectFolderNames(AdvancedDocument folder, ArrayList<String> names) {

        String folderN = folder.name;

        if (folder.id.equals("0")) {
            folderN =  getContext().getString(R.string.str_files);
        }

        names.add(0, folderN);

        if (folder.parentDocID == null || ( folder.parentDocID != null && folder.parentDocID.isEmpty() ) || folder.parentDocID.equals("0")) {
            return names;
        } else {
            // The cached parent is cast to MFolder, so a non-folder entry under that id would
            // throw ClassCastException here.
            MFolder parentFolder = (MFolder) DocsCache.masterDocsList.get(folder.parentDocID);
            if(parentFolder != null){
                return collectFolderNames(parentFolder, names);
            }
        }
        return names;
    }

    /**
     * Empties the shared list in place without notifying the adapter; follow with notifyData to
     * refresh the rows.
     */
    public void clearData() {
        menuItems.clear();
    }

    /**
     * The null check covers calls before setupDialog has inflated the bar; clearing progressShown
     * also keeps a later show listener from revealing it.
     */
    public void hideProgress() {
        progressShown = false;
        if(progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    /**
     * Needs setMenuItems to have run, since the adapter is only created there.
     */
    public void notifyData() {
        adapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UiUtility.dpToPx(getContext(), 25f);
        UiUtility.dpToPx(getContext(), 10f);
    }

    /**
     * Reports the fragment's destruction to the caller's dismiss listener, passing whatever dialog
     * is current at that point.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (dismissListener != null) {
            dismissListener.onDismiss(getDialog());
        }
    }

    public void setDismissListener(DialogInterface.OnDismissListener dismissListener) {
        this.dismissListener = dismissListener;
    }

    public void setDocument(AdvancedDocument document) {
        this.document = document;
    }

    public void setIsSavedDoc(boolean savedDoc) {
        this.savedDoc = savedDoc;
    }

    public void setListener(View.OnClickListener clickListener) {
        this.clickListener = clickListener;
    }

    /**
     * Creates a fresh adapter over the given list; the RecyclerView only receives the adapter in
     * setupDialog, so this must be called before the dialog is built.
     */
    public void setMenuItems(List menuItems) {
        this.menuItems = menuItems;
        this.listCache = listCache;
        adapter = new MenuListAdapter();
    }

    public void setNote(NoteModel note) {
        this.note = note;
    }

    public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    public void setPost(Post post) {
        this.post = post;
    }

    public void setStateExpanded(boolean stateExpanded) {
        this.stateExpanded = stateExpanded;
    }

    /**
     * A non-empty title takes priority over any document, post or note header in setupDialog.
     */
    public void setTittle(String tittle) {
        this.title = tittle;
    }

    /**
     * Inflates the sheet layout and fills the header. A non-empty title is rendered from HTML;
     * otherwise a document, post or note fills the doc_title_layout card with a name, a subtitle
     * and an icon. The method then attaches the list, installs the state callback, rounds and
     * insets the sheet, and optionally arranges expansion on show.
     */
    @Override
    public void setupDialog(Dialog dialog, int style) {
        super.setupDialog(dialog, style);
        View contentView = View.inflate(getContext(), R.layout.bottom_sheet_dialog, null);
        recyclerView = contentView.findViewById(R.id.bottom_sheet_list);
        titleView = contentView.findViewById(R.id.bottom_sheet_tittle);
        progressBar = contentView.findViewById(R.id.progress_view);

        if ((title != null) && (!title.isEmpty())) {
            titleView.setText(KUtility.INSTANCE.fromHtml(title));
            titleView.setVisibility(View.VISIBLE);
        }else if(document != null) {
            // DOCUMENT ITEM

            titleView.setVisibility(View.GONE);
            contentView.findViewById(R.id.doc_title_layout).setVisibility(View.VISIBLE);
            TextView fileName = contentView.findViewById(R.id.file_name_view);
            fileName.setText(document.name);
            String subtittle = "";
            if(!savedDoc) {
                // A parent id of "0" is the top level and is shown with the localised files label;
                // a parent missing from the cache falls back to the same label.
                if(document.parentDocID.equalsIgnoreCase("0")){
                    subtittle = getString(R.string.str_files);
                } else {
                    if(DocsCache.masterDocsList.get(document.parentDocID) != null)
                        subtittle = UiUtility.getFolderName(DocsCache.masterDocsList.get(document.parentDocID), getContext());
                    else
                        subtittle = getContext().getString(R.string.str_files);
                }
            } else {
                // For saved documents the path starts from the cached parent; if the parent is not
                // cached, it starts from the document itself, so the path then ends with the
                // document's own name.
                subtittle = showFilePath(DocsCache.masterDocsList.get(document.parentDocID) != null ? DocsCache.masterDocsList.get(document.parentDocID) : document);
            }
            TextView fileParentName = contentView.findViewById(R.id.file_parent_name_view);
            fileParentName.setText(subtittle);
            SimpleDraweeView fileIcon=(SimpleDraweeView)contentView.findViewById(R.id.profile_img);

            // Folders use the folder placeholder with an empty URI, so no image is fetched for
            // them.
            if(document.isFolder){
                fileIcon.setImageURI(Uri.EMPTY);
                GenericDraweeHierarchy hierarchy=fileIcon.getHierarchy();
                hierarchy.setPlaceholderImage(R.drawable.folder_icon);

            }else {
                fileIcon.setImageURI(Uri.EMPTY);

                String imageUrl="";
                // The tag keeps the preview URL as received; the space-encoded form is then
                // written back into the document object itself.
                fileIcon.setTag(((MFile)document).docPreviewUrl);
                if(((MFile)document).docPreviewUrl != null) {
                    ((MFile)document).docPreviewUrl = ((MFile)document).docPreviewUrl.replaceAll(" ", "%20");
                    imageUrl = ((MFile)document).docPreviewUrl;
                }
                // When images may not be shown, only the extension-based placeholder is used.
                if(!Utility.canShowImage(getContext())){
                    GenericDraweeHierarchy hierarchy = fileIcon.getHierarchy();
                    hierarchy.setPlaceholderImage(FileUtility.getImageForExtension(document.name));
                    fileIcon.setImageURI(Uri.EMPTY);
                }else {
                    // Only a file with an image extension and a non-empty preview URL loads a
                    // remote preview; any exception while building the request falls back to the
                    // placeholder with no image.
                    if ((imageUrl != null) && (!imageUrl.isEmpty()) && FileUtility.isImageExtension(document.name)) {
                        try {
                            int placeHolder = FileUtility.getImageForExtension(document.name);
                            GenericDraweeHierarchy hierarchy = fileIcon.getHierarchy();
                            hierarchy.setPlaceholderImage(getContext().getResources().getDrawable(placeHolder));
                            fileIcon.setImageURI(Uri.parse(imageUrl.replaceAll(" ", "%20")));
                        } catch (Exception e) {
                            int placeHolder = FileUtility.getImageForExtension(document.name);
                            GenericDraweeHierarchy hierarchy = fileIcon.getHierarchy();
                            hierarchy.setPlaceholderImage(getContext().getResources().getDrawable(placeHolder));
                            fileIcon.setImageURI(Uri.EMPTY);
                        }
                    } else {

                        String fileExt = FileUtility.getExtentionOfFile(document.name);
                        int placeHolder = FileUtility.getImageForExtension(document.name);

                        // A generic file icon becomes the video icon when the content type starts
                        // with "video"; failing that, a video file extension also selects it.
                        if (placeHolder == R.drawable.d_file && ((MFile)document).contentType != null && ((MFile)document).contentType.startsWith("video")) {
                            placeHolder = R.drawable.d_video;
                        } else if (FileUtility.isVideo(fileExt)) {
                            placeHolder = R.drawable.d_video;
                        }
                        GenericDraweeHierarchy hierarchy = fileIcon.getHierarchy();
                        hierarchy.setPlaceholderImage(placeHolder);
                        fileIcon.setImageURI(Uri.EMPTY);

                    }
                }
            }

        } else if (post != null) {
            //  WIKIS & NEWS ITEM
            titleView.setVisibility(View.GONE);
            contentView.findViewById(R.id.doc_title_layout).setVisibility(View.VISIBLE);
            ((TextView) contentView.findViewById(R.id.file_name_view)).setText(post.name);
            // updatedAt is parsed as a long timestamp, so a non-numeric value throws
            // NumberFormatException here.
            String subtittle = getString(R.string.str_modified) + " " + TimeUtility.formatActiveAtTime(Long.parseLong(post.updatedAt), false);
            // A count of exactly 1 uses the singular resource and any other non-zero count the
            // plural; for example, 3 gives "3 " followed by the subwikis text.
            if(post.children_count != 0){
                contentView.findViewById(R.id.dot_txt).setVisibility(View.VISIBLE);
                String childTxt = "";
                if(post.children_count == 1)
                    childTxt = TextBuilderUtils.appendResourceString(getContext(), R.string.subwiki, new StringBuilder().append(post.children_count).append(" "));
                else
                    childTxt = TextBuilderUtils.appendResourceString(getContext(), R.string.subwikis, new StringBuilder().append(post.children_count).append(" "));

                ((TextView) contentView.findViewById(R.id.sub_wiki_count)).setVisibility(View.VISIBLE);
                ((TextView) contentView.findViewById(R.id.sub_wiki_count)).setText(childTxt);
            }

            TextView file_parent_name_view = contentView.findViewById(R.id.file_parent_name_view);
            file_parent_name_view.setText(subtittle);
            SimpleDraweeView fileIcon = contentView.findViewById(R.id.profile_img);
            // Type 3 posts get the wiki icon; every other type gets the news icon tinted dark
            // grey.
            if (post.type == 3) {
                fileIcon.getHierarchy().setPlaceholderImage(R.drawable.wikis_icon);
            } else {
                fileIcon.getHierarchy().setPlaceholderImage(R.drawable.company_news);
                fileIcon.getDrawable().setColorFilter(new PorterDuffColorFilter(getResources().getColor(R.color.gray_holo_dark), PorterDuff.Mode.SRC_ATOP));
            }

            fileIcon.setImageURI(Uri.EMPTY);

        } else if (note != null) {
            titleView.setVisibility(View.GONE);
            contentView.findViewById(R.id.doc_title_layout).setVisibility(View.VISIBLE);
            ((TextView) contentView.findViewById(R.id.file_name_view)).setText(note.getTitle());

            String subtittle = "";
            // Editors and owners, matched case-insensitively, see when and by whom the note was
            // last updated; other roles see only the display name of their role.
            if(note.getUser_role().equalsIgnoreCase(Constants.EDITOR) || note.getUser_role().equalsIgnoreCase(Constants.OWNER)){
                subtittle = String.format(getContext().getString(R.string.per_by_owner), TimeUtility.formatActiveAtTime(Long.parseLong(note.getUpdatedAt()),false), note.getLast_updated_by_user_name());
            } else {
                String role = KUtility.INSTANCE.getUiNameOfRole(note.getUser_role(), getContext());
                subtittle = role;
            }

                TextView fileParentName = contentView.findViewById(R.id.file_parent_name_view);
            fileParentName.setText(subtittle);
            SimpleDraweeView fileIcon = contentView.findViewById(R.id.profile_img);
            fileIcon.setImageResource(R.drawable.notes_preview);
        }

        // The adapter attached here is whichever one setMenuItems created last; with no prior call
        // it is null and the list stays empty.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
        recyclerView.setAdapter(adapter);
        dialog.setContentView(contentView);
        // After setContentView, the content's parent is the sheet container inside a
        // CoordinatorLayout, and its layout params carry the BottomSheetBehavior.
        CoordinatorLayout.LayoutParams layoutParams =
                (CoordinatorLayout.LayoutParams) ((View) contentView.getParent()).getLayoutParams();
        CoordinatorLayout.Behavior behavior = layoutParams.getBehavior();
        if (behavior != null && behavior instanceof BottomSheetBehavior) {
            ((BottomSheetBehavior) behavior).setBottomSheetCallback(bottomSheetCallback);
        }

        ((View) contentView.getParent()).setBackgroundResource(R.drawable.round_rect_white);

        // Insets the sheet by 10dp on the sides and top and by 50dp at the bottom.
        int defaultChatPadding = UiUtility.dpToPx(getContext(), 10f);
        layoutParams.setMargins(defaultChatPadding, defaultChatPadding, defaultChatPadding, UiUtility.dpToPx(getContext(), 50f));

        // expand the sheet once it is shown
        if (stateExpanded) {
            // The sheet view only exists once the dialog is shown, so expansion and the deferred
            // progress bar are applied in this listener.
            dialog.setOnShowListener(new DialogInterface.OnShowListener() {
                @Override
                public void onShow(DialogInterface d) {
                    FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
                    BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
                    behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
                    if(progressShown && progressBar != null){
                        progressBar.setVisibility(View.VISIBLE);
                    }
                }
            });
        }
    }

    /**
     * Dismisses the fragment when the sheet reaches the hidden state, so a swiped-away sheet does
     * not leave an empty dialog behind.
     */
    private BottomSheetBehavior.BottomSheetCallback bottomSheetCallback =
            new BottomSheetBehavior.BottomSheetCallback() {

                @Override
                public void onStateChanged(@NonNull View bottomSheet, int newState) {
                    if (newState == BottomSheetBehavior.STATE_HIDDEN) {
                        dismiss();
                    }
                }

                @Override
                public void onSlide(@NonNull View bottomSheet, float slideOffset) {
                }
            };

    /**
     * Applies the same expansion as the show listener to a dialog that is already shown; the sheet
     * view lookup needs the dialog's content to exist.
     */
    public void showExpanded(Dialog dialog) {
        FrameLayout bottomSheet = (FrameLayout) dialog.findViewById(com.google.android.material.R.id.design_bottom_sheet);
        BottomSheetBehavior behavior = BottomSheetBehavior.from(bottomSheet);
        behavior.setState(BottomSheetBehavior.STATE_EXPANDED);
    }

    /**
     * Joins the top-first folder names with a " ► " separator; for example, [A, B] becomes "A ►
     * B".
     */
    public String showFilePath(AdvancedDocument selectedItem) {
        ArrayList<String> folderNamesList = collectFolderNames(selectedItem, new ArrayList<>());
        return TextUtils.join(" ► ", folderNamesList);
    }

    /**
     * Only records the request; the bar appears when an expanded sheet is shown, so calling this
     * after showing has no visible effect until hideProgress or a new show.
     */
    public void showProgress() {
        progressShown = true;
    }

    /**
     * Binds each MAMenuItem to a row and stores the item's code as a tag on the row, its title and
     * its switch, so the shared click and checked listeners can tell which item fired.
     */
    class MenuListAdapter extends RecyclerView.Adapter {

        @Override
        public int getItemCount() {
            return menuItems.size();
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            RecyclerView.ViewHolder viewHolder = holder;
            ((ViewHolder) viewHolder).titleText.setText(((MAMenuItem)menuItems.get(position)).getTittle());
            ((ViewHolder) viewHolder).titleText.setTag(((MAMenuItem)menuItems.get(position)).getCode());
            viewHolder.itemView.setTag(((MAMenuItem)menuItems.get(position)).getCode());

            if(((MAMenuItem)menuItems.get(position)).shouldShowSwitch()){
                ((ViewHolder) viewHolder).switchButton.setVisibility(View.VISIBLE);
                ((ViewHolder) viewHolder).switchButton.setTag(((MAMenuItem)menuItems.get(position)).getCode());
                ((ViewHolder) viewHolder).switchButton.setOnCheckedChangeListener(null);
                ((ViewHolder) viewHolder).switchButton.setChecked(((MAMenuItem)menuItems.get(position)).isSwitcheOn());
                ((ViewHolder) viewHolder).switchButton.setOnCheckedChangeListener(checkedChangeListener);
            } else {
                ((ViewHolder) viewHolder).switchButton.setVisibility(View.GONE);
            }

            // A colour of -1 means no override; the row then reverts to the default colours
            // captured in its holder, which a recycled row needs after showing a coloured item.
            if(((MAMenuItem)menuItems.get(position)).getColor() != -1){
                ((ViewHolder) viewHolder).titleText.setTextColor(ContextCompat.getColor(getContext(), ((MAMenuItem)menuItems.get(position)).getColor()));
            } else {
                ((ViewHolder) viewHolder).titleText.setTextColor(((ViewHolder) viewHolder).defaultTextColors);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            return new ViewHolder(LayoutInflater.from(getContext())
                    .inflate(R.layout.bottom_sheet_item, parent, false));
        }

        /**
         * Captures the title's original text colours before any binding changes them and wires the
         * caller's listeners once per holder; a click listener set after holders exist is not
         * picked up by them.
         */
        public class ViewHolder extends RecyclerView.ViewHolder {

            TextView titleText;
            SwitchCompat switchButton;
            ColorStateList defaultTextColors;

            public ViewHolder(View itemView) {
                super(itemView);
                titleText = itemView.findViewById(R.id.menuTitle);
                defaultTextColors = titleText.getTextColors();
                switchButton = itemView.findViewById(R.id.switch_btn);
                switchButton.setOnCheckedChangeListener(checkedChangeListener);
                itemView.setOnClickListener(clickListener);
            }
        }

    }
}
