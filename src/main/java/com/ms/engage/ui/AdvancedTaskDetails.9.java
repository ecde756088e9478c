package com.ms.engage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.widget.NestedScrollView;
import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Task;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.LinkifyWithMangoApps;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.model.MModel;

/**
 * Screen that shows one advanced task. It can be opened from a link, from a task list or from a
 * feed's details screen, and it switches between a read-only view and an edit mode.
 */
public class AdvancedTaskDetails extends EngageBaseActivity {

	private boolean feedToTask, fromDetails;
	private Bundle intentExtras;
	private String feedTitle, feedId;
	private String headerTitle;

	boolean hasUnsavedChanges = false;

	private boolean isInitialized;

	private AdvancedTask task;
	private LinearLayout contentLayout;
	private NestedScrollView scrollView;
	WeakReference contextRef;
	private String ownerId;
	private boolean fromLink;
	private boolean isFromTaskList = false;
	private boolean refreshRequired = false;
	private String projectId = "";
	private Dialog confirmDialog;
	Vector items;
	private MAToolBar toolBar;
	private PopupWindow popupWindow;

	private boolean isEditable = false;

	// Handles the entries of the task's "more options" popup list.
	private class MoreOptionsItemClickListener implements AdapterView.OnItemClickListener
	{

		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			if (parent.getId() == R.id.more_option_list) {
				// Each row's tag holds the string resource id of its label, so the branches match
				// on that id. A row without an Integer tag would throw when it is unboxed.
				int tag = (int) view.getTag();
				if (tag == R.string.str_get_link) {
					popupWindow.dismiss();
					copyTaskLink(AdvancedTaskDetails.this);
				} else if (tag == R.string.str_edit) {
					popupWindow.dismiss();
					setupEditMode(AdvancedTaskDetails.this);
				} else if (tag == R.string.str_view_comments) {
					popupWindow.dismiss();
					// When this screen was opened from the details screen, closing it returns
					// there, and that screen already shows the comments.
					if (fromDetails) {
						isActivityPerformed = true;
						finish();
					} else {
						openFeedOrFetchTask();
					}
				} else if (tag == R.string.str_delete) {
					popupWindow.dismiss();

					// The object in contextRef must be both an Activity and a click listener,
					// because the dialog's buttons report back to this activity.
					confirmDialog = UiUtility.getDialogBox((Activity) contextRef.get(), (View.OnClickListener) contextRef.get(),
							getString(R.string.str_delete) , ((getString(R.string.str_delete)) + " " + TaskCache.taskNameSingular) + "?");
					confirmDialog.show();
				} else if (tag == R.string.str_start) {
					// Every status action passes its action name together with the task id and
					// bucket to the same status dialog.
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

	String priorityId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Log.d("AdvancedTaskDetails", "oncreate() - begin");
		contextRef = new WeakReference(this);

		setContentView(R.layout.advanced_task_details_layout);
		Toolbar toolbar = (Toolbar) findViewById(R.id.headerBar);
		toolBar = new MAToolBar((AppCompatActivity) contextRef.get(), toolbar);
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
			// projectId keeps its "" default unless the extra is present, so it never becomes
			// null.
			if(intentExtras.getString("createTaskForProjectID") != null)
				projectId = intentExtras.getString("createTaskForProjectID");
			if(intentExtras.containsKey("from_details"))
				fromDetails = intentExtras.getBoolean("from_details");
			Log.d("AdvancedTaskDetails", "oncreate() - isMinimaized " + intentExtras.getBoolean("isMinimaized"));
		}
		// isInitialized is true only when isLatestServer returns exactly 1.
		isInitialized =  (Utility.isLatestServer((Context) contextRef.get()) == 1);
		// If a link names a task that is not in the cache yet, show the progress layout and fetch
		// the task. The detail view is built only once the cached task exists.
		if (fromLink && ownerId != null) {
			Task m = (Task) TaskCache.master.get(ownerId);
			if (m == null) {
				isFromTaskList = true;
				updateHeaderBar(headerTitle);
				contentLayout.setVisibility(View.VISIBLE);
				scrollView.setVisibility(View.GONE);
				RequestUtility.getAdvancedTaskRequest(ownerId, (ICacheModifiedListener) contextRef.get());
			} else {
				// Coming from the details screen, the cached task is drawn at once and a fresh
				// copy is also requested.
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
		// The compose hashtag selection is shared through Cache, so it is cleared here to drop any
		// picks left over from another screen.
		Cache.selectedHashTagsForCompose.clear();

		RequestUtility.getHashTagCategories(this, "POPULAR", 0);

	}

	@Override
	protected void onDestroy() {
		Log.d("AdvancedTaskDetails", "onDestroy() :: START ::");
		super.onDestroy();
		// The attachment count is static, so it is reset here to keep it from carrying over into
		// the next screen.
		Cache.SELECTED_ATTACHMENT_COUNT = 0;
		Log.d("AdvancedTaskDetails", "onDestroy() :: END ::");
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if(keyCode == KeyEvent.KEYCODE_BACK) {
			// Back is handled in this order: unsaved edits ask before they are discarded, edit
			// mode falls back to the read-only view, and otherwise the screen finishes.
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
				setLandingPageIndexIfRequired();
				Intent data = new Intent();
				// The caller reads refreshRequired from the result to decide whether to reload.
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

	/**
	 * This repeats the onCreate setup after the service starts. contextRef is rebuilt if it was
	 * cleared, and the extras are read again. The from_details extra is not read here, and no
	 * refresh is requested for that case.
	 */
	@Override
	public void onServiceStartCompleted() {
		super.onServiceStartCompleted();
		if(contextRef == null || contextRef.get() == null)
			contextRef = new WeakReference(this);

		// Cleared before it is recomputed, so the value left from onCreate does not carry over.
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

	/**
	 * Draws upload progress for an attachment inside container_layout.
	 */
	public void setProgressUI(Attachment a) {

		Utility.setAttachmentUploadProgressUI(a, (LinearLayout) findViewById(R.id.container_layout), (View.OnClickListener) contextRef.get());
	}

	@Override
	public void startActivity(Intent intent) {
		boolean hasLinkified = false;
		// A VIEW intent that carries this app's own package as the browser application id comes
		// from a link inside this app. Such a link is first offered to the in-app link handler.
		// The normal start runs only when that handler does not take it.
		if (TextUtils.equals(intent.getAction(), Intent.ACTION_VIEW)
				&& TextUtils.equals(getApplicationContext().getPackageName(), intent.getStringExtra("com.android.browser.application_id"))) {
			LinkifyWithMangoApps linker = new LinkifyWithMangoApps((Context) contextRef.get(), intent);
			hasLinkified = linker.handleLinkifyText();
		}

		if (!hasLinkified) {
			super.startActivity(intent);
		}
	}

	/**
	 * Upload progress for a transaction is drawn in the attachment gallery that has no repository.
	 */
	public void updateProgressUI(String transactionId, int prog) {
		Utility.handleAttachmentUploadProgressUI(transactionId, prog, (LinearLayout) findViewById(R.id.attachment_gallery_with_no_repository), (View.OnClickListener) contextRef.get());
	}


}
