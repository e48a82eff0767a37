package com.zenlevik.voiceboardremote.connection;

import android.os.AsyncTask;
import android.util.Log;

import com.zenlevik.voiceboardremote.contracts.IReceiveServerEvents;
import com.zenlevik.voiceboardremote.contracts.ISendDataStream;
import com.zenlevik.voiceboardremote.enums.ButtonState;
import com.zenlevik.voiceboardremote.enums.CommandType;
import com.zenlevik.voiceboardremote.enums.Direction;
import com.zenlevik.voiceboardremote.enums.MediaPlayerState;
import com.zenlevik.voiceboardremote.enums.MouseButton;
import com.zenlevik.voiceboardremote.enums.PacketType;
import com.zenlevik.voiceboardremote.enums.PresentationMode;
import com.zenlevik.voiceboardremote.enums.ReplyDataType;
import com.zenlevik.voiceboardremote.models.AvailableMedia;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Communicator represents the device to device communicator which exchange control and audio data
 */
public abstract class Communicator extends Thread implements ISendDataStream
{
    /**
     * Size of one receive buffer; longer incoming messages cannot be parsed.
     */
    public static final int RECEIVE_BUFFER_SIZE = 256;
    private static final String TAG = "Communicator";
    protected IReceiveServerEvents mServerEventListener;

    //flags
    protected boolean mIsConnected;

    /**
     * Sends a mouse swipe data to the server
     * @param direction
     */
    @Override
    public void sendSwipe(Direction direction)
    {
        sendInfo(PacketType.Swipe, direction);
    }

    /**
     * Sends a scale data to the server
     * @param scale
     */
    @Override
    public void sendScale(float scale)
    {
        sendInfo(PacketType.Scale, scale);
    }

    /**
     * Sends a click data to the server
     * @param mouseButton
     */
    @Override
    public void sendClick(MouseButton mouseButton)
    {
        sendInfo(PacketType.Click, mouseButton);
    }

    /**
     * Sends a mouse button state action to the server
     * @param mouseButton
     * @param state
     */
    @Override
    public void sendMouseButtonState(MouseButton mouseButton, ButtonState state) {

        // Packet Payload is btnObj's JSON text, with Button and State given as enum strings.
        JSONObject btnObj = null;
        try {
            btnObj = new JSONObject();
            btnObj.put("Button", mouseButton.toString());
            btnObj.put("State", state.toString());
            sendInfo(PacketType.MouseState, btnObj);
        } catch (JSONException e) {
            Log.e(TAG, "JSON Econding failed: " + e.getMessage());
        }
    }

    /**
     * Sends a mouse movement to the server
     * @param deltaX
     * @param deltaY
     */
    @Override
    public void sendMovement(float deltaX, float deltaY)
    {
        try {
            JSONArray mousePos = new JSONArray();
            // JSONArray rejects NaN and infinite values with JSONException, and the move is then
            // only logged.
            mousePos.put(deltaX);
            mousePos.put(deltaY);
            sendInfo(PacketType.Move, mousePos);

        } catch (JSONException e) {
            Log.e(TAG, "JSON Econding failed: " + e.getMessage());
        }
    }

    /**
     * Sends a scroll acton to the server
     * @param direction
     * @param offset
     */
    @Override
    public void sendScroll(Direction direction, float offset)
    {
        JSONObject jsData = null;
        try {
            jsData = new JSONObject();
            jsData.put("Offset", offset);
            jsData.put("Direction", direction);
            sendInfo(PacketType.Scroll, jsData);
        } catch (JSONException e) {
            Log.e(TAG, "JSON Econding failed: " + e.getMessage());
        }
    }

    /**
     * Sends a command action to the server
     * @param command
     */
    @Override
    public void sendCommand(CommandType command)
    {
        sendInfo(PacketType.Command, command.toString());
    }

    /**
     * Sends a re-sync request to the server
     */
    @Override
    public void sendResyncRequest() {
        // An empty Payload string; only the Type matters.
        sendInfo(PacketType.ReSync, "");
    }

    /**
     * Sends a text message to the server
     * @param text
     */
    @Override
    public void sendText(String text) {
        sendInfo(PacketType.Text, text);
    }

    /**
     * Attaches a registered event listener that will be notified on server events
     * @param listener
     */
    @Override
    public void setServerEventListener(IReceiveServerEvents listener) {
        mServerEventListener = listener;
    }

