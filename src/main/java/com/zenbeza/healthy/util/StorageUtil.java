/*
 * Serialized objects go to the app's files folder by name and come back as Object, so callers cast
 * them. Downloads go to the private data folder from getMovnowDataDirPath, which reads
 * WaterCupApplication.waterCupApplication, so that must be set first. getFileMD5 digests any file
 * by path.
 */
package com.zenbeza.healthy.util;

import android.content.Context;

import com.zenbeza.healthy.network.base.Encodes;
import com.zenbeza.watercup.WaterCupApplication;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.MessageDigest;

/**
 * Files of the app: serialized objects in its files folder, and its data folder for downloads and
 * pictures.
 */
public class StorageUtil {

	public static void writeSerialObject(Context context, Object object, String fileName) {
		try {
			// Overwrites any earlier file of the same name; errors are printed, not thrown, so a
			// failed write passes silently.
			ObjectOutputStream out = new ObjectOutputStream(new FileOutputStream(new File(context.getFilesDir(), fileName)));
			try {
				out.writeObject(object);
			} finally {
				out.close();
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** The object kept in the file, or null when there is none. */
	public static Object readSerialObject(Context context, String fileName) {
		File file = new File(context.getFilesDir(), fileName);
		// A missing file gives null without logging; a corrupt file or an incompatible class also
		// gives null, after a printed trace.
		if (!file.exists()) {
			return null;
		}
		try {
			ObjectInputStream in = new ObjectInputStream(new FileInputStream(file));
			try {
				return in.readObject();
			} finally {
				in.close();
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	public static String getMovnowDataDirPath() {
		// getDir creates the folder when it is missing.
		return WaterCupApplication.waterCupApplication.getDir("data", Context.MODE_PRIVATE).getAbsolutePath();
	}

	/** Downloads the ROM into the data folder and returns its path. */
	public static String downloadLastestRom(String url, String fileName) throws IOException {
		File file = new File(getMovnowDataDirPath(), fileName);
		HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
		try {
			// A non-200 status throws before the file is opened, so no empty file is left behind.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				throw new IOException("download failed: " + conn.getResponseCode());
			}
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			try {
				// The whole body is held in memory before it is written.
				out.write(FileUtil.readAll(in));
			} finally {
				out.close();
				in.close();
			}
		} finally {
			conn.disconnect();
		}
		return file.getAbsolutePath();
	}

	/** Lower-case hex MD5 of the file, or null when it can't be read. */
	public static String getFileMD5(String path) {
		try {
			// Any failure, including a missing file, gives null rather than an exception.
			return Encodes.toHex(MessageDigest.getInstance("MD5").digest(FileUtil.getFileByte(path)));
		} catch (Exception e) {
			return null;
		}
	}
}
