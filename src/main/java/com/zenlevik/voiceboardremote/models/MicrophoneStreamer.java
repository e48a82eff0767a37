/*
 * Runs as its own thread, recording mono 16-bit audio at 22.05 kHz, and passes buffers to a
 * listener only while a window opened by record is open. run creates and starts the recorder, then
 * loops while recording. While a window is open it reads and hands on each buffer; otherwise it
 * sleeps 100 ms. record opens a window and schedules a timer to close it. destroy stops the loop,
 * joins and releases the recorder. Volatile flags carry state between the caller, the timer thread
 * and this thread.
 */
package com.zenlevik.voiceboardremote.models;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import com.zenlevik.voiceboardremote.contracts.IMicrophoneStreamListener;

import java.util.Timer;
import java.util.TimerTask;

public class MicrophoneStreamer extends Thread {
    private static final String TAG = "MicrophoneStreamer";
    private static final int IDLE_SLEEP_TIME = 100;
    private static final int AUDIO_FORMAT = AudioFormat.ENCODING_PCM_16BIT;
    private static final int CHANNEL_CONFIG = AudioFormat.CHANNEL_IN_MONO;
    private static final int SAMPLERATE = 22050;
    private static final int BUFFER_SIZE = 4096;

    private AudioRecord mRecorder;
    private volatile boolean mRecording;
    /**
     * Set by record and cleared by the timer thread when the window ends.
     */
    private volatile boolean mIsStreaming;
    private IMicrophoneStreamListener mListener;

    public MicrophoneStreamer(IMicrophoneStreamListener listener) {
        mListener = listener;
    }

    /**
     * Stops the loop, waits for the thread to finish its last read and exit, then stops and
     * releases the recorder. Requires run() to have created the recorder.
     */
    public void destroy() {
        try {
            mRecording = false;
            join();
            mRecorder.stop();
            mRecorder.release();
        }
        catch (InterruptedException ex) {
            Log.e(TAG, String.format("Unable to close streamer: %s", ex.getMessage()));
        }
        Log.i(TAG, "Microphone streamer destroyed");
    }

    // Streams microphone data for the given time in milliseconds
    public void record(int time) {
        // A call while a window is open is ignored, not extended. Example: record(3000), then
        // record(5000) one second later; streaming still stops at three seconds.
        if (!mIsStreaming) {
            mIsStreaming = true;
            Log.d(TAG, "Microphone streaming started");

            TimerTask task = new TimerTask() {
                @Override
                public void run() {
                    mIsStreaming = false;
                    Log.d(TAG, "Microphone streaming ended");
                }
            };

            // A new Timer is made for each window; schedule takes its delay in milliseconds.
            Timer timer = new Timer();
            timer.schedule(task, time);
        }
    }

    @Override
    public void run() {
        Thread.currentThread().setName("Microphone Streamer");

        mRecording = true;

        try {
            byte[] buffer = new byte[BUFFER_SIZE];

            mRecorder = new AudioRecord(MediaRecorder.AudioSource.VOICE_COMMUNICATION,
                                        SAMPLERATE,
                                        CHANNEL_CONFIG,
                                        AUDIO_FORMAT,
                                        BUFFER_SIZE);
            mRecorder.startRecording();

            while (mRecording) {
                // When the window closes during a read, that read still completes and is
                // delivered.
                if (mIsStreaming) {
                    final int bytesRead = mRecorder.read(buffer, 0, BUFFER_SIZE);
                    // A negative count is an error code, not data.
                    if (bytesRead > 0) {
                        // The same array is reused for the next read, so the listener must use or
                        // copy the first bytesRead bytes before returning.
                        mListener.onDataAvailable(buffer, bytesRead);
                    }
                }
                else {
                    // We don't want to hog the CPU just to stream the microphone.
                    Thread.sleep(IDLE_SLEEP_TIME);
                }
            }
        }
        catch (Exception ex) {
            // Any exception, including an interrupted sleep, ends the thread.
            Log.e(TAG, String.format("Stream read error: %s", ex.getMessage()));
        }
    }
}
