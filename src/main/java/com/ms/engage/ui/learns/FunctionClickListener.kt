/*
 * Adapts a Kotlin lambda into a View click listener, passing the tapped view through.
 */
package com.ms.engage.ui.learns

import android.view.View

internal class FunctionClickListener(private val callback:(View) -> Unit):View.OnClickListener{
    override fun onClick(view: View) {
        callback(view)
    }

}
