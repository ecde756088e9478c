/*
 * Hosts the media filter screen. A list fragment shows the filter categories, and picking one
 * swaps in a detail fragment for that category. Selections with no projectId go straight into
 * Cache.selectedFilterHashMap and are saved as JSON under "MediaFilter" in SharedPreferences. Team
 * selections, which have a projectId, are staged in tempTeamFilterSelectedHashmap and copied into
 * Cache.teamSelectedFilterHashMap only by onApplyButton. Transaction results arrive in
 * cacheModified, which posts Messages to mHandler; handleUI then routes them, by what, arg1 (the
 * request type) and arg2 (3 for success, 4 for error), to the fragment currently in
 * R.id.container.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.content.SharedPreferences
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.utils.SettingPreferencesUtility
import com.ms.engage.widget.MAToolBar
import java.lang.ref.WeakReference
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

// Request types handled here: 611 hashtag search, 614 hashtags, 650 media filter categories, 658 post categories
class MediaFilterActivity : EngageBaseActivity(), MediaFilterListener {
    /**
     * Non-null means team scope. Every branch below uses it to choose between the staged team map
     * and the global preference and cache pair.
     */
    private var projectId: String? = null
    /**
     * Chooses which detail fragment showFilterFragment builds; filterName becomes the toolbar
     * title on that screen.
     */
    private var filterId: String? = null
    private var filterName: String? = null
    /**
     * True while a detail fragment is shown. It makes the header show Done, and it makes back
     * return to the category list instead of finishing.
     */
    private var filterSelected = false
    /**
     * Set when Clear wipes a set that was not empty, so finishWithResult reports RESULT_OK even
     * without Apply.
     */
    private var filterChanged = false
    /**
     * Taken from the extraInfo of a successful 650 transaction. finishWithResult reads it to
     * decide the result and whether the global cache survives.
     */
    private var filterDataChanged = false
    private var fromCreatePost = false
    /**
     * Assigned only in onCreate outside create-post mode, and stays null otherwise.
     */
    private var preferences: SharedPreferences? = null
    /**
     * Serialized empty map. It is the read default when "MediaFilter" is missing and the value
     * written back by Clear.
     */
    private var defaultFilterJson: String = ""
    /**
     * Working copy of the team selection. It is seeded from the team cache in onCreate and on a
     * successful 650, and written back only by onApplyButton.
     */
    var tempTeamFilterSelectedHashmap = HashMap<String, ArrayList<String>>()

    lateinit var headerBar: MAToolBar
    /**
     * Weak self reference used as the Context for toolbar and colour lookups; it is set first in
     * onCreate.
     */
    lateinit var instance: WeakReference<MediaFilterActivity>

    /**
     * Enables the header action button. In create-post mode it is always enabled. For a team it is
     * enabled when the staged map has entries. Otherwise it is enabled when either the global
     * cache or the saved preference is non-empty. The preference branch needs preferences, which
     * exists only outside create-post mode, matching the first branch.
     */
    fun toggleClearButton() {
        headerBar.actionButton?.let { actionButton ->
            if (fromCreatePost) {
                actionButton.isEnabled = true
                actionButton.setTextColor(ContextCompat.getColorStateList(instance.get()!!, R.color.action_button_text_selector))
            } else {
                if (projectId != null) {
                    actionButton.isEnabled = tempTeamFilterSelectedHashmap.size > 0
                } else {
                    val preferenceHashMap: HashMap<String?, ArrayList<String>> = filtersPreference
                    actionButton.isEnabled =
                        !(Cache.selectedFilterHashMap.isEmpty() && preferenceHashMap.isEmpty())
                }
                actionButton.setTextColor(
                    ContextCompat.getColorStateList(
                        instance.get()!!,
                        R.color.action_button_text_selector
                    )
                )
            }
        }
    }

    /**
     * Fallback category list that cacheModified stores when the 650 request fails: hashtags, plus
     * media_types with four subtypes.
     */
    private fun buildFilterCategories(): ArrayList<FilterCategoryModel> {

        val photoFilters = ArrayList<MediaCategoryModel>()
        photoFilters.add(MediaCategoryModel("4", getString(R.string.str_images), null))
        photoFilters.add(MediaCategoryModel("5", getString(R.string.str_audios), null))
        // A subtype id may be a comma-separated list, which puts several ids under one entry.
        photoFilters.add(MediaCategoryModel("2,8", getString(R.string.presentations), null))
        photoFilters.add(MediaCategoryModel("6", getString(R.string.str_videos), null))

        val filters = ArrayList<FilterCategoryModel>()
        filters.add(FilterCategoryModel("hashtags", getString(R.string.str_hashtags), null))
        filters.add(FilterCategoryModel("media_types", getString(R.string.str_media_types), photoFilters))

        return filters
    }

    /**
     * Rebuilds the toolbar. A detail screen, or create-post mode, gets the filter name and Done;
     * the category list gets the generic title and Clear. onClick tells the two apart by matching
     * the button tag against these same string ids.
     */
    private fun updateHeaderBar() {
        headerBar.removeAllActionViews()
        if (filterSelected || fromCreatePost) {
            headerBar.setActivityName(filterName, instance.get(), true)
            headerBar.setTextButtonAction(
                R.string.done,
                getString(R.string.done),
                instance.get()
            )
        } else {
            headerBar.setActivityName(getString(R.string.str_filter), instance.get(), true, true)
            headerBar.setTextButtonAction(
                R.string.str_clear,
                getString(R.string.str_clear),
                instance.get()
            )
        }
    }

    /**
     * Places the fragment for the current state. Detail fragments are chosen by filterId and
     * receive it, plus the name and project id, as arguments so they can load their own data.
     */
    private fun showFilterFragment() {
        if (filterSelected || fromCreatePost) {
            when (filterId) {
                "hashtags" -> {
                    val mediaHashtagsFragment = MediaHashtagsFragment()
                    val bundle = Bundle()
                    // The hashtag screen always opens on the POPULAR hashtag list.
                    bundle.putString("hashtagID", "POPULAR")
                    bundle.putString("filterID", filterId)
                    bundle.putString("projectId", projectId)
                    mediaHashtagsFragment.arguments = bundle
                    try {
                        // Detail fragments go on the back stack, while the list fragment below
                        // replaces the container without one.
                        supportFragmentManager.beginTransaction()
                            .replace(
                                R.id.container,
                                mediaHashtagsFragment,
                                "MediaHashtagsFragment"
                            )
                            .addToBackStack(null).commit()
                    } catch (e: Exception) {
                        // A failed commit, which can throw for example after the activity state is
                        // saved, is only printed; the previous fragment stays.
                        e.printStackTrace()
                    }
                }
                "categories" -> {
                    val mediaCategoryFragment = MediaCategoryFragment()
                    val bundle = Bundle()
                    bundle.putString("filterId", filterId)
                    bundle.putString("filterName", filterName)
                    bundle.putString("projectId", projectId)
                    mediaCategoryFragment.arguments = bundle
                    try {
                        supportFragmentManager.beginTransaction()
                            .replace(
                                R.id.container,
                                mediaCategoryFragment,
                                "MediaCategoryFragment"
                            )
                            .addToBackStack(null).commit()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                "post_categories" -> {
                    // Post categories receive no projectId, unlike the other detail fragments.
                    val postCategoriesFragment = PostCategoriesFragment()
                    val bundle = Bundle()
                    bundle.putString("filterId", filterId)
                    bundle.putString("filterName", filterName)
                    postCategoriesFragment.arguments = bundle
                    try {
                        supportFragmentManager.beginTransaction()
                            .replace(
                                R.id.container,
                                postCategoriesFragment,
                                "MediaCategoryFragment"
                            )
                            .addToBackStack(null).commit()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                else -> {
                    // Any filterId other than the three named ones, media_types included, opens
                    // MediaOtherCategoriesFragment.
                    val mediaOtherCategoriesFragment = MediaOtherCategoriesFragment()
                    val bundle = Bundle()
                    bundle.putString("filterId", filterId)
                    bundle.putString("filterName", filterName)
                    bundle.putString("projectId", projectId)
                    mediaOtherCategoriesFragment.arguments = bundle
                    try {
                        supportFragmentManager.beginTransaction()
                            .replace(
                                R.id.container,
                                mediaOtherCategoriesFragment,
                                "MediaOtherCategoriesFragment"
                            )
                            .addToBackStack(null).commit()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }
        } else {
            // The projectId argument is added only when present, so the list fragment can tell
            // team scope from global scope.
            val mediaFilterFragment = MediaFilterFragment()
            val bundle = Bundle()
            projectId?.let { bundle.putString("projectId", it) }
            mediaFilterFragment.arguments = bundle
            try {
                supportFragmentManager.beginTransaction()
                    .replace(R.id.container, mediaFilterFragment, "MediaFilterFragment")
                    .commit()
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Reads the extras, seeds the selection state, then builds the header, the fragment and the
     * button state in that order. toggleClearButton needs the action button that updateHeaderBar
     * creates and the preferences loaded just above it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = WeakReference(this)
        setContentView(R.layout.activity_media_filter)

        headerBar = MAToolBar(instance.get(), findViewById<Toolbar>(R.id.toolbar))


        val intent = this.intent
        intent.extras?.also { bundle ->
            projectId = bundle.getString("projectId")
            if (bundle.containsKey("filterId")) {
                filterId = bundle.getString("filterId")
            }
            if (bundle.containsKey("filterName")) {
                filterName = bundle.getString("filterName")
            }
            if (bundle.containsKey("isFromCreatePost")) {
                fromCreatePost = bundle.getBoolean("isFromCreatePost")
            }
        }
        // Create-post mode skips loading filter state entirely, which leaves preferences null.
        if (!fromCreatePost) {
            preferences = SettingPreferencesUtility.get(instance.get()!!)
            defaultFilterJson = Gson().toJson(HashMap<String, ArrayList<String>>())
            if (projectId == null) {
                val hashMap: HashMap<String?, ArrayList<String>> = filtersPreference
                // Only a non-empty saved preference replaces the global cache; an empty one leaves
                // whatever the cache already holds.
                if (hashMap.size > 0) {
                    Cache.selectedFilterHashMap.clear()
                    Cache.selectedFilterHashMap.putAll(hashMap)
                }
            } else {
                // Copies the team cache so edits can be discarded: nothing reaches
                // Cache.teamSelectedFilterHashMap until Apply.
                tempTeamFilterSelectedHashmap.putAll(Cache.teamSelectedFilterHashMap as Map<String, ArrayList<String>>)
            }
        }
        updateHeaderBar()
        showFilterFragment()
        toggleClearButton()

    }

    val currentFragment: Fragment?
        get() = supportFragmentManager.findFragmentById(R.id.container)

    /**
     * Parses the saved JSON on every read, so the result is a fresh map and never the cache
     * itself. A missing key yields the empty default; preferences must already be set.
     */
    val filtersPreference: HashMap<String?, ArrayList<String>>
        get() {
            val filtersJSON = preferences!!.getString("MediaFilter", defaultFilterJson)!!
            val type = object : TypeToken<HashMap<String?, ArrayList<String>>>() {
            }.type
            return Gson().fromJson(filtersJSON, type)
        }

    /**
     * Called when a category is picked in the list fragment. It switches to that category's detail
     * screen and its Done header.
     */
    override fun filterClickListener(filterCategoryModel: FilterCategoryModel) {
        filterSelected = true
        filterId = filterCategoryModel.filterId
        filterName = filterCategoryModel.filterName
        updateHeaderBar()
        showFilterFragment()
    }

    /**
     * Runs the fragment updates posted by cacheModified. Each case acts only if the fragment
     * currently in the container has the expected type, so a result that arrives after the user
     * navigates away is dropped.
     */
    override fun handleUI(msg: Message?) {
        Log.d(TAG, "handleUI() : BEGIN")

        msg?.let {
            when (it.what) {
                1 -> {
                    // arg2 3 marks success. For 650 the category list reloads; for 611 the hashtag
                    // selection is reapplied 500 ms later, but only once the adapter exists.
                    if (msg.arg2 == 3) {
                        when (msg.arg1) {
                            650 -> {
                                val currentFragment = currentFragment
                                if (currentFragment is MediaFilterFragment) {
                                    currentFragment.setListData(true)
                                }
                            }
                            611 -> {
                                val currentFragment: Fragment? = currentFragment
                                if (currentFragment is MediaHashtagsFragment && currentFragment.mediaHashtagAdapter != null) {
                                    mHandler.postDelayed(
                                        { currentFragment.setSelectedFilteredList() },
                                        500
                                    )
                                }
                            }
                        }
                    } else if (msg.arg2 == 4) {
                        // A 650 error still reloads the list, which by now holds the fallback
                        // categories from buildFilterCategories.
                        if (msg.arg1 == 650) {
                            val currentFragment = currentFragment
                            if (currentFragment is MediaFilterFragment) {
                                currentFragment.setListData(true)
                            }
                        }
                    } else {
                        super.handleUI(msg)
                    }
                }
                // what 2 ignores arg2, so success and error for 614 and 658 both reload the list.
                2 -> {
                    when (msg.arg1) {
                        614 -> {
                            val currentFragment: Fragment? = currentFragment
                            if (currentFragment is MediaHashtagsFragment) {
                                // Only a Boolean payload updates isGotZero; any other obj, such as
                                // an error string, leaves it as it was.
                                if (msg.obj != null && msg.obj is Boolean) {
                                    val isGotZero = msg.obj as Boolean
                                    currentFragment.isGotZero = isGotZero
                                }
                                currentFragment.setListData(true)
                            }
                        }
                        658 -> {
                            val currentFragment: Fragment? = currentFragment
                            if (currentFragment is PostCategoriesFragment) {
                                currentFragment.setListData(true)
                            }
                        }
                        else -> super.handleUI(msg)
                    }
                }
                else -> super.handleUI(msg)
            }
        }

        Log.d(TAG, "handleUI() : END")
    }

    /**
     * Shared by back, home and Done. From a detail screen it only returns to the category list.
     * Otherwise it sets the result and finishes. With no projectId, RESULT_OK needs
     * filterDataChanged or filterChanged, and the global cache is cleared when filterDataChanged
     * is false. A team outside create-post mode discards its staged map, and create-post mode with
     * a team always returns RESULT_OK.
     */
    private fun finishWithResult() {
        if (filterSelected) {
            filterSelected = false
            isOverridePendingTransition = true
            updateHeaderBar()
            showFilterFragment()
        } else {
            isActivityPerformed = true
            if (projectId != null) {
                if (fromCreatePost) {
                    setResult(Activity.RESULT_OK)
                } else {
                    if (filterDataChanged) {
                        setResult(Activity.RESULT_OK)
                    }
                    tempTeamFilterSelectedHashmap.clear()
                }
            } else {
                if (filterDataChanged) setResult(Activity.RESULT_OK) else Cache.selectedFilterHashMap.clear()
            }
            if (filterChanged) {
                setResult(Activity.RESULT_OK)
            }
            finish()
        }
    }

    /**
     * Handles the toolbar action button, whose tag tells Clear from Done.
     */
    @SuppressLint("ApplySharedPref")
    override fun onClick(view: View?) {
        super.onClick(view)

        if (view!!.id == R.id.action_btn) {
            when (view.tag) {
                R.string.str_clear -> {
                    // First works out whether anything was selected. A team checks its staged map,
                    // while global scope checks the saved preference rather than the cache.
                    var isFilterListEmpty = false
                    // clearing a non-empty filter set changes the result
                    if (projectId != null) {
                        isFilterListEmpty = tempTeamFilterSelectedHashmap.isEmpty()
                    } else {
                        val hashMap: HashMap<String?, ArrayList<String>>? = Gson().fromJson(
                            preferences!!.getString("MediaFilter", defaultFilterJson),
                            object : TypeToken<HashMap<String?, ArrayList<String>>>() {
                            }.type
                        )
                        if (hashMap != null) {
                            isFilterListEmpty = hashMap.isEmpty()
                        }
                    }

                    // Clearing a set that is already empty leaves filterChanged as it was.
                    if (!isFilterListEmpty) {
                        filterChanged = true
                    }

                    if (projectId != null) {
                        // A team clear empties the real team cache at once as well as the staged
                        // copy, without waiting for Apply.
                        tempTeamFilterSelectedHashmap.clear()
                        Cache.teamSelectedFilterHashMap.clear()
                    } else {
                        // commit writes synchronously, so the empty set is saved before the list
                        // refreshes; hence the lint suppression.
                        preferences!!.edit().putString("MediaFilter", defaultFilterJson).commit()
                        Cache.selectedFilterHashMap.clear()
                    }

                    val currentFragment = currentFragment
                    // Refreshes the category list's checkmarks and its Apply button after the
                    // clear.
                    if (currentFragment is MediaFilterFragment) {
                        currentFragment.mediaFilterAdapter?.notifyDataSetChanged()
                        currentFragment.toggleApplyButtonState()
                    }
                    toggleClearButton()
                }
                // Lets the visible detail fragment copy its choices into the cache, then leaves
                // through finishWithResult, which returns to the list when a detail screen is
                // open.
                R.string.done -> {
                    val currentFragment = currentFragment
                    if (currentFragment is MediaCategoryFragment) {
                        currentFragment.setSelectedFilterCache()
                    } else if (currentFragment is MediaHashtagsFragment) {
                        currentFragment.setSelectedFilterCache()
                    } else if (currentFragment is MediaOtherCategoriesFragment) {
                        currentFragment.setSelectedFilterCache()
                    } else if (currentFragment is PostCategoriesFragment) {
                        currentFragment.setSelectedCategoryCache()
                    }
                    finishWithResult()
                }
            }
        }
    }

    /**
     * Commits the selection and closes with RESULT_OK. Global selections are saved to the
     * preference; team selections replace the team cache with the staged map. filterChanged is
     * reset because the OK result already covers the clear.
     */
    @SuppressLint("ApplySharedPref")
    fun onApplyButton() {
        if (projectId == null) {
            val json = Gson().toJson(Cache.selectedFilterHashMap)
            preferences!!.edit().putString("MediaFilter", json).commit()
        } else {
            Cache.teamSelectedFilterHashMap.clear()
            Cache.teamSelectedFilterHashMap.putAll(tempTeamFilterSelectedHashmap)
        }
        filterChanged = false
        setResult(Activity.RESULT_OK)
        isActivityPerformed = true
        finish()
    }

    /**
     * Back goes through finishWithResult so that, on a detail screen, it returns to the list
     * instead of closing.
     */
    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // action for back button pressed
            finishWithResult()
            return true
        }
        return false // pass on to be processed as normal
    }

    /**
     * Home behaves like back; other items are left to the rest of the activity stack.
     */
    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            // action for back key pressed
            super.onOptionsItemSelected(item)
            finishWithResult()
            return true
        } else {
            // let activity, present in stack, process item selection
            return false
        }
    }

    /**
     * Receives completed transactions. The base class runs first, and only responses it leaves
     * unhandled are processed here. Results are posted to mHandler with what, the request type,
     * arg2 (3 or 4) and a payload, and handleUI applies them.
     */
    override fun cacheModified(transactionRef: MTransaction?): MResponse {
        Log.d(TAG, "cacheModified() : BEGIN")

        val mTransactionResponse = transactionRef!!.mResponse
        val response = mTransactionResponse.response
        val mResponse = super.cacheModified(transactionRef)
        val requestType = transactionRef.requestType
        if (!mResponse.isHandled) {
            if (mResponse.isError) {
                when (requestType) {
                    // When category loading fails, the fallback list is stored in the team or
                    // global cache depending on the projectId in extraInfo, so the screen still
                    // has categories to show.
                    650 -> {
                        val hashMap = transactionRef.extraInfo as HashMap<*, *>
                        val projectId = hashMap["projectId"] as String?
                        if (projectId != null) {
                            Cache.teamFilterCategoryModelArrayList.clear()
                            Cache.teamFilterCategoryModelArrayList.addAll(buildFilterCategories())
                        } else {
                            Cache.filterCategoryModelArrayList.clear()
                            Cache.filterCategoryModelArrayList.addAll(buildFilterCategories())
                        }

                        val msg2 = mHandler.obtainMessage(1
                                        , requestType, 4,
                            transactionRef.extraInfo)
                        mHandler.sendMessage(msg2)
                    }
                    658 -> {
                        val msg2 = mHandler.obtainMessage(
                            2,
                            requestType,
                            4,
                            transactionRef.extraInfo
                        )
                        mHandler.sendMessage(msg2)
                    }
                    // The error string becomes the payload; handleUI then leaves isGotZero
                    // unchanged and reloads the list.
                    614 -> {
                        val msg1 = mHandler.obtainMessage(
                            2,
                            requestType,
                            4,
                            mResponse.errorString
                        )
                        mHandler.sendMessage(msg1)
                    }
                }
            } else {
                when (requestType) {
                    // Search results are applied only when their search string matches, ignoring
                    // case, the adapter filter's last constraint, so responses for older searches
                    // are dropped. For example, a reply for "tra" arriving after the user typed
                    // "travel" posts nothing.
                    611 -> {
                        val hashMap = transactionRef.extraInfo as HashMap<*, *>
                        val searchString = hashMap["searchString"].toString()
                        val fragment: Fragment? = currentFragment
                        if (fragment is MediaHashtagsFragment) {
                            val mediaHashtagsFragment: MediaHashtagsFragment = fragment
                            if (mediaHashtagsFragment.mediaHashtagAdapter != null && mediaHashtagsFragment.mediaHashtagAdapter!!.filter != null) {
                                var filter = mediaHashtagsFragment.mediaHashtagAdapter!!.filter
                                val oldConstraint = filter?.oldConstraint
                                Log.d(
                                    TAG,
                                    "cacheModified: $oldConstraint  old: $searchString "
                                )
                                if (searchString.equals(oldConstraint.toString(), ignoreCase = true)) {
                                    mHandler.sendMessage(
                                        mHandler.obtainMessage(
                                            1,
                                            transactionRef.requestType,
                                            3
                                        )
                                    )
                                }
                            }
                        }
                    }
                    // Records whether the server changed the filter data. For a team it reseeds
                    // the staged map from the team cache; otherwise it saves the cache to the
                    // preference only when the data changed.
                    650 -> {
                        val hashMap = transactionRef.extraInfo as HashMap<*, *>
                        val projectId = hashMap["projectId"] as String?
                        val filterDataChanged = hashMap["filterDataChanged"] as Boolean
                        this.filterDataChanged = filterDataChanged
                        if (projectId != null) {
                            tempTeamFilterSelectedHashmap.clear()
                            tempTeamFilterSelectedHashmap.putAll(Cache.teamSelectedFilterHashMap as Map<String, ArrayList<String>>)
                        } else {
                            if (filterDataChanged) {
                                val json = Gson().toJson(Cache.selectedFilterHashMap)
                                preferences!!.edit().putString("MediaFilter", json).commit()
                            }
                        }
                        val msg2 = mHandler.obtainMessage(
                            1,
                            requestType,
                            3,
                            response
                        )
                        mHandler.sendMessage(msg2)
                    }
                    // Hashtag and post category successes both post what 2 with arg2 3; handleUI
                    // reloads whichever of those fragments is showing.
                    614 -> {
                        val msg2 = mHandler.obtainMessage(
                            2,
                            requestType,
                            3,
                            transactionRef.extraInfo
                        )
                        mHandler.sendMessage(msg2)
                    }
                    658 -> {
                        val msg2 = mHandler.obtainMessage(
                            2,
                            requestType,
                            3,
                            transactionRef.extraInfo
                        )
                        mHandler.sendMessage(msg2)
                    }
                }
            }
        }
        Log.d(TAG, "cacheModified() : END")
        return mResponse
    }

    companion object {
        /**
         * Log tag for the BEGIN and END traces in handleUI and cacheModified.
         */
        const val TAG = "MediaFilterActivity"
    }
}
