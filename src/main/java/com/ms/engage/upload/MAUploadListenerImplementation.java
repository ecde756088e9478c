/*
 * Turns attachment upload callbacks into the server requests that create comments, feeds, tasks,
 * story updates and document entries. processModel queues an UploadTransaction for each picked
 * gallery item whose attachment status is 2 or -1, with this object as its listener. The transfer
 * layer then calls OnUploadStarted and onUploadFileHandled. onUploadFileHandled copies each result
 * into the cached Attachment or MFile and counts finished items. Once every item of the owning
 * comment, feed, task or file batch is done and its MAUploadModel is present (marked
 * isSendClicked, except for file batches), it sends the matching request. Progress goes to
 * whichever BaseActivity subclass is current.
 */
package com.ms.engage.upload;

import android.content.Context;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.DirectMessage;
import com.ms.engage.Cache.DocsCache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.MFolder;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadListener;
import com.ms.engage.communication.ThreadTask;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.HashtagModel;
import com.ms.engage.model.Transaction;
import com.ms.engage.model.UploadTransaction;
import com.ms.engage.ui.AdvancedTaskDetails;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.ui.DocsBaseActivity;
import com.ms.engage.ui.MediaGalleryUploadScreen;
import com.ms.engage.ui.ShareScreen;
import com.ms.engage.ui.docs.BaseDocsFragment;
import com.ms.engage.ui.docs.DocsListView;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.comm.ICacheModifiedListener;

/**
 * One instance serves as the IFileUploadListener for every upload it queues. All routing state
 * lives in shared caches (Cache, FeedsCache, TaskCache, DocsCache) and in MAUploadModelQManager,
 * not in this object.
 */
public class MAUploadListenerImplementation implements IFileUploadListener
{
	/**
	 * Set once by the constructor to point at this instance. processModel passes listenerRef.get()
	 * to each UploadTransaction as its listener.
	 */
	private WeakReference listenerRef;
	/**
	 * Static, so it is shared by all instances. Each constructor overwrites it with the
	 * Utility.getTag result; "MAUPLIST" holds only until the first construction.
	 */
	private static String logTag = "MAUPLIST";
	/**
	 * Read from the R.bool.isYard4App resource at construction. sendRequestForFeed uses it to
	 * decide whether post and wiki requests get the current activity as their
	 * ICacheModifiedListener or null.
	 */
	private boolean isYard4App = false;

	/**
	 * Both EngageApp.baseAppIntsance and BaseActivity.getBaseInstance() are dereferenced without
	 * checks, so both must hold live objects when this is constructed.
	 */
	public MAUploadListenerImplementation()
	{
		if(listenerRef == null){
			listenerRef=new WeakReference(this);
			logTag = Utility.getTag(EngageApp.baseAppIntsance.get().getApplicationContext(), "MAUploadListenerImplementation", "MAUPLIST");

			isYard4App =  BaseActivity.getBaseInstance().get().getResources().getBoolean(R.bool.isYard4App);
		}
	}

	/**
	 * Returns "" unless Utility.isServerVersion14_2 is true. Otherwise the ids are appended
	 * unquoted and comma-separated, then wrapped in brackets. Example: ids 5 and 9 build "5,9,",
	 * lose the trailing comma to give "5,9", and return "[5,9]".
	 */
	private String getHashtagIdsJson(ArrayList<HashtagModel> hashtags){
		String hashtagIds = "";
		if(Utility.isServerVersion14_2(EngageApp.baseAppIntsance.get().getApplicationContext()))
		{
			StringBuilder hashtagIdsBuilder = new StringBuilder();
			for (HashtagModel hashtagModel : hashtags)
			{
				hashtagIdsBuilder.append(hashtagModel.id);
				hashtagIdsBuilder.append(",");
			}
			// Drops the trailing comma. The guard keeps an empty builder untouched, so replace
			// gets no negative index.
			if(!hashtagIdsBuilder.toString().isEmpty())
				hashtagIdsBuilder.replace(hashtagIdsBuilder.length() - 1, hashtagIdsBuilder.length(), "");
			// An empty hashtag list returns "" here, not "[]".
			if(!hashtagIdsBuilder.toString().isEmpty())
			{
				hashtagIds = "[" + hashtagIdsBuilder.toString() + "]";
			}
		}
		return hashtagIds;
	}

	/**
	 * Reads the CustomGalleryItem that processModel stored as the transaction's extra info, and
	 * marks its attachment as started with status 0. It also stores the view id and the running
	 * ThreadTask on the attachment. id must be a boxed Integer, because the (int) cast unboxes it.
	 */
	@Override
	public void OnUploadStarted(Object mthreadtask, Object id)
	{
		ThreadTask threadTask = (ThreadTask)mthreadtask;

		CustomGalleryItem item  = (CustomGalleryItem) threadTask.threadModel.getTransaction().extraInfo;
		Attachment att=item.attachmemt;
		att.viewId=(int) id;
		att.task = threadTask;
		att.status=0;
		// uploadedTempFile is set only for document uploads. The same start state is mirrored onto
		// that MFile so the docs screens can track it.
		if(item.uploadedTempFile !=null)
		{
			item.uploadedTempFile.fileUploadStatus = 0;
			item.uploadedTempFile.task = threadTask;
			item.uploadedTempFile.viewId=(int) id;
		}

		// Only the first matching screen type is updated. ShareScreen and AdvancedTaskDetails
		// receive the Attachment, while DocsBaseActivity receives the MFile, which may be null.
		if(BaseActivity.getBaseInstance()!=null && BaseActivity.getBaseInstance().get()!=null)
		{
			if(BaseActivity.getBaseInstance().get() instanceof ShareScreen)
				((ShareScreen)BaseActivity.getBaseInstance().get()).setProgressUI(att);
			else if(BaseActivity.getBaseInstance().get() instanceof AdvancedTaskDetails)
				((AdvancedTaskDetails)BaseActivity.getBaseInstance().get()).setProgressUI(att);
			else if(BaseActivity.getBaseInstance().get() instanceof DocsBaseActivity)
				((DocsBaseActivity)BaseActivity.getBaseInstance().get()).setProgressUI(item.uploadedTempFile);
		}

		// An attachment with no comment, feed or task id belongs to a standalone share. The start
		// event is then also passed on to ShareScreen.
		if((att.commentID==null || att.commentID.isEmpty()) && (att.feedID==null || att.feedID.isEmpty())
				&& (att.taskID==null || att.taskID.isEmpty()))
		{
			if(BaseActivity.getBaseInstance()!=null && BaseActivity.getBaseInstance().get()!=null)
			{
				if(BaseActivity.getBaseInstance().get() instanceof ShareScreen)
					((ShareScreen)BaseActivity.getBaseInstance().get()).OnUploadStarted(mthreadtask, id);
			}
		}
	}

