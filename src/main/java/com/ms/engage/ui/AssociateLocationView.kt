/*
 * Shows a paged, filterable list of the office locations associated with one location, which is
 * chosen by the "locationID" intent extra and an optional dimension name. init reads the extras,
 * sends the first page request through RequestUtility, and sets up the swipe refresh, the
 * quick-find box and the empty view. cacheModified receives each response and posts a message to
 * mHandler, and handleUI applies that message to the list. handleUI copies
 * Cache.associateOfficeLocationLists into locationList, then creates or refreshes the adapter,
 * whose footer shows whether another page may exist. onLoadMore and onRefresh send the same
 * request again, with a page number taken from the size of the cached list.
 */
package com.ms.engage.ui

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.MenuItem
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.OfficeLocationModel
import com.ms.engage.utils.Constants
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener

import java.lang.ref.WeakReference

import ms.imfusion.comm.ICacheModifiedListener
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

class AssociateLocationView : EngageBaseActivity(), SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {
    internal var locationAdapter: LocationAdapter? = null
    /**
     * Weak reference to this activity, handed to the requests, widgets and intents as the listener
     * and context.
     */
    var instance = WeakReference(this)
    internal var locationList: ArrayList<OfficeLocationModel> = ArrayList()
    /**
     * Starts true and becomes false once a response page has fewer than LOCATION_ASSOCIATE_SIZE
     * entries; after the first load, handleUI combines it with the cache size to decide the
     * footer.
     */
    private var hasMoreData = true
    /**
     * Read from the intent in init and reused by onLoadMore and onRefresh, so every later page is
     * for the same location.
     */
    private var locationId: String? = null
    /**
     * Stays empty when the extra is absent, and is passed unchanged to every request.
     */
    private var dimensionName = ""
    private var filterEditText: EditText? = null
    private var toolBar: MAToolBar? = null

    /**
     * Sets the inherited isActivityPerformed flag before finishing, just as each startActivity
     * call in onClick does.
     */
    private fun handleBack() {
        isActivityPerformed = true
        finish()
    }

    /**
     * Cursor and both focus flags change together, so while inactive the box can neither show a
     * cursor nor take focus; init starts it inactive.
     */
    fun updateFilterCursorVisibility(isActive: Boolean) {
        filterEditText?.run {
            this.isCursorVisible = isActive
            this.isFocusable = isActive
            this.isFocusableInTouchMode = isActive
        }
    }

    /**
     * Clears Cache.requestInProgress before the base class sees the response; only responses the
     * base leaves unhandled are forwarded, always with what 1 and the request type as arg1.
     */
    override fun cacheModified(transaction: MTransaction): MResponse {
        Cache.requestInProgress = false
        val mResponse = super.cacheModified(transaction)
        val requestedEvent = transaction.requestType
        run {
            if (!mResponse.isHandled) {
                if (mResponse.isError) {
                    when (requestedEvent) {
                        // 471: associated office location request, arg2 4 marks a failure
                        471 -> {
                            mHandler.sendMessage(mHandler.obtainMessage(1, requestedEvent, 4, mResponse.errorString))
                        }
                    }
                } else {
                    when (requestedEvent) {
                        // arg2 3 marks a successful associated office location request
                        471 -> {
                            mHandler.sendMessage(mHandler.obtainMessage(1, requestedEvent, 3, transaction.extraInfo))
                            val response = transaction.mResponse.response as HashMap<*, *>
                            val data = response["data"] as HashMap<*, *>
                            val associatedLocationList = data["locationList"] as ArrayList<*>
                            // Inspects the raw page rather than the cache. If
                            // LOCATION_ASSOCIATE_SIZE were 20, a page of 20 keeps paging on, and a
                            // page of 7 turns it off.
                            hasMoreData = associatedLocationList.size >= Constants.LOCATION_ASSOCIATE_SIZE
                        }
                    }
                }
            }
        }
        return mResponse
    }

