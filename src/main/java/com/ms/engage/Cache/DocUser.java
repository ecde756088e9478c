/*
 * Models an EngageUser whose role is "3" after either constructor; the copy constructor merges the
 * given user first.
 */
package com.ms.engage.Cache;

public class DocUser extends EngageUser{
	public String role = "3";

	public DocUser(final String id,final String name) {
		super(id, name);
		role = "3";
	}
	
	public DocUser(EngageUser tempUser) {
		super(tempUser.id,tempUser.name);
		this.merge(tempUser);
		role = "3";
	}
}
