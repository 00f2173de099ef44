package com.google.android.vending.expansion.downloader.impl;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.IDownloaderClient;

/**
 * Stand-in for the downloader library's download service (not the real library). To learn the
 * expansion file's address it asks Google Play's licence server, with the app's public key and salt;
 * that server's stand-in refuses, so the service reports fetching the address (2), then failed,
 * unlicensed (15), and sets an alarm that tries again later. No download code is written: nothing
 * reaches it.
 */
public abstract class DownloaderService extends Service {
	/** How long the licence server takes to answer. */
	static final long LICENCE_ROUND_TRIP_MS = 500;
	/** How long after a failed attempt the alarm tries again. */
	static final long RETRY_DELAY_MS = 60 * 1000;

	private final Handler handler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DownloaderServiceMarshaller.MSG_REQUEST_PAUSE_DOWNLOAD:
				// Nothing has begun: the pending licence request is dropped.
				removeCallbacks(licenceAnswer);
				setState(IDownloaderClient.STATE_PAUSED_BY_REQUEST);
				break;
			case DownloaderServiceMarshaller.MSG_REQUEST_CONTINUE_DOWNLOAD:
				askLicence();
				break;
			case DownloaderServiceMarshaller.MSG_SET_DOWNLOAD_FLAGS:
				// The flags matter to a download, and none begins here.
				break;
			case DownloaderServiceMarshaller.MSG_REQUEST_CLIENT_UPDATE:
				client = msg.replyTo;
				if (state != 0) {
					report(state);
				}
				break;
			}
		}
	};

	private final Runnable licenceAnswer = new Runnable() {
		@Override
		public void run() {
			if (!LicenceServer.allows(getPackageName(), getPublicKey(), getSALT())) {
				setState(IDownloaderClient.STATE_FAILED_UNLICENSED);
				scheduleAlarm();
			}
		}
	};

	private Messenger client;
	private int state;

	public abstract String getPublicKey();

	public abstract byte[] getSALT();

	public abstract String getAlarmReceiverClassName();

	@Override
	public IBinder onBind(Intent intent) {
		return new Messenger(handler).getBinder();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		askLicence();
		return START_NOT_STICKY;
	}

	private void askLicence() {
		setState(IDownloaderClient.STATE_FETCHING_URL);
		handler.removeCallbacks(licenceAnswer);
		handler.postDelayed(licenceAnswer, LICENCE_ROUND_TRIP_MS);
	}

	private void setState(int newState) {
		state = newState;
		report(newState);
	}

	private void report(int newState) {
		if (client == null) {
			return;
		}
		try {
			client.send(Message.obtain(null, DownloaderClientMarshaller.MSG_ONDOWNLOADSTATE_CHANGED, newState, 0));
		} catch (RemoteException e) {
			client = null;
		}
	}

	private void scheduleAlarm() {
		Intent intent = new Intent().setClassName(this, getAlarmReceiverClassName());
		PendingIntent operation = PendingIntent.getBroadcast(this, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
		AlarmManager alarms = (AlarmManager) getSystemService(ALARM_SERVICE);
		alarms.set(AlarmManager.RTC_WAKEUP, System.currentTimeMillis() + RETRY_DELAY_MS, operation);
	}
}
