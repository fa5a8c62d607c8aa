/* Stand-in for the analytics SDK's hit builder: an app-view hit. */
package com.google.analytics.tracking.android;

import java.util.HashMap;
import java.util.Map;

/**
 * Has no set() for other fields, so only a bare app-view hit can be built.
 */
public class MapBuilder {
	private final Map<String, String> map = new HashMap<String, String>();

	public static MapBuilder createAppView() {
		MapBuilder builder = new MapBuilder();
		builder.map.put(Fields.HIT_TYPE, "appview");
		return builder;
	}

	public Map<String, String> build() {
		return new HashMap<String, String>(map);
	}
}
