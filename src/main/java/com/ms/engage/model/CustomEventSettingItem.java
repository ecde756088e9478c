package com.ms.engage.model;

import ms.imfusion.model.MModel;

/**
 * A custom calendar event type of the domain; category "U" marks a user-defined one.
 */
public class CustomEventSettingItem extends MModel {

	public String name;
	public String eventCategory;

	public CustomEventSettingItem(String id, String name, String eventCategory) {
		super(id);
		this.name = name;
		this.eventCategory = eventCategory;
	}

	public String getID() {
		return id;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getEventCategory() {
		return eventCategory;
	}
}
