package com.google.android.vending.expansion.downloader.impl;

/**
 * Stand-in for Google Play's licence server, which is not to be had here: it refuses every request.
 */
final class LicenceServer {
	/** Whether the package may learn its expansion files' address; asked with its key and salt. */
	static boolean allows(String packageName, String publicKey, byte[] salt) {
		return false;
	}
}
