/*
 * Video interstitial preview: the shared preview layout with the video image.
 */
package com.lannero.previews;

import lannero.app.R;

public class interstitialVideoPreview extends formatPreview {
	public interstitialVideoPreview() {
		super(R.layout.preview_format, R.drawable.ad_interstitial_video);
	}
}
