// Stand-in for the app's link to Dropbox, a sign-in and cloud-storage service that can't be had here:
// the folder "dropbox/" in the data folder stands for the linked app folder.
package com.belvemex.hanzi.app;

import android.app.Activity;

public class RmlDropBoxLib {
	static final String folder = "dropbox/";

	public static void init(Activity activity) {
		RmlFile.makeExternalDir(folder);
	}

	public static void copyToDropBox(String fileName) {
		RmlFile.copyFile(fileName, RmlFile.StoragePos.ExternalStorage, folder + fileName, RmlFile.StoragePos.ExternalStorage, true);
	}
}
