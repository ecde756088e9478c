package com.ms.engage.model;

/**
 * What a mention tag in a message stands for: the id and name of a user, or of a team.
 */
public class UserMentionModel {

	public String id;
	public String mentionName;
	public boolean isTeam;

	public UserMentionModel(String id, String mentionName, boolean isTeam) {
		this.id = id;
		this.mentionName = mentionName;
		this.isTeam = isTeam;
	}
}
