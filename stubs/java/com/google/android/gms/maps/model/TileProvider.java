// Stand-in for Google Play services maps' com.google.android.gms.maps.model.TileProvider (not
// served by the registries here); written from this project's callers.
package com.google.android.gms.maps.model;

public interface TileProvider {
	Tile getTile(int x, int y, int zoom);
}
