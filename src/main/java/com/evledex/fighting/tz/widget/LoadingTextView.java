/*
 * Posts one self-reposting runnable that rewrites the text every 400 ms. showAndPlay drops any
 * pending copy first, so repeated calls keep a single loop, and hideAndStop removes it.
 */
package com.evledex.fighting.tz.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

/**
 * Shows its text followed by one to three dots, cycling while it plays.
 */
public class LoadingTextView extends AppCompatTextView {

    private static final long STEP_MS = 400;
    private CharSequence mText;
    private int mDots;

    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            // 3 % 3 + 1 wraps three dots back to one; from the initial 0 the first step shows one
            // dot.
            mDots = mDots % 3 + 1;
            setText(mText + "...".substring(0, mDots));
            postDelayed(this, STEP_MS);
        }
    };

    public LoadingTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void showAndPlay() {
        // The base text is taken only on the first play, so later plays do not build on dotted
        // text.
        if (mText == null) mText = getText();
        setVisibility(VISIBLE);
        removeCallbacks(mStep);
        post(mStep);
    }

    public void hideAndStop() {
        removeCallbacks(mStep);
        setVisibility(GONE);
    }
}
