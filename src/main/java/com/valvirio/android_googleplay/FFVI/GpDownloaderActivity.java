/*
 * Runs a screen that makes sure the app's main expansion file is on the device, then finishes with
 * result 1. onCreate finishes at once if a debug.txt file or the expansion file already exists.
 * Otherwise it builds the UI and asks the downloader library to start GpDownloaderService. The
 * client stub connects in onStart and disconnects in onStop, and once connected,
 * onServiceConnected creates the remote proxy that the buttons and state handling use. Progress
 * and state callbacks update the views, and state 5 runs a background file check that either
 * finishes the activity or shows a failure with a cancel button.
 */
package com.valvirio.android_googleplay.FFVI;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Messenger;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.android.vending.expansion.downloader.DownloadProgressInfo;
import com.google.android.vending.expansion.downloader.DownloaderClientMarshaller;
import com.google.android.vending.expansion.downloader.DownloaderServiceMarshaller;
import com.google.android.vending.expansion.downloader.Helpers;
import com.google.android.vending.expansion.downloader.IDownloaderClient;
import com.google.android.vending.expansion.downloader.IDownloaderService;
import com.google.android.vending.expansion.downloader.IStub;

import java.io.File;

public class GpDownloaderActivity extends Activity implements IDownloaderClient {
	private static final String LOG_TAG = "LVLDownloader";
	/**
	 * mStatePaused holds one of these three modes, and the pause button acts on it. PAUSE means
	 * the download is paused, NOPAUSE means it is running, and EXIT makes a tap finish the
	 * activity.
	 */
	private static final int PAUSE_STATE_NOPAUSE = 0;
	private static final int PAUSE_STATE_PAUSE = 1;
	private static final int PAUSE_STATE_EXIT = 2;
	TextView mStatusText;
	private ProgressBar mPB;
	private TextView mProgressFraction;
	private TextView mProgressPercent;
	private TextView mAverageSpeed;
	private TextView mTimeRemaining;
	Button mPauseButton;
	private Button mWiFiSettingsButton;

	private int mState;
	int mStatePaused;
	/**
	 * Stays null until onServiceConnected builds the proxy from the service's messenger.
	 */
	IDownloaderService mRemoteService;
	private IStub mDownloaderClientStub;

	/**
	 * Set only by getObbFileName, and left unset when the package lookup fails.
	 */
	String mObbFileName;
	boolean mCancelValidation;
	View mDashboard;
	View mCellMessage;

	/**
	 * Maps a downloader state code to its status text. Codes 17 and those outside 1 to 19 fall back
	 * to the unknown-state string, and codes 6, 8 to 11 and 13 share one network message.
	 */
	private int getDownloaderStringResourceIDFromState(int state) {
		int ret;
		switch (state) {
		case 1:
			ret = R.string.state_idle;
			break;

		case 2:
			ret = R.string.state_fetching_url;
			break;

		case 3:
			ret = R.string.state_connecting;
			break;

		case 4:
			ret = R.string.state_downloading;
			break;

		case 5:
			ret = R.string.state_completed;
			break;

		case 6:
		case 8:
		case 9:
		case 10:
		case 11:
		case 13:
			ret = R.string.state_paused_network_unavailable;
			break;

		case 7:
			ret = R.string.state_paused_by_request;
			break;

		case 14:
			ret = R.string.state_paused_storage_unavailable;
			break;

		case 15:
			ret = R.string.state_failed_unlicensed;
			break;

		case 16:
			ret = R.string.state_failed_fetching_url;
			break;

		case 12:
			ret = R.string.state_paused_roaming;
			break;

		case 18:
			ret = R.string.state_failed_canceled;
			break;

		case 19:
			ret = R.string.state_failed;
			break;

		default:
			ret = R.string.state_unknown;
		}

		return ret;
	}

