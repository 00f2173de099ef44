/*
 * Checked exception thrown by execute, holding the failing request; execute attaches the original
 * error as its cause.
 */
package net.ixvatro.sqmk.android.lib.request;

public class RequestException extends Exception {
    private BaseRequest request;

    public RequestException(BaseRequest request) {
        super();
        this.request = request;
    }
}
