/*
 * Handles one queued push string on a worker thread. It takes the text up to the first null
 * character as a single push and puts any remainder back on the TransactionQManager queue as a new
 * ChatRenderModel. It then parses the push into a map and passes it to the PushHandler along with
 * the PushService's listeners. The state listener gets the running thread first, then a code: 11
 * at start, 12 after a push was handled, or 10 when no push was found or an exception occurred.
 * The protected helpers delegate to the conversation cache, colleague cache and PushService, and
 * setCounter has an empty body here.
 */
package com.ms.engage.runnable;

import android.content.Context;
import android.util.Log;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.callback.IGotIMPushCallback;
import com.ms.engage.communication.PushParser;
import com.ms.engage.communication.PushService;
import com.ms.engage.handler.PushHandler;
import com.ms.engage.handler.TransactionQManager;
import com.ms.engage.model.ChatRenderModel;
import com.ms.engage.utils.Utility;

import java.io.ByteArrayInputStream;
import java.nio.charset.Charset;
import java.util.HashMap;

import ms.imfusion.listener.ITaskRunnableStateListener;
import ms.imfusion.model.MUser;

public class ChatRenderRunnable implements Runnable {

	protected String message;
	/**
	 * Static, so every constructor call replaces the tag for all instances with the value from
	 * Utility.getTag.
	 */
	private static String logTag = "CRR";
	protected static  String msgId;
	protected  IGotIMPushCallback gotIMListener;
	ITaskRunnableStateListener stateListener;

	public ChatRenderRunnable(ChatRenderModel crModel, ITaskRunnableStateListener stateListener){
		this.message = crModel.msg;
		gotIMListener = crModel.gotImListener;
		this.stateListener = stateListener;
		logTag = Utility.getTag(EngageApp.baseAppIntsance.get().getApplicationContext(), "ChatRenderRunnable", "CRR");
	}
	
   
	protected EngageMMessage getMessageFromConversation(HashMap pushMap)
	{
		return MAConversationCache.getInstance().addPushedMessageToConversation(pushMap, PushService.getPushService());
	}

	protected PushHandler getPushHandlerInstance()
	{
		return PushHandler.getInstance();
	}

	protected EngageMMessage getTypingTextMessage(HashMap map)
	{
		Log.d(logTag, "getTypingTextMessage : BEGIN");
		if(PushService.getPushService() != null){
				return MAConversationCache.getInstance().addTypingTextToConversation(map, PushService.getPushService().getApplicationContext());
		}
		return null;
	}



	protected void vibrateOrPlaySound(HashMap hashMap){
		if(PushService.getPushService() != null)
     		PushService.getPushService().showNotification(hashMap);
	}


	
	protected void setCounter(HashMap pushMap, EngageMMessage message){
	}
	
	protected void handleCustomPresence(HashMap map){
		if(map.containsKey("custom_presence")){
			String presence = (String)map.get("custom_presence");
			// Any custom_presence other than "Busy" (case-insensitive) gives 3, and "Busy" gives
			// 4. The colleague entry for Engage.felixId and Engage.myUser both receive the same
			// value and string, then the colleague list is resorted by presence.
			int presenceValue = 3;
			if(presence.equalsIgnoreCase("Busy"))
				presenceValue = 4;
			MUser colleague = MAColleaguesCache.getInstance().getColleague(Engage.felixId);
			String presenceStr = Utility.getMyPresenceStringFromValue(presenceValue);
			if(colleague!=null){
				colleague.presence = (byte)presenceValue;
				colleague.presenceStr = presenceStr;
			}
			if(Engage.myUser!=null){
				Engage.myUser.presence = (byte)presenceValue;
				Engage.myUser.presenceStr = presenceStr;
			}
			Cache.sortColleaguesByPresence(MAColleaguesCache.getInstance().colleaguesList);
		}
	}
	
	protected void login(Context context){
		Utility.login(context, PushService.getPushService(),null);
	}

	@Override
	public void run() {
		Log.d(logTag, "run : BEGIN");
		try {
			
			// The thread is registered with the listener before any state code is reported.
			stateListener.setThread(Thread.currentThread());
			String pushedString = message;
			stateListener.handleThreadState(stateListener, 11);
			getPushHandlerInstance().setGotIMListener(gotIMListener);

			// pushes are separated by a null character
			final int pointofNull = pushedString.indexOf(0);
			Log.d(logTag, "gotpush original pushedString "+pushedString);
			String actualPush = null;
			String remainingStr = null;
			// Example: "A\0B..." gives actualPush "A" and remainder "B...". The remainder is
			// requeued only when its trimmed length exceeds 2, so shorter tails are dropped.
			// Without a null character, actualPush stays null and state 10 is reported.
			if(pointofNull != -1){
				actualPush = pushedString.substring(0, pointofNull);
				remainingStr = pushedString.substring(pointofNull+1);
				if(remainingStr.trim().length() > 2){
					TransactionQManager.getInstance().addChatRenderToQueue(new ChatRenderModel("-1", remainingStr,gotIMListener));
				}
			}
			else {
				Log.w(logTag, "Didn't find null character!! Something went WRONG!!!");
			}
			
			
			if(actualPush != null){
				final ByteArrayInputStream is = new ByteArrayInputStream(actualPush.getBytes(Charset.defaultCharset()));
				final HashMap map = PushParser.parse(is);
				if(!map.containsKey("pushType")){
					getPushHandlerInstance().gotPush(map, PushService.getPushService().getApplicationContext(), PushService.getPushService().refreshListener, PushService.getPushService().pushNotfyListener);
				} else {
					final int pushType = (Integer) map.get("pushType");
					// Push types 11 and 7 are handed on with a null notification listener, while
					// every other type, and a map without pushType, gets pushNotfyListener.
					if(pushType == 11 || pushType == 7)
						getPushHandlerInstance().gotPush(map, PushService.getPushService().getApplicationContext(), PushService.getPushService().refreshListener, null);
					else
						getPushHandlerInstance().gotPush(map, PushService.getPushService().getApplicationContext(), PushService.getPushService().refreshListener, PushService.getPushService().pushNotfyListener);
				}
				is.close();
				stateListener.handleThreadState(stateListener, 12);
			}
			else{
				stateListener.handleThreadState(stateListener, 10);
			}
		} catch (Exception e) {
			// Any exception, including the NullPointerException thrown when
			// PushService.getPushService() returns null in the calls above, ends with state 10.
			e.printStackTrace();
			stateListener.handleThreadState(stateListener, 10);
		}
		
		
		// A 50 ms pause follows every run, whatever the outcome, and an interrupt during it is
		// ignored.
		try {
			Thread.sleep(50);
		} catch (Exception e) {
			;
		}
		Log.d(logTag, "run : END");
	}
}
