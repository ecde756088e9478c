/*
 * Keeps an in-memory cache of tasks in static fields: a master table keyed by task id, plus
 * pending, completed and delegated lists and project vectors under keys 7, 8 and 9. A raw response
 * map goes through cacheAdvancedTask, which builds an AdvancedTask and attaches reviewers. It then
 * calls addNewTask, which detects what changed against the cached copy, unfiles the old copy,
 * merges, and re-files through addTask by bucket and delegation. Type, priority and bucket tables
 * map keys to display values, with the first two holding value and icon or color pairs.
 * Comparators sort lists in descending order, and init and clear reset lists and request flags.
 */
package com.ms.engage.Cache;

import android.util.Log;

import com.ms.engage.Engage;
import com.ms.engage.callback.IGotTasksList;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;

public class TaskCache
{
	/**
	 * Used only to reach searchTaskList and to create the inner comparators, which are non-static
	 * and so need an enclosing instance.
	 */
	private static TaskCache instance;
	public static boolean dataParsed;
	public static int delegatedDataParsed;
	/**
	 * Task id to task. addNewTask merges incoming data into entries found here, so the lists and
	 * this table can hold the same objects.
	 */
	public static Hashtable<String, AdvancedTask> master = new Hashtable<>();
	/**
	 * Type name to {value, icon name}; kept in insertion order, so lookups by value find the
	 * earliest match.
	 */
	public static LinkedHashMap taskTypeList = new LinkedHashMap();
	/**
	 * Priority key to {display value, color}, in insertion order.
	 */
	public static LinkedHashMap taskPriorityList = new LinkedHashMap();
	public static HashMap taskBucketTypeList = new HashMap();
	public static Vector currentTaskList = new Vector();
	public static Vector delegatedTaskList = new Vector();
	public static Vector completedTaskList = new Vector();
	public static MModelVector searchTaskList = new MModelVector();
	public static Vector searchedTaskList = new Vector();
	public static String taskNameSingular = "Task";
	public static String taskNamePlural = "Tasks";
	/**
	 * Built once when the class loads from the initial taskNamePlural, so later changes to
	 * taskNamePlural do not change it.
	 */
	public static String taskWorkViewName = "All My "+taskNamePlural;
	public static String milestonePlural, milestoneNameSingular;
	public static String taskLabel = "Tasks";
	public static HashMap projectTempTaskList = new HashMap();
	public static boolean isPendingTaskRequestSent;
	public static boolean isCompletedTaskRequestSent;
	public static boolean isDelegatedTaskRequestSent;
	public static boolean isPendingProjectTaskRequestSent;
	public static boolean isCompletedProjectTaskRequestSent;
	public static boolean isDelegatedProjectTaskRequestSent;

	public static IGotTasksList taskListener = null;

	public static final String[] ADVANCED_TASK_LABLES = { "Overdue", "Today", "Tomorrow", "This Week", "On Date", "Unspecified" };

	public static TaskCache getInstance()
	{
		// Created on first call and reused afterwards.
		if (instance==null) instance = new TaskCache();
		return instance;
	}

	/**
	 * Scans every entry and collects each key whose array's first element equals the value, then
	 * returns the first collected key or null. With a LinkedHashMap that is the earliest inserted
	 * match. Keys must be Strings because of the cast. Example: with "Defect" mapped to
	 * {"Defect","fa_question_circle"}, looking up "Defect" returns "Defect".
	 */
	public static String getKeysFromValue(HashMap hm,Object value){
		ArrayList hKeys = new ArrayList();
		Iterator it = hm.keySet().iterator();
		while(it.hasNext()){
			Object obj = it.next();
			// the first array entry holds the value, the second one the icon or color
			String[] values = (String[]) hm.get(obj);
			if(values!=null && values.length > 0 && values[0].equals(value)){
				hKeys.add(obj);
			}
		}
		return hKeys.isEmpty() ? null : (String)hKeys.get(0);
	}

	/**
	 * Clears the vector in place. A null argument only replaces the local reference, so the
	 * caller's variable stays null.
	 */
	public static void initVector(Vector v)
	{
		if (v==null) v = new Vector();

		v.clear();
	}

