/*
 * Holds the display values of one award entry, its core values and the Feed it came from. The
 * constructor routes every field except feed through its setter. Each getter returns the stored
 * reference unchanged.
 */
package com.ms.engage.model;

import androidx.annotation.NonNull;

import com.ms.engage.Cache.Feed;

import java.util.ArrayList;

public class AwardListViewModel
{
    /**
     * Public and assigned directly, unlike the other fields, which are reached through their
     * accessors.
     */
    public Feed feed;
    @NonNull private String awardBy;
    @NonNull private String awardCreatedAt;
    @NonNull private String awardImageURL;
    @NonNull private String awardMlink;
    @NonNull private String awardTitle;
    @NonNull private String gamificationPoints;
    private String rewardPoints;
    /**
     * Raw list with no element type fixed here, so readers must cast what they take out.
     */
    private ArrayList coreValues;

    /**
     * The argument order differs from the field order: title, giver, image URL, gamification
     * points, creation date, link, core values, reward points, feed.
     */
    public AwardListViewModel(@NonNull String awardTitle, @NonNull String awardBy, @NonNull String awardImageURL, @NonNull String gamificationPoints, @NonNull String awardCreatedAt, @NonNull String awardMlink, ArrayList coreValues, @NonNull String rewardPoints, Feed feed) {
        setAwardTitle(awardTitle);
        setAwardBy(awardBy);
        setAwardImageURL(awardImageURL);
        setGamificationPoints(gamificationPoints);
        setAwardCreatedAt(awardCreatedAt);
        setAwardMlink(awardMlink);
        setCoreValues(coreValues);
        setRewardPoints(rewardPoints);
        this.feed = feed;
    }

    @NonNull
    public String getAwardBy() {
        return this.awardBy;
    }

    @NonNull
    public String getAwardCreatedAt() {
        return this.awardCreatedAt;
    }

    @NonNull
    public String getAwardImageURL() {
        return this.awardImageURL;
    }

    @NonNull
    public String getAwardMlink() {
        return this.awardMlink;
    }

    @NonNull
    public String getAwardTitle() {
        return this.awardTitle;
    }

    /**
     * Returns the same list instance that was passed in, so changes made through either reference
     * show up in both.
     */
    public ArrayList getCoreValues() {
        return this.coreValues;
    }

    @NonNull
    public String getGamificationPoints() {
        return this.gamificationPoints;
    }

    public String getRewardPoints() {
        return this.rewardPoints;
    }

    public void setAwardBy(@NonNull String awardBy) {
        this.awardBy = awardBy;
    }

    public void setAwardCreatedAt(@NonNull String awardCreatedAt) {
        this.awardCreatedAt = awardCreatedAt;
    }

    public void setAwardImageURL(@NonNull String awardImageURL) {
        this.awardImageURL = awardImageURL;
    }

    public void setAwardMlink(@NonNull String awardMlink) {
        this.awardMlink = awardMlink;
    }

    public void setAwardTitle(@NonNull String awardTitle) {
        this.awardTitle = awardTitle;
    }

    public void setCoreValues(ArrayList coreValues) {
        this.coreValues = coreValues;
    }

    public void setGamificationPoints(@NonNull String gamificationPoints) {
        this.gamificationPoints = gamificationPoints;
    }

    public void setRewardPoints(String rewardPoints) {
        this.rewardPoints = rewardPoints;
    }
}
