/*
 * Turns edits in a text field into numbered change records and passes each to sendChanges. The
 * TextWatcher registered by setTextWatcher compares each edit's lengths. beforeTextChanged records
 * text about to be removed as type "d", and onTextChanged records inserted text as type "a". Both
 * write the shared fields, bump one revision counter, and pack type, revision, text and two
 * indices into the public data array before calling sendChanges. A "d" mark set in
 * beforeTextChanged tells the following onTextChanged call for the same edit whether to stay
 * silent.
 */
package com.ms.officechat.util;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.widget.EditText;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Engage;
import com.ms.engage.utils.Utility;

import java.lang.ref.SoftReference;

import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

/**
 * Class to handle realtime edit changes of a conversation's text field
 */
public class HyperRealTimeHandler
{
    /**
     * Held softly so the handler does not keep the context alive; it is read back in sendChanges.
     */
    private SoftReference contextRef;

    /**
     * Holds the last change recorded, as strings in the order type, revision, text, fromIndex,
     * toIndex; it is replaced on every record and never cleared.
     */
    public String[] data;

    private MConversation conversation;

    private String changeType = "";
    /**
     * Starts at -1 and is incremented before each record, so the first change carries revision 0.
     */
    private int revision = -1;
    private String changeText = "";
    /**
     * For deletions fromIndex is the end of the removed span and toIndex its start; for additions
     * the order is reversed.
     */
    private int fromIndex = -1;
    private int toIndex = -1;

    /**
     * Restores the initial values so the next change is numbered 0 again and no deletion mark
     * remains; data is left as it was.
     */
    public void resetAttributes()
    {
        changeType = "";
        revision = -1;
        changeText = "";
        fromIndex = -1;
        toIndex = -1;
    }

    /**
     * Must run before the user edits, since sendChanges reads the context and conversation stored
     * here; calling it for several fields shares one watcher and one revision counter among them.
     */
    public void setTextWatcher(EditText editText, Context context, MConversation conversation)
    {
        editText.addTextChangedListener(textWatcher);
        contextRef = new SoftReference(context);
        this.conversation = conversation;
    }

    private TextWatcher textWatcher = new TextWatcher()
    {
        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after)
        {
            // Only edits that shrink the text or replace it with the same length are handled
            // here.
            if (after < count || (after == count && count > 0))
            {
                Log.wtf("beforeTextChanged", "count: " + count);

                // Deleting the character at 4 gives start 4, count 1, after 0, so toIndex is 4,
                // fromIndex is 5 and the text is s[4,5).
                if (count - after == 1)
                {
                    toIndex = after + start;
                    fromIndex = start + count;

                    changeText = s.subSequence(toIndex, fromIndex).toString();
                    changeType = "d";
                    revision++;

                    Log.wtf("beforeTextChanged Single", "type: " + changeType + " rev: " + revision + " changeset: " + changeText  + " from: " + fromIndex + " to: " + toIndex);
                    data = new String[]{changeType, String.valueOf(revision), changeText, String.valueOf(fromIndex), String.valueOf(toIndex)};
                    sendChanges();
                }
                else
                {
                    // Bulk removals and same-length replacements are skipped while a deletion mark
                    // is still set; removing three characters at 2 records s[2,5) with toIndex 2
                    // and fromIndex 5.
                    if (!changeType.equals("d"))
                    {
                        toIndex = start;
                        fromIndex = start + count;

                        changeText = s.subSequence(toIndex, fromIndex).toString();
                        changeType = "d";
                        revision++;

                        Log.wtf("beforeTextChanged Bulk", "type: " + changeType + " rev: " + revision + " changeset: " + changeText  + " from: " + fromIndex + " to: " + toIndex);
                        data = new String[]{changeType, String.valueOf(revision), changeText, String.valueOf(fromIndex), String.valueOf(toIndex)};
                        sendChanges();
                    }
                }
            }
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before,
                                  int count)
        {
            // A marked deletion means this call belongs to the same edit, so it only clears the
            // mark, unless text of the same length replaced the deleted text.
            if (!changeType.equals("d") || before == count)
            {
                if (before < count || (before == count && count > 0))
                {
                    // Typing one character at 4 gives start 4, before 0, count 1, so the span is
                    // [4,5); when before is nonzero the span starts after the replaced text, so
                    // two characters typed over one at 4 record only [5,6).
                    if (count - before == 1)
                    {
                        fromIndex = before + start;
                        toIndex = start + count;
                        changeText = s.subSequence(fromIndex, toIndex).toString();
                        changeType = "a";
                        revision++;

                        Log.wtf("onTextChanged Single", "type: " + changeType + " rev: " + revision + " changeset: " + changeText  + " from: " + fromIndex + " to: " + toIndex);
                        data = new String[]{changeType, String.valueOf(revision), changeText, String.valueOf(fromIndex), String.valueOf(toIndex)};
                        sendChanges();
                    }
                    else
                    {
                        // Pasting three characters at 2, or replacing three characters with three,
                        // records s[2,5).
                        fromIndex = start;
                        toIndex = start + count;
                        changeText = s.subSequence(fromIndex, toIndex).toString();
                        changeType = "a";
                        revision++;

                        Log.wtf("onTextChanged Bulk", "type: " + changeType + " rev: " + revision + " changeset: " + changeText  + " from: " + fromIndex + " to: " + toIndex);
                        data = new String[]{changeType, String.valueOf(revision), changeText, String.valueOf(fromIndex), String.valueOf(toIndex)};
                        sendChanges();
                    }
                }
            }
            else
            {
                // Clearing the mark here lets the next beforeTextChanged record a new bulk
                // deletion.
                changeType = "";
            }
        }

        @Override
        public void afterTextChanged(Editable s)
        {

        }
    };

    /**
     * Logs each data entry with an index from 0, since i is pre-incremented from -1; when a
     * conversation is set, it then reads the context through the soft reference for the
     * airplane-mode check.
     */
    private void sendChanges()
    {
        if ( data != null && data.length > 0 )
        {
            int i = -1;
            for ( String n : data )
            {
                Log.wtf("MainActivity", "data at " + ++i + " is " + n);
            }
        }

        if ( conversation != null )
        {
            if (!Utility.isAirplaneMode((Context)contextRef.get()))
            {
                Utility.isNetworkAvailable((Context)contextRef.get());
            }
            new EngageMMessage(Engage.felixId, new StringBuilder().append(Engage.felixId).append(",").toString(), new byte[0], (byte)3, (byte) 1, System.currentTimeMillis(), Engage.myFullName);
            String sessionId = Engage.sessionId;
            String conversationId = ((MModel)conversation).id;
            String felixId = Engage.felixId;
            String myFullName = Engage.myFullName;
        }
    }
}
