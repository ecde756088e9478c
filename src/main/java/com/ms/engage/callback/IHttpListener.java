/*
 * Callback that gets an HTTP result map and returns an MResponse.
 */
package com.ms.engage.callback;

import java.util.HashMap;

import ms.imfusion.comm.MResponse;

public interface IHttpListener {
	public MResponse gotResponse(HashMap map);
}
