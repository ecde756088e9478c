/*
 * Watches a chat EditText and reports the user's typing state for the current conversation; when
 * the hyper_real_time setting and app support are both on, it also reports individual edits in
 * one-to-one chats. setTextWatcher must run first, because it sets the context that the watcher
 * constructor and the timer task read, along with the field and the conversation. Each length
 * change marks the user as composing and queues a TypingTimeoutTask, which switches to paused
 * after five seconds unless a newer task replaces it. Empty text switches to inactive. status,
 * lastLength and pendingTask are shared between the UI and timer threads, so changes to them lock
 * on the handler.
 */
package com.ms.engage.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;

import java.lang.ref.SoftReference;
import java.util.Timer;
import java.util.TimerTask;

import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

public class TypingIndicatorHandler {

	/**
	 * Edit kinds held in typingType; sendText maps them to the operation codes a, d and r, and
	 * INVALID (no pending edit) maps to an empty code.
	 */
	public static final int INVALID = 1000;
	public static final int ADD = 1001;
	public static final int DELETE = 1002;
	public static final int REPLACE = 1003;

	private SoftReference<Context> contextRef;
	private String TAG = "TypingIndicatorHandler";

	/**
	 * Static, so the value read from settings is shared by every handler instance.
	 */
	private static boolean hyperRealTime;
	private TypingTextWatcher textWatcher;
	/**
	 * A single Timer, so its one thread runs the timeout tasks one after another.
	 */
	private Timer timer = new Timer();
	private TypingTimeoutTask pendingTask;
	// 10001 = composing, 10002 = paused, 10003 = inactive
	private int status = 10003;
	private int typingType = INVALID;
	/**
	 * Sequence number of edits; starting at -1 makes the first edit number 0.
	 */
	private int editCount = -1;
	private String typedText = "";
	/**
	 * For deletions, startIndex holds the end of the removed range and endIndex its start.
	 */
	private int startIndex = -1;
	private int endIndex = -1;
	private EditText editText;
	/**
	 * Values from the last beforeTextChanged, compared in onTextChanged to tell a replacement from
	 * a plain insert or delete.
	 */
	private int prevStart = -1;
	private int prevAfter = -1;
	private int prevCount = -1;
	/**
	 * Set when a multi-character deletion is prepared, so that the matching onTextChanged sends it
	 * once.
	 */
	private boolean pendingDelete;
	private int replaceCount = -1;
	private String prevText = "";
	private String currentText = "";
	private MConversation conversation;
	/**
	 * When true, sendText builds its message but does not send it.
	 */
	private boolean ack;

	int lastLength = 0;

	/**
	 * Does nothing without a conversation or without app support for typing indicators; any status
	 * outside the three known codes goes out as inactive.
	 */
	private void sendStatus() {
		Log.d(TAG, "<message sendStatus() BEGIN " +status);
		if (conversation != null && EngageApp.supportTypingIndicator)
		{
			if (!Utility.isAirplaneMode(contextRef.get())) {
				Utility.isNetworkAvailable(contextRef.get());
			}
			EngageMMessage message = new EngageMMessage(Engage.felixId, "", new byte[0], (byte)3, (byte)1, System.currentTimeMillis(), Engage.myFullName);


			String stts = "inactive";

			switch (status) {
				case 10003:
					stts = "inactive" ;
					break ;
				case 10001:
					stts = "composing" ;
					break ;
				case 10002:
					stts = "paused" ;
					break ;
			}

			// Parameter order: session, conversation id, own id, "chat", own name, 1, status word.
			RequestUtility.sendTypingStatus(message, new String[]{Engage.sessionId, ((MModel) conversation).id, Engage.felixId, "chat", Engage.myFullName, String.valueOf(1), stts});
		}

		Log.d(TAG, "sendMessage() END");
	}

	/**
	 * Sends the pending edit described by the handler's fields; a replace adds replaceCount after
	 * the two indices.
	 */
	static void sendText(TypingIndicatorHandler handler) {
		Log.d(handler.TAG, "<message sendText() BEGIN ");
		if (handler.conversation != null) {
			if (!Utility.isAirplaneMode(handler.contextRef.get())) {
				Utility.isNetworkAvailable(handler.contextRef.get());
			}
			String operation = "";
			switch ( handler.typingType ) {
				case ADD :
					operation = "a" ;
					break ;
				case DELETE :
					operation = "d" ;
					break ;
				case REPLACE :
					operation = "r" ;
			}
			EngageMMessage message = new EngageMMessage(Engage.felixId, "", new byte[0], (byte)3, (byte)1, System.currentTimeMillis(), Engage.myFullName);


			String[] params = operation.equals("r")
					?new String[]{((MModel) handler.conversation).id, Engage.felixId, Engage.sessionId, operation, String.valueOf(handler.editCount), handler.typedText, String.valueOf(handler.startIndex), String.valueOf(handler.endIndex), String.valueOf(handler.replaceCount)}
					:new String[]{((MModel) handler.conversation).id, Engage.felixId, Engage.sessionId, operation, String.valueOf(handler.editCount), handler.typedText, String.valueOf(handler.startIndex), String.valueOf(handler.endIndex)};

			if (!handler.isAck()) {

				RequestUtility.sendTypingText(message, params);
			}


		}
		Log.d(handler.TAG, "sendText() END");
	}

