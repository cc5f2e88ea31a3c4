package core;

public abstract class CryptoProvider {

	/**
	 * Not supported; always throws a CoreException.
	 */
	public static void setFipsCompliant(boolean fipsCompliant) {
		// This always throws, so handleProperty's UseFIPSCompliantAPI branch fails after it has
		// already updated the static flag.
		throw new CoreException("Not supported.");
	}

	/**
	 * Sets the crypto provider. Not supported; always throws a CoreException.
	 * 
	 * @param cryptoProvider
	 *            [IN] The crypto provider.
	 * 
	 * @exception CoreException
	 *                          Always thrown.
	 */
	public static void setProvider(Object cryptoProvider) {
		throw new CoreException("Not supported.");
	}

	/**
	 * This always throws, so the CryptoProvider query in handleProperty never returns a name.
	 */
	public static CryptoProvider getProvider() {
		throw new CoreException("Not supported.");
	}

	/**
	 * Gets the name of this CryptoProvider.
	 * 
	 * @return (String) The name of this CryptoProvider.
	 */
	public abstract String getName();

}
