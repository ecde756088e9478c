package com.ms.engage.model;

import ms.imfusion.model.MModel;

/**
 * The permission a user or a team has on a document. For a team the role is given per kind of
 * member (admin, network, guest, non-member).
 */
public class DocumentRole extends MModel {

	public String name;
	public String roleValue;
	public boolean isTeam;
	public String adminValue;
	public String networkValue;
	public String guestValue;
	public String nonValue;

	public DocumentRole(String id, String name, String roleValue, boolean isTeam) {
		super(id);
		this.name = name;
		this.roleValue = roleValue;
		this.isTeam = isTeam;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getRoleValue() {
		return roleValue;
	}
}
