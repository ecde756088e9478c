/*
 * Sends queued push messages over the push socket on a background worker thread, and moves pending
 * items to the HTTP queue when the socket cannot be reached. Queue callbacks (transactionAdded,
 * transactionRemoved) and socketConnected call processTransactionQ, which checks for work and
 * starts a worker through startWorker, so it never launches a second worker while one is marked
 * active. run() walks the PushQHandler queue by index under TRANSACTION_Q_LOCK, sends each
 * eligible item with PushService, and then either removes the item or moves on to the next index.
 * Socket callbacks keep socketConnectStatus up to date and show or hide the connection banner on
 * the current BaseActivity. The state shared between calls, including currentTransaction, is
 * static and so is shared by every instance.
 */
package com.ms.engage.processor;

import android.content.Context;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Engage;
import com.ms.engage.callback.IPushListener;
import com.ms.engage.callback.ISocketStateChanged;
import com.ms.engage.callback.ITransactionQCallback;
import com.ms.engage.communication.JsonDecoder;
import com.ms.engage.communication.JsonEncoder;
import com.ms.engage.communication.PushService;
import com.ms.engage.communication.RequestEncoder;
import com.ms.engage.communication.ResponseDecoder;
import com.ms.engage.handler.PushQHandler;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.Transaction;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;

import java.lang.ref.SoftReference;

import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MTransaction;

public class PushQProcessor implements ITransactionQCallback, Runnable, ISocketStateChanged
{
    /**
     * Static, so each new instance replaces the codecs and the context for all instances; the
     * constructor assigns every one of them.
     */
    protected static IHttpTransactionListener iGotResponseListener;
    protected static JsonDecoder jdecoder;
    protected static JsonEncoder jencoder;
    protected static RequestEncoder xmlencoder;
    protected static ResponseDecoder xmldecoder;
    protected static SoftReference context;
    /**
     * transactionAdded reads this to decide whether to start the queue, and transactionRemoved
     * compares its id with the removed item; run() overwrites it on each pass and sets it to null
     * when the index moves on.
     */
    public static Transaction currentTransaction = null;

    /**
     * Per-instance lock, so it only orders callers that share one PushQProcessor; it covers
     * reading and clearing currentTransaction and each whole pass of the run() loop.
     */
    protected final Object TRANSACTION_Q_LOCK = new Object();
    /**
     * Set by run() itself. Cleared when the worker meets an ineligible item or stops.
     */
    public static boolean isThreadRunning = false;

    /**
     * True from the moment a worker is started until it leaves run().
     */
    private static volatile boolean workerActive = false;

    /**
     * Atomic test-and-set on the class monitor: the first caller flips workerActive to true and
     * gets true, and later callers get false until run() clears the flag, either on normal exit or
     * when it restarts the push listener.
     */
    private static synchronized boolean startWorker()
    {
        if (workerActive)
        {
            return false;
        }
        workerActive = true;
        return true;
    }

    /**
     * Set to true when a pass removes the item it handled, so that currentElement is not advanced
     * and the same position is read again; when false the worker moves to the next index.
     */
    private boolean awaitingResponse = false;
    // -1: not set, 1: connected, 2: connecting, 3: connection down
    protected static int socketConnectStatus = - 1;

    /**
     * Holds the context only through a SoftReference; resetting socketConnectStatus to -1 means
     * the first connect or disconnect after construction shows no banner.
     */
    public PushQProcessor(Context mContext)
    {
        context = new SoftReference(mContext);
        jdecoder = new JsonDecoder();
        jencoder = new JsonEncoder();
        xmlencoder = new RequestEncoder();
        xmldecoder = new ResponseDecoder();
        socketConnectStatus = - 1;
    }

    /**
     * The fetched item only signals that work exists; run() starts again at index 0 and reads
     * items by position.
     */
    private void processTransactionQ()
    {
        Log.d("PushQProcessor", "processTransactionQ() : BEGIN");
        synchronized (TRANSACTION_Q_LOCK)
        {
            currentTransaction = PushQHandler.getNextTransaction();
        }
        Log.d("PushQProcessor", "processTransactionQ() : current transaction " + currentTransaction);
        if (currentTransaction != null)
        {
            // If a worker is already active nothing is started, and the running loop reaches new
            // items because it rereads qSize on every pass.
            if (startWorker())
            {
                Thread thread = new Thread(this);
                thread.setPriority(Thread.MAX_PRIORITY);
                thread.start();
            }
        }

        Log.d("PushQProcessor", "processTransactionQ() : END");
    }
    public static int getSocketConnectStatus()
    {
        return socketConnectStatus;
    }
    /**
     * Returns the status to unknown, so the next socket event updates it without showing a banner.
     */
    public static void resetSocketStatusValues()
    {
        socketConnectStatus = - 1;
    }

