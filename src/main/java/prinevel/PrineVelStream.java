package prinevel;

import core.CCBFSVaultBaseStream;
import core.VaultStream;

import java.io.Closeable;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Exposes the vault file as a stream.
 * <b>Note:</b> The stream must be closed prior to exiting the program.
 */
public class PrineVelStream implements Closeable {

	/**
	 * Native library stream object.
	 */
	private VaultStream stream = null;

	/**
	 * Constructor.
	 * 
	 * <p><b>Note:</b> The stream must be closed prior to exiting the program.
	 * 
	 * @param stream Native library stream object.
	 * 
	 */
	PrineVelStream(VaultStream stream) {
		// Rejected here so that a null stream always means "closed" to checkOpen and close.
		if (stream == null)
			throw new NullPointerException("Cannot instantiate PrineVelStream object (this should never happen).");
		this.stream = stream;
	}

	/**
	 * Returns the length of the stream.
	 * 
	 * @return Length of the stream in bytes.
	 * 
	 * @throws IOException
	 *             If the stream has already been closed or the operation fails.
	 */
	public long getLength() throws IOException {
		checkOpen();
		return stream.getSize();
	}

	/**
	 * Sets the length of the stream.
	 * 
	 * @param size New length of the stream in bytes.
	 * 
	 * @throws IOException
	 *             If the setting of the stream length fails.
	 */
	public void setLength(long size) throws IOException {
		checkOpen();
		stream.setSize(size);
	}

	/**
	 * Returns the position in the stream.
	 * 
	 * @return Current position.
	 * 
	 * @throws IOException
	 *             If the stream has already been closed or the operation fails.
	 */
	public long getPosition() throws IOException {
		checkOpen();
		return stream.getPosition();
	}

	/**
	 * Sets the position in the stream.
	 * 
	 * @param position New position.
	 * 
	 * @throws IOException
	 *             If the setting of the stream position fails.
	 */
	public void setPosition(long position) throws IOException {
		checkOpen();
		stream.setPosition(position);
	}

	/**
	 * Returns an <code>InputStream</code> associated with this stream.
	 *  
	 *  @return An InputStream associated with this stream
	 *  
	 *  @throws IOException Thrown in the case of any IO-related error
	 */
	public InputStream getInputStream() throws IOException {
		checkOpen();
		// The returned stream shares the native stream object, so its reads and writes move this
		// stream's position.
		return new VaultInputStream(stream);
	}

	/**
	 * Returns an <code>OutputStream</code> associated with this stream.
	 *  
	 *  @return A new OutputStream 
	 *  
	 *  @throws IOException Thrown in the case of any IO-related error
	 */
	public OutputStream getOutputStream() throws IOException {
		checkOpen();
		// The returned stream shares the native stream object, so writes through it move this
		// stream's position.
		return new VaultOutputStream(stream);
	}

	/**
	 * Reads a block of bytes from the current position of the stream.
	 * 
	 * @param count Number of bytes to read.
	 * 
	 * @return The bytes that were read.
	 * 
	 * @throws IOException
	 *             If the operation failed.
	 */
	public synchronized byte[] read(int count) throws IOException {
		checkOpen();
		// Synchronized together with write, so a read and a write through this object never
		// overlap.
		return stream.readBytes(count);
	}

	/**
	 * Writes a block of bytes at the current position of the stream.
	 * 
	 * @param buffer Values to write.
	 * 
	 * @return Number of bytes written.
	 * 
	 * @throws IOException
	 *             If the operation failed.
	 */
	public synchronized int write(byte[] buffer) throws IOException {
		checkOpen();
		// Always writes the whole array from index 0; a null buffer throws NullPointerException
		// before anything is written.
		return stream.write(buffer, 0, buffer.length);
	}

	/**
	 * Sets the position in the stream and returns the resulting position.
	 * 
	 * @param offset Position (relative to <code>whence</code>) to set the stream's current position to.
	 * @param whence Defines the starting position to seek relative to.
	 * 
	 * @return The new value of the current position.
	 * 
	 * @throws IOException
	 *             If the operation failed.
	 */
	public long seek(long offset, SeekOrigin whence) throws IOException {
		checkOpen();
		// The native call receives the enum's integer value: 0, 1 or 2.
		return stream.seek(offset, whence.getValue());
	}

	/**
	 * Flushes the stream.
	 * 
	 * @throws IOException
	 *             If the operation failed.
	 */
	public void flush() throws IOException {
		checkOpen();
		stream.flush();
	}


	/**
	 * Closes the stream; closing an already closed stream does nothing.
	 * <p> <b>Note:</b> The stream must be closed prior to exiting the program.
	 *
	 * @throws IOException
	 *             If the operation failed.
	 * 
	 */
	@Override
	public synchronized void close() throws IOException {
		// Read into a local so the field is cleared only after the native close returns; if close
		// throws, stream stays set and a later close tries again.
		CCBFSVaultBaseStream current = stream;
		if (current != null) {
			current.close();
			stream = null;
		}
	}

	/**
	 * Checks if the stream is still open.
	 *
	 * @throws IOException
	 *             If the stream has already been closed.
	 */
	private void checkOpen() throws IOException {
		// Every public operation except close calls this first, so any use after close fails with
		// IOException.
		if (stream == null)
			throw new IOException("The stream has already been closed.");
	}

	/**
	 * Defines the starting position to seek relative to (when seeking in the stream).
	 * 
	 */
	public enum SeekOrigin {
		
		/**
		 * Offset in stream relative to the beginning of the stream
		 */
		FROM_BEGIN(0),
		/**
		 * Offset in stream relative to the current position
		 */
		FROM_CURRENT(1),
		/**
		 * Offset in stream relative to the end of the stream
		 */
		FROM_END(2);

		/**
		 * Internal integer value
		 */
		private int value;

		/**
		 * Constructor.
		 * 
		 * @param value Integer value.
		 */
		private SeekOrigin(int value) {
			// These integers are passed to the native seek, so they must not change or be
			// reordered.
			this.value = value;
		}
		
		/**
		 * Obtain the internal integer value.
		 *
		 * @return The integer value.
		 */
		int getValue() {
			return value;
		}
	}

}
