/*
 * Lists documents saved for offline use, taken from DocsCache.downloadDocuments rather than from a
 * folder entry. loadDocsFromDb reads the local database on a background thread, fills the caches
 * while holding Cache.lock, and then sends message 1 (with -187 in both arguments) to
 * parentActivity.mHandler. Pull-to-refresh, sendRequest and an empty first setListData all start
 * that same load. getInstance stores each new fragment in instanceObject, and nothing shown here
 * clears it.
 */
package com.ms.engage.ui.docs

import android.database.sqlite.SQLiteDatabase
import android.util.Log
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.DocsCache
import com.ms.engage.R
import com.ms.engage.storage.AdvancedDocumentsTable
import com.ms.engage.storage.DBManager
import com.ms.engage.storage.SavedDocsTables
import com.ms.engage.utils.hide
import com.ms.engage.widget.recycler.EmptyRecyclerView

class OfflineDocsFragment : BaseDocsFragment() {

    override fun onLoadMore() {}

    init {
        isSavedDocsList = true
    }

    private fun loadDocsFromDb() {

        object : Thread() {
            override fun run() {
                Log.d(TAG, "loadDocsFromDB() : BEGIN")

                // Holding Cache.lock for the whole read stops any other code that takes the same
                // lock from touching the caches in the middle of the load.
                synchronized(Cache.lock) {
                    var db: SQLiteDatabase? = null
                    try {
                        db = DBManager(parentActivity)
                            .readableDatabase

                        // The general document cache is set up and filled only when masterDocsList
                        // is empty, so an existing tree is left as it is. The saved-docs table is
                        // loaded on every call.
                        if (DocsCache.masterDocsList.isEmpty()) {
                            DocsCache.getInstance().init()
                            AdvancedDocumentsTable.loadToCache(db)
                        }
                        SavedDocsTables.loadToCache(db)

                        // The handler message is sent only when both loads above finished without
                        // throwing.
                        val msg = parentActivity.mHandler.obtainMessage(1, -187, -187)
                        parentActivity.mHandler.sendMessage(msg)
                    } catch (e: Exception) {
                        e.printStackTrace()
                    } finally {
                        // The database is closed on every path, and a failed open leaves db null,
                        // so the close is skipped.
                        db?.close()
                    }
                }
            }
        }.start()
        // This logs right after the thread starts, not when loading finishes.
        Log.d(TAG, "loadDocsFromDB() : END")
    }


    /**
     * Refreshing rereads the local database instead of going through RequestUtility.
     */
    override fun onRefresh() {
        loadDocsFromDb()
    }

    override fun onResume() {
        super.onResume()
        if (view != null) {
            // Points the list's empty view at the offline empty layout on each resume, but only
            // while a view exists.
            requireView().findViewById<EmptyRecyclerView>(R.id.teamList).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.offline_empty_list_layout))
        }
    }

    override fun sendRequest() {
        if (view != null) {
            isReqSend = true
            loadDocsFromDb()
        }
    }

    override fun setListData(showList: Boolean) {
        if (view != null) {
            val mSwipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            mSwipeRefreshLayout.isRefreshing = false
        }
        docsList.clear()
        val list = DocsCache.downloadDocuments
        // An empty saved list starts one database load and sets isReqSend. A list that is still
        // empty afterwards goes to the else branch and is shown as empty. The flag is never
        // cleared here, so later empty lists do not start another load.
        if (list.isEmpty() && !isReqSend) {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE
            isReqSend = true
            loadDocsFromDb()
        } else {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
            docsList.addAll(list)
            buildListView()
        }
    }

    /**
     * Reuses the shared empty layout with the offline image, hides the first text line and fills
     * the message with the offline label.
     */
    override fun updateEmptyViewText() {
        requireView().findViewById<EmptyRecyclerView>(R.id.teamList).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.offline_empty_list_layout))
        requireView().findViewById<ImageView>(R.id.offline_empty_img_view).setImageResource(R.drawable.offline_file_empty)
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).hide()
        requireView().findViewById<TextView>(R.id.offline_empty_text_view2).text = getString(R.string.str_file_empty__msg).format(getString(R.string.presence_offline))
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val TAG = "OfflineDocsFragment"
        var instanceObject: OfflineDocsFragment? = null

        fun getInstance(): OfflineDocsFragment {
            instanceObject = OfflineDocsFragment()
            return instanceObject as OfflineDocsFragment
        }
    }
}