	/**
	 * Empties the three personal lists and resets all six request flags, but leaves master and the
	 * lookup tables untouched, unlike clear().
	 */
	public static void init()
	{
		initVector(currentTaskList);
		initVector(delegatedTaskList);
		initVector(completedTaskList);
		isPendingTaskRequestSent = false;
		isCompletedTaskRequestSent = false;
		isDelegatedTaskRequestSent = false;

		isPendingProjectTaskRequestSent = false;
		isDelegatedProjectTaskRequestSent = false;
		isCompletedProjectTaskRequestSent = false;
	}

	public static void clearTaskBucket(Vector viewPager_pendingTask)
	{
		initVector(viewPager_pendingTask);
	}

	/**
	 * Rebuilds the project map as three empty vectors under autoboxed Integer keys 7, 8 and 9. Key
	 * 7 is the one the pending-project code in addNewTask and removeTaskFromLists reads. Both of
	 * those skip their project step while this map is empty.
	 */
	public static void initProjectTaskMap()
	{
		if (projectTempTaskList==null) 
			projectTempTaskList = new HashMap();

		projectTempTaskList.clear();
	
		projectTempTaskList.put(7, new Vector());
		projectTempTaskList.put(8, new Vector());
		projectTempTaskList.put(9, new Vector());

		isPendingProjectTaskRequestSent = false;
		isDelegatedProjectTaskRequestSent = false;
		isCompletedProjectTaskRequestSent = false;
	}

	/**
	 * The int argument is autoboxed, so it matches the Integer keys set in initProjectTaskMap. The
	 * existing vector is cleared in place, and unknown keys are ignored.
	 */
	public static void clearProjectTaskBucket(int getProjectTaskTodoBucket)
	{
		if (projectTempTaskList!=null && projectTempTaskList.containsKey(getProjectTaskTodoBucket))
			((Vector) projectTempTaskList.get(getProjectTaskTodoBucket)).clear();
	}

	/**
	 * Each element is a map with "id" and "priority". Ids not in master are skipped. A non-numeric
	 * priority is logged and leaves the previous personalPriority. Example:
	 * {"id":"42","priority":"3"} sets task 42's personalPriority to 3.
	 */
	public static void updateTaskPriority(ArrayList arrList) {
		AdvancedTask t;
		String priority;
		HashMap taskMap;
		for(int i=0; i<arrList.size(); i++) {
			taskMap = (HashMap) arrList.get(i);
			t = master.get(taskMap.get("id"));
			if(t != null) {
				try  
				{  
					priority = (String) taskMap.get("priority");
					t.personalPriority = Integer.parseInt(priority);
				}   
				catch(NumberFormatException e) {  
					e.printStackTrace();  
				}  
				// t is already the stored object, so this put keeps the same mapping.
				master.put(t.id,t);  

				Log.d("Taskcache","gotResponse() - response data "+taskMap+" Task Title :: "+t.title);
			}
		}
	}

	/**
	 * Removal uses equals on the lists. The bucket decides between the pending and completed
	 * lists, while the delegated list is checked whatever the bucket. For project tasks only the
	 * pending vector under key 7 is touched.
	 */
	private static void removeTaskFromLists(AdvancedTask task) {
		// removing from various task lists
		if(task.bucket != null && task.bucket.length() > 0) {
			String localStatus = task.bucket;
			if(localStatus.equalsIgnoreCase("Pending_Tasks"))
				currentTaskList.remove(task);
			else if(localStatus.equalsIgnoreCase("Completed_Tasks"))
				completedTaskList.remove(task);
		}
		if(delegatedTaskList.contains(task))
			delegatedTaskList.remove(task);

		// removing from projectTempTaskList
		if(task.isProject) {
			String localStatus = task.bucket;
			if(localStatus != null && localStatus.length() > 0) {
				if(projectTempTaskList!= null && !projectTempTaskList.isEmpty()) {
					if(localStatus.equalsIgnoreCase("Pending_Tasks")) {
						if (projectTempTaskList.get(7)!=null)
							((Vector) projectTempTaskList.get(7)).remove(task);
					}
				}
			}
		}	
	}

