package com.ms.engage.callback;

/**
 * Told of the state of the real-time socket.
 */
public interface ISocketStateChanged {
	void socketConnecting();
	void socketConnected();
	void socketDisconnected();
	void socketNotReachable(String extraInfo);
	void resetStatus(int status, int extraInfo);
}
