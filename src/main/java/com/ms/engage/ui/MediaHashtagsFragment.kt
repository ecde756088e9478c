/*
 * Shows the hashtags of one category, read from Cache.hashTagCatList, as a selectable list with a
 * search box, swipe-to-refresh and paging in steps of 50. onActivityCreated reads the category,
 * filter and optional project ids from the arguments and preloads the stored selection. Then
 * setListData copies the cached rows into listData and either requests them from the server or
 * passes them to buildList, which creates or refills the adapter. Checked ids live in
 * selectedHashtags, and setSelectedFilterCache writes them to the parent activity's team map when
 * a project id is given, or to Cache.selectedFilterHashMap otherwise. sendRequest skips while
 * isReqSend is set, and only setListData(fromReq = true) clears it.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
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
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.HashtagModel
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration

class MediaHashtagsFragment : Fragment() {

    /**
     * Created once by buildList; later builds refill this adapter instead of replacing it.
     */
    private var adapter: MediaHashtagAdapter? = null
    /**
     * Working copy of the cached rows for this category, rebuilt by setListData; for the SUPER
     * category it also carries a leading synthetic row.
     */
    var listData: ArrayList<HashtagModel> = ArrayList()
    /**
     * Set when a category request goes out, by sendRequest or the swipe refresh, and cleared only
     * by setListData(fromReq = true).
     */
    var isReqSend = false
    private var hashtagCategoryID = ""
    private var filterId = ""
    /**
     * When true, the load-more footer stays hidden even if 50 or more rows are listed.
     */
    var isGotZero: Boolean = false
    /** Cache.hashTagCatList: the hashtags of each category id. */
    private val hashTagCatList get() = Cache.hashTagCatList as HashMap<String, ArrayList<HashtagModel>>
    private var projectId: String? = null
    /**
     * Ids of checked hashtags; setSelectedFilterCache puts this same list object into the filter
     * maps, so later changes to it show there too.
     */
    private val selectedHashtags = ArrayList<String>()

    /**
     * Setting this replaces the adapter that buildList works on; setting null makes the next
     * buildList create a fresh one.
     */
    var mediaHashtagAdapter: MediaHashtagAdapter?
        get() = adapter
        set(value) {
            adapter = value
        }

    private fun initSearchBox() {
        show(view?.findViewById<View>(R.id.search_box_layout)!!)

        view?.findViewById<EditText>(R.id.filter_edit_text)!!.hint = getString(R.string.quick_find)
        val stringBuilder = StringBuilder()
        stringBuilder.append("   ")
        stringBuilder.append(view?.findViewById<EditText>(R.id.filter_edit_text)!!.hint)
        val spannableStringBuilder3 =
            SpannableString(stringBuilder.toString())
        val d = ContextCompat.getDrawable(
            requireContext(),
            R.drawable.search_icon
        )
        // The icon side is 1.25 times the text size, so 40 px text gives a 50 px square icon.
        val text = view?.findViewById<EditText>(R.id.filter_edit_text)!!.textSize.toDouble()
        d!!.setBounds(
            0,
            0,
            (text * 1.25).toInt(),
            (text * 1.25).toInt()
        )
        // The leading spaces leave room for the search icon drawn over the first character
        spannableStringBuilder3.setSpan(ImageSpan(d), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        view?.findViewById<EditText>(R.id.filter_edit_text)!!.hint = spannableStringBuilder3

    }

    private fun getParentActivity(): MediaFilterActivity {
        return activity as MediaFilterActivity
    }

    /**
     * Turns cursor and focus on or off together; updateFilterUI starts them off, and the first
     * touch turns them on.
     */
    private fun updateFilterCursorVisibility(enable: Boolean) {
        val editText = view?.findViewById<EditText?>(R.id.filter_edit_text)
        if (editText != null) {
            editText.isCursorVisible = enable
            editText.isFocusable = enable
            editText.isFocusableInTouchMode = enable
        }
    }

    fun buildList() {
        if (adapter == null) {
            // On the first build, the adapter shares listData and selectedHashtags, sends row
            // clicks to hashtagItemClick and sends load-more to sendRequest.
            adapter = MediaHashtagAdapter(
                this,
                listData,
                selectedHashtags,
                getParentActivity(),
                object : OnMediaHashtagClickListener {
                    override fun mediaHashtagItemClick(
                        position: Int,
                        model: HashtagModel,
                        isChecked: Boolean
                    ) {
                        hashtagItemClick(model, isChecked)
                    }
                },
                object : OnLoadMoreListener {
                    override fun onLoadMore() {
                        sendRequest()
                    }
                })
            // A full page of 50 rows may have more after it, so the footer is shown: 50 rows show
            // it and 49 do not.
            adapter?.isFooter = listData.size >= 50
            view?.findViewById<EmptyRecyclerView>(R.id.hashTagsList)!!.adapter = adapter

        } else {
            // Later builds also hide the footer once isGotZero is set, then hand the refilled
            // listData to the adapter and redraw it.
            adapter!!.isFooter = listData.size >= 50 && !isGotZero
            adapter!!.addToSource(listData)

            adapter!!.notifyDataSetChanged()
        }

        // The search box is hidden only when there is no query and no rows to search.
        if (view?.findViewById<EditText>(R.id.filter_edit_text)!!.text.toString()
                .isEmpty() && listData.isEmpty()
        )
            hide(view?.findViewById<View>(R.id.search_box_layout)!!)
        else
            show(view?.findViewById<View>(R.id.search_box_layout)!!)

    }


    fun hashtagItemClick(
        model: HashtagModel,
        isChecked: Boolean
    ) {
        // isChecked true removes the id and false adds it; an id already present is never added
        // twice.
        if (isChecked) {
            if (selectedHashtags.contains(model.id)) selectedHashtags.remove(model.id)
        } else {
            if (!selectedHashtags.contains(model.id)) {
                selectedHashtags.add(model.id)
                // A newly added hashtag is also appended to the cached POPULAR list, but only if
                // that list exists, is non-empty and does not already contain this model.
                if ((hashTagCatList["POPULAR"]?.size != null) && (hashTagCatList["POPULAR"]?.size!! > 0) && !hashTagCatList["POPULAR"]!!.contains(
                        model
                    )
                ) {
                    hashTagCatList["POPULAR"]?.add(model)
                }
            }
        }
    }

    fun init() {
        val recyclerView = view?.findViewById<RecyclerView>(R.id.hashTagsList)!!
        recyclerView.layoutManager = LinearLayoutManager(context)
        view?.findViewById<EmptyRecyclerView>(R.id.hashTagsList)!!.addItemDecoration(
            SimpleDividerItemDecoration(context)
        )
        view?.findViewById<EmptyRecyclerView>(R.id.hashTagsList)!!
            .setEmptyView(view?.findViewById<RelativeLayout>(R.id.emptyLayout))
        setEmptyView(false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Missing arguments fall back to empty ids; projectId stays null when absent, which
        // selects the Cache maps instead of the parent activity's team map.
        hashtagCategoryID = requireArguments().getString("hashtagID", "")
        filterId = requireArguments().getString("filterID", "")
        projectId = requireArguments().getString("projectId")

        (if (projectId != null) getParentActivity().tempTeamFilterSelectedHashmap[filterId] else Cache.selectedFilterHashMap[filterId] as ArrayList<String>?)?.let {
            // Starts selectedHashtags from the selection stored for this filter, taken from the
            // team map when a project id is set and from Cache otherwise.
            selectedHashtags.addAll(
                it
            )
        }

        val swipeRefreshLayout = view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, context)
        // A pull refresh clears the query and requests the category from offset 0; isReqSend is
        // set, so load-more cannot send another request until the reply reaches setListData.
        swipeRefreshLayout!!.setOnRefreshListener {
            isReqSend = true
            view?.findViewById<EditText>(R.id.filter_edit_text)!!.setText("")
            RequestUtility.getHashTagCategories(
                activity as BaseActivity,
                hashtagCategoryID,
                0
            )
        }

        // The layout manager and empty view must be set before setListData can put the adapter on
        // the list.
        init()

        setListData()
        initSearchBox()
        // Starts with an empty query and wires up the debounced search.
        updateFilterUI("")
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.hashtags_categories_details_layout, container, false)
    }

    fun sendRequest() {
        // isReqSend blocks a second request until setListData(fromReq = true) clears it. The
        // offset is the cached row count, without the synthetic "all" row, so 50 rows ask from 50.
        if (!isReqSend) {
            RequestUtility.getHashTagCategories(activity as BaseActivity, hashtagCategoryID, hashTagCatList[hashtagCategoryID]?.size ?: 0)
            isReqSend = true
        }
    }

    /**
     * Picks the empty text: a no-results message while searching, a super-hashtag message for the
     * SUPER category in any letter case, and the no-hashtags-followed message otherwise.
     */
    internal fun setEmptyView(isSearch: Boolean) {
        if (isSearch) {
            view?.findViewById<TextView>(R.id.emptyText)!!.text =
                String.format(getString(R.string.str_format_no_available), getString(R.string.str_search_results))
        } else if (hashtagCategoryID.equals(
                "SUPER",
                ignoreCase = true
            )
        ) {
            view?.findViewById<TextView>(R.id.emptyText)!!
                .text = String.format(getString(R.string.str_format_no_available), getString(R.string.str_superhashtag))
        } else {
            view?.findViewById<TextView>(R.id.emptyText)!!.setText(R.string.no_hashtags_followed)
        }
    }

    /**
     * Writes the selection back under filterId, into the parent's team map when projectId is set
     * and into Cache.selectedFilterHashMap otherwise; an empty selection removes the key instead
     * of storing an empty list.
     */
    fun setSelectedFilterCache() {

        if (projectId != null) {


            if (selectedHashtags.size > 0) {
                for (hashTag in selectedHashtags) {
                    getParentActivity().tempTeamFilterSelectedHashmap[filterId] =
                        selectedHashtags
                }
            } else {
                if (getParentActivity().tempTeamFilterSelectedHashmap.containsKey(filterId))
                {
                    getParentActivity().tempTeamFilterSelectedHashmap.remove(filterId)
                }
            }

        } else {
            if (selectedHashtags.size > 0) {
                for (hashTag in selectedHashtags) {
                    Cache.selectedFilterHashMap[filterId] = selectedHashtags
                }
            } else {
                if (Cache.selectedFilterHashMap.containsKey(filterId)) {
                    Cache.selectedFilterHashMap.remove(filterId)
                }
            }
        }
    }

    /**
     * Replaces the adapter's filtered rows with Cache.searchHashtagList; this does nothing until
     * buildList has made an adapter.
     */
    fun setSelectedFilteredList() {
        adapter?.setFilteredList(Cache.searchHashtagList as ArrayList<HashtagModel>)
    }

    @SuppressLint("ClickableViewAccessibility")
    fun updateFilterUI(text: String) {
        if (view?.findViewById<EditText>(R.id.filter_edit_text) == null)
            initSearchBox()
        view?.findViewById<EditText>(R.id.filter_edit_text)!!.setText(text)
        updateFilterCursorVisibility(false)

        // Returning false leaves the touch to the EditText's own handling after the cursor is
        // enabled.
        view?.findViewById<EditText>(R.id.filter_edit_text)!!.setOnTouchListener { _, event ->
            updateFilterCursorVisibility(true)

            false
        }

        /*search box handling */
        EditTextDebounce(view?.findViewById<EditText>(R.id.filter_edit_text)!!, object : CallBack {
            override fun search(searchKey: String) {

                try {
                    if (mediaHashtagAdapter != null) {
                        // Filters on the key after trimming spaces and control characters from
                        // both ends.
                        mediaHashtagAdapter!!.filter!!.filter(
                            searchKey.trim { it <= ' ' })

                        // The footer follows the same rule as buildList: a full page, no query and
                        // isGotZero false. Only the shown case is posted with a redraw; the hidden
                        // case just sets the flag.
                        if (listData.size >= 50 && searchKey.isEmpty() && !isGotZero) {
                            activity!!.runOnUiThread(object : Runnable {
                                override fun run() {
                                    mediaHashtagAdapter!!.isFooter =
                                        true
                                    mediaHashtagAdapter!!.notifyDataSetChanged()
                                }
                            })

                        } else {
                            mediaHashtagAdapter!!.isFooter =
                                listData.size >= 50 && searchKey.isEmpty() && !isGotZero
                        }
                        // A key made only of spaces counts as no search when choosing the empty
                        // text.
                        if (searchKey.trim().isEmpty()) setEmptyView(
                            false
                        ) else setEmptyView(true)
                    }
                } catch (e: Exception) {
                    // A failure while filtering is printed and not rethrown.
                    e.printStackTrace()
                }
            }
        }).init()

    }


    fun setListData(fromReq : Boolean = false) {
        // Only a reply from a request clears isReqSend, which lets sendRequest work again.
        if (fromReq) isReqSend = false
        listData.clear()
        if (hashTagCatList[hashtagCategoryID] != null) {
            listData.addAll(hashTagCatList[hashtagCategoryID]!!)

            // For SUPER with rows, a synthetic ALL_SUPER_TAG row goes first: 50 cached rows become
            // 51 listed, while sendRequest still pages from offset 50.
            if (hashtagCategoryID == "SUPER" && listData.isNotEmpty()) {
                listData.add(
                    0,
                    HashtagModel(
                        "ALL_SUPER_TAG",
                        getString(R.string.str_all_hashtags),
                        "D4D4D4",
                        "",
                        false,
                        false,
                        false
                    )
                )
            }
        }
        view?.findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)!!.isRefreshing = false

        // An empty list asks the server once; an empty reply (fromReq) builds the empty list
        // instead of asking again, so there is no request loop.
        if (listData.isEmpty() && !fromReq) {
            show(view?.findViewById<RelativeLayout>(R.id.progressBar)!!)
            sendRequest()
        } else {
            hide(view?.findViewById<RelativeLayout>(R.id.progressBar)!!)
            buildList()
        }
    }

    companion object {
        const val TAG = "MediaHashtagsFragment"
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
