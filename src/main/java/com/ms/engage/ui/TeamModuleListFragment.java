/*
 * Hosts the team-module list inside AddEditTeamScreen. onCreateView inflates the views and sends a
 * module request via RequestUtility.sendTeamModule. The reply arrives through handleUI, where what
 * 1 with arg1 434 builds the adapter and attaches drag-to-reorder; other messages go to the
 * parent's handleUIParent. When a drag ends at a new position, it is mirrored into
 * Cache.tempTeamModule and isDirty is set. getData serializes adapter.list, which stays null until
 * that reply.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.model.TeamModule;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.widget.recycler.ItemTouchHelperViewHolder;

import java.util.ArrayList;
import java.util.Collections;

@SuppressLint("ValidFragment")
public class TeamModuleListFragment extends Fragment {
	private RecyclerView moduleList;
	private TeamModuleAdapter adapter;
	protected AddEditTeamScreen parentActivity;
	public boolean isDirty;
	public static String Tag = "TeamModuleListFragment";
	private LinearLayout progressLayout;
	/**
	 * Casts and caches the host activity on the first call, and throws ClassCastException if the
	 * host is not an AddEditTeamScreen.
	 */
	private AddEditTeamScreen getParentActivity(){
		if (parentActivity==null){
			parentActivity = (AddEditTeamScreen) getActivity();
		}
		return parentActivity;
	}
	public static TeamModuleListFragment getInstance() {
		TeamModuleListFragment fragment = new TeamModuleListFragment();
		return fragment;
	}

	/**
	 * fromPosition is taken only on the first onMove step of a gesture, while toPosition is
	 * updated on every step. clearView resets both to -1.
	 */
	ItemTouchHelper.Callback dragCallback = new ItemTouchHelper.Callback() {

		int fromPosition = -1, toPosition = -1;

		@Override
		public boolean isLongPressDragEnabled() {
			return true;
		}

		@Override
		public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			// Allows only vertical dragging. Swipe flags are 0, so onSwiped is never reached.
			int dragflags = makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.DOWN | ItemTouchHelper.UP);
			int swipeflags = 0;
			return makeMovementFlags(dragflags, swipeflags);
		}

		@Override
		public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder, RecyclerView.ViewHolder viewHolder2) {
			int fromPos = viewHolder.getAdapterPosition();
			int toPos = viewHolder2.getAdapterPosition();
			if (fromPosition == -1) {
				fromPosition = fromPos;
			}
			toPosition = toPos;
			// For example, dragging row A down two rows in [A,B,C] calls onMove(0,1) and then
			// onMove(1,2). The list goes [B,A,C] then [B,C,A], fromPosition stays 0 and toPosition
			// ends at 2.
			adapter.list.add(toPos, adapter.list.remove(fromPos));

			// HIDDEN holders don't implement ItemTouchHelperViewHolder, so the cast is made only
			// for NORAMAL rows.
			if (viewHolder.getItemViewType() == TeamModuleAdapter.NORAMAL) {
				((ItemTouchHelperViewHolder)viewHolder).onItemSelected();
			}

			adapter.notifyItemMoved(fromPos, toPos);
			return true;
		}

		@Override
		public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

		}

		@Override
		public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
			// A drag is written back to Cache.tempTeamModule and marks the fragment dirty only
			// when it ended away from its start.
			if (fromPosition != -1 && toPosition != -1 && fromPosition != toPosition && fromPosition != -1) {
				Log.e("reallyMoved: ", fromPosition + " " + toPosition);
				if(adapter.list.get(toPosition)!=null){
					TeamModule module = (TeamModule) adapter.list.get(toPosition);
					// Removes the module by identity and reinserts it at toPosition. For example,
					// cache [A,B,C] with A dropped at 2 becomes [B,C] and then [B,C,A].
					Cache.tempTeamModule.remove(module);
					Cache.tempTeamModule.add(toPosition, module);
					Collections.swap(adapter.list, toPosition, toPosition);
					isDirty = true;
				}
			}
			// The reset lets the next gesture capture its own starting position.
			toPosition = -1;
			fromPosition = -1;

			if (viewHolder.getItemViewType() == TeamModuleAdapter.NORAMAL) {
				((ItemTouchHelperViewHolder)viewHolder).onItemClear();
				viewHolder.itemView.invalidate();
			}
			recyclerView.clearAnimation();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		super.onCreateView(inflater, container, savedInstanceState);
		View v = inflater.inflate(R.layout.team_modules_list, container, false);
		moduleList = (RecyclerView) v.findViewById(R.id.teamModuleList);
		progressLayout = (LinearLayout) v.findViewById(R.id.progress_large);
		// Goes through getParentActivity() because the parentActivity field may still be null at
		// this point.
		RequestUtility.sendTeamModule(getParentActivity().whichTeam,getParentActivity(), getParentActivity().project);
		return v;
	}

	public void handleUI(Message msg) {
		switch (msg.what) {
		case 1:
		{
			switch (msg.arg1) {
			case 434:
				// With arg2 of 4, only the progress spinner is hidden and no list is built.
				if(msg.arg2==4){
					progressLayout.setVisibility(View.GONE);
				}else {
					progressLayout.setVisibility(View.GONE);
					// Built on the reply rather than in onCreateView, so the adapter copies
					// Cache.tempTeamModule as it stands when the reply arrives.
					adapter = new TeamModuleAdapter(getContext(), this);
					moduleList.setLayoutManager(new LinearLayoutManager(getContext()));
					// Chat is allowed only when memberTotalCount is at most
					// TEAM_CHAT_ENABLE_COUNT. This is set before setAdapter so the first bind sees
					// it, and it relies on parentActivity having been filled in by onCreateView.
					adapter.canEnableChatModule(parentActivity.project.memberTotalCount > Constants.TEAM_CHAT_ENABLE_COUNT ? false : true);
					moduleList.setAdapter(adapter);
					ItemTouchHelper itemTouchHelper = new ItemTouchHelper(dragCallback);
					itemTouchHelper.attachToRecyclerView(moduleList);
				}
				break;

			default:
				getParentActivity().handleUIParent(msg); //If any action handled by parent message handler
				break;
			}
		}
		break;
		default: //If any action handled by parent message handler
			getParentActivity().handleUIParent(msg);
			break;
		}
	}

	ArrayList getData() {
		ArrayList<String> data = new ArrayList<String>();
		for (TeamModule jsonObj : (ArrayList<TeamModule>) adapter.list) {
			// For example, key CHAT enabled at team level gives
			// {"module_key":"CHAT","enabled_at_team_level":"true"}. The boolean is written as a
			// quoted string, and moduleKey is inserted as it is.
			String str = "{\"module_key\":\"" + jsonObj.moduleKey + "\",\"enabled_at_team_level\":\"" + jsonObj.enabledAtTeamLevel + "\"}";
			data.add(str);
		}
		return data;
	}

}
