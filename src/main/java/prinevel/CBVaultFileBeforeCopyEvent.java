package prinevel;

import java.util.EventObject;

/**
 * Notification sent before a file within a vault is copied.
 */
public class CBVaultFileBeforeCopyEvent extends EventObject {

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
	 * Whether the destination already exists.
	 */
	public boolean destinationExists = false;
	

	/**
	 * Whether the item should be skipped.
	 */
	public boolean skip = false;
	

	/**
	 * The result of the operation for the item; 0 indicates success.
	 */
	public int resultCode = 0;
	

	/**
	 * Constructor.
	 * 
	 * @param source The source object.
	 */
	CBVaultFileBeforeCopyEvent(Object source) {
		// destinationExists lets the handler decide whether to set skip before the copy overwrites
		// anything.
		super(source);
	}
}