    /**
     * Handles the data arrived from control service
     * @param data
     * @param length
     */
    protected void onDataArrived(byte[] data, int length)
    {
        try {
            //parse json representation
            String json = new String(data, 0, length, "UTF-8");
            JSONObject rData = new JSONObject(json);

            ReplyDataType rDataType = ReplyDataType.valueOf(rData.getString("Type"));
            switch (rDataType) {
                case ModeChanged:
                    String mode = rData.getString("Data");
                    onModeChanged(mode);
                    Log.i(TAG, "Mode changed: " + mode);
                    break;

                case AvailableMediaChanged:
                    // Here Data is a string that holds JSON, so it is parsed a second time.
                    JSONObject jsMediaData = new JSONObject(rData.getString("Data"));
                    onMediaContentChanged(jsMediaData);
                    break;

                case MediaPlayerEvent:
                    JSONObject jsPlayerData = new JSONObject(rData.getString("Data"));
                    onPlayerEvent(jsPlayerData);
                    break;
            }
        } catch (Exception ex) {
            Log.e(TAG, "Error on processing arrived data: " + ex.getMessage());
        }
    }

    /**
     * Handles a change to player state coming from the server
     * @param jsPlayerData
     */
    private void onPlayerEvent(JSONObject jsPlayerData)
    {
        if(mServerEventListener != null) {
            try {
                String state =  jsPlayerData.getString("State");
                // An unknown state name throws IllegalArgumentException, which is not caught here
                // but in onDataArrived.
                MediaPlayerState typed = MediaPlayerState.valueOf(state);
                mServerEventListener.onMediaPlayerStateChanged(typed);
            } catch (JSONException e) {
                Log.e(TAG, "Error on processing player event: " + e.getMessage());
            }
        }
    }

    /**
     * Handles a change to present mode coming from the server
     * @param mode
     */
    private void onModeChanged(String mode)
    {
        if(mServerEventListener != null) {
            // An unknown mode name throws, and onDataArrived catches it.
            PresentationMode modeType = PresentationMode.valueOf(mode);
            //notify a listener about this
            mServerEventListener.onPresentationModeChanged(modeType);
            Log.i(TAG, "Mode changed: " + mode);
        }
    }

    /**
     * Handles a change to available media on the server
     * @param data
     */
    private void onMediaContentChanged(JSONObject data)
    {
        try {
            // All five keys are required. If any is missing, the listener is not told at all.
            boolean hasModel = data.getBoolean("HasModel");
            boolean hasMap = data.getBoolean("HasMap");
            boolean hasDocument = data.getBoolean("HasDocument");
            boolean hasVideo = data.getBoolean("HasVideo");
            boolean hasWeb = data.getBoolean("HasWebsite");
            //notify listener
            if(mServerEventListener != null) {
                AvailableMedia media = new AvailableMedia();
                media.SetHasModel(hasModel);
                media.SetHasMap(hasMap);
                media.SetHasDocument(hasDocument);
                media.SetHasVideo(hasVideo);
                media.SetHasWeb(hasWeb);

                mServerEventListener.onMediaContentChanged(media);
            }
        } catch (JSONException e) {
            Log.e(TAG, "Error on processing content change: " + e.getMessage());
        }
    }

    /**
     * Packages the data into a proper format and sends it to the server
     * @param type
     * @param data
     */
    private void sendInfo(PacketType type, Object data)
    {
        //prepare packet
        JSONObject jsData = null;
        try {
            jsData = new JSONObject();
            jsData.put("Type", type.toString());
            jsData.put("Payload", data.toString());
            // Keeps the write off the calling thread. On API 11 and later AsyncTask runs tasks
            // serially, so packets go out in call order, queued with audio tasks.
            new SendUpdateTask().execute(jsData.toString());
        } catch (JSONException e) {
            Log.e(TAG, "Packet formating failed: " + e.getMessage());
        }
    }

    /**
     * A task representing data sending service's implmentation
     */
    protected class SendUpdateTask extends AsyncTask<String, Integer, Void>
    {
        @Override
        protected Void doInBackground(String... params)
        {
            //send data
            sendData(params[0]);
            return null;
        }
    }

    /**
     * A task representing audio data sending service's implmentation
     */
    protected class SendAudioTask extends AsyncTask<Object, Integer, Void>
    {
        @Override
        protected Void doInBackground(Object... params)
        {
            //send data
            try {
                byte[] buffer = (byte[])params[0];
                // Unboxes the Integer that sendAudioBuffer autoboxed.
                int count = (int)params[1];

                sendAudioData(buffer, count);
            } catch (Exception ignored) {

            }

            return null;
        }
    }

    /**
     * Destroys this communicator
     */
    @Override
    public void destroy()
    {
        // Cleared and closed before the join, so a blocked read or receive returns and run can
        // end. Calling this from the communicator thread would join itself and never return.
        mIsConnected = false;

        try {
            close();
            //join the thread
            super.join();
        } catch (InterruptedException e) {
            Log.e(TAG, "Closing failed: " + e.getMessage());
        }
    }

    /**
     * Sends an audio buffer to the server
     * @param buffer
     * @param count
     */
    @Override
    public void sendAudioBuffer(byte[] buffer, int count)
    {
        // Queued on the same serial AsyncTask executor as control packets.
        new SendAudioTask().execute(buffer, count);
    }

    protected abstract void close();
    public abstract void sendData(String data);
    public abstract void sendAudioData(byte[] data, int length);
}
