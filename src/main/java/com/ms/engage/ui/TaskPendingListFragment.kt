/*
 * Shows the pending-task bucket either for the user or, when projectID is set, for one project.
 * updateUI sends a first-page request the first time and otherwise rebuilds from TaskCache.
 * sendRequest resets the cached list before a first page and sets the matching request-sent flag.
 * On a server answer, cacheModified posts a message with what 1 and the request type. handleUI
 * then stops the refresh spinner and rebuilds the list from the cache.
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

import java.util.HashMap
import java.util.Vector

import ms.imfusion.comm.ICacheModifiedListener
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

open class TaskPendingListFragment : BaseTaskFragment() {

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Whether projectID is empty decides both which flag is checked and which cached list is read;
     * once sendRequest sets the flag, later calls only rebuild from the cache.
     */
    override fun updateUI() {
        val isRequestSent: Boolean = if (projectID!!.length == 0) {
            TaskCache.isPendingTaskRequestSent
        } else {
            TaskCache.isPendingProjectTaskRequestSent
        }

        if (!isRequestSent) {
            sendRequest(1, false, Constants.TASK_PAGE_LIMIT)
        } else {
            if (projectID!!.length == 0) {
                buildTaskList(TaskCache.currentTaskList)
            } else {
                // Project tasks come from index 7 of projectTempTaskList, the same bucket that
                // sendRequest clears before a first project page.
                buildTaskList(
                    TaskCache.projectTempTaskList
                        .get(7) as Vector<*>?
                )
            }
        }
    }

    /**
     * Task rows carry their link in the view tag. An empty link is ignored; otherwise the trimmed
     * link is opened as a VIEW intent through the linkify handler.
     */
    override fun onClick(v: View) {
        if (v.getId() == R.id.task_container) {
            val link: String = v.tag as String
            if (link.isEmpty())
                return
            val uri: Uri = Uri.parse(link.trim { it <= ' ' })
            val intent: Intent = Intent(Intent.ACTION_VIEW, uri)
            LinkifyWithMangoApps(parentActivity, intent).handleLinkifyText()
        }
    }

    override fun handleUI(message: Message) {
        if (view?.findViewById<View?>(R.id.mSwipeRefreshLayout) != null) {
            val mSwipeRefreshLayout: SwipeRefreshLayout =
                requireView().findViewById<View?>(R.id.mSwipeRefreshLayout) as SwipeRefreshLayout
            mSwipeRefreshLayout.isRefreshing = false
        }

        when (message.what) {
            // pending task requests: first and older pages, personal and project
            1 -> when (message.arg1) {
                // arg2 is not checked here, so both the success and the error messages posted by
                // cacheModified rebuild the list.
                142, 148, 154, 158 ->
                    if (view != null) {
                        if (projectID!!.length == 0) {
                            buildTaskList(TaskCache.currentTaskList)
                        } else {
                            buildTaskList(
                                TaskCache.projectTempTaskList
                                    .get(7) as Vector<*>?
                            )
                        }
                    }
            }
        }
    }

    override fun cacheModified(msgobj: MTransaction): MResponse {
        val mResponse = super.cacheModified(msgobj)
        val mType: Int = msgobj.requestType

        if (!mResponse.isHandled) {
            // Errors are marked handled only for these four request types, and any other type
            // stays unhandled in the returned response.
            if (mResponse.isError) {
                val message = mHandler.obtainMessage(1, msgobj.requestType, 4)
                mHandler.sendMessage(message)
                when (mType) {
                    142, 148, 154, 158 -> mResponse.isHandled =
                        true
                }
            } else {
                val message: Message = mHandler.obtainMessage(1, msgobj.requestType, 3)
                mHandler.sendMessage(message)

                var size = 0
                val data = msgobj.mResponse.response.get("data")
                if (data != null) {
                    val tasks = (data as HashMap<*, *>).get("task")
                    if (tasks is ArrayList<*>) {
                        size = tasks.size
                    }
                }
                // A missing data map or a non-list task entry counts as 0 tasks. For example, 7
                // tasks sets gotZeroTasks to true and 10 sets it to false.
                gotZeroTasks = size < 10
                mResponse.isHandled = true
                isRequestSent = false
            }
        }
        return mResponse
    }

    override fun sendRequest(pageNo: Int, isFromRefresh: Boolean, limit: Int) {
        val requestType: Int

        // Page 1 uses type 142 or 154 and first resets the cache list that updateUI reads; later
        // pages use 148 or 158 and leave the cache as is.
        if (pageNo == 1) {
            if (!isFromRefresh) {
                (requireView().findViewById<View?>(R.id.progressloader) as ProgressBar).visibility = View.VISIBLE
            }
            if (projectID!!.length == 0) {
                requestType = 142
                TaskCache.initVector(TaskCache.currentTaskList)
            } else {
                requestType = 154
                TaskCache.clearProjectTaskBucket(7)
            }
        } else {
            if (projectID!!.length == 0) {
                requestType = 148
            } else {
                requestType = 158
            }
        }

        if (projectID!!.length == 0) {
            sendTaskRequest(requestType, "Pending_Tasks", pageNo, limit)
            TaskCache.isPendingTaskRequestSent = true
        } else {
            RequestUtility.sendAdvancedProjectTaskRequest(
                instance!!.get() as ICacheModifiedListener?,
                requestType,
                "Pending_Tasks",
                pageNo,
                projectID,
                limit
            )
            TaskCache.isPendingProjectTaskRequestSent = true
        }
    }

    companion object {
        const val TAG = "TaskPendingListFragment"
    }

    /**
     * This matches the bucket name that sendRequest passes with every request.
     */
    override val bucket: String
        get() = "Pending_Tasks"

    /**
     * The spinner is shown before updateUI and onRefresh run, and handleUI hides it again when a
     * response message arrives.
     */
    override fun sortList() {
        val mSwipeRefreshLayout: SwipeRefreshLayout =
            requireView().findViewById<View?>(R.id.mSwipeRefreshLayout) as SwipeRefreshLayout
        mSwipeRefreshLayout.isRefreshing = true
        updateUI()
        onRefresh()
    }
}
