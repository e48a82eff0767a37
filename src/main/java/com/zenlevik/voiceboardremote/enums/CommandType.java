/*
 * Named actions that can be requested from the server, from slide navigation to opening, closing
 * and playing content.
 */
package com.zenlevik.voiceboardremote.enums;

public enum CommandType
{
    None,
    ActivateMicrophone,
    NextSlide,
    PreviousSlide,
    ViewAllSlides,
    OpenDocument,
    OpenVideo,
    OpenMap,
    OpenWebpage,
    OpenModel,
    CloseDocument,
    CloseVideo,
    CloseMap,
    CloseWebpage,
    CloseModel,
    PlayVideo,
    PauseVideo
}
