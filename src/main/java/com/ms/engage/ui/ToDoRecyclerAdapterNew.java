package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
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

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.RelativePopupWindow;
import com.ms.engage.widget.menudrawer.ColorDrawable;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import org.jetbrains.annotations.NotNull;

public class ToDoRecyclerAdapterNew extends RecyclerView.Adapter {
    public ArrayList itemList;
    /**
     * Holds the popup most recently built by showInfoPopup; each call replaces it.
     */
    public RelativePopupWindow pw;
    /**
     * Attached to every bound checkbox; it stays null until setListener is called, so checkboxes
     * bound before then get no callback.
     */
    private CompoundButton.OnCheckedChangeListener checkedListener;
    private final View.OnClickListener clickListener;
    private final StrikethroughSpan strikethroughSpan = new StrikethroughSpan();
    private BaseActivity activity;
    private final WeakReference activityRef;
    /**
     * 40 dp converted to pixels once in the constructor and used as the popup's offsets from its
     * anchor.
     */
    private int anchorOffset;
    /**
     * When true, header rows hide their share layout and skip the shareType switch.
     */
    private boolean pendingOthers;
    /**
     * Set through setMode. Mode 1 hides all share controls on headers, and mode 0 picks the
     * your-manager text for share type "1". The value is also sent as the "mode" extra for share
     * type "2".
     */
    private int mode;

    public ToDoRecyclerAdapterNew(ArrayList items, WeakReference object, View.OnClickListener listener, BaseActivity activity) {
        itemList = items;
        Log.e("ToDoRecyclerAdapterNew", " itemList " + itemList);
        activityRef = object;
        clickListener = listener;
        this.activity = activity;
        anchorOffset = UiUtility.dpToPx(activity, 40.0F);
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

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Any non-Priority entry, null included, is type 2.
        return itemList.get(position) != null && itemList.get(position) instanceof ToDoItem.Priority ? 1 : 2;
    }

