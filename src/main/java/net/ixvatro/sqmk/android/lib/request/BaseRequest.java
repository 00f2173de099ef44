/*
 * Base class for API requests. A subclass fills its parameters in buildRequest and calls get or
 * post. send then adds the session, the locale, the library version and, for signed calls, a
 * request id and a SHA-256 signature, and hands the call to HttpRequester, which calls back into
 * onResponse. onResponse decodes and parses the body and posts a ResponseTask to the main-looper
 * handler. That task runs parseResponse, verifyResponse and then the subclass's parseResult or
 * onFailure. The static state is filled once by init, which must run before any request is built
 * or sent.
 */
package net.ixvatro.sqmk.android.lib.request;

import android.app.Activity;
import android.content.Context;
import android.net.Uri;
import android.os.Handler;

import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;

import net.ixvatro.sqmk.android.lib.IXVATROApplication;
import net.ixvatro.sqmk.android.lib.constant.api.Api;
import net.ixvatro.sqmk.android.lib.constant.api.ParamKeys;
import net.ixvatro.sqmk.android.lib.manager.AppInfo;
import net.ixvatro.sqmk.android.lib.manager.SdkManager;
import net.ixvatro.sqmk.android.lib.utils.CryptoUtils;
import net.ixvatro.sqmk.android.lib.utils.http.HttpError;
import net.ixvatro.sqmk.android.lib.utils.http.HttpRequester;
import net.ixvatro.sqmk.android.lib.utils.http.ResponseCallback;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseRequest implements ResponseCallback {
    /**
     * init sets activity; mainHandler is assigned later, on the UI thread, by HandlerInitializer,
     * and onResponse posts every response through it.
     */
    static Activity activity;
    static Handler mainHandler;
    /**
     * Value read from another package's preferences during init; when it is null,
     * addSessionAndLocale sends no session parameter.
     */
    private static String brkSession = null;
    private static SdkManager session;
    /**
     * Both values are built in init. GET requests append versionParam, a ready key=version
     * fragment, to the URL, while POST requests send version as a header.
     */
    private static String version = null;
    private static String versionParam = null;
    /**
     * Per-request result state: reset() sets failure defaults and parseResponse overwrites them.
     * These fields are package-visible so ResponseTask can force a failure.
     */
    String errorMessage;
    HttpError listener;
    boolean success;
    int resultCode;
    /**
     * Set by send; verifyResponse demands a response signature only when this is true.
     */
    private boolean signed;
    /**
     * UUID from the most recent signed send, kept so verifyResponse can hash the same id.
     */
    private String requestId;
    private String serverMessage;
    private boolean requesting;

    /**
     * Uses '&' when the URL already has a '?': "h/p" plus "a=1" gives "h/p?a=1", and adding "b=2"
     * gives "h/p?a=1&b=2". The query is appended as given, with no encoding.
     */
    private String appendQuery(String url, String query) {
        if (url.indexOf("?") > -1) {
            return url + "&" + query;
        }
        return url + "?" + query;
    }

    /**
     * Returns a new map of single string values from the session. addRid adds the Android id hash
     * and the UUID as well.
     */
    public static HashMap commonParams(boolean addRid) {
        HashMap d = new HashMap();
        d.put(ParamKeys.DEVICE_KEY, getSession().getDeviceKey());
        d.put(ParamKeys.OS_VERSION, getSession().getOsVersion());
        d.put(ParamKeys.MODEL, getSession().getModel());
        d.put(ParamKeys.VERSION_CODE, getSession().getVersionCode());
        if (addRid) {
            d.put(ParamKeys.ANDROID_ID_HASH, getSession().getAndroidIdHash());
            d.put(ParamKeys.DEVICE_UUID, getSession().getUuid());
        }
        return d;
    }

    /**
     * Order matters: session must exist before checkBuildInfo, which loads through session's
     * class, and before loadBrkSession. Any failure, checked or not, is rethrown unwrapped through
     * sneakyThrow.
     */
    public static void init(Activity activity, String s1, String s2, String s3, String s4, String s5) {
        try {
            session = SdkManager.getInstance(new AppInfo(activity, s1, s2, s3, s4, s5));
            // The library resource is tried first and assets second. A file that exists but holds
            // the wrong number throws inside checkBuildInfo and does not fall through to the
            // second path.
            if (!checkBuildInfo("/net/ixvatro/sqmk/android/lib/res/ct.inf")
                    && !checkBuildInfo("/assets/ct.inf")) {
                String str = "Not specified buildno. Please set correct \'ct.inf\' in /assets/ct.inf";
                android.util.Log.e("net.ixvatro.lib", str);
                throw new Exception(str);
            }
            // Joins the fixed version prefix and the build number with a dot; this is the same
            // number checkBuildInfo compares against.
            version = String.format("%s.%d", "EX.1.0.4", 1385606535L);
            versionParam = String.format("%s=%s", ParamKeys.LIB_VERSION, version);
            brkSession = loadBrkSession();
            BaseRequest.activity = activity;
            // The handler must be bound to the main looper; runOnUiThread runs HandlerInitializer
            // at once when init is already on the UI thread and posts it otherwise.
            BaseRequest.activity.runOnUiThread(new HandlerInitializer());
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    /**
     * Each value is stored as a one-element list, the same shape addSignature uses. The locale is
     * Locale.toString(), for example "ja_JP".
     */
    public static void addSessionAndLocale(Map params) {
        if (brkSession != null) {
            ArrayList session = new ArrayList();
            session.add(brkSession);
            params.put(Api.BRK_SESSION, session);
        }
        ArrayList locale = new ArrayList();
        locale.add(Locale.getDefault().toString());
        params.put(Api.LOCALE, locale);
    }

    /**
     * Builds the string to sign as path|query|headerString|firstHalfOfSecret. headerString holds
     * the URL-encoded key=value header pairs in map iteration order, joined by '&'. GET passes
     * null headers, so that part is empty and the request id is signed through the query instead.
     * No signature is added when sha256 returns null.
     */
    private void addSignature(Map params, String url, Map headers) {
        String strSignature;
        if (headers != null) {
            strSignature = "";
            for (Object entry : headers.entrySet()) {
                strSignature = strSignature + "&" + URLEncoder.encode((String) ((Map.Entry) entry).getKey())
                        + "=" + URLEncoder.encode((String) ((Map.Entry) entry).getValue());
            }
            // Drops the leading separator: "&a=1&b=2" becomes "a=1&b=2".
            if (strSignature.length() > 0) {
                strSignature = strSignature.substring(1);
            }
        } else {
            strSignature = "";
        }
        Uri uri = Uri.parse(url);
        String strQuery = uri.getQuery();
        String strPath = uri.getPath();
        String strSecret = getSecret();
        // Integer division picks the first half: a 6-character secret "abcdef" gives "abc", and
        // verifyResponse uses the other half, "def".
        String strSubSecret = strSecret.substring(0, strSecret.length() / 2);
        String strSha = CryptoUtils.sha256(strPath + "|" + strQuery + "|" + strSignature + "|" + strSubSecret);
        if (strSha != null) {
            ArrayList u = new ArrayList();
            u.add(strSha);
            params.put(Api.SIGNATURE, u);
        }
    }

    // Signed successful responses must carry a header matching the hash of request id, body and secret.
    boolean verifyResponse(String response, HttpResponse headers) {
        boolean valid = false;
        // Unsigned requests and non-zero result codes pass without a check. A signed success with
        // null headers or no signature header stays invalid.
        if (!this.signed || this.resultCode != 0) {
            valid = true;
        } else if (headers != null) {
            Header[] signatureHeaders = headers.getHeaders(Api.RESPONSE_SIGNATURE);
            if (signatureHeaders.length > 0) {
                String strResBody = signatureHeaders[0].getValue();
                String strSecret = getSecret();
                // The hash input is requestId|decodedBody|secondHalfOfSecret. The header is
                // accepted if it matches the UTF-8 hash or, failing that, the Shift_JIS hash.
                String strSubSecret = strSecret.substring(strSecret.length() / 2);
                String hashInput = this.requestId + "|" + response + "|" + strSubSecret;
                valid = strResBody.equals(CryptoUtils.sha256(hashInput));
                if (!valid) {
                    valid = strResBody.equals(CryptoUtils.sha256ShiftJis(hashInput));
                }
            }
        }
        return valid;
    }

    /**
     * Returns false when the resource is absent and true when its whole content equals the build
     * number in decimal. Content that is present but different throws; the comparison is exact, so
     * a trailing newline fails it.
     */
    private static boolean checkBuildInfo(final String path) {
        try {
            long buildNo = 1385606535L;
            boolean found = true;
            InputStream inputStream = session.getClass().getResourceAsStream(path);
            if (inputStream != null) {
                String data = CryptoUtils.readStream(inputStream, "ISO-8859-1");
                if (!data.equals(Long.valueOf(buildNo).toString())) {
                    String msg = "Unmatch Lib Buildno. Please set correct \'ct.inf\' in " + path;
                    android.util.Log.e("net.ixvatro.lib", msg);
                    throw new Exception(msg);
                }
            } else {
                found = false;
            }
            return found;
        } catch (Throwable t) {
            throw sneakyThrow(t);
        }
    }

    public static Context getContext() {
        return getSession().getContext();
    }

    /**
     * Starts from reset()'s defaults, so a null json stays a failure with code 9. A missing result
     * code is caught below and also ends as code 9.
     */
    final void parseResponse(JSONObject json) {
        this.reset();
        if (json != null) {
            try {
                this.resultCode = json.getInt(ParamKeys.RESULT_CODE);
                // Read before the switch so that case 6 can show the server's own text.
                this.serverMessage = this.getStringField(json, ParamKeys.MESSAGE);
                switch (this.resultCode) {
                    // Codes -1, 9 and 10 get fixed messages. Only 0 marks success.
                    case -1: {
                        this.errorMessage = "エラーです";
                        break;
                    }
                    // Any other code keeps reset()'s message, with success still false.
                    default: {
                        break;
                    }
                    case 0: {
                        this.success = true;
                        this.errorMessage = "";
                        break;
                    }
                    case 9: {
                        this.errorMessage = "API エラーです";
                        break;
                    }
                    // A response with code 6 and no message field gets the fallback text.
                    case 6: {
                        this.errorMessage = this.serverMessage;
                        if (this.errorMessage == null) {
                            this.errorMessage = "メンテナンス中です\nしばらくしてからもう一度お試しください";
                        }
                        break;
                    }
                    case 10: {
                        this.errorMessage = "セッションエラーです";
                        break;
                    }
                }
            } catch (JSONException e) {
                this.errorMessage = "不正な戻り値です";
                this.success = false;
                this.resultCode = 9;
            }
        }
    }

    public static SdkManager getSession() {
        return session;
    }

    public static String getVersion() {
        return version;
    }

    /**
     * Reads the key from the "Settings" preferences of another installed package. If that package
     * cannot be opened, the error is logged and null is returned; if it opens but lacks the key,
     * the default constant is returned.
     */
    private static String loadBrkSession() {
        String result = null;
        try {
            result = session.getContext().createPackageContext("com.ixvatro.internal.sqmkbrkapp", Context.CONTEXT_RESTRICTED)
                    .getSharedPreferences("Settings", Context.MODE_PRIVATE)
                    .getString("brksession", "00000000000000000000000000000000");
        } catch (Exception e) {
            IXVATROApplication.logError(null, e);
        }
        return result;
    }

    /**
     * Overwrites the stored id, so verifyResponse always checks against the latest signed send of
     * this instance.
     */
    private String newRequestId() {
        this.requestId = UUID.randomUUID().toString();
        return this.requestId;
    }

    /**
     * addSignature uses the first half of this key and verifyResponse the second.
     */
    private String getSecret() {
        return SdkManager.getInstance().getHashedKey();
    }

    /**
     * The defaults describe a failed call until parseResponse records a result.
     */
    private void reset() {
        this.errorMessage = "通信に失敗しました";
        this.success = false;
        this.resultCode = 9;
        this.requesting = false;
    }

    // Returns the field with <br> tags turned into line breaks, or null for a missing or "null" value.
    public String getStringField(JSONObject json, String key) {
        String value = null;
        try {
            String raw;
            if (json != null) {
                // JSONObject.getString throws when the key is missing, and the catch below then
                // yields null. It also turns numbers into text, for example 5 into "5", which
                // getInt depends on.
                raw = json.getString(key);
            } else {
                raw = null;
            }
            if (raw != null) {
                // Each letter matches either case: "a<br>b<bR>c" becomes "a\nb\nc".
                if (!("null".equals(raw))) value = raw.replaceAll("<[Bb][Rr]>", "\n");
            } else {
                value = raw;
            }
        } catch (JSONException e) {
        }
        return value;
    }

    /**
     * Produces [path, appKey, appUrl], the list subclasses pass to Api.buildUrl.
     */
    protected List buildList(String path) {
        ArrayList list = new ArrayList();
        list.add(path);
        list.add(getSession().getAppKey());
        list.add(getSession().getAppUrl());
        return list;
    }

    /**
     * Any exception from buildRequest or send is logged and wrapped in a RequestException with the
     * original as its cause. It is thrown unchecked, so constructors that auto-execute need not
     * declare it.
     */
    public void execute() {
        try {
            this.reset();
            this.buildRequest();
        } catch (Exception e) {
            IXVATROApplication.logError(this, e);
            RequestException error = new RequestException(this);
            error.initCause(e);
            throw sneakyThrow(error);
        }
    }

    protected void onError(int code, String message) {
    }

    /**
     * Method 0 is GET: the version, any headers and the request id all go into the URL query, and
     * that final URL is what gets signed. Any other method is POST: the version and request id go
     * into headers, and the signature covers them. The caller's params and headers maps are
     * modified in place.
     */
    protected void send(int method, String url, Map params, Map headers, boolean signed) {
        this.signed = signed;
        if (params == null) {
            params = new HashMap();
        }
        addSessionAndLocale(params);
        addExtraParams(params);
        if (method == 0) {
            url = appendQuery(url, versionParam);
            if (headers != null) {
                for (Object entry : headers.entrySet()) {
                    url = appendQuery(url, (String) ((Map.Entry) entry).getKey() + "=" + (String) ((Map.Entry) entry).getValue());
                }
            }
            if (this.signed) {
                // The id must be appended before addSignature so the signed query contains it.
                url = appendQuery(url, ParamKeys.REQUEST_ID + "=" + newRequestId());
                addSignature(params, url, null);
            }
            HttpRequester.get(url, params, null, this, getContext());
        } else {
            if (headers == null) {
                headers = new HashMap();
            }
            headers.put(ParamKeys.LIB_VERSION, version);
            if (this.signed) {
                headers.put(ParamKeys.REQUEST_ID, newRequestId());
                addSignature(params, url, headers);
            }
            HttpRequester.post(url, params, headers, this, getContext());
        }
        // Set only after the request has been handed to HttpRequester; onResponse and reset clear
        // it.
        this.requesting = true;
    }

    /**
     * get always sends unsigned, and post always signed.
     */
    protected void get(String url, Map params, Map headers) {
        send(0, url, params, headers, false);
    }

    @Override
    public void onResponse(String url, HttpResponse headers, InputStream body, HttpError error) {
        JSONObject json = null;
        this.requesting = false;
        this.listener = error;
        // rawBody keeps the URL-decoded text, including '\r', because verifyResponse must hash the
        // body exactly as received. Only the copy used for JSON parsing has '\r' removed.
        String text = CryptoUtils.readStream(body, "UTF-8");
        String rawBody;
        try {
            text = URLDecoder.decode(text, "UTF-8");
            rawBody = text;
            text = text.replace("\r", "");
        } catch (UnsupportedEncodingException e1) {
            // If decoding fails, the undecoded text is both parsed and verified.
            rawBody = text;
            IXVATROApplication.logError(this, e1);
        }
        try {
            json = new JSONObject(text);
        } catch (JSONException e1) {
            // Second try with line feeds removed, for example when a raw newline sits inside a
            // string value. If this also fails, json stays null and ResponseTask treats the
            // response as a failure.
            try {
                json = new JSONObject(text.replace("\n", ""));
            } catch (JSONException e2) {
            }
        }
        ResponseTask task = new ResponseTask(this);
        task.json = json;
        task.response = headers;
        task.rawBody = rawBody;
        // All parsing and listener calls run on the main looper through this task.
        mainHandler.post(task);
    }

    /**
     * On failure, onError is called before onFailure; the return value mirrors success.
     */
    protected boolean checkResult(JSONObject json) {
        if (!this.success) {
            onError(this.resultCode, this.errorMessage);
            onFailure(json);
        }
        return this.success;
    }

    /**
     * Missing, "null" or non-integer text gives -1: "12" gives 12, while "12.0" and "abc" both
     * give -1.
     */
    public int getInt(JSONObject json, String key) {
        try {
            return Integer.parseInt(getStringField(json, key));
        } catch (Exception e) {
            return -1;
        }
    }

    /**
     * Must end by calling get or post, directly or through send.
     */
    protected abstract void buildRequest();

    protected void post(String url, Map params, Map headers) {
        send(1, url, params, headers, true);
    }

    protected void addExtraParams(Map params) {
    }

    /**
     * Returning false sends the JSON to onFailure instead of checkResult.
     */
    protected abstract boolean parseResult(JSONObject json);

    /**
     * Parses text such as "yyyy/MM/dd HH:mm:ss" in the default time zone. A missing field or text
     * that does not match the pattern yields null.
     */
    public Date getDate(JSONObject json, String key) {
        Date date;
        try {
            date = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss").parse(getStringField(json, key));
        } catch (Exception e) {
            return null;
        }
        return date;
    }

    /**
     * Receives null when the body was not JSON or a signed response failed verification.
     */
    protected abstract void onFailure(JSONObject json);

    public HttpError getListener() {
        return this.listener;
    }

    public int getResultCode() {
        return this.resultCode;
    }

    // Rethrows a checked throwable without declaring it.
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is unchecked and erased, so the original throwable propagates as is. The
        // RuntimeException return type lets callers write "throw sneakyThrow(t)".
        throw (T) thrown;
    }

}
