/*
 * Lists access roles in two row layouts: team rows showing up to four permission values, and
 * member rows showing a name and one role. getItemViewType maps each DocumentRole to 1 for a team
 * or 2 for a member, and onCreateViewHolder inflates the matching layout. onBindViewHolder can
 * therefore cast the holder safely. The constructor and setData both copy items into the adapter's
 * own list.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.R;
import com.ms.engage.model.DocumentRole;

import java.util.ArrayList;

public class AccessMemberAdapter extends RecyclerView.Adapter{
    private Context context;
    /**
     * The adapter's own list, filled by addAll, so the caller's list object is not held.
     */
    private ArrayList roles = new ArrayList();

    /**
     * Holds one name field and four permission text fields, each inside a section that binding
     * shows or hides.
     */
    class TeamViewHolder extends RecyclerView.ViewHolder {

        TextView nameView, adminView, networkView, guestView, nonView;

        public TeamViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.name);
            adminView = (TextView) v.findViewById(R.id.adminPermission);
            networkView = (TextView) v.findViewById(R.id.networkPermission);
            guestView = (TextView) v.findViewById(R.id.guestPermission);
            nonView = (TextView) v.findViewById(R.id.nonPermission);
        }
    }

    class MemberViewHolder extends RecyclerView.ViewHolder {

        TextView nameView, permissionView;

        public MemberViewHolder(View v) {
            super(v);
            nameView = (TextView) v.findViewById(R.id.name);
            permissionView = (TextView) v.findViewById(R.id.permission);
        }
    }

    public AccessMemberAdapter(Context context,ArrayList list){
        this.context = context;
        roles.addAll(list);
    }

    @Override
    public int getItemCount() {
        return roles.size();
    }

    @Override
    public int getItemViewType(int position) {
        // Types 1 and 2 must match the checks in onCreateViewHolder and onBindViewHolder.
        DocumentRole permissionRole = (DocumentRole) roles.get(position);

        if (permissionRole.isTeam) {
            return 1;
        } else {
            return 2;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        DocumentRole permissionRole = (DocumentRole) roles.get(position);

        // The holder's type matches the layout inflated for it, so each cast below fits the row it
        // binds.
        if (holder.getItemViewType() == 2) { //member
            MemberViewHolder memberViewHolder = (MemberViewHolder) holder;
            memberViewHolder.nameView.setText(permissionRole.getName());
            memberViewHolder.permissionView.setText(permissionRole.getRoleValue());
        } else {  //team
            TeamViewHolder teamViewHolder = (TeamViewHolder) holder;
            // Team rows read the name field directly, while member rows go through getName().
            teamViewHolder.nameView.setText(permissionRole.name);

            // Each permission section is set to VISIBLE or GONE on every bind, because a recycled
            // row keeps whatever visibility its previous item left.
            if (permissionRole.adminValue != null && !permissionRole.adminValue.isEmpty()) {
                teamViewHolder.itemView.findViewById(R.id.admin).setVisibility(View.VISIBLE);
                teamViewHolder.adminView.setText(permissionRole.adminValue);
            } else {
                teamViewHolder.itemView.findViewById(R.id.admin).setVisibility(View.GONE);
            }

            if (permissionRole.networkValue != null && !permissionRole.networkValue.isEmpty()) {
                teamViewHolder.itemView.findViewById(R.id.network).setVisibility(View.VISIBLE);
                teamViewHolder.networkView.setText(permissionRole.networkValue);
            } else {
                teamViewHolder.itemView.findViewById(R.id.network).setVisibility(View.GONE);
            }

            if (permissionRole.guestValue != null && !permissionRole.guestValue.isEmpty()) {
                teamViewHolder.itemView.findViewById(R.id.guest).setVisibility(View.VISIBLE);
                teamViewHolder.guestView.setText(permissionRole.guestValue);
            } else {
                teamViewHolder.itemView.findViewById(R.id.guest).setVisibility(View.GONE);
            }

            if (permissionRole.nonValue != null && !permissionRole.nonValue.isEmpty()) {
                teamViewHolder.itemView.findViewById(R.id.non).setVisibility(View.VISIBLE);
                teamViewHolder.nonView.setText(permissionRole.nonValue);
            } else {
                teamViewHolder.itemView.findViewById(R.id.non).setVisibility(View.GONE);
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Type 1 inflates the team layout; any other type gets the member layout.
        if (viewType == 1) {
            return new TeamViewHolder(LayoutInflater.from(context).inflate(R.layout.access_team_item, parent, false));
        }else {
            return new MemberViewHolder(LayoutInflater.from(context).inflate(R.layout.access_member_item, parent, false));
        }
    }

    public void setData(ArrayList list){
        // New items are appended, not swapped in, so passing rows the adapter already holds shows
        // them twice.
        roles.addAll(list);
        notifyDataSetChanged();
    }

}
