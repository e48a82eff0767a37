/*
 * Discovers devices on the local network by listening for UDP broadcasts on BROADCAST_PORT. scan()
 * clears the list adapter and starts a thread that works out this device's address and the
 * broadcast address of its interface. The thread binds a socket there and receives packets until
 * mIsSearching is cleared. Each packet whose first ';'-separated field is "Voiceboard" adds the
 * sender's host address and the second field, as a name, to the adapter. stop(), destroy() and
 * close() all end the search the same way, by clearing the flag and closing the socket.
 */
package com.zenlevik.voiceboardremote.connection;

import android.content.Context;
import android.util.Log;

import com.zenlevik.voiceboardremote.adapters.DeviceListAdapter;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;

public class WifiSearcher extends Searcher
{
    private static final String TAG = "WifiSearcher";
    private static final int BROADCAST_PORT = 34052;

    /**
     * Checked by the receive loop only between packets; clearing it alone does not wake a blocked
     * receive().
     */
    private boolean mIsSearching;
    /**
     * Created inside the scan thread and closed from whichever thread calls close(); null after
     * close().
     */
    private DatagramSocket mBroadcastSocket;

    public WifiSearcher(Context context, DeviceListAdapter listAdapter)
    {
        super(context, listAdapter);
    }

    public void scan()
    {
        // The list is emptied on every scan, so devices found by an earlier scan are not kept.
        this.mListAdapter.clear();
        this.mIsSearching = true;

        //Find devices that broadcast on the network.
        Thread bcReceiver = new Thread()
        {
            public void run()
            {
                try
                {
                    //Find own ip address and broadcast address
                    InetAddress local = getIpAddress();
                    InetAddress broadcast = getBroadcast(local);

                    // Binds to the broadcast address on BROADCAST_PORT; if getBroadcast returned
                    // null, DatagramSocket binds to the wildcard address instead.
                    mBroadcastSocket = new DatagramSocket(BROADCAST_PORT, broadcast);
                    mBroadcastSocket.setBroadcast(true);
                    Log.i(TAG, String.format("Broadcast socket connected: %s", mBroadcastSocket.getRemoteSocketAddress()));

                    byte[] message;
                    // Closing the socket from close() makes a blocked receive() throw
                    // SocketException, so a stopped scan usually leaves through the catch below
                    // and logs a scanning failure rather than reaching close() here.
                    while (mIsSearching)
                    {
                        // A fresh 56-byte buffer for each packet; a longer datagram is truncated
                        // to its first 56 bytes.
                        message = new byte[56];
                        //Waits for incoming messages
                        DatagramPacket packet = new DatagramPacket(message, message.length);
                        mBroadcastSocket.receive(packet);
                        // Only getLength() bytes are decoded, so unused buffer space does not end
                        // up in the string.
                        String data = new String(packet.getData(), 0, packet.getLength(), "UTF-8");
                        onBroadcastReceived(packet.getAddress(), data);
                    }

                    close();
                }
                catch (Exception ex)
                {
                    Log.e(TAG, String.format("Scanning failure: %s", ex.toString()));
                }
            }
        };
        bcReceiver.start();
    }

    public void destroy()
    {
        close();
    }

    @Override
    public void stop()
    {
        close();
    }

    public void close()
    {
        this.mIsSearching = false;
        if(this.mBroadcastSocket != null) {
            this.mBroadcastSocket.close();
            this.mBroadcastSocket = null;
        }
    }

    private void onBroadcastReceived(InetAddress sender, String data)
    {
        try
        {
            // A limit of -1 keeps trailing empty fields: "Voiceboard;Lab" gives a name of "Lab",
            // and "Voiceboard;" gives an empty name. "Voiceboard" alone has no parts[1], so the
            // index error is caught and logged below.
            String[] parts = data.split(";", -1);
            // The tag is compared ignoring case, so "voiceboard;Lab" is accepted as well.
            if (parts[0].equalsIgnoreCase("Voiceboard"))
            {
                String name = parts[1];
                // The device is identified by the packet's source IP, not by anything in the
                // payload.
                String host = sender.getHostAddress();
                this.mListAdapter.addIfNew(host, name);
            }
        }
        catch (Exception ex)
        {
            Log.e(TAG, String.format("Processing broadcast failure: %s", ex.toString()));
        }
    }
    /**
     * Walks every interface and address, and each match overwrites myAddr. The result is the last
     * non-loopback address of an interface whose display name contains wlan0, eth0 or ap0, which
     * may be IPv6, or null if none matches.
     */
    private InetAddress getIpAddress()
    {
        InetAddress myAddr = null;
        try
        {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface.getNetworkInterfaces();
            while(networkInterfaces.hasMoreElements())
            {
                NetworkInterface singleInterface = networkInterfaces.nextElement();
                Enumeration<InetAddress> IpAddresses =  singleInterface.getInetAddresses();
                while (IpAddresses.hasMoreElements())
                {
                    InetAddress inetAddress =  IpAddresses.nextElement();
                    //Take the last non-loopback address of a wlan0, eth0 or ap0 interface
                    if (!inetAddress.isLoopbackAddress() &&
                            (singleInterface.getDisplayName().contains("wlan0") ||
                                    singleInterface.getDisplayName().contains("eth0") ||
                                    singleInterface.getDisplayName().contains("ap0"))
                            )
                    {
                        myAddr = inetAddress;
                    }
                }
            }
        }
        catch (SocketException e) {
            Log.e(TAG, e.toString());
        }
        return myAddr;
    }
    /**
     * Keeps the broadcast of the interface's last InterfaceAddress; IPv6 entries have no
     * broadcast, so an IPv6 last entry yields null. A null inetAddr makes the lookup throw, which
     * reaches the scan thread's catch.
     */
    private InetAddress getBroadcast(InetAddress inetAddr) {

        try
        {
            NetworkInterface networkInterface = NetworkInterface.getByInetAddress(inetAddr);
            List<InterfaceAddress> addresses = networkInterface.getInterfaceAddresses();

            InetAddress iAddr = null;
            for (InterfaceAddress interfaceAddress : addresses)
            {
                iAddr = interfaceAddress.getBroadcast();
            }

            return iAddr;
        }
        catch (SocketException e)
        {
            e.printStackTrace();
            Log.d(TAG, "getBroadcast" + e.getMessage());
        }

        // Reached only after a SocketException.
        return null;
    }
}
