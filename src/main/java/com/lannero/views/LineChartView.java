/*
 * Custom view that draws a line through chartData scaled to its largest value, with optional dots
 * and date labels. Each setter stores its array or flag and calls invalidate, so onDraw uses the
 * latest state on the next frame. dateData[i] labels chartData[i], so both arrays need the same
 * order, newest first.
 */
package com.lannero.views;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

/**
 * Draws the earnings line with its date labels. Index 0, the newest day, sits at the right end.
 * Dots mark every point, or only today's point (index 0), or only yesterday's (index 1).
 */
public class LineChartView extends View {
	private static final int LINE_COLOR = 0xffe66700;
	private static final int LABEL_COLOR = 0xff888888;

	private float[] chartData = new float[0];
	private String[] dateData = new String[0];
	private boolean dots, dotsToday, dotsYesterday;
	private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float density;

	public LineChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		density = context.getResources().getDisplayMetrics().density;
		linePaint.setColor(LINE_COLOR);
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setStrokeWidth(2 * density);
		dotPaint.setColor(LINE_COLOR);
		labelPaint.setColor(LABEL_COLOR);
		labelPaint.setTextSize(10 * density);
		labelPaint.setTextAlign(Paint.Align.CENTER);
	}

	/**
	 * The array is kept, not copied; changes made to it afterwards show only after the next
	 * redraw.
	 */
	public void setChartData(float[] data) {
		chartData = data;
		invalidate();
	}

	public void setDateData(String[] dates) {
		dateData = dates;
		invalidate();
	}

	public void setDots(boolean flag) {
		dots = flag;
		invalidate();
	}

	public void setDotsToday(boolean flag) {
		dotsToday = flag;
		invalidate();
	}

	public void setDotsYesterday(boolean flag) {
		dotsYesterday = flag;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int n = chartData.length;
		if (n == 0) {
			return;
		}
		float pad = 12 * density;
		// Room for labels is reserved only when dates are set.
		float labelHeight = dateData.length > 0 ? 16 * density : 0;
		float bottom = getHeight() - pad - labelHeight;
		// Example: width 300 px at density 1 gives pad 12; with 7 points step is 276 / 6 = 46, so
		// index 0 sits at x 288 and index 6 at x 12. A single point gets step 0 and sits at the
		// right edge.
		float step = n > 1 ? (getWidth() - 2 * pad) / (n - 1) : 0;
		// Starting at 0 means an all-zero series keeps max at 0, and every point then sits on the
		// bottom line instead of dividing by zero.
		float max = 0;
		for (float value : chartData) {
			max = Math.max(max, value);
		}
		Path path = new Path();
		for (int i = 0; i < n; i++) {
			float x = getWidth() - pad - i * step;
			// The largest value reaches y = pad, the top margin, and zero sits on bottom.
			float y = max > 0 ? bottom - (bottom - pad) * chartData[i] / max : bottom;
			if (i == 0) {
				path.moveTo(x, y);
			} else {
				path.lineTo(x, y);
			}
			if (dots || (dotsToday && i == 0) || (dotsYesterday && i == 1)) {
				canvas.drawCircle(x, y, 3 * density, dotPaint);
			}
			// at most about seven labels, so they stay readable
			if (i < dateData.length && i % Math.max(1, n / 7) == 0) {
				// Example: 30 points give n / 7 = 4, labelling indices 0, 4 and so on up to 28;
				// with fewer than 7 points n / 7 is 0, raised to 1, so every point is labelled.
				canvas.drawText(dateData[i], x, getHeight() - pad / 2, labelPaint);
			}
		}
		// The path is stroked after the loop, so the line lies over the dots and labels.
		canvas.drawPath(path, linePaint);
	}
}
