/*
 * Plays the first video of a recipe in a YouTube player view. onCreate takes the Recipe from the
 * launching intent's extras and falls back to the saved state. It stores the first video's
 * youtube_key and initializes the player with this activity as listener. onInitializationSuccess
 * then cues that key unless the player restored its own state. Analytics start and stop follow the
 * preference read in onCreate.
 */
package com.jalnotra.mobile.recetas.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.google.analytics.tracking.android.EasyTracker;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.jalnotra.mobile.recetas.Codes;
import com.jalnotra.mobile.recetas.R;
import com.jalnotra.mobile.recetas.model.Recipe;
import com.jalnotra.mobile.recetas.utils.L;
import com.jalnotra.mobile.recetas.youtube.DeveloperKey;
import com.jalnotra.mobile.recetas.youtube.YouTubeFailureRecoveryActivity;

public class VideoRecipes extends YouTubeFailureRecoveryActivity{

	private Bundle extras;
	private Recipe re;
	String youtube_key;
	private boolean statusTracingAnalytics = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.video_recipe);

		SharedPreferences sp = getSharedPreferences(Codes.SHARED_PREFS_ANALYTICS, MODE_PRIVATE);
		// A missing key defaults to true, so tracking is on unless the user turned it off.
		statusTracingAnalytics = sp.getBoolean(Codes.SWITCH_STATUS, true);

		try{
			final Intent call = getIntent();
			extras = call.getExtras();
			// An intent without the recipe key is handled like missing extras, which sends control
			// to the saved-state fallback below.
			if (!extras.containsKey(Codes.RECIPE)){
				throw new Exception();
			}
		}catch(Exception e){
			try{
				// The fallback bundle is the one saved under this class's full name; a null
				// savedInstanceState throws here and finishes the activity.
				extras = savedInstanceState.getBundle(this.getClass().getName());
			}catch(Exception e1){
				L.e("RecipeDetailActivity called without specifying RecipeCategory in the intent. ");
				e.printStackTrace();
				e1.printStackTrace();
				finish();
			}
		}
		try{
			// If extras is still null, the exception is caught and the recipe is looked up
			// directly in savedInstanceState instead.
			re = (Recipe)extras.getSerializable(Codes.RECIPE);
		}catch (Exception e){
			try {
				re = (Recipe) savedInstanceState.getSerializable(Codes.RECIPE);
				if (re == null) {
					throw new Exception();
				}
			}catch(Exception e1){
				L.e("RecipeDetailContainerFragment created without Recipe argument. ");
				e.printStackTrace();
				try{
				finish();
				}catch(Exception e2){
					//do nothing
				}
			}
		}
		
		/**create the video content*/
		try{
			
			// Only the first video is used; a null recipe or an empty videos array throws into the
			// empty catch, and the player is then never initialized.
			youtube_key = re.videos[0].youtube_key;
			if(youtube_key != null){
				((YouTubePlayerView) this.findViewById(R.id.youtube_view)).initialize(DeveloperKey.DEVELOPER_KEY, this);
			}
		}catch(Exception e){
		}
		}
	
	@Override
	public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer player, boolean wasRestored) {
		player.addFullscreenControlFlag(4); 

		// A restored player keeps its own video and position, so the key is cued only on a fresh
		// start.
		if (!wasRestored) {
			player.cueVideo(youtube_key);
		}
	}

	@Override
	protected YouTubePlayer.Provider getYouTubePlayerProvider() {
		// Returns the same view that onCreate initialized with the developer key.
		return (YouTubePlayerView) findViewById(R.id.youtube_view);
	}
	
	@Override
	public void onStart() {
		super.onStart();
		if (statusTracingAnalytics) {
			EasyTracker.getInstance().activityStart(this);

		}

	}

	@Override
	public void onStop() {
		super.onStop();
		if (statusTracingAnalytics) {
			EasyTracker.getInstance().activityStop(this);
		}
	}

}
