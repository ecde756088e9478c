package com.ms.engage.ui.todos

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.ToDosCache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility

class PendingTodoShareWithMeFragment : BaseTodoFragment()
{
    companion object
    {
        const val TAG: String = "PendingTodoShareWithMeFragment"
        var instanceObj: PendingTodoShareWithMeFragment? = null

        // Each read builds a new fragment and overwrites instanceObj, so two reads give two
        // different objects.
        val instance: PendingTodoShareWithMeFragment
            get()
            {
                instanceObj = PendingTodoShareWithMeFragment()
                return instanceObj as PendingTodoShareWithMeFragment
            }
    }

    override fun onLoadMore()
    {
    }

    override fun sendRequest()
    {
        isReqSend = true
        RequestUtility.getPendingToDoListOther(parentActivity, ToDosCache.selectedUserId)
    }

    override fun setListData(showList :Boolean)
    {
        if (view == null) return
        if (view != null)
        {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        }
        // teamData is cleared before either branch, so the list holds nothing while a request is
        // pending.
        teamData.clear()
        if (ToDosCache.pendingToDosOther.isEmpty() && !isReqSend)
        {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE
            sendRequest()
        }
        else
        {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
            teamData.addAll(ToDosCache.pendingToDosOther)
            buildListView()
        }
    }

    override fun updateEmptyViewText()
    {
        requireView().findViewById<TextView>(R.id.emptyView).text = String.format(getString(R.string.str_format_no_available),
            getString(R.string.pending) + " " + ConfigurationCache.ToDoSingularName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
