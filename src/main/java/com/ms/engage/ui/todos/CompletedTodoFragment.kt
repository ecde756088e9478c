package com.ms.engage.ui.todos

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.ToDosCache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility

class CompletedTodoFragment : BaseTodoFragment() {

    companion object {

        const val TAG = "AllPostFragment"
        private var instance: CompletedTodoFragment? = null

        var instanceObj: CompletedTodoFragment?
            get() = instance
            set(fragment) {
                instance = fragment
            }

        /**
         * Each call makes a new fragment and overwrites the stored one.
         */
        fun getInstance(): CompletedTodoFragment {
            instanceObj = CompletedTodoFragment()
            return instanceObj as CompletedTodoFragment
        }
    }


    override fun onLoadMore() {}

    override fun sendRequest() {
        // Set before the request is made, so later setListData calls show the cache instead of
        // asking again.
        isReqSend = true
        RequestUtility.getCompletedTodoList(isHardRefresh, parentActivity)
    }

    override fun setListData(showList: Boolean) {
        // There is nothing to update once the view is gone, and requireView would throw.
        if (view == null) return
        if (view != null) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        }
        teamData.clear()
        val data = ToDosCache.getCompletedTodoList()
        // This condition reduces to !isReqSend: the first call always fetches, even when cached
        // items exist, and later calls show the cache.
        if (data.isEmpty() && !isReqSend || !isReqSend) {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
            teamData.clear()
            teamData.addAll(data)
            buildListView()
        }
    }

    override fun updateEmptyViewText() {
        requireView().findViewById<TextView>(R.id.emptyView).text = getString(R.string.str_format_no_available).format(getString(R.string.completed)+ " "+ConfigurationCache.ToDoSingularName)
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
