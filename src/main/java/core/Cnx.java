package core;

import java.lang.reflect.Method;
import java.security.Security;
import java.util.Date;
import java.util.Locale;

/**
 * <b>Cnx</b> holds the configuration, charset and error state
 * shared by the component classes.
 * <p>
 */
public class Cnx {

	/**
	 * setSyncLock rejects a null lock with code 0x00CA, so the object is never built without a
	 * lock for recordError and throwPendingException.
	 */
	protected Cnx(Object syncLock) {

		// Verify that the synchronization object is not null.
		setSyncLock(syncLock);

		//
		// Detect the current character set settings.
		//
		setCharsetMode(detectCharsetMode());
	}

	//
	// Platform configuration variables, and static empty arrays.
	//
	public final static byte emptyBytes[] = new byte[0];
	/**
	 * Shared empty arrays save allocations; callers must not change the contents of the byte and
	 * char arrays.
	 */
	public final static char emptyChars[] = new char[0];

	/**
	 * Time 0 in milliseconds, the Unix epoch.
	 */
	public final static Date epochDate = new Date(0);

	public static final byte carriageReturn[] = new byte[1];
	public static final byte lineFeed[] = new byte[1];
	public static final byte crlf[] = new byte[2];
	public static final byte doubleCrlf[] = new byte[4];
	public static boolean usePlatformSecurityApi = true;
	/**
	 * Mode is global across all instances; 1 and 2 exclude each other, and turning either property
	 * off sets it back to 0.
	 */
	public static int platformCryptoMode = 0; // 1: use platform crypto API, 2: use internal crypto API, 0: neither

	/**
	 * These arrays are filled once at class load, so they hold CR, LF, CRLF and CRLF twice.
	 */
	static
	{
		carriageReturn[0] = 0x0D;
		lineFeed[0] = 0x0A;
		crlf[0] = 0x0D;
		crlf[1] = 0x0A;
		doubleCrlf[0] = 0x0D;
		doubleCrlf[1] = 0x0A;
		doubleCrlf[2] = 0x0D;
		doubleCrlf[3] = 0x0A;
	}

	/**
	 * Falls back to CRLF only when the property is missing.
	 */
	public static final String lineSeparator = System.getProperty("line.separator", "\r\n");
	public static final byte lineSeparatorBytes[] = StringHelper.toBytes(lineSeparator);
	public static final String fileSeparator = java.io.File.separator;

	// Private fields
	private static boolean dalvik = false;

	static {
		String vmName = System.getProperty("java.vm.name");
		if (vmName != null) {
			// On Dalvik the platform security API is turned off by default, and
			// setUsePlatformSecurityApi refuses to turn it back on.
			if (vmName.equalsIgnoreCase("Dalvik")) {
				dalvik = true;
				usePlatformSecurityApi = false;
			}
		}
	}

	/**
	 * Returns true if the current platform is Dalvik or derived from it (Android).
	 * @return Returns true if the current platform is Dalvik or derived from it (Android).
	 */
	public static boolean isDalvik() {
		return dalvik;
	}

	// Sets Cnx.usePlatformSecurityApi; the platform security API cannot be enabled on Dalvik.
	public static void setUsePlatformSecurityApi(boolean value) {
		if (value && isDalvik()) {
			// Code 702 is also used for the failed FIPS check in handleProperty.
			throw new CoreException(702, "The 'UsePlatformSecurityAPI' functionality is unavailable in current platform.");	
		}		
		usePlatformSecurityApi = value;
	}

	/**
	 * Global and null by default.
	 */
	public static java.util.concurrent.ThreadFactory threadFactory = null;

	/**
	 * Holds the current character set mode and charset names.
	 * The valid <b>mode</b> values are:
	 * <ul>
	 * <li>0 U.S. English (default)</li>
	 * <li>1 Japan (Japanese)</li>
	 * </ul>
	 */
	protected CharsetState charsetState = new CharsetState(false);

	/**
	 * The first recorded error, thrown by <code>throwPendingException</code>.
	 * See the description of <code>recordError</code> for more details.
	 * <p>
	 */
	protected CoreException pendingError = null;
	/**
	 * throwPendingException throws this only after pendingError has been cleared, so a stored main
	 * error always comes out first.
	 */
	protected CoreException pendingCloseError = null;

	/**
	 * Default character set for the current object.
	 */
	protected String defaultCharset = "";

	/**
	 * Default character encoding set for the current object.
	 */
	protected String defaultEncoding = "";

	/**
	 * Specifies whether the object has previously been initialized.
	 */
	protected boolean initialized = false;

	/**
	 * Locks the internal class state and data during updates.
	 */
	protected Object syncLock = null;

	/**
	 * Public and mutable; nothing in this class reads it.
	 */
	public boolean enabled = false;

