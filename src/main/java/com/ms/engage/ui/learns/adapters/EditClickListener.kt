package com.ms.engage.ui.learns.adapters

import com.ms.engage.model.AnswersModel

/**
 * Told when "edit" is picked from an answer's menu in AnswerAdapter.
 */
interface EditClickListener {
    fun editListener(model: AnswersModel)
}
