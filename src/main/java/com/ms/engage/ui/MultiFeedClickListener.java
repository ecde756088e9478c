/*
 * Click listener that routes by kind: 0 opens EditProfileScreen for one profile field, 1 forwards
 * to FeedDetailsView.onDetailsViewClick, 2 runs FeedsListRecyclerAdapter.openQuizAction for a
 * feed, and any other value runs ShareScreen.onRenameConfirmed. target and data are untyped and
 * must match the casts of the branch chosen.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.view.View;

import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.KeyValue;
import com.ms.engage.model.MangoReferences;

public final class MultiFeedClickListener implements View.OnClickListener {
    public final int kind;
    public final Object target;
    public final Object data;

    public MultiFeedClickListener(Object target, Object data, int kind) {
        this.kind = kind;
        this.target = target;
        this.data = data;
    }

    @Override
    public final void onClick(View view) {
        switch (this.kind) {
            case 0:
                EditProfileFragment editProfileFragment = (EditProfileFragment) this.target;
                KeyValue keyValueLabel = (KeyValue) this.data;
                String str = EditProfileFragment.TAG;
                // The key comes from the host activity's profile data, and subkey and mandatory
                // come from the clicked field's KeyValue. The fragment must be attached to an
                // EditProfileScreen, or these casts throw.
                Intent intent = new Intent(editProfileFragment.getActivity(), EditProfileScreen.class);
                intent.putExtra("key", ((EditProfileScreen) editProfileFragment.getActivity()).profileData.key);
                intent.putExtra("subkey", keyValueLabel.key);
                intent.putExtra("mandatory", keyValueLabel.mandatory);
                ((EditProfileScreen) editProfileFragment.getActivity()).isActivityPerformed = true;
                // Started from the fragment, so the result comes back to the fragment's
                // onActivityResult under request code 1515.
                editProfileFragment.startActivityForResult(intent, 1515);
                return;
            case 1:
                FeedDetailsView.onDetailsViewClick((FeedDetailsView) this.target, view);
                return;
            case 2:
                FeedsListRecyclerAdapter.openQuizAction((FeedsListRecyclerAdapter) this.target, (Feed) this.data, view);
                return;
            default:
                ShareScreen.onRenameConfirmed((ShareScreen) this.target, (CustomGalleryItem) this.data, view);
                return;
        }
    }
}