	/**
	 * Later checks overwrite earlier ones, so the highest-numbered change that applies wins, and
	 * -1 means nothing relevant changed. Example: a cached task whose bucket and assignee both
	 * changed ends with 7. Beyond -1 versus 0 versus the rest, the exact number is not used; any
	 * positive value just triggers removal from the lists. The cached copy's bucket and status
	 * must be non-null here.
	 */
	public static void addNewTask(AdvancedTask task) {
		int localStatusForTaskList;
		boolean exists = master.containsKey(task.id);

		if(exists) {
			AdvancedTask t = master.get(task.id);

			// checking delegated or not
			if(t.isDelegated != task.isDelegated) 
				localStatusForTaskList = 1;
			else
				localStatusForTaskList = -1;

			// task moved from one bucket to other
			if(!t.bucket.equalsIgnoreCase(task.bucket))
				localStatusForTaskList = 2;

			// task moved/assigned between project and multiduo
			if(t.isProject != task.isProject)
				localStatusForTaskList = 3;

			// task priority moved from one bucket to other (Overdue, on date, today etc)
			if(t.priority != task.priority)
				localStatusForTaskList = 4; 

			// task moved in or out of overdue
			if(isTaskOverdue(t) != isTaskOverdue(task))
				localStatusForTaskList = 5;

			// A cached task with status "Delivered" is always unfiled and re-filed, even if
			// nothing else differs.
			if(t.status.equals("Delivered"))
				localStatusForTaskList = 6;

			// task assignee changed 
			if(t.assigneeId == null ? task.assigneeId != null : !t.assigneeId.equals(task.assigneeId))
				localStatusForTaskList = 7;
		}
		else
			localStatusForTaskList = 0;

		// updating task in various task list
		if(localStatusForTaskList != -1) {
			// The id is not in master, so a search result with the same id is unfiled and merged.
			// addTask below still files the incoming object, not this merged search object.
			if(localStatusForTaskList == 0) {
				// task not cached yet: update the matching search result
				AdvancedTask t = (AdvancedTask) getInstance().searchTaskList.getElement(task.id);
				if(t != null) {
					removeTaskFromLists(t);
					t.merge(task);
				}
			}
			else {
				// Removal runs on the cached copy while its bucket and flags are still the values
				// it was filed under, before merge at the next step.
				AdvancedTask t = master.get(task.id);

				if(t != null)
					removeTaskFromLists(t);
			}
		}

		// After the merge, task points at the cached object, so master and the lists keep a single
		// instance per id and the incoming object is dropped.
		if(exists) {
			master.get(task.id).merge(task);
			task = master.get(task.id);
		}
		addTask(task);

		// adding into projectTempTaskList
		if(task.isProject) {
			String localStatus = task.bucket;
			if(localStatus != null && localStatus.length() > 0) {
				if(projectTempTaskList!= null && !projectTempTaskList.isEmpty()) {
					if(localStatus.equalsIgnoreCase("Pending_Tasks")) {
						if (projectTempTaskList.get(7)!=null
								&& !((Vector) projectTempTaskList.get(7)).contains(task))
							((Vector) projectTempTaskList.get(7)).add(task);
					}
				}
			}
		}
	}
	
