/*
 * Looks up a menu item by its id and sets whether it is visible.
 */
package com.ms.engage.ui.learns.adapters

import android.view.Menu
import android.view.MenuItem

object MenuUtils {

    @JvmStatic
    fun setItemVisible(menu: Menu, id: Int, title: String, isVisible: Boolean) {
        val item: MenuItem = menu.findItem(id)
        item.isVisible = isVisible
    }

}
