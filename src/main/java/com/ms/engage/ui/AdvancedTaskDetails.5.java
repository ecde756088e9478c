package com.ms.engage.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.core.widget.NestedScrollView;
import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.ui.hashtag.fragment.HashTagChooserFragment;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.upload.MAUploadModelQManager;
import com.ms.engage.utils.Constants;
import com.ms.engage.widget.MAToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.Set;
import java.util.Vector;
import ms.imfusion.model.MModel;

// This file is one section of the AdvancedTaskDetails class. It covers building the task form,
// the read-only view, attachment handling, and the responsible and reviewer lists.
// Members used here but declared elsewhere in the class:
//   private final TextWatcher textWatcher
//   private void setupAttachmentGallery()
//   private void showAttachments()
//   private void loadProject(String projectId)
//   private void setResponsibleClickListeners(boolean enabled)
//   private void setVisibilityEnabled(boolean enabled)
//   private void updateMilestoneView()
//   private void createResponsibleList2(String s)
//   private void createReviewerList2(String s)
//   private Vector getTaskAssignees()
//   private Vector buildColleagueVector(ArrayList list)
//   private void hideOptionalLayouts()
//   private void openProjectList2()
public class AdvancedTaskDetails extends EngageBaseActivity {

    /**
     * Photos taken with the camera; attachedItems holds items picked from storage, and
     * attachmentItems is their merged, time-sorted list that the gallery shows.
     */
    private final ArrayList<CustomGalleryItem> capturedItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> attachmentItems = new ArrayList<>();
    private final ArrayList<CustomGalleryItem> attachedItems = new ArrayList<>();
    WeakReference contextRef;
    private ViewGroup projectContainer;
    private View responsibleContainer;
    private ViewGroup reviewerContainer;
    private ViewGroup milestoneContainer;
    private AdvancedTask task;
    private boolean isEditable = false;

    private HashTagChooserFragment hashTagFragment;

    private AdvancedTask advancedTask;
    /**
     * Stays null until the first attachment is added; from then on every attachment change goes
     * through this one model.
     */
    private MAUploadModel uploadModel;

    private String feedTitle;
    private String feedId;
    private String taskId = "";

    private boolean feedToTask;
    private boolean fromLink;
    private boolean isTaskUpdated;
    boolean hasUnsavedChanges = false;
    Dialog progressDialog;
    /**
     * "-1" means a personal task with no project.
     */
    private String projectId = "";
    private boolean isProjectLoaded = false;
    private String reviewerNames = "";
    private String responsibleNames = "";
    private String headerTitle;
    private Vector assignees;
    private Vector milestoneList;
    private NestedScrollView scrollView;
    private String currentAssigneeIds = "";
    Vector reviewerList;
    private ArrayList cachedColleagueIds = new ArrayList<>();
    private ArrayList allColleagueIds = new ArrayList<>();


