/*
 * Manages an existing androidx Toolbar for a screen, keeping two views on it: a title TextView and
 * a horizontal LinearLayout of action views. The constructor reuses both views by id if the
 * toolbar already has them, and creates them if not. Action views are tagged, and adding a view
 * with a tag that is already present replaces the old one, so each tag maps to at most one child.
 * Fields keep references to a few special children (the last text button, the loader and the
 * bell), and removeAllActionViews clears these. Search mode hides the title and actions and shows
 * an EditText with a cancel glyph; cancelSearchView restores them.
 */
package com.ms.engage.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListPopupWindow;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.R;
import com.ms.engage.callback.OnHeaderItemClickListener;
import com.ms.engage.callback.SearchBarListener;

/**
 * Helper around the screen's androidx Toolbar: title, action buttons (tagged with the id they were added
 * with), the loader, the what's-new bell, a drop down title and a search field.
 */
public class MAToolBar {

    public final Toolbar toolbar;
    /**
     * May be null; getActionBar then returns null and the action-bar steps in the setters are
     * skipped.
     */
    private final AppCompatActivity activity;
    private final TextView titleView;
    private final LinearLayout actionLayout;
    private ProgressBar progressBar;
    /**
     * Created lazily by setDownIcon and added directly to the toolbar, not to actionLayout, so
     * removing action views leaves it in place.
     */
    private TextView downIcon;
    /**
     * The button most recently added by setTextButtonAction; setTextButtonActionWithoutDivider
     * styles it right after adding it.
     */
    private Button actionButton;
    /**
     * Created on the first setSearchBar call and reused by later calls, so its listeners are
     * attached only once.
     */
    private EditText searchView;
    /**
     * The listeners on searchView read this field rather than a captured value, so a later
     * setSearchBar call redirects the existing field's callbacks to the new listener.
     */
    private SearchBarListener searchBarListener;
    private View whatsNewView;

    public MAToolBar(AppCompatActivity activity, Toolbar toolbar) {
        this.activity = activity;
        this.toolbar = toolbar;
        Context context = toolbar.getContext();
        if (toolbar.getBackground() == null) // the white title and icons stand on the theme colour
            toolbar.setBackgroundResource(R.color.theme_color);
        // A layout that already puts a view with this id inside the toolbar keeps it; otherwise a
        // white, 18sp, single-line title that ellipsizes at the end is created at the start of the
        // toolbar.
        TextView title = toolbar.findViewById(R.id.activity_title);
        if (title == null) {
            title = new TextView(context);
            title.setId(R.id.activity_title);
            title.setSingleLine(true);
            title.setEllipsize(TextUtils.TruncateAt.END);
            title.setTextSize(18);
            title.setTextColor(Color.WHITE);
            toolbar.addView(title, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
        }
        titleView = title;
        // Uses the same find-or-create step for the action strip; MATCH_PARENT height lets the
        // buttons fill the toolbar height, and END gravity keeps them on the right.
        LinearLayout actions = toolbar.findViewById(R.id.action_btn_layout);
        if (actions == null) {
            actions = new LinearLayout(context);
            actions.setId(R.id.action_btn_layout);
            actions.setOrientation(LinearLayout.HORIZONTAL);
            actions.setGravity(Gravity.CENTER_VERTICAL);
            toolbar.addView(actions, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT, Gravity.END | Gravity.CENTER_VERTICAL));
        }
        actionLayout = actions;
        // Runs only when the activity has no support action bar yet, so a bar that is already
        // installed is never replaced.
        if (activity != null && activity.getSupportActionBar() == null) {
            try {
                activity.setSupportActionBar(toolbar);
            } catch (IllegalStateException e) {
                // the window already has its own action bar
            }
        }
        // The built-in title is switched off so that the name appears only once, in titleView.
        ActionBar bar = getActionBar();
        if (bar != null)
            bar.setDisplayShowTitleEnabled(false);
    }

    public ActionBar getActionBar() {
        return activity != null ? activity.getSupportActionBar() : null;
    }

    public void setActivityName(String name, AppCompatActivity activity) {
        setActivityName(name, activity, true);
    }

