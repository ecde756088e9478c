/*
 * Shows a list of answers as rows, each with its text, author and time, an accepted tick, upvote
 * and downvote labels with counts, and a more-actions popup. A vote tap first sends a request
 * through RequestUtility, chosen from the answer's vote state before the tap. It then changes
 * selfVote and the counts on the same AnswersModel object and redraws the counts with
 * updateVoteCounts, so the row changes without a rebind. The popup sends edit picks to listener,
 * accept and delete to the confirmation dialogs in showAlertDialog, and flag to the form in
 * handleFlagThisAnswer. The context must be a BaseActivity, because the constructor casts it.
 */
package com.ms.engage.ui.learns.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.AnswersModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.ui.learns.UpvoteDownvoteActivity
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.TextAwesome
import java.util.ArrayList
import java.util.Locale

/**
 * dataList is typed as Any, but onBindViewHolder casts each item to AnswersModel, so an item of
 * any other type throws a ClassCastException when its row is bound. courseId and questionId are
 * used only by the delete and accept requests. listener only receives the answer picked for
 * editing.
 */
class AnswerAdapter(
    var context: Context?,
    var courseId: String?,
    var questionId: String?,
    var dataList: ArrayList<Any>,
    var listener: EditClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * The cast runs when the adapter is built, so a context that is not a BaseActivity fails at
     * once. This activity is what every RequestUtility call and the flag progress dialog receive.
     */
    private val activity: BaseActivity = context as BaseActivity

    /**
     * There are no header or footer rows, so each position maps straight to one dataList entry.
     */
    override fun getItemCount(): Int {
        return dataList.size
    }

    /**
     * getItemViewType is not overridden, so every row uses this one layout.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val viewLayout = LayoutInflater.from(context!!).inflate(R.layout.anwser_item, parent, false)
        return AnswerHolder(viewLayout)
    }

    /**
     * Every widget that holds state (tick, both vote labels and their colours, counts and icon
     * colours) is set in both branches, because a recycled row keeps the previous answer's look.
     * The listeners capture this model and holder, so a vote changes the object held in dataList,
     * and a later rebind shows the new vote.
     */
    @SuppressLint("SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Throws ClassCastException if the entry is not an AnswersModel.
        val model = dataList[position] as AnswersModel
        holder.itemView.findViewById<TextView>(R.id.answerText).text = model.msgComment
        // Any failure here is swallowed, including a null createdAt or a value that is not a
        // number. In that case timeBy shows the author alone, without a time.
        try {
            // createdAt is parsed with toLong and formatted by TimeUtility.formatMessegeTime, then
            // joined to the author with one space and placed into str_format_by.
            holder.itemView.findViewById<TextView>(R.id.timeBy).text = String.format(
                context!!.getString(R.string.str_format_by),
                model.ansAuthor + " " + TimeUtility.formatMessegeTime(
                    model.createdAt!!.toLong()
                )
            )
        } catch (_: Exception) {
            holder.itemView.findViewById<TextView>(R.id.timeBy).text = String.format(
                context!!.getString(R.string.str_format_by),
                model.ansAuthor
            )
        }


        // Only an accepted answer shows the tick. The else branch clears a tick left over from a
        // recycled row.
        if (model.isAcceptedAns) {
            holder.itemView.findViewById<ImageView>(R.id.tickIcon).show()
        } else {
            holder.itemView.findViewById<ImageView>(R.id.tickIcon).hide()
        }
        // Only the exact strings "upvote" and "downvote" count as a vote. Any other value, such as
        // "", means no vote. A vote already cast shows its label in grey with the past-tense text.
        if (model.selfVote == "upvote") {
            holder.itemView.findViewById<TextView>(R.id.upvoteTxt).text =
                context!!.getString(R.string.str_upvoted)
            holder.itemView.findViewById<TextView>(R.id.upvoteTxt).setTextColor(
                ContextCompat.getColor(
                    context!!, R.color.grey
                )
            )
        } else {
            holder.itemView.findViewById<TextView>(R.id.upvoteTxt).text =
                context!!.getString(R.string.str_upvote)
            holder.itemView.findViewById<TextView>(R.id.upvoteTxt).setTextColor(
                ContextCompat.getColor(
                    context!!, R.color.list_item_text_selector
                )
            )
        }
        // This check is separate from the upvote one, so when selfVote is "upvote" the downvote
        // label still gets its default text and colour.
        if (model.selfVote == "downvote") {
            holder.itemView.findViewById<TextView>(R.id.downvoteTxt).text =
                context!!.getString(R.string.str_downvoted)
            holder.itemView.findViewById<TextView>(R.id.downvoteTxt).setTextColor(
                ContextCompat.getColor(
                    context!!, R.color.grey
                )
            )
        } else {
            holder.itemView.findViewById<TextView>(R.id.downvoteTxt).text =
                context!!.getString(R.string.str_downvote)
            holder.itemView.findViewById<TextView>(R.id.downvoteTxt).setTextColor(
                ContextCompat.getColor(
                    context!!, R.color.list_item_text_selector
                )
            )
        }
        holder.itemView.findViewById<TextView>(R.id.upvoteTxt)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // The request is picked from selfVote before the local change below, because
                    // both steps read the old value. An existing upvote is reverted. Anything else
                    // sends upvoteDownvoteAnswer with 1, while the downvote listener passes 0. The
                    // local change runs right after the call, without checking its result.
                    if (model.selfVote == "upvote") {
                        RequestUtility.revertAnswerVote(activity, model, 1)
                    } else {
                        RequestUtility.upvoteDownvoteAnswer(activity, model, 1)
                    }

                    // Check if the answer already has an upvote or downvote
                    if (model.selfVote == "upvote" || model.selfVote == "downvote") {
                        // User is currently voting either upvote or downvote, we'll assume the user wants to remove their vote or switch it.

                        // Check if it's currently "upvote" and toggle back
                        if (model.selfVote == "upvote") {
                            // If currently upvoted, revert to "upvote"
                            holder.itemView.findViewById<TextView>(R.id.upvoteTxt).text =
                                context!!.getString(R.string.str_upvote)
                            holder.itemView.findViewById<TextView>(R.id.upvoteTxt).setTextColor(
                                ContextCompat.getColor(
                                    context!!, R.color.list_item_text_selector
                                )
                            )
                            // The decrement is guarded by the count shown on screen, which
                            // updateVoteCounts wrote from model.upvoteCount, so the count never
                            // goes below zero. For example, a shown "3" becomes 2, and a shown "0"
                            // stays 0.
                            if (holder.itemView.findViewById<TextView>(R.id.like_count_txt).text.toString()
                                    .toInt() > 0
                            ) {
                                model.upvoteCount = model.upvoteCount - 1
                            }
                            // Clearing selfVote to the no-vote state sends the next tap into the
                            // fresh-vote branch.
                            model.selfVote = ""
                        } else {
                            // If currently downvoted, switch from downvote to upvote
                            holder.itemView.findViewById<TextView>(R.id.upvoteTxt).text =
                                context!!.getString(R.string.str_upvoted)
                            holder.itemView.findViewById<TextView>(R.id.upvoteTxt).setTextColor(
                                ContextCompat.getColor(
                                    context!!, R.color.grey
                                )
                            )
                            // For example, up 2, down 1 with selfVote "downvote" becomes up 3,
                            // down 0 with selfVote "upvote".
                            model.upvoteCount = model.upvoteCount + 1
                            holder.itemView.findViewById<TextView>(R.id.downvoteTxt).text =
                                context!!.getString(R.string.str_downvote)
                            holder.itemView.findViewById<TextView>(R.id.downvoteTxt)
                                .setTextColor(
                                    ContextCompat.getColor(
                                        context!!, R.color.list_item_text_selector
                                    )
                                )
                            if (holder.itemView.findViewById<TextView>(R.id.dislike_count_txt).text.toString()
                                    .toInt() > 0
                            ) {
                                model.downvoteCount = model.downvoteCount - 1
                            }
                            model.selfVote = "upvote"
                        }

                        // Both counts are redrawn after either branch, since a switch changes
                        // both.
                        updateVoteCounts(holder, model.upvoteCount, model.downvoteCount)

                    } else {
                        // User hasn't voted yet, so we're adding an upvote
                        holder.itemView.findViewById<TextView>(R.id.upvoteTxt).text =
                            context!!.getString(R.string.str_upvoted)
                        holder.itemView.findViewById<TextView>(R.id.upvoteTxt).setTextColor(
                            ContextCompat.getColor(
                                context!!, R.color.grey
                            )
                        )
                        // For example, counts 0/0 become 1/0, and because one count is now
                        // nonzero, updateVoteCounts turns both icons from grey to coloured.
                        model.upvoteCount = model.upvoteCount + 1
                        model.selfVote = "upvote"
                        updateVoteCounts(holder, model.upvoteCount, model.downvoteCount)
                    }
                }
            })

