/*
 * Shows CompanyNewsScreen's posts as cards, optionally followed by a footer row that triggers
 * loading older posts. feeds is the adapter's own copy of the posts. When noFooter is true,
 * getItemCount adds one row, and getItemViewType marks the row at index feeds.size() as the footer
 * (type 2). When the footer is bound, one of two things happens. If every post already fits on
 * screen, the footer is dropped and a refresh is posted. Otherwise, if the footer sits just after
 * the last visible row, the load-more listener is called.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.net.Uri;
import android.os.Handler;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.Feed;
import com.ms.engage.R;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class CompanyPostAdapter extends RecyclerView.Adapter
{
	/**
	 * The screen is held weakly and is fetched again wherever a string resource or a click needs
	 * it.
	 */
	WeakReference					screenRef			= null;
	private boolean					noFooter			= false;
	protected SoftReference			context;
	private ArrayList				feeds;
	private LayoutInflater			inflater;
	private int						layoutRes;
	EmptyRecyclerView				recyclerView;
	private OnLoadMoreListener		loadMoreListener;
	/**
	 * The fonts are loaded from assets once per adapter rather than once per bind.
	 */
	Typeface						boldTypeface, regularTypeface;
	
	class FooterHolder extends RecyclerView.ViewHolder{
		public FooterHolder(final View itemView) {
			super(itemView);
			final TextView footerView = (TextView) itemView.findViewById(R.id.old_feeds_id);
			// The footer label joins a string resource and the configured news label name.
			footerView.setText(((CompanyNewsScreen)screenRef.get()).getString(R.string.fetching_older) + " " + ConfigurationCache.CompanyNewsLabelName);
			final LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            // LayoutParams margins are in pixels, not dp.
            params.setMargins(100, 10, 10, 10);
			params.gravity = Gravity.CENTER;
			footerView.setLayoutParams(params);
		}
	}
	class FeedHolder extends RecyclerView.ViewHolder{
		TextView descriptionText, titleText, announcementText, mustReadText,createdAtText, createdByText;
		SimpleDraweeView backgroundImage;
		public FeedHolder(View v) {
			super(v);
			announcementText = (TextView)v.findViewById(R.id.announcement_txt);
			mustReadText = (TextView) v.findViewById(R.id.mustread_txt);
			descriptionText = (TextView)v.findViewById(R.id.company_description);
			createdAtText  = (TextView)v.findViewById(R.id.created_at);
			createdByText = (TextView)v.findViewById(R.id.created_by);
			titleText = (TextView)v.findViewById(R.id.company_title);
			backgroundImage = (SimpleDraweeView)v.findViewById(R.id.page_bg);
			LinearLayout tileImage = (LinearLayout) v.findViewById(R.id.lyt_img);
			RelativeLayout tileInfo = (RelativeLayout) v.findViewById(R.id.lyt_info);
		}
	}
	
	public CompanyPostAdapter(final CompanyNewsScreen screen, final Context context, final int layoutRes, ArrayList list, final EmptyRecyclerView recyclerView, OnLoadMoreListener listener) {
		screenRef = new WeakReference(screen);
		this.context = new SoftReference(context);
		this.layoutRes = layoutRes;
		this.feeds = new ArrayList(list);
		inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		regularTypeface = Typeface.createFromAsset(context.getAssets(),"helvetica.ttf");
		boldTypeface = Typeface.createFromAsset(context.getAssets(),"HelveticaBold.otf");
		this.recyclerView = recyclerView;
		loadMoreListener = listener;
		// The test is strict, so an initial list of exactly WIKIS_LIMIT posts gets no footer.
		if(list.size() > Constants.WIKIS_LIMIT) noFooter = true;
	}

	public Object getItem(int position) {
		return feeds.get(position);
	}

	@Override
	public int getItemCount() {
		if (noFooter) {
			// For example, 25 posts with the footer on give 26 rows, and index 25 is the footer.
			return feeds.size() + 1;
		}
		return feeds.size();
	}
	
	@Override
	public int getItemViewType(int position) {
		// 2: footer, 1: feed item
		return position == feeds.size() ? 2 : 1;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder,final int position) {
		if (holder.getItemViewType() == 1) {
			FeedHolder viewHolder1 = (FeedHolder) holder;
			final Feed feedObj = (Feed) getItem(position);
			viewHolder1.titleText.setTypeface(regularTypeface);
			// A post that needs acknowledgement and has not been acknowledged shows a preview
			// placeholder instead of its text.
			if (feedObj.isAckRequired && !feedObj.isAcknowledge){
				viewHolder1.descriptionText.setText(((CompanyNewsScreen)screenRef.get()).getString(R.string.post_content_preview));
			}
			else{
				viewHolder1.descriptionText.setText(Utility.encodeArrowTags(feedObj.strippedDesc));
			}
			viewHolder1.titleText.setTypeface(boldTypeface);
			viewHolder1.titleText.setText(feedObj.companyNewsHeader);
			final String str = String.format(((CompanyNewsScreen)screenRef.get()).getString(R.string.str_format_by), feedObj.name);
			viewHolder1.createdByText.setText(str);
			// updatedAt must be a decimal number, or Long.parseLong throws. The localized "ago"
			// word is removed from the formatted time.
			viewHolder1.createdAtText.setText(TimeUtility.formatActiveAtTime(Long.parseLong(feedObj.updatedAt), true).replace(((CompanyNewsScreen)screenRef.get()).getString(R.string.str_ago),""));
			if(feedObj.isAnnouncement || feedObj.isCompanyAnnouncement)
				viewHolder1.announcementText.setVisibility(View.VISIBLE);
			else
				viewHolder1.announcementText.setVisibility(View.GONE);
			if(feedObj.isCompanyMustRead || feedObj.isDepartmentMustRead)
				viewHolder1.mustReadText.setVisibility(TextView.VISIBLE);
			else
				viewHolder1.mustReadText.setVisibility(TextView.INVISIBLE);
			if(feedObj.tileUrl!=null&&!feedObj.tileUrl.isEmpty()) {
				viewHolder1.backgroundImage.setImageURI(Uri.parse(feedObj.tileUrl));
				viewHolder1.backgroundImage.setVisibility(View.VISIBLE);
			} else {
				viewHolder1.backgroundImage.setVisibility(View.GONE);
				viewHolder1.backgroundImage.setImageURI(Uri.EMPTY);
			}
			viewHolder1.itemView.setOnClickListener(new View.OnClickListener() {
				// The position captured at bind time is passed to the screen, which resolves the
				// post from it.
				public void onClick(View v) {
					((CompanyNewsScreen) screenRef.get()).onItemClick(v, position);
				}
			});
		} else {
			LinearLayoutManager layoutManager = (LinearLayoutManager)recyclerView.getLayoutManager();
			Log.d("last Visible item ",""+(layoutManager.findLastVisibleItemPosition()+1));
			Log.d("position ",""+position);
			// With no posts there is nothing to page after, so the footer does nothing.
			if (feeds.size() == 0)
				return;
			else {
				// Example: with 10 posts, if the last fully visible index is 9, then 10 >= 10, so
				// the list fits on screen and the footer is removed. Posting the refresh 200 ms
				// later moves notifyDataSetChanged out of the current bind pass.
				int lastItemPos = layoutManager.findLastCompletelyVisibleItemPosition() + 1;
				if(lastItemPos >= feeds.size()){
					noFooter = false;
					new Handler().postDelayed(new Runnable() {
						@Override
						public void run() {
							notifyDataSetChanged();
						}
					}, 200);
					return;

				}
				// For example, with 20 posts and the last visible index at 19, the footer at 20
				// matches and older posts are requested.
				if((layoutManager.findLastVisibleItemPosition() + 1 == position) && loadMoreListener != null) {
                    loadMoreListener.onLoadMore();
                }
			}
		}
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
		if(viewType == 1){
			return new FeedHolder(inflater.inflate(layoutRes, viewGroup, false));
		}else {
			return new FooterHolder(inflater.inflate(R.layout.old_feeds_footer_layout, viewGroup, false));
		}
	}
	
	public void setFeedList(ArrayList list) {
		// The adapter's copy is refilled in place, and the footer flag is left as it is.
		feeds.clear();
		feeds.addAll(list);
		notifyDataSetChanged();
	}
	
	public void setNoFooter(boolean footer){
		// True shows the footer row and false hides it, despite the name.
		noFooter = footer;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
