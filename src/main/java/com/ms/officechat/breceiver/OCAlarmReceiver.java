/*
 * On each alarm, posts a summary of unread conversations. This happens only when push
 * notifications are enabled in the settings preferences and at least one of the one-to-one and
 * team chat settings is on; all three settings default to true. The count is the static
 * MAConversationCache.convUnreadCount, read after ConversationCache.getInstance(), and nothing is
 * posted when it is zero or less. A tap opens OCNewHomeScreen with the count, and an intent for
 * NotificationReceiver is handed to OCUtility.createNotification alongside it.
 */
package com.ms.officechat.breceiver;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.breceiver.MangoAlarmReceiver;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.officechat.cache.ConversationCache;
import com.ms.officechat.ui.OCNewHomeScreen;
import com.ms.officechat.util.OCUtility;

public class OCAlarmReceiver extends MangoAlarmReceiver {
	@Override
	public void onReceive(Context context, Intent intent) {
		if (context != null) {
			SharedPreferences prefs = context.getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE);
			if (prefs.getBoolean("push_notification_pref", true)) {

				boolean oneOnOneNotification = 	 prefs.getBoolean("one_o_one_val_pref",true);
				boolean teamChatNotification = prefs.getBoolean("team_chats_val_pref",true);

				if(oneOnOneNotification || teamChatNotification) {
					ConversationCache.getInstance();
					if (MAConversationCache.convUnreadCount > 0) {
						Intent receiverIntent = new Intent(context, NotificationReceiver.class);
						Intent homeScreenIntent = new Intent(context, OCNewHomeScreen.class);
						homeScreenIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
						ConversationCache.getInstance();
						homeScreenIntent.putExtra("unread_count", MAConversationCache.convUnreadCount);
						homeScreenIntent.putExtra("FROM_NOTIFICATION", true);
						// unique action keeps each PendingIntent distinct
						homeScreenIntent.setAction(System.currentTimeMillis()+"");
						PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, homeScreenIntent, KUtility.INSTANCE.getPendingIntentFlag());
						String text;
						ConversationCache.getInstance();
						// Chooses singular or plural wording: a count of 1 gives "You have 1
						// unread conversation.", and a count of 3 gives "You have 3 unread
						// conversations.".
						if (MAConversationCache.convUnreadCount > 1) {
							ConversationCache.getInstance();
							text = "You have " + MAConversationCache.convUnreadCount + " unread conversations.";
						} else {
							ConversationCache.getInstance();
							text = "You have " + MAConversationCache.convUnreadCount + " unread conversation.";
						}
						OCUtility.createNotification(context, text, pendingIntent, receiverIntent, false);
					}
				}
			}
		}
	}

}
