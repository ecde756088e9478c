package com.ms.engage.model;

/**
 * A module (feature) of a team, whether the domain allows it and whether the team turned it on.
 */
public class TeamModule {

	public String moduleKey;
	public String title;
	public String description;
	public boolean enabledAtDomainLevel;
	public boolean enabledAtTeamLevel;

	public TeamModule(String moduleKey, String title, String description, boolean enabledAtDomainLevel, boolean enabledAtTeamLevel) {
		this.moduleKey = moduleKey;
		this.title = title;
		this.description = description;
		this.enabledAtDomainLevel = enabledAtDomainLevel;
		this.enabledAtTeamLevel = enabledAtTeamLevel;
	}
}
