/*
 * Schedules network work through several static queues of ThreadModel entries: chat rendering,
 * HTTP messages, general requests, attachment uploads, attachment downloads and profile uploads.
 * Each add method wraps its input in a ThreadModel, queues it and calls processTransactionQ. That
 * method asks getNextTransaction for the highest-priority entry, starts a ThreadManager task for
 * it, records the entry as its queue's latestPickedUpModel and executes the task. remove clears
 * that record, drops the model (or queues it again if it was interrupted) and dispatches the next
 * entry. init must run before remove and the addElementTo methods, which use the queues without
 * null checks.
 */
package com.ms.engage.handler;

import android.content.Context;
import android.os.Process;
import android.util.Log;
import android.view.View;

import com.ms.engage.Cache.Attachment;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MFile;
import com.ms.engage.Cache.ThreadModelQ;
import com.ms.engage.communication.PushService;
import com.ms.engage.communication.ThreadManager;
import com.ms.engage.communication.ThreadTask;
import com.ms.engage.model.ChatRenderModel;
import com.ms.engage.model.DownloadTransaction;
import com.ms.engage.model.ThreadModel;
import com.ms.engage.model.Transaction;
import com.ms.engage.model.UploadTransaction;

import java.lang.ref.SoftReference;
import java.util.Vector;

public class TransactionQManager {
    /**
     * Holds exactly two ThreadModelQ objects once built by initRoRQueues: index 0 is the HTTP
     * message queue and index 1 is the request queue; code reads them by index, so the order must
     * not change.
     */
    protected static Vector RoRQueue;
    protected static ThreadModelQ RoRRequestQueue;
    protected static TransactionQManager _qInstance;
    /**
     * Soft reference to a Context passed to every startThread call; the garbage collector may
     * clear its referent, and only the reference itself is ever null-checked.
     */
    protected static SoftReference context;
    /**
     * All queues are static, so every TransactionQManager instance shares them;
     * latestPickedUpModel on each queue marks the entry whose task was last started from it.
     */
    protected static ThreadModelQ chatRenderQueue;
    protected static ThreadModelQ uploadAttQueue, uploadProfileQueue, downloadAttQueue;
    protected static ThreadModelQ httpMsgQueue;

    /**
     * Replaces both inner queues with new empty ones, so anything still queued in the old ones is
     * no longer reachable through RoRQueue.
     */
    private void initRoRQueues() {
        RoRQueue = new Vector();
        httpMsgQueue = new ThreadModelQ();
        RoRQueue.insertElementAt(httpMsgQueue, 0);
        RoRRequestQueue = new ThreadModelQ();
        RoRQueue.insertElementAt(RoRRequestQueue, 1);
    }

