/*
 * Shows a banner preview screen: a vertical scroll view plus a horizontal strip of three images,
 * each scaled to screen width. A tap on a banner opens a market: link. A Handler reposts a
 * runnable every TIMER ms to page the strip by one screen width, wrapping at the ends. Touch
 * pauses that cycle, records drag direction in scrollLeft, and on release snaps one page and
 * restarts the timer. The screen finishes itself whenever it pauses.
 */
package com.lannero.previews;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;

import com.lannero.utils.lanneroUtils;

import lannero.app.R;

public class bannerPreview extends Activity {

	private Context context;
	private ScrollView scrollView;
	private HorizontalScrollView horizontalScrollview;
	private ImageView cross;
	private LinearLayout bannerLayout;
	private ImageView image2Dark;
	private ImageView image4Dark;
	/**
	 * Guards the overlay fade so it runs only on the first vertical scroll.
	 */
	private Boolean scrolled = false;
	private Handler mHandler = new Handler();
	private Runnable adRunnable = null;
	/**
	 * Total measured width of the banner row, used as the wrap limit; it stays 0 until the first
	 * layout pass.
	 */
	private int scrollMax;
	private int scrollPos = 0;
	/**
	 * Direction of the next page step. A rightward drag sets it false for exactly one step, and
	 * moveScrollView then resets it to true.
	 */
	private boolean scrollLeft = true;
	private static final int TIMER = 3000;
	private int screenWidth;
	private static final String URL = "market://details?id=com.supercell.clashofclans";
	private static final String URL2 = "market://details?id=com.opentable&hl=en";
	private static final String URL3 = "market://details?id=air.com.sgn.cookiejam.gp&hl=en";

	@SuppressLint("ClickableViewAccessibility")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (savedInstanceState == null) {
			setContentView(R.layout.preview_banner);
		}

		this.scrollView = (ScrollView) findViewById(R.id.scrollview);
		this.image2Dark = (ImageView) findViewById(R.id.img2_dark);
		this.image4Dark = (ImageView) findViewById(R.id.img4_dark);
		this.horizontalScrollview = (HorizontalScrollView) findViewById(R.id.horizontalscrollview);
		this.cross = (ImageView) findViewById(R.id.cross);
		// Page width: every banner is this wide, so page starts fall on multiples of it.
		this.screenWidth = lanneroUtils.getScreenWidth(this);
		this.context = this;

