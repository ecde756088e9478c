/*
 * Dialog dismiss listener shared through two ready-made instances that differ only in kind;
 * whichever kind it holds, onDismiss calls dismiss on the dialog it receives.
 */
package com.ms.engage.ui;

import android.content.DialogInterface;

import java.lang.ref.WeakReference;

public final class DismissListener
        implements DialogInterface.OnDismissListener
{

    public static final DismissListener CLEAR_REFERENCE_INSTANCE = new DismissListener(0);
    public static final DismissListener DISMISS_INSTANCE = new DismissListener(1);
    /**
     * 0 for CLEAR_REFERENCE_INSTANCE and 1 for DISMISS_INSTANCE; any value other than 0 takes the
     * default branch.
     */
    public final int kind;


    public DismissListener(int i)
    {
        kind=i;



    }
    @Override
    public final void onDismiss(DialogInterface dialogInterface)
    {

        switch (kind) {
            case 0 :

                WeakReference reference = EditProfileScreen._instance;
                dialogInterface.dismiss();

                break;
            default:
                dialogInterface.dismiss();

                break;
        }
    }




}
