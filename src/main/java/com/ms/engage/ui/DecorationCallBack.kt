package com.ms.engage.ui

/**
 * Lets a list adapter ask its host to add the sticky section-header decoration once the list's
 * data has been bound.
 */
interface DecorationCallBack {
    fun setHeaderDecorator()
}
