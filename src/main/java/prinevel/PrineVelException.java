package prinevel;

import core.CoreException;

/**
 * CBFS Vault exception.
 */

public class PrineVelException extends Exception {

	/**
	 * The error code reported by the native library.
	 */
	private int code;

	/**
	 * Keeps the source of the object (as it was returned from the native
	 * library).
	 */
	private String source;

	/**
	 * Skips the CoreException wrappers and returns the first cause that is
	 * not a CoreException (or null if there is none).
	 */
	private static Throwable unwrapCause(Throwable e) {
		// The loop stops at the first non-CoreException cause, so a chain of several wrappers is
		// skipped in one pass; a null start or a chain of only wrappers yields null.
		for (; e != null && e instanceof CoreException; e = e.getCause());
		return e;
	}

	/**
	 * Constructor.
	 * @param e CoreException object to go through.
	 */

	public PrineVelException(CoreException e) {
		// The message and code come from the outer wrapper, while the cause is the first
		// underlying non-wrapper exception.
		super(e.getMessage(), unwrapCause(e));
		code = e.getCode();
		// Set to an empty string rather than null, so getSource never returns null for this
		// constructor.
		source= "";
	}
	
	/**
	 * Constructor.
	 * @param e CoreException object to go through.
	 * @param source Source of the object.
	 */
	public PrineVelException(CoreException e, String source) {
		super(e.getMessage(), unwrapCause(e));
		code = e.getCode();
		// Stored as given; a null source stays null.
		this.source = source;
	}

	/**
	 * Returns the error code (as it was returned from the native library.)
	 * 
	 * @return Error code.
	 */
	public int getCode() {
		return code;
	}

	/**
	 * Returns the source of the object (as it was returned from the native
	 * library).
	 * 
	 * @return Source of the object.
	 */
	public String getSource() {
		return source;
	} 

}
