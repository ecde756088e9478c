package com.ms.engage.ui;

import com.ms.engage.widget.menudrawer.MenuDrawer;

    class ProjectDrawerCloseListener implements MenuDrawer.OnDrawerStateChangeListener {
        final ProjectDetailsView view;

        ProjectDrawerCloseListener(ProjectDetailsView projectDetailsView) {
            view = projectDetailsView;
        }

        @Override
        public void onDrawerStateChange(int oldState, int newState) {
            // Only states 8 and 4 refresh the options list. Other drawer states are ignored.
            if (newState == 8 || newState == 4) {
                view.refreshOptionsList();
            }
        }
    }
