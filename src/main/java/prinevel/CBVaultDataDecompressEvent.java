package prinevel;

import java.nio.ByteBuffer;
import java.util.EventObject;

/**
 * Decompression request.
 */
public class CBVaultDataDecompressEvent extends EventObject {

	/**
	 * Data to be decompressed.
	 */
	public ByteBuffer inData = null;
	

	/**
	 * Size of the data to be decompressed (in bytes).
	 */
	public int inSize = 0;
	

	/**
	 * Decompressed data.
	 */
	public ByteBuffer outData = null;
	

	/**
	 * Size of the decompressed data (in bytes).
	 */
	public int outSize = 0;
	

	/**
	 * Result code of the handler; 0 indicates success.
	 */
	public int resultCode = 0;
	

	/**
	 * Constructor.
	 * 
	 * @param source The source object.
	 */
	CBVaultDataDecompressEvent(Object source) {
		// The handler fills outData and outSize; a nonzero resultCode reports failure.
		super(source);
	}
}
