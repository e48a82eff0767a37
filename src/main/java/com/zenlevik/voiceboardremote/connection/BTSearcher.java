package com.zenlevik.voiceboardremote.connection;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.util.Log;

import com.zenlevik.voiceboardremote.adapters.DeviceListAdapter;
import com.zenlevik.voiceboardremote.enums.ConnectionType;
import com.zenlevik.voiceboardremote.models.Device;

/**
 * A Bluetooth searcher
 */
public class BTSearcher extends Searcher
{
    private BluetoothAdapter mBtAdapter;
    private static final String TAG = "BTSearcher";
    private BroadcastReceiver mReceiver;

    public BTSearcher(Context context, DeviceListAdapter listAdapter)
    {
        // The receiver is registered at construction, so destroy must be called once to unregister
        // it. A second unregisterReceiver throws.
        super(context, listAdapter);
        mBtAdapter =  BluetoothAdapter.getDefaultAdapter();
        //register broadcast listener
        RegisterBroadcastListener();
    }

    @Override
    public void scan()
    {
        // Clear the list adapter
        mListAdapter.clear();
        try {
            //start searching
            //search won't work if bluetooth is not on
            mBtAdapter.startDiscovery();
        } catch (Exception ex) {
            Log.e("Scan error", ex.getMessage());
        }
    }

    @Override
    public void stop()
    {
        // Leaves the receiver registered, so scan can be called again.
        mBtAdapter.cancelDiscovery();
    }

    @Override
    public void destroy()
    {
        //stop search
        mBtAdapter.cancelDiscovery();
        //unregister the listener
        mContext.unregisterReceiver(mReceiver);
    }

    /**
     * Registers broadcast listener for discovered bluetooth devices
     */
    private void RegisterBroadcastListener()
    {
        // Create a BroadcastReceiver for ACTION_FOUND
        mReceiver = new BroadcastReceiver()
        {
            @Override
            public void onReceive(Context context, Intent intent)
            {
                // Receivers registered this way run on the main thread, so notifyAdd is called
                // directly instead of being posted.
                String action = intent.getAction();
                Log.i(TAG, "Action captured: " + action);
                if (BluetoothDevice.ACTION_FOUND.equals(action)) {
                    // Get the BluetoothDevice object from the Intent
                    BluetoothDevice device = intent.getParcelableExtra(BluetoothDevice.EXTRA_DEVICE);
                    // add the name and the MAC address of the object to the mListAdapter
                    Log.i(TAG, String.format("Found device: %s [%s]", device.getName(), device.getAddress()));
                    // add this device to list and notify
                    mListAdapter.notifyAdd(new Device(device.getName(), device.getAddress(), ConnectionType.BT));
                }
            }
        };

        // Register the BroadcastReceiver
        IntentFilter filter = new IntentFilter(BluetoothDevice.ACTION_FOUND);
        mContext.registerReceiver(mReceiver, filter);
    }
}
