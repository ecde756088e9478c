package com.ms.engage.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.core.widget.NestedScrollView;
import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.model.TaskMileStone;
import com.ms.engage.upload.MAUploadModel;
import com.ms.engage.upload.MAUploadModelQManager;
import com.ms.engage.utils.FileUtility;
import java.util.ArrayList;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

/**
 * Task detail form. Responsible ids are kept in allColleagueIds (request code 0) and reviewer ids
 * in cachedColleagueIds (request code 1). Attachments are split into picked items (attachedItems),
 * captured items (capturedItems) and their sorted union (attachmentItems).
 */
public class AdvancedTaskDetails extends EngageBaseActivity {
	
	private ViewGroup milestoneContainer;
	private boolean fromDetails;
	private String taskId = "";
	private NestedScrollView scrollView;
	private boolean allowPastDueDate;
	private String projectId = "";
	private String responsibleNames = "";
	private String reviewerNames = "";
	private ArrayList cachedColleagueIds = new ArrayList();
	private ArrayList allColleagueIds = new ArrayList();
	private final ArrayList attachedItems = new ArrayList();
	private final ArrayList capturedItems = new ArrayList();
	private final ArrayList attachmentItems = new ArrayList();
	/**
	 * Set whenever a picker result is applied to the form.
	 */
	boolean hasUnsavedChanges = false;
	private boolean isInitialized;
	private boolean fromLink;
	private boolean isUpdating = false;
	private MAUploadModel uploadModel;
	private AdvancedTask advancedTask;
	
	/**
	 * Handle activity results from various pickers and navigation.
	 * Updates form fields based on returned data from colleague picker,
	 * milestone picker, project picker, or attachment picker.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// Drop the cached members of the selected project, except for request code 3
		if (projectId != null && requestCode != 3) {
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
					// Only the first item of the returned list is added.
					CustomGalleryItem item = (CustomGalleryItem) itemList.get(0);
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
						int action = extras.getInt("action", -1);
						ArrayList<String> selectedData = data.getExtras().getStringArrayList("data");

						Log.d("AdvancedTaskDetails", "onActivityResult :: " + selectedData);
						// Action 0 is applied only while isInitialized is false; action 1 is
						// applied at any time.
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
							// Changing the project resets dependent fields. A null or empty
							// selection gives projectId "". Responsibles become empty, reviewers
							// become only the current user, and the milestone tag becomes "-1"
							// with no name.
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
		// Applies a picker result to the attachment lists. A "captured_item" extra adds one item.
		// Otherwise "updated_list" replaces the items of the category named by "mimetype", rejects
		// oversized files and reports their names through mHandler.
		findViewById(R.id.normal_attachment_view).setVisibility(View.VISIBLE);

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
					// Drops the trailing comma, so "a.mp4,b.mp4," becomes "a.mp4,b.mp4". The size
					// message after it is formatted with the same limit, 200, that was passed to
					// checkForFileSize.
					String errorMessage = longVideoNames.substring(0, longVideoNames.length() - 1)
							+ " " + String.format(getString(R.string.error_in_uploading_video_file), "200");
					Message msg = mHandler.obtainMessage(-1, 1, 1, errorMessage);
					mHandler.sendMessage(msg);
				}
			}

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
							// Attachment ids come from System.currentTimeMillis(), so sleeping 2
							// ms after each item keeps the ids of consecutive items distinct.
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

				// When every picked video was rejected, return before attachedItems is rebuilt.
				// The existing attachments and SELECTED_ATTACHMENT_COUNT then stay unchanged.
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

					// Captured images go to capturedItems, which this method never clears. They
					// therefore survive later picks that replace the image category.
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
					// Videos picked as files are detected by extension and checked against the 200
					// limit. Other files use the one-argument checkForFileSize and its own limit.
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

				if (hasLongFile || hasLongVideo) {
					String videoError = "";
					String fileError = "";

					// The video part ends with a newline, so the file part of the combined message
					// starts on its own line.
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

				// Same early return as for videos, taken when no file was accepted.
				if (addedFiles.isEmpty()) {
					return;
				}
			}

			// Merge captured items with attached items
			if (mimeType.equalsIgnoreCase("image/video")) {
				if (capturedVideos.size() > 0) {
					capturedItems.addAll(capturedVideos);
				}
			} else {
				// Keep attachments of items still selected and collect the removed ones
				if (mimeType.startsWith("video")) {
					// A previously attached item that is still selected, matched by id, keeps its
					// earlier Attachment and so its earlier id. Items no longer selected are
					// collected in deletedItems for removal from the upload model and the task.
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
			} else if (mimeType.startsWith("file")) {
				addAttachments(addedFiles);
			}

			// Handle deleted attachments
			if (deletedItems.size() > 0 && deletedItems.size() > 0) {
				// Removal happens only when an upload model exists. While its status is 0, the
				// picked model in the upload queue is updated too.
				if (uploadModel != null) {
					uploadModel.removeAttachment(deletedItems);

					// While the model's status is 0, also update the picked model in the upload queue
					if (uploadModel.status == 0) {
						MAUploadModelQManager.getInstance().removeAttachmentFromPickedModel(uploadModel);
					}

					// Remove from task attachments
					for (CustomGalleryItem deletedItem : deletedItems) {
						advancedTask.attachments.remove(deletedItem.attachmemt);
					}
				}
			}

			Cache.SELECTED_ATTACHMENT_COUNT = attachmentItems.size();
		}
	}


}
