/*
 * Immutable pair built from one element of the campaigns JSON; both fields are fixed at
 * construction.
 */
package com.lannero.objects;

/**
 * A campaign's id and the address of its logo.
 */
public class campaignLogoObject {
	private final String mId;
	private final String mLogo;

	public campaignLogoObject(String id, String logo) {
		mId = id;
		mLogo = logo;
	}

	public String getId() {
		return mId;
	}

	public String getLogo() {
		return mLogo;
	}
}
