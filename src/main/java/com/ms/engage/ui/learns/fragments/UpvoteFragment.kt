/*
 * Shows the users held in Cache.upvoteList for either an answer or a review, as chosen by the
 * isAnswer argument. onActivityCreated sets up the recycler view and reads the arguments. onResume
 * calls setListData, which copies the cache into userData. If that list is empty, it shows the
 * progress bar and sends one vote-list request. setListData(true) clears the pending flag and
 * shows whatever the cache holds, even nothing, without requesting again.
 */
package com.ms.engage.ui.learns.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.ui.OnReactionListLoadedListener
import com.ms.engage.ui.learns.adapters.UpvoteDownvoteAdapter
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration

import ms.imfusion.comm.ICacheModifiedListener

/**
 * Lists the users who upvoted an answer or a review.
 */
class UpvoteFragment : Fragment() {
    /**
     * userData is the adapter's backing list. It is cleared and refilled in place, so the adapter
     * keeps the same instance.
     */
    var userData: ArrayList<Any> = ArrayList()
    private var adapter: UpvoteDownvoteAdapter? = null
    private var reactionListener: OnReactionListLoadedListener? = null
    private var reviewId: String? = null
    private var answerId: String? = null

    /**
     * Stops a second request from being sent while one is pending. Only setListData(true) resets
     * it.
     */
    var isReqSend = false
    private var isAnswer: Boolean = false

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<EmptyRecyclerView>(R.id.rvUserList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<EmptyRecyclerView>(R.id.rvUserList).addItemDecoration(SimpleDividerItemDecoration(context))
        requireView().findViewById<EmptyRecyclerView>(R.id.rvUserList).setEmptyView(requireView().findViewById<TextView>(
            R.id.tvEmptyText))
        // The host activity must implement OnReactionListLoadedListener or this cast throws. A
        // null activity gives a null listener.
        reactionListener = activity as OnReactionListLoadedListener?
        val bundle = arguments
        if (bundle != null) {
            if (bundle.containsKey("answerID")) {
                answerId = bundle.getString("answerID")
            }
            if (bundle.containsKey("reviewID")) {
                reviewId = bundle.getString("reviewID")
            }
            // isAnswer defaults to false when it is absent, so the fragment then uses the review
            // id.
            isAnswer = bundle.getBoolean("isAnswer")
        }
        if (isAnswer) {
            requireView().findViewById<TextView>(R.id.tvEmptyText).text = getString(R.string.str_answer_not_upvoted)
        } else {
            requireView().findViewById<TextView>(R.id.tvEmptyText).text = getString(R.string.str_review_not_upvoted)
        }
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.fragment_acknowledge_users, container, false)
    }

    /**
     * Refreshes the list from the cache every time the fragment is shown.
     */
    override fun onResume() {
        super.onResume()
        setListData(false)
    }

    fun sendRequest() {
        if (!isReqSend) {
            if (isAnswer) {
                // The activity must implement ICacheModifiedListener. The request asks for page 1
                // and passes the current list size, which is 0 when this is reached from
                // setListData.
                RequestUtility.getAnswerVoteList(activity as ICacheModifiedListener, answerId, 1, userData.size)
            } else {
                RequestUtility.getReviewVoteList(activity as ICacheModifiedListener, reviewId, 1, userData.size)
            }
            isReqSend = true
        }
    }

    /**
     * Sets list data after it is available
     */
    fun setListData(fromReq: Boolean) {
        if (fromReq) {
            isReqSend = false
        }
        // With no view, nothing is shown. For fromReq true, only the flag reset above takes
        // effect.
        if (view == null) return
        userData.clear()
        if (Cache.upvoteList.isNotEmpty()) {
            userData.addAll(Cache.upvoteList as Collection<Any>)
        }
        // An empty cache triggers a request only on the first pass. After a response, an empty
        // list falls through to the empty view.
        if (userData.isEmpty() && !fromReq) {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<ProgressBar>(R.id.progressBar).visibility = View.GONE
            if (adapter == null) {
                adapter = UpvoteDownvoteAdapter(requireContext(), userData)
                requireView().findViewById<EmptyRecyclerView>(R.id.rvUserList).adapter = adapter
            } else {
                adapter!!.notifyDataSetChanged()
            }
            // Reports the loaded count with 0 as the first argument, so 3 cached users gives (0,
            // 3).
            if (reactionListener != null) reactionListener!!.onReactionListloaded(0, userData.size)
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        /**
         * The log tag for this fragment
         */
        const val TAG = "ReviewUpvoteFragment"
    }
}
