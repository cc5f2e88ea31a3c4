package prinevel;

import java.nio.ByteBuffer;
import java.util.EventObject;

/**
 * Request to read from a vault in custom storage.
 */
public class CBVaultVaultReadEvent extends EventObject {

	/**
	 * The handle of the vault.
	 */
	public long vaultHandle = 0L;
	

	/**
	 * The starting position in the vault.
	 */
	public long offset = 0L;
	

	/**
	 * The buffer to place the read data into.
	 */
	public ByteBuffer buffer = null;
	

	/**
	 * The number of bytes to read.
	 */
	public int count = 0;
	

	/**
	 * Result code of the handler; 0 indicates success.
	 */
	public int resultCode = 0;
	

	/**
	 * Constructor.
	 * 
	 * @param source The source object.
	 */
	CBVaultVaultReadEvent(Object source) {
		// The handler copies count bytes starting at offset into buffer.
		super(source);
	}
}
