package com.ms.engage.callback;

/**
 * Told when an upload has finished, with its result.
 */
public interface IFileUploadStatusListener {
	void isUploadDone(Object result, Object status);
}
