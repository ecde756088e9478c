/*
 * Holds the app's in-memory team records (`Project` objects) in static fields, with `master` as
 * the id lookup and many category lists for projects, groups, departments and opportunities, split
 * into all, pinned, pinned-all and "my" variants. Incoming teams go through one of the
 * `addProject`/`addTeam` overloads. These merge into an existing `master` entry, or reuse a
 * matching conversation object from `MAConversationCache` so both caches share one instance,
 * before the category list is replaced or appended. Getters either filter `projects` by `teamType`
 * and feature flags, or sort the shared lists in place and concatenate pinned before unpinned.
 * Some methods write `projects` or `teamsList` to SQLite tables, one of them on a background
 * thread under `Cache.lock`.
 */
package com.ms.engage.Cache;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.storage.DBManager;
import com.ms.engage.storage.MATeamsTable;
import com.ms.engage.storage.ProjectsTable;
import com.ms.engage.ui.BaseActivity;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;
import java.util.regex.Pattern;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.model.MConversation;

public class MATeamsCache {
	public static final String TAG = "MATeamsCache";

	/**
	 * Main list of teams kept by `addProject(Project)`; most filtering getters scan this list, and
	 * `addProjects(list, context)` rebuilds it from members only.
	 */
	public static MModelVector projects = new MModelVector();

	/**
	 * Casts without a bounds or type check, so `position` must be a valid index into `projects`
	 * that holds a `Project`.
	 */
	public static Project getProjects(int position) {
		return (Project) projects.get(position);
	}
	/** Quick lookup set of all teams */
	public static Hashtable<String, Project> master = new Hashtable<>();

	/**
	 * Filled by `addTeam` and `addTeamsToCache` from server maps, pruned by
	 * `clearTeamsCacheServerData`, and written to `MATeamsTable` by `addTeamsToDB`.
	 */
	public static MModelVector teamsList = new MModelVector();
	/**
	 * Full per-category lists; the `addAll*` methods and `addProject(item, type)` fill them, using
	 * the type keys "projects", "groups", "opportunities" and "depts".
	 */
	public static MModelVector allProjects = new MModelVector();
	public static MModelVector allGroup = new MModelVector();
	public static MModelVector allOpportunity = new MModelVector();
	public static MModelVector allDepartment = new MModelVector();

	public static MModelVector searchListForShare = new MModelVector();

	/**
	 * Pinned teams the user belongs to; `addProjectNew` adds only members here, and the
	 * `getPinned*` and `getMySorted*` getters read these.
	 */
	public static MModelVector pinnedProjects = new MModelVector();
	public static MModelVector pinnedGroup = new MModelVector();
	public static MModelVector pinnedOpportunity = new MModelVector();
	public static MModelVector pinnedDepartment = new MModelVector();

	/**
	 * Pinned entries of the full category lists; `addProjectToPinned` prepends to one only when it
	 * already holds entries.
	 */
	public static MModelVector pinnedProjectsAll = new MModelVector();
	public static MModelVector pinnedGroupAll = new MModelVector();
	public static MModelVector pinnedOpportunityAll = new MModelVector();
	public static MModelVector pinnedDepartmentAll = new MModelVector();

	/**
	 * Unpinned member teams per category, shown after the pinned ones by the `getMySorted*`
	 * getters.
	 */
	public static MModelVector myProjects = new MModelVector();
	public static MModelVector myGroup = new MModelVector();
	public static MModelVector myOpportunity = new MModelVector();
	public static MModelVector myDepartment = new MModelVector();

	/**
	 * Read by `getProjectFromSearchList`; `clearCacheData` resets it.
	 */
	public static MModelVector searchProjectsList = new MModelVector();

	public static MModelVector allFilteredProjects = new MModelVector();

	public static MModelVector recentActiveTeam = new MModelVector();


	public static Project tempProject;

	/**
	 * Non-static inner class, so instances are built through `getInstance().new TimeComparator()`.
	 */
	public class TimeComparator implements Comparator<Project> {

		@Override
		public int compare(Project leftC, Project rightC) {

			// The times are compared as strings, not numbers, so the order matches numeric order
			// only when both strings have the same length.
			String l = ""+leftC.getTimeOfLastActivity();
			String r = ""+rightC.getTimeOfLastActivity();


			// Arguments are swapped so later values sort first: for left "164" and right "165",
			// "165".compareTo("164") is positive, so left goes after right.
			return r.toLowerCase().compareTo(l.toLowerCase());
		}
	}

	/**
	 * Orders only by the pinned flag and treats two teams with the same flag as equal, so a stable
	 * sort keeps their earlier order.
	 */
	public class TeamPinnedComparer implements Comparator<Project> {
		@Override
		public int compare(Project leftC, Project rightC) {

			boolean l = leftC.isPinned;
			boolean r = rightC.isPinned;
			// When only the right team is pinned the result is -1, so left comes first. Unpinned
			// teams therefore end up ahead of pinned ones, which is why the search code reverses
			// the list afterwards.
			if(r != l){
				return (r)? -1:1;
			}

			return 0;
		}
	}

	/**
	 * Orders case-insensitively by lowercasing both names; a null name throws
	 * `NullPointerException`, which the sort helpers catch and print.
	 */
	public class TeamNameComparer implements Comparator<Project> {

		@Override
		public int compare(Project leftC, Project rightC) {
			String l = leftC.name;
			String r = rightC.name;
			return l.toLowerCase().compareTo(r.toLowerCase());
		}
	}


	/**
	 * Lazily created singleton with no synchronization; the cached data itself is static, so the
	 * instance mainly serves to build the inner comparators and to call the instance methods.
	 */
	protected static MATeamsCache _instance = null;

	public static MATeamsCache getInstance() {
		if (_instance == null) {
			_instance = new MATeamsCache();
		}
		return _instance;
	}

	/**
	 * Runs each project through `addProject` first, so `master` and `projects` are updated, then
	 * fills `allProjects` with the incoming objects. When an id was already in `master`, the list
	 * gets the new object while `master` keeps the merged old one.
	 */
	public void addAllProject(final ArrayList<Project> object, boolean fromApi) {
		for (Project project : object) {
			addProject(project);
		}
		// With `fromApi` false the list is not cleared, so repeated calls append and can hold the
		// same team more than once.
		if (fromApi)
			allProjects.clear();
		allProjects.addAll(object);
	}

	/**
	 * Same flow as `addAllProject`, but for `allGroup`.
	 */
	public void addAllGroups(final ArrayList<Project> object, boolean fromApi) {
		for (Project project : object) {
			addProject(project);
		}
		if (fromApi)
			allGroup.clear();
		allGroup.addAll(object);
	}

