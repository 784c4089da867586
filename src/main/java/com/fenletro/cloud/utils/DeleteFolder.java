package com.fenletro.cloud.utils;

import java.io.File;

/**
 * Deletes a file, or a folder with all that it holds.
 */
public class DeleteFolder {

	public static void DeleteFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// null for a plain file or an unreadable folder. Children go first, because a folder is
		// deleted only when empty.
		File[] children = file.listFiles();
		if (children != null) {
			for (File child : children) {
				DeleteFile(child);
			}
		}
		file.delete();
	}
}
