package com.ms.engage.ui;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import androidx.appcompat.app.AppCompatDialog;
import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.Reviewer;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.ui.hashtag.fragment.HashTagChooserFragment;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.TextAwesome;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;

public class AdvancedTaskDetails extends EngageBaseActivity {

    WeakReference contextRef;
    Dialog progressDialog;
    
    private boolean isEditable = false;

    
    private String selectedTaskType = "Not Specified";
    private String projectId = "";

    String selectedAssigneeId = "";
    String priorityId = "";
    
    
    private boolean refreshRequired = false;
    private String reviewerNames = "";
    private String currentDueDate = "";
    private String responsibleNames = "";
    private String currentAssigneeIds = "";
    private boolean hasFelixReviewer = false;
   
    private boolean hasMoreMembers = false;

    private final ArrayList attachedItems = new ArrayList<>();
    private final ArrayList capturedItems = new ArrayList<>();
    private final ArrayList attachmentItems = new ArrayList<>();

    private String taskId = "";
    private AdvancedTask task;
    private boolean isInitialized;
    private Dialog attachmentDialog;
    private MAUploadModel uploadModel;
    private HashTagChooserFragment hashTagFragment;
    private View responsibleContainer;
    private ViewGroup reviewerContainer;
    private ViewGroup projectContainer;
    private ViewGroup milestoneContainer;
    private boolean fromLink;
    private boolean fromDetails;
    private AdvancedTask advancedTask;
    private String headerTitle;

