package prinevel;

import java.util.EventObject;

/**
 * Unhandled exception details.
 */
public class CBVaultErrorEvent extends EventObject {

	/**
	 * The error code.
	 */
	public int errorCode = 0;
	

	/**
	 * The text description of the error.
	 */
	public String description = null;
	

	/**
	 * Constructor.
	 * 
	 * @param source The source object.
	 */
	CBVaultErrorEvent(Object source) {
		// errorCode starts at 0 and description at null until the fields are filled in.
		super(source);
	}
}
