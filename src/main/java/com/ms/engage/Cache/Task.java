package com.ms.engage.Cache;

import ms.imfusion.model.MModel;

/**
 * A task: who assigned it to whom, its title, notes, due date, status and priority.
 */
public class Task extends MModel {
	public String assigneeId;
	public String assigneeName;
	public String assignerId;
	public String assignerName;
	public boolean isDelegated;
	public boolean isPrivate;
	public boolean isProject;
	public int priority;
	public String title;
	public String notes;
	public String date;
	public String status;
	public String type;

	public Task(String assigneeId, boolean isDelegated, boolean isPrivate, int priority, String title, String notes,
				String date, String status, String assignerId, String type) {
		super("");
		this.assigneeId = assigneeId;
		this.isDelegated = isDelegated;
		this.isPrivate = isPrivate;
		this.priority = priority;
		this.title = title;
		this.notes = notes;
		this.date = date;
		this.status = status;
		this.assignerId = assignerId;
		this.type = type;
	}

	@Override
	public String getName() {
		return title;
	}
}
