package net.ixvatro.sqmk.android.lib.utils;

public class NativeUtils
{

	static {
		// Loaded once, on first use of this class. If the library is missing, that first use
		// throws UnsatisfiedLinkError.
		System.loadLibrary( "sqmkex");
	}

	public static String unwrap(String str) {
		return Ugh.www( str);
	}

}
