/*
 * Runs the same file-cache-then-download fetch as a background AsyncTask and reports to a callback
 * with a caller-chosen position, without any in-memory map. onPostExecute passes the bitmap, or
 * null, to imageLoaded on the UI thread. exceptionCaught receives each failure from the background
 * thread.
 */
package com.syledex.core.android.lang;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.syledex.core.android.log.LogUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;

public class AsyncImageLoader {
    private static final String TAG = AsyncImageLoader.class.getName();

    public static void asyncLoadImage(String url, int position, AsyncImageLoaderCallback callback) {
	asyncLoadImage(url, position, callback, null);
    }
    
    public static void asyncLoadImage(String url, int position, AsyncImageLoaderCallback callback, 
	    File cacheDir) {
	// A new task per call. AsyncTask requires starting it from the UI thread.
	new ImageLoadTask(position, callback, cacheDir).execute(url);
    }
    
    /**
     * exceptionCaught is a no-op by default and runs on the background thread.
     */
    public static abstract class AsyncImageLoaderCallback {

	public abstract void imageLoaded(int position, Bitmap bitmap);
	
	public void exceptionCaught(Exception e) {
	    
	}
    }
    
    /**
     * Asynchronous load task.
     */
    private static class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {
	
	private HttpClient httpClient;
	private File cacheDir;
	private AsyncImageLoaderCallback callback;
	/**
	 * Passed back unchanged to imageLoaded so the caller can match the result.
	 */
	private int position;
	
	public ImageLoadTask(int position, AsyncImageLoaderCallback callback, File cacheDir) {
	    this.cacheDir = cacheDir;
	    this.position = position;
	    this.callback = callback;
	    this.httpClient = new DefaultHttpClient();
	}
	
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

	@Override
	protected Bitmap doInBackground(String... params) {
	    String imageUrl = params[0];
	    // load from file cache
	    Bitmap bitmap = null;
	    
	    if (cacheDir != null) {
		LogUtils.d(TAG, "Need to cache image.");
		try {
		    File cachedFile = new File(cacheDir, DigitalUtils.md5(imageUrl));
		    if (cachedFile.exists()) {
			String cachedFilePath = cachedFile.getAbsolutePath();
			bitmap = BitmapFactory.decodeFile(cachedFilePath);
			LogUtils.d(TAG, "Found cached image: " + cachedFilePath);
		    }
		} catch (Exception e) {
		    LogUtils.e(TAG, e.getMessage(), e);
		    // A cache read error is reported, but the download is still tried, so imageLoaded may
		    // later receive a bitmap.
		    if (callback != null) {
			callback.exceptionCaught(e);
		    }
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
		    // The file is written in full before decoding, because the stream can be read only
		    // once.
		    if (cacheDir != null) {
			File file = new File(cacheDir, DigitalUtils.md5(imageUrl));
			writeStreamToFile(in, file);
			LogUtils.d(TAG, "Save downloaded image：" + file.getAbsolutePath());
			bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
		    } else {
			bitmap = BitmapFactory.decodeStream(in);
		    }
		} catch (Exception e) {
		    LogUtils.e(TAG, e.getMessage(), e);
		    if (callback != null) {
			callback.exceptionCaught(e);
		    }
		} finally {
		    if (in != null) {
			try {
			    in.close();
			} catch (Exception e) {
			    LogUtils.e(TAG, e.getMessage(), e);
	    		    // A single load can report up to three exceptions: cache read, download and
	    		    // close.
	    		    if (callback != null) {
	    			callback.exceptionCaught(e);
	    		    }
			}
		    }
		}
	    }
	    return bitmap;
	}

	@Override
	protected void onPostExecute(Bitmap result) {
	    if (callback != null) {
		// Called even when result is null, so callers must handle a missing bitmap.
		callback.imageLoaded(position, result);
	    }
	}
    }

}
