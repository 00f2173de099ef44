package net.ixvatro.sqmk.android.lib.manager;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.valvirio.android_googleplay.FFVI.GpDownloaderActivitya;

import net.ixvatro.sqmk.android.lib.utils.NativeUtils;

/**
 * Has no setters, so every value is fixed when the object is constructed.
 */
public class AppInfo {

	/**
	 * 생성자
	 * @param c 컨텐스트
	 * @param name 애플리케이션 이름
	 * @param key 애플리케이션 키
	 * @param url 애플리케이션 URL
	 * @param deviceKey 기기 키
	 * @param deviceRawKey 네이티브 변환 전 키
	 */
	public AppInfo(Context c, String name, String key, String url, String deviceKey, String deviceRawKey) {
		this.context = c;
		this.appName = name;
		this.appKey = key;
		this.appUrl = url;
		this.deviceKey = deviceKey;
		// The raw key goes through the native library, and then all hyphens are removed. For
		// example, if unwrap returns "ab-cd", the stored key is "abcd".
		this.hashedKey = NativeUtils.unwrap( deviceRawKey).replace( "-", "");
		ApplicationInfo appInfo = this.context.getApplicationInfo();
		try {
			// If the package lookup fails, the exception is swallowed and versionCode stays 0.
			PackageInfo packageInfo = c.getPackageManager().getPackageInfo( appInfo.packageName, GpDownloaderActivitya.decodedConstant05);
			this.versionCode = packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) { }
	}

	/**
	 * 어플리케이션 컨텐스트정보
	 */
    private Context context;

    private String appName;
    private String appKey;
    private String appUrl;

    private String deviceKey;
    /**
     * 0 means the package lookup in the constructor failed.
     */
    private int versionCode;

    private String hashedKey;

    /**
     * 어플리케이션 컨텐스트정보를 반환한다.
     * @return 컨텐스트 
     */
    public Context getContext() {
        return this.context;
    }

    /**
     * 어플리케이션 이름을 반환한다.
     * @return 어플리케이션 이름 
     */
    public String getAppName() {
        return this.appName;
    }

    /**
     * 어플리케이션 Key를 반환한다.
     * @return 어플리케이션 Key 
     */
    public String getAppKey() {
        return this.appKey;
    }

    /**
     * 어플리케이션 URL을 반환한다.
     * @return 어플리케이션 URL 
     */
    public String getAppUrl() {
        return this.appUrl;
    }

    /**
     * 단말 Key를 반환한다
     * @return 단말 Key 
     */
    public String getDeviceKey() {
        return this.deviceKey;
    }

    /**
     * 어플리케이션 버전 코드를 반환한다.
     * @return 어플리케이션 버전 코드 
     */
    public int getVersionCode() {
        return this.versionCode;
    }

    /**
     * 해시 처리 Key를 반환한다
     * @return 해시 처리 Key 
     */
    public String getHashedKey() {
        return this.hashedKey;
    }

}
