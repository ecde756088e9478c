/*
 * Lists document folders in order: the row at position 0 gets a folder image and, when its id is
 * "0", a fixed root label, while each later row gets an arrow image and the name from
 * UiUtility.getFolderName. The list is given to the constructor, and rows are recycled through a
 * view holder kept in each row's tag.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.AdvancedDocument;
import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.utils.UiUtility;
import com.ms.engage.widget.TextAwesome;

import java.util.ArrayList;

public class FileHierarchyAdapter extends BaseAdapter {

    private final ArrayList documents;
    LayoutInflater inflater;
    private final Context appContext;

    public FileHierarchyAdapter(final ArrayList documents) {
        // Requires EngageApp.baseAppIntsance to be set when the adapter is built; the application
        // context taken from it backs inflation, strings and colors.
        this.appContext = EngageApp.baseAppIntsance.get().getApplicationContext();
        this.documents = documents;
        this.inflater = (LayoutInflater) appContext
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return this.documents.size();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        FileHierarchyViewHolder holder;
        if (convertView == null) {
            // inflate the layout
            holder = new FileHierarchyViewHolder();
            convertView = this.inflater.inflate(R.layout.intranet_subpages_list_item, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.title);
            holder.icon = (TextAwesome) convertView.findViewById(R.id.icon);
            holder.logo = (ImageView) convertView.findViewById(R.id.logo);
            convertView.setTag(holder);
        } else {
            holder = (FileHierarchyViewHolder) convertView.getTag();

        }
        // The list is raw, so each element is cast; an element of another type throws
        // ClassCastException here.
        final AdvancedDocument document = (AdvancedDocument)this.documents.get(position);

        // The icon view is always hidden and the image view shown, so every row uses an image
        // rather than the icon.
        holder.icon.setVisibility(View.GONE);
        holder.logo.setVisibility(View.VISIBLE);

        holder.title.setTextColor(ContextCompat.getColorStateList(appContext, R.color.event_text_color_selector));
        if(position == 0){
            // Only the first row checks for the id "0"; for it the title is the fixed root string
            // instead of the folder's computed name.
            final String folderName = document.id.equalsIgnoreCase("0") ? appContext.getString(R.string.mango_docs_cloud) : UiUtility.getFolderName(document, appContext);
            holder.title.setText(folderName);
            holder.logo.setImageResource(R.drawable.hollow_files_folder);
        }
        else{
            holder.title.setText(UiUtility.getFolderName(document, appContext));
            holder.logo.setImageResource(R.drawable.hierarchy_arrow);
        }

        return convertView;
    }

    @Override
    public AdvancedDocument getItem(int position) {

        return (AdvancedDocument) this.documents.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    class FileHierarchyViewHolder
    {
        TextView title;
        TextAwesome icon;
        ImageView logo;

    }

}
