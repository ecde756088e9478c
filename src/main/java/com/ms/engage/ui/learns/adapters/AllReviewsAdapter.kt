/*
 * Shows a course's reviews in a RecyclerView. Each row has the reviewer's avatar, comment, a
 * read-only star rating, the posted date and upvote/downvote controls, and an optional footer row
 * can follow the list. A vote click sends a request through RequestUtility and also updates the
 * ReviewsModel's vote state and counts at once, then redraws the counts. When the footer is
 * attached to the window it calls moreListener.onLoadMore to page in more reviews. Each row's
 * more-actions popup leads to editing in RatingActivity, a flag dialog, or a delete confirmation.
 * The context given must be a BaseActivity, because it is cast at construction and that activity
 * is used for requests and progress dialogs.
 */
package com.ms.engage.ui.learns.adapters

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.KeyEvent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputMethodManager
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.AppCompatEditText
import androidx.appcompat.widget.PopupMenu
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.Cache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.LearnUserModel
import com.ms.engage.model.ReviewsModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.ColleagueProfileView
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.ui.SelfProfileView
import com.ms.engage.ui.learns.RatingActivity
import com.ms.engage.ui.learns.UpvoteDownvoteActivity
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.maratingbar.MaRatingBar
import com.ms.engage.widget.recycler.OnLoadMoreListener
import java.util.Locale

/**
 * allReviewsList is typed as Any, but every index below its size is cast to ReviewsModel when
 * bound, so it must hold only ReviewsModel entries.
 */