	/**
	 * fileStatus is parsed through its string form. Blank text gives the default 3, and null
	 * becomes "null", which makes parseInt throw NumberFormatException. The method runs in three
	 * stages: finish a document batch, forward standalone attachments and return, or route
	 * comment, feed and task attachments to their send methods.
	 */
	@Override
	public void onUploadFileHandled(Object object, Object fileStatus)
	{
		Log.d("MAUploadListenerImplementation", "onUploadFileHandled BEGIN ");
		int att_status=3;
		if(!((""+fileStatus)).trim().isEmpty())
		{
			att_status=Integer.parseInt(""+fileStatus);
		}
		CustomGalleryItem item  = (CustomGalleryItem) object;
		Attachment att=null;
		if(item!=null)
			att=item.attachmemt;
		Log.d("MAUploadListenerImplementation", "onUploadFileHandled() att: " + att + ", att_status " + att_status);
		//If doc file then add in masterDocsList
		if ((item != null) && (item.uploadedTempFile != null) && (att_status == 2) && !item.uploadedTempFile.isNewVersion) {
			DocsCache.masterDocsList.put(item.uploadedTempFile.id, item.uploadedTempFile);
		}

		int successCount = 0;
		int failureCount = 0;
		// Cached attachment matching the handled one, if any
		Attachment updatedAttachment = null;


		// For document uploads, Cache.fileUploadTransactionHashMap maps the item's tag to the
		// batch Transaction. That transaction's extraInfo lists every MFile in the batch.
		if(item!=null && item.uploadedTempFile !=null)
		{
			boolean isNewVersion = item.uploadedTempFile.isNewVersion;
			int id = item.tag;
			String doc_id = item.uploadedTempFile.parentDocID;
			//Upload file add in list and send ROR for file upload.
			Transaction transaction = (Transaction) Cache.fileUploadTransactionHashMap.get(id);
			if(transaction!= null && transaction.extraInfo!=null){
				ArrayList<MFile> files = (ArrayList<MFile>)transaction.extraInfo;

				int fileSuccessCount = 0;
				int fileFailureCount = 0;
				// MFile status 2 counts as success and 3 as failure. Any other value is still
				// pending and keeps the batch open.
				for (int i = 0; i < files.size(); i++) {
					if(files.get(i).fileUploadStatus == 2)
						fileSuccessCount = fileSuccessCount + 1;
					else if(files.get(i).fileUploadStatus == 3)
						fileFailureCount = fileFailureCount + 1;
				}

				Log.w(logTag, "File : successCount: " + fileSuccessCount);
				Log.w(logTag, "File : failureCount: " + fileFailureCount);

				MAUploadModel model = MAUploadModelQManager.getInstance().getModelById(id + "");
				if(model != null)
				{
					// The three tests reduce to success plus failure equalling the list size,
					// because the two counts never overlap. Example: with 3 files, 2 at status 2
					// and 1 at status 3, the batch completes. With one file still at 0, it waits
					// for the next callback.
					if(fileSuccessCount == files.size() || fileFailureCount == files.size() || (fileSuccessCount + fileFailureCount) == files.size())
					{
						if(!isNewVersion)
						{
							Object newObjs[];
							String filePath = "";
							ArrayList<String> successFileTransIds;
							ArrayList<String> failedfilePath;

							// Element 0 is the joined id string (null in the all-failed branch),
							// element 1 holds the failed paths, and element 2 holds the successful
							// transaction ids.
							newObjs = Utility.getFileAttachmentsIds(files);
							filePath = (String) newObjs[0];
							failedfilePath = (ArrayList<String>) newObjs[1];
							successFileTransIds = (ArrayList<String>) newObjs[2];

							//Show message in main thread for some files fail
							if(failedfilePath.size() >= 0 && filePath != null) {
								if(failedfilePath.size() > 0) {
									Message msg = BaseActivity.baseIntsance.get().mHandler.obtainMessage(-1, 0, 0, BaseActivity.baseIntsance.get().getString(R.string.str_some_file_fail));
									BaseActivity.baseIntsance.get().mHandler.sendMessage(msg);
								}
								Log.w(logTag, "File : Send ROR request for current files" + files);
								// The folder is looked up by the item's parentDocID. A missing
								// folder, or one without a convId, takes the plain-folder branch.
								MFolder folder = (MFolder) DocsCache.masterDocsList.get(doc_id);
								// On the current server both id lists are passed. For a folder
								// tied to a conversation the success ids go in the second list,
								// otherwise in the first. Older servers get only the first success
								// id, which must exist, plus the activity as
								// ICacheModifiedListener.
								boolean currentServer = Utility.isCurrentSever(BaseActivity.baseIntsance.get());

								if (folder != null && folder.convId!=null && !folder.convId.isEmpty())
									if(currentServer)
										RequestUtility.sendUploadFilesRequest(doc_id, filePath, new ArrayList<>(), successFileTransIds, null);
									else
										RequestUtility.sendUploadFilesRequest(doc_id, filePath, "",successFileTransIds.get(0)+"",(ICacheModifiedListener)BaseActivity.baseIntsance.get());
								else if (currentServer)
									RequestUtility.sendUploadFilesRequest(doc_id, filePath, successFileTransIds, new ArrayList<>(), null);
								else
									RequestUtility.sendUploadFilesRequest(doc_id, filePath, successFileTransIds.get(0),"",(ICacheModifiedListener)BaseActivity.baseIntsance.get());

							//All file upload fail, show failure message
							} else if(failedfilePath.size() > 0 && filePath == null) {
								Message msg = BaseActivity.baseIntsance.get().mHandler.obtainMessage(-1, 0, 0, BaseActivity.baseIntsance.get().getString(R.string.str_none_file_uploaded));
								BaseActivity.baseIntsance.get().mHandler.sendMessage(msg);
							}



							// Removing the model and the map entry makes later callbacks with this
							// tag find no transaction, so the batch is finished only once.
							MAUploadModelQManager.getInstance().removeModelFromQueue(model);
							Cache.fileUploadTransactionHashMap.remove(id);

						}
						else
						{

							// requestParam[1] equal to "true" enables the new-version notify
							// request, and requestParam[2] carries the file id sent with it.
							if(transaction.requestParam[1].equalsIgnoreCase("true"))
							{
								Object newObjs[];
								String filePath = "";
								ArrayList<String> failedfilePath;

								newObjs = Utility.getFileAttachmentsIds(files);
								filePath = (String) newObjs[0];
								failedfilePath = (ArrayList<String>) newObjs[1];

								// The notify request goes out only when filePath is non-null and
								// failedfilePath does not hold exactly one entry.
								if (failedfilePath.size() != 1 && filePath != null)
								{
									Log.w(logTag, "File : Send ROR request for upload new version of file" + files);
									String fileId = transaction.requestParam[2];
									RequestUtility.sendUploadNewVersionOfFileNotifyRequest((ICacheModifiedListener) BaseActivity.baseIntsance.get(), (Context) BaseActivity.baseIntsance.get(), filePath, fileId);
								}
							}

							// Cleanup runs whether or not the notify request was sent.
							MAUploadModelQManager.getInstance().removeModelFromQueue(model);
							Cache.fileUploadTransactionHashMap.remove(id);
						}
					}
				}
			}
		}

		// Standalone attachments, with no comment, feed or task id, are only forwarded to the
		// visible screen. The early return skips the routing below and the OnUploadCancel call.
		if(att!=null && (att.commentID==null || att.commentID.isEmpty()) &&
				(att.feedID==null || att.feedID.isEmpty()) && (att.taskID==null || att.taskID.isEmpty()))
		{
			if(BaseActivity.getBaseInstance()!=null && BaseActivity.getBaseInstance().get()!=null)
			{
				if(BaseActivity.getBaseInstance().get() instanceof ShareScreen)
					((ShareScreen)BaseActivity.getBaseInstance().get()).onUploadFileHandled(object, fileStatus);
				else if(BaseActivity.getBaseInstance().get() instanceof DocsBaseActivity)
					((DocsBaseActivity)BaseActivity.getBaseInstance().get()).onUploadFileHandled(object, fileStatus);
				else if(BaseActivity.getBaseInstance().get() instanceof com.ms.engage.ui.MediaGalleryUploadScreen)
					((com.ms.engage.ui.MediaGalleryUploadScreen)BaseActivity.getBaseInstance().get()).onUploadFileHandled(object, fileStatus);
				else if(BaseActivity.getBaseInstance().get() instanceof DocsListView)
				{
					// A DocsListView forwards the result only when its current fragment exists and
					// is a BaseDocsFragment.
					if(((DocsListView)BaseActivity.getBaseInstance().get()).getCurrentFragment()!=null &&
					((DocsListView)BaseActivity.getBaseInstance().get()).getCurrentFragment() instanceof BaseDocsFragment)
						((DocsListView)BaseActivity.getBaseInstance().get()).getCurrentFragment().onUploadFileHandled(object, fileStatus);
				}
			}
			Log.d("MAUploadListenerImplementation", "onUploadFileHandled END ");
			return;
		}

		//for story
		if((BaseActivity.getBaseInstance().get() instanceof ShareScreen) &&
				((ShareScreen)BaseActivity.getBaseInstance().get()).isShareStory){
			((ShareScreen)BaseActivity.getBaseInstance().get()).onUploadFileHandled(object, fileStatus);
		}
		else
		{

			// Comment route. The comment is first looked up in its feed's comments. Whenever
			// Cache.tempCommentList is non-empty, its lookup replaces that result, even when it
			// finds nothing.
			if(att!=null && (att.commentID!=null && !att.commentID.equals(""))){
				Comment tempComment = null;
				String commentId= att.commentID;
				Feed feed = FeedsCache.getInstance().getFeed(att.feedID);

				if(feed != null)
					tempComment = (Comment)feed.comments.getElement(commentId);

				if (!Cache.tempCommentList.isEmpty())
					tempComment = (Comment)Cache.tempCommentList.getElement(commentId);

				// The cached attachment is matched by url, and only the first match gets the
				// uploaded id and status. updatedAttachment is kept for the progress update below.
				if(tempComment !=null && tempComment.attachments!=null && tempComment.attachments.size()>0)
				{
					for (int i = 0; i < tempComment.attachments.size(); i++)
					{
						if(tempComment.attachments.get(i).url.equals(att.url))
						{
							updatedAttachment = tempComment.attachments.get(i);
							updatedAttachment.id = att.id;
							updatedAttachment.status=att.status;
							break;
						}
					}

					// For attachments, status 1 counts as success and 2 as failure. This differs
					// from the MFile codes counted above.
					for (int i = 0; i < tempComment.attachments.size(); i++)
					{
						if(tempComment.attachments.get(i).status == 1)
							successCount = successCount + 1;
						else if(tempComment.attachments.get(i).status == 2)
							failureCount = failureCount + 1;
					}

					Log.w(logTag, "Comment : successCount: " + successCount);
					Log.w(logTag, "Comment : failureCount: " + failureCount);

					// The comment's model is keyed by its comment id. Without a model, neither a
					// request nor a progress update happens.
					MAUploadModel model=MAUploadModelQManager.getInstance().getModelById(att.commentID);
					if(model != null)
					{
						// Once send has been tapped, the request waits until all attachments are
						// finished. Example: 2 attachments, one at 1 and one at 2, sum to 2 and
						// trigger the send. Before send is tapped, only ShareScreen progress is
						// updated.
						if(model.isSendClicked)
						{
							if(successCount == tempComment.attachments.size() || failureCount == tempComment.attachments.size() || (successCount + failureCount) == tempComment.attachments.size())
							{
								// A non-empty colleagueIds string turns the send into an
								// add-coworker request carrying the comment, in place of a plain
								// comment request.
								if(model.colleagueIds != null && model.colleagueIds.length() > 0)
								{
									Log.w(logTag, "Comment : send request for add coworker");
									//send add coworker request
									sendRequestForAddCoworker(model.colleagueIds, tempComment, feed);
								}
								else
								{
									Log.w(logTag, "Comment : send request for current comment");
									//send request
									sendRequestForComment(tempComment, feed != null ? feed.feedId : att.feedID);
								}
							}
						}
						else
						{
							if(updatedAttachment!=null && BaseActivity.getBaseInstance()!=null && BaseActivity.getBaseInstance().get()!=null)
							{
								if(BaseActivity.getBaseInstance().get() instanceof ShareScreen)
									((ShareScreen)BaseActivity.getBaseInstance().get()).updateProgressUI(updatedAttachment.customGalleryItemId,updatedAttachment.status);
							}
						}
					}
				}
			}
			else if(att!=null && (att.feedID!=null && !att.feedID.equals(""))){
				// Feed route, keyed by the attachment's feedID, using the feed held in FeedsCache.
				String feedId= att.feedID;

				Feed tempFeed= FeedsCache.getInstance().getFeed(feedId);
				if(tempFeed !=null && tempFeed.attachments !=null && tempFeed.attachments.size() >0)
				{
					// As on the comment and task paths, a missing model (the feed already sent by
					// an earlier callback, which removed it) sends nothing.
					MAUploadModel model=MAUploadModelQManager.getInstance().getModelById(feedId);
					// A Story model replaces the feed's attachments with only this one, so the
					// count below sees a single item. No url match runs, so updatedAttachment
					// stays null and no progress update follows.
					if (model != null && model.modelType != null && model.modelType.equals("Story"))
					{
						tempFeed.attachments.clear();
						tempFeed.attachments.add(att);
					}
					else
					{
						// The first cached attachment with the same url takes the uploaded id and
						// status.
						for (int i = 0; i < tempFeed.attachments.size(); i++)
						{
							if(tempFeed.attachments.get(i).url.equals(att.url))
							{
								updatedAttachment = tempFeed.attachments.get(i);
								updatedAttachment.id = att.id;
								updatedAttachment.status=att.status;
								break;
							}
						}
					}


					for (int i = 0; i < tempFeed.attachments.size(); i++)
					{
						if(tempFeed.attachments.get(i).status == 1)
							successCount = successCount + 1;
						else if(tempFeed.attachments.get(i).status == 2)
							failureCount = failureCount + 1;
					}

					Log.w(logTag, "Feed : successCount: " + successCount);
					Log.w(logTag, "Feed : failureCount: " + failureCount);

					// A missing model or an untapped send both fall to the progress branch. A feed
					// is sent only when its model exists, send was tapped, and every attachment is
					// at status 1 or 2.
					if(model != null && model.isSendClicked)
					{
						if(successCount == tempFeed.attachments.size() || failureCount == tempFeed.attachments.size() || (successCount + failureCount) == tempFeed.attachments.size())
						{
							//send feed request
							Log.w(logTag, "Feed : Send request for current feed");
							sendRequestForFeed(tempFeed);
						}
					}
					else
					{
						if(updatedAttachment!=null && BaseActivity.getBaseInstance()!=null && BaseActivity.getBaseInstance().get()!=null)
						{
							if(BaseActivity.getBaseInstance().get() instanceof ShareScreen)
								((ShareScreen)BaseActivity.getBaseInstance().get()).updateProgressUI(updatedAttachment.customGalleryItemId, updatedAttachment.status);
						}
					}
				}
			}
			else if(att!=null && (att.taskID!=null && !att.taskID.equals("")))
			{
				//send task request
				String taskId= att.taskID;

				// Task route: the task comes from TaskCache.master by the attachment's taskID. Its
				// attachments list is untyped, hence the casts to Attachment.
				AdvancedTask tempTask = TaskCache.master.get(taskId);

				if(tempTask !=null && tempTask.attachments !=null && tempTask.attachments.size() >0)
				{
					for (int i = 0; i < tempTask.attachments.size(); i++)
					{
						if(((Attachment) tempTask.attachments.get(i)).url.equals(att.url))
						{
							updatedAttachment = (Attachment) tempTask.attachments.get(i);
							updatedAttachment.id = att.id;
							updatedAttachment.status=att.status;
							break;
						}
					}

					for (int i = 0; i < tempTask.attachments.size(); i++)
					{
						if(((Attachment) tempTask.attachments.get(i)).status == 1)
							successCount = successCount + 1;
						else if(((Attachment) tempTask.attachments.get(i)).status == 2)
							failureCount = failureCount + 1;
					}

					Log.w(logTag, "Task : successCount: " + successCount);
					Log.w(logTag, "Task : failureCount: " + failureCount);

					// The task's model is keyed by task id. Progress updates go to
					// AdvancedTaskDetails rather than ShareScreen.
					MAUploadModel model=MAUploadModelQManager.getInstance().getModelById(taskId);
					if(model != null)
					{
						if(model.isSendClicked)
						{
							// Same completion rule as for comments and feeds: every attachment
							// must be at status 1 or 2 before sendRequestForTask runs.
							if(successCount == tempTask.attachments.size() || failureCount == tempTask.attachments.size() || (successCount + failureCount) == tempTask.attachments.size())
							{
								//send Task request
								Log.w(logTag, "Task : send request for current task");
								sendRequestForTask(tempTask);
							}
						}
						else
						{
							if(updatedAttachment!=null && BaseActivity.getBaseInstance()!=null && BaseActivity.getBaseInstance().get()!=null)
							{
								if(BaseActivity.getBaseInstance().get() instanceof AdvancedTaskDetails)
									((AdvancedTaskDetails)BaseActivity.getBaseInstance().get()).updateProgressUI(updatedAttachment.customGalleryItemId, updatedAttachment.status);
							}
						}
					}
				}
			}
			// For routed attachments a MediaGalleryUploadScreen is also told of each result, after
			// the comment, feed or task handling.
			if (BaseActivity.getBaseInstance().get() instanceof MediaGalleryUploadScreen) {
				((MediaGalleryUploadScreen) BaseActivity.getBaseInstance().get()).onUploadFileHandled(object, fileStatus);
			}			if(att_status==3 || att_status==1 || att_status==1003){
				// Statuses 3 (including the blank default), 1 and 1003 call OnUploadCancel, whose
				// body in this class is empty.
				OnUploadCancel();
			}
		}
		Log.d("MAUploadListenerImplementation", "onUploadFileHandled END ");
	}

