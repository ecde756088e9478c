package com.ms.engage.ui;

import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.Cache.ToDosCache;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ToDoRecyclerAdapter
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private final View.OnClickListener clickListener;
    /**
     * Shared with the caller, not copied: the constructor and updateList store the given list
     * itself.
     */
    protected ArrayList itemList;
    private final WeakReference activityRef;
    private final StrikethroughSpan strikethroughSpan = new StrikethroughSpan();

    public ToDoRecyclerAdapter(ArrayList items, WeakReference object, View.OnClickListener listener) {
        itemList = items;
        Log.e("ToDoListAdapter", " itemList " + itemList);
        activityRef = object;
        clickListener = listener;
    }

    public int getCount() {
        return itemList.size();
    }

    public Object getItem(int position) {
        return itemList.get(position);
    }

    @Override
    public int getItemCount() {
        return itemList.size();
    }

    /**
     * Ids are positions, so a row's id changes when items move above it.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Any entry that is not a Priority, null included, gets type 2, the to-do row.
        return itemList.get(position) != null && itemList.get(position) instanceof ToDoItem.Priority ? 1 : 2;
    }

    /**
     * Removes the model from both lists first, so the move leaves a single copy, then inserts both
     * at toPosition - 1 but never below index 1. For example, toPosition 4 lands at index 3, while
     * toPosition 1 or 2 both land at index 1.
     */
    public void insertItem(int toPosition, ToDoItem model) {
        itemList.remove(model);
        ToDosCache.pendingToDos.remove(model);
        if (toPosition - 1 > 0) {
            ToDosCache.pendingToDos.add(toPosition - 1, model);
            itemList.add(toPosition - 1, model);
        } else {
            ToDosCache.pendingToDos.add(1, model);
            itemList.add(1, model);
        }
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 2) {
            TodoViewHolder todoViewHolder = (TodoViewHolder) holder;
            ToDoItem todoItem = (ToDoItem) itemList.get(position);
            holder.itemView.setOnClickListener(clickListener);
            holder.itemView.setTag(todoViewHolder.text);
            holder.itemView.setTag(todoViewHolder);
            holder.itemView.findViewById(R.id.todo_list_item_id).setTag(todoViewHolder.text);
            // Titles are turned from HTML into trimmed plain text, whose length bounds the
            // strikethrough span below.
            String title = KUtility.INSTANCE.fromHtml(todoItem.title).toString().trim();
            // The SPANNABLE buffer makes getText return a Spannable, which the completed branch
            // casts to. Each fresh setText also drops any span left from a recycled row, so the
            // open branch need not remove it.
            todoViewHolder.text.setText(title, TextView.BufferType.SPANNABLE);
            todoViewHolder.text.setTag(todoItem.id);
            if (todoItem.isCompleted) {
                Spannable spRef = (Spannable) todoViewHolder.text.getText();
                spRef.setSpan(strikethroughSpan, 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                todoViewHolder.checkBox.setChecked(true);
                todoViewHolder.text.setTextColor(((ToDoListActivityOld) activityRef.get()).getResources().getColor(R.color.grey_about));
            } else {
                todoViewHolder.checkBox.setChecked(false);
                todoViewHolder.text.setTextColor(((ToDoListActivityOld) activityRef.get()).getResources().getColor(R.color.black));
            }
            // The listener is the referenced activity itself; the checkbox is tagged with the
            // title TextView, whose own tag is the item id.
            todoViewHolder.checkBox.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) activityRef.get());
            todoViewHolder.checkBox.setTag(todoViewHolder.text);
        } else {
            ToDoItem.Priority item = (ToDoItem.Priority) itemList.get(position);
            PriorityViewHolder vh = (PriorityViewHolder) holder;
            // Priority 1, 2 and 3 map to the low, medium and high label and drawable; any other
            // value, such as 0, shows none.
            switch (item.priority) {
                case 1:
                    vh.label.setText(((ToDoListActivityOld) activityRef.get()).getString(R.string.todos_priority_low));
                    vh.priorityImage.setImageResource(R.drawable.todo_priority_low);
                    break;
                case 2:
                    vh.label.setText(((ToDoListActivityOld) activityRef.get()).getString(R.string.todos_priority_medium));
                    vh.priorityImage.setImageResource(R.drawable.todo_priority_medium);
                    break;
                case 3:
                    vh.label.setText(((ToDoListActivityOld) activityRef.get()).getString(R.string.todos_priority_high));
                    vh.priorityImage.setImageResource(R.drawable.todo_priority_high);
                    break;
                default:
                    vh.label.setText(((ToDoListActivityOld) activityRef.get()).getString(R.string.str_none));
                    vh.priorityImage.setImageResource(R.drawable.todo_priority_none);
                    break;
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            // Rows are inflated through the activity's application context from its layout
            // resources; attachToRoot is false because RecyclerView attaches rows itself.
            View todoPriorityView = LayoutInflater.from(((ToDoListActivityOld) activityRef.get()).
                    getApplicationContext()).inflate(((ToDoListActivityOld) activityRef.get()).getResources().
                    getLayout(R.layout.todos_list_row_layout), parent, false);
            return new PriorityViewHolder(todoPriorityView);
        } else {
            View todoView = LayoutInflater.from(((ToDoListActivityOld) activityRef.get()).
                    getApplicationContext()).inflate(((ToDoListActivityOld) activityRef.get()).getResources().
                    getLayout(R.layout.todo_item_layout), parent, false);
            return new TodoViewHolder(todoView);
        }
    }

    public void removeItem(ToDoItem model) {
        itemList.remove(model);
        ToDosCache.pendingToDos.remove(model);
    }

    public void updateList(ArrayList items) {
        itemList = items;
    }

    class PriorityViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        ImageView priorityImage;

        public PriorityViewHolder(View view) {
            super(view);
            label = view.findViewById(R.id.todo_label_item);
            priorityImage = view.findViewById(R.id.todo_priority_img);
        }
    }

    class TodoViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        CheckBox checkBox;

        public TodoViewHolder(View view) {
            super(view);
            text = view.findViewById(R.id.todo_txt_item);
            checkBox = view.findViewById(R.id.todo_item);
        }
    }
}
