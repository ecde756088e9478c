/*
 * Callback pair that reports a file copy's success, with its params and response, or its failure.
 */
package com.ms.engage.callback;

import java.util.Hashtable;

public interface FileCopyListener {
	public void OnSuccessfulCopy(Hashtable params, StringBuffer response);
	public void OnFailure();
}
