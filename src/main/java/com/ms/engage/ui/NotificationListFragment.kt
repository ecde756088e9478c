/*
 * Shows a short list of notifications from the shared Cache inside a NotificationCombinationScreen
 * host, with empty, loading and mark-as-read states. buildList puts special notifications ahead of
 * regular ones, caps the list at five and feeds one reused adapter. When both cache lists are
 * empty, buildList may request notifications through RequestUtility instead. onActivityCreated
 * sets up the recycler and click handlers and builds once, and onResume rebuilds after that. The
 * flag set in onCreateView keeps the first resume from building a second time, and the adapter is
 * dropped in onDestroyView so a new view gets a fresh one.
 */
package com.ms.engage.ui

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.EngageNotification
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView

class NotificationListFragment : Fragment() {
    /**
     * Becomes true after the first empty-cache pass; once true, and with mark-as-read hidden, a
     * later empty pass shows the empty label instead of sending requests again.
     */
    private var emptyStateShown: Boolean = false
    /**
     * Host activity, assigned in onCreateView by casting the activity; used as both arguments of
     * the requests and as the context of the View All intent.
     */
    var notificationCombinationScreen: NotificationCombinationScreen? = null
    /**
     * Created on the first build with cached items and reused after that; set back to null in
     * onDestroyView.
     */
    private var expandableAdapter: NotificationsRecyclerAdapter? = null

    /**
     * Set in [onCreateView] so the first [onResume] skips [buildList], which [onActivityCreated] already ran.
     */
    private var skipNextResume: Boolean = false

