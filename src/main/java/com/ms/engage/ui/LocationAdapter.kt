package com.ms.engage.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.graphics.Point
import android.graphics.drawable.Animatable
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.util.Linkify
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Filter
import android.widget.Filterable
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView

import com.facebook.drawee.backends.pipeline.Fresco
import com.facebook.drawee.controller.BaseControllerListener
import com.facebook.drawee.view.SimpleDraweeView
import com.facebook.imagepipeline.image.ImageInfo
import com.facebook.imagepipeline.request.ImageRequest
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.LocationExtraInfoModel
import com.ms.engage.model.OfficeLocationModel
import com.ms.engage.utils.Constants
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.recycler.OnLoadMoreListener

/**
 * RecyclerView adapter that shows office locations as cards, with an optional trailing footer row,
 * and is also Filterable so a text query narrows the list by location name. Each card is built
 * from the location's dataList entries. When the footer appears on screen, it asks the load-more
 * listener for the next page.
 */
@Suppress("DEPRECATION")
class LocationAdapter(mContext: Activity, locationList: List<OfficeLocationModel>?, onClickListener: View.OnClickListener, loadMoreListener: OnLoadMoreListener, activity: EngageBaseActivity?, context: Context) : RecyclerView.Adapter<RecyclerView.ViewHolder>(), Filterable {
    /**
     * The list currently shown. After filtering it holds only the matches, while allLocations
     * keeps the full list.
     */
    private var locations: List<OfficeLocationModel>? = null
    private var clickListener: View.OnClickListener? = null
    private val loadMoreListener: OnLoadMoreListener
    private val activity: Activity
    private val inflater: LayoutInflater
    private val engageActivity: EngageBaseActivity?
    internal var isFooter = false
    /**
     * When set, publishResults skips the server search even if only a few local matches remain.
     */
    var isFilterString = false
    /**
     * Set through setEmptyView; publishResults writes the searching-on-server message into it.
     */
    private var emptyView: TextView? = null
    private val context: Context
    /**
     * Created lazily by getFilter and then reused, so its count and oldConstraint persist between
     * queries.
     */
    private var filter: LocationFilter? = null
    /**
     * Full unfiltered list. It is null until the first published filter result and is reset to
     * null by setData; while it is null, the filter searches locations itself.
     */
    private var allLocations: List<OfficeLocationModel>? = null

    init {
        this.activity = mContext
        this.locations = locationList
        this.clickListener = onClickListener
        this.loadMoreListener = loadMoreListener
        this.engageActivity = activity
        this.context = context

        // Inflater used for content rows and for the extra rows bound into each card.
        inflater = mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val display = mContext.windowManager.defaultDisplay
        val outSize = Point()
        display.getSize(outSize)
        val len = outSize.x / 3
    }

    override fun getFilter(): Filter {
        if (filter == null) {
            filter = LocationFilter()
        }
        return filter as LocationFilter
    }

    /**
     * Returns null rather than throwing for a position at or beyond the list size, such as the
     * footer position.
     */
    fun getItem(position: Int): OfficeLocationModel? {
        if (locations != null) {
            return if (position < locations!!.size) locations!![position] else null
        }
        return null
    }

    override fun getItemCount(): Int {
        // With 5 locations and the footer on, the count is 6, and position 5 is the footer.
        return if (isFooter) locations!!.size + 1 else locations!!.size
    }

    override fun getItemId(position: Int): Long {
        if (locations != null) {
            // Ids are simply positions; positions outside the list, such as the footer, map to 0.
            return if (position < locations!!.size) position.toLong() else 0L
        }
        return 0L
    }

    override fun getItemViewType(position: Int): Int {
        return if (isFooter) {
            if (position == locations!!.size) {
                FOOTER_TYPE
            } else CONTENT_TYPE
        } else CONTENT_TYPE
    }

