/*
 * Forwards tap gestures from a GestureDetector to an ITapListener: a confirmed single tap, a
 * double tap, and the down and up of the second tap within a double tap.
 */
package com.zenlevik.voiceboardremote.listeners;

import android.view.GestureDetector;
import android.view.MotionEvent;

import com.zenlevik.voiceboardremote.contracts.ITapListener;

public class TapListener extends GestureDetector.SimpleOnGestureListener {
    private ITapListener _listener;

    public TapListener(ITapListener listener){
        _listener = listener;
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return true;
    }

    @Override
    public boolean onSingleTapConfirmed(MotionEvent e) {
        // This fires only once the detector has ruled out a second tap, so a double tap never also
        // reports a single tap.
        _listener.onSingleTap();
        return true;
    }

    @Override
    public boolean onDoubleTap(MotionEvent e) {
        _listener.onDoubleTap();
        return true;
    }

    @Override
    public boolean onDoubleTapEvent(MotionEvent e) {
        // Moves during the second tap are ignored; only its down and up actions are forwarded.
        switch (e.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                _listener.onDoubleTapDown();
                break;
            }
            case MotionEvent.ACTION_UP: {
                _listener.onDoubleTapUp();
                break;
            }
        }
        return true;
    }
}
