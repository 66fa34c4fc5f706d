// Stand-in for Google Analytics v3's com.google.analytics.tracking.android.Tracker (not served by
// the registries here): nothing leaves the device; each hit sent, joined with the fields set
// before it, is kept in getSentHits().
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	private final Map<String, String> fields = new HashMap<String, String>();
	private final List<Map<String, String>> sentHits = new ArrayList<Map<String, String>>();

	Tracker(String trackingId) {
		fields.put("&tid", trackingId);
	}

	public void set(String key, String value) {
		fields.put(key, value);
	}

	public String get(String key) {
		return fields.get(key);
	}

	public void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(fields);
		hit.putAll(params);
		sentHits.add(hit);
	}

	public List<Map<String, String>> getSentHits() {
		return sentHits;
	}
}
