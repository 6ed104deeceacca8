/*
 * Builds list rows that show each country's name and flag. Each getView call inflates a new row,
 * shows a placeholder flag, then either uses the bitmap stored on the CountryElement or asks
 * ImageManager to fetch the flag from its URL. The fetch callback stores the bitmap on the element
 * and on disk, so later calls for that position skip the fetch.
 */
package com.jalnotra.mobile.recetas.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.jalnotra.mobile.recetas.R;
import com.jalnotra.mobile.recetas.URLs;
import com.jalnotra.mobile.recetas.model.CountryElement;
import com.jalnotra.mobile.recetas.model.managers.ImageManager;
import com.jalnotra.mobile.recetas.utils.L;

import java.io.IOException;
import java.util.ArrayList;

public class CountriesAdapter extends BaseAdapter {
	ArrayList<CountryElement> objects;
	Context context;
	
	private ImageManager imgManager;
	/**
	 * Flag width then height in pixels, passed to every image fetch as the wanted thumbnail size.
	 */
	private Integer[] thumbDimensions;
    /**
     * Load time in milliseconds above which a fetched flag fades in.
     */
    private final int FADE_MIN_THRESHOLD = 500;
	
	public CountriesAdapter(Context context, ArrayList<CountryElement> objects) {
		this.context = context;
		this.objects = objects;
		this.imgManager = ImageManager.getInstance(context);
		Resources r = context.getResources();
		this.thumbDimensions = new Integer[]{
			r.getDimensionPixelSize(R.dimen.country_flag_width),
			r.getDimensionPixelSize(R.dimen.country_flag_height)};
	}
	
	@Override
	public int getCount() {
		return objects.size();
	}

	@Override
	public Object getItem(int position) {
		return objects.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Every row reports id 0, so ids cannot tell rows apart.
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast means the context given to the constructor must be an Activity, or this throws
		// ClassCastException.
		LayoutInflater inflater = ((Activity) context).getLayoutInflater();
		// convertView is ignored, so each call builds and returns a new row.
		View row = inflater.inflate(R.layout.countries_row, parent, false);
		ImageView iv = (ImageView) row.findViewById(R.id.country_flag);
		TextView tv = (TextView) row.findViewById(R.id.country_name);

		// The tag holds the position the image view was last bound to; only on a mismatch is the
		// row filled in.
		Object viewTag = iv.getTag();
		if (viewTag == null || (Integer)viewTag != position) {
			iv.setImageResource(R.drawable.international);
			final CountryElement elem = objects.get(position);
			iv.setTag(position);
			tv.setText(elem.getName());
			
			Boolean loaded = elem.getLoaded();
			// Loaded elements and position 0 take the element's own bitmap without any fetch.
			if (loaded || position <= 0) {
				iv.setImageBitmap(elem.getImage());
			}
			else {
				final long startTime = System.currentTimeMillis();
				final String url = URLs.fetchFlagURL(elem.getFotoRelativa(), context);
				imgManager.launchGetImageTask(url, iv, true, true, new ImageManager.OnImageTaskFinishedListener() {
					@Override
					public void onFinished(int code, ImageView iv, Bitmap result) {
						// Only CODE_LOADED counts as success. Any other code is logged and the
						// placeholder flag stays.
						if(code != ImageManager.CODE_LOADED) {
							L.i("GetImageTask returned code " + code);
						}
						else {
                            // Marking the element loaded makes later getView calls for this
                            // position use the stored bitmap.
                            elem.setLoaded(true);
                            try {
                            	// A failed disk save is only printed; the bitmap is still stored
                            	// and shown.
                            	imgManager.saveImageOnDisk(url, result);
                            } catch (IOException e) {
                            	e.printStackTrace();
                            }
                            
                            elem.setImage(result);
							iv.setImageBitmap(result);
							
				            Context context = CountriesAdapter.this.context;
				            if (context != null) {
				                // For example, a 700 ms load fades in, while a 300 ms load appears
				                // at once.
				                if (System.currentTimeMillis() - startTime > FADE_MIN_THRESHOLD) { //only fade in images that took a while to load
				                    Animation myFadeInAnimation = AnimationUtils.loadAnimation(context, R.anim.fadein);
				                    iv.startAnimation(myFadeInAnimation);
				                }
				            }
						}
					}
				}, thumbDimensions);
			}
		}

		return row;
	}

}
