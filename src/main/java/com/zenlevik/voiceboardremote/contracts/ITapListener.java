/*
 * Callbacks for a single tap, a double tap, and the up and down phases of a double tap.
 */
package com.zenlevik.voiceboardremote.contracts;

public interface ITapListener
{
    void onSingleTap();
    void onDoubleTap();
    void onDoubleTapUp();
    void onDoubleTapDown();
}
