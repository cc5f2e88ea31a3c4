package core;

import java.io.IOException;

/**
 * The class CCBFSVaultBaseStream exposes a stream based API to the application.
 */
public class CCBFSVaultBaseStream extends AbstractStream {

	/**
	 * Zero marks a closed or never-opened stream; every public operation tests it before calling
	 * into the native library.
	 */
	private long handle;

	static {
		// Loaded once per class load; a missing native library fails here, before any instance can
		// be created.
		System.loadLibrary("jnicbfsvault");
	}

	/**
	 * Creates and initializes a new instance of the <b>CCBFSVaultBaseStream</b> using an internal file handle.
	 *
	 * @param h	[IN OUT] An internal CCBFS vault stream handle.
	 */
	protected CCBFSVaultBaseStream(long h) {
		// The stream takes over this handle; close() releases it through the native library, and
		// no other Java code here closes it.
		handle = h;
	}

	/**
	 * Gets a value indicating whether the current stream supports reading, writing and or seeking.
	 *
	 * @param accessMode	[IN] The access mode to check (0 read, 1 write, 2 seek).
	 *
	 * @return	Returns true if the specified access mode is supported.
	 */
	@Override
	public boolean supportsOperation(int accessMode) {
		// A closed stream reports no capabilities instead of passing a zero handle to the native
		// check.
		if (handle == 0) {
			return false;
		}
		return Check(handle, accessMode);
	}

	/**
	 * Checks that the stream handle is still open.
	 *
	 * An IOException will be thrown if the stream has already been closed.
	 */
	void checkOpen() throws IOException {
		if (handle == 0) {
			throw new IOException("The stream has already been closed.");
		}
	}

	/**
	 * Checks the parameters of a read or write operation for validity.
	 *
	 * @param b	[IN] The source buffer to read from, or the destination buffer to write to.
	 * @param off	[IN] The offset within the buffer where the read or write operation will start (usually zero).
	 * @param len	[IN] The number of bytes to read or write at the present buffer position.
	 *
	 * @exception NullPointerException     If <code>b</code> is
	 *                                     <code>null</code>.
	 * @exception IndexOutOfBoundsException If <code>off</code> is negative, <code>len</code> is negative, or
	 *                                     <code>len</code> is greater than <code>(b.length - off)<code>.
	 */
	private void checkBounds(byte[] b, int off, int len) {
		if (b == null) {
			throw new NullPointerException("b must not be null.");
		}
		if (off < 0) {
			throw new IndexOutOfBoundsException("off must be greater than or equal to 0.");
		}
		if (len < 0) {
			throw new IndexOutOfBoundsException("len must be greater than or equal to 0.");
		}
		// The sum is in int arithmetic; off and len are already known to be non-negative, so only
		// a sum beyond Integer.MAX_VALUE could wrap.
		if (off + len > b.length) {
			throw new IndexOutOfBoundsException("The sum of off and len must be less than or equal to b.length.");
		}
	}

	/**
	 * Shared across calls and returned at end of stream, so callers must not write into it.
	 */
	private static final byte EmptyBytes[] = new byte[0];

	/**
	 * Allocates a new byte array, reads data from the current stream location and fills it with the bytes read.
	 *
	 * @param count [IN] Specifies the length of the new byte array.
	 *
	 * @return A new byte array.
	 */
	public byte[] readBytes(int count) throws IOException {
		// A negative count throws NegativeArraySizeException here, before anything is read.
		byte array[] = new byte[count];
		int readCount = read(array, 0, count);
		if (readCount < count) {
			// End of stream gives the shared empty array rather than a new one.
			if (readCount == -1) {
				return EmptyBytes;
			}
			// A short read is trimmed so the array length always equals the bytes read; for
			// example count 10 with 4 bytes read returns a 4-byte copy.
			byte result[] = new byte[readCount];
			System.arraycopy(array, 0, result, 0, readCount);
			return result;
		}
		return array;
	}

