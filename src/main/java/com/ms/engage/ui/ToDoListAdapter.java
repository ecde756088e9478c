package com.ms.engage.ui;

import android.content.Context;
import android.text.Spannable;
import android.text.style.StrikethroughSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.Cache.ToDosCache;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ToDoListAdapter extends BaseAdapter {
    /**
     * A mixed list of headers and to-dos, replaced as a whole by updateList.
     */
    private ArrayList items;
    /**
     * This one span instance is set on every completed row.
     */
    private final StrikethroughSpan strikethroughSpan = new StrikethroughSpan();

    private final WeakReference contextRef;
    private final View.OnClickListener itemClickListener;

    public ToDoListAdapter(ArrayList itemsList, WeakReference context, View.OnClickListener itemClickListener) {
        items = itemsList;
        Log.d("ToDoListAdapter", " itemList " + items);
        contextRef = context;
        this.itemClickListener = itemClickListener;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View tempView;
        Object item = items.get(position);
        if (item == null || !(item instanceof ToDoItem)) {
            ToDoItem.Priority sectionItem = (ToDoItem.Priority) items.get(position);
            final LayoutInflater todoInflater = (LayoutInflater) (((ToDoListActivityOld) contextRef.get()).getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            tempView = todoInflater.inflate(((ToDoListActivityOld) contextRef.get()).getResources().getLayout(R.layout.todos_list_row_layout), parent, false);
            TextView label = tempView.findViewById(R.id.todo_label_item);
            ImageView img = tempView.findViewById(R.id.todo_priority_img);
            // Header label and icon by level: 1 is low, 2 medium, 3 high, and any other value is
            // none.
            switch (sectionItem.priority) {
                case 1:
                    label.setText(((ToDoListActivityOld) contextRef.get()).getString(R.string.todos_priority_low));
                    img.setImageResource(R.drawable.todo_priority_low);
                    break;
                case 2:
                    label.setText(((ToDoListActivityOld) contextRef.get()).getString(R.string.todos_priority_medium));
                    img.setImageResource(R.drawable.todo_priority_medium);
                    break;
                case 3:
                    label.setText(((ToDoListActivityOld) contextRef.get()).getString(R.string.todos_priority_high));
                    img.setImageResource(R.drawable.todo_priority_high);
                    break;
                default:
                    label.setText(((ToDoListActivityOld) contextRef.get()).getString(R.string.str_none));
                    img.setImageResource(R.drawable.todo_priority_none);
                    break;
            }
        } else {
            ToDoItem aboutCardItem = (ToDoItem) items.get(position);
            final LayoutInflater todoInflater = (LayoutInflater) (((ToDoListActivityOld) contextRef.get()).getSystemService(Context.LAYOUT_INFLATER_SERVICE));
            tempView = todoInflater.inflate(((ToDoListActivityOld) contextRef.get()).getResources().getLayout(R.layout.todo_item_layout), parent, false);
            tempView.setOnClickListener(itemClickListener);
            final TextView todoTxtItem = tempView.findViewById(R.id.todo_txt_item);
            CheckBox checkBoxItem = tempView.findViewById(R.id.todo_item);

            // The checkbox carries its title view as tag and the title view carries the to-do id,
            // so both can be reached from the checkbox.
            checkBoxItem.setTag(todoTxtItem);
            final CheckViewHolder viewHolder = new CheckViewHolder();
            tempView.setTag(viewHolder);
            final String title = KUtility.INSTANCE.fromHtml(aboutCardItem.title).toString().trim();

            // SPANNABLE lets getText be cast to Spannable when the strike-through is applied
            // below.
            todoTxtItem.setText(title, TextView.BufferType.SPANNABLE);
            todoTxtItem.setTag(aboutCardItem.id);
            if (aboutCardItem.isCompleted) {
                Spannable spannable = (Spannable) todoTxtItem.getText();
                // The span covers the whole trimmed title, for example 0 to 8 for "Buy milk".
                spannable.setSpan(strikethroughSpan, 0, title.length(),
                        Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                checkBoxItem.setChecked(true);
                todoTxtItem.setTextColor(((ToDoListActivityOld) contextRef.get()).getResources().getColor(R.color.grey_about));
            } else {
                checkBoxItem.setChecked(false);
                todoTxtItem.setTextColor(((ToDoListActivityOld) contextRef.get()).getResources().getColor(R.color.black));
            }

            // Attached after the checked state is set, so setting that state here does not reach
            // the listener.
            checkBoxItem.setOnCheckedChangeListener((CompoundButton.OnCheckedChangeListener) contextRef.get());
        }
        return tempView;
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    /**
     * The lowest index used is 1: positions 0, 1 and 2 insert at 1, and position 5 inserts at 4.
     * The same index is used in pendingToDos.
     */
    public void insertItem(int position, ToDoItem item) {
        if ((position - 1) <= 0) {
            ToDosCache.pendingToDos.add(1, item);
            items.add(1, item);
        } else {
            ToDosCache.pendingToDos.add(position - 1, item);
            items.add(position - 1, item);
        }
    }

    /**
     * Removes the first equal entry from the adapter's list and from pendingToDos.
     */
    public void removeItem(ToDoItem item) {
        items.remove(item);
        ToDosCache.pendingToDos.remove(item);
    }

    public void updateList(ArrayList list) {
        items = list;
    }

    public class CheckViewHolder {

    }
}
