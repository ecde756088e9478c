/*
 * Dialog button listener that just closes its dialog, whichever button was pressed.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

public final class EducationInfoDismissListener implements DialogInterface.OnClickListener {
    /**
     * It holds no state, so this single shared instance is reused.
     */
    public static final EducationInfoDismissListener INSTANCE = new EducationInfoDismissListener();

    @Override
    public final void onClick(DialogInterface dialogInterface, int which) {
        dialogInterface.dismiss();
    }

    private EducationInfoDismissListener() {
    }
}
