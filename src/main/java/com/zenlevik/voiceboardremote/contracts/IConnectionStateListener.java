/*
 * Callbacks reporting a connection attempt: started, connected, or failed with a message.
 */
package com.zenlevik.voiceboardremote.contracts;

public interface IConnectionStateListener
{
    void onConnecting();
    void onConnected();
    void onConnectionError(String errorMsg);
}
