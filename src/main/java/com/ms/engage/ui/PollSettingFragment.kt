/*
 * Hosts the poll settings panel inside a share screen: it shows or hides the rows for close date,
 * comments, multiple votes and vote notification, and stores the user's picks. When an existing
 * feed is being edited, onActivityCreated copies that feed's stored values into the rows. Later,
 * onResume decides whether the notification chooser stays visible. onClick toggles the switches
 * and opens the pickers, and the date picker's listener writes back into pollCloseTime. The
 * property getters then read the current widget state, so they need a created view. A single
 * shared instance is handed out through the companion object.
 */
package com.ms.engage.ui

import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.fragment.app.Fragment

import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.R
import com.ms.engage.datetimepicker.SlideDateTimeListener
import com.ms.engage.datetimepicker.SlideDateTimePicker
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.Utility

import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Vector

class PollSettingFragment : Fragment(), View.OnClickListener {
    var defaultSelection: Int = -1
    /**
     * Poll close time in epoch milliseconds; 0 means no close time is set, and the date picker's
     * clear action and its clear button depend on that.
     */
    var pollCloseTime: Long = 0
    /**
     * Weak self-reference set in onCreate; it is used as the click listener for the rows, which is
     * safe because onCreate runs before onActivityCreated.
     */
    lateinit var instance: WeakReference<PollSettingFragment>
    /**
     * Index into the notification dialog's items: 0 is the notify text and 1 is the none option,
     * which is the default.
     */
    var pollNotifyPosition: Int = 1

    /**
     * Assigned by a hard cast in onCreate, so hosting this fragment in any other activity throws
     * ClassCastException.
     */
    lateinit var parentActivity: ShareScreen
    private var showCommentOption: Boolean = false
    /**
     * Picker callbacks keep pollCloseTime and the date label in step; a cancel leaves both
     * unchanged.
     */
    private val dateTimeListener: SlideDateTimeListener = object : SlideDateTimeListener() {
        override fun onDateTimeSet(date: Date) {
            pollCloseTime = date.time
            val groupChooseView = requireView().findViewById<TextView>(R.id.date_time_view)
            groupChooseView.text = TimeUtility.formatPollDate(pollCloseTime)
        }

        override fun onDateTimeCancel() {}

        // Clearing resets the time to 0, which hides the clear button the next time the picker
        // opens.
        override fun onDateTimeClear() {
            pollCloseTime = 0;
            val groupChooseView = requireView().findViewById<TextView>(R.id.date_time_view)
            groupChooseView.text = ""
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must run before onActivityCreated and onClick, which both read the parent's feed data.
        parentActivity = getActivity() as ShareScreen
        instance = WeakReference(this)
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.poll_settting, container, false)
    }


    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Starting state for a new poll: the choice row is shown, the custom choice input is
        // hidden, and multiple votes are hidden.
        val mainView = requireView().findViewById<LinearLayout>(R.id.pollChoiceView)
        mainView.visibility = View.VISIBLE
        val pollCustomChoiceLayout = requireView().findViewById<LinearLayout>(R.id.pollCustomChoiceLayout)
        pollCustomChoiceLayout.visibility = View.GONE

