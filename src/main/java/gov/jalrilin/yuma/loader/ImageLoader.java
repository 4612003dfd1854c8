package gov.jalrilin.yuma.loader;

import bolts.Task;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Static helper method to load an image from a URL address.
 */
public class ImageLoader {

    /**
     * Loads a URL and returns a file to that url.
     *
     * If the file exists in the local storage cache, then it will
     * be returned. Otherwise, the flag is checked to see if caching
     * should be used or not.
     *
     * @param url The url of the image to retrieve.
     * @param useCache False to ALWAYS fetch fresh content.
     * @return A future with a bitmap that results in the task.
     */
    public static Task<Bitmap> loadBitmap(final String url, final boolean useCache){

        // The download and decode are deferred into the Callable. The result is null when
        // UrlLoader gives no file, or when BitmapFactory cannot decode the file as an image.
        return Task.callInBackground(new Callable<Bitmap>() {
            @Override
            public Bitmap call() throws Exception {
                File file = UrlLoader.loadFile(url, useCache);
                if(file == null) return null;

                Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
                return bitmap;
            }
        });
    }

    /**
     * Loads a URL and returns its filepath at its scratch location.
     *
     * If the file exists in the local storage cache, then it will
     * be returned. Otherwise, the flag is checked to see if caching
     * should be used or not.
     *
     * @param url The url of the image to retrieve.
     * @param useCache False to ALWAYS fetch fresh content.
     * @return A future with the filepath to the local scratch file that is loaded.
     */
    public static Task<String> loadFilePath(final String url, final boolean useCache){

        // The result is the absolute path of the cached file, or null when UrlLoader gives no
        // file. The file is not opened or checked here.
        return Task.callInBackground(new Callable<String>() {
            @Override
            public String call() throws Exception {
                File file = UrlLoader.loadFile(url, useCache);
                if(file == null) return null;

                String path = file.getAbsolutePath();
                return path;
            }
        });
    }
}
