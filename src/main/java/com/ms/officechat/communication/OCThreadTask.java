/*
 * Thread task whose chat-render work is done by an OCChatRenderRunnable. Each construction sets
 * the shared static ThreadTask.sThreadManager to the OCThreadManager singleton.
 */
package com.ms.officechat.communication;

import android.util.Log;

import com.ms.engage.communication.ThreadTask;
import com.ms.engage.model.ChatRenderModel;
import com.ms.engage.model.ThreadModel;
import com.ms.officechat.runnable.OCChatRenderRunnable;

public class OCThreadTask extends ThreadTask {

    OCThreadTask() {
        super();
        ThreadTask.sThreadManager = OCThreadManager.getInstance();
    }

    @Override
    protected Runnable getChatRenderRunnableInstance(ThreadModel threadModel) {
        Log.d("", "OCThreadTask : getChatRenderRunnableInstance");
        // The model is cast to ChatRenderModel, so a thread model holding another type throws
        // here.
        return new OCChatRenderRunnable((ChatRenderModel) threadModel.getMModel(), this);
    }
}