	/**
	 * Walks galleryList from last to first and queues only items whose attachment status is 2 or
	 * -1. model.modelType must be non-null, since equals is called on it. The Story check comes
	 * before the document check, so a Story item always uploads to the story folder path.
	 */
	public void processModel(MAUploadModel model){
		if(model != null)
			if(model.galleryList !=null && model.galleryList.size() >0)
				for (int i = model.galleryList.size()-1; i >=0; i--){
					CustomGalleryItem item = (CustomGalleryItem) model.galleryList.get(i);

					if(item.attachmemt !=null && (item.attachmemt.status == 2 || item.attachmemt.status == -1)){
						String fileUploadUrl;
						if (model.modelType.equals("Story")) {
							fileUploadUrl= FileUtility.getFileUploadUrl()+"&folderPath=_systemincludes/StoryCollection";
						}
						else if(item.uploadedTempFile !=null) {
							// For document items, MEDIA_GALLERY uploads are hidden and go to a
							// conversation folder or folder type N; others are visible in the
							// parent folder. Example: MEDIA_GALLERY with feedId "77" appends
							// "&is_visible=N&folder_type=C&conversation_id=77".
							fileUploadUrl= FileUtility.getFileUploadUrl()+ (model.modelType.equals("MEDIA_GALLERY") ? "&is_visible=N"
									+			(model.feedId != null && !model.feedId.isEmpty() ? "&folder_type=C&conversation_id=" + model.feedId : "&folder_type=N")
									: "&is_visible=Y&folder_id=" + item.uploadedTempFile.parentDocID);
						}

						else
							fileUploadUrl= FileUtility.getFileUploadUrl();

						// A new-version upload replaces whatever URL was built above. It uses
						// FileUtility.getUploadUrl() and names the old version by oldVersionDocId.
						if(item.uploadedTempFile != null && item.uploadedTempFile.isNewVersion)
						{
							fileUploadUrl = FileUtility.getUploadUrl() +"&is_visible=Y&fileAction=upload_new_version"+"&replace_attachment_id="+item.uploadedTempFile.oldVersionDocId;
						}

						// Parameter order is upload URL, local path, a fixed third value, then
						// file name.
						String requestParams[] = {fileUploadUrl, item.sdcardPath,"DEADBEEF",item.fileName};

						// The gallery item rides along as the transaction's extra info.
						// OnUploadStarted and onUploadFileHandled later read it back as a
						// CustomGalleryItem.
						UploadTransaction uploadTransaction=new UploadTransaction(32, requestParams,(IFileUploadListener) listenerRef.get(),item);
						TransactionQManager.getInstance().addUploadAttToQueue(uploadTransaction);
					}
				}
	}
	/**
	 * model must not be null: the null check covers only the log line, and the loop reads
	 * model.removedList. Each removed item's attachment is handed to TransactionQManager for
	 * removal.
	 */
	public void removeAttachmentFromPickedModel(MAUploadModel model){
		if(model != null)
			Log.d("MAUploadListenerImplementation", "removeAttachmentFromPickedModel() model.removedList.size(): " + model.removedList.size());
		for (CustomGalleryItem attItem : (java.util.ArrayList<CustomGalleryItem>) model.removedList) {
			TransactionQManager.getInstance().removeAttachment(attItem.attachmemt);
		}
	}

	

