package com.velvovia.mediaplayer;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;
import android.widget.SeekBar;

import com.velvovia.R;
import com.velvovia.cloudfront.CloudFrontManager;
import com.velvovia.model.Station;
import com.velvovia.model.util.StationUtils;
import com.velvovia.security.YopeguSecurityController;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

/**
 * Plays a station either from its stored file, decrypted first by YopeguSecurityController, or by
 * streaming a signed URL when no stored file exists.
 */
public class MediaPlayerStandardController extends MediaPlayerController {
    Station currentStationInStreaming;
    String currentStationInStreamingPath;
    String urlStationFile;
    YopeguSecurityController yopeguSecurityController;

    /**
     * @param mediaPlayer    player controlled by this instance
     */
    public MediaPlayerStandardController(MediaPlayer mediaPlayer) {
        super(mediaPlayer);
        // This instance is the listener, so encryption and decryption results arrive in
        // stationEncrypted and stationDecrypted.
        createSecurityController();
    }

    private void createSecurityController() {
        yopeguSecurityController = new YopeguSecurityController();
        yopeguSecurityController.setListener(this);
    }

    @Override
    public void syncronizeSeekBarWithAudio(SeekBar seekBar) {
        super.launchesThreadThatManagesSeekBar();
        super.setSeekBarDuration(seekBar);
        super.listenToSeekBarChanges(seekBar);
    }


    @Override
    public void releaseMediaPlayerFromMemory() {
        // The streaming station's file is encrypted before the player is released.
        encryptLastStationPlayed();
        if (mediaPlayer != null) {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Encrypts the audio file of the station currently in streaming.
     */
    @Override
    public void encryptLastStationPlayed() {
        try {
            // A NullPointerException is ignored, so missing station or application state skips
            // encryption without interrupting release.
            yopeguSecurityController.encryptAudioFileFromStation(yopegu.getCurrentStationInStreaming());
        } catch (NullPointerException e) {
        }
    }

    /**
     * if the audioplayer is playing, pause it. If it is not, resume it.
     */
    @Override
    public void playButtonClicked() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayerControllerCallbacks.mediaPlayerPause();
        } else {
            mediaPlayer.start();
            mediaPlayerControllerCallbacks.mediaPlayerPlay();
        }
    }

    @Override
    public void DGSButtonClicked() {
        if (mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
        }
        mediaPlayerControllerCallbacks.activateVideoPlayer();
    }

    private String getUrlFromStation(Station station) {
        return !station.equals("Your location") ? mediaUrlGenerator.getAudioUrlFromStation(station) : null;
    }

    /**
     * Handle data Source preparation.
     */
    public void playUrl(String audioUrl) {
        // The URL is signed first. The player is then stopped and reset before the new source is
        // set.
        String signedURL = CloudFrontManager.createSignedUrl(audioUrl);
        stopAudio();
        prepareAudioUrlToBePlayed(signedURL);
    }

