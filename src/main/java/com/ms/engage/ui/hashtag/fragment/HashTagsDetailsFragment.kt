/*
 * Shows a paged, searchable list of hashtags for one category, taken from a shared cache keyed by
 * the category id in the fragment arguments. Once the activity exists, it wires pull-to-refresh,
 * prepares the recycler view, fills the list and installs a debounced filter box. setListData
 * copies the cached entries into listData. If nothing is cached yet, it shows a progress bar and
 * requests the first page; otherwise buildList creates or refreshes the adapter. The isReqSend
 * flag blocks further requests until setListData is called with fromReq = true, and tapping a row
 * records its id and marks the hosting HashTagFilter activity dirty.
 */
package com.ms.engage.ui.hashtag.fragment

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.HashtagModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.CallBack
import com.ms.engage.ui.EditTextDebounce
import com.ms.engage.ui.hashtag.HashTagFilter
import com.ms.engage.ui.hashtag.adapters.HashTagListAdapter
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration

class HashTagsDetailsFragment : Fragment() {
    private var adapter: HashTagListAdapter? = null
    /**
     * True while a page request is outstanding; sendRequest does nothing while it is set, and
     * pull-to-refresh sets it too.
     */
    var isReqSend = false
    /**
     * Read only in buildList, where true hides the load-more footer; nothing in this class sets
     * it.
     */
    var isGotZero = false
    private var categoryID = ""
    var listData: ArrayList<HashtagModel> = ArrayList()
    /**
     * Starts from Cache.selectedHashTag and is replaced by the id of each tapped row.
     */
    var selectedHashTag = ""

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The non-null assertion throws if the fragment was created without an arguments bundle.
        categoryID = arguments!!.getString("hashtagID", "")
        selectedHashTag = Cache.selectedHashTag

        val swipeRefresh = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        UiUtility.setSwipeRefreshLayoutColor(swipeRefresh, context)
        // A refresh asks again from offset 0 and marks a request in flight, so scrolling to the
        // footer cannot start an overlapping load until setListData(true) clears the flag.
        swipeRefresh.setOnRefreshListener {
            isReqSend = true
            RequestUtility.getHashTagCategories(activity as BaseActivity, categoryID, 0)
        }

