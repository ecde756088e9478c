package com.ms.engage.ui;

import android.widget.CompoundButton;

    class AddCoworkerCheckListener implements CompoundButton.OnCheckedChangeListener {
        final AddCoworkerScreen screen;

        AddCoworkerCheckListener(AddCoworkerScreen addCoworkerScreen) {
            screen = addCoworkerScreen;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            // Every toggle overwrites sortOrder, so it always holds the latest check state as a
            // one-letter flag: "Y" when checked, "N" when not.
            if (isChecked)
                screen.sortOrder = "Y";
            else
                screen.sortOrder = "N";
        }
    }
