/*
 * Mobwall preview: the shared preview layout with the mobwall image.
 */
package com.lannero.previews;

import lannero.app.R;

public class mobwallPreview extends formatPreview {
	public mobwallPreview() {
		super(R.layout.preview_format, R.drawable.ad_mobwall);
	}
}
