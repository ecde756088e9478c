package com.ms.engage.model;

import com.ms.engage.callback.IFileDownloadListener;

/**
 * Download of a file; fileDownloadListener is told of progress and the result. The flags in
 * requestBooleanParam steer how the file is fetched and kept.
 */
public class DownloadTransaction extends Transaction {

	public IFileDownloadListener fileDownloadListener;
	public boolean[] requestBooleanParam;

	public DownloadTransaction(int requestType, String[] requestParam, IFileDownloadListener fileDownloadListener,
			Object extraInfo, boolean[] requestBooleanParam) {
		super(requestType, requestParam, extraInfo);
		this.fileDownloadListener = fileDownloadListener;
		this.requestBooleanParam = requestBooleanParam;
	}
}
