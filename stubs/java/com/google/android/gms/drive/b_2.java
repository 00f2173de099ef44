package com.google.android.gms.drive;

/** Stand-in for Google Drive's API names (not the real library): the app-folder scope. */
public class b_2 {
	public static final String e = "https://www.googleapis.com/auth/drive.appdata";
}
