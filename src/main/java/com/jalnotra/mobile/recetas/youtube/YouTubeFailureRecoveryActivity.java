/*
 * Subclasses supply the player view through getYouTubePlayerProvider and handle a successful start
 * themselves; this class covers only the failure side. The request code ties the recovery dialog's
 * result back to a fresh initialize call.
 */
package com.jalnotra.mobile.recetas.youtube;

import android.content.Intent;
import android.widget.Toast;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.jalnotra.mobile.recetas.R;

/**
 * A player screen that, when the player can't start, shows the player's recovery dialog for
 * errors the user can mend and otherwise says so, and tries again once the dialog returns.
 */
public abstract class YouTubeFailureRecoveryActivity extends YouTubeBaseActivity implements
		YouTubePlayer.OnInitializedListener {

	private static final int RECOVERY_DIALOG_REQUEST = 1;

	@Override
	public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult errorReason) {
		if (errorReason.isUserRecoverableError()) {
			errorReason.getErrorDialog(this, RECOVERY_DIALOG_REQUEST).show();
		} else {
			Toast.makeText(this, getString(R.string.error_player), Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Any result from the recovery dialog, whatever its resultCode, triggers one more
		// initialize with this same listener, so a second failure comes back through
		// onInitializationFailure.
		if (requestCode == RECOVERY_DIALOG_REQUEST) {
			getYouTubePlayerProvider().initialize(DeveloperKey.DEVELOPER_KEY, this);
		}
	}

	protected abstract YouTubePlayer.Provider getYouTubePlayerProvider();
}
