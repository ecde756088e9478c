/*
 * Lists hashtag categories for the user to choose from, and hands the choice back to the caller
 * through the shared Cache lists. Cache.selectedHashTagCategories holds the working selection and
 * Cache.tempSelectedHashTagCategories holds the last confirmed one. Done copies the working list
 * into the confirmed list and returns RESULT_OK. Home and back copy the confirmed list back over
 * the working one, which discards unconfirmed changes and returns no OK result. onCreate must run
 * init() before setListData, because setListData needs the RecyclerView's layout manager and
 * adapter slot.
 */
package com.ms.engage.ui.hashtag

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.widget.RelativeLayout

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager

import com.ms.engage.Cache.Cache
import com.ms.engage.R
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.hashtag.adapters.HashTagCategoryAdapter
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration

import java.lang.ref.WeakReference

class HashTagCategoryActivity: EngageBaseActivity() {

    lateinit var instance : WeakReference<AppCompatActivity>
    lateinit var headerBar : MAToolBar
    /**
     * Created once by buildList and reused afterwards, so later data changes only need a notify.
     */
    private var categoryAdapter: HashTagCategoryAdapter?=null
    /**
     * Shared with the adapter by reference, so clearing and refilling it in place is what the
     * adapter sees.
     */
    var listData= ArrayList<String>()
    /**
     * Guard that lets sendRequest act only once until setListData(true) resets it.
     */
    var isReqSend = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = WeakReference(this)
        setContentView(R.layout.hash_tag_category_activity)
        init()
        setListData(true)
    }

    /**
     * The first call attaches a new adapter over listData, and each later call only refreshes the
     * existing one, so the list is never bound twice.
     */
    fun buildList() {
        if (categoryAdapter == null) {
            categoryAdapter = HashTagCategoryAdapter(this, listData)
            val list = findViewById<EmptyRecyclerView>(R.id.hashTagCategories)
            list.adapter = categoryAdapter
        }else {
            categoryAdapter!!.notifyDataSetChanged()
        }
    }

    fun init() {
        headerBar = MAToolBar(instance.get(), findViewById<Toolbar>(R.id.toolbar))
        headerBar.removeAllActionViews()
        headerBar.setActivityName(getString(R.string.choose_category), instance.get(),true)

        val textBtnId = R.string.done
        headerBar.setTextButtonAction(textBtnId, getString(textBtnId), instance.get() as View.OnClickListener)


        val mRecyclerView = findViewById<EmptyRecyclerView>(R.id.hashTagCategories)
        mRecyclerView.layoutManager = LinearLayoutManager(this)

        findViewById<EmptyRecyclerView>(R.id.hashTagCategories).addItemDecoration(SimpleDividerItemDecoration(this))
        // The empty layout is the view shown when the list has no items.
        findViewById<EmptyRecyclerView>(R.id.hashTagCategories).setEmptyView(findViewById<RelativeLayout>(R.id.emptyLayout))

    }

    override fun onClick(v: View?) {
        if (v!!.id == R.id.action_btn) {
            // Copies the working selection into the confirmed list that AddHashTagActivity reads
            // when it gets RESULT_OK.
            Cache.tempSelectedHashTagCategories.clear()
            Cache.tempSelectedHashTagCategories.addAll(Cache.selectedHashTagCategories)
            // An empty Intent is enough, because the data travels through Cache and not through
            // extras.
            setResult(Activity.RESULT_OK,Intent())
            isActivityPerformed = true
            finish()
        }
    }


    fun sendRequest() {
        if (!isReqSend) {
            isReqSend = true

        }
    }

    /**
     * fromReq true clears the request guard, so a later sendRequest can run again.
     */
    fun setListData(fromReq: Boolean=false) {
        if( fromReq )
        isReqSend = false

        listData.clear()
        listData.add("Sales")
        listData.add("Hr")
        listData.add("Executive")
        listData.add("Culture")

        // With the four names added above, listData is not empty, so the progress view is hidden
        // and the list is built. The other branch shows progress and calls sendRequest only for an
        // empty list when fromReq is false.
        if (listData.isNotEmpty() || fromReq) {
            findViewById<RelativeLayout>(R.id.progressBar).hide()
            buildList()
        }else {
            findViewById<RelativeLayout>(R.id.progressBar).show()
            sendRequest()
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        val itemId: Int = item.itemId
        if (itemId == android.R.id.home) {
            super.onOptionsItemSelected(item)
            // Rolls the working selection back to the last confirmed one, so leaving without Done
            // keeps the earlier choice.
            Cache.selectedHashTagCategories.clear()
            Cache.selectedHashTagCategories.addAll(Cache.tempSelectedHashTagCategories)

            isActivityPerformed = true
            finish()
            return true
        }
        return false
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        // The back key restores the selection the same way the home button does.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Example: if the confirmed list is [Sales] and the working list is [Sales, Hr], back
            // restores [Sales].
            Cache.selectedHashTagCategories.clear()
            Cache.selectedHashTagCategories.addAll(Cache.tempSelectedHashTagCategories)

            isActivityPerformed = true
            finish()
            return true
        }
        return false
    }

    companion object {
        const val TAG: String = "HashTagCategoryActivity"
    }
}
