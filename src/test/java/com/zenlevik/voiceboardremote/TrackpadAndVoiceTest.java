/*
 * Robolectric tests of trackpad gestures and microphone streaming on the control screen over a
 * Wi-Fi session. Touches are built as MotionEvents with one pointer per x, y pair and sent to the
 * trackpad view, each followed by 20 ms of main-looper time, so timers and velocities follow the
 * scheduler clock. packets() drains the session's server until half a second passes with nothing
 * and turns each packet into a "Type Payload" string. Expected moves, scrolls and scales are pixel
 * distances divided by the trackpad's width or height. The microphone tests read the audio the
 * session's server collects, or a local UDP socket.
 */
package com.zenlevik.voiceboardremote;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.media.AudioRecord;
import android.os.Looper;
import android.os.SystemClock;
import android.os.Vibrator;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenlevik.voiceboardremote.activities.ControlActivity;
import com.zenlevik.voiceboardremote.models.EventSettings;
import com.zenlevik.voiceboardremote.models.MicrophoneNetworkStreamer;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAudioRecord;

import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

@RunWith(RobolectricTestRunner.class)
public class TrackpadAndVoiceTest {

    /**
     * Each test gets its own session; open() must run before any touch so that mTrackpad is set.
     */
    private final WifiSession mSession = new WifiSession();
    private ControlActivity mControl;
    private View mTrackpad;
    /**
     * Shared by every event of one gesture, since MotionEvent takes the same down time from
     * ACTION_DOWN to the last event.
     */
    private long mDownTime;

    @After
    public void tearDown() {
        mSession.close();
    }

    /** Connects and puts the control screen in the mode. */
    private void open(String mode) throws Exception {
        mControl = mSession.connect();
        mTrackpad = mControl.findViewById(R.id.trackpad);
        mSession.mode(mode);
    }

    private static void wait(int millis) {
        // idleFor advances the scheduler clock, so SystemClock time moves with it and delayed work
        // comes due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Sends a touch event with one finger per x, y pair, then lets 20 ms pass. */
    private void touch(int action, float... xy) {
        // Read from the scheduler clock that wait() advances, so the gaps between events are
        // exact.
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            mDownTime = now;
        }
        // An odd trailing value is ignored; for example, 4 values make two pointers.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            // Ids follow the index, so the first finger keeps id 0 when the second goes down.
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        mTrackpad.dispatchTouchEvent(MotionEvent.obtain(mDownTime, now, action, count, properties, coords, 0, 0, 1, 1, 0, 0, 0, 0));
        wait(20);
    }

    /**
     * Pointer index 1 is packed into the action, so the event says that the second finger went
     * down or up.
     */
    private static final int SECOND_DOWN = MotionEvent.ACTION_POINTER_DOWN | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    private static final int SECOND_UP = MotionEvent.ACTION_POINTER_UP | (1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT);

    /** Two fingers on one line, each moving to the next x pair. */
    private void twoFingers(float y, float... xs) {
        touch(MotionEvent.ACTION_DOWN, xs[0], y);
        touch(SECOND_DOWN, xs[0], y, xs[1], y);
        // The xs after the first two come in pairs, one x per finger; for example, {-100, 400, 0,
        // 300, 50, 250} gives spans of 500, 400 and 300.
        for (int i = 2; i < xs.length; i += 2) {
            touch(MotionEvent.ACTION_MOVE, xs[i], y, xs[i + 1], y);
        }
        // Both fingers lift at the last pair, the second finger first.
        int last = xs.length - 2;
        touch(SECOND_UP, xs[last], y, xs[last + 1], y);
        touch(MotionEvent.ACTION_UP, xs[last], y);
    }

    /** The packets that arrive until none has come for half a second. */
    private List<String> packets() throws Exception {
        List<String> packets = new ArrayList<>();
        String packet;
        // Stops at the first 500 ms gap, so anything sent after a longer pause is not collected.
        while ((packet = mSession.server.takePacket(500)) != null) {
            JSONObject json = new JSONObject(packet);
            packets.add(json.getString("Type") + " " + json.getString("Payload"));
        }
        return packets;
    }

