package prinevel;

import java.util.EventObject;

/**
 * Request to resize a vault in custom storage.
 */
public class CBVaultVaultSetSizeEvent extends EventObject {

	/**
	 * The handle of the vault to resize.
	 */
	public long vaultHandle = 0L;
	

	/**
	 * The new total size of the vault.
	 */
	public long newSize = 0L;
	

	/**
	 * Result code of the handler; 0 indicates success.
	 */
	public int resultCode = 0;
	

	/**
	 * Constructor.
	 * 
	 * @param source The source object.
	 */
	CBVaultVaultSetSizeEvent(Object source) {
		// newSize is the total vault size, not a size change.
		super(source);
	}
}
