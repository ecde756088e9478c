/*
 * Shows a company-page row holding a title and a horizontal pager of up to four company-news
 * slides, or hides the pager when the shared news feed list is empty. onBind takes a
 * CompanyInfoModel and publishes its name through ConfigurationCache.CompanyNewsLabelName, which
 * then feeds the row title. A tap on the row opens CompanyNewsScreen for that company. The inner
 * adapter builds one NewsSlideFragment per position and reads FeedsCache.companyNewsFeedsList
 * directly, so the pager reflects that list at the time it asks for its count and pages.
 */
package com.ms.engage.ui;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentStatePagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.R;
import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.ui.autoVideo.BaseViewHolder;

public class NewsPageHolder extends BaseViewHolder {
    private ViewPager pager;
    private TextView titleView;
    private RelativeLayout newsLayout;
    /**
     * Layout resource that callers can use to inflate the item view this holder wraps.
     */
    static int layoutId = R.layout.company_page_news_item;
    private CompanyInfoActivity activity;


    NewsPageHolder(View itemView, CompanyInfoActivity activity) {
        super(itemView);
        this.activity = activity;
        titleView = itemView.findViewById(R.id.title);
        pager = itemView.findViewById(R.id.pager);
        TextView viewMoreTextView = itemView.findViewById(R.id.view_all);
        newsLayout = itemView.findViewById(R.id.news_layout);

    }

    @Override
    public void onBind(BaseViewHolder holder, Object data, int pos) {
        CompanyInfoModel info = (CompanyInfoModel) data;
        // Writes the global label before setText below, so the title always shows the name of the
        // company just bound.
        ConfigurationCache.CompanyNewsLabelName=info.name;
        newsLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent i = new Intent(NewsPageHolder.this.activity, CompanyNewsScreen.class);
                // Re-set on click because another row bound later may have overwritten the shared
                // static label.
                ConfigurationCache.CompanyNewsLabelName = info.name;
                i.putExtra("id", info.id);
                NewsPageHolder.this.activity.makeActivityPerfromed();
                // Request code 10100 identifies this launch when the result returns to the company
                // info activity.
                NewsPageHolder.this.activity.startActivityForResult(i, 10100);

            }
        });

        titleView.setText(ConfigurationCache.CompanyNewsLabelName);

        if (FeedsCache.companyNewsFeedsList.size() > 0) {
            // A fresh adapter on every bind makes the pager re-query the news list, so its pages
            // match the current cache contents.
            NewsPagerAdapter adapter = new NewsPagerAdapter(activity.getSupportFragmentManager());
            pager.setAdapter(adapter);
            // With clipping off and a 20px page margin, part of the next slide shows beside the
            // current one.
            pager.setClipToPadding(false);
            pager.setPageMargin(20);
            pager.setVisibility(View.VISIBLE);

        } else {
            pager.setVisibility(View.GONE);
        }



    }


    class NewsPagerAdapter extends FragmentStatePagerAdapter {

        NewsPagerAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Caps the slide count at four: 2 items give 2 pages, 7 items give 4.
            return FeedsCache.companyNewsFeedsList.size()<=4? FeedsCache.companyNewsFeedsList.size():4;
        }

        @Override
        public Fragment getItem(int position) {
            // The position passed here is 0 to 3 because of the cap in getCount.
            return new NewsSlideFragment(position, context, activity, newsLayout);
        }

        @Override
        public float getPageWidth(int position) {
            // A lone slide fills the full width; otherwise each page takes 94% so the next one
            // peeks in.
            if (FeedsCache.companyNewsFeedsList.size() == 1)
                return 1f;
            return 0.94f;
        }
    }
}