    @Test
    public void oneFingerMovesTapsAndShowsADot() throws Exception {
        open("DocumentView");
        RelativeLayout root = (RelativeLayout) mControl.findViewById(R.id.root);
        // The dot is added as the root's new last child, so its index is the old child count.
        int views = root.getChildCount();

        touch(MotionEvent.ACTION_DOWN, 100, 100);
        ImageView dot = (ImageView) root.getChildAt(views);
        assertEquals(R.drawable.dot, shadowOf(dot.getDrawable()).getCreatedFromResId());
        assertEquals(View.VISIBLE, dot.getVisibility());
        // Centered on the touch: left edge plus half the width is 100, within 1 px.
        assertEquals(100, dot.getX() + dot.getMeasuredWidth() / 2, 1);
        touch(MotionEvent.ACTION_MOVE, 140, 120);
        JSONObject move = mSession.packet();
        assertEquals("Move", move.getString("Type"));
        JSONArray step = new JSONArray(move.getString("Payload"));
        // Move steps are fractions of the pad; for example, 40 px on a 400 px wide pad is 0.1.
        assertEquals(40.0 / mTrackpad.getWidth(), step.getDouble(0), 1e-6);
        assertEquals(20.0 / mTrackpad.getHeight(), step.getDouble(1), 1e-6);
        touch(MotionEvent.ACTION_UP, 140, 120);
        // Lifting the finger removes the dot again.
        assertEquals(views, root.getChildCount());

        touch(MotionEvent.ACTION_DOWN, 50, 50);
        touch(MotionEvent.ACTION_UP, 50, 50);
        // Gives any delayed click time to be sent before packets() reads.
        wait(400);
        assertEquals(List.of("Click Left"), packets());
    }

    @Test
    public void twoFingersScrollInDocumentsAndMoveThePointerOnSlides() throws Exception {
        open("DocumentView");
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // The second finger goes down on the same line, and both then rise 20 px together.
        touch(SECOND_DOWN, 100, 100, 200, 100);
        touch(MotionEvent.ACTION_MOVE, 100, 80, 200, 80);
        JSONObject scroll = new JSONObject(mSession.packet().getString("Payload"));
        assertEquals("Up", scroll.getString("Direction"));
        // The offset is the 20 px rise over the pad height, with direction Up.
        assertEquals(20.0 / mTrackpad.getHeight(), scroll.getDouble("Offset"), 1e-6);
        touch(SECOND_UP, 100, 80, 200, 80);
        // The finger that stays moves the pointer again, from where it is.
        touch(MotionEvent.ACTION_MOVE, 100, 60);
        JSONObject stays = mSession.packet();
        assertEquals("Move", stays.getString("Type"));
        // A move upward has a negative y.
        assertEquals(-20.0 / mTrackpad.getHeight(), new JSONArray(stays.getString("Payload")).getDouble(1), 1e-6);
        touch(MotionEvent.ACTION_UP, 100, 60);

        // In SlideView the same two-finger drag moves the pointer instead of scrolling.
        mSession.mode("SlideView");
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(SECOND_DOWN, 100, 100, 200, 100);
        touch(MotionEvent.ACTION_MOVE, 100, 80, 200, 80);
        JSONObject move = mSession.packet();
        assertEquals("Move", move.getString("Type"));
        assertEquals(-20.0 / mTrackpad.getHeight(), new JSONArray(move.getString("Payload")).getDouble(1), 1e-6);
    }

    @Test
    public void eachSettingTurnsOffOnlyItsOwnGesture() throws Exception {
        open("DocumentView");
        EventSettings settings = EventSettings.getSettings();
        // The settings are app-wide, so the finally block turns them back on for later tests.
        try {
            settings.setClickEnabled(false);
            // With clicks off, a drag still moves the pointer.
            drag(2, 20, 0);
            assertEquals("Move", mSession.packet().getString("Type"));

            settings.setClickEnabled(true);
            settings.setMouseMoveEnabled(false);
            settings.setScrollEnabled(false);
            drag(2, 20, 0);
            // Fingers at 100 and 200 shift to 60 and 160: a 40 px move with the span unchanged.
            twoFingers(100, 100, 200, 60, 160);
            // With moves and scrolls off, neither the drag nor the two-finger motion sends
            // anything.
            assertEquals(List.of(), packets());
        } finally {
            settings.setMouseMoveEnabled(true);
            settings.setScrollEnabled(true);
        }
    }

