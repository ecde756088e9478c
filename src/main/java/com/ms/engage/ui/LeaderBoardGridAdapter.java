/*
 * Binds leaderboard entries to grid rows, and each row shows the entry's name, its award count
 * with a singular or plural label, its rank and an avatar. getView reuses recycled rows through
 * the ViewHolder kept in the view's tag. It then picks the avatar source by the entry's type: a
 * user is looked up in the colleague cache and a team in the teams cache. When the cache has no
 * match, loadAvatarImage falls back to the image URL carried by the entry itself. Avatars are
 * drawn as circles when the photo shape setting is 2 and the image hierarchy already has rounding
 * params.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.facebook.drawee.drawable.ScalingUtils;
import com.facebook.drawee.generic.RoundingParams;
import com.facebook.drawee.view.SimpleDraweeView;
import com.ms.engage.Cache.Cache;
import com.ms.engage.Cache.EngageUser;
import com.ms.engage.Cache.MAColleaguesCache;
import com.ms.engage.Cache.MATeamsCache;
import com.ms.engage.R;
import com.ms.engage.model.LeaderboardItem;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.utils.Utility;

import java.util.List;

import ms.imfusion.model.MConversation;

public class LeaderBoardGridAdapter extends BaseAdapter {

    /**
     * Elements are cast to LeaderboardItem on every access, so any other element type throws
     * ClassCastException when its row is drawn. The list may be null, and then getCount reports 0
     * and no row is requested.
     */
    private final List items;
    private Context context;

    public LeaderBoardGridAdapter(Context context, List items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public int getCount() {
        if (items != null) {
            return items.size();
        }
        return 0;
    }

    @Override
    public LeaderboardItem getItem(int position) {
        return (LeaderboardItem) items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every position reports id 0, so rows cannot be told apart by id.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View gridView;
        ViewHolder viewHolder;
        // A row is inflated only when there is no recycled view. Its child views are looked up
        // once and kept in the ViewHolder tag, so later reuses skip findViewById.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            LayoutInflater inflater = (LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            gridView = inflater.inflate(R.layout.leaderboard_list_item, parent, false);
            viewHolder.nameText = (TextView) gridView.findViewById(R.id.lblListItem);
            viewHolder.awardText = (TextView) gridView.findViewById(R.id.textViewAward);
            viewHolder.rankText = (TextView) gridView.findViewById(R.id.gridItemTextView);
            viewHolder.imageView = (SimpleDraweeView) gridView.findViewById(R.id.imageView);
            viewHolder.item = (LeaderboardItem) items.get(position);
            gridView.setTag(viewHolder);
        } else {
            gridView = convertView;
            viewHolder = (ViewHolder) gridView.getTag();
        }
        viewHolder.nameText.setText(((LeaderboardItem) items.get(position)).name);
        String award = ((LeaderboardItem) items.get(position)).getAwardCount();
        // The label is singular only for the exact text "1": "1" gives "1 " plus str_award, while
        // "3" or "01" gives str_awards. award must not be null here.
        viewHolder.awardText.setText(award + " " + (award.equals("1") ? context.getString(R.string.str_award) : context.getString(R.string.str_awards)));
        viewHolder.rankText.setText(((LeaderboardItem) items.get(position)).rank);
        String type = ((LeaderboardItem) items.get(position)).getType();
        // Circle rounding edits the existing params, so a view whose hierarchy has no rounding
        // params keeps the shape its layout defines.
        if (Utility.getPhotoShape(context) == 2) {
            RoundingParams roundingParams = viewHolder.imageView.getHierarchy().getRoundingParams();
            if (roundingParams != null) {
                roundingParams.setRoundAsCircle(true);
                viewHolder.imageView.getHierarchy().setRoundingParams(roundingParams);
            }
        }
        // The type is matched ignoring case here. A type that is neither user nor team sets no
        // image source in this method.
        if (type.equalsIgnoreCase("user")) {
            EngageUser colleague = MAColleaguesCache.getInstance().getColleague(((LeaderboardItem) items.get(position)).id);
            if (colleague != null) {
                SimpleDraweeView uView = viewHolder.imageView;
                uView.setVisibility(View.VISIBLE);

                if (Utility.getPhotoShape(context) == 2) {
                    RoundingParams roundingParams = uView.getHierarchy().getRoundingParams();
                    if (roundingParams != null) {
                        roundingParams.setRoundAsCircle(true);
                        uView.getHierarchy().setRoundingParams(roundingParams);
                    }
                }
                // The name-based placeholder is set before any URI, so it is in place whatever URI
                // follows.
                uView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromUserName(context, colleague), ScalingUtils.ScaleType.CENTER_CROP);
                // A colleague flagged as having the default photo, or one with no URL, gets
                // Uri.EMPTY instead of a network image.
                if (!colleague.hasDefaultPhoto) {
                    if (colleague.imageUrl != null) {
                        // Spaces are percent-encoded before parsing, so "a b.png" becomes
                        // "a%20b.png". Other characters are passed through as they are.
                        if (colleague.imageUrl.contains(" ")) {
                            String formattedImageUrl = colleague.imageUrl.replaceAll(" ", "%20");
                            uView.setImageURI(Uri.parse(formattedImageUrl));
                        } else {
                            uView.setImageURI(Uri.parse(colleague.imageUrl));
                        }
                    } else {
                        uView.setImageURI(Uri.EMPTY);
                    }


                } else {
                    uView.setImageURI(Uri.EMPTY);
                }
            } else {

                // With no cached colleague, the entry's own name and image URL are used instead.
                loadAvatarImage(viewHolder, position);
            }
        } else {
            if (type.equalsIgnoreCase("team")) {
                MConversation conversation = MATeamsCache.getInstance()
                        .getProject(((LeaderboardItem) items.get(position)).id);
                if (conversation != null) {
                    SimpleDraweeView convView = viewHolder.imageView;
                    convView.setVisibility(View.VISIBLE);
                    if (Utility.getPhotoShape(context) == 2) {
                        RoundingParams roundingParams = convView.getHierarchy().getRoundingParams();
                        if (roundingParams != null) {
                            roundingParams.setRoundAsCircle(true);
                            convView.getHierarchy().setRoundingParams(roundingParams);
                        }
                    }
                    // A conversation without a colour gets the next one from UiUtility, written
                    // onto the cached object before the name-based placeholder is built from it.
                    if (conversation.bgColor == 0) {
                        conversation.bgColor = UiUtility.getNextColor();
                    }
                    convView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromConvName(context, conversation), ScalingUtils.ScaleType.CENTER_CROP);
                    if (!conversation.hasDefaultPhoto) {
                        if (conversation.profileImageUrl != null) {
                            if (conversation.profileImageUrl.contains(" ")) {
                                String formattedImageUrl = conversation.profileImageUrl.replaceAll(" ", "%20");
                                convView.setImageURI(Uri.parse(formattedImageUrl));
                            } else {
                                convView.setImageURI(Uri.parse(conversation.profileImageUrl));
                            }
                        } else {
                            convView.setImageURI(Uri.EMPTY);
                        }


                    } else {
                        convView.setImageURI(Uri.EMPTY);
                    }
                } else {

                    // With no cached team, the entry's own name and image URL are used instead.
                    loadAvatarImage(viewHolder, position);
                }
            }
        }
        return gridView;
    }


    /**
     * Builds the avatar from the entry alone. A placeholder is drawn from the entry's name at 90
     * dp, converted to pixels, and then the entry's image URL is set unless it points at a default
     * picture.
     */
    private void loadAvatarImage(ViewHolder viewHolder, int position) {
        viewHolder.imageView.getHierarchy().setPlaceholderImage(Cache.getDefaultDrawableFromMessageSenderName(context, ((LeaderboardItem) items.get(position)).name,
                UiUtility.dpToPx(context, 90.0F)));
        SimpleDraweeView mIconView = viewHolder.imageView;
        // Only load the image when it is not the server's default placeholder picture
        if ((((LeaderboardItem) items.get(position)).getType().equals("user")) ? !((LeaderboardItem) items.get(position)).getImage().contains("images/profile")
                : (((LeaderboardItem) items.get(position)).getType().equals("team")) ? !((LeaderboardItem) items.get(position)).getImage().contains("images/default")
                : true) {
            // The type is compared case-sensitively here. "user" skips URLs containing
            // images/profile and "team" skips images/default. Any other value, including "User"
            // that getView matched ignoring case, always loads the URL.
            Uri uri = Uri.parse(((LeaderboardItem) items.get(position)).getImage());
            mIconView.setImageURI(uri);
        } else {
            mIconView.setImageURI(Uri.EMPTY);
        }
    }

    /**
     * Holds one row's views so a recycled row can be rebound without lookups. item is filled only
     * when the row is first inflated.
     */
    public static class ViewHolder {
        TextView nameText;
        TextView awardText;
        TextView rankText;
        SimpleDraweeView imageView;
        LeaderboardItem item;
    }
}
