/*
 * Application subclass that configures the library through LibConfig when it is constructed. It
 * deletes temporary files through TempFileCleaner when onTerminate is called.
 */
package net.ixvatro.sqmk.android.lib;

import android.app.Application;

import java.util.HashMap;
import java.util.Map;

import net.ixvatro.sqmk.android.lib.manager.TempFileCleaner;
import net.ixvatro.sqmk.android.lib.utils.LibConfig;

public class IXVATROApplication extends Application {
	public IXVATROApplication() {
		LibConfig.configure("net.ixvatro.lib", false);
		cache = new HashMap();
	}

	public static void logError(Object source, Exception e) {
	}

	@Override
	public void onTerminate() {
		TempFileCleaner.deleteTempFiles();
	}

	private Map cache;

}
