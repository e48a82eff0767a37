/*
 * Receives a byte buffer of which the first size bytes hold stream data.
 */
package com.zenlevik.voiceboardremote.contracts;

public interface IMicrophoneStreamListener
{
    void onDataAvailable(byte[] buffer, int size);
}
