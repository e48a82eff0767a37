/*
 * Runs the remote-control screen, which turns button taps, trackpad touches and microphone audio
 * into traffic on one communicator taken from ConnectionManager, and changes its own controls when
 * server events arrive. Each command button sends one CommandType on ACTION_DOWN. The main page
 * button sends a close command chosen from the last presentation mode the server reported. Touch
 * callbacks draw one dot per finger on the root layout, keyed by pointer id. Server events update
 * mMode, the GestureProcessor and the shared EventSettings flags directly, while all view changes
 * are posted to a main-looper Handler so they run on the UI thread.
 */
package com.zenlevik.voiceboardremote.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Vibrator;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.SparseArray;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenlevik.voiceboardremote.R;
import com.zenlevik.voiceboardremote.contracts.IMicrophoneStreamListener;
import com.zenlevik.voiceboardremote.contracts.IReceiveServerEvents;
import com.zenlevik.voiceboardremote.contracts.ISendDataStream;
import com.zenlevik.voiceboardremote.contracts.ITrackpadTouchListener;
import com.zenlevik.voiceboardremote.enums.CommandType;
import com.zenlevik.voiceboardremote.enums.MediaPlayerState;
import com.zenlevik.voiceboardremote.enums.PresentationMode;
import com.zenlevik.voiceboardremote.models.AvailableMedia;
import com.zenlevik.voiceboardremote.models.ConnectionManager;
import com.zenlevik.voiceboardremote.models.EventSettings;
import com.zenlevik.voiceboardremote.models.GestureProcessor;
import com.zenlevik.voiceboardremote.models.GlobalSettings;
import com.zenlevik.voiceboardremote.models.MicrophoneStreamer;

/**
 * Acts as the listener for trackpad pointer events, microphone audio buffers and server events;
 * this instance is passed to GestureProcessor, MicrophoneStreamer and the communicator.
 */
