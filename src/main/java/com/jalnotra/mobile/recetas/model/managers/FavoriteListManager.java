/*
 * Keeps the favourites as one serialized ArrayList of RecipeListElement in a file in the app's
 * files folder. Every task re-reads the whole file, and adding or removing edits the list and
 * writes all of it back. The manager's lock is held across that read and write, so two changes
 * can't interleave. AddFavoriteTask and RemoveFavoriteTask also save or drop the recipe's picture
 * through ImageManager, which names the file by the picture URL. The check and listing tasks only
 * read.
 */
package com.jalnotra.mobile.recetas.model.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.jalnotra.mobile.recetas.URLs;
import com.jalnotra.mobile.recetas.model.Recipe;
import com.jalnotra.mobile.recetas.model.RecipeListElement;
import com.jalnotra.mobile.recetas.model.Tuple;
import com.jalnotra.mobile.recetas.utils.L;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;

/**
 * The user's favourite recipes, kept in the app's private storage in the order they were added,
 * with their pictures kept on disk through ImageManager.
 */
public class FavoriteListManager {

	private static final String FILE_NAME = "favorites.ser";
	private static FavoriteListManager INSTANCE = null;

	/**
	 * The application context, passed in by getInstance, so the singleton holds no activity.
	 */
	private final Context context;
	private final File file;

	private FavoriteListManager(Context context) {
		this.context = context;
		this.file = new File(context.getFilesDir(), FILE_NAME);
	}

	public static synchronized FavoriteListManager getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new FavoriteListManager(context.getApplicationContext());
		}
		return INSTANCE;
	}

	@SuppressWarnings("unchecked")
	private synchronized ArrayList<RecipeListElement> read() {
		if (!file.isFile()) {
			return new ArrayList<RecipeListElement>();
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				return (ArrayList<RecipeListElement>) in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			L.e("Couldn't read the favourites: " + e.getMessage());
			return new ArrayList<RecipeListElement>();
		}
	}

	/**
	 * Overwrites the whole file on every call; callers read, change and write under the same lock.
	 */
	private synchronized void write(ArrayList<RecipeListElement> favorites) throws IOException {
		ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(file));
		try {
			out.writeObject(favorites);
		} finally {
			out.close();
		}
	}

	/**
	 * A linear search by recipe id that gives -1 when the id is absent; the tasks use this to skip
	 * duplicates and to detect unknown ids.
	 */
	private static int indexOf(ArrayList<RecipeListElement> favorites, int id) {
		for (int i = 0; i < favorites.size(); i++) {
			if (favorites.get(i).id == id) {
				return i;
			}
		}
		return -1;
	}

	/**
	 * The list entry of a favourite: the element it was opened from, with the fetched recipe's
	 * summary fields, so that an element that carried only the id lists like any other.
	 */
	private static RecipeListElement listElement(RecipeListElement re, Recipe r) {
		RecipeListElement e = new RecipeListElement();
		e.id = r.id;
		e.name = r.name;
		e.subtitulo = r.subtitulo;
		e.coste = r.coste;
		e.tiempo = r.tiempo;
		e.dificultad = r.dificultad;
		e.comensales = r.comensales;
		e.fotos = r.fotos;
		e.foto_relativa = r.foto_relativa;
		e.foto_absoluta = r.foto_absoluta;
		e.categorias = r.categorias;
		e.categoria_sin_foto = re.categoria_sin_foto;
		// A recipe without videos is stored with an empty array rather than null.
		e.videos = r.videos != null ? r.videos : new Tuple[0];
		return e;
	}

	/** Stores the recipe and keeps its loaded picture on disk; gives true once it is stored. */
	public class AddFavoriteTask extends AsyncTask<Void, Void, Boolean> {
		private final RecipeListElement re;
		private final Recipe r;
		private final Bitmap image;

		public AddFavoriteTask(RecipeListElement re, Recipe r, Bitmap image) {
			this.re = re;
			this.r = r;
			this.image = image;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// read and write synchronize on this same object, so holding it across both keeps
				// a concurrent add and remove from losing each other's change; an id that is
				// already present is left untouched.
				synchronized (FavoriteListManager.this) {
					ArrayList<RecipeListElement> favorites = read();
					if (indexOf(favorites, re.id) < 0) {
						favorites.add(listElement(re, r));
						write(favorites);
					}
				}
				// The picture URL is built from the recipe's last category when it has a photo and
				// from its first category when it has none. A later RemoveFavoriteTask only drops
				// the file if it gets this same URL, because the disk file is named by a hash of
				// it.
				String foto = r.foto_absoluta != null
						? URLs.fetchDescriptionImageURL(r.foto_absoluta.grande, r.categorias[r.categorias.length - 1].id, context)
						: URLs.fetchNoRecipeImageURL(r.categorias[0].id, context);
				// Without a loaded bitmap only the list entry is stored. An IOException while
				// saving the picture also yields false, after the list has already been written.
				if (foto != null && image != null) {
					ImageManager.getInstance(context).saveImageOnDisk(foto, image);
				}
				return true;
			} catch (IOException e) {
				L.e("Couldn't save the favourite: " + e.getMessage());
				return false;
			}
		}
	}

	/** Gives true when it removed that recipe; drops the picture kept under foto. */
	public class RemoveFavoriteTask extends AsyncTask<Void, Void, Boolean> {
		private final int id;
		private final String foto;

		public RemoveFavoriteTask(int id, String foto) {
			this.id = id;
			this.foto = foto;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			try {
				// Uses the same lock as AddFavoriteTask; an unknown id returns false without
				// rewriting the file or touching the picture.
				synchronized (FavoriteListManager.this) {
					ArrayList<RecipeListElement> favorites = read();
					int index = indexOf(favorites, id);
					if (index < 0) {
						return false;
					}
					favorites.remove(index);
					write(favorites);
				}
				// The picture is dropped outside the lock, and a null foto leaves the disk
				// untouched.
				ImageManager.getInstance(context).removeImageFromDisk(foto);
				return true;
			} catch (IOException e) {
				L.e("Couldn't remove the favourite: " + e.getMessage());
				return false;
			}
		}
	}

	public class CheckFavoriteExistsTask extends AsyncTask<Void, Void, Boolean> {
		private final int id;

		public CheckFavoriteExistsTask(int id) {
			this.id = id;
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Gives true when a favourite with that id is stored. read takes the manager's lock,
			// so the check sees the file either before or after a concurrent change, never halfway
			// through it.
			return indexOf(read(), id) >= 0;
		}
	}

	/** Every favourite in one pass, in the order they were added; the page argument doesn't page. */
	public class GetAllElementsTask extends AsyncTask<Integer, String, RecipeListElement[]> {
		@Override
		protected RecipeListElement[] doInBackground(Integer... page) {
			// A missing or unreadable file gives an empty array, not null.
			ArrayList<RecipeListElement> favorites = read();
			return favorites.toArray(new RecipeListElement[favorites.size()]);
		}
	}
}
