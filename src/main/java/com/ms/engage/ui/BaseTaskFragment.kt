/*
 * Abstract fragment that shows a paged, sortable task list inside a TaskListNewScreen activity,
 * with pull-to-refresh, load-more and search filtering. Subclasses supply the bucket, updateUI and
 * sendRequest; buildTaskList sorts the cached Vector, hands it to a TaskNewAdapter it creates
 * once, and decides whether the load-more footer shows. onRefresh and onLoadMore work out page
 * number and size and call sendRequest, and sendTaskRequest chooses the general or project request
 * by whether projectID is empty. Responses come back through cacheModified, which posts a message
 * to mHandler. instance is set in onCreateView and must exist before onActivityCreated or
 * sendTaskRequest dereference it.
 */
package com.ms.engage.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.AdvancedTask
import com.ms.engage.Cache.Task
import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.Cache.TaskCache
import com.ms.engage.R
import com.ms.engage.callback.IUIHandlerListener
import com.ms.engage.communication.PushService
import com.ms.engage.handler.MangoUIHandler
import com.ms.engage.utils.Constants
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Vector

import ms.imfusion.comm.ICacheModifiedListener
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

/**
 * [BaseTaskFragment] is an abstract base class for task list fragments.
 * It centralizes shared logic: RecyclerView setup, refresh, load-more
 * and search filtering.
 *
 */
abstract class BaseTaskFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, View.OnClickListener, OnLoadMoreListener, ICacheModifiedListener, IUIHandlerListener {
    /**
     * Weak self-reference that serves as the refresh listener and the request listener; it stays
     * null until onCreateView, so earlier use throws.
     */
    var instance: WeakReference<BaseTaskFragment>? = null
    var parentActivity: TaskListNewScreen? = null
    lateinit var mHandler: MangoUIHandler
    private var taskAdapter: TaskNewAdapter? = null
    /**
     * Becomes true once a list longer than one page has a size that is not a whole number of
     * pages; it then blocks onLoadMore until onRefresh clears it.
     */
    internal var gotZeroTasks = false
    /**
     * Set before each load-more request so a second one is not sent while it stays true.
     */
    internal var isRequestSent = false
    /**
     * Empty means all tasks; a value switches sendTaskRequest to the project request and changes
     * the sort call's last argument.
     */
    var projectID = ""

    companion object {
        const val TASK_DETAILS_REQUEST = 1
    }