    public void isPendingOthers(boolean pending) {
        pendingOthers = pending;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 2) {
            final TodoViewHolder todoViewHolder = (TodoViewHolder) holder;
            ToDoItem todoItem = (ToDoItem) itemList.get(position);
            holder.itemView.setOnClickListener(clickListener);
            holder.itemView.setTag(todoViewHolder.text);
            holder.itemView.setTag(todoViewHolder);
            holder.itemView.findViewById(R.id.todo_list_item_id).setTag(todoViewHolder.text);
            // INVISIBLE rather than GONE keeps the checkbox's space in the layout, so restricted
            // rows keep the same layout as the others.
            if (todoItem.isRestrict) {
                todoViewHolder.checkBox.setVisibility(View.INVISIBLE);
            } else {
                todoViewHolder.checkBox.setVisibility(View.VISIBLE);
            }

            String title = KUtility.INSTANCE.fromHtml(todoItem.title).toString().trim();
            todoViewHolder.text.setText(title, TextView.BufferType.SPANNABLE);
            todoViewHolder.text.setTag(todoItem.id);
            // Reset on every bind because a recycled holder may still carry a color set in the
            // readable-date branch.
            todoViewHolder.dueDate.setTextColor(ContextCompat.getColor((Context) activityRef.get(), R.color.msg_summary_color));
            String dueDateInReadable = todoItem.dueDateReadable;
            // A non-empty dueDateReadable takes precedence over dueDate. Its duedateColor is
            // applied only when it starts with "#"; otherwise the summary color set above stays.
            if (dueDateInReadable != null && !dueDateInReadable.isEmpty()) {
                todoViewHolder.dueDate.setText(todoItem.dueDateReadable);
                todoViewHolder.dueDate.setVisibility(View.VISIBLE);
                if(todoItem.duedateColor!=null && !todoItem.duedateColor.isEmpty() && todoItem.duedateColor.startsWith("#")){
                    todoViewHolder.dueDate.setTextColor(Color.parseColor(todoItem.duedateColor));
                }
            } else if (todoItem.dueDate != 0) {
                String due = ((Context) activityRef.get()).getString(R.string.str_due_date);
                String activityStatus = todoItem.activityStatus;
                String actTs = "";
                // When the comparison is negative and the item is not completed, the date is
                // wrapped in a #ff0000 font tag. An activityStatus equal to "Past Due", in any
                // letter case, is appended in parentheses in both styles. Otherwise nothing is
                // appended, since actTs stays empty.
                int isPastDue = TimeUtility.compareDayWithCurrent(todoItem.dueDate);
                boolean isTestDue = false;
                if (activityStatus != null && !activityStatus.isEmpty())
                    isTestDue = activityStatus.equalsIgnoreCase("Past Due");
                if (isPastDue < 0 && !todoItem.isCompleted) {
                    todoViewHolder.dueDate.setText(KUtility.INSTANCE.fromHtml(due + " : <font color=\"#ff0000\">" +
                            TimeUtility.formatTimeOfByUserDate(todoItem.dueDate) + (isTestDue ? " (" + activityStatus + ")" : "") + "</font>"));
                } else {
                    todoViewHolder.dueDate.setText(KUtility.INSTANCE.fromHtml(due + " : " + TimeUtility.formatTimeOfByUserDate(todoItem.dueDate) + (isTestDue ? " (" + activityStatus + ")" : actTs)));
                }
                todoViewHolder.dueDate.setVisibility(View.VISIBLE);
            } else {
                todoViewHolder.dueDate.setVisibility(View.GONE);
            }
            // The category line appears only for a non-empty category, with the label and value
            // passed through fromHtml.
            if (todoItem.category != null && !todoItem.category.isEmpty()) {
                todoViewHolder.category.setText(KUtility.INSTANCE.fromHtml(((Context) activityRef.get()).getString(R.string.str_category) +
                        " : " + todoItem.category));
                todoViewHolder.category.setVisibility(View.VISIBLE);
            } else {
                todoViewHolder.category.setVisibility(View.GONE);
            }
            // Cleared before setChecked so that setting a recycled checkbox's state does not fire
            // the listener; it is attached again once text and state are set.
            todoViewHolder.checkBox.setOnCheckedChangeListener(null);
            if (todoItem.isCompleted) {
                // getText is a Spannable because the title was set with BufferType.SPANNABLE. The
                // strike covers the whole trimmed title, and the fresh setText on each bind drops
                // it for open items.
                Spannable spRef = (Spannable) todoViewHolder.text.getText();
                spRef.setSpan(strikethroughSpan, 0, title.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
                todoViewHolder.checkBox.setChecked(true);
                todoViewHolder.text.setTextColor(((Context) activityRef.get()).getResources().getColor(R.color.grey_about));
            } else {
                todoViewHolder.checkBox.setChecked(false);
                todoViewHolder.text.setTextColor(((Context) activityRef.get()).getResources().getColor(R.color.black));
            }
            // Runs after the completion branch, so a clickable title ends with the hyperlink color
            // for completed and open items alike.
            if (todoItem.isClickable) {
                todoViewHolder.text.setTextColor(((Context) activityRef.get()).getResources().getColor(R.color.mt_hyperlink_color));
            } else if (!todoItem.isCompleted) {
                todoViewHolder.text.setTextColor(((Context) activityRef.get()).getResources().getColor(R.color.black));
            }
            todoViewHolder.checkBox.setOnCheckedChangeListener(checkedListener);
            todoViewHolder.checkBox.setTag(todoViewHolder.text);
        } else {
            ToDoItem.Priority item = (ToDoItem.Priority) itemList.get(position);
            PriorityViewHolder vh = (PriorityViewHolder) holder;
            vh.label.setText(item.name);
            vh.priorityImage.setBackgroundColor(Color.parseColor(item.color));

            final ImageView shareIcon = vh.shareIcon;
            final View shareLayout = vh.shareLayout;
            // Mode 1 hides both share views. Any other mode shows them and clears the icon's own
            // click listener, so taps are handled by shareLayout.
            if (mode == 1) {
                shareIcon.setVisibility(View.GONE);
                shareLayout.setVisibility(View.GONE);
            } else {
                shareIcon.setVisibility(View.VISIBLE);
                shareLayout.setVisibility(View.VISIBLE);
                shareIcon.setOnClickListener(null);
                if (!pendingOthers) {
                    switch (item.shareType) {
                        // Share types "0" and "1" both open an info popup anchored on the tapped
                        // layout; for "1" the your-manager text is used only in mode 0.
                        case "0": {
                            shareIcon.setImageResource(R.drawable.todo_me_only);
                            shareLayout.setOnClickListener(view -> showInfoPopup(R.string.str_visible_to_you_only, view));
                        }
                        break;
                        case "1": {
                            final int visibleTo = mode == 0 ? R.string.str_visible_to_your_manager
                                    : R.string.str_visible_to_manager;
                            shareIcon.setImageResource(R.drawable.todo_manager);
                            shareLayout.setOnClickListener(view -> showInfoPopup(visibleTo, view));
                        }
                        break;
                        // Starts LikeMembersListView for this priority with the current mode as an
                        // extra, setting isActivityPerformed on the activity first.
                        case "2":
                            shareIcon.setImageResource(R.drawable.todo_share);
                            shareLayout.setOnClickListener(view -> {
                                Intent intent = new Intent((Context) activityRef.get(), LikeMembersListView.class);
                                intent.putExtra("selectedTodoPriority", item.priority);
                                intent.putExtra("isTodoPriority", true);
                                intent.putExtra("mode", mode);
                                activity.isActivityPerformed = true;
                                activity.startActivity(intent);
                            });
                            break;
                        case "3":
                            // Opens the same member list, without a mode extra, only when the
                            // section has shared users; with none, the icon and layout are hidden
                            // and the icon gets black_drawable.
                            if (item.shareUsersList.size() != 0) {
                                shareLayout.setOnClickListener(view -> {
                                    Intent intent = new Intent((Context) activityRef.get(), LikeMembersListView.class);
                                    intent.putExtra("selectedTodoPriority", item.priority);
                                    intent.putExtra("isTodoPriority", true);
                                    activity.isActivityPerformed = true;
                                    activity.startActivity(intent);
                                });
                            } else {
                                shareIcon.setVisibility(View.GONE);
                                shareLayout.setVisibility(View.GONE);
                                shareIcon.setImageResource(R.drawable.black_drawable);
                                shareIcon.setOnClickListener(null);
                            }
                            break;

                        default:
                            break;
                    }
                } else {
                    shareLayout.setVisibility(View.GONE);
                }
            }
        }
    }
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Rows are inflated through the activity's application context; attachToRoot is false
        // because RecyclerView attaches rows itself.
        if (viewType == 1) {
            View todoPriorityView = LayoutInflater.from(((Context) activityRef.get()).
                    getApplicationContext()).inflate(((Context) activityRef.get()).getResources().
                    getLayout(R.layout.todos_list_row_layout), parent, false);
            return new PriorityViewHolder(todoPriorityView);
        } else {
            View todoView = LayoutInflater.from(((Context) activityRef.get()).
                    getApplicationContext()).inflate(((Context) activityRef.get()).getResources().
                    getLayout(R.layout.todo_item_layout_new), parent, false);
            return new TodoViewHolder(todoView);
        }
    }

    /**
     * Stores the caller's list itself, without copying it or notifying observers.
     */
    public void setData(@NotNull ArrayList items) {
        itemList = items;
    }

    public void setListener(CompoundButton.OnCheckedChangeListener listener) {
        this.checkedListener = listener;
    }

    public void setMode(int mode) {
        this.mode = mode;
    }

    class PriorityViewHolder extends RecyclerView.ViewHolder {
        TextView label;
        ImageView priorityImage;
        ImageView shareIcon;
        View shareLayout;

        public PriorityViewHolder(View view) {
            super(view);
            label = view.findViewById(R.id.todo_label_item);
            priorityImage = view.findViewById(R.id.todo_priority_img);
            shareIcon = view.findViewById(R.id.todo_share_desc);
            view.findViewById(R.id.todo_label_item_separator);
            shareLayout = view.findViewById(R.id.todoShareLayout);
        }
    }

    class TodoViewHolder extends RecyclerView.ViewHolder {
        TextView text;
        TextView category;
        TextView dueDate;
        CheckBox checkBox;

        TodoViewHolder(View view) {
            super(view);
            text = view.findViewById(R.id.todo_txt_item);
            category = view.findViewById(R.id.category_txt);
            dueDate = view.findViewById(R.id.due_date_txt);
            checkBox = view.findViewById(R.id.todo_item);
        }
    }



    /**
     * Opens the members a priority section is shared with, in the adapter's mode (share type
     * "2").
     */
    static void openSharedListWithMode(ToDoRecyclerAdapterNew adapter, ToDoItem.Priority item, View view) {
        Intent intent = new Intent((Context) adapter.activityRef.get(), LikeMembersListView.class);
        intent.putExtra("selectedTodoPriority", item.priority);
        intent.putExtra("isTodoPriority", true);
        intent.putExtra("mode", adapter.mode);
        adapter.activity.isActivityPerformed = true;
        adapter.activity.startActivity(intent);
    }

    /**
     * Opens the members a priority section is shared with (share type "3").
     */
    static void openSharedList(ToDoRecyclerAdapterNew adapter, ToDoItem.Priority item, View view) {
        Intent intent = new Intent((Context) adapter.activityRef.get(), LikeMembersListView.class);
        intent.putExtra("selectedTodoPriority", item.priority);
        intent.putExtra("isTodoPriority", true);
        adapter.activity.isActivityPerformed = true;
        adapter.activity.startActivity(intent);
    }

    /**
     * Builds a new popup on every call. On API 21 and 22 the window is created with wrap-content
     * size and focusable set; on other versions it is created from the activity and given the view
     * afterward. Either way it is outside-touchable, shows stringRes and is placed with
     * anchorOffset and its negation as offsets.
     */
    void showInfoPopup(int stringRes, @NonNull View anchor) {
        // inflate layout
        LayoutInflater layoutInflater = LayoutInflater.from(activity);
        // Inflated with a null root because the popup has no parent view; SuppressLint silences
        // the lint warning about that.
        @SuppressLint("InflateParams") View poppyView = layoutInflater.inflate(R.layout.todo_info, null);
        if (Build.VERSION_CODES.LOLLIPOP == Build.VERSION.SDK_INT || Build.VERSION_CODES.LOLLIPOP_MR1 == Build.VERSION.SDK_INT) {
            pw = new RelativePopupWindow(poppyView, ViewGroup.LayoutParams.WRAP_CONTENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT, true);
        } else {
            pw = new RelativePopupWindow(activity);
            pw.setContentView(poppyView);
        }
        pw.setOutsideTouchable(true);
        TextView infoTV = (TextView) poppyView.findViewById(R.id.info);
        infoTV.setText(stringRes);
        // Set listener on dismiss
        pw.setOnDismissListener(new PopupDismissListener(this));
        pw.setBackgroundDrawable(new ColorDrawable());
        pw.showOnAnchor(anchor, 2, 1, anchorOffset, -anchorOffset, true);
    }

}
