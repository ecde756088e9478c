package com.ms.engage.ui

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.text.SpannableStringBuilder
import android.text.method.ScrollingMovementMethod
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.callback.OnFilterTextChange
import com.ms.engage.communication.PushService
import com.ms.engage.model.OfficeLocationModelLite
import com.ms.engage.utils.Constants
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.OCCustomMultiAutoCompleteTextView
import com.ms.engage.widget.recycler.BigramHeaderAdapterLocation
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import com.ms.engage.widget.recycler.StickyHeadersBuilder
import com.ms.engage.widget.recycler.StickyHeadersItemDecoration

import java.lang.ref.WeakReference

import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

import okhttp3.OkHttpClient

class LocationSelection : EngageBaseActivity(), OnLoadMoreListener, SwipeRefreshLayout.OnRefreshListener, OnFilterTextChange, DecorationCallBack {

    private var actionMode: Int = 0
    private lateinit var headerBar: MAToolBar
    private var selectedIds: ArrayList<String> = ArrayList()
    private var selectedLocations: ArrayList<OfficeLocationModelLite> = ArrayList()
    private val locations = ArrayList<OfficeLocationModelLite>()
    private lateinit var locationAdapter : LocationAdapterLite
    private var isLoadingMore: Boolean = false
    private var limitReached: Boolean = false
    private var chipsRestored: Boolean = false
    private val searchResults = ArrayList<OfficeLocationModelLite>()
    private var stickyHeaderDecoration: StickyHeadersItemDecoration? = null
    /**
     * Helpers receive the activity through this weak reference instead of a direct reference.
     */
    var instance: WeakReference<LocationSelection> = WeakReference(this)
    var client: OkHttpClient = OkHttpClient()

    companion object {
        internal val TAG: String = LocationSelection::class.java.name
    }

    private fun buildList(fromSearchView: Boolean) {

        // The adapter is created once. Later calls swap its data between the full list and the
        // search results.
        if (!this::locationAdapter.isInitialized) {
            locationAdapter = LocationAdapterLite(this, if(fromSearchView) searchResults else locations,this,this,instance.get())
            // The "load more" footer appears only when the shown list holds at least one full page
            // and the last response was not an error.
            locationAdapter.setFooter(!limitReached && if (fromSearchView) searchResults.size >= Constants.LOCATION_LIMIT_SIZE else locations.size >= Constants.LOCATION_LIMIT_SIZE)
            locationAdapter.setActionMode(actionMode)
            findViewById<EmptyRecyclerView>(R.id.locationList).adapter = locationAdapter
            setHeaderDecorator()

        }else{
            locationAdapter.setData(if(fromSearchView) searchResults else locations)
            if(limitReached){
                locationAdapter.setFooter(false)
            }else {
                locationAdapter.setFooter(if (fromSearchView) searchResults.size >= Constants.LOCATION_LIMIT_SIZE else locations.size >= Constants.LOCATION_LIMIT_SIZE && locations.size % Constants.LOCATION_LIMIT_SIZE == 0)
            }
            locationAdapter.notifyDataSetChanged()
            setHeaderDecorator()
        }
        // limitReached hides the footer for this one rebuild only, so a later successful page can
        // show it again.
        limitReached = false
        if(!fromSearchView){
            // Only the full list is handed to the filter field. Search results never become its
            // source.
            findViewById<OCCustomMultiAutoCompleteTextView>(R.id.filterEditText).setData(locationAdapter,locations)
            val filterEdit = findViewById<OCCustomMultiAutoCompleteTextView>(R.id.filterEditText)
            filterEdit.requestFocus()
        }

    }

    // Method to handle back navigation
    private fun handleBack() {
        // Back, home and the action button all clear the shared selection here.
        // handleButtonClickAction does not clear it.
        Cache.selectedLocation.clear() // Clear selected locations
        isActivityPerformed = true
        finish()
    }

    // Returns the selection, closes the screen and hides the keyboard
    internal fun handleButtonClickAction() {
        returnSelectedLocations()
        isActivityPerformed = true
        finish()
        // The keyboard is hidden after finish has been requested.
        Utility.hideKeyboard(instance.get())
    }

