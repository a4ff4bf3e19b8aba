/*
 * Shows an image from a URL by trying, in order, a static in-memory map keyed by DigitalUtils.md5
 * of the URL, an optional cache directory, and an HTTP download. loadImage runs on the UI thread.
 * It checks the map, shows the loading indicator and starts an ImageLoadTask. The task reads or
 * writes the cache file in the background and stores its bitmap in the map. The map is shared by
 * every instance until clearSecondLevelCache empties it.
 */
package com.syledex.android.widgets;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.syledex.core.android.lang.DigitalUtils;
import com.syledex.core.android.lang.StringUtils;
import com.syledex.core.android.log.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

/**
 * This ImageView will load image in background.
 * Extends ImageView, adding:
 * <ul>
 * 	<li>asynchronous loading ability.</li>
 * 	<li>cache support - loaded entries and previous loaded entries will be cached.</li>
 * </ul>
 * 
 */
public class AsyncImageView extends ImageView {
    private static final String TAG = AsyncImageView.class.getName();
    /**
     * Second level cache.
     */
    private static final Map<String, Bitmap> imageCache = Collections.synchronizedMap(new HashMap<String, Bitmap>());
    /**
     * Read both by loadImage for the lookup and by a running task before it stores its result.
     * Changing it while a load is in flight decides whether that load is kept in memory.
     */
    private boolean useSecondLevelCache = true;
    /**
     * The task started by the most recent loadImage call, or null. onPostExecute compares against
     * it, so a slower earlier task cannot replace the image a later call asked for.
     */
    private ImageLoadTask loadTask;
    /**
     * Drawable resource shown while loading. 0 means none was set: the empty-URL path then skips
     * it, but the loading path passes it through as is.
     */
    private int loadingIndicatorId;
    
    /**
     * Asynchronous load task.
     */
    private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
	/**
	 * A new client per task, so nothing is shared between concurrent loads.
	 */
	private HttpClient httpClient;
	private File cacheDir;
	
	
	public ImageLoadTask(File cacheDir) {
	    this.httpClient = new DefaultHttpClient();
	    this.cacheDir = cacheDir;
	}

