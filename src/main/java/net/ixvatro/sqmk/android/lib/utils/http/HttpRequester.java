/*
 * Runs HTTP GET and POST requests on background threads through the Apache HttpClient and ties
 * them to the Android WebView cookie store. The get and post methods hand a RequestThread its URL,
 * headers, params and callback. The thread calls executeRequest, which re-encodes the URL, builds
 * a client whose https scheme uses TlsSocketFactory, sends the request and, when asked, copies
 * Set-Cookie values into the CookieManager. The userAgent field is shared by every later request
 * in the process.
 */
package net.ixvatro.sqmk.android.lib.utils.http;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Set;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.HttpVersion;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.client.params.ClientPNames;
import org.apache.http.client.params.CookiePolicy;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.protocol.BasicHttpContext;
import org.apache.http.protocol.HTTP;
import org.apache.http.protocol.HttpContext;

public class HttpRequester {

    /**
     * Sent as the User-Agent header when not null; until setUserAgent is called it stays null and
     * no such header is added.
     */
    private static String userAgent = null;

    /**
     * Returns the shared CookieManager after a sync. The first sync throws while no
     * CookieSyncManager exists yet, so the catch creates one from the application context and
     * syncs again.
     */
    public final static CookieManager getCookieManager(Context context) {

        try {
            CookieSyncManager.getInstance().sync();
        } catch (Exception e) {
            CookieSyncManager.createInstance(context.getApplicationContext());
            CookieSyncManager.getInstance().sync();
        }

        CookieManager.getInstance().acceptCookie();
        // Expired cookies are dropped before the manager is handed out.
        CookieManager.getInstance().removeExpiredCookie();

        return CookieManager.getInstance();
    }


    /**
     * Starts one new thread per call and returns at once; the result arrives only through cb.
     * Method 0 means GET and any other value means POST, and cookies decides whether Set-Cookie
     * headers are stored.
     */
    public static final void startRequest(int method, String url, Map headers, Map params, ResponseCallback cb, boolean cookies, Context context) {

        final RequestThread rt = new RequestThread(method, cookies, context);

        // The fields are filled before start(), so the thread sees them when run begins.
        rt.url = url;
        rt.headers = headers;
        rt.params = params;
        rt.callback = cb;

        rt.start();
    }


    public static void setUserAgent(String userAgent) {

        HttpRequester.userAgent = userAgent;
    }


    public static final void get(String url, Map headers, Map params, ResponseCallback cb, Context context) {

        startRequest(0, url, headers, params, cb, true, context);
    }


    /**
     * Builds and sends one request on the calling thread. It returns the response together with
     * its client, so the caller can read the body stream and then shut the client down. Any
     * failure, from a malformed URL to a network error, is thrown to the caller.
     */
    static final HttpResult executeRequest(int method, String url, Map headers, Map params, boolean cookies, Context context) throws Exception {

        final URL url_obj = new URL(url);

        try {
            // The multi-argument constructor quotes illegal characters, e.g. a space in the path
            // becomes %20; port -1 means none was given. It also quotes the '%' of escapes the URL
            // already has, so "%41" comes out "%2541"; those are turned back.
            URI uri = new URI(url_obj.getProtocol(), url_obj.getUserInfo(), url_obj.getHost(), url_obj.getPort(), url_obj.getPath(),
                    url_obj.getQuery(), url_obj.getRef());

            // A bare percent sign is left quoted: the path "50%off" becomes "50%25off" in the URI,
            // and because "of" is not two hex digits the replace keeps it.
            url = uri.toURL().toString().replaceAll("%25(?=[0-9A-Fa-f]{2})", "%");

        } catch (URISyntaxException e) {
            // keep the URL as given when it cannot be re-encoded
        }

        // SSL

        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // Loading with null data leaves the key store empty; it is only handed to
        // TlsSocketFactory, whose context checks chains with PlatformTrustManager.
        trustStore.load(null, null);

        SSLSocketFactory sslSocketFactory = new TlsSocketFactory(trustStore);
        // TlsSocketFactory.createSocket calls this verifier on the host after layering TLS.
        sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);

        // 443 is the port used when an https URL names none.
        Scheme sslScheme = new Scheme("https", sslSocketFactory, 443);

        // HttpClient

        DefaultHttpClient httpclient;

