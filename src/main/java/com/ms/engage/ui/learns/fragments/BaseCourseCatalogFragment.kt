/*
 * Base for catalog screens that list course models in a recycler view with a debounced search box,
 * pull-to-refresh and a load-more hook. Subclasses implement sendRequest, setListData and
 * loadMoreData. The base calls setListData once the view exists, and again on resume while no
 * request is pending. Subclasses fill listData and call buildList, which creates the adapter on
 * the first call and afterwards passes it the new list. Text typed in the filter box is debounced
 * and then filters the adapter against the full listData.
 */
package com.ms.engage.ui.learns.fragments

import com.ms.engage.model.LearnModel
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
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.R
import com.ms.engage.communication.TextBuilderUtils
import com.ms.engage.model.CourseCategoryModel
import com.ms.engage.ui.CallBack
import com.ms.engage.ui.EditTextDebounce
import com.ms.engage.ui.learns.LMSActivity
import com.ms.engage.ui.learns.adapters.CourseCatalogAdapter
import com.ms.engage.utils.Constants
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener

abstract class BaseCourseCatalogFragment : Fragment(), SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {

    /**
     * Typed as Any, but it is cast to ArrayList<LearnModel> whenever it goes to the adapter, so it
     * should hold only LearnModel items.
     */
    var listData = ArrayList<Any>()
    /**
     * When true, buildList hides the footer on updates after the first; onRefresh resets it to
     * false.
     */
    var isGotZero = false
    protected var parentActivity: LMSActivity? = null
    /**
     * Subclasses get false from the base callers and may pass true when the data has just come
     * back from a request.
     */
    abstract fun setListData(fromReq: Boolean = false)

    abstract fun loadMoreData()

    // Prefixes the search hint with a search icon
    private fun setupSearchBox() {
        show(requireView().findViewById(R.id.search_box_layout))
        requireView().findViewById<EditText>(R.id.filter_edit_text).hint = getString(R.string.quick_find)
        // The leading blank gives character 0 to the image span, which replaces it with the icon.
        // The icon is sized at 1.25 times the text size, so 16px text gives a 20px square.
        val sb = StringBuilder("   ")
        val ssb = SpannableString(TextBuilderUtils.appendHint(requireView().findViewById<EditText>(R.id.filter_edit_text), sb))
        val searchIconDrawable = ContextCompat.getDrawable(requireContext(), R.drawable.search_icon)
        val textSize = (requireView().findViewById<EditText>(R.id.filter_edit_text).textSize * 1.25).toInt()
        searchIconDrawable!!.setBounds(0, 0, textSize, textSize)
        ssb.setSpan(ImageSpan(searchIconDrawable, ImageSpan.ALIGN_BASELINE), 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)
        requireView().findViewById<EditText>(R.id.filter_edit_text).hint = ssb
    }

    var courseCatalogAdapter: CourseCatalogAdapter? = null

    var categoryId: String? = null

    var courseCategoryModel: CourseCategoryModel? = null
    /**
     * Subclasses set this when they send a request; while it is true, onResume does not reload the
     * list.
     */
    var isRequestSend = false
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.base_course_catalog_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        categoryId = arguments?.getString("categoryId")

        // Null when the argument is missing or the id is not in the cache.
        courseCategoryModel = Cache.courseCategoriesMaster[categoryId] as CourseCategoryModel?

