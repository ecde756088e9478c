package com.ms.engage.ui.todos

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.Spannable
import android.text.SpannableString
import android.text.style.ImageSpan
import android.text.style.StrikethroughSpan
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.TranslateAnimation
import android.widget.CheckBox
import android.widget.CompoundButton
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ToDoItem
import com.ms.engage.Cache.ToDoItem.Priority
import com.ms.engage.Cache.ToDosCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.R.id.emptyView
import com.ms.engage.R.id.filter_edit_text
import com.ms.engage.R.id.progressLarge
import com.ms.engage.R.id.swipeRefreshLayout
import com.ms.engage.R.id.teamList
import com.ms.engage.R.id.todo_list_item_id
import com.ms.engage.handler.TransactionQManager
import com.ms.engage.model.Transaction
import com.ms.engage.ui.BaseWebView
import com.ms.engage.ui.CallBack
import com.ms.engage.ui.EditTextDebounce
import com.ms.engage.ui.ToDoDetailsActivity
import com.ms.engage.ui.ToDoRecyclerAdapterNew
import com.ms.engage.utils.Constants
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import java.lang.ref.WeakReference
import java.util.Collections
import java.util.Locale

abstract class BaseTodoFragment:Fragment(),OnLoadMoreListener,View.OnClickListener, SwipeRefreshLayout.OnRefreshListener, CompoundButton.OnCheckedChangeListener {
    lateinit var instance: WeakReference<BaseTodoFragment>
    lateinit var parentActivity: ToDoListActivity
    var teamData = ArrayList<Any>()
    var gotEmpty = false
    var isReqSend = false
    var toDoAdapter: ToDoRecyclerAdapterNew? = null
    /**
     * Overwritten in onCreate from the server version check; true selects live moving during
     * onMove, priority reassignment and restriction checks, false defers the move to the drop.
     */
    var newServer = true

    var searchTodos: ArrayList<Any> = ArrayList()
    /**
     * Set true only for the duration of the onRefresh call made from onActivityResult in
     * CompletedTodoFragment.
     */
    var isHardRefresh = false