	/**
	 * getAttachmentIds gives the joined ids of uploaded attachments and a list of failed paths. On
	 * partial failure a warning is posted and the request still goes out. On total failure only
	 * the message is posted. With no failures and a non-null id string, the request is sent
	 * directly.
	 */
	public void sendRequestForAddCoworker(String colleagueIds, Comment tempComment, Feed feed) {
		Object newObjs[] = Utility.getAttachmentIds(tempComment);
		String filePath = (String) newObjs[0];
		ArrayList<String> failedfilePath = (ArrayList<String>) newObjs[1];


		//Show message in main thread for some files fail
		if(failedfilePath.size() > 0 && filePath != null) {
			Message msg = BaseActivity.baseIntsance.get().mHandler.obtainMessage(-1, 0, 0, BaseActivity.baseIntsance.get().getString(R.string.str_some_attach_fail));
			BaseActivity.baseIntsance.get().mHandler.sendMessage(msg);
			RequestUtility.sendAddCoworkerRequest(filePath, colleagueIds, tempComment.fullMessage, feed, tempComment, null);
		//All file upload fail, show failure message
		} else if(failedfilePath.size() > 0 && filePath == null) {
			Message msg = BaseActivity.baseIntsance.get().mHandler.obtainMessage(-1, 0, 0, BaseActivity.baseIntsance.get().getString(R.string.str_none_attach_uploaded));
			BaseActivity.baseIntsance.get().mHandler.sendMessage(msg);
		// No Failure, send ROR
		} else if (filePath!=null)
			RequestUtility.sendAddCoworkerRequest(filePath, colleagueIds, tempComment.fullMessage, feed, tempComment, null);

	}