	/**
	 * Reads a sequence of bytes from the current stream position and advances the stream position.
	 *
	 * @param b	[IN] The array with the read bytes.
	 *
	 * @param off	[IN] The zero-based offset in b at which to begin storing the data read from the current stream.
	 *
	 * @param len	[IN] The maximum number of bytes to be read from the current stream.
	 *
	 * @return (Integer) The number of bytes, between 0 and len, inclusive, read. If no bytes could be read, then -1 (end of stream reached) is returned.
	 *
	 * @exception NullPointerException The parameter b is <code>null</code>.
	 *
	 * @exception IOException The stream has been closed.
	 *
	 * @exception IndexOutOfBoundsException The parameters b or len represent values that fall outside the array.
	 */
	@Override
	public int read(byte[] b, int off, int len) throws java.io.IOException {
		// The closed check comes first, so a closed stream reports that it is closed and not that
		// reading is unsupported.
		checkOpen();
		if (!supportsOperation(0)) {
			throw new IOException("The stream does not support reading.");
		}
		checkBounds(b, off, len);
		int result = Read(handle, b, off, len);
		// The native call returns 0 at end of data, and this maps it to the -1 the read contract
		// uses. A zero-length request also gets -1.
		if (result == 0) {
			result = -1;
		}
		return result;
	}

	/**
	 * Writes a sequence of bytes to the current stream and advances the current position within this stream by the number of bytes written.
	 *
	 * @param b	[IN] The array with the bytes to write.
	 *
	 * @param off	[IN] The zero-based byte offset in buffer at which to begin copying bytes to the current stream.
	 *
	 * @param len	[IN] The number of bytes to be written to the current stream.
	 *
	 * @return (Integer) The number of bytes written.
	 *
	 * @exception NullPointerException The parameter b is <code>null</code>.
	 *
	 * @exception IOException The stream has been closed.
	 *
	 * @exception IndexOutOfBoundsException The parameters b or len represent values that fall outside the array.
	 */
	@Override
	public int write(byte[] b, int off, int len) throws java.io.IOException {
		checkOpen();
		if (!supportsOperation(1)) {
			throw new IOException("The stream does not support writing.");
		}
		checkBounds(b, off, len);
		// Returns the native count as is; callers should check it, since it may be smaller than
		// len.
		return Write(handle, b, off, len);
	}

	/**
	 * Sets the position within the current stream.
	 *
	 * @param offset	[IN] A byte offset relative to the origin parameter.
	 *
	 * @param origin	[IN] The reference point used to obtain the new position (0 begin, 1 current, 2 end).
	 *
	 * @return (Long) The new position within the current stream.
	 *
	 * @exception IOException The stream has been closed.
	 */
	@Override
	public long seek(long offset, int origin) throws java.io.IOException {
		checkOpen();
		if (!supportsOperation(2)) {
			throw new IOException("The stream does not support seeking.");
		}
		return Seek(handle, offset, origin);
	}

	/**
	 * Closes the underlying file handle.
	 */
	@Override
	public void close() {
		// Locking on this makes two concurrent close calls release the native handle only once.
		synchronized (this) {
			// Clear the handle after closing it so that
			// we don't close it more than once.
			if (handle != 0) {
				Close(handle);
				handle = 0;
			}
		}
	}

	/**
	 * Gets the length of the stream in bytes.
	 *
	 * @return (Long) A long value representing the length of the stream in bytes.
	 *
	 * @exception IOException The stream has been closed.
	 */
	@Override
	public long getSize() throws java.io.IOException {
		checkOpen();
		// This overrides the seek-based size in AbstractStream, so the position is left unchanged.
		return GetLength(handle);
	}

	/**
	 * Sets the length of the current stream.
	 *
	 * @param value	[IN] The desired length of the current stream in bytes.
	 *
	 * @exception IOException The stream has been closed or is not support for writing.
	 */
	public void setSize(long value) throws java.io.IOException {
		checkOpen();
		if (!supportsOperation(1)) {
			throw new IOException("The stream does not support writing.");
		}
		SetLength(handle, value);
	}

	/**
	 * Gets or sets the current position within the stream.
	 */
	@Override
	public long getPosition() throws java.io.IOException {
		// Seeking 0 bytes from the current origin returns the position without moving it, and it
		// fails the same way seek does on a closed or non-seekable stream.
		return seek(0, 1);
	}

	@Override
	public void setPosition(long value) throws java.io.IOException {
		// Origin 0 makes the value an absolute position from the start of the stream.
		seek(value, 0);
	}

	/**
	 * Flush the internal file buffers.
	 */
	@Override
	public void flush() throws IOException {
		checkOpen();
		// Passes the handle to the native flush; it needs an open stream but does not check that
		// the stream supports writing.
		Flush(handle);
	}

	private static native boolean Check(long h, int mode);
	private static native void SetLength(long h, long newValue);
	private static native void Flush(long h);
	private static native int Read(long h, byte[] b, int offset, int size);
	private static native int Write(long h, byte[] b, int offset, int size);
	private static native long Seek(long h, long offset, int whence);
	private static native long GetLength(long h);
	private static native void Close(long h);
}
