/*
 * Shows one note in an embedded web view whose page runs an editor module, and links that page to
 * native header buttons, a more-options popup, PDF download and the file chooser. onCreate sets up
 * the web view, cookies and listeners, reads the note id and flags from the intent, then either
 * loads the cached note's URL or shows a progress view and fetches details through onRefresh.
 * Server results come into cacheModified, which posts handler messages (arg1 request type, arg2 3
 * for success or 4 for error) that handleUI turns into reloads, header rebuilds, results or
 * closing. The page calls back through the "Android" JavaScript interface. For example,
 * isNoteReady sets ckEditorSynced so updateHeaderBar adds the collaborator and comment buttons.
 */
package com.ms.engage.ui

import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Environment
import android.os.Message
import android.view.ActionMode
import android.view.Gravity
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.JavascriptInterface
import android.webkit.MimeTypeMap
import android.webkit.URLUtil
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.AdapterView
import android.widget.FrameLayout
import android.widget.ListView
import android.widget.PopupWindow
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.SwitchCompat
import androidx.appcompat.widget.Toolbar
import androidx.core.content.FileProvider
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.AppBarLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.MAMenuItem
import com.ms.engage.model.NoteModel
import com.ms.engage.utils.Constants
import com.ms.engage.utils.PermissionUtil
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.utils.hide
import com.ms.engage.utils.show
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.NestedWebViewForNote
import ms.imfusion.comm.ICacheModifiedListener
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction
import java.io.File
import java.lang.ref.WeakReference
import java.util.Locale

/**
 * The activity passes itself, through instance, wherever a Context, View.OnClickListener,
 * ICacheModifiedListener or refresh listener is needed, so callbacks from the toolbar, dialogs and
 * requests all return here.
 */
@RequiresApi(Build.VERSION_CODES.KITKAT)
class NotesDetailsViewKt : EngageBaseActivity(), SwipeRefreshLayout.OnRefreshListener {
	private var cookieManager: CookieManager? = null
    /**
     * Set only after downloadNote registers downloadCompleteReceiver. onDestroy checks it because
     * unregistering a receiver that was never registered throws IllegalArgumentException.
     */
    private var receiverRegistered = false
	var fromRefresh = false
    /**
     * Holds the id returned by DownloadManager.enqueue. The completion receiver compares it with
     * each broadcast's id so that other apps' downloads are ignored. It stays 0 until a download
     * is queued.
     */
    private var downloadID: Long = 0
    /**
     * Read from the EDIT_MODE extra. When true, onCreate appends ?editor_mode=true to the URL and
     * disables swipe refresh.
     */
    private var editMode = false
	/**
	 * Stays false until the page calls isNoteReady, and is reset to false whenever handleUI
	 * reloads the page. While false, updateHeaderBar leaves out the collaborator and comment
	 * buttons.
	 */
	private var ckEditorSynced = false
	/**
	 * Read from the FROM_LINK extra. When true and the network is up, onCreate skips the cached
	 * note. On an error message for request 532 that carries text, the view closes.
	 */
	var forceRefresh = false
	/**
	 * Set at the end of onCreate. It gates the share, rename, duplicate, delete, link-sharing and
	 * outline options.
	 */
	private var isServerVersion13_2 = false
	/**
	 * Comes from Cache.masterNotes. The header, menu, pin and JSON code dereference it with !!, so
	 * they must run only after it has been set.
	 */
	private var noteModel: NoteModel? = null
	/**
	 * Read only in updateHeaderBar. When true and the server flag is set, the outline button is
	 * added.
	 */
	var showOutline = false
	/**
	 * The file-chooser callback kept by onShowFileChooser until onActivityResult hands it the
	 * picked URI (or null) and clears it.
	 */
	protected var mUploadMessageArray: ValueCallback<Array<Uri>>? = null
	/**
	 * Built on each more-action click. MoreOptionsClickListener dismisses it after any item in the
	 * list is tapped.
	 */
	private var moreOptionsPopup: PopupWindow? = null

	@JvmField
    var noteUrl = ""