    @Test
    public void pinchInScalesWhereAllowedAndShowsAllSlidesOnSlides() throws Exception {
        open("MapView");
        // Spans of 500, 400 and 300 px: the second step is a pinch in of 100 px.
        twoFingers(100, -100, 400, 0, 300, 50, 250);
        List<String> packets = packets();
        // Span change over pad height, compared as the float's string form; for example, -100 px
        // over an 800 px pad is Scale -0.125.
        assertTrue(packets.toString(), packets.contains("Scale " + (-100f / mTrackpad.getHeight())));
        assertTrue(packets.stream().noneMatch(p -> p.startsWith("Command")));

        mSession.mode("SlideView");
        twoFingers(100, -100, 400, 0, 300, 50, 250);
        packets = packets();
        // The same pinch on slides gives the all-slides command and no Scale.
        assertTrue(packets.toString(), packets.contains("Command ViewAllSlides"));
        assertTrue(packets.stream().noneMatch(p -> p.startsWith("Scale")));
    }

    /** One finger from (20, 300), in steps of dx, dy, the last of them as it lifts. */
    private void drag(int steps, float dx, float dy) throws Exception {
        // The start is fixed, so a drag covers steps times each step; for example, drag(2, 120, 0)
        // ends 240 px to the right, at (260, 300).
        touch(MotionEvent.ACTION_DOWN, 20, 300);
        for (int i = 1; i < steps; i++) {
            touch(MotionEvent.ACTION_MOVE, 20 + i * dx, 300 + i * dy);
        }
        touch(MotionEvent.ACTION_UP, 20 + steps * dx, 300 + steps * dy);
        // Lets delayed clicks or swipes be sent before the packets are read.
        wait(400);
    }

    @Test
    public void fastFlicksSwipeAndSlowDragsMove() throws Exception {
        open("SlideView");
        // Steps come 35 ms apart here: 120 px a step is over 3400 px/s, past the 2500 px/s that a
        // swipe needs, and 20 px a step is under 600 px/s. Each drag is 240 px long.
        drag(2, 120, 0);
        List<String> packets = packets();
        assertTrue(packets.toString(), packets.contains("Swipe Right"));
        drag(2, 0, -120);
        packets = packets();
        assertTrue(packets.toString(), packets.contains("Swipe Up"));
        drag(12, 20, 0);
        packets = packets();
        // Twelve 20 px steps stay under the swipe speed, so there is at least one packet and every
        // packet is a Move.
        assertTrue(packets.toString(), !packets.isEmpty() && packets.stream().allMatch(p -> p.startsWith("Move")));
    }

    @Test
    public void longPressPressesTheRightButtonOnlyInModels() throws Exception {
        open("ModelView");
        Vibrator vibrator = (Vibrator) mControl.getSystemService(Context.VIBRATOR_SERVICE);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // A 1000 ms hold without moving counts as a long press in ModelView.
        wait(1000);
        assertEquals("{\"Button\":\"Right\",\"State\":\"Down\"}", mSession.packet().getString("Payload"));
        // The long press vibrates for 250 ms.
        assertEquals(250, shadowOf(vibrator).getMilliseconds());
        touch(MotionEvent.ACTION_UP, 100, 100);
        // Lifting sends only the matching right-button up.
        assertEquals(List.of("MouseState {\"Button\":\"Right\",\"State\":\"Up\"}"), packets());

        mSession.mode("SlideView");
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        wait(1000);
        touch(MotionEvent.ACTION_UP, 100, 100);
        // The same hold in SlideView sends nothing, in line with SlideView's right-button setting
        // being off.
        assertEquals(List.of(), packets());
    }