    /**
     * Dispatches at most one entry per call; an entry whose startThread returns null is left in
     * its queue unmarked and is offered again on the next call.
     */
    private void processTransactionQ() {
        Log.d("TransactionQManager", "TransactionQManager :: processTransactionQ() : BEGIN");
        ThreadModel currentModel = null;
        currentModel = getNextTransaction();
        Log.d("TransactionQManager", "TransactionQManager :: processTransactionQ() : current ThreadModel " + currentModel);
        if (currentModel != null) {
            if (currentModel.getTransaction() != null) {
                // Request type 32 is handled as an upload, 284 as a download, and every other type
                // as a plain request.
                if (currentModel.getTransaction().requestType == 32) {
                    ThreadTask currentThread = getThreadManagerInstance().startThread(currentModel, context);
                    if (currentThread != null) {
                        // An upload with no extraInfo that sits in the profile queue is marked
                        // there; every other upload is marked on the attachment queue, so
                        // uploadAttQueue must exist whenever this branch runs.
                        if (currentModel.getTransaction().extraInfo == null && uploadProfileQueue.contains(currentModel)) {
                            synchronized (uploadProfileQueue.modelLock) {
                                uploadProfileQueue.latestPickedUpModel = currentModel;
                            }
                        } else {
                            synchronized (uploadAttQueue.modelLock) {
                                uploadAttQueue.latestPickedUpModel = currentModel;
                            }
                        }
                        ((UploadTransaction) currentModel.getTransaction()).fileUploadListener.OnUploadStarted(currentThread, (currentModel.id));
                        getThreadManagerInstance().executeUploadAsyncTask(currentThread);
                    }
                } else if (currentModel.getTransaction().requestType == 284) {
                    ThreadTask currentThread = getThreadManagerInstance().startThread(currentModel, context);
                    if (currentThread != null) {
                        synchronized (downloadAttQueue.modelLock) {
                            downloadAttQueue.latestPickedUpModel = currentModel;
                        }

                        ((DownloadTransaction) currentModel.getTransaction()).fileDownloadListener.onDownloadStarted(currentThread, (currentModel.id));
                        getThreadManagerInstance().executeDownloadAsyncTask(currentThread);
                    }
                } else {
                    ThreadTask currentThread = getThreadManagerInstance().startThread(currentModel, context);

                    if (currentThread != null) {

                        // Entries created by addHttpMsgToQueue carry extraInfo as their second
                        // constructor argument; those with a non-null model are treated as
                        // belonging to queue 0, all others to queue 1.
                        if (currentModel.getMModel() != null) {
                            synchronized (((ThreadModelQ) RoRQueue.get(0)).modelLock) {
                                ((ThreadModelQ) RoRQueue.get(0)).latestPickedUpModel = currentModel;
                            }
                        } else {
                            synchronized (((ThreadModelQ) RoRQueue.get(1)).modelLock) {
                                ((ThreadModelQ) RoRQueue.get(1)).latestPickedUpModel = currentModel;
                            }
                        }
                        getThreadManagerInstance().executeCurrentThread(currentThread);
                    }
                }
            } else {
                // A model without a transaction is a chat render entry; it needs a context, which
                // is rebuilt from the push service's application context if none has been set.
                if (currentModel.getMModel() != null) {
                    ThreadTask currentThread = null;
                    if (context == null) {
                        if (PushService.getPushService() != null)
                            context = new SoftReference(PushService.getPushService().getApplicationContext());
                    }
                    if (context != null)
                        currentThread = getThreadManagerInstance().startThread(currentModel, context);
                    if (currentThread != null) {
                        synchronized (chatRenderQueue.modelLock) {
                            chatRenderQueue.latestPickedUpModel = currentModel;
                        }
                        getThreadManagerInstance().executeCurrentThread(currentThread);
                    }
                }
            }
        }

        Log.d("TransactionQManager", "TransactionQManager :: processTransactionQ() : END");
    }

    /**
     * Hook run after every add; it dispatches synchronously on the caller's thread.
     */
    private void transactionAdded() {
        Log.d("TransactionQManager", "TransactionQManager :: transactionAdded() : BEGIN");
        processTransactionQ();
        Log.d("TransactionQManager", "TransactionQManager :: transactionAdded() : END");
    }

    /**
     * Lazily creates the single instance; the check and assignment are not synchronized.
     */
    public static TransactionQManager getInstance() {
        if (_qInstance == null) {
            _qInstance = new TransactionQManager();
        }
        return _qInstance;
    }

    public void addChatRenderToQueue(ChatRenderModel model) {
        Log.d("TransactionQManager", "TransactionQManager :: addChatRenderToQueue() : BEGIN");
        if (chatRenderQueue == null) {
            chatRenderQueue = new ThreadModelQ();
        }
        // The chat render queue is created here on demand, so this method also works before init.
        ThreadModel currentModel = new ThreadModel(model);
        chatRenderQueue.add(currentModel);
        transactionAdded();
        Log.d("TransactionQManager", "TransactionQManager :: addChatRenderToQueue() : END");
    }

