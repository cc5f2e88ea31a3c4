package prinevel;

import java.util.EventObject;

/**
 * Progress notification for an operation.
 */
public class CBVaultProgressEvent extends EventObject {

	/**
	 * The operation's identifier.
	 */
	public int operation = 0;
	

	/**
	 * The name of the file for which progress was reported.
	 */
	public String fileName = null;
	

	/**
	 * The progress made so far.
	 */
	public int progress = 0;
	

	/**
	 * The total amount to process for the operation.
	 */
	public int total = 0;
	

	/**
	 * Whether the operation can be stopped.
	 */
	public boolean canStop = false;
	

	/**
	 * Whether the operation should be stopped.
	 */
	public boolean stop = false;
	

	/**
	 * Constructor.
	 * 
	 * @param source The source object.
	 */
	CBVaultProgressEvent(Object source) {
		// stop should only be set when canStop is true; progress and total share one unit.
		super(source);
	}
}