	protected int fipsFlags = 0;
	public static boolean fipsCompliant=false;
	public static boolean allow3des=false;
	/**
	 * These settings are static, so a change made through one instance applies to every instance.
	 */
	protected static boolean allowWeakAlgorithms = true;
	protected static boolean allowWeakKeyLengths = true;
	protected static int rngAlgorithm = 1;

	// -------------------------------------------------------
	//
	//
	// Virtual Methods that must be overridden.
	//
	//
	// -------------------------------------------------------

	/**
	 * Override this function in your derived class if you want
	 * to enable the FIPS compliant mode. The default implementation does nothing.
	 *
	 * @param fipsCompliant [IN] Specifies whether FIPS compliance is enabled.
	 */
	public void setFipsMode(boolean fipsCompliant) throws core.CoreException {
		// Not implemented
	}

	/**
	 * Returns true if the product supports FIPS mode. The default
	 * implementation returns false.
	 */
	public boolean supportsFips() {
		return false;
	}

	/**
	 * Fires the <b>FireError</b> event with the given error,
	 * or with code 0 and "OK" if there is no error.
	 */
	public void fireError(core.CoreException theError) {
		if (theError != null) {
			fireError(theError.getCode(), theError.getMessage());
		} else {
			fireError(0, "OK");
		}
	}

	/**
	 * You must override this function in your derived class. All others
	 * may do nothing in their implementation.
	 *
	 * @param errCode [IN] The error code.
	 *
	 * @param errDescription [IN] The error description, if any.
	 */
	public void fireError(int errCode, String errDescription) {
		// Not implemented
	}

	// Called by initialize(); the argument is true on the first call.
	public void onInitialize(boolean initializing) {
		// Not implemented
	}

	// -------------------------------------------------------
	//
	// Properties
	//
	// -------------------------------------------------------

	public void setDefaultCharset(String charset) {
		defaultCharset = charset;
	}

	public void setDefaultEncoding(String encoding) {
		defaultEncoding = encoding;
	}

	public void initialize() {
		try {
			// onInitialize gets true only on the first call, and the finally block marks the
			// object initialized even if the hook throws.
			onInitialize(!initialized);
		} finally {
			initialized = true;
		}
	}

	public void setSyncLock(Object obj) {
		if (obj == null) {
			throw new CoreException(0x00CA, "Synchronization object cannot be null.");
		}
		syncLock = obj;
	}

	protected int detectCharsetMode() {
		Locale locale = Locale.getDefault();
		// Matches only the exact JAPAN or JAPANESE locale values; other Japanese variants use mode
		// 0.
		if (locale.equals(Locale.JAPAN) || locale.equals(Locale.JAPANESE)) {
			return 1;
		}
		return 0;
	}

	public void setCharsetMode(int value) {
		charsetState.setMode(value);
	}

	public int getCharsetMode() {
		return charsetState.getMode();
	}

	public void setCharset(String charset) {
		charsetState.setCharsetName(charset);
	}

	public String getCharset() {
		return charsetState.getCharsetName();
	}

	// -------------------------------------------------------
	//
	// Error Recording Methods
	//
	// -------------------------------------------------------
	//
	// recordError stores the first error that occurs; it is
	// thrown later by throwPendingException. Passing null
	// clears the recorded error.
	//
	// -------------------------------------------------------

	/**
	 * Records an exception so that it can be thrown later.
	 *
	 * @param pError The internal error object.
	 */
	public void recordError(Exception pError) {
		// Only the first error is kept until it is thrown or cleared, so later errors never
		// replace the root cause.
		synchronized (syncLock) {
			if (pError == null) {
				pendingError = null;
			} else if (pendingError == null) {
				if (pError instanceof CoreException) {
					pendingError = (CoreException) pError;
				} else {
					// Other exceptions are wrapped, giving code 0x02BC and a "System error"
					// message.
					pendingError = new CoreException(pError);
				}
			}
		}
	}

	protected CoreException getPendingError() {
		return pendingError;
	}

	/**
	 * Throws and clears a recorded exception.
	 */
	protected void throwPendingException() throws CoreException {
		synchronized (syncLock) {
			CoreException copy = pendingError;
			if (copy != null) {
				try {
					// The finally clears the field as the exception leaves, so each recorded error
					// is thrown only once.
					throw copy;
				} finally {
					pendingError = null;
				}
			}

			// This is reached only when no main error was stored.
			copy = pendingCloseError;
			if (copy != null) {
				try {
					throw copy;
				} finally {
					pendingCloseError = null;
				}
			}
		}
	}

	// -------------------------------------------------------
	//
	// Config Properties
	//
	// -------------------------------------------------------

