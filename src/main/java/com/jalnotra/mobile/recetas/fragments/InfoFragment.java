/*
 * Shows the popup2 layout as a content fragment with an options menu inflated from fragment_info.
 * Choosing the analytics item opens a dialog whose checkbox writes the analytics switch to shared
 * preferences at once. The switch and tracker are loaded when that dialog opens. The menu handler
 * then sends an event if tracking was on.
 */
package com.jalnotra.mobile.recetas.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.jalnotra.mobile.recetas.Codes;
import com.jalnotra.mobile.recetas.R;
import com.jalnotra.mobile.recetas.activities.ActivityWithSideMenu;

public class InfoFragment extends SherlockFragment {

	private ActivityWithSideMenu activity;

	private Tracker myTracker;
	/**
	 * Stays false until switchAnalitycs first reads the preference. After that it holds the value
	 * read when the dialog opened, not later checkbox changes.
	 */
	boolean switchTracingAnalytics = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(
				R.layout.popup2, container, false);
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// The host must be an ActivityWithSideMenu, or this cast throws.
		activity = (ActivityWithSideMenu) getActivity();
		this.setHasOptionsMenu(true);
	}

	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.fragment_info, menu);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Handle item selection
		int i = item.getItemId();
		if (i == R.id.AB_analytics) {
			 switchAnalitycs();

			// The dialog does not block, so this runs right after it opens and uses the switch
			// value read there; myTracker is set whenever that value is true.
			if (switchTracingAnalytics) {
				myTracker.sendEvent(getResources().getString(R.string.title_activity_info),
						getResources().getString(R.string.button_analytics),
						getResources().getString(R.string.add_to_shopping_list_analytics), null);
			}
	
		}
		return super.onOptionsItemSelected(item);
	}

	private void switchAnalitycs() {

		this.activity = (ActivityWithSideMenu) getActivity();

		 
		View checkBoxView = View.inflate(this.activity, R.layout.analytics_checkbox, null);
		final SharedPreferences sp = getActivity().getSharedPreferences(Codes.SHARED_PREFS_ANALYTICS, Context.MODE_PRIVATE);
		// A missing key defaults to true, matching the default the other screens use.
		switchTracingAnalytics = sp.getBoolean(Codes.SWITCH_STATUS, true);
		
		if (switchTracingAnalytics) {
			EasyTracker.getInstance().setContext(getActivity());
			myTracker = EasyTracker.getTracker();

		}
		
		final CheckBox checkBox = (CheckBox) checkBoxView.findViewById(R.id.SW_info_to_change_tracingAnalytics);
		// The checkbox starts at the stored value, so opening the dialog shows the current
		// setting.
		checkBox.setChecked(switchTracingAnalytics);
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				SharedPreferences.Editor ed = sp.edit();
				ed.putBoolean(Codes.SWITCH_STATUS, checkBox.isChecked());
				// Saved in the background with apply. Screens that read the switch in onCreate see
				// the change only when they are created again.
				ed.apply();

				// Sent only while tracking stays on: turning it off sends nothing, and neither
				// does turning it on, since myTracker is null when the dialog opened with it off.
				if (switchTracingAnalytics && isChecked) {
					myTracker.sendEvent(getResources().getString(R.string.info_analytics),
							getResources().getString(R.string.button_analytics),
							getResources().getString(R.string.change_status_analytics), null);
				}
			}
		});

		checkBox.setText("Activar");

        AlertDialog.Builder builder = new AlertDialog.Builder(this.activity);
        builder.setTitle("Informe de uso");
        // Not cancelable, so back or an outside tap does not close the dialog; only Ok dismisses
        // it, and the checkbox has already saved any change.
        builder.setMessage("Ayuda a mejorar esta aplicación activando el envío de estadísticas anónimas.")
        .setView(checkBoxView)
        .setCancelable(false)
        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
        	public void onClick(DialogInterface dialog, int id) {
        		dialog.dismiss();
        	}
        })
        .show();
	}
}
