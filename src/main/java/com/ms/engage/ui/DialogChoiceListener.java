/*
 * Dialog click listener whose type picks one of two behaviors. Type 0 joins the options checked in
 * a multi-choice dialog into a text field. Any other type records a share permission choice on a
 * ShareScreen and updates its label.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;
import android.widget.TextView;

import com.google.android.material.textfield.TextInputLayout;
import com.ms.engage.R;

public final class DialogChoiceListener implements DialogInterface.OnClickListener {
    public final int type;
    public final Object target;
    public final Object data;

    public DialogChoiceListener(Object target, Object data, int type) {
        this.type = type;
        this.target = target;
        this.data = data;
    }


	@Override
	public final void onClick(DialogInterface dialog, int whichButton) {
        switch (this.type) {
            case 0: {
                TextInputLayout inputLayout = (TextInputLayout) this.target;
                String[] folderType = (String[]) this.data;

                /* get all selected values
                 */
                boolean[] checkedColors = (boolean[]) inputLayout.getTag();
                String selectedText = "";
                for (int state = 0; state < checkedColors.length; state++) {
                    if (checkedColors[state]) {
                        // Each selected option appends ' name ,', so choosing A and C builds ' A ,
                        // C ,'.
                        selectedText = selectedText + " " +folderType[state]+" ,";
                    }
                }
                if(selectedText.length()>0){
                    // Only the final comma is dropped, leaving ' A , C ' with its spaces. With
                    // nothing selected, the field gets an empty string.
                    selectedText = selectedText.substring(0, selectedText.length()-1);
                }
                inputLayout.getEditText().setText(selectedText);
                dialog.dismiss();

                return;
            }
            default: {
                ShareScreen screen = (ShareScreen) this.target;
                TextView permissionText = (TextView) this.data;
                // The raw button index is stored as the permission index: 0 is editor, 1 is viewer
                // and 2 is viewer without download. Any other index leaves the name empty.
                screen.permissionIndex = whichButton;
                String permissionName = "";
                if(whichButton==0){
                    permissionName = screen.getString(R.string.str_editor);
                }
                else if(whichButton==1){
                    permissionName = screen.getString(R.string.str_viewer);
                }else if(whichButton==2){
                    permissionName = screen.getString(R.string.str_viewer_no_download);
                }

                // For index 1 the label reads the permission string, then ' : ', then the viewer
                // string.
                permissionText.setText(screen.getString(R.string.permission)+" : "+permissionName);
                dialog.dismiss();
                return;
            }
        }
    }

}
