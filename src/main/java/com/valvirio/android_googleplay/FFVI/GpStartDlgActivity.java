/*
 * Decides at startup whether the expansion data file must be downloaded, and reports the answer as
 * the activity result. onCreate checks the storage write permission and requests it if needed.
 * Once the permission is granted, toNextStep looks for the expected obb file. It finishes with 0
 * when the file exists, or shows a non-cancelable yes/no dialog that finishes with 1 or -1. A
 * denied permission finishes with -1. The static thisActivity reference lets the static permission
 * helpers reach the current instance, so they work only after onCreate has run.
 */
package com.valvirio.android_googleplay.FFVI;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.SurfaceView;

import com.google.android.vending.expansion.downloader.Helpers;

import java.io.File;

public class GpStartDlgActivity extends Activity {

	private static final int DLG_TYPE_STARTDOWNLOAD = 0;

	private static final int REQUEST_PERMISSION = 16;

	private static GpStartDlgActivity thisActivity = null;

	public static boolean checkPermission()
	{
		// Below API 23, permissions are granted at install time, so the check passes without
		// asking.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
		{
			int permissionState = thisActivity.checkSelfPermission(
					Manifest.permission.WRITE_EXTERNAL_STORAGE);
			if( permissionState == PackageManager.PERMISSION_GRANTED){
				Log.d("FF6", "request permission -1");
				return true;
			}
			else
			{
				Log.d("FF6", "request permission -2");
				return false;
			}
		}
		else
		{
			Log.d("FF6", "request permission -3");
			return true;
		}
	}

	private Dialog createStartDownloadDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.downloader_name);
		builder.setMessage(R.string.text_download_start);
		builder.setPositiveButton(R.string.dialog_yes, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setResult(1);
				finish();
			}
		});
		builder.setNegativeButton(R.string.dialog_no, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				setResult(-1);
				finish();
			}
		});
		// Back cannot dismiss the dialog, so one of the two buttons always sets the result.
		builder.setCancelable(false);
		return builder.create();
	}

	/**
	 * ダウンロード済み判定
	 */
	private boolean expansionFilesDelivered() {
		// Built from a fixed number and the package name; changing either makes the check look for
		// a different file.
		String fileName = "main." +
				21701 + "." + this.getPackageName() + ".obb";
		String path = Helpers.generateSaveFileName(this, fileName);
		// Only existence is checked, so any file at that path counts as delivered.
		return (new File(path)).exists();
	}

	public static void requestStoragePermission()
	{
		String[] permissions = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

		Log.d("FF6", "request permission");

		// Both branches make the same request and differ only in the log line; the answer comes
		// back through onRequestPermissionsResult with REQUEST_PERMISSION.
		if( thisActivity.shouldShowRequestPermissionRationale( Manifest.permission.WRITE_EXTERNAL_STORAGE) ){
			Log.d("FF6", "request permission 1");
			thisActivity.requestPermissions(permissions, REQUEST_PERMISSION);
		}else{
			Log.d("FF6", "request permission 2");
			thisActivity.requestPermissions(permissions, REQUEST_PERMISSION);
		}
	}


	protected void createDialog(final int dialogId) {
		// Posted to the UI thread so it can be called from any thread; an unknown id shows
		// nothing.
		this.runOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Dialog dialog = null;
				switch( dialogId ) {
					case DLG_TYPE_STARTDOWNLOAD:
						dialog = GpStartDlgActivity.this.createStartDownloadDialog();
						break;
					default:
						break;
				}
				if (dialog != null) {
					dialog.show();
				}
			}
		});
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		thisActivity = this;

		Top.setFullScreen(this);
		if( checkPermission()){
			toNextStep();
		}
		else
		{
			requestStoragePermission();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onRequestPermissionsResult(
			int requestCode, String[] permissions, int[] grantResults) {
		if( requestCode == REQUEST_PERMISSION){
			// An interrupted request delivers no results and counts as a denial.
			if( grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED){
				toNextStep();
			}
			else{
				if(  thisActivity.shouldShowRequestPermissionRationale( Manifest.permission.WRITE_EXTERNAL_STORAGE) ){
					Log.d("FF6", "error permission type1");
				}
				else
				{
					Log.d("FF6", "error permission type2");
				}
				// A denial always ends the activity with -1, as declining the download does. The two
				// branches above differ only in their log line.
				setResult(-1);
				finish();
			}
		}
	}

	public void toNextStep()
	{
		if(!this.expansionFilesDelivered() ) {
			// An empty SurfaceView becomes the content before the dialog appears.
			SurfaceView surfaceview = new SurfaceView(this);
			setContentView(surfaceview);
			this.createDialog(DLG_TYPE_STARTDOWNLOAD);
		}
		else
		{
			Log.d("FF6", "obb file already exists!");
			// 0 means no download is needed, distinct from 1 for yes and -1 for no or a denied
			// permission.
			setResult(0);
			finish();
		}
	}
}
