/* Stand-in for the analytics SDK's field names: only the one the app sets. */
package com.google.analytics.tracking.android;

/**
 * Only two of the SDK's field-name constants exist here.
 */
public class Fields {
	public static final String SCREEN_NAME = "&cd";
	public static final String HIT_TYPE = "&t";
}
