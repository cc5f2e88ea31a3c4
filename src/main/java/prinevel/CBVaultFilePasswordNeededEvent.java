package prinevel;

import java.util.EventObject;

/**
 * Password request.
 */
public class CBVaultFilePasswordNeededEvent extends EventObject {

	/**
	 * The name of the file that needs a password.
	 */
	public String fileName = null;
	

	/**
	 * The password.
	 */
	public String password = null;
	

	/**
	 * The time for which the password will be held in cache.
	 */
	public int TTLInCache = 0;
	

	/**
	 * Result code of the handler; 0 indicates success.
	 */
	public int resultCode = 0;
	

	/**
	 * Constructor.
	 * 
	 * @param source The source object.
	 */
	CBVaultFilePasswordNeededEvent(Object source) {
		// The handler supplies password and TTLInCache; resultCode stays 0 unless it reports
		// failure.
		super(source);
	}
}
