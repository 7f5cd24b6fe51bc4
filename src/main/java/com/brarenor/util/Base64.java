package com.brarenor.util;

import java.io.IOException;

public class Base64 {
	/**
	 * Decodes with android.util.Base64. Text it rejects as bad Base64 is reported as an
	 * IOException.
	 */
	public static byte[] decode(String data) throws IOException {
		try {
			return android.util.Base64.decode(data, android.util.Base64.DEFAULT);
		} catch (IllegalArgumentException e) {
			// The cause is kept, so its message still shows in the IOException.
			throw new IOException(e);
		}
	}
}
