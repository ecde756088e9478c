package com.ms.engage.ui;

import android.app.Activity;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.content.res.AppCompatResources;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.drawable.DrawableCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.AppManager;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.MAConversationCache;
import com.ms.engage.Engage;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.utils.PulsePreferencesUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.TextAwesome;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import java.util.ArrayList;

import ms.imfusion.model.BaseGridModel;

/**
 * Adapter for the slide menu. Parents and children share one flat list. A child row is always
 * produced, but it is shown only while its parent's modelID equals selParentID, so at most one
 * parent is expanded at a time.
 */
public class SlideMenuAdapter extends BaseAdapter {

    /**
     * Static, so every instance shares the expanded parent. "-1" means nothing is expanded. It is
     * also the modelParentID value that marks a top-level row.
     */
    public static String selParentID = "-1";
    ArrayList items = new ArrayList();
    int childIndent = 50;
    boolean profilePhotoLoading = false;
    MenuDrawer menuDrawer;
    SharedPreferences preferences;
    private Activity activity;
    boolean isServerVersion13_2 = false;

    public SlideMenuAdapter(Activity act, ArrayList arraylist, MenuDrawer menuDrawer) {
        activity = act;

        // Flattens one level only: each model is followed by its childGridModels. For example, [A,
        // B(b1, b2), C] becomes A, B, b1, b2, C. Children of b1 are not added.
        for (final BaseGridModel m : (ArrayList<BaseGridModel>) arraylist) {
            items.add(m);
            if (m.hasChild) {
                items.addAll(m.childGridModels);
            }
        }

        preferences = PulsePreferencesUtility.INSTANCE.get(act);

        this.menuDrawer = menuDrawer;
        // Always overwrites the initial 50. getView pads child rows by this many pixels.
        childIndent = UiUtility.dpToPx(activity, 35);
        UiUtility.dpToPx(activity, 5);
        // A selected index of -1 means no entry is selected, so any expansion left in the shared
        // selParentID is cleared.
        if (MenuDrawer.getSelectedIndex() == -1) {
            selParentID = "-1";
        }
        isServerVersion13_2 = Utility.isServerVersion13_2(activity);
    }

    /**
     * Decides direction by the arrow glyph. getView sets the down arrow on every row except the
     * expanded parent, so down means collapsed: this parent becomes the expanded one and any other
     * collapses. Otherwise all collapse. The refresh re-runs getView, which shows or hides the
     * child rows.
     */
    public static void toggleSubMenu(SlideMenuAdapter menuAdapter, View view, BaseGridModel model,
                                     View v) {
        if (((TextAwesome) view.findViewById(R.id.subMenuIcon)).getText()
                .equals(menuAdapter.activity.getString(R.string.far_fa_angle_down))) {
            selParentID = model.modelID;
        } else {
            selParentID = "-1";
        }
        menuAdapter.notifyDataSetChanged();
    }

    public int getCount() {
        return items.size();
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Positions at or past the end give null and are reported as not enabled.
        BaseGridModel model = getItem(position);
        return model != null;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        getItem(position);
        return 0;
    }

