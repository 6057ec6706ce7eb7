package com.aviary.android.feather.library.services;

import android.content.Context;

/**
 * Stand-in for the controller contract of the Aviary SDK, through which tasks reach the context
 * and the services (e.g. getService( DownloadService.class )).
 */
public interface IAviaryController {

	Context getBaseContext();

	Context getContext();

	<T> T getService( Class<T> cls );
}
