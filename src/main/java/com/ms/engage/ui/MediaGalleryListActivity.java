/*
 * Shows the media gallery either for the whole organisation (projectId null) or for one team, with
 * filtering, sorting, server search and a share-link generator. onCreate reads the launch extras
 * and builds the header bar. It then loads the current filter into defaultValues and the sort
 * order into sortBy, and shows the list fragment. Filter and sort changes persist to
 * SharedPreferences for the organisation gallery or to Cache fields for a team, then call
 * requestRefresh, which posts a message to mHandler. Server responses arrive in cacheModified, are
 * re-posted to the handler, and handleUI routes them to the visible list fragment or the search
 * fragment.
 */
package com.ms.engage.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckedTextView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.AppCompatSpinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.core.content.res.ResourcesCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Engage;
import com.ms.engage.R;
import com.ms.engage.callback.IGotIMPushCallback;
import com.ms.engage.callback.IPushNotifier;
import com.ms.engage.callback.IUpdateFeedCountListener;
import com.ms.engage.callback.SearchBarListener;
import com.ms.engage.communication.PushService;
import com.ms.engage.ui.mediagallery.search.MediaGallerySearchFragment;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.OnComposeActionTouch;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.RequestUtility;
import com.ms.engage.utils.SettingPreferencesUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.FontDrawable;
import com.ms.engage.widget.MAToast;
import com.ms.engage.widget.MAToolBar;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.lang.ref.WeakReference;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;

import ms.imfusion.comm.ICacheModifiedListener;
import ms.imfusion.comm.MResponse;
import ms.imfusion.comm.MTransaction;

import org.jetbrains.annotations.NotNull;

public class MediaGalleryListActivity extends ProjectBaseActivity implements IUpdateFeedCountListener, IPushNotifier, OnComposeActionTouch, SearchBarListener {
    /**
     * Set true by makeActivityPerfromed and cleared in onResume and onServiceStartCompleted; while
     * it is false, onPause recomputes isActivityPerformed from the parent screen.
     */
    public boolean isKeyPressed = false;
    /**
     * Current filter. On the newer server it is the query string built by applyFilterMap; on the
     * older one it is a string whose digits 0 to 3 select media types. An empty value means no
     * filter, and several methods call isEmpty or contains on it, so it must not be null when they
     * run.
     */
    protected String defaultValues;
    protected boolean isFromLink;
    public static final int DEFAULT_SORT_BY = 0;
    /**
     * Null means the organisation-wide gallery; a value means a team gallery, which changes where
     * filters and sort order are read from and stored.
     */
    public String projectId;
    public MAToolBar headerBar;
    public Project project;
    SharedPreferences preferences;
    FontDrawable checkMarkDrawable;
    /**
     * emptyFiltersJson holds the JSON of an empty map and is the default that loadSavedFilters
     * passes to getString when nothing is saved.
     */
    String filtersExtra, encodedFiltersExtra, emptyFiltersJson;
    /**
     * Refilled each time showMediaFilterDialog opens, with the indices whose digits appear in
     * defaultValues.
     */
    ArrayList selectedFilterIndices = new ArrayList<>();
    /**
     * Set once in onCreate from Utility.isServerVersion14_4. It chooses between the filter screen
     * and the checkbox dialog, between the two link formats, and between the two request filter
     * formats.
     */
    boolean isNewServer2 = false;
    /**
     * Weak reference to this activity, used as the Context and as the listener in every
     * registration and dialog below; it is assigned first thing in onCreate.
     */
    private WeakReference activityRef6;
    /**
     * 0 marks "recently updated" as checked in updateSortChecks; any other value marks "pinned".
     */
    protected int sortBy;
    /**
     * Filled by updateUniversalComposeOptions and shown by onTouch when the compose button is
     * released.
     */
    private ArrayList composeActions;
    /**
     * True only when onCreate ran with the push service up and a non-empty projectId extra; it
     * keeps the compose button visible.
     */
    private boolean isProjectNavigation;

    /**
     * The sortBy argument is the order before the click, so the new order 1 is persisted and
     * refreshed only when it differs. For example, a previous value of 0 stores 1 and requests a
     * refresh, while a previous value of 1 only closes the dialog. The dialog is dismissed in
     * every case.
     */
    public static void applySortOption(MediaGalleryListActivity activity, int sortBy, View anchorView, AlertDialog dialog, View v) {
        activity.sortBy = 1;
        if (sortBy != 1) {
            activity.updateSortChecks(anchorView);
            if (activity.projectId == null) {
                // commit writes the preference synchronously, so the value is on disk before the
                // refresh runs.
                activity.preferences.edit().putInt("media_gallery_sort_by", activity.sortBy).commit();
            } else {
                Cache.teamMediaSortBy = activity.sortBy;
            }
            activity.requestRefresh();
        }
        dialog.dismiss();
    }

