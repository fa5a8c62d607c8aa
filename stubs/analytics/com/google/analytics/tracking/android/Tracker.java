/*
 * Stand-in for the analytics SDK's tracker: set() keeps values for the hits that follow, send()
 * stores each hit with those values, and getHits() lets a run read what was sent.
 */
package com.google.analytics.tracking.android;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
	private final Map<String, String> values = new HashMap<String, String>();
	private final List<Map<String, String>> hits = new ArrayList<Map<String, String>>();

	Tracker(String trackingId) {
		values.put("&tid", trackingId);
	}

	public synchronized void set(String key, String value) {
		values.put(key, value);
	}

	/**
	 * Keeps each hit in memory and never sends it, unlike the SDK, which queues hits for upload.
	 */
	public synchronized void send(Map<String, String> params) {
		Map<String, String> hit = new HashMap<String, String>(values);
		hit.putAll(params);
		hits.add(hit);
	}

	/**
	 * The SDK's Tracker has no getHits(); this one returns a copy of the stored hits.
	 */
	public synchronized List<Map<String, String>> getHits() {
		return new ArrayList<Map<String, String>>(hits);
	}
}
