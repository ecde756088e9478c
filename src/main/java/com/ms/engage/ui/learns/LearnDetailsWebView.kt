/*
 * Hosts a course in a web view: it reads the course id, URL and title from the intent extras, sets
 * session cookies, configures the web view and loads the URL with a from_mobile flag. A
 * WebViewClient keeps course pages inside the web view and hands dial, mail, exit and outside
 * links elsewhere, while a WebChromeClient shows custom views and runs file uploads. The page
 * calls back through a JavaScript bridge named Android to start quizzes, finish the course, open
 * documents and mark chapters done, and the activity answers through evaluateJavascript calls on
 * ES6MangoSpring. Quiz, rating and file chooser results return through onActivityResult by request
 * code, and cache responses for request type 624 are relayed through mHandler to handleUI to
 * refresh the chapter drawer.
 */
package com.ms.engage.ui.learns

import com.ms.engage.model.ChaptersModel
import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.graphics.Bitmap
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Message
import android.provider.MediaStore
import android.util.Log
import android.view.KeyEvent
import android.view.MenuItem
import android.view.View
import android.view.Window
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.JavascriptInterface
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebResourceRequest
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import android.widget.RelativeLayout
import android.widget.Toast
import androidx.annotation.RequiresApi
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import androidx.core.net.toUri
import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.google.android.material.appbar.AppBarLayout
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.model.LearnModel
import com.ms.engage.ui.AttachmentDownloadView
import com.ms.engage.ui.BaseActivity
import com.ms.engage.ui.EngageBaseActivity
import com.ms.engage.ui.QuizActivity
import com.ms.engage.ui.learns.adapters.ChapterClickListener
import com.ms.engage.ui.learns.fragments.CourseContentFragment
import com.ms.engage.utils.FileUtility
import com.ms.engage.utils.PermissionUtil
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.UrlUtils
import com.ms.engage.utils.Utility
import com.ms.engage.widget.LinkifyWithMangoApps
import com.ms.engage.widget.MAToast
import com.ms.engage.widget.MAToolBar
import com.ms.engage.widget.NestedWebView
import com.ms.engage.widget.NestedWebViewForNote
import java.io.File
import java.lang.ref.WeakReference
import java.util.Locale
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

/**
 * Implements OnRefreshListener for the toolbar refresh button and ChapterClickListener so the
 * course drawer can move the page to a chapter; the KITKAT requirement matches evaluateJavascript,
 * which is used throughout.
 */
