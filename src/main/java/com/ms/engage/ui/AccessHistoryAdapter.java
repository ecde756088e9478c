/*
 * Shows access history entries in a RecyclerView with an optional trailing footer that drives
 * paging. Entries take positions 0 to size-1 as view type 1. When hasFooter is set, one extra
 * position at size is type 2. Binding that footer either asks the OnLoadMoreListener for more
 * entries or, when every entry already fits on screen, turns the footer off and refreshes. setData
 * and setFooter change state without notifying the adapter themselves.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.R;
import com.ms.engage.model.AccessModel;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.util.ArrayList;

public class AccessHistoryAdapter extends RecyclerView.Adapter {

    Context context;
    ArrayList items= new ArrayList();
    OnLoadMoreListener loadMoreListener;
    boolean hasFooter = true;
    EmptyRecyclerView recyclerView;
    public AccessHistoryAdapter(Context context,ArrayList items,OnLoadMoreListener loadMoreListener, EmptyRecyclerView recyclerView) {
        this.context= context;
        // Entries are copied into the adapter's own list, so later changes to the caller's list
        // stay unseen until setData is called.
        this.items.addAll(items);
        this.loadMoreListener = loadMoreListener;
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {

        if(hasFooter){
            return items.size()+1;
        }
        return items.size();
    }

    @Override
    public int getItemViewType(int position) {

        // Only position items.size() is the footer. With hasFooter false, that position is never
        // requested.
        if(position == items.size()){
            return 2;
        }

        return 1;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder.getItemViewType() == 1) {
            AccessModel model = (AccessModel) items.get(position);
            int iconId = UiUtility.getAccessHistoryIcon(model.accessType);
            AccessItemViewHolder viewHolder = (AccessItemViewHolder) holder;
            viewHolder.profileImage.getHierarchy().setPlaceholderImage(iconId);

            viewHolder.fileNameView.setText(KUtility.INSTANCE.fromHtml(model.accessType));
            // accessTime must be a numeric timestamp string, or Long.parseLong throws while
            // binding.
            viewHolder.byNameView.setText(TimeUtility.formatTime(Long.parseLong(model.accessTime)) + " " + KUtility.INSTANCE.fromHtml(model.accessStr));
        }
        else {
            LinearLayoutManager layoutManager1 = ((LinearLayoutManager) recyclerView.getLayoutManager());
            Log.d("last Visible item ", ""+(layoutManager1.findLastVisibleItemPosition()+1));
            Log.d("position ", ""+position);

            // With no entries, the footer stays shown and neither hides itself nor requests more.
            if(items.size() == 0){
                return;
            }
            // When the first row is fully visible and the last fully visible row reaches the end
            // of the entries, all of them fit on screen. In that case no more are loaded and the
            // footer is dropped. The refresh is posted 200 ms later instead of being run inside
            // the bind pass, where RecyclerView rejects adapter notifications during layout.
            if(layoutManager1.findFirstCompletelyVisibleItemPosition() == 0 && layoutManager1.findLastCompletelyVisibleItemPosition()+1 >= items.size()){
                hasFooter = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                },200);
            }else{
                // More entries are requested only when the footer is the position right after the
                // last visible row, that is, when it is scrolling into view.
                if(layoutManager1.findLastVisibleItemPosition()+1 == position && loadMoreListener != null){
                    loadMoreListener.onLoadMore();
                }
            }


        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new AccessItemViewHolder(LayoutInflater.from(context).inflate(R.layout.access_history_layout, parent, false));
        } else {
            return new FooterViewHolder(LayoutInflater.from(context).inflate(R.layout.old_feeds_footer_layout, parent, false));
        }
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class AccessItemViewHolder extends RecyclerView.ViewHolder
    {
        SimpleDraweeView profileImage;
        TextView fileNameView;
        TextView byNameView;
        View docTitleLayout;

        public AccessItemViewHolder(View convertView) {
            super(convertView);
            profileImage = convertView.findViewById(R.id.profile_img);
            fileNameView = convertView.findViewById(R.id.file_name_view);
            byNameView = convertView.findViewById(R.id.by_name);
            docTitleLayout = convertView.findViewById(R.id.doc_title_layout);
            fileNameView.setMaxLines(4);
            convertView.findViewById(R.id.divider).setVisibility(View.VISIBLE);
            docTitleLayout.setVisibility(View.VISIBLE);
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
            TextView textView = itemView.findViewById(R.id.old_feeds_id);
            textView.setText(context.getString(R.string.fetching_older) + " " + context.getString(R.string.access_history));
        }
    }

    public void setData(ArrayList data){
        items.clear();
        items.addAll(data);
    }

    public void setFooter(boolean showLoadMore){
        this.hasFooter = showLoadMore;
    }
}
