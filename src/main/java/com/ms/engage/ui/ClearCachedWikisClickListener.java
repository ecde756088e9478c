/*
 * Runs when the user confirms clearing cached wikis. It empties both in-memory post lists, deletes
 * the stored post records through a writable database, restores the root wiki, closes the
 * confirmation dialog held by the fragment and shows a short confirmation toast.
 */
package com.ms.engage.ui;

import android.database.sqlite.SQLiteDatabase;
import android.view.View;
import android.widget.Toast;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.PostTable;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;

class ClearCachedWikisClickListener implements View.OnClickListener
{
    final PreferencesFragment fragment;

    ClearCachedWikisClickListener(PreferencesFragment fragment)
    {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v)
    {
        // Both cache lists are emptied, so screens reading them right after this click see no
        // posts.
        Cache.masterPostList.clear();
        Cache.masterPostListProject.clear();
        SQLiteDatabase dbInstance = new DBManager(fragment.getPreferencesActivity().getApplicationContext()).getWritableDatabase();
        PostTable.deleteRecord(dbInstance);
        Utility.restoreRootWiki(fragment.getPreferencesActivity());
        fragment.clearWikisDialog.dismiss();
        MAToast.makeText(fragment.preferencesActivity, fragment.getString(R.string.str_cleared_cached_wikis), Toast.LENGTH_SHORT);
    }
}