	/**
	 * Same three outcomes as the add-coworker path. The comment's content type is sent only when
	 * Utility.isServerVersion13_00 is true, otherwise an empty string.
	 */
	public void sendRequestForComment(Comment tempComment, String feedId) {
		Object newObjs[] = Utility.getAttachmentIds(tempComment);
		String filePath = (String) newObjs[0];
		ArrayList<String> failedfilePath = (ArrayList<String>) newObjs[1];


		//Show message in main thread for some files fail
		if(failedfilePath.size() > 0 && filePath != null) {
			Message msg = BaseActivity.baseIntsance.get().mHandler.obtainMessage(-1,0,0,BaseActivity.baseIntsance.get().getString(R.string.str_some_attach_fail));
			BaseActivity.baseIntsance.get().mHandler.sendMessage(msg);
			RequestUtility.sendFeedCommentRequest(filePath,tempComment.fullMessage,feedId,tempComment, null,Utility.isServerVersion13_00(BaseActivity.getBaseInstance().get())?tempComment.msgContentType:"");
		//All file upload fail, show failure message
		} else if(failedfilePath.size() > 0 && filePath == null) {
			Message msg = BaseActivity.baseIntsance.get().mHandler.obtainMessage(-1,0,0,BaseActivity.baseIntsance.get().getString(R.string.str_none_attach_uploaded));
			BaseActivity.baseIntsance.get().mHandler.sendMessage(msg);
		//No Failure, send ROR
		} else if (filePath!=null)
			RequestUtility.sendFeedCommentRequest(filePath,tempComment.fullMessage,feedId,tempComment, null, Utility.isServerVersion13_00(BaseActivity.getBaseInstance().get())?tempComment.msgContentType:"");

	}