    /**
     * A null task builds an empty form for a new task. A task in the "Completed_Tasks" bucket only
     * gets editable notes. Any other task gets the full editable form.
     */
    private void createAddEditTaskView2(final AdvancedTask task) {

        Log.d("AdvancedTaskDetails", "createAddEditTaskView() - begin");

        hideOptionalLayouts();

        if (task == null) {
            enableFields2();
            responsibleNames = buildResponsibleNames(getTaskAssignees());
            // The argument is evaluated before buildReviewerNames clears cachedColleagueIds, so
            // the reviewer vector is built from the previous ids and the list is then refilled
            // from that vector.
            reviewerNames = buildReviewerNames(buildColleagueVector(cachedColleagueIds));

            setupEditableFields();

            final TextView priorityTextview = findViewById(R.ViewIds.mt_task_priority_name);
            final ImageView taskprioritycolor = findViewById(R.ViewIds.mt_task_priority_icon);

            // Show the first available priority by default
            for (Map.Entry hashMap : (Set<Map.Entry>) TaskCache.taskPriorityList.entrySet()) {
                if (hashMap.getValue() != null) {
                    priorityTextview.setText(((String[]) hashMap.getValue())[0]);
                    taskprioritycolor.setBackgroundColor(Color.parseColor(((String[]) hashMap.getValue())[1]));
                    break;
                }
            }
            setupAttachmentGallery();
        } else {
            this.task = task;
            if (task.bucket.equalsIgnoreCase("Completed_Tasks")) {
                Log.d("AdvancedTaskDetails", "enableEditTaskNotes() - begin");
                findViewById(R.ViewIds.mt_task_notes).setEnabled(true);
                findViewById(R.ViewIds.mt_task_notes).setFocusable(true);
                findViewById(R.ViewIds.mt_task_notes).setFocusableInTouchMode(true);
                // The watcher is attached only when it exists, so note edits on a completed task
                // are tracked.
                if (textWatcher != null)
                    ((EditText) findViewById(R.ViewIds.mt_task_notes)).addTextChangedListener(textWatcher);

                Log.d("AdvancedTaskDetails", "enableEditTaskNotes() - end");
            } else {
                enableFields2();
                responsibleNames = buildResponsibleNames(getTaskAssignees());
                reviewerNames = buildReviewerNames(buildColleagueVector(cachedColleagueIds));

                setupEditableFields();

                // Project tasks have their visibility setting turned off.
                if (this.task.isProject) {
                    setVisibilityEnabled(false);
                } else {
                    setVisibilityEnabled(true);
                }
            }
        }
        Log.d("AdvancedTaskDetails", "createAddEditTaskView() - end");
    }

    private void setupEditableFields() {
        findViewById(R.ViewIds.mt_task_title).setEnabled(true);
        findViewById(R.ViewIds.mt_task_title).setFocusable(true);
        findViewById(R.ViewIds.mt_task_title).setFocusableInTouchMode(true);

        findViewById(R.ViewIds.task_type_view).setFocusable(true);
        findViewById(R.ViewIds.task_type_view).setBackgroundResource(R.drawable.custom_selector);

        findViewById(R.ViewIds.task_priority_view).setFocusable(true);
        findViewById(R.ViewIds.task_priority_view).setBackgroundResource(R.drawable.custom_selector);

        findViewById(R.ViewIds.task_due_layout).setFocusable(true);
        findViewById(R.ViewIds.task_due_layout).setBackgroundResource(R.drawable.custom_selector);

        findViewById(R.ViewIds.mt_task_notes).setEnabled(true);
        findViewById(R.ViewIds.mt_task_notes).setFocusable(true);
        findViewById(R.ViewIds.mt_task_notes).setFocusableInTouchMode(true);

        findViewById(R.ViewIds.task_bestcase_layout).setFocusable(true);
        findViewById(R.ViewIds.task_bestcase_layout).setBackgroundResource(R.drawable.custom_selector);

        findViewById(R.ViewIds.task_worstcase_layout).setFocusable(true);
        findViewById(R.ViewIds.task_worstcase_layout).setBackgroundResource(R.drawable.custom_selector);

        responsibleContainer.setFocusable(true);
        responsibleContainer.setBackgroundResource(R.drawable.custom_selector);

        projectContainer.setFocusable(true);
        projectContainer.setBackgroundResource(R.drawable.custom_selector);

        reviewerContainer.setFocusable(true);
        reviewerContainer.setBackgroundResource(R.drawable.custom_selector);

        // The milestone view depends on a project, so it is refreshed only for a non-blank
        // projectId.
        if (projectId != null && projectId.trim().length() > 0)
            updateMilestoneView();
    }


