/*
 * Keeps one shared queue of upload models and hands each model to an upload listener, which then
 * carries the feed, comment, reply, coworker and task requests. getInstance returns the single
 * manager, and init stores the Context softly and starts an empty queue. addModelToQueue adds a
 * model and at once gives the next queued model to a fresh listener. The later forwarding calls go
 * through that listener and do nothing while it is null. The sendRequestFor methods check
 * attachment statuses, and the queued model with the same id, before passing a request on.
 */
package com.ms.engage.upload;

import android.content.Context;
import android.util.Log;

import com.ms.engage.Cache.AdvancedTask;
import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Comment;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.Feed;

import java.lang.ref.SoftReference;

public class MAUploadModelQManager {

	protected static MAUploadModelQManager _qInstance = null;
	/**
	 * Static and public, so every instance and outside code share one queue. addModelToQueue and
	 * init create it, and the other methods treat null as an empty queue.
	 */
	public static MAUploadModelQ modelQueue;
	/**
	 * A SoftReference, so this static field does not stop the Context from being reclaimed under
	 * memory pressure.
	 */
	protected static SoftReference<Context> context = null;
	/**
	 * Null until processModelQ finds a model. Each such call replaces it with a new listener.
	 */
	MAUploadListenerImplementation uploadListener;

	public static MAUploadModelQManager getInstance() {
		if (_qInstance == null)
			_qInstance = new MAUploadModelQManager();
		return _qInstance;
	}

	/**
	 * Creates the queue when init was never called, then starts processing at once, so callers
	 * need no separate start call.
	 */
	public void addModelToQueue(MAUploadModel modelToUpload) {
		Log.d("MAUploadModelQManager", "MAUploadModelQManager :: addModelToQueue() : BEGIN");
		if (modelQueue == null)
			modelQueue = new MAUploadModelQ();
		modelQueue.add(modelToUpload);
		modelReceivedForProcessing();
		Log.d("MAUploadModelQManager", "MAUploadModelQManager :: addModelToQueue() : END");

	}

	private void modelReceivedForProcessing() {
		Log.d("MAUploadModelQManager", "MAUploadModelQManager :: modelAdded() : BEGIN");
		processModelQ();
		Log.d("MAUploadModelQManager", "MAUploadModelQManager :: modelAdded() : END");
	}

	/**
	 * status is set to 0 only after processModel returns, so the listener still sees the model's
	 * earlier status. When no model is found, nothing changes and the previous listener stays.
	 */
	private void processModelQ() {
		Log.d("MAUploadModelQManager", "MAUploadModelQManager :: processModelQ() : BEGIN");
		MAUploadModel currentModel = getNextModel();
		if (currentModel != null) {
			uploadListener = new MAUploadListenerImplementation();
			uploadListener.processModel(currentModel);
			currentModel.status = 0;
		}
		Log.d("MAUploadModelQManager", "MAUploadModelQManager :: processModelQ() : currentModel " + currentModel);
	}

	public void clearQueue() {
		if (modelQueue != null)
			modelQueue.clear();
	}

	public MAUploadModel getModelById(String id) {
		if (MAUploadModelQManager.modelQueue != null) {
			return modelQueue.getModelById(id);
		}
		return null;
	}

	/**
	 * A missing or empty queue returns null here, so isSomethingInQueue is only asked when the
	 * queue holds at least one model.
	 */
	public MAUploadModel getNextModel() {
		if (modelQueue != null && modelQueue.size() > 0) {
			return modelQueue.isSomethingInQueue();
		}
		return null;
	}

	/**
	 * Replaces any existing queue with a new empty one, so models added before this call are
	 * dropped.
	 */
	public void init(Context context) {
		MAUploadModelQManager.context = new SoftReference<Context>(context);
		modelQueue = new MAUploadModelQ();

	}

