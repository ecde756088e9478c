/*
 * Adapter for a list that mixes colleague rows (objectType 0, cast to EngageUser) and team
 * conversation rows (objectType 1, cast to MConversation). Each row reads its current details from
 * the colleague and team caches by id when it is bound, not from the list item itself. getCount
 * and getItem read items, while visibleItems is the source that UserFilter searches.
 * publishResults swaps items for the matches, and setData refills items and points visibleItems
 * back at it. Image download callbacks store drawables on the matching cache entries and then
 * refresh the list, so rows bound after that pick the images up.
 */
package com.ms.officechat.ui;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.facebook.drawee.generic.GenericDraweeHierarchy;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.Cache.Project;
import com.ms.engage.Cache.SingleUserConversation;
import com.ms.engage.Engage;
import com.ms.engage.profileImageDownloader.ImageAvailableNotifier;
import com.ms.engage.profileImageDownloader.ModelDataHolder;
import com.ms.engage.utils.Constants;
import com.ms.engage.utils.TimeUtility;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.PressEffectHelper;
import com.ms.engage.widget.SectionedAdapter;
import com.ms.officechat.R;
import com.ms.officechat.cache.ConversationCache;
import com.ms.officechat.cache.TeamsCache;

import java.lang.ref.SoftReference;
import java.lang.ref.WeakReference;
import java.util.Vector;

import ms.imfusion.model.MConversation;
import ms.imfusion.model.MMember;
import ms.imfusion.model.MModel;

public class ColleagueTeamSubListAdapter extends BaseAdapter implements ImageAvailableNotifier, Filterable {
    /**
     * Context used for inflation, preferences and strings. getView also casts it to
     * View.OnClickListener for the reinvite button, so it must implement that interface.
     */
    private SoftReference contextRef;
    /**
     * Unfiltered source for UserFilter. The constructor and setData both point it at the same
     * Vector as items.
     */
    private Vector visibleItems;
    /**
     * Rows the list actually shows. publishResults replaces this field with the filtered Vector.
     */
    private Vector items;
    /**
     * Scratch field for the row being bound, reassigned on every getView call.
     */
    private View currentView = null;
    private int layoutResId;
    /**
     * Only indices 1 to 3 are read, giving the ids of the avatar, name and presence icon views.
     */
    private int[] viewIds;
    private ViewHolder viewHolder;
    private UserFilter userFilter;

    public ColleagueTeamSubListAdapter(Activity activity, Context context, Vector itemList, int layoutId, int[] viewIdArray, SectionedAdapter sectionedAdapter) {
        this.contextRef = new SoftReference<>(context);
        new WeakReference<>(activity);
        this.layoutResId = layoutId;
        this.viewIds = viewIdArray;
        this.items = itemList;
        this.visibleItems = new Vector();
        // From here on items and visibleItems name the same Vector until a filter result is
        // published.
        this.visibleItems = this.items;
        new SoftReference<>(ColleagueTeamSubListAdapter.this);
    }

