package com.velvovia.map.mapbox;

import com.google.android.gms.maps.model.Tile;
import com.velvovia.util.ByteArrayUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Locale;

/**
 * Downloads the 256 by 256 PNG tiles of a MapBox map.
 */
public class MapBoxOnlineTileProvider {

	// MapBoxMixedTileProvider drops the first 9 characters, "http://a.", to name its cache files.
	static final String TILE_URL_FORMAT = "http://a.tiles.mapbox.com/v3/%s/%d/%d/%d.png";
	static final int TILE_SIZE = 256;

	private final String mapId;

	public MapBoxOnlineTileProvider(String mapId) {
		this.mapId = mapId;
	}

	/**
	 * For example, map "m" at zoom 3, x 4, y 5 gives http://a.tiles.mapbox.com/v3/m/3/4/5.png.
	 */
	public URL getTileUrl(int x, int y, int z) {
		try {
			return new URL(String.format(Locale.US, TILE_URL_FORMAT, mapId, z, x, y));
		} catch (MalformedURLException e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * A failed download (no connection or an answer other than 200) throws IOException, which
	 * MapBoxMixedTileProvider turns into no tile.
	 */
	public Tile getTile(int x, int y, int z) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) getTileUrl(x, y, z).openConnection();
		try {
			connection.setConnectTimeout(15000);
			connection.setReadTimeout(15000);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("Tile answer " + connection.getResponseCode());
			}
			InputStream in = connection.getInputStream();
			try {
				return new Tile(TILE_SIZE, TILE_SIZE, ByteArrayUtil.byteArrayFromInputStream(in));
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}

}
