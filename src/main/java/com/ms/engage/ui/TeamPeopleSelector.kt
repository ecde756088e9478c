/*
 * Backs a people or team picker: it builds a list of mention suggestions from cached colleagues or
 * teams, leaves out ids already picked, and shows them as rows that load photos through Fresco.
 * updateOriginalList rebuilds the shown list, userList, and copies it into originalList under a
 * lock; MyFilter reads that copy on the filter thread and matches names. When a query finds fewer
 * than three matches, a server search is sent. updateSearchResult later rebuilds userList from the
 * caches' search results. isPeopleModel, fixed at construction, picks which of the two sources
 * every method uses.
 */
package com.ms.engage.ui

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ArrayAdapter
import android.widget.Filter
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.facebook.drawee.generic.GenericDraweeHierarchy
import com.facebook.drawee.generic.RoundingParams
import com.facebook.drawee.view.SimpleDraweeView
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.EngageUser
import com.ms.engage.Cache.MAColleaguesCache
import com.ms.engage.Cache.MATeamsCache
import com.ms.engage.Cache.Project
import com.ms.engage.Cache.RecentCache
import com.ms.engage.Engage
import com.ms.engage.R
import com.ms.engage.utils.RequestUtility
import com.ms.engage.utils.UiUtility
import com.ms.engage.utils.Utility
import com.ms.engage.widget.MentionMultiAutoCompleteTextView

import java.util.Locale
import java.util.Vector

import ms.imfusion.collection.MModelVector
import ms.imfusion.comm.ICacheModifiedListener
import ms.imfusion.model.MModel

