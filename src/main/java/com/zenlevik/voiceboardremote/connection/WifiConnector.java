/*
 * Opens the UDP links to a chosen device on a worker thread. run() resolves the device address and
 * connects a data socket to DATA_PORT, then blocks on an AsyncTask that connects an audio socket
 * to AUDIO_PORT. Progress and failures go to the IConnectionStateListener, and onConnected fires
 * only once both sockets exist. Callers read the sockets through the getters after that, and call
 * destroy() to close them and wait for the thread.
 */
package com.zenlevik.voiceboardremote.connection;

import android.os.AsyncTask;
import android.util.Log;

import com.zenlevik.voiceboardremote.contracts.IConnectionStateListener;
import com.zenlevik.voiceboardremote.models.Device;

import java.net.DatagramSocket;
import java.net.InetAddress;

public class WifiConnector extends Thread
{
    private static final String TAG = "WifiConnector";
    /**
     * Fixed UDP ports on the device: data goes to DATA_PORT and audio to AUDIO_PORT, each over its
     * own socket.
     */
    private static final int DATA_PORT = 34050;
    private static final int AUDIO_PORT = 34051;
    
    private DatagramSocket mDataSocket;
    private DatagramSocket mAudioSocket;
    private Device mDevice;
    private InetAddress mServer;
    private IConnectionStateListener mEventListener;
    /**
     * Set true by the background task once the audio socket connects, and cleared on a failed
     * connect and by destroy().
     */
    private boolean mAudioSocketConnected;
    
    /**
     * Only stores its arguments; no network work happens until the thread is started and run()
     * executes.
     */
    public WifiConnector(IConnectionStateListener listener, Device device)
    {
        this.mDevice = device;
        this.mEventListener = listener;
        this.mAudioSocketConnected = false;
    }
    
    /**
     * Runs on the connector's own thread, so the address lookup and socket setup stay off the
     * caller's thread; any exception becomes an onConnectionError call instead of being thrown.
     */
    @Override
    public void run() 
    {
        this.mEventListener.onConnecting();
        try
        {
            String ip = this.mDevice.getDeviceAddress();
            // getByName accepts a literal IP or a host name; a name may need a DNS lookup, and an
            // unresolvable one throws UnknownHostException into the catch below.
            this.mServer = InetAddress.getByName(ip);

            this.mDataSocket = new DatagramSocket();
            // connect() on a UDP socket sends nothing; it only fixes the default peer, so it
            // succeeds even if nothing is listening on the device.
            this.mDataSocket.connect(this.mServer, DATA_PORT);

            // Reached only after the data socket is connected; initializeAudio reports onConnected
            // or onConnectionError itself.
            initializeAudio();
        }
        catch(Exception e)
        {
            String error = String.format("Wifi connection error: %s", e.getMessage());
            Log.e(TAG, error);
            this.mEventListener.onConnectionError(error);
        }
    }

    /**
     * Clears the audio flag and closes both sockets before joining, so the getters return null
     * afterwards; join() then blocks the caller until run() has returned.
     */
    public void destroy()
    {
        this.mAudioSocketConnected = false;

        if(this.mDataSocket != null)
        {
            this.mDataSocket.close();
            this.mDataSocket = null;
        }
        if(this.mAudioSocket != null)
        {
            this.mAudioSocket.close();
            this.mAudioSocket = null;
        }

        try
        {
            super.join();
        }
        catch(InterruptedException e)
        {
            Log.e(TAG, "Join failed: " + e.getMessage());
        }
    }

    /**
     * Null before run() has connected it and after destroy().
     */
    public DatagramSocket getDataSocket()
    {
        return this.mDataSocket;
    }
    public DatagramSocket getAudioDataSocket()
    {
        return this.mAudioSocket;
    }
    public boolean isAudioSocketConnected()
    {
        return this.mAudioSocketConnected;
    }

    /**
     * Blocks this thread on get() until the AsyncTask finishes. The task both stores the socket in
     * mAudioSocket and returns it, and the returned value (null on failure) decides which listener
     * callback fires.
     */
    private void initializeAudio()
    {
        try
        {
            //Socket creation and connection was done in background don't execute in UI thread!
            this.mAudioSocket = new AudioSocketBuilder().execute().get();
            if (this.mAudioSocket != null) {
                this.mEventListener.onConnected();
            }
            else {
                this.mEventListener.onConnectionError("Audio socket creation error");
            }
        }
        catch (Exception ex)
        {
            String error = String.format("Audio initialization error: %s", ex.getMessage());
            Log.e(TAG, error);
            this.mEventListener.onConnectionError(error);
        }
    }
    /**
     * Writes the outer fields directly from the background thread, so mAudioSocketConnected is
     * already set by the time get() returns.
     */
    private class AudioSocketBuilder extends AsyncTask<Void, Void, DatagramSocket> {
        @Override
        protected DatagramSocket doInBackground(Void... params) {
            try {
                mAudioSocket = new DatagramSocket();
                mAudioSocket.connect(mServer, AUDIO_PORT);
                mAudioSocketConnected = true;
                return mAudioSocket;
            } catch (Exception e) {
                // A failed create or connect returns null, which initializeAudio reports as an
                // audio socket creation error.
                mAudioSocketConnected = false;
                Log.e(TAG, String.format("Audio Connection error: %s", e.getMessage()));
            }

            return null;
        }
    }
}
