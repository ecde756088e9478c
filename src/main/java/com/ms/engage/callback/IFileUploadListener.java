package com.ms.engage.callback;

/**
 * Told when a file upload starts and how it ends.
 */
public interface IFileUploadListener {
	void OnUploadStarted(Object request, Object task);
	void onUploadFileHandled(Object object, Object result);
	void OnUploadSuccess(Object object);
	void OnUploadCancel();
	void OnUploadFailure(String error);
}
