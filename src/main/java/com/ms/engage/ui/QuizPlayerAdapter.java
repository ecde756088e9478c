/*
 * Lists the users who took a quiz or survey, followed by an optional loading footer that drives
 * paging. Player rows show the name and a profile photo and open that user's profile on tap. When
 * the footer row is bound, it either hides itself because every player already fits on screen or
 * asks the OnLoadMoreListener for the next page. The owner replaces the rows with setData and
 * controls the footer with setFooter; setData does not notify the view itself.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.util.ArrayList;

public class QuizPlayerAdapter extends RecyclerView.Adapter{
    Context context;
    /**
     * Holds a private copy: the constructor and setData copy entries in, so later changes to the
     * caller's list are not seen until setData is called again.
     */
    ArrayList items = new ArrayList();
    OnLoadMoreListener loadMoreListener;
    EmptyRecyclerView recyclerView;
    /**
     * While true, the list has one extra row at position items.size(), which is the footer.
     */
    boolean footerVisible = true;

    public QuizPlayerAdapter(Context context, ArrayList items, OnLoadMoreListener loadMoreListener, EmptyRecyclerView recyclerView) {
        this.context = context;
        this.items.addAll(items);
        this.loadMoreListener = loadMoreListener;
        this.recyclerView = recyclerView;
    }

    @Override
    public int getItemCount() {
        // Example: 7 players with the footer visible gives 8 rows, and the last of them is the
        // footer.
        return (footerVisible) ? items.size() + 1 : items.size();
    }

    @Override
    public int getItemViewType(int position) {
        // 2 = footer, 1 = player row
        return position == items.size() ? 2 : 1;
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so an item's id changes when rows shift.
        return position;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == 1) {
            EngageUser user = (EngageUser) items.get(position);
            PlayerViewHolder viewHolder = (PlayerViewHolder)holder;
            viewHolder.nameText.setText(KUtility.INSTANCE.fromHtml(user.name));

            // When the configured photo shape is 2, the image's existing rounding parameters are
            // switched to a circle; if it has no rounding parameters, nothing changes.
            if(Utility.getPhotoShape(context) == 2){
                RoundingParams roundingParams = viewHolder.profileImage.getHierarchy().getRoundingParams();
                if(roundingParams !=null) {
                    roundingParams.setRoundAsCircle(true);
                    viewHolder.profileImage.getHierarchy().setRoundingParams(roundingParams);
                }
            }
            // The placeholder is built from the user's name and stays visible until the photo
            // loads, or for good when there is no usable photo.
            Drawable dr = Cache.getDefaultDrawableFromMessageSenderName(context, user.name);
            viewHolder.profileImage.getHierarchy().setPlaceholderImage(dr);

            // Spaces are encoded as %20 before parsing, and the encoded URL is written back into
            // the user object. Empty, blank or default photo URLs set Uri.EMPTY, so a recycled row
            // does not keep the previous user's photo.
            if (user.imageUrl != null && user.imageUrl.trim().length() != 0 && !Utility.isDefaultPhoto(user.imageUrl)) {
                String photoURL = user.imageUrl;
                photoURL = photoURL.replaceAll(" ", "%20");
                user.imageUrl = photoURL;
                viewHolder.profileImage.setImageURI(Uri.parse(photoURL));
            } else
                viewHolder.profileImage.setImageURI(Uri.EMPTY);

            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String felixId = user.id;
                    Log.d("ColleaguesListView", "showDetailsView() - felixId :: " + felixId);

                    Intent viewDetails = null;
                    // The signed-in user, matched against Engage.felixId, gets the self profile
                    // screen; anyone else gets the colleague profile.
                    if (felixId.equals(Engage.felixId)) {
                        viewDetails = new Intent(context, SelfProfileView.class);
                    } else {
                        viewDetails = new Intent(context, ColleagueProfileView.class);
                    }

                    viewDetails.putExtra("felixId", felixId);
                    viewDetails.putExtra("currentTabNumber", 1);
                    ((BaseActivity)context).isActivityPerformed = true;
                    context.startActivity(viewDetails);
                }
            });
        } else {
            // This branch binds the footer row, whose position equals items.size().
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            // With no players, the footer is left as it is and no page is requested.
            if (items.size() == 0) {
                return;
            }
            else if (layoutManager.findLastCompletelyVisibleItemPosition() + 1 >= items.size()) {
                footerVisible = false;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                }, 200);
            }
            else if (layoutManager.findLastVisibleItemPosition() + 1 == position) {
                if (loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == 1) {
            return new QuizPlayerAdapter.PlayerViewHolder(LayoutInflater.from(context).inflate(R.layout.quiz_player_list, parent, false));
        } else {
            return new QuizPlayerAdapter.FooterViewHolder(LayoutInflater.from(context).inflate(R.layout.old_feeds_footer_layout, parent, false));
        }
    }

    /**
     * Replaces the rows without notifying; the caller must follow with notifyDataSetChanged or
     * setFooter.
     */
    public void setData(ArrayList list) {
        items.clear();
        items.addAll(list);
    }

    /**
     * Adds or removes the footer row and redraws the whole list.
     */
    public void setFooter(boolean visible) {
        footerVisible = visible;
        notifyDataSetChanged();
    }

    class PlayerViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView profileImage;
        TextView nameText;
        public PlayerViewHolder(View itemView) {
            super(itemView);
            profileImage = itemView.findViewById(R.id.profile_img);
            nameText = itemView.findViewById(R.id.name);
        }
    }

    class FooterViewHolder extends RecyclerView.ViewHolder {
        public FooterViewHolder(View itemView) {
            super(itemView);
            TextView footerView = itemView.findViewById(R.id.old_feeds_id);
            footerView.setText(context.getString(R.string.fetching_older));
        }
    }
}
