/*
 * Holds one node of the event filter tree: its id, display name and parent id, the selection mode
 * used when its children are listed, and its child nodes.
 */
package com.ms.engage.reactactivity;

import java.util.ArrayList;

public class EventFilterCategory {

	private boolean checked = false;
	public String id;
	public String name;
	public String parentID;
	public int selectionMode = EventChooserViewItemCheckboxBaseAdapter.SINGLE_CHOICE;
	public ArrayList childrenList = new ArrayList();

	public EventFilterCategory() {
	}

	public String getItemID() {
		return this.id;
	}

	public String getItemText() {
		return this.name;
	}

	public String getName() {
		return name;
	}

	public boolean isChecked() {
		return this.checked;
	}

	public void setChecked(boolean checked) {
		this.checked = checked;
	}

	public void setItemID(String id) {
		this.id = id;
	}

	public void setItemText(String name) {
		this.name = name;
	}

	/**
	 * Stores the given list object itself as the children, so it is shared with the caller.
	 */
	public EventFilterCategory(String id, String name, ArrayList subcat) {
		this.id = id;
		this.name = name;
		this.childrenList = subcat;
	}
}