    // Shows the soft keyboard for the filter edit text and makes it focusable
    internal fun showKeyBoard() {
        if (instance.get() != null) {
            val inputMethodManager = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager?
            if (inputMethodManager != null) {
                val filterEdit = findViewById<OCCustomMultiAutoCompleteTextView>(R.id.filterEditText)
                inputMethodManager.showSoftInput(filterEdit, InputMethodManager.SHOW_IMPLICIT)
                filterEdit.isCursorVisible = true
                filterEdit.isFocusable = true
                filterEdit.isFocusableInTouchMode = true
            }
        }
    }

    /**
     * Returns the selected locations back to the previous activity.
     * The result is sent as an ArrayList of location IDs.
     */
    private fun returnSelectedLocations() {
        val bundle: Intent =  Intent()
        // The result is built from the keys of Cache.selectedLocation, not from selectedIds. The
        // ArrayList constructor copies them, so clearing the cache afterwards does not empty the
        // result.
        bundle.putStringArrayListExtra(Constants.SELECTED_LOCATION, ArrayList<String>(Cache.selectedLocation.keys as Set<String>))

        setResult(Activity.RESULT_OK, bundle)
    }

    /**
     * Populates the location filter edit text with previously selected chips.
     *
     * This function is called when the activity is started and after the locations
     * have been fetched. It clears existing text and appends the names of the selected
     * locations as chips to the filter edit text, allowing the user to easily see and
     * manage their selections. The filter edit text's flags are also reset, and the
     * cursor is made visible.
     */
    private fun restoreSelectedChips() {
        // Rebuilt on every call. Ids with no entry in officeLocationMasterLite are skipped, so a
        // call made before the list loads may restore fewer chips.
        selectedLocations = ArrayList()

        if (selectedIds.size > 0) {
            // The text is cleared first so that a second call does not append the same names
            // again. This happens only when there are ids to restore.
            findViewById<OCCustomMultiAutoCompleteTextView>(R.id.filterEditText).setText("")

            for (itemId in selectedIds) {
                val loc = Cache.officeLocationMasterLite.get(itemId) as OfficeLocationModelLite?
                if (loc != null) {
                    selectedLocations.add(loc)
                }
            }
            for (loc in selectedLocations) {
                val ALoc = loc.name
                val builder = SpannableStringBuilder(
                    findViewById<OCCustomMultiAutoCompleteTextView>(
                        R.id.filterEditText
                    ).text
                )

                // The trailing space keeps each appended name apart from the next.
                builder.append(ALoc + " ")

                findViewById<OCCustomMultiAutoCompleteTextView>(R.id.filterEditText).setText(
                    builder,
                    TextView.BufferType.SPANNABLE
                )
                findViewById<OCCustomMultiAutoCompleteTextView>(R.id.filterEditText).setCursorVisible(
                    true
                )
                findViewById<OCCustomMultiAutoCompleteTextView>(R.id.filterEditText).resetFlags()
                // Moves the cursor to the end of the rebuilt text.
                findViewById<OCCustomMultiAutoCompleteTextView>(R.id.filterEditText).setSelection(
                    findViewById<OCCustomMultiAutoCompleteTextView>(
                        R.id.filterEditText
                    ).text.toString().length
                )

                findViewById<OCCustomMultiAutoCompleteTextView>(R.id.filterEditText).addChip(
                    "",
                    loc
                )
                // Keyed by id, so restoring the same location twice leaves one entry.
                Cache.selectedLocation.put(loc.id, loc)
            }
        }
    }

    /**
     * Overrides the base implementation to handle cache modifications
     * related to location requests. This method processes responses from
     * location fetching transactions, managing errors and updating the UI
     * accordingly.
     *
     * @param transaction The transaction object containing the request type
     *                    and response information.
     * @return The response object indicating the result of the cache modification.
     */
    override fun cacheModified(transaction: MTransaction): MResponse {
        // Cleared for every transaction, before the base class sees it, whatever the request type.
        Cache.requestInProgress = false
        val mResponse = super.cacheModified(transaction)

        val request = transaction.requestType

        // Responses the base class already handled are passed back without posting any UI message.
        if (!mResponse.isHandled) {
            if (mResponse.isError) {

                if (request == 469) {
                    // Message layout: what 1, arg1 the request type, arg2 4 for an error with the
                    // error text as obj, or 3 for success.
                    val msg = mHandler.obtainMessage(1, request, 4, mResponse.errorString)
                    mHandler.sendMessage(msg)
                }else  if (request == 470) {
                    val msg = mHandler.obtainMessage(1, request, 4, mResponse.errorString)
                    mHandler.sendMessage(msg)
                }
            } else {
                // This branch is the one whose success reloads locations from
                // officeLocationListsLite.
                if (request == 469) {
                    val msg = mHandler.obtainMessage(1, request, 3)
                    mHandler.sendMessage(msg)
                    // The list is replaced by the whole cached list, sorted by name, rather than
                    // appended to.
                    locations.clear()
                    locations.addAll((Cache.officeLocationListsLite as List<OfficeLocationModelLite>).sortedBy { it.name })
                }else if (request == 470) {
                    val msg = mHandler.obtainMessage(1, request, 3)
                    mHandler.sendMessage(msg)
                }
            }
        }

        return mResponse
    }