public class ControlActivity extends Activity implements ITrackpadTouchListener, IMicrophoneStreamListener, 
		IReceiveServerEvents {

	private static final String TAG = "ControlActivity";
	
	/**
	 * One communicator carries commands, audio buffers and the resync request, and delivers server
	 * events back to this activity.
	 */
	private ISendDataStream mDataStreamer;
	private RelativeLayout mRoot;
	private View mControlsView;
	private View mMediaControls;
	/**
	 * Holds the dot drawn for each active finger, keyed by pointer id; an entry lives from
	 * onPointerDown until the matching onPointerUp.
	 */
	private SparseArray<ImageView> mImageMap;
	/**
	 * Null between onPause and the next onResume, when the streamer is released and then rebuilt.
	 */
	private MicrophoneStreamer mMicrophoneStreamer;
	/**
	 * The slide and open buttons have their visibility set by ProcessModeChange and their enabled
	 * state set by onMediaContentChanged.
	 */
	private ImageButton mNextSlideButton;
	private ImageButton mPrevSlideButton;
	private ImageButton mMainPageButton;
	private ImageButton mOpenDocument;
	private ImageButton mOpenVideo;
	private ImageButton mOpenMap;
	private ImageButton mOpenWeb;
	private ImageButton mOpen3d;
	
	private GestureProcessor mProcessor;
	private Vibrator mVibrator;
	private LinearLayout mGuidesContainer;
	/**
	 * Shared settings object whose multi-touch, pinch and right-button flags are rewritten on each
	 * mode change.
	 */
	private EventSettings mSettings;
	/**
	 * The last mode reported by the server; it stays null until the first
	 * onPresentationModeChanged, and GetCloseCommand returns None while it is null.
	 */
	private PresentationMode mMode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView( R.layout.activity_control );

		mRoot = (RelativeLayout) findViewById( R.id.root );
		mImageMap = new SparseArray<ImageView>();
		// Can be null, so every touch handler checks it before vibrating.
		mVibrator = (Vibrator) getSystemService(Context.VIBRATOR_SERVICE);
		mSettings = EventSettings.getSettings();


		View trackpad = findViewById( R.id.trackpad );
		ImageButton micActivation = (ImageButton) findViewById( R.id.micActivationButton );
		mNextSlideButton = (ImageButton) findViewById( R.id.nextSlideButton );
		mPrevSlideButton = (ImageButton) findViewById( R.id.prevSlideButton );
		mMainPageButton = (ImageButton) findViewById( R.id.mainPageButton );
		mControlsView = findViewById( R.id.slideControls );
		mMediaControls = findViewById( R.id.mediaControls );
		mGuidesContainer = (LinearLayout) findViewById( R.id.guidsContainer );

		mOpenDocument = (ImageButton) findViewById( R.id.openDocumentBtn );
		mOpenVideo = (ImageButton) findViewById( R.id.openVideoBtn );
		mOpenMap = (ImageButton) findViewById( R.id.openMapBtn );
		mOpenWeb = (ImageButton) findViewById( R.id.openWebBtn );
		mOpen3d = (ImageButton) findViewById( R.id.open3dBtn );

		mProcessor = new GestureProcessor( this );
		// The processor reads gestures from the trackpad view; the pointer callbacks below draw
		// the matching dots.
		mProcessor.setTrackpad( trackpad );

		setCommandButton( CommandType.ActivateMicrophone, micActivation );
		setCommandButton( CommandType.NextSlide, mNextSlideButton );
		setCommandButton( CommandType.PreviousSlide, mPrevSlideButton);

		setCommandButton(CommandType.OpenDocument, mOpenDocument);
        setCommandButton(CommandType.OpenVideo, mOpenVideo);
        setCommandButton(CommandType.OpenMap, mOpenMap);
        setCommandButton(CommandType.OpenWebpage, mOpenWeb);
        setCommandButton(CommandType.OpenModel, mOpen3d);

		// The main page button does not use a fixed command, because its close command depends on
		// the current mode.
		setMainPageButton( mMainPageButton );
		setCommandButton(CommandType.PlayVideo, R.id.mediaPlay);
		setCommandButton(CommandType.PauseVideo, R.id.mediaPause);
		
		// Handlers only read mDataStreamer when a touch arrives, so setting it after they are
		// attached still works.
		mDataStreamer = ConnectionManager.getManager().getCommunicator();
		
		mMicrophoneStreamer = new MicrophoneStreamer( this );
		// Started here, so the first onResume after onCreate finds it non-null and does not create
		// a second one.
		mMicrophoneStreamer.start();
		
		// The listener is registered before the resync request, so the events sent in reply reach
		// this activity.
		mDataStreamer.setServerEventListener(this);
		mDataStreamer.sendResyncRequest();
	}

	/**
	 * Looks up the view by id; the id must exist in activity_control or the overload below is
	 * handed null.
	 */
	private void setCommandButton( final CommandType command, int id ) {
		setCommandButton( command, findViewById( id ) );
	}

	/**
	 * Releasing and clearing the streamer here makes onResume build a new one when the activity
	 * returns.
	 */
	@Override 
	protected void onPause() {
		super.onPause();
		if ( mMicrophoneStreamer != null )
		{
			mMicrophoneStreamer.destroy();
			mMicrophoneStreamer = null;
		}
		
		Log.d(TAG, "Control activity paused");
	}
	

	/**
	 * Recreates the streamer only if onPause cleared it.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "Control activity resumed");
		if ( mMicrophoneStreamer == null )
		{
			Log.d(TAG, "Microphone streamer recreated");
			mMicrophoneStreamer = new MicrophoneStreamer( this );
			mMicrophoneStreamer.start();
		}
	}

	/**
	 * Sends the command on ACTION_DOWN and returns false, so the button's own touch handling, such
	 * as its pressed state, still runs.
	 */
	private void setCommandButton( final CommandType command, View view ) {
		view.setOnTouchListener( new View.OnTouchListener() {
		    @SuppressLint("ClickableViewAccessibility")
			@Override
		    public boolean onTouch(View v, MotionEvent event) {

				// record(3000) is called before the ACTION_DOWN check, so it runs for every touch
				// event this listener receives on the microphone button.
				if ( command == CommandType.ActivateMicrophone )
				{
					mMicrophoneStreamer.record( 3000 );
				}

		        // Move and up events send nothing, so one tap sends exactly one command.
		        if ( event.getActionMasked() == MotionEvent.ACTION_DOWN )
				{
					if ( mVibrator != null )
					{
						mVibrator.vibrate( GlobalSettings.SHORT_VIBRATE_TIME );
					}

					mDataStreamer.sendCommand( command );
				}
		        return false;
		    }
		 });
	}

	/**
	 * The close command is resolved on each touch, so it follows mode changes that arrive after
	 * setup.
	 */
	private void setMainPageButton( ImageButton view ) {
        view.setOnTouchListener( new View.OnTouchListener() {
            @SuppressLint("ClickableViewAccessibility")
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                CommandType type = GetCloseCommand();

                if ( event.getActionMasked() == MotionEvent.ACTION_DOWN )
                {
                    if ( mVibrator != null )
                    {
                        mVibrator.vibrate( GlobalSettings.SHORT_VIBRATE_TIME );
                    }
                    // In a mode with no close command the tap still vibrates but sends nothing.
                    if ( type != CommandType.None )
                    {
                        mDataStreamer.sendCommand( type );
                    }
                }
                return false;
            }
        });
    }

    /**
     * Maps each content mode to its close command, e.g. MapView gives CloseMap. SlideView,
     * Tutorial, ViewAllMode, None and a null mode all give None.
     */
    private CommandType GetCloseCommand() {

	    CommandType type;
        if ( mMode == null )
        {
            type = CommandType.None;
        }
        else
        {
            switch ( mMode )
            {
                case MapView:
                    type = CommandType.CloseMap;
                    break;
                case MediaView:
                    type = CommandType.CloseVideo;
                    break;
                case ModelView:
                    type = CommandType.CloseModel;
                    break;
                case DocumentView:
                    type = CommandType.CloseDocument;
                    break;
                case WebsiteView:
                    type = CommandType.CloseWebpage;
                    break;
                default:
                    type = CommandType.None;
                    break;
            }

        }
        return type;
    }


	/**
	 * Adds a dot for a new finger at the touch point, centered once its size is known.
	 */
	@Override
	public void onPointerDown(MotionEvent event) {
		final int id = getPointerId(event);
		int index = event.getActionIndex();

		// We have a new pointer. Lets add it to the list of pointers

		final ImageView image = new ImageView(this);
		final float x = event.getX(index);
		final float y = event.getY(index);

		RelativeLayout.LayoutParams parms = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.WRAP_CONTENT,
				RelativeLayout.LayoutParams.WRAP_CONTENT);
		image.setLayoutParams(parms);
		image.setImageResource(R.drawable.dot);
		image.setScaleType(ImageView.ScaleType.FIT_CENTER);
		// Stays hidden until it has been placed, so it never shows at the layout's top-left corner
		// first.
		image.setVisibility(View.INVISIBLE);
		mRoot.addView(image);
		mImageMap.put(id, image);
		// The measured size is zero until a layout pass has run; the posted runnable uses it later
		// to center the dot. For example, with x = 200 and w = 40, setX gets 200 - 20 = 180.
		image.post(new Runnable() {
					@Override
					public void run() {
						final int w = image.getMeasuredWidth();
						final int h = image.getMeasuredHeight();
						image.setX(x - w / 2);
						image.setY(y - h / 2);
						image.setVisibility(View.VISIBLE);
					}
				});

	}
	
	/**
	 * Removes the lifted finger's dot from the layout and drops its map entry.
	 */
	@Override
	public void onPointerUp(MotionEvent event) {
		int id = getPointerId(event);
		ImageView image = mImageMap.get(id);
		mRoot.removeView(image);

		// remove the pointer from the list.
		mImageMap.remove(id);
	}

	/**
	 * Moves every finger's dot on each move event, using the view's current width and height to
	 * keep it centered.
	 */
	@Override
	public void onPointerMove(MotionEvent event ) {
		int count = event.getPointerCount();
		// move every pointer visual
		for (int i = 0; i < count; i++) {
			int id = event.getPointerId(i);
			float x = event.getX(i);
			float y = event.getY(i);
			
			ImageView image = mImageMap.get(id);
			image.setX(x - image.getWidth() / 2);
			image.setY(y - image.getHeight() / 2);

		}
	}

	/**
	 * Forwards the first readCount bytes of the microphone buffer to the communicator.
	 */
	@Override
	public void onDataAvailable( byte [] buffer, int readCount ) {
		mDataStreamer.sendAudioBuffer( buffer, readCount );
	}
	
	/**
	 * Releases the streamer and gesture processor, then destroys the shared ConnectionManager, so
	 * the connection ends with this screen.
	 */
	@Override
	protected void onDestroy() {
		if ( mMicrophoneStreamer != null )
		{
			mMicrophoneStreamer.destroy();
			mMicrophoneStreamer = null;
		}
		
		mProcessor.destroy();
		ConnectionManager.getManager().destroy();
		
		super.onDestroy();
		
		Log.i(TAG, "Control activity destroyed");
	}

	/**
	 * Back finishes this screen and opens ConnectionActivity instead of the default back behavior.
	 */
	@Override
	public void onBackPressed() {
		finish();

		Intent connectionScreen = new Intent( this, ConnectionActivity.class );
		startActivity( connectionScreen );
	}

	/**
	 * Takes the pointer index from the action bits and turns it into a stable pointer id. For a
	 * second finger going down, the index bits hold 1, so pid = 1 and the result is
	 * event.getPointerId(1).
	 */
	private int getPointerId(MotionEvent event) {
		int action = event.getAction();
		int pid = (action & MotionEvent.ACTION_POINTER_ID_MASK) >> MotionEvent.ACTION_POINTER_ID_SHIFT;
		return event.getPointerId(pid);
	}

	/**
	 * mMode is stored first so later taps and media-state events see the new mode. Processor and
	 * settings are updated on the calling thread, and views change later through the posted
	 * runnable.
	 */
	@Override
	public void onPresentationModeChanged( PresentationMode mode ) {
		mMode = mode;
		mProcessor.setPresentationMode( mode );
        SetPresentationModeSettings( mode );
		ProcessModeChange( mode );
	}

	/**
	 * Enables each open button only when the server reports that media type as available.
	 */
	@Override
	public void onMediaContentChanged( final AvailableMedia media ) {
		// Change available media button based on what media types are available.
		new Handler (Looper.getMainLooper()).post(new Runnable() {
		@Override
		public void run() {
			mOpenDocument.setEnabled(media.GetHasDocument());
			mOpenVideo.setEnabled(media.GetHasVideo());
			mOpenMap.setEnabled(media.GetHasMap());
			mOpenWeb.setEnabled(media.GetHasWeb());
			mOpen3d.setEnabled(media.GetHasModel());
		}
		});

        Log.i(TAG, "Media content changed");
    }

	/**
	 * State changes are ignored outside MediaView. Playing shows the pause button and Paused shows
	 * the play button; any other state leaves both as they are.
	 */
	@Override
	public void onMediaPlayerStateChanged( final MediaPlayerState state ){
		// If video is playing or paused, update the controls.
		if ( mMode == PresentationMode.MediaView )
		{
			new Handler (Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					switch ( state )
					{
					case Playing:
						findViewById(R.id.mediaPlay).setVisibility(View.GONE);
						findViewById(R.id.mediaPause).setVisibility(View.VISIBLE);
						break;
						case Paused:
							findViewById(R.id.mediaPlay).setVisibility(View.VISIBLE);
							findViewById(R.id.mediaPause).setVisibility(View.GONE);
							break;
						default:
							break;

					}
				}
			});
		}
	}
	
	/**
	 * Applies a mode to the screen: media controls, slide and close buttons, and the gesture guide
	 * icons.
	 */
	private void ProcessModeChange( final PresentationMode mode ) {

		new Handler (Looper.getMainLooper()).post(new Runnable() {
		    @Override
		    public void run() {
		    	
		    	// Show media controls for media presentations.
                if (mode == PresentationMode.MediaView)
                {
                    // The play and pause controls are shown only in MediaView.
                    mMediaControls.setVisibility( View.VISIBLE);
                }
                else
                {
                    mMediaControls.setVisibility(View.GONE);
                }

				// Show appropriate slide controls for slide presentations
				if ( mode == PresentationMode.SlideView )
				{
					// SlideView is the only mode that shows the slide controls container.
					mControlsView.setVisibility(View.VISIBLE);
					mPrevSlideButton.setVisibility( View.VISIBLE );
					mNextSlideButton.setVisibility( View.VISIBLE );
					mMainPageButton.setVisibility( View.GONE );
				}
				else if ( mode == PresentationMode.Tutorial )
                {
                    // Tutorial keeps previous and next but hides the slide controls container.
                    mControlsView.setVisibility(View.GONE);
                    mPrevSlideButton.setVisibility( View.VISIBLE );
                    mNextSlideButton.setVisibility( View.VISIBLE );
                    mMainPageButton.setVisibility( View.GONE );
                }
				else if ( mode != PresentationMode.None && mode != PresentationMode.ViewAllMode)
				{
					// Otherwise show appropriate controls for where we are in the presentation
					mControlsView.setVisibility(View.GONE);
					// Any other content mode swaps slide navigation for the close button.
					mPrevSlideButton.setVisibility( View.GONE );
					// INVISIBLE keeps the button's space in the layout, unlike GONE.
					mNextSlideButton.setVisibility( View.INVISIBLE ); // takes up space but invisible
					mMainPageButton.setVisibility( View.VISIBLE );

                    // Every mode listed shows the close icon. Map, media and document modes also
                    // reset media controls to the playing look, with pause shown and play hidden.
                    switch ( mode ) {
                        case MapView:
                        case MediaView:
                        case DocumentView:
                            mMainPageButton.setImageResource(R.drawable.close_button);
                            findViewById(R.id.mediaPlay).setVisibility(View.GONE);
                            findViewById(R.id.mediaPause).setVisibility(View.VISIBLE);
                            break;
                        case ModelView:
                        case WebsiteView:
                            mMainPageButton.setImageResource(R.drawable.close_button);
                            break;
                        default:
                            break;
                    }
				}
				else
				{
					// Hide the controls for view all and none modes
					mControlsView.setVisibility(View.GONE);
					// None and ViewAllMode hide all navigation buttons.
					mPrevSlideButton.setVisibility( View.GONE );
					mNextSlideButton.setVisibility( View.GONE );
					mMainPageButton.setVisibility( View.GONE );
				}

				// Change which gestures the user will see based on the view mode.
				ChangeGuides(mode);
			}
			
			// Clears the guides first, so icons from the previous mode never pile up. None,
			// MediaView, ViewAllMode and any unlisted mode such as Tutorial end with no guides.
			private void ChangeGuides(PresentationMode mode) {
				mGuidesContainer.removeAllViews();
				switch(mode){
				case None:
					break;
				case SlideView:
					AddSlideViewGuides();
					break;
				case MapView:
					AddMapViewGuides();
					break;
				case ModelView:
					AddModelViewGuides();
					break;
				case MediaView:
					break;
				case DocumentView:
					AddDocumentViewGuides();
					break;
				case WebsiteView:
					AddWebsiteViewGuides();
					break;
				case ViewAllMode:
					break;
				default:
					break;
				}
			}

			// Model view shows zoom, rotate and hold-to-pan guides, added in that order.
			private void AddModelViewGuides() {
				ImageView zoom = ConstructImageView(R.drawable.gesture_icon_zoom);
		    	ImageView rotate = ConstructImageView(R.drawable.gesture_icon_rotate);
		    	ImageView pan = ConstructImageView(R.drawable.gesture_icon_hold_pan);

		    	mGuidesContainer.addView(zoom);
		    	mGuidesContainer.addView(rotate);
		    	mGuidesContainer.addView(pan);
			}

			// Slide view shows swipe and view-all-slides guides.
			private void AddSlideViewGuides() {
				ImageView swipe = ConstructImageView(R.drawable.gesture_icon_swipe);
			    ImageView viewAll = ConstructImageView(R.drawable.gesture_icon_all_slides);

			    mGuidesContainer.addView(swipe);
			    mGuidesContainer.addView(viewAll);
			}

			// Website view shows scroll and zoom guides.
			private void AddWebsiteViewGuides() {
		    	ImageView scroll = ConstructImageView(R.drawable.gesture_icon_scroll);
		    	ImageView zoom = ConstructImageView(R.drawable.gesture_icon_zoom);
		    	
		    	mGuidesContainer.addView(scroll);
		    	mGuidesContainer.addView(zoom);
			}

			// Document view shows only the scroll guide.
			private void AddDocumentViewGuides() {
			    ImageView scroll = ConstructImageView(R.drawable.gesture_icon_scroll);
			    mGuidesContainer.addView(scroll);
			}
			
			// Map view shows zoom and pan guides.
			private void AddMapViewGuides() {
				ImageView zoom = ConstructImageView(R.drawable.gesture_icon_zoom);
		    	ImageView pan = ConstructImageView(R.drawable.gesture_icon_pan);
		    	
		    	mGuidesContainer.addView(zoom);
		    	mGuidesContainer.addView(pan);
			}

			// Uses the icon as the view's background, not its image, and applies the shared guide
			// margins.
			private ImageView ConstructImageView(int drawable) {
				ImageView img = new ImageView(ControlActivity.this);
		    	img.setBackgroundResource(drawable);
		    	setLayoutParameters(img);
		    	return img;
			}
		    
		});
	}

    // Perform any appropriate settings adjustments when a presentation mode change occurred.
    public void SetPresentationModeSettings( PresentationMode mode ) {
        // Sets the gesture flags for each mode. Tutorial and None fall to default and keep
        // whatever flags the previous mode set. For example, WebsiteView enables both multi-touch
        // move and pinch, and ModelView is the only mode that enables the right mouse button.
        switch ( mode )
        {
            case SlideView:
                mSettings.setMultiTouchMoveEnabled( false );
                mSettings.setPinchEnabled( false );
				mSettings.setRightMouseButtonEnabled( false );
				break;
            case MapView:
                mSettings.setMultiTouchMoveEnabled( false );
                mSettings.setPinchEnabled( true );
				mSettings.setRightMouseButtonEnabled( false );
				break;
            case MediaView:
                mSettings.setMultiTouchMoveEnabled( false );
                mSettings.setPinchEnabled( false );
				mSettings.setRightMouseButtonEnabled( false );
				break;
            case ModelView:
                mSettings.setMultiTouchMoveEnabled( false );
                mSettings.setPinchEnabled( true );
				mSettings.setRightMouseButtonEnabled( true );
				break;
            case DocumentView:
                mSettings.setMultiTouchMoveEnabled( true );
                mSettings.setPinchEnabled( false );
				mSettings.setRightMouseButtonEnabled( false );
				break;
            case WebsiteView:
                mSettings.setMultiTouchMoveEnabled( true );
                mSettings.setPinchEnabled( true );
				mSettings.setRightMouseButtonEnabled( false );
				break;
            case ViewAllMode:
                mSettings.setMultiTouchMoveEnabled( false );
                mSettings.setPinchEnabled( false );
				mSettings.setRightMouseButtonEnabled( false );
				break;
            default:
                break;
        }
    }

    /**
     * Gives each guide icon a 30dp top margin and a 20dp right margin; at density 2.0 these become
     * 60px and 40px.
     */
    private void setLayoutParameters(View view) {
		// Get the context's screen pixel density
		DisplayMetrics dm = getResources().getDisplayMetrics();
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams( LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT );
		
		lp.setMargins(convertDpToPx(0, dm), convertDpToPx(30, dm), convertDpToPx(20, dm), convertDpToPx(0, dm));
	    view.setLayoutParams(lp);
	}

	// Obtain a corresponding pixel dimension from a density independent pixel dimension
	private int convertDpToPx(int dp, DisplayMetrics displayMetrics) {
	    // applyDimension multiplies dp by the display density and the result is rounded to the
	    // nearest pixel, e.g. 20dp at density 1.5 gives 30px.
	    return Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, displayMetrics));
	}
}
