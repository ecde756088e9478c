/*
 * Loads and shows the players, or the audience, of a quiz or survey feed, with pull-to-refresh and
 * paging. onCreate reads the feed id and category, sets the title and sends the page 1 request.
 * Replies reach cacheModified, which copies Cache.quizPlayerList into players and posts a message
 * so that handleUI builds or refreshes the QuizPlayerAdapter on the handler's thread. The
 * adapter's footer calls onLoadMore for further pages, and onRefresh clears the cached list and
 * starts again from page 1.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.R;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.OnLoadMoreListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class QuizPlayerList extends EngageBaseActivity implements SwipeRefreshLayout.OnRefreshListener, OnLoadMoreListener {
    /**
     * Weak reference to the running screen, used wherever the activity is passed as context or
     * listener; it is set first in onCreate so those lookups work.
     */
    public static WeakReference _instance = null;
    private MAToolBar toolbar;
    private String feedId, category;
    SwipeRefreshLayout refreshLayout;
    EmptyRecyclerView playerList;
    QuizPlayerAdapter adapter;
    boolean quizSurveyAudience = false;
    ArrayList players = new ArrayList();
    /**
     * Shown in the audience title as a string, and stays 0 when the extra is absent.
     */
    String audienceCount="0";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        _instance = new WeakReference(QuizPlayerList.this);
        setContentView(R.layout.activity_quiz_player);

        Toolbar header = findViewById(R.id.headerBar);
        toolbar = new MAToolBar((AppCompatActivity) _instance.get(), header);

        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            if (extras.containsKey("feedID"))
                feedId = extras.getString("feedID");

            if (extras.containsKey("category"))
                category = extras.getString("category");

            if (extras.containsKey("quizSurveyAudience"))
                quizSurveyAudience = extras.getBoolean("quizSurveyAudience");

            if (extras.containsKey("quizSurveyAudienceCount"))
                audienceCount = extras.getString("quizSurveyAudienceCount");
        }

        // finish() only schedules the close, so onCreate carries on to the category check below.
        if (feedId == null || feedId.isEmpty()) {
            isActivityPerformed = true;
            finish();
        }

        if (category != null) {
            // Audience mode titles the screen with the audience label and count; a count of 12
            // gives the label followed by " (12)".
            if(quizSurveyAudience){
                StringBuilder audience= new StringBuilder(getString(R.string.str_audience));
                audience.append(" (").append(audienceCount).append(")");
                toolbar.setActivityName(audience.toString(), (AppCompatActivity) _instance.get(), true);
            }else{
                // Otherwise the title names the quiz or survey: category "QZ" selects the quiz
                // singular name and any other value the survey one, lowercased into the
                // who_took_the_quiz text.
                String name = category.equals("QZ") ? ConfigurationCache.QuizSingularName.toLowerCase() : ConfigurationCache.SurveySingularName;
                toolbar.setActivityName(String.format(getString(R.string.who_took_the_quiz),name.toLowerCase()), (AppCompatActivity) _instance.get(), true);
            }

            // Requests page 1 as the listener; the reply is handled in cacheModified and then
            // handleUI, where the adapter is created.
            RequestUtility.getQuizPlayer((ICacheModifiedListener) _instance.get(), feedId, 1, (Context) _instance.get(),category,quizSurveyAudience);
            findViewById(R.id.progressBar).setVisibility(View.VISIBLE);

            refreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshLayout);
            refreshLayout.setOnRefreshListener((SwipeRefreshLayout.OnRefreshListener) _instance.get());

            playerList = findViewById(R.id.playerList);
            UiUtility.setRecyclerDecoration(playerList, R.id.empty_view, (Activity) _instance.get(), refreshLayout);
            UiUtility.setSwipeRefreshLayoutColor(refreshLayout, (Context) _instance.get());

        } else {
            isActivityPerformed = true;
            finish();
        }
    }

    @Override
    public void onLoadMore() {
        // Derives the next page from the number of players held, at 20 per page. Worked values: 0
        // players gives 1; 20 gives 2; 25 gives 3 (1, plus 1 because a full page exists, plus 1
        // for the partial page); 45 gives 4.
        int page = players.size() / 20;
        page = players.size() / 20 != 0 ? page + 1 : 1;
        page = players.size() % 20 != 0 ? page + 1 : page ;
        RequestUtility.getQuizPlayer((ICacheModifiedListener) _instance.get(), feedId, page, (Context) _instance.get(),category,quizSurveyAudience);
    }

    @Override
    public MResponse cacheModified(MTransaction transaction) {
        // Clears the shared in-progress flag before the base class sees the transaction.
        Cache.requestInProgress = false;
        MResponse response = super.cacheModified(transaction);
        int requestType = transaction.requestType;

        // Transactions the base class already handled are returned without further work.
        if (response.isHandled) {
            return response;
        } else if (response.isError) {
            // A failed request of type 394 closes the screen; errors of other types get no further
            // handling here.
            if (requestType == 394) {
                isActivityPerformed = true;
                finish();
            }
        } else {
            if (requestType == 394) {
                // players is rebuilt from the shared Cache.quizPlayerList on every reply rather
                // than appended to, so it mirrors that list as it is now.
                players.clear();
                players.addAll(Cache.quizPlayerList);
                // Posts what=1, arg1=request type, arg2=3 and the transaction's extraInfo, so the
                // adapter is touched only on the handler's thread.
                Message msg = mHandler.obtainMessage(1, requestType, 3, transaction.extraInfo);
                mHandler.sendMessage(msg);
            }
        }
        return response;
    }

    @Override
    public void handleUI(Message msg) {
        if (msg.what == 1) {
            if (msg.arg1 == 394) {
                // An arg2 of 4 hides the progress bar, shows the history list and drops the
                // footer, without changing the rows.
                if (msg.arg2 == 4) {
                    findViewById(R.id.progressBar).setVisibility(View.GONE);
                    findViewById(R.id.historyList).setVisibility(View.VISIBLE);
                    adapter.setFooter(false);
                } else {
                    refreshLayout.setRefreshing(false);
                    findViewById(R.id.progressBar).setVisibility(View.GONE);
                    findViewById(R.id.empty_view).setVisibility(View.GONE);
                    playerList.setVisibility(View.VISIBLE);
                    // The first reply creates the adapter, which copies players; later replies
                    // push the new players in with setData and redraw.
                    if (adapter == null) {
                        adapter = new QuizPlayerAdapter((Context) _instance.get(), players, (OnLoadMoreListener) _instance.get(), playerList);
                        playerList.setAdapter(adapter);
                    } else {
                        adapter.setData(players);
                        adapter.notifyDataSetChanged();
                    }
                    // extraInfo is read as a boolean. When it is false, the footer is removed,
                    // which also stops further onLoadMore calls, since only the footer bind makes
                    // them.
                    if (msg.obj != null && !((boolean) msg.obj) && adapter != null)
                        adapter.setFooter(false);
                }
            }
        } else
            super.handleUI(msg);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            // Respond to the action bar's Up/Home button
            case android.R.id.home:
                // Every menu item is reported as handled; only Home closes the screen.
                isActivityPerformed = true;
                finish();
                break;
        }
        return true;
    }

    @Override
    public void onRefresh() {
        // Clears the shared list before requesting page 1 again, and restores the footer so paging
        // can resume.
        Cache.quizPlayerList.clear();

        if (adapter != null)
            adapter.setFooter(true);

        RequestUtility.getQuizPlayer((ICacheModifiedListener) _instance.get(), feedId, 1, (Context) _instance.get(),category,quizSurveyAudience);
    }
}
