/*
 * Shows one advanced task read-only, switches it into an editor, or builds a new task, and sends
 * the result to the server. onCreate and onServiceStartCompleted read the launch extras and call
 * callOnCreate, which either loads a cached task and runs hideOptionalLayouts, setData and
 * setupReadonlyView in that order, or makes a local placeholder task and an editable form. Pickers
 * started with startActivityForResult return through onActivityResult, and server replies return
 * through cacheModified, which branches on the request type. saveTask reads most values back from
 * the views and their tags, plus the fields that hold the chosen priority, type, assignees and
 * reviewers. Several static caches are shared with other screens, among them
 * Cache.selectedHashTagsForCompose, Cache.SELECTED_ATTACHMENT_COUNT and TaskCache.master.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Animatable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatDialog;
import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.BaseControllerListener;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.datetimepicker.SlideDateTimeListener;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.ui.hashtag.fragment.HashTagChooserFragment;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Date;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MModel;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.Toast;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.Reviewer;
import com.ms.engage.Cache.Task;
import com.ms.engage.datetimepicker.SlideDateTimePicker;
import com.ms.engage.model.HashtagModel;
import com.ms.engage.model.TaskMileStone;
import com.ms.engage.model.Transaction;
import com.ms.engage.upload.MAUploadModelQManager;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.menudrawer.MenuDrawer;
import com.nostra13.universalimageloader.cache.memory.impl.WeakMemoryCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.decode.BaseImageDecoder;
import java.util.Calendar;
import java.util.Collection;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;

/**
 * The class keeps raw Vector, ArrayList and Map types throughout, and casts each element where it
 * is read.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class AdvancedTaskDetails extends EngageBaseActivity {
    // Has the same value as the literal action 2 that onActivityResult handles as a project pick.
    public static final int PROJECTS = 2;
    // Has the same value as the request code 3 that starts the milestone picker, which
    // onActivityResult also exempts from clearing project members.
    public static final int PROJECT_TASK_MILESTONE = 3;
    // Static, so the value outlives this activity. It is set to true when a create request is
    // queued, when a delete request is sent, and when an edit reply arrives. It is never reset to
    // false here.
    public static boolean isChanged;
    private View rootView;
    // Created on the first attachment by queueAttachmentUpload or addAttachments and reused for
    // every later one. While it is null, the deleted-attachment handling in setupAttachment does
    // nothing.
    private MAUploadModel uploadModel;
    // Rebuilt each time the type dialog opens. It holds "Not Specified" followed by the keys of
    // TaskCache.taskTypeList.
    Vector items;
    // This field and responsibleContainer are bound in hideOptionalLayouts. That method must run
    // before any set*ClickListeners or create*List call touches them.
    private ViewGroup reviewerContainer;
    private ViewGroup responsibleContainer;
    private Dialog appListDialog;
    private NestedScrollView scrollView;
    private LinearLayout contentLayout;
    private MAToolBar toolBar;
    private PopupWindow popupWindow;
    // The type dialog fills this with the display names of the task types, with "Not Specified" at
    // index 0. The name the user last saw is looked up in it to choose the preselected row.
    Vector reviewerList;
    // Set by buildResponsibleNames to the vector it was given. saveTask takes the assignee ids
    // from it and skips the "-1" unassigned placeholder.
    Vector assignees;
    // buildReviewerNames sets this to the reviewer vector. saveTask sends it as the reviewer list
    // on create and turns its ids into the reviewer parameter on edit.
    private Vector milestoneList;
    private ViewGroup projectContainer;
    // The server task being viewed or edited. It stays null while a new task is being created, and
    // many branches test that null to tell the two cases apart.
    private AdvancedTask task;
    private AdvancedTask savedTask;
    // A weak reference to this activity. Almost every listener, dialog and request below gets the
    // activity by casting contextRef.get(), so it must be set first thing in onCreate.
    WeakReference contextRef;
    private Dialog optionDialog;
    // For a new task this is the id from createLocalTask. Each new Attachment is tagged with it
    // through taskID.
    private String taskId = "";
    // True when Utility.isLatestServer returns 1. When it is true, every colleague or member
    // picker is started with action 1, and onActivityResult accepts action 1 for both request
    // codes.
    private boolean isInitialized;
    private Dialog confirmDialog;
    // False in read-only mode. It becomes true only in setupEditMode, and a discard or a back
    // press turns it false again.
    private boolean isEditable = false;
    private String notSpecifiedLabel = "Not Specified";
    private ArrayList responsibleIds = new ArrayList<>();
    private ArrayList reviewerIds = new ArrayList<>();
    // Set by the text watcher, by the date listener, by estimate changes and by each picker
    // result. While it is true, the back key and the home key show the discard dialog instead of
    // closing.
    boolean hasUnsavedChanges = false;
    // An empty string or "-1" both mean the task has no project. loadProject, the pickers,
    // validateUploadAccess and saveTask all read this value.
    private String projectId = "";
    private String projectName;
    private boolean isProjectTask;
    // responsibleNames and reviewerNames hold the comma-joined names shown in the rows. On edit,
    // saveTask compares them with the snapshots currentAssigneeIds and currentDueDate to decide
    // refreshRequired.
    String responsibleNames = "";
    String reviewerNames = "";
    // True while a task opened from a link is still being fetched. While it is true,
    // updateHeaderBar shows no Save button. Every reply reaching cacheModified sets it back to
    // false.
    private boolean isFromTaskList = false;
    // Sent back to the caller as the "refreshRequired" extra of the result intent when the
    // activity finishes.
    private boolean refreshRequired = false;
    private String taskTitle = "";
    private String taskNotes = "";
    private String taskPriority = "";
    private String taskStatus = "";
    private boolean isLinkedTask = false;
    // Set from the reply to the project member request. It is false when fewer than 500 members
    // came back, and it is passed to the picker as "isFooter".
    private boolean hasMoreMembers = false;
    private final ArrayList removedAttachments = new ArrayList<>();
    // The merged and time-sorted list that setupAttachmentGallery draws. Gallery views carry their
    // index in this list as a tag, so this list and the drawn rows must be rebuilt together.
    private final ArrayList attachmentItems = new ArrayList<>();
    private String hashTagText = "";

    // Opens the member picker of the current project. When the cached member list is empty, it
    // first requests up to 500 members with request type 112, and cacheModified calls this method
    // again with the original action once they arrive. It returns quietly when the project is not
    // in the cache.
    private void openProjectMembersList(int action) {
        Log.d("AdvancedTaskDetails", "openProjectMembersList - start");
        MATeamsCache.getInstance();

        Project myrecord = MATeamsCache.getProject(this.projectId);

        if (myrecord == null) {
            return;
        }

        // onActivityResult clears the project's members after most picker results, so the next
        // call here usually fetches them again.
        Vector projectMemberList = Cache.getProjectMembers(myrecord);

        if (projectMemberList == null || projectMemberList.size() == 0) {

            // fetch the associate colleagues from server
            ProgressDialogHandler.show((FragmentActivity) contextRef.get(), getString(R.string.processing_str), true, false, "1");
            // The number 112 is the request type that cacheModified matches. The action travels
            // with the request and comes back as "original" in extraInfo.
            RequestUtility.sendTeamMembersRequest((ICacheModifiedListener) contextRef.get(), "500", "0", myrecord, 112, action);
        } else {
            Intent intent = new Intent(getApplicationContext(), AddCoworkerScreen.class);

            ArrayList myactualIdList = getColleagueIdList(action);
            Log.d("AdvancedTaskDetails", "gotResponse(): projectMemeberList :: " + myactualIdList);

            // onActivityResult only accepts action 0 while isInitialized is false, so an
            // initialized setup must send action 1 instead.
            if (this.isInitialized) {
                intent.putExtra("action", 1);
            } else {
                intent.putExtra("action", action);
            }
            // The ids already chosen for this role: allColleagueIds for responsible (action 0) and
            // cachedColleagueIds for reviewers (action 1).
            intent.putStringArrayListExtra("colleague_id_list", myactualIdList);
            intent.putExtra("list_type", 1);
            intent.putExtra("projectId", this.projectId);
            intent.putExtra("isFooter", this.hasMoreMembers);
            intent.putExtra("canServerSearch", true);
            isActivityPerformed = true;
            // The request code equals the action, 0 for responsible and 1 for reviewers.
            // onActivityResult uses that code to decide which row the returned ids fill.
            startActivityForResult(intent, action);
        }
    }

    // The static counterpart of openProjectMembersList for tasks with no project. It picks from
    // all colleagues and does nothing until MAColleaguesCache.allColleagues has been loaded.
    static void openColleaguesList(AdvancedTaskDetails details, int action) {
        MAColleaguesCache.getInstance();

        if (MAColleaguesCache.allColleagues == null) {
            return;
        }

        Intent intent = new Intent(details.getApplicationContext(), AddCoworkerScreen.class);
        ArrayList myactualIdList = details.getColleagueIdList(action);

        // With isInitialized set, both roles use list_type 0 and action 1. Otherwise the
        // responsible picker uses list_type 3 and reviewers use list_type 0, and action carries
        // the role.
        if (details.isInitialized) {
            intent.putExtra("action", 1);
            if (action == 0) {
                intent.putExtra("list_title", details.getString(R.string.select_responsible_header));
            } else {
                intent.putExtra("list_title", details.getString(R.string.select_reviewers_header));
            }

            intent.putExtra("list_type", 0);

        } else {
            intent.putExtra("action", action);
            if (action == 0) {
                intent.putExtra("list_type", 3);
                intent.putExtra("list_title", details.getString(R.string.select_responsible_header));
            } else {
                intent.putExtra("list_type", 0);
                intent.putExtra("list_title", details.getString(R.string.select_reviewers_header));
            }
        }
        intent.putExtra("canServerSearch", true);
        intent.putExtra("fromTask", true);
        intent.putStringArrayListExtra("colleague_id_list", myactualIdList);

        details.isActivityPerformed = true;
        // As with the project picker, the request code is the role: 0 for responsible and 1 for
        // reviewers.
        details.startActivityForResult(intent, action);
    }

    // Starts the recorder with request code 208. onActivityResult takes only the first item of its
    // "updated_list" and passes it to addAttachment.
    private void openAudioRecorder() {
        Intent intent = new Intent((Context) contextRef.get(), AudioRecordingForAttachment.class);
        intent.putExtra("convId", "");
        intent.putExtra("isChat", false);
        intent.putExtra("defaultMessage", "");
        intent.putExtra("fromCompose", true);
        isActivityPerformed = true;
        startActivityForResult(intent, 208);
    }

    // Entered from the "Edit" option of the more-options popup. When getAppType returns 1 and the
    // task is a project task, editing is refused with a dialog whose two buttons go to the applist
    // branches of onClick. Otherwise the form becomes editable and its header is rebuilt.
    static void setupEditMode(AdvancedTaskDetails details) {
        boolean editBlocked = false;
        if (EngageApp.getAppType() == 1) {
            if (details.task.isProject) {
                editBlocked = true;
            }
        }
        if (editBlocked) {
            // The dialog is kept in appListDialog so that the continue and get buttons in onClick
            // can dismiss it.
            AppCompatDialog dialog = new AppCompatDialog((Context) details.contextRef.get(), R.style.AppCompatAlertDialogStyle);
            details.appListDialog = dialog;
            dialog.setTitle(details.getString(R.string.note));
            details.appListDialog.setContentView(R.layout.custom_applist_dialog_layout);
            TextView msgTv = (TextView) details.appListDialog.findViewById(R.id.app_list_desc);
            String mdomain = Engage.domain;
            boolean isDemo = Engage.isDemo;
            details.appListDialog.show();
            Button mContinueBtn = (Button) details.appListDialog.findViewById(R.id.applist_continue_btn_id);
            Button m2GetAppBtn = (Button) details.appListDialog.findViewById(R.id.applist_get_btn_id);
            mContinueBtn.setOnClickListener(((View.OnClickListener) details.contextRef.get()));
            m2GetAppBtn.setOnClickListener(((View.OnClickListener) details.contextRef.get()));
        } else {
            // isEditable must be set before updateHeaderBar and createAddEditTaskView, because
            // both decide between Save and read-only controls from it.
            details.isEditable = true;
            details.updateHeaderBar(details.getString(R.string.str_edit) + " " + TaskCache.taskNameSingular);
            if (details.task != null) {
                details.createAddEditTaskView(details.task);
                details.showAttachments();
                // The watcher is attached only at this point, so only typing done after entering
                // edit mode sets hasUnsavedChanges.
                if (details.textWatcher != null) {
                    ((EditText) details.findViewById(R.id.mt_task_title)).addTextChangedListener(details.textWatcher);
                    ((EditText) details.findViewById(R.id.mt_task_notes)).addTextChangedListener(details.textWatcher);
                }
            }
        }
    }

    // Rebuilds every attachment row from attachmentItems. Images and videos get a 320dp preview
    // loaded with Fresco. Other types get a file card with name, size and an icon chosen by
    // extension. Each image, delete button and retry icon is tagged with its list index, so
    // onClick can find the item again. The attachment's status decides between a retry icon and a
    // progress bar. An exception in one row is caught so the remaining rows are still drawn.
    private void setupAttachmentGallery() {
        if (this.attachmentItems.isEmpty()) {
            findViewById(R.id.attachments_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.attachments_layout).setVisibility(View.VISIBLE);
        }
        // In the editable form the attach options row is shown, and the old references section and
        // attach button stay hidden.
        findViewById(R.id.file_references_seperator).setVisibility(View.VISIBLE);
        findViewById(R.id.file_references_seperator1).setVisibility(View.GONE);
        findViewById(R.id.file_references).setVisibility(View.GONE);
        findViewById(R.id.img_file_attachments).setVisibility(View.GONE);
        findViewById(R.id.att_btn).setVisibility(View.GONE);
        findViewById(R.id.task_att_option_id).setVisibility(View.VISIBLE);
        findViewById(R.id.photo_layout).setOnClickListener(((View.OnClickListener) this.contextRef.get()));
        findViewById(R.id.gallery_view_layout).setOnClickListener(((View.OnClickListener) this.contextRef.get()));
        findViewById(R.id.audio_layout).setOnClickListener(((View.OnClickListener) this.contextRef.get()));
        findViewById(R.id.file_layout).setOnClickListener(((View.OnClickListener) this.contextRef.get()));
        // The hashtag option works only when Engage.canCreateHashTagFromCompose is set. Otherwise
        // it is hidden.
        if (Engage.canCreateHashTagFromCompose) {
            findViewById(R.id.hashtag_layout).setOnClickListener(((View.OnClickListener) this.contextRef.get()));
        } else {
            findViewById(R.id.hashtag_layout).setVisibility(View.GONE);
        }
        LinearLayout attachmentGallery = findViewById(R.id.attachment_gallery_with_no_repository);
        attachmentGallery.setOrientation(LinearLayout.VERTICAL);

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The gallery is cleared first, because every call redraws all rows, not only new ones.
        attachmentGallery.removeAllViews();

        // Sizes are converted from dp once per call, so every row uses the same pixel values for
        // the current screen density.
        int progressBg_Dimen = UiUtility.dpToPx((Context) this.contextRef.get(), 50.0F);
        int progressDimen = UiUtility.dpToPx((Context) this.contextRef.get(), 60.0F);
        int padding_Dimen = UiUtility.dpToPx((Context) this.contextRef.get(), 10.0F);
        int image_radius = UiUtility.dpToPx((Context) this.contextRef.get(), 5.0F);
        int dimen_320dp = UiUtility.dpToPx((Context) this.contextRef.get(), 320.0F);

        for (int i = 0; i < this.attachmentItems.size(); i++) {
            View view = layoutInflater.inflate(R.layout.gallery_item_share_screen, null);
            view.setPadding(15, 15, 15, 15);
            SimpleDraweeView imgView = view.findViewById(R.id.imgView);
            ImageView imgPlay = view.findViewById(R.id.play_image);
            TextView btnCancel = view.findViewById(R.id.deleteSelected);
            TextView imgfilename = view.findViewById(R.id.filename);
            ImageView attStatus = view.findViewById(R.id.att_status);

            view.findViewById(R.id.imgQueue).setVisibility(View.GONE);

            attachmentGallery.addView(view);

            // The tag is the position i in attachmentItems. Any change to that list has to be
            // followed by another call of this method, or the tags point at the wrong items.
            imgView.setTag(i);
            imgView.setOnClickListener(this);
            btnCancel.setTag(i);
            btnCancel.setOnClickListener(this);

            try {
                // When the mime type is null, the size and card changes below are skipped, and the
                // preview branch further down uses the extension placeholder.
                String mime_type = ((CustomGalleryItem) this.attachmentItems.get(i)).mimeType;

                if (mime_type != null) {
                    // Any mime type starting with "image" or "video" gets the large preview
                    // layout. Everything else is treated as a file card.
                    if (mime_type.startsWith("video")
                            || mime_type.equalsIgnoreCase("video")
                            || mime_type.equalsIgnoreCase("image")
                            || mime_type.startsWith("image")) {
                        RelativeLayout progressBg = view.findViewById(R.id.progress_bg);
                        ProgressBar progressBar = view.findViewById(R.id.progress_bar);
                        TextView progressBarUnit = view.findViewById(R.id.progress_bar_unit);

                        progressBg.getLayoutParams().height = progressBg_Dimen;
                        progressBg.getLayoutParams().width = progressBg_Dimen;

                        progressBar.getLayoutParams().height = progressDimen;
                        progressBar.getLayoutParams().width = progressDimen;

                        progressBarUnit.setTextSize(15.0F);

                        imgView.getLayoutParams().height = dimen_320dp;
                        imgView.getLayoutParams().width = ViewGroup.LayoutParams.MATCH_PARENT;

                        view.findViewById(R.id.file_name_attachment).setVisibility(View.GONE);
                        view.findViewById(R.id.file_size_attachment).setVisibility(View.GONE);
                    } else {
                        ((TextView) view.findViewById(R.id.file_name_attachment)).setText(((CustomGalleryItem) attachmentItems.get(i)).fileName);
                        ((TextView) view.findViewById(R.id.file_size_attachment)).setText(FileUtility.getFileSize(((CustomGalleryItem) attachmentItems.get(i)).fileSize));

                        view.findViewById(R.id.file_name_attachment).setVisibility(View.VISIBLE);
                        view.findViewById(R.id.file_size_attachment).setVisibility(View.VISIBLE);
                        ((CardView) view.findViewById(R.id.container)).setCardBackgroundColor(ContextCompat.getColor((Context) contextRef.get(), R.color.about_screen_bg_color));
                        ((CardView) view.findViewById(R.id.container)).setRadius(image_radius);

                        imgView.getHierarchy().setRoundingParams(null);

                        view.findViewById(R.id.item_info).setPadding(padding_Dimen,
                                padding_Dimen, padding_Dimen, padding_Dimen);
                    }

                    // Only videos show the play overlay on top of their preview.
                    if (mime_type.startsWith("video")
                            || mime_type.equalsIgnoreCase("video")) {
                        imgPlay.setVisibility(View.VISIBLE);
                    } else {
                        imgPlay.setVisibility(View.GONE);
                    }

                    // The filename label stays hidden in both branches. The non-media branch also
                    // sets its text.
                    if (mime_type.startsWith("video")
                            || (mime_type.startsWith("image")
                            || mime_type.equalsIgnoreCase("image"))) {
                        imgfilename.setVisibility(View.GONE);
                    } else {
                        imgfilename.setVisibility(View.GONE);
                        imgfilename.setText(((CustomGalleryItem) attachmentItems.get(i)).fileName);
                    }
                }

                Attachment attachmemt = ((CustomGalleryItem) attachmentItems.get(i)).attachmemt;
                if (attachmemt != null) {
                    // Status 2 or 3 shows the retry icon. Its click reaches onClick, which resets
                    // the status to -1 and queues the upload again.
                    if (attachmemt.status == 2 || attachmemt.status == 3) {
                        attStatus.setVisibility(View.VISIBLE);
                        attStatus.setTag(i);
                        attStatus.setOnClickListener(this);
                    } else {
                        attStatus.setVisibility(View.GONE);
                    }
                } else {
                    attStatus.setVisibility(View.GONE);
                }

                LinearLayout attProgress = view.findViewById(R.id.attachment_progress);

                // The progress bar is hidden when there is no attachment and for status 1, 2 or 3.
                // Any other status shows it and gives the view to TransactionQManager for progress
                // updates.
                if (attachmemt == null) {
                    attProgress.setVisibility(View.GONE);
                } else if (attachmemt.status == 1
                        || attachmemt.status == 2
                        || attachmemt.status == 3) {
                    attProgress.setVisibility(View.GONE);
                } else {
                    // The progress view is tagged with the attachment's viewId, which ties this
                    // row to the upload's progress reports.
                    attProgress.setTag(attachmemt.viewId);

                    TransactionQManager.getInstance().setProgressView(attachmemt, attachmemt.task, attProgress);

                    attProgress.setVisibility(View.VISIBLE);
                }

                if (attachmemt != null) {
                    // The whole row carries the gallery item id when an attachment exists.
                    view.setTag(attachmemt.customGalleryItemId);
                }
                imgView.setVisibility(View.VISIBLE);
                btnCancel.setVisibility(View.VISIBLE);

                String imgSrc = ((CustomGalleryItem) attachmentItems.get(i)).sdcardPath;

                if (mime_type != null
                        && (mime_type.startsWith("video")
                        || mime_type.startsWith("image")
                        || mime_type.equalsIgnoreCase("image")
                        || mime_type.equalsIgnoreCase("video"))) {
                    if (imgSrc.startsWith("http")) {
                        imgSrc = ((CustomGalleryItem) attachmentItems.get(i)).sdcardPath;
                    } else {
                        imgSrc = "file://" + ((CustomGalleryItem) attachmentItems.get(i)).sdcardPath;
                    }
                    // Both the intermediate and the final image resize the view, so a progressive
                    // image gets the right proportions before it finishes loading.
                    BaseControllerListener controllerListener = new BaseControllerListener() {
                        @Override
                        public void onFinalImageSet(String id, Object imageInfo, Animatable anim) {
                            super.onFinalImageSet(id, imageInfo, anim);
                            AdvancedTaskDetails.updateImageAspectRatio(AdvancedTaskDetails.this, imgView, (ImageInfo) imageInfo);
                        }

                        @Override
                        public void onIntermediateImageSet(String id, Object imageInfo) {
                            super.onIntermediateImageSet(id, imageInfo);
                            AdvancedTaskDetails.updateImageAspectRatio(AdvancedTaskDetails.this, imgView, (ImageInfo) imageInfo);
                        }
                    };
                    // Passing the old controller lets Fresco reuse it for this view instead of
                    // building state from scratch.
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(ImageRequest.fromUri(imgSrc))
                            .setOldController(imgView.getController())
                            .setControllerListener(controllerListener)
                            .build();
                    imgView.setController(controller);
                } else {
                    // Non-media files show a static icon chosen from the file name's extension.
                    String extension = FileUtility.getExtentionOfFile(((CustomGalleryItem) attachmentItems.get(i)).fileName);

                    imgView.getHierarchy().setPlaceholderImage(getResources().getDrawable(FileUtility.getImageForExtension(extension)));
                }

                Log.d("ShareScreen", "File: " + "file://" + ((CustomGalleryItem) this.attachmentItems.get(i)).sdcardPath + ":no:" + i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    // Shows the server-side attachments of an existing task, in read-only mode only. In edit mode,
    // or when the list is empty, the section is hidden. When task or its attachment list is null,
    // the layout is left untouched.
    private void showAttachments() {
        LinearLayout attachmentsLayout = findViewById(R.id.attachments_layout);
        findViewById(R.id.att_btn).setVisibility(View.GONE);
        findViewById(R.id.task_att_option_id).setVisibility(View.GONE);

        if (task != null && task.attachments != null) {
            if ((task.attachments.size() > 0)
                    && !this.isEditable) {
                attachmentsLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.file_references_seperator).setVisibility(View.VISIBLE);
                // Utility.filterReaderAttachments draws the rows. It gets the handler, the task id
                // and the scroll view.
                Utility.filterReaderAttachments(attachmentsLayout, task.attachments, ((Activity) contextRef.get()), mHandler, ((MModel) task).id, scrollView);
            } else {
                attachmentsLayout.setVisibility(View.GONE);
            }
        }
    }

    // Items chosen from the gallery or the file chooser. setupAttachment replaces the part of this
    // list that has the mime type just picked and keeps the other parts.
    private final ArrayList attachedItems = new ArrayList<>();
    // Comes from the "feed_id" extra or from the reply to request 108. saveTask sends it as the
    // task's feed id, and openFeedOrFetchTask opens it.
    private String feedId;
    private boolean feedToTask;
    // The launch extras. They are passed to callOnCreate as if they were saved state, which is
    // where "task_id" is read. That call also happens again after a task fetched by link arrives.
    private Bundle intentExtras;
    private boolean fromDetails;
    private boolean fromLink;
    // A snapshot of reviewerNames taken in setData. On edit, saveTask compares the current
    // reviewerNames with it to decide refreshRequired.
    private String currentDueDate = "";
    Dialog attachmentDialog, attachmentDialog2, progressDialog;
    // dueDay, dueMonth and dueYear are filled by parseDueDate or from today's date before the due
    // date picker opens. dueMonth is zero-based to match Calendar.
    private int dueDay;
    private int dueMonth;
    private int dueYear;
    // Writes the picked date into mt_task_due_name as text, and saveTask later parses that text
    // back. Clearing writes the not_specified string, which saveTask turns into "unspecified".
    private final SlideDateTimeListener dateTimeListener = new SlideDateTimeListener() {

        @Override
        public void onDateTimeSet(Date date) {
            String timeText = TimeUtility.formatTimeForTaskDue(date.getTime());
            ((TextView) findViewById(R.id.mt_task_due_name)).setText(timeText);
            hasUnsavedChanges = true;
        }

        @Override
        public void onDateTimeCancel() {

        }

        @Override
        public void onDateTimeClear() {
            ((TextView) findViewById(R.id.mt_task_due_name)).setText(R.string.not_specified);
            hasUnsavedChanges = true;
        }
    };

    // Attached to the title and notes fields while editing. Any keystroke marks the form as
    // changed, and removing the watcher is what stops that during a discard.
    private final TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
            hasUnsavedChanges = true;
        }

        public void afterTextChanged(Editable s) {
        }
    };

    private HashTagChooserFragment hashTagFragment;

	// Items from the camera, the recorder and captured gallery images. addAttachment regroups them
	// by type, and attachmentItems merges them with attachedItems.
	private final ArrayList capturedItems = new ArrayList<>();


	// The placeholder task made by createLocalTask. Upload models are built around it, and
	// saveTask fills it and sends it on create.
	private AdvancedTask advancedTask;

	// The milestone id is kept as the tag of mt_task_milestone_name, with "-1" meaning none.
	// saveTask reads the id from that tag.
	private ViewGroup milestoneContainer;


	// Holds the task type value: setData copies task.type into it, and saveTask sends it as the
	// type field.
	String selectedAssigneeId = "";


	// A key of TaskCache.taskPriorityList. It defaults to the first key in map order when the task
	// has no priority, and saveTask sends it as the priority.
	String priorityId = "";


	// Set from TaskCache.isTaskOverdue for an existing task. When true, saveTask lets an overdue
	// task keep its stored due day.
	private boolean allowPastDueDate;

	
	// Validates the form and saves it. A new task fills the advancedTask placeholder and is sent
	// either directly or through the upload queue, and the activity finishes at once. An existing
	// task is sent as a PUT transaction with 18 parameters, and the activity waits for reply 104
	// in cacheModified before finishing. Each failed check shows a toast and returns without
	// sending anything.
	private void saveTask() {

	    Log.d("AdvancedTaskDetails", "saveTask()");
		// Guests, and users whose configuration forbids personal tasks, must choose a project
		// before a new task can be created.
		if (task == null && (Engage.isGuestUser || !ConfigurationCache.isPersonalTaskAllowed)) {
			if (projectId == null || 
					projectId.equals("-1")  || 
					projectId.isEmpty()) {
				MAToast.makeText((Context)contextRef.get(), "Please select a " + ConfigurationCache.ProjectPluralName, Toast.LENGTH_LONG);
				return;
			}
		}
		// "-1" is turned into an empty project id before it goes into the request.
		if (projectId == null || 
				projectId.equals("-1")) {
			projectId = "";
		}
		
		String taskName = ((EditText) findViewById(R.id.mt_task_title)).getText().toString().trim();
		// An empty or all-blank title stops the save with a toast naming the task type.
		if (taskName.length() <= 0) {
			MAToast.makeText((Context)contextRef.get(),
					getString(R.string.project_name_validity).concat(" ").concat(TaskCache.taskNameSingular).concat(" ").concat(getString(R.string.str_name)),
					Toast.LENGTH_SHORT);
			return;
		}
		taskName = Utility.encodeChars(taskName);

		String dueDateStatus = "";
		String date = "";
		String orgDueDate = "";
		orgDueDate = ((TextView) findViewById(R.id.mt_task_due_name)).getText().toString();

		// Due date text equal to not_specified means "unspecified" with an empty date. Any other
		// text is treated as a date and gives "ondate".
		if (orgDueDate.equalsIgnoreCase(getString(R.string.not_specified))) {
			dueDateStatus = "unspecified";
			date = "";
		} else {

			date = orgDueDate;

			dueDateStatus = "ondate";
			Calendar calendar = Calendar.getInstance();
			
			// Builds today's date in the same unpadded month-day-year form that the due text uses.
			// The fifth of March, for example, gives "3-5-" followed by the year.
			String currentDate = new StringBuilder().append(calendar.get(Calendar.MONTH) + 1).append("-").append(calendar.get(Calendar.DATE)).append("-").append(calendar.get(Calendar.YEAR)).toString();
						
			
			Log.d("AdvancedTaskDetails", "isTaskOverdue " + allowPastDueDate);
			// When past dates are not allowed, a due day before today is refused, which is the
			// case when dateDifference from today to the chosen date is negative.
			if (!allowPastDueDate)		{
				if (TimeUtility.dateDifference(TimeUtility.convertDateToEpochTime(currentDate), TimeUtility.convertDateToEpochTime(date)) < 0) {
					MAToast.makeText((Context)contextRef.get(), getString(R.string.date_error), Toast.LENGTH_SHORT);
					return;
				}
			}
			else {
				// An overdue task may keep its stored due day. Only a changed day is checked
				// against today. The stored date is in seconds, and appending "000" turns "1234"
				// into 1234000 milliseconds.
				if (task != null) {
					if (TimeUtility.dateDiffInDays(TimeUtility.convertDateToEpochTime(date), Long.parseLong("" + task.date + "000")) != 0) {
						if (TimeUtility.dateDifference(TimeUtility.convertDateToEpochTime(currentDate), TimeUtility.convertDateToEpochTime(date)) < 0) {
							MAToast.makeText((Context)contextRef.get(), getString(R.string.date_error), Toast.LENGTH_SHORT);
							return;
						}
					}
				}
			}
			// The request takes epoch seconds, so the milliseconds from convertDateToEpochTime are
			// divided by 1000.
			date = TimeUtility.convertDateToEpochTime(orgDueDate) / 1000 + "";
		}
		
		// The visibility row's text decides between private and public below.
		String selmem = ((TextView) findViewById(R.id.mt_task_visibilty)).getText().toString();
		
		String notes = ((EditText) findViewById(R.id.mt_task_notes)).getText().toString().trim();
		if (notes.length() >= 0) {
			notes = Utility.encodeChars(notes);
		}

		ArrayList arrItem = new ArrayList();
		
		// Only real assignees are sent. The "-1" placeholder shown as unassigned is skipped. No
		// ids are collected while the colleague list in MAColleaguesCache is null.
		if (assignees != null && assignees.size() > 0) {
			Enumeration enu;
			EngageUser colleagueCache;
			
			if (MAColleaguesCache.getInstance().colleaguesList == null) {
			} else {
				enu = assignees.elements();

				while (enu.hasMoreElements()) {

					colleagueCache = (EngageUser) enu.nextElement();

					String id = colleagueCache.id;
					if (!id.equals("-1")) {
						arrItem.add(id);
					}
				}
			}
		}
		
		
		String assigneesString = UiUtility.encodeData(arrItem);
		
		String bestCase, bestCaseUnit ;

		bestCase = ((TextView) findViewById(R.id.task_bestcase_value)).getText().toString();

		bestCaseUnit = ((TextView) findViewById(R.id.task_bestcase_unit_txt)).getText().toString();

		// Unit text is mapped to its localized string: blank or minutes gives minutes, hours gives
		// hours, and any other text gives days.
		if (bestCaseUnit.trim().length() == 0 || bestCaseUnit.trim().equalsIgnoreCase(getString(R.string.task_minutes_txt))) {
			bestCaseUnit = Utility.getStringByLocal((Context)contextRef.get(), R.string.task_minutes_txt);
		} else if (bestCaseUnit.trim().equalsIgnoreCase(getString(R.string.task_hours_txt))) {
			bestCaseUnit = Utility.getStringByLocal((Context)contextRef.get(), R.string.task_hours_txt);
		} else {
			bestCaseUnit = Utility.getStringByLocal((Context)contextRef.get(), R.string.task_days_txt);
		}

		String worstCase, worstCaseUnit;

		worstCase = ((TextView) findViewById(R.id.task_worstcase_value)).getText().toString();

		worstCaseUnit = ((TextView) findViewById(R.id.task_worstcase_unit_txt)).getText().toString();

		if (worstCaseUnit.trim().length() == 0 || worstCaseUnit.trim().equalsIgnoreCase(getString(R.string.task_minutes_txt))) {
			worstCaseUnit = Utility.getStringByLocal((Context)contextRef.get(), R.string.task_minutes_txt);
		} else if (worstCaseUnit.trim().equalsIgnoreCase(getString(R.string.task_hours_txt))) {
			worstCaseUnit = Utility.getStringByLocal((Context)contextRef.get(), R.string.task_hours_txt);
		} else {
			worstCaseUnit = Utility.getStringByLocal((Context)contextRef.get(), R.string.task_days_txt);
		}

		String milestoneId;
		
		// The milestone id comes from the label's tag that updateMilestoneView or the milestone
		// picker set.
		if (milestoneContainer.findViewById(R.id.mt_task_milestone_name).getTag() != null) {
			milestoneId = (String) milestoneContainer.findViewById(R.id.mt_task_milestone_name).getTag();
		} else {
			milestoneId = "";
		}
		
		String newFeedId = "";
		
		if (feedId != null && feedId.length()!= 0) {
			newFeedId = feedId;
		}
		
		String visibilty = "Public";
		
		// Private when there is no project and the task is not shared with the whole network
		if ((projectId == null || projectId.length() == 0
				|| projectId.equals("-1"))
				&& !selmem.equalsIgnoreCase("EveryOne in Network")) {
			// For example, no project with the visibility row reading "Private" gives "Private". A
			// task in a project always goes out as "Public".
			visibilty = "Private";
		}

		// The create path fills the placeholder from createLocalTask instead of building a request
		// by hand.
		if(task == null)
		{
			String taskDue = dueDateStatus.toLowerCase();
			String assignTo = selectedAssigneeId;
			String taskVisibility = visibilty.toLowerCase();
			Vector reviewer = milestoneList;
			String projectID = projectId;
			String priority = priorityId;
			if (milestoneId.equals("-1"))
			{
				milestoneId = "";
			}
			
			advancedTask.title = taskName;
			advancedTask.notes = notes;
			// A blank estimate is stored as -1.
			if(bestCase != null && bestCase.length() >0)
			advancedTask.bestCase = Integer.parseInt(bestCase);
			else
				advancedTask.bestCase = -1;
			advancedTask.bestCaseUnit = bestCaseUnit;
			if(worstCase != null && worstCase.length() >0)
			{
				try{
					advancedTask.worstCase = Integer.parseInt(worstCase);	
				}catch (NumberFormatException e) {
					advancedTask.worstCase = -1;
				}
			}else
				advancedTask.worstCase = -1;
			advancedTask.worstCaseUnit = worstCaseUnit;
			advancedTask.assigneeId = assigneesString;
			advancedTask.taskDue = taskDue;
			advancedTask.date = date;
			advancedTask.type = assignTo;
			advancedTask.taskVisibility = taskVisibility;
			advancedTask.reviewerList = reviewer;
			advancedTask.projectId = projectID;
			advancedTask.feedId = newFeedId;
			advancedTask.priorityID = priority;
			advancedTask.mileStoneID = milestoneId;

			// Copies the selected hashtag models out of the static selection map that the hashtag
			// chooser fills.
			ArrayList hashTags = new ArrayList<>();
			for (Map.Entry entry : (Set<Map.Entry>) Cache.selectedHashTagsForCompose.entrySet()) {
				hashTags.add((HashtagModel) Cache.selectedHashTagsForCompose.get(entry.getKey().toString()));
			}

			advancedTask.hashTags = hashTags;

				// With no attachments, the create request goes out at once with an empty "[]" list
				// and the hashtag keys. Otherwise the upload model is marked as sent and
				// MAUploadModelQManager sends the task.
				if (attachedItems.size() <= 0 && capturedItems.size() <= 0) {
					RequestUtility.sendCreateTaskRequest(advancedTask, (ICacheModifiedListener) contextRef.get(), "[]", Cache.selectedHashTagsForCompose.keySet().toString());
				}
				else {
					
					MAUploadModel model = MAUploadModelQManager.getInstance().getModelById(uploadModel.modelId);
					if (model != null) {
						model.isSendClicked = true;
					}
					
	        		MAUploadModelQManager.getInstance().sendRequestForTask(advancedTask);
					
				}
			
			
			
			// The create path finishes without waiting for a reply, and returns RESULT_OK with
			// refreshRequired false.
			isChanged = true;
        	
        	isActivityPerformed = true;
        	refreshRequired = false;
    		Intent data = new Intent();
    		data.putExtra("refreshRequired", refreshRequired );
    		this.setResult(RESULT_OK,data);
    		finish();  
    		
		}
		else
		{
			// The edit path sends the reviewer vector's ids, including a placeholder if the vector
			// holds one.
			Vector reviewers = milestoneList;
			arrItem = new ArrayList();
			
			if (reviewers != null && reviewers.size() > 0) {
				Enumeration enu;
				EngageUser colleagueCache;
				
				if (MAColleaguesCache.getInstance().colleaguesList == null) {
				} else {
					enu = reviewers.elements();

					while (enu.hasMoreElements())							{
						colleagueCache = (EngageUser) enu.nextElement();
						arrItem.add(colleagueCache.id);
					}
				}
			}
			
			String reviewer = UiUtility.encodeData(arrItem);
			
			// A reload is needed when the responsible or reviewer names differ from the snapshots
			// taken in setData.
			if(!responsibleNames.equals(currentAssigneeIds)){
				refreshRequired = true;
			}
			else{
				if(!reviewerNames.equalsIgnoreCase(currentDueDate)){
					refreshRequired = true;
				}
				else{
					refreshRequired = false;
				}
			}
			
			// The edit URL is the constant followed by the task id and ".json".
			String url = Constants.JSON_EDIT_TASK_URL + ((MModel)task).id + ".json";
			
			String stringData[] = new String[1];
			
			// The Transaction is built first so that its id exists. Slot 0 of the 18 parameters
			// then carries that id, and the rest follow in a fixed order the request relies on.
			// The number 104 is the type that cacheModified treats as a finished save.
			Transaction taskDetailsRequest = new Transaction(1, "PUT", url, Utility.getCookie(), 104, stringData, Cache.responseHandler, (ICacheModifiedListener)contextRef.get(), null);
			stringData = new String[18];
			
			stringData[0] = "" + taskDetailsRequest.id;
			stringData[1] = taskName;
			stringData[2] = notes;
			stringData[3] = bestCase;
			stringData[4] = bestCaseUnit;
			stringData[5] = worstCase;
			stringData[6] = worstCaseUnit;
			stringData[7] = assigneesString;
			stringData[8] = dueDateStatus.toLowerCase();
			stringData[9] = date;
			stringData[10] = this.selectedAssigneeId;
			stringData[11] = visibilty.toLowerCase();
			stringData[12] = reviewer;
			stringData[13] = projectId;
			stringData[14] = newFeedId;
			stringData[15] = priorityId;
			stringData[16] = milestoneId.equals("-1") ? "" : milestoneId;
			stringData[17] = "[]";
			taskDetailsRequest.requestParam = stringData;
			TransactionQManager.getInstance().addRoRToQueue(taskDetailsRequest);
			// The progress dialog with tag "1" stays on screen until cacheModified dismisses it.
			ProgressDialogHandler.show((FragmentActivity)contextRef.get(), getString(R.string.processing_str), true, false, "1");

		}
	}

	
	// Posted to the view queue so that the scroll runs after the newly added gallery rows have
	// been laid out.
	private void scrollToBottom() {
	    scrollView.post(new Runnable() {
	        @Override
	        public void run() { 
	        	scrollView.smoothScrollTo(0, scrollView.getBottom()); 
	        }
	    });
	}

	private String currentAssigneeIds = "";

	private boolean hasReviewer = false;

	
	// Sends a status action such as Start or Accept for the task. When the task is in
	// TaskCache.master, that task's bucket replaces the one passed in. The reply comes back as
	// request type 106.
	final void performTaskAction(String action, String taskId, String attribute1, String bucket) {
    	
    	ProgressDialogHandler.show((FragmentActivity)contextRef.get(), 
        		getString(R.string.processing_str), true, false, "1");    	
    	
    	if(TaskCache.master.get(taskId) != null)
    	{
    		bucket = TaskCache.master.get(taskId).bucket;
    	}
    	
    	RequestUtility.sendTaskActions(action, taskId, attribute1, bucket, (ICacheModifiedListener)contextRef.get());
    	
    }


    
    private String selectedTaskType = "Not Specified";

    // Set in setData when a reviewer's userId equals Engage.felixId. It grants the edit and delete
    // options in the more-options popup.
    private boolean hasFelixReviewer = false;

    private String headerTitle;


    // Fills every row of the form from task, in this order: title, notes, type, priority,
    // visibility, due date, estimates, milestone, responsible and reviewers. It also sets
    // priorityId, selectedAssigneeId, the name snapshots and, for project tasks, projectId. The
    // containers must already be bound by hideOptionalLayouts.
    private void  setData() {
        Log.d("AdvancedTaskDetails", "setData() - start");
        bindTitle(task.title);

        bindNotes(task.notes);

        /**
         * Set Task Type
         **/
        Log.d("AdvancedTaskDetails", "setData()-setTaskType() - start");
        String taskTypeName = "Not Specified";
        // The type is capitalized before the lookup, so "bUG" becomes the key "Bug". Entry 0 of
        // the value array is the display name and entry 1 is the icon resource name.
        if (task.type != null && !task.type.isEmpty() && !task.type.equalsIgnoreCase("unspecified") && !task.type.equalsIgnoreCase("null")) {
            // Normalize capitalization before looking up the type
            String firstLetter= task.type.substring(0, 1);
            String restLetters = task.type.substring(1);
            String taskType = firstLetter.toUpperCase() + restLetters.toLowerCase();

            String[] stringArray = (String[]) TaskCache.taskTypeList.get(taskType);
            if (stringArray != null && stringArray.length != 0) {
                taskTypeName = stringArray[0];
            }
            if (taskTypeName == null) {
                taskTypeName = "Not Specified";
            }
        }

        ((TextView) findViewById(R.id.mt_task_type_name)).setText(taskTypeName);
        // selectedAssigneeId takes the raw type value, and saveTask sends it back unchanged.
        selectedTaskType = task.type;
        if (task.type != null && !selectedTaskType.equalsIgnoreCase("null"))
            selectedAssigneeId = selectedTaskType;

        TextAwesome taskTypeIcon = (TextAwesome) findViewById(R.id.mt_task_type_icon);
        String[] typeIconValue = (task.type != null && !task.type.isEmpty()) ? (String[]) TaskCache.taskTypeList.get(task.type.substring(0, 1).toUpperCase() + task.type.substring(1).toLowerCase()) : null;
        // The icon lookup repeats the capitalization. Unknown, "unspecified" or "null" types show
        // the crossed-circle icon.
        if (typeIconValue != null && !task.type.equalsIgnoreCase("unspecified") && !task.type.equalsIgnoreCase("null"))
            Utility.getStringResourceByName((Context) contextRef.get(), typeIconValue[1], taskTypeIcon);
        else
            taskTypeIcon.setText(R.string.fa_times_circle_o);
        Log.d("AdvancedTaskDetails", "setData()-setTaskType() - end");
        /**
         * Set Task Priority
         **/
        Log.d("AdvancedTaskDetails", "setData()-setTaskPriority() - start");
        String[] priorityValue;
        String priority = task.priorityID;
        String priorityColor = null;
        String priorityName = null;
        // A missing priority, or "unspecified" or "null", shows the str_none label and its color
        // from TaskCache.getTaskPriorityColor.
        if (priority == null || priority.length() == 0 || priority.equalsIgnoreCase("unspecified") || priority.equalsIgnoreCase("null")) {
            priorityName = getString(R.string.str_none);
            priorityColor = TaskCache.getTaskPriorityColor(getString(R.string.str_none));
        } else {
            // The same capitalization as for types is used, so "xY" is looked up as "Xy". Entry 0
            // of the value array is the name and entry 1 is the color string.
            String firstLetter= priority.substring(0, 1);
            String restLetters = priority.substring(1);
            String priorityID = firstLetter.toUpperCase() + restLetters.toLowerCase();

            priorityValue = (String[]) TaskCache.taskPriorityList.get(priorityID);
            if (priorityValue != null && priorityValue.length != 0) {
                priorityName = priorityValue[0];
                priorityColor = priorityValue[1];
            }
            if (priorityName == null) {
                priorityName = getString(R.string.str_none);
                priorityColor = TaskCache.getTaskPriorityColor(getString(R.string.str_none));
            }
        }

        ((TextView) findViewById(R.id.mt_task_priority_name)).setText(priorityName);

        ImageView priorityIcon = (ImageView) findViewById(R.id.mt_task_priority_icon);
        // A color string from the priority list goes through Color.parseColor. Without a color,
        // the icon falls back to the grey resource.
        if (priorityColor != null)
            priorityIcon.setBackgroundColor(Color.parseColor(priorityColor));
        else
            priorityIcon.setBackgroundResource(R.color.grey_about);

        // When the task has no priority, priorityId takes the first key in the map's iteration
        // order, so that a save still sends a value.
        if (priority == null || priority.length() == 0 || priority.equalsIgnoreCase("unspecified") || priority.equalsIgnoreCase("null")){
            if (TaskCache.taskPriorityList != null && TaskCache.taskPriorityList.keySet().toArray().length > 0){
                if (TaskCache.taskPriorityList.keySet().toArray()[0] != null)
                    priorityId = "" + TaskCache.taskPriorityList.keySet().toArray()[0];
            }
        } else {
            priorityId = priority;
        }

        Log.d("AdvancedTaskDetails", "setData()-setTaskPriority() - end");


        /**
         * Set Task Visibility
         **/
        Log.d("AdvancedTaskDetails", "setData()-setTaskVisibility() - start");

        TextView visibilityTextView = (TextView) findViewById(R.id.mt_task_visibilty);
        if (task != null) {
            if (task.isPrivate) {
                visibilityTextView.setText("Private");
            } else if (task.isProject) {
                visibilityTextView.setText(getString(R.string.str_project_task_visibility));
            } else {
                visibilityTextView.setText("EveryOne in Network");
            }
        } else {
            visibilityTextView.setText("Private");
        }

        Log.d("AdvancedTaskDetails", "setData()-setTaskType() - end");

        /**
         * Set Due Date
         **/
        Log.d("AdvancedTaskDetails", "setData()-setTaskDueData() - start");
        TextView dueDateTextView = (TextView) findViewById(R.id.mt_task_due_name);
        // The due date is shown only when task.priority equals 5. Otherwise task.date is cleared
        // and the row reads not_specified.
        if (task.priority != 5) {
            task.date = "";
            dueDateTextView.setText(R.string.not_specified);
        } else {
            if (task.date != null && !task.date.isEmpty()) {
                dueDateTextView.setText(TimeUtility.convertEpochTimeToDate(task.date));
            } else {
                task.date = "";
                dueDateTextView.setText(R.string.not_specified);
            }

        }

        Log.d("AdvancedTaskDetails", "setData()-setTaskDueData() - end");
        /**
         * Set Best Case Time
         **/
        Log.d("AdvancedTaskDetails", "setData()-setTaskBestCase() - start");
        // An estimate of zero or less leaves both the value and unit views empty. Units are
        // matched against the localized strings, blank means minutes, and anything unrecognized
        // means days.
        int suggestedEstimatedTime = task.bestCase;
        TextView bestCaseView = (TextView) findViewById(R.id.task_bestcase_value);
        TextView bestCaseUnitView = (TextView) findViewById(R.id.task_bestcase_unit_txt);

        bestCaseView.setText("");
        bestCaseUnitView.setText("");
        if (suggestedEstimatedTime > 0) {
            bestCaseView.setText(String.valueOf(suggestedEstimatedTime));

            if (task.bestCaseUnit != null && task.bestCaseUnit.trim().length() > 0) {
                if (task.bestCaseUnit.equals(getString(R.string.task_minutes_txt))) {
                    bestCaseUnitView.setText(getString(R.string.task_minutes_txt));
                } else if (task.bestCaseUnit.equals(getString(R.string.task_hours_txt))) {
                    bestCaseUnitView.setText(getString(R.string.task_hours_txt));
                } else {
                    bestCaseUnitView.setText(getString(R.string.task_days_txt));
                }
            } else {
                bestCaseUnitView.setText(getString(R.string.task_minutes_txt));
            }
        }
        Log.d("AdvancedTaskDetails", "setData()-setTaskBestCase() - end");

        /**
         * Set Worst Case Time
         **/
        Log.d("AdvancedTaskDetails", "setData()-setTaskWorstCase() - start");
        int maxEstimatedTime = task.worstCase;
        TextView worstCaseView = (TextView) findViewById(R.id.task_worstcase_value);
        TextView worstCaseUnitView = (TextView) findViewById(R.id.task_worstcase_unit_txt);

        worstCaseView.setText("");
        worstCaseUnitView.setText("");
        if (maxEstimatedTime > 0) {
            worstCaseView.setText(String.valueOf(maxEstimatedTime));
            if (task.worstCaseUnit != null && task.worstCaseUnit.trim().length() > 0) {
                if (task.worstCaseUnit.equals(getString(R.string.task_minutes_txt))) {
                    worstCaseUnitView.setText(getString(R.string.task_minutes_txt));
                } else if (task.worstCaseUnit.equals(getString(R.string.task_hours_txt))) {
                    worstCaseUnitView.setText(getString(R.string.task_hours_txt));
                } else {
                    worstCaseUnitView.setText(getString(R.string.task_days_txt));
                }
            } else {
                worstCaseUnitView.setText(getString(R.string.task_minutes_txt));
            }
        }

        Log.d("AdvancedTaskDetails", "setData()-setTaskWorstCase() - end");

        // The milestone row is redrawn from task.mileStoneName and task.mileStoneID.
        updateMilestoneView();
        /**
         * Set Responsible
         **/
        if (!task.isProject) {
            responsibleNames = buildResponsibleNames(getTaskAssignees());
            currentAssigneeIds = responsibleNames;
        } else {
            responsibleNames = buildResponsibleNames(getTaskAssignees());
            currentAssigneeIds = responsibleNames;
            projectId = task.projectId;
            loadProject(projectId);
        }


        /**
         * Set Reviewers
         **/
        if (task.reviewerList != null) {
            int size = task.reviewerList.size();
            Log.d("AdvancedTaskDetails", "reviewerList size - " + size);

            Vector reviewerNameList = new Vector<>();
            for (int i = 0; i < size; i++) {

                String reviewerId = ((Reviewer) task.reviewerList.get(i)).userId;

                if (reviewerId.equals(Engage.felixId)) {
                    hasFelixReviewer = true;
                }

                String reviewerName = ((Reviewer) task.reviewerList.get(i)).userName;
                if (reviewerId.trim().length() > 0) {
                    EngageUser user = MAColleaguesCache.getInstance().getColleague(reviewerId);
                    if (user != null) {
                        reviewerNameList.add(user);

                    } else {
                        if (!reviewerId.equalsIgnoreCase("null")) {
                            user = new EngageUser(reviewerId, reviewerName);
                            MAColleaguesCache.getInstance().addColleaguetoMaster(user);
                            reviewerNameList.add(user);
                        }
                    }
                }
            }
            reviewerNames = buildReviewerNames(reviewerNameList);
            currentDueDate = reviewerNames;

        } else {
            Vector reviewerNameList = new Vector<>();
            reviewerNames = buildReviewerNames(reviewerNameList);
            currentDueDate = reviewerNames;
        }

        Log.d("AdvancedTaskDetails", "setData() - end");
    }


    // Finish, Accept, Reject and Reopen ask for a comment first. SubmitTextClickListener then
    // sends that comment. Every other action is sent at once through performTaskAction with an
    // empty comment. Callers pass the task id as taskStatusPOSTparam and the bucket as
    // message_status.
    static void showStatusDialog(AdvancedTaskDetails advancedTaskDetails, String s, String taskStatusPOSTparam, String message_status) {
        if (s.equalsIgnoreCase("Finish") || s.equalsIgnoreCase("Accept") || s.equalsIgnoreCase("Reject") || s.equalsIgnoreCase("Reopen")) {
            advancedTaskDetails.progressDialog = new AppCompatDialog((Context) advancedTaskDetails.contextRef.get(), R.style.AppCompatAlertDialogStyle);
            String title = s + " " + TaskCache.taskNameSingular;
            advancedTaskDetails.progressDialog.setContentView(R.layout.edit_task_title_dialog);
            advancedTaskDetails.progressDialog.findViewById(R.id.task_edit_notes_view_id).setVisibility(View.GONE);
            advancedTaskDetails.progressDialog.findViewById(R.id.description).setVisibility(View.VISIBLE);
            advancedTaskDetails.progressDialog.findViewById(R.id.task_edit_title_view_id).setVisibility(View.VISIBLE);
            advancedTaskDetails.progressDialog.setTitle(title);
            EditText editText = (EditText) advancedTaskDetails.progressDialog.findViewById(R.id.edit_task_title);
            Utility.setEmojiFilter(editText);
            editText.setHint(advancedTaskDetails.getString(R.string.str_submit_vote_hint));
            advancedTaskDetails.progressDialog.findViewById(R.id.description).setVisibility(View.GONE);
            editText.setFocusable(true);

            // The keyboard is forced open so that the comment field can be typed into right away.
            advancedTaskDetails.progressDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            Button submitBtn = (Button) advancedTaskDetails.progressDialog.findViewById(R.id.edit_title_btn_ok);
            submitBtn.setText(s + " " + TaskCache.taskNameSingular);
            Button cancelBtn = (Button) advancedTaskDetails.progressDialog.findViewById(R.id.edit_title_btn_cancel);

            submitBtn.setOnClickListener(new SubmitTextClickListener(advancedTaskDetails, editText, s, taskStatusPOSTparam, message_status));

            cancelBtn.setOnClickListener(new DismissKeyboardClickListener(advancedTaskDetails, editText));
            advancedTaskDetails.progressDialog.show();
        } else {
            advancedTaskDetails.performTaskAction(s, taskStatusPOSTparam, "", message_status);
        }
    }


    // The flag chooses between project milestones and personal milestones. The arrow button always
    // opens the list, but the row opens it only while editing or creating. Clearing the shared
    // list makes the open methods request a fresh copy, and the reply, 344 or 345, then opens the
    // picker.
    private void setMilestoneClickListeners(final boolean editable) {
        milestoneContainer.findViewById(R.id.mt_task_milestone_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isActivityPerformed = true;
                Cache.tempTaskMileStoneList.clear();
                if (editable) {
                    openProjectMilestoneList(AdvancedTaskDetails.this);
                } else {
                    openPersonalMilestoneList(AdvancedTaskDetails.this);
                }
            }
        });

        milestoneContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditable || task == null) {
                    isActivityPerformed = true;
                    Cache.tempTaskMileStoneList.clear();
                    if (editable) {
                        openProjectMilestoneList(AdvancedTaskDetails.this);
                    } else {
                        openPersonalMilestoneList(AdvancedTaskDetails.this);
                    }
                }
            }
        });
    }


    // The arrow button always opens the project picker. The row does so only while editing or
    // creating.
    private void setProjectClickListeners() {
        projectContainer.findViewById(R.id.mt_task_project_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isActivityPerformed = true;
                openProjectList();
            }
        });

        projectContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditable || task == null) {
                    isActivityPerformed = true;
                    openProjectList();
                }
            }
        });
    }


    // Shows the project for the given id and decides whether visibility can be changed. An empty
    // id takes the first cached task project. A cached project locks visibility to the project
    // setting. A null or "-1" id means private. A project task whose project is not cached shows
    // task.projectName. Any other case shows a "no projects found" toast and leaves the picker
    // open.
    private void loadProject(String projectId) {
        if (projectId != null && projectId.length() == 0) {
            Vector allTaskProjects = MATeamsCache.getInstance().getAllTaskProjects();
            if (allTaskProjects != null && allTaskProjects.size() > 0) {
                this.projectId = ((Project) allTaskProjects.get(0)).id;
            }
        } else {
            this.projectId = projectId;
        }

        Project project = MATeamsCache.getInstance().getProject(this.projectId);

        if (project != null) {
            // A task in a project takes the project's visibility, so the visibility control is
            // turned off.
            setVisibilityEnabled(false);
            ((TextView) findViewById(R.id.mt_task_visibilty)).setText(getString(R.string.str_project_task_visibility));
            projectContainer.findViewById(R.id.mt_task_project_name).setTag(project.id);
            ((TextView) projectContainer.findViewById(R.id.mt_task_project_name)).setText(project.name);
            updateMilestoneView();

            // The project can be changed only while editing or creating, and only when the
            // AppManager flag allows it. Otherwise the arrow is hidden and the selector background
            // is removed.
            if (isEditable || task == null) {
                if (AppManager.isMangoProjects) {
                    projectContainer.setBackgroundResource(R.drawable.custom_selector);
                    projectContainer.findViewById(R.id.mt_task_project_btn).setVisibility(View.VISIBLE);

                    setProjectClickListeners();
                } else {
                    projectContainer.findViewById(R.id.mt_task_project_btn).setVisibility(View.GONE);
                    projectContainer.setBackgroundResource(0);
                }
            } else {
                projectContainer.findViewById(R.id.mt_task_project_btn).setVisibility(View.GONE);
                projectContainer.setBackgroundResource(0);
            }
        } else if (this.projectId == null || this.projectId.equals("-1")) // Private Task
        {
            setVisibilityEnabled(true);
            ((TextView) findViewById(R.id.mt_task_visibilty)).setText(getString(R.string.str_private));
            projectContainer.findViewById(R.id.mt_task_project_name).setTag(this.projectId);
            ((TextView) projectContainer.findViewById(R.id.mt_task_project_name)).setText("");
            updateMilestoneView();

            if (isEditable || task == null) {
                if (AppManager.isMangoProjects) {
                    projectContainer.setBackgroundResource(R.drawable.custom_selector);
                    projectContainer.findViewById(R.id.mt_task_project_btn).setVisibility(View.VISIBLE);

                    setProjectClickListeners();
                } else {
                    projectContainer.findViewById(R.id.mt_task_project_btn).setVisibility(View.GONE);
                    projectContainer.setBackgroundResource(0);
                }
            } else {
                projectContainer.findViewById(R.id.mt_task_project_btn).setVisibility(View.GONE);
                projectContainer.setBackgroundResource(0);
            }
        } else if (this.projectId != null && !this.projectId.equals("-1") && task != null && task.isProject) {
            setVisibilityEnabled(true);
            ((TextView) findViewById(R.id.mt_task_visibilty)).setText(getString(R.string.str_private));
            projectContainer.findViewById(R.id.mt_task_project_name).setTag(this.projectId);
            ((TextView) projectContainer.findViewById(R.id.mt_task_project_name)).setText(task.projectName);
            updateMilestoneView();

            if (isEditable) {
                projectContainer.setBackgroundResource(R.drawable.custom_selector);
                projectContainer.findViewById(R.id.mt_task_project_btn).setVisibility(View.VISIBLE);
                setProjectClickListeners();
            } else {
                projectContainer.findViewById(R.id.mt_task_project_btn).setVisibility(View.GONE);
                projectContainer.setBackgroundResource(0);
            }
        } else {
            projectContainer.setBackgroundResource(R.drawable.custom_selector);
            projectContainer.findViewById(R.id.mt_task_project_btn).setVisibility(View.VISIBLE);

            setProjectClickListeners();

            MAToast.makeText((Context) contextRef.get(), "No " + ConfigurationCache.ProjectPluralName + " " + "found", Toast.LENGTH_LONG);
        }
    }




    // With the flag set, the picker lists the project's members. Otherwise it lists all
    // colleagues. Both use request code 0.
    private void setResponsibleClickListeners(final boolean editable) {
        responsibleContainer.findViewById(R.id.mt_task_responsible_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isActivityPerformed = true;
                if (editable) {
                    openProjectMembersList(0);
                } else {
                    openColleaguesList(AdvancedTaskDetails.this, 0);
                }
            }
        });
        responsibleContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditable || task == null) {
                    isActivityPerformed = true;
                    if (editable) {
                        openProjectMembersList(0);
                    } else {
                        openColleaguesList(AdvancedTaskDetails.this, 0);
                    }
                }
            }
        });
    }


    // Mirrors setResponsibleClickListeners for reviewers, using request code 1.
    private void setReviewerClickListeners(final boolean editable) {
        reviewerContainer.findViewById(R.id.mt_task_reviewer_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isActivityPerformed = true;
                if (editable) {
                    openProjectMembersList(1);
                } else {
                    openColleaguesList(AdvancedTaskDetails.this, 1);
                }
            }
        });

        reviewerContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isEditable || task == null) {
                    isActivityPerformed = true;
                    if (editable) {
                        openProjectMembersList(1);
                    } else {
                        openColleaguesList(AdvancedTaskDetails.this, 1);
                    }
                }
            }
        });
    }

	Vector responsibleList;

	private String feedTitle;

	// The ids behind the responsible row. buildResponsibleNames rebuilds it, and onActivityResult
	// replaces it with the picker's result.
	private ArrayList allColleagueIds = new ArrayList();

	
	// The title may hold HTML, which KUtility.fromHtml turns into spans. The cursor moves to the
	// end and links are made clickable. An empty title shows a hint built from the singular task
	// name.
	private void bindTitle(String taskTitle) {
		String hint_txt = String.format(getString(R.string.str_task_title_hint), TaskCache.taskNameSingular);
		EditText titleTxt = (EditText) findViewById(R.id.mt_task_title);
		if (taskTitle != null && taskTitle.trim().length() > 0) {
			titleTxt.setText(KUtility.INSTANCE.fromHtml(taskTitle), TextView.BufferType.SPANNABLE);
			titleTxt.setSelection(titleTxt.getText().length());
			Utility.linkifyTextView(titleTxt, (Context) contextRef.get(), false, true, true, true);
		} else {
			titleTxt.setText("");
			titleTxt.setHint(hint_txt);
		}
	}

	
	// Works like bindTitle for notes, except the notes are trimmed before conversion.
	private void bindNotes(String Notes) {
		String hint_txt = String.format(getString(R.string.str_task_note_hint), TaskCache.taskNameSingular);
		EditText titleTxt = (EditText) findViewById(R.id.mt_task_notes);
		if (Notes != null && Notes.trim().length() > 0) {
			titleTxt.setText(KUtility.INSTANCE.fromHtml(Notes.trim()));
			titleTxt.setSelection(titleTxt.getText().length());
			Utility.linkifyTextView(titleTxt, (Context) contextRef.get(), false, true);
		} else {
			titleTxt.setText("");
			titleTxt.setHint(hint_txt);
		}
	}

	
	// Turns the visibility row into a tappable selector or plain text. Tapping goes to onClick on
	// the activity, which opens the visibility dialog.
	private void setVisibilityEnabled(boolean visible) {
		if(visible) {
			findViewById(R.id.mt_task_visibility_btn).setVisibility(View.VISIBLE);
			findViewById(R.id.task_visibility_layout).setFocusable(true);
			findViewById(R.id.task_visibility_layout).setOnClickListener((View.OnClickListener) contextRef.get());
			findViewById(R.id.task_visibility_layout).setBackgroundResource(R.drawable.custom_selector);
		}
		else {
			findViewById(R.id.mt_task_visibility_btn).setVisibility(View.GONE);
			findViewById(R.id.task_visibility_layout).setFocusable(false);
			findViewById(R.id.task_visibility_layout).setOnClickListener(null);
			findViewById(R.id.task_visibility_layout).setBackgroundResource(0);
		}
	}

	
	// For a new task, any text counts as a change. For an existing task, text that differs from
	// txt without regard to case counts. For example, a stored bestCase of 0 against "0" is no
	// change, but against "5" it is.
	private void checkForChanges(String txt, EditText obj) {
		if((task == null && obj.length() > 0) || (txt != null && !txt.equalsIgnoreCase(obj.getText().toString()))) {
			hasUnsavedChanges = true;
		}
	}

	
	// Rebuilds capturedItems grouped as video, image, audio or application, then file or text, and
	// adds the new item to its group. Every mimeType must be non-null. A new item of any other
	// type gets no attachment and is not listed, but queueAttachmentUpload still runs for it.
	private void addAttachment(final CustomGalleryItem item) {
		// The earlier captured items are split into their groups again, so the new item can be
		// added to its group without changing the order of the groups.
		ArrayList mediaList = new ArrayList();
		ArrayList videoList = new ArrayList();
		ArrayList audioList = new ArrayList();
		ArrayList fileList = new ArrayList();
		if(capturedItems.size() > 0) {
			for (CustomGalleryItem file : (ArrayList<CustomGalleryItem>) capturedItems) {
				if (file.mimeType.startsWith("video")) {
					videoList.add(file);
				} else if (file.mimeType.startsWith("image")) {
					mediaList.add(file);
				} else if (file.mimeType.startsWith("audio") || file.mimeType.startsWith("application")) {
					audioList.add(file);
				} else if (file.mimeType.startsWith("file") || file.mimeType.startsWith("text")) {
					fileList.add(file);
				}
			}
		}
		// capturedItems is cleared and refilled from the groups below.
		capturedItems.clear();
		Attachment attachment;
		if(item.mimeType.startsWith("video")) {
			// The attachment id is the current time in milliseconds, which setupAttachment keeps
			// distinct by sleeping between items.
			attachment = new Attachment("" + System.currentTimeMillis(), item, "", "");
			attachment.taskID = taskId;
			item.attachmemt = attachment;
			videoList.add(item);
		}
		else if(item.mimeType.startsWith("image")) {
			attachment = new Attachment("" + System.currentTimeMillis(), item, "", "");
			attachment.taskID = taskId;
			item.attachmemt = attachment;
			mediaList.add(item);
		}
		else if(item.mimeType.startsWith("audio") || item.mimeType.startsWith("application")) {
			attachment = new Attachment("" + System.currentTimeMillis(), item, "", "");
			attachment.taskID = taskId;
			item.attachmemt = attachment;
			audioList.add(item);
		}
		else if(item.mimeType.startsWith("file") || item.mimeType.startsWith("text")) {
			attachment = new Attachment("" + System.currentTimeMillis(), item, "", "");
			attachment.taskID = taskId;
			item.attachmemt = attachment;
			fileList.add(item);
		}
		
		if(videoList.size() > 0)
			capturedItems.addAll(videoList);
			
		if(mediaList.size() > 0)
			capturedItems.addAll(mediaList);
				
		if(audioList.size() > 0)
			capturedItems.addAll(audioList);
		if(fileList.size() > 0) {
			capturedItems.addAll(fileList);
		}
		
		ArrayList itemList = new ArrayList();
		if(attachedItems.size() > 0) {
			itemList.addAll(attachedItems);
		}
		
		itemList.addAll(capturedItems);
		
		// Gallery items and captured items are merged and sorted by updated time. The result
		// becomes the list that setupAttachmentGallery indexes.
		Cache.getInstance().sortListByUpdatedTime(itemList);
		
		attachmentItems.clear();
		attachmentItems.addAll(itemList);
		// The static count is read by other screens that need to know how many attachments are
		// selected.
		Cache.SELECTED_ATTACHMENT_COUNT = attachmentItems.size();
		queueAttachmentUpload(item);
	}

	
	// Opens when a preview is tapped. It shows the name without its extension, so "report.pdf"
	// shows as "report". It offers view, remove and rename. Rename appends the value returned by
	// getExtentionOfFile and keeps the dialog open until FileUtility.isFilenameValid accepts the
	// name.
	private void showAttachmentDialog(final CustomGalleryItem item) {
		attachmentDialog = new Dialog((Context)contextRef.get());
		attachmentDialog.setTitle(getString(R.string.str_attachment));
		attachmentDialog.setContentView(R.layout.attachment_view_dialog_layout);
		int end;
		if(item.fileName.lastIndexOf(".") == -1) {
			end = item.fileName.length();
		} else {
			end = item.fileName.lastIndexOf(".");
		}
		// With no dot in the name, the whole name is shown.
		String fileName = item.fileName.substring(0,end);
		((TextView)attachmentDialog.findViewById(R.id.msg_txt)).setText(fileName);
		attachmentDialog.findViewById(R.id.date_txt).setVisibility(View.GONE);
		((TextView)attachmentDialog.findViewById(R.id.size_txt)).setText(FileUtility.getFileSize(item.fileSize));
		((ImageView)attachmentDialog.findViewById(R.id.profile_img)).setImageResource(FileUtility.getImageForExtension(item.sdcardPath));
		attachmentDialog.findViewById(R.id.view_btn_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//view selected file
				if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {			
					String filePath = item.sdcardPath;
					FileUtility.openAttachmentWithFileFormat(filePath, FileUtility.getExtentionOfFile(filePath), (Context)contextRef.get(), 0, mHandler, null);
					attachmentDialog.dismiss();
				} else {
					MAToast.makeText((Context)contextRef.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
				}
			}
		});
		attachmentDialog.findViewById(R.id.remove_btn_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//remove selected file
				if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
					attachmentDialog.dismiss();
					removeAttachment(item);
				} else {
					MAToast.makeText((Context)contextRef.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
				}
			}
		});
		attachmentDialog.findViewById(R.id.done_btn_id).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// rename file
				EditText msg_txt = (EditText) attachmentDialog.findViewById(R.id.msg_txt);
				Utility.setEmojiFilter(msg_txt);
				String filetitle = msg_txt.getText().toString().trim();
				if (filetitle.length() == 0) {
					MAToast.makeText((Context)contextRef.get(), getString(R.string.str_enter_fileName), Toast.LENGTH_SHORT);
				} else {
					String ext = FileUtility.getExtentionOfFile(item.fileName);
					if (ext.length() != 0) {
						filetitle = (filetitle + ext);
					}

					if (!item.fileName.equalsIgnoreCase(filetitle)) {
						item.fileName = filetitle;
					}

					if (FileUtility.isFilenameValid(item.fileName)) {
						Utility.hideKeyboard(((Activity) contextRef.get()));
						attachmentDialog.dismiss();
					} else {
						MAToast.makeText((Context) contextRef.get(), getString(R.string.str_invalid_fileName), Toast.LENGTH_SHORT);
					}
				}
			}
		});
		attachmentDialog.show();
		attachmentDialog.findViewById(R.id.msg_txt).setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasfocus) {
				if(hasfocus)
					attachmentDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		});
	}


	// Both buttons are tagged "TAG_DISCARD". That tag is what makes the yes branch of onClick
	// discard changes instead of deleting the task, because the delete confirmation reuses the
	// same button ids without a tag.
	private void showDiscardDialog() {
		if(UiUtility.isActivityAlive(((Activity)contextRef.get()))) {
			confirmDialog = UiUtility.getDialogBox((Activity)contextRef.get(), (View.OnClickListener) contextRef.get(),
					R.string.discard, R.string.save_task_text);
			confirmDialog.findViewById(R.id.signout_yes_btn_id).setTag("TAG_DISCARD");
			confirmDialog.findViewById(R.id.signout_no_btn_id).setTag("TAG_DISCARD");
			confirmDialog.show();
		}
	}

	// Sets the view's aspect ratio from the decoded image. For example, 1200 by 800 gives 1.5, and
	// the height is then switched to wrap content.
	static void updateImageAspectRatio(AdvancedTaskDetails details, SimpleDraweeView draweeView, @Nullable ImageInfo imageInfo) {
		if (imageInfo != null) {
			float aspectRatio = (float) imageInfo.getWidth() / imageInfo.getHeight();
			draweeView.setAspectRatio(aspectRatio);
			draweeView.getLayoutParams().height = WindowManager.LayoutParams.WRAP_CONTENT;
		}
	}

	// Only the chosen items whose mime type starts with "file" are passed back in as the current
	// selection. The result returns with request code 8.
	private void openFileChooser() {
		isActivityPerformed = true;
		Intent selectFile = new Intent((Context)contextRef.get(), FileChooserView.class);
		ArrayList items = new ArrayList();
		if(attachmentItems.size() > 0) {
			String mimeType;
			for(CustomGalleryItem item: (ArrayList<CustomGalleryItem>) attachmentItems) {
				mimeType=item.mimeType;
					if(mimeType.startsWith("file"))
						items.add(item);
			}
		}
		selectFile.putExtra("fromCompose", true);
		selectFile.putExtra("selected_list", items);
		selectFile.putExtra("isMultipleSelection", true);
		startActivityForResult(selectFile, 8);
	}

	// Reads due text in unpadded month-day-year form. "3-15-" followed by a year gives dueMonth 2,
	// dueDay 15 and dueYear equal to that year. Non-numeric text throws NumberFormatException,
	// which onClick catches.
	private void parseDueDate(String tempDate) {
		String[] splitDate = tempDate.split("-");
		if (splitDate.length != 0) {
			dueMonth = Integer.parseInt(splitDate[0]) - 1;
			dueDay = Integer.parseInt(splitDate[1]);
			dueYear = Integer.parseInt(splitDate[2]);
		}
	}

	
	// Redraws the milestone row from task, not from the picker's last choice, and tags the label
	// with the milestone id or "-1". When editing or creating, it attaches project or personal
	// milestone listeners based on projectId.
	private void updateMilestoneView() {
		milestoneContainer.setVisibility(View.VISIBLE);
		String txt = "";
		if(task != null && task.mileStoneName != null && !task.mileStoneName.isEmpty()) {
			milestoneContainer.findViewById(R.id.mt_task_milestone_name).setTag(task.mileStoneID);
			txt = task.mileStoneName;
		}
		else
			milestoneContainer.findViewById(R.id.mt_task_milestone_name).setTag("-1");
		
		((TextView)milestoneContainer.findViewById(R.id.mt_task_milestone_name)).setText(txt);
		
		if(isEditable || task == null) {
			milestoneContainer.setBackgroundResource(R.drawable.custom_selector);
			if(milestoneContainer.getVisibility() == View.VISIBLE) {
				milestoneContainer.findViewById(R.id.mt_task_milestone_btn).setVisibility(View.VISIBLE);
				milestoneContainer.setBackgroundResource(R.drawable.custom_selector);
				if(projectId != null && !projectId.equals("-1"))
					setMilestoneClickListeners(true);
				else
					setMilestoneClickListeners(false);
			}
		}
		else {
			milestoneContainer.findViewById(R.id.mt_task_milestone_btn).setVisibility(View.GONE);
			milestoneContainer.setBackgroundResource(0);
		}
	}

	
	// Requests the project milestones only when the shared list is empty. The callers clear it
	// first, so a request is always sent. Reply 344 then opens the picker with request code 3.
	static void openProjectMilestoneList(AdvancedTaskDetails details) {
		Log.d("AdvancedTaskDetails", "openProjectMilestoneList - start");
		if (Cache.tempTaskMileStoneList == null || Cache.tempTaskMileStoneList.size() == 0) {
			ProgressDialogHandler.show((FragmentActivity)details.contextRef.get(), details.getString(R.string.processing_str), true, false, "1");
			RequestUtility.sendProjectTaskMileStoneRequest((ICacheModifiedListener)details.contextRef.get(), (Context)details.contextRef.get(), details.projectId);
		}
		Log.d("AdvancedTaskDetails", "openProjectMilestoneList- end");
	}

	
	// Requests milestones for tasks with no project. Reply 345 opens the same picker without a
	// project id.
	static void openPersonalMilestoneList(AdvancedTaskDetails details) {
		Log.d("AdvancedTaskDetails", "openProjectMilestoneList - start");
		if(Cache.tempTaskMileStoneList == null || Cache.tempTaskMileStoneList.size() == 0) {
			ProgressDialogHandler.show((FragmentActivity)details.contextRef.get(), details.getString(R.string.processing_str), true, false, "1");
			RequestUtility.sendPersonalTaskMileStoneRequest((ICacheModifiedListener)details.contextRef.get(), (Context)details.contextRef.get());
		}
		Log.d("AdvancedTaskDetails", "openProjectMilestoneList- end");
	}


	// Copies the task link. On success it posts the copy message through mHandler with what -1,
	// the same as the other status messages here.
	static void copyTaskLink(AdvancedTaskDetails details) {
		if (Utility.copytext(details.task.mLink, (Context)details.contextRef.get())) {
			Message msg = details.mHandler.obtainMessage(-1, 0, 0, details.getString(R.string.copy_to_clipboard));
			details.mHandler.sendMessage(msg);
		}
	}

	
	// The bundle is the launch extras, not saved state. From a feed, the new task takes the feed's
	// title. With a "task_id", the task is taken from TaskCache.master, then from the search list,
	// and the activity is cancelled when neither has it. Any other launch builds a new task form.
	// The header is set at the end from whichever path ran.
	private void callOnCreate(Bundle savedInstanceState) {
		Cache.SELECTED_ATTACHMENT_COUNT = 0;
		((TextView)findViewById(R.id.task_project_lbl)).setText(String.format(getResources().getString(R.string.str_in_project), ConfigurationCache.ProjectSingularName));
		
		if(ConfigurationCache.isPersonalTaskAllowed)
			findViewById(R.id.project_mandatory).setVisibility(View.GONE);
		else
			findViewById(R.id.project_mandatory).setVisibility(View.VISIBLE);
		
		if(!feedToTask) {
			if (savedInstanceState != null) {
				String aTaskId = savedInstanceState.getString("task_id");
				if (aTaskId != null) { 		// if editing
					task = TaskCache.master.get(aTaskId);
					if (task == null) {
						task = (AdvancedTask) TaskCache.searchTaskList.getElement(aTaskId);
						if (task == null) {
							isActivityPerformed = true;
							setResult(RESULT_CANCELED);
							finish();
							return;
						}
					}

					if(task.taskIdentifier != null && !task.taskIdentifier.isEmpty())
						headerTitle = TaskCache.taskNameSingular + " " + "ID: " + task.taskIdentifier;
					else
						headerTitle = TaskCache.taskNameSingular + " " +getString(R.string.feed_details_title);

					// Must be known before saveTask, so that an overdue task can keep its past due
					// day.
					allowPastDueDate = TaskCache.isTaskOverdue(task);
					// The containers are bound first, because setData and setupReadonlyView write
					// into them.
					hideOptionalLayouts();
					setData();
					setupReadonlyView();
				}
				else {
					if(projectId != null && projectId.trim().length() > 0) {
						headerTitle = getString(R.string.add) + " " + TaskCache.taskNameSingular;
						bindTitle("");
						bindNotes("");
						createAddEditTaskView(null);
						initImageLoader();
						// createAddEditTaskView runs before createLocalTask, so the placeholder
						// does not exist while the form is being built.
						createLocalTask();
					}
					else {
						headerTitle = getString(R.string.add) + " " + TaskCache.taskNameSingular;
						bindTitle("");					
						bindNotes("");
						createAddEditTaskView(null);
						initImageLoader();
						createLocalTask();
					}
				}
				
			} else {
				headerTitle = getString(R.string.add) + " " + TaskCache.taskNameSingular;
				bindTitle("");					
				bindNotes("");
				createAddEditTaskView(null);
				initImageLoader();
				createLocalTask();
			}
		}
		else {
			bindTitle(feedTitle);
			bindNotes("");
			headerTitle = getString(R.string.add) + " " + TaskCache.taskNameSingular;
			createAddEditTaskView(null);
			initImageLoader();
			createLocalTask();
		}
		
		updateHeaderBar(headerTitle);
	}

	
	 // Called from buildResponsibleNames whenever at least one assignee exists. It wires the
	 // responsible and milestone listeners by whether projectId names a project, and writes the
	 // names into the row.
	 private void createResponsibleList(String responsible_name) {
		 Log.d("AdvancedTaskDetails", "createResponsibleList()- begin");
		 if(projectId != null && !projectId.equals("-1")) {
			 setResponsibleClickListeners(true);
			 setMilestoneClickListeners(true);
		 }
		 else {
			 setResponsibleClickListeners(false);
			 setMilestoneClickListeners(false);
		 }

		 ((TextView) responsibleContainer
				 .findViewById(R.id.mt_task_responsible_name)).setText(responsible_name.trim());

		 // The arrow and selector background show only while editing or creating.
		 if (isEditable || task == null) {
			 responsibleContainer.setBackgroundResource(R.drawable.custom_selector);
			 responsibleContainer.findViewById(R.id.mt_task_responsible_btn).setVisibility(View.VISIBLE);
		 } else {
			 responsibleContainer.findViewById(R.id.mt_task_responsible_btn).setVisibility(View.GONE);
			 responsibleContainer.setBackgroundResource(0);
			 
		 }
		 Log.d("AdvancedTaskDetails",
		 "createResponsibleList()- addResponsibleInflateView - end");
	 }


	 // Mirrors createResponsibleList for the reviewer row.
	 private void createReviewerList(String reviewer_name) {
		 Log.d("AdvancedTaskDetails", "createReviewerList()- begin");

		 if(projectId != null && !projectId.equals("-1")) {
			 setReviewerClickListeners(true);
			 setMilestoneClickListeners(true);
		 }
		 else {
			 setReviewerClickListeners(false);
			 setMilestoneClickListeners(false);
		 }
		 ((TextView)reviewerContainer
				 .findViewById(R.id.mt_task_reviewer_name)).setText(reviewer_name.trim());

		 if (isEditable || task == null) {
			 reviewerContainer.setBackgroundResource(R.drawable.custom_selector);
			 reviewerContainer.findViewById(R.id.mt_task_reviewer_btn).setVisibility(View.VISIBLE);
		 } else {
			 reviewerContainer.findViewById(R.id.mt_task_reviewer_btn).setVisibility(View.GONE);
			 reviewerContainer.setBackgroundResource(0);
				 
		 }
		 Log.d("AdvancedTaskDetails", "createReviewerList()- addReviewerInflateView - end");
	 }

    private boolean isTaskUpdated;

    private boolean isProjectLoaded = false;

    private ArrayList cachedColleagueIds = new ArrayList<>();



    // The parameter hides the task field. Null builds a new task form, with the first priority and
    // the attachment options. A task in the "Completed_Tasks" bucket gets only its notes made
    // editable. Any other task gets the full form, with visibility locked for project tasks.
    private void createAddEditTaskView(final AdvancedTask task) {

        Log.d("AdvancedTaskDetails", "createAddEditTaskView() - begin");

        hideOptionalLayouts();

        if (task == null) {
            enableFields();
            // With no task, getTaskAssignees gives the default assignee, and the reviewers come
            // from the cached ids or fall back to the current user.
            responsibleNames = buildResponsibleNames(getTaskAssignees());
            reviewerNames = buildReviewerNames(buildColleagueVector(cachedColleagueIds));

            setupEditableFields();

            final TextView priorityTextview = findViewById(R.id.mt_task_priority_name);
            final ImageView taskprioritycolor = findViewById(R.id.mt_task_priority_icon);

            // Show the first available priority by default
            for (Map.Entry hashMap : (Set<Map.Entry>) TaskCache.taskPriorityList.entrySet()) {
                if (hashMap.getValue() != null) {
                    priorityTextview.setText(((String[]) hashMap.getValue())[0]);
                    taskprioritycolor.setBackgroundColor(Color.parseColor(((String[]) hashMap.getValue())[1]));
                    priorityId = "" + hashMap.getKey();
                    break;
                }
            }
            setupAttachmentGallery();
        } else {
            this.task = task;
            if (task.bucket.equalsIgnoreCase("Completed_Tasks")) {
                Log.d("AdvancedTaskDetails", "enableEditTaskNotes() - begin");
                findViewById(R.id.mt_task_notes).setEnabled(true);
                findViewById(R.id.mt_task_notes).setFocusable(true);
                findViewById(R.id.mt_task_notes).setFocusableInTouchMode(true);
                if (textWatcher != null)
                    ((EditText) findViewById(R.id.mt_task_notes)).addTextChangedListener(textWatcher);

                Log.d("AdvancedTaskDetails", "enableEditTaskNotes() - end");
            } else {
                enableFields();
                responsibleNames = buildResponsibleNames(getTaskAssignees());
                reviewerNames = buildReviewerNames(buildColleagueVector(cachedColleagueIds));

                setupEditableFields();

                if (this.task.isProject) {
                    setVisibilityEnabled(false);
                } else {
                    setVisibilityEnabled(true);
                }
            }
        }
        Log.d("AdvancedTaskDetails", "createAddEditTaskView() - end");
    }


    // Makes the fields focusable and gives the rows their selector look. The click handlers are
    // attached in enableFields. The milestone row is redrawn only when projectId is non-blank.
    private void setupEditableFields() {
        findViewById(R.id.mt_task_title).setEnabled(true);
        findViewById(R.id.mt_task_title).setFocusable(true);
        findViewById(R.id.mt_task_title).setFocusableInTouchMode(true);

        findViewById(R.id.task_type_view).setFocusable(true);
        findViewById(R.id.task_type_view).setBackgroundResource(R.drawable.custom_selector);

        findViewById(R.id.task_priority_view).setFocusable(true);
        findViewById(R.id.task_priority_view).setBackgroundResource(R.drawable.custom_selector);

        findViewById(R.id.task_due_layout).setFocusable(true);
        findViewById(R.id.task_due_layout).setBackgroundResource(R.drawable.custom_selector);

        findViewById(R.id.mt_task_notes).setEnabled(true);
        findViewById(R.id.mt_task_notes).setFocusable(true);
        findViewById(R.id.mt_task_notes).setFocusableInTouchMode(true);

        findViewById(R.id.task_bestcase_layout).setFocusable(true);
        findViewById(R.id.task_bestcase_layout).setBackgroundResource(R.drawable.custom_selector);

        findViewById(R.id.task_worstcase_layout).setFocusable(true);
        findViewById(R.id.task_worstcase_layout).setBackgroundResource(R.drawable.custom_selector);

        responsibleContainer.setFocusable(true);
        responsibleContainer.setBackgroundResource(R.drawable.custom_selector);

        projectContainer.setFocusable(true);
        projectContainer.setBackgroundResource(R.drawable.custom_selector);

        reviewerContainer.setFocusable(true);
        reviewerContainer.setBackgroundResource(R.drawable.custom_selector);

        if (projectId != null && projectId.trim().length() > 0)
            updateMilestoneView();
    }



    // The first attachment creates the upload model around advancedTask and adds it to the queue.
    // Later attachments update that model, and a model with status 0 is processed again. In both
    // cases the attachment is merged into advancedTask.attachments by id, or added when that id is
    // new.
    private void queueAttachmentUpload(final CustomGalleryItem cameraItem) {
        if (uploadModel == null) {
            uploadModel = new MAUploadModel(advancedTask, cameraItem, taskId, "Task", "");
            MAUploadModelQManager.getInstance().addModelToQueue(uploadModel);

            MModel attachmemt = cameraItem.attachmemt;
            boolean isAlreadyExist = false;

            for (Attachment attachment : ((ArrayList<Attachment>) advancedTask.attachments)) {
                if (attachment.id.equals(attachmemt.id)) {
                    isAlreadyExist = true;
                    attachment.merge(attachmemt);
                    break;
                }
            }

            if (!isAlreadyExist)
                advancedTask.attachments.add(attachmemt);
        } else {
            uploadModel.updateModelAttachmentList(cameraItem);
            if (uploadModel.status == 0) {
                MAUploadModelQManager.getInstance().processPickedModel(uploadModel);
            }

            MModel attachment1 = cameraItem.attachmemt;
            boolean isAlreadyExist = false;

            for (Attachment attachment : ((ArrayList<Attachment>) advancedTask.attachments)) {
                if (attachment.id.equals(attachment1.id)) {
                    isAlreadyExist = true;
                    attachment.merge(attachment1);
                    break;
                }
            }

            if (!isAlreadyExist)
                advancedTask.attachments.add(attachment1);
        }
    }


    // Handles a whole picked list at once. The first call creates the upload model and replaces
    // the task's attachments with this list. Later calls update the model and add only attachments
    // whose url is not already present. A status of 2 is reset to -1 before an attachment is
    // stored.
    private void addAttachments(final Collection attachmentList) {
        if (attachmentList != null && attachmentList.size() > 0) {
            if (uploadModel == null) {
                uploadModel = new MAUploadModel(advancedTask, attachmentList, taskId, "Task", "");
                MAUploadModelQManager.getInstance().addModelToQueue(uploadModel);

                advancedTask.attachments.clear();

                for (final Object o : attachmentList) {
                    CustomGalleryItem cameraItem = (CustomGalleryItem) o;

                    Attachment attachment = cameraItem.attachmemt;

                    // Status 2 is one of the values that show the retry icon. Resetting it to -1
                    // gives the item the status that the retry click also sets.
                    if (attachment.status == 2) {
                        attachment.status = -1;
                    } else {
                        attachment.status = attachment.status;
                    }

                    advancedTask.attachments.add(attachment);
                }
            } else {
                uploadModel.updateModelAttachmentList(attachmentList);
                if (uploadModel.status == 0) {
                    MAUploadModelQManager.getInstance().processPickedModel(uploadModel);
                }

                if (advancedTask.attachments != null && advancedTask.attachments.size() > 0) {
                    boolean isAlreadyExist;
                    ArrayList<Attachment> attachmentLocalList = new ArrayList<>();
                    attachmentLocalList.addAll(advancedTask.attachments);

                    for (final Object o : attachmentList) {
                        CustomGalleryItem cameraItem = (CustomGalleryItem) o;
                        isAlreadyExist = false;

                        for (int i = 0; i < attachmentLocalList.size(); i++) {
                            Attachment attachment = attachmentLocalList.get(i);
                            if (attachment.url.equals(cameraItem.attachmemt.url)) {
                                isAlreadyExist = true;
                                break;
                            }
                        }

                        if (!isAlreadyExist) {
                            Attachment attachment = cameraItem.attachmemt;

                            if (attachment.status == 2) {
                                attachment.status = -1;
                            } else {
                                attachment.status = attachment.status;
                            }

                            advancedTask.attachments.add(attachment);
                        }
                    }

                    attachmentLocalList.clear();
                } else {
                    if (advancedTask != null && advancedTask.attachments != null)
                        advancedTask.attachments.clear();

                    for (final Object o : attachmentList) {
                        CustomGalleryItem cameraItem = (CustomGalleryItem) o;
                        Attachment attachment = cameraItem.attachmemt;

                        attachment.status = attachment.status;

                        advancedTask.attachments.add(attachment);
                    }
                }
            }
        }
    }


    // Removes every edit affordance: arrows are hidden, click handlers cleared, backgrounds reset
    // and the text fields made unfocusable. It redraws the server attachments and needs
    // hideOptionalLayouts to have run first.
    private void setupReadonlyView() {
        Log.d("AdvancedTaskDetails", "createReadonlyView() - begin");

        findViewById(R.id.mt_task_title).setFocusable(false);
        findViewById(R.id.mt_task_title).setFocusableInTouchMode(false);

        findViewById(R.id.mt_task_type_btn).setVisibility(View.GONE);
        findViewById(R.id.mt_task_priority_btn).setVisibility(View.GONE);
        findViewById(R.id.mt_task_due_btn).setVisibility(View.GONE);
        findViewById(R.id.mt_task_visibility_btn).setVisibility(View.GONE);


        findViewById(R.id.mt_task_notes).setFocusable(false);
        findViewById(R.id.mt_task_notes).setFocusableInTouchMode(false);

        findViewById(R.id.mt_task_bestcase_btn).setVisibility(View.GONE);
        findViewById(R.id.mt_task_worstcase_btn).setVisibility(View.GONE);

        findViewById(R.id.task_type_view).setFocusable(false);
        findViewById(R.id.task_type_view).setOnClickListener(null);
        findViewById(R.id.task_type_view).setBackgroundResource(0);

        findViewById(R.id.task_priority_view).setFocusable(false);
        findViewById(R.id.task_priority_view).setOnClickListener(null);
        findViewById(R.id.task_priority_view).setBackgroundResource(0);

        findViewById(R.id.task_due_layout).setFocusable(false);
        findViewById(R.id.task_due_layout).setOnClickListener(null);
        findViewById(R.id.task_due_layout).setBackgroundResource(0);

        findViewById(R.id.task_visibility_layout).setFocusable(false);
        findViewById(R.id.task_visibility_layout).setOnClickListener(null);
        findViewById(R.id.task_visibility_layout).setBackgroundResource(0);

        findViewById(R.id.task_bestcase_layout).setFocusable(false);
        findViewById(R.id.task_bestcase_layout).setOnClickListener(null);
        findViewById(R.id.task_bestcase_layout).setBackgroundResource(0);

        findViewById(R.id.task_worstcase_layout).setFocusable(false);
        findViewById(R.id.task_worstcase_layout).setOnClickListener(null);
        findViewById(R.id.task_worstcase_layout).setBackgroundResource(0);

        responsibleContainer.findViewById(R.id.mt_task_responsible_btn).setVisibility(View.GONE);
        responsibleContainer.setBackgroundResource(0);

        reviewerContainer.findViewById(R.id.mt_task_reviewer_btn).setVisibility(View.GONE);
        reviewerContainer.setBackgroundResource(0);

        projectContainer.findViewById(R.id.mt_task_project_btn).setVisibility(View.GONE);
        projectContainer.setBackgroundResource(0);

        showAttachments();

        milestoneContainer.findViewById(R.id.mt_task_milestone_btn).setVisibility(View.GONE);
        milestoneContainer.setBackgroundResource(0);

        Log.d("AdvancedTaskDetails", "createReadonlyView() - end");
    }



    // Sets assignees to v and rebuilds allColleagueIds from it, then returns the names joined with
    // " , ". The row is redrawn through createResponsibleList only when v is non-empty. An
    // exception is logged, and the names built so far are returned.
    private String buildResponsibleNames(final Vector v) {

        String names = "";
        assignees = v;
        allColleagueIds.clear();

        Log.d("AdvancedTaskDetails", "createResponsibleList() - begin" + v);
        try {
            if (assignees != null && assignees.size() > 0) {

                if (assignees.size() == 0) {
                    EngageUser colleague = (EngageUser) assignees.get(0);
                    names = colleague.getName();
                    allColleagueIds.add(colleague.id);
                } else {
                    for (int i = 0; i < assignees.size(); i++) {
                        EngageUser colleague = (EngageUser) assignees.get(i);
                        names += colleague.getName().trim() + " , ";
                        allColleagueIds.add(colleague.id);
                    }

                    if (names.length() != 0)
                        names = names.substring(0, names.length() - 2);
                }
                createResponsibleList(names);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("AdvancedTaskDetails", "createResponsibleList() - end");

        return names;
    }


    // Works like buildResponsibleNames for reviewers. It stores the vector in milestoneList and
    // the ids in cachedColleagueIds, which getColleagueIdList and saveTask read.
    private String buildReviewerNames(final Vector list) {

        String names = "";
        milestoneList = list;
        cachedColleagueIds.clear();
        Log.d("AdvancedTaskDetails", "createReviewerList() - begin" + list);

        try {
            if (milestoneList != null && milestoneList.size() > 0) {

                if (milestoneList.size() == 0) {
                    EngageUser colleague = (EngageUser) milestoneList.get(0);
                    names += colleague.getName();
                    cachedColleagueIds.add(colleague.id);
                } else {
                    for (int i = 0; i < milestoneList.size(); i++) {
                        EngageUser colleague = (EngageUser) milestoneList.get(i);
                        names += colleague.getName().trim() + " , ";
                        cachedColleagueIds.add(colleague.id);
                    }
                    if (names.length() != 0)
                        names = names.substring(0, names.length() - 2);
                }
                createReviewerList(names);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("AdvancedTaskDetails", "createReviewerList() - end");

        return names;
    }


    // Makes the placeholder task for a new form. The shared counter in Constants is decremented
    // before use, so each placeholder gets a distinct id. The task is personal without a project
    // and a project task otherwise. It is registered in TaskCache.master under that id.
    private void createLocalTask() {
        taskId = String.valueOf(--Constants.tempId);
        boolean isPersonal = true;
        boolean isProject = false;

        if (projectId != null && !projectId.equals("-1")) {
            isPersonal = false;
            isProject = true;
        }
        advancedTask = new AdvancedTask(taskId, isPersonal, isProject, 0, "", "", "", "", "", Engage.felixId, "");
        TaskCache.master.put(advancedTask.id, advancedTask);
    }


    // Removes the item from whichever source list holds it, rebuilds attachmentItems sorted by
    // time, and takes the item out of the upload model and out of advancedTask. Then it redraws
    // the gallery, so the index tags match the new list.
    private void removeAttachment(final CustomGalleryItem item) {
        if (attachedItems.size() > 0 && attachedItems.contains(item)) {
            attachedItems.remove(item);
        }

        if (capturedItems.size() > 0 && capturedItems.contains(item)) {
            capturedItems.remove(item);
        }

        ArrayList<CustomGalleryItem> list = new ArrayList<>();

        if (capturedItems.size() > 0)
            list.addAll(capturedItems);
        if (attachedItems.size() > 0)
            list.addAll(attachedItems);

        Cache.getInstance().sortListByUpdatedTime(list);

        attachmentItems.clear();
        attachmentItems.addAll(list);

        if (uploadModel != null) {
            uploadModel.removeAttachment(item);
            // A model with status 0 also has the item removed from the queue's picked model.
            if (uploadModel.status == 0) {
                MAUploadModelQManager.getInstance().removeAttachmentFromPickedModel(item);
            }
        }

        if (advancedTask != null) {
            advancedTask.attachments.remove(item.attachmemt);
        }

        // With no attachments left, the attachment area is hidden as well.
        if (list.size() <= 0) {
            findViewById(R.id.normal_attachment_view).setVisibility(View.GONE);
        }

        Cache.SELECTED_ATTACHMENT_COUNT = attachmentItems.size();
        setupAttachmentGallery();
    }


    // Resolves which project the form starts with and attaches click handlers for type, priority,
    // due date, notes and the estimates. Guests get the first task project, or a project picker
    // when the full list has not been fetched. Project tasks keep their project, and a preset
    // projectId is loaded as it is. Otherwise a new task uses the first project when personal
    // tasks are not allowed, and "-1" when they are.
    private void enableFields() {
        Log.d("AdvancedTaskDetails", "enableFields() - begin");
        findViewById(R.id.mt_task_title).setEnabled(true);
        findViewById(R.id.mt_task_title).setFocusable(true);
        findViewById(R.id.mt_task_title).setFocusableInTouchMode(true);

        if (!isEditable && task != null) {
            if (!isEditable && task.isProject) {
                updateMilestoneView();
            }
        } else if (Engage.isGuestUser) {
            final Vector projectList = MATeamsCache.getInstance().getAllTaskProjects();
            if (projectList != null && projectList.size() > 0) {
                final Project project = (Project) projectList.get(0);
                projectId = project.id;
                loadProject(projectId);
                setResponsibleClickListeners(true);
                updateMilestoneView();
            } else {
                // With no cached projects, a guest is sent to the project picker, unless the
                // complete list has already been fetched and is empty, in which case a toast says
                // so.
                if (!Cache.isCompleteProjectListFetched) {
                    openProjectList();
                } else {
                    MAToast.makeText((Context) contextRef.get(),
                            getResources().getString(R.string.no_txt) + " " + ConfigurationCache.ProjectPluralName + " " + getResources().getString(R.string.available_txt), Toast.LENGTH_LONG);
                }
            }
        } else if (task != null && task.isProject) {
            projectId = task.projectId;
            loadProject(projectId);

            setResponsibleClickListeners(true);
            findViewById(R.id.mt_task_visibility_btn).setVisibility(View.GONE);
            updateMilestoneView();
        } else if (projectId != null && projectId.trim().length() > 0) {
            loadProject(projectId);

            if (task != null && !isEditable && task.isProject) {
                setResponsibleClickListeners(true);
                updateMilestoneView();
            }
        } else {

            if (task != null) {
                if (task.isProject) {
                    projectId = task.projectId;
                } else {
                    // An existing task with no project is marked with "-1", which loadProject
                    // shows as private.
                    projectId = "-1";
                }
            } else {
                responsibleContainer.findViewById(R.id.mt_task_responsible_btn).setVisibility(View.VISIBLE);
                reviewerContainer.findViewById(R.id.mt_task_reviewer_btn).setVisibility(View.VISIBLE);
                projectContainer.findViewById(R.id.mt_task_project_btn).setVisibility(View.VISIBLE);
                milestoneContainer.findViewById(R.id.mt_task_milestone_btn).setVisibility(View.VISIBLE);

                if (Engage.isGuestUser || !ConfigurationCache.isPersonalTaskAllowed) {
                    final Vector projectList = MATeamsCache.getInstance().getAllTaskProjects();
                    if (projectList != null && projectList.size() > 0) {
                        projectId = ((Project) projectList.get(0)).id;
                    }
                } else {
                    projectId = "-1";
                }
            }

            loadProject(projectId);
            if (projectId != null && !projectId.equals("-1")) {
                setResponsibleClickListeners(true);
            } else {
                setResponsibleClickListeners(false);
            }

            updateMilestoneView();
        }

        // Every handler below is the activity itself, so the clicks land in onClick and are told
        // apart by view id.
        findViewById(R.id.task_type_view).setOnClickListener((View.OnClickListener) contextRef.get());
        findViewById(R.id.mt_task_type_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.mt_task_type_btn).setOnClickListener((View.OnClickListener) contextRef.get());

        findViewById(R.id.task_priority_view).setOnClickListener((View.OnClickListener) contextRef.get());
        findViewById(R.id.mt_task_priority_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.mt_task_priority_btn).setOnClickListener((View.OnClickListener) contextRef.get());

        findViewById(R.id.task_due_layout).setOnClickListener((View.OnClickListener) contextRef.get());
        findViewById(R.id.mt_task_due_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.mt_task_due_btn).setOnClickListener((View.OnClickListener) contextRef.get());

        findViewById(R.id.mt_task_notes).setEnabled(true);
        findViewById(R.id.mt_task_notes).setFocusable(true);
        findViewById(R.id.mt_task_notes).setFocusableInTouchMode(true);

        findViewById(R.id.task_bestcase_layout).setOnClickListener((View.OnClickListener) contextRef.get());
        findViewById(R.id.mt_task_bestcase_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.mt_task_bestcase_btn).setOnClickListener((View.OnClickListener) contextRef.get());

        findViewById(R.id.task_worstcase_layout).setOnClickListener((View.OnClickListener) contextRef.get());
        findViewById(R.id.mt_task_worstcase_btn).setVisibility(View.VISIBLE);
        findViewById(R.id.mt_task_worstcase_btn).setOnClickListener((View.OnClickListener) contextRef.get());

        Log.d("AdvancedTaskDetails", "enableFields() - begin");
    }

    Dialog dialog;


    // Resolves the picked ids through the colleague cache and drops unknown ids. When nothing is
    // left, a project task gets the "-1" unassigned entry and a task without a project gets the
    // current user. The shared Cache.selectionMap is cleared on the way out.
    private Vector getColleaguesForIds(ArrayList ids) {
        Vector colleagueVector = new Vector();

        if (ids.size() > 0) {
            for (int i = 0; i < ids.size(); i++) {
                EngageUser p = MAColleaguesCache.getInstance().getColleague((String) ids.get(i));

                if (p != null) {
                    colleagueVector.add(p);
                }
            }
        }

        if (colleagueVector.size() == 0) {
            if (projectId != null && !projectId.isEmpty() && !projectId.equals("-1")) {
                colleagueVector.add(new EngageUser("-1", ((AdvancedTaskDetails) contextRef.get()).getString(R.string.select_unassign)));
            } else {
                colleagueVector.add(Engage.myUser);
            }
        }

        if (Cache.selectionMap != null) {
            Cache.selectionMap.clear();
        }
        return colleagueVector;
    }


    // Builds the one-entry assignee vector from the task. An assignee missing from the cache is
    // created from task.assigneeName and added to it, and an assignee without a usable name shows
    // as the "-1" unassigned entry. Without an assignee, an existing task gets the unassigned
    // entry first. The current user is then added when there is no project or the project is one
    // of the user's own groups, and another unassigned entry otherwise.
    private Vector getTaskAssignees() {
        Log.d("AdvancedTaskDetails", "getTaskAssigneeID() -Start");
        Vector colleagueVector = new Vector();

        if (task != null && task.assigneeId != null) {
            EngageUser mAColleague = MAColleaguesCache.getInstance().getColleague(task.assigneeId);

            if (mAColleague == null) {
                if (!task.assigneeId.equalsIgnoreCase("null") && task.assigneeName != null && !task.assigneeName.equalsIgnoreCase("null")) {
                    mAColleague = new EngageUser(task.assigneeId, task.assigneeName);
                    MAColleaguesCache.addColleaguetoMaster(mAColleague);
                } else {
                    mAColleague = new EngageUser("-1", ((AdvancedTaskDetails) contextRef.get()).getString(R.string.select_unassign));
                }
            }

            colleagueVector.add(mAColleague);
        } else {
            Project project = MATeamsCache.getInstance().getProject(projectId);

            if (task != null) {
                colleagueVector.add(new EngageUser("-1", ((AdvancedTaskDetails) contextRef.get()).getString(R.string.select_unassign)));
            }

            if (project == null || project.isMyGroup) {
                colleagueVector.add(Engage.myUser);
            } else {
                colleagueVector.add(new EngageUser("-1", ((AdvancedTaskDetails) contextRef.get()).getString(R.string.select_unassign)));
            }
        }


        if (Cache.selectionMap != null) {
            Cache.selectionMap.clear();
        }

        Log.d("AdvancedTaskDetails", "getTaskAssigneeID() -End");
        return colleagueVector;
    }


    // Returns the live list, not a copy: allColleagueIds for flag 0 and cachedColleagueIds for
    // flag 1.
    private ArrayList getColleagueIdList(int flag) {
        ArrayList ids = new ArrayList();

        if (task == null || !Cache.colleaguesCached) {

            if (flag == 0) {
                ids = allColleagueIds;
            } else if (flag == 1) {
                ids = cachedColleagueIds;
            }

        } else {
            ids = flag == 0 ? allColleagueIds : cachedColleagueIds;
        }

        return ids;
    }


    // Like getColleaguesForIds, but an empty result always falls back to the current user, never
    // to the unassigned entry.
    private Vector buildColleagueVector(ArrayList ids) {
        Vector colleagueVector = new Vector();

        if (ids.size() > 0) {
            for (int i = 0; i < ids.size(); i++) {
                EngageUser p = MAColleaguesCache.getInstance().getColleague((String) ids.get(i));

                if (p != null) {
                    colleagueVector.add(p);
                }
            }
        }

        if (colleagueVector.size() == 0) {
            colleagueVector.add(Engage.myUser);
        }

        if (Cache.selectionMap != null) {
            Cache.selectionMap.clear();
        }

        return colleagueVector;
    }



    // When the screen was opened from the side menu, the menu's selected index goes back to the
    // stored landing page index, or to the default position.
    private void setLandingPageIndexIfRequired() {
        if (getIntent() != null && getIntent().hasExtra("from_menu_drawer")) {
            MenuDrawer.setSelectedIndex(PulsePreferencesUtility.INSTANCE.get((Context) contextRef.get()).getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION));
        }
    }


    // Posts the string through mHandler with what -1, as the other status messages here do.
    private void showMessage(int str) {
        Message msg = mHandler.obtainMessage(-1, 0, 0,
                getString(str));
        mHandler.sendMessage(msg);
    }


    // Returns false and shows an alert when images cannot be shown, or when the project has
    // uploadAccess 1 and the current user is not its creator, a domain admin or a team admin. For
    // example, uploadAccess 1 with none of these is refused. Any other uploadAccess value, or no
    // project, is allowed.
    private boolean validateUploadAccess() {
        String s1;
        if (!Utility.canShowImage((Context) contextRef.get())) {
            UiUtility.showAlertDialog((Activity) contextRef.get(),
                    getString(R.string.str_not_logged_into_box),
                    getString(R.string.str_not_configured));
            return false;
        }
        s1 = projectId;
        if (s1 != null && !s1.equals("-1")) {
            Project p = MATeamsCache.getInstance().getProject(projectId);
            if (!(p == null || p.uploadAccess != 1 || // No upload access
                    Engage.felixId.equals(p.creatorID) ||
                    Utility.isDomainAdmin((Context) contextRef.get()) ||
                    p.isTeamAdmin)) {
                UiUtility.showAlertDialog((Activity) contextRef.get(), getString(R.string.str_project_upload_disabled), "");
                return false;
            }
        }
        return true;
    }


    // A task in read-only mode gets the more-options button. A form being created or edited gets
    // Save, unless a fetch by link is still running. The old action views are removed first so
    // that the buttons do not pile up.
    private void updateHeaderBar(String headerTitle) {
        toolBar.removeAllActionViews();
        toolBar.setActivityName(headerTitle, (AppCompatActivity) contextRef.get(), true);
        if (task != null && !isEditable) {
            toolBar.setTextAwesomeButtonAction(R.drawable.more_action, R.string.far_fa_ellipsis_v, (View.OnClickListener) contextRef.get());
        } else if (!isFromTaskList && (task == null || isEditable)) {
            toolBar.setLastActionTextBtn(R.string.save_txt, getString(R.string.save_txt), (View.OnClickListener) contextRef.get());
        }
    }


    // When the feed id is known, the feed details open at once. Otherwise the feed is requested
    // for the task, and reply 108 stores the id and calls this method again.
    private void openFeedOrFetchTask() {
        if (feedId != null) {
            Intent intent = new Intent((Context) contextRef.get(), FeedDetailsView.class);
            intent.putExtra("feedId", feedId);
            intent.putExtra("from_task", true);
            FeedsCache.getInstance().updateIsUpdatingFlag(feedId, false);
            isActivityPerformed = true;
            startActivity(intent);
        } else if (task != null) {
            ProgressDialogHandler.show((FragmentActivity) contextRef.get(), getString(R.string.processing_str), true, false, "1");
            RequestUtility.getFeedAdvanceTaskRequest(((MModel) task).id, (ICacheModifiedListener) contextRef.get(), task);
        }
    }


    // Reconfigures the global ImageLoader each time a new task form is built. Images are stretched
    // to exact size in RGB_565 with EXIF rotation applied, and SmartUriDecoder does the decoding.
    private void initImageLoader() {
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder()
                .imageScaleType(ImageScaleType.EXACTLY_STRETCHED)
                .bitmapConfig(Bitmap.Config.RGB_565)
                .considerExifParams(true)// to consider image rotation
                .build();

        SmartUriDecoder smartUriDecoder = new SmartUriDecoder((Context) contextRef.get(), getContentResolver(), new BaseImageDecoder(false));

        ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(defaultOptions)
                .memoryCache(new WeakMemoryCache())
                .imageDecoder(smartUriDecoder)
                .build();
        ImageLoader.getInstance().init(config);
    }


    // Binds the four row containers to their fields and hides their arrow buttons. Every later
    // method that uses the containers depends on this having run first.
    private void hideOptionalLayouts() {
        Log.d("AdvancedTaskDetails", "initializeLayoutInflaters() - Responsible user - Start");
        responsibleContainer = findViewById(R.id.task_responsible_layout);
        (responsibleContainer.findViewById(R.id.mt_task_responsible_btn)).setVisibility(View.GONE);
        reviewerContainer = (ViewGroup) findViewById(R.id.task_reviewer_layout);
        reviewerContainer.findViewById(R.id.mt_task_reviewer_btn).setVisibility(View.GONE);
        projectContainer = (ViewGroup) findViewById(R.id.task_project_layout);
        projectContainer.findViewById(R.id.mt_task_project_btn).setVisibility(View.GONE);
        milestoneContainer = (ViewGroup) findViewById(R.id.task_milestone_layout);
        milestoneContainer.findViewById(R.id.mt_task_milestone_btn).setVisibility(View.GONE);

        Log.d("AdvancedTaskDetails", "initializeLayoutInflaters() - End");
    }


    // The fragment's dialog exists only after the fragment has been shown, so the check avoids
    // attaching a listener to a null dialog.
    public static void setDialogDismissListener(AdvancedTaskDetails detailsActivity) {
        if (detailsActivity.hashTagFragment != null &&
                detailsActivity.hashTagFragment.getDialog() != null) {
            detailsActivity.hashTagFragment.getDialog().setOnDismissListener(
                    dialog -> onHashTagDialogDismissed(detailsActivity, dialog));
        }
    }


    private void openCamera() {
        Intent intent = new Intent((Context) contextRef.get(), CameraActivity.class);
        intent.putExtra("fromCompose", true);
        isActivityPerformed = true;
        startActivityForResult(intent, 8);
    }


    // Shows how many hashtags are selected on the badge, or hides it when none are, and then
    // dismisses the fragment.
    public static void onHashTagDialogDismissed(AdvancedTaskDetails detailsActivity, DialogInterface dialog) {
        if (detailsActivity.hashTagFragment != null) {
            TextView hashTagCountTv = (TextView) detailsActivity.findViewById(R.id.hashTagCount);
            if (Cache.selectedHashTagsForCompose.isEmpty()) {
                hashTagCountTv.setVisibility(View.GONE);
            } else {
                hashTagCountTv.setVisibility(View.VISIBLE);
                hashTagCountTv.setText(java.lang.String.valueOf(Cache.selectedHashTagsForCompose.size()));
            }
            detailsActivity.hashTagFragment.dismiss();
        }
    }



    // Opens the project picker with request code 1 and action 2. onActivityResult switches on the
    // action, so the result is handled as a project choice. The current project is preselected
    // through Cache.selectedProjects and the "projectId" extra.
    private void openProjectList() {
        Log.d("AdvancedTaskDetails",
                "openProjectList- start project_Id :: " + projectId);
        Intent intent = new Intent(getApplicationContext(), SelectProjects.class);
        intent.putExtra("action", 2);
        intent.putExtra("whichTeam", "PRJ");
        Cache.selectedProjects.clear();
        Cache.selectedProjects.put(projectId, "");

        ArrayList s = new ArrayList();
        s.add(projectId);
        intent.putExtra("projectId", s);
        isActivityPerformed = true;
        startActivityForResult(intent, 1);
        Log.d("AdvancedTaskDetails", "openProjectList() - end");
    }


    // Handles server replies by request type after the base class has seen them. Replies the base
    // class has already handled are ignored, errors show a message and close the screen when a
    // task fetch fails, and each successful type updates this screen. Every branch that showed the
    // progress dialog with tag "1" dismisses it.
    @Override
    public MResponse cacheModified(MTransaction mtransaction) {

        Log.d("AdvancedTaskDetails", "cacheModified(): BEGIN");
        Log.d("AdvancedTaskDetails", "cacheModified response: " + mtransaction.mResponse.response);
        MResponse mresponse = super.cacheModified(mtransaction);
        int i = mtransaction.requestType;

        if (mresponse.isHandled) {

        } else if (mresponse.isError) {
            isFromTaskList = false;
            String s = mresponse.errorString;
            ProgressDialogHandler.dismiss((FragmentActivity) contextRef.get(), "1");
            Message msg = mHandler.obtainMessage(-1, 0, 0,
                    s);
            mHandler.sendMessage(msg);

            // A failed task fetch (107) leaves nothing to show, so the screen closes with
            // RESULT_CANCELED.
            if (i == 107) {
                setResult(Activity.RESULT_CANCELED);
                isActivityPerformed = true;
                finish();
            }
        } else {
            isFromTaskList = false;

            // A successful delete reports it, asks the caller to refresh and finishes.
            if (i == 105) {
                ProgressDialogHandler.dismiss((FragmentActivity) contextRef.get(), "1");

                Message msg = mHandler.obtainMessage(-1, 0, 0,
                        TaskCache.taskNameSingular + " " + getString(R.string.deleted) + " " + getString(R.string.successfully));
                mHandler.sendMessage(msg);
                Intent intent = new Intent();
                refreshRequired = true;
                intent.putExtra("refreshRequired", true);
                setResult(Activity.RESULT_OK, intent);

                isActivityPerformed = true;
                finish();


            } else if (i == 112) {
                Log.d("AdvancedTaskDetails", "gotResponse() - response :: " + mtransaction.mResponse.response);
                ProgressDialogHandler.dismiss((FragmentActivity) contextRef.get(), "1");
                HashMap data = (HashMap) mtransaction.mResponse.response.get("data");
                int original;
                if(data!=null) {
                    ArrayList members = (ArrayList) data.get("members");

                    if (members != null && members.size() > 0) {
                        projectId = (String) ((HashMap) mtransaction.extraInfo).get("ProjectId");
                        original = (int) ((HashMap) mtransaction.extraInfo).get("original");

                        // A page with fewer than the 500 requested members means there are no
                        // more. Otherwise the picker is told that more can be loaded.
                        if (members.size() < Integer.valueOf("500"))
                            hasMoreMembers = false;

                        else
                            hasMoreMembers = true;

                        openProjectMembersList(original);
                    } else {
                        showMessage(R.string.no_team_members_available);
                    }
                }
                else {
                    showMessage(R.string.no_team_members_available);
                }

            } else if (i == 107) {
                ProgressDialogHandler.dismiss((FragmentActivity) contextRef.get(), "1");
                contentLayout.setVisibility(View.GONE);
                scrollView.setVisibility(View.VISIBLE);
                callOnCreate(intentExtras);
            } else if (i == 106) {
                ProgressDialogHandler.dismiss((FragmentActivity) contextRef.get(), "1");
                if (mresponse.response.containsKey("data")) {
                    String action = (String) ((HashMap) mtransaction.extraInfo).get("action");

                    if (action != null && !action.isEmpty()) {
                        if (action.endsWith("e")) {
                            Message msg = mHandler.obtainMessage(-1, 0, 0,
                                    "" + TaskCache.taskNameSingular + " " + action + "d successfully ! ");
                            mHandler.sendMessage(msg);
                        } else {
                            Message msg = mHandler.obtainMessage(-1, 0, 0,
                                    "" + TaskCache.taskNameSingular + " " + action + "ed successfully ! ");
                            mHandler.sendMessage(msg);
                        }
                    }

                    // When the returned task has no actions left, the header is rebuilt.
                    if (((AdvancedTask) ((HashMap) mresponse.response.get("data")).get("task")).actions.size() == 0) {
                        updateHeaderBar(headerTitle);

                    }

                    // Any action except Start asks the caller to refresh.
                    if (action != null && !action.equalsIgnoreCase("Start")) {
                        refreshRequired = true;
                    } else {
                        refreshRequired = false;
                    }

                } else { // show error
                    String err = mresponse.errorString;
                    Message msg = mHandler.obtainMessage(-1, 0, 0,
                            err);
                    mHandler.sendMessage(msg);
                }
            } else if (i == 344) {
                Log.d("AdvancedTaskDetails", "gotResponse() - response :: " + mtransaction.mResponse.response);
                ProgressDialogHandler.dismiss((FragmentActivity) contextRef.get(), "1");
                if (Cache.tempTaskMileStoneList != null && Cache.tempTaskMileStoneList.size() > 0) {
                    Intent intent = new Intent(getApplicationContext(), SelectProjectTaskMileStone.class);
                    intent.putExtra("selected_id", milestoneContainer.findViewById(R.id.mt_task_milestone_name).getTag() != null ?
                            (String) milestoneContainer.findViewById(R.id.mt_task_milestone_name).getTag() : "");
                    intent.putExtra("projectId", projectId);
                    isActivityPerformed = true;
                    startActivityForResult(intent, 3);
                } else {
                    showMessage(R.string.no_milestone_available);
                }
            } else if (i == 345) {
                Log.d("AdvancedTaskDetails", "gotResponse() - response :: " + mtransaction.mResponse.response);
                ProgressDialogHandler.dismiss((FragmentActivity) contextRef.get(), "1");
                if (Cache.tempTaskMileStoneList != null && Cache.tempTaskMileStoneList.size() > 0) {
                    Intent intent = new Intent(getApplicationContext(), SelectProjectTaskMileStone.class);
                    intent.putExtra("selected_id", milestoneContainer.findViewById(R.id.mt_task_milestone_name).getTag() != null ?
                            (String) milestoneContainer.findViewById(R.id.mt_task_milestone_name).getTag() : "");
                    isActivityPerformed = true;
                    startActivityForResult(intent, 3);
                } else {
                    showMessage(R.string.no_milestone_available);
                }
            } else if (i == 108) {
                ProgressDialogHandler.dismiss((FragmentActivity) contextRef.get(), "1");
                String fid = (String) mresponse.response.get("id");

                if (fid != null && fid.trim().length() > 0) {
                    feedId = fid;
                    openFeedOrFetchTask();
                }
            } else if (i == 103 || i == 104) {
                ProgressDialogHandler.dismiss((FragmentActivity) contextRef.get(), "1");
                isChanged = true;

                isActivityPerformed = true;
                Intent intent = new Intent();
                intent.putExtra("refreshRequired", refreshRequired);

                setResult(Activity.RESULT_OK, intent);
                finish();

            } else if (i == 403) {
                showAttachments();
            } else if ((i == 614) || (i == 615)) {
                Message msg = mHandler.obtainMessage(2, i, 3);
                if (msg.what == 2 && (msg.arg1 == 614 || msg.arg1 == 615) && hashTagFragment != null) {
                    hashTagFragment.setData();
                }
            }
        }
        Log.d("AdvancedTaskDetails", "cacheModified(): END");
        return mresponse;
    }

	private boolean isUpdating = false;

	
	/**
	 * Handle activity results from various pickers and navigation.
	 * Updates form fields based on returned data from colleague picker,
	 * milestone picker, project picker, or attachment picker.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The base handling runs first, before the result code is checked.
		super.onActivityResult(requestCode, resultCode, data);

		// Drop the cached members of the selected project, except for request code 3
		if (projectId != null && requestCode != 3) {
			// Clearing the members makes the next openProjectMembersList fetch them again. The
			// milestone picker's code 3 is left out, since it does not involve members.
			final MConversation project = MATeamsCache.getInstance().getProject(projectId);
			if (project != null) {
				project.members.clear();
			}
		}

		// Only successful results are handled
		if (resultCode != Activity.RESULT_OK) {
			return;
		}

		switch (requestCode) {
			// Code 8 is shared by the camera, the gallery and the file chooser. setupAttachment
			// tells them apart by the returned extras.
			case 8:
				setupAttachment(data);
				setupAttachmentGallery();
				scrollToBottom();
				break;
			case 208:
				if (data != null) {
					ArrayList<CustomGalleryItem> itemList = new ArrayList<>();
					itemList.addAll((ArrayList<CustomGalleryItem>) data.getSerializableExtra("updated_list"));
					findViewById(R.id.normal_attachment_view).setVisibility(View.VISIBLE);
					// The recorder returns a list, and only its first item is attached.
					CustomGalleryItem item = itemList.get(0);
					addAttachment(item);
					setupAttachmentGallery();
					scrollToBottom();
				}
				break;
			case 205:
			case 206:
				// Nothing to do for these request codes
				break;
			default:
				if (data != null) {
					Bundle extras = data.getExtras();
					if (extras != null) {
						// The action names what the picker chose: 0 or 1 for people, 2 for a
						// project and 3 for a milestone. For people, the request code then chooses
						// the responsible row (0) or the reviewer row (1).
						int action = extras.getInt("action", -1);
						ArrayList<String> selectedData = data.getExtras().getStringArrayList("data");

						Log.d("AdvancedTaskDetails", "onActivityResult :: " + selectedData);
						// Action 0 is accepted only when isInitialized is false. Initialized
						// setups always send action 1, which is accepted in both cases.
						if (action == 0 && !isInitialized) {
							hasUnsavedChanges = true;
							if (requestCode == 0) {
								allColleagueIds = selectedData;
								responsibleNames = buildResponsibleNames(getColleaguesForIds(selectedData));
							} else if (requestCode == 1) {
								cachedColleagueIds = selectedData;
								reviewerNames = buildReviewerNames(buildColleagueVector(selectedData));
							}
						} else if (action == 1) {
							hasUnsavedChanges = true;
							if (requestCode == 0) {
								allColleagueIds = selectedData;
								responsibleNames = buildResponsibleNames(getColleaguesForIds(selectedData));
							} else if (requestCode == 1) {
								cachedColleagueIds = selectedData;
								reviewerNames = buildReviewerNames(buildColleagueVector(selectedData));
							}
						} else if (action == 3) {
							hasUnsavedChanges = true;
							String milestoneId = "" + extras.getString("sel_milestone_id", "");
							if (!milestoneId.isEmpty()) {
								// Looks up the chosen milestone in the shared list that the
								// milestone reply filled.
								TaskMileStone mileStone = null;
								int count = Cache.tempTaskMileStoneList.size();
								for (int i = 0; i < count; i++) {
									mileStone = (TaskMileStone) Cache.tempTaskMileStoneList.get(i);
									if (mileStone.id.equals(milestoneId)) {
										break;
									}
								}
								if (mileStone != null) {
									milestoneContainer.setVisibility(View.VISIBLE);
									milestoneContainer.findViewById(R.id.mt_task_milestone_btn).setVisibility(View.VISIBLE);
									milestoneContainer.findViewById(R.id.mt_task_milestone_name).setTag(mileStone.id);
									((TextView) milestoneContainer.findViewById(R.id.mt_task_milestone_name)).setText(mileStone.name);
								}
							}
						} else if (action == 2) {
							hasUnsavedChanges = true;
							// A new project resets the form. The responsible row goes back to its
							// default, the reviewers to the current user alone, and the milestone
							// to none, since they may not exist in the new project.
							projectId = selectedData == null || selectedData.isEmpty() ? "" : "" + selectedData.get(0);
							responsibleNames = buildResponsibleNames(getColleaguesForIds(new ArrayList<>()));
							loadProject(projectId);
							cachedColleagueIds.clear();
							cachedColleagueIds.add(((MModel)Engage.myUser).id);
							reviewerNames = buildReviewerNames(buildColleagueVector(cachedColleagueIds));
							milestoneContainer.findViewById(R.id.mt_task_milestone_name).setTag("-1");
							((TextView) milestoneContainer.findViewById(R.id.mt_task_milestone_name)).setText("");
						}

						// Clear selections after processing
						Cache.selectedComposeUsers.clear();
						Cache.selectedProjects.clear();
					}
				}
				break;
		}
	}


	/**
	 * Setup attachments after capturing photo/file.
	 * 
	 * @param data Intent containing captured media information
	 */
	private void setupAttachment(Intent data) {
		// The attachment area is shown before any item is added, so the gallery has a visible
		// parent.
		findViewById(R.id.normal_attachment_view).setVisibility(View.VISIBLE);

		// The camera returns a single "captured_item", which takes the same path as a recording.
		if (data.hasExtra("captured_item")) {
			// Single captured item
			final CustomGalleryItem capturedItem =
					(CustomGalleryItem) data.getSerializableExtra("captured_item");
			addAttachment(capturedItem);
		} else {
			final ArrayList<CustomGalleryItem> addedImages = new ArrayList<>();
			final ArrayList<CustomGalleryItem> addedVideos = new ArrayList<>();
			final ArrayList<CustomGalleryItem> addedAudio = new ArrayList<>();
			final ArrayList<CustomGalleryItem> addedFiles = new ArrayList<>();
			final ArrayList<CustomGalleryItem> capturedVideos = new ArrayList<>();
			final ArrayList<CustomGalleryItem> previousItemList = new ArrayList<>();
			final ArrayList<CustomGalleryItem> deletedItems = new ArrayList<>();

			final ArrayList<CustomGalleryItem> updatedList =
					(ArrayList<CustomGalleryItem>) data.getSerializableExtra("updated_list");
			// "image/video" marks a batch of captured media. Any other value names the type the
			// picker returned. Pickers return the full new selection for that type.
			final String mimeType = data.getStringExtra("mimetype");

			// Categorize existing attached items
			if (!mimeType.equalsIgnoreCase("image/video") && attachedItems.size() > 0) {
				StringBuilder longVideoNames = new StringBuilder();
				boolean hasLongVideo = false;

				for (CustomGalleryItem item : (ArrayList<CustomGalleryItem>) attachedItems) {
					final boolean isLongVideo = FileUtility.checkForFileSize(item.fileSize, 200);
					if (isLongVideo) {
						longVideoNames.append(item.fileName).append(",");
						hasLongVideo = true;
					}

					if (item.mimeType.startsWith("video")) {
						addedVideos.add(item);
					} else if (item.mimeType.startsWith("image")) {
						addedImages.add(item);
					} else if (item.mimeType.startsWith("audio") || item.mimeType.startsWith("application")) {
						addedAudio.add(item);
					} else if (item.mimeType.startsWith("file") || item.mimeType.startsWith("text")) {
						addedFiles.add(item);
					}
				}

				if (hasLongVideo) {
					// The names are joined with commas and the trailing comma is cut off, so
					// "a.mp4,b.mp4," becomes "a.mp4,b.mp4".
					String errorMessage = longVideoNames.substring(0, longVideoNames.length() - 1)
							+ " " + String.format(getString(R.string.error_in_uploading_video_file), "200");
					Message msg = mHandler.obtainMessage(-1, 1, 1, errorMessage);
					mHandler.sendMessage(msg);
				}
			}

			// Captured media under the size limit each get a new Attachment and are collected in
			// capturedVideos. Items over the limit are only reported.
			if (mimeType.equalsIgnoreCase("image/video")) {
				// Captured media
				StringBuilder longVideoNames = new StringBuilder();
				boolean hasLongVideo = false;

				for (CustomGalleryItem item : updatedList) {
					final boolean isLongVideo = FileUtility.checkForFileSize(item.fileSize, 200);
					if (isLongVideo) {
						longVideoNames.append(item.fileName).append(",");
						hasLongVideo = true;
					} else {
						Attachment attachment = new Attachment("" + System.currentTimeMillis(), item, "", "");
						attachment.taskID = taskId;
						item.attachmemt = attachment;
						capturedVideos.add(item);
						try {
							// Attachment ids are the current time in milliseconds, and the 2 ms
							// pause keeps the ids of consecutive items distinct.
							Thread.sleep(2);
						} catch (Exception e) {}
					}
				}

				if (hasLongVideo) {
					String errorMessage = longVideoNames.substring(0, longVideoNames.length() - 1)
							+ " " + String.format(getString(R.string.error_in_uploading_video_file), "200");
					Message msg = mHandler.obtainMessage(-1, 1, 1, errorMessage);
					mHandler.sendMessage(msg);
				}

			} else if (mimeType.startsWith("video")) {
				// Videos
				StringBuilder longVideoNames = new StringBuilder();
				// The previous videos are kept aside so that they can be compared with the new
				// selection later. The video list is then rebuilt from the picker's result.
				previousItemList.addAll(addedVideos);
				addedVideos.clear();
				boolean hasLongVideo = false;

				for (CustomGalleryItem item : updatedList) {
					final boolean isLongVideo = FileUtility.checkForFileSize(item.fileSize, 200);
					if (isLongVideo) {
						longVideoNames.append(item.fileName).append(",");
						hasLongVideo = true;
					} else {
						Attachment attachment = new Attachment("" + System.currentTimeMillis(), item, "", "");
						attachment.taskID = taskId;
						item.attachmemt = attachment;
						addedVideos.add(item);
						try {
							Thread.sleep(2);
						} catch (Exception e) {}
					}
				}

				if (hasLongVideo) {
					String errorMessage = longVideoNames.substring(0, longVideoNames.length() - 1)
							+ " " + String.format(getString(R.string.error_in_uploading_video_file), "200");
					Message msg = mHandler.obtainMessage(-1, 1, 1, errorMessage);
					mHandler.sendMessage(msg);
				}

				// When every picked video was over the limit, nothing changes, and the method
				// returns before the lists are touched.
				if (addedVideos.isEmpty()) {
					return;
				}

			} else if (mimeType.startsWith("image")) {
				// Images
				previousItemList.addAll(addedImages);
				addedImages.clear();

				for (CustomGalleryItem item : updatedList) {
					Attachment attachment = new Attachment("" + System.currentTimeMillis(), item, "", "");
					attachment.taskID = taskId;
					item.attachmemt = attachment;

					// Images the picker marks as captured go to capturedItems. Others replace the
					// gallery images.
					if (item.isCaptured) {
						capturedItems.add(item);
					} else {
						addedImages.add(item);
					}

					try {
						Thread.sleep(2);
					} catch (Exception e) {}
				}

			} else if (mimeType.startsWith("audio") || mimeType.startsWith("application")) {
				// Audio and application files
				previousItemList.addAll(addedAudio);
				addedAudio.clear();

				for (CustomGalleryItem item : updatedList) {
					Attachment attachment = new Attachment("" + System.currentTimeMillis(), item, "", "");
					attachment.taskID = taskId;
					item.attachmemt = attachment;
					addedAudio.add(item);
					try {
						Thread.sleep(2);
					} catch (Exception e) {}
				}

			} else if (mimeType.startsWith("file") || mimeType.startsWith("text")) {
				// Generic files and videos
				StringBuilder longVideoNames = new StringBuilder();
				StringBuilder longFileNames = new StringBuilder();
				previousItemList.addAll(addedFiles);
				addedFiles.clear();
				boolean hasLongVideo = false;
				boolean hasLongFile = false;

				for (CustomGalleryItem item : updatedList) {
					// In a file pick, videos are recognized by extension and checked against the
					// 200 limit. Other files use the default size check of
					// FileUtility.checkForFileSize.
					final boolean isVideo = FileUtility.isVideo(FileUtility.getFileExtention(item.sdcardPath));

					if (isVideo) {
						if (FileUtility.checkForFileSize(item.fileSize, 200)) {
							longVideoNames.append(item.fileName).append(",");
							hasLongVideo = true;
						} else {
							item.attachmemt = new Attachment("" + System.currentTimeMillis(), item, "", "");
							addedFiles.add(item);
							try {
								Thread.sleep(2);
							} catch (Exception e) {}
						}
					} else {
						boolean isTooBig = FileUtility.checkForFileSize(item.fileSize);
						if (isTooBig) {
							longFileNames.append(item.fileName).append(",");
							hasLongFile = true;
						} else {
							Attachment attachment = new Attachment("" + System.currentTimeMillis(), item, "", "");
							attachment.taskID = taskId;
							item.attachmemt = attachment;
							addedFiles.add(item);
							try {
								Thread.sleep(2);
							} catch (Exception e) {}
						}
					}
				}

				// Video and file errors are combined into one message, with a line break after the
				// video part.
				if (hasLongFile || hasLongVideo) {
					String videoError = "";
					String fileError = "";

					if (hasLongVideo) {
						videoError = longVideoNames.substring(0, longVideoNames.length() - 1)
								+ " " + String.format(getString(R.string.error_in_uploading_video_file), "200")
								+ "\n";
					}
					if (hasLongFile) {
						fileError = longFileNames.substring(0, longFileNames.length() - 1)
								+ " " + getString(R.string.error_in_uploading_large_file);
					}

					Message msg = mHandler.obtainMessage(-1, 1, 1, videoError + fileError);
					mHandler.sendMessage(msg);
				}

				if (addedFiles.isEmpty()) {
					return;
				}
			}

			// Merge captured items with attached items
			if (mimeType.equalsIgnoreCase("image/video")) {
				// Captured media are only appended. The gallery selection stays as it is.
				if (capturedVideos.size() > 0) {
					capturedItems.addAll(capturedVideos);
				}
			} else {
				// Keep attachments of items still selected and collect the removed ones
				if (mimeType.startsWith("video")) {
					// Items in both the old and new selection keep their old Attachment, so their
					// upload state survives. Old items missing from the new selection are
					// collected as deleted.
					for (int i = 0; i < previousItemList.size(); i++) {
						boolean found = false;
						for (int j = 0; j < addedVideos.size(); j++) {
							if (previousItemList.get(i).id.equals(addedVideos.get(j).id)) {
								addedVideos.get(j).attachmemt = previousItemList.get(i).attachmemt;
								found = true;
								break;
							}
						}
						if (!found) {
							deletedItems.add(previousItemList.get(i));
						}
					}
				} else if (mimeType.startsWith("image")) {
					for (int i = 0; i < previousItemList.size(); i++) {
						boolean found = false;
						for (int j = 0; j < addedImages.size(); j++) {
							if (previousItemList.get(i).id.equals(addedImages.get(j).id)) {
								addedImages.get(j).attachmemt = previousItemList.get(i).attachmemt;
								found = true;
								break;
							}
						}
						if (!found) {
							deletedItems.add(previousItemList.get(i));
						}
					}
				} else if (mimeType.startsWith("audio") || mimeType.startsWith("application")) {
					for (int i = 0; i < previousItemList.size(); i++) {
						boolean found = false;
						for (int j = 0; j < addedAudio.size(); j++) {
							if (previousItemList.get(i).id.equals(addedAudio.get(j).id)) {
								addedAudio.get(j).attachmemt = previousItemList.get(i).attachmemt;
								found = true;
								break;
							}
						}
						if (!found) {
							deletedItems.add(previousItemList.get(i));
						}
					}
				} else if (mimeType.startsWith("file") || mimeType.startsWith("text")) {
					for (int i = 0; i < previousItemList.size(); i++) {
						boolean found = false;
						for (int j = 0; j < addedFiles.size(); j++) {
							if (previousItemList.get(i).id.equals(addedFiles.get(j).id)) {
								addedFiles.get(j).attachmemt = previousItemList.get(i).attachmemt;
								found = true;
								break;
							}
						}
						if (!found) {
							deletedItems.add(previousItemList.get(i));
						}
					}
				}

				// The gallery list is rebuilt in the order videos, images, audio, files. Only the
				// picked type changed, and the others come from the split above.
				attachedItems.clear();

				if (addedVideos.size() > 0) {
					attachedItems.addAll(addedVideos);
				}
				if (addedImages.size() > 0) {
					attachedItems.addAll(addedImages);
				}
				if (addedAudio.size() > 0) {
					attachedItems.addAll(addedAudio);
				}
				if (addedFiles.size() > 0) {
					attachedItems.addAll(addedFiles);
				}
			}

			// Combine all attachments and sort by time
			final ArrayList allItems = new ArrayList();
			if (capturedItems.size() > 0) {
				allItems.addAll(capturedItems);
			}
			allItems.addAll(attachedItems);

			// Sort by updated time
			Cache.getInstance().sortListByUpdatedTime(allItems);
			attachmentItems.clear();
			attachmentItems.addAll(allItems);

			// Add new items to UI
			if (mimeType.equalsIgnoreCase("image/video")) {
				addAttachments(capturedItems);
			} else if (mimeType.startsWith("video")) {
				addAttachments(addedVideos);
			} else if (mimeType.startsWith("image")) {
				addAttachments(addedImages);
			} else if (mimeType.startsWith("audio") || mimeType.startsWith("application")) {
				addAttachments(addedAudio);
			} else if (mimeType.startsWith("file") || mimeType.startsWith("text")) {
				addAttachments(addedFiles);
			}

			// Handle deleted attachments
			if (deletedItems.size() > 0 && deletedItems.size() > 0) {
				if (uploadModel != null) {
					uploadModel.removeAttachment(deletedItems);

					// While the model's status is 0, also update the picked model in the upload queue
					if (uploadModel.status == 0) {
						// A model with status 0 also has these items removed from the queue's
						// picked model.
						MAUploadModelQManager.getInstance().removeAttachmentFromPickedModel(uploadModel);
					}

					// Remove from task attachments
					for (CustomGalleryItem deletedItem : deletedItems) {
						advancedTask.attachments.remove(deletedItem.attachmemt);
					}
				}
			}

			// The shared count is updated so that other screens see the new number of attachments.
			Cache.SELECTED_ATTACHMENT_COUNT = attachmentItems.size();
		}
	}

    Dialog bestCaseDialog;


    // The single click handler for the whole screen, chosen by view id. It covers the field
    // dialogs, the estimate dialogs, the confirmation buttons, the more-options popup, Save, the
    // attachment sources, the gallery row controls and hashtags. Many views get the activity as
    // their listener through contextRef, which is why so many ids arrive here.
    @Override
    public void onClick(final View v) {
        Intent intent;
        Context context;
        if (v.getId() == R.id.task_type_view || v.getId() == R.id.mt_task_type_btn) {
            context = (Context) contextRef.get();
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
            builder.setTitle(TaskCache.taskNameSingular + " " + getString(R.string.type));
            builder.setIcon(0);

            TextView mtTaskTypeName = findViewById(R.id.mt_task_type_name);
            TextAwesome mtTaskTypeIcon = findViewById(R.id.mt_task_type_icon);
            items = new Vector();
            items.add("Not Specified");
            // When no types have been loaded, the default types are added first, so the dialog is
            // never empty.
            if (TaskCache.taskTypeList.keySet().isEmpty()) {
                TaskCache.addDefaultTypes();
            }
            items.addAll(TaskCache.taskTypeList.keySet());

            reviewerList = new Vector();
            reviewerList.add("Not Specified");

            for (Object typeEntry : TaskCache.taskTypeList.entrySet()) {
                Map.Entry entry = (Map.Entry) typeEntry;
                if (entry.getValue() != null) {
                    reviewerList.add(((String[]) entry.getValue())[0]);
                }
            }
            selectedTaskType = mtTaskTypeName.getText().toString();
            // The dialog preselects the row whose display name matches the current text. A name
            // not in the list gives -1, which preselects nothing.
            int defaultItem = reviewerList.indexOf(selectedTaskType); // Here id is position
            builder.setSingleChoiceItems((String[]) reviewerList.toArray(new String[reviewerList.size()]), defaultItem,
                    new TaskTypeDialogListener(this, mtTaskTypeIcon, mtTaskTypeName));

            AlertDialog alertDialog = builder.create();
            alertDialog.show();
        } else if (v.getId() == R.id.task_priority_view || v.getId() == R.id.mt_task_priority_btn) {
            context = (Context) contextRef.get();

            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
            builder.setTitle(TaskCache.taskNameSingular + " " + "Priority");
            builder.setIcon(0);

            AlertDialog alertdialog;
            TextView mtTaskPriorityIcon = findViewById(R.id.mt_task_priority_name);
            ImageView mtTaskPriority = findViewById(R.id.mt_task_priority_icon);

            Vector priority = new Vector();
            priority.addAll(TaskCache.taskPriorityList.keySet());
            Vector priorityName = new Vector();
            Vector priorityColor = new Vector();
            Set set = TaskCache.taskPriorityList.entrySet();
            Map.Entry entry1;
            for (Iterator iterator = set.iterator(); iterator.hasNext(); ) {
                entry1 = (Map.Entry) iterator.next();
                if (entry1.getValue() != null) {
                    priorityName.add(((String[]) entry1.getValue())[0]);
                    priorityColor.add(((String[]) entry1.getValue())[1]);
                }
            }

            // The priority rows use the names in map order. The key and color lists run in
            // parallel, and ColorOptionClickListener gets all three to apply a choice.
            int defaultItem = priorityName.indexOf(mtTaskPriorityIcon.getText().toString()); // Here id is position
            builder.setSingleChoiceItems((String[]) priorityName.toArray(new String[priorityName.size()])
                    , defaultItem, new ColorOptionClickListener(this, mtTaskPriorityIcon
                            , priorityName, priority, priorityColor, mtTaskPriority));

            alertdialog = builder.create();
            alertdialog.show();
        } else if (v.getId() == R.id.task_due_layout || v.getId() == R.id.mt_task_due_btn) {

            TextView mtTaskDueName = findViewById(R.id.mt_task_due_name);
            // The picker starts at today. While editing or creating, it starts at the shown due
            // date instead. When that text does not parse, it falls back to the task's stored date
            // and shows the clear button. setMinDate keeps earlier days out of reach.
            final Calendar c = Calendar.getInstance();
            dueYear = c.get(Calendar.YEAR);
            dueMonth = c.get(Calendar.MONTH);
            dueDay = c.get(Calendar.DAY_OF_MONTH);
            long tomMills = System.currentTimeMillis();
            boolean showClearBtn = false;
            if (isEditable || task == null) {
                try {
                    String dueDate = mtTaskDueName.getText().toString();
                    if (!dueDate.equalsIgnoreCase(getString(R.string.not_specified))) {
                        parseDueDate(dueDate);
                        c.set(Calendar.YEAR, dueYear);
                        c.set(Calendar.MONTH, dueMonth);
                        c.set(Calendar.DAY_OF_MONTH, dueDay);
                        showClearBtn = true;
                    }
                } catch (NumberFormatException e) {
                    if (task != null && task.date != null && !task.date.isEmpty()) {
                        String dueDate = TimeUtility.convertEpochTimeToDate(task.date);
                        parseDueDate(dueDate);
                        c.set(Calendar.YEAR, dueYear);
                        c.set(Calendar.MONTH, dueMonth);
                        c.set(Calendar.DAY_OF_MONTH, dueDay);
                        showClearBtn = true;
                    }
                }
            }

            new SlideDateTimePicker.Builder(getSupportFragmentManager()).setListener(dateTimeListener).setInitialDate(new Date(c.getTimeInMillis())).setMinDate(tomMills).setShowClear(showClearBtn).setShowDateOnly(true).build().show();

        } else if (v.getId() == R.id.task_visibility_layout || v.getId() == R.id.mt_task_visibility_btn) {

            context = (Context) contextRef.get();
            AlertDialog.Builder builder = new AlertDialog.Builder(context, R.style.AppCompatAlertDialogStyle);
            builder.setTitle(TaskCache.taskNameSingular + " " + getString(R.string.str_visibility));

            AlertDialog alertdialog;

            TextView task_visibilty = findViewById(R.id.mt_task_visibilty);

            builder.setIcon(0);

            int defaultItem; // Here id is position

            // Row 0 of the visibility array is taken to be "Private", and any other current text
            // preselects row 1.
            if ("Private".equalsIgnoreCase(task_visibilty.getText().toString())) {
                defaultItem = 0;
            } else {
                defaultItem = 1;
            }

            builder.setSingleChoiceItems(R.array.task_visibility, defaultItem,
                    new PrivacyOptionClickListener(this, task_visibilty));

            alertdialog = builder.create();
            alertdialog.show();

        } else if (v.getId() == R.id.task_bestcase_layout || v.getId() == R.id.mt_task_bestcase_btn) {
            context = (Context) contextRef.get();
            TextView taskBestCase = findViewById(R.id.task_bestcase_value);
            TextView taskBestCaseUnit = findViewById(R.id.task_bestcase_unit_txt);
            bestCaseDialog = new AppCompatDialog(context, R.style.AppCompatAlertDialogStyle);
            bestCaseDialog.setTitle(TaskCache.taskNameSingular + " " + getString(R.string.task_best_case));
            bestCaseDialog.setContentView(R.layout.task_effort_estimate);
            bestCaseDialog.findViewById(R.id.task_worstcase_view_id).setVisibility(View.GONE);
            bestCaseDialog.findViewById(R.id.task_bestcase_view_id).setVisibility(View.VISIBLE);
            Spinner spinner = (Spinner) bestCaseDialog.findViewById(R.id.task_bestcase_spinner);
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource((Context) contextRef.get(),
                    R.array.mt_task_case_units, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            // A current estimate fills the dialog's field and sets the unit spinner to position 0
            // for minutes, 1 for hours and 2 for anything else.
            if (taskBestCase != null && taskBestCase.length() > 0) {
                ((EditText) bestCaseDialog.findViewById(R.id.task_bestcase)).setText(taskBestCase.getText().toString());
                if (taskBestCaseUnit != null && taskBestCaseUnit.length() > 0) {
                    if (taskBestCaseUnit.getText().equals(getString(R.string.task_minutes_txt)))
                        spinner.setSelection(0);
                    else if (taskBestCaseUnit.getText().equals(getString(R.string.task_hours_txt)))
                        spinner.setSelection(1);
                    else
                        spinner.setSelection(2);
                } else
                    spinner.setSelection(0);
            }
            bestCaseDialog.show();
            bestCaseDialog.findViewById(R.id.task_bestcase).setOnFocusChangeListener(new AdvancedTaskFocusListener(this));
            final Button okBtn = (Button) bestCaseDialog.findViewById(R.id.task_bestcase_btn_ok);
            final Button cancelBtn = (Button) bestCaseDialog.findViewById(R.id.task_bestcase_btn_cancel);
            // OK and Cancel go back to onClick through the estimate button ids handled below.
            okBtn.setOnClickListener((View.OnClickListener) contextRef.get());
            cancelBtn.setOnClickListener((View.OnClickListener) contextRef.get());
        } else if (v.getId() == R.id.task_worstcase_layout || v.getId() == R.id.mt_task_worstcase_btn) {
            context = (Context) contextRef.get();
            TextView taskWorstCase = findViewById(R.id.task_worstcase_value);
            TextView taskWorstCaseUnit = findViewById(R.id.task_worstcase_unit_txt);
            attachmentDialog2 = new AppCompatDialog(context, R.style.AppCompatAlertDialogStyle);
            attachmentDialog2.setTitle(TaskCache.taskNameSingular + " " + getString(R.string.task_worst_case));
            attachmentDialog2.setContentView(R.layout.task_effort_estimate);
            attachmentDialog2.findViewById(R.id.task_worstcase_view_id).setVisibility(View.VISIBLE);
            attachmentDialog2.findViewById(R.id.task_bestcase_view_id).setVisibility(View.GONE);
            Spinner spinner = (Spinner) attachmentDialog2.findViewById(R.id.task_worstcase_spinner);
            ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource((Context) contextRef.get(),
                    R.array.mt_task_case_units, android.R.layout.simple_spinner_item);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            spinner.setAdapter(adapter);
            if (taskWorstCase != null && taskWorstCase.length() > 0) {
                ((EditText) attachmentDialog2.findViewById(R.id.task_worstcase)).setText(taskWorstCase.getText().toString());
                if (taskWorstCaseUnit != null && taskWorstCaseUnit.length() > 0) {
                    if (taskWorstCaseUnit.getText().equals(getString(R.string.task_minutes_txt)))
                        spinner.setSelection(0);
                    else if (taskWorstCaseUnit.getText().equals(getString(R.string.task_hours_txt)))
                        spinner.setSelection(1);
                    else
                        spinner.setSelection(2);
                } else
                    spinner.setSelection(0);
            }
            attachmentDialog2.show();
            attachmentDialog2.findViewById(R.id.task_worstcase).setOnFocusChangeListener(new SoftInputFocusListener(this));

            final Button okBtn = (Button) attachmentDialog2.findViewById(R.id.task_worstcase_btn_ok);
            final Button cancelBtn = (Button) attachmentDialog2.findViewById(R.id.task_worstcase_btn_cancel);
            okBtn.setOnClickListener((View.OnClickListener) contextRef.get());
            cancelBtn.setOnClickListener((View.OnClickListener) contextRef.get());
        } else if (v.getId() == R.id.task_bestcase_btn_ok) {
            TextView TaskBestCase = findViewById(R.id.task_bestcase_value);
            TextView TaskBestCaseUnit = findViewById(R.id.task_bestcase_unit_txt);
            EditText taskestcase = (EditText) bestCaseDialog.findViewById(R.id.task_bestcase);
            String bestcase = taskestcase.getText().toString();
            // The estimate row shows the typed value. A blank value clears the unit as well.
            TaskBestCase.setText(bestcase);
            if (bestcase.length() > 0) {
                Spinner spinner = (Spinner) bestCaseDialog.findViewById(R.id.task_bestcase_spinner);
                TaskBestCaseUnit.setText(spinner.getSelectedItem().toString());
            } else
                TaskBestCaseUnit.setText("");
            // For an existing task, the typed value is compared with the stored estimate. For a
            // new task, any text counts as a change.
            if (task != null)
                checkForChanges(String.valueOf(task.bestCase), taskestcase);
            else
                checkForChanges(null, taskestcase);
            bestCaseDialog.dismiss();
        } else if (v.getId() == R.id.task_worstcase_btn_ok) {
            TextView TaskWorstCase = findViewById(R.id.task_worstcase_value);
            TextView TaskWorstCaseUnit = findViewById(R.id.task_worstcase_unit_txt);
            EditText tasktWorstcase = (EditText) attachmentDialog2.findViewById(R.id.task_worstcase);
            String bestcase = ((EditText) attachmentDialog2.findViewById(R.id.task_worstcase)).getText().toString();
            TaskWorstCase.setText(bestcase);
            if (bestcase != null && bestcase.length() > 0) {
                Spinner spinner = (Spinner) attachmentDialog2.findViewById(R.id.task_worstcase_spinner);
                TaskWorstCaseUnit.setText(spinner.getSelectedItem().toString());
            } else
                TaskWorstCaseUnit.setText("");
            if (task != null)
                checkForChanges(String.valueOf(task.worstCase), tasktWorstcase);
            else
                checkForChanges(null, tasktWorstcase);
            attachmentDialog2.dismiss();
        } else if (v.getId() == R.id.task_bestcase_btn_cancel) {
            bestCaseDialog.dismiss();
        } else if (v.getId() == R.id.task_worstcase_btn_cancel) {
            attachmentDialog2.dismiss();
        } else if (v.getId() == R.id.signout_yes_btn_id) {
            // The tag tells a discard confirmation from the delete confirmation, which reuses the
            // same dialog ids.
            if (v.getTag() == "TAG_DISCARD") {
                // Discarding a new task closes the screen with RESULT_CANCELED.
                if (task == null) {
                    hasUnsavedChanges = false;
                    MAToast.makeText((Context) contextRef.get(), TaskCache.taskNameSingular + " " + getString(R.string.discarded), Toast.LENGTH_SHORT);
                    if (confirmDialog != null)
                        confirmDialog.dismiss();
                    getIntent().hasExtra("from_side_navigation");
                    setResult(RESULT_CANCELED);
                    isActivityPerformed = true;
                    finish();
                } else {
                    // Discarding edits drops the watcher, project and people selections, then
                    // redraws the saved task read-only.
                    if (isEditable) {
                        isEditable = false;
                        hasUnsavedChanges = false;
                        // The watcher is detached before setData refills the fields, so the
                        // refill does not reach it.
                        if (textWatcher != null) {
                            EditText edtxt = (EditText) findViewById(R.id.mt_task_title);
                            EditText edtxt2 = (EditText) findViewById(R.id.mt_task_notes);
                            edtxt.removeTextChangedListener(textWatcher);
                            edtxt2.removeTextChangedListener(textWatcher);
                        }
                        this.projectId = "";
                        allColleagueIds.clear();
                        cachedColleagueIds.clear();
                        hideOptionalLayouts();
                        setData();
                        updateHeaderBar(TaskCache.taskNameSingular + " " + getString(R.string.feed_details_title));
                        setupReadonlyView();
                        MAToast.makeText((Context) contextRef.get(), TaskCache.taskNameSingular + " " + "changes " + getString(R.string.discarded), Toast.LENGTH_SHORT);
                        if (confirmDialog != null)
                            confirmDialog.dismiss();
                    } else {
                        if (confirmDialog != null)
                            confirmDialog.dismiss();
                    }
                }
            } else {
                if (confirmDialog != null)
                    confirmDialog.dismiss();
                // Delete sends the request, and reply 105 finishes the screen.
                if (task != null) {
                    ProgressDialogHandler.show((FragmentActivity) contextRef.get(), getString(R.string.processing_str), true, false, "1");
                    RequestUtility.deleteAdvanceTask(((MModel) task).id, (ICacheModifiedListener) contextRef.get(), task);
                    isChanged = true;
                }
            }
        } else if (v.getId() == R.id.signout_no_btn_id) {
            if (confirmDialog != null)
                confirmDialog.dismiss();
        } else if (v.getId() == R.id.applist_continue_btn_id) {
            appListDialog.dismiss();
        } else if (v.getId() == R.id.applist_get_btn_id) {
            intent = new Intent();
            intent.setData(Uri.parse(getString(R.string.get_suite_uri)));
            startActivity(intent);
            appListDialog.dismiss();
        }
        else if (v.getId() == R.id.image_action_btn)
        {
            // The more-options button lists the server-provided actions first, then Edit, View
            // Comments, Get Link and Delete. Delete and Edit are removed when the rules below deny
            // them.
            if(Utility.getViewTag(v)==R.drawable.more_action)
            {
                isActivityPerformed = true;
                ArrayList<Integer> taskOptions1 = new ArrayList<>();

                // Action names unknown to this list are skipped.
                if (task.actions != null && task.actions.size() > 0) {

                    ArrayList<Integer> tempOptions = new ArrayList<>();
                    for (int i = 0; i < task.actions.size(); i++) {
                        if (((String) task.actions.get(i)).equalsIgnoreCase("Start")) {
                            tempOptions.add(R.string.str_start);
                        } else if (((String) task.actions.get(i)).equalsIgnoreCase("Accept")) {
                            tempOptions.add(R.string.str_accept);
                        } else if (((String) task.actions.get(i)).equalsIgnoreCase("Reject")) {
                            tempOptions.add(R.string.reject_task_action_txt);
                        } else if (((String) task.actions.get(i)).equalsIgnoreCase("Finish")) {
                            tempOptions.add(R.string.finish_task_action_txt);
                        } else if (((String) task.actions.get(i)).equalsIgnoreCase("Revert")) {
                            tempOptions.add(R.string.revert_task_action_txt);
                        } else if (((String) task.actions.get(i)).equalsIgnoreCase("Reopen")) {
                            tempOptions.add(R.string.reopen_task_action_txt);
                        } else if (((String) task.actions.get(i)).equalsIgnoreCase("Assign")) {
                            tempOptions.add(R.string.assign_task_action_txt);
                        } else if (((String) task.actions.get(i)).equalsIgnoreCase("Deliver")) {
                            tempOptions.add(R.string.deliver_task_action_txt);
                        } else if (((String) task.actions.get(i)).equalsIgnoreCase("Restart")) {
                            tempOptions.add(R.string.restart_task_action_txt);
                        } else if (((String) task.actions.get(i)).equalsIgnoreCase("Complete")) {
                            tempOptions.add(R.string.complete_task_action_txt);
                        }
                    }
                    taskOptions1.addAll(tempOptions);
                }

                taskOptions1.add(R.string.str_edit);
                taskOptions1.add(R.string.str_view_comments);

                taskOptions1.add(R.string.str_get_link);
                taskOptions1.add(R.string.str_delete);

                // Delete needs the assigner to equal Engage.felixId, or domain admin, team admin
                // or the reviewer flag. With getAppType equal to 1, project tasks never offer
                // Delete.
                boolean hasEditDeleteAccess = false;
                if(task!=null)
                {
                    boolean isFelix = false;
                    if(task.assignerId != null && task.assignerId.equals(Engage.felixId))
                        isFelix = true;
                    if(isFelix)
                        hasEditDeleteAccess = true;
                    else {
                        MConversation projectData=null;
                        if (projectId != null && !projectId.equals("-1")) {
                            projectData = MATeamsCache.getInstance().getProject(projectId);
                        }
                        if (Utility.isDomainAdmin((Context) contextRef.get()))
                            hasEditDeleteAccess = true;
                        else if (projectData != null && projectData.isTeamAdmin)
                            hasEditDeleteAccess = true;
                        if (hasFelixReviewer)
                            hasEditDeleteAccess = true;
                    }
                    if(hasEditDeleteAccess)
                    {
                        if(EngageApp.getAppType()==1)
                        {
                            if(task.isProject)
                                taskOptions1.remove((Object)R.string.str_delete);
                        }
                    }
                    else
                        taskOptions1.remove((Object)R.string.str_delete);

                    // Accepted tasks cannot be edited; otherwise the assigner, assignee, a reviewer,
                    // anyone on an unassigned project task or an admin may edit
                    boolean canEdit = true;
                    if (task.status != null && task.status.equalsIgnoreCase("Accepted")) {
                        canEdit = false;
                    } else if ((task.assignerId == null || !task.assignerId.equals(Engage.felixId))
                            && (task.assigneeId == null || !task.assigneeId.equals(Engage.felixId))) {
                        boolean isReviewer = false;
                        if (task.reviewerList != null) {
                            for (int i = 0; i < task.reviewerList.size(); i++) {
                                if (((Reviewer) task.reviewerList.elementAt(i)).userId.equals(Engage.felixId)) {
                                    isReviewer = true;
                                    break;
                                }
                            }
                        }
                        boolean isUnassignedProjectTask = task.isProject && (task.assigneeId == null
                                || task.assigneeId.length() == 0 || task.assigneeId.equals("null"));
                        if (!isReviewer && !isUnassignedProjectTask) {
                            MConversation projectData = null;
                            if (projectId != null && !projectId.equals("-1")) {
                                projectData = MATeamsCache.getInstance().getProject(projectId);
                            }
                            if (!Utility.isDomainAdmin((Context) contextRef.get())
                                    && (projectData == null || !projectData.isTeamAdmin))
                                canEdit = false;
                        }
                    }
                    if (!canEdit)
                        taskOptions1.remove((Object)R.string.str_edit);
                }

                // The popup takes a plain int array of string resource ids, and each row's tag
                // carries its id back to MoreOptionsItemClickListener.
                int[] taskOptionList = new int[taskOptions1.size()];
                for (int i = 0; i < taskOptions1.size(); i++) {
                    taskOptionList[i]=(int) taskOptions1.get(i);
                }
                popupWindow = UiUtility.showMoreOptionsAsPopup(taskOptionList, (Context) contextRef.get(), new MoreOptionsItemClickListener(),"Share an Update",false);
                View anchor = findViewById(R.id.image_action_btn);
                // The popup is anchored at the top right, offset by the arrow padding and half the
                // header height.
                popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, (int) getResources().getDimension(R.dimen.arrow_padding), (int) (getResources().getDimension(R.dimen.headerbar_height) / 2.0F) + (int) getResources().getDimension(R.dimen.arrow_padding));
            }
            }
            else if (v.getId() == R.id.action_btn) {
            Utility.hideKeyboard(((Activity) contextRef.get()));
            // Save is blocked only when attachments exist and upload access is refused. With no
            // attachments, the save goes ahead.
            if (!((attachedItems.size() > 0 || capturedItems.size() > 0) && !validateUploadAccess())) {
                saveTask();
            }

        } else if (v.getId() == R.id.photo_layout) {
            if (!validateUploadAccess()) {
                return;
            }
            openCamera();
        } else if (v.getId() == R.id.gallery_view_layout) {
            if (!validateUploadAccess()) {
                return;
            }
            if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                intent = new Intent((Context) contextRef.get(), CustomGalleryActivity.class);
                intent.putExtra("mediatType", "gallery");
                intent.putExtra("fromCompose", true);
                intent.putExtra("selected_list", attachedItems);
                isActivityPerformed = true;
                startActivityForResult(intent, 8);
            }
        } else if (v.getId() == R.id.audio_layout) {
            if (!validateUploadAccess()) {
                return;
            }
            openAudioRecorder();
        } else if (v.getId() == R.id.file_layout) {
            if (!validateUploadAccess()) {
                return;
            }
            if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED))
                openFileChooser();
            else
                MAToast.makeText((Context) contextRef.get(), getString(R.string.sdcard_not_mounted_str), Toast.LENGTH_LONG);
        } else if (v.getId() == R.id.option_one) {
            // The tags of option_one and option_two are string resource ids naming the chosen
            // source. An untagged view reads as -1 and does nothing.
            int val = -1;
            if (v.getTag() != null)
                val = (int) v.getTag();
            if (val != -1) {
                isActivityPerformed = true;
                if (val == R.string.take_photo_txt || val == R.string.take_video_txt)
                    openCamera();
                else if (val == R.string.record_audio_txt)
                    openAudioRecorder();
            }
        } else if (v.getId() == R.id.option_two) {
            int val = -1;
            if (v.getTag() != null)
                val = (int) v.getTag();
            if (val != -1) {
                isActivityPerformed = true;
                if (val == R.string.choose_photo_txt) {
                    if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                        // The chosen images are passed back to the gallery as its preselection, so
                        // the result is the full new image selection.
                        ArrayList selectImages = new ArrayList();
                        if (attachedItems.size() > 0) {
                            ArrayList all = attachedItems;
                            for (Iterator iter = all.iterator(); iter.hasNext(); ) {
                                CustomGalleryItem item = (CustomGalleryItem) iter.next();
                                if (item.mimeType.startsWith("image"))
                                    selectImages.add(item);
                            }
                        }
                        intent = new Intent((Context) contextRef.get(), CustomGalleryActivity.class);
                        intent.putExtra("mediatType", "image");
                        intent.putExtra("selected_list", selectImages);
                        isActivityPerformed = true;
                        startActivityForResult(intent, 8);
                    }
                } else if (val == R.string.choose_video_txt) {
                    if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                        ArrayList selectImages = new ArrayList();
                        if (attachedItems.size() > 0) {
                            ArrayList all = attachedItems;
                            for (Iterator iter = all.iterator(); iter.hasNext(); ) {
                                CustomGalleryItem item = (CustomGalleryItem) iter.next();
                                if (item.mimeType.startsWith("video"))
                                    selectImages.add(item);
                            }
                        }
                        intent = new Intent((Context) contextRef.get(), CustomGalleryActivity.class);
                        intent.putExtra("mediatType", "video");
                        intent.putExtra("selected_list", selectImages);
                        isActivityPerformed = true;
                        startActivityForResult(intent, 8);
                    }
                } else if (val == R.string.select_audio_txt) {
                    {
                        ArrayList selectImages = new ArrayList();
                        if (attachedItems.size() > 0) {
                            ArrayList all = attachedItems;
                            for (Iterator iter = all.iterator(); iter.hasNext(); ) {
                                CustomGalleryItem item = (CustomGalleryItem) iter.next();
                                if (item.mimeType.startsWith("audio") || item.mimeType.startsWith("application"))
                                    selectImages.add(item);
                            }
                        }
                        intent = new Intent((Context) contextRef.get(), CustomGalleryActivity.class);
                        intent.putExtra("mediatType", "audio");
                        intent.putExtra("selected_list", selectImages);
                        isActivityPerformed = true;
                        startActivityForResult(intent, 8);
                    }
                }
            }
        } else if (v.getId() != R.id.option_cancel) {
            // Gallery row clicks use the index tag set in setupAttachmentGallery to find the item
            // in attachmentItems.
            if (v.getId() == R.id.deleteSelected) {
                removeAttachment(((CustomGalleryItem) attachmentItems.get((int) v.getTag())));
            } else if (v.getId() == R.id.imgView) {
                showAttachmentDialog(((CustomGalleryItem) attachmentItems.get((int) v.getTag())));
            } else if (v.getId() == R.id.att_status) {
                CustomGalleryItem item = (CustomGalleryItem) attachmentItems.get((int) v.getTag());
                // Setting the status to -1 and queueing the item again retries a failed upload.
                item.attachmemt.status = -1;
                Utility.retryUploadFailedAttachment(item, (LinearLayout) findViewById(R.id.attachment_gallery_with_no_repository));
                queueAttachmentUpload(item);
            } else if (v.getId() == R.id.hashtag_layout) {

                hashTagFragment = HashTagChooserFragment.Companion.newInstance();
                hashTagFragment.show(getSupportFragmentManager(), "ActionBottomDialog");
                // The hashtag fragment's dialog exists only after it is shown, so follow-up work
                // is posted one second later.
                mHandler.postDelayed(new DispatchRunnable(this, 1), 1000);

            }
        }
    }

	private String ownerId;


	// Handles the entries of the task's "more options" popup list.
	private class MoreOptionsItemClickListener implements AdapterView.OnItemClickListener
	{

		/**
		 * Each row's tag is the string resource id set when the popup was built, so the id decides
		 * the action, not the position.
		 */
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (parent.getId() == R.id.more_option_list) {
				int tag = (int) view.getTag();
				if (tag == R.string.str_get_link) {
					popupWindow.dismiss();
					copyTaskLink(AdvancedTaskDetails.this);
				} else if (tag == R.string.str_edit) {
					popupWindow.dismiss();
					setupEditMode(AdvancedTaskDetails.this);
				} else if (tag == R.string.str_view_comments) {
					popupWindow.dismiss();
					// When opened from the feed details, View Comments just closes this screen.
					// Otherwise it opens or fetches the feed.
					if (fromDetails) {
						isActivityPerformed = true;
						finish();
					} else {
						openFeedOrFetchTask();
					}
				} else if (tag == R.string.str_delete) {
					popupWindow.dismiss();

					// This confirmation has no "TAG_DISCARD" tag, so its yes button reaches the
					// delete branch of onClick.
					confirmDialog = UiUtility.getDialogBox((Activity) contextRef.get(), (View.OnClickListener) contextRef.get(),
							getString(R.string.str_delete) , ((getString(R.string.str_delete)) + " " + TaskCache.taskNameSingular) + "?");
					confirmDialog.show();
				} else if (tag == R.string.str_start) {
					// Each status action dismisses the popup after handing the task id and its
					// bucket to showStatusDialog.
					showStatusDialog(AdvancedTaskDetails.this, "Start", ((MModel) task).id, task.bucket);
					popupWindow.dismiss();
				} else if (tag == R.string.str_accept) {
					showStatusDialog(AdvancedTaskDetails.this, "Accept", ((MModel) task).id, task.bucket);
					popupWindow.dismiss();
				} else if (tag == R.string.reject_task_action_txt) {
					showStatusDialog(AdvancedTaskDetails.this, "Reject", ((MModel) task).id, task.bucket);
					popupWindow.dismiss();
				} else if (tag == R.string.finish_task_action_txt) {
					showStatusDialog(AdvancedTaskDetails.this, "Finish", ((MModel) task).id, task.bucket);
					popupWindow.dismiss();
				} else if (tag == R.string.revert_task_action_txt) {
					showStatusDialog(AdvancedTaskDetails.this, "Revert", ((MModel) task).id, task.bucket);
					popupWindow.dismiss();
				} else if (tag == R.string.assign_task_action_txt) {
					showStatusDialog(AdvancedTaskDetails.this, "Assign", ((MModel) task).id, task.bucket);
					popupWindow.dismiss();
				} else if (tag == R.string.deliver_task_action_txt) {
					showStatusDialog(AdvancedTaskDetails.this, "Deliver", ((MModel) task).id, task.bucket);
					popupWindow.dismiss();
				} else if (tag == R.string.restart_task_action_txt) {
					showStatusDialog(AdvancedTaskDetails.this, "Restart", ((MModel) task).id, task.bucket);
					popupWindow.dismiss();
				} else if (tag == R.string.complete_task_action_txt) {
					showStatusDialog(AdvancedTaskDetails.this, "Complete", ((MModel) task).id, task.bucket);
					popupWindow.dismiss();
				} else if (tag == R.string.reopen_task_action_txt) {
					showStatusDialog(AdvancedTaskDetails.this, "Reopen", ((MModel) task).id, task.bucket);
					popupWindow.dismiss();
				}
			}
		}
	}


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The base onCreate runs first. Everything after it depends on contextRef, which is set
		// next.
		super.onCreate(savedInstanceState);
		Log.d("AdvancedTaskDetails", "oncreate() - begin");
		// Set before any other step, because almost every method below gets the activity through
		// this reference.
		contextRef = new WeakReference(this);

		setContentView(R.layout.advanced_task_details_layout);
		Toolbar toolbar = (Toolbar) findViewById(R.id.headerBar);
		toolBar = new MAToolBar((AppCompatActivity) contextRef.get(), toolbar);
		// The default header, used while a task is still being fetched.
		headerTitle = TaskCache.taskNameSingular + " " + getString(R.string.feed_details_title);
		intentExtras = getIntent().getExtras();
		contentLayout =  findViewById(R.id.advance_task_progressbar);
		scrollView =  findViewById(R.id.add_edit_task_scrollview);
		if (intentExtras != null) {
			feedToTask = intentExtras.getBoolean("feed_to_task");
			ownerId = intentExtras.getString("task_id");
			feedTitle =  intentExtras.getString("feed_title");
			fromLink = intentExtras.getBoolean("FROM_LINK");
			feedId = intentExtras.getString("feed_id");
			// A launch for a given project preselects it for the new task.
			if(intentExtras.getString("createTaskForProjectID") != null)
				projectId = intentExtras.getString("createTaskForProjectID");
			if(intentExtras.containsKey("from_details"))
				fromDetails = intentExtras.getBoolean("from_details");
			Log.d("AdvancedTaskDetails", "oncreate() - isMinimaized " + intentExtras.getBoolean("isMinimaized"));
		}
		// Read once here, and it changes which action the pickers are started with.
		isInitialized =  (Utility.isLatestServer((Context) contextRef.get()) == 1);
		// A link to a task that is not cached shows a spinner and fetches it, and reply 107 builds
		// the form. A cached task is shown at once.
		if (fromLink && ownerId != null) {
			Task m = (Task) TaskCache.master.get(ownerId);
			if (m == null) {
				isFromTaskList = true;
				updateHeaderBar(headerTitle);
				contentLayout.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.GONE);
				RequestUtility.getAdvancedTaskRequest(ownerId, (ICacheModifiedListener) contextRef.get());
			} else {
				// Opened from details, the cached task is shown and also refetched.
				if(fromDetails) {
					RequestUtility.getAdvancedTaskRequest(ownerId, (ICacheModifiedListener) contextRef.get());
				}
				callOnCreate(intentExtras);
				scrollView.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.GONE);
			}
		} else {
			if(fromDetails) {
				RequestUtility.getAdvancedTaskRequest(ownerId, (ICacheModifiedListener) contextRef.get());
			}
			callOnCreate(intentExtras);
			scrollView.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
		}
		// Hashtags left over from an earlier form are cleared before this one starts.
		Cache.selectedHashTagsForCompose.clear();

		RequestUtility.getHashTagCategories(this, "POPULAR", 0);

	}


	@Override
	protected void onDestroy() {
		Log.d("AdvancedTaskDetails", "onDestroy() :: START ::");
		super.onDestroy();
		// Resets the shared attachment count so that the next screen does not see this form's
		// number.
		Cache.SELECTED_ATTACHMENT_COUNT = 0;
		Log.d("AdvancedTaskDetails", "onDestroy() :: END ::");
	}


	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back works in three steps. Unsaved changes ask whether to discard them. An edit without
		// changes returns to read-only mode. Otherwise the screen closes with RESULT_OK and
		// refreshRequired.
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			if (hasUnsavedChanges) {
				Cache.selectedHashTagsForCompose.clear();
				showDiscardDialog();
				return true;
			} else if(isEditable){
				isEditable = false;
				updateHeaderBar(TaskCache.taskNameSingular + " "+ getString(R.string.feed_details_title));
				if(task != null && !isEditable && task.isProject == true) {
					updateMilestoneView();
				}
				setupReadonlyView();
				// Returns false after switching back to read-only, and super.onKeyDown is not
				// called.
				return false;
			} else {
				setLandingPageIndexIfRequired();
				Intent data = new Intent();
				data.putExtra("refreshRequired", refreshRequired);
				setResult(Activity.RESULT_OK, data);
                isActivityPerformed = true;
				finish();
				return true;
			}
		}
		return super.onKeyDown(keyCode, event);

	}


	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's up button follows the same three steps as the back key, after first hiding
		// the keyboard.
		if (item.getItemId() == android.R.id.home) {
			Utility.hideKeyboard((Activity) contextRef.get());
			if (hasUnsavedChanges) {
				Cache.selectedHashTagsForCompose.clear();
				showDiscardDialog();
				return true;
			} else if(isEditable){
				isEditable = false;
				updateHeaderBar(TaskCache.taskNameSingular + " "+ getString(R.string.feed_details_title));
				if(task != null && !isEditable && task.isProject == true) {
					updateMilestoneView();
				}
				setupReadonlyView();
				return false;
			} else {
				Intent data = new Intent();
				data.putExtra("refreshRequired", refreshRequired);
				setResult(Activity.RESULT_OK, data);
                isActivityPerformed = true;
				finish();
				setLandingPageIndexIfRequired();
				return true;
			}
		}
		return super.onOptionsItemSelected(item);
	}


	@Override
	protected void onResume() {
		super.onResume();

	}


	// Repeats the setup from onCreate once the service has started. It takes the extras again,
	// rebuilds the toolbar and runs callOnCreate, or fetches a task opened by link that is not
	// cached. Unlike onCreate, it does not refetch a task opened from details.
	@Override
	public void onServiceStartCompleted() {
		super.onServiceStartCompleted();
		// The weak reference may have been cleared, so it is made again before anything uses it.
		if(contextRef == null || contextRef.get() == null)
			contextRef = new WeakReference(this);

		isFromTaskList = false;
		intentExtras = getIntent().getExtras();
		Toolbar toolbar = (Toolbar) findViewById(R.id.headerBar);
		toolBar = new MAToolBar((AppCompatActivity) contextRef.get(), toolbar);
		contentLayout =  findViewById(R.id.advance_task_progressbar);
		scrollView =  findViewById(R.id.add_edit_task_scrollview);
		if (intentExtras != null) {
			feedToTask = intentExtras.getBoolean("feed_to_task");
			ownerId = intentExtras.getString("task_id");
			feedTitle =  intentExtras.getString("feed_title");
			fromLink = intentExtras.getBoolean("FROM_LINK");
			feedId = intentExtras.getString("feed_id");
			if(intentExtras.getString("createTaskForProjectID") != null)
				projectId = intentExtras.getString("createTaskForProjectID");
		}

		if (fromLink && ownerId != null) {
			Task m = (Task) TaskCache.master.get(ownerId);
			if (m == null) {
				isFromTaskList = true;
				headerTitle = TaskCache.taskNameSingular + " " + getString(R.string.feed_details_title);
				updateHeaderBar(headerTitle);
				contentLayout.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.GONE);
				RequestUtility.getAdvancedTaskRequest(ownerId, (ICacheModifiedListener) contextRef.get());
			} else {
				callOnCreate(intentExtras);
				scrollView.setVisibility(View.VISIBLE);
				contentLayout.setVisibility(View.GONE);
			}
		} else {
			callOnCreate(intentExtras);
			scrollView.setVisibility(View.VISIBLE);
			contentLayout.setVisibility(View.GONE);
		}
	}


	@Override
	protected void onStart() {
		Log.d("AdvancedTaskDetails", "onStart() - start");
		super.onStart();
		Log.d("AdvancedTaskDetails", "onStart() - end");
	}


	@Override
	protected void onStop() {
		super.onStop();
	}


	// Draws the upload progress of one attachment inside container_layout.
	public void setProgressUI(Attachment a) {

		Utility.setAttachmentUploadProgressUI(a, (LinearLayout) findViewById(R.id.container_layout), (View.OnClickListener) contextRef.get());
	}


	@Override
	public void startActivity(Intent intent) {
		boolean hasLinkified = false;
		if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)
				&& TextUtils.equals(getApplicationContext().getPackageName(), intent.getStringExtra("com.android.browser.application_id"))) {
			LinkifyWithMangoApps linker = new LinkifyWithMangoApps((Context) contextRef.get(), intent);
			hasLinkified = linker.handleLinkifyText();
		}

		if (!hasLinkified) {
			super.startActivity(intent);
		}
	}


	// Passes a progress value for one transaction to the gallery container, where Utility finds
	// the row to update.
	public void updateProgressUI(String transactionId, int prog) {
		Utility.handleAttachmentUploadProgressUI(transactionId, prog, (LinearLayout) findViewById(R.id.attachment_gallery_with_no_repository), (View.OnClickListener) contextRef.get());
	}
}
