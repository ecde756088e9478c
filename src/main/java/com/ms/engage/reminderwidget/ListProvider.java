/*
 * Supplies the rows of the reminder widget's collection view from a copy of the list held in
 * ReminderWidgetFetchJobIntentService. The copy is taken at construction and again on each
 * onDataSetChanged, and getViewAt binds one ListItem per row. Each row gets a heading, a start
 * time, a background color and a fill-in click intent carrying the reminder's fields.
 */
package com.ms.engage.reminderwidget;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.TextUtils;
import android.widget.RemoteViews;
import android.widget.RemoteViewsService;

import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.StringUtils;

import java.util.ArrayList;

public class ListProvider implements RemoteViewsService.RemoteViewsFactory {
	private Context context = null;
	private ArrayList listItems = new ArrayList();

	public ListProvider(Context context, Intent intent) {
		this.context = context;
		intent.getIntExtra("appWidgetId", 0);
		populateListItem();
	}

	public void populateListItem() {
		if (ReminderWidgetFetchJobIntentService.listItemList != null) {
			// The list is cloned so that later changes to the shared list do not alter the count
			// or positions while rows render; ArrayList.clone is shallow, so the ListItem objects
			// themselves are still shared.
			this.listItems = (ArrayList) ReminderWidgetFetchJobIntentService.listItemList.clone();
		} else {
			this.listItems = new ArrayList();
		}
	}

	@Override
	public int getCount() {
		return this.listItems.size();
	}

	@Override
	public long getItemId(int position) {
		// The position is used as the id. hasStableIds is false because these ids stay meaningful only
		// while the list is unchanged.
		return position;
	}

	@Override
	public RemoteViews getLoadingView() {
		// Returning null lets the widget host show its default loading view.
		return null;
	}

	@Override
	public RemoteViews getViewAt(int position) {
		RemoteViews remoteViews = new RemoteViews(this.context.getPackageName(), R.layout.list_row);
		ListItem listItem = (ListItem) this.listItems.get(position);
		// The heading falls back from the short note with HTML stripped, to the source text, then
		// to the mlink, taking the first that is non-empty.
		String heading = KUtility.INSTANCE.fromHtml(listItem.reminder_short_note).toString();
		if (heading == null || TextUtils.isEmpty(heading)) {
			heading = listItem.reminder_source_text;
		}
		if (heading == null || TextUtils.isEmpty(heading)) {
			heading = listItem.reminder_mlink;
		}
		remoteViews.setTextViewText(R.id.remheading, heading);
		remoteViews.setTextViewText(R.id.remtime, listItem.reminder_starttime);
		String color = listItem.reminder_color;
		// Expand a short "#rgb" color to "#rrggbb"
		if (color.length() == 4) {
			// For example "#f80" becomes "#ff8800", with each hex digit doubled; colors of any
			// other length are passed through unchanged.
			StringBuilder sb = new StringBuilder();
			sb.append("#");
			sb.append(StringUtils.repeat(color.substring(1, 2), 2));
			sb.append(StringUtils.repeat(color.substring(2, 3), 2));
			sb.append(StringUtils.repeat(color.substring(3, 4), 2));
			color = sb.toString();
		}
		// The color must be non-null and parseable, because a null throws at length() and a
		// malformed value makes Color.parseColor throw IllegalArgumentException.
		remoteViews.setInt(R.id.rlv1, "setBackgroundColor", Color.parseColor(color));
		Intent intent = new Intent();
		intent.putExtra("com.ms.engage.REMINDER_MLINK", listItem.reminder_mlink);
		intent.putExtra("com.ms.engage.REMINDER_SHORT_NOTE", listItem.reminder_short_note);
		intent.putExtra("com.ms.engage.REMINDER_SOURCE_TEXT", listItem.reminder_source_text);
		intent.putExtra("com.ms.engage.REMINDER_SOURCEID", listItem.reminder_source_id);
		intent.putExtra("com.ms.engage.REMINDER_SOURCE", listItem.reminder_actual_source);
		intent.putExtra("com.ms.engage.REMINDER_SOURCE_FEED_ID", listItem.reminder_source_feed_id);
		// The system merges this fill-in intent into the collection's pending-intent template when
		// the row is tapped.
		remoteViews.setOnClickFillInIntent(R.id.reminderRow, intent);
		return remoteViews;
	}

	@Override
	public int getViewTypeCount() {
		return 1;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public void onCreate() {
	}

	@Override
	public void onDataSetChanged() {
		populateListItem();
	}

	@Override
	public void onDestroy() {
	}
}
