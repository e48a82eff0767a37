package com.zenlevik.voiceboardremote.enums;

/**
 * Connection transport choice, where All selects every listed type.
 */
public enum ConnectionType
{
    WIFI,
    BT,
    All
}
