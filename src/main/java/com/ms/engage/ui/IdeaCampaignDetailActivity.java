/*
 * Shows one idea campaign, looked up by the "id" intent extra in Cache.masterIdeaCampaignList, as
 * a two-page pager holding a details fragment and an idea list fragment, with a header bar and a
 * footer of comment, attachment and info controls. When the campaign is not cached, onCreate hides
 * the tabs and footer, shows a loader and requests the details. cacheModified and UIStale only
 * post Messages to mHandler; handleUI later reloads the campaign from the cache, refreshes the
 * header, footer and tab badge, and forwards the message to the fragments by pager index. The
 * campaign and campaignId fields are shared by all these methods, and campaign can stay null until
 * the request answers, so most methods check it first. Child screens started with request code
 * 2002 report a new comment count back through onActivityResult.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.util.Base64;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.model.IdeaCampaign;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.KUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.PressEffectHelper;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

/**
 * Acts as its own click listener and cache listener: activityRef is cast to View.OnClickListener,
 * ICacheModifiedListener, Context or AppCompatActivity wherever one of them is needed.
 */
public class IdeaCampaignDetailActivity extends EngageBaseActivity {

    /**
     * Wraps the R.id.headerBar toolbar; its actions are rebuilt by updateHeaderBar each time the
     * campaign changes.
     */
    public MAToolBar headerBar;
    /**
     * Read from the "id" extra; when it is absent, onCreate finishes the activity.
     */
    String campaignId;
    /**
     * Null until found in Cache.masterIdeaCampaignList; reassigned from the cache on each 364 or
     * 365 reply.
     */
    IdeaCampaign campaign;
    /**
     * Weak reference to this activity, set first in onCreate; every get() below assumes it is
     * still live.
     */
    private WeakReference activityRef;
    /**
     * Kept so MoreOptionsClickListener can dismiss the popup after an option is chosen.
     */
    private PopupWindow moreOptionsPopup;
    private ViewPager viewPager;
    /**
     * Holds the detail fragment at index 0 and the idea list at index 1; handleUI and onClick rely
     * on that order.
     */
    private TabPagerAdapter pagerAdapter;
    private TextView titleView;
    public TabLayout tabLayout;

    /**
     * Opens ShareScreen for a reply on the campaign's associated feed, passing "" when assocFeedID
     * is null. It uses request code 2002 so that onActivityResult treats its result like the
     * comment list's. Does nothing while campaign is null, for example before the details load.
     */
    static void openShareScreen(IdeaCampaignDetailActivity activity) {
        if (activity.campaign != null) {
            Intent shareIntent = new Intent((Context) activity.activityRef.get(), ShareScreen.class);
            shareIntent.putExtra("shareValue", 207);
            String replyFeedId;
            replyFeedId = activity.campaign.assocFeedID;
            shareIntent.putExtra("feedId", replyFeedId == null ? "" : replyFeedId);
            shareIntent.putExtra("fromReader", true);
            activity.isActivityPerformed = true;
            activity.startActivityForResult(shareIntent, 2002);
        }
    }

    /**
     * Turns stale notices into handler messages. Types 8 and 60 become what 2 with arg1 -129 and
     * the type boxed in obj, which handleUI unboxes with an int cast. Type 403 becomes what 2 with
     * arg1 403 and no obj. Any other type is dropped.
     */
    @Override
    public void UIStale(int transType) {
        switch (transType) {
            case 8:
            case 60: {
                Message msg = mHandler.obtainMessage(
                        2,
                        -129,
                        -129,
                        transType);
                mHandler.sendMessage(msg);
                break;
            }
            case 403: {
                Message msg = mHandler.obtainMessage(
                        2,
                        403,
                        403);
                mHandler.sendMessage(msg);
                break;
            }
        }
    }

