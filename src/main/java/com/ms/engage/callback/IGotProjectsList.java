package com.ms.engage.callback;

/**
 * Told when the team (project) list has arrived.
 */
public interface IGotProjectsList {
	void gotProjectList(int response);
}
