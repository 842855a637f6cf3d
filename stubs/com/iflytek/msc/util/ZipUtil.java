/*
 * Stand-in for the iFlytek MSC utilities' ZipUtil (the SDK can't be had here), compressing for real
 * with java.util.zip: deflate/decompress in zlib form, compress in gzip form (whose members,
 * appended to one file, read back as one stream).
 */
package com.iflytek.msc.util;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;
import java.util.zip.InflaterInputStream;

public class ZipUtil {

	public static byte[] deflate(byte[] data) {
		return write(data, false);
	}

	public static byte[] compress(byte[] data) {
		return write(data, true);
	}

	public static byte[] decompress(byte[] data) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (InputStream in = new InflaterInputStream(new ByteArrayInputStream(data))) {
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) > 0; ) {
				out.write(buffer, 0, n);
			}
		}
		return out.toByteArray();
	}

	private static byte[] write(byte[] data, boolean gzip) {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try (OutputStream zip = gzip ? new GZIPOutputStream(out) : new DeflaterOutputStream(out)) {
			zip.write(data);
		} catch (IOException e) {
			e.printStackTrace();
		}
		return out.toByteArray();
	}
}
