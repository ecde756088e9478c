package com.ms.officechat.handler;

import com.ms.engage.communication.ThreadManager;
import com.ms.engage.handler.TransactionQManager;
import com.ms.officechat.communication.OCThreadManager;

/**
 * The app's transaction queues: those of TransactionQManager, run by OCThreadManager so that
 * pushes are rendered by OCChatRenderRunnable. getInstance makes it the shared instance that
 * TransactionQManager.getInstance() also returns.
 */
public class OCTransactionQManager extends TransactionQManager {

	protected OCTransactionQManager() {
		super();
	}

	public static TransactionQManager getInstance() {
		if (!(_qInstance instanceof OCTransactionQManager))
			_qInstance = new OCTransactionQManager();
		return _qInstance;
	}

	@Override
	protected ThreadManager getThreadManagerInstance() {
		return OCThreadManager.getInstance();
	}
}
