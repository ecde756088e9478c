/*
 * Shows library modules as a list of rows, each with a title and an icon drawn from the module's
 * icon property, and passes row taps to the supplied click listener. Each row container carries
 * its LibraryModel as a tag, so the listener can read the tapped model from the clicked view. Text
 * size and photo shape are read from the context once in init and reused for every generated icon.
 */
package com.ms.engage.ui.library.fragment.adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.R
import com.ms.engage.model.LibraryModel
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.TextDrawable

import java.util.ArrayList

class LibraryModuleAdapter(dataList: ArrayList<*>,context: Context,listener: View.OnClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var dataList : ArrayList<*>
    var context : Context = context
    var listener: View.OnClickListener = listener
    var fontSize : Double = 25.0
    var photoShape :Int = 2
    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        return onBindViewHolder((holder as LibraryModuleAdapter.LibraryItem),position)
    }

    /**
     * The icon is reset to the default first because holders are recycled. Without this, a row
     * with an empty or bad icon property would keep the icon generated for the previous row.
     */
    fun onBindViewHolder(holder: LibraryItem, position: Int) {
        val model : LibraryModel = dataList.get(position) as LibraryModel
        holder.itemView.findViewById<SimpleDraweeView>(R.id.libraryIcon)?.setImageDrawable(holder.defaultIcon)
        if(model.iconProperty.isNotEmpty()){
            try {
                // The property is split on colons: part 0 is parsed as the background colour and
                // part 1 is the icon text, so "#3366CC:AB" draws "AB" on that colour. A missing
                // part or an unparseable colour throws and lands in the catch.
                val splitArray = model.iconProperty.split(":")//Icon property

                holder.itemView.findViewById<SimpleDraweeView>(R.id.libraryIcon)?.setImageDrawable(
                    TextDrawable.createDrawable(context,splitArray.get(1),fontSize,Color.parseColor(splitArray.get(0)),
                        150,Color.parseColor("#FFFFFF"),photoShape, true))
            }catch (e: Exception){
                // Malformed icon property: keep the default icon
            }
        }
        holder.itemView.findViewById<RelativeLayout>(R.id.itemContainer).tag = model
        holder.itemView.findViewById<TextView>(R.id.title).text = model.name
        holder.itemView.findViewById<RelativeLayout>(R.id.itemContainer).setOnClickListener(listener)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LibraryItem {
        val view =
            LayoutInflater.from(context).inflate(
                R.layout.library_item,
                parent, false
            )
        return LibraryItem(view)
    }

    inner class LibraryItem(it: View) : RecyclerView.ViewHolder(it) {
        val defaultIcon = it.findViewById<SimpleDraweeView>(R.id.libraryIcon)?.drawable
    }

    init {
        this.dataList = dataList
        fontSize = UiUtility.dpToPx(context,27f).toDouble()
        photoShape = Utility.getPhotoShape(context)
    }
}
