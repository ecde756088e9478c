/*
 * Feeds a RecyclerView with ShareUser rows, optionally followed by one footer row that shows a
 * fetching message. The adapter keeps a reference to the list it was given and reads it on every
 * count, type and bind call. When the footer view is attached to the window, the adapter calls the
 * OnLoadMoreListener, so reaching the end of the list drives paging. Tapping a user row opens
 * either the self profile or the colleague profile screen, unless the session is a guest.
 */
package com.ms.engage.ui

import android.content.Context
import android.content.Intent
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.Cache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.ShareUser
import com.ms.engage.utils.Utility
import com.ms.engage.widget.recycler.OnLoadMoreListener

class AlertAcknowledgedAdapter(
    val context: Context,
    private val userlist: ArrayList<*>,
    var moreListener: OnLoadMoreListener) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    companion object {
        const val USER_ITEM = 1
        const val FOOTER_ITEM = 2
        var DP_50 = 50
    }

    // When set, an extra footer row is shown that triggers loading of more users
    var isFooter = true

    override fun getItemCount(): Int {
        // With the footer on, the count is one more than the number of users: 5 users give 6 rows,
        // and the footer sits at position 5.
        return if (isFooter) userlist.size + 1 else userlist.size
    }

    override fun getItemViewType(position: Int): Int {
        // Any position at or past the end of the list is the footer, which matches the single
        // extra row counted above.
        return if (position < userlist.size) USER_ITEM else FOOTER_ITEM
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder) {
            is ViewHolder -> {
                // Items are cast to ShareUser, so a list holding any other type fails here with a
                // ClassCastException.
                val user = userlist[position] as ShareUser
                holder.itemView.findViewById<TextView>(R.id.name).text = (userlist[position] as ShareUser).name

                // A placeholder based on the user's name is set before any photo is loaded, so
                // users without a photo still get an image.
                val view = holder.itemView.findViewById<SimpleDraweeView>(R.id.profileImg)
                (view.hierarchy as GenericDraweeHierarchy).setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(context, user.name))

                // Empty photo URLs and default photo URLs are skipped, which leaves the
                // placeholder in place.
                if (user.photo.isNotEmpty() && !Utility.isDefaultPhoto(user.photo)) {
                    holder.itemView.findViewById<SimpleDraweeView>(R.id.profileImg).setImageURI(user.photo)
                }

                // The listener captures the bound position and reads the list again when the row
                // is clicked.
                holder.itemView.setOnClickListener {
                    var goToProfile: Intent? = null
                    // The signed-in user's own id opens the self profile, and any other id opens
                    // the colleague profile. A guest gets no intent, so the click does nothing.
                    if ((userlist[position] as ShareUser).id == Engage.felixId) {
                        if (!Engage.isGuestUser) {
                            goToProfile = Intent(context, SelfProfileView::class.java)
                        }
                    } else {
                        if (!Engage.isGuestUser) {
                            goToProfile = Intent(context, ColleagueProfileView::class.java)
                        }
                    }

                    if (goToProfile != null) {
                        goToProfile.putExtra("felixId", (userlist[position] as ShareUser).id)
                        goToProfile.putExtra("currentTabNumber", 1)

                        // The hosting activity is flagged before it starts the profile screen, but
                        // only when the context is a BaseActivity.
                        if (context is BaseActivity) {
                            context.isActivityPerformed = true
                        }

                        context.startActivity(goToProfile)
                    }

                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {

        val v: View
        // Only USER_ITEM gets the user row layout; every other view type becomes a footer.
        return if (viewType == USER_ITEM) {
            v = LayoutInflater.from(parent.context).inflate(R.layout.intructor_list_item, parent, false)
            ViewHolder(v)
        } else {
            v = LayoutInflater.from(context).inflate(R.layout.old_feeds_footer_layout, parent, false)
            FooterHolder(v)
        }

    }


    inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view)

    inner class FooterHolder internal constructor(view: View) : RecyclerView.ViewHolder(view) {
        init {
            // The footer text is set once, when the holder is created, and not on each bind.
            view.findViewById<TextView>(R.id.old_feeds_id).text = context.getString(R.string.fetching_older)

        }
    }


    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)

        // Load-more fires each time the footer is attached, so it can fire again if the footer
        // scrolls out of view and back in.
        if (holder is FooterHolder) {
            moreListener.onLoadMore()
        }
    }
}
