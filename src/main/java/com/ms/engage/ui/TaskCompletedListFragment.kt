/*
 * Shows the completed tasks and pages them from the server, either across all projects or for one
 * project when projectID is set. updateUI sends the first page request only once per mode, guarded
 * by flags in TaskCache, and otherwise rebuilds the list from cached ids. sendRequest picks one of
 * four request types from the page number and project, empties the cached list on page 1, and
 * sends the request. cacheModified takes the reply, records whether the page was short and posts a
 * message whose arg1 is the request type. handleUI then stops the refresh spinner and rebuilds the
 * list from the same cache that sendRequest emptied.
 */
package com.ms.engage.ui

import android.content.Intent
import android.net.Uri
import android.os.Message
import android.view.View
import android.widget.ProgressBar
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.TaskCache
import com.ms.engage.R
import com.ms.engage.utils.Constants
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.LinkifyWithMangoApps
import java.util.ArrayList
import java.util.HashMap
import java.util.Vector
import ms.imfusion.comm.ICacheModifiedListener
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class TaskCompletedListFragment : BaseTaskFragment() {
    /**
     * The same string is passed as the bucket name in both the all-projects and the project
     * requests below.
     */
    override val bucket: String
        get() = "Completed_Tasks"

    override fun cacheModified(transaction: MTransaction): MResponse {
        // The base class runs first; only replies it left unhandled are treated here, and the
        // returned response tells the caller whether this fragment took the reply.
        val response = super.cacheModified(transaction)
        val requestType = transaction.requestType
        if (!response.isHandled) {
            if (response.isError) {
                // Every error reply posts a message, but only the four completed-task types are
                // marked handled; other failed types stay unhandled in the returned response.
                val msg = mHandler.obtainMessage(1, transaction.requestType, 4)
                mHandler.sendMessage(msg)
                // Completed task list requests: first page and later pages, without and with a project
                if (requestType == 141 || requestType == 147 || requestType == 155 || requestType == 159) {
                    response.isHandled = true
                }
            } else {
                // A successful reply is marked handled whatever its request type, and
                // isRequestSent is reset to false.
                val msg = mHandler.obtainMessage(1, transaction.requestType, 3)
                mHandler.sendMessage(msg)
                val data =
                    transaction.mResponse.response["data"] as HashMap<String, Any>?
                var taskCount = 0
                // The count stays 0 when data is missing or its task entry is not a list.
                if (data != null && data["task"] != null && data["task"] is ArrayList<*>) {
                    taskCount = (data["task"] as ArrayList<*>).size
                }
                // True for any page shorter than 10 entries, not only an empty one: 7 tasks gives
                // true, 10 gives false.
                gotZeroTasks = taskCount < 10
                response.isHandled = true
                isRequestSent = false
            }
        }
        return response
    }

    /**
     * The refresh spinner is stopped for every message, including ones that lead to no rebuild.
     */
    override fun handleUI(msg: Message) {
        val mSwipeRefreshLayout =
            view?.findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)
        if (mSwipeRefreshLayout != null) {
            mSwipeRefreshLayout.isRefreshing = false
        }
        when (msg.what) {
            1 -> {
                val eventType = msg.arg1
                if (eventType == 141 || eventType == 147 || eventType == 155 || eventType == 159) {
                    // If the view is already gone, nothing is rebuilt.
                    if (view == null) return
                    if (projectID.isEmpty()) {
                        buildTaskList(TaskCache.completedTaskList)
                    } else {
                        // Bucket 9 holds the completed tasks of a project
                        buildTaskList(
                            TaskCache
                                .projectTempTaskList[9] as Vector<Int>
                        )
                    }
                }
            }
        }
    }

    override fun onClick(v: View) {
        // Only clicks on the task container act. Its tag must be a String, and an empty tag is
        // ignored; otherwise the trimmed link is opened through LinkifyWithMangoApps with an
        // ACTION_VIEW intent.
        if (v.id == R.id.task_container) {
            val link = v.tag as String
            if (link.isNotEmpty()) {
                val intent = Intent(
                    Intent.ACTION_VIEW,
                    Uri.parse(link.trim())
                )
                LinkifyWithMangoApps(parentActivity, intent).handleLinkifyText()
            }
        }
    }

    /**
     * The request type follows page and project: page 1 without a project gives 141, and page 3
     * with a project gives 159. Page 1 empties the cached list or project bucket 9 before sending,
     * while later pages leave the cache as it is.
     */
    public override fun sendRequest(pageNo: Int, isFromRefresh: Boolean, limit: Int) {
        var requestType: Int
        if (pageNo == 1) {
            // The loader is shown only when isFromRefresh is false, because a pull-to-refresh
            // already shows the swipe spinner.
            if (!isFromRefresh)
                requireView()
                    .findViewById<ProgressBar>(R.id.progressloader).visibility =
                    View.VISIBLE
            if (projectID.isEmpty()) {
                TaskCache.initVector(TaskCache.completedTaskList)
                requestType = 141
            } else {
                TaskCache.clearProjectTaskBucket(9)
                requestType =
                    155
            }
        } else {
            requestType = if (projectID.isEmpty()) {
                147
            } else {
                159
            }
        }
        // The sent flag is set right after sending, so later updateUI calls rebuild from cache
        // instead of requesting again.
        if (projectID.isEmpty()) {
            sendTaskRequest(requestType, "Completed_Tasks", pageNo, limit)
            TaskCache.isCompletedTaskRequestSent = true
        } else {
            RequestUtility.sendAdvancedProjectTaskRequest(
                instance!!.get() as ICacheModifiedListener?,
                requestType,
                "Completed_Tasks",
                pageNo,
                projectID,
                limit
            )
            TaskCache.isCompletedProjectTaskRequestSent = true
        }
    }

    /**
     * Shows the spinner, requests or rebuilds through updateUI, then calls onRefresh; handleUI
     * clears the spinner once a reply message arrives.
     */
    override fun sortList() {
        val mSwipeRefreshLayout =
            requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout)
// To show refresh icon
        mSwipeRefreshLayout.isRefreshing = true
        updateUI()
        onRefresh()
    }

    /**
     * The first call in each mode sends page 1 with Constants.TASK_PAGE_LIMIT; once the matching
     * TaskCache flag is set, the method only rebuilds from cached ids.
     */
    override fun updateUI() {
        if (projectID.isEmpty()) {
            if (!TaskCache.isCompletedTaskRequestSent) {
                sendRequest(1, false, Constants.TASK_PAGE_LIMIT)
            } else {
                buildTaskList(TaskCache.completedTaskList)
            }
        } else {
            if (!TaskCache
                    .isCompletedProjectTaskRequestSent
            ) {
                sendRequest(1, false, Constants.TASK_PAGE_LIMIT)
            } else {
                buildTaskList(TaskCache
                    .projectTempTaskList[9] as Vector<Int>)
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    companion object {
        const val TAG = "TaskCompletedListFragment"
    }
}
