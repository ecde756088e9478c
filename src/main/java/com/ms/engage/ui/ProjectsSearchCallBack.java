/*
 * Links a ProjectsListViewOld to the CallBack interface. search reads
 * ProjectsListViewOld.PROJECT_DETAIL_VIEW and calls getClass on the view, which throws if the view
 * is null.
 */
package com.ms.engage.ui;

public final class ProjectsSearchCallBack implements CallBack {

    public final ProjectsListViewOld projectsView;

    public ProjectsSearchCallBack(ProjectsListViewOld projectsListViewOld) {
        this.projectsView = projectsListViewOld;
    }

    @Override // com.ms.engage.ui.CallBack
    public final void search(String str) {
        ProjectsListViewOld projectsView = this.projectsView;
        int i = ProjectsListViewOld.PROJECT_DETAIL_VIEW;
        projectsView.getClass();
    }
}
