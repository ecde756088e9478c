/*
 * Builds a server request on top of MTransaction; each HTTP or push constructor chains to the full
 * one, which sets every request field. They differ in their defaults: httpType is 1 when none is
 * given, and a push request gets httpType 0, no HTTP or cache listeners, and a pushListener
 * instead.
 */
package com.ms.engage.model;

import com.ms.engage.callback.IPushListener;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.IHttpTransactionListener;
import ms.imfusion.comm.MTransaction;

/**
 * A request to the server: over HTTP (method, url, cookie) or over the push socket
 * (pushListener is told of the answer).
 */
public class Transaction extends MTransaction {

	public IPushListener pushListener;

	public Transaction(int apiType, String method, String url, String cookie, int requestType, String[] requestParam,
			IHttpTransactionListener listener, ICacheModifiedListener cacheModifiedListener, Object extraInfo, int httpType) {
		super(requestType, requestParam, extraInfo);
		this.apiType = apiType;
		this.method = method;
		this.url = url;
		this.cookie = cookie;
		this.listener = listener;
		this.cacheModifiedListener = cacheModifiedListener;
		this.httpType = httpType;
	}

	public Transaction(int apiType, String method, String url, String cookie, int requestType, String[] requestParam,
			IHttpTransactionListener listener, ICacheModifiedListener cacheModifiedListener, Object extraInfo) {
		// httpType defaults to 1 when the caller gives none.
		this(apiType, method, url, cookie, requestType, requestParam, listener, cacheModifiedListener, extraInfo, 1);
	}

	public Transaction(int apiType, String method, String url, String cookie, int requestType, String[] requestParam,
			IHttpTransactionListener listener, Object extraInfo, int httpType) {
		this(apiType, method, url, cookie, requestType, requestParam, listener, null, extraInfo, httpType);
	}

	public Transaction(int apiType, String method, String url, String cookie, int requestType, String[] requestParam,
			IPushListener pushListener, Object extraInfo) {
		// pushListener is set after the chained call because the full constructor has no parameter
		// for it; httpType 0 and null HTTP listeners go with it.
		this(apiType, method, url, cookie, requestType, requestParam, null, null, extraInfo, 0);
		this.pushListener = pushListener;
	}

	/**
	 * Sets only what MTransaction takes: apiType, method, url, cookie and the listeners are left
	 * unset here. This suits UploadTransaction and DownloadTransaction, which bring their own
	 * listeners.
	 */
	public Transaction(int requestType, String[] requestParam, Object extraInfo) {
		super(requestType, requestParam, extraInfo);
	}
}
