/*
 * Carries control and audio traffic over two Bluetooth sockets that a BTConnector has already set
 * up. The constructor takes the streams once. run() then loops on the data input and hands each
 * read to the inherited onDataArrived for parsing. Sends write straight to the output streams, and
 * close() stops the loop and releases the streams.
 */
package com.zenlevik.voiceboardremote.connection;

import android.bluetooth.BluetoothSocket;
import android.util.Log;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Represents the Bluetooth communicator class which is responsible for
 * control and audio data exchange with the server
 */
public class BTCommunicator extends Communicator
{
    private BTConnector mBTConnector;
    private InputStream mInStream;

    // communication streams
    private OutputStream mOutStream;
    private OutputStream mAudioOutStream;

    private static final String TAG = "BTCommunicator";

    /**
     * The connector must have finished connecting first, or getDataSocket/getAudioSocket return
     * null. Streams fetched before a failure are still kept. For example, a null audio socket
     * keeps the data input and output streams but leaves the audio stream null.
     */
    public BTCommunicator(BTConnector btConnector) {
        mBTConnector = btConnector;

        // Get the streams
        InputStream tmpIn = null;
        OutputStream tmpOut = null;
        OutputStream tmpAudioOut = null;
        try {
            BluetoothSocket dataSocket = mBTConnector.getDataSocket();
            BluetoothSocket audioSocket = mBTConnector.getAudioSocket();
            tmpIn = dataSocket.getInputStream();
            tmpOut = dataSocket.getOutputStream();
            tmpAudioOut = audioSocket.getOutputStream();
        } catch (Exception e) {
            Log.e(TAG, String.format("Unable to get streams: %s", e.getMessage()));
        }
        mInStream = tmpIn;
        mOutStream = tmpOut;
        mAudioOutStream = tmpAudioOut;
    }

    /**
     * Keep listening for the data stream
     */
    @Override
    public void run() {
        mIsConnected = true;

        // A single buffer is reused for every read, which works because onDataArrived decodes the
        // bytes before the next read overwrites them.
        byte[] buffer = new byte[RECEIVE_BUFFER_SIZE];
        int bytes;

        while (mIsConnected) {
            try {
                // Read from the InputStream
                bytes =  mInStream.read(buffer);

                //route the data to proper place
                onDataArrived(buffer, bytes);
            } catch (IOException e) {
                Log.e(TAG, String.format("Read in error: %s", e.getMessage()));
                // Any read failure ends the loop for good, since nothing sets the flag back to
                // true.
                mIsConnected = false;
            }
        }
    }

    @Override
    public void sendData(String formatedData)
    {
        try {
            // Encoded with the platform default charset.
            byte[] buffer = formatedData.getBytes();
            mOutStream.write(buffer);
        } catch (Exception ex) {
            Log.e(TAG, String.format("Failed to send data packet: %s", ex.getMessage()));
        }
    }

    @Override
    public void close()
    {
        // Clearing the flag first stops run() from starting another read once the current one
        // returns.
        mIsConnected = false;

        if (mInStream != null) {
            try { mInStream.close(); mInStream = null; } catch (Exception ignored) {}
        }

        if (mOutStream != null ) {
            try {mOutStream.close(); mOutStream = null;} catch (Exception ex) {}
        }

        if (mAudioOutStream != null) {
            try {mAudioOutStream.close();mAudioOutStream = null; } catch (Exception ignored) {}
        }
    }

    @Override
    public void sendAudioData(byte[] buffer, int count)
    {
        try {
            // When audio never connected, the packet is dropped without any log.
            if(mBTConnector.isAudioConnected()) {
                mAudioOutStream.write(buffer, 0, count);
            }
        } catch (IOException e) {
            Log.e(TAG, String.format("Failed to send audio packet: %s", e.getMessage()));
        }
    }
}
