/*
 * Uses the interactive layout instead of the shared one, with the same image as the classic
 * interstitial.
 */
package com.lannero.previews;

import lannero.app.R;

/**
 * The interactive interstitial: the ad lies under a scratch layer (WScratchView) that the finger
 * clears.
 */
public class interstitialInteractivePreview extends formatPreview {
	public interstitialInteractivePreview() {
		super(R.layout.preview_interactive, R.drawable.ad_interstitial);
	}
}
