/*
 * Shows the user's notes from Cache.myNotes. handleUI deals only with what 1 and arg1 529 messages
 * and passes every other message to the base class. A failure shows a toast and stops both
 * spinners. Any other outcome records whether the returned count was zero and rebuilds the list.
 * sendRequest pages from the current cache size, and onRefresh restarts from 0; both use the
 * parent's selected filter.
 */
package com.ms.engage.ui

import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.NoteModel
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.MAToast

class MyNotesFragment : BaseNotesFragment() {
    override fun handleUI(message: Message) {
        when(message.what){
            1 -> {
                // 529: my notes request
                when(message.arg1){
                    529 -> {
                        when (message.arg2) {
                            // 4: response failure
                            4 -> {
                                // Relies on obj carrying the error text; it is turned into a
                                // string for the toast.
                                val errorString = message.obj.toString()
                                MAToast.makeText(parentActivity, errorString, Toast.LENGTH_SHORT)
                                isReqSend = false
                                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                                requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
                            }
                            else -> {
                                isReqSend = false
                                if (message.obj != null){
                                    // A count of 0 sets isGotEmpty, so setListData(false) with an
                                    // empty cache shows the empty state instead of requesting
                                    // again; a null obj keeps the previous value.
                                    isGotEmpty = ((message.obj as Int) == 0)
                                }
                                // Passes showList false, so an empty cache with isGotEmpty still
                                // false sends another request.
                                setListData(false)
                            }
                        }
                    }
                    else ->{
                        super.handleUI(message)
                    }
                }
            }
            else ->{
                super.handleUI(message)
            }
        }
    }

    override fun onRefresh() {
        RequestUtility.getMyNotes(parentActivity, 0, parentActivity.selectedFilter)
    }

    override fun sendRequest() {
        // The offset is the number of cached notes, for example 15 cached asks from 15.
        RequestUtility.getMyNotes(parentActivity, Cache.myNotes.size, parentActivity.selectedFilter)
    }

    override fun setEmptyViewText() {
        (requireView().findViewById<View>(R.id.offline_empty_text_view) as TextView).text = (String.format(getString(R.string.str_format_no_available), parentActivity.configNoteName))
        (requireView().findViewById<View>(R.id.offline_empty_img_view) as ImageView).setImageResource(R.drawable.my_notes_empty)
    }

    override fun setListData(showList: Boolean) {
        notesList.clear()
        if (Cache.myNotes.size > 0)
            notesList.addAll(Cache.myNotes as Collection<NoteModel>)

        (requireView().findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout).isRefreshing = false

        // Requests only when no notes are cached, the list was not forced, and no empty result has
        // been seen.
        if (notesList.isEmpty() && !showList && !isGotEmpty) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
            // The force flag is cleared before refreshing, so one flag gives one refresh; when
            // opened from a post notification, the flag stays set for a later call.
            if (Cache.myNotesForceRefresh && !Cache.isFromPostNotification) {
                Cache.myNotesForceRefresh = false
                (requireView().findViewById<View>(R.id.swipeRefreshLayout) as SwipeRefreshLayout).isRefreshing = true
                onRefresh()
            }
        }
    }

    companion object {
        const val TAG = "MyNotesFragment"
        var instanceObj: MyNotesFragment? = null

        /**
         * Builds a new fragment on every call and stores it in instanceObj, replacing any earlier
         * one.
         */
        fun getInstance(): MyNotesFragment {
            instanceObj = MyNotesFragment()
            return instanceObj as MyNotesFragment
        }
    }
}