    public static void copyMediaLink(MediaGalleryListActivity activity, View dialogView, DialogInterface dialog, int id) {

        String gallery_url = "https://" + Engage.domain + "." + Engage.url;
        gallery_url += "/mlink/mg/";

        // Newer-server links encode the team map for a team gallery or the organisation map
        // otherwise, both through encodeFilters.
        if (activity.isNewServer2)
        {
            if (activity.projectId != null)
            {
                gallery_url += activity.encodeFilters(Cache.teamSelectedFilterHashMap);
            }else
                {
                gallery_url += activity.encodeFilters(Cache.selectedFilterHashMap);
                }
        }
        else {
            // Older-server links build the literal by hand. For example, projectId 7 with
            // defaultValues "0,2" gives {"team_id"=>7,"media_types"=>"4,5"} before encoding.
            String hs_url = "{";
            boolean isProjectAdded = false;
            if (activity.projectId != null) {
                hs_url += "\"team_id\"=>" + activity.projectId;
                isProjectAdded = true;
            }
            // Uses the same digit-to-type mapping as getFilterValuesForRequest; digit 3 adds two
            // types at once, "2,8".
            if (!activity.defaultValues.isEmpty()) {
                if (isProjectAdded)
                    hs_url += ",";
                ArrayList<String> mediaArr = new ArrayList<>();
                if(activity.defaultValues.contains("0"))
                {
                    mediaArr.add("4");
                }
                if(activity.defaultValues.contains("1"))
                {
                    mediaArr.add("6");
                }
                if(activity.defaultValues.contains("2"))
                {
                    mediaArr.add("5");
                }
                if(activity.defaultValues.contains("3"))
                {
                    mediaArr.add("2,8");
                }
                hs_url += "\"media_types\"=>\"" + TextUtils.join(",",mediaArr) +"\"";
                isProjectAdded = true;
                hs_url += "}";
            } else {
                if (isProjectAdded)
                    hs_url += "}";
            }
            // Encoded only when a team id or media types were added; otherwise the segment is
            // empty and the URL goes straight from /mlink/mg/ to the query string.
            if (isProjectAdded) {
                byte[] data = hs_url.getBytes();
                // Flag 2 is Base64.NO_WRAP: the standard alphabet without line breaks, unlike the
                // URL_SAFE encoding used by encodeFilters.
                hs_url = Base64.encodeToString(data, 2);

            } else {
                hs_url = "";
            }
            gallery_url += hs_url;
        }

        // Appends auto_scroll and auto_rotate as true or false from the two switches, and view as
        // the lower-cased text of the item selected in the spinner.
        gallery_url += "?auto_scroll=" + ((((SwitchCompat) dialogView.findViewById(R.id.auto_scroll_switch)).isChecked())) + "&auto_rotate=" + ((((SwitchCompat) dialogView.findViewById(R.id.auto_rotate_switch)).isChecked())) + "&view=" + (((AppCompatSpinner) dialogView.findViewById(R.id.link_share_view_spinner)).getItemAtPosition((((AppCompatSpinner) dialogView.findViewById(R.id.link_share_view_spinner))).getSelectedItemPosition())).toString().toLowerCase();

        // The toast is built only when Utility.copytext reports success; the dialog closes either
        // way.
        if (Utility.copytext(gallery_url, (Context) activity.activityRef6.get()))
            MAToast.makeText((Context) activity.activityRef6.get(), activity.getString(R.string.copy_to_clipboard),
                    Toast.LENGTH_SHORT);
        dialog.dismiss();
    }

    /**
     * Opens the share dialog. Its negative button, labelled "get link", runs copyMediaLink against
     * this dialog's view, and its positive button, labelled "cancel", uses the shared dismiss
     * listener. The calling dialog is closed only after the new one is shown.
     */
    public static void showLinkGeneratorDialog(MediaGalleryListActivity activity, AlertDialog dialog, View v) {
        AlertDialog.Builder builder = new AlertDialog.Builder((Context) activity.activityRef6.get(), R.style.CustomAlertDialogStyleCapsOff);
        View dialogView = activity.getLayoutInflater().inflate(R.layout.media_link_generator_dialog, null);
        builder.setView(dialogView);
        builder.setTitle(R.string.str_share);
        builder.setIcon(0);
        builder.setCancelable(true);
        builder.setNegativeButton(activity.getResources().getString(R.string.str_get_link), (d, id) -> copyMediaLink(activity, dialogView, d, id));
        builder.setPositiveButton(activity.getResources().getString(R.string.cancel_txt), DialogDismissClickListener2.mediaGalleryListener);
        AlertDialog linkDialog = builder.create();
        linkDialog.show();
        dialog.dismiss();
    }

    /**
     * A new fragment instance replaces whatever is in the container, so the list is rebuilt from
     * scratch. commitAllowingStateLoss lets this run even after the activity state has been saved.
     */
    private void showListFragment() {
        MediaGalleryListFragment mediaListFrag = new MediaGalleryListFragment();
        getSupportFragmentManager().beginTransaction().replace(R.id.container,
                mediaListFrag, MediaGalleryListFragment.TAG).commitAllowingStateLoss();
    }

    /**
     * Turns a filter map into the request query string kept in defaultValues. For example,
     * {"categories":["a","b"], "Region":["x","y"]} gives
     * categories=a,b&dimensions[Region][]=x&dimensions[Region][]=y. The order of parameters
     * follows the map's iteration order.
     */
    private void applyFilterMap(HashMap map) {
        String header = "";
        String dimensions = "";

        Iterator mapIterator = map.keySet().iterator();
        while (mapIterator.hasNext()) {
            String key = (String) mapIterator.next();

            ArrayList values = (ArrayList) map.get(key);

            // The three named keys match case-insensitively and become comma-joined parameters;
            // any other key is treated as a dimension, with one repeated parameter per value.
            if (key.equalsIgnoreCase("categories")) {
                header += "categories=" + TextUtils.join(",", (ArrayList) map.get(key)) + "" + "&";
            } else if (key.equalsIgnoreCase("hashtags")) {
                header += "hashtags=" + TextUtils.join(",", (ArrayList) map.get(key)) + "" + "&";
            } else if (key.equalsIgnoreCase("media_types")) {
                header += "media_types=" + TextUtils.join(",", (ArrayList) map.get(key)) + "" + "&";
            } else {
                ArrayList filterArray = (ArrayList) map.get(key);
                int length = filterArray.size();
                int i = 0;
                while (i < length) {
                    String value = (String) filterArray.get(i);
                    dimensions += "dimensions[" + key + "][]=" + value.toString() + "&";
                    i++;
                }
            }
        }


        // All dimension parameters go after the named ones, with the trailing & removed.
        if (!dimensions.equalsIgnoreCase("")) {
            if (dimensions.endsWith("&")) {
                dimensions = dimensions.substring(0, dimensions.length() - 1);
            }
            header += dimensions;
        }
        // Strips the & left by the last named parameter when there are no dimensions; an empty map
        // yields "".
        defaultValues = header;
        if (defaultValues.endsWith("&")) {
            defaultValues = defaultValues.substring(0, defaultValues.length() - 1);
        }
    }

