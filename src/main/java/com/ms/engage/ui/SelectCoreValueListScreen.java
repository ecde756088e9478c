/*
 * Shows the core values from Cache.coreValueList as checkable, colour-marked rows and returns the
 * checked ones to the calling activity. The screen starts from any selection passed in the
 * "selectedCoreValues" extra and binds rows from the cache when it is filled. If the cache is
 * empty it sends a core values request and waits for the answer. cacheModified turns the answer to
 * request type 100 into a handler message, and handleUI then rebinds the rows or stops the
 * spinners. The Done button puts selectedCoreValues into the result intent with RESULT_OK and
 * finishes.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.AppCompatCheckedTextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.R;
import com.ms.engage.model.CoreValue;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.EmptyRecyclerView;

import java.util.ArrayList;
import java.util.List;

import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

public class SelectCoreValueListScreen extends EngageBaseActivity implements SwipeRefreshLayout.OnRefreshListener{

    /**
     * The literal 00 is octal and equals 0.
     */
    public static final int DEFAULT_CODE = 00;

    private SwipeRefreshLayout swipeRefreshLayout;
    private EmptyRecyclerView coreValueRecyclerView;
    private CoreValuesAdapter coreValuesAdapter;
    private ProgressBar progressBar;
    private MAToolBar toolBar;
    /**
     * Holds the checked CoreValue objects, and rows decide their checked state with contains(), so
     * CoreValue equality controls matching. The whole list goes back to the caller under the same
     * "selectedCoreValues" key it was read from.
     */
    ArrayList selectedCoreValues = new ArrayList();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_core_values);
        coreValueRecyclerView = findViewById(R.id.core_value_list);
        swipeRefreshLayout = findViewById(R.id.swipe_refresh_view);
        swipeRefreshLayout.setOnRefreshListener(this);
        progressBar = findViewById(R.id.progressBar);

        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout,this);

        UiUtility.setRecyclerDecoration(coreValueRecyclerView,R.id.emptyView,SelectCoreValueListScreen.this,swipeRefreshLayout);
        Toolbar toolbar = findViewById(R.id.headerBar);
        toolBar = new MAToolBar(this,toolbar);
        toolBar.setActivityName(getString(R.string.str_give_an_award),this,true);
        toolbar.setNavigationOnClickListener(new MultiTargetClickListener(this, 3));
        toolBar.setTextButtonAction(R.string.done,getString(R.string.done),SelectCoreValueListScreen.this);

        // A selection passed in by the caller replaces the empty default, so those rows open
        // already checked.
        if (getIntent().getExtras().containsKey("selectedCoreValues"))
            selectedCoreValues = getIntent().getExtras().getParcelableArrayList("selectedCoreValues");

        TextView title = findViewById(R.id.title_view);
        title.setText(String.format(getString(R.string.str_select_formatted),ConfigurationCache.CoreValuesLabel));
    }

    @Override
    protected void onResume(){
        super.onResume();
        Utility.hideKeyboard(SelectCoreValueListScreen.this);

        // A filled cache is shown at once with no request; otherwise the progress bar stays
        // visible until handleUI gets a result for request type 100.
        if (Cache.coreValueList!=null && !Cache.coreValueList.isEmpty() )
        {
			showCoreValues();
        } 
        else
        {
            progressBar.setVisibility(View.VISIBLE);
            RequestUtility.sendCoreValuesRequest(this);
        }
    }


    /**
     * The adapter is built once and later only given the new list, so scroll position and click
     * wiring survive a refresh.
     */
    private void showCoreValues(){
        if (coreValuesAdapter!=null)
        {
            coreValuesAdapter.setData(Cache.coreValueList);
        }
        else
        {
            coreValuesAdapter = new CoreValuesAdapter(Cache.coreValueList);
            coreValueRecyclerView.setAdapter(coreValuesAdapter);
        }
        progressBar.setVisibility(View.GONE);
        TextView emptyView = findViewById(R.id.emptyView);
        // The empty-view text takes the configured label, so the wording follows
        // ConfigurationCache.CoreValuesLabel instead of a fixed word.
        emptyView.setText(String.format(getString(R.string.str_format_no_available),ConfigurationCache.CoreValuesLabel));
    }

    /**
     * Swipe refresh always asks the server again, even when the cache is filled; handleUI stops
     * the swipe spinner on success and on failure.
     */
    @Override
    public void onRefresh() {
        RequestUtility.sendCoreValuesRequest(this);
    }

    /**
     * Binds each core value to a checked text row plus a colour swatch, reading CoreValue objects
     * from a list that setData can swap.
     */
    public class CoreValuesAdapter extends RecyclerView.Adapter<CoreValuesAdapter.ViewHolder> {

        final SelectCoreValueListScreen screen = SelectCoreValueListScreen.this;

        private List coreValues;
        private List allCoreValues;

        public CoreValuesAdapter(List coreValues) {
            this.coreValues = coreValues;
            this.allCoreValues = coreValues;
        }

        @Override
        public void onBindViewHolder(@NonNull ViewHolder viewHolder, int index) {
            final CoreValue coreValue = (CoreValue) coreValues.get(index);
            viewHolder.nameView.setText(coreValue.name);
            viewHolder.nameView.setTag(coreValue);
            viewHolder.nameView.setOnClickListener(new MeOnlyClickListener(this, 1));
            // The checked state is set on every bind, not just when set, because recycled views
            // would otherwise keep a previous row's check.
            viewHolder.nameView.setChecked(selectedCoreValues.contains(coreValue));

            viewHolder.colorView.setVisibility(View.VISIBLE);
            // The colour is stored without a leading hash, so one is added: "FF8800" becomes
            // "#FF8800". Color.parseColor throws IllegalArgumentException for text it cannot
            // parse.
            viewHolder.colorView.setBackgroundColor(Color.parseColor("#"+coreValue.color));
        }


        @Override
        public int getItemCount() {
            return coreValues.size();
        }

        public void setData(List arr) {
            this.coreValues = arr;
            notifyDataSetChanged();
        }


        @NonNull
        @Override
        public ViewHolder onCreateViewHolder(@NonNull ViewGroup viewGroup, int viewType) {
            View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.single_skills_item, viewGroup, false);
            ViewHolder vh = new ViewHolder(v);
            return vh;
        }


        public class ViewHolder extends RecyclerView.ViewHolder {
            AppCompatCheckedTextView nameView;
            ImageView colorView;

            public ViewHolder(View itemView) {
                super(itemView);
                nameView = (itemView.findViewById(R.id.name));
                colorView = (itemView.findViewById(R.id.item_img));
            }
        }
    }


    /**
     * The base class handles each transaction first. Only request type 100 is passed on here, as a
     * message with what 1, arg1 the request type, and arg2 4 for an error or 3 for success, so
     * handleUI can do the view work.
     */
    @Override
    public MResponse cacheModified(MTransaction transactionObj) {
        MResponse response =  super.cacheModified(transactionObj);
        int requestType = transactionObj.requestType;
        if (requestType==100)
        {
            if (response.isError)
            {
                Message msg = mHandler.obtainMessage(1,requestType, 4);
                mHandler.sendMessage(msg);
            }
            else
            {
                Message msg = mHandler.obtainMessage(1, requestType, 3);
                mHandler.sendMessage(msg);
            }
        }
        return response;
    }

    @Override
    public void handleUI(Message msg) {
        super.handleUI(msg);

        if (msg.what == 1 && msg.arg1==100 )
        {
            // Both outcomes end a swipe refresh, so the spinner is stopped before the switch.
            swipeRefreshLayout.setRefreshing(false);

            switch (msg.arg2) {
                case 4:
                    // Transaction failed
                    progressBar.setVisibility(View.GONE);
                    break;

                case 3:
                    showCoreValues();
                    break;
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // action_btn is the Done text button that the toolbar set up in onCreate.
            case R.id.action_btn:
                Intent iView = new Intent();
                iView.putExtra("selectedCoreValues", selectedCoreValues);
                isActivityPerformed = true;
                setResult(Activity.RESULT_OK, iView);
                finish();
            break;
        }
        // The base class's onClick runs for every view, including after the Done branch has called
        // finish().
        super.onClick(v);
    }
}
