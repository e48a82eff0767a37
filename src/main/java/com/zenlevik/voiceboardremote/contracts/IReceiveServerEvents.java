/*
 * Callbacks for state pushed from the server: presentation mode changes, available media changes
 * and media player state changes, each delivered as a typed value.
 */
package com.zenlevik.voiceboardremote.contracts;

import com.zenlevik.voiceboardremote.enums.MediaPlayerState;
import com.zenlevik.voiceboardremote.enums.PresentationMode;
import com.zenlevik.voiceboardremote.models.AvailableMedia;

public interface IReceiveServerEvents
{
    void onPresentationModeChanged(PresentationMode mode);
    void onMediaContentChanged(AvailableMedia media);
    void onMediaPlayerStateChanged(MediaPlayerState state);
}
