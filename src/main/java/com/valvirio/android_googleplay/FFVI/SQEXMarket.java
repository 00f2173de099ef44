package com.valvirio.android_googleplay.FFVI;

/**
 * SQEXマーケット Market object handed to the native engine by FF6.CreateSQMK.
 */
public class SQEXMarket {
	public SQEXMarket(FF6 activity) {
	}
}
