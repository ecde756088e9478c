package com.ms.engage.ui;

import com.ms.engage.widget.menudrawer.MenuDrawer;

    class ProjectDrawerStateListener implements MenuDrawer.OnDrawerStateChangeListener {
        final ProjectDetailsView view;

        ProjectDrawerStateListener(ProjectDetailsView projectDetailsView) {
            view = projectDetailsView;
        }

        @Override
        public void onDrawerStateChange(int oldState, int newState) {
            // Only the open and opening states refresh the options list. Every other drawer state is ignored.
            if (newState == MenuDrawer.STATE_OPEN || newState == MenuDrawer.STATE_OPENING) {
                view.refreshOptionsList();
            }
        }
    }
