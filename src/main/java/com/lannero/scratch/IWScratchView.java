/*
 * Declares the operations a scratch view exposes: enabling scratching, reveal size, anti-aliasing,
 * overlay color, drawable or bitmap, scratching everything, a callback, reset, background
 * clickability, and reading the scratched ratio.
 */
package com.lannero.scratch;

import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;

/**
 * Interface for WScratchView.
 *
 */
public interface IWScratchView {

    void setScratchable(boolean flag);

    void setRevealSize(int size);

    void setAntiAlias(boolean flag);

    void setOverlayColor(int ocolor);

    void setScratchDrawable(Drawable sd);

    void setScratchBitmap(Bitmap sb);

    void setScratchAll(boolean flag);

    void setOnScratchCallback(WScratchView.OnScratchCallback callback);

    void resetView();

    void setBackgroundClickable(boolean isClickable);

    boolean isScratchable();

    float getScratchedRatio();

    float getScratchedRatio(int speed);

}
