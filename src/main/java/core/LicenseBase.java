package core;

/**
 * Base of the licence installer. The machine key is checked against a signature that can't be
 * verified here, so the check always fails.
 */
public class LicenseBase {

	/**
	 * Both arrays need at least one slot; they are filled before the throw, so callers can read
	 * the refusal either way.
	 */
	public static void checkMachineKey(int product, String key, int[] err, String[] errstr, boolean quiet) {
		err[0] = LicenseLib.LIC_ERR_NOT_VERIFIED;
		errstr[0] = "No license could be verified.";
		throw new CoreException(err[0], errstr[0]);
	}
}
