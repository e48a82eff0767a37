package com.zenlevik.voiceboardremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

import com.zenlevik.voiceboardremote.activities.ControlActivity;
import com.zenlevik.voiceboardremote.activities.ScanActivity;
import com.zenlevik.voiceboardremote.enums.ConnectionType;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAudioRecord;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.util.Arrays;

import stubs.VoiceboardServer;

/** The app over Wi-Fi with the stand-in desktop program as its server, inside the Wi-Fi test host. */
public final class WifiSession implements AutoCloseable {

    public VoiceboardServer server;
    public ActivityController<ScanActivity> scan;
    public ActivityController<ControlActivity> control;
    /** The open buttons start enabled, so the first marker disables one. */
    private boolean mMarker = true;

    /** A microphone that gives 4096 bytes of sound every 20 ms, as a real one blocks until it has them. */
    public static final ShadowAudioRecord.AudioRecordSource MICROPHONE = new ShadowAudioRecord.AudioRecordSource() {
        @Override
        public int readInByteArray(byte[] audioData, int offset, int size, boolean isBlocking) {
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            Arrays.fill(audioData, offset, offset + size, (byte) 7);
            return size;
        }
    };

    public WifiSession() {
        ShadowAudioRecord.setSource(MICROPHONE);
    }

    public void startServer() throws Exception {
        server = new VoiceboardServer(broadcast(), "Desk");
    }

    /** The broadcast address of eth0, where the app listens for servers. */
    public static InetAddress broadcast() throws Exception {
        for (InterfaceAddress address : NetworkInterface.getByName("eth0").getInterfaceAddresses()) {
            if (address.getBroadcast() != null) {
                return address.getBroadcast();
            }
        }
        throw new AssertionError("eth0 has no broadcast address");
    }

    public ListView openScan() {
        scan = Robolectric.buildActivity(ScanActivity.class, new Intent().putExtra("connectionType", ConnectionType.WIFI)).setup();
        return (ListView) scan.get().findViewById(R.id.deviceList);
    }

    /** Opens the scan screen, taps the server when it is listed, and opens the control screen it starts. */
    public ControlActivity connect() throws Exception {
        startServer();
        ListView list = openScan();
        Await.until(() -> list.getAdapter().getCount() == 1);
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);

        Intent started = Await.until(() -> shadowOf(scan.get()).getNextStartedActivity());
        assertEquals(ControlActivity.class.getName(), started.getComponent().getClassName());
        control = Robolectric.buildActivity(ControlActivity.class, started).setup();
        assertEquals("ReSync", packet().getString("Type"));
        return control.get();
    }

    /** The next control packet that the server received. */
    public JSONObject packet() throws Exception {
        String packet = server.takePacket(5000);
        assertNotNull("no packet arrived", packet);
        return new JSONObject(packet);
    }

    public void send(String type, String data) throws Exception {
        server.send(new JSONObject().put("Type", type).put("Data", data).toString());
    }

    /** AvailableMediaChanged data. */
    public static String media(boolean model, boolean map, boolean document, boolean video, boolean website) throws Exception {
        return new JSONObject().put("HasModel", model).put("HasMap", map).put("HasDocument", document)
                .put("HasVideo", video).put("HasWebsite", website).toString();
    }

    /**
     * Sends the mode and waits until the control screen has taken it. Server events are handled in
     * order, so a change of the available media sent after it shows when it is done.
     */
    public void mode(String mode) throws Exception {
        send("ModeChanged", mode);
        mMarker = !mMarker;
        send("AvailableMediaChanged", media(true, true, true, true, mMarker));
        View open3d = control.get().findViewById(R.id.open3dBtn);
        View openWeb = control.get().findViewById(R.id.openWebBtn);
        Await.until(() -> open3d.isEnabled() && openWeb.isEnabled() == mMarker);
    }

    /** Touches a view down and up, as a finger does. */
    public static void press(View view) {
        long now = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, 10, 10, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, 10, 10, 0));
    }

    @Override
    public void close() {
        if (control != null) {
            control.destroy();
        }
        if (scan != null) {
            scan.destroy();
        }
        if (server != null) {
            server.close();
        }
        ShadowAudioRecord.clearSource();
    }
}
