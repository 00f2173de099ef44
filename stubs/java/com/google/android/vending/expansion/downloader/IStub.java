package com.google.android.vending.expansion.downloader;

import android.content.Context;
import android.os.Messenger;

/** Stand-in for the downloader library's client stub (not the real library). */
public interface IStub {
	Messenger getMessenger();

	void connect(Context context);

	void disconnect(Context context);
}