    override fun onResume() {
        super.onResume()
        updateUI()
        if (PushService.isRunning) {
            // The activity is registered as its own feed count listener only while the push
            // service runs.
            parentActivity!!.registerFeedCountListener(parentActivity!!)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<EmptyRecyclerView>(R.id.taskListView).visibility = View.VISIBLE
        requireView().findViewById<EmptyRecyclerView>(R.id.taskListView).layoutManager = LinearLayoutManager(activity)
        requireView().findViewById<EmptyRecyclerView>(R.id.taskListView).setEmptyView(requireView().findViewById<TextView>(R.id.tasks_empty_label))
        requireView().findViewById<EmptyRecyclerView>(R.id.taskListView).addItemDecoration(SimpleDividerItemDecoration(activity!!))
        // The nullable cast accepts only null or a TaskListNewScreen; any other host activity
        // throws ClassCastException.
        parentActivity = activity as TaskListNewScreen?
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout).setOnRefreshListener(instance!!.get() as SwipeRefreshLayout.OnRefreshListener?)
        UiUtility.setSwipeRefreshLayoutColor(requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeRefreshLayout), activity)
    }

    internal abstract fun updateUI()
    protected fun buildTaskList(taskList: Vector<*>?, isFromSearch: Boolean = false) {
        // Sorts the Vector in place before it is copied, so the adapter sees the sorted order.
        TaskCache.sortTasksByAction(taskList, parentActivity!!.sortMode, projectID.isNotEmpty())
        if (taskAdapter != null) {
            taskAdapter!!.setData(toAdvancedTaskList(taskList!!))
        } else {
            taskAdapter = TaskNewAdapter(toAdvancedTaskList(taskList!!), this, this, parentActivity!!)
            taskAdapter!!.setBucket(bucket)
            taskAdapter!!.projectID = projectID

            requireView().findViewById<EmptyRecyclerView>(R.id.taskListView).adapter = taskAdapter
        }
        var footerFlag=true
        parentActivity!!.updateHeaderBarUI(taskList.size)

        // With a page limit of 20, 45 tasks leave remainder 5 and set the flag; 40 tasks leave it
        // false. Lists of at most one page skip this check, and once true the flag stays true
        // here.
        if (!gotZeroTasks && taskList.size > Constants.TASK_PAGE_LIMIT) {
            gotZeroTasks = taskList.size % Constants.TASK_PAGE_LIMIT != 0
        }
        // No further pages to load when the list is shorter than a page, the last page was partial, or this is a search result
        if (taskList.isEmpty() || taskList.size < Constants.TASK_PAGE_LIMIT || gotZeroTasks || isFromSearch) {
            footerFlag = false
        }
        if (view?.findViewById<ProgressBar>(R.id.progressloader) != null) {
            view!!.findViewById<ProgressBar>(R.id.progressloader).visibility = View.GONE
        }
        taskAdapter!!.setFooterFlag(footerFlag)
        // For project detail screen when no tasks added then show joint option.
        if (taskList.isEmpty()) {
            val groupItem = MATeamsCache.getProject(parentActivity!!.projID)
            if (groupItem != null && !groupItem.isMyGroup) {
                parentActivity!!.setJointFragment()
            }
        } else {
            // Once tasks exist, the activity's container view is hidden again.
            if (parentActivity!!.findViewById<View>(R.id.container).visibility == View.VISIBLE) {
                parentActivity!!.findViewById<View>(R.id.container).visibility = View.GONE
            }
        }
    }

    //method for filtering the list of all tasks
    fun searchText(s: CharSequence) {
        // Does nothing until buildTaskList has created the adapter.
        if (taskAdapter != null) {
            if (s.isNotEmpty()) {
                // Filtered results are not paged, so the footer is turned off; an empty query
                // rebuilds the full list through updateUI.
                taskAdapter!!.setFooterFlag(false)
                taskAdapter!!.filter.filter(s)
            } else {
                updateUI()
            }
        }
    }

    override fun onRefresh() {
        Log.d("TaskCompletedList", "onRefresh :: ")
        // Cleared so load-more can run again after the refresh.
        gotZeroTasks = false
        taskAdapter!!.setFooterFlag(true)
        // Page 1 is fetched at the larger of loaded count and page limit to keep loaded rows: 45
        // loaded with limit 20 requests 45, 5 loaded requests 20.
        val requestSize = if (taskAdapter!!.models.size < Constants.TASK_PAGE_LIMIT) Constants.TASK_PAGE_LIMIT else taskAdapter!!.models.size
        sendRequest(1, isFromRefresh = true, requestSize)
    }

    internal abstract fun sendRequest(pageNo: Int, isFromRefresh: Boolean, limit: Int)
    override fun onLoadMore() {
        if (!isRequestSent && !gotZeroTasks) {
            isRequestSent = true
            // Next page is loaded count divided by limit plus one: 40 loaded with limit 20 gives
            // page 3, and 45 also gives page 3 by integer division.
            sendRequest(taskAdapter!!.models.size / Constants.TASK_PAGE_LIMIT + 1, isFromRefresh = true, Constants.TASK_PAGE_LIMIT)
        }
    }

    fun sendTaskRequest(requestType: Int, bucket: String, pageNo: Int, limit: Int) {
        Utility.setURLs()
        if (projectID.isEmpty()) {
            RequestUtility.sendAdvancedTaskRequest(instance!!.get(), requestType, bucket, pageNo, limit)
        } else {
            RequestUtility.sendAdvancedProjectTaskRequest(instance!!.get(), requestType, bucket, pageNo, projectID, limit)
        }
    }

    // Posts the response outcome to the UI handler: 4 on failure, 3 on success
    override fun cacheModified(transaction: MTransaction): MResponse {
        // Responses already marked handled post nothing; the response is returned unchanged either
        // way.
        val r=transaction.mResponse
        if (!r.isHandled) {
            if (r.isError) {
                val message = mHandler.obtainMessage(
                        1,
                        transaction.requestType, 4
                )
                mHandler.sendMessage(message)
            } else {
                val message = mHandler.obtainMessage(
                        1,
                        transaction.requestType,
                        3
                )
                mHandler.sendMessage(message)
            }
        }
        return r
    }

    /**
     * Empty here; subclasses can override it to act on the messages cacheModified posts.
     */
    override fun handleUI(message: Message) {}
    private fun toAdvancedTaskList(vector: Vector<*>): ArrayList<Task> {
        val list = ArrayList<Task>()
        val size = vector.size
        for (i in 0 until size) {
            // Every element is cast to AdvancedTask; any other type throws ClassCastException.
            list.add(vector[i] as AdvancedTask)
        }
        return list
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here because cacheModified uses this lateinit handler and would throw before
        // onCreate.
        mHandler = MangoUIHandler(context, this)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == TASK_DETAILS_REQUEST && resultCode == Activity.RESULT_OK) {
            // Refreshes only when the details screen returned OK with refreshRequired set to true.
            if (intent?.extras != null && intent.extras!!.containsKey("refreshRequired") && intent.extras!!.getBoolean("refreshRequired")) {
                onRefresh()
            }
        }
        super.onActivityResult(requestCode, resultCode, intent)
    }
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Set here so onActivityCreated can pass it as the refresh listener.
        instance = WeakReference(this)
        return  inflater.inflate(R.layout.tasklist_new_layout, container, false) as LinearLayout
    }

    override fun onClick(v: View) {
        parentActivity!!.onClick(v)
    }
    abstract val bucket: String
    override fun onAttach(context: Context) {
        super.onAttach(context)
        // parentActivity is set here only for a TaskListNewScreen host; onActivityCreated sets it
        // again.
        if (context is TaskListNewScreen) {
            parentActivity = context
        }
    }
    abstract fun sortList()

    fun buildSearchList() {
        // Passes isFromSearch as true so the search result never shows the load-more footer.
        buildTaskList(TaskCache.searchTaskList, true)
    }
    fun setProjectDetailsParameters(projID: String, fromProject: Boolean) {
        // The project task map is initialised before projectID switches requests to the project
        // endpoint.
        TaskCache.initProjectTaskMap()
        projectID = projID
    }
}
