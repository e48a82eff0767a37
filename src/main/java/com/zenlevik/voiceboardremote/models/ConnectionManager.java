/*
 * Process-wide singleton that connects to a chosen Device over Wi-Fi or Bluetooth and, once
 * connected, creates the matching communicator for sending data. buildConnection starts a
 * connector, which reports progress through the IConnectionStateListener methods here. Each
 * callback is logged and relayed to the Context that was passed in. getCommunicator returns null
 * until the first connection completes. destroy shuts down the communicator and both connectors,
 * then clears the singleton.
 */
package com.zenlevik.voiceboardremote.models;

import android.content.Context;
import android.util.Log;

import com.zenlevik.voiceboardremote.connection.BTCommunicator;
import com.zenlevik.voiceboardremote.connection.BTConnector;
import com.zenlevik.voiceboardremote.connection.Communicator;
import com.zenlevik.voiceboardremote.connection.WifiCommunicator;
import com.zenlevik.voiceboardremote.connection.WifiConnector;
import com.zenlevik.voiceboardremote.contracts.IConnectionStateListener;
import com.zenlevik.voiceboardremote.contracts.ISendDataStream;
import com.zenlevik.voiceboardremote.enums.ConnectionType;

public class ConnectionManager implements IConnectionStateListener{
    /**
     * The shared instance, created on the first getManager call and set back to null by destroy.
     */
    private static ConnectionManager mManager;
    private BTConnector mBTConnector;
    private WifiConnector mWifiConnector;
    private Communicator mCommunicator;
    private ConnectionType mCurrentConnectionType;
    private boolean mIsConnected;
    private Context mContext;

    public static ConnectionManager getManager(){
        if(mManager == null){
            mManager = new ConnectionManager();
        }
        return mManager;
    }
    protected ConnectionManager(){
    }

    public void buildConnection(Context context, Device device){
        Log.i("Building connection", String.format("%s [%s]", device.getDeviceName(), device.getDeviceAddress()));
        // The type is stored before connecting because onConnected reads it later to choose which
        // communicator to build.
        mCurrentConnectionType = device.getConnectionType();
        // Kept so the callbacks can be relayed; casting it to IConnectionStateListener throws
        // ClassCastException if the context does not implement that interface.
        mContext = context;
        switch(device.getConnectionType()){
            case WIFI: connectViaWIFI(context, device); break;
            case BT: connectViaBT(context, device); break;
        }
    }

    public ConnectionType getCurrentConnectionType(){return  mCurrentConnectionType;}

    public boolean isConnected() {
        return mIsConnected;
    }

    @Override
    public void onConnecting() {
        Log.i("ConnectionManager", "Connection started");
        ((IConnectionStateListener)mContext).onConnecting();
    }

    @Override
    public void onConnectionError(String error) {
        Log.i("ConnectionManager", "Connection ended with error");
        ((IConnectionStateListener)mContext).onConnectionError(error);
    }

    @Override
    public void onConnected() {
        // The communicator wraps the connector created for the same type, which buildConnection
        // stored earlier.
        switch(mCurrentConnectionType){
            case WIFI: buildWifiCommunicator(); break;
            case BT: buildBTCommunicator(); break;
        }
        // This is set only after the communicator is assigned, so when isConnected is true,
        // getCommunicator returns the built communicator.
        mIsConnected = true;
        ((IConnectionStateListener)mContext).onConnected();
        Log.i("ConnectionManager", "Connection established");
    }

    public ISendDataStream getCommunicator(){
        return mCommunicator;
    }
    private void connectViaBT(Context context, Device device){
        mBTConnector = new BTConnector(this, device);
        mBTConnector.start();
    }
    private void connectViaWIFI(Context context,  Device device){
        mWifiConnector = new WifiConnector(this, device);
        mWifiConnector.start();
    }

    private void buildWifiCommunicator(){
        Log.i("Building Communicator", "Wifi");
        mCommunicator = new WifiCommunicator(mWifiConnector);
        mCommunicator.start();
    }

    private void buildBTCommunicator(){
        Log.i("Building Communicator", "Bluetooth");
        mCommunicator = new BTCommunicator(mBTConnector);
        mCommunicator.start();
    }

    public void destroy() {
        if(mCommunicator != null){
            mCommunicator.destroy();
        }
        if(mBTConnector != null){
            mBTConnector.destroy();
        }
        if(mWifiConnector != null){
            mWifiConnector.destroy();
        }
        // With the static instance cleared, the next getManager call builds a fresh manager with
        // no connectors.
        mManager = null;
        Log.i("ConnectionManager", "Connection manager destroyed");
    }
}
