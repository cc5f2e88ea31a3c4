package core;

import java.io.IOException;

public abstract class AbstractStream {

	public abstract void close();

	public abstract void flush() throws IOException;

	//
	// Gets the current stream position.
	//
	public long getPosition() throws java.io.IOException {
		// Seeking 0 from the current origin returns the position without moving.
		return seek(0, 1);
	}

	//
	// Sets the current stream position.
	//
	public void setPosition(long value) throws java.io.IOException {
		seek(value, 0);
	}

	//
	// Gets the size of the stream.
	//
	public long getSize() throws java.io.IOException {
		// The size is found by seeking to the end and then restoring the old position. It needs a
		// seekable stream, and it is not atomic if others use the stream at the same time.
		long pos = getPosition();
		long size = seek(0, 2);
		setPosition(pos);
		return size;
	}

	/**
	 * Reads a sequence of bytes from the current stream position and advances the stream position.
	 *
	 * @param b
	 *            [IN] The array with the read bytes.
	 *
	 * @param off
	 *            [IN] The zero-based offset in b at which to begin storing the data read from the current stream.
	 *
	 * @param len
	 *            [IN] The maximum number of bytes to be read from the current stream.
	 *
	 * @return (Integer) The number of bytes, between 0 and len, inclusive, read. If no bytes could be read, then -1 (end of stream reached) is returned.
	 *
	 * @exception NullPointerException
	 *                The parameter b is <code>null</code>.
	 *
	 * @exception IOException
	 *                The stream has been closed.
	 *
	 * @exception IndexOutOfBoundsException
	 *                The parameters b or len represent values that fall outside the array.
	 */
	public abstract int read(byte[] b, int off, int len) throws java.io.IOException;

	/**
	 * Sets the position within the current stream.
	 *
	 * @param offset
	 *            [IN] A byte offset relative to the origin parameter.
	 *
	 * @param origin
	 *            [IN] The reference point used to obtain the new position (0 begin, 1 current, 2 end).
	 *
	 * @return (Long) The new position within the current stream.
	 *
	 * @exception IOException
	 *                The stream has been closed.
	 */
	public abstract long seek(long offset, int origin) throws java.io.IOException;

	/**
	 * Gets a value indicating whether the current stream supports reading, writing and or seeking.
	 *
	 * @param accessMode
	 *            [IN] The access mode to check (0 read, 1 write, 2 seek).
	 *
	 * @return Returns true if the specified access mode is supported.
	 */
	public abstract boolean supportsOperation(int accessMode);

	/**
	 * Writes a sequence of bytes to the current stream and advances the current position within this stream by the number of bytes written.
	 *
	 * @param b
	 *            [IN] The array with the bytes to write.
	 *
	 * @param off
	 *            [IN] The zero-based byte offset in buffer at which to begin copying bytes to the current stream.
	 *
	 * @param len
	 *            [IN] The number of bytes to be written to the current stream.
	 *
	 * @return (Integer) The number of bytes written.
	 *
	 * @exception NullPointerException
	 *                The parameter b is <code>null</code>.
	 *
	 * @exception IOException
	 *                The stream has been closed.
	 *
	 * @exception IndexOutOfBoundsException
	 *                The parameters b or len represent values that fall outside the array.
	 */
	public abstract int write(byte[] b, int off, int len) throws java.io.IOException;
}
