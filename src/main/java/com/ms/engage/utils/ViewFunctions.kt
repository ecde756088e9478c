package com.ms.engage.utils

import android.view.View

// The same helpers as ViewExtensions.kt in call form, hide(view) / show(view) / isShowing(view),
// as many screens call them; they forward to the extensions. A separate file keeps their JVM
// signatures apart from the extensions'.

/** Makes the view GONE. */
fun hide(view: View?) = view.hide()

/** Makes the view VISIBLE. */
fun show(view: View?) = view.show()

/** Whether the view is VISIBLE (false for a missing view). */
fun isShowing(view: View?): Boolean = view.isShowing()