	/**
	 * Reuses the current listener instead of making a new one as processModelQ does. The call is
	 * ignored before any model has been processed.
	 */
	public void processPickedModel(MAUploadModel pickedModel) {
		if (uploadListener != null) {
			uploadListener.processModel(pickedModel);
		}
	}

	public void removeAttachmentFromPickedModel(MAUploadModel pickedModel) {
		if (uploadListener != null) {
			uploadListener.removeAttachmentFromPickedModel(pickedModel);
		}
	}

	public void removeModelFromQueue(MAUploadModel modelToRemove) {
		if (modelQueue != null) {
			modelQueue.remove(modelToRemove);
		}
	}

	/**
	 * Passes the Add Coworker request to the upload listener
	 * depending on the upload state of the attachments.
	 */
	public void sendRequestForAddCoworker(String newCoworkers, Comment commentObject,
										  Feed feedObject) {
		// Returns without sending when there is no listener yet or the comment has no attachments,
		// so a comment with no attachments never reaches the listener through this method.
		if(uploadListener == null || commentObject == null || commentObject.attachments == null || commentObject.attachments.size() <= 0){
			return;
		}
		// The flag ends true only if every attachment has status 1 or 2 and the last one is 1. Any
		// other status stops the loop with the flag false. count holds the attachments with status
		// 1 or 2. Example: statuses [2, 1] give true; [1, 2] give false with count 2.
		boolean containsPendingAttachment = false;
		int count = 0;
		for (int i = 0; i < commentObject.attachments.size(); i++) {
			if(commentObject.attachments.get(i).status == 1){
				containsPendingAttachment = true;
				count++;
				continue;
			}
			if(commentObject.attachments.get(i).status == 2){
				containsPendingAttachment = false;
				count++;
				continue;
			}
			containsPendingAttachment = false;
			break;
		}

		if(containsPendingAttachment){
			uploadListener.sendRequestForAddCoworker(newCoworkers, commentObject,
					feedObject);
		}else{
			// When the flag is false, the request goes out only if the queued model with the same
			// id has isSendClicked set and every attachment has status 1 or 2. Example: [1, 2] with
			// size 2 is sent; [2, 3] is not.
			MAUploadModel model = MAUploadModelQManager.getInstance().getModelById(commentObject.id);
			if(model != null){
				if(model.isSendClicked){
					if(count == commentObject.attachments.size()){
						uploadListener.sendRequestForAddCoworker(newCoworkers, commentObject,
								feedObject);
					}
				}
			}
		}
	}

	/**
	 * Passes the comment request to the upload listener
	 * depending on the upload state of the attachments.
	 */
	public void sendRequestForComment(Comment commentObject, String postId) {
		// Same guards and status loop as sendRequestForAddCoworker. Example: [1, 1] sends at once,
		// [1, 2] needs isSendClicked on the model queued under the comment id, and [1, 3] stops at
		// the 3 with count 1, so nothing is sent.
		if(uploadListener == null || commentObject == null || commentObject.attachments == null || commentObject.attachments.size() <= 0){
			return;
		}

		boolean containsPendingAttachment = false;
		int count = 0;
		for (int i = 0; i < commentObject.attachments.size(); i++) {
			if(commentObject.attachments.get(i).status == 1){
				containsPendingAttachment = true;
				count++;
				continue;
			}
			if(commentObject.attachments.get(i).status == 2){
				containsPendingAttachment = false;
				count++;
				continue;
			}
			containsPendingAttachment = false;
			break;
		}

		if(containsPendingAttachment){
			uploadListener.sendRequestForComment(commentObject, postId);
		}else{
			// count equals the size here only when every status is 1 or 2 and the last one is 2,
			// since a final 1 would have set the flag and taken the first branch.
			MAUploadModel model = MAUploadModelQManager.getInstance().getModelById(commentObject.id);
			if(model != null){
				if(model.isSendClicked){
					if(count == commentObject.attachments.size()){
						uploadListener.sendRequestForComment(commentObject, postId);
					}
				}
			}
		}
	}

