/*
 * Serves pictures to image views through GetImageTask, which runs on the thread-pool executor so
 * several loads go in parallel. Each load first tries the shared LruCache, then a file named by
 * the MD5 hex of the URL, then a signed HTTP GET. The bytes are decoded with optional
 * downsampling, and as the caller asks, the bitmap goes into memory and the raw bytes onto disk.
 * saveImageOnDisk and removeImageFromDisk let FavoriteListManager keep and drop pictures under the
 * same file naming.
 */
package com.jalnotra.mobile.recetas.model.managers;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.LruCache;
import android.widget.ImageView;

import com.jalnotra.mobile.recetas.R;
import com.jalnotra.mobile.recetas.utils.AuthHMACSigner;
import com.jalnotra.mobile.recetas.utils.GSONManager;
import com.jalnotra.mobile.recetas.utils.L;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * Loads pictures off the UI thread: from its memory cache, then its disk cache (a folder named by
 * IMAGE_CACHE_DIR under the app's cache folder), then the network, scaled down to the size asked.
 */
public class ImageManager {

	/** Read from the disk cache or the network. */
	public static final int CODE_LOADED = 1;
	/** Nothing could be read. */
	public static final int CODE_FAILED = 2;
	/** Served from the memory cache. */
	public static final int CODE_FROM_MEMORY = 3;

	private static ImageManager INSTANCE = null;

	/**
	 * Keyed by URL and weighed in kilobytes, with a capacity of one eighth of the VM's maximum
	 * heap.
	 */
	private final LruCache<String, Bitmap> memoryCache;
	private final File diskCacheDir;

	public interface OnImageTaskFinishedListener {
		public void onFinished(int code, ImageView iv, Bitmap image);
	}

	private ImageManager(Context context) {
		// For example, a 64 MB heap is 65536 KB, and dividing by 8 gives a cache of 8192 KB.
		int maxKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		memoryCache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Weighing in KB matches the unit of maxKb, and a bitmap under 1 KB still counts
				// as 1 so every entry has a positive size; a 200x200 ARGB_8888 bitmap is 160000
				// bytes and counts as 156.
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
		// Only the folder path is fixed here; the folder is created on first write by mkdirs.
		diskCacheDir = new File(context.getCacheDir(), context.getString(R.string.IMAGE_CACHE_DIR));
	}

	public static synchronized ImageManager getInstance(Context context) {
		if (INSTANCE == null) {
			INSTANCE = new ImageManager(context.getApplicationContext());
		}
		return INSTANCE;
	}

	/**
	 * size is the width and height to fit, in pixels; without it the picture keeps its own size.
	 * A picture that is got goes into iv; then the listener is called on the UI thread.
	 */
	public void launchGetImageTask(String url, ImageView iv, boolean keepInMemory, boolean keepOnDisk,
			OnImageTaskFinishedListener listener, Integer... size) {
		// THREAD_POOL_EXECUTOR rather than plain execute, so one slow download doesn't hold up the
		// loads queued behind it.
		new GetImageTask(url, iv, keepInMemory, keepOnDisk, listener, size)
				.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/**
	 * Always compresses as PNG, whatever the source format, under the same hashed file name that
	 * GetImageTask looks up, so a saved picture is later read back from disk without the network.
	 * Failures to create, write or close the file reach the caller.
	 */
	public void saveImageOnDisk(String url, Bitmap image) throws IOException {
		File file = diskFile(url);
		file.getParentFile().mkdirs();
		OutputStream out = new FileOutputStream(file);
		try {
			image.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}

	/** Drops the picture kept on disk under that URL. */
	void removeImageFromDisk(String url) {
		// A null url is ignored, and the result of delete is not checked, so a file that is
		// already gone is no error.
		if (url != null) {
			diskFile(url).delete();
		}
	}

	/**
	 * The name is the 32 hex digits of the MD5 of the URL's UTF-8 bytes, which turns any URL into
	 * a valid file name of fixed length. Java platforms must provide MD5, so the catch is not
	 * expected to run.
	 */
	private File diskFile(String url) {
		try {
			MessageDigest md = MessageDigest.getInstance("MD5");
			StringBuilder name = new StringBuilder();
			for (byte b : md.digest(url.getBytes(StandardCharsets.UTF_8))) {
				// %02x keeps the leading zero, so each byte gives exactly two digits.
				name.append(String.format("%02x", b));
			}
			return new File(diskCacheDir, name.toString());
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	private static Bitmap decode(byte[] data, Integer... size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		// With fewer than two size values the picture is decoded with no scaling at all.
		if (size != null && size.length >= 2) {
			// The first pass reads only the dimensions and allocates no pixels.
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeByteArray(data, 0, data.length, options);
			int sample = 1;
			// The sample doubles while halving once more still leaves both sides at least the
			// target, so the result is never smaller than asked. For 1600x1200 fit to 300x300,
			// 800x600 fits and the sample becomes 2, 400x300 fits and it becomes 4, 200x150 is too
			// small, so the sample stays 4 and the result is 400x300.
			while (options.outWidth / (sample * 2) >= size[0] && options.outHeight / (sample * 2) >= size[1]) {
				sample *= 2;
			}
			// A fresh Options drops inJustDecodeBounds, so the second decode returns real pixels.
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
		}
		// decodeByteArray gives null for bytes it can't decode, and GetImageTask reports that null
		// as a failure.
		return BitmapFactory.decodeByteArray(data, 0, data.length, options);
	}

	/** A GET signed as GSONManager signs its own, since pictures come from the same server. */
	private static byte[] download(String url) throws IOException {
		HttpGet request = new HttpGet(url);
		new AuthHMACSigner(GSONManager.APPNAME, GSONManager.SECRET).signRequest(request,
				request.getRequestLine().getUri(), "image/jpeg");
		HttpResponse response = new DefaultHttpClient().execute(request);
		// Any status other than 200 becomes an IOException, so an error page is never decoded or
		// cached.
		if (response.getStatusLine().getStatusCode() != HttpStatus.SC_OK) {
			throw new IOException("HTTP " + response.getStatusLine().getStatusCode() + " for " + url);
		}
		return readAll(response.getEntity().getContent());
	}

	private static byte[] readAll(InputStream in) throws IOException {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8 * 1024];
			// The loop reads until read stops giving bytes, and the finally closes the stream in
			// every case, including a stream opened on a cache file.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}

	private class GetImageTask extends AsyncTask<Void, Void, Bitmap> {
		private final String url;
		private final ImageView iv;
		private final boolean keepInMemory, keepOnDisk;
		private final OnImageTaskFinishedListener listener;
		private final Integer[] size;
		/**
		 * Stays CODE_FAILED unless a memory hit or a decoded picture sets it; it is written on the
		 * worker thread and read afterwards in onPostExecute.
		 */
		private int code = CODE_FAILED;

		GetImageTask(String url, ImageView iv, boolean keepInMemory, boolean keepOnDisk,
				OnImageTaskFinishedListener listener, Integer... size) {
			this.url = url;
			this.iv = iv;
			this.keepInMemory = keepInMemory;
			this.keepOnDisk = keepOnDisk;
			this.listener = listener;
			this.size = size;
		}

		@Override
		protected Bitmap doInBackground(Void... params) {
			// A null URL ends the load with no picture, and onPostExecute reports that as
			// CODE_FAILED.
			if (url == null) {
				return null;
			}
			// A memory hit skips disk, network and decoding, so the size arguments don't apply to
			// a bitmap that is already cached.
			Bitmap image = memoryCache.get(url);
			if (image != null) {
				code = CODE_FROM_MEMORY;
				return image;
			}
			try {
				File file = diskFile(url);
				byte[] data;
				// A cached file is used as it is. Downloaded bytes are written before they are
				// decoded, so the disk keeps the original picture while memory keeps the scaled
				// one.
				if (file.isFile()) {
					data = readAll(new FileInputStream(file));
				} else {
					data = download(url);
					if (keepOnDisk) {
						file.getParentFile().mkdirs();
						OutputStream out = new FileOutputStream(file);
						out.write(data);
						out.close();
					}
				}
				// A decoding failure leaves image null, and then nothing goes into memory.
				image = decode(data, size);
				if (image != null) {
					code = CODE_LOADED;
					if (keepInMemory) {
						memoryCache.put(url, image);
					}
				}
			} catch (IOException e) {
				// I/O failures are only logged, and the load ends with a null picture.
				L.e("Couldn't get image " + url + ": " + e.getMessage());
			}
			return image;
		}

		@Override
		protected void onPostExecute(Bitmap image) {
			// iv may be null when the caller wants only the listener; a failed load leaves the
			// view's current picture in place.
			if (image != null && iv != null) {
				iv.setImageBitmap(image);
			}
			if (listener != null) {
				// The code is forced to CODE_FAILED whenever no picture came back.
				listener.onFinished(image != null ? code : CODE_FAILED, iv, image);
			}
		}
	}
}