    /**
     * Restores the organisation filter map from the JSON stored under "MediaFilter". The cache map
     * is replaced only when the parsed map is non-empty, so a missing or empty saved value leaves
     * the current cache as it was.
     */
    private void loadSavedFilters() {
        String savedFiltersJson = preferences.getString("MediaFilter", emptyFiltersJson);
        Type t = new TypeToken<HashMap<String, ArrayList<String>>>() {


        }.getType();
        // The null check covers Gson returning null, which it does for empty input.
        HashMap filteredValues = new Gson().fromJson(savedFiltersJson, t);
        if (filteredValues != null && filteredValues.size() > 0) {
            Cache.selectedFilterHashMap.clear();
            Cache.selectedFilterHashMap.putAll(filteredValues);
        }
    }

    /**
     * Encodes the filter map for a share link. For example, projectId 7 with
     * {"categories":["a"],"Region":["x","y"]} gives
     * {"team_id"=>7,"categories"=>"a","dimensions"=>{"Region"=>["x","y"]}}, which is then
     * Base64-encoded. It returns "" when there is no project and the map is null or empty.
     */
    private String encodeFilters(HashMap map) {
        String hs_url = "{";
        boolean isProjectAdded = false;
        if (projectId != null) {
            hs_url += "\"team_id\"=>" + projectId;
            isProjectAdded = true;
        }
        // Reloads the saved organisation filters before the map is read. When the map passed in is
        // Cache.selectedFilterHashMap and a non-empty selection is saved, the saved selection is
        // what gets encoded.
        loadSavedFilters();
        if (map != null && map.size()>0) {
            if (isProjectAdded)
                hs_url += ",";

            String dimensions = "";

            Iterator mapIterator = map.keySet().iterator();
            while (mapIterator.hasNext()) {
                String key = (String) mapIterator.next();

                ArrayList values = (ArrayList) map.get(key);

                if (key.equalsIgnoreCase("categories")) {
                    hs_url += "\"categories\"=>" + "\"" + TextUtils.join(",", (ArrayList) map.get(key)) + "" + "\",";
                } else if (key.equalsIgnoreCase("hashtags")) {
                    hs_url += "\"hashtags\"=>" + "\"" + TextUtils.join(",", (ArrayList) map.get(key)) + "" + "\",";
                } else if (key.equalsIgnoreCase("media_types")) {
                    hs_url += "\"media_types\"=>" + "\"" + TextUtils.join(",", (ArrayList) map.get(key)) + "" + "\",";
                } else {
                    // Each dimension value is quoted individually; for example ["x","y"] becomes
                    // ["x","y"] inside the literal.
                    dimensions += "\"" + key + "\"=>[\"" + TextUtils.join("\",\"", (ArrayList) map.get(key)) + "\"],";
                }
            }

            if (!dimensions.equalsIgnoreCase("")) {
                if (dimensions.endsWith(",")) {
                    dimensions = dimensions.substring(0, dimensions.length() - 1);
                }
                hs_url += "\"dimensions\"=>{" + dimensions + "}";
            }
            // Removes the comma left by the last named entry when no dimensions block was
            // appended.
            if (hs_url.endsWith(",")) {
                hs_url = hs_url.substring(0, hs_url.length() - 1);
            }

            hs_url += "}";

            isProjectAdded = true;

        } else {
            if (isProjectAdded)
                hs_url += "}";
        }
        if (isProjectAdded) {
            byte[] data = hs_url.getBytes();
            // URL_SAFE uses - and _ in place of + and /; the newline removal strips the line
            // breaks that this flag leaves in longer outputs.
            hs_url = Base64.encodeToString(data, Base64.URL_SAFE).replace("\n","");

        }
            else
            {
                hs_url="";
            }

        return hs_url;


    }

    /**
     * Checks exactly one of the two sort options according to sortBy; anchorView must contain both
     * option views, as the more-options dialog layout does.
     */
    private void updateSortChecks(View anchorView) {
        final CheckedTextView orderByRecentUpdated = anchorView.findViewById(R.id.order_by_recent_updated);
        final CheckedTextView orderByPinned = anchorView.findViewById(R.id.order_by_pinned);
        if (sortBy == 0) {
            orderByRecentUpdated.setChecked(true);
            orderByRecentUpdated.setCheckMarkDrawable(checkMarkDrawable);
            orderByPinned.setChecked(false);
        } else {
            orderByRecentUpdated.setChecked(false);
            orderByPinned.setChecked(true);
            orderByPinned.setCheckMarkDrawable(checkMarkDrawable);
        }
    }

