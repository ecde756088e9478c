package com.ms.engage.ui.todos

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.EngageUser
import com.ms.engage.Cache.ToDosCache
import com.ms.engage.R
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.ColleaguesRecyclerAdapter
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.recycler.EmptyRecyclerView
import ms.imfusion.comm.ICacheModifiedListener
import java.util.Vector

class ShareWithMeTodoFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, View.OnClickListener
{
    var adapter: ColleaguesRecyclerAdapter?=null
    var isReqSend = false
    // onClick resolves row positions against userList, while the adapter holds its own Vector
    // copy. setListData is what keeps the two in step.
    private val userList = ArrayList<EngageUser>()

    companion object
    {
        const val TAG: String = "ShareWithMeTodoFragment"
        var instanceObj: ShareWithMeTodoFragment? = null

        // Each read creates a new fragment and replaces instanceObj.
        val instance: ShareWithMeTodoFragment
            get()
            {
                instanceObj = ShareWithMeTodoFragment()
                return instanceObj as ShareWithMeTodoFragment
            }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?)
    {
        super.onActivityCreated(savedInstanceState)
        UiUtility.setSwipeRefreshLayoutColor(requireView().findViewById(R.id.swipeRefreshLayout), context)
        val userListRef = requireView().findViewById<EmptyRecyclerView>(R.id.userlist)
        UiUtility.setRecyclerDecoration(userListRef, R.id.emptyView, activity, null)
        requireView().findViewById<EmptyRecyclerView>(R.id.userlist).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.emptyView))
        requireView().findViewById<TextView>(R.id.empty_txt).setText(R.string.share_todo_empty_txt)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(this)
    }

    override fun onClick(v: View?)
    {
        when (v!!.id)
        {
            R.id.colleague_container ->
            {
                val position = v.tag as Int
                val todoListIntent = Intent(context, ToDoListActivity::class.java)
                todoListIntent.putExtra("userID", userList[position].id)
                ToDosCache.selectedUserId = userList[position].id
                (activity as BaseActivity).isActivityPerformed = true
                startActivity(todoListIntent)
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View?
    {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.share_with_me_todo_fragment, container, false)
    }

    override fun onRefresh()
    {
        ToDosCache.isShareUserReqSend = true
        isReqSend = true
        // The hosting activity must implement ICacheModifiedListener, or this cast throws
        // ClassCastException.
        RequestUtility.getToDoShareUserRequest(activity as ICacheModifiedListener)
    }

    override fun onResume()
    {
        super.onResume()
        // setListData calls requireView, so it only runs once the view exists.
        if (view != null)
        {
            setListData()
        }
    }

    fun setListData()
    {
        userList.clear()
        userList.addAll(ToDosCache.shareUser as Collection<EngageUser>)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        // With an empty cache and neither flag set, the first call starts a request. If the cache
        // is still empty afterwards, the flags send later calls to the else branch, which binds an
        // empty adapter.
        if (userList.isEmpty() && !ToDosCache.isShareUserReqSend && !isReqSend)
        {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE
            onRefresh()
        }
        else
        {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
            // The adapter is built only on the first call that reaches this branch. Later calls
            // give it a fresh Vector and notify it.
            if (adapter == null)
            {
                adapter = ColleaguesRecyclerAdapter(activity, context, R.layout.colleague_item_basic, Vector(userList), false)
                adapter?.setFooter(false)
                adapter?.setItemClick(this)
                adapter?.isShowRightArrow(true)
                requireView().findViewById<EmptyRecyclerView>(R.id.userlist).adapter = adapter
            }
            else
            {
                adapter?.setData(Vector(userList))
                adapter?.setFooter(false)
                adapter?.notifyDataSetChanged()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
