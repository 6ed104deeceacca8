/*
 * Stand-in for Google Analytics v2's Tracker: it hands each hit to the EasyTracker stand-in,
 * which keeps it in memory; nothing leaves the machine.
 */
package com.google.analytics.tracking.android;

public class Tracker {

	public void sendEvent(String category, String action, String label, Long value) {
		EasyTracker.getInstance().record("event " + category + "/" + action + "/" + label);
	}

	public void sendView() {
		EasyTracker.getInstance().record("view");
	}

	public void setCustomDimension(int index, String value) {
		EasyTracker.getInstance().record("dimension " + index + "=" + value);
	}
}