    /**
     * Stores a downloaded drawable on the cache entries for the holder's id. For type 100 the id
     * is looked up as a team key in TeamsCache and then as a key in ConversationCache. For any
     * other type the id is a colleague id, and the colleague's conversationId is used for the
     * conversation lookup.
     */
    @Override
    public void ImageAvailableFor(ModelDataHolder modelDataHolder, Drawable drawable) {
        if (modelDataHolder != null) {
            if (modelDataHolder.type == 100) {
                if (TeamsCache.getInstance().master != null && TeamsCache.getInstance().master.size() > 0 && TeamsCache.getInstance().master.containsKey(modelDataHolder.id)) {
                    TeamsCache.getInstance().master.get(modelDataHolder.id).profileImage = drawable;
                    String profileImageUrl = TeamsCache.getInstance().master.get(modelDataHolder.id).profileImageUrl;

                    if (ConversationCache.getInstance().master != null && ConversationCache.getInstance().master.size() > 0) {
                        if (ConversationCache.getInstance().master.containsKey(modelDataHolder.id)) {
                            MConversation conversation = ConversationCache.getInstance().master.get(modelDataHolder.id);
                            // Group conversations are stored as Project and one-to-one
                            // conversations as SingleUserConversation, and each class has its own
                            // profileImage field.
                            if (conversation.isGroup) {
                                ((Project) conversation).profileImage = drawable;
                            } else {
                                ((SingleUserConversation) conversation).profileImage = drawable;
                            }
                        }
                    }

                }
            } else if (MAColleaguesCache.colleaguesList != null && MAColleaguesCache.colleaguesList.size() > 0) {
                EngageUser colleague = MAColleaguesCache.getColleague(modelDataHolder.id);
                if (colleague != null) {
                    colleague.profileImage = drawable;
                    // When the colleague's id equals the id held in Engage, Engage.myUser gets the
                    // same drawable.
                    if (colleague.id.equals(Engage.felixId) && Engage.myUser != null) {
                        Engage.myUser.profileImage = drawable;
                    }
                    if (colleague.conversationId != null) {
                        if (ConversationCache.getInstance().master != null && ConversationCache.getInstance().master.size() > 0 && ConversationCache.getInstance().master.containsKey(colleague.conversationId)) {
                            MConversation conversation = ConversationCache.getInstance().master.get(colleague.conversationId);
                            if (conversation.isGroup) {
                                ((Project) conversation).profileImage = drawable;
                            } else {
                                ((SingleUserConversation) conversation).profileImage = drawable;
                            }
                        }
                    }
                }

            }
            // Runs for every non-null holder, even when no cache entry matched.
            notifyDataSetChanged();
        }
    }

    /**
     * Text results are ignored; only the drawable variant updates anything.
     */
    @Override
    public void ImageAvailableFor(ModelDataHolder modelDataHolder, String str) {
    }

    @Override
    public int getCount() {
        // Counts the current, possibly filtered rows, not visibleItems.
        return this.items.size();
    }

    @Override
    public MModel getItem(int position) {
        return (MModel) this.items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so a row's id changes whenever filtering drops or shifts rows.
        return (long) position;
    }

