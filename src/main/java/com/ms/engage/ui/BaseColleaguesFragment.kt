/*
 * Shows a list of colleagues inside a ColleaguesListView activity. Subclasses fill userData and
 * supply sendRequest, setListData and onLoadMore, then call buildListView to push that data into a
 * ColleaguesRecyclerAdapter on the teamList recycler. The adapter is created on the first build
 * and reused afterwards. Sticky name headers are attached only for non-recent lists while the
 * activity's filter box is empty, and are removed during a search. Taps open a profile screen, and
 * the result, resume and swipe-to-refresh all lead back to setListData or sendRequest.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.MAColleaguesCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.recycler.BigramHeaderAdapterColleague
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import com.ms.engage.widget.recycler.StickyHeadersBuilder
import com.ms.engage.widget.recycler.StickyHeadersItemDecoration
import java.lang.ref.WeakReference
import java.util.Vector
import ms.imfusion.model.MModel

abstract class BaseColleaguesFragment() : Fragment(),
    SwipeRefreshLayout.OnRefreshListener,
    OnLoadMoreListener,
    View.OnClickListener,
    DecorationCallBack {
    /**
     * Set in onCreateView and used as the adapter's load-more and item-click listener, so it must
     * exist before buildListView runs.
     */
    lateinit var instance: WeakReference<BaseColleaguesFragment>
    /**
     * The same Vector is handed to the adapter, and setSearchData clears and refills it in place.
     */
    var userData = Vector<MModel>()
    /**
     * When true, buildListView turns the footer off; onRefresh resets it to false.
     */
    var isGotEmpty = false
    var isReqSend = false
    lateinit var parentActivity: ColleaguesListView
    /**
     * A recent list keeps its given order and never gets sticky headers.
     */
    var isRecentFragment = false
    var colleaguesAdapter: ColleaguesRecyclerAdapter?=null
    /**
     * Called from onActivityCreated; subclasses may override it to show different empty text.
     */
    open fun updateEmptyViewText() {
        requireView().findViewById<TextView>(R.id.emptyView).setText(R.string.empty_colleague_list_msg)
    }

    /**
     * Kept so the previous decoration can be removed before another is added; null when none is
     * attached.
     */
    private var headerDecoration: StickyHeadersItemDecoration? = null;

    abstract override fun onLoadMore()
    abstract fun setListData(showList: Boolean = false)
    abstract fun sendRequest()
    /**
     * Requires colleaguesAdapter to be non-null. Removing the old decoration first keeps repeated
     * builds from stacking header rows. When the adapter has no data, no new decoration is added.
     */
    override fun setHeaderDecorator() {

        if (headerDecoration != null) {
            val teamList = requireView().findViewById<RecyclerView>(R.id.teamList)
            teamList.removeItemDecoration(headerDecoration!!)
        }
        if (colleaguesAdapter!!.getData().isNotEmpty()) {
            val data=colleaguesAdapter!!.getData()
            // Headers are computed from the same list the adapter displays, so both stay aligned
            // by position.
            val headerAdapter: BigramHeaderAdapterColleague = BigramHeaderAdapterColleague(data)
            headerDecoration = StickyHeadersBuilder()
                .setAdapter(colleaguesAdapter)
                .setRecyclerView(  requireView().findViewById<RecyclerView>(R.id.teamList))
                .setStickyHeadersAdapter(headerAdapter)
                .build()

           val  teamList2 = requireView().findViewById<RecyclerView>(R.id.teamList)
           teamList2.addItemDecoration(headerDecoration!!)
        }
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        instance = WeakReference(this)
        // Throws ClassCastException if the host activity is not a ColleaguesListView.
        parentActivity = activity as ColleaguesListView
        val viewHeader = inflater.inflate(R.layout.team_list, null)
        return viewHeader
    }


    fun buildListView() {
        if (!isRecentFragment) {
            // The list is sorted by name, which the sticky headers rely on for grouping.
            Cache.sortColleaguesByName(userData)
        }

        if (colleaguesAdapter!=null) {
            // Footer rule: an EveryoneColleagueFragment with 150 items gets no footer but one with
            // 250 does; any other subclass with data gets a footer; empty data or isGotEmpty means
            // no footer.
            if (!isGotEmpty && userData.isNotEmpty()) {
                if (instance.get() is EveryoneColleagueFragment && userData.size < 200) {
                    colleaguesAdapter!!.setFooter(false)
                } else
                    colleaguesAdapter!!.setFooter(true)
            } else
                colleaguesAdapter!!.setFooter(false)
            colleaguesAdapter!!.setCacheModifiedListener(parentActivity)
            colleaguesAdapter!!.setData(userData)
            // Headers only make sense on the unfiltered list.
            if (!isRecentFragment) {
                val filterEditText=parentActivity.findViewById<EditText>(R.id.filter_edit_text)
                if (filterEditText.text.isEmpty())
                    setHeaderDecorator()
            }
            val fillterEditText=parentActivity.findViewById<EditText>(R.id.filter_edit_text)
            // Any filter text turns the footer off, overriding the choice made above.
            if (fillterEditText.text.length > 0) {
                colleaguesAdapter!!.setFooter(false)
            }
            colleaguesAdapter!!.notifyDataSetChanged()
        } else {
            // First build: the adapter is created from userData and attached to the recycler at
            // the end.
            colleaguesAdapter = ColleaguesRecyclerAdapter(
                parentActivity,
                context,
                R.layout.colleague_item_basic,
                userData, false
            )
            colleaguesAdapter!!.loadMoreListener = instance.get()
            // Here the only size rule is the 10-item threshold: 7 colleagues means no footer, 12
            // keep the default. The 200 rule applies only to later builds.
            if (userData.size < 10) {
                colleaguesAdapter!!.setFooter(false)
            }
            colleaguesAdapter!!.setCacheModifiedListener(parentActivity)
            colleaguesAdapter!!.setItemClick(instance.get() as View.OnClickListener?)
            if (!isRecentFragment) {
                val filterEditText=parentActivity.findViewById<EditText>(R.id.filter_edit_text)
                if (filterEditText.text.isEmpty())
                    setHeaderDecorator()
            }
            val filterEditText= parentActivity.findViewById<EditText>(R.id.filter_edit_text)
            if (filterEditText.text.length > 0) colleaguesAdapter!!.setFooter(false)
            val teamList = requireView().findViewById<EmptyRecyclerView>(R.id.teamList)
            teamList.adapter = colleaguesAdapter
        }

        // An empty list makes the activity expand its tab layout.
        if (userData.isEmpty()) parentActivity.expandTabLayout()
    }

    /**
     * Does nothing until buildListView has created an adapter.
     */
    fun notifyData() {
        if (colleaguesAdapter != null) {
            colleaguesAdapter!!.notifyData()
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        UiUtility.setSwipeRefreshLayoutColor(
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout),
            context
        )
        UiUtility.setRecyclerDecoration(
            requireView().findViewById<EmptyRecyclerView>(R.id.teamList),
            R.id.emptyView,
            activity, null
        )
        val teamList = requireView().findViewById<EmptyRecyclerView>(R.id.teamList)
        teamList.setEmptyView(requireView().findViewById<TextView>(R.id.emptyView))
        val swipeRefreshLayout =
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        swipeRefreshLayout.setOnRefreshListener(this)
        val progressLarge = requireView().findViewById<LinearLayout>(R.id.progressLarge)
        // The large progress indicator is shown once the views are wired up.
        progressLarge.visibility = View.VISIBLE
        updateEmptyViewText()
    }

    /**
     * Any return, including from the profile screen started with request code 13, reloads the
     * list.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        setListData(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        // A later buildListView will then create a new adapter.
        colleaguesAdapter = null

    }


    override fun onClick(view: View?) {
        // The item view's tag must hold its adapter position as an Int.
        if (view!!.id == R.id.colleague_container) {
            onItemClick(view.tag as Int)
        }

    }

    fun onItemClick(position: Int) {
        val cache = Cache.getInstance()
        // The colleague action list is rebuilt before the profile screen opens.
        cache.buildColleaguesActionList(parentActivity)
        val item: MModel = colleaguesAdapter!!.getItemAt(position)
        val felixId: String = item.id
        Log.w("ColleaguesListView", "showDetailsView() - felixId :: $felixId")
        val intent: Intent
        // The user's own id opens SelfProfileView; any other id opens ColleagueProfileView.
        if (felixId == Engage.felixId) intent =
            Intent(context, SelfProfileView::class.java) else intent =
            Intent(context, ColleagueProfileView::class.java)
        intent.putExtra("felixId", felixId)
        intent.putExtra("following", true)
        intent.putExtra("currentTabNumber", 1)
        // This second "following" value replaces the true put just above.
        intent.putExtra("following", parentActivity.followingColleaguesFlag)
        parentActivity.isActivityPerformed = true
        startActivityForResult(intent, 13)
    }

    /**
     * Clears isGotEmpty so the next build can show a footer again, and empties the activity's
     * filter box.
     */
    override fun onRefresh() {
        isGotEmpty = false
        sendRequest()
        val editText = parentActivity.findViewById<EditText>(R.id.filter_edit_text)
        if (editText != null) editText.setText("")
        isReqSend = false
    }


    override fun onResume() {
        super.onResume()
        // Skipped when the view has not been created, since setListData and the filter box need
        // it.
        if (view != null) {
            setListData(false)
            parentActivity.findViewById<EditText>(R.id.filter_edit_text).setText("")
        }

    }

    /**
     * Does nothing until an adapter exists. An empty key restores the full list through
     * setListData. Otherwise headers are removed and the adapter filters on the key trimmed of
     * characters up to space, so "  ann " filters on "ann".
     */
    fun search(searchKey: String) {

        colleaguesAdapter?.let {
            if (searchKey.isEmpty()) {
                setListData(false)
            } else {

                removeHeaderDecorator()
                colleaguesAdapter!!.getFilter().filter(
                    searchKey.trim { it <= ' ' }
                )
            }

        }
    }

    /**
     * Unlike setHeaderDecorator, this also resets the field to null.
     */
    private fun removeHeaderDecorator() {
        if (headerDecoration != null) {
            val teamList = requireView().findViewById<RecyclerView>(R.id.teamList)
            teamList.removeItemDecoration(headerDecoration!!)
            headerDecoration = null
        }
    }

    /**
     * Applies search results from MAColleaguesCache only if the filter box still matches the
     * query, ignoring case. For example, results for "an" are dropped if the box now reads "ann".
     * userData is refilled even when no adapter exists.
     */
    fun setSearchData(toBeSearched: String) {
        val editText = parentActivity.findViewById<EditText>(R.id.filter_edit_text)
        if (editText.text.toString().equals(toBeSearched, ignoreCase = true)) {
            userData.clear()
            userData.addAll(MAColleaguesCache.searchColleaguesList as Collection<MModel>)
            removeHeaderDecorator()
            if (colleaguesAdapter == null) return
            val emptyRcv=requireView().findViewById<EmptyRecyclerView>(R.id.teamList)
            // Posting with a 10 ms delay runs the adapter update later on the recycler's message
            // queue rather than in this call.
            emptyRcv.postDelayed({
                colleaguesAdapter!!.setData(userData)
                colleaguesAdapter!!.setFooter(false)
                colleaguesAdapter!!.notifyData()
            }, 10)
        }
    }

}
