/*
 * Click handler that renders the page before the viewer's current one for a negative step and the
 * next page otherwise; only the sign of step matters.
 */
package com.ms.engage.widget

import android.view.View

internal class PageStepListener(
        private val viewer: MAPdfViewer,
        private val step: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        if (step < 0) {
            this@PageStepListener.viewer.renderPage(viewer.currentPage!!.index - 1)
        } else {
            val page = this@PageStepListener.viewer.currentPage
            this@PageStepListener.viewer.renderPage(page!!.index + 1)
        }
    }

}
