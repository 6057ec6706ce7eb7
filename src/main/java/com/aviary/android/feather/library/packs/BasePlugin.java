package com.aviary.android.feather.library.packs;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.AssetManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;

import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;

/**
 * Base class used to hold infos about a PlugIn
 * 
 */
public abstract class BasePlugin implements PluginInfo2 {

    /**
     * Cache of resource ids, by type and name
     */
    private HashMap<String, HashMap<String, Integer>> resourceIdCache = new HashMap<String, HashMap<String, Integer>>();

    /**
     * The plugin package name
     */
    private String packageName;

    /**
     * External value indicates whether the plugin is a external one
     * or the resources are directly integrated in the app
     */
    private boolean external;

    /**
     * The plugin version code
     */
    private int version;

    /**
     * Reference to the packageManager
     */
    private PackageManager packageManager;

    /**
     * The cached AplicationInfo object for the this plugin's package.
     * 
     * @see #getApplicationInfo()
     */
    private WeakReference<ApplicationInfo> applicationInfoRef;

    /**
     * The cached Resources object for the this plugin's package.
     * 
     * @see #getResources()
     */
    private WeakReference<Resources> resourcesRef;

    /**
     * A list of plugin items
     */
    protected String[] items;

    /**
     * Instantiate a new base plugin/package
     * 
     * @param context
     *           context
     * @param plugin
     *           installed plugin object
     */
    BasePlugin( Context context, InstalledPlugin plugin ) {
        this.packageName = plugin.getPackageName();
        this.version = plugin.getVersionCode();
        this.packageManager = context.getPackageManager();
        // The plugin is external when its package differs from the host application's package, so
        // its resources come from another installed package.
        external = !this.packageName.equals( context.getPackageName() );
    }

    /**
     * Return true if the plugin resources are provided by an external package
     */
    public final boolean isExternal() {
        return external;
    }

    /**
     * Return the package name of this plugin
     */
    @Override
    public final String getPackageName() {
        return packageName;
    }

    /**
     * Return the plugin version code
     */
    public final int getVersion() {
        return version;
    }

    /**
     * Return true is the package is still installed or not
     */
    public final boolean isInstalled() {
        // A missing package gives false; the NameNotFoundException is only logged.
        boolean flag = false;
        try {
            final ApplicationInfo info;
            info = packageManager.getApplicationInfo( packageName, 0 );
            flag = ( null != info );
        } catch ( final PackageManager.NameNotFoundException e ) {
            e.printStackTrace();
        }
        return flag;
    }

    /**
     * A WeakReference to this package's {@link ApplicationInfo}. This is lazily initialized and will be GC'ed when no longer in use.
     */
    protected final ApplicationInfo getApplicationInfo() {
        ApplicationInfo info = null;
        // Lookup happens on first use, or after the weakly held info has been collected. On
        // NameNotFoundException it returns null and leaves the reference unchanged.
        if ( null == applicationInfoRef || null == applicationInfoRef.get() ) {
            try {
                info = packageManager.getApplicationInfo( packageName, 0 );
                applicationInfoRef = new WeakReference<ApplicationInfo>( info );
            } catch ( final PackageManager.NameNotFoundException e ) {
                e.printStackTrace();
                return null;
            }
        }
        // After a fresh lookup, the local info still holds a strong reference, so get() cannot be
        // cleared before this return.
        return applicationInfoRef.get();
    }

    /**
     * A weak reference to this package's {@link Resources}. This is lazily initialized and will be GC'ed when no longer
     * in use.
     */
    public final Resources getResources() {
        Resources res = null;

        // Same weak caching as getApplicationInfo; the local res keeps the new object reachable
        // until it is returned.
        if ( null == resourcesRef || null == resourcesRef.get() ) {
            final ApplicationInfo info = getApplicationInfo();
            if ( null == info ) return null;
            try {
                res = packageManager.getResourcesForApplication( info );
            } catch ( final PackageManager.NameNotFoundException e ) {
                return null;
            }
            resourcesRef = new WeakReference<Resources>( res );
        }
        res = resourcesRef.get();
        return res;
    }

    /**
     * Return the label resource
     */
    protected final CharSequence getLabelResource( String resourcename, CharSequence defaultValue ) {
        // Order of choice: the named string from the plugin; then defaultValue when given;
        // otherwise the package label. When there are no resources at all, the package label is
        // used even if a default is given.
        CharSequence label;
        Resources res = getResources();

        if ( null == res ) {
            label = getDefaultLabel();
        } else {
            int id = getResourceId( res, resourcename, "string" );
            if ( 0 != id ) {
                label = packageManager.getText( packageName, id, getApplicationInfo() );
            } else {
                if ( null == defaultValue ) {
                    label = getDefaultLabel();
                } else {
                    label = defaultValue;
                }
            }
        }
        return label;
    }

