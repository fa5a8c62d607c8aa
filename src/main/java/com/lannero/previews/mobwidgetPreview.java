/*
 * Mobwidget preview: the shared preview layout with the mobwidget image.
 */
package com.lannero.previews;

import lannero.app.R;

public class mobwidgetPreview extends formatPreview {
	public mobwidgetPreview() {
		super(R.layout.preview_format, R.drawable.ad_mobwidget);
	}
}
