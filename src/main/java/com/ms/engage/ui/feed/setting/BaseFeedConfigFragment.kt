/*
 * Shows a list of feed configuration strings in a RecyclerView, leaving subclasses to set the
 * header label and fill the list. onActivityCreated sets up the list and then calls setListData,
 * and onResume calls setListData again whenever a view exists. buildAdapter wraps
 * configurationItems in one adapter on its first call and only notifies that adapter after that.
 * updateEmpty hides the header while the adapter holds no rows.
 */
package com.ms.engage.ui.feed.setting

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import com.ms.engage.R
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import kotlinx.android.synthetic.main.feed_config_fragment.*

abstract class BaseFeedConfigFragment : Fragment() {
    // The adapter is given this same list object, so subclasses change it in place and then call
    // buildAdapter to show the change.
    var configurationItems = ArrayList<String>()
    var parentActivity: FeedTabConfigurationScreen? = null
    private var adapter: FeedConfigurationAdapter? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.feed_config_fragment, container, false)
    }

    abstract fun setHeaderLabel()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        setHeaderLabel()
        configList.layoutManager = LinearLayoutManager(activity)
        configList.setEmptyView(emptyView)

        setListData()
    }

    override fun onResume() {
        super.onResume()
        // Skips refilling when the fragment currently has no view.
        if (view != null) {
            setListData()
        }
    }

    abstract fun setListData()

    fun updateEmpty() {
        // A null adapter counts as not empty, so the header stays visible before the first
        // buildAdapter.
        if (adapter != null && adapter!!.itemCount == 0) {
            headerTxt.hide()
        } else headerTxt.show()
    }

    fun buildAdapter() {
        if (adapter == null) {
            // The hosting activity must implement UpdateCount, or this cast throws.
            adapter = FeedConfigurationAdapter(requireContext(), configurationItems, activity as UpdateCount)
            // Decides which move action the adapter's popup offers.
            adapter!!.isPrimary = this is PrimaryConfigurationFragment
            configList.adapter = adapter
        } else {
            adapter!!.notifyDataSetChanged()
        }
    }

    // True while the parent screen's header bar shows its progress loader.
    fun isRequestProcessing(): Boolean {
        if (activity is FeedTabConfigurationScreen) {
            parentActivity = activity as FeedTabConfigurationScreen
            if (parentActivity!!.headerBar.isShowingProgressLoaderInUI) {
                return true
            }
        }
        return false
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so that buildAdapter attaches a new adapter to the new RecyclerView when the
        // view is recreated.
        adapter = null
    }
}
