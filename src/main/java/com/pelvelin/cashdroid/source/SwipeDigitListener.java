package com.pelvelin.cashdroid.source;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.LinearLayout;

/**
 * Implements the handling of swipe actions in the dots layout.
 *
 */
final class SwipeDigitListener extends GestureDetector.SimpleOnGestureListener {
    /**
     * The activity instance owner.
     *
     */
    final LockBaseActivity activity;

    /**
     * Creates a new instance of the SwipeDigitListener class.
     *
     * @param activity  The activity instance owner.
     */
    SwipeDigitListener(LockBaseActivity activity) {
        this.activity = activity;
    }

    /**
     * Invoked every time an action is issued on the dots layout.
     *
     * @return Whether the action should be processed.
     */
    @Override
    public final boolean onDown(MotionEvent event) {
        // Returning true claims the gesture. If the touch handler passes this result on, a false
        // here would stop the rest of the gesture, and onScroll would never run.
        return true;
    }

    /**
     * Invoked every time the user is swiping on a dot to detect other affected ones.
     *
     * @param e1 The first down motion event that started the scrolling.
     * @param e2  The move motion event that triggered the current onScroll.
     * @param distanceX  The distance along the X axis that has been scrolled since the last call to onScroll.
     * @param distanceY  The distance along the Y axis that has been scrolled since the last call to onScroll.
     * @return Whether the scrolling was handled.
     */
    @Override
    public final boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        // If we're accepting input, try to find out which dot is being touched
        if (this.activity.pressedKeys != null) {
            // The rectangle taken by an individual dot
            Rect viewRect;
            // The point where the user is touching the screen
            Point touchPosition;
            // Retrieve the dots layout rectangle
            LinearLayout dotsLayout = this.activity.dotsLayout;

            // pressedKeys being null means no input is accepted; the non-null check above guards
            // this block.
            viewRect = new Rect();
            // False when the dots layout is not visible, in which case nothing is recorded.
            if (dotsLayout.getGlobalVisibleRect(viewRect)) {
                // 0 means no dot is under the finger; it cannot clash with the char codes '1' to
                // '9'. viewRect is reused for each dot in turn.
                int key = 0;

                // e2 is relative to the view receiving the touch. Adding the layout's global
                // origin lets it be compared with the dots' global rectangles.
                touchPosition = new Point((int) e2.getX() + viewRect.left, (int) e2.getY() + viewRect.top);

                // Determine the pressed dot
                if (this.activity.dotOne.getGlobalVisibleRect(viewRect) && viewRect.contains(touchPosition.x, touchPosition.y)) {
                    key = '1';
                } else if (this.activity.dotTwo.getGlobalVisibleRect(viewRect) && viewRect.contains(touchPosition.x, touchPosition.y)) {
                    key = '2';
                } else if (this.activity.dotThree.getGlobalVisibleRect(viewRect) && viewRect.contains(touchPosition.x, touchPosition.y)) {
                    key = '3';
                } else if (this.activity.dotFour.getGlobalVisibleRect(viewRect) && viewRect.contains(touchPosition.x, touchPosition.y)) {
                    key = '4';
                } else if (this.activity.dotFive.getGlobalVisibleRect(viewRect) && viewRect.contains(touchPosition.x, touchPosition.y)) {
                    key = '5';
                } else if (this.activity.dotSix.getGlobalVisibleRect(viewRect) && viewRect.contains(touchPosition.x, touchPosition.y)) {
                    key = '6';
                } else if (this.activity.dotSeven.getGlobalVisibleRect(viewRect) && viewRect.contains(touchPosition.x, touchPosition.y)) {
                    key = '7';
                } else if (this.activity.dotEight.getGlobalVisibleRect(viewRect) && viewRect.contains(touchPosition.x, touchPosition.y)) {
                    key = '8';
                } else if (this.activity.dotNine.getGlobalVisibleRect(viewRect) && viewRect.contains(touchPosition.x, touchPosition.y)) {
                    key = '9';
                }

                // If the pressed key is the last one that was added, ignore it.
                // Otherwise, add the newly pressed key to the accepted keys list.
                if (this.activity.pressedChar != key && key != 0) {
                    this.activity.pressedChar = (char) key;
                    // E.g. dragging from dot 1 over 2 and back to 1 appends "121", while repeated
                    // scroll events over dot 1 add it only once.
                    this.activity.pressedKeys = this.activity.pressedKeys.concat(Character.toString((char) key));
                }
            }
        }

        // Scroll events are always consumed, even when no dot is hit.
        return true;
    }
}