	/**
	 * Reply variant of sendRequestForComment. It passes the parent comment to
	 * sendReplyOnCommentRequest, and the ids come last in that call.
	 */
	public void sendRequestForCommentReply(Comment tempComment, String feedId, Comment parentReplyComment) {
		Object newObjs[] = Utility.getAttachmentIds(tempComment);
		String filePath = (String) newObjs[0];
		ArrayList<String> failedfilePath = (ArrayList<String>) newObjs[1];

		//Show message in main thread for some files fail
		if(failedfilePath.size() > 0 && filePath != null) {
			Message msg = BaseActivity.baseIntsance.get().mHandler.obtainMessage(-1,0,0,BaseActivity.baseIntsance.get().getString(R.string.str_some_attach_fail));
			BaseActivity.baseIntsance.get().mHandler.sendMessage(msg);
			RequestUtility.sendReplyOnCommentRequest(tempComment.fullMessage,feedId,tempComment, parentReplyComment, null, Utility.isServerVersion13_00(BaseActivity.getBaseInstance().get())?tempComment.msgContentType:"" , filePath);
			
		//All file upload fail, show failure message
		} else if(failedfilePath.size() > 0 && filePath == null) {
			Message msg = BaseActivity.baseIntsance.get().mHandler.obtainMessage(-1,0,0,BaseActivity.baseIntsance.get().getString(R.string.str_none_attach_uploaded));
			BaseActivity.baseIntsance.get().mHandler.sendMessage(msg);
			
		//No Failure, send ROR
		} else if (filePath!=null)
			RequestUtility.sendReplyOnCommentRequest(tempComment.fullMessage,feedId,tempComment, parentReplyComment, null,  Utility.isServerVersion13_00(BaseActivity.getBaseInstance().get())?tempComment.msgContentType:"" , filePath);
	}

