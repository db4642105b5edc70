/*
 * Loads bitmaps for URLs through one shared instance, looking first in an in-memory map of soft
 * references, then in files under a store directory inside the cache folder, and finally with an
 * HTTP GET. initialize must run once, on a thread with a Looper, before getInstance returns
 * anything but null. The Handler made there is where requests are submitted, results are delivered
 * and cache writes happen. getFromUrl returns a Task that a fixed pool of worker threads runs; the
 * Task hands each found bitmap back through the Handler to the caller's ImageStore.Runnable unless
 * cancelled, and fills whichever cache levels missed. Methods that touch the map or the files are
 * synchronized on the instance.
 */
package com.lorvinia.irecommend.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/*
 * This class provides downloading of images.
 *
 * Downloaded images are cached in-memory as well as
 * on disk.
 */
public class ImageStore {
    protected static String TAG = "ImageStore";
    /**
     * Read only when the instance is built, so changing it after initialize does not resize the
     * pool.
     */
    protected static int MaximumNumberOfThreads = 5;
    protected static ImageStore SharedInstance = null;

    protected File mCacheDir;
    protected File mStoreDir;
    protected ExecutorService mService;
    /**
     * Keys are full URLs. Soft references let the garbage collector reclaim bitmaps under memory
     * pressure; a cleared entry stays in the map and reads back as a miss.
     */
    protected HashMap<String, SoftReference<Bitmap>> mMemoryCache;
    protected Handler mHandler;

    private ImageStore(File cacheDir) {
        mService = Executors.newFixedThreadPool(MaximumNumberOfThreads);
        mMemoryCache = new HashMap<String, SoftReference<Bitmap>>();
        // Handler() binds to the calling thread's Looper, so every post below runs on the thread
        // that first called initialize.
        mHandler = new Handler();

        mCacheDir = cacheDir;
        // Image files live in a .ImageStore subdirectory, created here with any missing parents.
        mStoreDir = new File(cacheDir, ".ImageStore/");
        mStoreDir.mkdirs();
    }

    public static ImageStore getInstance() {
        return SharedInstance;
    }

    public static ImageStore initialize(File cacheDir) {
        // Later calls return the existing instance and ignore their cacheDir argument.
        if (SharedInstance == null)
            SharedInstance = new ImageStore(cacheDir);

        return SharedInstance;
    }

    /*
     * Clear memory cache.
     */
    synchronized public void clearMemoryCache() {
        mMemoryCache.clear();
        Log.d(TAG, "Cleared memory cache");
    }

    protected synchronized void cacheBitmapInMemory(String aUrl, Bitmap aBitmap) {
        SoftReference<Bitmap> ref = new SoftReference<Bitmap>(aBitmap);
        mMemoryCache.put(aUrl, ref);
    }

    /*
     * Get the proper File object to store the image
     * downloaded from the given url.
     */
    protected File fileForUrl(String aUrl) {
        return new File(mStoreDir, aUrl.replaceAll("/|:", "_"));
    }

    protected synchronized void cacheBitmap(String aUrl, Bitmap aBitmap, byte[] data) {
        cacheBitmapInMemory(aUrl, aBitmap);

        // The bytes are written under a name from the current millisecond clock and only then
        // renamed to the URL's name, so the file that fileForUrl points to appears once the write
        // has finished.
        File file = new File(mStoreDir, String.format("%d", System.currentTimeMillis()));
        try {
            if (file.createNewFile()) {
                OutputStream os = new FileOutputStream(file);
                os.write(data, 0, data.length);
                os.close();
            }
            file.renameTo(fileForUrl(aUrl));
        } catch (IOException e1) {
        }
    }

    /*
     * Get the cached bitmap from disk.
     */
    protected synchronized Bitmap getBitmapFromDiskCache(String aUrl) {
        File file = fileForUrl(aUrl);
        try {
            if (file.exists()) {
                InputStream is = new FileInputStream(file);
                // The whole file is read into one buffer; if BitmapFactory cannot decode it, the
                // method falls through to null and the Task goes on to download.
                int len = (int) file.length();
                byte buffer[] = new byte[len];
                is.read(buffer, 0, len);
                is.close();

                Bitmap b = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
                if (b != null) {
                    return b;
                }
            }
        } catch (FileNotFoundException e) {
        } catch (IOException e) {
        }

        return null;
    }

