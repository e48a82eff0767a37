/*
 * Presentation views that can be active, plus None and Tutorial.
 */
package com.zenlevik.voiceboardremote.enums;

public enum PresentationMode
{
    None,
    Tutorial,
    SlideView,
    MapView,
    MediaView,
    ModelView,
    DocumentView,
    WebsiteView,
    ViewAllMode
}