    /**
     * Position 0 is always drawn as the profile header; every other position is drawn as a menu
     * row. Only the header reuses a recycled view.
     */
    public View getView(int position, View view, ViewGroup viewgroup) {
        View rowView = view;
        BaseGridModel model;

        model = getItem(position);
        if (model != null) {
            // A recycled view is reused only if tagged "profile". Any other view lacks
            // profile_menu_label and is replaced by a fresh header layout.
            if (position == 0) {
                if (view == null) {
                    rowView = activity.getLayoutInflater().inflate(R.layout.slidemenu_profile_listitem, viewgroup, false);
                    rowView.setTag("profile");
                } else if (view != null) {
                    if (view.getTag() != null) {
                        if (view.getTag().equals("profile")) {
                            rowView = view;
                        } else {
                            rowView = activity.getLayoutInflater().inflate(R.layout.slidemenu_profile_listitem, viewgroup, false);
                            rowView.setTag("profile");
                        }
                    } else {
                        rowView = activity.getLayoutInflater().inflate(R.layout.slidemenu_profile_listitem, viewgroup, false);
                        rowView.setTag("profile");
                    }
                }
                if (rowView != null) {
                    ((TextView) rowView.findViewById(R.id.profile_menu_label)).setText(Engage.myFullName);
                    rowView.setBackgroundResource(R.color.lhs_profile_bg_color);
                    rowView.setContentDescription(model.name);

                    if (EngageApp.getAppType() != 7 && AppManager.isMangoChat) {
                        rowView.findViewById(R.id.presence_icon).setVisibility(View.VISIBLE);
                        ((ImageView) rowView.findViewById(R.id.presence_icon))
                                .setImageDrawable(activity.getResources()
                                        .getDrawable(UiUtility.getUserChatStatusDrawableId(
                                                preferences.getString("self_presence", "Online"), Engage.myUser)));
                    } else {
                        rowView.findViewById(R.id.presence_icon).setVisibility(View.GONE);
                    }

                    SimpleDraweeView profileIcon = rowView.findViewById(R.id.profile_menu_icon);
                    profileIcon.setVisibility(View.VISIBLE);

                    if (Engage.myUser != null) {
                        if (Utility.getPhotoShape(activity) == 2) {
                            RoundingParams roundingParams = (profileIcon.getHierarchy()).getRoundingParams();
                            if (roundingParams != null) {
                                roundingParams.setRoundAsCircle(true);
                                profileIcon.getHierarchy().setRoundingParams(roundingParams);
                            }
                        }
                        profileIcon.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(activity, Engage.myUser));

                        // Spaces in the URL are encoded as %20 so it parses as a URI. Without a
                        // photo URL, Uri.EMPTY leaves the placeholder set above visible.
                        if (!Engage.myUser.hasDefaultPhoto) {
                            if (Engage.myUser.imageUrl != null) {
                                profileIcon.setImageURI(Engage.myUser.imageUrl.replace(" ", "%20"));
                            } else {
                                profileIcon.setImageURI(Uri.EMPTY);
                            }
                        } else {
                            profileIcon.setImageURI(Uri.EMPTY);
                        }
                    } else {
                        // Without myUser, the placeholder comes from the full name, or from a
                        // fixed drawable when that is null too.
                        if (Engage.myFullName != null) {
                            profileIcon.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(activity, Engage.myFullName));
                        } else {
                            profileIcon.getHierarchy().setPlaceholderImage(
                                    activity.getResources().getDrawable(R.drawable.dash_profile));
                        }
                        profileIcon.setImageURI(Uri.EMPTY);
                    }

                    if (isServerVersion13_2) {
                        rowView.findViewById(R.id.status).setVisibility(View.VISIBLE);
                        if (Engage.customStatusModel != null) {
                            ((TextView) rowView.findViewById(R.id.status)).setText(Engage.customStatusModel.getDisplayStatus());
                        } else {
                            ((TextView) rowView.findViewById(R.id.status)).setText(R.string.str_status_txt);
                        }
                        rowView.setBackgroundColor(ContextCompat.getColor(activity, R.color.sliding_menu_list_item_bg_default));
                        if (profilePhotoLoading) {
                            rowView.findViewById(R.id.profile_photo_progressbar).setVisibility(View.VISIBLE);
                        } else {
                            rowView.findViewById(R.id.profile_photo_progressbar).setVisibility(View.GONE);
                        }
                    } else {
                        ((TextView) rowView.findViewById(R.id.profile_menu_label))
                                .setTextColor(activity.getResources()
                                        .getColorStateList(R.drawable.slidingmenu_profile_text_selector));
                    }
                }
            } else {
                // A new row is inflated for every position. Visibility, padding, layout params and
                // listeners set below therefore never carry over to another position.
                rowView = activity.getLayoutInflater().inflate(R.layout.slidemenu_listitem, viewgroup, false);
                rowView.setContentDescription(model.name);
                ((RecyclerView) rowView.findViewById(R.id.subMenu)).setVisibility(View.GONE);
                // A parent with hasChild set but an empty child list is drawn like a leaf, without
                // arrow or divider.
                if (!model.hasChild || model.childGridModels.isEmpty()) {
                    rowView.findViewById(R.id.dropIcon).setVisibility(View.GONE);
                    rowView.findViewById(R.id.subMenuIcon).setVisibility(View.GONE);
                    rowView.findViewById(R.id.hFivider).setVisibility(View.GONE);
                } else {
                    rowView.findViewById(R.id.dropIcon).setVisibility(View.VISIBLE);
                    rowView.findViewById(R.id.subMenuIcon).setVisibility(View.VISIBLE);
                    rowView.findViewById(R.id.hFivider).setVisibility(View.VISIBLE);
                    View v = rowView;
                    android.view.View.OnClickListener onClickListener =
                            clickedView -> toggleSubMenu(this, v, model, clickedView);
                    rowView.findViewById(R.id.subMenuIcon).setOnClickListener(onClickListener);
                    // A parent without actionClass has nothing to open. Tapping anywhere on it
                    // toggles the submenu, and its divider is hidden. Otherwise only the arrow
                    // toggles.
                    if (model.actionClass == null) {
                        rowView.setOnClickListener(onClickListener);
                        rowView.findViewById(R.id.hFivider).setVisibility(View.GONE);
                    }
                }
                // The up arrow marks the expanded parent. toggleSubMenu reads this glyph back, so
                // the two must stay in step.
                if (selParentID.equalsIgnoreCase(model.modelID)) {
                    ((TextAwesome) rowView.findViewById(R.id.subMenuIcon)).setText(R.string.far_fa_angle_up);
                } else {
                    ((TextAwesome) rowView.findViewById(R.id.subMenuIcon)).setText(R.string.far_fa_angle_down);
                }
                if (!model.modelParentID.equals("-1")) {
                    // Child entry: shown only while its parent is expanded
                    rowView.setTag(R.id.idea_info, model);
                    if (!selParentID.equals(model.modelParentID)) {
                        // The row cannot be left out, so a hidden child gets width
                        // MATCH_PARENT and a height of 1 px. Returning here skips the badge,
                        // label and selection styling below.
                        rowView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, 1));
                        rowView.setVisibility(View.GONE);
                        return rowView;
                    } else {
                        RelativeLayout.LayoutParams relParams = new RelativeLayout.LayoutParams(
                                RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
                        rowView.setVisibility(View.VISIBLE);
                        rowView.setPadding(childIndent, 0, 0, 0);
                        rowView.setLayoutParams(relParams);
                        rowView.setBackgroundResource(R.drawable.slidingmenu_listitem_selector);
                    }
                } else {
                    // Top-level rows have no indent.
                    rowView.setPadding(0, 0, 0, 0);
                }
                rowView.findViewById(R.id.presence_icon).setVisibility(View.GONE);


