/*
 * Deletes every path in a static list of temporary files, either on demand or when an instance is
 * finalized.
 */
package net.ixvatro.sqmk.android.lib.manager;

import java.io.File;
import java.util.ArrayList;

public class TempFileCleaner
    extends CampaignBase
{

	private static String tempDir;
	private static ArrayList tempFiles;
	private static byte status;

	static {
		tempDir = "";
		tempFiles = new ArrayList();
		status = 0;
	}


    public static void deleteTempFiles() {
    	String filePath = null;
    	for (int index=0; index<tempFiles.size(); index++) {
			filePath = (String) tempFiles.get( index);

			File file = new File(filePath);
			// Missing paths are skipped, and the result of delete is not checked.
			if (file.exists()) {
				file.delete();
			}
		}
	}

	@Override
	public void finalize() {
		deleteTempFiles();
	}

    

}