    override fun handleUI(message: Message) {
        when (message.what) {
            1 -> {
                when (message.arg1) {
                    471 -> {
                        when (message.arg2) {
                            // On failure the toast is shown first. If nothing was ever loaded the
                            // screen closes; otherwise the footer is removed so the list stops
                            // offering more.
                            4 -> {
                                MAToast.makeText(instance.get(), message.obj as String, Toast.LENGTH_LONG)
                                if (locationList.isEmpty()) {
                                    handleBack()
                                } else {
                                    locationAdapter!!.setFooter(false)
                                    locationAdapter?.notifyDataSetChanged()
                                }
                            }
                            else -> {
                                // On success the progress overlay is hidden and the local list is
                                // replaced with the whole cached list, not appended to.
                                val progressLayout = R.id.progressBar
                                val locationListView = R.id.locationList
                                val layout = findViewById<RelativeLayout>(progressLayout)
                                layout.visibility = View.GONE
                                locationList.clear()
                                locationList.addAll(Cache.associateOfficeLocationLists as ArrayList<OfficeLocationModel>)
                                // The first success creates and attaches the adapter, and its
                                // footer depends only on the cache size.
                                if (locationAdapter == null) {
                                    locationAdapter = LocationAdapter(this, locationList, this, this, this, applicationContext)
                                    locationAdapter!!.setFooter(Cache.associateOfficeLocationLists.size >= Constants.LOCATION_ASSOCIATE_SIZE)
                                    val listView = findViewById<EmptyRecyclerView>(locationListView)
                                    listView.adapter = locationAdapter
                                } else {
                                    locationAdapter!!.setData(locationList)
                                    locationAdapter?.notifyDataSetChanged()
                                    // Later loads also require hasMoreData, so a short last page
                                    // hides the footer even when the cache already holds many
                                    // entries.
                                    locationAdapter?.setFooter(Cache.associateOfficeLocationLists.size >= Constants.LOCATION_ASSOCIATE_SIZE && hasMoreData)
                                }
                            }
                        }

                        // The refresh spinner stops after both a failure and a success.
                        val refreshLayout = R.id.mRefresh
                        val refresh = findViewById<SwipeRefreshLayout>(refreshLayout)
                        refresh.isRefreshing = false
                    }
                }
            }
            else -> {
                super.handleUI(message)
            }
        }
    }