	@Override
	protected Bitmap doInBackground(String... params) {
	    // loadImage always passes exactly one URL.
	    String imageUrl = params[0];
	    // load from file cache
	    Bitmap bitmap = null;
	    
	    if (cacheDir != null) {
		LogUtils.d(TAG, "Need to cache image.");
		try {
		    // The file name is derived from the URL alone, so repeated loads of one URL hit the
		    // same file.
		    File cachedFile = new File(cacheDir, DigitalUtils.md5(imageUrl));
		    if (cachedFile.exists()) {
			String cachedFilePath = cachedFile.getAbsolutePath();
			// decodeFile yields null for an unreadable file, which sends control on to the
			// download below.
			bitmap = BitmapFactory.decodeFile(cachedFilePath);
			LogUtils.d(TAG, "Found cached image: " + cachedFilePath);
		    }
		} catch (Exception e) {
		    // A cache read failure is only logged, and the download is still attempted.
		    LogUtils.e(TAG, e.getMessage(), e);
		}
	    }
	    if (bitmap == null) {
		LogUtils.d(TAG, "Download image from internet.");
		// download from internet
		HttpGet request = new HttpGet(imageUrl);
		InputStream in = null;
		try {
		    HttpResponse response = httpClient.execute(request);
		    HttpEntity httpEntity = response.getEntity();
		    in = httpEntity.getContent();
		    // The stream can be consumed only once. When caching, it is written to the file in
		    // full and then decoded from that file, so the shown bitmap and the stored bytes
		    // match.
		    if (cacheDir != null) {
			File file = new File(cacheDir, DigitalUtils.md5(imageUrl));
			writeStreamToFile(in, file);
			LogUtils.d(TAG, "Save downloaded image：" + file.getAbsolutePath());
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		    } else {
			bitmap = BitmapFactory.decodeStream(in);
		    }
		} catch (Exception e) {
		    // Any network, write or decode failure leaves bitmap null, so the task returns null.
		    LogUtils.e(TAG, e.getMessage(), e);
		} finally {
		    // Closed in every outcome. A close failure is only logged and does not change the
		    // result.
		    if (in != null) {
			try {
			    in.close();
			} catch (Exception e) {
			    LogUtils.e(TAG, e.getMessage(), e);
			}
		    }
		}
	    }
	    
	    // add to second level cache
	    if (bitmap != null) {
		if (useSecondLevelCache) {
		    LogUtils.d(TAG, "Save the image to the second level cache container.");
		    // Same key as the lookup in loadImage, so the next call for this URL is served without
		    // a task.
		    imageCache.put(DigitalUtils.md5(imageUrl), bitmap);
		}
	    } else {
		return null;
	    }
	    
	    return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
	    // A failed load leaves the loading indicator in place, and a task replaced by a later
	    // loadImage call is dropped.
	    if (result != null && loadTask == this) {
		AsyncImageView.this.setImageBitmap(result);
	    }
	}
    }

    /**
     * Copies in 1024-byte chunks until read returns 0 or -1, overwriting any existing file. It
     * closes only the output, so the caller must close the input.
     */
    private static void writeStreamToFile(InputStream inputStream, File targetFile)
	    throws Exception {
	FileOutputStream out = new FileOutputStream(targetFile);
	byte[] buffer = new byte[1024];
	try {
	    while (true) {
		int bytesRead = inputStream.read(buffer);
		if (bytesRead <= 0) {
		    break;
		}
		out.write(buffer, 0, bytesRead);
	    }
	} finally {
	    out.close();
	}
    }
    
    public AsyncImageView(Context context) {
	super(context);
    }

    public AsyncImageView(Context context, AttributeSet attrs) {
	super(context, attrs);
    }

    public AsyncImageView(Context context, AttributeSet attrs, int defStyle) {
	super(context, attrs, defStyle);
    }

    /**
     * Static, so it empties the map for every instance. Bitmaps already set on views stay
     * displayed.
     */
    public static void clearSecondLevelCache() {
	imageCache.clear();
	LogUtils.d(TAG, "Clear second level caches.");
    }

    public void loadImage(String url) {
	// With no cache directory, only the memory map and a fresh download are used.
	loadImage(url, null);
    }
    
    public void loadImage(String url, File cacheDir) {
	// Cleared before the early returns below. This way a task still running from an earlier call
	// cannot overwrite an empty-URL indicator or a memory-cache hit.
	loadTask = null;
	if (StringUtils.isEmpty(url)) {
	    if (loadingIndicatorId != 0) {
		setImageResource(loadingIndicatorId);
	    }
	    return;
	}
	LogUtils.d(TAG, "Loading image: " + url);
	if (useSecondLevelCache) {
	    LogUtils.d(TAG, "Use second level cache, and cached entries are " + imageCache.size());
	    String cacheKey = DigitalUtils.md5(url);
	    Bitmap cachedBitmap = imageCache.get(cacheKey);
	    if (cachedBitmap != null) {
		// load from second level cache
		LogUtils.d(TAG, "Found cache from the second level cache container.");
		setImageBitmap(cachedBitmap);
		return;
	    }
	}
	// Set before the task starts, so the previous image is not left showing while the new one
	// loads.
	setImageResource(loadingIndicatorId);
	loadTask = new ImageLoadTask(cacheDir);
	// A fresh task per call, because an AsyncTask can be executed only once.
	loadTask.execute(url);
    }

    public void setLoadingIndicatorId(int loadingIndicatorId) {
	this.loadingIndicatorId = loadingIndicatorId;
    }

    public void setUseSecondLevelCache(boolean useSecondLevelCache) {
	this.useSecondLevelCache = useSecondLevelCache;
    }

}
