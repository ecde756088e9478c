/*
 * Runs the app's background communication work and profile-image downloads on one shared fixed
 * pool of ten threads, and carries each task's state changes back to the main thread. Callers get
 * a ThreadTask from startThread or startDownload, which check how many threads are free, take a
 * recycled task from taskPool or build one, and set it up. Callers of startThread then submit it
 * with executeCurrentThread or an async variant. Worker code reports progress through handleState,
 * which posts the state number to DecodeFileHandler. That handler updates the model status, calls
 * transaction listeners, removes finished models from TransactionQManager and returns the task to
 * taskPool. Attachment uploads are counted in activeUploadCount, and image bytes are kept in a 4
 * MiB LRU cache keyed by URL.
 */
package com.ms.engage.communication;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Toast;

import androidx.collection.LruCache;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MFile;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IFileUploadStatusListener;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.ChatRenderModel;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.model.ThreadModel;
import com.ms.engage.model.Transaction;
import com.ms.engage.model.UploadTransaction;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.profileImageDownloader.ModelDataHolder;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.RoundedPhotoView;

import java.lang.ref.SoftReference;
import java.net.URL;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Queue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import ms.imfusion.model.MModel;

@SuppressWarnings({"rawtypes", "unchecked"})
public class ThreadManager{
	// Number of upload attachments (requestType 32) admitted by startThread and not yet finished;
	// startThread refuses a sixth one, handleUploadTransaction decrements it without going below
	// zero, and cancelAll sets it back to zero.
	private int activeUploadCount = 0;
    static protected ThreadManager sInstance = null;
	
	// The time unit for "keep alive" is in seconds
	private static final TimeUnit keepAliveUnit = TimeUnit.SECONDS;

	// Work queue for the pool of threads
	private final BlockingQueue workQueue = new LinkedBlockingQueue();

	// Tasks to be operated on by the work queue.
	private final Queue taskPool = new LinkedBlockingQueue();

	static {
		 int numberOfCores = Runtime.getRuntime().availableProcessors();
	}
	// Core and maximum size are both 10, so the pool never grows past ten threads, and with the
	// unbounded LinkedBlockingQueue execute queues extra work rather than rejecting it until the
	// pool is shut down. The admission checks compare getCorePoolSize() (10) with
	// getActiveCount().
	private final ThreadPoolExecutor threadPool = 
			new ThreadPoolExecutor(
					10,       // Initial pool size
					10,       // Max pool size
					1,
					keepAliveUnit,
					workQueue);
	
    // Downloaded image bytes keyed by image URL, limited by total byte size
    private final LruCache<URL, byte[]> byteBufferCache = new LruCache<URL, byte[]>(4194304) {

        @Override
        protected int sizeOf(URL key, byte[] value) {
            // Each entry counts as its byte length against the 4194304-byte (4 × 1024 × 1024)
            // limit; for example, after caching a 3 MB image, adding a second 3 MB image evicts
            // the least recently used one.
            return value.length;
        }
    };
    
    /**
     * 
     * Constructor. Cannot be called.
     *
     */
    protected ThreadManager() {
    	
    }
    
    /**
     * Returns the instance of ThreadManager to be used in the app, creating it
     * on first use.
     * 
     * @return ThreadManager instance
     */
    public static ThreadManager getInstance() {
    	
		// The instance is created lazily on first call; after resetThreadManager clears it, the
		// next call builds a new manager with a fresh pool, cache and task pool.
		if (sInstance == null) {
			
			sInstance = new ThreadManager();
		
		}
		
		return sInstance;
    	
    }

    
    /**
     * 
     * @return
     *     A new task instance.
     */
    protected ThreadTask getThreadTaskInstance() {
    	// Produces a new task only when taskPool has none to hand out.
    	return new ThreadTask();
    }
    
    // Cleared before it is queued, so a reused task carries no model, view or buffer from its last
    // job; callers must not touch the task after recycling it.
    void recycleTask(ThreadTask task) {
    	
    	task.clear();
        // Puts the task instance back to the queue for use later
        taskPool.offer(task);
    }
    
    public void cancelAll(){
        /*
         * Creates an array of tasks that's the same size as the task pool
         */
        int size = sInstance.taskPool.size();
        ThreadTask[] taskArray = new ThreadTask[size];

        // Populates the array with the task objects in the queue
        sInstance.taskPool.toArray(taskArray);

        // Locks on the singleton to ensure that other processes aren't mutating Threads
        synchronized (sInstance) {

            // Iterates over the array of tasks
            for (int taskArrayIndex = 0; taskArrayIndex < size; taskArrayIndex++) {
                ThreadTask task = taskArray[taskArrayIndex];
            }
        }
        
        // Resetting the counter lets new attachment uploads be admitted again right away.
        activeUploadCount = 0;
    }
    
