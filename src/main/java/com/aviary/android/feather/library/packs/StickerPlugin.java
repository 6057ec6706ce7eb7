/*
 * Exposes the stickers of one installed pack, reading them in one of two layouts chosen by the
 * numeric version the pack declares for type 2. In layout 2, the names come from the
 * "stickers_list" string array, and each size is a raw resource with a prefix. In any other
 * layout, the names and files come from asset folders under "stickers". getStickerList caches the
 * names in the inherited items field, which getCount relies on and reset clears.
 */
package com.aviary.android.feather.library.packs;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

import com.aviary.android.feather.library.services.StickerSize;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

/**
 * Holds the infos about an External Plugin Package
 * 
 */
public final class StickerPlugin extends BasePlugin {

    /**
     * The sticker plugin version
     */
    private final int pluginType;

    public StickerPlugin( final Context context, final InstalledPlugin plugin ) {
        super( context, plugin );
        // Integer.parseInt throws NumberFormatException when the declared version is null or not a
        // number, so such a pack cannot be built.
        pluginType = Integer.parseInt( plugin.getVersionForType( 2 ) );
    }

    /*
     * (non-Javadoc)
     * @see com.aviary.android.feather.library.packs.PluginInfo2#getCount()
     */
    @Override
    public int getCount() {
        return getStickerList().length;
    }

    /*
     * (non-Javadoc)
     * @see com.aviary.android.feather.library.packs.PluginInfo2#getLabel()
     */
    @Override
    public CharSequence getLabel() {
        return getLabelResource( "sticker_name", null );
    }

    /*
     * (non-Javadoc)
     * @see com.aviary.android.feather.library.packs.PluginInfo2#getType()
     */
    @Override
    public int getType() {
        return 2;
    }

    /*
     * (non-Javadoc)
     * @see com.aviary.android.feather.library.packs.BasePlugin#getIcon()
     */
    @Override
    public Drawable getIcon() {
        return getIconResource( "ic_stickers", false );
    }

    @Override
    public CharSequence localizeName( final CharSequence name ) {
        return null;
    }

    /**
     * Return the list of sticker names
     */
    public String[] getStickerList() {
        // Names are loaded once; later calls return the same cached array until reset clears it.
        if ( null == items ) {

            if ( 2 == pluginType ) {

                final StickerSize size = StickerSize.Small;

                String[] filenames = getStringArray( "stickers_list" );
                // getStringArray returns null when the pack has no resources or no such array, so
                // an empty list is used instead.
                if ( filenames == null ) filenames = new String[] {};
                items = filenames;

            } else {

                final StickerSize size = StickerSize.Small;
                String[] filenames = null;
                final List<String> listFiles = new ArrayList<String>();

                if ( size == StickerSize.Small ) {
                    filenames = listAssets( "stickers" + File.separator + "small" );
                } else if ( size == StickerSize.Large ) {
                    filenames = listAssets( "stickers" + File.separator + "large" );
                }

                // listAssets gives an empty array when resources or the folder listing are
                // unavailable; in that case the root "stickers" folder is listed instead.
                if ( null == filenames || filenames.length == 0 ) {
                    filenames = listAssets( "stickers" );
                }

                if ( null != filenames ) {
                    for ( int i = 0; i < filenames.length; i++ ) {
                        // The root listing also contains the size folders themselves, so the
                        // entries "large" and "small" are skipped.
                        if ( "large".equals( filenames[i] ) || "small".equals( filenames[i] ) ) {
                            continue;
                        }
                        listFiles.add( filenames[i] );
                    }
                }
                items = listFiles.toArray( new String[listFiles.size()] );
            }
        }
        return items;
    }

    public String getSourcePath() {
        ApplicationInfo ai = getApplicationInfo();
        if ( null == ai ) return null;
        if ( pluginType == 2 ) return ai.publicSourceDir;
        return ai.sourceDir;
    }

    /**
     * Open a stream for a given sticker.
     * 
     * @param filename
     *           sticker file name
     * @param size
     *           the target stream size
     * @throws NameNotFoundException
     *            IOException
     */
    public InputStream openStickerStream( String filename, StickerSize size ) throws PackageManager.NameNotFoundException, IOException {
        if ( pluginType == 2 ) {
            // The prefix depends on size: Large gives "__", Small gives "_", and any other size
            // gives "small_". For example, "heart" at Small opens "_heart". openRawResource throws
            // NameNotFoundException when no such raw resource exists.
            final String prefix = size == StickerSize.Large ? "__" : size == StickerSize.Small ? "_" : "small_";
            return openRawResource( prefix + filename );
        } else {
            return openStickerFile( filename, size );
        }
    }

    private InputStream openStickerFile( String filename, StickerSize size ) throws IOException {
        // Lookup falls through from the most specific folder to the root. Preview tries preview
        // then small, Small tries small, Large tries large, and each FileNotFoundException moves
        // on to the next path.
        if ( size == StickerSize.Preview ) {
            try {
                return openAssetStream( "stickers" + File.separator + "preview" + File.separator + filename );
            } catch ( FileNotFoundException e ) {}
        }

        if ( size == StickerSize.Small || size == StickerSize.Preview ) {
            try {
                return openAssetStream( "stickers" + File.separator + "small" + File.separator + filename );
            } catch ( FileNotFoundException e ) {}
        } else if ( size == StickerSize.Large ) {
            try {
                return openAssetStream( "stickers" + File.separator + "large" + File.separator + filename );
            } catch ( FileNotFoundException e ) {}
        }
        // The last resort is the root, e.g. "stickers/heart.png". A missing file here throws, and
        // a pack without resources yields null from openAssetStream.
        return openAssetStream( "stickers" + File.separator + filename );
    }
}
