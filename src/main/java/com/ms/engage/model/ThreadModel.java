package com.ms.engage.model;

import ms.imfusion.model.MModel;

/**
 * One queued job for the thread pool: a transaction, or a model to work on (a ChatRenderModel).
 * status is -1 while waiting and 0 once a worker picked it up; id is the transaction's id.
 */
public class ThreadModel {

	public int id;
	public int status = -1;
	public Object object;
	/**
	 * Set when the job was pushed aside for a more urgent one; it is then queued again.
	 */
	public boolean isInterrupted;
	private Transaction transaction;
	private MModel mModel;

	public ThreadModel(Transaction transaction) {
		this.transaction = transaction;
		if (transaction != null)
			id = transaction.id;
	}

	public ThreadModel(Transaction transaction, Object object) {
		this(transaction);
		this.object = object;
	}

	public ThreadModel(MModel model) {
		this.mModel = model;
	}

	public Transaction getTransaction() {
		return transaction;
	}

	public MModel getMModel() {
		return mModel;
	}

	@Override
	public String toString() {
		return "ThreadModel [id=" + id + ", status=" + status + ", transaction=" + transaction + ", model=" + mModel + "]";
	}
}
