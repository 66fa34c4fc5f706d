// Stand-in for Google Play services maps' com.google.android.gms.maps.model.Marker (not served by
// the registries here): a marker kept in its map's list until remove().
package com.google.android.gms.maps.model;

import java.util.List;

public final class Marker {
	private final List<Marker> markersOfMap;
	private final String title;
	private final BitmapDescriptor icon;
	private LatLng position;
	private boolean visible = true;

	public Marker(MarkerOptions options, List<Marker> markersOfMap) {
		this.markersOfMap = markersOfMap;
		this.title = options.getTitle();
		this.icon = options.getIcon();
		this.position = options.getPosition();
	}

	public String getTitle() {
		return title;
	}

	public BitmapDescriptor getIcon() {
		return icon;
	}

	public LatLng getPosition() {
		return position;
	}

	public void setPosition(LatLng position) {
		this.position = position;
	}

	public boolean isVisible() {
		return visible;
	}

	public void setVisible(boolean visible) {
		this.visible = visible;
	}

	public void remove() {
		markersOfMap.remove(this);
	}

	@Override
	public String toString() {
		return "Marker{" + title + " at " + position + (visible ? "" : ", hidden") + "}";
	}
}
