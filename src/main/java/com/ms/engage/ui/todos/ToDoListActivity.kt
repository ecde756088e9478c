package com.ms.engage.ui.todos

import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.os.Message
import android.util.Log
import android.view.Gravity
import android.view.KeyEvent
import android.view.MenuItem
import android.view.MotionEvent
import android.view.View
import com.ms.engage.Cache.EngageUser
import android.widget.AdapterView
import android.widget.EditText
import android.widget.PopupWindow
import android.widget.Toast

import androidx.appcompat.app.AppCompatDialog
import androidx.appcompat.widget.Toolbar
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.fragment.app.FragmentPagerAdapter
import androidx.viewpager.widget.ViewPager

import com.google.android.material.tabs.TabLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.MAColleaguesCache
import com.ms.engage.Cache.ToDoItem
import com.ms.engage.Cache.ToDosCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.handler.TransactionQManager
import com.ms.engage.model.Transaction
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.ManageTodoActivity
import com.ms.engage.utils.Constants
import com.ms.engage.utils.OnComposeActionTouch
import com.ms.engage.utils.PulsePreferencesUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.menudrawer.MenuDrawer

import java.lang.ref.WeakReference

import kotlinx.android.synthetic.main.post_list_layout.*

import ms.imfusion.comm.ICacheModifiedListener
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

/**
 * Acts as its own click, touch, compose-action and cache-modified listener, so most helpers
 * receive instance.get() cast to the needed interface.
 */
open class ToDoListActivity : EngageBaseActivity(), OnComposeActionTouch {

    /**
     * Built in init on top of the layout's toolbar; it carries the title and, for the user's own
     * list, the ellipsis action button.
     */
    lateinit var headerBar: MAToolBar
    /**
     * Assigned first in onCreate, because every later step passes instance.get() as context or
     * listener.
     */
    lateinit var instance: WeakReference<ToDoListActivity>
    var mPrefs: SharedPreferences? = null
    protected var currentHeader = 0
    /**
     * Empty means the signed-in user's own lists; non-empty selects the other-user tab set, the
     * looked-up title, no menu button, a hidden compose button and no refresh on the settings
     * result.
     */
    var userID: String = ""
    var isFromLink = false
    var landingPage: String? = null
    /**
     * Kept so CustomItemClickListener can dismiss the popup after an item is chosen.
     */
    var moreOptionsPopup:PopupWindow? = null
    /**
     * Holds the "priority" extra, or -1 when that extra is absent.
     */
    var scrollTo = -1

    /**
     * Rebuilt by updateUniversalComposeOptions each time before the compose dialog opens.
     */
    private var composeOptions : ArrayList<String>? = null

