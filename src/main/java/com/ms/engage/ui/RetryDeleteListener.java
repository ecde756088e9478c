package com.ms.engage.ui;

import android.app.Dialog;
import android.view.View;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.handler.TransactionQManager;

import ms.imfusion.model.MModel;

/**
 * "Delete" of the retry dialog of a message that failed to send: the message never reached the
 * server, so it is removed from the conversation and the local store only.
 */
public final class RetryDeleteListener implements View.OnClickListener {
    public final MAComposeScreen screen;
    public final EngageMMessage message;
    public final Dialog dialog;
    public final int kind;

    public RetryDeleteListener(MAComposeScreen screen, EngageMMessage message, Dialog dialog, int kind) {
        this.screen = screen;
        this.message = message;
        this.dialog = dialog;
        this.kind = kind;
    }

    @Override
    public final void onClick(View view) {
        dialog.dismiss();
        if (message.mfile != null) {
            TransactionQManager.getInstance().removeMessage(message);
        }
        message.isDeleted = true;
        screen.conv.convers.remove(((MModel) message).id);
        MAConversationCache.getInstance().cleanMessageFromDB(((MModel) screen.conv).id, ((MModel) message).id);
        screen.refreshConversation();
    }
}
