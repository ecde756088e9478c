/*
 * Binds a list of message-option keys ("important", "read_recipt", "self_destroy", "special") to
 * rows of an icon and a label, and keeps at most one row selected. selectedPosition holds the
 * selected row index, or -1 for none. Binding sets it from Cache.messageSettings, and clicks move,
 * clear or set it. A click restores the previously selected row's look through holderAt, which
 * searches viewHolders, then restyles the tapped row and reports the change to
 * OnSpecialMenuItemClickListener. refreshList clears the selection and rebinds every row so the
 * cached setting can reselect one.
 */
package com.ms.engage.ui;

import android.content.res.ColorStateList;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.core.widget.ImageViewCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;

import java.util.ArrayList;
import java.util.List;

public class SpecialMessageAdapter extends RecyclerView.Adapter {
    /**
     * Option keys, cast to String in every switch; a key matching no case leaves whatever icon and
     * label the recycled row already showed.
     */
    private List items;

    public SpecialMessageAdapter(List items, OnSpecialMenuItemClickListener listener) {
        this.items = items;
        this.listener = listener;
    }

    private OnSpecialMenuItemClickListener listener;

    /**
     * -1 means no row is selected; any other value is an index into items.
     */
    private int selectedPosition = -1;
    /**
     * One entry is appended on every bind, with no de-duplication. The click handler looks up the
     * holder currently bound at selectedPosition to restore the previously selected row.
     */
    private ArrayList<ViewHolder> viewHolders = new ArrayList<>();

    @Override
    public int getItemCount() {
        return items.size();
    }

    /**
     * RecyclerView calls this raw-typed overload; onCreateViewHolder only ever creates ViewHolder,
     * so the cast holds and the work happens in the typed overload below.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        onBindViewHolder((ViewHolder) holder, position);
    }

    /**
     * Clearing first lets onBindViewHolder decide the selection afresh from Cache.messageSettings
     * during the rebind; if no setting matches any row, the list ends with nothing selected.
     */
    public void refreshList() {
        selectedPosition = -1;
        notifyDataSetChanged();
    }

    /**
     * Scans newest to oldest because viewHolders keeps one entry per bind, including repeats of
     * the same holder. getAdapterPosition reports each holder's current position, so a holder once
     * bound at 2 and later rebound at 5 matches only 5. Returns null when no tracked holder
     * currently sits at the position.
     */
    private ViewHolder holderAt(int position) {
        for (int i = viewHolders.size() - 1; i >= 0; i--) {
            if (viewHolders.get(i).getAdapterPosition() == position) {
                return viewHolders.get(i);
            }
        }
        return null;
    }

    /**
     * Row holder; its click listener reads and writes the adapter's selectedPosition and items
     * directly.
     */
    public class ViewHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView label;

