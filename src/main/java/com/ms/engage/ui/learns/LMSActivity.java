/*
 * onCreate builds one of two layouts. With a project id, it adds a single fragment tagged "team"
 * to fragment_container and hides the tabs and pager. Otherwise, it fills a three-page pager. An
 * overlay added under OVERLAY_TAG covers the pager or the team fragment until closeOverlay removes
 * it, and isTeam decides whether the pager comes back. For the learn request types, cacheModified
 * turns each response into a handler message, and handleUI shows any error and asks the fragment
 * found by getCurrentFragment to redraw. The header bar is rebuilt on each page change and after
 * each overlay closes.
 */
package com.ms.engage.ui.learns;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.R;
import com.ms.engage.model.CourseCategoryModel;
import com.ms.engage.model.LearnSectionModel;
import com.ms.engage.ui.ProgressDialogHandler;
import com.ms.engage.ui.ProjectBaseActivity;
import com.ms.engage.ui.learns.adapters.OnCourseCategoryListener;
import com.ms.engage.ui.learns.adapters.OnViewAllCourse;
import com.ms.engage.ui.learns.fragments.AllCourseFragment;
import com.ms.engage.ui.learns.fragments.BaseCourseCatalogFragment;
import com.ms.engage.ui.learns.fragments.BaseSectionLearningFragment;
import com.ms.engage.ui.learns.fragments.CourseCatalogFragment;
import com.ms.engage.ui.learns.fragments.CourseCategoryFragment;
import com.ms.engage.ui.learns.fragments.MyCertificatesFragment;
import com.ms.engage.ui.learns.fragments.MyLearningFragment;
import com.ms.engage.ui.learns.fragments.TeamLearningFragment;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.NonSwipeableViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * The learn home. Inside a team ("projectId" extra) it shows that team's courses; otherwise three
 * tabs: my learning, the course catalog (by category) and my certificates. "View all" of a section
 * and a tapped category open over the pager in fragment_container; back closes them first.
 * Responses arrive here (the fragments send their requests with this activity as listener) and go
 * to the fragment on screen.
 */
public class LMSActivity extends ProjectBaseActivity implements OnViewAllCourse, OnCourseCategoryListener {

    /** The certificate filter picked in the filter dialog, applied to Cache on confirm. */
    public String certificateFilter = "all";
    /** While set, the first my-learning list with data moves the pager to the catalog tab. */
    public boolean firstTimeLandingPage = false;
    /**
     * Created in onCreate once the layout is inflated; every header update goes through it.
     */
    public MAToolBar headerBar;
    /**
     * Weak self reference, read back whenever the toolbar calls need the activity as an
     * AppCompatActivity.
     */
    private WeakReference<LMSActivity> instance;
    private NonSwipeableViewPager viewPager;
    /**
     * Stays null in team mode; updateHeaderBar and getCurrentFragment test it to know the pager
     * was never filled.
     */
    private ViewPagerAdapter viewPagerAdapter;
    /**
     * Set once in onCreate from the projectId extra. It decides the layout, what Up does, and
     * whether closing an overlay brings the pager back.
     */
    private boolean isTeam = false;

    /**
     * Only one fragment carries this tag at a time, because showOverlay removes the previous one
     * in the same transaction.
     */
    private static final String OVERLAY_TAG = "LMSOverlay";

    /**
     * Serves the fixed list built in onCreate. titles must match fragments in size and order,
     * since getItem and getPageTitle index both by the same position.
     */
    private class ViewPagerAdapter extends FragmentPagerAdapter {
        private final ArrayList<Fragment> fragments;
        private final ArrayList<String> titles;

        ViewPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments, ArrayList<String> titles) {
            // Only the visible page is moved to the resumed state; the other pages are held at
            // started.
            super(fm, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
            this.fragments = fragments;
            this.titles = titles;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }

        @Override
        public CharSequence getPageTitle(int position) {
            return titles.get(position);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        instance = new WeakReference<>(this);
        Bundle extras = getIntent().getExtras();
        // A missing extras bundle, a missing projectId and an empty projectId all lead to the tab
        // layout.
        String newProjectId = extras != null ? extras.getString("projectId") : null;
        if (newProjectId != null && newProjectId.length() > 0) {
            setProjectMenuDrawer(R.layout.lms_activity, true);
            setProjectId(newProjectId);
            isTeam = true;
        } else {
            setMenuDrawer(R.layout.lms_activity);
            // The tab mode stores an empty id rather than null.
            setProjectId("");
        }
        openScreenFromPendingIntent(getIntent());
        headerBar = new MAToolBar((AppCompatActivity) instance.get(), (Toolbar) findViewById(R.id.toolbar));
        // At this point viewPager is still null, but viewPagerAdapter is null too, so
        // updateHeaderBar skips the page test instead of dereferencing the pager.
        updateHeaderBar();

        TabLayout tabLayout = (TabLayout) findViewById(R.id.tabs);
        viewPager = (NonSwipeableViewPager) findViewById(R.id.viewpager);
        // Team mode leaves the pager empty. The team fragment lives in the same container the
        // overlays use, so showOverlay hides it rather than replacing it.
        if (isTeam) {
            tabLayout.setVisibility(View.GONE);
            viewPager.setVisibility(View.GONE);
            findViewById(R.id.fragment_container).setVisibility(View.VISIBLE);
            Fragment fragment = new TeamLearningFragment();
            Bundle args = new Bundle();
            args.putString("projectId", getProjectId());
            fragment.setArguments(args);
            // The "team" tag is how getCurrentFragment, showOverlay and closeOverlay find this
            // fragment again.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.fragment_container, fragment, "team").commit();
        } else {
            ArrayList<Fragment> fragments = new ArrayList<>();
            ArrayList<String> titles = new ArrayList<>();
            fragments.add(new MyLearningFragment());
            titles.add(getString(R.string.str_my_learning));
            fragments.add(new CourseCategoryFragment());
            titles.add(getString(R.string.str_course_catalog));
            fragments.add(new MyCertificatesFragment());
            titles.add(getString(R.string.str_my_certificates));
            viewPagerAdapter = new ViewPagerAdapter(getSupportFragmentManager(), fragments, titles);
            // The limit equals the page count, 3, so once created, each page's fragment is kept
            // alive across tab switches.
            viewPager.setOffscreenPageLimit(fragments.size());
            viewPager.setAdapter(viewPagerAdapter);
            // Each page change redraws the header, so the filter button follows the current page.
            viewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
                @Override
                public void onPageSelected(int position) {
                    updateHeaderBar();
                }
            });
            tabLayout.setupWithViewPager(viewPager);
        }
    }

    public void updateHeaderBar() {
        // Actions are cleared first, so moving between pages never stacks a second filter button.
        headerBar.removeAllActionViews();
        headerBar.setActivityName(ConfigurationCache.LearnsLabel, (AppCompatActivity) instance.get(), isTeam);
        // The certificates tab gets the filter button.
        if (viewPagerAdapter != null && viewPager.getCurrentItem() == 2)
            headerBar.setTextAwesomeButtonAction(R.drawable.filter, R.string.far_fa_filter, this);
    }

    @Override
    public void onClick(View view) {
        // The filter button is recognised by its tag holding the filter drawable id. Any other
        // click, including a null view, goes to the base handler.
        if (view != null && view.getTag() instanceof Integer && (Integer) view.getTag() == R.drawable.filter) {
            showCertificateFilterDialog();
        } else {
            super.onClick(view);
        }
    }

    public void setFirstTimeLandingPage(boolean firstTimeLandingPage) {
        this.firstTimeLandingPage = firstTimeLandingPage;
    }

    /** The fragment on screen: an open overlay first, then the team list or the current tab. */
    public Fragment getCurrentFragment() {
        // The overlay is checked first because, whenever it exists, it covers the pager or the
        // team fragment.
        Fragment overlay = getSupportFragmentManager().findFragmentByTag(OVERLAY_TAG);
        if (overlay != null)
            return overlay;
        if (isTeam)
            return getSupportFragmentManager().findFragmentByTag("team");
        if (viewPagerAdapter == null)
            return null;
        // FragmentPagerAdapter attaches page fragments under tags of the form
        // "android:switcher:<pager id>:<position>". After the activity is recreated, those
        // restored instances are the ones on screen, not the new ones in the adapter's list, so
        // the tag lookup comes first. The list entry is only the fallback for a page not yet
        // attached.
        Fragment restored = getSupportFragmentManager().findFragmentByTag("android:switcher:" + viewPager.getId() + ":" + viewPager.getCurrentItem());
        return restored != null ? restored : viewPagerAdapter.getItem(viewPager.getCurrentItem());
    }

    private void showOverlay(Fragment fragment, String title) {
        findViewById(R.id.tabs).setVisibility(View.GONE);
        viewPager.setVisibility(View.GONE);
        FrameLayout container = (FrameLayout) findViewById(R.id.fragment_container);
        container.setVisibility(View.VISIBLE);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        // An older overlay is removed in the same transaction as the new one is added, so back
        // only has one level to close.
        Fragment old = getSupportFragmentManager().findFragmentByTag(OVERLAY_TAG);
        if (old != null)
            transaction.remove(old);
        // The team fragment shares the container, so it is hidden rather than removed, and
        // closeOverlay can show it again.
        Fragment team = getSupportFragmentManager().findFragmentByTag("team");
        if (team != null)
            transaction.hide(team);
        // commit is asynchronous, so a lookup by OVERLAY_TAG may not see the new fragment until
        // the transaction has run.
        transaction.add(R.id.fragment_container, fragment, OVERLAY_TAG).commit();
        // The overlay's title replaces the learn label until closeOverlay calls updateHeaderBar.
        headerBar.setActivityName(title, (AppCompatActivity) instance.get(), true);
    }

    /** Closes an open "view all" or category list; false when none was open. */
    private boolean closeOverlay() {
        Fragment overlay = getSupportFragmentManager().findFragmentByTag(OVERLAY_TAG);
        if (overlay == null)
            return false;
        // The overlay is removed and the team fragment, if any, shown again in one transaction.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction().remove(overlay);
        Fragment team = getSupportFragmentManager().findFragmentByTag("team");
        if (team != null)
            transaction.show(team);
        transaction.commit();
        // In team mode the container stays visible, because the team fragment is shown in it
        // again.
        if (!isTeam) {
            findViewById(R.id.fragment_container).setVisibility(View.GONE);
            findViewById(R.id.tabs).setVisibility(View.VISIBLE);
            viewPager.setVisibility(View.VISIBLE);
        }
        // Puts back the learn label and, on page 2, the filter button.
        updateHeaderBar();
        return true;
    }

    @Override
    public void onViewAllClick(LearnSectionModel model) {
        AllCourseFragment fragment = new AllCourseFragment();
        Bundle args = new Bundle();
        // The section is passed by its key name; isProject tells the list whether it is shown
        // inside a team.
        args.putString("sectionKey", model.getKeyName());
        args.putBoolean("showSearch", true);
        args.putBoolean("isProject", isTeam);
        fragment.setArguments(args);
        showOverlay(fragment, model.getName());
    }

    @Override
    public void onItemViewClick(CourseCategoryModel category) {
        // The chosen category is stored in Cache as well as passed as the fragment argument.
        Cache.selectedCourseCategoryID = category.getId();
        CourseCatalogFragment fragment = new CourseCatalogFragment();
        Bundle args = new Bundle();
        args.putString("categoryId", category.getId());
        fragment.setArguments(args);
        showOverlay(fragment, category.getName());
    }

    /** Single choice of all / expiring soon / expired; applied on OK. */
    public void showCertificateFilterDialog() {
        String[] items = {getString(R.string.str_all), getString(R.string.str_expiring_soon), getString(R.string.str_expired)};
        // Maps the stored filter to the dialog row: "expiring_soon" gives 1, "expired" gives 2,
        // and anything else, null included, gives 0 (all).
        int checked = "expiring_soon".equals(Cache.selectedCertificateFilter) ? 1 : "expired".equals(Cache.selectedCertificateFilter) ? 2 : 0;
        // Resets the pending choice to the stored one each time the dialog opens.
        certificateFilter = Cache.selectedCertificateFilter;
        new AlertDialog.Builder(this)
                .setTitle(R.string.str_filter)
                .setSingleChoiceItems(items, checked, new CertificateFilterSelectListener(this))
                .setPositiveButton(R.string.ok, new CertificateFilterApplyListener(this))
                .setNegativeButton(R.string.cancel, (DialogInterface.OnClickListener) null)
                .show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Up first closes an open overlay. In team mode it then finishes the activity; in tab mode
        // it falls through to the base class.
        if (item.getItemId() == android.R.id.home) {
            if (closeOverlay())
                return true;
            if (isTeam) {
                isActivityPerformed = true;
                finish();
                return true;
            }
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back closes an open overlay first. Otherwise it finishes the activity in both modes,
        // unlike Up, which leaves the tab mode to the base class.
        if (keyCode == KeyEvent.KEYCODE_BACK && closeOverlay())
            return true;
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            isActivityPerformed = true;
            finish();
            return true;
        }
        // Keys other than back get the base behaviour.
        return super.onKeyDown(keyCode, event);
    }

    /**
     * 593 my learning, 594 catalog page, 595 categories, 596 courses of a section, 599 team
     * courses, 602 pin/unpin, 651 certificates: posted as what=1, arg1=request type, arg2=4 with
     * the error text on failure, 3 on success.
     */
    @Override
    public MResponse cacheModified(MTransaction transaction) {
        // The base class processes the transaction first, and its response decides between the
        // error and success branches here.
        MResponse mResponse = super.cacheModified(transaction);
        int requestType = transaction.requestType;
        switch (requestType) {
            case 593:
            case 594:
            case 595:
            case 596:
            case 599:
            case 602:
            case 651:
                if (mResponse.isError) {
                    // On an error the progress dialog tagged "DIALOG" is dismissed before the
                    // message is posted.
                    ProgressDialogHandler.dismiss(this, "DIALOG");
                    // Posted through mHandler, so that handleUI, not this method, touches the
                    // views.
                    mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 4, mResponse.errorString));
                } else {
                    mHandler.sendMessage(mHandler.obtainMessage(1, requestType, 3));
                }
                break;
            // Other request types only get the base class's processing, and their response is
            // returned unchanged.
            default:
                break;
        }
        // The same response object is returned to the caller whether or not a message was posted.
        return mResponse;
    }

    @Override
    public void handleUI(Message message) {
        if (message.what == 1) {
            switch (message.arg1) {
                case 593:
                case 596:
                case 599:
                case 602:
                case 594:
                case 595:
                case 651:
                    // A toast appears only for an error with non-empty text; a success, or an
                    // error with empty text, goes straight to the refresh.
                    if (message.arg2 == 4 && message.obj != null && !message.obj.toString().isEmpty())
                        Toast.makeText(this, message.obj.toString(), Toast.LENGTH_SHORT).show();
                    // Failure refreshes too, so the list is redrawn from whatever the cache holds
                    // after either outcome.
                    refreshLearn();
                    // Returns here so the base class does not handle these messages a second time.
                    return;
                default:
                    break;
            }
        }
        // Messages with another what value, or another request type, go to the base class.
        super.handleUI(message);
    }

    /** Lets the list on screen redraw from the cache after a response. */
    private void refreshLearn() {
        // The fragment is found the same way as for the header: the overlay first, then the team
        // fragment or the current page.
        Fragment fragment = getCurrentFragment();
        // Nothing is redrawn when no fragment is found or its view does not exist.
        if (fragment == null || fragment.getView() == null)
            return;
        // Each known list type is asked to rebuild with true; fragments of any other type are left
        // as they are.
        if (fragment instanceof BaseSectionLearningFragment)
            ((BaseSectionLearningFragment) fragment).setListData(true);
        else if (fragment instanceof BaseCourseCatalogFragment)
            ((BaseCourseCatalogFragment) fragment).setListData(true);
        else if (fragment instanceof CourseCategoryFragment)
            ((CourseCategoryFragment) fragment).setListData(true);
        else if (fragment instanceof MyCertificatesFragment)
            ((MyCertificatesFragment) fragment).setListData(true);
    }
}