   /*
    * Stops a download Thread
    */
   public void cancelDownloadThread(ThreadTask downloadTask) {
	   if(downloadTask != null){

		   // The task is passed to its own cancel method.
		   downloadTask.cancelDownload(downloadTask);
	   }
   }
    
    /*
     * Stops an upload Thread
     */
    public void cancelUploadThread(ThreadTask uploadTask) {
    	// Null tasks are ignored, so callers can pass an attachment's task without checking
    	// whether one was ever assigned.
    	if(uploadTask != null){
    	uploadTask.cancelUpload(uploadTask);
    	}
    }
    
	// Expects a task returned by startThread, whose createRunnable has already built the runnable;
	// submitting it uses one of the ten pool threads counted by the admission checks.
	public void executeCurrentThread(ThreadTask threadTask) {
		
		Log.d("", "executeCurrentThread() mUploadThreadPool: " + sInstance.threadPool);

		Log.d("","executeCurrentThread() threadTask.getCurrentRunnable(): " + threadTask.getRunnable());

		// After shutDownAllThreads the pool refuses new work and execute throws
		// RejectedExecutionException.
		sInstance.threadPool.execute(threadTask.getRunnable());
        
    }

	public void executeDownloadAsyncTask(ThreadTask threadTask) {
		// Runs the task's download async job on the same shared pool, so it also uses up threads
		// counted by startThread and startDownload.
		if(threadTask.downloadFile != null){
			
			Log.d("", "executeDownloadAsyncTask() mUploadThreadPool: " + sInstance.threadPool);
			Log.d("","executeDownloadAsyncTask() threadTask.getCurrentDownloadAsync(): " + threadTask.downloadFile);
			threadTask.downloadFile.executeAsyncTask(sInstance.threadPool);
		}
    }

	public void executeUploadAsyncTask(ThreadTask threadTask) {
		
		// Does nothing when the task has no upload job attached.
		if(threadTask.uploadFile != null){
			Log.d("","executeCurrentAsyncTask() mUploadThreadPool: " + sInstance.threadPool);

			Log.d("","executeCurrentAsyncTask() threadTask.getCurrentUploadAsync(): " + threadTask.uploadFile);
		threadTask.uploadFile.executeAsyncTask(sInstance.threadPool);
		}
  }
    
	/*
	 * Returns the pool of reusable thread tasks.
	 */
	public Queue getTaskQueue() {
		// This is the same queue that recycleTask fills and startThread and startDownload poll.
		return sInstance.taskPool;
	}
   
	/*
	 * Sets the view showing upload progress
	 */
	   public void setProgressView(ThreadTask threadtask, View view) {
	        // Does nothing when the task or its upload job is null, so setting a view on a task
	        // without an upload is harmless.
	        if (null != threadtask) {

	        	if(threadtask.uploadFile != null)
	        		threadtask.uploadFile.setView(view);	        	
	        }
	    }

	   /*
	 * Sets the view showing download progress
	 */
	   public void setDownloadProgressView(ThreadTask threadtask, View view) {
		   // Does nothing when the task or its download job is null.
		   if (null != threadtask) {
			   if(threadtask.downloadFile != null)
				   threadtask.downloadFile.setView(view);
		   }
	    }
	
	public void shutDownAllThreads() {	
			// Interrupts running work and drops queued work; this pool cannot be restarted, so a
			// new one only appears after resetThreadManager and getInstance.
			sInstance.threadPool.shutdownNow();
	}

	public void resetThreadManager() {
		// Only the static reference is cleared; the old pool keeps running unless it was shut down
		// first.
		sInstance = null;
	}

