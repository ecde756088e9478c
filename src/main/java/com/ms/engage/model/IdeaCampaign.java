package com.ms.engage.model;

import java.util.ArrayList;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.model.MModel;

/**
 * An idea campaign: a call for ideas, open between startDate and endDate, with the ideas sent
 * to it.
 */
public class IdeaCampaign extends MModel {

	public String title;
	public String status;
	public String strippedDesc;
	public String creatorId;
	public String creatorName;
	public String creatorImgUrl;
	public String teamId;
	public String teamName;
	public String createdAt;
	public String startDate;
	public String endDate;
	public String assocFeedID;
	public int ideasCount;
	public int commentCount;
	public ArrayList attachments;
	public MModelVector ideas;

	/**
	 * The name argument is stored as title, which is also what getName returns.
	 */
	public IdeaCampaign(String id, String name) {
		super(id);
		title = name;
		attachments = new ArrayList();
		ideas = new MModelVector();
	}

	@Override
	public String getName() {
		return title;
	}

	/**
	 * Copies the incoming campaign's fields; its ideas replace these only when it has any.
	 * Always returns true.
	 */
	public boolean merge(IdeaCampaign campaign) {
		super.merge(campaign);
		title = campaign.title;
		status = campaign.status;
		strippedDesc = campaign.strippedDesc;
		creatorId = campaign.creatorId;
		creatorName = campaign.creatorName;
		creatorImgUrl = campaign.creatorImgUrl;
		teamId = campaign.teamId;
		teamName = campaign.teamName;
		createdAt = campaign.createdAt;
		startDate = campaign.startDate;
		endDate = campaign.endDate;
		assocFeedID = campaign.assocFeedID;
		ideasCount = campaign.ideasCount;
		commentCount = campaign.commentCount;
		lastActiveAt = campaign.lastActiveAt;
		if (campaign.attachments != null)
			attachments = campaign.attachments;
		if (campaign.ideas != null && !campaign.ideas.isEmpty())
			ideas = campaign.ideas;
		return true;
	}
}