    /**
     * The first attachment creates the upload model and queues it; later ones are merged into that
     * same model, so one task never has two queued models here.
     */
    private void addAttachment2(final CustomGalleryItem cameraItem) {
        if (uploadModel == null) {
            uploadModel = new MAUploadModel(advancedTask, cameraItem, taskId, "Task", "");
            MAUploadModelQManager.getInstance().addModelToQueue(uploadModel);

            MModel attachmemt = cameraItem.attachmemt;
            boolean isAlreadyExist = false;

            // Matching is by attachment id; an existing entry is merged with the new data instead
            // of being added a second time.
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
            // A model with status 0 has already been picked by the queue manager, so it must be
            // told about the new attachment directly.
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

    /**
     * A null or empty collection changes nothing, not even the upload model.
     */
    private void addAttachments(final Collection attachmentList) {
        if (attachmentList != null && attachmentList.size() > 0) {
            if (uploadModel == null) {
                uploadModel = new MAUploadModel(advancedTask, attachmentList, taskId, "Task", "");
                MAUploadModelQManager.getInstance().addModelToQueue(uploadModel);

                // On the first call the task's attachment list is replaced by the picked items,
                // not appended to.
                advancedTask.attachments.clear();

                for (final Object o : attachmentList) {
                    CustomGalleryItem cameraItem = (CustomGalleryItem) o;

                    Attachment attachment = cameraItem.attachmemt;

                    // Status 2 is reset to -1 before the attachment joins the task; other statuses
                    // are kept.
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
                    // Incoming items are compared only against the attachments the task had before
                    // this call, and here matching is by url, not id, with no merge.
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

    /**
     * Turns the form read-only by hiding the edit buttons, removing click listeners and clearing
     * the selector backgrounds; 0 means no background resource.
     */
    private void setupReadonlyView() {
        Log.d("AdvancedTaskDetails", "createReadonlyView() - begin");

        findViewById(R.ViewIds.mt_task_title).setFocusable(false);
        findViewById(R.ViewIds.mt_task_title).setFocusableInTouchMode(false);

        findViewById(R.ViewIds.mt_task_type_btn).setVisibility(View.GONE);
        findViewById(R.ViewIds.mt_task_priority_btn).setVisibility(View.GONE);
        findViewById(R.ViewIds.mt_task_due_btn).setVisibility(View.GONE);
        findViewById(R.ViewIds.mt_task_visibility_btn).setVisibility(View.GONE);


        findViewById(R.ViewIds.mt_task_notes).setFocusable(false);
        findViewById(R.ViewIds.mt_task_notes).setFocusableInTouchMode(false);

        findViewById(R.ViewIds.mt_task_bestcase_btn).setVisibility(View.GONE);
        findViewById(R.ViewIds.mt_task_worstcase_btn).setVisibility(View.GONE);

        findViewById(R.ViewIds.task_type_view).setFocusable(false);
        findViewById(R.ViewIds.task_type_view).setOnClickListener(null);
        findViewById(R.ViewIds.task_type_view).setBackgroundResource(0);

        findViewById(R.ViewIds.task_priority_view).setFocusable(false);
        findViewById(R.ViewIds.task_priority_view).setOnClickListener(null);
        findViewById(R.ViewIds.task_priority_view).setBackgroundResource(0);

        findViewById(R.ViewIds.task_due_layout).setFocusable(false);
        findViewById(R.ViewIds.task_due_layout).setOnClickListener(null);
        findViewById(R.ViewIds.task_due_layout).setBackgroundResource(0);

        findViewById(R.ViewIds.task_visibility_layout).setFocusable(false);
        findViewById(R.ViewIds.task_visibility_layout).setOnClickListener(null);
        findViewById(R.ViewIds.task_visibility_layout).setBackgroundResource(0);

        findViewById(R.ViewIds.task_bestcase_layout).setFocusable(false);
        findViewById(R.ViewIds.task_bestcase_layout).setOnClickListener(null);
        findViewById(R.ViewIds.task_bestcase_layout).setBackgroundResource(0);

        findViewById(R.ViewIds.task_worstcase_layout).setFocusable(false);
        findViewById(R.ViewIds.task_worstcase_layout).setOnClickListener(null);
        findViewById(R.ViewIds.task_worstcase_layout).setBackgroundResource(0);

        responsibleContainer.findViewById(R.ViewIds.mt_task_responsible_btn).setVisibility(View.GONE);
        responsibleContainer.setBackgroundResource(0);

        reviewerContainer.findViewById(R.ViewIds.mt_task_reviewer_btn).setVisibility(View.GONE);
        reviewerContainer.setBackgroundResource(0);

        projectContainer.findViewById(R.ViewIds.mt_task_project_btn).setVisibility(View.GONE);
        projectContainer.setBackgroundResource(0);

        showAttachments();

        milestoneContainer.findViewById(R.ViewIds.mt_task_milestone_btn).setVisibility(View.GONE);
        milestoneContainer.setBackgroundResource(0);

        Log.d("AdvancedTaskDetails", "createReadonlyView() - end");
    }


    /**
     * Records the assignees and their ids in allColleagueIds, pushes the joined names to the
     * responsible view, and returns them. A null or empty vector returns "" and leaves the view
     * untouched. Any exception is logged and the names built so far are returned.
     */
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
                        // Names are joined with " , " and the last two characters are cut, so
                        // "Ann" and "Bob" give "Ann , Bob ".
                        names += colleague.getName().trim() + " , ";
                        allColleagueIds.add(colleague.id);
                    }

                    if (names.length() != 0)
                        names = names.substring(0, names.length() - 2);
                }
                createResponsibleList2(names);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("AdvancedTaskDetails", "createResponsibleList() - end");

        return names;
    }

    /**
     * Same as buildResponsibleNames, but fills cachedColleagueIds and the reviewer view.
     */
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
                createReviewerList2(names);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("AdvancedTaskDetails", "createReviewerList() - end");

        return names;
    }

    private void createLocalTask() {
        // The pre-decrement gives each local task a new id before use, so a tempId of -5 yields
        // taskId "-6" and leaves tempId at -6.
        taskId = String.valueOf(--Constants.tempId);
        boolean isPersonal = true;
        boolean isProject = false;

        // Only a null or "-1" projectId makes the task personal; any other value, even an empty
        // one, marks it as a project task.
        if (projectId != null && !projectId.equals("-1")) {
            isPersonal = false;
            isProject = true;
        }
        advancedTask = new AdvancedTask(taskId, isPersonal, isProject, 0, "", "", "", "", "", Engage.felixId, "");
        // The task is put in the shared master cache under the temporary id, so later lookups by
        // taskId find it before it has a server id.
        TaskCache.master.put(advancedTask.id, advancedTask);
    }

    /**
     * Removes the item from both source lists, rebuilds attachmentItems from captured plus
     * attached items sorted by updated time, and drops it from the upload model and the task.
     */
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
            // As when adding, a model already picked by the queue manager (status 0) needs the
            // removal applied there as well.
            if (uploadModel.status == 0) {
                MAUploadModelQManager.getInstance().removeAttachmentFromPickedModel(item);
            }
        }

        if (advancedTask != null) {
            advancedTask.attachments.remove(item.attachmemt);
        }

        if (list.size() <= 0) {
            findViewById(R.ViewIds.normal_attachment_view).setVisibility(View.GONE);
        }

        // The shared selection count must match attachmentItems before the gallery is rebuilt from
        // it.
        Cache.SELECTED_ATTACHMENT_COUNT = attachmentItems.size();
        setupAttachmentGallery();
    }

