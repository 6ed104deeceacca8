/*
 * Stand-in for the YouTube Android Player API's YouTubeBaseActivity. The real player renders
 * through a YouTube service this machine lacks; this plain activity only hosts the stand-in view.
 */
package com.google.android.youtube.player;

import android.app.Activity;

public class YouTubeBaseActivity extends Activity {
}