    /**
     * Reads the raw response map before passing the transaction to the base class, then always
     * posts what 2/arg1 -149, which handleUI hands to the base handler. Unless the base class
     * handled the transaction, an error posts what 1/arg1 4 carrying the error text and finishes
     * the activity. Types 364 and 365 post what 1/arg1 3 with the type in arg2 and the map in obj.
     * No views are touched here; all UI work waits for handleUI.
     */
    @Override
    public MResponse cacheModified(MTransaction trans) {
        HashMap h = trans.mResponse.response;
        MResponse response = super.cacheModified(trans);
        int transType = trans.requestType;
        Message cntr_msg = mHandler.obtainMessage(
                2,
                -149,
                -149);
        mHandler.sendMessage(cntr_msg);
        if (!response.isHandled) {
            if (response.isError) {
                String msg = response.errorString;
                Message m = mHandler.obtainMessage(
                        1,
                        4,
                        4,
                        msg);
                mHandler.sendMessage(m);
                isActivityPerformed = true;
                finish();
            } else if (transType == 364) {
                Message cntrl_msg = mHandler.obtainMessage(
                        1,
                        3,
                        transType,
                        h);
                mHandler.sendMessage(cntrl_msg);
            } else if (transType == 365) {
                Message cntrl_msg = mHandler.obtainMessage(
                        1,
                        3,
                        transType,
                        h);
                mHandler.sendMessage(cntrl_msg);
            }
        }
        return response;
    }

    /**
     * Dispatches on what, arg1 and arg2 as posted by cacheModified and UIStale.
     * pagerAdapter.getItem returns the instances created in onCreate, so index 0 must be the
     * detail fragment and index 1 the idea list; the instanceof checks skip forwarding if that
     * order ever changes.
     */
    @Override
    public void handleUI(Message msg) {
        if (msg.what == 1) {
            if (msg.arg1 == 3) {
                // Detail reply: reloads campaign from the cache, fills the title, header and
                // footer, shows the tabs that onCreate hid, lets the detail fragment consume the
                // message and re-runs the idea list's onResume.
                if (msg.arg2 == 364) {
                    campaign = Cache.masterIdeaCampaignList.get(campaignId);
                    if (campaign != null) {
                        titleView.setText(campaign.title);
                    }
                    updateHeaderBar();
                    updateFooterUI();
                    tabLayout.setVisibility(View.VISIBLE);
                    if (getSupportFragmentManager() != null) {
                        if (pagerAdapter != null && viewPager != null) {

                            Fragment tempFragment = pagerAdapter.getItem(0);
                            if (tempFragment != null && tempFragment instanceof IdeaCampaignDetailFragment) {
                                IdeaCampaignDetailFragment detailFragment = (IdeaCampaignDetailFragment) tempFragment;
                                detailFragment.handleUI(msg);
                            }

                            tempFragment = pagerAdapter.getItem(1);
                            if (tempFragment != null && tempFragment instanceof IdeaListFragment) {
                                IdeaListFragment ideaListFragment = (IdeaListFragment) tempFragment;
                                ideaListFragment.onResume();
                            }
                        }
                    }
                    refreshIdeasTab();
                } else if (msg.arg2 == 365) {
                    campaign = Cache.masterIdeaCampaignList.get(campaignId);
                    if (getSupportFragmentManager() != null) {
                        if (pagerAdapter != null && viewPager != null) {
                            Fragment tempFragment = pagerAdapter.getItem(1);
                            if (tempFragment != null && tempFragment instanceof IdeaListFragment) {
                                IdeaListFragment ideaListFragment = (IdeaListFragment) tempFragment;
                                ideaListFragment.handleUI(msg);
                            }
                        }
                    }
                    refreshIdeasTab();
                } else super.handleUI(msg);
            } else {
                // Any other what 1 message, such as the arg1 4 error from cacheModified, is still
                // forwarded to both fragments. A String obj is then shown as a toast; any other
                // obj goes to the base class.
                if (getSupportFragmentManager() != null) {
                    if (pagerAdapter != null && viewPager != null) {

                        Fragment tempFragment = pagerAdapter.getItem(0);
                        if (tempFragment != null && tempFragment instanceof IdeaCampaignDetailFragment) {
                            IdeaCampaignDetailFragment detailFragment = (IdeaCampaignDetailFragment) tempFragment;
                            detailFragment.handleUI(msg);
                        }
                        tempFragment = pagerAdapter.getItem(1);
                        if (tempFragment != null && tempFragment instanceof IdeaListFragment) {
                            IdeaListFragment ideaListFragment = (IdeaListFragment) tempFragment;
                            ideaListFragment.onResume();
                        }
                    }
                }
                if (msg.obj instanceof String) {
                    String action = (String) msg.obj;
                    Context context = (Context) activityRef.get();
                    MAToast.makeText(context, action, Toast.LENGTH_SHORT);
                } else {
                    super.handleUI(msg);
                }
            }
        } else if (msg.what == 2) {
            // Trace for type 8: updateCommentCount runs, the 60 test fails, so the message also
            // reaches super.handleUI. For type 60 the idea list gets the message and the badge is
            // refreshed, with no base call.
            if (msg.arg1 == -129) {
                if (msg.obj != null && (int) msg.obj == 8) {
                    updateCommentCount();
                }
                if (msg.obj != null && (int) msg.obj == 60) {
                    if (getSupportFragmentManager() != null) {
                        if (pagerAdapter != null && viewPager != null) {
                            Fragment tempFragment = pagerAdapter.getItem(1);
                            if (tempFragment != null && tempFragment instanceof IdeaListFragment) {
                                IdeaListFragment ideaListFragment = (IdeaListFragment) tempFragment;
                                ideaListFragment.handleUI(msg);
                            }
                        }
                    }
                    refreshIdeasTab();
                } else super.handleUI(msg);
            } else if (msg.arg1 == 403) {
                // 403 notices go only to the detail fragment and never reach the base handler;
                // other arg1 values, such as -149, fall to the final super call.
                if (getSupportFragmentManager() != null) {
                    if (pagerAdapter != null && viewPager != null) {
                        Fragment tempFragment = pagerAdapter.getItem(0);
                        if (tempFragment != null && tempFragment instanceof IdeaCampaignDetailFragment) {
                            IdeaCampaignDetailFragment detailFragment = (IdeaCampaignDetailFragment) tempFragment;
                            detailFragment.handleUI(msg);
                        }
                    }
                }
            } else super.handleUI(msg);
        }
    }

