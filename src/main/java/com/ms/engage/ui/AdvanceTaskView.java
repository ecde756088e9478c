/*
 * Shows one bucket of tasks: pending, delegated or completed. These are the user's own (action 1,
 * 2, 3) or a project's (action 7, 8, 9 when projID is set), read from lists cached in TaskCache
 * and topped up from the server. createViews takes the cached list for the current action, shows a
 * sorted copy, and sends either a refresh or, when the cache is empty, a first-page request.
 * TaskCache's static request-sent flags, set and cleared through resetFlag, decide whether a
 * request goes out at all. Server callbacks post messages to mHandler, and handleUI rebuilds the
 * views or header from them. A filter dialog or header dropdown switches the action, a search box
 * filters the adapter as text changes, and pull-to-refresh and fetchOlderTasks load fresh or older
 * pages.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Message;
import android.os.Parcelable;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.style.DynamicDrawableSpan;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.R;
import com.ms.engage.R;
import com.ms.engage.callback.IGotTasksList;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.GreaterThanElevenHelper;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;

/**
 * Action codes and request codes must stay in step: a new bucket needs a case in createViews, in
 * every getter switch, in resetFlag and in getTaskBucketTypeForCurrentRequest.
 */
public class AdvanceTaskView extends MangoTaskListView implements IGotTasksList, IUpdateFeedCountListener{

	/**
	 * Sorted copy of the cached list for the current action, built by sortTasks; the adapter and
	 * the search filter read this copy rather than the TaskCache vector.
	 */
	private Vector taskList;

	public static final int DEFAULT_FILTER_INDEX = 0;

	/**
	 * Index into filterTitles of the selected bucket: action minus 1 for personal lists, action
	 * minus 7 for project lists.
	 */
	private int filterPosition = DEFAULT_FILTER_INDEX;
	/**
	 * Pull-to-refresh task; cancelled if still running when the views are rebuilt or the activity
	 * is destroyed.
	 */
	AdvanceTaskView.RefreshTaskAsync refreshTask;
	private String headerName = "";

	/**
	 * The array of strings represent the names of the items in filter spinner
	 */
	private final String[] filterTitles = {
			Constants.STR_PENDING +TaskCache.taskNamePlural,
			Constants.STR_DELEGATED + TaskCache.taskNamePlural,
			Constants.STR_COMPLETED + TaskCache.taskNamePlural };

	/**
	 * Weak reference to this activity, passed as listener, context or activity to the request
	 * helpers, the toolbar and dialogs.
	 */
	private WeakReference activityRef2;

	private TextView emptyLabel;

	/**
	 * Set up a watcher for changes to the filter. When the user types a
	 * string, the adapter filters the task list with it.
	 */
	final TextWatcher filterTextWatcher = new TextWatcher() {
		// The adapter is reset to the full sorted list and current bucket before each pass, so
		// every query is matched against all tasks. For example, going from "abc" to "ab" filters
		// the whole list again, not only the earlier matches.
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			if (s != null && mListAdapter != null) {
				mListAdapter.setData(taskList);
				mListAdapter.setCurrentBucket(currentBucket);
				mListAdapter.getFilter().filter(s.toString().trim());
			}

			// The sort button is shown only while the search text is empty, and hidden otherwise.
			if(s.length() == 0)
				findViewById(R.id.sort_action).setVisibility(View.VISIBLE);
			else findViewById(R.id.sort_action).setVisibility(View.GONE);
		}

