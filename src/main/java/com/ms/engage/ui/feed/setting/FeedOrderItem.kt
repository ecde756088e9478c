/*
 * One filter row: key, label, switch state and whether it's toggleable.
 */
package com.ms.engage.ui.feed.setting

data class FeedOrderItem(var key: String, var name: String, var isActive: Boolean, var isEnable: Boolean = true) {

}
