/*
 * Contract for a device search: start scanning, then tear down.
 */
package com.zenlevik.voiceboardremote.contracts;

public interface IDeviceDiscovery
{
    void scan();
    void destroy();
}
