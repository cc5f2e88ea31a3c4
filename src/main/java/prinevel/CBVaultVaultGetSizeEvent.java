package prinevel;

import java.util.EventObject;

/**
 * Request for the size of a vault in custom storage.
 */
public class CBVaultVaultGetSizeEvent extends EventObject {

	/**
	 * The handle of the vault.
	 */
	public long vaultHandle = 0L;
	

	/**
	 * The total size of the vault.
	 */
	public long size = 0L;
	

	/**
	 * Result code of the handler; 0 indicates success.
	 */
	public int resultCode = 0;
	

	/**
	 * Constructor.
	 * 
	 * @param source The source object.
	 */
	CBVaultVaultGetSizeEvent(Object source) {
		// The handler sets size for the vault identified by vaultHandle.
		super(source);
	}
}
