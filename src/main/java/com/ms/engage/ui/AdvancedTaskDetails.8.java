package com.ms.engage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.view.Gravity;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatDialog;
import androidx.fragment.app.FragmentActivity;
import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Reviewer;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.datetimepicker.SlideDateTimePicker;
import com.ms.engage.ui.hashtag.fragment.HashTagChooserFragment;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.TextAwesome;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

/**
 * Screen for viewing, creating or editing one AdvancedTask. Every click, including buttons inside
 * the dialogs this class opens, comes through onClick and is dispatched by view id.
 */
@SuppressWarnings({
        "unchecked",
        "rawtypes"
})
public class AdvancedTaskDetails extends EngageBaseActivity {

    // Static, so it outlives this activity. It is set to true once a delete request has been sent.
    public static boolean isChanged = false;

    private MAToolBar toolBar;
    private AdvancedTask task; // The AdvancedTask associated
    Dialog progressDialog;
    private boolean isEditable = false;
    private String selectedTaskType = "Not Specified";
    Vector reviewerList;
    Vector items;
    // Holds this activity. onClick casts it to Context, Activity, FragmentActivity,
    // View.OnClickListener and ICacheModifiedListener, so it must refer to an object that is all
    // of these.
    WeakReference contextRef;

    private ArrayList cachedColleagueIds = new ArrayList();
    private ArrayList allColleagueIds = new ArrayList();
    Dialog bestCaseDialog;
    boolean hasUnsavedChanges = false;
    Dialog attachmentDialog2;
    private Dialog confirmDialog; // Confirmation dialog for discarding or deleting the task
    private String projectId = "";
    String selectedAssigneeId = "";
    private boolean isFromTaskList = false;
    private String currentDueDate = "";
    private Dialog appListDialog;
    private boolean hasFelixReviewer = false;
    // Reset to today every time the due date picker opens, then overwritten by parseDueDate when a
    // date can be read.
    private int dueYear, dueMonth, dueDay;
    private final ArrayList attachedItems = new ArrayList();
    private final ArrayList capturedItems = new ArrayList();
    private final ArrayList attachmentItems = new ArrayList();
    private boolean feedToTask;
    private String feedId;
    private HashTagChooserFragment hashTagFragment;

    private PopupWindow popupWindow;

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
            // Both lists start with "Not Specified", so dialog position 0 always means no type.
            items = new Vector();
            items.add("Not Specified");
            // Default types are loaded when the cache is empty, so the dialog offers more than
            // "Not Specified".
            if (TaskCache.taskTypeList.keySet().isEmpty()) {
                TaskCache.addDefaultTypes();
            }
            items.addAll(TaskCache.taskTypeList.keySet());

            reviewerList = new Vector();
            reviewerList.add("Not Specified");

            // The label is element [0] of each value. Entries with a null value add a key to items
            // but no label here.
            for (Object typeEntry : TaskCache.taskTypeList.entrySet()) {
                Map.Entry entry = (Map.Entry) typeEntry;
                if (entry.getValue() != null) {
                    reviewerList.add(((String[]) entry.getValue())[0]);
                }
            }
            selectedTaskType = mtTaskTypeName.getText().toString();
            // If the current text is not a label, indexOf gives -1 and the dialog opens with
            // nothing checked.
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

            // Keys, names ([0]) and colours ([1]) are gathered in one pass over the map, so the
            // same index refers to the same priority in all three lists.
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

            // Gives -1, and nothing checked, when the shown priority name is not in the list.
            int defaultItem = priorityName.indexOf(mtTaskPriorityIcon.getText().toString()); // Here id is position
            builder.setSingleChoiceItems((String[]) priorityName.toArray(new String[priorityName.size()])
                    , defaultItem, new ColorOptionClickListener(this, mtTaskPriorityIcon
                            , priorityName, priority, priorityColor, mtTaskPriority));

