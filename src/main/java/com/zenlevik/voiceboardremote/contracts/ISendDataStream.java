/*
 * Outgoing channel to the server for pointer movement, clicks, button states, commands, text,
 * audio buffers, scale, swipe and scroll input, plus a resync request. A listener for server
 * events is registered through setServerEventListener, and destroy() ends the stream.
 */
package com.zenlevik.voiceboardremote.contracts;

import com.zenlevik.voiceboardremote.enums.ButtonState;
import com.zenlevik.voiceboardremote.enums.CommandType;
import com.zenlevik.voiceboardremote.enums.Direction;
import com.zenlevik.voiceboardremote.enums.MouseButton;

public interface ISendDataStream
{
    void sendMovement(float x, float y);

    void sendClick(MouseButton button);

    void sendCommand(CommandType type);

    void sendText(String text);

    void sendAudioBuffer(byte[] data, int size);

    void sendScale(float scaleValue);

    void sendSwipe(Direction direction);

    void sendScroll(Direction direction, float scrollValue);

    void sendMouseButtonState(MouseButton button, ButtonState state);

    void sendResyncRequest();

    void setServerEventListener(IReceiveServerEvents listener);

    void destroy();
}
