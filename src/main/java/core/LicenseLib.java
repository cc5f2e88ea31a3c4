package core;

import java.net.NetworkInterface;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.security.MessageDigest;
import java.util.Collections;

/**
 * Licence key helpers. No signature can be checked here, so every check refuses: nothing is
 * ever accepted as a valid key.
 */
public class LicenseLib {

	/**
	 * The refusal code that every check returns; the installer shows it as 'B'.
	 */
	public static final int LIC_ERR_NOT_VERIFIED = 1;

	/**
	 * Works out this machine's id from the machine itself: its machine-id file when it has one,
	 * otherwise its network interfaces' hardware addresses and host name.
	 */
	public static String LIC_GETNODEID() {
		// Any failure, including a missing interface list or host name, ends in one CoreException.
		try {
			MessageDigest md = MessageDigest.getInstance("SHA-256");
			// The machine-id file is preferred; the network is read only when that file can't be
			// read.
			if (Files.isReadable(Paths.get("/etc/machine-id"))) {
				md.update(Files.readAllBytes(Paths.get("/etc/machine-id")));
			} else {
				for (NetworkInterface ni : Collections.list(NetworkInterface.getNetworkInterfaces())) {
					// Interfaces that report no hardware address add nothing to the digest.
					if (ni.getHardwareAddress() != null) md.update(ni.getHardwareAddress());
				}
				md.update(StringHelper.toBytes(java.net.InetAddress.getLocalHost().getHostName()));
			}
			byte[] d = md.digest();
			StringBuilder sb = new StringBuilder();
			// Keeps the first 6 of the 32 digest bytes as 12 upper-case hex digits; & 0xFF turns
			// byte -1 into "FF", not "FFFFFFFF".
			for (int i = 0; i < 6; i++) sb.append(String.format("%02X", d[i] & 0xFF));
			return sb.toString();
		} catch (Exception e) {
			throw new CoreException(e, "Cannot determine the node id.");
		}
	}

	/**
	 * Normalizes a typed key in place from offset on: letters become upper case, separators and
	 * blanks are dropped, and the rest of the array is filled with zeros, so the terminating zero
	 * stays.
	 */
	public static void prepareKey(byte[] key, int offset) {
		int out = offset;
		// Stops at the first zero byte or at the array's end, whichever comes first.
		for (int i = offset; i < key.length && key[i] != 0; i++) {
			// & 0xFF maps bytes above 127 to chars 128-255 instead of negative values.
			char c = Character.toUpperCase((char) (key[i] & 0xFF));
			// out never passes i, so the compaction can write in place: "ab-c 1" becomes "ABC1".
			if (Character.isLetterOrDigit(c)) key[out++] = (byte) c;
		}
		// Zeroes everything after the kept characters, so a key that shrank leaves no stale bytes
		// behind.
		for (int i = out; i < key.length; i++) key[i] = 0;
	}

	/**
	 * Leaves the key as it is: no decoding is done here.
	 */
	public static void transformKey(byte[] key, byte a, byte b) {
	}

	public static int LIC_VERSIG(byte[] key, byte[] data, byte[] access, byte[] pub) {
		return LIC_ERR_NOT_VERIFIED;
	}

	public static int LIC_CHECK_DTKEY_VERSION(byte[] key, char version) {
		return LIC_ERR_NOT_VERIFIED;
	}

	public static int LIC_CHECK_DTKEY_BLDDATE(byte[] key, int build) {
		return LIC_ERR_NOT_VERIFIED;
	}

	/**
	 * No key is decoded, so no build number can be read from it.
	 */
	public static int LIC_DATE_TO_BUILD_NUM(byte[] key) {
		return 0;
	}
}
