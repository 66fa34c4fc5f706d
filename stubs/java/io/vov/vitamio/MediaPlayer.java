// Stand-in for Vitamio's io.vov.vitamio.MediaPlayer (not served by the registries here): nothing
// is decoded; it keeps the path it plays and the playback speed it was given.
package io.vov.vitamio;

public class MediaPlayer {
	private final String path;
	private float playbackSpeed = 1.0f;

	public interface OnPreparedListener {
		void onPrepared(MediaPlayer mediaPlayer);
	}

	public MediaPlayer(String path) {
		this.path = path;
	}

	public String getPath() {
		return path;
	}

	public void setPlaybackSpeed(float speed) {
		playbackSpeed = speed;
	}

	public float getPlaybackSpeed() {
		return playbackSpeed;
	}
}
