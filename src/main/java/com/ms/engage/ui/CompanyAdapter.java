/*
 * Supplies CompanyInfoActivity's RecyclerView with one tile per page model. The two constructors
 * fill different lists: the first keeps the list it is given as companyList, and the second copies
 * its list into feedList. mode then decides which list getItem and getItemCount read. Binding
 * picks a background, an icon and an optional tile image by page kind: system pages of type D or
 * S, news pages, or any other page. Taps go to the activity's onItemClick. The activity is held
 * through a SoftReference and is read again on each bind and each click.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.R;
import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.utils.UiUtility;

import java.lang.ref.SoftReference;
import java.util.ArrayList;

public class CompanyAdapter extends RecyclerView.Adapter
{
	/**
	 * Selects the data source: 1 reads companyList, 2 reads feedList, and any other value makes
	 * getItemCount return 0.
	 */
	private int								mode		= 0;
	private final SoftReference				activityRef;
	private final int						layoutRes;
	private ArrayList						companyList, feedList;
	LayoutInflater							inflater;
	// Build variants (detected from the package name) with their own tile backgrounds
	boolean									useColoredTiles, useThemeColorNews;
	
	public CompanyAdapter(final CompanyInfoActivity activity, ArrayList list, final int layoutRes, View.OnClickListener listener, int mode)
	{
		activityRef = new SoftReference(activity);
		companyList = list;
		this.mode = mode;
		this.layoutRes = layoutRes;
		// The inflater is fetched once here and reused by every onCreateViewHolder call.
		inflater = (LayoutInflater) ((CompanyInfoActivity) this.activityRef.get()).getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Both flags are plain substring tests on the package name, so both can be true at once;
		// news tiles check useColoredTiles first, so it wins.
		useColoredTiles = activity.getPackageName().contains("superdrug");
		useThemeColorNews = activity.getPackageName().contains("andrews");
	}
	
	public Object getItem(int position) {
		// Any mode other than 1 reads feedList, so this only matches getItemCount when mode is 1
		// or 2.
		ArrayList lst = mode == 1 ? companyList : feedList;
		return lst.get(position);
	}
	
	@Override
	public long getItemId(int position)
	{
		// The row position doubles as the id, so ids follow position rather than the page shown
		// there.
		return position;
	}
	
	@Override
	public int getItemCount() {
		if (mode == 1) {
			// The ternary yields size() in both cases; an empty list simply gives 0.
			return companyList.size() > 0 ? companyList.size() : 0;
		} else if (mode == 2) {
			return feedList.size() > 0 ? feedList.size() : 0;
		} else
			return 0;
	}
	
	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
		// RecyclerView calls this generic overload; every holder comes from onCreateViewHolder, so
		// the cast always succeeds and hands off to the typed overload.
		onBindViewHolder((CompanyViewHolder)holder, position);
	}
	
	
	public void setData(ArrayList list) {
		// The caller's list object is kept, not copied, so the caller's later edits show up on the
		// next bind.
		this.companyList = list;
		notifyDataSetChanged();
		
	}
	
	public void setFeedList(ArrayList list) {
		// Replaces the contents of the adapter's own feedList copy and leaves the caller's list
		// untouched.
		feedList.clear();
		feedList.addAll(list);
		notifyDataSetChanged();
		
	}
	
	
	public void onBindViewHolder(CompanyViewHolder holder, int position) {
		final CompanyInfoModel model = (CompanyInfoModel) getItem(position);
		holder.titleText.setVisibility(View.VISIBLE);
		// A tile name takes priority over the page name when it is set.
		holder.titleText.setText(model.tileName != null ? model.tileName : model.name);
		
		int coverColor = model.coverColor;
		// -1 marks a page with no colour yet. A palette colour is drawn once and written back into
		// the model, so later rebinds of the same page reuse it.
		if (coverColor==-1){
			coverColor = UiUtility.getNextCompanyPageColor();
			model.coverColor=coverColor;
		}
		Drawable drawable = ContextCompat.getDrawable((Context) activityRef.get(),R.drawable.tile_gradient_1);
		// SRC_IN keeps the gradient's shape and paints it in the page colour.
		drawable.setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor((Context) activityRef.get(), UiUtility.getCompanyInfoColor(coverColor)), PorterDuff.Mode.SRC_IN));
		// A null pageType skips this branch and falls through to the news check.
		if (model.pageType != null && model.isSystem && (model.pageType.equals("D") || model.pageType.equals("S"))) {
			if (useColoredTiles)
				holder.topLayout.setBackgroundResource(R.drawable.pink_bg);
			else
				holder.topLayout.setBackground(drawable);
			holder.newsCategoryIcon.setVisibility(View.VISIBLE);
			((ImageView)holder.newsCategoryIcon).setImageResource(R.drawable.dashboard_icon);
			// Holders are recycled, so the image a page tile loaded earlier must be cleared and
			// hidden here.
			holder.backgroundImage.setImageURI(Uri.EMPTY);
			holder.backgroundImage.setVisibility(View.GONE);
		} else if (model.isNewsPage) {
			if (useColoredTiles)
				holder.topLayout.setBackgroundResource(R.drawable.blue_bg);
			else if(useThemeColorNews)
				holder.topLayout.setBackgroundResource(R.color.theme_color);
			else
				holder.topLayout.setBackground(drawable);
			holder.newsCategoryIcon.setVisibility(View.VISIBLE);
			((ImageView)holder.newsCategoryIcon).setImageResource(R.drawable.company_news);
			holder.backgroundImage.setImageURI(Uri.EMPTY);
			holder.backgroundImage.setVisibility(View.GONE);
		} else {
			String tileImgUrl = model.tileImgUrl;
			if (useColoredTiles)
				holder.topLayout.setBackgroundResource(R.drawable.purple_bg);
			else
				holder.topLayout.setBackground(drawable);
			// A null or empty URL falls back to the generic sub-page icon instead of a remote
			// image.
			if (tileImgUrl != null && !tileImgUrl.isEmpty()) {
				holder.backgroundImage.setImageURI(Uri.parse(tileImgUrl));
				holder.newsCategoryIcon.setVisibility(View.GONE);
				holder.backgroundImage.setVisibility(View.VISIBLE);
			} else {
				
				holder.backgroundImage.setImageURI(Uri.EMPTY);
				holder.backgroundImage.setVisibility(View.GONE);
				((ImageView)holder.newsCategoryIcon).setImageResource(R.drawable.subpages);
				holder.newsCategoryIcon.setVisibility(View.VISIBLE);
			}
		}
		// The listener is set again on every bind so the click carries the model now shown in this
		// row.
		holder.itemView.setOnClickListener(
				new View.OnClickListener() {
					public void onClick(View v) {
						((CompanyInfoActivity) activityRef.get()).onItemClick(model, v);
					}
				});
	}

	@Override
	public CompanyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		return new CompanyViewHolder(inflater.inflate(layoutRes, null));
	}

	/**
	 * Looks up the four views once per inflated row so later binds skip the findViewById calls.
	 */
	class CompanyViewHolder extends RecyclerView.ViewHolder{
		SimpleDraweeView backgroundImage;
		TextView titleText;
		View topLayout;
		View newsCategoryIcon;

		public CompanyViewHolder(View itemView) {
			super(itemView);
			titleText = (TextView) itemView.findViewById(R.id.company_title);
			backgroundImage = (SimpleDraweeView) itemView.findViewById(R.id.page_bg);
			topLayout = itemView.findViewById(R.id.top_layout);
			newsCategoryIcon = itemView.findViewById(R.id.company_news_categoryicon);
		}
	}


	public CompanyAdapter(final Activity mcontext, final CompanyInfoActivity activity, final int layoutRes, ArrayList list, Handler handler, int mode) {
		activityRef = new SoftReference(activity);
		// With a null list, feedList stays unset. This constructor sets neither companyList nor
		// the two flags, so every tile gets the tinted gradient.
		if (list != null)
			this.feedList = new ArrayList<>(list);
		this.mode = mode;
		this.layoutRes = layoutRes;
		inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
	}
}
