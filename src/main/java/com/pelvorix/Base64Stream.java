/*
 * Encodes or decodes Base64 as bytes pass through to the wrapped stream, with options bit 1
 * choosing encoding and bit 8 adding line breaks. Incoming bytes collect in a small buffer until a
 * full group is ready, then the converted group goes to the underlying stream. close must be
 * called so that a partial group left at the end is flushed when encoding, or reported as an error
 * when decoding.
 */
package com.pelvorix;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

class Base64Stream extends FilterOutputStream {

	private boolean encode;

	private int bufferLength;

	private int lineLength;

	private boolean breakLines;

	private byte buffer[];

	private int bufferPos;

	private boolean suspended;

	private byte outBuffer[];

	private int options;

	private byte decodabet[];

	Base64Stream(OutputStream out, int options) {
		super(out);
		breakLines = (options & 8) != 0;
		encode = (options & 1) != 0;
		// Encoding turns 3 input bytes into 4 characters, and decoding turns 4 characters back
		// into up to 3 bytes, so the group size depends on direction.
		bufferLength = encode ? 3 : 4;
		buffer = new byte[bufferLength];
		bufferPos = 0;
		lineLength = 0;
		suspended = false;
		outBuffer = new byte[4];
		this.options = options;
		decodabet = Base64Helper.getDecodeTable(options);
	}

	void finishEncoding()
			throws IOException {
		// A partial group left over when encoding is padded and written; leftover characters when
		// decoding mean the input length was not a multiple of 4.
		if (bufferPos > 0) {
			if (encode) {
				out.write(Base64Helper.encode3to4(outBuffer, buffer, bufferPos, options));
				bufferPos = 0;
			} else {
				throw new IOException("Base64 input not properly padded.");
			}
		}
	}

	@Override
	public void close() throws IOException {
		finishEncoding();
		super.close();
		buffer = null;
		out = null;
	}

	@Override
	public void write(int theByte) throws IOException {
		if (suspended) {
			this.out.write(theByte);
			return;
		}
		if (encode) {
			buffer[bufferPos++] = (byte) theByte;
			if (bufferPos >= bufferLength) {
				out.write(Base64Helper.encode3to4(outBuffer, buffer, bufferLength, options));
				lineLength += 4;
				// Each group adds 4 characters, so a newline follows every 19 groups (76
				// characters) when line breaking is on.
				if (breakLines && lineLength >= 76) {
					out.write('\n');
					lineLength = 0;
				}
				bufferPos = 0;
			}
		} else if (decodabet[theByte & 127] > -5) {
			buffer[bufferPos++] = (byte) theByte;
			if (bufferPos >= bufferLength) {
				int len = Base64Helper.decodeQuantum(buffer, 0, outBuffer, 0, options);
				out.write(outBuffer, 0, len);
				bufferPos = 0;
			}
		} else if (decodabet[theByte & 127] != -5) {
			// -5 marks whitespace, which is skipped
			throw new IOException("Invalid character in Base64 data.");
		}
	}

	@Override
	public void write(byte theBytes[], int off, int len) throws IOException {
		if (suspended) {
			out.write(theBytes, off, len);
			return;
		}
		for (int i = 0; i < len; i++) {
			write(theBytes[off + i]);
		}

	}
}
