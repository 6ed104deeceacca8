/*
 * Stand-in for cwac-endless's EndlessAdapter, which no registry serves here. A small working
 * replacement written from this app's calls: it wraps a ListAdapter and adds one pending row
 * while it keeps appending; showing that row asks for more data.
 */
package com.commonsware.cwac.endless;

import android.content.Context;
import android.database.DataSetObserver;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

public abstract class EndlessAdapter extends BaseAdapter {

	private final Context context;
	private final ListAdapter wrapped;
	private final int pendingResource;
	private View pendingView;
	private boolean keepOnAppending = true;
	private boolean loading = false;
	private boolean runInBackground = true;

	public EndlessAdapter(Context context, ListAdapter wrapped, int pendingResource) {
		this.context = context;
		this.wrapped = wrapped;
		this.pendingResource = pendingResource;
		wrapped.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	/** Runs in the background (with setRunInBackground(true)); false means there is no more data. */
	protected abstract boolean cacheInBackground() throws Exception;

	/** Runs on the UI thread after cacheInBackground. */
	protected abstract void appendCachedData();

	public void setRunInBackground(boolean runInBackground) {
		this.runInBackground = runInBackground;
	}

	/** Called once new data is in the wrapped adapter: refreshes the list and lets the next load start. */
	public void onDataReady() {
		loading = false;
		notifyDataSetChanged();
	}

	public void stopAppending() {
		keepOnAppending = false;
		loading = false;
		notifyDataSetChanged();
	}

	/** An exception from cacheInBackground; the answer says whether to keep appending. */
	protected boolean onException(View pendingView, Exception e) {
		Log.e("EndlessAdapter", "Exception in cacheInBackground()", e);
		return false;
	}

	@Override
	public int getCount() {
		return wrapped.getCount() + (keepOnAppending ? 1 : 0);
	}

	@Override
	public Object getItem(int position) {
		return position < wrapped.getCount() ? wrapped.getItem(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position < wrapped.getCount() ? wrapped.getItemId(position) : -1;
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount() + 1;
	}

	@Override
	public int getItemViewType(int position) {
		return position < wrapped.getCount() ? wrapped.getItemViewType(position) : wrapped.getViewTypeCount();
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return position < wrapped.getCount() && wrapped.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (position < wrapped.getCount()) {
			return wrapped.getView(position, convertView, parent);
		}
		if (pendingView == null) {
			pendingView = LayoutInflater.from(context).inflate(pendingResource, parent, false);
		}
		if (!loading) {
			loading = true;
			if (runInBackground) {
				new AppendTask().executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			} else {
				finishLoad(load());
			}
		}
		return pendingView;
	}

	private Object load() {
		try {
			return cacheInBackground();
		} catch (Exception e) {
			return e;
		}
	}

	private void finishLoad(Object result) {
		boolean keep;
		if (result instanceof Exception) {
			keep = onException(pendingView, (Exception) result);
		} else {
			keep = (Boolean) result;
			appendCachedData();
		}
		if (!keep) {
			stopAppending();
		}
	}

	private class AppendTask extends AsyncTask<Void, Void, Object> {
		@Override
		protected Object doInBackground(Void... params) {
			return load();
		}

		@Override
		protected void onPostExecute(Object result) {
			finishLoad(result);
		}
	}
}
