/*
 * Timer task that expires typing indicators. On each run it walks both the regular and the
 * important conversation lists of MAConversationCache. In each conversation's typingTable it drops
 * every indicator whose updateAt is at least 44000 ms old, and passes that user id to
 * Cache.typingTimeoutListener when one is set.
 */
package com.ms.engage.processor;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MAConversationCache;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.TimerTask;

import ms.imfusion.model.MConversation;
import ms.imfusion.model.MTypingIndicator;

public class TypingTimeoutProcessor extends TimerTask{
    @Override
    public void run() {
        for (int i=0 ; i< MAConversationCache.getInstance().convList.size(); i++)
        {
            MConversation conv = (MConversation) MAConversationCache.getInstance().convList.get(i);
            // Null conversations and conversations without a typing table are skipped.
            if (conv == null || conv.typingTable == null)
            {
                continue;
            }

            Hashtable<String, MTypingIndicator> typingIndicators = conv.typingTable;
            Enumeration<String> typinghash = typingIndicators.keys();
            while(typinghash.hasMoreElements())
            {
                String userId = typinghash.nextElement();
                MTypingIndicator indicator = typingIndicators.get(userId);
                if (indicator != null)
                {
                    // Example: an indicator updated 43999 ms ago survives this run, while one
                    // updated 44000 ms ago is removed; updateAt must use the same millisecond
                    // clock as System.currentTimeMillis.
                    if ((System.currentTimeMillis() - indicator.updateAt >= 44000))
                    {
                        typingIndicators.remove(userId);
                        if (Cache.typingTimeoutListener != null)
                        {
                            // The listener receives only the user id, not the conversation the
                            // indicator belonged to.
                            Cache.typingTimeoutListener.typingTimedOut(userId);
                        }
                    }
                }
            }
        }
        // The same expiry pass runs over the important-conversation list.
        for (int i=0 ; i< MAConversationCache.getInstance().importnatConvList.size(); i++) {

            MConversation conv = (MConversation) MAConversationCache.getInstance().importnatConvList.get(i);
            if (conv == null || conv.typingTable == null)
            {
                continue;
            }
            Hashtable<String, MTypingIndicator> typingIndicators = conv.typingTable;
            Enumeration<String> typinghash = typingIndicators.keys();
            while(typinghash.hasMoreElements())
            {
                String userId = typinghash.nextElement();
                MTypingIndicator indicator = typingIndicators.get(userId);
                if (indicator != null) {
                    if ((System.currentTimeMillis() - indicator.updateAt >= 44000)) {
                        typingIndicators.remove(userId);
                        if (Cache.typingTimeoutListener != null) {
                            Cache.typingTimeoutListener.typingTimedOut(userId);
                        }
                    }
                }
            }
        }
    }
}