    fun init() {
        val refreshLayoutId = R.id.mRefresh
        val locationListId = R.id.locationList
        val emptyRecyclerId = R.id.emptyView
        UiUtility.setSwipeRefreshLayoutColor(findViewById<SwipeRefreshLayout>(refreshLayoutId), instance.get())
        findViewById<SwipeRefreshLayout>(refreshLayoutId).setOnRefreshListener(instance.get())

        val list = findViewById<EmptyRecyclerView>(locationListId)
        val emptyView = findViewById<SwipeRefreshLayout>(refreshLayoutId)
        UiUtility.setRecyclerDecoration(list, emptyRecyclerId, instance.get(), emptyView)
        // With no extras at all, no request is sent and the screen stays open. With extras but no
        // usable locationID, handleBack is called.
        if (intent?.extras != null) {
            val toolbarResId = R.id.toolbar
            val progressLayout = R.id.progressBar
            toolBar = MAToolBar(instance.get(), findViewById<Toolbar>(toolbarResId))
            if (intent?.extras!!.containsKey("locationID")) {
                locationId = intent?.extras!!.getString("locationID")
                val name = intent?.extras!!.getString("name")
                dimensionName = intent?.extras!!.getString("dimension_name", "")
                if (locationId != null && locationId!!.isNotEmpty()) {
                    val ListProgressLayout = findViewById<RelativeLayout>(progressLayout)
                    ListProgressLayout.visibility = View.VISIBLE
                    RequestUtility.getAssociatedLocation(locationId, instance.get() as ICacheModifiedListener?, instance.get(), 1, dimensionName)
                } else {
                    handleBack()
                }
                // Runs even when the location id was empty and handleBack has already been called.
                toolBar!!.setActivityName(name, instance.get(), true)
            } else {
                handleBack()
            }
        }
        // filterEditText is null only the first time through, so the hint and icon are built once.
        if (filterEditText == null) {
            val searchEditTextLayout = R.id.search_box_layout
            val searchLayout = findViewById<View>(searchEditTextLayout)
            searchLayout.visibility = View.VISIBLE
            if (filterEditText == null) {
                filterEditText = findViewById<View>(R.id.filter_edit_text) as EditText
            }
            filterEditText!!.hint = getString(R.string.quick_find)
            // The three leading spaces give room for the icon: the span on character 0 replaces
            // the first space with the search icon. The icon is sized at 1.25 times the text size,
            // so 16px text gives a 20px icon.
            val hintStr: String = "   " + filterEditText!!.hint
            val ss = SpannableString(hintStr)

            val d = ContextCompat.getDrawable(instance.get()!!, R.drawable.search_icon)
            val drawableSize = (filterEditText!!.textSize * 1.25).toInt()
            d!!.setBounds(0, 0, drawableSize, drawableSize)
            val span = ImageSpan(d)
            ss.setSpan(span, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            filterEditText!!.hint = ss
        }
        // Clears any query and starts the box inactive before the touch listener is attached.
        filterEditText!!.setText("")
        updateFilterCursorVisibility(false)
        filterEditText!!.setOnTouchListener(AssociateLocationTouchListener(this))

        // Each debounced search first resets the adapter to the full locationList, so every query
        // filters the complete data rather than the previous result.
        EditTextDebounce(filterEditText!!, object : CallBack {
            override fun search(searchKey: String) {
                if (locationAdapter != null) {
                    locationAdapter!!.setData(locationList)
                    val filter = locationAdapter!!.getFilter()
                    val searchText = searchKey
                    // Trims every character up to and including the space character from both ends
                    // before filtering.
                    filter.filter(searchText.trim { it <= ' ' })
                    // The footer returns only when the query is empty and the list holds at least
                    // LOCATION_LIMIT_SIZE items; any non-empty query hides it.
                    if (locationList.size >= Constants.LOCATION_LIMIT_SIZE && searchKey.isEmpty()) {
                        runOnUiThread({
                            locationAdapter!!.setFooter(true)
                            locationAdapter!!.notifyDataSetChanged()
                        })
                    } else {
                        locationAdapter!!.setFooter(false)
                    }
                }
            }
        }).init()

        val empty = findViewById<TextView>(R.id.emptyTxt)
        empty.text = String.format(getString(R.string.str_format_no_available), getString(R.string.str_locations))
    }

    /**
     * Rows are told apart by view id, and each row's tag carries what it needs: a felixId, an
     * OfficeLocationModel, or a location id.
     */
    override fun onClick(v: View?) {
        val parentView = v
        val parentViewId = parentView?.id
        val parentUserItemId = R.id.userItem
        val parentLocationItemId = R.id.locationItem
        val parentValueItemId = R.id.value
        if (parentViewId == parentUserItemId) {
            if (parentView!!.tag != null) {
                val felixId = parentView.tag as String
                // A tap on the signed-in user's own id opens SelfProfileView; any other id opens
                // ColleagueProfileView.
                if (felixId == Engage.felixId) {
                    intent = Intent(instance.get(), SelfProfileView::class.java)
                } else {
                    intent = Intent(instance.get(), ColleagueProfileView::class.java)
                }
                intent.putExtra("felixId", felixId)
                intent.putExtra("following", "")
                intent.putExtra("currentTabNumber", 1)
                isActivityPerformed = true
                startActivity(intent)
            }
        } else if (parentViewId == parentLocationItemId) {
            val id = parentView!!.tag as OfficeLocationModel
            // The display name is stored under the locationItem id as a tag key, separate from the
            // model in the default tag.
            val name = parentView.getTag(parentLocationItemId) as String
            val intent = Intent(instance.get(), LocationDetailsScreen::class.java)
            intent.putExtra("locationID", id.id)
            intent.putExtra("name", name)
            isActivityPerformed = true
            startActivity(intent)
        } else if (parentViewId == parentValueItemId) {
            if (parentView!!.tag != null) {
                // A value row opens another instance of this screen. The tag stored under the
                // sendIm key serves as both its title and its dimension name.
                val intent = Intent(instance.get(), AssociateLocationView::class.java)
                val locationId = parentView.tag.toString()
                val dimension_name = parentView.getTag(R.id.sendIm)
                intent.putExtra("locationID", locationId)
                intent.putExtra("name", dimension_name.toString())
                intent.putExtra("dimension_name", dimension_name.toString())
                isActivityPerformed = true
                startActivity(intent)
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_location_screen)

        init()
    }

    /**
     * Integer division gives the next page number. With a page size of 20, a cache of 40 or of 45
     * entries both request page 3.
     */
    override fun onLoadMore() {
        val size = Cache.associateOfficeLocationLists.size
        val nextCount = (size / Constants.LOCATION_ASSOCIATE_SIZE) + 1
        RequestUtility.getAssociatedLocation(locationId, instance.get() as ICacheModifiedListener?, instance.get(), nextCount, dimensionName)
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        // The toolbar home button closes the screen the same way as a failed first load.
        if (item.itemId == android.R.id.home) {
            handleBack()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    /**
     * Always asks for page 1 again; handleUI later replaces the list with whatever the cache then
     * holds.
     */
    override fun onRefresh() {
        RequestUtility.getAssociatedLocation(locationId, instance.get() as ICacheModifiedListener?, instance.get(), 1, dimensionName)
    }
}