        val pollMoreOptionsLayout = requireView().findViewById<LinearLayout>(R.id.pollMoreOptionsLayout)
        pollMoreOptionsLayout.visibility = View.VISIBLE
        val pollMultipleVoteLayout = requireView().findViewById<LinearLayout>(R.id.pollMultipleVoteLayout)
        pollMultipleVoteLayout.visibility = View.GONE
        val pollAllowCommentLayout = requireView().findViewById<LinearLayout>(R.id.pollAllowCommentLayout)
        pollAllowCommentLayout.setOnClickListener(instance.get())
        pollMultipleVoteLayout.setOnClickListener(instance.get())
        val pollChoiceItemView = requireView().findViewById<RelativeLayout>(R.id.pollChoiceItemView)
        pollChoiceItemView.setOnClickListener(instance.get())
        val pollDateLayout = requireView().findViewById<LinearLayout>(R.id.pollDateLayout)
        pollDateLayout.setOnClickListener(instance.get())
        // The stored server version string, with "0.0" as the default, is used only by the second
        // branch below.
        val currentServerVersion = PulsePreferencesUtility.get(context!!).getString("mangoapps_current_version", "0.0")
        // Three notification layouts: current servers get the single-choice chooser and show the
        // none label, one specific version gets the older on/off switch, and every other server
        // hides the whole notification section.
        if (Utility.isCurrentSever(context)) {
            val pollNotifyMasterLayout = requireView().findViewById<LinearLayout>(R.id.poll_notify_vote_master_layout)
            pollNotifyMasterLayout.visibility = View.VISIBLE
            val pollNewNotifyLayout = requireView().findViewById<RelativeLayout>(R.id.new_poll_notify_vote_layout)
            pollNewNotifyLayout.visibility = View.VISIBLE
            val pollNotifyVoteLayout = requireView().findViewById<RelativeLayout>(R.id.pollNotifyVoteLayout)
            pollNotifyVoteLayout.visibility = View.GONE
            pollNewNotifyLayout.setOnClickListener(instance.get())

            val statusView = requireView().findViewById<TextView>(R.id.poll_notify_status_view)
            statusView.setText(R.string.poll_notify_none)
        } else if (currentServerVersion.equals("11.3.5", ignoreCase = true)) {
            val pollNotifyMasterLayout = requireView().findViewById<LinearLayout>(R.id.poll_notify_vote_master_layout)
            pollNotifyMasterLayout.visibility = View.VISIBLE
            val pollNewNotifyLayout = requireView().findViewById<RelativeLayout>(R.id.new_poll_notify_vote_layout)
            pollNewNotifyLayout.visibility = View.GONE
            val pollNotifyVoteLayout = requireView().findViewById<RelativeLayout>(R.id.pollNotifyVoteLayout)
            pollNotifyVoteLayout.visibility = View.VISIBLE
            pollNotifyVoteLayout.setOnClickListener(instance.get())
        } else {
            val pollNotifyMasterLayout = requireView().findViewById<LinearLayout>(R.id.poll_notify_vote_master_layout)
            pollNotifyMasterLayout.visibility = View.GONE
            pollNotifyMasterLayout.visibility = View.GONE
        }
        // A non-null feedObj means an existing poll is being edited, so the choice type row is
        // hidden and the stored settings are restored.
        if (parentActivity.feedObj != null) {
            mainView.visibility = View.GONE
            // Only a 10-digit value is converted, for example "1234567890" becomes 1234567890000
            // ms. With any other length pollCloseTime keeps its earlier value and that value is
            // formatted.
            if (parentActivity.feedObj.pollCloseTime != null && parentActivity.feedObj.pollCloseTime.isNotEmpty()) {
                // Close time arrives in seconds
                if (parentActivity.feedObj.pollCloseTime.length == 10) pollCloseTime = parentActivity.feedObj.pollCloseTime.toLong() * 1000
                (pollDateLayout.findViewById<View?>(R.id.date_time_view) as TextView).text = TimeUtility.formatPollDate(pollCloseTime)
            } else {
                pollCloseTime = 0
                (pollDateLayout.findViewById<View?>(R.id.date_time_view) as TextView).text = ""
            }
            pollMoreOptionsLayout.visibility = View.VISIBLE
            pollDateLayout.visibility = View.VISIBLE
            pollDateLayout.setOnClickListener(instance.get())
            val pollNotifyVoteLayout = requireView().findViewById<RelativeLayout>(R.id.pollNotifyVoteLayout)
            pollNotifyVoteLayout.visibility = View.GONE
            // Comments and multiple votes exclude each other, so the comment switch is offered
            // only when the poll does not allow multiple votes.
            if (parentActivity.feedObj.pollMultiplVoteAllowed) {
                pollAllowCommentLayout.visibility = View.GONE
            } else {
                pollAllowCommentLayout.visibility = View.VISIBLE
                pollAllowCommentLayout.setOnClickListener(instance.get())
                val switchView = (pollAllowCommentLayout.findViewById<View?>(R.id.allow_comment_checkbtn) as SwitchCompat)
                switchView.isChecked = parentActivity.feedObj.pollCommentAllowed
            }
            // Only a domain admin, or a team admin of the feed's conversation, may change the
            // notification option. The project is looked up first in the team cache and then in
            // the search list, and a project found in neither counts as not admin.
            if (parentActivity.ccEnabled) {
                showCommentOption = false
                if ((Utility.isDomainAdmin(context))) {
                    showCommentOption = true;
                } else {
                    if (parentActivity.feedObj.convId != null) {
                        var iProjectConversation = MATeamsCache.getProject(parentActivity.feedObj.convId)

                        if (iProjectConversation == null) iProjectConversation = MATeamsCache.getProjectFromSearchList(parentActivity.feedObj.convId)
                        showCommentOption = iProjectConversation?.isTeamAdmin ?: false
                    }
                }
                if (showCommentOption) {
                    val pollNotifyMasterLayout = requireView().findViewById<LinearLayout>(R.id.poll_notify_vote_master_layout)
                    pollNotifyMasterLayout.visibility = View.VISIBLE
                    val pollNewNotifyLayout = requireView().findViewById<RelativeLayout>(R.id.new_poll_notify_vote_layout)
                    pollNewNotifyLayout.visibility = View.VISIBLE
                    pollNewNotifyLayout.setOnClickListener(instance.get())

                    val statusView = requireView().findViewById<TextView>(R.id.poll_notify_status_view)
                    // Stored value "1" matches the none item (index 1), and every other value
                    // shows the notify text.
                    statusView.setText(if (parentActivity.feedObj.pollNotifyVoteAllowed == "1") R.string.poll_notify_none else R.string.str_poll_notify_text)
                }
                // The literal string "null" is skipped. Any other non-numeric value would make
                // toInt throw NumberFormatException.
                if (parentActivity.feedObj.pollNotifyVoteAllowed != null && parentActivity.feedObj.pollNotifyVoteAllowed.isNotEmpty()) {
                    if (parentActivity.feedObj.pollNotifyVoteAllowed != "null")
                        pollNotifyPosition = parentActivity.feedObj.pollNotifyVoteAllowed.toInt()
                }
            }
        }
    }

    override fun onClick(view: View?) {

        // Comment and multiple-vote switches are mutually exclusive. b is the state before the
        // toggle, so !b means the switch has just been turned on and the other one is switched
        // off.
        if (view!!.id == R.id.pollAllowCommentLayout) {
            val button = requireView().findViewById<CompoundButton>(R.id.allow_comment_checkbtn)
            var b = button.isChecked
            (requireView().findViewById<View?>(R.id.allow_comment_checkbtn) as SwitchCompat).isChecked = !b
            if (!b)
                (requireView().findViewById<View?>(R.id.allow_multiple_vote_checkbtn) as SwitchCompat).isChecked = false
        } else if (view.id == R.id.pollMultipleVoteLayout) {
            val button = requireView().findViewById<CompoundButton>(R.id.allow_multiple_vote_checkbtn)
            var b = button.isChecked
            (requireView().findViewById<View?>(R.id.allow_multiple_vote_checkbtn) as SwitchCompat).isChecked = !b
            if (!b)
                (requireView().findViewById<View?>(R.id.allow_comment_checkbtn) as SwitchCompat).isChecked = false
        } else if (view.id == R.id.new_poll_notify_vote_layout) {
            // The click opens the dialog only while the row is shown.
            if (view.visibility == View.VISIBLE) {
                val newNotifyItemTextView = requireView().findViewById<TextView>(R.id.poll_notify_status_view)
                val builder = AlertDialog.Builder(context!!, R.style.CustomAlertDialogStyle)
                builder.setTitle(getString(R.string.notification_op))
                builder.setIcon(0)
                val items = arrayOf<String>(getString(R.string.str_poll_notify_text), getString(R.string.poll_notify_none))
                // The dialog pre-selects pollNotifyPosition and passes this fragment, the status
                // label and the item labels to the listener.
                builder.setSingleChoiceItems(items, pollNotifyPosition, PollSettingClickListener(this, newNotifyItemTextView, items)).create().show()
            }
        } else if (view.id == R.id.pollNotifyVoteLayout) {
            if (view.visibility == View.VISIBLE) {
                val button = requireView().findViewById<CompoundButton>(R.id.poll_notify_vote_btn)
                var b = button.isChecked
                (requireView().findViewById<View?>(R.id.poll_notify_vote_btn) as SwitchCompat).isChecked = !b
            }
        } else if (view.id == R.id.pollDateLayout) {

            // The picker offers Clear only when a close time is already set.
            val clearVisible = pollCloseTime != 0L
            // The earliest selectable date is the feed's creation time. The new temporary feed is
            // preferred, then the edited feed, and a 10-digit seconds value is padded to
            // milliseconds.
            var createdAt = if (parentActivity.newTempFeed != null) parentActivity.newTempFeed.createdAt
            else (if (parentActivity.feedObj != null) parentActivity.feedObj.createdAt else "")
            // Seconds to milliseconds
            if (createdAt.length == 10) createdAt += "000"
            // Default close time is three days from now, rounded to the hour
            var time = System.currentTimeMillis() + 259200000L
            try {
                val date = Date(System.currentTimeMillis() + 259200000L)
                // Formatting with hours only and parsing back drops minutes and seconds. For
                // example, 14:37:12 on the target day becomes 14:00:00. If parsing fails, the
                // unadjusted time is used.
                val simpleDateFormat = SimpleDateFormat("dd MMMM yyyy hh a")
                time = simpleDateFormat.parse(simpleDateFormat.format(date))!!.time
            } catch (e: Exception) {
                time = System.currentTimeMillis() + 259200000L
            }
            // The picker opens on the existing close time if one is set, and otherwise on the
            // computed default.
            SlideDateTimePicker.Builder(parentActivity.getSupportFragmentManager())
                    .setListener(dateTimeListener)
                    .setInitialDate(Date(if (pollCloseTime != 0L) pollCloseTime else time)).setMinDate(createdAt.toLong()).setShowClear(clearVisible).build()
                    .show()
        } else if (view.id == R.id.pollChoiceItemView) {
            val arr = resources.getStringArray(R.array.poll_choices)
            val builder = AlertDialog.Builder(context!!, R.style.AppCompatAlertDialogStyle)
            builder.setIcon(0)
            builder.setTitle("Poll choices")
            val groupChooseView = requireView().findViewById<RelativeLayout>(R.id.pollChoiceItemView)
            val groupPollTextView = groupChooseView.findViewById<TextView>(R.id.poll_choice_type)
            // Pre-selects item 1 when the label currently reads the custom choice text, and item 0
            // otherwise.
            builder.setSingleChoiceItems(arr, if ((groupPollTextView.text.toString()
                            .equals(getString(R.string.str_poll_choice_custom), ignoreCase = true))) 1 else 0, PollTypeClickListener(this, arr))
            val alertDialog = builder.show()
            alertDialog.setCanceledOnTouchOutside(true)
            // The dismiss listener receives this fragment; it is attached after show, and tapping
            // outside the dialog also dismisses it.
            alertDialog.setOnDismissListener(PollDismissListener(this))
        }
    }

    /**
     * Custom choices: the trimmed input text goes through Utility.decodeTags and then
     * Utility.decodeString with a comma argument.
     */
    val customeOpt: Vector<String>
        get() {
            val editText = requireView().findViewById<EditText>(R.id.customChoiceEditText)
            val edited = editText.getText().toString()
            return Utility.decodeString(Utility.decodeTags(edited.trim()), ",")
        }

    /**
     * Raw custom choice text with only the surrounding whitespace trimmed.
     */
    val customeTxt: String
        get() {
            val editText = requireView().findViewById<EditText>(R.id.customChoiceEditText)
            val edited = editText.getText().toString()
            return edited.trim()
        }

    /**
     * @return whether comments are allowed on the poll
     */
    val isPollCommentAllowed: Boolean
        get() {
            val button = requireView().findViewById<CompoundButton>(R.id.allow_comment_checkbtn)
            return button.isChecked
        }

    /**
     * False when there is no view or when the label matches the default choice text, and true for
     * any other label.
     */
    val isCustomPollChoice: Boolean
        get() {
            val textView = getView()?.findViewById<TextView>(R.id.poll_choice_type)
            return textView != null && !(requireView().findViewById<TextView>(R.id.poll_choice_type)).text.toString()
                    .equals(getString(R.string.str_poll_choice_default), ignoreCase = true)
        }

    val isPollMultiplVoteAllowed: Boolean
        get() {
            val multiPleVoteSwitch = requireView().findViewById<CompoundButton>(R.id.allow_multiple_vote_checkbtn)
            return multiPleVoteSwitch.isChecked
        }

    /**
     * Returns "YES" or "NO" when the older switch row is visible. Otherwise it returns
     * pollNotifyValue, which can be "0", "1" or "".
     */
    val isPollNotifyVoteAllowed: String
        get() {
            var str = "NO"

            val pollNotifyVoteLayout = requireView().findViewById<RelativeLayout>(R.id.pollNotifyVoteLayout)
            if (pollNotifyVoteLayout.visibility == View.VISIBLE) {
                val switchView = requireView().findViewById<CompoundButton>(R.id.poll_notify_vote_btn)
                str = if (switchView.isChecked) "YES" else "NO"
            } else {
                str = this.pollNotifyValue
            }

            return str
        }

    /**
     * Returns "" when the new chooser row is hidden. Otherwise it turns pollNotifyPosition into
     * "0" or "1", and any other position falls back to "0".
     */
    val pollNotifyValue: String
        get() {
            var `val`: String = "0"
            val numberVisibleView = requireView().findViewById<RelativeLayout>(R.id.new_poll_notify_vote_layout)
            if (numberVisibleView.visibility == View.VISIBLE) {
                when (pollNotifyPosition) {
                    0 -> `val` = "0"
                    1 ->  `val` = "1" // none

                }
            } else return ""
            return `val`
        }

    /**
     * Runs after onActivityCreated, so the visibility chosen here for the notification chooser
     * overrides the earlier setup.
     */
    override fun onResume() {
        super.onResume()
        showCommentOption = false
        // A non-admin must be team admin of every project in projectIds, and the loop stops at the
        // first project that fails. With an empty list the option stays false.
        if (Utility.isDomainAdmin(context)) {
            showCommentOption = true;
        } else {
            for (item in parentActivity.projectIds) {
                var iProjectConversation = MATeamsCache.getProject(item)

                if (iProjectConversation == null) iProjectConversation = MATeamsCache.getProjectFromSearchList(item)
                if (iProjectConversation?.isTeamAdmin == true) showCommentOption = true else {
                    showCommentOption = false
                    break
                }
            }
        }
        // Logs the decision at error level on every resume.
        Log.e(TAG, "createTeamObj:  isShowCommentOptionInPoll $showCommentOption")
        if (showCommentOption) {
            val pollNewNotifyLayout = requireView().findViewById<RelativeLayout>(R.id.new_poll_notify_vote_layout)
            pollNewNotifyLayout.visibility = View.VISIBLE
        } else {
            val pollNewNotifyLayout = requireView().findViewById<RelativeLayout>(R.id.new_poll_notify_vote_layout)
            pollNewNotifyLayout.visibility = View.GONE
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the shared reference only when it points to this instance, so a newer shared
        // instance is not dropped.
        if (obj === this) obj = null
    }

    companion object {

        /**
         * Lazily created shared fragment, cleared in onDestroy.
         */
        var obj: PollSettingFragment? = null
        const val TAG = "PollSettingFragment"

        /**
         * Returns the existing shared fragment, or creates and stores a new one when none exists.
         */
        val instanceObj: PollSettingFragment
            get() {
                if (obj == null) obj = PollSettingFragment()
                return obj as PollSettingFragment
            }
    }
}
