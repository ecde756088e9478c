/*
 * Lists intranet sub-pages as CompanyInfoModel rows, each with a title, an icon and an arrow, for
 * a ListView-style adapter. getView inflates a row only when no recycled view is passed in. The
 * icon text colors of the first inflated row are saved, so later rows without their own icon color
 * fall back to them. An iconClass picks an icon glyph and a font by its prefix; without one, a
 * fixed drawable is shown in place of text.
 */
package com.ms.engage.ui;

import android.content.Context;
import android.content.res.ColorStateList;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.ms.engage.EngageApp;
import com.ms.engage.R;
import com.ms.engage.model.CompanyInfoModel;
import com.ms.engage.utils.Utility;
import com.ms.engage.widget.TextAwesome;

import java.util.ArrayList;

public class IntranetSubPagesListAdapter extends BaseAdapter {

	private final ArrayList items;
	private final Context context;
	private ColorStateList defaultIconColors;

	public IntranetSubPagesListAdapter(ArrayList items) {
		// The application context is used for inflating rows and loading resources, not any
		// activity.
		this.context = EngageApp.baseAppIntsance.get().getApplicationContext();
		this.items = items;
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
		// Always 0, so row ids do not tell items apart.
		return 0;
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		if(view==null){
			LayoutInflater inflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = inflater.inflate(R.layout.intranet_subpages_list_item,null);
			if (defaultIconColors == null)
				defaultIconColors = ((TextView) view.findViewById(R.id.icon)).getTextColors();
		}
		TextView title = view.findViewById(R.id.title);
		TextAwesome icon = view.findViewById(R.id.icon);
		view.findViewById(R.id.arrow_img).setVisibility(View.VISIBLE);
		CompanyInfoModel ciModel = (CompanyInfoModel) items.get(position);
		title.setText(ciModel.shortName);
		// A recycled row may carry another item's drawable or color, so the drawable is cleared
		// and the color set again on each bind. The prefix "fa " selects setFont(""), "fab"
		// selects "fab", and anything else calls init(); for example, "fab x" selects "fab"
		// because its third character is not a space.
		if(ciModel.iconClass != null){
			icon.setCompoundDrawablesWithIntrinsicBounds(null, null, null, null);
			Utility.getStringResourceByName(context,ciModel.iconClass,icon);
			if (ciModel.iconClass.startsWith("fa ")) {
				icon.setFont("");
			} else if (ciModel.iconClass.startsWith("fab")) {
				icon.setFont("fab");
			} else {
				icon.init();
			}
			if(ciModel.iconColor !=0)
				icon.setTextColor(ciModel.iconColor);
			else if (defaultIconColors != null)
				icon.setTextColor(defaultIconColors);
		}
		else {
			icon.setText("");
			icon.setCompoundDrawablesWithIntrinsicBounds(ContextCompat.getDrawable(context,R.drawable.subpages_list_icon),null,null,null);
		}
		return view;
	}
}
