/*
 * Callback invoked with each device that a discovery process finds.
 */
package com.zenlevik.voiceboardremote.contracts;

import com.zenlevik.voiceboardremote.models.Device;

public interface IParticipateDeviceDiscovery
{
    void onDeviceDiscovered(Device device);
}