class AllReviewsAdapter(val context: Context?, val courseId: String?,
                        private var allReviewsList: ArrayList<Any>,
                        var moreListener: OnLoadMoreListener
): RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * The same context, cast once when the adapter is built. It is the activity handed to
     * RequestUtility and ProgressDialogHandler, and its isActivityPerformed is set before a
     * profile is opened.
     */
    private var cacheModifier: BaseActivity = context as BaseActivity

    companion object {
        var DP_50 = 50
        /**
         * These view-type codes are returned by getItemViewType and read by onCreateViewHolder to
         * choose the layout and holder class.
         */
        const val REVIEW_ITEM = 1
        const val FOOTER_ITEM = 2
    }
    /**
     * When true, one footer row follows the reviews. For example, 10 reviews give an item count of
     * 11, and position 10 is the footer.
     */
    var isFooter = true

    /**
     * This holder keeps no view references, so onBindViewHolder looks up every child through
     * itemView.findViewById on each bind.
     */
    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {

    }

    override fun getItemCount(): Int {
        return if (isFooter) allReviewsList.size+1 else allReviewsList.size
    }

    /**
     * Any position at or past the list size is the footer, which only exists when isFooter adds
     * the extra slot.
     */
    override fun getItemViewType(position: Int): Int {
        return if (position < allReviewsList.size)
            REVIEW_ITEM
        else
            FOOTER_ITEM
    }
    @SuppressLint("ClickableViewAccessibility")
    override fun onBindViewHolder(holderMain: RecyclerView.ViewHolder, position: Int) {

        // Footer holders are skipped here, because their only text is set when FooterHolder is
        // built.
        if (holderMain is ViewHolder) {
            val model = this.allReviewsList[position] as ReviewsModel
            // A user id of "-1" marks an anonymous reviewer. Those rows hide the designation, lose
            // the avatar click and show a fixed anonymous image. Other rows get a placeholder
            // built from the name, then the photo URL if it is not empty and not a default photo.
            if (model.users.id != "-1") {
                holderMain.itemView.findViewById<TextView>(R.id.designation).visibility = View.VISIBLE
                holderMain.itemView.findViewById<SimpleDraweeView>(R.id.profileImg)
                    .hierarchy
                    .setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(context, model.users.name))
                if(model.users.profileImg.isNotEmpty() && !Utility.isDefaultPhoto(model.users.profileImg)) {
                    holderMain.itemView.findViewById<SimpleDraweeView>(R.id.profileImg).setImageURI(model.users.profileImg)
                } else {
                    // Setting a null URI clears the image left by an earlier bind of this recycled
                    // row, so the name-based placeholder shows instead.
                    holderMain.itemView.findViewById<SimpleDraweeView>(R.id.profileImg).setImageURI(null as String?)
                }
                holderMain.itemView.findViewById<SimpleDraweeView>(R.id.profileImg).setOnClickListener {
                    showDetailsView(model.users)
                }
            } else {
                holderMain.itemView.findViewById<TextView>(R.id.designation).hide()
                // The listener is cleared because a recycled row may still hold a click listener
                // that opens the previous reviewer's profile.
                holderMain.itemView.findViewById<SimpleDraweeView>(R.id.profileImg).setOnClickListener(null)
                holderMain.itemView.findViewById<SimpleDraweeView>(R.id.profileImg)
                    .setActualImageResource(R.drawable.anonymous_default_image)
            }

            holderMain.itemView.findViewById<TextView>(R.id.comment).text = model.comment
            holderMain.itemView.findViewById<MaRatingBar>(R.id.ratingBar).rating = model.rating.toFloat()
            // ignore touches so the rating can't be changed from the list
            holderMain.itemView.findViewById<MaRatingBar>(R.id.ratingBar).setOnTouchListener { _, _ -> true }
            // createdAt is parsed with toLong, so it must be numeric text. The formatted time is
            // then put into the str_posted_on format string.
            holderMain.itemView.findViewById<TextView>(R.id.posteddate).text =
                String.format((context?.getString(R.string.str_posted_on)).toString(), StringBuilder().apply {
                    append("")
                }.append(TimeUtility.formatMessegeTime(model.createdAt.toLong())).toString())
            // selfVote holds "upvote", "downvote" or any other value, such as "", which means no
            // vote. A label is grey and uses its past-tense text only while that vote is the
            // user's own.
            if (model.selfVote == "upvote") {
                holderMain.itemView.findViewById<TextView>(R.id.upvoteTxt).text =
                    context!!.getString(R.string.str_upvoted)
                holderMain.itemView.findViewById<TextView>(R.id.upvoteTxt)
                    .setTextColor(ContextCompat.getColor(context, R.color.grey))
            } else {
                holderMain.itemView.findViewById<TextView>(R.id.upvoteTxt).text =
                    context!!.getString(R.string.str_upvote)
                holderMain.itemView.findViewById<TextView>(R.id.upvoteTxt)
                    .setTextColor(ContextCompat.getColor(context, R.color.list_item_text_selector))
            }

            if (model.selfVote == "downvote") {
                holderMain.itemView.findViewById<TextView>(R.id.downvoteTxt).text =
                    context!!.getString(R.string.str_downvoted)
                holderMain.itemView.findViewById<TextView>(R.id.downvoteTxt)
                    .setTextColor(ContextCompat.getColor(context, R.color.grey))
            } else {
                holderMain.itemView.findViewById<TextView>(R.id.downvoteTxt).text =
                    context!!.getString(R.string.str_downvote)
                holderMain.itemView.findViewById<TextView>(R.id.downvoteTxt)
                    .setTextColor(ContextCompat.getColor(context, R.color.list_item_text_selector))
            }

            // The request is chosen from the state before this click: a second tap on an upvote
            // reverts it, and anything else sends an upvote (type 1). The model then changes in
            // one of three ways. With no vote, upvotes go up by one. With an upvote, it is undone
            // and upvotes go down by one. With a downvote, it switches: for example up 3 / down 1
            // becomes up 4 / down 0 with selfVote "upvote".
            holderMain.itemView.findViewById<TextView>(R.id.upvoteTxt).setOnClickListener {
                if (model.selfVote == "upvote") {
                    RequestUtility.revertReviewVote(cacheModifier, model, 1)
                } else {
                    RequestUtility.upvoteDownvoteReview(cacheModifier, model, 1)
                }
                if (model.selfVote != "upvote" && model.selfVote != "downvote") {
                    holderMain.itemView.findViewById<TextView>(R.id.upvoteTxt).text =
                        context!!.getString(R.string.str_upvoted)
                    holderMain.itemView.findViewById<TextView>(R.id.upvoteTxt)
                        .setTextColor(ContextCompat.getColor(context, R.color.grey))
                    model.upvoteCount = model.upvoteCount + 1
                    model.selfVote = "upvote"
                } else if (model.selfVote == "upvote") {
                    holderMain.itemView.findViewById<TextView>(R.id.upvoteTxt).text =
                        context!!.getString(R.string.str_upvote)
                    holderMain.itemView.findViewById<TextView>(R.id.upvoteTxt)
                        .setTextColor(ContextCompat.getColor(context, R.color.list_item_text_selector))
                    // Each decrement is guarded by the number currently shown in the count view,
                    // not the model field, so a shown zero is never taken below zero. The text is
                    // always an integer because bindVoteCounts writes it.
                    val count = holderMain.itemView.findViewById<TextView>(R.id.like_count_txt).text.toString()

                    if (count.toInt() > 0) {
                        model.upvoteCount = model.upvoteCount - 1
                    }
                    model.selfVote = ""
                } else {
                    holderMain.itemView.findViewById<TextView>(R.id.upvoteTxt).text =
                        context!!.getString(R.string.str_upvoted)
                    holderMain.itemView.findViewById<TextView>(R.id.upvoteTxt)
                        .setTextColor(ContextCompat.getColor(context, R.color.grey))
                    model.upvoteCount = model.upvoteCount + 1
                    holderMain.itemView.findViewById<TextView>(R.id.downvoteTxt).text =
                        context.getString(R.string.str_downvote)
                    holderMain.itemView.findViewById<TextView>(R.id.downvoteTxt)
                        .setTextColor(ContextCompat.getColor(context, R.color.list_item_text_selector))
                    val count = holderMain.itemView.findViewById<TextView>(R.id.dislike_count_txt).text.toString()
                    if (count.toInt() > 0) {
                        model.downvoteCount = model.downvoteCount - 1
                    }
                    model.selfVote = "upvote"
                }
                // The model counts were changed in place, so the count views and icon colours are
                // redrawn from them.
                bindVoteCounts(holderMain,model.upvoteCount,model.downvoteCount)
            }
            // This mirrors the upvote handler with type 0. A tap with no vote makes up 2 / down 0
            // into up 2 / down 1. A tap on an upvote moves one count from the upvote side to the
            // downvote side.
            holderMain.itemView.findViewById<TextView>(R.id.downvoteTxt).setOnClickListener {
                if (model.selfVote == "downvote") {
                    RequestUtility.revertReviewVote(cacheModifier, model, 0)
                } else {
                    RequestUtility.upvoteDownvoteReview(cacheModifier, model, 0)
                }
                if (model.selfVote != "upvote" && model.selfVote != "downvote") {
                    holderMain.itemView.findViewById<TextView>(R.id.downvoteTxt).text =
                        context!!.getString(R.string.str_downvoted)
                    holderMain.itemView.findViewById<TextView>(R.id.downvoteTxt)
                        .setTextColor(ContextCompat.getColor(context, R.color.grey))
                    model.downvoteCount = model.downvoteCount + 1
                    model.selfVote = "downvote"
                } else if (model.selfVote == "downvote") {
                    holderMain.itemView.findViewById<TextView>(R.id.downvoteTxt).text =
                        context!!.getString(R.string.str_downvote)
                    holderMain.itemView.findViewById<TextView>(R.id.downvoteTxt)
                        .setTextColor(ContextCompat.getColor(context, R.color.list_item_text_selector))
                    val count = holderMain.itemView.findViewById<TextView>(R.id.dislike_count_txt).text.toString()
                    if (count.toInt() > 0) {
                        model.downvoteCount = model.downvoteCount - 1
                    }
                    model.selfVote = ""
                } else {
                    holderMain.itemView.findViewById<TextView>(R.id.downvoteTxt).text =
                        context!!.getString(R.string.str_downvoted)
                    holderMain.itemView.findViewById<TextView>(R.id.downvoteTxt)
                        .setTextColor(ContextCompat.getColor(context, R.color.grey))
                    model.downvoteCount = model.downvoteCount + 1
                    holderMain.itemView.findViewById<TextView>(R.id.upvoteTxt).text =
                        context.getString(R.string.str_upvote)
                    holderMain.itemView.findViewById<TextView>(R.id.upvoteTxt)
                        .setTextColor(ContextCompat.getColor(context, R.color.list_item_text_selector))
                    val count = holderMain.itemView.findViewById<TextView>(R.id.like_count_txt).text.toString()

                    if (count.toInt() > 0) {
                        model.upvoteCount = model.upvoteCount - 1
                    }
                    model.selfVote = "downvote"
                }
                bindVoteCounts(holderMain,model.upvoteCount,model.downvoteCount)
            }

            // Counts are bound on every bind, so a recycled row never keeps another review's
            // numbers.
            bindVoteCounts(holderMain,model.upvoteCount,model.downvoteCount)

            // Both count areas open the same voter list for this review's id.
            holderMain.itemView.findViewById<LinearLayout>(R.id.like_count_layout).setOnClickListener {
                openVotesActivity(model.id)
            }
            holderMain.itemView.findViewById<LinearLayout>(R.id.dislike_count_layout).setOnClickListener {
                openVotesActivity(model.id)
            }
            holderMain.itemView.findViewById<LinearLayout>(R.id.llMoreAction).setOnClickListener {
                showPopupMenu(holderMain.itemView.findViewById<LinearLayout>(R.id.llMoreAction), model)
            }
        }
    }


    /**
     * Writes both counts and colours the two icons together. They stay grey only when both counts
     * are zero. Any non-zero count, for example 0 up and 2 down, gives both icons their active
     * colours.
     */
    private fun bindVoteCounts(holderMain: RecyclerView.ViewHolder, likeCount:Int,disLikeCount:Int)
    {
        holderMain.itemView.findViewById<TextView>(R.id.like_count_txt).text = likeCount.toString()
        holderMain.itemView.findViewById<TextView>(R.id.dislike_count_txt).text = disLikeCount.toString()
        // change the color of upvote and down vote count layout based on count value
        if (likeCount == 0 && disLikeCount == 0)
        {
            holderMain.itemView.findViewById<TextAwesome>(R.id.like_img).setTextColor(ContextCompat.getColor(context!!,R.color.grey_company_news))
            holderMain.itemView.findViewById<TextAwesome>(R.id.dislike_img).setTextColor(ContextCompat.getColor(context!!, R.color.grey_company_news))
        }
        else
        {
            holderMain.itemView.findViewById<TextAwesome>(R.id.like_img).setTextColor(ContextCompat.getColor(context!!,R.color.rsvp_attending_normal))
            holderMain.itemView.findViewById<TextAwesome>(R.id.dislike_img).setTextColor(ContextCompat.getColor(context!!,R.color.rsvp_not_attending_border_selected))
        }
    }

    /**
     * Opens the voter list for one review. When the static base-instance reference still holds an
     * activity, that activity's isActivityPerformed is set before the new activity starts.
     */
    private fun openVotesActivity(id:String) {
        val intent = Intent(context, UpvoteDownvoteActivity::class.java)
        intent.putExtra("reviewID", id)
        if (BaseActivity.getBaseInstance() != null && BaseActivity.getBaseInstance().get() != null) {
            BaseActivity.getBaseInstance().get()!!.isActivityPerformed = true
        }
        context!!.startActivity(intent)
    }
    /**
     * Review rows use reviews_list_item. Every other type gets the footer layout and a
     * FooterHolder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == REVIEW_ITEM) {
            val view = LayoutInflater.from(context).inflate(R.layout.reviews_list_item, parent, false)
            ViewHolder(view)
        } else {
            val view = LayoutInflater.from(context).inflate(R.layout.old_feeds_footer_layout, parent, false)
            FooterHolder(view)
        }
    }
    /**
     * The footer row is the paging trigger. onLoadMore runs every time the footer is attached,
     * including when it is attached again after scrolling away and back.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is FooterHolder) {
            moreListener.onLoadMore()
        }
    }
    /**
     * The footer's text is set once, when the holder is built, and is never re-bound.
     */
    inner class FooterHolder(it: View): RecyclerView.ViewHolder(it) {
        init {
            it.findViewById<TextView>(R.id.old_feeds_id).text = context?.getString(R.string.fetching_older)
        }
    }

    /**
     * Opens SelfProfileView when the reviewer is the signed-in user (Engage.felixId); otherwise it
     * opens ColleagueProfileView. Both get the felixId and a currentTabNumber of 1.
     */
    private fun showDetailsView(user: LearnUserModel) {
        val felixId = user.id
        val otherProfileViewIntent: Intent = if (felixId == Engage.felixId) {
            Intent(context, SelfProfileView::class.java)
        } else {
            Intent(context, ColleagueProfileView::class.java)
        }
        otherProfileViewIntent.putExtra("felixId", felixId)
        otherProfileViewIntent.putExtra("currentTabNumber", 1)
        cacheModifier.isActivityPerformed = true
        context!!.startActivity(otherProfileViewIntent)
    }
    /**
     * Builds and shows the flag dialog for one review. Submit and the keyboard's Done action do
     * the same thing: close the dialog, show a progress dialog, and send the comment and reason
     * code through flagCourseReview.
     */
    fun handleFlagThisReview(context: Context, reviewId: String?) {
        val flagDialog = AppCompatDialog(context, R.style.AppCompatAlertDialogStyle)
        flagDialog.setTitle(context.getString(R.string.str_flag_content))
        flagDialog.setContentView(R.layout.flag_this_feed_layout)
        val radioGroup = flagDialog.findViewById<RadioGroup>(R.id.radio_group)
        val commentEdit = flagDialog.findViewById<AppCompatEditText>(R.id.ed_comment)
        val countTextView = flagDialog.findViewById<TextView>(R.id.count_text_view)
        flagDialog.setCanceledOnTouchOutside(true)
        flagDialog.findViewById<View>(R.id.cancel_btn)!!.setOnClickListener { flagDialog.dismiss() }
        flagDialog.findViewById<View>(R.id.submit_btn)!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                flagDialog.dismiss()
                ProgressDialogHandler.show(
                    cacheModifier,
                    context.getString(R.string.processing_str),
                    true,
                    false,
                    "Flag Review"
                )
                // The reason code is "1" when the inappropriate radio button is checked, and "2"
                // for any other choice, including none.
                RequestUtility.flagCourseReview(cacheModifier, commentEdit!!.text.toString(),
                    if (radioGroup!!.checkedRadioButtonId == R.id.inappropriate) "1" else "2", reviewId)
            }
        })
        Utility.setEmojiFilter(commentEdit)
        // Hides the soft keyboard as soon as the comment field loses focus.
        commentEdit!!.onFocusChangeListener = View.OnFocusChangeListener { _, hasFocus ->
            // hide the keyboard once the comment box loses focus
            if (!hasFocus) {
                val inputMethodManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
                inputMethodManager.hideSoftInputFromWindow(commentEdit.windowToken, 0)
            }
        }
        // Turning off horizontal scrolling and removing the line limit lets a long comment wrap
        // onto more lines instead of running sideways.
        commentEdit.setHorizontallyScrolling(false)
        commentEdit.maxLines = Int.MAX_VALUE
        commentEdit.setOnEditorActionListener(object : TextView.OnEditorActionListener {
            override fun onEditorAction(v: TextView, actionId: Int, event: KeyEvent?): Boolean {
                // Only IME_ACTION_DONE submits and returns true to consume the event; every other
                // action returns false.
                if (EditorInfo.IME_ACTION_DONE == actionId) {
                    flagDialog.dismiss()
                    ProgressDialogHandler.show(
                        cacheModifier, context.getString(R.string.processing_str), true, false,
                        "Flag Review"
                    )
                    RequestUtility.flagCourseReview(cacheModifier, commentEdit.text.toString(),
                        if (radioGroup!!.checkedRadioButtonId == R.id.inappropriate) "1" else "2", reviewId)
                    return true
                }
                return false
            }
        })
        commentEdit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}

            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}

            // show how many characters have been typed
            override fun afterTextChanged(s: Editable?) {
                // The counter shows the current character count, or 0 when the Editable is null.
                countTextView?.text = (s?.length ?: 0).toString()
            }
        })
        flagDialog.show()
    }
    /**
     * Opens RatingActivity in edit mode, pre-filled with this review's id, star rating and
     * comment, with ratingDone and isCourseDone both false. As in openVotesActivity, the base
     * instance is marked first.
     */
    internal fun openRatingActivity(model:ReviewsModel) {
        val intent = Intent(context, RatingActivity::class.java)
        intent.putExtra("courseId", courseId)
        intent.putExtra("ratingDone", false)
        intent.putExtra("isCourseDone", false)
        intent.putExtra("reviewId",model.id)
        intent.putExtra("reviewStar",model.rating)
        intent.putExtra("reviewComment",model.comment)
        intent.putExtra("isEditReview",true)
        if (BaseActivity.getBaseInstance() != null && BaseActivity.getBaseInstance().get() != null) {
            BaseActivity.getBaseInstance().get()!!.isActivityPerformed = true
        }
        context!!.startActivity(intent)
    }

    /**
     * A yes-and-no confirmation. Yes runs an action only when the action string equals the
     * localized str_delete text, and then deletes the review after showing a progress dialog. Any
     * other action string just closes the dialog.
     */
    internal fun showAlertDialog(msg: String,model: ReviewsModel,action:String) {
        val builder = AlertDialog.Builder(context!!)
        builder.setMessage(msg)
        builder.setPositiveButton(context.getString(R.string.yes_txt)
        ) { dialog, _ ->
            dialog.dismiss()

                if(action == context!!.getString(R.string.str_delete))
                {
                    ProgressDialogHandler.show(cacheModifier, context!!.getString(R.string.processing_str), true, false, "Delete Review")
                    RequestUtility.deleteCourseReview(cacheModifier,courseId,model.id)
                }



        }
        builder.setNegativeButton(context.getString(R.string.no_txt)) { dialog, _ -> dialog.dismiss() }
        val dialog = builder.create()
        dialog.show()
    }

    /**
     * This method only makes items visible. Flag appears on any review that is not the user's own.
     * Delete appears for admins when canDeleteReview is set, or on the user's own review with
     * canDeleteReview. Edit appears only on the user's own review with canEditReview. For example,
     * an admin looking at a colleague's deletable review sees Delete and Flag.
     */
    private fun showPopupMenu(view: View, model: ReviewsModel) {
        val context = view.context
        val popup = PopupMenu(context, view, Gravity.START)
        val inflater = popup.menuInflater
        inflater.inflate(R.menu.vote_more_menu, popup.menu)
        // set the admin permissions to the popup
        if (Engage.isAdmin && model.canDeleteReview) {
            val shareItem = popup.menu.findItem(R.id.delete)
            shareItem.isVisible = true
            if (model.users.id != Engage.felixId)
            {
                popup.menu.findItem(R.id.flagReview).isVisible = true
            }

        } else {
            if (model.users.id != Engage.felixId)
            {
                popup.menu.findItem(R.id.flagReview).isVisible = true
            }

        }
        if (model.canEditReview && model.users.id == Engage.felixId)
        {
            popup.menu.findItem(R.id.edit).isVisible = true
        }
        if (model.canDeleteReview && model.users.id == Engage.felixId)
        {
            popup.menu.findItem(R.id.delete).isVisible = true
        }

        // The listener gets the adapter's context rather than the popup view's, and that context
        // is used for the flag dialog and the string lookups.
        popup.setOnMenuItemClickListener(MyMenuItemClickListener(this.context!!, model))
        popup.show()
    }
    /**
     * Sends each popup choice to the adapter's edit, flag or delete flow. It returns false in
     * every case.
     */
    inner class MyMenuItemClickListener(private val context: Context, private val model: ReviewsModel) : PopupMenu.OnMenuItemClickListener {

        @SuppressLint("DefaultLocale")
        override fun onMenuItemClick(menuItem: MenuItem): Boolean {
            val id = menuItem.itemId
            when (id) {
                R.id.edit -> {
                    openRatingActivity(model)
                }
                R.id.flagReview -> {
                    handleFlagThisReview(context, model.id)
                }
                R.id.delete -> {


                    // Builds the question from the localized prefix and the lowercased review
                    // word. It passes the str_delete text as the action, which showAlertDialog
                    // compares against to decide whether to delete.
                    var msg = context.getString(R.string.delete_alert_are_you_sure_you) + " "
                        msg += context.getString(R.string.str_review).lowercase(Locale.getDefault()) + "?"
                        showAlertDialog(msg,model,context.getString(R.string.str_delete))

                }
            }
            return false
        }
    }


}