    @SuppressLint("HandlerLeak")
    public void handleState(ThreadTask threadTask, int fileState) {
    	
    	// Every state is posted to the main-looper handler with the state number as what and the
    	// task as obj, so listeners, views and toasts are touched only on the UI thread. Only
    	// states 2 and 7 do extra work here first.
    	switch (fileState) {
		
		case 0:
			DecodeFileHandler.obtainMessage(fileState, threadTask).sendToTarget();
			
			break;
		case 2:
	        //CHECK IF PROFILE IMAGE ALSO ATTACHED				
			if(threadTask.getProfileRunnable() != null && threadTask.getPhotoView() != null){
				threadPool.execute(threadTask.getProfileRunnable());				
			}			
			DecodeFileHandler.obtainMessage(fileState, threadTask).sendToTarget();
			
			break;
			
		case 3:
			DecodeFileHandler.obtainMessage(fileState, threadTask).sendToTarget();
			
			break;
		case 4:
			DecodeFileHandler.obtainMessage(fileState, threadTask).sendToTarget();
			
			break;			
		case 5:
			DecodeFileHandler.obtainMessage(fileState, threadTask).sendToTarget();
			
			break;
		case 6:
			DecodeFileHandler.obtainMessage(fileState, threadTask).sendToTarget();
			
			break;	
		case 7:
        	// Only rounded images with both a URL and bytes are cached, so later startDownload
        	// calls for the same URL find the bytes and do not fetch again.
        	if(threadTask.isRounded() && threadTask.getImageURL() != null && threadTask.getByteBuffer() != null) {
             
                synchronized(byteBufferCache) {
                	
                	byteBufferCache.put(threadTask.getImageURL(), threadTask.getByteBuffer());
                }
                
        	}
			DecodeFileHandler.obtainMessage(fileState, threadTask).sendToTarget();
			break;
        default:
        	DecodeFileHandler.obtainMessage(fileState, threadTask).sendToTarget();
        	break;
        }
    }
    
//******************************************Start Image Download*********************************/***//
	/*
	 * Starts downloading a profile image if enough threads are free
	 */
	public ThreadTask startDownload(RoundedPhotoView profileImageView, boolean shouldRound, ImageAvailableNotifier ima, ModelDataHolder mdh) {

		// Null is returned when three or fewer of the ten threads are free (for example 7 active
		// leaves 3, which is enough; 8 active leaves 2, which is not), so callers must handle
		// null.
		ThreadTask downloadTask = null;
		
				if((sInstance.threadPool.getCorePoolSize()) - (sInstance.threadPool.getActiveCount()) > 2){
					downloadTask = (ThreadTask) sInstance.taskPool.poll();
		
	            	if (null == downloadTask) {
	                    // Creates a new task when the pool is empty
	            		downloadTask = getThreadTaskInstance();
	            	}
					
					// Initializes the task
					downloadTask.setupProfileDownload(sInstance, profileImageView, shouldRound, ima, mdh);
					
					
					// The lookup uses the URL that setupProfileDownload stored on the task, so
					// setup must run before this line.
					byte[] byteBuffer = sInstance.byteBufferCache.get(downloadTask.getImageURL());
	                
	                /*
	                 * The image may already be in the byte buffer cache. If so,
	                 * downloading is skipped and decoding starts. Otherwise, downloading starts.
	                 */
	                downloadTask.setByteBuffer(byteBuffer);
	                
	                if (null == downloadTask.getByteBuffer()) {
	
	                	Log.d("","start downloading!!!!!");
	                	sInstance.threadPool.execute(downloadTask.getProfileRunnable());
	
	                } else {
	                	
	                	Log.d("","Already downloaded only decode!!!!!");
	                    // Cached bytes go through handleState with state 2, which resubmits the
	                    // profile runnable with the buffer already set and posts state 2.
	                    sInstance.handleState(downloadTask,2);
	
	                }
				}
				else{
					downloadTask = null;
				}
				
				return downloadTask;
	}
	
//******************************************END IMAGE////////////////************************/***//

