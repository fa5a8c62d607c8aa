/*
 * Base activity for every format preview: the subclass picks the layout and the drawable, and the
 * cross button finishes the activity.
 */
package com.lannero.previews;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import lannero.app.R;

/**
 * A format's preview screen: its ad full screen and a cross that closes it.
 */
public class formatPreview extends Activity {
	private final int layout;
	private final int image;

	/**
	 * Android instantiates activities through a no-argument constructor, so each subclass supplies
	 * one that passes its values here. The layout must hold an ImageView with id preview_ad and a
	 * view with id cross.
	 */
	protected formatPreview(int layout, int image) {
		this.layout = layout;
		this.image = image;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(layout);
		((ImageView) findViewById(R.id.preview_ad)).setImageResource(image);
		findViewById(R.id.cross).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
