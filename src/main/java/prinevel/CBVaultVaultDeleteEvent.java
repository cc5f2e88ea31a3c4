package prinevel;

import java.util.EventObject;

/**
 * Request to delete a vault in custom storage.
 */
public class CBVaultVaultDeleteEvent extends EventObject {

	/**
	 * The vault to delete.
	 */
	public String vault = null;
	

	/**
	 * Result code of the handler; 0 indicates success.
	 */
	public int resultCode = 0;
	

	/**
	 * Constructor.
	 * 
	 * @param source The source object.
	 */
	CBVaultVaultDeleteEvent(Object source) {
		// Only the vault name is given, because no handle exists for deletion.
		super(source);
	}
}
