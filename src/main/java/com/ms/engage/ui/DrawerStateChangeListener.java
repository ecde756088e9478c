/*
 * Drawer state callback shared by two screens and chosen by type: type 0 treats the target as an
 * MAComposeScreen, and any other type treats it as a ProjectDetailsView.
 */
package com.ms.engage.ui;

import android.app.Activity;

import com.ms.engage.utils.Utility;
import com.ms.engage.widget.menudrawer.MenuDrawer;

public final class DrawerStateChangeListener implements MenuDrawer.OnDrawerStateChangeListener {
	public final int type;
	public DrawerStateChangeListener(EngageBaseActivity engageBaseActivity, int type) {
		this.type = type;
		this.target = engageBaseActivity;
	}
	public final Object target;
	@Override // com.ms.engage.widget.menudrawer.MenuDrawer.OnDrawerStateChangeListener
	public final void onDrawerStateChange(int oldState, int newState) {
		int i = this.type;
		int openingState = 4;
		int openState = 8;
		switch (i) {
			case 0:
				MAComposeScreen mAComposeScreen = (MAComposeScreen) this.target;
				mAComposeScreen.getClass();
				// When the compose drawer opens or starts opening, the keyboard is hidden and the
				// drawer's option list and coworker view are rebuilt from the current colleague
				// and conversation; every other state does nothing.
				if (newState == openState || newState == openingState) {
					Utility.hideKeyboard((Activity) mAComposeScreen._instance.get());
					mAComposeScreen.updateRightDrawerOptionsList(mAComposeScreen.colleague, mAComposeScreen.conv);
					mAComposeScreen.addCoworkerView();
					return;
				}
				break;
			default:
				// Every other type forwards both states unchanged to ProjectDetailsView's static
				// handler.
				ProjectDetailsView.onDrawerStateChanged((ProjectDetailsView) this.target, oldState, newState);
				return;
		}
	}
}
