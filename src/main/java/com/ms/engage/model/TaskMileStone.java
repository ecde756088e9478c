package com.ms.engage.model;

import ms.imfusion.model.MModel;

/**
 * A milestone of a team's tasks.
 */
public class TaskMileStone extends MModel {

	public String name;

	public TaskMileStone(String id, String name) {
		super(id);
		this.name = name;
	}

	@Override
	public String getName() {
		return name;
	}
}