    /*
    * Retrieve bitmap from in memory HashMap.
    */
    protected synchronized Bitmap getBitmapFromMemoryCache(String aUrl) {
        SoftReference<Bitmap> ref = mMemoryCache.get(aUrl);
        if (ref != null)
            return ref.get();

        return null;
    }

    /**
     * Declared with the same simple name as java.lang.Runnable, so inside this class the platform
     * interface has to be written with its full name.
     */
    public interface Runnable {
        public void run(Bitmap aBitmap);
    }

    /*
     * Download the image on the ExecutorService thread pool.
     * The code first looks in the in-memory cache for the
     * bitmap, then on disk and finally via an http connection.
     */
    public Task getFromUrl(final String aUrl, final Runnable runnable) {
        // The Task is returned at once, before it is even submitted, so the caller can cancel it
        // at any point.
        final Task task = new Task(aUrl, runnable);
        mHandler.post(new java.lang.Runnable() {
            @Override
            public void run() {
                mService.submit(task);
            }
        });

        return task;
    }

    public class Task implements java.lang.Runnable {
        protected String mUrl;
        protected Runnable mRunnable;
        protected boolean mCancelled;

        public Task(String aUrl, Runnable aRunnable) {
            mUrl = aUrl;
            mRunnable = aRunnable;
            mCancelled = false;
        }

        /**
         * Only stops delivery: the lookup, download and caching still go ahead.
         */
        public void cancel() {
            mCancelled = true;
        }

        /**
         * Delivery is posted to the Handler thread, and the cancel flag is read there, just before
         * the callback runs.
         */
        protected void commitBitmap(final Bitmap aBitmap) {
            mHandler.post(new java.lang.Runnable() {
                @Override
                public void run() {
                    if (mCancelled == false)
                        mRunnable.run(aBitmap);
                }
            });
        }

        @Override
        public void run() {
            // Runs on a pool thread. Each cache level found empty falls through to the next, and
            // when nothing decodable is found, the status is not 200 or an IOException occurs, the
            // callback is never called.
            Bitmap bitmap = getBitmapFromMemoryCache(mUrl);
            if (bitmap != null) {
                commitBitmap(bitmap);
            } else {
                bitmap = getBitmapFromDiskCache(mUrl);
                if (bitmap != null) {
                    commitBitmap(bitmap);
                    final Bitmap bm = bitmap;
                    // Filling the memory cache is posted to the Handler thread, after the delivery
                    // posted just above.
                    mHandler.post(new java.lang.Runnable() {
                        @Override
                        public void run() {
                            cacheBitmapInMemory(mUrl, bm);
                        }
                    });
                } else {
                    // Download from the provided url
                    try {

                        DefaultHttpClient httpClient = new DefaultHttpClient();
                        HttpGet httpGet = new HttpGet(mUrl);
                        HttpResponse httpResponse = httpClient.execute(httpGet);
                        // Only a 200 response is read; any other status ends the task without
                        // logging.
                        if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {
                            HttpEntity entity = httpResponse.getEntity();
                            if (entity != null) {
                                final byte bytes[] = EntityUtils.toByteArray(entity);
                                bitmap = BitmapFactory.decodeByteArray(bytes, 0, bytes.length);
                                if (bitmap != null) {
                                    commitBitmap(bitmap);
                                    final Bitmap bm = bitmap;
                                    // Both caches are filled from the Handler thread, with the
                                    // downloaded bytes written to disk as they came rather than a
                                    // re-encoded bitmap.
                                    mHandler.post(new java.lang.Runnable() {
                                        @Override
                                        public void run() {
                                            cacheBitmap(mUrl, bm, bytes);
                                        }
                                    });
                                }
                            }
                        }
                    } catch (IOException e) {
                        Log.e(TAG, "Error downloading " + mUrl + " (" + e.getMessage() + ")");
                    }
                }
            }
        }
    }
}
