// Stand-in for Vitamio's io.vov.vitamio.widget.VideoView (not served by the registries here): a
// plain View usable in layouts. Nothing is streamed: once it has a path and an OnPreparedListener
// it reports the video prepared, once, on the main looper; it keeps the path and the controller.
package io.vov.vitamio.widget;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;

import io.vov.vitamio.MediaPlayer;

public class VideoView extends View {
	private String videoPath;
	private MediaController mediaController;
	private MediaPlayer.OnPreparedListener onPreparedListener;
	private MediaPlayer mediaPlayer;

	public VideoView(Context context) {
		super(context);
	}

	public VideoView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public VideoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	public void setVideoPath(String path) {
		videoPath = path;
		prepareWhenReady();
	}

	public String getVideoPath() {
		return videoPath;
	}

	public void setMediaController(MediaController controller) {
		mediaController = controller;
	}

	public MediaController getMediaController() {
		return mediaController;
	}

	public void setOnPreparedListener(MediaPlayer.OnPreparedListener listener) {
		onPreparedListener = listener;
		prepareWhenReady();
	}

	/** The player handed to the listener; null until there are a path and a listener. */
	public MediaPlayer getMediaPlayer() {
		return mediaPlayer;
	}

	private void prepareWhenReady() {
		if (videoPath == null || onPreparedListener == null || mediaPlayer != null) {
			return;
		}
		mediaPlayer = new MediaPlayer(videoPath);
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				onPreparedListener.onPrepared(mediaPlayer);
			}
		});
	}
}
