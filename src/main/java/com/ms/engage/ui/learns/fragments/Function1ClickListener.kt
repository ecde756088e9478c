/*
 * Wraps a Kotlin (View) -> Unit function as a View.OnClickListener and passes the clicked view to
 * it.
 */
package com.ms.engage.ui.learns.fragments

import android.view.View

internal class Function1ClickListener(private val action: (View) -> Unit) : View.OnClickListener {
    override fun onClick(view: View) {
        action.invoke(view)
    }

}
