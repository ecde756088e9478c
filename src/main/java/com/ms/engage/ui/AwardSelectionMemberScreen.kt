/*
 * Lets the user pick award recipients from a team, either all of a project's members or a chosen
 * subset picked in AddCoworkerScreen. onCreate reads projectId and any preselected colleague ids
 * from the launching intent, fills in the two cards' labels, and gives each card a click listener.
 * Picking specific members needs the project's members in Cache: if they are missing, a team
 * member request is sent, and its result comes back through cacheModified and then handleUI, which
 * sets membersFetched and calls showMemberSelection again. Each exit path that sets a result puts
 * the allMember and specificMember flags and projectId into the result intent before finishing.
 */
package com.ms.engage.ui

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.TextView
import android.widget.Toast
import androidx.appcompat.widget.Toolbar
import androidx.cardview.widget.CardView
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.Cache.Project
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import java.lang.ref.WeakReference
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class AwardSelectionMemberScreen : EngageBaseActivity() {

    /**
     * Stays empty until onCreate reads the "projectId" extra. An empty value makes the screen
     * finish at once.
     */
    var projectId = ""
    /**
     * Weak self-reference handed to the toolbar, progress dialog, request and toast helpers.
     */
    lateinit var instance: WeakReference<AwardSelectionMemberScreen>
    /**
     * Set once the team member request succeeds, so the next showMemberSelection opens the picker
     * even if Cache still holds no members.
     */
    private var membersFetched = false

    companion object {
        /**
         * Request code that onActivityResult matches to recognise the result coming back from
         * AddCoworkerScreen.
         */
        const val GET_TEAM_MEMBER = 1212
    }

    /**
     * Assigned only when projectId is non-empty, which is why the label setup below checks
     * isInitialized first.
     */
    lateinit var project: Project


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = WeakReference(this)
        setContentView(R.layout.activity_award_team_member_selection)

        headerBar = MAToolBar(instance.get(), findViewById<Toolbar>(R.id.toolbar))

        headerBar.setActivityName(
            getString(R.string.str_sel_awardes),
            instance.get(),
            true
        )

        // Without extras, neither projectId nor project is set and the screen stays open.
        if (intent != null && intent.extras != null) {
            val extras = intent.extras!!
            projectId = extras.getString("projectId", "")

            if (projectId.isNotEmpty()) {
                project = MATeamsCache.getProject(projectId)
                // If the caller already passed colleague ids, the all-or-specific choice is
                // skipped and the specific-member picker opens straight away.
                val projectMemberArray: Collection<String> =
                    if (extras.containsKey("colleague_id_list") && (extras.getStringArrayList("colleague_id_list") != null))
                        extras.getStringArrayList("colleague_id_list")!!
                    else ArrayList()

                if (projectMemberArray.isNotEmpty())
                    showMemberSelection(false)

            } else {
                // Finishes without calling setResult.
                handleBack()
            }
        }

        if (this::project.isInitialized) {
            // In the YMCA build, R.id.name gets the specific-members text and R.id.name1 the
            // all-members text, and both get descriptions. Otherwise the texts swap places and the
            // descriptions are hidden.
            if (resources.getBoolean(R.bool.isYMCAApp)) {
                findViewById<TextView>(R.id.name).text =
                    String.format(getString(R.string.specific_team_members_of), project.name)
                findViewById<TextView>(R.id.name1).text =
                    String.format(getString(R.string.all_team_member_of), project.name)
                findViewById<TextView>(R.id.description).text =
                    getString(R.string.all_member_award_selected_dsc)
                findViewById<TextView>(R.id.description1).text =
                    getString(R.string.specific_award_selected_dsc)
            } else {
                findViewById<TextView>(R.id.name).text =
                    String.format(getString(R.string.all_team_member_of), project.name)
                findViewById<TextView>(R.id.name1).text =
                    String.format(getString(R.string.specific_team_members_of), project.name)

                findViewById<TextView>(R.id.description).visibility =
                    View.GONE
                findViewById<TextView>(R.id.description1).visibility =
                    View.GONE

                findViewById<TextView>(R.id.name).setPadding(5, 10, 5, 10)
                findViewById<TextView>(R.id.name1).setPadding(5, 10, 5, 10)
            }
        }

        findViewById<CardView>(R.id.all_members).setOnClickListener(
            AwardSelectionClickListener(
                this@AwardSelectionMemberScreen
            )
        )
        findViewById<CardView>(R.id.specific_members).setOnClickListener(
            AwardMemberClickListener(
                this@AwardSelectionMemberScreen
            )
        )
    }

    lateinit var headerBar: MAToolBar


    // Returns "all members" of the project as the selection and closes the screen
    fun setAllMember() {
        val retIntent = Intent()
        retIntent.putExtra("allMember", true)
        retIntent.putExtra("specificMember", false)
        retIntent.putExtra("projectId", projectId)
        retIntent.putStringArrayListExtra("colleague_id_list", ArrayList())
        setResult(RESULT_OK, retIntent)
        handleBack()
    }

    /**
     * Shared exit point for every path. Any setResult call has to happen before this.
     */
    private fun handleBack() {
        isActivityPerformed = true
        finish()
    }


    /**
     * With skipSelection false and members either cached or already fetched, this opens the
     * picker. Otherwise it shows a progress dialog and sends request type 112. For example, if the
     * cache is empty and nothing has been fetched, the request goes out; on success handleUI calls
     * this again and the picker opens. Passing true always takes the fetch branch, and a project
     * missing from MATeamsCache does nothing.
     */
    fun showMemberSelection(skipSelection: Boolean) {
        val project = MATeamsCache.getProject(projectId)
        if (project != null) {
            val projectMembers = Cache.getProjectMembers(project)

            if (!skipSelection && (membersFetched || ((projectMembers != null) && (projectMembers.size != 0)))) {
                val intent = Intent(applicationContext, AddCoworkerScreen::class.java)
                // Reads the preselected ids again from the launching intent and passes them to the
                // picker as colleague_id_list.
                val projectMemberArray: ArrayList<String> =
                    if (this.intent!!.extras!!.containsKey("colleague_id_list") && (this.intent!!.extras!!.getStringArrayList(
                            "colleague_id_list"
                        ) != null)
                    ) this.intent!!.extras!!.getStringArrayList("colleague_id_list") as ArrayList<String>
                    else ArrayList()

                Log.d(
                    "AdvancedTaskDetails",
                    "gotResponse(): projectMemeberList :: $projectMemberArray"
                )
                intent.putExtra("action", 1)
                intent.putStringArrayListExtra("colleague_id_list", projectMemberArray)
                intent.putExtra("list_type", 1)
                intent.putExtra("projectId", projectId)
                intent.putExtra("fromAward", true)
                intent.putExtra("isFooter", true)
                intent.putExtra("canServerSearch", true)
                isActivityPerformed = true
                // The picker's result returns to onActivityResult under GET_TEAM_MEMBER.
                startActivityForResult(intent, GET_TEAM_MEMBER)

            } else {
                // The "0" tag must match the one used by the dismiss calls in handleUI.
                ProgressDialogHandler.show(
                    instance.get(),
                    getString(R.string.processing_str),
                    true,
                    false,
                    "0"
                )

                // Type 112 is the value that cacheModified and handleUI check to recognise this
                // request's response.
                RequestUtility.sendTeamMembersRequest(
                    instance.get(),
                    "500",
                    "0",
                    project,
                    112,
                    null
                )
            }
        }
    }


    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == GET_TEAM_MEMBER) {
            val output = Intent()

            // If the picker returns no "data" list, an empty list is used.
            val selectedUsers: ArrayList<String> =
                if ((data != null) && (data.extras != null) && (data.extras!!.getStringArrayList("data") != null)) data.extras!!.getStringArrayList(
                    "data"
                )!!
                else ArrayList()

            output.putExtra("allMember", false)
            output.putExtra("specificMember", true)
            output.putExtra("projectId", projectId)
            output.putStringArrayListExtra("data", selectedUsers)
            // The result is set whatever resultCode is, but the screen closes only on RESULT_OK.
            // If the picker is cancelled, the user stays here with this specific-member result
            // pending until a later exit replaces it.
            setResult(RESULT_OK, output)

            if (RESULT_OK == resultCode) {
                handleBack()
            }

        } else
            super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Back reports an empty selection and closes the screen. Other keys return false without
     * reaching super.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            returnEmptySelection()
            handleBack()
            return true
        }
        return false
    }

    /**
     * Both flags are false, data is empty, and the caller's own colleague_id_list comes back
     * unchanged, all still under RESULT_OK, so the caller can tell that nothing was chosen.
     */
    private fun returnEmptySelection() {
        val retIntent = Intent()
        retIntent.putExtra("allMember", false)
        retIntent.putExtra("specificMember", false)
        retIntent.putExtra("projectId", projectId)
        val projectMemberArray: ArrayList<String> =
            if ((intent.extras!!.containsKey("colleague_id_list")) && (intent.extras!!.getStringArrayList(
                    "colleague_id_list"
                ) != null)
            ) intent.extras!!.getStringArrayList("colleague_id_list")!!
            else ArrayList()

        retIntent.putStringArrayListExtra("colleague_id_list", projectMemberArray)
        retIntent.putStringArrayListExtra("data", ArrayList())
        setResult(RESULT_OK, retIntent)
    }

    /**
     * Clears Cache.requestInProgress, then lets the base class handle the response. Only an
     * unhandled type 112 response is forwarded to mHandler, as a message with what 1 and arg1 112.
     * arg2 is 4 together with the error string on failure, or 3 on success.
     */
    override fun cacheModified(transaction: MTransaction): MResponse {
        Cache.requestInProgress = false
        val response = super.cacheModified(transaction)
        val requestType = transaction.requestType
        if (!response.isHandled) {
            if (response.isError) {
                if (requestType == 112) {
                    val message = mHandler.obtainMessage(
                        1, requestType, 4,
                        response.errorString
                    )
                    mHandler.sendMessage(message)
                }

            } else {
                if (requestType == 112) {
                    val message = mHandler.obtainMessage(1, requestType, 3)
                    mHandler.sendMessage(message)
                }
            }
        }

        return response
    }




    /**
     * When arg2 is 4, the dialog is dismissed, the error text goes to MAToast.makeText, and the
     * user stays on this screen. Any other arg2 marks members as fetched and retries the
     * selection.
     */
    override fun handleUI(message: Message) {
        when (message.what) {
            1 -> {
                when (message.arg1) {
                    112 -> {
                        if (message.arg2 == 4) {
                            ProgressDialogHandler.dismiss(instance.get(), "0")
                            MAToast.makeText(
                                instance.get(),
                                message.obj as String,
                                Toast.LENGTH_LONG
                            )
                        } else {
                            ProgressDialogHandler.dismiss(instance.get(), "0")
                            membersFetched = true
                            showMemberSelection(false)
                        }
                    }
                }
            }
            else -> super.handleUI(message)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId = item.itemId

        // The toolbar's home button behaves the same as the back key.
        return if (itemId == android.R.id.home) {
            returnEmptySelection()
            handleBack()
            true
        } else {
            super.onOptionsItemSelected(item)
        }
    }
}
