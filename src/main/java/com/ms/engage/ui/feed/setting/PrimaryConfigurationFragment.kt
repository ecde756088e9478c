package com.ms.engage.ui.feed.setting

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import kotlinx.android.synthetic.main.feed_config_fragment.*

/**
 * The items shown in the primary feed tab (Cache.primaryConfigItems); each row offers a move to
 * the secondary tab.
 */
class PrimaryConfigurationFragment : BaseFeedConfigFragment() {
    override fun setHeaderLabel() {
        headerTxt.setText(R.string.str_primary_tab_items)
    }

    override fun setListData() {
        // Changed in place: the adapter holds this same list.
        configurationItems.clear()
        for (item in Cache.primaryConfigItems) configurationItems.add(item.toString())
        buildAdapter()
        updateEmpty()
    }
}
