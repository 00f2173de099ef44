/*
 * Static helpers that read a stream into text, hash strings to lowercase hex with MD5 or SHA-256,
 * and open a URI after a short AlarmManager delay. The hash methods feed bytes into a
 * MessageDigest and share toHex to format the digest. md5 throws on failure, while the SHA-256
 * variants return null.
 */
package net.ixvatro.sqmk.android.lib.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.SystemClock;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import net.ixvatro.sqmk.android.lib.IXVATROApplication;

public class CryptoUtils
{

    private static Boolean cachedFlag = null;

    /**
     * Reads until read returns -1, then decodes with the given charset; any exception gives an
     * empty string and drops the partial data. The stream is not closed here.
     */
    public static final String readStream(InputStream i, String charset) {
        byte[] buf = new byte[1024];
        String ret = "";
        try {
            ByteArrayOutputStream s = new ByteArrayOutputStream();
            int len = 0;
            while ((len = i.read(buf)) >= 0) {
                s.write(buf, 0, len);
            }
            ret = s.toString(charset);
            return ret;
        }
        catch (Exception ignore) {
        }
        return ret;
    }

    public static final String md5(String s)
        throws UnsupportedEncodingException, NoSuchAlgorithmException
    {
        MessageDigest md5 = MessageDigest.getInstance("MD5");
        // ISO-8859-1 maps each char to one byte, and chars outside it become '?' before hashing.
        md5.update( s.getBytes( "ISO-8859-1"));

        return CryptoUtils.toHex( md5);
    }

    private static final String toHex(MessageDigest digest) {
        StringBuilder sb = new StringBuilder();

        byte[] bytes = digest.digest();
        for (int i = 0; i < bytes.length; i++) {
            // Masking maps a negative byte into 0..255; for example 0x0A gives "a", which is
            // padded below to "0a", so the output has two characters per byte.
            String str = Integer.toHexString( 0xff & bytes[i]);

            if (str.length() < 2) {
                str = '0' + str;
            }

            sb.append( str);
        }

        return sb.toString();
    }

    public static final void scheduleUrlOpen(Context context, String scheme) {
        try {
            // Null or empty input schedules nothing.
            if ((scheme == null) || (scheme.equals( ""))) {
                return;
            }

            AlarmManager m = (AlarmManager) context.getSystemService( Context.ALARM_SERVICE);
            Intent intent = new Intent();
            intent.setAction( Intent.ACTION_VIEW);
            intent.setData( Uri.parse( scheme));
            intent.setFlags( Intent.FLAG_ACTIVITY_NEW_TASK);
            PendingIntent pi = PendingIntent.getActivity(
                context.getApplicationContext(), 0, intent, PendingIntent.FLAG_ONE_SHOT
            );

            // ELAPSED_REALTIME fires 500 ms from now without waking the device, and the one-shot
            // intent opens the URI in a new task.
            m.set( AlarmManager.ELAPSED_REALTIME, SystemClock.elapsedRealtime() + 500, pi);
        }
        catch (Exception e) {
        	IXVATROApplication.logError( null, e);
        }
    }

    /**
     * Any failure, including null input, returns null instead of throwing.
     */
    public static final String sha256(String s) {
    	String ret = null;
        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            sha256.update( s.getBytes( "ISO-8859-1"));

            ret = CryptoUtils.toHex( sha256);
        }
        catch (Exception e) {
        }
        return ret;
    }

    public static final String sha256ShiftJis(String s) {
    	String ret = null;
        try {
            MessageDigest sha256 = MessageDigest.getInstance("SHA-256");
            // Only ASCII bytes 0..126 survive, and every other character becomes a single '?'.
            // Example: "aあ" encodes to 0x61, 0x82, 0xA0, which becomes "a?" before hashing.
            byte[] bytes = s.getBytes( "Shift_JIS");

            ByteArrayOutputStream bytesOut = new ByteArrayOutputStream();
            for (int i = 0; i < bytes.length; i++) {
                if ((bytes[i] >= 0) && (bytes[i] <= 126)) { // ASCII
                    bytesOut.write( bytes[i]);
                }
                else if (((bytes[i] >= -128) && (bytes[i] <= -96)) || // 2바이트 문자: 뒤 바이트를 건너뛴다
                        ((bytes[i] >= -32) && (bytes[i] <= -1))) {
                	// A lead byte in 0x80..0xA0 or 0xE0..0xFF marks a two-byte character, and i++
                	// skips its trail byte.
                	bytesOut.write( 0x3F);
                    i++;
                }
                else { // 1바이트 가나
                	// The remaining bytes, 0x7F and 0xA1..0xDF such as half-width katakana, each
                	// become '?'.
                	bytesOut.write( 0x3F);
                }
            }
            bytesOut.close();

            sha256.update( bytesOut.toByteArray());

            ret = CryptoUtils.toHex( sha256);
        }
        catch (Exception e) {
        }
        return ret;
    }

}
