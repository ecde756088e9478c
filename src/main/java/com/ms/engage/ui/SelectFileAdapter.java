/*
 * Fills each row of a file chooser list from an MSFile. It sets the type icon, the name, the extra
 * info and a right-side marker that can be a check, a folder arrow, an empty check box or nothing.
 * Setters choose the chat icon set (fromChat), the office chat style (officeChat), multiple
 * selection and a list of CustomGalleryItem entries. In multiple selection mode, each file's
 * selected flag is worked out again from that list whenever its row is built.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ms.engage.Cache.CustomGalleryItem;
import com.ms.engage.R;
import com.ms.engage.utils.FileUtility;

import java.util.ArrayList;
import java.util.List;

import ms.imfusion.model.MSFile;
import ms.imfusion.ui.FileChooserAdapter;

public class SelectFileAdapter extends FileChooserAdapter {

    private boolean fromChat = false;
    private boolean multipleSelection;
    private boolean officeChat;
    private ArrayList selectedList;

    public SelectFileAdapter(Context context, int id, int name, int info, int image, List items) {
        super(context, id, name, info, image, items);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // convertView is not reused, so every call inflates a new row; c, id, name, info and items
        // come from FileChooserAdapter.
        LayoutInflater inflater = (LayoutInflater)c.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View row = inflater.inflate(c.getResources().getLayout(this.id), parent, false);
        MSFile item = (MSFile) items.get(position);
        if (item != null) {
            ImageView imageView = (ImageView) row.findViewById(R.id.image);
            ImageView checkBoxImg = (ImageView) row.findViewById(R.id.chkBox);
            // A "Parent Directory" entry is the row that goes up one level, and it never shows a
            // marker.
            if (item.getType().equalsIgnoreCase("Parent Directory")) {
                imageView.setImageResource(R.drawable.folder_up);
                checkBoxImg.setVisibility(View.GONE);
            } else if(!item.getType().equals("folder")) {
                if (fromChat)
                    imageView.setImageResource(FileUtility.getChatImageFromExtension(item.getPath()));
                else
                    imageView.setImageResource(FileUtility.getImageForExtension(item.getPath()));
            }

            TextView title = (TextView) row.findViewById(this.name);
            TextView info = (TextView) row.findViewById(this.info);
            if (title != null)
                title.setText(item.getName());

            if (info != null)
                info.setText(item.getExtra());

            // Each file's flag is cleared and then set again only when some selectedList entry
            // matches both its name and its path. An entry removed from the list therefore
            // unchecks the row on its next build. The cast needs every entry to be a
            // CustomGalleryItem.
            if (multipleSelection && item.getType().equalsIgnoreCase("file") && selectedList != null) {
                item.setSelected(false);
                for (CustomGalleryItem file : (ArrayList<CustomGalleryItem>)selectedList) {
                    if (file.fileName.equals(item.getName()) && file.sdcardPath.equals(item.getPath())) {
                        item.setSelected(true);
                    }
                }
            }

            // The marker is picked in this order: selected, parent directory, folder arrow, office
            // chat (hidden), multiple selection (empty tinted box), and otherwise hidden.
            if (item.isSelected()) {

                if (officeChat) {
                    checkBoxImg.setImageResource(R.drawable.check);
                }
                else {
                    checkBoxImg.setImageResource(R.drawable.abc_btn_check_to_on_mtrl_015);
                    // The check drawable is tinted with the theme colour through SRC_ATOP, so only
                    // its visible pixels take the colour.
                    checkBoxImg.getDrawable().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(c, R.color.theme_color), PorterDuff.Mode.SRC_ATOP));
                }
                checkBoxImg.setVisibility(View.VISIBLE);
            } else if (item.getType().equalsIgnoreCase("Parent Directory")) {
                imageView.setImageResource(R.drawable.folder_up);
                checkBoxImg.setVisibility(View.GONE);
            } else if (item.getType().equals("folder")) {
                checkBoxImg.setVisibility(View.VISIBLE);
                checkBoxImg.setImageResource(R.drawable.right_arrow_grey);
            } else if (officeChat) {
                checkBoxImg.setVisibility(View.GONE);
            } else {
                if (multipleSelection) {
                    checkBoxImg.setImageResource(R.drawable.abc_btn_check_material);
                    checkBoxImg.getDrawable().setColorFilter(new PorterDuffColorFilter(ContextCompat.getColor(c, R.color.theme_color), PorterDuff.Mode.SRC_ATOP));
                    checkBoxImg.setVisibility(View.VISIBLE);
                } else
                    checkBoxImg.setVisibility(View.GONE);
            }
        }
        return row;
    }

    public void setFromChat(boolean fromChat) {
        this.fromChat = fromChat;
    }

    public void setMultipleSelection(boolean selection) {
        this.multipleSelection = selection;
    }

    /**
     * The list reference is kept as given, so later changes by the caller show up the next time
     * rows are built.
     */
    public void setSelectedList(ArrayList selectedList) {
        this.selectedList = selectedList;
    }

    public void setIsOfficeChat(boolean officeChat) {
        this.officeChat = officeChat;
    }
}
