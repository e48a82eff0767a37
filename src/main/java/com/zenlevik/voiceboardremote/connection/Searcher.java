/*
 * An abstract base that keeps the context and device list for concrete searchers. Subclasses fill
 * the list from scan() and may override the empty destroy() to release what they registered.
 */
package com.zenlevik.voiceboardremote.connection;

import android.content.Context;

import com.zenlevik.voiceboardremote.adapters.DeviceListAdapter;
import com.zenlevik.voiceboardremote.contracts.IDeviceDiscovery;

/**
 * Represents a searcher that search for available servers
 */
public abstract class Searcher implements IDeviceDiscovery
{
    protected Context mContext;
    protected DeviceListAdapter mListAdapter;

    public Searcher(Context context, DeviceListAdapter listAdapter)
    {
        mContext = context;
        mListAdapter = listAdapter;
    }

    @Override
    public abstract void scan();
    public abstract void stop();

    @Override
    public void destroy(){}
}
