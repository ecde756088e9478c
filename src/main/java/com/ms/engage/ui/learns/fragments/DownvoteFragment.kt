/*
 * Lists the users who downvoted an answer or a review, taking the list from Cache.downvoteList.
 * The isAnswer argument picks the target: it chooses between the answerID and reviewID arguments,
 * the empty-text wording, and which RequestUtility vote-list call is made. onResume renders the
 * cached list, or, when it is empty, shows progress and requests it once. setListData(true) then
 * clears the pending flag, renders the result without requesting again, and passes 1 with the user
 * count to the host's onReactionListloaded.
 */
package com.ms.engage.ui.learns.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.ui.OnReactionListLoadedListener
import com.ms.engage.ui.learns.adapters.UpvoteDownvoteAdapter
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration

import kotlinx.android.synthetic.main.fragment_acknowledge_users.*

import ms.imfusion.comm.ICacheModifiedListener

class DownvoteFragment : Fragment() {

    var isReqSend: Boolean = false
    var userData: ArrayList<Any> = ArrayList()
    private var adapter: UpvoteDownvoteAdapter? = null
    private var answerId: String? = null
    private var reviewId: String? = null
    private var isAnswer: Boolean = false

    private var listener: OnReactionListLoadedListener? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_acknowledge_users, container, false)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        rvUserList.layoutManager = LinearLayoutManager(context)
        rvUserList.addItemDecoration(SimpleDividerItemDecoration(context))
        rvUserList.setEmptyView(tvEmptyText)
        // The host activity is expected to implement OnReactionListLoadedListener; it receives the
        // number of users shown.
        listener = activity as OnReactionListLoadedListener?

        val bundle = arguments
        if (bundle != null) {
            if (bundle.containsKey("answerID")) {
                answerId = bundle.getString("answerID")
            }

            if (bundle.containsKey("reviewID")) {
                reviewId = bundle.getString("reviewID")
            }

            // When the key is absent, isAnswer stays false, so the review path and review wording
            // are used.
            isAnswer = bundle.getBoolean("isAnswer")
        }

        if (isAnswer)
            tvEmptyText.text = getString(R.string.str_answer_not_downvoted)
        else
            tvEmptyText.text = getString(R.string.str_review_not_downvoted)
    }

    override fun onResume() {
        super.onResume()
        setListData(false)
    }


    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Both calls pass 0 and the current list size, which is 0 when reached from setListData's
     * empty branch; the host must implement ICacheModifiedListener.
     */
    fun sendRequest() {
        if (!isReqSend) {

            if (isAnswer) {
                RequestUtility.getAnswerVoteList(activity as ICacheModifiedListener, answerId, 0, userData.size)
            } else {
                RequestUtility.getReviewVoteList(activity as ICacheModifiedListener, reviewId, 0, userData.size)
            }
            isReqSend = true
        }
    }


    fun setListData(fromReq: Boolean) {
        if (fromReq) isReqSend = false
        if (view == null) return

        // The list is refilled in place because the adapter holds this same ArrayList.
        this.userData.clear()
        val mUserList = Cache.downvoteList
        if (mUserList.isNotEmpty()) {
            this.userData.addAll(mUserList)
        }

        // Example: an empty cache on resume (fromReq false) starts a request; an empty cache after
        // setListData(true) shows tvEmptyText rather than requesting again.
        if (this.userData.isEmpty() && !fromReq) {
            progressBar.visibility = View.VISIBLE
            sendRequest()
        } else {
            progressBar.visibility = View.GONE
            if (adapter == null) {
                adapter = UpvoteDownvoteAdapter(context!!, userData)
                rvUserList.adapter = adapter
            } else {
                adapter?.notifyDataSetChanged()
            }
            this.listener?.onReactionListloaded(1, userData.size)
        }
    }

    companion object {
        const val TAG = "ReviewDownvoteFragment"
    }
}