        // init must run before setListData, because setListData may attach the adapter through
        // buildList and that needs the layout manager and empty view in place.
        init()
        setListData()
        setupSearchBox()
        updateFilterUI("")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.hashtags_categories_details_layout, container, false)
    }

    fun buildList() {
        if (adapter == null) {
            // The adapter is created once and is given listData itself, so later refills of that
            // list reach the screen through notifyDataSetChanged.
            adapter = HashTagListAdapter(this, listData, View.OnClickListener { view ->
                (activity as HashTagFilter).isDirty = true
                // Each row's view tag carries its HashtagModel; the tapped model also gets this
                // fragment's category as its parent.
                selectedHashTag = (view.tag as HashtagModel).id
                (view.tag as HashtagModel).parentId = categoryID
                (activity as HashTagFilter).updateHeaderBar()
            }, object : OnLoadMoreListener {
                override fun onLoadMore() {
                    sendRequest()
                }
            })
            // With 50 or more rows the footer appears, and reaching it calls sendRequest for the
            // next page; with 49 rows there is no footer. On the first build isGotZero is not
            // consulted.
            adapter!!.isFooter = listData.size >= 50
            requireView().findViewById<EmptyRecyclerView>(R.id.hashTagsList).adapter = adapter
        } else {
            adapter!!.isFooter = listData.size >= 50 && !isGotZero
            adapter!!.notifyDataSetChanged()
        }
        val searchEditText = requireView().findViewById<EditText>(R.id.filter_edit_text)
        // The box is hidden only when both the filter text and the list are empty, so a search
        // that filters out every row keeps the box visible.
        if (searchEditText.text.toString().isEmpty() && listData.isEmpty()) {
            requireView().findViewById<View>(R.id.search_box_layout).hide()
        } else {
            requireView().findViewById<View>(R.id.search_box_layout).show()
        }
    }

    fun sendRequest() {
        // Allows only one request at a time. The next page starts at the current list size, not
        // counting the "all hashtags" row of a SUPER list.
        if (!isReqSend) {
            // Example: a SUPER list holding 50 fetched rows plus the synthetic row has size 51,
            // giving offset 50.
            val offset = listData.size - if (categoryID == "SUPER" && listData.isNotEmpty()) 1 else 0
            RequestUtility.getHashTagCategories(activity as BaseActivity, categoryID, offset)
            isReqSend = true
        }
    }

    private fun setupSearchBox() {
        requireView().findViewById<View>(R.id.search_box_layout).show()
        requireView().findViewById<EditText>(R.id.filter_edit_text).hint = getString(R.string.quick_find)

        // The first of the leading spaces is replaced by the search icon
        val spannableString = SpannableString("   " + requireView().findViewById<EditText>(R.id.filter_edit_text).hint)
        val d = ContextCompat.getDrawable(context!!, R.drawable.search_icon)
        // The icon is a square 1.25 times the text size; text of 40 px gives a 50 px icon.
        val size = (requireView().findViewById<EditText>(R.id.filter_edit_text).textSize.toDouble() * 1.25).toInt()
        d!!.setBounds(0, 0, size, size)
        spannableString.setSpan(ImageSpan(d), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<EditText>(R.id.filter_edit_text).hint = spannableString
    }

    private fun updateFilterCursorVisibility(isVisible: Boolean) {
        val filterEditText = requireView().findViewById<EditText>(R.id.filter_edit_text)
        if (filterEditText != null) {
            filterEditText.isCursorVisible = isVisible
            // With focus off, the box cannot take input until the user touches it; the touch
            // listener in updateFilterUI turns these back on.
            filterEditText.isFocusable = isVisible
            filterEditText.isFocusableInTouchMode = isVisible
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun updateFilterUI(text: String) {
        // findViewById returns null when the inflated layout has no view with this id.
        if (requireView().findViewById<EditText>(R.id.filter_edit_text) == null) {
            setupSearchBox()
        }
        requireView().findViewById<EditText>(R.id.filter_edit_text).setText(text)
        updateFilterCursorVisibility(false)
        requireView().findViewById<EditText>(R.id.filter_edit_text).setOnTouchListener { v, event ->
            updateFilterCursorVisibility(true)
            // Returning false lets the EditText run its normal touch handling after the cursor is
            // re-enabled.
            false
        }
        val editTextDebounce =
            EditTextDebounce(requireView().findViewById(R.id.filter_edit_text), object : CallBack {
                override fun search(searchKey: String) {
                    try {
                        if (adapter != null) {
                            val f = adapter!!.filter!!
                            f.filter(searchKey.trim())
                            // Paging is offered only while the query is empty and the unfiltered
                            // list holds at least 50 rows. In that case, the footer change and
                            // redraw are posted to the UI thread.
                            val canLoadMore = listData.size >= 50 && searchKey.isEmpty()
                            if (canLoadMore) {
                                activity!!.runOnUiThread {
                                    adapter!!.isFooter = true
                                    adapter!!.notifyDataSetChanged()
                                }
                            } else {
                                adapter!!.isFooter = canLoadMore
                            }
                            // The empty view reads "no search results" during a search and falls
                            // back to the category message when the query is cleared.
                            if (searchKey.trim().isEmpty()) {
                                updateEmptyText(false)
                            } else {
                                updateEmptyText(true)
                            }
                        }
                    } catch (e: Exception) {
                        // Any exception during filtering is printed and swallowed, leaving the
                        // list as it was.
                        e.printStackTrace()
                    }
                }
            })
        editTextDebounce.init()
    }

    fun init() {
        val recyclerView = requireView().findViewById<EmptyRecyclerView>(R.id.hashTagsList)
        recyclerView.layoutManager = LinearLayoutManager(context)
        recyclerView.addItemDecoration(SimpleDividerItemDecoration(context))
        // EmptyRecyclerView shows emptyLayout in place of the list whenever it has no rows.
        recyclerView.setEmptyView(requireView().findViewById<RelativeLayout>(R.id.emptyLayout))
        updateEmptyText(false)
    }

    fun setListData(fromReq: Boolean = false) {
        if (fromReq) {
            // Only a call made after a response may clear the in-flight flag, which reopens
            // sendRequest.
            isReqSend = false
        }
        listData.clear()
        if (Cache.hashTagCatList[categoryID] != null) {
            listData.addAll(Cache.hashTagCatList[categoryID] as ArrayList<HashtagModel>)
            if (categoryID == "SUPER" && listData.isNotEmpty()) {
                // A synthetic "all hashtags" row with id ALL_SUPER_TAG is put first, and only when
                // the SUPER list has real entries.
                val listItem = HashtagModel("ALL_SUPER_TAG", getString(R.string.str_all_hashtags), "D4D4D4", "", false, false, false)
                listData.add(0, listItem)
            }
        }
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
        // An empty list triggers a fetch only when this call did not come from a response; an
        // empty response builds an empty list instead of requesting again.
        if (listData.isEmpty() && !fromReq) {
            requireView().findViewById<RelativeLayout>(R.id.progressBar).show()
            sendRequest()
        } else {
            requireView().findViewById<RelativeLayout>(R.id.progressBar).hide()
            buildList()
        }
    }

    private fun updateEmptyText(isSearch: Boolean) {
        if (isSearch) {
            requireView().findViewById<TextView>(R.id.emptyText).text = String.format(getString(R.string.str_format_no_available), getString(R.string.str_search_results))
        } else if (categoryID.equals("SUPER", ignoreCase = true)) {
            requireView().findViewById<TextView>(R.id.emptyText).text = String.format(getString(R.string.str_format_no_available), getString(R.string.str_superhashtag))
        } else {
            requireView().findViewById<TextView>(R.id.emptyText).setText(R.string.no_hashtags_followed)
        }
    }

    companion object {
        const val TAG = "HashTagsDetailsFragment"
    }
}