    /**
     * Drag handling is split across calls: getMovementFlags decides if a row may be dragged,
     * onMove tracks the gesture, and clearView commits the net move when the row is released.
     */
    private val ithCallback = object : ItemTouchHelper.Callback() {
        // Start and end adapter positions of the current gesture; -1 means no move has been
        // recorded since the last release.
        var dragFrom = -1
        var dragTo = -1

        // Called when the dragged row is released, so one reorder request is sent per gesture
        // rather than per step.
        override fun clearView(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder) {

            // Applies the net move from fromIndex to toIndex. In new-server mode the adapter list
            // is already rearranged by onMove, so only the cache and priority are updated;
            // otherwise the list is moved here in one step.
            fun moveItem(fromIndex: Int, toIndex: Int) {
                // A drop on index 0 is ignored, so the topmost row can never be displaced.
                if (fromIndex == -1 || toIndex == 0)
                    return
                Log.e("reallyMoved: ", "$fromIndex $toIndex")
                if (newServer) {
                    if (toDoAdapter!!.itemList[toIndex] is ToDoItem) {
                        val item: ToDoItem = toDoAdapter!!.itemList[toIndex] as ToDoItem
                        if (item.isRestrict)
                            return
                        // The item takes the priority of the row directly above it. Example:
                        // [High, A, Low, C], drag A from 1 to 2; onMove yields [High, Low, A, C],
                        // and the row above A is the Low header, so A becomes Low.
                        item.priority =
                            if (toDoAdapter!!.itemList[toIndex - 1] is Priority) {
                                toDoAdapter!!.itemList[toIndex - 1] as Priority
                            } else {
                                (toDoAdapter!!.itemList[toIndex - 1] as ToDoItem).priority
                            }
                        // Moves the item inside pendingToDos to the adapter index, which counts
                        // header rows as well as items.
                        ToDosCache.pendingToDos.remove(item)
                        ToDosCache.pendingToDos.add(toIndex, item)
                        val newPositionItem: ToDoItem? = ToDosCache.getNewPositionWithItem(item);

                        changePosition(newPositionItem)
                        Collections.swap(toDoAdapter!!.itemList, toIndex, toIndex)
                    }
                } else {
                    toDoAdapter!!.itemList.add(toIndex, toDoAdapter!!.itemList.removeAt(fromIndex))
                    toDoAdapter!!.notifyItemMoved(fromIndex, toIndex)
                    if (toDoAdapter!!.itemList[toIndex] is ToDoItem) {
                        val item: ToDoItem = toDoAdapter!!.itemList[toIndex] as ToDoItem
                        ToDosCache.pendingToDos.remove(item)
                        ToDosCache.pendingToDos.add(toIndex, item)
                        val newPositionItem: ToDoItem? = ToDosCache.getNewPositionWithItem(item);

                        changePosition(newPositionItem)
                        Collections.swap(toDoAdapter!!.itemList, toIndex, toIndex)
                    }
                }
            }


            // Only a completed gesture that changed position and did not end on a header row is
            // committed.
            if (newServer) {
                if (dragFrom != -1 && dragTo != -1 && dragFrom != dragTo) {
                    if (toDoAdapter!!.itemList[dragTo] !is Priority) {
                        moveItem(dragFrom, dragTo)
                     }
                }
            } else {
                if (dragFrom != -1 && dragTo != -1 && dragFrom != dragTo) {
                    if (null != toDoAdapter!!.itemList)
                    if (toDoAdapter!!.itemList[dragTo] !is Priority)
                        moveItem(dragFrom, dragTo)
                }
            }
            // Reset so the next gesture starts recording afresh in onMove.
            dragFrom = -1
            dragTo = -1
            // Pull-to-refresh was disabled in getMovementFlags while dragging and is turned back
            // on here.
            if (view?.findViewById<SwipeRefreshLayout>(swipeRefreshLayout) != null)
            requireView().findViewById<SwipeRefreshLayout>(swipeRefreshLayout).isEnabled = true
            requireView().findViewById<SwipeRefreshLayout>(swipeRefreshLayout).isEnabled = true
            // Hides the drag icon that onMove made visible.
            viewHolder.itemView.findViewById<View>(R.id.icon)?.let {
                viewHolder.itemView.findViewById<View>(R.id.icon).visibility =
                    View.INVISIBLE
            }
        }

        // Priority header rows get no drag directions, so they can't be picked up; any other row
        // turns off pull-to-refresh so the drag gesture isn't taken as a refresh.
        override fun getMovementFlags(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder
        ): Int {
            if (toDoAdapter!!.itemList[viewHolder.adapterPosition] is Priority)
                return makeFlag(ItemTouchHelper.ACTION_STATE_IDLE, ItemTouchHelper.DOWN or ItemTouchHelper.UP)

            view?.findViewById<SwipeRefreshLayout>(swipeRefreshLayout)?.isEnabled = false
            return makeFlag(
                ItemTouchHelper.ACTION_STATE_DRAG,
                ItemTouchHelper.DOWN or ItemTouchHelper.UP
            )
        }

        // Called for each row the dragged item passes; returning false refuses that step.
        override fun onMove(
            recyclerView: RecyclerView,
            viewHolder: RecyclerView.ViewHolder,
            target: RecyclerView.ViewHolder
        ): Boolean {
            val fromPosition: Int = viewHolder.adapterPosition
            val toPosition: Int = target.adapterPosition


            if (newServer) {
                // Priority headers and restricted items can't be dragged, and nothing can be dropped on a restricted item
                if (toDoAdapter!!.itemList[fromPosition] is Priority
                    || toDoAdapter!!.itemList[fromPosition] is ToDoItem && (toDoAdapter!!.itemList[fromPosition] as ToDoItem).isRestrict
                    || toDoAdapter!!.itemList[toPosition] is ToDoItem && (toDoAdapter!!.itemList[toPosition] as ToDoItem).isRestrict
                ) {
                    return false;
                }

                    // Checks only apply from position 2 down: a restricted target item is refused,
                    // and for a header target the step is refused if the row above is a restricted
                    // item, or if the target header isn't restricted while the header above it is.
                    if (toPosition - 1 > 0) {
                        if (toDoAdapter!!.itemList[toPosition] is ToDoItem) {
                            if ((toDoAdapter!!.itemList[toPosition] as ToDoItem).isRestrict)
                                return false;
                        } else if ((toDoAdapter!!.itemList[toPosition - 1] is ToDoItem && (toDoAdapter!!.itemList[toPosition - 1] as ToDoItem).isRestrict) ||
                            !(toDoAdapter!!.itemList[toPosition] is Priority && (toDoAdapter!!.itemList[toPosition] as Priority).is_restrict) &&
                            toDoAdapter!!.itemList[toPosition - 1] is Priority && (toDoAdapter!!.itemList[toPosition - 1] as Priority).is_restrict
                        ) {
                            return false;
                        }
                    }

                    // Any in-range step onto a restricted header or restricted item is refused.
                    if (toPosition < toDoAdapter!!.itemList.size && fromPosition != toPosition
                        && ((toDoAdapter!!.itemList[toPosition] is Priority && (toDoAdapter!!.itemList[toPosition] as Priority).is_restrict)
                                || (toDoAdapter!!.itemList[toPosition] is ToDoItem && (toDoAdapter!!.itemList[toPosition] as ToDoItem).isRestrict))
                    ) {
                    return false;
                }
            }
            // Position 0 accepts the step but records and moves nothing.
            if (toPosition == 0)
                return true
            // dragFrom keeps the first position of the gesture, while dragTo follows each step, so
            // clearView sees one net move.
            if (dragFrom == -1)
                dragFrom = fromPosition
            dragTo = toPosition
            // Only new-server mode moves the row live; old-server mode moves it once in clearView.
            if (newServer) {
                toDoAdapter!!.itemList.add(toPosition, toDoAdapter!!.itemList.removeAt(fromPosition))
                toDoAdapter!!.notifyItemMoved(fromPosition, toPosition)
            }
            // Shows the drag icon on the moving row while it is being dragged.
            viewHolder.itemView.findViewById<View>(R.id.icon)?.let {
                viewHolder.itemView.findViewById<View>(R.id.icon).visibility =
                    View.VISIBLE
            }
            return true
        }

        override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {}
        override fun isLongPressDragEnabled(): Boolean {
            return true
        }
    }
    /**
     * Toggles the filter box between an inert hint and an editable field; it starts inert from
     * onActivityCreated.
     */
    fun updateFilterCursorVisibility(visible:Boolean)
    {
        requireView().findViewById<EditText>(filter_edit_text).apply {
            isCursorVisible = visible
            isFocusable = visible
            isFocusableInTouchMode = visible
        }
    }

