/*
 * Shows one of the user's tracker submissions at a time in a web view, taking items from the
 * shared Cache.allMySubmission list. setList either asks for the first page when the cache is
 * empty or picks a submission and loads it. The left and right arrows move the current submission
 * one place along the list. After each move, updateNavigation enables or dims the arrows and sets
 * the position label, and loadSubmissionUrl rewrites the item's link before loading it.
 */
package com.ms.engage.ui.library.fragment

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import androidx.fragment.app.Fragment

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.TrackerSubmission
import com.ms.engage.ui.library.TrackerSubmissionScreen
import com.ms.engage.utils.hide
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.show
import kotlinx.android.synthetic.main.my_submission_details.*

open class MySubmissionDetailFragment : Fragment() {
    companion object {
        const val TAG = "MySubmissionDetailFragment"
        var obj: MySubmissionDetailFragment? = null

        /**
         * Creates the fragment on the first call and returns that same stored instance on every
         * later call, so its fields carry over between uses.
         */
        fun getInstance(): MySubmissionDetailFragment {
            if (obj == null) {
                obj = MySubmissionDetailFragment()
            }
            return obj!!
        }
    }

    var baseURL = ""
    // The submission now on screen; its place in Cache.allMySubmission is found again with indexOf
    // each time it is needed.
    private var submission: TrackerSubmission? = null
    private fun getSubmissionScreen(): TrackerSubmissionScreen {
        return activity as TrackerSubmissionScreen
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.my_submission_details, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        webView.setProgressView(webProgress)
        setList()
        // Steps back one item; this depends on updateNavigation having disabled leftIcon at index
        // 0, since index -1 would be out of range.
        leftIcon.setOnClickListener {
            submission =
                Cache.allMySubmission[Cache.allMySubmission.indexOf(submission) - 1] as TrackerSubmission?
            updateNavigation()
            loadSubmissionUrl()
        }

        // Steps forward one item; this depends on rightIcon being disabled at the last index.
        rightIcon.setOnClickListener {
            submission =
                Cache.allMySubmission[Cache.allMySubmission.indexOf(submission) + 1] as TrackerSubmission?
            updateNavigation()
            loadSubmissionUrl()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the current item makes the next setList start again from the first cached
        // submission.
        submission = null
    }

    // isFromReq is true when called after a list request has returned, so an empty cache then
    // shows the empty view instead of sending the same request again.
    fun setList(isFromReq: Boolean = false) {
        if (Cache.allMySubmission.isEmpty() && !isFromReq) {
            webProgress.show()
            RequestUtility.getAllMySubmissionsList(
                getSubmissionScreen(),
                getSubmissionScreen().linkID,
                0
            )
        } else {
            // An item that is already selected is kept, so a later setList reloads the same
            // position.
            if (submission == null) {
                if (Cache.allMySubmission.isNotEmpty()) submission =
                    Cache.allMySubmission[0] as TrackerSubmission?
            }
            if (Cache.allMySubmission.isEmpty()) {
                emptyView.show()
                webProgress.hide()
                getSubmissionScreen().headerBar.removeAllActionViews()
            } else {
                loadSubmissionUrl()
                updateNavigation()
            }
        }
    }

    private fun loadSubmissionUrl() {
        // baseURL keeps the stored link unchanged; only mLink is rewritten, and only the first
        // matching pattern applies.
        baseURL = submission!!.mLink
        var mLink = baseURL
        // Shared tracker links are loaded through their mobile endpoints
        if (baseURL.contains("/tracker/share/")) {
            // For example, ".../tracker/share/abc" becomes ".../mobile/v2/trackers/share/abc".
            mLink = baseURL.replace("/tracker/share/", "/mobile/v2/trackers/share/")
        } else if (baseURL.contains("/user/v2/tracker/data")) {
            mLink = baseURL.replace("/user/v2/tracker/data", "/mobile/v2/tracker/data")
        }
        webView.loadUrl(mLink)
    }

    private fun updateNavigation() {
        val index = Cache.allMySubmission.indexOf(submission)
        // With three items at index 2, left is enabled and right is dimmed; with a single item
        // both arrows are dimmed.
        if (index == 0) {
            leftIcon.isEnabled = false
            leftIcon.alpha = 0.5f
        } else {
            leftIcon.isEnabled = true
            leftIcon.alpha = 1f
        }
        if (index == Cache.allMySubmission.size - 1) {
            rightIcon.isEnabled = false
            rightIcon.alpha = 0.5f
        } else {
            rightIcon.isEnabled = true
            rightIcon.alpha = 1f
        }
        // The label is one-based, so index 0 is shown as 1.
        this.index.text = (index + 1).toString()
    }
}
