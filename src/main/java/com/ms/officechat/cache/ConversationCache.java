/*
 * Specializes the shared conversation cache for this app. Team hooks read and write the static
 * master map of MATeamsCache, and the removed-label text comes from OCConstants. Colleague and
 * team detail requests go to Utility and OCUtility. getInstance installs this subclass in the
 * shared _instance slot only while that slot is empty.
 */
package com.ms.officechat.cache;

import android.content.Context;

import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.utils.Utility;
import com.ms.officechat.util.OCConstants;
import com.ms.officechat.util.OCUtility;

import ms.imfusion.model.MConversation;

public class ConversationCache extends MAConversationCache {

    /**
     * Returns the instance of ConversationCache object.
     *
     * @return the ConversationCache object
     */
    public static MAConversationCache getInstance() {
        if (_instance == null) {
            _instance = new ConversationCache();
        }

        return _instance;
    }

    @Override
    protected void addTeamConversation(MConversation conversation) {

        // The instance call makes sure the shared team cache exists as a TeamsCache before its
        // static members are used; its return value is ignored.
        TeamsCache.getInstance();
        // The conversation is cast to Project, so a team conversation must be a Project or this
        // throws.
        MATeamsCache.addTeam((Project) conversation);

    }

    @Override
    protected void addTeamToMaster(Project team) {
        TeamsCache.getInstance();
        MATeamsCache.addTeamToMaster(team);
    }

    @Override
    protected String getRemovedString(Context context) {

        // The context is unused; the same constant is returned for every call.
        return OCConstants.REMOVED_STR;
    }

    @Override
    protected MConversation getTeamConversation(String conversationId) {
        TeamsCache.getInstance();
        return (MConversation) MATeamsCache.master.get(conversationId);
    }

    @Override
    protected Project getTeamFromId(String conversationId) {
        TeamsCache.getInstance();
        return MATeamsCache.master.get(conversationId);
    }

    @Override
    protected boolean mergeTeamConversation(MConversation conversation) {
        TeamsCache.getInstance();
        boolean val = false;
        // Merges only into a team already present in master and returns false for an unknown id,
        // leaving that conversation unmerged here.
        if (MATeamsCache.master.containsKey(conversation.id)) {
            TeamsCache.getInstance();
            MATeamsCache.master.get(conversation.id).merge(conversation);
            val = true;
        }

        return val;
    }


    @Override
    protected void sendColleagueDetailsRequest(EngageUser user) {
        Utility.sendColleagueDetailsRequest(user);

    }


    @Override
    protected void sendTeamDetailsRequest(MConversation conversation, Context context) {

        OCUtility.sendTeamDetailsRequest(conversation, context);

    }
}