    @Test
    public void doubleTapHoldHoldsTheLeftButton() throws Exception {
        open("SlideView");
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        touch(MotionEvent.ACTION_UP, 100, 100);
        // The second down comes 100 ms after the first up, close enough for a double tap.
        wait(100);
        touch(MotionEvent.ACTION_DOWN, 100, 100);
        // The second down itself sends left button down; holding 200 ms and lifting then sends
        // only the matching up.
        assertEquals("{\"Button\":\"Left\",\"State\":\"Down\"}", mSession.packet().getString("Payload"));
        wait(200);
        touch(MotionEvent.ACTION_UP, 100, 100);
        assertEquals(List.of("MouseState {\"Button\":\"Left\",\"State\":\"Up\"}"), packets());
    }

    @Test
    public void microphoneButtonStreamsThreeSecondsOfAudio() throws Exception {
        open("SlideView");
        // Nothing streams before the microphone button is pressed.
        assertNull(mSession.server.takeAudio(500));

        WifiSession.press(mControl.findViewById(R.id.micActivationButton));
        assertEquals("ActivateMicrophone", mSession.packet().getString("Payload"));
        long start = System.currentTimeMillis();
        // takeAudio gives a received chunk's size; 4096 bytes is one chunk.
        assertEquals(Integer.valueOf(4096), mSession.server.takeAudio(2000));
        // Sleeps until 3.3 s after the first chunk, past the three-second window, and then drains
        // what was sent; a full second of silence afterwards shows that streaming stopped.
        Thread.sleep(3300 - (System.currentTimeMillis() - start));
        while (mSession.server.takeAudio(300) != null) {
            // what the window sent
        }
        assertNull(mSession.server.takeAudio(1000));
    }

    @Test
    public void pausingStopsTheMicrophoneAfterItsLastRead() throws Exception {
        AtomicBoolean stoppedInRead = new AtomicBoolean();
        // Wraps the recorder's source so that each read notes whether recording had already
        // stopped when it returned; compareAndSet keeps the flag true once any read has seen that.
        ShadowAudioRecord.setSourceProvider(recorder -> new ShadowAudioRecord.AudioRecordSource() {
            @Override
            public int readInByteArray(byte[] audioData, int offset, int size, boolean isBlocking) {
                // The bytes themselves come from the session's microphone source.
                int read = WifiSession.MICROPHONE.readInByteArray(audioData, offset, size, isBlocking);
                stoppedInRead.compareAndSet(false, recorder.getRecordingState() != AudioRecord.RECORDSTATE_RECORDING);
                return read;
            }
        });
        open("SlideView");
        WifiSession.press(mControl.findViewById(R.id.micActivationButton));
        assertEquals(Integer.valueOf(4096), mSession.server.takeAudio(2000));
        // Pausing has to leave the read in progress to finish before recording stops; a read that
        // returned after the stop would set the flag.
        mSession.control.pause();
        assertFalse(stoppedInRead.get());
    }

    @Test
    public void networkStreamerSendsMicrophoneAudioUntilDestroyed() throws Exception {
        // Listens on loopback port 34051, where the streamer's datagrams arrive; a 2 s timeout
        // keeps a missing packet from hanging the test.
        try (DatagramSocket receiver = new DatagramSocket(34051, InetAddress.getLoopbackAddress())) {
            receiver.setSoTimeout(2000);
            MicrophoneNetworkStreamer streamer = new MicrophoneNetworkStreamer();
            // Connect reports true once the streamer is set up to send to that host.
            assertTrue(streamer.Connect(InetAddress.getLoopbackAddress().getHostAddress()));
            DatagramPacket packet = new DatagramPacket(new byte[8192], 8192);
            receiver.receive(packet);
            // Each datagram carries 4096 bytes of audio.
            assertEquals(4096, packet.getLength());
            assertEquals(7, packet.getData()[0]);

            // After destroy, datagrams still in flight are drained, and the loop ends at the first
            // 300 ms gap; a stream that kept sending would keep it going.
            streamer.Destory();
            receiver.setSoTimeout(300);
            try {
                while (true) {
                    receiver.receive(packet);
                }
            } catch (java.net.SocketTimeoutException stopped) {
                // nothing more came
            }
        }
    }
}