    /**
     * Maps a status report onto socketConnectStatus. Status -1 resets it. Otherwise a connected
     * socket (1) is marked down (3) whatever status arrives, and from any other state only status
     * 3 with extraInfo -1 marks it down. Example: current 2, status 3, extraInfo 0 leaves it at 2.
     */
    @Override
    public void resetStatus ( int status, int extraInfo) {
        Log.d("PushQProcessor", "reset socket Status() : BEGIN socketConnectStatus " + socketConnectStatus + " status " + status + " " +
                "Extra info "+extraInfo);

       if(status == -1)
      {
            socketConnectStatus = -1;
        }
        else if((socketConnectStatus == 1))
        {
            socketConnectStatus = 3;
        }
        else if(status == 3 && extraInfo == -1)
        {
            socketConnectStatus = 3;        }

        Log.d("PushQProcessor", "reset socket Status() : END"+socketConnectStatus);

    }

    /**
     * currentElement is a position in the push queue, not a dequeue, so any item the loop neither
     * removes nor restarts on stays queued and is stepped over.
     */
    @Override
    public void run()
    {
        isThreadRunning = true;
        Log.d("PushQProcessor", "run() : BEGIN");
        int qSize = PushQHandler.qSize();
        int currentElement = 0;
        // Runs while isThreadRunning is set. Once an ineligible or null item clears the flag, the
        // loop still finishes the indexes below the latest qSize. Example: qSize 2 and the flag
        // cleared at index 0 gives currentElement 1, then 2, and the loop exits when 2 < 2 fails.
        while (isThreadRunning || currentElement < qSize)
        {
            synchronized (TRANSACTION_Q_LOCK)
            {
                currentTransaction = PushQHandler.getTransactionAt(currentElement);
                Log.d("PushQProcessor", "run() : # currentTransaction  " + currentTransaction);
                awaitingResponse = false;
                // An item is eligible if its extraInfo is an EngageMMessage with ackStatus 0 or 1,
                // or if it has no extraInfo and its requestType is 66 or 214; anything else,
                // including null, clears the running flag.
                if (currentTransaction != null && (currentTransaction.extraInfo != null && (((EngageMMessage)currentTransaction.extraInfo) != null
                && (((EngageMMessage)currentTransaction.extraInfo).ackStatus == 0 || ((EngageMMessage)currentTransaction.extraInfo).ackStatus == 1))
                        ||(currentTransaction.extraInfo == null && currentTransaction.requestType == 66)
                || (currentTransaction.extraInfo == null && currentTransaction.requestType == 214)))
                {
                   if (Utility.isNetworkAvailable((Context) context.get()))
                    {
                       Log.d("PushQProcessor", "run() : sending currentTransaction "+currentTransaction.requestType);
                        boolean result = PushService.getPushService().sendIM(currentTransaction);
                        Log.d("PushQProcessor", "run() : SENT transaction --- " + result);

                        // An IM_ACK in the response selects the restart path, and its absence
                        // leads to the per-type handling below; an IM_ACK other than 1 does
                        // nothing, so the item stays queued and the index advances.
                        if (currentTransaction.mResponse.response.containsKey("IM_ACK"))
                        {
                            int pushType = ((Integer)currentTransaction.mResponse.response.get("IM_ACK")).intValue();
                            if (pushType == 1)
                            {
                                // Passes this processor as the socket-state callback and leaves
                                // the worker without removing the item; clearing workerActive lets
                                // the later socketConnected call to processTransactionQ start a
                                // fresh worker.
                                PushService.getPushService()
                                        .startPushListener(Engage.pushUrl, Engage.pushPort, Engage.myFullName, Engage.sessionId,
                                                Engage.felixId,this);
                                currentTransaction = null;
                                isThreadRunning = false;
                                workerActive = false;
                                return;
                            }
                        }
                        else
                        {
                            // Type 214 is removed whether or not sendIM succeeded; on failure its
                            // pushListener is first given gotResponse set to errorMessage and
                            // extraInfo taken from requestParam[7].
                            if (currentTransaction.requestType == 214)
                            {
                                awaitingResponse = true;
                                Log.d("PushQProcessor", "run() :  currentTransaction is " + currentTransaction);
                                if (!result){
                                    currentTransaction.mResponse.response.put(
                                            "gotResponse", "errorMessage");
                                    currentTransaction.mResponse.response.put(
                                            "extraInfo", currentTransaction.requestParam[7]);
                                    if (currentTransaction != null)
                                    {
                                        if (currentTransaction.pushListener != null)
                                        {
                                            currentTransaction.pushListener.gotPush(currentTransaction);
                                        }
                                    }
                                }
                                PushQHandler.removeObj(currentTransaction);
                                Log.d("PushQProcessor", "run() :  after removing currentTransaction is "
                                        + currentTransaction);
                            }
                            else if(currentTransaction.requestType == 264 || currentTransaction.requestType == 66)
                            {
                                awaitingResponse = true;
                                Log.d("PushQProcessor", "run() :  currentTransaction is " + currentTransaction);
                                // A failed type 66 whose requestParam[6] is empty stays queued and
                                // restarts the push listener, as in the IM_ACK 1 path; every other
                                // 264 or 66 item is removed after the send.
                                if(!result && currentTransaction.requestType == 66 &&
                                        currentTransaction.requestParam.length != 0 && currentTransaction.requestParam[6].isEmpty())
                                {
                                    PushService.getPushService().startPushListener(Engage.pushUrl, Engage.pushPort,Engage.myFullName, Engage.sessionId,
                                            Engage.felixId,this);
                                    currentTransaction = null;
                                    isThreadRunning = false;
                                    workerActive = false;
                                    return;

                                }
                                PushQHandler.removeObj(currentTransaction);
                                Log.d("PushQProcessor", "run() :  after removing currentTransaction is "
                                        + currentTransaction);
                            }
                        }

                    } else {
                        Log.d("PushQProcessor", " No Network!!");
                        // With no network, every type except 264 is reported to its pushListener
                        // with gotResponse holding the reason, and the airplane-mode text wins
                        // when it applies; type 264 is removed without any report.
                        if(currentTransaction.requestType!=264) {
                            String errorMessage = "No data network available";
                            if (Utility.isAirplaneMode((Context) context.get())) {
                                errorMessage = "In Airplane mode";
                            }

                            // Setting ackStatus to 1 keeps the message eligible under the test
                            // above.
                            if(currentTransaction.extraInfo != null) {
                                ((EngageMMessage) currentTransaction.extraInfo).ackStatus = 1;
                            }
                            currentTransaction.mResponse.response.put("gotResponse", errorMessage);
                            if (currentTransaction != null) {
                                if (currentTransaction.pushListener != null) {
                                    currentTransaction.pushListener.gotPush(currentTransaction);
                                }
                            }
                            // Only items with extraInfo are removed here; a 66 or 214 without
                            // extraInfo stays queued with awaitingResponse false, so the worker
                            // steps past it.
                            if(currentTransaction.extraInfo != null ) {
                                PushQHandler.removeObj(currentTransaction);
                                awaitingResponse = true;
                            }
                        }else{
                            PushQHandler.removeObj(currentTransaction);
                            awaitingResponse = true;
                        }
                    }
                } else
                {
                    // Clearing the flag does not stop the loop at once; the loop condition still
                    // lets it reach the current qSize.
                    isThreadRunning = false;
                }
                if (!awaitingResponse)
                {
                    Log.d("PushQProcessor", "run() :  last** currentTransaction is " + currentTransaction);
                    currentTransaction = null;
                    currentElement++;
                }
                // qSize is reread inside the lock, so items added while the worker runs extend the
                // loop.
                qSize = PushQHandler.qSize();
                Log.d("PushQProcessor", "run() : currentTrans " + currentTransaction + " currentElement " + currentElement
                        + " count " + qSize);
            }
        }
        // Cleared only after the loop ends, so processTransactionQ can start a new worker for
        // items added after the exit.
        workerActive = false;
        Log.d("PushQProcessor", "run() : END");
    }

