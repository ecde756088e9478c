/*
 * Shows the full tracker list. It copies Cache.allTrackerList into the shared trackerList, and
 * when that list is empty it requests pages of 200 through RequestUtility.getAllTracker. When a
 * handler message with arg1 575 arrives, it rebuilds the list. isReqSend keeps requests from
 * overlapping: sendRequest and the base onRefresh set it, while the reply or a second pull clears
 * it. A pending force-refresh flag in Cache becomes a page-1 refresh once the list has been shown.
 */
package com.ms.engage.ui.trackers

import com.ms.engage.model.TrackerModel
import android.os.Message
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.MAToast

class AllTrackerFragment : BaseTrackerFragment() {
    override fun handleUI(message: Message) {
        when (message.what) {
            // Only arg1 575 is handled here; every other message goes to the base class handler.
            1 -> when (message.arg1) {
                575 -> {
                    // With arg2 equal to 4, the object text is shown as a toast and the list is
                    // left untouched. Otherwise an optional Boolean in obj updates isGotEmpty, and
                    // the list is rebuilt with showList true so that setListData does not call
                    // sendRequest.
                    if (message.arg2 == 4) {
                        MAToast.makeText(parentActivity, message.obj.toString(), Toast.LENGTH_SHORT)
                    } else {
                        if (message.obj != null) {
                            isGotEmpty = message.obj as Boolean
                        }
                        setListData(true)
                    }
                    // Cleared on both branches so that a later scroll or refresh can send again.
                    isReqSend = false
                }

                else -> super.handleUI(message)
            }

            else -> super.handleUI(message)
        }
    }

    companion object {
        const val TAG = "AllTrackerFragment"
        var instanceObject: AllTrackerFragment? = null
        val instance: AllTrackerFragment
            get() {
                // Each read of instance builds a new fragment and overwrites instanceObject with
                // it.
                instanceObject = AllTrackerFragment()
                return instanceObject as AllTrackerFragment
            }
    }

    override fun onRefresh() {
        // A pull while a request is pending only stops the spinner and clears the flag, so the
        // next pull will send.
        if (!isReqSend) {
            super.onRefresh()
            // The base call clears the filter and sets isReqSend before page 1 is requested.
            RequestUtility.getAllTracker(parentActivity, 1)
        } else {
            isReqSend = false
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                .isRefreshing = false
        }
    }

    override fun setEmptyViewText() {}
    override fun sendRequest() {
        // Computes the next page index at 200 items per page: 0 items gives page 1, and 450 items
        // gives page 3.
        val page = trackerList.size / 200 + 1
        RequestUtility.getAllTracker(parentActivity, page)
        isReqSend = true
    }

    override fun setListData(showList: Boolean) {
        trackerList.clear()
        // The list is cleared and then refilled, so it always mirrors the cache contents.
        if (Cache.allTrackerList != null && Cache.allTrackerList.size > 0) {
            trackerList.addAll(Cache.allTrackerList as Collection<TrackerModel>)
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        // A request goes out only when the list is empty, the caller did not ask to show the list,
        // and no reply has set isGotEmpty. In every other case the list is built, even when empty,
        // so the empty view can appear.
        if (trackerList.isEmpty() && !showList
            && (!Cache.isFromPostNotification || trackerList.isEmpty())
            && !isGotEmpty
        ) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
        }
        // The force-refresh flag is consumed only when no request is in flight. When opened from a
        // post notification with data present, the flag is just cleared.
        if (!isReqSend && Cache.trackerForceRefreshAll && !Cache.isFromPostNotification) {
            Cache.trackerForceRefreshAll = false
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
            isReqSend = false
            onRefresh()
        } else if (Cache.isFromPostNotification && !trackerList.isEmpty()) {
            Cache.trackerForceRefreshAll = false
        }
    }

    override fun updateEmptyView() {
        // The empty-view message is filled with the configured trackers label.
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text =
            String.format(
                getString(R.string.str_format_no_available),
                ConfigurationCache.TrackersLabel
            )
        requireView().findViewById<ImageView>(R.id.offline_empty_img_view).setImageResource(
            R.drawable.empty_tracker
        )
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