	/**
	 * Builds the name from the installed versionCode and package name. For example, versionCode 12
	 * and package com.example.app give main.12.com.example.app.obb. Returns false and leaves
	 * mObbFileName untouched when getPackageInfo throws.
	 */
	private boolean getObbFileName() {
		boolean ret = false;

		String packageName = getPackageName();
		PackageInfo packInfo = null;

		try {
			packInfo = getPackageManager().getPackageInfo(packageName,
					GpDownloaderActivityConstants.packageInfoFlags);
		} catch (PackageManager.NameNotFoundException e) {
		} finally {
			// The assignment sits in finally but only runs when the lookup returned info, because
			// a thrown NameNotFoundException leaves packInfo null.
			if (null != packInfo) {
				mObbFileName = "main" + "." + packInfo.versionCode + "."
						+ packageName + ".obb";
				ret = true;
			}
		}

		return ret;
	}

	/**
	 * Creates a fresh client stub and re-inflates the layout, so each call replaces every view
	 * field and click listener. onCreate may call this twice.
	 */
	private void initializeDownloadUI() {
		mDownloaderClientStub = DownloaderClientMarshaller.CreateStub(this,
				GpDownloaderService.class);
		setContentView(R.layout.downloader);

		mPB = (ProgressBar) findViewById(R.id.progressBar);
		mStatusText = (TextView) findViewById(R.id.statusText);
		mProgressFraction = (TextView) findViewById(R.id.progressAsFraction);
		mProgressPercent = (TextView) findViewById(R.id.progressAsPercentage);
		mAverageSpeed = (TextView) findViewById(R.id.progressAverageSpeed);
		mTimeRemaining = (TextView) findViewById(R.id.progressTimeRemaining);
		mDashboard = findViewById(R.id.downloaderDashboard);
		mCellMessage = findViewById(R.id.approveCellular);
		mPauseButton = (Button) findViewById(R.id.pauseButton);
		mWiFiSettingsButton = (Button) findViewById(R.id.wifiSettingsButton);

		// The button acts on its current state. When paused it resumes, when running it pauses,
		// and in any other state it finishes with result 0. Until onServiceConnected sets
		// mRemoteService, a tap does nothing.
		mPauseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (mRemoteService == null) {
					return;
				}
				if (mStatePaused == PAUSE_STATE_PAUSE) {
					mRemoteService.requestContinueDownload();
					setButtonPausedState(PAUSE_STATE_NOPAUSE);
				} else if (mStatePaused == PAUSE_STATE_NOPAUSE) {
					mRemoteService.requestPauseDownload();
					setButtonPausedState(PAUSE_STATE_PAUSE);
				} else {
					GpDownloaderActivity.this.setResult(RESULT_CANCELED);
					finish();
				}
			}
		});

		mWiFiSettingsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				startActivity(new Intent(Settings.ACTION_WIFI_SETTINGS));
			}
		});

		Button resumeOnCell = (Button) findViewById(R.id.resumeOverCellular);
		resumeOnCell.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				mRemoteService.setDownloadFlags(1);
				mRemoteService.requestContinueDownload();
				mCellMessage.setVisibility(GpDownloaderActivityConstants.goneShift);
			}
		});
	}

	/**
	 * The label names the action a tap would take. A paused download shows resume, a running one
	 * shows pause, and EXIT shows continue.
	 */
	final void setButtonPausedState(int state) {
		mStatePaused = state;
		int stringResourceID = state == PAUSE_STATE_PAUSE ? R.string.text_button_resume
				: state == PAUSE_STATE_NOPAUSE ? R.string.text_button_pause
						: R.string.text_button_continue;
		mPauseButton.setText(stringResourceID);
	}

	/**
	 * mState starts at 0, so repeated callbacks with the same state skip the text update. A first
	 * state of 0 keeps whatever text the layout set.
	 */
	private void setState(int newState) {
		if (mState != newState) {
			mState = newState;
			mStatusText.setText(getDownloaderStringResourceIDFromState(newState));
		}
	}

	/**
	 * Resolves the bare name through Helpers.generateSaveFileName into the downloader's save
	 * location before testing for existence.
	 */
	boolean doesFileExist(Context context, String fileName) {
		return new File(Helpers.generateSaveFileName(context, fileName)).exists();
	}

	boolean expansionFilesDelivered() {
		return doesFileExist(this, mObbFileName);
	}

	// perform download on start activity
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// A debug.txt in the save location skips all downloading and reports result 1 straight
		// away.
		if (doesFileExist(this, "debug.txt")) {
			this.setResult(1);
			this.finish();
		} else {
			getObbFileName();
			initializeDownloadUI();

			if (!expansionFilesDelivered()) {
				try {
					// The notification intent copies the launch action and categories so a tap
					// reopens this activity. FLAG_ACTIVITY_CLEAR_TOP reuses an instance already on
					// the stack.
					Intent launchIntent = GpDownloaderActivity.this.getIntent();
					Intent intentToLaunchThisActivityFromNotification = new Intent(
							this, getClass());
					intentToLaunchThisActivityFromNotification
							.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
									| Intent.FLAG_ACTIVITY_CLEAR_TOP);
					intentToLaunchThisActivityFromNotification
							.setAction(launchIntent.getAction());

					if (launchIntent.getCategories() != null) {
						for (String category : launchIntent.getCategories()) {
							intentToLaunchThisActivityFromNotification
									.addCategory(category);
						}
					}

					// When the service was started, the UI is built again to attach a fresh stub.
					if (DownloaderClientMarshaller.NO_DOWNLOAD_REQUIRED != DownloaderClientMarshaller.startDownloadServiceIfRequired(this,
							PendingIntent.getActivity(this,
									0,
									intentToLaunchThisActivityFromNotification,
									PendingIntent.FLAG_UPDATE_CURRENT),
							GpDownloaderService.class)) {
						initializeDownloadUI();
					}
				} catch (PackageManager.NameNotFoundException e) {
					Log.e(LOG_TAG, "Cannot find own package! MAYDAY!");
					e.printStackTrace();
				}

			} else {
				// The expansion file is already in place, so the activity reports result 1 without
				// starting the service.
				this.setResult(1);
				this.finish();
			}
		}
	}

	@Override
	protected void onDestroy() {
		this.mCancelValidation = true;
		super.onDestroy();
	}

	@Override
	public void onDownloadProgress(DownloadProgressInfo progress) {
		// Byte counts are shifted right by this amount before reaching the int-based ProgressBar,
		// so totals above Integer.MAX_VALUE still fit.
		int sizeRepresentation = GpDownloaderActivityConstants.goneShift;
		mAverageSpeed.setText(getString(R.string.text_average_speed,
				Helpers.getSpeedString(progress.mCurrentSpeed)));
		mTimeRemaining.setText(getString(R.string.text_time_remaining,
				Helpers.getTimeRemaining(progress.mTimeRemaining)));

		mPB.setMax((int) (progress.mOverallTotal >> sizeRepresentation));
		mPB.setProgress((int) (progress.mOverallProgress >> sizeRepresentation));
		// The percentage uses the unshifted counts, so 250 of 1000 bytes shows 25%. A zero total
		// would throw ArithmeticException here.
		mProgressPercent.setText(Long.toString(progress.mOverallProgress * 100
				/ progress.mOverallTotal)
				+ "%");
		// Shifting right then left clears the low bits, so the fraction shows the same
		// rounded-down amounts the bar uses.
		mProgressFraction.setText(Helpers.getDownloadProgressString(
				progress.mOverallProgress >> sizeRepresentation << sizeRepresentation,
				progress.mOverallTotal >> sizeRepresentation << sizeRepresentation));
	}

	@Override
	public void onDownloadStateChanged(int newState) {
		setState(newState);
		boolean showDashboard = true;
		boolean indeterminate = true;
		int pauseState;
		switch (newState) {
		case 1:
			pauseState = PAUSE_STATE_NOPAUSE;
			break;

		case 3:
		case 2:
			pauseState = PAUSE_STATE_NOPAUSE;
			break;

		case 4:
			indeterminate = false;
			pauseState = PAUSE_STATE_NOPAUSE;
			break;

		case 5:
			mProgressPercent.setText("100%");
			// The bar's maximum is scaled back up by 8 bits to show a completed fraction. The case
			// then returns before the visibility and button updates, so validation's onPreExecute
			// sets up the UI instead.
			mProgressFraction
					.setText(Helpers.getDownloadProgressString(mPB.getMax() << 8,
							mPB.getMax() << 8));
			mTimeRemaining
					.setText(getString(R.string.text_time_remaining,
							0));
			validateXAPKZipFiles();
			return;

		case 7:
			indeterminate = false;
			pauseState = PAUSE_STATE_PAUSE;
			break;

		case 8:
		case 9:
		case 10:
			// These states are answered at once by setting download flag 1 and resuming. This
			// needs mRemoteService to be connected already.
			mRemoteService.setDownloadFlags(1);
			mRemoteService.requestContinueDownload();
			indeterminate = false;
			pauseState = PAUSE_STATE_PAUSE;
			break;

		case 12:
		case 14:
			indeterminate = false;
			pauseState = PAUSE_STATE_PAUSE;
			break;

		case 15:
		case 18:
		case 19:
			// The failure states hide the dashboard and leave only the status text and the button
			// visible.
			showDashboard = false;
			indeterminate = false;
			pauseState = PAUSE_STATE_PAUSE;
			break;

		case 16:
			indeterminate = false;
			// EXIT mode turns the next pause-button tap into finishing with RESULT_CANCELED.
			pauseState = PAUSE_STATE_EXIT;
			break;

		// States 6, 11, 13, 17 and any unlisted code land here and show the button as paused.
		default:
			pauseState = PAUSE_STATE_PAUSE;
			break;
		}

		int newDashboardVisibility = showDashboard ? View.VISIBLE : View.GONE;
		if (mDashboard.getVisibility() != newDashboardVisibility) {
			mDashboard.setVisibility(newDashboardVisibility);
		}

		// the cellular approval message is always hidden here
		if (mCellMessage.getVisibility() != View.GONE) {
			mCellMessage.setVisibility(View.GONE);
		}

		mPB.setIndeterminate(indeterminate);
		setButtonPausedState(pauseState);
	}

	@Override
	public void onServiceConnected(Messenger m) {
		// After the proxy is built, the stub's messenger is registered with the service so its
		// progress and state callbacks reach this activity.
		mRemoteService = DownloaderServiceMarshaller.CreateProxy(m);
		mRemoteService.onClientUpdated(mDownloaderClientStub
				.getMessenger());
	}

	@Override
	protected void onStart() {
		// The stub is null when onCreate finished early without calling initializeDownloadUI.
		if (null != mDownloaderClientStub) {
			mDownloaderClientStub.connect(this);
		}
		super.onStart();
	}

	@Override
	protected void onStop() {
		if (null != mDownloaderClientStub) {
			mDownloaderClientStub.disconnect(this);
		}
		super.onStop();
	}

	/**
	 * Runs a background check that the expansion file exists. Success finishes with result 1, and
	 * failure switches the button to cancel.
	 */
	void validateXAPKZipFiles() {
		AsyncTask<Object, DownloadProgressInfo, Boolean> validationTask = new AsyncTask<Object, DownloadProgressInfo, Boolean>() {

			@Override
			protected void onPreExecute() {
				mDashboard.setVisibility(View.VISIBLE);
				mCellMessage.setVisibility(GpDownloaderActivityConstants.goneShift);
				mStatusText
						.setText(R.string.text_verifying_download);
				// During validation the button only sets mCancelValidation.
				mPauseButton
						.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								mCancelValidation = true;
							}

						});
				mPauseButton.setText(R.string.text_button_continue);
				super.onPreExecute();
			}

			@Override
			protected Boolean doInBackground(Object... params) {
				if (!doesFileExist(GpDownloaderActivity.this, mObbFileName)) {
					return false;
				}

				return true;
			}

			@Override
			protected void onProgressUpdate(DownloadProgressInfo... values) {
				onDownloadProgress(values[0]);
				super.onProgressUpdate(values);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// A true result means the file exists at its save path, so the activity reports
				// result 1 and closes. Otherwise the failure text shows and a tap cancels.
				if (result) {
					GpDownloaderActivity.this
							.setResult(1);
					GpDownloaderActivity.this.finish();
				} else {
					mDashboard.setVisibility(View.VISIBLE);
					mCellMessage
							.setVisibility(GpDownloaderActivityConstants.goneShift);
					mStatusText
							.setText(R.string.text_validation_failed);
					mPauseButton
							.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View view) {
									setResult(RESULT_CANCELED);
									finish();
								}

							});
					mPauseButton.setText(android.R.string.cancel);
				}
				super.onPostExecute(result);
			}

		};

		// The argument is ignored by doInBackground and only satisfies the varargs call.
		validationTask.execute(new Object());
	}
}