        public ViewHolder(View root) {

            super(root);
            icon = (ImageView) root.findViewById(R.id.single_spcl_msg_img);
            label = (TextView) root.findViewById(R.id.single_spcl_msg_text);

            root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {


                    // Tapping the row that is already selected turns it off and restores its
                    // unselected icon and label.
                    if (selectedPosition == getAdapterPosition()) {
                        // removing color from icon from all option
                        ImageViewCompat.setImageTintList(icon, null);
                        switch ((String) items.get(selectedPosition)) {
                            case "important":
                                icon.setImageResource(R.drawable.ic_important_attachment);
                                label.setText(view.getContext().getString(R.string.str_set_as_imp));

                                break;

                            case "read_recipt":
                                icon.setImageResource(R.drawable.ic_read_recipt_attachment);
                                label.setText(view.getContext().getString(R.string.str_set_read_recipt));
                                break;

                            case "self_destroy":
                                icon.setImageResource(R.drawable.ic_self_destruct_attachment);
                                label.setText(view.getContext().getString(R.string.str_set_as_self_destruct));
                                break;

                            case "special":
                                icon.setImageResource(R.drawable.ic_special_effects_attachment);
                                label.setText(view.getContext().getString(R.string.str_set_an_effect));

                                // For the effect row the listener receives
                                // onSpecialMenuItemClicked("special") before
                                // onSpecialMenuItemRemoved, so deselecting it still reports its
                                // key.
                                listener.onSpecialMenuItemClicked("special");
                                break;
                        }

                        // it cancel the old message
                        listener.onSpecialMenuItemRemoved();
                        // Back to no selection, so the next tap on any row takes the
                        // selectedPosition == -1 branch.
                        selectedPosition = -1;
                        label.setSelected(false);

                    } else if (selectedPosition != -1 && selectedPosition != getAdapterPosition()) {

                        // old is null when no tracked holder is at the previous position; that
                        // row's look is then left alone, but the listener calls below still run.
                        ViewHolder old = holderAt(selectedPosition);
                        switch ((String) items.get(selectedPosition)) {
                            // it cancel the old message and set the new one
                            case "important":
                                if (old != null) {
                                    old.icon.setImageResource(R.drawable.ic_important_attachment);
                                    old.label.setText(view.getContext().getString(R.string.str_set_as_imp));
                                    ImageViewCompat.setImageTintList(old.icon, null);
                                }
                                // removePreviewIcon is called when the selection moves away from
                                // important or self-destruct, not from read receipt or the effect
                                // row.
                                listener.removePreviewIcon();
                                break;

                            case "read_recipt":
                                if (old != null) {
                                    old.icon.setImageResource(R.drawable.ic_read_recipt_attachment);
                                    old.label.setText(view.getContext().getString(R.string.str_set_read_recipt));
                                    ImageViewCompat.setImageTintList(old.icon, null);
                                }
                                break;

                            case "self_destroy":
                                if (old != null) {
                                    old.icon.setImageResource(R.drawable.ic_self_destruct_attachment);
                                    old.label.setText(view.getContext().getString(R.string.str_set_as_self_destruct));
                                    ImageViewCompat.setImageTintList(old.icon, null);
                                }
                                listener.removePreviewIcon();
                                break;

                            case "special":
                                if (old != null) {
                                    old.icon.setImageResource(R.drawable.ic_special_effects_attachment);
                                    ImageViewCompat.setImageTintList(old.icon, null);

                                    old.label.setText(view.getContext().getString(R.string.str_set_an_effect));
                                }
                                break;
                        }
                        if (old != null) {
                            old.label.setSelected(false);
                        }
                        //update the new adpater position

                        // updating the colors
                        selectedPosition = getAdapterPosition();
                        // Only three keys get a selected look; picking the effect row changes
                        // neither icon nor label, but its label is still marked selected and the
                        // listener is still told.
                        switch ((String) items.get(selectedPosition)) {
                            case "important":
                                icon.setImageResource(R.drawable.ic_important_selected);
                                ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(ContextCompat.getColor(view.getContext(), R.color.theme_color)));
                                label.setText(view.getContext().getString(R.string.str_remove_imp));
                                break;
                            case "self_destroy":
                                icon.setImageResource(R.drawable.ic_self_destruct_selected_attachment);
                                ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(ContextCompat.getColor(view.getContext(), R.color.theme_color)));
                                label.setText(view.getContext().getString(R.string.str_remove_self_destruct));
                                break;
                            case "read_recipt":
                                icon.setImageResource(R.drawable.ic_read_recipt_selected_attachment);
                                ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(ContextCompat.getColor(view.getContext(), R.color.theme_color)));
                                label.setText(view.getContext().getString(R.string.str_remove_read_receipt));
                                break;
                        }

                        // make it selected
                        label.setSelected(true);