	/**
	 * Unlike comments, a feed with any failed attachment is not sent. It is marked with
	 * feedRequestResponse 3, and a what=2 message carrying the feed id is posted to the activity
	 * handler. The model is removed at the end on every path.
	 */
	public void sendRequestForFeed(Feed tempFeed) {

		Object newObjs[] = Utility.getAttachmentIds(tempFeed);
		String filePath = (String) newObjs[0];
		ArrayList<String> failedfilePath = (ArrayList<String>) newObjs[1];


		//Show message in main thread for some files fail
		if(failedfilePath.size() > 0 && filePath != null) {
			Message msg = BaseActivity.baseIntsance.get().mHandler.obtainMessage(-1,1,1,BaseActivity.baseIntsance.get().getString(R.string.str_some_attach_fail));
			BaseActivity.baseIntsance.get().mHandler.sendMessage(msg);

			tempFeed.feedRequestResponse=3;
			Message msg1 = BaseActivity.baseIntsance.get().mHandler.obtainMessage(2, -203,-203,
					tempFeed.id);
			BaseActivity.baseIntsance.get().mHandler.sendMessage(msg1);

		//All file upload fail, show failure message
		} else if(failedfilePath.size() > 0 && filePath == null) {
			Message msg = BaseActivity.baseIntsance.get().mHandler.obtainMessage(-1,1,1,BaseActivity.baseIntsance.get().getString(R.string.str_none_attach_uploaded));
			BaseActivity.baseIntsance.get().mHandler.sendMessage(msg);

			tempFeed.feedRequestResponse=3;

			Message msg1 = BaseActivity.baseIntsance.get().mHandler.obtainMessage(2, -203,-203,
					tempFeed.id);
			BaseActivity.baseIntsance.get().mHandler.sendMessage(msg1);

		//No Failure, send ROR
		} else if (filePath!=null){

			// Only the first gif url is sent, or "" when gifList is empty.
			String gif_url=tempFeed.gifList.isEmpty()? "":(String) tempFeed.gifList.get(0);

			// Dispatch is by feedType: FAV, WAL and GRP. Any other type is cast to DirectMessage,
			// so it must be one or a ClassCastException follows.
			if (tempFeed.feedType.equalsIgnoreCase("FAV")) {
				RequestUtility.sendFeedRequest(filePath, tempFeed.feedMessage, tempFeed.feedId,
						gif_url, getHashtagIdsJson(tempFeed.hashTags), null);
			} else if (tempFeed.feedType.equalsIgnoreCase("WAL")) {
				RequestUtility.sendColleagueWallRequest(filePath, tempFeed.feedMessage, tempFeed.toUserId, tempFeed.feedId,
						gif_url, getHashtagIdsJson(tempFeed.hashTags), null);
			} else if (tempFeed.feedType.equalsIgnoreCase("GRP"))
			{
				if(tempFeed.category!=null && tempFeed.category.equalsIgnoreCase("")){
					RequestUtility.sendTeamRequest(filePath,tempFeed.feedMessage,tempFeed.teamTypeRequest,
							tempFeed.projectIdList,tempFeed.feedId,tempFeed.prjFeedVisibility,gif_url, null,tempFeed.isAcknowledge,
							getHashtagIdsJson(tempFeed.hashTags));
				}
				else if(tempFeed.category!=null && tempFeed.category.equalsIgnoreCase("Q"))
				{
					// share_with_team is chosen when the feed has a non-empty convId,
					// to_all_my_followers otherwise.
					int category=tempFeed.convId!=null && !tempFeed.convId.equalsIgnoreCase("")? R.string.share_with_team:R.string.to_all_my_followers;
					RequestUtility.sendQuestionFeedRequest(filePath,tempFeed.feedMessage,category,
							tempFeed.projectIdList,tempFeed.prjFeedVisibility,tempFeed.feedId, gif_url, getHashtagIdsJson(tempFeed.hashTags), null);
				}
				else if(tempFeed.category!=null && tempFeed.category.equalsIgnoreCase("I"))
					RequestUtility.sendIdeaRequest(filePath, tempFeed.feedMessage,tempFeed.ideaTitle, "false", tempFeed.feedId,null,tempFeed.ideaCampId,tempFeed.convId);
				else if(tempFeed.category!=null && tempFeed.category.equalsIgnoreCase("O"))
				{
					int category=tempFeed.convId!=null && !tempFeed.convId.equalsIgnoreCase("")? R.string.share_with_team:R.string.to_all_my_followers;
					String popList="";
					
					//Poll Option
					if(tempFeed.hasCustomLabels){
						// Option labels are sent only for custom-label polls, joined with ","
						// through Utility.encodeString. Otherwise the list stays "".
						popList=Utility.encodeString(tempFeed.pollOptionsList, ",");
					}
					
					//send create POLL request
					String isMultipleVoteAllowed=tempFeed.pollMultiplVoteAllowed?"YES":"NO";
					String hasCustomPollLabel=tempFeed.hasCustomLabels?"YES":"NO";
					String isCommentsAllowed=tempFeed.pollCommentAllowed?"YES":"NO";
					
					RequestUtility.sendCreatePollFeedRequest(tempFeed.feedMessage, tempFeed.projectIdList, tempFeed.prjFeedVisibility, isMultipleVoteAllowed, 
							tempFeed.pollCloseTime,popList , hasCustomPollLabel, isCommentsAllowed, filePath, category, tempFeed.feedId, null, tempFeed.pollNotifyVoteAllowed, getHashtagIdsJson(tempFeed.hashTags));
					
				}else if(tempFeed.category!=null && tempFeed.category.equalsIgnoreCase("P")){
						Project project=null;
						// Defaults to everyone. A non-empty convId switches to the team audience
						// and fetches that Project from MATeamsCache, which may return null.
						int category=R.string.to_everyone;
						if(tempFeed.convId!=null && !tempFeed.convId.equalsIgnoreCase("")){
						category=R.string.share_with_team;
						MATeamsCache.getInstance();
						project = MATeamsCache.getProject(tempFeed.convId);
						}

					// notify becomes "Y" only for company must-read posts. subscribe stays "N"
					// unless isAnnouncement sends "Y" in its place.
					String notify = "N";
					String subscribe = "N";
					if(tempFeed.isCompanyMustRead)
						notify =  "Y";
					ICacheModifiedListener cacheModifiedListener = null;
					// The activity becomes the cache listener only when isYard4App is set, and it
					// must then implement ICacheModifiedListener. Otherwise null is passed.
					if(isYard4App){
						cacheModifiedListener = (ICacheModifiedListener)BaseActivity.getBaseInstance().get();
					}
					RequestUtility.sendWritePostRequest(filePath, tempFeed.feedMessage, category, project,
							tempFeed.prjFeedVisibility, tempFeed.feedId, tempFeed.ideaTitle, tempFeed.areCommentsEnabled?"Y":"N",
							notify, tempFeed.mustReadAckOption,
							tempFeed.isAnnouncement ? "Y" : subscribe, tempFeed.expireOption, tempFeed.expireOn,
							cacheModifiedListener, tempFeed.ccTeamDataMap.isEmpty()?"":TextUtils.join(",", tempFeed.ccTeamDataMap.keySet())
							, Utility.isServerVersion13_1(BaseActivity.getBaseInstance().get()) ?
									tempFeed.msgContentType : "", tempFeed.isPostVoiceEnabled ? "1" : "0", tempFeed.isSad ? "Scheduled" : "", tempFeed.feedEventStartDate, tempFeed.pollCloseTime,
							tempFeed.isEdited, tempFeed.feedEventID, tempFeed.isMention,tempFeed.isFeedArchived, tempFeed.icon_url,tempFeed.postCategories);

				}else if(tempFeed.category!=null && tempFeed.category.equalsIgnoreCase("W")){
					ICacheModifiedListener cacheModifiedListener = null;
					if(isYard4App){
						cacheModifiedListener = (ICacheModifiedListener)BaseActivity.getBaseInstance().get();
					}
					// The wiki request uses its own cache listener, chosen by the same isYard4App
					// rule as the post request above.
					RequestUtility.sendCreateWikiRequest(filePath, tempFeed.title, tempFeed.feedMessage, tempFeed.convId,
							cacheModifiedListener,tempFeed.isEdited , tempFeed.postVoiceUrl, tempFeed.isSad);

				}
				else if(tempFeed.category!= null && tempFeed.category.equalsIgnoreCase("S"))
					RequestUtility.sendIdeaCampaignRequest(filePath, tempFeed.title, tempFeed.feedMessage,   tempFeed.convId, null);
				else if (tempFeed.category!=null && tempFeed.category.equalsIgnoreCase("STORY_COLLECTION_REQUEST")) {
					// Strips every "[\"" and "\"]" sequence from the id string. Example: ["a","b"]
					// becomes a","b, and ["x"] becomes x.
					String tempRtmMedia = filePath;
					tempRtmMedia = tempRtmMedia.replace("[\"", "").replace("\"]", "");
					RequestUtility.sendUpdateStoryRequest(null,tempFeed.id,tempFeed.feedMessage,
							tempFeed.convName,tempRtmMedia);
				}

			}else {
				// The direct-message branch reads recipients, subject, draft flag and acknowledge
				// flag from the DirectMessage fields.
				RequestUtility.sendDirectMessageRequest(filePath, tempFeed.feedMessage, ((DirectMessage) tempFeed).toUsers, tempFeed.id,
						gif_url, ((DirectMessage) tempFeed).dmSubject, ((DirectMessage) tempFeed).isDraft,
						null, Utility.isServerVersion13_00(BaseActivity.getBaseInstance().get()) ? tempFeed.msgContentType : "",
						((DirectMessage) tempFeed).isAcknowledge);
			}
		}
		// The model is looked up by the feed's id, not feedId, and removed even when no request
		// was sent.
		MAUploadModel feedModel = MAUploadModelQManager.getInstance().getModelById(tempFeed.id);
		MAUploadModelQManager.getInstance().removeModelFromQueue(feedModel);

	}