    /**
     * Posts a message with what 2, arg1 -130 and arg2 3 to mHandler; the handler code that acts on
     * these values is not in this class.
     */
    void requestRefresh() {
        Message msg = mHandler.obtainMessage(2, -130, 3);
        mHandler.sendMessage(msg);
    }

    /**
     * When this screen is embedded in ProjectDetailsView for a team, the filter button lives in
     * the parent's header bar. The button uses the highlight colour while any filter is set, and
     * the normal icon colour otherwise.
     */
    void updateFilterButtonColor() {

        TextView filterButton = headerBar.getActionBtnTextByTag(R.drawable.feed_filter);

        if (getParent() != null && projectId != null && !projectId.isEmpty()) {
            filterButton = ((ProjectDetailsView) getParent()).headerBar.getActionBtnTextByTag(R.drawable.feed_filter);
        }

        if (filterButton != null) {
            if (!defaultValues.isEmpty())
                filterButton.setTextColor(ContextCompat.getColor((Context) this.activityRef6.get(), R.color.unreadCountColor));
            else
                filterButton.setTextColor(ContextCompat.getColor((Context) this.activityRef6.get(), R.color.header_bar_icon_txt_color));
        }
    }

    @Override
    @NotNull
    public MResponse cacheModified(MTransaction mTrans) {
        // The raw response map is read before the base class handles the transaction, so it can be
        // forwarded unchanged.
        HashMap response= mTrans.mResponse.response;
        MResponse mResponse = super.cacheModified(mTrans);
        int requestType = mTrans.requestType;
        // Only responses that the base class left unhandled are forwarded. Errors are posted with
        // arg1 4, the request type and the error text; successful results of the listed request
        // types are posted with arg1 3 and the response map; any other type is ignored.
        if (!mResponse.isHandled) {
            if (mResponse.isError) {
                String errorMessage = mResponse.errorString;
                Message msg = mHandler.obtainMessage(1, 4, requestType, errorMessage);
                mHandler.sendMessage(msg);
            } else {
                switch (requestType) {

                    case 368:
                    case 562:
                    case 563:
                    case 564:
                    case 565:
                    case 649:
                    {
                        Message msg = mHandler.obtainMessage(1, 3, requestType, response);
                        mHandler.sendMessage(msg);

                        break;
                    }

                    default:
                        break;
                }
            }
        }
        return mResponse;
    }

    /**
     * Hides the filter and more-options buttons, using the parent's header bar when the screen is
     * embedded for a team; showHeaderBarOptions reverses this.
     */
    public void clearHeaderBarOptions() {
        TextView filterButton = headerBar.getActionBtnTextByTag(R.drawable.feed_filter);
        if (getParent() != null && projectId != null && !projectId.isEmpty()) {
            filterButton = ((ProjectDetailsView) getParent()).headerBar.getActionBtnTextByTag(R.drawable.feed_filter);
        }
        if (filterButton != null)
            filterButton.setVisibility(View.GONE);

        TextView optionmenu = headerBar.getActionBtnTextByTag(R.drawable.more_action);
        if (getParent() != null && projectId != null && !projectId.isEmpty()) {
            optionmenu = ((ProjectDetailsView) getParent()).headerBar.getActionBtnTextByTag(R.drawable.more_action);
        }
        if (optionmenu != null)
            optionmenu.setVisibility(View.GONE);
    }

    @Override
    public void filterQuery(@NotNull String s) {
        Fragment frag = getSupportFragmentManager().findFragmentByTag("MediaGallerySearchFragment");
        if (frag != null) {
            ((MediaGallerySearchFragment) frag).doFilter(s);
        }
    }

    /**
     * Builds the filter part of the media request. On the newer server defaultValues is sent as it
     * stands. On the older one, for example, "1,3" becomes media_types=6,2,8, and an empty or null
     * value gives "".
     */
    @NonNull
    public String getFilterValuesForRequest() {
        String filter = "";

        if (isNewServer2) {
            filter = defaultValues;
        } else {
            if (defaultValues != null && !defaultValues.isEmpty()) {
                ArrayList<String> mediaArr = new ArrayList<>();
                if (defaultValues.contains("0")) {
                    mediaArr.add("4");
                }
                if (defaultValues.contains("1")) {
                    mediaArr.add("6");
                }
                if (defaultValues.contains("2")) {
                    mediaArr.add("5");
                }
                if (defaultValues.contains("3")) {
                    mediaArr.add("2,8");
                }
                filter = "media_types=" + TextUtils.join(",", mediaArr);
            }

        }
        return filter;
    }

    @Override
    @NotNull
    public String getHintText() {
        // The hint reads as the "search in" string followed by the configured gallery label.
        return this.getString(R.string.str_search_in) + " " + ConfigurationCache.mediaGalleryLabel;
    }

    /**
     * Only push types 1, 3 and 5 update the notification list. The cast assumes the map holds an
     * Integer under "pushType".
     */
    @Override
    public void gotPush(HashMap pushResponseInfo) {
        Log.d("MediaGalleryListActivity", "gotPush - begin -" + pushResponseInfo);
        if(pushResponseInfo != null && pushResponseInfo.size()>0)
        {
            if(pushResponseInfo.containsKey("pushType"))
            {
                int pushType =  (int)pushResponseInfo.get("pushType");
                if(pushType == 1|| pushType == 3 || pushType == 5)
                {
                    updateNotificationList(pushType);
                }
            }
        }
    }

