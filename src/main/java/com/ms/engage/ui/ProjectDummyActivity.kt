/*
 * Hosts the screen for one project from MATeamsCache, plus a floating compose button. onCreate
 * reads projectId and selTag from the intent. If the project is cached, it attaches the project
 * join fragment, installs a menu button that toggles the drawer, and titles the toolbar with
 * selTag; otherwise the activity finishes at once. The compose button is shown only when there are
 * "Colleagues" share actions. It shrinks on press and opens a compose dialog of those actions on
 * release.
 */
package com.ms.engage.ui

import android.os.Bundle
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View

import androidx.appcompat.widget.Toolbar

import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.R
import com.ms.engage.utils.OnComposeActionTouch
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToolBar

class ProjectDummyActivity : ProjectBaseActivity(),OnComposeActionTouch {
    lateinit var headerBar: MAToolBar
    /**
     * Used as the toolbar title; empty unless the intent supplies it.
     */
    var selTag: String = ""

    fun handleBack() {
        // Flagged before finish, as in the missing-project branch of onCreate, so base-class code
        // can tell the exit was deliberate.
        isActivityPerformed = true
        finish()
    }

    override fun hideComposeBtn() {
        // Only alpha changes; visibility and the touch listener stay as
        // updateUniversalComposeOptions left them.
        findViewById<View>(R.id.compose_btn).alpha = 0f
    }

    override fun onClick(v: View?) {
        if (v!!.id == R.id.image_action_btn) {

            toggleDrawerLayoutNew()
        } else {
            super.onClick(v)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setProjectMenuDrawer(R.layout.project_summy_navigation, true)
        val b = intent.extras
        headerBar = MAToolBar(this, findViewById<Toolbar>(R.id.toolBar))

        if (b != null) {
            if (b.containsKey("projectId")) {
                // If the key is absent, projectId keeps the value it already has from the base
                // class.
                projectId = b.getString("projectId", "")
            }
            if (b.containsKey("selTag")) {
                selTag = b.getString("selTag", "")
            }
        }
        if (MATeamsCache.getProject(projectId) != null) {

            attacheProjectJoinFragment(
                R.id.container,
                MATeamsCache.getProject(projectId)
            )
            headerBar.setTextAwesomeButtonAction(
                R.drawable.main_menu_logo,
                R.string.far_fa_list_ul,
                this
            )
            updateHeaderName(selTag)
        } else {
            // Without a cached project there is nothing to attach, so the activity closes instead
            // of showing an empty container.
            isActivityPerformed = true
            finish()

        }
    }

    override fun onMoreClick() {
        // Unlike the compose button, this passes true as the third argument when building the
        // action list.
        val list = Utility.getAppsRelatedShareActions(
            this@ProjectDummyActivity,
            "Colleagues",
            true
        )
        val mDialogBuilder = Utility.openComposeDialog(this@ProjectDummyActivity, ArrayList(list.asList()))
        mDialogBuilder!!.show()
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {

        return if (item.itemId == android.R.id.home) {
            handleBack()
            true
        } else super.onOptionsItemSelected(item)

    }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (v.id == R.id.compose_btn) {
            when (event.action) {
                // On press the button shrinks to half size and becomes fully opaque; release or
                // cancel restores full size at 0.5 alpha.
                MotionEvent.ACTION_DOWN -> v.animate().scaleX(0.5f).scaleY(0.5f).alpha(1.0f)
                MotionEvent.ACTION_UP -> {
                    v.animate().scaleX(1.0f).scaleY(1.0f).alpha(0.5f)
                    if (v.id == R.id.compose_btn
                    ) {
                        val list = Utility.getAppsRelatedShareActions(
                            this@ProjectDummyActivity,
                            "Colleagues",
                            false
                        )
                            val mDialogBuilder = Utility.openComposeDialog(
                                this@ProjectDummyActivity,
                                ArrayList(list.asList())
                            )
                            mDialogBuilder!!.show()

                    }
                }
                MotionEvent.ACTION_CANCEL -> v.animate().scaleX(1.0f).scaleY(1.0f).alpha(0.5f)
            }
        } else
            super.onTouch(v, event)
        // Always reports the event as handled, even after delegating other views to super.onTouch,
        // whose result is ignored.
        return true
    }

    override fun showComposeBtn() {
        findViewById<View>(R.id.compose_btn).alpha = 1f
    }

    fun updateHeaderName(selTag: String) {
        headerBar.setActivityName(selTag, this, true)
    }

    override fun updateUniversalComposeOptions() {
        val list = Utility.getAppsRelatedShareActions(
            this@ProjectDummyActivity,
            "Colleagues",
            false

        )
        // With no share actions the button is removed from the layout; otherwise it is shown and
        // gets this activity as its touch handler, which drives the press animation and dialog.
        if (list.toMutableList().isEmpty()) {
            findViewById<View>(R.id.compose_btn).visibility = View.GONE
        } else {
            findViewById<View>(R.id.compose_btn).visibility = View.VISIBLE
            findViewById<View>(R.id.compose_btn).setOnTouchListener(this)
        }
    }

}
