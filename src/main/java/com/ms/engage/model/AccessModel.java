package com.ms.engage.model;

import ms.imfusion.model.MModel;

/**
 * One entry of a document's access history: who (accessStr) did what (accessType) and when
 * (accessTime, in milliseconds as text).
 */
public class AccessModel extends MModel {

	public String accessStr;
	public String accessTime;
	public String accessType;

	public AccessModel(String id, String accessStr, String accessTime, String accessType) {
		super(id);
		this.accessStr = accessStr;
		this.accessTime = accessTime;
		this.accessType = accessType;
	}

	@Override
	public String getName() {
		return accessStr;
	}
}
