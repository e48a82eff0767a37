/*
 * Callback delivering one float scale value per scale event.
 */
package com.zenlevik.voiceboardremote.contracts;

public interface IScaleListener
{
    void onScale(float scaleValue);
}