    private void prepareAudioUrlToBePlayed(String audioUrl) {
        // reset() returns the player to the idle state, which setDataSource requires when the
        // player was already used.
        mediaPlayer.reset();
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            mediaPlayer.setDataSource(audioUrl);
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            mediaPlayerControllerCallbacks.streamingError(e.getMessage());
            return;
        } catch (SecurityException e) {
            e.printStackTrace();
            mediaPlayerControllerCallbacks.streamingError(e.getMessage());
            return;
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mediaPlayerControllerCallbacks.streamingError(e.getMessage());
            return;
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayerControllerCallbacks.streamingError(e.getMessage());
            return;
        }
        // An error from setDataSource is reported through streamingError and ends here, as the
        // player is left idle. prepareAsync runs only when online, and the base class onPrepared
        // listener then starts playback.
        if (yopegu.appIsOnline()) {
            Log.i(LOG_TAG, "App seems to have connection so start loading audio!");
            mediaPlayer.prepareAsync();
        }
    }

    /**
     * if
     * - there is a valid stationAudioFile associated to the selected station pause the mediaPlayer and stream the stored audio
     * - there is no stationAudioFile associated to the selected station pause the mediaPlayer and stream the audio from the cloud
     * - there is no connection, an error message is sent through the callbacks so the user knows has to either select a station already downloaded or activate connection
     * <p/>
     *
     * @param selectedStation
     */
    public void play(Station selectedStation) {
        // The flag stays false when no station is streaming or the comparison throws, and the
        // selection is then handled as a new station. Stations are compared by title.
        boolean streamingStationIsTheSameAsSelectedStation = false;
        try {
            currentStationInStreaming = yopegu.getCurrentStationInStreaming();
            streamingStationIsTheSameAsSelectedStation = currentStationInStreaming.getTitle().equals(selectedStation.getTitle());
        } catch (NullPointerException | IllegalStateException e) {
        }
        if (audioIsPlaying() && streamingStationIsTheSameAsSelectedStation) {
            Log.i(LOG_TAG, "Selected station is already being played.");
        } else {
            if (audioIsPlaying()) {
                mediaPlayer.pause();
            }
            currentStationInStreaming = selectedStation;
            stationExistsInSD = StationUtils.stationIsInDevice(selectedStation);
            if (stationExistsInSD) {
                Log.i(LOG_TAG, "Station will play from disc.");
                //the last station must be encrypt in order to play the current one
                //but only if the mediaPlayer is not being re launched after coming from the background
                try {
                    if (!enteringForTheFirstTime){
                        // The previous station is encrypted before the selected one is decrypted.
                        // The first play after construction skips this step.
                        encryptLastStationPlayed();
                    }
                } catch (NullPointerException e) {
                    // nothing to encrypt
                }
                // Playback continues asynchronously in stationDecrypted.
                yopeguSecurityController.decryptAudioFileFromStation(selectedStation);
            } else {
                // if has connection can start playing
                if (yopegu.appIsOnline()) {
                    Log.i(LOG_TAG, "Station will play on streaming.");
                    urlStationFile = getUrlFromStation(selectedStation);
                    System.out.println("URL DEL COMPADER " + urlStationFile);
                    this.playUrl(this.urlStationFile);

                } else {
                    //user doesn't have connection and asks for a file it doesent have downloadeds
                    String cannotStreamBecauseThereIsNoInternet = yopegu.getResources().getString(R.string.user_should_have_internet_to_download_the_guide);
                    // Offline requests for a station with no stored file only report an error, and
                    // the player is left paused.
                    mediaPlayerControllerCallbacks.streamingError(cannotStreamBecauseThereIsNoInternet);
                }
            }
        }

    }


    @Override
    public void stationEncrypted(boolean isSucessFull) {
        if (!isSucessFull) {
            mediaPlayerControllerCallbacks.preparationHasErrors();
        }
    }

    @Override
    public void stationDecrypted(boolean isSucessFull) {
        // This runs whatever isSucessFull says. Clearing the flag makes later play() calls encrypt
        // the previous station first.
        enteringForTheFirstTime = false;
        Station currentSelectedStation = yopegu.getCurrentSelectedStation();
        try {
            // The file path comes from the station chosen in play(). The application's streaming
            // station is updated only after start() returns.
            currentStationInStreamingPath = StationUtils.getFilePathFromStationAudioFile(currentStationInStreaming);
            FileInputStream fis = new FileInputStream(currentStationInStreamingPath);
            try {
                FileDescriptor fd = fis.getFD();
                // The player is null when the screen was left while the file was being decrypted.
                if (fd != null && mediaPlayer != null) {
                    mediaPlayer.reset();
                    mediaPlayer.setDataSource(fd);
                    // prepare() blocks until the file is ready, so start() can follow at once.
                    mediaPlayer.prepare();
                    mediaPlayer.start();
                    yopegu.setCurrentStationInStreaming(currentSelectedStation);
                    mediaPlayerControllerCallbacks.audioIsPrepared();
                }
            } finally {
                fis.close();
            }
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            mediaPlayerControllerCallbacks.streamingError(e.getMessage());
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
            mediaPlayerControllerCallbacks.streamingError(e.getMessage());
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mediaPlayerControllerCallbacks.streamingError(e.getMessage());
        } catch (IOException e) {
            e.printStackTrace();
            mediaPlayerControllerCallbacks.streamingError(e.getMessage());
        }
    }

}
