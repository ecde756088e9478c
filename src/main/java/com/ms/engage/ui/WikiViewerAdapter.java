/*
 * Shows the viewers of a wiki page in a RecyclerView, with an optional footer row that drives
 * paging. Viewer rows show an avatar, name, total views, last view time and a list of platforms.
 * When the footer is bound, it either removes itself once every viewer is fully visible or asks
 * the OnLoadMoreListener for more rows. setData and setFooter let the owner swap the list and
 * control the footer from outside.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.model.WikiViewer;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.util.ArrayList;

public class WikiViewerAdapter extends RecyclerView.Adapter {

    /**
     * This raw list holds WikiViewer objects, which onBindViewHolder casts each element to.
     */
    ArrayList viewers;
    Context context;
    OnLoadMoreListener loadMoreListener;
    EmptyRecyclerView recyclerView;
    /**
     * When true, getItemCount adds one row after the viewers that is bound as the loading footer.
     */
    boolean hasFooter;
    /**
     * The value starts as 50 dp and the constructor overwrites it with the pixel size used for
     * placeholder avatars.
     */
    int avatarSize = 50;

    public WikiViewerAdapter(ArrayList viewers, Context context,final OnLoadMoreListener loadMoreListener,final EmptyRecyclerView recyclerView){
        this.viewers = viewers;
        this.context = context;
        this.loadMoreListener = loadMoreListener;
        this.recyclerView = recyclerView;
        // The footer is shown only when the first page has 20 or more viewers. For example, 19
        // viewers give no footer and 20 give 21 rows.
        if(viewers.size()<20)
            this.hasFooter = false;
        else
            this.hasFooter = true;
        avatarSize = UiUtility.dpToPx(context, avatarSize);
    }

    @Override
    public int getItemCount() {
        if(hasFooter == true)
            return viewers.size() + 1;
        else
            return viewers.size();
    }

    @Override
    public int getItemViewType(int position)
    {
        // Only index viewers.size() is a footer, and that index exists only while hasFooter adds
        // the extra row.
        if(position == viewers.size())
        {
            return 2;
        }
        else
        {
            return 1;
        }
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if(holder.getItemViewType() == 1)
        {
            ViewerViewHolder viewHolder = (ViewerViewHolder) holder;
            WikiViewer viewer = (WikiViewer) viewers.get(position);
            // Photo shape 2 makes the avatar a circle, but only when the drawee already has
            // rounding params to modify.
            if(Utility.getPhotoShape(context) == 2) {
                RoundingParams roundingParams = viewHolder.profileImage.getHierarchy().getRoundingParams();
                if (roundingParams!=null) {
                    roundingParams.setRoundAsCircle(true);
                    viewHolder.profileImage.getHierarchy().setRoundingParams(roundingParams);
                }
            }
            // The placeholder is built from the viewer's name, so it shows while the image loads
            // and whenever there is no URL.
            viewHolder.profileImage.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(context, viewer.name, avatarSize));
            if (viewer.userImageUrl != null && viewer.userImageUrl.trim().length()!=0)
            {
                // Spaces are encoded as %20 and the result is stored back into the model, so later
                // binds reuse the encoded URL.
                viewer.userImageUrl = viewer.userImageUrl.replaceAll(" ", "%20");
                viewHolder.profileImage.setImageURI(Uri.parse(viewer.userImageUrl));
            }
            else
            {
                // An empty Uri clears any image left in a recycled holder from an earlier row.
                viewHolder.profileImage.setImageURI(Uri.EMPTY);
            }
            viewHolder.nameView.setText(viewer.name);
            viewHolder.totalViewView.setText(viewer.userViewCount+" "+context.getString(R.string.str_total_views));
            // updatedAt must be a numeric string, because Long.parseLong throws on anything else.
            viewHolder.viewedAtView.setText(context.getString(R.string.str_viewed)+" "+TimeUtility.formatActiveAtTime(Long.parseLong(viewer.updatedAt), true));
            // Each platform present adds its label and a comma, with a space before every label
            // after Android. The desktop label covers both desktop and messenger codes.
            StringBuffer stringBuffer = new StringBuffer();
            if(viewer.platforms.contains(Constants.PLATFORM_ANDROID_CODE)){
                stringBuffer.append(context.getString(R.string.str_android));
                stringBuffer.append(",");
            }
            if(viewer.platforms.contains(Constants.PLATFORM_IPHONE_CODE)){
                stringBuffer.append(" ");
                stringBuffer.append(context.getString(R.string.str_iphone));
                stringBuffer.append(",");
            }
            if(viewer.platforms.contains(Constants.PLATFORM_WEB_CODE)){
                stringBuffer.append(" ");
                stringBuffer.append(context.getString(R.string.str_web));
                stringBuffer.append(",");
            }
            if(viewer.platforms.contains(Constants.PLATFORM_EMAIL_CODE)){
                stringBuffer.append(" ");
                stringBuffer.append(context.getString(R.string.str_email));
                stringBuffer.append(",");
            }
            if(viewer.platforms.contains(Constants.PLATFORM_DESKTOP_CODE) || viewer.platforms.contains(Constants.PLATFORM_MESSENGER_CODE)){
                stringBuffer.append(" ");
                stringBuffer.append(context.getString(R.string.str_desktop));
                stringBuffer.append(",");
            }
            if(viewer.platforms.contains(Constants.PLATFORM_IPAD_CODE)){
                stringBuffer.append(" ");
                stringBuffer.append(context.getString(R.string.str_ipad));
                stringBuffer.append(",");
            }
            if(viewer.platforms.contains(Constants.PLATFORM_WINDOWSPH_CODE)){
                stringBuffer.append(" ");
                stringBuffer.append(context.getString(R.string.str_windowsph));
                stringBuffer.append(",");
            }
            if(viewer.platforms.contains(Constants.PLATFORM_MAC_CODE)){
                stringBuffer.append(" ");
                stringBuffer.append(context.getString(R.string.str_mac));
                stringBuffer.append(",");
            }
            // The final comma is cut off. For example, Android and web give "Android, Web," and
            // are shown as "Android, Web".
            if(stringBuffer.length() != 0)
                viewHolder.platformView.setText(stringBuffer.substring(0, stringBuffer.length()-1));
            else
                viewHolder.platformView.setText("");
        }
        else
        {
            // Footer branch: it assumes the RecyclerView uses a LinearLayoutManager.
            LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
            Log.d("last Visible item ", ""+(layoutManager.findLastVisibleItemPosition()+1));
            Log.d("position ", ""+position);

            // With no viewers, the footer neither hides itself nor requests more.
            if(viewers.size() == 0)
                return;

            // If every viewer is fully visible, no more loading is needed. For example, with 20
            // viewers and the last fully visible position at 19, 19+1 >= 20 drops the footer.
            if((layoutManager.findLastCompletelyVisibleItemPosition()+1) >= viewers.size()) {
                hasFooter = false;
                // The refresh is posted 200 ms later instead of being called inside this bind
                // pass. hasFooter is already false, so the count shrinks then.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        notifyDataSetChanged();
                    }
                }, 200);
                return;
            }
            // More rows are requested only when the footer sits just past the last visible
            // position. For example, with the last visible position at 19 and the footer at 20,
            // onLoadMore fires.
            if((layoutManager.findLastVisibleItemPosition() + 1) == position && loadMoreListener!=null)
                loadMoreListener.onLoadMore();

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        /**
         * Inflate a viewer row if viewType = 1
         */
        if (viewType == 1)
            return new ViewerViewHolder(LayoutInflater.from(context).inflate(R.layout.wiki_viewer_item, viewGroup, false));
        else
            return new FooterViewHolder(LayoutInflater.from(context).inflate(R.layout.old_feeds_footer_layout, viewGroup, false));
    }

    /**
     * The new list replaces the old one by reference. hasFooter is left unchanged, so callers
     * adjust it with setFooter.
     */
    public void setData(ArrayList newDataSet)
    {
        viewers = newDataSet;
        notifyDataSetChanged();
    }

    /**
     * No notify happens here, so the footer appears or disappears on the next refresh of the list.
     */
    public  void setFooter(boolean value) {
        hasFooter = value;
    }

    /**
     * Caches the row's views once per inflated wiki_viewer_item so binding does not repeat the
     * findViewById lookups.
     */
    class ViewerViewHolder extends RecyclerView.ViewHolder {
        SimpleDraweeView profileImage;
        TextView viewedAtView, nameView, totalViewView, platformView;

        public ViewerViewHolder(View x) {
            super(x);

            profileImage = (SimpleDraweeView) x.findViewById(R.id.profile_img);
            viewedAtView = (TextView) x.findViewById(R.id.viewAt);
            nameView = (TextView) x.findViewById(R.id.name);
            totalViewView = (TextView) x.findViewById(R.id.totalView);
            platformView = (TextView) x.findViewById(R.id.platform_name);
        }
    }

    /**
     * ViewHolder for the Footer of RecyclerView
     */
    class FooterViewHolder extends RecyclerView.ViewHolder {

        /**
         * Inner class so it can use the adapter's context. Its text, "fetching older" followed by
         * the access-history string, is set once at creation.
         */
        public FooterViewHolder(View x) {
            super(x);
            TextView tvTitle = (TextView) x.findViewById(R.id.old_feeds_id);
            tvTitle.setText(context.getString(R.string.fetching_older)+" "+context.getString(R.string.access_history));
        }
    }
}