// Downvote Text Click Listener
        holder.itemView.findViewById<TextView>(R.id.downvoteTxt)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    // This mirrors the upvote listener with vote type 0. An existing downvote is
                    // reverted, and anything else sends a downvote.
                    if (model.selfVote == "downvote") {
                        RequestUtility.revertAnswerVote(activity, model, 0)
                    } else {
                        RequestUtility.upvoteDownvoteAnswer(activity, model, 0)
                    }

                    // Check if the answer already has an upvote or downvote
                    if (model.selfVote == "upvote" || model.selfVote == "downvote") {

                        // If currently downvoted, revert to "downvote"
                        if (model.selfVote == "downvote") {
                            holder.itemView.findViewById<TextView>(R.id.downvoteTxt).text =
                                context!!.getString(R.string.str_downvote)
                            holder.itemView.findViewById<TextView>(R.id.downvoteTxt)
                                .setTextColor(
                                    ContextCompat.getColor(
                                        context!!, R.color.list_item_text_selector
                                    )
                                )
                            // The same guard against going below zero as for upvotes, read from
                            // the shown dislike count.
                            if (holder.itemView.findViewById<TextView>(R.id.dislike_count_txt).text.toString()
                                    .toInt() > 0
                            ) {
                                model.downvoteCount = model.downvoteCount - 1
                            }
                            model.selfVote = ""
                        } else {
                            // If currently upvoted, switch from upvote to downvote
                            holder.itemView.findViewById<TextView>(R.id.downvoteTxt).text =
                                context!!.getString(R.string.str_downvoted)
                            holder.itemView.findViewById<TextView>(R.id.downvoteTxt)
                                .setTextColor(
                                    ContextCompat.getColor(
                                        context!!, R.color.grey
                                    )
                                )
                            // For example, up 4, down 0 with selfVote "upvote" becomes up 3, down
                            // 1 with selfVote "downvote".
                            model.downvoteCount = model.downvoteCount + 1
                            holder.itemView.findViewById<TextView>(R.id.upvoteTxt).text =
                                context!!.getString(R.string.str_upvote)
                            holder.itemView.findViewById<TextView>(R.id.upvoteTxt).setTextColor(
                                ContextCompat.getColor(
                                    context!!, R.color.list_item_text_selector
                                )
                            )
                            if (holder.itemView.findViewById<TextView>(R.id.like_count_txt).text.toString()
                                    .toInt() > 0
                            ) {
                                model.upvoteCount = model.upvoteCount - 1
                            }
                            model.selfVote = "downvote"
                        }
                        updateVoteCounts(holder, model.upvoteCount, model.downvoteCount)
                    } else {
                        // User hasn't voted yet, so we're adding a downvote
                        holder.itemView.findViewById<TextView>(R.id.downvoteTxt).text =
                            context!!.getString(R.string.str_downvoted)
                        holder.itemView.findViewById<TextView>(R.id.downvoteTxt).setTextColor(
                            ContextCompat.getColor(
                                context!!, R.color.grey
                            )
                        )
                        // For example, counts 2/0 with no vote become 2/1.
                        model.downvoteCount = model.downvoteCount + 1
                        model.selfVote = "downvote"
                        updateVoteCounts(holder, model.upvoteCount, model.downvoteCount)
                    }
                }
            })

