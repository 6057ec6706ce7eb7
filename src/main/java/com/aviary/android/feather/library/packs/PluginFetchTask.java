/*
 * Produces a full snapshot of installed plugins as a background task. It asks ImageEditorLauncher
 * for the plugins matching the stored API version and turns each one into a PluginChange marked as
 * added. It returns a ThreadUtils result that wraps the installed map and carries that change list
 * under the "delta" key of its bundle, then logs the elapsed time.
 */
package com.aviary.android.feather.library.packs;

import android.content.Context;
import android.os.Bundle;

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

public final class PluginFetchTask extends AviaryTask {
    @Override
    public final Object doInBackground( final IAviaryController controller, final Object data ) {
        // The data argument is ignored; every run rescans the installed plugins from scratch.
        return this.fetchPlugins( controller );
    }

    private int apiVersion;
    private static Logger logger = LoggerFactory.create( "plugin-fetcher", LoggerType.ConsoleLoggerType );

    /**
     * Instantiate a new PluginFetchTask
     * 
     * @param targetVersion
     *           api version
     */
    public PluginFetchTask( int targetVersion ) {
        super();
        this.apiVersion = targetVersion;
    }

    private synchronized ThreadUtils fetchPlugins( final IAviaryController controller ) {

        final long timestamp = System.currentTimeMillis();
        final Context ctx = controller.getContext();

        final Map<String, ApplicationType> installed_apps = ImageEditorLauncher.getInstalledPlugins( ctx, apiVersion );

        final List<PluginChange> delta = new ArrayList<PluginChange>();

        // Every installed plugin is reported as newly added, whatever was known before, so a
        // receiver can rebuild its whole plugin state from this list.
        for ( ApplicationType app : installed_apps.values() ) {
            final PluginChange entry = new PluginChange(
                    app.getPackageName(),
                    app.getVersionCode(),
                    app.getType(),
                    "aviary.android.intent.ACTION_PLUGIN_ADDED" );
            delta.add( entry );
        }

        final ThreadUtils result = new ThreadUtils( installed_apps );
        final Bundle b = result.bundle;
        // The cast is needed because putSerializable takes a Serializable and the List type is not
        // one; delta was created as an ArrayList, so the cast holds.
        b.putSerializable( "delta", (ArrayList<PluginChange>) delta );

        final long timestamp2 = System.currentTimeMillis();
        logger.info( "completed in " + ( timestamp2 - timestamp ) );

        return result;
    }

}
