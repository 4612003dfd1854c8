package gov.jalrilin.yuma.loader;

import android.content.Context;
import android.util.Log;

import gov.jalrilin.yuma.AirYumaApplication;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

/**
 * Static helper
 */
public class UrlLoader {

    /**
     * Loads a URL and returns a file to that url.
     *
     * If the file exists in the local storage cache, then it will
     * be returned.
     *
     * If the file is missing from the local storage cache, it will be retreived,
     * saved and then returned. Failed downloads are retried.
     *
     * @param url the address to load
     * @param useCache true to return a locally cached copy if one exists
     * @return the local file, or null if it could not be loaded
     */
    public static File loadFile(String url, boolean useCache){
        return loadFile(url, useCache, 2);
    }

    private static File loadFile(String url, boolean useCache, int retries){
        Context context = AirYumaApplication.getContext();
        URL u;
        try {
            u = new URL(url);
        } catch (MalformedURLException e) {
            Log.d("URLLoader", "URL was malformed: "+e.getLocalizedMessage());
            return null;
        }
        // Determine if we have this file cached locally or not
        String[] path = u.getFile().split("/");
        String fileName = path[path.length - 1];
        File file = new File(context.getFilesDir(), fileName);
        // With useCache false, an existing file is downloaded again and overwritten.
        if(file.exists() && useCache == true){
            return file;
        }

        // If not fetch it across the interwebs and cache it.
        HttpURLConnection conn;
        try {
            conn = (HttpURLConnection) u.openConnection();
            // A read stall over 10 s or a connect over 15 s throws an IOException, which leads to
            // the retry below.
            conn.setReadTimeout(10000 /* milliseconds */);
            conn.setConnectTimeout(15000 /* milliseconds */);
            conn.setRequestMethod("GET");
            conn.setDoInput(true);

            conn.connect();
            InputStream stream = conn.getInputStream();

            // Write the downloaded data to the local cache.
            // A partial file is deleted, so that it is never returned as the cached copy.
            OutputStream outputStream = new FileOutputStream(file);
            try {
                copyStream(stream, outputStream);
            } catch (IOException e) {
                outputStream.close();
                file.delete();
                throw e;
            } finally {
                outputStream.close();
                stream.close();
            }

            if (file.exists()) {
                return file;
            } else {
                Log.d("URLLoader", "Something went wrong.. the file should have been written...");
                return null;
            }
        } catch (IOException e) {
            Log.d("URLLoader", "IO Exception Occurred: "+e);
            Log.d("URLLoader", "RETRYING...");
            // An IOException restarts the whole load with the same arguments, including the cache
            // check, until the retries run out.
            return retries > 0 ? loadFile(url, useCache, retries - 1) : null;
        }
    }

    /**
     * Writes the contents in an Input stream to an output stream.
     *
     * @param input InputStream to read from
     * @param output OutputStream to write a file to
     * @return true if successfully
     * @throws IOException
     */
    private static Boolean copyStream(InputStream input, OutputStream output ) throws IOException {
        // Reads until end of stream (-1), at most 256 bytes at a time, and writes only the
        // bytesRead filled each pass. It always returns true; failures surface as IOException.
        byte[] buffer = new byte[256];
        int bytesRead;
        while((bytesRead = input.read(buffer)) != -1) {
            System.out.println(bytesRead);
            output.write(buffer, 0, bytesRead);
        }

        return true;
    }

}