                        // Example: with important at 0 selected, tapping read receipt at 1 resets
                        // row 0, calls removePreviewIcon, tints row 1, and then calls
                        // onSpecialMenuItemClicked("read_recipt").
                        listener.onSpecialMenuItemClicked((String) items.get(selectedPosition));

                    } else if (selectedPosition == -1) {

                        selectedPosition = getAdapterPosition();
                        // just setting the icon of selected itme
                        switch ((String) items.get(selectedPosition)) {
                            case "important":
                                icon.setImageResource(R.drawable.ic_important_selected);
                                ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(ContextCompat.getColor(view.getContext(), R.color.theme_color)));
                                label.setText(view.getContext().getString(R.string.str_remove_imp));
                                break;

                            case "self_destroy":
                                icon.setImageResource(R.drawable.ic_self_destruct_selected_attachment);
                                ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(ContextCompat.getColor(view.getContext(), R.color.theme_color)));
                                label.setText(view.getContext().getString(R.string.str_remove_self_destruct));
                                break;

                            case "read_recipt":
                                icon.setImageResource(R.drawable.ic_read_recipt_selected_attachment);
                                ImageViewCompat.setImageTintList(icon, ColorStateList.valueOf(ContextCompat.getColor(view.getContext(), R.color.theme_color)));
                                label.setText(view.getContext().getString(R.string.str_remove_read_receipt));
                                break;
                        }

                        // make it selected
                        label.setSelected(true);
                        listener.onSpecialMenuItemClicked((String) items.get(selectedPosition));

                    } else {
                        Log.d("Special Adapter", "Something went wrong");
                    }
                }
            });
        }
    }

    /**
     * Rebuilds a row's icon and label from its key and Cache.messageSettings; the holder is
     * recorded in viewHolders first so holderAt can find it after later clicks.
     */
    public void onBindViewHolder(ViewHolder holder, int position) {
        viewHolders.add(holder);

        switch ((String) items.get(position)) {
            case "important":
                // A setting of 1 shows important as selected and makes it the selected row; 5 does
                // the same for read receipt and 3 for self-destruct.
                if (Cache.messageSettings==1) {
                    holder.icon.setImageResource(R.drawable.ic_important_selected);
                    ImageViewCompat.setImageTintList(holder.icon, ColorStateList.valueOf(ContextCompat.getColor(holder.itemView.getContext(), R.color.theme_color)));
                    holder.label.setText(holder.itemView.getContext().getString(R.string.str_remove_imp));
                    // Binding never sets selectedPosition back to -1, so a row chosen by click
                    // keeps its selection while other rows rebind; only refreshList or a
                    // deselecting click clears it.
                    selectedPosition = position;
                }
                else {
                    // removing color from icon from all option
                    ImageViewCompat.setImageTintList(holder.icon, null);
                    holder.icon.setImageResource(R.drawable.ic_important_attachment);
                    holder.label.setText(holder.itemView.getContext().getString(R.string.str_set_as_imp));

                }
                break;

            case "read_recipt":
                if (Cache.messageSettings==5) {
                    holder.icon.setImageResource(R.drawable.ic_read_recipt_selected_attachment);
                    ImageViewCompat.setImageTintList(holder.icon, ColorStateList.valueOf(ContextCompat.getColor(holder.itemView.getContext(), R.color.theme_color)));
                    holder.label.setText(holder.itemView.getContext().getString(R.string.str_remove_read_receipt));
                    selectedPosition = position;
                }else{
                    // removing color from icon from all option
                    ImageViewCompat.setImageTintList(holder.icon, null);
                    holder.icon.setImageResource(R.drawable.ic_read_recipt_attachment);
                    holder.label.setText(holder.itemView.getContext().getString(R.string.str_set_read_recipt));

                }
                break;

            case "self_destroy":
                if (Cache.messageSettings==3) {
                    holder.icon.setImageResource(R.drawable.ic_self_destruct_selected_attachment);
                    ImageViewCompat.setImageTintList(holder.icon, ColorStateList.valueOf(ContextCompat.getColor(holder.itemView.getContext(), R.color.theme_color)));
                    holder.label.setText(holder.itemView.getContext().getString(R.string.str_remove_self_destruct));
                    selectedPosition = position;
                }else{
                    // removing color from icon from all option
                    ImageViewCompat.setImageTintList(holder.icon, null);
                    holder.icon.setImageResource(R.drawable.ic_self_destruct_attachment);
                    holder.label.setText(holder.itemView.getContext().getString(R.string.str_set_as_self_destruct));

                }
                break;

            // The effect row is always bound with its unselected look, whatever the setting; only
            // its label's selected state can differ.
            case "special":
                // removing color from icon from all option
                ImageViewCompat.setImageTintList(holder.icon, null);

                holder.label.setText(holder.itemView.getContext().getString(R.string.str_set_an_effect));
                holder.icon.setImageResource(R.drawable.ic_special_effects_attachment);
                break;
        }



        // Runs after every branch, so a rebound row's label selected state matches
        // selectedPosition.
        holder.label.setSelected(position == selectedPosition);

    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated with the parent for layout params but not attached; RecyclerView adds the row
        // itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.single_row_special_msg_item, parent, false);
        return new ViewHolder(view);
    }

    /**
     * onSpecialMenuItemClicked gets the key of each newly selected row, and also "special" when
     * the effect row is deselected; onSpecialMenuItemRemoved fires on every deselecting tap;
     * removePreviewIcon fires when the selection moves away from important or self-destruct.
     */
    public interface OnSpecialMenuItemClickListener {
        void onSpecialMenuItemClicked(String action);

        void onSpecialMenuItemRemoved();

        void removePreviewIcon();
    }
}
