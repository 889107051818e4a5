/*
 * Reads whole files or streams into memory; getFileByte closes its stream even when reading fails.
 */
package com.zenbeza.healthy.util;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
	public static byte[] getFileByte(String path) throws IOException {
		InputStream in = new FileInputStream(path);
		try {
			return readAll(in);
		} finally {
			in.close();
		}
	}

	public static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[8192];
		int n;
		// read returns -1 only at the end; each pass copies the 0 to 8192 bytes it got.
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return out.toByteArray();
	}
}
