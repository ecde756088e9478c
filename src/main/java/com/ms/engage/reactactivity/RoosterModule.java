/*
 * Declares an activity type that adds nothing to EngageBaseActivity.
 */
package com.ms.engage.reactactivity;

import com.ms.engage.ui.EngageBaseActivity;

public class RoosterModule extends EngageBaseActivity {
}