// Show the current vote counts and icon colors
        updateVoteCounts(holder, model.upvoteCount, model.downvoteCount)
        // Tapping the like count opens UpvoteDownvoteActivity with the answer's id under the extra
        // key "answerID". isActivityPerformed is set on the hosting activity before the start.
        holder.itemView.findViewById<LinearLayout>(R.id.like_count_layout)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val intent = Intent(context, UpvoteDownvoteActivity::class.java)
                    intent.putExtra("answerID", model.id)
                    if (context is BaseActivity) {
                        activity.isActivityPerformed = true
                    }
                    context!!.startActivity(intent)
                }
            })
        // The dislike count opens the same screen with the same extra as the like count, so both
        // counts lead to one list.
        holder.itemView.findViewById<LinearLayout>(R.id.dislike_count_layout)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val intent = Intent(context, UpvoteDownvoteActivity::class.java)
                    intent.putExtra("answerID", model.id)
                    if (context is BaseActivity) {
                        activity.isActivityPerformed = true
                    }
                    context!!.startActivity(intent)
                }
            })
        // A new popup is built on each tap, anchored to llMoreAction and filled from
        // vote_more_menu. The code below only makes items visible and never hides any, so the
        // resource decides what shows by default.
        holder.itemView.findViewById<LinearLayout>(R.id.llMoreAction)
            .setOnClickListener(object : View.OnClickListener {
                override fun onClick(view: View) {
                    val popup = PopupMenu(
                        holder.itemView.findViewById<LinearLayout>(R.id.llMoreAction).context,
                        holder.itemView.findViewById<LinearLayout>(R.id.llMoreAction),
                        Gravity.START
                    )
                    popup.menuInflater.inflate(R.menu.vote_more_menu, popup.menu)
                    // Admins get delete when canDeleteAns is set, and flag when the author is not
                    // Engage.felixId. Other users get delete only when the author ID equals
                    // Engage.felixId and canDeleteAns is set, and flag in every other case. For
                    // example, a non-admin whose author ID matches but whose canDeleteAns is false
                    // sees flag.
                    if (Engage.isAdmin) {
                        if (model.canDeleteAns) {
                            MenuUtils.setItemVisible(
                                popup.menu, R.id.delete, "popup.menu.findItem(R.id.delete)", true
                            )
                        }
                        if (model.ansAuthorID != Engage.felixId) {
                            MenuUtils.setItemVisible(
                                popup.menu,
                                R.id.flagAnswer,
                                "popup.menu.findItem(R.id.flagAnswer)",
                                true
                            )
                        }
                    } else if (model.ansAuthorID == Engage.felixId && model.canDeleteAns) {
                        MenuUtils.setItemVisible(
                            popup.menu, R.id.delete, "popup.menu.findItem(R.id.delete)", true
                        )
                    } else {
                        MenuUtils.setItemVisible(
                            popup.menu,
                            R.id.flagAnswer,
                            "popup.menu.findItem(R.id.flagAnswer)",
                            true
                        )
                    }

                    // Edit does not depend on admin status. It needs both an author ID that
                    // matches Engage.felixId and canEditAns.
                    if (model.ansAuthorID == Engage.felixId && model.canEditAns) {
                        MenuUtils.setItemVisible(
                            popup.menu, R.id.edit, "popup.menu.findItem(R.id.edit)", true
                        )
                    }
                    // Accept is offered only when allowed and the answer is not already accepted,
                    // so an accepted answer never offers it again.
                    if (model.canAcceptAns && !model.isAcceptedAns) {
                        MenuUtils.setItemVisible(
                            popup.menu,
                            R.id.acceptAnswer,
                            "popup.menu.findItem(R.id.acceptAnswer)",
                            true
                        )
                    }
                    // Each popup gets its own listener, which holds this row's model, so a pick
                    // acts on the answer whose row was tapped.
                    popup.setOnMenuItemClickListener(MyMenuItemClickListener(context!!, model))
                    popup.show()
                }
            })
    }

    // Helper function to update the vote count and icon colors
    @SuppressLint("SetTextI18n")
    private fun updateVoteCounts(holder: RecyclerView.ViewHolder, upvoteCount: Int, downvoteCount: Int) {
        // Counts are written as plain digits, and the vote listeners later parse them back with
        // toInt to guard their decrements.
        holder.itemView.findViewById<TextView>(R.id.like_count_txt).setText(upvoteCount.toString())
        holder.itemView.findViewById<TextView>(R.id.dislike_count_txt).setText(downvoteCount.toString())

        // Both icons take their colours when either count is nonzero, and both turn grey only when
        // both are zero. For example, 0 up and 1 down still colours the like icon.
        if(upvoteCount != 0 || downvoteCount != 0) {
            holder.itemView.findViewById<TextAwesome>(R.id.like_img).setTextColor(ContextCompat.getColor(context!!, R.color.rsvp_attending_normal))
            holder.itemView.findViewById<TextAwesome>(R.id.dislike_img).setTextColor(ContextCompat.getColor(context!!, R.color.rsvp_not_attending_border_selected))
        } else {
            holder.itemView.findViewById<TextAwesome>(R.id.like_img).setTextColor(ContextCompat.getColor(context!!, R.color.grey_company_news))
            holder.itemView.findViewById<TextAwesome>(R.id.dislike_img).setTextColor(ContextCompat.getColor(context!!, R.color.grey_company_news))
        }
    }

    /**
     * The holder keeps no view references, so every bind looks its views up with findViewById.
     */
    internal inner class AnswerHolder(view: View) : RecyclerView.ViewHolder(view)
    /**
     * Being inner, the listener reaches the adapter's listener, showAlertDialog and
     * handleFlagThisAnswer. Its own context field hides the adapter's.
     */
    internal inner class MyMenuItemClickListener(
        private val context: Context, private val model: AnswersModel
    ) : PopupMenu.OnMenuItemClickListener {
        @SuppressLint("DefaultLocale")
        override fun onMenuItemClick(menuItem: MenuItem): Boolean {
            when (menuItem.itemId) {
                R.id.edit -> {
                    // The adapter only passes the model on. Any editing happens in the listener.
                    listener.editListener(model)
                }

                R.id.acceptAnswer -> {
                    // The action string is compared in showAlertDialog with the same resource
                    // string to choose the buttons, so the two must come from the same resource.
                    showAlertDialog(
                        context.getString(R.string.accept_ans_msg),
                        model,
                        context.getString(R.string.str_accept_answer)
                    )
                }

                R.id.delete -> {
                    // The message joins two strings with a space, with the second lowercased in
                    // the default locale, and ends with a question mark.
                    val deleteMsg =
                        "${context.getString(R.string.delete_alert_are_you_sure_you)} ${context.getString(R.string.str_one_answer).lowercase(Locale.getDefault())}?"
                    showAlertDialog(deleteMsg, model, context.getString(R.string.str_delete))
                }

                R.id.flagAnswer -> {
                    // The answer's id goes in as the courseId parameter, and handleFlagThisAnswer
                    // passes it as the last argument of flagCourseAnswer.
                    handleFlagThisAnswer(context, model.id)
                }
            }
            // Returning false reports the menu click as not consumed.
            return false
        }
    }

    /**
     * Builds and shows the flag form. The submit button and the keyboard Done action run the same
     * steps: dismiss the form, show a progress dialog, then send flagCourseAnswer with the comment
     * text, a reason code and the given id.
     */
    fun handleFlagThisAnswer(context: Context, courseId: String?) {
        val flagThisFeedDialog = AppCompatDialog(context, R.style.AppCompatAlertDialogStyle)
        flagThisFeedDialog.setTitle(context.getString(R.string.str_flag_content))
        flagThisFeedDialog.setContentView(R.layout.flag_this_feed_layout)
        val radioGroup = flagThisFeedDialog.findViewById<RadioGroup>(R.id.radio_group)
        val editText = flagThisFeedDialog.findViewById<AppCompatEditText>(R.id.ed_comment)
        // countTxt is handed to FlagTextWatcher along with the field below.
        val countTxt = flagThisFeedDialog.findViewById<TextView>(R.id.count_text_view)
        flagThisFeedDialog.setCanceledOnTouchOutside(true)
        val cancelBtn = flagThisFeedDialog.findViewById<View>(R.id.cancel_btn)
        // Cancel only dismisses, and nothing is sent. A touch outside the form also dismisses it.
        cancelBtn!!.setOnClickListener(DismissDialogListener(flagThisFeedDialog))
        val submitBtn = flagThisFeedDialog.findViewById<View>(R.id.submit_btn)
        submitBtn!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                // The form is dismissed before the progress dialog appears, so both are never
                // shown at once.
                flagThisFeedDialog.dismiss()
                ProgressDialogHandler.show(
                    activity, context.getString(R.string.processing_str), true, false, "Flag Answer"
                )
                // The reason code is "1" only when the inappropriate button is checked, and "2"
                // for any other choice, including none.
                RequestUtility.flagCourseAnswer(
                    activity, editText!!.text.toString(), if (radioGroup!!
                        .checkedRadioButtonId == R.id.inappropriate
                ) "1"
                else "2", courseId
                )
            }
        })
        // An emoji filter is set on the comment field before its listeners are added.
        Utility.setEmojiFilter(editText)
        editText!!.onFocusChangeListener = FocusChangeListener(context, editText)
        // Turning off horizontal scrolling and lifting the line limit lets a long comment wrap
        // across lines instead of scrolling sideways.
        editText.setHorizontallyScrolling(false) // Enable multiline
        editText.maxLines = Int.MAX_VALUE
        editText.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(textView: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Done submits exactly as the submit button does, so both paths must be kept in
                // step.
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    flagThisFeedDialog.dismiss()
                    ProgressDialogHandler.show(
                        activity,
                        context.getString(R.string.processing_str),
                        true,
                        false,
                        "Flag Answer"
                    )
                    RequestUtility.flagCourseAnswer(
                        activity,
                        editText.text.toString(),
                        if (radioGroup!!.checkedRadioButtonId == R.id.inappropriate) "1"
                        else "2",
                        courseId
                    )
                    // Returning true consumes the Done action so the keyboard does not handle it
                    // as well.
                    return true
                }
                // Other editor actions fall through to their default handling.
                return false
            }
        })
        // The watcher receives the count view and context, so it can update the count as the
        // comment text changes.
        editText.addTextChangedListener(FlagTextWatcher(countTxt, context))
        flagThisFeedDialog.show()
    }
    /**
     * Only the delete and accept-answer action strings add buttons. Any other action gives a
     * dialog with the message alone.
     */
    internal fun showAlertDialog(msg: String, model: AnswersModel, action: String) {
        val builder = AlertDialog.Builder(context!!, R.style.AppCompatAlertDialogStyle)
            .setMessage(msg)

        // The choice rests on matching localized strings, so the caller must pass the same
        // resource text.
        if (action == context!!.getString(R.string.str_delete)) {
            builder.setPositiveButton(context!!.getString(R.string.yes_txt),
                object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, i: Int) {
                        // The dialog closes, then a progress dialog labelled "Delete Answer" is
                        // shown. Nothing here closes the progress dialog.
                        dialog.dismiss()
                        ProgressDialogHandler.show(
                            context as FragmentActivity?,
                            context!!.getString(R.string.processing_str),
                            true,
                            false, "Delete Answer"
                        )
                        // Delete sends courseId, questionId and the answer's id, so the adapter
                        // must have been given both ids.
                        RequestUtility.deleteCourseAnswer(
                            activity, courseId, questionId, model.id
                        )
                    }
                })
                .setNegativeButton(context!!.getString(R.string.no_txt), NoClickListener.instance)
        } else if (action == context!!.getString(R.string.str_accept_answer)) {
            // Only the accept dialog gets a title, and its negative button uses
            // CancelClickListener, while delete uses NoClickListener.
            builder.setTitle(context!!.getString(R.string.str_confirm))
                .setPositiveButton(context!!.getString(R.string.str_accept),
                    object : DialogInterface.OnClickListener {
                        override fun onClick(dialog: DialogInterface, i: Int) {
                            dialog.dismiss()
                            ProgressDialogHandler.show(
                                context as FragmentActivity?,
                                context!!.getString(R.string.processing_str),
                                true,
                                false, "Accept Answer"
                            )
                            // Accept needs only questionId and the answer's id, not courseId.
                            RequestUtility.acceptCourseAnswer(
                                activity, questionId, model.id
                            )
                        }
                    })
                .setNegativeButton(
                    context!!.getString(R.string.cancel_txt), CancelClickListener.instance
                )
        }
        // The dialog is built and shown after the buttons, whichever branch set them.
        val dialog = builder.create()
        dialog.show()
    }
}
