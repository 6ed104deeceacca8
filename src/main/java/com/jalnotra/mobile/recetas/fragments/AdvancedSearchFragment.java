/*
 * Builds the advanced recipe search form and runs the search. onCreateView reads the analytics
 * switch and fills a countries spinner from the paises.json asset, after a leading "all countries"
 * entry. It fills the type spinner and the difficulty, time and cost seek bars from the
 * SearchParams lists. Each widget's listener stores the selected index in a field. The search
 * button turns those indices into IDs, leaves any filter whose ID is 0 empty, and hands them with
 * the typed text to RecipeSearchManager.
 */
package com.jalnotra.mobile.recetas.fragments;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.actionbarsherlock.widget.SearchView;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.jalnotra.mobile.recetas.Codes;
import com.jalnotra.mobile.recetas.R;
import com.jalnotra.mobile.recetas.activities.ActivityWithSideMenu;
import com.jalnotra.mobile.recetas.model.CountryElement;
import com.jalnotra.mobile.recetas.model.SearchParams;
import com.jalnotra.mobile.recetas.model.managers.RecipeSearchManager;
import com.jalnotra.mobile.recetas.views.CountriesAdapter;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AdvancedSearchFragment extends SherlockFragment {

	/**
	 * Indices into the list behind the matching widget, set by that widget's listener; they start
	 * at 0, the first entry of each list.
	 */
	private int positionCountries, positionType, positionDifficult, positionTime, positionCost;
	private Tracker myTracker;
	private boolean switchTracingAnalytics = false;
	/**
	 * Holds the latest query text, updated on every keystroke rather than on submit.
	 */
	private String searchText = "";
	private Spinner spinnerCountries;
	
	/**
	 * Parallel lists with one entry per country, where index i in each describes the same country
	 * and index 0 is the "all countries" entry.
	 */
	private ArrayList<Integer> id_countries = new ArrayList<Integer>();
	private ArrayList<String> name_countries = new ArrayList<String>();
	private ArrayList<String> foto_relativa_countries = new ArrayList<String>();
	private ArrayList<Bitmap> flag_countries = new ArrayList<Bitmap>();
	private ArrayList<Boolean> loaded = new ArrayList<Boolean>();
	
	CountriesAdapter adapter;
	/**
	 * Elements shown by the countries spinner, built from the parallel lists in the same order, so
	 * a spinner position is also an index into id_countries.
	 */
	ArrayList<CountryElement> objects = new ArrayList<CountryElement>();
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		final View v = inflater.inflate(R.layout.fragment_advanced_search, container, false);
		
		SharedPreferences sp = getActivity().getSharedPreferences(Codes.SHARED_PREFS_ANALYTICS, Context.MODE_PRIVATE);
		switchTracingAnalytics = sp.getBoolean(Codes.SWITCH_STATUS, true);
		
		// The tracker is fetched only while the switch is on, so myTracker stays null otherwise.
		if (switchTracingAnalytics) {
			EasyTracker.getInstance().setContext(getActivity());
			myTracker = EasyTracker.getTracker();

		}
		
		final SearchView searchBar = (SearchView) v.findViewById(R.id.SV_search);
		final EditText editTextIngredients = (EditText) v.findViewById(R.id.ET_Ingredients);
		this.spinnerCountries = (Spinner) v.findViewById(R.id.SP_Countries);
		Spinner spinnerTypes = (Spinner) v.findViewById(R.id.SP_Type);
		final SeekBar sbDifficulty = (SeekBar) v.findViewById(R.id.SB_Difficulty);
		final SeekBar sbTime = (SeekBar) v.findViewById(R.id.SB_Time);
		final SeekBar sbCost = (SeekBar) v.findViewById(R.id.SB_Cost);
		final Button btnSearch = (Button) v.findViewById(R.id.BT_Search);


		/** Code for the searchbar. **/
		searchBar.setIconifiedByDefault(false);
		searchBar.setQueryHint(getText(R.string.hint_searchbar));
		searchBar.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
			public boolean onQueryTextSubmit(String query) {
				// Returning true marks a submit as handled, so the search runs only from the
				// button.
				return true;
			}

			public boolean onQueryTextChange(String newText) {
				// Copying the query on each change means the button uses whatever is typed even if
				// it was never submitted.
				searchText = searchBar.getQuery().toString();
				return false;
			}
		});	

		/**Code for the spinner Countries**/

		// A recreated view starts its lists again, so each country is listed once.
		id_countries.clear();
		name_countries.clear();
		foto_relativa_countries.clear();
		flag_countries.clear();
		loaded.clear();
		objects.clear();
		this.adapter = new CountriesAdapter(getActivity(), objects);
		// Entry 0 is "all countries" with ID 0, which the search button sends as an empty country
		// filter.
		name_countries.add(getResources().getString(R.string.all_countries));
		id_countries.add(0);
		foto_relativa_countries.add("");
		flag_countries.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.international));
		this.loaded.add(false);

		try {
			// Expects an array whose items each hold a "continente" object, whose "internacionals"
			// array lists countries with "id", "name" and "foto_relativa"; each level is read as a
			// string and parsed again.
			JSONArray obj = new JSONArray(loadJSONFromAsset());


			for (int i = 0; i < obj.length(); i++) {
				String continente = obj.getString(i);
				JSONObject continente_obj = new JSONObject(continente);


				String continente_str = continente_obj.getString("continente");
				JSONObject internacionals_obj = new JSONObject(continente_str);

				String internacionals_str = internacionals_obj.getString("internacionals");

				JSONArray pais_obj = new JSONArray(internacionals_str);

				for (int j = 0; j < pais_obj.length(); j++) {

					String pais_str = pais_obj.getString(j);

					JSONObject name_obj = new JSONObject(pais_str);

					this.id_countries.add(name_obj.getInt("id"));
					this.name_countries.add(name_obj.getString("name"));
					this.foto_relativa_countries.add(name_obj.getString("foto_relativa"));
					// Each country gets the international flag as a placeholder and loaded set to
					// false, keeping all five lists the same length.
					this.flag_countries.add(BitmapFactory.decodeResource(this.getResources(), R.drawable.international));
					this.loaded.add(false);

				}

			}

		} catch (JSONException e) {

			// A parse error stops the loops, but the countries already added stay, so the spinner
			// may list only part of the file.
			e.printStackTrace();

		}

		// Walks the lists by index; they are the same length because every add above appends to
		// all five together.
		for(int i = 0; i < this.name_countries.size(); i++){

			CountryElement ob = new CountryElement();
			ob.setAll(flag_countries.get(i),name_countries.get(i),foto_relativa_countries.get(i),loaded.get(i));
			this.objects.add(ob);

		}

		this.spinnerCountries.setAdapter(adapter);

		/**Aqui ponemos en el spinner lo que haya en el modelo*/

		ArrayList<String> type = new ArrayList<String>();

		// Type names are listed in SearchParams order, so a spinner position is also an index into
		// SearchParams.TYPE params.
		for (int i = 0; i < SearchParams.TYPE(getActivity()).params.size(); i++) {
			type.add(SearchParams.TYPE(getActivity()).params.get(i).NAME);
		}

		spinnerCountries.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parentView, View selectedViewItem, int position, long id){
				// Because objects follow the order of id_countries, this position is used directly
				// as an index into id_countries at search time.
				positionCountries = position;
			}

			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});





		ArrayAdapter<String> adapterTypes = new ArrayAdapter<String>(getActivity(), android.R.layout.simple_spinner_item, type);
		adapterTypes.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spinnerTypes.setAdapter(adapterTypes);
		spinnerTypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			public void onItemSelected(AdapterView<?> parentView, View selectedViewItem, int position, long id){
				positionType = position;
			}

			public void onNothingSelected(AdapterView<?> parentView) {
			}
		});

		/**Code for the difficulty SeekBar**/

		final ArrayList<String> difficulty = new ArrayList<String>();

		for (int i = 0; i < SearchParams.DIFFICULTY(getActivity()).params.size(); i++) {
			difficulty.add(SearchParams.DIFFICULTY(getActivity()).params.get(i).NAME);
		}

		// Max is size minus 1, so progress maps one-to-one onto list indices; a list of three
		// names gives progress 0, 1 or 2.
		sbDifficulty.setMax(difficulty.size()-1);

		// Set before the listener is attached, so it does not update the difficulty label.
		sbDifficulty.setProgress(0);
	
		sbDifficulty.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {}

			public void onStartTrackingTouch(SeekBar seekBar) {}

			public void onProgressChanged(SeekBar seekBar, int progressDifficulty, boolean fromUser) {
				
				// Looks up the label from the fragment's root view each time the bar moves, then
				// shows the name at the new index.
				TextView tvDifficulty = (TextView) v.findViewById(R.id.TV_Difficulty);
				tvDifficulty.setText(difficulty.get(progressDifficulty));
				positionDifficult = progressDifficulty;
				progressDifficulty++;
			}
		});

		/*Code for the time seekBar*/

		final ArrayList<String> time = new ArrayList<String>();

		for (int i = 0; i < SearchParams.TIME(getActivity()).params.size(); i++) {
			time.add(SearchParams.TIME(getActivity()).params.get(i).NAME);
		}

		// Same mapping as difficulty: progress 0 to size minus 1 indexes the time names.
		sbTime.setMax(time.size()-1);

		sbTime.setProgress(0);
		sbTime.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {}

			public void onStartTrackingTouch(SeekBar seekBar) {}

			public void onProgressChanged(SeekBar seekBar, int progressTime, boolean fromUser) {
				
				TextView tvTime = (TextView) v.findViewById(R.id.TV_Time);
				tvTime.setText(time.get(progressTime));
				positionTime = progressTime;
				progressTime++;
			}
		});

		/*Code for the cost seekBar*/

		final ArrayList<String> cost = new ArrayList<String>();

		for (int i = 0; i < SearchParams.COST(getActivity()).params.size(); i++) {
			cost.add(SearchParams.COST(getActivity()).params.get(i).NAME);
		}

		// Same mapping for cost: each progress value is an index into the cost names.
		sbCost.setMax(cost.size()-1);

		sbCost.setProgress(0);
		sbCost.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			public void onStopTrackingTouch(SeekBar seekBar) {}

			public void onStartTrackingTouch(SeekBar seekBar) {}

			public void onProgressChanged(SeekBar seekBar, int progressCost, boolean fromUser) {
				TextView tvCost = (TextView) v.findViewById(R.id.TV_Cost);
				tvCost.setText(cost.get(progressCost));
				positionCost = progressCost;
				progressCost++;
			}
		});	
		
		btnSearch.setOnClickListener(new View.OnClickListener() {

			public void onClick(View view) {
				String strIngredient = editTextIngredients.getText().toString();
				String strCountry = "";
				// ID 0 marks the "all countries" entry and leaves strCountry empty; any other ID
				// is sent as its decimal text.
				if (id_countries.get(positionCountries) != 0){
					strCountry = id_countries.get(positionCountries).toString();
				}
				String strType = ""; 
				// For example, a selected type whose ID is 3 gives "3", while one with ID 0 leaves
				// strType as "".
				if (SearchParams.TYPE(getActivity()).params.get(positionType).ID != 0){
					strType = Integer.toString(SearchParams.TYPE(getActivity()).params.get(positionType).ID);
				}
				String strDifficult = "";
				// The difficulty, time and cost filters follow the same rule, using the index
				// stored by their seek bar.
				if (SearchParams.DIFFICULTY(getActivity()).params.get(positionDifficult).ID != 0){
					strDifficult = Integer.toString(SearchParams.DIFFICULTY(getActivity()).params.get(positionDifficult).ID);					
				}
				String strTime = "";
				if (SearchParams.TIME(getActivity()).params.get(positionTime).ID != 0){
					strTime = Integer.toString(SearchParams.TIME(getActivity()).params.get(positionTime).ID);					
				}
				String strCost = "";
				if (SearchParams.COST(getActivity()).params.get(positionCost).ID != 0){
					strCost = Integer.toString(SearchParams.COST(getActivity()).params.get(positionCost).ID);
				}
				

				RecipeSearchManager rsm = RecipeSearchManager.getInstance(getActivity());
				// Text and IDs go as strings, with "" for any filter left at an ID-0 entry; the
				// host activity must be an ActivityWithSideMenu or the cast fails.
				rsm.advancedSearchAndOpenResults(searchText, strIngredient, strCountry, strType,
						strDifficult, strTime, strCost, (ActivityWithSideMenu) getActivity(), false);

			}
		});


		return v;

	}

	/**
	 * Reads the whole paises.json asset into memory, decodes it as UTF-8 and returns it, or
	 * returns null when the asset cannot be opened or read.
	 */
	public String loadJSONFromAsset() { 
		String json = null;
		try {
			InputStream is = getActivity().getAssets().open("paises.json");

			// The buffer is sized from available() and filled by a single read call.
			int size = is.available();

			byte[] buffer = new byte[size];

			is.read(buffer);
			is.close();

			json = new String(buffer, "UTF-8");


		} catch (IOException ex) {
			ex.printStackTrace();
			return null;
		}
		// strip the byte order mark
		return json.replaceAll("\ufeff", "");
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Registers for options-menu callbacks only once the activity exists; the menu methods
		// below add no items of their own.
		setHasOptionsMenu(true);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);

	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

}
