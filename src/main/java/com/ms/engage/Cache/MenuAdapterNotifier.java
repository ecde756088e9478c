/*
 * Stateless singleton Runnable whose run asks the activity held by BaseActivity's instance
 * reference to refresh its menu adapter.
 */
package com.ms.engage.Cache;

import com.ms.engage.ui.BaseActivity;

public final class MenuAdapterNotifier implements Runnable {

    public static final MenuAdapterNotifier INSTANCE = new MenuAdapterNotifier();

    private MenuAdapterNotifier() {}

	@Override
	public final void run() {
		BaseActivity.getBaseInstance().get().notifyMenuAdapter();
	}

}
