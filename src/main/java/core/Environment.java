/*
 * Holds static byte constants for common control characters, plus platform strings read from
 * system properties once when the class loads. Static fields are initialized in textual order, so
 * lineSeparatorBytes depends on lineSeparator being assigned on the line above it.
 */
package core;

public class Environment {

	//
	// Detects the current platform JDK version.
	//
	public static String detectJdkVersion() {
		// Without the java.version property, the default "1.1" yields "JDK1".
		String jvmVersion = System.getProperty("java.version", "1.1");
		// Drops a leading "1."; "1.8.0" gives "JDK8.0" and "17.0.2" gives "JDK17.0.2".
		return "JDK" + (jvmVersion.startsWith("1.") ? jvmVersion.substring(2) : jvmVersion);
	}

	//
	// Detects the current platform line separator.
	//
	public static String detectLineSeparator() {
		// Falls back to CRLF when the property is absent.
		return System.getProperty("line.separator", "\r\n");
	}

	/**********************************************
	*                                             *
	*            PUBLIC CONSTANTS AND FIELDS      *
	*                                             *
	**********************************************/

	public final static byte emptyBytes[] = new byte[0];
	public final static char emptyChars[] = new char[0];
	public static final byte carriageReturn[] = {
		0x0D
	};
	public static final byte lineFeed[] = {
		0x0A
	};
	public static final byte space[] = {
		0x20
	};
	public static final byte tab[] = {
		0x09
	};
	public static final byte crlf[] = {
		0x0D, 0x0A
	};
	public static final byte doubleCrlf[] = {
		0x0D, 0x0A, 0x0D, 0x0A
	};

	public static final String fileSeparator = java.io.File.separator;
	public static final String lineSeparator = detectLineSeparator();
	public static final byte lineSeparatorBytes[] = StringHelper.toBytes(lineSeparator);
	public static final String jdkVersion = detectJdkVersion();
}