	/**
	 * Replaces the master entry, then files by bucket. The bucket must be non-null because
	 * length() is called on it. The delegation rule is as follows. If the current user created the
	 * task and it is assigned to someone else, the task is delegated. If it is assigned to the
	 * current user or to the string "null", it is not delegated. Otherwise isDelegated keeps its
	 * value. Example: assignerId equal to Engage.felixId and assigneeId "17" gives isDelegated
	 * true. The string "null" is what cacheAdvancedTask produces for a missing assigned_to.
	 */
	public static void addTask(AdvancedTask task) {
		master.put(task.id, task);

		// adding to various task list
		String localStatus = task.bucket;
		if(localStatus.length() > 0) {
			if(localStatus.equalsIgnoreCase("Pending_Tasks")) {
				if(!currentTaskList.contains(task))
					currentTaskList.add(task);				
			}
			else if(localStatus.equalsIgnoreCase("Completed_Tasks")) {
				if(!completedTaskList.contains(task))
					completedTaskList.add(task);
			}
		}

		// checking delegated task or not
		if(task.assignerId != null && task.assigneeId != null && task.assignerId.equals(Engage.felixId))
		{
			if(task.assigneeId.equals(Engage.felixId) || task.assigneeId.equals("null"))
				task.isDelegated = false;
			else
				task.isDelegated = true;
		}
		else if(task.assigneeId != null && (task.assigneeId.equals(Engage.felixId) || task.assigneeId.equals("null")))
			task.isDelegated = false;

		// Only adds; taking a task out of the delegated list is left to removeTaskFromLists.
		if(task.isDelegated) {
			if(!delegatedTaskList.contains(task))
				delegatedTaskList.add(task);
		}
	}

	public static boolean isTaskOverdue(AdvancedTask task)
	{
		boolean isOverdue = false;
		long timeDifferenceTag = 0;

		Calendar calendar = Calendar.getInstance();
		// Calendar months start at 0, hence the +1, so month index 2 becomes 3 in the "M-D-YYYY"
		// string.
		int currentMonth = calendar.get(Calendar.MONTH) + 1;
		int currentDate = calendar.get(Calendar.DATE) ;
		int currentYear = calendar.get(Calendar.YEAR) ;
		String currenTime = currentMonth+"-"+currentDate+"-"+currentYear;
		long currentEpochTime = TimeUtility.convertDateToEpochTime(currenTime);
		// The due date is stored in seconds, so three zeros turn it into milliseconds, e.g.
		// "1700000000" becomes 1700000000000; a missing ("null") date is skipped and any other
		// non-numeric date throws NumberFormatException.
		if(task.date != null && !task.date.equalsIgnoreCase("null"))
			timeDifferenceTag = TimeUtility.dateDifference(currentEpochTime, Long.parseLong(task.date+"000"));

		// check task is overdue or not
		if(task.priority == 5 && timeDifferenceTag < 0)
			isOverdue = true;
		else
			isOverdue = false;

		return isOverdue;
	}

	/**
	 * Maps due strings case-sensitively to codes: today 1, tomorrow 2, week 3, soon 4, ondate 5.
	 * Null or any other string gives -1.
	 */
	public static int getTaskPriority(String due) {
		int priority = -1;

		if(due != null) {
			if(due.equals("today"))
				priority = 1;
			else if(due.equals("tomorrow"))
				priority = 2;
			else if(due.equals("soon"))
				priority = 4;
			else if(due.equals("week"))
				priority = 3;
			else if(due.equals("ondate"))
				priority = 5;
		}

		return priority;
	}

	/**
	 * Reverse search by display value, ignoring case, returning the color from the second slot of
	 * the first match in insertion order. Blank input or no match returns the default color.
	 */
	public static String getTaskPriorityColor(String priority) {
		String color =  "#BEBEB7";

		if(priority != null && priority.trim().length() > 0) {
			for (Map.Entry entry : (Set<Map.Entry>) taskPriorityList.entrySet()) {
				String[] arr = (String[]) entry.getValue();
				if(arr != null && arr.length != 0) {
					if(arr[0].equalsIgnoreCase(priority)) {
						color = arr[1];
						break;
					}
				}
			}
		}

		return color;
	}

	/**
	 * Key to display value from the first slot; a blank or unknown key gives null.
	 */
	public static String getTaskPriorityString(String key) {
		String taskPriority =  null;

		if(key != null && key.trim().length() > 0) {
			String[] priorityArray = (String[]) taskPriorityList.get(key);
			if(priorityArray != null && priorityArray.length != 0)
				taskPriority = priorityArray[0];
		}

		return taskPriority;
	}

	/**
	 * Display value back to key; unlike getTaskPriorityColor the match here is case-sensitive.
	 */
	public static String getTaskPriorityValue(String priorityString) {
		String taskPriorityKey =  null;

		if(priorityString != null && priorityString.trim().length() > 0)
			taskPriorityKey = getKeysFromValue(taskPriorityList, priorityString);

		return taskPriorityKey;
	}

