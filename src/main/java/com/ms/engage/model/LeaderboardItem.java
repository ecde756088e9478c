package com.ms.engage.model;

import ms.imfusion.model.MModel;

/**
 * One row of a leaderboard: a user or a team ("user" / "team"), its rank, picture and awards.
 */
public class LeaderboardItem extends MModel {

	public String name;
	public String rank;
	public String type;
	public String image;
	public String awardCount;

	public LeaderboardItem(String id, String name, String type) {
		super(id);
		this.name = name;
		this.type = type;
	}

	@Override
	public String getName() {
		return name;
	}

	public String getType() {
		return type;
	}

	public String getImage() {
		return image;
	}

	public String getAwardCount() {
		return awardCount;
	}
}
