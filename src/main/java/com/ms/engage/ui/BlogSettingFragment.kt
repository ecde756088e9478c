/*
 * Builds the pre-publish settings screen for a post and keeps it in step with the hosting
 * ShareScreen. The screen covers comments, must-read with optional acknowledgement, announcement
 * with an expiry, text-to-speech, scheduling, archiving and category. The fragment holds no
 * settings of its own: every toggle writes straight into fields of the activity, and setupViews
 * reads those fields back when it builds the screen. setupViews runs once from onViewCreated with
 * resetId false, and again with true when the reset row is tapped, which restores the defaults.
 * Date pickers report through listeners that format the chosen Date with Engage's patterns and
 * store both the string and the Date on the activity. Which rows show depends on app type, admin
 * checks, launch arguments, server version checks and a resource flag.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.annotation.IdRes
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.widget.SwitchCompat
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Engage
import com.ms.engage.EngageApp
import com.ms.engage.R
import com.ms.engage.datetimepicker.SlideDateTimeListener
import com.ms.engage.datetimepicker.SlideDateTimePicker
import com.ms.engage.utils.Constants
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToast

import java.lang.ref.WeakReference
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.TimeZone

class BlogSettingFragment : Fragment(), View.OnClickListener {

    /**
     * Points back at this fragment and serves as the click listener for the announcement, reset
     * and preview rows. It is filled in onViewCreated before setupViews runs, and setupViews
     * dereferences it with !!, so that order must be kept.
     */
    private var listenerRef: WeakReference<BlogSettingFragment>? = null

    /**
     * Set in onAttach by casting the host activity, so this fragment can only be attached to a
     * ShareScreen. All settings state is read from and written to this object.
     */
    lateinit var parentActivity: ShareScreen

    lateinit var root: View
    private lateinit var commentSwitch: SwitchCompat
    private lateinit var mustReadSwitch: SwitchCompat
    private lateinit var announcementSwitch: SwitchCompat
    private lateinit var ackRequiredPost: SwitchCompat
    private lateinit var mustReadOpt: LinearLayout
    private lateinit var announcementOpt: RelativeLayout
    lateinit var expireTextView: TextView
    /**
     * Index of the expiry option in the auto-expire dialog: 0 means NEVER and 1 means a custom
     * date. The dialog's dismiss listener reads it after the dialog closes, so it must hold the
     * latest choice at that moment.
     */
    internal var selectedExpireIndex:Int= 0

    /**
     * Read from the fragment arguments in setupViews. Together with the domain and intranet admin
     * checks it decides whether the announcement row is shown.
     */
    internal var isTeamAdmin = false
    /**
     * Starts as true but is overwritten from the arguments whenever arguments exist.
     * Bundle.getBoolean returns false for a missing key, so a bundle without "canPostAnnouncement"
     * turns this off.
     */
    internal var canPostAnnouncement = true
    /**
     * Copied in onCreateView from the boolean resource new144features. The archive and category
     * rows appear only when this is true and isServerVersion14_4 also passes.
     */
    internal var showLatest = true
    /**
     * Binds the views, restores their state from the activity (or resets to defaults when resetId
     * is true), applies the visibility rules and then attaches the change listeners. On the first
     * call no listener is attached yet when the switches are set, so those assignments change only
     * the UI. On a reset call the listeners from the first call are still attached, so each switch
     * that actually changes state also writes the new value through to parentActivity.
     */
    @SuppressLint("SimpleDateFormat")
    private fun setupViews(resetId:Boolean) {
        commentSwitch = findViewById(R.id.blog_comment) as SwitchCompat
        mustReadSwitch = findViewById(R.id.blog_must_read) as SwitchCompat
        announcementSwitch = findViewById(R.id.blog_announcement) as SwitchCompat
        ackRequiredPost = findViewById(R.id.ask_required_post_check) as SwitchCompat
        mustReadOpt = findViewById(R.id.must_read_opt) as LinearLayout
        announcementOpt = findViewById(R.id.announcementOpt) as RelativeLayout
        expireTextView = findViewById(R.id.expire_date) as TextView
        requireView().findViewById<RelativeLayout>(R.id.date_selection)
            .setOnClickListener { showScheduleTimeDateDialog(true) }
        requireView().findViewById<RelativeLayout>(R.id.time_selection)
            .setOnClickListener { showScheduleTimeDateDialog(false) }
        requireView().findViewById<SwitchCompat>(R.id.schedulePostSwitch).setOnCheckedChangeListener { _, isChecked ->
            setScheduleMode(isChecked)
        }

        // When no schedule date is stored, the default is the next day at 8 PM. setScheduleDate
        // writes the Date back to parentActivity.scheduleDateObj, so later pickers see a non-null
        // value when getNextDay8PM returns one.
        val nextDay8PM = if (parentActivity.scheduleDateObj == null) KUtility.getNextDay8PM() else parentActivity.scheduleDateObj
        setScheduleDate(nextDay8PM)

        findViewById(R.id.announcementOpt).setOnClickListener(listenerRef!!.get())
        findViewById(R.id.reset_container).setOnClickListener(listenerRef!!.get())
        findViewById(R.id.see_preview_post).setOnClickListener(listenerRef!!.get())

        // Read the same three flags in both modes. A missing key reads as false, and without
        // arguments at all allowToEveryone stays false while isTeamAdmin and canPostAnnouncement
        // keep their current values.
        var allowToEveryone = false
        val args = arguments
        if(args!=null) {
            if (resetId) {
                allowToEveryone = args.getBoolean("toEveryone")
                isTeamAdmin = args.getBoolean("isTeamAdmin")
                canPostAnnouncement = args.getBoolean("canPostAnnouncement")
            } else {
                allowToEveryone = args.getBoolean("toEveryone")
                isTeamAdmin = args.getBoolean("isTeamAdmin")
                canPostAnnouncement = args.getBoolean("canPostAnnouncement")
            }
        }
        // Reset path: comments on, must-read and announcement off, acknowledgement option emptied,
        // and the voice and schedule switches cleared.
        if (resetId) {
            parentActivity.mustReadAckOption = ""
            commentSwitch.isChecked = true
            mustReadSwitch.isChecked = false
            announcementSwitch.isChecked = false

            // For any app type other than 7 the reset hides the dividers, the must-read options
            // and the announcement rows, but leaves must_read_layout as it was. For app type 7 the
            // must-read and announcement rows are shown only to domain or intranet admins.
            if (EngageApp.getAppType() != 7) {
                hide(findViewById(R.id.divider1))
                hide(findViewById(R.id.divider2))
                hide(findViewById(R.id.divider3))
                hide(mustReadOpt)
                hide(findViewById(R.id.announcement_layout))
                hide(announcementOpt)
            } else {
                if (!(Utility.isDomainAdmin(context)|| Utility.isIntranetAdmin(context))){
                    hide(findViewById(R.id.must_read_layout))
                    hide(findViewById(R.id.divider1))
                    hide(findViewById(R.id.divider2))
                    hide(findViewById(R.id.divider3))
                    hide(mustReadOpt)
                    hide(findViewById(R.id.announcement_layout))
                    hide(announcementOpt)
                } else {
                    show(findViewById(R.id.must_read_layout))
                    show(findViewById(R.id.divider1))
                    show(findViewById(R.id.divider2))
                    show(findViewById(R.id.divider3))
                    hide(mustReadOpt)
                    show(findViewById(R.id.announcement_layout))
                    hide(announcementOpt)
                }
            }
            requireView().findViewById<SwitchCompat>(R.id.postVoiceSwitch).isChecked = false
            requireView().findViewById<SwitchCompat>(R.id.schedulePostSwitch).isChecked = false

            // Archive and category rows need both the server check and showLatest. The archive
            // switch is cleared on reset, and the category label is refreshed from
            // Cache.selectedPostCategory.
            if (Utility.isServerVersion14_4(context) && showLatest) {
                show(requireView().findViewById<RelativeLayout>(R.id.archivePostLayout))
                requireView().findViewById<SwitchCompat>(R.id.archivePostSwitch).isChecked = false
            } else {
                hide(requireView().findViewById<RelativeLayout>(R.id.archivePostLayout))
            }
            if (Utility.isServerVersion14_4(context) && showLatest) {
                show(requireView().findViewById<RelativeLayout>(R.id.categoryLayout))
                updateCategoryLabel()
            } else {
                hide(requireView().findViewById<RelativeLayout>(R.id.categoryLayout))
            }
        } else {
            // Restore path: rebuild the switch state from the values kept on the activity.
            commentSwitch.isChecked = parentActivity.commentsEnabled
            // How the acknowledgement option is restored when mustRead is set. "ACK" checks the
            // acknowledgement switch. Any other non-empty value except "STD" leaves it as it is.
            // "STD" itself is cleared to "". For example, a stored "STD" ends as "" and the
            // acknowledgement switch is left untouched here.
            if(parentActivity.mustRead) {
                mustReadSwitch.isChecked = true
                if(parentActivity.mustReadAckOption != "STD"){
                    parentActivity.mustReadAckOption= parentActivity.mustReadAckOption
                    if(!parentActivity.mustReadAckOption.equals("", ignoreCase = true)){
                        mustReadSwitch.isChecked = true
                        if(parentActivity.mustReadAckOption.equals("ACK", ignoreCase = true)){
                            ackRequiredPost.isChecked=true
                        }
                    }
                }else{
                    parentActivity.mustReadAckOption=""
                }
            }else{
                mustReadSwitch.isChecked=false
            }

            // expireOption takes the expireOn string unless it was "N". The expiry block near the
            // end of this method then rewrites both expireOn and expireOption from expireOnDate,
            // so that block decides their final values.
            parentActivity.expireOption = if (parentActivity.expireOption != "N") {
                parentActivity.expireOn
            } else {
                "N"
            }
            if (parentActivity.announcement) {
                announcementSwitch.isChecked = parentActivity.announcement
            } else {
                announcementSwitch.isChecked = false
            }
            requireView().findViewById<SwitchCompat>(R.id.postVoiceSwitch).isChecked = parentActivity.isVoiceEnable

            // Visibility matrix for app types other than 7. When the post does not go to everyone,
            // the must-read row always shows. Guests lose the announcement rows. Users who are not
            // domain, intranet or team admins also lose the dividers and the must-read options.
            // Everyone else sees the announcement row, with its options shown only while the
            // switch is on.
            if (EngageApp.getAppType() != 7) {
                if (!allowToEveryone) {
                    show(findViewById(R.id.must_read_layout))
                    show(findViewById(R.id.divider1))
                    show(findViewById(R.id.divider2))
                    show(findViewById(R.id.divider3))
                    if (mustReadSwitch.isChecked) {
                        show(mustReadOpt)
                        ackRequiredPost.isChecked = false
                        if (parentActivity.mustReadAckOption.equals("ACK", ignoreCase = true)) {
                            ackRequiredPost.isChecked = true
                        }
                    } else {
                        hide(mustReadOpt)
                        ackRequiredPost.isChecked = false
                    }
                    if (Engage.isGuestUser) {
                        hide(findViewById(R.id.announcement_layout))
                        hide(announcementOpt)
                    } else if (!(Utility.isDomainAdmin(context)|| Utility.isIntranetAdmin(context)|| isTeamAdmin)) {
                        hide(findViewById(R.id.divider1))
                        hide(findViewById(R.id.divider2))
                        hide(findViewById(R.id.divider3))
                        hide(mustReadOpt)
                        hide(findViewById(R.id.announcement_layout))
                        hide(announcementOpt)
                    } else {
                        show(findViewById(R.id.announcement_layout))
                        if (announcementSwitch.isChecked) {
                            show(announcementOpt)
                        } else {
                            hide(announcementOpt)
                        }
                    }
                } else if (!(Utility.isDomainAdmin(context)|| Utility.isIntranetAdmin(context))) {
                    hide(findViewById(R.id.must_read_layout))
                    hide(findViewById(R.id.divider1))
                    hide(findViewById(R.id.divider2))
                    hide(findViewById(R.id.divider3))
                    hide(mustReadOpt)
                    hide(findViewById(R.id.announcement_layout))
                    hide(announcementOpt)
                } else {
                    show(findViewById(R.id.must_read_layout))
                    show(findViewById(R.id.divider1))
                    show(findViewById(R.id.divider2))
                    show(findViewById(R.id.divider3))
                    if (mustReadSwitch.isChecked) {
                        show(mustReadOpt)
                        ackRequiredPost.isChecked = parentActivity.mustReadAckOption.equals("ACK", ignoreCase = true)
                    } else {
                        hide(mustReadOpt)
                        ackRequiredPost.isChecked = false
                    }
                    if (!(Utility.isDomainAdmin(context)|| Utility.isIntranetAdmin(context)|| isTeamAdmin)){
                        hide(findViewById(R.id.must_read_layout))
                        hide(findViewById(R.id.divider1))
                        hide(findViewById(R.id.divider2))
                        hide(findViewById(R.id.divider3))
                        hide(mustReadOpt)
                        hide(findViewById(R.id.announcement_layout))
                        hide(announcementOpt)
                    } else {
                        show(findViewById(R.id.announcement_layout))
                        if (announcementSwitch.isChecked) {
                            show(announcementOpt)
                        } else {
                            hide(announcementOpt)
                        }
                    }
                }
            } else {
                // App type 7: only a post to everyone by someone who is not a domain or intranet
                // admin hides all rows. Otherwise must-read shows, and the announcement row also
                // needs domain, intranet or team admin rights.
                if (allowToEveryone && !(Utility.isDomainAdmin(context)|| Utility.isIntranetAdmin(context))){
                    hide(findViewById(R.id.must_read_layout))
                    hide(findViewById(R.id.divider1))
                    hide(findViewById(R.id.divider2))
                    hide(findViewById(R.id.divider3))
                    hide(mustReadOpt)
                    hide(findViewById(R.id.announcement_layout))
                    hide(announcementOpt)
                } else {
                    show(findViewById(R.id.must_read_layout))
                    show(findViewById(R.id.divider1))
                    show(findViewById(R.id.divider2))
                    show(findViewById(R.id.divider3))
                    if (mustReadSwitch.isChecked) {
                        show(mustReadOpt)
                        ackRequiredPost.isChecked = parentActivity.mustReadAckOption.equals("ACK", ignoreCase = true)
                    } else {
                        hide(mustReadOpt)
                        ackRequiredPost.isChecked = false
                    }
                    if (Utility.isDomainAdmin(context)|| Utility.isIntranetAdmin(context)|| isTeamAdmin){
                        show(findViewById(R.id.announcement_layout))
                        if (announcementSwitch.isChecked) {
                            show(announcementOpt)
                        } else {
                            hide(announcementOpt)
                        }
                    } else {
                        hide(findViewById(R.id.announcement_layout))
                    }
                }
            }
        }
        // Applied again after the visibility rules, still before the switch listeners below are
        // attached.
        if (parentActivity.announcement) {
            announcementSwitch.isChecked = parentActivity.announcement
        } else {
            announcementSwitch.isChecked = false
        }
        // Checking acknowledgement stores "ACK" and shows divider4. Unchecking stores "STD".
        ackRequiredPost.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                parentActivity.mustReadAckOption = "ACK"
                show(findViewById(R.id.divider4))
            } else {
                parentActivity.mustReadAckOption = "STD"
            }
        }

        // divider4 and the reset row track whether anything differs from the defaults. Turning
        // comments off always shows them. Turning comments back on hides them only when must-read
        // and announcement are both off.
        commentSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                if (!mustReadSwitch.isChecked && !announcementSwitch.isChecked) {
                    hide(findViewById(R.id.reset_container))
                    hide(findViewById(R.id.divider4))
                    parentActivity.commentsEnabled = isChecked
                } else {
                    show(findViewById(R.id.divider4))
                    parentActivity.commentsEnabled = isChecked
                }
            } else {
                show(findViewById(R.id.divider4))
                show(findViewById(R.id.reset_container))
                parentActivity.commentsEnabled = isChecked
            }
        }
        // setOnCheckedChangeListener keeps a single listener, so this assignment is the one left
        // attached to the acknowledgement switch.
        ackRequiredPost.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                parentActivity.mustReadAckOption = "ACK"
                show(findViewById(R.id.divider4))
            } else {
                parentActivity.mustReadAckOption = "STD"
            }
        }
        // Turning must-read on shows its options and the reset row, and re-checks acknowledgement
        // only if the stored option is "ACK"; otherwise the option becomes "STD". Turning it off
        // unchecks acknowledgement, which fires that switch's listener and stores "STD" when it
        // was checked. The reset row is hidden only if announcement is also off.
        mustReadSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                show(mustReadOpt)
                show(findViewById(R.id.divider4))
                show(findViewById(R.id.reset_container))
                if (parentActivity.mustReadAckOption.equals("ACK", ignoreCase = true)) {
                    ackRequiredPost.isChecked = true
                } else {
                    parentActivity.mustReadAckOption = "STD"
                    ackRequiredPost.isChecked = false
                }
                parentActivity.mustRead = isChecked

            } else {
                hide(mustReadOpt)
                ackRequiredPost.isChecked = false
                if (!announcementSwitch.isChecked) {
                    hide(findViewById(R.id.reset_container))
                    hide(findViewById(R.id.divider4))
                }
                parentActivity.mustRead = isChecked
            }
        }
        // Announcement mirrors must-read: on shows the expiry row and the reset row. Off hides the
        // reset row only when must-read is also off.
        announcementSwitch.setOnCheckedChangeListener { buttonView, isChecked ->
            if (isChecked) {
                show(announcementOpt)
                show(findViewById(R.id.divider4))
                show(findViewById(R.id.reset_container))
                parentActivity.announcement = isChecked
            } else {
                hide(announcementOpt)
                if (!mustReadSwitch.isChecked) {
                    hide(findViewById(R.id.reset_container))
                    hide(findViewById(R.id.divider4))
                }
                parentActivity.announcement = isChecked
            }
        }
        requireView().findViewById<SwitchCompat>(R.id.postVoiceSwitch).setOnCheckedChangeListener { _, isChecked ->
            parentActivity.isVoiceEnable = isChecked
        }
        // Overrides every earlier show or hide of announcement_layout. For example,
        // canPostAnnouncement true (its default when no arguments are given) makes the row visible
        // whatever the branches above decided.
        findViewById(R.id.announcement_layout).visibility =
            if (!(Utility.isDomainAdmin(context)|| Utility.isIntranetAdmin(context)|| canPostAnnouncement)) View.GONE else View.VISIBLE
        // Checking the schedule switch here also fires its listener, which calls setScheduleMode
        // again with the same value.
        if(parentActivity.isSchedule){
            setScheduleMode(true)
            requireView().findViewById<SwitchCompat>(R.id.schedulePostSwitch).isChecked = true
        }

        // Expiry is derived from expireOnDate alone. A Date gives the formatted date with option
        // "C"; null gives Constants.NEVER, option "N" and the label NEVER.
        if(parentActivity.expireOnDate!=null){
            var sdf = SimpleDateFormat(Engage.dateFormat)
            var expireDate =sdf.format(parentActivity.expireOnDate)
            expireTextView.text = expireDate
            parentActivity.expireOn=expireDate
            parentActivity.expireOption="C"
        }else{
            parentActivity.expireOn = Constants.NEVER
            parentActivity.expireOption="N"
            expireTextView.text="NEVER"
        }

        // Company-level posts (no header team selected) follow the configuration. When comments
        // are not allowed there, the switch is forced off and disabled, and because its listener
        // is attached by now this also sets commentsEnabled to false.
        if (!parentActivity.isHeaderTeamSelected && !ConfigurationCache.allowCommentOnCompanyPost) {
            requireView().findViewById<SwitchCompat>(R.id.blog_comment).isChecked = false
            requireView().findViewById<SwitchCompat>(R.id.blog_comment).isEnabled = false
        }
        if (ConfigurationCache.textToSpeechConfig){
            show(requireView().findViewById<RelativeLayout>(R.id.postVoiceParent))

        } else {
            hide(requireView().findViewById<RelativeLayout>(R.id.postVoiceParent))
        }

        // Archive and category controls are wired only under the same server check and showLatest
        // flag. A stored archive date is re-applied, and the label is then set again from
        // parentActivity.archiveTime.
        if (Utility.isServerVersion14_4(requireContext()) && showLatest) {
                show(requireView().findViewById<RelativeLayout>(R.id.archivePostLayout))
            requireView().findViewById<SwitchCompat>(R.id.archivePostSwitch).setOnCheckedChangeListener { _, isChecked ->
                parentActivity.isArchivePost = isChecked
            }
            requireView().findViewById<RelativeLayout>(R.id.archiveDateSelect).setOnClickListener { showArchiveDateDialog() }

            if (parentActivity.archiveDateObj != null) {
                setArchiveDate( parentActivity.archiveDateObj)
                    requireView().findViewById<TextView>(R.id.archivePostDateTxt).text= parentActivity.archiveTime
           }


            requireView().findViewById<SwitchCompat>(R.id.archivePostSwitch).isChecked = parentActivity.isArchivePost
            show(requireView().findViewById<RelativeLayout>(R.id.categoryLayout))
                updateCategoryLabel()

        } else {
            hide(requireView().findViewById<RelativeLayout>(R.id.archivePostLayout))
            hide(requireView().findViewById<RelativeLayout>(R.id.categoryLayout))
        }
    }

    /**
     * Shows or hides the date and time panel and rebuilds the header's last action button. Both
     * modes pass R.string.str_publish as the first argument, and only the label changes, between
     * Schedule and Publish. The result is stored in parentActivity.isSchedule.
     */
    fun setScheduleMode(isChecked:Boolean){
        if(isChecked){
            show(requireView().findViewById<LinearLayout>(R.id.date_time_schedule_parent))
            parentActivity.headerBar.removeAllActionViews()
            parentActivity.headerBar.setLastActionTextBtn(
                R.string.str_publish,
                getString(R.string.str_schedule), parentActivity
            )
        }else{
            hide(requireView().findViewById<LinearLayout>(R.id.date_time_schedule_parent))
            parentActivity.headerBar.removeAllActionViews()
            parentActivity.headerBar.setLastActionTextBtn(
                R.string.str_publish,
                    getString(R.string.str_publish), parentActivity
            )
        }
        parentActivity.isSchedule = isChecked
    }
    /**
     * Formats the date with Engage.dateFormat and stores the label, the string and the Date on the
     * activity. A null date reaches SimpleDateFormat.format as a null object, which DateFormat
     * rejects, so callers pass a real Date.
     */
    @SuppressLint("SimpleDateFormat")
    fun setArchiveDate(date: Date?) {

        val sdf = SimpleDateFormat(Engage.dateFormat)
        val strDate = sdf.format(date?.time)

        requireView().findViewById<TextView>(R.id.archivePostDateTxt).text = strDate
        parentActivity.archiveTime = strDate
        parentActivity.archiveDateObj = date
    }
    /**
     * Splits one Date into a date label (Engage.dateFormat) and a time label (Engage.timeFormat),
     * writes both to the screen and to parentActivity, and keeps the Date itself in
     * scheduleDateObj for the next picker.
     */
    @SuppressLint("SimpleDateFormat")
    fun setScheduleDate(date: Date?) {

        var sdf = SimpleDateFormat(Engage.dateFormat)
        val strDate = sdf.format(date?.time)
        requireView().findViewById<TextView>(R.id.date_schedule_tv).text = strDate
        parentActivity.scheduleDate = strDate


        sdf = SimpleDateFormat(Engage.timeFormat)
        val strTime = sdf.format(date?.time)
        parentActivity.scheduleTime = strTime
        requireView().findViewById<TextView>(R.id.timeSelectionSchedule).text = strTime
        parentActivity.scheduleDateObj = date
    }

    /**
     * Receives the custom expiry date. It sets the label and stores expireOn, option "C" and the
     * Date, the same values setupViews rebuilds from expireOnDate. Cancel and clear leave
     * everything unchanged.
     */
    private val dateTimeListener = object  : SlideDateTimeListener() {

        @SuppressLint("SimpleDateFormat")
        override fun onDateTimeSet(date: Date) {
            val sdf = SimpleDateFormat(Engage.dateFormat)
            val strDate = sdf.format(date.time)
            expireTextView.text = strDate
            parentActivity.expireOn=strDate
            parentActivity.expireOption="C"
            parentActivity.expireOnDate = date
        }

        override fun onDateTimeCancel() {}
        override fun onDateTimeClear() {}
    }

    /**
     * The label shows a placeholder in grey when no category is cached; otherwise it shows the
     * count formatted into str_filter_selected, in dark text. Each call also re-sets the row's
     * click listener. That listener opens the category filter with request code 2020, which
     * onActivityResult matches to refresh this label.
     */
    private fun updateCategoryLabel() {

        if (Cache.selectedPostCategory.isEmpty()) {
            requireView().findViewById<TextView>(R.id.categorySelected).text = getString(R.string.select_str)
            requireView().findViewById<TextView>(R.id.categorySelected).setTextColor(ContextCompat.getColor(requireContext(), R.color.grey_about))
        } else {

            requireView().findViewById<TextView>(R.id.categorySelected).text =
                String.format(getString(R.string.str_filter_selected), Cache.selectedPostCategory.size)

            requireView().findViewById<TextView>(R.id.categorySelected).setTextColor(ContextCompat.getColor(requireContext(), R.color.black_dark))


        }
        requireView().findViewById<RelativeLayout>(R.id.categoryLayout).setOnClickListener {
            val intent = Intent(parentActivity, MediaFilterActivity::class.java)
            intent.putExtra("projectId", "")
            intent.putExtra("filterId", "post_categories")
            intent.putExtra("isFromCreatePost", true)
            intent.putExtra("filterName", requireContext().getString(R.string.str_categories))
            parentActivity.isActivityPerformed = true
            startActivityForResult(intent, 2020)
        }
    }

    /**
     * Looks up views inside root, which is assigned in onCreateView, so this helper works only
     * after the view has been inflated.
     */
    fun findViewById(@IdRes id:Int): View {
        return root.findViewById(id)
    }

    /**
     * Snapshot of the current choices. The expiry entry is the label text, so it is either NEVER
     * or a date formatted with Engage.dateFormat.
     */
    fun getBundleData(): Bundle {
        val bundle = Bundle()
        bundle.putBoolean(Constants.COMMENT_ENABLE,commentSwitch.isChecked)
        bundle.putBoolean(Constants.MUST_READ,mustReadSwitch.isChecked)
        bundle.putBoolean(Constants.ANNOUNCEMENT,announcementSwitch.isChecked)
        bundle.putString(Constants.MUST_READ_OPT,parentActivity.mustReadAckOption)
        bundle.putString(Constants.EXPIRE_ON,expireTextView.text.toString())
        return bundle
    }

    /**
     * Option 0 sets the label to NEVER and clears the stored date. Any other option opens a
     * date-only picker that cannot go before the current moment. The picker starts at the stored
     * expiry, or seven days ahead: 1000*60*60*24*7 = 604,800,000 ms, which still fits in an Int.
     */
    fun chooseDialogPotion(which:Int) {
        if (which == 0) {
            expireTextView.text = "NEVER"
            parentActivity.expireOption="N"
            parentActivity.expireOnDate = null
        }
        else {
            //custom date
            val presentTime = System.currentTimeMillis()
            val cal = Calendar.getInstance(TimeZone.getDefault())
            SlideDateTimePicker.Builder(parentActivity.supportFragmentManager)
                .setListener(dateTimeListener)
                .setInitialDate(if(parentActivity.expireOnDate!=null){
                    parentActivity.expireOnDate
                } else {
                    Date(cal.timeInMillis + 1000 * 60 * 60 * 24 * 7)
                })
                .setMinDate(presentTime)
                .setShowClear(false)
                .setShowDateOnly(true)
                .build()
                .show()
        }
    }

    /**
     * The earliest allowed archive date is one day ahead: 1000*3600*24 = 86,400,000 ms added to
     * now. With no stored archive date the picker starts on that minimum, and the picked date goes
     * through setArchiveDate.
     */
    internal fun showArchiveDateDialog() {
        val cal = Calendar.getInstance(TimeZone.getDefault())
        val minDate = Date(cal.timeInMillis).time + (1000 * 3600 * 24)
        SlideDateTimePicker.Builder(parentActivity.supportFragmentManager)
            .setListener(object  : SlideDateTimeListener() {
                 override fun onDateTimeSet( date:Date?) {
                     setArchiveDate(date)
                }
            })
            .setShowDateOnly(true)
            .setMinDate(minDate)
            .setInitialDate(if( parentActivity.archiveDateObj != null) {
                 parentActivity.archiveDateObj
            } else {
                Date(minDate)
            })
            .setShowClear(false)
            .setShowToast(false)
            .build()
            .show()
    }

    /**
     * Opens the date page or the time page of the same picker. The minimum is the current
     * midnight. Clock style comes from the time pattern: a format such as "hh:mm a" contains " a"
     * and gives 12-hour time, while "HH:mm" gives 24-hour time.
     */
    internal fun showScheduleTimeDateDialog(isShowDateOnly:Boolean) {
        val cal = Calendar.getInstance(TimeZone.getDefault())

        SlideDateTimePicker.Builder(parentActivity.supportFragmentManager)
            .setListener(object  : SlideDateTimeListener() {
                override fun onDateTimeSet( date:Date?) {
                    setScheduleDate(date)
                }
            })
            .setInitialDate(if( parentActivity.scheduleDateObj == null) {
                 KUtility.getNextDay8PM()
            } else {
                parentActivity.scheduleDateObj
            })
            .setMinDate(KUtility.getCurrentMidNight())
            .setShowClear(false)
            .setShowDateOnly(isShowDateOnly)
            .setIs24HourTime(!Engage.timeFormat.contains(" a"))
            .setLandOnTime(!isShowDateOnly)
            .build()
            .show()
        // Runs as soon as show() returns, before the user picks anything. With a stored schedule
        // date it rewrites the same value; otherwise it fills in now plus 30 minutes (1000*60*30 =
        // 1,800,000 ms).
        setScheduleDate(if( parentActivity.scheduleDateObj == null) {
            Date(cal.timeInMillis + 1000 * 60 * 30)
        } else {
            parentActivity.scheduleDateObj
        })
    }

    companion object {
        const val TAG = "BlogSettingFragment"

        @SuppressLint("StaticFieldLeak")
        fun getInstanceObj(): BlogSettingFragment? {
            return BlogSettingFragment()
        }
    }
    /**
     * Runs after onViewCreated, so on servers failing the 13.2 check it hides the schedule and
     * voice rows even when setupViews showed the voice row.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        if(!(Utility.isServerVersion13_2(requireContext()))){
          hide(requireView().findViewById<RelativeLayout>(R.id.schedule_post_parent))
          hide(requireView().findViewById<RelativeLayout>(R.id.postVoiceParent))
        }
    }
    /**
     * Only request 2020 (the category filter) with RESULT_OK refreshes the category label; other
     * results are ignored here.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == 2020 && resultCode == Activity.RESULT_OK) {
            updateCategoryLabel()
        }
    }
    override fun onAttach(context: Context) {
        super.onAttach(context)
        parentActivity = activity as ShareScreen

    }

    /**
     * Dispatches the rows registered through listenerRef, plus the header action button identified
     * by its tag.
     */
    override fun onClick(v: View) {
        when {
            v.id == R.id.announcementOpt -> {

                // The second option shows the current expiry date when one is set, or the "set
                // date" text otherwise. The preselected index matches: 1 whenever the label is not
                // NEVER.
                var arrayColors = arrayOf("NEVER", getString(R.string.str_set_date))
                if (!expireTextView.text.toString().equals("NEVER", ignoreCase = true)) {
                    arrayColors = arrayOf("NEVER", expireTextView.text.toString())
                }
                val builder = AlertDialog.Builder(parentActivity, R.style.AppCompatAlertDialogStyle)
                builder.setIcon(0)
                builder.setTitle(getString(R.string.auto_expire))

                selectedExpireIndex=0
                if (!expireTextView.text.toString().equals("NEVER", ignoreCase = true)) {
                    selectedExpireIndex = 1
                }

                // The chosen option is applied once the dialog is dismissed
                builder.setSingleChoiceItems(arrayColors, selectedExpireIndex) { dialogInterface, which ->
                    selectedExpireIndex = which
                    dialogInterface.dismiss()
                }

                val dialog = builder.show()
                dialog.setCanceledOnTouchOutside(true)
                // Dismissal by any route, including tapping outside, applies selectedExpireIndex.
                // For example, when a date is shown and the dialog is simply closed, index 1 stays
                // selected and the date picker opens again.
                dialog.setOnDismissListener { chooseDialogPotion(selectedExpireIndex) }
            }

            // Rebuilds the screen with defaults, then hides the reset row, since nothing differs
            // from the defaults any more.
            v.id == R.id.reset_container -> {
                setupViews(true)
                hide(findViewById(R.id.reset_container))
            }

            // The preview activity receives only the announcement and must-read flags.
            v.id == R.id.see_preview_post -> {
                val intent = Intent(parentActivity, PostPreview::class.java)
                intent.putExtra(Constants.ANNOUNCEMENT, announcementSwitch.isChecked)
                intent.putExtra(Constants.MUST_READ, mustReadSwitch.isChecked)
                parentActivity.isActivityPerformed = true
                startActivity(intent)
            }
            v.id == R.id.action_btn -> {
                if (v.tag as Int == R.string.str_publish) {
                    MAToast.makeText(parentActivity, "Publish Clicked", Toast.LENGTH_SHORT)
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?)
            : View? {
        // Keeps the inflated view in root for the findViewById helper, and reads the showLatest
        // resource flag before setupViews needs it.
        root = inflater.inflate(R.layout.activity_blog_setting, container, false)
        showLatest = resources.getBoolean(R.bool.new144features)
        return root

    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {

        // listenerRef must be set before setupViews, which dereferences it with !! when it
        // registers the click listeners.
        listenerRef = WeakReference(this)
        setupViews(false)
        super.onViewCreated(view, savedInstanceState)
    }
}
