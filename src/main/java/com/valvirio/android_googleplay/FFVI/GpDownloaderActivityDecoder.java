package com.valvirio.android_googleplay.FFVI;

public class GpDownloaderActivityDecoder
{
	/**
	 * Rotates the key right by 5 bits, mixes in the squared high half and
	 * sign-extends the low 16 bits of the result.
	 */
	public static int decode(int key)
	{
		// Rotates right by 5 bits, so key 32 becomes 1, and 1 then decodes to 1.
		int rot = (key >>> 5) | (key << 27);
		// The shift pair keeps the result within -32768 to 32767.
		return (rot ^ (((rot >>> 16) * (rot >>> 16)) >>> 11)) << 16 >> 16;
	}
}
