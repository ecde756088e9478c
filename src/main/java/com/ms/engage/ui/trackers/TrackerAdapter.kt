/*
 * Shows tracker entries in a RecyclerView, with an optional footer row after the last entry. The
 * footer either asks for more entries or removes itself once every entry fits on screen.
 * trackerList is the list currently shown, while listMain keeps the full set that the filter
 * searches. setData refreshes both lists. The filter matches names without regard to case and then
 * replaces trackerList, and taps on a row's controls are sent to the shared click listener with
 * tags that identify the row.
 */
package com.ms.engage.ui.trackers

import android.annotation.SuppressLint
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.os.Handler
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.core.graphics.drawable.DrawableCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ms.engage.R
import com.ms.engage.model.TrackerModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.TextAwesome
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener

import java.util.ArrayList
import java.util.Locale

class TrackerAdapter(
    var trackerList    : ArrayList<TrackerModel>,
    var context        : Context,
    var listener       : View.OnClickListener,
    var onLoadMoreListener : OnLoadMoreListener,
    private var wikiRecycler  : EmptyRecyclerView
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>(),Filterable
{
    private var filter : TrackerFilter? = null

    override fun getItemCount() : Int {
        // The footer takes one extra position after the last entry, so 5 trackers with the footer
        // enabled give 6 rows.
        return if (isFooter) trackerList.size + 1 else trackerList.size
    }

    override fun getItemViewType(position: Int): Int {
        // Position trackerList.size is reached only when isFooter adds the extra slot, so without
        // the footer every row is an Item.
        return if (position == trackerList.size){
            Footer
        } else {
            Item
        }
    }

    var isFooter   		   	    : Boolean               =   true
    // listMain is a separate copy, so replacing trackerList during filtering never shrinks the set
    // that later queries search.
    var listMain: ArrayList<TrackerModel> =   ArrayList(trackerList)

    override fun getFilter(): Filter {
        if (filter == null){
            filter  =   TrackerFilter()
        }
        // The filter is created once and reused, so its count and oldConstraint carry over between
        // queries.
        return filter!!
    }

    override fun onBindViewHolder(holder1:RecyclerView.ViewHolder, position:Int) {
        if (holder1.itemViewType == Item){
            val b = trackerList[position]
            val h   =   holder1 as TrackerHolder
            h.itemView.findViewById<TextView>(R.id.trackerName).text  =   b.name

            val trackerIcon = h.itemView.findViewById<TextAwesome>(R.id.trackerIcon)
            if (b.colorCode.isNotEmpty()) {
                val drawable = trackerIcon!!.background
                DrawableCompat.setTint(drawable, Color.parseColor(b.colorCode))
                trackerIcon.background = drawable
            }

            if (b.iconUrl.isNotEmpty()) {
                trackerIcon!!.setText(Utility.getStringResourceByName(context,b.iconUrl))
                // Icon names starting with "fab" use that font, and any other name uses the view's
                // default setup.
                if (b.iconUrl.startsWith("fab")){
                    trackerIcon.setFont("fab")
                }else{
                    trackerIcon.init()
                }
            }

            // "0" means there has been no submission. A value that cannot be parsed as a Long also
            // clears the text, so a reused row never keeps an old date.
            if (b.lastSubmissionDate != "0"){
                try {
                    h.itemView.findViewById<TextView>(R.id.updateAt).text    =   TimeUtility.formatTimeOfFeedToString(b.lastSubmissionDate.toLong())
                }catch (e:Exception){
                    h.itemView.findViewById<TextView>(R.id.updateAt).text    =   ""
                }
            }else{
                h.itemView.findViewById<TextView>(R.id.updateAt).text    =   ""
            }

            if (b.isPinned) {
                h.itemView.findViewById<TextAwesome>(R.id.pinIcon).show()
            }else {
                h.itemView.findViewById<TextAwesome>(R.id.pinIcon).hide()
            }

            // The tags let the shared listener tell which link, model and position was tapped.
            // pin_it holds the model as its plain tag and the position under R.id.position.
            h.itemView.findViewById<RelativeLayout>(R.id.copy_link).tag       =   b.mLink
            h.itemView.findViewById<RelativeLayout>(R.id.copy_link).setOnClickListener(listener)
            h.itemView.findViewById<RelativeLayout>(R.id.pin_it).tag          =   b

            h.itemView.findViewById<RelativeLayout>(R.id.pin_it).setTag(R.id.position,position)
            h.itemView.findViewById<RelativeLayout>(R.id.pin_it).setOnClickListener(listener)

            h.itemView.findViewById<TextView>(R.id.pin_it_label).text      =   if (b.isPinned) context.getString(R.string.str_dm_unwatch_it) else context.getString(R.string.str_watch)
            // This replaces the listener set in TrackerHolder's init, so tapping the row body
            // opens the details screen instead. The context must be a BaseActivity, or the cast
            // fails.
            h.itemView.setOnClickListener {

                val i = Intent(context, TrackerDetailsWebView::class.java)
                i.putExtra("url",b.mLink)
                i.putExtra("trackerId",b.id)
                (context as BaseActivity).isActivityPerformed = true
                context.startActivity(i)

            }
        }else {
            // This is the footer branch. If the last fully visible index + 1 is at least the list
            // size, every entry fits and the footer is dropped. For example, with 3 entries and
            // index 2 fully visible, 3 >= 3, so the footer is dropped. Otherwise, onLoadMore fires
            // only when the footer sits exactly one past the last visible position.
            val linearLayoutManager = wikiRecycler.layoutManager as LinearLayoutManager
            if (trackerList.size == 0)
                return
            val capturedInstance 	:	TrackerAdapter
            if (linearLayoutManager.findLastCompletelyVisibleItemPosition() + 1 >= trackerList.size) {
                capturedInstance = this
                isFooter = false
                // The refresh is posted 200 ms later rather than called now, because this code is
                // still inside a bind pass.
                Handler().postDelayed(object : Runnable {
                    override fun run() {
                        capturedInstance.notifyDataSetChanged()
                    }
                }, 200)
            } else if (linearLayoutManager.findLastVisibleItemPosition() + 1 == position) {
                onLoadMoreListener.onLoadMore()
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val holder: RecyclerView.ViewHolder
        if (viewType == Item) {
            // The layout is chosen by the view type that getItemViewType returned.
            val view = LayoutInflater.from(context).inflate(R.layout.tracker_item_with_menu, parent, false)
            holder = TrackerHolder(view)
        }else{
            val view = LayoutInflater.from(context).inflate(R.layout.old_feeds_footer_layout, parent, false)
            holder  =   FooterHolder(view)
        }
        return holder
    }

    // trackerList takes the caller's list itself, but listMain only copies its contents. isFooter
    // is left unchanged.
    fun setData(list : ArrayList<TrackerModel>) {
        this.trackerList           =   list
        listMain.clear()
        listMain.addAll(list)
        notifyDataSetChanged()
    }
    // Only the flag changes here, with no notify, so the footer row appears or disappears at the
    // next refresh.
    fun setNoFooter(footer : Boolean) {
        this.isFooter           =   footer
    }

    inner class TrackerHolder(itemView : View) : RecyclerView.ViewHolder(itemView){
        init {
            itemView.setOnClickListener(listener)
        }
    }

    inner class FooterHolder(itemView : View) : RecyclerView.ViewHolder(itemView){
        init {
            // The footer label is set once, when the holder is created.
            itemView.findViewById<TextView>(R.id.old_feeds_id).text = context.getString(R.string.fetch_older_tracker)
        }
    }

    inner class TrackerFilter : Filter(){

        /**
         * These fields record the last published results and query, and nothing in this adapter
         * reads them.
         */
        internal var count           :   Int                 =   0
        internal var oldConstraint   :   CharSequence?       =   ""

        @SuppressLint("DefaultLocale")
        override fun performFiltering(constraint: CharSequence?): FilterResults {

            // Both the query and the names are lowercased with the default locale, so "Ab" matches
            // "lab notes".
            val query = constraint?.toString()?.lowercase(Locale.getDefault()) ?: ""
            val filterResults = FilterResults()
            val suggestions   = ArrayList<TrackerModel>()

            // A query that is empty or only whitespace returns a copy of the whole of listMain.
            if (!TextUtils.isEmpty(query.trim { it <= ' ' })) {

                if (listMain.isNotEmpty()) {
                    for (s in listMain) {
                        // The query is matched literally as a substring of the name
                        val regex = "(.*)${Regex.escape(query)}(.*)"
                        // matches() must cover the whole name, and "." does not match line breaks,
                        // so a name that contains a newline never matches.
                        if (s.name.lowercase(Locale.getDefault()).matches(regex.toRegex())) {
                            suggestions.add(s)
                        }
                    }
                }


                filterResults.values = suggestions
                filterResults.count = suggestions.size
            } else {
                suggestions.addAll(listMain)
                filterResults.values = suggestions
                filterResults.count = suggestions.size
            }
            return filterResults
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            // This performFiltering always sets values, so trackerList becomes a fresh list on
            // every publish.
            if (results.values != null) {
                trackerList = results.values as ArrayList<TrackerModel>
                count   =   results.count
            }
            notifyDataSetChanged()
            oldConstraint   =   constraint
        }
    }

    companion object {
        /**
         * These are the view type codes that getItemViewType returns and onCreateViewHolder uses
         * to pick a layout.
         */
        const val Item              =   1
        const val Footer            =   2
    }
}
