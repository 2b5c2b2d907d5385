/*
 * A Runnable that holds a TransactionActivity, a view and a flag. When run, it asks the splits
 * layout to bring the view's rectangle on screen and then, if the flag is set, the whole end
 * layout.
 */
package com.pelvelin.cashdroid.source;

import android.graphics.Rect;
import android.view.View;

/**
 * Scrolls so that a split view, and optionally the end layout, come into sight.
 */
final class ScrollToSplitRunnable
        implements Runnable {

    public ScrollToSplitRunnable(TransactionActivity activity, View view, boolean scrollToEnd) {
        super();
        this.activity = activity;
        this.view = view;
        this.scrollToEnd = scrollToEnd;
    }

    public final void run() {
        // The rectangle uses the view's bounds within its parent, which are all zero before
        // layout.
        activity.splitsLayout.requestRectangleOnScreen(
                new Rect(view.getLeft(), view.getTop(), view.getRight(), view.getBottom()));
        if (scrollToEnd) {
            // This rectangle is in endLayout's own coordinates, so it spans the layout from its
            // top-left corner to its full size.
            activity.endLayout.requestRectangleOnScreen(
                    new Rect(0, 0, activity.endLayout.getWidth(), activity.endLayout.getHeight()));
        }
    }

    private final View view;
    private final boolean scrollToEnd;
    final TransactionActivity activity;
}