class TeamPeopleSelector(
    var myContext: Context,
    val resource: Int,
    val cacheModifiedListener: ICacheModifiedListener,
    val onClickListener: View.OnClickListener,
    val isPeopleModel: Boolean,
    var filterString: String?
) :
    ArrayAdapter<MentionModel>(myContext, resource) {
    /**
     * Lists and the selected-id set must be set before the init block below, because Kotlin runs
     * initializers in declaration order and updateOriginalList reads all of them.
     */
    val myFilter = MyFilter()
    var userList: ArrayList<MentionModel> = ArrayList<MentionModel>()
    var originalList: ArrayList<MentionModel> = ArrayList<MentionModel>()
    val selectedUsersIds: ArrayList<String> = ArrayList<String>()
    /**
     * Holds the value from Utility.getPhotoShape; getView rounds row photos into circles only when
     * it is 2.
     */
    private var photoShape = 2


    /**
     * Records the picked item's id, taking it from an EngageUser or else from a Project, then
     * rebuilds both lists so the item drops out of the suggestions.
     */
    fun addSelectedMentionModelId(mentionModel: MentionModel) {
        if (mentionModel.obj is EngageUser)
            selectedUsersIds.add((mentionModel.obj as EngageUser).id)
        else
            selectedUsersIds.add((mentionModel.obj as Project).id)

        updateOriginalList()
    }

    init {
        photoShape = Utility.getPhotoShape(myContext)
        updateOriginalList()
    }

    /**
     * Count and items come from userList, not from ArrayAdapter's own storage, so the base add and
     * clear calls have no effect on what is shown.
     */
    override fun getCount(): Int {
        return userList.size
    }

    public override fun getItem(position: Int): MentionModel? {
        return userList.get(position)
    }

    override fun getFilter(): Filter {
        return myFilter
    }

    /**
     * Reuses row views through Holder. Each of the three branches sets the visibility of every
     * child view, so a recycled row never keeps views shown for an item of another kind.
     */
    override fun getView(position: Int, converterView: View?, parent: ViewGroup): View {
        var convertView = converterView
        val holder: Holder
        if (convertView == null) {
            convertView = LayoutInflater.from(myContext)
                .inflate(this.resource, null)
            holder = Holder()
            holder.mentionLayout = convertView.findViewById(R.id.mention_layout_id)
            holder.loaderLayout = convertView.findViewById(R.id.loader_layout)
            holder.name = convertView.findViewById(R.id.contact_name)
            holder.guestText = convertView.findViewById(R.id.guest_text)
            holder.profileImgView = convertView.findViewById(R.id.contact_item_image)
            holder.presenceView = convertView.findViewById(R.id.presence_bottom_imageview)
            convertView.tag = holder
        } else {
            holder = convertView.tag as Holder
        }

        val model = getItem(position)!!
        // A model named "-100" marks a loading row: only the loader layout is visible.
        if (model.name == "-100") {
            holder.mentionLayout.setBackgroundResource(R.drawable.mt_header_transparent)
            holder.loaderLayout.visibility = View.VISIBLE
            holder.guestText.visibility = View.GONE
            holder.name.visibility = View.GONE
            holder.profileImgView.visibility = View.GONE
            holder.presenceView.visibility = View.GONE
        } else if (model.isTitleView) {
            holder.mentionLayout.setBackgroundResource(R.color.main_menu_list_divider_bg)
            holder.loaderLayout.visibility = View.GONE
            holder.guestText.visibility = View.GONE
            holder.name.visibility = View.VISIBLE
            holder.name.setPaddingRelative(10, 10, 10, 10)
            holder.name.text = model.name
            holder.profileImgView.visibility = View.GONE
            holder.presenceView.visibility = View.GONE
        } else {
            holder.mentionLayout.setBackgroundResource(R.drawable.custom_header_action_btn)
            holder.loaderLayout.visibility = View.GONE
            holder.name.visibility = View.VISIBLE
            holder.name.setPaddingRelative(0, 0, 0, 0)
            holder.name.text = model.name
            if (model.isGuestUser) holder.guestText.visibility = View.VISIBLE
            else holder.guestText.visibility = View.GONE
            holder.profileImgView.visibility = View.VISIBLE
            // Circle rounding is applied only if the hierarchy already has rounding params;
            // otherwise the photo keeps its shape.
            if (photoShape == 2) {
                val roundingParams: RoundingParams? =
                    (holder.profileImgView.hierarchy as GenericDraweeHierarchy).roundingParams
                if (roundingParams != null) {
                    roundingParams.roundAsCircle = true
                    (holder.profileImgView.hierarchy as GenericDraweeHierarchy).roundingParams =
                        roundingParams
                }
            }
            // Users get a presence icon when Utility.canShowPresence allows it, plus a placeholder
            // drawn from the user's name; teams never show presence.
            if (model.obj is EngageUser) {
                if (Utility.canShowPresence(model.obj as EngageUser)) {
                    holder.presenceView.visibility = View.VISIBLE
                    holder.presenceView.setImageResource(
                        UiUtility.getPresenceStatusIcon(
                            MAColleaguesCache.getColleague(
                                (model.obj as EngageUser).id
                            )
                        )
                    )
                } else
                    holder.presenceView.visibility = View.GONE
                (holder.profileImgView.hierarchy as GenericDraweeHierarchy).setPlaceholderImage(
                    Cache.getDefaultDrawableFromUserName(myContext, model.obj as EngageUser?)
                )
            } else {
                holder.presenceView.visibility = View.GONE
                (holder.profileImgView.hierarchy as GenericDraweeHierarchy).setPlaceholderImage(
                    Cache.getDefaultDrawableFromConvName(myContext, model.obj as Project)
                )
            }
            // A recycled row is given an empty URI when there is no photo URL or the photo is the
            // default one, so the previous row's image is cleared and the placeholder shows.
            // Spaces in the URL are encoded, e.g. "a b.png" becomes "a%20b.png".
            if (!model.hasDefaultPhoto) {
                var imageUrl = model.imageUrl
                if (imageUrl != null) {
                    imageUrl = imageUrl.replace(" ".toRegex(), "%20")
                    holder.profileImgView.setImageURI(imageUrl)
                } else
                    holder.profileImgView.setImageURI("")
            } else
                holder.profileImgView.setImageURI("")
        }

        // The model is kept as the row layout's tag so code that handles that view can find the
        // item it shows.
        holder.mentionLayout.tag = model

        return convertView!!
    }

    /**
     * Drops the id from the selected set and appends the model to the end of the shown list;
     * originalList is left as it was until updateOriginalList runs again.
     */
    fun removeSelectedMentionModel(mentionModel: MentionModel) {
        if (mentionModel.obj is EngageUser)
            selectedUsersIds.remove((mentionModel.obj as EngageUser).id)
        else
            selectedUsersIds.remove((mentionModel.obj as Project).id)

        userList.add(mentionModel)
    }

    /**
     * Rebuilds userList from the caches, filtered by filterString and with selected ids removed,
     * then copies it into originalList.
     */
    fun updateOriginalList() {
        userList.clear()
        var size: Int
        val pinnedTeam: ArrayList<Project>
        val unPinnedTeam: ArrayList<Project>
        val suggestionList: ArrayList<MentionModel>
        // People come first from the recent list, then from colleagues not already included, until
        // size reaches MAX_SIZE. With 10 recent people, at most 30 colleagues are added. The
        // current user id, Engage.felixId, is always left out.
        if (isPeopleModel) {
            val recentUserList = MModelVector()
            for (user in RecentCache.recentlyAccessedPeople)
                recentUserList.add(user)
            size = recentUserList.size
            for (user in MAColleaguesCache.colleaguesList) {
                if (!recentUserList.contains(user)) {
                    recentUserList.add(user)
                    size++
                    if (size == MAX_SIZE)
                        break
                }
            }
            suggestionList = MentionMultiAutoCompleteTextView.getCollegueMentionModel(
                MAColleaguesCache.filterPeopleForCompose(recentUserList, filterString)
            )
            val suggestionList2: ArrayList<MentionModel> = ArrayList<MentionModel>()
            for (model in suggestionList) {
                if (!selectedUsersIds.contains((model.obj as EngageUser).id) && (model.obj as EngageUser).id != Engage.felixId)
                    suggestionList2.add(model)
            }
            userList.addAll(suggestionList2)
        } else {
            // Teams are ordered as recent first, then pinned, then unpinned, and each pinned or
            // unpinned group is sorted by update time.
            val recentTeam = MModelVector()
            val teamList = ArrayList<Project>()
            size = RecentCache.recentlyAccessedTeam.size
            pinnedTeam = ArrayList<Project>()
            unPinnedTeam = ArrayList<Project>()
            // size goes up for every team visited, recent ones included. With 5 recent teams the
            // loop stops after 35 teams, whether or not they were added. Recent teams are always
            // added in full.
            for (team in MATeamsCache.projects as Collection<Project>) {
                if (!RecentCache.recentlyAccessedTeam.contains(team)) {
                    if (team.isPinned)
                        pinnedTeam.add(team)
                    else
                        unPinnedTeam.add(team)
                }
                size++
                if (size == MAX_SIZE)
                    break
            }
            MATeamsCache.sortTeamsByUpdateAt(pinnedTeam)
            MATeamsCache.sortTeamsByUpdateAt(unPinnedTeam)
            teamList.addAll(RecentCache.recentlyAccessedTeam as Collection<Project>)
            teamList.addAll(pinnedTeam)
            teamList.addAll(unPinnedTeam)
            MATeamsCache.filterProjectByModule(teamList, recentTeam, filterString)
            suggestionList = MentionMultiAutoCompleteTextView.getTeamsMentionModel(
                Vector<MModel>(recentTeam as Collection<MModel>), myContext
            )
            val suggestionList2 = ArrayList<MentionModel>()
            for (model in suggestionList) {
                if (!selectedUsersIds.contains((model.obj as Project?)!!.id))
                    suggestionList2.add(model)
            }
            userList.addAll(suggestionList2)
        }
        // The copy is made under the adapter's lock because MyFilter takes its snapshot under the
        // same lock from the filter's worker thread.
        synchronized(this) {
            originalList.clear()
            originalList.addAll(userList)
        }
    }

    /**
     * Shows the caches' server search results instead of the local suggestions, again without
     * selected ids and, for people, without Engage.felixId. originalList is not changed, so the
     * next filter pass matches against the local suggestions.
     */
    fun updateSearchResult() {
        userList.clear()
        val suggestionList: ArrayList<MentionModel>
        if (isPeopleModel) {
            suggestionList = MentionMultiAutoCompleteTextView.getCollegueMentionModel(
                MAColleaguesCache.filterPeopleForCompose(
                    MAColleaguesCache.searchColleaguesList,
                    filterString
                )
            )
            val suggestionList2: ArrayList<MentionModel> = ArrayList<MentionModel>()
            for (model in suggestionList) {
                if (!selectedUsersIds.contains((model.obj as EngageUser).id) && (model.obj as EngageUser).id != Engage.felixId)
                    suggestionList2.add(model)
            }
            userList.addAll(suggestionList2)
        } else {
            val teamList =
                Vector<MModel>(MATeamsCache.searchProjectsList as Collection<MModel>)

            suggestionList = MentionMultiAutoCompleteTextView.getTeamsMentionModel(
                teamList, myContext
            )
            val suggestionList2 = ArrayList<MentionModel>()
            for (model in suggestionList) {
                if (!selectedUsersIds.contains((model.obj as Project?)!!.id))
                    suggestionList2.add(model)
            }
            userList.addAll(suggestionList2)
        }
        notifyDataSetChanged()
    }

    /**
     * Filters on a worker thread against a locked copy of originalList, so updateOriginalList can
     * replace that list at the same time without disturbing the loop.
     */
    inner class MyFilter : Filter() {
        var myConstraint: String = ""
        @SuppressLint("DefaultLocale")
        override fun performFiltering(constraint: CharSequence?): FilterResults {
            myConstraint = constraint.toString()
            val matchList = ArrayList<MentionModel>()
            // A null or empty query gives no matches, so clearing the text empties the shown list
            // instead of restoring it.
            if (constraint != null && constraint.isNotEmpty()) {
                val snapshot = synchronized(this@TeamPeopleSelector) { ArrayList(originalList) }
                for (model in snapshot) {
                    // The match is a case-insensitive substring test on the display name, using
                    // the default locale; e.g. "ann" matches "Joanna".
                    if (model.name!!.lowercase(Locale.getDefault())
                            .lowercase(Locale.getDefault())
                            .contains(constraint.toString().lowercase(Locale.getDefault()))
                    ) {
                        matchList.add(model)
                    }
                }
            }
            val results = FilterResults()
            results.values = matchList
            results.count = matchList.size
            return results
        }

        /**
         * Runs on the UI thread. It swaps userList for the match list itself, so later changes to
         * userList also change the list that the filter returned.
         */
        override fun publishResults(charSequence: CharSequence?, results: FilterResults?) {
            if (results != null && results.values != null) {
                userList = results.values as ArrayList<MentionModel>
                notifyDataSetChanged()
                // line given below is for send request for fetch more user's
                if (results.count < 3 && charSequence != null && charSequence.isNotEmpty()) {
                    if (isPeopleModel)
                        RequestUtility.sendSearchColleagueRequestforToField(
                            charSequence.toString(),
                            cacheModifiedListener,
                            myContext,
                            !isPeopleModel,
                            ""
                        )
                    else
                        RequestUtility.sendSearchProjectRequestForCompose(
                            charSequence.toString(),
                            cacheModifiedListener,
                            myContext,
                            filterString
                        )
                }
            }
        }
    }

    /**
     * Caches a row's child views; getView fills every field before the holder is stored as the
     * view's tag, so a holder read from a tag never has unset fields.
     */
    inner class Holder {
        lateinit var mentionLayout: LinearLayout
        lateinit var loaderLayout: RelativeLayout
        lateinit var name: TextView
        lateinit var guestText: TextView
        lateinit var profileImgView: SimpleDraweeView
        lateinit var presenceView: ImageView
    }

    companion object {
        /**
         * Caps how many recent and cached entries are collected before the filterString filter and
         * the selected-id check run.
         */
        const val MAX_SIZE = 40
    }
}
