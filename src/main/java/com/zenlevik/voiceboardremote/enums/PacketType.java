/*
 * Packet categories, one for each kind of input, command, text or resync message.
 */
package com.zenlevik.voiceboardremote.enums;

public enum PacketType
{
    MouseState,
    Move,
    Click,
    DoubleClick,
    Swipe,
    Scale,
    Scroll,
    Command,
    ReSync,
    Text
}