            alertdialog = builder.create();
            alertdialog.show();
        } else if (v.getId() == R.id.task_due_layout || v.getId() == R.id.mt_task_due_btn) {

            TextView mtTaskDueName = findViewById(R.id.mt_task_due_name);
            // The calendar starts at today. The picker's minimum is the current time, so past
            // dates cannot be chosen.
            final Calendar c = Calendar.getInstance();
            dueYear = c.get(Calendar.YEAR);
            dueMonth = c.get(Calendar.MONTH);
            dueDay = c.get(Calendar.DAY_OF_MONTH);
            long tomMills = System.currentTimeMillis();
            boolean showClearBtn = false;
            // The calendar is prefilled only while editing or creating. A read-only task opens the
            // picker on today with no clear button.
            if (isEditable || task == null) {
                try {
                    String dueDate = mtTaskDueName.getText().toString();
                    // The "not specified" text means there is no date. The picker then opens on
                    // today and the clear button stays hidden.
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

            // Position 0 is Private and any other text selects 1. This must match the order of
            // R.array.task_visibility.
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
            // The best-case and worst-case dialogs share the task_effort_estimate layout. Each
            // hides the other's section.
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
            // The existing value and unit are copied in only when a value is shown. Spinner
            // positions 0, 1 and 2 are minutes, hours and the remaining unit, matching the order
            // of R.array.mt_task_case_units.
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
            // OK and Cancel route back into onClick through the task_bestcase_btn_ok and
            // task_bestcase_btn_cancel branches, which use bestCaseDialog. That field must still
            // hold this dialog when they fire.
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
            // Handled in onClick through the task_worstcase_btn_ok and task_worstcase_btn_cancel
            // branches, which read attachmentDialog2.
            okBtn.setOnClickListener((View.OnClickListener) contextRef.get());
            cancelBtn.setOnClickListener((View.OnClickListener) contextRef.get());
        } else if (v.getId() == R.id.task_bestcase_btn_ok) {
            TextView TaskBestCase = findViewById(R.id.task_bestcase_value);
            TextView TaskBestCaseUnit = findViewById(R.id.task_bestcase_unit_txt);
            EditText taskestcase = (EditText) bestCaseDialog.findViewById(R.id.task_bestcase);
            String bestcase = taskestcase.getText().toString();
            // An empty entry clears both the value and its unit. The unit is copied only when a
            // value was entered.
            TaskBestCase.setText(bestcase);
            if (bestcase.length() > 0) {
                Spinner spinner = (Spinner) bestCaseDialog.findViewById(R.id.task_bestcase_spinner);
                TaskBestCaseUnit.setText(spinner.getSelectedItem().toString());
            } else
                TaskBestCaseUnit.setText("");
            // New tasks compare against null. Existing tasks compare against the stored best case.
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
                checkForChanges(String.valueOf(task.bestCase), tasktWorstcase);
            else
                checkForChanges(null, tasktWorstcase);
            attachmentDialog2.dismiss();
        } else if (v.getId() == R.id.task_bestcase_btn_cancel) {
            bestCaseDialog.dismiss();
        } else if (v.getId() == R.id.task_worstcase_btn_cancel) {
            attachmentDialog2.dismiss();
        } else if (v.getId() == R.id.signout_yes_btn_id) {
            // The same Yes button serves both confirmations. Its tag tells discard apart from
            // delete.
            if (v.getTag() == "TAG_DISCARD") {
                // Discarding a task that was never saved closes the screen with RESULT_CANCELED.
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
                    if (isEditable) {
                        isEditable = false;
                        hasUnsavedChanges = false;
                        // The watcher is detached before setData2 refills the fields, so the
                        // refill does not reach it.
                        if (textWatcher != null) {
                            EditText edtxt = (EditText) findViewById(R.id.mt_task_title);
                            EditText edtxt2 = (EditText) findViewById(R.id.mt_task_notes);
                            edtxt.removeTextChangedListener(textWatcher);
                            edtxt2.removeTextChangedListener(textWatcher);
                        }
                        // Edited project and colleague choices are dropped, so the read-only view
                        // is rebuilt from the task alone.
                        this.projectId = "";
                        allColleagueIds.clear();
                        cachedColleagueIds.clear();
                        hideOptionalLayouts();
                        setData2();
                        updateHeaderBar(TaskCache.taskNameSingular + " " + getString(R.string.feed_details_title));
                        setupReadonlyView();
                        MAToast.makeText((Context) contextRef.get(), TaskCache.taskNameSingular + " " + "changes " + getString(R.string.discarded), Toast.LENGTH_SHORT);
                        if (confirmDialog != null)
                            confirmDialog.dismiss();
                    } else {
                        // Not in edit mode: nothing to discard, so only the dialog closes.
                        if (confirmDialog != null)
                            confirmDialog.dismiss();
                    }
                }
            } else {
                // Delete path. The dialog closes before the progress dialog appears. The result
                // comes back through this activity as ICacheModifiedListener.
                if (confirmDialog != null)
                    confirmDialog.dismiss();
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
            // The popup is built only when the button's tag is the more_action drawable.
            if(Utility.getViewTag(v)==R.drawable.more_action)
            {
                isActivityPerformed = true;
                ArrayList<Integer> taskOptions1 = new ArrayList<>();

                // Server action names are matched ignoring case and kept in server order. Unknown
                // names are dropped.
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

                // These four are always added, then Delete and Edit are removed below when the
                // rules deny them.
                taskOptions1.add(R.string.str_edit);
                taskOptions1.add(R.string.str_view_comments);

                taskOptions1.add(R.string.str_get_link);
                taskOptions1.add(R.string.str_delete);

                boolean hasEditDeleteAccess = false;
                if(task!=null)
                {
                    boolean isFelix = false;
                    // An assigner equal to Engage.felixId always has edit and delete access.
                    // Otherwise access comes from domain admin, team admin of the project, or
                    // hasFelixReviewer.
                    if(task.assignerId != null && task.assignerId.equals(Engage.felixId))
                        isFelix = true;
                    if(isFelix)
                        hasEditDeleteAccess = true;
                    else {
                        MConversation projectData=null;
                        // A projectId of null or "-1" means no project, so the team-admin check
                        // cannot grant access.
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
                        // Even with access, app type 1 hides Delete for project tasks.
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
                        // An empty assigneeId or the literal text "null" also counts as
                        // unassigned.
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

                // The helper takes an int array. Array order is the order shown in the popup.
                int[] taskOptionList = new int[taskOptions1.size()];
                for (int i = 0; i < taskOptions1.size(); i++) {
                    taskOptionList[i]=(int) taskOptions1.get(i);
                }
                popupWindow = UiUtility.showMoreOptionsAsPopup(taskOptionList, (Context) contextRef.get(), new MoreOptionsItemClickListener(),"Share an Update",false);
                View anchor = findViewById(R.id.image_action_btn);
                // Anchored top-right. The horizontal offset is arrow_padding. The vertical offset
                // is half the header bar height plus arrow_padding.
                popupWindow.showAtLocation(anchor, Gravity.TOP | Gravity.RIGHT, (int) getResources().getDimension(R.dimen.arrow_padding), (int) (getResources().getDimension(R.dimen.headerbar_height) / 2.0F) + (int) getResources().getDimension(R.dimen.arrow_padding));
            }
            }
            else if (v.getId() == R.id.action_btn) {
            Utility.hideKeyboard(((Activity) contextRef.get()));
            // Saving is blocked only when there are attachments and upload access is refused.
            // Without attachments the upload check is skipped.
            if (!((attachedItems.size() > 0 || capturedItems.size() > 0) && !validateUploadAccess())) {
                saveTask2();
            }

        } else if (v.getId() == R.id.photo_layout) {
            // Every attachment source checks upload access before opening anything.
            if (!validateUploadAccess()) {
                return;
            }
            openCamera2();
        } else if (v.getId() == R.id.gallery_view_layout) {
            if (!validateUploadAccess()) {
                return;
            }
            // The gallery opens only when external storage is mounted. Otherwise the click does
            // nothing, unlike the file chooser, which shows a toast.
            if (Environment.getExternalStorageState().equalsIgnoreCase(Environment.MEDIA_MOUNTED)) {
                intent = new Intent((Context) contextRef.get(), CustomGalleryActivity.class);
                intent.putExtra("mediatType", "gallery");
                intent.putExtra("fromCompose", true);
                // The current selection is passed so the gallery can show it. All gallery pickers
                // here use request code 8.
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
            // The tag carries the string id of the chosen option. A missing tag leaves -1 and the
            // click is ignored.
            int val = -1;
            if (v.getTag() != null)
                val = (int) v.getTag();
            if (val != -1) {
                isActivityPerformed = true;
                if (val == R.string.take_photo_txt || val == R.string.take_video_txt)
                    openCamera2();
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
                        // Only attachments whose MIME type matches the picker are passed on as the
                        // current selection.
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
                                // The audio picker also receives "application" MIME types, so
                                // documents stay in its selection.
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
            if (v.getId() == R.id.deleteSelected) {
                // On attachment rows the tag is the item's index in attachmentItems. It must be
                // set, and still in range, when the row is clicked.
                removeAttachment(((CustomGalleryItem) attachmentItems.get((int) v.getTag())));
            } else if (v.getId() == R.id.imgView) {
                showAttachmentDialog(((CustomGalleryItem) attachmentItems.get((int) v.getTag())));
            } else if (v.getId() == R.id.att_status) {
                CustomGalleryItem item = (CustomGalleryItem) attachmentItems.get((int) v.getTag());
                // The status is set to -1 before the retry, and the item is then re-added.
                item.attachmemt.status = -1;
                Utility.retryUploadFailedAttachment(item, (LinearLayout) findViewById(R.id.attachment_gallery_with_no_repository));
                addAttachment2(item);
            } else if (v.getId() == R.id.hashtag_layout) {

                hashTagFragment = HashTagChooserFragment.Companion.newInstance();
                hashTagFragment.show(getSupportFragmentManager(), "ActionBottomDialog");
                // Posted with a 1000 ms delay after the hashtag chooser is shown.
                mHandler.postDelayed(new DispatchRunnable(this, 1), 1000);

            }
        }
    }
}
