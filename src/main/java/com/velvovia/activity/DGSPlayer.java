/*
 * Plays the video stream of the station currently selected in the application. onCreate checks for
 * the Vitamio libraries and, if they are found, shows a blocking loading dialog. Once the views
 * are injected, the station's stream URL is generated and handed to the VideoView with a media
 * controller attached. The dialog is dismissed when the player reports it is prepared, or when the
 * activity is destroyed. Each start sends an app-view hit to the analytics tracker.
 */
package com.velvovia.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.os.Bundle;

import com.google.analytics.tracking.android.MapBuilder;
import com.googlecode.androidannotations.annotations.AfterViews;
import com.googlecode.androidannotations.annotations.EActivity;
import com.googlecode.androidannotations.annotations.ViewById;
import com.velvovia.R;
import com.velvovia.application.VelvoVia;
import com.velvovia.mediaplayer.MediaUrlGenerator;
import com.velvovia.model.Station;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

@EActivity(R.layout.activity_video_player)
public class DGSPlayer extends Activity {

	@ViewById
	VideoView videoView;

	MediaUrlGenerator videoURLGenerator;

	VelvoVia yopegu;

	ProgressDialog loadingVideoProgressDialog;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// When this check fails, no dialog is created and loadingVideoProgressDialog stays null,
		// which is why the later dismiss calls test for null.
		if (!LibsChecker.checkVitamioLibs(this)) {
			// Vitamio libraries could not be found
		} else {
			loadingVideoProgressDialog = ProgressDialog.show(this, "", "Loading video, please wait...", true);
		}
	}

	@AfterViews
	public void runAfterViewAreLoaded() {

		// The station comes from state held by the application instance, so it depends on a
		// station having been selected earlier.
		videoURLGenerator = new MediaUrlGenerator();
		yopegu = (VelvoVia) VelvoVia.getYopeguContext();
		Station currentSelectedStation = yopegu.getCurrentSelectedStation();
		String videoURL = videoURLGenerator
				.getDGSUrlVideoFromStation(currentSelectedStation);
		playVideo(videoURL);
	}
	@Override
	public void onStart() {
		super.onStart();
		VelvoVia.getGoogleAnalyticsTracker().send(MapBuilder.createAppView().build());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (loadingVideoProgressDialog != null) {
			loadingVideoProgressDialog.dismiss();
		}
	}

	private void playVideo(String videoURL) {

		videoView.setVideoPath(videoURL);
		videoView.setMediaController(new MediaController(this));
		videoView.requestFocus();
		videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			@Override
			public void onPrepared(MediaPlayer mediaPlayer) {
				// This dialog exists only when the Vitamio check in onCreate passed. It stays up
				// until the stream is prepared or the activity is destroyed.
				if (loadingVideoProgressDialog != null) {
					loadingVideoProgressDialog.dismiss();
				}
				// Playback is set to normal speed only once the stream is prepared.
				mediaPlayer.setPlaybackSpeed(1.0f);
			}
		});

	}
}
