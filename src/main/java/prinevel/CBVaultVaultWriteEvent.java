package prinevel;

import java.nio.ByteBuffer;
import java.util.EventObject;

/**
 * Request to write to a vault in custom storage.
 */
public class CBVaultVaultWriteEvent extends EventObject {

	/**
	 * The handle of the vault.
	 */
	public long vaultHandle = 0L;
	

	/**
	 * The starting position in the vault.
	 */
	public long offset = 0L;
	

	/**
	 * The data to write.
	 */
	public ByteBuffer buffer = null;
	

	/**
	 * The number of bytes to write.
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
	CBVaultVaultWriteEvent(Object source) {
		// count bytes from buffer go to the vault starting at offset.
		super(source);
	}
}
