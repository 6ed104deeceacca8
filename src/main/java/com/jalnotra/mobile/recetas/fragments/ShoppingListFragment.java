/*
 * Shows the shopping list held by ShoppingListManager as checkbox rows and lets the user add,
 * check and delete entries. onCreateView inflates the layout and reads the analytics switch.
 * onActivityCreated then gets the manager and attaches the adapter, so noIngredients is already
 * found when the adapter first uses it. Every change goes through the manager first. The adapter's
 * notifyDataSetChanged then reloads the items from the manager, toggles the empty-list image and
 * recomputes title positions. Menu actions open dialogs that add one entry or delete all or only
 * the checked ones, and send an analytics event while the switch is on.
 */
package com.jalnotra.mobile.recetas.fragments;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Paint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.actionbarsherlock.app.SherlockFragment;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuInflater;
import com.actionbarsherlock.view.MenuItem;
import com.google.analytics.tracking.android.EasyTracker;
import com.google.analytics.tracking.android.Tracker;
import com.jalnotra.mobile.recetas.Codes;
import com.jalnotra.mobile.recetas.R;
import com.jalnotra.mobile.recetas.activities.ActivityWithSideMenu;
import com.jalnotra.mobile.recetas.model.managers.ShoppingListManager;
import com.jalnotra.mobile.recetas.model.managers.ShoppingListManager.Item;

import java.util.ArrayList;
import java.util.List;

public class ShoppingListFragment extends SherlockFragment {

	private ShoppingListManager slm;
	private ShoppingListAdapter adapter;
	private ActivityWithSideMenu activity;
	private Tracker myTracker;
	private ImageView noIngredients;
	/**
	 * False until onCreateView reads the saved switch, which defaults to true when nothing is
	 * stored; myTracker is only assigned while this is true.
	 */
	boolean switchTracingAnalytics = false;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View v = inflater.inflate(R.layout.fragment_shopping_list, container, false);
		
		noIngredients = (ImageView) v.findViewById(R.id.IV_no_ingredients);
		
		SharedPreferences prefs = getActivity().getSharedPreferences(
				Codes.SHARED_PREFS_ANALYTICS, Context.MODE_PRIVATE);
		switchTracingAnalytics = prefs.getBoolean(Codes.SWITCH_STATUS, true);
		
		if (switchTracingAnalytics) {
			EasyTracker.getInstance().setContext(getActivity());
			myTracker = EasyTracker.getTracker();
		}
		
		return v;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		this.activity = ((ActivityWithSideMenu) getActivity());
		
		setHasOptionsMenu(true);
		
		this.slm = ShoppingListManager.getInstance(activity);
				
