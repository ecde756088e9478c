package com.ms.engage.ui.feed.setting

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import kotlinx.android.synthetic.main.feed_config_fragment.*

/**
 * The items shown in the secondary feed tab (Cache.secondaryConfigItems); each row offers a move to
 * the primary tab.
 */
class SecondaryConfigurationFragment : BaseFeedConfigFragment() {
    override fun setHeaderLabel() {
        headerTxt.setText(R.string.str_secondary_tab_items)
    }

    override fun setListData() {
        // Changed in place: the adapter holds this same list.
        configurationItems.clear()
        for (item in Cache.secondaryConfigItems) configurationItems.add(item.toString())
        buildAdapter()
        updateEmpty()
    }
}
