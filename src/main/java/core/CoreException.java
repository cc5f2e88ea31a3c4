package core;

import java.net.UnknownHostException;

/**
 * Base exception class carrying an error code.
 *
 * It supports the following constructors:
 *
 * <pre>
 * public CoreException(int code, String message)
 * public CoreException(Throwable cause, String message)
 * public CoreException(Throwable cause)
 * public CoreException(String message)
 * </pre>
 */
public class CoreException extends RuntimeException {

	private int errorCode;

	/**
	 * Describes an exception in a non-redundant format.
	 *
	 * @param e	[IN] The base exception.
	 */
	public static String describe(Throwable e) {
		if (e instanceof UnknownHostException) {
			return "UnknownHostException - " + e.getMessage();
		} else {
			return e.getMessage();
		}
	}

	/**
	 * Non-core causes get the generic system error code 0x02BC.
	 */
	private static int codeOf(Throwable e) {
		if (e instanceof CoreException) {
			return ((CoreException) e).getCode();
		} else {
			return 0x02BC;
		}
	}

	private static String messageOf(Throwable e) {
		if (e instanceof CoreException) {
			return ((CoreException) e).getMessage();
		} else {
			return "System error: " + describe(e);
		}
	}

	/**
	 * Initializes a new instance of the base exception class using an error code.
	 *
	 * @param cause	[IN] The inner exception.
	 * @param code	[IN] The error code.
	 * @param message	[IN] The error description.
	 */
	public CoreException(Throwable cause, int code, String message) {
		super(message, cause);
		errorCode = code;
	}

	/**
	 * Initializes a new instance of the base exception class using an error code.
	 *
	 * @param code	[IN] The error code.
	 * @param message	[IN] The error description.
	 */
	public CoreException(int code, String message) {
		this(null, code, message);
	}

	/**
	 * Specifies the internal error message.
	 *
	 * @param message	[IN] The detail message.
	 */
	public CoreException(String message) {
		this(0, message);
	}

	/**
	 * Specifies an internal exception and the error message.
	 *
	 * @param cause	[IN] The inner exception.
	 * @param message	[IN] The detail message.
	 */
	public CoreException(Throwable cause, String message) {
		// A wrapped CoreException keeps its own code; any other cause gets 0x02BC.
		this(cause, codeOf(cause), message);
	}

	/**
	 * Specifies an internal exception.
	 *
	 * @param cause	[IN] The inner exception.
	 */
	public CoreException(Throwable cause) {
		// The wrapper takes both the code and the message from a CoreException cause.
		this(cause, messageOf(cause));
	}

	/**
	 * Gets the error code.
	 */
	public int getCode() {
		return errorCode;
	}
}
