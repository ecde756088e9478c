/*
 * Sends a dialog button click to one of two static screen handlers, chosen by the kind given at
 * construction.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

import com.ms.engage.Cache.Comment;

public final class DialogClickDispatcher2 implements DialogInterface.OnClickListener{

    public final Object owner;
    public final Object data;
    public final int kind;

    public DialogClickDispatcher2(EngageBaseActivity baseActivity, Object data, int kind) {
        this.kind = kind;
        owner = baseActivity;
        this.data = data;
    }

    public final void onClick(DialogInterface dialog, int which){
        switch (kind) {
            case 0:{
                FeedDetailsView.onFeedOptionDialogClick((FeedDetailsView)owner, dialog, which);
                break;
            }
            // Kind 0 treats owner as a FeedDetailsView. Any other kind treats owner as a
            // ShareScreen and data as a String array, so both must have those runtime types.
            default:{
                ShareScreen.onAudienceSelected((ShareScreen) owner, (String[]) data, dialog, which);
                break;
            }
        }
    }
}
