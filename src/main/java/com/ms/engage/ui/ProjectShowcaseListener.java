/*
 * Reacts to a project showcase being shown and dismissed. While the showcase is displayed, the
 * project view's header is flagged as disabled. On dismissal the flag is cleared, the header is
 * rebuilt for the current tab's activity, and the project details are loaded.
 */
package com.ms.engage.ui;

import android.app.Activity;

import com.ms.engage.tour.IShowcaseListener;
import com.ms.engage.tour.MaterialShowcaseView;
import com.ms.engage.ui.trackers.TrackersListView;

    class ProjectShowcaseListener implements IShowcaseListener {
        final ProjectDetailsView view;

        ProjectShowcaseListener(ProjectDetailsView projectDetailsView) {
            view = projectDetailsView;
        }

        @Override
        public void onShowcaseDismissed(MaterialShowcaseView showcaseView) {
            view.headerDisabled = false;
            // The tab's activity is looked up only when the activity manager, the tab host and the
            // current tab tag all exist; otherwise the header falls back to the project name.
            if (null != view.localActivityManager && null != view.tabHost && null != view.tabHost.getCurrentTabTag()) {
                Activity activity = view.localActivityManager.getActivity(view.tabHost.getCurrentTabTag());
                // Any tab activity other than TaskListNewScreen, IdeaListView, ProjectMembersScreen,
                // MediaGalleryListActivity or TrackersListView gets the project-name header.
                // IdeaListView gets label 0.
                if (!(activity instanceof TaskListNewScreen) && !(activity instanceof IdeaListView)
                        && !(activity instanceof ProjectMembersScreen)
                        && !(activity instanceof MediaGalleryListActivity)
                        && !(activity instanceof TrackersListView)) {
                    // A null project gives an empty header title.
                    view.setHeaderBarUI(null != view.project ? view.project.name : "");
                } else if (activity instanceof IdeaListView) {
                    view.setupIdeasHeader();
                } else if (activity instanceof ProjectMembersScreen) {
                    view.setupMembersHeader();
                } else if (activity instanceof MediaGalleryListActivity) {
                    view.setupMediaGalleryHeader();
                } else if (activity instanceof TrackersListView) {
                    view.setupTrackersHeader();
                }
            } else {
                view.setHeaderBarUI(null != view.project ? view.project.name : "");
            }
            // Details load after the header on every path, including a TaskListNewScreen tab,
            // which matches no branch and leaves the header untouched.
            view.loadProjectDetails();
        }

        @Override
        public void onShowcaseDisplayed(MaterialShowcaseView showcaseView) {
            view.headerDisabled = true;
        }
    }
