/*
 * Shows a team's modules as rows in a RecyclerView, working from a copy of Cache.tempTeamModule
 * taken at construction. A module not enabled at domain level gets the HIDDEN view type, which
 * uses a placeholder layout and binds nothing. Every other module gets a row with its title, its
 * description and a switch that reflects enabledAtTeamLevel, and changes to that switch go to a
 * TeamModuleCheckListener. canEnableChatModule sets a flag that is read at bind time, so it has to
 * be called before the adapter is attached for the first bind to see it.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.SwitchCompat;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.model.TeamModule;
import com.ms.engage.widget.recycler.ItemTouchHelperViewHolder;

import java.util.ArrayList;

public class TeamModuleAdapter extends RecyclerView.Adapter {

	/**
	 * Holds TeamModule entries. TeamModuleListFragment reorders this list in place while dragging,
	 * and getData serializes it in this order.
	 */
	public ArrayList list = new ArrayList<>();
	Context context;
	TeamModuleListFragment fragment;
	/**
	 * View-type codes returned by getItemViewType and compared in both onCreateViewHolder and
	 * onBindViewHolder.
	 */
	public static final int NORAMAL = 1;
	public static final int HIDDEN = 2;
	/**
	 * Defaults to false, so a CHAT row binds disabled until canEnableChatModule(true) is called.
	 */
	boolean chatModuleEnabled;

	public void canEnableChatModule(boolean chatModuleEnabled){
		this.chatModuleEnabled = chatModuleEnabled;
	}
	
	protected TeamModuleAdapter(Context appContext, TeamModuleListFragment teamModuleListFragment) {
		this.context = appContext;
		list.clear();
		// Copies the cache's entry references at construction. Entries added to
		// Cache.tempTeamModule later do not appear here, but the TeamModule objects are shared
		// with the cache.
		list.addAll(Cache.tempTeamModule);
		fragment = teamModuleListFragment;
	}

	@Override
	public int getItemCount() {
		return list.size();
	}

	@Override
	public int getItemViewType(int position) {
		TeamModule teamModule = (TeamModule) list.get(position);
		// For example, a module with enabledAtDomainLevel false yields HIDDEN (2) and is drawn
		// with team_module_item_hind.
		if (teamModule.enabledAtDomainLevel) {
			return NORAMAL;
		}else{
			return HIDDEN;
		}
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		TeamModule teamModule = (TeamModule) list.get(position);
		if (holder.getItemViewType() == NORAMAL) {
			TeamModuleViewHolder viewHolder = (TeamModuleViewHolder) holder;
			viewHolder.name.setText(teamModule.title);
			viewHolder.description.setText(teamModule.description);
			// The previous listener is cleared before setChecked. Otherwise rebinding a recycled
			// holder would fire the old row's listener with this row's state.
			viewHolder.toggle.setOnCheckedChangeListener(null);
			if (teamModule.enabledAtTeamLevel) {
				viewHolder.toggle.setChecked(true);
			} else {
				viewHolder.toggle.setChecked(false);
			}
			
			// Matches "chat" in any case. It forces the switch off even when enabledAtTeamLevel is
			// true. No listener is attached in this branch, so the model's flag is left unchanged.
			if(teamModule.moduleKey.equalsIgnoreCase("CHAT") && !chatModuleEnabled){
				viewHolder.toggle.setChecked(false);
				viewHolder.toggle.setEnabled(false);
				viewHolder.message.setVisibility(View.VISIBLE);
			}else {
				// A fresh listener is bound to this row's module on every bind.
				viewHolder.toggle.setOnCheckedChangeListener(new TeamModuleCheckListener(this, teamModule));
				viewHolder.toggle.setEnabled(true);
				viewHolder.message.setVisibility(View.GONE);
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewgroup, int viewType) {
		RecyclerView.ViewHolder holder;
		if (viewType == NORAMAL) {
			holder = new TeamModuleViewHolder(LayoutInflater.from(context).inflate(R.layout.team_module_item, viewgroup, false));
		} else {
			holder = new HiddenViewHolder(LayoutInflater.from(context).inflate(R.layout.team_module_item_hind, viewgroup, false));
		}
		return holder;
	}

	/**
	 * Holder for enabled rows. It implements the drag highlight callbacks that the fragment's
	 * ItemTouchHelper invokes.
	 */
	class TeamModuleViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
		ImageView icon;
		TextView name, message, description;
		SwitchCompat toggle;

		public TeamModuleViewHolder(View view) {
			super(view);
			icon = (ImageView) view.findViewById(R.id.icon);
			name = (TextView) view.findViewById(R.id.name);
			message = (TextView) view.findViewById(R.id.message);
			description = (TextView) view.findViewById(R.id.description);
			toggle = (SwitchCompat) view.findViewById(R.id.switchBtn);
		}

		@Override
		public void onItemSelected() {
			// Called on each onMove step of a drag. It tints the name and the icon's drawable with
			// the theme color using MULTIPLY, so the ImageView must hold a drawable.
			name.setTextColor(context.getResources().getColor(R.color.theme_color));
			icon.getDrawable().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.theme_color), PorterDuff.Mode.MULTIPLY));
		}

		@Override
		public void onItemClear() {
			// Called from clearView when the drag ends, and restores black for both the name and
			// the icon.
			name.setTextColor(context.getResources().getColor(R.color.black));
			icon.getDrawable().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(context, R.color.black), PorterDuff.Mode.MULTIPLY));
		}
	}

	/**
	 * Has no child views, so onBindViewHolder does nothing for these rows.
	 */
	class HiddenViewHolder extends RecyclerView.ViewHolder {

		public HiddenViewHolder(View view) {
			super(view);
		}
	}

}
