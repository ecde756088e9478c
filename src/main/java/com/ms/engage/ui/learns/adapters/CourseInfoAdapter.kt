/*
 * Binds a list of LearnUserModel entries to RecyclerView rows that show a profile image, and, when
 * the list has at most one entry, the name and designation too. onCreateViewHolder picks the row
 * layout from the list size, and onBindViewHolder uses the same size test to decide whether to
 * fill the name fields, so the two checks must stay in step. Tapping an image opens
 * SelfProfileView when the entry's id equals Engage.felixId, and ColleagueProfileView otherwise.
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
import com.ms.engage.model.LearnUserModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.ColleagueProfileView
import com.ms.engage.ui.SelfProfileView
import com.ms.engage.utils.LogUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility

class CourseInfoAdapter(var context: Context?, var instructorList: ArrayList<*>) : RecyclerView.Adapter<CourseInfoAdapter.ViewHolder>() {
    /**
     * Pixel size of the placeholder drawable; the 50 here is replaced in init by 50dp converted to
     * pixels for this context.
     */
    var DP_50 = 50

    init {
        DP_50 = UiUtility.dpToPx(context,50f)
    }

    override fun getItemCount(): Int {
        return instructorList.size
    }

    override fun onBindViewHolder(holder: ViewHolder, pos: Int){
        // The list is untyped, so any element that is not a LearnUserModel throws
        // ClassCastException here.
        val userModel = instructorList[pos] as LearnUserModel
        (holder.itemView.findViewById<SimpleDraweeView>(R.id.profileImg)!!.hierarchy as GenericDraweeHierarchy)
            .setPlaceholderImage(Cache.getDefaultDrawableFromSenderName(context, userModel.name,DP_50))
        // An empty or default photo URL gets a null URI, so the name-based placeholder shows. The
        // null also clears an image left over when the view is recycled.
        if (userModel.profileImg.isNotEmpty() && !Utility.isDefaultPhoto(userModel.profileImg))
            holder.itemView.findViewById<SimpleDraweeView>(R.id.profileImg).setImageURI(userModel.profileImg)
        else
            holder.itemView.findViewById<SimpleDraweeView>(R.id.profileImg).setImageURI(null as String?)

        holder.itemView.findViewById<SimpleDraweeView>(R.id.profileImg).setOnClickListener {
            LogUtility.v("ColleaguesListView", "showDetailsView() - felixId :: ${userModel.id}")
            val detailIntent: Intent
            if (userModel.id == Engage.felixId) {
                detailIntent = Intent(context, SelfProfileView::class.java)
            } else {
                detailIntent = Intent(context, ColleagueProfileView::class.java)
            }
            detailIntent.putExtra("felixId", userModel.id)
            detailIntent.putExtra("currentTabNumber", 1)
            val base: BaseActivity? = BaseActivity.baseIntsance?.get()
            base?.isActivityPerformed = true
            // The non-null assertion throws if the adapter was built with a null context.
            context!!.startActivity(detailIntent)
        }
        // Name and designation are only shown in the single-instructor layout
        if(instructorList.size<=1) {
            holder.itemView.findViewById<TextView>(R.id.name).text = userModel.name
            // An empty designation is hidden rather than shown as a blank line.
            if (userModel.designation.isNotEmpty()) {
                holder.itemView.findViewById<TextView>(R.id.designation).text = userModel.designation
                holder.itemView.findViewById<TextView>(R.id.designation).show()
            } else {
                holder.itemView.findViewById<TextView>(R.id.designation).hide()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        // A list with more than one entry uses all_intructor_list_item. A list with 0 or 1 entries
        // uses intructor_list_item, the only layout whose name and designation views get filled.
        return if(instructorList.size>1) {
            val view = LayoutInflater.from(context)
                .inflate(R.layout.all_intructor_list_item, parent, false)
            ViewHolder(view)
        }else{
            val view = LayoutInflater.from(context)
                    .inflate(R.layout.intructor_list_item, parent, false)
            ViewHolder(view)
        }
    }

    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView)
}