    /**
     * Branch order matters: an existing task when isEditable is false takes the first branch,
     * guest users come next, then project tasks, then an already set projectId, and last a new
     * task with no project.
     */
    private void enableFields2() {
        Log.d("AdvancedTaskDetails", "enableFields() - begin");
        findViewById(R.ViewIds.mt_task_title).setEnabled(true);
        findViewById(R.ViewIds.mt_task_title).setFocusable(true);
        findViewById(R.ViewIds.mt_task_title).setFocusableInTouchMode(true);

        // Here only a project task's milestone view is refreshed; the project is not reloaded.
        if (!isEditable && task != null) {
            if (!isEditable && task.isProject) {
                updateMilestoneView();
            }
        } else if (Engage.isGuestUser) {
            final Vector projectList = MATeamsCache.getInstance().getAllTaskProjects();
            // Guest users get the first available project. With none cached, the project list is
            // opened if it has not been fully fetched; otherwise a "none available" message is
            // shown.
            if (projectList != null && projectList.size() > 0) {
                final Project project = (Project) projectList.get(0);
                projectId = project.id;
                loadProject(projectId);
                setResponsibleClickListeners(true);
                updateMilestoneView();
            } else {
                if (!Cache.isCompleteProjectListFetched) {
                    openProjectList2();
                } else {
                    MAToast.makeText((Context) contextRef.get(),
                            getResources().getString(R.string.no_txt) + " " + ConfigurationCache.ProjectPluralName + " " + getResources().getString(R.string.available_txt), Toast.LENGTH_LONG);
                }
            }
        } else if (task != null && task.isProject) {
            projectId = task.projectId;
            loadProject(projectId);

            setResponsibleClickListeners(true);
            findViewById(R.ViewIds.mt_task_visibility_btn).setVisibility(View.GONE);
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
                    projectId = "-1";
                }
            } else {
                responsibleContainer.findViewById(R.ViewIds.mt_task_responsible_btn).setVisibility(View.VISIBLE);
                reviewerContainer.findViewById(R.ViewIds.mt_task_reviewer_btn).setVisibility(View.VISIBLE);
                projectContainer.findViewById(R.ViewIds.mt_task_project_btn).setVisibility(View.VISIBLE);
                milestoneContainer.findViewById(R.ViewIds.mt_task_milestone_btn).setVisibility(View.VISIBLE);

                // When personal tasks are not allowed, the first project is chosen; if there is
                // none, projectId stays as it was. Otherwise "-1" selects a personal task.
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
            // The responsible picker is enabled only when a project is chosen, since "-1" stands
            // for a personal task.
            if (projectId != null && !projectId.equals("-1")) {
                setResponsibleClickListeners(true);
            } else {
                setResponsibleClickListeners(false);
            }

            updateMilestoneView();
        }