	public ThreadTask startThread(Object modelObject, SoftReference softRef) {
	
		// The free-thread count (10 minus active) picks one of three paths: more than 2 free
		// admits any model; fewer than 2 free with a transaction only preempts an attachment
		// transfer and returns null; otherwise, meaning exactly 2 free or no transaction, only a
		// ChatRenderModel gets a task.
		Log.d("", "sInstance.mUploadThreadPool.getCorePoolSize(): " + sInstance.threadPool.getCorePoolSize());
		Log.d("","sInstance.mUploadThreadPool.getActiveCount(): " + sInstance.threadPool.getActiveCount());
		
		ThreadModel passedThreadModel = (ThreadModel) modelObject;
		
		ThreadTask pool = null;
		
		// More than two free threads: any task may run; the last two are kept for chat rendering
		if((sInstance.threadPool.getCorePoolSize()) - (sInstance.threadPool.getActiveCount()) > 2){
			Log.d("", "sInstance.mUploadThreadPool. - pool size > 2");
			
			// Upload attachments (requestType 32) are capped at five at once; the count is raised
			// before a task is handed out, and handleUploadTransaction lowers it when a state
			// reaches the handler.
			if(passedThreadModel.getTransaction() !=null && passedThreadModel.getTransaction().requestType == 32){
				if (activeUploadCount >= 5) {
					// Too many attachment uploads running
					return null;

				} else
					activeUploadCount++;
			}
			
				//get from pool queue
				pool = (ThreadTask) sInstance.taskPool.poll();

        	if (null == pool) {
                // Creates a new task when the pool is empty
        		pool = getThreadTaskInstance();
        	}
	    	pool.setCurrentThreadModel(passedThreadModel);		

	    	/*
	    	 * Initializes the task
	    	 */
	    	pool.initializeThreadTask(sInstance);
			
			Log.d("", "set model " + passedThreadModel + " status picked_up");
			
			// Status 0 marks the model as picked up; the handler later sets 1 while processing, 2
			// on success, 3 on failure and 4 on cancel.
			passedThreadModel.status = 0;
			
			// Only builds the runnable; the caller still has to submit it with
			// executeCurrentThread.
			pool.createRunnable(modelObject, softRef);		
			return pool;
		
		}
		// With 9 active threads, 1 is free, so this branch runs; with 8 active, 2 are free and
		// neither this nor the earlier branch applies.
		if((sInstance.threadPool.getCorePoolSize()) - (sInstance.threadPool.getActiveCount()) < 2 && passedThreadModel.getTransaction() != null){
			Log.d("", "sInstance.mUploadThreadPool. - pool size <= 2");
			
			// For non attachment requests, interrupt a running attachment upload/download
			if(passedThreadModel.getTransaction().requestType != 32 && passedThreadModel.getTransaction().requestType != 284){
			
				//check if any attachment thread is downloading 
				ThreadModel threadm = TransactionQManager.getInstance().getItemFromDownloadAttQ();
				Log.d("", "sInstance.mUploadThreadPool. - get download att to interrupt - " + threadm);
				
				if(threadm == null){
					
					ThreadModel uploadThreadm = TransactionQManager.getInstance().getItemFromUploadAttQ();
					Log.d("", "sInstance.mUploadThreadPool. - get upload att to interrupt - " + uploadThreadm);

					if(uploadThreadm != null){
						// Where the upload's task lives depends on extraInfo: gallery items hold
						// it on their attachment, message uploads hold it on the EngageMMessage at
						// index 0 of the array.
						if(uploadThreadm.getTransaction().extraInfo instanceof CustomGalleryItem){
							
							Log.d("", "Interrupted other upload attachments.");	

							// The model is flagged as interrupted before its task is cancelled.
							uploadThreadm.isInterrupted = true;
							cancelUploadThread(((CustomGalleryItem) uploadThreadm.getTransaction().extraInfo).attachmemt.task);
							
						}else if(uploadThreadm.getTransaction().extraInfo instanceof Object[]){
							
							Log.d("", "Interrupted upload message attachments.");

							uploadThreadm.isInterrupted = true;
							cancelUploadThread(((EngageMMessage) ((Object[]) uploadThreadm.getTransaction().extraInfo)[0]).task);	
								
						}
					}
		
				} else{
					
					Log.d("", "sInstance.mUploadThreadPool. - download model not null so interrupt it - ");
					
					// MFile downloads keep their task on the file; message attachment downloads
					// keep it on the EngageMMessage at index 0 of the array.
					if(threadm.getTransaction().extraInfo instanceof MFile){
						
						Log.d("", "Interrupted other download attachments.");

						threadm.isInterrupted = true;
						
						cancelDownloadThread(((MFile) threadm.getTransaction().extraInfo).task);		
						
					} else if(threadm.getTransaction().extraInfo instanceof Object[]){
						
						Log.d("", "Interrupted download message attachments.");
						threadm.isInterrupted = true;
						cancelDownloadThread(((EngageMMessage) ((Object[]) threadm.getTransaction().extraInfo)[0]).task);	
							
					}
				}					
			
			}
			return null;
		}
		Log.d("", "sInstance.mUploadThreadPool. - 2 threads are left for chatRenderer and DB");
			
		// Only chat rendering may use the reserved threads
		if(passedThreadModel.getMModel() != null && passedThreadModel.getMModel() instanceof ChatRenderModel){
			
				pool = (ThreadTask) sInstance.taskPool.poll();
	
			    	if (null == pool) {
	                    // Creates a new task when the pool is empty
			    		pool = getThreadTaskInstance();
			    	}
		    	pool.setCurrentThreadModel(passedThreadModel);		

				pool.initializeThreadTask(sInstance);
				pool.createRunnable(modelObject, softRef);		
				Log.d("", "ChatRenderer set model " + passedThreadModel + " status picked_up");
	
				passedThreadModel.status = 0;
				return pool;
		}
		return null;
	}