		ListView shoppingList = (ListView) getView().findViewById(R.id.LV_shopping_list);
		this.adapter = new ShoppingListAdapter(slm);
		shoppingList.setAdapter(adapter);
	}
	
	@Override
	public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
		super.onCreateOptionsMenu(menu, inflater);
		inflater.inflate(R.menu.fragment_shopping_list, menu);
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		
		int id = item.getItemId();
		if (id == R.id.AB_add) {
			addItemPrompt();

			// AlertDialog.show returns at once, so the event is sent when the dialog opens, not
			// when the user confirms it.
			if (switchTracingAnalytics) {
				myTracker.sendEvent(
						getResources().getString(R.string.title_activity_shopping_list), 
						getResources().getString(R.string.button_analytics),
						getResources().getString(R.string.add_to_shopping_list_analytics), 
						null);
			}
		} else if (id == R.id.AB_delete) {
			deleteItemPrompt();
			
			if (switchTracingAnalytics) {
				myTracker.sendEvent(
						getResources().getString(R.string.title_activity_shopping_list), 
						getResources().getString(R.string.button_analytics),
						getResources().getString(R.string.delete_from_shopping_list_analytics), 
						null);
			}
		}

		 // Both menu branches fall through here, so the value returned is whatever the superclass
		 // reports.
		 return super.onOptionsItemSelected(item);
	}
	
	private void addItemPrompt() {
		final EditText input = new EditText(activity);
		new AlertDialog.Builder(activity).setTitle(R.string.dialog_add_item_to_shopping_list_title).setView(input)
		.setPositiveButton(R.string.dialog_ok, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Newlines are removed before trimming, so "  milk\n" becomes "milk" and is stored
				// as "MILK" with hierarchy "i" and recipenum "0"; input that is empty after this
				// is ignored.
				String text = input.getEditableText().toString().replace("\n", "").trim();
				
				if (text.length() != 0) {
					slm.addMyItem(text.toUpperCase(), "i", "0", getActivity());
					adapter.notifyDataSetChanged();
				}
			}
		}).setNegativeButton(R.string.dialog_cancel, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog,
					int whichButton) {
			}
		}).show();
	}
	
	private void deleteItemPrompt() {
		new AlertDialog.Builder(activity).setTitle(R.string.dialog_delete_item_from_shopping_list_title)
		.setPositiveButton(R.string.dialog_delete_item_from_shopping_list_delete_all, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				slm.removeAllItems();
				adapter.notifyDataSetChanged();
			}
		}).setNegativeButton(R.string.dialog_delete_item_from_shopping_list_delete_selected, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int whichButton) {
				// Indices come from getCheckedItems in ascending order; refreshRecipenum runs once
				// for each removed index whose entry hierarchy contains "t", so it may run several
				// times.
				int[] checked = getCheckedItems();
				List<Item> items = slm.getAllItems();
				slm.removeItems(checked);
				
				for (int i = 0; i < checked.length; i++) {
					if (items.get(checked[i]).getHierarchy().contains("t")) {
						slm.refreshRecipenum();
					}
				}
			
				adapter.notifyDataSetChanged();
			}
		}).show();
	}
	
	/**
	 * Collects the positions of checked entries in list order, e.g. flags false,true,false,true
	 * give {1,3}; an empty list or one with nothing checked gives an empty array.
	 */
	private int[] getCheckedItems() {
		List<Item> items = slm.getAllItems();
		
		List<Integer> checked = new ArrayList<Integer>();
		
		for (int i = 0; i < items.size(); i++) {
			Item item = items.get(i);

			if (item.isChecked()) {
				checked.add(i);
			}
		}
		
		int[] checkedArray = new int[checked.size()];
		for (int i = 0; i < checked.size(); i++) {
			checkedArray[i] = checked.get(i);
		}
		
		return checkedArray;
	}
		
	/**
	 * Row source for the list view; items is a cache reloaded from slm on every
	 * notifyDataSetChanged, and titlepos is indexed by the parsed recipenum in getView.
	 */
	private class ShoppingListAdapter extends BaseAdapter {
		
		private List<Item> items = new ArrayList<Item>();
		private ShoppingListManager slm;
		private int[] titlepos;
		
		public ShoppingListAdapter(ShoppingListManager slm) {
			
			this.slm = slm;			
			items = slm.getAllItems();
			
			// Lists without a leading title get one prepended for the user's own ingredients
			if (items.size() != 0) {
				// The whole list is cleared and re-added after a new "t" entry with recipenum "0",
				// e.g. A,B becomes title,A,B; an empty list is left as it is.
				if (!items.get(0).getHierarchy().toString().contains("t")) {
					items = slm.getAllItems();
					slm.removeAllItems();					
					slm.addItem(getResources().getString(
							R.string.my_ingredients), "t", "0");
					
					for (int i=0; i<items.size(); i++) {
						slm.addItem(items.get(i).getName(), items.get(i).getHierarchy(), items.get(i).getRecipenum());
					}
				}
			}
			// Loads items, the empty-list image state and titlepos for the first time.
			notifyDataSetChanged();
		}
		
		@Override
		public void notifyDataSetChanged() {
			// Must be called after every change made through slm, since getCount and getView read
			// only this cached list.
			items = slm.getAllItems();
			super.notifyDataSetChanged();
			
			if (items.size() == 0) {
				noIngredients.setVisibility(View.VISIBLE);
			} else {
				noIngredients.setVisibility(View.GONE);
			}
			
			titlepos = slm.titlePosition();
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public Item getItem(int position) {
			return slm.getItem(position);
		}

		@Override
		public int getCount() {
			return items.size();
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			// A new checkbox is inflated on every call; its tag stores the position that the
			// listener later passes to checkItem.
			final Item item = items.get(position);

			LayoutInflater inflater = LayoutInflater.from(activity);
			
			CheckBox cb = (CheckBox) inflater.inflate(R.layout.listitem_shopping_list_ingredient, parent, false);
			cb.setTextColor(getResources().getColor(R.color.shopping_list_item_unchecked));
			
			cb.setTag(position);
			cb.setChecked(item.isChecked());
			
			if (item.getHierarchy().contains("t")) {
				// This replaces all paint flags with underline; the strike-through below is ORed
				// on top of it.
				cb.setPaintFlags(Paint.UNDERLINE_TEXT_FLAG);
				cb.setBackgroundColor(getResources().getColor(R.color.title_shopping_list_background));
			}
			
			if (item.isChecked()) {
				cb.setPaintFlags(cb.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
				cb.setTextColor(getResources().getColor(R.color.shopping_list_item_checked));
			}
			
			cb.setText(item.getName());
			
			
			cb.setOnCheckedChangeListener(new OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView,
						boolean isChecked) {
					 
					slm.checkItem((Integer)buttonView.getTag(),isChecked);
					if (isChecked) {
						int index;
						buttonView.setPaintFlags(buttonView.getPaintFlags()|Paint.STRIKE_THRU_TEXT_FLAG);
						buttonView.setTextColor(getResources().getColor(R.color.shopping_list_item_checked));
						if (item.getHierarchy().contains("i")) {
							// For an "i" row, selectItem finds another entry by uppercased name,
							// "i", recipenum and position, and that index is checked too; a "t"
							// row checks every entry with its recipenum.
							index = slm.selectItem(item.getName().toUpperCase(), "i", item.getRecipenum(), position);
							slm.checkItem(index, true);
						} else if (item.getHierarchy().contains("t")) {
							slm.checkAllItem(item.getRecipenum(), true);
						}
						adapter.notifyDataSetChanged();
					} else {
						// XOR clears the strike-through flag that was set when the row was
						// checked.
						buttonView.setPaintFlags(buttonView.getPaintFlags()^Paint.STRIKE_THRU_TEXT_FLAG);
						buttonView.setTextColor(getResources().getColor(R.color.shopping_list_item_unchecked));
						
						if (item.getHierarchy().contains("i")) {
							int num = 0;
							try
						      {
								// If recipenum cannot be parsed, num stays 0 and the row at
								// titlepos[0] is unchecked.
								num = Integer.parseInt(item.getRecipenum().toString());
						      } catch (NumberFormatException nfe)
						      {
						         System.out.println("Could not parse " + nfe);
						      }
							slm.checkItem(titlepos[num], false);
							// unselectItem returns one flag per position, and each flag is written
							// back to the entry at that index.
							Boolean[] checklist = slm.unselectItem(position, item.getRecipenum());
							for (int i=0; i<checklist.length; i++) {
								if (checklist[i]) {
									slm.checkItem(i, true);
								} else {
									slm.checkItem(i, false);
								}
							}
						} else if (item.getHierarchy().contains("t")) {
							slm.checkAllItem(item.getRecipenum(), false);
						}
						// Reloading items rebuilds every row, so related rows show their new
						// checked state.
						adapter.notifyDataSetChanged();
					}
				}
			});

			return cb;
		}

	}

}
