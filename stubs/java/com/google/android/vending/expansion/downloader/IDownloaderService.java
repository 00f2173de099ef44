package com.google.android.vending.expansion.downloader;

import android.os.Messenger;

/** Stand-in for the downloader library's service interface (not the real library). */
public interface IDownloaderService {
	void requestPauseDownload();

	void requestContinueDownload();

	void setDownloadFlags(int flags);

	void onClientUpdated(Messenger clientMessenger);
}