	public void removeDownload(ThreadTask threadTask, URL imageURL) {
	
		// Acts only when the task is still bound to the given URL, so a task that was recycled and
		// reused for another image is not interrupted.
		if (threadTask != null && threadTask.getImageURL().equals(imageURL)) {
			
			/*
			 * Locks on this class to ensure that other processes aren't mutating Threads.
			*/
			synchronized(sInstance) {
				// Interrupting the running thread stops work already under way; it is done while
				// holding a lock on the singleton.
				Thread thread = threadTask.getCurrentThread();
				if (null != thread ) {
					thread.interrupt();
				}
			}
			
			// ThreadPoolExecutor.remove drops the runnable only if it is still waiting in the
			// queue; a running one is unaffected.
			sInstance.threadPool.remove(threadTask.getProfileRunnable());
			
	    }
	}
	
	/**
	 * <p>
	 * handles the received task state and decides the action to be taken
	 * further.
	 * </p>
	 */
	private final Handler DecodeFileHandler = new Handler(Looper.getMainLooper()) {

		/*
		 * handleMessage() defines the operations to perform when the Handler
		 * receives a new Message to process.
		 */
		@Override
		public void handleMessage(Message inputMessage) {
			
			// Gets the task from the incoming Message object.
			ThreadTask task = (ThreadTask) inputMessage.obj;
			
			// Tasks without a profile image view carry a communication request
			if(task.getPhotoView() == null && task.threadModel != null){

				// This branch covers communication tasks: states 0, 2 and 3 are final and recycle
				// the task, state 1 only updates status, and states 5 to 7 only log.
				Transaction tran = task.threadModel.getTransaction();
				MModel model = task.threadModel.getMModel();
				
				switch (inputMessage.what) {
				
				case 0:
					
					Log.d("", "------------ Failed!!! ----------" + task.threadModel);
					Log.d("", "set threadModel " + task.threadModel + " status failure");

					task.threadModel.status = 3;
					
					if (tran != null) {
						// Upload (32) and download (284) transactions go to their helpers, which
						// notify file listeners and dequeue; other transactions notify their
						// listener here and are dequeued directly.
						if(tran.requestType == 32)
							handleUploadTransaction(ThreadManager.this, (UploadTransaction) tran, task, inputMessage.what);						
						else if(tran.requestType == 284)						
							handleDownloadTransaction(ThreadManager.this, (DownloadTransaction) tran, task, inputMessage.what);						
						else{
							if (tran != null && tran.listener != null)
								tran.listener.gotResponse(tran);
							//remove from Queue
							TransactionQManager.getInstance().remove(task.threadModel);
						}
					}else if (model != null) { 
						//remove from Queue
						TransactionQManager.getInstance().remove(task.threadModel);
					}
					// Recycling clears the task, so it must come after every use of task and its
					// threadModel in this case.
					recycleTask(task);
					
					break;
				case 1:
					Log.d("", "set threadModel " + task.threadModel + " status processing");

					// State 1 does not recycle because the task is still running.
					task.threadModel.status = 1;
					
					break;
				case 2:
					Log.d("", "------------ Completed!!! ----------" + task.threadModel);
					Log.d("", "set threadModel " + task.threadModel + " status success");
					
					task.threadModel.status = 2;
						
					if(tran != null){
							if(tran.requestType == 32)							
								handleUploadTransaction(ThreadManager.this, (UploadTransaction) tran, task, inputMessage.what);							
							else if(tran.requestType == 284)
								handleDownloadTransaction(ThreadManager.this, (DownloadTransaction) tran, task, inputMessage.what);								
							else{
								if (tran.listener != null) {
									// Only the Log.e call depends on requestType 251; the
									// Crashlytics log and the listener call run for every
									// transaction that has a listener.
									if(tran.requestType == 251)
									Log.e("log", tran.toString());
									FirebaseCrashlytics crashlytics = FirebaseCrashlytics.getInstance();
									if (crashlytics != null)
										crashlytics.log(tran.toString());
	
									tran.listener.gotResponse(tran);
								}
								//remove from Queue
								TransactionQManager.getInstance().remove(task.threadModel);
							}
					}else if (model != null) { 
						TransactionQManager.getInstance().remove(task.threadModel);
					}
					
					recycleTask(task);

					break;
					
				case 3:
					Log.d("", "------------ Canceled!!! ----------" + task.threadModel);
					Log.d("", "set threadModel " + task.threadModel + " status cancel");
					
					task.threadModel.status = 4;
					
					if(tran != null){
						if(tran.requestType == 32)
							handleUploadTransaction(ThreadManager.this, (UploadTransaction) tran, task, inputMessage.what);
						else if(tran.requestType == 284)							
							handleDownloadTransaction(ThreadManager.this, (DownloadTransaction) tran, task, inputMessage.what);
						else{
							if (tran.listener != null) {
								tran.listener.gotResponse(tran);
							}
							//remove from Queue
							TransactionQManager.getInstance().remove(task.threadModel);
						}
					}else if (model != null) { 
						TransactionQManager.getInstance().remove(task.threadModel);
					}
					recycleTask(task);
						
					break;	
					
				case 4:
					Log.d("", "------------ File Opened!!! ----------" + task.threadModel);
					Log.d("", "set threadModel " + task.threadModel + " status file open");

					// The file-open state is handled only for downloads (284), but any task with a
					// transaction is recycled here.
					if(tran != null){
						if(tran.requestType == 284)							
							handleDownloadTransaction(ThreadManager.this, (DownloadTransaction) tran, task, inputMessage.what);	
						recycleTask(task);
					}
					
					break;
					
				case 5:
					Log.d("", "------------ Decoding Started!!! ----------" + task.threadModel);
					break;
				case 6:
					Log.d("", "------------ Decoding Failed!!! ----------" + task.threadModel);
					break;	
				case 7:
					Log.d("", "------------ Decoding Completed!!! ----------" + task.threadModel);
					break;	
				default:
					super.handleMessage(inputMessage);
					break;
				}
			}else if(task.getPhotoView() != null){
				
			// This branch covers profile-image tasks from startDownload.
			RoundedPhotoView targetView = task.getPhotoView();
			if(targetView != null){
				URL targetUrl = targetView.getLocation();

				// Only handle the task if the view still waits for this image
				if(task.getImageURL() == targetUrl){
				switch (inputMessage.what) {

				case 0:
					Log.d("", "download thread failed!!");
					
					TransactionQManager.getInstance().remove(task.threadModel);
					recycleTask(task);
					
					break;
				case 1:
					Log.d("", "download thread started!!");
					break;
				case 2:
					Log.d("", "download thread completed!!");
					break;

				case 5:
					Log.d("", "decode thread started!!");
					break;
				case 6:
					Log.d("", "decode thread failed!!");
					
					TransactionQManager.getInstance().remove(task.threadModel);
					recycleTask(task);
					
					break;	
				case 7:
					Log.d("", "decode thread completed!!");
					 // On decode success the bitmap is wrapped for the app's resources, stored
					 // under the profile-images path using the view's URL text as key, and that
					 // path is recorded in RoundedPhotoView.imageCache.
					 Resources resources = EngageApp.baseAppIntsance.get().getResources();
					 BitmapDrawable bd=new BitmapDrawable(resources, task.getImage()); 
					 
					 // Stores the image file and remembers its path for the image URL
					 String key = targetView.getLocation().toString();
					 Context context = EngageApp.baseAppIntsance.get().getApplicationContext();
					 String filePath = FileUtility.storeFileToSD(context,
							 context.getResources().getString(R.string.sdcard_profile_images_path), key, bd.getBitmap());
					 Hashtable imageCache = RoundedPhotoView.imageCache;
					 if (imageCache != null && key != null) {
						 imageCache.put(key, filePath);
					 }
					 
					// The notifier is called twice for the same holder, first with the drawable
					// and then with the stored file path.
					if (task.getImageNotifier() != null) {
						  task.getImageNotifier().ImageAvailableFor(task.getModelDataHolder(), bd);                                      
					      task.getImageNotifier().ImageAvailableFor(task.getModelDataHolder(), filePath);                                      
					}

					TransactionQManager.getInstance().remove(task.threadModel);
					recycleTask(task);
					
					break;				
				default:
					super.handleMessage(inputMessage);
					break;
				}
			}
			}
			}
		}
		
	};

