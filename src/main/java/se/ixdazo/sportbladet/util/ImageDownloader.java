package se.ixdazo.sportbladet.util;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.LruCache;
import android.widget.AbsListView;
import android.widget.ImageView;

import se.ixdazo.android.util.Logger;

/**
 * Loads images off the UI thread and sets them on the UI thread. A view remembers the URI it was
 * last asked for, so a recycled list row never gets the image of an earlier row.
 */
public class ImageDownloader {

	private static final Logger log = Logger.getLogger();

	private final ExecutorService executor = Executors.newFixedThreadPool(2);
	private final Handler handler = new Handler(Looper.getMainLooper());
	private final LruCache<String, Bitmap> memory = new LruCache<String, Bitmap>(40);

	/** No-op scroll listener for lists whose rows load images. */
	public static class OnListScrollAdapter implements AbsListView.OnScrollListener {
		@Override public void onScrollStateChanged(AbsListView view, int scrollState) {}
		@Override public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}
	}

	/** Null for a null or malformed URL; such a download is skipped. */
	public static URI createUri(String url) {
		if (url == null) {
			return null;
		}
		try {
			return new URI(url.replace(" ", "%20"));
		} catch (Exception e) {
			log.warn(e, "Bad image url %s", url);
			return null;
		}
	}

	public void downloadImage(URI uri, ImageView imageView) {
		downloadImage(uri, 0, imageView, 0, 0);
	}

	public void downloadImage(URI uri, int loadingDrawableId, ImageView imageView) {
		downloadImage(uri, loadingDrawableId, imageView, 0, 0);
	}

	public void downloadImage(URI uri, ImageView imageView, int width, int height) {
		downloadImage(uri, 0, imageView, width, height);
	}

	/**
	 * Shows the loading drawable (when not 0) until the image arrives. A width and height above 0
	 * let a large image be decoded at a smaller size.
	 */
	public void downloadImage(final URI uri, int loadingDrawableId, final ImageView imageView,
			final int width, final int height) {
		if (imageView == null) {
			return;
		}
		imageView.setTag(uri);
		if (uri == null) {
			return;
		}
		final String key = uri.toString();
		Bitmap cached = memory.get(key);
		if (cached != null) {
			imageView.setImageBitmap(cached);
			return;
		}
		if (loadingDrawableId != 0) {
			imageView.setImageResource(loadingDrawableId);
		}
		executor.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(key, width, height);
				if (bitmap == null) {
					return;
				}
				memory.put(key, bitmap);
				handler.post(new Runnable() {
					@Override
					public void run() {
						if (uri.equals(imageView.getTag())) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	private Bitmap load(String url, int width, int height) {
		try {
			byte[] data = read(url);
			BitmapFactory.Options options = new BitmapFactory.Options();
			if (width > 0 && height > 0) {
				options.inJustDecodeBounds = true;
				BitmapFactory.decodeByteArray(data, 0, data.length, options);
				int sample = 1;
				while (options.outWidth / (sample * 2) >= width && options.outHeight / (sample * 2) >= height) {
					sample *= 2;
				}
				options = new BitmapFactory.Options();
				options.inSampleSize = sample;
			}
			return BitmapFactory.decodeByteArray(data, 0, data.length, options);
		} catch (IOException e) {
			log.warn(e, "Failed to load image %s", url);
			return null;
		}
	}

	private static byte[] read(String url) throws IOException {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		connection.setConnectTimeout(15000);
		connection.setReadTimeout(15000);
		String userAgent = URLConnectionHelper.getUserAgent();
		if (userAgent != null) {
			connection.setRequestProperty("User-Agent", userAgent);
		}
		try {
			InputStream in = connection.getInputStream();
			try {
				return JSONFetcher.readBytes(in);
			} finally {
				in.close();
			}
		} finally {
			connection.disconnect();
		}
	}
}
