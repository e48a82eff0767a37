package com.zenlevik.voiceboardremote;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;
import org.robolectric.shadows.ShadowBluetoothSocket;

import java.io.IOException;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Robolectric's Bluetooth device, giving out its insecure RFCOMM sockets (Robolectric's socket
 * shadows) by service UUID, so that a test reaches the far end of each one.
 */
@Implements(BluetoothDevice.class)
public class ShadowRfcommDevice extends ShadowBluetoothDevice {

    private static final Map<UUID, BluetoothSocket> SOCKETS = new ConcurrentHashMap<>();

    public static BluetoothSocket socket(UUID service) {
        return SOCKETS.computeIfAbsent(service, u -> Shadow.newInstanceOf(BluetoothSocket.class));
    }

    /**
     * The far end hangs up, so a read blocked on a socket ends. Closing a stream of Robolectric's
     * socket does not end such a read as a phone's socket does.
     */
    public static void hangUp() throws IOException {
        for (UUID service : SOCKETS.keySet()) {
            ((ShadowBluetoothSocket) Shadow.extract(socket(service))).getInputStreamFeeder().close();
        }
    }

    public static void clear() {
        SOCKETS.clear();
    }

    /** As a phone's device does, it gives no socket while Bluetooth is off. */
    @Implementation
    protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID service) throws IOException {
        if (!BluetoothAdapter.getDefaultAdapter().isEnabled()) {
            throw new IOException("Bluetooth is off");
        }
        return socket(service);
    }
}
