package com.ms.engage.ui.todos

import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.ToDosCache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility

class CompletedTodoShareWithMeFragment : BaseTodoFragment() {

    companion object {

        const val TAG = "CompletedTodoShareWithMeFragment"
        private var instance: CompletedTodoShareWithMeFragment? = null

        var instanceObj: CompletedTodoShareWithMeFragment?
            get() = instance
            set(fragment) {
                instance = fragment
            }

        fun getInstance(): CompletedTodoShareWithMeFragment {
            instanceObj = CompletedTodoShareWithMeFragment()
            return instanceObj as CompletedTodoShareWithMeFragment
        }

    }


    override fun onLoadMore() {}

    override fun sendRequest() {
        isReqSend = true
        // Unlike the fetch for the user's own list, no hard-refresh flag is passed here, and the
        // target user is read from the cache.
        RequestUtility.getCompletedTodoListOther(parentActivity,ToDosCache.selectedUserId)
    }

    override fun setListData(showList: Boolean) {
        // Guards requireView, which throws once the view has been destroyed.
        if (view == null) return
        if (view != null) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        }
        // With cached items the list shows at once. After a request has gone out, an empty cache
        // is shown as an empty list rather than fetched again.
        if (ToDosCache.completedToDosOther.isEmpty() && !isReqSend) {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<LinearLayout>(R.id.progressLarge).visibility = View.GONE
            teamData.clear()
            teamData.addAll(ToDosCache.completedToDosOther)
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
