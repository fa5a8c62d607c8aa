/*
 * Mobstream preview: the shared preview layout with the mobstream image.
 */
package com.lannero.previews;

import lannero.app.R;

public class mobstreamPreview extends formatPreview {
	public mobstreamPreview() {
		super(R.layout.preview_format, R.drawable.ad_mobstream);
	}
}
