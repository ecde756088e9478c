/*
 * Drives a conversation list screen held in a fragment, with all data coming from the shared
 * MAConversationCache. It asks for pages of conversations, either all or unread only, with
 * RequestUtility, and registers the hosting activity as the listener. Results come back through
 * cacheModified, which turns each transaction into a Handler message on the activity. That message
 * returns through handleUI, which redraws the list, the footer and the progress views.
 * currentHeader picks the all or unread variant, and isLoadingOlder allows only one older-page
 * request at a time. Muting and unmuting change the conversation at once, send a request, and
 * later show a toast when the server answers.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.app.Dialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ImageSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.OnLoadMoreListener;
import com.ms.engage.widget.recycler.SwipeMenuRecyclerView;

import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Vector;

import ms.imfusion.collection.MModelVector;
import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;
import ms.imfusion.model.MModel;

/**
 * onViewCreated must run before most methods, because it sets chatActivity and _instance. Nearly
 * every path, including the request helpers, the dialogs and the toasts, dereferences one of them.
 */
public class MAChatListBaseFragment extends Fragment implements OnLoadMoreListener {
    /**
     * SHOW_ALL and UNREAD are the two values of currentHeader. The 263 branch of handleUI tests
     * currentHeader against the literal 1, which is the same as SHOW_ALL.
     */
    protected static final int SHOW_ALL = 1;
    protected static final int UNREAD = 0;
    /**
     * A static weak reference to the hosting activity, so every instance of this class shares it
     * and the last onViewCreated decides its value. Call sites cast it to Context, Activity,
     * View.OnClickListener, ICacheModifiedListener or IPushNotifier, so the activity has to
     * implement those interfaces.
     */
    public static WeakReference _instance;
    public MAMesaagerRecyclerAdapter adapter;
    public View root;
    public SwipeMenuRecyclerView listView;
    public EditText messangerFilterEdittext;
    public String currentFilter;
    public int currentHeader;
    public PopupWindow popupWindow;
    /**
     * Becomes true when any transaction reaches cacheModified, whether it succeeded or failed.
     * Nothing in this class sets it back to false.
     */
    public boolean gotRes = false;
    public static final int MESSAGES_SCREEN_REQUEST_CODE = 1001;
    SwipeRefreshLayout swipeRefreshLayout;
    MAChatListView chatActivity;
    /**
     * Only afterTextChanged does work: each edit of the filter box reruns updateTextWatcher on the
     * full current text.
     */
    private final TextWatcher filterTextWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        public void afterTextChanged(Editable s) {
            updateTextWatcher();
        }
    };
    /**
     * A detached view inflated in onViewCreated. onLoadMore writes its "fetching older" label into
     * it.
     */
    private View fetchOldView;
    private SpannableString searchHint;
    private Dialog muteDialog;
    /**
     * Guards onLoadMore so that only one older-page request is in flight. handleUI clears it when
     * a 263 or 275 result arrives, whether success or error, and also on a handled error of either
     * type.
     */
    private boolean isLoadingOlder;

    /**
     * Builds an unsorted snapshot with the important conversations first and the regular ones
     * after. It is used only for counts such as the refresh offset, so it skips the sort that
     * getSortedReadTempList does.
     */
    private MModelVector getConversationList() {
        MModelVector modelVector = new MModelVector();
        modelVector.addAll(MAConversationCache.getInstance().importnatConvList);
        modelVector.addAll(MAConversationCache.getInstance().convList);
        return modelVector;
    }

    /**
     * Same as getConversationList for the unread lists. The regular unread list may be null and is
     * skipped in that case, but the important unread list is added without a null check.
     */
    private MModelVector getUnreadConversationList() {
        MModelVector modelVector = new MModelVector();
        modelVector.addAll(MAConversationCache.getInstance().unreadImportnatConvList);
        if (MAConversationCache.getInstance().unreadConvList != null)
            modelVector.addAll(MAConversationCache.getInstance().unreadConvList);
        return modelVector;
    }

    /**
     * Returns the updatedTime of the element at index size-1, or "" when it is null or blank. The
     * caller must pass a size from 1 up to the vector's length, or get will throw.
     */
    private String getLastUpdatedTime(MModelVector vector, int size) {
        String updatedTime=((MConversation) vector.get(size - 1)).updatedTime;
        return updatedTime==null || updatedTime.trim().length()==0 ? "" : updatedTime;
    }

    /**
     * Sends a conversation-list request with convFoundCount as the number already held and endTime
     * as the paging boundary. onRefresh and refreshView pass "0"; onLoadMore passes the oldest
     * updatedTime. The result arrives through cacheModified on the activity.
     */
    private void refreshConversationData(int convFoundCount, String endTime) {
        Log.d("MAChatListView", "refreshConversationData() :: BEGIN");
        RequestUtility.sendOCGetConversationsRequest((ICacheModifiedListener) _instance.get(), convFoundCount, getApplicationContext(), endTime, Cache.responseHandler);
        // Cache.inboxRequestResponse is set to 1 right after sending; what reads that flag is
        // outside this class.
        Cache.inboxRequestResponse = 1;
        Log.d("MAChatListView", "refreshConversationData() :: END");
    }

    /**
     * The unread counterpart of refreshConversationData. It passes false as an extra flag and sets
     * Cache.unreadInboxRequestResponse instead.
     */
    private void refreshUnreadConversationData(int convFoundCount, String endTime) {
        Log.d("MAChatListView", "refreshUnreadConversationData() :: BEGIN");
        RequestUtility.sendOCGetUnreadConversationsRequest((ICacheModifiedListener) _instance.get(), convFoundCount, getApplicationContext(), endTime, false, Cache.responseHandler);
        Cache.unreadInboxRequestResponse = 1;
        Log.d("MAChatListView", "refreshUnreadConversationData() :: END");
    }

    /**
     * Used after local changes such as mute, unmute or a dialog dismiss, so that the rows redraw.
     * It does nothing before the adapter exists.
     */
    private void notifyAdapter() {
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Runs when a request finishes, and returns the same MResponse it was given. Most branches
     * touch no views: they post a Handler message to the activity, where what=1 is an unhandled
     * response and what=2 a handled error. arg1 carries the request type, and arg2 is 4 for an
     * error or 3 for a success. handleUI then reads the same codes. Request type 121 is the
     * exception: it updates the adapter directly on the thread that calls this method.
     */
    public MResponse cacheModified(MTransaction transaction) {
        Log.d("MAChatListView", "cacheModified() - BEGIN");
        HashMap response = transaction.mResponse.response;
        // Each response, of any type, first closes the "IMPLICIT_LOGGING" progress dialog and
        // cancels progressDialog_new if one is showing.
        ProgressDialogHandler.dismiss(chatActivity, "IMPLICIT_LOGGING");
        MResponse mResponse = transaction.mResponse;
        int reqType = transaction.requestType;
        gotRes = true;
        if (chatActivity.progressDialog_new != null)
            chatActivity.progressDialog_new.cancel();
        // An unhandled response is routed by request type. A handled response posts only when it
        // is an error (what=2), and handleUI uses that to stop the refresh indicators.
        if (!mResponse.isHandled) {
            if (mResponse.isError) {
                String err = mResponse.errorString;
                // On error, types 51, 256 and 263 post at once; 256 and 263 also attach the error
                // string as msg.obj. Any error type not listed here posts nothing.
                if (reqType == 51) {
                    Message msgToSend = chatActivity.mHandler.obtainMessage(1, reqType, 4);
                    chatActivity.mHandler.sendMessage(msgToSend);
                } else if (reqType == 256) {
                    Message msgToSend = chatActivity.mHandler.obtainMessage(1, reqType, 4, err);
                    chatActivity.mHandler.sendMessage(msgToSend);
                } else if (reqType == 263) {
                    Message msgToSend = chatActivity.mHandler.obtainMessage(1, reqType, 4, err);
                    chatActivity.mHandler.sendMessage(msgToSend);
                } else if (reqType == 275) {
                    String strTemp = transaction.requestParam[0];
                    boolean fromNotif = Boolean.parseBoolean(strTemp);
                    if (!fromNotif) {
                        HashMap<String, Object> map = new HashMap<>();
                        map.put("err", mResponse.errorString);
                        map.put("fromNotificatoion", fromNotif);
                        Message msgToSend = chatActivity.mHandler.obtainMessage(1, reqType, 4, map);
                        chatActivity.mHandler.sendMessage(msgToSend);
                    }
                }
            } else {
                if (reqType == 256) {
                    Message msgToSend = chatActivity.mHandler.obtainMessage(1, reqType, 3);
                    chatActivity.mHandler.sendMessage(msgToSend);
                } else if (reqType == 263) {
                    // extraInfo must hold an Integer count for type 263, and the cast fails
                    // otherwise. handleUI reads it back from msg.obj to decide on the footer.
                    int responseCount = (Integer) transaction.extraInfo;
                    Message msgToSend = chatActivity.mHandler.obtainMessage(1, reqType, 3, responseCount);
                    chatActivity.mHandler.sendMessage(msgToSend);
                } else if (reqType == 275) {
                    String strTemp = transaction.requestParam[0];
                    boolean fromNotif = Boolean.parseBoolean(strTemp);
                    if (!fromNotif) {
                        HashMap<String, Object> map = new HashMap<>();
                        // For type 275, the count and the notification flag travel in a map
                        // because msg.obj holds only one object. handleUI reads the "size" and
                        // "fromNotificatoion" keys, so the key spellings must match in both
                        // places.
                        map.put("size", (Integer) transaction.extraInfo);
                        map.put("fromNotificatoion", fromNotif);
                        Message msgToSend = chatActivity.mHandler.obtainMessage(1, reqType, 3, map);
                        chatActivity.mHandler.sendMessage(msgToSend);
                    }
                } else if (reqType == 121) {
                    if (adapter != null) {
                        Vector unreadTempList;
                        if (currentHeader == UNREAD) {
                            unreadTempList = getSortedUnreadTempList();
                            adapter.setImportantMessageCount(MAConversationCache.unreadImportnatConvList.size());
                            adapter.setData(unreadTempList);

                        } else {
                            adapter.setImportantMessageCount(MAConversationCache.importnatConvList.size());
                            unreadTempList = getSortedReadTempList();
                            adapter.setData(unreadTempList);
                        }
                        adapter.notifyDataSetChanged();
                    }
                } else if (reqType == 51) {
                    try {
                        SharedPreferences mSharedPreference = chatActivity.getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE);
                        // The "isReconnect" preference skips starting the push listener exactly
                        // once: when it is true, it is reset to false and committed, so the next
                        // type 51 success starts the listener again.
                        boolean isReconnect = mSharedPreference.getBoolean("isReconnect", false);
                        Log.d("MAChatListView", "------------------ isReconnect --------------" + isReconnect);
                        if (!isReconnect) {
                            PushService.getPushService().startPushListener(Engage.pushUrl);
                        } else {
                            SharedPreferences.Editor ed = mSharedPreference.edit();
                            ed.putBoolean("isReconnect", false);
                            ed.commit();
                        }
                        // The activity is registered as push notifier in both cases, as long as
                        // the push service and _instance exist.
                        if (PushService.getPushService() != null && _instance != null)
                            PushService.getPushService().registerPushNotifier(((IPushNotifier) _instance.get()));
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                    //invalidating messages cache.
                    MModelVector convList = getConversationList();
                    // Each conversation that holds loaded messages is marked isDataStale and has
                    // its message list cleared. Conversations with a null or empty convers list
                    // are left untouched.
                    for (int i = 0; i < convList.size(); i++) {
                        MConversation conversation = (MConversation) convList.get(i);
                        if (conversation.convers != null && conversation.convers.size() > 0) {
                            conversation.isDataStale = true;
                            conversation.convers.clear();
                        }
                    }

                    Message msgToSend = chatActivity.mHandler.obtainMessage(1, reqType, 3);
                    chatActivity.mHandler.sendMessage(msgToSend);
                } else if (reqType == 286) {
                    // extraInfo holds the conversation id. The conversation is looked up in the
                    // master cache and may be null, which handleUI then treats as the plain
                    // success text.
                    String convId = transaction.extraInfo.toString();
                    MConversation mConv = MAConversationCache.getInstance().getConversationFromMaster(convId);
                    Message msgToSend = chatActivity.mHandler.obtainMessage(1, reqType, 3, mConv);
                    chatActivity.mHandler.sendMessage(msgToSend);
                } else if (reqType == 287) {
                    Message msgToSend = chatActivity.mHandler.obtainMessage(1, reqType, 3);
                    chatActivity.mHandler.sendMessage(msgToSend);
                }
            }
        } else {
            if (mResponse.isError) {
                Message msgToSend = chatActivity.mHandler.obtainMessage(2, reqType, 4);
                chatActivity.mHandler.sendMessage(msgToSend);
            }
        }
        return mResponse;
    }

    /**
     * Delegates to the activity, so it throws if called before onViewCreated has set chatActivity.
     */
    public Context getApplicationContext() {
        return chatActivity.getApplicationContext();
    }

    /**
     * The first call finds the activity's filter box and gives it a hint with a leading search
     * icon. Later calls instead clear the box's text. Both paths register filterTextWatcher before
     * returning the box.
     */
    public EditText getMessangerFilterEdittext() {

        if (messangerFilterEdittext == null) {
            messangerFilterEdittext = chatActivity.findViewById(R.id.filter_edit_text);
            if (searchHint == null) {
                // Two spaces are put in front of the hint text so that the ImageSpan can replace
                // the first of them with the icon and leave the second as a gap.
                StringBuilder sb = new StringBuilder("  ");
                sb.append(messangerFilterEdittext.getHint());
                String str = sb.toString();
                searchHint = new SpannableString(str);
                Drawable searchIconDrawable = getResources().getDrawable(R.drawable.search_icon);
                double i = messangerFilterEdittext.getTextSize();
                Double.isNaN(i);
                // The icon is a square of 1.25 times the text size, truncated to an int. For
                // example, a text size of 42px gives 52.5, which becomes 52px.
                double d = i * 1.25;
                int imageSize = (int) d;
                searchIconDrawable.setBounds(0, 0, imageSize, imageSize);
                searchHint.setSpan(new ImageSpan(searchIconDrawable), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            messangerFilterEdittext.setHint(searchHint);
        } else {
            // Clearing the text also triggers afterTextChanged on any watchers already registered,
            // which resets the adapter filter to empty.
            messangerFilterEdittext.setText("");
        }
        messangerFilterEdittext.addTextChangedListener(filterTextWatcher);
        return messangerFilterEdittext;
    }

    /**
     * Sorts the cache's regular and important lists in place by updated time, and then copies
     * important followed by regular into a new vector. Callers therefore get their own vector, but
     * the cache order has changed too.
     */
    public MModelVector getSortedReadTempList() {
        MAConversationCache.getInstance().sortConversationsByUpdatedTime();
        MAConversationCache.getInstance().sortImportantConversationsByUpdatedTime();
        MModelVector tempConversationList = new MModelVector();
        tempConversationList.addAll(MAConversationCache.getInstance().importnatConvList);
        tempConversationList.addAll(MAConversationCache.getInstance().convList);
        return tempConversationList;
    }

    /**
     * Unread version of getSortedReadTempList; like getUnreadConversationList, it skips a null
     * regular unread list.
     */
    public MModelVector getSortedUnreadTempList() {
        MAConversationCache.getInstance().sortImportantUnreadConversationsByUpdatedTime();
        MAConversationCache.getInstance().sortUnreadConversationsByUpdatedTime();
        MModelVector tempConversationList = new MModelVector();
        tempConversationList.addAll(MAConversationCache.getInstance().unreadImportnatConvList);
        if (MAConversationCache.getInstance().unreadConvList != null)
            tempConversationList.addAll(MAConversationCache.getInstance().unreadConvList);
        return tempConversationList;
    }

    /**
     * Shows the list layout for the all-conversations view when it may be empty. The empty label
     * is set as the RecyclerView's empty view, so the label appears when the adapter has no rows.
     */
    public void handleEmptyConvList() {
        chatActivity.showActionBar();
        chatActivity.headerBar.hideProgressLoaderInUI();
        chatActivity.updateUnreadCount();
        root.findViewById(R.id.progress).setVisibility(View.GONE);
        root.findViewById(R.id.messenger_list_layout).setVisibility(View.VISIBLE);

        // listView is bound lazily, only once, and this also wires pull-to-refresh. The refresh
        // asks again from the start ("0") while passing the current count for the active header.
        if (listView == null) {
            listView = root.findViewById(R.id.messeges_list);
            swipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {

                            if (currentHeader == UNREAD) {
                                int convFoundCount = MAChatListBaseFragment.this.getUnreadConversationList().size();
                                MAChatListBaseFragment.this.refreshUnreadConversationData(convFoundCount, "0");
                            } else {
                                int convFoundCount = MAChatListBaseFragment.this.getConversationList().size();
                                MAChatListBaseFragment.this.refreshConversationData(convFoundCount, "0");
                            }
                        }
                    }
            );

        }

        TextView emptyText = root.findViewById(R.id.messenger_empty_list_label);
        // Colour and decoration are applied on every call, not only on the first bind.
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, ((Context) _instance.get()));
        UiUtility.setRecyclerDecoration(listView, R.id.failure_msg, ((Activity) _instance.get()), swipeRefreshLayout);
        emptyText.setText(getString(R.string.empty_conv_msg));
        listView.setEmptyView(emptyText);

        MModelVector list = getSortedReadTempList();

        // A new adapter shows the load-more footer only when the list has items. An existing
        // adapter keeps its footer state and only gets new data.
        if (adapter == null) {
            adapter = new MAMesaagerRecyclerAdapter(getContext(), list, this, listView, ((View.OnClickListener) _instance.get()));
            adapter.isFooter(!list.isEmpty());
            adapter.setImportantMessageCount(MAConversationCache.importnatConvList.size());
            adapter.setHasStableIds(true);
            listView.setAdapter(adapter);
        } else {
            adapter.setImportantMessageCount(MAConversationCache.importnatConvList.size());
            adapter.setData(list);
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Unread version of handleEmptyConvList. It also hides the activity's filter bar, and on reuse
     * it recomputes the footer from the list size, so lists under 20 hide it.
     */
    public void handleEmptyUnreadConvList() {
        chatActivity.showActionBar();
        chatActivity.headerBar.hideProgressLoaderInUI();
        chatActivity.updateUnreadCount();
        root.findViewById(R.id.progress).setVisibility(View.GONE);
        root.findViewById(R.id.messenger_list_layout).setVisibility(View.VISIBLE);

        if (listView == null) {
            listView = root.findViewById(R.id.messeges_list);
            swipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setOnRefreshListener(
                    new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {

                            if (currentHeader == UNREAD) {
                                int convFoundCount = MAChatListBaseFragment.this.getUnreadConversationList().size();
                                MAChatListBaseFragment.this.refreshUnreadConversationData(convFoundCount, "0");
                            } else {
                                int convFoundCount = MAChatListBaseFragment.this.getConversationList().size();
                                MAChatListBaseFragment.this.refreshConversationData(convFoundCount, "0");
                            }
                        }
                    }
            );

        }

        TextView emptyText = root.findViewById(R.id.messenger_empty_list_label);
        UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, ((Context) _instance.get()));
        UiUtility.setRecyclerDecoration(listView, R.id.failure_msg, ((Activity) _instance.get()), swipeRefreshLayout);
        emptyText.setText(getString(R.string.empty_conv_msg));
        listView.setEmptyView(emptyText);


        Vector list = getSortedUnreadTempList();

        if (adapter == null) {
            adapter = new MAMesaagerRecyclerAdapter(getContext(), list, this, listView, ((View.OnClickListener) _instance.get()));
            // The footer is shown only when there are unread rows, mirroring the all-conversations
            // case.
            adapter.isFooter(list.isEmpty() ? false : true);
            adapter.setImportantMessageCount(MAConversationCache.unreadImportnatConvList.size());
            adapter.setHasStableIds(true);
            listView.setAdapter(adapter);
        } else {
            adapter.setImportantMessageCount(MAConversationCache.unreadImportnatConvList.size());
            adapter.setData(list);
            adapter.notifyDataSetChanged();
            setFooter(list.size(), false);
        }


        // The filter bar belongs to the activity layout, not to root, which is why it is looked up
        // through chatActivity.
        chatActivity.findViewById(R.id.messenger_filter_layout).setVisibility(View.GONE);
        listView.setEmptyView(emptyText);

    }

    /**
     * Handles an invalid request. When items are already listed, it only shows the header loader
     * and closes the popup. When nothing is listed, it swaps to the full-screen progress view and
     * hides the list, the filter bar and the failure layout.
     */
    public void handleInvalidRequest(MModelVector item) {
        chatActivity.showActionBar();
        if (item != null && item.size() != 0) {
            chatActivity.headerBar.showProgressLoaderInUI();

            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
        } else {
            // Only this branch checks root and the layouts for null, so it survives being called
            // before onCreateView or with a layout that lacks those views.
            if (root != null) {
                root.findViewById(R.id.progress).setVisibility(View.VISIBLE);
                hideNoConvView();
                View conv_list_layout = root.findViewById(R.id.messenger_list_layout);
                if (conv_list_layout != null)
                    conv_list_layout.setVisibility(View.GONE);

                chatActivity.findViewById(R.id.messenger_filter_layout).setVisibility(View.GONE);
                if (root.findViewById(R.id.failure_layout) != null)
                    root.findViewById(R.id.failure_layout).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Position is the row chosen in the mute options list: rows 0 to 4 set a duration, and any
     * other row matches no branch. An unmatched row leaves timeInMilliSecs at 0, so muteEndTime
     * becomes "0" and the request goes out with empty strings.
     */
    protected void handleMuteConversation(int position, MConversation conversation) {

        // Despite its name, convId ends up holding the formatted current time, which is sent as
        // the second request argument; the conversation's own id is sent separately.
        long timeInMilliSecs = 0;
        String convId = "";
        String timeDispText = "";
        // The device time zone offset goes with the request as a string, next to the formatted
        // time.
        int timeZoneOffSet = TimeUtility.getTimeZoneOffset();
        if (position == 0) {
            convId = TimeUtility.formatTimeForMute(System.currentTimeMillis());
            // Durations in milliseconds: 1800000 is 30 minutes, 3600000 is 1 hour, 28800000 is 8
            // hours, 86400000 is 24 hours and 604800000 is 7 days. Each one is then added to the
            // current time to get an absolute end time.
            timeInMilliSecs = 1800000L;
            timeDispText = TimeCalculator.getDurationText(1800000L);
            timeInMilliSecs += System.currentTimeMillis();
        } else if (position == 1) {
            convId = TimeUtility.formatTimeForMute(System.currentTimeMillis());
            timeInMilliSecs = 3600000L;
            timeDispText = TimeCalculator.getDurationText(3600000L);
            timeInMilliSecs += System.currentTimeMillis();
        } else if (position == 2) {
            convId = TimeUtility.formatTimeForMute(System.currentTimeMillis());
            timeInMilliSecs = 28800000L;
            timeDispText = TimeCalculator.getDurationText(28800000L);
            timeInMilliSecs += System.currentTimeMillis();
        } else if (position == 3) {
            convId = TimeUtility.formatTimeForMute(System.currentTimeMillis());
            timeInMilliSecs = 86400000L;
            timeDispText = TimeCalculator.getDurationText(86400000L);
            timeInMilliSecs += System.currentTimeMillis();
        } else if (position == 4) {
            convId = TimeUtility.formatTimeForMute(System.currentTimeMillis());
            timeInMilliSecs = 604800000L;
            timeDispText = TimeCalculator.getDurationText(604800000L);
            timeInMilliSecs += System.currentTimeMillis();
        }

        // Without a network nothing changes and no request is sent. The dialog's dismiss listener
        // still refreshes the adapter afterwards.
        if (Utility.isNetworkAvailable(((Context) _instance.get()))) {
            //Mute Conversation
            conversation.isMute = true;
            // The local state changes before the server answers, so the row shows as muted at
            // once. The end time is absolute epoch milliseconds: for example, choosing row 1 when
            // the clock reads 1000000 stores "4600000".
            conversation.muteEndTime = "" + timeInMilliSecs;

            notifyAdapter();
            RequestUtility.sendMuteConversationRequest(conversation.id, convId, timeDispText, "" + timeZoneOffSet, (ICacheModifiedListener) _instance.get(), Cache.responseHandler);
        }
    }

    /**
     * Shows the failure layout only when no conversations are listed yet. When items exist, only
     * the empty label is hidden and the action bar shown, so the current list stays visible.
     */
    public void handleRequestFailure(MModelVector item, View.OnClickListener listener) {
        root.findViewById(R.id.messenger_empty_list_label).setVisibility(View.GONE);
        chatActivity.showActionBar();
        if (item == null || item.size() == 0) {
            root.findViewById(R.id.progress).setVisibility(View.GONE);
            hideNoConvView();
            root.findViewById(R.id.messenger_list_layout).setVisibility(View.GONE);
            chatActivity.findViewById(R.id.messenger_filter_layout).setVisibility(View.GONE);
            View errorMessage = root.findViewById(R.id.failure_layout);
            TextView errorText = errorMessage.findViewById(R.id.failure_msg);
            errorMessage.setVisibility(View.VISIBLE);
            // LinkMovementMethod makes links inside the failure text respond to taps, and the
            // click listener passed in handles taps on the rest of the text.
            errorText.setMovementMethod(LinkMovementMethod.getInstance());
            errorText.setOnClickListener(listener);
        }

    }

    /**
     * Called when a list request goes out. With items present it keeps the list visible and shows
     * only the header loader; with none it shows the full-screen progress view instead.
     */
    public void handleRequestSent(MModelVector item) {
        root.findViewById(R.id.messenger_empty_list_label).setVisibility(View.GONE);
        chatActivity.showActionBar();
        if (item != null && item.size() != 0) {
            chatActivity.headerBar.showProgressLoaderInUI();

            if (popupWindow != null && popupWindow.isShowing()) {
                popupWindow.dismiss();
            }
            root.findViewById(R.id.messeges_list).setVisibility(View.VISIBLE);
            if (adapter != null)
                adapter.notifyDataSetChanged();
        } else {
            root.findViewById(R.id.progress).setVisibility(View.VISIBLE);
            hideNoConvView();
            root.findViewById(R.id.messenger_list_layout).setVisibility(View.GONE);
            chatActivity.findViewById(R.id.messenger_filter_layout).setVisibility(View.GONE);
            root.findViewById(R.id.failure_layout).setVisibility(View.GONE);
        }
    }

    /**
     * Runs on the activity's Handler with the codes that cacheModified posts: what=1 for unhandled
     * responses, what=2 for handled errors and for the negative arg1 codes used by other senders.
     * arg2 is 4 for an error and 3 for a success. Types not matched under what=1 go to the
     * activity's handleUIinParent.
     */
    public void handleUI(Message msg) {
        if (msg.what == 1) {
            // A failed 263 result shows the server error as a header toast when it is not blank.
            // If the list was never built, the all view is drawn, but only when the all header is
            // active.
            if (msg.arg1 == 263) {
                if (msg.arg2 == 4) {
                    String err = (String) msg.obj;
                    if (err != null && err.trim().length() > 0)
                        Utility.showHeaderToast((Context) _instance.get(), err, Toast.LENGTH_SHORT);
                    if (listView != null) {
                        swipeRefreshLayout.setRefreshing(false);
                        chatActivity.headerBar.hideProgressLoaderInUI();
                        chatActivity.updateUnreadCount();
                    } else {
                        if (currentHeader == 1)
                            showMessages();
                    }
                    isLoadingOlder = false;
                } else if (msg.arg2 == 3) {
                    int responseCount = (Integer) msg.obj;
                    MAConversationCache.getInstance().isConvCacheStale = false;
                    if (listView != null)
                        swipeRefreshLayout.setRefreshing(false);

                    if (currentHeader == 1)
                        showMessages();

                    if (listView != null) {
                        int currentSize = getSortedReadTempList().size();
                        // Example: 40 rows held and 20 new ones gives 60, so setFooter shows the
                        // footer. When 0 new ones arrive, the sum equals the current size, so the
                        // footer hides and the "no more" toast appears.
                        int getNewDataSize = responseCount + currentSize;
                        if (this instanceof MAChatListAllFragment) {
                            if (getNewDataSize != currentSize) {
                                if (responseCount != 0)
                                    setFooter(getNewDataSize, false);
                                else
                                    setFooter(responseCount, true);
                            } else {
                                setFooter(0, true);
                            }
                        }
                    }
                    isLoadingOlder = false;

                }

            } else if (msg.arg1 == 275) {
                // When the flag is set, the error goes to the activity's handleUIinParent, but
                // cacheModified never posts a 275 message with the flag set. Otherwise it follows
                // the 263 error steps for the unread view.
                if (msg.arg2 == 4) {
                    HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
                    String err = (String) result.get("err");
                    boolean fromNotif = (boolean) result.get("fromNotificatoion");
                    if (fromNotif) {
                        chatActivity.handleUIinParent(msg);
                    } else {

                        if (err != null && err.trim().length() > 0)
                            Utility.showHeaderToast((Context) _instance.get(), err, Toast.LENGTH_SHORT);
                        if (listView != null) {
                            swipeRefreshLayout.setRefreshing(false);
                            chatActivity.headerBar.hideProgressLoaderInUI();
                            chatActivity.updateUnreadCount();
                        } else if (currentHeader == UNREAD) {
                            showUnreadMessages();
                        }
                        isLoadingOlder = false;
                    }
                } else if (msg.arg2 == 3) {


                    HashMap<String, Object> result = (HashMap<String, Object>) msg.obj;
                    int responseCount = (Integer) result.get("size");
                    // A missing flag is taken as false here, while the error branch above unboxes
                    // it directly.
                    boolean fromNotif = result.get("fromNotificatoion") != null ? (boolean) result.get("fromNotificatoion") : false;
                    if (fromNotif) {
                        chatActivity.handleUIinParent(msg);
                    } else {
                        MAConversationCache.getInstance().isConvCacheStale = false;
                        if (listView != null)
                            swipeRefreshLayout.setRefreshing(false);

                        if (currentHeader == UNREAD)
                            showUnreadMessages();

                        // Same footer rule as for 263, using the unread count. One difference:
                        // when nothing new came back and no unread rows exist, the footer hides
                        // without the "no more" toast.
                        if (listView != null) {
                            int currentSize = getUnreadConversationList().size();
                            int getNewDataSize = responseCount + currentSize;
                            if (this instanceof MAChatListUnreadFragment) {
                                if (getNewDataSize != currentSize) {
                                    if (responseCount != 0)
                                        setFooter(getNewDataSize, false);
                                    else
                                        setFooter(responseCount, true);
                                } else {
                                    if (currentSize != 0) {
                                        setFooter(0, true);
                                    } else {
                                        setFooter(0, false);
                                    }
                                }
                            }
                        }

                        isLoadingOlder = false;
                    }
                }
            } else if (msg.arg1 == 51) {
                if (msg.arg2 == 4) {
                    MAToolBar headerBar = chatActivity.headerBar;
                    if (headerBar != null)
                        headerBar.hideProgressLoaderInUI();
                } else if (msg.arg2 == 3) {
                    // A successful 51 result hides the header loader and redraws whichever view
                    // currentHeader selects. The message caches were already cleared in
                    // cacheModified.
                    MAToolBar headerBar = chatActivity.headerBar;
                    if (headerBar != null)
                        headerBar.hideProgressLoaderInUI();

                    if (currentHeader == UNREAD) {
                        showUnreadMessages();
                    } else {
                        showMessages();
                    }
                }
            } else if (msg.arg1 == 286) {
                // A failed mute or unmute only redraws the rows, and the conversation keeps the
                // isMute value set locally before the request.
                if (msg.arg2 == 4) {
                    notifyAdapter();
                } else if (msg.arg2 == 3) {
                    String responseMsg = getResources().getString(R.string.str_mute_response_success);
                    MConversation mConv = (MConversation) msg.obj;
                    // The plain success text is used unless the conversation is a group with a
                    // real end time, meaning not empty and not "0". In that case "until" and the
                    // end time, formatted with the local offset, are added.
                    if (mConv == null || !mConv.isGroup || mConv.muteEndTime.length() == 0 || mConv.muteEndTime.equals("0")) {
                        //Do nothing
                    } else {
                        String formattedTime = TimeUtility.formatTimeForMute(Long.parseLong(mConv.muteEndTime));
                        String timeZoneOffset = "" + TimeUtility.getTimeZoneOffset();
                        String untilText = getString(R.string.str_until);

                        responseMsg = getResources().getString(R.string.str_mute_response_success) + " " + untilText + " " + TimeUtility.formatTimeForMuteNotification(formattedTime, timeZoneOffset);

                    }

                    MAToast.makeText((Context) _instance.get(), responseMsg, Toast.LENGTH_SHORT);
                }
            } else if (msg.arg1 == 287) {
                // Unmute uses the same pattern as mute: redraw on error, toast on success.
                if (msg.arg2 == 4) {
                    notifyAdapter();
                } else if (msg.arg2 == 3) {
                    MAToast.makeText((Context) _instance.get(), getResources().getString(R.string.str_unmute_response_success), Toast.LENGTH_SHORT);
                }
            } else
                chatActivity.handleUIinParent(msg);
        } else if (msg.what == 2) {
            // Handled failures of either list request stop the refresh indicators and allow the
            // next older-page request; nothing is shown to the user.
            if (msg.arg1 == 263 || msg.arg1 == 275) {
                // Unlike the what=1 error branches, no toast is shown and nothing is redrawn when
                // the list was never built.
                if (msg.arg2 == 4) {
                    if (listView != null) {
                        swipeRefreshLayout.setRefreshing(false);
                        chatActivity.headerBar.hideProgressLoaderInUI();
                        chatActivity.updateUnreadCount();
                    }
                    isLoadingOlder = false;
                }
            } else if (msg.arg1 == 1) {
                // These arg1 codes, like the final else, only redraw the view that currentHeader
                // selects.
                if (currentHeader == UNREAD) {
                    showUnreadMessages();
                } else {
                    showMessages();
                }

            } else if (msg.arg1 == -163) {
                // msg.obj holds an EngageMMessage whose data is shown as the dialog text. The
                // conversation is deleted from storage before the dialog appears, not when OK is
                // pressed.
                EngageMMessage msg1 = (EngageMMessage) msg.obj;

                AlertDialog.Builder builder = new AlertDialog.Builder(((Context) _instance.get()), R.style.customMaterialDialogNoTiitle);

                builder.setMessage(new String(msg1.data));
                // The conversation must be an MModel for this cast; its id picks the conversation
                // to delete.
                Utility.deleteConv(((Context) _instance.get()), ((MModel) msg1.conv).id);
                builder.setPositiveButton(getString(R.string.ok), new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.dismiss();
                        // OK cancels the notification posted with the chat_main_layout id. It then
                        // reloads the active list, and when the list is now empty it falls back to
                        // the matching empty-list handler.
                        NotificationManager mNotificationManager = (NotificationManager) chatActivity.getSystemService(Context.NOTIFICATION_SERVICE);
                        mNotificationManager.cancel(R.layout.chat_main_layout);

                        if (adapter != null) {
                            Vector unreadTempList = null;
                            if (currentHeader == UNREAD) {
                                unreadTempList = getSortedUnreadTempList();
                                adapter.setImportantMessageCount(MAConversationCache.unreadImportnatConvList.size());
                                adapter.setData(unreadTempList);

                                if (unreadTempList == null || unreadTempList.size() == 0) {
                                    handleEmptyUnreadConvList();
                                }

                            } else {
                                unreadTempList = getSortedReadTempList();
                                adapter.setImportantMessageCount(MAConversationCache.importnatConvList.size());
                                adapter.setData(unreadTempList);

                                if (unreadTempList == null || unreadTempList.size() == 0) {
                                    handleEmptyConvList();
                                }
                            }

                            adapter.notifyDataSetChanged();
                        }
                    }
                });
                builder.setCancelable(false);
                AlertDialog alert = builder.create();
                alert.show();
            } else if (msg.arg1 == -1) {
                if (currentHeader == UNREAD) {
                    showUnreadMessages();
                } else {
                    showMessages();
                }
            } else if (msg.arg1 == -164) {
                // msg.obj must be an Integer holding how many conversations were found. The footer
                // follows the same sum-and-compare rule as the 263 and 275 results, without the
                // subclass check.
                int convFoundCount = (Integer) msg.obj;

                if (currentHeader == UNREAD) {
                    showUnreadMessages();
                    if (listView != null) {
                        int currentSize = getUnreadConversationList().size();
                        int getNewDataSize = convFoundCount + currentSize;
                        if (getNewDataSize != currentSize) {
                            if (convFoundCount != 0)
                                setFooter(getNewDataSize, false);
                            else
                                setFooter(convFoundCount, true);
                        } else {
                            setFooter(0, true);
                        }
                    }
                } else {
                    showMessages();
                    if (listView != null) {
                        int currentSize = getConversationList().size();
                        int getNewDataSize = convFoundCount + currentSize;
                        if (getNewDataSize != currentSize) {
                            if (convFoundCount != 0)
                                setFooter(getNewDataSize, false);
                            else
                                setFooter(convFoundCount, true);
                        } else {
                            setFooter(0, true);
                        }
                    }
                }
            } else if (msg.arg1 == -165) {
                // Reloads the sorted list for the active header without any null check on adapter.
                if (currentHeader == UNREAD) {
                    adapter.setImportantMessageCount(MAConversationCache.unreadImportnatConvList.size());
                    adapter.setData(getSortedUnreadTempList());
                } else {
                    adapter.setImportantMessageCount(MAConversationCache.importnatConvList.size());
                    adapter.setData(getSortedReadTempList());
                }
                adapter.notifyDataSetChanged();
            } else if (msg.arg1 == -148) {
                // Shows the header loader only; something else must hide it again.
                chatActivity.headerBar.showProgressLoaderInUI();
            } else if (msg.arg1 == -133) {
                // Clears the toolbar action views and refreshes the unread count and the bottom
                // menu, but only when the toolbar exists.
                if (chatActivity.headerBar != null) {
                    chatActivity.headerBar.removeAllActionViews();
                    chatActivity.updateUnreadCount();
                    if (chatActivity.bottomMenuAdapter != null) {
                        chatActivity.bottomMenuAdapter.notifyDataSetChanged();
                    }
                }
            } else if (msg.arg1 == -166) {
                // Redraws the existing rows without reloading data from the cache.
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            } else if (msg.arg1 == -167) {
                // Refreshes the side drawer's list adapter. Any exception, including a failed cast
                // to BaseAdapter, is printed and ignored.
                try {
                    if (chatActivity.mMenuDrawer != null && chatActivity.mMenuDrawer.getMenuView() != null) {
                        if (chatActivity.mMenuDrawer.getMenuView().findViewById(R.id.menu_list_view) != null) {
                            BaseAdapter adapter = (BaseAdapter) ((ListView) chatActivity.mMenuDrawer.getMenuView()
                                    .findViewById(R.id.menu_list_view)).getAdapter();
                            adapter.notifyDataSetChanged();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            } else if (msg.arg1 == -201) {
                // This code is passed straight to the activity's handler.
                chatActivity.handleUIinParent(msg);
            } else {
                if (currentHeader == UNREAD) {
                    showUnreadMessages();
                } else {
                    showMessages();
                }
            }
        }
    }

    /**
     * Only clicks on the mute area are handled here; that view's tag must hold the row's
     * MConversation.
     */
    public void onClick(View v) {
        if (v.getId() == R.id.mute_chat_layout) {
            showMuteOptionsDialog((MConversation) v.getTag());
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // root is kept because every UI helper here looks up its views through it.
        root = inflater.inflate(R.layout.chat_fragment_layout, container, false);
        return root;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public void onLoadMore() {
        Log.d("MAChatListView", "handleOlderConversationRequest() :: BEGIN");
        // A second scroll to the end while a page is loading is ignored; handleUI clears the flag
        // when the result arrives.
        if (!isLoadingOlder) {
            isLoadingOlder = true;
            // With no rows, endTime stays "0" and the count 0, so the request is the same as a
            // fresh load.
            String endTime = "0";
            int convFoundCount = 0;
            if (currentHeader == UNREAD) {
                // Getting the list also sorts the cache lists in place.
                Vector list = getSortedUnreadTempList();
                if (list != null) {

                    convFoundCount = list.size();
                    // The count can't be below zero, so this check leaves it unchanged.
                    if (convFoundCount <= 0)
                        convFoundCount = 0;
                    if (convFoundCount != 0) {
                        MModelVector feedData = new MModelVector();
                        feedData.addAll(list);
                        // The copy is re-sorted with sortConversationsByTime, and the last
                        // element's updatedTime marks where the next page begins. For example,
                        // after 30 rows, index 29 gives endTime.
                        MAConversationCache.getInstance().sortConversationsByTime(feedData);
                        // A blank updatedTime gives "" here rather than "0".
                        endTime = getLastUpdatedTime(feedData, convFoundCount);
                    }
                    // The label is set on the detached fetchOldView, so it shows only where that
                    // view has been attached.
                    TextView cntview = fetchOldView.findViewById(R.id.old_feeds_id);
                    cntview.setText(getString(R.string.fetching_older) + " " + getString(R.string.str_conversations) + "...");

                    refreshUnreadConversationData(convFoundCount, endTime);

                }
            } else {
                Vector list = getSortedReadTempList();
                if (list != null) {

                    convFoundCount = list.size();
                    if (convFoundCount <= 0)
                        convFoundCount = 0;
                    if (convFoundCount != 0) {
                        MModelVector feedData = new MModelVector();
                        feedData.addAll(list);
                        MAConversationCache.getInstance().sortConversationsByTime(feedData);
                        endTime = getLastUpdatedTime(feedData, convFoundCount);
                    }
                    TextView cntview = fetchOldView.findViewById(R.id.old_feeds_id);
                    cntview.setText(getString(R.string.fetching_older) + " " + getString(R.string.str_conversations) + "...");

                    refreshConversationData(convFoundCount, endTime);
                }
            }
        }
        Log.d("MAChatListView", "handleOlderConversationRequest() :: END");
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStart() {
        super.onStart();
        if (PushService.getPushService() != null) {
            Log.d("MAChatListView", "callOnStart() : END ");
        }
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // These two assignments must happen before any request or UI method runs, since almost
        // every path dereferences chatActivity or _instance.
        chatActivity = (MAChatListView) getActivity();
        // Each view creation replaces the shared static reference, so every instance then uses the
        // latest activity.
        _instance = new WeakReference(chatActivity);
        LayoutInflater mInflater = (LayoutInflater) chatActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated with a null parent, so it stays detached until something adds it.
        fetchOldView = mInflater.inflate(R.layout.fetch_old_layout, null);

    }

    /**
     * Reloads from scratch for the active header: count 0 and endTime "0".
     */
    public void refreshView() {

        if (currentHeader == UNREAD) {
            refreshUnreadConversationData(0, "0");
        } else {
            refreshConversationData(0, "0");
        }

    }

    /**
     * The footer is shown only when count is at least 20. For example, 25 shows it, while 12 hides
     * it and, when showToast is true, shows the "no more" toast. Nothing happens until both
     * listView and adapter exist.
     */
    public void setFooter(int count, boolean showToast) {
        if (listView != null && adapter != null) {
            if (count != 0 && count >= 20) {
                adapter.isFooter(true);
            } else {
                adapter.isFooter(false);
                if (showToast) {
                    // The toast text is built from three strings, with the last one in lower case.
                    MAToast.makeText((Context) _instance.get(), getString(R.string.no_more_tasks_available) + " " + getString(R.string.str_conversations) + " " +
                            getString(R.string.available_txt).toLowerCase(), Toast.LENGTH_SHORT);
                }
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Shows a non-empty list: it hides progress, empty and failure views, shows the list and the
     * filter bar, binds the list once, and creates or reuses the adapter.
     */
    public void setUpListAdapter(MModelVector tempConversationList) {

        chatActivity.showActionBar();
        chatActivity.headerBar.hideProgressLoaderInUI();
        chatActivity.updateUnreadCount();
        root.findViewById(R.id.progress).setVisibility(View.GONE);
        root.findViewById(R.id.messenger_empty_list_label).setVisibility(View.GONE);
        hideNoConvView();
        root.findViewById(R.id.messenger_list_layout).setVisibility(View.VISIBLE);
        chatActivity.findViewById(R.id.messenger_filter_layout).setVisibility(View.VISIBLE);
        root.findViewById(R.id.failure_layout).setVisibility(View.GONE);
        // The first bind also wires pull-to-refresh, colour and decoration. Later calls reuse
        // them, unlike the empty-list handlers.
        if (listView == null) {
            listView = root.findViewById(R.id.messeges_list);
            swipeRefreshLayout = root.findViewById(R.id.swipeRefreshLayout);
            swipeRefreshLayout.setOnRefreshListener(() -> {
                if (currentHeader == UNREAD) {
                    int convFoundCount = getUnreadConversationList().size();
                    refreshUnreadConversationData(convFoundCount, "0");
                } else {
                    int convFoundCount = getConversationList().size();
                    refreshConversationData(convFoundCount, "0");
                }
            });
            UiUtility.setSwipeRefreshLayoutColor(swipeRefreshLayout, ((Context) _instance.get()));
            UiUtility.setRecyclerDecoration(listView, R.id.failure_msg, ((Activity) _instance.get()), swipeRefreshLayout);
        }

        // Important-count comes from the read important list here, whatever list is passed in.
        if (adapter == null) {
            adapter = new MAMesaagerRecyclerAdapter(getContext(), tempConversationList, this, listView, ((View.OnClickListener) _instance.get()));
            adapter.setImportantMessageCount(MAConversationCache.importnatConvList.size());
            // A new adapter starts with the footer on; the setFooter call at the end then sets it
            // from the list size.
            adapter.isFooter(true);
            adapter.setHasStableIds(true);
            listView.setAdapter(adapter);
        } else {
            adapter.setImportantMessageCount(MAConversationCache.importnatConvList.size());
            adapter.setData(tempConversationList);
        }
        // The first call sets up the filter box. Later calls reapply a non-empty filter so the new
        // data stays filtered, and notify directly otherwise.
        if (messangerFilterEdittext == null) {
            messangerFilterEdittext = getMessangerFilterEdittext();
            adapter.notifyDataSetChanged();
        } else {
            if (messangerFilterEdittext.getText().length() == 0) {
                adapter.notifyDataSetChanged();
            } else {
                updateTextWatcher();
            }
        }
        // This is the last step, so it overrides the footer state set earlier. For example, a
        // 15-row list ends with the footer hidden and no toast.
        setFooter(tempConversationList.size(), false);
    }

    /**
     * Empty here; handleUI calls it after data changes, so it has an effect only when overridden.
     */
    protected void showMessages() {
    }

    /**
     * Empty unread counterpart of showMessages, called from the same places.
     */
    protected void showUnreadMessages() {
    }

    /**
     * Builds a dialog whose content depends on isMute. A muted conversation gets an unmute
     * confirmation with yes and no buttons. An unmuted one gets a list of durations whose rows
     * feed handleMuteConversation.
     */
    protected void showMuteOptionsDialog(MConversation conversation) {
        muteDialog = UiUtility.getDialogBox((Activity) _instance.get(), null, 0, 0);
        TextView text = muteDialog.findViewById(R.id.message_txt);
        // The muted case shows the message text and the unmute title. The unmuted case hides the
        // message and centres a larger title with vertical padding.
        if (conversation.isMute) {
            muteDialog.findViewById(R.id.dialog_layout).setVisibility(View.VISIBLE);
            ((TextView) muteDialog.findViewById(R.id.title)).setText(R.string.str_unmute);
            text.setText(R.string.str_unmute_notif_title);
        } else {
            text.setVisibility(View.GONE);
            ((TextView) muteDialog.findViewById(R.id.title)).setGravity(Gravity.CENTER_HORIZONTAL | Gravity.CENTER_VERTICAL);
            ((TextView) muteDialog.findViewById(R.id.title)).setTextSize(16);
            ((TextView) muteDialog.findViewById(R.id.title)).setText(getString(R.string.str_mute_text_settings) + "?");
            ((TextView) muteDialog.findViewById(R.id.title)).setPadding(Utility.convertPixelsToDP(0, ((Context) _instance.get())), Utility.convertPixelsToDP(15, ((Context) _instance.get())), 0, Utility.convertPixelsToDP(15, ((Context) _instance.get())));
        }

        if (!conversation.isMute) {
            // The row order must match the position branches in handleMuteConversation. Rows 0 to
            // 4 are durations, and the last row, "until unmuted", matches none of them.
            int[] strs = {R.string.str_for_30_mins, R.string.str_for_1_hour, R.string.str_for_8_hours, R.string.str_for_a_day, R.string.str_for_a_week,
                    R.string.str_until_unmuted};
            MoreOptionsAdapter adapter = new MoreOptionsAdapter(((Context) _instance.get()), strs, -1, true);
            // A new ListView is built and inserted at child index 2 of delete_txt_layout, so it
            // sits between the dialog's existing children.
            ListView listView = new ListView(((Context) _instance.get()));
            listView.setBackgroundColor(0xfff5f5f5);
            listView.setAdapter(adapter);
            listView.setClickable(true);
            listView.setItemsCanFocus(false);

            // A row tap mutes and then closes the dialog. The dismiss listener then redraws the
            // rows.
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                    handleMuteConversation(position, conversation);
                    muteDialog.dismiss();
                }
            });
            ((ViewGroup) muteDialog.findViewById(R.id.delete_txt_layout)).addView(listView, 2);
            // The yes/no button row is hidden for the duration list; separator_line1 is shown.
            muteDialog.findViewById(R.id.signout_btn_layout).setVisibility(View.GONE);
            muteDialog.findViewById(R.id.seperator_line1).setVisibility(View.VISIBLE);
        } else {
            muteDialog.findViewById(R.id.signout_btn_layout).setVisibility(View.VISIBLE);
            muteDialog.findViewById(R.id.seperator_line1).setVisibility(View.GONE);
            ((Button) muteDialog.findViewById(R.id.signout_yes_btn_id)).setText(R.string.unmute);
            ((Button) muteDialog.findViewById(R.id.signout_no_btn_id)).setText(R.string.cancel_txt);
            // These listeners are replaced just below, because setOnClickListener keeps only the
            // last listener set.
            muteDialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener((View.OnClickListener) _instance.get());
            muteDialog.findViewById(R.id.signout_no_btn_id).setOnClickListener((View.OnClickListener) _instance.get());

            muteDialog.findViewById(R.id.signout_yes_btn_id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Unmute clears isMute and redraws before sending. Without a network nothing
                    // changes, but the dialog still closes.
                    if (Utility.isNetworkAvailable(((Context) _instance.get()))) {
                        //send request;
                        conversation.isMute = false;
                        notifyAdapter();
                        RequestUtility.sendUnmuteConversationRequest(conversation.id, (ICacheModifiedListener) _instance.get(), Cache.responseHandler);
                    }
                    muteDialog.dismiss();
                }
            });

            muteDialog.findViewById(R.id.signout_no_btn_id).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    muteDialog.dismiss();
                }
            });
        }

        // Every way of closing the dialog redraws the rows, so local mute state changes show up.
        muteDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                notifyAdapter();
            }
        });
        muteDialog.show();
    }

    /**
     * Empty here; the visibility helpers call it to hide the no-conversation view, so it has an
     * effect only when overridden.
     */
    public void hideNoConvView() {
    }

    /**
     * Requires messangerFilterEdittext to be set, which getMessangerFilterEdittext does before the
     * watcher can fire.
     */
    public void updateTextWatcher() {
        String filter = messangerFilterEdittext.getText().toString();
        if (adapter != null) {
            // Android's Filter runs filter() asynchronously, so the adapter's rows update after
            // this method returns.
            adapter.getFilter().filter(filter);
            // A non-empty filter hides the footer without a toast. Clearing the filter does not
            // bring it back here; a later setFooter call must restore it.
            if (filter.length() != 0) {
                setFooter(0, false);
            }
        }

    }
}
