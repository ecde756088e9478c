package com.ms.engage.model;

import com.ms.engage.callback.IFileUploadListener;

/**
 * Upload of a file; fileUploadListener is told of progress and the result.
 */
public class UploadTransaction extends Transaction {

	public IFileUploadListener fileUploadListener;

	public UploadTransaction(int requestType, String[] requestParam, IFileUploadListener fileUploadListener, Object extraInfo) {
		super(requestType, requestParam, extraInfo);
		this.fileUploadListener = fileUploadListener;
	}
}
