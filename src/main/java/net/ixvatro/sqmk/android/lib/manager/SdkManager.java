/*
 * Process-wide singleton that turns an AppInfo into the identifiers and user agent the library
 * sends. The first getInstance(config) runs the constructor once, and the no-argument getInstance
 * returns null before that. Construction clears HTTP cookies unless the stored library version
 * matches. It also derives a prefixed hash of ANDROID_ID and loads or creates a UUID kept in
 * default shared preferences.
 */
package net.ixvatro.sqmk.android.lib.manager;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.os.Build;
import android.preference.PreferenceManager;
import android.provider.Settings;

import java.util.Locale;
import java.util.UUID;

import net.ixvatro.sqmk.android.lib.IXVATROApplication;
import net.ixvatro.sqmk.android.lib.io.file.FileIO;
import net.ixvatro.sqmk.android.lib.utils.CryptoUtils;
import net.ixvatro.sqmk.android.lib.utils.LibConfig;
import net.ixvatro.sqmk.android.lib.utils.http.HttpRequester;

public class SdkManager {

	/**
	 * 초기화 완료 구분 값
	 */
	private boolean initialized = false;

	private AppInfo config;

	/**
	 * 어플리케이션 컨텍스트 값
	 */
	private Context context;

	/**
	 * 패키지 이름
	 */
	private String packageName;

	/**
	 * 단말에서 추출한 ANDROID_ID 값
	 */
	private String androidId;

	/**
	 * ANDROID_ID 해시 값
	 */
	private String androidIdHash;

	/**
	 * Key 값
	 */
	private  String clientId;

	private String uuid;

	/**
	 * UUID 값
	 */
	private String uuidRaw;

	/**
	 * UUID 기반 Key 값
	 */
	private String uuidKey;

	/**
	 * 일시정지 구분 값
	 */
	@SuppressWarnings("unused")
	private boolean paused;

	/**
	 * 오프라인 구분 값
	 */
	@SuppressWarnings("unused")
	private boolean offline;

	/**
	 * 싱글톤 인스턴스
	 */
	private static SdkManager instance;

    private SdkManager(AppInfo config) {
    	LibConfig.configure( "net.ixvatro.lib", false);
		this.initialized = false;

		// Sets the user agent right away; getUserAgent reads only config, so the context need not
		// be set yet.
		this.setConfig( config);

		this.context = config.getContext();

		String path = config.getAppName();
		FileIO.setAwb( path);

        SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences( this.context);
        boolean cookieClear = true;
        if (pref != null) {
	        String prefVersion = pref.getString( "__ixvatro_lib_version", null);
	        // Cookies survive only when the stored version matches; a first run or a different
	        // version clears them.
	        if ("EX.1.0.4".equals( prefVersion)) {
	        	cookieClear = false;
	        }
        }
        if (cookieClear) {
        	// init cookies
        	HttpRequester.clearCookies( this.context);
        }
        // Written after the check so the next launch with this version keeps its cookies.
        pref.edit().putString( "__ixvatro_lib_version", "EX.1.0.4").commit();

    	ApplicationInfo appInfo = this.context.getApplicationInfo();
    	this.packageName = appInfo.packageName;

        try {
            this.androidId = Settings.Secure.getString( this.context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
        }
        catch (Exception e) {
            this.androidId = null;
        }

        // A hashing failure gives an empty string, so clientId then ends up as just the prefix
        // added below.
        this.androidIdHash = this.hashValue( this.androidId);
    	this.clientId = this.androidIdHash;
    	if (this.clientId == null) {
    		this.clientId = "";
    	}

    	// Once stored, the UUID is reused on every launch until the app's preferences are cleared.
    	this.uuid = pref.getString( "__ixvatro_lib_uuid", null);
		if (this.uuid == null) {
			this.uuid = UUID.randomUUID().toString();
			if (pref != null) {
				pref.edit().putString( "__ixvatro_lib_uuid", this.uuid).commit();
			}
		}
		this.uuidRaw = this.uuid;

        // Example: UUID "abc" gives uuid "xuabc" and uuidKey "xcabc"; a 32-character MD5 hash
        // gives a 34-character clientId.
        this.clientId = "xa" + this.clientId;
		this.uuid = "xu" + this.uuid;
		this.uuidKey = "xc" + this.uuidRaw;

		this.paused = false;
		this.offline = false;

		this.initialized = true;
    }

	/**
	 * Encodes the input with FileIO's key, then returns its MD5 hex; any exception is logged and
	 * yields an empty string.
	 */
	private String hashValue(String str) {
		String ret = "";
	    try {
	    	str = FileIO.encode( str, FileIO.encodeKey);
			ret = CryptoUtils.md5( str);
		} catch (Exception e) {
			IXVATROApplication.logError( this, e);
		}
		return ret;
	}

	public static SdkManager getInstance() {
        if (instance == null) {
            return null;
        }
        return instance;
    }

    /**
     * SdkManager 객체를 생성한다.
     * @param config 애플리케이션 설정 정보
     */
    public static SdkManager getInstance(AppInfo config) {
    	// Only the first config builds the instance; later arguments are ignored here, though
    	// setConfig can still replace it.
    	if (instance == null) {
        	instance = new SdkManager( config);
        }
    	return instance;
    }

	public String getUserAgent() {
		// Example: app key K and URL U give "SQSM-APP fv01 (sqmk/K/U; model; release; EX.1.0.4;
		// locale)", with %02d padding 1 to 01.
		String fmt = "SQSM-APP fv%02d (%s/%s/%s; %s; %s; %s; %s)";
		
		String libVersion = "EX.1.0.4";

		return String.format(
				fmt, 1,
				"sqmk", this.config.getAppKey(), this.config.getAppUrl(),
				Build.MODEL, Build.VERSION.RELEASE,
				libVersion, Locale.getDefault().toString()
			);

	}

    /**
     * Replacing the config refreshes the user agent, but the context, identifiers and cookie state
     * keep their constructor values.
     */
    public void setConfig(AppInfo config) {
		this.config = config;
		
		HttpRequester.setUserAgent( this.getUserAgent());
    }

    public Context getContext() {
    	return this.context;
    }

    public String getAppKey() {
        return this.config.getAppKey();
    }

    public String getAppUrl() {
        return this.config.getAppUrl();
    }

    public String getDeviceKey() {
        return this.config.getDeviceKey();
    }

    /**
     * Returned as text; it is "0" when AppInfo could not look up its own package.
     */
    public String getVersionCode() {
        return String.valueOf( this.config.getVersionCode());
    }

    public String getModel() {
        return Build.MODEL;
    }

    public String getOsVersion() {
        return Build.VERSION.RELEASE;
    }

    /**
     * Returns clientId, which carries the "xa" prefix rather than the bare hash.
     */
    public String getAndroidIdHash() {
        return this.clientId;
    }

    public String getUuid() {
    	return this.uuid;
    }

    public String getUuidKey() {
    	return this.uuidKey;
    }

	public String getHashedKey() {
		return this.config.getHashedKey();
	}

}
