package com.ms.engage.widget;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.GradientDrawable;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.util.Log;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;
import android.widget.MultiAutoCompleteTextView;
import android.widget.TextView;

import androidx.appcompat.widget.AppCompatEditText;

import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.callback.IUserCountChangeCallback;
import com.ms.engage.invitecontacts.MASelectColleagueExpandableListAdapter;
import com.ms.engage.model.OfficeLocationModelLite;
import com.ms.engage.ui.AddCoworkerListAdapter;
import com.ms.engage.ui.LocationAdapterLite;
import com.ms.engage.ui.SelectConversationExpandableListAdapter;
import com.ms.engage.ui.SelectProjectRecyclerAdapter;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.FileUtility;
import com.ms.engage.utils.Utility;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ms.imfusion.model.MModel;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Also acts as its own GestureDetector listener, so long presses and taps on chips are decoded
 * here rather than by the default EditText touch handling.
 */
public class OCCustomMultiAutoCompleteTextView extends AppCompatEditText implements GestureDetector.OnGestureListener {
    public LayoutInflater	layoutInflater;
    public boolean			isCharaterAdded		  = true;
    /**
     * When true, onTextChanged and addChip take the chip's end as the full text length instead of
     * the cursor position; resetFlags clears it on every setSpannableText.
     */
    public boolean 			isContactAddedFromDb = false;
    /**
     * Re-entrancy guard: while true, onTextChanged skips chip detection and afterTextChanged skips
     * backspace handling; it is raised around programmatic edits and lowered by resetFlags.
     */
    public boolean			isTextAdditionInProgress = false;
    public boolean			checkValidation		  = true;
    /**
     * Raised only while deleteString runs, so that afterTextChanged does not mistake the chip's
     * removal for a user backspace.
     */
    public boolean			isTextDeletedFromTouch = false;
    /**
     * onTextChanged and addChip act only when the text is longer than this; nothing in this class
     * assigns it, so it stays 0 unless a caller sets it.
     */
    public int				stringLength		  = 0;
    /**
     * Direct-message mode selects coworkerAdapter for filtering and notification, styles chips on
     * the chip background colour, lets a single tap delete a chip and makes a trailing "/" act as
     * a separator.
     */
    private boolean			isDirectMessage	  = false;
    /**
     * When set, a plain space no longer completes a chip in onTextChanged; only a trailing "/"
     * does.
     */
    public boolean			isAllowSpace	  = false;
    /**
     * Consulted only when isAllowSpace is off: if true, the handleSpaceAddition branch of
     * onTextChanged is disabled.
     */
    public boolean			canServerSearch	  = false;
    private       Context 												  context;
    private GestureDetector 									gestureDetector;
    private AddCoworkerListAdapter 							  coworkerAdapter;
    private SelectConversationExpandableListAdapter		  conversationAdapter;
    private SelectProjectRecyclerAdapter                       projectAdapter;
    private MASelectColleagueExpandableListAdapter colleagueAdapter;
    /**
     * Location mode switches chips to LocationClickableSpan, selections to Cache.selectedLocation
     * and filtering to locationAdapter; set it through setIsLocation before any chips are added.
     */
    private boolean isLocation          = false;
    private LocationAdapterLite locationAdapter;
    /**
     * Read by onCreateInputConnection to choose between the Next and Done keyboard actions.
     */
    private boolean showNextInIme;
    /**
     * With this set, typing an email that is not in the colleague cache may show the
     * not-authorized dialog instead of creating an ad-hoc user.
     */
    private boolean fromInviteFlag = false;
    /**
     * True only while setSpannableText replaces the text; during that window filterAdapters sends
     * an empty filter to the location and coworker adapters.
     */
    private boolean isUpdatingSpannable = false;

    /**
     * While true, beforeTextChanged snapshots the cursor and text; deleteChipRange turns it off
     * for whitespace-only words so the earlier snapshot survives.
     */
    public boolean			changeBeforeIndex = true;
    /**
     * Cursor position before the latest edit, used by afterTextChanged as the end of the substring
     * compared against chip names.
     */
    public int				beforeChangeIndex = 0;
    public int				afterChangeIndex = 0;
    public static final int	defaultValue = 0;
    /**
     * Text as it was before the latest edit; afterTextChanged compares its length with the new
     * text to detect a deletion.
     */
    private String previousText			= "";
    /**
     * Offset where free typing starts after the last chip; setSpannableText recomputes it as the
     * sum of trimmed chip names plus one separator each, and code here treats -1 as "use the whole
     * text".
     */
    public  int 			lastChipIndex = 0;
    /**
     * Start offset of the most recently created or remaining last chip; afterTextChanged reads the
     * text from here to the old cursor to see whether a backspace hit that chip.
     */
    private int 			chipStartIndex = 0;
    /**
     * Set when afterTextChanged strips a trailing newline or whitespace-only input, so the rest of
     * that pass skips deletion handling.
     */
    boolean ignoreTextChange = false;

    /**
     * Notified whenever the number of selected items changes: on add, on remove, and when the
     * field becomes empty.
     */
    private IUserCountChangeCallback countChangeCallback;

    /**
     * Holds the selection handed to setData/setCustomAdapter; the two ArrayList overloads keep the
     * caller's list object itself, while the List and coworker overloads copy elements into the
     * list already held here.
     */
    private ArrayList pendingItems=new ArrayList();

