/*
 * Binds library categories into RecyclerView rows that show each category's name with the icon
 * hidden, tagging each clickable container with its model so one shared listener can tell which
 * category was tapped.
 */
package com.ms.engage.ui.library.fragment.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.R
import com.ms.engage.model.LibraryCategoryModel
import com.ms.engage.utils.hide

class LibraryCategoryAdapter(
    var dataList: ArrayList<Any>,
    var context: Context,
    var listener: View.OnClickListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    override fun getItemCount(): Int {
        return dataList.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast holds because onCreateViewHolder only ever returns LibraryItem.
        onBindViewHolder(holder as LibraryItem,position)
    }

    fun onBindViewHolder(holder: LibraryItem,position: Int) {
        // Every entry must be a LibraryCategoryModel despite the Any element type, or this cast
        // throws ClassCastException.
        val libraryCategoryModel=dataList[position] as LibraryCategoryModel
        // The tag lets the shared listener read the tapped category from the clicked view.
        holder.itemView.findViewById<RelativeLayout>(R.id.itemContainer).tag=libraryCategoryModel
        holder.itemView.findViewById<TextView>(R.id.title).text=libraryCategoryModel.name

        holder.itemView.findViewById<RelativeLayout>(R.id.itemContainer).setOnClickListener(listener)


    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LibraryItem {
        val view: View =
            LayoutInflater.from(context).inflate(R.layout.library_item,  parent, false)
        return LibraryItem(view)
    }

    inner class LibraryItem(itemView: View) : RecyclerView.ViewHolder(itemView) {
         /**
          * Hiding runs once per inflated view, so recycled rows stay iconless without rebinding.
          */
         init {
            // The category list shows no icon
            val sdv = itemView.findViewById<SimpleDraweeView>(R.id.libraryIcon)
            sdv.hide()
        }
    }
}
