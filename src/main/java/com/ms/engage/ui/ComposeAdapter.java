/*
 * Shows compose-menu entries as rows, each item a String label that picks an icon glyph and a
 * display title. getView inflates or reuses a row and finds the icon by comparing the label with
 * localized resource strings. It shows a reworded title for three labels. The row container, title
 * and icon all share one click listener, and title and icon are tagged with the raw label so the
 * listener can tell which entry was tapped. setData swaps the contents in place and does not
 * notify the list, so the caller must call notifyDataSetChanged.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ms.engage.Cache.ConfigurationCache;
import com.ms.engage.Cache.TaskCache;
import com.ms.engage.R;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.TextAwesome;

import java.util.ArrayList;

public class ComposeAdapter extends BaseAdapter {
    private final Context context;
    private final View.OnClickListener clickListener;
    private final LayoutInflater inflater;
    /**
     * Raw list that must hold Strings, because getView casts each item to String and any other
     * type throws ClassCastException.
     */
    private ArrayList items;


    public ComposeAdapter(Context context, ArrayList prItems, View.OnClickListener clickListener) {
        // The context must be an Activity, or this cast throws.
        inflater = ((Activity) context).getLayoutInflater();
        items = prItems;
        // A null list becomes an empty one, so getCount returns 0 and setData can still fill it
        // later.
        if (items == null) items = new ArrayList();

        this.context = context;
        this.clickListener = clickListener;
    }

    @Override
    public int getCount() {

        return items.size();
    }

    @Override
    public Object getItem(int position) {

        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so ids change whenever setData reorders or replaces items.
        return position;
    }

    /**
     * Cached child views, stored as the row's tag so a recycled row skips the findViewById
     * lookups.
     */
    class ViewHolder {
        RelativeLayout container;
        TextView title;
        TextAwesome image;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parentView) {

        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            // Passing the parent with attachToRoot false applies the parent's layout params while
            // leaving the ListView to attach the row.
            convertView = inflater.inflate(R.layout.compose_item, parentView, false);


            viewHolder.container = convertView.findViewById(R.id.compose_item_container);

            viewHolder.title = convertView.findViewById(R.id.compose_title);
            viewHolder.title.setOnClickListener(clickListener);
            // These tags only match the position the row was created for; they are rewritten on
            // every bind further down, so recycled rows carry the current label.
            viewHolder.title.setTag(items.get(position));

            viewHolder.image = convertView.findViewById(R.id.compose_image);
            viewHolder.image.setOnClickListener(clickListener);
            viewHolder.image.setTag(items.get(position));

            // The container gets the listener but no tag, so the listener receives the container
            // view itself.
            viewHolder.container.setOnClickListener(clickListener);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        
        String str = (String) items.get(position);
        // Question-circle glyph is the fallback when no branch below matches the label.
        int imageId=R.string.far_fa_question_circle;
        viewHolder.container.setVisibility(View.VISIBLE);
        viewHolder.image.setVisibility(View.VISIBLE);
        viewHolder.title.setVisibility(View.VISIBLE);

        String title = (String) items.get(position);

        // Exact, case-sensitive matches against strings resolved on every bind, so labels must
        // come from the same resources and locale; the first match wins.
        if(str.equals(context.getString(R.string.str_ask_a_question))) {
            imageId = R.string.far_fa_question_circle;
        }
        else if(str.equals(context.getString(R.string.post_an_idea))) {
            imageId = R.string.far_fa_lightbulb;
        }
        else if(str.equals(context.getString(R.string.send_direct_messages))) {
            imageId = R.string.far_fa_envelope;
        }
        else if(str.equals(context.getString(R.string.start_chat))) {
            imageId = R.string.far_fa_comments;
        }
        else if(str.equals(context.getString(R.string.str_create_a) + " " + TaskCache.taskNameSingular)) {
            imageId = R.string.far_fa_tasks;
        }
        else if(str.equals(context.getString(R.string.str_create_a_poll))) {
            imageId = R.string.far_fa_chart_bar;
        }
        else if(str.equals(context.getString(R.string.share_an_update))) {
            imageId = R.string.far_fa_newspaper;
        }
        else if(str.equals(context.getString(R.string.str_write_a_post))) {
            imageId = R.string.far_fa_quote_left;
        }
        else if(str.equals(context.getString(R.string.str_update_team))) {
            imageId = R.string.far_fa_users;
        }
        else if(str.equals(context.getString(R.string.str_post_photo_video))) {
            imageId = R.string.far_fa_file_upload;
        }
        else if(str.equals(context.getString(R.string.str_give_an_award))) {
            imageId = R.string.far_fa_trophy;
        }
        else if(str.equals(context.getString(R.string.str_plan_an_event))) {
            imageId = R.string.far_fa_calendar_check;
        }
        else if(str.equals(context.getString(R.string.str_greeting))) {
            imageId = R.string.far_fa_gift_card;
        }
        else if(str.equals(context.getString(R.string.str_more))) {
            imageId = R.string.far_fa_arrow_alt_circle_up;
        }
        else if(str.equals(context.getString(R.string.start_an_idea_compaign))) {
            imageId = R.string.far_fa_lightbulb_exclamation;
        }
        else if(str.equals(context.getString(R.string.create_a_wiki))) {
            imageId = R.string.far_fa_file_word;
        }
        else if(str.equals(context.getString(R.string.create_a_wiki))) {
            imageId = R.string.far_fa_file_word;
        }
        else if(str.equals(context.getString(R.string.str_set_reminder))) {
            imageId = R.string.far_fa_alarm_clock;
        }
        else if(str.equals(context.getString(R.string.create_a_note))) {
            imageId = R.string.far_fa_pencil_alt;
        }
        else if(str.equals(context.getString(R.string.add_a_todo))) {
            imageId = R.string.far_fa_list;
        }
        else if(str.equals(context.getString(R.string.add_to_media_lib))) {
            imageId = R.string.far_fa_image;
        }
        else if(str.startsWith(context.getString(R.string.str_more))) {
            imageId = R.string.far_fa_arrow_alt_circle_up;
        }
        // setText(int) takes a string resource id; the glyph text it resolves to is drawn as an
        // icon by TextAwesome.
        viewHolder.image.setText(imageId);

        viewHolder.title.setText(title);
        // Tags keep the raw label even when the displayed title is replaced below, so click
        // handling compares against the unmodified label.
        viewHolder.image.setTag(title);
        viewHolder.title.setTag(title);

        // Unlike the icon lookup, these title rewrites ignore case.
        if (title.equalsIgnoreCase(context.getString(R.string.send_direct_messages))) {
            viewHolder.title.setText(Utility.getDirectMessageName(context));
        } else if (title.equalsIgnoreCase(context.getString(R.string.str_greeting))) {
            // Fills the greeting string into the send_a_direct_messages format template.
            viewHolder.title.setText(String.format(context.getString(R.string.send_a_direct_messages), context.getString(R.string.str_greeting)));
        } else if(title.equalsIgnoreCase(context.getString(R.string.add_to_media_lib))){
            // Fills the configured media gallery label into the add_to_per template.
            viewHolder.title.setText(String.format(context.getString(R.string.add_to_per), ConfigurationCache.mediaGalleryLabel));
        }

        return convertView;
    }

    /**
     * Null data is ignored and the current items stay; otherwise the list is cleared and refilled
     * in the same list object.
     */
    public void setData(ArrayList data){
        if (data != null) {
            if(items == null) items = new ArrayList();
            items.clear();
            items.addAll(data);
        }
    }
}
