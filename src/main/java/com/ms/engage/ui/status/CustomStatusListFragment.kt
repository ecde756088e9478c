/*
 * Shows the custom status choices as a list: a Suggestions header with the cached suggested
 * statuses, then a Recent header with cached recent statuses when there are any. Taps and deletes
 * come back through the StatusActionListener methods, which hand off to the host
 * CustomStatusScreen, either opening the status fragment for the chosen status or sending a delete
 * request. The fragment expects its activity to be a CustomStatusScreen.
 */
package com.ms.engage.ui.status

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.CustomStatusHeaderModel
import com.ms.engage.model.CustomStatusModel
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView

class CustomStatusListFragment : Fragment(), StatusActionListener {
    /**
     * Holds header models and status models together; this same list object is rebuilt and handed
     * to the adapter on every refresh.
     */
    private val statusList = ArrayList<Any>()
    var adapter: StatusAdapter? = null

    /**
     * Casts on every access, so it throws when the fragment is detached or its activity is not a
     * CustomStatusScreen.
     */
    private val statusScreen: CustomStatusScreen
        get() = activity as CustomStatusScreen

    override fun deleteStatus(customStatus: CustomStatusModel, index: Int) {
        RequestUtility.deleteCustomStatusList(statusScreen, customStatus, index)
    }

    override fun handleClick(customStatus: CustomStatusModel) {
        statusScreen.selectedCustomStatus = customStatus
        statusScreen.setCustomStatusFragment()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<RelativeLayout>(R.id.newStatus).setOnClickListener(object : View.OnClickListener
        {
            override fun onClick(v: View?) {
				// A null selection is what sets the newStatus button apart from tapping an
				// existing status in handleClick.
				statusScreen.selectedCustomStatus = null
                statusScreen.setCustomStatusFragment()
            }
        })
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.statusRecycler).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.statusRecycler).addItemDecoration(SimpleDividerItemDecoration(activity))
        setStatusList()
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.custom_status_list_layout, container, false)
    }

    override fun onDestroy() {
        super.onDestroy()

        adapter = null
    }

    override fun onResume() {
        super.onResume()
        // The layout is shown and the header bar updated only when both the view and the list
        // layout exist.
        if(view != null) {
            requireView().findViewById<LinearLayout?>(R.id.statusListLayout)?.let {
                it.show()
                statusScreen.updateHeaderBar(true)
            }
        }
    }

    fun setStatusList() {
        statusList.clear()
        statusList.add(CustomStatusHeaderModel(getString(R.string.str_suggestions)))
        statusList.addAll(Cache.suggestionStatus)

        if (Cache.recentStatus.isNotEmpty()) {
            statusList.add(CustomStatusHeaderModel(getString(R.string.doc_recent)))
            statusList.addAll(Cache.recentStatus)
        }

        // The first call creates and attaches the adapter; later calls swap in the rebuilt list
        // and redraw every row.
        if (adapter == null) {
            adapter = StatusAdapter(statusList as ArrayList<CustomStatusModel>, context!!, this)
            requireView().findViewById<SwipeMenuRecyclerView>(R.id.statusRecycler).adapter = adapter
        } else {
            adapter!!.dataList = statusList as ArrayList<CustomStatusModel>
            adapter!!.notifyDataSetChanged()
        }
    }

    companion object {
        const val TAG = "CustomStatusListFragment"
        fun getInstance(): CustomStatusListFragment {
            // Creates the fragment on the first call and returns that same instance on every later
            // call.
            return obj ?: CustomStatusListFragment().also { obj = it }
        }

        var obj: CustomStatusListFragment? = null
    }
}
