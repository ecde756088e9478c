/*
 * Shows a paged list of story comments for one feed and lets the user view reaction breakdowns or
 * add and undo reactions. onCreate reads the feed id, titles the toolbar from the feed's category,
 * and either shows the list already in Cache.masterStory or requests the first page. Server
 * results come back through cacheModified, which posts messages to mHandler. handleUI then
 * rebuilds the list or shows errors. onLoadMore pages onward using the list size as the offset,
 * and the isReqSend flag keeps it to one request at a time.
 */
package com.ms.engage.ui.story

import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.MenuItem
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ms.engage.Cache.AppMessage
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.Comment
import com.ms.engage.Cache.Feed
import com.ms.engage.Cache.FeedsCache
import com.ms.engage.R
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.ListMemberReactionListView
import com.ms.engage.ui.ProgressDialogHandler
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.RelativePopupWindow
import com.ms.engage.widget.reactions.ReactionView
import com.ms.engage.widget.recycler.EmptyRecyclerView
import com.ms.engage.widget.recycler.OnLoadMoreListener
import java.lang.ref.WeakReference
import ms.imfusion.comm.ICacheModifiedListener
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

/**
 * Acts as the adapter's load-more callback and as the listener for picks made in the reaction
 * popup.
 */
class ShareStoriesActivity : EngageBaseActivity(), OnLoadMoreListener, ReactionView.SelectedReactionListener {

	/**
	 * Assigned first in onCreate, before super.onCreate. It is used both as the Context and as the
	 * ICacheModifiedListener passed to every request.
	 */
	lateinit var instance: WeakReference<ShareStoriesActivity>
	var feedId: String = ""
	private lateinit var storyAdapter: ShareStoryAdapter
	/**
	 * Taken from transaction.extraInfo after each successful page. The adapter shows its footer
	 * only while this is false.
	 */
	private var endReached: Boolean = false
	var commentList: ArrayList<Comment> = ArrayList()
	/**
	 * Set when a page request goes out and cleared when request 574 succeeds or fails. While it is
	 * true, onLoadMore sends nothing.
	 */
	var isReqSend = false
	lateinit var headerBar: MAToolBar
	private var popupWindow: RelativePopupWindow? = null
	/**
	 * The comment most recently reacted on, saved by sendReaction. The 123 error path rolls it
	 * back, and handleUI refreshes its row.
	 */
	var comment: Comment? = null

	/**
	 * The first call creates the adapter and attaches it to the list. Later calls swap in the
	 * current commentList and refresh every row.
	 */
	private fun buildList() {
		if (!::storyAdapter.isInitialized) {
			storyAdapter = ShareStoryAdapter(applicationContext, commentList, this, this, feedId)
			storyAdapter.isFooter = !endReached
			val empty = findViewById<EmptyRecyclerView>(R.id.storyList)
			empty.adapter = storyAdapter
		} else {
			storyAdapter.dataList = commentList
			storyAdapter.isFooter = !endReached
			storyAdapter.notifyDataSetChanged()
		}
	}

	/**
	 * Clears the shared like lists so the next screen starts empty, and parks the comment in
	 * Cache.tempComment. Counts are sent in a fixed order: like, superlike, haha, yay, wow, sad.
	 * The result comes back under request code 4.
	 */
	private fun openReactionList(tempComment: Comment, s: String, s1: String) {
		Cache.likeList.clear()
		Cache.allLikeList.clear()
		val intent = Intent(instance.get(), ListMemberReactionListView::class.java)
		Cache.tempComment = tempComment
		intent.putExtra("commentId", s)
		intent.putExtra("type", s1)
		intent.putExtra("from", 1)
		val arrayList = ArrayList<String>()
		arrayList.add(tempComment.likeCount.toString())
		arrayList.add(tempComment.superlikeCount.toString())
		arrayList.add(tempComment.hahaCount.toString())
		arrayList.add(tempComment.yayCount.toString())
		arrayList.add(tempComment.wowCount.toString())
		arrayList.add(tempComment.sadCount.toString())
		intent.putStringArrayListExtra("reactionCount", arrayList)
		intent.putExtra("inital_reaction_type", s1)
		isActivityPerformed = true
		startActivityForResult(intent, 4)
	}

	/**
	 * The view's tag must be a HashMap holding "type" and "comment". "do" sends an add request and
	 * "undo" sends a removal. Any other type sends nothing, but the popup is still dismissed and
	 * the comment still saved.
	 */
	private fun sendReaction(view: View, s: String) {
		val map = view.tag as HashMap<*, *>
		val type = map["type"] as String?
		val c = map["comment"] as Comment?
		popupWindow!!.dismiss()
		comment = c
		if (type!!.equals("do", ignoreCase = true)) {
			RequestUtility.sendReactionCommentRequest(c!!, instance.get() as ICacheModifiedListener, s)
		} else if (type.equals("undo", ignoreCase = true)) {
			RequestUtility.sendUndoReactionCommentRequest(c!!, instance.get() as ICacheModifiedListener, s)
		}
	}