        // A new client is built for each request; RequestThread shuts its connection manager down
        // after the callback.
        httpclient = new DefaultHttpClient();
        httpclient.getConnectionManager().getSchemeRegistry().register(sslScheme);

        HttpContext httpContext = new BasicHttpContext();
        httpContext.setAttribute("http.protocol.version", HttpVersion.HTTP_1_1);
        httpContext.setAttribute("http.protocol.expect-continue", false);
        httpContext.setAttribute("http.protocol.content-charset", "UTF-8");

        // GETter/POSTer

        HttpUriRequest request = null;

        // Only this GET branch sets the 30-second connect and read timeouts and the
        // browser-compatible cookie policy.
        if (method == 0) {

            HttpParams clientParams = httpclient.getParams();

            HttpConnectionParams.setConnectionTimeout(clientParams, 30000);
            HttpConnectionParams.setSoTimeout(clientParams, 30000);

            clientParams.setParameter(ClientPNames.COOKIE_POLICY, CookiePolicy.BROWSER_COMPATIBILITY);

            // For GET, each params entry becomes a client parameter keyed by its name; nothing is
            // appended to the URL's query.
            if (params != null) {

                Set entries_x = params.entrySet();
                Iterator entryit_x = entries_x.iterator();

                while (entryit_x.hasNext()) {
                    Entry entry = (Entry) entryit_x.next();
                    clientParams.setParameter((String) entry.getKey(), entry.getValue());
                }
            }

            request = new HttpGet(url);

        } else {

            HttpPost request_post = new HttpPost(url);

            ArrayList<BasicNameValuePair> postParams = new ArrayList<BasicNameValuePair>();

            // Keys and values must be Strings or the casts throw ClassCastException. For example,
            // {q: "a b"} is sent as the UTF-8 form body q=a+b.
            if (params != null) {

                Set entries_x = params.entrySet();
                Iterator entryit_x = entries_x.iterator();

                while (entryit_x.hasNext()) {
                    Entry entry = (Entry) entryit_x.next();
                    postParams.add(new BasicNameValuePair((String) entry.getKey(), (String) entry.getValue()));
                }
            }

            UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(postParams, HTTP.UTF_8);
            request_post.setEntity(formEntity);

            request = request_post;
        }

        // Locale.toString gives a form such as en_US, with an underscore.
        request.addHeader("Accept-Language", Locale.getDefault().toString());

        if (userAgent != null) {

            request.addHeader("User-Agent", userAgent);
        }

        // Each headers value must be a List of Strings, and every element becomes its own header.
        // So {Accept: [a, b]} adds two Accept headers after the defaults above.
        if (headers != null) {

            Set entries_x = headers.entrySet();
            Iterator entryit_x = entries_x.iterator();

            while (entryit_x.hasNext()) {
                Entry entry = (Entry) entryit_x.next();
                for (int ctr = 0; ctr <((List) entry.getValue()).size(); ctr ++) {
                    request.addHeader((String) entry.getKey(), (String) ((List) entry.getValue()).get(ctr));
                }
            }
        }

        HttpResponse response = httpclient.execute(request, httpContext);

        // getHeaders matches names case-insensitively, so this finds Set-Cookie headers. Each one
        // is stored against the re-encoded url, and then the store is pruned and synced.
        if (cookies == true) {

            Header[] cookies_str = response.getHeaders("SET-COOKIE");
            CookieManager cm = getCookieManager(context);

            for (int ctr = 0; ctr <cookies_str.length; ctr ++) {
                cm.setCookie(url, cookies_str[ctr].getValue());
            }

            cm.removeExpiredCookie();
            CookieSyncManager.getInstance().sync();
        }

        // The entity's content stream is returned unread; it stays usable only until the client's
        // connection manager is shut down.
        return new HttpResult(response, httpclient, response.getEntity().getContent());
    }


    /**
     * Empties the whole WebView cookie store, not just cookies set here, and syncs so the removal
     * is saved.
     */
    @SuppressWarnings("deprecation")
	public static final void clearCookies(Context context) {

        getCookieManager(context).removeAllCookie();
        CookieSyncManager.getInstance().sync();
    }


    /**
     * POST with cookie saving on; params are sent as a URL-encoded form body.
     */
    public static final void post(String url, Map headers, Map params, ResponseCallback cb, Context context) {

        startRequest(1, url, headers, params, cb, true, context);
    }
}
