package com.ms.engage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentActivity;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.image.ImageInfo;
import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.R;
import com.ms.engage.ui.hashtag.fragment.HashTagChooserFragment;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Vector;

import ms.imfusion.comm.ICacheModifiedListener;

@SuppressWarnings({"rawtypes", "unchecked"}) public class AdvancedTaskDetails extends EngageBaseActivity
{
	// Holds this activity. It is cast to Context, Activity, FragmentActivity, View.OnClickListener
	// and ICacheModifiedListener, so the referent must be all of these.
	WeakReference contextRef;
	private MAUploadModel uploadModel;
	private AdvancedTask task;
	private Dialog attachmentDialog;
	private boolean isInitialized;
	private HashTagChooserFragment hashTagFragment;
	private Dialog confirmDialog;
	private int dueYear;
	private int dueMonth;
	private int dueDay;
	private View responsibleContainer;
	private ViewGroup reviewerContainer;
	private ViewGroup projectContainer;
	private ViewGroup milestoneContainer;
	Vector responsibleList;
	Vector reviewerList;
	private Vector milestoneList;
	private Vector assignees;
	private boolean feedToTask;
	private String feedTitle;
	private String feedId;
	private boolean allowPastDueDate;
	private String headerTitle;
	private PopupWindow popupWindow;
	Dialog progressDialog;
	private boolean isEditable = false;
	private ArrayList allColleagueIds = new ArrayList();
	boolean hasUnsavedChanges = false;
	private String projectId = "";
	// Attachments already on the task.
	private final ArrayList attachedItems = new ArrayList();
	// Attachments added in this session.
	private final ArrayList capturedItems = new ArrayList();
	// The combined list, sorted by updated time.
	private final ArrayList attachmentItems = new ArrayList();
	private String taskId = "";
	
	private void bindTitle(String taskTitle) {
		String hint_txt = String.format(getString(R.string.str_task_title_hint), TaskCache.taskNameSingular);
		EditText titleTxt = (EditText) findViewById(R.id.mt_task_title);
		// A blank or whitespace-only title shows the hint instead. Non-blank text is rendered from
		// HTML with the cursor placed at the end.
		if (taskTitle != null && taskTitle.trim().length() > 0) {
			titleTxt.setText(KUtility.INSTANCE.fromHtml(taskTitle), TextView.BufferType.SPANNABLE);
			titleTxt.setSelection(titleTxt.getText().length());
			Utility.linkifyTextView(titleTxt, (Context) contextRef.get(), false, true, true, true);
		} else {
			titleTxt.setText("");
			titleTxt.setHint(hint_txt);
		}
	}
	
	private void bindNotes(String Notes) {
		String hint_txt = String.format(getString(R.string.str_task_note_hint), TaskCache.taskNameSingular);
		EditText titleTxt = (EditText) findViewById(R.id.mt_task_notes);
		// Notes are trimmed before HTML rendering. Blank notes show a hint with the task singular
		// name.
		if (Notes != null && Notes.trim().length() > 0) {
			titleTxt.setText(KUtility.INSTANCE.fromHtml(Notes.trim()));
			titleTxt.setSelection(titleTxt.getText().length());
			Utility.linkifyTextView(titleTxt, (Context) contextRef.get(), false, true);
		} else {
			titleTxt.setText("");
			titleTxt.setHint(hint_txt);
		}
	}
	
	// When enabled, the row uses the activity as its click listener. When disabled, it drops the
	// listener, and a background resource of 0 removes the selector.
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
	
	private void checkForChanges(String txt, EditText obj) {
		// For a new task any typed text counts as a change. For an existing task the comparison
		// ignores case, so a case-only edit is not flagged, and a null original is never flagged.
		if((task == null && obj.length() > 0) || (txt != null && !txt.equalsIgnoreCase(obj.getText().toString()))) {
			hasUnsavedChanges = true;
		}
	}
	
