/*
 * Shows course categories from Cache.courseCategoriesHashMap as one flat list. Recommended
 * categories come first, then all categories, each group preceded by a header row with id "-2"
 * that carries the group's count. Servers that are not 14_4 also get a trailing uncategorized row
 * with id "-1". onResume rebuilds the list: with nothing cached it shows the progress bar and
 * requests categories; otherwise it renders the list and may start a background refresh.
 * requestSent stops duplicate requests until setListData(true) reports the response.
 */
package com.ms.engage.ui.learns.fragments

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.CourseCategoryModel
import com.ms.engage.ui.learns.LMSActivity
import com.ms.engage.ui.learns.adapters.CourseCategoryAdapter
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.recycler.EmptyRecyclerView
import ms.imfusion.comm.ICacheModifiedListener

class CourseCategoryFragment : Fragment() {
    /**
     * Created once by buildList over listData itself, and later builds only notify it. listData
     * must therefore be changed in place; assigning a new list would leave the adapter showing the
     * old one.
     */
    private var adapter: CourseCategoryAdapter? = null
    var listData = ArrayList<CourseCategoryModel>()
    private var requestSent = false
    /**
     * Read in onActivityCreated, before onResume first calls setListData. It decides whether the
     * uncategorized row is added and whether the all-categories count includes it.
     */
    private var isServerVersion14_4 = false

    fun buildList() {
        if (adapter == null) {
            adapter = CourseCategoryAdapter(
                requireContext(),
                listData as ArrayList<Any>,
                activity as LMSActivity
            )
            requireView().findViewById<EmptyRecyclerView>(R.id.categoryList)
                .adapter = adapter
        } else adapter!!.notifyDataSetChanged()
    }

    /**
     * Pull-to-refresh turns on the spinner and calls sendRequest, which does nothing while an
     * earlier request is still pending.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        UiUtility.setSwipeRefreshLayoutColor(
            requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView),
            requireContext()
        )
        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView)
            .setOnRefreshListener(SwipeRefreshLayout.OnRefreshListener {
                requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing =
                    true
                sendRequest()
            })

        UiUtility.setRecyclerDecoration(
            requireView().findViewById<EmptyRecyclerView>(
                R.id.categoryList
            ), -1, activity, requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView)!!
        )
        requireView().findViewById<EmptyRecyclerView>(R.id.categoryList)
            .setEmptyView(requireView().findViewById(R.id.emptyView))

        isServerVersion14_4 = Utility.isServerVersion14_4(context)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        return inflater.inflate(R.layout.course_category_fragment, container, false)
    }

    override fun onResume() {
        super.onResume()
        setListData()
    }

    fun sendRequest() {
        if (!requestSent) {
            RequestUtility.getCourseCategories(activity as ICacheModifiedListener)
            requestSent = true
        }
    }

    /**
     * fromReq is true when a category response has arrived. That clears requestSent and stops the
     * empty case from sending another request.
     */
    fun setListData(fromReq: Boolean = false) {
        if (fromReq) requestSent = false
        if (view == null) return

        listData.clear()
        // A missing key yields null, meaning the data has not been loaded; an empty list counts as
        // loaded.
        val recommendedCategories = Cache.courseCategoriesHashMap.get("recommended_categories") as ArrayList<CourseCategoryModel>?
        if (recommendedCategories != null && recommendedCategories.isNotEmpty()) {
            // With 3 recommended categories, a header formatted with "3" is added, followed by the
            // 3 rows, for 4 entries.
            listData.add(
                CourseCategoryModel(
                    "-2",
                    String.format(
                        getString(R.string.str_recommended_categories),
                        recommendedCategories.size.toString()
                    ),
                    "",
                    "",
                    ArrayList()
                )
            )
            listData.addAll(recommendedCategories)
        }

        // With 5 categories on a server that is not 14_4, the header shows 6, then come the 5 rows
        // and the uncategorized row, for 7 entries. On 14_4 the header shows 5 and only the 5 rows
        // follow.
        val allCategories = Cache.courseCategoriesHashMap.get("all_categories") as ArrayList<CourseCategoryModel>?
        if (allCategories != null && allCategories.isNotEmpty()) {
            // the extra entry counts the "uncategorized" item added below
            if (!isServerVersion14_4) listData.add(
                CourseCategoryModel(
                    "-2",
                    String.format(
                        getString(R.string.str_all_categories),
                        (allCategories.size+1).toString()
                    ),
                    "",
                    "",
                    ArrayList()
                )
            )
            else listData.add(
                CourseCategoryModel(
                    "-2",
                    String.format(
                        getString(R.string.str_all_categories),
                        allCategories.size.toString()
                    ),
                    "",
                    "",
                    ArrayList()
                )
            )
            listData.addAll(allCategories)
            if (!isServerVersion14_4) listData.add(
                CourseCategoryModel(
                    "-1", getString(
                        R.string.str_uncategorized
                    ), "", "", ArrayList()
                )
            )
        }

        // The request branch runs only when both keys are absent. Empty lists, or a response that
        // still left nothing cached, go to the else branch, which stops the spinners and lets the
        // empty view show.
        if ((recommendedCategories == null && allCategories == null) && !fromReq) {
            val progressBar: RelativeLayout =
                requireView().findViewById<RelativeLayout>(R.id.progressBar)
            progressBar.show()
            sendRequest()
        } else {
            requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing = false
            requireView().findViewById<RelativeLayout>(R.id.progressBar).hide()

            buildList()
            // After rendering cached data, a refresh is started unless the catalog was already
            // parsed, the screen was opened from a post notification, or there is no network.
            // requestSent keeps this from repeating on every resume while the request is pending.
            if (!Cache.isCatlogParse && !Cache.isFromPostNotification && Utility.isNetworkAvailable(context)) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView).isRefreshing =
                    true
                sendRequest()
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
