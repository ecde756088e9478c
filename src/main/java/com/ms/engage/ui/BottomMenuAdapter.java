/*
 * RecyclerView adapter for the bottom bar: each BaseGridModel in items becomes one cell, and one
 * extra cell at position items.size() is "More". The static selIndex is shared by every instance,
 * so a cell's highlight depends on which entry was last tapped anywhere. Binding a cell picks its
 * label, its icon (drawable or font glyph) and any unread badge from the Cache counters. A tap
 * stores the new selIndex, redraws all cells, then starts a short scale animation whose listener
 * receives the tapped model.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.R;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.util.Vector;

import ms.imfusion.model.BaseGridModel;

/**
 * The bottom navigation bar: items 1 .. BOTTOM_NAVIGATION_COUNT of the side menu, then a "More"
 * entry that opens the side menu with the rest. selIndex is the highlighted entry (-1: none, the
 * current screen is one of the side menu's); BaseActivity re-derives it on every resume.
 */
public class BottomMenuAdapter extends RecyclerView.Adapter<BottomMenuAdapter.MenuHolder> {

    /**
     * Static, so the value outlives any single adapter; -1 highlights no regular cell.
     */
    public static int selIndex = -1;

    public final Activity activity;
    public final Vector items;
    final CardView bottomNavigationCard;

    public BottomMenuAdapter(Activity activity, Vector items, CardView bottomNavigationCard) {
        this.activity = activity;
        this.items = items;
        this.bottomNavigationCard = bottomNavigationCard;
    }

    @Override
    public int getItemCount() {
        // the last cell opens the side menu
        return items.size() + 1;
    }

    @Override
    public MenuHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(activity).inflate(R.layout.bottom_menu_item, parent, false);
        // the cells share the bar's width
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // The parent can report 0 width before layout, so the screen width is used instead. For
        // example, 1080 px with 4 items gives 5 cells of 216 px each; integer division drops any
        // remainder.
        int width = parent.getWidth() > 0 ? parent.getWidth() : activity.getResources().getDisplayMetrics().widthPixels;
        params.width = width / getItemCount();
        view.setLayoutParams(params);
        return new MenuHolder(view);
    }

    @Override
    public void onBindViewHolder(MenuHolder holder, int position) {
        int normal = ContextCompat.getColor(activity, R.color.bottom_menu_normal_color);
        int selected = ContextCompat.getColor(activity, R.color.bottom_menu_selected_color);
        // Holders are reused, so each bind first hides the badge and the drawable and shows the
        // font icon.
        holder.count.setVisibility(View.GONE);
        holder.drawable.setVisibility(View.GONE);
        holder.icon.setVisibility(View.VISIBLE);

        if (position >= items.size()) {
            // "More": selected while a side menu entry is the current screen
            holder.icon.init();
            holder.icon.setText(R.string.far_fa_ellipsis_v);
            holder.label.setText(R.string.str_more_tab_ocui);
            // "More" lights up only when no bar entry is selected and the side menu's selected
            // index is above 0.
            boolean isSel = selIndex == -1 && MenuDrawer.getSelectedIndex() > 0;
            holder.icon.setTextColor(isSel ? selected : normal);
            holder.label.setTextColor(isSel ? selected : normal);
            holder.itemView.setOnClickListener(new SwitchClickListener4(this, 0));
            return;
        }

        BaseGridModel model = (BaseGridModel) items.get(position);
        boolean isSel = position == selIndex;
        // A non-zero string resource wins over the plain displayName.
        if (model.displayNameResID != 0)
            holder.label.setText(model.displayNameResID);
        else
            holder.label.setText(model.displayName);
        holder.label.setTextColor(isSel ? selected : normal);

        // A drawable icon, when present, replaces the font glyph and is tinted the same way.
        if (model.updateIconResourceId != 0) {
            holder.drawable.setImageResource(model.updateIconResourceId);
            holder.drawable.setColorFilter(isSel ? selected : normal);
            holder.drawable.setVisibility(View.VISIBLE);
            holder.icon.setVisibility(View.GONE);
        } else {
            // New-font icons are re-initialised, and switched to the brand font when intentData
            // carries brandFont true; old-font icons get an empty font name.
            if (!model.isOldFont) {
                holder.icon.init();
                if (model.intentData != null && model.intentData.getBoolean("brandFont"))
                    holder.icon.setFont("fab");
            } else {
                holder.icon.setFont("");
            }
            holder.icon.setText(model.menuIcon);
            holder.icon.setTextColor(isSel ? selected : normal);
        }

        // unread badges, as in the side menu
        int unread = 0;
        boolean hasNew = false;
        // A null id is treated as empty, so no badge case matches and equalsIgnoreCase is never
        // called on null.
        String modelID = model.id != null ? model.id : "";
        if (modelID.equalsIgnoreCase("Messages")) {
            unread = Cache.feedUnreadCount;
        } else if (modelID.equalsIgnoreCase("DirectMessage")) {
            unread = Cache.dirMsgFeedCount;
            hasNew = Cache.isDirectMessageNotificationAvailable;
        } else if (modelID.equalsIgnoreCase("Chat")) {
            unread = MAConversationCache.convUnreadCount;
            hasNew = Cache.isUnreadConv;
        }
        // A positive count shows the number; otherwise a pending-news flag shows the badge with no
        // text.
        if (unread > 0) {
            holder.count.setText(String.valueOf(unread));
            holder.count.setVisibility(View.VISIBLE);
        } else if (hasNew) {
            holder.count.setText("");
            holder.count.setVisibility(View.VISIBLE);
        }

        // position and model are captured at bind time; notifyDataSetChanged rebinds every cell,
        // so the listeners are refreshed.
        holder.itemView.setOnClickListener(v -> {
            // A tap on the current screen's entry does nothing.
            if (position == selIndex && model.actionClass == activity.getClass())
                return;
            // The highlight moves to this cell and every cell is redrawn before the animation
            // starts.
            selIndex = position;
            notifyDataSetChanged();
            // Only the view that is currently visible (glyph or drawable) is animated.
            View target = holder.icon.getVisibility() == View.VISIBLE ? holder.icon : holder.drawable;
            target.animate().scaleX(1.2f).scaleY(1.2f).setDuration(120)
                    .setListener(new BottomMenuAnimatorListener(this, model)).start();
        });
    }

    static class MenuHolder extends RecyclerView.ViewHolder {
        final TextAwesome icon;
        final ImageView drawable;
        final TextView label;
        final TextView count;

        MenuHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.menu_icon);
            drawable = view.findViewById(R.id.menu_drawable);
            label = view.findViewById(R.id.menu_label);
            count = view.findViewById(R.id.count);
        }
    }
}