	/**
	 * Runs super first and routes only responses that super left unhandled. For each request type,
	 * arg2 on the posted message is 3 for success and 4 for error.
	 */
	override fun cacheModified(transaction: MTransaction?): MResponse {
		val message = transaction!!.mResponse.response
		val response = super.cacheModified(transaction)
		val requestType = transaction.requestType
		if (!response.isHandled) {
			if (response.isError) {
				ProgressDialogHandler.dismiss(this@ShareStoriesActivity, "DIALOG")
				var errString: String? = response.errorString
				// Error code "1003" blanks the error text, so handleUI shows no toast for it.
				if (response.code != null && !response.code.trim { it <= ' ' }.isEmpty() && response.code.equals("1003", ignoreCase = true))
					errString = null
				when (requestType) {
					574 -> {
						val msg = mHandler.obtainMessage(1, requestType, 4, errString)
						mHandler.sendMessage(msg)
						isReqSend = false
					}
					// Undoes the local like on failure. For example, iLiked becomes false and a
					// likeCount of 5 drops to 4.
					123 -> {
						comment!!.iLiked = false
						comment!!.likeCount--
						val map = HashMap<String, Any?>()
						map.clear()
						map["errString"] = errString
						val msg = mHandler.obtainMessage(1, requestType, 4, map)
						mHandler.sendMessage(msg)
					}
					else -> {
						super.cacheModified(transaction)
					}
				}
			} else {
				when (requestType) {
					574 -> {
						val msg = mHandler.obtainMessage(1, requestType, 3, message)
						mHandler.sendMessage(msg)
						// extraInfo must be a Boolean here, or the cast throws.
						endReached = transaction.extraInfo as Boolean
						isReqSend = false
					}
					else -> {
						super.cacheModified(transaction)
					}
				}
			}
		} else {
			super.cacheModified(transaction)
		}
		return response
	}

	/**
	 * Only what == 1 is handled here. arg1 carries the request type and arg2 the success or error
	 * marker set in cacheModified.
	 */
	override fun handleUI(message: Message?) {
		when (message!!.what) {
			1 -> when (message.arg1) {
				574 -> if (message.arg2 == 3) {
					hide(findViewById(R.id.progressBar))
					// Reloads from the cache so the adapter sees the entries the latest page
					// added.
					commentList = Cache.masterStory[feedId] as ArrayList<Comment>
					buildList()
				}
				123 -> {
					if (message.arg2 == 4) {
						if (comment != null) {
							// Refreshes only the rolled-back comment's row rather than the whole
							// list.
							storyAdapter.notifyCommentPosition(comment!!.id)
						}
						val map = message.obj as HashMap<*, *>
						val errString = map["errString"] as String?
						if (null != errString && !errString.trim { it <= ' ' }.isEmpty()) {
							MAToast.makeText(instance.get(), errString, Toast.LENGTH_SHORT)
						} else {
							return
						}
					}
				}
				else -> {
					super.handleUI(message)
				}
			}
			else -> {
				super.handleUI(message)
			}
		}
	}

	/**
	 * Each reaction icon opens the breakdown filtered to its own type. Its tag must be the
	 * Comment, and a null tag is ignored.
	 */
	override fun onClick(view: View) {
		when (view.id) {
			R.id.reaction_like_img, R.id.reaction_count_total -> if (view.tag != null) {
				val comment = view.tag as Comment
				openReactionList(comment, comment.id, "Like")
			}
			R.id.reaction_superlike_img -> if (view.tag != null) {
				val comment = view.tag as Comment
				openReactionList(comment, comment.id, "SuperLike")
			}
			R.id.reaction_haha_img -> if (view.tag != null) {
				val comment = view.tag as Comment
				openReactionList(comment, comment.id, "Haha")
			}
			R.id.reaction_yay_img -> if (view.tag != null) {
				val comment = view.tag as Comment
				openReactionList(comment, comment.id, "Yay")
			}
			R.id.reaction_wow_img -> if (view.tag != null) {
				val comment = view.tag as Comment
				openReactionList(comment, comment.id, "Wow")
			}
			R.id.reaction_sad_img -> if (view.tag != null) {
				val comment = view.tag as Comment
				openReactionList(comment, comment.id, "Sad")
			}
			R.id.like_layout -> {
				// Tapping like_layout again while the popup is showing closes it.
				popupWindow = UiUtility.showAddaReactionDialog(view.tag as Comment, this, this)
				if (popupWindow != null) {
					if (popupWindow!!.isShowing) {
						popupWindow!!.dismiss()
					} else {
						popupWindow!!.showOnAnchor(view, 1, 3, true)
					}
				}
			}
			else -> {
				super.onClick(view)
			}
		}
	}

