package com.ms.engage.ui

import com.ms.engage.model.HashtagModel

/**
 * A hashtag row of the media hashtag filter was ticked or unticked.
 */
interface OnMediaHashtagClickListener {
    fun mediaHashtagItemClick(position: Int, model: HashtagModel, isChecked: Boolean)
}