    /**
     * With showHomeAsUp and a non-null activity, the navigation click goes to onBackPressed; with
     * showHomeAsUp false, the navigation icon is removed entirely.
     */
    public void setActivityName(String name, AppCompatActivity activity, boolean showHomeAsUp) {
        titleView.setText(name);
        titleView.setVisibility(View.VISIBLE);
        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setDisplayShowTitleEnabled(false);
            bar.setDisplayHomeAsUpEnabled(showHomeAsUp);
        }
        if (showHomeAsUp && activity != null)
            toolbar.setNavigationOnClickListener(v -> activity.onBackPressed());
        else
            toolbar.setNavigationIcon(null);
    }

    /** As above; with closeIcon the up button shows a close (X) icon instead of the back arrow. */
    public void setActivityName(String name, AppCompatActivity activity, boolean showHomeAsUp, boolean closeIcon) {
        setActivityName(name, activity, showHomeAsUp);
        // Runs after the base call, so the back listener is already set and only the icon changes.
        if (showHomeAsUp && closeIcon)
            toolbar.setNavigationIcon(android.R.drawable.ic_menu_close_clear_cancel);
    }

    /**
     * Unlike setActivityName, this leaves titleView's visibility and the navigation click listener
     * as they are.
     */
    public void setActivityNameWithoutArrowAppIcon(String name) {
        titleView.setText(name);
        ActionBar bar = getActionBar();
        if (bar != null) {
            bar.setDisplayHomeAsUpEnabled(false);
            bar.setDisplayShowHomeEnabled(false);
        }
        toolbar.setNavigationIcon(null);
    }

    public void setActivityNameWithImages(String name, AppCompatActivity activity, int upIconId, int logoId, int backgroundId) {
        setActivityName(name, activity, true);
        // Each id is applied only when it is above 0, so passing 0 keeps the current icon, logo or
        // background (the background from the constructor is the theme colour).
        if (upIconId > 0)
            toolbar.setNavigationIcon(upIconId);
        if (logoId > 0)
            toolbar.setLogo(logoId);
        if (backgroundId > 0)
            toolbar.setBackgroundResource(backgroundId);
    }

    public void setActivityTitleToCentre(boolean centre) {
        // The cast holds because titleView is a direct child of the toolbar and was added with
        // Toolbar.LayoutParams.
        Toolbar.LayoutParams params = (Toolbar.LayoutParams) titleView.getLayoutParams();
        params.gravity = (centre ? Gravity.CENTER_HORIZONTAL : Gravity.START) | Gravity.CENTER_VERTICAL;
        titleView.setLayoutParams(params);
    }

    public void setTitleToCentre() {
        setActivityTitleToCentre(true);
    }

    public View getTitleView() {
        return titleView;
    }

    public void setTitleTextColor(int colorResId) {
        // colorResId is a colour resource, resolved as a state list so that pressed or disabled
        // colours defined in it also apply.
        titleView.setTextColor(ContextCompat.getColorStateList(toolbar.getContext(), colorResId));
    }

    public void setBackgroundDrawable(int drawableId) {
        toolbar.setBackgroundResource(drawableId);
    }

    /** Redraws the toolbar's menu items after the screen's state changed. */
    public void refresh() {
        activity.invalidateOptionsMenu();
    }

    public void show() {
        toolbar.setVisibility(View.VISIBLE);
    }

    public void hide() {
        toolbar.setVisibility(View.GONE);
    }

    public ViewGroup getActionBtnLayout() {
        return actionLayout;
    }

    /**
     * Every action view goes through here: it assigns an id, tag and listener, replaces any child
     * with the same tag, adds horizontal padding, and inserts the view at the front or the end.
     */
    private View addAction(View view, Object tag, View.OnClickListener listener, boolean first) {
        if (view.getId() == View.NO_ID) // text buttons are action_btn; the screens' onClick tell the others by this id, then by tag
            view.setId(R.id.image_action_btn);
        view.setTag(tag);
        view.setOnClickListener(listener);
        // The new view is not yet in the layout, so this lookup finds only an earlier view with
        // the same tag; for example, adding tag 5 twice leaves one child for tag 5.
        View old = findTagged(tag);
        if (old != null)
            actionLayout.removeView(old);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // 8dp of side padding; at density 2.0 this is 16px on each side.
        int pad = (int) (8 * toolbar.getResources().getDisplayMetrics().density);
        view.setPadding(pad, 0, pad, 0);
        // first puts the view at index 0, the left end of the strip; the bell uses this so that it
        // comes before the other actions.
        if (first)
            actionLayout.addView(view, 0, params);
        else
            actionLayout.addView(view, params);
        // Makes the strip visible again even if search mode had hidden it.
        actionLayout.setVisibility(View.VISIBLE);
        return view;
    }

    /**
     * Scans the children in order and returns the first one whose tag equals the given tag. A null
     * tag never matches. The int tags used by the public methods are boxed to Integer, so equals
     * compares their values.
     */
    private View findTagged(Object tag) {
        for (int i = 0; i < actionLayout.getChildCount(); i++) {
            View child = actionLayout.getChildAt(i);
            if (tag != null && tag.equals(child.getTag()))
                return child;
        }
        return null;
    }

    public void setTextAwesomeButtonAction(int tag, int iconStringId, View.OnClickListener listener) {
        // TextAwesome draws the glyph from the string resource. The glyph takes the title's
        // current colour, and the resource's entry name becomes its accessibility description.
        TextAwesome icon = new TextAwesome(toolbar.getContext());
        icon.setText(iconStringId);
        icon.setTextSize(20);
        icon.setGravity(Gravity.CENTER);
        icon.setTextColor(titleView.getCurrentTextColor());
        icon.setContentDescription(toolbar.getResources().getResourceEntryName(iconStringId));
        addAction(icon, tag, listener, false);
        PressEffectHelper.attach(icon);
    }

    public void setSimpleDraweeButtonAction(int tag, String imageUrl, View.OnClickListener listener) {
        SimpleDraweeView image = new SimpleDraweeView(toolbar.getContext());
        if (imageUrl != null)
            image.setImageURI(imageUrl);
        int size = (int) (32 * toolbar.getResources().getDisplayMetrics().density);
        // The width is set after addAction because layout params exist only once addView has
        // assigned them; the height stays MATCH_PARENT. For example, 32dp at density 3.0 gives
        // 96px.
        addAction(image, tag, listener, false);
        image.getLayoutParams().width = size;
    }

    public void setTextButtonAction(int tag, String text, View.OnClickListener listener) {
        Button button = new Button(toolbar.getContext());
        button.setText(text);
        button.setAllCaps(false);
        button.setBackgroundColor(Color.TRANSPARENT);
        button.setTextColor(titleView.getCurrentTextColor());
        // This id overrides the default image_action_btn that addAction would otherwise assign.
        button.setId(R.id.action_btn);
        addAction(button, tag, listener, false);
        actionButton = button;
    }

    public void setTextButtonActionWithoutDivider(int tag, String text, View.OnClickListener listener, int iconId, int backgroundId) {
        setTextButtonAction(tag, text, listener);
        // The icon is drawn at the start of the text; an id of 0 or below adds no icon and no
        // background.
        if (iconId > 0)
            actionButton.setCompoundDrawablesWithIntrinsicBounds(iconId, 0, 0, 0);
        if (backgroundId > 0)
            actionButton.setBackgroundResource(backgroundId);
    }

    public void setLastActionTextBtn(int tag, String text, View.OnClickListener listener) {
        setTextButtonAction(tag, text, listener);
    }

    public Button getActionButton() {
        return actionButton;
    }

    /**
     * Returns null when no child has the tag or the tagged child is not a TextView; text buttons
     * and TextAwesome glyphs both count as TextViews.
     */
    public TextView getActionBtnTextByTag(int tag) {
        View view = findTagged(tag);
        return view instanceof TextView ? (TextView) view : null;
    }

    public View getViewByTag(int tag) {
        return findTagged(tag);
    }

    public ImageView getActionBtnByTag(int tag) {
        View view = findTagged(tag);
        return view instanceof ImageView ? (ImageView) view : null;
    }

    /**
     * The references are cleared along with the views, so the next showProgressLoaderInUI builds a
     * new loader instead of showing a detached one.
     */
    public void removeAllActionViews() {
        actionLayout.removeAllViews();
        actionButton = null;
        whatsNewView = null;
        progressBar = null;
    }

    public void removeAllActionTextViews() {
        // Iterates backwards because each removal shifts the later children left. Every TextView
        // child is removed, including Buttons, glyph icons and the bell; image views and the
        // progress bar stay.
        for (int i = actionLayout.getChildCount() - 1; i >= 0; i--) {
            if (actionLayout.getChildAt(i) instanceof TextView)
                actionLayout.removeViewAt(i);
        }
        actionButton = null;
    }

    public void showProgressLoaderInUI() {
        // The loader is built once, 24dp square, at index 0 of the strip; later calls only show it
        // again. Its position relative to the bell depends on which of the two was added last.
        if (progressBar == null) {
            progressBar = new ProgressBar(toolbar.getContext());
            progressBar.setIndeterminate(true);
            int size = (int) (24 * toolbar.getResources().getDisplayMetrics().density);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(size, size);
            params.gravity = Gravity.CENTER_VERTICAL;
            actionLayout.addView(progressBar, 0, params);
        }
        progressBar.setVisibility(View.VISIBLE);
    }

    public boolean isShowingProgressLoaderInUI() {
        return progressBar != null && progressBar.getVisibility() == View.VISIBLE;
    }

    public void hideProgressLoaderInUI() {
        if (progressBar != null)
            progressBar.setVisibility(View.GONE);
    }

    /** The bell that opens what's new; its count shows the unread notifications and chats. */
    public void setWhatsNewIcon(View.OnClickListener listener, int unreadNotificationCount, int unreadChatCount) {
        TextView bell = new TextAwesome(toolbar.getContext());
        bell.setText(R.string.far_fa_bell);
        bell.setTextSize(20);
        bell.setGravity(Gravity.CENTER);
        bell.setTextColor(titleView.getCurrentTextColor());
        // For example, 3 notifications and 2 chats append " 5" after the bell glyph; a total of 0
        // shows the glyph alone.
        int count = unreadNotificationCount + unreadChatCount;
        if (count > 0)
            bell.append(" " + count);
        bell.setId(R.id.whats_new_action);
        // Because the tag is the view's own id, each call replaces the previous bell instead of
        // adding a second one.
        whatsNewView = addAction(bell, R.id.whats_new_action, listener, true);
    }

    public void hideWhatsNewIcon() {
        // Only hides the bell; the next setWhatsNewIcon call adds a new, visible bell.
        if (whatsNewView != null)
            whatsNewView.setVisibility(View.GONE);
    }

    public void setDownIcon() {
        if (downIcon == null) {
            downIcon = new TextAwesome(toolbar.getContext());
            downIcon.setTextColor(titleView.getCurrentTextColor());
            toolbar.addView(downIcon, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.START | Gravity.CENTER_VERTICAL));
        }
        // The text is reset on every call, so calling this after setDownSelectedIcon turns the
        // arrow back down.
        downIcon.setText(R.string.far_fa_angle_down);
        downIcon.setVisibility(View.VISIBLE);
    }

    /** The down icon turned up, while the title's drop-down is open. */
    public void setDownSelectedIcon() {
        setDownIcon();
        // setDownIcon makes sure the view exists and is visible; this line then swaps in the up
        // arrow.
        downIcon.setText(R.string.far_fa_angle_up);
    }

    public void hideDownIcon() {
        if (downIcon != null)
            downIcon.setVisibility(View.GONE);
    }

    public void setDropDownButtonAction(String[] titles, String selected, OnHeaderItemClickListener listener) {
        titleView.setText(selected);
        setDownIcon();
        // The title and the arrow share one listener; titles and selected are captured here, when
        // the drop-down is set up.
        View.OnClickListener click = v -> onFilterTitleClick(this, titles, selected, listener, v);
        titleView.setOnClickListener(click);
        downIcon.setOnClickListener(click);
    }

    public void setDropDownButtonAction(String[] titles, String selected, OnHeaderItemClickListener listener, int which) {
        setDropDownButtonAction(titles, selected, listener);
    }

    /** Opens the list of filter titles under the title; a pick sets the title and tells the listener. */
    public static void onFilterTitleClick(MAToolBar toolBar, String[] titles, String selected, OnHeaderItemClickListener listener, View anchor) {
        // Builds a new popup on every click. It is modal, so a touch outside only dismisses it. A
        // pick writes titles[position] into the title and passes that index to
        // handleListFilterActions; the arrow icon is not changed.
        Context context = anchor.getContext();
        ListPopupWindow popup = new ListPopupWindow(context);
        popup.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_1, titles));
        popup.setAnchorView(anchor);
        popup.setModal(true);
        popup.setOnItemClickListener((parent, view, position, id) -> {
            toolBar.titleView.setText(titles[position]);
            popup.dismiss();
            if (listener != null)
                listener.handleListFilterActions(position);
        });
        popup.show();
    }

    public void toggleSpinnerDecorator(boolean show) {
        if (show)
            setDownIcon();
        else
            hideDownIcon();
    }

    public void setSearchBar(SearchBarListener listener) {
        searchBarListener = listener;
        if (searchView == null) {
            searchView = new EditText(toolbar.getContext());
            searchView.setId(R.id.search_edit_text);
            searchView.setSingleLine(true);
            searchView.setImeOptions(EditorInfo.IME_ACTION_SEARCH);
            searchView.setTextColor(titleView.getCurrentTextColor());
            toolbar.addView(searchView, new Toolbar.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER_VERTICAL));
            searchView.setOnEditorActionListener((v, actionId, event) -> {
                // The keyboard's search key sends the trimmed query to searchOnServer and consumes
                // the action; any other action falls through to the default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH && searchBarListener != null) {
                    searchBarListener.searchOnServer(searchQuery());
                    return true;
                }
                return false;
            });
            searchView.addTextChangedListener(new android.text.TextWatcher() {
                public void beforeTextChanged(CharSequence s, int start, int count, int after) { }
                public void onTextChanged(CharSequence s, int start, int before, int count) { }
                // Runs on every text change with the raw, untrimmed text, including the
                // setText("") calls below and in cancelSearch, so the listener receives an empty
                // query when search opens and when it is cancelled.
                public void afterTextChanged(android.text.Editable s) {
                    if (searchBarListener != null)
                        searchBarListener.filterQuery(s.toString());
                }
            });
        }
        // Unlike the stored field, listener is used here without a null check.
        searchView.setHint(listener.getHintText());
        searchView.setText("");
        searchView.setVisibility(View.VISIBLE);
        // The title and actions are hidden while searching; cancelSearchView shows them again.
        titleView.setVisibility(View.GONE);
        actionLayout.setVisibility(View.GONE);
        TextAwesome cancel = new TextAwesome(toolbar.getContext());
        cancel.setText(R.string.far_fa_times);
        cancel.setTextColor(titleView.getCurrentTextColor());
        cancel.setId(R.id.search_cancel_btn);
        // A new cancel glyph is made on each call, and any earlier one is removed by id first, so
        // the toolbar holds only one.
        View old = toolbar.findViewById(R.id.search_cancel_btn);
        if (old != null)
            toolbar.removeView(old);
        toolbar.addView(cancel, new Toolbar.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.END | Gravity.CENTER_VERTICAL));
        final EditText field = searchView;
        cancel.setOnClickListener(v -> cancelSearch(this, field, listener, v));
        searchView.requestFocus();
        listener.isSearchUIEnable(true);
    }

    /**
     * Clearing the text first makes filterQuery run with an empty query before the toolbar is
     * restored.
     */
    public static void cancelSearch(MAToolBar toolBar, EditText searchView, SearchBarListener listener, View v) {
        searchView.setText("");
        toolBar.cancelSearchView();
    }

    public boolean isSearchViewVisible() {
        return searchView != null && searchView.getVisibility() == View.VISIBLE;
    }

    /**
     * Hides the field but keeps its text, removes the cancel glyph, shows the title and actions
     * again, and tells the stored listener that the search UI is off.
     */
    public void cancelSearchView() {
        if (searchView != null)
            searchView.setVisibility(View.GONE);
        View cancel = toolbar.findViewById(R.id.search_cancel_btn);
        if (cancel != null)
            toolbar.removeView(cancel);
        titleView.setVisibility(View.VISIBLE);
        actionLayout.setVisibility(View.VISIBLE);
        if (searchBarListener != null)
            searchBarListener.isSearchUIEnable(false);
    }

    public String searchQuery() {
        // The query is trimmed for searchOnServer; it is an empty string when no search field has
        // been created yet.
        return searchView != null ? searchView.getText().toString().trim() : "";
    }
}
