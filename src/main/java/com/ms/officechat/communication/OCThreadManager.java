package com.ms.officechat.communication;

import com.ms.engage.communication.ThreadManager;
import com.ms.engage.communication.ThreadTask;

public class OCThreadManager extends ThreadManager {

    /**
     * Package-private, so instances come from getInstance within this package.
     */
    OCThreadManager() {
        super();
    }

    /**
     * Method to get instance of {@link ThreadManager}
     * @return the shared {@link ThreadManager} instance
     */
    public static ThreadManager getInstance() {
        // Creates the shared manager on first call, storing it in the base class field.
        if (sInstance == null)
            sInstance = new OCThreadManager();

        return sInstance;
    }

    @Override
    protected ThreadTask getThreadTaskInstance() {
        // Every task this manager creates is an OCThreadTask.
        return new OCThreadTask();
    }
}
