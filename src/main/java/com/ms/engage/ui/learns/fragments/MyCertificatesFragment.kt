/*
 * Shows a swipe-to-refresh list of certificates read from Cache, either the viewer's own list or a
 * profile's list, chosen by fragment arguments. onResume calls setListData, which copies the
 * cached list into dataList. If that copy is empty, setListData shows a progress bar and calls
 * sendRequest. Otherwise buildList creates or updates the adapter. isReqSend lets only one request
 * run at a time, and only a later setListData(fromReq = true) clears it. updateFilterUI resets the
 * search text and wires typing, through EditTextDebounce, to CertificateSearchCallBack, which
 * filters the same adapter.
 */
package com.ms.engage.ui.learns.fragments

import com.ms.engage.model.CertificateModel
import android.annotation.SuppressLint
import android.os.Bundle
import android.text.SpannableString
import android.text.Spanned
import android.text.style.ImageSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.ui.EditTextDebounce
import com.ms.engage.ui.learns.adapters.CertificateAdapter
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show

import kotlinx.android.synthetic.main.my_leaning_list.*

import ms.imfusion.comm.ICacheModifiedListener

class MyCertificatesFragment : Fragment() {

    // <editor-fold defaultstate="collapsed" desc="Variables ">
    companion object {
        const val TAG = "MyCertificatesFragment"
    }

    /**
     * Created on the first buildList call; until then CertificateSearchCallBack returns without
     * filtering.
     */
    var certificateAdapter: CertificateAdapter? = null
    /**
     * Refilled from Cache on every setListData call with a view present. The search callback gives
     * it back to the adapter before each filter.
     */
    var dataList = ArrayList<CertificateModel>()
    /**
     * Set when a request goes out. While it is true, sendRequest does nothing.
     */
    var isReqSend: Boolean = false
    /**
     * Chooses which Cache list setListData reads and is passed with every request.
     */
    var fromProfileView: Boolean = false
    var userID: String? = null
    // </editor-fold>


    /**
     * Setup the initial search hint with icon
     */
    private fun setupFilterHint() {
        filter_edit_text.hint = getString(R.string.quick_find)
        // The three leading spaces make room for the icon, which the span below draws over the
        // first space.
        val sb = "   " + filter_edit_text.hint
        val ss = SpannableString(sb)
        val searchIcon = ContextCompat.getDrawable(
            requireContext(),
            R.drawable.search_icon
        )!!
        // The icon is sized to 1.25 times the text size; for example, 40px text gives a 50x50
        // icon.
        searchIcon.setBounds(
            0,
            0,
            (filter_edit_text.textSize * 1.25).toInt(),
            (filter_edit_text.textSize * 1.25).toInt()
        )
        ImageSpan(searchIcon).let {
            ss.setSpan(
                it,
                0,
                1,
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
            )
        }
        filter_edit_text.hint = ss
    }

    /**
     * Toggle EditText cursor visibility
     * @param visible the flag to toggle the cursor
     */
    private fun updateFilterCursorVisibility(visible: Boolean) {
        // Does nothing once the view's EditText is gone.
        filter_edit_text?.let {
            it.isCursorVisible = visible
            it.isFocusable = visible
            it.isFocusableInTouchMode = visible
        }
    }

    /**
     * Both branches turn the footer off; only a later search can turn it back on.
     */
    fun buildList() {
        if (certificateAdapter == null) {
            certificateAdapter = CertificateAdapter(
                dataList, requireContext()
            )
            certificateAdapter!!.isFooter = false
            learnList.adapter = certificateAdapter
        } else {
            certificateAdapter!!.isFooter = false
            certificateAdapter!!.setListData(dataList)
        }
        // An empty list hides the search box, and the RecyclerView's emptyView shows instead.
        if (dataList.isEmpty()) {
            search_box_layout.hide()
        } else {
            search_box_layout.show()
        }
    }

    // <editor-fold defaultstate="collapsed" desc="Overridden Methods ">
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(
            inflater,
            container,
            savedInstanceState
        )
        return inflater.inflate(
            R.layout.my_leaning_list,
            container,
            false
        )
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)

        // userID stays null unless the arguments carry it.
        if (arguments != null) {
            fromProfileView = requireArguments().getBoolean("fromProfileView")
            if (requireArguments().containsKey("userID"))
                userID = requireArguments().getString("userID")

        }
        UiUtility.setSwipeRefreshLayoutColor(
            mSwipeView,
            requireContext()
        )
        mSwipeView.setOnRefreshListener(
            object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // If a request is already pending, sendRequest does nothing and the spinner
                    // stays on until that request's result calls setListData.
                    mSwipeView.isRefreshing = true
                    updateFilterUI("")
                    sendRequest()
                }
            })
        UiUtility.setRecyclerDecoration(
            learnList,
            -1,
            activity,
            mSwipeView!!
        )
        learnList.emptyView = emptyView
        emptyText.setText(R.string.no_certificates_found)
        setupFilterHint()
        updateFilterUI("")
    }

    override fun onResume() {
        super.onResume()
        // Reloads from Cache on each return to the screen, which may start a request.
        setListData()
    }

    fun sendRequest() {
        if (!isReqSend) {
            Log.v(TAG, fromProfileView.toString())
            RequestUtility.getAllCertificates(
                activity as ICacheModifiedListener,
                Cache.selectedCertificateFilter, fromProfileView, userID
            )
            isReqSend = true
        }
    }

    /**
     * fromReq = true marks a call made after a request has finished. It clears the guard and keeps
     * an empty result from starting another request.
     */
    fun setListData(fromReq: Boolean = false) {
        if (fromReq) {
            isReqSend = false
        }
        // Before onCreateView or after the view is destroyed, nothing happens and dataList keeps
        // its old contents.
        view?.let {
            dataList.clear()
            if (fromProfileView) {
                dataList.addAll(Cache.profileCertificateModelArrayList as Collection<CertificateModel>)
            } else {
                dataList.addAll(Cache.certificateModelArrayList as Collection<CertificateModel>)
            }
            // An empty cache on a normal call fetches data. An empty result from a request falls
            // through to buildList, which shows the empty view.
            if (dataList.isEmpty() && !fromReq) {
                progressBar.show()
                sendRequest()
            } else {
                progressBar.hide()
                mSwipeView.isRefreshing = false
                buildList()
                // Forces one background reload while cached data is shown. The flag is cleared
                // only when the network is available, so without a network the reload is tried
                // again on the next call.
                if (Cache.isCertificateRefresh) {
                    if (Utility.isNetworkAvailable(context)) {
                        mSwipeView.isRefreshing = true
                        // Set directly because this path calls RequestUtility itself rather than
                        // sendRequest.
                        isReqSend = true
                        RequestUtility.getAllCertificates(
                            activity as ICacheModifiedListener,
                            Cache.selectedCertificateFilter, fromProfileView, userID
                        )
                        Cache.isCertificateRefresh = false
                    }
                }
            }
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    fun updateFilterUI(text: String) {
        if (filter_edit_text == null)
            setupFilterHint()
        filter_edit_text.setText(text)
        // Initially disable cursor and focus
        updateFilterCursorVisibility(false)

        // Focus and cursor come back only on touch. Returning false lets the EditText handle the
        // touch as usual.
        filter_edit_text.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(view: View?, event: MotionEvent?): Boolean {
                updateFilterCursorVisibility(true)
                return false
            }

        })

        // Debounced search
        EditTextDebounce(
            filter_edit_text,
            CertificateSearchCallBack(this)
        ).init()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }
}
