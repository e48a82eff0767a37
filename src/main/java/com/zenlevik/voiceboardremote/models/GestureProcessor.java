/*
 * Turns touch events on a trackpad view into remote mouse movement, scroll, swipe, pinch, click
 * and button commands, sent through the communicator taken from ConnectionManager. setTrackpad
 * installs a long-click listener and a touch listener. Each touch event is first passed to the
 * context, which must implement ITrackpadTouchListener, then handled here for movement and finger
 * state, and last fed to swipe, tap and scale detectors whose listener objects call back into this
 * class. The touch listener and the callbacks share fields (move count, held-button flags, view
 * height), so long press, double-tap and scale handling depend on what the touch listener recorded
 * for the same gesture. Movement, scroll, swipe, pinch, click and right-button presses each depend
 * on an EventSettings flag.
 */
package com.zenlevik.voiceboardremote.models;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Build;
import android.os.Vibrator;
import android.support.v4.view.GestureDetectorCompat;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.zenlevik.voiceboardremote.contracts.IScaleListener;
import com.zenlevik.voiceboardremote.contracts.ISendDataStream;
import com.zenlevik.voiceboardremote.contracts.ISwipeGestureListener;
import com.zenlevik.voiceboardremote.contracts.ITapListener;
import com.zenlevik.voiceboardremote.contracts.ITrackpadTouchListener;
import com.zenlevik.voiceboardremote.enums.ButtonState;
import com.zenlevik.voiceboardremote.enums.CommandType;
import com.zenlevik.voiceboardremote.enums.Direction;
import com.zenlevik.voiceboardremote.enums.MouseButton;
import com.zenlevik.voiceboardremote.enums.PresentationMode;
import com.zenlevik.voiceboardremote.listeners.ScaleListener;
import com.zenlevik.voiceboardremote.listeners.SwipeGestureListener;
import com.zenlevik.voiceboardremote.listeners.TapListener;