        UiUtility.setSwipeRefreshLayoutColor(
            requireView().findViewById(R.id.mSwipeView),
            requireContext()
        )
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).setOnRefreshListener(this)
        requireView().findViewById<EmptyRecyclerView>(R.id.learnList).layoutManager = LinearLayoutManager(context)
        requireView().findViewById<EmptyRecyclerView>(R.id.learnList).setEmptyView(requireView().findViewById<RelativeLayout>(R.id.emptyView))
        requireView().findViewById<TextView>(R.id.emptyText).text = String.format(getString(R.string.str_format_no_available), ConfigurationCache.lmsCourseLabelPlural)
        setListData()
        setupSearchBox()
        updateFilterUI("")
    }

    fun buildList() {
        if (courseCatalogAdapter == null) {
            courseCatalogAdapter = CourseCatalogAdapter(listData as ArrayList<LearnModel>, requireContext(), this)
            courseCatalogAdapter!!.fromCategory = !categoryId.isNullOrEmpty()
            // On the first build, the footer is switched off for lists under 500 items; otherwise
            // the adapter's own setting stands.
            if (listData.size < 500) courseCatalogAdapter!!.isFooter = false
            requireView().findViewById<EmptyRecyclerView>(R.id.learnList).adapter = courseCatalogAdapter
        } else {
            // On later builds, the footer shows unless a subclass has set isGotZero.
            courseCatalogAdapter!!.isFooter = !isGotZero
            courseCatalogAdapter!!.setListData(listData as ArrayList<LearnModel>)
        }
        // An empty list hides the search box, since there is nothing to filter.
        if (listData.isEmpty()) {
            hide(requireView().findViewById(R.id.search_box_layout))
        } else {
            show(requireView().findViewById(R.id.search_box_layout))
        }
    }

    override fun onRefresh() {

        // Refresh clears the filter first so the full list shows, then turns the spinner on and
        // resets isGotZero. The subclass's sendRequest decides whether a request actually goes
        // out.
        requireView().findViewById<EditText>(R.id.filter_edit_text).text.clear()
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = true
        isGotZero = false
        sendRequest()
    }

    abstract fun sendRequest()

    override fun onLoadMore() {
        loadMoreData()
    }

    override fun onResume() {
        super.onResume()
        // Clearing the text on resume makes the debounced search run with an empty key, which
        // restores the unfiltered list.
        if (requireView().findViewById<EditText>(R.id.filter_edit_text) != null) {
            requireView().findViewById<EditText>(R.id.filter_edit_text).text.clear()
        }
        if (!isRequestSend) {
            setListData()
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * The cursor and both focus flags change together; they start off and are turned on by the
     * touch listener.
     */
    private fun updateFilterCursorVisibility(visible: Boolean) {
        if (requireView().findViewById<EditText>(R.id.filter_edit_text) != null) {
            requireView().findViewById<EditText>(R.id.filter_edit_text).isCursorVisible = visible
            requireView().findViewById<EditText>(R.id.filter_edit_text).isFocusable = visible
            requireView().findViewById<EditText>(R.id.filter_edit_text).isFocusableInTouchMode = visible
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun updateFilterUI(text: String) {
        if (requireView().findViewById<EditText>(R.id.filter_edit_text) == null) {
            setupSearchBox()
        }
        requireView().findViewById<EditText>(R.id.filter_edit_text).setText(text)
        updateFilterCursorVisibility(false)
        // Filters the adapter as the user types; the footer is shown only for a full, unfiltered list
        val editTextDebounce = EditTextDebounce(requireView().findViewById(R.id.filter_edit_text), object :
            CallBack {
            override fun search(searchKey: String) {
                try {
                    if (courseCatalogAdapter != null) {
                        // The adapter's source is reset to the full listData before each filter,
                        // so a new key filters the whole list rather than the previous result.
                        courseCatalogAdapter!!.datalist = listData as ArrayList<LearnModel>
                        courseCatalogAdapter!!.getFilter()!!.filter(searchKey.trim())
                        // The footer is shown only when the list reaches
                        // Constants.LOCATION_LIMIT_SIZE and the key is empty. In that case it is
                        // set on the UI thread with a full refresh; otherwise the flag is cleared
                        // without notifying the adapter.
                        val is30 = listData.size >= Constants.LOCATION_LIMIT_SIZE && searchKey.isEmpty()
                        if (is30) {
                            activity!!.runOnUiThread {
                                courseCatalogAdapter!!.isFooter = true
                                courseCatalogAdapter!!.notifyDataSetChanged()
                            }
                        } else {
                            courseCatalogAdapter!!.isFooter = is30
                        }
                    }
                } catch (ex: Exception) {
                    // Exceptions are only printed, so a failed filter leaves the list as it was.
                    ex.printStackTrace()
                }
            }
        })
        editTextDebounce.init()
        requireView().findViewById<EditText>(R.id.filter_edit_text).setOnTouchListener { v, event ->
            updateFilterCursorVisibility(true)
            // Returning false lets the touch reach the EditText so it still takes focus and places
            // the cursor.
            false
        }
    }
}
