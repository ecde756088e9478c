/*
 * Creates the shared colleague cache as this subclass on the first getInstance call, while
 * _instance is still null.
 */
package com.ms.officechat.cache;

import com.ms.engage.Cache.MAColleaguesCache;

public class ColleaguesCache extends MAColleaguesCache {

    public static final String TAG = "ColleaguesCache";

    public static MAColleaguesCache getInstance() {
        if (_instance == null)
            _instance = new ColleaguesCache();

        return _instance;
    }
}
