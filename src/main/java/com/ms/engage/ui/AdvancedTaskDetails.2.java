package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.core.widget.NestedScrollView;
import androidx.fragment.app.FragmentActivity;
import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.HashtagModel;
import com.ms.engage.model.Transaction;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.upload.MAUploadModelQManager;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Enumeration;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MModel;

/**
 * This screen creates an advanced task when task is null and edits it otherwise. advancedTask is
 * the object filled for creation.
 */
public class AdvancedTaskDetails extends EngageBaseActivity {
	
	public static boolean isChanged = false;

	private final ArrayList attachedItems = new ArrayList<>(); 
	private final ArrayList capturedItems = new ArrayList<>();

	private NestedScrollView scrollView;
	private Vector milestoneList;
	private Vector assignees;
	private MAUploadModel uploadModel;

	private MAToolBar toolBar;

	private AdvancedTask advancedTask;
	private ViewGroup milestoneContainer;

	WeakReference contextRef;

	private String feedId;

	private AdvancedTask task;

	private String projectId = "";

	String selectedAssigneeId = "";

	String priorityId = "";

	private boolean allowPastDueDate;
	
	/**
	 * This method validates the form, then either creates the task and finishes with RESULT_OK, or
	 * queues a PUT edit request and shows a progress dialog. A failed validation shows a toast and
	 * returns without sending anything.
	 */
	private void saveTask2() {

	    Log.d("AdvancedTaskDetails", "saveTask()");
		// A new task must have a project when the user is a guest or personal tasks are disabled.
		// "-1" and empty both mean no project.
		if (task == null && (Engage.isGuestUser || !ConfigurationCache.isPersonalTaskAllowed)) {
			if (projectId == null || 
					projectId.equals("-1")  || 
					projectId.isEmpty()) {
				MAToast.makeText((Context)contextRef.get(), "Please select a " + ConfigurationCache.ProjectPluralName, 1);
				return;
			}
		}
		// After validation, "-1" is normalised to empty so the visibility rule and the request see
		// one "no project" value.
		if (projectId == null || 
				projectId.equals("-1")) {
			projectId = "";
		}
		
		String taskName = ((EditText) findViewById(R.id.mt_task_title)).getText().toString().trim();
		if (taskName.length() <= 0) {
			MAToast.makeText((Context)contextRef.get(),
					getString(R.string.project_name_validity).concat(" ").concat(TaskCache.taskNameSingular).concat(" ").concat(getString(R.string.str_name)),
					0);
			return;
		}
		taskName = Utility.encodeChars(taskName);

		String dueDateStatus = "";
		String date = "";
		String orgDueDate = "";
		orgDueDate = ((TextView) findViewById(R.id.mt_task_due_name)).getText().toString();

		// The due status is decided from the label text, so a "not specified" label means no date
		// is sent.
		if (orgDueDate.equalsIgnoreCase(getString(R.string.not_specified))) {
			dueDateStatus = "unspecified";
			date = "";
		} else {

			date = orgDueDate;

			dueDateStatus = "ondate";
			Calendar calendar = Calendar.getInstance();
			
			// Calendar.MONTH is zero-based, hence the +1. The result is an unpadded month-day-year
			// string, the same form the due-date label is parsed from.
			String currentDate = new StringBuilder().append(calendar.get(Calendar.MONTH) + 1).append("-").append(calendar.get(Calendar.DATE)).append("-").append(calendar.get(Calendar.YEAR)).toString();
						
			
			Log.d("AdvancedTaskDetails", "isTaskOverdue " + allowPastDueDate);
			if (!allowPastDueDate)		{
				if (TimeUtility.dateDifference(TimeUtility.convertDateToEpochTime(currentDate), TimeUtility.convertDateToEpochTime(date)) < 0) {
					MAToast.makeText((Context)contextRef.get(), getString(R.string.date_error), 0);
					return;
				}
			}
			else {
				if (task != null) {
					// task.date holds epoch seconds, so appending "000" turns it into
					// milliseconds, e.g. 1700000000 becomes 1700000000000. The past-date check
					// below then runs only when the chosen day differs from the saved one, so an
					// existing past due date can be kept unchanged.
					if (TimeUtility.dateDiffInDays(TimeUtility.convertDateToEpochTime(date), Long.parseLong("" + task.date + "000")) != 0) {
						if (TimeUtility.dateDifference(TimeUtility.convertDateToEpochTime(currentDate), TimeUtility.convertDateToEpochTime(date)) < 0) {
							MAToast.makeText((Context)contextRef.get(), getString(R.string.date_error), 0);
							return;
						}
					}
				}
			}
			// The picked date goes out as epoch seconds, e.g. 1700000000000 ms becomes
			// "1700000000".
			date = TimeUtility.convertDateToEpochTime(orgDueDate) / 1000 + "";
		}
		
		String selmem = ((TextView) findViewById(R.id.mt_task_visibilty)).getText().toString();
		
		String notes = ((EditText) findViewById(R.id.mt_task_notes)).getText().toString().trim();
		if (notes.length() >= 0) {
			notes = Utility.encodeChars(notes);
		}

		ArrayList arrItem = new ArrayList();
		
		if (assignees != null && assignees.size() > 0) {
			Enumeration enu;
			EngageUser colleagueCache;
			
			if (MAColleaguesCache.getInstance().colleaguesList == null) {
			} else {
				enu = assignees.elements();

				while (enu.hasMoreElements()) {

					colleagueCache = (EngageUser) enu.nextElement();

					String id = colleagueCache.id;
					// "-1" marks a placeholder entry and is never sent as an assignee. Reviewers
					// below are not filtered this way.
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

		// An empty or minutes label maps to minutes, hours maps to hours, and any other text maps
		// to days. The stored unit is the localized string.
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
			visibilty = "Private";
		}

		if(task == null)
		{
			String taskDue = dueDateStatus.toLowerCase();
			String assignTo = selectedAssigneeId;
			String taskVisibility = visibilty.toLowerCase();
			Vector reviewer = milestoneList;
			String projectID = projectId;
			String priority = priorityId;
			// "-1" is the "no milestone" selection and is sent as empty, as in the edit path.
			if (milestoneId.equals("-1"))
			{
				milestoneId = "";
			}
			
			advancedTask.title = taskName;
			advancedTask.notes = notes;
			// -1 marks a missing estimate. For the worst case, a value that fails to parse also
			// becomes -1.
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

			ArrayList hashTags = new ArrayList<>();
			for (Map.Entry entry : (Set<Map.Entry>) Cache.selectedHashTagsForCompose.entrySet()) {
				hashTags.add((HashtagModel) Cache.selectedHashTagsForCompose.get(entry.getKey().toString()));
			}

			advancedTask.hashTags = hashTags;

				// With no attachments the task is sent directly with an empty attachment list.
				// Otherwise the upload model is flagged as sent and the upload queue sends the
				// task.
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
			
			
			
			// This flag is static, so it stays set after this activity finishes.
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
			
			String url = Constants.JSON_EDIT_TASK_URL + ((MModel)task).id + ".json";
			
			String stringData[] = new String[1];
			
			// The transaction is built first so its generated id can go into slot 0 of the
			// 18-field parameter array that replaces the one-element placeholder. The index order
			// below is the order the edit request expects its fields.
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
			// The edit path does not finish here. The response goes to the listener held in
			// contextRef.
			ProgressDialogHandler.show((FragmentActivity)contextRef.get(), getString(R.string.processing_str), true, false, "1");

		}
	}
	
	private void scrollToBottom() {
	    // This is posted so the scroll runs after pending layout, when getBottom reflects the new
	    // content.
	    scrollView.post(new Runnable() {
	        @Override
	        public void run() { 
	        	scrollView.smoothScrollTo(0, scrollView.getBottom()); 
	        }
	    });
	}

	private boolean refreshRequired = false;
	private String reviewerNames = "";
	private String currentDueDate = "";
	private String responsibleNames = "";
	private String currentAssigneeIds = "";
	private boolean hasReviewer = false;
	private boolean hasMoreMembers = false;
	
	final void performTaskAction(String action, String taskId, String attribute1, String bucket) {
    	
    	ProgressDialogHandler.show((FragmentActivity)contextRef.get(), 
        		getString(R.string.processing_str), true, false, "1");    	
    	
    	// A cached task's bucket always overrides the caller's bucket, so the argument is used
    	// only when the task is not in TaskCache.
    	if(TaskCache.master.get(taskId) != null)
    	{
    		bucket = ((AdvancedTask) TaskCache.master.get(taskId)).bucket;
    	}
    	
    	RequestUtility.sendTaskActions(action, taskId, attribute1, bucket, (ICacheModifiedListener)contextRef.get());
    	
    }

}
