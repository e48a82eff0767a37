/*
 * Shows discovered or paired devices as list rows and adds new entries. A Bluetooth scan result
 * goes straight to notifyAdd. A network address reported from any thread goes through addIfNew,
 * which hops to the main thread and drops addresses already listed. Each add also notifies the
 * hosting context, so that context must implement IParticipateDeviceDiscovery.
 */
package com.zenlevik.voiceboardremote.adapters;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenlevik.voiceboardremote.R;
import com.zenlevik.voiceboardremote.contracts.IParticipateDeviceDiscovery;
import com.zenlevik.voiceboardremote.enums.ConnectionType;
import com.zenlevik.voiceboardremote.models.Device;

import java.util.ArrayList;

/**
 * An adapter for displaying list of paired or discovered devices
 */
public class DeviceListAdapter extends ArrayAdapter<Device>
{
    private final Context mContext;
    /**
     * The same list handed to the superclass, so getView reads rows from the list the adapter was
     * built on.
     */
    private ArrayList<Device> mDevices;

    public DeviceListAdapter(Context context, ArrayList<Device> values)
    {
        super(context, R.layout.device_row_layout, values);

        this.mContext = context;
        this.mDevices = values;
    }

    /**
     * Inflates a fresh row on every call and ignores convertView, so the row is never stale but is
     * rebuilt on each scroll.
     */
    @SuppressLint("ViewHolder") @Override
    public View getView(int position, View convertView, ViewGroup parent)
    {
        LayoutInflater inflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

        // inflate the device row layout
        View rowView = inflater.inflate(R.layout.device_row_layout, parent, false);

        Device device = mDevices.get(position);

        TextView nameView = (TextView) rowView.findViewById(R.id.nameLabel);
        nameView.setText(device.getDeviceName());

        //set the image according to device type
        ImageView img = (ImageView) rowView.findViewById(R.id.deviceTypeImg);
        // A connection type other than WIFI or BT leaves the icon without a background.
        switch (device.getConnectionType())
        {
            case WIFI:
                img.setBackgroundResource(R.drawable.wifi);
                break;
            case BT:
                img.setBackgroundResource(R.drawable.bluetooth);
                break;
        }

        return rowView;
    }

    /**
     * The duplicate check and the add both run on the main thread, so callers on any thread don't
     * race over the list. Addresses match case-insensitively: if "AA:BB" is listed, "aa:bb" is
     * skipped. New entries are always typed WIFI.
     */
    public void addIfNew(final String address, final String name)
    {
        new Handler(Looper.getMainLooper()).post(new Runnable()
        {
            @Override
            public void run() {
                //first check if it's there in the list
                for (Device device : mDevices) {
                    if ( device.getDeviceAddress().equalsIgnoreCase(address) ) {
                        return;
                    }
                }

                notifyAdd(new Device(name, address, ConnectionType.WIFI));
            }
        });
    }

    /**
     * The cast throws if the adapter's context does not implement IParticipateDeviceDiscovery.
     */
    public void notifyAdd(Device device)
    {
        // add server
        add(device);
        //notify activity
        ((IParticipateDeviceDiscovery)mContext).onDeviceDiscovered(device);
    }
}
