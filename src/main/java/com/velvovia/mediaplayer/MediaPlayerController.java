/*
 * Wraps one Android MediaPlayer and turns its events into calls on a
 * MediaPlayerControllerCallbacks observer. The constructor wires three listeners at once: a
 * ringing call pauses playback and the call's end resumes it, a prepared player starts itself and
 * reports audioIsPrepared, and a finished track reports audioHasFinished. Because the prepared and
 * completion listeners call the observer directly, activateCallbacks has to run before any audio
 * is prepared. The mediaPlayer field is shared with a background seek bar thread and is set to
 * null on release, which is why several paths test it for null; subclasses supply the play,
 * encrypt and DGS button behaviour.
 */
package com.velvovia.mediaplayer;

import android.content.Context;
import android.media.MediaPlayer;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.SeekBar;

import com.velvovia.application.VelvoVia;
import com.velvovia.model.Station;
import com.velvovia.security.SecurityController;
import com.velvovia.util.Toaster;

import java.io.File;

public abstract class MediaPlayerController implements IMediaPlayerController , SecurityController.SecurityControllerCallbacks {
    protected final String LOG_TAG = MediaPlayerController.class.getSimpleName();
    /**
     * Set to null by releaseMediaPlayerFromMemory; the methods here that do not check for null
     * must not be called after that.
     */
    protected MediaPlayer mediaPlayer;
    protected MediaPlayerControllerCallbacks mediaPlayerControllerCallbacks;
    protected String audioFilePath;
    protected String key;
    protected File audioFile;
    MediaUrlGenerator mediaUrlGenerator;
    Station lastStationPlayed;
    VelvoVia yopegu;
    boolean stationExistsInSD;
    Toaster toaster;
    /**
     * True until a subclass clears it; MediaPlayerStandardController clears it once a decrypted
     * file is loaded, and skips encrypting the previous station while it is still true.
     */
    boolean enteringForTheFirstTime;

    public MediaPlayerController(MediaPlayer mediaPlayer) {
        this.mediaPlayer = mediaPlayer;
        mediaUrlGenerator = new MediaUrlGenerator();
        yopegu = (VelvoVia) VelvoVia.getYopeguContext();
        // The observer is still null at this point, which is fine because these listeners only use
        // it later, when player or phone events arrive.
        prepareMediaPlayerForUpcomingCalls();
        prepareMediaPlayerToPlayWhenTheAudioIsReady();
        prepareMediaPlayerToListenWhenAudioIsFinished();
        enteringForTheFirstTime = true;
    }

    /**
     * assign the observers so the mediaPlayer Controller can send messages when specific actions happen
     *
     * @param observerMediaPlayer
     */
    public void activateCallbacks(MediaPlayerControllerCallbacks observerMediaPlayer) {
        this.mediaPlayerControllerCallbacks = observerMediaPlayer;
    }

    public void playAudio() {
        mediaPlayer.start();
    }

    public boolean audioIsPlaying() {
        return mediaPlayer.isPlaying();
    }

    public void pauseAudio() {
        // Pausing only while playing avoids calling pause in a state where MediaPlayer rejects it,
        // such as idle or stopped.
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
    }