    public void addDownloadAttToQueue(Transaction transaction, Object object) {
        Log.d("TransactionQManager", "TransactionQManager :: addDownloadAttToQueue() : BEGIN");

        if (downloadAttQueue == null) {
            downloadAttQueue = new ThreadModelQ();
        }
        // Only an Object[] or MFile extraInfo gets the model queued; any other value is dropped,
        // but the queue is still processed.
        ThreadModel currentModel = new ThreadModel(transaction);

        if (transaction.extraInfo instanceof Object[]) {
            downloadAttQueue.add(currentModel);
            Object[] array = (Object[]) transaction.extraInfo;
            // Resets the download status of the message held in array[0]; an empty array, a
            // non-message element or a null mfile throws, and the exception is ignored so the item
            // stays queued.
            try {
                ((EngageMMessage) array[0]).mfile.fileDownloadStatus = 0;
            } catch (Exception e) {
            }
        }
        if (transaction.extraInfo instanceof MFile) {
            Log.d("TransactionQManager", "addDownloadAttToQueue() download file: " + ((MFile) currentModel.getTransaction().extraInfo).toString());
            downloadAttQueue.add(currentModel);
        }

        // The caller's object is attached after queuing but before transactionAdded runs, so it is
        // present when the task is started.
        currentModel.object = object;
        transactionAdded();
        Log.d("TransactionQManager", "TransactionQManager :: addDownloadAttToQueue() : END");
    }

    /**
     * Adds the model without dispatching anything; the caller must trigger processing itself.
     */
    public void addElementToDownloadAttachmentQueue(ThreadModel threadModel) {
        downloadAttQueue.add(threadModel);
    }

    public void addElementToUploadAttachmentQueue(ThreadModel threadModel) {
        uploadAttQueue.add(threadModel);
    }

    public void addElementToUploadProfileQueue(ThreadModel threadModel) {
        uploadProfileQueue.add(threadModel);
    }

    public void addHttpMsgToQueue(Transaction transaction) {
        Log.d("TransactionQManager", "TransactionQManager :: addHttpMsgToQueue() : BEGIN");
        // Builds the two inner queues only when RoRQueue is missing or empty, which is the state
        // clearAllTransactions leaves it in.
        if (RoRQueue == null || RoRQueue.isEmpty()) {
            initRoRQueues();
        }
        ThreadModel currentModel = new ThreadModel(transaction, transaction.extraInfo);
        // Both branches insert the model at position 0 of the HTTP message queue under its lock,
        // whether or not the request type is 4.
        if (transaction.requestType == 4) {
            synchronized (((ThreadModelQ) RoRQueue.get(0)).modelLock) {
                ((ThreadModelQ) RoRQueue.get(0)).add(0, currentModel);
            }

        } else {
            synchronized (((ThreadModelQ) RoRQueue.get(0)).modelLock) {
                ((ThreadModelQ) RoRQueue.get(0)).add(0, currentModel);
            }

        }
        transactionAdded();
        Log.d("TransactionQManager", "TransactionQManager :: addHttpMsgToQueue() : END");
    }

    public void addRoRToQueue(Transaction transaction) {
        Log.d("TransactionQManager", "TransactionQManager :: addRoRToQueue() : BEGIN");
        // Also rebuilds when only one inner queue exists, so index 1 is present; rebuilding
        // discards whatever the HTTP message queue held.
        if (RoRQueue == null || RoRQueue.isEmpty() || RoRQueue.size() == 1) {
            initRoRQueues();
        }
        ThreadModel currentModel = new ThreadModel(transaction);
        synchronized (((ThreadModelQ) RoRQueue.get(1)).modelLock) {
            ((ThreadModelQ) RoRQueue.get(1)).add(currentModel);
        }
        transactionAdded();
        Log.d("TransactionQManager", "TransactionQManager :: addRoRToQueue() : END");
    }