	override fun onCreate(savedInstanceState: Bundle?) {
		// Set before super.onCreate so the base class can already use instance.
		instance = WeakReference(this)
		super.onCreate(savedInstanceState)
		setContentView(R.layout.share_story)

		//set Header Bar
		headerBar = MAToolBar(instance.get() as AppCompatActivity, findViewById<Toolbar>(R.id.toolbar))

		//get feed id from intent
		var name = intent.getStringExtra("name")
		// A missing extra throws here, so the empty check below only ever sees an empty string.
		feedId = intent.getStringExtra("feedId")!!

		val feed = FeedsCache.getMasterFeedsList()[feedId] as Feed?
		var name1 = ""
		// Takes the first word of the first recipient's name, so "A B" gives "A". Any failure,
		// such as a feed that is not an AppMessage or an empty list, leaves name1 empty and keeps
		// the intent's name.
		try {
			val userName = (feed as AppMessage).toUserNameList[0]
			name1 = userName.split(" ")[0]

		} catch (e: Exception) {
		}
		if (feed != null && name1.isNotEmpty()) {
			// Category "GR" uses the birthday title, and "RC" or "E" uses the work title. Other
			// categories keep the intent's name.
			if (feed.category == "GR") {
				name = String.format(getString(R.string.str_birthday_story_title), name1)
			} else if (feed.category == "RC" || feed.category == "E") {
				name = String.format(getString(R.string.str_work_story_title), name1)
			}
		}
		// Needs the "name" extra whenever no title was built above.
		headerBar.setActivityName(name!!, instance.get() as AppCompatActivity, true)

		//set empty recycle view
		val rv = findViewById<RecyclerView>(R.id.storyList)
		rv.layoutManager = LinearLayoutManager(instance.get())

		if (Cache.masterStory[feedId] != null) {
			commentList = Cache.masterStory[feedId] as ArrayList<Comment>
		}

		//check if feed id available or not
		if (feedId.isEmpty()) {
			isActivityPerformed = true
			finish()
		} else {
			//checking if empty or not
			if (commentList.isEmpty()) {
				show(findViewById(R.id.progressBar))

				//request to server
				RequestUtility.getAllStoryRequest(instance.get() as ICacheModifiedListener, feedId, 0)
			} else {
				buildList()
			}
		}
	}

	/**
	 * The offset is the number of comments already held, so with 20 loaded the next request starts
	 * at 20.
	 */
	override fun onLoadMore() {
		if (!isReqSend) {
			RequestUtility.getAllStoryRequest(instance.get() as ICacheModifiedListener, feedId, commentList.size)
			isReqSend = true
		}
	}

	/**
	 * The home arrow finishes the screen, and the return true marks the event as consumed.
	 */
	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		when (item.itemId) {
			android.R.id.home -> {
				isActivityPerformed = true
				finish()
			}
			else -> return super.onOptionsItemSelected(item)
		}
		return true
	}

	/**
	 * Maps the popup's display labels to request reaction names, and "Super\nLike" includes a line
	 * break. A throwaway View exists only to carry the action map as its tag. An unknown label
	 * sends nothing, but the popup is still dismissed and the list refreshed.
	 */
	override fun onSelectReaction(selectedReaction: String, emotion: ReactionView.Emoticon) {
		val vieww = View(applicationContext)
		when (selectedReaction) {
			"Like" -> {
				vieww.tag = emotion.actionMap
				sendReaction(vieww, "Like")
			}
			"Super\nLike" -> {
				vieww.tag = emotion.actionMap
				sendReaction(vieww, "SuperLike")
			}
			"HaHa" -> {
				vieww.tag = emotion.actionMap
				sendReaction(vieww, "Haha")
			}
			"Yay" -> {
				vieww.tag = emotion.actionMap
				sendReaction(vieww, "Yay")
			}
			"Wow" -> {
				vieww.tag = emotion.actionMap
				sendReaction(vieww, "Wow")
			}
			"Sad" ->  {
				vieww.tag = emotion.actionMap
				sendReaction(vieww, "Sad")
			}
		}
		popupWindow!!.dismiss()
		storyAdapter.notifyDataSetChanged()
	}
}
