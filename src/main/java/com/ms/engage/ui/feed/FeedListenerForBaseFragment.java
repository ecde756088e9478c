package com.ms.engage.ui.feed;

import android.os.Handler;
import android.os.Message;

import com.ms.engage.widget.MAToolBar;

import ms.imfusion.comm.ICacheModifiedListener;

/**
 * The host screen of a feed list fragment: the fragment posts its results to the host's handler,
 * sends its requests with the host as the cache listener, shows progress in the host's tool bar,
 * and hands the messages it does not handle back to the host's own handling.
 */
public interface FeedListenerForBaseFragment {
	void callSuperHandleUI(Message msg);

	ICacheModifiedListener getICacheListener();

	Handler getHandler();

	MAToolBar getMAToolBar();
}
