// Stand-in for AVLoadingIndicatorView of the AVLoadingIndicatorView library (com.wang.avi), written from its callers.
package com.wang.avi;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/** A plain spinning (indeterminate) progress view. */
public class AVLoadingIndicatorView extends ProgressBar {
    /**
     * Ignores indicatorName, which picks the library's animation.
     */
    public AVLoadingIndicatorView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setIndeterminate(true);
    }
}
