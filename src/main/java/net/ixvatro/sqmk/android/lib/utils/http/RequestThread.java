/*
 * Runs one request off the calling thread. run calls executeRequest, reports the result or the
 * failure to the callback on this thread, and then shuts down the client's connection manager.
 */
package net.ixvatro.sqmk.android.lib.utils.http;

import android.content.Context;

import java.util.Map;

import net.ixvatro.sqmk.android.lib.IXVATROApplication;

final class RequestThread extends Thread {

    /**
     * Set by startRequest before start(); run reads them once.
     */
    public String url;
    public Map headers;
    public Map params;
    public ResponseCallback callback;

    private final int mode;
    private final boolean saveCookies;
    private final Context context;


    RequestThread(int _mode, boolean _saveCookies, Context _context) {

        super();

        this.mode = _mode;
        this.saveCookies = _saveCookies;
        this.context = _context;
    }


    @Override
    public void run() {

        HttpResult ret = null;

        try {

            RequestException exception = null;

            try {
                ret = HttpRequester.executeRequest(mode, url, headers, params, saveCookies, context);
            } catch (Exception e) {
                // The original exception is kept as the cause, and the callback then gets a null
                // response and a null stream.
                exception = new RequestException();
                exception.initCause(e);
                IXVATROApplication.logError(this, e);
                ret = null;
            }

            if (ret == null) {

                callback.onResponse(url, null, null, exception);

            } else {

                callback.onResponse(url, ret.getResponse(), ret.getStream(), exception);
            }

        } finally {

            // Shutdown runs after the callback returns, even if it throws, so the body stream must
            // be read inside onResponse.
            if (ret != null) {

                try {

                    ret.getClient().getConnectionManager().shutdown();

                } catch (Exception e) {

                    IXVATROApplication.logError(this, e);
                }
            }
        }
    }

}
