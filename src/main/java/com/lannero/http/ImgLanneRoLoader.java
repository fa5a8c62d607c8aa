package com.lannero.http;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.conn.params.ConnManagerParams;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;

/**
 * Helper class to load an image from the web into a
 * <code>Bitmap</code> object.
 */
public class ImgLanneRoLoader {
    private static final String TAG = "LanneRoSDK";
    /**
     * The same 250 ms limit applies to connecting, to waiting for data and to waiting for a pooled
     * connection. A slower host gives a null bitmap.
     */
    private static final int HTTP_TIMEOUT = 250;

    private HttpClient mHttpClient;

    /**
     * Constructs an instance.
     */
    public ImgLanneRoLoader() {
    }

    /**
     * Loads a <code>Bitmap</code> object from a web address, returning
     * <code>null</code> if it could not be loaded.
     *
     * @param imageUrl the web address to load from
     * @return the Bitmap object, or null
     */
    public Bitmap loadImageBitmap(String imageUrl) {
    	Bitmap img = null;
        try {
            HttpClient httpClient = getHttpClient();
            HttpResponse httpResponse = httpClient.execute(new HttpGet(imageUrl));

            // BufferedHttpEntity reads the whole response body into memory before decoding starts.
            InputStream imageStream = new BufferedHttpEntity(httpResponse.getEntity()).getContent();
            if (imageStream != null) {
            	BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 1 decodes at full resolution.
                options.inSampleSize = 1;
                img = BitmapFactory.decodeStream(imageStream, null, options);
            }
            // The close call sits outside the null check because closeStream ignores null.
            closeStream(imageStream);
        } catch (IOException e) {
            Log.e(TAG, "Could not load image", e);
        }

        return img;
    }

    private static void closeStream(Closeable stream) {
        if (stream != null) {
            try {
                stream.close();
            } catch (IOException e) {
                Log.e(TAG, e.getMessage());
            }
        }
    }

    /**
     * The client is created on first use and reused for later loads by this instance. The timeouts
     * are set only at creation.
     */
    private HttpClient getHttpClient() {
        if (mHttpClient == null) {
            mHttpClient = new DefaultHttpClient();
            HttpParams prms = mHttpClient.getParams();
            // Set the timeout in milliseconds until a connection is established.
            HttpConnectionParams.setConnectionTimeout(prms, HTTP_TIMEOUT);
            // Set the default socket timeout (SO_TIMEOUT)
            // in milliseconds which is the timeout for waiting for data.
            HttpConnectionParams.setSoTimeout(prms, HTTP_TIMEOUT);
            ConnManagerParams.setTimeout(prms, HTTP_TIMEOUT);

        }
        return mHttpClient;
    }

}
