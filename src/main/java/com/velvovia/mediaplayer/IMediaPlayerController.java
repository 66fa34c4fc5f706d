package com.velvovia.mediaplayer;

/**interface to forward Button clicks from mediacontroller layout to audioplayercontroller
 */
public interface IMediaPlayerController {
    /**
     * Forward Play/Pause of the button click event to the audio controller
     * */
    void playButtonClicked();

    /**
     * MediaPlayerStandardController calls this before releasing the player and before decrypting
     * another station's file.
     */
    void encryptLastStationPlayed();

}
