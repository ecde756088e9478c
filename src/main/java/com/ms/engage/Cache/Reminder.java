/*
 * Holds one reminder of the reminder widget as public text fields: id, color, source and link,
 * note and icon, date, start and end time, day of month and the feed it came from. The constructor
 * stores its fourteen values in field order as passed, with no parsing or checks.
 */
package com.ms.engage.Cache;

/**
 * One reminder shown in the reminder widget.
 */
public class Reminder {
	public String reminder_id;
	public String reminder_color;
	public String reminder_source;
	public String reminder_link;
	public String source_text;
	public String short_note;
	public String source_id;
	public String reminder_icon;
	public String reminder_date;
	public String start_time;
	public String end_time;
	public String day_of_month;
	public String source_feed_id;
	public String reminder_actual_source;
	/**
	 * name and updatedAt are not set by the constructor and stay null until assigned directly.
	 */
	public String name;
	public String updatedAt;

	/**
	 * Every parameter is a String, so a swapped pair still compiles; callers must keep this exact
	 * order.
	 */
	public Reminder(String reminder_id, String reminder_color, String reminder_source, String reminder_link, String source_text,
					String short_note, String source_id, String reminder_icon, String reminder_date, String start_time,
					String end_time, String day_of_month, String source_feed_id, String reminder_actual_source) {
		this.reminder_id = reminder_id;
		this.reminder_color = reminder_color;
		this.reminder_source = reminder_source;
		this.reminder_link = reminder_link;
		this.source_text = source_text;
		this.short_note = short_note;
		this.source_id = source_id;
		this.reminder_icon = reminder_icon;
		this.reminder_date = reminder_date;
		this.start_time = start_time;
		this.end_time = end_time;
		this.day_of_month = day_of_month;
		this.source_feed_id = source_feed_id;
		this.reminder_actual_source = reminder_actual_source;
	}
}
