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

public class AdvancedTaskDetails extends EngageBaseActivity {
    public static final int PROJECTS = 2;
    public static final int PROJECT_TASK_MILESTONE = 3;
    /**
     * Static, so the flag is shared by every instance and outlives a single activity.
     */
    public static boolean isChanged;
    private View rootView;
    private MAUploadModel uploadModel;
    private Vector items;
    private ViewGroup reviewerContainer;
    private ViewGroup responsibleContainer;
    private Dialog appListDialog;
    private NestedScrollView scrollView;
    private LinearLayout contentLayout;
    private MAToolBar toolBar;
    private PopupWindow popupWindow;
    Vector reviewerList;
    Vector assignees;
    private Vector milestoneList;
    private ViewGroup projectContainer;
    private AdvancedTask task;
    private AdvancedTask savedTask;
    /**
     * The referent is cast to Activity, FragmentActivity, View.OnClickListener and
     * ICacheModifiedListener, so whatever it holds must implement all of them.
     */
    WeakReference contextRef;
    private Dialog optionDialog;
    private String taskId;
    private boolean isInitialized;
    private Dialog confirmDialog;
    private boolean isEditable = false;
    private String notSpecifiedLabel = "Not Specified";
    private ArrayList responsibleIds = new ArrayList<>();
    private ArrayList reviewerIds = new ArrayList<>();
    boolean hasUnsavedChanges = false;
    private String projectId = "";
    private String projectName;
    private boolean isProjectTask;
    String responsibleNames = "";
    String reviewerNames = "";
    private boolean isFromTaskList = false;
    private boolean refreshRequired = false;
    private String taskTitle = "";
    private String taskNotes = "";
    private String taskPriority = "";
    private String taskStatus = "";
    private boolean isLinkedTask = false;
    private boolean hasMoreMembers = false;
    private final ArrayList removedAttachments = new ArrayList<>();
    private final ArrayList attachmentItems = new ArrayList<>();
    private String hashTagText = "";

    /**
     * Opens the member picker for a project task, falling back to a server fetch when the
     * project's member list is empty.
     */
    private void openProjectMembersList(int action) {
        Log.d("AdvancedTaskDetails", "openProjectMembersList - start");
        MATeamsCache.getInstance();

        Project myrecord = MATeamsCache.getProject(this.projectId);

        // An unknown project id returns silently, with no message and no picker.
        if (myrecord == null) {
            return;
        }

        Vector projectMemberList = Cache.getProjectMembers(myrecord);

        if (projectMemberList == null || projectMemberList.size() == 0) {

            // fetch the associate colleagues from server
            ProgressDialogHandler.show((FragmentActivity) contextRef.get(), getString(R.string.processing_str), true, false, "1");
            // When no members are cached, no picker opens here. A progress dialog is shown and a
            // members request goes out, carrying the same action.
            RequestUtility.sendTeamMembersRequest((ICacheModifiedListener) contextRef.get(), "500", "0", myrecord, 112, action);
        } else {
            Intent intent = new Intent(getApplicationContext(), AddCoworkerScreen.class);

            ArrayList myactualIdList = getColleagueIdList(action);
            Log.d("AdvancedTaskDetails", "gotResponse(): projectMemeberList :: " + myactualIdList);

            // Once initialized, the picker always gets action 1, whatever action was passed. The
            // result still comes back under the original action as the request code.
            if (this.isInitialized) {
                intent.putExtra("action", 1);
            } else {
                intent.putExtra("action", action);
            }
            intent.putStringArrayListExtra("colleague_id_list", myactualIdList);
            intent.putExtra("list_type", 1);
            intent.putExtra("projectId", this.projectId);
            intent.putExtra("isFooter", this.hasMoreMembers);
            intent.putExtra("canServerSearch", true);
            isActivityPerformed = true;
            startActivityForResult(intent, action);
        }
    }

    /**
     * Static helper that opens the company-wide colleague picker for the given action, prefilled
     * with the ids already chosen.
     */
    static void openColleaguesList(AdvancedTaskDetails details, int action) {
        MAColleaguesCache.getInstance();

        // With no colleague cache loaded, nothing opens and nothing is shown to the user.
        if (MAColleaguesCache.allColleagues == null) {
            return;
        }

        Intent intent = new Intent(details.getApplicationContext(), AddCoworkerScreen.class);
        ArrayList myactualIdList = details.getColleagueIdList(action);

        // Initialized mode uses list_type 0 for both responsible and reviewers. Otherwise the
        // responsible picker (action 0) gets list_type 3 instead.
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
        details.startActivityForResult(intent, action);
    }

