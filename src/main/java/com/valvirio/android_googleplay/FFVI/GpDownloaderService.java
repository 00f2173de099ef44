/*
 * Supplies the expansion downloader service with a salt, a public key string and the alarm
 * receiver class name through three overrides. The activity starts this service and connects its
 * client stub to it.
 */
package com.valvirio.android_googleplay.FFVI;

import com.google.android.vending.expansion.downloader.impl.DownloaderService;

public class GpDownloaderService extends DownloaderService {
	// placeholder salt; the application supplies its own 20 bytes
	private final static byte[] SALT = new byte[] { 0, 0, 0, 0, 0,
			0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0,
			0, 0, 0, };
	private final static String BASE64_PUBLIC_KEY = "YOUR_BASE64_PUBLIC_KEY";

	@Override
	public byte[] getSALT() {
		return SALT;
	}

	@Override
	public String getAlarmReceiverClassName() {
		// GpAlarmReceiver's class name is returned to the library.
		return GpAlarmReceiver.class.getName();
	}

	@Override
	public String getPublicKey() {
		return BASE64_PUBLIC_KEY;
	}
}
