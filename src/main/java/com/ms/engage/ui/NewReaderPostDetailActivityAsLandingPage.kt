/*
 * Shows a page detail as a landing page: on start the compose button is made visible and compose
 * actions are refreshed, with the what's-new icon set only when there is no project id. Pressing
 * back first cleans the loaded project's data when a project id is present.
 */
package com.ms.engage.ui

import android.view.KeyEvent
import android.view.View
import com.ms.engage.R
import com.ms.engage.utils.Utility

class NewReaderPostDetailActivityAsLandingPage : PageDetailActivity() {
    override fun onKeyDown(keyCode: Int, event: KeyEvent): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (!projectId.isNullOrEmpty()) {
                Utility.cleanProjectData(project)
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    override fun onStart() {
        super.onStart()
        findViewById<View>(R.id.compose_btn).visibility = View.VISIBLE
        updateComposeActions()
        if (projectId.isNullOrEmpty()) {
            setWhatNewIcon()
        }
    }
}
