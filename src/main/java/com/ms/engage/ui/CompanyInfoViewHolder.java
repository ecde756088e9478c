/*
 * Binds one company-page row: its title, a leading icon and a chevron that expands the page's
 * sub-pages as inline child rows. The icon is, in order of preference, a themed news placeholder,
 * a remote image loaded through Fresco, a font icon named by iconClass, or an empty drawee.
 * Expansion state is shared between rows through the static selectedModelId: onBind draws the row
 * whose id matches it expanded and every other row collapsed. onExpandClick either expands from
 * sub-pages already held in Cache.masterCompanyInfo or asks the activity to load them while a
 * spinner replaces the chevron; collapsing resets the id to "-1".
 */
package com.ms.engage.ui;

import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.controller.AbstractDraweeController;
import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.ui.autoVideo.BaseViewHolder;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.TextAwesome;

import java.util.ArrayList;

/**
 * Views are looked up once in the constructor and reused by onBind, expandSubPages and
 * collapseSubPages each time the row is bound to another model.
 */
class CompanyInfoViewHolder extends BaseViewHolder {
	// Reset by each new CompanyAdapterNew, so a new list starts with no page expanded.
	static String selectedModelId = "-1";

	private RelativeLayout newsLayout;

	private SimpleDraweeView iconTile;
	private TextAwesome iconText;

	private CardView cardView;
	private TextView titleView;
	private TextView subPageCountView;
	private View dividerView;

	/**
	 * Its tag holds a Boolean that is true while this row is expanded; onExpandClick reads it, so
	 * onBind must set it before the click listener can fire.
	 */
	private TextAwesome tickIcon;
	private ProgressBar subPageProgress;

	private LinearLayout subPageList;
	private TextView companyPageView;

	public static int layoutId = R.layout.company_page_item;

	private CompanyInfoActivity activity;
	private CompanyAdapterNew adapter;

	/**
	 * The card radius is 0 below Lollipop and 10dp from Lollipop on.
	 */
	public CompanyInfoViewHolder(View view, CompanyInfoActivity activity, CompanyAdapterNew adapter) {
		super(view);
		iconText = view.findViewById(R.id.icon_text);
		iconTile = view.findViewById(R.id.icon_tile);
		newsLayout = view.findViewById(R.id.news_layout);
		subPageCountView = view.findViewById(R.id.sub_page_count);
		cardView = view.findViewById(R.id.cardview);
		titleView = view.findViewById(R.id.title);
		dividerView = view.findViewById(R.id.divider);
		companyPageView = view.findViewById(R.id.company_page);
		tickIcon = view.findViewById(R.id.icon_tick);
		subPageProgress = view.findViewById(R.id.progress_sub_page);
		subPageList = view.findViewById(R.id.subPageList);
		UiUtility.dpToPx(activity, 10f);
		UiUtility.dpToPx(activity, -10f);
		this.activity = activity;
		this.adapter = adapter;
		if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
			cardView.setRadius(0);
		else
			cardView.setRadius(UiUtility.dpToPx(activity, 10f));
	}

	/**
	 * When the chevron is collapsed, the page is looked up in the master cache by the clicked
	 * item's id; if the id is missing, nothing changes. With cached sub-pages, the selection is
	 * recorded and the adapter is notified, so other rows rebind and collapse because their ids no
	 * longer match. This row then expands directly. With no cached sub-pages, the activity is
	 * asked to load them, and the spinner replaces the chevron.
	 */
	public static void onExpandClick(CompanyInfoViewHolder holder, CompanyInfoModel item, View view) {
		if (!(Boolean) holder.tickIcon.getTag()) {
			CompanyInfoModel mod = (CompanyInfoModel) Cache.masterCompanyInfo.get(item.id);
			if (mod != null) {
				selectedModelId = mod.id;
				if (mod.subpages.size() > 0) {
					holder.activity.adapter.notifyDataSetChanged();
					holder.expandSubPages();
				} else {
					holder.activity.onLoadSubItem(mod);
					holder.subPageProgress.setVisibility(View.VISIBLE);
					holder.tickIcon.setVisibility(View.GONE);
				}
			}
		} else {
			selectedModelId = "-1";
			holder.collapseSubPages();
		}
	}

	public static void onRowClick(CompanyInfoViewHolder holder, CompanyInfoModel item, View view) {
		holder.activity.onItemClick(item, view);
	}

