/*
 * Stand-in for the YouTube Android Player API's YouTubePlayer (the player itself needs a YouTube
 * service this machine lacks): only the members this app calls.
 */
package com.google.android.youtube.player;

public interface YouTubePlayer {

	void cueVideo(String videoId);

	void addFullscreenControlFlag(int controlFlag);

	interface Provider {
		void initialize(String developerKey, OnInitializedListener listener);
	}

	interface OnInitializedListener {
		void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

		void onInitializationFailure(Provider provider, YouTubeInitializationResult errorReason);
	}
}
