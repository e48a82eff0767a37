/*
 * Callbacks for one- and two-finger swipes in each of the four directions.
 */
package com.zenlevik.voiceboardremote.contracts;

public interface ISwipeGestureListener
{
    void onSwipeDown();
    void onSwipeUp();
    void onSwipeLeft();
    void onSwipeRight();

    void on2FingerSwipeDown();
    void on2FingerSwipeUp();
    void on2FingerSwipeLeft();
    void on2FingerSwipeRight();
}