	/**
	 * Handles a configuration property: returns its current value when no
	 * value is given, otherwise applies the given value.
	 * <p>
	 */
	protected String handleProperty(ConfigProperty property) throws CoreException {
		if (property.matchesName("UsePlatformSecurityAPI")) {
			if (property.isValueless()) {
				// A property with no '=' is a query and returns the current value; otherwise the
				// value is applied and "" is returned.
				return "" + Cnx.usePlatformSecurityApi;
			}
			setUsePlatformSecurityApi(property.getBoolean());
		} else if (property.matchesName("UseInternalSecurityAPI") || property.matchesName("UseManagedSecurityAPI")) {
			if (property.isValueless()) {
				return "" + !Cnx.usePlatformSecurityApi;
			}
			setUsePlatformSecurityApi(!property.getBoolean());
		} else if (property.matchesName("UsePlatformCryptoAPI")) {
			if (property.isValueless()) {
				return (Cnx.platformCryptoMode == 1) ? "True" : "False";
			}
			Cnx.platformCryptoMode = property.getBoolean() ? 1 : 0;
		} else if (property.matchesName("UseInternalCryptoAPI")) {
			if (property.isValueless()) {
				return (Cnx.platformCryptoMode == 2) ? "True" : "False";
			}
			Cnx.platformCryptoMode = property.getBoolean() ? 2 : 0;
		} else if (property.matchesName("Allow3DESInFIPS")) {
			if (property.isValueless()) {
				return "" + Cnx.allow3des;
			}
			Cnx.allow3des = property.getBoolean();
		} else if (property.matchesName("UseFIPSCompliantAPI")) {
			if (property.isValueless()) {
				return "" + Cnx.fipsCompliant;
			}
			if (property.getBoolean()) {
				// The provider must already be registered; this code does not install it.
				if (Security.getProvider("BCFIPS") == null) {
					throw new CoreException("The required FIPS security provider 'BCFIPS' could not be found.");
				}
				try {
					Class cryptoServicesRegistrarClass = Class.forName("org.bouncycastle.crypto.CryptoServicesRegistrar");
					Method isInApprovedOnlyModeMethod = cryptoServicesRegistrarClass.getDeclaredMethod("isInApprovedOnlyMode");
					// Reflection avoids a compile-time dependency on Bouncy Castle; the static
					// method is invoked with the class as the ignored target.
					if (!(Boolean) isInApprovedOnlyModeMethod.invoke(cryptoServicesRegistrarClass)) {
						throw new CoreException("The FIPS security provider 'BCFIPS' is not configured to operate in FIPS only mode. The Java system property 'org.bouncycastle.fips.approved_only' must be set to 'true' to enforce FIPS approved only mode.");
					}
				} catch (Exception e) {
					throw new CoreException(702, "Verification of FIPS only mode for the 'BCFIPS' security provider failed: " + e.getMessage());
				}
				// Bit 30 of fipsFlags tracks the FIPS-compliant state for this instance.
				fipsFlags = fipsFlags | 0x40000000;
			} else {
				fipsFlags = fipsFlags & (~0x40000000);
			}
			Cnx.fipsCompliant = property.getBoolean();
			// CryptoProvider.setFipsCompliant always throws, so this line never returns normally
			// after the static flag has been set.
			CryptoProvider.setFipsCompliant(Cnx.fipsCompliant);
		} else if (property.matchesName("CryptoProvider")) {
			if (property.isValueless()) {
				return CryptoProvider.getProvider().getName();
			}
			CryptoProvider.setProvider(property.getRawValue());
		} else if (property.matchesName("charset") || property.matchesName("encoding")) {
			if (property.isValueless()) {
				return getCharset();
			}
			setCharset(property.getValue());
		} else if (property.matchesName("charsetmode")) {
			if (property.isValueless()) {
				return "" + getCharsetMode();
			}
			setCharsetMode(property.getInt());
		} else if (property.matchesName("AllowWeakAlgorithms")) {
			if (property.isValueless()) {
				return "" + Cnx.allowWeakAlgorithms;
			}
			Cnx.allowWeakAlgorithms = property.getBoolean();
		} else if (property.matchesName("AllowWeakKeyLengths")) {
			if (property.isValueless()) {
				return "" + Cnx.allowWeakKeyLengths;
			}
			Cnx.allowWeakKeyLengths = property.getBoolean();
		} else if (property.matchesName("RNGAlgorithm")) {
			if (property.isValueless()) {
				return "" + Cnx.rngAlgorithm;
			}
			Cnx.rngAlgorithm = property.getInt();
		} else {
			// Unknown names fail with 0x00CA instead of being ignored.
			throw new CoreException(0x00CA, "Unknown config property name \"" + property.getName() + "\".");
		}

		return "";
	}

	public String setProperty(String data) throws CoreException {
		return handleProperty(new ConfigProperty(data));
	}
}
