package com.ms.engage.ui;

import com.ms.engage.widget.menudrawer.MenuDrawer;

    class ProjectDrawerStateListener implements MenuDrawer.OnDrawerStateChangeListener {
        final ProjectDetailsView view;

        ProjectDrawerStateListener(ProjectDetailsView projectDetailsView) {
            view = projectDetailsView;
        }

        @Override
        public void onDrawerStateChange(int oldState, int newState) {
            // Only states 8 and 4 refresh the options list. Every other drawer state is ignored.
            if (newState == 8 || newState == 4) {
                view.refreshOptionsList();
            }
        }
    }
