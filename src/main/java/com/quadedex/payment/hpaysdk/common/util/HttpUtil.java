/*
 * Sends a string as the body of a UTF-8 XML POST request and returns the response body as text, or
 * null. The call blocks while connecting and reading, each capped at 15 seconds, so it must run
 * off the Android main thread, which rejects network access. Any failure, including a non-200
 * status, yields null, so callers cannot tell a server error from a network error.
 */
package com.quadedex.payment.hpaysdk.common.util;

import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStreamWriter;
import java.net.HttpURLConnection;
import java.net.URL;

public class HttpUtil {

    /**
     * Null data sends an empty body; the finally block releases the connection whenever one was
     * opened, including on the early returns inside the try.
     */
    public static String post(String url, String data) {

        HttpURLConnection httpURLConnection = null;

        try {
            URL httpUrl = new URL(url);

            httpURLConnection = (HttpURLConnection) httpUrl.openConnection();

            httpURLConnection.setRequestMethod("POST");
            httpURLConnection.setRequestProperty("Charset", "UTF-8");
            httpURLConnection.setRequestProperty("Content-type", "application/xml");
            httpURLConnection.setDoOutput(true);
            httpURLConnection.setDoInput(true);
            httpURLConnection.setConnectTimeout(15000);
            httpURLConnection.setReadTimeout(15000);

            OutputStreamWriter outputStreamWriter = new OutputStreamWriter(httpURLConnection.getOutputStream(),
                    "UTF-8");
            if (data != null) {
                outputStreamWriter.write(data);
            }
            outputStreamWriter.flush();
            outputStreamWriter.close();
            // Only status 200 is read; any other code, such as 201 or 500, returns null without
            // reading the body.
            if (httpURLConnection.getResponseCode() == 200) {
                InputStream inputStream = httpURLConnection.getInputStream();

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                byte[] bytes = new byte[1024];
                int length;
                // Each pass reads at most 1024 bytes and appends only the count actually read, so
                // a short final chunk adds no stale bytes from the buffer.
                while ((length = inputStream.read(bytes)) != -1) {
                    byteArrayOutputStream.write(bytes, 0, length);
                }
                byteArrayOutputStream.close();
                inputStream.close();

                // The bytes are decoded as UTF-8 whatever charset the server declares.
                return new String(byteArrayOutputStream.toByteArray(), "UTF-8");
            } else {
                return null;
            }
        } catch (Exception e) {

            // The exception is logged and not rethrown, so execution falls through to the final
            // null return.
            Log.e("HTTPUtil", e.getLocalizedMessage());
        } finally {

            // the connection is null when the URL could not be opened
            if (httpURLConnection != null) {
                httpURLConnection.disconnect();
            }
        }

        return null;
    }

}