	/**
	 * Same flow as `addAllProject`, but for `allDepartment`.
	 */
	public void addAllDepartment(final ArrayList<Project> object, boolean fromApi) {
		for (Project project : object) {
			addProject(project);
		}
		if (fromApi)
			allDepartment.clear();
		allDepartment.addAll(object);
	}

	/**
	 * Same flow for the full pinned lists; `fromApi` chooses between replacing and appending, here
	 * and in the three methods below.
	 */
	public void addProjectAllPinnedList(final ArrayList<Project> object, boolean fromApi) {
		for (Project project : object) {
			addProject(project);
		}
		if (fromApi)
			pinnedProjectsAll.clear();
		pinnedProjectsAll.addAll(object);
	}

	public void addGroupAllPinnedList(final ArrayList<Project> object, boolean fromApi) {
		for (Project project : object) {
			addProject(project);
		}
		if (fromApi)
			pinnedGroupAll.clear();
		pinnedGroupAll.addAll(object);
	}

	public void addOpportunityAllPinnedList(final ArrayList<Project> object, boolean fromApi) {
		for (Project project : object) {
			addProject(project);
		}
		if (fromApi)
			pinnedOpportunityAll.clear();
		pinnedOpportunityAll.addAll(object);
	}

	public void addDepartmentAllPinnedList(final ArrayList<Project> object, boolean fromApi) {
		for (Project project : object) {
			addProject(project);
		}
		if (fromApi)
			pinnedDepartmentAll.clear();
		pinnedDepartmentAll.addAll(object);
	}

	/**
	 * Unlike the pinned-all variants, this one and the three below it always replace the list
	 * after registering each project through `addProject`.
	 */
	public void addProjectPinnedList(final ArrayList<Project> object) {
		for (Project project : object) {
			addProject(project);
		}
		pinnedProjects.clear();
		pinnedProjects.addAll(object);

	}

	public void addGroupPinnedList(final ArrayList<Project> object) {
		for (Project project : object) {
			addProject(project);
		}
		pinnedGroup.clear();
		pinnedGroup.addAll(object);

	}

	public void addOpportunityPinnedList(final ArrayList<Project> object) {
		for (Project project : object) {
			addProject(project);
		}
		pinnedOpportunity.clear();
		pinnedOpportunity.addAll(object);

	}

	public void addDepartmentPinnedList(final ArrayList<Project> object) {
		for (Project project : object) {
			addProject(project);
		}
		pinnedDepartment.clear();
		pinnedDepartment.addAll(object);

	}

	/**
	 * The `addMy*` methods register every item through `addProject` and then replace the matching
	 * "my" list with the incoming objects.
	 */
	public void addMyProject(final ArrayList<Project> object) {
		for (Project project : object) {
			addProject(project);
		}
		myProjects.clear();
		myProjects.addAll(object);

	}

	public void addMyGroup(final ArrayList<Project> object) {
		for (Project project : object) {
			addProject(project);
		}
		myGroup.clear();
		myGroup.addAll(object);

	}

	public void addMyOpportunity(final ArrayList<Project> object) {
		for (Project project : object) {
			addProject(project);
		}
		myOpportunity.clear();
		myOpportunity.addAll(object);

	}

	public void addMyDepartment(final ArrayList<Project> object) {
		for (Project project : object) {
			addProject(project);
		}
		myDepartment.clear();
		myDepartment.addAll(object);

	}

	/**
	 * Linear scan that returns the first element whose id equals `id`, or null when none does; an
	 * element with a null id throws.
	 */
	public static Project getProject(Vector<Project> list, String id) {
		for (int i = 0; i < list.size(); i++) {
			if (list.get(i).id.equals(id)) {
				return list.get(i);
			}
		}
		return null;
	}

	/**
	 * Sorts the shared cache vector in place and returns that same vector, so callers see and can
	 * change cache state; the other three pinned getters behave the same way.
	 */
	public static Vector<Project> getPinnedProjects() {
		Collections.sort(pinnedProjects, getInstance().new TeamNameComparer());
		return pinnedProjects;
	}

	public static Vector<Project> getPinnedGroups() {
		Collections.sort(pinnedGroup, getInstance().new TeamNameComparer());
		return pinnedGroup;
	}

	public static Vector<Project> getPinnedOpportunities() {
		Collections.sort(pinnedOpportunity, getInstance().new TeamNameComparer());
		return pinnedOpportunity;
	}

	public static Vector<Project> getPinnedDepartments() {
		Collections.sort(pinnedDepartment, getInstance().new TeamNameComparer());
		return pinnedDepartment;
	}

	// get My teams which is a members

	public static Vector<Project> getMyGroups() {
		// Builds a new vector of archived-free member groups: `teamType` 2 excluding
		// opportunities.
		Vector<Project> myGroup = new Vector<>();
		for (int i = 0; i < projects.size(); i++) {
			Project team = (Project) projects.get(i);
			if (team.teamType == 2 && !team.isOpportunity && !team.isArchived) {
				if (team.isMyGroup) {
					myGroup.add(team);
				}
			}
		}
		return myGroup;
	}

	/**
	 * Selects member teams of `teamType` 1 that are not archived; unlike the group getter it does
	 * not exclude opportunities.
	 */
	public static Vector<Project> getMyProjects() {
		Vector<Project> project = new Vector<>();
		for (int i = 0; i < projects.size(); i++) {
			Project team = (Project) projects.get(i);
			if (team.teamType == 1 && !team.isArchived) {
				if (team.isMyGroup) {
					project.add(team);
				}

			}
		}
		return project;
	}

	/**
	 * Selects by the opportunity flag alone, whatever the `teamType`.
	 */
	public static Vector<Project> getMyOpportunities() {
		Vector<Project> opportunity = new Vector<>();
		for (int i = 0; i < projects.size(); i++) {
			Project team = (Project) projects.get(i);
			if (team.isOpportunity && !team.isArchived) {
				if (team.isMyGroup) {
					opportunity.add(team);
				}
			}
		}
		return opportunity;
	}

	/**
	 * Selects member teams of `teamType` 3 that are not archived.
	 */
	public static Vector<Project> getMyDepartments() {
		Vector<Project> department = new Vector<>();
		for (int i = 0; i < projects.size(); i++) {
			Project team = (Project) projects.get(i);
			if (team.teamType == 3 && !team.isArchived) {
				if (team.isMyGroup) {
					department.add(team);
				}
			}
		}
		return department;
	}




	/**
	 * Uses the same base filter as `getAllTeams` (not `teamType` 4, not archived, not
	 * opportunity), plus posting enabled; membership is not checked.
	 */
	public static Vector<Project> getAllPostTeams() {
		Vector<Project> projectList = new Vector<>();

		for (int i = 0; i < projects.size(); i++) {
			Project team = (Project) projects.get(i);
			if (team.teamType != 4 && !team.isArchived && !team.isOpportunity) {
				if (team.isPostEnabled)
					projectList.add(team);
			}
		}
		return projectList;
	}

