package com.ms.engage.ui;

import android.content.Context;
import android.graphics.Typeface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ms.engage.Cache.Feed;
import com.ms.engage.Cache.FeedsCache;
import com.ms.engage.R;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class ListMemberReactionListView extends EngageBaseActivity implements ViewPager.OnPageChangeListener,
        OnReactionListLoadedListener {

    /**
     * REACTION_TYPE and REACTION_FRAGMENT_POS are fragment argument keys holding a page key such
     * as liked_list and a page index; INITIAL_REACTION_TYPE is an intent extra holding a type name
     * such as Like.
     */
    public static final String REACTION_TYPE = "reaction_type_fragment";
    public static final String REACTION_FRAGMENT_POS = "fragment_pos";
    public static final String INITIAL_REACTION_TYPE = "inital_reaction_type";

    private Feed feed;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private ReactionViewPagerAdapter pagerAdapter;
    /**
     * Weak reference to this activity, used as the activity for the toolbar and as the context for
     * tab colours.
     */
    private WeakReference activityRef;
    private MAToolBar toolbar;
    /**
     * initialPosition comes from the intent extra; currentPosition is the last page whose fragment
     * was found, and only that page's tab is retitled when a list loads.
     */
    private int initialPosition = 0, currentPosition = 0;

    /**
     * The fragments call this first; it defers to the base activity, whose isHandled flag decides
     * whether the fragment acts on the response.
     */
    @Override
    public MResponse cacheModified(MTransaction mtransaction) {
        return super.cacheModified(mtransaction);
    }

    /**
     * Inflates a tab with an icon and a label for page index i, titled with the given count text;
     * for example i 2 with "7" gives Haha(7). An index outside 0 to 5 leaves the layout's
     * defaults.
     */
    private View createTabView(int i, String string) {
        View tabView = LayoutInflater.from(this).inflate(R.layout.custom_tab_reaction, null);

        ImageView tabIcon = tabView.findViewById(R.id.custom_tab_icon);
        TextView tabTitle = tabView.findViewById(R.id.title_tab);
        switch (i) {
            case 0:
                tabIcon.setImageResource(R.drawable.like_on);
                tabTitle.setText("Like(" + string + ")");
                break;

            case 1:
                tabIcon.setImageResource(R.drawable.superlike_on);
                tabTitle.setText("Super Like(" + string + ")");
                break;

            case 2:
                tabIcon.setImageResource(R.drawable.haha_on);
                tabTitle.setText("Haha(" + string + ")");
                break;

            case 3:
                tabIcon.setImageResource(R.drawable.yay_on);
                tabTitle.setText("Yay(" + string + ")");
                break;

            case 4:
                tabIcon.setImageResource(R.drawable.wow_on);
                tabTitle.setText("Wow(" + string + ")");
                break;

            case 5:
                tabIcon.setImageResource(R.drawable.sad_on);
                tabTitle.setText("Sad(" + string + ")");
                break;
        }
        return tabView;
    }

    @Override
    protected void onCreate(Bundle savedInstance) {
        super.onCreate(savedInstance);
        setContentView(R.layout.activity_list_member_reaction_list_view);

        activityRef = new WeakReference<>(this);

        Toolbar header = findViewById(R.id.headerBar);
        toolbar = new MAToolBar((AppCompatActivity) activityRef.get(), header);
        toolbar.setActivityName(getString(R.string.str_reactions), (AppCompatActivity) activityRef.get(), true);
        header.setNavigationOnClickListener(new MultiTargetClickListener(this, 0));

        tabLayout = findViewById(R.id.reaction_tabs);
        viewPager = findViewById(R.id.reaction_pager);
        pagerAdapter = new ReactionViewPagerAdapter(getSupportFragmentManager());
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(this);
        // setupWithViewPager creates one tab per pager page, so the six tabs exist before custom
        // views are set on them below.
        tabLayout.setupWithViewPager(viewPager);
        // Selected and reselected tabs get black bold titles, unselected tabs grey normal ones; a
        // tab without a custom view is not styled.
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    ((TextView) tab.getCustomView().findViewById(R.id.title_tab)).setTextColor(
                            ContextCompat.getColor((Context) activityRef.get(), R.color.black));
                    ((TextView) tab.getCustomView().findViewById(R.id.title_tab)).setTypeface(null, Typeface.BOLD);
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    ((TextView) tab.getCustomView().findViewById(R.id.title_tab)).setTextColor(
                            ContextCompat.getColor((Context) activityRef.get(), R.color.grey));
                    ((TextView) tab.getCustomView().findViewById(R.id.title_tab)).setTypeface(null, Typeface.NORMAL);
                }
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
                if (tab.getCustomView() != null) {
                    ((TextView) tab.getCustomView().findViewById(R.id.title_tab)).setTextColor(
                            ContextCompat.getColor((Context) activityRef.get(), R.color.black));

                    ((TextView) tab.getCustomView().findViewById(R.id.title_tab)).setTypeface(null, Typeface.BOLD);
                }
            }
        });
        // Counts are read in tab order, and there can be at most six, because getTabAt returns
        // null past the last tab.
        ArrayList<String> reactionCounts = getIntent().getStringArrayListExtra("reactionCount");

        if (reactionCounts != null) {
            for (int i = 0; i < reactionCounts.size(); i++) {
                tabLayout.getTabAt(i).setCustomView(createTabView(i, reactionCounts.get(i)));

            }
        } else {
            // Without counts, every tab shows zero until its list loads.
            tabLayout.getTabAt(0).setCustomView(createTabView(0, "0"));
            tabLayout.getTabAt(1).setCustomView(createTabView(1, "0"));
            tabLayout.getTabAt(2).setCustomView(createTabView(2, "0"));
            tabLayout.getTabAt(3).setCustomView(createTabView(3, "0"));
            tabLayout.getTabAt(4).setCustomView(createTabView(4, "0"));
            tabLayout.getTabAt(5).setCustomView(createTabView(5, "0"));
        }

        // The extra must be present, because a switch on a null string throws
        // NullPointerException; an unlisted name keeps position 0.
        String selectedType = getIntent().getStringExtra(INITIAL_REACTION_TYPE);
        switch (selectedType) {
            case "Like":
                initialPosition = 0;
                break;
            case "SuperLike":
                initialPosition = 1;
                break;
            case "Haha":
                initialPosition = 2;
                break;
            case "Yay":
                initialPosition = 3;
                break;
            case "Wow":
                initialPosition = 4;
                break;
            case "Sad":
                initialPosition = 5;
                break;
        }
        // currentPosition starts at the opening page, so that page's tab can be retitled by its
        // first load.
        currentPosition = initialPosition;
        viewPager.setCurrentItem(initialPosition,true);
        tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);
        tabLayout.setSelectedTabIndicatorHeight(12);

        feed = FeedsCache.getInstance().getFeed(getIntent().getExtras().getString("feedId"));
        String mCommentId = getIntent().getExtras().getString("commentId");

        if(feed != null){
            if(feed.category != null && (feed.category.equalsIgnoreCase("I") || feed.category.equalsIgnoreCase("S"))
                    && mCommentId == null){

                toolbar.setActivityName(getString(R.string.ppl_who_u_vote), (AppCompatActivity) activityRef.get(), true);
                tabLayout.setVisibility(View.GONE);
                viewPager.setVisibility(View.GONE);
                ((FrameLayout) findViewById(R.id.ideaFragmentContainer)).setVisibility(View.VISIBLE);
                ListMemberReactionFragmentNew fragment = new ListMemberReactionFragmentNew();
                Bundle bundle = new Bundle();
                // Like the pager's pages, this fragment gets all intent extras plus its page key
                // and position.
                bundle.putAll(getIntent().getExtras());
                bundle.putString(REACTION_TYPE, "liked_list");
                bundle.putInt(REACTION_FRAGMENT_POS, 0);
                fragment.setArguments(bundle);
                FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.ideaFragmentContainer, fragment, "ideaFragment");
                transaction.commit();
            }
            else {
                toolbar.setActivityName(getString(R.string.str_reactions), (AppCompatActivity) activityRef.get(), true);
            }
        }

        // The DispatchRunnable with code 2 is queued on the pager and runs after onCreate returns.
        viewPager.post(new DispatchRunnable(this, 2));

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        isActivityPerformed = true;
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    /**
     * Looks up the live fragment for the page. If the pager has not created it yet, nothing is
     * called and currentPosition keeps its old value.
     */
    @Override
    public void onPageSelected(int position) {
        FragmentVisibilityListener fragment = (FragmentVisibilityListener) pagerAdapter.getActiveFragment(viewPager, position);

        if (fragment != null) {
            currentPosition = position;
            fragment.onFragmentVisible();
        }
    }

    /**
     * Reruns onPageSelected for the initial page, so its fragment is told it is visible even when
     * no page change was reported.
     */
    public static void reselectPage(ListMemberReactionListView activity) {
        activity.onPageSelected(activity.initialPosition);
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * Called by a fragment after it shows its list. Only the current page's tab is retitled, and
     * reports from other pages are dropped. For example, the Yay page at position 3 reporting 5
     * members while it is current shows Yay(5).
     */
    @Override
    public void onReactionListloaded(int fragmentPos, int listSize) {
        View view = tabLayout.getTabAt(fragmentPos).getCustomView();
        TextView tv = view.findViewById(R.id.title_tab);
        if (fragmentPos != currentPosition){
            return;
        }

        switch (fragmentPos) {
            case 0:
                tv.setText("Like(" + listSize + ")");
                break;

            case 1:
                tv.setText("Super Like(" + listSize + ")");
                break;

            case 2:
                tv.setText("Haha(" + listSize + ")");
                break;

            case 3:
                tv.setText("Yay(" + listSize + ")");
                break;

            case 4:
                tv.setText("Wow(" + listSize + ")");
                break;

            case 5:
                tv.setText("Sad(" + listSize + ")");
                break;
        }

        // Reapplies the selected look when that tab is selected, matching onTabSelected.
        if(tabLayout.getSelectedTabPosition() == fragmentPos){
            tv.setTypeface(null, Typeface.BOLD);
            tv.setTextColor(ContextCompat.getColor((Context) activityRef.get(), R.color.black));
        }
    }

    /**
     * Implemented by each page fragment and called when its page is selected.
     */
    public interface FragmentVisibilityListener{
        void onFragmentVisible();
    }

    /**
     * Builds the six pages on demand; each gets all intent extras, its page key and its position.
     */
    public class ReactionViewPagerAdapter extends FragmentPagerAdapter {

        public ReactionViewPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public Fragment getItem(int position) {
            Fragment fragment = null;
            Bundle bundle = null;

            switch (position) {
                case 0:
                    fragment = new ListMemberReactionFragmentNew();
                    bundle = new Bundle();
                    bundle.putAll(getIntent().getExtras());
                    bundle.putString(REACTION_TYPE, "liked_list");
                    bundle.putInt(REACTION_FRAGMENT_POS, position);
                    fragment.setArguments(bundle);
                    break;

                case 1:
                    fragment = new ListMemberReactionFragmentNew();
                    bundle = new Bundle();
                    bundle.putAll(getIntent().getExtras());
                    bundle.putString(REACTION_TYPE, "superlike_list");
                    bundle.putInt(REACTION_FRAGMENT_POS, position);
                    fragment.setArguments(bundle);
                    break;

                case 2:
                    fragment = new ListMemberReactionFragmentNew();
                    bundle = new Bundle();
                    bundle.putAll(getIntent().getExtras());
                    bundle.putString(REACTION_TYPE, "haha_list");
                    bundle.putInt(REACTION_FRAGMENT_POS, position);
                    fragment.setArguments(bundle);
                    break;

                case 3:
                    fragment = new ListMemberReactionFragmentNew();
                    bundle = new Bundle();
                    bundle.putAll(getIntent().getExtras());
                    bundle.putString(REACTION_TYPE, "yay_list");
                    bundle.putInt(REACTION_FRAGMENT_POS, position);
                    fragment.setArguments(bundle);
                    break;

                case 4:
                    fragment = new ListMemberReactionFragmentNew();
                    bundle = new Bundle();
                    bundle.putAll(getIntent().getExtras());
                    bundle.putString(REACTION_TYPE, "wow_list");
                    bundle.putInt(REACTION_FRAGMENT_POS, position);
                    fragment.setArguments(bundle);
                    break;

                case 5:
                    fragment = new ListMemberReactionFragmentNew();
                    bundle = new Bundle();
                    bundle.putAll(getIntent().getExtras());
                    bundle.putString(REACTION_TYPE, "sad_list");
                    bundle.putInt(REACTION_FRAGMENT_POS, position);
                    fragment.setArguments(bundle);
                    break;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            return 6;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Empty titles, since the tab labels come from the custom views set in onCreate.
            return "";
        }

        /**
         * Rebuilds the tag FragmentPagerAdapter gives its fragments, android:switcher:<pager
         * id>:<position>, to find a page already added; returns null when that page was never
         * created.
         */
        public Fragment getActiveFragment(ViewPager container, int position) {
            String name = "android:switcher:" + container.getId() + ":" + position;
            return getSupportFragmentManager().findFragmentByTag(name);
        }
    }
}