    /**
     * Every constructor ends in init, which attaches the text watcher and configures input type,
     * IME flags and gestures.
     */
    public OCCustomMultiAutoCompleteTextView(Context context) {
        super(context);
        init(context);
    }
    public OCCustomMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }
    public OCCustomMultiAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Called at the start of setSpannableText, so any rewrite through it re-enables chip detection
     * (isTextAdditionInProgress false) and before-change snapshots (changeBeforeIndex true).
     */
    public void resetFlags(){
        isContactAddedFromDb = false;
        isTextAdditionInProgress = false;
        checkValidation		  = true;
        changeBeforeIndex	  = true;
    }

    public void setIsDirectMessage(boolean isDirectMessage){
        this.isDirectMessage 		   = isDirectMessage;
    }

    /**
     * Attaches the colleague list adapter; in non-location, non-direct-message mode it is the
     * first adapter filterAdapters and the add/remove helpers consult.
     */
    public void setData(MASelectColleagueExpandableListAdapter adapter, ArrayList seletecedItems){
        pendingItems = seletecedItems;
        colleagueAdapter = adapter;
    }

    public void setData(SelectConversationExpandableListAdapter adapter, ArrayList seletecedItems){
        pendingItems = seletecedItems;
        conversationAdapter 		   = adapter;
    }

    public void setData(SelectProjectRecyclerAdapter adapter, List seletecedItems){
        pendingItems.clear();
        pendingItems.addAll(seletecedItems);
        projectAdapter = adapter;
    }

    /**
     * Only the adapter is stored here; it is used for filtering and notification when isLocation
     * is set.
     */
    public void setData(@Nullable LocationAdapterLite adapter, @NotNull ArrayList seletecedItems) {
        locationAdapter = adapter;
    }

    /**
     * Attaches the coworker adapter, which is used in direct-message mode and as the last fallback
     * in filterAdapters.
     */
    public void setCustomAdapter(AddCoworkerListAdapter adapter, ArrayList seletecedItems) {
        pendingItems.clear();
        pendingItems.addAll(seletecedItems);
        coworkerAdapter = adapter;
    }

    public void updateFromInviteFlag(boolean fromInviteFlag) {
        this.fromInviteFlag = fromInviteFlag;
    }

    /**
     * Finds the user chip for a model. Users are matched by case-insensitive email and projects by
     * case-insensitive id; chips of the other type compare an empty string, which is skipped, so
     * they never match. Returns null for a null model, an unknown type or no match.
     */
    public UserClickableSpan getModelChip(MModel colleague) {
        if (colleague != null) {
            if (colleague.objectType == 0) {
                EngageUser engageUser = (EngageUser) colleague;
                // Scans every UserClickableSpan in the whole text; the first match in span order
                // is returned.
                UserClickableSpan[] link = getSpannable().getSpans(0, getText().length(), UserClickableSpan.class);
                for (int i = 0; i < link.length; i++) {
                    UserClickableSpan urlspan = link[i];
                    MModel modelInSpan = urlspan.model;
                    String emailsOrIdsFromCache;
                    if (modelInSpan.objectType == 0)
                        emailsOrIdsFromCache = ((EngageUser) modelInSpan).emailId;
                    else
                        emailsOrIdsFromCache = "";

                    if (emailsOrIdsFromCache != null && emailsOrIdsFromCache.length() > 0
                            && emailsOrIdsFromCache.equalsIgnoreCase(engageUser.emailId)) {
                        return urlspan;
                    }
                }
                return null;
            }
            if (colleague.objectType == 1) {
                MModel project = (Project) colleague;
                UserClickableSpan[] link = getSpannable().getSpans(0, getText().length(), UserClickableSpan.class);
                for (int i = 0; i < link.length; i++) {
                    UserClickableSpan urlspan = link[i];
                    MModel modelInSpan = urlspan.model;
                    String emailsOrIdsFromCache;
                    if (modelInSpan.objectType == 1)
                        emailsOrIdsFromCache = ((Project) modelInSpan).id;
                    else
                        emailsOrIdsFromCache = "";

                    if (emailsOrIdsFromCache != null && emailsOrIdsFromCache.length() > 0
                            && emailsOrIdsFromCache.equalsIgnoreCase(project.id)) {
                        return urlspan;
                    }
                }
            }
        }

        return null;
    }



    /**
     * Removes a deleted chip's entry from the selection maps. It iterates a clone because
     * removeSelectedComposeUser removes from the live static map, which would break iteration of
     * that same map. Users match by trimmed email key; projects need both the id key and the
     * trimmed name value to match; locations (isLocation) match the trimmed id key. A type other
     * than 0 or 1 outside location mode removes nothing.
     */
    protected void deleteFromHashMap(String colleagueNameOrLocationId, int type, String colleagueEmailsOrProjectIds){
        HashMap<String, OfficeLocationModelLite> locationCloned = null;
        HashMap<String, String> usersOrProjectsCloned = null;

        // In location mode the location map takes precedence over the type, so
        // deleteString(LocationClickableSpan) can pass type -1.
        if(isLocation){
            locationCloned = (HashMap<String, OfficeLocationModelLite>) getSeletcedLocationHashMap().clone();
        }

        if(type==0)
            usersOrProjectsCloned = (HashMap<String, String>) getSeletcedUserHashMap().clone();
        else if(type==1)
            usersOrProjectsCloned = (HashMap<String, String>) getSeletcedProjectHashMap().clone();

        if (locationCloned != null) {
            for (Map.Entry<String, OfficeLocationModelLite> entry : locationCloned.entrySet()) {
                if (colleagueEmailsOrProjectIds.trim().equals(entry.getKey())) {
                    removeSelectedComposeUser(entry.getKey(), type);
                }
            }
        } else if(usersOrProjectsCloned != null) {
            for (Map.Entry<String, String> entry : usersOrProjectsCloned.entrySet()){
                if(type==0){
                    // Users are matched by email against the map keys, so only this user is
                    // removed.
                    if(colleagueEmailsOrProjectIds != null && colleagueEmailsOrProjectIds.trim().equals(entry.getKey()))
                        removeSelectedComposeUser(entry.getKey(), type);
                }else{
                    // Projects are removed only when the key equals the id exactly and the stored
                    // name equals the chip's name after trimming both.
                    if(entry.getKey().equals(colleagueEmailsOrProjectIds)){
                        if(colleagueNameOrLocationId.trim().equals(entry.getValue().trim())){
                            removeSelectedComposeUser(entry.getKey(), type);
                        }
                    }
                }
            }
        }

        // updateQuickContactList does nothing in this class; it runs here so an override can
        // refresh its own list after removals.
        updateQuickContactList();
        // The cursor is shown again and moved to the end, matching the end-pinned cursor kept by
        // onSelectionChanged.
        setCursorVisible(true);
        setSelection(getText().length());

    }

    public void showNextinIME(boolean showNext){
        showNextInIme = showNext;
    }

    @Override
    public InputConnection onCreateInputConnection(EditorInfo outAttrs) {
        final InputConnection ic = super.onCreateInputConnection(outAttrs);

        int imeOptions = outAttrs.imeOptions;
        int newImeOptions = imeOptions & 0xff;

        if((newImeOptions & EditorInfo.IME_ACTION_NEXT) != 0){

            // XOR with the masked bits clears exactly the action byte and keeps all flag bits.
            imeOptions = imeOptions ^ newImeOptions;
            outAttrs.imeOptions = imeOptions;

            if(showNextInIme)
                outAttrs.imeOptions = imeOptions | EditorInfo.IME_ACTION_NEXT;
            else
                outAttrs.imeOptions = imeOptions | EditorInfo.IME_ACTION_DONE;
        }

        // init sets IME_FLAG_NO_ENTER_ACTION; clearing it here lets the keyboard show the chosen
        // action on its enter key instead of a plain newline key.
        if((outAttrs.imeOptions & EditorInfo.IME_FLAG_NO_ENTER_ACTION) !=0 ){
            outAttrs.imeOptions &= ~EditorInfo.IME_FLAG_NO_ENTER_ACTION;
        }

        return ic;
    }

    /**
     * Hardware Enter is consumed so it never reaches the multi-line editor; a soft-keyboard
     * newline that still arrives is stripped in afterTextChanged.
     */
    @Override public boolean onKeyDown(int keyCode, KeyEvent event) {
        return (keyCode == KeyEvent.KEYCODE_ENTER) || super.onKeyDown(keyCode, event);
    }
    /**
     * Single watcher instance, detached and re-attached by reference around every programmatic
     * edit; a new instance would leave the old one attached.
     */
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void afterTextChanged(Editable s) {

            // Drop a trailing new line or whitespace-only input
            if (s.length() != 0) {
                // Strips one trailing character when it is a newline or when the whole text is
                // whitespace; for example " " becomes "". The watcher is detached so this replace
                // does not trigger another pass.
                if (s.subSequence(s.length() - 1, s.length()).toString().equals("\n") || s.toString().trim().length() == 0) {
                    ignoreTextChange = true;
                    removeTextChangedListener(textWatcher);
                    s.replace(s.length() - 1, s.length(), "");
                    addTextChangedListener(textWatcher);
                }
                else
                    ignoreTextChange = false;
            } else
                ignoreTextChange = false;

            afterChangeIndex = getSelectionEnd();

            // Backspace handling runs only when the text got shorter through the user: not right
            // after a stripped newline, not during deleteString and not during another
            // programmatic edit.
            if (!ignoreTextChange && isTextDeletedFromTouch == false && getText().toString().length() < previousText.length() && !isTextAdditionInProgress) {
                String replacedStr = "";
                try {
                    // replacedStr is the old text from the last chip's start up to the old cursor.
                    // Example: previousText "Ann Bob " with chipStartIndex 4 and beforeChangeIndex
                    // 8 gives "Bob ", which after trimming matches the chip name "Bob".
                    if(chipStartIndex!= -1)
                        replacedStr  		  = previousText.substring(chipStartIndex, beforeChangeIndex);
                    else
                        replacedStr = previousText;
                } catch (Exception e){
                    e.printStackTrace();
                    replacedStr = "";
                }

                if(replacedStr.trim().length() == 0)
                    replacedStr = replacedStr.replace(" ", "");

                if (!TextUtils.isEmpty(replacedStr.trim())) {
                    int currentSelection = getSelectionEnd();

                    // With the cursor at the very start, the list filter is cleared so the whole
                    // list shows again.
                    if(currentSelection == 0){
                        filterAdapters("");
                    }

                    if(currentSelection != -1)
                    {
                        boolean isChangeHandledForDeletion = false;
                        // Only the text before the cursor is examined, and it also becomes the
                        // replacement text when no chip matched.
                        SpannableStringBuilder builder = new SpannableStringBuilder(getText().subSequence(0, currentSelection));

                        if(isLocation){
                            LocationClickableSpan[] spans = builder.getSpans(0, builder.length(), LocationClickableSpan.class);
                            if(spans.length > 0){
                                for(int i = 0 ; i < spans.length ; i++){
                                    LocationClickableSpan span = spans[i];
                                    String chipText = span.location.getName();
                                    if(replacedStr.trim().equalsIgnoreCase(chipText.trim())) {
                                        // Once any chip before the cursor matches the removed
                                        // text, the last chip before the cursor is the one
                                        // deleted, and deleteString also clears its selection
                                        // entry.
                                        deleteString(spans[spans.length - 1]);
                                        isChangeHandledForDeletion = true;
                                        break;
                                    }
                                }
                            }
                        }else{
                            UserClickableSpan[] spans = builder.getSpans(0, builder.length(), UserClickableSpan.class);
                            if(spans.length > 0){
                                for(int i = 0 ; i < spans.length ; i++){
                                    UserClickableSpan span = spans[i];
                                    MModel model = span.model;
                                    String chipText = "";
                                    // Object type 0 is handled as EngageUser and 1 as Project,
                                    // matching the casts used throughout this class; other types
                                    // yield an empty name that cannot match.
                                    if(model.objectType == 0)
                                        chipText = ((EngageUser)model).name;
                                    else if(model.objectType == 1)
                                        chipText = ((Project)model).name;

                                    if(replacedStr.trim().equalsIgnoreCase(chipText.trim())) {
                                        deleteString(spans[spans.length - 1]);

                                        isChangeHandledForDeletion = true;
                                        break;
                                    }
                                }
                            }
                        }

                        // When no chip matched, the field is cut back to the text before the
                        // cursor, so anything after the cursor is dropped.
                        if(!isChangeHandledForDeletion) {
                            try {
                                removeTextChangedListener(textWatcher);
                                setSpannableText(builder);
                                addTextChangedListener(textWatcher);
                            } catch (Exception e) {
                            }
                        }
                    }

                }
            }
        }
        @Override
        public void beforeTextChanged(CharSequence s, int start,
                                      int count, int after) {
            // The snapshot is skipped while changeBeforeIndex is off, which keeps the indexes
            // taken before a deleteChipRange edit.
            if(changeBeforeIndex) {
                beforeChangeIndex = getSelectionStart();
                previousText = s.toString();
            }
        }
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            boolean handleSpaceAddition;
            boolean addUserOnSpace;

            String newS = s.toString();

            // A trailing "/" acts as a separator in direct messages and where spaces are allowed
            if(newS.endsWith("/") && isDirectMessage) {
                newS = newS.replace("/", " ");
                handleSpaceAddition = true;
                addUserOnSpace = true;
            }
            else if (newS.endsWith("/") && isAllowSpace) {
                newS = newS.replace("/", " ");
                handleSpaceAddition = true;
                addUserOnSpace = true;
            }
            else{
                // Without a trailing "/": allow-space mode never creates chips on space, while
                // otherwise a space adds a user and also enables the handleSpaceAddition path
                // unless server search is on.
                if(isAllowSpace){
                    handleSpaceAddition = false;
                    addUserOnSpace = false;
                }else{
                    handleSpaceAddition = !canServerSearch;
                    addUserOnSpace = true;
                }
            }

            // Only growth counts, and only when no programmatic edit is running and the text is
            // not blank.
            if (!isTextAdditionInProgress && stringLength < newS.length() && !TextUtils.isEmpty(newS.trim())) {
                // index is the chip end: the position just after the typed character, clamped to
                // at least 1 so index - 1 is a valid offset.
                int index = isContactAddedFromDb ? newS.length() : getSelectionEnd();
                if(index < 1)
                    index = 1;

                String lastChar = "";
                try {
                    // An index beyond the text leaves lastChar empty, which stops chip creation
                    // below.
                    lastChar = Character.toString(newS.charAt(index - 1));
                } catch (Exception ex) {
                }

                String stringToCheck = "";
                // The filter text is everything after the last chip; for example "Ann Bo" with
                // lastChipIndex 4 filters by "Bo". When lastChipIndex is at or past the end, the
                // filter is an empty string.
                if(lastChipIndex != -1)
                {
                    if(lastChipIndex < newS.length()) {
                        stringToCheck = newS.substring(lastChipIndex);
                    }
                } else {
                    stringToCheck = newS;
                }

                Log.e("CustomTextView","onTextChanged: lastChipIndex is filter---" + stringToCheck);
                filterAdapters(stringToCheck);
                // A chip is attempted only when the new character is a space and the text ends
                // with one.
                if (lastChar.equals(" ") && newS.endsWith(" ")) {
                    int chipIndex = lastChipIndex;
                    if(chipIndex != -1 || getText().toString().equals(newS)) {
                        String chipText = newS;
                        if(chipIndex != -1 && chipIndex < newS.length()) {
                            chipText = newS.substring(chipIndex);
                            String trimmedText = chipText.trim();
                            if(trimmedText.contains(" "))
                                chipText = trimmedText.substring(trimmedText.lastIndexOf(" ")).trim();
                        }

                        if(!isDirectMessage && addUserOnSpace) {
                            // Only a valid email becomes a chip on space; any other word goes to
                            // deleteChipRange and is removed.
                            if(Utility.isValidEmail(chipText)) {
                                isTextAdditionInProgress = true;
                                changeBeforeIndex = true;
                                EngageUser existingColleague = getColleagueFromEmailID(chipText.trim());
                                if(existingColleague == null) {
                                    // Unknown emails are refused here when invite mode is on and
                                    // the user is not an admin whose invite access string equals
                                    // "A"; the dialog's OK removes the typed text.
                                    if(fromInviteFlag && !Engage.isAdmin && !Engage.inviteOtherEmployeesAccess.equalsIgnoreCase("A")) {
                                        showUnauthorizeToInviteDialog(chipIndex, index, chipText);
                                    }
                                    else{
                                        // An email not found in the colleague cache becomes an
                                        // ad-hoc out-of-network user; the post-decrement uses the
                                        // shared temporary id counter, then lowers it for the next
                                        // such user.
                                        EngageUser colleague = new EngageUser("" + (Constants.tempColleagueId--), chipText.trim());
                                        colleague.emailId = chipText.trim();
                                        colleague.presence = 2;
                                        colleague.presenceStr = "Offline";
                                        colleague.isOutOfNetwork = true;
                                        colleague.userType = "";
                                        // The ad-hoc user is also placed in MAColleaguesCache's
                                        // master list.
                                        addColleaguesToMaster(colleague);
                                        try{
                                            Spannable span = null;
                                            // The typed email between the chip boundary and the
                                            // cursor is replaced by the user's name plus a
                                            // separator space; index is then re-read because the
                                            // text length changed.
                                            if(index > chipIndex) {
                                                Editable editable = getText().replace(chipIndex, index, colleague.name+" ");
                                                span = new SpannableStringBuilder(editable);

                                                setSpannableText(span);

                                                if(isContactAddedFromDb)
                                                    index = newS.length();
                                                else
                                                    index = getSelectionEnd();
                                                if(index < 1)
                                                    index = 1;
                                            }
                                            else if (index == chipIndex && !getText().toString().trim().equals(chipText.trim())) {
                                                Editable editable = getText().replace(chipIndex-1, index, "");
                                                span = new SpannableStringBuilder(editable);

                                                setSpannableText(span);

                                                if(isContactAddedFromDb)
                                                    index = newS.length();
                                                else
                                                    index = getSelectionEnd();
                                                if(index < 1)
                                                    index = 1;
                                            }

                                            // addOrCheckSpannable wraps the text ending at index -
                                            // 1 as the chip. The cache entry is written afterwards
                                            // because the rewrite inside it clears the user map
                                            // when it sees no chip spans yet.
                                            addOrCheckSpannable(s, index, colleague);
                                            addSelectedComposeUser(colleague);
                                            filterAdapters("");

                                            // Free text now starts at the end, after the new chip
                                            // and its space.
                                            lastChipIndex = getText().toString().length();
                                        }
                                        catch(Exception ex){

                                        }
                                    }
                                }
                                else{
                                    // For a known colleague, the watcher is detached for the whole
                                    // replacement and chip creation and re-attached at the end.
                                    removeTextChangedListener(textWatcher);

                                    Spannable span = null;
                                    if(index > chipIndex) {
                                        Editable editable = getText().replace(chipIndex, index, existingColleague.name + " ");
                                        span = new SpannableStringBuilder(editable);

                                        setSpannableText(span);

                                        if(isContactAddedFromDb)
                                            index = newS.length();
                                        else
                                            index = getSelectionEnd();
                                        if(index < 1)
                                            index = 1;
                                    }
                                    else if (index == chipIndex && !getText().toString().trim().equals(chipText.trim())) {
                                        Editable editable = getText().replace(chipIndex-1, index, "");
                                        span = new SpannableStringBuilder(editable);

                                        setSpannableText(span);

                                        if(isContactAddedFromDb)
                                            index = newS.length();
                                        else
                                            index = getSelectionEnd();
                                        if(index < 1)
                                            index = 1;
                                    }

                                    try	{
                                        addOrCheckSpannable(s, index, existingColleague);
                                        addSelectedComposeUser(existingColleague);
                                        lastChipIndex = getText().toString().length();
                                        // Only the first attached adapter in the order colleague,
                                        // conversation, project is refreshed and refiltered.
                                        if (colleagueAdapter != null) {
                                            colleagueAdapter.notifyDataSetChanged();
                                            filterAdapters("");
                                        }
                                        else if (conversationAdapter != null) {
                                            conversationAdapter.notifyDataSetChanged();
                                            filterAdapters("");
                                        }
                                        else if (projectAdapter != null) {
                                            projectAdapter.notifyDataSetChanged();
                                            filterAdapters("");
                                        }
                                    }
                                    catch (Exception e)	{ }
                                    addTextChangedListener(textWatcher);
                                }
                            } else {
                                deleteChipRange(chipIndex, index, chipText);
                            }
                        }
                        else if (handleSpaceAddition) {
                            isTextAdditionInProgress = false;
                            changeBeforeIndex = true;

                            if(Utility.isValidEmail(chipText)){
                                isTextAdditionInProgress = true;
                                EngageUser existingColleague = getColleagueFromEmailID(chipText.trim());
                                if(existingColleague != null) {
                                    removeTextChangedListener(textWatcher);

                                    Spannable span = null;
                                    if(index > chipIndex) {
                                        Editable editable = getText().replace(chipIndex, index, existingColleague.name + " ");
                                        span = new SpannableStringBuilder(editable);

                                        setSpannableText(span);
                                        // In this branch the chip end is taken as the full length
                                        // of the rewritten text rather than the cursor.
                                        isContactAddedFromDb = true;

                                        index = editable.length();
                                        if(index < 1)
                                            index = 1;
                                    }
                                    else if (index == chipIndex && !getText().toString().trim().equals(chipText.trim())) {
                                        Editable editable = getText().replace(chipIndex-1, index, "");
                                        span = new SpannableStringBuilder(editable);

                                        setSpannableText(span);
                                        isContactAddedFromDb = true;

                                        index = editable.length();
                                        if(index < 1)
                                            index = 1;
                                    }

                                    try	{
                                        addOrCheckSpannable(s, index, existingColleague);
                                        addSelectedComposeUser(existingColleague);
                                        if (colleagueAdapter != null) {
                                            colleagueAdapter.notifyDataSetChanged();
                                            filterAdapters("");
                                        }
                                        else if (conversationAdapter != null) {
                                            conversationAdapter.notifyDataSetChanged();
                                            filterAdapters("");
                                        }
                                        else if (projectAdapter != null) {
                                            projectAdapter.notifyDataSetChanged();
                                            filterAdapters("");
                                        }
                                    }
                                    catch (Exception e)	{ }
                                    isContactAddedFromDb = false;
                                    addTextChangedListener(textWatcher);
                                }
                                else if(chipIndex == -1){
                                    setText("");
                                    Cache.selectedComposeUsers.clear();

                                    if(coworkerAdapter != null){
                                        coworkerAdapter.notifyAdapters();
                                        filterAdapters("");
                                    }

                                    updateQuickContactList();
                                }
                                else if(chipText.trim().length() != 0 && chipIndex < getText().length() && index > chipIndex){
                                    removeTextChangedListener(textWatcher);

                                    Editable editable = getText().replace(chipIndex, index, " ");
                                    Spannable span = new SpannableStringBuilder(editable);

                                    setSpannableText(span);
                                    addTextChangedListener(textWatcher);
                                }
                            }
                            else if(chipIndex == -1){
                                setText("");
                                Cache.selectedComposeUsers.clear();

                                if(coworkerAdapter != null) {
                                    coworkerAdapter.notifyAdapters();
                                    filterAdapters("");
                                }

                                updateQuickContactList();
                            }
                            else if(chipText.trim().length() != 0 && chipIndex < getText().length() && index > chipIndex){
                                isTextAdditionInProgress = true;
                                removeTextChangedListener(textWatcher);

                                Editable editable = getText().replace(chipIndex, index, " ");
                                Spannable span = new SpannableStringBuilder(editable);

                                setSpannableText(span);
                                addTextChangedListener(textWatcher);
                                isTextAdditionInProgress = false;
                            }
                        }
                    }
                }
            }
        }
    };

    /**
     * Email-address keyboard, multi-line wrapping without suggestions, and no full-screen extract
     * UI; the enter-action flag set here is cleared again in onCreateInputConnection.
     */
    public void init(Context context) {
        this.context = context;

        layoutInflater = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE));
        addTextChangedListener(textWatcher );
        setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                | InputType.TYPE_TEXT_FLAG_MULTI_LINE | InputType.TYPE_TEXT_FLAG_NO_SUGGESTIONS);
        setSingleLine(false);
        setImeOptions(EditorInfo.IME_FLAG_NO_ENTER_ACTION | EditorInfo.IME_FLAG_NO_EXTRACT_UI);
        setHorizontallyScrolling(false);

        gestureDetector = new GestureDetector(context, this);
        // Returning true consumes the framework long click, so the default text-selection menu
        // does not appear; chip long presses come through the GestureDetector fed by onTouchEvent.
        setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // disable normal long click handling here
                return true;
            }
        });

    }

    /**
     * Tokenizer for a MultiAutoCompleteTextView that treats spaces, not commas, as token
     * delimiters.
     */
    public class CustomCommaTokenizer implements MultiAutoCompleteTextView.Tokenizer{

        @Override
        public int findTokenEnd(CharSequence text, int cursor) {
            int i = cursor;
            int len = text.length();
            while (i < len) {
                if (text.charAt(i) == ' ') {
                    return i;
                } else {
                    i++;
                }
            }
            return len;
        }

        @Override
        public int findTokenStart(CharSequence text, int cursor) {
            int i = cursor;
            while (i > 0 && text.charAt(i - 1) != ' ') {
                i--;
            }
            while (i < cursor && text.charAt(i) == ' ') {
                i++;
            }
            return i;
        }

        @Override
        public CharSequence terminateToken(CharSequence text) {
            int i = text.length();
            while (i > 0 && text.charAt(i - 1) == ' ') {
                i--;
            }
            if (i > 0 && text.charAt(i - 1) == ' ') {
                return text.subSequence(0, text.length()-1);
            } else {
                if (text instanceof Spanned) {
                    SpannableString sp = new SpannableString(text + " ");
                    TextUtils.copySpansFrom((Spanned) text, 0, text.length(),
                            Object.class, sp, 0);

                    return sp;
                } else {
                    return text + " ";
                }
            }
        }
    }

    /**
     * Adds the ad-hoc user to MAColleaguesCache's master list.
     */
    protected void addColleaguesToMaster(EngageUser colleague) {
        MAColleaguesCache.getInstance();
        MAColleaguesCache.addColleaguetoMaster(colleague);
    }

    /**
     * Returns the live static map rather than a copy; deleteFromHashMap clones it before
     * iterating.
     */
    protected HashMap<String,String> getSeletcedUserHashMap() {
        return Cache.selectedComposeUsers;
    }



    @Override protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        if (isLocation) {
            addOrCheckSpannableLocation(null , 0, null);
        } else {
            addOrCheckSpannable(null , 0,null);
        }
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
    }

    /**
     * Removes one selection entry from the map chosen by mode and type (locations by id, users by
     * email, projects by id), then fires the count callback and refreshes the adapter for the
     * current mode; projectAdapter is refreshed through notifyData here.
     */
    protected void removeSelectedComposeUser(String colleagueEmailsOrProjectNameOrLocationId, int type) {
        if (isLocation) {
            Cache.selectedLocation.remove(colleagueEmailsOrProjectNameOrLocationId);
        } else {
            if (type == 0) {
                Cache.selectedComposeUsers.remove(colleagueEmailsOrProjectNameOrLocationId);
            }
            else if(type == 1){
                Cache.selectedProjects.remove(colleagueEmailsOrProjectNameOrLocationId);
            }
        }

        if (countChangeCallback != null) {
            countChangeCallback.userCountChange();
        }

        if (isLocation) {
            if (locationAdapter != null) {
                locationAdapter.notifyDataSetChanged();
                filterAdapters("");
            }
        } else if (isDirectMessage) {
            if(coworkerAdapter != null){
                coworkerAdapter.notifyAdapters();
                filterAdapters("");
            }
        } else if (colleagueAdapter != null) {
            colleagueAdapter.notifyDataSetChanged();
            filterAdapters("");
        } else if (conversationAdapter != null) {
            conversationAdapter.notifyDataSetChanged();
            filterAdapters("");
        }
        else if (projectAdapter != null) {
            projectAdapter.notifyData();
            filterAdapters("");
        }
    }

    /**
     * Users are keyed by email with their name as the value, so adding the same email again only
     * overwrites the name; the count callback fires on every call, even on a duplicate.
     */
    public void addSelectedComposeUser(EngageUser colleague) {
        Cache.selectedComposeUsers.put(colleague.emailId, colleague.name);

        if (countChangeCallback != null) {
            countChangeCallback.userCountChange();
        }

        if (isDirectMessage) {
            if(coworkerAdapter != null){
                coworkerAdapter.notifyAdapters();
                filterAdapters("");
            }
        } else if (colleagueAdapter != null) {
            colleagueAdapter.notifyDataSetChanged();
            filterAdapters("");
        } else if (conversationAdapter != null) {
            conversationAdapter.notifyDataSetChanged();
            filterAdapters("");
        }
        else if (projectAdapter != null) {
            projectAdapter.notifyDataSetChanged();
            filterAdapters("");
        }
    }

    /**
     * Projects are keyed by id with their name as the value; adapter refresh follows the same mode
     * order as removal.
     */
    public void addSelectedComposeProject(Project project) {
        Cache.selectedProjects.put(project.id, project.name);

        if (countChangeCallback != null) {
            countChangeCallback.userCountChange();
        }

        if (isLocation) {
            if (locationAdapter != null) {
                locationAdapter.notifyDataSetChanged();
                filterAdapters("");
            }
        } else if (isDirectMessage) {
            if(coworkerAdapter != null){
                coworkerAdapter.notifyAdapters();
                filterAdapters("");
            }
        } else if (colleagueAdapter != null) {
            colleagueAdapter.notifyDataSetChanged();
            filterAdapters("");
        } else if (conversationAdapter != null) {
            conversationAdapter.notifyDataSetChanged();
            filterAdapters("");
        }
        else if (projectAdapter != null) {
            projectAdapter.notifyDataSetChanged();
            filterAdapters("");
        }
    }

    /**
     * Locations are keyed by id and store the whole model, which deleteFromHashMap later iterates.
     */
    public void addSelectedComposeLocation(OfficeLocationModelLite location) {
        Cache.selectedLocation.put(location.getId(), location);

        if (countChangeCallback != null) {
            countChangeCallback.userCountChange();
        }

        if (isLocation) {
            if (locationAdapter != null) {
                locationAdapter.notifyDataSetChanged();
                filterAdapters("");
            }
        } else if (isDirectMessage) {
            if(coworkerAdapter != null){
                coworkerAdapter.notifyAdapters();
                filterAdapters("");
            }
        } else if (colleagueAdapter != null) {
            colleagueAdapter.notifyDataSetChanged();
            filterAdapters("");
        } else if (conversationAdapter != null) {
            conversationAdapter.notifyDataSetChanged();
            filterAdapters("");
        }
        else if (projectAdapter != null) {
            projectAdapter.notifyDataSetChanged();
            filterAdapters("");
        }
    }



    /**
     * Shows a non-cancelable message chosen by whether invite access equals "M"; only its OK
     * button closes it, and that button removes the typed word through deleteChipRange with the
     * same range onTextChanged found.
     */
    public void showUnauthorizeToInviteDialog(int start, int end, String newS) {
        String isInValidToInviteTosts = context.getString(R.string.error_not_authorized_to_invite);
        if ((Engage.inviteOtherEmployeesAccess.equalsIgnoreCase("M"))) {
            isInValidToInviteTosts = context.getString(R.string.error_not_authorized_to_invite_moderate);
        }

        androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(context, R.style.customMaterialDialogNoTiitle);
        builder.setMessage(isInValidToInviteTosts);
        builder.setCancelable(false);
        builder.setPositiveButton(context.getString(R.string.ok), new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {

                dialog.dismiss();
                deleteChipRange(start, end, newS);
            }

        });
        androidx.appcompat.app.AlertDialog alert = builder.create();
        alert.show();
    }

    /**
     * Removes an unwanted word. start == -1 clears the field and the user selection. Otherwise the
     * range from the character before start up to end becomes one space, or is simply removed when
     * start is 0. Example: "Ann bob " with start 4 and end 8 becomes "Ann ", and lastChipIndex
     * becomes 4.
     */
    void deleteChipRange(int start, int end, String newS) {

        if(start == -1){
            changeBeforeIndex = true;
            setText("");
            Cache.selectedComposeUsers.clear();

            filterAdapters("");

            updateQuickContactList();
        }
        else if (newS.trim().length() == 0) {
            if(start < getText().length()){
                if(end > start) {
                    isTextAdditionInProgress = true;
                    changeBeforeIndex = false;
                    removeTextChangedListener(textWatcher);

                    Editable editable;
                    if(start == 0)
                        editable = getText().replace(start, end, "");
                    else
                        editable = getText().replace(start - 1, end, " ");

                    // The watcher is re-attached before setSpannableText, which detaches and
                    // re-attaches it again around its own setText.
                    addTextChangedListener(textWatcher);
                    Spannable span = new SpannableStringBuilder(editable);

                    setSpannableText(span);
                    lastChipIndex = getText().toString().length();
                }
            }
        }
        else	if(start < getText().length()){
            if(end > start) {
                isTextAdditionInProgress = true;
                changeBeforeIndex = true;
                removeTextChangedListener(textWatcher);

                Editable editable;
                if(start == 0)
                    editable = getText().replace(start, end, "");
                else
                    editable = getText().replace(start - 1, end, " ");

                addTextChangedListener(textWatcher);
                Spannable span = new SpannableStringBuilder(editable);

                setSpannableText(span);
                lastChipIndex = getText().toString().length();
            }
        }
    }

    /**
     * Looks the email up in MAColleaguesCache; a null result is treated by callers as an unknown
     * user.
     */
    protected EngageUser getColleagueFromEmailID(String emailId) {
        MAColleaguesCache.getInstance();
        return MAColleaguesCache.getColleagueFromEmailID(emailId);
    }

    /**
     * Sends the filter text to one adapter picked by mode: the location adapter, the coworker
     * adapter in direct messages, or else the first non-null of colleague, conversation, project
     * and coworker adapters. While the text is being rewritten, the location and coworker filters
     * receive an empty string.
     */
    private void filterAdapters(String string) {
        if (isLocation) {
            if (locationAdapter != null) {
                if (isUpdatingSpannable) string = "";
                locationAdapter.getFilter().filter(string);
            }
        }
        else if(isDirectMessage) {
            if(coworkerAdapter != null){
                if(isUpdatingSpannable)
                    string = "";

                coworkerAdapter.getFilter().filter(string);		}
        }
        else {
            if (colleagueAdapter != null) {
                colleagueAdapter.getFilter().filter(string);
            } else if (conversationAdapter != null) {
                conversationAdapter.getFilter().filter(string);
            }
            else if (projectAdapter != null) {
                projectAdapter.getFilter().filter(string);
            }
            else{
                if(coworkerAdapter != null){
                    if(isUpdatingSpannable)
                        string = "";

                    coworkerAdapter.getFilter().filter(string);		}
            }
        }
    }

    /**
     * Finds the location chip whose id equals the model's id ignoring case; returns null for a
     * null model or no match.
     */
    public LocationClickableSpan getModelChip(OfficeLocationModelLite location) {
        if (location == null) {
            return null;
        }

        LocationClickableSpan[] link;
        Spannable str = getSpannable();
        link = str.getSpans(0, getText().length(), LocationClickableSpan.class);

        for (int i = 0; i < link.length; i++) {
            LocationClickableSpan urlspan = link[i];
            String emailsOrIdsFromCache = urlspan.location.getId();

            if (emailsOrIdsFromCache.length() > 0) {
                if (emailsOrIdsFromCache.equalsIgnoreCase(location.getId())) {
                    return urlspan;
                }
            }
        }
        return null;
    }

    /**
     * Carries the chip's model inside the text. It is painted transparent without underline so
     * only the ImageSpan bitmap over the same range is seen, and clicks are ignored because chip
     * taps go through the gesture detector.
     */
    public class UserClickableSpan extends ClickableSpan {

        MModel model;

        public UserClickableSpan(MModel model) {
            this.model = model;
        }

        @Override
        public void onClick(View view) {
        }

        @Override
        public void updateDrawState(TextPaint paint) {

            paint.setColor(Color.TRANSPARENT);
            paint.setUnderlineText(false);
        }
    }

    /**
     * Location counterpart of UserClickableSpan, carrying the OfficeLocationModelLite for its
     * range.
     */
    public class LocationClickableSpan extends ClickableSpan {

        OfficeLocationModelLite location;

        public LocationClickableSpan(OfficeLocationModelLite location) {
            this.location = location;
        }


        @Override public void onClick(View view) {
        }

        @Override
        public void updateDrawState(TextPaint paint) {
            paint.setColor(Color.TRANSPARENT);
            paint.setUnderlineText(false);
        }
    }

    public Spannable setSpannable(String newS) {
        return getText();
    }

    protected HashMap<String, String> getSeletcedProjectHashMap() {
        return Cache.selectedProjects;
    }

    protected HashMap<String, OfficeLocationModelLite> getSeletcedLocationHashMap() {
        return Cache.selectedLocation;
    }

    public ArrayList getSelectedModels() {
        ArrayList users = new ArrayList();
        Spannable str = getSpannable();
        UserClickableSpan[] link = str.getSpans(0, getText().length(), UserClickableSpan.class);
        int tempInt = 0;

        for (int i = 0; i < link.length; i++) {
            UserClickableSpan userClickableSpan = link[i];
            MModel model = userClickableSpan.model;
            String tempStr = "";
            if(model.objectType == 0)
                tempStr = ((EngageUser)model).name;
            else if(model.objectType == 1)
                tempStr = ((Project)model).name;

            tempInt += tempStr.toString().length() + 1;

            if (!model.id.equals("-12")) {
                users.add(model);
            }
        }

        // Loose text is read only when the computed offset is inside the text and differs from the
        // trimmed length; only its last word is tested as an email.
        if(tempInt!=getText().toString().trim().length()&& tempInt < getText().toString().length()){
            String emailtextStr = getText().toString().substring(tempInt);
            emailtextStr = emailtextStr.trim();
            if(emailtextStr.contains(" "))
                emailtextStr = emailtextStr.substring(emailtextStr.lastIndexOf(" ")).trim();
            boolean isEmail = Utility.isValidEmail(emailtextStr);
            if(isEmail) {
                EngageUser colleague = new EngageUser("" + (Constants.tempColleagueId--), emailtextStr);
                colleague.emailId = emailtextStr;
                colleague.presence = 2;
                colleague.presenceStr = "Offline";
                colleague.isOutOfNetwork = true;
                colleague.userType = "";
                Cache.selectedComposeUsers.put(emailtextStr, colleague.name);
                users.add(colleague);
            }
        }
        return users;
    }

    public void updateQuickContactList() {
        //Do nothing
    }

    public void setCountChangeListener(IUserCountChangeCallback countChangeCallback) {
        this.countChangeCallback = countChangeCallback;
    }

    /**
     * Same scan as getSelectedModels, but a trailing email is first looked up in the colleague
     * cache. A known colleague is added to the user map; an unknown one is returned with a
     * temporary id and is not put in the map.
     */
    public ArrayList getSelectedUsersForMA() {
        ArrayList users = new ArrayList();
        Spannable str = getSpannable();
        UserClickableSpan[] link;
        link = str.getSpans(0, getText().length(), UserClickableSpan.class);

        int tempInt = 0;

        for (int i = 0; i < link.length; i++) {
            UserClickableSpan userClickableSpan = link[i];
            MModel model = userClickableSpan.model;
            String tempStr = "";
            if(model.objectType == 0)
                tempStr = ((EngageUser)model).name;
            else if(model.objectType == 1)
                tempStr = ((Project)model).name;

            tempInt += tempStr.toString().length() + 1;
            if (!model.id.equals("-12")) {
                users.add(model);
            }
        }

        if(tempInt != getText().toString().trim().length()&& tempInt < getText().toString().length()){
            String emailtextStr = getText().toString().substring(tempInt);
            emailtextStr = emailtextStr.trim();
            if(emailtextStr.contains(" "))
                emailtextStr = emailtextStr.substring(emailtextStr.lastIndexOf(" ")).trim();
            if(Utility.isValidEmail(emailtextStr)){
                EngageUser colleague = MAColleaguesCache.getColleagueFromEmailID(emailtextStr);
                if(colleague != null){
                    Cache.selectedComposeUsers.put(colleague.emailId, colleague.name);
                    users.add(colleague);
                }else{
                    colleague= new EngageUser("" + (Constants.tempColleagueId--), emailtextStr.trim());
                    colleague.emailId = emailtextStr.trim();
                    users.add(colleague);
                }
            }
        }

        return users;
    }

    /**
     * Returns the trimmed text after the last chip. For "Ann Bo" with lastChipIndex 4 it returns
     * "Bo"; for "Ann " it returns "" because 4 exceeds the trimmed length 3.
     */
    public String getNonChipText() {
        if (lastChipIndex != -1 && !getText().toString().isEmpty()
                && lastChipIndex <= getText().toString().trim().length()) {
            return getText().toString().substring(lastChipIndex).trim();
        }
        return "";
    }

    @Override
    protected void onSelectionChanged(int start, int end) {
        if(getText().toString().trim() != null || getText().toString().trim().length() != 0){
            if(start == 0  || start >= getText().length() || end == 0 || end >= getText().length()){
                if(start == 0 && end == 0){
                    UserClickableSpan[] spans = getSpannable().getSpans(0, getText().length(), UserClickableSpan.class);
                    if(spans.length > 0) {
                        setCursorVisible(true);
                        setSelection(getText().length());
                    }
                }
            }
            else{
                setCursorVisible(true);
                setSelection(getText().length());
            }
        }
    }

    public Spannable getSpannable(){
        return getText();
    }

    /**
     * Central rewrite. It resets the flags, swaps in the text with the watcher detached, turns
     * whitespace-only text into an empty field and moves the cursor to the end. It then recomputes
     * lastChipIndex from the chip spans in the given text, and when there are none it clears the
     * selection and refreshes the adapters.
     */
    public void setSpannableText(Spannable span){

        resetFlags();
        isUpdatingSpannable = true;
        removeTextChangedListener(textWatcher);

        setText(span );
        // Whitespace left after removing chips is discarded, so lastChipIndex 0 and an empty field
        // agree.
        if(TextUtils.isEmpty(getText().toString().trim())){
            setText("");
        }

        isUpdatingSpannable = false;
        addTextChangedListener(textWatcher);
        setCursorVisible(true);
        setSelection(getText().toString().length());

        int tempInt = 0;
        if(isLocation){
            LocationClickableSpan[] spans = span.getSpans(0, span.length(), LocationClickableSpan.class);
            if(spans.length == 0){
                lastChipIndex = 0;
                if(span.length() == 0)
                    setSelection(lastChipIndex);

                // In location mode only the location selection is cleared when no location chips
                // remain.
                Cache.selectedLocation.clear();

                if(locationAdapter != null){
                    locationAdapter.notifyDataSetChanged();

                    if(TextUtils.isEmpty(getText().toString().trim())){
                        filterAdapters("");
                    }
                }

                if (countChangeCallback != null && span.length() == 0) {
                    countChangeCallback.userCountChange();
                }
            }
            else{
                for (int i = 0; i < spans.length; i++) {
                    String name = spans[i].location.getName();
                    tempInt += name.trim().length() + 1;
                }

                // Each chip counts its trimmed name plus one separator; chips "HQ" and "Lab" give
                // 3 + 4 = 7.
                lastChipIndex = tempInt;
                Log.e("CustomTextView", "setSpannableText" + "lastChipIndex::" + lastChipIndex);
            }
        }
        else{
            MModel model = null;
            UserClickableSpan[] spans = span.getSpans(0, span.length(), UserClickableSpan.class);
            if(spans.length==0){
                lastChipIndex = 0;
                if(span.length()==0)
                    setSelection(lastChipIndex);

                // With no user or project chips left, all three selection maps are cleared, so
                // chips and selection stay in step.
                Cache.selectedComposeUsers.clear();
                Cache.selectedProjects.clear();
                Cache.selectedLocation.clear();

                updateQuickContactList();
                if(isDirectMessage){
                    if(coworkerAdapter != null){
                        coworkerAdapter.notifyAdapters();

                        if(TextUtils.isEmpty(getText().toString().trim())){
                            filterAdapters("");
                        }
                    }
                }
                else if(colleagueAdapter != null){
                    colleagueAdapter.notifyDataSetChanged();

                    if(TextUtils.isEmpty(getText().toString().trim())){
                        filterAdapters("");
                    }
                }
                else if(conversationAdapter != null){
                    conversationAdapter.notifyDataSetChanged();

                    if(TextUtils.isEmpty(getText().toString().trim())){
                        filterAdapters("");
                    }
                }
                else if(projectAdapter != null){
                    projectAdapter.notifyDataSetChanged();

                    if(TextUtils.isEmpty(getText().toString().trim())){
                        filterAdapters("");
                    }
                }

                // The count callback fires here only when the field became fully empty; removals
                // with chips still present notify through removeSelectedComposeUser instead.
                if (countChangeCallback != null && span.length() == 0) {
                    countChangeCallback.userCountChange();
                }
            } else {
                for(int i=0;i<spans.length;i++){
                    model = spans[i].model;
                    String nameOrProjectName = "";
                    if(model.objectType == 0)
                        nameOrProjectName = ((EngageUser)model).name;
                    else if(model.objectType == 1)
                        nameOrProjectName = ((Project)model).name;

                    // Chips "Ann" and "Bob Lee" give 4 + 8 = 12, the offset just after "Ann Bob
                    // Lee ".
                    tempInt += nameOrProjectName.trim().length() + 1;
                }
                lastChipIndex = tempInt;
                Log.e("CustomTextView", "setSpannableText" + "lastChipIndex::" + lastChipIndex);
            }
        }
    }

    /**
     * Appends the chip text, normally a name plus a space, and wraps it as a chip. Because
     * setSpannableText just reset the flags and moved the cursor to the end, index is normally the
     * new length. Example for a first chip: "" plus "Ann " gives index 4; the character at 3 is a
     * space, so addOrCheckSpannable makes a chip over offsets 0 to 3. Returns the new text, or ""
     * for a null model or an unknown type.
     */
    public String addChip(CharSequence chipText, MModel model) {
        if (model != null) {
            if (model.objectType == 0) {
                EngageUser user = (EngageUser) model;
                SpannableStringBuilder builder = new SpannableStringBuilder(getText());
                builder.append(chipText);
                setSpannableText(builder);
                String newS = builder.toString();
                if (!isTextAdditionInProgress && stringLength < newS.length() && !TextUtils.isEmpty(newS.trim())) {
                    int index = isContactAddedFromDb ? newS.length() : getSelectionEnd();
                    if (getSelectionEnd() <= 0)
                        index = newS.length();
                    if (index < 1)
                        index = 1;
                    // A chip is created only when the appended text ends in a space, because the
                    // chip end is taken as index - 1.
                    if (Character.toString(newS.charAt(index - 1)).equals(" ")) {
                        isTextAdditionInProgress = true;
                        addOrCheckSpannable(getText(), index, user);
                        isTextAdditionInProgress = false;
                    }
                }
                return newS;
            }
            if (model.objectType == 1) {
                Project project = (Project) model;
                SpannableStringBuilder builder = new SpannableStringBuilder(getText());
                builder.append(chipText);
                setSpannableText(builder);
                String newS = builder.toString();
                if (!isTextAdditionInProgress && stringLength < newS.length() && !TextUtils.isEmpty(newS.trim())) {
                    int index = isContactAddedFromDb ? newS.length() : getSelectionEnd();
                    if (getSelectionEnd() <= 0)
                        index = newS.length();
                    if (index < 1)
                        index = 1;
                    if (Character.toString(newS.charAt(index - 1)).equals(" ")) {
                        isTextAdditionInProgress = true;
                        addOrCheckSpannable(getText(), index, project);
                        isTextAdditionInProgress = false;
                    }
                }
                return newS;
            }
        }
        return "";
    }

    /**
     * Location version of addChip; the chip is built by addOrCheckSpannableLocation with a
     * LocationClickableSpan.
     */
    public String addChip(CharSequence chipText, OfficeLocationModelLite location) {
        if (location != null) {
            SpannableStringBuilder builder = new SpannableStringBuilder(getText());
            builder.append(chipText);
            setSpannableText(builder);
            String newS = builder.toString();
            if (!isTextAdditionInProgress) {
                if (stringLength < newS.length() && !TextUtils.isEmpty(newS.trim())) {
                    int index = isContactAddedFromDb ? newS.length() : getSelectionEnd();
                    if (getSelectionEnd() <= 0)
                        index = newS.length();
                    if (index < 1)
                        index = 1;
                    if (Character.toString(newS.charAt(index - 1)).equals(" ")) {
                        isTextAdditionInProgress = true;
                        addOrCheckSpannableLocation(getText(), index, location);
                        isTextAdditionInProgress = false;
                    }
                }
                return newS;
            }
        }
        return "";
    }

    /**
     * Toggles a user picked from a list. A valid, not-yet-selected email adds a chip; otherwise
     * the user's existing chip is deleted. Loose text after lastChipIndex is cut first so the chip
     * follows the previous chips directly.
     */
    public void addExistingUsersChip(MModel model) {
        if (model != null && model.objectType == 0) {
            EngageUser colleague = (EngageUser) model;
            removeTextChangedListener(textWatcher);
            if (colleague.emailId != null && Utility.isValidEmail(colleague.emailId)
                    && Cache.selectedComposeUsers.get(colleague.emailId) == null) {
                if (getText().toString().trim().length() - lastChipIndex > 0) {
                    Editable editable = getText().replace(lastChipIndex, getText().toString().length(), "");
                    setSpannableText(new SpannableStringBuilder(editable));
                }
                // For a first chip the cache entry must come after addChip, whose rewrite clears
                // the user map while no chip span exists; with exactly one user already selected,
                // the entry is written first.
                if (Cache.selectedComposeUsers.size() == 1) {
                    addSelectedComposeUser(colleague);
                    addChip(colleague.name.trim() + " ", colleague);
                } else {
                    addChip(colleague.name.trim() + " ", colleague);
                    addSelectedComposeUser(colleague);
                }
                lastChipIndex = getText().toString().length();
            } else {
                if (getText().toString().trim().length() - lastChipIndex > 0) {
                    Editable editable = getText().replace(lastChipIndex, getText().toString().length(), "");
                    setSpannableText(new SpannableStringBuilder(editable));
                }
                // When no chip matches, getModelChip returns null and deleteString does nothing.
                deleteString(getModelChip(colleague));
            }

            if (colleagueAdapter != null) {
                colleagueAdapter.notifyDataSetChanged();
                filterAdapters("");
            } else if (conversationAdapter != null) {
                conversationAdapter.notifyDataSetChanged();
                filterAdapters("");
            } else if (projectAdapter != null) {
                projectAdapter.notifyDataSetChanged();
                filterAdapters("");
            }

            Log.e("CustomTextView", "handleItemUserClick lastChipIndex ::" + lastChipIndex);
            addTextChangedListener(textWatcher);
        }
    }

    /**
     * Adds or removes a user picked from the coworker search list. With contextType 0 the existing
     * user selection and text are cleared first, so only this user remains.
     */
    public void addUserFromSearchView(MModel model, int contextType) {
        if (model != null && model.objectType == 0) {
            EngageUser colleague = (EngageUser) model;
            removeTextChangedListener(textWatcher);
            if (colleague.emailId != null && Utility.isValidEmail(colleague.emailId)
                    && Cache.selectedComposeUsers.get(colleague.emailId) == null) {
                if (getText().toString().trim().length() - lastChipIndex > 0) {
                    Editable editable = getText().replace(lastChipIndex, getText().toString().length(), "");
                    setSpannableText(new SpannableStringBuilder(editable));
                }
                if (contextType == 0) {
                    Cache.selectedComposeUsers.clear();
                    // The watcher is detached at this point, so clearing the text does not run the
                    // backspace logic.
                    setText("");
                    addChip(colleague.name.trim() + " ", colleague);
                    addSelectedComposeUser(colleague);
                } else {
                    addChip(colleague.name.trim() + " ", colleague);
                    lastChipIndex = getText().toString().length();
                    addSelectedComposeUser(colleague);
                }
            } else {
                if (getText().toString().trim().length() - lastChipIndex > 0) {
                    Editable editable = getText().replace(lastChipIndex, getText().toString().length(), "");
                    setSpannableText(new SpannableStringBuilder(editable));
                }
                deleteString(getModelChip(colleague));
            }

            if (coworkerAdapter != null) {
                coworkerAdapter.notifyAdapters();
                filterAdapters("");
            }
            addTextChangedListener(textWatcher);
        }
    }

    /**
     * Turns the text ending at index - 1 into a user or project chip, or, with a null sequence,
     * works in check mode on the current text and cursor. The chip starts after the furthest
     * existing chip before the last comma before the end. It gets an ImageSpan bitmap plus a
     * UserClickableSpan, both exclusive at each edge so later typing next to the chip is not
     * absorbed, and the result is applied through setSpannableText.
     */
    public void addOrCheckSpannable(CharSequence sequence, int index, MModel model) {
        if (model != null) {
            if (model.objectType == 0) {
                EngageUser user = (EngageUser) model;
                CharSequence text;
                int selectionEnd;
                String str;
                boolean checkOnly;
                if (sequence == null) {
                    text = getText();
                    selectionEnd = getSelectionEnd();
                    if (selectionEnd < 1)
                        selectionEnd = 1;
                    str = getText().toString();
                    // In check mode an empty field clears the user selection and returns without
                    // touching the text.
                    if (TextUtils.isEmpty(str.trim())) {
                        Cache.selectedComposeUsers.clear();
                        updateQuickContactList();
                        return;
                    }
                    checkOnly = true;
                } else {
                    str = sequence.toString();
                    selectionEnd = index - 1;
                    text = sequence;
                    checkOnly = false;
                }

                // Look back for the nearest comma before the cursor
                int commaIndex = selectionEnd - 1;
                while (true) {
                    if (commaIndex < 0) {
                        commaIndex = 0;
                        break;
                    }
                    if (str.charAt(commaIndex) == ',')
                        break;
                    commaIndex--;
                }

                SpannableStringBuilder builder = new SpannableStringBuilder(text);
                // Existing chips are searched only up to that comma while the cursor is before the
                // end of the text, and across the whole text otherwise.
                ClickableSpan[] spans = builder.getSpans(0,
                        getSelectionEnd() < str.length() ? commaIndex : builder.length(), ClickableSpan.class);
                int chipEnd;
                boolean spaceInserted;
                if (spans.length > 0) {
                    builder.getSpanEnd(spans[spans.length - 1]);
                    chipEnd = 0;
                    // chipEnd becomes the largest end among those spans, that is, where the
                    // previous chip stops.
                    for (int i = 0; i < spans.length; i++) {
                        int spanEnd = builder.getSpanEnd(spans[i]);
                        if (chipEnd < spanEnd)
                            chipEnd = spanEnd;
                    }
                    if (chipEnd < str.length()) {
                        // A character other than a comma right after the previous chip gets a
                        // space inserted, and both offsets move by one so they still point at the
                        // same characters in the builder.
                        if (str.charAt(chipEnd) != ',') {
                            builder.insert(chipEnd, " ");
                            chipEnd++;
                            selectionEnd++;
                            spaceInserted = true;
                        } else {
                            chipEnd++;
                            spaceInserted = false;
                        }
                    } else {
                        spaceInserted = false;
                    }
                } else {
                    spaceInserted = false;
                    chipEnd = 0;
                }

                if (selectionEnd > -1 && chipEnd > -1) {
                    if (checkOnly) {
                        ClickableSpan[] existing = spaceInserted
                                ? builder.getSpans(chipEnd - 1, selectionEnd - 1, ClickableSpan.class)
                                : builder.getSpans(chipEnd, selectionEnd, ClickableSpan.class);
                        if (existing.length <= 0 && selectionEnd > chipEnd)
                            builder.replace(chipEnd, selectionEnd, " ");
                        return;
                    }
                    int prevIndex = chipEnd - 1;
                    // The new chip needs room after the previous chip; for a first chip, chipEnd 0
                    // and selectionEnd 3 give |-1 - 3| = 4, while selectionEnd 0 gives 1 and
                    // nothing is wrapped.
                    if (Math.abs(prevIndex - selectionEnd) > 1) {
                        String chipText = spaceInserted
                                ? str.substring(prevIndex, selectionEnd - 1)
                                : str.substring(chipEnd, selectionEnd);
                        // Whitespace-only chip text collapses to a single space, which also
                        // swallows the character at selectionEnd.
                        if (chipText.trim().length() == 0) {
                            builder.replace(chipEnd, selectionEnd + 1, " ");
                        } else {
                            // Chip text ending in a space is re-taken one position earlier so the
                            // drawn label does not end in the separator.
                            if (chipText.charAt(chipText.length() - 1) == ' ' && prevIndex >= 0) {
                                int end = selectionEnd - 1;
                                if (end >= 0)
                                    chipText = str.substring(prevIndex, end);
                            }
                            // Users qualify with a non-null email that is valid, or with any
                            // non-empty id; otherwise the typed text is removed from the builder.
                            if (user.emailId != null && (Utility.isValidEmail(user.emailId)
                                    || (user.id != null && user.id.length() != 0))) {
                                BitmapDrawable chipDrawable = createChipDrawable(chipText);
                                // The ImageSpan needs bounds set to the bitmap's intrinsic size to
                                // measure and draw the chip.
                                chipDrawable.setBounds(0, 0, chipDrawable.getIntrinsicWidth(), chipDrawable.getIntrinsicHeight());
                                builder.setSpan(new ImageSpan(chipDrawable), chipEnd, selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                // LinkMovementMethod lets the ClickableSpans in the text receive
                                // clicks.
                                setMovementMethod(LinkMovementMethod.getInstance());
                                // Recorded so afterTextChanged can compare a backspace against
                                // this newest chip.
                                chipStartIndex = chipEnd;
                                builder.setSpan(new UserClickableSpan(user), chipEnd, selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                getText().toString().replace(chipText, "");
                                builder.replace(chipEnd, selectionEnd, "");
                            }
                        }
                    }
                    // Applying through setSpannableText also recomputes lastChipIndex and clears
                    // isTextAdditionInProgress.
                    setSpannableText(builder);
                    isTextAdditionInProgress = false;
                }
                return;
            }
            // Project chips follow the same steps; a project qualifies when its name is non-empty.
            if (model.objectType == 1) {
                Project project = (Project) model;
                CharSequence text;
                int selectionEnd;
                String str;
                boolean checkOnly;
                if (sequence == null) {
                    text = getText();
                    selectionEnd = getSelectionEnd();
                    if (selectionEnd < 1)
                        selectionEnd = 1;
                    str = getText().toString();
                    if (TextUtils.isEmpty(str.trim())) {
                        Cache.selectedProjects.clear();
                        updateQuickContactList();
                        return;
                    }
                    checkOnly = true;
                } else {
                    str = sequence.toString();
                    selectionEnd = index - 1;
                    text = sequence;
                    checkOnly = false;
                }

                // Look back for the nearest comma before the cursor
                int commaIndex = selectionEnd - 1;
                while (true) {
                    if (commaIndex < 0) {
                        commaIndex = 0;
                        break;
                    }
                    if (str.charAt(commaIndex) == ',')
                        break;
                    commaIndex--;
                }

                SpannableStringBuilder builder = new SpannableStringBuilder(text);
                ClickableSpan[] spans = builder.getSpans(0,
                        getSelectionEnd() < str.length() ? commaIndex : builder.length(), ClickableSpan.class);
                int chipEnd;
                boolean spaceInserted;
                if (spans.length > 0) {
                    builder.getSpanEnd(spans[spans.length - 1]);
                    chipEnd = 0;
                    for (int i = 0; i < spans.length; i++) {
                        int spanEnd = builder.getSpanEnd(spans[i]);
                        if (chipEnd < spanEnd)
                            chipEnd = spanEnd;
                    }
                    if (chipEnd < str.length()) {
                        if (str.charAt(chipEnd) != ',') {
                            builder.insert(chipEnd, " ");
                            chipEnd++;
                            selectionEnd++;
                            spaceInserted = true;
                        } else {
                            chipEnd++;
                            spaceInserted = false;
                        }
                    } else {
                        spaceInserted = false;
                    }
                } else {
                    spaceInserted = false;
                    chipEnd = 0;
                }

                if (selectionEnd > -1 && chipEnd > -1) {
                    if (checkOnly) {
                        ClickableSpan[] existing = spaceInserted
                                ? builder.getSpans(chipEnd - 1, selectionEnd - 1, ClickableSpan.class)
                                : builder.getSpans(chipEnd, selectionEnd, ClickableSpan.class);
                        if (existing.length <= 0 && selectionEnd > chipEnd)
                            builder.replace(chipEnd, selectionEnd, " ");
                        return;
                    }
                    int prevIndex = chipEnd - 1;
                    if (Math.abs(prevIndex - selectionEnd) > 1) {
                        String chipText = spaceInserted
                                ? str.substring(prevIndex, selectionEnd - 1)
                                : str.substring(chipEnd, selectionEnd);
                        if (chipText.trim().length() == 0) {
                            builder.replace(chipEnd, selectionEnd + 1, " ");
                        } else {
                            if (chipText.charAt(chipText.length() - 1) == ' ' && prevIndex >= 0) {
                                int end = selectionEnd - 1;
                                if (end >= 0)
                                    chipText = str.substring(prevIndex, end);
                            }
                            if (project.name != null && project.name.length() > 0) {
                                BitmapDrawable chipDrawable = createChipDrawable(chipText);
                                chipDrawable.setBounds(0, 0, chipDrawable.getIntrinsicWidth(), chipDrawable.getIntrinsicHeight());
                                builder.setSpan(new ImageSpan(chipDrawable), chipEnd, selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                                setMovementMethod(LinkMovementMethod.getInstance());
                                chipStartIndex = chipEnd;
                                builder.setSpan(new UserClickableSpan(project), chipEnd, selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            } else {
                                getText().toString().replace(chipText, "");
                                builder.replace(chipEnd, selectionEnd, "");
                            }
                        }
                    }
                    setSpannableText(builder);
                    isTextAdditionInProgress = false;
                }
                return;
            }
        }
    }

    /**
     * Location version of the chip builder; a location qualifies when it has a name and a
     * non-empty id, and its chip carries a LocationClickableSpan.
     */
    public void addOrCheckSpannableLocation(CharSequence sequence, int index, OfficeLocationModelLite location) {
        if (location != null) {
            int selectionEnd;
            String str;
            boolean checkOnly;
            if (sequence == null) {
                sequence = getText();
                selectionEnd = getSelectionEnd();
                if (selectionEnd < 1)
                    selectionEnd = 1;
                str = getText().toString();
                // In check mode an empty field clears Cache.selectedComposeUsers and returns.
                if (TextUtils.isEmpty(str.trim())) {
                    Cache.selectedComposeUsers.clear();
                    updateQuickContactList();
                    return;
                }
                checkOnly = true;
            } else {
                str = sequence.toString();
                selectionEnd = index - 1;
                checkOnly = false;
            }

            // Look back for the nearest comma before the cursor
            int commaIndex = selectionEnd - 1;
            while (true) {
                if (commaIndex < 0) {
                    commaIndex = 0;
                    break;
                }
                if (str.charAt(commaIndex) == ',')
                    break;
                commaIndex--;
            }

            SpannableStringBuilder builder = new SpannableStringBuilder(sequence);
            ClickableSpan[] spans = builder.getSpans(0,
                    getSelectionEnd() < str.length() ? commaIndex : builder.length(), ClickableSpan.class);
            int chipEnd;
            boolean spaceInserted;
            if (spans.length > 0) {
                builder.getSpanEnd(spans[spans.length - 1]);
                chipEnd = 0;
                for (int i = 0; i < spans.length; i++) {
                    int spanEnd = builder.getSpanEnd(spans[i]);
                    if (chipEnd < spanEnd)
                        chipEnd = spanEnd;
                }
                if (chipEnd < str.length()) {
                    if (str.charAt(chipEnd) != ',') {
                        builder.insert(chipEnd, " ");
                        chipEnd++;
                        selectionEnd++;
                        spaceInserted = true;
                    } else {
                        chipEnd++;
                        spaceInserted = false;
                    }
                } else {
                    spaceInserted = false;
                }
            } else {
                spaceInserted = false;
                chipEnd = 0;
            }

            if (selectionEnd > -1 && chipEnd > -1) {
                if (checkOnly) {
                    ClickableSpan[] existing = spaceInserted
                            ? builder.getSpans(chipEnd - 1, selectionEnd - 1, ClickableSpan.class)
                            : builder.getSpans(chipEnd, selectionEnd, ClickableSpan.class);
                    if (existing.length <= 0 && selectionEnd > chipEnd)
                        builder.replace(chipEnd, selectionEnd, " ");
                    return;
                }
                int prevIndex = chipEnd - 1;
                if (Math.abs(prevIndex - selectionEnd) > 1) {
                    String chipText = spaceInserted
                            ? str.substring(prevIndex, selectionEnd - 1)
                            : str.substring(chipEnd, selectionEnd);
                    if (chipText.trim().length() == 0) {
                        builder.replace(chipEnd, selectionEnd + 1, " ");
                    } else {
                        if (chipText.charAt(chipText.length() - 1) == ' ' && prevIndex >= 0) {
                            int end = selectionEnd - 1;
                            if (end >= 0)
                                chipText = str.substring(prevIndex, end);
                        }
                        if (location.getName() != null && location.getId() != null && location.getId().length() != 0) {
                            BitmapDrawable chipDrawable = createChipDrawable(chipText);
                            chipDrawable.setBounds(0, 0, chipDrawable.getIntrinsicWidth(), chipDrawable.getIntrinsicHeight());
                            builder.setSpan(new ImageSpan(chipDrawable), chipEnd, selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                            setMovementMethod(LinkMovementMethod.getInstance());
                            chipStartIndex = chipEnd;
                            builder.setSpan(new LocationClickableSpan(location), chipEnd, selectionEnd, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                        } else {
                            getText().toString().replace(chipText, "");
                            builder.replace(chipEnd, selectionEnd, "");
                        }
                    }
                }
                setSpannableText(builder);
                isTextAdditionInProgress = false;
            }
        }
    }


    /**
     * Maps a touch point to a character offset in the layout, or returns -1 before the view has
     * been laid out.
     */
    public int getOffsetForPosition(TextView textView, float x, float y) {
        if (textView.getLayout() == null) {
            return -1;
        }
        final int line = getLineAtCoordinate(textView, y);
        final int offset = getOffsetAtCoordinate(textView, line, x);
        return offset;
    }

    private int getLineAtCoordinate(TextView textView, float y) {
        // The y coordinate is made relative to the text area, clamped to it, then shifted by the
        // scroll, so a touch on the padding maps to the nearest line.
        y -= textView.getTotalPaddingTop();
        // Clamp the position to inside of the view.
        y = Math.max(0.0f, y);
        y = Math.min(textView.getHeight() - textView.getTotalPaddingBottom() - 1, y);
        y += textView.getScrollY();
        return textView.getLayout().getLineForVertical((int) y);
    }

    private int getOffsetAtCoordinate(TextView textView, int line, float x) {
        x = convertToLocalHorizontalCoordinate(textView, x);
        return textView.getLayout().getOffsetForHorizontal(line, x);
    }

    private float convertToLocalHorizontalCoordinate(TextView textView, float x) {
        // The x coordinate gets the same treatment: padding removed, clamped to the content width,
        // scroll added.
        x -= textView.getTotalPaddingLeft();
        // Clamp the position to inside of the view.
        x = Math.max(0.0f, x);
        x = Math.min(textView.getWidth() - textView.getTotalPaddingRight() - 1, x);
        x += textView.getScrollX();
        return x;
    }

    /**
     * Moves a touch offset back over spaces to the chip it follows. Example: in "Ann Bob  "
     * (length 9) the trailing spaces give realLength 7, so offset 8 is returned as is, while
     * offset 3 stops at once because the "Ann" chip over 0 to 3 contains 3.
     */
    private int findWordStart(int offset) {
        final Editable editable = getText();
        final int length = editable.length();
        // trim trailing white-space
        int realLength = length;
        for (int i = length - 1; i >= 0; i--) {
            if (editable.charAt(i) == ' ') {
                realLength--;
            } else {
                break;
            }
        }
        if (offset >= realLength) {
            return offset;
        }

        int wordStart = offset;

        // step back over spaces until a chip is reached
        for (; wordStart >= 0; wordStart--) {
            char charAt = getText().charAt(wordStart);

            if (charAt != ' ') {
                break;
            }

            UserClickableSpan userSpanAt = getUserSpanAt(wordStart);
            if (userSpanAt != null) {
                break;
            }
        }

        return wordStart;
    }


    /**
     * @param offset
     * @return UserClickableSpan at offset
     */
    private UserClickableSpan getUserSpanAt(int offset) {
        UserClickableSpan[] spans = getSpannable().getSpans(0, getText().length(), UserClickableSpan.class);
        for (int i = 0; i < spans.length; i++) {
            final UserClickableSpan span = spans[i];
            final int start = getChipStart(span);
            final int end = getChipEnd(span);
            if (offset >= start && offset <= end)
                return span;

        }
        return null;
    }

    /**
     * @param span
     * @return start position of span
     */
    private int getChipStart(final ClickableSpan span) {
        return getSpannable().getSpanStart(span);
    }

    /**
     * @param span
     * @return end position of span
     */
    private int getChipEnd(final ClickableSpan span) {
        return getSpannable().getSpanEnd(span);

    }

    /***
     * create chip bitmap from text
     */
    private BitmapDrawable createChipDrawable(final String text) {
        TextView createdTxtByHelper = (TextView) layoutInflater.inflate(R.layout.textview, null);
        createdTxtByHelper.setText(text);

        if (isDirectMessage) {
            createdTxtByHelper.setTextColor(context.getResources().getColor(R.color.white));
            createdTxtByHelper.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.close_coworker), null);
            GradientDrawable chipDrawable = (GradientDrawable) createdTxtByHelper.getBackground();
            chipDrawable.setColor(context.getResources().getColor(R.color.chip_bg_color));
        } else if(EngageApp.getAppType()==6) {
            createdTxtByHelper.setTextColor(context.getResources().getColor(R.color.black));
            createdTxtByHelper.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.close_coworker), null);
            GradientDrawable chipDrawable = (GradientDrawable) createdTxtByHelper.getBackground();
            chipDrawable.setColor(context.getResources().getColor(R.color.white));
        } else {
            createdTxtByHelper.setTextColor(context.getResources().getColor(R.color.white));
            createdTxtByHelper.setCompoundDrawablesWithIntrinsicBounds(null, null, context.getResources().getDrawable(R.drawable.close_coworker), null);
            GradientDrawable chipDrawable = (GradientDrawable) createdTxtByHelper.getBackground();
            chipDrawable.setColor(context.getResources().getColor(R.color.chip_bg_color));
        }

        return (BitmapDrawable) FileUtility.extractBitmapFromTextView(context.getResources() , createdTxtByHelper);
    }


    // Long press on a chip offers to delete it
    @Override public void onLongPress(MotionEvent e) {
        if(getText().toString().trim() != null && getText().toString().length() != 0) {
            int textOffset = getOffsetForPosition(this,e.getX(),e.getY());
            // Snapping back over spaces lets a press on the gap right after a chip select that
            // chip.
            final int wordStart = findWordStart(textOffset);

            if (isLocation) {

                LocationClickableSpan[] spans1 = getSpannable().getSpans(0, getText().length(), LocationClickableSpan.class);
                LocationClickableSpan spanAt = null;
                for (int i = 0; i < spans1.length; i++) {
                    final LocationClickableSpan span = spans1[i];
                    final int start = getChipStart(span);
                    final int end = getChipEnd(span);
                    if (wordStart >= start && wordStart <= end) {

                        spanAt = span;
                        break;
                    }
                }

                if (spanAt != null && !spanAt.location.getId().equals("-12")) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    builder.setTitle(spanAt.location.getName());
                    final LocationClickableSpan finalSpanAt = spanAt;
                    builder.setPositiveButton(R.string.str_delete, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteString(finalSpanAt);
                        }
                    });
                    AlertDialog alert1 = builder.create();
                    alert1.show();
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                }
                return;
            }

            UserClickableSpan spanAt = getUserSpanAt(wordStart);

            // The dialog title is the user's or project's name, and choosing the item calls
            // deleteString for the span captured at press time.
            if (spanAt != null ) {
                String spanId = "";
                if (spanAt.model.objectType == 0)
                    spanId = ((EngageUser)spanAt.model).id;
                else if (spanAt.model.objectType == 1)
                    spanId = ((Project)spanAt.model).id;

                if(!spanId.equals("-12")) {
                    String[] types = {"Delete"};
                    AlertDialog.Builder builder = new AlertDialog.Builder(context);
                    String splStr = "";
                    if (spanAt.model.objectType == 0)
                        splStr = ((EngageUser)spanAt.model).name;
                    else if (spanAt.model.objectType == 1)
                        splStr = ((Project)spanAt.model).name;
                    builder.setTitle(splStr);
                    final UserClickableSpan finalSpanAt1 = spanAt;
                    builder.setItems(types, new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            deleteString(finalSpanAt1);
                        }
                    });
                    AlertDialog alert = builder.create();
                    alert.show();
                    builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                        }
                    });
                }
            }
        }
    }

    @Override public void onShowPress(MotionEvent e) {
    }

    /**
     * In direct-message mode a tap deletes the tapped chip at once, except one whose id is "-12";
     * in other modes a tap runs the long-press dialog. Returns true in both cases.
     */
    @Override public boolean onSingleTapUp(MotionEvent e) {
        if(isDirectMessage) {
            if(getText().toString().trim() == null || getText().toString().length() == 0)
                return false;
            int textOffset = getOffsetForPosition(this,e.getX(),e.getY());
            final int wordStart = findWordStart(textOffset);
            UserClickableSpan spanAt = getUserSpanAt(wordStart);
            if (spanAt != null) {

                String spanId = "";
                if (spanAt.model.objectType == 0)
                    spanId = ((EngageUser)spanAt.model).id;
                else if (spanAt.model.objectType == 1)
                    spanId = ((Project)spanAt.model).id;

                if(!spanId.equals("-12")) {
                    deleteString(spanAt);
                }
            }
        }
        else
            onLongPress(e);


        return true;
    }

    @Override public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        return false;
    }

    @Override public boolean onDown(MotionEvent e) {
        return false;
    }

    /**
     * Deletes a user or project chip and the character after it, then the selection entry.
     * Example: in "Ann Bob " the "Bob" span over 4 to 7 is removed with offset 7, leaving "Ann ";
     * when the span ends the text, the subSequence probe throws and only the span range is
     * removed.
     */
    public void deleteString(UserClickableSpan pictureClickableSpan) {

        if(pictureClickableSpan != null) {
            String name = "", id = "";
            int type = -1;
            if (pictureClickableSpan.model.objectType == 0) {
                name = ((EngageUser) pictureClickableSpan.model).name;
                id = ((EngageUser) pictureClickableSpan.model).emailId;
                type = 0;
            } else if (pictureClickableSpan.model.objectType == 1) {
                name = ((Project) pictureClickableSpan.model).name;
                id = ((Project) pictureClickableSpan.model).id;
                type = 1;
            }
            int spanStart = getSpannable().getSpanStart(pictureClickableSpan);
            int spanEnd = getSpannable().getSpanEnd(pictureClickableSpan);

            // Both flags are raised during the edit so the watcher does not handle the shrink as a
            // backspace or a chip addition.
            isTextDeletedFromTouch = true;
            isTextAdditionInProgress = true;

            boolean isString = true;
            SpannableStringBuilder builder = new SpannableStringBuilder(getText());
            int spanEndVal = spanEnd + 1;
            try {
                builder.subSequence(Math.min(spanStart, spanEndVal),
                        Math.max(spanStart, spanEndVal)).toString();
            } catch (Exception ex) {
                isString = false;
            }
            builder.replace(
                    Math.min(spanStart, isString ? spanEndVal : spanEnd),
                    Math.max(spanStart, isString ? spanEndVal : spanEnd),
                    "");

            removeTextChangedListener(textWatcher);
            setSpannableText(builder);
            addTextChangedListener(textWatcher);
            // The remaining last chip's start is derived from the trimmed text; for "Ann Bob " it
            // is 7 - 3 = 4, the start of "Bob".
            UserClickableSpan[] spans = builder.getSpans(0, builder.length(), UserClickableSpan.class);

            if (spans.length > 0) {
                String lastChip = "";
                MModel model = spans[spans.length - 1].model;
                if (model.objectType == 0) {
                    lastChip = ((EngageUser) model).name;
                } else if (model.objectType == 1) {
                    lastChip = ((Project) model).name;
                }
                chipStartIndex = (builder.toString().trim().length() - lastChip.length());
            } else {
                // When no chip is left the count callback fires here, since no removal below may
                // report it.
                if(countChangeCallback != null)
                    countChangeCallback.userCountChange();
            }

            // Users are removed by email and projects by id, which is why id holds the email for
            // type 0.
            deleteFromHashMap(name, type, id);

            isTextDeletedFromTouch = false;
            isTextAdditionInProgress = false;
        }
    }

    /**
     * Location version of deleteString: same range rule, then removal by id through the location
     * branch of deleteFromHashMap.
     */
    public void deleteString(LocationClickableSpan locationClickableSpan) {

        if(locationClickableSpan != null) {
            String name = locationClickableSpan.location.getName();
            String id = locationClickableSpan.location.getId();
            int spanStart = getSpannable().getSpanStart(locationClickableSpan);
            int spanEnd = getSpannable().getSpanEnd(locationClickableSpan);

            isTextDeletedFromTouch = true;
            isTextAdditionInProgress = true;

            boolean isString = true;
            SpannableStringBuilder builder = new SpannableStringBuilder(getText());
            int spanEndVal = spanEnd + 1;
            try {
                builder.subSequence(Math.min(spanStart, spanEndVal),
                        Math.max(spanStart, spanEndVal)).toString();
            } catch (Exception ex) {
                isString = false;
            }
            builder.replace(
                    Math.min(spanStart, isString ? spanEndVal : spanEnd),
                    Math.max(spanStart, isString ? spanEndVal : spanEnd),
                    "");

            removeTextChangedListener(textWatcher);
            setSpannableText(builder);
            addTextChangedListener(textWatcher);
            LocationClickableSpan[] spans = builder.getSpans(0, builder.length(), LocationClickableSpan.class);

            if (spans.length > 0) {
                String lastChip = spans[spans.length - 1].location.getName();
                chipStartIndex = (builder.toString().trim().length() - lastChip.length());
            } else {
                if(countChangeCallback != null)
                    countChangeCallback.userCountChange();
            }

            deleteFromHashMap(name, -1, id);

            isTextDeletedFromTouch = false;
            isTextAdditionInProgress = false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        if (!isFocused())
            requestFocus();

        if (getText().toString().trim() != null || getText().toString().trim().length() != 0)
            gestureDetector.onTouchEvent(event);

        setCursorVisible(true);
        setFocusableInTouchMode(true);
        setSelection(getText().toString().trim().length());
        return true;
    }

    /**
     * Toggles a conversation-list pick. A user who is not a colleague or is already selected has
     * their chip deleted (nothing happens if no chip exists); otherwise a chip is added after
     * loose text is cut. Projects toggle by id against Cache.selectedProjects.
     */
    public void handleItemClick(int groupPostion, int childPostion){
        MModel selectedColleague = conversationAdapter.getChild(groupPostion, childPostion);
        if (selectedColleague != null) {
            switch (selectedColleague.objectType) {
                case 0:
                    removeTextChangedListener(textWatcher);

                    EngageUser colleague = (EngageUser) selectedColleague;
                    boolean isColleague = false;
                    if(colleague.emailId != null && (Utility.isValidEmail(colleague.emailId) || (colleague.id != null && colleague.id.length() != 0)))
                        isColleague = true;
                    if (!isColleague || Cache.selectedComposeUsers.get(colleague.emailId) != null) {
                        if (getText().toString().trim().length() - lastChipIndex > 0) {
                            Editable editable = getText().replace(lastChipIndex, getText().toString().length(), "");
                            Spannable span = new SpannableStringBuilder(editable);

                            setSpannableText(span);
                        }

                        deleteString(getModelChip(colleague));

                    } else {
                        if (getText().toString().trim().length() - lastChipIndex > 0) {
                            Editable editable = getText().replace(lastChipIndex, getText().toString().length(), "");
                            Spannable span = new SpannableStringBuilder(editable);

                            setSpannableText(span);
                        }
                        if(Cache.selectedComposeUsers.size() == 1){
                            addSelectedComposeUser(colleague);
                            addChip(colleague.name.trim()+" ", colleague);
                        }
                        else{
                            addChip(colleague.name.trim()+" ", colleague);
                            addSelectedComposeUser(colleague);
                        }

                        lastChipIndex = getText().toString().length();
                    }

                    if(conversationAdapter != null){
                        conversationAdapter.notifyDataSetChanged();

                        filterAdapters("");
                    }

                    Log.e("CustomTextView","handleItemUserClick lastChipIndex ::" + lastChipIndex);

                    addTextChangedListener(textWatcher);
                    break;
                case 1:
                    removeTextChangedListener(textWatcher);

                    Project project = (Project) selectedColleague;

                    if (Cache.selectedProjects.get(project.id) == null) {
                        if (getText().toString().trim().length() - lastChipIndex > 0) {
                            Editable editable = getText().replace(lastChipIndex, getText().toString().length(), "");
                            Spannable span = new SpannableStringBuilder(editable);

                            setSpannableText(span);
                        }
                        // For a first project the cache entry comes after addChip, whose rewrite
                        // clears the project map while no chip span exists; with exactly one
                        // project already selected, the entry is written first.
                        if(Cache.selectedProjects.size() == 1){
                            addSelectedComposeProject(project);
                            addChip(project.name.trim()+" ", project);
                        }
                        else{
                            addChip(project.name.trim()+" ", project);
                            addSelectedComposeProject(project);
                        }

                        lastChipIndex = getText().toString().length();

                    } else {
                        if (getText().toString().trim().length() - lastChipIndex > 0) {
                            Editable editable = getText().replace(lastChipIndex, getText().toString().length(), "");
                            Spannable span = new SpannableStringBuilder(editable);

                            setSpannableText(span);
                        }

                        deleteString(getModelChip(project));
                    }

                    if (conversationAdapter != null) {
                        conversationAdapter.notifyDataSetChanged();
                        filterAdapters("");
                    }

                    Log.e("CustomTextView","handleItemUserClick lastChipIndex ::" + lastChipIndex);

                    addTextChangedListener(textWatcher);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Toggles a pick from the colleague list: a valid, not-yet-selected email adds a chip, and
     * anything else deletes the user's chip if one exists.
     */
    public void handleItemUserClick(int groupPostion,int childPostion){

        MModel model = colleagueAdapter.getChild(groupPostion, childPostion);

        if (model != null && model.objectType == 0) {
            removeTextChangedListener(textWatcher);

            EngageUser colleague = (EngageUser) model;
            if (colleague.emailId != null && Utility.isValidEmail(colleague.emailId)
                    && Cache.selectedComposeUsers.get(colleague.emailId) == null) {
                if (getText().toString().trim().length() - lastChipIndex > 0) {
                    Editable editable = getText().replace(lastChipIndex, getText().toString().length(), "");
                    Spannable span = new SpannableStringBuilder(editable);

                    setSpannableText(span);

                }
                if(Cache.selectedComposeUsers.size() == 1){
                    addSelectedComposeUser(colleague);
                    addChip(colleague.name.trim()+" ", colleague);
                }
                else{
                    addChip(colleague.name.trim()+" ", colleague);
                    addSelectedComposeUser(colleague);
                }

                lastChipIndex = getText().toString().length();

            } else {
                if (getText().toString().trim().length() - lastChipIndex > 0) {
                    Editable editable = getText().replace(lastChipIndex, getText().toString().length(), "");
                    Spannable span = new SpannableStringBuilder(editable);

                    setSpannableText(span);

                }

                deleteString(getModelChip(colleague));
            }

            if(colleagueAdapter != null){
                colleagueAdapter.notifyDataSetChanged();

                filterAdapters("");
            }

            Log.e("CustomTextView","handleItemUserClick lastChipIndex ::" + lastChipIndex);


            addTextChangedListener(textWatcher);
        }
    }

    /**
     * Only user items from the coworker list are passed on; other object types are ignored.
     */
    public void handleSectionItemClick(int position, int contextType) {
        MModel item = coworkerAdapter.getItem(position);
        if (item != null && item.objectType == 0) {
            addUserFromSearchView((EngageUser) item, contextType);
        }
    }

    /**
     * Toggles a location pick. A null model or an already selected location takes the delete path,
     * which does nothing when no chip matches. Otherwise mContextDataType 0 replaces every
     * location with this one, and other values append it.
     */
    public void handleItemLocationClick(OfficeLocationModelLite locationModel, int mContextDataType) {
        removeTextChangedListener(textWatcher);

        if (locationModel == null || Cache.selectedLocation.get(locationModel.getId()) != null) {
            if (getText().toString().trim().length() - lastChipIndex > 0) {
                Editable editable = getText().replace(lastChipIndex, getText().toString().length(), "");
                Spannable span = new SpannableStringBuilder(editable);

                setSpannableText(span);
            }

            deleteString(getModelChip(locationModel));
        } else {
            if (getText().toString().trim().length() - lastChipIndex > 0) {
                Editable editable = getText().replace(lastChipIndex, getText().toString().length(), "");
                Spannable span = new SpannableStringBuilder(editable);

                setSpannableText(span);
            }
            if (mContextDataType == 0) {
                Cache.selectedLocation.clear();
                setText("");
                addChip(locationModel.getName().trim() + " ", locationModel);
                addSelectedComposeLocation(locationModel);
            } else {
                if (Cache.selectedLocation.size() == 1) {
                    addSelectedComposeLocation(locationModel);
                    addChip(locationModel.getName().trim() + " ", locationModel);
                } else {
                    addChip(locationModel.getName().trim() + " ", locationModel);
                    addSelectedComposeLocation(locationModel);
                }
            }

            lastChipIndex = getText().toString().length();
        }

        if (locationAdapter != null) {
            filterAdapters("");
            locationAdapter.notifyDataSetChanged();
        }

        Log.e("CustomTextView", "handleItemLocationClick lastChipIndex ::" + lastChipIndex);

        addTextChangedListener(textWatcher);

    }

    /**
     * Toggles a project pick the same way as locations: mContextType 0 replaces the whole project
     * selection, and other values append; the project adapter is refreshed through notifyData.
     */
    public void handleItemProjectClick(Project project, int mContextType) {
        removeTextChangedListener(textWatcher);

        if (project == null || Cache.selectedProjects.get(project.id) != null) {
            if (getText().toString().trim().length() - lastChipIndex > 0) {
                Editable editable = getText().replace(lastChipIndex, getText().toString().length(), "");
                Spannable span = new SpannableStringBuilder(editable);

                setSpannableText(span);
            }

            deleteString(getModelChip(project));

        } else {
            if (getText().toString().trim().length() - lastChipIndex > 0) {
                Editable editable = getText().replace(lastChipIndex, getText().toString().length(), "");
                Spannable span = new SpannableStringBuilder(editable);

                setSpannableText(span);
            }
            if (mContextType == 0) {
                Cache.selectedProjects.clear();
                setText("");
                addChip(project.name.trim() + " ", project);
                addSelectedComposeProject(project);
            } else {
                if (Cache.selectedProjects.size() == 1) {
                    addSelectedComposeProject(project);
                    addChip(project.name.trim() + " ", project);
                } else {
                    addChip(project.name.trim() + " ", project);
                    addSelectedComposeProject(project);
                }
            }

            lastChipIndex = getText().toString().length();
        }

        if (projectAdapter != null) {
            filterAdapters("");
            projectAdapter.notifyData();
        }

        Log.e("CustomTextView","handleItemUserClick lastChipIndex ::" + lastChipIndex);

        addTextChangedListener(textWatcher);
    }

    /**
     * Chooses between location chips and user/project chips, and changes how filtering, deletion
     * and selection storage behave from then on.
     */
    public void setIsLocation(boolean isLocation){
        this.isLocation = isLocation;
    }

}
