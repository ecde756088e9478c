/*
 * Holds one unit of background work and the state it shares with the thread that runs it.
 * createRunnable turns a ThreadModel into an upload, download, transaction or chat-render
 * runnable, and setupProfileDownload prepares a profile-image runnable from a photo view's URL and
 * size. Each runnable is given this task, and the ITaskRunnableStateListener methods let it store
 * bytes, a bitmap and its thread here. handleThreadState maps runnable states to ThreadManager
 * states and forwards them to one ThreadManager held in a static field. Every instance shares that
 * manager, which also serves as the lock for the worker thread field.
 */
package com.ms.engage.communication;

import android.graphics.Bitmap;
import android.util.Log;

import com.ms.engage.model.ChatRenderModel;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.model.ThreadModel;
import com.ms.engage.model.UploadTransaction;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.profileImageDownloader.ModelDataHolder;
import com.ms.engage.runnable.ChatRenderRunnable;
import com.ms.engage.runnable.DownloadFileRunnable;
import com.ms.engage.runnable.DownloadProfileRunnable;
import com.ms.engage.runnable.TransactionRunnable;
import com.ms.engage.runnable.UploadFileRunnable;
import com.ms.engage.widget.RoundedPhotoView;

import java.lang.ref.SoftReference;
import java.net.URL;

import ms.imfusion.listener.ITaskRunnableStateListener;

public class ThreadTask implements ITaskRunnableStateListener {

	/* Class Members ======================================================== */
	public ThreadModel threadModel;

	private URL imageUrl;
	private ImageAvailableNotifier imageNotifier;
	private ModelDataHolder modelDataHolder;

	private SoftReference<RoundedPhotoView> photoViewRef;
	private boolean rounded;

	/**
	 * Package-private; read through getByteBuffer and dropped by clear.
	 */
	byte[] byteBuffer;
	private int targetWidth;
	private int targetHeight;
	private Runnable runnable;
	private Runnable profileRunnable;

	/**
	 * Static, so every ThreadTask shares it. The constructor, setupProfileDownload and
	 * initializeThreadTask each overwrite it for all instances.
	 */
	protected static ThreadManager sThreadManager;
	private Thread workerThread;
	private Bitmap image;
	public DownloadFileRunnable downloadFile;
	public UploadFileRunnable uploadFile;

	/* Class Methods ======================================================= */

	Runnable getRunnable() {
		return runnable;
	}

	Runnable getProfileRunnable() {
		return profileRunnable;
	}

	Bitmap getImage() {
		return image;
	}

	/* Constructor to initialize the variables */
	protected ThreadTask() {
		// Each new task resets the shared manager to ThreadManager.getInstance(), replacing any
		// manager set earlier through initializeThreadTask.
		sThreadManager = ThreadManager.getInstance();
	}

	/**
	 * Releases the photo view reference and the cached image data.
	 */
	void clear() {
		// Runnables, URL and notifier are kept; only the view reference, bytes and bitmap are
		// dropped, so getPhotoView returns null afterwards.
		if (photoViewRef != null) {
			photoViewRef.clear();
			photoViewRef = null;
		}
		byteBuffer = null;
		image = null;
	}

	/**
	 * Acts on the task passed in, not on this one. The runnable is flagged as cancelled and told
	 * of it before the recorded worker thread, if any, is interrupted. A null task, or one whose
	 * downloadFile is null, is left alone.
	 */
	public void cancelDownload(ThreadTask threadTask) {
		if (threadTask != null && threadTask.downloadFile != null) {
			threadTask.downloadFile.cancel(true);
			threadTask.downloadFile.downloadCancelled();
			if (threadTask.workerThread != null) {
				Log.d("",
						"--------------- interrupt download thread!!! -----------");
				threadTask.workerThread.interrupt();
			}
		}
	}

	/**
	 * Same steps as cancelDownload, applied to uploadFile.
	 */
	public void cancelUpload(ThreadTask threadTask) {
		if (threadTask != null && threadTask.uploadFile != null) {
			threadTask.uploadFile.cancel(true);
			threadTask.uploadFile.uploadCancelled();
			if (threadTask.workerThread != null) {
				Log.d("",
						"--------------- interrupt upload thread!!! -----------");
				threadTask.workerThread.interrupt();
			}
		}
	}