    /**
     * Handles UI updates based on the received message.
     *
     * For the location list request it shows an error message on failure, hides the
     * progress indicator, restores the selected chips and rebuilds the list.
     * For the location search request it shows an error message on failure or
     * shows the sorted search results.
     */
    override fun handleUI(msg: Message) {
        if (msg.what == 1) {
            if (msg.arg1==469){
                if (msg.arg2 == 4) {
                // Something went wrong.
                MAToast.makeText(instance.get(), msg.obj as String, Toast.LENGTH_LONG)
                // Marks the failure so the buildList call below hides the footer instead of
                // offering another page.
                limitReached = true
            }
                findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                // Chips are restored before the list is rebuilt, because ids can resolve only once
                // their locations are in officeLocationMasterLite.
                if (!chipsRestored && selectedLocations.size < selectedIds.size) {
                    restoreSelectedChips()
                    chipsRestored = msg.arg2 == 3
                }
                buildList(false)
                findViewById<SwipeRefreshLayout>(R.id.mRefresh).isRefreshing = false
                isLoadingMore = false

            }  else if (msg.arg1 == 470) {
                if (msg.arg2 == 4) {
                // something went wrong
                MAToast.makeText(instance.get(), msg.obj as String, Toast.LENGTH_LONG)

            } else {
                searchResults.clear()
                searchResults.addAll((Cache.searchOfficeLocationListsLite as List<OfficeLocationModelLite>).sortedBy { it.name })

                buildList(true)
            }
            }
        } else
            super.handleUI(msg)
    }

    /**
     * Handles click events for views in the LocationSelection activity.
     *
     * This function checks which view was clicked based on its ID and performs specific actions:
     * - If a location item is clicked, it retrieves the selected location and passes it to the
     *   filter edit text for further handling.
     * - If the action button is clicked, it returns the selected locations and handles back navigation.
     *
     * @param view The view that was clicked.
     */
    override fun onClick(view: View?) {

        val id = view?.id

        when (id) {
            R.id.locationItem -> {
                // Location rows must carry their OfficeLocationModelLite as the view tag. The cast
                // throws otherwise.
                val selectedLocation = view?.tag as OfficeLocationModelLite
                findViewById<OCCustomMultiAutoCompleteTextView>(R.id.filterEditText).handleItemLocationClick(selectedLocation,actionMode)
            }
            R.id.action_btn -> {
                // Must run before handleBack, which clears Cache.selectedLocation.
                returnSelectedLocations()
                handleBack()
            }
        }

        // The base class receives every click, including those handled above.
        super.onClick(view)
    }

