/*
 * Shows one kind of team list (projects, groups or departments, depending on the host activity) in
 * a recycler view with pull-to-refresh, search and a load-more footer. Subclasses fill the shared
 * `teamData` vector through `setListData`, and search replies arrive through `setSearchData`;
 * `buildListView` then creates or updates the `ProjectRecyclerViewAdapter` over that vector. The
 * lifecycle sets things up in order: `onCreate` binds `parentActivity`, `onCreateView` sets the
 * weak `instance` and inflates the layout, `onActivityCreated` wires the views, and `onResume`
 * loads data and clears the filter box. The parent's filter text decides whether search replies
 * are accepted, whether the footer shows and whether refresh is enabled. Row taps open a details
 * screen, and results from the screens it starts return through `onActivityResult`.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast

import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.Cache.Project
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Vector

abstract class BaseTeamFragment : Fragment(),
    SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener,
    View.OnClickListener {
    /**
     * The adapter is constructed with this `Vector` and later given it again through `setData`;
     * `setSearchData` refills it in place instead of replacing it.
     */
    var teamData: Vector<Project?> = Vector<Project?>()

    var projectAdapter: ProjectRecyclerViewAdapter? = null

    var isReqSend: Boolean = false
    var isNewServer: Boolean = false

    lateinit var parentActivity: TeamBaseView
    lateinit var instance: WeakReference<BaseTeamFragment>
    /**
     * Reset to false by `onRefresh` and by clearing the search; while true, `buildListView` hides
     * the footer and constructs the adapter with false as its last argument.
     */
    var isGotEmpty = false


    /**
     * Needs a non-null `projectAdapter`, which `buildListView` creates before calling this.
     * `hasMoreData` turns true at 1000 entries: 999 gives false, 1000 gives true. Only the three
     * All* subclasses enable server search. An empty "all" cache yields an empty search list, even
     * if the user's sorted list has entries.
     */
    private fun updateServerSearch() {
        val hasMoreData = teamData.size >= 1000
        val isEnabled =
            this is AllGroupFragment || this is AllProjectFragment || this is AllDepartmentFragment
        val searchList: ArrayList<Project> = when (parentActivity) {
            is ProjectListViewKt -> {
                if (MATeamsCache.allProjects.isEmpty()) {
                    ArrayList()
                } else {
                    val projectList = MATeamsCache.getAllProjectsWithPinned()
                    val mySortedProjects = MATeamsCache.getMySortedProject()
                    addMissingProjects(projectList, mySortedProjects)
                }
            }

            is GroupListViewKt -> {
                if (MATeamsCache.allGroup.isEmpty()) {
                    ArrayList()
                } else {
                    addMissingProjects(MATeamsCache.getAllGroupsWithPinned(), MATeamsCache.getMySortedGroup())
                }
            }

            else -> {
                if (MATeamsCache.allDepartment.isEmpty()) {
                    ArrayList()
                } else {
                    addMissingProjects(
                        MATeamsCache.getAllDepartments(),
                        MATeamsCache.getMySortedDepartment()
                    )
                }
            }
        }
        projectAdapter!!.setServerSearch(hasMoreData, isEnabled, searchList)

    }

    /**
     * Returns a copy of `source` followed by each entry of `existingList` whose id is absent from
     * `source`; source ids [1,2] with existing ids [2,3] give [1,2,3]. Repeats inside
     * `existingList` are kept, and `existingList` must be non-null.
     */
    private fun addMissingProjects(
        source: Vector<Project>,
        existingList: Vector<Project>?
    ): ArrayList<Project> {
        val list = ArrayList(source)
        existingList!!.forEach { model ->
            // Only add if it doesn't already exist in the source list
            if (source.none { it.id == model.id }) {
                list.add(model)
            }
        }
        return list
    }

    public fun setSearchData(obj: String) {

        // discarding the search data if this is not updated one
        val filterEdtText = parentActivity.findViewById<EditText>(R.id.filter_edit_text)
        if (obj != filterEdtText.getText().toString()) {
            return
        }
        // The list is replaced in place by the cached search results before deciding whether to
        // rebuild.
        teamData.clear()
        teamData.addAll(MATeamsCache.searchProjectsList as Collection<Project?>)

        // If the results are empty while the adapter still shows rows, no rebuild happens, so the
        // adapter keeps showing its old rows although `teamData` is now empty.
        if (teamData.isEmpty() && projectAdapter?.getItemCount() != 0) {
            return
        }
        buildListView()
    }

    /**
     * A team present in `MATeamsCache` opens with a request code, 101 when the parent holds
     * `tempImportedDocPath` and 40 otherwise, so `onActivityResult` can react. Otherwise guests
     * get a not-authorized message, while other users open it without a result. For them the
     * search-cache copy is used when present, and "join" carries the private flag if they are not
     * a member.
     */
    fun onItemClick(position: Int) {
        var model = projectAdapter!!.getItem(position)
        if (model != null) {
            if (MATeamsCache.getProject(model.id) != null) {
                val appInfo = Intent(parentActivity, ProjectDetailsView::class.java)
                appInfo.putExtra("projectId", model.id)
                parentActivity.isActivityPerformed = true
                if (parentActivity.tempImportedDocPath != null) {
                    startActivityForResult(appInfo, 101)
                } else {
                    startActivityForResult(appInfo, 40)
                }
            } else {
                val isGuestUser = Engage.isGuestUser
                if (isGuestUser) {
                    MAToast.makeText(
                        context,
                        getString(R.string.not_authorized),
                        Toast.LENGTH_SHORT
                    )
                } else if (!isGuestUser) {
                    // if not should get it from search cache
                    if (MATeamsCache.searchProjectsList.getElement(model.id) != null) {
                        model =
                            MATeamsCache.searchProjectsList.getElement(model.id) as Project
                    }
                    val appInfo = Intent(context, ProjectDetailsView::class.java)
                    appInfo.putExtra("projectId", model.id)
                    parentActivity.isActivityPerformed = true
                    if (!model.isMyGroup) {
                        appInfo.putExtra("join", model.isPrivate)
                    }
                    startActivity(appInfo)
                } else {
                    MAToast.makeText(
                        context,
                        getString(R.string.not_authorized),
                        Toast.LENGTH_SHORT
                    )
                }
            }
            // After navigation, a non-empty search cache that contains the tapped team is copied
            // into `Cache.searchTeams`.
            if (MATeamsCache.searchProjectsList.getElement(model.id) != null) {
                if (!MATeamsCache.searchProjectsList.isEmpty()) {
                    Cache.searchTeams = MATeamsCache.searchProjectsList
                }
            }
        }
    }

    override fun onClick(v: View?) {
        // Rows carry their adapter position as the view tag, cast here to `Int`; `v` must be
        // non-null.
        if (v!!.id == R.id.project_main_layout) onItemClick(v.getTag() as Int)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parentActivity = activity as TeamBaseView
        isNewServer = Utility.isServerVersion13_1(context)
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        // `buildListView` hands this weak reference to the adapter as list owner and click target,
        // so it must not run before `onCreateView`.
        instance = WeakReference(this)
        parentActivity = activity as TeamBaseView
        // Inflated with a null parent, so no container layout params are applied; the lint warning
        // for this is suppressed above.
        return inflater.inflate(R.layout.team_list, null)
    }

    override fun onRefresh() {
        // Clears `isGotEmpty` before the subclass request, so the footer can appear again for the
        // reloaded list.
        isGotEmpty = false
        sendRequest()
    }

    /**
     * Views exist only now, so swipe colours, decoration, the empty view for `teamList` and the
     * refresh listener are attached here. The large progress layout is made visible before the
     * subclass sets the empty text.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Set the color scheme of the SwipeRefreshLayout
        UiUtility.setSwipeRefreshLayoutColor(
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout),
            context
        )

        UiUtility.setRecyclerDecoration(
            requireView().findViewById<EmptyRecyclerView>(R.id.teamList),
            R.id.emptyView,
            activity,
            null
        )
        requireView().findViewById<EmptyRecyclerView>(R.id.teamList)
            .setEmptyView(requireView().findViewById<TextView>(R.id.emptyView))


        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setOnRefreshListener(this)

        val ll = requireView().findViewById<LinearLayout>(R.id.progressLarge)
        ll.visibility = View.VISIBLE
        updateEmptyViewText()
    }

    abstract fun updateEmptyViewText()

    override fun onResume() {
        super.onResume()
        parentActivity = activity as TeamBaseView
        // Each resume reloads from the subclass and then empties the parent's filter box, so the
        // list comes back unfiltered.
        setListData()
        parentActivity.findViewById<EditText>(R.id.filter_edit_text).setText("")
    }

    /**
     * Every call in this class passes no argument, so `showList` is false in each of them.
     */
    abstract fun setListData(showList: Boolean = false)

    fun buildListView() {
        // The first call builds and configures the adapter: its footer shows only when the list
        // holds 1000 or more entries, and server search is set before the adapter is attached.
        // Later calls reuse it and push `teamData` again.
        if (projectAdapter == null) {
            projectAdapter = ProjectRecyclerViewAdapter(
                context, teamData,
                requireView().findViewById(R.id.teamList),
                instance.get(), !isGotEmpty
            )
            if (teamData.size < 1000) projectAdapter!!.setFooter(false)
            else projectAdapter!!.setFooter(true)
            projectAdapter!!.setTeamType(Utility.getTeamType(parentActivity.whichTeam))
            projectAdapter!!.setCacheModifiedListener(parentActivity)
            projectAdapter!!.setItemClick(instance.get())
            updateServerSearch()
            requireView().findViewById<EmptyRecyclerView>(R.id.teamList)
                .setAdapter(projectAdapter)
        } else {
            projectAdapter!!.setTeamType(Utility.getTeamType(parentActivity.whichTeam))
            projectAdapter!!.setCacheModifiedListener(parentActivity)
            projectAdapter!!.setData(teamData)
            val edtText =
                parentActivity.findViewById<EditText>(R.id.filter_edit_text)
            // With an empty filter, the footer shows only when `isGotEmpty` is false and the list
            // is non-empty; any filter text hides it.
            if (edtText.getText().length == 0) {
                if (!isGotEmpty && !teamData.isEmpty()) projectAdapter!!.setFooter(true)
                else projectAdapter!!.setFooter(false)
            } else {
                projectAdapter!!.setFooter(false)
            }
            updateServerSearch();
            projectAdapter!!.notifyDataSetChanged()
        }
        // An empty list expands the parent's tab layout, and pull-to-refresh stays enabled only
        // while the filter box is empty.
        if (teamData.isEmpty()) parentActivity.expandTabLayout()
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
            .setEnabled(parentActivity.findViewById<EditText>(R.id.filter_edit_text)
                .getText()
                .length == 0)
    }

    /**
     * Perform the searching query.
     *
     * @param searchKey String to be searched.
     */
    fun search(searchKey: String) {
        // Does nothing until the adapter exists. A key of only spaces passes the length check and
        // is trimmed to an empty filter string. An empty key instead resets `isGotEmpty` and
        // reloads the full list.
        if (projectAdapter != null) {
            if (searchKey.length != 0) {
                val filter = projectAdapter!!.filter
                filter.filter(searchKey.trim { it <= ' ' })
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                    .setEnabled(false)
            } else {
                isGotEmpty = false
                setListData()
                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                    .setEnabled(true)
            }
        }
    }

    /**
     * Called by `onRefresh`, including category changes handled in `onActivityResult`, to fetch
     * data for the current state.
     */
    abstract fun sendRequest()

    @SuppressLint("LogConditional")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        Log.d("baseTeam", "onActivityResult():: resultCode - $resultCode , requestCode: $requestCode")
        when (requestCode) {
            // Result of a category pick. A missing extras bundle counts as category "0". The
            // previous filter id is read before the new one is stored, so the two can be compared.
            8 -> {
                // RESULT_CANCELED leaves the filter unchanged.
                if (Activity.RESULT_CANCELED != resultCode) {
                    val b = data?.extras
                    val categoryId: String? = if (b != null) b.getString("SELECTED_PROJECT_CATEGORY_ID") else "0"
                    try {
                        val filterCatId = parentActivity.filterCatID
                        parentActivity.setFilterCatId(categoryId)
                        // Same category or "0": an empty list is fetched again, and otherwise the
                        // local data is reloaded.
                        if ((categoryId == "0") || filterCatId == categoryId) {
                            if (teamData.size == 0) {
                                onRefresh()
                            } else setListData()
                        } else {
                            // A different category shows the refresh spinner and clears
                            // `allFilteredProjects` before new data is requested.
                            val swiperefresh =
                                requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
                            swiperefresh.setRefreshing(true)
                            MATeamsCache.allFilteredProjects.clear()
                            if (categoryId != "0") {
                                onRefresh()
                            } else {
                                setListData()
                            }
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
            }

            // Code 40 comes from details screens opened by `onItemClick`; like 433 below, it just
            // reloads the list.
            40 -> setListData()
            // A details screen opened with 101 that returns 102 makes the parent activity also
            // return 102 and finish.
            101 -> if (resultCode == 102) {
                parentActivity.setResult(102)
                parentActivity.isActivityPerformed = true
                parentActivity.finish()
            }

            433 -> setListData()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    abstract override fun onLoadMore()
}