	/**
	 * Removes the inflated child rows, shows the down chevron, marks the row collapsed and hides
	 * the spinner; the chevron's visibility is left as onBind set it.
	 */
	private void collapseSubPages() {
		subPageList.removeAllViews();
		tickIcon.setText(R.string.fa_chevron_down);
		tickIcon.setTag(false);
		subPageProgress.setVisibility(View.GONE);
	}

	/**
	 * Reads the sub-pages of the page whose id is selectedModelId, not of the bound model, so it
	 * draws the right list only because both callers first make that id match this row. Each child
	 * is inflated from page_sub_item with its count hidden, and its click goes through onRowClick
	 * to the activity.
	 */
	private void expandSubPages() {
		subPageList.removeAllViews();
		CompanyInfoModel temp = (CompanyInfoModel) Cache.masterCompanyInfo.get(selectedModelId);
		for (CompanyInfoModel model : (ArrayList<CompanyInfoModel>) temp.subpages) {
			LayoutInflater inflater = LayoutInflater.from(context);
			RelativeLayout itemView1 = (RelativeLayout) inflater.inflate(R.layout.page_sub_item, null, false);
			TextView title = itemView1.findViewById(R.id.title);
			title.setText(model.tileName);
			itemView1.setOnClickListener(v -> onRowClick(this, model, v));

			TextView subPageCount = itemView1.findViewById(R.id.sub_page_count);
			subPageCount.setVisibility(View.GONE);

			SimpleDraweeView iconTile = itemView1.findViewById(R.id.icon_tile);
			TextAwesome iconText = itemView1.findViewById(R.id.icon_text);

			// News pages get a theme-coloured tile with a news placeholder when the boolean flag
			// resource is set; this branch is checked before any image URL or iconClass.
			if (activity.getResources().getBoolean(R.bool.isAndrewsApp) && model.isNewsPage) {
				iconTile.setVisibility(View.VISIBLE);
				iconTile.setBackgroundResource(R.color.theme_color);
				iconTile.getHierarchy().setPlaceholderImage(R.drawable.company_news_new);
				iconText.setVisibility(View.GONE);
			} else {

				// The local placeholder is shown as a low-resolution image while the URL loads,
				// and passing the old controller lets Fresco reuse it for this drawee.
				if (model.tileImgUrl != null && !model.tileImgUrl.isEmpty()) {

					Uri lowResUri = UiUtility.resourceToUri(context, R.drawable.placeholder_5);
					AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
							.setLowResImageRequest(ImageRequest.fromUri(lowResUri)).setImageRequest(ImageRequest.fromUri(Uri.parse(model.tileImgUrl)))
							.setOldController(iconTile.getController()).setAutoPlayAnimations(true).build();

					if (controller != null) {
						iconTile.setController(controller);
					} else {
						iconTile.setImageURI(Uri.parse(model.tileImgUrl));
					}

					iconTile.setBackgroundResource(0);
					iconTile.setVisibility(View.VISIBLE);
					iconTile.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);

					iconText.setVisibility(View.GONE);
				} else if (model.iconClass != null && !model.iconClass.isEmpty()) {
					Utility.getStringResourceByName(context, model.iconClass, iconText);
					if (model.iconClass.startsWith("fa ")) {
						iconText.setFont("");
					} else if (model.iconClass.startsWith("fab")) {
						iconText.setFont("fab");
					} else {
						iconText.init();
					}

					// A colour of 0 counts as unset and falls back to black_dark, so fully
					// transparent black cannot be chosen.
					if (model.iconColor != 0) {
						iconText.setTextColor(model.iconColor);
					} else {
						iconText.setTextColor(context.getResources().getColor(R.color.black_dark));
					}

					iconText.setVisibility(View.VISIBLE);
					iconTile.setVisibility(View.GONE);
				} else {
					// With neither an image nor an icon class, the drawee is cleared, so a reused
					// row does not keep the previous model's image.
					iconTile.setImageURI(Uri.EMPTY);
					iconTile.setBackgroundResource(0);
					iconTile.setVisibility(View.VISIBLE);
					iconText.setVisibility(View.GONE);
				}
			}
			subPageList.addView(itemView1);
		}
		tickIcon.setText(R.string.fa_chevron_up);
		tickIcon.setTag(true);
		tickIcon.setVisibility(View.VISIBLE);
		subPageProgress.setVisibility(View.GONE);
	}

	@Override
	public void onBind(BaseViewHolder baseViewHolder, Object item, final int i) {

		// The title falls back to name only when tileName is null; an empty tileName is shown as
		// it is.
		CompanyInfoModel model = (CompanyInfoModel) item;
		titleView.setText(model.tileName == null ? model.name : model.tileName);
		int count = 0;
		// subPageCount is a string: "3" gives 3, while null or non-numeric text throws and falls
		// back to the size of the loaded sub-page list. The chevron is shown only when the count
		// is above 0.
		try {
			count = Integer.parseInt(model.subPageCount);
		} catch (Exception e) {
			count = model.subpages.size();
		}
		if (count > 0) {
			tickIcon.setVisibility(View.VISIBLE);
		} else {
			tickIcon.setVisibility(View.GONE);
		}
		subPageCountView.setVisibility(View.GONE);

		if (activity.getResources().getBoolean(R.bool.isAndrewsApp) && model.isNewsPage) {
			iconTile.setVisibility(View.VISIBLE);
			iconTile.setBackgroundResource(R.color.theme_color);
			iconTile.getHierarchy().setPlaceholderImage(R.drawable.company_news_new);
			iconText.setVisibility(View.GONE);
		} else {

			if (model.tileImgUrl != null && !model.tileImgUrl.isEmpty()) {

				Uri lowResUri = UiUtility.resourceToUri(context, R.drawable.placeholder_5);
				AbstractDraweeController controller = Fresco.newDraweeControllerBuilder()
						.setLowResImageRequest(ImageRequest.fromUri(lowResUri)).setImageRequest(ImageRequest.fromUri(Uri.parse(model.tileImgUrl)))
						.setOldController(iconTile.getController()).setAutoPlayAnimations(true).build();

				if (controller != null) {
					iconTile.setController(controller);
				} else {
					iconTile.setImageURI(Uri.parse(model.tileImgUrl));
				}

				iconTile.setBackgroundResource(0);
				iconTile.setVisibility(View.VISIBLE);
				iconTile.getHierarchy().setActualImageScaleType(ScalingUtils.ScaleType.FIT_CENTER);

				iconText.setVisibility(View.GONE);
			} else if (model.iconClass != null && !model.iconClass.isEmpty()) {
				Utility.getStringResourceByName(context, model.iconClass, iconText);
				if (model.iconClass.startsWith("fa ")) {
					iconText.setFont("");
				} else if (model.iconClass.startsWith("fab")) {
					iconText.setFont("fab");
				} else {
					iconText.init();
				}

				if (model.iconColor != 0) {
					iconText.setTextColor(model.iconColor);
				} else {
					iconText.setTextColor(context.getResources().getColor(R.color.black_dark));
				}

				iconText.setVisibility(View.VISIBLE);
				iconTile.setVisibility(View.GONE);
			} else {
				iconTile.setImageURI(Uri.EMPTY);
				iconTile.setBackgroundResource(0);
				iconTile.setVisibility(View.VISIBLE);
				iconText.setVisibility(View.GONE);
			}
		}
		// In project-page mode, the first row acts as a back action when the screen is not the
		// landing page and was not opened from the team shortcut: it calls makeActivityPerfromed
		// and finishes. Every other row opens the item.
		newsLayout.findViewById(R.id.row).setOnClickListener(view -> {
			if (!activity.showAsLanding && i == 0 && adapter.isProjectPage && !activity.fromTeamShortcut) {
				activity.makeActivityPerfromed();
				activity.finish();
			} else {
				activity.onItemClick(model, view);
			}
		});
		// The tag is reset before expanding or collapsing, so state from the previous model bound
		// to this row does not carry over; expandSubPages sets it back to true.
		tickIcon.setTag(false);
		tickIcon.setOnClickListener(v -> onExpandClick(this, model, v));
		// The id match ignores case, and the default "-1" matches no row unless a model has that
		// id.
		if (selectedModelId.equalsIgnoreCase(model.id)) {
			expandSubPages();
		} else {
			collapseSubPages();
		}
		companyPageView.setVisibility(View.GONE);
		dividerView.setVisibility(View.VISIBLE);
		// The first row's title is tinted with the theme colour unless the screen is shown as the
		// landing page.
		if (i == 0 && !activity.showAsLanding) {
			titleView.setTextColor(activity.getResources().getColor(R.color.theme_color));
		} else {
			titleView.setTextColor(activity.getResources().getColor(R.color.black_dark));
		}

		if (adapter.isProjectPage) {

		}
	}
}
