package com.zenlevik.voiceboardremote.connection;

import android.util.Log;

import java.io.IOException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;

/**
 * Represents the Wireless communicator class which is responsible for
 * control and audio data exchange with the server
 */
public class WifiCommunicator extends Communicator
{
    private DatagramSocket mDataSocket;
    private WifiConnector mWifiConnector;
    private DatagramSocket mAudioSocket;
    private static final String TAG = "WifiCommunicator";

    public WifiCommunicator(WifiConnector wifiConnector) {
        mWifiConnector = wifiConnector;
        mDataSocket = mWifiConnector.getDataSocket();
        mAudioSocket = mWifiConnector.getAudioDataSocket();
    }

    /**
     * Keep listening for the data stream
     */
    @Override
    public void run()
    {
        mIsConnected = true;
        // Thread name shows up in logs and thread dumps.
        setName("Listener");

        while (mIsConnected) {
            try {
                //read the data packet
                byte[] data = new byte[RECEIVE_BUFFER_SIZE];
                DatagramPacket pack = new DatagramPacket(data, data.length);
                mDataSocket.receive(pack);

                //now we have data
                //forward it to communicator
                onDataArrived(pack.getData(), pack.getLength());

            } catch (Exception e) {
                Log.e(TAG, String.format("Read in error: %s", e.getMessage()));
                mIsConnected = false;
            }

        }
    }

    /**
     * Builds a sending packet out of string content
     * @param content
     * @return
     */
    private DatagramPacket buildPacket(String content)
    {
        byte[] sendData = content.getBytes();
        return new DatagramPacket(sendData, sendData.length);
    }

    /**
     * Sends data through created outbound stream
     * @param formatedData
     */
    @Override
    public void sendData(String formatedData)
    {
        try {
            //write the data
            mDataSocket.send(buildPacket(formatedData));
        } catch (Exception e) {
            Log.e(TAG, String.format("Data packet sending failed: %s", e.getMessage()));
        }
    }

    @Override
    public void close()
    {
        mIsConnected = false;

        //close data socket
        if(mDataSocket != null) {
            // Closing makes the blocked receive in run throw, which ends the loop.
            mDataSocket.close();
            mDataSocket = null;
        }

        //close audio socket
        if(mAudioSocket != null) {
            mAudioSocket.close();
            mAudioSocket = null;
        }
    }

    @Override
    public void sendAudioData(byte[] buffer, int count)
    {
        // Audio is dropped without logging while the connector reports no audio connection.
        if(mWifiConnector.isAudioSocketConnected()) {
            try {
                //now write
                mAudioSocket.send(new DatagramPacket(buffer, count));
            } catch (IOException e) {
                Log.e(TAG, String.format("Audio packet sending failed: %s", e.getMessage()));
            }
        }
    }
}
