package com.zenlevik.voiceboardremote.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.os.ParcelUuid;
import android.util.Log;

import com.zenlevik.voiceboardremote.contracts.IConnectionStateListener;
import com.zenlevik.voiceboardremote.models.Device;

import java.io.IOException;
import java.util.UUID;

/**
 * Represents the Bluetooth connector class which is responsible for
 * establishing a connection with the server given the device's underlying socket
 */
public class BTConnector extends Thread
{
    private static final String TAG = "BTConnector";
    private BluetoothDevice mDevice;
    private BluetoothSocket mDataSocket;
    private BluetoothSocket mAudioSocket;
    private boolean mAudioSocketConnected;
    private IConnectionStateListener mEventListener;

    // Unique UUID for this application
    public static final UUID DATA_SERVICE_UUID = UUID.fromString("B93A9BCF-D0EB-442A-869B-6CF9603C8754");
    public static final UUID AUDIO_SERVICE_UUID = UUID.fromString("E4D54EB2-4822-438A-8842-256A9A321EF0");

    public BTConnector(IConnectionStateListener listener, Device device)
    {
        //get the remote device
        mDevice = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(device.getDeviceAddress());
        mEventListener = listener;
    }

    /**
     * Data socket first, then audio. Audio is only tried after data connects.
     */
    @Override
    public void run()
    {
        createDataSocket();
        connect();
    }

    /**
     * Destroys this connector
     */
    public void destroy()
    {
        //close data socket
        if (mDataSocket != null) {
            try { mDataSocket.close(); mDataSocket = null;}
            catch (IOException e) { Log.e(TAG, "Data socket closing failed: " + e.getMessage()); }
        }

        //close audio socket
        if (mAudioSocket != null) {
            try { mAudioSocket.close(); mAudioSocket = null;}
            catch (IOException e) { Log.e(TAG, "Audio socket closing failed: " + e.getMessage()); }
        }

        //join the thread
        try {
            super.join();
        } catch (InterruptedException e) {
            Log.e(TAG, "Join failed: " + e.getMessage());
        }
    }

    /**
     * Returns the underlying data socket
     */
    public BluetoothSocket getDataSocket()
    {
        return mDataSocket;
    }

    /**
     * Returns the underlying audio socket
     */
    public BluetoothSocket getAudioSocket()
    {
        return mAudioSocket;
    }

    /**
     * Returns whether the audio service is connected
     */
    public boolean isAudioConnected()
    {
        return mAudioSocketConnected;
    }

    /**
     * Creates the underlying bluetooth socket
     */
    private void createDataSocket()
    {
        // Runs on the connector thread, so the listener is called off the UI thread.
        mEventListener.onConnecting();

        //Use data service UUID to connect
        BluetoothSocket tmp = null;
        try {
            tmp = mDevice.createInsecureRfcommSocketToServiceRecord(DATA_SERVICE_UUID);
            // The SDP fetch is asynchronous. getUuids returns what is cached, so the loop below
            // only logs and never changes the socket.
            mDevice.fetchUuidsWithSdp();
            //just log the device's uuids
            ParcelUuid[] uuids = mDevice.getUuids();
            if (uuids != null) {
                for (ParcelUuid uuid : uuids) {
                    Log.i("Found UUID", uuid.toString());
                }
            }
        } catch (IOException e) {
            Log.e("Bluetooth Socket error", e.getMessage());
        }

        //Maintain data socket
        mDataSocket = tmp;
    }

    /**
     * Creates audio socket
     */
    private BluetoothSocket createAudioSocket()
    {
        //Use audio service UUID to connect
        BluetoothSocket tmp = null;
        try {
            tmp = mDevice.createInsecureRfcommSocketToServiceRecord(AUDIO_SERVICE_UUID);
        } catch (IOException e) {
            Log.e("Bluetooth Socket error", e.getMessage());
        }

        return tmp;
    }

    /**
     * Handles device connection
     */
    private void connect()
    {
        // If socket creation failed, mDataSocket is null here and the listener gets only an error.
        if (mDataSocket == null) {
            mEventListener.onConnectionError("Data socket creation error");
            return;
        }
        try {
            // Connect the device through the socket.
            // This will block until it succeeds or throws an exception
            mDataSocket.connect();
            Log.i("Device Connected", mDevice.getName());
        } catch (IOException connectException) {
            // Unable to connect; close the socket and get out
            String error = String.format("Device Connection Error: %s", connectException.getMessage());
            Log.e(TAG, error);

            try {
                mDataSocket.close();
            } catch (IOException closeException) {
                Log.e("Connection Closing Error", closeException.getMessage());
            }

            // On failure the listener gets only an error. Audio is not tried and onConnected is
            // not called.
            mEventListener.onConnectionError(error);
            return;
        }

        //no exception is thrown
        //establish the audio connection
        connectAudio();
    }

    /**
     * Establishes audio connection
     */
    private void connectAudio()
    {
        Log.i(TAG, "connecting audio service");
        BluetoothSocket audioSocket = createAudioSocket();
        if(audioSocket != null) {
            try {
                // Connect the device through the socket. This will block
                // until it succeeds or throws an exception
                audioSocket.connect();
                //save this socket
                mAudioSocket = audioSocket;
                mAudioSocketConnected = true;
                Log.i(TAG, "Audio connection established");
            } catch (IOException connectException) {
                mAudioSocketConnected = false;
                try {
                    audioSocket.close();
                } catch (IOException closeException) {
                    Log.e("Connection Closing Error", closeException.getMessage());
                }
                // Unable to connect; report the error
                String error = String.format("Audio connection failed: %s", connectException.getMessage());
                Log.e(TAG, error);
                mEventListener.onConnectionError(error);
            }

            // start the services
            mEventListener.onConnected();
        } else {
            // null audio socket, give error then
            String error = "Audio socket creation error";
            Log.e(TAG, error);
            //say error to user
            mEventListener.onConnectionError(error);
        }
    }
}