	/**
	 * Unlike the other senders, the task is always created, even when every attachment failed. A
	 * null id string is sent as "[]". The failure messages only inform the user, and the model is
	 * removed afterwards.
	 */
	public void sendRequestForTask(AdvancedTask tempTask) {
		String tempFiles = "";
		Object newObj[] = Utility.getAttachmentIds(tempTask);
		tempFiles = (String) newObj[0];
		ArrayList<String> failedfilePath = (ArrayList<String>) newObj[1];

		//Show message in main thread for some files fail
		if(failedfilePath.size() > 0 && tempFiles != null) {
			Message msg = BaseActivity.baseIntsance.get().mHandler.obtainMessage(-1,0,0,BaseActivity.baseIntsance.get().getString(R.string.str_some_attach_fail));
			BaseActivity.baseIntsance.get().mHandler.sendMessage(msg);

		//All file upload fail, show failure message
		} else if(failedfilePath.size() > 0 && tempFiles == null) {

			Message msg = BaseActivity.baseIntsance.get().mHandler.obtainMessage(-1,0,0,BaseActivity.baseIntsance.get().getString(R.string.str_none_attach_uploaded));
			BaseActivity.baseIntsance.get().mHandler.sendMessage(msg);

		}
		RequestUtility.sendCreateTaskRequest(tempTask,null,(tempFiles==null)?"[]":tempFiles,getHashtagIdsJson(tempTask.hashTags));

		MAUploadModel model=MAUploadModelQManager.getInstance().getModelById(tempTask.id);
		MAUploadModelQManager.getInstance().removeModelFromQueue(model);

	}

	/**
	 * Empty in this class. Upload outcomes are handled through onUploadFileHandled.
	 */
	@Override
	public void OnUploadSuccess(Object response)
	{
		
	}
	/**
	 * Called from onUploadFileHandled for statuses 3, 1 and 1003; it has no body here.
	 */
	@Override
	public void OnUploadCancel()
	{
	}

	@Override
	public void OnUploadFailure(String failureMessage)
	{
	}


	/**
	 * Overload for one picked item. item must not be null, because the null check guards only the
	 * log and the next line reads item.attachmemt.
	 */
	public void removeAttachmentFromPickedModel(CustomGalleryItem item){
		if(item != null)
			Log.d("MAUploadListenerImplementation", "removeAttachmentFromPickedModel() remove item");
		TransactionQManager.getInstance().removeAttachment(item.attachmemt);

	}

}
