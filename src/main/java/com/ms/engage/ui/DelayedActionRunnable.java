package com.ms.engage.ui;

/**
 * Runs an action of the colleague profile a little later, posted on its handler. Action 3 (after
 * the colleague's details could not be fetched): the header and lists are built again from the
 * colleague as cached.
 */
public final class DelayedActionRunnable implements Runnable {
	public final ColleagueProfileView profileView;
	public final int action;

	public DelayedActionRunnable(ColleagueProfileView profileView, int action) {
		this.profileView = profileView;
		this.action = action;
	}

	@Override
	public void run() {
		if (profileView.isFinishing())
			return;
		profileView.updateColleagueHeaderDetails();
	}
}
