/*
 * Shows a paged, searchable list of office locations, optionally narrowed to a filter keyword
 * passed in the launching intent. onCreate fills the list from Cache or requests page 1 through
 * RequestUtility.getOfficeLocation. Replies arrive in cacheModified, which posts messages to
 * mHandler; handleUI then copies the matching Cache list into officeLocations or searchResults and
 * calls buildList to create or refresh the adapter. A footer on full pages drives onLoadMore,
 * pull-to-refresh re-requests page 1, and the search box filters through the adapter's filter
 * after a debounce. Back clears a non-empty search before closing, and startActivity routes in-app
 * links and falls back to a web view.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.provider.Browser
import android.text.Spannable
import android.text.SpannableString
import android.text.TextUtils
import android.text.style.ImageSpan
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.OfficeLocationModel
import com.ms.engage.utils.Constants
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.LinkifyWithMangoApps
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener

import java.lang.ref.WeakReference

import ms.imfusion.comm.ICacheModifiedListener
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

import okhttp3.OkHttpClient

open class LocationScreen : EngageBaseActivity(), OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener {
    /**
     * Created once by the first buildList call and attached to locationList; later calls only swap
     * its data and footer state.
     */
    private var locationAdapter: LocationAdapter? = null
    private lateinit var headerBar: MAToolBar
    /**
     * Blocks a second page request while one is pending; onLoadMore sets it and only the 459
     * branch of handleUI clears it, on success or error.
     */
    private var loadingMore = false
    /**
     * One-shot flag: a failed 459 request sets it so the next buildList hides the footer, and
     * buildList resets it to false at its end.
     */
    private var footerHidden = false
    private var filterEditText: EditText? = null
    /**
     * Most context lookups, casts to listener interfaces and toasts in this class go through this
     * reference to the activity itself.
     */
    var instance = WeakReference<Context>(this)
    var client = OkHttpClient()
    /**
     * Copy of the whole cached location list (filtered or unfiltered), replaced wholesale on each
     * successful 459 reply rather than appended to.
     */
    private var officeLocations = ArrayList<OfficeLocationModel>()
    /**
     * Copy of Cache.searchOfficeLocationLists, refilled on each accepted 461 reply.
     */
    private var searchResults = ArrayList<OfficeLocationModel>()
    /**
     * Set only from the "filter_locations" intent extra; when non-empty it hides the search box,
     * reads Cache.filterOfficeLocationLists instead of officeLocations' usual cache, and sets the
     * adapter's isFilterString.
     */
    private var filterKeyword = ""

    /**
     * fromSearch picks searchResults or officeLocations. The footer shows only when the chosen
     * list holds at least LOCATION_LIMIT_SIZE items and no page failure was flagged; if the limit
     * were 20, a list of 20 shows it and a list of 19 does not.
     */
    private fun buildList(fromSearch: Boolean) {
        if (locationAdapter == null) {
            val data = if (fromSearch) searchResults else officeLocations
            locationAdapter = LocationAdapter(this, data, this, this, this, applicationContext)
            locationAdapter!!.setFooter(!footerHidden && data.size >= Constants.LOCATION_LIMIT_SIZE)
            locationAdapter!!.isFilterString = filterKeyword.isNotEmpty()
            val recyclerView = findViewById<EmptyRecyclerView>(R.id.locationList)
            recyclerView.setAdapter(locationAdapter)
        } else {
            val data = if (fromSearch) searchResults else officeLocations
            locationAdapter!!.setData(data)
            if (footerHidden) {
                locationAdapter!!.setFooter(false)
            } else {
                val showFooter =
                    if (fromSearch) searchResults.size >= Constants.LOCATION_LIMIT_SIZE
                    else officeLocations.size >= Constants.LOCATION_LIMIT_SIZE
                locationAdapter!!.setFooter(showFooter)
            }
            locationAdapter!!.isFilterString = filterKeyword.isNotEmpty()
            locationAdapter!!.notifyDataSetChanged()
        }
        // Cleared here so a single failed page hides the footer only for this one rebuild.
        footerHidden = false
    }

    /**
     * Cursor and focusability change together, so the field looks idle until the user touches it.
     */
    private fun updateFilterCursorVisibility(visible: Boolean) {
        filterEditText?.let {
            it.isCursorVisible = visible
            it.isFocusable = visible
            it.isFocusableInTouchMode = visible
        }
    }

    /**
     * Back passes false, so a first back press with text in the box only empties it; the toolbar
     * home button passes true and always closes.
     */
    private fun closeOrClearSearch(forceClose: Boolean) {
        if (!forceClose && filterEditText?.text?.isNotEmpty() == true) {
            setupSearchBox("", false)
            return
        }
        isActivityPerformed = true
        finish()
    }

    @SuppressLint("ClickableViewAccessibility")
    private fun setupSearchBox(searchKeyText: String, isReset: Boolean) {
        if (filterEditText == null) {
            findViewById<View>(R.id.search_box_layout).visibility =
                if (filterKeyword.isEmpty()) View.VISIBLE else View.GONE
            if (filterEditText == null) filterEditText = findViewById<View>(R.id.filter_edit_text) as EditText

            filterEditText!!.hint = getString(R.string.quick_find)
            // The three leading spaces leave room for the icon: the ImageSpan below replaces the
            // first character, span 0 to 1.
            val hintText = "   " + filterEditText!!.hint
            val hintSpannable = SpannableString(hintText)

            val searchIcon = ContextCompat.getDrawable(instance.get()!!, R.drawable.search_icon)
            // The icon is sized to 1.25 times the text size; with 16px text it becomes a 20px
            // square.
            val px = (filterEditText!!.textSize * 1.25).toInt()
            searchIcon!!.setBounds(0, 0, px, px)
            ImageSpan(searchIcon, ImageSpan.ALIGN_BASELINE).also {
                hintSpannable.setSpan(it, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
            }
            filterEditText!!.hint = hintSpannable
        }

        filterEditText!!.setText(searchKeyText)
        updateFilterCursorVisibility(false)
        // Returning false lets the touch still reach the EditText, so focusing and placing the
        // caret work normally after the cursor is turned on.
        filterEditText!!.setOnTouchListener { _, _ ->
            updateFilterCursorVisibility(true)
            false
        }

        // onRefresh passes isReset true, which only resets the text and cursor and attaches no new
        // debounce watcher.
        if (!isReset) {
            val callback = object : CallBack {
                // Filtering always starts from the full officeLocations list, so narrowing a key
                // and widening it again both work. The key is trimmed of spaces and control
                // characters before filtering.
                override fun search(searchKey: String) {
                    if (locationAdapter != null) {
                        locationAdapter!!.setData(officeLocations)
                        locationAdapter!!.setEmptyView(findViewById<TextView>(R.id.emptyTxt))
                        locationAdapter!!.filter.filter(searchKey.trim { it <= ' ' })

                        // The footer is shown only for an empty key over a full page. Any typed
                        // key hides it, so no further pages load while filtering.
                        val shouldShowFooter =
                            officeLocations.size >= Constants.LOCATION_LIMIT_SIZE && searchKey.isEmpty()
                        if (shouldShowFooter) {
                            runOnUiThread {
                                locationAdapter!!.setFooter(true)
                                locationAdapter!!.notifyDataSetChanged()
                            }
                        } else {
                            locationAdapter!!.setFooter(false)
                        }
                    }
                }
            }
            EditTextDebounce(
                filterEditText!!,
                callback
            ).init()
        }

        // DONE and SEARCH both hide the keyboard, and returning true consumes every editor action,
        // including ones not tested here.
        filterEditText!!.setOnEditorActionListener { _, actionId, _ ->
            if (actionId == EditorInfo.IME_ACTION_DONE) {
                Utility.hideKeyboard(instance.get() as Activity)
            }
            if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                Utility.hideKeyboard(instance.get() as Activity)
            }
            true
        }
    }

    /**
     * Clears Cache.requestInProgress before super runs, so a new request can start whatever the
     * outcome. Only responses that super leaves unhandled reach the branches below.
     */
    override fun cacheModified(transaction: MTransaction): MResponse {
        Cache.requestInProgress = false
        val response = super.cacheModified(transaction)
        val requestType = transaction.requestType

        if (!response.isHandled) {
            // Only request types 459 and 461 post messages; any other type is returned without UI
            // work. Every message uses what 1 and carries the request type in arg1. Errors set
            // arg2 to 4 and put errorString in obj; successes set arg2 to 3.
            if (response.isError) {
                when (requestType) {
                    459 -> {
                        val msg = mHandler.obtainMessage(
                            1,
                            requestType,
                            4,
                            response.errorString
                        )
                        mHandler.sendMessage(msg)
                    }
                    461 -> {
                        val msg = mHandler.obtainMessage(
                            1,
                            requestType,
                            4,
                            response.errorString
                        )
                        mHandler.sendMessage(msg)
                    }
                }
            } else {
                when (requestType) {
                    459 -> {
                        val msg = mHandler.obtainMessage(1, requestType, 3)
                        mHandler.sendMessage(msg)
                    }
                    461 -> {
                        // The reply's extraInfo is compared, ignoring case, with the current
                        // trimmed search text. A reply for a key the user has since changed posts
                        // nothing, so stale results never overwrite newer ones.
                        val searchKey = transaction.extraInfo.toString()
                        if (searchKey.equals(
                                filterEditText!!.text.toString().trim { it <= ' ' },
                                ignoreCase = true
                            )
                        ) {
                            val msg = mHandler.obtainMessage(1, requestType, 3)
                            mHandler.sendMessage(msg)
                        }
                    }
                }
            }
        }
        return response
    }

    /**
     * Runs the messages posted by cacheModified; anything whose what is not 1 goes to the base
     * class.
     */
    override fun handleUI(msg: Message) {
        if (msg.what == 1) {
            when (msg.arg1) {
                459 -> {
                    // arg2 4 marks an error: its errorString is toasted and the footer is
                    // suppressed for the coming rebuild, while officeLocations keeps its old
                    // contents.
                    if (msg.arg2 == 4) {
                        MAToast.makeText(instance.get(), msg.obj as String, Toast.LENGTH_LONG)
                        footerHidden = true
                    } else {
                        // The source list follows filterKeyword, matching the cache that onCreate
                        // and onLoadMore fill for the same keyword.
                        officeLocations.clear()
                        if (filterKeyword.isNotEmpty()) {
                            officeLocations.addAll(Cache.filterOfficeLocationLists as ArrayList<OfficeLocationModel>)
                        } else {
                            officeLocations.addAll(Cache.officeLocationLists as ArrayList<OfficeLocationModel>)
                        }
                    }
                    // These steps run for both success and error, so the spinner, refresh
                    // indicator and loadingMore guard are always reset.
                    findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                    buildList(false)
                    findViewById<SwipeRefreshLayout>(R.id.mRefresh).isRefreshing = false
                    loadingMore = false
                }
                461 -> {
                    // The empty text falls back to the generic locations wording, then is
                    // overridden by a non-empty "name" extra, matching what onCreate shows.
                    val emptyTxt = findViewById<TextView>(R.id.emptyTxt)
                    val noAvailableFormat = getString(R.string.str_format_no_available)
                    val textValue = String.format(noAvailableFormat, getString(R.string.str_locations))
                    emptyTxt.text = textValue

                    if (intent != null) {
                        val b = this.intent.extras
                        if (b != null && b.containsKey("name")) {
                            val name = b.getString(
                                "name", ""
                            )!!
                            if (name.isNotEmpty()) {
                                val txtvalue =
                                    b.getString(
                                        "name",
                                        getString(R.string.str_locations)
                                    )
                                val emptyTxt1 = findViewById<TextView>(R.id.emptyTxt)
                                val str = getString(R.string.str_format_no_available)
                                emptyTxt1.text = String.format(str, txtvalue)
                            }
                        }
                    }
                    // Errors only toast; searchResults and the adapter are left as they were.
                    if (msg.arg2 == 4) {
                        MAToast.makeText(instance.get(), msg.obj as String, Toast.LENGTH_LONG)
                    } else {
                        searchResults.clear()
                        searchResults.addAll(Cache.searchOfficeLocationLists as ArrayList<OfficeLocationModel>)
                        buildList(true)
                    }
                }
            }
        } else super.handleUI(msg)
    }

    override fun onClick(view: View?) {
        when (view?.id) {
            // The view tag carries a user id string. The signed-in user's own id opens
            // SelfProfileView and any other id opens ColleagueProfileView.
            R.id.userItem -> {
                if (view!!.tag != null) {
                    val fId = view.tag as String
                    if (fId == Engage.felixId) {
                        intent = Intent(instance.get(), SelfProfileView::class.java)
                    } else {
                        intent = Intent(instance.get(), ColleagueProfileView::class.java)
                    }
                    intent.putExtra("felixId", fId)
                    intent.putExtra("following", "")
                    intent.putExtra("currentTabNumber", 1)
                    isActivityPerformed = true
                    startActivity(intent)
                }
            }

            R.id.locationItem -> {
                // The row's plain tag holds the OfficeLocationModel and its keyed tag
                // R.id.locationItem holds the display name; both are set by the adapter.
                val pos = view!!.tag as OfficeLocationModel
                val locationName = view.getTag(R.id.locationItem) as String
                val intent = Intent(instance.get(), LocationDetailsScreen::class.java)
                intent.putExtra("locationID", pos.id)
                intent.putExtra("name", locationName)
                isActivityPerformed = true
                startActivity(intent)
            }

            // The plain tag is the location id and the keyed tag R.id.sendIm is the name, which is
            // sent both as "name" and "dimension_name".
            R.id.value -> {
                if (view!!.tag != null) {
                    val activityClass = AssociateLocationView::class.java
                    val intent = Intent(instance.get(), activityClass)
                    val tag = view.tag.toString()
                    val name = view.getTag(R.id.sendIm).toString()
                    intent.putExtra("locationID", tag)
                    intent.putExtra("name", name)
                    intent.putExtra("dimension_name", name)
                    isActivityPerformed = true
                    startActivity(intent)
                }
            }

            else -> super.onClick(view)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be inflated here before any findViewById call below.
        setMenuDrawer(R.layout.activity_location_screen)

        findViewById<EmptyRecyclerView>(R.id.locationList).layoutManager =
            LinearLayoutManager(instance.get())
        UiUtility.setSwipeRefreshLayoutColor(
            findViewById<SwipeRefreshLayout>(R.id.mRefresh), instance.get()
        )
        findViewById<SwipeRefreshLayout>(R.id.mRefresh).setOnRefreshListener(
            instance.get() as SwipeRefreshLayout.OnRefreshListener
        )

        val emptyTxt = findViewById<TextView>(R.id.emptyTxt)
        val str = getString(R.string.str_format_no_available)
        val value = String.format(str, getString(R.string.str_locations))
        emptyTxt.text = value
        findViewById<EmptyRecyclerView>(R.id.locationList).setEmptyView(
            findViewById<RelativeLayout>(R.id.emptyView)
        )

        var name = getString(R.string.str_locations)

        // A non-empty "name" extra renames the empty text and title. A "filter_locations" extra
        // then sets filterKeyword and replaces the title with the filter-lists string, so it wins
        // when both are present.
        intent?.extras?.let { bundle ->
            if (bundle.containsKey("name") && bundle.getString(
                    "name", ""
                ).isNotEmpty()
            ) {
                name = bundle.getString(
                    "name", getString(R.string.str_locations)
                )!!
                findViewById<TextView>(R.id.emptyTxt).text = String.format(
                    getString(R.string.str_format_no_available), name
                )
            }
            if (bundle.containsKey("filter_locations")) {
                filterKeyword = bundle.getString("filter_locations", "")!!
                name = getString(R.string.filter_lists)
            }
        }

        headerBar = MAToolBar(
            instance.get() as AppCompatActivity,
            findViewById<Toolbar>(R.id.toolbar)
        )
        headerBar.setActivityName(name, instance.get() as AppCompatActivity, true)

        // The landing-page subclass gets the main-menu icon in place of the usual navigation icon.
        if (this is LocationScreenAsLandingPage) {
            headerBar.toolbar.setNavigationIcon(R.drawable.company_main_menu)
        }

        if (filterKeyword.isNotEmpty()) {
            // The filtered cache is cleared just before the emptiness check, so a filtered screen
            // starts with a fresh page-1 request for its keyword.
            Cache.filterOfficeLocationLists.clear()
            if (Cache.filterOfficeLocationLists.isEmpty()) {
                findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE
                RequestUtility.getOfficeLocation(instance.get() as ICacheModifiedListener, 1, filterKeyword)
            } else {
                findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                officeLocations.clear()
                officeLocations.addAll(Cache.filterOfficeLocationLists as ArrayList<OfficeLocationModel>)
                buildList(false)
            }
        } else {
            // The unfiltered screen reuses any cached list and builds at once, requesting page 1
            // only when the cache is empty.
            if (Cache.officeLocationLists.isEmpty()) {
                findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE
                RequestUtility.getOfficeLocation(instance.get() as ICacheModifiedListener, 1, filterKeyword)
            } else {
                findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                officeLocations.clear()
                officeLocations.addAll(Cache.officeLocationLists as ArrayList<OfficeLocationModel>)
                buildList(false)
            }
        }

        // The search box is set up last, after the adapter may already exist, so its debounced
        // callback can filter right away.
        setupSearchBox("", false)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // Only the back key is handled and consumed; every other key returns false.
        return if (keyCode == KeyEvent.KEYCODE_BACK) {
            closeOrClearSearch(false)
            true
        } else false
    }

    override fun onLoadMore() {
        if (!loadingMore) {
            // The next page number comes from how many items are loaded. With a limit of 20, 40
            // items ask for page 3, and 45 items also ask for page 3 because integer division
            // drops the remainder.
            val pageNum: Int = officeLocations.size / Constants.LOCATION_LIMIT_SIZE + 1
            // filterKeyword is passed so a filtered screen keeps paging within its filter.
            RequestUtility.getOfficeLocation(instance.get() as ICacheModifiedListener, pageNum, filterKeyword)
            loadingMore = true
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val id = item.itemId
        if (id == android.R.id.home) {
            closeOrClearSearch(true)
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onRefresh() {
        // Empties the search box without attaching another debounce watcher, then reloads page 1.
        // The 459 reply in handleUI stops the refresh indicator.
        setupSearchBox("", true)
        RequestUtility.getOfficeLocation(instance.get() as ICacheModifiedListener, 1, filterKeyword)
    }

    override fun startActivity(intent: Intent) {
        // Set true only when LinkifyWithMangoApps reports it handled the link; in that case
        // nothing else is launched.
        var isTurboTourIntent = false
        if (TextUtils.equals(intent.action, Intent.ACTION_VIEW)) {
            // Links opened from this app are handled in-app, except map searches.
            val applicationId = intent.getStringExtra(Browser.EXTRA_APPLICATION_ID)
            if (TextUtils.equals(
                    applicationContext.packageName,
                    applicationId
                )
            ) {
                val dataUri = intent.data
                val dataString = dataUri?.toString()?.trim { it <= ' ' } ?: ""
                // Map-search links skip in-app handling and go to the normal activity launch
                // below.
                if (!dataString.contains("/maps/search/")) {
                    isTurboTourIntent = LinkifyWithMangoApps(
                        instance.get(), intent
                    ).handleLinkifyText()
                }
            }
        }

        if (!isTurboTourIntent) {
            try {
                isActivityPerformed = true
                super.startActivity(intent)
            } catch (ex: ActivityNotFoundException) {
                // No Activity found that can handle this intent.
                val data = intent.data
                val dataString = data?.toString()?.trim { it <= ' ' } ?: ""
                // With no URI there is nothing to open in a web view, so only a toast is shown.
                if (dataString.isEmpty()) {
                    MAToast.makeText(
                        instance.get(),
                        getString(R.string.url_app_not_available),
                        Toast.LENGTH_SHORT
                    )
                } else {
                    // This explicit intent has no VIEW action, so passing back through this
                    // override goes straight to the normal launch.
                    val i = Intent(instance.get(), BaseWebView::class.java)
                    i.putExtra("url", dataString)
                    i.putExtra("headertitle", "")
                    i.putExtra("showHeaderBar", true)
                    i.putExtra("fromFallBack", true)
                    isActivityPerformed = true
                    (instance.get() as LocationScreen).startActivity(i)
                }
            }
        }
    }

    companion object {
        const val TAG = "LocationScreen"
    }
}
