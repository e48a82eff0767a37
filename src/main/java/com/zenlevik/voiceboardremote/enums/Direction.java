/*
 * Swipe or scroll direction, with None meaning no direction.
 */
package com.zenlevik.voiceboardremote.enums;

public enum Direction
{
    None,
    Left,
    Right,
    Up,
    Down
}
