package com.ms.engage.handler;

import android.util.Log;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.PushQ;
import com.ms.engage.callback.ITransactionQCallback;
import com.ms.engage.model.Transaction;

import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MModel;

/**
 * The queue of outgoing real-time transactions (chat messages, acks, presence, typing). Items
 * are kept until the server acknowledges them or the processor drops them; the processor set with
 * init is told of every addition and removal.
 */
public class PushQHandler {

	private static final String TAG = "PushQHandler";
	private static final PushQ pushQ = new PushQ();
	private static ITransactionQCallback callback;

	private PushQHandler() {
	}

	public static void init(ITransactionQCallback qCallback) {
		callback = qCallback;
	}

	public static void add(Transaction transaction) {
		Log.d(TAG, "add() " + transaction);
		if (pushQ.add(transaction) && callback != null)
			callback.transactionAdded(transaction);
	}

	/** The head of the queue, left in place; null when empty. */
	public static Transaction getNextTransaction() {
		return pushQ.peek();
	}

	public static Transaction getTransactionAt(int index) {
		return pushQ.elementAt(index);
	}

	public static int qSize() {
		return pushQ.size();
	}

	public static Transaction[] getAllTransactions() {
		return (Transaction[]) pushQ.toArray(new Transaction[0]);
	}

	public static boolean removeObj(MTransaction transaction) {
		boolean removed = pushQ.remove(transaction);
		if (removed && callback != null)
			callback.transactionRemoved((Transaction) transaction);
		return removed;
	}

	public static void clear() {
		pushQ.clear();
		if (callback != null)
			callback.transactionQCleared();
	}

	private static EngageMMessage messageOf(MTransaction transaction) {
		if (transaction != null && transaction.extraInfo instanceof EngageMMessage)
			return (EngageMMessage) transaction.extraInfo;
		return null;
	}

	private static boolean matches(EngageMMessage message, String msgId, String serverId) {
		String id = ((MModel) message).id;
		return id != null && ((msgId != null && msgId.length() > 0 && id.equals(msgId))
				|| (serverId != null && serverId.length() > 0 && id.equals(serverId)));
	}

	/**
	 * Raises the ack status of the queued message whose id is msgId (client id) or serverId. At
	 * status 2 (reached the server) the server id and time replace the client ones. Returns the
	 * transaction, or null when none is queued for that message.
	 */
	public static Transaction updateAckTranscationWithMessageId(String msgId, int iAck, String serverId) {
		Transaction[] all = getAllTransactions();
		for (Transaction transaction : all) {
			EngageMMessage message = messageOf(transaction);
			if (message != null && matches(message, msgId, serverId)) {
				if (message.ackStatus < iAck) {
					message.ackStatus = iAck;
					message.updatedAt = "" + System.currentTimeMillis() / 1000L;
					if (iAck == 2 && serverId != null && serverId.length() > 0 && !serverId.equals("0")) {
						((MModel) message).id = serverId;
						try {
							message.dateTime = Long.parseLong(serverId);
						} catch (NumberFormatException e) {
							// a non-numeric server id keeps the client time
						}
					}
				}
				return transaction;
			}
		}
		return null;
	}

	/**
	 * Raises the ack status of every queued message of the conversation.
	 */
	public static void updateAckTranscationsWithConversationId(String convId, int iAck) {
		for (Transaction transaction : getAllTransactions()) {
			EngageMMessage message = messageOf(transaction);
			if (message != null && message.conv != null && convId.equals(((MModel) message.conv).id)
					&& message.ackStatus < iAck)
				message.ackStatus = iAck;
		}
	}

	/**
	 * Removes the queued transaction of the message whose id is msgId or serverId.
	 */
	public static void removeWithMessageId(String msgId, String serverId) {
		for (Transaction transaction : getAllTransactions()) {
			EngageMMessage message = messageOf(transaction);
			if (message != null && matches(message, msgId, serverId)) {
				removeObj(transaction);
				return;
			}
		}
	}
}
