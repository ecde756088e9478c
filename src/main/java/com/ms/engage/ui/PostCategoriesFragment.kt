/*
 * Shows a selectable list of post categories taken from Cache and keeps the user's choices in a
 * local id list until setSelectedCategoryCache writes them back to Cache. onActivityCreated seeds
 * that list from Cache.selectedPostCategory and sets up the recycler and its empty view. onResume
 * then calls setListData, which flattens the cached category tree into listData. If the tree is
 * empty, it shows a progress bar and asks the host activity to fetch categories. The host is
 * expected to call setListData(true) once the response arrives, which re-enables requests and
 * builds the list even when it is still empty.
 */
package com.ms.engage.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.utils.KUtility
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView

class PostCategoriesFragment : Fragment() {

    private var adapter: MediaCategoryAdapter? = null
    /**
     * Shared by reference with the adapter, so setListData refills this same list and buildList
     * only needs notifyDataSetChanged.
     */
    var listData: ArrayList<MediaCategoryModel> = arrayListOf()
    private val selectedCategoryIds: ArrayList<String> = ArrayList()
    /**
     * Stops repeated fetches: set after one request and cleared only by setListData(fromReq =
     * true).
     */
    var isReqSend = false

    var filterName: String? = null
    var filterId: String? = null

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        filterId = requireArguments().getString("filterId")
        filterName = requireArguments().getString("filterName")


        // Seeds the working selection from the cache so earlier choices survive reopening; the
        // list is edited locally until setSelectedCategoryCache runs.
        Cache.selectedPostCategory?.let { selectedPostCategory ->
            selectedCategoryIds.addAll(selectedPostCategory as ArrayList<String>)
        }

        requireView().findViewById<EmptyRecyclerView>(R.id.categoryList).run {
            layoutManager = LinearLayoutManager(this@PostCategoriesFragment.context)
            setPadding(0, UiUtility.dpToPx(this@PostCategoriesFragment.context, 10f), 0, 0)
            setEmptyView(requireView().findViewById<RelativeLayout>(R.id.emptyLayout))
        }
        // The empty-state message is filled with filterName, which may be null if the argument was
        // not supplied.
        requireView().findViewById<TextView>(R.id.emptyText).text = String.format(
            getString(R.string.str_format_no_available),
            filterName
        )




    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.post_category_fragment, container, false)
    }

    override fun onResume() {
        super.onResume()
        setListData()
    }



    fun buildList() {

        if (adapter == null) {
            // The adapter is created once and receives the cached selection list, not
            // selectedCategoryIds, for its initial checked state.
            adapter = MediaCategoryAdapter(
                requireContext(),
                listData,
                Cache.selectedPostCategory as ArrayList<String>,
                object : OnMediaItemClickListener {
                    override fun mediaItemClick(
                        position: Int,
                        model: MediaCategoryModel,
                        isChecked: Boolean
                    ) {
                        categoryItemClick(model, isChecked)
                    }
                })

            requireView().findViewById<EmptyRecyclerView>(R.id.categoryList).adapter = adapter

        } else {
            adapter!!.notifyDataSetChanged()
        }
    }

    fun categoryItemClick(model: MediaCategoryModel, isChecked: Boolean) {
        if (isChecked) {
            // The contains checks keep each category id in the list at most once, whatever the
            // click order.
            if (selectedCategoryIds.contains(model.categoryId)) {
                selectedCategoryIds.remove(model.categoryId)
            }

        } else {
            if (!selectedCategoryIds.contains(model.categoryId)) {
                selectedCategoryIds.add(model.categoryId)
            }


        }

    }

    fun sendRequest() {
        if (view != null && !isReqSend) {
            // The host must be a MediaFilterActivity, or this cast throws.
            RequestUtility.getPostCategories(activity as MediaFilterActivity)
            isReqSend = true
        }

    }

    fun setSelectedCategoryCache() {
        // Replaces the cached selection wholesale, so categories that were deselected drop out
        // instead of piling up.
        Cache.selectedPostCategory.clear()
        Cache.selectedPostCategory.addAll(selectedCategoryIds)
    }

    fun setListData(fromReq: Boolean = false) {
        if (fromReq)
            isReqSend = false

        if (view != null) {
            listData.clear()

            // Each top-level category is added at level 0 and its optionList is handed to
            // KUtility.addChild at level 1, giving one flat list for the recycler.
            Cache.postCategoryModelArraylist?.let { postCategoryModelArraylist ->
                for (postCategoryModel in postCategoryModelArraylist as ArrayList<MediaCategoryModel>) {
                    postCategoryModel.level = 0
                    listData.add(postCategoryModel)
                    KUtility.addChild(listData, postCategoryModel.optionList, 1)
                }
            }


            // fromReq lets an empty server response still build the list so the empty view
            // appears; otherwise an empty cache would show the spinner and request again forever.
            if (listData.isNotEmpty() || fromReq) {
                requireView().findViewById<RelativeLayout>(R.id.progressBar).hide()
                buildList()
            } else {
                requireView().findViewById<RelativeLayout>(R.id.progressBar).show()

                sendRequest()
            }
        }
    }

    companion object {
        const val TAG = "PostCategoriesFragment"
    }
}
