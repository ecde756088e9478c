/*
 * Shows recommended learning courses for the skills the user picks. A tap on the skill card opens
 * the skill picker with SKILL_REQ, and an OK result redraws the skill chips from the cache and
 * calls setListData. setListData reads Cache.recommandedCourse: it requests the list once through
 * sendRequest when the list is empty, and otherwise builds a fresh LMSAdapter. The requestSend
 * flag allows only one request in flight until setListData(true) clears it. The adapter lives in
 * the companion object, so every instance shares it, and onDestroyView drops it.
 */
package com.ms.engage.ui.learns.fragments

import android.app.Activity
import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.cardview.widget.CardView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.chip.Chip
import com.google.android.material.chip.ChipGroup
import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.model.LearnSectionModel
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.ColleagueProfileView
import com.ms.engage.ui.learns.SelectLearnSkillActivity
import com.ms.engage.ui.learns.adapters.LMSAdapter
import com.ms.engage.ui.learns.adapters.OnViewAllCourse
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.recycler.EmptyRecyclerView
import ms.imfusion.comm.ICacheModifiedListener

class MyGoalFragment : Fragment(){
    /**
     * True from sendRequest until a setListData(true) call, so repeated refreshes or empty-cache
     * reads send no second request.
     */
    private var requestSend = false

    var listData = ArrayList<LearnSectionModel>()

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // Every view lookup goes through requireView, so this setup only works after onCreateView
        // has returned the layout.
        requireView().findViewById<CardView>(R.id.select_skill_list).setOnClickListener { v: View? ->
            val intent = Intent(context!!, SelectLearnSkillActivity::class.java)
            (activity as BaseActivity).isActivityPerformed = true
            startActivityForResult(intent,
                SKILL_REQ
            )
        }
        requireView().findViewById<EmptyRecyclerView>(R.id.listView).layoutManager =
            LinearLayoutManager(context!!)

        requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView)
            .setOnRefreshListener { sendRequest() }
        UiUtility.setSwipeRefreshLayoutColor(
            requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView),
            context
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == SKILL_REQ && resultCode == Activity.RESULT_OK) {
            // The chips are rebuilt from scratch each time, so the group shows only the latest
            // selection and ends up empty when the selection is empty.
            requireView().findViewById<ChipGroup>(R.id.chipGroupParent).removeAllViews()
            for (tag in Cache.selectedSkillLearnList as ArrayList<String>) {
                val chip = LayoutInflater.from(requireContext()).inflate(R.layout.skill_chip, null,false) as Chip
                chip.text = tag
                requireView().findViewById<ChipGroup>(R.id.chipGroupParent).addView(chip)
                chip.setChipBackgroundColorResource(R.color.white)
                chip.setChipStrokeColorResource(R.color.black)
                chip.chipStrokeWidth = 1f
                chip.setTextColor(Color.BLACK)
            }
            // Passing false lets an empty course cache start a new request instead of showing an
            // empty list.
            setListData(false)
        } else {
            // Other request codes get the default handling.
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        return inflater.inflate(R.layout.goal_fragment, container, false)
    }

    fun sendRequest() {
        if (!requestSend) {
            // The spinner stays on until setListData turns it off.
            requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView)!!.isRefreshing = true
            // The host activity receives the response and must implement ICacheModifiedListener,
            // or the cast throws.
            RequestUtility.getRecommendedLearning(activity as ICacheModifiedListener)
            requestSend = true
        }
    }

    fun setListData(fromReq: Boolean) {
        // A true value means the response has arrived, so the in-flight guard is released.
        if (fromReq) {
            requestSend = false
        }
        if (view != null) {
            listData.clear()
            if (view != null) requireView().findViewById<SwipeRefreshLayout>(R.id.mSwipeView)!!.isRefreshing = false
            // After a response (fromReq true), an empty cache is shown as an empty list and not
            // requested again, so no request loop can start.
            if (Cache.recommandedCourse.isEmpty() && !fromReq) {
                sendRequest()
            } else {
                listData.addAll(Cache.recommandedCourse as Collection<LearnSectionModel>)
                var viewAllCourse: OnViewAllCourse? = null
                // The view-all callback is the activity when it implements OnViewAllCourse. Inside
                // a ColleagueProfileView it is the fragment tagged "ColleagueLearnFragment". If
                // neither applies, it stays null.
                if (activity is OnViewAllCourse) viewAllCourse = activity as OnViewAllCourse? else if (activity is ColleagueProfileView) {
                    val fm = (activity as ColleagueProfileView).supportFragmentManager
                    val f = fm.findFragmentByTag("ColleagueLearnFragment")
                    if (f != null && f is OnViewAllCourse) viewAllCourse = f
                }
                // Each fill makes a new adapter, which replaces any earlier one in the shared
                // companion field.
                adapter = LMSAdapter(listData, requireContext(), viewAllCourse)
                requireView().findViewById<EmptyRecyclerView>(R.id.listView).adapter = adapter
            }
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Clearing the shared adapter releases its list and context once the view is gone.
        adapter = null
    }

    companion object {
        private var instance: MyGoalFragment? = null
        private var adapter: LMSAdapter? = null
        const val SKILL_REQ = 8585
        /**
         * Creates one fragment on the first call and returns that same fragment on every later
         * call.
         */
        fun getInstance(): MyGoalFragment {
            if (instance == null) {
                instance = MyGoalFragment()
            }
            return instance!!
        }
    }
}
