/*
 * Stand-in for the YouTube Android Player API's YouTubePlayerView. The real view renders video
 * through a YouTube service this machine lacks; this one starts a player stand-in that keeps the
 * cued video id and the control flags, and shows the cued id as text.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.TextView;

public class YouTubePlayerView extends TextView implements YouTubePlayer.Provider {

	private final Player player = new Player();

	public YouTubePlayerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void initialize(String developerKey, YouTubePlayer.OnInitializedListener listener) {
		listener.onInitializationSuccess(this, player, false);
	}

	public Player getPlayer() {
		return player;
	}

	public class Player implements YouTubePlayer {
		private String cuedVideoId;
		private int fullscreenControlFlags;

		@Override
		public void cueVideo(String videoId) {
			cuedVideoId = videoId;
			setText("video: " + videoId);
		}

		@Override
		public void addFullscreenControlFlag(int controlFlag) {
			fullscreenControlFlags |= controlFlag;
		}

		public String getCuedVideoId() {
			return cuedVideoId;
		}

		public int getFullscreenControlFlags() {
			return fullscreenControlFlags;
		}
	}
}