		bannerLayout = new LinearLayout(this);
		Bitmap banner = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.demo_banner_03);
		Bitmap banner1 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.banner_1138698_opentable);
		Bitmap banner2 = BitmapFactory.decodeResource(context.getResources(),
				R.drawable.banner_cookie_jam);

		// Each bitmap is scaled to screen width, keeping its aspect ratio, then wrapped in an
		// ImageView of the same width.
		ImageView bannerView = constructBannerLayout(scaleImageBitmap(banner));
		ImageView bannerView1 = constructBannerLayout(scaleImageBitmap(banner1));
		ImageView bannerView2 = constructBannerLayout(scaleImageBitmap(banner2));

		bannerLayout.addView(bannerView);
		bannerLayout.addView(bannerView1);
		bannerLayout.addView(bannerView2);
		horizontalScrollview.addView(bannerLayout);

		cross.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		bannerView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openGooglePlay(URL);
			}
		});

		bannerView1.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openGooglePlay(URL2);
			}
		});

		bannerView2.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				openGooglePlay(URL3);
			}
		});

		scrollView.getViewTreeObserver().addOnScrollChangedListener(
				new ViewTreeObserver.OnScrollChangedListener() {

					@Override
					public void onScrollChanged() {
						// Runs once: the first vertical scroll fades out both dark overlays;
						// the strip's paging also reaches this listener and is passed over.
						if (!scrolled && scrollView.getScrollY() > 0) {
							final Animation image2FadeOut = AnimationUtils
									.loadAnimation(context, R.anim.fade_out);
							final Animation image4FadeOut = AnimationUtils
									.loadAnimation(context, R.anim.fade_out);
							image2Dark.setVisibility(ImageView.GONE);
							image2Dark.setAnimation(image2FadeOut);
							image4Dark.setVisibility(ImageView.GONE);
							image4Dark.setAnimation(image4FadeOut);
							scrolled = true;
						}
					}
				});

		stopAutoScrolling();
		adRunnable = new startAutoScrolling();
		// The first automatic step fires after TIMER ms; after that the runnable reposts itself.
		mHandler.postDelayed(adRunnable, TIMER);

		horizontalScrollview.setOnTouchListener(new View.OnTouchListener() {
			float downX = 0f;
			int scrollByX = 0;

			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				// Cancels the pending automatic step so it does not move the strip while the
				// finger is down.
				case MotionEvent.ACTION_DOWN:
					downX = event.getX();
					stopAutoScrolling();
					break;

				// On release the strip snaps one page right away, then a new runnable is stored in
				// adRunnable so stopAutoScrolling can cancel it later.
				case MotionEvent.ACTION_UP:
					moveScrollView();
					adRunnable = new startAutoScrolling();
					mHandler.postDelayed(adRunnable, TIMER);
					break;

				case MotionEvent.ACTION_MOVE:
					stopAutoScrolling();
					float currentX = event.getX();
					// Positive when the finger moves left, negative when it moves right.
					scrollByX = (int) (downX - currentX);

					if (currentX > downX) {
						scrollLeft = false;
					}

					if (currentX < downX) {
						scrollLeft = true;
					}
					scrollView.smoothScrollBy(scrollByX, 0);
					downX = currentX;
					break;
				}
				// Every touch event is consumed, so the strip's own fling and drag handling never
				// runs.
				return true;
			}
		});

		ViewTreeObserver vto = bannerLayout.getViewTreeObserver();
		vto.addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
			@SuppressWarnings("deprecation")
			@Override
			public void onGlobalLayout() {
				// The listener removes itself, so scrollMax is read once, after the children have
				// been measured.
				bannerLayout.getViewTreeObserver()
						.removeGlobalOnLayoutListener(this);
				getScrollMaxAmount();
			}
		});

	}

	/**
	 * Steps one page and reposts itself, repeating until removeCallbacks is called with this same
	 * instance.
	 */
	private class startAutoScrolling implements Runnable {
		@Override
		public void run() {
			moveScrollView();
			mHandler.postDelayed(this, TIMER);
		}
	}

	private void stopAutoScrolling() {
		// Removes only posts of the runnable currently held in adRunnable.
		mHandler.removeCallbacks(adRunnable);
	}

	/**
	 * Works out a page-aligned target from the current offset and scrollLeft. scrollMax is
	 * refreshed first, so the wrap limit is current.
	 */
	private void moveScrollView() {
		getScrollMaxAmount();
		int scrolledTo = horizontalScrollview.getScrollX();

		if (scrollLeft) {
			// Forward example with screenWidth 1080 and scrollMax 3240: from 420, 1500 snaps down
			// to 1080. From 2160 the target is 3240, which reaches scrollMax and wraps to 0.
			scrollPos = scrolledTo + screenWidth;

			if (scrollPos % screenWidth > 0) {
				scrollPos -= scrollPos % screenWidth;
			}

			if (scrollPos >= scrollMax)
				scrollPos = 0;

		} else {
			// Backward from 1500: 420 + 1080 = 1500, then minus 420 gives 1080, the start of the
			// page that was showing. From 2160, a page's own start, it gives 1080, the page before.
			scrollPos = scrolledTo - screenWidth;

			if (scrolledTo > screenWidth) {
				if (scrollPos % screenWidth > 0) {
					scrollPos += screenWidth;
					scrollPos -= scrollPos % screenWidth;
				}
			}

			// From any offset under one page, going backward lands on the first page.
			if (scrolledTo < screenWidth)
				scrollPos = 0;

			// Checked last so it overrides the rule above: going back from 0 wraps to the last
			// page, 3240 - 1080 = 2160.
			if (scrolledTo == 0)
				scrollPos = scrollMax - screenWidth;

			// The next automatic step goes forward again.
			scrollLeft = true;
		}

		horizontalScrollview.smoothScrollTo(scrollPos, 0);
	}

	/**
	 * Sends an ACTION_VIEW intent for the given market: URI to whichever app handles that scheme.
	 */
	private void openGooglePlay(String url) {
		final Intent intent = new Intent(Intent.ACTION_VIEW).setData(Uri
				.parse(url));
		context.startActivity(intent);
	}

	private void getScrollMaxAmount() {
		// This value is 0 before the first measure pass.
		scrollMax = bannerLayout.getMeasuredWidth();
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Cancels the pending step so the Handler stops reposting once the activity is gone.
		stopAutoScrolling();
		finish();
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Leaving the foreground, for example by opening a market link, ends this screen instead
		// of keeping it.
		finish();
	}

	private Bitmap scaleImageBitmap(Bitmap bm) {
		int screenWidth = lanneroUtils.getScreenWidth(this);
		/* Define the size */
		int nheight = bm.getHeight() * screenWidth / bm.getWidth();

		// Create bitmap
		return Bitmap.createScaledBitmap(bm, screenWidth,
				nheight, true);
	}

	/**
	 * A fixed width of screenWidth makes every page exactly one screen wide, which the modulo
	 * snapping in moveScrollView relies on.
	 */
	private ImageView constructBannerLayout(Bitmap bitmap) {
		int screenWidth = lanneroUtils.getScreenWidth(this);
		final LinearLayout.LayoutParams lParams = new LinearLayout.LayoutParams(
				screenWidth, LinearLayout.LayoutParams.WRAP_CONTENT);
		final ImageView mImageView = new ImageView(this);
		lParams.gravity = Gravity.CENTER;
		mImageView.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
		mImageView.setLayoutParams(lParams);
		mImageView.setImageBitmap(bitmap);
		return mImageView;
	}

}
