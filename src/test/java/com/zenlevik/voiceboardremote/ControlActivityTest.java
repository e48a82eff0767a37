/*
 * Robolectric tests of the control screen over a Wi-Fi session that setUp connects and tearDown
 * closes for every test. Buttons are pressed through the session helper, and the packets its
 * server receives are read back as JSON with a Type and a Payload. Mode changes and other server
 * messages go through the session to the screen; the tests then check visibility, hint icons,
 * enabled open buttons, play and pause, and the app-wide gesture settings. Half a second with no
 * packet counts as proof that nothing was sent.
 */
package com.zenlevik.voiceboardremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.zenlevik.voiceboardremote.activities.ConnectionActivity;
import com.zenlevik.voiceboardremote.activities.ControlActivity;
import com.zenlevik.voiceboardremote.models.ConnectionManager;
import com.zenlevik.voiceboardremote.models.EventSettings;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class ControlActivityTest {

    /**
     * Short names so that each row of the mode table below stays readable.
     */
    private static final int G = View.GONE, V = View.VISIBLE, I = View.INVISIBLE;
    private static final int[] OPEN_BUTTONS = {R.id.openDocumentBtn, R.id.openVideoBtn, R.id.openMapBtn, R.id.openWebBtn, R.id.open3dBtn};

    private WifiSession mSession;
    private ControlActivity mControl;
    @Before
    public void setUp() throws Exception {
        mSession = new WifiSession();
        mControl = mSession.connect();
    }

    @After
    public void tearDown() {
        mSession.close();
    }

    private void assertNoPacket() throws Exception {
        // takePacket gives null when nothing arrives within 500 ms.
        assertNull(mSession.server.takePacket(500));
    }

    @Test
    public void commandButtonsSendTheirCommandOncePerPressAndVibrate() throws Exception {
        Object[][] buttons = {{R.id.prevSlideButton, "PreviousSlide"}, {R.id.nextSlideButton, "NextSlide"},
                {R.id.micActivationButton, "ActivateMicrophone"}, {R.id.openDocumentBtn, "OpenDocument"},
                {R.id.openVideoBtn, "OpenVideo"}, {R.id.openMapBtn, "OpenMap"}, {R.id.openWebBtn, "OpenWebpage"},
                {R.id.open3dBtn, "OpenModel"}, {R.id.mediaPlay, "PlayVideo"}, {R.id.mediaPause, "PauseVideo"}};
        Vibrator vibrator = (Vibrator) mControl.getSystemService(Context.VIBRATOR_SERVICE);
        for (Object[] button : buttons) {
            // Reset so that getMilliseconds reflects only this press's vibration.
            ShadowVibrator.reset();
            WifiSession.press(mControl.findViewById((Integer) button[0]));
            // Exactly one packet per press: a second one would be read by the next pass and fail
            // its payload check, and assertNoPacket at the end catches any extra after the last
            // press.
            JSONObject packet = mSession.packet();
            assertEquals("Command", packet.getString("Type"));
            assertEquals(button[1], packet.getString("Payload"));
            // Each press vibrates for 150 ms.
            assertEquals(150, shadowOf(vibrator).getMilliseconds());
        }
        assertNoPacket();
    }

    @Test
    public void mainPageButtonClosesTheCurrentMode() throws Exception {
        View mainPage = mControl.findViewById(R.id.mainPageButton);
        // Before any mode has been set there is nothing to close, so the press sends nothing.
        WifiSession.press(mainPage);
        assertNoPacket();

        // Each pair is a mode and the close command the main page button sends in it; SlideView,
        // checked afterwards, sends nothing.
        String[][] closes = {{"MapView", "CloseMap"}, {"MediaView", "CloseVideo"}, {"ModelView", "CloseModel"},
                {"DocumentView", "CloseDocument"}, {"WebsiteView", "CloseWebpage"}};
        for (String[] close : closes) {
            mSession.mode(close[0]);
            WifiSession.press(mainPage);
            assertEquals(close[1], mSession.packet().getString("Payload"));
        }
        mSession.mode("SlideView");
        WifiSession.press(mainPage);
        assertNoPacket();
    }

    @Test
    public void modeChangeSwitchesControlsHintsAndGestureSettings() throws Exception {
        // mode, then slide controls, previous, next, main page, media controls; the hints; then
        // multi-touch move, pinch and right button (null: unchanged from the mode before).
        Object[][] modes = {
                {"SlideView", new int[]{V, V, V, G, G}, new int[]{R.drawable.gesture_icon_swipe, R.drawable.gesture_icon_all_slides}, false, false, false},
                {"Tutorial", new int[]{G, V, V, G, G}, new int[]{}, null, null, null},
                {"MapView", new int[]{G, G, I, V, G}, new int[]{R.drawable.gesture_icon_zoom, R.drawable.gesture_icon_pan}, false, true, false},
                {"MediaView", new int[]{G, G, I, V, V}, new int[]{}, false, false, false},
                {"ModelView", new int[]{G, G, I, V, G}, new int[]{R.drawable.gesture_icon_zoom, R.drawable.gesture_icon_rotate, R.drawable.gesture_icon_hold_pan}, false, true, true},
                {"None", new int[]{G, G, G, G, G}, new int[]{}, null, null, null},
                {"DocumentView", new int[]{G, G, I, V, G}, new int[]{R.drawable.gesture_icon_scroll}, true, false, false},
                {"WebsiteView", new int[]{G, G, I, V, G}, new int[]{R.drawable.gesture_icon_scroll, R.drawable.gesture_icon_zoom}, true, true, false},
                {"Bogus", new int[]{G, G, I, V, G}, new int[]{R.drawable.gesture_icon_scroll, R.drawable.gesture_icon_zoom}, true, true, false},
                {"ViewAllMode", new int[]{G, G, G, G, G}, new int[]{}, false, false, false}};
        int[] views = {R.id.slideControls, R.id.prevSlideButton, R.id.nextSlideButton, R.id.mainPageButton, R.id.mediaControls};
        // One app-wide settings object: its state after one row is the baseline for the next, so
        // row order matters for the null entries. For example, None follows ModelView and keeps
        // false, true, true.
        EventSettings settings = EventSettings.getSettings();
        for (Object[] row : modes) {
            // Read before the mode change, so a null column can be checked as unchanged.
            boolean[] before = {settings.getMultiTouchMoveEnabled(), settings.getPinchEnabled(), settings.getRightMouseButtonEnabled()};
            mSession.mode((String) row[0]);
            for (int i = 0; i < views.length; i++) {
                assertEquals(row[0] + " view " + i, ((int[]) row[1])[i], mControl.findViewById(views[i]).getVisibility());
            }
            // Each hint is a child of the guide container, and its background resource tells which
            // gesture icon it shows.
            ViewGroup hints = (ViewGroup) mControl.findViewById(R.id.guidsContainer);
            int[] expected = (int[]) row[2];
            assertEquals(row[0] + " hints", expected.length, hints.getChildCount());
            for (int i = 0; i < expected.length; i++) {
                assertEquals(expected[i], shadowOf(hints.getChildAt(i).getBackground()).getCreatedFromResId());
            }
            // The layout check runs only once, in SlideView, where all of these buttons are shown.
            if (row[0].equals("SlideView")) {
                // Each open button and Prev, Mic and Next lie whole inside the screen, at their images' full width.
                int screen = mControl.getResources().getDisplayMetrics().widthPixels;
                for (int id : new int[]{OPEN_BUTTONS[0], OPEN_BUTTONS[1], OPEN_BUTTONS[2], OPEN_BUTTONS[3], OPEN_BUTTONS[4],
                        R.id.prevSlideButton, R.id.micActivationButton, R.id.nextSlideButton}) {
                    ImageView button = (ImageView) mControl.findViewById(id);
                    int[] at = new int[2];
                    button.getLocationOnScreen(at);
                    // Width equal to the image's intrinsic width means the button was not shrunk
                    // to fit.
                    assertEquals(button.getDrawable().getIntrinsicWidth(), button.getWidth());
                    // at[0] is the left edge on screen; for example, a 100 px button at x 1000 on
                    // a 1080 px screen fails, since 1100 > 1080.
                    assertTrue(id + " at " + at[0], at[0] >= 0 && at[0] + button.getWidth() <= screen);
                }
            }
            boolean[] now = {settings.getMultiTouchMoveEnabled(), settings.getPinchEnabled(), settings.getRightMouseButtonEnabled()};
            for (int i = 0; i < 3; i++) {
                Boolean want = (Boolean) row[3 + i];
                assertEquals(row[0] + " setting " + i, want == null ? before[i] : want, now[i]);
            }
        }
    }

    @Test
    public void availableMediaEnablesOpenButtonsAndIgnoresIncompleteMessages() throws Exception {
        mSession.send("AvailableMediaChanged", WifiSession.media(false, true, false, true, false));
        // The message is handled off the test thread and posted to the main looper, so the test
        // waits until the 3D button is disabled before checking all five buttons.
        Await.until(() -> !mControl.findViewById(R.id.open3dBtn).isEnabled());
        boolean[] enabled = {false, true, true, false, false};
        for (int i = 0; i < OPEN_BUTTONS.length; i++) {
            assertEquals(enabled[i], mControl.findViewById(OPEN_BUTTONS[i]).isEnabled());
        }

        // No HasWebsite: nothing changes. The mode change after it shows that it was handled.
        mSession.send("AvailableMediaChanged", "{\"HasModel\":true,\"HasMap\":true,\"HasDocument\":true,\"HasVideo\":true}");
        mSession.send("ModeChanged", "DocumentView");
        ViewGroup hints = (ViewGroup) mControl.findViewById(R.id.guidsContainer);
        // DocumentView shows one hint, so waiting for that count ensures the checks below do not
        // run before the incomplete message has been handled.
        Await.until(() -> hints.getChildCount() == 1);
        for (int i = 0; i < OPEN_BUTTONS.length; i++) {
            assertEquals(enabled[i], mControl.findViewById(OPEN_BUTTONS[i]).isEnabled());
        }
    }

    @Test
    public void mediaPlayerEventsSwapPlayAndPause() throws Exception {
        mSession.mode("MediaView");
        View play = mControl.findViewById(R.id.mediaPlay);
        View pause = mControl.findViewById(R.id.mediaPause);
        // Paused shows play and hides pause; Playing does the reverse.
        mSession.send("MediaPlayerEvent", "{\"State\":\"Paused\"}");
        Await.until(() -> play.getVisibility() == View.VISIBLE && pause.getVisibility() == View.GONE);
        mSession.send("MediaPlayerEvent", "{\"State\":\"Playing\"}");
        Await.until(() -> play.getVisibility() == View.GONE && pause.getVisibility() == View.VISIBLE);
    }

    @Test
    public void backOpensConnectionScreenAndEndsTheConnection() throws Exception {
        // Taken before back is pressed, so the transport thread can still be checked after the
        // screen is destroyed.
        Thread transport = (Thread) ConnectionManager.getManager().getCommunicator();
        mControl.onBackPressed();
        assertTrue(mControl.isFinishing());
        Intent next = shadowOf(mControl).getNextStartedActivity();
        assertEquals(ConnectionActivity.class.getName(), next.getComponent().getClassName());

        // The transport and connection state are checked only after the activity is destroyed;
        // back alone only finishes it.
        mSession.control.destroy();
        mSession.control = null;
        // The transport thread has already ended by the time destroy returns.
        assertFalse(transport.isAlive());
        assertFalse(ConnectionManager.getManager().isConnected());
    }
}
