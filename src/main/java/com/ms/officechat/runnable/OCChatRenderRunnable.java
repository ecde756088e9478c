/*
 * Plugs this app's parts into ChatRenderRunnable. Pushes go to OCPushHandler, and pushed messages
 * are stored through the app's ConversationCache with the running PushService as context. Any
 * login it needs goes through OCUtility.
 */
package com.ms.officechat.runnable;

import android.content.Context;
import android.util.Log;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.PushHandler;

import com.ms.engage.model.ChatRenderModel;
import com.ms.engage.runnable.ChatRenderRunnable;
import com.ms.officechat.cache.ConversationCache;
import com.ms.officechat.service.OCPushHandler;
import com.ms.officechat.util.OCUtility;

import java.util.HashMap;

import ms.imfusion.listener.ITaskRunnableStateListener;

/**
 * Renders the pushes read from the socket for this app: the same splitting and parsing as
 * ChatRenderRunnable, handed to OCPushHandler and the app's conversation cache.
 */
public class OCChatRenderRunnable extends ChatRenderRunnable {

	public OCChatRenderRunnable(ChatRenderModel crModel, ITaskRunnableStateListener stateListener) {
		super(crModel, stateListener);
	}

	@Override
	protected PushHandler getPushHandlerInstance() {
		return OCPushHandler.getInstance();
	}

	@Override
	protected EngageMMessage getMessageFromConversation(HashMap pushMap) {
		return ConversationCache.getInstance().addPushedMessageToConversation(pushMap, PushService.getPushService());
	}

	@Override
	protected void login(Context context) {
		Log.d("OCChatRenderRunnable", "login()");
		// No activity is passed, so the push service is the login's only listener.
		OCUtility.login(context, PushService.getPushService(), null);
	}
}
