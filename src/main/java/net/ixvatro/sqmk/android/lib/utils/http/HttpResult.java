/*
 * Holds a response, the client that produced it and the body stream. RequestThread passes the
 * response and stream to the callback and then shuts the client's connection manager down.
 */
package net.ixvatro.sqmk.android.lib.utils.http;

import java.io.InputStream;

import org.apache.http.HttpResponse;
import org.apache.http.impl.client.DefaultHttpClient;

class HttpResult {

    private HttpResponse r;
    private DefaultHttpClient c;
    private InputStream s;

    public HttpResult(HttpResponse response, DefaultHttpClient client, InputStream stream) {

        this.r = response;
        this.c = client;
        this.s = stream;
    }


    public HttpResponse getResponse() {

        return this.r;
    }


    public DefaultHttpClient getClient() {

        return this.c;
    }


    public InputStream getStream() {

        return this.s;
    }
}
