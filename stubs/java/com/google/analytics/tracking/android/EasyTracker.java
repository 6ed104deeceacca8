/*
 * Stand-in for Google Analytics v2's EasyTracker, an analytics service that can't be reached here.
 * It keeps in memory, and logs, what the app hands it; nothing leaves the machine.
 */
package com.google.analytics.tracking.android;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class EasyTracker {

	private static final EasyTracker INSTANCE = new EasyTracker();
	private static final Tracker TRACKER = new Tracker();
	private final List<String> hits = Collections.synchronizedList(new ArrayList<String>());
	private Context context;

	public static EasyTracker getInstance() {
		return INSTANCE;
	}

	public static Tracker getTracker() {
		return TRACKER;
	}

	void record(String hit) {
		Log.i("EasyTracker", hit);
		hits.add(hit);
	}

	/** What was handed to the stand-in, oldest first: "start X", "stop X", "event a/b/c", "view", "dimension 1=v". */
	public List<String> getHits() {
		synchronized (hits) {
			return new ArrayList<String>(hits);
		}
	}

	public void clearHits() {
		hits.clear();
	}

	public void setContext(Context context) {
		this.context = context;
	}

	public void activityStart(Activity activity) {
		record("start " + activity.getClass().getSimpleName());
	}

	public void activityStop(Activity activity) {
		record("stop " + activity.getClass().getSimpleName());
	}
}