    private void  setData() {
        Log.d("AdvancedTaskDetails", "setData() - start");
        bindTitle(task.title);

        bindNotes(task.notes);

        /**
         * Set Task Type
         **/
        Log.d("AdvancedTaskDetails", "setData()-setTaskType() - start");
        String taskTypeName = "Not Specified";
        // The type counts as unset when it is null, empty, or the literal text "unspecified" or
        // "null" (any case); in those cases the label stays "Not Specified".
        if (task.type != null && !task.type.isEmpty() && !task.type.equalsIgnoreCase("unspecified") && !task.type.equalsIgnoreCase("null")) {
            // Normalize capitalization before looking up the type
            String firstLetter= task.type.substring(0, 1);
            String restLetters = task.type.substring(1);
            String taskType = firstLetter.toUpperCase() + restLetters.toLowerCase();

            // Each entry is a String array: element 0 is the display name and element 1 is the
            // icon resource name used below. A missing or empty entry leaves the default label.
            String[] stringArray = (String[]) TaskCache.taskTypeList.get(taskType);
            if (stringArray != null && stringArray.length != 0) {
                taskTypeName = stringArray[0];
            }
            if (taskTypeName == null) {
                taskTypeName = "Not Specified";
            }
        }

        ((TextView) findViewById(R.id.mt_task_type_name)).setText(taskTypeName);
        selectedTaskType = task.type;
        if (task.type != null && !selectedTaskType.equalsIgnoreCase("null"))
            selectedAssigneeId = selectedTaskType;

        TextAwesome taskTypeIcon = (TextAwesome) findViewById(R.id.mt_task_type_icon);
        // Element 1 of the task type entry is passed to Utility.getStringResourceByName to set the
        // icon glyph. Unset types get the times-circle glyph.
        if (task.type != null && !task.type.equalsIgnoreCase("unspecified") && !task.type.equalsIgnoreCase("null"))
            Utility.getStringResourceByName((Context) contextRef.get(), ((String[]) TaskCache.taskTypeList.get(selectedTaskType))[1], taskTypeIcon);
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
        // A null, empty, "unspecified" or "null" priority shows the localized "none" label, with
        // the colour TaskCache returns for that label.
        if (priority == null || priority.length() == 0 || priority.equalsIgnoreCase("unspecified") || priority.equalsIgnoreCase("null")) {
            priorityName = getString(R.string.str_none);
            priorityColor = TaskCache.getTaskPriorityColor(getString(R.string.str_none));
        } else {
            // The key is normalized the same way as the task type, e.g. "HIGH" becomes "High".
            String firstLetter= priority.substring(0, 1);
            String restLetters = priority.substring(1);
            String priorityID = firstLetter.toUpperCase() + restLetters.toLowerCase();

            // Element 0 is the display name and element 1 is a colour string that must be accepted
            // by Color.parseColor. Otherwise parseColor throws IllegalArgumentException.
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
        // With no colour from either branch, the icon falls back to the grey resource.
        if (priorityColor != null)
            priorityIcon.setBackgroundColor(Color.parseColor(priorityColor));
        else
            priorityIcon.setBackgroundResource(R.color.grey_about);

        // With no priority on the task, priorityId defaults to the first key in the priority map's
        // key order. Otherwise it keeps the raw, un-normalized value from the task.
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
        // The due date is shown only when task.priority equals 5. For any other value, task.date
        // is cleared on the task object itself, not just in the view.
        if (task.priority != 5) {
            task.date = "";
            dueDateTextView.setText(R.string.not_specified);
        } else {
            if (task.date != null && !task.date.isEmpty()) {
                // task.date holds an epoch time string, converted to a readable date by
                // TimeUtility.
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
        int suggestedEstimatedTime = task.bestCase;
        TextView bestCaseView = (TextView) findViewById(R.id.task_bestcase_value);
        TextView bestCaseUnitView = (TextView) findViewById(R.id.task_bestcase_unit_txt);

        // Both views are cleared first, so an estimate of zero or less shows blank instead of text
        // left from an earlier bind.
        bestCaseView.setText("");
        bestCaseUnitView.setText("");
        if (suggestedEstimatedTime > 0) {
            bestCaseView.setText(String.valueOf(suggestedEstimatedTime));

            // The unit is matched against localized strings. An empty or blank unit shows minutes,
            // and any other unrecognized non-empty unit shows days.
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

        // Same clearing rule as the best case: zero or negative shows blank.
        worstCaseView.setText("");
        worstCaseUnitView.setText("");
        if (maxEstimatedTime > 0) {
            worstCaseView.setText(String.valueOf(maxEstimatedTime));
            // The same unit fallback applies: blank becomes minutes, unrecognized becomes days.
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

                // The felix flag is set before the blank-id check, so any reviewer whose id
                // matches Engage.felixId sets it.
                String reviewerId = ((Reviewer) task.reviewerList.get(i)).userId;

                if (reviewerId.equals(Engage.felixId)) {
                    hasFelixReviewer = true;
                }

                String reviewerName = ((Reviewer) task.reviewerList.get(i)).userName;
                // Blank reviewer ids are skipped. An id not in the colleague cache is added to the
                // master cache, built from the id and reviewer name, unless the id is the literal
                // "null".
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
            // With no reviewer list, the names are still rebuilt from an empty list, so earlier
            // values are replaced.
            Vector reviewerNameList = new Vector<>();
            reviewerNames = buildReviewerNames(reviewerNameList);
            currentDueDate = reviewerNames;
        }

        Log.d("AdvancedTaskDetails", "setData() - end");
    }

    /**
     * Finish, Accept, Reject and Reopen (any case) first open a dialog to collect a comment. Any
     * other status runs performTaskAction at once with an empty comment.
     */
    static void showStatusDialog(AdvancedTaskDetails advancedTaskDetails, String s, String taskStatusPOSTparam, String message_status) {
        if (s.equalsIgnoreCase("Finish") || s.equalsIgnoreCase("Accept") || s.equalsIgnoreCase("Reject") || s.equalsIgnoreCase("Reopen")) {
            // The context comes from the weak reference and must still be present when the dialog
            // is built.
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

            // The keyboard is forced open so the comment can be typed straight away.
            advancedTaskDetails.progressDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

            Button submitBtn = (Button) advancedTaskDetails.progressDialog.findViewById(R.id.edit_title_btn_ok);
            submitBtn.setText(s + " " + TaskCache.taskNameSingular);
            Button cancelBtn = (Button) advancedTaskDetails.progressDialog.findViewById(R.id.edit_title_btn_cancel);

            // The submit listener receives the status word, POST parameter and message, so the
            // action runs only after the user confirms.
            submitBtn.setOnClickListener(new SubmitTextClickListener(advancedTaskDetails, editText, s, taskStatusPOSTparam, message_status));

            cancelBtn.setOnClickListener(new DismissKeyboardClickListener(advancedTaskDetails, editText));
            advancedTaskDetails.progressDialog.show();
        } else {
            advancedTaskDetails.performTaskAction(s, taskStatusPOSTparam, "", message_status);
        }
    }

    /**
     * editable picks the project milestone list over the personal one. The button always opens a
     * list. The row itself responds only when the task is editable or no task is loaded yet.
     */
    private void setMilestoneClickListeners(final boolean editable) {
        milestoneContainer.findViewById(R.id.mt_task_milestone_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                isActivityPerformed = true;
                // The temporary milestone selection is cleared before each picker opens, so an
                // earlier pick does not carry over.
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

    /**
     * The project button always opens the list. The row opens it only when the task is editable or
     * no task is loaded yet.
     */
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

    /**
     * An empty id selects the first task project from MATeamsCache, if one exists. A null or any
     * other id is kept as given.
     */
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

        // A project found in the cache fixes visibility to project visibility. The project id is
        // stored as the name view's tag so it can be read back from the view.
        if (project != null) {
            setVisibilityEnabled(false);
            ((TextView) findViewById(R.id.mt_task_visibilty)).setText(getString(R.string.str_project_task_visibility));
            projectContainer.findViewById(R.id.mt_task_project_name).setTag(project.id);
            ((TextView) projectContainer.findViewById(R.id.mt_task_project_name)).setText(project.name);
            updateMilestoneView();

            if (isEditable || task == null) {
                // The project picker is offered only when AppManager.isMangoProjects is set.
                // Otherwise the button is hidden and the row background removed.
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
            // No project could be resolved, so the picker is left enabled and a toast reports that
            // none were found.
            projectContainer.setBackgroundResource(R.drawable.custom_selector);
            projectContainer.findViewById(R.id.mt_task_project_btn).setVisibility(View.VISIBLE);

            setProjectClickListeners();

            MAToast.makeText((Context) contextRef.get(), "No " + ConfigurationCache.ProjectPluralName + " " + "found", Toast.LENGTH_LONG);
        }
    }



    /**
     * Index 0 opens the member or colleague list for the responsible field, and index 1 (in the
     * reviewer listeners) for reviewers. editable chooses project members over all colleagues.
     */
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
}
