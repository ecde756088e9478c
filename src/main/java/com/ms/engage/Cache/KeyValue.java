/*
 * Holds one key and value together with form-field metadata such as label, type, options, flags
 * and nested sub-field lists. toString returns the value, so a KeyValue shows as its value
 * wherever its string form is used.
 */
package com.ms.engage.Cache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;

public class KeyValue  {
	
	public KeyValue(String key,String value) {
		this.key = key;
		this.value = value;
		this.type = "";
		this.options = "";
	}
	
	public String getKey(){
		return this.key;
	}
	
	/**
	 * Returns value as is, so a null value gives null rather than text.
	 */
	public String toString(){
		return this.value;
	}
	public String key;
	public String label = "";
	public String value;
	public String type = "";
	public String options = "";
	public boolean mandatory;
	public boolean editable = true;
	public ArrayList subFields = new ArrayList();
	public String man_id;
	public boolean showField;
	public boolean isShowYear = true;
	public ArrayList subFieldsList  = new ArrayList();
	/**
	 * Keeps the caller's subFields list itself, not a copy, and a null argument replaces the empty
	 * default with null.
	 */
	public KeyValue(String key, String label, String value,
			boolean mandatory, String type, boolean editable,String options, ArrayList subFields) {
		super();
		this.key = key;
		this.label = label;
		this.value = value;
		this.mandatory = mandatory;
		this.type = type;
		this.editable = editable;
		this.options = options;
		this.subFields = subFields;
	}

	public KeyValue(String key, String label, String value) {
		super();
		this.key = key;
		this.label = label;
		this.value = value;
		this.type = "";
		this.options = "";
	}
	public boolean isPrivate;
	public int sequence;
	public boolean isOptionArray;
	public int charLimit;
	public boolean isAllowFreeFlowing;
	public boolean isValueList;
	public HashMap optionsModel = new HashMap();
	public String infoText;
	public ArrayList valueList = new ArrayList();
	public boolean visibilityEnabled;
	public LinkedHashMap optionsList = new LinkedHashMap();
	public boolean isEducation;
	public ArrayList attachments = new ArrayList();
	public ArrayList backupFieldList = new ArrayList();
	public boolean isAddress;
	public boolean isExperiance;
}
