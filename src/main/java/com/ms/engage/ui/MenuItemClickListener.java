/*
 * Handles taps on the side drawer's list. String entries are ignored; any other entry is treated
 * as a BaseGridModel whose screen is opened through Utility.callActivity before the drawer closes.
 * Entries with isShortcut not -1 and level not 1 also become the highlighted selection and the
 * recorded active screen.
 */
package com.ms.engage.ui;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.ms.engage.utils.Utility;
import com.ms.engage.widget.menudrawer.MenuDrawer;

import ms.imfusion.model.BaseGridModel;

public class MenuItemClickListener implements AdapterView.OnItemClickListener
{
	MenuDrawer drawer;
	Activity activity;

	public MenuItemClickListener(Activity _activity, MenuDrawer _drawer)
	{
		activity = _activity;
		drawer 	 = _drawer;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id)
	{
		Object targetSelectedItem =	parent.getAdapter().getItem(position);

		// String items are non-clickable rows, so a tap on one does nothing.
		if(!(targetSelectedItem instanceof String))
		{
			int drawerState = drawer.getDrawerState();
			
			BaseGridModel mi = (BaseGridModel) targetSelectedItem;

			if(mi.isShortcut != -1 && mi.level != 1)
			{
				MenuDrawer.setSelectedIndex(position);
				if (parent.getAdapter() instanceof SlideMenuAdapter) {
					((SlideMenuAdapter) parent.getAdapter()).notifyDataSetChanged();
				}
				if(Utility.isServerVersion13_2(activity)) {
					// On 13.2 servers the first row opens the profile menu instead of a screen,
					// clears the highlight, and returns before callActivity.
					if(position == 0) {
						((EngageBaseActivity) activity).showProfileMenu();
						MenuDrawer.setSelectedIndex(-1);
						return;
					}else {
						Utility.setActiveScreenPosition(activity, position);
					}

				}else {
					Utility.setActiveScreenPosition(activity, position);
				}
			}
			else
			{
				if(drawerState == 8 || drawerState == 4)
				{
					drawer.closeMenu();
				}
			}
			BottomMenuAdapter.selIndex = -1;
			// call activity
			Utility.callActivity(mi, activity);

			drawer.closeMenu();
		}
	}

}
