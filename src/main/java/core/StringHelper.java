package core;

import java.nio.charset.StandardCharsets;

/**
 * String utilities shared by the core classes.
 */
public class StringHelper {

	/**
	 * Config and property names match without regard to case; null matches only null.
	 */
	public static boolean matches(String a, String b) {
		// Two nulls match; a null never matches a non-null name.
		return (a == null) ? (b == null) : a.equalsIgnoreCase(b);
	}

	/**
	 * Parses hexadecimal digits (no prefix); throws NumberFormatException on anything else.
	 */
	public static long parseHex(String s) {
		// Blanks are trimmed and a leading sign is allowed: "1F" gives 31, "-ff" gives -255, and
		// "0x1F" throws.
		return Long.parseLong(s.trim(), 16);
	}

	public static byte[] toBytes(String s) {
		// UTF-8 is fixed so the bytes don't depend on the platform's default charset.
		return s.getBytes(StandardCharsets.UTF_8);
	}
}
