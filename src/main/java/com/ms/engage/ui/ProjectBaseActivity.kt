/*
 * Gives team screens a shared base: it reads the team id and flags from the launching intent,
 * resolves the Project from MATeamsCache, and builds a right-hand drawer listing the team's
 * modules from Cache.tempprojectActionsList. Taps on drawer rows go through onItemClick and taps
 * on compose-menu rows go through onClick; both start the matching screen and usually finish this
 * one. Join requests are sent with request type 126, and cacheModified handles the reply by
 * updating Cache.jointReqTeamList and reattaching the join fragment. The intended order is
 * onCreate (sets activityRef, then readIntent), then setProjectMenuDrawer from the subclass; each
 * time the drawer opens, setupHeaderView rebuilds the list from the shared fields project,
 * selectedTab and landingPage.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.widget.AdapterView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.RelativeLayout
import android.widget.TextView
import android.widget.Toast

import androidx.core.view.GravityCompat
import androidx.drawerlayout.widget.DrawerLayout
import androidx.fragment.app.FragmentActivity

import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.AppManager
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.DocsCache
import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.Cache.Project
import com.ms.engage.Cache.TaskCache
import com.ms.engage.Engage
import com.ms.engage.EngageApp
import com.ms.engage.R
import com.ms.engage.reactactivity.RoosterReactActivity
import com.ms.engage.service.AudioExoService
import com.ms.engage.ui.feed.team.ProjectWallScreen
import com.ms.engage.ui.learns.LMSActivity
import com.ms.engage.ui.trackers.TrackersListView
import com.ms.engage.utils.Constants
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.TimeUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MAToast

import java.lang.ref.WeakReference
import java.util.ArrayList
import java.util.Arrays
import java.util.HashMap

import ms.imfusion.comm.ICacheModifiedListener
import ms.imfusion.comm.MResponse
import ms.imfusion.comm.MTransaction

@SuppressLint("Registered")
open class ProjectBaseActivity : EngageBaseActivity(), AdapterView.OnItemClickListener {
    /**
     * Weak reference to this activity, used as the Context, listener and cast target in almost
     * every method. It is set in onCreate and recreated by checkActivityInstance when cleared.
     * Most callers dereference it with !!, so it must be set before any handler runs.
     */
    private var activityRef: WeakReference<Context?>? = null
    /**
     * Team resolved in readIntent from MATeamsCache by projectId, or MATeamsCache.tempProject when
     * the screen was opened from a link. It stays null when neither source has it, and many
     * handlers below dereference it with !!.
     */
    protected var project: Project? = null
    protected var isFromLink: Boolean = false
    /**
     * When true, the "start chat" compose action finishes this screen instead of opening a new
     * chat screen.
     */
    private var fromChat: Boolean = false
    /**
     * Label of the module this screen shows. It is set in setProjectMenuDrawer and
     * setupHeaderView, and onItemClick compares it with the tapped label so that tapping the
     * current module only closes the drawer.
     */
    private var selectedTab: String = ""
    /**
     * Chooses between the two public-department join messages in createJoinFooter.
     */
    private var isNewServer: Boolean = true
    private var isAdhoc: Boolean = false
    /**
     * Last view inflated by createJoinFooter. Although it is named a footer, it is added to the
     * list as a header view, and it is removed by this exact reference before a replacement is
     * added.
     */
    private var joinFooterView: View? = null
    /**
     * Label of the team's landing module. When onItemClick sees a tap on this label, it finishes
     * the screen instead of starting a fresh copy.
     */
    var landingPage: String = ""
    /**
     * Team id taken from the first intent extra present among several keys (see readIntent). It is
     * empty when none is present.
     */
    protected var projectId: String = ""
    /**
     * Value of the "type" extra, or -1 when absent. openPostsOrWikis sends 0 for posts and 1 for
     * wikis, and setupHeaderView uses it to tell which of the two PostView tabs is current.
     */
    private var contentType: Int = -1
    /**
     * Container id passed to attacheProjectJoinFragment. It is kept so that cacheModified can
     * reattach the fragment in the same place after a join reply.
     */
    private var joinFragmentId: Int = -1
    /**
     * Drawer ListView found in setProjectMenuDrawer. setupHeaderView and the join-header logic
     * dereference it with !!, so they need that setup to have run first.
     */
    private var menuList: ListView? = null
    /**
     * Profile header, inflated once and then reused on every rebuild.
     */
    private var headerView: View? = null
    /**
     * Compose-menu labels built by updateUniversalComposeOptions. onTouch adjusts the "start chat"
     * entry in this list before showing the dialog.
     */
    protected var list: ArrayList<String>? = null
    /**
     * Comma-separated filter codes from the intent. onItemClick translates them into
     * Cache.teamMediaFilter when the media gallery opens.
     */
    private var mediaGalleryFilters: String? = ""
    /**
     * List position handed over through ProjectDummyActivity, or -1 when absent. setupHeaderView
     * turns it into the highlighted adapter index.
     */
    private var selTagIndex: Int = -1
    /**
     * When true, onItemClick returns before its finish logic, so a landing screen is never closed
     * by a drawer tap.
     */
    protected var isProjectLanding: Boolean = false
    /**
     * Sets the performed flag and, when this activity is hosted inside a ProjectDetailsView
     * parent, tells that parent too. Navigation helpers call it before starting another screen.
     */
    fun markActivityAsPerformed() {
        this.isActivityPerformed = true
        if (getParent() is ProjectDetailsView) (getParent() as ProjectDetailsView).updateChildActivityPerformed()
    }

    /**
     * Opens the posts or wikis list for the current team. A type of 1 gives PostView with action
     * "Posts" and type 0. A type of 2 gives PostView or PostViewOld, chosen by
     * Utility.isCurrentSever, with action "Wikis" and type 1. Any other value keeps a bare
     * PostView intent with only the id. The id comes from project!!, so a team must be loaded.
     */
    private fun openPostsOrWikis(type: Int) {
        var intent = Intent(this.activityRef!!.get(), PostView::class.java)
        if (type == 1) {
            intent =
                Intent(this.activityRef!!.get(), PostView::class.java).putExtra("action", "Posts").putExtra(
                    "type",
                    0
                )
        } else if (type == 2) {
            intent = Intent(
                this.activityRef!!.get(), if (Utility.isCurrentSever(
                        activityRef!!.get()
                    )
                ) PostView::class.java else PostViewOld::class.java
            ).putExtra("action", "Wikis").putExtra("type", 1)
        }
        // The team id travels under "id", which is one of the keys readIntent accepts on the
        // receiving side.
        intent.putExtra("id", project!!.id)
        markActivityAsPerformed()
        startActivity(intent)
    }

    /**
     * Opens the team conversation only when a project is present, is not archived, the user is a
     * member, and chat is enabled. In every other case intent stays null and the conversation list
     * screen opens instead.
     */
    private fun openChat() {
        checkActivityInstance()
        var intent: Intent? = null
        if (this.project != null) {
            if (!project!!.isArchived) {
                if (project!!.isMyGroup) {
                    if (project!!.isChatEnabled) {
                        intent = Intent(this.activityRef!!.get(), MAComposeScreen::class.java)

                        // When this is already the compose screen, it returns here without
                        // starting anything or marking the activity as performed.
                        if (this is MAComposeScreen) return

                        // If no conversation is cached for this non-blank team id, the project is
                        // marked stale and registered as a chat, so the compose screen can find a
                        // conversation for "conv_id".
                        if ((this.project!!.id != null) && (!this.project!!.id.trim { it <= ' ' }.isEmpty())) {
                            if (Cache.getConversation(this.project!!.id) == null) {
                                project!!.isDataStale = true
                                Cache.getInstance().addChat(this.project)
                            }
                        }
                        intent.putExtra("conv_id", this.project!!.id)
                        intent.putExtra("isNewConversation", false)
                        intent.putExtra("fromInfo", true)
                        intent.putExtra("fromProject", true)
                        // FROM_NOTIFICATION is added only when the project is not stale. A project
                        // that was just registered above was set stale, so it never gets this
                        // extra.
                        if (!project!!.isDataStale) intent.putExtra("FROM_NOTIFICATION", true)
                    }
                }
            }
        }


        // Reached when any of the nested conditions failed or there is no team. The user then
        // lands on the general conversation list.
        if (null == intent) {
            intent = Intent(this.activityRef!!.get(), MAConversationScreen::class.java)
        }
        markActivityAsPerformed()
        startActivity(intent)
    }

    /**
     * Always ends in ShareScreen with request code 55 and the tapped label as FILTER_STRING. The
     * branches only decide whether "projectId" is added to bind the new item to this team. Wikis
     * need wiki support, ideas need idea support, and other labels need the wall module in the
     * action list. In each case the team must be non-adhoc and not archived. A private team the
     * user has not joined and that is not in MATeamsCache.projects is launched early without the
     * id.
     */
    private fun openCreateScreen(tag: String) {
        checkActivityInstance()
        val intent = Intent(
            this.activityRef!!.get(),
            ShareScreen::class.java
        )
        intent.putExtra("FILTER_STRING", tag)
        val proj = project

        if (getString(R.string.create_a_wiki).equals(tag, true)) {
            if (proj != null) {
                if (!Utility.isAdhocGroup(proj)) {
                    if (!proj.isArchived) {
                        if (proj.isWikiEnabled) {
                            // Example: on a private team the user has not joined, the wiki screen
                            // opens unbound and the method returns here. On a public team that is
                            // not joined, execution falls through and the id is added.
                            if (!proj.isMyGroup && !MATeamsCache.projects.contains(project)) {
                                if (proj.isPrivate) {
                                    markActivityAsPerformed()
                                    startActivityForResult(intent, 55)
                                    return
                                }
                            }
                            intent.putExtra("projectId", project!!.id)
                        }
                    }
                }
            }
        } else if (getString(R.string.post_an_idea).equals(tag, true)) {
            if (proj != null) {
                if (!Utility.isAdhocGroup(proj)) {
                    if (!proj.isArchived) {
                        if (proj.isIdeaEnabled) {
                            if (!proj.isMyGroup && !MATeamsCache.projects.contains(project)) {
                                if (proj.isPrivate) {
                                    markActivityAsPerformed()
                                    startActivityForResult(intent, 55)
                                    return
                                }
                            }
                            intent.putExtra("projectId", project!!.id)
                        }
                    }
                }
            }
        } else {
            // Actions are only tied to the team when its wall module is present
            var isShowActions = false
            // Searches the whole action list for PROJECT_ACTIONS_WALL and stops at the first hit.
            // For a list of [files, wall], index 0 fails and index 1 sets isShowActions. With an
            // empty list the flag stays false and no team id is added.
            if (Cache.tempprojectActionsList.size > 0) {
                val listItem = Cache.tempprojectActionsList[0]
                isShowActions =
                    listItem is Int && listItem == Constants.PROJECT_ACTIONS_WALL


                if (!isShowActions) {
                    for (i in 1 until Cache.tempprojectActionsList.size) {
                        val listItem = Cache.tempprojectActionsList[i]
                        isShowActions =
                            listItem is Int && listItem == Constants.PROJECT_ACTIONS_WALL
                        if (isShowActions) {
                            break
                        }
                    }
                }
            }

            if (proj != null) {
                if (!Utility.isAdhocGroup(proj)) {
                    if (!proj.isArchived) {
                        if (isShowActions) {
                            // The same early unbound launch as above, for private teams the user
                            // has not joined.
                            if (!proj.isMyGroup && !MATeamsCache.projects.contains(project)) {
                                if (proj.isPrivate) {
                                    markActivityAsPerformed()
                                    startActivityForResult(intent, 55)
                                    return
                                }
                            }
                            // On servers where isServerVersion13_1 holds, the award label is bound
                            // to the team only when team awards are allowed and the team is not
                            // secret. Every other label is bound directly.
                            if ((Utility.isServerVersion13_1(this.activityRef!!.get()) && getString(R.string.str_give_an_award).equals(tag, true))) {
                                if (ConfigurationCache.allowTeamAwards) {
                                    if (!proj.isSecret) {
                                        intent.putExtra("projectId", project!!.id)
                                    }
                                }
                            } else {
                                intent.putExtra("projectId", project!!.id)
                            }
                        }
                    }
                }
            }
        }

        // Shared exit for every branch without an early return. "projectId" is present only if one
        // of the branches above added it.
        markActivityAsPerformed()
        startActivityForResult(intent, 55)
    }

    /**
     * Opens the team's task list scoped by the projectId field rather than project.id. The chat
     * flag is used when a user who is not a member picks the chat action.
     */
    private fun openTaskList(isChatAction: Boolean) {
        val intent = Intent(
            this.activityRef!!.get(),
            TaskListNewScreen::class.java
        )
        intent.putExtra("fromProject", true)
        if (isChatAction) intent.putExtra("isChat", true)
        intent.putExtra("extra_info", 7)
        intent.putExtra("hName", "")
        intent.putExtra("project_id", projectId)
        markActivityAsPerformed()
        startActivity(intent)
    }

    /**
     * Rebuilds the drawer for the current team. It re-adds the profile header, maps each
     * action-list entry to a label and icon, finds the entry for the current screen, appends
     * Members and Settings where they apply, adds or removes the join header, and installs a fresh
     * RHSCustomOptionAdapter. It returns at once when no project is loaded. toggleDrawerLayoutNew
     * calls it on each drawer open.
     */
    private fun setupHeaderView() {
        val proj = project ?: return
        // The profile header is removed before it is added again, so repeated rebuilds do not
        // stack copies of it in the list.
        if (menuList!!.headerViewsCount != 0) {
            menuList!!.removeHeaderView(headerView)
        }
        if (headerView != null) {
            menuList!!.addHeaderView(headerView)
        } else {
            // The first call inflates and binds the header. Later calls reuse that view as it is,
            // so its name and time text are set only here.
            headerView = LayoutInflater.from(
                activityRef!!.get()
            ).inflate(R.layout.team_profile_heder_layout, null, false)
            headerView.let {
                if (it != null) {
                    // Tapping the profile area opens the team summary and closes the drawer.
                    it.findViewById<View>(com.ms.engage.R.id.profile_layout).setOnClickListener {
                        showSummaryScreen()
                    }

                    val avatar = it.findViewById<View>(R.id.profile_image) as SimpleDraweeView
                    val project_name = it.findViewById<View>(R.id.project_name) as TextView
                    project_name.text = proj.name
                    val last_active_time =
                        it.findViewById<View>(R.id.last_active_time) as TextView
                    last_active_time.text = (getString(R.string.last_activity) + " "
                            + TimeUtility.formatTime(proj.timeOfLastActivity))

                    avatar.visibility = View.VISIBLE
                    val shape = Utility.getPhotoShape(activityRef!!.get())
                    // When Utility.getPhotoShape returns 2 and the hierarchy already has rounding
                    // params, the avatar is made circular. Any other value keeps the existing
                    // rounding.
                    if (shape == 2) {
                        val roundingParams = (avatar.hierarchy as GenericDraweeHierarchy).roundingParams
                        if (roundingParams != null) {
                            roundingParams.setRoundAsCircle(true)
                            (avatar.hierarchy as GenericDraweeHierarchy).roundingParams = roundingParams
                        }
                    }
                    // A bgColor of 0 is treated as unassigned. The next color is stored on the
                    // project, so the generated placeholder keeps the same color on later
                    // rebuilds.
                    if (project!!.bgColor == 0) {
                        project!!.bgColor = UiUtility.getNextColor()
                    }
                    (avatar.hierarchy as GenericDraweeHierarchy).setPlaceholderImage(
                        Cache.getDefaultDrawableFromConvName(
                            activityRef!!.get(),
                            project,
                            UiUtility.dpToPx(
                                activityRef!!.get(),
                                110f
                            )
                        )
                    )
                    // A remote photo is loaded only when the team has no default photo. Spaces are
                    // escaped, so "a b.png" becomes "a%20b.png". An empty URI leaves the
                    // placeholder showing.
                    if (!project!!.hasDefaultPhoto) {
                        val imageURL = project!!.profileImageUrl
                        if (imageURL != null) {
                            val correctUrl = imageURL.replace(" ".toRegex(), "%20")
                            avatar.setImageURI(correctUrl)
                        } else avatar.setImageURI("")
                    } else {
                        avatar.setImageURI("")
                    }
                    // Added only on this first-inflation path. The earlier branch re-adds the
                    // stored view on later calls.
                    menuList!!.addHeaderView(headerView)
                }
            }
        }
        // Starts from the team's stored landing index. The loop, the settings check and
        // selTagIndex can overwrite it below.
        var landingIdx = project!!.landingPageIndex

        val masterOptions: IntArray
        val masterDrawables = ArrayList<Int>()
        val masterList = ArrayList<String?>()

        // Ad hoc screens, as flagged by the "isAdhoc" extra, skip the module list entirely.
        if (!isAdhoc) {
            if (Cache.tempprojectActionsList.size > 0) {
                masterOptions = IntArray(Cache.tempprojectActionsList.size)
                for (i in Cache.tempprojectActionsList.indices) {
                    // Wall and calendar constants are shown as their tab strings. Every other
                    // entry is used directly as a string resource id, so all entries must be Int
                    // resource ids for the casts here to hold.
                    masterOptions[i] =
                        if (Cache.tempprojectActionsList[i] == Constants.PROJECT_ACTIONS_WALL) {
                            R.string.tab_feeds_str
                        } else if (Cache.tempprojectActionsList[i] == Constants.PROJECT_ACTIONS_CALENDAR) {
                            R.string.str_calendar
                        } else {
                            Cache.tempprojectActionsList[i] as Int
                        }
                    // Configurable names replace the default module names. Examples are the team's
                    // page label, the media gallery, trackers, learns, wikis, inbox, files and
                    // post labels, and the plural task name. Any unmatched entry uses its plain
                    // resource string.
                    if (getString(Cache.tempprojectActionsList[i] as Int).equals(getString(R.string.str_pages), true)) {
                        masterList.add(project!!.pageLable)
                    } else if (getString(Cache.tempprojectActionsList[i] as Int).equals(getString(R.string.str_media_galleries), true)) {
                        masterList.add(ConfigurationCache.mediaGalleryLabel)
                    } else if (getString(Cache.tempprojectActionsList[i] as Int).equals(getString(R.string.str_trackers_module_title), true)) {
                        masterList.add(ConfigurationCache.TrackersLabel)
                    } else if (getString(Cache.tempprojectActionsList[i] as Int).equals(
                            getString(R.string.str_learns_module_title), true)) {
                        masterList.add(ConfigurationCache.LearnsLabel)
                    } else if (getString(Cache.tempprojectActionsList[i] as Int).equals(getString(R.string.str_wikis), true)) {
                        masterList.add(ConfigurationCache.WikisLabel)
                    } else if (getString(Cache.tempprojectActionsList[i] as Int).equals(getString(R.string.tab_wall_str), true)) {
                        masterList.add(ConfigurationCache.InboxLabel)
                    } else if (getString(Cache.tempprojectActionsList[i] as Int).equals(getString(R.string.str_files), true)) {
                        masterList.add(ConfigurationCache.FilesLabel)
                    } else if (getString(Cache.tempprojectActionsList[i] as Int).equals(getString(R.string.str_posts), true)) {
                        masterList.add(ConfigurationCache.PostLable)
                    } else if (getString(Cache.tempprojectActionsList[i] as Int).equals(getString(R.string.str_tasks), true)) {
                        masterList.add(TaskCache.taskNamePlural)
                    } else if (getString(Cache.tempprojectActionsList[i] as Int).equals(getString(R.string.str_learns_module_project), true)) {
                        masterList.add(ConfigurationCache.LearnsLabel)
                    } else {
                        masterList.add(getString(masterOptions[i]))
                    }
                    // The icon is looked up from the same option, which keeps masterDrawables
                    // index-aligned with masterList.
                    var drawableId = getModuleIcon(masterOptions[i])
                    masterDrawables.add(drawableId)
                    val moduleName = getString(masterOptions[i])
                    // Marks the module that belongs to the current screen as the selected tab
                    val isCurrentModule = when {
                        moduleName.equals(getString(R.string.tab_members_str), true) && this is ProjectMembersScreen -> {
                            selectedTab = getString(R.string.tab_members_str)
                            true
                        }
                        moduleName.equals(getString(R.string.tab_feeds_str), true) && this is ProjectWallScreen -> {
                            selectedTab = getString(R.string.tab_feeds_str)
                            true
                        }
                        moduleName.equals(getString(R.string.str_files), true) && this is DocsListActivity -> {
                            selectedTab = getString(R.string.str_files)
                            true
                        }
                        (moduleName.equals(getString(R.string.str_tasks), true)
                                || moduleName.equals(TaskCache.taskNamePlural, true)) && this is TaskListNewScreen -> {
                            selectedTab = getString(R.string.str_tasks)
                            true
                        }
                        moduleName.equals(getString(R.string.str_posts), true) && this is PostView && contentType == 0 -> {
                            selectedTab = getString(R.string.str_posts)
                            true
                        }
                        moduleName.equals(getString(R.string.str_wikis), true) && this is PostView && contentType == 1 -> {
                            selectedTab = ConfigurationCache.WikisLabel
                            true
                        }
                        // Settings counts as the current module on every screen, so a settings
                        // entry in the action list becomes the highlighted index wherever it
                        // appears.
                        moduleName.equals(getString(R.string.settings_str), true) -> true
                        (moduleName.equals(getString(R.string.str_pages), true)
                                || moduleName.equals(project!!.pageLable, true))
                                && (this is NewReaderPostDetailActivityAsLandingPage
                                || this is PageDetailActivity
                                || this is CompanyInfoActivity) -> {
                            selectedTab = project!!.pageLable
                            true
                        }
                        (moduleName.equals(ConfigurationCache.IdeaLabel, true)
                                || moduleName.equals(getString(R.string.str_ideas), true)) && this is IdeaListView -> {
                            selectedTab = getString(R.string.str_ideas)
                            true
                        }
                        moduleName.equals(getString(R.string.str_messenger), true) && this is MAComposeScreen -> {
                            selectedTab = getString(R.string.str_messenger)
                            true
                        }
                        moduleName.startsWith(getString(R.string.str_calendar))
                                && (this as Any) is RoosterReactActivity -> {
                            selectedTab = getString(R.string.str_calendar)
                            true
                        }
                        moduleName.equals(ConfigurationCache.mediaGalleryLabel, true)
                                && this is MediaGalleryListActivity -> {
                            selectedTab = ConfigurationCache.mediaGalleryLabel
                            true
                        }
                        moduleName.startsWith(getString(R.string.str_media_galleries))
                                && this is MediaGalleryListActivity -> {
                            selectedTab = ConfigurationCache.mediaGalleryLabel
                            true
                        }
                        (moduleName.equals(ConfigurationCache.TrackersLabel, true)
                                || moduleName.startsWith(getString(R.string.str_trackers_module_title)))
                                && this is TrackersListView -> {
                            selectedTab = ConfigurationCache.TrackersLabel
                            true
                        }
                        (moduleName.equals(ConfigurationCache.LearnsLabel, true)
                                || moduleName.startsWith(getString(R.string.str_learns_module_title)))
                                && this is LMSActivity -> {
                            selectedTab = ConfigurationCache.LearnsLabel
                            true
                        }
                        else -> false
                    }
                    // Each match overwrites landingIdx, so the last matching entry wins. On
                    // ProjectSummaryScreen, each non-matching entry resets the value to -1, so
                    // only a match on the final entry survives there.
                    if (isCurrentModule) {
                        landingIdx = i
                    } else if (activityRef!!.get() is ProjectSummaryScreen) {
                        landingIdx = -1
                    }
                }
            }
        }

        // Teams that Utility.isAdhocGroup reports as ad hoc get a Members entry appended, with its
        // icon added in the same order.
        if (Utility.isAdhocGroup(project)) {
            masterList.add(getString(R.string.tab_members_str))
            var drawableId = getModuleIcon(
                R.string.tab_members_str
            )
            masterDrawables.add(drawableId)
        }

        // Teams in MATeamsCache.master get a Settings entry appended last.
        if (MATeamsCache.master.contains(project)) {
            masterList.add(getString(R.string.settings_str))
            var drawableId = getModuleIcon(
                R.string.settings_str
            )
            masterDrawables.add(drawableId)
        }

        // On the settings screen the last entry is highlighted, which is the Settings entry when
        // it was appended just above.
        if (this.activityRef!!.get() is MAGroupSettingsScreen) {
            landingIdx = masterList.size - 1
        }

        // When EngageApp.getAppType() is 7 and the team's creatorID equals Engage.felixId, the
        // join header is neither added nor removed.
        if (EngageApp.getAppType() == 7 && project!!.creatorID == Engage.felixId) {
            // do not add func
        } else if (proj.isPrivate) {
            if (!proj.isMyGroup) {
                if (menuList!!.headerViewsCount != 0) {
                    menuList!!.removeHeaderView(joinFooterView)
                }
                menuList!!.addHeaderView(createJoinFooter())
            } else {
                if (menuList!!.headerViewsCount != 0) {
                    menuList!!.removeHeaderView(joinFooterView)
                }
            }
        } else if (!proj.isMyGroup) {
            if (menuList!!.headerViewsCount != 0) {
                menuList!!.removeHeaderView(joinFooterView)
            }
            menuList!!.addHeaderView(createJoinFooter())
        } else {
            if (menuList!!.headerViewsCount != 0) {
                menuList!!.removeHeaderView(joinFooterView)
            }
        }
        // ListView positions count header views. On the path that sends selTagIndex (a private
        // team the user has not joined), the profile header and the join header sit above the
        // rows. For example, a tapped position of 4 becomes adapter index 2.
        if (selTagIndex != -1) {
            landingIdx = selTagIndex - 2
        }
        // A new adapter is built on each rebuild from the labels, the icon ids and the highlighted
        // index.
        val ad = RHSCustomOptionAdapter(
            masterList, masterDrawables,
            landingIdx, activityRef!!.get()
        )
        menuList?.adapter = ad


        // A landing page stored as the default Pages string is swapped for the team's own page
        // label, so it matches the label used in masterList.
        if (landingPage.equals(getString(R.string.str_pages), true)) {
            landingPage = project!!.pageLable
        }
        ad.setLandingPage(landingPage)
    }

    /**
     * Opens the team summary, passing the link flag along, and closes the drawer.
     */
    private fun showSummaryScreen() {
        val intent = Intent(this.activityRef!!.get(), ProjectSummaryScreen::class.java)
        intent.putExtra("projectId", project!!.id)
        intent.putExtra("FROM_LINK", isFromLink)
        markActivityAsPerformed()
        startActivity(intent)
        toggleDrawerLayoutNew()
    }

    /**
     * Recreates activityRef when it is missing or has been cleared, so methods that dereference it
     * with !! can run.
     */
    private fun checkActivityInstance() {
        if (activityRef == null || activityRef!!.get() == null) {
            activityRef = WeakReference<Context?>(this)
        }
    }

    /**
     * Sets the performed flag without notifying a ProjectDetailsView parent, unlike
     * markActivityAsPerformed, and then finishes.
     */
    private fun handleBack() {
        this.isActivityPerformed = true
        finish()
    }

    /**
     * Maps a module's label resource to an icon string resource id, not a drawable id. The checks
     * run in order and the first match wins. Most are case-insensitive equality tests. Calendar,
     * media gallery, trackers and learns also accept labels that start with their base string. The
     * pages check reads project!!.pageLable, so a project is needed when that check is reached.
     * Unmatched labels get the inbox icon.
     */
    private fun getModuleIcon(moduleStrID: Int): Int {
        val strDescription = getString(moduleStrID)
        if (strDescription.equals(getString(R.string.tab_members_str), true)) {
            return R.string.far_fa_user
        } else if (strDescription.equals(getString(R.string.tab_wall_str), true)) {
            return R.string.far_fa_inbox
        } else if (strDescription.equals(getString(R.string.str_files), true)) {
            return R.string.far_fa_file
        } else if (strDescription.equals(
                getString(R.string.str_tasks),
                true
            ) || strDescription.equals(TaskCache.taskNamePlural, true)
        ) {
            return R.string.far_fa_tasks
        } else if (strDescription.equals(getString(R.string.str_posts), true)) {
            return R.string.far_fa_quote_left
        } else if (strDescription.equals(getString(R.string.str_wikis), true)) {
            return R.string.far_fa_file_word
        } else if (strDescription.equals(getString(R.string.settings_str), true)) {
            return R.string.far_fa_cog
        } else if (strDescription.equals(getString(R.string.str_pages), true) || strDescription.equals(project!!.pageLable, true)) {
            return R.string.far_fa_file
        } else if (strDescription.equals(ConfigurationCache.IdeaLabel, true) || strDescription.equals(
                getString(R.string.str_ideas),
                true
            )
        ) {
            return R.string.far_fa_lightbulb
        } else if (strDescription.equals(getString(R.string.str_messenger), true)) {
            return R.string.far_fa_comment
        } else if (strDescription.startsWith(getString(R.string.str_calendar))) {
            return R.string.far_fa_calendar
        } else if (strDescription.equals(getString(R.string.str_media_galleries), true)
            || strDescription.startsWith(getString(R.string.str_media_gallery))
        ) {
            return R.string.far_fa_video
        } else if (strDescription.equals(
                getString(R.string.str_trackers_module_title),
                true
            ) || strDescription.startsWith(getString(R.string.str_trackers_module_title))
        ) {
            return R.string.far_fa_table
        } else if (strDescription.equals(
                getString(R.string.str_learns_module_title),
                true
            ) || strDescription.startsWith(getString(R.string.str_learns_module_title))
        ) {
            return R.string.far_fa_book_reader
        } else {
            return R.string.far_fa_inbox
        }
    }

    /**
     * Inflates a new join view on each call and keeps it in joinFooterView. The text is chosen in
     * this order: the team description, then a message picked by private or public status and
     * teamType. The join button is hidden for special, non-joinable or department teams. A pending
     * request in Cache.jointReqTeamList always hides the button and shows its stored summary.
     */
    @SuppressLint("InflateParams")
    private fun createJoinFooter(): View {
        // The inflater is taken from activityRef cast to this class, so the reference must still
        // hold this activity.
        val inflater = (activityRef!!.get() as ProjectBaseActivity?)!!
            .getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        joinFooterView = inflater.inflate(
            R.layout.join_footer_layout, null, false
        )
        joinFooterView!!.visibility = View.VISIBLE
        val join_txt = joinFooterView!!
            .findViewById<View>(R.id.join_txt) as TextView
        var message = ""
        val isDept = project!!.teamType == 3
        // A non-empty team description replaces every generated message.
        if ((project!!.description != null) && (project!!.description.isNotEmpty())) {
            message = project!!.description
        } else if (project!!.isPrivate) {
            if (project!!.teamType == 1) {
                // A private joinable team that is not special gets the private-join template,
                // filled with the quoted name plus the singular noun and then the noun three more
                // times. Otherwise it gets the special-team template.
                if (!project!!.convSpecialType && project!!.otherUsersCanJoin) {
                    message = String.format(
                        resources.getString(R.string.str_join_private_team),
                        "'" + project!!.name + "' " + ConfigurationCache.ProjectSingularName,
                        ConfigurationCache.ProjectSingularName,
                        ConfigurationCache.ProjectSingularName,
                        ConfigurationCache.ProjectSingularName
                    )
                } else {
                    message = String.format(
                        resources.getString(R.string.str_special_team_join_msg),
                        "'" + project!!.name + "' ",
                        ConfigurationCache.ProjectSingularName
                    )
                }
            } else if (project!!.teamType == 2) {
                if (!project!!.convSpecialType && project!!.otherUsersCanJoin) {
                    message = String.format(
                        resources.getString(R.string.str_join_private_team),
                        "'" + project!!.name + "' " + ConfigurationCache.GroupSingularName,
                        ConfigurationCache.GroupSingularName,
                        ConfigurationCache.GroupSingularName,
                        ConfigurationCache.GroupSingularName
                    )
                } else {
                    message = String.format(
                        resources.getString(R.string.str_special_team_join_msg),
                        "'" + project!!.name + "' ",
                        ConfigurationCache.GroupSingularName
                    )
                }
            } else if (isDept) {
                message = String.format(
                    resources.getString(R.string.str_join_pvt_dept), "'" +
                            project!!.name + "' " + ConfigurationCache.DepartmentSingularName,
                    ConfigurationCache.DepartmentSingularName,
                    ConfigurationCache.DepartmentSingularName
                )
            } else {
                // Any other teamType falls back to the literal "Opportunity" as the noun.
                message = String.format(
                    resources.getString(R.string.str_join_private_team),
                    "'" + project!!.name + "' " + "Opportunity",
                    "Opportunity",
                    "Opportunity",
                    "Opportunity"
                )
            }
        } else {
            if (project!!.teamType == 1) {
                message = String.format(
                    resources.getString(R.string.str_join_public_team),
                    ConfigurationCache.ProjectSingularName,
                    ConfigurationCache.ProjectSingularName
                )
            } else if (project!!.teamType == 2) {
                message = String.format(
                    resources.getString(R.string.str_join_public_team),
                    ConfigurationCache.GroupSingularName,
                    ConfigurationCache.GroupSingularName
                )
            } else if (isDept) {
                // Public departments choose between two department templates using isNewServer.
                if (!isNewServer) {
                    message = String.format(
                        resources.getString(R.string.str_join_public_dept_old_server),
                        ConfigurationCache.DepartmentSingularName,
                        ConfigurationCache.DepartmentSingularName
                    )
                } else message = String.format(
                    resources.getString(R.string.str_join_public_dept),
                    ConfigurationCache.DepartmentSingularName,
                    ConfigurationCache.DepartmentSingularName
                )
            }
            else {
                message = String.format(
                    resources.getString(R.string.str_join_public_team),
                    "Opportunity","Opportunity"
                )
            }
        }
        // 1. team is special
        // 2. Other users cannot join
        // 3. Team is a department
        if (project!!.convSpecialType || !project!!.otherUsersCanJoin || isDept) {
            // Departments, special teams and teams that others cannot join show only the message,
            // with no button.
            joinFooterView!!.findViewById<View>(R.id.join_btn).visibility = View.GONE
        } else {
            joinFooterView!!.findViewById<View>(R.id.join_btn).visibility =
                View.VISIBLE
            // The click goes to this activity's onClick through the join_btn branch. The "from"
            // tag is set on the button here.
            joinFooterView!!.findViewById<View>(R.id.join_btn).tag = "from"
            (joinFooterView!!.findViewById<View>(R.id.join_btn))
                .setOnClickListener(
                    activityRef!!.get() as View.OnClickListener?
                )
        }
        // This runs after the visibility choice above, so a pending request overrides it. onClick
        // stores an empty string for private teams as soon as a request is sent, and cacheModified
        // later stores the server message.
        val jointReqTeamList = Cache.jointReqTeamList
        if (jointReqTeamList.containsKey(project!!.id)) {
            joinFooterView!!.findViewById<View>(R.id.join_btn).visibility = View.GONE
            val str = jointReqTeamList[project!!.id] as String?
            val join_Summary = (joinFooterView!!.findViewById<View>(R.id.joinSummary)) as TextView
            join_Summary.text = str
            joinFooterView!!.findViewById<View>(R.id.joinSummary).visibility = View.VISIBLE
        }
        join_txt.text = message
        return joinFooterView!!
    }

    /**
     * Replaces the content of container id with a new ProjectJoinFragment for the given team, and
     * remembers id for later reattachment. commitAllowingStateLoss lets the call run after the
     * activity state has been saved, for example from a network reply. Any exception is printed
     * and ignored.
     */
    open fun attacheProjectJoinFragment(id: Int, project: Project) {
        val f = ProjectJoinFragment()
        f.project = project
        joinFragmentId = id
        try {
            supportFragmentManager.beginTransaction()
                .replace(id, f, "tag").commitAllowingStateLoss()
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Handles taps on compose-menu rows and on the join button, and passes every other view to
     * super. For compose rows, the row's String tag (its label) selects the action. Labels that
     * begin with the "create a" prefix are matched before the generic openCreateScreen fallback,
     * so the order of the checks matters.
     */
    override fun onClick(v: View?) {
        val id = v!!.id
        if (id == R.id.compose_title || id == R.id.compose_image) {
            // Compose rows must carry their label as a String tag, because the cast requires it.
            val text: String = v.tag as String
            if (text.equals(getString(R.string.create_a_note), true)) {
                UiUtility.showNoteDialog(this.activityRef!!.get() as BaseActivity?, null, 538)
            } else if (text.startsWith(getString(R.string.str_set_reminder))) {
                val intent = Intent(this, RoosterReactActivity::class.java)
                intent.putExtra("eventID", "")
                intent.putExtra("conv_id", this.projectId)
                intent.putExtra("screenType", "setreminder")
                startActivity(intent)
            } else if (text.equals(getString(R.string.add_a_todo), true)) {
                UiUtility.showAddTODOs(activityRef!!.get() as BaseActivity?)
            } else if (text.startsWith(getString(R.string.str_create_a))) {
                // Wiki and poll creation use openCreateScreen's binding rules. Writing a post
                // binds to the team when posts are enabled, the team is not archived, and the user
                // is a member, the team is cached in MATeamsCache.projects, or the team is public.
                if (text.equals(getString(R.string.create_a_wiki), true)) openCreateScreen(
                    text
                )
                else if (text.equals(getString(R.string.str_create_a_poll), true)) openCreateScreen(
                    text
                )
                else if (text.equals(getString(R.string.str_write_a_post), true)) {
                    checkActivityInstance()
                    val intent =
                        Intent(
                            this.activityRef!!.get(),
                            ShareScreen::class.java
                        )
                    intent.putExtra("FILTER_STRING", text)

                    val proj = project
                    if (proj != null) {
                        if (!Utility.isAdhocGroup(proj)) {
                            if (proj.isPostEnabled && !proj.isArchived) {
                                if (proj.isMyGroup || MATeamsCache.projects.contains(project)) {
                                    intent.putExtra("projectId", project!!.id)
                                } else if (!proj.isPrivate) {
                                    intent.putExtra("projectId", project!!.id)
                                }
                            }
                        }

                        // "isProject" is set whenever a team is loaded, even when the rules above
                        // left out "projectId".
                        intent.putExtra("isProject", true)
                    }
                    markActivityAsPerformed()
                    startActivityForResult(intent, 55)
                } else {
                    // Any other "create a" text opens task creation. It is bound to the team for
                    // members, cached teams and public teams, when tasks are on and the team is
                    // not archived.
                    val intent = Intent(
                        this.activityRef!!.get(),
                        AdvancedTaskDetails::class.java
                    )
                    intent.putExtra("feed_to_task", false)
                    val proj = project
                    if (proj != null && !Utility.isAdhocGroup(proj)) {
                        if (!proj.isArchived && proj.isTaskEnabled) {
                            if (proj.isMyGroup || MATeamsCache.projects.contains(project) || !proj.isPrivate) {
                                intent.putExtra("createTaskForProjectID", project!!.id)
                            }
                        }
                    }
                    markActivityAsPerformed()
                    startActivity(intent)
                }
            } else if (text == getString(R.string.add_to_media_lib)) {
                // The media dialog is scoped to this team only when uploads are allowed and the
                // team's modulePrefs list the media galleries label. Otherwise the dialog opens
                // without a team.
                if (project != null && Utility.canUploadTeamMedia(project) && project!!.modulePrefs.contains(
                        getString(R.string.str_media_galleries)
                    )
                ) UiUtility.showAddMediaDialog(this, projectId)
                else UiUtility.showAddMediaDialog(this, null)
            } else if (text.startsWith(getString(R.string.start_chat))) {
                // With no team, or as a member, the screen finishes when it was reached from a
                // chat and otherwise opens the chat. A user who is not a member gets the task list
                // in chat mode, and the drawer is toggled.
                if (this.project == null) {
                    if (this.fromChat) {
                        this.isActivityPerformed = true
                        finish()
                    } else {
                        openChat()
                    }
                } else if (project!!.isMyGroup) {
                    if (this.fromChat) {
                        this.isActivityPerformed = true
                        finish()
                    } else {
                        openChat()
                    }
                } else {
                    openTaskList(true)
                    toggleDrawerLayoutNew()
                }
            } else if (text.startsWith(getString(R.string.str_post_photo_video))) {
                // The photo/video dialog gets the team's folderID, or null with no team, together
                // with the projectId field.
                UiUtility.showTakePhotoVideoDialog(
                    this.activityRef!!.get() as BaseActivity?,
                    if (this.project != null) this.project!!.folderID else null, this.projectId
                )
            } else if (text.startsWith(getString(R.string.str_plan_an_event))) {
                // Event creation is blocked with a toast when team event categories are off for a
                // loaded team, or when no event category exists. Otherwise the event screen opens,
                // and it is tied to the team only if the team's calendar is enabled.
                if (this.project != null && !Utility.checkTeamEventCategoryIsEnabled()) {
                    Utility.showHeaderToast(
                        activityRef!!.get(),
                        getString(R.string.str_not_allowed_to_create_event), Toast.LENGTH_LONG
                    )
                } else if (Utility.checkEventCategoryIsNull()) {
                    Utility.showHeaderToast(
                        activityRef!!.get(),
                        getString(R.string.str_not_allowed_to_create_event), Toast.LENGTH_LONG
                    )
                } else {
                    val intent = Intent(this, RoosterReactActivity::class.java)
                    intent.putExtra("eventID", "")
                    intent.putExtra("screenType", "createevent")
                    if (this.project != null && project!!.isCalendarEnabled) {
                        intent.putExtra("conv_id", this.project!!.id)
                        intent.putExtra("conv_name", this.project!!.name)
                    }
                    startActivity(intent)
                }
            } else {
                openCreateScreen(text)
            }
        } else if (id == R.id.join_btn) {
            // Guests get a not-authorized toast. With a network connection, a progress dialog
            // tagged "3" is shown and a type-126 join request is sent, and the reply arrives in
            // cacheModified. Without a network nothing happens.
            if (Engage.isGuestUser) {

                MAToast.makeText(this.activityRef!!.get(), getString(R.string.not_authorized), Toast.LENGTH_SHORT)
            } else if (Utility.isNetworkAvailable(
                    activityRef!!.get()
                )
            ) {
                ProgressDialogHandler.show(
                    activityRef!!.get() as FragmentActivity?, getString(R.string.processing_str), true, false, "3"
                )
                RequestUtility.sendTeamJoinRequest(
                    activityRef!!.get() as ICacheModifiedListener?,
                    this.project, 126
                )

                // For private teams an empty entry marks the request as pending right away, so the
                // next createJoinFooter hides the button.
                if (project!!.isPrivate) Cache.jointReqTeamList[projectId] = ""
            }
        } else {
            super.onClick(v)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // activityRef is assigned before super.onCreate, so any override in this class reached
        // during base creation can already dereference it. readIntent runs after the locale is
        // applied.
        this.activityRef = WeakReference<Context?>(this)
        super.onCreate(savedInstanceState)
        Utility.setApplicationLocale(this)
        this.readIntent()
    }

    /**
     * Handles drawer row taps. Each row's tag is its label, and rows without a tag are ignored.
     * Private teams the user has not joined are sent through ProjectDummyActivity. Tapping the
     * landing module finishes the screen. Every other known label either only toggles the drawer,
     * when it is the current tab, or starts its screen. shouldFinish then decides whether this
     * screen closes.
     */
    override fun onItemClick(aView: AdapterView<*>, clickView: View, position: Int, id: Long) {
        if (clickView.tag == null) {
            return
        }
        val selectText: String = clickView.tag.toString()

        var isNeedToOpen = false
        // On a private team the user has not joined, every item except wikis, pages and settings
        // is redirected.
        if (project!!.isPrivate) {
            if (!project!!.isMyGroup && selectText != getString(Constants.PROJECT_ACTIONS_GET_WIKIS) &&
                selectText != getString(Constants.PROJECT_ACTIONS_GET_PAGES) &&
                selectText != getString(
                    Constants.PROJECT_ACTIONS_SETTINGS
                )
            ) {
                isNeedToOpen = true
                toggleDrawerLayoutNew()
            }
        }

        if (isNeedToOpen) {
            // The settings screen simply closes. Other screens start ProjectDummyActivity with the
            // label and the raw list position, which arrives later as selTagIndex, and finish
            // unless they are NewReaderPostDetailActivity.
            if (this is MAGroupSettingsScreen) {
                isActivityPerformed = true
                finish()
            } else {
                val intent = Intent(this, ProjectDummyActivity::class.java)
                intent.putExtra("projectId", projectId)
                intent.putExtra("selTag", selectText)
                intent.putExtra("selTagIndex", position)
                startActivity(intent)
                if (this !is NewReaderPostDetailActivity) {
                    isActivityPerformed = true
                    finish()
                }
            }
            return
        }

        // Tapping the landing module finishes this screen instead of opening another copy. The
        // wall and calendar checks compare the landing constant against the tab string shown for
        // those modules.
        if (landingPage == selectText) {
            handleBack()
            return

        } else if (landingPage.equals(getString(Constants.PROJECT_ACTIONS_WALL), true)
                && getString(R.string.tab_feeds_str) == selectText
        ) {
            handleBack()
            return

        } else if (landingPage.equals(getString(Constants.PROJECT_ACTIONS_CALENDAR), true)
                && getString(R.string.str_calendar) == selectText
        ) {
            handleBack()
            return
        }

        // Stays false when the drawer only had to be toggled
        var shouldFinish = true
        // Tasks accept either the default string or the configured plural name. The project task
        // map is reset before the list opens.
        if (selectText == getString(Constants.PROJECT_ACTIONS_GET_TASKS) || selectText == TaskCache.taskNamePlural) {
            if (selectedTab == getString(Constants.PROJECT_ACTIONS_GET_TASKS) || selectedTab == TaskCache.taskNamePlural) {
                toggleDrawerLayoutNew()
                shouldFinish = false
            } else {
                TaskCache.initProjectTaskMap()
                openTaskList(false)
                toggleDrawerLayoutNew()
            }
        } else if (selectText == getString(Constants.PROJECT_ACTIONS_GET_FILES) || selectText == ConfigurationCache.FilesLabel) {
            // Files open only when Utility.canShowImage allows it, and an alert is shown
            // otherwise. A cached team folder is opened directly in TeamFiles with its parentDocID
            // set to "0". Without a cached folder, a folder request is sent and a progress dialog
            // tagged "3" is shown.
            if (selectedTab == selectText) {
                toggleDrawerLayoutNew()
                shouldFinish = false
            } else if (Utility.canShowImage(activityRef!!.get())) {
                // When no team is loaded, or the team is not in MATeamsCache, no screen starts and
                // only the drawer is toggled.
                if (project != null && MATeamsCache.getProject(projectId) != null) {
                    val docFromTeamId = DocsCache.getInstance().getDocFromTeamId(projectId, project!!.folderID)
                    if (docFromTeamId != null) {
                        docFromTeamId.parentDocID = "0"
                        val intent = Intent(activityRef!!.get(), TeamFiles::class.java)
                        intent.putExtra("intentDocId", docFromTeamId.id)
                        intent.putExtra("isShareFlow", false)
                        intent.putExtra("isShortcutFlow", false)
                        intent.putExtra("isFromProjectAction", true)
                        intent.putExtra("projectId", projectId)
                        markActivityAsPerformed()
                        startActivity(intent)
                    } else {
                        ProgressDialogHandler.show(
                            activityRef!!.get() as FragmentActivity?, getString(R.string.processing_str), true, false, "3"
                        )
                        RequestUtility.sendDocFolderRequestWithTeamID(
                            activityRef!!.get() as ICacheModifiedListener?,
                            project!!.folderID, applicationContext
                        )
                    }
                }
                toggleDrawerLayoutNew()
            } else {
                UiUtility.showAlertDialog(
                    activityRef!!.get() as Activity?,
                    getString(R.string.str_not_logged_into_box),
                    getString(R.string.str_not_configured)
                )
            }
        } else if (selectText == getString(Constants.PROJECT_ACTIONS_GET_WIKIS) || selectText == ConfigurationCache.WikisLabel) {
            // Wikis and posts reuse openPostsOrWikis with types 2 and 1.
            if (selectedTab == selectText) {
                toggleDrawerLayoutNew()
                shouldFinish = false
            } else {
                openPostsOrWikis(2)
                toggleDrawerLayoutNew()
            }
        } else if (selectText == getString(Constants.PROJECT_ACTIONS_GET_POSTS) || selectText == ConfigurationCache.PostLable) {
            if (selectedTab == selectText) {
                toggleDrawerLayoutNew()
                shouldFinish = false
            } else {
                openPostsOrWikis(1)
                toggleDrawerLayoutNew()
            }
        } else if (selectText == getString(Constants.PROJECT_ACTIONS_WALL)
            || selectText == getString(R.string.tab_feeds_str)
            || selectText == ConfigurationCache.InboxLabel
        ) {
            // Wall, feeds and inbox labels all lead to the team wall. The toggle-only case checks
            // just the wall and feeds strings.
            if (selectedTab == getString(Constants.PROJECT_ACTIONS_WALL) || selectedTab == getString(R.string.tab_feeds_str)) {
                toggleDrawerLayoutNew()
                shouldFinish = false
            } else {
                val intent = Intent(activityRef!!.get(), ProjectWallScreen::class.java)
                intent.putExtra("showHeader", true)
                intent.putExtra("projectId", project!!.id)
                intent.putExtra("FROM_LINK", isFromLink)
                markActivityAsPerformed()
                startActivity(intent)
                toggleDrawerLayoutNew()
            }
        } else if (selectText == getString(Constants.PROJECT_ACTIONS_MEMBERS)) {
            if (selectedTab == selectText) {
                toggleDrawerLayoutNew()
                shouldFinish = false
            } else {
                val intent = Intent(activityRef!!.get(), ProjectMembersScreen::class.java)
                intent.putExtra("projectId", project!!.id)
                intent.putExtra("FROM_LINK", isFromLink)
                intent.putExtra("showHeader", true)
                markActivityAsPerformed()
                startActivity(intent)
                toggleDrawerLayoutNew()
            }
        } else if (selectText == getString(Constants.PROJECT_ACTIONS_GET_IDEAS)) {
            if (selectedTab == selectText) {
                toggleDrawerLayoutNew()
                shouldFinish = false
            } else {
                val intent = Intent(activityRef!!.get(), IdeaListView::class.java)
                intent.putExtra("projectId", project!!.id)
                intent.putExtra("FROM_LINK", isFromLink)
                intent.putExtra("showHeader", true)
                markActivityAsPerformed()
                startActivity(intent)
                toggleDrawerLayoutNew()
            }
        } else if (selectText == getString(Constants.PROJECT_ACTIONS_SETTINGS)) {
            if (selectedTab == selectText) {
                toggleDrawerLayoutNew()
                shouldFinish = false
            } else {
                // Settings opens with request code 54, so the result returns to this activity.
                val intent = Intent(activityRef!!.get(), MAGroupSettingsScreen::class.java)
                intent.putExtra("projectId", project!!.id)
                markActivityAsPerformed()
                startActivityForResult(intent, 54)
                toggleDrawerLayoutNew()
            }
        } else if (selectText == getString(Constants.PROJECT_ACTIONS_GET_PAGES) || selectText == project!!.pageLable) {
            // The condition is inverted compared with the other branches. The pages screen opens
            // only when the current tab is neither the Pages string nor the team's page label.
            if (selectedTab != getString(Constants.PROJECT_ACTIONS_GET_PAGES) && selectedTab != project!!.pageLable) {
                val intent = Intent(activityRef!!.get(), CompanyInfoActivity::class.java)
                intent.putExtra("projectId", project!!.id)
                intent.putExtra("isTemp", true)
                intent.putExtra("teamType", project!!.teamType)
                intent.putExtra("headerName", getString(R.string.str_pages))
                markActivityAsPerformed()
                startActivity(intent)
                toggleDrawerLayoutNew()
            } else {
                toggleDrawerLayoutNew()
                shouldFinish = false
            }
        } else if (selectText == getString(R.string.share_an_update)) {
            openCreateScreen(selectText)
        } else if (selectText == getString(R.string.str_join)) {
            toggleDrawerLayoutNew()
            if (Engage.isGuestUser) {
                MAToast.makeText(activityRef!!.get(), getString(R.string.not_authorized), Toast.LENGTH_SHORT)
            } else {
                ProgressDialogHandler.show(
                    activityRef!!.get() as FragmentActivity?, getString(R.string.processing_str), true, false, "3"
                )
                RequestUtility.sendTeamJoinRequest(
                    activityRef!!.get() as ICacheModifiedListener?,
                    project, 126
                )
                toggleDrawerLayoutNew()
            }
            shouldFinish = false
        } else if (selectText == getString(Constants.PROJECT_ACTIONS_CHAT)) {
            // Members open chat after the drawer closes. Other users get the task list in chat
            // mode.
            if (project!!.isMyGroup) {
                if (selectedTab == selectText) {
                    toggleDrawerLayoutNew()
                    shouldFinish = false
                } else {
                    toggleDrawerLayoutNew()
                    openChat()
                }
            } else {
                openTaskList(true)
                toggleDrawerLayoutNew()
            }
        } else if (selectText == getString(Constants.PROJECT_ACTIONS_CALENDAR) || selectText == getString(R.string.str_calendar)) {
            // The calendar uses a prefix match against selectedTab, unlike the equality checks
            // used by the other modules.
            if (selectedTab.startsWith(selectText)) {
                toggleDrawerLayoutNew()
                shouldFinish = false
            } else {
                checkActivityInstance()
                if (project != null) {
                    val intent = Intent(activityRef!!.get(), RoosterReactActivity::class.java)
                    intent.putExtra("conv_id", project!!.id)
                    intent.putExtra("screenType", "calendarproject")
                    intent.putExtra("conv_name", project!!.name)
                    markActivityAsPerformed()
                    startActivity(intent)
                }
                toggleDrawerLayoutNew()
            }
        } else if (selectText == getString(Constants.PROJECT_ACTIONS_MEDIA_GALLERY)
            || selectText == ConfigurationCache.mediaGalleryLabel
        ) {
            if (selectedTab == selectText) {
                toggleDrawerLayoutNew()
                shouldFinish = false
            } else {
                val proj = project
                // The media gallery opens only for members or public teams. Filter codes are
                // matched by substring. For example, "4,5" yields ["0","2"], stored as "0,2",
                // while "2,8" must appear as a whole. An empty value leaves Cache.teamMediaFilter
                // unchanged.
                if (proj != null && (proj.isMyGroup || !proj.isPrivate)) {
                    val intent = Intent(activityRef!!.get(), MediaGalleryListActivity::class.java)
                    intent.putExtra("projectId", projectId)
                    intent.putExtra("projectName", "")
                    if (mediaGalleryFilters!!.isNotEmpty()) {
                        val filters = ArrayList<String>()
                        if (mediaGalleryFilters!!.contains("4")) {
                            filters.add("0")
                        }
                        if (mediaGalleryFilters!!.contains("6")) {
                            filters.add("1")
                        }
                        if (mediaGalleryFilters!!.contains("5")) {
                            filters.add("2")
                        }
                        if (mediaGalleryFilters!!.contains("2,8")) {
                            filters.add("3")
                        }
                        Cache.teamMediaFilter = TextUtils.join(",", filters)
                    }
                    markActivityAsPerformed()
                    startActivity(intent)
                }
                toggleDrawerLayoutNew()
            }
        } else if (selectText == getString(Constants.PROJECT_ACTIONS_TRACKERS)
            || selectText == ConfigurationCache.TrackersLabel
        ) {
            if (selectedTab == selectText) {
                toggleDrawerLayoutNew()
                shouldFinish = false
            } else {
                val proj = project
                if (proj != null && (proj.isMyGroup || !proj.isPrivate)) {
                    val intent = Intent(activityRef!!.get(), TrackersListView::class.java)
                    intent.putExtra("projectId", projectId)
                    intent.putExtra("projectName", "")
                    markActivityAsPerformed()
                    startActivity(intent)
                }
                toggleDrawerLayoutNew()
            }
        } else if (selectText == getString(Constants.PROJECT_ACTIONS_LEARNS)
            || selectText == ConfigurationCache.LearnsLabel
        ) {
            if (selectedTab == selectText) {
                toggleDrawerLayoutNew()
                shouldFinish = false
            } else {
                val proj = project
                if (proj != null && (proj.isMyGroup || !proj.isPrivate)) {
                    val intent = Intent(activityRef!!.get(), LMSActivity::class.java)
                    intent.putExtra("projectId", projectId)
                    intent.putExtra("projectName", "")
                    markActivityAsPerformed()
                    startActivity(intent)
                }
                toggleDrawerLayoutNew()
            }
        }

        // A CompanyInfoActivity bound to a team reports RESULT_OK, unless its landing page equals
        // the Pages string (case-insensitively).
        if (this is CompanyInfoActivity && projectId.isNotEmpty()) {
            if (!landingPage.equals(getString(R.string.str_pages), true))
                setResult(RESULT_OK)
        }
        if (isProjectLanding) return
        // Only top-level screens finish, so the newly started module replaces them. A screen
        // hosted in a ProjectDetailsView parent stays open.
        if (getParent() == null && shouldFinish) {
            handleBack()
        }
    }

    /**
     * Builds the shared action list for this team only when Cache.tempprojectActionsList is empty.
     * A non-empty list is used as it is.
     */
    override fun onStart() {
        super.onStart()

        if (project != null) {
            if (Cache.tempprojectActionsList.isEmpty()) {
                Cache.getInstance().buildProjectActionList(activityRef!!.get(), project)
            }
        }
        Log.d("ProjectBaseActivity", "onStart()")
    }

    /**
     * For the compose button, it shrinks the button on press and restores it on release or cancel.
     * On release, it adjusts the "start chat" entry and opens the compose dialog if the activity
     * is alive. It returns true on every path, consuming the event. Other views are passed to
     * super, and super's result is ignored.
     */
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        val id = v.id
        if (id == R.id.compose_btn) {
            when (event.action) {
                MotionEvent.ACTION_DOWN -> v.animate().scaleX(0.5f).scaleY(0.5f).alpha(1f)
                MotionEvent.ACTION_UP -> {
                    v.animate().scaleX(1f).scaleY(1f).alpha(0.5f)
                    if (v.id == R.id.compose_btn) {
                        // Guests in a chat-enabled team that allows guest chat, when
                        // AppManager.isMangoChat holds, get a rebuilt list with "start chat"
                        // added. In the team health app it goes before the last item, so [A,B,C]
                        // becomes [A,B,start chat,C]. Elsewhere it is appended.
                        if (Engage.isGuestUser && AppManager.isMangoChat
                            && project!!.isChatEnabled && project!!.canGuestDoChat
                        ) {
                            updateUniversalComposeOptions()

                            if (resources.getBoolean(R.bool.isTeamHealthApp)) list!!.add(
                                list!!.size - 1,
                                getString(R.string.start_chat)
                            )
                            else list!!.add(getString(R.string.start_chat))
                        } else if (project != null && !project!!.isChatEnabled) {
                            // For a loaded team with chat disabled, "start chat" is removed from
                            // the list.
                            list!!.remove(getString(R.string.start_chat))
                        }
                        if (UiUtility.isActivityAlive(activityRef!!.get() as Activity?)) {
                            Utility.openComposeDialog(this.activityRef!!.get() as Activity?, list).show()
                        }
                    }
                }

                MotionEvent.ACTION_CANCEL -> v.animate().scaleX(1f).scaleY(1f).alpha(0.5f)
            }
        } else {
            super.onTouch(v, event)
        }
        return true
    }

    /**
     * Fills the fields from intent extras. The team id comes from the first key present in this
     * order: projectId, projectID, id, conv_id, project_id. For example, with both "id" and
     * "conv_id" present, "id" wins. Absent boolean keys read as false. With no extras at all the
     * screen finishes.
     */
    fun readIntent() {
        val intent = this.intent
        val bundle = intent.extras
        if (null != bundle) {
            if (bundle.containsKey("projectId")) {
                projectId = bundle.getString("projectId", "")
            } else if (bundle.containsKey("projectID")) {
                projectId = bundle.getString("projectID", "")
            } else if (bundle.containsKey("id")) {
                projectId = bundle.getString("id", "")
            } else if (bundle.containsKey("conv_id")) {
                projectId = bundle.getString("conv_id", "")
            } else if (bundle.containsKey("project_id")) {
                projectId = bundle.getString("project_id")!!
            }
            if (bundle.containsKey("FROM_LINK")) {
                isFromLink = bundle.getBoolean("FROM_LINK")
            }
            if (bundle.containsKey("type")) {
                contentType = bundle.getInt("type")
            }

            if (bundle.containsKey("isProjectLanding")) {
                isProjectLanding = bundle.getBoolean("isProjectLanding")
            }

            // selTagIndex is read only when a "selTag" extra is also present, and it defaults to
            // -1.
            if (bundle.containsKey("selTag")) {
                selTagIndex = bundle.getInt("selTagIndex", -1)
            }

            if (bundle.containsKey("mediaGalleryFilters")) {
                mediaGalleryFilters = bundle.getString("mediaGalleryFilters")
            }
            bundle.getBoolean("join")
            isAdhoc = bundle.getBoolean("isAdhoc")
            if (bundle.containsKey("fromChat")) this.fromChat = bundle.getBoolean("fromChat")
            // The cached team is preferred. The temporary link project is used only when the cache
            // has no entry and the screen came from a link.
            project = MATeamsCache.getProject(projectId)
            if (project == null && isFromLink) {
                project = MATeamsCache.tempProject
            }
        } else {
            handleBack()
        }
    }

    /**
     * Called by subclasses after choosing a layout. With isContain set, it installs the menu
     * drawer, wires the list to this activity's onItemClick, chooses the initial tab, and builds
     * the drawer contents. Otherwise it sets a plain content view and locks the drawer closed,
     * which requires drawer_layout in that layout. Both paths then set up the compose button.
     */
    fun setProjectMenuDrawer(contentId: Int, isContain: Boolean = false) {
        if (isContain) {
            super.setMenuDrawer(contentId)
            this.menuList =
                this.findViewById<View>(R.id.nav_view)
                    .findViewById<View>(R.id.options_list_id) as ListView
            menuList!!.onItemClickListener = activityRef!!.get() as AdapterView.OnItemClickListener?
            if (Cache.tempprojectActionsList.size > 0 && project != null) {
                // The team's landing index is used only when it is set and the landing page is the
                // Pages or Wall constant. Otherwise the first action is used. For example,
                // landingPageIndex 2 with the Pages landing page gives the label of entry 2.
                // landingPage starts equal to this tab.
                selectedTab =
                    if (project!!.landingPageIndex != -1 && project!!.landingPage != null && (project!!
                        .landingPage == Constants.PROJECT_LANDING_PAGE_PAGES
                                || project!!.landingPage == Constants.PROJECT_LANDING_PAGE_WALL)
                    ) getString(
                        Cache.tempprojectActionsList[project!!.landingPageIndex] as Int
                    )
                    else getString(
                        Cache.tempprojectActionsList[0] as Int
                    )
                landingPage = selectedTab
            }
            // The team is resolved again if it was not ready, before the drawer is built.
            if (project == null) {
                readIntent()
            }
            setupHeaderView()
        } else {
            super.setContentView(contentId)
            val drawerLayout =
                findViewById<View>(R.id.drawer_layout) as DrawerLayout
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED)
        }
        updateComposeActions()
    }

    /**
     * Does nothing when the layout has no drawer_layout. Otherwise it closes the end-side drawer
     * if it is open. If it is closed, it opens the drawer and rebuilds its contents, so each
     * opening reflects the current team state.
     */
    fun toggleDrawerLayoutNew() {
        if (findViewById<View?>(R.id.drawer_layout) != null) {
            if ((findViewById<View>(R.id.drawer_layout) as DrawerLayout).isDrawerOpen(
                    GravityCompat.END
                )
            ) {
                (findViewById<View>(R.id.drawer_layout) as DrawerLayout)
                    .closeDrawer(GravityCompat.END)
            } else {
                (findViewById<View>(R.id.drawer_layout) as DrawerLayout)
                    .openDrawer(GravityCompat.END)
                if (project == null) {
                    readIntent()
                }
                setupHeaderView()
            }
        }
    }

    /**
     * Runs only when the layout has a compose button. The button's touches go to this activity's
     * onTouch, and its menu entries are refreshed.
     */
    open fun updateComposeActions() {
        val compose_btn: View? = findViewById(R.id.compose_btn)
        if (compose_btn != null) {
            compose_btn.visibility = View.VISIBLE
            compose_btn.setOnTouchListener(this.activityRef!!.get() as View.OnTouchListener?)

            updateUniversalComposeOptions()
        }
    }

    /**
     * Replaces list with the share actions from Utility.getAppsRelatedShareActions. An empty
     * result hides the compose button. When an AudioExoService player exists, the button's bottom
     * margin is set to 90dp, but only for RelativeLayout or LinearLayout params. This needs
     * compose_btn in the layout.
     */
    open fun updateUniversalComposeOptions() {
        val arr = Utility.getAppsRelatedShareActions(activityRef!!.get())
        this.list = ArrayList(Arrays.asList(*arr))
        if (this.list!!.isEmpty()) {
            val compose_btn: View? = findViewById(R.id.compose_btn)
            compose_btn!!.visibility = View.GONE
        } else if (AudioExoService.player != null) {
            val compose_btn: View? = findViewById(R.id.compose_btn)
            val layoutParams = compose_btn!!.layoutParams
            if (layoutParams is RelativeLayout.LayoutParams) {
                layoutParams.bottomMargin = UiUtility.dpToPx(activityRef!!.get(), 90f)
            } else if (layoutParams is LinearLayout.LayoutParams) {
                layoutParams.bottomMargin = UiUtility.dpToPx(activityRef!!.get(), 90f)
            }
        }
    }

    /**
     * Lets super handle the reply first and always dismisses the progress dialog tagged "3". For
     * unhandled type-126 errors, it posts the message to mHandler unless the message is blank, is
     * the group-info-unavailable text, or comes with code "1003". Other request types are handed
     * to super.cacheModified. Any error also dismisses the "DIALOG" progress. The response from
     * super is returned unchanged.
     */
    override fun cacheModified(transaction: MTransaction): MResponse {
        val response = transaction.mResponse.response
        val handledResponse = super.cacheModified(transaction)
        val requestItemType = transaction.requestType
        ProgressDialogHandler.dismiss(this.activityRef!!.get() as FragmentActivity?, "3")
        if (!handledResponse.isHandled) {
            if (handledResponse.isError) {
                ProgressDialogHandler.dismiss(this, "DIALOG")
                var msg: String? = handledResponse.errorString
                if ((handledResponse.code != null) && (handledResponse.code.trim { it <= ' ' }
                        .isNotEmpty()) && handledResponse.code.equals("1003", true)) {
                    msg = null
                }
                when (requestItemType) {
                    126 -> {
                        if (msg != null) {
                            if ((msg != "") && (msg.trim { it <= ' ' }.isNotEmpty())
                                && msg != applicationContext.getString(R.string.group_info_not_available)) {
                                mHandler.sendMessage(mHandler.obtainMessage(-1, 0, 0, msg))
                            }
                        }
                    }
                    else -> super.cacheModified(transaction)
                }
            } else {
                when (requestItemType) {
                    // A successful join shows the server message as a toast. If extraInfo contains
                    // "addedProject" and that project is public, the screen closes. A top-level
                    // screen sets result 1016 and Cache.isTeamJoin. A screen inside a
                    // ProjectDetailsView restarts the parent's intent.
                    126 -> {
                        val extraResponse =
                            transaction.extraInfo as HashMap<String, Any>
                        val mData = response["data"] as HashMap<String, Any>
                        if (activityRef!!.get() != null) {
                            if (mData["message"] != null) {
                                MAToast.makeText(
                                    this.activityRef!!.get(), mData["message"].toString(), Toast.LENGTH_SHORT
                                )
                            }
                        }

                        if (extraResponse["addedProject"] != null) {
                            val project = extraResponse["project"] as Project
                            if (!project.isPrivate) {
                                if (this.parent == null) {
                                    this.markActivityAsPerformed()
                                    this.setResult(1016)
                                    Cache.isTeamJoin = true
                                    this.finish()
                                } else {
                                    this.markActivityAsPerformed()
                                    this.finish()
                                    val intent = (this.parent as
                                            ProjectDetailsView)
                                        .getIntent()
                                    startActivity(intent)
                                }
                            }
                        }
                        // The server message replaces the empty pending marker set in onClick, and
                        // the join fragment is then reattached in the stored container. That call
                        // uses the project field, not the local project read from extraInfo.
                        Cache.jointReqTeamList[projectId] = mData["message"].toString()
                        attacheProjectJoinFragment(
                            joinFragmentId, project!!
                        )
                    }
                    else -> super.cacheModified(transaction)
                }
            }
        }
        return handledResponse
    }

    companion object
}
