/*
 * Scratch-card view that keeps its own ARGB bitmap, overlay, sized to the view and painted with
 * the colour and then the bitmap or drawable. Touches draw with a CLEAR-mode paint on that bitmap,
 * turning the stroked pixels fully transparent. onDraw then copies the bitmap on top of whatever
 * the view's background draws. onSizeChanged creates the bitmap, so setters called earlier only
 * store their value, which takes effect at the first layout. getScratchedRatio counts transparent
 * pixels to measure progress and feeds the callback.
 */
package com.lannero.scratch;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * An overlay (a colour, a drawable or a bitmap) drawn over what lies beneath. While scratchable,
 * finger strokes revealSize wide clear it.
 */
public class WScratchView extends View implements IWScratchView {

	/** Hears the cleared share of the overlay, from 0 to 1, as the finger moves. */
	public interface OnScratchCallback {
		void onScratch(float percentage);
	}

	/**
	 * Opaque grey.
	 */
	private static final int DEFAULT_COLOR = 0xffb0b0b0;
	/**
	 * In dp: the constructor multiplies it by the display density, so on a density 2 screen the
	 * strokes are 60 px wide.
	 */
	private static final int DEFAULT_REVEAL_SIZE = 30;

	private int overlayColor = DEFAULT_COLOR;
	private Drawable scratchDrawable;
	private Bitmap scratchBitmap;
	private boolean scratchable = true;
	private boolean scratchAll;
	private boolean backgroundClickable;
	private Bitmap overlay;
	private Canvas overlayCanvas;
	private final Paint eraser = new Paint();
	private float lastX, lastY;
	private OnScratchCallback callback;

	public WScratchView(Context context, AttributeSet attrs) {
		super(context, attrs);
		// CLEAR writes transparent pixels wherever the stroke lands instead of painting a colour;
		// round caps and joins leave no notches at the ends or corners of a stroke.
		eraser.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
		eraser.setStyle(Paint.Style.STROKE);
		eraser.setStrokeCap(Paint.Cap.ROUND);
		eraser.setStrokeJoin(Paint.Join.ROUND);
		setRevealSize((int) (DEFAULT_REVEAL_SIZE * context.getResources().getDisplayMetrics().density));
	}

	@Override
	public void setScratchable(boolean flag) {
		scratchable = flag;
	}

	@Override
	public void setRevealSize(int size) {
		eraser.setStrokeWidth(size);
	}

	@Override
	public void setAntiAlias(boolean flag) {
		eraser.setAntiAlias(flag);
	}

	@Override
	public void setOverlayColor(int ocolor) {
		overlayColor = ocolor;
		resetView();
	}

	@Override
	public void setScratchDrawable(Drawable sd) {
		scratchDrawable = sd;
		resetView();
	}

	@Override
	public void setScratchBitmap(Bitmap sb) {
		scratchBitmap = sb;
		resetView();
	}

	@Override
	public void setScratchAll(boolean flag) {
		scratchAll = flag;
		// With no bitmap yet the flag is only stored; onSizeChanged applies it once the bitmap
		// exists.
		if (flag && overlay != null) {
			overlay.eraseColor(Color.TRANSPARENT);
		}
		invalidate();
	}

	@Override
	public void setOnScratchCallback(OnScratchCallback callback) {
		this.callback = callback;
	}

	/** Paints the whole overlay again. */
	@Override
	public void resetView() {
		scratchAll = false;
		if (overlay != null) {
			// The colour goes down first, so transparent areas of the bitmap or drawable show the
			// colour; when both a bitmap and a drawable are set, the bitmap wins.
			overlay.eraseColor(overlayColor);
			Rect bounds = new Rect(0, 0, overlay.getWidth(), overlay.getHeight());
			if (scratchBitmap != null) {
				overlayCanvas.drawBitmap(scratchBitmap, null, bounds, null);
			} else if (scratchDrawable != null) {
				scratchDrawable.setBounds(bounds);
				scratchDrawable.draw(overlayCanvas);
			}
		}
		invalidate();
	}

	@Override
	public void setBackgroundClickable(boolean isClickable) {
		backgroundClickable = isClickable;
	}

	@Override
	public boolean isScratchable() {
		return scratchable;
	}

	@Override
	public float getScratchedRatio() {
		return getScratchedRatio(1);
	}

	/** The cleared share of the overlay, sampling every speed-th pixel. */
	@Override
	public float getScratchedRatio(int speed) {
		// Before the first layout there is nothing to measure. Once overlay exists both sides are
		// positive, so sampled is at least 1 and the division never divides by zero.
		if (overlay == null) {
			return 0;
		}
		int[] pixels = new int[overlay.getWidth() * overlay.getHeight()];
		overlay.getPixels(pixels, 0, overlay.getWidth(), 0, 0, overlay.getWidth(), overlay.getHeight());
		int sampled = 0, cleared = 0;
		// Speeds below 1 are treated as 1. Example: a 100 by 100 overlay at speed 4 samples 2500
		// pixels; if 500 of them are transparent, the ratio is 0.2.
		for (int i = 0; i < pixels.length; i += Math.max(1, speed)) {
			sampled++;
			if (Color.alpha(pixels[i]) == 0) {
				cleared++;
			}
		}
		return (float) cleared / sampled;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (w > 0 && h > 0) {
			overlay = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
			overlayCanvas = new Canvas(overlay);
			// resetView clears scratchAll, so the flag is saved first and restored afterwards; a
			// view already fully cleared stays clear after a resize.
			boolean all = scratchAll;
			resetView();
			setScratchAll(all);
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		if (overlay != null) {
			canvas.drawBitmap(overlay, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// While scratching is off, returning true swallows the touch so views beneath get no
		// clicks; with backgroundClickable set, it returns false and the touch passes on.
		if (!scratchable || overlay == null) {
			return !backgroundClickable;
		}
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			lastX = event.getX();
			lastY = event.getY();
			// A tap with no movement still clears a round dot as wide as the stroke.
			overlayCanvas.drawPoint(lastX, lastY, eraser);
			break;
		case MotionEvent.ACTION_MOVE:
			// Joining from the previous point, rather than drawing a dot per event, leaves no gaps
			// when the finger moves fast between events.
			overlayCanvas.drawLine(lastX, lastY, event.getX(), event.getY(), eraser);
			lastX = event.getX();
			lastY = event.getY();
			if (callback != null) {
				// Speed 4 checks only every fourth pixel to lighten this per-move count, though
				// getPixels still copies the whole bitmap.
				callback.onScratch(getScratchedRatio(4));
			}
			break;
		// Lifting the finger changes nothing; the next ACTION_DOWN simply starts a new stroke.
		default:
			break;
		}
		invalidate();
		return true;
	}
}