    /**
     * Assigned in init; currentFragment reads it, so calling currentFragment before init throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var viewPagerAdapter : ViewPagerAdapter

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        // creating weak reference of activity
        instance = WeakReference(this)

        // The launching intent must carry extras; with none, the !! here throws before any layout
        // is set.
        val extras = intent!!.extras
        // A "userID" extra gets the plain content layout, and every other launch is wrapped in the
        // menu drawer; onKeyDown later relies on mMenuDrawer to tell the two apart.
        if (extras!!.containsKey("userID")) {
            super.setContentView(R.layout.post_list_layout)
        } else {
            super.setMenuDrawer(R.layout.post_list_layout)
        }
        mPrefs = PulsePreferencesUtility.get(instance.get()!!)
        currentHeader = mPrefs!!.getInt("todo_filter", 0)
        landingPage = mPrefs!!.getString("domain_landing_page", "D")
        if (intent != null && intent.extras != null) {
            if (intent!!.extras!!.containsKey("FROM_LINK")) {
                isFromLink = intent!!.extras!!.getBoolean("FROM_LINK", false)
            }
            // Clears the other-user pending and completed caches before this user's lists load.
            if (intent!!.extras!!.containsKey("userID")) {
                userID = intent!!.extras!!.getString("userID", "")
                ToDosCache.completedToDosOther.clear()
                ToDosCache.pendingToDosOther.clear()
            }
            if (intent!!.extras!!.containsKey("user_id")) {
                ToDosCache.selectedUserId = intent!!.extras!!.getString("user_id")
                userID = ToDosCache.selectedUserId
                ToDosCache.completedToDosOther.clear()
                ToDosCache.pendingToDosOther.clear()
            }
            if (intent!!.extras!!.containsKey("priority")) {
                scrollTo = intent!!.extras!!.getInt("priority")
            }
        }
        // Must follow the extras parsing, since init reads userID and isFromLink to pick the
        // title, tabs and start page.
        init()
        updateUniversalComposeOptions()
        if (intent.extras != null) openScreenFromPendingIntent(intent!!)

        // Runs after updateUniversalComposeOptions, which can set the button to VISIBLE; this
        // later step keeps it hidden for another user's list.
        if (userID.isNotEmpty())
            compose_btn.visibility = View.GONE

    }

    fun openSetting() {
        val settingsIntent = Intent(this, ManageTodoActivity::class.java)
        isActivityPerformed = true
        // Request code 700 is matched in onActivityResult, which hard-refreshes the current tab
        // when the result is OK and the list is the user's own.
        startActivityForResult(settingsIntent, 700)
    }

    fun init() {
        headerBar = MAToolBar(instance.get(), findViewById<Toolbar>(R.id.toolbar))
        var title: String? = ConfigurationCache.ToDoSingularName
        if (userID.isNotBlank() && ToDosCache.shareUser.isNotEmpty()) {
            val filteredList = (ToDosCache.shareUser as ArrayList<EngageUser>).filter {
                    it.id.equals(userID,true)
            }
            if (filteredList.isNotEmpty())
                title = filteredList[0].name
            else {
                val colleague = MAColleaguesCache.getColleague(userID)
                if (colleague != null) title = colleague.name
            }
        } else if (userID.isNotBlank()) {
            val colleague = MAColleaguesCache.getColleague(userID)
            if (colleague != null) title = colleague.name
        }
        if (isFromLink) currentHeader = 0
        headerBar.setActivityName(title, instance.get(), userID.isNotBlank())
        // The button's tag is the more_action drawable id, which onClick checks before building
        // the options popup.
        if (userID.isBlank()) headerBar.setTextAwesomeButtonAction(R.drawable.more_action, R.string.far_fa_ellipsis_v, instance.get() as View.OnClickListener?)
        compose_btn.setOnTouchListener(instance.get() as View.OnTouchListener?)
        tabs.tabMode = TabLayout.MODE_SCROLLABLE
        tabs.visibility = View.VISIBLE
        tabs.tabMode = TabLayout.MODE_FIXED
        view_pager.visibility = View.VISIBLE
        findViewById<View>(R.id.container).visibility = View.GONE
        // A limit of 4 is at least the page count (2 or 3), so every to-do fragment stays attached
        // while the user swipes.
        view_pager.offscreenPageLimit = 4
        val fragments: ArrayList<Fragment> = ArrayList<Fragment>()
        // List order fixes tab order: getPageTitle names positions 0, 1 and 2 pending, completed
        // and shared-with-you, so the two-tab set for another user shows pending and completed
        // titles.
        if (userID.isBlank()) {
            fragments.add(PendingTodoFragment.getInstance())
            fragments.add(CompletedTodoFragment.getInstance())
            fragments.add(ShareWithMeTodoFragment.instance)
        } else {
            fragments.add(PendingTodoShareWithMeFragment.instance)
            fragments.add(CompletedTodoShareWithMeFragment.getInstance())
        }

        viewPagerAdapter =ViewPagerAdapter(supportFragmentManager, fragments)
        view_pager.adapter = viewPagerAdapter
        view_pager.addOnPageChangeListener(object : ViewPager.OnPageChangeListener {

            override fun onPageScrollStateChanged(p0: Int) = Unit

            override fun onPageScrolled(p0: Int, p1: Float, p2: Int) = Unit

            // Saves each selected page as the next start tab and re-expands the collapsing app bar
            // so the header shows again.
            override fun onPageSelected(pos: Int) {
                val editor = mPrefs!!.edit()
                editor.putInt("todo_filter", pos)
                editor.apply()
                appBar.setExpanded(true, true)
            }
        })
        tabs.setupWithViewPager(view_pager)
        // With two tabs a saved index of 2 is clamped by ViewPager to the last page, 1.
        view_pager.currentItem = currentHeader
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 12345 && resultCode == RESULT_OK) {
            // speech recognition results
            val results = data!!.getStringArrayListExtra("android.speech.extra.RESULTS")
            Log.d("", "" + results)
            if (results != null && results.size > 0) {
                val todoEdit = findViewById<View>(R.id.todo_edit) as EditText
                todoEdit.setText(todoEdit.text.toString() + " " + results[0])
            }
        } else if (requestCode == 700 && resultCode == RESULT_OK && userID.isBlank()) {
            if (currentFragment is CompletedTodoFragment) {
                hardRefresh()
            } else {
                hardRefresh()
            }
            currentFragment.onResume()
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Applies a result only when the visible fragment has a view and is of the type the request
     * feeds; otherwise the message is dropped and the data shows on the next load.
     */
    override fun handleUI(msg: Message?) {
        // arg2: 3 = success response, 4 = failure response
        if (msg!!.what == 1) {
            when (msg.arg1) {
                162, 169, 453, 454, 164, 165, 168, 163 -> if (msg.arg2 == 3) {
                    if (currentFragment.getView() != null && currentFragment is BaseTodoFragment) {
                        // For these four request types the pending list is rebuilt from
                        // getPendingToDosItemsList before the fragment rereads it.
                        if (msg.arg1 == 164 || msg.arg1 == 165 || msg.arg1 == 163 || msg.arg1 == 168) {
                            ToDosCache.setPendingToDoList(ToDosCache.getPendingToDosItemsList())
                        }
                        (currentFragment as BaseTodoFragment).setListData()
                    }
                } else {
                    // On failure only types 164 and 165 redraw the list, undoing the completion
                    // flag that cacheModified set back, and show a toast when the error text was
                    // not cleared.
                    if (msg.arg1 == 164 || msg.arg1 == 165) {
                        val message = msg.obj as String?
                        (currentFragment as BaseTodoFragment).setListData()
                        if (message != null) MAToast.makeText(applicationContext, message, Toast.LENGTH_SHORT)
                    }
                }
                452 -> {
                    if (msg.arg2 == 3 && currentFragment.getView() != null && currentFragment is ShareWithMeTodoFragment) {
                        (currentFragment as ShareWithMeTodoFragment).setListData()
                    }
                }
                171 -> {
                    // Type 171 is the clear-completed request queued by clearCompletedList.
                    if (msg.arg2 == 3 && currentFragment.getView() != null && currentFragment is CompletedTodoFragment) {
                        (currentFragment as CompletedTodoFragment).setListData()
                    }
                }
                else -> super.handleUI(msg)
            }
        } else {
            super.handleUI(msg)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem): Boolean {
        return when (item.itemId) {
            android.R.id.home -> {
                // While a to-do adapter popup is open, the up button is consumed and does nothing.
                if (isMorePopupShowing) return true // Case that popup is shown and you don't want to work this
                isActivityPerformed = true
                finish()
                super.onOptionsItemSelected(item)
            }
            else -> true
        }
    }

    override fun onClick(v: View?) {
        when (v!!.id) {
            R.id.image_action_btn -> {
                // Entries are string resource ids, which CustomItemClickListener later reads back
                // from each row's tag.
                if (v.tag as Int == R.drawable.more_action) {

                    val downLoadMenu = ArrayList<Int>()
                    val currFragment = currentFragment
                    // "Clear completed" appears only on the completed tab of the user's own list,
                    // and only when that tab has team data.
                    if (currFragment is CompletedTodoFragment) {
                        if (userID.isBlank()) {
                            if (!currFragment.teamData.isEmpty()) {
                                downLoadMenu.add(R.string.str_clear_completed)
                            }
                        }
                    }
                    downLoadMenu.add(R.string.str_manage_sections)
                    if (currFragment is BaseTodoFragment) {
                        downLoadMenu.add(R.string.refresh_feed_menu)
                    }

                    // Copies the ids into a primitive IntArray for the popup helper.
                    val downloadPopupData = IntArray(downLoadMenu.size)
                    for (i in downLoadMenu.indices) {
                        downloadPopupData[i] = downLoadMenu[i]
                    }
                    moreOptionsPopup = UiUtility.showMoreOptionsAsPopup(downloadPopupData, instance.get(), CustomItemClickListener(), getString(R.string.share_an_update))
                    // Anchors the popup at the top end of the window, inset by arrow_padding
                    // horizontally and by half the header bar height plus arrow_padding
                    // vertically.
                    moreOptionsPopup!!.showAtLocation(findViewById<View>(R.id.image_action_btn), Gravity.TOP or Gravity.END, (resources.getDimension(
                                    R.dimen.arrow_padding).toInt()),
                            (resources.getDimension(R.dimen.headerbar_height) / 2)
                                    .toInt() + (resources.getDimension(R.dimen.arrow_padding)).toInt())

                }
            }
            else -> super.onClick(v)
        }
    }

    val currentFragment: Fragment
        get() = viewPagerAdapter.getItem(view_pager.currentItem)

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Back is swallowed while a to-do adapter popup is showing, as with the up button.
            if (isMorePopupShowing) return true // Case that popup is shown and you don't want to work this
            if (parent != null) {
                parent.onKeyDown(keyCode, event)
            }
            if (mMenuDrawer != null) {
                val state = mMenuDrawer.drawerState
                // An open drawer in either of these states is closed and the activity stays.
                if (state == 8 || state == 4) {
                    mMenuDrawer.closeMenu()
                    return true
                }
                val prefs = PulsePreferencesUtility.get(instance.get()!!)
                // When to-dos are not the landing page, the drawer selection and active screen are
                // reset to the saved landing index before finishing.
                if (!prefs.getString("domain_landing_page", "D").equals("TODO", ignoreCase = true)) {
                    val active = prefs.getInt("landing_page_index",
                            Constants.DEFAULT_MODEL_POSITION)

                    MenuDrawer.setSelectedIndex(active)
                    Utility.setActiveScreenPosition(instance.get(), active)
                    isActivityPerformed = true
                }
                finish()
                return true
            }
        }
        return super.onKeyDown(keyCode, event)
    }

    /**
     * Asks for confirmation first; only the yes button queues the request, whose type 171 result
     * is handled in cacheModified and then handleUI.
     */
    fun clearCompletedList() {

        val dialog = UiUtility.getDialogBox(instance.get(), instance.get() as View.OnClickListener?,
                "", getString(R.string.clear_all_todo_msg))
        val yesBtn = dialog.findViewById<View>(R.id.signout_yes_btn_id)!!
        yesBtn.setOnClickListener {
            val response_handler = arrayOf(Engage.sessionId)
            val transaction = Transaction(1, "GET",
                    Constants.JSON_GET_URL + "todos/" + "clear_completed.json", Utility.getCookie(),
                    171, response_handler,
                    Cache.responseHandler, instance.get() as ICacheModifiedListener?, null, 1)
            TransactionQManager.getInstance().addRoRToQueue(transaction)
            dialog.dismiss()
        }
        val noBtn = dialog.findViewById<View>(R.id.signout_no_btn_id)!!
        noBtn.setOnClickListener(DismissDialogListener(dialog))
        val title = dialog.findViewById<View>(R.id.title)!!
        title.visibility = View.GONE
        dialog.show()
    }

    inner class CustomItemClickListener : AdapterView.OnItemClickListener {
        /**
         * Ignores clicks from any list other than the more-options list; each row's tag is the
         * string id placed in the menu by onClick.
         */
        override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
            if (parent.getId() == R.id.more_option_list) {
                val tag = view.tag as Int
                if (tag == R.string.refresh_feed_menu) {
                    hardRefresh()

                } else if (tag == R.string.str_manage_sections) {
                    openSetting()

                } else if (tag == R.string.str_clear_completed) {
                    clearCompletedList()
                }
                if (moreOptionsPopup != null) {
                    moreOptionsPopup!!.dismiss()
                }
            }
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        // Clears the user id that onCreate may have stored from the "user_id" extra.
        ToDosCache.selectedUserId = ""
    }

    /**
     * Hard refreshes the to-do list of the current tab
     *
     */
    fun hardRefresh() {

        val currFragment = currentFragment

        if (currFragment is BaseTodoFragment) {
            // The flag is true only for the synchronous onRefresh call, so only work done inside
            // that call sees a hard refresh.
            currFragment.isHardRefresh = true
            currFragment.onRefresh()
            currFragment.isHardRefresh = false
        }
    }

    private val isMorePopupShowing: Boolean
        get() {
            val currFragment = currentFragment
            // True only when the current tab is a BaseTodoFragment whose adapter exists and has a
            // popup that is showing.
            return (currFragment is BaseTodoFragment && currFragment.toDoAdapter != null && currFragment.toDoAdapter!!.pw != null && currFragment.toDoAdapter!!.pw.isShowing)
        }

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        when {
            v.id == R.id.compose_btn -> {
                // Press grows the button from 0.5 to full scale; release or cancel shrinks it
                // back, and only release opens the compose dialog.
                when(event.action){
                    MotionEvent.ACTION_DOWN -> {
                        Utility.scaleAnimation(0.5f, 1f, v)
                    }
                    MotionEvent.ACTION_UP -> {
                        Utility.scaleAnimation(1f, 0.5f, v)
                        if (v.id == R.id.compose_btn) {
                            updateUniversalComposeOptions()

                            // Options are rebuilt right before the dialog opens, so they match the
                            // current share actions.
                            Utility.openComposeDialog(instance.get(), composeOptions).show()

                        }
                        // Because touch events are consumed, the click is raised by hand so click
                        // handling and accessibility still see it.
                        v.performClick()
                    }
                    MotionEvent.ACTION_CANCEL -> {
                        Utility.scaleAnimation(1f, 0.5f, v)
                    }
                }

            }

            else -> super.onTouch(v, event)
        }
        // Returns true for every view, including those passed on to super.onTouch.
        return true
    }

    override fun onMoreClick() {
        // Passing true selects a different action set from the compose button's false call; a null
        // result makes the !! below throw.
        val options = Utility.getAppsRelatedShareActions(instance.get(), "To-Dos", true)?.toList()

        val sharePopUp = Utility.openComposeDialog(instance.get(), ArrayList(options!!))

        sharePopUp!!.show()
    }

    override fun showComposeBtn() {
        findViewById<View>(R.id.compose_btn).alpha = 1f
    }

    override fun hideComposeBtn() {
        findViewById<View>(R.id.compose_btn).alpha = 0f
    }

    /**
     * The base class looks at every transaction first; only when it reports neither handled nor
     * error-free success does this method post a message for the to-do request types.
     */
    override fun cacheModified(transaction: MTransaction?): MResponse {

        val response = transaction!!.mResponse.response

        val h = super.cacheModified(transaction)

        val requestType = transaction.requestType
        // arg2: 3 = success response, 4 = failure response
        if (h.isHandled) {
            super.cacheModified(transaction)
        } else if (h.isError) {
            var error = h.errorString
            val errorcode = h.code
            if (errorcode != null) {
                // Trims characters with codes up to 32 from both ends by hand; for " 1003\n", i
                // moves from 0 to 1, end moves from 5 to 4, and the substring is "1003".
                var i = 0
                var end = errorcode.length - 1
                var startedAt = false
                while (i <= end) {
                    val match = if (!startedAt) errorcode[i].toInt().compareTo(32) <= 0 else errorcode[end].toInt().compareTo(32) <= 0
                    if (!startedAt) {
                        if (!match) {
                            startedAt = true
                        } else {
                            i++
                        }
                    } else {
                        if (!match) {
                            break
                        }
                        end--
                    }
                }
                val errocode = errorcode.subSequence(i, end + 1).toString()
                // Code "1003" clears the error text, so the 164 and 165 failure paths redraw the
                // list without a toast.
                if (errocode.isNotEmpty() && errocode.equals("1003", true)) {
                    error = null
                }
            }

            when (requestType) {
                162 -> {
                    val msg = mHandler.obtainMessage(
                            1, requestType,
                            4,
                            error
                    ) as Message
                    mHandler.sendMessage(msg)
                }

                169 -> {
                    val msg2 = mHandler.obtainMessage(
                            1, requestType,
                            4,
                            error
                    ) as Message
                    mHandler.sendMessage(msg2)
                }

                164 -> {
                    val todo_item = transaction.extraInfo as ToDoItem
                    // Sets the item carried in extraInfo back to not completed before the failure
                    // message is posted.
                    todo_item.isCompleted = false
                    val msg2 = mHandler.obtainMessage(
                            1, requestType,
                            4,
                            error
                    ) as Message
                    mHandler.sendMessage(msg2)
                }

                165 -> {
                    val todo_item2 = transaction.extraInfo as ToDoItem
                    // Sets the item back to completed.
                    todo_item2.isCompleted = true
                    val msg2 = mHandler.obtainMessage(
                            1, requestType,
                            4,
                            error
                    ) as Message
                    mHandler.sendMessage(msg2)
                }

                452 -> {
                    val msg2 = mHandler.obtainMessage(
                            1, requestType,
                            4, response

                    ) as Message
                    mHandler.sendMessage(msg2)
                }

                453, 454 -> {
                    val msg2 = mHandler.obtainMessage(
                            1, requestType,
                            4,
                            error
                    ) as Message
                    mHandler.sendMessage(msg2)
                }
                else -> super.cacheModified(transaction)
            }

        } else {
            when (requestType) {

                162, 163 -> {
                    val msg = mHandler.obtainMessage(
                            1, requestType,
                            3,
                            response
                    ) as Message
                    mHandler.sendMessage(msg)
                }

                169, 452 -> {
                    val msg2 = mHandler.obtainMessage(
                            1, requestType,
                            3,
                            response
                    ) as Message
                    mHandler.sendMessage(msg2)
                }

                164, 165, 168 -> {
                    // Only type 164 stamps the item's lastActiveAt with the current time.
                    if (requestType == 164) (transaction.extraInfo as ToDoItem).lastActiveAt = System.currentTimeMillis()
                    val msg2 = mHandler.obtainMessage(
                            1, requestType,
                            3,
                            response
                    ) as Message
                    mHandler.sendMessage(msg2)
                }

                171 -> {
                    // The completed cache is emptied before the message is posted, so handleUI's
                    // setListData reads the cleared list.
                    ToDosCache.clearCompletedToDos()
                    mHandler.sendMessage(mHandler.obtainMessage(
                            1, requestType,
                            3,
                            response
                    ))
                }
                453, 454 -> {
                    val msg = mHandler.obtainMessage(
                            1, requestType,
                            3, response
                    ) as Message
                    mHandler.sendMessage(msg)
                }

                else -> super.cacheModified(transaction)
            }
        }
        // Returns the base class's result unchanged whatever branch ran.
        return h
    }

    /**
     * Spreads the share-action array into a new list; a non-empty list shows the compose button,
     * but an empty one never hides it here.
     */
    fun updateUniversalComposeOptions(){
        val filterArray = Utility.getAppsRelatedShareActions(instance.get(), "To-Dos", false)
        val composeOptions : ArrayList<String> = ArrayList(listOf(*filterArray))
        this.composeOptions = composeOptions
        if(composeOptions.isNotEmpty()) findViewById<View>(R.id.compose_btn).visibility = View.VISIBLE

    }


    /**
     * Holds caller-supplied fragments instead of creating them;
     * BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT resumes only the page on screen.
     */
    inner class ViewPagerAdapter(fm: FragmentManager, private val fragmentList: ArrayList<Fragment>) : FragmentPagerAdapter(fm, FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {

        override fun getItem(i: Int): Fragment {
            return fragmentList[i]
        }

        override fun getCount(): Int {
            return fragmentList.size
        }

        override fun getPageTitle(position: Int): CharSequence? {
            var temp = ""
            when (position) {
                // Formatting with "" fills the string's placeholder with nothing; positions past 2
                // get an empty title.
                0 -> temp = String.format(getString(R.string.pending), "")
                1 -> temp = String.format(getString(R.string.completed), "")
                2 -> temp = getString(R.string.str_share_with_you)
            }
            return temp
        }
    }

    /**
     * Used by clearCompletedList's no button to close the dialog without queuing a request.
     */
    internal class DismissDialogListener(val dialog: AppCompatDialog) : View.OnClickListener {

        override fun onClick(v: View?) {
            dialog.dismiss()
        }
    }


}
