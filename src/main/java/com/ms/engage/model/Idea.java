/*
 * Idea with creator, vote, comment, team and campaign data, built from an id and a title. merge
 * refreshes this instance from a newer copy. After the MModel merge it overwrites the idea fields
 * and passes the old and new attachment lists to Utility.optimizeAttachments before adopting the
 * new list. It keeps the current team unless the incoming team name is non-empty.
 */
package com.ms.engage.model;

import com.ms.engage.utils.Utility;

import java.util.ArrayList;

import ms.imfusion.model.MModel;

public class Idea extends MModel {

    public String creatorId;
    public String creatorName;
    public String status;
    public ArrayList attachments;
    public String description;
    public String creatorImgUrl;
    public String title;
    public int upvoteCount;
    public int downVoteCount;
    public String mobileUrl;
    public String strippedDesc;
    public String teamId;
    public String teamName;
    public String createdAt;
    public int commentCount;
    public boolean iUpvoted;
    public boolean iDownVoted;
    public String ideaCampaignId;
    public String parentCampaignName;
    public boolean isParentCampaignClose;



    /**
     * The name argument is stored as title, which getName returns.
     */
    public Idea(String id, String name)
    {
        super(id);
        attachments = new ArrayList();
        title = name;
    }

    public boolean merge(Idea idea)
    {
        super.merge(idea);
        this.title = idea.title;
        this.parentCampaignName = idea.parentCampaignName;
        this.status = idea.status;
        this.createdAt = idea.createdAt;
        this.lastActiveAt = idea.lastActiveAt;
        this.creatorName = idea.creatorName;
        this.title = idea.title;
        this.upvoteCount = idea.upvoteCount;
        this.iUpvoted = idea.iUpvoted;
        this.downVoteCount = idea.downVoteCount;
        this.iDownVoted = idea.iDownVoted;
        this.creatorImgUrl = idea.creatorImgUrl;
        this.strippedDesc = idea.strippedDesc;
        this.creatorId = idea.creatorId;
        this.mobileUrl = idea.mobileUrl;
        this.commentCount = idea.commentCount;
        description = idea.description;
        // This is called while this.attachments still holds the old list, before the line below
        // replaces it with the incoming one.
        Utility.optimizeAttachments(this.attachments, idea.attachments);
        this.attachments = idea.attachments;
        this.isParentCampaignClose = idea.isParentCampaignClose;
        this.ideaCampaignId = idea.ideaCampaignId;
        // A null or empty incoming team name keeps both the current teamId and teamName.
        if(idea.teamName != null && !idea.teamName.isEmpty()){
            this.teamId = idea.teamId;
            this.teamName = idea.teamName;
        }
        // Returns true on every call.
        return true;
    }

    @Override
    public String getName() {
        return title;
    }
}
