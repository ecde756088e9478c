package com.ms.officechat.cache;

import com.ms.engage.Cache.MATeamsCache;

/**
 * Class that acts as a cache for all the teams.
 *
 */
public class TeamsCache extends com.ms.engage.Cache.MATeamsCache {

    public static final String TAG = "TeamsCache";

    /**
     * Creates the shared instance on first call and returns it afterwards.
     */
    public static MATeamsCache getInstance() {
        if (_instance == null)
            _instance = new TeamsCache();

        return _instance;
    }
}
