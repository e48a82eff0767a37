package com.zenlevik.voiceboardremote;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevik.voiceboardremote.activities.ControlActivity;
import com.zenlevik.voiceboardremote.models.ConnectionManager;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.net.DatagramPacket;
import java.net.DatagramSocket;

@RunWith(RobolectricTestRunner.class)
public class WifiTest {

    private WifiSession mSession;

    @After
    public void tearDown() {
        // Closing frees the server's fixed UDP ports 34050 and 34051, so the next test can bind
        // them again.
        mSession.close();
    }

    @Test
    public void wifiDiscoveryListsAnnouncingServerOnce() throws Exception {
        mSession = new WifiSession();
        ListView list = mSession.openScan();
        // Datagrams that are not Voiceboard announcements add no row.
        try (DatagramSocket other = new DatagramSocket()) {
            other.setBroadcast(true);
            byte[] data = "Printer;Desk".getBytes();
            for (int i = 0; i < 10; i++) {
                // Same port the server announces on (34052), but the "Printer" prefix must be
                // ignored by the scan screen.
                other.send(new DatagramPacket(data, data.length, WifiSession.broadcast(), 34052));
                Thread.sleep(100);
            }
        }
        Await.until(() -> true);
        assertEquals(0, list.getAdapter().getCount());

        mSession.startServer();
        Await.until(() -> list.getAdapter().getCount() == 1);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Desk", ((TextView) row.findViewById(R.id.nameLabel)).getText().toString());
        ImageView icon = (ImageView) row.findViewById(R.id.deviceTypeImg);
        assertEquals(R.drawable.wifi, shadowOf(icon.getBackground()).getCreatedFromResId());

        // Further announcements from the same server add no row.
        Thread.sleep(2500);
        Await.until(() -> true);
        assertEquals(1, list.getAdapter().getCount());
    }

    @Test
    public void wifiConnectionCarriesCommandsAndServerEvents() throws Exception {
        mSession = new WifiSession();
        ControlActivity control = mSession.connect();

        mSession.send("ModeChanged", "SlideView");
        // The main page button hiding shows the control screen has taken the SlideView mode.
        Await.until(() -> control.findViewById(R.id.mainPageButton).getVisibility() == View.GONE);

        WifiSession.press(control.findViewById(R.id.nextSlideButton));
        assertEquals("{\"Type\":\"Command\",\"Payload\":\"NextSlide\"}", mSession.packet().toString());

        // Sends through the connection's communicator directly rather than through a view.
        ConnectionManager.getManager().getCommunicator().sendText("hello");
        assertEquals("{\"Type\":\"Text\",\"Payload\":\"hello\"}", mSession.packet().toString());
    }
}