    /**
     * Shows up to five notifications, or the empty or loading state.
     */
    fun buildList() {
        // Both cache lists are empty, so the recycler is hidden and the method either shows the
        // empty label or starts a load.
        if (Cache.notificationsList.isEmpty() && Cache.specialNotificationsList.isEmpty()) {
            requireView().findViewById<SwipeMenuRecyclerView>(R.id.notificationsListExpandable).visibility = View.GONE
            if (emptyStateShown && requireView().findViewById<RelativeLayout>(R.id.markAsRead).visibility == View.GONE) {
                requireView().findViewById<TextView>(R.id.emptyLabel).visibility = View.VISIBLE
                requireView().findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.markAsRead).visibility = View.GONE
                return
            }
            // Requests go out only while Cache.isNotificationReqSend is true; the
            // special-notifications request is also skipped while mark-as-read is visible.
            if (Cache.isNotificationReqSend) {
                requireView().findViewById<TextView>(R.id.emptyLabel).visibility = View.GONE
                requireView().findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE
                RequestUtility.sendNotificationsRequest(
                    notificationCombinationScreen,
                    0,
                    notificationCombinationScreen
                )
                if (requireView().findViewById<RelativeLayout>(R.id.markAsRead).visibility == View.GONE) {
                    RequestUtility.sendSpecialNotificationsRequest(notificationCombinationScreen)
                }
            }
            // Records that the empty pass ran; mark-as-read is hidden just below, so the next
            // empty build takes the label branch above.
            emptyStateShown = true
            requireView().findViewById<RelativeLayout>(R.id.markAsRead).visibility = View.GONE
            return
        }
        var list:ArrayList<EngageNotification> = ArrayList()
        // Special notifications come first, so with 3 special and 4 regular the five shown are the
        // 3 special and the first 2 regular.
        list.addAll(Cache.specialNotificationsList as ArrayList<EngageNotification>)
        list.addAll( Cache.notificationsList as ArrayList<EngageNotification>)
        if(list.size > 5){
            // subList returns a view of list, so the first five items are copied into a new list
            // that the adapter then holds.
            val firstItems = list.subList(0,5)
            val dummy: ArrayList<EngageNotification> = ArrayList()
            dummy.addAll(firstItems)
            list = dummy
        }
        // Reuse one adapter instance across calls.
        if (expandableAdapter == null) {
            expandableAdapter = NotificationsRecyclerAdapter(
                activity,
                context,
                list,
                null,
                null
            )
            expandableAdapter!!.isNotificationFragment = true
            requireView().findViewById<SwipeMenuRecyclerView>(R.id.notificationsListExpandable).adapter = expandableAdapter
        } else {
            expandableAdapter!!.setData(list)
            expandableAdapter!!.notifyDataSetChanged()
        }
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.notificationsListExpandable).visibility = View.VISIBLE
        requireView().findViewById<TextView>(R.id.emptyLabel).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.progressBar).visibility = View.GONE
        requireView().findViewById<RelativeLayout>(R.id.markAsRead).visibility = if (list.isEmpty()) View.GONE else View.VISIBLE
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        requireView().findViewById<TextView>(R.id.emptyLabel).text =
            getString( R.string.nothing_new_to_catch_up)
        requireView().findViewById<TextView>(R.id.unreadText).text =
            getString( R.string.str_unread_notifications)

        // The layout holds both a RecyclerView and a plain ListView; only the recycler is used
        // here.
        requireView().findViewById<EmptyRecyclerView>(R.id.notificationsListExpandable).visibility = View.VISIBLE
        requireView().findViewById<ListView>(R.id.notificationsList).visibility = View.GONE
        requireView().findViewById<SwipeMenuRecyclerView>(R.id.notificationsListExpandable).layoutManager = LinearLayoutManager(
            context
        )
        requireView().findViewById<RecyclerView>(R.id.notificationsListExpandable).isNestedScrollingEnabled = false
        UiUtility.setRecyclerDecoration(
            requireView().findViewById<SwipeMenuRecyclerView>(R.id.notificationsListExpandable),
            R.id.emptyLabel,
            activity,
            null
        )

        // First build of the list; onResume skips its first call because skipNextResume was set in
        // onCreateView.
        buildList()

        requireView().findViewById<TextView>(R.id.viewAll).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                val intent = Intent(notificationCombinationScreen, NotificationListView::class.java)
                // The unread filter is passed only when the cache holds at least one notification.
                if (Cache.notificationsList.isNotEmpty() || Cache.specialNotificationsList.isNotEmpty()) {
                    intent.putExtra("filter", "unread")
                }
                intent.putExtra("showAppListDialog", true)
                notificationCombinationScreen!!.isActivityPerformed = true
                startActivity(intent)
            }
        })

        requireView().findViewById<RelativeLayout>(R.id.markAsRead).setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (expandableAdapter != null) {
                    val notificationIds = ArrayList<String>()
                    // Items whose type is B, WA, H or D are removed from the cache locally; the
                    // ids of other unread items are gathered for one comma-joined request.
                    for (item in expandableAdapter!!.notifications) {
                        val notification = item as EngageNotification
                        if (notification.notifType != null && (notification.notifType == "B" || notification.notifType == "WA" || notification.notifType == "H" || notification.notifType == "D")) {
                            Cache.getInstance().removeEngageSpecialNotification(notification, context)
                        } else if (!notification.isRead) {
                            notificationIds.add(notification.id)
                        }
                    }
                    // With ids to send, the request runs and the header shows a loader; with none,
                    // only local removals happened, so the list is rebuilt at once.
                    if (!notificationIds.isEmpty()) {
                        RequestUtility.sendMarkNotificationAsReadRequest(
                                notificationCombinationScreen,
                                TextUtils.join(",", notificationIds),
                                false
                        )
                        if (notificationCombinationScreen!!.maHeaderBar != null) {
                            notificationCombinationScreen!!.maHeaderBar!!.showProgressLoaderInUI()
                        }
                    } else {
                        buildList()
                    }
                }
            }
        })

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // onActivityCreated builds the list, so the first onResume does not.
        skipNextResume = true
        // The cast throws if the fragment is hosted by any activity other than
        // NotificationCombinationScreen.
        notificationCombinationScreen = activity as NotificationCombinationScreen
        return inflater.inflate(R.layout.notification_fragment_layout, container, false)
    }

    override fun onResume() {
        super.onResume()
        if (skipNextResume) {
            skipNextResume = false
            return
        }
        buildList()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Drops the adapter tied to the destroyed view so that buildList creates and attaches a
        // new one for the next view.
        expandableAdapter = null
    }

    companion object {
        const val TAG: String = "NotificationListFragment"

        fun getInstance(): NotificationListFragment {
            return NotificationListFragment()
        }
    }
}