	// Rebuilds capturedItems grouped as video, image, audio or application, then file or text, and
	// adds the new item to its group. Every mimeType must be non-null. A new item of any other
	// type gets no attachment and is not listed, but addAttachment2 still runs for it.
	private void addAttachment(final CustomGalleryItem item) {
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
		// capturedItems is cleared only after its items have been sorted into the type lists,
		// because those lists refill it below. Items whose mimeType fits none of the four groups
		// are dropped here and not re-added.
		capturedItems.clear();
		Attachment attachment;
		if(item.mimeType.startsWith("video")) {
			attachment = androidx.appcompat.widget.r_2.a(android.support.v4.media.g.a(""), item, "", "");
			attachment.taskID = taskId;
			item.attachmemt = attachment;
			videoList.add(item);
		}
		else if(item.mimeType.startsWith("image")) {
			attachment = androidx.appcompat.widget.r_2.a(android.support.v4.media.g.a(""), item, "", "");
			attachment.taskID = taskId;
			item.attachmemt = attachment;
			mediaList.add(item);
		}
		else if(item.mimeType.startsWith("audio") || item.mimeType.startsWith("application")) {
			attachment = androidx.appcompat.widget.r_2.a(android.support.v4.media.g.a(""), item, "", "");
			attachment.taskID = taskId;
			item.attachmemt = attachment;
			audioList.add(item);
		}
		else if(item.mimeType.startsWith("file") || item.mimeType.startsWith("text")) {
			attachment = androidx.appcompat.widget.r_2.a(android.support.v4.media.g.a(""), item, "", "");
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
		
		// attachmentItems is always the sorted union of existing and newly captured items, and
		// SELECTED_ATTACHMENT_COUNT mirrors its size.
		Cache.getInstance().sortListByUpdatedTime(itemList);
		
		attachmentItems.clear();
		attachmentItems.addAll(itemList);
		Cache.SELECTED_ATTACHMENT_COUNT = attachmentItems.size();
		addAttachment2(item);
	}
	
	private void showAttachmentDialog(final CustomGalleryItem item) {
		attachmentDialog = new Dialog((Context)contextRef.get());
		attachmentDialog.setTitle(getString(R.string.str_attachment));
		attachmentDialog.setContentView(R.layout.attachment_view_dialog_layout);
		int end;
		// Shows the name without its last extension, so "report.final.pdf" becomes "report.final".
		// A name with no dot is shown whole.
		if(item.fileName.lastIndexOf(".") == -1) {
			end = item.fileName.length();
		} else {
			end = item.fileName.lastIndexOf(".");
		}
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
					// The original extension is added back, so the user only edits the base name.
					String ext = FileUtility.getExtentionOfFile(item.fileName);
					if (ext.length() != 0) {
						filetitle = (filetitle + ext);
					}

					// The new name is stored on the item before validation, so an invalid name
					// stays on the item while the dialog remains open for another try.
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
		// The listener is attached after show() and forces the keyboard open whenever the name
		// field gains focus.
		attachmentDialog.findViewById(R.id.msg_txt).setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasfocus) {
				if(hasfocus)
					attachmentDialog.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
			}
		});
	}

	private void showDiscardDialog() {
		if(UiUtility.isActivityAlive(((Activity)contextRef.get()))) {
			confirmDialog = UiUtility.getDialogBox((Activity)contextRef.get(), (View.OnClickListener) contextRef.get(),
					R.string.discard, R.string.save_task_text);
			// Both buttons carry the same tag so the activity's shared click handler can tell this
			// dialog's buttons apart from others.
			confirmDialog.findViewById(R.id.signout_yes_btn_id).setTag("TAG_DISCARD");
			confirmDialog.findViewById(R.id.signout_no_btn_id).setTag("TAG_DISCARD");
			confirmDialog.show();
		}
	}
	static void updateImageAspectRatio(AdvancedTaskDetails _this, SimpleDraweeView draweeView, @Nullable ImageInfo imageInfo) {
		if (imageInfo != null) {
			// Float division, so a height of 0 gives Infinity or NaN instead of throwing. For
			// example, 1200x800 gives 1.5.
			float aspectRatio = (float) imageInfo.getWidth() / imageInfo.getHeight();
			draweeView.setAspectRatio(aspectRatio);
			draweeView.getLayoutParams().height = WindowManager.LayoutParams.WRAP_CONTENT;
		}
	}
	private void openFileChooser() {
		isActivityPerformed = true;
		Intent selectFile = new Intent((Context)contextRef.get(), FileChooserView.class);
		ArrayList items = new ArrayList();
		if(attachmentItems.size() > 0) {
			String mimeType;
			for(CustomGalleryItem item: (ArrayList<CustomGalleryItem>) attachmentItems) {
				mimeType=item.mimeType;
					// Only items whose mimeType starts with "file" are passed on as preselected.
					if(mimeType.startsWith("file"))
						items.add(item);
			}
		}
		selectFile.putExtra("fromCompose", true);
		selectFile.putExtra("selected_list", items);
		selectFile.putExtra("isMultipleSelection", true);
		// The chosen files come back with request code 8.
		startActivityForResult(selectFile, 8);
	}
	// Expects month-day-year separated by hyphens. The month is stored zero-based, so a first
	// field of 12 gives dueMonth 11. The length check does not protect the indexing: split always
	// returns at least one element. Fewer than three parts throws ArrayIndexOutOfBoundsException,
	// and a non-numeric part throws NumberFormatException.
	private void parseDueDate(String tempDate) {
		String[] splitDate = tempDate.split("-");
		if (splitDate.length != 0) {
			dueMonth = Integer.parseInt(splitDate[0]) - 1;
			dueDay = Integer.parseInt(splitDate[1]);
			dueYear = Integer.parseInt(splitDate[2]);
		}
	}
	
	private void updateMilestoneView() {
		milestoneContainer.setVisibility(View.VISIBLE);
		String txt = "";
		// The tag "-1" on the milestone name means no milestone is selected.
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
				// Milestones can be picked only when a project other than "-1" is set.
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
	
	static void openProjectMilestoneList(AdvancedTaskDetails _this) {
		Log.d("AdvancedTaskDetails", "openProjectMilestoneList - start");
		// The request is sent only when the shared milestone cache is empty. Otherwise nothing is
		// shown or fetched here. The activity receives the response as the cache listener.
		if (Cache.tempTaskMileStoneList == null || Cache.tempTaskMileStoneList.size() == 0) {
			ProgressDialogHandler.show((FragmentActivity)_this.contextRef.get(), _this.getString(R.string.processing_str), true, false, "1");
			RequestUtility.sendProjectTaskMileStoneRequest((ICacheModifiedListener)_this.contextRef.get(), (Context)_this.contextRef.get(), _this.projectId);
		}
		Log.d("AdvancedTaskDetails", "openProjectMilestoneList- end");
	}
	
	static void openPersonalMilestoneList(AdvancedTaskDetails _this) {
		Log.d("AdvancedTaskDetails", "openProjectMilestoneList - start");
		if(Cache.tempTaskMileStoneList == null || Cache.tempTaskMileStoneList.size() == 0) {
			ProgressDialogHandler.show((FragmentActivity)_this.contextRef.get(), _this.getString(R.string.processing_str), true, false, "1");
			RequestUtility.sendPersonalTaskMileStoneRequest((ICacheModifiedListener)_this.contextRef.get(), (Context)_this.contextRef.get());
		}
		Log.d("AdvancedTaskDetails", "openProjectMilestoneList- end");
	}

	static void copyTaskLink(AdvancedTaskDetails _this) {
		// task must be non-null. The toast text travels in the message's obj with what set to -1.
		if (Utility.copytext(_this.task.mLink, (Context)_this.contextRef.get())) {
			Message msg = _this.mHandler.obtainMessage(-1, 0, 0, _this.getString(R.string.copy_to_clipboard));
			_this.mHandler.sendMessage(msg);
		}
	}
	
	// Cache.SELECTED_ATTACHMENT_COUNT is static, so it is reset here to avoid carrying a count
	// from an earlier screen.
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
					// An edited task is looked up in the master cache first, then in the search
					// results. If neither has it, the screen closes with RESULT_CANCELED and
					// returns before the header is set.
					task = (AdvancedTask) TaskCache.master.get(aTaskId);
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

					// An overdue task may keep its past due date, so past dates are allowed only
					// for it.
					allowPastDueDate = TaskCache.isTaskOverdue(task);
					hideOptionalLayouts();
					setData2();
					setupReadonlyView();
				}
				else {
					if(projectId != null && projectId.trim().length() > 0) {
						headerTitle = getString(R.string.add) + " " + TaskCache.taskNameSingular;
						bindTitle("");
						bindNotes("");
						createAddEditTaskView2(null);
						initImageLoader();
						createLocalTask();
					}
					else {
						headerTitle = getString(R.string.add) + " " + TaskCache.taskNameSingular;
						bindTitle("");					
						bindNotes("");
						createAddEditTaskView2(null);
						initImageLoader();
						createLocalTask();
					}
				}
				
			} else {
				headerTitle = getString(R.string.add) + " " + TaskCache.taskNameSingular;
				bindTitle("");					
				bindNotes("");
				createAddEditTaskView2(null);
				initImageLoader();
				createLocalTask();
			}
		}
		else {
			bindTitle(feedTitle);
			bindNotes("");
			headerTitle = getString(R.string.add) + " " + TaskCache.taskNameSingular;
			createAddEditTaskView2(null);
			initImageLoader();
			createLocalTask();
		}
		
		updateHeaderBar(headerTitle);
	}
	
	 // responsible_name must be non-null because it is trimmed. Project selection also switches
	 // the milestone listeners.
	 private void createResponsibleList2(String responsible_name) {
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

		 // Fields stay pickable for an editable task or a new one (task == null).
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

	 // reviewer_name must be non-null because it is trimmed. It follows the same project and
	 // editability rules as the responsible field.
	 private void createReviewerList2(String reviewer_name) {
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



}
