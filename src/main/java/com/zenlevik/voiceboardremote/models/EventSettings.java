/*
 * Process-wide singleton holding on/off switches for each kind of touch input: mouse move, swipe,
 * pinch, scroll, click, multi-touch move and right mouse button. Every switch starts enabled
 * except the right mouse button. The values live only in memory in the one shared instance, so a
 * change made through any reference is seen by every caller of getSettings.
 */
package com.zenlevik.voiceboardremote.models;

public class EventSettings {
    /**
     * Created on the first getSettings call and never cleared afterwards.
     */
    private static EventSettings _settings;

    private boolean mMouseMoveEnabled = true;
    private boolean mSwipeEnabled = true;
    private boolean mPinchEnabled = true;
    private boolean mScrollEnabled = true;
    private boolean mClickEnabled = true;
    private boolean mMultiTouchMoveEnabled = true;
    private boolean mRightMouseButtonEnabled = false;

    public static EventSettings getSettings(){
        if(_settings == null){
            _settings = new EventSettings();
        }
        return _settings;
    }

    /**
     * Being protected rather than private, the constructor lets code in this package or in a
     * subclass create separate instances outside the singleton.
     */
    protected EventSettings(){}

    public boolean getMouseMoveEnabled(){
        return mMouseMoveEnabled;
    }
    public boolean getSwipeEnabled(){
        return mSwipeEnabled;
    }
    public boolean getScrollEnabled(){
        return mScrollEnabled;
    }
    public boolean getClickEnabled(){
        return  mClickEnabled;
    }
    public boolean getPinchEnabled(){
        return mPinchEnabled;
    }
    public boolean getMultiTouchMoveEnabled(){
        return mMultiTouchMoveEnabled;
    }
    public boolean getRightMouseButtonEnabled(){return mRightMouseButtonEnabled;}
    public void setMouseMoveEnabled(boolean value){
        mMouseMoveEnabled = value;
    }
    public void setSwipeEnabled(boolean value){
        mSwipeEnabled = value;
    }
    public void setScrollEnabled(boolean value){
        mScrollEnabled = value;
    }
    public void setClickEnabled(boolean value){
        mClickEnabled = value;
    }
    public void setPinchEnabled(boolean value){ mPinchEnabled = value;}
    public void setMultiTouchMoveEnabled(boolean value){mMultiTouchMoveEnabled = value;}
    public void setRightMouseButtonEnabled(boolean value){ mRightMouseButtonEnabled = value;}
}