	/**
	 * Returns a new vector, so callers may change it without touching `projects`.
	 */
	public static Vector<Project> getAllTeams() {
		Vector<Project> projectList = new Vector<>();

		for (int i = 0; i < projects.size(); i++) {
			Project team = (Project) projects.get(i);
			if (team.teamType != 4 && !team.isArchived && !team.isOpportunity) {
				projectList.add(team);
			}
		}
		return projectList;
	}

	/**
	 * Returns the live cache list; `clearCacheData` replaces the field, so a reference taken
	 * before a reset keeps the old data.
	 */
	public static Vector<Project> getAllProjects() {
		return allProjects;
	}

	// get All groups public and private groups
	public static Vector<Project> getAllGroups() {
		return allGroup;
	}

	// get All opportunity public and private opportunities
	public static Vector<Project> getAllOpportunities() {
		return allOpportunity;
	}

	// get All dept public and private depts
	public static Vector<Project> getAllDepartments() {
		return allDepartment;
	}

	/**
	 * Adds to the post-team filter the checks that mentions are enabled and the team is not
	 * secret.
	 */
	public static Vector<Project> getAllPostCCTeams() {
		Vector<Project> projectList = new Vector<>();

		for (int i = 0; i < projects.size(); i++) {
			Project team = (Project) projects.get(i);
			if (team.teamType != 4 && !team.isArchived && !team.isOpportunity) {
				if (team.isPostEnabled && team.isMentionEnabled && !team.isSecret)
					projectList.add(team);
			}
		}
		return projectList;
	}

	/**
	 * Has no `teamType` filter; a private team is included only when the user is a member.
	 */
	public static Vector<Project> getAllMentionProjects() {
		Vector<Project> projectList = new Vector<>();

		for (int i = 0; i < projects.size(); i++) {
			Project team = (Project) projects.get(i);
			if (team.isMentionEnabled && !team.isArchived && !team.isSecret && (team.isMyGroup || !team.isPrivate))
				projectList.add(team);
		}
		return projectList;
	}

	/**
	 * Only `teamType` 1 teams with tasks enabled qualify.
	 */
	public static Vector<Project> getAllTaskProjects() {
		Vector<Project> projectList = new Vector<>();

		for (int i = 0; i < projects.size(); i++) {
			Project team = (Project) projects.get(i);
			if (team.teamType == 1 && team.isTaskEnabled && !team.isArchived) {
				projectList.add(team);
			}
		}
		return projectList;
	}

	/**
	 * Any `teamType`, opportunities included, qualifies when the calendar is enabled and the team
	 * is not archived; the idea getter below works the same way.
	 */
	public static Vector<Project> getAllCalendarTeams() {

		Vector<Project> projectList = new Vector<>();
		for (int i = 0; i < projects.size(); i++) {
			Project team = (Project) projects.get(i);
			if (team.isCalendarEnabled && !team.isArchived) {
				projectList.add(team);
			}
		}
		return projectList;
	}

	public static Vector<Project> getAllIdeaProjects() {
		Vector<Project> projectList = new Vector<>();

		for (int i = 0; i < projects.size(); i++) {
			Project team = (Project) projects.get(i);
			if (team.isIdeaEnabled && !team.isArchived) {
				projectList.add(team);
			}
		}
		return projectList;
	}

	/**
	 * Filters the vector passed in rather than `projects`; every element must be a `Project`, or
	 * the cast throws.
	 */
	public static MModelVector getAllChatProjects(MModelVector myDept) {

		MModelVector projectList = new MModelVector();
		for (int i = 0; i < myDept.size(); i++) {
			Project team = (Project) myDept.get(i);
			if (team.teamType != 4 && team.isChatEnabled && !team.isArchived) {
				projectList.add(team);
			}
		}
		return projectList;
	}

	/**
	 * Uses the same base filter as `getAllTeams`, restricted to teams with the wiki enabled.
	 */
	public static Vector<Project> getAllWikiTeams() {
		Vector<Project> projectList = new Vector<>();
		for (int i = 0; i < projects.size(); i++) {
			Project team = (Project) projects.get(i);
			if (team.teamType != 4 && !team.isArchived && !team.isOpportunity) {
				if (team.isWikiEnabled) {
					projectList.add(team);
				}
			}
		}
		return projectList;
	}

	/**
	 * Sorts the caller's list in place by name, then registers each item with its category type.
	 * `projects` is not touched, and `context` is not used.
	 */
	@SuppressWarnings("unchecked")
	public void addProjects(ArrayList<Project> projects, final Context context, String type) {
		Collections.sort(projects, getInstance().new TeamNameComparer());

		final int _size_projects = projects.size();
		for (int i = 0; i < _size_projects; i++) {
			addProject(projects.get(i), type);
		}
	}

