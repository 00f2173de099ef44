/*
 * Creates BaseRequest's main-looper Handler; init runs this on the UI thread.
 */
package net.ixvatro.sqmk.android.lib.request;

import android.os.Handler;

class HandlerInitializer implements Runnable {
	HandlerInitializer() {
		super();
	}

	@Override
	public void run() {
		BaseRequest.mainHandler = new Handler(BaseRequest.activity.getMainLooper());
	}
}