    /**
     * The 'Connected!' banner appears only when recovering from connecting (2) or down (3) while
     * an activity is present and the push subscription has not succeeded; from -1 the status
     * simply becomes 1. Every call then runs processTransactionQ, so queued items are sent on the
     * new socket.
     */
    @Override
    public void socketConnected ()
    {
        android.util.Log.d("PushQProcessor", "socketConnected() : BEGIN" + socketConnectStatus+"::Cache.isPushSubscribedSuccessfully :: "+Cache.isPushSubscribedSuccessfully);
        if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
        {
            if (socketConnectStatus != - 1)
            {
                if(socketConnectStatus == 2
                || socketConnectStatus == 3) {

                    BaseActivity.baseIntsance.get().hideSocketNotifMessage();
                    socketConnectStatus = 1;
                    if(!Cache.isPushSubscribedSuccessfully) {

                        BaseActivity.baseIntsance.get().handleSocketConnectionMessage(socketConnectStatus, "Connected!");
                    }
                }
            }
        }
        socketConnectStatus = 1;
        processTransactionQ();
        Log.d("PushQProcessor", "socketConnected() : END");
    }

    /**
     * Only a down socket (3) moves to connecting (2) and has its banner hidden; from -1 or 1, or
     * with no activity present, nothing changes.
     */
    @Override
    public void socketConnecting ()
    {
        android.util.Log.d("PushQProcessor", "socketConnecting() : BEGIN" + socketConnectStatus+"::Cache.isPushSubscribedSuccessfully :: "+Cache.isPushSubscribedSuccessfully);
        if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
        {
            if (socketConnectStatus != - 1)
            {
                if (socketConnectStatus == 3)
                {
                    BaseActivity.baseIntsance.get().hideSocketNotifMessage();
                    socketConnectStatus = 2;
                }
            }
        }
        Log.d("PushQProcessor", "socketConnecting() : END");
    }

