package prinevel;

import java.nio.ByteBuffer;
import java.util.EventObject;

/**
 * Compression request.
 */
public class CBVaultDataCompressEvent extends EventObject {

	/**
	 * Data to be compressed.
	 */
	public ByteBuffer inData = null;
	

	/**
	 * Size of the data to be compressed (in bytes).
	 */
	public int inSize = 0;
	

	/**
	 * Compressed data.
	 */
	public ByteBuffer outData = null;
	

	/**
	 * Size of the compressed data (in bytes).
	 */
	public int outSize = 0;
	

	/**
	 * Compression level.
	 */
	public int compressionLevel = 0;
	

	/**
	 * Result code of the handler; 0 indicates success.
	 */
	public int resultCode = 0;
	

	/**
	 * Constructor.
	 * 
	 * @param source The source object.
	 */
	CBVaultDataCompressEvent(Object source) {
		// Output buffer and outSize are filled by the handler; resultCode stays 0 unless the
		// handler reports failure.
		super(source);
	}
}