		@Override
		public void afterTextChanged(Editable s) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}
	};

	/**
	 * Last page asked for by fetchOlderTasks; the same page is not requested twice, and switching
	 * buckets resets this to 0.
	 */
	int lastRequestedPage=0;
	/**
	 * Copies into a new vector so the two sorts never reorder the shared TaskCache list: first by
	 * priority for the action, then by the chosen sort option and whether a project id is set. A
	 * null input yields an empty vector, so taskList is non-null after each createViews case.
	 */
	private Vector sortTasks(Vector taskList)
	{
		Vector local = new Vector();
		if (taskList != null) {
			int taskListSize = taskList.size();
			for (int i = 0; i < taskListSize; i++) {
				local.add((AdvancedTask) taskList.elementAt(i));
			}
			TaskCache.sortTasksByPriority(local, action);
			TaskCache.sortTasksByAction(local, posTaskSortList, projID.trim().length()!=0);
		}
		return local;
	}

	/**
	 * Requests page 1 of the bucket under the given code, through the project variant when projID
	 * is set. It then marks the bucket as requested, so createViews only shows the cache until the
	 * flag changes.
	 */
	private void sendBucketRequest(int what,String bucketName)
	{
		Utility.setURLs();
		if(projID.trim().length() == 0)
			RequestUtility.sendAdvancedTaskRequest((ICacheModifiedListener)activityRef2.get(),what, bucketName,1,Constants.TASK_PAGE_LIMIT);
		else
			RequestUtility.sendAdvancedProjectTaskRequest((ICacheModifiedListener)activityRef2.get(),what, bucketName,1,projID,Constants.TASK_PAGE_LIMIT);

		resetFlag(what,false);
	}
	/**
	 * Shows the search row and builds its hint as three spaces plus the quick-find text, with the
	 * search icon drawn over the first space. The EditText is looked up only on the first call.
	 */
	private void setupSearchBox()
	{
		findViewById(R.id.search_box_layout).setVisibility(View.VISIBLE);

		if(filterEditText == null)
			filterEditText = (EditText)findViewById(R.id.filter_edit_text);

		filterEditText.setHint(getString(R.string.quick_find));

		StringBuilder hintString = new StringBuilder("   ");
		final String hint = hintString.append(filterEditText.getHint()).toString();

		/** Setting the hint string to SpannableString object.*/
		SpannableString ss = new SpannableString(hint);
		Drawable d = ContextCompat.getDrawable((Context)activityRef2.get(), R.drawable.search_icon);
		/** Setting the drawable height and width is equal to 1.25 * textview size */
		int size = (int) (1.25d * filterEditText.getTextSize());
		d.setBounds(0, 0, size, size);
		/** Adding image and text to hint */
		ImageSpan span = new ImageSpan(d, DynamicDrawableSpan.ALIGN_BOTTOM);
		ss.setSpan(span, 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		/** creating a spanstring and adding image as hint*/
		filterEditText.setHint(ss);
	}
	/**
	 * Builds the install-shortcut intent whose target reopens this list with the launch action,
	 * the title under "hName" and extra_info 1, the pending action code. onCreate returns it for a
	 * create-shortcut request, and the pin menu item broadcasts it.
	 */
	private Intent createShortcutIntent() {
		Intent shortcutIntent = new Intent();
		shortcutIntent.setClassName(this, "com.ms.engage.ui.CreateWTaskShortcuts");
		shortcutIntent.putExtra("com.ms.engage.ui.CreateWTaskShortcuts", "ExampleApp Provided This Shortcut");
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		shortcutIntent.setAction("com.ms.engage.action.LAUNCH_WORKING_TASKS");
		shortcutIntent.putExtra("hName", headerName);
		shortcutIntent.putExtra("extra_info",1);
		shortcutIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

		
		Intent intent = new Intent();
		intent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
		intent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.my_task_list_str));
		Parcelable iconResource = Intent.ShortcutIconResource.fromContext(this, R.drawable.appicon);
		intent.putExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE, iconResource);
		intent.setAction("com.android.launcher.action.INSTALL_SHORTCUT");
		return intent;
	}
	/**
	 * Creates the toolbar wrapper on first use; if this screen runs inside a parent activity, that
	 * first call hides the action bar and returns without setting a title. Later calls show either
	 * the bucket dropdown (with what's-new counts outside projects) or headerName alone.
	 */
	private void updateHeaderBar(boolean isDropDownNeeded){
		if(headerBar == null){
			Toolbar toolbar = findViewById(R.id.headerBar);
			headerBar = new MAToolBar((AppCompatActivity) activityRef2.get(),toolbar);
			if(getParent() != null && getSupportActionBar() != null){
			    getSupportActionBar().hide();
			    return;
            }
		}
		
		headerBar.removeAllActionViews();
		
		if(isDropDownNeeded){
			
			headerBar.removeAllActionViews();

			if(fromProject)
				headerBar.setActivityName("",(AppCompatActivity) activityRef2.get(),fromProject);
			else headerBar.setActivityName("",(AppCompatActivity) activityRef2.get());

			headerBar.setDropDownButtonAction(filterTitles, filterTitles[filterPosition], (OnHeaderItemClickListener) _instance.get());
			if(!fromProject)
				headerBar.setWhatsNewIcon((View.OnClickListener) activityRef2.get(), Cache.allUnreadNotifyCount,MAConversationCache.convUnreadCount);
		}else{
			headerBar.setActivityName(this.headerName, (AppCompatActivity) activityRef2.get());
		}
	}

	/**
	 * Posts what 2 with arg -205 so handleUI rebuilds the views from the freshly parsed cache.
	 */
	public void OnParsingCompleted() {
		Message message = mHandler.obtainMessage(2, -205, -205);
		mHandler.sendMessage(message);
	}

	/**
	 * Only codes 154, 103, 104 and 105 are forwarded, as what 1 with the code in arg1.
	 */
	@Override
	public void UIStale(int what) {
		if(what == 154 || what == 103 || what == 104 || what == 105){
			Message message = mHandler.obtainMessage(1,
					what, what);
			mHandler.sendMessage(message);
		}
	}

	@Override
	public void updateWhatsNewChats() {
		
	}

	/**
	 * For each action it stores a sorted copy of the cached list and sets currentBucket; project
	 * lists come from projectTempTaskList. If the bucket's request flag is already set, it only
	 * shows the list. Otherwise a non-empty cache is shown at once and refreshed with the header
	 * loader. An empty cache shows the large spinner, hides sorting and the list, and requests
	 * page 1. Any running pull-to-refresh task is cancelled first. Actions outside these six
	 * change nothing.
	 */
	@Override
	protected void createViews() {
		Log.d("AdvanceTaskView","createViews - BEGIN---"+action);
		if(refreshTask != null && !refreshTask.isCancelled())
			refreshTask.cancel(true);

		switch(action){

		case 2: // delegated tasks
			currentBucket = "Tasks_as_creator";
			taskList = sortTasks(TaskCache.delegatedTaskList);

			if(!TaskCache.isDelegatedTaskRequestSent){
				int listSize = taskList.size();
				if(listSize > 0){
					findViewById(R.id.mt_progress_large).setVisibility(View.GONE);
					updateList();
					sendRefreshRequest(true);
				}else{
					findViewById(R.id.mt_progress_large).setVisibility(View.VISIBLE);
					findViewById(R.id.sort_action).setVisibility(View.GONE);
					findViewById(R.id.swipeRefreshLayout).setVisibility(View.GONE);
					TaskCache.initVector(TaskCache.delegatedTaskList);
					sendBucketRequest(152,currentBucket);
				}
			}else if(TaskCache.isDelegatedTaskRequestSent){
				findViewById(R.id.mt_progress_large).setVisibility(View.GONE);
				updateList();
			}
			break;

		case 3: // completed tasks 
			taskList = sortTasks(TaskCache.completedTaskList);
			currentBucket = "Completed_Tasks";

			if(!TaskCache.isCompletedTaskRequestSent){
				int listSize = taskList.size();
				if(listSize > 0){
					findViewById(R.id.mt_progress_large).setVisibility(View.GONE);
					updateList();
					sendRefreshRequest(true);
				}
				else{
					findViewById(R.id.mt_progress_large).setVisibility(View.VISIBLE);
					findViewById(R.id.sort_action).setVisibility(View.GONE);
					findViewById(R.id.swipeRefreshLayout).setVisibility(View.GONE);
					TaskCache.initVector(TaskCache.completedTaskList);
					sendBucketRequest(141,currentBucket);
				}
			}else if(TaskCache.isCompletedTaskRequestSent){
				findViewById(R.id.mt_progress_large).setVisibility(View.GONE);
				updateList();
			}
			break;
			// pending tasks
		case 1:
			currentBucket = "Pending_Tasks";
			taskList = sortTasks(TaskCache.currentTaskList);

			if(!TaskCache.isPendingTaskRequestSent){
				int listSize = taskList.size();
				if(listSize > 0){
					findViewById(R.id.mt_progress_large).setVisibility(View.GONE);
					updateList();
					sendRefreshRequest(true);
				}else{
					findViewById(R.id.mt_progress_large).setVisibility(View.VISIBLE);
					findViewById(R.id.sort_action).setVisibility(View.GONE);
					findViewById(R.id.swipeRefreshLayout).setVisibility(View.GONE);
					TaskCache.initVector(TaskCache.currentTaskList);
					sendBucketRequest(142,currentBucket);
				}
			}else if(TaskCache.isPendingTaskRequestSent){
				findViewById(R.id.mt_progress_large).setVisibility(View.GONE);
				updateList();
			}
			break;

		case 7: // project pending tasks
			currentBucket = "Pending_Tasks";
			// Project lists are keyed by the action code itself (7, 8 or 9). A missing entry
			// becomes an empty list and so leads to the first-page request.
			taskList = sortTasks((Vector)TaskCache.projectTempTaskList.get(action));
			if(!TaskCache.isPendingProjectTaskRequestSent){
				int listSize = taskList.size();
				if(listSize > 0){
					findViewById(R.id.mt_progress_large).setVisibility(View.GONE);
					updateList();
					sendRefreshRequest(true);
				}else{
					findViewById(R.id.mt_progress_large).setVisibility(View.VISIBLE);
					findViewById(R.id.sort_action).setVisibility(View.GONE);
					findViewById(R.id.swipeRefreshLayout).setVisibility(View.GONE);
					sendBucketRequest(154,currentBucket);
				}
			}else if(TaskCache.isPendingProjectTaskRequestSent){
				findViewById(R.id.mt_progress_large).setVisibility(View.GONE);
				updateList();
			}
			break;

		case 8: // project delegated tasks
			currentBucket = "Tasks_as_creator";

			taskList = sortTasks((Vector)TaskCache.projectTempTaskList.get(action));
			if(!TaskCache.isDelegatedProjectTaskRequestSent){
				int listSize = taskList.size();
				if(listSize > 0){
					findViewById(R.id.mt_progress_large).setVisibility(View.GONE);
					updateList();
					sendRefreshRequest(true);
				}else{
					findViewById(R.id.mt_progress_large).setVisibility(View.VISIBLE);
					findViewById(R.id.sort_action).setVisibility(View.GONE);
					findViewById(R.id.swipeRefreshLayout).setVisibility(View.GONE);
					sendBucketRequest(156,currentBucket);
				}
			}else if(TaskCache.isDelegatedProjectTaskRequestSent){
				findViewById(R.id.mt_progress_large).setVisibility(View.GONE);
				updateList();
			}
			break;

		case 9: // project completed tasks
			currentBucket = "Completed_Tasks";
			taskList = sortTasks((Vector)TaskCache.projectTempTaskList.get(action));
			if(!TaskCache.isCompletedProjectTaskRequestSent){
				int listSize = taskList.size();
				if(listSize > 0){
					findViewById(R.id.mt_progress_large).setVisibility(View.GONE);
					updateList();
					sendRefreshRequest(true);
				}else{
					findViewById(R.id.mt_progress_large).setVisibility(View.VISIBLE);
					findViewById(R.id.sort_action).setVisibility(View.GONE);
					findViewById(R.id.swipeRefreshLayout).setVisibility(View.GONE);
					sendBucketRequest(155,currentBucket);
				}
			}else if(TaskCache.isCompletedProjectTaskRequestSent){
				findViewById(R.id.mt_progress_large).setVisibility(View.GONE);
				updateList();
			}
			break;
		}
	}

	@Override
	protected void doPostRefreshTask(int message) {
		if(tasklistView != null)
			tasklistView.setRefreshing(false);
	}

	/**
	 * Runs only while the bucket's request flag is set. The page number comes from the cached list
	 * size: 20 tasks give 20/10+1 = 3, while 25 give 25/10+1 = 3 and then 4, because 25 is not a
	 * multiple of 10. With empty search text it requests that page under the server-call code;
	 * otherwise it sends search request 326 for page 1 with the trimmed query. The flag is then
	 * cleared, so no further page is requested until the flag is set again.
	 */
	@Override
	protected void fetchOlderTasks() {
		if(getRequestFlagForCurrentScreen()) {

			Utility.setURLs();
			int lastIndex = getListSizeForCurrentScreen();
			int currentLastPage = (lastIndex / 10) + 1;

			if (getListSizeForCurrentScreen() % 10 != 0)
				currentLastPage++;
			if (lastRequestedPage != currentLastPage) {
				lastRequestedPage = currentLastPage;
				if (filterEditText.getText().toString().trim().length() == 0) {
					if (projID.trim().length() == 0)
						RequestUtility.sendAdvancedTaskRequest((ICacheModifiedListener) activityRef2.get(), getRequestTypeForCurrentScreen(true), getBucketNameForAction(), currentLastPage, Constants.TASK_PAGE_LIMIT);
					else
						RequestUtility.sendAdvancedProjectTaskRequest((ICacheModifiedListener) activityRef2.get(), getRequestTypeForCurrentScreen(true), getBucketNameForAction(), currentLastPage, projID, Constants.TASK_PAGE_LIMIT);
				} else {
					RequestUtility.searchAdvancedTaskRequest((ICacheModifiedListener) activityRef2.get(), 326, currentBucket, 1, filterEditText.getText().toString().trim(),projID);
				}

				resetFlag(getRequestTypeForCurrentScreen(true), true);
			}
		}
	}

	/**
	 * Personal and project lists share the three bucket names; any action other than 2, 3, 8 and 9
	 * gets "Pending_Tasks".
	 */
	@Override
	protected String getBucketNameForAction()
	{
		String bucketName;
		switch(action){

		case 2: // delegated tasks
			bucketName = "Tasks_as_creator";
			break;
		case 3: // completed tasks
		case 9: // project completed tasks
			bucketName = "Completed_Tasks";
			break;
		case 8: // project delegated tasks
			bucketName = "Tasks_as_creator";
			break;
		default: // pending tasks
			bucketName = "Pending_Tasks";
			break;

		}
		return bucketName;	
	}

	/**
	 * Counts the raw TaskCache list, not the sorted copy; a missing project list or an unknown
	 * action gives 0.
	 */
	@Override
	protected int getListSizeForCurrentScreen(){
		int size=0;
		switch(action){
		
		case 1: // pending tasks
			size = TaskCache.currentTaskList.size();
		break;
		case 2: // delegated tasks
			size = TaskCache.delegatedTaskList.size();
		break;
		case 3:// completed tasks
			size = TaskCache.completedTaskList.size();
		break;
			case 7: // project pending tasks
			case 8: // project delegated tasks
			case 9: // project completed tasks
				Vector taskList = (Vector)TaskCache.projectTempTaskList.get(action);
				if(taskList!=null)
					size = taskList.size();

			break;
		default:
			size = 0;
		break;
		
		}
	return size;
}
	/**
	 * Any action other than 2, 3, 7, 8 and 9 reads the pending flag.
	 */
	@Override
	protected boolean getRequestFlagForCurrentScreen() {
		boolean flag=false;
		switch(action){
		
		case 2: // delegated tasks
			flag = TaskCache.isDelegatedTaskRequestSent;
		break;
		case 3:// completed tasks
			flag = TaskCache.isCompletedTaskRequestSent;
			break;
		case 7: // project pending tasks 
		flag = TaskCache.isPendingProjectTaskRequestSent;
		break;
		case 8: // project delegated tasks
		flag = TaskCache.isDelegatedProjectTaskRequestSent;
		break;
		case 9: // project completed tasks
			flag = TaskCache.isCompletedProjectTaskRequestSent;
			break;
		default: // pending tasks
			flag = TaskCache.isPendingTaskRequestSent;
		break;
		}
		return flag;
	}

	/**
	 * Each action has two codes: one without serverCall, used for page-1 and refresh requests (142
	 * pending, 152 delegated), and one with it, used for older pages (148, 153). Both map back to
	 * the same action in getTaskBucketTypeForCurrentRequest, so resetFlag touches one flag for
	 * either.
	 */
	@Override
	protected int getRequestTypeForCurrentScreen(boolean serverCall) {
		int type;
		if (!serverCall) {
			switch (action) {
				case 2: // delegated tasks
					type = 152;
					break;
				case 3:// completed tasks
					type = 141;
					break;
				case 7: // project pending tasks
					type = 154;
					break;
				case 8: // project delegated tasks
					type = 156;
					break;
				case 9: // project completed tasks
					type = 155;
					break;
				default: // pending tasks
					type = 142;
					break;
			}
		} else {
			switch (action) {
				case 1: // pending tasks
					type = 148;
					break;
				case 2: // delegated tasks
					type = 153;
					break;
				case 3:// completed tasks
					type = 147;
					break;
				case 7: // project pending tasks
					type = 158;
					break;
				case 8: // project delegated tasks
					type = 160;
					break;
				case 9: // project completed tasks
					type = 159;
					break;
				default:
					type = 142;
					break;
			}
		}
		return type;
	}
	
	/**
	 * Resets sorting and paging, then maps the chosen position to an action. For personal lists 0,
	 * 1, 2 become 1, 2, 3, saved under "task_filter" for onCreate to restore. For a project they
	 * become 7, 8, 9 and are not saved. Header, refresh listener and views are then rebuilt.
	 */
	@Override
	public void handleListFilterActions(int position) {
		posTaskSortList =0;
		lastRequestedPage=0;
		if(projID.trim().length() == 0){
			// This runs before action changes, so it sets the request flag of the bucket being
			// left.
			resetFlag(getRequestTypeForCurrentScreen(false), false);
			action = position + 1;
			filterPosition = position;

			SharedPreferences.Editor editor = com.ms.engage.utils.PulsePreferencesUtility.INSTANCE.get((Context)activityRef2.get()).edit();
			editor.putInt("task_filter", action);
			editor.apply();
			updateHeaderBar(true);

			if(tasklistView!= null) {
				tasklistView.setOnRefreshListener(new AdvanceTaskRefreshListener(this));
			}

			createViews();
		}else{
			resetFlag(getRequestTypeForCurrentScreen(false), false);
			filterPosition = position;
			action = position + 7;
			updateHeaderBar(true);

			if(tasklistView!= null) {
				tasklistView.setOnRefreshListener(new AdvanceTaskRefreshListener(this));
			}

			createViews();
		}

		// The watcher is detached while clearing so the empty text does not start a filter pass,
		// then attached again.
		if(filterEditText!=null)
		{
			filterEditText.removeTextChangedListener(filterTextWatcher);
			filterEditText.setText("");
			filterEditText.addTextChangedListener(filterTextWatcher);
		}
		GreaterThanElevenHelper.invalidateOptionsMenu((Activity) activityRef2.get());
	}


	/**
	 * For what 1, arg1 is a request code, and the views are rebuilt for 154, 155, 156, 103, 104
	 * and 105. For what 2, arg1 is a command. -148 shows the header loader, using the parent
	 * ProjectDetailsView's header when hosted there. -205 rebuilds the views, and -133 redraws the
	 * what's-new counts. Messages with what 1 or 2 then go to the superclass.
	 */
	@Override
	public void handleUI(Message msg) {
		switch (msg.what) {
		case 1:
		{
			if(msg.arg1 == 154 || msg.arg1 == 155 || msg.arg1 == 156 || msg.arg1 == 103 || msg.arg1 == 104 || msg.arg1 == 105){
				createViews();
			}
			super.handleUI(msg);
		}
		break;

		case 2:{
			if(msg.arg1 == -148){
				if(getParent() != null){
					if(getParent() instanceof ProjectDetailsView){
						if(((ProjectDetailsView) getParent()).headerBar != null)
							((ProjectDetailsView) getParent()).headerBar.showProgressLoaderInUI();
					}
				}else{
					if(headerBar != null)
					headerBar.showProgressLoaderInUI();
				}
			}else if(msg.arg1 == -205){
				createViews();
			}else if(msg.arg1 == -133){
				if(headerBar != null)
					headerBar.setWhatsNewIcon((View.OnClickListener) activityRef2.get(), Cache.allUnreadNotifyCount,MAConversationCache.convUnreadCount);
			}
			super.handleUI(msg);
			break;
		}
		}
	}



	/**
	 * The add button opens AdvancedTaskDetails for result 1, passing projID under
	 * "createTaskForProjectID" when one is set. The menu logo toggles this drawer or the parent's.
	 * The filter-tagged action button opens the bucket dialog.
	 */
	@Override
	public void onClick(View v) {
		super.onClick(v);
		final int id = v.getId();

		if(id == R.id.image_action_btn){

			switch (Utility.getViewTag(v)) {
				case R.string.add_symbol:{
					//add task 
					Intent newIntent = new Intent((Context)activityRef2.get(), AdvancedTaskDetails.class);
					isActivityPerformed = true;
					if(projID != null && projID.trim().length() > 0){
						newIntent.putExtra("createTaskForProjectID",projID);
					}
					startActivityForResult(newIntent,1);
					break;
				}
				case R.drawable.main_menu_logo:{
					if(getParent() != null){
						((ProjectDetailsView)getParent()).toggleDrawerLayoutNew();
					}else{
						toggleDrawerLayoutNew();
					}
					break;
				}
			}
		}else if(id == R.id.action_btn){
			switch (Utility.getViewTag(v)) {
				case R.string.filter_project_tasks:
					setFilterListActions("");
					break;
			}
		}
	}

	/**
	 * Replaces the filter titles with localized strings, then reads the extras. For a launch
	 * without "project_id", the saved "task_filter" preference is read after extra_info and wins:
	 * a saved 3 gives action 3 and position 2. A create-shortcut launch finishes before any view
	 * setup. Otherwise it registers with TaskCache, wires pull-to-refresh and builds the views. A
	 * VIEW intent also opens the linked task.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		Log.d("AdvanceTaskView","onCreate(): BEGIN");
		super.onCreate(savedInstanceState);
		// Must be set first, since every cast through activityRef2 below reads it.
		activityRef2 = new WeakReference(this);

		Intent intent = getIntent();
		String act = intent.getAction();
		Bundle extra = intent.getExtras();

		final int filter_position = 0;
		filterTitles[filter_position] = getString(R.string.pending) + " " +TaskCache.taskNamePlural;
		filterTitles[filter_position+1] = getString(R.string.delegated_task_title) +" "+ TaskCache.taskNamePlural;
		filterTitles[filter_position+2] = getString(R.string.completed) +" "+  TaskCache.taskNamePlural;

		if(extra!= null)
		{
			openScreenFromPendingIntent(intent);

			if(extra.containsKey("fromProject")){
				fromProject = extra.getBoolean("fromProject");
			}

			if(extra.containsKey("filterPos")){
				filterPosition = extra.getInt("filterPos");
			}

			if(extra.get("extra_info") != null)
			{
				action = extra.getInt("extra_info",1);
			}
			if(extra.getString("hName") != null)
			{
				headerName = extra.getString("hName");
			}

			if(extra.getString("project_id") != null){
				projID =((AdvanceTaskView) activityRef2.get()).getIntent().getExtras().getString("project_id");
			}
			else {
				SharedPreferences preference = com.ms.engage.utils.PulsePreferencesUtility.INSTANCE.get((Context) activityRef2.get());
				action = preference.getInt("task_filter",1);
				filterPosition = action -1;
			}
			if(extra.containsKey("showHeader"))
				showHeader = extra.getBoolean("showHeader");
		}
        readIntent();

		Log.d("AdvanceTaskView","onCreate(): act " +act);

		if(Intent.ACTION_CREATE_SHORTCUT.equals(act))
		{
			// Only when "last_logged_in" is false (its default is true) is the shortcut returned;
			// otherwise the login screen opens. Both paths finish.
			if(!com.ms.engage.utils.PulsePreferencesUtility.INSTANCE.get((Context)activityRef2.get()).getBoolean("last_logged_in",true))
			{
				setResult(RESULT_OK,createShortcutIntent());
				finish();
				return;
			}
			else
			{
				Intent newIntent = new Intent(getApplicationContext(),LoginView.class);
				newIntent.setFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
				startActivity(newIntent);
				finish();
				return;
			}
		}

		final RelativeLayout progressBar = (RelativeLayout) findViewById(R.id.mt_progress_large);
		emptyLabel = (TextView)findViewById(R.id.mt_empty_list_label);
		StringBuilder sb_emptytxt= new StringBuilder(getResources().getString(R.string.no_txt));
		sb_emptytxt.append(" ").append(TaskCache.taskNamePlural);
		sb_emptytxt.append(" ").append(getResources().getString(R.string.available_txt));
		String emptyText = sb_emptytxt.toString();
		emptyLabel.setText(emptyText);
		Log.d("AdvanceTaskView","onCreate(): BEGIN hName: " +headerName)	;	
		//setup header bar

		if(headerName== null)
		{
			// A null title gives the search-results title and no dropdown.
			this.headerName = getString(R.string.str_search_results);
			updateHeaderBar(false);

		} 
		else updateHeaderBar(true);

		TaskCache.taskListener = (IGotTasksList)activityRef2.get();

		progressBar.setVisibility(View.VISIBLE);

		// Without a network only the spinner is stopped. Otherwise the search is cleared silently
		// and the refresh is sent from a background task.
		tasklistView.setOnRefreshListener(() -> {
			if (Utility.isNetworkAvailable(getApplicationContext())) {
				isPullToRefresh = true;
				if(filterEditText!=null)
				{
					filterEditText.removeTextChangedListener(filterTextWatcher);
					filterEditText.setText("");
					filterEditText.addTextChangedListener(filterTextWatcher);
				}
				refreshTask = new RefreshTaskAsync();
				refreshTask.execute();
			}
			else
				tasklistView.setRefreshing(false);
		});

		//create the views
		createViews();

		// The whole data string is taken as the task id, and this screen finishes after handing
		// off.
		if ("android.intent.action.VIEW".equals(intent.getAction()) ) 
		{
			String taskId = intent.getDataString();
			Intent taskDetail = new Intent((Context)activityRef2.get(), AdvancedTaskDetails.class);
			taskDetail.putExtra("task_id", taskId);
			startActivityForResult(taskDetail,1);
			finish();
		}
		Log.d("AdvanceTaskView","onCreate(): END");

		setupSearchBox();
	}


	/**
	 * Unregisters from TaskCache so it does not keep calling a destroyed screen.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if(taskList != null)
			taskList.clear();
		taskList = null;
		TaskCache.taskListener = null;
		if(refreshTask != null && !refreshTask.isCancelled())
			refreshTask.cancel(true);
	}

	/**
	 * Every item returns true except home outside a project, which goes to the superclass. Search
	 * closes the drawer first when its state is 8 or 4.
	 */
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		isActivityPerformed = true;
		int itemId = item.getItemId();
		if (itemId == R.id.pin_it) {
			sendBroadcast(createShortcutIntent());
		}
		else if (itemId == R.id.grid_default_search) {
			isActivityPerformed = true;
			final int m_state = mMenuDrawer.getDrawerState();
			if(m_state == 8 || m_state == 4)
				mMenuDrawer.closeMenu();
			onSearchRequested();
			return true;
		} else if (itemId == android.R.id.home) {
			isActivityPerformed = true;
			if(!fromProject)
				return super.onOptionsItemSelected(item);
			finish();
			return true;
		}
		return true;
	}
	@Override
	protected void onResume() {
		super.onResume();
		updateFilterUI();
	}

	@Override
	protected void refreshView() {
		Log.d("AdvanceTaskView", "refreshView()");
		createViews();
	}

	/**
	 * With isOldDataRequest false the bucket's flag is set; with true it is cleared. The bucket
	 * comes from getTaskBucketTypeForCurrentRequest: 153 maps to 2 and touches the delegated flag,
	 * and unknown codes touch the pending flag.
	 */
	@Override
	protected void resetFlag(int reqCode, boolean isOldDataRequest){
		if(!isOldDataRequest){
			switch (getTaskBucketTypeForCurrentRequest(reqCode)) {
				case 3:
					TaskCache.isCompletedTaskRequestSent=true;
					break;
				case 2:
					TaskCache.isDelegatedTaskRequestSent=true;
					break;
				case 7:
					TaskCache.isPendingProjectTaskRequestSent=true;
					break;
				case 8:
					TaskCache.isDelegatedProjectTaskRequestSent=true;
					break;
				case 9:
					TaskCache.isCompletedProjectTaskRequestSent=true;
					break;
				default:
					TaskCache.isPendingTaskRequestSent=true;
			}
		}else{
			switch (getTaskBucketTypeForCurrentRequest(reqCode)) {
				case 3:
					TaskCache.isCompletedTaskRequestSent=false;
					break;
				case 2:
					TaskCache.isDelegatedTaskRequestSent=false;
					break;
				case 7:
					TaskCache.isPendingProjectTaskRequestSent=false;
					break;
				case 8:
					TaskCache.isDelegatedProjectTaskRequestSent=false;
					break;
				case 9:
					TaskCache.isCompletedProjectTaskRequestSent=false;
					break;
				default:
					TaskCache.isPendingTaskRequestSent=false;
			}
		}
	}

	/**
	 * Call to update the screen.
	 */

	@Override
	protected void sendRefreshRequest(boolean isFirstRequest) {
		// A first request posts -148 for the header loader. Page 1 is then requested under the
		// non-server code and the bucket marked as requested. RefreshTaskAsync calls this from a
		// background thread.
		Utility.setURLs();

		if(isFirstRequest)
		{
			Message message = mHandler.obtainMessage(2, -148, -148);
			mHandler.sendMessage(message);
		}

		if(projID.trim().length() == 0)
			RequestUtility.sendAdvancedTaskRequest((ICacheModifiedListener) activityRef2.get(), getRequestTypeForCurrentScreen(false), getBucketNameForAction(), 1, Constants.TASK_PAGE_LIMIT);
		else
			RequestUtility.sendAdvancedProjectTaskRequest((ICacheModifiedListener) activityRef2.get(), getRequestTypeForCurrentScreen(false), getBucketNameForAction(), 1, projID, Constants.TASK_PAGE_LIMIT);

		resetFlag(getRequestTypeForCurrentScreen(false), false);
	}


	/**
	 * Call to display the message dialog..
	 */
	@Override
	public void setFilterListActions(String headerName) {
		// Picking an entry switches buckets through handleListFilterActions and closes the dialog;
		// the current bucket is shown checked.
		AlertDialog.Builder builder = new AlertDialog.Builder((Context)activityRef2.get());
		builder.setIcon(0);

		final AlertDialog alert = builder.setSingleChoiceItems(
				filterTitles, filterPosition, new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int item) {
						isActivityPerformed = true;
						handleListFilterActions(item);
						dialog.dismiss();
					}
				}).create();
		// The window feature must be requested before show, so it sits between create and show.
		alert.requestWindowFeature(Window.FEATURE_NO_TITLE);
		alert.show();
	}


	/**
	 * Posts -133 so the what's-new counts are redrawn through handleUI.
	 */
	@Override
	public void updateCounts() {
		Message message = mHandler.obtainMessage(2, -133, -133);
		mHandler.sendMessage(message);
	}

	/**
	 * Clears the search box and makes it focusable only after it is touched.
	 */

	@Override
	public void updateFilterUI() {

		if(filterEditText == null)
			setupSearchBox();

		filterEditText.removeTextChangedListener(filterTextWatcher);
		filterEditText.setText("");
		filterEditText.addTextChangedListener(filterTextWatcher);
		if(filterEditText!= null)
		{
			filterEditText.setCursorVisible(false);
			filterEditText.setFocusable(false);
			filterEditText.setFocusableInTouchMode(false);
		}

		// Returning false lets the touch reach the EditText after focus has been enabled.
		filterEditText.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if(filterEditText!= null)
				{
					filterEditText.setCursorVisible(true);
					filterEditText.setFocusable(true);
					filterEditText.setFocusableInTouchMode(true);
				}
				return false;
			}
		});
	}

	/**
	 * Renders taskList, sets the empty label, hides the large spinner and shows a count toast; any
	 * exception is only printed.
	 */
	protected void updateList() {
		try {
			renderListView(taskList);
			listView.setEmptyView(emptyLabel);
			if(findViewById(R.id.mt_progress_large).getVisibility() == View.VISIBLE)
			{
				Log.d("AdvanceTaskView","updateComponents hide mt_progress_large");
				findViewById(R.id.mt_progress_large).setVisibility(View.GONE);
			}

			setToastMessage(taskList.size(), false);

		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Sends the refresh request for the current screen in the background.
	 */
	class RefreshTaskAsync extends AsyncTask<Void,Void,String[]>
	{
		/**
		 * The request is sent off the UI thread; the result is always null.
		 */
		@Override
		protected String[] doInBackground(Void... params) {
			sendRefreshRequest(false);
			return null;
		}
		@Override
		protected void onPostExecute(String[] result) 
		{
			Log.d("MangoTaskListView","onPostExecute() - BEGIN");
			super.onPostExecute(result);
			Log.d("MangoTaskListView","onPostExecute() - END");
		}
	}

	@Override
	public void gotTaskList(int what) {
	}

	/**
	 * 141 and 147 give 3, 152 and 153 give 2, 154 and 158 give 7, 155 and 159 give 9, and 156 and
	 * 160 give 8. 142 and any other code, such as 148, give 1.
	 */
	public static int getTaskBucketTypeForCurrentRequest(int what){
		switch(what){
		case 141:
			return 3;
		case 142:
			return 1;
		case 152:
		case 153:
			return 2;
		case 154:
		case 158:
			return 7;
		case 155:
		case 159:
			return 9;
		case 156:
		case 160:
			return 8;
		case 147:
			return 3;
		}
		return 1;
	}
}
