/*
 * Empty subclass that takes all of its behaviour from MAShortSettingsScreen.
 */
package com.ms.officechat.ui;

import com.ms.engage.ui.MAShortSettingsScreen;

public class OCShortSettingsScreen extends MAShortSettingsScreen {
}