    public void addUploadAttToQueue(Transaction transaction) {
        Log.d("TransactionQManager", "TransactionQManager :: addUploadAttToQueue() : BEGIN");
        if (uploadAttQueue == null) {
            uploadAttQueue = new ThreadModelQ();
        }

        ThreadModel currentModel = new ThreadModel(transaction);
        // Gallery items are deduplicated by attachment, so queuing the same attachment twice adds
        // it only once.
        if (transaction.extraInfo instanceof CustomGalleryItem) {
            if (uploadAttQueue.containsAttachment(((CustomGalleryItem) currentModel.getTransaction().extraInfo).attachmemt)) {
                Log.d("TransactionQManager", "addUploadAttToQueue() do not add it");
            } else {
                Log.d("TransactionQManager", "addUploadAttToQueue() add attachment: " + ((CustomGalleryItem) currentModel.getTransaction().extraInfo).attachmemt.toString());
                uploadAttQueue.add(currentModel);
            }
        } else if (transaction.extraInfo instanceof EngageMMessage || transaction.extraInfo == null) {
            Log.d("TransactionQManager", "addUploadAttToQueue() add message: " + currentModel);
            uploadAttQueue.add(currentModel);
        }

        transactionAdded();
        Log.d("TransactionQManager", "TransactionQManager :: addUploadAttToQueue() : END");
    }

    public void addUploadProfileToQueue(Transaction transaction) {
        Log.d("TransactionQManager", "TransactionQManager :: addUploadProfileToQueue() : BEGIN");
        if (uploadProfileQueue == null) {
            uploadProfileQueue = new ThreadModelQ();
        }
        ThreadModel currentModel = new ThreadModel(transaction);
        Log.d("TransactionQManager", "addUploadProfileToQueue() add it: " + currentModel);
        uploadProfileQueue.add(currentModel);
        transactionAdded();
        Log.d("TransactionQManager", "TransactionQManager :: addUploadProfileToQueue() : END");
    }

    /**
     * Empties the request queues and then clears RoRQueue itself, so the next HTTP or request add
     * rebuilds both inner queues; the chat render queue is left untouched.
     */
    public void clearAllTransactions() {
        Log.d("TransactionQManager", "TransactionQManager :: clearAllTransactions() ::START ");
        if (RoRQueue != null && !RoRQueue.isEmpty()) {
            ((ThreadModelQ) RoRQueue.get(0)).clearAllTransactions();
            ((ThreadModelQ) RoRQueue.get(1)).clearAllTransactions();
            RoRQueue.clear();
        }
        if (uploadAttQueue != null) {
            uploadAttQueue.clear();
        }
        if (uploadProfileQueue != null) {
            uploadProfileQueue.clear();
        }
        if (downloadAttQueue != null) {
            downloadAttQueue.clear();
        }
        Log.d("TransactionQManager", "TransactionQManager :: clearAllTransactions() ::END ");
    }

    /**
     * Unlike clearAllTransactions, RoRQueue keeps its two inner queues, and the request queue
     * keeps its first entry; the other queues use clearAllTransactions rather than clear.
     */
    public void clearAllTransactionsButFirst() {
        Log.d("TransactionQManager", "clearAlltransactionsButFirst() - BEGIN");
        if (RoRQueue != null && !RoRQueue.isEmpty()) {
            ((ThreadModelQ) RoRQueue.get(0)).clearAllTransactions();
            ((ThreadModelQ) RoRQueue.get(1)).clearAllTransactionsButFirst();
        }
        if (uploadAttQueue != null) {
            uploadAttQueue.clearAllTransactions();
        }
        if (downloadAttQueue != null) {
            downloadAttQueue.clearAllTransactions();
        }
        if (uploadProfileQueue != null) {
            uploadProfileQueue.clearAllTransactions();
        }
        Log.d("TransactionQManager", "clearAlltransactionsButFirst() - END");
    }

    /**
     * Returns the entry last started from the download queue rather than its head, and null when
     * the queue is missing or empty.
     */
    public ThreadModel getItemFromDownloadAttQ() {
        if (downloadAttQueue != null && downloadAttQueue.size() > 0) {
            synchronized (downloadAttQueue.modelLock) {
                return downloadAttQueue.latestPickedUpModel;
            }
        } else
            return null;
    }

    /**
     * Same as getItemFromDownloadAttQ, for the attachment upload queue.
     */
    public ThreadModel getItemFromUploadAttQ() {
        if (uploadAttQueue != null && uploadAttQueue.size() > 0) {
            synchronized (uploadAttQueue.modelLock) {
                return uploadAttQueue.latestPickedUpModel;
            }
        } else
            return null;
    }

