/*
 * Deletes one custom status when its dialog button is pressed. The row is removed from the
 * database under the cache lock, and the user's own status is cleared if it was the one deleted.
 * Then the entry is dropped from the cached list and the adapter is refreshed.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.database.sqlite.SQLiteDatabase;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.CustomStatusModel;
import com.ms.engage.Engage;
import com.ms.engage.storage.CustomStatusTable;
import com.ms.engage.storage.DBManager;
import com.ms.engage.utils.Utility;

/**
 * Listener class to delete the selected custom status
 * when the dialog button is clicked
 */
class CustomStatusDeleteListener implements DialogInterface.OnClickListener {

    //reference to custom status list adapter
    final CustomStatusListAdapter adapter;

    //selected position from list view
    final int position;


    /**
     * Constructor to hold reference of adapter and position
     */
    CustomStatusDeleteListener(CustomStatusListAdapter adapter,int i)
    {


        this.adapter=adapter;
        this.position=i;
    }




    @SuppressWarnings("SynchronizeOnNonFinalField")
    @Override
    public void onClick(DialogInterface dialogInterface, int i) {



        SQLiteDatabase db = null;

        // The database delete holds Cache.lock; an exception is only printed, so the cache removal
        // below still runs even if the row stayed in the database.
        synchronized (Cache.lock) {
            try{

                DBManager dbManager = new DBManager(adapter.context);
                db = dbManager.getWritableDatabase();
                CustomStatusTable.deleteRecord(db, (CustomStatusModel) Cache.customStatusOptions.get(position));
            }catch (Exception e){

                e.printStackTrace();
            }
            finally{
                // Closed on every path once a database was opened.
                if(db != null)
                    db.close();
            }
        }


        // This comparison must run before the remove below because it reads the item at the same
        // position; after the removal that index points to the next status.
        if (((CustomStatusModel) Cache.customStatusOptions.get(position)).toString().equals(Engage.myCustomStatus))
        {
            // The user's presence is kept and only the custom status text is emptied; the activity
            // result is then set to RESULT_OK.
            Utility.updateCustomStatusOnUI(Engage.myUser.presence, "", adapter.activity, adapter.httpListener);
            adapter.activity.setResult(Activity.RESULT_OK);
        }

        Cache.customStatusOptions.remove(position);

        adapter.notifyDataSetChanged();
    }
}
