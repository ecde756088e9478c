/*
 * Shows a course's questions in a RecyclerView, each row with its first answer, and at the end,
 * unless shown on the course info screen, a footer that asks for more items. getItemCount and
 * getItemViewType decide which positions are rows and which is the footer, onCreateViewHolder
 * inflates the matching layout, and onBindViewHolder fills rows from dataList, which must hold
 * only CourseQuestionsModel objects. When the footer is attached to the window the adapter calls
 * moreListener, whose loading is expected to add to dataList. Tapping a row opens the question
 * through the hosting fragment, so results come back to that fragment.
 */
package com.ms.engage.ui.learns.adapters

import com.ms.engage.model.AnswersModel
import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.PopupMenu
import android.widget.TextView

import androidx.appcompat.app.AlertDialog
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.CourseQuestionsModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.learns.QuestionReviewActivity
import com.ms.engage.ui.learns.UpvoteDownvoteActivity
import com.ms.engage.ui.learns.fragments.CourseInfoFragment
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.OnLoadMoreListener

class CourseQuestionsAdapter internal constructor(var context: Context, var dataList: ArrayList<Any>, var moreListener: OnLoadMoreListener?, var courseID:String, var questionAnswerFragment: Fragment) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
       /**
        * When true and the host is not a CourseInfoFragment, one extra position past the data is
        * counted for the footer.
        */
       var isFooter: Boolean = true

     // The course info screen shows at most three questions; elsewhere a loading footer may follow the list.
     override fun getItemCount(): Int {
         return if(questionAnswerFragment is CourseInfoFragment) {
             if (dataList.size <3) dataList.size else 3
         }else {
             if (isFooter) dataList.size + 1 else dataList.size
         }
    }

    override fun getItemViewType(position: Int): Int {
        // Only the position just past the data gets footer type 2: with 5 items and isFooter true
        // the count is 6 and position 5 is the footer. With a CourseInfoFragment the count never
        // exceeds dataList.size, so that position is never reached.
        return if (position == dataList.size) 2 else 1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (TYPE_ITEM == holder.itemViewType) {
            if (holder is ItemHolder) {
                val  item = dataList[position] as CourseQuestionsModel
                holder.itemView.findViewById<TextView>(R.id.questionTxt).text = item.msgComment

                if (item.ansCount > 0) {
                    show(holder.itemView.findViewById<LinearLayout>(R.id.answerLayout))
                    // Only the first answer is shown; this assumes answers is not empty whenever
                    // ansCount is above zero.
                    val answersModel = item.answers[0] as AnswersModel

                    (holder.itemView.findViewById<TextView>(R.id.answerText)).text = answersModel.msgComment

                    // createdAt is parsed as a Long; if that or the formatting throws, the
                    // exception is swallowed and the time line keeps whatever text the reused view
                    // already had.
                    try {
                        (holder.itemView.findViewById<TextView>(R.id.timeBy)).text = String.format(context.getString(R.string.str_format_by), answersModel.ansAuthor + " " + TimeUtility.formatMessegeTime(answersModel.createdAt.toLong()))
                    } catch (ignored: Exception) {
                    }

                    // Both branches set visibility because views are reused for other rows.
                    if (answersModel.isAcceptedAns) {
                        show(holder.itemView.findViewById<ImageView>(R.id.tickIcon))
                    } else {
                        hide(holder.itemView.findViewById<ImageView>(R.id.tickIcon))
                    }

                    if (item.ansCount > 1) {
                        // The link counts the answers beyond the one shown, so ansCount 4 gives 3.
                        val remainingAnsCount = item.ansCount - 1
                        (holder.itemView.findViewById<TextView>(R.id.seeAllAnswer)).text = String.format(context.getString(R.string.str_see_more_answers), remainingAnsCount)
                        show(holder.itemView.findViewById<TextView>(R.id.seeAllAnswer))
                    } else {
                        hide(holder.itemView.findViewById<TextView>(R.id.seeAllAnswer))
                    }
                } else {
                    hide(holder.itemView.findViewById<LinearLayout>(R.id.answerLayout))
                    hide(holder.itemView.findViewById<TextView>(R.id.seeAllAnswer))
                }

                // The item is cached under its id before the activity starts, and starting through
                // the fragment with request code 1010 delivers the result to that fragment rather
                // than to the activity.
                holder.itemView.setOnClickListener {
                    Cache.questionMaster[item.id] = item
                    val intent = Intent(context, QuestionReviewActivity::class.java)
                    intent.putExtra("tag", "QuestionDetailsFragment")
                    intent.putExtra("questionId", item.id)
                    intent.putExtra("msgComment", item.msgComment)
                    intent.putExtra("courseId", courseID)
                    BaseActivity.getBaseInstance().get()?.isActivityPerformed = true
                    questionAnswerFragment.startActivityForResult(intent, 1010)

                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val vh: RecyclerView.ViewHolder
        // Any view type other than TYPE_ITEM gets the footer layout.
        if (viewType == TYPE_ITEM) {
            val v = LayoutInflater.from(context).inflate(R.layout.question_answer_item, parent, false)
            vh = ItemHolder(v)
        } else {
            val v = LayoutInflater.from(context).inflate(R.layout.old_feeds_footer_layout, parent, false)
            vh = FooterHolder(v)
        }
        return vh
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        // Each time the footer is attached, one more-load request is made, and only when
        // moreListener is not null.
        if (holder is FooterHolder) {
            moreListener?.onLoadMore()
        }
    }

    /**
     * Starts UpvoteDownvoteActivity with no extras, whichever row's like or dislike area was
     * tapped; the flag is set only when the weak reference still holds an activity.
     */
    internal fun openVotesActivity() {
        val profileIntent = Intent(context, UpvoteDownvoteActivity::class.java)
        if (BaseActivity.getBaseInstance() != null && BaseActivity.getBaseInstance().get() != null)
            BaseActivity.getBaseInstance().get()!!.isActivityPerformed = true
        context.startActivity(profileIntent)
    }

    /**
     * Shows a yes/no dialog whose two buttons both just dismiss it.
     */
    internal fun showAlertDialog(msg: String) {
        val alertDialog = AlertDialog.Builder(context)
        alertDialog.setMessage(msg).setPositiveButton(context.getString(R.string.yes_txt)) { dialog, _ -> dialog.dismiss() }.setNegativeButton(context.getString(R.string.no_txt)) { dialog, _ -> dialog.dismiss() }.show()
    }

    inner class ItemHolder internal constructor(mainView: View) : RecyclerView.ViewHolder(mainView) {

        /**
         * Listeners are attached once per holder here rather than on every bind, since they do not
         * depend on the row.
         */
        init {
            itemView.findViewById<LinearLayout>(R.id.like_count_layout).setOnClickListener {
                openVotesActivity()
            }

            itemView.findViewById<LinearLayout>(R.id.dislike_count_layout).setOnClickListener {
               openVotesActivity()
            }
        }
    }

    /**
     * Turns popup menu choices into confirmation dialogs; isQuestion picks whether the delete
     * prompt names a question or an answer.
     */
    inner class MyMenuItemClickListener(private var context: Context, item: CourseQuestionsModel, private val isQuestion: Boolean) : PopupMenu.OnMenuItemClickListener {

        override fun onMenuItemClick(menuItem: MenuItem): Boolean {

            when (menuItem.itemId) {
                R.id.edit -> {
                }
                R.id.delete -> {
                    if (isQuestion)
                        showAlertDialog(context.getString(R.string.delete_alert_are_you_sure_you) + " " + context.getString(R.string.str_question) + "?")
                    else
                        showAlertDialog(context.getString(R.string.delete_alert_are_you_sure_you) + " " + context.getString(R.string.str_one_answer) + "?")
                }
                R.id.acceptAnswer -> {
                    showAlertDialog(context.getString(R.string.str_accept_this_answer))
                }
            }
            // Returning false reports the click as not consumed.
            return false
        }
    }

    inner class FooterHolder internal constructor(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val footerTxt: TextView

        /**
         * The footer text is set once, when the holder is created.
         */
        init {
            footerTxt = itemView.findViewById<View>(R.id.old_feeds_id) as TextView
            footerTxt.text = context.getString(R.string.fetching_older)
        }
    }

    companion object {

        /**
         * View type for question rows; the footer uses the literal 2 in getItemViewType.
         */
        private val TYPE_ITEM = 1
    }
}
