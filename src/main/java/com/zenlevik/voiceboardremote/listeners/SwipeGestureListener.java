/*
 * Sorts fling gestures into swipes up, down, left or right and reports them to an
 * ISwipeGestureListener. While the owner has set the multi-touch flag, the two-finger callbacks
 * are used instead. An axis counts only when the fling travels more than 120 pixels and moves
 * faster than 2500 pixels per second along it. A diagonal fling can therefore fire one vertical
 * and one horizontal callback.
 */
package com.zenlevik.voiceboardremote.listeners;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.zenlevik.voiceboardremote.contracts.ISwipeGestureListener;

public class SwipeGestureListener extends GestureDetector.SimpleOnGestureListener {
    private final static int SWIPE_MIN_DISTANCE = 120;
    private final static int SWIPE_THRESHOLD_VELOCITY = 2500;

    private ISwipeGestureListener _listener;

    /**
     * The owner sets this before the fling is handled, and it stays as set until the owner changes
     * it.
     */
    private boolean _isMultiTouchGesture;

    public SwipeGestureListener(ISwipeGestureListener listener){
        _listener = listener;
    }

    public void setIsMultiTouchGesture(boolean value){
        _isMultiTouchGesture = value;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        // Returning true consumes the down event, so the rest of the gesture, including the fling,
        // reaches this listener.
        return true;
    }

    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Any exception, such as a null start event, is swallowed and the fling is simply ignored.
        try {
            // Both differences are start minus end, so a positive diffY means upward motion and a
            // positive diffX means leftward motion.
            float diffY = e1.getY() - e2.getY();
            float diffX = e1.getX() - e2.getX();
            if (diffY > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                onSwipeUp();
            }  else if (-diffY > SWIPE_MIN_DISTANCE && Math.abs(velocityY) > SWIPE_THRESHOLD_VELOCITY) {
                onSwipeDown();
            }

            if (diffX > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                onSwipeLeft();
            }  else if (-diffX > SWIPE_MIN_DISTANCE && Math.abs(velocityX) > SWIPE_THRESHOLD_VELOCITY) {
                onSwipeRight();
            }
        } catch (Exception e) {
        }

        // Returns false even after a swipe was reported, so the fling is not marked as consumed.
        return false;
    }
    private void onSwipeRight() {
        if(_isMultiTouchGesture){
            _listener.on2FingerSwipeRight();
        }else{
            _listener.onSwipeRight();
        }
    }

    private void onSwipeLeft() {
        if(_isMultiTouchGesture){
            _listener.on2FingerSwipeLeft();
        }else{
            _listener.onSwipeLeft();
        }
    }

    private void onSwipeUp() {
        if(_isMultiTouchGesture){
            _listener.on2FingerSwipeUp();
        }else{
            _listener.onSwipeUp();
        }
    }


    private void onSwipeDown() {
        if(_isMultiTouchGesture){
            _listener.on2FingerSwipeDown();
        }else{
            _listener.onSwipeDown();
        }
    }
}