    /**
     * With an activity present and a known status, the banner is hidden, the status becomes 3, and
     * 'Disconnected!' is shown unless the push subscription succeeded; a first disconnect from -1
     * sets 3 without any banner.
     */
    @Override
    public void socketDisconnected ()
    {
        Log.d("PushQProcessor", "socketDisconnected() : BEGIN"+socketConnectStatus+"::Cache.isPushSubscribedSuccessfully :: "+Cache.isPushSubscribedSuccessfully);
        if (BaseActivity.baseIntsance != null && BaseActivity.baseIntsance.get() != null)
        {
            if (socketConnectStatus != - 1)
            {
                BaseActivity.baseIntsance.get().hideSocketNotifMessage();
                socketConnectStatus = 3;
                if (!Cache.isPushSubscribedSuccessfully)
                {
                    BaseActivity.baseIntsance.get().handleSocketConnectionMessage(socketConnectStatus, "Disconnected!");
                }
            }
        }
        if (socketConnectStatus == -1)
        {
            socketConnectStatus = 3;
        }
        Log.d("PushQProcessor", "socketDisconnected() : END");
    }

    /**
     * Switches to HTTP. It stops message-status checking, subscribes over HTTP with the socket
     * error, and sets Cache.isHTTPFallback, which stops transactionRemoved from restarting the
     * push queue. It then starts unread-conversation polling and clears the push queue, removing
     * each item in one of the two branches below.
     */
    @Override
    public void socketNotReachable(String extraInfo)
    {
        Log.d("PushQProcessor", "socketNotReachable : BEGIN");
        Log.w("PushQProcessor", "socketNotReachable : MOVED TO HTTP FALLBACK");
        if (PushService.getPushService() != null)
        {
            PushService.getPushService().stopMessageStatusChecking();
        }

        Cache.fromSocketError = true;
         RequestUtility.sendSubscribeOverHttp(extraInfo, "SOCKET_ERROR");
         Cache.isHTTPFallback = true;

            if (PushService.getPushService() != null)
            {
                PushService.getPushService().startUnreadConvPollStatusChecking();
            }

        if (PushQHandler.qSize() != 0)
        {
            // Re-route every pending push transaction (except 274 and 264) to the HTTP queue
            for(Transaction currTransaction: PushQHandler.getAllTransactions())
            {
                // Types 274 and 264 go to the else branch and are removed without being moved to
                // HTTP.
                if (currTransaction != null && currTransaction.requestType != 274
                        && currTransaction.requestType != 264)
                {
                    currTransaction.url = Constants.JSON_GET_URL + "httpsMessaging";
                    // Encoding has to happen before requestParam is replaced, because it reads the
                    // push-format parameters; the encoded message becomes the third HTTP
                    // parameter, after felixId and sessionId.
                    String msg = RequestEncoder.getInstance().encode(currTransaction.requestType, currTransaction.requestParam);
                    // Type 66 keeps original params 5, 3 and 7, and type 12 keeps params 1 and 4;
                    // other types get only the three common entries. Example: type 66 with
                    // [p0..p7] becomes [felixId, sessionId, msg, p5, p3, p7].
                    if(currTransaction.requestType == 66){
                        String[] reqParam = new String[6];
                        reqParam[0] = Engage.felixId;
                        reqParam[1] = Engage.sessionId;
                        reqParam[2] = msg;
                        reqParam[3] = currTransaction.requestParam[5];
                        reqParam[4] = currTransaction.requestParam[3];
                        reqParam[5] = currTransaction.requestParam[7];
                        currTransaction.requestParam = reqParam;
                    }else if(currTransaction.requestType == 12){
                        String[] reqParam = new String[5];
                        reqParam[0] = Engage.felixId;
                        reqParam[1] = Engage.sessionId;
                        reqParam[2] = msg;
                        reqParam[3] = currTransaction.requestParam[1];
                        reqParam[4] = currTransaction.requestParam[4];
                        currTransaction.requestParam = reqParam;
                    }else{
                        currTransaction.requestParam = new String[] {Engage.felixId, Engage.sessionId, msg};

                    }
                    // Each moved item becomes a POST to the httpsMessaging endpoint with its
                    // response sent to Cache.responseHandler, and it joins the HTTP queue before
                    // it leaves the push queue.
                    currTransaction.apiType = 1;
                    currTransaction.httpType = 1;
                    currTransaction.method = "POST";
                    currTransaction.listener = Cache.responseHandler;
                    Log.d("PushQProcessor", "socketNotReachable : request type "+currTransaction.requestType);
                    TransactionQManager.getInstance().addHttpMsgToQueue(currTransaction);
                    PushQHandler.removeObj(currTransaction);
                }
                else
                {
                    PushQHandler.removeObj(currTransaction);
                }
            }
        }
        Log.d("PushQProcessor", "socketNotReachable : END");
    }

