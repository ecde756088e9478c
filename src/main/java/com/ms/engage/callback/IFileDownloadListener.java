package com.ms.engage.callback;

/**
 * Told when a file download starts, how it ends, and when the file was opened.
 */
public interface IFileDownloadListener {
	void onDownloadStarted(Object task, Object view);
	void onFileHandled(Object object, String status);
	void OnDownloadSuccess();
	void OnDownloadCancel();
	void OnDownloadFailure(String error);
	void onFileOpened();
}