@RequiresApi(api = Build.VERSION_CODES.KITKAT)
class LearnDetailsWebView : EngageBaseActivity(), SwipeRefreshLayout.OnRefreshListener, ChapterClickListener {
    /**
     * When true, onPageStarted leaves the progress overlay hidden.
     */
    var isFromRefresh = false
    var courseId = ""
    /**
     * Read from the extras in onCreate and given a from_mobile=true parameter when a courseId is
     * present; both WebViewClient callbacks compare URLs against it case-insensitively to keep
     * course navigation inside the web view.
     */
    var courseUrl = ""
    private var headerTitle = ""
    lateinit var headerBar: MAToolBar
    /**
     * Pending upload callback from onShowFileChooser; it must be answered once, with the chosen
     * URIs or null, and is cleared after answering so the next chooser starts fresh.
     */
    protected var mUploadMessageArray: ValueCallback<Array<Uri>>? = null
    private var cookieManager: CookieManager? = null
    /**
     * Weak reference to this activity, used as the Context for the toolbar, dialogs, intents and
     * helpers; it is set first in onCreate, so anything that reads it must run after that.
     */
    lateinit var instance: WeakReference<AppCompatActivity>
    /**
     * file: URI of the photo the camera intent was told to write, returned as the upload result
     * when the chooser comes back with no data.
     */
    var mCameraMsg: String? = null
    /**
     * Forwarded to RatingActivity only when non-empty.
     */
    var mainCurriculumCourseId: String? = null
    /**
     * Cache entry for courseId, looked up in onCreate; it decides whether the more-actions button
     * is shown and whether finishCourse opens the rating screen.
     */
    var learnModel: LearnModel? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Must come before every use of instance below, since the toolbar, the swipe colours and
        // the web view helpers all read it.
        instance = WeakReference<AppCompatActivity>(this)
        setContentView(R.layout.learn_details_navigation_layout)
        val toolbar = findViewById<Toolbar?>(R.id.toolbar)
        headerBar = MAToolBar(instance.get(), toolbar)
        // The layout holds two web views; the note one is hidden and the course one is shown, and
        // nearly all later lookups target learnCourseWebView.
        val mWebViewNote = findViewById<NestedWebViewForNote>(R.id.webView)
        mWebViewNote.visibility = View.GONE
        val mWebView = findViewById<NestedWebView>(R.id.learnCourseWebView)
        mWebView.visibility = View.VISIBLE
        UiUtility.setSwipeRefreshLayoutColor(
            findViewById<SwipeRefreshLayout?>(R.id.swipeRefreshLayout),
            instance.get()
        )
        val swipeRefreshLayout = findViewById<SwipeRefreshLayout>(R.id.swipeRefreshLayout)
        // Pull-to-refresh is off; refreshing is started only from code, through the toolbar button
        // routed in onClick or the FROM_LINK path, and onRefresh drives the spinner itself.
        swipeRefreshLayout.setEnabled(false)
        mWebView.setWebViewClient(object : WebViewClient() {
            @SuppressLint("LogConditional")
            override fun onPageStarted(
                view: WebView?,
                url: String?,
                favicon: Bitmap?
            ) {
                Log.d("LearnDetailsWebView", "onPageStarted url ::$url")
                // The overlay is hidden again in onPageFinished.
                if (!isFromRefresh) {
                    val progressBar = findViewById<RelativeLayout>(R.id.progressBar)
                    progressBar.visibility = View.VISIBLE
                }
                // Branches are tried in order: the course URL itself and any chapter URL load
                // normally; a URL outside /learn/courses/ is stopped and handed to
                // LinkifyWithMangoApps, first closing this screen when it was opened from the menu
                // drawer; a course URL ending in ?finish=true stops loading and closes. Other
                // course URLs fall through without calling super.
                if (url!!.equals(courseUrl, ignoreCase = true)) {
                    super.onPageStarted(view, url, favicon)
                } else if (url.contains("chapter_id")) {
                    super.onPageStarted(view, url, favicon)
                } else if (!url.contains("/learn/courses/".lowercase())) {
                    findViewById<NestedWebView?>(R.id.learnCourseWebView)!!.stopLoading()
                    view!!.stopLoading()
                    if (null != intent && intent.hasExtra("from_menu_drawer")) {
                        closeActivity()
                    }
                    val i = Intent(Intent.ACTION_VIEW, url.toUri())
                    LinkifyWithMangoApps(instance.get(), i).handleLinkifyText()
                } else if (url.endsWith("?finish=true", ignoreCase = true)) {
                    findViewById<NestedWebView?>(R.id.learnCourseWebView)!!.stopLoading()
                    closeActivity()
                }

                // The theme colour is posted to the page at start and again in onPageFinished; any
                // exception is swallowed so colour handling does not stop the load.
                try {
                    // %06x of an opaque colour int prints eight hex digits with the alpha byte
                    // first, so dropping three characters strips the '#' and the alpha: 0xFF1A73E8
                    // becomes '#ff1a73e8' and then '1a73e8'.
                    val color_rgb = String.format(
                        "#%06x",
                        ContextCompat.getColor(baseContext, R.color.theme_color)
                    ).substring(3)
                    // The page gets the colour digits without a '#' inside a THEME_COLOR message
                    // for its own message listener.
                    val jsCall: String = "window.postMessage({action: 'THEME_COLOR', payload: {theme_color: '" + color_rgb + "'}})"
                    findViewById<NestedWebView?>(R.id.learnCourseWebView)?.evaluateJavascript("javascript: $jsCall",null)
                } catch (e: Exception) {
                }
            }

            // Runs after each load: hides the overlay, stops the refresh spinner, rebuilds the
            // toolbar and sends the theme colour again.
            override fun onPageFinished(view: WebView?, url: String?) {
                Log.d("LearnDetailsWebView", "onPageFinished")
                super.onPageFinished(view, url)
                val progressBar = findViewById<RelativeLayout>(R.id.progressBar)
                progressBar.visibility = View.GONE
                findViewById<SwipeRefreshLayout?>(R.id.swipeRefreshLayout)!!.setRefreshing(
                    false
                )
                // updateHeaderBar removes all action views first, so calling it on every load does
                // not stack buttons.
                updateHeaderBar()
                try {
                    val color_rgb = String.format(
                        "#%06x",
                        ContextCompat.getColor(baseContext, R.color.theme_color)
                    ).substring(3)
                    val jsCall: String = "window.postMessage({action: 'THEME_COLOR', payload: {theme_color: '" + color_rgb + "'}})"
                    findViewById<NestedWebView?>(R.id.learnCourseWebView)?.evaluateJavascript("javascript: $jsCall",null)
                } catch (e: Exception) {
                }
            }

            // Deprecated String overload: it only logs and lets the web view load the URL, while
            // the request overload below does the routing on API 21 and up.
            @SuppressLint("LogConditional")
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                url: String?
            ): Boolean {
                Log.d("LearnDetailsWebView", "shouldOverrideUrlLoading1 url ::$url")
                return false
            }

            @SuppressLint("LogConditional")
            @RequiresApi(api = Build.VERSION_CODES.LOLLIPOP)
            override fun shouldOverrideUrlLoading(
                view: WebView?,
                request: WebResourceRequest?
            ): Boolean {
                Log.d(
                    "LearnDetailsWebView",
                    "shouldOverrideUrlLoading2 url ::" + request!!.url
                )
                // Routing order: tel: opens the dialer, mailto: builds an email intent, any URL
                // containing exit_scorm_activity closes the screen, course URLs (equal to
                // courseUrl or under /learn/courses/) return false so the web view loads them, and
                // any other link is stopped and handed to LinkifyWithMangoApps. Returning true
                // tells the web view the app handled the URL.
                val link = request.url.toString()
                if (link.startsWith("tel:")) {
                    findViewById<NestedWebView?>(R.id.learnCourseWebView)!!.stopLoading()
                    val intent = Intent(Intent.ACTION_DIAL, link.toUri())
                    isActivityPerformed = true
                    startActivity(intent)
                    return true
                } else if (link.startsWith("mailto:")) {
                    mWebViewNote.stopLoading()
                    // The recipient is the text between the first ':' and the first '?', or the
                    // end of the link: mailto:team?subject=Hi gives team, which is then
                    // URL-decoded.
                    val str = link.substring(
                        link.indexOf(":") + 1,
                        if (link.indexOf("?") != -1) link.indexOf("?") else link.length
                    )
                    val i = Intent(Intent.ACTION_SEND)
                    i.setType("message/rfc822")
                    i.putExtra(Intent.EXTRA_EMAIL, arrayOf<String?>(UrlUtils.urlDecode(str)))
                    // Subject and body extras are set, each empty when absent, only if the link
                    // mentions either word; getURLQueryMap supplies the parsed query values.
                    if (link.contains("subject") || link.contains("body")) {
                        val paramsMap = Utility.getURLQueryMap(link)
                        i.putExtra(
                            Intent.EXTRA_SUBJECT,
                            if (paramsMap.get("subject") != null) UrlUtils.urlDecode(
                                paramsMap.get("subject")
                            ) else ""
                        )
                        i.putExtra(
                            Intent.EXTRA_TEXT,
                            if (paramsMap.get("body") != null) UrlUtils.urlDecode(
                                paramsMap.get("body")
                            ) else ""
                        )
                    }
                    isActivityPerformed = true
                    startActivity(i)
                    return true
                } else if (link.contains("exit_scorm_activity", ignoreCase = true)) {
                    findViewById<NestedWebView?>(R.id.learnCourseWebView)!!.stopLoading()
                    closeActivity()
                    return true
                } else if (link.equals(courseUrl, ignoreCase = true)
                    || link.contains("/learn/courses/".lowercase())
                ) {
                    return false
                } else {
                    findViewById<NestedWebView?>(R.id.learnCourseWebView)!!.stopLoading()
                    val i = Intent(Intent.ACTION_VIEW, link.toUri())
                    LinkifyWithMangoApps(instance.get(), i).handleLinkifyText()
                    return true
                }
            }
        })

        // Remote debugging of web contents is turned on only for debuggable builds.
        if (Utility.isAppDebuggable(instance.get())) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                WebView.setWebContentsDebuggingEnabled(true);
            }
        }
        findViewById<NestedWebView?>(R.id.learnCourseWebView)!!.setWebChromeClient(MyChromeClient())

        val webSettings = mWebView.settings
        webSettings.setBuiltInZoomControls(true)
        webSettings.setDisplayZoomControls(false)
        webSettings.setJavaScriptEnabled(true)
        // Lets page scripts open windows without a user gesture; JavaScript must be on for the
        // Android bridge and the evaluateJavascript calls to work.
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true)
        // File access is allowed, but pages loaded from file URLs may not read other files or
        // other origins.
        webSettings.setAllowFileAccess(true)
        webSettings.setAllowUniversalAccessFromFileURLs(false)
        webSettings.setAllowFileAccessFromFileURLs(false)
        webSettings.setDomStorageEnabled(true)
        // Exposes startQuiz, finishCourse, viewPresentation and chapterCompleted to page scripts
        // as window.Android; only methods marked @JavascriptInterface can be reached.
        mWebView.addJavascriptInterface(
            WebViewJavaScriptInterface(this),
            "Android"
        )
        // Chosen once at creation: when offline, cached pages are used even if stale, and when
        // online the normal cache rules apply.
        if (Utility.isNetworkAvailable(instance.get())) webSettings.setCacheMode(WebSettings.LOAD_DEFAULT)
        else webSettings.setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK)
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.JELLY_BEAN_MR1) {
            // Lets page media start without a tap.
            webSettings.setMediaPlaybackRequiresUserGesture(false)
        }

        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP) {
            // Allows HTTP resources inside HTTPS course pages.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_ALWAYS_ALLOW)
        }


        // Before Lollipop the legacy CookieSyncManager has to be created and started before
        // cookies are written; on newer releases this branch only obtains the cookie manager.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.LOLLIPOP) {
            val cookieSyncManager = CookieSyncManager.createInstance(this)
            cookieSyncManager.startSync()
        } else {
            CookieManager.getInstance()
        }
        cookieManager = CookieManager.getInstance()
        cookieManager!!.setAcceptCookie(true)
        // The session cookie is written for courseUrl, for the base Engage.url with a Domain
        // attribute appended, and for the https host built from Engage.domain and Engage.url.
        // courseUrl is still empty at this point, so the cookie is set on it again once the extras
        // have been read.
        val cookie = com.ms.engage.utils.Utility.getCookie()
        if (cookie != null) {
            cookieManager!!.setCookie(courseUrl, cookie)
            cookieManager!!.setCookie(Engage.url, "$cookie  Domain=${Engage.url}")
            val cookieDomain = "https://${Engage.domain}.${Engage.url}/"
            cookieManager!!.setCookie(cookieDomain, cookie)
            // Pushes the cookies to storage so the first load can send them.
            CookieSyncManager.getInstance().sync()
        }
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){

            // From Lollipop a web view blocks third-party cookies by default, so they are allowed
            // here explicitly.
            cookieManager!!.setAcceptThirdPartyCookies(mWebView, true)
        }

        mWebView.setDownloadListener(LearnDownloadListener(this))

        findViewById<AppBarLayout?>(R.id.app_bar)!!.addOnOffsetChangedListener(
            LearnAppBarOffsetListener(this)
        )

        var from_link = false
        val bundle = intent?.extras
        if (bundle != null) {
            // Extras are read only when courseId is present; from_mobile=true is appended after
            // '&', so a URL ending in ?tab=2 becomes ?tab=2&from_mobile=true.
            if (bundle.getString("courseId") != null) {
                courseId = bundle.getString("courseId")!!
                from_link = bundle.getBoolean("FROM_LINK")
                courseUrl = bundle.getString("courseUrl", "")
                if (!courseUrl.contains("from_mobile=true")) courseUrl += "&from_mobile=true"
                headerTitle = bundle.getString("headertitle")!!
                if (bundle.containsKey("mainCurriculumCourseId")) {
                    mainCurriculumCourseId = bundle.getString("mainCurriculumCourseId")!!
                }
            }
        }

        if (cookie != null) cookieManager!!.setCookie(courseUrl, cookie)
        // Null when the course is not cached; each later use checks learnModel before reading it.
        learnModel = Cache.learnMasterMap.get(courseId) as LearnModel?
        if (from_link) {
            if (Utility.isNetworkAvailable(instance.get())) {
                val progressBar = findViewById<RelativeLayout>(R.id.progressBar)
                progressBar.visibility = View.VISIBLE
                onRefresh()
            }
        }
        // The cookies above have to be in place before this load.
        mWebView.loadUrl(courseUrl)
        updateHeaderBar()
        Utility.setApplicationLocale(baseContext)
    }

    override fun onKeyDown(keyCode: Int, event: KeyEvent?): Boolean {

        // Back is always consumed and asks for confirmation; any other key returns false without
        // reaching super, so the default key handling is skipped.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            showCloseCourseDialog()
            return true;
        }
        return false;
    }

    /**
     * Confirmation shared by Back and the home button: the course label from ConfigurationCache is
     * lower-cased into the str_close_course message, OK closes through closeActivity, and No only
     * dismisses.
     */
    private fun showCloseCourseDialog() {
        val alertDialogBuilder =
            AlertDialog.Builder(instance.get()!!, R.style.AppCompatAlertDialogStyle)
        alertDialogBuilder.setTitle("")
        val textTitle = ConfigurationCache.lmsCourseLabelSingular.lowercase(Locale.getDefault())
        val alertTextMsg = String.format(
            getString(R.string.str_close_course),
            textTitle
        )
        alertDialogBuilder.setMessage(alertTextMsg)
        alertDialogBuilder.setPositiveButton(
            getString(R.string.ok),
            object : DialogInterface.OnClickListener {
                override fun onClick(arg0: DialogInterface, arg1: Int) {
                    arg0.dismiss()
                    closeActivity()
                }
            }
        )
        alertDialogBuilder.setNegativeButton(
            getString(android.R.string.no),
            DismissDialogClickListener
        )
        val dialog = alertDialogBuilder.create()
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        dialog.setCanceledOnTouchOutside(true)
        dialog.setCancelable(true)
        dialog.show()
    }

    /**
     * Destroys the course web view and then finishes; used by the close dialog,
     * exit_scorm_activity links, ?finish=true URLs and the menu-drawer case.
     */
    fun closeActivity() {
        val mWebView = findViewById<NestedWebView?>(R.id.learnCourseWebView)
        mWebView?.destroy()
        isActivityPerformed = true
        finish()
    }

    /**
     * Closes the END drawer if it is open; otherwise opens it and installs a fresh
     * CourseContentFragment for courseId under the tag CourseContentFragment, which handleUI later
     * looks up to refresh the chapter list.
     */
    private fun toggleCourseDrawer() {
        val drawerLayout = findViewById<DrawerLayout>(R.id.drawer_layout)
        if (drawerLayout != null) {
            if (drawerLayout.isDrawerOpen(GravityCompat.END)) {
                drawerLayout.closeDrawer(GravityCompat.END)
            } else {
                drawerLayout.openDrawer(GravityCompat.END)
                val drawerFragment = CourseContentFragment()
                val drawerArgs = Bundle()
                drawerArgs.putString("courseId", courseId)
                drawerArgs.putBoolean("fromDetailsWebView", true)
                drawerFragment.setArguments(drawerArgs)
                supportFragmentManager.beginTransaction()
                    .replace(R.id.nav_view,
                        drawerFragment,
                        "CourseContentFragment"
                    )
                    .commit()
            }
        }
    }

     /**
      * Bridge object registered as Android; page scripts call its methods off the UI thread, so
      * the methods that launch activities post their work to mHandler.
      */
     inner class WebViewJavaScriptInterface(var context: Context) {

        @JavascriptInterface
        fun startQuiz(quizId: String) {
            mHandler.post(object : Runnable {
                override fun run() {
                    val quizActivity = Intent(instance.get(), QuizActivity::class.java)
                    quizActivity.putExtra("quizID", quizId)
                    quizActivity.putExtra("FROM_LINK", true)
                    quizActivity.putExtra("quizFeedID", "")
                    isActivityPerformed = true
                    startActivityForResult(quizActivity, 5000)
                }
            })
        }

        @JavascriptInterface
        fun finishCourse(isFromSurvey: Boolean) {
            Log.v("LearnDetailsWebView", "Course finish")
            mHandler.post(object : Runnable {
                override fun run() {
                    if (learnModel?.isInstructor != true
                        && ConfigurationCache.isLMSReviewRatingShown
                    ) {
                        val ratingIntent = Intent(context, RatingActivity::class.java)
                        ratingIntent.putExtra("courseId", courseId)
                        ratingIntent.putExtra("ratingDone", false)
                        ratingIntent.putExtra("isCourseDone", true)
                        if (learnModel != null) ratingIntent.putExtra(
                            "isAlreadyRated",
                            learnModel!!.isRated
                        )
                        if (mainCurriculumCourseId != null && mainCurriculumCourseId!!.length > 0)
                            ratingIntent.putExtra(
                                "mainCurriculumCourseId",
                                mainCurriculumCourseId
                            )
                        isActivityPerformed = true
                        // From the course itself (isFromSurvey false) the rating opens for result
                        // 4000, and onActivityResult then sets result 1 and finishes; from a
                        // survey it opens plainly and this screen stays open.
                        if (!isFromSurvey) startActivityForResult(
                            ratingIntent,
                            4000
                        )
                        else startActivity(ratingIntent)
                    } else {
                        isActivityPerformed = true
                        finish()
                    }
                }
            })
        }

        @JavascriptInterface
        fun viewPresentation(url1: String) {
            mHandler.post(object : Runnable {
                override fun run() {
                    var url = url1
                    if (url.contains("?")) url = url.substring(0, url.indexOf("?"))
                    val docId = url.substring(url.lastIndexOf('/') + 1, url.length)
                    var fileId = Utility.getBase64DecodedString(docId)
                    val intent = Intent(instance.get(), AttachmentDownloadView::class.java)
                    intent.putExtra("doc_id", fileId)
                    intent.putExtra("FROM_LINK", true)
                    isActivityPerformed = true
                    startActivity(intent)
                }
            })
        }

        @JavascriptInterface
        fun chapterCompleted(chapterId: String) {
            Log.v("Chapter Completed", chapterId);
            var learnModel = Cache.learnMasterMap.get(courseId) as LearnModel?
            if (learnModel != null && learnModel.chapters.size > 0) {
                for (sec in learnModel!!.chapters as ArrayList<ChaptersModel>) {
                    if (sec.id.equals(chapterId)) {
                        sec.progress = "completed"
                        break
                    }
                }
            }
        }
    }

    /**
     * Reloads only when a URL is loaded and the network is up, showing the spinner until
     * onPageFinished clears it; in every other case the spinner is cleared at once.
     */
    override fun onRefresh() {
        val mWebView = findViewById<NestedWebView>(R.id.learnCourseWebView)
        if (mWebView.getUrl() != null) {
            if (Utility.isNetworkAvailable(instance.get())) {
                mWebView.reload()
                findViewById<SwipeRefreshLayout?>(R.id.swipeRefreshLayout)!!.setRefreshing(true)
            } else findViewById<SwipeRefreshLayout?>(R.id.swipeRefreshLayout)!!.setRefreshing(false)
        } else findViewById<SwipeRefreshLayout?>(R.id.swipeRefreshLayout)!!.setRefreshing(false)
    }

    override fun onDestroy() {
        super.onDestroy()
        val mWebView = findViewById<NestedWebView?>(R.id.learnCourseWebView)
        mWebView?.destroy()
    }

    @SuppressLint("LogConditional")
    override fun cacheModified(mTransaction: MTransaction?): MResponse {
        Log.d(TAG, "cacheModified() : BEGIN")
        var mResponse = super.cacheModified(mTransaction)
        if (!mResponse.isHandled) {
            if (mResponse.isError) {
                if (mTransaction != null && mTransaction.requestType == 624) {
                    mHandler.sendMessage(
                        mHandler.obtainMessage(
                            1,
                            mTransaction.requestType,
                            4,
                            mResponse.errorString
                        )
                    )
                } else super.cacheModified(mTransaction)
            } else {
                if (mTransaction != null && mTransaction.requestType == 624) {
                    var state = 4
                    var message: Any? = null
                    // A missing success key counts as success, so a response without it gives
                    // state 3 and no message, while success=false gives state 4 with the message
                    // from the transaction's response.
                    if (mResponse.response.get("success") == null || mResponse.response
                            .get("success") == true
                    ) {
                        state = 3
                    } else {
                        message = mTransaction.mResponse.response.get("message")
                    }
                    mHandler.sendMessage(
                        mHandler.obtainMessage(
                            1,
                            mTransaction.requestType,
                            state,
                            message
                        )
                    )
                } else super.cacheModified(mTransaction)
            }
        }
        Log.d(TAG, "cacheModified() : END")
        return mResponse
    }

    /**
     * For request 624, state 4 with a non-empty message shows a toast; any other outcome,
     * including state 4 with no message, refreshes the list of the attached CourseContentFragment
     * found by its tag.
     */
    override fun handleUI(message: Message?) {
        Log.d(TAG, "handleUI() : BEGIN")
        if (message != null) {
            when (message.what) {
                1 -> {
                    when (message.arg1) {
                        624 -> {
                            var isRequestFailure: String? = null
                            if (message.obj != null) isRequestFailure = message.obj.toString()
                            if (message.arg2 == 4 && isRequestFailure != null && isRequestFailure.length > 0) {
                                MAToast.makeText(
                                    this,
                                    message.obj.toString(),
                                    Toast.LENGTH_LONG
                                )
                            } else {
                                val drawerFragment = supportFragmentManager.findFragmentByTag(
                                    "CourseContentFragment"
                                )
                                if (drawerFragment != null && drawerFragment is CourseContentFragment) {
                                    drawerFragment.setListData(true)
                                }
                            }
                        }

                        else -> super.handleUI(message)
                    }
                }

                else -> super.handleUI(message)
            }
        }
        Log.d(TAG, "handleUI() : END")
    }

    /**
     * Home asks for confirmation before leaving, and the event still goes to super afterwards.
     */
    public override fun onOptionsItemSelected(item: MenuItem): Boolean {
        if (item.itemId == android.R.id.home) {
            showCloseCourseDialog()
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onClick(v: View?) {
        // The tag is read as an Int and compared with the drawable ids that updateHeaderBar passes
        // to the toolbar: more_action toggles the drawer, refresh_icon reloads, and any other
        // value is ignored.
        if (v!!.id == R.id.image_action_btn) {
            val v_count = v.tag as Int
            when (v_count) {
                R.drawable.more_action -> toggleCourseDrawer()
                R.drawable.refresh_icon -> onRefresh()
                else -> {}
            }
        } else {
            super.onClick(v)
        }
    }

    /**
     * Clears and rebuilds the toolbar: the title from the extras, a refresh button on every
     * rebuild, and a more-actions button only for cached courses whose courseType is not scorm.
     * The activity itself is the click listener, so presses arrive in onClick.
     */
    internal fun updateHeaderBar() {
        headerBar.removeAllActionViews()
        headerBar.setActivityName(headerTitle, instance.get(), true, true)
        headerBar.setTextAwesomeButtonAction(
            R.drawable.refresh_icon,
            R.string.far_fa_redo_alt,
            instance.get() as View.OnClickListener
        )
        if (learnModel != null) {
            if (!learnModel!!.courseType.equals("scorm")) headerBar.setTextAwesomeButtonAction(
                R.drawable.more_action,
                R.string.far_fa_ellipsis_v,
                instance.get() as View.OnClickListener
            )
        }
    }

    /**
     * Dispatches on request code: file chooser results answer the pending upload callback, 5000
     * forwards the quiz status to the page, 4000 ends this screen with result 1, and other codes
     * cancel any pending upload before calling super.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, intent: Intent?) {
        if (requestCode == FILECHOOSER_REQUESTCODE) {
            // With no pending callback the chooser result is dropped.
            if (mUploadMessageArray == null) return
            if (resultCode == RESULT_OK) {
                try {
                    var selected_doc_array = arrayOf<Uri>()
                    try {
                        // No data and no clip data is treated as a camera capture, so the photo
                        // URI in mCameraMsg is returned, or an empty array when there is none.
                        if (intent == null || intent.getDataString() == null && intent.getClipData() == null) {
                            var results = arrayOf<Uri>()
                            if (mCameraMsg != null) {
                                results = arrayOf<Uri>(mCameraMsg!!.toUri())
                            }
                            mUploadMessageArray!!.onReceiveValue(results)
                        } else {
                            // A single pick arrives as the data string; multiple picks allowed by
                            // EXTRA_ALLOW_MULTIPLE arrive as clip data, one URI per item.
                            if (intent.getDataString() != null) {
                                val selecteddocUri = intent.getDataString()!!.toUri()
                                selected_doc_array = arrayOf<Uri>(selecteddocUri)
                            } else if (intent.getClipData() != null) {
                                val docCount = intent.getClipData()!!.itemCount
                                selected_doc_array = Array(docCount) { i ->
                                    intent.getClipData()!!.getItemAt(i).uri
                                }
                            }
                            mUploadMessageArray!!.onReceiveValue(selected_doc_array)
                        }
                    } catch (e: Exception) {
                    }
                    // Cleared after delivery, including when delivery threw inside the inner try.
                    mUploadMessageArray = null
                } catch (e: Exception) {
                    MAToast.makeText(applicationContext, "" + e, Toast.LENGTH_LONG)
                }
            } else {
                // A cancelled chooser answers null so the page's file input resets.
                mUploadMessageArray!!.onReceiveValue(null)
                mUploadMessageArray = null
            }
        } else if (requestCode == 5000) {
            if (intent != null) {
                if (intent.getExtras()!!.containsKey("status")) {
                    val quizStatus = intent.getExtras()!!.getString("status")
                    // The quiz status string is placed as it is into the page's
                    // mobileQuizStatusChange call.
                    if (quizStatus != null) {
                        val quizStatusCheck = "ES6MangoSpring.courseReading().mobileQuizStatusChange('$quizStatus');"
                        findViewById<NestedWebView?>(R.id.learnCourseWebView)?.evaluateJavascript("javascript: $quizStatusCheck",null)
                    }
                }
            }
        } else if (requestCode == 4000) {
            setResult(1)
            isActivityPerformed = true
            finish()
        } else {
            // Any other result first releases a pending upload callback with null.
            if (mUploadMessageArray != null) {
                mUploadMessageArray!!.onReceiveValue(null)
                mUploadMessageArray = null
            }
            super.onActivityResult(requestCode, resultCode, intent)
        }
    }

    /**
     * ChapterClickListener callback: tells the page to move to the chapter, then calls
     * toggleCourseDrawer, which closes the drawer while it is open.
     */
    override fun chapterClicked(chapterId: String) {
        val testJs = "ES6MangoSpring.courseReading().mobileNavigateToChapter('$chapterId');"
        findViewById<NestedWebView?>(R.id.learnCourseWebView)?.evaluateJavascript("javascript: $testJs",null)
        toggleCourseDrawer()
    }

    /**
     * Moves custom views requested by the page into layout_custom_view_container, hiding the web
     * view and the action bar, and restores both when the view is hidden; it also supplies the
     * file picker for page upload inputs.
     */
    inner class MyChromeClient : WebChromeClient() {
        override fun onHideCustomView() {
            super.onHideCustomView()
            findViewById<NestedWebView?>(R.id.learnCourseWebView)!!.visibility = View.VISIBLE
            getSupportActionBar()!!.show()
            findViewById<FrameLayout?>(R.id.layout_custom_view_container)!!.removeAllViews()
            findViewById<FrameLayout?>(R.id.layout_custom_view_container)!!.visibility = View.GONE
        }

        override fun onShowCustomView(
            view: View?,
            callback: CustomViewCallback?
        ) {
            super.onShowCustomView(view, callback)
            findViewById<NestedWebView?>(R.id.learnCourseWebView)!!.visibility = View.GONE
            getSupportActionBar()!!.hide()
            findViewById<FrameLayout?>(R.id.layout_custom_view_container)!!.visibility = View.VISIBLE
            findViewById<FrameLayout?>(R.id.layout_custom_view_container)!!.addView(view)
        }

        /**
         * A missing storage or camera permission starts a request and returns false without
         * keeping uploadMsg, so the user has to pick again after granting. Otherwise any earlier
         * callback is answered with null, because each must be answered once, and the new one is
         * stored.
         */
        override fun onShowFileChooser(
            webView: WebView,
            uploadMsg: ValueCallback<Array<Uri>>,
            fileChooserParams: FileChooserParams
        ): Boolean {
            if (!PermissionUtil.checkStoragePermission(instance.get())) {
                PermissionUtil.askStorageStatePermission(instance.get() as BaseActivity?)
                return false
            }
            if (!PermissionUtil.checkCameraPermission((instance.get() as BaseActivity?)!!)) {
                PermissionUtil.askCameraStatePermission((instance.get() as BaseActivity?)!!)
                return false
            }
            if (mUploadMessageArray != null) {
                mUploadMessageArray!!.onReceiveValue(null)
            }
            mUploadMessageArray = uploadMsg
            var intentCapture: Intent? = null
            intentCapture =
                Intent(MediaStore.ACTION_IMAGE_CAPTURE)
            // The camera option is offered only when some app can capture; the photo goes to
            // IMG_<millis>.jpg in the temp docs folder, and its file: URI is kept in mCameraMsg
            // for onActivityResult.
            if (intentCapture.resolveActivity(getPackageManager()) != null) {
                var photoFile: File? = null
                try {
                    photoFile = File(
                        FileUtility.getTempDocsFolder((instance.get() as Activity?)!!),
                        "IMG_" + System.currentTimeMillis() + ".jpg"
                    )
                    intentCapture.putExtra("PhotoPath", mCameraMsg)
                } catch (ex: Exception) {
                }
                if (photoFile != null) {
                    mCameraMsg = "file:" + photoFile.absolutePath
                    intentCapture.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile))
                } else intentCapture = null
            }

            // The main picker accepts any openable file type, and several files at once from
            // Lollipop.
            val intentFileChooser = Intent(Intent.ACTION_GET_CONTENT)
            intentFileChooser.addCategory(Intent.CATEGORY_OPENABLE)
            intentFileChooser.setType("*/*")
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                intentFileChooser.putExtra(
                    Intent.EXTRA_ALLOW_MULTIPLE,
                    true
                )
            }

            // Extra intents offered in the chooser (camera capture, when available)
            val intentArray: Array<Intent?>
            if (intentCapture != null) {
                intentArray = arrayOf<Intent?>(intentCapture)
            } else intentArray = arrayOfNulls<Intent?>(0)

            // Wraps the picker in a system chooser with the camera as an extra choice; the empty
            // array keeps EXTRA_INITIAL_INTENTS valid when no camera intent exists.
            val intentChooser = Intent(Intent.ACTION_CHOOSER)
            intentChooser.putExtra(Intent.EXTRA_INTENT, intentFileChooser)
            intentChooser.putExtra(Intent.EXTRA_TITLE, "File Chooser")
            intentChooser.putExtra(Intent.EXTRA_INITIAL_INTENTS, intentArray)

            isActivityPerformed = true
            startActivityForResult(intentChooser, FILECHOOSER_REQUESTCODE)
            return true
        }
    }

    /**
     * FILECHOOSER_REQUESTCODE links onShowFileChooser to its branch in onActivityResult; TAG
     * labels the log lines.
     */
    companion object {
        const val TAG: String = "LearnDetailsWebView"
        const val FILECHOOSER_REQUESTCODE: Int = 2223
    }
}
