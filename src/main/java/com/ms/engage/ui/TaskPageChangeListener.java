/*
 * When a page in the task pager is selected, opens the team filter, records the page as the
 * screen's current header and saves it in preferences under TASK_SELECTED_POS. Scroll callbacks do
 * nothing.
 */
package com.ms.engage.ui;

import android.content.SharedPreferences;

import androidx.viewpager.widget.ViewPager;

    class TaskPageChangeListener implements ViewPager.OnPageChangeListener {
        final TaskListNewScreen screen;

        TaskPageChangeListener(TaskListNewScreen taskListNewScreen) {
            screen = taskListNewScreen;
        }

        @Override
        public void onPageScrollStateChanged(int arg0) {
        }

        @Override
        public void onPageScrolled(int arg0, float arg1, int arg2) {
        }

        @Override
        public void onPageSelected(final int position) {
            // Nothing happens while the screen has no current fragment, so neither the header nor
            // the saved position changes.
            if(screen.getCurrentFragment() != null){
                screen.openTeamFilter();
                SharedPreferences.Editor editor = screen.preferences.edit();
                screen.currentHeader = position;
                editor.putInt("TASK_SELECTED_POS", position);
                editor.apply();
            }
        }
    }