    /**
     * Binds one row. A new row is inflated and its child views cached in a ViewHolder kept as the
     * view's tag; a recycled row reuses that tag. Each branch sets the visibility of the views it
     * uses, because a recycled row may last have shown the other kind of item.
     */
    @Override
    public View getView(int position, View view, ViewGroup viewGroup) {
        this.currentView = view;
        MModel item = getItem(position);
        if (view == null) {
            this.currentView = ((LayoutInflater) ((Context) this.contextRef.get()).getSystemService("layout_inflater")).inflate(this.layoutResId, viewGroup, false);
            this.viewHolder = new ViewHolder();
            this.viewHolder.avatar = (SimpleDraweeView) this.currentView.findViewById(this.viewIds[1]);
            this.viewHolder.nameText = (TextView) this.currentView.findViewById(this.viewIds[2]);
            this.viewHolder.presenceIcon = (ImageView) this.currentView.findViewById(this.viewIds[3]);
            TextView defaultImage = (TextView) this.currentView.findViewById(R.id.default_img);
            this.viewHolder.statusText = (TextView) this.currentView.findViewById(R.id.contact_item_about_txt);
            this.viewHolder.muteIcon = (ImageView) this.currentView.findViewById(R.id.contact_presence_imageView);
            this.viewHolder.inviteButton = (TextView) this.currentView.findViewById(R.id.reinvite_btn);
            this.viewHolder.progressBar = (ProgressBar) this.currentView.findViewById(R.id.progress);
            this.viewHolder.timeText = (TextView) this.currentView.findViewById(R.id.msg_time_txt);
            this.currentView.setTag(this.viewHolder);
            this.viewHolder = (ViewHolder) this.currentView.getTag();
            // A null item on a freshly inflated row returns the layout unbound.
            if (item == null) {
                return this.currentView;
            }
        } else {
            this.viewHolder = (ViewHolder) view.getTag();
            this.currentView = view;
        }

        String name = null;
        if (item.objectType == (byte) 0) {
            this.viewHolder.timeText.setVisibility(View.GONE);
            // Details come from the colleague cache by id. With no cache entry the name stays null
            // and the other views keep their previous state.
            EngageUser colleague = MAColleaguesCache.getInstance().getColleague(((EngageUser) item).id);
            if (colleague != null) {
                name = colleague.name;
                String presenceStr = colleague.presenceStr;
                processView(this.viewHolder.avatar, colleague);
                ImageView imageView = this.viewHolder.presenceIcon;
                // The user's own presence decides the bullet first. It is read from PULSE_PREF
                // under self_presence, defaulting to Offline, and while it is Offline every
                // colleague shows the offline bullet.
                String selfPresence = ((Context) this.contextRef.get()).getSharedPreferences(Constants.PULSE_PREF, Context.MODE_PRIVATE).getString("self_presence", "Offline");
                imageView.setVisibility(View.VISIBLE);
                if (selfPresence.equalsIgnoreCase("Offline")) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageResource(R.drawable.offline_bullet);
                } else {
                    imageView.setImageResource(UiUtility.getPresenceStatusIcon(colleague));
                    // A presence text of On mobile or Online on mobile replaces the icon with the
                    // mobile bullet and also writes presence 3 back onto the cached colleague.
                    if (presenceStr.length() != 0 && (presenceStr.equalsIgnoreCase("On mobile") || presenceStr.equalsIgnoreCase("Online on mobile"))) {
                        colleague.presence = (byte) 3;
                        imageView.setVisibility(View.VISIBLE);
                        imageView.setImageResource(R.drawable.onmobile_bullet);
                    }
                }
                this.viewHolder.muteIcon.setVisibility(View.GONE);
                // Status text is shown only when premium_subscribe_pref is true, which is also the
                // default when it is unset. With no custom status the presence text is shown.
                // Otherwise the custom status model, if present, formats the text; if it is
                // absent, the raw customStatus string is used.
                if (((Context) this.contextRef.get()).getSharedPreferences(Constants.SETTINGS_SHARED_PREF_NAME, Context.MODE_PRIVATE).getBoolean("premium_subscribe_pref", true)) {
                    if (colleague.customStatus == null || colleague.customStatus.trim().length() == 0) {
                        this.viewHolder.statusText.setVisibility(View.VISIBLE);
                        this.viewHolder.statusText.setText(presenceStr);
                    } else {
                        this.viewHolder.statusText.setVisibility(View.VISIBLE);
                        TextView textView = this.viewHolder.statusText;
                        if (colleague.customStatusModel != null) {
                            // For a DND status with an expiry, the result is the display status, a
                            // space, then "| ", the do-not-disturb string, a space, and the
                            // until-format string filled with the formatted expiry. With an expiry
                            // of 0 the until part is left off.
                            StringBuilder statusBuilder = new StringBuilder().append(colleague.customStatusModel.getDisplayStatus()).append(" ");
                            String dndText = "";
                            if (colleague.customStatusModel.isDND()) {
                                StringBuilder dndBuilder = new StringBuilder().append("| ").append(((Context) this.contextRef.get()).getString(R.string.str_do_not_distrub_until));
                                if (colleague.customStatusModel.getStatusExpireTime() != 0L) {
                                    dndText = " " + String.format(((Context) this.contextRef.get()).getString(R.string.str_until_format), TimeUtility.getAckFormatTime(colleague.customStatusModel.getStatusExpireTime()));
                                }
                                dndText = dndBuilder.append(dndText).toString();
                            }
                            textView.setText(statusBuilder.append(dndText).toString());
                        } else {
                            textView.setText(colleague.customStatus);
                        }
                    }
                } else {
                    this.viewHolder.statusText.setVisibility(View.GONE);
                }
                // An activeAt of -1 replaces the status text with the invited string.
                // inviteRequestSent then picks the controls: 1 shows the progress bar, 2 shows a
                // button labelled invited. Any other value offers reinvite to admins, or when
                // inviteOtherEmployeesAccess is A or M.
                if (colleague.activeAt == -1) {
                    this.viewHolder.statusText.setVisibility(View.VISIBLE);
                    this.viewHolder.statusText.setText(((Context) this.contextRef.get()).getResources().getString(R.string.str_invited));
                    if (colleague.inviteRequestSent == 1) {
                        this.viewHolder.progressBar.setVisibility(View.VISIBLE);
                        this.viewHolder.inviteButton.setVisibility(View.GONE);
                    } else if (colleague.inviteRequestSent == 2) {
                        this.viewHolder.progressBar.setVisibility(View.GONE);
                        this.viewHolder.inviteButton.setVisibility(View.VISIBLE);
                        this.viewHolder.inviteButton.setText(((Context) this.contextRef.get()).getResources().getString(R.string.str_invited));
                    } else {
                        if (Engage.isAdmin || Engage.inviteOtherEmployeesAccess.equalsIgnoreCase("A") || Engage.inviteOtherEmployeesAccess.equalsIgnoreCase("M")) {
                            this.viewHolder.inviteButton.setText(((Context) this.contextRef.get()).getResources().getString(R.string.str_reinvite));
                            this.viewHolder.inviteButton.setVisibility(View.VISIBLE);
                            PressEffectHelper.attach(this.viewHolder.inviteButton);
                            // The click goes to the context as listener, with the colleague
                            // attached as the button's tag.
                            this.viewHolder.inviteButton.setOnClickListener((View.OnClickListener) this.contextRef.get());
                            this.viewHolder.inviteButton.setTag(colleague);
                        } else {
                            this.viewHolder.inviteButton.setVisibility(View.GONE);
                        }
                        this.viewHolder.progressBar.setVisibility(View.GONE);
                    }
                } else {
                    this.viewHolder.inviteButton.setVisibility(View.GONE);
                    this.viewHolder.progressBar.setVisibility(View.GONE);
                }
            }
        } else if (item.objectType == (byte) 1) {
            this.viewHolder.statusText.setVisibility(View.GONE);
            this.viewHolder.inviteButton.setVisibility(View.GONE);
            this.viewHolder.presenceIcon.setVisibility(View.GONE);
            this.viewHolder.progressBar.setVisibility(View.GONE);
            MConversation conversation = (MConversation) item;
            // Name and last-activity time prefer the MATeamsCache entry. Without one, the
            // conversation's own name is used and the time is hidden.
            Project team = MATeamsCache.getInstance().getTeam(conversation.id);
            name = conversation.name;
            if (team != null) {
                name = team.name;
            }
            if (team != null && team.getTimeOfLastActivity() != 0) {
                this.viewHolder.timeText.setVisibility(View.VISIBLE);
                // Shows the last-message string, a space, then the time from
                // TimeUtility.formatActiveAtTime.
                this.viewHolder.timeText.setText(((Context) this.contextRef.get()).getString(R.string.str_last_message_was) + " " + TimeUtility.formatActiveAtTime(team.getTimeOfLastActivity(), true));
            } else {
                this.viewHolder.timeText.setVisibility(View.GONE);
            }
            processView(this.viewHolder.avatar, team);
            if (team != null && team.isMute) {
                this.viewHolder.muteIcon.setImageResource(R.drawable.mute_icon);
                this.viewHolder.muteIcon.setVisibility(View.VISIBLE);
            } else {
                this.viewHolder.muteIcon.setVisibility(View.GONE);
            }
        }