    /**
     * Creates and attaches the adapter only once; later calls reuse whichever adapter is current,
     * including one made by buildSearchListView, and reload it with teamData.
     */
    fun buildListView() {
        if (toDoAdapter == null) {
            toDoAdapter = ToDoRecyclerAdapterNew(teamData, WeakReference(context), this, parentActivity)
            toDoAdapter?.setListener(this)
            // Pending-others mode is set only when this fragment is a
            // PendingTodoShareWithMeFragment.
            toDoAdapter!!.isPendingOthers(this is PendingTodoShareWithMeFragment)

            (requireView().findViewById<EmptyRecyclerView>(teamList)).adapter = toDoAdapter
        } else {
            toDoAdapter?.setData(teamData)
            toDoAdapter?.notifyDataSetChanged()
        }
        requireView().findViewById<SwipeRefreshLayout>(swipeRefreshLayout).isEnabled = true
    }

    fun buildSearchListView() {
        toDoAdapter = ToDoRecyclerAdapterNew(
            searchTodos,
            WeakReference(context),
            this,
            parentActivity
        )
        toDoAdapter?.setListener(this)
        (requireView().findViewById<EmptyRecyclerView>(teamList)).adapter = toDoAdapter
        requireView().findViewById<SwipeRefreshLayout>(swipeRefreshLayout).isEnabled = true
    }

    open fun changePosition(item: ToDoItem?) {
        val p = arrayOfNulls<String>(5)
        p[0] = Engage.sessionId
        p[1] = item!!.id
        p[2] = item.title
        p[3] = "" + item.position
        p[4] = "" + item.priority.priority
        val url = Constants.JSON_GET_URL + "todos/" + item.id + "/reorder.json"
        val trans = Transaction(
                1,
                "PUT",
                url, Utility.getCookie(),
                168,
                p,
                Cache.responseHandler,
                parentActivity,
                null, 1
        )
        TransactionQManager.getInstance().addRoRToQueue(trans)
    }

    /**
     * Needs the inflated view, so the list, refresh layout and filter box are set up here and not
     * in onCreate.
     */
    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        UiUtility.setSwipeRefreshLayoutColor(requireView().findViewById(swipeRefreshLayout), context)
        UiUtility.setRecyclerDecoration(requireView().findViewById(teamList), emptyView, activity, null)
        requireView().findViewById<EmptyRecyclerView>(teamList).setEmptyView(requireView().findViewById<TextView>(emptyView))
        // Connects the drag callback above to the list.
        val itemTouchHelper = ItemTouchHelper(ithCallback)
        itemTouchHelper.attachToRecyclerView(requireView().findViewById(teamList))
        requireView().findViewById<SwipeRefreshLayout>(swipeRefreshLayout).setOnRefreshListener(this)
        requireView().findViewById<LinearLayout>(progressLarge).visibility = View.VISIBLE

