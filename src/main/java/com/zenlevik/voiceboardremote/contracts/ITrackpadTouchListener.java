/*
 * Raw pointer events from a trackpad view: move, up and down, each passed with its MotionEvent.
 */
package com.zenlevik.voiceboardremote.contracts;

import android.view.MotionEvent;

public interface ITrackpadTouchListener
{
    void onPointerMove(MotionEvent event);
    void onPointerUp(MotionEvent event);
    void onPointerDown(MotionEvent event);
}
