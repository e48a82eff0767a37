/*
 * Pressed or released state of a mouse button.
 */
package com.zenlevik.voiceboardremote.enums;

public enum ButtonState
{
    Up,
    Down
}
