/*
 * Adapts a core AbstractStream to java.io.OutputStream. The single-byte and whole-array writes
 * funnel into the three-argument write, and write and flush rethrow a CoreException as an
 * IOException carrying its code and message.
 */
package prinevel;

import core.AbstractStream;
import core.CoreException;

import java.io.IOException;
import java.io.OutputStream;

class VaultOutputStream extends OutputStream {
	VaultOutputStream(AbstractStream stream) {
		this.stream = stream;
	}
	
	public void write(int b) throws IOException {
		// The cast keeps only the low eight bits, so 300 is written as 44.
		byte[] byte_arr = new byte[]{(byte)b};
		write(byte_arr);
	}
	
	public void write(byte[] b) throws IOException {
		write(b, 0, b.length);
	}
	
	public void write(byte[] b, int off, int len) throws IOException {
		try {
			stream.write(b,off,len);
		}
		catch (CoreException ce) {
			throw new IOException(String.format("Error [%d]: %s",ce.getCode(),ce.getMessage()));
		}
	}
	
	public void flush() throws IOException {
		try {
			stream.flush();
		}
		catch (CoreException ce) {
			throw new IOException(String.format("Error [%d]: %s",ce.getCode(),ce.getMessage()));
		}
	}
	
	public void close() throws IOException {
		stream.close();
	}
	
	private AbstractStream stream;
}