	/**
	 * Reuses one watcher, so fields added here share the same edit state; creating the watcher
	 * reads contextRef, which only setTextWatcher sets.
	 */
	public void addTextWatcher(EditText editText) {
		if (textWatcher == null) {
			textWatcher  = new TypingTextWatcher();
		}
		editText.addTextChangedListener(textWatcher);
	}

	public boolean isAck() {
		return ack;
	}

	public void removeTextWatcher(EditText editText) {
		if (textWatcher != null) {
			editText.removeTextChangedListener(textWatcher);
		}
	}

	/**
	 * Clears the pending edit and the ack flag, but leaves status, the timeout task and the
	 * previous-text fields as they are.
	 */
	public void resetTypingTextAttributes() {
		typingType = INVALID;
		editCount = -1;
		typedText = "";
		startIndex = -1;
		endIndex = -1;
		ack = false;
	}

	/**
	 * On return to the screen, non-blank text reports composing again and starts a new timeout, so
	 * paused follows later; lastLength takes the trimmed length.
	 */
	public void screenBackInForeground() {
		if (EngageApp.supportHyperRealTimeIndicator || EngageApp.supportTypingIndicator) {
			if (status != 10001) {
				int lengthText = editText != null ? editText.getText().toString().trim().length() : 0;
				if (editText != null && lengthText > 0) {
					lastLength = lengthText;
					status = 10001;
					sendStatus();
					if (pendingTask != null) {
						pendingTask.cancel();
					}
					pendingTask = new TypingTimeoutTask();
					timer.schedule(pendingTask, 0);
				}
			}
		}
	}

	/**
	 * Reports inactive once; a call made while already inactive sends nothing.
	 */
	public synchronized void screenInBackground() {
		if (status != 10003) {
			if (pendingTask != null) {
				pendingTask.cancel();
			}
			lastLength = 0;
			status = 10003;
			sendStatus();
		}
	}

	public void setAck(boolean ack) {
		this.ack = ack;
	}

	/**
	 * Makes the same state change as screenInBackground, but sends no status.
	 */
	public synchronized void setStatusAsInactive() {
		if (status != 10003) {
			if (pendingTask != null) {
				pendingTask.cancel();
			}
			lastLength = 0;
			status = 10003;
		}
	}

	/**
	 * Ends the timer and its thread; nothing can be scheduled on it afterwards, so this is called
	 * only when the screen that owns this handler is destroyed.
	 */
	public void cancelTimer() {
		timer.cancel();
	}

	/**
	 * Sleeps five seconds on the timer thread and then reports paused. TimerTask.cancel does not
	 * stop a run already under way, so the cancelled flag is checked after the sleep to drop a
	 * task that newer typing has replaced.
	 */
	private class TypingTimeoutTask extends TimerTask {

		public boolean cancelled = false;

		@Override
		public void run() {
			try {
				hyperRealTime = SettingPreferencesUtility.INSTANCE.get(contextRef.get()).getBoolean("hyper_real_time", false);
				Thread.sleep(5000);
			} catch (Exception e) {
				// ignore
			}
			synchronized (TypingIndicatorHandler.this) {
			// Only a composing status moves to paused.
			if (status != 10002 && status != 10003) {
				if (!cancelled) {
					status = 10002;
					TypingIndicatorHandler.this.sendStatus();
				}
			}
			}
		}
	}

	private class TypingTextWatcher implements TextWatcher {

