/*
 * To-do entry built on MModel, carrying title, completion flags, position, due-date fields and a
 * nested Priority. Priority also serves as a list header: it holds its numeric level, display and
 * sharing attributes, and a data list of the items grouped under it. Priority equality and hash
 * use only the numeric level, so two headers with different names but the same level are equal.
 * The twelve-argument constructor chains to the six-argument one, which chains to the two-argument
 * one that creates the default Priority.
 */
package com.ms.engage.Cache;

import com.ms.engage.ui.ToDoModel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import ms.imfusion.model.MModel;

public class ToDoItem extends MModel implements ToDoModel {
    public static class Priority implements ToDoModel {
        public int priority;
        public String id;
        public String name;
        public String description , color;
        public boolean is_readonly , is_enable;
        public boolean is_restrict;
        public String shareType;
        public ArrayList shareUsersList;
        public ArrayList data;
        public static final int NORMAL = 0;
        public static final int LOW = 1;
        public static final int MEDIUM = 2;
        public static final int HIGH = 3;



        public Priority(int priority) {
        	// The 0 assignment is overwritten by the argument at the end; data starts as an empty
        	// list, so items can be grouped under a new header without a null check.
        	this.priority = 0;
        	this.is_enable = true;
        	this.shareType = "0";
        	this.data = new ArrayList();
            this.priority = priority;
        }

        @Override
        public boolean equals(Object o) {
            if (this == o) return true;
            if (o == null || getClass() != o.getClass()) return false;

            Priority priority1 = (Priority) o;

            return priority == priority1.priority;

        }

        @Override
        public int hashCode() {
            // Hashing only the level keeps the hash consistent with equals.
            return Arrays.hashCode(new Object[]{priority});
        }
    }


	public ToDoItem(String id, String title) {
		super(id);
		// Every item gets its own Priority object at level 0 (NORMAL), whose level the
		// six-argument constructor then overwrites rather than sharing a header.
		this.priority = new Priority(0);
		this.dueDateReadable = "";
		this.duedateColor = "";
		this.title = title;
	}

    public int position;

    public String title;

    public boolean isCompleted;
    public boolean underProcessing;

    public long dueDate;
    public String dueDateReadable;
    public String duedateColor;
    public int status;
    public ToDoItem.Priority priority;
    public String category;
    public boolean isClickable;
    public boolean isRestrict;
    public String activityStatus;

    public String getName() {
        return title;
    }

    @Override
    public String toString() {
        return id + " " + title + " " + isCompleted;
    }

	public ToDoItem(String id, String title, int priority, int position, long activityOn, boolean isCompleted, 
			boolean isRestrict, String category, String status, long dueDate, String dueDateReadable, String duedateColor) {
		// Chaining first sets title, priority, position, last activity and completion; the String
		// status then goes to activityStatus, not to the int status field.
		this(id, title, priority, position, activityOn, isCompleted);
		this.isRestrict = isRestrict;
		this.activityStatus = status;
		this.category = category;
		this.dueDate = dueDate;
		this.dueDateReadable = dueDateReadable;
		this.duedateColor = duedateColor;
	}
	
	public ToDoItem(String id, String title, int priority, int position, long activityOn, boolean isCompleted) {
		this(id, title);
		this.priority.priority = priority;
		this.position = position;
		try{
			new Date(activityOn);
			this.lastActiveAt = activityOn;
		}catch(Exception e){
			this.lastActiveAt = activityOn*1000;
		}
		this.isCompleted = isCompleted;
	}
}