    private void openAudioRecorder() {
        Intent intent = new Intent((Context) contextRef.get(), AudioRecordingForAttachment.class);
        intent.putExtra("convId", "");
        intent.putExtra("isChat", false);
        intent.putExtra("defaultMessage", "");
        intent.putExtra("fromCompose", true);
        isActivityPerformed = true;
        // The recording comes back to onActivityResult under request code 208.
        startActivityForResult(intent, 208);
    }

    /**
     * Switches the screen into edit mode, or explains why the task cannot be edited here.
     */
    static void setupEditMode(AdvancedTaskDetails details) {
        // Editing is blocked only when the app type is 1 and the task is a project task. In that
        // case a note dialog is shown, and the edit view is not built.
        boolean z = false;
        if (EngageApp.getAppType() == 1) {
            if (details.task.isProject) {
                z = true;
            }
        }
        if (z) {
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
            // Both dialog buttons go to the activity's own click handler, which must tell them
            // apart by id.
            mContinueBtn.setOnClickListener(((View.OnClickListener) details.contextRef.get()));
            m2GetAppBtn.setOnClickListener(((View.OnClickListener) details.contextRef.get()));
        } else {
            // isEditable must be true before showAttachments runs, because showAttachments hides
            // the read-only attachment list whenever isEditable is set.
            details.isEditable = true;
            details.updateHeaderBar(details.getString(R.string.str_edit) + " " + TaskCache.taskNameSingular);
            if (details.task != null) {
                details.createAddEditTaskView2(details.task);
                details.showAttachments();
                // The watcher is attached only after the edit view is built, so text filled in
                // while building it does not set hasUnsavedChanges.
                if (details.textWatcher != null) {
                    ((EditText) details.findViewById(R.id.mt_task_title)).addTextChangedListener(details.textWatcher);
                    ((EditText) details.findViewById(R.id.mt_task_notes)).addTextChangedListener(details.textWatcher);
                }
            }
        }
    }

