/*
 * Lists ShareUser entries, each with a name and an avatar, and opens a profile when a row is
 * tapped. userlist must hold only ShareUser objects, and getItemViewType always returns USER_ITEM,
 * so every row uses the one inflated layout.
 */
package com.ms.engage.ui.learns.adapters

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
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.ColleagueProfileView
import com.ms.engage.ui.SelfProfileView
import com.ms.engage.utils.Utility

class UpvoteDownvoteAdapter(val context: Context, private val userlist: ArrayList<Any>) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    companion object {

        var DP_50 = 50
        const val USER_ITEM = 1
    }

    override fun getItemCount(): Int {
        return userlist.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ViewHolder){
            val shareUser:ShareUser = userlist[position] as ShareUser
            holder.itemView.findViewById<TextView>(R.id.name).text = (userlist[position] as ShareUser).name
            (holder.itemView.findViewById<SimpleDraweeView>(R.id.profileImg).hierarchy as GenericDraweeHierarchy).setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(context, shareUser.name))
            // Only a non-empty, non-default photo is loaded; otherwise the image is cleared with
            // null so a reused row does not keep another user's picture.
            if (shareUser.photo.isNotEmpty() && !Utility.isDefaultPhoto(shareUser.photo))
                holder.itemView.findViewById<SimpleDraweeView>(R.id.profileImg).setImageURI(shareUser.photo)
            else
                holder.itemView.findViewById<SimpleDraweeView>(R.id.profileImg).setImageURI(null as String?)

            holder.itemView.setOnClickListener {
                // Guest users cannot open profiles
                val profileIntent: Intent? = if ((userlist[position] as ShareUser).id == Engage.felixId) {
                    if (!Engage.isGuestUser) Intent(context, SelfProfileView::class.java) else null
                } else if (!Engage.isGuestUser) {
                    Intent(context, ColleagueProfileView::class.java)
                } else {
                    null
                }
                // Both profile screens get the tapped user's id and tab number 1; the flag is set
                // only when the context is a BaseActivity.
                if (profileIntent != null) {
                    profileIntent.putExtra("felixId", (userlist[position] as ShareUser).id)
                    profileIntent.putExtra("currentTabNumber", 1)
                    if (context is BaseActivity)
                        (context as BaseActivity).isActivityPerformed = true
                    context.startActivity(profileIntent)
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.intructor_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun getItemViewType(position: Int): Int {
        return USER_ITEM
    }

    inner class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
