package prinevel;

import java.nio.ByteBuffer;
import java.util.EventObject;

/**
 * Hash calculation request.
 */
public class CBVaultHashCalculateEvent extends EventObject {

	/**
	 * Password to be hashed.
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
	 * Hash of the password.
	 */
	public ByteBuffer hash = null;
	

	/**
	 * Size of the hash (in bytes).
	 */
	public int hashSize = 0;
	

	/**
	 * Result code of the handler; 0 indicates success.
	 */
	public int resultCode = 0;
	

	/**
	 * Constructor.
	 * 
	 * @param source The source object.
	 */
	CBVaultHashCalculateEvent(Object source) {
		// Password and salt are input with their byte sizes; the handler writes hash and hashSize.
		super(source);
	}
}
