/*
 * Holds a library-wide name and debug flag; each configure call overwrites both.
 */
package net.ixvatro.sqmk.android.lib.utils;

import java.util.ArrayList;
import java.util.List;

public class LibConfig
{

	private static String libName = "";

    private static boolean debugMode = false;

    private static List pendingFiles = new ArrayList();

    public static final void configure(String name, boolean isDebug) {
        libName = name;
        debugMode = isDebug;
    }
    
}
