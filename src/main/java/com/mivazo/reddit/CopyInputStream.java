/*
 * Drains a whole input stream into memory when constructed, then hands out any number of fresh,
 * independent streams over the buffered bytes; a read error stops the copy and keeps whatever
 * arrived before it.
 */
package com.mivazo.reddit;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class CopyInputStream {
	private ByteArrayOutputStream _copy = new ByteArrayOutputStream();
	private InputStream _is;

	public CopyInputStream(InputStream is) {
		_is = is;

		try {
			copy();
		} catch (IOException e) {
			// Keep whatever was copied before the error.
		}
	}

	private int copy() throws IOException {
		int read = 0;
		int chunk = 0;
		byte[] data = new byte[256];

		while (-1 != (chunk = _is.read(data))) {
			read += chunk;
			_copy.write(data, 0, chunk);
		}

		return read;
	}

	public InputStream getCopy() {
		return new ByteArrayInputStream(_copy.toByteArray());
	}
}