	/**
	 * Sorts in place in descending comparator order. Example: positions 1, 3, 2 end up as 3, 2, 1.
	 */
	public static void sortTasksByAction(Vector taskList, int tabType, boolean isProject) {
		ActionComparator comparator = getInstance().new ActionComparator(tabType, isProject);
		Collections.sort(taskList, Collections.reverseOrder(comparator));
	}

	/**
	 * Inner class, so instances come from getInstance().new in sortTasksByAction.
	 */
	@SuppressWarnings("rawtypes")
	class ActionComparator implements Comparator 
	{
		int sortType = 0;
		boolean isProject;

		public ActionComparator(int val, boolean project) {
			sortType = val;
			isProject = project;
		}

		@Override
		public int compare(Object arg0, Object arg1) {

			AdvancedTask m1 = (AdvancedTask) arg0;
			AdvancedTask m2 = (AdvancedTask) arg1;
			int compareReturn = 0;
			// 2: by date, 1: by priority, otherwise by position
			if (sortType == 2) {
				String rStr1 = m1.date, rStr2 = m2.date;
				// Plain string comparison, so digit strings of equal length order numerically. A
				// date stored as "null" compares greater than any digit string, so after the
				// reverse such tasks come first. Both dates must be non-null.
				compareReturn = rStr1.toLowerCase().compareTo(rStr2.toLowerCase());
			}
			else if (sortType == 1) { 
				// A blank or "null" priority id counts as -1 and so sorts last after the reverse.
				// Other non-numeric ids throw NumberFormatException.
				Integer m1Action = -1, m2Action = -1;
				if(m1.priorityID != null && !m1.priorityID.equals("") && !m1.priorityID.equalsIgnoreCase("null"))
					m1Action = Integer.valueOf(Integer.parseInt(m1.priorityID));

				if(m2.priorityID != null && !m2.priorityID.equals("") && !m2.priorityID.equalsIgnoreCase("null"))
					m2Action = Integer.valueOf(Integer.parseInt(m2.priorityID));

				compareReturn = m1Action.compareTo(m2Action);
			}
			else {
				// Project views sort by projectPosition, other views by profilePosition.
				int m1Action = (isProject)?m1.projectPosition:m1.profilePosition;
				int m2Action = (isProject)?m2.projectPosition:m2.profilePosition;

				compareReturn = Integer.valueOf(m1Action).compareTo(m2Action);
			}

			return compareReturn;
		}
	}

	/**
	 * Also sorts in place, descending.
	 */
	public static void sortTasksByPriority(Vector taskList, int tabType) {
		PriorityComparator comparator = getInstance().new PriorityComparator(tabType);
		Collections.sort(taskList, Collections.reverseOrder(comparator));
	}

	@SuppressWarnings("rawtypes")
	class PriorityComparator implements Comparator 
	{
		int sortType = 0;

		public PriorityComparator(int val)
		{
			sortType = val;
		}

		@Override
		public int compare(Object arg0, Object arg1) {

			AdvancedTask m1 = (AdvancedTask) arg0;
			AdvancedTask m2 = (AdvancedTask) arg1;

			int compareReturn = 0;
			// Tab types below 3 compare personalPriority, 3 to 6 compare updatedAt as lowercase
			// strings, and 7 or above compare projectPriority.
			if (sortType < 7)
			{
				int m1Priority = 0, m2Priority = 0;
				if(sortType < 3) {
					m1Priority = (m1.personalPriority);
					m2Priority = (m2.personalPriority);

					compareReturn = Integer.valueOf(m1Priority).compareTo(m2Priority);
				}				
				else {
					String rStr1 = m1.updatedAt, rStr2 = m2.updatedAt;
					compareReturn = rStr1.toLowerCase().compareTo(rStr2.toLowerCase());
				}

			} else {
				int m1Priority = (m1.projectPriority);
				int m2Priority = (m2.projectPriority);

				compareReturn = Integer.valueOf(m1Priority).compareTo(m2Priority);
			}
			return compareReturn;
		}
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void addTaskType(String name, String value, String iconName) {
		String[] valueStr = new String[2];
		valueStr[0] = value;
		valueStr[1] = iconName;
		taskTypeList.put(name, valueStr);
	}