    /**
     * Priority order is chat render, HTTP messages, requests, attachment uploads, attachment
     * downloads, then profile uploads; a later queue is only consulted while no entry has been
     * found.
     */
    public ThreadModel getNextTransaction() {
        ThreadModel currentModel = null;
        if (chatRenderQueue != null && chatRenderQueue.size() > 0) {
            currentModel = chatRenderQueue.getFirstChatModel();
            // If the first chat entry is the one already started, nothing is taken from the chat
            // queue, so at most one chat render runs at a time and the other queues get a turn.
            if (currentModel != null && currentModel.equals(chatRenderQueue.latestPickedUpModel)) {
                currentModel = null;
            }
        }

        if (RoRQueue != null && RoRQueue.size() > 0 && currentModel == null) {
            synchronized (((ThreadModelQ) RoRQueue.get(0)).modelLock) {
                currentModel = ((ThreadModelQ) RoRQueue.get(0)).isSomethingInQueue();
            }
            // Until push subscription succeeds, only request type 4 is taken from the first queue
            if (!Cache.isPushSubscribedSuccessfully && ((currentModel == null || currentModel.getTransaction() == null) || (currentModel.getTransaction() != null && currentModel.getTransaction().requestType != 4))) {
                currentModel = null;
            }
            // For example, with push not yet subscribed and a type 4 entry at hand, it is kept; a
            // type 7 entry is dropped here and the request queue is asked instead.
            if (currentModel == null) {
                synchronized (((ThreadModelQ) RoRQueue.get(1)).modelLock) {
                    currentModel = ((ThreadModelQ) RoRQueue.get(1)).isSomethingInQueue();
                }
            }
        }

        if (currentModel == null && uploadAttQueue != null && uploadAttQueue.size() > 0) {
            currentModel = uploadAttQueue.isSomethingInQueue();
        }

        if (currentModel == null && downloadAttQueue != null && downloadAttQueue.size() > 0) {
            currentModel = downloadAttQueue.isSomethingInQueue();
        }

        if (currentModel == null && uploadProfileQueue != null && uploadProfileQueue.size() > 0) {
            currentModel = uploadProfileQueue.isSomethingInQueue();
        }
        return currentModel;
    }

    /**
     * Dispatch, cancel and progress-view calls go through this method, so a subclass can supply a
     * different ThreadManager.
     */
    protected ThreadManager getThreadManagerInstance() {
        return com.ms.engage.communication.ThreadManager.getInstance();
    }

    /**
     * Exposes the upload queue's backing Vector directly; callers that change it bypass modelLock.
     */
    public Vector getUploadAttQueue() {
        return uploadAttQueue.queue;
    }

    /**
     * Stores the context and creates every queue fresh, discarding anything previously queued in
     * them.
     */
    public void init(Context context) {
        TransactionQManager.context = new SoftReference(context);

        chatRenderQueue = new ThreadModelQ();

        initRoRQueues();

        uploadAttQueue = new ThreadModelQ();

        uploadProfileQueue = new ThreadModelQ();

        downloadAttQueue = new ThreadModelQ();
    }

