package com.ms.engage.ui;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.ms.engage.Cache.ToDoItem;
import com.ms.engage.Cache.ToDosCache;
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.ItemTouchHelperViewHolder;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class ManageToDoSectionsFragment extends Fragment implements View.OnClickListener, ManageTodoActivity.Savable{
    private View rootView;
    private EmptyRecyclerView recyclerView;
    private ToDoPriorityRecyclerAdapter adapter;
    private ArrayList<ToDoItem.Priority> priorities;
    private ManageTodoActivity parentActivity;
    private ToDoItem.Priority selectedPriority;
    /**
     * Set whenever a drag ends and cleared in onSave; ManageTodoActivity reads it to decide
     * whether leaving needs a discard prompt.
     */
    public boolean isDirty;
    public static String TAG = "ManageToDoSectionsFragment";

    /**
     * Caches the hosting activity on first use; returns null while the fragment is not attached.
     */
    public ManageTodoActivity getParentActivity(){
        if(parentActivity == null)
            parentActivity = (ManageTodoActivity) getActivity();
        return parentActivity;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Keeps this instance, including adapter and isDirty, across configuration changes, which
        // is why onResume checks for an existing adapter.
        setRetainInstance(true);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, Bundle savedInstanceState) {
        WeakReference manageToDoSectionsFragmentRef = new WeakReference(ManageToDoSectionsFragment.this);
        rootView = inflater.inflate(R.layout.manage_todo_fragment, container, false);
        init();
        return rootView;
    }

    public void init(){
        recyclerView = rootView.findViewById(R.id.listView);
        // Allows only vertical dragging; no swipe directions are given, so onSwiped has nothing to
        // handle.
        ItemTouchHelper.Callback callback = new ItemTouchHelper.Callback() {
            int dragStartPosition = -1;
            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
               return ItemTouchHelper.Callback.makeFlag(ItemTouchHelper.ACTION_STATE_DRAG, ItemTouchHelper.DOWN | ItemTouchHelper.UP);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                int fromPos = source.getAdapterPosition();
                int toPos = target.getAdapterPosition();
                if (dragStartPosition == -1) {
                    dragStartPosition = fromPos;
                }
                if (source instanceof ItemTouchHelperViewHolder) {
                    ItemTouchHelperViewHolder itemTouchHelperViewHolder = (ItemTouchHelperViewHolder) source;
                    itemTouchHelperViewHolder.onItemSelected();

                }
                if (null != adapter) {
                    ToDoItem.Priority priority = (ToDoItem.Priority) adapter.toDoPriorityMaster.remove(fromPos);
                    adapter.toDoPriorityMaster.add(toPos, priority);
                    adapter.notifyItemMoved(fromPos, toPos);
                    return true;
                }
                return false;
            }

            @Override
            public boolean isLongPressDragEnabled() {
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int i) {

            }
            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                viewHolder.itemView.clearAnimation();
                isDirty = true;
                if (viewHolder instanceof ItemTouchHelperViewHolder) {
                    final ItemTouchHelperViewHolder itemTouchHelperViewHolder = (ItemTouchHelperViewHolder) viewHolder;
                    itemTouchHelperViewHolder.onItemClear();
                    viewHolder.itemView.invalidate();
                }
               getParentActivity().updateHeaderBar(true, true);
            }
        };
        ItemTouchHelper itemTouchHelper = new ItemTouchHelper(callback);
        itemTouchHelper.attachToRecyclerView(recyclerView);

    }
    @Override
    public void onResume() {
        super.onResume();
        // Reloads priorities from the cache on every resume; the first time it builds the adapter
        // with this fragment as the row click listener.
        ArrayList<ToDoItem.Priority> tempPriorities = ToDosCache.getToDoPriority();
        priorities = tempPriorities;
        if(null == adapter) {
            adapter = new ToDoPriorityRecyclerAdapter(getContext(), priorities, this);
            recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
            recyclerView.setAdapter(adapter);
            registerForContextMenu(recyclerView);
        } else {
            adapter.setData(tempPriorities);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onSave() {
        int size = adapter.getData().size();
        String sort_order = "";
        for (int i = 0; i < size; i++) {
            ToDoItem.Priority priority = (ToDoItem.Priority) adapter.getData().get(i);
            if (!sort_order.isEmpty()) {
                sort_order += ",";
            }
            sort_order += "\"";
            sort_order += priority.id;
            sort_order += "\":\"";
            sort_order += i;
            sort_order += "\"";
        }
        isDirty = false;
        Log.d(TAG, "onSave: " + sort_order);
        if (Utility.isNetworkAvailable(getContext())) {
            // The "101" tag matches the dismiss calls in ManageTodoActivity.cacheModified.
            ProgressDialogHandler.show(getParentActivity(), getString(R.string.processing_str), true, false, "101");
            RequestUtility.reorderPriorityRequest(getParentActivity(), sort_order);
            // Storing the adapter list makes the next onResume show the new order without waiting
            // for a reload.
            ToDosCache.toDoPriority = adapter.getData();
        }
    }

    public void onDelete() {

    }
    @Override
    public void onClick(View v) {
        // Rows are tagged with their Priority; tapping one opens the edit fragment for it.
        if(v.getId() == R.id.container){
                selectedPriority = (ToDoItem.Priority)v.getTag();
                getParentActivity().addEditToDoHeaderFragment(selectedPriority);
        }
    }
}
