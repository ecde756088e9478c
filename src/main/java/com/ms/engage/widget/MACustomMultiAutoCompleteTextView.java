package com.ms.engage.widget;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.widget.ArrayAdapter;
import android.widget.ListPopupWindow;

import com.ms.engage.Cache.EngageUser;
import ms.imfusion.model.MModel;

import java.util.ArrayList;

/**
 * The recipients field of the engage compose and invite screens: the chip field of the chat screens,
 * with a drop-down of matching colleagues (from the given adapter) under the word being typed; picking
 * one turns the word into that colleague's chip.
 */
public class MACustomMultiAutoCompleteTextView extends OCCustomMultiAutoCompleteTextView {

    /** Set by the add-member screen: the field adds members to an existing conversation. */
    public boolean fromAddMember = false;
    private ArrayAdapter adapter;
    private ListPopupWindow popup;

    public MACustomMultiAutoCompleteTextView(Context context) {
        super(context);
    }

    public MACustomMultiAutoCompleteTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MACustomMultiAutoCompleteTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** The colleagues offered while typing; items are the adapter's rows. */
    public void setAdapter(ArrayAdapter adapter, ArrayList items) {
        this.adapter = adapter;
        if (popup == null) {
            popup = new ListPopupWindow(getContext());
            popup.setAnchorView(this);
            popup.setOnItemClickListener((parent, view, position, id) -> {
                Object item = parent.getItemAtPosition(position);
                popup.dismiss();
                if (item instanceof MModel)
                    pick((MModel) item);
            });
            addTextChangedListener(new TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {
                }

                public void afterTextChanged(Editable s) {
                    showSuggestions();
                }
            });
        }
        popup.setAdapter(adapter);
    }

    /** The word after the last chip or space. */
    private String currentToken() {
        String text = getText() != null ? getText().toString() : "";
        int start = text.lastIndexOf(' ') + 1;
        return text.substring(Math.min(start, text.length()));
    }

    private void showSuggestions() {
        if (adapter == null || popup == null)
            return;
        String token = currentToken();
        if (token.isEmpty()) {
            popup.dismiss();
            return;
        }
        adapter.getFilter().filter(token, count -> {
            if (count > 0 && isAttachedToWindow() && hasFocus())
                popup.show();
            else
                popup.dismiss();
        });
    }

    private void pick(MModel model) {
        Editable text = getText();
        String token = currentToken();
        if (text != null && !token.isEmpty())
            text.delete(text.length() - token.length(), text.length());
        String name = model instanceof EngageUser ? ((EngageUser) model).name : model.toString();
        addChip(name + " ", model);
    }

    /** The colleagues chosen so far (typed addresses of known colleagues included). */
    public ArrayList getSelectedUsers() {
        return getSelectedUsersForMA();
    }

    public void showUnauthorizeToInviteDialog(int start, int end) {
        showUnauthorizeToInviteDialog(start, end, getText() != null ? getText().toString() : "");
    }
}
