package com.ms.engage.utils

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import android.view.View
import android.widget.EditText

// The receivers are nullable so that a view looked up by id can be used directly; a missing
// view is left alone.

/** Makes the view GONE. */
fun View?.hide() {
    this?.visibility = View.GONE
}

/** Makes the view VISIBLE. */
fun View?.show() {
    this?.visibility = View.VISIBLE
}

/** Whether the view is VISIBLE (false for a missing view). */
fun View?.isShowing(): Boolean = this != null && visibility == View.VISIBLE

/** Whether the view is GONE (a null view counts as hidden). */
fun isHide(view: View?): Boolean = view == null || view.visibility == View.GONE

/**
 * Animates the view to the given size factor and opacity (press feedback of the floating
 * compose button: scaleUp(0.5f, 1f) on press, scaleUp(1f, 0.5f) on release).
 */
fun View?.scaleUp(scale: Float, alpha: Float, duration: Long = 150L) {
    this ?: return
    animate().scaleX(scale).scaleY(scale).alpha(alpha).setDuration(duration).start()
}

/**
 * Calls action with the field's text once typing has paused for debounceTime milliseconds;
 * each new change restarts the wait.
 */
fun EditText.clickWithDebounce(debounceTime: Long = 500L, action: (String) -> Unit) {
    val handler = Handler(Looper.getMainLooper())
    var pending: Runnable? = null
    addTextChangedListener(object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) = Unit

        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) = Unit

        override fun afterTextChanged(s: Editable?) {
            pending?.let { handler.removeCallbacks(it) }
            val text = s?.toString() ?: ""
            pending = Runnable { action(text) }.also { handler.postDelayed(it, debounceTime) }
        }
    })
}