	/*
	 * Handles the state of an attachment upload and notifies its listeners
	 */
	static void handleUploadTransaction(ThreadManager manager, UploadTransaction tran, ThreadTask task, int state) {

		// Runs for states 0, 2 and 3 of an upload and clamps at zero; for example, a count of 1
		// goes to 0, and a further call would give -1, which is reset to 0.
		if (--manager.activeUploadCount < 0) {
			manager.activeUploadCount = 0;
		}

		// With no file listener nothing else runs, including the removal of the model from
		// TransactionQManager.
		if(tran.fileUploadListener != null){

		HashMap result = tran.mResponse.response;
		String statusCode;

		// The status code is the first key of the response map, or an empty string when the map is
		// empty; the first value is the uploaded item.
		Iterator keyIterator = result.keySet().iterator();
		if (keyIterator.hasNext()) {
			statusCode = (String) keyIterator.next();
		} else {
			statusCode = "";
		}

		Object extraInfo = tran.extraInfo;
		Object uploadedItem = null;
		// Message uploads report the handler state number as text in place of the response key.
		if (extraInfo != null && extraInfo instanceof EngageMMessage) {
			Iterator valueIterator = result.values().iterator();
			EngageMMessage message = valueIterator.hasNext() ? (EngageMMessage) valueIterator.next() : null;
			tran.fileUploadListener.onUploadFileHandled(message, "" + state);
			TransactionQManager.getInstance().remove(task.threadModel);
		} else if (extraInfo != null && extraInfo instanceof CustomGalleryItem) {
			Iterator valueIterator = result.values().iterator();
			CustomGalleryItem item = valueIterator.hasNext() ? (CustomGalleryItem) valueIterator.next() : null;
			TransactionQManager.getInstance().remove(task.threadModel);
			tran.fileUploadListener.onUploadFileHandled(item, statusCode);
		} else {
			// For other uploads the first response value must be a Hashtable. State 2 reports
			// success, 3 cancel and 0 failure, then both the transaction listener and the global
			// Cache status listener get the item and status code.
			Iterator valueIterator = result.values().iterator();
			if (valueIterator.hasNext()) {
				uploadedItem = (Hashtable) valueIterator.next();
			}
			if (state == 2) {
				tran.fileUploadListener.OnUploadSuccess(state);
			} else if (state == 3) {
				tran.fileUploadListener.OnUploadCancel();
			} else if (state == 0) {
				tran.fileUploadListener.OnUploadFailure("");
			}
			tran.fileUploadListener.onUploadFileHandled(uploadedItem, statusCode);
			IFileUploadStatusListener statusListener = Cache.fileUploadStatusListener;
			if (statusListener != null) {
				statusListener.isUploadDone(uploadedItem, statusCode);
			}
			TransactionQManager.getInstance().remove(task.threadModel);
		}
		}
	}
	