        // The object in contextRef must implement View.OnClickListener or this cast throws; if the
        // reference has been cleared, the listener is removed.
        findViewById(R.ViewIds.task_type_view).setOnClickListener((View.OnClickListener) contextRef.get());
        findViewById(R.ViewIds.mt_task_type_btn).setVisibility(View.VISIBLE);
        findViewById(R.ViewIds.mt_task_type_btn).setOnClickListener((View.OnClickListener) contextRef.get());

        findViewById(R.ViewIds.task_priority_view).setOnClickListener((View.OnClickListener) contextRef.get());
        findViewById(R.ViewIds.mt_task_priority_btn).setVisibility(View.VISIBLE);
        findViewById(R.ViewIds.mt_task_priority_btn).setOnClickListener((View.OnClickListener) contextRef.get());

        findViewById(R.ViewIds.task_due_layout).setOnClickListener((View.OnClickListener) contextRef.get());
        findViewById(R.ViewIds.mt_task_due_btn).setVisibility(View.VISIBLE);
        findViewById(R.ViewIds.mt_task_due_btn).setOnClickListener((View.OnClickListener) contextRef.get());

        findViewById(R.ViewIds.mt_task_notes).setEnabled(true);
        findViewById(R.ViewIds.mt_task_notes).setFocusable(true);
        findViewById(R.ViewIds.mt_task_notes).setFocusableInTouchMode(true);

        findViewById(R.ViewIds.task_bestcase_layout).setOnClickListener((View.OnClickListener) contextRef.get());
        findViewById(R.ViewIds.mt_task_bestcase_btn).setVisibility(View.VISIBLE);
        findViewById(R.ViewIds.mt_task_bestcase_btn).setOnClickListener((View.OnClickListener) contextRef.get());

        findViewById(R.ViewIds.task_worstcase_layout).setOnClickListener((View.OnClickListener) contextRef.get());
        findViewById(R.ViewIds.mt_task_worstcase_btn).setVisibility(View.VISIBLE);
        findViewById(R.ViewIds.mt_task_worstcase_btn).setOnClickListener((View.OnClickListener) contextRef.get());

        Log.d("AdvancedTaskDetails", "enableFields() - begin");
    }

}
