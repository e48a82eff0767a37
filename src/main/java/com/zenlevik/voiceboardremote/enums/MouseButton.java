/*
 * Mouse button that a click or button-state event refers to.
 */
package com.zenlevik.voiceboardremote.enums;

public enum MouseButton
{
    Right,
    Left,
    Center
}
