/*
 * Shows the items of the selected library category in a searchable list and pages in more from the
 * server. setDataList copies the selected category's itemList into dataList, then either shows the
 * progress bar and requests the first load, or builds or refreshes the adapter. Reaching the list
 * footer calls onLoadMore, which sends a paging request only while isReqSend is false.
 * Swipe-to-refresh and the empty-list path call sendRequest instead. Typing in the quick-find box
 * is passed through EditTextDebounce, then to the adapter's filter.
 */
package com.ms.engage.ui.library.fragment

import android.annotation.SuppressLint
import android.content.Intent
import android.net.Uri
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.view.MotionEvent
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.R
import com.ms.engage.communication.TextBuilderUtils
import com.ms.engage.model.LibraryItemModel
import com.ms.engage.ui.CallBack
import com.ms.engage.ui.EditTextDebounce
import com.ms.engage.ui.library.fragment.adapter.LibraryItemAdapter
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.LinkifyWithMangoApps
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener

class LibraryItemListFragment: BaseLibraryFragment(), View.OnClickListener, OnLoadMoreListener {

    companion object {

        const val TAG = "LibraryCategoryListFragment"

        /**
         * Backs instance: the getter creates the fragment on first access and returns that same
         * object on every later call.
         */
        var obj: LibraryItemListFragment? = null

        val instance: LibraryItemListFragment
            get() {
                if (obj == null) {
                    obj = LibraryItemListFragment()
                }
                return obj!!
            }
    }

    var adapter: LibraryItemAdapter? = null
    /**
     * Stops onLoadMore from sending a second page request while one is pending; setDataList sets
     * it to the opposite of isFromReq.
     */
    var isReqSend = false
    /**
     * When true, hides the load-more footer, even with 200 or more items.
     */
    var isGotZero = false
    /**
     * Elements are nullable here, but buildList casts the list to non-null items for the adapter.
     */
    var dataList: ArrayList<LibraryItemModel?>

    init {
        dataList = ArrayList()
    }

