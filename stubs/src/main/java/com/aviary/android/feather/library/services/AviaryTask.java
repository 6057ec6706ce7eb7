package com.aviary.android.feather.library.services;

/**
 * Stand-in for the task base of the Aviary SDK: run does the task's work for a controller and
 * returns its result. A task overrides run, or doInBackground, which run calls.
 */
public abstract class AviaryTask {

	public Object run( IAviaryController controller, Object data ) {
		return doInBackground( controller, data );
	}

	public Object doInBackground( IAviaryController controller, Object data ) {
		return null;
	}
}