	/**
	 * creates runnable for Connect, Upload & Download Task.
	 * 
	 * @param modelclass
	 *            (@ThreadModel & @ChatRenderModel) & mhandler (@SoftReference)
	 */
	public void createRunnable(Object modelclass, final SoftReference mhandler) {

		// Only a ThreadModel is handled. Any other object, or a ThreadModel with neither a
		// transaction nor a ChatRenderModel, leaves every runnable field unchanged.
		if (modelclass instanceof ThreadModel) {

			ThreadModel model = (ThreadModel) modelclass;

			if (model.getTransaction() != null) {
				Log.d("",
						"----- createRunnable() trans.requestType: "
								+ model.getTransaction().requestType);
				// One field is set per call: uploadFile, downloadFile or runnable. The casts
				// expect the transaction subtype to match the request type, and fields set by
				// earlier calls are not cleared.
				int reqType = model.getTransaction().requestType;
				// 32: file upload, 284: file download
				if (reqType == 32) {
					uploadFile = new UploadFileRunnable(
							(UploadTransaction) model.getTransaction(),
							mhandler, this, model.id);
				} else if (reqType == 284) {
					downloadFile = new DownloadFileRunnable(
							(DownloadTransaction) model.getTransaction(),
							mhandler, this, model.id, model.object);
				} else {
					runnable = new TransactionRunnable(
							model.getTransaction(), mhandler, this);
				}

			} else if (model.getMModel() != null) {

				if (model.getMModel() instanceof ChatRenderModel) {
					runnable = getChatRenderRunnableInstance(model);
				}
			}
		}
	}

	/**
	 * creates read only runnable for Profile Image Download
	 */
	void setupProfileDownload(ThreadManager pThreadManager,
			RoundedPhotoView photoView, boolean cropped,
			ImageAvailableNotifier pImageNotifier, ModelDataHolder eModelDataHolder) {
		// Replaces the static manager for all tasks, not just this one.
		sThreadManager = pThreadManager;

		imageUrl = photoView.getLocation();
		// A SoftReference lets the garbage collector reclaim the view under memory pressure, so
		// getPhotoView may later return null.
		photoViewRef = new SoftReference<RoundedPhotoView>(photoView);
		rounded = cropped;
		targetWidth = photoView.getWidth();
		targetHeight = photoView.getHeight();
		this.imageNotifier = pImageNotifier;
		this.modelDataHolder = eModelDataHolder;
		profileRunnable = new DownloadProfileRunnable(this);
	}

	/**
	 * @return status of rounded profile image.
	 */
	boolean isRounded() {
		return rounded;
	}

	@Override
	public byte[] getByteBuffer() {
		return byteBuffer;
	}

	/**
	 * creates runnable for Chat Image rendering
	 * 
	 * @param model
	 *            (@ThreadModel holding a @ChatRenderModel)
	 */
	protected Runnable getChatRenderRunnableInstance(ThreadModel model) {
		return new ChatRenderRunnable((ChatRenderModel) model.getMModel(), this);
	}

	public Thread getCurrentThread() {

		// Reads under the same lock that setCurrentThread writes under, so a thread set from
		// another thread is visible here.
		synchronized (sThreadManager) {
			return workerThread;
		}

	}

	public ImageAvailableNotifier getImageNotifier() {
		return imageNotifier;
	}

	@Override
	public URL getImageURL() {
		return imageUrl;
	}

	public ModelDataHolder getModelDataHolder() {
		return this.modelDataHolder;
	}
	public RoundedPhotoView getPhotoView() {
		if (photoViewRef != null) {
			return photoViewRef.get();
		} else {
			return null;
		}
	}

	@Override
	public int getTargetHeight() {
		return targetHeight;
	}

	

	@Override
	public int getTargetWidth() {
		return targetWidth;
	}

	/**
	 * maps the runnable state to a thread manager state and forwards it
	 * 
	 * @param Object
	 *            runtask
	 * @param int state
	 */
	@Override
	public void handleThreadState(Object runtask, int state) {
		int outState;

		// 5, 6 and 7 pass through unchanged; 10, 12, 13 and 14 map to 0, 2, 3 and 4; any other
		// state, e.g. 11, becomes 1.
		switch (state) {

		case 5:
			outState = 5;
			break;

		case 6:
			outState = 6;
			break;

		case 7:
			outState = 7;
			break;

		case 10:
			outState = 0;
			break;

		case 12:
			outState = 2;
			break;

		case 13:
			outState = 3;
			break;

		case 14:
			outState = 4;
			break;

		default:
			outState = 1;
			break;
		}

		// runtask must be a ThreadTask, or the cast throws ClassCastException.
		ThreadTask eThreadTask = (ThreadTask) runtask;
		sThreadManager.handleState(eThreadTask, outState); 
	}

	/***
	 * Sets the shared thread manager.
	 * 
	 * @param listener
	 */
	public void initializeThreadTask(ThreadManager listener) {
		sThreadManager = listener;

	}

	@Override
	public void setByteBuffer(byte[] byteBuffer) {
		this.byteBuffer = byteBuffer;

	}

	public void setCurrentThread(Thread thread) {
		// synchronized on the shared thread manager while setting the current
		// Thread.
		synchronized (sThreadManager) {
			workerThread = thread;
		}

	}

	public void setCurrentThreadModel(ThreadModel threadModel) {
		this.threadModel = threadModel;
	}

	@Override
	public void setImage(Bitmap image) {
		this.image = image;

	}

	@Override
	public void setThread(Thread thread) {
		// Listener entry point; takes the same lock as setCurrentThread through that call.
		setCurrentThread(thread);

	}
}