    public void stopAudio() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
        }
    }

    public void resetMediaPlayer() {
        // Returns the player to the idle state, so a new data source must be set and prepared
        // before playAudio can work again.
        mediaPlayer.reset();
    }

    /**
     * Implementation of a listener for the phone receiving a call
     */
    private void prepareMediaPlayerForUpcomingCalls() {
        PhoneStateListener phoneStateListener = new PhoneStateListener() {
            // Remembers whether this listener did the pausing, so the end of a call resumes only
            // playback it interrupted and not audio the user had paused.
            boolean pausedByTheCall;

            @Override
            public void onCallStateChanged(int state, String incomingNumber) {
                // An incoming ringing call pauses playback, and the end of that call resumes it.
                if (state == TelephonyManager.CALL_STATE_RINGING) {
                    if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                        pausedByTheCall = true;
                    }
                } else if (state == TelephonyManager.CALL_STATE_IDLE) {
                    if (mediaPlayer != null && pausedByTheCall) {
                        pausedByTheCall = false;
                        mediaPlayer.start();
                    }
                }

                super.onCallStateChanged(state, incomingNumber);
            }
        };

        // If the telephony service is unavailable, no call handling is installed and playback
        // simply continues through calls.
        try {

            TelephonyManager telephonyManager = ((TelephonyManager) yopegu.getSystemService(Context.TELEPHONY_SERVICE));
            if (telephonyManager != null)
                telephonyManager
                        .listen(
                                phoneStateListener,
                                PhoneStateListener.LISTEN_CALL_STATE
                        );
        } catch (NullPointerException e) {
        }

    }

    private void prepareMediaPlayerToPlayWhenTheAudioIsReady() {
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mediaPlayer) {
                // The player passed in is the one the listener was set on, so playback begins as
                // soon as asynchronous preparation finishes, before the observer is told.
                mediaPlayer.start();
                mediaPlayerControllerCallbacks.audioIsPrepared();
            }
        });
    }

    private void prepareMediaPlayerToListenWhenAudioIsFinished() {
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mp) {
                mediaPlayerControllerCallbacks.audioHasFinished();
            }
        });
    }

    /**
     * entry point to kill the mediaPlayer from it's activity
     */
    public void releaseMediaPlayerFromMemory() {
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            // Release frees the native player; nulling the field afterwards is what makes the seek
            // bar loop and the call listener stop using it.
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    public Station getLastStationPlayed() {
        return lastStationPlayed;
    }

    public void setLastStationPlayed(Station lastStationPlayed) {
        this.lastStationPlayed = lastStationPlayed;
    }

    public abstract void syncronizeSeekBarWithAudio(SeekBar seekBar);

    /**
     * Reports the position through seekBarMove every 100 ms on a new thread, but only if audio is
     * playing when the thread starts. The loop runs only if the position was below the duration at
     * that moment, and then continues until the field becomes null, re-reading it after each
     * sleep; an IllegalStateException from the player, as after a reset, ends the thread quietly.
     */
    public void launchesThreadThatManagesSeekBar() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    if (mediaPlayer.isPlaying()) {
                        boolean mediaPlayerHasNotFinished = mediaPlayer.getCurrentPosition() < mediaPlayer.getDuration();
                        // The field is read once a pass, so a release on the main thread can't
                        // null it between the check and the use.
                        MediaPlayer player = mediaPlayer;
                        while (player != null && mediaPlayerHasNotFinished) {
                            mediaPlayerControllerCallbacks.seekBarMove(player.getCurrentPosition());
                            try {
                                Thread.sleep(100);
                            } catch (InterruptedException e) {
                                e.printStackTrace();
                            }
                            player = mediaPlayer;
                        }
                    }
                } catch (IllegalStateException e) {
                    //mediaPlayer has returned to a state prior to prepared state from prepared
                }
            }
        }).start();
    }

    /**
     * get the duration in milliseconds of the guide and set the max value of the SeekBar
     *
     * @param seekBar
     */
    public void setSeekBarDuration(SeekBar seekBar) {
        // Milliseconds match the unit of getCurrentPosition and seekTo, so bar progress maps
        // straight onto playback positions; MediaPlayer reports -1 when no duration is available.
        int durationInMilliseconds = mediaPlayer.getDuration();
        seekBar.setMax(durationInMilliseconds);
    }

    public void listenToSeekBarChanges(SeekBar seekBar) {
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only touches by the user seek the player; progress set from code arrives with
                // fromUser false and is ignored, so moving the bar to follow playback never seeks.
                if (fromUser) {
                    mediaPlayer.seekTo(progress);
                    mediaPlayerControllerCallbacks.seekBarMove(progress);
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }
        });
    }

    public int getDuration() {
        return mediaPlayer.getDuration();
    }

    /**
     * Observer the controller reports to; one instance is held at a time, set through
     * activateCallbacks.
     */
    public interface MediaPlayerControllerCallbacks {
        void activateVideoPlayer();

        void seekBarMove(int progress);

        void audioIsPrepared();

        void audioHasFinished();

        void mediaPlayerPause();

        void mediaPlayerPlay();

        void streamingError(String errorMessage);

        void preparationHasErrors();
    }

    @Override
    public abstract void encryptLastStationPlayed();

    @Override
    public abstract void playButtonClicked();

    /**
     * MediaPlayerStandardController implements this by pausing any playing audio and asking the
     * observer to activate the video player.
     */
    public abstract void DGSButtonClicked();

}
