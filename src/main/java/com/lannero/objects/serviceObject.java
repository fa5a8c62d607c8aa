/*
 * Mutable holder with a setter per field; both start null until set, and nothing checks the
 * values.
 */
package com.lannero.objects;

/**
 * A traffic source of the account: its id and name.
 */
public class serviceObject {
	private String mId;
	private String mService;

	public String getId() {
		return mId;
	}

	public void setId(String id) {
		mId = id;
	}

	public String getService() {
		return mService;
	}

	public void setService(String service) {
		mService = service;
	}
}