    /**
     * Finds the first queue that holds the model, in the same order getNextTransaction reads them,
     * clears its started marker if it matches, and dispatches the next entry; a null model only
     * triggers dispatch.
     */
    public void remove(ThreadModel model) {
        Log.d("TransactionQManager", "TransactionQManager :: remove(model) : BEGIN - " + model);
        if (model != null) {
            if (chatRenderQueue.contains(model)) {
                synchronized (chatRenderQueue.modelLock) {
                    if (model.equals(chatRenderQueue.latestPickedUpModel)) {
                        chatRenderQueue.latestPickedUpModel = null;
                    }
                }
                chatRenderQueue.remove(model);
                processTransactionQ();
            } else if (!RoRQueue.isEmpty() && ((ThreadModelQ) RoRQueue.get(0)).contains(model)) {
                synchronized (((ThreadModelQ) RoRQueue.get(0)).modelLock) {
                    if (model.equals(((ThreadModelQ) RoRQueue.get(0)).latestPickedUpModel)) {
                        ((ThreadModelQ) RoRQueue.get(0)).latestPickedUpModel = null;
                    }
                    ((ThreadModelQ) RoRQueue.get(0)).remove(model);
                }
                processTransactionQ();
            } else if (!RoRQueue.isEmpty() && ((ThreadModelQ) RoRQueue.get(1)).contains(model)) {
                synchronized (((ThreadModelQ) RoRQueue.get(1)).modelLock) {
                    if (model.equals(((ThreadModelQ) RoRQueue.get(1)).latestPickedUpModel)) {
                        ((ThreadModelQ) RoRQueue.get(1)).latestPickedUpModel = null;
                    }
                    ((ThreadModelQ) RoRQueue.get(1)).remove(model);
                }
                processTransactionQ();
            } else if (uploadAttQueue.contains(model)) {
                synchronized (uploadAttQueue.modelLock) {
                    if (model.equals(uploadAttQueue.latestPickedUpModel)) {
                        uploadAttQueue.latestPickedUpModel = null;
                    }
                }
                // The upload marker is cleared before removal, so getNextTransaction can pick the
                // requeued model or another entry.
                uploadAttQueue.remove(model);
                // an interrupted upload is queued again
                if (model.isInterrupted) {
                    Log.d("", "upload attachment was interuppted so again add into queue");
                    uploadAttQueue.add(model);
                    model.isInterrupted = false;
                }
                processTransactionQ();
            } else if (uploadProfileQueue.contains(model)) {
                synchronized (uploadProfileQueue.modelLock) {
                    if (model.equals(uploadProfileQueue.latestPickedUpModel)) {
                        uploadProfileQueue.latestPickedUpModel = null;
                    }
                }
                uploadProfileQueue.remove(model);
                // an interrupted profile upload is queued again
                if (model.isInterrupted) {
                    Log.d("", "uploadpofile attachment was interuppted so again add into queue");
                    uploadProfileQueue.add(model);
                    model.isInterrupted = false;
                }
                processTransactionQ();
            } else if (downloadAttQueue.contains(model)) {
                synchronized (downloadAttQueue.modelLock) {
                    if (model.equals(downloadAttQueue.latestPickedUpModel)) {
                        downloadAttQueue.latestPickedUpModel = null;
                    }
                }
                downloadAttQueue.remove();
                // an interrupted download is queued again
                if (model.isInterrupted) {
                    Log.d("", "download attachment was interuppted so again add into queue");
                    downloadAttQueue.add(model);
                    model.isInterrupted = false;
                }
                processTransactionQ();
            }
        } else {
            // process next
            processTransactionQ();
        }
        Log.d("TransactionQManager", "TransactionQManager :: remove(model) : END");
    }

    /**
     * Stops at the first queued gallery item with this attachment: a running task is cancelled and
     * the entry left in place, otherwise the entry is removed from the queue directly.
     */
    public void removeAttachment(Attachment att) {
        if (uploadAttQueue != null && uploadAttQueue.size() > 0) {
            for (int i = 0; i < uploadAttQueue.size(); i++) {
                ThreadModel t = uploadAttQueue.get(i);
                if (t != null && t.getTransaction() != null && t.getTransaction().extraInfo instanceof CustomGalleryItem && ((CustomGalleryItem) t.getTransaction().extraInfo).attachmemt!=null && ((CustomGalleryItem) t.getTransaction().extraInfo).attachmemt.equals(att)) {

                    if (att.task != null) {
                        getThreadManagerInstance().cancelUploadThread(att.task);
                        return;
                    } else {
                        uploadAttQueue.remove(t);
                        return;
                    }
                }
            }

        }
    }

