/*
 * Shows a join prompt for a team held in the project property. The layout is inflated first. Once
 * the activity exists, updateUi wires the join button and picks the prompt text and button
 * visibility from the project's fields. If project was never assigned, only the click handler is
 * attached. A click disables the button, relabels it as request sent and passes the click on to
 * the hosting activity.
 */
package com.ms.engage.ui

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.ms.engage.Cache.Cache
import com.ms.engage.Cache.ConfigurationCache
import com.ms.engage.Cache.Project
import com.ms.engage.R

class ProjectJoinFragment : Fragment() {
    /**
     * Must be assigned by the caller before onActivityCreated for the prompt to be filled;
     * updateUi checks isInitialized rather than letting the access throw.
     */
    lateinit var project: Project
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.project_join_fragment, container, false)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // Runs here because requireView only succeeds after onCreateView has returned the inflated
        // view.
        updateUi()
    }

    fun updateUi() {
            // Attached before the project check, so the button reacts even when no project was
            // set; the host must be a ProjectBaseActivity or a ProjectDetailsView, since any other
            // host fails the cast in the else branch.
            requireView().findViewById<Button>(R.id.join_btn).setOnClickListener {
                with (requireView().findViewById<Button>(R.id.join_btn)) {
                    isEnabled = false
                    text = getString(R.string.str_join_request_sent)
                }
                if (activity is ProjectBaseActivity) {
                    (activity as ProjectBaseActivity).onClick(it)
                } else {
                    (activity as ProjectDetailsView).onClick(it)
                }
            }

        if (!this::project.isInitialized) {
            return
        }

        with(project) {
            // Branches are tried in order and the first match wins, so a non-empty description
            // overrides every generated message. Example: no description, private, teamType 1, not
            // special, others may join gives str_join_private_team filled with the quoted name
            // plus the project singular label, then that label three more times.
            val s = if (description != null && description!!.isNotEmpty())
                description
            else if (isPrivate && teamType == 1 && !this.convSpecialType && otherUsersCanJoin) {
                String.format(
                        resources.getString(R.string.str_join_private_team),
                        "'$name' ${ConfigurationCache.ProjectSingularName}",
                        ConfigurationCache.ProjectSingularName, ConfigurationCache.ProjectSingularName, ConfigurationCache.ProjectSingularName
                )
            } else if (isPrivate && teamType == 2 && !this.convSpecialType && otherUsersCanJoin) {
                String.format(
                        resources.getString(R.string.str_join_private_team),
                        "'$name' ${ConfigurationCache.GroupSingularName}",
                        ConfigurationCache.GroupSingularName, ConfigurationCache.GroupSingularName, ConfigurationCache.GroupSingularName
                )
            } else if (isPrivate && teamType == 3) {
                String.format(
                        resources.getString(R.string.str_join_pvt_dept),
                        "'$name' ${ConfigurationCache.DepartmentSingularName}",
                        ConfigurationCache.DepartmentSingularName, ConfigurationCache.DepartmentSingularName
                )
            } else if (isPrivate && teamType == 1 && this.convSpecialType) {
                String.format(
                        resources.getString(R.string.str_special_team_join_msg),
                        "'$name' ",
                        ConfigurationCache.ProjectSingularName
                )

            } else if (isPrivate && teamType == 2 && this.convSpecialType) {
                String.format(
                        resources.getString(R.string.str_special_team_join_msg),
                        "'$name' ",
                        ConfigurationCache.GroupSingularName
                )

            } else if (isPrivate && teamType == 1 && !this.convSpecialType && !otherUsersCanJoin) {
                String.format(
                        resources.getString(R.string.str_special_team_join_msg),
                        "'$name' ",
                        ConfigurationCache.ProjectSingularName
                )
            } else if (isPrivate && teamType == 2 && !this.convSpecialType && !otherUsersCanJoin) {
                String.format(
                        resources.getString(R.string.str_special_team_join_msg),
                        "'$name' ",
                        ConfigurationCache.GroupSingularName
                )
            } else if (isPrivate) {
                String.format(
                        resources.getString(R.string.str_join_private_team),
                        "'$name' Opportunity",
                        "Opportunity", "Opportunity", "Opportunity"
                )
            } else if (teamType == 1) {
                String.format(
                        resources.getString(R.string.str_join_public_team),
                        ConfigurationCache.ProjectSingularName,
                        ConfigurationCache.ProjectSingularName
                )
            } else if (teamType == 2){
                String.format(
                        resources.getString(R.string.str_join_public_team),
                        ConfigurationCache.GroupSingularName,
                        ConfigurationCache.GroupSingularName
                )
            } else if (teamType == 3) {
                String.format(
                        resources.getString(R.string.str_join_public_dept),
                        ConfigurationCache.DepartmentSingularName,
                        ConfigurationCache.DepartmentSingularName
                )
            } else {
                String.format(
                    resources.getString(R.string.str_join_public_team),
                    "Opportunity",
                    "Opportunity"
                )
            }

            // A stored entry for this id means a request is pending; the button is hidden and the
            // stored text is shown in joinSummary instead.
            if (isPrivate && Cache.jointReqTeamList.containsKey(id)) {
                requireView().findViewById<Button>(R.id.join_btn).visibility = View.GONE
                val joinReqMsg = Cache.jointReqTeamList.get(id) as String?
                requireView().findViewById<TextView>(R.id.joinSummary).text = joinReqMsg
                requireView().findViewById<TextView>(R.id.joinSummary).visibility = View.VISIBLE
            }  else if(this.teamType == 3 || this.convSpecialType || !this.otherUsersCanJoin){
                requireView().findViewById<Button>(R.id.join_btn).visibility = View.GONE
            }

            // Set in every case, even when the join button has been hidden.
            requireView().findViewById<TextView>(R.id.join_txt).text = s
        }
    }

    /**
     * Only delegates to the superclass; the fragment keeps no view references in fields, so there
     * is nothing to release.
     */
    override fun onDestroyView() {
        super.onDestroyView()
    }
}
