/*
 * Stand-in for the iFlytek MSC utilities' FileUtil (the SDK can't be had here): the SDK's data
 * folder and whole-file reads and writes.
 */
package com.iflytek.msc.util;

import android.content.Context;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.file.Files;

public class FileUtil {

	/**
	 * The SDK's data folder, ending in a separator: the context's files folder, or without a context
	 * "msc" in the temporary folder (on Android the app's cache folder).
	 */
	public static String getDataPath(Context context) {
		File dir = context != null ? context.getFilesDir() : new File(System.getProperty("java.io.tmpdir"), "msc");
		dir.mkdirs();
		return dir.getPath() + File.separator;
	}

	/** The file's bytes, or null when it can't be read. */
	public static byte[] readBytes(String path) {
		try {
			return Files.readAllBytes(new File(path).toPath());
		} catch (IOException e) {
			return null;
		}
	}

	/** Writes data from offset on to the file, after what it holds if append. */
	public static void writeBytes(byte[] data, String path, boolean append, int offset) {
		try (FileOutputStream out = new FileOutputStream(path, append)) {
			out.write(data, offset, data.length - offset);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