                String modelID = model.id;
                String title = model.displayName;
                rowView.findViewById(R.id.count).setVisibility(View.GONE);
                String icon = model.menuIcon;

                // Badge rules. Without isServerVersion13_2, a generic "new" label is used. With
                // it, only a positive count is shown, as a number. A notification flag alone then
                // hides the badge.
                if (EngageApp.getAppType() != 7) {
                    if (modelID.equalsIgnoreCase("Messages")) {
                        if (Cache.feedUnreadCount > 0) {
                            rowView.findViewById(R.id.count).setVisibility(View.VISIBLE);
                            if (isServerVersion13_2) {
                                ((TextView) rowView.findViewById(R.id.count)).setText(String.valueOf(Cache.feedUnreadCount));
                            } else {
                                ((TextView) rowView.findViewById(R.id.count)).setText(R.string.str_new);
                            }
                        } else
                            rowView.findViewById(R.id.count).setVisibility(View.GONE);
                    } else if (modelID.equalsIgnoreCase("DirectMessage")) {
                        if (Cache.dirMsgFeedCount > 0 || Cache.isDirectMessageNotificationAvailable) {
                            rowView.findViewById(R.id.count).setVisibility(View.VISIBLE);
                            if (isServerVersion13_2) {
                                if (Cache.dirMsgFeedCount > 0) {
                                    ((TextView) rowView.findViewById(R.id.count)).setText(String.valueOf(Cache.dirMsgFeedCount));
                                } else {
                                    rowView.findViewById(R.id.count).setVisibility(View.GONE);
                                }
                            } else {
                                ((TextView) rowView.findViewById(R.id.count)).setText(R.string.str_new);
                            }
                        } else
                            rowView.findViewById(R.id.count).setVisibility(View.GONE);
                    } else if (modelID.equalsIgnoreCase("Chat")) {
                        if (MAConversationCache.convUnreadCount > 0 || Cache.isUnreadConv) {
                            rowView.findViewById(R.id.count).setVisibility(View.VISIBLE);
                            if (isServerVersion13_2) {
                                if (MAConversationCache.convUnreadCount > 0) {
                                    ((TextView) rowView.findViewById(R.id.count)).setText(String.valueOf(MAConversationCache.convUnreadCount));
                                } else {
                                    rowView.findViewById(R.id.count).setVisibility(View.GONE);
                                }
                            } else {
                                if (Cache.isUnreadConv) {
                                    ((TextView) rowView.findViewById(R.id.count)).setText(R.string.str_new);
                                }
                            }
                        } else
                            rowView.findViewById(R.id.count).setVisibility(View.GONE);
                    }
                }

                // A nonzero displayNameResID takes precedence over displayName.
                if (model.displayNameResID != 0) {
                    ((TextView) rowView.findViewById(R.id.menu_label)).setText(model.displayNameResID);
                } else {
                    ((TextView) rowView.findViewById(R.id.menu_label)).setText(title);
                }

                ((TextView) rowView.findViewById(R.id.menu_label)).setTextColor(activity.getResources().getColorStateList(R.drawable.slidingmenu_text_selector));