	/*
	 * Handles the state of an attachment download and notifies its listeners
	 */
	static void handleDownloadTransaction(ThreadManager manager, DownloadTransaction tran, ThreadTask task, int state) {
		
		// With no file listener the model is not dequeued here either.
		if(tran.fileDownloadListener != null){
			
		HashMap result = tran.mResponse.response;
		String statusCode = null;
		MFile item = null;

		Iterator keyIterator = result.keySet().iterator();		
		if (keyIterator.hasNext()) {
			statusCode = (String) keyIterator.next();
		}

		Context context = EngageApp.baseAppIntsance.get().getApplicationContext();		
		int downloadState = -1;
		if(tran.extraInfo != null && tran.extraInfo instanceof Object[]){
	
			// A present status code must be numeric text or Integer.parseInt throws; with no code,
			// -1 is used, which never equals 3.
			if ((statusCode != null && !statusCode.isEmpty() ? Integer.parseInt(statusCode) : downloadState) == 3) {
				if (!statusCode.equals("1406")){
					if (tran.mResponse.isError && tran.mResponse.errorString != null
							&& !tran.mResponse.errorString.isEmpty()) {
						MAToast.makeText(context, tran.mResponse.errorString, Toast.LENGTH_SHORT);
						tran.fileDownloadListener.onFileHandled(tran.extraInfo, "-1");
					} else {
						tran.fileDownloadListener.onFileHandled(tran.extraInfo, statusCode);
					}
				}else{
					tran.fileDownloadListener.onFileHandled(tran.extraInfo, statusCode);
				}
			} else {
				tran.fileDownloadListener.onFileHandled(tran.extraInfo, statusCode);
			}
			TransactionQManager.getInstance().remove(task.threadModel);
		}else if(tran.extraInfo != null && tran.extraInfo instanceof MFile){

			Iterator valueIterator = result.values().iterator();
			if (valueIterator.hasNext()) {
				item = (MFile) valueIterator.next();
			}

			tran.fileDownloadListener.onFileHandled(item, statusCode);
			
			if (statusCode != null && !statusCode.isEmpty())
				downloadState = Integer.parseInt(statusCode);

			// requestBooleanParam must hold at least four entries: index 0 means view rather than
			// download, index 3 means saved, and index 5, read only when six or more exist, means
			// silent.
			boolean isView = tran.requestBooleanParam[0];
			boolean isSaved = tran.requestBooleanParam[3];
			boolean isSilent = tran.requestBooleanParam.length >= 6 ? tran.requestBooleanParam[5] : false;

			// The listener already got onFileHandled above; these callbacks add the outcome.
			if (downloadState == 2) {
				tran.fileDownloadListener.OnDownloadSuccess();
				
				if (!isView) {
					manager.showDownloadToast(true, isSaved, item, isSilent);						
				}
			} else if (downloadState != 3 && downloadState != 1 && downloadState != 1003 && downloadState <= 1003) {
				if (downloadState == 4) {
					tran.fileDownloadListener.OnDownloadCancel();
				} else if (downloadState == 5) {
					tran.fileDownloadListener.OnDownloadCancel();
				}
			} else {
				// Failure is reached only for status 1, 3, 1003 or anything above 1003, all of
				// which need a parsed code, so statusCode is non-null here.
				tran.fileDownloadListener.OnDownloadFailure(statusCode);
				
				if (!statusCode.equals("1406")){
					if (tran.mResponse.isError && tran.mResponse.errorString != null
							&& !tran.mResponse.errorString.isEmpty()) {

						MAToast.makeText(context, tran.mResponse.errorString, Toast.LENGTH_SHORT);
					}
					else{
						manager.showDownloadToast(false, false, item, false);
					}				
				}else if(statusCode.equalsIgnoreCase("1406")){
					
					// Status 1406 shows the view/download error toast naming the file, and only
					// while the network is up.
					if(EngageApp.baseAppIntsance != null && EngageApp.baseAppIntsance.get() != null
							&& Utility.isNetworkAvailable(context)){
						StringBuilder message = new StringBuilder(context.getString(R.string.file_view_error));
						message.append(" ");
						message.append(isView ? "view" : "download");
						message.append(" ");
						message.append(item != null ? "" + item.name : ".");
						MAToast.makeText(context, message.toString(), Toast.LENGTH_SHORT);
					}
				}
			}
				
			TransactionQManager.getInstance().remove(task.threadModel);
		}
		}
	}

