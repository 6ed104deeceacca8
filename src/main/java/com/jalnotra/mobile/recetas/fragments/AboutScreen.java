/*
 * Shows a full-screen popup inflated from the popup2 layout, anchored to this activity's title
 * view. onCreate sets the layout that holds that title view, so abrePopup needs to run after
 * onCreate. The context argument only supplies the inflater.
 */
package com.jalnotra.mobile.recetas.fragments;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

import com.jalnotra.mobile.recetas.R;
import com.jalnotra.mobile.recetas.utils.L;

public class AboutScreen extends Activity {
	/**
	 * Its screen holds the title view that abrePopup anchors the popup on.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.actionbar_title);
	}

	public void abrePopup (Context context){
		
		LayoutInflater layoutInflater = (LayoutInflater)context.getSystemService(LAYOUT_INFLATER_SERVICE);
		L.i("Bang");
		// Inflated with no parent, so the popup's own size comes from the MATCH_PARENT values
		// given below.
		View popupView = layoutInflater.inflate(R.layout.popup2, null);
		PopupWindow popupWindow = new PopupWindow(popupView, WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.MATCH_PARENT);
		// With NO_GRAVITY and zero offsets, the popup sits at the top-left corner of the window
		// that holds the title view.
		popupWindow.showAtLocation((View) findViewById(R.id.title), Gravity.NO_GRAVITY, 0, 0);
		
	}

}