	/**
	 * Each default type has name equal to value, so getTaskType returns the same string it is
	 * given for these five.
	 */
	public static void addDefaultTypes() {
		addTaskType("Feature", "Feature", "fa_star");
		addTaskType("Defect", "Defect", "fa_question_circle");
		addTaskType("Documentation", "Documentation", "fa_file_text_o");
		addTaskType("Other", "Other", "fa_arrow_circle_o_right");
		addTaskType("Chore", "Chore", "fa_check_circle_o");
	}
	
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static void addTaskPriority(String name, String value, String priorityColor) {
		String[] valueStr = new String[2];
		valueStr[0] = value;
		valueStr[1] = priorityColor;
		taskPriorityList.put(name, valueStr);		
	}
	
	/**
	 * Falls back to the key itself when no display name is registered.
	 */
	public static String getTaskBucketType(String key) {
		String value = key;
		if(taskBucketTypeList.get(key) != null)
			value = (String) taskBucketTypeList.get(key);
		
		return value;
	}
	
	/**
	 * Full reset of the personal side, including master and the type and priority tables. The
	 * project flags, projectTempTaskList, the search lists and taskBucketTypeList are left as they
	 * are; initProjectTaskMap resets the project side.
	 */
	public static void clear() {
		taskTypeList.clear();
		taskPriorityList.clear();
		master.clear();
		currentTaskList.clear();
		delegatedTaskList.clear();
		completedTaskList.clear();
		
		dataParsed = false;
		delegatedDataParsed = -1;
		isPendingTaskRequestSent = false;
		isCompletedTaskRequestSent = false;
		isDelegatedTaskRequestSent = false;
		isCompletedTaskRequestSent = false;
	}
	
	/**
	 * Exact-match reverse lookup from type value to name. Blank input or "Not Specified" in any
	 * case gives null.
	 */
	public static String getTaskType(String name) {
		String value = null;
		
		if(name != null && name.trim().length() > 0 && !name.equalsIgnoreCase("Not Specified"))
			value = getKeysFromValue(taskTypeList, name);

		return value;
	}
	
	@SuppressWarnings("unchecked")
	public static void addTaskBucketType(String key, String value) {
		taskBucketTypeList.put(key, value);		
	}
	
