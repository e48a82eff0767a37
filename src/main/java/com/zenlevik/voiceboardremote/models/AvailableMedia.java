/*
 * Mutable holder of five flags that say whether a model, map, document, video or web content is
 * available. Each flag has its own getter and setter, and all five start false until set.
 */
package com.zenlevik.voiceboardremote.models;

public class AvailableMedia {
    private boolean mHasModel;
    private boolean mHasMap;
    private boolean mHasDocument;
    private boolean mHasVideo;
    private boolean mHasWeb;

    public boolean GetHasModel() {
        return mHasModel;
    }

    public boolean GetHasMap() {
        return mHasMap;
    }

    public boolean GetHasDocument() {
        return mHasDocument;
    }

    public boolean GetHasVideo() {
        return mHasVideo;
    }

    public boolean GetHasWeb() {
        return mHasWeb;
    }

    public void SetHasModel(boolean value) {
        mHasModel = value;
    }

    public void SetHasMap(boolean value) {
        mHasMap = value;
    }

    public void SetHasDocument(boolean value) {
        mHasDocument = value;
    }

    public void SetHasVideo(boolean value) {
        mHasVideo = value;
    }

    public void SetHasWeb(boolean value) {
        mHasWeb = value;
    }

}