    private fun setupFilterHint() {
        requireView().findViewById<View>(R.id.search_box_layout).show()
        requireView().findViewById<EditText>(R.id.filter_edit_text).hint = getString(R.string.quick_find)

        // the leading spaces leave room for the search icon span
        val hintBuilder = StringBuilder().apply {
            append("   ")
        }

        // The span covers only index 0, so the first leading space is drawn as the search icon and
        // the appended hint text follows.
        val sb = SpannableString(
            TextBuilderUtils.appendHint(requireView().findViewById<EditText>(R.id.filter_edit_text), hintBuilder)
        ).apply {
            ContextCompat.getDrawable(requireContext(), R.drawable.search_icon)!!.run {
                // The icon is a square 1.25 times the text size, truncated: with 16px text it is
                // 20 by 20.
                val i = (requireView().findViewById<EditText>(R.id.filter_edit_text).getTextSize() * 1.25).toInt()
                setBounds(0, 0, i, i)
                this@apply.setSpan(
                    ImageSpan(this),
                    0, 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
            }
        }

        requireView().findViewById<EditText>(R.id.filter_edit_text).hint = sb
    }

    /**
     * Cursor and focus are switched together, so the field cannot take focus until the touch
     * listener in updateFilterUI turns them back on.
     */
    private fun updateFilterCursorVisibility(enabled: Boolean) {
        view?.findViewById<EditText>(R.id.filter_edit_text)?.apply {
            isCursorVisible = enabled
            isFocusable = enabled
            isFocusableInTouchMode = enabled
        }
    }

    /**
     * Besides setting the empty text, this shows the search box, clears the filter and hooks
     * swipe-to-refresh to sendRequest.
     */
    override fun updateEmptyView(emptyView: TextView) {
        requireView().findViewById<View>(R.id.search_box_layout).show()
        setupFilterHint()
        updateFilterUI("")

        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).apply {
            setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    sendRequest()
                }
            })
        }

        emptyView.text = String.format(
            getString(R.string.str_format_no_available),
            getString(
                R.string.str_library_items
            )
        )
    }

    override fun buildList() {

        if(adapter == null) {
            adapter = LibraryItemAdapter( dataList as ArrayList<LibraryItemModel>,requireContext(),this
                 ,parentActivity.selectModel!!.isIconPropertyEnable, this).apply {
                // The footer is shown only at 200 or more items with isGotZero false: 200 items
                // shows it, 199 does not.
                isFooter = dataList.size >= 200 && !isGotZero
            }
            requireView().findViewById<EmptyRecyclerView>(R.id.libraryList).setAdapter(adapter)
        } else {
            adapter!!.isFooter = dataList.size >= 200 && !isGotZero
            adapter!!.notifyDataSetChanged()
        }

        // The search box is hidden when the list is empty.
        if (dataList.isEmpty()) {
            requireView().findViewById<View>(R.id.search_box_layout).hide()
        } else {
            requireView().findViewById<View>(R.id.search_box_layout).show()
        }
    }

    override fun onClick(v: View?) {
        // Each item view carries its LibraryItemModel as its tag.
        if (v!!.id == R.id.itemContainer) {
            val libraryItemModel = v.tag as LibraryItemModel
            val intent = Intent(Intent.ACTION_VIEW, Uri.parse(libraryItemModel.mLink))
            // isActivityPerformed is set only when handleLinkifyText reports that the link was
            // handled.
            if(LinkifyWithMangoApps(parentActivity, intent).handleLinkifyText()) {
                parentActivity.isActivityPerformed = true
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clearing the adapter makes the next buildList create a new one and attach it to the
        // current RecyclerView.
        adapter = null
    }

    override fun onLoadMore() {
        if(!isReqSend) {
            isReqSend = true
            // Passing false marks this as a paging request; sendRequest passes true.
            RequestUtility.getLibraryItemsList(parentActivity,parentActivity.selectModel!!.id,
                parentActivity.selectCategory, false)
        }
    }

    override fun sendRequest() {
        RequestUtility.getLibraryItemsList(parentActivity,parentActivity.selectModel!!.id,
            parentActivity.selectCategory, true)
    }

    override fun onDestroyView() {
        super.onDestroyView()
        adapter = null
    }

    @SuppressLint("ClickableViewAccessibility")
    public fun updateFilterUI(text: String) {
        // setupFilterHint calls requireView, so this path still needs a created view.
        if (view?.findViewById<EditText>(R.id.filter_edit_text) == null) {
            setupFilterHint()
        }

        requireView().findViewById<EditText>(R.id.filter_edit_text).apply {
            setText(text)
            updateFilterCursorVisibility(false)

            // Returning false lets the EditText handle the touch as usual after the cursor is
            // enabled.
            setOnTouchListener(object : View.OnTouchListener {
                override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                    updateFilterCursorVisibility(true)
                    return false // Allow the event to continue processing
                }
            })

            // Each call creates a new EditTextDebounce on this field. Search keys are trimmed of
            // characters up to a space, and filter errors are only printed.
            EditTextDebounce(this, object : CallBack {
                override fun search(searchKey: String) {
                    try {
                        if (adapter != null) {
                            adapter!!.getFilter()!!.filter(searchKey.trim { it <= ' ' })
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }).init()
        }
    }

    override fun setDataList(isFromReq: Boolean) {
        dataList.clear()
        dataList.addAll(parentActivity.selectCategory!!.itemList)
        // Data that came from a request clears the flag so paging can resume, but a local reload
        // keeps onLoadMore blocked.
        isReqSend = !isFromReq
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setRefreshing(false)
        // An empty list is fetched only when it did not come from a request, so an empty server
        // reply builds the empty state instead of requesting again.
        if(dataList.isEmpty() && !isFromReq) {
            requireView().findViewById<RelativeLayout>(R.id.progressBar).show()
            sendRequest()
        } else {
            requireView().findViewById<RelativeLayout>(R.id.progressBar).hide()
            buildList()
        }
    }

    override fun getEmptyText(): String {
        return ""
    }

}