	/**
	 * Values read with "" + become the string "null" when the key is missing (assignee, creator,
	 * due_on, priority id), which addTask and isTaskOverdue test for. "visibility" must be
	 * present, and any value other than "public" marks the task as a project task. The hasProject
	 * argument is simply whether project_id is present.
	 */
	@SuppressWarnings("unchecked")
	public static void cacheAdvancedTask(HashMap taskMap)
	{
		Log.d("TaskCache","cacheAdvancedTask(): Begin");
		if(taskMap != null)
		{
			final String taskName = (taskMap.get("name") != null)?Utility.decodeArrowTags(Utility.decodeUnicode((String) taskMap.get("name"))):"";
			final String taskNotes = (taskMap.get("notes") != null)?Utility.decodeArrowTags(Utility.decodeUnicode((String) taskMap.get("notes"))):"";
			final String projectId = (taskMap.get("project_id") != null)?(String) taskMap.get("project_id"):null;
			final String taskId = "" + taskMap.get("id");
			final boolean isProject = (taskMap.get("visibility").equals("public"))?false:true;
			final String taskPriority = (String) taskMap.get("due");
			final int priority = getTaskPriority(taskPriority);
			final String taskStatus = (String) taskMap.get("status");
			final String assigneeId = "" + taskMap.get("assigned_to");
			final String taskDate = "" + taskMap.get("due_on");
			final String assignerId = "" + taskMap.get("creator_id");
			final String tag = (taskMap.get("personal_priority") != null)?(String) taskMap.get("personal_priority"):null;

			AdvancedTask task = new AdvancedTask(taskId, isProject, projectId != null, priority, taskStatus, assigneeId, taskNotes, taskDate, taskName, assignerId, tag);
			task.type = (String) taskMap.get("task_property_type_id");
			final String bucket = (String) taskMap.get("bucket");
			task.bucket = bucket;
			task.projectId = projectId;
			task.priorityID = "" + taskMap.get("task_property_priority_id");
			if(taskMap.containsKey("conversation_name"))
				task.projectName = Utility.decodeTags("" + taskMap.get("conversation_name"));
			if(taskMap.containsKey("assigned_to_name"))
				task.assigneeName = Utility.decodeTags("" + taskMap.get("assigned_to_name"));
			if(taskMap.containsKey("creator_name"))
				task.assignerName = Utility.decodeTags("" + taskMap.get("creator_name"));
			// Positions are parsed as int; a missing or empty position leaves the default, and a
			// non-integer throws NumberFormatException.
			if(taskMap.get("profile_position") != null && !taskMap.get("profile_position").equals(""))
				task.profilePosition = Integer.parseInt("" + taskMap.get("profile_position"));
			if(taskMap.get("project_position") != null && !taskMap.get("project_position").equals(""))
				task.projectPosition = Integer.parseInt("" + taskMap.get("project_position"));

			// Estimates are parsed as double and truncated, so "2.75" becomes 2.
			String worstCaseEstimation = "" + taskMap.get("worst_case");
			if(worstCaseEstimation != null && !worstCaseEstimation.equalsIgnoreCase("null") && worstCaseEstimation.trim().length() > 0)
				task.worstCase = (int) Double.parseDouble(worstCaseEstimation);
			task.worstCaseUnit = (String) taskMap.get("worst_case_unit");
			String bestCaseEstimation = "" + taskMap.get("best_case");
			if(bestCaseEstimation != null && !bestCaseEstimation.equalsIgnoreCase("null") && bestCaseEstimation.trim().length() > 0)
				task.bestCase = (int) Double.parseDouble(bestCaseEstimation);
			task.bestCaseUnit = (String) taskMap.get("best_case_unit");

			HashMap nextActions = (HashMap) taskMap.get("next_actions");
			
			// The action entry can be a list of actions or a single string, and a single string is
			// wrapped into a one-element list.
			if(nextActions != null) {
				Object actionList = nextActions.get("action");
				
				if(actionList != null) {
					if(actionList instanceof ArrayList)
						task.actions = (ArrayList) actionList;
					else if(actionList instanceof String) {
						ArrayList actionListArr = new ArrayList();
						actionListArr.add((String) actionList);
						task.actions = actionListArr;
					}
				}
			}

			// A non-numeric project priority is logged and the default is kept.
			String projectPriority = "" + taskMap.get("project_priority");
			if(projectPriority != null && !projectPriority.equalsIgnoreCase("null") && projectPriority.trim().length() > 0) {
				try 
				{ 
					task.projectPriority = Integer.parseInt(projectPriority); 
				}
				catch(NumberFormatException e) { 
					e.printStackTrace();
				}
			}

			String createdAt = "";
			if(taskMap.get("created_at") != null)
				createdAt= (String) taskMap.get("created_at");
			String modifiedAt = ""; 
			if(taskMap.get("updated_at") != null)
				modifiedAt= (String) taskMap.get("updated_at");
			task.createdAt = createdAt;
			task.updatedAt = modifiedAt;

			// Each attachment is built against this task's id. Referenced attachments are then
			// appended to the same list.
			ArrayList<HashMap> attachmentList = (ArrayList<HashMap>) taskMap.get("attachments");

			if(attachmentList != null && !attachmentList.isEmpty()) {
				HashMap attachmentMap =  null;

				Attachment attachment = null;

				for(int i = 0; i < attachmentList.size();i++) {
					attachmentMap = attachmentList.get(i);
					attachment = Utility.createAttachment(attachmentMap, task.id);
					task.attachments.add(attachment);
				}
			}
			
			Utility.processReferencedAttachments((ArrayList<HashMap>) taskMap.get("attachment_references"), task.attachments, task.id, false);
			
			if(taskMap.containsKey("mlink") && (taskMap.get("mlink") != null)) {
				task.mLink =  "" + taskMap.get("mlink");
			}
			task.mileStoneName = (taskMap.get("milestone_name") != null)?Utility.decodeUnicode((String)taskMap.get("milestone_name")):"";
			task.mileStoneID = (taskMap.get("milestone_id") != null)?(String)taskMap.get("milestone_id"):"";
			task.taskIdentifier = (taskMap.get("task_identifier") != null)?(String)taskMap.get("task_identifier"):"";
			// Reviewers and all other fields are set before addNewTask, so the merge and the list
			// filing see the complete task.
			addTaskReviewers(taskMap, task);
			addNewTask(task);
		}
		Log.d("TaskCache","cacheAdvancedTask(): END");
	}
	
