package prinevel;

import java.util.EventObject;

/**
 * Request to open a vault in custom storage.
 */
public class CBVaultVaultOpenEvent extends EventObject {

	/**
	 * The vault to open.
	 */
	public String vault = null;
	

	/**
	 * The handle chosen by the application for the opened vault.
	 */
	public long vaultHandle = 0L;
	

	/**
	 * The mode in which to open the vault.
	 */
	public int openMode = 0;
	

	/**
	 * Whether the vault is opened read-only.
	 */
	public boolean readOnly = false;
	

	/**
	 * Result code of the handler; 0 indicates success.
	 */
	public int resultCode = 0;
	

	/**
	 * Constructor.
	 * 
	 * @param source The source object.
	 */
	CBVaultVaultOpenEvent(Object source) {
		// The handler must set vaultHandle; later events on this vault refer to it.
		super(source);
	}
}
