/*
 * Runnable that calls one of two static routines, chosen by kind. Kind 0 runs BaseActivity's
 * background database completion; any other kind refreshes CompanyNewsScreen's adapter, so the
 * target must be that screen.
 */
package com.ms.engage.ui;

public final class RunnableDispatcher2 implements Runnable{

    public final Object target;

    public final int kind;

    public RunnableDispatcher2(BaseActivity target, int kind) {
        this.kind = kind;
        this.target = target;
    }

    public final void run() {
        switch (kind) {
            case 0:
                BaseActivity.completeBackgroundDBProcess((BaseActivity) target);
                break;
            default:
                CompanyNewsScreen.refreshAdapter((CompanyNewsScreen) target);
                break;
        }
    }
}
