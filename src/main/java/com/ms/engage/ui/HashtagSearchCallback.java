/*
 * Filters the hashtag list in SelectHastagFragment by the trimmed query. A null query or a missing
 * adapter leaves the list unchanged.
 */
package com.ms.engage.ui;

import com.ms.engage.Cache.Cache;

public final class HashtagSearchCallback implements CallBack {
    public final SelectHastagFragment fragment;

    public HashtagSearchCallback(SelectHastagFragment selectHastagFragment) {
        this.fragment = selectHastagFragment;
    }

    @Override
    public final void search(String str) {
        SelectHastagFragment fragment = this.fragment;
        if (str != null) {
            SelectHastagFragment.HashtagAdapter hashtagAdapter = fragment.hashtagAdapter;
            if (hashtagAdapter != null) {
                // The adapter is reset to the full cached list first, so each query filters all
                // hashtags and not the previous result.
                hashtagAdapter.setData(Cache.hashtagList);
                fragment.hashtagAdapter.getFilter().filter(str.trim());
                fragment.hashtagAdapter.notifyDataSetChanged();
            }
        }
    }
}
