/*
 * Turns one plugin broadcast, passed in as a Bundle, into a change record and a handler
 * notification. It rescans the installed plugins. Only for broadcasts addressed to this
 * application about another package, it builds a PluginChange from the action and the type flags,
 * posts it to the optional Handler, and adds it to the delta list. The result wraps the fresh
 * installed map and stores the delta, empty when nothing applied, under "delta" in its bundle.
 */
package com.aviary.android.feather.library.packs;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import com.aviary.android.feather.headless.moa.ImageEditorLauncher;
import com.aviary.android.feather.library.logging.Logger;
import com.aviary.android.feather.library.logging.LoggerFactory;
import com.aviary.android.feather.library.logging.LoggerType;
import com.aviary.android.feather.library.services.AviaryTask;
import com.aviary.android.feather.library.services.IAviaryController;
import com.aviary.android.feather.utils.ThreadUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class PluginUpdateTask extends AviaryTask {

	@Override
	public final Object doInBackground( final IAviaryController controller, final Object data ) {
		// The data object must be a Bundle or null; any other type fails here with a
		// ClassCastException.
		return this.handleBroadcast( controller, (Bundle) data );
	}

	private final static Logger logger = LoggerFactory.create( "PluginUpdaterTask", LoggerType.ConsoleLoggerType );
	private Handler handler;
	private int apiVersion;

	/**
	 * Instantiate a new PluginUpdateTask
	 * 
	 * @param target_version
	 */
	public PluginUpdateTask( Handler handler, int target_version ) {
		super();
		this.handler = handler;
		this.apiVersion = target_version;
	}

	private synchronized ThreadUtils handleBroadcast( final IAviaryController controller, final Bundle bundle ) {

		final long timestamp = System.currentTimeMillis();

		final List<PluginChange> delta = new ArrayList<PluginChange>();
		final Context ctx = controller.getContext();
		// The map is read before the bundle is checked, so the result always holds the current
		// install state; it also supplies the type for removals.
		Map<String, ApplicationType> apps = ImageEditorLauncher.getInstalledPlugins( ctx, apiVersion );

		if ( null != bundle ) {
			if ( null != bundle ) {
				// print the received bundle
				String application_context = bundle.getString( "APPLICATION_CONTEXT" );
				// Values read in this block feed only the log lines; the same keys are read again
				// after it.
				int is_sticker = bundle.getInt( "IS_STICKER" );
				int is_filter = bundle.getInt( "IS_FILTER" );
				int is_border = bundle.getInt( "IS_BORDER" );
				String package_name = bundle.getString( "PACKAGE_NAME" );
				String action = bundle.getString( "ACTION" );
				logger.info( "printBundle ===============" );
				logger.info( "context:    " + application_context );
				logger.info( "package:    " + package_name );
				logger.info( "action:     " + action );
				logger.info( "is_sticker: " + is_sticker );
				logger.info( "is_filter:  " + is_filter );
				logger.info( "is_border:  " + is_border );
				logger.info( "===========================" );
			}

			String application_context = bundle.getString( "APPLICATION_CONTEXT" );
			int is_sticker = bundle.getInt( "IS_STICKER" );
			int is_filter = bundle.getInt( "IS_FILTER" );
			int is_tool = bundle.getInt( "IS_TOOL" );
			int is_border = bundle.getInt( "IS_BORDER" );
			String package_name = bundle.getString( "PACKAGE_NAME" );
			String action = bundle.getString( "ACTION" );
			// Bundle.getInt yields 0 for a missing key, so an absent flag counts as unset and an
			// absent version gives 0.
			int target_version = bundle.getInt( "PACKAGE_VERSION" );

			// only broadcasts for this application, and not about its own package
			if ( ctx.getPackageName().equals( application_context ) && !ctx.getPackageName().equals( package_name ) ) {

				PluginChange entry = null;
				// The flags combine into a bit mask: filter 1, sticker 2, border 4, tool 8. A pack
				// with IS_FILTER and IS_BORDER set to 1 gives 1|4 = 5. Only the exact value 1 sets
				// a bit.
				int _type = ( is_tool == 1 ? 8 : 0 ) | ( is_filter == 1 ? 1 : 0 ) | ( is_sticker == 1 ? 2 : 0 )
						| ( is_border == 1 ? 4 : 0 );

				if ( "aviary.android.intent.ACTION_PLUGIN_ADDED".equals( action ) ) {
					entry = new PluginChange( package_name, target_version, _type, "aviary.android.intent.ACTION_PLUGIN_ADDED" );

					// Added and replaced messages (what 1 and 3) go out only for filter packs, but
					// the change still enters the delta for every type.
					if ( is_filter == 1 && null != handler ) {
						Message msg = handler.obtainMessage( 1, entry );
						handler.sendMessage( msg );
					}

				} else if ( "aviary.android.intent.ACTION_PLUGIN_REPLACED".equals( action ) ) {
					entry = new PluginChange( package_name, target_version, _type, "aviary.android.intent.ACTION_PLUGIN_REPLACED" );

					if ( is_filter == 1 && null != handler ) {
						Message msg = handler.obtainMessage( 3, entry );
						handler.sendMessage( msg );
					}

				} else if ( "aviary.android.intent.ACTION_PLUGIN_REMOVED".equals( action ) ) {
					// Removals carry version 0 and take their type from the installed map when it
					// still lists the package, otherwise 0; the message (what 2) is sent for every
					// type.
					int type = 0;
					if ( apps.containsKey( package_name ) ) {
						type = apps.get( package_name ).getType();
					}
					entry = new PluginChange( package_name, 0, type, "aviary.android.intent.ACTION_PLUGIN_REMOVED" );

					if ( null != handler ) {
						Message msg = handler.obtainMessage( 2, entry );
						handler.sendMessage( msg );
					}
				}

				// An unrecognized action leaves entry null, so nothing is recorded for it.
				if ( null != entry ) {
					delta.add( entry );
				}
			}
		}

		final ThreadUtils result = new ThreadUtils( apps );
		Bundle b = result.bundle;
		b.putSerializable( "delta", (ArrayList<PluginChange>) delta );

		final long timestamp2 = System.currentTimeMillis();
		logger.info( "completed in " + ( timestamp2 - timestamp ) );

		return result;
	}
}
