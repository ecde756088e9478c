package com.ms.engage.ui;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.R;
import com.ms.engage.widget.recycler.ItemTouchHelperViewHolder;

import java.util.ArrayList;

public class ToDoPriorityRecyclerAdapter
        extends RecyclerView.Adapter<ToDoPriorityRecyclerAdapter.PriorityViewHolder> {

    private Context context;
    /**
     * Loaded once in the constructor; it is put, followed by a space, in front of the visibility
     * line of every read-only row.
     */
    String adminManagedText;
    protected ArrayList toDoPriorityMaster = new ArrayList();
    View.OnClickListener clickListener;

    protected ToDoPriorityRecyclerAdapter(Context mContext, ArrayList data, View.OnClickListener mListener) {
        context = mContext;
        clickListener = mListener;
        adminManagedText = context.getString(R.string.str_setup_by_domain_admin);
        setData(data);
    }

    /**
     * Returns the internal list itself, not a copy, so edits made through it change what later
     * binds.
     */
    public ArrayList getData() {
        return toDoPriorityMaster;
    }

    @Override
    public int getItemCount() {
        return toDoPriorityMaster.size();
    }

    @Override
    public void onBindViewHolder(final PriorityViewHolder holder, int position) {

        ToDoItem.Priority item = (ToDoItem.Priority) toDoPriorityMaster.get(position);
        holder.label.setText(item.name);

        // White stays when item.color cannot be parsed, for example a null or malformed string,
        // because every exception from parseColor is caught and ignored.
        int color = Color.WHITE;
        try {
            color = Color.parseColor(item.color);
        } catch (Exception e) {
        }
        holder.priorityImage.setBackgroundColor(color);

        holder.label.setTag(item);
        holder.container.setTag(item);

        // Both branches set alpha, listener and icon visibility because holders are recycled;
        // leaving one out would carry over the previous row's state, such as a click listener on a
        // read-only row.
        if (!item.is_readonly) {
            holder.label.setAlpha(1.0f);
            holder.container.setOnClickListener(clickListener);
            holder.rightIcon.setVisibility(View.VISIBLE);
        } else {
            holder.label.setAlpha(0.5f);
            holder.container.setOnClickListener(null);
            holder.rightIcon.setVisibility(View.GONE);
        }

        TextView txtVisible = holder.visibilityText;
        // shareType "1" gives the manager text and "2" puts the user count into
        // str_visible_to_users, so three shared users give "3". "3" puts the str_specific text in
        // that slot, and any other value gives the you-only text.
        switch (item.shareType) {
            case "1":
                txtVisible.setText(item.is_readonly ? adminManagedText + " " +
                        context.getString(R.string.str_visible_to_manager)
                        : context.getString(R.string.str_visible_to_manager));
                break;
            case "2":
                txtVisible.setText(item.is_readonly ?
                        adminManagedText + " " +
                                String.format(context.getString(R.string.str_visible_to_users),
                                        "" + item.shareUsersList.size()) :
                        String.format(context.getString(R.string.str_visible_to_users), "" + item.shareUsersList.size()));
                break;
            case "3":
                txtVisible.setText(item.is_readonly ? adminManagedText + " " +
                        String.format(context.getString(R.string.str_visible_to_users), context.getString(R.string.str_specific))
                        : String.format(context.getString(R.string.str_visible_to_users), context.getString(R.string.str_specific)));
                break;

            default:
                txtVisible.setText(item.is_readonly ? adminManagedText + " " +
                        context.getString(R.string.str_visible_to_you_only)
                        : context.getString(R.string.str_visible_to_you_only));

        }

    }

    /**
     * Clearing first makes repeated calls replace the contents rather than append to them; no
     * observers are notified here.
     */
    protected void setData(ArrayList data) {
        toDoPriorityMaster.clear();
        toDoPriorityMaster.addAll(data);
    }

    @Override
    public PriorityViewHolder onCreateViewHolder(ViewGroup parent, int position) {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        PriorityViewHolder viewHolder = new PriorityViewHolder(LayoutInflater.from(context).inflate(R.layout.todo_priority_item, parent, false));

        return viewHolder;
    }

    class PriorityViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        TextView label;
        View priorityImage;
        View container;
        View rightIcon;
        ImageView icon;
        TextView visibilityText;


        public PriorityViewHolder(View view) {
            super(view);

            label = (TextView) view.findViewById(R.id.todo_label_item);
            priorityImage = view.findViewById(R.id.todo_priority_img);
            container = view.findViewById(R.id.container);
            rightIcon = view.findViewById(R.id.rightIcon);
            icon = view.findViewById(R.id.icon);
            visibilityText = (TextView) view.findViewById(R.id.todo_visibilty);
        }

        /**
         * Gives the label and icon the theme color and shows the icon; onItemClear sets both back
         * to black and leaves the icon's visibility as it is.
         */
        @Override
        public void onItemSelected() {
            label.setTextColor(context.getResources().getColor(R.color.theme_color));
            icon.setVisibility(View.VISIBLE);
            icon.setColorFilter(context.getResources().getColor(R.color.theme_color), PorterDuff.Mode.SRC_IN);
        }

        @Override
        public void onItemClear() {
            label.setTextColor(context.getResources().getColor(R.color.black));
            icon.setColorFilter(context.getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);
        }
    }
}