    /**
     * Runs the search on a new background-priority thread while holding Cache.lock, so the caller
     * never blocks on that lock.
     */
    public void removeDownloadMessage(final EngageMMessage msg) {
        new Thread() {
            @Override
            public void run() {

                Process.setThreadPriority(Process.THREAD_PRIORITY_BACKGROUND);

                synchronized (Cache.lock) {
                    try {
                        if (downloadAttQueue != null && downloadAttQueue.size() > 0) {
                            for (int i = 0; i < downloadAttQueue.size(); i++) {
                                ThreadModel t = downloadAttQueue.get(i);
                                // Matches entries whose extraInfo is an Object[] holding this
                                // message at index 0; only the first match is handled.
                                if (t != null && t.getTransaction() != null && t.getTransaction().extraInfo instanceof Object[] && ((EngageMMessage) ((Object[]) t.getTransaction().extraInfo)[0]) != null && msg.equals((EngageMMessage) ((Object[]) t.getTransaction().extraInfo)[0])) {

                                    // Cancels the task stored on the message itself, not one
                                    // looked up from the queue entry.
                                    TransactionQManager.this.getThreadManagerInstance().cancelDownloadThread(msg.task);
                                    break;
                                }
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }
        }.start();

    }

    /**
     * Matches by Transaction equality; an entry whose MFile is null does not end the scan, so a
     * later equal entry can still be handled.
     */
    public void removeDownloadTransaction(Transaction transaction) {
        if (downloadAttQueue != null && downloadAttQueue.size() > 0) {
            for (int i = 0; i < downloadAttQueue.size(); i++) {
                ThreadModel t = downloadAttQueue.get(i);
                if (t != null && t.getTransaction() != null && transaction != null && t.getTransaction().equals(transaction)) {
                    MFile msg = (MFile) t.getTransaction().extraInfo;
                    if (msg != null)
                    {
                        // A running download is cancelled and its entry left in the queue; one not
                        // yet started is removed directly.
                        if (msg.task != null) {
                            getThreadManagerInstance().cancelDownloadThread(msg.task);
                            return;
                        } else {
                            downloadAttQueue.remove(t);
                            return;
                        }
                    }
                }
            }
        }
    }

    /**
     * Only cancels the message's upload task for the first matching entry; the entry itself is not
     * removed here.
     */
    public void removeMessage(EngageMMessage msg) {
        if (uploadAttQueue != null && uploadAttQueue.size() > 0) {
            for (int i = 0; i < uploadAttQueue.size(); i++) {
                ThreadModel t = uploadAttQueue.get(i);
                if (t != null && t.getTransaction() != null && t.getTransaction().extraInfo instanceof EngageMMessage && msg.equals((EngageMMessage) t.getTransaction().extraInfo)) {

                    getThreadManagerInstance().cancelUploadThread(msg.task);
                    return;
                }
            }

        }
    }

    /**
     * Same logic as removeDownloadTransaction, with the extraInfo read as a message and the upload
     * task cancelled instead.
     */
    public void removeUploadTransaction(Transaction transaction) {
        if (uploadAttQueue != null && uploadAttQueue.size() > 0) {
            for (int i = 0; i < uploadAttQueue.size(); i++) {
                ThreadModel t = uploadAttQueue.get(i);
                if (t != null && t.getTransaction() != null && transaction != null && t.getTransaction().equals(transaction)) {
                    EngageMMessage msg = (EngageMMessage) t.getTransaction().extraInfo;
                    if (msg != null) {
                        if (msg.task != null) {
                            getThreadManagerInstance().cancelUploadThread(msg.task);
                            return;
                        } else {
                            uploadAttQueue.remove(t);
                            return;
                        }
                    }
                }
            }

        }
    }

    /**
     * Delegates straight to the ThreadManager singleton rather than through
     * getThreadManagerInstance.
     */
    public void resetThreadExecutor() {
        ThreadManager.getInstance().resetThreadManager();
    }

    /**
     * Hands the view to the ThreadManager with the task the caller supplies; the matching queue
     * entry only decides whether the call is made.
     */
    public void setDownloadProgressView(Object obj, Object taskObject, View view) {
        if (obj instanceof EngageMMessage) {
            EngageMMessage msg = (EngageMMessage) obj;
            ThreadTask task = (ThreadTask) taskObject;
            if (downloadAttQueue != null && downloadAttQueue.size() > 0) {
                for (int i = 0; i < downloadAttQueue.size(); i++) {
                    ThreadModel t = downloadAttQueue.get(i);
                    // A download entry matches when element 0 of its Object[] extraInfo equals the
                    // given message.
                    if (t.getTransaction().extraInfo != null && t.getTransaction().extraInfo instanceof Object[] && ((EngageMMessage) ((Object[]) t.getTransaction().extraInfo)[0]).equals(msg)) {
                        getThreadManagerInstance().setDownloadProgressView(task, view);
                        break;
                    }
                }
            }
        } else if (obj instanceof MFile) {
            MFile msg = (MFile) obj;
            ThreadTask task = (ThreadTask) taskObject;
            if (downloadAttQueue != null && downloadAttQueue.size() > 0) {
                for (int i = 0; i < downloadAttQueue.size(); i++) {
                    ThreadModel t = downloadAttQueue.get(i);
                    if (t.getTransaction().extraInfo != null && t.getTransaction().extraInfo instanceof MFile) {
                        getThreadManagerInstance().setDownloadProgressView(task, view);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Matching depends on the type of obj: a message is compared with the extraInfo, an Attachment
     * with the gallery item's attachment and an MFile with the gallery item's uploaded temp file.
     */
    public void setProgressView(Object obj, Object taskObject, View view) {
        if (obj instanceof EngageMMessage) {
            EngageMMessage msg = (EngageMMessage) obj;
            ThreadTask task = (ThreadTask) taskObject;
            if (uploadAttQueue != null && uploadAttQueue.size() > 0) {

                for (int i = 0; i < uploadAttQueue.size(); i++) {
                    ThreadModel t = uploadAttQueue.get(i);
                    if (t.getTransaction().extraInfo != null && t.getTransaction().extraInfo instanceof EngageMMessage && ((EngageMMessage) t.getTransaction().extraInfo).equals(msg)) {
                        getThreadManagerInstance().setProgressView(task, view);
                        break;
                    }
                }
            }
        } else if (obj instanceof Attachment) {
            Attachment msg = (Attachment) obj;
            ThreadTask task = (ThreadTask) taskObject;
            if (uploadAttQueue != null && uploadAttQueue.size() > 0) {

                for (int i = 0; i < uploadAttQueue.size(); i++) {
                    ThreadModel t = uploadAttQueue.get(i);
                    // Each scanned entry's extraInfo is checked for null before the type test, but
                    // its transaction is assumed to be non-null.
                    if (t.getTransaction().extraInfo != null && t.getTransaction().extraInfo instanceof CustomGalleryItem && msg != null && ((CustomGalleryItem) t.getTransaction().extraInfo).attachmemt.equals(msg)) {
                        getThreadManagerInstance().setProgressView(task, view);
                        break;
                    }
                }
            }
        } else if (obj instanceof MFile) {
            MFile msg = (MFile) obj;
            ThreadTask task = (ThreadTask) taskObject;
            if (uploadAttQueue != null && uploadAttQueue.size() > 0) {

                for (int i = 0; i < uploadAttQueue.size(); i++) {
                    ThreadModel t = uploadAttQueue.get(i);
                    if (t.getTransaction().extraInfo != null && t.getTransaction().extraInfo instanceof CustomGalleryItem && msg != null && ((CustomGalleryItem) t.getTransaction().extraInfo).uploadedTempFile.equals(msg)) {
                        getThreadManagerInstance().setProgressView(task, view);
                        break;
                    }
                }
            }
        }
    }

    /**
     * Delegates straight to the ThreadManager singleton, bypassing getThreadManagerInstance.
     */
    public void shutDownThreads() {
        ThreadManager.getInstance().shutDownAllThreads();
    }

    /**
     * Only obtains the ThreadManager singleton and discards the returned value.
     */
    public void startThreadExecutor() {
        ThreadManager.getInstance();

    }
}