    private CharSequence getDefaultLabel() {
        ApplicationInfo info = getApplicationInfo();
        if ( null == info ) return null;
        return info.loadLabel( packageManager );
    }

    /**
     * Return a resource id by looking through the resources list
     * 
     * @param res
     *           resources object
     * @param name
     *           resource name
     * @param type
     *           resource type
     * @return the resource identifier or 0
     */
    protected final int getResourceId( Resources res, String name, String type ) {
        // Two-level cache, by type and then name. A missing resource (id 0) is cached too, so it
        // is not looked up again until reset.
        if ( !resourceIdCache.containsKey( type ) ) {
            resourceIdCache.put( type, new HashMap<String, Integer>() );
        }

        HashMap<String, Integer> res_id_cache = resourceIdCache.get( type );
        int id;
        if ( res_id_cache.containsKey( name ) ) {
            id = res_id_cache.get( name );
        } else {
            id = res.getIdentifier( name, type, packageName );
            res_id_cache.put( name, id );
        }
        return id;
    }

    /**
     * Return a drawable from the plugin resources
     */
    protected final Drawable getIconResource( String resourcename, boolean fallback_to_default ) {
        final Resources res = getResources();
        Drawable icon = null;

        // Without plugin resources, the package's own icon is used. With resources but no such
        // drawable, the result is null.
        if ( null == res ) {
            ApplicationInfo info = getApplicationInfo();
            if ( null != info ) {
                icon = info.loadIcon( packageManager );
            }
        } else {
            int id = getResourceId( res, resourcename, "drawable" );
            if ( id != 0 ) {
                icon = packageManager.getDrawable( packageName, id, getApplicationInfo() );
            }
        }
        return icon;
    }

    /**
     * Return a string array
     */
    protected final String[] getStringArray( String resourcename ) {
        // Returns null when there are no resources or no array, unlike listAssets, which returns
        // an empty array.
        final Resources res = getResources();
        String[] items = null;

        if ( null != res ) {
            final int id = getResourceId( res, resourcename, "array" );
            if ( 0 != id ) {
                items = res.getStringArray( id );
            }
        }
        return items;
    }

    /**
     * Return a list of assets
     * 
     * @param path
     *           the path to scan
     * @return return a list of avilable assets
     */
    protected final String[] listAssets( String path ) {
        Resources res = getResources();
        String[] items = null;

        // Missing resources and listing errors both give an empty array, never null.
        if ( null == res ) {
            items = new String[] {};
        } else {
            try {
                AssetManager assets = res.getAssets();
                items = assets.list( path );
            } catch ( IOException e ) {
                e.printStackTrace();
                items = new String[] {};
            }
        }
        return items;
    }

    /**
     * Open a raw resource
     * 
     * @param filename
     *           raw resource name
     * @throws NameNotFoundException
     * @throws IOException
     */
    protected final InputStream openRawResource( String filename ) throws PackageManager.NameNotFoundException, IOException {
        // Never returns null: a missing resource or resource set raises NameNotFoundException
        // instead.
        InputStream stream = null;
        final Resources res = getResources();

        if ( null != res ) {
            int id = 0;
            id = getResourceId( res, filename, "raw" );

            if ( id != 0 ) {
                stream = new AssetFileDescriptor.AutoCloseInputStream( res.openRawResourceFd( id ) );
            }
        }

        if ( null == stream ) {
            throw new PackageManager.NameNotFoundException( "no resource found for " + filename );
        }
        return stream;
    }

    /**
     * Open an asset stream
     * 
     * @param filename
     *           asset path to open
     * @throws IOException
     */
    protected final InputStream openAssetStream( String filename ) throws IOException {
        // Returns null when resources are unavailable. A missing asset raises an IOException from
        // openFd, which callers catch as FileNotFoundException.
        InputStream stream = null;
        final Resources res = getResources();
        if ( null != res ) {
            AssetManager assets = res.getAssets();
            stream = new AssetFileDescriptor.AutoCloseInputStream( assets.openFd( filename ) );
        }
        return stream;
    }

    /**
     * Return the plugin localized name
     */
    public abstract CharSequence localizeName( final CharSequence name );

    /**
     * return the plugin icon
     */
    public abstract Drawable getIcon();

    public void reset() {
        // Drops all cached state; the package manager is not obtained again afterwards.
        this.packageManager = null;
        this.applicationInfoRef = null;
        this.resourcesRef = null;
        this.items = null;
        resourceIdCache.clear();
    }

    /*
     * (non-Javadoc)
     * @see java.lang.Object#finalize()
     */
    @Override
    protected void finalize() throws Throwable {
        // Reset runs before the superclass finalizer so the caches are released first.
        reset();
        super.finalize();
    }
}
