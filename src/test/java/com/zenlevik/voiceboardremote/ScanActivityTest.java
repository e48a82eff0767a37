/*
 * Robolectric tests of the scan screen over Bluetooth: discovery fills the list and searching
 * again clears it, a tapped server opens the control screen that writes a ReSync on the data
 * socket, and a refused connection, Bluetooth turned off or no adapter shows an error dialog. The
 * RFCOMM device shadow hands out one socket per service UUID and is cleared before each test.
 * tearDown hangs up those sockets so that blocked reads end, destroys the control screen or,
 * without one, the connection manager, and then destroys the scan screen.
 */
package com.zenlevik.voiceboardremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.zenlevik.voiceboardremote.activities.ControlActivity;
import com.zenlevik.voiceboardremote.activities.ScanActivity;
import com.zenlevik.voiceboardremote.connection.BTConnector;
import com.zenlevik.voiceboardremote.enums.ConnectionType;
import com.zenlevik.voiceboardremote.helpers.ConnectionHelper;
import com.zenlevik.voiceboardremote.models.ConnectionManager;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowBluetoothAdapter;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.io.InputStream;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowRfcommDevice.class)
public class ScanActivityTest {

    /**
     * getRemoteDevice needs an address in this colon-separated format.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";
    private ActivityController<ScanActivity> mController;
    /**
     * Set only by the test that opens the control screen; tearDown chooses what to destroy by
     * whether it is null.
     */
    private ActivityController<ControlActivity> mControl;

    @Before
    public void setUp() {
        ShadowRfcommDevice.clear();
        // Bluetooth starts on, so the Bluetooth searcher can begin discovery.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
    }

    @After
    public void tearDown() throws IOException {
        // Comes first, so that a reader thread blocked on a socket ends before the connection is
        // torn down.
        ShadowRfcommDevice.hangUp();
        if (mControl != null) {
            mControl.destroy();
        } else {
            // With no control screen, any connection is ended through the manager directly.
            ConnectionManager.getManager().destroy();
        }
        // Every test here sets mController, so it is not null at this point.
        mController.destroy();
    }

    private ListView openAndDiscover() {
        // BT only, so the scan screen builds just the Bluetooth searcher.
        Intent intent = new Intent().putExtra("connectionType", ConnectionType.BT);
        mController = Robolectric.buildActivity(ScanActivity.class, intent).setup();
        BluetoothDevice device = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(ADDRESS);
        shadowOf(device).setName("Desk");
        // Delivers the find the way the system does, as an ACTION_FOUND broadcast carrying the
        // device; idling the looper lets the receiver run and the row appear.
        mController.get().sendBroadcast(new Intent(BluetoothDevice.ACTION_FOUND).putExtra(BluetoothDevice.EXTRA_DEVICE, device));
        shadowOf(Looper.getMainLooper()).idle();
        return (ListView) mController.get().findViewById(R.id.deviceList);
    }

    private void tapFirstRow(ListView list) {
        // performItemClick needs a row view; a freshly built row from the adapter is enough, since
        // the click listener reads only the position.
        list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
    }

    @Test
    public void bluetoothDiscoveryListsDeviceAndSearchesAgain() {
        ListView list = openAndDiscover();
        assertEquals(1, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Desk", ((TextView) row.findViewById(R.id.nameLabel)).getText().toString());
        ImageView icon = (ImageView) row.findViewById(R.id.deviceTypeImg);
        // Bluetooth rows show the bluetooth drawable as the icon's background.
        assertEquals(R.drawable.bluetooth, shadowOf(icon.getBackground()).getCreatedFromResId());

        mController.get().findViewById(R.id.researchBtn).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Searching again empties the list and restarts Bluetooth discovery.
        assertEquals(0, list.getAdapter().getCount());
        assertTrue(BluetoothAdapter.getDefaultAdapter().isDiscovering());
    }

    @Test
    public void tappedBluetoothServerOpensControlScreenThatResyncs() throws Exception {
        tapFirstRow(openAndDiscover());

        // The connect runs on another thread and posts back to the main looper, so the test waits;
        // until returns the first started intent that is not null.
        Intent control = Await.until(() -> shadowOf(mController.get()).getNextStartedActivity());
        assertEquals(ControlActivity.class.getName(), control.getComponent().getClassName());
        // The control screen is built from that intent, as the system would start it.
        mControl = Robolectric.buildActivity(ControlActivity.class, control).setup();

        // The sink holds what the app wrote on the data socket; reading bytes as chars is enough
        // for the ASCII JSON that is searched for.
        InputStream data = shadowOf(ShadowRfcommDevice.socket(BTConnector.DATA_SERVICE_UUID)).getOutputStreamSink();
        StringBuilder sent = new StringBuilder();
        Await.until(() -> {
            try {
                while (data.available() > 0) {
                    sent.append((char) data.read());
                }
            } catch (IOException e) {
                throw new AssertionError(e);
            }
            // Polling continues until the ReSync message shows up, and text read in earlier polls
            // is kept in sent, so a message split across polls is still found.
            return sent.toString().contains("\"Type\":\"ReSync\"");
        });
    }

    @Test
    public void refusedBluetoothConnectionShowsError() throws Exception {
        // Robolectric's socket throws its connect exception when it is closed before connecting.
        BluetoothSocket socket = ShadowRfcommDevice.socket(BTConnector.DATA_SERVICE_UUID);
        shadowOf(socket).setConnectException(new IOException("refused"));
        socket.close();
        tapFirstRow(openAndDiscover());

        AlertDialog dialog = Await.until(() -> (AlertDialog) ShadowDialog.getLatestDialog());
        // The message is the connection error prefix followed by the exception's own message.
        assertEquals("Device Connection Error: refused", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void bluetoothTurnedOffBeforeTheTapShowsError() throws Exception {
        ListView list = openAndDiscover();
        // Turned off after discovery but before the tap, so the device shadow refuses to create
        // the socket.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(false);
        tapFirstRow(list);

        AlertDialog dialog = Await.until(() -> (AlertDialog) ShadowDialog.getLatestDialog());
        assertEquals("Data socket creation error", shadowOf(dialog).getMessage().toString());
    }

    @Test
    public void noBluetoothAdapterShowsError() {
        // WIFI, so no Bluetooth searcher runs on this screen.
        mController = Robolectric.buildActivity(ScanActivity.class,
                new Intent().putExtra("connectionType", ConnectionType.WIFI)).setup();
        // Switched off after setup, so only requestBTifOff runs into the missing adapter.
        ShadowBluetoothAdapter.setIsBluetoothSupported(false);
        ConnectionHelper.requestBTifOff(mController.get());

        // Shown on the calling thread, so no wait is needed.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals("Bluetooth is not supported on this device!", shadowOf(dialog).getMessage().toString());
    }
}