	/**
	 * Rebuilds `projects` from the member teams in `projects` (non-members stay in `master` only),
	 * then writes the result to the projects table on a background thread.
	 */
	public void addProjects(ArrayList<Project> projects, final Context context) {
		Collections.sort(projects, getInstance().new TeamNameComparer());
		// Cleared before re-adding, so teams that are not in the new list drop out of `projects`
		// but keep their `master` entries.
		MATeamsCache.projects.clear();
		int len = projects.size();
		for (int i = 0; i < len; i++) {
			Project temp = projects.get(i);
			if (temp.isMyGroup) {
				addProject(temp);
			}
		}

		// Sorted again because `addProject` may append the existing `master` instance rather than
		// the list item.
		Collections.sort(MATeamsCache.projects, getInstance().new TeamNameComparer());
		// The thread reads `MATeamsCache.projects` when it runs, so anything added or removed
		// before then is what gets written.
		Thread thread = new Thread() {
			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_BACKGROUND);
				// Holds `Cache.lock` while writing, so this write cannot overlap other code that
				// takes the same lock.
				synchronized (Cache.lock) {
					SQLiteDatabase sqLiteDatabase = null;
					try {
						sqLiteDatabase = new DBManager(context).getWritableDatabase();
						// Deletes every row and then adds one row per cached team. An exception
						// partway through is only printed, and leaves just the rows written before
						// it.
						ProjectsTable.deleteProjects(sqLiteDatabase);
						int len = MATeamsCache.projects.size();
						for (int pos = 0; pos < len; pos++) {
							ProjectsTable.addRecord(sqLiteDatabase, (Project) MATeamsCache.projects.get(pos));
						}
					} catch (Exception e) {
						e.printStackTrace();
					} finally {
						if (sqLiteDatabase != null) {
							sqLiteDatabase.close();
						}
					}
				}
			}
		};
		thread.start();
	}

	/**
	 * On an id already in `master`, merges into the stored object and overwrites its name;
	 * otherwise stores the item, or the matching conversation object, in `master`. The item is
	 * then added to the category list named by `type`.
	 */
	public static void addProject(Project item, String type) {
		String id = item.id;
		// In this branch the local `item` still refers to the incoming object, so the category
		// list below receives it rather than the merged `master` entry.
		if (master.containsKey(id)) {
			Project oc = master.get(id);
			oc.merge(item);
			oc.name = item.name;
			oc.isGroup = true;
		} else {
			// When the conversation cache already knows this id, the incoming data is merged there
			// first. For a non-single-user conversation, that conversation object is stored as the
			// team, so both caches share one instance.
			if (MAConversationCache.getInstance().master.containsKey(id)) {
				MAConversationCache.getInstance().master.get(item.id).merge(item);
				if (MAConversationCache.getInstance().master.get(item.id) instanceof SingleUserConversation) {
					SingleUserConversation singleUserConversation = (SingleUserConversation) MAConversationCache.getInstance().master.get(item.id);
					Log.d("MATeamsCache", "addProject() singleUser Conversation id: " + singleUserConversation.id + ", conversation name: " + singleUserConversation.name);
				} else {
					item = (Project) MAConversationCache.getInstance().master.get(item.id);
					Log.d("MATeamsCache", "addProject() Project Conversation id: " + item.id + ", conversation name: " + item.name);
				}
			}
			master.put(item.id, item);
		}
		// Null or empty `type` updates `master` only; unknown type strings fall through every
		// branch below with the same effect.
		if (type == null || type.isEmpty()) {
			return;
		}

		// Type keys match case-insensitively: "GROUPS" and "groups" both select `allGroup`. The
		// `contains` check skips items the list already reports as present.
		if (type.equalsIgnoreCase("groups")) {
			if (!allGroup.contains(item)) {
				allGroup.add(item);
			}
		} else if (type.equalsIgnoreCase("depts")) {
			if (!allDepartment.contains(item)) {
				allDepartment.add(item);
			}
		} else if (type.equalsIgnoreCase("projects")) {
			if (!allProjects.contains(item)) {
				allProjects.add(item);
			}
		} else if (type.equalsIgnoreCase("opportunities")) {
			if (!allOpportunity.contains(item)) {
				allOpportunity.add(item);
			}
		}
	}

	/**
	 * After registering the item, places it in at most one pinned or "my" list, chosen by the
	 * first matching branch. A `teamType` 1 opportunity lands in the project lists, since that
	 * branch is tested before the opportunity branch. Non-members and archived teams are not
	 * listed, and nothing checks for duplicates.
	 */
	public void addProjectNew(final Project item) {
		addProject(item);

		if (item.teamType == 2 && !item.isOpportunity && !item.isArchived) {// Group
			if (item.isPinned) {
				if (item.isMyGroup) {
					pinnedGroup.add(item);
				}
			} else {
				if (item.isMyGroup) {
					myGroup.add(item);
				}
			}
		} else if (item.teamType == 1 && !item.isArchived) {// Project
			if (item.isPinned) {
				if (item.isMyGroup) {
					pinnedProjects.add(item);
				}
			} else {
				if (item.isMyGroup) {
					myProjects.add(item);
				}
			}
		} else if (item.teamType == 3 && !item.isArchived) {// Department
			if (item.isPinned) {
				if (item.isMyGroup) {
					pinnedDepartment.add(item);
				}
			} else {
				if (item.isMyGroup) {
					myDepartment.add(item);
				}
			}
		} else if (item.isOpportunity && !item.isArchived) {// Opportunity
			// Reached only for opportunities whose `teamType` is not 1 or 3, and for `teamType` 2
			// opportunities, which the group branch excludes.
			if (item.isPinned) {
				if (item.isMyGroup) {
					pinnedOpportunity.add(item);
				}
			} else {
				if (item.isMyGroup) {
					myOpportunity.add(item);
				}
			}
		}
	}

	/**
	 * Keeps `master` and `projects` in step. A known id merges into the stored object and makes
	 * sure that object is in `projects`; a new id is appended to `projects` and stored in
	 * `master`.
	 */
	public static void addProject(Project item) {
		String id = item.id;
		// Name and `isGroup` are set after `merge`, so they always take the incoming value or
		// `true`, whatever `merge` does.
		if (master.containsKey(id)) {
			Project oc = master.get(id);
			oc.merge(item);
			oc.name = item.name;
			oc.isGroup = true;
			if (!projects.contains(oc)) {
				projects.add(oc);
			}
		} else {
			// Reuses the conversation instance only when it is a `Project`; for a
			// `SingleUserConversation` the data is merged there, but the incoming item is what
			// gets stored.
			if (MAConversationCache.master.containsKey(id)) {
				MAConversationCache.master.get(item.id).merge(item);
				if (MAConversationCache.master.get(item.id) instanceof SingleUserConversation) {
					SingleUserConversation singleUserConversation = (SingleUserConversation) MAConversationCache
							.master.get(item.id);
					Log.d("MATeamsCache", "addProject() singleUser Conversation id: " + singleUserConversation.id
							+ ", conversation name: " + singleUserConversation.name);
				} else {
					MConversation conversation = MAConversationCache.master.get(item.id);
					if (conversation instanceof Project) {
						item = (Project) conversation;
					}
					Log.d("MATeamsCache", "addProject() Project Conversation id: " + item.id + ", conversation name: " + item.name);
				}
			}
			// No `contains` check on this path, so the same id arriving while absent from `master`
			// but already in `projects` is appended again.
			projects.add(item);
			master.put(item.id, item);
		}
	}

	/**
	 * The id must already be in `master`, or reading its entry throws. The entry stays in `master`
	 * with `isMyGroup` cleared, and the opportunity and full lists are left as they are.
	 */
	public static void removeProject(String id) {
		if (projects != null) {
			master.get(id).isMyGroup = false;
			teamsList.remove(id);
			projects.remove(id);
			myDepartment.remove(id);
			myGroup.remove(id);
			myProjects.remove(id);
			pinnedGroup.remove(id);
			pinnedDepartment.remove(id);
			pinnedProjects.remove(id);
		}
	}

	public static void removeProjectFromMaster(String id) {
		master.remove(id);
	}

	public static void removeTeam(String id) {
		teamsList.remove(id);
	}

	/**
	 * Same merge-or-adopt flow as `addProject(Project)`, but it targets `teamsList` and also
	 * copies the profile image URL onto an existing entry.
	 */
	public static void addTeam(Project item) {
		String id = item.id;
		if (master.containsKey(id)) {
			Project oc = master.get(id);
			Project tm = item;
			oc.merge(tm);
			oc.name = item.name;
			oc.profileImageUrl = item.profileImageUrl;
			oc.isGroup = true;
			if (!teamsList.contains(oc)) {
				teamsList.add(oc);
			}
		} else {
			// Adopts the conversation object only when it is a `Project`, so the conversation and
			// team caches then share one instance.
			if (MAConversationCache.getInstance().master.containsKey(item.id)) {
				MAConversationCache.getInstance().master.get(item.id).merge(item);
				if (MAConversationCache.getInstance().master.get(item.id) instanceof Project) {
					item = (Project) MAConversationCache.getInstance().master.get(item.id);
				}
			}
			if (!teamsList.contains(item)) {
				teamsList.add(item);
			}

			master.put(item.id, item);
		}

	}

	/**
	 * Ignores null ids. Removes the team from `teamsList`, `projects` and the lists cleared by
	 * `removeFromAllLists`, but leaves its `master` entry.
	 */
	public static void removeProjectFromList(String id) {
		if (id == null)
			return;

		teamsList.remove(id);
		projects.remove(id);
		removeFromAllLists(id);
	}

	/**
	 * Each element of `items` must be a `HashMap` with an "id" key. Every `teamsList` entry whose
	 * id is not among those ids is passed to `Utility.deleteConv`, using the push service's
	 * application context.
	 */
	public static void clearTeamsCacheServerData(ArrayList items) {
		int serverTeamCount = items.size();
		// An empty server list means no team survives, so every cached team is passed to
		// `deleteConv`.
		if (serverTeamCount == 0) {
			for (int teamListIndex = 0; teamListIndex < teamsList.size(); teamListIndex++) {
				MConversation listTemp = (MConversation) teamsList.get(teamListIndex);
				Utility.deleteConv(PushService.getPushService().getApplicationContext(), listTemp.id);
			}
		} else {
			for (int teamListIndex = 0; teamListIndex < teamsList.size(); teamListIndex++) {
				MConversation listTemp = (MConversation) teamsList.get(teamListIndex);
				boolean exists = false;
				for (int serverTeamIndex = 0; serverTeamIndex < serverTeamCount; serverTeamIndex++) {
					// Ids are compared as text, so an `Integer` 42 from the map matches a cached
					// id "42". The nested loops cost one pass over `items` for each cached team.
					String id = "" + ((HashMap) items.get(serverTeamIndex)).get("id");
					if (listTemp.id.equals(id)) {
						exists = true;
						break;
					}
				}
				if (!exists && listTemp != null) {
					Utility.deleteConv(PushService.getPushService().getApplicationContext(), listTemp.id);
				}
			}
		}
	}

	/**
	 * Replaces any existing entry outright, with no merge, and does not touch any list.
	 */
	public static void addTeamToMaster(Project item) {
		Log.d("MATeamsCache", "addTeamToMaster() :: BEGIN ");
		master.put(item.id, item);

		Log.d("MATeamsCache", "addTeamToMaster() :: END ");
	}

	/**
	 * Writes one record on the calling thread with a context from `BaseActivity`, without taking
	 * `Cache.lock`; errors are printed and not rethrown.
	 */
	public static void addTeamToDB(Project mTeam) {
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteDatabase = new DBManager((Context) BaseActivity.baseIntsance.get()).getWritableDatabase();
			MATeamsTable.addRecord(sqLiteDatabase, mTeam);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (sqLiteDatabase != null) {
				sqLiteDatabase.close();
			}
		}
	}

	/**
	 * First prunes cached teams the server no longer lists, then builds a `Project` from each map
	 * and merges it through `addTeam`. Because values are joined with "", a missing key becomes
	 * the text "null" rather than null.
	 */
	public static void addTeamsToCache(ArrayList items) {
		clearTeamsCacheServerData(items);
		int len = items.size();
		for (int i = 0; i < len; i++) {
			// The "id" value is cast to `Integer`, so any other type throws here; an absent id
			// gives "null", which the check further down filters out.
			String id = "" + (Integer) ((HashMap) items.get(i)).get("id");
			String photo = "" + ((HashMap) items.get(i)).get("photo");
			String name = "" + ((HashMap) items.get(i)).get("name");
			String creatorId = "" + ((HashMap) items.get(i)).get("creator_id");
			boolean hasDefaultPhoto = ("" + ((HashMap) items.get(i)).get("has_default_photo")).equalsIgnoreCase("true");
			String conversationSubType = "" + ((HashMap) items.get(i)).get("conv_sub_type");
			String isMute = "" + ((HashMap) items.get(i)).get("is_muted");
			String muteEndTime = "0";
			if (((HashMap) items.get(i)).containsKey("mute_end_time")) {
				muteEndTime = "" + ((HashMap) items.get(i)).get("mute_end_time");
			}
			// Seconds-based timestamps are converted to milliseconds
			if (muteEndTime.trim().length() != 0) {
				// For example, "1700000000" becomes "1700000000000"; values of any other length,
				// including the default "0", are kept as they are.
				if (muteEndTime.trim().length() == 10) {
					muteEndTime = muteEndTime + "000";
				}
			}

			String isDefault = "false";
			if (((HashMap) items.get(i)).containsKey("is_default")) {
				isDefault = "" + ((HashMap) items.get(i)).get("is_default");
			}

			String allowMembersToInvite = "false";
			if (((HashMap) items.get(i)).containsKey("allow_members_to_invite")) {
				allowMembersToInvite = "" + ((HashMap) items.get(i)).get("allow_members_to_invite");
			}

			// Maps without a usable id are skipped.
			if (id.length() != 0 && !id.equalsIgnoreCase("null")) {
				Project item = new Project(id, name);
				item.isGroup = true;
				item.profileImageUrl = Utility.convertToHDImage(photo);
				item.creatorID = creatorId;
				item.hasDefaultPhoto = hasDefaultPhoto;
				item.convSubType = conversationSubType;
				item.bgColor = UiUtility.getNextColor();
				item.isMute = isMute.equalsIgnoreCase("true");
				item.muteEndTime = muteEndTime;

				// `photo` is never null, because it is built by concatenation; a missing photo is
				// the text "null", which still passes this check.
				if (photo != null && photo.length() > 0) {
					item.hasDefaultPhoto = Utility.isDefaultPhoto(photo);
				}

				item.isDefaultTeam = isDefault.equalsIgnoreCase("true");
				item.canInviteMembers = allowMembersToInvite.equalsIgnoreCase("true");

				// Carries over unread state, color and member count from the cached entry, so a
				// refresh does not reset them or give the team a new color from `getNextColor`.
				if (master.containsKey(item.id)) {
					item.isUnread = master.get(item.id).isUnread;
					item.bgColor = master.get(item.id).bgColor;
					item.memberTotalCount = master.get(item.id).memberTotalCount;
				}
				addTeam(item);
			}
		}
	}

	/**
	 * Resets the cache at sign-out level. Most fields get new vectors, so references handed out
	 * earlier keep the old data. The my-pinned lists and `allFilteredProjects` are cleared in
	 * place instead, so holders of those see them emptied.
	 */
	public static void clearCacheData() {
		getInstance();
		// Assigning new containers, instead of clearing, leaves any vector a caller is still
		// iterating untouched.
		master = new Hashtable<>();
		teamsList = new MModelVector();
		projects = new MModelVector();
		allProjects =  new MModelVector();
		allGroup =  new MModelVector();
		allOpportunity =  new MModelVector();
		allDepartment =  new MModelVector();
		searchListForShare = new MModelVector();

		pinnedOpportunity.clear();
		pinnedDepartment.clear();
		pinnedProjects.clear();
		pinnedGroup.clear();

		recentActiveTeam =  new MModelVector();

		allFilteredProjects.clear();

		pinnedProjectsAll = new MModelVector();
		pinnedGroupAll = new MModelVector();
		pinnedOpportunityAll = new MModelVector();
		pinnedDepartmentAll = new MModelVector();

		myProjects = new MModelVector();
		myGroup = new MModelVector();
		myOpportunity = new MModelVector();
		myDepartment = new MModelVector();
		searchProjectsList = new MModelVector();

	}

	/**
	 * Replaces the whole teams table with the current `teamsList` on the calling thread, with no
	 * lock.
	 */
	public static void addTeamsToDB() {
		Log.d("MATeamsCache", "addTeamsToDB() : BEGIN");
		SQLiteDatabase sqLiteDatabase = null;
		try {
			sqLiteDatabase = new DBManager((Context) BaseActivity.baseIntsance.get()).getWritableDatabase();
			// Every row is deleted before writing, so an exception during the loop leaves only the
			// rows written up to that point.
			MATeamsTable.deleteRecord(sqLiteDatabase);
			int size = teamsList.size();
			for (int teamListIndex = 0; teamListIndex < size; teamListIndex++) {
				MATeamsTable.addRecord(sqLiteDatabase, (Project) teamsList.get(teamListIndex));
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (sqLiteDatabase != null) {
				sqLiteDatabase.close();
			}
		}
		Log.d("MATeamsCache", "addTeamsToDB() : END");
	}

	/**
	 * Routes by `teamType` 3, 2 and 1; any other value, including opportunities, goes to the
	 * opportunity lists. The team moves from the full and "my" lists into the pinned ones, and
	 * nothing checks whether it is already pinned.
	 */
	public static void addProjectToPinned(Project item) {
		if (item.teamType == 3) {
			pinnedDepartment.add(item);
			// The full pinned list is added to only when it already holds entries, and the team
			// goes to the front.
			if (!pinnedDepartmentAll.isEmpty())
				pinnedDepartmentAll.add(0, item);
			allDepartment.removeElement(item);
			myDepartment.removeElement(item);
		} else if (item.teamType == 2) {
			pinnedGroup.add(item);
			if (!pinnedGroupAll.isEmpty())
				pinnedGroupAll.add(0, item);
			allGroup.removeElement(item);
			myGroup.removeElement(item);
		} else if (item.teamType == 1) {
			pinnedProjects.add(item);
			if (!pinnedProjectsAll.isEmpty())
				pinnedProjectsAll.add(0, item);
			allProjects.removeElement(item);
			myProjects.removeElement(item);
		} else {
			pinnedOpportunity.add(item);
			if (!pinnedOpportunityAll.isEmpty())
				pinnedOpportunityAll.add(0, item);
			allOpportunity.removeElement(item);
			myOpportunity.removeElement(item);
		}
	}

	/**
	 * Matches by id rather than by object, and removes only the first match.
	 */
	private static void removeTeamFromVector(Project team, MModelVector pinnedVector) {
		for (int i = 0; i < pinnedVector.size(); i++) {
			Project object = (Project) pinnedVector.get(i);
			if (object.id.equals(team.id)) {
				pinnedVector.remove(i);
				break;
			}
		}
	}

	/**
	 * Reverses `addProjectToPinned`. The my-pinned list is matched by id, while the full pinned
	 * list is removed by object equality. The team is appended back to the full list only when
	 * that list is non-empty, and to the "my" list only when the user is a member.
	 */
	public static void removeProjectFromPinned(Project item) {
		if (item.teamType == 3) {
			removeTeamFromVector(item, pinnedDepartment);
			pinnedDepartmentAll.removeElement(item);
			// Appending puts the team at the end; the sorted getters restore activity order when
			// the list is next read.
			if (!allDepartment.isEmpty())
				allDepartment.add(item);
			if (item.isMyGroup)
				myDepartment.add(item);
		} else if (item.teamType == 2) {
			removeTeamFromVector(item, pinnedGroup);
			pinnedGroupAll.removeElement(item);
			if (!allGroup.isEmpty())
				allGroup.add(item);
			if (item.isMyGroup)
				myGroup.add(item);
		} else if (item.teamType == 1) {
			removeTeamFromVector(item, pinnedProjects);
			pinnedProjectsAll.removeElement(item);
			if (!allProjects.isEmpty())
				allProjects.add(item);
			if (item.isMyGroup)
				myProjects.add(item);
		} else {
			removeTeamFromVector(item, pinnedOpportunity);
			pinnedOpportunityAll.removeElement(item);
			if (!allOpportunity.isEmpty())
				allOpportunity.add(item);
			if (item.isMyGroup)
				myOpportunity.add(item);
		}
	}

	/**
	 * Sorts `teamsList` in place; an exception, such as one from a null name, is printed and not
	 * thrown.
	 */
	public static void sortTeamsByName() {
		try {
			Collections.sort(teamsList, getInstance().new TeamNameComparer());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Sorts by last activity, most recent first
	public static void sortTeamsByUpdateAt(Vector<Project> list) {
		// Sorts the caller's vector in place by last activity.
		try {
			Collections.sort(list, getInstance().new TimeComparator());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	// Sorts by last activity, most recent first
	public static void sortTeamsByUpdateAt(ArrayList<Project> list) {
		try {
			Collections.sort(list, getInstance().new TimeComparator());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Collects matching teams into `searchList`, which is appended to and never cleared, then
	 * sorts the whole list, including entries it held before. Each item first refreshes its
	 * `master` entry.
	 */
	public static void addProjectsToSearchList(ArrayList<Project> list, Vector<Project> searchList, boolean showEnabled, String filter) {
		int size = list.size();
		for (int listIndex = 0; listIndex < size; listIndex++) {
			Project teamListItem = list.get(listIndex);
			String teamId = teamListItem.id;
			Project masterTeam = master.get(teamId);
			if (masterTeam != null) {
				masterTeam.merge(teamListItem);
			}
			// `canPost` is read as-is; the value 2 is what admits a team when `showEnabled` is
			// set.
			int danglingTeamIndex = teamListItem.canPost;
			if (danglingTeamIndex == 0) {
				danglingTeamIndex = 0;
			}
			// If the team is in `projects`, that instance is used. With `showEnabled` false, every
			// item is included; with it true, only items whose `canPost` is 2 are included,
			// whether or not they are in `projects`.
			Project projectListItem = (Project)projects.getElement(teamId);
			if (projectListItem == null) {
				if (!showEnabled || danglingTeamIndex == 2) {
					projectListItem = teamListItem;
				}
			} else if (showEnabled && danglingTeamIndex != 2) {
				projectListItem = null;
			}

			if (projectListItem != null) {
				projectListItem.isIdeaEnabled = teamListItem.isIdeaEnabled;

				// The match runs against the team's `toString` text.
				String projectText = projectListItem.toString();
				// Case-insensitive substring test: filter "Dev" matches text "my devs". The
				// pattern does not use DOTALL, so text containing a line break never matches. A
				// null filter throws.
				if (projectText.toLowerCase().matches("(.*)" + Pattern.quote(filter.toLowerCase()) + "(.*)")) {
					searchList.add(projectListItem);
				}
			}
		}

		// The ordering depends on the server version check. Otherwise the list is sorted by name;
		// for that version the pinned sort is reversed, so pinned teams come first, but the
		// unpinned teams end up in reverse order.
		if (!Utility.isServerVersion13_1((Context)BaseActivity.getBaseInstance().get())) {
			sortSearchTeamsByName(searchList);
		} else {
			try {
				Collections.sort(searchList, getInstance().new TeamPinnedComparer());
				Collections.reverse(searchList);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Appends to the vector passed in; the parameter shadows the static `teamsList`, so the cache
	 * field is not changed. A null or empty module copies every entry, nulls included, without the
	 * filters below.
	 */
	public static void filterProjectByModule(ArrayList<Project> postTeamsListInner, MModelVector teamsList, String module) {

		if (module == null || module.isEmpty()) {
			teamsList.addAll(postTeamsListInner);
			return;
		}

		for (final Project temp : postTeamsListInner) {
			if(temp != null) {
				// Ad hoc groups and private teams the user has not joined are excluded for every
				// named module.
				if (Utility.isAdhocGroup(temp) || (!temp.isMyGroup && temp.isPrivate)) {
					continue;
				}
				 final BaseActivity context = BaseActivity.getBaseInstance().get();

				 // Module names are compared with localized resource strings, so `module` must
				 // come from the same resources and locale.
				 if (module.equals(context.getString(R.string.str_write_a_post))) {
					if (temp.isPostEnabled) {
						teamsList.add(temp);
					}
				} else if (module.equals(context.getString(R.string.post_an_idea)) || module.equals(context.getString(R.string.start_an_idea_compaign))) {
					if (temp.isIdeaEnabled &&  (temp.isMyGroup || !temp.isPrivate)) {
						teamsList.add(temp);
					}
				} else if (module.equals(context.getString(R.string.share_an_update)) || module.equals(context.getString(R.string.str_create_a_poll))
						|| module.equals(context.getString(R.string.str_ask_a_question))) {
					if (temp.isWallEnabled) {
						teamsList.add(temp);
					}
				} else if (module.equals(context.getString(R.string.create_a_wiki))) {
					if (temp.isWikiEnabled) {
						teamsList.add(temp);
					}
				} else if (module.equals(context.getString(R.string.str_give_an_award))) {
					if (!temp.isSecret) {
						teamsList.add(temp);
					}
				} else {
					// A module matching none of the known strings admits every team that passed
					// the earlier exclusions.
					teamsList.add(temp);
				}
			}
		}
	}

	/**
	 * Sorts in place by name; any exception is printed and the method returns normally.
	 */
	public static void sortSearchTeamsByName(Vector<Project> sortList) {
		try {
			Collections.sort(sortList, getInstance().new TeamNameComparer());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns null when the search list is null or empty; otherwise the result comes from the
	 * vector's `getElement` lookup by id.
	 */
	public static Project getProjectFromSearchList(String id) {
		if (searchProjectsList != null && searchProjectsList.size() > 0) {
			return (Project) searchProjectsList.getElement(id);
		}
		return null;
	}

	/**
	 * Linear scan over `master` values in hashtable order, so when two teams share a folder id,
	 * which one is returned is not fixed. Empty or null ids return null.
	 */
	public static Project getProjectByFolderId(String folderId) {
		if (folderId == null || folderId.length() == 0)
			return null;

		for (Project conversation : master.values()) {
			if (conversation != null && conversation.folderID != null) {
				if (conversation.folderID.equals(folderId)) {
					return conversation;
				}
			}
		}
		return null;
	}

	/**
	 * The null guard is needed because `Hashtable.get(null)` throws.
	 */
	public static Project getProject(String id) {
		if (id == null)
			return null;
		// Returns the shared cached instance, or null if the id is unknown.
		return master.get(id);
	}

	public static Project getTeam(String id) {
		if (id == null)
			return null;
		return master.get(id);
	}

	/**
	 * Like `getProject(list, id)`, but skips null elements and null ids instead of throwing.
	 */
	public static Project getTeamFromList(Vector<Project> list, String id) {
		for (int i = 0; i < list.size(); i++) {
			Project tempTeam = list.get(i);
			if (tempTeam != null)
				if (tempTeam.id != null)
					if (tempTeam.id.equals(id))
						return tempTeam;
		}
		return null;
	}

	/**
	 * Sorts both shared lists in place by last activity, then returns a new vector with the pinned
	 * ones first; the group and project variants below do the same.
	 */
	public static Vector<Project> getAllDeptWithPinned() {
		Vector<Project> deptList = new MModelVector();
		sortTeamsByUpdateAt(pinnedDepartmentAll);
		sortTeamsByUpdateAt(allDepartment);
		deptList.addAll(0, pinnedDepartmentAll);
		deptList.addAll(allDepartment);
		return deptList;
	}

	public static Vector<Project> getAllGroupsWithPinned() {
		Vector<Project> groupList = new MModelVector();
		sortTeamsByUpdateAt(pinnedGroupAll);
		sortTeamsByUpdateAt(allGroup);
		groupList.addAll(0, pinnedGroupAll);
		groupList.addAll(allGroup);
		return groupList;
	}

	public static Vector<Project> getAllProjectsWithPinned() {
		Vector<Project> projectList = new MModelVector();
		sortTeamsByUpdateAt(pinnedProjectsAll);
		sortTeamsByUpdateAt(allProjects);
		projectList.addAll(0, pinnedProjectsAll);
		projectList.addAll(allProjects);
		return projectList;
	}

	/**
	 * Joins the full department, group and project lists, leaving out opportunities, then removes
	 * secret teams. Duplicates across the lists are kept.
	 */
	public static Vector<Project> getAllTeamsInCache() {
		Vector<Project> allTeams = new Vector<>();
		allTeams.addAll(getAllDepartments());
		allTeams.addAll(getAllGroups());
		allTeams.addAll(getAllProjects());

		// Falls back to `projects` only when all three full lists are empty.
		if (allTeams.size() == 0) {
			allTeams.addAll(projects);
		}

		Vector<Project> _allTeams = new Vector<>();
		for (Project temp : allTeams) {
			if (!temp.isSecret) {
				_allTeams.add(temp);
			}
		}
		return _allTeams;
	}

	/**
	 * Collects the results of the four "my" getters, then filters them again.
	 */
	public static Vector<Project> getMyTeams() {
		Vector<Project> myList = new Vector<>();
		myList.addAll(getMyDepartments());
		myList.addAll(getMyGroups());
		myList.addAll(getMyOpportunities());
		myList.addAll(getMyProjects());

		Vector<Project> _myList = new Vector<>();

		for (int i = 0; i < myList.size(); i++) {
			Project project = myList.get(i);
			// This filter excludes every opportunity, so the entries added from
			// `getMyOpportunities` never reach the result.
			if (project.teamType != 4 && !project.isArchived && !project.isOpportunity) {
				_myList.add(project);
			}
		}

		return _myList;
	}

	/**
	 * Sorts the shared pinned and "my" lists in place, so their order changes for every other
	 * reader; the group and department variants do the same.
	 */
	public static Vector<Project> getMySortedProject() {
		Vector<Project> myList = new MModelVector();
		sortTeamsByUpdateAt(pinnedProjects);
		sortTeamsByUpdateAt(myProjects);
		myList.addAll(0, pinnedProjects);
		myList.addAll(myProjects);
		return myList;
	}

	public static Vector<Project> getMySortedGroup() {
		Vector<Project> myList = new MModelVector();
		sortTeamsByUpdateAt(pinnedGroup);
		sortTeamsByUpdateAt(myGroup);
		myList.addAll(0, pinnedGroup);
		myList.addAll(myGroup);
		return myList;

	}

	public static Vector<Project> getMySortedDepartment() {
		Vector<Project> myList = new MModelVector();
		sortTeamsByUpdateAt(pinnedDepartment);
		sortTeamsByUpdateAt(myDepartment);
		myList.addAll(0, pinnedDepartment);
		myList.addAll(myDepartment);
		return myList;

	}

	/**
	 * Uses the same case-insensitive type keys as `addProject(item, type)`; unknown or empty types
	 * do nothing.
	 */
	public void clearCacheType(String type) {
		if (type == null || type.isEmpty()) {
			return;
		}
		if (type.equalsIgnoreCase("groups")) {
			allGroup.clear();
		} else if (type.equalsIgnoreCase("depts")) {
			allDepartment.clear();
		} else if (type.equalsIgnoreCase("projects")) {
			allProjects.clear();
		} else if (type.equalsIgnoreCase("opportunities")) {
			allOpportunity.clear();
		}
	}

	/**
	 * Clears only the my-pinned lists; the full pinned lists are kept.
	 */
	public void clearCachePinnedType(String type) {
		if (type == null || type.isEmpty()) {
			return;
		}
		if (type.equalsIgnoreCase("groups")) {
			pinnedGroup.clear();
		} else if (type.equalsIgnoreCase("depts")) {
			pinnedDepartment.clear();
		} else if (type.equalsIgnoreCase("projects")) {
			pinnedProjects.clear();
		} else if (type.equalsIgnoreCase("opportunities")) {
			pinnedOpportunity.clear();
		}
	}

	/**
	 * Returns 0 for null, empty or unknown types, the same as for an empty list.
	 */
	public int getSizeByType(String type) {
		if (type == null || type.isEmpty()) {
			return 0;
		}
		if (type.equalsIgnoreCase("groups")) {
			return allGroup.size();
		} else if (type.equalsIgnoreCase("depts")) {
			return allDepartment.size();
		} else if (type.equalsIgnoreCase("projects")) {
			return allProjects.size();
		} else if (type.equalsIgnoreCase("opportunities")) {
			return allOpportunity.size();
		}
		return 0;
	}

	/**
	 * Counts the my-pinned lists; the type keys work as in `getSizeByType`.
	 */
	public int getPinnedSizeByType(String type) {
		if (type == null || type.isEmpty()) {
			return 0;
		}
		if (type.equalsIgnoreCase("groups")) {
			return pinnedGroup.size();
		} else if (type.equalsIgnoreCase("depts")) {
			return pinnedDepartment.size();
		} else if (type.equalsIgnoreCase("projects")) {
			return pinnedProjects.size();
		} else if (type.equalsIgnoreCase("opportunities")) {
			return pinnedOpportunity.size();
		}
		return 0;
	}

	/**
	 * Removes the id from the "my", pinned, full and full-pinned lists for departments, groups and
	 * projects; the opportunity lists and `master` are left as they are.
	 */
	private static void removeFromAllLists(String id) {
		myDepartment.remove(id);
		myGroup.remove(id);
		myProjects.remove(id);

		pinnedGroup.remove(id);
		pinnedDepartment.remove(id);
		pinnedProjects.remove(id);

		allDepartment.remove(id);
		allProjects.remove(id);
		allGroup.remove(id);

		pinnedGroupAll.remove(id);
		pinnedProjectsAll.remove(id);
		pinnedDepartmentAll.remove(id);
	}

	/**
	 * Clears one category's lists by `teamType` 1, 2 or 3; any other value clears all three
	 * categories. The opportunity lists are not touched in any branch.
	 */
	public static void removeProjectFromAllList(String id, int teamType) {
		if (id == null)
			return;

		if (teamType == 1) {
			allProjects.remove(id);
			pinnedProjects.remove(id);
			myProjects.remove(id);
			pinnedProjects.remove(id);
		} else if (teamType == 2) {
			allGroup.remove(id);
			pinnedGroup.remove(id);
			myGroup.remove(id);
			pinnedGroup.remove(id);
		} else if (teamType == 3) {
			allDepartment.remove(id);
			pinnedDepartment.remove(id);
			myDepartment.remove(id);
			pinnedDepartment.remove(id);
		} else {
			allProjects.remove(id);
			pinnedProjects.remove(id);
			allGroup.remove(id);
			pinnedGroup.remove(id);
			allDepartment.remove(id);
			pinnedDepartment.remove(id);
			removeFromAllLists(id);
		}
		// Runs for every non-null id, so `getProject` and `getTeam` return null for this team
		// afterwards.
		master.remove(id);

	}
}