	/**
	 * The reviewer entry is either a list, when there are several, or a single map. List entries
	 * read user_id with "" +, so a missing id becomes "null", while the single-map path casts it
	 * and keeps null. When reviewers is absent, reviewerList is not touched. Example: two list
	 * entries give a vector of two Reviewer objects.
	 */
	@SuppressWarnings("unchecked")
	public static void addTaskReviewers(HashMap taskObjMap, AdvancedTask advTask) {
		HashMap reviewers = (HashMap) taskObjMap.get("reviewers");
		Object reviewerObj = (reviewers != null)?reviewers.get("reviewer"):null;
		if(reviewerObj != null) {
			if(reviewerObj instanceof ArrayList) {
				ArrayList<HashMap> reviewerArray = (ArrayList<HashMap>) reviewerObj;
				Vector reviewer = new Vector();
				for(int i=0;i<reviewerArray.size();i++){
					HashMap innerObj = reviewerArray.get(i);
					Reviewer rw = new Reviewer();
					rw.userId = "" + innerObj.get("user_id");
					if(innerObj.containsKey("user_name"))
						rw.userName = Utility.decodeTags("" + innerObj.get("user_name"));
					reviewer.add(rw);
				}
				advTask.reviewerList = reviewer;
			} else {
				Reviewer rw = new Reviewer();
				Vector reviewer = new Vector();
				HashMap innerObj = (HashMap)reviewers.get("reviewer");
				if(innerObj != null) {
					rw.userId = (String)innerObj.get("user_id");
					if(innerObj.containsKey("user_name"))
						rw.userName = Utility.decodeTags((String)innerObj.get("user_name"));
					reviewer.add(rw);
				}
				advTask.reviewerList = reviewer;
			}
		} 
	}
	
	/**
	 * Takes AdvancedTask objects that are already built. The list chosen by request type is
	 * optionally cleared first, then each task is put into master and appended without duplicate,
	 * bucket or delegation checks. An unmapped request type caches nothing, not even into master.
	 * Example: 147 with clearing on empties completedTaskList and refills it.
	 */
	public static void cacheAdvancedTasks(final ArrayList taskList,final int requestType, boolean clearlistBeforeCaching) {
		Log.d("TaskCache","cacheAdvancedTasks(): BEGIN");

		if(taskList != null) {
			int size = taskList.size();
			
			AdvancedTask task = null;
			Vector list = getListForRequestType(requestType);
			
			if(clearlistBeforeCaching && list != null)
				list.clear();
			if(list != null) {
				for(int i = 0; i < size; i++) {
					task = (AdvancedTask) taskList.get(i);
					master.put(task.id, task);
					list.add(task);
				}
			}
		}
		Log.d("TaskCache","cacheAdvancedTasks(): END");
	}
	
	public static Vector getListForRequestType(int requestType)
	{
		// 142 and 148 select the pending list, 141 and 147 the completed list, 152 and 153 the
		// delegated list; any other code returns null.
		switch(requestType)
		{
		case 142:
		case 148:
			return currentTaskList;
		case 141:
		case 147:
			return completedTaskList;
		case 152:
		case 153:
			return delegatedTaskList;
		}
		return null;
	}
}
