/*
 * One sub-field of a file form, with its options, type, required flag, and the user's chosen value
 * or options.
 */
package com.ms.engage.model;

import java.util.ArrayList;
import java.util.List;

public class FileSubfieldModel
{
	public String id;
	public String name;
	public String userSelectedValue;
	public ArrayList options;
	public String type;
	public boolean required;
	public List userSelectedOptions = new ArrayList();

	public FileSubfieldModel(String id, String name, String userSelectedValue, ArrayList options, String type, boolean required)
	{
		this.id = id;
		this.name = name;
		this.userSelectedValue = userSelectedValue;
		this.options = options;
		this.type = type;
		this.required = required;
	}

	/**
	 * The scalar fields and the options list reference are shared with the source.
	 * userSelectedOptions is this object's own list refilled with the source's entries, so edits
	 * to the selection do not reach the original.
	 */
	public FileSubfieldModel(FileSubfieldModel model)
	{
		this.id = model.id;
		this.name = model.name;
		this.userSelectedValue = model.userSelectedValue;
		this.options = model.options;
		this.type = model.type;
		this.required = model.required;
		this.userSelectedOptions.clear();
		this.userSelectedOptions.addAll(model.userSelectedOptions);
	}
}
