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

	/** In the order its callers pass (TaskCache.cacheAdvancedTask, AdvancedTaskDetails.createLocalTask, through AdvancedTask). */
	public Task(String id, boolean isPrivate, boolean isProject, int priority, String status, String assigneeId, String notes,
				String date, String title, String assignerId) {
		super(id);
		this.isPrivate = isPrivate;
		this.isProject = isProject;
		this.priority = priority;
		this.status = status;
		this.assigneeId = assigneeId;
		this.notes = notes;
		this.date = date;
		this.title = title;
		this.assignerId = assignerId;
	}

	@Override
	public String getName() {
		return title;
	}
}
