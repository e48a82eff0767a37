/*
 * Playback state of a media player.
 */
package com.zenlevik.voiceboardremote.enums;

public enum MediaPlayerState
{
    Idle,
    Playing,
    Paused,
    Stopped
}
