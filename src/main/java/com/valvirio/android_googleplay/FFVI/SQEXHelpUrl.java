package com.valvirio.android_googleplay.FFVI;

/**
 * SQEXヘルプURL Help URL object handed to the native engine by FF6.CreateSQEXHelpUrl.
 */
public class SQEXHelpUrl {
	public SQEXHelpUrl(FF6 activity) {
	}
}