	/**
	 * Taken from the noteId intent extra. It stays empty when the extra is missing.
	 */
	@JvmField
    var noteId = ""
	lateinit var headerBar: MAToolBar
	lateinit var instance:WeakReference<NotesDetailsViewKt>
	override fun onCreate(savedInstanceState: Bundle?) {
		super.onCreate(savedInstanceState)
		// Must be assigned first, because every later cast of the activity to a listener or
		// context goes through instance.get().
		instance = WeakReference(this)
		setContentView(R.layout.note_details)

		headerBar = MAToolBar(instance.get() as AppCompatActivity, findViewById<Toolbar>(R.id.toolbar))
		headerBar.setActivityName("", instance.get() as AppCompatActivity, true)

		UiUtility.setSwipeRefreshLayoutColor(findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout), instance.get() as Context)
		findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = true
		// A pull-down gesture calls onRefresh, which asks for the note's details again.
		findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).setOnRefreshListener(instance.get() as SwipeRefreshLayout.OnRefreshListener)

		findViewById<NestedWebViewForNote>(R.id.webView).isNoteModule = true
		// Exposes the WebViewJavaScriptInterface methods to page scripts as window.Android.
		findViewById<NestedWebViewForNote>(R.id.webView).addJavascriptInterface(WebViewJavaScriptInterface(this), "Android")
		findViewById<NestedWebViewForNote>(R.id.webView).onFocusChangeListener = NoteFocusChangeListener(this)
		findViewById<NestedWebViewForNote>(R.id.webView).webViewClient = NotesDetailsWebViewClient(this)

		// Remote inspection of the web view is allowed only in debuggable builds.
		if (Utility.isAppDebuggable(instance.get() as Context) && Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			WebView.setWebContentsDebuggingEnabled(true)
		}

		findViewById<NestedWebViewForNote>(R.id.webView).webChromeClient = MyChromeClient()
		val webSettings = findViewById<NestedWebViewForNote>(R.id.webView).settings
		// Pinch zoom is kept but the on-screen zoom buttons are hidden.
		webSettings.builtInZoomControls = true
		webSettings.displayZoomControls = false
		// JavaScript is required because every native action drives the page's ckeditorNotesModule
		// through evaluateJavascript.
		webSettings.javaScriptEnabled = true
		webSettings.javaScriptCanOpenWindowsAutomatically = true
		webSettings.allowFileAccess = true
		// Local files may be opened, but pages loaded from file URLs cannot read other files or
		// origins.
		webSettings.allowUniversalAccessFromFileURLs = false
		webSettings.allowFileAccessFromFileURLs = false
		// Online, normal HTTP caching applies. Offline, cached copies are used even when stale, so
		// a cached note can still render.
		if (Utility.isNetworkAvailable(instance.get() as Context)) {
			webSettings.cacheMode = WebSettings.LOAD_DEFAULT
		} else {
			webSettings.cacheMode = WebSettings.LOAD_CACHE_ELSE_NETWORK
		}

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
			webSettings.mediaPlaybackRequiresUserGesture = false
		}
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			webSettings.mixedContentMode = WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE
		}

		// Before Lollipop, CookieSyncManager has to be started for cookies to persist. From
		// Lollipop on, CookieManager syncs itself.
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
			val cookieSyncManager = CookieSyncManager.createInstance(this)
			cookieSyncManager.startSync()
		} else {
			CookieManager.getInstance()
		}
		cookieManager = CookieManager.getInstance()
		cookieManager!!.setAcceptCookie(true)
		// The app's cookie is set for the note URL and the Engage host so that page requests carry
		// it. flush writes the cookies to storage straight away.
		val cookie = Utility.getCookie()
		if (cookie != null) {
			cookieManager!!.setCookie(noteUrl, cookie)
			cookieManager!!.setCookie(Engage.url, "$cookie  Domain=" + Engage.url)
			cookieManager!!.setCookie("https://" + Engage.domain + "." + Engage.url + "/", cookie)
			cookieManager!!.flush()
		}
		// Third-party cookies are allowed for this web view, which is possible only from Lollipop
		// on.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
			cookieManager!!.setAcceptThirdPartyCookies(findViewById<NestedWebViewForNote>(R.id.webView), true)

		findViewById<NestedWebViewForNote>(R.id.webView).viewTreeObserver.addOnScrollChangedListener(NoteScrollChangedRefreshListener(this))

		findViewById<NestedWebViewForNote>(R.id.webView).setDownloadListener(NoteDownloadListener(this))

		findViewById<AppBarLayout>(R.id.app_bar).addOnOffsetChangedListener(NoteAppBarOffsetListener(this))

		// The three extras are read only when a noteId string is present. Otherwise noteId stays
		// empty and both flags stay false.
		if (intent != null) {
		if (intent.extras != null && intent.extras!!.getString("noteId") != null) {
			noteId = intent.extras!!.getString("noteId")!!
			forceRefresh = intent.extras!!.getBoolean("FROM_LINK")
            editMode = intent.extras!!.getBoolean("EDIT_MODE")
		}}
		// The cached note is used unless a forced refresh is requested and the network is up. For
		// example, forceRefresh true while offline still loads the cache, and a cache miss always
		// fetches.
		if(Cache.masterNotes.get(noteId)!=null && !(forceRefresh && Utility.isNetworkAvailable(instance.get() as Context))) {
			noteModel = Cache.masterNotes.get(noteId) as NoteModel?
			noteUrl = "https://" + Engage.domain + "." + Engage.url + "/mobile/notes/" + noteId
			if (editMode) {
				noteUrl = "$noteUrl?editor_mode=true"
			}
			// noteModel was set just above. That order matters because loadNoteUrl rebuilds the
			// header, which dereferences noteModel.
			loadNoteUrl()
            // While editing, swipe refresh is turned off so a pull gesture cannot reload the page,
            // and the web view takes focus.
            if (editMode) {
                findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = false
                findViewById<NestedWebViewForNote>(R.id.webView).requestFocus()
                findViewById<NestedWebViewForNote>(R.id.webView).requestFocusFromTouch()
            }
		} else {
			// With no usable cache, a progress view is shown and the details are fetched. The page
			// is loaded only once the result comes back through cacheModified and handleUI.
			findViewById<RelativeLayout>(R.id.progressBar).visibility = View.VISIBLE
			onRefresh()
		}

		isServerVersion13_2 = Utility.isServerVersion13_2(instance.get() as Context)
	}

	/**
	 * For request type 548, the editor is re-initialized and the details are fetched again. Both
	 * steps are posted to mHandler because WebView calls must run on the UI thread.
	 */
	override fun UIStale(requestType: Int) {
		super.UIStale(requestType)
		if (requestType == 548) {
			mHandler.post(object : Runnable {
				override fun run() {
					reinitCkeditor()
					RequestUtility.getNoteDetail(instance.get() as ICacheModifiedListener, noteId, false)
				}
			})
		}
	}

	/**
	 * Loads the page, then rebuilds the header from noteModel, then resets the application locale.
	 * It needs noteModel to be non-null.
	 */
	private fun loadNoteUrl() {
		findViewById<NestedWebViewForNote>(R.id.webView).loadUrl(noteUrl)
		updateHeaderBar()
		Utility.setApplicationLocale(baseContext)
	}

	/**
	 * Header buttons carry their resource id as the view tag, so the branches below dispatch on
	 * that tag rather than on separate view ids.
	 */
	override fun onClick(v: View) {
		when (v.id) {
			R.id.image_action_btn -> {
				val buttonCode = v.getTag() as Int
				if (buttonCode == R.drawable.more_action) {
					// The menu is rebuilt on every click from the model's flags. For example, a
					// pinned note owned by the user, with link sharing off, a non-empty mLink,
					// share rights, a non-guest user and the server flag set, gives unwatch, link
					// sharing, rename, duplicate, download pdf and delete.
					val menuList = ArrayList<Int>()
									if (noteModel!!.pinned) {
						menuList.add(R.string.str_dm_unwatch_it)
					} else {
						menuList.add(R.string.str_watch)
					}

					// Link sharing is offered only to non-guests with share rights. Get link
					// appears only while sharing is already on.
					if (isServerVersion13_2 && noteModel!!.canShareNote && !Engage.isGuestUser) {
						val menuItem = MAMenuItem()
						menuItem.setTittle(getString(R.string.str_link_sharing))
						menuItem.setCode(5)
						menuItem.showSwitch(noteModel!!.isLinkSharingOn)
						menuList.add(R.string.str_link_sharing)
						if (noteModel!!.isLinkSharingOn) {
							val menuItem2 = MAMenuItem()
							menuItem2.setTittle(getString(R.string.str_get_link))
							menuItem2.setCode(1)
							menuList.add(R.string.str_get_link)
						}
					}

					if (isServerVersion13_2 && noteModel!!.canShareNote) {
						menuList.add(R.string.str_rename)
						if (!Engage.isGuestUser) {
							menuList.add(R.string.str_duplicate)
						}
					}

					// Download is hidden for the VIEWER_NO_DOWNLOAD role and when mLink is empty.
					if (!noteModel!!.user_role.equals(Constants.VIEWER_NO_DOWNLOAD, ignoreCase = true)) {
						if (noteModel!!.mLink.length > 0) {
							menuList.add(R.string.str_download_pdf)
						}
					}
					if (noteModel!!.user_role.equals(Constants.OWNER, ignoreCase = true) && isServerVersion13_2) {
						menuList.add(R.string.str_delete)
					}

					moreOptionsPopup = UiUtility.showMoreOptionsAsPopup(menuList.toIntArray(), instance.get() as Context,
						MoreOptionsClickListener(), getString(R.string.str_mark_everything_as_read))
					// The adapter is cast to MoreOptionsAdapter so its switch can show the current
					// link-sharing state before the popup appears.
					val updated = moreOptionsPopup!!.contentView.findViewById<ListView>(R.id.more_option_list).adapter as MoreOptionsAdapter
					updated.setSwitchIconState(noteModel!!.isLinkSharingOn)
					moreOptionsPopup!!.showAtLocation(findViewById<View>(
						R.id.image_action_btn), Gravity.END or Gravity.TOP, resources.getDimension(R.dimen.arrow_padding).toInt(),
						(resources.getDimension(R.dimen.headerbar_height) / 2).toInt() + resources.getDimension(R.dimen.arrow_padding).toInt())
				} else if (buttonCode == R.string.far_fa_share_alt) {
					val shareIntent = Intent(this, ShareScreen::class.java)
					shareIntent.putExtra("FILTER_STRING", getString(R.string.shared_notes))
					shareIntent.putExtra("noteId", noteId)
					isActivityPerformed = true
					startActivity(shareIntent)
				} else if (buttonCode == R.string.far_fa_clipboard_list) {
					// The outline, collaborator and comment buttons hide the keyboard first, then
					// toggle the matching popup inside the page.
					Utility.hideKeyboard(instance.get() as Activity)
					findViewById<NestedWebViewForNote>(R.id.webView).evaluateJavascript("javascript: ckeditorNotesModule.toggleOutlinePopUp()", null)
				} else if (buttonCode == R.string.far_fa_user) {
					Utility.hideKeyboard(instance.get() as Activity)
					findViewById<NestedWebViewForNote>(R.id.webView).evaluateJavascript("javascript: ckeditorNotesModule.toggleCurrentCollabPopUp()", null)
				} else if (buttonCode == R.string.far_fa_comment) {
					Utility.hideKeyboard(instance.get() as Activity)
					findViewById<NestedWebViewForNote>(R.id.webView).evaluateJavascript("javascript: ckeditorNotesModule.handleCommentBtnClick()", null)
				}
			}
			R.id.profile_menu_icon_layout -> {
				Utility.hideKeyboard(instance.get() as Activity)
				findViewById<NestedWebViewForNote>(R.id.webView).evaluateJavascript("javascript: ckeditorNotesModule.toggleCurrentCollabPopUp()", null)
			} else -> super.onClick(v)
		}
	}

	/**
	 * All action views are removed before the buttons are added again, so repeated calls from
	 * loadNoteUrl, isNoteReady and handleUI do not stack duplicates. The ellipsis button is always
	 * added last.
	 */
	fun updateHeaderBar() {
		headerBar.removeAllActionViews()
		headerBar.setActivityName("", instance.get() as AppCompatActivity, true)
		// The collaborator and comment buttons need the editor to have reported ready, plus
		// collaboration, link sharing or sharing on the note.
		if (noteModel!!.isckeditorcollab || noteModel!!.isLinkSharingOn || noteModel!!.isShare) {
			if (ckEditorSynced) {
				headerBar.setSimpleDraweeButtonAction(R.string.far_fa_user, Engage.myUser.imageUrl, instance.get() as View.OnClickListener)
			}
		}

		if (noteModel!!.isckeditorcollab || noteModel!!.isLinkSharingOn || noteModel!!.isShare) {
			if (ckEditorSynced) {
				headerBar.setTextAwesomeButtonAction(R.string.far_fa_comment, R.string.far_fa_comment_alt_dots, instance.get() as View.OnClickListener?)
			}
		}

		if (isServerVersion13_2) {
			if (showOutline) {
				headerBar.setTextAwesomeButtonAction(R.string.far_fa_clipboard_list, R.string.far_fa_clipboard_list, instance.get() as View.OnClickListener?)
			}

			if (noteModel!!.canShareNote && !Engage.isGuestUser) {
				headerBar.setTextAwesomeButtonAction(R.string.far_fa_share_alt, R.string.far_fa_share_alt, instance.get() as View.OnClickListener)
			}
		}
		headerBar.setTextAwesomeButtonAction(R.drawable.more_action, R.string.far_fa_ellipsis_v, instance.get() as View.OnClickListener)
	}

	/**
	 * Turns each transaction into a handler message with what 1, arg1 the request type, arg2 3 for
	 * success or 4 for error, and obj the payload. Only the listed request types are forwarded;
	 * the rest go to the superclass.
	 */
	override fun cacheModified(transaction: MTransaction): MResponse {
		val response = transaction.mResponse.response
		val mResponse = super.cacheModified(transaction)
		val requestType = transaction.requestType
		if (mResponse!!.isHandled) {
			super.cacheModified(transaction)
		} else {
			if (mResponse.isError) {
				ProgressDialogHandler.dismiss(this, "DIALOG")
				var toastMessage = mResponse.errorString
				// Error code "1003" clears the toast text. handleUI shows a toast only for a
				// non-null obj, so this error is silent and, for 532, does not close the view.
				if (!mResponse.code?.trim { it <= ' ' }.isNullOrEmpty()
					&& mResponse.code.equals("1003", ignoreCase = true)) {
					toastMessage = null
				}
				when (requestType) {
					532 -> {
						val msg = mHandler.obtainMessage(1, requestType, 4, toastMessage)
						mHandler.sendMessage(msg)
					}
					else -> super.cacheModified(transaction)
				}
			} else {
				when (requestType) {
					532 -> {
						// The 532 success payload is transaction.extraInfo. handleUI reloads the
						// page only when it equals true, and otherwise just refreshes the header.
						val msg = mHandler.obtainMessage(1, requestType, 3, transaction.extraInfo)
						mHandler.sendMessage(msg)
					}

					547 -> {
						// The second request parameter is turned into text and compared with
						// "true". So Boolean true or the string "true" gives true, and anything
						// else, including null, gives false.
						val flag = ("" + transaction.requestParam[1]) == "true"
						mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3, flag))
					}

                    533, 534 ->
                        mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3, response))


					543, 544 ->
                        mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3, response))


					else -> super.cacheModified(transaction)
				}
			}
		}
		return mResponse
	}

	/**
	 * Back is consumed and sent to closeActivity. Other keys return false without calling the
	 * superclass.
	 */
	override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			closeActivity()
			return true
		}
		return false
	}

	/**
	 * In edit mode, back asks the page to leave the editor and turns swipe refresh on again, but
	 * does not close. Otherwise it asks the page whether a popup is open.
	 */
	fun closeActivity() {
		if (findViewById<NestedWebViewForNote>(R.id.webView).url != null && findViewById<NestedWebViewForNote>(R.id.webView).url!!.contains("?editor_mode=true")) {
			Utility.hideKeyboard(instance.get() as Activity)
			findViewById<NestedWebViewForNote>(R.id.webView).evaluateJavascript("javascript: ckeditorNotesModule.backButtonFromEdit()", null)
			findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = true
		} else {
			try {
				findViewById<NestedWebViewForNote>(R.id.webView).evaluateJavascript(
					"ckeditorNotesModule.isPopUpOpened()",
					object : ValueCallback<String?> {
						override fun onReceiveValue(value: String?) {
							// evaluateJavascript returns a JSON-encoded result, so a JavaScript
							// null or false arrives as the text "null" or "false". Any other
							// value, such as "true", keeps the activity open.
							if (value == "null" || value == "false") {
								closeNoteView()
							}
						}
					})
			} catch (e: Exception) {
				closeNoteView()
			}
		}
	}

	override fun handleUI(message: Message) {
		when (message.what) {
			1 -> when (message.arg1) {
				547 -> {
					if (message.arg2 == 3) {
						// obj is the Boolean flag from cacheModified. The editor is re-initialized
						// only when it differs from the model's current collaboration flag, and
						// the details are fetched in either case.
						if (message.obj != null && noteModel!!.isckeditorcollab != message.obj) {
							reinitCkeditor()
						}
						val onRefreshListener: ICacheModifiedListener = instance.get() as ICacheModifiedListener
						RequestUtility.getNoteDetail(onRefreshListener, noteId, false)
					}
				}
				532 -> {
					findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
					if (message.arg2 == 4) {
						if (message.obj != null) {
							MAToast.makeText(instance.get() as Context, message.obj.toString() + "", Toast.LENGTH_LONG)
							if (forceRefresh) {
								closeNoteView()
							}
						}
					} else if (message.arg2 == 3) {
						// The model is re-read from the cache first. A true payload rebuilds the
						// URL without the editor parameter, clears ckEditorSynced and reloads the
						// page, while any other non-null payload only refreshes the header.
						noteModel = Cache.masterNotes.get(noteId) as NoteModel?
						if (noteModel != null && message.obj != null && message.obj == true) {
							noteUrl = "https://" + Engage.domain + "." + Engage.url + "/mobile/notes/" + noteId
							ckEditorSynced = false
							loadNoteUrl()
						} else if (noteModel != null && message.obj != null && message.obj != true) {
							updateHeaderBar()
							Utility.setApplicationLocale(baseContext)
						}
					}
				}
                544 -> {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    if (message.arg2 == 4) {
                        if (message.obj != null) {
                            MAToast.makeText(instance.get() as Context, message.obj.toString() + "", Toast.LENGTH_SHORT)
                        }
                    } else if (message.arg2 == 3) {
                        // On success of 544, the caller receives RESULT_OK with delete=true and
                        // the view closes.
                        val resultIntent = Intent()
                        resultIntent.putExtra("delete", true)
                        setResult(Activity.RESULT_OK, resultIntent)
                        closeNoteView()
                    }
                }
                543 -> {
                    findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
                    if (message.arg2 == 4) {
                        if (message.obj != null) {
                            MAToast.makeText(instance.get() as Context, message.obj.toString() + "", Toast.LENGTH_SHORT)
                        }
                    } else if (message.arg2 == 3) {
                        // On success of 543, the same delete=true result is set, but the activity
                        // stays open.
                        val resultIntent = Intent()
                        resultIntent.putExtra("delete", true)
                        setResult(Activity.RESULT_OK, resultIntent)
                    }
                }
                533, 534 -> {
					findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isRefreshing = false
					if (message.arg2 == 4) {
						if (message.obj != null) {
							MAToast.makeText(instance.get() as Context, message.obj.toString() + "", Toast.LENGTH_SHORT)
						}
					} else if (message.arg2 == 3) {
						setResult(Activity.RESULT_OK)
					}
				}
				else -> super.handleUI(message)

            }

			else -> super.handleUI(message)
		}
	}

	/**
	 * The receiver is unregistered only if downloadNote registered it, and the page is asked to
	 * destroy its editor instance.
	 */
	override fun onDestroy() {
		super.onDestroy()
		if (receiverRegistered) unregisterReceiver(downloadCompleteReceiver)
		if (findViewById<NestedWebViewForNote>(R.id.webView) != null) {
			findViewById<NestedWebViewForNote>(R.id.webView)
				.evaluateJavascript("javascript: ckeditorNotesModule.destroyCkeditorInstance()",null)
		}
	}

	/**
	 * All items in the text-selection action mode are removed before the superclass handles it, so
	 * the native copy and paste menu shows no entries.
	 */
	override fun onActionModeStarted(mode: ActionMode) {
		val menu = mode.menu
		menu.clear()
		super.onActionModeStarted(mode)
	}

	/**
	 * Builds the JSON argument by string concatenation. For example, collaboration on, role
	 * "owner" and id "42" give {"is_ckeditor_collab":true,"user_role":"owner","note_id":"42"}.
	 */
	private fun reinitCkeditor() {
		val jsonobj = "{" + "\"is_ckeditor_collab\":" + noteModel!!.isckeditorcollab + "," + "\"user_role\":" + "\"" + noteModel!!.user_role + "\"," +
				"\"note_id\":" + "\"" + noteId + "\"" +
				"}"
		findViewById<NestedWebViewForNote>(R.id.webView).evaluateJavascript("javascript: ckeditorNotesModule.reInitializeCkeditor(" + jsonobj + ")", null)
	}

	override fun onOptionsItemSelected(item: MenuItem): Boolean {
		if (item.itemId == android.R.id.home) {
			closeActivity()
		}
		return super.onOptionsItemSelected(item)
	}

	/**
	 * The third argument is true here, while UIStale and handleUI pass false when they fetch
	 * again.
	 */
	override fun onRefresh() {
		RequestUtility.getNoteDetail(instance.get() as ICacheModifiedListener, noteId, true)
	}

	/**
	 * Tears down the page's editor before finishing the activity.
	 */
	private fun closeNoteView() {
        if (findViewById<NestedWebViewForNote>(R.id.webView)!=null) {
            findViewById<NestedWebViewForNote>(R.id.webView)
                .evaluateJavascript("javascript: ckeditorNotesModule.destroyCkeditorInstance()",null)
        }
		isActivityPerformed = true
		finish()
	}

	/**
	 * Page scripts call these methods on a WebView background thread, so every method that touches
	 * views or the header posts its work to mHandler.
	 */
	inner class WebViewJavaScriptInterface(context: Context){
		var context: Context = context

        @JavascriptInterface
        fun handleRefresh(enabled: Boolean = true) {
            mHandler.post { findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout).isEnabled = enabled }
        }

		@JavascriptInterface
		fun copyText(text: String): Boolean {
			var res = false
			try {
				val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
				val clip = ClipData.newHtmlText(context.resources.getString(R.string.message), text, text)
				clipboard.setPrimaryClip(clip)
				res = true
			} catch (e: Exception) {
				res = false
			}
			return res
		}

		@JavascriptInterface
		fun getClipBordText(): String {
			var clipBoardTex = ""
			val clipboard = getSystemService(CLIPBOARD_SERVICE) as ClipboardManager
			val data = clipboard.primaryClip ?: return clipBoardTex
			val item = data.getItemAt(0)
			clipBoardTex = if (item.getHtmlText() != null) {
				data.getItemAt(0).getHtmlText()
			} else if (data.getItemAt(0).getText() != null) {
				data.getItemAt(0).getText().toString()
			} else {
				clipboard.text.toString()
			}
			return clipBoardTex
		}

		@JavascriptInterface
		fun isNoteReady() {
			mHandler.post(object : Runnable {
				override fun run() {
					ckEditorSynced = true
					updateHeaderBar()
				}
			})
		}

		@JavascriptInterface
		fun updateCollabratorCount(activeCollabratorCount: Int) {
			mHandler.post(object : Runnable {
				override fun run() {
					val userCollabView: View? = headerBar.getViewByTag(R.string.far_fa_user)
					if (userCollabView != null) {
						if (activeCollabratorCount > 1) {
							userCollabView.findViewById<TextView>(R.id.updateCountIcon).show()
							userCollabView.findViewById<TextView>(R.id.updateCountIcon).text = activeCollabratorCount.toString()
						} else {
							userCollabView.findViewById<TextView>(R.id.updateCountIcon).hide()
						}
					}
				}
			})
		}

		@JavascriptInterface
		fun requestFocus() {
			mHandler.post(object : Runnable {
				override fun run() {
					findViewById<NestedWebViewForNote>(R.id.webView).requestFocus()
					val imm = getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
					// Forces the soft keyboard open against the web view's window after focusing
					// it.
					imm.toggleSoftInputFromWindow(findViewById<NestedWebViewForNote>(R.id.webView).applicationWindowToken, InputMethodManager.SHOW_FORCED, 0)
				}
			})
		}

		@JavascriptInterface
		fun hideKeyboard() {
			mHandler.post { Utility.hideKeyboard(instance.get() as Activity) }
		}
	}

	/**
	 * Reacts only to broadcasts for downloadID. It reads the status from DownloadManager and, on
	 * success, opens the local file. The cursor is closed before openFile, or afterwards if it is
	 * still open.
	 */
	private val downloadCompleteReceiver: BroadcastReceiver = object : BroadcastReceiver() {
		override fun onReceive(context: Context?, intent: Intent) {
			val id = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1)
			if (downloadID == id) {
				val query = DownloadManager.Query()
				query.setFilterById(downloadID)
				val manager = getSystemService(DOWNLOAD_SERVICE) as DownloadManager
				val c = manager.query(query)
				if (c.moveToFirst()) {
					val status = c.getInt(c.getColumnIndex(DownloadManager.COLUMN_STATUS))
					if (DownloadManager.STATUS_SUCCESSFUL == status) {
						val uri = c.getString(c.getColumnIndex(DownloadManager.COLUMN_LOCAL_URI))
						c.close()
						openFile(uri)
					}
				}
				if (!c.isClosed) c.close()
			}
		}
	}

	/**
	 * Updates the local cache before sending the request. Pinning inserts the note at the front of
	 * a non-empty pinned list, but with an empty list it only sets Cache.isNotePinUnpinPerformed.
	 * RESULT_OK is set so the caller knows something changed.
	 */
	private fun updatePinState(pinned: Boolean) {
		if (pinned) {
			noteModel!!.pinned = true
			if (!Cache.pinnedNotes.isEmpty()) {
				Cache.pinnedNotes.add(0, noteModel)
			} else {
				Cache.isNotePinUnpinPerformed = true
			}
		} else {
			noteModel!!.pinned=false
			if (Cache.pinnedNotes.contains(noteModel)) Cache.pinnedNotes.remove(noteModel)
		}

		val listener: ICacheModifiedListener = instance.get() as ICacheModifiedListener
		RequestUtility.pinUnpinNote(listener, pinned, noteId)
		setResult(Activity.RESULT_OK)
	}

	private fun copyMLink() {
		if (noteModel != null) {
			if (Utility.copytext(noteModel!!.mLink, instance.get() as Context))
				MAToast.makeText(instance.get() as Context, getString(R.string.copy_to_clipboard), Toast.LENGTH_SHORT)
		}
	}

	/**
	 * Does nothing offline. Without storage permission it only asks for it. When no MIME type can
	 * be found from the URL's extension, the URL is opened in a viewer instead of being
	 * downloaded.
	 */
	private fun downloadNote() {
		if (Utility.isNetworkAvailable(instance.get() as Context)) {
			val url = Constants.JSON_GET_URL + "v2/notes/" + noteId + "/generate_pdf.pdf"
			if (!PermissionUtil.checkStoragePermission(instance.get() as Context)) {
				PermissionUtil.askStorageStatePermission(instance.get() as BaseActivity)
			} else if (url.startsWith("https") || url.startsWith("https://")) {
				var mimeString: String? = null
				val ext = MimeTypeMap.getFileExtensionFromUrl(url)
				if (ext != null) {
					mimeString = MimeTypeMap.getSingleton().getMimeTypeFromExtension(ext.lowercase(Locale.getDefault()))
				}
				if (mimeString == null) {
					val web = Uri.parse(url)
					val br = Intent(Intent.ACTION_VIEW, web)
					startActivity(br)
				} else {
					val request = DownloadManager.Request(Uri.parse(url))
					// The web view's cookie for this URL is sent as a header, so DownloadManager
					// makes the request with the same cookie.
					request.addRequestHeader("Cookie", CookieManager.getInstance().getCookie(url))
					request.allowScanningByMediaScanner()
					request.setMimeType(mimeString)
					request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
					try {
						// The saved file name is guessed from a content-disposition built from the
						// note title plus ".pdf".
						request.setDestinationInExternalPublicDir(Environment.DIRECTORY_DOWNLOADS, URLUtil.guessFileName(url, "attachment; filename=\"" + noteModel!!.title + ".pdf\" ", mimeString))
					} catch (ex: Exception) {
					}
					request.setDescription(getString(R.string.str_download_via) + " " + Utility.getApplicationName(instance.get() as Context)+"...")
					MAToast.makeText(instance.get() as Context, R.string.str_download_started,Toast.LENGTH_LONG)

					val dm = getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager?
					if (dm != null) {
						downloadID = dm.enqueue(request)
					}
				}
			}
			// The completion receiver is registered whenever the network is up, whichever of the
			// branches above ran.
			receiverRegistered = true
			registerReceiver(downloadCompleteReceiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
		}
	}

	/**
	 * Shows a confirmation dialog. Yes goes to NoteSendClickListener and no goes to
	 * DialogCloseClickListener.
	 */
	private fun showDeleteDialogParent() {
		val dialog = UiUtility.getDialogBox(instance.get() as Activity, instance.get() as View.OnClickListener,
				getString(R.string.str_delete), getString(R.string.delete_alert_are_you_sure_you) + " " + getString(R.string.note).lowercase(Locale.getDefault()) + "?")
		dialog.setTitle(R.string.str_delete)
		dialog.findViewById<View>(R.id.signout_yes_btn_id)!!.setOnClickListener(NoteSendClickListener(this, dialog))
		dialog.findViewById<View>(R.id.signout_no_btn_id)!!.setOnClickListener(DialogCloseClickListener(dialog))
		dialog.setCancelable(true)
		dialog.show()
	}

	/**
	 * Each row's tag is the string resource id used when the menu was built, so the dispatch
	 * matches the menuList entries from onClick. The popup is dismissed after any tap in the list.
	 */
	private inner class MoreOptionsClickListener : AdapterView.OnItemClickListener {
		override fun onItemClick(parent: AdapterView<*>, `view`: View, position: Int, id: Long) {
			if (parent.id == R.id.more_option_list) {
				when (`view`.tag as Int) {
					R.string.str_dm_unwatch_it -> updatePinState(false)
					R.string.str_watch -> updatePinState(true)
					R.string.str_get_link -> copyMLink()
					R.string.str_download_pdf -> downloadNote()
					R.string.str_delete -> showDeleteDialogParent()
					R.string.str_duplicate -> UiUtility.showNoteDialog(instance.get() as BaseActivity, noteModel, 543)
					R.string.str_rename -> UiUtility.showNoteDialog(instance.get() as BaseActivity, noteModel, 542)
					R.string.str_link_sharing -> {
						// The new sharing value is the opposite of what the row's switch currently
						// shows. It is stored on the model and then sent with the collaboration
						// flag.
						noteModel!!.isLinkSharingOn = !`view`.findViewById<SwitchCompat>(R.id.switch_btn).isChecked()

						val listener: ICacheModifiedListener = instance.get() as ICacheModifiedListener
						RequestUtility.sendNoteLinkSharing(listener, noteModel!!.isLinkSharingOn, noteId, noteModel!!.isckeditorcollab)
					}
				}
				moreOptionsPopup!!.dismiss()
			}
		}
	}

	/**
	 * Turns the file URI reported by DownloadManager into a FileProvider content URI, grants read
	 * access and asks for a PDF viewer. Any failure, including no matching app, ends in a toast.
	 */
	protected fun openFile(fileName: String) {
		try {
			val uri = Uri.parse(fileName)
			val file = File(uri.path!!)
			val target = Intent(Intent.ACTION_VIEW)
			target.flags = Intent.FLAG_ACTIVITY_CLEAR_TOP
			target.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
			target.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
			target.setDataAndType(FileProvider.getUriForFile(this, getString(R.string.str_file_provider_name), file), "application/pdf")
			isActivityPerformed = true
			startActivity(target)
		} catch (e: Exception) {
			e.printStackTrace()
			MAToast.makeText(this, "No PDF Viewer Installed",Toast.LENGTH_LONG)
		}
	}

	/**
	 * Accepting the chooser means returning true and keeping the callback until onActivityResult
	 * delivers a result.
	 */
	inner class MyChromeClient : WebChromeClient(){
		override fun onShowFileChooser(webView: WebView, uploadMsg: ValueCallback<Array<Uri>>, fileChooserParams: FileChooserParams): Boolean {
			mUploadMessageArray = uploadMsg
			val i = Intent(Intent.ACTION_GET_CONTENT)
			i.addCategory(Intent.CATEGORY_OPENABLE)
			i.type = "*/*"
			isActivityPerformed = true
			startActivityForResult(Intent.createChooser(i, "File Chooser"), FILECHOOSER_REQUESTCODE)
			return true
		}

		/**
		 * Swaps the web view and action bar for the page's custom view in the container.
		 * onHideCustomView reverses each step.
		 */
		override fun onShowCustomView(view: View?, callback: CustomViewCallback?) {
			super.onShowCustomView(view, callback)
			findViewById<NestedWebViewForNote>(R.id.webView).visibility = View.GONE
			supportActionBar!!.hide()
			findViewById<FrameLayout>(R.id.layout_custom_view_container).visibility = View.VISIBLE
			findViewById<FrameLayout>(R.id.layout_custom_view_container).addView(view)
		}

		override fun onHideCustomView() {
			super.onHideCustomView()
			findViewById<NestedWebViewForNote>(R.id.webView).visibility = View.VISIBLE
			supportActionBar!!.show()
			findViewById<FrameLayout>(R.id.layout_custom_view_container).removeAllViews()
			findViewById<FrameLayout>(R.id.layout_custom_view_container).visibility = View.GONE
		}
	}

	/**
	 * A cancelled or empty pick passes null to the callback, and the callback is always cleared
	 * afterwards. If showing the error toast itself fails, the callback is dropped without being
	 * called.
	 */
	protected override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
		if (requestCode == FILECHOOSER_REQUESTCODE) {
			if (null == mUploadMessageArray) return
			var results: Array<Uri>? = null
			if (resultCode == RESULT_OK) {
				try {
					val dataString = data!!.dataString
					if (dataString != null) {
						results = arrayOf(Uri.parse(dataString))
					}
				} catch (e: Exception) {
					try {
						MAToast.makeText(applicationContext, "" + e,Toast.LENGTH_LONG)
					} catch (ex: Exception) {
						mUploadMessageArray = null
						return
					}
				}
			}
			try {
				mUploadMessageArray!!.onReceiveValue(results)
			} catch (e: Exception) {
			}
			mUploadMessageArray = null
		} else {
			super.onActivityResult(requestCode, resultCode, data)
		}
	}

	companion object {
		/**
		 * The request code that onActivityResult uses to tell file-chooser results apart from
		 * other activity results.
		 */
		const val FILECHOOSER_REQUESTCODE = 2223
		const val TAG = "NotesDetailsViewKt"
	}
}