    /**
     * Builds the editable attachment gallery from attachmentItems, one inflated row per item.
     */
    private void setupAttachmentGallery() {
        // An empty list hides the whole attachments section, but the separator below is still made
        // visible.
        if (this.attachmentItems.isEmpty()) {
            findViewById(R.id.attachments_layout).setVisibility(View.GONE);
        } else {
            findViewById(R.id.attachments_layout).setVisibility(View.VISIBLE);
        }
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
        if (Engage.canCreateHashTagFromCompose) {
            findViewById(R.id.hashtag_layout).setOnClickListener(((View.OnClickListener) this.contextRef.get()));
        } else {
            findViewById(R.id.hashtag_layout).setVisibility(View.GONE);
        }
        LinearLayout attachmentGallery = findViewById(R.id.attachment_gallery_with_no_repository);
        attachmentGallery.setOrientation(LinearLayout.VERTICAL);

        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Each call rebuilds every row from scratch, so calling it twice does not duplicate views.
        attachmentGallery.removeAllViews();

        // These are pixel sizes from dp. At density 2.0, 320 dp gives 640 px.
        int progressBg_Dimen = UiUtility.dpToPx((Context) this.contextRef.get(), 50.0F);
        int progressDimen = UiUtility.dpToPx((Context) this.contextRef.get(), 60.0F);
        int padding_Dimen = UiUtility.dpToPx((Context) this.contextRef.get(), 10.0F);
        int image_radius = UiUtility.dpToPx((Context) this.contextRef.get(), 5.0F);
        int dimen_320dp = UiUtility.dpToPx((Context) this.contextRef.get(), 320.0F);

        for (int i = 0; i < this.attachmentItems.size(); i++) {
            View view = layoutInflater.inflate(R.layout.gallery_item_share_screen, null);
            // This padding is raw pixels, not dp, so it looks smaller on dense screens.
            view.setPadding(15, 15, 15, 15);
            SimpleDraweeView imgView = view.findViewById(R.id.imgView);
            ImageView imgPlay = view.findViewById(R.id.play_image);
            TextView btnCancel = view.findViewById(R.id.deleteSelected);
            TextView imgfilename = view.findViewById(R.id.filename);
            ImageView attStatus = view.findViewById(R.id.att_status);

            view.findViewById(R.id.imgQueue).setVisibility(View.GONE);

            attachmentGallery.addView(view);

            // The image, cancel and status views are tagged with the position in attachmentItems.
            // The tags only hold while the list is unchanged, so the gallery must be rebuilt after
            // any add or remove.
            imgView.setTag(i);
            imgView.setOnClickListener(this);
            btnCancel.setTag(i);
            btnCancel.setOnClickListener(this);

            // The try is per item, so one bad item does not stop the rest from rendering. Its row
            // was already added above and stays, partly set up. A null sdcardPath for a media item
            // ends up here too.
            try {
                String mime_type = ((CustomGalleryItem) this.attachmentItems.get(i)).mimeType;

                if (mime_type != null) {
                    // startsWith is case-sensitive, so "IMAGE" matches only the equalsIgnoreCase
                    // test. Both forms are checked for that reason.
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

                    if (mime_type.startsWith("video")
                            || mime_type.equalsIgnoreCase("video")) {
                        imgPlay.setVisibility(View.VISIBLE);
                    } else {
                        imgPlay.setVisibility(View.GONE);
                    }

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
                    // For status 2 or 3, a tappable status icon is shown. For 1, 2 or 3, no
                    // progress view is shown. Any other status registers the progress view with
                    // TransactionQManager and shows it. A null attachment gets neither.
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

                if (attachmemt == null) {
                    attProgress.setVisibility(View.GONE);
                } else if (attachmemt.status == 1
                        || attachmemt.status == 2
                        || attachmemt.status == 3) {
                    attProgress.setVisibility(View.GONE);
                } else {
                    // The viewId tag lets the progress view be found again by attachment.
                    attProgress.setTag(attachmemt.viewId);

                    TransactionQManager.getInstance().setProgressView(attachmemt, attachmemt.task, attProgress);

                    attProgress.setVisibility(View.VISIBLE);
                }

                if (attachmemt != null) {
                    // The row is tagged only when an attachment exists; other rows keep no tag.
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
                    // The aspect ratio is updated on intermediate frames as well as the final one,
                    // so progressive images resize as they load.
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
                    DraweeController controller = Fresco.newDraweeControllerBuilder()
                            .setImageRequest(ImageRequest.fromUri(imgSrc))
                            .setOldController(imgView.getController())
                            .setControllerListener(controllerListener)
                            .build();
                    imgView.setController(controller);
                } else {
                    // Non-media files get an icon picked from the file extension, and no image
                    // request is made.
                    String extension = FileUtility.getExtentionOfFile(((CustomGalleryItem) attachmentItems.get(i)).fileName);

                    imgView.getHierarchy().setPlaceholderImage(getResources().getDrawable(FileUtility.getImageForExtension(extension)));
                }

                Log.d("ShareScreen", "File: " + "file://" + ((CustomGalleryItem) this.attachmentItems.get(i)).sdcardPath + ":no:" + i);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    private void showAttachments() {
        LinearLayout attachmentsLayout = findViewById(R.id.attachments_layout);
        // The add-attachment controls are always hidden here; setupAttachmentGallery is what shows
        // the option bar.
        findViewById(R.id.att_btn).setVisibility(View.GONE);
        findViewById(R.id.task_att_option_id).setVisibility(View.GONE);

        if (task != null && task.attachments != null) {
            // The read-only list shows only when not editing and there is at least one attachment.
            // If task or its attachments are null, the layout's visibility is left as it was.
            if ((task.attachments.size() > 0)
                    && !this.isEditable) {
                attachmentsLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.file_references_seperator).setVisibility(View.VISIBLE);
                Utility.filterReaderAttachments(attachmentsLayout, task.attachments, ((Activity) contextRef.get()), mHandler, ((MModel) task).id, scrollView);
            } else {
                attachmentsLayout.setVisibility(View.GONE);
            }
        }
    }

    private final ArrayList attachedItems = new ArrayList<>();
    private String feedId;
    private boolean feedToTask;
    private Bundle intentExtras;
    private boolean fromDetails;
    private boolean fromLink;
    private String currentDueDate;
    Dialog attachmentDialog, attachmentDialog2, progressDialog;
    private int dueDay;
    private int dueMonth;
    private int dueYear;
    /**
     * Cancel leaves the due text and the unsaved flag untouched. Clearing resets the text to the
     * not-specified label and still counts as a change.
     */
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

    /**
     * Any edit sets hasUnsavedChanges, even one that restores the original text. Nothing here ever
     * clears it.
     */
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
}
