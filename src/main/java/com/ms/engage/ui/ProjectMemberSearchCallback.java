/*
 * Filters the project members list as the user types, and does nothing until the colleagues
 * adapter exists.
 */
package com.ms.engage.ui;

import org.jetbrains.annotations.NotNull;

class ProjectMemberSearchCallback implements CallBack {
    final ProjectMembersScreen screen;

    ProjectMemberSearchCallback(ProjectMembersScreen screen) {
        this.screen = screen;
    }

    @Override
    public void search(@NotNull String query) {
        if (screen.colleaguesAdapter != null) {
            // Resets the adapter to the full colleague list first, so each query filters from all
            // members and not from the last result.
            screen.colleaguesAdapter.setData(screen.colleagues);
            screen.colleaguesAdapter.getFilter().filter(query.trim());
            // The footer shows only for an empty query with at least 50 colleagues. For example,
            // 50 colleagues and "" show it, while 50 colleagues and "a" or 49 and "" do not.
            boolean showFooter = screen.colleagues.size() >= 50 && query.isEmpty();
            screen.colleaguesAdapter.setFooter(showFooter);
        }
    }

}
