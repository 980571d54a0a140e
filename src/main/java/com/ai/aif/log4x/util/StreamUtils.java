/*
 * Reads an input stream fully into memory and decodes it with the given charset; a null stream
 * gives an empty string.
 */
package com.ai.aif.log4x.util;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.Charset;

/**
 * 流工具
 */
public final class StreamUtils {

	private StreamUtils() {
	}

	public static String copyToString(InputStream in, Charset charset) throws IOException {
		if (in == null) {
			return Strings.EMPTY;
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		// Copies in 4096-byte chunks until read returns -1; the stream is left open for the
		// caller.
		while ((n = in.read(buffer)) != -1) {
			out.write(buffer, 0, n);
		}
		return new String(out.toByteArray(), charset);
	}
}
