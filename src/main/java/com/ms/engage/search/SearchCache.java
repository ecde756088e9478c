package com.ms.engage.search;

import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.Cache.MAColleaguesCache;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Search over what is cached: colleagues by name, mention name or e-mail, and feeds by their
 * text. Results for a query are kept until the caches are cleared.
 */
public class SearchCache {
	private static final HashMap<String, List<EngageUser>> userMatches = new HashMap<>();
	private static final HashMap<String, List<Feed>> feedMatches = new HashMap<>();

	private static boolean contains(String text, String query) {
		return text != null && text.toLowerCase().contains(query);
	}

	/**
	 * Colleagues whose name, mention name or e-mail contains the (lower-case) query, in the order
	 * of MAColleaguesCache.colleaguesList (the colleagues the app loads after log in).
	 */
	public static synchronized List<EngageUser> getDynamicUserMatch(String query) {
		String q = query == null ? "" : query.toLowerCase();
		List<EngageUser> result = new ArrayList<>();
		Object[] users = MAColleaguesCache.colleaguesList.toArray();
		for (Object o : users) {
			EngageUser user = (EngageUser) o;
			if (user != null && (q.isEmpty() || contains(user.name, q) || contains(user.userMentionName, q) || contains(user.emailId, q)))
				result.add(user);
		}
		userMatches.put(q, result);
		return result;
	}

	/**
	 * Cached feeds whose title, name or message contains the query.
	 */
	public static synchronized List<Feed> getFeedMatch(String query) {
		String q = query == null ? "" : query.toLowerCase().trim();
		List<Feed> result = new ArrayList<>();
		if (q.isEmpty())
			return result;
		for (Object o : FeedsCache.getMasterFeedsList().values()) {
			if (!(o instanceof Feed))
				continue;
			Feed feed = (Feed) o;
			if (contains(feed.title, q) || contains(feed.name, q) || contains(feed.feedMessage, q))
				result.add(feed);
		}
		feedMatches.put(q, result);
		return result;
	}

	public static synchronized void clear() {
		userMatches.clear();
		feedMatches.clear();
	}
}
