/*
 * Extends MSGridModel with what a grid entry needs for placement, hierarchy and launch: ordering
 * numbers, ids for itself and its parent, child models, resource ids and an optional Bundle of
 * intent extras. Every constructor sets the same defaults: -1 for index, sequence and subSequence,
 * "-1" for both ids, 0 for isShortcut, no children and an empty child list.
 */
package ms.imfusion.model;

import android.os.Bundle;

import java.util.ArrayList;

public class BaseGridModel extends MSGridModel {
	
	public int sequence;
	public int index;
	public int subSequence;
	public int screenNumber;
	public int isShortcut;
	public int type;
	public int level;
	public boolean isOldFont;
	public String modelID;
	public String modelParentID;
	public boolean hasChild;
	public ArrayList childGridModels;
	public int displayNameResID;
	public int iconResourceId;
	public int updateIconResourceId;
	public Bundle intentData;
	public int action;
	public int extraIntentInfo;
	
	public BaseGridModel(String displayName) {
		super(displayName);
		this.index = -1;
		this.isShortcut = 0;
		this.isOldFont = false;
		this.modelID = "-1";
		this.modelParentID = "-1";
		this.hasChild = false;
		this.sequence = -1;
		this.subSequence = -1;
		this.childGridModels = new ArrayList();
	}
	
	public BaseGridModel(String gridName, int resourceId, Class activityClass) {
		super(gridName, resourceId, activityClass);
		this.index = -1;
		this.isShortcut = 0;
		this.isOldFont = false;
		this.modelID = "-1";
		this.modelParentID = "-1";
		this.hasChild = false;
		this.sequence = -1;
		this.subSequence = -1;
		this.childGridModels = new ArrayList();
	}
	
	/**
	 * The only constructor that sets intentData; the other two leave it null.
	 */
	public BaseGridModel(String gridName, int resourceId, Class activityClass, Bundle intentData) {
		super(gridName, resourceId, activityClass);
		this.index = -1;
		this.isShortcut = 0;
		this.isOldFont = false;
		this.modelID = "-1";
		this.modelParentID = "-1";
		this.hasChild = false;
		this.sequence = -1;
		this.subSequence = -1;
		this.childGridModels = new ArrayList();
		this.intentData = intentData;
	}
}
