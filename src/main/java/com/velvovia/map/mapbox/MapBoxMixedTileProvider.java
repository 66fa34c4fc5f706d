package com.velvovia.map.mapbox;

import android.content.Context;

import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileProvider;
import com.velvovia.util.ByteArrayUtil;

import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

/**
 * Wraps a {@link MapBoxOnlineTileProvider} and implements caching of tiles to the internal storage
 * of the  application.
 */
public class MapBoxMixedTileProvider implements TileProvider {
    private final Context context;
    private final MapBoxOnlineTileProvider provider;

    public MapBoxMixedTileProvider(Context context, String mapId) {
        this.provider = new MapBoxOnlineTileProvider(mapId);
        this.context = context;
    }

    /**
     * Returns the tile from internal storage when a cached copy exists. Otherwise it downloads the
     * tile through the wrapped provider and writes it to storage before returning it.
     */
    @Override
    public Tile getTile(int x, int y, int z) {
        // The cache file name is the tile URL without its first 9 characters, with '/' and '.'
        // turned into '_' and ".png" then restored. For example, a URL ending "/3/4/5.png" gives a
        // name ending "_3_4_5.png".
        final URL url = provider.getTileUrl(x, y, z);

        // The next block determines if any cached file contains the url of this tile.
        final String requestedTile = url.toString()
                .substring(9)
                .replace('/', '_')
                .replace('.', '_')
                .replace("_png", ".png");

        boolean tileExists = false;
        // A hit is any stored file whose name contains the key, not only an exact name match.
        for (String fileInCache : context.fileList()) {
            if (fileInCache.contains(requestedTile)) {
                tileExists = true;
                break;
            }
        }

        final Tile tile;
        try {
            if (tileExists) {
                //read the data from stored file and return a tile from it
                final InputStream in = context.openFileInput(requestedTile);
                // Cached tiles are always returned as 256 by 256.
                tile = new Tile(MapBoxOnlineTileProvider.TILE_SIZE, MapBoxOnlineTileProvider.TILE_SIZE, ByteArrayUtil.byteArrayFromInputStream(in));
            } else {
                //cache the file to context.getFilesDir(), only once the tile is downloaded
                tile = provider.getTile(x, y, z);
                final FileOutputStream out = context.openFileOutput(requestedTile, Context.MODE_PRIVATE);
                try {
                    out.write(tile.data);
                    out.flush();
                } catch (IOException ex) {
                    // A file not fully written is removed, so it is not served as the tile later.
                    out.close();
                    context.deleteFile(requestedTile);
                    throw ex;
                }
                out.close();
            }
        } catch (IOException ex) {
            // Any IOException while reading or writing makes this call return null.
            ex.printStackTrace();
            return null;
        }
        return tile;
    }
}