public class GestureProcessor implements ISwipeGestureListener,
                                         ITapListener,
                                         IScaleListener {
    public static final String TAG = "GestureProcessor";
    /**
     * Minimum change in event coordinates between two consecutive move events for a multi-touch
     * move to count as a scroll in that axis; the check is strictly greater, so a delta of exactly
     * 5 is ignored.
     */
    public static final int DIRECTION_MIN_DELTA = 5;
    /**
     * Compared with <=, so a long press after five move events still presses the right button, and
     * one after six does not.
     */
    public static final int MOVEMENTS_THRESHOLD = 5;

    private Context mContext;

    private View mTrackpad;
    // Height of the trackpad view, used to normalize scale values
    private float mViewHeight;

    private EventSettings mSettings;
    private ISendDataStream mDataStreamer;
    private PresentationMode mPresentationMode;

    private GestureDetectorCompat mSwipeDetector;
    private SwipeGestureListener mSwipeListener;

    private GestureDetectorCompat mDoubleTapDetector;

    /**
     * Set while a double-tap holds the left button down, so a long press during a double-tap drag
     * does not also press the right button.
     */
    private boolean mIsDoubleTapDown;
    /**
     * Set by the long press so that lifting the last finger sends the matching right-button
     * release.
     */
    private boolean mIsRightButtonDown;
    /**
     * Move events since the first pointer of the current gesture went down; reset in
     * onMainPointerDown.
     */
    private int mMovements;
    private ScaleGestureDetector mScaleDetector;

    private ITrackpadTouchListener mTrackpadListener;

    private Vibrator mVibrator;

    public GestureProcessor(Context context) {
        mContext = context;
        // The context must implement ITrackpadTouchListener, or this cast throws
        // ClassCastException.
        mTrackpadListener = (ITrackpadTouchListener)mContext;
        mDataStreamer = ConnectionManager.getManager().getCommunicator();
        mSettings = EventSettings.getSettings();
        mSwipeListener = new SwipeGestureListener(this);
        mSwipeDetector = new GestureDetectorCompat(context, mSwipeListener);
        // getSystemService can return null, which is why the long-click handler checks the
        // vibrator before using it.
        mVibrator = (Vibrator)(context.getSystemService(Context.VIBRATOR_SERVICE));
        mDoubleTapDetector = new GestureDetectorCompat(context, new TapListener(this));
        mScaleDetector = new ScaleGestureDetector(context, new ScaleListener(this));
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            // Turns off the scale detector's double-tap-and-drag zoom, so a double-tap followed by
            // a drag is not read as a pinch. The setter only exists from KitKat on.
            mScaleDetector.setQuickScaleEnabled(false);
        }
    }

    public void setPresentationMode(PresentationMode mode) {
        // Read only by onScale, to decide whether a negative scale returns to the overview of all
        // slides.
        mPresentationMode = mode;
    }

    public void setTrackpad(View trackpad) {
        // Call before any touch is expected; the listeners below are what drive every callback in
        // this class.
        mTrackpad = trackpad;
        mTrackpad.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // Presses the right button on a long press only if the finger has moved little, at
                // most MOVEMENTS_THRESHOLD move events since the first pointer went down. It also
                // does nothing while a double-tap is holding the left button.
                if (mSettings.getRightMouseButtonEnabled() && !mIsDoubleTapDown && mMovements <= MOVEMENTS_THRESHOLD) {
                    mDataStreamer.sendMouseButtonState(MouseButton.Right, ButtonState.Down);
                    mIsRightButtonDown = true;
                    if (mVibrator != null) {
                        mVibrator.vibrate(GlobalSettings.VIBRATE_TIME);
                    }
                }
                // Returning false leaves the long click unconsumed.
                return false;
            }
        });
        mTrackpad.setOnTouchListener(new View.OnTouchListener() {
            private float mmStartPosX;
            private float mmStartPosY;
            private float mmPrevPosX;
            private float mmPrevPosY;
            private boolean mmIsMultiTouch;

            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                // Refreshed on every event so onScale divides by the current height.
                mViewHeight = v.getHeight();

                switch(event.getActionMasked()) {
                    case MotionEvent.ACTION_DOWN:
                        // The context is told about each event before it is handled here.
                        mTrackpadListener.onPointerDown(event);
                        onMainPointerDown(event);
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                        mTrackpadListener.onPointerDown(event);
                        onNextPointerDown();
                        break;
                    case MotionEvent.ACTION_POINTER_UP:
                        mTrackpadListener.onPointerUp(event);
                        onPointerUp(event);
                        break;
                    case MotionEvent.ACTION_UP:
                        mTrackpadListener.onPointerUp(event);
                        onMainPointerUp();
                        break;
                    case MotionEvent.ACTION_MOVE:
                        mTrackpadListener.onPointerMove(event);
                        onMovementDetected(v, event);
                        break;
                }

                // All three detectors see every event, after the switch above has updated the
                // state flags that their callbacks read.
                mSwipeDetector.onTouchEvent(event);
                mDoubleTapDetector.onTouchEvent(event);
                mScaleDetector.onTouchEvent(event);

                // Position of pointer index 0 after this event. Multi-touch scroll measures the
                // change between consecutive events against it.
                mmPrevPosX = event.getX();
                mmPrevPosY = event.getY();

                // Returning false lets the view run its own touch handling, which is what detects
                // the long press handled above.
                return false;
            }

            private void onPointerUp(MotionEvent event) {
                // The lifting finger is still counted here, so two pointers mean that one stays.
                // It moves the pointer again, measured from where it is.
                if (event.getPointerCount() <= 2) {
                    mmIsMultiTouch = false;
                    mSwipeListener.setIsMultiTouchGesture(mmIsMultiTouch);
                    // With two pointers the remaining index is the other one: lifting index 0
                    // gives 1, lifting index 1 gives 0.
                    int stays = 1 - event.getActionIndex();
                    mmStartPosX = event.getX(stays);
                    mmStartPosY = event.getY(stays);
                }
            }

            private void onNextPointerDown() {
                // From now on moves are scroll candidates instead of pointer movement, and the
                // swipe listener is told so.
                mmIsMultiTouch = true;
                mSwipeListener.setIsMultiTouchGesture(mmIsMultiTouch);
            }

            private void onMainPointerUp() {
                // Runs when the last finger lifts, releasing a right button that a long press
                // pressed.
                if (mIsRightButtonDown) {
                    mDataStreamer.sendMouseButtonState(MouseButton.Right, ButtonState.Up);
                    mIsRightButtonDown = false;
                }
            }

            private void onMainPointerDown(MotionEvent event) {
                // Each gesture starts with no moves, single-touch mode and the first pointer as
                // the movement reference.
                mMovements = 0;
                mmIsMultiTouch = false;
                mSwipeListener.setIsMultiTouchGesture(mmIsMultiTouch);
                mmStartPosX = event.getX();
                mmStartPosY = event.getY();
            }

            private void onMovementDetected(View v, MotionEvent event) {
                mMovements++;
                // When multi-touch scrolling is disabled, multi-finger moves fall back to moving
                // the pointer using pointer index 0.
                if (mmIsMultiTouch && mSettings.getMultiTouchMoveEnabled()) {
                    onMultitouchLocationUpdate(event, v.getWidth(), v.getHeight());
                }
                else {
                    onLocationUpdated(event.getX(), event.getY(), v.getWidth(), v.getHeight());
                }
            }

            private void onMultitouchLocationUpdate(MotionEvent event, int width, int height) {

                // Previous minus current, so a finger moving right gives a negative dx. Example:
                // previous x 100, new x 90 gives dx 10, which exceeds 5, so the direction is Left
                // with rate 10 / width.
                float dx = mmPrevPosX - event.getX();
                float dy = mmPrevPosY - event.getY();
                float rate = 0;
                Direction direction = Direction.None;

                if (Math.abs(dx) > DIRECTION_MIN_DELTA) {
                    if (dx < 0) {
                        direction = Direction.Right;
                    }
                    else if (dx > 0) {
                        direction = Direction.Left;
                    }
                    rate = Math.abs(dx) / width;
                }

                // The vertical check runs second and overwrites the direction and rate, so a move
                // past the threshold on both axes scrolls vertically.
                if (Math.abs(dy) > DIRECTION_MIN_DELTA) {
                    if (dy < 0) {
                        direction = Direction.Down;
                    }
                    else if (dy > 0) {
                        direction = Direction.Up;
                    }
                    rate = Math.abs(dy) / height;
                }

                // The rate is the move as a fraction of the view width or height, whichever axis
                // was chosen.
                if (direction != Direction.None && mSettings.getScrollEnabled()) {
                    mDataStreamer.sendScroll(direction, rate);
                }

            }

            // Example: reference (100, 200), event (130, 190) on a 600 x 400 view gives dx 30, dy
            // -10, so it sends (0.05, -0.025).
            private void onLocationUpdated(float x, float y, int width, int height) {

                // Find the delta from last position
                final float dx = x - mmStartPosX;
                final float dy = y - mmStartPosY;

                // Find the delta's percentage of the width and height
                final float xPercent = dx / width;
                final float yPercent = dy / height;

                // Movement is sent only when mouse move is enabled. The reference point below
                // advances either way, so no built-up delta is sent later.
                if (mSettings.getMouseMoveEnabled()) {
                    mDataStreamer.sendMovement(xPercent, yPercent);
                }

                mmStartPosX = x;
                mmStartPosY = y;
            }
        });
    }

    @Override
    public void onDoubleTap() {
        // Do nothing here
    }

    /**
     * Pressing the left button on the second tap, and releasing it in onDoubleTapUp, makes tap,
     * tap-and-hold a drag. This is not gated by any setting.
     */
    @Override
    public void onDoubleTapDown() {
        mDataStreamer.sendMouseButtonState(MouseButton.Left, ButtonState.Down);
        mIsDoubleTapDown = true;
    }

    @Override
    public void onDoubleTapUp() {
        mDataStreamer.sendMouseButtonState(MouseButton.Left, ButtonState.Up);
        mIsDoubleTapDown = false;
    }

    @Override
    public void onSwipeRight() {
        // Single-finger swipes are sent only when swipes are enabled.
        if (mSettings.getSwipeEnabled()) {
            mDataStreamer.sendSwipe(Direction.Right);
        }
    }

    @Override
    public void onSwipeLeft() {
        if (mSettings.getSwipeEnabled()) {
            mDataStreamer.sendSwipe(Direction.Left);
        }
    }

    @Override
    public void onSwipeUp() {
        if (mSettings.getSwipeEnabled()) {
            mDataStreamer.sendSwipe(Direction.Up);
        }
    }

    @Override
    public void onSwipeDown() {
        if (mSettings.getSwipeEnabled()) {
            mDataStreamer.sendSwipe(Direction.Down);
        }
    }

    /**
     * Two-finger swipes are received but not acted on.
     */
    @Override
    public void on2FingerSwipeRight() {
        // Do nothing now
    }

    @Override
    public void on2FingerSwipeLeft() {
        // Do nothing now
    }

    @Override
    public void on2FingerSwipeUp() {
        // Do nothing now
    }

    @Override
    public void on2FingerSwipeDown() {
        // Do nothing now
    }

    @Override
    public void onScale(float scaleFactor) {
        if (mSettings.getPinchEnabled()) {
            // Normalizes by view height. Example: scaleFactor 120 on a 600-high view sends 0.2.
            mDataStreamer.sendScale(scaleFactor / mViewHeight);
        }
        // If scaleFactor is negative in slide view, return to the overview of all slides
        if (mPresentationMode == PresentationMode.SlideView && scaleFactor < 0) {
            // Sent even when pinch is disabled.
            mDataStreamer.sendCommand(CommandType.ViewAllSlides);
        }
    }

    @Override
    public void onSingleTap() {
        // A single tap clicks the left button only when clicks are enabled.
        if (mSettings.getClickEnabled()) {
            mDataStreamer.sendClick(MouseButton.Left);
        }
    }

    public void destroy() {
        // The communicator is released and cleared, so a second call only logs.
        if(mDataStreamer != null) {
            mDataStreamer.destroy();
            mDataStreamer = null;
        }
        Log.i(TAG, "Gesture processor destroyed");
    }
}