    @Override
    public void handleUI(Message msg) {

        if (msg.arg1 == -133 && projectId == null) {
            if (headerBar != null) {
                headerBar.setWhatsNewIcon((View.OnClickListener) this.activityRef6.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
            }
        }else if (msg.arg2 == 649) {
            Fragment frag = getSupportFragmentManager().findFragmentByTag("MediaGallerySearchFragment");
            if (frag != null) {
                String query = headerBar.searchQuery();
                ((MediaGallerySearchFragment) frag).setServerData(query);
            }
        } else {
            Fragment frag = getSupportFragmentManager().findFragmentByTag(MediaGalleryListFragment.TAG);
            if (frag != null && frag.isVisible()) {
                if (frag instanceof MediaGalleryListFragment) {
                    ((MediaGalleryListFragment) frag).handleUI(msg);
                }
            } else {
                frag = getSupportFragmentManager().findFragmentByTag("MediaGallerySearchFragment");
                if (frag != null) {
                    ((MediaGallerySearchFragment) frag).handleUI(msg);
                }
            }
        }
    }

    @Override
    public void hideComposeBtn() {
        // Assumes the current layout contains a compose button; findViewById would return null
        // otherwise.
        View composeBtn = findViewById(R.id.compose_btn);
        composeBtn.setVisibility(View.GONE);
    }

    @Override
    public void isSearchUIEnable(boolean isOn) {
        if (isOn) {
            FragmentManager fragmentManager = getSupportFragmentManager();
            if (fragmentManager != null) {
                MediaGallerySearchFragment newInstance1 = new MediaGallerySearchFragment();
                fragmentManager.beginTransaction().replace(R.id.container, newInstance1, "MediaGallerySearchFragment").commitAllowingStateLoss();
            }
            findViewById(R.id.filterHeader).setVisibility(View.GONE);
            hideComposeBtn();
            findViewById(R.id.compose_btn).setVisibility(View.GONE);
            findViewById(R.id.bottomNavigation).setVisibility(View.GONE);
            headerBar.hideWhatsNewIcon();
        } else {
            showComposeBtn();
            showListFragment();
            findViewById(R.id.compose_btn).setVisibility(View.VISIBLE);
            findViewById(R.id.filterHeader).setVisibility(isNewServer2?View.VISIBLE : View.GONE);
            findViewById(R.id.bottomNavigation).setVisibility(View.VISIBLE);
            if (projectId == null)
                headerBar.setWhatsNewIcon((View.OnClickListener) activityRef6.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
        }
    }

    /**
     * Marks the coming pause as caused by the user's own navigation, both here and in an enclosing
     * ProjectDetailsView, so onPause does not recompute the flag.
     */
    public void makeActivityPerfromed() {
        isKeyPressed = true;
        isActivityPerformed = true;

        if (this.getParent() != null) {
            ((ProjectDetailsView) this.getParent()).isActivityPerformed=true;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @NonNull Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(requestCode == 1200 && resultCode == RESULT_OK)
        {
            if (projectId != null) {
                if (Cache.teamSelectedFilterHashMap != null && Cache.teamSelectedFilterHashMap.size() > 0) {
                    applyFilterMap(Cache.teamSelectedFilterHashMap);
                } else {
                    defaultValues = "";
                }
            } else {
                if (Cache.selectedFilterHashMap != null && Cache.selectedFilterHashMap.size() > 0) {
                    applyFilterMap(Cache.selectedFilterHashMap);
                } else {
                    defaultValues = "";
                }
            }
            requestRefresh();
            updateFilterButtonColor();

        }
    }

    @Override
    public void onClick(View v) {
        int tag;
        if (v.getId() == R.id.image_action_btn) {
            tag = (int) v.getTag();
            if (tag == R.drawable.main_menu_logo)
                toggleDrawerLayoutNew();
            else if (tag == R.drawable.feed_filter)
                showMediaFilters();
            else if (tag == R.drawable.more_action)
                showMoreOptionDialog();
        } else {
            super.onClick(v);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activityRef6 = new WeakReference(this);

        Intent intent = getIntent();
        Log.d("MediaGalleryListActivity", "onCreate:");
        if (PushService.getPushService() != null) {
            if ((intent != null && intent.getExtras() != null && intent.getExtras().getString("projectId") != null && !intent.getExtras().getString("projectId").isEmpty())) {
                super.setProjectMenuDrawer(R.layout.media_gallery_navigation, true);
                isProjectNavigation = true;

            }  else {
                if (isBottomNavigationOn || getIntent().hasExtra("from_side_navigation") )
                    super.setMenuDrawer(R.layout.media_gallery_view);
                else
                    setContentView(R.layout.media_gallery_view);
            }
            // Without extras the activity is marked and finished, but the rest of the method still
            // runs.
            if (intent != null && intent.getExtras() != null) {
                Bundle bundle = intent.getExtras();
                openScreenFromPendingIntent(intent);
                projectId = bundle.getString("projectId");
                if (bundle.containsKey("FROM_LINK")) {
                    isFromLink = bundle.getBoolean("FROM_LINK");
                }
                if (bundle.containsKey("mediaGalleryFilters")) {
                    filtersExtra = bundle.getString("mediaGalleryFilters");
                }
                if (bundle.containsKey("mediaGalleryEncodedFilters")) {
                    encodedFiltersExtra = bundle.getString("mediaGalleryEncodedFilters");
                }
                // A team opened from a link that is not in the teams cache falls back to
                // MATeamsCache.tempProject.
                project = MATeamsCache.getProject(projectId);

                if (project == null && projectId != null && isFromLink) {
                    project = MATeamsCache.tempProject;
                }
            } else {
                this.makeActivityPerfromed();
                finish();
            }
            // Needs activityRef6, which is assigned at the top of this method.
            isNewServer2 = Utility.isServerVersion14_4((Context) this.activityRef6.get());
            preferences = SettingPreferencesUtility.INSTANCE.get((Context) this.activityRef6.get());
            readIntent();
            updateUniversalComposeOptions();
            View composeBtn = findViewById(R.id.compose_btn);
            // This visibility overrides whatever updateUniversalComposeOptions set just above.
            // Only the side-navigation case attaches the touch listener that opens the compose
            // dialog.
            if(getIntent().hasExtra("from_side_navigation")){
                composeBtn.setVisibility(View.VISIBLE);
                composeBtn.setOnTouchListener((View.OnTouchListener) this.activityRef6.get());
            }else if(isProjectNavigation)
                composeBtn.setVisibility(View.VISIBLE);
            else
                composeBtn.setVisibility(View.GONE);


            // Builds the check-mark glyph from the regular icon font, in the theme colour at 18
            // dp; updateSortChecks sets it on the checked sort option.
            checkMarkDrawable = new FontDrawable.Builder((Context) this.activityRef6.get(), (char) 0xf00c, ResourcesCompat.getFont((Context) this.activityRef6.get(), R.font.fa_regular_400))
                    .setColor(getResources().getColor(R.color.theme_color))
                    .setSizeDp(18)
                    .build();
            Gson gson = new Gson();
            // Gson serialises an empty map as "{}", which becomes the default for the saved-filter
            // lookup.
            emptyFiltersJson = gson.toJson(new HashMap<String, ArrayList<String>>());
            headerBar = new MAToolBar((AppCompatActivity) this.activityRef6.get(), (Toolbar) findViewById(R.id.media_headerBar));
            headerBar.removeAllActionViews();

            // The organisation gallery gets a title, the what's-new icon and, on the newer server
            // and when not opened from a link, the search bar.
            if (this.projectId == null) {
                headerBar.setActivityName(ConfigurationCache.mediaGalleryLabel, (AppCompatActivity) this.activityRef6.get(), this.projectId != null || isFromLink);
                headerBar.setWhatsNewIcon((View.OnClickListener) this.activityRef6.get(), Cache.allUnreadNotifyCount, MAConversationCache.convUnreadCount);
                if (Utility.isServerVersion14_4((Context) this.activityRef6.get()) && !isFromLink)
                    headerBar.setSearchBar((SearchBarListener) this.activityRef6.get());
            }

            // Galleries opened from a link get no filter or more-options buttons and always start
            // unfiltered, sorted by recent updates.
            if (!isFromLink) {
                headerBar.setTextAwesomeButtonAction(R.drawable.feed_filter, R.string.far_fa_filter, (View.OnClickListener) this.activityRef6.get());
                headerBar.setTextAwesomeButtonAction(R.drawable.more_action, R.string.far_fa_ellipsis_v, (View.OnClickListener) this.activityRef6.get());
                // Organisation filters come from the saved JSON on the newer server or from the
                // "media_gallery_filters" preference on the older one, and the sort order comes
                // from preferences. For a team on the newer server only the filter is loaded, so
                // sortBy keeps its field default of 0.
                if (this.projectId == null) {
                    if (isNewServer2) {
                            loadSavedFilters();
                            if (Cache.selectedFilterHashMap != null && Cache.selectedFilterHashMap.size() > 0) {
                                applyFilterMap(Cache.selectedFilterHashMap);
                            } else {
                                defaultValues = "";
                            }
                    } else {
                        defaultValues = preferences.getString("media_gallery_filters", "");
                    }
                    sortBy = preferences.getInt("media_gallery_sort_by", DEFAULT_SORT_BY);
                } else {
                    if (Utility.isServerVersion14_4((Context) this.activityRef6.get())) {
                        if (Cache.teamSelectedFilterHashMap != null && Cache.teamSelectedFilterHashMap.size() > 0) {
                            applyFilterMap(Cache.teamSelectedFilterHashMap);
                        } else {
                            defaultValues = "";
                        }
                    } else {
                        defaultValues = Cache.teamMediaFilter;
                        sortBy = Cache.teamMediaSortBy;
                    }
                }
                updateFilterButtonColor();
            } else {
                defaultValues = "";
                sortBy = 0;
            }

            // When hosted inside a parent activity, the parent's bar is used and this one is
            // hidden.
            if (this.getParent() != null && this.getSupportActionBar() != null) {
                this.getSupportActionBar().hide();
            }

            // A standalone team screen shows a back-enabled title and a menu button that opens the
            // drawer.
            if (getParent() == null && this.projectId != null && !this.projectId.isEmpty()) {
                headerBar.setActivityName(ConfigurationCache.mediaGalleryLabel, (AppCompatActivity) this.activityRef6.get(), true);
                headerBar.setTextAwesomeButtonAction(R.drawable.main_menu_logo, R.string.far_fa_list_ul, (View.OnClickListener) this.activityRef6.get());
            }
            showListFragment();
        } else {
            openScreenFromPendingIntent(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the shared temporary item list when this screen is destroyed.
        Cache.tempMediaGalleryItems.clear();
    }

    @Override
    public boolean onKeyDown(int aKeyCode, KeyEvent event) {
        if (aKeyCode == KeyEvent.KEYCODE_BACK) {
            if (this.getParent() != null)
                this.getParent().onKeyDown(aKeyCode, event);

            if (headerBar.isSearchViewVisible()) {
                headerBar.cancelSearchView();
                return true;
            }

            if (this.mMenuDrawer != null) {
                int drawerState = this.mMenuDrawer.getDrawerState();
                // 8 and 4: drawer open or opening
                if (drawerState == 8 || drawerState == 4) {
                    this.mMenuDrawer.closeMenu();
                    return true;
                }

                SharedPreferences preferences = PulsePreferencesUtility.INSTANCE.get((Context) this.activityRef6.get());

                // "D" is the default when no landing page has been stored.
                String domainLandingPage = preferences.getString("domain_landing_page", "D");
                if(!domainLandingPage.equalsIgnoreCase("MEDIA")){
                    int settingId = preferences.getInt("landing_page_index", Constants.DEFAULT_MODEL_POSITION);
                    MenuDrawer.setSelectedIndex(settingId);
                    Utility.setActiveScreenPosition((Context) this.activityRef6.get(), settingId);

                    makeActivityPerfromed();
                }
                finish();
                return true;
            }
        }
        return super.onKeyDown(aKeyCode, event);
    }

    @Override
    public void onMoreClick() {
        String[] ListMenu = Utility.getAppsRelatedShareActions((Context) this.activityRef6.get(), "Media Gallery", true);
        ArrayList<String> menus = new ArrayList<String>(Arrays.asList(ListMenu));
        Utility.openComposeDialog(((Activity) this.activityRef6.get()), menus).show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        if (item.getItemId() == android.R.id.home) {

            if (headerBar.isSearchViewVisible()) {
                headerBar.cancelSearchView();
            } else {
                makeActivityPerfromed();
                finish();
            }
            return super.onOptionsItemSelected(item);
        }


        return true;
    }

    @Override
    protected void onPause() {
        PushService pushService = PushService.getPushService();
        if (pushService != null) {
            pushService.setGotIMListener(null);
        }if(!isKeyPressed)
        {
            if(this.getParent() != null)
                isActivityPerformed = !((ProjectDetailsView)this.getParent()).isParentOnPauseCalled();
        }
        super.onPause();
    }

    @Override
    protected void onResume() {
        isKeyPressed = false;
        super.onResume();
        PushService pushService = PushService.getPushService();
        if (pushService != null) {
            pushService.registerPushNotifier((IPushNotifier) this.activityRef6.get());
            pushService.setGotIMListener((IGotIMPushCallback) this.activityRef6.get());
        }
        if (Intent.ACTION_VIEW.equals(getIntent().getAction())) {
            isKeyPressed = false;
        } else if (Intent.ACTION_SEARCH.equals(getIntent().getAction())) {
            findViewById(R.id.progress_large).setVisibility(View.GONE);
        }
    }

    @Override
    public void onServiceStartCompleted() {
        super.onServiceStartCompleted();
        isKeyPressed = false;
    }

    @Override
    protected void onStart() {
        super.onStart();
        // The feed count listener is registered only while PushService is running; onResume
        // registers the push listeners. onStop unregisters only when the service instance exists.
        if (PushService.isRunning) {
            this.registerFeedCountListener((IUpdateFeedCountListener) this.activityRef6.get());

            // A refresh runs when the force flag is set, the screen was not opened from a link,
            // and either the screen was not reached from a post notification or the cached list is
            // empty. For example, a post notification with 10 cached items skips the refresh and
            // just clears the flag. A screen opened from a link keeps the flag set.
            if (Cache.mediaGalleryForceRefresh && !isFromLink
                    && (!Cache.isFromPostNotification || Cache.mainMediaGalleryItems.isEmpty())) {
                requestRefresh();
                Cache.mediaGalleryForceRefresh = false;
            } else if (Cache.isFromPostNotification && !Cache.mainMediaGalleryItems.isEmpty()) {
                Cache.mediaGalleryForceRefresh=false;
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        PushService pushService = PushService.getPushService();
        if (pushService != null) {
            pushService.unRegisterPushNotifier((IPushNotifier) this.activityRef6.get());
            unRegisterFeedCountListener();
        }
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouch(View view, @NotNull MotionEvent event) {
        if (view.getId() == R.id.compose_btn) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    view.animate().scaleX(0.5F).scaleY(0.5F).alpha(1.0F);
                    break;
                case MotionEvent.ACTION_UP:
                    view.animate().scaleX(1.0F).scaleY(1.0F).alpha(0.5F);
                    if (view.getId() == R.id.compose_btn) {
                        Utility.openComposeDialog((Activity) this.activityRef6.get(), composeActions).show();
                    }
                    break;
                case MotionEvent.ACTION_CANCEL:
                    view.animate().scaleX(1.0F).scaleY(1.0F).alpha(0.5F);
                    break;
            }
        } else {
            super.onTouch(view, event);
        }
        return true;
    }

    @Override
    protected void refreshView() {
        super.refreshView();
    }

    @Override
    public void searchOnServer(@NotNull String query) {
        String filters = getFilterValuesForRequest();
        RequestUtility.getMediaGalleryItems((ICacheModifiedListener) this.activityRef6.get(), projectId, filters, sortBy, 1, query);
        Fragment frag = getSupportFragmentManager().findFragmentByTag("MediaGallerySearchFragment");
        if (frag != null) {
            ((MediaGallerySearchFragment) frag).changerSearchHint();
        }

    }

    /**
     * Hides the header options, makes the container visible and puts the project join fragment
     * into it.
     */
    public void setJointFragment() {
        clearHeaderBarOptions();
        findViewById(R.id.container).setVisibility(View.VISIBLE);
        attacheProjectJoinFragment(R.id.container, project);
    }

    @Override
    public void showComposeBtn() {
        View composeBtn = findViewById(R.id.compose_btn);
        composeBtn.setVisibility(View.VISIBLE);
    }

    /**
     * Mirrors clearHeaderBarOptions, choosing the same buttons and making them visible.
     */
    public void showHeaderBarOptions() {
        TextView filterButton = headerBar.getActionBtnTextByTag(R.drawable.feed_filter);
        if (getParent() != null && projectId != null && !projectId.isEmpty()) {
            filterButton = ((ProjectDetailsView) getParent()).headerBar.getActionBtnTextByTag(R.drawable.feed_filter);
        }
        if (filterButton != null)
            filterButton.setVisibility(View.VISIBLE);

        TextView optionmenu = headerBar.getActionBtnTextByTag(R.drawable.more_action);
        if (getParent() != null && projectId != null && !projectId.isEmpty()) {
            optionmenu = ((ProjectDetailsView) getParent()).headerBar.getActionBtnTextByTag(R.drawable.more_action);
        }
        if (optionmenu != null)
            optionmenu.setVisibility(View.VISIBLE);
    }

    @SuppressLint("ApplySharedPref")
    protected void showMediaFilterDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder((Context) this.activityRef6.get(), R.style.CustomAlertDialogStyleCapsOff);
        builder.setTitle(R.string.str_filter);
        builder.setIcon(0);
        builder.setCancelable(true);
        selectedFilterIndices.clear();
        boolean[] selectedItems = new boolean[4];
        if (this.defaultValues.contains("0")) {
            selectedItems[0] = true;
            selectedFilterIndices.add(0);
        }
        if (this.defaultValues.contains("1")) {
            selectedItems[1] = true;
            selectedFilterIndices.add(1);
        }
        if (this.defaultValues.contains("2")) {
            selectedItems[2] = true;
            selectedFilterIndices.add(2);
        }
        if (this.defaultValues.contains("3")) {
            selectedItems[3] = true;
            selectedFilterIndices.add(3);
        }
        builder.setMultiChoiceItems(getResources().getStringArray(R.array.media_filter), selectedItems, new MediaChoiceListener(this)).create();
        builder.setNegativeButton(getResources().getString(R.string.str_apply_filter), new DialogOptionClickListener(this, 1));
        builder.setPositiveButton(getResources().getString(R.string.str_reset), new DialogActionClickListener2(this, 1));
        builder.show();
    }

    protected void showMediaFilters() {
        // On the newer server, the filter screen opens with request code 1200 and its result is
        // handled in onActivityResult. makeActivityPerfromed runs first so the pause is treated as
        // intentional.
        if (!isNewServer2)
            showMediaFilterDialog();
        else {
            Intent intent = new Intent((Context) this.activityRef6.get(), MediaFilterActivity.class);
            intent.putExtra("projectId", projectId);
            makeActivityPerfromed();
            isOverridePendingTransition = true;
            startActivityForResult(intent, 1200);
            overridePendingTransition(R.anim.slide_in_up, R.anim.stay);
        }
    }

    @SuppressLint("ApplySharedPref")
    protected void showMoreOptionDialog() {
        AlertDialog.Builder builder = new AlertDialog.Builder((Context) this.activityRef6.get());
        View view = getLayoutInflater().inflate(R.layout.media_more_action_layout, null);
        builder.setView(view);

        final AlertDialog dialog = builder.create();
        final View shareOption = view.findViewById(R.id.share_btn);
        shareOption.setOnClickListener(new MultiActionClickListener(this, dialog, 3));

        final CheckedTextView orderByRecentUpdated = view.findViewById(R.id.order_by_recent_updated);
        final CheckedTextView orderByPinned = view.findViewById(R.id.order_by_pinned);
        updateSortChecks(view);

        // The local copy keeps the order from before the click, because the lambda overwrites the
        // field before comparing.
        final int sortBy = this.sortBy;
        orderByRecentUpdated.setOnClickListener(v -> {
                this.sortBy=0;
                if (sortBy != 0) {
                    updateSortChecks(view);
                    if (projectId == null) {
                        preferences.edit().putInt("media_gallery_sort_by", this.sortBy).commit();
                    } else {
                        Cache.teamMediaSortBy = this.sortBy;
                    }
                    this.requestRefresh();
                }
                dialog.dismiss();
        });

        orderByPinned.setOnClickListener(new ItemClickListener2(this,sortBy,view, dialog));

        dialog.show();

    }

    /**
     * Lets fragments reach the base class's message handling, bypassing the routing in handleUI.
     */
    public void superHandleUI(Message msg) {
        super.handleUI(msg);
    }

    @Override
    public void updateCounts() {
        Message msg = mHandler.obtainMessage(2, -133, -133);
        mHandler.sendMessage(msg);
    }

    @Override
    public void updateUniversalComposeOptions() {
        String[] listMenu = Utility.getAppsRelatedShareActions((Context) this.activityRef6.get(), "Media Gallery", false);
        ArrayList<String> menus = new ArrayList<String>(Arrays.asList(listMenu));

        composeActions = menus;
        if(composeActions.isEmpty())
            findViewById(R.id.compose_btn).setVisibility(View.GONE);
    }

    @Override
    public void UIStale(int type) {
    }

    @Override
    public void updateWhatsNewChats() {}
}