        this.viewHolder.nameText.setText(name);
        this.viewHolder.nameText.setTag(item);
        // The divider is hidden on every row.
        this.currentView.findViewById(R.id.contact_item_divider).setVisibility(View.GONE);
        return this.currentView;
    }

    /**
     * Public refresh hook, also used by the filter's publishResults.
     */
    public void notifyData() {
        notifyDataSetChanged();
    }

    /**
     * Sets up a circular avatar. The placeholder is a default drawable built from the user or team
     * name. A remote image is requested only when the model has a URL and no default-photo flag;
     * otherwise Uri.EMPTY is set, leaving the placeholder in view.
     */
    public void processView(SimpleDraweeView simpleDraweeView, MModel mModel) {
        EngageUser engageUser = null;
        MConversation team = null;
        if (simpleDraweeView != null) {
            try {
                simpleDraweeView.setVisibility(View.VISIBLE);
                RoundingParams roundingParams = simpleDraweeView.getHierarchy().getRoundingParams();
                // Circle rounding is applied only when the hierarchy already has rounding params.
                if (roundingParams != null) {
                    roundingParams.setRoundAsCircle(true);
                    simpleDraweeView.getHierarchy().setRoundingParams(roundingParams);
                }
                if (mModel.objectType == (byte) 0) {
                    engageUser = (EngageUser) mModel;
                    GenericDraweeHierarchy genericDraweeHierarchy = simpleDraweeView.getHierarchy();
                    Cache.getInstance();
                    genericDraweeHierarchy.setPlaceholderImage(Cache.getDefaultDrawableFromUserName((Context) this.contextRef.get(), engageUser));
                    if (engageUser.hasDefaultPhoto) {
                        simpleDraweeView.setImageURI(Uri.EMPTY);
                    } else if (engageUser.imageUrl != null) {
                        // Spaces are escaped before parsing, so "a b.png" becomes "a%20b.png".
                        simpleDraweeView.setImageURI(Uri.parse(engageUser.imageUrl.replaceAll(" ", "%20")));
                    }
                } else if (mModel.objectType == (byte) 1) {
                    MConversation conversation = (MConversation) mModel;
                    // For team rows the avatar comes from the TeamsCache entry for the
                    // conversation id.
                    team = TeamsCache.getInstance().getTeam(conversation.id);
                    GenericDraweeHierarchy genericDraweeHierarchy2 = simpleDraweeView.getHierarchy();
                    Cache.getInstance();
                    genericDraweeHierarchy2.setPlaceholderImage(Cache.getDefaultDrawableFromConvName((Context) this.contextRef.get(), team));
                    if (team != null) {
                        if (team.hasDefaultPhoto) {
                            simpleDraweeView.setImageURI(Uri.EMPTY);
                        } else if (team.profileImageUrl != null) {
                            simpleDraweeView.setImageURI(Uri.parse(team.profileImageUrl.replaceAll(" ", "%20")));
                        }
                    } else {
                        // With no team entry, the conversation member at index 1 supplies the
                        // avatar. If the member list is null or empty, no user is found and only
                        // the placeholder shows.
                        if (conversation.members != null && !conversation.members.isEmpty()) {
                            engageUser = (EngageUser) ((MMember) conversation.members.get(1)).user;
                        }
                        if (engageUser == null || engageUser.hasDefaultPhoto) {
                            if (engageUser != null) {
                                GenericDraweeHierarchy genericDraweeHierarchy3 = simpleDraweeView.getHierarchy();
                                Cache.getInstance();
                                genericDraweeHierarchy3.setPlaceholderImage(Cache.getDefaultDrawableFromUserName((Context) this.contextRef.get(), engageUser));
                                simpleDraweeView.setImageURI(Uri.EMPTY);
                            } else {
                                simpleDraweeView.setImageURI(Uri.EMPTY);
                            }
                        } else {
                            String imageUrl = engageUser.imageUrl;
                            GenericDraweeHierarchy genericDraweeHierarchy4 = simpleDraweeView.getHierarchy();
                            Cache.getInstance();
                            genericDraweeHierarchy4.setPlaceholderImage(Cache.getDefaultDrawableFromUserName((Context) this.contextRef.get(), engageUser));
                            if (imageUrl != null) {
                                simpleDraweeView.setImageURI(Uri.parse(imageUrl.replaceAll(" ", "%20")));
                            }
                        }
                    }
                }
            } catch (Exception e) {
                // On any exception, shows the name-based placeholder for whichever user or team
                // was resolved before the failure, then clears the image.
                e.printStackTrace();
                if (engageUser != null) {
                    simpleDraweeView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName((Context) this.contextRef.get(), engageUser));
                } else if (team != null) {
                    GenericDraweeHierarchy genericDraweeHierarchy5 = simpleDraweeView.getHierarchy();
                    Cache.getInstance();
                    genericDraweeHierarchy5.setPlaceholderImage(Cache.getDefaultDrawableFromConvName((Context) this.contextRef.get(), team));
                }
                simpleDraweeView.setImageURI(Uri.EMPTY);
            }
        }
    }

    /**
     * Copies the new rows into the existing items Vector under its lock, then points visibleItems
     * at that Vector so the filter searches the new data. A null argument is ignored. This method
     * does not refresh the list itself; notifyData does that.
     */
    public void setData(Vector vector) {
        if (vector != null) {
            if (this.items == null) {
                this.items = new Vector();
            }
            synchronized (this.items) {
                this.items.clear();
                this.items.addAll(vector);
            }
            this.visibleItems = this.items;
        }
    }

    @Override
    public UserFilter getFilter() {
        // Created on first request and reused afterwards.
        if (this.userFilter == null) {
            this.userFilter = new UserFilter();
        }
        return this.userFilter;
    }

    /**
     * Holds a row's child views so recycled rows skip the findViewById lookups.
     */
    public class ViewHolder {
        SimpleDraweeView avatar;
        TextView nameText, inviteButton, timeText;
        ImageView presenceIcon, muteIcon;
        ProgressBar progressBar;
        TextView statusText;
    }

    /**
     * Android's Filter runs performFiltering on a worker thread and publishResults on the main
     * thread.
     */
    public class UserFilter extends Filter {

        @Override
        protected Filter.FilterResults performFiltering(CharSequence charSequence) {
            String lowerCase = charSequence == null ? "" : charSequence.toString().toLowerCase();
            Filter.FilterResults filterResults = new Filter.FilterResults();
            if (!TextUtils.isEmpty(lowerCase.trim())) {
                Vector vector = new Vector();
                // Filters a copy of visibleItems, so the loop does not see changes made to that
                // Vector while it runs.
                Vector source = new Vector(ColleagueTeamSubListAdapter.this.visibleItems);
                if (!source.isEmpty()) {
                    for (int i = 0; i < source.size(); i++) {
                        MModel mModel = (MModel) source.get(i);
                        // A row matches when any space-separated word of its lowercased name
                        // starts with the query. For example, "de" matches "Sales Desk" through
                        // "desk". The query itself is not split, so "sales de" matches nothing,
                        // because no single word starts with it.
                        String[] split = mModel.getName().toLowerCase().split(" ");
                        for (String str : split) {
                            if (str.startsWith(lowerCase) || str.equalsIgnoreCase(lowerCase)) {
                                vector.add(mModel);
                                break;
                            }
                        }
                    }
                }
                filterResults.values = vector;
                filterResults.count = vector.size();
            } else {
                // A blank or whitespace-only query returns visibleItems unchanged.
                filterResults.values = ColleagueTeamSubListAdapter.this.visibleItems;
                filterResults.count = ColleagueTeamSubListAdapter.this.visibleItems.size();
            }
            return filterResults;
        }

        @Override
        protected void publishResults(CharSequence charSequence, Filter.FilterResults filterResults) {
            if (filterResults.values != null) {
                // getCount and getItem now serve the filtered rows, while visibleItems stays the
                // unfiltered source.
                ColleagueTeamSubListAdapter.this.items = (Vector) filterResults.values;
            }
            ColleagueTeamSubListAdapter.this.notifyData();
        }
    }
}
