/*
 * Backs a RecyclerView list of office locations, each row with a checkbox or radio button, plus an
 * optional footer row at the end. Typing a query narrows the shown list, while the unfiltered list
 * is kept in allLocations so every later pass searches all locations; setData replaces the data
 * and drops that copy. A row's checked state comes from Cache.selectedLocation, and row clicks go
 * to the LocationSelection listener. When the footer row is attached, loadMoreListener is called,
 * and a non-blank query with three or fewer matches also starts a server search through
 * RequestUtility.
 */
package com.ms.engage.ui

import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.Filter
import android.widget.Filterable
import android.widget.RadioButton
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.OfficeLocationModelLite
import com.ms.engage.utils.RequestUtility
import com.ms.engage.widget.recycler.OnLoadMoreListener

import java.util.ArrayList
import java.util.Locale

class LocationAdapterLite(
    mContext: Activity,
    locationList: List<OfficeLocationModelLite>?,
    private var decorationCallBack: DecorationCallBack,
    private val loadMoreListener: OnLoadMoreListener,
    activity: LocationSelection?,
) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
    private val context: Activity = mContext
    private val selectionListener: LocationSelection? = activity
    private val inflater: LayoutInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    private var locations: List<OfficeLocationModelLite>? = locationList
    /**
     * Null until the first filter result is published. After that it holds the full list, so each
     * filter pass starts from every location rather than from the last result.
     */
    private var allLocations: List<OfficeLocationModelLite>? = null
    var locationFilter: LocationFilter? = null
    /**
     * A value of 1 shows checkboxes on the rows, and any other value shows radio buttons.
     */
    var action: Int = 1
    /**
     * When true, getItemCount adds one extra position after the last location, and getItemViewType
     * marks that position as type 2.
     */
    internal var isFooter = false


    fun getData(): List<OfficeLocationModelLite>? {
        return locations
    }

    override fun getFilter(): Filter {
        if (locationFilter == null) {
            locationFilter = LocationFilter()
        }
        return locationFilter as LocationFilter
    }

    inner class LocationFilter : Filter() {
        var oldConstraint: CharSequence? = ""
        internal var count: Int = 0
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val filterString = constraint?.toString()?.lowercase(Locale.getDefault()) ?: ""

            val results = FilterResults()
            var filterableString: Array<String>

            val filterList = ArrayList<OfficeLocationModelLite>()
            var nfilterableStringName: String
            // Searches the full list once filtering has begun, and otherwise the current list. It
            // throws if both are null.
            val snapshot = (allLocations ?: locations)!!

            // A blank or whitespace-only query keeps every location.
            if (!TextUtils.isEmpty(filterString.trim { it <= ' ' })) {
                for (i in snapshot.indices) {
                    nfilterableStringName = snapshot[i].name.toString().lowercase(Locale.getDefault())
                    filterableString = nfilterableStringName.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                    for (j in filterableString.indices) {
                        //inspect each word
                        if (filterableString[j].startsWith(filterString) || filterableString[j].equals(filterString, ignoreCase = true) || filterableString.drop(j).joinToString(" ").startsWith(filterString)) {
                            filterList.add(snapshot[i])
                            break
                        }
                    }
                }
                results.values = filterList
                results.count = filterList.size
            } else {
                for (i in snapshot.indices) {
                    filterList.add(snapshot[i])
                }
                results.values = filterList
                results.count = filterList.size
            }
            return results
        }

        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            //constraint is a value which typed on editText. similar to filterText in Cache
            if (results.values != null) {
                if (results.values is ArrayList<*>) {
                    // Replaces the shown list, while the full list is kept so the next filter
                    // pass runs over every location.
                    if (allLocations == null) allLocations = locations
                    locations = results.values as ArrayList<OfficeLocationModelLite>
                }
                // count changes only when results are present, so a null result keeps the previous
                // count for the search check below.
                count = results.count
            }

            // Any typed text hides the load-more footer.
            if(constraint.isNotEmpty())
                isFooter=false
            oldConstraint = constraint
            if (Cache.onFilterTextChange != null) {
                val cacheConstraint = constraint.toString()
                // notify only when the typed text is blank
                if (cacheConstraint.trim { it <= ' ' }.compareTo("") == 0) Cache.onFilterTextChange.onFilterTextChange()
            }
            notifyDataSetChanged()
            decorationCallBack.setHeaderDecorator()
            // Few local matches for a real query trigger a remote search for more locations.
            if (count <= 3 && constraint.trim().isNotEmpty()) {
                RequestUtility.searchOfficeLocationLite(
                    constraint.toString().trim(),
                    selectionListener,
                    context
                )
            }
        }
    }

    fun getItem(position: Int): OfficeLocationModelLite? {
        if (locations != null && position < locations?.size!!) {
            return locations!![position]
        }
        return null
    }

    override fun getItemCount(): Int {
        // Throws when no list has been set.
        return if (isFooter) locations!!.size + 1 else locations!!.size
    }

    override fun getItemId(position: Int): Long {
        if (locations != null && position < locations?.size!!) return position.toLong()
        return 0
    }

    override fun getItemViewType(position: Int): Int {
        // For example, with 5 locations and the footer on, positions 0 to 4 are type 1 and
        // position 5 is type 2.
        return if (isFooter) if (position == locations!!.size) 2 else 1 else 1
    }

    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)

        // The footer coming on screen means the user scrolled to the end, so the next page is
        // requested.
        if (holder.getItemViewType() == 2) {
            loadMoreListener.onLoadMore()
        }
    }

    init {
        val wm = context.windowManager
        val display = wm.defaultDisplay
        val size = Point()
        display.getSize(size)
        val width = size.x / 3
    }

    fun setFooter(footer: Boolean) {
        isFooter = footer
    }

    fun setData(list: List<OfficeLocationModelLite>) {
        // Copies the list and clears allLocations, so the next filter runs over the new data. It
        // does not notify the RecyclerView itself.
        locations = ArrayList(list)
        allLocations = null
    }

    override fun onBindViewHolder(holder1: RecyclerView.ViewHolder, position: Int) {
        if (holder1.getItemViewType() == 1) {
            val holder = holder1 as ItemHolder
            // The tag carries the location, so the click listener receives it through the view.
            holder.locationItem.tag = locations!![position]
            holder.locationName.text = locations!![position].name
            holder.locationItem.setOnClickListener { v -> selectionListener?.onClick(v) }
            if (action == 1) {
                holder.checkBox.visibility = View.VISIBLE
                holder.radioButton.visibility = View.GONE
                // Checked state is read from the shared selection map by location id, so it stays
                // right when views are recycled.
                holder.checkBox.isChecked = Cache.selectedLocation.containsKey(locations!![position].id)
            } else {
                holder.checkBox.visibility = View.GONE
                holder.radioButton.visibility = View.VISIBLE
                holder.radioButton.isChecked = Cache.selectedLocation.containsKey(locations!![position].id)
            }
        }
    }

    override fun onCreateViewHolder(
        parent: ViewGroup,
        viewType: Int,
    ): RecyclerView.ViewHolder {
        if (viewType == 1) {
            val v = inflater.inflate(context.resources.getLayout(R.layout.select_location), parent, false)
            return ItemHolder(v)
        } else {
            val v: View = LayoutInflater.from(context).inflate(R.layout.old_feeds_footer_layout, parent, false)
            return FooterHolder(v)
        }
    }

    fun setActionMode(action: Int) {
        this.action = action
    }

    class ItemHolder(mainView: View) : RecyclerView.ViewHolder(mainView) {
        internal var locationName: TextView = itemView.findViewById(R.id.location_name)
        internal var checkBox: CheckBox = itemView.findViewById(R.id.checkBox)
        internal var radioButton: RadioButton = itemView.findViewById(R.id.radioBtn)
        internal var locationItem: View = itemView.findViewById(R.id.locationItem)
    }

    inner class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val footerTxt: TextView

        init {
            footerTxt = itemView.findViewById(R.id.old_feeds_id)
            footerTxt.text = context.getString(R.string.fetching_older)
        }
    }
}
