package com.ms.engage.handler;

/**
 * Told by PushService when the data connection comes back or goes away.
 */
public interface INetworkStateChangeNotifier {

	void onNetworkConnected();

	void onNetworkDisconnected();
}
