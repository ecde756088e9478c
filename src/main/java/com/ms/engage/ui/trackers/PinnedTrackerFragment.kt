/*
 * Shows the pinned trackers from Cache.pinnedTrackerList and fetches pages of them through
 * RequestUtility.getPinnedTracker. sendRequest sets isReqSend, and handleUI clears it when a reply
 * with arg1 576 arrives, so onRefresh and setListData can tell whether a fetch is still pending.
 * Each non-toast reply refills the list from the cache through setListData(true), which also
 * consumes the Cache.trackerForceRefreshPinned flag.
 */
package com.ms.engage.ui.trackers

import com.ms.engage.model.TrackerModel
import android.annotation.SuppressLint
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

class PinnedTrackerFragment : BaseTrackerFragment() {

    override fun handleUI(message: Message) {

        when (message.what) {
            // Only arg1 576 is handled here; any other message goes to the base class.
            1 -> when (message.arg1) {
                576 -> {
                    when (message.arg2) {
                        // When arg2 is 4, the reply's text is shown as a toast and the list is
                        // left as it is.
                        4 -> MAToast.makeText(parentActivity, message.obj.toString(), Toast.LENGTH_SHORT)
                        else -> {
                            message.obj?.let {
                                // A Boolean in obj is kept in isGotEmpty so that setListData does
                                // not request again after an empty result.
                                isGotEmpty = it as Boolean
                            }
                            setListData(true)
                        }
                    }
                    isReqSend = false
                }

                else -> super.handleUI(message)
            }
            else -> super.handleUI(message)
        }
    }

    override fun onRefresh() {

        // With no request pending, a full refresh restarts at page 1; with one pending, no new
        // request is sent, and the flag is cleared and the spinner stopped instead.
        if (isReqSend.not()) {
            super.onRefresh()
            RequestUtility.getPinnedTracker(parentActivity, 1)
        } else {
            isReqSend = false
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        }
    }

    override fun sendRequest() {
        // Next page to load, 200 trackers per page
        RequestUtility.getPinnedTracker(parentActivity, (trackerList.size / 200 + 1))
        isReqSend = true
    }

    @SuppressLint("StringFormatInvalid")
    override fun setEmptyViewText() {
        requireView().findViewById<TextView>(R.id.offline_empty_text_view).text = String.format(getString(R.string.str_format_no_available),
                    getString(R.string.unwatch) + " " + ConfigurationCache.TrackersLabel)
        requireView().findViewById<ImageView>(R.id.offline_empty_img_view).setImageResource(R.drawable.empty_tracker_pinned)
    }

    override fun setListData(showList: Boolean) {

        trackerList.clear()
        Cache.pinnedTrackerList?.let {
            if (it.size > 0) {
                trackerList.addAll(Cache.pinnedTrackerList as Collection<TrackerModel>)
            }
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false

        // A fetch is started only for an empty list, when the call did not come from a reply
        // (showList false) and no empty result has been recorded; otherwise the spinner is hidden
        // and the list is built, even if empty.
        if (trackerList.isEmpty() && showList.not() && (!Cache.isFromPostNotification || trackerList.isEmpty()) && !isGotEmpty) {
            val p: View = requireView().findViewById(R.id.progressBar)
            p.visibility = View.VISIBLE
            sendRequest()
        } else {
            val p = requireView().findViewById<View>(R.id.progressBar)
            p.visibility = View.GONE
            buildListView()
        }
        // The force-refresh flag is consumed once, and only when no page request was just sent, so
        // the two requests do not overlap.
        if (isReqSend.not() && Cache.trackerForceRefreshPinned && !Cache.isFromPostNotification) {

            Cache.trackerForceRefreshPinned = false
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = true
            // With the flag false, onRefresh takes its request branch and asks for page 1.
            isReqSend = false
            onRefresh()
        } else if (Cache.isFromPostNotification && trackerList.isNotEmpty()) {
            Cache.trackerForceRefreshPinned = false
        }
    }

    override fun updateEmptyView() {}

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val TAG = "PinnedTrackerFragment"

        var instanceObject: PinnedTrackerFragment? = null

        fun getInstance(): PinnedTrackerFragment {
            // Each call creates a new fragment and overwrites the stored instance.
            instanceObject = PinnedTrackerFragment()
            return PinnedTrackerFragment.instanceObject as PinnedTrackerFragment
        }
    }

}
