/*
 * Sends one Transaction through the shared HTTP manager when a network is available. Otherwise it
 * records a text reason in the transaction's response and reports state 10 to the listener.
 */
package com.ms.engage.runnable;

import android.content.Context;

import com.ms.engage.communication.JsonDecoder;
import com.ms.engage.communication.JsonEncoder;
import com.ms.engage.communication.RequestEncoder;
import com.ms.engage.communication.ResponseDecoder;
import com.ms.engage.model.Transaction;
import com.ms.engage.utils.Utility;

import java.lang.ref.SoftReference;

import ms.imfusion.communication.MHttpManager;
import ms.imfusion.listener.ITaskRunnableStateListener;
import ms.imfusion.protocol.MJsonDecoder;
import ms.imfusion.protocol.MJsonEncoder;

public class TransactionRunnable implements Runnable {

	private MJsonDecoder decoder;
	private MJsonEncoder encoder;
	private RequestEncoder requestEncoder;
	private ResponseDecoder responseDecoder;
	Transaction transaction;
	/**
	 * Held softly, so the Context may be cleared; run then returns without contacting the
	 * listener.
	 */
	SoftReference contextRef;
	ITaskRunnableStateListener listener;

	public TransactionRunnable(Transaction transaction, SoftReference contextRef, ITaskRunnableStateListener listener) {
		this.transaction = transaction;
		this.contextRef = contextRef;
		decoder = new JsonDecoder();
		encoder = new JsonEncoder();
		requestEncoder = new RequestEncoder();
		responseDecoder = new ResponseDecoder();
		this.listener = listener;
	}

	@Override
	public void run() {

		if (transaction == null || contextRef == null
				|| contextRef.get() == null) {
			return;
		}

		listener.setThread(Thread.currentThread());

		// The manager is obtained with this runnable's JSON and request/response coders and is
		// handed the listener for the outcome.
		if (Utility.isNetworkAvailable((Context) contextRef.get())) {
			MHttpManager httpManager = MHttpManager.getInstance(decoder,
					encoder, requestEncoder, responseDecoder, contextRef);
			httpManager.sendRequest(transaction, listener);
		} else {
			String responseString;
			if (Utility.isAirplaneMode((Context) contextRef.get()))
				responseString = "In Airplane mode";
			else
				responseString = "No data network available";

			// The reason is stored under the key gotResponse, and airplane mode is reported apart
			// from any other lack of a data network.
			transaction.mResponse.response.put("gotResponse", responseString);
			listener.handleThreadState(listener, 10);

		}
	}

}