        updateEmptyViewText()

        requireView().findViewById<EditText>(filter_edit_text).hint = getString(R.string.quick_find)
        val hint = requireView().findViewById<EditText>(filter_edit_text)
        // Three leading spaces give room for the search icon; the ImageSpan replaces the first
        // space.
        val sb = StringBuilder("   ")
        val ssb = SpannableString(sb.append(hint.hint).toString())

        val d = ContextCompat.getDrawable(requireContext(), R.drawable.search_icon)
        // The icon is sized at 1.25 times the text size, so 40px text gives a 50x50 icon.
        val textSizeX1 = requireView().findViewById<EditText>(filter_edit_text).textSize * 1.25
        d!!.setBounds(0, 0, textSizeX1.toInt(), textSizeX1.toInt())
        val imageSpan = ImageSpan(d)
        ssb.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE)

        requireView().findViewById<EditText>(filter_edit_text).hint = ssb
        requireView().findViewById<EditText>(filter_edit_text).setText("")

        updateFilterCursorVisibility(false);
        requireView().findViewById<EditText>(filter_edit_text).setOnTouchListener(
            FilterCursorTouchListener(this)
        )

        EditTextDebounce(requireView().findViewById<EditText>(filter_edit_text),object : CallBack {
            override fun search(searchKey: String) {
                if (toDoAdapter!=null) {
                    if (searchKey.isNotEmpty()) {
                        searchTodos.clear()
                        for (i in teamData.indices) {
                            if (teamData[i] is ToDoItem)
                                if ((teamData[i] as ToDoItem).title.lowercase(Locale.getDefault()).contains(searchKey.lowercase(Locale.getDefault())))
                                    searchTodos.add(teamData[i])
                        }
                        buildSearchListView()
                    } else {
                        buildListView()
                    }
                }
            }
        }).init();

        requireView().findViewById<EditText>(filter_edit_text).setOnEditorActionListener(KeyboardHideEditorActionListener(this))

    }

    abstract fun updateEmptyViewText()

    /**
     * Request 700 is the details screen started from onClick. Results are acted on only when the
     * parent's userID is blank.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 700 && resultCode == Activity.RESULT_OK) {
            if (parentActivity.userID.isBlank()) {
                // The completed list reloads from the server with isHardRefresh set for the call;
                // other lists rebuild the pending list from the cache.
                if (this is CompletedTodoFragment) {
                    isHardRefresh = true;
                    onRefresh()
                    isHardRefresh = false;
                } else {
                    ToDosCache.setPendingToDoList(ToDosCache.getPendingToDosItemsList())

                }
                // Called directly to rerun setListData and clear the filter after the data
                // changes.
                onResume()

            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onCheckedChanged(buttonView: CompoundButton, isChecked: Boolean) {
        val tv = (buttonView as CheckBox).tag as TextView
        if (isChecked) {
            val item: ToDoItem? = ToDosCache.masterToDos[tv.tag] as ToDoItem?
            if (item != null) {
                if (Utility.isNetworkAvailable(parentActivity)) {
                    item.isCompleted = true
                    RequestUtility.markAsCompleteTodo(item, parentActivity)
                    // A zero-length animation is used only for its repeat callbacks: one repeat
                    // per character of the title.
                    val translateAnimation = TranslateAnimation(0f, 0f, 0f, 0f)
                    translateAnimation.setDuration(0)
                    translateAnimation.setRepeatCount(tv.text.length)
                    // Each repeat extends the strike-through by one character
                    translateAnimation.setAnimationListener(object : Animation.AnimationListener {
                        var STRIKE_THROUGH_SPAN: StrikethroughSpan? =null
                        var counter = 0
                        var spannable: Spannable? =null
                        val start: Int
                            get() = 0

                        override fun onAnimationStart(animation: Animation?) {
                            STRIKE_THROUGH_SPAN = StrikethroughSpan()
                            spannable = tv.text as Spannable
                            spannable!!.setSpan(
                                STRIKE_THROUGH_SPAN, start, counter,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE
                            )
                            // Greys the title at the start of the animation to mark the item done.
                            tv.setTextColor(ContextCompat.getColor(context!!, R.color.grey_about))
                        }

                        override fun onAnimationEnd(animation: Animation?) {

                        }

                        override fun onAnimationRepeat(animation: Animation?) {
                            counter++
                            if (spannable != null && counter <= spannable!!.length) spannable!!.setSpan(
                                STRIKE_THROUGH_SPAN, start, counter,
                                Spannable.SPAN_INCLUSIVE_INCLUSIVE
                            )
                        }
                    })
                    tv.startAnimation(translateAnimation)
                }
            }
        } else {
            // Unticking puts the item back in the pending list and sends the uncomplete request.
            val item: ToDoItem? = ToDosCache.masterToDos[tv.tag] as ToDoItem?
            if (item != null) {
                if (Utility.isNetworkAvailable(parentActivity)) {
                    item.isCompleted = false
                    ToDosCache.addToPending(item)
                    RequestUtility.unmarkAsCompleteTodo(item, parentActivity)
                    // Resetting the text to a plain String copy drops the strike-through span; the
                    // colour goes back to black.
                    val t: String = tv.text.toString()
                    tv.clearAnimation()
                    tv.text = t
                    tv.setTextColor(ContextCompat.getColor(requireContext(), R.color.black))
                }
            }
        }
    }

    /**
     * Only list row views respond. The row's tag is the title TextView, whose tag is the id looked
     * up first in masterToDos and then in masterToDosOther.
     */
    override fun onClick(v: View?) {
        if (v!!.id == todo_list_item_id) {
            val tag = v.tag
            parentActivity.isActivityPerformed = true
            val tv = tag as TextView
            var item: ToDoItem? = ToDosCache.masterToDos[tv.tag as String] as ToDoItem?

            if (item == null) item =
                ToDosCache.masterToDosOther[tv.tag as String] as ToDoItem?

            if (item != null) {
                if (item.isClickable) {
                    val intent = Intent(parentActivity, BaseWebView::class.java)
                    val url = "https://" + Engage.domain + "." + Engage.url + "/user/todos/" + item.id + "/launch_todo.json?is_device=true";
                    Log.d("ToDoListActivityOld", "todo Clickable url: $url")
                    intent.putExtra("url", url)
                    intent.putExtra("headertitle", "")
                    intent.putExtra("showHeaderBar", true)
                    parentActivity.isActivityPerformed = true
                    startActivity(intent)
                } else {
                    if (!item.underProcessing) {
                        val intent = Intent(parentActivity, ToDoDetailsActivity::class.java)
                        intent.putExtra("todo_id", item.id)
                        (this as androidx.fragment.app.Fragment).startActivityForResult(intent, 700)
                    }
                }
            }

        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        parentActivity = activity as ToDoListActivity
        // Chosen once per fragment instance; it switches the drag behaviour in ithCallback.
        newServer = Utility.isServerVersion13_1(context)
    }

    @SuppressLint("InflateParams")
    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        super.onCreateView(inflater, container, savedInstanceState)
        instance = WeakReference(this)
        parentActivity = activity as ToDoListActivity
        // Inflated with no parent, which is why the InflateParams lint warning is suppressed.
        return inflater.inflate(R.layout.team_list, null)
    }

    /**
     * Shows the refresh spinner and clears gotEmpty before the subclass sends its request.
     */
    override fun onRefresh() {
        gotEmpty = false
        requireView().findViewById<SwipeRefreshLayout>(swipeRefreshLayout).isRefreshing = true
        sendRequest()
    }

    abstract fun sendRequest()
    abstract fun setListData(showList: Boolean=false)

    /**
     * Reloads the list each time the fragment resumes; clearing the filter text passes an empty
     * key to the search callback.
     */
    override fun onResume() {
        super.onResume()
        if (activity != null) {
            parentActivity = activity as ToDoListActivity
            setListData()
            requireView().findViewById<EditText>(filter_edit_text).setText("")
        }
    }

    /**
     * parentActivity.scrollTo is a one-time target: the list scrolls there once, and -1 marks it
     * as used.
     */
    open fun scrollToPosition() {
        if (parentActivity.scrollTo != -1) {
            (requireView().findViewById<EmptyRecyclerView>(teamList)).scrollToPosition(parentActivity.scrollTo)
            parentActivity.scrollTo = -1
        }
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    override abstract fun onLoadMore()
}
