/*
 * Turns pinch gestures into a signed change in horizontal finger spread and passes it to the
 * IScaleListener given at construction. The value is positive while the fingers spread and
 * negative while they close.
 */
package com.zenlevik.voiceboardremote.listeners;

import android.view.ScaleGestureDetector;

import com.zenlevik.voiceboardremote.contracts.IScaleListener;

public class ScaleListener extends ScaleGestureDetector.SimpleOnScaleGestureListener{

    private IScaleListener _listener;

    public ScaleListener(IScaleListener listener){
        _listener = listener;
    }

    @Override
    public boolean onScale(ScaleGestureDetector detector ) {
        float currentSpanX = detector.getCurrentSpanX();
        float previousSpanX = detector.getPreviousSpanX();
        // The size comes from the X span alone, but the sign comes from the overall scale factor;
        // for example, a span going from 300 to 280 gives 20, and a factor below 1 flips it to
        // -20.
        float factor = Math.abs(previousSpanX - currentSpanX);
        if(detector.getScaleFactor() < 1){
            factor *= -1;
        }
        _listener.onScale(factor);
        return true;
    }
}