    @SuppressLint("InflateParams", "SetTextI18n")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // Footer rows need no binding here, because FooterHolder sets their text once when it is
        // created.
        if (holder.itemViewType == CONTENT_TYPE) {
            val itemHolder = holder as ItemHolder
            // Holders are recycled, so extra rows added for a previous location are cleared and
            // the image is hidden before this location's entries add them back.
            itemHolder.additional.removeAllViews()
            itemHolder.locationImg.visibility = View.GONE
            holder.itemView.findViewById<View>(R.id.locationItem).setOnClickListener(clickListener)
            // The click listener receives the location item view, whose default tag carries the
            // whole OfficeLocationModel. The name is stored separately under the R.id.locationItem
            // key further down.
            holder.itemView.findViewById<View>(R.id.locationItem).tag = locations!![position]
            // Each entry goes to the first branch that matches, checked in this order: type
            // "image", key "name", type "OLT", type "UT", then any other entry. If there are
            // several image or name entries, the later one overwrites the earlier.
            for (model1 in locations!![position].dataList as ArrayList<LocationExtraInfoModel>) {
                if (model1.type.equals("image", ignoreCase = true)) {
                    itemHolder.locationImg.setImageURI(model1.value.toString())
                    itemHolder.locationImg.visibility = View.VISIBLE
                    val drawView = itemHolder.locationImg
                    // An empty URI leaves the image view visible but installs no new controller.
                    if (model1.value.toString().isNotEmpty()) {
                        // Resizing on both intermediate and final images keeps the view's aspect
                        // ratio matching whichever image is currently shown.
                        val baseControllerListener = object : BaseControllerListener<ImageInfo>() {
                            override fun onFinalImageSet(id: String?, imageInfo: ImageInfo?, animatable: Animatable?) {
                                Log.i("DraWUpdate", "Image is fully loaded!")
                                updateViewSize(drawView, imageInfo)
                            }

                            override fun onIntermediateImageSet(id: String?, imageInfo: ImageInfo?) {
                                super.onIntermediateImageSet(id, imageInfo)
                                updateViewSize(drawView, imageInfo)
                            }
                        }

                        @Suppress("DEPRECATION")
                        val controller = Fresco.newDraweeControllerBuilder()
                                .setImageRequest(ImageRequest.fromUri(model1.value.toString()))
                                .setOldController(drawView.controller)
                                .setAutoPlayAnimations(true)
                                .setControllerListener(baseControllerListener)
                                .build()
                        controller?.let { drawView.setController(it) }
                    }
                } else if (model1.key.equals("name", ignoreCase = true)) {
                    itemHolder.title.text = model1.value.toString()
                    itemHolder.title.visibility = View.VISIBLE
                    // Keeps the name under its own tag key, so a handler can read it without
                    // unpacking the model.
                    holder.itemView.findViewById<View>(R.id.locationItem).setTag(R.id.locationItem, model1.value.toString())
                } else if (model1.type.equals("OLT", ignoreCase = true)) {
                    if (model1.value.toString().isNotEmpty()) {
                        // An OLT row shows its label and an underlined value in the theme color,
                        // and the engage activity handles the click on the value.
                        val viewContainer = LayoutInflater.from(context).inflate(R.layout.location_addtional_item, null)
                        viewContainer.findViewById<TextView>(R.id.label).text = "" + model1.label + ":"
                        viewContainer.findViewById<TextView>(R.id.value).text = KUtility.fromHtml("<u>" + model1.value.toString() + "</u>")
                        viewContainer.findViewById<TextView>(R.id.value).setTextColor(ContextCompat.getColor(context, R.color.theme_color))
                        // The click handler gets three tags: the location id as the default tag,
                        // the raw value under R.id.value, and the label under R.id.sendIm.
                        viewContainer.findViewById<TextView>(R.id.value).tag = locations!![position].id
                        viewContainer.findViewById<TextView>(R.id.value).setTag(R.id.value, model1.value.toString())
                        viewContainer.findViewById<TextView>(R.id.value).setTag(R.id.sendIm, model1.label)
                        viewContainer.findViewById<TextView>(R.id.value).setOnClickListener(engageActivity)
                        itemHolder.additional.addView(viewContainer)
                    }
                } else if (model1.type.equals("UT", ignoreCase = true)) {
                    val obj = model1.value
                    // UT entries show only when the value is a non-empty list. They produce one
                    // header row with the label and a hidden value, then one row per user map.
                    if (model1.isArray) {
                        if (obj is ArrayList<*> && obj.isNotEmpty()) {
                            val viewH = inflater.inflate(R.layout.location_addtional_item, null)
                            viewH.findViewById<TextView>(R.id.label).text = "" + model1.label + ":"
                            viewH.findViewById<TextView>(R.id.value).visibility = View.GONE
                            itemHolder.additional.addView(viewH)
                            if (model1.value is ArrayList<*> ) {
                                for (itemData in model1.value as ArrayList<HashMap<String, Any>>) {
                                    val containerView = inflater.inflate(R.layout.location_user_item, null)
                                    // An id of "-1" gives a row with plain black text and no tag.
                                    // Any other id gives an underlined name and tags the row with
                                    // that id.
                                    if (itemData["id"].toString() != "-1") {
                                        containerView.tag = itemData["id"].toString()
                                        containerView.findViewById<TextView>(R.id.userName).text = KUtility.fromHtml("<u>" + itemData["name"].toString() + "</u>")
                                    } else {
                                        containerView.findViewById<TextView>(R.id.userName).text = itemData["name"].toString()
                                        containerView.findViewById<TextView>(R.id.userName).setTextColor(ContextCompat.getColor(context, R.color.black))
                                    }
                                    // With no thumbnail, or a default photo, the image URI is
                                    // cleared and a placeholder drawable built from the user's
                                    // name is shown instead.
                                    if (itemData["thumbnail"] != null && !Utility.isDefaultPhoto(itemData["thumbnail"].toString())) {
                                        containerView.findViewById<SimpleDraweeView>(R.id.userImg).setImageURI(itemData["thumbnail"].toString())
                                    } else {
                                        containerView.findViewById<SimpleDraweeView>(R.id.userImg).setImageURI("")
                                        val hierarchy = containerView.findViewById<SimpleDraweeView>(R.id.userImg).hierarchy
                                        val drawable = Cache.getDefaultDrawableFromMessageSenderName(context, itemData["name"].toString())
                                        hierarchy.setPlaceholderImage(drawable)
                                    }
                                    // User rows share the location item's click listener. Here the
                                    // tag is the user id string, or nothing, rather than an
                                    // OfficeLocationModel.
                                    containerView.setOnClickListener(clickListener)
                                    itemHolder.additional.addView(containerView)
                                }
                            }
                        }
                    }
                } else {
                    // The remaining entries appear only when they are scalar, non-empty and marked
                    // for the list or for both views. Their text goes through Utility.linkifyHtml
                    // with Linkify.ALL, and LinkMovementMethod lets links in it respond to taps.
                    if (!model1.isArray) {
                        if (model1.value.toString().isNotEmpty()) {
                            if (model1.visibilityInfo.equals(Constants.LOCATION_VISIBLITY_BOTH, ignoreCase = true) || model1.visibilityInfo.equals(Constants.LOCATION_VISIBLITY_LIST, ignoreCase = true)) {
                                val viewH = inflater.inflate(R.layout.location_addtional_item, null)
                                viewH.findViewById<TextView>(R.id.label).text = "" + model1.label + ":"
                                viewH.findViewById<TextView>(R.id.value).movementMethod = LinkMovementMethod.getInstance()
                                viewH.findViewById<TextView>(R.id.value).linksClickable = true
                                val strContent = model1.value.toString()
                                viewH.findViewById<TextView>(R.id.value).text = Utility.linkifyHtml(strContent, Linkify.ALL)
                                itemHolder.additional.addView(viewH)
                            }
                        }
                    }
                }
            }
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // Any view type other than CONTENT_TYPE gets the footer layout.
        return when (viewType) {
            CONTENT_TYPE -> {
                val layout = activity.resources.getLayout(R.layout.location_list_item)
                val view = inflater.inflate(layout, parent, false)
                ItemHolder(view)
            }
            else -> {
                val view = LayoutInflater.from(activity).inflate(R.layout.old_feeds_footer_layout, parent, false)
                FooterHolder(view)
            }
        }
    }

