package com.ms.engage.ui.status

import com.ms.engage.model.CustomStatusModel

/** What a row of the custom status list asks its screen to do: delete the status, or pick it. */
interface StatusActionListener {
    fun deleteStatus(customStatus: CustomStatusModel, index: Int)
    fun handleClick(customStatus: CustomStatusModel)
}
