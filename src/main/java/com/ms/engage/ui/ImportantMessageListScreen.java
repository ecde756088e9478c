/*
 * Shows the important messages of one conversation and lets each row be marked as read. The list
 * comes from MAConversationCache.importantMessages under the "convId" intent extra. callOnCreate
 * builds the list, adapter and toolbar, and a refresh request is then sent with this activity as
 * the cache listener; onCreate does this when PushService.isRunning, and onServiceStartCompleted
 * does the same again. Each response reaches cacheModified, which sends any result the superclass
 * leaves unhandled through mHandler as a Message (what 1, arg1 the request type, arg2 4 for an
 * error or 3 for success). handleUI reads that layout back and updates the views, reading the
 * cache list again each time.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.ms.engage.Cache.EngageMMessage;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.R;
import com.ms.engage.communication.PushService;
import com.ms.engage.utils.AnalyticsUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.recycler.EmptyRecyclerView;
import com.ms.engage.widget.recycler.SimpleDividerItemDecoration;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;
import ms.imfusion.model.MConversation;

public class ImportantMessageListScreen extends EngageBaseActivity {
    private EmptyRecyclerView messagesList;
    private ImportantMessageRecyclerAdapter messageAdapter;
    /**
     * Conversation looked up in the master cache by conversationId; the adapter reads its id when
     * a row is marked as read.
     */
    private MConversation conversation;
    String conversationId;
    /**
     * Reset to an empty string at the start of every cacheModified call and filled only when the
     * response is an error.
     */
    private String errorMessage;
    /**
     * Weak self-reference that setup and handlers cast to Context, Activity or
     * ICacheModifiedListener as each call needs; onServiceStartCompleted rebuilds it if it is
     * missing or cleared.
     */
    protected WeakReference _instance;
    private MAToolBar maToolBar;
    protected LinearLayoutManager linearLayoutManager;

    /**
     * Must run after setContentView, since every view it touches comes from the important_list
     * layout. It binds a new adapter and seeds it from the cached list for conversationId before
     * the refresh request is sent.
     */
    private void callOnCreate() {
        _instance = new WeakReference<>(this);

        // Without extras the activity is finished; otherwise the conversation id and its cached
        // conversation are read from them.
        Bundle extras = getIntent().getExtras();
        if (extras == null) {
            finish();
        } else {
            conversationId = extras.getString("convId");
            conversation = MAConversationCache.getInstance().getConversationFromMaster(conversationId);
        }

        messagesList = findViewById(R.id.chat_messages_list);
        linearLayoutManager = new LinearLayoutManager(this);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        messagesList.setLayoutManager(linearLayoutManager);
        messagesList.setEmptyView(findViewById(R.id.messenger_empty_list_label));
        messagesList.addItemDecoration(new SimpleDividerItemDecoration((Context) _instance.get()));

        messageAdapter = new ImportantMessageRecyclerAdapter((Activity)_instance.get(), messagesList, conversation,mHandler);
        messagesList.setAdapter(messageAdapter);
        messagesList.setEmptyView(findViewById(R.id.empty_list_layout));
        MAConversationCache conversationCache = MAConversationCache.getInstance();
        // The cached list may be absent or empty; both cases hide the list and show the empty
        // layout. The adapter then gets a new empty list rather than null, because setData ignores
        // null.
        ArrayList messages = (ArrayList) conversationCache.importantMessages.get(conversationId);
        if (messages ==  null || messages.size() == 0)
        {
            messageAdapter.setData(new ArrayList());
            messagesList.setVisibility(View.GONE);
            findViewById(R.id.empty_list_layout).setVisibility(View.VISIBLE);
        }
        else {
            messageAdapter.setData(messages);
            messagesList.setVisibility(View.VISIBLE);
        }
        // The up arrow enabled here is handled in onOptionsItemSelected, and taps on the toolbar's
        // navigation icon go to BackKeyClickListener.
        Toolbar tb = findViewById(R.id.header_bar);
        maToolBar = new MAToolBar((AppCompatActivity) _instance.get(), tb);
        tb.setBackgroundColor(ContextCompat.getColor((Context) _instance.get(),R.color.ack_read));
        tb.setNavigationOnClickListener(new BackKeyClickListener(this));
        maToolBar.getActionBar().setDisplayHomeAsUpEnabled(true);
        maToolBar.getActionBar().setTitle(getString(R.string.str_unread_important_messages));
    }

    @Override
    public void onClick(View view) {
        // Only the img_back view is acted on; clicks on other ids have no effect here.
        if (view.getId() == R.id.img_back) {
            handleBackKey();
        }
    }
    /**
     * Shared exit path for the back key, the home item and img_back: it sets the inherited
     * isActivityPerformed flag, finishes, then runs the closing transition on the same activity.
     */
    final void handleBackKey() {
        isActivityPerformed = true;
        finish();
        UiUtility.endActivityTransition((Activity)_instance.get());
    }
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home goes to handleBackKey, but the superclass call below still runs for every item,
        // home included.
        switch (item.getItemId()) {
            case android.R.id.home:
                handleBackKey();
                break;
        }
        return super.onOptionsItemSelected(item);
    }
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed by returning true, so the default back handling does not run as well;
        // other keys go to the superclass.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            handleBackKey();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Log.d("ImportantMessageList","onCreate() - BEGIN");
        super.onCreate(savedInstanceState);
        // requestWindowFeature must come before setContentView, which fixes the order of these two
        // lines.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.important_list);
        AnalyticsUtility.sendScreenName("a_important_messaging_lis");
        // The progress dialog shown here is dismissed in cacheModified once a type 445 response
        // arrives, whether it is an error or a success.
        if (PushService.isRunning) {
            callOnCreate();
            showProgressDialog();
            RequestUtility.sendImportantChatsRequest((ICacheModifiedListener) _instance.get(), conversationId, (Context) _instance.get(), getIHttpTransactionListener());
        }

        Log.d("ImportantMessageList","onCreate() - END");

    }
    @Override
    public void onServiceStartCompleted() {
        Log.d("ImportantMessageList","onServiceStartCompleted() : BEGIN ");
        super.onServiceStartCompleted();
        // The reference may be missing or cleared by the time this runs, so it is rebuilt before
        // callOnCreate and the request read it.
        if(_instance == null || _instance.get() == null) {
            _instance = new WeakReference(this);
        }
        callOnCreate();
        showProgressDialog();
        RequestUtility.sendImportantChatsRequest((ICacheModifiedListener) _instance.get(), conversationId, (Context) _instance.get(), getIHttpTransactionListener());
        Log.d("ImportantMessageList","onServiceStartCompleted() : END ");
    }

    @Override
    public MResponse cacheModified(MTransaction transaction){
        Log.d("ImportantMessageList","cacheModified() - BEGIN");
        // The raw response map is captured before the superclass runs, because the type 279 error
        // path reads its "error" entry.
        final HashMap hashMap = transaction.mResponse.response;
        MResponse mResponse = super.cacheModified(transaction);
        final int requestType = transaction.requestType;
        errorMessage = "";
        // Only results the superclass leaves unhandled are forwarded; handled ones are returned
        // unchanged.
        if (!mResponse.isHandled) {
            if(mResponse.isError) {
                errorMessage = mResponse.errorString;
                // Type 445 error: the dialog closes now and the error text travels as msg.obj,
                // which handleUI shows before it leaves the screen.
                if (requestType == 445) {
                    dismissProgressDialog();
                    Message msg = mHandler.obtainMessage(1,445,4, errorMessage);
                    mHandler.sendMessage(msg);
                }else if (requestType == 279){
                    final HashMap<String, Object> dataHash = new HashMap<>();
                    if (hashMap != null && hashMap.get("error") != null) {
                        dataHash.put("status", new StringBuilder().append(((HashMap) hashMap.get("error")).get("status")).toString());
                    }
                    // extraInfo is either the EngageMMessage itself or a String array whose first
                    // element is the message id. Each form goes under its own key so handleUI can
                    // find the message either way.
                    Object obj = transaction.extraInfo;

                    if (obj instanceof EngageMMessage)
                        dataHash.put("engagemessage", obj);
                    else
                        dataHash.put("message_id", ((String[])obj)[0]);
                    dataHash.put("err", errorMessage);
                    Message msg = mHandler.obtainMessage(1,279,4, dataHash);
                    mHandler.sendMessage(msg);
                }
            }else{
                // A type 445 success carries no payload, because handleUI reads the cache list
                // itself.
                if (requestType == 445) {
                    dismissProgressDialog();
                    Message msg = mHandler.obtainMessage(1,445,3);
                    mHandler.sendMessage(msg);
                }else if (requestType == 279){
                    // A type 279 success carries only the message identity, which handleUI uses to
                    // drop that message from the list.
                    final HashMap<String, Object> dataHash = new HashMap<>();
                    Object obj = transaction.extraInfo;
                    if (obj instanceof EngageMMessage)
                        dataHash.put("engagemessage", obj);
                    else
                        dataHash.put("message_id", ((String[])obj)[0]);
                    Message msg = mHandler.obtainMessage(1,279,3, dataHash);
                    mHandler.sendMessage(msg);
                }
            }
        }
        Log.d("ImportantMessageList","cacheModified() - END");
        return mResponse;
    }
    /**
     * Removes the first message whose id equals messageId, ignoring case, from the list read from
     * the cache, and returns that same list object. With ids [a1, B2, c3] and messageId "b2", B2
     * is removed and [a1, c3] is returned; with no match the list comes back unchanged.
     */
    public ArrayList getMessageById(String messageId){
        MAConversationCache conversationCache = MAConversationCache.getInstance();
        ArrayList messages = (ArrayList) conversationCache.importantMessages.get(conversationId);
        int size = messages.size();
        for (int i = 0; i < size; i++) {
            EngageMMessage im = (EngageMMessage) messages.get(i);
            String key = im.id;
            if (key != null && key.equalsIgnoreCase(messageId)) {
                // Removing inside an index loop works only because the loop stops at once; going
                // on would skip the element that shifts into slot i.
                messages.remove(i);
                break;
            }
        }
        return  messages;
    }
    @Override
    public void handleUI(Message message) {
        if (message.what == 1) {
            int requestType = message.arg1;
            if (requestType == 445) {
                int messageType = message.arg2;
                // A 445 error shows its text as a long header toast and then closes the screen
                // through handleBackKey.
                if (messageType == 4) {
                    String errorString = (String) message.obj;
                    Utility.showHeaderToast((Context) _instance.get(), errorString, Toast.LENGTH_LONG);
                    handleBackKey();
                }else if (messageType == 3){
                    // The adapter is created again if it is missing. The list or the empty layout
                    // is then shown depending on whether the cache now holds any messages for this
                    // conversation.
                    if (messageAdapter == null) {
                        messageAdapter = new ImportantMessageRecyclerAdapter((Activity)_instance.get(), messagesList, conversation,mHandler);
                        messagesList.setAdapter(messageAdapter);
                    }
                    MAConversationCache conversationCache = MAConversationCache.getInstance();
                    ArrayList<EngageMMessage> messages = (ArrayList) conversationCache.importantMessages.get(conversationId);
                    if (messages == null || messages.size()== 0) {
                        messageAdapter.notifyDataSetChanged();
                        findViewById(R.id.empty_list_layout).setVisibility(View.VISIBLE);
                        messagesList.setVisibility(View.GONE);
                    }
                    else{
                        messagesList.setVisibility(View.VISIBLE);
                    }
                    messageAdapter.setData(messages);
                }
            }else if (requestType == 279 || requestType == 280){

                final HashMap<String, Object> dataHash;
                ArrayList<EngageMMessage> messages = null;
                dataHash = (HashMap<String, Object>) message.obj;
                int messageType = message.arg2;
                // For a 279 error the outcome depends on the status: MSG_DELETED shows err as a
                // short toast, and INVALID_MESSAGE shows a dialog. Any other non-empty status
                // shows nothing. An empty status falls back to a toast of err when err has text.
                if (messageType == 4) {
                    String errorStr = "";
                    String err = "";
                    if (dataHash.containsKey("status"))
                        errorStr = (String) dataHash.get("status");
                    err = (String) dataHash.get("err");
                    if (messageAdapter != null && message.arg1 == 279) {
                        if (errorStr!= null && errorStr.trim().length() != 0) {
                            if (errorStr.equals("MSG_DELETED")) {
                                Utility.showHeaderToast((Context) _instance.get(), err, Toast.LENGTH_SHORT);
                            } else if (errorStr.equals("INVALID_MESSAGE")) {
                                String tempString = getString(R.string.str_no_ack_msg_found);
                                // The dialog is built on BaseActivity.baseIntsance rather than
                                // this screen, and because it is not cancelable, only its OK
                                // button (ImportantMessageErrorDismissListener) closes it.
                                AlertDialog.Builder builder1 = new AlertDialog.Builder((Context) BaseActivity.baseIntsance.get(), R.style.customMaterialDialogNoTiitle);
                                builder1.setMessage(tempString);
                                builder1.setPositiveButton(getString(R.string.ok), new ImportantMessageErrorDismissListener(this));
                                builder1.setCancelable(false);
                                AlertDialog alert11 = builder1.create();
                                alert11.show();
                            }
                        } else if (err!= null && err.trim().length() != 0)
                            Utility.showHeaderToast((Context) _instance.get(), err, Toast.LENGTH_SHORT);
                        // Rebinding every row resets the progress bar, background and alpha that
                        // the mark-as-read tap changed, so after a failed request the row looks as
                        // it did before the tap.
                        messageAdapter.notifyDataSetChanged();
                    }

                }else if (messageType == 3 && requestType == 279){
                    // On success the message is removed from the cache list by id. The id comes
                    // from the EngageMMessage when one is present, and otherwise from message_id.
                    // The adapter then gets the shortened list, and an empty result switches to
                    // the empty layout.
                    if (dataHash.containsKey("engagemessage") && dataHash.get("engagemessage") instanceof EngageMMessage) {
                        EngageMMessage msg = (EngageMMessage) dataHash.get("engagemessage");
                        messages = getMessageById(msg.id);
                    } else if (dataHash.containsKey("message_id")) {
                        messages = getMessageById((String) dataHash.get("message_id"));
                    }
                    if (messages.size() == 0) {
                        findViewById(R.id.empty_list_layout).setVisibility(View.VISIBLE);
                        messagesList.setVisibility(View.GONE);
                    } else {
                        messagesList.setVisibility(View.VISIBLE);
                    }
                    messageAdapter.setData(messages);
                }
            }
        }
    }
}
