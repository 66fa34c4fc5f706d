// Stand-in for Google Play services maps' com.google.android.gms.maps.CameraUpdate (not served by
// the registries here): a target and a zoom, or bounds to fit, applied by GoogleMap.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
	private final LatLng target;
	private final float zoom;
	private final LatLngBounds bounds;

	CameraUpdate(LatLng target, float zoom, LatLngBounds bounds) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
	}

	CameraPosition apply(CameraPosition current) {
		if (bounds != null) {
			// No renderer measures the map here, so the zoom is the largest at which one tile
			// spans the bounds.
			double span = Math.max(bounds.northeast.longitude - bounds.southwest.longitude,
					2 * (bounds.northeast.latitude - bounds.southwest.latitude));
			float fit = span <= 0 ? 21 : (float) Math.floor(Math.log(360 / span) / Math.log(2));
			return new CameraPosition(bounds.getCenter(), Math.max(2, Math.min(21, fit)));
		}
		return new CameraPosition(target, Float.isNaN(zoom) ? current.zoom : zoom);
	}
}
