package prinevel;

import java.util.EventObject;

/**
 * Request to close a vault in custom storage.
 */
public class CBVaultVaultCloseEvent extends EventObject {

	/**
	 * The handle of the vault to close.
	 */
	public long vaultHandle = 0L;
	

	/**
	 * Result code of the handler; 0 indicates success.
	 */
	public int resultCode = 0;
	

	/**
	 * Constructor.
	 * 
	 * @param source The source object.
	 */
	CBVaultVaultCloseEvent(Object source) {
		// vaultHandle is the value the handler chose when the vault was opened.
		super(source);
	}
}