    /**
     * Called when the activity is first created.
     *
     * This function initializes the activity layout and sets up the UI elements,
     * including the header bar, swipe-to-refresh layout, RecyclerView for the locations list,
     * and the filter edit text for location selection.
     *
     * @param bundle The saved instance state bundle containing the activity's previous state.
     */
    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.seletect_location_screen)

        findViewById<EmptyRecyclerView>(R.id.locationList).layoutManager = LinearLayoutManager(instance.get())


        UiUtility.setSwipeRefreshLayoutColor(findViewById<SwipeRefreshLayout>(R.id.mRefresh), instance.get())
        findViewById<SwipeRefreshLayout>(R.id.mRefresh).setOnRefreshListener(instance.get())

        UiUtility.setRecyclerDecoration(findViewById<EmptyRecyclerView>(R.id.locationList), R.id.emptyTxt, instance.get(), findViewById<SwipeRefreshLayout>(R.id.mRefresh))

        findViewById<TextView>(R.id.emptyTxt).text = String.format(getString(R.string.str_format_no_available), getString(R.string.str_locations))

        findViewById<EmptyRecyclerView>(R.id.locationList).setEmptyView(findViewById<RelativeLayout>(R.id.emptyView))

        val titleName = getString(R.string.str_select_locations)
        headerBar = MAToolBar(instance.get(), findViewById<Toolbar>(R.id.toolbar))
        headerBar.setActivityName(titleName, instance.get(), true)
        updateHeaderBar()

        if (findViewById<OCCustomMultiAutoCompleteTextView>(R.id.filterEditText) != null) {
            findViewById<OCCustomMultiAutoCompleteTextView>(R.id.filterEditText).setPadding(
                UiUtility.dpToPx(instance.get()!!, 15f),
                UiUtility.dpToPx(instance.get()!!, 5f),
                UiUtility.dpToPx(instance.get()!!, 15f),
                UiUtility.dpToPx(instance.get()!!, 5f)
            )
        }

        findViewById<OCCustomMultiAutoCompleteTextView>(R.id.filterEditText).movementMethod = ScrollingMovementMethod()

        findViewById<OCCustomMultiAutoCompleteTextView>(R.id.filterEditText).setIsLocation(true)

        findViewById<OCCustomMultiAutoCompleteTextView>(R.id.filterEditText).isAllowSpace = true
        findViewById<OCCustomMultiAutoCompleteTextView>(R.id.filterEditText).onFocusChangeListener = LocationFocusListener(this)

        findViewById<OCCustomMultiAutoCompleteTextView>(R.id.filterEditText).setOnTouchListener(KeyboardShowTouchListener(this))

        findViewById<OCCustomMultiAutoCompleteTextView>(R.id.filterEditText).setOnEditorActionListener(LocationEditorActionListener(this))
    }

    /**
     * Called when the filter text changes.
     *
     * This function checks whether the trimmed filter text is empty.
     * If it is, it resets the location adapter's data to the full list of locations
     * and notifies the adapter of the change.
     */
    override fun onFilterTextChange() {

        // Filter text is trimmed by hand below. Every character at or below ' ' counts as
        // whitespace, as with String.trim.
        val originalString: String = locationAdapter.locationFilter?.oldConstraint.toString()

        // Trim characters up to ' ' from both ends
        var endIndex = originalString.length - 1
        var iTemp = 0
        var startFound = false
        // Scans forward to the first non-blank character, then backward to the last one. For "  ab
        // " this gives iTemp 2 and endIndex 3, so the kept text is "ab".
        while (iTemp <= endIndex) {
            val charAtTrimString = if (!startFound) originalString[iTemp] else originalString[endIndex]

            val isWhitespace: Boolean = charAtTrimString <= ' '

            if (!startFound) {
                if (isWhitespace) {
                    iTemp++
                } else {
                    startFound = true
                }
            } else {
                if (isWhitespace) {
                    endIndex--
                } else {
                    break
                }
            }
        }

        var trimPerfomNormal = true

        // For an empty or all-blank string, iTemp ends at endIndex + 1, so the sub-sequence is
        // empty.
        if (originalString.subSequence(iTemp, endIndex + 1).toString().length > 0) {
            trimPerfomNormal = false
        }

        // Only a blank filter resets the adapter to the full list. A non-blank filter leaves the
        // adapter data to the filter.
        if (trimPerfomNormal) {
            locationAdapter.setData(locations)
            locationAdapter.notifyDataSetChanged()
        }

    }

    /**
     * Called when a key is pressed down.
     * Handles the back button press to navigate back to the previous activity.
     * When the back button is pressed, it triggers the handleBack() method to manage
     * back navigation logic, including any necessary cleanup of the activity state.
     * @param keyCode The key code of the pressed key.
     * @param event   The KeyEvent object containing details of the key event.
     * @return        True if the event was handled, false otherwise.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBack()
            return true
        }
        return false
    }

    /**
     * Loads more location data when the user scrolls to the bottom of the list.
     *
     * This function checks if the user is already loading more data. If not, it calculates
     * the page number based on the total number of items in the locations list and the
     * predefined limit size. It then requests the next page of office location data.
     * Finally, it sets the loading flag to true to prevent multiple requests.
     */
    override fun onLoadMore() {
        if (!isLoadingMore) {
            // Integer division turns the loaded count into the next page number. For example, with
            // a limit of 20, 40 loaded locations ask for page 3, and so do 45.
            val page: Int = locations.size / Constants.LOCATION_LIMIT_SIZE + 1
            RequestUtility.getOfficeLocationLite(instance.get(), page)
            // This flag is cleared only when a list response reaches handleUI, on error or
            // success, so at most one page request is outstanding.
            isLoadingMore = true
        }
    }

    /**
     * Handles menu item selection.
     *
     * This function checks if the selected item corresponds to the home button.
     * If it does, it triggers the handleBack() method, allowing the user to navigate
     * back to the previous activity. For other menu item selections, it delegates
     * handling to the superclass.
     *
     * @param item The selected menu item.
     * @return A boolean indicating whether the event was handled.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val returnValue: Boolean
        when (item.itemId) {
            android.R.id.home -> {
                handleBack()
                returnValue = true
            }

            else -> returnValue = super.onOptionsItemSelected(item)
        }
        return returnValue
    }

    /**
     * Called when the activity is paused, ensuring that the onFilterTextChange listener
     * is removed.
     */
    override fun onPause() {
        super.onPause()
        Cache.removeOnFilterTextChange()
    }

    /**
     * Called when the user swipes down to refresh the location data.
     *
     * This method triggers a request to fetch the office location data
     * by invoking the `getOfficeLocationLite` method with page number 1.
     */
    override fun onRefresh() {
        // A refresh always requests page 1 and does not touch isLoadingMore.
        RequestUtility.getOfficeLocationLite(instance.get(), 1)
    }

    /**
     * Overrides the onResume method to set up a listener for filter text changes
     * when the activity is resumed.
     */
    override fun onResume() {
        super.onResume()
        // Registered here and removed in onPause, so filter callbacks arrive only while the screen
        // is in the foreground.
        Cache.setOnFilterTextChange(instance.get())
    }

    /**
     * Called when the activity is starting.
     *
     * If the push service is running, it retrieves the extras passed to the activity,
     * sets the action mode and the selected location ids, and restores the selected chips.
     * If no office locations are cached, it displays a progress bar and fetches
     * the office location data. If locations are already available, it populates
     * the UI with the existing data.
     */
    override fun onStart() {
        super.onStart()

        // Extras are read only while the push service is running and the intent has extras.
        // Otherwise the screen stays without data.
        if (PushService.isRunning) {
            val bundle = intent.extras


            if (bundle != null) {
                actionMode = bundle.getInt("action")
                // The caller must pass the selected-id list. The cast throws if the extra is
                // absent.
                selectedIds = bundle.getStringArrayList(Constants.SELECTED_LOCATION) as ArrayList<String>

                restoreSelectedChips()

                // A non-empty cached list is shown at once. Otherwise the progress bar stays up
                // until page 1 arrives through cacheModified.
                if(Cache.officeLocationListsLite.size != 0){
                    findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                    locations.clear()
                    locations.addAll((Cache.officeLocationListsLite as List<OfficeLocationModelLite>).sortedBy { it.name })
                    buildList(false)

                }else{
                    findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE
                    RequestUtility.getOfficeLocationLite(instance.get(), 1)
                }
            }
        }
    }

    override fun setHeaderDecorator() {

        // The old decoration is removed first so that rebuilds do not stack headers.
        if (stickyHeaderDecoration != null) findViewById<EmptyRecyclerView>(R.id.locationList).removeItemDecoration(stickyHeaderDecoration!!)

        // The header adapter is built from the current data, so the decoration is recreated on
        // every rebuild. None is added for an empty list.
        if (!locationAdapter.getData()?.isEmpty()!!) {
            val decorationView = BigramHeaderAdapterLocation(locationAdapter.getData())
            stickyHeaderDecoration = StickyHeadersBuilder().setAdapter(locationAdapter).setRecyclerView(findViewById<EmptyRecyclerView>(R.id.locationList)).setStickyHeadersAdapter(decorationView).build()
            findViewById<EmptyRecyclerView>(R.id.locationList).addItemDecoration(stickyHeaderDecoration!!)
        }
    }


    //Method to update HeaderBar
    fun updateHeaderBar() {
        headerBar.removeAllActionTextViews()
        headerBar.setTextButtonAction(R.string.done, getString(R.string.done), instance.get())
    }


}