	// Builds success or failure toasts from the application context and does nothing when the app
	// instance is gone.
	private void showDownloadToast(
		boolean fromSuccess,
		boolean downloadSave,
		MFile file,
		boolean isSilent) {
		
		if(EngageApp.baseAppIntsance != null && EngageApp.baseAppIntsance.get() != null){
			Context context = EngageApp.baseAppIntsance.get().getApplicationContext();			

			if (fromSuccess) {

				// Silent downloads give no success toast; saved files and plain downloads use
				// different message strings, with "File" used when the MFile is null.
				if(!isSilent){
					
					if (downloadSave) {
						MAToast.makeText(context, new StringBuilder( (file != null) ? file.name : "File")
								.append(" ")
								.append(
										context
												.getString(R.string.doc_saved_successfully))
								.toString(), Toast.LENGTH_SHORT);
					} else {
						MAToast.makeText(context, new StringBuilder( (file != null) ? file.name : "File")
								.append(" ")
								.append(
										context
												.getString(R.string.doc_downloaded_successfully))
								.toString(), Toast.LENGTH_SHORT);
					}
				}

			} else {

				//check if no internet
				if (Utility.isNetworkAvailable(context)) {

						MAToast.makeText(context, new StringBuilder(context
									.getString(R.string.error_downloading))
									.append(((file != null) ? (": " + file.name)
											: "."))
									.toString(), Toast.LENGTH_SHORT);
				}
			}
		}
	}	 
}