    @Override
    public void transactionAdded(Transaction transaction)
    {
        Log.d("PushQProcessor", "transactionAdded() : BEGIN");
        // Starts the queue only when no item is marked current; otherwise the new item is left for
        // the loop, which rereads qSize on each pass.
        if (currentTransaction == null) {
            processTransactionQ();
        }
        Log.d("PushQProcessor", "transactionAdded() : END");
    }

    @Override
    public void transactionModified(Transaction transaction)
    {
    }

    /**
     * Outside fallback it acts only when the removed item matches the current one by id. For type
     * 12 it sends an analytics failure event, chosen by whether requestParam[3] is 'chat' and
     * whether the network is up. It then clears the current item and restarts the queue. In
     * fallback it clears the current item on any removal and restarts nothing.
     */
    @Override
    public void transactionRemoved (Transaction transaction)
    {
        Log.d("PushQProcessor", "transactionRemoved() : BEGIN");
        if (!Cache.isHTTPFallback)
        {
            if (currentTransaction != null && transaction != null && currentTransaction.id == transaction.id)
            {
                if (transaction.requestType == 12)
                {
                    if(transaction.requestParam[3] != null && transaction.requestParam[3].equals("chat"))
                    {
                        if(!Utility.isNetworkAvailable(PushService.getPushService())){
                            AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "conversation",
                                    "push_channel_failure", "send_msg_failed_no_network");
                        }
                        else
                        AnalyticsUtility.sendEventOnScreen("a_coworker_conversation", "conversation",
                                "push_channel_failure", "send_msg_failed");
                    }
                    else
                    {
                        if(!Utility.isNetworkAvailable(PushService.getPushService())){
                            AnalyticsUtility.sendEventOnScreen("a_team_conversation","conversation",
                                    "network_not_available","send_msg_failed_no_network");
                        }
                        else
                            AnalyticsUtility.sendEventOnScreen("a_team_conversation","conversation",
                                    "push_channel_failure","send_msg_failed");
                    }
                }
                // Taking the lock waits for any worker pass in progress to finish before the
                // current item is cleared.
                synchronized (TRANSACTION_Q_LOCK)
                {
                    currentTransaction = null;
                }
                processTransactionQ();
            }
        }
        else
        {
            synchronized (TRANSACTION_Q_LOCK)
            {
                currentTransaction = null;
            }
        }
        Log.d("PushQProcessor", "transactionRemoved() : END");
    }

    @Override
    public void transactionQCleared()
    {

    }
}
