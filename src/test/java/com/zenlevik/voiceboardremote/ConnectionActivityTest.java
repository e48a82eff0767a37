/*
 * Robolectric tests of the connection screen: how the launcher opens it, which connection type its
 * connect button passes to the scan screen for each on/off state of the Wi-Fi and Bluetooth
 * radios, the confirm dialog on back, and how the answer to the Bluetooth enable prompt is
 * handled. The helpers set the shadowed radio states and build a fresh activity through its whole
 * start-up. The connection type is read from the intent that the shadow records as started.
 */
package com.zenlevik.voiceboardremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.view.View;

import com.zenlevik.voiceboardremote.activities.ConnectionActivity;
import com.zenlevik.voiceboardremote.activities.ScanActivity;
import com.zenlevik.voiceboardremote.enums.ConnectionType;
import com.zenlevik.voiceboardremote.helpers.ConnectionHelper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
public class ConnectionActivityTest {

    /**
     * setup() runs create, start, resume and visible, so views are laid out and clicks reach their
     * listeners.
     */
    private static ConnectionActivity open() {
        return Robolectric.buildActivity(ConnectionActivity.class).setup().get();
    }

    /**
     * Wi-Fi goes through the application's WifiManager and Bluetooth through the default adapter's
     * shadow; set these before opening the screen whose behaviour depends on them.
     */
    private static void setRadios(boolean wifi, boolean bluetooth) {
        Context context = RuntimeEnvironment.getApplication();
        ((WifiManager) context.getSystemService(Context.WIFI_SERVICE)).setWifiEnabled(wifi);
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(bluetooth);
    }

    /** The app's start, as a launcher does it; also saves the screen as target/screens/connection.png. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void launcherOpensConnectionScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // Resolved from the package manager, so this also checks that the manifest makes the
        // connection screen the launcher entry.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(ConnectionActivity.class.getName(), launch.getComponent().getClassName());

        // Built with the launcher's own intent, so the activity starts as a real launch would
        // start it.
        Activity activity = Robolectric.buildActivity(ConnectionActivity.class, launch).setup().get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.connectBtn).getVisibility());
        assertFalse((activity.getActionBar().getDisplayOptions() & android.app.ActionBar.DISPLAY_SHOW_TITLE) != 0);

        // NATIVE graphics mode makes draw() produce real pixels, and after setup() the decor view
        // has its laid-out size, so the bitmap covers the whole window.
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // Relative to the test run's working directory; mkdirs leaves an existing directory as it
        // is.
        File dir = new File("target/screens");
        dir.mkdirs();
        try (FileOutputStream out = new FileOutputStream(new File(dir, "connection.png"))) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }

    @Test
    public void connectPicksTransportFromRadios() {
        // Rows are {wifi, bluetooth}, and expected[i] is the type for row i: {false, true} expects
        // BT, and with both radios off the screen still passes WIFI.
        boolean[][] radios = {{true, true}, {false, true}, {true, false}, {false, false}};
        ConnectionType[] expected = {ConnectionType.All, ConnectionType.BT, ConnectionType.WIFI, ConnectionType.WIFI};
        for (int i = 0; i < radios.length; i++) {
            setRadios(radios[i][0], radios[i][1]);
            ConnectionActivity activity = open();
            activity.findViewById(R.id.connectBtn).performClick();

            // getNextStartedActivity takes the intent off the shadow's queue, so each pass sees
            // only the start made by its own activity.
            Intent started = shadowOf(activity).getNextStartedActivity();
            assertEquals(ScanActivity.class.getName(), started.getComponent().getClassName());
            assertEquals(expected[i], started.getSerializableExtra("connectionType"));
            // The connection screen closes itself as it opens the scan screen.
            assertTrue(activity.isFinishing());
        }
    }

    @Test
    public void backAsksBeforeClosingAndNoKeepsTheScreen() {
        ConnectionActivity activity = open();
        activity.onBackPressed();

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("Close application", shadowOf(dialog).getTitle().toString());
        // The negative button is the "no" answer; idling the main looper lets the dismissal run
        // before the checks.
        dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void bluetoothPromptAnswerStartsBluetoothScanOnlyWhenOn() {
        setRadios(true, false);
        ConnectionActivity activity = open();
        // Bluetooth is off here, so this starts the system enable prompt rather than a scan.
        ConnectionHelper.requestBTifOff(activity);

        Intent prompt = shadowOf(activity).getNextStartedActivity();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, prompt.getAction());

        // A cancelled answer starts nothing.
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Turned on before the OK answer arrives, as it would be after a user accepts the prompt,
        // so the scan can start with Bluetooth.
        shadowOf(BluetoothAdapter.getDefaultAdapter()).setEnabled(true);
        shadowOf(activity).receiveResult(prompt, Activity.RESULT_OK, null);
        Intent scan = shadowOf(activity).getNextStartedActivity();
        assertEquals(ScanActivity.class.getName(), scan.getComponent().getClassName());
        assertEquals(ConnectionType.BT, scan.getSerializableExtra("connectionType"));
    }
}
