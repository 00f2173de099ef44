/*
 * Checked exception handed to ResponseCallback; RequestThread stores the real failure as its
 * cause.
 */
package net.ixvatro.sqmk.android.lib.utils.http;

public class RequestException extends Exception {

}
