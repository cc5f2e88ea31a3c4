package core;

/**
 * Runtime licence check. No licence can be verified here, so it always refuses.
 */
public class LicenseVerifier {

	public static void checkRuntimeKey(int product, Class component, String target) {
		// component must not be null, since its name is built into the message before the throw.
		throw new CoreException(LicenseLib.LIC_ERR_NOT_VERIFIED, "No license could be verified for " + component.getName() + ".");
	}
}
