/*
 * Adapts a core AbstractStream to java.io.InputStream. Every read, skip and position query goes to
 * the wrapped stream, and a CoreException from it is rethrown as an IOException carrying the code
 * and message. The single-byte and whole-array reads funnel into the three-argument read. Mark and
 * reset work only when the stream reports support: mark saves the current position and reset seeks
 * back to it.
 */
package prinevel;

import core.AbstractStream;
import core.CoreException;

import java.io.IOException;
import java.io.InputStream;

class VaultInputStream extends InputStream {
	VaultInputStream(AbstractStream stream) {
		this.stream = stream;
	}
	
	public int available() throws IOException {
		long rem;
		try {
			// Clamps the remaining byte count to int range; with 3,000,000,000 bytes left this
			// reports Integer.MAX_VALUE.
			rem = Math.min(stream.getSize() - stream.getPosition(), Integer.MAX_VALUE);
		}
		catch (CoreException ce) {
			throw new IOException(String.format("Error [%d]: %s",ce.getCode(),ce.getMessage()));
		}
		return (int)rem;
	}
	
	public boolean markSupported() {
		return stream.supportsOperation(2);
	}
	
	/**
	 * readlimit is ignored, so a mark stays valid until another mark replaces it.
	 */
	public void mark(int readlimit) {
		if (!markSupported()) {
			return;
		}
		try {
			markPosition = stream.getPosition();
		}
		catch (IOException ioe) {
			throw new IllegalStateException("Failed to get current position for mark (this should never happen).");
		}
	}
	
	public void reset() throws IOException {
		if (!markSupported()) {
			throw new IOException("The stream does not support mark() and reset().");
		}
		stream.setPosition(markPosition);
	}
	
	public int read() throws IOException {
		byte[] byte_arr = new byte[]{0};
		if (read(byte_arr) != -1) {
			// The mask turns a byte of -1 into 255, so only a real end of stream returns -1.
			return byte_arr[0] & 0xFF;
		}
		else {
			return -1;
		}
	}
	
	public int read(byte[] b) throws IOException {
		return read(b, 0, b.length);
	}
	
	public int read(byte[] buffer, int offset, int len) throws IOException {
		try {
			return stream.read(buffer, offset, len);
		}
		catch (CoreException ce) {
			throw new IOException(String.format("Error [%d]: %s",ce.getCode(),ce.getMessage()));
		}
	}
	
	public long skip(long n) throws IOException {
		if (n <= 0) {
			return 0;
		}
		try {
			long pos = stream.getPosition();
			// A skip past the end is clamped: at position 10 of 100 bytes, skip(200) seeks to the
			// end and returns 90.
			if (pos + n < stream.getSize()) {
				// seek relative to the current position
				return stream.seek(n, PrineVelStream.SeekOrigin.FROM_CURRENT.getValue()) - pos;
			}
			else {
				// seek to the end of the stream
				return stream.seek(0, PrineVelStream.SeekOrigin.FROM_END.getValue()) - pos;
			}
		}
		catch (CoreException ce) {
			throw new IOException(String.format("Error [%d]: %s",ce.getCode(),ce.getMessage()));
		}
	}
	
	public void close() throws IOException {
		stream.close();
	}
	
	private AbstractStream stream;
	/**
	 * Starts at 0, so reset without an earlier mark seeks to the start.
	 */
	private long markPosition = 0;
}
