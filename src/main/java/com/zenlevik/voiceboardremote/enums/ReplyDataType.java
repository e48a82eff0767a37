/*
 * Kinds of reply data: a mode change, a media list change or a media player event.
 */
package com.zenlevik.voiceboardremote.enums;

public enum ReplyDataType
{
    ModeChanged,
    AvailableMediaChanged,
    MediaPlayerEvent
}
