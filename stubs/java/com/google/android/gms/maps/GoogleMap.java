// Stand-in for Google Play services maps' com.google.android.gms.maps.GoogleMap (not served by the
// registries here). Nothing is drawn: the map keeps its markers, tile overlays, camera, map type and
// listeners, asks each overlay's provider for the tiles around the camera as a renderer would, and
// delivers camera changes on the main looper. tapMarker(marker) is a user's tap on a marker.
package com.google.android.gms.maps;

import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlayOptions;

import java.util.ArrayList;
import java.util.List;

public final class GoogleMap {
	public static final int MAP_TYPE_NORMAL = 1;

	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private final List<Marker> markers = new ArrayList<Marker>();
	private final List<TileOverlayOptions> tileOverlays = new ArrayList<TileOverlayOptions>();
	private final List<String> requestedTiles = new ArrayList<String>();
	private final List<Tile> tiles = new ArrayList<Tile>();
	private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), 2);
	private int mapType = MAP_TYPE_NORMAL;
	private OnCameraChangeListener onCameraChangeListener;
	private OnMarkerClickListener onMarkerClickListener;

	public interface OnCameraChangeListener {
		void onCameraChange(CameraPosition position);
	}

	public interface OnMarkerClickListener {
		boolean onMarkerClick(Marker marker);
	}

	GoogleMap() {
		// The map's first layout is a camera change.
		postCameraChange();
	}

	public Marker addMarker(MarkerOptions options) {
		Marker marker = new Marker(options, markers);
		markers.add(marker);
		return marker;
	}

	public void addTileOverlay(TileOverlayOptions options) {
		tileOverlays.add(options);
		fetchTiles(options);
	}

	public void clear() {
		markers.clear();
		tileOverlays.clear();
	}

	public void setMapType(int mapType) {
		this.mapType = mapType;
	}

	public int getMapType() {
		return mapType;
	}

	public void moveCamera(CameraUpdate update) {
		cameraPosition = update.apply(cameraPosition);
		for (TileOverlayOptions overlay : tileOverlays) {
			fetchTiles(overlay);
		}
		postCameraChange();
	}

	/** The animation ends at once. */
	public void animateCamera(CameraUpdate update) {
		moveCamera(update);
	}

	public CameraPosition getCameraPosition() {
		return cameraPosition;
	}

	public void setOnCameraChangeListener(OnCameraChangeListener listener) {
		onCameraChangeListener = listener;
	}

	public void setOnMarkerClickListener(OnMarkerClickListener listener) {
		onMarkerClickListener = listener;
	}

	/**
	 * A tap on a shown marker: the click listener gets it; unless it returns true, the camera
	 * centres on the marker (the map's default behaviour). Returns what the listener returned.
	 */
	public boolean tapMarker(Marker marker) {
		if (!markers.contains(marker) || !marker.isVisible()) {
			throw new IllegalArgumentException("Not a shown marker of this map: " + marker);
		}
		if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) {
			return true;
		}
		moveCamera(new CameraUpdate(marker.getPosition(), Float.NaN, null));
		return false;
	}

	public List<Marker> getMarkers() {
		return markers;
	}

	public List<TileOverlayOptions> getTileOverlays() {
		return tileOverlays;
	}

	/** The tiles asked for, as "zoom/x/y", in order. */
	public List<String> getRequestedTiles() {
		return requestedTiles;
	}

	/** The tiles the providers answered (null answers left out). */
	public List<Tile> getTiles() {
		return tiles;
	}

	private void postCameraChange() {
		mainHandler.post(new Runnable() {
			@Override
			public void run() {
				if (onCameraChangeListener != null) {
					onCameraChangeListener.onCameraChange(cameraPosition);
				}
			}
		});
	}

	/** Asks the overlay's provider for the tile under the camera's target and its neighbours. */
	private void fetchTiles(TileOverlayOptions overlay) {
		int zoom = (int) Math.max(0, Math.min(21, cameraPosition.zoom));
		int n = 1 << zoom;
		double latitude = Math.toRadians(cameraPosition.target.latitude);
		int x = (int) Math.floor((cameraPosition.target.longitude + 180) / 360 * n);
		int y = (int) Math.floor((1 - Math.log(Math.tan(latitude) + 1 / Math.cos(latitude)) / Math.PI) / 2 * n);
		List<String> asked = new ArrayList<String>();
		for (int dy = -1; dy <= 1; dy++) {
			for (int dx = -1; dx <= 1; dx++) {
				int tileX = ((x + dx) % n + n) % n;
				int tileY = y + dy;
				String name = zoom + "/" + tileX + "/" + tileY;
				if (tileY < 0 || tileY >= n || asked.contains(name)) {
					continue;
				}
				asked.add(name);
				requestedTiles.add(name);
				Tile tile = overlay.getTileProvider().getTile(tileX, tileY, zoom);
				if (tile != null) {
					tiles.add(tile);
				}
			}
		}
	}
}
