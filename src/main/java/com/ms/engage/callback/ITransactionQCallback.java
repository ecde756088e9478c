package com.ms.engage.callback;

import com.ms.engage.model.Transaction;

/**
 * Told when the push transaction queue changes.
 */
public interface ITransactionQCallback {
	void transactionAdded(Transaction transaction);
	void transactionModified(Transaction transaction);
	void transactionRemoved(Transaction transaction);
	void transactionQCleared();
}