                TextAwesome imageview = rowView.findViewById(R.id.menu_icon);
                // A nonzero updateIconResourceId shows a tinted image instead of the font glyph in
                // menuIcon. The tint is applied to the drawable currently in the ImageView.
                if (model.updateIconResourceId != 0) {
                    ((ImageView) rowView.findViewById(R.id.menu_drawable)).setImageResource(model.updateIconResourceId);
                    rowView.findViewById(R.id.menu_drawable).setVisibility(View.VISIBLE);
                    ColorStateList icon_colors = AppCompatResources.getColorStateList(activity, R.color.menu_label_text_color);
                    Drawable wrappedDrawable = DrawableCompat.wrap(((ImageView) rowView.findViewById(R.id.menu_drawable)).getDrawable());
                    DrawableCompat.setTintList(wrappedDrawable, icon_colors);
                    imageview.setVisibility(View.GONE);
                } else {
                    imageview.setVisibility(View.VISIBLE);
                    // The brandFont flag in intentData switches the glyph to the "fab" font.
                    // isOldFont sets an empty font name instead.
                    if (!model.isOldFont) {
                        imageview.init();
                        if (model.intentData != null && model.intentData.getBoolean("brandFont")) {
                            imageview.setFont("fab");
                        }
                    } else {
                        imageview.setFont("");
                    }
                    imageview.setText(icon);
                    imageview.setTextColor(activity.getResources().getColorStateList(R.drawable.slidingmenu_icon_selector));
                    imageview.setTextSize(android.util.TypedValue.COMPLEX_UNIT_SP, 23);
                    rowView.findViewById(R.id.menu_drawable).setVisibility(View.GONE);
                }
            }
        }

        if (rowView != null) {
            // Runs after the content is bound, because selection overrides the tint and selected
            // states set above.
            if (position == MenuDrawer.getSelectedIndex()) {
                menuDrawer.setActiveView(rowView, position);
                if (position == 0) {
                    ((TextView) rowView.findViewById(R.id.profile_menu_label)).setSelected(true);
                } else if (position > 0) {
                    if (rowView.findViewById(R.id.menu_label) != null && rowView.findViewById(R.id.menu_icon) != null) {

                        // Reloads the image and tints it with the selected colour list, replacing
                        // the normal tint applied earlier.
                        if (model.updateIconResourceId != 0) {
                            ((ImageView) rowView.findViewById(R.id.menu_drawable)).setImageResource(model.updateIconResourceId);
                            rowView.findViewById(R.id.menu_drawable).setVisibility(View.VISIBLE);
                            ColorStateList icon_colors = AppCompatResources.getColorStateList(activity, R.color.menu_icon_text_color_selected);
                            Drawable wrappedDrawable = DrawableCompat.wrap(((ImageView) rowView.findViewById(R.id.menu_drawable)).getDrawable());
                            DrawableCompat.setTintList(wrappedDrawable, icon_colors);
                            rowView.findViewById(R.id.menu_icon).setVisibility(View.GONE);
                        } else {
                            rowView.findViewById(R.id.menu_drawable).setVisibility(View.GONE);
                            ((TextView) rowView.findViewById(R.id.menu_label)).setSelected(true);
                            ((TextAwesome) rowView.findViewById(R.id.menu_icon)).setSelected(true);
                            if (rowView.findViewById(R.id.count).getVisibility() == View.VISIBLE) {
                                rowView.findViewById(R.id.count).setSelected(true);
                            }
                        }
                    }
                }
            } else if (position == 0) {
                ((TextView) rowView.findViewById(R.id.profile_menu_label)).setSelected(false);
            } else if (position > 0) {
                // Rows without actionClass carry the selector on the whole row. The others carry
                // it on the main child.
                if (model.actionClass == null)
                    rowView.setBackgroundResource(R.drawable.slidingmenu_listitem_selector);
                else {
                    rowView.findViewById(R.id.main).setBackgroundResource(R.drawable.slidingmenu_listitem_selector);
                }
                if (rowView.findViewById(R.id.menu_label) != null && rowView.findViewById(R.id.menu_icon) != null) {
                    ((TextView) rowView.findViewById(R.id.menu_label)).setSelected(false);
                    ((TextAwesome) rowView.findViewById(R.id.menu_icon)).setSelected(false);
                    if (rowView.findViewById(R.id.count).getVisibility() == View.VISIBLE) {
                        rowView.findViewById(R.id.count).setSelected(false);
                    }
                }
            }
        }
        return rowView;
    }

    /**
     * The list is taken as given. Children are not inserted after their parents as in the
     * constructor, and no refresh is triggered here.
     */
    public void updateItemList(ArrayList arraylist) {
        items.clear();
        items.addAll(arraylist);
    }

    @Override
    public BaseGridModel getItem(int position) {
        // Only positions at or past the end are guarded; they return null instead of throwing.
        if (items == null || position >= items.size()) {
            return null;
        }
        return (BaseGridModel) items.get(position);
    }

    @Override
    public long getItemId(int i) {
        // The position serves as the id, with negatives mapped to 0.
        return (i > 0) ? i : 0;
    }
}
