package com.ms.engage.ui.wikis

import android.os.Message
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.MAToast

/**
 * The wikis of one team, shown over the tabs of [WikiListView] after a team row of the all-wikis
 * tab is tapped. The team is [WikiListView.projectID]; its wikis are the children of its cached
 * post, fetched page by page with request 175.
 */
class ProjectWikiFragment : BaseWikiListFragment() {

    companion object {
        const val TAG: String = "ProjectWikiFragment"

        fun getInstance(): ProjectWikiFragment {
            return ProjectWikiFragment()
        }
    }

    override fun handleUI(message: Message) {
        if (message.what == 1 && message.arg1 == 175) {
            if (message.arg2 == 4) {
                if (message.obj != null)
                    MAToast.makeText(parentActivity, message.obj.toString(), Toast.LENGTH_SHORT)
            } else {
                setReqSend(false)
            }
            setListData(true)
        } else {
            super.handleUI(message)
        }
    }

    override fun onRefresh() {
        RequestUtility.getProjectPostsOrWikis(parentActivity, parentActivity.projectID, context, 175, 1, 20)
    }

    /**
     * Pages are of 20, so 40 listed wikis ask for page 3.
     */
    override fun sendRequest() {
        RequestUtility.getProjectPostsOrWikis(parentActivity, parentActivity.projectID, context, 175, wikiList.size / 20 + 1, 20)
        setReqSend(true)
    }

    override fun setEmptyViewText() {
        requireView().findViewById<TextView>(R.id.emptyView).text =
            String.format(getString(R.string.str_format_no_available), getString(R.string.str_wikis))
    }

    override fun setListData(showList: Boolean) {
        wikiList.clear()
        val project = Cache.masterPostList[parentActivity.projectID]
        if (project != null && project.posts.size > 0)
            wikiList.addAll(project.posts)
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        if (wikiList.isEmpty() && !showList) {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.VISIBLE
            sendRequest()
        } else {
            requireView().findViewById<View>(R.id.progressBar).visibility = View.GONE
            buildListView()
        }
    }
}