		public TypingTextWatcher() {
			hyperRealTime = SettingPreferencesUtility.INSTANCE.get(contextRef.get()).getBoolean("hyper_real_time", false);
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			if (hyperRealTime && EngageApp.supportHyperRealTimeIndicator) {
				prevText = s.toString();
				prevStart = start;
				prevAfter = after;
				prevCount = count;
				if (conversation != null && !conversation.isGroup) {
					if (after < count) { // Deleting
						// A single-character delete, for example start 4, count 1 and after 0,
						// gives endIndex 4 and startIndex 5.
						if (count - after == 1) {
							endIndex = (after + start);
							startIndex = (start + count);
							typedText = "";
							typingType = DELETE;
							editCount+=1;
						}
						else{
							// A longer removal is prepared only once while a delete is pending,
							// and it is flagged for onTextChanged.
							if(typingType != DELETE){
								endIndex = (start);
								startIndex = (start + count);
								typedText = "";
								typingType = DELETE;
								pendingDelete = true;
								editCount+=1;
							}
						}
					} else if(after > count){ //replace/insertion
						// Multi-character inserts, or a change after a pending add or replace, are
						// first prepared as a deletion of the count characters from start.
						if((typingType == ADD && (after-count != 1))
								||  (typingType == REPLACE && (after-count > 1))
								|| (typingType == INVALID && (after-count != 1))){
							endIndex = (start);
							startIndex = (start + count);
							typedText = "";
							typingType = DELETE;
							editCount+=1;
						}
					}else if(after == count) {
						// Same-length changes over existing text are also prepared as a delete
						// first.
						if((typingType == ADD) || (typingType == REPLACE) || (typingType == INVALID && count > 0)) {
							endIndex = (start);
							startIndex = (start + count);
							typedText = "";
							typingType = DELETE;
							editCount+=1;
						}
					}
				}
			}
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			Log.d("", "<message onTextChanged : BEGIN " +s.length()+" status "+status);
			currentText = s.toString();
			synchronized (TypingIndicatorHandler.this) {
			// Only a length change counts as typing, so a same-length edit does not restart the
			// timeout.
			if (s.length() > 0) {
				if (s.length() != lastLength) {
					lastLength = s.length();
					if (status == 10002 || status == 10003) {
						status = 10001;
						sendStatus();
					}

					// The old task is flagged and cancelled so that its pending paused status is
					// dropped; the new task runs at once and sleeps by itself.
					if (pendingTask != null) {
						pendingTask.cancelled = true;
						pendingTask.cancel();
						pendingTask = null;
					}
					pendingTask = new TypingTimeoutTask();

					timer.schedule(pendingTask, 0);

				}
			}else{
				//Send out inactive status only when the status is not
				//set to INACTIVE
				if(status != 10003){
					if (pendingTask != null) {
						pendingTask.cancelled = true;
						pendingTask.cancel();
						pendingTask = null;
					}
					lastLength = 0;
					status = 10003;
					sendStatus();
				}
			}
			}
			if (hyperRealTime && EngageApp.supportHyperRealTimeIndicator) {
				// When the field was just emptied, the prepared delete is still sent even though
				// the status is now inactive.
				if (status == 10003 && conversation != null  && !conversation.isGroup && typingType == DELETE) {
					sendText(TypingIndicatorHandler.this);
					typingType = INVALID;
				}
				if (conversation != null  && !conversation.isGroup &&
						(status == 10002 || status == 10001))
				{
					// Gaining one character counts as an add when the old text survives or nothing
					// was removed, and otherwise as a replace of before characters. For example,
					// typing x at 4 sends a with indices 4 and 5.
					if (typingType != DELETE) {
						if (before < count) {
							if (count - before == 1) {
								if((currentText.contains(prevText) && before > 0) || before == 0  ){
									startIndex = (before + start);
									endIndex = (start + count);
									typedText = s.subSequence(startIndex, endIndex).toString();
									typingType = ADD;
									editCount+=1;

								}else{
									startIndex = (start);
									endIndex = (start + count);
									typedText = s.subSequence(startIndex, endIndex).toString();
									typingType = REPLACE;
									editCount+=1;
									replaceCount  = before;
								}
								sendText(TypingIndicatorHandler.this);
							}else{
								// Several characters inserted at once, such as a paste, are sent
								// as one add.
								startIndex = (start);
								endIndex = (start + count);
								typedText = s.subSequence(startIndex, endIndex).toString();
								typingType = ADD;
								editCount+=1;
								sendText(TypingIndicatorHandler.this);
							}
						}
					} else if(typingType == DELETE){
						// A pure insert with nothing removed overwrites the prepared delete and is
						// sent as an add.
						if ((before == 0) && (before == prevCount)) {
							startIndex = (start);
							endIndex = (start + count);
							typedText = s.subSequence(startIndex, endIndex).toString();
							typingType = ADD;
							editCount+=1;
							sendText(TypingIndicatorHandler.this);
						}else if ((prevAfter == 0) && (prevAfter == count) && pendingDelete) {
							sendText(TypingIndicatorHandler.this);
							typingType = INVALID;
							pendingDelete = false;
						}
						else if(before == prevCount && start == prevStart && ((before-count) != 1) ) {

							if(!prevText.equals(currentText)) {
								startIndex = (start);
								endIndex = (start + count);
								typedText = s.subSequence(startIndex, endIndex).toString();
								typingType = REPLACE;
								editCount+=1;
								replaceCount = before;
								sendText(TypingIndicatorHandler.this);
							}
						}
						else if(status != 10003) {
							// A one-character delete prepared earlier is sent as it is; every
							// other case is sent as a replace.
							if((prevAfter ==0) && (prevCount == 1)) {
								sendText(TypingIndicatorHandler.this);
								typingType = INVALID;
							}
							else {
								startIndex = (start);
								endIndex = (start + count);
								typedText = s.subSequence(startIndex, endIndex).toString();
								typingType = REPLACE;
								editCount+=1;
								replaceCount  = before;
								sendText(TypingIndicatorHandler.this);
							}
						}
						else if(status == 10003){
							typingType = INVALID;
						}
					}
				}
			}
		}

		@Override
		public void afterTextChanged(Editable s) {

		}
	}

		/**
		 * Must run before addTextWatcher or any timeout task: it sets the context, attaches a new
		 * watcher to this field, and stores the field and conversation that the other methods use.
		 */
		public void setTextWatcher(EditText editText, Context context, MConversation conv) {
			this.contextRef = new SoftReference<Context> (context);
			textWatcher = new TypingTextWatcher();
			editText.addTextChangedListener(textWatcher);
			this.editText = editText;
			this.conversation = conv;
		}
}
