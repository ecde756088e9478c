/*
 * Routes one dialog button press to one of two behaviours, chosen by the action id fixed at
 * construction. Id 0 treats the target as a profile screen's more-options listener and opens a
 * map, while any other id treats it as the media gallery list and clears its filters. The target
 * is cast inside each branch, so the id and the target's type must match or a ClassCastException
 * follows.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;

public final class DialogActionClickListener2 implements android.content.DialogInterface.OnClickListener
{

    public DialogActionClickListener2(Object target, int actionId)
    {
        this.actionId = actionId;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialoginterface, int which)
    {
        switch(actionId)
        {
        default:
            MediaGalleryListActivity mediagallerylistactivity = (MediaGalleryListActivity)target;
            // Only a non-empty filter string triggers the reset and refresh; the dialog is
            // dismissed either way.
            if(!mediagallerylistactivity.defaultValues.isEmpty())
            {
                mediagallerylistactivity.defaultValues = "";
                // Without a project id the cleared filters are saved to preferences; inside a team
                // only the shared team filter in Cache is cleared.
                if(mediagallerylistactivity.projectId == null)
                    mediagallerylistactivity.preferences.edit().putString("media_gallery_filters", mediagallerylistactivity.defaultValues).commit();
                else
                    Cache.teamMediaFilter = "";
                mediagallerylistactivity.updateFilterButtonColor();
                mediagallerylistactivity.requestRefresh();
            }
            dialoginterface.dismiss();
            return;

        case 0:
            ColleagueProfileView.MoreOptionsClickListener onclicklistener = (com.ms.engage.ui.ColleagueProfileView.MoreOptionsClickListener)target;
            String addressLabel = onclicklistener.profileView.getString(R.string.hdr_work);
            // Choice 1 swaps in the dashboard title as the label, every other index keeps the work
            // label, and the index itself is passed on to pick the address.
            if(which == 1)
                addressLabel = onclicklistener.profileView.getString(R.string.dashboard_title);
            ColleagueProfileView.openMapForAddress(onclicklistener.profileView, which, addressLabel);
            dialoginterface.dismiss();
            return;
        }
    }

    public final int actionId;
    public final Object target;
}
