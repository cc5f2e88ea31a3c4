package prinevel;

import java.nio.ByteBuffer;
import java.util.EventObject;

/**
 * Decryption request.
 */
public class CBVaultDataDecryptEvent extends EventObject {

	/**
	 * Encryption key.
	 */
	public ByteBuffer key = null;
	

	/**
	 * Size of the encryption key (in bytes).
	 */
	public int keyLength = 0;
	

	/**
	 * First salt.
	 */
	public ByteBuffer salt1 = null;
	

	/**
	 * Size of the first salt (in bytes).
	 */
	public int salt1Size = 0;
	

	/**
	 * Second salt.
	 */
	public ByteBuffer salt2 = null;
	

	/**
	 * Size of the second salt (in bytes).
	 */
	public int salt2Size = 0;
	

	/**
	 * Data to be decrypted.
	 */
	public ByteBuffer data = null;
	

	/**
	 * Size of the data of interest (in bytes).
	 */
	public int dataSize = 0;
	

	/**
	 * Result code of the handler; 0 indicates success.
	 */
	public int resultCode = 0;
	

	/**
	 * Constructor.
	 * 
	 * @param source The source object.
	 */
	CBVaultDataDecryptEvent(Object source) {
		// Each buffer comes with its own size field; the handler should use dataSize as the amount
		// of data, not the buffer's capacity.
		super(source);
	}
}