    /**
     * Only RESULT_OK for request 2002 is acted on. A returned count of 0 is treated as no change,
     * so the label keeps its current value. Any other count overwrites campaign.commentCount and
     * redraws the footer text.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 2002: {
                    int commentCount = data.getIntExtra("comment_count", 0);
                    if (commentCount != 0) {
                        campaign.commentCount = commentCount;
                        updateCommentCount();
                    }
                    break;
                }
            }
        }
    }

    /**
     * Routes footer and header clicks by view id. Unmatched ids are ignored, except header action
     * buttons with an unknown tag, which go to the base class.
     */
    @Override
    public void onClick(View v) {
        int viewId = v.getId();
        // Opens the comment list for the campaign feed with request code 2002, so a changed count
        // comes back through onActivityResult. The label is hidden whenever campaign is null, so
        // campaign is read here without a check.
        if (viewId == R.id.comment_count) {
            Intent reply_intent = new Intent((Context) activityRef.get(), PostCommentListView.class);
            reply_intent.putExtra("feedId", campaign.assocFeedID);
            reply_intent.putExtra("creatorImageURL", campaign.creatorImgUrl);
            reply_intent.putExtra("creatorName", campaign.creatorName);
            reply_intent.putExtra("title", campaign.creatorName);
            reply_intent.putExtra("canComment", true);
            reply_intent.putExtra("commentCount", campaign.commentCount);
            isActivityPerformed = true;
            startActivityForResult(reply_intent, 2002);
        } else if (viewId == R.id.attachment_count) {
            // Scrolls only when the details page is the current page; on the ideas page the
            // instanceof test fails and nothing happens.
            if (getSupportFragmentManager() != null) {
                if (pagerAdapter != null && viewPager != null) {
                    Fragment tempFragment = pagerAdapter.getItem(viewPager.getCurrentItem());
                    if (tempFragment != null && tempFragment instanceof IdeaCampaignDetailFragment) {
                        IdeaCampaignDetailFragment detailFragment = (IdeaCampaignDetailFragment) tempFragment;
                        detailFragment.scrollToAttachmentView();
                    }
                }
            }
        } else if (viewId == R.id.post_info) {
            // Builds a small info dialog from the campaign; each line is hidden when its source
            // field is null or empty.
            View anchor = findViewById(R.id.post_info);
            final Dialog dialog = new Dialog(this);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.post_info);

            if (dialog.getWindow() != null)
                dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

            dialog.setCanceledOnTouchOutside(true);
            String txt_shared_by = "";

            // The creator name is wrapped in HTML font and bold tags and rendered through
            // KUtility.INSTANCE.fromHtml.
            if (null != campaign.creatorName && !campaign.creatorName.isEmpty()) {
                txt_shared_by += "<font color='" + Constants.COLOR_BLACK + "'><b>" + campaign.creatorName + "</b></font> " + getString(R.string.create_this_campaign);
            }
            if (!txt_shared_by.isEmpty()) {
                dialog.findViewById(R.id.last_updated).setVisibility(View.VISIBLE);
                ((TextView) dialog.findViewById(R.id.last_updated)).setText(KUtility.INSTANCE.fromHtml(txt_shared_by));
            } else dialog.findViewById(R.id.last_updated).setVisibility(View.GONE);
            String dateStr = "";
            // createdAt, startDate and endDate must be numeric strings, because Long.parseLong
            // throws NumberFormatException on anything else.
            if (null != campaign.createdAt && !campaign.createdAt.isEmpty()) {
                dateStr = TimeUtility.formatTimeWithZone(Long.parseLong(campaign.createdAt));
            }
            if (!dateStr.isEmpty()) {
                dialog.findViewById(R.id.updated_by).setVisibility(View.VISIBLE);
                ((TextView) dialog.findViewById(R.id.updated_by)).setText(String.format(getString(R.string.str_format_on), dateStr));
            } else dialog.findViewById(R.id.updated_by).setVisibility(View.GONE);
            // The team line is only ever set visible here; when teamName is empty, its visibility
            // stays as the layout defines it.
            if (null != campaign.teamName && !campaign.teamName.isEmpty()) {
                dialog.findViewById(R.id.conversation_name_view).setVisibility(View.VISIBLE);
                String sharedIn = getString(R.string.str_In) + " " + "<b>" + campaign.teamName + " </b>";
                ((TextView) dialog.findViewById(R.id.conversation_name_view)).setText(KUtility.INSTANCE.fromHtml(sharedIn));
            }
            String status = "";
            if (null != campaign.status && !campaign.status.isEmpty()) {
                status += getString(R.string.str_status) + " ";
                status += "<font color='" + Constants.COLOR_BLACK + "'><b>" + campaign.status + "</b></font>";
            }
            if (!status.isEmpty()) {
                dialog.findViewById(R.id.status).setVisibility(View.VISIBLE);
                ((TextView) dialog.findViewById(R.id.status)).setText(KUtility.INSTANCE.fromHtml(status));
            } else dialog.findViewById(R.id.status).setVisibility(View.GONE);
            String dateStr1 = "";
            // The end date is appended only when a start date exists, giving the open_from text
            // and start date, then the to text and end date, or just the start part when endDate
            // is empty.
            if (null != campaign.startDate && !campaign.startDate.isEmpty()) {
                dateStr1 = getString(R.string.open_from) + " ";
                dateStr1 += TimeUtility.formatTimeForMilestone(Long.parseLong(campaign.startDate));
                if (null != campaign.endDate && !campaign.endDate.isEmpty()) {
                    dateStr1 += " " + getString(R.string.to) + " ";
                    dateStr1 += TimeUtility.formatTimeForMilestone(Long.parseLong(campaign.endDate));
                }
            }
            if (!dateStr1.isEmpty()) {
                dialog.findViewById(R.id.start_date).setVisibility(View.VISIBLE);
                ((TextView) dialog.findViewById(R.id.start_date)).setText(dateStr1);
            } else dialog.findViewById(R.id.start_date).setVisibility(View.GONE);

            // Anchors the dialog to the bottom-end corner, 20 px in from the edge and lifted by
            // the footer view height less 20; a 120 px post_info view gives y = 100.
            WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
            wmlp.gravity = Gravity.BOTTOM | Gravity.END;
            wmlp.x = 20;
            wmlp.y = anchor.getHeight() - 20;

            // With bottom navigation, the dialog also clears the bar: a 56 px bar raises y from
            // 100 to 156.
            if (BaseActivity.isBottomNavigationOn) {
                if (findViewById(R.id.bottomNavigation) != null) {
                    int bn = findViewById(R.id.bottomNavigation).getHeight();
                    wmlp.y = ((anchor.getHeight() - 20) + bn);
                }
            }

            dialog.setOnDismissListener(dialogInterface -> {
            });

            dialog.show();
        } else if (viewId == R.id.image_action_btn) {
            // The tag tells which header action was pressed and is compared with the drawable ids
            // that updateHeaderBar registers for its buttons.
            int imageTag = Utility.getViewTag(v);
            if (imageTag == R.drawable.more_action) {
                // The option list holds string resource ids, which MoreOptionsClickListener
                // compares against each row's tag.
                int[] options = new int[] {R.string.str_get_link, R.string.write_comment};

                moreOptionsPopup = UiUtility.showMoreOptionsAsPopup(options, (Context) activityRef.get(), new MoreOptionsClickListener(), getString(R.string.str_mark_all_as_read));
                // Placed at the top-end corner, offset horizontally by arrow_padding and
                // vertically by half the header height plus arrow_padding, so its top sits below
                // the middle of the header bar.
                moreOptionsPopup.showAtLocation((View) findViewById(R.id.image_action_btn),
                    Gravity.END | Gravity.TOP,
                    (int) getResources().getDimension(R.dimen.arrow_padding),
                    (int) (getResources().getDimension(R.dimen.headerbar_height) / 2) + (int) getResources().getDimension(R.dimen.arrow_padding));
            } else if(imageTag == R.drawable.ic_link) {
                copyCampaignLink();
            } else if (imageTag == R.drawable.action_add) {
                // Starts ShareScreen to post an idea, with request code 2001. A campaign tied to a
                // team passes projectId and, if MATeamsCache lacks that team, registers a Project
                // with isIdeaEnabled set. A campaign without a team passes isIdeaCamp instead.
                Intent writeIdeaIntent = new Intent((Context) activityRef.get(), ShareScreen.class);
                writeIdeaIntent.putExtra("FILTER_STRING", getString(R.string.post_an_idea));
                if (campaign != null) {
                    writeIdeaIntent.putExtra("ideaCampId", campaign.id);
                    if (campaign.teamId != null && !campaign.teamId.isEmpty()) {
                        writeIdeaIntent.putExtra("projectId", campaign.teamId);
                        if (MATeamsCache.getProject(campaign.teamId) == null) {
                            Project project = new Project(campaign.teamId, campaign.teamName);
                            project.isIdeaEnabled = true;
                            MATeamsCache.addProject(project);
                        }
                    } else writeIdeaIntent.putExtra("isIdeaCamp", true);
                }
                isActivityPerformed = true;
                startActivityForResult(writeIdeaIntent, 2001);
            } else super.onClick(v);
        }
    }

    /**
     * Order matters here. activityRef is set before any cast of it. The pager and its two
     * fragments exist before tabLayout.setupWithViewPager, so tab index 1 is there for
     * setupIdeasTab. headerBar exists before updateHeaderBar runs.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef = new WeakReference(this);
        if (BaseActivity.isBottomNavigationOn) {
            setMenuDrawer(R.layout.idea_campaign_details_layout);
        } else setContentView(R.layout.idea_campaign_details_layout);

        Bundle b = this.getIntent().getExtras();
        if (b != null && b.containsKey("id")) {
            campaignId = b.getString("id", "");
        }
        viewPager = (ViewPager) findViewById(R.id.viewpager);
        pagerAdapter = new TabPagerAdapter(getSupportFragmentManager());
        TabPagerAdapter.addFragment(pagerAdapter, new IdeaCampaignDetailFragment(), getString(R.string.feed_details_title));
        TabPagerAdapter.addFragment(pagerAdapter, new IdeaListFragment(), getString(R.string.str_ideas));
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            // Redraws the ideas tab label on every page change, highlighted only when position 1,
            // the idea list, is selected.
            public void onPageSelected(int position) {

                setupIdeasTab("tab2", R.string.str_ideas, campaign != null ? campaign.ideasCount : 0, position == 1);
            }

            public void onPageScrollStateChanged(int i) {

            }
        });

        Toolbar ideaBar = (Toolbar) findViewById(R.id.headerBar);
        headerBar = new MAToolBar((AppCompatActivity) activityRef.get(), ideaBar);

        tabLayout = (TabLayout) findViewById(R.id.tabs);
        tabLayout.setupWithViewPager(viewPager);

        titleView = (TextView) findViewById(R.id.idea_campaign_title);
        // A cached campaign is shown at once. Otherwise the tabs and footer stay hidden behind the
        // loader until the details request answers through cacheModified and handleUI.
        if (campaignId != null) {
            campaign = Cache.masterIdeaCampaignList.get(campaignId);
            updateHeaderBar();
            if (campaign == null) {
                findViewById(R.id.bottom_opt).setVisibility(View.GONE);
                tabLayout.setVisibility(View.GONE);
                findViewById(R.id.loader_layout).setVisibility(View.VISIBLE);
                RequestUtility.sendRequestToGetIdeaCampaignDetails((ICacheModifiedListener) activityRef.get(), campaignId, true);
            } else {
                updateFooterUI();
                setupIdeasTab("tab2", R.string.str_ideas, campaign != null ? campaign.ideasCount : 0, false);
                tabLayout.setVisibility(View.VISIBLE);
                findViewById(R.id.loader_layout).setVisibility(View.GONE);
                titleView.setText(campaign.title);
            }

        } else {
            // Without an id there is nothing to load, so the screen closes immediately.
            isActivityPerformed = true;
            finish();
        }
    }

    /**
     * Builds a link from Engage.domain and Engage.url, followed by /mlink/idea_session/ and the
     * Base64 of campaign.id's bytes. NO_WRAP keeps the link on one line, so an id of "12" ends the
     * link with MTI=. The link is copied to the clipboard and a toast confirms it.
     */
    private void copyCampaignLink() {
        if (campaign != null) {
            StringBuilder str = new StringBuilder();
            str.append("https://").append(Engage.domain).append(".").append(Engage.url)
                    .append("/mlink/idea_session/").append(Base64.encodeToString(campaign.id.getBytes(), Base64.NO_WRAP));
            Utility.copytext(str.toString(), (Context) activityRef.get());
            MAToast.makeText((Context) activityRef.get(), getString(R.string.copy_to_clipboard), Toast.LENGTH_SHORT);
        }
    }

    /**
     * Clears and rebuilds the header actions each time, so repeated calls from onCreate and
     * handleUI do not stack buttons. The add button appears only when status is not "closed" and
     * AppManager.isMangoIdeas is set; the overflow button appears for any loaded campaign. Once
     * campaign is set, campaign.status must be non-null.
     */
    private void updateHeaderBar() {
        headerBar.removeAllActionViews();
        headerBar.setActivityName("", (AppCompatActivity) activityRef.get(), true);
        if (campaign != null) {
            if (!campaign.status.equalsIgnoreCase("closed") && AppManager.isMangoIdeas) {
                headerBar.setTextAwesomeButtonAction(R.drawable.action_add, R.string.far_fa_plus_circle, (View.OnClickListener) activityRef.get());
            }
            headerBar.setTextAwesomeButtonAction(R.drawable.more_action, R.string.far_fa_ellipsis_v, (View.OnClickListener) activityRef.get());
        }
    }

    /**
     * Restyles tab index 1, reusing its custom view or inflating new_tab_view_layout the first
     * time, and sets the label colour from isSelectedTab. The count badge shows only for tabType
     * "tab2" with a count above 0: 5 ideas show "5", while 0 hides the badge. Requires the
     * TabLayout to already hold a second tab, which setupWithViewPager in onCreate supplies.
     */
    @SuppressLint("InflateParams")
    final void setupIdeasTab(String tabType, int title, int count, boolean isSelectedTab) {
        tabLayout.setTabMode(TabLayout.MODE_FIXED);
        tabLayout.setTabGravity(TabLayout.GRAVITY_FILL);
        View tabView = tabLayout.getTabAt(1).getCustomView();
        if (tabView == null) {
            tabView = LayoutInflater.from(this).inflate(R.layout.new_tab_view_layout, null);
        }

        TextView tabLabel = tabView.findViewById(R.id.tabLabel);
        tabLabel.setText(title);

        if (isSelectedTab)
            tabLabel.setTextColor(ContextCompat.getColor((Context) activityRef.get(), R.color.selected_tab_text_color));
        else tabLabel.setTextColor(ContextCompat.getColor((Context) activityRef.get(), R.color.default_tab_text_color));

        tabView.findViewById(R.id.tabSelectedDivider).setVisibility(View.GONE);
        tabView.findViewById(R.id.tabDivider).setVisibility(View.GONE);

        if (tabType.equalsIgnoreCase("tab2") && count > 0) {
            TextView updateCountIcon = tabView.findViewById(R.id.updateCountIcon);
            tabView.findViewById(R.id.updateCountIcon_layout).setVisibility(View.VISIBLE);
            updateCountIcon.setText(count + "");
        } else
            tabView.findViewById(R.id.updateCountIcon_layout).setVisibility(View.GONE);
        if (tabLayout.getTabAt(1) != null) {
            tabLayout.getTabAt(1).setCustomView(tabView);
        }
    }

    /**
     * Clears the ideas list of the campaign object fetched from Cache.masterIdeaCampaignList on
     * every key press, not just back, before the default key handling runs.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (campaign != null && campaign.ideas != null)
            campaign.ideas.clear();
        return super.onKeyDown(keyCode, event);
    }

    /**
     * The toolbar home button closes the screen; isActivityPerformed is set first, as on every
     * other exit and launch path here.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            isActivityPerformed = true;
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Reaches the base class handleUI directly, skipping this class's forwarding to the fragments.
     */
    public void superHandleUI(Message msg) {
        super.handleUI(msg);
    }

    /**
     * Wires the three footer views to this activity's onClick and fills them. With a campaign,
     * attachments show N plus the attachment string, with "s" added unless N is 1.
     * updateCommentCount then runs last, because it reads the attachment label's visibility.
     * Without a campaign, all three views are hidden.
     */
    public void updateFooterUI() {
        TextView commentCountLabel = findViewById(R.id.comment_count);
        TextView attachmentCountLabel = findViewById(R.id.attachment_count);
        ImageView infoLabel = findViewById(R.id.post_info);

        PressEffectHelper.attach(commentCountLabel);
        PressEffectHelper.attach(attachmentCountLabel);
        PressEffectHelper.attach(infoLabel);

        commentCountLabel.setOnClickListener((View.OnClickListener) activityRef.get());
        attachmentCountLabel.setOnClickListener((View.OnClickListener) activityRef.get());
        infoLabel.setOnClickListener((View.OnClickListener) activityRef.get());

        if (campaign != null) {
            findViewById(R.id.bottom_opt).setVisibility(View.VISIBLE);
            if (campaign.attachments != null && !campaign.attachments.isEmpty()) {
                attachmentCountLabel.setText(campaign.attachments.size() + " " + getString(R.string.str_attachment) + (campaign.attachments.size() == 1 ? "" : "s"));
                attachmentCountLabel.setVisibility(View.VISIBLE);
            } else {
                attachmentCountLabel.setVisibility(View.GONE);
            }

            updateCommentCount();
        } else {
            commentCountLabel.setVisibility(View.GONE);
            attachmentCountLabel.setVisibility(View.GONE);
            infoLabel.setVisibility(View.GONE);
        }
    }

    /**
     * Shows the count with the comment string, made plural the same way, or hides the label at 0.
     * The dot separator appears only when both the comment and attachment labels are visible; 2
     * comments with no attachments hide the dot.
     */
    private void updateCommentCount() {
        TextView commentCountLabel = findViewById(R.id.comment_count);

        if (campaign != null) {
            if (campaign.commentCount == 0) {
                commentCountLabel.setVisibility(View.GONE);
            } else {
                commentCountLabel.setText(campaign.commentCount + " " + getString(R.string.one_comment_str) + (campaign.commentCount == 1 ? "" : "s"));
                commentCountLabel.setVisibility(View.VISIBLE);
            }

            if (commentCountLabel.getVisibility() == View.VISIBLE
                    && findViewById(R.id.attachment_count).getVisibility() == View.VISIBLE) {
                findViewById(R.id.dot_txt).setVisibility(View.VISIBLE);
            } else {
                findViewById(R.id.dot_txt).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Highlights the ideas tab only when the current page is the idea list fragment.
     */
    private void refreshIdeasTab() {
        if (viewPager != null && pagerAdapter != null && pagerAdapter.getItem(viewPager.getCurrentItem()) instanceof IdeaListFragment) {
            setupIdeasTab("tab2", R.string.str_ideas, campaign != null ? campaign.ideasCount : 0, true);
        } else
            setupIdeasTab("tab2", R.string.str_ideas, campaign != null ? campaign.ideasCount : 0, false);
    }

    /**
     * Handles the overflow popup built in onClick; each row's tag is the Integer string id taken
     * from the options array.
     */
    private class MoreOptionsClickListener implements AdapterView.OnItemClickListener {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

            if (parent.getId() == R.id.more_option_list) {
                int type = (Integer) view.getTag();

                if (type == R.string.str_get_link) {
                    IdeaCampaignDetailActivity.this.copyCampaignLink();
                } else if (type == R.string.write_comment) {
                    IdeaCampaignDetailActivity.openShareScreen(IdeaCampaignDetailActivity.this);
                }
                // The popup is dismissed after any row in the list, even one matching neither
                // option.
                moreOptionsPopup.dismiss();
            }
        }
    }

    /**
     * Keeps fragments and titles in two parallel lists filled only through addFragment, so index i
     * of each belongs to the same page. getItem returns the stored instance rather than creating
     * one, which is why handleUI can reach the fragments by index.
     */
    static class TabPagerAdapter extends FragmentPagerAdapter {
        private final List fragments;
        private final List pageTitles;

        TabPagerAdapter(FragmentManager fm) {
            super(fm);
            fragments = new ArrayList();
            pageTitles = new ArrayList();
        }

        static void addFragment(TabPagerAdapter pagerAdapter, Fragment fragment, String title) {
            pagerAdapter.fragments.add(fragment);
            pagerAdapter.pageTitles.add(title);
        }

        public int getCount() {
            return fragments.size();
        }

        public Fragment getItem(int position) {
            return (Fragment) fragments.get(position);
        }

        public CharSequence getPageTitle(int position) {
            return (CharSequence) pageTitles.get(position);
        }
    }
}
