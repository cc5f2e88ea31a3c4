package prinevel;

import java.nio.ByteBuffer;
import java.util.EventObject;

/**
 * Key derivation request.
 */
public class CBVaultKeyDeriveEvent extends EventObject {

	/**
	 * Password to derive the key from.
	 */
	public ByteBuffer password = null;
	

	/**
	 * Size of the password (in bytes).
	 */
	public int passwordSize = 0;
	

	/**
	 * Salt to be used with the password.
	 */
	public ByteBuffer salt = null;
	

	/**
	 * Size of the salt (in bytes).
	 */
	public int saltSize = 0;
	

	/**
	 * The derived key.
	 */
	public ByteBuffer key = null;
	

	/**
	 * Size of the key (in bytes).
	 */
	public int keySize = 0;
	

	/**
	 * Result code of the handler; 0 indicates success.
	 */
	public int resultCode = 0;
	

	/**
	 * Constructor.
	 * 
	 * @param source The source object.
	 */
	CBVaultKeyDeriveEvent(Object source) {
		// Password and salt are input with their byte sizes; the handler writes key and keySize.
		super(source);
	}
}
