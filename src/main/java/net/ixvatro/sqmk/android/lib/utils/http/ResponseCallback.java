/*
 * Gets a response and body stream, or nulls and a RequestException, on the worker thread.
 */
package net.ixvatro.sqmk.android.lib.utils.http;

import java.io.InputStream;

import org.apache.http.HttpResponse;

public interface ResponseCallback {

    public void onResponse(String url, HttpResponse response, InputStream stream, RequestException exception);

}
