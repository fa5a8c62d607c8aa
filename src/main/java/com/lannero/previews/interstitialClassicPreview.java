/*
 * Classic interstitial preview: the shared preview layout with the interstitial image.
 */
package com.lannero.previews;

import lannero.app.R;

public class interstitialClassicPreview extends formatPreview {
	public interstitialClassicPreview() {
		super(R.layout.preview_format, R.drawable.ad_interstitial);
	}
}
