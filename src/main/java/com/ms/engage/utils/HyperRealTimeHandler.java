/*
 * Watches an EditText and turns each edit into an add or delete record of five strings: type "a"
 * or "d", revision, the changed text and two indexes. setTextWatcher attaches the watcher and
 * stores the conversation and a soft reference to the context. beforeTextChanged reports text
 * about to be removed and onTextChanged reports text just inserted; both share the changeType flag
 * so that one edit is not counted twice. Each record is placed in the public data field and passed
 * to sendChanges, which logs it. resetAttributes restores the starting values.
 */
package com.ms.engage.utils;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Engage;

import java.lang.ref.SoftReference;

import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

public class HyperRealTimeHandler {

	private String changeType = "";
	/**
	 * Incremented before each record is built, so the first record carries revision 0.
	 */
	private int revision = -1;
	private String changeSet = "";
	private int fromIndex = -1, toIndex = -1;
	private MConversation conversation;
	private SoftReference contextRef;
	
	private TextWatcher textWatcher = new TextWatcher() {

		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// A deletion was already reported in beforeTextChanged, so this callback for the same
			// edit only clears the flag, unless text of the same length replaced the deleted text.
			if (changeType.equals("d") && before != count) {
				changeType = "";
			} else {
				if (before < count || (before == count && count > 0)) {
					if (count - before == 1) {
						// Example: typing "x" at index 3 gives start 3, before 0 and count 1, so
						// fromIndex is 3, toIndex is 4 and changeSet is "x". When two characters
						// replace one, only the extra last character is taken.
						fromIndex = before + start;
						toIndex = start + count;
						changeSet = s.subSequence(fromIndex, toIndex).toString();
						changeType = "a";
						revision++;
						Log.wtf("onTextChanged Single", "type: "+changeType+" rev: "+revision+" changeset: "+changeSet+" from: "+fromIndex+" to: "+toIndex);
						data = new String[] { changeType, String.valueOf(revision), changeSet, String.valueOf(fromIndex), String.valueOf(toIndex) };
						sendChanges();
					} else {
						// Pasting or replacing several characters reports the whole new span, from
						// start to start + count.
						fromIndex = start;
						toIndex = start + count;
						changeSet = s.subSequence(fromIndex, toIndex).toString();
						changeType = "a";
						revision++;
						Log.wtf("onTextChanged Bulk", "type: "+changeType+" rev: "+revision+" changeset: "+changeSet+" from: "+fromIndex+" to: "+toIndex);
						data = new String[] { changeType, String.valueOf(revision), changeSet, String.valueOf(fromIndex), String.valueOf(toIndex) };
						sendChanges();
					}
				}
			}
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {

			// Only edits that shrink the text or replace it with the same length count as
			// deletions; edits that grow it are reported in onTextChanged.
			if(after < count || (after == count && count > 0)){
				Log.wtf("beforeTextChanged", "count: " + count);
				if (count - after == 1) {
					// Here toIndex is the lower bound and fromIndex the upper one. Example:
					// deleting "o" at index 4 gives start 4, count 1 and after 0, so toIndex is 4,
					// fromIndex is 5 and changeSet is "o".
					toIndex = after + start;
					fromIndex = start + count;
					changeSet = s.subSequence(toIndex, fromIndex).toString();
					changeType = "d";
					revision++;
					Log.wtf("beforeTextChanged Single", "type: "+changeType+" rev: "+revision+" changeset: "+changeSet+" from: "+fromIndex+" to: "+toIndex);
					data = new String[] { changeType, String.valueOf(revision), changeSet, String.valueOf(fromIndex), String.valueOf(toIndex) };
					sendChanges();
				} else {

					// A bulk deletion is skipped while changeType is still "d" from a deletion
					// that onTextChanged has not yet cleared.
					if (!changeType.equals("d")) {
						toIndex = start;
						fromIndex = start + count;
						changeSet = s.subSequence(toIndex, fromIndex).toString();
						changeType = "d";
						revision++;
						Log.wtf("beforeTextChanged Bulk", "type: "+changeType+" rev: "+revision+" changeset: "+changeSet+" from: "+fromIndex+" to: "+toIndex);
						data = new String[] { changeType, String.valueOf(revision), changeSet, String.valueOf(fromIndex), String.valueOf(toIndex) };
						sendChanges();
					}
				}
			}


		}

		@Override
		public void afterTextChanged(Editable s) {
		}
	};
	
	/**
	 * Holds the latest record as type, revision, changeSet, fromIndex and toIndex, in that order;
	 * null until the first reported edit.
	 */
	public String data[];
	
	 void sendChanges() {
		if (data != null && data.length > 0) {
			int index = -1;
			for (String val : data) {
				Log.wtf("MainActivity", "data at " + (++index) + " is " + val);
			}
		}

		if (conversation != null) {
			if (!Utility.isAirplaneMode((Context) contextRef.get())) {
				Utility.isNetworkAvailable((Context) contextRef.get());
			}
			EngageMMessage toSend = new EngageMMessage(Engage.felixId, "", new byte[] {}, (byte) 3, (byte) 1, System.currentTimeMillis(), Engage.myFullName);
			String sessionId = Engage.sessionId;
			String id = ((MModel) conversation).id;
			String felixId = Engage.felixId;
			String myFullName = Engage.myFullName;
		}
	}

	public void resetAttributes() {

		changeType = "";
		revision = -1;
		changeSet = "";
		fromIndex = -1;
		toIndex = -1;
	}

	public void setTextWatcher(EditText text, Context context, MConversation conversation) {
		text.addTextChangedListener(textWatcher);
		// Only a soft reference to the context is kept; sendChanges reads it when a conversation
		// is set.
		contextRef = new SoftReference(context);
		this.conversation = conversation;
	}
}
