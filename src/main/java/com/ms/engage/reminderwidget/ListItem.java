package com.ms.engage.reminderwidget;

/** One reminder row of the widget, as fetched from the server. */
public class ListItem {
    public String reminder_id;
    public String reminder_short_note;
    public String reminder_source_text;
    public String reminder_source;
    public String reminder_actual_source;
    public String reminder_source_id;
    public String reminder_source_feed_id;
    public String reminder_starttime;
    public String reminder_iconURL;
    public String reminder_color;
    public String reminder_mlink;
}
