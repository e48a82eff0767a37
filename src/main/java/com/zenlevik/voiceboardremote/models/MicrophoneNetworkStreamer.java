/*
 * Captures mono 16-bit microphone audio at 44.1 kHz and sends each buffer read as a UDP datagram
 * to a fixed port on a given host. Connect resolves the host and connects the socket on an
 * AsyncTask, blocks until it finishes, and on success starts a thread that creates the recorder
 * and sends until the connected flag is cleared. Destory clears that flag, joins the thread, then
 * closes the socket and releases the recorder, so it must follow a successful Connect. The class
 * is marked deprecated.
 */
package com.zenlevik.voiceboardremote.models;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.os.AsyncTask;
import android.util.Log;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;

@Deprecated
public class MicrophoneNetworkStreamer {
    private static final int PORT = 34051;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int SAMPLERATE = 44100;
    private static final int BUFFER_SIZE = 4096;

    private InetAddress _server;
    private AudioRecord _recorder;
    /**
     * Volatile so the stream thread sees the stop signal from Destory.
     */
    private volatile boolean _socketConnected;
    private DatagramSocket _clientSocket;
    private Thread _streamThread;

    public void Destory() {

        // Expects Connect to have succeeded and the stream thread to have created the recorder.
        // Otherwise these fields are null. The stream thread ends its last send before they close.
        _socketConnected = false;
        try {
            _streamThread.join();
        }
        catch (InterruptedException ex) {
            Log.e("Streamer error", ex.getMessage());
        }
        _clientSocket.disconnect();
        _clientSocket.close();

        _recorder.stop();
        _recorder.release();

        _clientSocket = null;
        _recorder = null;
    }

    public boolean Connect(String ip) {
        boolean success = false;

        // The socket work runs on the AsyncTask's background thread; get() blocks the caller until
        // it returns. Any exception, including an interrupted wait, is logged and leaves the
        // result false.
        AsyncTask<String, Void, Boolean> connect = new Connect().execute(ip);
        try {
            success = connect.get().booleanValue();
        }
        catch (Exception ex) {
            Log.e("Connection Task Error", ex.getMessage());
        }

        return success;
    }

    private void StartStreaming() {
        _streamThread = new Thread() {
            @Override
            public void run() {
                Thread.currentThread().setName("Streamer");
                try {
                    byte[] buffer = new byte[BUFFER_SIZE];

                    _recorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                                                SAMPLERATE,
                                                CHANNEL_CONFIG,
                                                AUDIO_FORMAT,
                                                BUFFER_SIZE);
                    _recorder.startRecording();
                    while (_socketConnected) {
                        // read returns the number of bytes read or a negative error code. A
                        // negative count makes the DatagramPacket constructor throw, which ends
                        // the loop through the catch below.
                        int bufferReadResults = _recorder.read(buffer, 0, BUFFER_SIZE);
                        DatagramPacket sendPacket = new DatagramPacket(buffer, bufferReadResults);
                        _clientSocket.send(sendPacket);
                    }
                }
                catch (Exception ex) {
                    Log.e("Streamer error", ex.getMessage());
                }
            }
        };
        _streamThread.start();
    }

    private class Connect extends AsyncTask<String, Void, Boolean> {
        @Override
        protected Boolean doInBackground(String... params) {
            boolean result = false;
            try {
                String ip = params[0];
                _server = InetAddress.getByName(ip);
                // The socket binds to any free local port. Connecting a UDP socket only fixes its
                // destination; no packets are exchanged.
                _clientSocket = new DatagramSocket();
                _clientSocket.connect(_server, PORT);
                // Set before the stream thread starts, which streams only while it is true.
                _socketConnected = true;
                StartStreaming();
                result = true;
            } catch (Exception ex) {
                Log.e("Connection error", ex.getMessage());
                // Leaves the flag false so no stream thread runs, and Connect returns false.
                _socketConnected = false;
            }
            return result;
        }
    }
}
