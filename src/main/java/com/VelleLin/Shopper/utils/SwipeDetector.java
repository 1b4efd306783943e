/*
 * A touch listener that sorts a gesture into a left, right, up or down swipe once the finger has
 * moved more than 100 pixels from where it went down. The result is stored and read later through
 * swipeDetected and getAction. Horizontal swipes are consumed by the listener, while vertical ones
 * are passed on. While move-items mode is on, every event is passed through and no swipe is
 * recorded.
 */
package com.VelleLin.Shopper.utils;

import android.view.MotionEvent;
import android.view.View;

import com.ValsaRel.common.commonUtils.Logger;

public class SwipeDetector implements View.OnTouchListener {

    public static enum Action {
        LR, // Left to Right
        RL, // Right to Left
        TB, // Top to bottom
        BT, // Bottom to Top
        None // when no action was detected
    }

    private static final String  logTag              = "SwipeDetector";
    /**
     * Threshold in pixels; a move of exactly 100 is not a swipe.
     */
    private static final int     MIN_DISTANCE        = 100;
    private float                downX, downY, upX, upY;
    /**
     * Kept after the finger lifts, so a click handler that runs after the gesture can still read
     * it. It is reset only on the next ACTION_DOWN.
     */
    private Action               mSwipeDetected      = Action.None;
    private boolean              isMoveItemsMode;

    public boolean swipeDetected() {
        return mSwipeDetected != Action.None;
    }

    public SwipeDetector.Action getAction() {
        return mSwipeDetected;
    }

    public boolean onTouch(View v, MotionEvent event) {
        // Returning false without touching the state means a swipe from before move mode stays
        // readable.
        if (isMoveItemsMode) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = event.getX();
                downY = event.getY();
                mSwipeDetected = Action.None;
                return false; // allow other events like Click to be processed
            case MotionEvent.ACTION_MOVE:
                upX = event.getX();
                upY = event.getY();

                // Down minus current, so a finger moving right gives a negative value. For
                // example, down at x=50 and now at x=180 gives -130, which exceeds 100 and is
                // recorded as LR.
                float deltaX = downX - upX;
                float deltaY = downY - upY;

                // horizontal swipe detection
                if (Math.abs(deltaX) > MIN_DISTANCE) {
                    // left or right
                    if (deltaX < 0) {
                        Logger.log("Swipe Left to Right", 0);
                        mSwipeDetected = Action.LR;
                        return true;
                    }
                    if (deltaX > 0) {
                        Logger.log("Swipe Right to Left", 0);
                        mSwipeDetected = Action.RL;
                        return true;
                    }
                } else

                // vertical swipe detection
                if (Math.abs(deltaY) > MIN_DISTANCE) {
                    // top or down
                    if (deltaY < 0) {
                        // Vertical swipes return false so an enclosing scrolling view still
                        // receives the move.
                        mSwipeDetected = Action.TB;
                        return false;
                    }
                    if (deltaY > 0) {
                        mSwipeDetected = Action.BT;
                        return false;
                    }
                }
                // Moves below the threshold on both axes are consumed.
                return true;
        }
        // UP, CANCEL and other actions are not consumed and leave the recorded swipe as it is.
        return false;
    }

    public void setMoveItemsMode(boolean isMoveItemsMode) {
        this.isMoveItemsMode = isMoveItemsMode;
    }
}
