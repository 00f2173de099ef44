/*
 * Holds public static ints that are each computed by GpDownloaderActivityDecoder.decode from a
 * fixed key when the class is loaded. Callers read them as plain fields, for example goneShift for
 * view visibility and the progress shift in the activity, and packageInfoFlags in getObbFileName.
 * The fields are not final, so any code can reassign them after loading.
 */
package com.valvirio.android_googleplay.FFVI;

/**
 * Integer constants decoded from keys when the class is loaded.
 */
public class GpDownloaderActivityConstants
{
	// decodes to 8; used both as View.GONE and as the progress size shift
	public static int goneShift = GpDownloaderActivityDecoder.decode(1553864573);
	public static int fromKey661471742 = GpDownloaderActivityDecoder.decode(661471742);
	public static int fromKey1622656474 = GpDownloaderActivityDecoder.decode(1622656474);
	public static int fromKey138716170 = GpDownloaderActivityDecoder.decode(138716170);
	public static int fromKey508550173 = GpDownloaderActivityDecoder.decode(508550173);
	public static int fromKeyNeg1566096021 = GpDownloaderActivityDecoder.decode(-1566096021);
	public static int fromKeyNeg1787264179 = GpDownloaderActivityDecoder.decode(-1787264179);
	public static int fromKeyNeg157798710 = GpDownloaderActivityDecoder.decode(-157798710);
	public static int fromKeyNeg972382997 = GpDownloaderActivityDecoder.decode(-972382997);
	public static int fromKey65027112 = GpDownloaderActivityDecoder.decode(65027112);
	public static int fromKeyNeg1339284225 = GpDownloaderActivityDecoder.decode(-1339284225);
	public static int fromKeyNeg892043382 = GpDownloaderActivityDecoder.decode(-892043382);
	// flags passed to PackageManager.getPackageInfo
	public static int packageInfoFlags = GpDownloaderActivityDecoder.decode(1405183737);
	public static int fromKey1260965595 = GpDownloaderActivityDecoder.decode(1260965595);
	public static int fromKeyNeg1327383240 = GpDownloaderActivityDecoder.decode(-1327383240);
	// length of the licensing salt
	public static int saltLength = GpDownloaderActivityDecoder.decode(-2062860903);
	public static int fromKeyNeg945956787 = GpDownloaderActivityDecoder.decode(-945956787);
	public static int fromKey2019848925 = GpDownloaderActivityDecoder.decode(2019848925);
	public static int fromKeyNeg1750474296 = GpDownloaderActivityDecoder.decode(-1750474296);
	public static int fromKey625288399 = GpDownloaderActivityDecoder.decode(625288399);
	public static int fromKey559401433 = GpDownloaderActivityDecoder.decode(559401433);
	public static int fromKeyNeg1951959906 = GpDownloaderActivityDecoder.decode(-1951959906);
	public static int fromKey1685784543 = GpDownloaderActivityDecoder.decode(1685784543);
	public static int fromKeyNeg1415582053 = GpDownloaderActivityDecoder.decode(-1415582053);
	public static int fromKey1627589451 = GpDownloaderActivityDecoder.decode(1627589451);
	public static int fromKeyNeg2065622818 = GpDownloaderActivityDecoder.decode(-2065622818);
	public static int fromKey388717229 = GpDownloaderActivityDecoder.decode(388717229);
	public static int fromKey398706927 = GpDownloaderActivityDecoder.decode(398706927);
	public static int fromKeyNeg2032342388 = GpDownloaderActivityDecoder.decode(-2032342388);
	public static int fromKey1681084621 = GpDownloaderActivityDecoder.decode(1681084621);
	public static int fromKeyNeg1342319543 = GpDownloaderActivityDecoder.decode(-1342319543);
	public static int fromKey1778769177 = GpDownloaderActivityDecoder.decode(1778769177);
	public static int fromKeyNeg1835135796 = GpDownloaderActivityDecoder.decode(-1835135796);
	public static int fromKey694272987 = GpDownloaderActivityDecoder.decode(694272987);
	public static int fromKey783522813 = GpDownloaderActivityDecoder.decode(783522813);
	public static int fromKeyNeg1572513606 = GpDownloaderActivityDecoder.decode(-1572513606);
	public static int fromKeyNeg2074793381 = GpDownloaderActivityDecoder.decode(-2074793381);
	public static int fromKeyNeg725968657 = GpDownloaderActivityDecoder.decode(-725968657);
	public static int fromKeyNeg1822095905 = GpDownloaderActivityDecoder.decode(-1822095905);
	public static int fromKeyNeg1064068822 = GpDownloaderActivityDecoder.decode(-1064068822);
	public static int fromKey1543707961 = GpDownloaderActivityDecoder.decode(1543707961);
	public static int fromKey1710137755 = GpDownloaderActivityDecoder.decode(1710137755);
	public static int fromKeyNeg567647688 = GpDownloaderActivityDecoder.decode(-567647688);
	public static int fromKeyNeg992476487 = GpDownloaderActivityDecoder.decode(-992476487);
	public static int fromKey432458862 = GpDownloaderActivityDecoder.decode(432458862);
	public static int fromKeyNeg583270947 = GpDownloaderActivityDecoder.decode(-583270947);
	public static int fromKey250753449 = GpDownloaderActivityDecoder.decode(250753449);
	public static int fromKeyNeg1357527985 = GpDownloaderActivityDecoder.decode(-1357527985);
	public static int fromKeyNeg1114180999 = GpDownloaderActivityDecoder.decode(-1114180999);
	public static int fromKey980372959 = GpDownloaderActivityDecoder.decode(980372959);
	public static int fromKey631595608 = GpDownloaderActivityDecoder.decode(631595608);
	public static int fromKey2136890540 = GpDownloaderActivityDecoder.decode(2136890540);
	// the names FF6 reads these values under
	public static int DIALOG_TYPE_CLOSED = fromKey432458862;
	public static int LANGUAGE_CHINESE_TRADITIONAL = goneShift;
	public static int LANGUAGE_KOREAN = fromKey1622656474;
	public static int PACKAGE_INFO_FLAGS = packageInfoFlags;
}