    class ItemHolder(mainView: View) : RecyclerView.ViewHolder(mainView) {
        internal var locationImg: SimpleDraweeView = mainView.findViewById(R.id.locationImg)
        internal var title: TextView = mainView.findViewById(R.id.title)
        internal var additional: LinearLayout = mainView.findViewById(R.id.additional)
    }

    /**
     * Declared inner so it can use the adapter's activity to look up the footer string.
     */
    inner class FooterHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val footerTxt: TextView = itemView.findViewById(R.id.old_feeds_id)

        init {
            footerTxt.text = activity.getString(R.string.fetching_older)
        }
    }

    /**
     * Loading starts when the footer attaches, not when it is bound. With the footer on and a list
     * shorter than the screen, attaching requests the next page right away.
     */
    override fun onViewAttachedToWindow(holder: RecyclerView.ViewHolder) {
        super.onViewAttachedToWindow(holder)
        if (holder.itemViewType == FOOTER_TYPE)
            loadMoreListener.onLoadMore()
    }

    /**
     * Copies the list and drops allLocations, so the next filter runs over this new data rather
     * than the old full list. It does not notify the adapter itself.
     */
    fun setData(list: List<OfficeLocationModel>) {
        locations = ArrayList(list)
        allLocations = null
    }

    /**
     * Does not notify the adapter; the change shows on the next refresh.
     */
    fun setFooter(footer: Boolean) {
        isFooter = footer
    }

    fun setEmptyView(emptyView: TextView) {
        this.emptyView = emptyView
    }

    inner class LocationFilter : Filter() {
        /**
         * Result count from the last publish that carried values. It is read by the server-search
         * check and kept across queries.
         */
        internal var count = 0
        internal var oldConstraint: CharSequence? = ""
        /**
         * Runs on Filter's worker thread. The query is lowercased and trimmed, and a location
         * matches when any space-separated word of its lowercased name starts with the query. For
         * example, "new" matches a name containing "Newark", but "york office" matches nothing,
         * because each word is tested alone. An empty or blank query returns every location.
         */
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            val constraintStr = constraint?.toString()?.toLowerCase() ?: ""
            // Once a filter has been published, the search runs over the full list; before that,
            // it runs over the current list.
            val locations = allLocations ?: this@LocationAdapter.locations
            val results = FilterResults()
            val filterLocationList = ArrayList<OfficeLocationModel>()
            var result: Boolean
            var len = constraintStr.length - 1
            var start = 0
            var firstMatch = false
            // Trim whitespace from both ends to test for an empty query
            while (start <= len) {
                // Scans forward from the start to the first character above a space, then backward
                // from the end past trailing blanks. For "  ab ", start ends at 2 and len at 3,
                // giving "ab". For "   ", start passes len and the result is empty.
                val index = if (!firstMatch) start else len
                val match = constraintStr[index] <= ' '
                if (!firstMatch) {
                    if (!match) {
                        firstMatch = true
                    } else {
                        start += 1
                    }
                } else {
                    if (!match) {
                        break
                    }
                    len -= 1
                }
            }
            val trimmedStr = constraintStr.subSequence(start, len + 1).toString()
            result = !TextUtils.isEmpty(trimmedStr)
            if (result) {
                if (!locations!!.isEmpty()) {
                    for (i in locations!!.indices) {
                        // The name is the value of the entry whose key is exactly "name", compared
                        // case-sensitively here, unlike in onBindViewHolder. A location without
                        // one yields the text "null".
                        val locationName: String = (locations?.get(i)?.dataList as ArrayList<LocationExtraInfoModel>?)?.find { it.key == "name" }?.value.toString().toLowerCase()
                        // Splits on single spaces; dropLastWhile removes trailing empty pieces.
                        val split = locationName.split(" ".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()
                        val startCond = split.any {
                            it.startsWith(trimmedStr)
                        }
                        val equalCond = split.any {
                            it.equals(trimmedStr, true)
                        }
                        if (startCond || equalCond) {
                            filterLocationList.add(locations!![i])
                        }
                    }
                }
                results.values = filterLocationList
                results.count = filterLocationList.size
            } else {
                // A blank query copies every location, which restores the full list.
                for (i in locations!!.indices) filterLocationList.add(locations!![i])
                results.values = filterLocationList
                results.count = filterLocationList.size
            }
            return results
        }

        /**
         * Filter calls this on the main thread. The filtered list replaces locations, while the
         * full list is kept so a later query searches all locations.
         */
        override fun publishResults(constraint: CharSequence, results: FilterResults) {
            if (results.values != null) {
                if (allLocations == null) allLocations = locations
                locations = results.values as ArrayList<OfficeLocationModel>
                count = results.count
            }
            // A non-empty query turns the footer off, so paging does not start on filtered
            // results.
            if (constraint.isNotEmpty())
                isFooter = false
            // The query is also sent to the server, and the empty view says so, when the last
            // counted matches are three or fewer, the host is not AssociateLocationView and
            // isFilterString is off. If this publish carried no values, count still holds the
            // previous result's value.
            if (count <= 3 && engageActivity !is AssociateLocationView && !isFilterString) {
                val searchStr = constraint.toString()
                RequestUtility.searchOfficeLocation(searchStr.trim(), engageActivity, activity)

                if (emptyView != null)
                    emptyView!!.text = context.resources.getString(R.string.searching_on_server)
            }
            // Refreshes on every publish, including when no values came back.
            notifyDataSetChanged()
            oldConstraint = constraint
        }
    }

    companion object {
        /**
         * View type ids returned by getItemViewType and checked in onBindViewHolder,
         * onCreateViewHolder and onViewAttachedToWindow.
         */
        private const val FOOTER_TYPE = 2
        private const val CONTENT_TYPE = 1
    }

    /**
     * Sets the aspect ratio to width over height, so an 800x400 image gives 2.0. Height becomes
     * wrap content, so the drawee derives its height from its width and that ratio.
     */
    internal fun updateViewSize(drawView:SimpleDraweeView , imageInfo: ImageInfo?) {
    if (imageInfo != null) {
        drawView.setAspectRatio(imageInfo
            .width / imageInfo.height.toFloat())
        drawView.layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT
        }
    }
}
