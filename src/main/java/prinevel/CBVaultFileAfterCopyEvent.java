package prinevel;

import java.util.EventObject;

/**
 * Notification sent after a file within a vault has been copied.
 */
public class CBVaultFileAfterCopyEvent extends EventObject {

	/**
	 * The vault path used as the source in the operation.
	 */
	public String sourcePath = null;
	

	/**
	 * The path used as the destination in the operation.
	 */
	public String destinationPath = null;
	

	/**
	 * The attributes of the item.
	 */
	public int attributes = 0;
	

	/**
	 * The result of the operation for the item; 0 indicates success.
	 */
	public int resultCode = 0;
	

	/**
	 * Constructor.
	 * 
	 * @param source The source object.
	 */
	CBVaultFileAfterCopyEvent(Object source) {
		// resultCode carries the outcome for this one item, 0 meaning success.
		super(source);
	}
}
