package prinevel;

import java.util.EventObject;

/**
 * Request for the free space available to a vault in custom storage.
 */
public class CBVaultVaultGetParentSizeEvent extends EventObject {

	/**
	 * The requested vault.
	 */
	public String vault = null;
	

	/**
	 * The handle of the vault.
	 */
	public long vaultHandle = 0L;
	

	/**
	 * The free space available.
	 */
	public long freeSpace = 0L;
	

	/**
	 * Result code of the handler; 0 indicates success.
	 */
	public int resultCode = 0;
	

	/**
	 * Constructor.
	 * 
	 * @param source The source object.
	 */
	CBVaultVaultGetParentSizeEvent(Object source) {
		// Both the name and the handle are present; the handler sets freeSpace in bytes.
		super(source);
	}
}
