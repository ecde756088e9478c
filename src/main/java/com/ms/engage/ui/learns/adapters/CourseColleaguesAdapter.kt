/*
 * Shows a paged list of learning users with an optional trailing footer row that requests more
 * data. While isFooter is true, getItemCount adds one slot and getItemViewType maps that last slot
 * to FOOTER_ITEM. onCreateViewHolder then inflates the footer layout for it. Attaching the footer
 * to the window calls onLoadMore. Tapping a user opens the self-profile screen when the user's id
 * equals Engage.felixId, and the colleague profile otherwise.
 */
package com.ms.engage.ui.learns.adapters

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.Cache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.LearnUserModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.ColleagueProfileView
import com.ms.engage.ui.SelfProfileView
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.OnLoadMoreListener

class CourseColleaguesAdapter(
    val context: Context?,
    private var learnUsersList: ArrayList<Any>,
    private var moreListener: OnLoadMoreListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    /**
     * When true, one extra footer row follows the users. Setting it to false removes the footer
     * and stops load-more requests.
     */
    var isFooter: Boolean = true

    init {
        // dp50 lives in the companion object, so all instances share it and each construction
        // recomputes it.
        dp50 = UiUtility.dpToPx(context, 50f)
    }

    override fun getItemCount(): Int {
        return if (isFooter) learnUsersList.size + 1 else learnUsersList.size
    }

    override fun getItemViewType(position: Int): Int {
        return if (position < learnUsersList.size) {
            USER_ITEM
        } else {
            FOOTER_ITEM
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder) {
            // Positions below the list size are always user rows, and those elements must be
            // LearnUserModel.
            val user = learnUsersList[position] as LearnUserModel
            holder.itemView.findViewById<TextView>(R.id.name).text = user.name
            // Visibility is set both ways because a recycled holder may still carry the previous
            // user's state.
            if (user.designation.isNotEmpty()) {
                holder.itemView.findViewById<TextView>(R.id.designation).text = user.designation
                show(holder.itemView.findViewById<TextView>(R.id.designation))
            } else {
                hide(holder.itemView.findViewById<TextView>(R.id.designation))
            }


            // A name-based placeholder is set first so it shows while loading or when there is no
            // photo.
            holder.itemView.findViewById<SimpleDraweeView>(R.id.profileImg).hierarchy.setPlaceholderImage(
                Cache.getDefaultDrawableFromSenderName(
                    context, user.name, dp50
                )
            )
            // Empty and default photo URLs are not loaded. Passing null clears any earlier user's
            // image from a recycled view.
            if (user.profileImg.isNotEmpty() && !Utility.isDefaultPhoto(user.profileImg)) {
                holder.itemView.findViewById<SimpleDraweeView>(R.id.profileImg)
                    .setImageURI(user.profileImg)
            } else {
                holder.itemView.findViewById<SimpleDraweeView>(R.id.profileImg)
                    .setImageURI(null as String?)
            }
            holder.itemView.setOnClickListener {
                val clickedUserFelixId = user.id
                val intent = if (clickedUserFelixId == Engage.felixId) {
                    Intent(context, SelfProfileView::class.java)
                } else {
                    Intent(context, ColleagueProfileView::class.java)
                }
                intent.putExtra("felixId", user.id)
                intent.putExtra("currentTabNumber", 1)
                // The base activity is flagged before the new screen starts. Its reference may
                // hold nothing, hence the null-safe call.
                if (BaseActivity.baseIntsance != null) {
                    val baseActivity = BaseActivity.baseIntsance.get()
                    baseActivity?.isActivityPerformed = true
                }

                // This throws if the adapter was built with a null context.
                context!!.startActivity(intent)
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == USER_ITEM) {
            holder = ViewHolder(
                LayoutInflater.from(context).inflate(R.layout.intructor_list_item, parent, false)
            )
        } else {
            holder = FooterHolder(
                LayoutInflater.from(context)
                    .inflate(R.layout.old_feeds_footer_layout, parent, false)
            )
        }
        return holder
    }

    /**
     * onLoadMore fires every time the footer scrolls into view, so the listener must tolerate
     * repeated calls while a load is running.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder is FooterHolder) {
            moreListener.onLoadMore()
        }
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
    inner class FooterHolder(footerView: View) : RecyclerView.ViewHolder(footerView) {
        init {
            // The footer label is set once, when the holder is created.
            footerView.findViewById<TextView>(R.id.old_feeds_id).text =
                context?.getString(R.string.fetching_older)
        }
    }

    companion object {
        const val USER_ITEM: Int = 1
        const val FOOTER_ITEM: Int = 2
        var dp50 = 50
    }
}