	/**
	 * Passes the Feed request to the upload listener
	 * depending on the upload state of the attachments.
	 */
	public void sendRequestForFeed(Feed feed) {
		// Feed requests follow the same rule, with the queued model looked up by feed.id.
		if(uploadListener == null || feed == null || feed.attachments == null || feed.attachments.size() <= 0){
			return;
		}

		boolean containsPendingAttachment = false;
		int count = 0;
		for (int i = 0; i < feed.attachments.size(); i++) {
			if(feed.attachments.get(i).status == 1){
				containsPendingAttachment = true;
				count++;
				continue;
			}
			if(feed.attachments.get(i).status == 2){
				containsPendingAttachment = false;
				count++;
				continue;
			}
			containsPendingAttachment = false;
			break;
		}

		if(containsPendingAttachment){
			uploadListener.sendRequestForFeed(feed);
		}else{
			MAUploadModel model = MAUploadModelQManager.getInstance().getModelById(feed.id);
			if(model != null){
				if(model.isSendClicked){
					if(count == feed.attachments.size()){
						uploadListener.sendRequestForFeed(feed);
					}
				}
			}
		}
	}

	/**
	 * Passes the comment reply request to the upload listener
	 * depending on the upload state of the attachments.
	 */
	public void sendRequestForReplyComment(Comment comment, String postId, Comment singleComment) {
		// Replies follow the same rule, keyed by comment.id. singleComment is only passed through
		// to the listener and takes no part in the check.
		if(uploadListener == null || comment == null || comment.attachments == null || comment.attachments.size() <= 0){
			return;
		}
		boolean containsPendingAttachment = false;
		int count = 0;
		for (int i = 0; i < comment.attachments.size(); i++) {
			if(comment.attachments.get(i).status == 1){
				containsPendingAttachment = true;
				count++;
				continue;
			}
			if(comment.attachments.get(i).status == 2){
				containsPendingAttachment = false;
				count++;
				continue;
			}
			containsPendingAttachment = false;
			break;
		}

		if(containsPendingAttachment){
			uploadListener.sendRequestForCommentReply(comment, postId, singleComment);
		}else{
			MAUploadModel model = MAUploadModelQManager.getInstance().getModelById(comment.id);
			if(model != null){
				if(model.isSendClicked){
					if(count == comment.attachments.size()){
						uploadListener.sendRequestForCommentReply(comment, postId, singleComment);
					}
				}
			}
		}
	}

	/**
	 * Passes the task request to the upload listener
	 * depending on the upload state of the attachments.
	 */
	public void sendRequestForTask(AdvancedTask task) {
		// Tasks follow the same rule, keyed by task.id. Each element is cast to Attachment to read
		// its status, so an element of any other type throws ClassCastException.
		if(uploadListener == null || task == null || task.attachments == null || task.attachments.size() <= 0){
			return;
		}

		boolean containsPendingAttachment = false;
		int count = 0;
		for (int i = 0; i < task.attachments.size(); i++) {
			if(((Attachment) task.attachments.get(i)).status == 1){
				containsPendingAttachment = true;
				count++;
				continue;
			}
			if(((Attachment) task.attachments.get(i)).status == 2){
				containsPendingAttachment = false;
				count++;
				continue;
			}
			containsPendingAttachment = false;
			break;
		}

		if(containsPendingAttachment){
			uploadListener.sendRequestForTask(task);
		}else{
			MAUploadModel model = MAUploadModelQManager.getInstance().getModelById(task.id);
			if(model != null){
				if(model.isSendClicked){
					if(count == task.attachments.size()){
						uploadListener.sendRequestForTask(task);
					}
				}
			}
		}
	}

	/**
	 * Overload for a single gallery item. Like the model overload, it only forwards to the current
	 * listener and is ignored before one exists.
	 */
	public void removeAttachmentFromPickedModel(CustomGalleryItem item) {
		if (uploadListener != null) {
			uploadListener.removeAttachmentFromPickedModel(item);
		}
	}



}
