/*
 * Lets the user pick an award, or a greeting when the isGreeting extra is set, on two levels:
 * SelectAwardCategoryFragment shows the category list and then one category's sub-list in the same
 * content frame. A null selectedCategoryId means the top level is shown. Lists come from Cache
 * when already loaded; otherwise RequestUtility sends a request whose response reaches
 * cacheModified, which posts a message to mHandler so that handleUI swaps in the fragment.
 * isSubCategoryRequestCanceled keeps a late sub-list response from replacing the top level after
 * the user went back.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.R;
import com.ms.engage.model.AwardCategoryModel;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.widget.MAToolBar;

import java.lang.ref.WeakReference;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class AwardCategoryListScreen extends EngageBaseActivity implements SwipeRefreshLayout.OnRefreshListener {

    private FrameLayout contentFrame;
    private ProgressBar progressBar;
    /**
     * Category whose sub-list is shown or loading, null at the top level; set by
     * requestSubCategory and reset by loadCategories and onResume.
     */
    private String selectedCategoryId;

    public String selSubCat;
    /**
     * Set by handleNavigationBack and cleared by requestSubCategory; handleUI skips the sub-list
     * while it is true.
     */
    public boolean isSubCategoryRequestCanceled = false;
    public boolean isGreeting = false;

    private MAToolBar toolBar;

    private WeakReference activityRef;

    /**
     * Replaces whatever fragment is shown with a fresh top-level list under the select-category
     * title.
     */
    private void showCategoryList() {
        updateTitleView(getString(R.string.str_select_category));

        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, new SelectAwardCategoryFragment(), "SelectAwardCategoryFragment").commit();
    }

    private void showSubCategoryList() {
        SelectAwardCategoryFragment fragment = new SelectAwardCategoryFragment();
        fragment.setIsSubCategoryView(true, selectedCategoryId);
        // The tag must match the lookup in onClick, which finds this fragment when the select
        // button is tapped.
        getSupportFragmentManager().beginTransaction().replace(R.id.content_frame, fragment, "SelectAwardSubCategoryFragment").commit();

        toolBar.removeAllActionViews();
        toolBar.setTextButtonAction(R.string.select_str, getString(R.string.select_str), AwardCategoryListScreen.this);
    }

    /**
     * The progress bar covers the list until a fragment is shown; hideProgressBar reverses it.
     */
    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        contentFrame.setVisibility(View.INVISIBLE);
    }

    public static void handleNavigationBack(AwardCategoryListScreen activity, View view) {
        // From a sub-list, back returns to the top level and flags any pending sub-list request as
        // cancelled; at the top level the screen finishes.
        if (activity.selectedCategoryId != null) {
            activity.isSubCategoryRequestCanceled = true;
            activity.loadCategories();
        } else {
            activity.isActivityPerformed = true;
            activity.finish();
        }
    }

    private void loadCategories() {
        
        // Clears the select button and the selection, then shows the cached list if it has items
        // or sends a request with the flag false, which onRefresh passes as true.
        toolBar.removeAllActionViews();
        selectedCategoryId = null;
        showProgressBar();

        if (isGreeting) {
            if (Cache.greetingCategoryList != null && Cache.greetingCategoryList.size() != 0) {
                showCategoryList();
            } else {
                RequestUtility.sendGreetingCategoryListRequest(this, false);
            }
        } else if (Cache.awardCategoryList != null && Cache.awardCategoryList.size() != 0) {
            showCategoryList();
        } else {
            RequestUtility.sendAwardCategoryListRequest(this, false);
        }
    }


    @Override
    public MResponse cacheModified(MTransaction transaction) {

        // The base class handles the response first; only what it left unhandled is routed here.
        MResponse mResponse = super.cacheModified(transaction);
        int requestType = transaction.requestType;
        if (!mResponse.isHandled) {
            if (mResponse.isError) {
                String errorInfo = mResponse.errorString;
                // handleUI treats 77 and 512 as top-level lists and 78 and 513 as sub-lists. A
                // non-blank error text is posted as message -1, and message 2 with arg2 4 follows,
                // so the list still refreshes after an error.
                switch (requestType) {

                    case 77:
                    case 78:
                    case 512:
                    case 513:

                        if (errorInfo != null && errorInfo.trim().length() > 0) {
                            Message msg = mHandler.obtainMessage(-1, 0, 0, errorInfo);
                            mHandler.sendMessage(msg);
                        }
                        Message msg = mHandler.obtainMessage(2, requestType, 4);
                        mHandler.sendMessage(msg);
                        break;
                    default:
                        break;
                }

            } else {
                switch (requestType) {
                    case 77:
                    case 78:
                    case 512:
                    case 513:
                        // Success posts message 2 with arg2 3 and the transaction's extraInfo;
                        // handleUI reads only arg1.
                        Message msg = mHandler.obtainMessage(2, requestType, 3,
                                transaction.extraInfo);
                        mHandler.sendMessage(msg);
                        break;
                    default:
                        break;
                }
            }
        }
        return mResponse;
    }

    /**
     * Greys out or restores the select button's text; does nothing while the toolbar has no action
     * button.
     */
    public void enableSelectBtn(boolean isEnable) {
        TextView actionTextView = (TextView) toolBar.toolbar.findViewById(R.id.action_btn);
        if (actionTextView != null) {
            actionTextView.setTextColor(ContextCompat.getColor((Context) activityRef.get(), isEnable ? R.color.header_bar_title_txt_color : R.color.white_transparent));
        }
    }

    @Override
    public void handleUI(Message msg) {
        // Only message 2 is handled. A sub-list response is dropped once back navigation set
        // isSubCategoryRequestCanceled, so it cannot replace the top-level list.
        if (msg.what == 2) {
            switch (msg.arg1) {
                case 77:
                case 512:
                    showCategoryList();
                    break;
                default:
                    break;
            }

            switch (msg.arg1) {
                case 78:
                case 513:
                    if (!isSubCategoryRequestCanceled) {
                        showSubCategoryList();
                    }
                    break;
                default:
                    break;
            }

        }

    }

    public void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
        contentFrame.setVisibility(View.VISIBLE);
    }

    @Override
    public void onClick(View view) {
        // The select button forwards to the sub-list fragment found by its tag; with no sub-list
        // shown, the tap does nothing.
        if (view.getId() == R.id.action_btn) {
            Fragment fragment = getSupportFragmentManager().findFragmentByTag("SelectAwardSubCategoryFragment");
            if (fragment != null) {
                SelectAwardCategoryFragment selectFragment = (SelectAwardCategoryFragment) fragment;
                selectFragment.handleSelected();
            }
        } else {
            super.onClick(view);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activityRef = new WeakReference<>(this);

        setContentView(R.layout.activity_award_category_list);

        progressBar = findViewById(R.id.progress_bar);
        contentFrame = findViewById(R.id.content_frame);

        // Absent extras keep the defaults: selSubCat null and isGreeting false.
        if (getIntent() != null && getIntent().getExtras() != null) {
            final Bundle extras = getIntent().getExtras();
            if (extras.containsKey("selSubCat")) {
                selSubCat = extras.getString("selSubCat");
            }
            if (extras.containsKey("isGreeting")) {
                isGreeting = extras.getBoolean("isGreeting", false);
            }
        }

        Toolbar toolbar = findViewById(R.id.headerBar);
        toolBar = new MAToolBar((AppCompatActivity) activityRef.get(), toolbar);
        String title = getString(R.string.str_give_an_award);
        // For greetings, the award title is replaced by the formatted direct-message string with
        // the greeting label.
        if(isGreeting) {
            title = String.format(getString(R.string.send_a_direct_messages), getString(R.string.str_greeting));
        }
        toolBar.setActivityName(title, this, true);
        toolbar.setNavigationOnClickListener(new SwitchClickListener2(this, 0));
    }

    @Override
    public void onRefresh() {
        // Pull-to-refresh re-requests whichever level is shown, with the flag true, and does not
        // check the cache first.
        if (isGreeting) {
            if (selectedCategoryId == null) {
                RequestUtility.sendGreetingCategoryListRequest(this, true);
            } else {
                RequestUtility.sendGreetingSubCategoryListRequest(this, selectedCategoryId, true);
            }
        } else {
            if (selectedCategoryId == null) {
                RequestUtility.sendAwardCategoryListRequest(this, true);
            } else {
                RequestUtility.sendAwardSubCategoryListRequest(this, selectedCategoryId, true);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Every resume returns to the top level; the greeting branch repeats loadCategories' steps
        // for the greeting list.
        if (isGreeting) {
            toolBar.removeAllActionViews();
            selectedCategoryId = null;
            showProgressBar();
            if (Cache.greetingCategoryList != null && Cache.greetingCategoryList.size() != 0) {
                showCategoryList();
            } else {
                RequestUtility.sendGreetingCategoryListRequest(this, false);
            }
        } else {
            loadCategories();
        }
    }

    /**
     * Opens one category's sub-list: sub-awards already cached on the category model are shown at
     * once, otherwise they are requested. The model is read from the Cache list for the current
     * mode and its subAwards used directly, so the id must come from that list.
     */
    public void requestSubCategory(final String categoryId) {
        selectedCategoryId = categoryId;
        isSubCategoryRequestCanceled = false;
        showProgressBar();

        if (isGreeting) {
            updateTitleView(getString(R.string.str_select_greeting));
            AwardCategoryModel categoryModel = (AwardCategoryModel) Cache.greetingCategoryList.getElement(selectedCategoryId);

            if (categoryModel.subAwards.size() != 0) {
                showSubCategoryList();
            } else {
                RequestUtility.sendGreetingSubCategoryListRequest(this, categoryId, false);
            }
        } else {
            updateTitleView(getString(R.string.str_select_award));
            AwardCategoryModel model = (AwardCategoryModel) Cache.awardCategoryList.getElement(selectedCategoryId);
            if (model.subAwards.size() != 0) {
                showSubCategoryList();
            } else {
                RequestUtility.sendAwardSubCategoryListRequest(this, categoryId, false);
            }
        }
    }

    /**
     * Looks up the title view by id on every call.
     */
    public void updateTitleView(String title) {
        TextView headerTitleTextView = findViewById(R.id.title_view);
        headerTitleTextView.setText(title);
    }
}
