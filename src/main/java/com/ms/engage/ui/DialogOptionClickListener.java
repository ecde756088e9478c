/*
 * Handles a dialog click by type code. Type 0 sends an SMS through the colleague profile view for
 * the picked index, and any other type applies the media gallery filter choices held by the
 * activity; both paths then dismiss the dialog.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.text.TextUtils;

import com.ms.engage.Cache.Cache;

public final class DialogOptionClickListener implements android.content.DialogInterface.OnClickListener {
    public final int type;
    public final Object target;

    public DialogOptionClickListener(Object target, int type) {
        this.type = type;
        this.target = target;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        switch (type) {
            case 0: {
                ColleagueProfileView.sendSmsToPhone(((ColleagueProfileView.MoreOptionsClickListener) target).profileView, which);
                dialog.dismiss();
                break;
            }
            default: {
                MediaGalleryListActivity activity = ((MediaGalleryListActivity) target);
                // Joins the selected indices into a comma list, so indices 0 and 2 give "0,2".
                // Nothing is saved or refreshed when this equals the current defaultValues.
                String filter = TextUtils.join(",", activity.selectedFilterIndices);
                if (!filter.equals(activity.defaultValues)) {
                    activity.defaultValues = filter;
                    // Without a project the choice persists in shared preferences; with one it is
                    // kept only in the in-memory team filter.
                    if (activity.projectId == null) {
                        activity.preferences.edit().putString("media_gallery_filters", activity.defaultValues).commit();
                    } else {
                        Cache.teamMediaFilter = filter;
                    }
                    activity.updateFilterButtonColor();
                    activity.requestRefresh();
                }
                dialog.dismiss();
                break;
            }
        }
    }
}
